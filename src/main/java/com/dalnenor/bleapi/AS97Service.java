/*
 * Runs an Android service that finds one wrist device over Bluetooth LE, connects and bonds with
 * it, turns on its notify characteristics, and then swaps framed byte commands with it through one
 * write characteristic. Commands come in through onStartCommand extras, the call, message and
 * social notification receivers, or the public write methods, and every frame leaves through
 * writeAS97Data. Replies arrive in onCharacteristicChanged, which uses header bytes or the static
 * AS97OperationType to pick a parser, and results go out as package-local broadcasts. The GATT
 * callback, the bond receiver and the scan callbacks all share and reset the connection state held
 * in static and instance fields.
 */
package com.dalnenor.bleapi;
import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import java.text.DateFormat;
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
import java.util.regex.Pattern;
import java.text.Collator;

/**
 * Turns off lint's NewApi check for the whole class, so calls to newer APIs here are not flagged.
 * The only explicit SDK version check is the one around receiver registration in onCreate.
 */
@SuppressLint("NewApi")
public class AS97Service extends Service {

    // ACTIONS
    public final static String AS97_ACTION_DISCONNECT_DEVICE = "com.dalnenor.bleapi.AS97Service.as97_disconnect_device";
    /**
     * Action strings for the broadcasts this service sends. Each send site builds its Intent from
     * a string literal equal to one of these values, not from the constant, and
     * makeGattUpdateIntentFilter repeats the same literals. Changing a value here therefore means
     * changing it in all three places. Every send also calls setPackage(getPackageName()), so only
     * this app receives it.
     */
    public final static String AS97_ACTION_CONNECTION_STATUS = "com.dalnenor.bleapi.AS97Service.AS97_connection_status";
    public static final String AS97_REQUEST_FOR_SET_MOVE_ALARM = "com.dalnenor.bleapi.AS97Service.AS97_setMoveAlarm";
    public static final String AS97_REQUEST_FOR_SET_TIME = "com.dalnenor.bleapi.AS97Service.AS97_settime";
    public final static String AS97_REQUEST_FOR_GET_TIME = "com.dalnenor.bleapi.AS97Service.AS97_gettime";
    public final static String AS97_REQUEST_FOR_SET_CURRENT_TIMEZONE = "com.dalnenor.bleapi.AS97Service.AS97_setcurrenttimezone";
    public static final String AS97_REQUEST_FOR_SET_ALARM = "com.dalnenor.bleapi.AS97Service.AS97_setAlarm";
    public static final String AS97_REQUEST_FOR_SET_AUTO_SLEEP = "com.dalnenor.bleapi.AS97Service.as97_setAutoSleep";
    public static final String AS97_REQUEST_FOR_SET_USER_SETTINGS = "com.dalnenor.bleapi.AS97Service.AS97_setUserSettings";
    public static final String AS97_REQUEST_FOR_SET_WEARING_SETTINGS = "com.dalnenor.bleapi.AS97Service.AS97_setWearingSettings";
    public static final String AS97_REQUEST_FOR_SET_DISPLAY_SETTINGS = "com.dalnenor.bleapi.AS97Service.AS97_setDisplaySettings";
    public static final String AS97_REQUEST_FOR_SET_ALARM_SETTINGS = "com.dalnenor.bleapi.AS97Service.AS97_setAlarmSettings";
    public final static String AS97_REQUEST_FOR_OPEN_ALARM_SETTING = "com.dalnenor.bleapi.AS97Service.AS97_request_open_alarm_settings";
    public static final String AS97_REQUEST_FOR_GET_HEART_RATE_HISTORY_DATA = "com.dalnenor.bleapi.AS97Service.as97_getHeartRateHistoryData";
    public static final String AS97_REQUEST_FOR_DELETE_HEART_RATE_HISTORY_DATA = "com.dalnenor.bleapi.AS97Service.as97_deleteHeartRateHistoryData";
    public static final String AS97_REQUEST_FOR_GET_ALARM = "com.dalnenor.bleapi.AS97Service.as97_getAlarm";
    public final static String AS97_REQUEST_FOR_GET_PULSE_DATA = "com.dalnenor.bleapi.AS97Service.as97_getPulseData";
    public static final String AS97_ACTION_TAKE_PHOTO = "com.dalnenor.bleapi.AS97Service.as97_action_take_photo";
    public final static String AS97_CONNECTION_SUCCESS = "com.dalnenor.bleapi.AS97Service.AS97_connection_success";
    public static final String AS97_REQUEST_FOR_ACTIVITY_DATA = "com.dalnenor.bleapi.AS97Service.AS97_requestforActivityData";
    public static final String AS97_REQUEST_FOR_CURRENT_DAY_ACTIVITY_DATA = "com.dalnenor.bleapi.AS97Service.AS97_requestforCurrentDayActivityData";


    /**
     * Decides how onCharacteristicChanged handles packets that no earlier header branch claims.
     * The values are "GETACTIVITYDATA", "GETCURRENTDAYACTIVITYDATA", "GETHEARTRATEHISTORYDATA" and
     * "GETHEARTRATECOUNTHISTORYDATA". The field is static, so every instance shares one value, and
     * onStartCommand resets it to empty for each non-null intent.
     */
    protected static String AS97OperationType = "";

    /**
     * One of three notification receivers. onCreate registers all three on the application context
     * and onDestroy unregisters them, so their lifetime matches this service instance.
     */
    NotificationCallReceiver notificationCallReceiver;

    /**
     * Action of the connection-failed broadcast; broadcastForConnectionFailed and
     * makeGattUpdateIntentFilter repeat this literal instead of using the constant.
     */
    public static final String GATT_CONNECTION_FAILED_AS97 = "GATT_CONNECTION_FAILED_AS97";
    /**
     * Name of the preference file that holds the AS97Calls and AS97Messages switches; onCreate
     * opens it by the same literal.
     */
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    /**
     * Extra keys read by onStartCommand for the auto-sleep command. That branch runs only when the
     * INTENT_AS97_setAutoSleepSetting extra is true, and it then passes the other eight values to
     * writeAutoSleepAS97 in a fixed order.
     */
    public static String INTENT_AS97_setAutoSleep = "AS97_setAutoSleep";
    public static String INTENT_AS97_setAutoSleepSetting = "AS97_setAutoSleepSetting";
    public static String INTENT_AS97_setAutoSleepTime_Start_Hr = "AS97_setAutoSleepTime_Start_Hr";
    public static String INTENT_AS97_setAutoSleepTime_Start_Min = "AS97_setAutoSleepTime_Start_Min";
    public static String INTENT_AS97_setAutoSleepTime_End_Hr = "AS97_setAutoSleepTime_End_Hr";
    public static String INTENT_AS97_setAutoSleepTime_End_Min = "AS97_setAutoSleepTime_End_Min";
    public static String INTENT_AS97_setAutoSleepReminder = "AS97_setAutoSleepReminder";
    public static String INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr = "AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr";
    public static String INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min = "AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min";


    /**
     * Set through registerBondChange and called by checkAndShowPasskeyAlert when a bond is lost
     * while shouldNotifyOnBondNone is armed. Being static, it outlives any single service
     * instance.
     */
    private static BleBondNoneCallback bleBondNoneCall;
    /**
     * Armed when service discovery finds the device unbonded. It is cleared when bonding
     * completes, on connection errors, when the adapter turns off, and when
     * checkAndShowPasskeyAlert consumes it, so the bond-none alert fires at most once per arming.
     */
    public static boolean shouldNotifyOnBondNone = false;

    private static final String TAG = AS97Service.class.getSimpleName();
    /**
     * Fetched lazily, and only by disconnectDevice; the other methods obtain their own
     * BluetoothManager each time they need one.
     */
    private BluetoothManager mBluetoothManager = null;
    /**
     * Set in onCreate and null on hardware without Bluetooth. The scan paths and setDescriptor
     * check it before use.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Returned by every onBind call; MyBinder gives same-process clients access to this instance.
     */
    private final IBinder myBinder;
    /**
     * Current GATT connection, public and static. Each connection callback overwrites it with the
     * gatt that reported, connectDevice replaces it on the main thread, and the disconnect paths
     * set it to null. writeAS97Data does nothing while it is null.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    /**
     * True between starting and stopping a scan. scanLeDevice uses it so the same callback is
     * never registered for a second scan, and adapter STATE_OFF clears it because turning the
     * adapter off ends any scan.
     */
    private boolean mScanning;
    /**
     * Set true by onCharacteristicWrite when a write succeeds, and set back to false by each
     * recognised response in onCharacteristicChanged. It is public and static, so code outside
     * this class can see it.
     */
    public static boolean flag;
    /**
     * The device object taken from BluetoothManager's connected list after a successful connect.
     * The bond receiver and service discovery read its bond state, and a disconnect sets it back
     * to null.
     */
    private BluetoothDevice connectionBluetoothDevice;
    private NotificationSmsReceiver notificationSmsReceiver;
	//Notifications
    private int AS97_notification_calls = 0;
    /**
     * Notification switches copied from the display-settings extras in onStartCommand just before
     * writeDisplaySettingsAS97 runs. That method reads them for bytes 16, 18 and 19, and they keep
     * their last values until the next display-settings command.
     */
    private int AS97_notification_textmessages = 0;
    private int AS97_notification_messages = 0;
    /**
     * Shared Calendar that parsePreviousDayData resets and updates for every sleep window it
     * stores, so its state after a parse is the last window written.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Created while the service object is being built. The system builds services on the main
     * thread, so this Handler posts to the main looper. It drives the 50 ms steps between
     * notification frames and the one-second delays of the activity download.
     */
    Handler h = new Handler();
    Handler handler1;
    Handler handler2;
    Handler handler3;
    Handler handler4;
    Handler handler5;
    Handler handler6;
    Handler handler7;
    Handler handler8;
    Handler handler9;

    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Reset to 0 at the start of every onStartCommand call.
     */
    public int alarmNumber = 0;
    /**
     * Main-thread handler created in onCreate; it delays the notify-descriptor writes that follow
     * discovery or bonding.
     */
    private Handler mHandler;
    /**
     * Counts consecutive connection retries after status 133, GATT_FAILURE or 34. It resets to 0
     * on a good connection, on a plain disconnect, on BLE_CONN_FAILED and when a scan command
     * arrives. Once it has reached 4, the next failure removes the bond and disconnects instead of
     * retrying.
     */
    int flagForReConnect = 0;
    ArrayList<AS87_Daily_Data> arrayListDailyData = new ArrayList<AS87_Daily_Data>();
    ArrayList<AS87_Sleep_Data> arrayListSleepData = new ArrayList<AS87_Sleep_Data>();
    // get data for 0 - current day, 1 - yesterday
    int getDataForDay = 0;
    /**
     * responseDateFormat's pattern yields a four-digit year, a two-digit month and a two-digit day joined
     * by hyphens. SimpleDateFormat is not thread-safe, so a shared instance must be used from one
     * thread at a time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * The activity-request methods reassign this field to formatters with the "yyyy", "MM" and
     * "dd" patterns in turn. After any of them runs, the field holds the "dd" formatter, not the
     * one created here.
     */
    SimpleDateFormat responseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Opened in onCreate as "ConnectionPreferences". It holds AS97_MACAdress,
     * isDisconnectedButAddedAS97, ConnectionStatusAS97, AS97Added and the last transfer time. The
     * scan and GATT callbacks read it without a null check, so they depend on onCreate having run
     * first.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    /**
     * Read by the call, message and social receivers. getInt falls back to 1 for both AS97Calls
     * and AS97Messages, so notifications are forwarded unless a stored value turns them off.
     */
    SharedPreferences sharedPrefNotificationSets;
    /**
     * Optional progress sink for status text during connection and discovery; every use is guarded
     * by a null check.
     */
    private UpdateContentListener mUpdateContentListener = null;
	// Ble Scan variable
    private BluetoothLeScanner mBluetoothLeScanner = null;
    /**
     * Counts successful connections that found the device in the connected list; it appears only
     * in the debug log.
     */
    int counter = 0;

    /* Set Alarm Data */
    private String alarmtime1;
    private int alarm1_day1 = 0;
    private int alarm1_day2 = 0;
    private int alarm1_day3 = 0;
    private int alarm1_day4 = 0;
    private int alarm1_day5 = 0;
    private int alarm1_day6 = 0;
    private int alarm1_day7 = 0;
    private String alarmtime2;
    private String alarmtime3;
    private String alarmtime4;
    private String alarmtime5;

    /**
     * Move-alarm values taken from onStartCommand extras. They are passed to writeMoveAlarmAS97 in
     * the order status, start hour, start minute, end hour, end minute, reminder minutes, filling
     * that method's six parameters by position.
     */
    int EndHour = 0;
    int EndMiniute = 0;
    int ReminderMiniute = 0;
    int StartHour = 0;
    int StartMiniute = 0;
    int MoveAlarmStatus = 0;

    /* Set User Settings */
    private int stepDistance = 0;
    /**
     * Profile values cached from the last AS97_SetUserSettings intent. writeUserSettingsAS97 reads
     * weight, step target, stride and sleep goal from these fields, while height, gender and age
     * arrive as arguments, so onStartCommand sets the fields before the call.
     */
    private int weight = 0;
    private int targetSteps = 0;
    private int sleepGoalHour = 0;
    private int sleepGoalMinutes = 0;

	/**
	 * Sleep related master and details hashmap
	 */
    // HashMap of sleep stages for Time.
    HashMap<String,Integer> mMapSleepDetails=new HashMap<>();
	/**
	 * Keyed by day plus " 00:00:00". Each value maps window start times to the sleep stage.
	 */
    // HashMap of sleep stages for date.
    HashMap<String, HashMap<String,Integer>> mMapSleepMaster=new HashMap<>();


    /****************notification  *************/
    private String WhatsAppName = "com.whatsapp";
    /**
     * Package names compared with the NotificationFrom extra in OtherNotificationReceiver. Each
     * match chooses a messageType code and the way the sender name is taken.
     */
    private String FacebookMsgName = "com.facebook.orca";
    private String FacebookName = "com.facebook.katana";
    private String SkypeName = "com.skype.raider";
    private String WeChatName = "com.tencent.mm";
    private String TwitterName = "com.twitter.android";
    private String LinkedInName = "com.linkedin.android";
    private String InstagramName = "com.instagram.android";
    private String QQName = "com.tencent.mobileqqi";


    /**
     * Each flag turns false only after setDescriptor has queued the CCCD write for its
     * characteristic: 1 for the write characteristic, 2 for the notify one and 3 for the second
     * notify one. onDescriptorWrite opens the settings screen once all three are false, and a
     * disconnect sets them back to true.
     */
    boolean isDescriptor1Failed = true;
    boolean isDescriptor2Failed = true;
    boolean isDescriptor3Failed = true;

    /**
     * Static message state shared by the three receivers and the frame builders, so the next frame
     * reads whatever the last notification left. callerName fills the first message frame and both
     * call frames, messageBody fills SMS frames 2 to 4, and messageType goes into byte 2 of every
     * message frame.
     */
    private static char[] messageBody;
    private static char[] callerName;
    private static int messageType = 0;
    private static int callerNameLength;
    /**
     * Body text of the last social notification. Frames 2 to 4 read it whenever messageType is not
     * 18.
     */
    private String messageText;
    private static int nextMessageIndex;

    private ArrayList<byte[]> arrayActivityData = new ArrayList<byte[]>();
    private int activityDataBlockCount = 0;
    private ArrayList<Short> arrayMinutesBlock;
    private byte advertisementByte;

    private OtherNotificationReceiver mOtherReceiver;
    /**
     * Created and registered in onCreate for bond-state and adapter-state changes; onDestroy
     * unregisters it from the application context.
     */
    private BroadcastReceiver bluetoothReceiver;
	/**
	 * Steps Master List
	 */
    ArrayList<AS87Measurement> stepMasterArray = new ArrayList<AS87Measurement>();



