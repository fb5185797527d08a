package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Binder;
import android.os.ParcelUuid;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import android.bluetooth.le.ScanFilter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import java.util.Date;
import java.util.TimeZone;
import android.app.ActivityManager;
import android.bluetooth.BluetoothGattService;
import android.hardware.Camera;
import java.util.UUID;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.text.Collator;

/**
 * This Service have connection with BLE Device.
 */
public class AS87Service extends Service {

    private static final String TAG = "AS87Service";
    /**
     * Two loggers run side by side: android.util.Log writes to logcat, and this slf4j logger named
     * api_log takes the debug and error trail. HMLogger.writeDetailLogs takes a third stream of
     * detailed connection and packet entries.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so all instances and callbacks share one GATT handle. The connection, discovery and
     * descriptor callbacks overwrite it with the handle they receive, and the disconnect and
     * failure paths set it to null. writeAS87Data returns without writing while it is null.
     */
    public static BluetoothGatt mBluetoothGatt;
    /**
     * Set only in the connected branch, when the GATT device is found by name and address in the
     * manager's connected list, and cleared on disconnect. The bond receiver and the descriptor
     * setup after discovery do nothing unless it is non-null with a non-empty name.
     */
    private BluetoothDevice connectionBluetoothDevice;
    private BluetoothManager mBluetoothManager;
    /**
     * Scan guard for scanLeDevice: a start request is skipped while this is true. A stop request
     * clears it, and so does the adapter turning off.
     */
    private boolean mScanning;
    private Handler mHandler;
    private BroadcastReceiver bluetoothReceiver;
    private final IBinder myBinder = new MyBinder();
    /**
     * Download mode read by onCharacteristicChanged: empty outside a download, GETACTIVITYDATA for
     * the multi-day run and GETCURRENTDAYACTIVITYDATA for the one-day run. While either value is
     * set, packets that match no reply pattern go to the activity collector instead of the camera,
     * ring and alarm checks. The end of a run sets it back to empty.
     */
    static protected String AS87OperationType = "";
    /**
     * The broadcast methods build their intents from string literals equal to these constants, not
     * from the constants themselves. Changing a value here therefore means changing the matching
     * literal and the entry in makeGattUpdateIntentFilter as well.
     */
    public final static String AS87_REQUEST_FOR_ACTIVITY_DATA = "com.dalnenor.bleapi.AS87Service.AS87_requestforActivityData";
    public final static String AS87_REQUEST_FOR_CURRENT_DAY_ACTIVITY_DATA = "com.dalnenor.bleapi.AS87Service.AS87_requestforCurrentDayActivityData";
    public final static String AS87_ACTION_TAKE_PHOTO = "com.dalnenor.bleapi.AS87Service.as87_action_take_photo";
    public static final String GATT_CONNECTION_FAILED_AS87 = "GATT_CONNECTION_FAILED_AS87";
    public static final String AS87_REQUEST_FOR_OPEN_ALARM_SETTING = "com.dalnenor.bleapi.AS87Service.AS87_request_open_alarm_settings";
    /**
     * Extra keys that onStartCommand reads for the auto sleep command. That block runs when the
     * boolean extra named by INTENT_AS87_setAutoSleepSetting is true.
     */
    public static String INTENT_AS87_setAutoSleep = "AS87_setAutoSleep";
    public static String INTENT_AS87_setAutoSleepReminder = "AS87_setAutoSleepReminder";
    public static String INTENT_AS87_setAutoSleepSetting = "AS87_setAutoSleepSetting";
    public static String INTENT_AS87_setAutoSleepTime_Start_Min = "AS87_setAutoSleepTime_Start_Min";
    public static String INTENT_AS87_setAutoSleepTime_End_Min = "AS87_setAutoSleepTime_End_Min";
    public static String INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Hr = "AS87_setAutoSleepTime_ReminderBeforeMin_Start_Hr";
    public static String INTENT_AS87_setAutoSleepTime_Start_Hr = "AS87_setAutoSleepTime_Start_Hr";
    public static String INTENT_AS87_setAutoSleepTime_End_Hr = "AS87_setAutoSleepTime_End_Hr";
    public static String INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Min = "AS87_setAutoSleepTime_ReminderBeforeMin_Start_Min";
    public final static String AS87_REQUEST_FOR_SET_TIME = "com.dalnenor.bleapi.AS87Service.AS87_settime";
    public final static String AS87_REQUEST_FOR_GET_TIME = "com.dalnenor.bleapi.AS87Service.AS87_gettime";
    public final static String AS87_REQUEST_FOR_SET_CURRENT_TIMEZONE = "com.dalnenor.bleapi.AS87Service.AS87_setcurrenttimezone";
    public final static String AS87_REQUEST_FOR_SET_USER_SETTINGS = "com.dalnenor.bleapi.AS87Service.AS87_setUserSettings";
    public final static String AS87_REQUEST_FOR_SET_WEARING_SETTINGS = "com.dalnenor.bleapi.AS87Service.AS87_setWearingSettings";
    public final static String AS87_REQUEST_FOR_SET_ALARM_SETTINGS = "com.dalnenor.bleapi.AS87Service.AS87_setAlarmSettings";
    public final static String AS87_REQUEST_FOR_SET_DISPLAY_SETTINGS = "com.dalnenor.bleapi.AS87Service.AS87_setDisplaySettings";
    public final static String AS87_REQUEST_FOR_SET_ALARM = "com.dalnenor.bleapi.AS87Service.AS87_setAlarm";
    public final static String AS87_REQUEST_FOR_GET_ALARM = "com.dalnenor.bleapi.AS87Service.as87_getAlarm";
    public final static String AS87_REQUEST_FOR_SET_MOVE_ALARM = "com.dalnenor.bleapi.AS87Service.AS87_setMoveAlarm";
    public final static String AS87_REQUEST_FOR_SET_AUTO_SLEEP = "com.dalnenor.bleapi.AS87Service.as87_setAutoSleep";
    public final static String AS87_ACTION_CONNECTION_STATUS = "com.dalnenor.bleapi.AS87Service.AS87_connection_status";
    public final static String AS87_ACTION_DISCONNECT_DEVICE = "com.dalnenor.bleapi.AS87Service.as87_disconnect_device";
    public final static String AS87_CONNECTION_SUCCESS = "com.dalnenor.bleapi.AS87Service.AS87_connection_success";
    /**
     * Created with the service object on the main thread and tied to its looper. It posts the 50
     * ms follow-up parts of notifications and the 1 s steps of an activity download, so those
     * steps run one at a time on that thread.
     */
    Handler h = new Handler();
    /**
     * Set true by connectDevice before the GATT connect is even posted, so it means a connection
     * is in progress or up, and it blocks any further connectDevice call. The failure branches,
     * the disconnect branch and the adapter turning off set it false. The retry path depends on
     * that reset: without it, forceConnect's call to connectDevice would do nothing.
     */
    private boolean isDeviceConnected = false;
    /**
     * Static, so the callback stored by registerBondChange is shared by every instance, and a
     * later registration replaces it. checkAndShowPasskeyAlert passes "AS87" to it when it is
     * non-null.
     */
    private static BleBondNoneCallback bleBondNoneCall;

    /**
     * Counts reconnect attempts after a failure status. Failures seen with the count at 0, 1, 2
     * and 3 each call forceConnect and add one, so four retries are made, and the fifth failure
     * removes the bond and disconnects. A successful connect, a plain disconnect, the
     * BLE_CONN_FAILED branch and a scanning request in onStartCommand reset it to 0.
     */
    int flagForReConnect = 0;
    public int alarmNumber = 0;
    ArrayList<AS87_Daily_Data> arrayListDailyData = new ArrayList<>();
    ArrayList<AS87_Sleep_Data> arrayListSleepData = new ArrayList<>();
    private String nameWithMessage = "";
    /**
     * Static link flag: true only after the connected branch found the GATT device in the
     * manager's connected list, and false after disconnectDevice or a disconnect callback.
     * writeAS87Data sends nothing while it is false, and CheckConnectionStatus reports it as the
     * Connection_Status extra.
     */
    public static boolean AnalogWatchConnected = false;
    /**
     * Day offset for the multi-day download. yesterday() subtracts it from now, and
     * writeGetActivityDataAS87 then adds one. A run started at 0 therefore asks for offsets 0, 1,
     * ... 15 and stops when the reply arrives with the count at 16, which makes sixteen days. A
     * run started at 1 asks for offsets 1 to 15.
     */
    int getDataForDay = 0;
    SimpleDateFormat responseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Static type byte written into byte 2 of every message-notification packet. The SMS receiver
     * sets 0x12, and the other-app receiver sets one value per package. onCharacteristicChanged
     * compares byte 2 of each reply with it to decide which acknowledgment starts the next part.
     * If it changes while a message is being sent, the remaining acknowledgments no longer match.
     */
    private static int messageType = 0;
    /**
     * Arms the one-time bond-loss alert. Service discovery sets it true when it finds the device
     * unbonded. It is cleared when checkAndShowPasskeyAlert fires, when bonding completes, in both
     * failure branches and when the adapter turns off.
     */
    public static boolean shouldNotifyOnBondNone;

    /**
     * Static text buffers filled by the notification receivers and read later by packet builders
     * that run from posted runnables. Each char is cast to a byte when packed, so only its low 8
     * bits reach the device.
     */
    private static char[] messageBody;
    /**
     * Name shown on the device. Call packets read it from index 0 for part 2 and from index 10 for
     * part 1, and message part 1 reads up to 13 characters from index 0.
     */
    private static char[] callerName;
    /**
     * Static: set true by any successful characteristic write, and false whenever a setting or
     * notification reply pattern is recognised.
     */
    public static boolean flag = false;
    /**
     * The ConnectionPreferences file, opened in onCreate. It holds AS87_MACAdress,
     * isDisconnectedButAddedAS87, ConnectionStatusAS87, AS87Added and the time of the last
     * transfer. The scan callbacks read it on every result.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Holds AS87Calls and AS87Messages. Calls go out only when the value is exactly 1 and messages
     * for any value but 0; an unset key counts as 1 for both.
     */
    SharedPreferences sharedPrefNotificationSets;
    private SharedPreferences sharedPreferencesForAlarm = null;
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    /**
     * Optional sink for discovery progress text; every use checks it for null first.
     */
    private UpdateContentListener mUpdateContentListener = null;
    /**
     * writeUserSettingsAS87 reads these fields rather than taking them as arguments, so
     * onStartCommand stores them from the intent before calling it.
     */
    private int weight, stepDistance, targetSteps, sleepGoalHour, sleepGoalMinutes;
    int MoveAlarmStatus;
    private String alarmtime1, alarmtime2, alarmtime3, alarmtime4, alarmtime5;
    private int alarm1_day7, alarm1_day1, alarm1_day2, alarm1_day3, alarm1_day4, alarm1_day5, alarm1_day6;
    private String measurementDate;
    private String currentDay;
    private String previousDay;
    private String messageText;
    private BluetoothLeScanner mBluetoothLeScanner = null;

    Handler handler1;
    Handler handler2;
    Handler handler3;
    Handler handler4;
    Handler handler5;
    Handler handler6;
    Handler handler7;
    Handler handler8;
    Handler handler9;

    int counter = 0;
    /**
     * The sleep run currently open, keyed by time as yyyy-MM-dd HH:mm:ss with the paired slot
     * value. parsePreviousDayData files the run into mMapSleepMaster when a sleepless 10-minute
     * pair or the end of the day closes it, and then starts a new map.
     */
    HashMap<String, Integer> mMapSleepDetails = new HashMap<>();
    /**
     * Sleep runs grouped by the day key yyyy-MM-dd 00:00:00. Gson serializes the whole map into
     * the sleepData extra of both download broadcasts.
     */
    HashMap<String, HashMap<String, Integer>> mMapSleepMaster = new HashMap<>();

    /**
     * Package names compared with the NotificationFrom extra in OtherNotificationReceiver. Each
     * match selects its own message type byte, and the first one checked also has its sender
     * parsed from ticker text.
     */
    private String WhatsAppName = "com.whatsapp";
    private String FacebookMsgName = "com.facebook.orca";
    private String FacebookName = "com.facebook.katana";
    private String SkypeName = "com.skype.raider";
    private String WeChatName = "com.tencent.mm";
    private String TwitterName = "com.twitter.android";
    private String LinkedInName = "com.linkedin.android";
    private String InstagramName = "com.instagram.android";
    private String QQName = "com.tencent.mobileqqi";

    /**
     * One flag per notify descriptor, true until setDescriptor returns true for that
     * characteristic. onDescriptorWrite broadcasts only once all three are false, and the
     * disconnect branch sets them back to true for the next connection.
     */
    boolean isDescriptor1Failed = true;
    boolean isDescriptor2Failed = true;
    boolean isDescriptor3Failed = true;
    /**
     * Days parsed during the current download, at most one per measurement date. The list is
     * copied and cleared before each broadcast and replaced by the delayed start of every new
     * download.
     */
    ArrayList<AS87Measurement> stepMasterArray = new ArrayList<>();

