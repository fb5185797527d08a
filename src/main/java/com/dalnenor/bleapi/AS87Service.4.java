package com.dalnenor.bleapi;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS87Service extends Service {

    /**
     * Set to the kind of request before its frame is written.
     */
    protected static String AS87OperationType = "";
    public static boolean AnalogWatchConnected;
    /**
     * Static, so every instance of the service shares one connection. It is replaced in
     * connectDevice and cleared in writeAS87Data.
     */
    public static BluetoothGatt mBluetoothGatt;

    /**
     * The number of days back from today for the next history request; 0 means today.
     */
    int getDataForDay = 0;
    /**
     * Each request method reassigns this field with a new pattern, so it keeps the last one used.
     */
    SimpleDateFormat responseDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");


    /**
     * Set true when a connection attempt starts; it guards connectDevice against a second attempt.
     */
    private boolean isDeviceConnected = false;

    private String currentDay;

    private final BluetoothGattCallback mBluetoothGattCallback;

    public void writeMoveAlarmAS87(int MoveId, int IsEnable, int IsDaily, int StartHr, int StartMin, int Duration) {
        // Duration is split by 60 into two bytes, e.g. 90 gives 1 and 30. Every field is cast to
        // byte, so only its low 8 bits reach the device.
        byte[] MoveAlarm = {(byte) 0xBE, 0x01, 0x0C, (byte) 0xFE, (byte) MoveId, (byte) IsEnable, (byte) IsDaily, (byte) StartHr, (byte) StartMin, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) (Duration / 60), (byte) (Duration % 60)};
        // The literal already has 19 entries; if it grew past that, the copy loop would throw
        // ArrayIndexOutOfBoundsException.
        byte[] MoveAlarm2 = new byte[19];
        for (int i = 0; i < MoveAlarm.length; i++) {
            MoveAlarm2[i] = MoveAlarm[i];
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < MoveAlarm2.length; i++) {
            // %X on a byte prints the unsigned value, so a byte holding 0xBE logs as "BE" and not
            // as a negative number.
            builder.append(String.format("%X, ", MoveAlarm2[i]));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeMoveAlarmAS87 : write => " + builder, 1, true);
        writeAS87Data(MoveAlarm2);
    }

    /**
     * Each DaysOfWeek list needs at least seven entries, index 0 Sunday through 6 Saturday; a
     * shorter list throws IndexOutOfBoundsException and a null list throws NullPointerException.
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


        // The literal holds exactly 20 bytes: four fixed, the mask, then three per alarm. Alarms 1
        // and 3 active give the mask "00101" = 5.
        byte[] Alarm2 = new byte[20];
        for (int i = 0; i < Alarm.length; i++) {
            Alarm2[i] = Alarm[i];
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < Alarm2.length; i++) {
            builder.append(String.format("%X, ", Alarm2[i]));
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "writeAlarmAS87 : write => " + builder, 1, true);
        writeAS87Data(Alarm2);
    }

    // Builds the week day bit mask: leading 1, then Saturday down to Sunday
    public int countWeekDayByteValue(int Su, int Mo, int Tu, int We, int Th, int Fr, int Sa) {
        // Any nonzero flag counts as on. The leading 1 keeps the value in 128..255; Monday and
        // Friday only give "10100010" = 162, which the caller casts to byte 0xA2.
        return Integer.parseInt("1" + (Sa != 0 ? "1" : "0") + (Fr == 0 ? "0" : "1") + (Th == 0 ? "0" : "1") + (We == 0 ? "0" : "1") + (Tu == 0 ? "0" : "1") + (Mo == 0 ? "0" : "1") + (Su == 0 ? "0" : "1"), 2);
    }

    public void writeGetActivityDataAS87() {


        AS87OperationType = "GETACTIVITYDATA";
        log.debug(TAG + " => getDataForDay: " + getDataForDay);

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

        // Month and day go through int, so the text has no zero padding, e.g. "2000-3-5".
        currentDay = year + "-" + month + "-" + dayOfMonth;

        // The increment comes after the date was taken, so with the counter at 0 this call asks
        // for today and the next call asks for the day before.
        getDataForDay++;
        log.debug(TAG + " After Increment : getDataForDay => " + getDataForDay);

        // The 10-byte frame puts the year high byte first: 2000 (0x07D0) gives 0x07 then 0xD0,
        // followed by month, day and two zero bytes.
        byte[] GetLastDayRequest = {(byte) 0xBE, 2, 1, (byte) 0xFE, (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF), (byte) month, (byte) dayOfMonth, (byte) 0x00, (byte) 0x00};
        byte[] GetPreviousData = new byte[10];
        for (int i = 0; i < GetLastDayRequest.length; i++) {
            GetPreviousData[i] = GetLastDayRequest[i];
        }
        writeAS87Data(GetPreviousData);

    }

    /**
     * Sends the same frame as writeGetActivityDataAS87 but leaves getDataForDay unchanged, so it
     * names the day getDataForDay days back; that is today only while the counter is 0.
     */
    public void writeGetCurrentActivityDataAS87() {
        AS87OperationType = "GETCURRENTDAYACTIVITYDATA";
       log.debug(TAG + " => writeGetCurrentActivityDataAS87");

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
     * Steps back getDataForDay days from now in the device time zone; Calendar.add carries across
     * month and year ends, and 0 returns the current day.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -getDataForDay );
        return cal.getTime();
    }


    //Broadcast the response from as87 device after getting for getActivityData

    public void broadcastData(ArrayList<AS87Measurement> activityMeasurements, String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        final Intent bleIntent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_requestforActivityData");
        Gson gson = new Gson();
        // The list is sent as Gson JSON; a null list is sent as the text "null".
        bleIntent.putExtra("stepData", gson.toJson(activityMeasurements));
        bleIntent.putExtra("sleepData", sleepData);
        // setPackage limits delivery to receivers in this app's own package.
        bleIntent.setPackage(getPackageName());
        sendBroadcast(bleIntent);
    }


    //Broadcasting the current data

    public void broadcastCurrentDayData(ArrayList<AS87Measurement> activityMeasurements, String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        final Intent bleIntent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_requestforCurrentDayActivityData");
        Gson gson = new Gson();
        bleIntent.putExtra("stepData", gson.toJson(activityMeasurements));
        bleIntent.putExtra("sleepData", sleepData);
        bleIntent.setPackage(getPackageName());
        sendBroadcast(bleIntent);
    }

    /**
     * Only right for 0 to 99: 45 gives 4 * 16 + 5 = 0x45.
     */
    public byte DecimalToBCD(int num) {
        return (byte) ((num / 10 * 16) + (num % 10));
    }


    /**
     * Does nothing without a GATT handle or while AnalogWatchConnected is false. If the service or
     * the characteristic is missing, the connection is torn down and the shared handle cleared, so
     * later writes also do nothing until a new connection is made.
     */
    private void writeAS87Data(byte[] data) {

        Log.d("writeAS87Data", "writeAS87Data : mBluetoothGatt => " + mBluetoothGatt + " AnalogWatchConnected => " + AnalogWatchConnected);

        if (mBluetoothGatt == null) {
            return;
        }

        BluetoothGattService service = null;
        BluetoothGattCharacteristic characteristic = null;
        if (AnalogWatchConnected) {
            service = mBluetoothGatt.getService(UUID.fromString("d0a2ff00-2996-d38b-e214-86515df5a1df"));

            if (service == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                // Clearing the static field makes every other caller see the connection as gone.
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

            characteristic.setValue(data);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < characteristic.getValue().length; i++) {
                builder.append(String.format("%X, ", characteristic.getValue()[i]));
            }

            log.debug(TAG + " onCharacteristicWrite AS87 => characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + "Data : " + builder);

            BluetoothLeApi.writeCharacteristic(getClass(), mBluetoothGatt, characteristic);

        }

    }

    public void sendDisconnectBroadcast() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : sendDisconnectBroadcast : ", "sendDisconnectBroadcast", 1, true);
        final Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.as87_disconnect_device");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Tries the scan record name, then the device name, then the first advertisement record of
     * type 9. Any exception, such as a null scan record or list, is logged and leaves the name as
     * set so far. The result is never null and always trimmed.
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
                        if (ar.getType() == 9) {
                            name = AdvertisementRecord.getName(ar);
                            break;
                        }
                    }

            } else {
                for (AdvertisementRecord ar : records) {
                    if (ar.getType() == 9) {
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
     * Each byte becomes two lowercase hex digits plus a space, negatives shifted by 256: {0x05,
     * 0xBE} gives "05 be ". Null input gives an empty string.
     */
    public static String convertHexByteArrayToString(byte[] byteArray) {

        String newString = "";

        if (byteArray != null) {
            for (int i = 0; i < byteArray.length; i++) {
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

    private void writeTimeZone(int r) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentdate = c.get(Calendar.DATE);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);
        int currentSecond = c.get(Calendar.SECOND);

        c.setFirstDayOfWeek(Calendar.SUNDAY);

        // DAY_OF_WEEK runs 1 (Sunday) to 7; the frame sends it minus 1, giving 0 to 6.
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

        // 14 bytes: local year high then low byte, month, date, weekday, a zero, hour, minute,
        // second, and the low 8 bits of r.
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
     * isDeviceConnected is set before the connect attempt runs, so a second call is ignored while
     * the first is still pending.
     */
    private void connectDevice(BluetoothDevice device) {
        if (device != null) {
            Log.d(TAG, "connectDevice-->device : " + device.getName() + ", isDeviceConnected:" + isDeviceConnected);
            log.debug(TAG + " : Connect Device => device : " + device.getName() + " device address : " + device.getAddress() + ", isDeviceConnected:" + isDeviceConnected);
            if (!isDeviceConnected) {
                final BluetoothDevice finalDevice = device;
                isDeviceConnected = true;
                HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Stop scanning", 1, true);
                stop();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                }
                // connectGatt is posted to the main looper, so mBluetoothGatt still holds the old
                // handle when this method returns.
                Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // autoConnect false asks for a direct connection; the new handle replaces
                        // the shared static one.
                        mBluetoothGatt = finalDevice.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);

                    }
                };
                mainHandler.post(myRunnable);

            }
        }
    }

    private void broadcastForConnectionFailed() {
        final Intent intent = new Intent("GATT_CONNECTION_FAILED_AS87");
        intent.putExtra("deviceName", "AS87");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * If the top activity is already AS87Camera, or the camera cannot be opened here, only the
     * take-photo broadcast is sent; otherwise the camera activity is started.
     */
    private void OpenCamera() {
        ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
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
            // A Service has no activity task, so NEW_TASK is required to start an activity from
            // it.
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
     * Camera.open throws RuntimeException while another client holds the camera, which counts as
     * in use. A camera that opens is released at once.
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

    private void PlayingRingTone() {
        Intent dialogIntent = new Intent(this, PagingDialog.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SINGLE_TOP reuses a PagingDialog already on top and does not stack another one.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dialogIntent);
    }

    /**
     * Gives the unsigned value 0 to 255, e.g. byte 0xBE becomes 190.
     */
    public static int convertByteToInt(byte b) {
        return Integer.parseInt(String.format("%X", b), 16);
    }
}