    /**
     * Produces sleep keys as "yyyy-MM-dd HH:mm:ss" with English digits whatever the device locale.
     * Later code cuts the first ten characters from such a key to get the day key.
     */
    SimpleDateFormat sleepDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);



    /**
     * Scanner for BLEDevices
     */
    private ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            super.onScanResult(callbackType, scanResult);
            // Parses the raw advertisement bytes so that getDeviceName can fall back to the
            // advertised name record when neither the scan record nor the device carries a name.
            List<AdvertisementRecord> serviceList = AdvertisementRecord.parseScanRecord(scanResult.getScanRecord().getBytes());
            String deviceName = getDeviceName(scanResult, serviceList);
            log.debug(TAG + " mScanCallback-->device :" + deviceName + ", rssi : " + scanResult.getRssi()
                    + ",scanRecord :" + scanResult + " AS97_MACAdress => " + sharedPreferences.getString("AS97_MACAdress", null)
                    + " isDisconnectedButAddedAS97 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS97", false));
            // Drops results that lack advertised service UUIDs, lack a device, or have an empty
            // device name, before any name or address matching.
            List<ParcelUuid> serviceUUIDList = scanResult.getScanRecord().getServiceUuids();
            if (serviceUUIDList == null || serviceUUIDList.size() <= 0 || scanResult.getDevice() == null || TextUtils.isEmpty(scanResult.getDevice().getName())) {
                log.info(TAG + " onScanResult-->serviceUUIDList is null or empty or scanResult.getDevice() not found!");
                return;
            }
            int rssi = scanResult.getRssi();
            // The else branch runs when the name contains "as97" in any case and the address
            // equals the stored AS97_MACAdress, so a known device is reconnected. Any other result
            // can still start a first pairing in the block below.
            if (scanResult.getDevice().getName() == null || !scanResult.getDevice().getName().toLowerCase().contains("AS97".toLowerCase())
                    || sharedPreferences.getString("AS97_MACAdress", null) == null || scanResult.getDevice().getAddress() == null || !sharedPreferences.getString("AS97_MACAdress", null).equals(scanResult.getDevice().getAddress())) {

                // First pairing needs isDisconnectedButAddedAS97 to be false and a name equal to
                // "as97" ignoring case. A name such as "AS97-01" passes the contains test but
                // fails equalsIgnoreCase, so no connection is made to it.
                if (scanResult.getDevice().getName() != null && scanResult.getDevice().getName().toLowerCase().contains("AS97".toLowerCase()) && !sharedPreferences.getBoolean("isDisconnectedButAddedAS97", false)) {
                    String _deviceName = scanResult.getDevice().getName();
                    log.debug(TAG + ": onLeScan => device : " + _deviceName + ", rssi : " + rssi);
                    // connectDevice sets isDeviceConnected before the GATT link exists, so this
                    // check also stops later scan results from starting a second connection while
                    // an attempt is in progress.
                    if (!isDeviceConnected && _deviceName.equalsIgnoreCase("AS97".toLowerCase())) {
                        connectDevice(scanResult.getDevice());
                    }
                }

            } else {

                // Marks the watch as known but disconnected. Until a disconnect with no stored
                // address clears this flag, it blocks first-pairing connections to other devices
                // named "AS97".
                sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", true).commit();
                String _deviceName = scanResult.getDevice().getName();
                log.debug(TAG + ": " + "onLeScan => Reconnect old device : " + _deviceName + ", rssi : " + rssi);
                // Builds the device from the stored address instead of using the scan result's
                // object; both refer to the same address at this point.
                BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("AS97_MACAdress", null));
                if (!isDeviceConnected) {
                    connectDevice(bluetoothDevice);
                }

            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Failures are only logged. mScanning stays true, so scanLeDevice will not start
            // another scan until stop() has run.
            log.info(TAG + " onScanFailed-->errorCode :" + errorCode);
        }
    };
    /**
     * Rebuilt on every service discovery. They hold the name and uuid maps of known services, and
     * per characteristic the characteristic list and its name and uuid maps.
     */
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    /**
     * Captured by UUID during discovery: ff01 is the write characteristic and ff02 and ff04 are
     * the notify ones. setDescriptor turns on indications for ff01 and ff02 and notifications for
     * ff04. writeAS97Data looks ff01 up again for each write instead of using this field.
     */
    BluetoothGattCharacteristic AS97writeCharacteritic = null;
    BluetoothGattCharacteristic AS97notifyCharacteritic = null;
    BluetoothGattCharacteristic AS97readCharacteristic = null;
    BluetoothGattCharacteristic AS97notify1Characteristic = null;
    /**
     * Built once in onCreate with SCAN_MODE_LOW_LATENCY. It stays null when the adapter is null,
     * and in that case scanLeDevice never starts a scan.
     */
    private ScanSettings mScanSettings = null;

    /**
     * Activity values received on ff02 for the day currently requested. The completion packet on
     * ff01 hands a copy to parsePreviousDayData and then clears this list.
     */
    List<Short> activityData = new ArrayList<Short>();
    private int activityDataLength = 0;

    private int cameraOperation = 0;
    /**
     * Position in the message text reached by the last frame sent. Frame 2 resets and sets it,
     * frame 3 advances it, and frame 4 starts from it.
     */
    private int index = 0;
    /**
     * Counts heart-rate payload bytes received in the current download. onStartCommand resets it
     * before the count request, and completion is tested by comparing it with hrDataTotalSize.
     */
    private int checksumCount = 0;

    /**
     * True while a connection attempt has started or a link is live. connectDevice sets it before
     * connectGatt, and failures, disconnects and adapter-off reset it. The scan callbacks do not
     * connect while it is true.
     */
    private boolean isDeviceConnected = false;
    /**
     * Becomes true only after a successful connect finds the device in BluetoothManager's
     * connected GATT list. writeAS97Data drops every frame while it is false, and its value is
     * what CheckConnectionStatus broadcasts.
     */
    public static boolean AnalogWatchConnected = false;

    @SuppressWarnings("deprecation")
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Checks the stored address first, so reconnecting the known device takes priority.
            // Only when no known device is flagged can a device named exactly "as97" be connected
            // for first pairing.
            if (scanRecord.length > 0) {
                try {
                    Log.d("onLescan","onLeScan-->device :" +", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord)
                    + " AS97_MACAdress => " + sharedPreferences.getString("AS97_MACAdress", null)+
                    " isDisconnectedButAddedAS97 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS97",false));
                    log.debug(TAG + ": onLeScan => device : "
                            + ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord)
                            + " AS97_MACAdress => " + sharedPreferences.getString("AS97_MACAdress", null)+
                            " isDisconnectedButAddedAS97 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS97",false));


                    // A known, previously added watch: reconnect to its stored address
                    if (device.getName() != null && device.getName().toLowerCase().contains("AS97".toLowerCase()) && sharedPreferences.getString("AS97_MACAdress", null) != null && device.getAddress() != null && sharedPreferences.getString("AS97_MACAdress", null).equals(device.getAddress())) {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97",true).commit();
                        Log.d("onLescan","onLeScan-->device :" +device.getName()+ ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));
                        final BluetoothDevice device1 = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString(
                                "AS97_MACAdress", null));
                        if (!isDeviceConnected) {
                            connectDevice(device1);

                        }
                    }else   if (device.getName() != null && device.getName().toLowerCase().contains("AS97".toLowerCase()) && !sharedPreferences.getBoolean("isDisconnectedButAddedAS97",false)) {
                        String name = device.getName();
                        Log.d("onLescan","onLeScan-->device :" +name+ ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));


                        if (!isDeviceConnected && name.equalsIgnoreCase("AS97".toLowerCase())) {
                            connectDevice(device);
                        }
                    }

                } catch (Exception e) {
                    log.error(TAG, "BluetoothAdapter.LeScanCallback:onLeScan",
                            e);
                }
            }
        }
    };

    /**
     * Heart-rate payload bytes collected across ff02 packets. It is replaced with an empty list
     * when a download starts, completes, or reports no data.
     */
    protected ArrayList<Byte> pulseArray = new ArrayList<Byte>();
    /**
     * GATT callback that runs the whole connection lifecycle: connect, retry, service discovery,
     * descriptor setup and the parsing of every incoming packet. Android invokes these methods on
     * a binder thread, not on the main thread.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        // Synchronized on the callback object, so two state changes cannot interleave. Branch
        // order matters: the error-status branch is tested before STATE_DISCONNECTED, so a
        // disconnect reported with status 133, 34 or GATT_FAILURE is retried rather than cleaned
        // up.
        public synchronized void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            log.debug(TAG + " onConnectionStateChange-->status :" + status + ", newState :" + newState);
            Log.d(TAG, TAG + " onConnectionStateChange-->status :" + status + ", newState :" + newState);
            // Every state change replaces the static connection with the gatt that reported it, so
            // the branches below act on the latest connection object.
            mBluetoothGatt = bluetoothGatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                BleConstants.mIsDeviceConnected = true;
                flagForReConnect = 0;
                Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());
                sharedPreferences.edit().putBoolean("ConnectionStatusAS97",true).commit();
                BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                // AnalogWatchConnected turns true only if this device, matched on both name and
                // address, appears in the system's list of connected GATT devices. Otherwise
                // connectedDevices ends as 0 and writeAS97Data drops every frame for this
                // connection.
                List<BluetoothDevice> connectedDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName()!=null && mBluetoothGatt.getDevice().getAddress()!=null) {
                    if (connectedDevices.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : connectedDevices) {
                            if (mBluetoothGatt.getDevice().getName().equals(bluetoothDevice.getName()) && bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                connectionBluetoothDevice = bluetoothDevice;
                                BleConstants.connectedDevices = 1;
                                AnalogWatchConnected = true;
                                counter++;
                                Log.e("TAG", "DeviceFound " + counter);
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
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Connected with device : " + mBluetoothGatt.getDevice().getName());
                    mUpdateContentListener.onUpdateContent("Discovering Services...");
                }
                // Discovery continues in onServicesDiscovered, which finds the three
                // characteristics and starts enabling their descriptors.
                mBluetoothGatt.discoverServices();
            } else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {
                // Connection errors: retry a few times before removing the bond
                AnalogWatchConnected = false;
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                isDeviceConnected = false;
                shouldNotifyOnBondNone = false;
                // Allows up to four retries: with the counter at 0, 1, 2 and 3 the device is
                // reconnected and the counter goes up by one. Example: the retry at 3 raises the
                // counter to 4, so the fifth consecutive failure falls through to bond removal and
                // disconnectDevice.
                if (flagForReConnect < 4) {
                    // mBluetoothGatt was set from this callback's argument at the top of the
                    // method, so the retry targets the same device. forceConnect skips the connect
                    // when the system already reports that device as connected.
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                    return;
                }
                try {

                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getClass() != null) {
                        try {
                            // removeBond is hidden platform API, so it is looked up and invoked by
                            // reflection. Each way this can fail is only logged, and the
                            // disconnect below still runs.
                            Method m = mBluetoothGatt.getDevice().getClass()
                                    .getMethod("removeBond", (Class[]) null);
                            m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                        } catch (NoSuchMethodException e2) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:1", e2);
                            log.error(TAG + " : NoSuchMethodException => " + e2.getMessage().toString());
                        } catch (IllegalAccessException e3) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:2", e3);
                            log.error(TAG + " : IllegalAccessException => " + e3.getMessage().toString());
                        } catch (IllegalArgumentException e4) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:3", e4);
                            log.error(TAG + " : IllegalArgumentException => " + e4.getMessage().toString());
                        } catch (InvocationTargetException e5) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:4", e5);
                            log.error(TAG + " : InvocationTargetException => " + e5.getMessage().toString());
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:5", e);
                    log.error(TAG + " onConnectionStateChanged : " + e.getMessage());
                }
                // disconnectDevice also sends the disconnect broadcast and calls stopSelf, which
                // ends this service as well as the link.
                disconnectDevice();
                log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log.debug(TAG + " onConnectionStateChanged : STATE_DISCONNECTED");
                // Shows the lost-bond alert only if service discovery armed it for an unbonded
                // device.
                checkAndShowPasskeyAlert("onConnectionStateChanged");
                // Puts per-connection state back to its starting values, so the next connection
                // begins a fresh download and redoes all three descriptor writes.
                getDataForDay = 0;
                isDeviceConnected = false;
                arrayMinutesBlock = new ArrayList<>();
                arrayListDailyData = new ArrayList<>();
                arrayListSleepData = new ArrayList<>();
                arrayActivityData = new ArrayList<>();
                activityDataBlockCount = 0;
                connectionBluetoothDevice = null;
                isDescriptor1Failed = true;
                isDescriptor2Failed = true;
                isDescriptor3Failed = true;
                sharedPreferences.edit().putBoolean("ConnectionStatusAS97",false).commit();
                // With an address stored, the device is flagged as known but disconnected so that
                // scans reconnect it by address. With no address stored, first pairing with any
                // device named "AS97" is allowed again.
                if (sharedPreferences.getString("AS97_MACAdress", null) != null) {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", true).commit();
                } else {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", false).commit();
                }
                flagForReConnect = 0;
                BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> connectedDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
                AnalogWatchConnected = false;
                // AnalogWatchConnected was cleared just above, so listeners are told the watch is
                // disconnected.
                CheckConnectionStatus();
                // Scanning restarts only when a device address is stored; connectDevice stops the
                // scan again once that device is seen.
                if (sharedPreferences.getString("AS97_MACAdress", null) != null) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Start scanning", 1, true);
                    start();
                }
                sharedPreferences.edit().putBoolean("AS97Added",false).commit();
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName()!=null && mBluetoothGatt.getDevice().getAddress()!=null) {
                    if (connectedDevices.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : connectedDevices) {
                            if (mBluetoothGatt.getDevice().getName().equals(bluetoothDevice.getName()) && bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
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
                BleConstants.mIsAllInfoReceived = false;
                BleConstants.mIsDeviceConnected = false;
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Disconnected.");
                }
                // The callback's gatt and the static field are the same object here because the
                // method assigned it on entry. The field is then set to null, so writeAS97Data
                // stops sending frames.
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
            } else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {
                // BleConstants.BLE_CONN_FAILED is compared with both the new state and the status,
                // so either one leads to bond removal, disconnect and the failure broadcast.
                log.debug(TAG + " onConnectionStateChanged : BLE_CONN_FAILED");
                try {
                    try {
                        isDeviceConnected = false;
                        shouldNotifyOnBondNone = false;
                        flagForReConnect = 0;
                        Method m = mBluetoothGatt.getDevice().getClass()
                                .getMethod("removeBond", (Class[]) null);
                        m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                    } catch (Exception e6) {
                        log.debug(TAG + "BLE_CONN_FAILED : error => " + e6.getMessage().toString());
                    }
                    disconnectDevice();
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt = null;
                    }
                } catch (Exception e7) {
                    log.error(TAG + " OnConnectionStateChange : BLE_CONN_FAILED error : " + e7.getMessage());
                } finally {
                    // The failure broadcast sits in finally, so listeners hear of the failure even
                    // when bond removal or closing throws.
                    broadcastForConnectionFailed();
                }
            } else {
                // Any other combination, such as STATE_CONNECTED with a status other than success,
                // 133, GATT_FAILURE or 34, closes the connection without sending a broadcast.
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }

        // Returns 3 without reconnecting when the system already reports a GATT connection to the
        // device. Otherwise it calls connectDevice and returns STATE_CONNECTING. The value does
        // not report the outcome, because connectDevice only posts the connect to the main thread.
        public int forceConnect(BluetoothDevice bluetoothDevice) {
            Log.d(TAG, "forceConnect-->Device name : " + bluetoothDevice.getName());
            log.debug(TAG + " forceConnect-->Device name : " + bluetoothDevice.getName());
            if (isDeviceConnected(bluetoothDevice)) {
                return 3;
            }
            connectDevice(bluetoothDevice);
            return BluetoothGatt.STATE_CONNECTING;
        }

        // On success, characteristic setup runs on this callback thread. On failure, only
        // connectedDevices is cleared and the link stays open with no descriptors enabled.
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            log.debug(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : " + status);
            mBluetoothGatt = bluetoothGatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : " + "Success");
                findSupportedGattServicesWithCharacteristics();
                return;
            }
            log.debug(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : " + "Fail");
            BleConstants.connectedDevices = 0;
            if (mUpdateContentListener != null) {
                mUpdateContentListener.onUpdateContent("Disconvering service failed.");
            }
        }

        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            Log.d("onCharacteristicRead", "onCharacteristicRead : " + SupportedServices.lookup(bluetoothGattCharacteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(bluetoothGattCharacteristic.getValue()));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.info("", "");
            }
        }


        // Sets flag to true once the stack reports the write as delivered; the matching response
        // in onCharacteristicChanged sets it back to false.
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite-->characteristic :" + SupportedServices.lookup(bluetoothGattCharacteristic.getUuid().toString(), "Unknown Service")
                    + ", status :" + status + " Data : " + Arrays.toString(bluetoothGattCharacteristic.getValue()));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                flag = true;


            }
        }

        public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            Log.d("onDescriptorRead", "onDescriptorRead-->descriptor : " + SupportedServices.lookup(bluetoothGattDescriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + bluetoothGattDescriptor.toString());
        }

        // Total heart-rate payload length announced in bytes 4 and 5, high byte first, by the
        // first ff02 packet of a download. It is kept on the callback object between packets.
        private int hrDataTotalSize;

        // Each successful descriptor write re-checks the three flags. Because each flag is cleared
        // as soon as its write is queued, the callback that arrives after the third write was
        // queued sees all three false and sends the settings-screen and connection-status
        // broadcasts. A failed write is only logged.
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            log.debug(TAG + " onDescriptorWrite-->descriptor : " + SupportedServices.lookup(bluetoothGattDescriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + bluetoothGattDescriptor.toString());
            mBluetoothGatt = bluetoothGatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug(TAG + " descriptor : CharacteristicUUID => " + bluetoothGattDescriptor.getCharacteristic().getUuid().toString());
                if (!isDescriptor1Failed && !isDescriptor2Failed && !isDescriptor3Failed) {
                    openSettingsScreen(mBluetoothGatt.getDevice().getAddress().toString());
                    CheckConnectionStatus();
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                log.debug(TAG + " descriptor : " + "BluetoothGatt.GATT_FAILURE" + " : CharacteristicUUID => " + bluetoothGattDescriptor.getCharacteristic().getUuid().toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                sharedPreferences.getString("AS97_MACAdress", null);
                // Each incoming packet is tested against fixed headers in order. -34 is the signed
                // value of 0xDE, -19 of 0xED, -5 of 0xFB and -2 of 0xFE. Only packets that no
                // earlier branch claims reach the AS97OperationType branches, so a data packet
                // whose first bytes match a header is handled by that header's branch.
                final byte[] m_data = characteristic.getValue();
                StringBuilder stringBuilder = new StringBuilder();
                byte[] serialized_data = new byte[20];
                for (int i = 0; i < m_data.length; i++) {
                    byte b = m_data[i];
                    stringBuilder.append(String.format("%X, ", b));
                    serialized_data[i] = b;
                }
                Log.d(TAG, " onCharacteristicChanged => " + Arrays.toString(characteristic.getValue()) + ", Hex:" + stringBuilder.toString());
                HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : " + "onCharacteristicChanged : ", "onCharacteristicChanged => receivedData => Value HEX : " + stringBuilder.toString() + " AS97OperationType : " + AS97OperationType, 1, true);
                // Bytes 1 and 2 of each response equal bytes 1 and 2 of the request for the same
                // setting, for example 01 01 for the clock frame from writeDateTimeOnAS97Data.
                // Following the branch labels, byte 3 equal to -19 marks a set acknowledgement and
                // -5 a get reply.
                if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 1 && m_data[3] == -19)/// Set Time  Response
                {
                    flag = false;
                    log.debug(TAG + " set time => " + stringBuilder.toString());
                    broadcastSetTime();
                } else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 1 && m_data[3] == -5)//Get Time Response
                {
                    // Reply to getDateTimeForAS97. The fields are only written to the debug log;
                    // no broadcast follows.
                    flag = false;
                    Log.e("getTime", "data: " + stringBuilder.toString());
                    log.debug(TAG + " on SUCCESS_GET_TIME => " + stringBuilder.toString());
                    // Integer.toString(b, 16) followed by parseInt reads the byte's hex digits as
                    // a decimal number, so 0x12 is logged as 12 and a negative byte is logged with
                    // a minus sign.
                    Log.d("unitVal: ", "" + Integer.parseInt(Integer.toString(m_data[4], 16)));
                    Log.d("timeFormat: ", "" + Integer.parseInt(Integer.toString(m_data[5], 16)));
                    Log.d("homeTimeZone: ", "" + Integer.parseInt(Integer.toString(m_data[6], 16)));
                    Log.d("curTimeZone: ", "" + Integer.parseInt(Integer.toString(m_data[7]), 16));
                    Log.d("year: ", "" + Integer.parseInt(Integer.toString(m_data[8], 16)));
                    Log.d("month: ", "" + Integer.parseInt(Integer.toString(m_data[10], 16)));
                    Log.d("day: ", "" + Integer.parseInt(Integer.toString(m_data[11], 16)));
                    Log.d("dayOfWeek: ", "" + Integer.parseInt(Integer.toString(m_data[12]), 16));
                    Log.d("hour: ", "" + Integer.toString(m_data[13], 16));
                    Log.d("min: ", "" + Integer.toString(m_data[14], 16));
                    Log.d("sec: ", "" + Integer.toString(m_data[15], 16));



                } else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 2 && m_data[3] == -19)/// Set Time Zone Settings Response
                {
                    flag = false;
                    Log.d(TAG, "set TimeZone Settings => " + stringBuilder.toString());
                    broadcastSetTimeZone();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 8 && m_data[3] == -19)/// Set Display Settings Response
                {
                    flag = false;
                    Log.d(TAG, "set Display Settings => " + stringBuilder.toString());
                    broadcastSetDisplaySettings();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 11 && m_data[3] == -19) /// SetWearinServInfo Ack
                {
                    flag = false;
                    Log.d(TAG, "set wearing info => " + stringBuilder.toString());
                    broadcastSetWearingSettings();
                }
                else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 3 && m_data[3] == -19)/// Set Goal Response
                {
                    flag = false;
                    log.debug(TAG + " set goal => " + stringBuilder.toString());
                    broadcastSetGoal();
                } else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 3 && m_data[3] == -5) //Get User Settings Response
                {
                    flag = false;
                    Log.e("getSettings", "data: " + stringBuilder.toString());
                    log.debug(TAG + " on SUCCESS_GET_USER_SETTINGS => " + stringBuilder.toString());
                    // Reads bytes 8 to 16 in the layout writeUserSettingsAS97 sends: two weight
                    // bytes, three step-target bytes, two stride bytes, then the sleep-goal hour
                    // and minute. Example: target bytes 0x00, 0x27, 0x10 give 9984 + 16 = 10000.
                    Log.d("weight:", "" + ((m_data[8] << 8) + (m_data[9] & 0xFF)));
                    Log.d("targetSteps: ", "" + ((m_data[10] << 16) + ((m_data[11] & 0xFF) << 8) + (m_data[12] & 0xFF)));
                    Log.d("stepDistance:", "" + ((m_data[13] << 8) + (m_data[14] & 0xFF)));
                    Log.d("goalHour: ", "" + Integer.toString(m_data[15], 16));
                    Log.d("goalMinutes: ", "" + Integer.toString(m_data[16], 16));

                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 12 && m_data[3] == -19) {/// Set Move Alarm Ack
                    flag = false;
                    Log.d(TAG, "set Move Alarm Settings => " + stringBuilder.toString());
                    broadcastSetMoveAlarm();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 7 && m_data[3] == -19) {/// set Auto Sleep Ack
                    flag = false;
                    Log.d(TAG, "set Auto Sleep Settings => " + stringBuilder.toString());
                    broadcastSetAutoSleep();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 9 && m_data[3] == -19) {/// set Alarm Ack
                    flag = false;
                    Log.d(TAG, "set Alarm Settings => " + stringBuilder.toString());
                    broadcastSetAlarmSettings();
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 2 && m_data[3] == -19) {/// Set Lower Line Ack
                    // Acknowledges the first call frame, which sendCallNotificationLowerLineDevice
                    // sends with 2 in byte 2. The frame with the first ten name characters follows
                    // 50 ms later on the main handler, so call frames always go out in that order.
                    flag = false;
                    Log.d(TAG, "set Lower line success=> " + stringBuilder.toString());

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCallNotificationUpperLineDevice();
                        }
                    }, 50);
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 1 && m_data[3] == -19) {/// Set Upper Line Ack
                    // Acknowledges the second call frame; nothing more is sent for this call.
                    flag = false;
                    Log.d(TAG, "set Upper line success=> " + stringBuilder.toString());
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 1 && m_data[4] == -19) {/// Message notification part 1 Ack
                    // Acknowledges message frames: byte 2 must equal the current messageType and
                    // byte 3 is the frame number. Each acknowledgement triggers the next frame 50
                    // ms later, up to frame 4. The receivers set messageType to 18 or more, so
                    // these tests never collide with the call branches, which test 1 and 2 first.
                    flag = false;
                    Log.d(TAG, "set Lower line success=> " + stringBuilder.toString());

                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification two : ", "messageType : " + messageType + " messageBody length : " + (messageBody != null ? messageBody.length : " null") + " meassage text length : " + (messageText != null ? messageText.length() : " null"), 1, true);

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMessageNotificationUpperLineDevice();
                        }
                    }, 50);
                }else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 2 && m_data[4] == -19) {/// Message notification part 2 Ack
                    flag = false;
                    Log.d(TAG, "set Upper line success=> " + stringBuilder.toString());

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("NotificationThird","NotificationThird => messageBody : "+messageText+" Index : "+index);

                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, " NotificationThird =>  Index : " + index, 1, true);


                            sendMessageThirdNotification();
                        }
                    }, 50);
                }else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 3 && m_data[4] == -19) {/// Message notification part 3 Ack
                    flag = false;
                    Log.d(TAG, "set third message notification success=> " + stringBuilder.toString());

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("NotificationThird","NotificationThird => messageBody : "+messageText+" Index : "+index);

                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, " NotificationFourth => Index : " + index, 1, true);


                            sendMessageForthNotification();
                        }
                    }, 50);
                }else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 4 && m_data[4] == -19) {/// Message notification part 4 Ack
                    // Frame 4 is the last one, so its acknowledgement ends the sequence.
                    flag = false;
                    Log.d(TAG, "set forth message notification success=> " + stringBuilder.toString());

                }
                else if (AS97OperationType.equalsIgnoreCase("GETACTIVITYDATA") || AS97OperationType.equalsIgnoreCase("GETCURRENTDAYACTIVITYDATA")) {
                    // Activity download: ff02 packets carry the day's data and an ff01 packet ends
                    // the day. This branch is tested before the camera, find-phone, alarm and
                    // delete branches, so those packets are absorbed here while an activity
                    // download is running.
                    if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                        // A packet starting DE 02 01 FE opens a day only when the buffer is empty.
                        // Any later packet is appended unless it repeats that opening header, in
                        // which case it is ignored. Packets that arrive before an opening header
                        // are dropped.
                        if ((activityData.size() == 0 && m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == -2) ||
                                (activityData != null && activityData.size() > 0 && !(m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == -2))) {
                            for (int i = 0; i < m_data.length; ) {
                                activityData.add((short) BleUtilities.convertByteToInt(m_data[i]));
                                activityDataLength++;
                                i++;
                            }

                        }
                    }
                    // Byte 3 equal to 6 or -19 on ff01 means the requested day is complete.
                    if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff01-b5ce-4e99-a40f-4b1e122d00d0")) {
                        if ((m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == 6) || (m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == -19)) {
                            log.debug(TAG + " activityData => " + activityData);
                            Log.d(TAG, "activityData => " + activityData);

                            // The buffer is copied before it is cleared, so the parser gets a
                            // stable list and the next day's packets start from an empty buffer.
                            ArrayList<Short> mFinalList = new ArrayList<>();
                            mFinalList.addAll(activityData);
                            activityData.removeAll(activityData);
                            parsePreviousDayData(mFinalList);

                            // A one-day request broadcasts at once under the current-day action;
                            // the multi-day download instead checks the day counter below.
                            if(AS97OperationType.equalsIgnoreCase("GETCURRENTDAYACTIVITYDATA"))
                            {
                                getDataForDay = 0;
                                activityData = new ArrayList<>();
                                AS97OperationType = "";
                                Log.d("stepMasterArray","stepMasterArray SIZE => "+stepMasterArray.size());
                                log.debug(TAG + " Number of records to be inserted : SIZE => " + stepMasterArray.size());
                                ArrayList<AS87Measurement> stepMasterArrayToBeInserted = new ArrayList<>();
                                stepMasterArrayToBeInserted.addAll(stepMasterArray);
                                stepMasterArray.removeAll(stepMasterArray);
                                // The sleep data is the JSON of the whole mMapSleepMaster map.
                                // Nothing in this class removes entries from that map, so the JSON
                                // also carries days parsed by earlier downloads.
                                broadcastCurrentDayData(stepMasterArrayToBeInserted,new Gson().toJson(mMapSleepMaster));

                                stepMasterArray = new ArrayList<>();
                            }
                            else {
                                // Until getDataForDay reaches 16, the next block is requested one
                                // second after each completed block; writeGetActivityDataAS97
                                // advances the counter. At 16, all accumulated records go out in a
                                // single broadcast.
                                if (getDataForDay < 16) {
                                    // A fresh list replaces the buffer before the next request, so
                                    // none of the finished day's values carry over.
                                    activityData = new ArrayList<>();
                                    // The next request waits one second on the main handler rather
                                    // than being written from this binder-thread callback. If a
                                    // day's end packet never arrives, the chain stops without a
                                    // broadcast.
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, " =====getDataForDay < 16======= " + getDataForDay);
                                            writeGetActivityDataAS97();
                                        }
                                    }, 1000);
                                } else {
                                    // Last day: the counter and the operation type are reset so
                                    // later packets no longer reach this branch, and the records
                                    // are copied out before the list is emptied.
                                    getDataForDay = 0;
                                    activityData = new ArrayList<>();
                                    AS97OperationType = "";
                                    Log.d("stepMasterArray","stepMasterArray SIZE => "+stepMasterArray.size());
                                    log.debug(TAG + " Number of records to be inserted : SIZE => " + stepMasterArray.size());
                                    ArrayList<AS87Measurement> stepMasterArrayToBeInserted = new ArrayList<>();
                                    stepMasterArrayToBeInserted.addAll(stepMasterArray);
                                    stepMasterArray.removeAll(stepMasterArray);
                                    broadcastData(stepMasterArrayToBeInserted,new Gson().toJson(mMapSleepMaster));
                                    stepMasterArray = new ArrayList<>();
                                }
                            }

                        }
                    }
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 7 && m_data[3] == -2 && m_data[4] == 1 && m_data[5] == -19)// for camera notification
                {
                    // Camera-control packet from the device. OpenCamera either tells an open
                    // camera screen to take a picture or starts that screen.
                    log.debug(TAG + " Open Camera Request ");
                    OpenCamera();
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 16 && m_data[3] == -19)// for find my phone notification
                {
                    // Starts the paging dialog activity in response to the device's request.
                    log.debug(TAG + " find Phone Request");
                    PlayingRingTone();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 9 && m_data[3] == -2) /// Notify Get Alarm Response
                {
                    // Reply to getAlarm, forwarded as raw bytes so the receiver decodes the alarm
                    // fields itself.
                    broadcastGetAlarmResponse(m_data);
                }
                else if(AS97OperationType.equalsIgnoreCase("GETHEARTRATEHISTORYDATA")) {
                    // On ff01, a reply with bytes 4 and 5 both zero means there is no history, so
                    // an empty list is broadcast immediately.
                    if(characteristic.getUuid().toString().equalsIgnoreCase("7905ff01-b5ce-4e99-a40f-4b1e122d00d0"))
                    {
                        Log.d(TAG," => FirstIndication => "+stringBuilder.toString());
                        if(m_data[4]==(byte)0x00 && m_data[5]==(byte)0x00)
                        {
                            ArrayList<PulseMeasurements> pulseMeasurementArrayList = new ArrayList<>();
                            pulseArray = new ArrayList<>();
                            sendPulseMeasurementBroadcast(pulseMeasurementArrayList);
                        }
                    }
                    else if(characteristic.getUuid().toString().equalsIgnoreCase("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {/// Heart rate history data
                        // Data packets on ff02 start DE FE. A packet whose bytes 2 and 3 are zero
                        // is the first one and also carries the total payload length.
                        if(m_data[0] == (byte) 0xDE && m_data[1] == (byte)0xFE) {
                            Log.d(TAG, " => RestNotification => " + stringBuilder.toString());
                            if (m_data[2] == 0x00 && m_data[3] == 0x00) {
                                Log.d(TAG," => 00 00 Notification => "+stringBuilder.toString()+"receivedData.length => "+m_data.length+"hrDataTotalSize => "+hrDataTotalSize);
                                // The total is read as an unsigned 16-bit value, high byte first.
                                // Payload starts at byte 6 in the first packet and at byte 4 in
                                // later ones. Example: with a total of 30, a first 20-byte packet
                                // adds 14 bytes and a second 20-byte packet adds 16, which brings
                                // checksumCount to 30.
                                hrDataTotalSize = ((m_data[4] & 0xFF)<<8)+(m_data[5] & 0xFF);
                                for (int i = 6; i < m_data.length; i++) {
                                    pulseArray.add(m_data[i]);
                                    checksumCount += 1;
                                }
                            } else {
                                Log.d(TAG," => Other than 00 00 Notification => "+stringBuilder.toString()+"receivedData.length => "+m_data.length);
                                for (int i = 4; i < m_data.length; i++) {
                                    pulseArray.add(m_data[i]);
                                    checksumCount += 1;
                                }
                            }

                            if (pulseArray != null) {
                                Log.d(TAG," => pulseArray SIZE : "+pulseArray.size());
                                Log.d(TAG," => checksumCount" + checksumCount + " hrDataTotalSize => "+hrDataTotalSize);
                                // Completion accepts either the exact total or the total plus 2.
                                // The list goes to BleUtilities.prepareHeartrateData and is reset
                                // before the broadcast.
                                if (checksumCount == hrDataTotalSize + 2 || checksumCount == hrDataTotalSize) {
                                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " checksumCount => " + checksumCount + " hrDataTotalSize => "+hrDataTotalSize, 1, true);
                                    ArrayList<PulseMeasurements> pulseMeasurementList = BleUtilities.prepareHeartrateData(pulseArray,getApplicationContext());
                                    pulseArray = new ArrayList<>();
                                    sendPulseMeasurementBroadcast(pulseMeasurementList);
                                }
                            }
                        }

                    }
                }
                else if(m_data[0] == (byte) 0xdE && m_data[1]==(byte) 0x002 && m_data[2]==(byte)0x09 && m_data[3]==(byte)0xFE)/// Delete data notification
                {
                    // Acknowledges deletion of the history; 0x002 is simply 2, so the header
                    // matched is DE 02 09 FE.
                    Log.d(TAG, "=> Delete Data Notification => " + stringBuilder.toString());
                    sendDeleteBroadcast();
                }
                else if(AS97OperationType.equalsIgnoreCase("GETHEARTRATECOUNTHISTORYDATA")) {
                    // Reply to the count request: zero in bytes 4 and 5 ends with an empty
                    // broadcast. Anything else resets the buffer and requests the history, whose
                    // packets then reach the GETHEARTRATEHISTORYDATA branch.
                    Log.d(TAG," => Count => "+stringBuilder.toString());
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " receive GETHEARTRATECOUNTHISTORYDATA ", 1, true);
                    if (m_data[4] == 0 && m_data[5] == 0) {
                        ArrayList<PulseMeasurements> pulseMeasurementArrayList = new ArrayList<>();
                        sendPulseMeasurementBroadcast(pulseMeasurementArrayList);
                    } else {
                        pulseArray = new ArrayList<>();
                        getHeartRateHistoryData();
                    }
                }
            } catch (Exception e) {
                // Any exception while handling a packet, for example from indexing a packet
                // shorter than a header test expects, is logged and the packet is dropped.
                log.error(TAG + " onConnection State Changes error : " + e.getMessage());
            }
        }
    };

    /**
     * Binder for same-process clients. getService returns the running instance, and callers then
     * invoke its public methods directly on their own thread.
     */
    public class MyBinder extends Binder {
        AS97Service getService() {
            return AS97Service.this;
        }
    }

    /**
     * The binder is created once per service instance, so all binds share it.
     */
    public AS97Service() {
        this.myBinder = new MyBinder();
    }

	@Override
	public void onCreate() {
		super.onCreate();

		// The preference files are opened before anything else, because the scan and GATT
		// callbacks read them without a null check.
		sharedPreferences = this.getSharedPreferences("ConnectionPreferences",
				Context.MODE_PRIVATE);
		sharedPreferencesForAlarm = getSharedPreferences("isDeviceAS87",
				Context.MODE_PRIVATE);
		sharedPrefNotificationSets=getSharedPreferences("SharedNotificationSets",Context.MODE_PRIVATE);
		arrayMinutesBlock = new ArrayList<>();

		mHandler = new Handler();
		final BluetoothManager bluetoothManager = (BluetoothManager)getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on a device without Bluetooth. The scanner and scan settings
		// below are then left null, and scanning never starts.
		mBluetoothAdapter = bluetoothManager.getAdapter();

		notificationCallReceiver = new NotificationCallReceiver();
		notificationSmsReceiver = new NotificationSmsReceiver();
		mOtherReceiver=new OtherNotificationReceiver();

		IntentFilter call_intent_filter = new IntentFilter(
				"com.solviria.notification.call");

		IntentFilter sms_intent_filter = new IntentFilter(
				"com.solviria.notification.message");
		sms_intent_filter.setPriority(2147483160);

		IntentFilter social_intent_filter = new IntentFilter(
				"com.solviria.notification.social");

		handler1 = new Handler();
		handler2 = new Handler();
		handler3 = new Handler();
		handler4 = new Handler();
		handler5 = new Handler();
		handler6 = new Handler();
		handler7 = new Handler();
		handler8 = new Handler();
		handler9 = new Handler();

		// Bond-state and adapter-state changes go to bluetoothReceiver; the bond state decides
		// when the notify descriptors are written if bonding finishes after discovery.
		IntentFilter intentFilter = new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		if(mBluetoothAdapter != null) {
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			ScanSettings.Builder builder = new ScanSettings.Builder();
			// Low-latency mode scans at the highest duty cycle, which finds devices fastest and
			// uses the most power; every scan this service starts uses it.
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
			mScanSettings = builder.build();
		}

		bluetoothReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction().toString();
				if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					Log.d(TAG,"BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");

					log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");
					try {
						// The intent's device extra is not read; the decision uses the bond state
						// of connectionBluetoothDevice. It therefore needs a connection that has
						// already recorded a device with a non-empty name.
						if(connectionBluetoothDevice != null && connectionBluetoothDevice.getName() != null && !connectionBluetoothDevice.getName().equalsIgnoreCase("")) {
							Log.d(TAG,"BluetoothReceiver : connectionBluetoothDevice.getBondState() => "+ connectionBluetoothDevice.getBondState());
							log.debug(TAG + " BluetoothReceiver => connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
							// Bonding finished: the two notify descriptors are written 1 s and 2 s
							// later, one at a time, because the GATT client accepts one
							// outstanding operation. If either write cannot start, the device is
							// disconnected.
							if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {

								shouldNotifyOnBondNone =false;
								log.info(TAG+" : AS97 : bluetoothReceiver : BOND_BONDED : ");
								// Posted on mHandler, which onCreate created on the main thread,
								// so these descriptor writes run there after the delay.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (setDescriptor(AS97notifyCharacteritic)) {
											isDescriptor2Failed = false;
											log.debug(TAG + " AS97Characteristic : AS97notifyCharacteritic : Set Descriptor OK!");
											Log.d(TAG, "AS97notifyCharacteritic : Set Descriptor OK!\n");

										} else {
											isDescriptor2Failed = true;
											log.debug(TAG + " AS97Characteristic : DisconnectDevice : AS97notifyCharacteritic : Set Descriptor FAIL!");
											disconnectDevice();
											Log.d(TAG,"AS97notifyCharacteritic : Set Descriptor FAIL!\n");
											log.debug(TAG + " AS97Characteristic : AS97notifyCharacteritic : Set Descriptor FAIL!");

										}
									}
								},1000);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (setDescriptor(AS97notify1Characteristic)){
											isDescriptor3Failed = false;
											log.debug(TAG + " AS97Characteristic : AS97notify1Characteristic : Set Descriptor OK!");
											Log.d(TAG, "AS97notify1Characteristic : Set Descriptor OK!\n");
										} else {
											isDescriptor3Failed = true;
											log.debug(TAG + " AS97Characteristic : DisconnectDevice : AS97notify1Characteristic : Set Descriptor FAIL!");
											disconnectDevice();
											Log.d(TAG,"AS97notify1Characteristic : descriptorSetFailed => "+ isDescriptor3Failed);
											log.debug(TAG + " AS97Characteristic : AS97notify1Characteristic : Set Descriptor FAIL!");
										}
									}
								},2000);

							} else if(connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE){
								// Bond lost: the alert fires only if discovery armed it, and then
								// the device is disconnected and the service stops.
								log.info(TAG+" : AS97 : bondStateChangeReceiver : BOND_NONE : ");
								checkAndShowPasskeyAlert("bondStateChangeReceiver");
								disconnectDevice();
							}
						}

					} catch (Exception e) {
						log.error(TAG + " onReceive : " + e.getMessage());
					}
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action)) {
					// EXTRA_STATE falls back to ERROR when it is missing, and that value matches
					// no branch.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,	BluetoothAdapter.ERROR);
					log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_STATE_CHANGED - state:" + state);

					// With the adapter off, the connection and the scan are gone and no pending bond alert
					// should fire.
					if(state==BluetoothAdapter.STATE_OFF){
						isDeviceConnected=false;
						shouldNotifyOnBondNone=false;
						mScanning=false;
					}
				}
			}
		};

		// Registered on the application context, so onDestroy must unregister it from that same
		// context.
		getApplicationContext().registerReceiver(bluetoothReceiver,intentFilter);

		// From API 33 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED keeps other
		// apps from sending to these three receivers; older versions register without a flag.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(mOtherReceiver, social_intent_filter,Context.RECEIVER_NOT_EXPORTED);
			getApplicationContext().registerReceiver(notificationCallReceiver,call_intent_filter,Context.RECEIVER_NOT_EXPORTED);
			getApplicationContext().registerReceiver(notificationSmsReceiver,sms_intent_filter,Context.RECEIVER_NOT_EXPORTED);
		}else {
			getApplicationContext().registerReceiver(mOtherReceiver, social_intent_filter);
			getApplicationContext().registerReceiver(notificationCallReceiver,call_intent_filter);
			getApplicationContext().registerReceiver(notificationSmsReceiver,sms_intent_filter);
		}

	}

	/**
	 * Works as a one-shot: the flag is cleared as soon as it is found set, so the alert runs at
	 * most once per arming, even when no device is available and nothing is shown. The caller
	 * string only labels the log entry.
	 */
	private void checkAndShowPasskeyAlert(String caller) {
		BluetoothDevice device=null;
		if(mBluetoothGatt!=null)
			device=mBluetoothGatt.getDevice();
		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG+" : "+caller+" : checkAndShowPasskeyAlert ", "shouldNotifyOnBondNone:"+shouldNotifyOnBondNone + (device!=null?", device:"+device.getName():", bleDevice is null") + (bleBondNoneCall!=null?"":", bleBondNoneCall is null"), 1, true);
		if(!shouldNotifyOnBondNone){
			return;
		} else {
			shouldNotifyOnBondNone=false;
		}

		// A device with no name gets no alert, although the flag was already consumed above.
		if(device == null || device.getName() == null){
			return;
		}

		if(bleBondNoneCall != null){
			bleBondNoneCall.alertOnReceivingBondNone("AS95");
		}

		// The built-in alert runs whether or not a listener is registered.
		BleUtilities.alertOnBondNone(this, device, log);
	}

	// =====================================================================================================
	// start scan
	// =====================================================================================================
	public void start() {
		// Starts a scan only when none is running and the adapter is on; see scanLeDevice.
		scanLeDevice(true);
	}

	// =====================================================================================================
	// stop scan
	// =====================================================================================================
	public void stop() {
		// Stops the scan whenever the adapter is on, whether or not a scan is running.
		scanLeDevice(false);
	}

	// =====================================================================================================
	// Scan Device
	// =====================================================================================================
	private void scanLeDevice(final boolean enable) {
		// Starting needs an adapter that is on and no scan already running. Stopping only needs
		// the adapter on; otherwise nothing happens and mScanning keeps its value. The empty
		// filter list reports every advertiser, and the callbacks do the matching.
		if(mBluetoothAdapter!=null && enable && !mScanning && mBluetoothAdapter.isEnabled()) {
			// The scanner is fetched on demand because getBluetoothLeScanner returns null while
			// the adapter is off.
			if(mBluetoothLeScanner==null) {
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			}
			mBluetoothLeScanner.startScan(new ArrayList<> (), mScanSettings, mScanCallback);
			log.debug(TAG + " Ble scanning started.");
			mScanning = true;
		}else if(!enable && mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()) {
			if(mBluetoothLeScanner==null) {
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			}
			mBluetoothLeScanner.stopScan(mScanCallback);
			log.debug(TAG + " Ble scanning stopped.");
			mScanning = false;
		}
	}

	/**
	 * Broadcasts the current AnalogWatchConnected value under the "Connection_Status" extra,
	 * limited to this app's package.
	 */
	private void CheckConnectionStatus() {
		Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_connection_status");
		intent.putExtra("Connection_Status", AnalogWatchConnected);
		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG + " : CheckConnectionStatus : "  , "CheckConnectionStatus",  1,true);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Ends the connection and the service. Writes stop at once through AnalogWatchConnected, the
	 * static gatt is set to null only if the manager already reports it disconnected, and stopSelf
	 * follows the disconnect broadcast. Every caller therefore loses the service instance, not
	 * just the link.
	 */
	public void disconnectDevice() {
		AnalogWatchConnected = false;
		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG+" : " ,  "DisconnectDevice", 1,true);
		try {
			if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
				mBluetoothGatt.getDevice().getName();

				mBluetoothGatt.disconnect();

				if (mBluetoothManager == null) {
					mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
				}

				// disconnect is asynchronous, so the state is usually still connected here; the
				// gatt then stays in place for the state callback to close.
				int connectionState = mBluetoothManager.getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT);

				if(connectionState==BluetoothProfile.STATE_DISCONNECTED){
					mBluetoothGatt = null;
				}

			}

			sendDisconnectBroadcast();

			// Once no client is bound, stopSelf leads to onDestroy, which stops the scan, closes
			// the gatt and unregisters the receivers.
			this.stopSelf();

		} catch (Exception e) {
			log.error(TAG + " disconnectDevice : " + e.getMessage());
		}

	}

	// =====================================================================================================
	// Date_Time
	// =====================================================================================================
	public void writeDateTimeOnAS97Data(int TimeFormat, int UnitValue) {

		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG + " : writeDateTimeOnAS97Data : " , "writeDateTimeOnAS97Data => TimeFormat : " + TimeFormat + " unitValue => " + UnitValue,  1,true);

		// Frame layout: four header bytes, unit, time format, two zero bytes, the year's high byte
		// then low byte, month, day, weekday and the time of day, all in the device's default time
		// zone. The reply is matched by the set-time branch in onCharacteristicChanged.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months start at 0, so March, which Calendar gives as 2, is sent as 3.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);
		int secs = c.get(Calendar.SECOND);

		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday whatever the first day of the week
		// is, so weekday - 1 sends Sunday as 0 and Saturday as 6.
		int weekday = c.get(Calendar.DAY_OF_WEEK);

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		DateFormat date1 = new SimpleDateFormat("Z");
		String localTime = date1.format(currentLocalTime);
		String timeZone = "";
		for (int i_index = 0; i_index < localTime.length(); i_index++) {
			Character c1 = localTime.charAt(i_index);
			if (Character.isDigit(c1)) {
				timeZone = timeZone + c1;
			}
		}
		int timeZoneInt = Integer.parseInt(timeZone);
		if (!localTime.contains("-")) {
			timeZoneInt = timeZoneInt;
		} else {
			timeZoneInt = timeZoneInt << 1;
			timeZoneInt = timeZoneInt >> 1;
		}

		byte timeByteArr[] = new byte[]{
				(byte) 0xBE,
				(byte) 0x01,
				(byte) 0x01,
				(byte) 0xFE,
				(byte) UnitValue,
				(byte) TimeFormat,
				(byte) 0x00,
				(byte) 0x00,
				(byte) (year >> 8 & 0xFF),
				(byte) year,
				(byte) month,
				(byte) date,
				(byte) (weekday - 1),
				(byte) hour,
				(byte) mins,
				(byte) secs
		};

		// sendTimeByteArr is a byte-for-byte copy, so the log line built from the original array
		// shows exactly what is written.
		byte sendTimeByteArr[] = new byte[timeByteArr.length];

		for (int byte_index = 0; byte_index < sendTimeByteArr.length; byte_index++) {
			sendTimeByteArr[byte_index] = timeByteArr[byte_index];

		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendTimeByteArr.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", timeByteArr[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : AS97 Service","writeDateTimeOnAS97Data : write => " + stringBuilderPPG,  1,true);


		writeAS97Data(sendTimeByteArr);
	}

	// =====================================================================================================
	// write_Wear_settings
	// =====================================================================================================
	void writeWearSettingsAS97(int WearHandSetting){
		// Five-byte frame: header 01 0B followed by the hand setting exactly as given. The
		// set-wearing branch in onCharacteristicChanged handles the acknowledgement.
		byte WearHandSettingAs97ByteArr[] = new byte[] {
				(byte) 0xBE,
				(byte) 0x01,
				(byte) 0x0B,
				(byte) 0xFE,
				(byte) WearHandSetting
		};

		byte sendWearHandSettingAs97ByteArry[] = new byte[WearHandSettingAs97ByteArr.length];
		for (int byte_index = 0; byte_index < sendWearHandSettingAs97ByteArry.length; byte_index++) {
			sendWearHandSettingAs97ByteArry[byte_index] = WearHandSettingAs97ByteArr[byte_index];
		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendWearHandSettingAs97ByteArry.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", WearHandSettingAs97ByteArr[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : AS97 Service","writeWearSettingsAS97 : write => " + stringBuilderPPG,  1,true);


		writeAS97Data(sendWearHandSettingAs97ByteArry);
	}

	// =====================================================================================================
	// getDateTimeForAS97
	// =====================================================================================================
	void getDateTimeForAS97(){
		// Four-byte read request. The reply arrives with byte 3 equal to -5, and its fields are
		// only written to the debug log.
		byte TimeByteArray[] = new byte[]{
				(byte) 0xBE,
				(byte) 0x01,
				(byte) 0x01,
				(byte) 0xED,
		};

		byte sendTimeByteArray[] = new byte[TimeByteArray.length];
		for (int byte_index = 0; byte_index < sendTimeByteArray.length; byte_index++) {
			sendTimeByteArray[byte_index] = TimeByteArray[byte_index];

		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendTimeByteArray.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", TimeByteArray[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : ","getDateTimeForAS97 : write => " + stringBuilderPPG,  1,true);


		writeAS97Data(sendTimeByteArray);
	}

	// =====================================================================================================
	// Display Setting
	// =====================================================================================================
	public void writeDisplaySettingsAS97(int showSteps, int showCal, int showDist, int showStapppedSteps, int showMin) {

		// Bytes 8 to 12 carry a fixed item number when the matching flag is exactly 1 and 0xFF
		// otherwise, so a flag of 2 counts as off. Bytes 16, 18 and 19 come from the notification
		// fields, which onStartCommand sets just before this call.
		byte arraySettingData[] = new byte[]{
				(byte) 0xBE,//0
				(byte) 0x01,//1
				(byte) 0x08,//2
				(byte) 0xFE,//3
				(byte) 0x00,//4
				(byte) 0xFF,//5
				(byte) 0x01,//6
				(byte) 0x02,//7
				(showSteps == 1 ? (byte) 0x03 : (byte) 0xFF),//8
				(showCal == 1 ? (byte) 0x04 : (byte) 0xFF),//9
				(showDist == 1 ? (byte) 0x05 : (byte) 0xFF),//10
				(showStapppedSteps == 1 ? 0x06 : (byte) 0xFF),//11
				(showMin == 1 ? (byte) 0x07 : (byte) 0xFF),//12
				(byte) 0x08,//13

				(byte) 0x09, //14
				(byte) 0x0A, //15
				(AS97_notification_calls == 1 ? (byte) 0x0B : (byte) 0xFF), //16 set only when call notifications are enabled
				(byte) 0x0C, //17
				(AS97_notification_messages == 1 ? (byte) 0x0D : (byte) 0xFF),//18
				(AS97_notification_messages == 1 ? (AS97_notification_textmessages == 0 ? (byte) 0xFF : (byte) 0x1D) : (byte) 0xFF)//19
		};

		byte sendArraySettingData[] = new byte[arraySettingData.length];
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			sendArraySettingData[byte_index] = arraySettingData[byte_index];
		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", arraySettingData[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : ","writeDisplaySettingsAS97 : write => " + stringBuilderPPG,  1,true);

		writeAS97Data(sendArraySettingData);
	}

	// =====================================================================================================
	// User Setting
	// =====================================================================================================
	public void writeUserSettingsAS97(int mHeight, int mSexFlag, int mAge){

		// Multi-byte values go out high byte first: height and weight in two bytes, the step
		// target in three. Example: a step target of 10000 (0x2710) is sent as 0x00, 0x27, 0x10.
		// Each value is cut to the bytes shown, so a target above 16777215 loses its top bits.
		byte arraySettingData[] = new byte[] {
				(byte) 0xBE,//0
				(byte) 0x01,//1
				(byte) 0x03,//2
				(byte) 0xFE,//3
				(byte) ((mHeight >> 8) & 0xFF),//4  height
				(byte) mHeight, //5
				(byte) mAge,        //6 age
				(byte) mSexFlag,    //7
				(byte) ((weight >> 8) & 0xFF), 	//8 weight
				(byte) weight, 		//9
				(byte) ((targetSteps >> 16) & 0xFF),//10
				(byte) ((targetSteps >> 8) & 0xFF), //11
				(byte) targetSteps, //12
				(byte) ((stepDistance >> 8) & 0xFF),//13
				(byte) stepDistance, //14
				(byte) sleepGoalHour,//15//sleep Goal
				(byte) sleepGoalMinutes // 16//sleep Goal
		};

		byte sendArraySettingData[] = new byte[arraySettingData.length];
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			sendArraySettingData[byte_index] = arraySettingData[byte_index];
		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", arraySettingData[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : ","writeUserSettingsAS97 : write => " + stringBuilderPPG,  1,true);


		Log.e("HexByteArrayToString",""+ convertHexByteArrayToString(arraySettingData));
		writeAS97Data(sendArraySettingData);

	}

    /**
     * Builds a 19-byte frame: the first five arguments fill bytes 4 to 8 in order, bytes 9 to 16
     * are 0xFE, and totalTarget is split into its quotient and remainder by 60. Example: a
     * totalTarget of 90 sends 1 and 30. onStartCommand supplies status, start hour, start minute,
     * end hour, end minute and reminder minutes.
     */
    public void writeMoveAlarmAS97(int hour, int minute , int am, int startHour ,int startMin, int totalTarget)
    {
        byte[] AS51Setting = new byte[19];
        AS51Setting[0] = (byte) 0xBE; // Header
        AS51Setting[1] = 0x01; // Setting cmd
        AS51Setting[2] = 0x0C;
        AS51Setting[3] = (byte) 0xFE;
        AS51Setting[4] = (byte) (hour);
        AS51Setting[5] = (byte) (minute);
        AS51Setting[6] = (byte) (am);
        AS51Setting[7] = (byte) (startHour);
        AS51Setting[8] = (byte) (startMin);
        AS51Setting[9] = (byte) 0xFE;
        AS51Setting[10] = (byte) 0xFE;
        AS51Setting[11] = (byte) 0xFE;
        AS51Setting[12] = (byte) 0xFE;
        AS51Setting[13] = (byte) 0xFE;
        AS51Setting[14] = (byte) 0xFE;
        AS51Setting[15] = (byte) 0xFE;
        AS51Setting[16] = (byte) 0xFE;
        AS51Setting[17] = (byte) (totalTarget / 60);
        AS51Setting[18] = (byte) (totalTarget % 60);
        byte[] incomingData = new byte[19];
        for (int i = 0; i < incomingData.length; ++i)
        {
            incomingData[i] = AS51Setting[i];
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte byteChar : incomingData) {
            stringBuilder.append(String.format("%X, ", byteChar));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ","writeMoveAlarmAS97 : write => " + stringBuilder , 1, true);
        writeAS97Data(incomingData);
    }

    /**
     * Packs five alarms into one 20-byte frame: the header, one enable mask, then a minute, hour
     * and weekday byte for each alarm in order. Each repeat list must be non-null with at least
     * seven entries, because indexes 0 to 6 are read and a shorter list throws.
     */
    public void writeAlarmAS97(int alarmOneMinute,
                               int alarmOneHour,
                               boolean alarmOneSwitch,
                               ArrayList<Integer> alarmOneWeekRepeat,

                               int alarmTwoMinute,
                               int alarmTwoHour,
                               boolean alarmTwoSwitch,
                               ArrayList<Integer> alarmTwoWeekRepeat,

                               int alarmThreeMinute,
                               int alarmThreeHour,
                               boolean alarmThreeSwitch,
                               ArrayList<Integer> alarmThreeWeekRepeat,

                               int alarmFourMinute,
                               int alarmFourHour,
                               boolean alarmFourSwitch,
                               ArrayList<Integer> alarmFourWeekRepeat,

                               int alarmFiveMinute,
                               int alarmFiveHour,
                               boolean alarmFiveSwitch,
                               ArrayList<Integer> alarmFiveWeekRepeat
                               )

    {
        int alarmOneOnDays;
        int alarmOneMon;
        int alarmOneTue;
        int alarmOneWed;
        int alarmOneThu;
        int alarmOneFri;
        int alarmOneSat;
        int alarmOneSun;

        int alarmTwoOnDays;
        int alarmTwoMon;
        int alarmTwoTue;
        int alarmTwoWed;
        int alarmTwoThu;
        int alarmTwoFri;
        int alarmTwoSat;
        int alarmTwoSun;

        int alarmThreeOnDays;
        int alarmThreeMon;
        int alarmThreeTue;
        int alarmThreeWed;
        int alarmThreeThu;
        int alarmThreeFri;
        int alarmThreeSat;
        int alarmThreeSun;

        int alarmFourOnDays;
        int alarmFourMon;
        int alarmFourTue;
        int alarmFourWed;
        int alarmFourThu;
        int alarmFourFri;
        int alarmFourSat;
        int alarmFourSun;

        int alarmFiveOnDays;
        int alarmFiveMon;
        int alarmFiveTue;
        int alarmFiveWed;
        int alarmFiveThu;
        int alarmFiveFri;
        int alarmFiveSat;
        int alarmFiveSun;

        // Entries 0 to 6 of each list are passed to countWeekDayByteValue in argument order,
        // starting with its first parameter.
        alarmOneMon = alarmOneWeekRepeat.get(0);
        alarmOneTue = alarmOneWeekRepeat.get(1);
        alarmOneWed = alarmOneWeekRepeat.get(2);
        alarmOneThu = alarmOneWeekRepeat.get(3);
        alarmOneFri = alarmOneWeekRepeat.get(4);
        alarmOneSat = alarmOneWeekRepeat.get(5);
        alarmOneSun = alarmOneWeekRepeat.get(6);

        alarmTwoMon = alarmTwoWeekRepeat.get(0);
        alarmTwoTue = alarmTwoWeekRepeat.get(1);
        alarmTwoWed = alarmTwoWeekRepeat.get(2);
        alarmTwoThu = alarmTwoWeekRepeat.get(3);
        alarmTwoFri = alarmTwoWeekRepeat.get(4);
        alarmTwoSat = alarmTwoWeekRepeat.get(5);
        alarmTwoSun = alarmTwoWeekRepeat.get(6);

        alarmThreeMon = alarmThreeWeekRepeat.get(0);
        alarmThreeTue = alarmThreeWeekRepeat.get(1);
        alarmThreeWed = alarmThreeWeekRepeat.get(2);
        alarmThreeThu = alarmThreeWeekRepeat.get(3);
        alarmThreeFri = alarmThreeWeekRepeat.get(4);
        alarmThreeSat = alarmThreeWeekRepeat.get(5);
        alarmThreeSun = alarmThreeWeekRepeat.get(6);

        alarmFourMon = alarmFourWeekRepeat.get(0);
        alarmFourTue = alarmFourWeekRepeat.get(1);
        alarmFourWed = alarmFourWeekRepeat.get(2);
        alarmFourThu = alarmFourWeekRepeat.get(3);
        alarmFourFri = alarmFourWeekRepeat.get(4);
        alarmFourSat = alarmFourWeekRepeat.get(5);
        alarmFourSun = alarmFourWeekRepeat.get(6);

        alarmFiveMon = alarmFiveWeekRepeat.get(0);
        alarmFiveTue = alarmFiveWeekRepeat.get(1);
        alarmFiveWed = alarmFiveWeekRepeat.get(2);
        alarmFiveThu = alarmFiveWeekRepeat.get(3);
        alarmFiveFri = alarmFiveWeekRepeat.get(4);
        alarmFiveSat = alarmFiveWeekRepeat.get(5);
        alarmFiveSun = alarmFiveWeekRepeat.get(6);


        // Each later alarm is added in front, so alarm one ends up as the lowest bit of the mask.
        // Example: alarms one and three on and the rest off build "00101", which parses to 5.
        String ET = "";
        if(!alarmOneSwitch)
            ET = "0"+ET;
        else
            ET = "1"+ET;

        if(!alarmTwoSwitch)
            ET = "0"+ET;
        else
            ET = "1"+ET;

        if(!alarmThreeSwitch)
            ET = "0"+ET;
        else
            ET = "1"+ET;

        if(!alarmFourSwitch)
            ET = "0"+ET;
        else
            ET = "1"+ET;

        if(!alarmFiveSwitch)
            ET = "0"+ET;
        else
            ET = "1"+ET;

        alarmOneOnDays = countWeekDayByteValue(alarmOneMon,alarmOneTue,alarmOneWed,alarmOneThu,alarmOneFri,alarmOneSat,alarmOneSun);

        alarmTwoOnDays = countWeekDayByteValue(alarmTwoMon,alarmTwoTue,alarmTwoWed,alarmTwoThu,alarmTwoFri,alarmTwoSat,alarmTwoSun);

        alarmThreeOnDays = countWeekDayByteValue(alarmThreeMon,alarmThreeTue,alarmThreeWed,alarmThreeThu,alarmThreeFri,alarmThreeSat,alarmThreeSun);

        alarmFourOnDays = countWeekDayByteValue(alarmFourMon,alarmFourTue,alarmFourWed,alarmFourThu,alarmFourFri,alarmFourSat,alarmFourSun);

        alarmFiveOnDays = countWeekDayByteValue(alarmFiveMon,alarmFiveTue,alarmFiveWed,alarmFiveThu,alarmFiveFri,alarmFiveSat,alarmFiveSun);


        byte[] AS51Setting = new byte[]{
                (byte) 0xBE, //Header
                0x01, // Setting cmd
                0x09,
                (byte) 0xFE,
                (byte)Integer.parseInt(ET, 2),//enable Disable

                (byte) (alarmOneMinute),	// time
                (byte) (alarmOneHour),
                (byte) alarmOneOnDays,

                (byte) (alarmTwoMinute),	// time
                (byte) (alarmTwoHour),
                (byte) alarmTwoOnDays,

                (byte) (alarmThreeMinute),	// time
                (byte) (alarmThreeHour),
                (byte) alarmThreeOnDays,

                (byte) (alarmFourMinute),	// time
                (byte) (alarmFourHour),
                (byte) alarmFourOnDays,

                (byte) (alarmFiveMinute),	// time
                (byte) (alarmFiveHour),
                (byte) alarmFiveOnDays,
        };
        // The array literal has exactly 20 elements, so this copy takes all of it.
        byte[] incomingData = new byte[20];
        for (int i = 0; i < incomingData.length; ++i)
        {
            incomingData[i] = AS51Setting[i];
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte byteChar : incomingData) {
            stringBuilder.append(String.format("%X, ", byteChar));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ","writeAlarmAS97 : write => " + stringBuilder , 1, true);
        writeAS97Data(incomingData);
    }

    // The first argument goes to the lowest bit, the last one to bit 6; bit 7 is always set
    public int countWeekDayByteValue(int mon, int tue, int wed, int thu, int fri, int sat, int sun) {
        // Example: Monday and Friday set build "10010001", which is 145 (0x91); no days set give
        // 128. Any non-zero argument counts as set.
        String digit = "1";//bit 8 value
        if(sun == 0)
            digit = digit+"0";
        else
            digit = digit+"1";

        if(sat == 0)
            digit = digit+"0";
        else
            digit = digit+"1";

        if(fri == 0)
            digit = digit+"0";
        else
            digit = digit+"1";

        if(thu == 0)
            digit = digit+"0";
        else
            digit = digit+"1";

        if(wed == 0)
            digit = digit+"0";
        else
            digit = digit+"1";

        if(tue == 0)
            digit = digit+"0";
        else
            digit = digit+"1";

        if(mon == 0)
            digit = digit+"0";
        else
            digit = digit+"1";


        return Integer.parseInt(digit, 2);
    }

    /**
     * Requests one day's activity record for today minus getDataForDay days, then increments
     * getDataForDay so the next call asks for the day before. The operation type is set first so
     * the replies reach the activity branch. Example: with the counter at 0 today is requested,
     * and the counter becomes 1.
     */
    public void writeGetActivityDataAS97() {

        AS97OperationType = "GETACTIVITYDATA";

        Calendar c = Calendar.getInstance();
        log.debug(TAG + " => getDataForDay: " + getDataForDay);
        Log.d("AS97Service","AS97Service  ============= getDataForDay : " + getDataForDay);
        Date date =  yesterday();
        responseDateFormat = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(responseDateFormat.format(date));
        Log.d("Year: ", "" + responseDateFormat.format(date));

        //month
        responseDateFormat = new SimpleDateFormat("MM");
        int month = Integer.parseInt(responseDateFormat.format(date));
        Log.d("Month: ", "" + month);

        //day
        responseDateFormat = new SimpleDateFormat("dd");
        int dayOfMonth = Integer.parseInt(responseDateFormat.format(date));
        Log.d("DayOfMonth: ", "" + dayOfMonth);

        getDataForDay++;
        log.debug(TAG + " After Increment : getDataForDay => " + getDataForDay);
        // Ten-byte request: header 02 01, the year's high and low byte, the month counted from 1,
        // the day, then two zero bytes. The day's data comes back on ff02 and its end packet on
        // ff01, both with 02 01 in bytes 1 and 2.
        byte[] AS51Setting = new byte[]{
                (byte) 0xBE, //Header
                0x02,
                0x01,
                (byte) 0xFE,
                (byte) ((year >> 8) & 0xFF), // MSB of year
                (byte) (year & 0xFF),        // LSB of year
                (byte)(month),
                (byte)(dayOfMonth),
                0x00,
                0x00
        };
        // Length 10 matches the array literal, so the copy is complete.
        byte[] incomingData = new byte[10];
        for (int i = 0; i < incomingData.length; ++i)
        {
            incomingData[i] = AS51Setting[i];
        }

        //write the request to the device
        writeAS97Data(incomingData);

    }

    /**
     * Requests a single day without changing the counter. With getDataForDay at 0, as
     * onStartCommand sets it, yesterday() gives today. Its own operation type makes the completion
     * branch broadcast at once instead of requesting more days.
     */
    public void writeGetCurrentActivityDataAS97() {

        AS97OperationType = "GETCURRENTDAYACTIVITYDATA";
        log.debug(TAG + " => writeGetCurrentActivityDataAS97");
        Date date = yesterday();
        responseDateFormat = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(responseDateFormat.format(date));
        Log.d("Year: ", "" + responseDateFormat.format(date));

        //month
        responseDateFormat = new SimpleDateFormat("MM");
        int month = Integer.parseInt(responseDateFormat.format(date));
        Log.d("Month: ", "" + month);

        //day
        responseDateFormat = new SimpleDateFormat("dd");
        int dayOfMonth = Integer.parseInt(responseDateFormat.format(date));
        Log.d("DayOfMonth: ", "" + dayOfMonth);
        byte[] AS51Setting = new byte[]{
                (byte) 0xBE, //Header
                0x02,
                0x01,
                (byte) 0xFE,
                (byte) ((year >> 8) & 0xFF), // MSB of year
                (byte) (year & 0xFF),        // LSB of year
                (byte)(month),
                (byte)(dayOfMonth),
                0x00,
                0x00
        };
        byte[] incomingData = new byte[10];
        for (int i = 0; i < incomingData.length; ++i)
        {
            incomingData[i] = AS51Setting[i];
        }

        writeAS97Data(incomingData);
    }

    /**
     * Returns the current time moved back getDataForDay calendar days, so 0 gives today and 1 the
     * previous day. The time of day is kept, but callers use only the date part.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -getDataForDay);
        return cal.getTime();
    }

    /**
     * Sends the collected step records as Gson JSON under "stepData" and the sleep-map JSON under
     * "sleepData", to this app only.
     */
    public void broadcastData(ArrayList<AS87Measurement> stepData,String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_requestforActivityData");
        intent.putExtra("stepData", new Gson().toJson(stepData));
        intent.putExtra("sleepData", sleepData);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sends the same payload as broadcastData under the current-day action, so receivers can tell
     * a one-day request from the multi-day download.
     */
    public void broadcastCurrentDayData(ArrayList<AS87Measurement> stepData, String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_requestforCurrentDayActivityData");
        intent.putExtra("stepData", new Gson().toJson(stepData));
        intent.putExtra("sleepData", sleepData);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Packs a two-digit decimal into one byte with the tens in the high nibble: 45 becomes 0x45.
     * Values above 99 do not fit, because the tens no longer fit in one nibble.
     */
    public byte DecimalToBCD(int Value) {
        int result = Value;
        int hi = result / 10;
        int lo = result % 10;
        return (byte) ((byte) (hi << 4) + (byte) lo);
    }

    /**
     * Every outgoing frame passes through here. Nothing is written without a gatt or while
     * AnalogWatchConnected is false. The service and the ff01 characteristic are looked up by UUID
     * on each call, and the connection is closed if either is missing.
     * BluetoothLeApi.writeCharacteristic issues the write, and this method returns nothing to
     * report the outcome.
     */
    private void writeAS97Data(byte[] value) {
        Log.d("writeAS97Data","writeAS97Data : mBluetoothGatt => " + mBluetoothGatt + " AnalogWatchConnected => " + AnalogWatchConnected);
        if (mBluetoothGatt == null) {
            return;
        }
        if (AnalogWatchConnected) {
            // The service and characteristic UUIDs are fixed for this device; every frame goes to
            // characteristic ff01 of service d0a2ff00.
            BluetoothGattService AS51Characteristicforwriting = mBluetoothGatt.getService(UUID.fromString("d0a2ff00-2996-d38b-e214-86515df5a1df"));
            if (AS51Characteristicforwriting == null) {
                // Closing here bypasses disconnectDevice, so no disconnect broadcast is sent from
                // this path and the service keeps running.
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            BluetoothGattCharacteristic characteristic = AS51Characteristicforwriting
                    .getCharacteristic(UUID.fromString("7905ff01-b5ce-4e99-a40f-4b1e122d00d0"));
            if (characteristic == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            characteristic.setValue(value);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < characteristic.getValue().length; i++) {
                stringBuilder.append(String.format("%X, ", characteristic.getValue()[i]));
            }
            log.debug(TAG + " onCharacteristicWrite AS97 => characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")
                    + "Data : " + stringBuilder);

            BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, characteristic);
        }
    }

    /**
     * Tells listeners in this app that the device was disconnected; disconnectDevice calls it
     * before stopping the service.
     */
    public void sendDisconnectBroadcast() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : sendDisconnectBroadcast : ", "sendDisconnectBroadcast", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_disconnect_device");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Tries the scan record's advertised name, then the device's cached name, then the first name
     * record parsed from the raw bytes. The result is trimmed, and an exception or no name at all
     * gives an empty string.
     */
    private String getDeviceName(ScanResult scanResult, List<AdvertisementRecord> records) {
        String deviceName = "";
        try {
            if (scanResult != null) {
                deviceName = scanResult.getScanRecord().getDeviceName();

                if (null == deviceName) {
                    deviceName = scanResult.getDevice().getName();
                    if (null == deviceName) {
                        for (AdvertisementRecord record : records)
                            if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(record);
                                break;
                            }
                    }

                }
            } else {
                for (AdvertisementRecord record : records)
                    if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(record);
                        break;
                    }
            }
        } catch (Exception e) {
            Log.e("ExceptionMessage", e.getMessage());
        }
        return (null != deviceName) ? deviceName.trim() : "";
    }

    /**
     * Writes bytes as lowercase hex separated by spaces. Negative bytes are shifted by 256, so -66
     * prints "be", and values 0 to 15 get a leading zero, so 5 prints "05". A null array gives an
     * empty string.
     */
    public static String convertHexByteArrayToString(byte[] hexByteArray) {
        String byteString = "";
        if (hexByteArray != null) {
            for (int i = 0; i < hexByteArray.length; i++) {
                if (hexByteArray[i] < 0) {
                    byteString = byteString + Integer.toString((hexByteArray[i] + 256), 16) + " ";
                } else if (hexByteArray[i] <= 0xF) {
                    byteString = byteString + "0" + Integer.toString(hexByteArray[i], 16) + " ";
                } else {
                    byteString = byteString + Integer.toString(hexByteArray[i], 16) + " ";
                }
            }
        }
        return byteString;
    }

    /**
     * Sends a 14-byte frame: header 01 02, the year's high and low byte, month, day, weekday
     * counted from 0 for Sunday, a zero byte, hour, minute, second, and the hoursGMT argument cut
     * to one byte. onStartCommand passes the AS97_TimeFormat extra as hoursGMT.
     */
    private void writeTimeZone(int hoursGMT) {
        Calendar calSet = Calendar.getInstance();
        final int year = calSet.get(Calendar.YEAR);
        final int month = calSet.get(Calendar.MONTH) + 1;
        final int day = calSet.get(Calendar.DATE);
        final int hour = calSet.get(Calendar.HOUR_OF_DAY);
        final int minute = calSet.get(Calendar.MINUTE);
        final int second = calSet.get(Calendar.SECOND);
        calSet.setFirstDayOfWeek(Calendar.SUNDAY);
        final int dayOfWeek = calSet.get(Calendar.DAY_OF_WEEK);
        final TimeZone tzUTC = TimeZone.getTimeZone("GMT");
        final Calendar calTZUTC = Calendar.getInstance(tzUTC, Locale.getDefault());
        final Date currentLocalTime = calTZUTC.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        // the offset is represented as "-0300", "-0600", "0000", "+0300", "+0600"
        String currentTimeZoneOffsetString = simpleDateFormat.format(currentLocalTime);
        String currentTimeZoneHourString = "";
        for (int i = 0, length = currentTimeZoneOffsetString.length(); i < length; i++) {
            Character ch = currentTimeZoneOffsetString.charAt(i);
            if (Character.isDigit(ch)) {
                currentTimeZoneHourString += ch;
            }
        }
        int currentTimeZoneHour = Integer.parseInt(currentTimeZoneHourString);
        if (currentTimeZoneOffsetString.contains("-")) {
            currentTimeZoneHour = currentTimeZoneHour << 1 >> 1;
        }
        currentTimeZoneHour = Math.abs(currentTimeZoneHour);
        byte[] AS51Settings = new byte[]{
                (byte) 0xBE, //Header
                0x01, // Setting cmd
                0x02,
                (byte) 0xFE,
                (byte) ((year >> 8) & 0xFF), // MSB of year
                (byte) (year & 0xFF),        // LSB of year
                (byte) (month),
                (byte) (day),
                (byte) ((dayOfWeek - 1)),
                (byte) 0,
                (byte) (hour),
                (byte) (minute),
                (byte) (second),
                (byte) hoursGMT,   	// GMT time zone
        };
        byte[] incomingData = new byte[14];
        for (int i = 0; i < incomingData.length; ++i)
        {
            incomingData[i] = AS51Settings[i];
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte byteChar : incomingData) {
            stringBuilder.append(String.format("%X, ", byteChar));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ","writeTimeZone : write => " + stringBuilder , 1, true);
        writeAS97Data(incomingData);
    }

    //Get activity data of Current day
    private void getCurrentDayActivityData() {

        Calendar c = Calendar.getInstance();


        // Uses the current date directly instead of yesterday(), and leaves AS97OperationType as
        // it is, so its replies go to whichever operation is current.
        Date date = new Date();
        responseDateFormat = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(responseDateFormat.format(date));
        Log.d("Year: ", "" + responseDateFormat.format(date));

        //month
        responseDateFormat = new SimpleDateFormat("MM");
        int month = Integer.parseInt(responseDateFormat.format(date));
        Log.d("Month: ", "" + month);

        //day
        responseDateFormat = new SimpleDateFormat("dd");
        int dayOfMonth = Integer.parseInt(responseDateFormat.format(date));
        Log.d("DayOfMonth: ", "" + dayOfMonth);
        byte[] AS51Setting = new byte[]{
                (byte) 0xBE, //Header
                0x02,
                0x01,
                (byte) 0xFE,
                (byte) ((year >> 8) & 0xFF), // MSB of year
                (byte) (year & 0xFF),        // LSB of year
                (byte)(month),
                (byte)(dayOfMonth),
                0x00,
                0x00
        };
        byte[] incomingData = new byte[10];
        for (int i = 0; i < incomingData.length; ++i)
        {
            incomingData[i] = AS51Setting[i];
        }
        StringBuilder stringBuilder = new StringBuilder();
        byte[] tmpData = new byte[2 * 10];
        for (int i = 0; i < incomingData.length; ++i) {
            stringBuilder.append(String.format("%X, ", incomingData[i]));
            tmpData[i] = incomingData[i];
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs " + " :" + TAG, "getActivityData => Date : " + year + "-" + month + "-" + dayOfMonth + " HEX DATA : " + stringBuilder, 1, true);
        writeAS97Data(incomingData);
    }

    /**
     * Starts a connection attempt: it marks the attempt in isDeviceConnected, stops scanning,
     * closes the previous gatt and posts connectGatt to the main looper. autoConnect is false, so
     * the system tries one direct connection and reports the result through
     * onConnectionStateChange. A null device does nothing.
     */
    private void connectDevice(BluetoothDevice device) {
        if (device != null) {
            log.debug(TAG + " : Connect Device => device : " + device.getName() + " device address : " + device.getAddress());
            isDeviceConnected = true;
            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Stop scanning", 1, true);
            stop();
            // The previous connection is disconnected and closed here; the new one replaces
            // mBluetoothGatt later on the main thread, so until then the field still holds the old
            // object.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });
        }
    }

    /**
     * Carries the fixed device name "AS97" in the deviceName extra.
     */
    private void broadcastForConnectionFailed() {
        Intent intent = new Intent("GATT_CONNECTION_FAILED_AS97");
        intent.putExtra("deviceName", "AS97");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * If the camera activity is already the top task, or the camera cannot be opened, a take-photo
     * broadcast is sent; otherwise the camera activity starts in a new task. On current Android
     * versions getRunningTasks only reports this app's own tasks, and AS97Camera belongs to this
     * app.
     */
    private void OpenCamera() {
        ActivityManager mngr = (ActivityManager) getApplicationContext().getSystemService(Service.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
        log.debug(TAG + " Open Camera OpenCamera List size" + taskList.size());
        for (ActivityManager.RunningTaskInfo task : taskList) {
            log.debug(TAG + " OpenCamera() Camera Request com.dalnenor.bleapi.AS97Camera" + task.topActivity.getClassName());
            // The top activity is compared by its fully qualified class name as a plain string.
            if (task.topActivity.getClassName().equals("com.dalnenor.bleapi.AS97Camera")) {
                TakePhotoBroadcast();
                return;
            }
        }
        log.debug(TAG + "  OpenCamera() isCameraInUse()e" + isCameraInUse());
        if (isCameraInUse()) {
            TakePhotoBroadcast();
        } else {
            log.debug(TAG + "open Camera used Intent.FLAG_ACTIVITY_NEW_TASK");
            Intent intent = new Intent(this, AS97Camera.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks the open camera screen in this app to take a picture.
     */
    private void TakePhotoBroadcast() {
        log.debug(TAG + "TakePhotoBroadcast");
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_action_take_photo");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * An empty list is serialised as the JSON text "[]", which is how receivers learn that no
     * heart-rate history exists.
     */
    private void sendPulseMeasurementBroadcast(ArrayList<PulseMeasurements> attachments) {
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_getPulseData");
        intent.putExtra("PulseData", new Gson().toJson(attachments));
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " Broadcast AS97_REQUEST_FOR_GET_PULSE_DATA ", 1, true);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Probes by opening the default camera and releasing it at once; a RuntimeException means
     * another client holds it, and the method returns true. Camera.open returns null when there is
     * no back-facing camera, and this method then reports the camera as not in use.
     */
    private boolean isCameraInUse() {
        boolean inUse = true;
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (RuntimeException e) {
            inUse = true;
            return inUse;
        } finally {
            if (c != null) {
                try {
                    c.release();
                } catch (Exception e) {
                    log.error(TAG + " isCameraInUse - error:" + e.getMessage() + ", " + e.getCause());
                }
            }
            c = null;
        }
        inUse = false;
        return inUse;
    }

    /**
     * Tells listeners in this app that the device acknowledged deletion of the heart-rate history.
     */
    private void sendDeleteBroadcast() {
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_deleteHeartRateHistoryData");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

	/**
	 * SINGLE_TOP reuses the paging dialog when it is already on top instead of stacking a second
	 * one.
	 */
	private void PlayingRingTone() {
		log.debug(TAG + " PlayingRingTone");
		Intent intent = new Intent(this, PagingDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Formats the byte as unsigned hex and parses it back, giving 0 to 255: -34 becomes "DE" and
	 * then 222.
	 */
	public static int convertByteToInt(byte b)
	{
		String hex = String.format("%X", b);
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Turns one day's raw activity values into a step record and sleep-window entries. The list is
	 * cut into a 20-value header, a 20-value sleep-total block, a 20-value settings block and one
	 * block holding everything after value 60. Step records go to stepMasterArray and sleep
	 * windows go through mMapSleepDetails into mMapSleepMaster; nothing is returned.
	 */
	protected void parsePreviousDayData(List<Short> previousDayDataArray) {
		ArrayList<Short[]> datesArray = new ArrayList<Short[]>();
		ArrayList<ASMeasurementDetails> measuremntDetailsList = new ArrayList<ASMeasurementDetails>();
		if(previousDayDataArray != null && previousDayDataArray.size() > 0){
			int dataSize = previousDayDataArray.size();
			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			boolean nextDate = false;
			int nextDateStartIndex = 0;
			// Blocks are 20 values long up to value 60; nextDateEndIndex holds the current block's
			// length.
			int nextDateEndIndex = 20;

			while (!nextDate) {
				// A block that would run past the end stops the parse. Example: 50 values give
				// blocks 0 to 19 and 20 to 39, then 40 plus 20 exceeds 50, so nothing is recorded
				// for that day.
				if (nextDateStartIndex + nextDateEndIndex > dataSize) {
					log.debug(TAG + " Previous day data incomplete, size => " + dataSize);
					return;
				}
				Short[] smallArray = new Short[nextDateEndIndex];
				int j =0;
				for (int i = nextDateStartIndex; i < nextDateStartIndex + nextDateEndIndex; i++) {
					smallArray[j] = previousDayDataArray.get(i);
					j++;
				}

				nextDateStartIndex = nextDateStartIndex+nextDateEndIndex;

				// After the third block, the fourth takes all remaining values. With exactly 60
				// values the loop ends with three blocks, so no per-slot data is read.
				if(nextDateStartIndex == 60){
					nextDateEndIndex = dataSize - 60;

				}

				datesArray.add(smallArray);

				// All blocks are collected, so they are now parsed in order.
				if(nextDateStartIndex >= dataSize){
					nextDate = true;
					boolean isTodayRecord = false;
					// The pattern has a literal midnight, so every date formats as "yyyy-MM-dd
					// 00:00:00" and dates can be compared as strings.
					SimpleDateFormat dt = new SimpleDateFormat(
							"yyyy-MM-dd 00:00:00");
					Date dc = new Date();
					String currentDate = dt.format(dc);
					Log.d("CurrentDate => ", "CurrentDate => " + currentDate);

					AS87Measurement measurement = new AS87Measurement();
					AS87SleepMeasurements sleepMasterMeasurement = new AS87SleepMeasurements();

					int strideLength = 0;
					int stepYear = 0, stepMonth = 0, stepDay = 0;

					for (int i = 0; i < datesArray.size(); i++) {

						int length = datesArray.get(i).length; // Get Array length for each element
						Short[] value = new Short[length];
						for (int k = 0; k < length; k++) {
							value[k] = datesArray.get(i)[k];

						}

						if (i == 0) { // Index Zero (First Index is the header data)
							// Header block: the year in values 4 and 5 with the high byte first,
							// the month in 6 and the day in 7.
							stepYear = (value[4] & 0xFF) * 256 + (value[5] & 0xFF);
							stepMonth = (value[6] & 0xFF);
							stepDay = (value[7] & 0xFF);
							Calendar cal1 = Calendar.getInstance();
							cal1.set(stepYear, stepMonth - 1, stepDay, 0, 0);
							Date dateStep = cal1.getTime();

							measurement.setDeviceId(43);
							measurement.setMeasurementDate(dt.format(dateStep));
							// Steps in values 8 to 11 and energy in 12 to 15, both 32-bit with the
							// high byte first; the energy is divided by 1000 as a float.
							int totalSteps = (((value[8] & 0xFF) << 24)
									| ((value[9] & 0xFF) << 16) |
									((value[10] & 0xFF) << 8)
									| ((value[11] & 0xFF)));
							measurement.setTotalSteps(totalSteps);
							Log.d("TotalStepss => ", "TotalStepss => " + measurement.getTotalSteps());

							int kKcal = ((value[12] & 0xFF) << 24) | ((value[13] & 0xFF) << 16) |
									((value[14] & 0xFF) << 8)
									| ((value[15] & 0xFF));
							measurement.setDailyKKcal(kKcal/1000f);
							measurement.setDailyCalConsumption(kKcal/1000f);

							// The two-byte distance is scaled by 0.01 for the km fields and by a
							// further 0.621371 for miles. Example: 523 gives 5.23 and about 3.25.
							int distanceCm = ((value[16] & 0xFF) << 8) | ((value[17] & 0xFF));
							int distanceKm = distanceCm;
							measurement.setTotalNormalDistanceKm(distanceKm * 0.01);
							measurement.setTotalDistanceKm(distanceKm * 0.01);
							measurement.setTotalDistanceMiles(measurement.getTotalDistanceKm() * 0.621371);

							// Hours and minutes converted to seconds: values 1 and 30 give (60 +
							// 30) × 60 = 5400.
							int duration = ( ((value[18] & 0xFF) * 60) + ((value[19] & 0xFF)) ) * 60;
							measurement.setTotalDuration(duration);
							measurement.setTotalNormalDuration(measurement.getTotalDuration());

							sleepMasterMeasurement.setDate(dt.format(dateStep));
							sleepMasterMeasurement.setDeviceId(43);
							sleepMasterMeasurement.setIncludeInGraph(true);

							// isTodayRecord picks the slot-parsing variant used below; only
							// records for other days back-fill sleep stages.
							if (currentDate.equalsIgnoreCase(dt.format(dateStep))) {
								isTodayRecord = true;
							}
						} else if (i == 1) {

							// Total sleep comes from values 0 and 1 of the second block, with the
							// high byte first.
							int totalSleep = (((value[0] & 0xFF) * 256) + ((value[1] & 0xFF)));
							sleepMasterMeasurement.setTotalSleep(totalSleep);

						} else if (i == 2) {
							int lengthStride = (value[0] & 0xFF) * 256 + (value[1] & 0xFF);
							strideLength = lengthStride & 0xFFFF;

							measurement.setStrideWalkCm(strideLength);

							// Stride is normalised: above 999 it is divided by 100 and above 250
							// by 10, so 1200 becomes 12 and 700 becomes 70.
							if(measurement.getStrideWalkCm()>999){
								measurement.setStrideWalkCm(measurement.getStrideWalkCm()/100);
							}else if(measurement.getStrideWalkCm()>250){
								measurement.setStrideWalkCm(measurement.getStrideWalkCm()/10);
							}

							// Goal steps come from values 4 to 6 as a 24-bit number and are raised
							// to 1000 when smaller. The sleep goal is the hours in value 7 times
							// 60 plus the minutes in value 8.
							int goalByteOne = ((value[4] & 0xFF) << 16) | ((value[5] & 0xFF) << 8)
									| ((value[6] & 0xFF));

							int goalSteps = ((goalByteOne));
							measurement.setGoal(goalSteps);
							if(measurement.getGoal()<1000){
								measurement.setGoal(1000);
							}

							int goalSleep = ((value[7] & 0xFF) * 60 + (value[8] & 0xFF));
							sleepMasterMeasurement.setGoalSleep(goalSleep);

						} else {
							// Slot block: three-value records of slot number, value and a third
							// byte describe the day's 288 five-minute slots. masterCounter points
							// at the next unread record, and a record is read only while the block
							// has at least masterCounter + 4 values.
							int counter = 0;
							List<Short> mySteps = new ArrayList<Short>();
							List<Short> positionSteps = new ArrayList<Short>();
							if(isTodayRecord){

								int masterCounter = 0;
								int tempCount = 3;
								// For each slot p, the value of the pending record is added to
								// mySteps whether or not its slot number matches; the record is
								// consumed only when its number, or that number plus 256, equals
								// p.
								for (int p = 0; p < 288; p++) {


									if (length >= tempCount + 1) {
										counter = value[masterCounter];
										Short dimesionCount = value[masterCounter + 1];

										int count3 = value[masterCounter + 2];

										mySteps.add(dimesionCount);
										if (counter == p) {
											if (dimesionCount == 0x00 && count3 == 0x00) {
												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											} else if ((dimesionCount == 0x80 ) || (dimesionCount == 0x81) || (dimesionCount == 0x82) || (dimesionCount == 0x83)) {

												positionSteps = new ArrayList<Short>();

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											} else {

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											}
										}
										else {
											// Slot index wraps after 255
											counter = counter +256;
											if(counter==p){
												if (dimesionCount == 0x00 && count3 == 0x00) {
													tempCount = tempCount + 3;
													masterCounter = masterCounter + 3;
												} else if ((dimesionCount == 0x80 ) || (dimesionCount == 0x81) || (dimesionCount == 0x82) || (dimesionCount == 0x83)) {

													positionSteps = new ArrayList<Short>();

													tempCount = tempCount + 3;
													masterCounter = masterCounter + 3;
												} else {

													tempCount = tempCount + 3;
													masterCounter = masterCounter + 3;
												}
											}
										}
									}
									else {
										// No records are left, so the slot is recorded as 0.
										mySteps.add((short) 0);
									}

								}


								// One summary detail per day carries the day's total steps.
								ASMeasurementDetails measurementDetails = new ASMeasurementDetails();
								measurementDetails.setMeasurementDate(measurement.getMeasurementDate());
								measurementDetails.setIncludeInGraph(true);
								measurementDetails.setMeasurementTime(measurement.getMeasurementDate());
								measurementDetails.setMeasurementTimeWithDate(measurement.getMeasurementDate());
								measurementDetails.setNormalDuration(1800); // 30 Mins
								measurementDetails.setStepWalked(measurement.getTotalSteps());
								measuremntDetailsList.add(measurementDetails);
							} else {
								// Same record walk as above, but slots without a matching record
								// are remembered in positionSteps. A matching record with a value
								// from 0x80 to 0x83 overwrites the remembered slots with its
								// value, and a 0/0 record forgets them. Example: records (0, 0x81)
								// and (3, 0x80) leave slots 1 and 2 pending, and the record for
								// slot 3 then sets both to 0x80.
								int masterCounter = 0;
								int tempCount = 3;
								for (int p = 0; p < 288; p++) {
									if (length >= tempCount + 1) {
										counter = value[masterCounter];

										Short dimesionCount = value[masterCounter + 1];

										int count3 = value[masterCounter + 2];

										mySteps.add(dimesionCount);

										// Slot index wraps after 255
										if (counter != p) {
											counter = counter + 256;
										}

										if (counter == p) {
											if (dimesionCount == 0x00 && count3 == 0x00) {
												positionSteps = new ArrayList<Short>();

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											} else if ((dimesionCount == 0x80 ) || (dimesionCount == 0x81) || (dimesionCount == 0x82) || (dimesionCount == 0x83)) {
												// Back-fill skipped slots with this sleep stage
												for (int m = 0; m < positionSteps.size(); m++) {
													mySteps.set(Integer.parseInt(positionSteps.get(m).toString()), dimesionCount);
												}
												positionSteps = new ArrayList<Short>();

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											} else {

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											}
										}
										else {
											// No record matches this slot yet, so it is remembered
											// for a later sleep-stage back-fill.
											positionSteps.add((short) p);
										}
									}
									else {
										mySteps.add((short) 0);
									}

								}


								ASMeasurementDetails measurementDetails = new ASMeasurementDetails();
								measurementDetails.setMeasurementDate(measurement.getMeasurementDate());
								measurementDetails.setIncludeInGraph(true);
								measurementDetails.setMeasurementTime(measurement.getMeasurementDate());
								measurementDetails.setMeasurementTimeWithDate(measurement.getMeasurementDate());
								measurementDetails.setNormalDuration(1800); // 30 Mins
								measurementDetails.setStepWalked(measurement.getTotalSteps());
								measuremntDetailsList.add(measurementDetails);
							}

							/*************** Code For Sleep ******************/
							measurement.setASMeasurementDetails(measuremntDetailsList);
							// Walks the 288 slot values two at a time. Within each pair, the
							// highest value above 0x7F becomes the window's stage, and a pair
							// without such a value has stage 0. previoussleep is reset after every
							// second slot, so each ten-minute window is judged on its own.
							int previoussleep = 0;
							for (int row = 0; row < 288; row++) {
								if (row < mySteps.size()) {
									int sleep = mySteps.get(row);
									// Only sleep stage values (above 0x7F) raise the stage of the current 10 minutes
									if (sleep <= 0x7F || previoussleep >= sleep) {
										sleep = previoussleep;
									}

									previoussleep = sleep;

									// Minute at which this slot ends; every multiple of 10 closes
									// a window that began 10 minutes earlier. Example: row 3 ends
									// at minute 20, so its window is stored under "00:10".
									int discardHours = (row+1)*5;

									if (discardHours % 10 == 0) {

										String[] sleepTime = convertMinutesIntoTime(discardHours - 10, true).split(":");
										String sleepHour = sleepTime[0];
										String sleepMinute = sleepTime[1];

										Date measurementDate = null;
										try {
											measurementDate = dateFormat.parse(measurement.getMeasurementDate());
										} catch (ParseException e) {
											e.printStackTrace();
										}

										// A window with a stage is stored under its start time on
										// the measurement date, for example the key "yyyy-MM-dd
										// 00:10:00" with value 129.
										if (previoussleep > 0) {

											String currentDateTime = "";
											// The shared calendar is reset from the measurement
											// date for each window, so no earlier state carries
											// over.
											calendar.setTime(measurementDate);
											calendar.set(Calendar.HOUR_OF_DAY,
													Integer.parseInt(sleepHour));
											calendar.set(Calendar.MINUTE,
													Integer.parseInt(sleepMinute));
											calendar.set(Calendar.SECOND, 0);
											currentDateTime = sleepDateFormat.format(calendar.getTime());
											mMapSleepDetails.put(currentDateTime, previoussleep);
										} else {
											// A window with no stage ends the current run of
											// sleep. The run's entries are merged into
											// mMapSleepMaster under the date part of the first
											// entry the iterator returns plus " 00:00:00", and a
											// new details map starts. The last window of the day
											// is handled by the end-of-day block below instead.
											if (discardHours != 1440) {
												if (mMapSleepDetails != null && mMapSleepDetails.size() > 0) {
													Iterator<Map.Entry<String, Integer>> sleepDetailsIterator = mMapSleepDetails.entrySet().iterator();
													String existingTime = "";
													if (sleepDetailsIterator.hasNext()) {
														Map.Entry<String, Integer> entry = sleepDetailsIterator.next();
														existingTime = entry.getKey();
													}

													if (existingTime.length() > 0) {
														existingTime = existingTime.substring(0, 10) + " 00:00:00";
														if (mMapSleepMaster.containsKey(existingTime) && mMapSleepMaster.size() > 0) {
															HashMap<String, Integer> mapSleepOld = mMapSleepMaster.get(existingTime);
															mapSleepOld.putAll(mMapSleepDetails);
															mMapSleepMaster.put(existingTime, mapSleepOld);
														} else {
															mMapSleepMaster.put(existingTime, mMapSleepDetails);
														}
													}

													mMapSleepDetails = new HashMap<String, Integer>();
												}
											}
										}
										// End of day (minute 1440): the run is stored under the
										// following day. Setting HOUR_OF_DAY to 24 on a lenient
										// Calendar rolls to midnight of the next day, so a night
										// that runs through the end of a parsed day is filed under
										// the next date.
										if (discardHours == 1440) {
											Calendar cal2 = Calendar.getInstance();
											cal2.set(Calendar.DAY_OF_MONTH, stepDay);
											cal2.set(Calendar.MONTH, stepMonth - 1);
											cal2.set(Calendar.YEAR, stepYear);
											cal2.set(Calendar.HOUR_OF_DAY, 24);
											cal2.set(Calendar.MINUTE, 0);
											cal2.set(Calendar.SECOND, 0);

											String sleepDate = sleepDateFormat.format(cal2.getTime()).substring(0, 10)
													+ " 00:00:00";
											if (mMapSleepMaster != null && mMapSleepDetails != null) {
												if (mMapSleepMaster.containsKey(sleepDate)
														&& mMapSleepMaster.size() > 0) {
													HashMap<String, Integer> mapSleepOld = mMapSleepMaster.get(sleepDate);
													// An existing entry for the next day is merged only
													// when its inner map holds the day key itself as a
													// time. Otherwise the run is filed under the date of
													// its first entry, as in the mid-day case.
													if (mapSleepOld != null && mapSleepOld.size() > 0
															&& mapSleepOld.containsKey(sleepDate)) {
														mapSleepOld.putAll(mMapSleepDetails);
														mMapSleepMaster.put(sleepDate, mapSleepOld);
													} else {
														Iterator<Map.Entry<String, Integer>> sleepDetailsIterator = mMapSleepDetails
																.entrySet().iterator();
														String existingTime = "";
														if (sleepDetailsIterator.hasNext()) {
															Map.Entry<String, Integer> entry = sleepDetailsIterator.next();
															existingTime = entry.getKey();
														}

														if (existingTime.length() > 0) {
															existingTime = existingTime.substring(0, 10)
																	+ " 00:00:00";
															if (mMapSleepMaster.containsKey(existingTime)) {
																HashMap<String, Integer> mapSleepExisting = mMapSleepMaster
																		.get(existingTime);
																mapSleepExisting.putAll(mMapSleepDetails);
																mMapSleepMaster.put(existingTime, mapSleepExisting);
															} else {
																mMapSleepMaster.put(existingTime, mMapSleepDetails);
															}
														}
													}

												} else {
													Iterator<Map.Entry<String, Integer>> sleepDetailsIterator = mMapSleepDetails
															.entrySet().iterator();
													String existingTime = "";
													if (sleepDetailsIterator.hasNext()) {
														Map.Entry<String, Integer> entry = sleepDetailsIterator.next();
														existingTime = entry.getKey();
													}

													if (existingTime.length() > 0) {
														existingTime = existingTime.substring(0, 10) + " 00:00:00";
														if (mMapSleepMaster.containsKey(existingTime)) {
															HashMap<String, Integer> mapSleepOld = mMapSleepMaster
																	.get(existingTime);
															mapSleepOld.putAll(mMapSleepDetails);
															mMapSleepMaster.put(existingTime, mapSleepOld);
														} else {
															mMapSleepMaster.put(existingTime, mMapSleepDetails);
														}
													}
												}
												// The details map always restarts empty after the
												// end-of-day flush, so no window carries into the
												// next parsed day.
												mMapSleepDetails = new HashMap<String, Integer>();
											}
										}
										previoussleep = 0;
									}
								}
							}

							/********************************** code for sleep ends here ******************************/

						}
					}
					boolean isToDay = false;
					// The record is kept only when it has steps, its year is after 2014 and not
					// after the current year, and no stored record has the same measurement date.
					// A duplicate date leaves the first record in place.
					if(measurement.getTotalSteps()>0 && stepYear>2014 && stepYear<=currentYear){
						if(stepMasterArray!=null){
							if(stepMasterArray.size() >0 ){

								// Checks every stored record; isToDay ends true if any of them has
								// the same date.
								for (int index = 0; index < stepMasterArray.size(); index++) {

									if (!stepMasterArray.get(index).getMeasurementDate()
											.equals(measurement.getMeasurementDate())) {
										log.debug(TAG + " Step Record Found for date => " + measurement.getMeasurementDate());
									} else {
										log.debug(TAG + " Found Duplicate for Date => " + measurement.getMeasurementDate());
										isToDay = true;
									}
								}

								if (!isToDay) {
									stepMasterArray.add(measurement);
								}

							}
							else{
								stepMasterArray.add(measurement);
								log.debug(TAG + " stepMasterArray NULL -> Step Record Found for date => " + measurement.getMeasurementDate());
							}
						}
					}
					else{
						log.debug(TAG + " Step Record Error for date => " + measurement.getMeasurementDate() + " year => " + stepYear +" currentYear => "+ currentYear);
					}

				}
			}
		}
	}

	/**
	 * Asks BluetoothManager for this device's GATT connection state; only STATE_CONNECTED counts,
	 * so connecting and disconnecting both return false.
	 */
	public boolean isDeviceConnected(BluetoothDevice device) {
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : isDeviceConnected : ", "isDeviceConnected", 1, true);
		BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {

			log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : true");
			Log.d(TAG,"isDeviceConnected-->true");
			return true;
		} else {
			log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : false");
			Log.d(TAG,"isDeviceConnected-->false");
			return false;

		}
	}


    /**
     * Runs after a successful discovery. It records the known services and characteristics, picks
     * out the three device characteristics by UUID, and enables their descriptors: the write
     * characteristic at once, and the two notify ones 1 s and 2.5 s later when the device is
     * already bonded. For an unbonded device it only arms shouldNotifyOnBondNone.
     */
    private void findSupportedGattServicesWithCharacteristics() {
        log.info(TAG + " : AS97 : findSupportedGattServicesWithCharacteristics() :");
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

            // Only services that SupportedServices can name are recorded. Unknown services are
            // skipped together with their characteristics, so a required characteristic under an
            // unknown service is not found.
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
        // Without all three characteristics, setup stops here: no descriptor is written, and the
        // link stays up with no notifications enabled.
        if (AS97notifyCharacteritic == null || AS97writeCharacteritic == null || AS97notify1Characteristic == null) {
            Log.d("AS97Characteristic", "W285sChar2/3/4 = null\n");
            return;
        }

        // The write characteristic's descriptor is written first, right away. The later writes are
        // delayed so each writeDescriptor call starts after the previous one has finished, since
        // the GATT client accepts one outstanding request at a time.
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

        // The bond state decides who writes the notify descriptors: this method when the device is
        // already bonded, and bluetoothReceiver after BOND_BONDED otherwise. BOND_BONDING matches
        // neither branch, so the receiver handles it once bonding ends.
        if (connectionBluetoothDevice != null) {
            if (connectionBluetoothDevice.getName() != null && !connectionBluetoothDevice.getName().toString().equalsIgnoreCase("")) {
                log.debug(TAG + " connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
                log.info(TAG + " : AS97 : findSupportedGattServicesWithCharacteristics : BOND : " + connectionBluetoothDevice.getBondState());
                if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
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
                } else if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    log.info(TAG + " : AS97 : findSupportedGattServicesWithCharacteristics() : BOND_NONE");
                    shouldNotifyOnBondNone = true;
                }
            }
        }
    }

    /**
     * Turns on local delivery and then writes the Client Characteristic Configuration descriptor:
     * ff01 and ff02 get indications and any other characteristic notifications. It returns true
     * only when the write was started, and the result arrives later in onDescriptorWrite. A null
     * adapter, gatt, characteristic or UUID, or a missing descriptor, gives false.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic characteristic) {
        log.debug(TAG + " AS97Characteristic : setDescriptor : mBluetoothAdapter -->" + mBluetoothAdapter + " -- mBluetoothGatt --" + mBluetoothGatt
                + "--characteristic --" + characteristic + "-- characteristic.getUuid() --" + (characteristic != null ? characteristic.getUuid() : null));
        if (mBluetoothAdapter == null || mBluetoothGatt == null
                || characteristic == null || characteristic.getUuid() == null) {
            return false;
        }

        mBluetoothGatt.setCharacteristicNotification(characteristic, true);

        // Client Characteristic Configuration descriptor
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            if (characteristic.getUuid().toString().equals("7905ff01-b5ce-4e99-a40f-4b1e122d00d0") ||
                    characteristic.getUuid().toString().equals("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }

            if (!mBluetoothGatt.writeDescriptor(descriptor)) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Sent once all three descriptors are set, with the device address under "MACAddress".
     */
    public void openSettingsScreen(String MACAddress) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : openAlarmSettings : ", "openSettingsScreen", 1, true);
        final Intent openAlarmSettings = new Intent("com.dalnenor.bleapi.AS97Service.AS97_request_open_alarm_settings");
        openAlarmSettings.putExtra("MACAddress", MACAddress);
        openAlarmSettings.setPackage(getPackageName());
        sendBroadcast(openAlarmSettings);
    }

    /**
     * Acknowledgement broadcasts like this one are each sent from the matching branch of
     * onCharacteristicChanged and carry no payload.
     */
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

    /**
     * Forwards the whole raw reply under "AlarmData" without decoding it.
     */
    public void broadcastGetAlarmResponse(byte[] buffer) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastGetAlarmResponse : ", "broadcastGetAlarmResponse => " + Arrays.toString(buffer), 1, true);
        final Intent GetAlarmResponse = new Intent("com.dalnenor.bleapi.AS97Service.as97_getAlarm");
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
        // The frame is built from the static callerName and messageType, which the receivers set
        // before calling. Bytes 5 to 17 hold up to 13 name characters, each cast to one byte so
        // only its low 8 bits remain. Example: "Ann" fills bytes 5 to 7.
        byte[] localData = new byte[20];

        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 1;

        int i = 0, j = 5;

        while (j < 20 - 2) {
            if (callerName != null && i < callerName.length) {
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
            builder.append(String.format("%X, ", callDataToWrite[l]));
        }
        Log.d(TAG, " sendMessageNotificationLowerLineDevice => Data to write => " + builder);
        log.debug(TAG + " sendMessageNotificationLowerLineDevice => Data to write => " + builder);

        writeAS97Data(callDataToWrite);
    }

    /**
     * Frame 2 holds up to 15 characters from position 0 in bytes 5 to 19. messageType 18 takes
     * them from messageBody and any other type from messageText. index is left at the number of
     * characters written, where frame 3 continues.
     */
    public void sendMessageNotificationUpperLineDevice() {
        index = 0;
        byte[] localData = new byte[20];

        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 2;

        int i = 0, j = 5;

        if (messageType == 18) {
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

    /**
     * Frame 3 holds the next 15 characters starting at index and then advances index. Example: a
     * 50-character text sends characters 15 to 29 here.
     */
    public void sendMessageThirdNotification() {
        // The local copy shadows the field; the field is updated only after the frame is filled.
        int index = this.index;
        byte[] localData = new byte[20];

        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 3;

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

    /**
     * Frame 4 holds the next 15 characters starting at index and is the last frame of a message.
     * Example: a 45-character text sends characters 30 to 43, leaving out character 44. A
     * 50-character text sends 30 to 44, and characters 45 to 49 are not sent in any frame.
     */
    public void sendMessageForthNotification() {
        int index = this.index;
        byte[] localData = new byte[20];

        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 4;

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

	/**
	 * Listeners register with this filter to receive this service's broadcasts along with adapter
	 * and bond changes; its action literals must match those at the send sites.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_request_open_alarm_settings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_connection_status");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_settime");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_gettime");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setcurrenttimezone");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setMoveAlarm");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_connection_success");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_requestforActivityData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_requestforCurrentDayActivityData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setDisplaySettings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setWearingSettings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setUserSettings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_disconnect_device");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_setAutoSleep");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_getAlarm");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_getPulseData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_deleteHeartRateHistoryData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setAlarmSettings");
		intentFilter.addAction("GATT_CONNECTION_FAILED_AS97");

		return intentFilter;
	}


	/**
	 * Releases what onCreate set up. unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered, so these calls depend on onCreate having registered all
	 * four.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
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
	}
	
	/**
	 * True only when the whole input matches, because matches() anchors both ends. An empty
	 * pattern therefore matches only the empty string.
	 */
	public static boolean isInputValid(String regexStr,String inputStr)    {
		return Pattern.compile(regexStr).matcher(inputStr).matches();  
	}
	
	/**
	 * Reads the language code of the system configuration, not the app's own. It picks which
	 * localized ticker prefix is removed, and an error returns "", which matches no language
	 * branch.
	 */
	private String getDefaultLocale() {
		String language = "";
		try {
			//First get country and language from android system config
			Resources res = Resources.getSystem();
			Configuration conf = res.getConfiguration();
			Locale currentLocale = conf.locale;
			language = currentLocale.getLanguage();
			String country = currentLocale.getCountry();
		} catch (Exception e) {
			log.error(TAG, e);
			language = "";
		}
		return language;
	}
	
	/**
	 * Tells listeners in this app that the device acknowledged the time-zone frame.
	 */
	private void broadcastSetTimeZone(){
		Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_setcurrenttimezone");
		intent.setPackage(this.getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Second call frame, sent 50 ms after the first is acknowledged: header BE 06 01 FE 0A, then
	 * callerName characters 0 to 9 in bytes 5 to 14, and 0xFF up to byte 19. Example:
	 * "ABCDEFGHIJKLMN" sends "ABCDEFGHIJ".
	 */
	public void sendCallNotificationUpperLineDevice() {

		byte[] senddata = new byte[20];
		senddata[0] = (byte)0xBE;
		senddata[1] = (byte)0x06;
		senddata[2] = (byte)0x01;
		senddata[3] = (byte)0xFE;
		senddata[4] = (byte)0x0A;


		int counter = 0;
		for (int i = 5; i < 15; i++) {
			if(callerName!=null && counter<callerName.length)
			{
				senddata[i] = (byte) callerName[counter];
				counter++;
			}
			else
			{
				senddata[i] = (byte) 0xFF;
			}

		}

		senddata[15] = (byte)0xFF;
		senddata[16] = (byte)0xFF;
		senddata[17] = (byte)0xFF;
		senddata[18] = (byte)0xFF;
		senddata[19] = (byte)0xFF;


		byte[] writeData =  new byte[20];
		for(int i =0;i<writeData.length;i++)
		{
			writeData[i]=senddata[i];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < writeData.length; i++) {
			sb.append(String.format("%X, ", writeData[i]));
		}
		
		Log.d(TAG, " sendCallNotifications => Data to write => " + sb);
		log.debug(TAG + " sendCallNotifications =>" + " Data to write => " + sb);

		writeAS97Data(writeData);
	}


	/**
	 * Turns a number of minutes into "HH:MM" and wraps hours past 23. Example: 1500 gives 25
	 * hours, wrapped to "01:00"; with appendLeadingZero false, 65 gives "1:05". The minute is
	 * always padded to two digits.
	 */
	public static String convertMinutesIntoTime(int minutes, boolean appendLeadingZero)
	{
		int hour = minutes / 60;
		int minute = minutes % 60;

		while(hour > 23)
		{
			hour -= 24;
		}

		String hourString = String.valueOf(hour);
		String minuteString = String.valueOf(minute);
		if(hourString.length() != 2 && appendLeadingZero)
			hourString = "0" + hourString;
		if(minuteString.length() != 2)
			minuteString = "0" + minuteString;

		return hourString + ":" + minuteString;
	}

	/**
	 * First call frame: header BE 06 02 FE 0B, then the static callerName from index 10 in bytes 5
	 * to 15, so only names longer than 10 characters put any text here. Example: "ABCDEFGHIJKLMN"
	 * sends "KLMN", and an 8-character name sends only 0xFF. Its acknowledgement triggers the
	 * frame with the first ten characters.
	 */
	public void sendCallNotificationLowerLineDevice(int hour, int minutes, char[] device_name) {

		byte[] senddata = new byte[20];

		senddata[0] = (byte)0xBE;
		senddata[1] = (byte)0x06;
		senddata[2] = (byte)0x02;
		senddata[3] = (byte)0xFE;
		senddata[4] = (byte)0x0B;

		int counter = 10;
		for (int i = 5; i < 16; i++) {
			if(callerName!=null && callerName.length > 10 && counter<callerName.length)
			{
				senddata[i] = (byte) callerName[counter];
				counter++;
			}
			else
			{
				senddata[i] = (byte) 0xFF;
			}
		}

		senddata[16] = (byte)0xFF;
		senddata[17] = (byte)0xFF;
		senddata[18] = (byte)0xFF;
		senddata[19] = (byte)0xFF;

		byte[] writeData =  new byte[20];
		for(int i =0;i<writeData.length;i++)
		{
			writeData[i]=senddata[i];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < writeData.length; i++) {
			sb.append(String.format("%X, ", writeData[i]));
		}

		log.debug(TAG + " sendCallNotificationLowerLineDevice =>" + " Data to write => " + sb);

		writeAS97Data(writeData);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		alarmNumber = 0;
		// A null intent arrives when the system restarts this START_STICKY service, and then
		// nothing runs. For a real intent each boolean extra is checked in a fixed order, so one
		// intent can trigger several commands, whose frames are written back to back.
		if (intent != null) 
		{
			// Clearing the operation type means a command that arrives during an activity or
			// heart-rate download stops further packets of that download from reaching their
			// branch, unless the command starts a new download.
			AS97OperationType = "";
			if(intent.getBooleanExtra("AS97_Watch_Scanning",false)){
				flagForReConnect = 0;

				HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : onStartCommand : ", 
						"AnalogWatchConnected:" + AnalogWatchConnected
						+ (connectionBluetoothDevice != null ? ", connectionBluetoothDevice BondState:" + connectionBluetoothDevice.getBondState() : ", connectionBluetoothDevice is null"), 1, true);
				// When not connected, a stored device already in the paired list is connected
				// directly, and a scan starts only if it is not found. When connected, the status
				// is broadcast again if the device is bonded or an address is stored.
				if(!AnalogWatchConnected) {
					if(!isDeviceAddedAndFoundInBlePairedList()) {
						//scanning for device
						scanLeDevice(true);
					}
				} else {
					//GATT_Connected
					if(connectionBluetoothDevice != null && connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED ||
							sharedPreferences.getString("AS97_MACAdress", null) != null ) {
						CheckConnectionStatus();
					}
				}
			}
			
			if(intent.getBooleanExtra("disconnectService",false)){
				disconnectDevice();
			}
			
			if(intent.getBooleanExtra("AS97_setTime", false)){
				// Both values default to 1 when the caller leaves out the format or unit extra.
				int AS97_TimeFormat = intent.getIntExtra("AS97_TimeFormat",0x01);
				int AS97_UnitValue = intent.getIntExtra("AS97_UnitValue",0x01);

				writeDateTimeOnAS97Data(AS97_TimeFormat,AS97_UnitValue);
			}

			
			if(intent.getBooleanExtra("AS97_setTimeZone", false)){

				int AS97_TimeFormat = intent.getIntExtra("AS97_TimeFormat",0x01);
				// The time-format extra is passed on as the zone value that writeTimeZone puts in
				// the frame's last byte.
				writeTimeZone(AS97_TimeFormat);
			}
			

			
			if(intent.getBooleanExtra("AS97_DisplaySettings", false))
			{
				int AS97_CaloriesBurned = intent.getIntExtra("AS97_CaloriesBurned",0x0);
				int AS97_Distance = intent.getIntExtra("AS97_Distance",0x0);
				int AS97_Duration = intent.getIntExtra("AS97_Duration",0x0);
				int AS97_Target = intent.getIntExtra("AS97_Target",0x0);
				int AS97_TargetStatus = intent.getIntExtra("AS97_TargetStatus",0x0);
				// These three fields must be set before writeDisplaySettingsAS97 runs, because it
				// reads them for the notification bytes. The five local values fill its show-flag
				// parameters by position.
				AS97_notification_calls = intent.getIntExtra("AS97_Calls",0x0);
				AS97_notification_messages = intent.getIntExtra("AS97_Messages",0x0);
				AS97_notification_textmessages = intent.getIntExtra("AS97_MessageContent",0x0);

				writeDisplaySettingsAS97(AS97_CaloriesBurned,AS97_Distance,AS97_Duration,AS97_Target,AS97_TargetStatus);
			}
			if(intent.getBooleanExtra("AS97_WearSettings", false)){
				int AS97_DisplayAlignment = intent.getIntExtra("AS97_DisplayAlignment",0x0);

				writeWearSettingsAS97(AS97_DisplayAlignment);
			}

			
			if(intent.getBooleanExtra("AS97_SetUserSettings", false)){
				// Cached in fields because writeUserSettingsAS97 reads them from the instance;
				// only height, gender and age are passed as arguments.
				weight = intent.getIntExtra("AS97_weight",0x0);

				targetSteps = intent.getIntExtra("AS97_GoalValue",0x0);

				stepDistance = intent.getIntExtra("AS97_StepDistance",0x0);

				sleepGoalHour = intent.getIntExtra("AS97_SleepGoalHour",0x0);
				sleepGoalMinutes = intent.getIntExtra("AS97_SleepGoalMinutes",0x0);

				int AS97_Gender = intent.getIntExtra("AS97_Gender",0x0);
				int AS97_Age = intent.getIntExtra("AS97_Age",0x0);
				int AS97_Height = intent.getIntExtra("AS97_Height",0x0);

				writeUserSettingsAS97(AS97_Height, AS97_Gender, AS97_Age);
			}
			
			if(intent.getBooleanExtra("AS97_setMoveAlarm", false)){

				MoveAlarmStatus = intent.getIntExtra("AS97_setMoveAlarmStatus", 0x0);

				StartHour = intent.getIntExtra("AS97_setMoveAlarmStartHour", 0x0);

				StartMiniute = intent.getIntExtra("AS97_setMoveAlarmStartMiniute", 0x0);

				EndHour = intent.getIntExtra("AS97_setMoveAlarmEndHour", 0x0);

				EndMiniute = intent.getIntExtra("AS97_setMoveAlarmEndMiniute", 0x0);

				ReminderMiniute = intent.getIntExtra("AS97_setMoveAlarmReminderMiniute", 0x0);


				writeMoveAlarmAS97(MoveAlarmStatus,StartHour,StartMiniute,EndHour,EndMiniute,ReminderMiniute);
			}
			
			if(intent.getBooleanExtra("AS97_setAlarm", false))
			{
				String alarmTime1 = intent.getStringExtra("AS97_setAlarm_AlarmTime1");
				boolean status1 = intent.getBooleanExtra("AS97_setAlarm_Status1",false);
				ArrayList<Integer> weekdayList1 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays1");

				String alarmTime2 = intent.getStringExtra("AS97_setAlarm_AlarmTime2");
				boolean status2 = intent.getBooleanExtra("AS97_setAlarm_Status2",false);
				ArrayList<Integer> weekdayList2 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays2");

				String alarmTime3 = intent.getStringExtra("AS97_setAlarm_AlarmTime3");
				boolean status3 = intent.getBooleanExtra("AS97_setAlarm_Status3",false);
				ArrayList<Integer> weekdayList3 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays3");

				String alarmTime4 = intent.getStringExtra("AS97_setAlarm_AlarmTime4");
				boolean status4 = intent.getBooleanExtra("AS97_setAlarm_Status4",false);
				ArrayList<Integer> weekdayList4 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays4");

				String alarmTime5 = intent.getStringExtra("AS97_setAlarm_AlarmTime5");
				boolean status5 = intent.getBooleanExtra("AS97_setAlarm_Status5",false);
				ArrayList<Integer> weekdayList5 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays5");

				int hour1 = 0; int min1 = 0;  int hour2=0;int min2=0;int hour3=0;int min3=0;int hour4=0;int min4=0;
				int hour5=0;int min5=0;

				log.info("-alarmTime1-", alarmTime1);
				// A time is parsed only when it contains ':'. "7:05" gives 7 and 5, a missing
				// value keeps 0, and a non-numeric part throws NumberFormatException out of
				// onStartCommand.
				if(!TextUtils.isEmpty(alarmTime1) && alarmTime1.contains(":")) {
					String sTime [] = alarmTime1.split(":");
					hour1 = Integer.parseInt(sTime[0]);
					min1 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime2) && alarmTime2.contains(":")) {
					String sTime [] = alarmTime2.split(":");
					hour2 = Integer.parseInt(sTime[0]);
					min2 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime3) && alarmTime3.contains(":")) {
					String sTime [] = alarmTime3.split(":");
					hour3 = Integer.parseInt(sTime[0]);
					min3 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime4) && alarmTime4.contains(":")) {
					String sTime [] = alarmTime4.split(":");
					hour4 = Integer.parseInt(sTime[0]);
					min4 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime5) && alarmTime5.contains(":")) {
					String sTime [] = alarmTime5.split(":");
					hour5 = Integer.parseInt(sTime[0]);
					min5 = Integer.parseInt(sTime[1]);
				}

				alarmtime1="04:30";
				alarmtime2="00:00";
				alarmtime3="00:00";
				alarmtime4="00:00";
				alarmtime5="00:00";
				alarm1_day1 = 0;
				alarm1_day2 = 0;
				alarm1_day3 = 0;
				alarm1_day4 = 0;
				alarm1_day5 = 0;
				alarm1_day6 = 0;
				alarm1_day7 = 0;

				List<Integer> mode1 = new ArrayList<>();
				mode1.add(alarm1_day1);
				mode1.add(alarm1_day2);
				mode1.add(alarm1_day3);
				mode1.add(alarm1_day4);
				mode1.add(alarm1_day5);
				mode1.add(alarm1_day6);
				mode1.add(alarm1_day7);
				// Each weekday list must be present with at least seven entries, or writeAlarmAS97
				// throws.
				writeAlarmAS97(hour1,min1,status1,weekdayList1,hour2,min2,status2,weekdayList2,hour3,min3,status3,weekdayList3,hour4,min4,status4,weekdayList4,hour5,min5,status5,weekdayList5);
			}

			if(intent. getBooleanExtra("AS97_getActivityData" ,false))
			{
				String s = TAG;
				Log.d(s, "getActivityDataAS97");
				log.debug(s + ": onStartCommand : isGetActivityData : writeGetActivityDataAS97");
				// The download starts one second later with stepMasterArray emptied. getDataForDay
				// starts at 0, so the first request is for today and the chain ends after days 0
				// to 15, which is 16 requests.
				getDataForDay = 0;
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						stepMasterArray = new ArrayList<>();
						// Stores when the transfer began, in epoch milliseconds, under
						// ActivityDeviceLastDataTransferredTime.
						sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", (new Date()).getTime()).commit();
						Log.d(TAG, "getDataForDay ===== > " + getDataForDay);
						writeGetActivityDataAS97();
					}
				}, 1000);
			}

			if(intent. getBooleanExtra("AS97_getCurrentDayActivityData" ,false))
			{
				String s = TAG;
				Log.d(s, "isGetCurrentDayActivityData");
				log.debug(s + ": onStartCommand : isGetCurrentDayActivityData : writeGetCurrentActivityDataAS97");
				getDataForDay = 0;
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						stepMasterArray = new ArrayList<>();
						writeGetCurrentActivityDataAS97();
					}
				}, 1000);
			}
			
			if(intent. getBooleanExtra("AS97_getOtherDayActivityData" ,false))
			{
				String s = TAG;
				Log.d(s, "isGetOtherDayActivityData");
				log.debug(s + ": onStartCommand : isGetOtherDayActivityData : writeGetActivityDataAS97");
				// Starting at 1 makes the first request yesterday; the same chain still stops
				// after day 15, so 15 days are fetched.
				getDataForDay = 1;
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						stepMasterArray = new ArrayList<>();
						sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", (new Date()).getTime()).commit();
						writeGetActivityDataAS97();
					}
				}, 1000);
			}
			
			// disconnectDevice already calls stopSelf; stop() then ends any scan that is still
			// running.
			if(intent.getBooleanExtra("StopDeviceScanning", false)) {
				disconnectDevice();
				stop();
			}
			if(intent.getBooleanExtra(AS97Service.INTENT_AS97_setAutoSleepSetting, false)) {
				boolean isAutoSleep 	= intent.getBooleanExtra(AS97Service.INTENT_AS97_setAutoSleep, false); 
				boolean isReminder  	= intent.getBooleanExtra(AS97Service.INTENT_AS97_setAutoSleepReminder, false);
				int startHour 			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_Start_Hr, 0x0);
				int startMinute			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_Start_Min, 0x0);
				int endHour 			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_End_Hr, 0x0);
				int endMinute 			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_End_Min, 0x0);
				int ReminderBeforMinuteStarHour = intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr, 0x0);
				int ReminderBeforMinuteStarMinute = intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min, 0x0);
				writeAutoSleepAS97(isAutoSleep, isReminder, startHour, startMinute, endHour, endMinute, ReminderBeforMinuteStarHour , ReminderBeforMinuteStarMinute);
			}
			if(intent.getBooleanExtra("com.dalnenor.bleapi.AS97Service.as97_getAlarm", false)) {
				getAlarm();
			}
			
			if(intent.getBooleanExtra("com.dalnenor.bleapi.AS97Service.as97_getHeartRateHistoryData", false)) {
				// The payload counter restarts before the count request; the history itself is
				// requested later, from onCharacteristicChanged, once the count is known.
				checksumCount = 0;
				getCountForHeartRateHistoryData();
			}
			
			if(intent.getBooleanExtra("com.dalnenor.bleapi.AS97Service.as97_deleteHeartRateHistoryData", false)) {
				deleteHeartRateHistoryData();
			}
		}
		
		return START_STICKY;
	}
    public enum SleepType {
        DEEPSLEEP(2),LIGHTSLEEP(1),AWAKE(0);
        private int value;
        SleepType(int value)
        {
            this.value=value;
        }
        public int getValue()
        {
            return value;
        }
    }



    /**
     * Maps a raw stage value to a SleepType code: 128 to 2, 129 and 130 to 1, and 131 or any other
     * value to 0. The raw values are the 0x80 to 0x83 stages kept in the sleep maps.
     */
    public static int sleepMode(int value) {
        int mode = 0;
        switch (value) {
            case 128:
                mode = SleepType.DEEPSLEEP.getValue();
                break;
            case 129:
                mode = SleepType.LIGHTSLEEP.getValue();
                break;
            case 130:
                mode = SleepType.LIGHTSLEEP.getValue();
                break;
            case 131:
                mode = SleepType.AWAKE.getValue();
                break;
            default:
                mode = SleepType.AWAKE.getValue();
                break;
        }
        return mode;
    }

    /**
     * Sets the operation type before writing, so the history packets that follow reach the
     * GETHEARTRATEHISTORYDATA branch.
     */
    public void getHeartRateHistoryData() {
        Log.d(TAG, " => getHeartRateHistoryData");
        AS97Service.AS97OperationType = "GETHEARTRATEHISTORYDATA";
        byte[] dataToSend = {};
        writeAS97Data(dataToSend);
    }

    /**
     * Sets the count operation type; the count in the reply decides whether the history is
     * requested.
     */
    public void getCountForHeartRateHistoryData() {
        Log.d(TAG, " => getCountForHeartRateHistoryData");
        AS97Service.AS97OperationType = "GETHEARTRATECOUNTHISTORYDATA";
        byte[] dataToSend = {};
        writeAS97Data(dataToSend);
    }
    /**
     * Clears the operation type so the deletion reply is matched by its own header branch rather
     * than by the heart-rate history branch, which is tested first.
     */
    public  void  deleteHeartRateHistoryData(){
        AS97Service.AS97OperationType="";
        byte[] data = {};
       writeAS97Data(data);
    }

    /**
     * Builds a 17-byte frame: enable flag, start hour and minute, two reminder values (each 0xFE
     * when the second flag is off), end hour and minute, then six zero bytes. Its acknowledgement
     * triggers broadcastSetAutoSleep.
     */
    public void writeAutoSleepAS97(boolean isAutoSleedEnabled, boolean isAutoSleepDontDisturb, int fromHours, int fromMinutes, int toHours, int toMinutes, int minValue, int maxValue) {
        byte[] autoSleepWriteToAS97 = new byte[17];
        autoSleepWriteToAS97[0] = (byte) 0xBE;
        autoSleepWriteToAS97[1] = (byte) 0x01;
        autoSleepWriteToAS97[2] = (byte) 0x07;
        autoSleepWriteToAS97[3] = (byte) 0xFE;

        autoSleepWriteToAS97[4] = isAutoSleedEnabled ? (byte) 0x01 : (byte) 0x00;
        autoSleepWriteToAS97[5] = (byte) fromHours;
        autoSleepWriteToAS97[6] = (byte) fromMinutes;
        autoSleepWriteToAS97[7] = (byte) (isAutoSleepDontDisturb ? minValue : 0xFE);  //FE Unset
        autoSleepWriteToAS97[8] = (byte) (isAutoSleepDontDisturb ? maxValue : 0xFE);  //FE Unset
        autoSleepWriteToAS97[9] = (byte) toHours;
        autoSleepWriteToAS97[10] = (byte) toMinutes;

        autoSleepWriteToAS97[11] = (byte) 0x00;
        autoSleepWriteToAS97[12] = (byte) 0x00;
        autoSleepWriteToAS97[13] = (byte) 0x00;
        autoSleepWriteToAS97[14] = (byte) 0x00;
        autoSleepWriteToAS97[15] = (byte) 0x00;
        autoSleepWriteToAS97[16] = (byte) 0x00;

        byte[] autoSleepDataArray = new byte[17];

        for (int i = 0; i < 17; i++) {
            autoSleepDataArray[i] = autoSleepWriteToAS97[i];
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "write auto sleep : write => " + Arrays.toString(autoSleepDataArray), 1, true);
        Log.d(TAG,"HexByteArrayToString"+convertHexByteArrayToString(autoSleepWriteToAS97));
        writeAS97Data(autoSleepDataArray);
    }

    /**
     * Four-byte read request; the reply, with -2 in byte 3, is forwarded raw by
     * broadcastGetAlarmResponse.
     */
    public void getAlarm() {
        byte[] dataToSend = {(byte) 0xBE, 0x01, 0x09, (byte) 0xED};
        writeAS97Data(dataToSend);

    }

    /**
     * With an address stored, asks BleUtilities for a paired device with that address. If one is
     * found it starts connectDevice and returns true, so the caller skips scanning. No stored
     * address or no paired match returns false.
     */
    private boolean isDeviceAddedAndFoundInBlePairedList() {
        String list_device_mac_id = sharedPreferences.getString("AS97_MACAdress", null);
        if (list_device_mac_id != null) {
            BluetoothDevice device = BleUtilities.getExistingPairedDevice(mBluetoothAdapter, log, "".toLowerCase(), sharedPreferences.getString("AS97_MACAdress", null));
            if (device != null) {
                log.info(TAG+" isDeviceAddedAndFoundInBlePairedList - started connectDevice flow");
                connectDevice(device);
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a single listener for lost-bond alerts; a later call replaces it. With null stored,
     * the built-in alert still runs on its own.
     */
    public static void registerBondChange(BleBondNoneCallback listener) {
        bleBondNoneCall = listener;
    }

    /**
     * Every bind gets the same binder object.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return myBinder;
    }

    /**
     * Handles call-notification intents. When AS97Calls is not turned off and the title is not
     * empty, the title becomes the static callerName and the first call frame is written; the rest
     * follows from the device's acknowledgement.
     */
    public class NotificationCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.solviria.notification.call") && intent.hasExtra("NotificationFrom")) {
                String packageName = intent.getStringExtra("NotificationFrom");
                String title = intent.getStringExtra("title");
                intent.getStringExtra("messageText");

                log.debug(TAG+" : Notification Listener request : Package Name => "+packageName);

                log.debug(TAG+" : AS97Service : AS97Calls : "+sharedPrefNotificationSets.getInt("AS97Calls",0));
                // getInt falls back to 1, so calls are forwarded unless a stored value turns them
                // off.
                if(sharedPrefNotificationSets.getInt("AS97Calls",1) == 1) {
                try {
                    if (TextUtils.isEmpty(title)) {
                        return;
                    }
                    if (!isInputValid("", title))
                        title = title.replaceAll("\\P{InBasic_Latin}", "");
                    char[] CNameArray = title.toCharArray();
                    int dataLength = CNameArray.length;
                    callerNameLength = dataLength;
                    callerName = title.toCharArray();
                    log.debug(TAG+" AS97Service : Ready to write CALL data on AS97 : datalength: "+dataLength + "---CNameArray--"+Arrays.toString(title.toCharArray()));
                    sendCallNotificationLowerLineDevice(0, dataLength, title.toCharArray());
                } catch (Exception e) {
                    // On any exception the frame is still sent once from this catch block.
                    log.error(TAG+" NotificationCallReceiver:onReceive error :" + Log.getStackTraceString(e));
                    sendCallNotificationLowerLineDevice(0, title.length(), title.toCharArray());
                }
            }
        }
    }
    }

    /**
     * Handles message notifications. The title, cut to 11 characters when longer than 12, becomes
     * callerName and the text becomes messageBody. Frame 1 is written, and frames 2 to 4 follow
     * the device's acknowledgements.
     */
    public class NotificationSmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // messageType is set to 18 before any check, so even an ignored intent changes which
            // acknowledgements match and which text the later frames read.
            messageType = 18;
            log.info("AS97 SMS onReceive");
            if (intent.hasExtra("NotificationFrom") && sharedPrefNotificationSets.getInt("AS97Messages",1) != 0 &&  intent.getAction().equals("com.solviria.notification.message")) {
                String packageName = intent.getStringExtra("NotificationFrom");
                String title = intent.getStringExtra("title");
                String messageText = intent.getStringExtra("messageText");
                log.debug(TAG+" : Notification Listener request : Package Name => "+packageName);
                log.debug(TAG+" : AS87Service : isAS97Notificationenabled : "+sharedPreferences.getBoolean("isAS97Notificationenabled", false));
                if (title == null)
                    title = "";
                try {
                    // Example: a 13-character title keeps its first 11 characters, while a
                    // 12-character title is kept whole.
                    if (title.length() > 12) {
                        title = title.subSequence(0, 11).toString();
                    }
                    if (!isInputValid("", title))
                        title = title.replaceAll("\\P{InBasic_Latin}", "");
                    log.debug(TAG+" AS87Service : Ready to write SMS data on AS97");
                    callerNameLength = title.length();
                    callerName = title.toCharArray();
                    // A missing text extra makes toCharArray throw after callerName was set. The
                    // catch still sends frame 1, and messageBody keeps the previous message.
                    messageBody=messageText.toCharArray();
                    sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());
                } catch (Exception e) {
                    log.error(TAG+"AS97Service : NotificationSmsReceiver : Error : "+e);
                    sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());
                }
            }
        }
    }
    /**
     * Handles social-app notifications. The source package picks messageType, the title (or, for
     * the WhatsAppName package, a name cut from the ticker text) becomes callerName, and the text
     * goes to messageText for frames 2 to 4. Packages not listed send nothing.
     */
    public class OtherNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.solviria.notification.social") && intent.hasExtra("NotificationFrom")) {
                String pkgName = intent.getStringExtra("NotificationFrom");
                Log.e("NotificationReceiver ", "pkgName: " + pkgName);
                log.debug(TAG + " : " + "Notification Listener request : " + "Package Name => " + pkgName);
                messageText = intent.getStringExtra("messageText");
                String title = intent.getStringExtra("title");

                // PRIMARY-strength collators compare while ignoring differences of case and
                // accents. A new collator is built for each language every time a notification
                // arrives.
                Collator skColl = Collator.getInstance(new Locale("sk", "SK"));
                skColl.setStrength(Collator.PRIMARY);
                Collator daColl = Collator.getInstance(new Locale("da", "DA"));
                daColl.setStrength(Collator.PRIMARY);
                Collator deColl = Collator.getInstance(new Locale("de", "DE"));
                deColl.setStrength(Collator.PRIMARY);
                Collator esColl = Collator.getInstance(new Locale("es", "ES"));
                esColl.setStrength(Collator.PRIMARY);
                Collator frColl = Collator.getInstance(new Locale("fr", "FR"));
                frColl.setStrength(Collator.PRIMARY);
                Collator itColl = Collator.getInstance(new Locale("it", "IT"));
                itColl.setStrength(Collator.PRIMARY);
                Collator nlColl = Collator.getInstance(new Locale("nl", "NL"));
                nlColl.setStrength(Collator.PRIMARY);
                Collator plColl = Collator.getInstance(new Locale("pl", "PL"));
                plColl.setStrength(Collator.PRIMARY);
                Collator ptColl = Collator.getInstance(new Locale("pt", "PT"));
                ptColl.setStrength(Collator.PRIMARY);
                Collator roColl = Collator.getInstance(new Locale("ro", "RO"));
                roColl.setStrength(Collator.PRIMARY);
                Collator slColl = Collator.getInstance(new Locale("sl", "SL"));
                slColl.setStrength(Collator.PRIMARY);
                Collator svColl = Collator.getInstance(new Locale("sv", "SV"));
                svColl.setStrength(Collator.PRIMARY);

                Collator bgColl = Collator.getInstance(new Locale("bg", "BG"));
                bgColl.setStrength(Collator.PRIMARY);
                Collator csColl = Collator.getInstance(new Locale("cs", "CS"));
                csColl.setStrength(Collator.PRIMARY);
                Collator fiColl = Collator.getInstance(new Locale("fi", "FI"));
                fiColl.setStrength(Collator.PRIMARY);
                Collator elColl = Collator.getInstance(new Locale("el", "EL"));
                elColl.setStrength(Collator.PRIMARY);
                Collator huColl = Collator.getInstance(new Locale("hu", "HU"));
                huColl.setStrength(Collator.PRIMARY);

                // The system language decides which localized prefix is looked for in the ticker
                // text.
                String lang = getDefaultLocale();

                if(pkgName.equals(WhatsAppName)) {

                    try{
                        // For the WhatsAppName package, the ticker text is tried first; when it
                        // yields no usable name, the title is used as the sender name.
                        messageType = 27;
                        String whatsAppData = "";
                        if(intent.hasExtra("TickerTxt")){
                            whatsAppData = intent.getStringExtra("TickerTxt");
                            if(!TextUtils.isEmpty(whatsAppData))
                            {
                                if(whatsAppData.contains("+") && whatsAppData.contains("üzenete")) {
                                    if(whatsAppData.length()>13){
                                        whatsAppData = whatsAppData.substring(1, 13);
                                    }else whatsAppData = whatsAppData.substring(1);

                                    whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");


                                } else if(whatsAppData.contains("üzenete")) {

                                    if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", "")) {
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                    } else {
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                    }

                                } else if(huColl.compare("", "üzenete") == 0){

                                    if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", "")) {
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                    } else {
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                    }

                                } else  {

                                    // Sender names are cut out at fixed character offsets after a
                                    // prefix that depends on the language. A ticker shorter than
                                    // the offset makes substring throw, and the catch below then
                                    // sends frame 1 with the previous callerName.
                                    String[] twoStringsWhatsApp = whatsAppData.split("\\+");
                                    int endPos = twoStringsWhatsApp[0].lastIndexOf(" ");

                                    if(endPos != -1) {
                                        twoStringsWhatsApp[0].substring(0, endPos);
                                    }
                                    // English form: "Message from " is 13 characters, so "Message
                                    // from Ann" gives "Ann"; when the text contains '+', one more
                                    // character is skipped.
                                    if(whatsAppData  .contains("Message from ") && whatsAppData.contains("+")) {
                                        whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                    } else if(whatsAppData.contains("Message from ")) {

                                        if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", whatsAppData)) {
                                            whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                        } else {
                                            whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                        }

                                    } else {

                                        // Each language branch compares the leading characters
                                        // with that language's prefix. On a match, a text
                                        // containing '+' skips one more character. Otherwise the
                                        // rest is kept as it is when it matches the pattern of
                                        // letters, digits, commas, spaces, '#', '-' and '.', and
                                        // has its non-Basic-Latin characters removed when it does
                                        // not.
                                        if(lang.equalsIgnoreCase("sk")) {

                                            String extractSlovakeShort = whatsAppData.substring(0, 22);
                                            String extractSlovakeFull = whatsAppData.substring(23, whatsAppData.length());

                                            if(skColl.compare(extractSlovakeShort.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(23, whatsAppData.length());
                                            } else if(skColl.compare(extractSlovakeShort.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractSlovakeFull)) {
                                                    whatsAppData = whatsAppData.substring(22, whatsAppData.length());

                                                } else {

                                                    if(skColl.compare(extractSlovakeShort.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {
                                                        whatsAppData = whatsAppData.substring(22, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");

                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("da")) {

                                            // Example: the first 11 characters of "Besked fra Ann"
                                            // hold the 10-character prefix and a space, which trim
                                            // removes before the compare, so the name starts at
                                            // index 11.
                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            if(daColl.compare(twoStringsWhatsApp[0], "Besked fra") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(daColl.compare(extractEnglishShort.trim(), "Besked fra") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(daColl.compare(extractEnglishShort.trim(), "Besked fra") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");

                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("de")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(deColl.compare(extractEnglishShort.trim(), "Nachricht von\u202a") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(15, whatsAppData.length());
                                            } else if(deColl.compare(extractEnglishShort.trim(), "Nachricht von") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(deColl.compare(extractEnglishShort.trim(), "Nachricht von\u202a") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("es")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            if(esColl.compare(extractEnglishShort.trim(), "Mensaje de") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(esColl.compare(extractEnglishShort.trim(), "Mensaje de") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(esColl.compare(extractEnglishShort.trim(), "Mensaje de") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("fr")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            if(frColl.compare(extractEnglishShort.trim(), "\u202aMessage de") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(frColl.compare(extractEnglishShort.trim(), "\u202aMessage de") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(frColl.compare(extractEnglishShort.trim(), "\u202aMessage de") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("it")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(itColl.compare(extractEnglishShort.trim(), "\u202aMessaggio da") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(itColl.compare(extractEnglishShort.trim(), "\u202aMessaggio da") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(itColl.compare(extractEnglishShort.trim(), "\u202aMessaggio da") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("nl")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 12);
                                            String extractDanishFull = whatsAppData.substring(13, whatsAppData.length());

                                            if(nlColl.compare(extractEnglishShort.trim(), "\u202aBericht van") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            } else if(nlColl.compare(extractEnglishShort.trim(), "Bericht van") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                } else {

                                                    if(nlColl.compare(extractEnglishShort.trim(), "Bericht van") == 0) {
                                                        whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("pl")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(plColl.compare(extractEnglishShort.trim(), "\u202a\u202aWiadomo\u015b\u0107 od") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(plColl.compare(extractEnglishShort.trim(), "\u202aWiadomo\u015b\u0107 od") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(plColl.compare(extractEnglishShort.trim(), "\u202aWiadomo\u015b\u0107 od") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("pt")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 12);
                                            String extractDanishFull = whatsAppData.substring(13, whatsAppData.length());

                                            if(ptColl.compare(extractEnglishShort.trim(), "\u202a\u202a\u202aMensagem de") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            } else if(ptColl.compare(extractEnglishShort.trim(), "\u202aMensagem de") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                } else {

                                                    if(ptColl.compare(extractEnglishShort.trim(), "\u202aMensagem de") == 0) {
                                                        whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("ro")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 12);
                                            String extractDanishFull = whatsAppData.substring(13, whatsAppData.length());

                                            if(roColl.compare(extractEnglishShort.trim(), "\u202a\u202a\u202a\u202aMesaj de la") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            } else if(roColl.compare(extractEnglishShort.trim(), "\u202aMesaj de la") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                } else {

                                                    if(roColl.compare(extractEnglishShort.trim(), "\u202a\u202aMesaj de la") == 0) {
                                                        whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("sl")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(slColl.compare(extractEnglishShort.trim(), "\u202a\u202a\u202a\u202aSporo\u010dilo od") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(slColl.compare(extractEnglishShort.trim(), "Sporočilo od") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(slColl.compare(extractEnglishShort.trim(), "Sporočilo od") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("sv")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 16);
                                            String extractDanishFull = whatsAppData.substring(17, whatsAppData.length());

                                            if(svColl.compare(extractEnglishShort.trim(), "Meddelande från") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(17, whatsAppData.length());
                                            } else if(svColl.compare(extractEnglishShort.trim(), "Meddelande från") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(16, whatsAppData.length());
                                                } else {

                                                    if(svColl.compare(extractEnglishShort.trim(), "Meddelande från") == 0) {
                                                        whatsAppData = whatsAppData.substring(16, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("bg")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(bgColl.compare(extractEnglishShort.trim(), "Съобщение от") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(bgColl.compare(extractEnglishShort.trim(), "Съобщение от") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(bgColl.compare(extractEnglishShort.trim(), "Съобщение от") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("cs")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 20);
                                            String extractDanishFull = whatsAppData.substring(21, whatsAppData.length());

                                            if(csColl.compare(extractEnglishShort.trim(), "\u202aZpr\u00e1va od u\u017eivatele") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(21, whatsAppData.length());
                                            } else if(csColl.compare(extractEnglishShort.trim(), "\u202aZpr\u00e1va od u\u017eivatele") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(20, whatsAppData.length());
                                                } else {

                                                    if(csColl.compare(extractEnglishShort.trim(), "\u202aZpr\u00e1va od u\u017eivatele") == 0) {
                                                        whatsAppData = whatsAppData.substring(20, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("fi")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 18);
                                            String extractDanishFull = whatsAppData.substring(19, whatsAppData.length());

                                            if(fiColl.compare(extractEnglishShort.trim(), "Viesti henkil\u00f6lt\u00e4") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(19, whatsAppData.length());
                                            } else if(fiColl.compare(extractEnglishShort.trim(), "\u202aViesti henkil\u00f6lt\u00e4") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(18, whatsAppData.length());
                                                } else {

                                                    if(fiColl.compare(extractEnglishShort.trim(), "\u202aViesti henkil\u00f6lt\u00e4") == 0) {
                                                        whatsAppData = whatsAppData.substring(18, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("el")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            if(elColl.compare(extractEnglishShort.trim(), "Μήνυμα από") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(elColl.compare(extractEnglishShort.trim(), "Μήνυμα από") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(elColl.compare(extractEnglishShort.trim(), "\u202a\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else whatsAppData = "";

                                    }
                                }
                            }
                            else {
                                HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification "+ "c_name  empty: ", "Whatsapp ",1,true);

                                whatsAppData ="";
                            }
                        }
                        // An empty result, from a language without a branch or from an empty
                        // ticker, falls back to the title, or to an empty name when there is no
                        // title.
                        callerName = whatsAppData.toCharArray();
                        if(callerName.length <= 0)
                        {
                            if(title!=null) {
                                callerName = title.toCharArray();
                            } else {
                                callerName = "".toCharArray();
                            }
                        }
                        HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification ",  "sharedPrefNotificationSets AS97Messages : "+sharedPrefNotificationSets.getInt("AS97Messages",1),1,true);

                        // sendMessageNotificationLowerLineDevice builds the frame from the static
                        // callerName and messageType set above.
                        if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0)
                        {
                            HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification three empty : ", "messageType : " + messageType + " , callerName length : "+callerName.length,1,true);
                            sendMessageNotificationLowerLineDevice(
                                    messageType,
                                    "".toCharArray().length,
                                    "".toCharArray());
                        }

                    }
                    catch(Exception ex)
                    {
                        // If parsing throws before callerName is set, the frame still goes out
                        // with the name the previous notification left.
                        log.error("Error while sending whatsApp Notification : "+ex.getMessage());
                        if(sharedPrefNotificationSets.getInt("AS97Messages",1)!= 0)
                        {
                            sendMessageNotificationLowerLineDevice(
                                    messageType,
                                    "".toCharArray().length,
                                    "".toCharArray());
                        }
                    }

                } else if(pkgName.equals(FacebookName)) {

                    // The remaining apps use the title directly as the sender name with no
                    // parsing; they differ only in their messageType code.
                    messageType = 22;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();
                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0)
                    {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                } else   if(pkgName.equals(FacebookMsgName))
                {

                    messageType = 28;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                }else if(pkgName.equals(SkypeName)) {

                    messageType = 21;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                } else  if(pkgName.equals(TwitterName))
                {

                    messageType = 23;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);

                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }
                } else if(pkgName.equals(WeChatName)) {

                    messageType = 20;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }
                } else if(pkgName.equals(LinkedInName)) {

                    messageType = 24;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }
                } else if(pkgName.equals(InstagramName)){

                    messageType = 25;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                } else   if(pkgName.equals(QQName)){

                    messageType = 19;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);

                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                }
            }

        }


    }
}
