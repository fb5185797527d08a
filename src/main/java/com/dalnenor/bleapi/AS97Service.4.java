package com.dalnenor.bleapi;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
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

/**
 * Service that sends command packets to the AS97 watch over one GATT characteristic and reports
 * results through broadcasts scoped to this app. Every packet starts with 0xBE, a command byte, a
 * sub-command byte and 0xFE.
 */
public class AS97Service extends Service {

    protected static String AS97OperationType = "";

    public static boolean AnalogWatchConnected;

    private static final String TAG;

    /**
     * Static, so every instance and caller shares one connection; writeAS97Data may set it to
     * null.
     */
    public static BluetoothGatt mBluetoothGatt;

    private final Logger log = LoggerFactory.getLogger("api_log");

    int getDataForDay = 0;// get data for 0 - current day, 1 - yesterday

    SimpleDateFormat responseDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private boolean isDeviceConnected = false;

    private final BluetoothGattCallback mBluetoothGattCallback;

    public void writeMoveAlarmAS97(int hour, int minute , int am, int startHour ,int startMin, int totalTarget)
    {
        // Nineteen bytes; every field is cast to a byte, so values outside 0..255 wrap, and slots
        // 9 to 16 are always 0xFE.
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
        // The target is sent as quotient and remainder of 60, e.g. 90 goes out as 1 and 30; if the
        // quotient passes 255 the cast keeps only its low eight bits.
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

        // Each repeat list needs at least seven entries, Monday first; fewer throws
        // IndexOutOfBoundsException. Any nonzero entry counts as an active day.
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


        String ET = "";
        // ET is built by prepending, so alarm one ends in the lowest bit and alarm five in bit 4;
        // e.g. only alarms one and three on gives "00101", parsed as 5.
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


        // Twenty bytes: four header bytes, the enable mask, then minute, hour and day mask for
        // each of the five alarms in order. Minutes come before hours here.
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
        // The copy length must match the packet length of twenty; a shorter literal would throw
        // here.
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
        // Starting the string with "1" sets the top bit of the eight. Example: only mon set gives
        // "10000001" = 0x81; only sun set gives "11000000" = 0xC0.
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

    public void writeGetActivityDataAS97() {

        AS97OperationType = "GETACTIVITYDATA";

        Calendar c = Calendar.getInstance();
        log.debug(TAG + " => getDataForDay: " + getDataForDay);
        Log.d("AS97Service","AS97Service  ============= getDataForDay : " + getDataForDay);
        Date date =  yesterday();
        // responseDateFormat is a shared field; after this method it is left with the "dd"
        // pattern, not the one it was created with.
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

        // The date is taken before this increment, so the first call asks for today, the second
        // for the day before, and so on; each call moves the request one more day back.
        getDataForDay++;
        log.debug(TAG + " After Increment : getDataForDay => " + getDataForDay);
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

        //write the request to the device
        writeAS97Data(incomingData);

    }

    public void writeGetCurrentActivityDataAS97() {

        AS97OperationType = "GETCURRENTDAYACTIVITYDATA";
        log.debug(TAG + " => writeGetCurrentActivityDataAS97");
        // Uses the same getDataForDay offset as writeGetActivityDataAS97 but does not advance it,
        // and sends byte for byte the same request; only AS97OperationType differs.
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
     * Returns the current moment moved back getDataForDay days, so with 0 it is today.
     * Calendar.add rolls across month and year ends, e.g. one day back from the 1st lands on the
     * last day of the previous month.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -getDataForDay);
        return cal.getTime();
    }

