package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service scans for the AS87 watch, handles bonding and descriptor setup, writes framed
 * settings commands, and registers receivers for the app's call, message and social notification
 * broadcasts.
 */
public class AS87Service extends Service {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * disconnectDevice clears this flag, and CheckConnectionStatus broadcasts its value.
     */
    public static boolean AnalogWatchConnected;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice connectionBluetoothDevice;
    /**
     * This field is static and shared across service instances. disconnectDevice sets it to null
     * only after the link reports disconnected.
     */
    public static BluetoothGatt mBluetoothGatt;
    Handler handler1;
    Handler handler2;
    Handler handler3;
    Handler handler4;
    Handler handler5;
    Handler handler6;
    Handler handler7;
    Handler handler8;
    Handler handler9;
    private boolean mScanning;
    private Handler mHandler;
    NotificationCallReceiver notificationCallReceiver;
    private NotificationSmsReceiver notificationSmsReceiver;
    private OtherNotificationReceiver mOtherReceiver;
    private SharedPreferences sharedPreferencesForAlarm = null;
    SharedPreferences sharedPrefNotificationSets;
    private int AS87_notification_calls;
    private int AS87_notification_messages;
    private int AS87_notification_textmessages;
    private int sleepGoalHour;
    private int sleepGoalMinutes;
    private int stepDistance;
    private int targetSteps;
    private int weight;
    private static BleBondNoneCallback bleBondNoneCall;
    /**
     * This is a one-shot flag. checkAndShowPasskeyAlert clears it before alerting, and BOND_BONDED
     * and adapter STATE_OFF also clear it.
     */
    public static boolean shouldNotifyOnBondNone;
    BluetoothGattCharacteristic AS87notifyCharacteritic = null;
    BluetoothGattCharacteristic AS87notify1Characteristic = null;
    private boolean isDeviceConnected = false;

    private ScanSettings mScanSettings = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = getSharedPreferences("isDeviceAS87", Context.MODE_PRIVATE);
        sharedPrefNotificationSets = getSharedPreferences("SharedNotificationSets", Context.MODE_PRIVATE);

        mHandler = new Handler();
        final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        notificationCallReceiver = new NotificationCallReceiver();
        notificationSmsReceiver = new NotificationSmsReceiver();
        mOtherReceiver = new OtherNotificationReceiver();

        IntentFilter callReceiver = new IntentFilter("com.solviria.notification.call");
        IntentFilter callReceiver2 = new IntentFilter("com.solviria.notification.message");
        // The maximum priority only takes effect if the message broadcast is sent as an ordered
        // broadcast, where it makes this receiver run first.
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

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // This must come after mBluetoothAdapter is assigned. If it runs too early, the scanner
        // stays null until scanLeDevice retries.
        initLeScanner();

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().toString();
                if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    Log.d("BluetoothReceiver", "BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");
                    log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");
                    try {
                        // A bond change for any device lands here. The code re-reads the bond
                        // state of connectionBluetoothDevice, not of the device named in the
                        // intent, and only when that device has a non-empty name.
                        if (connectionBluetoothDevice != null) {
                            if (connectionBluetoothDevice.getName() != null) {
                                if (!connectionBluetoothDevice.getName().equalsIgnoreCase("")) {
                                    log.debug(TAG + " BluetoothReceiver => connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
                                    if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        shouldNotifyOnBondNone = false;
                                        log.info(TAG + " : AS87 : bluetoothReceiver : BOND_BONDED : ");
                                        // The two descriptor writes go out 1000 ms and 2500 ms
                                        // after bonding so they do not overlap, because Android's
                                        // GATT client handles one operation at a time. If either
                                        // write fails, the device is disconnected.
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
                                        // This runs before disconnectDevice because it reads the
                                        // device from mBluetoothGatt, which disconnectDevice may
                                        // set to null.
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
                    // The default of Integer.MIN_VALUE means a missing extra never matches
                    // STATE_OFF.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_STATE_CHANGED - state:" + state);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        // Turning the adapter off drops the connected flag and any pending
                        // bond-none alert, so no passkey alert appears later for this.
                        isDeviceConnected = false;
                        shouldNotifyOnBondNone = false;
                    }
                }
            }
        };
        getApplicationContext().registerReceiver(bluetoothReceiver, filter);
        // RECEIVER_NOT_EXPORTED exists from API 33, and with it only this app's own broadcasts
        // reach these receivers. Older versions register without the flag.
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
     * Logs on every call, but alerts at most once per arming. The flag is cleared before the
     * device check, so a call with no named device still uses up the pending alert.
     */
    private void checkAndShowPasskeyAlert(String methodName) {
        BluetoothDevice bleDevice = mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : " + methodName + " : checkAndShowPasskeyAlert ",
                "shouldNotifyOnBondNone:" + shouldNotifyOnBondNone +
                        (bleDevice != null ? ", device:" + bleDevice.getName() : ", bleDevice is null") +
                        (bleBondNoneCall != null ? "" : ", bleBondNoneCall is null"), 1, true);
        if (!shouldNotifyOnBondNone) {
            return;
        }
        shouldNotifyOnBondNone = false;
        if (bleDevice != null && bleDevice.getName() != null) {
            if (bleBondNoneCall != null) {
                bleBondNoneCall.alertOnReceivingBondNone("AS87");
            }
            BleUtilities.alertOnBondNone(this, bleDevice, log);
        }
    }

