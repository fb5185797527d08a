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

/**
 * This suppresses lint's API-level checks for the whole class. Calls to newer APIs are therefore
 * not flagged here.
 */
@SuppressLint("NewApi")
public class AS97Service extends Service {

    // ACTIONS
    public final static String AS97_ACTION_DISCONNECT_DEVICE = "com.dalnenor.bleapi.AS97Service.as97_disconnect_device";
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
     * This field is static, so the current operation type is shared across instances rather than
     * held per service.
     */
    protected static String AS97OperationType = "";

    NotificationCallReceiver notificationCallReceiver;

    public static final String GATT_CONNECTION_FAILED_AS97 = "GATT_CONNECTION_FAILED_AS97";
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    public static String INTENT_AS97_setAutoSleep = "AS97_setAutoSleep";
    public static String INTENT_AS97_setAutoSleepSetting = "AS97_setAutoSleepSetting";
    public static String INTENT_AS97_setAutoSleepTime_Start_Hr = "AS97_setAutoSleepTime_Start_Hr";
    public static String INTENT_AS97_setAutoSleepTime_Start_Min = "AS97_setAutoSleepTime_Start_Min";
    public static String INTENT_AS97_setAutoSleepTime_End_Hr = "AS97_setAutoSleepTime_End_Hr";
    public static String INTENT_AS97_setAutoSleepTime_End_Min = "AS97_setAutoSleepTime_End_Min";
    public static String INTENT_AS97_setAutoSleepReminder = "AS97_setAutoSleepReminder";
    public static String INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr = "AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr";
    public static String INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min = "AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min";


    private static BleBondNoneCallback bleBondNoneCall;
    public static boolean shouldNotifyOnBondNone;

    private static final String TAG = AS97Service.class.getSimpleName();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * This field is final but has no initialiser, so every constructor must assign it exactly
     * once.
     */
    private final IBinder myBinder;
    /**
     * This field is static, so one GATT connection is shared by every instance and visible to
     * other classes.
     */
    public static BluetoothGatt mBluetoothGatt;
    private boolean mScanning;
    public static boolean flag;
    private BluetoothDevice connectionBluetoothDevice;
    private NotificationSmsReceiver notificationSmsReceiver;
    private int AS97_notification_calls;
    private int AS97_notification_textmessages, AS97_notification_messages;
    Calendar calendar;
    /**
     * A Handler built with no argument binds to the looper of the constructing thread. For a
     * system-created Service that is the main thread, so posted work runs there.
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

    public int alarmNumber = 0;
    private Handler mHandler;
    int flagForReConnect = 0;
    ArrayList<AS87_Daily_Data> arrayListDailyData = new ArrayList<AS87_Daily_Data>();
    ArrayList<AS87_Sleep_Data> arrayListSleepData = new ArrayList<AS87_Sleep_Data>();
    int getDataForDay = 0;
    /**
     * The initialiser applies only to responseDateFormat. dateFormat stays null until it is
     * assigned. The pattern yields a four-digit year, a two-digit month and a two-digit day joined
     * by hyphens. SimpleDateFormat is not thread-safe, so a shared instance must be used from one
     * thread at a time.
     */
    SimpleDateFormat dateFormat, responseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    SharedPreferences sharedPrefNotificationSets;
    private UpdateContentListener mUpdateContentListener = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    int counter = 0;

    /* Set Alarm Data */
    private String alarmtime1;
    private int alarm1_day1;
    private int alarm1_day2;
    private int alarm1_day3;
    private int alarm1_day4;
    private int alarm1_day5;
    private int alarm1_day6;
    private int alarm1_day7;
    private String alarmtime2;
    private String alarmtime3;
    private String alarmtime4;
    private String alarmtime5;

    int EndHour, EndMiniute, ReminderMiniute, StartHour, StartMiniute;
    int MoveAlarmStatus;

    /* Set User Settings */
    private int stepDistance;
    private int weight;
    private int targetSteps;
    private int sleepGoalHour;
    private int sleepGoalMinutes;

    HashMap<String,Integer> mMapSleepDetails=new HashMap<>();
    HashMap<String, HashMap<String,Integer>> mMapSleepMaster=new HashMap<>();


    /**
     * These are the Android package names of the listed apps, held as plain strings for matching.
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
     * These flags start true, so each descriptor counts as failed until code sets it otherwise.
     */
    boolean isDescriptor1Failed = true;
    boolean isDescriptor2Failed = true;
    boolean isDescriptor3Failed = true;

    private static char[] messageBody;
    private static char[] callerName;
    private static int messageType;
    private static int callerNameLength;
    private String messageText;
    /**
     * These message fields are static, so message state outlives a single service instance and is
     * shared between instances.
     */
    private static int nextMessageIndex;

    private ArrayList<byte[]> arrayActivityData = new ArrayList<byte[]>();
    private int activityDataBlockCount = 0;
    private ArrayList<Short> arrayMinutesBlock;
    private byte advertisementByte;

    private OtherNotificationReceiver mOtherReceiver;
    private BroadcastReceiver bluetoothReceiver;
    ArrayList<AS87Measurement> stepMasterArray = new ArrayList<AS87Measurement>();



    SimpleDateFormat sleepDateFormat;



    private ScanCallback mScanCallback = null;
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    BluetoothGattCharacteristic AS97writeCharacteritic = null;
    BluetoothGattCharacteristic AS97notifyCharacteritic = null;
    BluetoothGattCharacteristic AS97readCharacteristic = null;
    BluetoothGattCharacteristic AS97notify1Characteristic = null;
    private ScanSettings mScanSettings = null;

    List<Short> activityData = new ArrayList<Short>();
    private int activityDataLength = 0;

    private int cameraOperation = 0;
    private int index = 0;
    private int checksumCount = 0;

    private boolean isDeviceConnected = false;
    public static boolean AnalogWatchConnected;

    /**
     * This callback uses the deprecated BluetoothAdapter scan API. A ScanCallback field is also
     * kept for the BluetoothLeScanner API.
     */
    @SuppressWarnings("deprecation")
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // A zero-length scan record is ignored and nothing is logged for it.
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
                        // Written with commit(), so it is on disk before returning. Once it is
                        // true, the branch below no longer runs, so only the stored address can
                        // trigger a connection after that.
                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97",true).commit();
                        Log.d("onLescan","onLeScan-->device :" +device.getName()+ ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));
                        // Connects through a device looked up from the stored address. That
                        // address has already been checked to equal the scanned device's address.
                        final BluetoothDevice device1 = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString(
                                "AS97_MACAdress", null));
                        // Scan results keep arriving while scanning runs, so this check stops a
                        // second connect attempt once a device is connected.
                        if (!isDeviceConnected) {
                            connectDevice(device1);

                        }
                    }else   if (device.getName() != null && device.getName().toLowerCase().contains("AS97".toLowerCase()) && !sharedPreferences.getBoolean("isDisconnectedButAddedAS97",false)) {
                        String name = device.getName();
                        Log.d("onLescan","onLeScan-->device :" +name+ ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));


                        // Only a name equal to "as97" (ignoring case) connects here; a name like
                        // "AS97-1" passes the contains test above but is not connected to.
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

    protected ArrayList<Byte> pulseArray = new ArrayList<Byte>();
    /**
     * This field is final but has no initialiser, so every constructor must assign it exactly
     * once.
     */
    private final BluetoothGattCallback mBluetoothGattCallback;
}
