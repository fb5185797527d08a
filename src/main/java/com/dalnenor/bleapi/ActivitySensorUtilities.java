/*
 * Decodes activity-tracker packets into sleep and step history, and builds the packets that set
 * the alarm and user goals. A sleep read starts with getSleepForParticularTime, which fixes a
 * start time rounded down to ten minutes. parseActivityHistoryData then sends each packet down the
 * sleep or step path by the top bit of its first byte. Sleep values are timestamped back from that
 * start, grouped by day in sleepMeasurement, and handed to the callback when a packet reaches
 * noOfSleep, which parseActivityUserSettingsData must set first. Step packets fill rows of
 * dataHistory.
 */
package com.dalnenor.bleapi;

import android.content.Context;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.enums.ActivitySensorStatus;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySensorUtilities {

    private BluetoothLeApi mBluetoothLeApi = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = ActivitySensorUtilities.class.getSimpleName();

    /**
     * One row per step key 0 to 29, up to 16 bytes each; a row keeps its contents until a packet
     * with the same key overwrites it.
     */
    private byte[][] dataHistory = new byte[30][16];

    /**
     * -1 means no byte has been read since getSleepForParticularTime; otherwise the value carries
     * over from one packet to the next.
     */
    private int lastSleepByte = -1;
    public int noOfSleep = 0;
    public int noOfStep = 0;

    /**
     * Both stay null until getSleepForParticularTime runs.
     */
    private Date dataTransferStartTime = null;
    private Calendar sleepDateComponent = null;

    /**
     * Maps a day key at midnight to that day's values, which are keyed by ten-minute timestamps.
     */
    private Map<String, Map<String, Integer>> sleepMeasurement = new TreeMap<>();
    private Map<String, Integer> sleepDetails = new TreeMap<>();

    /**
     * Fixed-width pattern, so TreeMap string order is also time order.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


    public ActivitySensorUtilities(BluetoothLeApi bluetoothLeApi, BleActivitySensorCallBacks mBleActivitySensorCallBacks) {
        this.mBluetoothLeApi = bluetoothLeApi;
        this.mBleActivitySensorCallBacks = mBleActivitySensorCallBacks;
    }

    /**
     * Stores the current sleep group under its day: the day of pKey with hour and minute cleared
     * (seconds are already zero because the start time was rounded). A group of a day that already
     * has one is added to it.
     */
    private void storeSleepGroup(String pKey) throws ParseException {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(dateFormat.parse(pKey));
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        String dayKey = dateFormat.format(calendar1.getTime());
        // A new day stores sleepDetails itself, not a copy, so callers must start a fresh
        // sleepDetails afterwards.
        if (sleepMeasurement.containsKey(dayKey))
            sleepMeasurement.get(dayKey).putAll(sleepDetails);
        else
            sleepMeasurement.put(dayKey, sleepDetails);
    }

    /**
     * This method is used to parse the activity history data for sleep and step
     *
     * @param data raw data received from the device
     */
    public void parseActivityHistoryData(byte[] data) {
        try {

            HMLogger.writeDetailLogs(context, "Detailed Logs : ActivitySensor : parseActivityHistoryData : ", "Data Length : " + data.length + "  Data-> " + Arrays.toString(data), 1, true);
            Date m_systemDateTime = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(m_systemDateTime);

            // computation for pkey
            byte[] _9_bytes = new byte[4];
            _9_bytes[0] = (byte) 0;
            _9_bytes[1] = (byte) 0;
            _9_bytes[2] = (byte) 0;
            _9_bytes[3] = data[0];

            int primaryKey = BleUtilities.convertBytesToInt(_9_bytes);

            // Bit 7 marks a sleep packet; the low 7 bits plus data[1] shifted left by 7 give the
            // offset of its first value, e.g. low bits 3 and data[1] = 1 give 131.
            if ((primaryKey & 128) != 0) // sleep
            {
                int portNumber = (primaryKey & 127) + (data[1] << 7);
                String pKey = "";
                int count = 0;
                // Values start at index 2 and are read from the end, so the last byte is count 0
                // and each step back is ten more minutes back in time.
                for (int k = data.length - 1; k >= 2; k--) {

                    // Any byte other than 0xFF passes, since (byte) 0xff equals -1.
                    if ((lastSleepByte < 0 && data[k] != -1) || (lastSleepByte >= 0 && data[k] != (byte) 0xff)) {
                        // The Calendar is reset to the start on each value so offsets do not add
                        // up; offset 131 and count 2 give 1330 minutes before the start.
                        sleepDateComponent.setTime(dataTransferStartTime);
                        sleepDateComponent.add(Calendar.MINUTE, -10 * (portNumber + count));
                        Date dateTime = sleepDateComponent.getTime();

                        byte _9_bytes_step[] = new byte[4];
                        _9_bytes_step[0] = (byte) 0;
                        _9_bytes_step[1] = (byte) 0;
                        _9_bytes_step[2] = (byte) 0;
                        _9_bytes_step[3] = data[k];

                        int noOfSleeps = BleUtilities.convertBytesToInt(_9_bytes_step);
                        sleepDetails.put(dateFormat.format(dateTime), noOfSleeps);
                    } else if (data[k] == (byte) 0xFF && lastSleepByte != (byte) 0xff && lastSleepByte >= 0) {
                        if (sleepDetails.size() > 0) {
                            // Ascending TreeMap order leaves pKey at the latest timestamp.
                            for (String key : sleepDetails.keySet()) {
                                pKey = key;
                            }
                            storeSleepGroup(pKey);
                        }

                        sleepDetails = new TreeMap<>();
                    }

                    // Set for every byte, 0xFF included, so the next byte's test sees its
                    // predecessor.
                    lastSleepByte = BleUtilities.convertBytesToInt(new byte[]{0, 0, 0, data[k]});

                    count++;
                }
                // Last packet: its offset plus its value count equals the total, e.g. offset 131
                // with 20 bytes (18 values) matches a total of 149.
                if (portNumber + data.length - 2 == noOfSleep) {

                    if (sleepDetails.size() > 0) {
                        for (String key : sleepDetails.keySet()) {
                            pKey = key;
                        }
                        storeSleepGroup(pKey);
                    }

                    sleepDetails = new TreeMap<>();
                    if (mBleActivitySensorCallBacks != null) {
                        // The listener gets the live map, which is cleared once the call returns,
                        // so it must copy what it keeps; without a listener, days carry into the
                        // next read.
                        mBleActivitySensorCallBacks.didGetSleepMeasurements(sleepMeasurement);
                        sleepMeasurement.clear();
                    }
                }
            } else {
                // Bytes after the key fill the row from column 0, up to 16 bytes or the end of the
                // packet; any other columns keep their old values.
                if (primaryKey < 30) {
                    int count = 0;
                    for (int k = 1; k < data.length && count < dataHistory[primaryKey].length; k++) {
                        dataHistory[primaryKey][count] = data[k];
                        count++;
                    }
                }
                if (mBleActivitySensorCallBacks != null) {
                    // The whole table is passed after every step packet, even one whose key is out
                    // of range.
                    mBleActivitySensorCallBacks.didGetStepData(dataHistory);
                }
            }
        } catch (Exception ex) {
            log.error(TAG, "Error activity sensor history data", ex);
            log.debug(TAG + " Error activity sensor history data", ex);
            // Any exception in either branch, a short packet included, requests sleep data again
            // and sets currentAS80Task to 0.
            mBluetoothLeApi.getSleepData();
            mBluetoothLeApi.currentAS80Task = 0;
        }
    }

    /**
     * Activity User Settings
     *
     * @param data
     */
    public void parseActivityUserSettingsData(byte[] data) {
        try {

            Log.d(TAG, "parseActivityUserSettingsData :: Data Length : " + data.length + "  data Data-> " + Arrays.toString(data));
            HMLogger.writeDetailLogs(context, "Detailed Logs : ActivitySensor : parseActivityUserSettingsData : ", "Data Length : " + data.length + "  Data-> " + Arrays.toString(data), 1, true);
            // Needs at least 8 bytes; a shorter packet throws, is only logged, and no callback
            // runs.
            byte onMin = data[2];
            byte onHour = data[1];
            byte onStatus = data[0];

            byte _b1 = 0x00;
            byte _b2 = 0x00;
            byte _b3 = 0x00;
            byte _b4 = data[5];
            byte[] bytes = new byte[]{_b1, _b2, _b3, _b4};
            noOfStep = BleUtilities.convertBytesToInt(bytes);

            _b1 = 0x00;
            _b2 = 0x00;
            _b3 = data[7];
            _b4 = data[6];
            bytes = new byte[]{_b1, _b2, _b3, _b4};
            // Compared against sleep packet offsets to detect the end of a transfer.
            noOfSleep = BleUtilities.convertBytesToInt(bytes);

            if (mBleActivitySensorCallBacks != null)
                mBleActivitySensorCallBacks.didGetActivityDataForToday(data, noOfStep, noOfSleep);
        } catch (Exception ex) {
            log.error(TAG, "Error activity sensor User Settings data", ex);
            log.debug(TAG + " Error activity sensor User Settings data", ex);
        }
    }

    /**
     * Starts reading the step history data from the device.
     *
     * @param dayInView not used
     * @return the status code of the request
     */
    public int getStepForParticularDay(int dayInView) {
        int returnStatus;
        // When the shared connection flag is false, no read starts and only the status comes back.
        if (BleConstants.mIsDeviceConnected) {
            mBluetoothLeApi.startReadingStepHistoryData();
            returnStatus = ActivitySensorStatus.STATUS_SUCCESS.getStatus();
        } else {
            returnStatus = ActivitySensorStatus.STATUS_NO_CONNECTION_EXISTS.getStatus();
        }
        return returnStatus;
    }

    public int getSleepForParticularTime(int dayInView) {
        int returnStatus;
        // This state is reset even when not connected; sleepDetails and sleepMeasurement are not
        // cleared here.
        lastSleepByte = -1;
        dataTransferStartTime = new Date();
        sleepDateComponent = Calendar.getInstance();
        sleepDateComponent.setTime(dataTransferStartTime);
        // each sleep measurement covers a 10 minute bucket, so round the start time down to it
        int minuteRemainder = sleepDateComponent.get(Calendar.MINUTE) % 10;

        // Example: 14:37:52 has remainder 7 and becomes 14:30:00.
        sleepDateComponent.set(Calendar.MINUTE, sleepDateComponent.get(Calendar.MINUTE) - minuteRemainder);
        sleepDateComponent.set(Calendar.SECOND, 0);
        dataTransferStartTime = sleepDateComponent.getTime();

        if (BleConstants.mIsDeviceConnected) {
            mBluetoothLeApi.startReadingSleepHistoryData();
            returnStatus = ActivitySensorStatus.STATUS_SUCCESS.getStatus();
        } else {
            returnStatus = ActivitySensorStatus.STATUS_NO_CONNECTION_EXISTS.getStatus();
        }
        return returnStatus;
    }


    /**
     * Non-static inner classes, so each instance needs an enclosing ActivitySensorUtilities.
     */
    public class DataSet {
        public String key;
        public Data value;
    }

    public class Data {
        public String key;
        public byte value;
    }

    /**
     * Sends {0, 0x80 for on or 0 for off, hour, minute} in the default time zone, e.g. on at 07:05
     * gives {0, 0x80, 7, 5}.
     */
    public int setAlaram(boolean isOn, Date timeForAlarm) {
        int returnStatus;
        if (BleConstants.mIsDeviceConnected) {
            byte[] dataToSend = new byte[4];

            dataToSend[0] = (byte) 0;
            if (isOn)
                dataToSend[1] = (byte) 0x80;
            else dataToSend[1] = 0;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timeForAlarm);
            byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            byte minute = (byte) calendar.get(Calendar.MINUTE);

            dataToSend[2] = hour;
            dataToSend[3] = minute;

            mBluetoothLeApi.writeCharacteristics(dataToSend, UUID.fromString("0000fed0-494c-4f47-4943-544543480000"),
                    UUID.fromString("0000fed2-494c-4f47-4943-544543480000"));
            returnStatus = ActivitySensorStatus.STATUS_SUCCESS.getStatus();
        } else {
            returnStatus = ActivitySensorStatus.STATUS_NO_CONNECTION_EXISTS.getStatus();
        }
        HMLogger.writeDetailLogs(context, "Detailed Logs : ActivitySensor : setAlaram : ", "setAlaram : returnStatus : " + returnStatus, 1, true);
        return returnStatus;
    }

    /**
     * Packet bytes: 0-2 current time, 3-5 step goal, 6-7 distance, 8-11 calories, 12-14 sleep
     * goal, 15 fixed 1, with multi-byte values little-endian.
     */
    public int setUserSettingWithGoal(int dailyStepGoal, int goalDistance, int goalCalorie, int goalSleepHour,
                                      int goalSleepMinute, int timeFormatIn12HrsOr24Format, int goalDistanceMiles,
                                      int alertStatus) {
        int returnStatus;

        HMLogger.writeDetailLogs(context, "Detailed Logs : ActivitySensor : setUserSettingWithGoal : ", "setUserSettingWithGoal , mIsDeviceConnected : " + BleConstants.mIsDeviceConnected, 1, true);
        if (BleConstants.mIsDeviceConnected) {

            byte[] dataToSend = new byte[16];
            Date systemDateTime = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(systemDateTime);

            byte hour, minute, second;
            // Format 1 sets the top bit of the hour byte, e.g. 15 becomes 0x8F; the hour itself
            // stays in 24-hour form.
            if (timeFormatIn12HrsOr24Format == 1)
                hour = (byte) (calendar.get(Calendar.HOUR_OF_DAY) | 0x80);
            else
                hour = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
            minute = (byte) calendar.get(Calendar.MINUTE);
            second = (byte) calendar.get(Calendar.SECOND);

            byte byteVal = 0;
            dataToSend[0] = hour;
            dataToSend[1] = minute;
            dataToSend[2] = second;

            //steps
            byteVal = (byte) (dailyStepGoal & 0x00ff);
            dataToSend[3] = byteVal;
            byteVal = (byte) ((dailyStepGoal >> 8) & 0x00ff);
            dataToSend[4] = byteVal;

            // Only 23 bits of the step goal fit, as bit 7 of byte 5 is the alert flag; e.g. 10000
            // gives 0x10, 0x27, 0x00, or 0x80 in the last byte with alerts on.
            if (alertStatus == 1) { //for on
                byteVal = (byte) ((dailyStepGoal >> 16) & 0x007f);
                byteVal |= (0x80);
            } else { //for off
                byteVal = (byte) ((dailyStepGoal >> 16) & 0x007f);
            }

            dataToSend[5] = byteVal;

            //distance; the top bit of the last calorie byte is set for a non-mile distance
            int distance;
            // Miles multiply by 62.1371192 and truncate (5 gives 310); otherwise the distance is
            // multiplied by 100 (5 gives 500) and byte 11 gets its top bit; only 16 bits of
            // distance are sent.
            if (goalDistanceMiles == 1) {
                distance = (int) (goalDistance * 62.1371192);
                byteVal = (byte) ((goalCalorie >> 24) & 0x0007f);
            } else {
                distance = (int) (goalDistance * 100.00);
                byteVal = (byte) ((goalCalorie >> 24) & 0x007f);
                byteVal |= (0x80);
            }
            dataToSend[11] = byteVal;

            byteVal = (byte) (distance & 0x00ff);
            dataToSend[6] = byteVal;
            byteVal = (byte) ((distance >> 8) & 0x00ff);
            dataToSend[7] = byteVal;

            //calories
            byteVal = (byte) (goalCalorie & 0x00ff);
            // Calorie bits 0-23 go in bytes 8-10 and bits 24-30 in byte 11.
            dataToSend[8] = byteVal;
            byteVal = (byte) ((goalCalorie >> 8) & 0x00ff);
            dataToSend[9] = byteVal;
            byteVal = (byte) ((goalCalorie >> 16) & 0x00ff);
            dataToSend[10] = byteVal;

            //sleep up and smart
            int timeInMs = 100 * goalSleepHour;
            // Goal hours times 100, e.g. 8 gives 800, sent as 0x20, 0x03, 0x00.
            dataToSend[12] = (byte) (timeInMs & 0x00ff);
            dataToSend[13] = (byte) ((timeInMs >> 8) & 0x00ff);
            dataToSend[14] = (byte) ((timeInMs >> 16) & 0x00ff);
            dataToSend[15] = 1;

            mBluetoothLeApi.writeCharacteristics(dataToSend, UUID.fromString("0000fed0-494c-4f47-4943-544543480000"),
                    UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));

            returnStatus = ActivitySensorStatus.STATUS_SUCCESS.getStatus();
        } else {
            returnStatus = ActivitySensorStatus.STATUS_NO_CONNECTION_EXISTS.getStatus();
        }
        return returnStatus;
    }

    /**
     * Passed to every HMLogger call here; null until setMyContext is called.
     */
    private Context context;

    public void setMyContext(Context context) {
        this.context = context;
    }
}
