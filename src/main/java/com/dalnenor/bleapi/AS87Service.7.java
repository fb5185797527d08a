package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Service have connection with BLE Device.
 */
public class AS87Service extends Service {
    private final static String TAG = AS87Service.class.getSimpleName();
    /**
     * Static, so its value outlives a single service instance. onStartCommand reads it to choose
     * between scanning and a status check.
     */
    public static boolean AnalogWatchConnected = false;
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Created without a Looper argument, so posted runnables run on the looper of the thread that
     * constructs the service.
     */
    Handler h = new Handler();
    int MoveAlarmStatus, StartHour, StartMiniute, EndHour, EndMiniute, ReminderMiniute;
    int getDataForDay = 0;
    int flagForReConnect = 0;
    ArrayList<AS87Measurement> stepMasterArray = new ArrayList<>();

    /**
     * Static, and shared by both call-line packets. The upper line reads indices 0..9 and the
     * lower line indices 10..20.
     */
    private static char[] callerName;
    private SharedPreferences sharedPreferences = null;
    NotificationCallReceiver notificationCallReceiver;
    private NotificationSmsReceiver notificationSmsReceiver;
    private OtherNotificationReceiver mOtherReceiver;
    private BroadcastReceiver bluetoothReceiver;
    private BluetoothDevice connectionBluetoothDevice;

    private int AS87_notification_calls;
    private int AS87_notification_messages;
    private int AS87_notification_textmessages;

    private int weight;
    private int targetSteps;
    private int stepDistance;
    private int sleepGoalHour;
    private int sleepGoalMinutes;

    private String alarmtime1;
    private String alarmtime2;
    private String alarmtime3;
    private String alarmtime4;
    private String alarmtime5;
    private int alarm1_day1;
    private int alarm1_day2;
    private int alarm1_day3;
    private int alarm1_day4;
    private int alarm1_day5;
    private int alarm1_day6;
    private int alarm1_day7;

