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

public class AS87Service extends Service {

    private static final String TAG = "AS87Service";
    private final Logger log = LoggerFactory.getLogger("api_log");
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so every instance of this service and any other class in the process share the same
     * GATT connection.
     */
    public static BluetoothGatt mBluetoothGatt;
    private BluetoothDevice connectionBluetoothDevice;
    private BluetoothManager mBluetoothManager;
    private boolean mScanning;
    private Handler mHandler;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Final with no initializer, so every constructor must assign it.
     */
    private final IBinder myBinder;
    /**
     * Static and shared across instances; it starts empty until an operation sets it.
     */
    static protected String AS87OperationType = "";
    public final static String AS87_REQUEST_FOR_ACTIVITY_DATA = "com.dalnenor.bleapi.AS87Service.AS87_requestforActivityData";
    public final static String AS87_REQUEST_FOR_CURRENT_DAY_ACTIVITY_DATA = "com.dalnenor.bleapi.AS87Service.AS87_requestforCurrentDayActivityData";
    public final static String AS87_ACTION_TAKE_PHOTO = "com.dalnenor.bleapi.AS87Service.as87_action_take_photo";
    public static final String GATT_CONNECTION_FAILED_AS87 = "GATT_CONNECTION_FAILED_AS87";
    public static final String AS87_REQUEST_FOR_OPEN_ALARM_SETTING = "com.dalnenor.bleapi.AS87Service.AS87_request_open_alarm_settings";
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
    Handler h = new Handler();
    private boolean isDeviceConnected = false;
    /**
     * Static, so the callback set through one instance applies to all instances.
     */
    private static BleBondNoneCallback bleBondNoneCall;

    /**
     * Starts at 0 for each service instance.
     */
    int flagForReConnect = 0;
    public int alarmNumber = 0;
    ArrayList<AS87_Daily_Data> arrayListDailyData = new ArrayList<>();
    ArrayList<AS87_Sleep_Data> arrayListSleepData = new ArrayList<>();
    private String nameWithMessage = "";
    public static boolean AnalogWatchConnected;
    int getDataForDay = 0;
    /**
     * SimpleDateFormat keeps mutable parsing state, so this instance should be used from one
     * thread at a time.
     */
    SimpleDateFormat responseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static int messageType;
    public static boolean shouldNotifyOnBondNone;

    private static char[] messageBody;
    private static char[] callerName;
    public static boolean flag = false;
    private SharedPreferences sharedPreferences = null;
    SharedPreferences sharedPrefNotificationSets;
    private SharedPreferences sharedPreferencesForAlarm = null;
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    private UpdateContentListener mUpdateContentListener = null;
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
     * Both maps start empty. The master map holds one detail map per string key.
     */
    HashMap<String, Integer> mMapSleepDetails = new HashMap<>();
    HashMap<String, HashMap<String, Integer>> mMapSleepMaster = new HashMap<>();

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
     * All three flags start as true, so each descriptor counts as failed until the code clears its
     * flag.
     */
    boolean isDescriptor1Failed = true;
    boolean isDescriptor2Failed = true;
    boolean isDescriptor3Failed = true;
    ArrayList<AS87Measurement> stepMasterArray = new ArrayList<>();

    // Connects to the saved AS87 device, or to any AS87 device when none has been added yet.
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {


        // The callback can run once per advertisement, so the same device can reach connectDevice
        // more than once during one scan.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Advertisements with an empty scan record are ignored before any name or address
            // check.
            if (scanRecord.length > 0) {


                // Any exception from the preference reads or from connectDevice is logged, so one
                // bad result does not end the callback.
                try {

                    // Logs the stored MAC and the flag together with each result, so it is
                    // possible to see which branch was taken.
                    Log.d("onLescan", "onLeScan-->device :, rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord) + " AS87_MACAdress => " + sharedPreferences.getString("AS87_MACAdress", null) + " isDisconnectedButAddedAS87 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false));
                    log.debug(TAG + " : onLeScan => device : , rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord) + " AS87_MACAdress => " + sharedPreferences.getString("AS87_MACAdress", null) + " isDisconnectedButAddedAS87 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false));

                    // The name must contain "as87" in any case, and the stored MAC must be
                    // non-null and equal to the scanned address. Both conditions must hold.
                    if (device.getName() != null && device.getName().toLowerCase().contains("AS87".toLowerCase()) &&
                            sharedPreferences.getString("AS87_MACAdress", null) != null && device.getAddress() != null && sharedPreferences.getString("AS87_MACAdress", null).equals(device.getAddress())) {
                        // Set before connecting so that later scan results take the first branch
                        // or are ignored. commit() writes synchronously, so the flag is stored
                        // before connectDevice runs.
                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                        final String deviceName = device.getName();
                        // The device is looked up again from the stored MAC, which equals the
                        // scanned address at this point.
                        final BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("AS87_MACAdress", null));
                        connectDevice(bluetoothDevice);
                    } else if (device.getName() != null && device.getName().toLowerCase().contains("AS87".toLowerCase()) && sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false) == false) {
                        final String deviceName = device.getName();

                        Log.d("onLescan", "onLeScan-->device :" + deviceName + ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));
                        // Stricter than the contains check above: the name must equal "as87"
                        // ignoring case, so a name such as "AS87-2" passes that check but is not
                        // connected here.
                        if (deviceName.equalsIgnoreCase("AS87".toLowerCase())) {
                            connectDevice(device);
                        }
                    }
                } catch (Exception e) {
                    log.error(TAG, "onLeScan : ", e);
                }
            }

        }
    };


    /**
     * Null until it is created, so use it only after a null check.
     */
    private ScanCallback mScanCallback = null;

    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

    BluetoothGattCharacteristic AS87writeCharacteritic = null;
    BluetoothGattCharacteristic AS87notifyCharacteritic = null;
    BluetoothGattCharacteristic AS87readCharacteristic = null;

    BluetoothGattCharacteristic AS87notify1Characteristic = null;

    /**
     * Null until it is built, so use it only after a null check.
     */
    private ScanSettings mScanSettings = null;

    List<Short> activityData = new ArrayList<Short>();
    private int activityDataLength = 0;
    private int cameraOperation = 0;
    private int index = 0;

    private int AS87_notification_calls;
    private int AS87_notification_messages;
    private int AS87_notification_textmessages;

    int StartHour;
    int StartMiniute;
    int EndHour;
    int EndMiniute;
    int ReminderMiniute;


    SimpleDateFormat sleepDateFormat;
    SimpleDateFormat dateFormat;
    Calendar calendar;

    private OtherNotificationReceiver mOtherReceiver;
    private NotificationSmsReceiver notificationSmsReceiver;

    NotificationCallReceiver notificationCallReceiver;

    /**
     * Implements callback methods for GATT events that the app cares about. For example, connection change and services discovered.
     */
    private final BluetoothGattCallback mBluetoothGattCallback;

}