    public void broadcastData(ArrayList<AS87Measurement> stepData,String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        // setPackage limits delivery to receivers in this app; the step list goes out as a JSON
        // string.
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_requestforActivityData");
        intent.putExtra("stepData", new Gson().toJson(stepData));
        intent.putExtra("sleepData", sleepData);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void broadcastCurrentDayData(ArrayList<AS87Measurement> stepData, String sleepData) {
        Log.d("SleepData", "SleepData => " + sleepData);
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_requestforCurrentDayActivityData");
        intent.putExtra("stepData", new Gson().toJson(stepData));
        intent.putExtra("sleepData", sleepData);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Packs a two-digit decimal into one BCD byte, e.g. 47 becomes 0x47. Only 0..99 fit; 123 gives
     * a high nibble of 12 and comes out as 0xC3.
     */
    public byte DecimalToBCD(int Value) {
        int result = Value;
        int hi = result / 10;
        int lo = result % 10;
        return (byte) ((byte) (hi << 4) + (byte) lo);
    }

    /**
     * Does nothing when there is no GATT connection or AnalogWatchConnected is false. If the watch
     * lacks the expected service or characteristic, the shared connection is disconnected, closed
     * and cleared, so every later write is dropped until a new connection is stored.
     */
    private void writeAS97Data(byte[] value) {
        Log.d("writeAS97Data","writeAS97Data : mBluetoothGatt => " + mBluetoothGatt + " AnalogWatchConnected => " + AnalogWatchConnected);
        if (mBluetoothGatt == null) {
            return;
        }
        if (AnalogWatchConnected) {
            BluetoothGattService AS51Characteristicforwriting = mBluetoothGatt.getService(UUID.fromString("d0a2ff00-2996-d38b-e214-86515df5a1df"));
            if (AS51Characteristicforwriting == null) {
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
            // Reads the value back from the characteristic so the log shows the bytes handed to
            // writeCharacteristic.
            for (int i = 0; i < characteristic.getValue().length; i++) {
                stringBuilder.append(String.format("%X, ", characteristic.getValue()[i]));
            }
            log.debug(TAG + " onCharacteristicWrite AS97 => characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")
                    + "Data : " + stringBuilder);

            BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, characteristic);
        }
    }

    public void sendDisconnectBroadcast() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : sendDisconnectBroadcast : ", "sendDisconnectBroadcast", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_disconnect_device");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Name lookup order: the scan record's name, then the device's name, then the first
     * advertisement record of type 9, the Complete Local Name AD type. Any exception is logged and
     * whatever name was found so far is returned, trimmed, or "" for null.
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
                            if (record.getType() == 9) {
                                deviceName = AdvertisementRecord.getName(record);
                                break;
                            }
                    }

                }
            } else {
                for (AdvertisementRecord record : records)
                    if (record.getType() == 9) {
                        deviceName = AdvertisementRecord.getName(record);
                        break;
                    }
            }
        } catch (Exception e) {
            Log.e("ExceptionMessage", e.getMessage());
        }
        return (null != deviceName) ? deviceName.trim() : "";
    }

    public static String convertHexByteArrayToString(byte[] hexByteArray) {
        String byteString = "";
        if (hexByteArray != null) {
            for (int i = 0; i < hexByteArray.length; i++) {
                // Negative bytes are shifted into 128..255 by adding 256, e.g. -1 prints "ff", and
                // always take two digits; values 0..15 get a leading zero, e.g. 10 prints "0a".
                // Every byte is followed by a space, and a null array yields "".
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

    private void writeTimeZone(int hoursGMT) {
        // Date and time fields come from the default time zone; the offset sent to the watch is
        // hoursGMT as passed in.
        Calendar calSet = Calendar.getInstance();
        final int year = calSet.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to send 1..12.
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


        // Always today's date, independent of getDataForDay; AS97OperationType is left as whatever
        // the last request set.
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

    private void connectDevice(BluetoothDevice device) {
        if (device != null) {
            log.debug(TAG + " : Connect Device => device : " + device.getName() + " device address : " + device.getAddress());
            // Marked connected before any GATT connection exists, since connectGatt only runs once
            // the posted task executes.
            isDeviceConnected = true;
            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Stop scanning", 1, true);
            stop();
            // The previous connection is only disconnected here; the new one replaces
            // mBluetoothGatt later on the main thread, so until then the field still holds the old
            // object.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // autoConnect false makes this a direct connection attempt rather than waiting
                    // for the device to come into range.
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });
        }
    }

    private void broadcastForConnectionFailed() {
        Intent intent = new Intent("GATT_CONNECTION_FAILED_AS97");
        intent.putExtra("deviceName", "AS97");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void OpenCamera() {
        ActivityManager mngr = (ActivityManager) getApplicationContext().getSystemService(Service.ACTIVITY_SERVICE);
        // Only the top task is inspected; if AS97Camera is already in front it is asked to take a
        // photo instead of being started again.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
        log.debug(TAG + " Open Camera OpenCamera List size" + taskList.size());
        for (ActivityManager.RunningTaskInfo task : taskList) {
            log.debug(TAG + " OpenCamera() Camera Request com.dalnenor.bleapi.AS97Camera" + task.topActivity.getClassName());
            if (task.topActivity.getClassName().equals("com.dalnenor.bleapi.AS97Camera")) {
                TakePhotoBroadcast();
                return;
            }
        }
        log.debug(TAG + "  OpenCamera() isCameraInUse()e" + isCameraInUse());
        // If the camera cannot be opened, a photo request is broadcast instead of starting the
        // camera screen.
        if (isCameraInUse()) {
            TakePhotoBroadcast();
        } else {
            log.debug(TAG + "open Camera used Intent.FLAG_ACTIVITY_NEW_TASK");
            Intent intent = new Intent(this, AS97Camera.class);
            // Starting an activity from a Service context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void TakePhotoBroadcast() {
        log.debug(TAG + "TakePhotoBroadcast");
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_action_take_photo");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendPulseMeasurementBroadcast(ArrayList<PulseMeasurements> attachments) {
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_getPulseData");
        intent.putExtra("PulseData", new Gson().toJson(attachments));
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " Broadcast AS97_REQUEST_FOR_GET_PULSE_DATA ", 1, true);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Probes by opening the camera and releasing it at once, so the check itself does not keep the
     * camera busy. A RuntimeException from Camera.open means in use; the finally block still runs
     * on that early return.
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

    private void sendDeleteBroadcast() {
        Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.as97_deleteHeartRateHistoryData");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