    /**
     * Combines two system Bluetooth actions with this service's own action strings. The last
     * action has no package prefix, so senders must use that exact string.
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
        // Builds one 20-byte packet. Bytes 0..4 are a fixed header, bytes 5..14 hold up to the
        // first 10 name characters, and every unused byte is 0xFF. A null callerName yields a
        // packet with all ten name slots at 0xFF.
        byte[] sendData = new byte[20];
        int count = 0;
        sendData[0] = (byte) 0xBE;
        sendData[1] = (byte) 6;
        sendData[2] = (byte) 1;
        sendData[3] = (byte) 0xFE;
        // Matches the 10 name slots filled at indices 5..14.
        sendData[4] = (byte) 10;
        for (int i = 5; i < 15; i++) {
            if (callerName != null && count < callerName.length) {
                // The cast keeps only the low 8 bits of each UTF-16 char. 'é' (0xE9) passes
                // unchanged, but 'Ł' (0x141) is sent as 0x41.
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
            // For a Byte, %X prints the unsigned value, so the header byte appears as "BE" and
            // padding as "FF", not as negative numbers.
            stringBuilder.append(String.format("%X, ", sendData[i]));
        }
        log.debug(TAG + " sendCallNotifications => Data to write => " + stringBuilder.toString());
        writeAS87Data(data);
    }

    /**
     * Each receiver must already be registered on the application context. unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered, and super.onDestroy()
     * would then be skipped.
     */
    @Override
    public void onDestroy() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " Inside onDestroy() ", 1, true);
        getApplicationContext().unregisterReceiver(bluetoothReceiver);
        getApplicationContext().unregisterReceiver(notificationCallReceiver);
        getApplicationContext().unregisterReceiver(notificationSmsReceiver);
        getApplicationContext().unregisterReceiver(mOtherReceiver);
        super.onDestroy();
    }

    /**
     * matches() requires the whole string to match, not just a substring. The pattern is compiled
     * again on every call.
     */
    public static boolean isInputValid(String regex, String str) {
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(str);
        return matcher.matches();
    }

    /**
     * Returns only the language code, for example "de" rather than "de_DE". On any exception it
     * returns an empty string.
     */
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
        // Restricts delivery to receivers in this app's own package. The action is one of those in
        // makeGattUpdateIntentFilter.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Hours wrap modulo 24 and minutes are always padded to two digits. The hour is padded only
     * when dayMinutes is true. For example, 1500 gives hour 25, which wraps to 1, so the result is
     * "01:00" with dayMinutes and "1:00" without. 65 with dayMinutes false gives "1:05".
     */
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
        // Same 20-byte layout as the upper line, but with 11 name slots at indices 5..15 and
        // padding only in bytes 16..19.
        byte[] sendData = new byte[20];
        int count = 10;
        sendData[0] = (byte) 0xBE;
        sendData[1] = (byte) 6;
        sendData[2] = (byte) 2;
        sendData[3] = (byte) 0xFE;
        // Matches the 11 name slots filled at indices 5..15.
        sendData[4] = (byte) 11;
        for (int i = 5; i < 16; i++) {
            // Only names longer than 10 characters fill this line. Slots 5..15 carry name indices
            // 10..20, so a 25-character name sends characters 10..20 and never sends 21..24. Names
            // of 10 characters or fewer leave all eleven slots at 0xFF. The name comes from the
            // static callerName field.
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

    /**
     * Every flag is checked on its own, so a single intent can trigger several operations, which
     * run in the order below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // alarmNumber is reset on every start command, whatever the intent carries.
        alarmNumber = 0;
        // With START_STICKY the system may restart the service and pass a null intent. In that
        // case nothing is done.
        if (intent != null) {
            if (intent.getBooleanExtra("AS87_Watch_Scanning", false)) {
                // A scan request clears the reconnect counter before connecting again.
                flagForReConnect = 0;
                String stringToLog = "AnalogWatchConnected:" + AnalogWatchConnected;
                stringToLog += (connectionBluetoothDevice != null) ? ", connectionBluetoothDevice BondState:" + connectionBluetoothDevice.getBondState() : ", connectionBluetoothDevice is null";
                String app = "Detailed Logs : " + TAG + " : onStartCommand : ";
                HMLogger.writeDetailLogs(getApplicationContext(), app, stringToLog, 1, true);
                if (!AnalogWatchConnected) {
                    // Scanning starts only when the watch is not connected and the paired-list
                    // check returns false.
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
                // The hour offset is read from the AS87_TimeFormat extra and defaults to 1.
                // Senders must put the offset under that key.
                int hoursDifference = intent.getIntExtra("AS87_TimeFormat", 1);
                writeTimeZone(hoursDifference);
            }
            if (intent.getBooleanExtra("AS87_DisplaySettings", false)) {
                int AS87_CaloriesValue = intent.getIntExtra("AS87_CaloriesBurned", 0);
                int AS87_DistanceValue = intent.getIntExtra("AS87_Distance", 0);
                int AS87_DurationValue = intent.getIntExtra("AS87_Duration", 0);
                int AS87_TargetValue = intent.getIntExtra("AS87_Target", 0);
                int AS87_TargetStatus = intent.getIntExtra("AS87_TargetStatus", 0);
                // The notification flags are kept in fields rather than passed to
                // writeDisplaySettingsAS87.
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
                // Weight, step goal, step distance and sleep goal are kept in fields. Only height,
                // gender and age are passed to writeUserSettingsAS87.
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
                // A time is parsed as "H:M", so "07:30" gives 7 and 30. A missing value or one
                // without ':' leaves 0:00. A non-numeric part makes parseInt throw
                // NumberFormatException.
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

                // getDataForDay is set at once, but the request runs a second later. If two
                // activity requests arrive within that second, both runnables see the value set by
                // the later one.
                getDataForDay = 0;
                // The list is replaced inside the runnable, so collected measurements are
                // discarded when the request is actually sent, not when the intent arrives. The
                // transfer timestamp is written synchronously with commit() on the Handler's
                // thread.
                h.postDelayed(new Runnable() {
                    public void run() {
                        stepMasterArray = new ArrayList<>();
                        sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", new Date().getTime()).commit();
                        writeGetActivityDataAS87();
                    }
                }, 1000);
            }
            // Unlike the other two activity requests, this one does not update
            // ActivityDeviceLastDataTransferredTime.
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
                // 1 selects the other-day request, while both other activity requests use 0.
                getDataForDay = 1;
                h.postDelayed(new Runnable() {
                    public void run() {
                        stepMasterArray = new ArrayList<>();
                        sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", new Date().getTime()).commit();
                        writeGetActivityDataAS87();
                    }
                }, 1000);
            }
            // Disconnects first, then stops.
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
            // The extra key is the same string as the as87_getAlarm broadcast action.
            if (intent.getBooleanExtra("com.dalnenor.bleapi.AS87Service.as87_getAlarm", false)) {
                getAlarm();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Extra keys read by the auto-sleep branch of onStartCommand. Senders must use these same
     * strings.
     */
    public static String INTENT_AS87_setAutoSleep = "AS87_setAutoSleep";
    public static String INTENT_AS87_setAutoSleepSetting = "AS87_setAutoSleepSetting";
    public static String INTENT_AS87_setAutoSleepReminder = "AS87_setAutoSleepReminder";
    public static String INTENT_AS87_setAutoSleepTime_Start_Hr = "AS87_setAutoSleepTime_Start_Hr";
    public static String INTENT_AS87_setAutoSleepTime_Start_Min = "AS87_setAutoSleepTime_Start_Min";
    public static String INTENT_AS87_setAutoSleepTime_End_Hr = "AS87_setAutoSleepTime_End_Hr";
    public static String INTENT_AS87_setAutoSleepTime_End_Min = "AS87_setAutoSleepTime_End_Min";
    public static String INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Hr = "AS87_setAutoSleepTime_ReminderBeforeMin_Start_Hr";
    public static String INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Min = "AS87_setAutoSleepTime_ReminderBeforeMin_Start_Min";

    public int alarmNumber = 0;

}
