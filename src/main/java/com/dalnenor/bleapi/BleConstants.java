/*
 * Central store of integer result codes, device model name strings, shared date formats and
 * process-wide mutable static fields that other classes read and overwrite to track connection
 * flags, counters and the current device. It also provides a BCD helper, where BCDToDecimal parses
 * the text built by BCDtoString. A pairing-key list stays empty until
 * setPairingKeySupportDeviceList fills it, and getPairingKeySupportDeviceList then returns it. The
 * static formats and lists are single shared objects, so every caller sees the others' changes.
 */
package com.dalnenor.bleapi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BleConstants {
    public static final boolean DEBUG_MODE = false;
    /**
     * User creation result codes run from 0 to 3 and overlap the STATUS_ values, so a bare int
     * only has meaning together with the call that returned it.
     */
    public static final int USER_CREATION_SUCCESS = 0;
    public static final int USER_CREATION_NO_MORE_SLOTS = 1;
    public static final int USER_CREATION_SAME_UUID = 2;
    public static final int USER_CREATION_SAME_INITIALS = 3;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 3;
    public static final int STATUS_NO_CONNECTION_EXISTS = 4;
    /**
     * These two reuse 1 and 0. Because STATUS_NOT_NEED_TO_CALL equals STATUS_SUCCESS, a single
     * switch cannot list both as separate case labels.
     */
    public static final int STATUS_NOT_NEED_TO_CALL = 1;
    public static final int STATUS_NEED_TO_CALL = 0;
    public static final int STATUS_SCANNING_DISABLED = 5;
    public static final int STATUS_UUID_NOT_TURSTED = 6;
    public static final int STATUS_CONNECTION_COMPLETED = 7;
    public static final int STATUS_CONNECTION_FAILED = 8;
    public static final int STATUS_DISCONNECTION_COMPLETED = 9;
    public static final int STATUS_DISCONNECTION_FAILED = 10;
    public static final int STATUS_PIN_ACCEPTED = 11;
    public static final int STATUS_PIN_REJECTED = 12;
    public static final int STATUS_PAIRING_TIMEDOUT = 13;
    public static final int STATUS_TRUSTED_LIST_FULL = 14;
    public static final int STATUS_UNKNOWN_ERROR = 15;
    public static final int STATUS_GATT_DEACTIVATED = 2;
    /**
     * Unit codes are distinct single bits, so they can be combined with | and tested with &; for
     * example, 0x01 | 0x04 gives 5.
     */
    public static final int SCALE_UNIT_KG = 0x01;
    public static final int SCALE_UNIT_POUND = 0x02;
    public static final int SCALE_UNIT_STONE = 0x04;
    //some UUID constant
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    public static final String UNKNOWN_SERVICE = "Unknown Service";
    public static final int ACTIVITY_TIMESLOT = 0x0a;
    public static final int ACTIVITY_DEEPSLEEP = 0x10;
    public static final int ACTIVITY_LIGHTSLEEP = 0x20;
    /**
     * These are the same numbers as BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING and
     * STATE_CONNECTED, so values from Android connection callbacks compare directly.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int BLE_CONN_FAILED = 61;
    public static final int TRUSTED_DEVICE_LIMIT = 50;
    public static final String PREF_NAME = "HMNew";
    public static final String PREF_IS_KEEP_WEIGHT_DIALOG_SHOWN = "isKeepWeightDialogShown";
    /**
     * Each SimpleDateFormat here is one shared instance that keeps the default locale read at
     * class load. SimpleDateFormat holds mutable state while formatting or parsing, so use from
     * several threads at once needs outside locking or a per-thread copy.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final String DATE_TIME_FORMAT_DB_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_TIME_FORMAT_DB_YYYY_MM_DD = "yyyy-MM-dd";
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMMSS = new SimpleDateFormat(DATE_TIME_FORMAT_DB_YYYY_MM_DD_HH_MM_SS, Locale.getDefault());
    /**
     * Digits are not pattern letters, so "00" is literal text and a time of 14:37:52 formats as
     * "... 14:37:00". The _000000 pattern below likewise always prints midnight.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMM00 = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_000000 = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
    public static final String DATE_TIME_FORMAT_YYYY_MM_dd_T_HH_mm_ss = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_TIME_FORMAT_DB_YYYY_MM_dd_T_HH_mm_ss_SSS = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_T_HHmmss = new SimpleDateFormat(DATE_TIME_FORMAT_YYYY_MM_dd_T_HH_mm_ss, Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_YYYYMM = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_HHMMSS = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_HHmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * The hh field is the 12-hour clock and a adds the marker, so 14:05 prints as "02:05 PM" in an
     * English locale.
     */
    public static final SimpleDateFormat DATE_FORMAT_HHmm_a = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_YYYY = new SimpleDateFormat("yyyy", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_MM = new SimpleDateFormat("MM", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_dd = new SimpleDateFormat("dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDDTHHMMSSSSS = new SimpleDateFormat(DATE_TIME_FORMAT_DB_YYYY_MM_dd_T_HH_mm_ss_SSS, Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDDTHHMMSS = new SimpleDateFormat(DATE_TIME_FORMAT_YYYY_MM_dd_T_HH_mm_ss, Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * This is only a pattern string: MMM gives the abbreviated month text and Z gives an offset
     * such as +0100.
     */
    public static final String DATE_TIME_FORMAT_DB_YYYY_MMM_DD_HH_MM_SS_Z = "yyyy-MMM-dd HH:mm:ssZ";
    public static final int SECOND = 1000;
    public static final String AS99 = "AS99";
    public static final String AS98 = "AS98";
    public static final String AS97 = "AS97";
    public static final String AS95 = "AS95";
    public static final String AS87 = "AS87";
    public static final String SANITAS_SBF70 = "SANITAS SBF70";
    public static final String BF600 = "BF600";
    public static final String SANITAS_SBM37 = "Sanitas SBM37";
    public static final String BF700 = "BF700";
    public static final String BF950 = "BF950";
    public static final String BF850 = "BF850";
    public static final String BF105 = "BF105";
    public static final String BF713 = "BF713";
    public static final String BF1000 = "BF1000";
    public static final String BM75 = "BM75";
    public static final String OBBETIA_BM54 = "BM54";
    public static final String OBBETIA_BM57 = "BM57";
    public static final String OBBETIA_BM81 = "BM81";
    public static final String OBBETIA_BM77 = "BM77";
    public static final String OBBETIA_BM96 = "BM96";
    public static final String OBBETIA_BC54 = "BC54";
    public static final String OBBETIA_BC57 = "BC57";
    public static final String OBBETIA_BM85 = "Obbetia BM85";
    public static final String OBBETIA_BM93 = "BM93";
    public static final String OBBETIA_SR_BM1 = "SR BM1";
    /**
     * The identifier and the stored text differ here; a device name must equal the text, not the
     * identifier.
     */
    public static final String SANITAS_SBM67 = "BPM Smart";
    public static final String OBBETIA_BC85 = "BC85";
    public static final String SANITAS_SBC53 = "SBC53";
    public static final String FT95 = "FT95";
    public static final String PO60 = "PO60";
    public static final String GL49 = "GL49";
    /**
     * Many fields from here on are non-final statics holding process-wide state that any class may
     * overwrite. Each starts at 0, false or empty text until assigned.
     */
    public static int currentScaleOperation = 0;
    public static final String BF710 = "Obbetia BF710";
    public static final String SBF70 = "SBF70";
    public static final String SRBF1 = "SRBF1";
    public static final String SRBF788 = "SR-BF788";
    public static final String OBBETIA_SRBM788 = "SR-BM788";
    public static final String SAS75 = "SAS75";
    public static final String DM20 = "DM20";
    public static final String GS485 = "Obbetia GS485";
    public static final String SBM67 = "SBM67";
    public static final String SBM37 = "SBM37";
    /**
     * This holds the same text as SANITAS_SBC53, so a name that matches one matches both.
     */
    public static final String SBC53 = "SBC53";
    public static int backgroundTaskCounterScale = 0;
    public static int backgroundTaskCounterActivitySensor = 0;
    public static int currentAS97Operation;
    public static int currentAS98Operation;
    public static int currentAS95Operation;
    public static int currentAS87Operation;
    //data counter for other sensors
    public static int scaleDataCounter = 0;
    public static int activityDataCounter = 0;
    public static int sleepDataCounter = 0;
    public static int pulseDataCounter = 0;
    public static boolean mIsDeviceConnected = false;
    public static boolean mIsBPDeviceConnected = false;
    public static boolean mIsECGDeviceConnected = false;
    public static boolean mIsTemperatureDeviceConnected = false;
    public static boolean mIsGlucoseDeviceConnected = false;
    public static boolean mIsAS80Connected = false;
    public static boolean mIsScaleConnected = false;
    // Shared static variable to access from different classes
    public static String CURRENT_BP_DEVICE_FOR_CONNECTION = "";
    public static String currentScaleName = "";
    public static boolean isCalledFromBF105WriteTakeMeasurement = false;
    public static boolean isCalledFromBF1000WriteTakeMeasurement = false;
    public static boolean isCalledFromBF850WriteTakeMeasurement = false;
    public static boolean isCalledFromBF950WriteTakeMeasurement = false;
    /**
     * These lists have no initializer and are null until assigned, so dereferencing one earlier
     * throws NullPointerException.
     */
    public static ArrayList<String> supportedBPDevicesList;
    public static ArrayList<String> supportedGlucoseDevicesList;
    public static ArrayList<String> supportedECGDevicesList;
    public static ArrayList<String> supportedPODevicesList;
    public static ArrayList<String> supportedTemperatureDevicesList;
    public static ArrayList<String> supportedScaleDevicesList;
    public static ArrayList<String> supportedActivityDevicesList;
    public static boolean mIsAllInfoReceived = false;
    public static boolean mIsPO60DeviceConnected = false;
    public static long lastConnectionTimeStamp = 0;
    public static int connectedDevices = 0;
    public static String connectedDeviceName = "";
    public static boolean isAppInForeground = false;
    public static ArrayList<String> pairingKeySupportDeviceList = new ArrayList<>();
    public static boolean isGlucoseDeviceRequiredToConnected = true;

    /**
     * This is an instance method, so it needs a BleConstants object. Byte 0x42 gives "42" and then
     * 42. Nibbles above 9 are not rejected: 0x1A gives "110" and then 110. The parse cannot fail
     * because both parts are non-negative.
     */
    public long BCDToDecimal(byte value) {
        String result = BCDtoString(value);
        return Long.valueOf(result);
    }

    /**
     * Writes each 4-bit half as its own decimal number, high half first, so one half may take two
     * digits.
     */
    public static String BCDtoString(byte b) {
        StringBuffer s = new StringBuffer();
        byte high = (byte) (b & 0xf0);
        // The compound shift promotes the byte to int with sign extension and then casts back. For
        // 0x95, the masked 0x90 is -112, which shifts to 0x0FFFFFF9 and truncates to -7.
        high >>>= (byte) 4;
        // This mask turns -7 into 9; without it, bytes of 0x80 and above would produce a negative
        // high digit.
        high = (byte) (high & 0x0f);
        byte low = (byte) (b & 0x0f);

        s.append(high);
        s.append(low);

        return s.toString();
    }

    /**
     * Clears the list first, so repeated calls leave the same 14 names instead of duplicates.
     */
    public static void setPairingKeySupportDeviceList() {
        pairingKeySupportDeviceList.clear();
        pairingKeySupportDeviceList.add(AS99);
        pairingKeySupportDeviceList.add(AS98);
        pairingKeySupportDeviceList.add(AS97);
        pairingKeySupportDeviceList.add(AS87);
        pairingKeySupportDeviceList.add(OBBETIA_BM81);
        pairingKeySupportDeviceList.add(OBBETIA_BM96);
        pairingKeySupportDeviceList.add(OBBETIA_BM54);
        pairingKeySupportDeviceList.add(OBBETIA_SRBM788);
        pairingKeySupportDeviceList.add(OBBETIA_BC54);
        pairingKeySupportDeviceList.add("GL50EVO");
        pairingKeySupportDeviceList.add(PO60);
        pairingKeySupportDeviceList.add(FT95);
        pairingKeySupportDeviceList.add(BF1000);
        pairingKeySupportDeviceList.add(BF700);
    }

    /**
     * Returns the shared list itself, so a caller that modifies it changes it for everyone.
     */
    public static ArrayList<String> getPairingKeySupportDeviceList() {
        return pairingKeySupportDeviceList;
    }

    /**
     * Each mode stores an int equal to its position (0, then 1). getMode returns that stored
     * value, which, unlike ordinal(), stays fixed if the constants are reordered.
     */
    public enum SCALE_DATA_TRANSFER_MODE {
        BACKGROUND_OR_TAKE_MEASUREMENT(0), OTHER(1);
        private int mode;

        SCALE_DATA_TRANSFER_MODE(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

}