    // Connects to the saved AS87 device, or to any AS87 device when none has been added yet.
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {


        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Scan records of length zero are skipped before any name check.
            if (scanRecord.length > 0) {


                try {

                    Log.d("onLescan", "onLeScan-->device :, rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord) + " AS87_MACAdress => " + sharedPreferences.getString("AS87_MACAdress", null) + " isDisconnectedButAddedAS87 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false));
                    log.debug(TAG + " : onLeScan => device : , rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord) + " AS87_MACAdress => " + sharedPreferences.getString("AS87_MACAdress", null) + " isDisconnectedButAddedAS87 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false));

                    // Saved device: a name containing as87 and an address equal to the saved one.
                    // The device is fetched again from the saved address and connected, and
                    // isDisconnectedButAddedAS87 is set so the branch below stops accepting other
                    // AS87 devices.
                    if (device.getName() != null && device.getName().toLowerCase().contains("AS87".toLowerCase()) &&
                            sharedPreferences.getString("AS87_MACAdress", null) != null && device.getAddress() != null && sharedPreferences.getString("AS87_MACAdress", null).equals(device.getAddress())) {
                        // commit() writes synchronously, so the flag is already stored when the
                        // next scan result is checked.
                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                        final String deviceName = device.getName();
                        final BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("AS87_MACAdress", null));
                        connectDevice(bluetoothDevice);
                    } else if (device.getName() != null && device.getName().toLowerCase().contains("AS87".toLowerCase()) && sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false) == false) {
                        final String deviceName = device.getName();

                        Log.d("onLescan", "onLeScan-->device :" + deviceName + ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));
                        // The contains check above lets names such as AS87-1 through; this test
                        // then accepts only a name that is exactly as87, in any case.
                        if (deviceName.equalsIgnoreCase("AS87".toLowerCase())) {
                            connectDevice(device);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one scan result is logged, and the next result is still
                    // handled.
                    log.error(TAG, "onLeScan : ", e);
                }
            }

        }
    };


    private ScanCallback mScanCallback = null;

    /**
     * Discovery bookkeeping, cleared and refilled on each discovery; only services and
     * characteristics that SupportedServices knows are recorded.
     */
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

    /**
     * Handles captured during discovery by UUID: 7905ff01 as the write characteristic, 7905ff02 as
     * notify and 7905ff04 as notify1. setDescriptor enables all three.
     */
    BluetoothGattCharacteristic AS87writeCharacteritic = null;
    BluetoothGattCharacteristic AS87notifyCharacteritic = null;
    BluetoothGattCharacteristic AS87readCharacteristic = null;

    BluetoothGattCharacteristic AS87notify1Characteristic = null;

    /**
     * Built once by initLeScanner, in low-latency mode.
     */
    private ScanSettings mScanSettings = null;

    /**
     * Raw values of the day being downloaded, filled from 7905ff02 packets and handed to
     * parsePreviousDayData when the end marker arrives.
     */
    List<Short> activityData = new ArrayList<Short>();
    private int activityDataLength = 0;
    private int cameraOperation = 0;
    /**
     * Position in the message text where the last part stopped. Part 2 resets and advances it,
     * part 3 advances it, and part 4 only reads it.
     */
    private int index = 0;

    /**
     * Display flags taken from the display-settings intent; a value of 1 turns the matching slot
     * on in writeDisplaySettingsAS87.
     */
    private int AS87_notification_calls;
    private int AS87_notification_messages;
    private int AS87_notification_textmessages;

    /**
     * Move reminder values stored from the intent before writeMoveAlarmAS87 is called.
     */
    int StartHour;
    int StartMiniute;
    int EndHour;
    int EndMiniute;
    int ReminderMiniute;


    /**
     * Formats sleep keys with a fixed English locale, so the key text does not depend on the
     * device locale.
     */
    SimpleDateFormat sleepDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
    /**
     * Parses the midnight measurement strings in the sleep pass; its pattern accepts their
     * 00:00:00 time part.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * One shared Calendar, reset with setTime for each sleep key.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Receivers created and registered in onCreate and unregistered in onDestroy.
     */
    private OtherNotificationReceiver mOtherReceiver;
    private NotificationSmsReceiver notificationSmsReceiver;

    NotificationCallReceiver notificationCallReceiver;

    /**
     * Implements callback methods for GATT events that the app cares about. For example, connection change and services discovered.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        // Branches are tested in this order: success with STATE_CONNECTED, then the failure
        // statuses whatever newState is, then STATE_DISCONNECTED, then BLE_CONN_FAILED, then
        // everything else. The parameter shadows the static field, so mBluetoothGatt here is the
        // callback's handle and AS87Service.mBluetoothGatt is the shared one. synchronized keeps
        // two state changes from interleaving on this callback object.
        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt mBluetoothGatt, int status, int newState) {

            log.debug(TAG + " " + "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            Log.d("onConnectionStateChange", "onConnectionStateChange-->status :" + status + ", newState :" + newState);

            // The shared handle is replaced first, so the writes and checks that follow use the
            // handle of this event.
            AS87Service.mBluetoothGatt = mBluetoothGatt;

            // Connected: reset the retry count, store the status, confirm the device in the
            // manager's GATT list, then start service discovery. Notifications and broadcasts
            // follow from discovery.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {

                log.debug(TAG + " onConnectionStateChanged : STATE_CONNECTED");
                BleConstants.mIsDeviceConnected = true;
                flagForReConnect = 0;
                Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());
                sharedPreferences.edit().putBoolean("ConnectionStatusAS87", true).commit();

                BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

                // Devices the system lists as GATT-connected; the loop below looks for the GATT
                // device among them before treating the link as up.
                List<BluetoothDevice> lstConnectedDevicesPairedDevices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);


                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {

                    if (lstConnectedDevicesPairedDevices.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : lstConnectedDevicesPairedDevices) {

                            // A match needs both name and address. Entries before the match set
                            // connectedDevices to 0, and the match sets it to 1 and breaks, so it
                            // ends as 1 only when the device is found. AnalogWatchConnected is set
                            // true only here.
                            if (mBluetoothGatt.getDevice().getName().equals(bluetoothDevice.getName()) &&
                                    bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                connectionBluetoothDevice = bluetoothDevice;
                                log.debug(TAG + " bluetoothDevice.getBondState() => " + bluetoothDevice.getBondState());
                                BleConstants.connectedDevices = 1;
                                AnalogWatchConnected = true;
                                // Counts matches for the log only.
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

            } else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {

                // Failure statuses land here even when newState is STATE_DISCONNECTED, so the
                // disconnect cleanup below does not run for them.
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                // Cleared before the retry, because connectDevice refuses to start while this
                // field is true.
                isDeviceConnected = false;
                shouldNotifyOnBondNone = false;
                log.debug(TAG + " flagForReConnect : " + flagForReConnect);

                // Trace: a failure with flagForReConnect at 0 retries and sets it to 1; one at 3
                // retries and sets it to 4; the next failure goes to the else part.
                if (flagForReConnect < 4) {
                    forceConnect(mBluetoothGatt.getDevice());

                    flagForReConnect = flagForReConnect + 1;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);

                } else {

                    try {
                        // removeBond is not part of the public BluetoothDevice API, so it is
                        // looked up and invoked by reflection. Any failure is only logged, and the
                        // disconnect still runs.
                        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getClass() != null) {
                            try {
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

                    // disconnectDevice also broadcasts the disconnect and calls stopSelf, so
                    // giving up stops the service.
                    disconnectDevice();

                    Log.d("Reconnect 133", "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Disconnected: show the bond-loss alert if it is armed, reset all per-connection
                // state, publish the status, rescan for a saved device, then close this handle and
                // clear the shared one.
                log.debug(TAG + " onConnectionStateChanged : STATE_DISCONNECTED");
                // Called before the shared handle is cleared, because the alert reads the device
                // from that handle.
                checkAndShowPasskeyAlert("onConnectionStateChanged");
                getDataForDay = 0;
                isDeviceConnected = false;
                // Data collected on the old connection is dropped, and getDataForDay above
                // restarts any download count.
                arrayListDailyData = new ArrayList<>();
                arrayListSleepData = new ArrayList<>();
                connectionBluetoothDevice = null;
                // On the next connection all three descriptors must be enabled again before
                // onDescriptorWrite broadcasts.
                isDescriptor1Failed = true;
                isDescriptor2Failed = true;
                isDescriptor3Failed = true;
                sharedPreferences.edit().putBoolean("ConnectionStatusAS87", false).commit();

                // With a saved address the flag becomes true, so scan results reconnect only that
                // address. Without one, any device named exactly as87 may be taken.
                if (sharedPreferences.getString("AS87_MACAdress", null) != null) {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                } else {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", false).commit();
                }
                flagForReConnect = 0;

                BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

                List<BluetoothDevice> lstConnectedDevicesPairedDevices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);

                AnalogWatchConnected = false;

                // AnalogWatchConnected was cleared just above, so this broadcasts
                // Connection_Status false.
                CheckConnectionStatus();

                // Rescans only when a device is saved. scanLeDevice does start here, because
                // connectDevice stopped the earlier scan and cleared mScanning.
                if (sharedPreferences.getString("AS87_MACAdress", null) != null) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Start scanning", 1, true);
                    start();
                }

                // AS87Added is reset on every disconnect.
                sharedPreferences.edit().putBoolean("AS87Added", false).commit();


                // The shared handle still equals this callback's handle at this point, so this
                // recomputes connectedDevices from the list read above.
                if (AS87Service.mBluetoothGatt != null && AS87Service.mBluetoothGatt.getDevice() != null && AS87Service.mBluetoothGatt.getDevice().getName() != null && AS87Service.mBluetoothGatt.getDevice().getAddress() != null) {

                    if (lstConnectedDevicesPairedDevices.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : lstConnectedDevicesPairedDevices) {

                            if (AS87Service.mBluetoothGatt.getDevice().getName().equals(bluetoothDevice.getName()) &&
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

                // Global BleConstants flags are cleared here for the rest of the app.
                BleConstants.mIsAllInfoReceived = false;
                BleConstants.mIsDeviceConnected = false;
                // The callback's handle is disconnected and closed, which releases it; the shared
                // field is cleared below.
                mBluetoothGatt.disconnect();
				mBluetoothGatt.close();

                // close the Gatt
                if (AS87Service.mBluetoothGatt != null) {
                    // Clearing the shared field makes writeAS87Data return early until a new
                    // connection stores a handle.
                    AS87Service.mBluetoothGatt.disconnect();
                    AS87Service.mBluetoothGatt = null;
                }

            } else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {

                // BleConstants.BLE_CONN_FAILED is compared with both newState and status. This
                // path does not retry: it resets the counter, tries to remove the bond,
                // disconnects, closes both handles and reports the failure.
                log.debug(TAG + " onConnectionStateChanged : BLE_CONN_FAILED");

                try {
                    isDeviceConnected = false;
                    shouldNotifyOnBondNone = false;
                    flagForReConnect = 0;
                    // Same reflective removeBond as the retry path; a failure is only logged.
                    try {
                        Method m = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                        m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                    } catch (Exception e) {
                        log.debug(TAG + "BLE_CONN_FAILED : error => " + e.getMessage().toString());
                    }

                    // disconnectDevice may already have set the shared handle to null; the null
                    // check below covers that case.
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
                    // Placed in finally, so GATT_CONNECTION_FAILED_AS87 is broadcast even when the
                    // cleanup throws.
                    broadcastForConnectionFailed();
                }


            } else {
                // Any other status and state combination: the link is not used, so both handles
                // are disconnected and closed and the shared one is cleared.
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
            // The test uses the manager's connection state through the isDeviceConnected method,
            // not the field of the same name. connectDevice then checks the field, which the
            // failure branch clears first. The failure branch ignores the returned code.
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

            // Stored again so findSupportedGattServicesWithCharacteristics reads the services from
            // this handle.
            AS87Service.mBluetoothGatt = mBluetoothGatt;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServicesDiscovered-->status : Success");

                // Captures the three AS87 characteristics and starts enabling their notifications.
                findSupportedGattServicesWithCharacteristics();

            } else {
                Log.d(TAG, "onServicesDiscovered-->status : Fail");
                // A failed discovery only clears connectedDevices and reports text; the link
                // itself is left as it is.
                BleConstants.connectedDevices = 0;

                if (mUpdateContentListener != null)
                    mUpdateContentListener.onUpdateContent("Disconvering service failed.");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Read only for the log line below.
            String macAddress = sharedPreferences.getString("AS87_MACAdress", null);
            Log.d("onCharacteristicChanged", "onCharacteristicChanged => " + Arrays.toString(characteristic.getValue()));
            Log.d("macAddress1 OnChar", "" + macAddress);
            byte[] received = characteristic.getValue();
            // A change that carries no value is dropped.
            if (received == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            final byte[] mData = new byte[20];
            // value is the packet padded with zeros to 20 bytes when it is shorter, so the fixed
            // indexes below stay in range for short replies. A packet of 20 bytes or more is used
            // as received.
            byte[] value = received.length < mData.length ? Arrays.copyOf(received, mData.length) : received;

            for (int index = 0; index < received.length; index++) {
                // Formatter prints a negative byte in its unsigned form, so -34 appears as DE in
                // this log while the tests below compare signed values.
                builder.append(String.format("%X, ", received[index]));
                if (index < mData.length) {
                    mData[index] = received[index];
                }
            }

            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "onCharacteristicChanged => receivedData => Value HEX : " + builder.toString(), 1, true);

            // Reply dispatch on the leading bytes. Replies with 1 in byte 1 are setting replies
            // told apart by byte 2: -19 in byte 3 fires the matching broadcast, and -5 means the
            // payload is parsed and logged. Replies with 6 in byte 1 drive the call and message
            // notification chains. Each of these patterns clears flag.
            if (value[0] == -34 && value[1] == 1 && value[2] == 1 && value[3] == -19) {
                flag = false;
                log.debug(TAG + " set time => " + builder.toString());
                broadcastSetTime();
            } else if (value[0] == -34 && value[1] == 1 && value[2] == 1 && value[3] == -5) {
                flag = false;
                log.error("getTime", "data: " + builder.toString());
                log.debug(TAG + " on SUCCESS_GET_TIME => " + builder.toString());

                // Each byte is printed in hex and the digits are read back as decimal. 0x25
                // becomes the string 25 and then the number 25, so a byte whose hex digits are all
                // decimal reads as that two-digit number.
                int unitVal = Integer.parseInt(Integer.toString(value[4], 16));
                int timeFormat = Integer.parseInt(Integer.toString(value[5], 16));
                int homeTimeZone = Integer.parseInt(Integer.toString(value[6], 16));
                int curTimeZone = Integer.parseInt(Integer.toString(value[7]), 16);
                int year = Integer.parseInt(Integer.toString(value[8], 16));
                int month = Integer.parseInt(Integer.toString(value[10], 16));
                int day = Integer.parseInt(Integer.toString(value[11], 16));
                int dayOfWeek = Integer.parseInt(Integer.toString(value[12]),16);
                // Hour, minute and second stay as hex strings, for example 0x09 gives 9 and 0x17
                // gives 17. They are only logged.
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
                // Two-byte big-endian value: the bytes 0x01 and 0x2C give 256 + 44 = 300.
                int weightConvertedVal = (value[8] << 8) + (value[9] & 0xFF);
                // Three-byte big-endian value: 0x00, 0x27 and 0x10 give 0x2710 = 10000.
                int calculatedTargetValue = (value[10] << 16) + ((value[11] & 0xFF) << 8) + (value[12] & 0xFF);
                int stepDistance = (value[13] << 8) + (value[14] & 0xFF);
                // Sleep goal hour and minute are only logged, as hex text.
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
                // Call chain: part 1 from NotificationCallReceiver carries 2 in byte 2. Its
                // acknowledgment lands here, and 50 ms later part 2 (byte 2 = 1) is written; the
                // acknowledgment of part 2 ends the chain in the next branch.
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

                // Part 3 continues the text from this.index, where part 2 stopped.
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

                if (value[0] == -34 && value[1] == 6 && value[2] == 7 && value[3] == -2
                        && value[4] == 1 && value[5] == -19) {
                    OpenCamera();
                } else if (value[0] == -34 && value[1] == 6 && value[2] == 16 && value[3] == -19) {
                    // play the ringtone.
                    PlayingRingTone();
                }else if(value[0] == -34 && value[1] == 1 && value[2] == 9 && value[3] == -2) {

                    // GET ALARM RESPONSE
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, " Get Alarm Response Received => " + Arrays.toString(received), 1, true);
                    // The raw packet, not the padded copy, is forwarded as the AlarmData extra.
                    broadcastGetAlarmResponse(received);
                }

            }else {
                // A download is running: packets are collected here, and the end marker triggers
                // parsing.
                Log.d("CharacteristicUUID", "CharacteristicUUID => " + characteristic.getUuid().toString());

                if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {

                    // Only packets on the 7905ff02 characteristic are collected. An empty buffer
                    // accepts only a packet starting -34, 2, 1, -2, and a non-empty one accepts
                    // any packet that does not start that way. A second header is therefore
                    // dropped, and a stray packet before any header is ignored.
                    if ((activityData.size() == 0 && value[0] == -34 && value[1] == 2 && value[2] == 1 && value[3] == -2) ||
                            (activityData != null && activityData.size() > 0 && (value[0] != -34 || value[1] != 2 || value[2] != 1 || value[3] != -2))) {
                        for (int i = 0; i < received.length; i++) {
                            // Every byte of the raw packet is added, not the padded copy, so the
                            // buffer holds exactly what arrived.
                            activityData.add((short) BleUtilities.convertByteToInt(received[i]));
                            activityDataLength++;
                        }
                    }
                }

                // A packet on 7905ff01 starting -34, 2, 1 and followed by 6 or -19 ends one day.
                // The buffer is copied, emptied and parsed, and then the run either finishes or
                // asks for the next day.
                if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff01-b5ce-4e99-a40f-4b1e122d00d0")) {
                    if (value[0] == -34 && value[1] == 2 && value[2] == 1 && value[3] == 6 || value[0] == -34 && value[1] == 2 && value[2] == 1 && value[3] == -19) {

                        log.debug(TAG + " activityData => " + activityData);
                        Log.d(TAG, "activityData => " + activityData);
                        ArrayList<Short> listActivityData = new ArrayList<>();
                        listActivityData.addAll(activityData);
                        // removeAll with the list itself as argument empties it; listActivityData
                        // keeps the copy for parsing.
                        activityData.removeAll(activityData);
                        parsePreviousDayData(listActivityData);

                        // One-day run: reset the mode and broadcast at once.
                        if (AS87OperationType.equalsIgnoreCase("GETCURRENTDAYACTIVITYDATA")) {
                            getDataForDay = 0;
                            activityData = new ArrayList<>();
                            AS87OperationType = "";

                            Log.d("stepMasterArray","stepMasterArray SIZE => "+stepMasterArray.size());

                            log.debug(TAG + " Number of records to be inserted : SIZE => " + stepMasterArray.size());
                            ArrayList<AS87Measurement> arrayList = new ArrayList<>();
                            arrayList.addAll(stepMasterArray);
                            stepMasterArray.removeAll(stepMasterArray);

                            // Steps go as the copied list, and sleep as the Gson text of
                            // mMapSleepMaster.
                            broadcastCurrentDayData(arrayList, new Gson().toJson(mMapSleepMaster));

                            stepMasterArray = new ArrayList<>();



                        } else {
                            // Multi-day run: with fewer than 16 requests made, ask for the next
                            // day after 1 s. Otherwise reset the run and broadcast everything
                            // collected.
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

                                // The multi-day result goes out under the
                                // AS87_requestforActivityData action; the one-day run above uses
                                // AS87_requestforCurrentDayActivityData.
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

            // flag only turns true here; a failed write leaves it as it was.
            if (status == BluetoothGatt.GATT_SUCCESS) {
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

            // The shared handle follows the descriptor callback as well.
            AS87Service.mBluetoothGatt = mBluetoothGatt;

            Log.d("gattDevice", mBluetoothGatt.getDevice().getName() + "UUID" + descriptor.getCharacteristic().getUuid().toString());

            // Runs for each of the three descriptor writes. The broadcasts happen only on a
            // successful write that finds all three flags already false.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                log.debug(TAG + " descriptor : CharacteristicUUID => " + descriptor.getCharacteristic().getUuid().toString());

                {
                    if (!isDescriptor1Failed && !isDescriptor2Failed && !isDescriptor3Failed) {
                        // Sends the settings broadcast with the device address, then the current
                        // Connection_Status.
                        openSettingsScreen(mBluetoothGatt.getDevice().getAddress().toString());
                        CheckConnectionStatus();
                    }
                }

            } else if (status == BluetoothGatt.GATT_FAILURE) {
                log.debug(TAG + " descriptor : BluetoothGatt.GATT_FAILURE : CharacteristicUUID => " + descriptor.getCharacteristic().getUuid().toString());
            }
            // Logged after every descriptor write, whatever its status.
            Log.d("DescriptorWrite", "DescriptorWrite with status : false");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d("onDescriptorRead", "onDescriptorRead-->descriptor : " + SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + descriptor.toString());
        }
    };

    public class MyBinder extends Binder {
        /**
         * Package-private, so bound clients outside this package cannot reach the service object
         * through it.
         */
        AS87Service getService() {
            return AS87Service.this;
        }
    }

    public AS87Service() {

        // Scanner callback used by scanLeDevice. It is built in the constructor, so it exists
        // before onCreate or onStartCommand can start a scan.
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                // The parsed records only help getDeviceName; the connection decisions below use
                // result.getDevice().getName().
                List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

                String DeviceName = getDeviceName(result, records);

                Log.d(TAG, TAG + " onScanResult-->DeviceName : " + DeviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));

                List<ParcelUuid> serviceUUIDList;

                // Results whose scan record lists no service UUIDs are only logged.
                if ((serviceUUIDList = result.getScanRecord().getServiceUuids()) != null && serviceUUIDList.size() > 0) {

                    final int rssi = result.getRssi();

                    log.debug(TAG + " onScanResult-->DeviceName : " + DeviceName +
                            ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()) + " AS87_MACAdress => " + sharedPreferences.getString("AS87_MACAdress", null) + " isDisconnectedButAddedAS87 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false));

                    // Saved device: a name containing as87 and the saved address. The device is
                    // fetched again from the saved address and connected, and
                    // isDisconnectedButAddedAS87 is set.
                    if (result.getDevice().getName() != null && result.getDevice().getName().toLowerCase().contains("AS87".toLowerCase()) &&
                            sharedPreferences.getString("AS87_MACAdress", null) != null && result.getDevice().getAddress() != null &&
                            sharedPreferences.getString("AS87_MACAdress", null).equals(result.getDevice().getAddress())) {

                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                        Log.d("scanCallback", "scanCallback-->device :" + result.getDevice().getName() + ", rssi : " + rssi + "," + "scanRecord :");
                        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("AS87_MACAdress", null));
                        connectDevice(remoteDevice);

                    } else if (result.getDevice().getName() != null && result.getDevice().getName().toLowerCase().contains("AS87".toLowerCase()) &&
                            !sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false) && result.getDevice().getName().equalsIgnoreCase("AS87".toLowerCase())) {

                        // New device: only when no saved device is being reconnected and the name
                        // is exactly as87, in any case.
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

    @Override
    public void onCreate() {
        super.onCreate();
        // The three preference files are opened before anything that reads them can run.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = getSharedPreferences("isDeviceAS87", Context.MODE_PRIVATE);
        sharedPrefNotificationSets = getSharedPreferences("SharedNotificationSets", Context.MODE_PRIVATE);

        mHandler = new Handler();
        // The adapter is null on hardware without Bluetooth; initLeScanner and scanLeDevice check
        // for that.
        final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        notificationCallReceiver = new NotificationCallReceiver();
        notificationSmsReceiver = new NotificationSmsReceiver();
        mOtherReceiver = new OtherNotificationReceiver();

        // One custom action per receiver: calls, messages and other apps.
        IntentFilter callReceiver = new IntentFilter("com.solviria.notification.call");
        IntentFilter callReceiver2 = new IntentFilter("com.solviria.notification.message");
        // The highest priority puts the message receiver first when that broadcast is sent as an
        // ordered broadcast.
        callReceiver2.setPriority(Integer.MAX_VALUE);
        IntentFilter otherReceiver = new IntentFilter("com.solviria.notification.social");

        handler1 = new Handler();
        handler2 = new Handler();
        handler3 = new Handler();
        handler4 = new Handler();
        handler5 = new Handler();
        handler6 = new Handler();
        handler7 = new Handler();
        handler8 = new Handler();
        handler9 = new Handler();

        // System actions for bond changes and adapter on/off, handled by bluetoothReceiver.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Leaves the scanner null when there is no adapter; scanLeDevice tries again later.
        initLeScanner();

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handles the two system actions in filter; any other action is ignored.
                String action = intent.getAction().toString();
                if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    Log.d("BluetoothReceiver", "BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");
                    log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");
                    try {
                        // Acts only on the device stored by the connected branch, and only when
                        // that device has a non-empty name.
                        if (connectionBluetoothDevice != null) {
                            if (connectionBluetoothDevice.getName() != null) {
                                if (!connectionBluetoothDevice.getName().equalsIgnoreCase("")) {
                                    log.debug(TAG + " BluetoothReceiver => connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
                                    // Bonding finished after discovery: the notify and notify1
                                    // descriptors are enabled 1 s and 2.5 s later. These are the
                                    // same steps discovery takes when the device is already
                                    // bonded. A descriptor that cannot be enabled causes a
                                    // disconnect.
                                    if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        shouldNotifyOnBondNone = false;
                                        log.info(TAG + " : AS87 : bluetoothReceiver : BOND_BONDED : ");
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (setDescriptor(AS87notifyCharacteritic)) {
                                                    isDescriptor2Failed = false;
                                                    log.debug(TAG + " AS87Characteristic : AS87notifyCharacteritic : Set Descriptor OK!");
                                                    Log.d("AS87Characteristic", "AS87notifyCharacteritic : Set Descriptor OK!\n");
                                                } else {
                                                    isDescriptor2Failed = true;
                                                    log.debug(TAG + " AS87Characteristic : DisconnectDevice : AS87notifyCharacteritic : Set Descriptor FAIL!");
                                                    disconnectDevice();
                                                    Log.d("AS87Characteristic", "AS87notifyCharacteritic : Set Descriptor FAIL!\n");
                                                }
                                            }
                                        }, 1000);
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (setDescriptor(AS87notify1Characteristic)) {
                                                    isDescriptor3Failed = false;
                                                    log.debug(TAG + " AS87Characteristic : AS87notify1Characteristic : Set Descriptor OK!");
                                                    Log.d("AS87Characteristic1", "AS87notify1Characteristic : Set Descriptor OK!\n");
                                                } else {
                                                    isDescriptor3Failed = true;
                                                    disconnectDevice();
                                                    Log.d("descriptorSetFailed", "AS87notify1Characteristic : descriptorSetFailed => " + isDescriptor3Failed);
                                                    log.debug(TAG + " AS87Characteristic : AS87notify1Characteristic : Set Descriptor FAIL!");
                                                }
                                            }
                                        }, 2500);
                                    } else if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                        log.info(TAG + " : AS87 : bondStateChangeReceiver : BOND_NONE : ");
                                        checkAndShowPasskeyAlert("bondStateChangeReceiver");
                                        disconnectDevice();
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        log.error(TAG + " " + ex.getMessage());
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action)) {
                    // Only STATE_OFF is acted on; Integer.MIN_VALUE is the default when the extra
                    // is missing.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_STATE_CHANGED - state:" + state);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        // Turning the adapter off drops the connected flag, the scan and any pending
                        // bond-none alert, so no passkey alert appears later for this.
                        isDeviceConnected = false;
                        shouldNotifyOnBondNone = false;
                        mScanning = false;
                    }
                }
            }
        };
        // Registered without an export flag; it receives the two system actions in filter.
        getApplicationContext().registerReceiver(bluetoothReceiver, filter);
        // From TIRAMISU on, the three notification receivers are registered with
        // RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach them. Older versions
        // register them without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(mOtherReceiver, otherReceiver, Context.RECEIVER_NOT_EXPORTED);
            getApplicationContext().registerReceiver(notificationCallReceiver, callReceiver, Context.RECEIVER_NOT_EXPORTED);
            getApplicationContext().registerReceiver(notificationSmsReceiver, callReceiver2, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(mOtherReceiver, otherReceiver);
            getApplicationContext().registerReceiver(notificationCallReceiver, callReceiver);
            getApplicationContext().registerReceiver(notificationSmsReceiver, callReceiver2);
        }
    }

    /**
     * One-shot alert for a lost bond.
     */
    private void checkAndShowPasskeyAlert(String methodName) {
        // Reads the device from the shared handle, so callers must run before that handle is
        // cleared.
        BluetoothDevice bleDevice = mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : " + methodName + " : checkAndShowPasskeyAlert ",
                "shouldNotifyOnBondNone:" + shouldNotifyOnBondNone +
                        (bleDevice != null ? ", device:" + bleDevice.getName() : ", bleDevice is null") +
                        (bleBondNoneCall != null ? "" : ", bleBondNoneCall is null"), 1, true);
        if (!shouldNotifyOnBondNone) {
            return;
        }
        // Disarmed before alerting, so the disconnect callback and the bond receiver together
        // raise at most one alert per arming.
        shouldNotifyOnBondNone = false;
        // Nothing is shown for a device without a name. When it has one,
        // BleUtilities.alertOnBondNone runs, and so does the registered callback if there is one.
        if (bleDevice != null && bleDevice.getName() != null) {
            if (bleBondNoneCall != null) {
                bleBondNoneCall.alertOnReceivingBondNone("AS87");
            }
            BleUtilities.alertOnBondNone(this, bleDevice, log);
        }
    }

    public void start() {
        scanLeDevice(true);
    }

    public void stop() {
        scanLeDevice(false);
    }

    /**
     * Builds the low-latency scan settings once; the scanner itself is fetched again on every
     * call.
     */
    private void initLeScanner() {
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mScanSettings == null) {
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                mScanSettings = builder.build();
            }
        }
    }

    /**
     * Does nothing while the adapter is null or off. A start request is ignored while mScanning is
     * true; a stop request always runs.
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null || mScanSettings == null) {
                initLeScanner();
            }
            if (enable == true && mScanning != true) {
                if (mBluetoothLeScanner != null && mScanSettings != null) {
                    // With no filters every advertiser is reported, and mScanCallback filters by
                    // name and address.
                    List<ScanFilter> scanFilters = new ArrayList<>();
                    mBluetoothLeScanner.startScan(scanFilters, mScanSettings, mScanCallback);
                } else {
                    log.error(TAG + " Ble unable to start scanning- SDK version:" + Build.VERSION.SDK_INT + ", mBluetoothLeScanner:" + mBluetoothLeScanner + ", mScanSettings:" + mScanSettings);
                }
                log.debug(TAG + " Ble scanning started.");
                // mScanning becomes true even when no scanner could be obtained. Later start calls
                // are then skipped until a stop request or the adapter turning off clears it.
                mScanning = true;
            } else if (!enable) {
                if (mBluetoothLeScanner != null) {
                    // Stops the same callback object that started the scan.
                    mBluetoothLeScanner.stopScan(mScanCallback);
                } else {
                    log.error(TAG + " Ble unable to stop scanning- SDK version:" + Build.VERSION.SDK_INT + ", mBluetoothLeScanner:" + mBluetoothLeScanner);
                }
                log.debug(TAG + " Ble scanning stopped.");
                mScanning = false;
            }
        }
    }

    /**
     * Publishes AnalogWatchConnected as the boolean extra Connection_Status, to this package only.
     */
    private void CheckConnectionStatus() {
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_connection_status");

        intent.putExtra("Connection_Status", AnalogWatchConnected);
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : CheckConnectionStatus : ", "CheckConnectionStatus", 1, true);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Marks the link down, asks the GATT to disconnect, tells the app, and stops the service.
     */
    public void disconnectDevice() {
        AnalogWatchConnected = false;
        Log.d("disconnectDevice", "disconnectDevice");
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "DisconnectDevice", 1, true);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                if (mBluetoothManager == null) {
                    mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                }
                // The shared handle is cleared only when the manager already reports it
                // disconnected. Otherwise it stays for the disconnect callback to close.
                if (mBluetoothManager.getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
                    mBluetoothGatt = null;
                }
            }
            sendDisconnectBroadcast();
            // stopSelf ends the service once no client is bound; onDestroy then closes the handle
            // and unregisters the receivers.
            stopSelf();
        } catch (Exception e) {
            log.error(TAG + " disconnectDevice " + e.getMessage());
        }
    }

    /**
     * Builds the 16-byte set-time packet from the local clock and the two arguments.
     * broadcastSetTime is fired by the reply pattern -34, 1, 1, -19.
     */
    public void writeDateTimeOnAS87Data(int TimeFormat, int UnitValue) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : writeDateTimeOnAS87Data : ", "writeDateTimeOnAS87Data => TimeFormat : " + TimeFormat + " unitValue => " + UnitValue, 1, true);
        int TimeZoneHour = 0, TimeZoneMin = 0;

        Calendar cal = Calendar.getInstance();
        // The year goes out as two bytes, high byte first: 2000 becomes 0x07, 0xD0.
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1: March is 2 and is sent as 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // setFirstDayOfWeek does not change DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
        // Saturday, so the day byte below runs 0 to 6.
        cal.setFirstDayOfWeek(1);
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

        Date dte = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        String timezoneoffset = new SimpleDateFormat("Z").format(dte);
        String s = "";
        int temp2;

        // Keeps only the digits of the offset text, so +0530 gives 0530 and then 530.
        for (int i = 0; i < timezoneoffset.length(); i++) {
            Character temp = timezoneoffset.charAt(i);
            if (Character.isDigit(temp)) {
                s = s + temp;
            }
        }

        if (timezoneoffset.contains("-")) {
            temp2 = (Integer.parseInt(s) << 1);
            TimeZoneHour = (temp2 >> 1);
        } else {
            TimeZoneHour = Integer.parseInt(s);
        }

        // The time zone bytes are sent as zero; the computed offset is not written
        byte[] DummyData =
                {
                        (byte) 0xBE,
                        (byte) 0x01,
                        (byte) 0x01,
                        (byte) 0xFE,
                        (byte) UnitValue,                //Unit
                        (byte) TimeFormat,                //TFormat
                        (byte) 0x00,
                        (byte) TimeZoneMin,
                        (byte) ((year >> 8) & 0xFF),    //MSB
                        (byte) (year & 0xFF),            //LSB
                        (byte) (month),
                        (byte) day,                        //day
                        (byte) (day_of_week - 1),
                        (byte) hour,
                        (byte) min,
                        (byte) sec,
                };

        // Both arrays hold 16 bytes, so the copy neither pads nor cuts.
        byte[] WriteData = new byte[16];

        for (int i = 0; i < WriteData.length; i++) {
            WriteData[i] = DummyData[i];
        }

        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : WriteData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeDateTimeOnAS87Data : write => " + sbTest, 1, true);
        writeAS87Data(WriteData);
    }

    /**
     * Five-byte packet. WearHand comes from the AS87_DisplayAlignment extra and is sent unchanged.
     * broadcastSetWearingSettings is fired by the reply pattern -34, 1, 11, -19.
     */
    void writeWearSettingsAS87(int WearHand) {
        byte[] DummyData =
                {
                        (byte) 0xBE,
                        (byte) 0x01,
                        (byte) 0x0B,
                        (byte) 0xFE,
                        (byte) WearHand
                };

        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : DummyData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeWearSettingsAS87 : write => " + sbTest, 1, true);
        writeAS87Data(DummyData);
    }

    /**
     * Four-byte read request with no payload.
     */
    void getDateTimeForAS87() {
        byte[] DummyData = {
                (byte) 0xBE,
                (byte) 0x01,
                (byte) 0x01,
                (byte) 0xED,
        };
        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : DummyData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "getDateTimeForAS87 : write => " + sbTest, 1, true);
        writeAS87Data(DummyData);
    }

    /**
     * 20-byte display packet. Fixed slots always go out, and each optional slot carries its own
     * number when its argument is 1 and 0xFF otherwise. The call slot follows
     * AS87_notification_calls. When AS87_notification_messages is 1, byte 18 is 0x0D and byte 19
     * is 0x1D if message content is on, else 0xFF; both are 0xFF when messages are off.
     */
    public void writeDisplaySettingsAS87(int Distance, int Calories, int Steps, int BpCycle, int Weather) {
        byte[] DummyData =
                {
                        (byte) 0xBE,
                        (byte) 0x01,
                        (byte) 0x08,
                        (byte) 0xFE,
                        (byte) 0x00,                                //HomeScreen
                        (byte) 0xFF,                                //Display Day
                        (byte) 0x01,                                //Display Battery
                        (byte) 0x02,                                //Display Bluetooth
                        (byte) ((Distance == 1) ? 0x03 : 0xFF),        //Display Distance
                        (byte) ((Calories == 1) ? 0x04 : 0xFF),        //Display Calories
                        (byte) ((Steps == 1) ? 0x05 : 0xFF),        //Display Steps
                        (byte) ((BpCycle == 1) ? 0x06 : 0xFF),        //Display BpCycle
                        (byte) ((Weather == 1) ? 0x07 : 0xFF),        //Display Weather
                        (byte) 0x08,                                //Display Alarm
                        (byte) 0x09,                                //Display Timer
                        (byte) 0x0A,                                //Display Stopwatch
                        (byte) ((AS87_notification_calls == 1) ? 0x0B : 0xFF),
                        (byte) (0x0C),                            //Display DND
                        (byte) ((AS87_notification_messages == 1) ? ((AS87_notification_textmessages == 0) ? 0x0D : 0x0D) : 0xFF),
                        (byte) ((AS87_notification_messages == 1) ? ((AS87_notification_textmessages == 0) ? 0xFF : 0x1D) : 0xFF)
                };

        // DummyData has exactly 20 entries, matching this copy.
        byte[] WriteData = new byte[20];

        for (int i = 0; i < WriteData.length; i++) {
            WriteData[i] = DummyData[i];
        }

        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : WriteData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeDisplaySettingsAS87 : write => " + sbTest, 1, true);
        writeAS87Data(WriteData);
    }

    /**
     * 17-byte packet. Height, weight and step distance go out as two bytes and the step target as
     * three, all high byte first: a target of 10000 becomes 0x00, 0x27, 0x10. weight, targetSteps,
     * stepDistance and the sleep goal come from fields, not from the arguments.
     */
    public void writeUserSettingsAS87(int UserHeight, int UserGender, int UserAge) {

        byte[] DummyData =
                {
                        (byte) 0xBE,
                        (byte) 0x01,
                        (byte) 0x03,
                        (byte) 0xFE,
                        (byte) ((UserHeight >> 8) & 0xFF),    //Height
                        (byte) (UserHeight & 0xFF),            //Height
                        (byte) (UserAge),                    //Age
                        (byte) (UserGender),                //Gender
                        (byte) ((weight >> 8) & 0xFF),        //Weight
                        (byte) (weight & 0xFF),                //Weight
                        (byte) ((targetSteps >> 16) & 0xFF),//Target Steps
                        (byte) ((targetSteps >> 8) & 0xFF), //Target Steps
                        (byte) (targetSteps & 0xFF),        //Target Steps
                        (byte) ((stepDistance >> 8) & 0xFF),//Step Distance
                        (byte) (stepDistance & 0xFF),        //Step Distance
                        (byte) sleepGoalHour,             //Sleep Hour Goal
                        (byte) sleepGoalMinutes,          //Sleep Minute Goal
                };

        byte[] WriteData = new byte[17];

        for (int i = 0; i < WriteData.length; i++) {
            WriteData[i] = DummyData[i];
        }

        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : WriteData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeUserSettingsAS87 : write => " + sbTest, 1, true);
        // Logs the packet as lowercase hex pairs.
        log.error("HexByteArrayToString", "" + convertHexByteArrayToString(DummyData));
        writeAS87Data(WriteData);
    }

    /**
     * 19-byte move reminder packet: four header bytes, then id, enable, daily, start hour and
     * start minute, eight 0xFE filler bytes, and Duration split into hours and minutes. A Duration
     * of 90 gives 1 and 30.
     */
    public void writeMoveAlarmAS87(int MoveId, int IsEnable, int IsDaily, int StartHr, int StartMin, int Duration) {
        byte[] MoveAlarm = {(byte) 0xBE, 0x01, 0x0C, (byte) 0xFE, (byte) MoveId, (byte) IsEnable, (byte) IsDaily, (byte) StartHr, (byte) StartMin, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) (Duration / 60), (byte) (Duration % 60)};
        byte[] MoveAlarm2 = new byte[19];
        // MoveAlarm already has 19 bytes, so the copy is one to one.
        for (int i = 0; i < MoveAlarm.length; i++) {
            MoveAlarm2[i] = MoveAlarm[i];
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < MoveAlarm2.length; i++) {
            builder.append(String.format("%X, ", MoveAlarm2[i]));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeMoveAlarmAS87 : write => " + builder, 1, true);
        writeAS87Data(MoveAlarm2);
    }

    /**
     * Each days list must hold at least seven entries, Sunday first. A shorter list throws
     * IndexOutOfBoundsException and a null one NullPointerException before anything is sent. Any
     * non-zero entry counts as a set day.
     */
    public void writeAlarmAS87(int AlarmId, int Hour, boolean Alarm1Active, ArrayList<Integer> Alarm1DaysOfWeek, int AlarmId2, int Hour2, boolean Alarm2Active, ArrayList<Integer> Alarm2DaysOfWeek, int AlarmId3, int Hour3, boolean Alarm3Active, ArrayList<Integer> Alarm3DaysOfWeek, int AlarmId4, int Hour4, boolean Alarm4Active, ArrayList<Integer> Alarm4DaysOfWeek, int AlarmId5, int Hour5, boolean Alarm5Active, ArrayList<Integer> Alarm5DaysOfWeek) {

        int alarm1SundayStatus = Alarm1DaysOfWeek.get(0);
        int alarm1MondayStatus = Alarm1DaysOfWeek.get(1);
        int alarm1TuesdayStatus = Alarm1DaysOfWeek.get(2);
        int alarm1WednesdayStatus = Alarm1DaysOfWeek.get(3);
        int alarm1ThursdayStatus = Alarm1DaysOfWeek.get(4);
        int alarm1FridayStatus = Alarm1DaysOfWeek.get(5);
        int alarm1SaturdayStatus = Alarm1DaysOfWeek.get(6);

        int alarm2SundayStatus = Alarm2DaysOfWeek.get(0);
        int alarm2MondayStatus = Alarm2DaysOfWeek.get(1);
        int alarm2TuesdayStatus = Alarm2DaysOfWeek.get(2);
        int alarm2WednesdayStatus = Alarm2DaysOfWeek.get(3);
        int alarm2ThursdayStatus = Alarm2DaysOfWeek.get(4);
        int alarm2FridayStatus = Alarm2DaysOfWeek.get(5);
        int alarm2SaturdayStatus = Alarm2DaysOfWeek.get(6);

        int alarm3SundayStatus = Alarm3DaysOfWeek.get(0);
        int alarm3MondayStatus = Alarm3DaysOfWeek.get(1);
        int alarm3TuesdayStatus = Alarm3DaysOfWeek.get(2);
        int alarm3WednesdayStatus = Alarm3DaysOfWeek.get(3);
        int alarm3ThursdayStatus = Alarm3DaysOfWeek.get(4);
        int alarm3FridayStatus = Alarm3DaysOfWeek.get(5);
        int alarm3SaturdayStatus = Alarm3DaysOfWeek.get(6);


        int alarm4SundayStatus = Alarm4DaysOfWeek.get(0);
        int alarm4MondayStatus = Alarm4DaysOfWeek.get(1);
        int alarm4TuesdayStatus = Alarm4DaysOfWeek.get(2);
        int alarm4WednesdayStatus = Alarm4DaysOfWeek.get(3);
        int alarm4ThursdayStatus = Alarm4DaysOfWeek.get(4);
        int alarm4FridayStatus = Alarm4DaysOfWeek.get(5);
        int alarm4SaturdayStatus = Alarm4DaysOfWeek.get(6);

        int alarm5SundayStatus = Alarm5DaysOfWeek.get(0);
        int alarm5MondayStatus = Alarm5DaysOfWeek.get(1);
        int alarm5TuesdayStatus = Alarm5DaysOfWeek.get(2);
        int alarm5WednesdayStatus = Alarm5DaysOfWeek.get(3);
        int alarm5ThursdayStatus = Alarm5DaysOfWeek.get(4);
        int alarm5FridayStatus = Alarm5DaysOfWeek.get(5);
        int alarm5SaturdayStatus = Alarm5DaysOfWeek.get(6);

        // Byte 4 is a bit mask of the active alarms, alarm 5 in the highest bit
        byte[] Alarm = {(byte) 0xBE, 1, 9, (byte) 0xFE, (byte) Integer.parseInt((Alarm5Active ? "1" : "0") + (Alarm4Active ? "1" : "0") + (Alarm3Active ? "1" : "0") + (Alarm2Active ? "1" : "0") + (Alarm1Active ? "1" : "0"), 2),
                (byte) AlarmId, (byte) Hour, (byte) countWeekDayByteValue(alarm1SundayStatus, alarm1MondayStatus, alarm1TuesdayStatus, alarm1WednesdayStatus, alarm1ThursdayStatus, alarm1FridayStatus, alarm1SaturdayStatus),
                (byte) AlarmId2, (byte) Hour2, (byte) countWeekDayByteValue(alarm2SundayStatus, alarm2MondayStatus, alarm2TuesdayStatus, alarm2WednesdayStatus, alarm2ThursdayStatus, alarm2FridayStatus, alarm2SaturdayStatus),
                (byte) AlarmId3, (byte) Hour3, (byte) countWeekDayByteValue(alarm3SundayStatus, alarm3MondayStatus, alarm3TuesdayStatus, alarm3WednesdayStatus, alarm3ThursdayStatus, alarm3FridayStatus, alarm3SaturdayStatus),
                (byte) AlarmId4, (byte) Hour4, (byte) countWeekDayByteValue(alarm4SundayStatus, alarm4MondayStatus, alarm4TuesdayStatus, alarm4WednesdayStatus, alarm4ThursdayStatus, alarm4FridayStatus,alarm4SaturdayStatus),
                (byte) AlarmId5, (byte) Hour5, (byte) countWeekDayByteValue(alarm5SundayStatus, alarm5MondayStatus, alarm5TuesdayStatus, alarm5WednesdayStatus, alarm5ThursdayStatus, alarm5FridayStatus, alarm5SaturdayStatus), };


        // Alarm already holds exactly 20 bytes: five header bytes plus three per alarm. For
        // example, alarms 1 and 3 active give the mask string 00101, which parses to 5.
        byte[] Alarm2 = new byte[20];
        for (int i = 0; i < Alarm.length; i++) {
            Alarm2[i] = Alarm[i];
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < Alarm2.length; i++) {
            builder.append(String.format("%X, ", Alarm2[i]));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeAlarmAS87 : write => " + builder, 1, true);
        // broadcastSetAlarmSettings is fired by the reply pattern -34, 1, 9, -19.
        writeAS87Data(Alarm2);
    }

    // Builds the week day bit mask: leading 1, then Saturday down to Sunday
    public int countWeekDayByteValue(int Su, int Mo, int Tu, int We, int Th, int Fr, int Sa) {
        // Example: Monday and Friday set give 1, Sa 0, Fr 1, Th 0, We 0, Tu 0, Mo 1, Su 0 =
        // 10100010 = 162, which the caller casts to the byte -94. The leading 1 keeps every result
        // between 128 and 255.
        return Integer.parseInt("1" + (Sa != 0 ? "1" : "0") + (Fr == 0 ? "0" : "1") + (Th == 0 ? "0" : "1") + (We == 0 ? "0" : "1") + (Tu == 0 ? "0" : "1") + (Mo == 0 ? "0" : "1") + (Su == 0 ? "0" : "1"), 2);
    }

    /**
     * Requests one day of the multi-day download. It sets the mode, takes the date getDataForDay
     * days before now, then increments the count, so after each request the count names the next
     * day to ask for.
     */
    public void writeGetActivityDataAS87() {


        AS87OperationType = "GETACTIVITYDATA";
        log.debug(TAG + " => getDataForDay: " + getDataForDay);

        Date yesterday = yesterday();

        // responseDateFormat is replaced for each field. Month and day parse from zero-padded
        // text, so 03 gives 3.
        responseDateFormat = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(responseDateFormat.format(yesterday));
        Log.d("Year: ", "" + responseDateFormat.format(yesterday));

        responseDateFormat = new SimpleDateFormat("MM");
        int month = Integer.parseInt(responseDateFormat.format(yesterday));
        Log.d("Month: ", "" + month);

        responseDateFormat = new SimpleDateFormat("dd");

        int dayOfMonth = Integer.parseInt(responseDateFormat.format(yesterday));
        Log.d("DayOfMonth: ", "" + dayOfMonth);

        // Stored unpadded as year-month-day, so March is written as 3.
        currentDay = year + "-" + month + "-" + dayOfMonth;

        getDataForDay++;
        log.debug(TAG + " After Increment : getDataForDay => " + getDataForDay);

        // Ten bytes: header, year high and low byte, month, day and two zero bytes. The reply
        // packets are collected and parsed in onCharacteristicChanged.
        byte[] GetLastDayRequest = {(byte) 0xBE, 2, 1, (byte) 0xFE, (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF), (byte) month, (byte) dayOfMonth, (byte) 0x00, (byte) 0x00};
        byte[] GetPreviousData = new byte[10];
        for (int i = 0; i < GetLastDayRequest.length; i++) {
            GetPreviousData[i] = GetLastDayRequest[i];
        }
        writeAS87Data(GetPreviousData);

    }

    /**
     * One-day request: the same packet, but getDataForDay is not incremented, and the mode makes
     * the first end marker finish the run.
     */
    public void writeGetCurrentActivityDataAS87() {
        AS87OperationType = "GETCURRENTDAYACTIVITYDATA";
       log.debug(TAG + " => writeGetCurrentActivityDataAS87");

        // onStartCommand resets getDataForDay to 0 before posting this, so the date is the current
        // day.
        Date yesterday = yesterday();

        responseDateFormat = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(responseDateFormat.format(yesterday));
        Log.d("Year: ", "" + responseDateFormat.format(yesterday));

        responseDateFormat = new SimpleDateFormat("MM");
        int month = Integer.parseInt(responseDateFormat.format(yesterday));
        Log.d("Month: ", "" + month);

        responseDateFormat = new SimpleDateFormat("dd");
        int dayOfMonth = Integer.parseInt(responseDateFormat.format(yesterday));
        Log.d("DayOfMonth: ", "" + dayOfMonth);
        currentDay = year + "-" + month + "-" + dayOfMonth;

        byte[] GetLastDayRequest = {(byte) 0xBE, 2, 1, (byte) 0xFE, (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF), (byte) month, (byte) dayOfMonth, (byte) 0x00, (byte) 0x00};
        byte[] GetCurrentData = new byte[10];
        for (int i = 0; i < GetLastDayRequest.length; i++) {
            GetCurrentData[i] = GetLastDayRequest[i];
        }

        writeAS87Data(GetCurrentData);



    }




    /**
     * Returns now minus getDataForDay days: 0 gives the current day and 1 the day before.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -getDataForDay );
        return cal.getTime();
    }


    //Broadcast the response from as87 device after getting for getActivityData

    public void broadcastData(ArrayList<AS87Measurement> activityMeasurements, String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        // stepData is the Gson list of measurements and sleepData the map text passed in; only
        // this package receives the broadcast.
        final Intent bleIntent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_requestforActivityData");
        Gson gson = new Gson();
        bleIntent.putExtra("stepData", gson.toJson(activityMeasurements));
        bleIntent.putExtra("sleepData", sleepData);
        bleIntent.setPackage(getPackageName());
        sendBroadcast(bleIntent);
    }


    //Broadcasting the current data

    public void broadcastCurrentDayData(ArrayList<AS87Measurement> activityMeasurements, String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        // Same extras as broadcastData, under the one-day action.
        final Intent bleIntent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_requestforCurrentDayActivityData");
        Gson gson = new Gson();
        bleIntent.putExtra("stepData", gson.toJson(activityMeasurements));
        bleIntent.putExtra("sleepData", sleepData);
        bleIntent.setPackage(getPackageName());
        sendBroadcast(bleIntent);
    }

    /**
     * Packs a value from 0 to 99 as two decimal digits in one byte: 45 gives 4 * 16 + 5 = 69 =
     * 0x45.
     */
    public byte DecimalToBCD(int num) {
        return (byte) ((num / 10 * 16) + (num % 10));
    }


    /**
     * Sends one packet through the 7905ff01 characteristic of the d0a2ff00 service. Nothing is
     * sent without a shared handle or while AnalogWatchConnected is false.
     */
    private void writeAS87Data(byte[] data) {

        Log.d("writeAS87Data", "writeAS87Data : mBluetoothGatt => " + mBluetoothGatt + " AnalogWatchConnected => " + AnalogWatchConnected);

        if (mBluetoothGatt == null) {
            return;
        }

        BluetoothGattService service = null;
        BluetoothGattCharacteristic characteristic = null;
        if (AnalogWatchConnected) {
            // The service and characteristic are looked up by UUID on every write instead of being
            // taken from AS87writeCharacteritic.
            service = mBluetoothGatt.getService(UUID.fromString("d0a2ff00-2996-d38b-e214-86515df5a1df"));

            // A missing service or characteristic tears the handle down (disconnect, close, clear)
            // without broadcasting and without stopping the service.
            if (service == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }

            characteristic = service.getCharacteristic(UUID.fromString("7905ff01-b5ce-4e99-a40f-4b1e122d00d0"));

            if (characteristic == null) {

                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }

            // The value is set on the shared characteristic object just before it is written.
            characteristic.setValue(data);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < characteristic.getValue().length; i++) {
                builder.append(String.format("%X, ", characteristic.getValue()[i]));
            }

            log.debug(TAG + " onCharacteristicWrite AS87 => characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + "Data : " + builder);

            BluetoothLeApi.writeCharacteristic(getClass(), mBluetoothGatt, characteristic);

        }

    }

    /**
     * Sent by disconnectDevice before the service stops itself.
     */
    public void sendDisconnectBroadcast() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : sendDisconnectBroadcast : ", "sendDisconnectBroadcast", 1, true);
        final Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.as87_disconnect_device");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Looks for the name in this order: the scan record's name, then the device's cached name,
     * then the first name-type advertisement record. An exception is logged and whatever was found
     * so far is returned; null becomes an empty string, and any other result is trimmed.
     */
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> records) {
        String name = "";
        try {
            if (result != null) {
                name = result.getScanRecord().getDeviceName(); // first check scan record
                if (name == null)
                    name = result.getDevice().getName();
                if (name == null)
                    for (AdvertisementRecord ar : records) { // lastly check advertisement record
                        if (ar.getType() == AdvertisementRecord.TYPE_NAME) {
                            name = AdvertisementRecord.getName(ar);
                            break;
                        }
                    }

            } else {
                for (AdvertisementRecord ar : records) {
                    if (ar.getType() == AdvertisementRecord.TYPE_NAME) {
                        name = AdvertisementRecord.getName(ar);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.error("ExceptionMessage", e.getMessage());
        }
        return name != null ? name.trim() : "";
    }


    /**
     * Lowercase hex, two digits per byte, each followed by a space: {0x05, -66} gives "05 be ".
     */
    public static String convertHexByteArrayToString(byte[] byteArray) {

        String newString = "";

        if (byteArray != null) {
            for (int i = 0; i < byteArray.length; i++) {
                // A negative byte is first raised by 256, so -34 becomes 222 and prints as de.
                if (byteArray[i] < 0) {
                    newString = newString + Integer.toString(byteArray[i] + 256, 16) + " ";
                } else if (byteArray[i] <= 0x0f) {
                    newString = newString + "0" + Integer.toString(byteArray[i], 16) + " ";
                } else {
                    newString = newString + Integer.toString(byteArray[i], 16) + " ";
                }
            }
        }
        return newString;
    }

    /**
     * Builds a 14-byte packet: year high and low byte, month, date, day of week counted from 0 for
     * Sunday, a zero byte, hour, minute and second, with r as the last byte. r is the
     * AS87_TimeFormat extra from onStartCommand. broadcastSetTimeZone is fired by the reply
     * pattern -34, 1, 2, -19.
     */
    private void writeTimeZone(int r) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentdate = c.get(Calendar.DATE);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);
        int currentSecond = c.get(Calendar.SECOND);

        c.setFirstDayOfWeek(Calendar.SUNDAY);

        int day_of_week = c.get(Calendar.DAY_OF_WEEK);
        Calendar tz = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currenTimeZone = tz.getTime();
        SimpleDateFormat format = new SimpleDateFormat("Z");
        String timezone = format.format(currenTimeZone);

        int stringLength = timezone.length();
        String timezoneAsString = "";
        for (int i = 0; i < stringLength; i++) {
            Character c1 = timezone.charAt(i);
            if (Character.isDigit(c1))
                timezoneAsString = timezoneAsString + c1;
        }

        Integer intObj = Integer.parseInt(timezoneAsString);
        int ti;

        if (timezone.contains("-")) {
            ti = intObj << 1;
            ti = ti >> 1;
        } else {
            ti = intObj;
        }
        int t = Math.abs(ti);

        byte[] TimeZone = {(byte) 0xBE, 1, 2, (byte) 0xFE, (byte) ((currentYear >> 8) & 0xFF), (byte) (currentYear & 0xFF), (byte) currentMonth, (byte) currentdate, (byte) (day_of_week - 1), (byte) 0x00, (byte) currentHour, (byte) currentMinute, (byte) currentSecond, (byte) r};
        byte[] TimeZone2 = new byte[14];

        for (int i = 0; i < TimeZone2.length; i++) {
            TimeZone2[i] = TimeZone[i];
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < TimeZone2.length; i++) {
            builder.append(String.format("%X, ", TimeZone2[i]));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeTimeZone : write => " + builder, 1, true);
        writeAS87Data(TimeZone2);

    }

    /**
     * Starts a GATT connection unless one is already in progress or up. The guard is set first,
     * the scan is stopped, any previous handle is disconnected and closed, and connectGatt runs on
     * the main looper with autoConnect false.
     */
    private void connectDevice(BluetoothDevice device) {
        if (device != null) {
            Log.d(TAG, "connectDevice-->device : " + device.getName() + ", isDeviceConnected:" + isDeviceConnected);
            log.debug(TAG + " : Connect Device => device : " + device.getName() + " device address : " + device.getAddress() + ", isDeviceConnected:" + isDeviceConnected);
            if (!isDeviceConnected) {
                final BluetoothDevice finalDevice = device;
                // Set before the connect is posted, so a scan result that arrives in the meantime
                // is ignored.
                isDeviceConnected = true;
                HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Stop scanning", 1, true);
                // When the adapter is on, scanning stops and mScanning is cleared for the next
                // start.
                stop();
                // The previous handle is released before a new one replaces it.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                }
                Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The shared field is assigned only when this runnable runs; until then it
                        // still refers to the handle closed above.
                        mBluetoothGatt = finalDevice.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);

                    }
                };
                mainHandler.post(myRunnable);

            }
        }
    }

    /**
     * Sent by the BLE_CONN_FAILED branch, with deviceName set to AS87.
     */
    private void broadcastForConnectionFailed() {
        final Intent intent = new Intent("GATT_CONNECTION_FAILED_AS87");
        intent.putExtra("deviceName", "AS87");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Handles the camera pattern. If the camera screen is on top, or the camera cannot be opened,
     * a take-photo broadcast is sent; otherwise the camera screen is started in a new task.
     */
    private void OpenCamera() {
        ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks reports only the caller's own tasks on current Android versions, so this
        // checks this app's top activity.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            if (task.topActivity.getClassName().equals("com.dalnenor.bleapi.AS87Camera")) {
                TakePhotoBroadcast();
                return;
            }
        }
        if (isCameraInUse()) {
            TakePhotoBroadcast();
        } else {
            Intent dialogIntent = new Intent(this, AS87Camera.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
        }
    }

    private void TakePhotoBroadcast() {
        final Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.as87_action_take_photo");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Returns true when Camera.open throws and false when it returns; a camera opened for the test
     * is released at once. Camera.open returns null on devices without a back camera, which also
     * gives false.
     */
    private boolean isCameraInUse() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (c != null) {
                try {
                    c.release();
                } catch (Exception e) {
                    log.error(TAG + " isCameraInUse - error:" + e.getMessage() + ", " + e.getCause());
                }
            }
        }
        return false; // camera is available
    }

    /**
     * Opens PagingDialog from the service. NEW_TASK is required to start an activity from a
     * service context, and SINGLE_TOP reuses the dialog when it is already on top.
     */
    private void PlayingRingTone() {
        Intent dialogIntent = new Intent(this, PagingDialog.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dialogIntent);
    }

    /**
     * String.format prints a negative byte in unsigned hex, so -34 gives DE and then 222; results
     * run from 0 to 255.
     */
    public static int convertByteToInt(byte b) {
        return Integer.parseInt(String.format("%X", b), 16);
    }


	/**
	 * Parses one day's collected values into an AS87Measurement and sleep entries. The values are
	 * cut into a 20-value header, a 20-value sleep block, a 20-value settings block and one block
	 * with everything after that. The day is added to stepMasterArray only when it has steps above
	 * 0, a year from 2015 to the current year, and no record for the same date is there yet.
	 */
	protected void parsePreviousDayData(List<Short> allBytes) {

		if(allBytes != null && allBytes.size()>0) {

			int totalSize = allBytes.size();

			int yearOfMeasurement = 0;

			int newYear = 0;
			int newMonth = 0;
			int newDay = 0;

			// current system year
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);

			// Create an Array List
			ArrayList<Short[]> dataArray = new ArrayList<Short[]>();

			ArrayList<ASMeasurementDetails> tempASMeasureDetailsArray = new ArrayList<ASMeasurementDetails>();

			// Trace with 80 values: chunks 0-19, 20-39 and 40-59, then chunkLength becomes 20 and
			// 60-79 is the last. With 60 values the loop stops after the third chunk; with 50 it
			// stops after the second, so no settings or slot data are read.
			int chunkLength = 20;
			int chunkStart = 0;

			// split the data into chunks of 20 values; everything after the first 60 values forms the last chunk
			while (true) {

				int chunkEnd = chunkStart + chunkLength;

				// an incomplete chunk at the end of the data is not used
				if(chunkEnd > totalSize) {
					break;
				}

				Short[] chunk = new Short[chunkLength];

				int index = 0;

				for(int i=chunkStart; i<chunkEnd; i++) {

					chunk[index] = allBytes.get(i);

					index++;
				}

				if(chunkEnd == 60) {
					chunkLength = totalSize - 60;
				}

				dataArray.add(chunk);

				// The loop stops as soon as a chunk reaches the end of the data, which also ends
				// it when nothing follows the first 60 values.
				if(chunkEnd >= totalSize) {
					break;
				}

				chunkStart = chunkEnd;
			}

			// This local format shadows the field dateFormat and always prints the time as
			// 00:00:00. The sleep pass later parses these strings with the field's pattern
			// yyyy-MM-dd HH:mm:ss.
			SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd 00:00:00");

			String strCurrentDate = dateFormat.format(new Date());
			Log.d("CurrentDate => ", "CurrentDate => " + strCurrentDate);

			// m collects the day's step data and sleepMeasurements its sleep summary; both are
			// filled block by block below.
			AS87Measurement m = new AS87Measurement();

			AS87SleepMeasurements sleepMeasurements = new AS87SleepMeasurements();


			boolean isCurrentDate = false;

			// Loop of the whole Array List
			for(int x=0; x<dataArray.size(); x++) {

				Short[] currentArray = new Short[dataArray.get(x).length];

				for(int y=0; y<currentArray.length; y++) {

					currentArray[y] = dataArray.get(x)[y];

				}

				if(x==0) { //HEADER

					// Header: the year comes from values 4 and 5 (high first), the month from
					// value 6 and the day from value 7, with the time of day set to 00:00.
					newYear = ((currentArray[4] & 0xFF) << 8) + (currentArray[5] & 0xFF);

					newMonth = (currentArray[6] & 0xFF);

					newDay = (currentArray[7] & 0xFF);

					Calendar newCalendar = Calendar.getInstance();

					// Calendar months are 0-based, hence newMonth - 1.
					newCalendar.set(newYear, (newMonth - 1), newDay,0,0);

					Date newDate = newCalendar.getTime();
					yearOfMeasurement = newYear;

					// Fixed device id 40 on every AS87 record.
					m.setDeviceId(40);

					m.setMeasurementDate(dateFormat.format(newDate));

					// Steps are four values, high first: 0, 0, 0x27, 0x10 give 10000.
					int totalSteps = ((currentArray[8] & 0xFF) << 24) + ((currentArray[9] & 0xFF) << 16) + ((currentArray[10] & 0xFF) << 8) + (currentArray[11] & 0xFF);

					m.setTotalSteps(totalSteps);

					Log.d("TotalStepss => ", "TotalStepss => " + m.getTotalSteps());

					// Calories arrive in thousandths, so 123456 becomes 123.456.
					int as87Calories = ((currentArray[12] & 0xFF) << 24) + ((currentArray[13] & 0xFF) << 16) + ((currentArray[14] & 0xFF) << 8) + (currentArray[15] & 0xFF);

					double as87KmCalories = (float)as87Calories / 1000;

					m.setDailyKKcal(as87KmCalories);

					m.setDailyCalConsumption(as87KmCalories);

					// Distance arrives in hundredths of a km: 523 gives 5.23 km, which times
					// 0.621371 is about 3.25 miles.
					int as87Distance = ((currentArray[16] & 0xFF) << 8) + (currentArray[17] & 0xFF);

					double stepDistance = as87Distance * 0.01;

					m.setTotalNormalDistanceKm(stepDistance);
					m.setTotalDistanceKm(stepDistance);

					double stepDistanceInMiles = m.getTotalDistanceKm()*0.621371;

					m.setTotalDistanceMiles(stepDistanceInMiles);

					int as87Hour = currentArray[18] & 0xFF;

					int as87Minute = currentArray[19] & 0xFF;

					Log.d("AS87Hour", "As87Hour => " + as87Hour);

					Log.d("AS87Minute", "As87Minute => " + as87Minute);

					// The hour and minute values become seconds: 1 and 30 give 5400.
					m.setTotalDuration((as87Hour * 60 + as87Minute) * 60);

					m.setTotalNormalDuration(m.getTotalDuration());


					sleepMeasurements.setDate(dateFormat.format(newDate));

					sleepMeasurements.setDeviceId(40);

					sleepMeasurements.setIncludeInGraph(true);


					// Compares the header date with today's midnight string; the result picks the
					// slot handling below.
					isCurrentDate = strCurrentDate.equalsIgnoreCase(dateFormat.format(newDate));

				} else if(x==1) { //SLEEP

					// Sleep block: total sleep is its first two values, high first.
					int sleepLessonDuration = ((currentArray[0] & 0xFF) << 8) + (currentArray[1] & 0xFF);

					sleepMeasurements.setTotalSleep(sleepLessonDuration);


				} else if(x==2) { //SETTINGS

					// Stride is scaled by size: above 999 it is divided by 100, from 251 to 999 by
					// 10, and up to 250 it is kept. For example, 700 becomes 70.
					int walkStride = ((currentArray[0] & 0xFF) << 8) + (currentArray[1] & 0xFF);

					m.setStrideWalkCm(walkStride);

					if(m.getStrideWalkCm() > 999) {

						m.setStrideWalkCm(m.getStrideWalkCm()/100);

					} else if (m.getStrideWalkCm() > 250 && m.getStrideWalkCm() <= 999){

						m.setStrideWalkCm(m.getStrideWalkCm()/10);

					}

					// The step goal is three values from index 4, high first; anything under 1000
					// is raised to 1000.
					int stepsGoal = ((currentArray[4] & 0xFF) << 16) + ((currentArray[5] & 0xFF) << 8) + (currentArray[6] & 0xFF);

					m.setGoal(stepsGoal);

					if(m.getGoal() < 1000) {

						m.setGoal(1000);
					}


					// Sleep goal in minutes: 7 h and 30 min give 450.
					int sleepGoalHours = currentArray[7] & 0xFF;

					int sleepGoalMinutes = currentArray[8] & 0xFF;

					sleepMeasurements.setGoalSleep((sleepGoalHours * 60) + sleepGoalMinutes);


				} else if(x==3) {

					// Slot block: triples of slot number, activity state and sleep state, one slot
					// per 5 minutes and 288 per day. Each pass of the loop adds exactly one entry
					// to activityArray, so index i always stands for slot i, and the sleep pass
					// below relies on that.
					ArrayList<Short> activityArray = new ArrayList<Short>();
					ArrayList<Short> activitySubArray = new ArrayList<Short>();


					// Today's data: a gap takes the state of the next recorded triple.
					if(isCurrentDate) {

						int count = 0;

						for(int primaryCount=0; primaryCount<288; primaryCount++) {

							// count + 3 must be a valid index, so a triple is read only while at
							// least one value follows it. Once that fails, every remaining slot
							// gets 0.
							if(currentArray.length > (count+3)) {

								short HHMM = currentArray[count];

								int currentHHMM=HHMM;

								short activityState = currentArray[count +1];
								short sleepState = currentArray[count +2];

								activityArray.add(activityState);

								// Slot numbers are stored in one byte, so slots 256 to 287 arrive
								// as 0 to 31 and match through the +256 test; slot 260, for
								// example, arrives as 4.
								if (currentHHMM == primaryCount) {

									//yes.

								} else if((HHMM+256) == primaryCount) {

									//yes.

								} else {

									//missing data.

									continue;

								}

								// Trace for a gap with triples for slots 0 and 3: slot 0 matches
								// and count moves on. Slots 1 and 2 read the slot-3 triple, add
								// its state and skip without moving count, and slot 3 then
								// matches. Slots 1 to 3 all end up holding the slot-3 state.
								count=count+3;

								if(activityState == 0 && sleepState == 0) {

									//no data.
									continue;

								}

							} else {

								// Past the end of the data, the slot is filled with 0.
								activityArray.add((short)0);
							}

						}


						// One detail record per day, carrying the day's total steps and a fixed
						// 30-minute duration.
						tempASMeasureDetailsArray = new ArrayList<ASMeasurementDetails>();

						ASMeasurementDetails obj = new ASMeasurementDetails();
						obj.setMeasurementDate(m.getMeasurementDate());
						obj.setIncludeInGraph(true);
						obj.setMeasurementTime(m.getMeasurementDate());
						obj.setMeasurementTimeWithDate(m.getMeasurementDate());
						obj.setNormalDuration(30*60);//30 Minutes 
						obj.setStepWalked(m.getTotalSteps());

						tempASMeasureDetailsArray.add(obj);

					} else {

						// Earlier days: works like today's branch, but gap slots are also
						// remembered in activitySubArray and may be overwritten later.
						int count = 0;

						for(int primaryCount=0; primaryCount<288; primaryCount++) {

							if(currentArray.length > (count+3)) {

								short HHMM = currentArray[count];

								int currentHHMM=HHMM;

								short activityState = currentArray[count +1];
								short sleepState = currentArray[count +2];

								activityArray.add(activityState);

								if (currentHHMM == primaryCount) {

									//yes.

								} else if((HHMM+256) == primaryCount) {

									//yes.

								} else {

									//missing data.

									activitySubArray.add((short)primaryCount);

									// count is not advanced, so the same triple is tested again
									// for the next slot.
									continue;

								}

								// An all-zero triple discards the remembered gap slots.
								if(activityState == 0 && sleepState == 0) {

									//no data.

									activitySubArray = new ArrayList<Short>();

									count=count+3;

									continue;
								}

								if(activityState == (short)0x80 || activityState == (short)0x81 || activityState == (short)0x82 || activityState == (short)0x83) {

									// the missing slots take over this state
									for(int i=0; i<activitySubArray.size(); i++) {

										// activitySubArray holds Short slot numbers, which unbox
										// and widen to the int index that set expects.
										activityArray.set(activitySubArray.get(i), activityState);

									}

									// The gap list is emptied only here and after an all-zero
									// triple. After a triple with any other activity value it is
									// carried on to the next triple.
									activitySubArray = new ArrayList<Short>();

									count=count+3;

									continue;
								}

								count=count+3;

							} else {

								activityArray.add((short)0);
							}

						}

						tempASMeasureDetailsArray = new ArrayList<ASMeasurementDetails>();

						ASMeasurementDetails obj = new ASMeasurementDetails();
						obj.setMeasurementDate(m.getMeasurementDate());
						obj.setIncludeInGraph(true);
						obj.setMeasurementTime(m.getMeasurementDate());
						obj.setMeasurementTimeWithDate(m.getMeasurementDate());
						obj.setNormalDuration(30*60);//30 Minutes 
						obj.setStepWalked(m.getTotalSteps());

						tempASMeasureDetailsArray.add(obj);

					}

					m.setASMeasurementDetails(tempASMeasureDetailsArray);


					// Sleep pass over the 288 slot values in 10-minute pairs. lastValue carries
					// the first value of a pair into the second and is reset to 0 after each pair.
					short lastValue = 0;

					for(int i=0; i<activityArray.size(); i++) {

						if(i < activityArray.size()) {

							short sleepState = activityArray.get(i);

							// currentMin is the end of slot i: i = 0 gives 5, i = 1 gives 10, and
							// the last slot gives 1440.
							int currentMin = 5*(i+1);

							// only sleep states above 127 are kept, the higher one of each pair wins
							if(sleepState <= 127 || lastValue >= sleepState) {

								sleepState = lastValue;

							}

							// Trace: a pair of 129 and 128 keeps 129 on both steps, 100 and 130
							// give 0 and then 130, and 40 and 90 give 0 and 0.
							lastValue = sleepState;


							// Only every second slot writes, stamped with the pair's start time: i
							// = 1 gives 10 - 10 = 0, which is 00:00, and i = 287 gives 1430, which
							// is 23:50.
							if((currentMin % 10) == 0) {

								int actualLastMinutes = currentMin - 10;

								String pastTime = convertMinutesIntoTime(actualLastMinutes, true);

								String[] hourMinSplit = pastTime.split(":");

								String hourString = hourMinSplit[0];
								String minString = hourMinSplit[1];

								Date measurementDateObj = null;

								try {

									// The midnight string parses with the field's pattern, giving
									// the day at 00:00:00. A parse failure is logged and leaves
									// the date null.
									measurementDateObj = this.dateFormat.parse(m.getMeasurementDate());

								} catch (ParseException e) {
									log.error(TAG,"parsePreviousDayData",e);
								}

								String dateKey = "";

								// A sleeping pair is stored under the day plus the pair's start
								// time, such as 01:10:00, with its paired value of 128 or more
								// rather than a SleepType value.
								if (sleepState > 0) {

									calendar.setTime(measurementDateObj);

									calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourString));

									calendar.set(Calendar.MINUTE, Integer.parseInt(minString));

									calendar.set(Calendar.SECOND, 00);

									// Because sleepDateFormat uses a fixed English locale, the key
									// text stays the same whatever the device locale.
									dateKey = sleepDateFormat.format(calendar.getTime());

									mMapSleepDetails.put(dateKey, (int)sleepState);

								} else if(currentMin != (24 *60)) {

									// A pair with no sleep, before the end of the day, closes the
									// open run. The day is taken from the first key the HashMap
									// iterator returns, and the run is merged into that day's map
									// in mMapSleepMaster or stored as a new entry.
									if(mMapSleepDetails != null && mMapSleepDetails.size() > 0) {

										Iterator<Map.Entry<String, Integer>> it = mMapSleepDetails.entrySet()
												.iterator();

										if (it.hasNext()) {

											Map.Entry<String, Integer> next = it.next();

											dateKey = next.getKey();
										}

										String dateKeyDate = "";

										if(dateKey.length() > 0) {

											dateKeyDate = dateKey.substring(0, 10);

											String dateKeyFinal = dateKeyDate + " 00:00:00";

											// An existing day map receives the run's entries;
											// otherwise the run map itself becomes the day map.
											// mMapSleepDetails is replaced right after, so this
											// path adds nothing more to the stored map.
											if(mMapSleepMaster.containsKey(dateKeyFinal) && mMapSleepMaster.size() > 0) {

												HashMap<String, Integer> sleepDetailHashMap = mMapSleepMaster.get(dateKeyFinal);
												sleepDetailHashMap.putAll(mMapSleepDetails);

												mMapSleepMaster.put(dateKeyFinal, sleepDetailHashMap);

											} else {

												mMapSleepMaster.put(dateKeyFinal,mMapSleepDetails);
											}
										}

										mMapSleepDetails = new HashMap<String, Integer>();

									}

								}

								// The end of the day closes any run that is still open.
								if(currentMin == (24 *60)) {

									Calendar temp1 = Calendar.getInstance();
									temp1.set(Calendar.DATE, newDay);
									temp1.set(Calendar.MONTH, newMonth-1);
									temp1.set(Calendar.YEAR, newYear);

									// Hour 24 makes the lenient Calendar roll over to 00:00 of the
									// next day, so the check key is the next day's midnight
									// string.
									temp1.set(Calendar.HOUR_OF_DAY, 23 + 1);
									temp1.set(Calendar.MINUTE, 00);
									temp1.set(Calendar.SECOND, 00);

									Date dt = temp1.getTime();

									dateKey = sleepDateFormat.format(dt);

									String dateKeyDateFinal = dateKey.substring(0, 10) + " 00:00:00";


									if(mMapSleepMaster != null && mMapSleepDetails != null) {

										// The run goes into the next day's map only when that map
										// exists and holds an entry stamped exactly at that
										// midnight. Otherwise it is filed under the day of its own
										// first key, as in the mid-day case.
										if(mMapSleepMaster.containsKey(dateKeyDateFinal) && mMapSleepMaster.size() > 0) {

											HashMap<String, Integer> sleepMasterHashMap = mMapSleepMaster.get(dateKeyDateFinal);

											if(sleepMasterHashMap != null && sleepMasterHashMap.size() > 0 && sleepMasterHashMap.containsKey(dateKeyDateFinal)) {

												sleepMasterHashMap.putAll(mMapSleepDetails);

												mMapSleepMaster.put(dateKeyDateFinal, sleepMasterHashMap);

											} else {

												String key = "";

												Iterator<Map.Entry<String, Integer>> it = mMapSleepDetails.entrySet()
														.iterator();

												if (it.hasNext()) {

													Map.Entry<String, Integer> next = it.next();

													key = next.getKey();
												}

												String dateKeyFinal = "";

												// An empty run gives an empty key, so nothing is
												// stored; the run map is still replaced.
												if(key.length() > 0) {

													dateKeyFinal = key.substring(0, 10) + " 00:00:00";

													if(mMapSleepMaster.containsKey(dateKeyFinal)) {

														HashMap<String, Integer> mMapSleepDetailsCopy = mMapSleepMaster.get(dateKeyFinal);

														mMapSleepDetailsCopy.putAll(mMapSleepDetails);

														mMapSleepMaster.put(dateKeyFinal, mMapSleepDetailsCopy);

													} else {

														mMapSleepMaster.put(dateKeyFinal,mMapSleepDetails);

													}

												}

											}

											mMapSleepDetails = new HashMap<String, Integer>();

										} else {

											String key = "";

											Iterator<Map.Entry<String, Integer>> it = mMapSleepDetails.entrySet()
													.iterator();

											if (it.hasNext()) {

												Map.Entry<String, Integer> next = it.next();

												key = next.getKey();
											}


											String dateKeyFinal = "";

											if(key.length() > 0) {

												dateKeyFinal = key.substring(0, 10) + " 00:00:00";

												if(mMapSleepMaster.containsKey(dateKeyFinal)) {

													HashMap<String, Integer> mMapSleepDetailsCopy = mMapSleepMaster.get(dateKeyFinal);

													mMapSleepDetailsCopy.putAll(mMapSleepDetails);

													mMapSleepMaster.put(dateKeyFinal, mMapSleepDetailsCopy);

												} else {

													mMapSleepMaster.put(dateKeyFinal,mMapSleepDetails);

												}

											}

											mMapSleepDetails = new HashMap<String, Integer>();

										}


									}

								}

								// Reset after each pair, so no pair affects the next one.
								lastValue = 0;


							}

						}

					}

				}

			}

			// Records with no steps, or with a year outside 2015 to the current year, are dropped.
			if(m.getTotalSteps() > 0 && yearOfMeasurement > 2014 && yearOfMeasurement <= currentYear) {

				if(stepMasterArray != null) {

					if(stepMasterArray.size() > 0) {

						boolean isStepDataFound = false;

						for(int a = 0; a < stepMasterArray.size(); a++) {

							// Dates compare as midnight strings, so a day fetched twice in one
							// download is kept only once, from its first fetch.
							if(stepMasterArray.get(a).getMeasurementDate().equals(m.getMeasurementDate())) {

								log.debug(TAG+" Found Duplicate for Date => "+m.getMeasurementDate());

								isStepDataFound = true;

							} else {

								log.debug(TAG+" Step Record Found for date => "+m.getMeasurementDate());
							}

						}

						if(isStepDataFound == false) {

							stepMasterArray.add(m);

						}

					} else {

						stepMasterArray.add(m);

						log.debug(TAG+" stepMasterArray NULL -> Step Record Found for date => "+m.getMeasurementDate());
					}

				}

			} else {

				log.debug(TAG +" Step Record Error for date => "+m.getMeasurementDate() + " year => "+yearOfMeasurement+ " currentYear => "+currentYear);
			}

		}


	}

	/**
	 * Asks BluetoothManager for the device's GATT connection state. Unlike the isDeviceConnected
	 * field, this is the system's view and does not count a pending attempt.
	 */
	public boolean isDeviceConnected(BluetoothDevice device) {

		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG+" : isDeviceConnected : ", "isDeviceConnected", 1, true);

		BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

		// A GATT profile is connected
		if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {

			log.debug(TAG+" isDeviceConnected-->Device Name: "+device.getName()+" : true");

			Log.d(TAG, "isDeviceConnected-->true");
			return true;

		} else {

			log.debug(TAG+" isDeviceConnected-->Device Name: "+device.getName()+" : false");

			Log.d(TAG, "isDeviceConnected-->false");
			return false;

		}


	}


    /**
     * Walks the discovered services, keeps those SupportedServices knows, and captures the
     * characteristics 7905ff04, 7905ff01 and 7905ff02. The write characteristic's descriptor is
     * enabled at once, and the other two 1 s and 2.5 s later if the device is bonded. If it is
     * unbonded, the alert is armed instead, and the bond receiver enables the other two once
     * bonding completes.
     */
    private void findSupportedGattServicesWithCharacteristics() {
        log.info(TAG + " : AS87 : findSupportedGattServicesWithCharacteristics() :");
        Log.d("findSupported ", "findSupportedGattServices");
        // Cleared so that a rediscovery starts from empty lists.
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();
        BleDeviceInfo mbleDeviceInfo = new BleDeviceInfo();
        mbleDeviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        mbleDeviceInfo.setDevice(mBluetoothGatt.getDevice());
        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
        if (gattServices == null) return;
        String uuid = null;
        String unknownS = "Unknown Service";
        // loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();

            String mServiceNames = SupportedServices.lookup(uuid, unknownS);
            Log.d("Service_Found", "Service Found : " + mServiceNames + uuid);
            log.debug(TAG + " Service Found : " + mServiceNames + " UUID : " + uuid);


            // A service the lookup does not know is skipped together with all its characteristics.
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
                            // Characteristic fields are matched by their full UUID string.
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
                mbleDeviceInfo.setServices(mGattServiceData);
                mbleDeviceInfo.setCharacteristics(mGattCharacteristicData);
            }
        }
        // Without all three characteristics no descriptor is enabled, so onDescriptorWrite does
        // not broadcast for this connection.
        if (AS87notifyCharacteritic == null || AS87writeCharacteritic == null || AS87notify1Characteristic == null) {
            Log.d("AS87Characteristic", "W285sChar2/3/4 = null\n");
            return;
        }
        // The first descriptor is written at once; the other two are posted 1 s and 2.5 s later.
        if (setDescriptor(AS87writeCharacteritic)) {
            isDescriptor1Failed = false;
            log.debug(TAG + " AS87Characteristic : AS87writeCharacteritic : Set Descriptor OK!");
            Log.d("AS87Characteristic", "AS87writeCharacteritic : Set Descriptor OK!\n");
        } else {
            isDescriptor1Failed = true;
            log.debug(TAG + " AS87Characteristic : DisconnectDevice : AS87writeCharacteritic : Set Descriptor FAIL!");
            disconnectDevice();
            Log.d("As87Characteristic", "AS87writeCharacteritic : Set Descriptor FAIL!\n");
        }


        // With no stored device or no name nothing more is done, so only the write characteristic
        // is enabled.
        if (connectionBluetoothDevice == null || connectionBluetoothDevice.getName() == null || connectionBluetoothDevice.getName().toString().equalsIgnoreCase("")) {

        } else {
            log.debug(TAG + " connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
            log.info(TAG + " : AS87 : findSupportedGattServicesWithCharacteristics : BOND : " + connectionBluetoothDevice.getBondState());
            // Already bonded: the remaining two descriptors are enabled from here rather than by
            // the bond receiver.
            if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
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
                // Unbonded: arms the alert that a later disconnect or bond loss shows.
                // BOND_BONDING matches neither branch and leaves the rest to the bond receiver.
                shouldNotifyOnBondNone = true;
            }
        }

    }

    /***
     * Enable indication/ notification for AS87
     ***/
    public boolean setDescriptor(BluetoothGattCharacteristic mCharacteristic) {
        // Needs an adapter, a shared handle and the characteristic, and returns false when any of
        // them is missing.
        if (mBluetoothAdapter == null || mBluetoothGatt == null || mCharacteristic == null) {
            return false;
        }
        // Notification
        mBluetoothGatt.setCharacteristicNotification(mCharacteristic, true);
        // Local notification delivery is switched on first; then the standard client
        // characteristic configuration descriptor (0x2902) is written to the device.
        BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            // 7905ff01 and 7905ff02 get indications; any other characteristic, here 7905ff04, gets
            // notifications.
            if (mCharacteristic.getUuid().toString().equals("7905ff01-b5ce-4e99-a40f-4b1e122d00d0") || mCharacteristic.getUuid().toString().equals("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // Returns whether the write was started; the result arrives later in
            // onDescriptorWrite.
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /***
     * Open settings screen of the app
     ***/
    public void openSettingsScreen(String macAddress) {
        // Sent once all three descriptors are on, with the device address in the MACAddress extra.
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : openSettings : ", "openSettingsScreen", 1, true);

        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_request_open_alarm_settings");
        intent.putExtra("MACAddress", macAddress);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /***
     * Set Time to AS87
     ***/
    public void broadcastSetTime() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetTime : ", "broadcastSetTime", 1, true);
        // Fired by the reply pattern -34, 1, 1, -19.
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
        // Fired by the reply pattern -34, 1, 8, -19.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setDisplaySettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set Wearing Settings to AS87
     ***/
    public void broadcastSetWearingSettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetWearingSettings : ", "broadcastSetWearingSettings", 1, true);
        // Fired by the reply pattern -34, 1, 11, -19.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setWearingSettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set goal to AS87
     ***/
    public void broadcastSetGoal(){
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : AS87"+" : broadcastSetGoal : ", "broadcastSetGoal", 1, true);
        // Uses the AS87_setUserSettings action and is fired by the reply pattern -34, 1, 3, -19.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setUserSettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Get Alarm Response from AS87
     ***/
    public void broadcastGetAlarmResponse(byte[] alarm) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastGetAlarmResponse : ", "broadcastGetAlarmResponse => " + Arrays.toString(alarm), 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.as87_getAlarm");
        // The whole packet goes out as the AlarmData byte array.
        intent.putExtra("AlarmData", alarm);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /***
     * Set Move Alarm To AS87
     ***/
    public void broadcastSetMoveAlarm() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetMoveAlarm : ", "broadcastSetMoveAlarm", 1, true);
        // Fired by the reply pattern -34, 1, 12, -19.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setMoveAlarm");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set Auto Sleep To AS87
     ***/
    public void broadcastSetAutoSleep() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetAutoSleep : ", "broadcastSetAutoSleep", 1, true);
        // Fired by the reply pattern -34, 1, 7, -19.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.as87_setAutoSleep");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set Alarm Settings To AS87
     ***/
    public void broadcastSetAlarmSettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetAlarmSettings : ", "broadcastSetAlarmSettings", 1, true);
        // Fired by the reply pattern -34, 1, 9, -19.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setAlarmSettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void sendMessageNotificationLowerLineDevice(int msgtype, int packettype, char[] name) {
        // Part 1 of a message notification. The packet is built from the static messageType and
        // callerName, not from the arguments, so callers must set those fields first. Layout:
        // 0xBE, 0x06, type, 0xFE, part number 1, up to 13 name characters in bytes 5 to 17, and
        // 0xFF in the rest. For example, Ann fills bytes 5 to 7 and leaves 8 to 19 at 0xFF.
        int index = 0;
        byte messageWriteData[] = new byte[20];
        messageWriteData[index++] = (byte) 0xBE;
        messageWriteData[index++] = 0x06;
        int switchmessageType = messageType;

        messageWriteData[index++] = (byte) switchmessageType;
        messageWriteData[index++] = (byte) 0xFE;
        messageWriteData[index++] = (byte)0x01;
        int arrayIndex = 0;
        // Each char is cast to a byte, so only its low 8 bits are sent.
        for (; index < 18; index++) {
            if (callerName != null && arrayIndex < callerName.length) {
                messageWriteData[index] = (byte) callerName[arrayIndex];
                arrayIndex++;
            } else {
                messageWriteData[index] = (byte) 0xFF;

            }
        }
        // Bytes 18 and 19 are always 0xFF.
        messageWriteData[index++] = (byte) 0xFF;
        messageWriteData[index++] = (byte) 0xFF;
        byte[] data = new byte[20];
        for (int x = 0; x < 20; x++) {
            data[x] = messageWriteData[x];
        }
        StringBuilder loggerMsg = new StringBuilder();
        for(int p=0; p<20; p++){
            loggerMsg.append(String.format("%X, ", data[p]));
        }
        log.debug(TAG+" sendMessageNotificationLowerLineDevice => Data to write => "+loggerMsg);
        writeAS87Data(data);
    }

    public void sendMessageNotificationUpperLineDevice() {
        // Part 2: resets this.index, fills bytes 5 to 19 with up to 15 characters, and records how
        // many were used so part 3 can continue.
        int index = 0;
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
            // For example, a 40-character body sends characters 0 to 14 and leaves this.index at
            // 15.
            this.index = arrayIndex;

        } else {
            for (; index < 20; index++) {
                // messageText is the field set by OtherNotificationReceiver; toCharArray runs for
                // every byte and makes a fresh copy each time.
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

    public void sendMessageThirdNotification() {
        // Part 3 continues from this.index with the next 15 characters and stores the new
        // position: with 40 characters it sends 15 to 29 and leaves 30.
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

    public void sendMessageForthNotification() {
        // Part 4 sends the next 15 characters from this.index without storing a new position, so
        // parts 2 to 4 together carry at most 45 characters.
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
        // Trace: 40 characters send 30 to 39. Exactly 45 characters stop before index 44, leaving
        // the last byte at 0xFF. 50 characters fill all 15 bytes with 30 to 44, and 45 to 49 are
        // not sent.
        int arrayIndex = this.index;
        if (switchmessageType == 18) {
            if (messageBody != null && messageBody.length >= 45)
                maxDisplayChar = true;
            for (; index < 20; index++) {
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

    /**
     * Static filter for clients of this service: the two system Bluetooth actions plus this
     * service's actions, without as87_action_take_photo.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_request_open_alarm_settings");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_connection_status");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_settime");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_gettime");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_setcurrenttimezone");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_setMoveAlarm");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_connection_success");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_requestforActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_requestforCurrentDayActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_setDisplaySettings");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_setWearingSettings");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_setUserSettings");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.as87_disconnect_device");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.as87_setAutoSleep");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.as87_getAlarm");
        intentFilter.addAction("com.dalnenor.bleapi.AS87Service.AS87_setAlarmSettings");
        intentFilter.addAction("GATT_CONNECTION_FAILED_AS87");
        return intentFilter;
    }

    // Upper display line of an incoming call: first 10 characters of the caller name
    public void sendCallNotificationUpperLineDevice() {
        byte[] sendData = new byte[20];
        int count = 0;
        sendData[0] = (byte) 0xBE;
        sendData[1] = (byte) 6;
        sendData[2] = (byte) 1;
        sendData[3] = (byte) 0xFE;
        sendData[4] = (byte) 10;
        for (int i = 5; i < 15; i++) {
            if (callerName != null && count < callerName.length) {
                sendData[i] = (byte) callerName[count];
                count++;
            } else {
                sendData[i] = (byte) 255;
            }
        }
        sendData[15] = (byte) 255;
        sendData[16] = (byte) 255;
        sendData[17] = (byte) 255;
        sendData[18] = (byte) 255;
        sendData[19] = (byte) 255;
        byte[] data = new byte[20];
        for (int i = 0; i < 20; i++) {
            data[i] = sendData[i];
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            stringBuilder.append(String.format("%X, ", sendData[i]));
        }
        log.debug(TAG + " sendCallNotifications => Data to write => " + stringBuilder.toString());
        writeAS87Data(data);
    }

    @Override
    public void onDestroy() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " Inside onDestroy() ", 1, true);
        stop();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        getApplicationContext().unregisterReceiver(bluetoothReceiver);
        getApplicationContext().unregisterReceiver(notificationCallReceiver);
        getApplicationContext().unregisterReceiver(notificationSmsReceiver);
        getApplicationContext().unregisterReceiver(mOtherReceiver);
        super.onDestroy();
    }

    public static boolean isInputValid(String regex, String str) {
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(str);
        return matcher.matches();
    }

    private String getDefaultLocale() {
        String defaultLocale = "";
        try {
            Configuration config = Resources.getSystem().getConfiguration();
            Locale defaultLocaleL = config.locale;
            String aS = defaultLocaleL.getLanguage();
            String aC = defaultLocaleL.getCountry();
            defaultLocale = aS;
        } catch (Exception e) {
            log.error(TAG, e);
        }
        return defaultLocale;
    }

    private void broadcastSetTimeZone() {
        final Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setcurrenttimezone");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public static String convertMinutesIntoTime(int minutesInaDay, boolean dayMinutes) {
        int hour = minutesInaDay / 60;
        int minutesLeft = minutesInaDay % 60;
        while (hour > 23)
            hour = hour - 24;
        String strHour = String.valueOf(hour);
        String strMinutes = String.valueOf(minutesLeft);
        if (strHour.length() != 2) {
            if (dayMinutes) {
                strHour = "0" + strHour;
            }
        }
        if (strMinutes.length() != 2)
            strMinutes = "0" + strMinutes;

        return strHour + ":" + strMinutes;
    }

    // Lower display line of an incoming call: caller name characters from index 10 on
    public void sendCallNotificationLowerLineDevice(int beginPos, int endPos, char[] caller) {
        byte[] sendData = new byte[20];
        int count = 10;
        sendData[0] = (byte) 0xBE;
        sendData[1] = (byte) 6;
        sendData[2] = (byte) 2;
        sendData[3] = (byte) 0xFE;
        sendData[4] = (byte) 11;
        for (int i = 5; i < 16; i++) {
            if (callerName != null && callerName.length > 10 && count < callerName.length) {
                sendData[i] = (byte) callerName[count];
                count++;
            } else {
                sendData[i] = (byte) 255;
            }
        }
        sendData[16] = (byte) 255;
        sendData[17] = (byte) 255;
        sendData[18] = (byte) 255;
        sendData[19] = (byte) 255;
        byte[] data = new byte[20];
        for (int i = 0; i < 20; i++) {
            data[i] = sendData[i];
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            stringBuilder.append(String.format("%X, ", sendData[i]));
        }
        Log.d("callLowerLine", "CallLowerLine => " + stringBuilder.toString());
        log.debug(TAG + " sendCallNotificationLowerLineDevice => Data to write => " + stringBuilder.toString());
        writeAS87Data(data);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        alarmNumber = 0;
        if (intent != null) {
            if (intent.getBooleanExtra("AS87_Watch_Scanning", false)) {
                flagForReConnect = 0;
                String stringToLog = "AnalogWatchConnected:" + AnalogWatchConnected;
                stringToLog += (connectionBluetoothDevice != null) ? ", connectionBluetoothDevice BondState:" + connectionBluetoothDevice.getBondState() : ", connectionBluetoothDevice is null";
                String app = "Detailed Logs : " + TAG + " : onStartCommand : ";
                HMLogger.writeDetailLogs(getApplicationContext(), app, stringToLog, 1, true);
                if (!AnalogWatchConnected) {
                    if (!isDeviceAddedAndFoundInBlePairedList()) {
                        scanLeDevice(true);
                    }
                } else if (connectionBluetoothDevice != null && connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED ||
                        sharedPreferences.getString("AS87_MACAdress", null) != null) {
                    CheckConnectionStatus();
                }
            }
            if (intent.getBooleanExtra("disconnectService", false)) {
                disconnectDevice();
            }
            if (intent.getBooleanExtra("AS87_setTime", false)) {
                writeDateTimeOnAS87Data(intent.getIntExtra("AS87_TimeFormat",
                        1), intent.getIntExtra("AS87_UnitValue", 1));
            }
            if (intent.getBooleanExtra("AS87_setTimeZone", false)) {
                int hoursDifference = intent.getIntExtra("AS87_TimeFormat", 1);
                writeTimeZone(hoursDifference);
            }
            if (intent.getBooleanExtra("AS87_DisplaySettings", false)) {
                int AS87_CaloriesValue = intent.getIntExtra("AS87_CaloriesBurned", 0);
                int AS87_DistanceValue = intent.getIntExtra("AS87_Distance", 0);
                int AS87_DurationValue = intent.getIntExtra("AS87_Duration", 0);
                int AS87_TargetValue = intent.getIntExtra("AS87_Target", 0);
                int AS87_TargetStatus = intent.getIntExtra("AS87_TargetStatus", 0);
                AS87_notification_calls = intent.getIntExtra("AS87_Calls", 0);
                AS87_notification_messages = intent.getIntExtra("AS87_Messages", 0);
                AS87_notification_textmessages = intent.getIntExtra("AS87_MessageContent", 0);
                writeDisplaySettingsAS87(AS87_CaloriesValue, AS87_DistanceValue, AS87_DurationValue, AS87_TargetValue, AS87_TargetStatus);
            }
            if (intent.getBooleanExtra("AS87_WearSettings", false)) {
                int flags1 = intent.getIntExtra("AS87_DisplayAlignment", 0);
                writeWearSettingsAS87(flags1);
            }
            if (intent.getBooleanExtra("AS87_SetUserSettings", false)) {
                weight = intent.getIntExtra("AS87_weight", 0);
                targetSteps = intent.getIntExtra("AS87_GoalValue", 0);
                stepDistance = intent.getIntExtra("AS87_StepDistance", 0);
                sleepGoalHour = intent.getIntExtra("AS87_SleepGoalHour", 0);
                sleepGoalMinutes = intent.getIntExtra("AS87_SleepGoalMinutes", 0);
                int gender = intent.getIntExtra("AS87_Gender", 0);
                int age = intent.getIntExtra("AS87_Age", 0);
                int AS87_height = intent.getIntExtra("AS87_Height", 0);
                writeUserSettingsAS87(AS87_height, gender, age);
            }
            if (intent.getBooleanExtra("AS87_setMoveAlarm", false)) {
                MoveAlarmStatus = intent.getIntExtra("AS87_setMoveAlarmStatus", 0);
                StartHour = intent.getIntExtra("AS87_setMoveAlarmStartHour", 0);
                StartMiniute = intent.getIntExtra("AS87_setMoveAlarmStartMiniute", 0);
                EndHour = intent.getIntExtra("AS87_setMoveAlarmEndHour", 0);
                EndMiniute = intent.getIntExtra("AS87_setMoveAlarmEndMiniute", 0);
                ReminderMiniute = intent.getIntExtra("AS87_setMoveAlarmReminderMiniute", 0);
                writeMoveAlarmAS87(MoveAlarmStatus, StartHour, StartMiniute, EndHour, EndMiniute, ReminderMiniute);
            }
            if (intent.getBooleanExtra("AS87_setAlarm", false)) {
                String AS87_setAlarm_AlarmTime1 = intent.getStringExtra("AS87_setAlarm_AlarmTime1");
                boolean AS87_setAlarm_Status1 = intent.getBooleanExtra("AS87_setAlarm_Status1", false);
                ArrayList<Integer> AS87_setAlarm_Weekdays1 = intent.getIntegerArrayListExtra("AS87_setAlarm_weekdays1");
                String AS87_setAlarm_AlarmTime2 = intent.getStringExtra("AS87_setAlarm_AlarmTime2");
                boolean AS87_setAlarm_Status2 = intent.getBooleanExtra("AS87_setAlarm_Status2", false);
                ArrayList<Integer> AS87_setAlarm_Weekdays2 = intent.getIntegerArrayListExtra("AS87_setAlarm_weekdays2");
                String AS87_setAlarm_AlarmTime3 = intent.getStringExtra("AS87_setAlarm_AlarmTime3");
                boolean AS87_setAlarm_Status3 = intent.getBooleanExtra("AS87_setAlarm_Status3", false);
                ArrayList<Integer> AS87_setAlarm_Weekdays3 = intent.getIntegerArrayListExtra("AS87_setAlarm_weekdays3");
                String AS87_setAlarm_AlarmTime4 = intent.getStringExtra("AS87_setAlarm_AlarmTime4");
                boolean AS87_setAlarm_Status4 = intent.getBooleanExtra("AS87_setAlarm_Status4", false);
                ArrayList<Integer> AS87_setAlarm_Weekdays4 = intent.getIntegerArrayListExtra("AS87_setAlarm_weekdays4");
                String AS87_setAlarm_AlarmTime5 = intent.getStringExtra("AS87_setAlarm_AlarmTime5");
                boolean AS87_setAlarm_Status5 = intent.getBooleanExtra("AS87_setAlarm_Status5", false);
                ArrayList<Integer> AS87_setAlarm_Weekdays5 = intent.getIntegerArrayListExtra("AS87_setAlarm_weekdays5");

                log.info("-alarmTime1-", AS87_setAlarm_AlarmTime1);
                String[] TimeDigits1;
                int AS87_setAlarm_AlarmTime1_Hr = 0, AS87_setAlarm_AlarmTime1_Min = 0, AS87_setAlarm_AlarmTime2_Hr = 0, AS87_setAlarm_AlarmTime2_Min = 0, AS87_setAlarm_AlarmTime3_Hr = 0, AS87_setAlarm_AlarmTime3_Min = 0, AS87_setAlarm_AlarmTime4_Hr = 0, AS87_setAlarm_AlarmTime4_Min = 0, AS87_setAlarm_AlarmTime5_Hr = 0, AS87_setAlarm_AlarmTime5_Min = 0;
                if (!TextUtils.isEmpty(AS87_setAlarm_AlarmTime1) && AS87_setAlarm_AlarmTime1.contains(":")) {
                    TimeDigits1 = AS87_setAlarm_AlarmTime1.split(":");
                    AS87_setAlarm_AlarmTime1_Hr = Integer.parseInt(TimeDigits1[0]);
                    AS87_setAlarm_AlarmTime1_Min = Integer.parseInt(TimeDigits1[1]);
                }
                if (!TextUtils.isEmpty(AS87_setAlarm_AlarmTime2) && AS87_setAlarm_AlarmTime2.contains(":")) {
                    TimeDigits1 = AS87_setAlarm_AlarmTime2.split(":");
                    AS87_setAlarm_AlarmTime2_Hr = Integer.parseInt(TimeDigits1[0]);
                    AS87_setAlarm_AlarmTime2_Min = Integer.parseInt(TimeDigits1[1]);
                }
                if (!TextUtils.isEmpty(AS87_setAlarm_AlarmTime3) && AS87_setAlarm_AlarmTime3.contains(":")) {
                    TimeDigits1 = AS87_setAlarm_AlarmTime3.split(":");
                    AS87_setAlarm_AlarmTime3_Hr = Integer.parseInt(TimeDigits1[0]);
                    AS87_setAlarm_AlarmTime3_Min = Integer.parseInt(TimeDigits1[1]);
                }
                if (!TextUtils.isEmpty(AS87_setAlarm_AlarmTime4) && AS87_setAlarm_AlarmTime4.contains(":")) {
                    TimeDigits1 = AS87_setAlarm_AlarmTime4.split(":");
                    AS87_setAlarm_AlarmTime4_Hr = Integer.parseInt(TimeDigits1[0]);
                    AS87_setAlarm_AlarmTime4_Min = Integer.parseInt(TimeDigits1[1]);
                }
                if (!TextUtils.isEmpty(AS87_setAlarm_AlarmTime5) && AS87_setAlarm_AlarmTime5.contains(":")) {
                    TimeDigits1 = AS87_setAlarm_AlarmTime5.split(":");
                    AS87_setAlarm_AlarmTime5_Hr = Integer.parseInt(TimeDigits1[0]);
                    AS87_setAlarm_AlarmTime5_Min = Integer.parseInt(TimeDigits1[1]);
                }
                alarmtime1 = "04:30";
                alarmtime2 = "00:00";
                alarmtime3 = "00:00";
                alarmtime4 = "00:00";
                alarmtime5 = "00:00";
                alarm1_day1 = 0;
                alarm1_day2 = 0;
                alarm1_day3 = 0;
                alarm1_day4 = 0;
                alarm1_day5 = 0;
                alarm1_day6 = 0;
                alarm1_day7 = 0;
                final ArrayList<Integer> day_status = new ArrayList<>();
                day_status.add(alarm1_day1);
                day_status.add(alarm1_day2);
                day_status.add(alarm1_day3);
                day_status.add(alarm1_day4);
                day_status.add(alarm1_day5);
                day_status.add(alarm1_day6);
                day_status.add(alarm1_day7);

                writeAlarmAS87(AS87_setAlarm_AlarmTime1_Hr, AS87_setAlarm_AlarmTime1_Min, AS87_setAlarm_Status1, AS87_setAlarm_Weekdays1, AS87_setAlarm_AlarmTime2_Hr, AS87_setAlarm_AlarmTime2_Min, AS87_setAlarm_Status2, AS87_setAlarm_Weekdays2, AS87_setAlarm_AlarmTime3_Hr, AS87_setAlarm_AlarmTime3_Min, AS87_setAlarm_Status3, AS87_setAlarm_Weekdays3, AS87_setAlarm_AlarmTime4_Hr, AS87_setAlarm_AlarmTime4_Min, AS87_setAlarm_Status4, AS87_setAlarm_Weekdays4, AS87_setAlarm_AlarmTime5_Hr, AS87_setAlarm_AlarmTime5_Min, AS87_setAlarm_Status5, AS87_setAlarm_Weekdays5);
            }
            if (intent.getBooleanExtra("AS87_getActivityData", false)) {

                Log.d("getActvityDataAS87", "getActivityDataAS87");
                log.debug(TAG + ": onStartCommand : " + "isGetActivityData : writeGetActivityDataAS87");

                getDataForDay = 0;
                h.postDelayed(new Runnable() {
                    public void run() {
                        stepMasterArray = new ArrayList<>();
                        sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", new Date().getTime()).commit();
                        writeGetActivityDataAS87();
                    }
                }, 1000);
            }
            if (intent.getBooleanExtra("AS87_getCurrentDayActivityData", false)) {

                Log.d(TAG, "isGetCurrentDayActivityData");
                log.debug(TAG + ": onStartCommand : " + "isGetCurrentDayActivityData : writeGetCurrentActivityDataAS87");
                getDataForDay = 0;
                h.postDelayed(new Runnable() {
                    public void run() {
                        stepMasterArray = new ArrayList<>();
                        writeGetCurrentActivityDataAS87();
                    }
                }, 1000);
            }
            if (intent.getBooleanExtra("AS87_getOtherDayActivityData", false)) {

                Log.d(TAG, "isGetOtherDayActivityData");
                log.debug(TAG + ": onStartCommand : " + "isGetOtherDayActivityData : writeGetActivityDataAS87");
                getDataForDay = 1;
                h.postDelayed(new Runnable() {
                    public void run() {
                        stepMasterArray = new ArrayList<>();
                        sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", new Date().getTime()).commit();
                        writeGetActivityDataAS87();
                    }
                }, 1000);
            }
            if (intent.getBooleanExtra("StopDeviceScanning", false)) {
                disconnectDevice();
                stop();
            }
            if (intent.getBooleanExtra(INTENT_AS87_setAutoSleepSetting, false)) {
                writeAutoSleepAS87(
                        intent.getBooleanExtra(INTENT_AS87_setAutoSleep, false),
                        intent.getBooleanExtra(INTENT_AS87_setAutoSleepReminder, false),
                        intent.getIntExtra(INTENT_AS87_setAutoSleepTime_Start_Hr, 0),
                        intent.getIntExtra(INTENT_AS87_setAutoSleepTime_Start_Min, 0),
                        intent.getIntExtra(INTENT_AS87_setAutoSleepTime_End_Hr, 0),
                        intent.getIntExtra(INTENT_AS87_setAutoSleepTime_End_Min, 0),
                        intent.getIntExtra(INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Hr, 0),
                        intent.getIntExtra(INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Min, 0));
            }
            if (intent.getBooleanExtra("com.dalnenor.bleapi.AS87Service.as87_getAlarm", false)) {
                getAlarm();
            }
        }
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }


    public int sleepMode(int packet) {
        int sleepmode;

        switch (packet) {
            case 128:
                sleepmode = AS87Service.SleepType.DEEPSLEEP.getValue();

                break;
            case 129:
                sleepmode = AS87Service.SleepType.LIGHTSLEEP.getValue();

                break;
            case 130:
                sleepmode = AS87Service.SleepType.LIGHTSLEEP.getValue();

                break;
            case 131:
                sleepmode = AS87Service.SleepType.AWAKE.getValue();

                break;

            default:
                sleepmode = AS87Service.SleepType.AWAKE.getValue();

                break;

        }


        return sleepmode;
    }

    public void writeAutoSleepAS87(boolean isAutosleepEnable, boolean isschedule,
                                   int starthour, int startmin, int endhour, int endmin,
                                   int scheduleTime, int scheduleTimeMin) {

        byte cmd[] = new byte[17];
        cmd[0] = (byte) 0xBE;
        cmd[1] = (byte) 0x01;
        cmd[2] = (byte) 0x07;
        cmd[3] = (byte) 0xFE;
        cmd[4] = (isAutosleepEnable == true ? (byte) 0x01 : (byte) 0x00);  //EFA_enabled
        cmd[5] = (byte) starthour;  // EFA_start_hour
        cmd[6] = (byte) startmin;  // EFA_start_min
        cmd[7] = (isschedule == true ? (byte) scheduleTime : (byte) 0xFE);
        cmd[8] = (isschedule == true ? (byte) scheduleTimeMin : (byte) 0xFE);
        cmd[9] = (byte) endhour;  // EFA_end_hour
        cmd[10] = (byte) endmin;   // EFA_end_min
        cmd[11] = (byte) 0x00;
        cmd[12] = (byte) 0x00;
        cmd[13] = (byte) 0x00;
        cmd[14] = (byte) 0x00;
        cmd[15] = (byte) 0x00;
        cmd[16] = (byte) 0x00;

        byte cmd1[] = new byte[17];
        for (int i = 0; i < 17; i++) {
            cmd1[i] = cmd[i];
        }

        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "write auto sleep : write => " + Arrays.toString(cmd1), 1, true);
        Log.d("HexByteArrayToString", "" + convertHexByteArrayToString(cmd));
        writeAS87Data(cmd1);

    }

    public void getAlarm() {
        byte cmd1[] = new byte[4];
        cmd1[0] = (byte) 0xBE;
        cmd1[1] = (byte) 0x01;
        cmd1[2] = (byte) 0x09;
        cmd1[3] = (byte) 0xED;
        writeAS87Data(cmd1);
    }

    private boolean isDeviceAddedAndFoundInBlePairedList() {
        if (sharedPreferences.getString("AS87_MACAdress", null) != null) {
            BluetoothDevice bleLeDevice = BleUtilities.getExistingPairedDevice(mBluetoothAdapter, log, "AS87".toLowerCase(), sharedPreferences.getString("AS87_MACAdress", null));
            if (bleLeDevice != null) {
                log.info(TAG + " isDeviceAddedAndFoundInBlePairedList - started connectDevice flow");
                connectDevice(bleLeDevice);
                return true;
            }
        }
        return false;
    }

    /**
     * register bond none receiver to return bond none
     */
    public static void registerBondChange(BleBondNoneCallback bleBondNoneCallback) {
        bleBondNoneCall = bleBondNoneCallback;
    }

    public enum SleepType {
        DEEPSLEEP(2),
        LIGHTSLEEP(1),
        AWAKE(0);
        private int value;

        SleepType(int PostFatBurningLimit) {
            this.value = PostFatBurningLimit;
        }

        public int getValue() {
            return value;
        }
    }


    public class NotificationCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.solviria.notification.call")) {
                if (intent.hasExtra("NotificationFrom")) {
                    String packageName = intent.getStringExtra("NotificationFrom");
                    String title = intent.getStringExtra("title");
                    String messageText = intent.getStringExtra("messageText");

                    log.debug(TAG + " : Notification Listener request : Package Name => " + packageName);
                    log.debug(TAG + " : AS87Service : AS87Calls : " + sharedPrefNotificationSets.getInt("AS87Calls", 0));
                    if (sharedPrefNotificationSets.getInt("AS87Calls", 1) == 1) {
                        try {
                            if (TextUtils.isEmpty(title))
                                return;

                            if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", title)) {
                                title = title.replaceAll("[^\\x00-\\x7F]", "");
                            }

                            callerName = title.toCharArray();
                            int callstatusasize = title.toCharArray().length;
                            log.debug(TAG + " AS87Service : Ready to write CALL data on AS87 : datalength: " + callstatusasize + "---CNameArray--" + Arrays.toString(title.toCharArray()));
                            if (sharedPrefNotificationSets.getInt("AS87Calls", 1) != 0)
                                sendCallNotificationLowerLineDevice(0, callstatusasize, title.toCharArray());
                        } catch (Exception e) {
                            log.error(TAG + " NotificationCallReceiver:onReceive error :" + Log.getStackTraceString(e));
                            sendCallNotificationLowerLineDevice(0, title.length(), title.toCharArray());
                        }
                    }
                }


            }

        }


    }




    public class NotificationSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.info("AS87 SMS onReceive");
            if (intent.hasExtra("NotificationFrom")) {
                if (sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0) {
                    String action = intent.getAction();
                    if (action.equals("com.solviria.notification.message")) {
                        String packageName = intent.getStringExtra("NotificationFrom");
                        String title = intent.getStringExtra("title");
                        String messageText = intent.getStringExtra("messageText");

                        log.debug(TAG + " : Notification Listener request : Package Name => " + packageName);

                        log.debug(TAG + " : AS87Service : isAS87Notificationenabled : " + sharedPreferences.getBoolean("isAS87Notificationenabled", false));

                        messageType = 0x12;
                        if (title == null)
                            title = "";
                        try {
                            if (title.length() > 13)
                                title = title.subSequence(0, 13).toString();

                            if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", title)) {
                                title = title.replaceAll("[^\\x00-\\x7F]", "");
                            }
                            log.debug(TAG + " AS87Service : Ready to write SMS data on AS87");
                            callerName = title.toCharArray();
                            messageBody = messageText.toCharArray();
                            nameWithMessage = title + messageText;

                            sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());


                        } catch (Exception e) {
                            log.error(TAG + "AS87Service : NotificationSmsReceiver : Error : " + e);
                            sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());
                        }

                    }
                }
            }
        }
    }

	public class OtherNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String notString = "", strTitle = "";
			if (intent.getAction().equals("com.solviria.notification.social")) {
				if (intent.hasExtra("NotificationFrom")) {
					String pkgName = intent.getStringExtra("NotificationFrom");
					log.debug(TAG + " : "
							+ "Notification Listener request : Package Name => "
							+ pkgName);
					messageText = intent.getStringExtra("messageText");
					strTitle = intent.getStringExtra("title");

					Collator mSkCollator = Collator.getInstance(new Locale(
							"sk", "SK"));
					mSkCollator.setStrength(Collator.PRIMARY);
					Collator mDaCollator = Collator.getInstance(new Locale(
							"da", "DA"));
					mDaCollator.setStrength(Collator.PRIMARY);
					Collator mDeCollator = Collator.getInstance(new Locale(
							"de", "DE"));
					mDeCollator.setStrength(Collator.PRIMARY);
					Collator mEsCollator = Collator.getInstance(new Locale(
							"es", "ES"));
					mEsCollator.setStrength(Collator.PRIMARY);
					Collator mFrCollator = Collator.getInstance(new Locale(
							"fr", "FR"));
					mFrCollator.setStrength(Collator.PRIMARY);
					Collator mItCollator = Collator.getInstance(new Locale(
							"it", "IT"));
					mItCollator.setStrength(Collator.PRIMARY);
					Collator mNlCollator = Collator.getInstance(new Locale(
							"nl", "NL"));
					mNlCollator.setStrength(Collator.PRIMARY);
					Collator mPlCollator = Collator.getInstance(new Locale(
							"pl", "PL"));
					mPlCollator.setStrength(Collator.PRIMARY);
					Collator mPtCollator = Collator.getInstance(new Locale(
							"pt", "PT"));
					mPtCollator.setStrength(Collator.PRIMARY);
					Collator mRoCollator = Collator.getInstance(new Locale(
							"ro", "RO"));
					mRoCollator.setStrength(Collator.PRIMARY);
					Collator mSlCollator = Collator.getInstance(new Locale(
							"sl", "SL"));
					mSlCollator.setStrength(Collator.PRIMARY);
					Collator mSvCollator = Collator.getInstance(new Locale(
							"sv", "SV"));
					mSvCollator.setStrength(Collator.PRIMARY);
					Collator mBgCollator = Collator.getInstance(new Locale(
							"bg", "BG"));
					mBgCollator.setStrength(Collator.PRIMARY);
					Collator mCsCollator = Collator.getInstance(new Locale(
							"cs", "CS"));
					mCsCollator.setStrength(Collator.PRIMARY);
					Collator mFiCollator = Collator.getInstance(new Locale(
							"fi", "FI"));
					mFiCollator.setStrength(Collator.PRIMARY);
					Collator mElCollator = Collator.getInstance(new Locale(
							"el", "EL"));
					mElCollator.setStrength(Collator.PRIMARY);
					Collator mHuCollator = Collator.getInstance(new Locale(
							"hu", "HU"));
					mHuCollator.setStrength(Collator.PRIMARY);

					String strLocale = getDefaultLocale();

					if (pkgName.equals(WhatsAppName)) {
						// whatsapp application
						try {
							messageType = 27;
							if (intent.hasExtra("TickerTxt")) {
								notString = intent.getStringExtra("TickerTxt"); // whatsapp ticker text
								if (notString == null || notString.equals("")) {
									Log.d("NotificationListener",
											"without ticket text");
									sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
											"".toCharArray());
									return;
								}
								if (notString.contains("+")
										&& notString.contains("\u00fczenete")) {

									if (notString.length() > 13) {
										notString = notString.substring(1,
												13);
									} else {
										notString = notString
												.substring(1);
									}
									notString = notString.replaceAll(
											"\\P{InBasic_Latin}", "");
								} else if (notString.contains("\u00fczenete")) {

									if (isInputValid(
											"[A-Za-z0-9,\\s#\\-.]+",
											"")) {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"));
									} else {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"))
												.replaceAll(
														"\\P{InBasic_Latin}",
														"");
									}
								} else if (mHuCollator.compare("",
										"\u00fczenete") == 0) {

									if (isInputValid(
											"[A-Za-z0-9,\\s#\\-.]+",
											"")) {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"));
									} else {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"))
												.replaceAll(
														"\\P{InBasic_Latin}",
														"");
									}
								} else {

									String firstString = "";
									String secondString = "";

									String items[] = notString
											.split("\\+");

									// part before the first "+", used by the Danish check
									String firstItem = items[0];
									int str2 = firstItem
											.lastIndexOf(" ");
									if (str2 != -1) {
										firstItem
												.substring(0, str2);
									}

									if (notString
											.contains("Message from ")
											&& notString.contains("+")) {
										notString = notString.substring(14,
												notString.length());

									} else if (notString
											.contains("Message from ")) {
										if (isInputValid(
												"[A-Za-z0-9,\\s#\\-.]+",
												notString)) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else {
											notString = notString
													.substring(13,
															notString
																	.length())
													.replaceAll(
															"\\P{InBasic_Latin}",
															"");
										}

									} else if (strLocale
											.equalsIgnoreCase("sk")) {

										firstString = notString.substring(
												0, 22);
										secondString = notString.substring(
												23, notString.length());

										if (mSkCollator.compare(
												firstString.trim(),
												"\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(23,
															notString
																	.length());

										} else if (mSkCollator.compare(
												firstString.trim(),
												"\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(22,
																notString
																		.length());

											} else if (mSkCollator
													.compare(
															firstString
																	.trim(),
															"\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {

												notString = notString
														.substring(22,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("da")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										if (mDaCollator.compare(
												firstItem, "Besked fra") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mDaCollator.compare(
												firstString.trim(),
												"Besked fra") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mDaCollator
													.compare(
															firstString
																	.trim(),
															"Besked fra") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("de")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mDeCollator.compare(
												firstString.trim(),
												"Nachricht von\u202a") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(15,
															notString
																	.length());

										} else if (mDeCollator
												.compare(firstString.trim(),
														"Nachricht von") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mDeCollator
													.compare(
															firstString
																	.trim(),
															"Nachricht von\u202a") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("es")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										if (mEsCollator.compare(
												firstString.trim(),
												"Mensaje de") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mEsCollator.compare(
												firstString.trim(),
												"Mensaje de") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mEsCollator
													.compare(
															firstString
																	.trim(),
															"Mensaje de") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("fr")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										if (mFrCollator.compare(
												firstString.trim(),
												"\u202aMessage de") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mFrCollator.compare(
												firstString.trim(),
												"\u202aMessage de") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mFrCollator
													.compare(
															firstString
																	.trim(),
															"\u202aMessage de") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("it")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mItCollator.compare(
												firstString.trim(),
												"\u202aMessaggio da") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mItCollator.compare(
												firstString.trim(),
												"\u202aMessaggio da") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mItCollator
													.compare(
															firstString
																	.trim(),
															"\u202aMessaggio da") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("nl")) {

										firstString = notString.substring(
												0, 12);
										secondString = notString.substring(
												13, notString.length());

										if (mNlCollator.compare(
												firstString.trim(),
												"\u202aBericht van") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else if (mNlCollator.compare(
												firstString.trim(),
												"Bericht van") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(12,
																notString
																		.length());

											} else if (mNlCollator
													.compare(
															firstString
																	.trim(),
															"Bericht van") == 0) {

												notString = notString
														.substring(12,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("pl")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mPlCollator.compare(
												firstString.trim(),
												"\u202a\u202aWiadomo\u015b\u0107 od") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mPlCollator.compare(
												firstString.trim(),
												"\u202aWiadomo\u015b\u0107 od") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mPlCollator
													.compare(
															firstString
																	.trim(),
															"\u202aWiadomo\u015b\u0107 od") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("pt")) {

										firstString = notString.substring(
												0, 12);
										secondString = notString.substring(
												13, notString.length());

										if (mPtCollator.compare(
												firstString.trim(),
												"\u202a\u202a\u202aMensagem de") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else if (mPtCollator.compare(
												firstString.trim(),
												"\u202aMensagem de") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(12,
																notString
																		.length());

											} else if (mPtCollator
													.compare(
															firstString
																	.trim(),
															"\u202aMensagem de") == 0) {

												notString = notString
														.substring(12,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("ro")) {

										firstString = notString.substring(
												0, 12);
										secondString = notString.substring(
												13, notString.length());

										if (mRoCollator
												.compare(
														firstString.trim(),
														"\u202a\u202a\u202a\u202aMesaj de la") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else if (mRoCollator
												.compare(firstString.trim(),
														"\u202aMesaj de la") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(12,
																notString
																		.length());

											} else if (mRoCollator
													.compare(
															firstString
																	.trim(),
															"\u202a\u202aMesaj de la") == 0) {

												notString = notString
														.substring(12,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("sl")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mSlCollator
												.compare(
														firstString.trim(),
														"\u202a\u202a\u202a\u202aSporo\u010dilo od") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mSlCollator
												.compare(firstString.trim(),
														"Sporo\u010dilo od") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mSlCollator
													.compare(
															firstString
																	.trim(),
															"Sporo\u010dilo od") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("sv")) {

										firstString = notString.substring(
												0, 16);
										secondString = notString.substring(
												17, notString.length());

										if (mSvCollator.compare(
												firstString.trim(),
												"Meddelande fr\u00e5n") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(17,
															notString
																	.length());

										} else if (mSvCollator.compare(
												firstString.trim(),
												"Meddelande fr\u00e5n") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(16,
																notString
																		.length());

											} else if (mSvCollator
													.compare(
															firstString
																	.trim(),
															"Meddelande fr\u00e5n") == 0) {

												notString = notString
														.substring(16,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("bg")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mBgCollator
												.compare(
														firstString.trim(),
														"\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mBgCollator
												.compare(firstString.trim(),
														"\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mBgCollator
													.compare(
															firstString
																	.trim(),
															"\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("cs")) {

										firstString = notString.substring(
												0, 20);
										secondString = notString.substring(
												21, notString.length());

										if (mCsCollator
												.compare(
														firstString.trim(),
														"\u202aZpr\u00e1va od u\u017eivatele") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(21,
															notString
																	.length());

										} else if (mCsCollator
												.compare(firstString.trim(),
														"\u202aZpr\u00e1va od u\u017eivatele") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(20,
																notString
																		.length());

											} else if (mCsCollator
													.compare(
															firstString
																	.trim(),
															"\u202aZpr\u00e1va od u\u017eivatele") == 0) {

												notString = notString
														.substring(20,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("fi")) {

										firstString = notString.substring(
												0, 18);
										secondString = notString.substring(
												19, notString.length());

										if (mFiCollator.compare(
												firstString.trim(),
												"Viesti henkil\u00f6lt\u00e4") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(19,
															notString
																	.length());

										} else if (mFiCollator.compare(
												firstString.trim(),
												"\u202aViesti henkil\u00f6lt\u00e4") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(18,
																notString
																		.length());

											} else if (mFiCollator
													.compare(
															firstString
																	.trim(),
															"\u202aViesti henkil\u00f6lt\u00e4") == 0) {

												notString = notString
														.substring(18,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("el")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										if (mElCollator.compare(
												firstString.trim(),
												"\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mElCollator.compare(
												firstString.trim(),
												"\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mElCollator
													.compare(
															firstString
																	.trim(),
															"\u202a\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}
									} else {
										notString = "";
									}

								}
								Log.d("NotificationReceiver ", "pkgName: "
										+ pkgName);

								if (notString.length() > 0) {
									strTitle = notString;
								} else if (strTitle == null) {
									strTitle = notString;
								}
								callerName = strTitle.toCharArray();
								nameWithMessage = strTitle;
								if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0) {
									HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : AS87 Whatsapp Notification : ", "messageType : " + messageType + ", c_name length : " + strTitle.length(), 1, true);
									sendMessageNotificationLowerLineDevice(messageType, strTitle.toCharArray().length,
											strTitle.toCharArray());
								}
							}

						} catch (Exception e) {
							Log.d("NotificationListener",
									"Error while sending whatsApp Notification => "
											+ e.getMessage());
							log.error("Error while sending whatsApp Notification => "
									+ e.getMessage());
							// If any exception occurs, send empty ticker text.
							if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
							sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
									"".toCharArray());
						}
					} else if (pkgName.equals(FacebookName)) {
						// katana application Facebook
						messageType = 22;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(FacebookMsgName)) {
						// orca application Facebook messanger
						messageType = 28;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(SkypeName)) {
						// skype application
						messageType = 21;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(TwitterName)) {
						// twitter application
						messageType = 23;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(WeChatName)) {
						// wechat application

						messageType = 20;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(LinkedInName)) {
						// LinkedIn application
						messageType = 24;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}

						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(InstagramName)) {
						// Instagram application
						messageType = 25;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}

						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(QQName)) {
						// QQ application
						messageType = 19;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}

						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					}

				}
			}
		}
	}

}