    private SharedPreferences sharedPreferences = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Both flags start true, so the descriptors count as failed until a write after bonding
     * succeeds.
     */
    boolean isDescriptor2Failed = true;
    boolean isDescriptor3Failed = true;

    public void start() {
        scanLeDevice(true);
    }

    public void stop() {
        scanLeDevice(false);
    }

    private ScanCallback mScanCallback = null;

    /**
     * Does nothing without an adapter. getBluetoothLeScanner returns null while Bluetooth is off,
     * so scanLeDevice calls this again. The low-latency settings are built only once.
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
     * Does nothing, and leaves mScanning unchanged, when there is no adapter or Bluetooth is
     * disabled.
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null || mScanSettings == null) {
                initLeScanner();
            }
            if (enable == true && mScanning != true) {
                if (mBluetoothLeScanner != null && mScanSettings != null) {
                    // An empty filter list reports every advertising device, so any matching has
                    // to happen in the callback.
                    List<ScanFilter> scanFilters = new ArrayList<>();
                    mBluetoothLeScanner.startScan(scanFilters, mScanSettings, mScanCallback);
                } else {
                    log.error(TAG + " Ble unable to start scanning- SDK version:" + Build.VERSION.SDK_INT + ", mBluetoothLeScanner:" + mBluetoothLeScanner + ", mScanSettings:" + mScanSettings);
                }
                log.debug(TAG + " Ble scanning started.");
                mScanning = true;
            } else {
                if (mBluetoothLeScanner != null) {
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
     * setPackage limits this broadcast to receivers in this app.
     */
    private void CheckConnectionStatus() {
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_connection_status");

        intent.putExtra("Connection_Status", AnalogWatchConnected);
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : CheckConnectionStatus : ", "CheckConnectionStatus", 1, true);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * AnalogWatchConnected is cleared first. mBluetoothGatt is set to null only if the manager
     * already reports the GATT link as disconnected, otherwise it is kept. If anything throws, the
     * broadcast and stopSelf are skipped and the error is only logged.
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
                if (mBluetoothManager.getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
                    mBluetoothGatt = null;
                }
            }
            sendDisconnectBroadcast();
            stopSelf();
        } catch (Exception e) {
            log.error(TAG + " disconnectDevice " + e.getMessage());
        }
    }

    /**
     * Every frame begins BE 01 followed by a command byte. Write frames carry FE in the fourth
     * byte, and the time query carries ED. The year is sent big-endian, high byte first.
     */
    public void writeDateTimeOnAS87Data(int TimeFormat, int UnitValue) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : writeDateTimeOnAS87Data : ", "writeDateTimeOnAS87Data => TimeFormat : " + TimeFormat + " unitValue => " + UnitValue, 1, true);
        int TimeZoneHour = 0, TimeZoneMin = 0;

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // setFirstDayOfWeek does not change DAY_OF_WEEK values, which stay Sunday=1 to Saturday=7.
        // The frame sends day_of_week - 1, so Sunday=0 to Saturday=6.
        cal.setFirstDayOfWeek(1);
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

        Date dte = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        String timezoneoffset = new SimpleDateFormat("Z").format(dte);
        String s = "";
        int temp2;

        // Only the digits of the "Z" offset are kept. For example, "+0530" gives s = "0530" and
        // TimeZoneHour = 530, with hours and minutes run together and the sign dropped.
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

        // The copy length must match the frame: a shorter frame would throw
        // ArrayIndexOutOfBoundsException and a longer one would be cut off. This frame holds 16
        // bytes.
        byte[] WriteData = new byte[16];

        for (int i = 0; i < WriteData.length; i++) {
            WriteData[i] = (byte) DummyData[i];
        }

        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : WriteData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeDateTimeOnAS87Data : write => " + sbTest, 1, true);
        writeAS87Data(WriteData);
    }

    /**
     * This frame holds 5 bytes and is sent as built. WearHand is truncated to one byte.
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
     * This frame only requests the watch's date and time and carries no data bytes.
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
     * Each display slot sends its own code when enabled and 0xFF when disabled. Only a value of
     * exactly 1 enables a slot; any other value disables it. The call and message slots are driven
     * by fields, not by arguments.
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

        // This frame holds 20 bytes: 4 header bytes and 16 slots.
        byte[] WriteData = new byte[20];

        for (int i = 0; i < WriteData.length; i++) {
            WriteData[i] = (byte) DummyData[i];
        }

        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : WriteData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeDisplaySettingsAS87 : write => " + sbTest, 1, true);
        writeAS87Data(WriteData);
    }

    /**
     * Height and weight each use 2 bytes big-endian, so a height of 175 becomes 0x00, 0xAF. Target
     * steps use 3 bytes, so 10000 becomes 0x00, 0x27, 0x10, and anything above 16777215 wraps.
     * Age, gender and the sleep goals are single bytes, so values above 255 wrap. Weight, target
     * steps, step distance and the sleep goals come from fields, not arguments.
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

        // This frame holds 17 bytes: 4 header bytes and 13 data bytes.
        byte[] WriteData = new byte[17];

        for (int i = 0; i < WriteData.length; i++) {
            WriteData[i] = (byte) DummyData[i];
        }

        StringBuilder sbTest = new StringBuilder();

        for (byte aWriteData : WriteData) {
            sbTest.append(String.format("%X, ", aWriteData));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeUserSettingsAS87 : write => " + sbTest, 1, true);
        log.error("HexByteArrayToString", "" + convertHexByteArrayToString(DummyData));
        writeAS87Data(WriteData);
    }

}
