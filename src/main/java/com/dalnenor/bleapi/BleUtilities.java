/*
 * Static helpers for a Bluetooth LE layer. They turn raw device bytes into unsigned numbers,
 * signed fixed-width values, decimal floats, hex text and big-endian arrays, and format dates as
 * local or UTC text. They also check whether the app is in the foreground, find a bonded device by
 * name and address, and open a wrong-passkey dialog for unbonded devices that need a key. A
 * trusted-device list is kept in an XML file in the app's files directory: each public list method
 * loads or creates it into one static DOM on first use, queries it with XPath and writes every
 * change back through one save path. Finally, a pulse byte stream is split into marked sessions
 * that become PulseMeasurements with times, duration and filtered min, max and average.
 */
package com.dalnenor.bleapi;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static; the only mutable state is the three trusted-list fields further down,
 * shared by every trusted-list method in the process.
 */
public class BleUtilities {

    private static final boolean DEBUG_MODE = false;
    /**
     * Simple class name, put in front of log messages so they can be traced to these helpers.
     */
    private static final String TAG = BleUtilities.class.getSimpleName();


    //region Bluetooth parsing
    //--------------------- TRANSFORMATION-------------------------

    public static String byteArrayToString(byte[] bytesByteString) {

        // Each byte becomes two uppercase hex digits plus ", ", so {0x01, (byte) 0xAB} gives "01,
        // AB, " with a trailing separator; null or empty input yields "" rather than null.
        String convertedStr = "";
        if (bytesByteString != null && bytesByteString.length != 0) {
            StringBuilder stringBuilder = new StringBuilder(bytesByteString.length);
            for (byte byteChar : bytesByteString)
                stringBuilder.append(String.format("%02X, ", byteChar));
            convertedStr = stringBuilder.toString();
        }
        return convertedStr;
    }

    public static int[] convertByteToInt(byte... bytesByteString) {
        // Null or empty input returns null instead of an empty array, so callers must check; each
        // element goes through the single-byte overload, giving unsigned values 0 to 255, e.g.
        // (byte) 0xFA becomes 250.
        int[] DataTypeIntArray = null;
        if (bytesByteString != null && bytesByteString.length != 0) {
            DataTypeIntArray = new int[bytesByteString.length];
            for (int i = 0; i < bytesByteString.length; i++) {
                // With a single byte argument Java picks the non-varargs overload, so this does
                // not recurse into this method.
                DataTypeIntArray[i] = convertByteToInt(bytesByteString[i]);
            }
        }
        return DataTypeIntArray;
    }

    public static int unsignedToSigned(int unsignedVal, int finalLength)
    {
        // Reads the low finalLength bits as a two's complement number whose top bit is the sign;
        // when that bit is clear the value is returned unchanged, so any bits above the width must
        // already be zero.
        int newSignedValue =0;

        // For finalLength 12 this is 0x800, for 4 it is 0x8.
        int conditionBit = 1 << finalLength-1;

        if ((unsignedVal & conditionBit) == 0) {
            newSignedValue = unsignedVal;
        }
        else {
            // Negative case: the magnitude is the sign weight minus the remaining bits. With 12
            // bits, 0xFFF keeps 0x7FF and 0x800 - 0x7FF = 1 gives -1, while 0x800 keeps 0 and
            // gives -2048.
            int complimentBits = (conditionBit - 1);

            int complimentSignedBits = unsignedVal & complimentBits;

            int insertionVal1 = conditionBit - complimentSignedBits;
            newSignedValue = -1 * insertionVal1;

        }
        return newSignedValue;
    }

    public static float bytesToFloat(byte FirstByte, byte secondByte) {

        // Decodes a 16-bit value sent low byte first: a 12-bit signed mantissa from the first byte
        // plus the low nibble of the second, and a 4-bit signed base-10 exponent from the high
        // nibble. Example: 0x72, 0xF0 gives mantissa 114 and exponent 15 read as -1, so 11.4.
        float convertedValue = 0;
        int firstByteInt = unsignedByteToInt(FirstByte);
        int secondByteInt = unsignedByteToInt(secondByte);
        int finalUnsignedVal = ((secondByteInt & 0x0f) << 8) + firstByteInt;
        int finalSignedVal = unsignedToSigned(finalUnsignedVal, 12);
        // The byte was already masked to 0..255, so this shift leaves the raw exponent 0..15.
        int exponentUnsigned = secondByteInt >> 4;
        int exponentSigned = unsignedToSigned(exponentUnsigned, 4);
        // Math.pow works in double; the product is narrowed to float only at the end.
        double finalVal = finalSignedVal * (Math.pow(10, exponentSigned));
        convertedValue=(float)finalVal;
        return convertedValue;

    }




    public static int unsignedByteToInt(byte b) {
        // Masking drops the sign extension of the byte, so (byte) 0xFF gives 255 instead of -1.
        return b & 0xFF;
    }

    public static int unsignedBytesToInt(byte b1, byte b2) {
        // Little-endian: b1 is the low byte, so 0x34, 0x12 gives 0x1234 = 4660.
        return unsignedByteToInt(b1) + (unsignedByteToInt(b2) << 8);
    }

    public static double convertMgdlToMmol(double mgdlValue) {
        // The fraction of the mg/dL value is cut off before dividing, so 100.9 and 100.0 both give
        // 100 / 18, about 5.556.
        double intMgdlValue = (int) mgdlValue;
        double mmolValue = intMgdlValue / 18.0;
        return mmolValue;
    }

    public static int convertMmolToMgdl(double mmolValue) throws ParseException {
        // Math.round rounds halves up: 5.5 mmol/L gives 99, and 5.53 gives 99.54 and so 100. The
        // throws clause forces callers to handle ParseException.
        int mgdlValue = (int) (Math.round(mmolValue * 18));
        return mgdlValue;
    }

    public static int convertByteToInt(byte bData) {
        // For a Byte argument %X prints the value plus 256 when negative, so parsing the text back
        // gives 0..255; -6 prints "FA" and yields 250.
        String hexString = String.format("%X", bData);
        return Integer.parseInt(hexString, 16);
    }

    public static int convertByteToInteger(byte... bData) {
        // BigInteger reads the array as big-endian two's complement and intValue keeps the low 32
        // bits: {0x01, 0x00} gives 256 and {(byte) 0xFF} gives -1. An empty array makes the
        // constructor throw NumberFormatException.
        int myInt = new BigInteger(bData).intValue();
        return myInt;
    }

    public static String convertByteToString(byte... bData) {
        // Invalid UTF-8 sequences are replaced rather than thrown, and zero bytes do not end the
        // text; they stay in the result as characters.
        String s = new String(bData, StandardCharsets.UTF_8);
        return s;
    }

    public static String convertByteToHex(byte bData) {
        // Two uppercase digits and a trailing space, e.g. -1 gives "FF ", so concatenated results
        // come out space separated.
        String stringData = String.format("%02X ", bData);
        return stringData;
    }

    public static String getBinaryString(int val, int requiredLength) {
        // Negative values produce all 32 bits. Padding only adds leading zeros and never cuts, so
        // (5, 8) gives "00000101" and (300, 8) stays at nine digits, "100101100".
        String binaryString = Integer.toBinaryString(val);
        while (binaryString.length() < requiredLength) {
            binaryString = "0" + binaryString;
        }
        return binaryString;
    }

    public static int getBinaryValue(String binaryString, int index) {
        int value = 0;
        // Index 0 is the leftmost, most significant digit of a getBinaryString result. A null or
        // empty string, or an index past the end, gives 0; the index must not be negative, since
        // charAt would throw.
        if (!TextUtils.isEmpty(binaryString) && index < binaryString.length()) {
            value = Integer.parseInt(String.valueOf(binaryString.charAt(index)));
        }
        return value;
    }

    public static String getStringDataHexFromByte(int[] byteData) {
        String hexString = null;
        if (byteData != null && byteData.length != 0) {
            // Each int is cast to byte, keeping only its low 8 bits, so 256 prints as "00 " and
            // 0x1FA as "FA ". Null or empty input gives null, unlike byteArrayToString, which
            // gives "".
            StringBuilder stringBuilder = new StringBuilder(byteData.length);
            for (int i = 0; i < byteData.length; i++)
                stringBuilder.append(convertByteToHex((byte) byteData[i]));
            hexString = stringBuilder.toString();
        }
        return hexString;
    }

    public static String getStringDataHexFromByte(Object[] byteData) {
        String hexString = null;
        if (byteData != null && byteData.length != 0) {
            StringBuilder stringBuilder = new StringBuilder(byteData.length);
            // Casting an Object to byte unboxes a Byte, so every element must be a Byte; any other
            // type throws ClassCastException, which is not caught here.
            for (int i = 0; i < byteData.length; i++)
                stringBuilder.append(convertByteToHex((byte) byteData[i]));
            hexString = stringBuilder.toString();
        }
        return hexString;
    }

    public static byte[] hexStringToByteArray(String s) {
        // Each pair of characters becomes one byte, high digit first: "0AFF" gives {0x0A, (byte)
        // 0xFF}. The length must be even, since an odd length makes charAt(i + 1) run past the
        // end; a null string throws at length().
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Lookup table indexed by a 4-bit value to get its uppercase hex digit.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking to 0..255 keeps the unsigned shift below 16, so both table lookups stay in
            // range; {0x0A, (byte) 0xFF} gives "0AFF" with no separators.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    //---------TIMESTAMP
    public static int getTimeStampInSeconds(long milliseconds) {
        // Integer division truncates toward zero, so 1999 ms gives 1 s; the int cast wraps once
        // the second count passes Integer.MAX_VALUE.
        return ((int) (milliseconds / 1000));
    }

    public static long getTimeStampInMilliSeconds(int seconds) {
        // Widening to long before multiplying keeps the product from overflowing int, e.g.
        // 3,000,000 s gives 3,000,000,000 ms.
        return ((long) seconds) * 1000;
    }


    /**
     * this method will convert the long var to 8 byte array (big endian)
     *
     * @param spanTime
     * @return byte[]
     */
    public static byte[] convertLongToBytes(long spanTime) {

        byte[] byteArray = new byte[8];
        for (int i = 0; i < 8; i++) {

            // Byte i takes the bits from 8*(7-i) upward, so index 0 holds the most significant
            // byte: 0x0102L gives {0,0,0,0,0,0,0x01,0x02}.
            byteArray[i] = (byte) (spanTime >> (8 * (7 - i)));
        }
        return byteArray;
    }

    /**
     * this method will write the int var into the first 4 bytes of an 8 byte array (big endian)
     *
     * @param intTime
     * @return byte[]
     */
    public static byte[] convertIntToBytes(int intTime) {

        byte[] byteArray = new byte[8];
        for (int i = 0; i < 4; i++) {

            // Only the first four bytes are set and the last four stay zero, so 1 gives
            // {0,0,0,1,0,0,0,0}, which convertBytesToLong reads back as 1L << 32, not 1.
            byteArray[i] = (byte) (intTime >> (8 * (3 - i)));
        }
        return byteArray;
    }

    /**
     * this method will convert the 8 byte array to long (big endian)
     *
     * @param byteSpanTime
     * @return long
     */
    public static long convertBytesToLong(byte[] byteSpanTime) {

        // Any length other than 8 returns 0, which callers cannot tell apart from a real zero; a
        // null array throws.
        if (byteSpanTime.length != 8) {

            return 0;
        } else {

            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(byteSpanTime);
            // flip moves the position back to 0, so getLong reads the eight bytes just written in
            // big-endian order, the ByteBuffer default.
            buffer.flip();

            return buffer.getLong();
        }
    }

    /**
     * this method will convert the 4 byte array to int (big endian)
     *
     * @param byteIntVar
     * @return int
     */
    public static int convertBytesToInt(byte[] byteIntVar) {

        // Same rule as convertBytesToLong but for 4 bytes: other lengths give 0, and
        // {0,0,0x01,0x2C} gives 300.
        if (byteIntVar.length != 4) {

            return 0;
        } else {

            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(byteIntVar);
            buffer.flip();

            return buffer.getInt();
        }
    }

    /**
     * method to convert the low byte of an Integer into 1 byte
     */
    public static byte[] convertIntTobytesHexaFormat(int i) {

        byte[] byteArray = new byte[1];

        // The expression reduces to i % 256 and the byte cast keeps the low 8 bits, so 300 gives
        // 44 (0x2C) and -1 gives (byte) 0xFF.
        byteArray[0] = (byte) ((i - (i / 256) * 256) % 256);


        return byteArray;
    }

    /**
     * method to convert Integer into 2 bytes
     */
    public static byte[] convertIntTo2bytesHexaFormat(int i) {

        byte[] byteArray = new byte[2];

        // For non-negative values this is a big-endian pair: byte 0 is i / 256 and byte 1 the
        // remainder, so 300 gives {0x01, 0x2C}. From 65536 up only the low 16 bits survive the
        // casts, e.g. 65836 also gives {0x01, 0x2C}.
        byteArray[0] = (byte) (i / 256);
        byteArray[1] = (byte) (i - (i / 256) * 256);


        return byteArray;
    }

    /**
     * method to convert Integer into a hex string of 1 or 2 bytes
     */
    public static String convertIntToHexFormatString(int i, boolean oneByte) {
        // oneByte true yields one byte (two hex digits), false yields two bytes (four digits).
        // Digits are lowercase, so 300 gives "2c" or "012c".
        byte[] byteArray;
        if (oneByte)
            byteArray = convertIntTobytesHexaFormat(i);
        else
            byteArray = convertIntTo2bytesHexaFormat(i);

        String hexStr = convertHexByteArrayToString(byteArray);

        // Removes the space that convertHexByteArrayToString puts after every byte.
        return hexStr.replaceAll(" ", "");
    }

    /**
     * convert byte array to a space separated hex string, please dont use toString method of byte
     * stored
     */
    public static String convertHexByteArrayToString(byte[] byteArray) {

        String returnStr = "";
        for (int i = 0; i < byteArray.length; i++) {

            // Negative bytes get 256 added to print their unsigned value, and values 0..15 get a
            // leading zero, so every byte is two lowercase digits; {0x0A, (byte) 0xC8} gives "0a
            // c8 " with a trailing space.
            if (byteArray[i] < 0) {
                returnStr = returnStr + Integer.toString(256 + byteArray[i], 16) + " ";
            } else if (byteArray[i] <= 15) {
                returnStr = returnStr + "0" + Integer.toString(byteArray[i], 16) + " ";
            } else {
                returnStr = returnStr + Integer.toString(byteArray[i], 16) + " ";
            }
        }

        return returnStr;
    }

    //--------------------------Date Calculations--------------------

    public static String getUtcFormat(final Date argDate, boolean removeTimestamp) {
        /*
         * ---------------------------------------------------- Method Name:
         * getUtcFormat Method Description: used to get UTC date format string in
         * yyyy-MM-dd HH:mm:ss format
         * ----------------------------------------------------
		 */
        String dateFormatInString = "";
        try {
            // The Calendar uses the device's default time zone, so clearing hour, minute and
            // second moves the value to local midnight; milliseconds are left, but the pattern
            // does not print them.
            final Calendar currentTime = Calendar.getInstance();
            currentTime.setTime(argDate);

            if (removeTimestamp) {
                currentTime.set(Calendar.HOUR_OF_DAY, 0);
                currentTime.set(Calendar.MINUTE, 0);
                currentTime.set(Calendar.SECOND, 0);
            }

            final Date currentDate = currentTime.getTime();
            final SimpleDateFormat frmDate = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Formatting in UTC shifts a local-midnight value by the zone offset: on a device at
            // UTC+2 it prints 22:00:00 of the previous day. Any exception is logged and the method
            // returns "".
            frmDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormatInString = frmDate.format(currentDate);
        } catch (final Exception e) {
			HMLogger.log.error(TAG, "getUtcFormat", e);
        }
        return dateFormatInString;

    }

    public static String stringFromDate(final Date argDate, boolean removeTime) {
        /*
         * ---------------------------------------------------- Method Name:
         * stringFromDate Method Description: used to get date format string in
         * yyyy-MM-dd HH:mm:ss format
         * ----------------------------------------------------
		 */
        String dateFormatInString = "";
        try {
            final Calendar currentTime = Calendar.getInstance();
            currentTime.setTime(argDate);
            // Same steps as getUtcFormat, but the formatter keeps the default time zone, so the
            // cleared time is printed in local time without any zone shift.
            if (removeTime) {
                currentTime.set(Calendar.HOUR_OF_DAY, 0);
                currentTime.set(Calendar.MINUTE, 0);
                currentTime.set(Calendar.SECOND, 0);
            }
            final Date currentDate = currentTime.getTime();
            final SimpleDateFormat frmDate = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatInString = frmDate.format(currentDate);
        } catch (final Exception e) {
			HMLogger.log.error(TAG, "stringFromDate", e);
        }
        return dateFormatInString;

    }

    /**
     * function to check whether app is is background or not
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts as background and becomes false only when a process at IMPORTANCE_FOREGROUND
        // lists this app's package name; the loop keeps scanning after a match, which does not
        // change the result.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; the loop below then throws inside the try, the
        // exception is logged, and the method reports background.
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        try

        {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = processInfo.pkgList;
                    for (String activeProcess : activeProcesses) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            HMLogger.log.debug(TAG + " " + ex.getMessage());
        }

        return isInBackground;
    }

    public static BluetoothDevice getExistingPairedDevice(BluetoothAdapter bluetoothAdapter, final Logger log, final String argBtDeviceName, final String argBtDeviceAddress) {

        // Returns the first bonded device, in the set's iteration order, whose name equals
        // argBtDeviceName ignoring case. When argBtDeviceAddress is non-empty, the address must
        // also match ignoring case. A null adapter or no match gives null, and a null expected
        // name never matches, because equalsIgnoreCase(null) is false.
        BluetoothDevice existingPairedDevice = null;

        if(bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device != null && device.getName() != null) {
                    if (device.getName().equalsIgnoreCase(argBtDeviceName)) {
                        if (TextUtils.isEmpty(argBtDeviceAddress) ||
                                (device.getAddress() != null && device.getAddress().equalsIgnoreCase(argBtDeviceAddress))) {
                            existingPairedDevice = device;
                            break;
                        }
                    }
                }
            }
        }
        if (existingPairedDevice != null) {
            // log is used only on a match, so it must be non-null whenever a device can be found.
            log.info(TAG + " getExistingPairedDevice" + " - device found from paired device list");
        }
        return existingPairedDevice;
    }

    public static void alertOnBondNone(Context context, BluetoothDevice bluetoothDevice, Logger log) {

        try {
            // The wrong-passkey dialog starts only when the device has a name and address, its
            // name is in the pairing-key list, and its bond state is BOND_NONE; every other case
            // only logs. Exceptions, including those from a null device, are caught and logged,
            // not thrown.
            if (bluetoothDevice.getName() != null && bluetoothDevice.getAddress() != null) {
                if (isDeviceSupportsPairingKey(bluetoothDevice.getName())) {
                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {

                        log.info(TAG + " alertOnBondNone - Ble device (" +
                                bluetoothDevice.getName() + ") have pairing/pass key");

                        // The intent carries FLAG_ACTIVITY_NEW_TASK, so context does not need to
                        // be an Activity.
                        context.startActivity(getWrongPasskeyIntent(context,
                                bluetoothDevice.getName()));
                    } else {
                        log.info(TAG + " alertOnBondNone - Bond State:"
                                + bluetoothDevice.getBondState());
                    }
                } else {
                    log.info(TAG + " alertOnBondNone - Ble device ("
                            + bluetoothDevice.getName()
                            + ") does not have pairing/pass key");
                }
            } else {
                log.info(TAG + " alertOnBondNone - bluetoothDevice Name or Address is null, Bond State:"
                        + bluetoothDevice.getBondState());

            }
        } catch (Exception e) {
            log.error(TAG + " alertOnBondNone - error:" + e);
        }
    }

    public static boolean isDeviceSupportsPairingKey(String deviceName) {
        List<String> deviceWhoHavePairingKey = BleConstants.getPairingKeySupportDeviceList();
        // List.contains uses equals, so this match is exact and case-sensitive, unlike the
        // case-insensitive name check in getExistingPairedDevice.
        return deviceWhoHavePairingKey.contains(deviceName);
    }

    public static Intent getWrongPasskeyIntent(Context context, String bleDeviceName) {

        Intent dialogIntent = new Intent(context,
                ActivityWrongPasskeyDialog.class);
        // NEW_TASK is required when startActivity is called from a non-Activity context;
        // EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-apps list.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Any reader of this extra must use the same "deviceName" key.
        dialogIntent.putExtra("deviceName", bleDeviceName);
        return dialogIntent;
    }


    //endregion

    //region XML handling for trusted device
    //--------------Handling Trusted Devices-------------------------


    private static DocumentBuilderFactory builderFactory;
    private static DocumentBuilder builder;
    /**
     * Process-wide cache of the parsed trusted_list.xml. It stays null until a public trusted-list
     * method calls createTrustedListXml; later reads and edits all work on this in-memory tree,
     * and changes reach disk only through saveTrustedList.
     */
    private static Document xmlDocument;


    @SuppressLint("InlinedApi")
    private static void createTrustedListXml(Context context) {
        // The file lives in the app's private files directory; saveTrustedList builds the same
        // path, and the two must stay in sync.
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "trusted_list.xml");
        if (file.exists()) {

			HMLogger.log.info("trusted_list.xml file already exist.");
            // An existing file is parsed as it is; its content is not checked for the expected
            // root element.
            initializeXmlDocument(file);

        } else {

            try {

                // createNewFile makes an empty file first; the serializer below fills it with an
                // XML declaration and an empty TrustedDevices root, the shape the XPath queries
                // expect.
                file.createNewFile();

                FileOutputStream xmlStream = null;

                try {
                    xmlStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {

					// If the stream cannot be opened, xmlStream stays null and the writing block
					// below fails into its catch, which only logs. The file is then empty, so
					// parsing it fails, xmlDocument stays null, and the next call tries again.
					HMLogger.log.error("File trusted_list.xml not found.", e);
                }

                XmlSerializer xmlSerializer = Xml.newSerializer();

                try {

                    xmlSerializer.setOutput(xmlStream, "UTF-8");
                    xmlSerializer.startDocument(null, Boolean.valueOf(true));
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    xmlSerializer.startTag(null, "TrustedDevices");
                    xmlSerializer.endTag(null, "TrustedDevices");
                    xmlSerializer.flush();

                    xmlStream.close();
                    HMLogger.log.info("Xml info set to trusted_list.xml file.");
                } catch (Exception exception) {

					HMLogger.log.error("Unable to set xml info to trusted_list.xml file.", exception);
                }

                // Runs even if the write failed, so xmlDocument is set only when the file holds
                // well-formed XML.
                initializeXmlDocument(file);

            } catch (IOException e) {

				HMLogger.log.error("Unable to create trusted_list.xml file.", e);
            }
        }
    }

    private static void initializeXmlDocument(File file) {
        try {

            // A fresh factory and builder parse the whole file. On success the new tree replaces
            // xmlDocument; on any failure the previous value stays and only an info message is
            // logged.
            FileInputStream xmlStream = new FileInputStream(file);
            builderFactory = DocumentBuilderFactory.newInstance();
            builder = builderFactory.newDocumentBuilder();
            xmlDocument = builder.parse(xmlStream);
            xmlStream.close();
        } catch (Exception e) {
			HMLogger.log.info("Unable to initialize xml document.");
        }

    }

    public static boolean isTrustedDevice(Context context, String argBleDeviceName, String argBleDeviceAddress) {
        boolean isTrustedBledevice = false;

        // Loads or creates the file on first use. If that fails, xmlDocument is still null, and
        // this method reports the device as not trusted.
        if (xmlDocument == null) {

            createTrustedListXml(context);
        }

        try {

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // device address and name are passed as XPath variables, not spliced into the expression
            xpath.setXPathVariableResolver(variableName -> "mac".equals(variableName.getLocalPart())
                    ? String.valueOf(argBleDeviceAddress) : String.valueOf(argBleDeviceName));

            // an xpath expression selecting the device element with the given address and name

            XPathExpression xpathExpression = xpath.compile("/TrustedDevices/Device[@mac=$mac and @name=$name]");

            // NODE returns the first match in document order, or null when there is none.
            Node nodeElement = (Node) xpathExpression.evaluate(xmlDocument, XPathConstants.NODE);
            if (nodeElement != null) {
                isTrustedBledevice = true;
            }

        } catch (Exception exception) {

			HMLogger.log.error("Unable to read trusted_list.xml file.", exception);
        }
        // Any exception during the query is logged and the result stays false.
        return isTrustedBledevice;
    }

    public static void removeDeviceFromTrustedList(Context context, String argBleDeviceName, String argBleDeviceAddress) {
        if (xmlDocument == null) {

            createTrustedListXml(context);
        }
        try {

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // device address and name are passed as XPath variables, not spliced into the expression
            xpath.setXPathVariableResolver(variableName -> "mac".equals(variableName.getLocalPart())
                    ? String.valueOf(argBleDeviceAddress) : String.valueOf(argBleDeviceName));

            // an xpath expression selecting the device element with the given address and name

            XPathExpression xpathExpression = xpath.compile("/TrustedDevices/Device[@mac=$mac and @name=$name]");

            // Only the first matching element is removed; addDeviceToTrustedList avoids
            // duplicates, so normally there is at most one. The file is rewritten only when
            // something was removed.
            Node trustedDevice = (Node) xpathExpression.evaluate(xmlDocument, XPathConstants.NODE);
            if (trustedDevice != null) {
                trustedDevice.getParentNode().removeChild(trustedDevice);
                saveTrustedList(context);
            }

        } catch (Exception exception) {

			HMLogger.log.error("Unable to remove device from trusted_list.xml file.", exception);
        }
    }

    public static void clearTrustedDeviceList(Context context) {

        if (xmlDocument == null) {
            createTrustedListXml(context);
        }
        try {

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // an xpath expression to evaluate all nodes
            // of type element under the document element

            XPathExpression xpathExpression = xpath.compile("/TrustedDevices/*");
            // Selects every element child of the root, Device or not, detaches each one and then
            // saves, so even an already empty list rewrites the file.
            NodeList trustedDeviceList = (NodeList) xpathExpression
                    .evaluate(xmlDocument, XPathConstants.NODESET);

            if (trustedDeviceList != null) {
                for (int i = 0; i < trustedDeviceList.getLength(); i++) {
                    Element trustedDevice = (Element) trustedDeviceList.item(i);
                    if (trustedDevice != null) {
                        trustedDevice.getParentNode().removeChild(trustedDevice);
                    }
                }
                saveTrustedList(context);
            }
        } catch (Exception exception) {


			HMLogger.log.error("Unable to clear trusted_list.xml file.", exception);
        }
    }

    public static List<TrustedDevice> getTrustedDeviceList(Context context) {


        // The result is never null: it is empty when the file has no entries or when reading
        // fails.
        List<TrustedDevice> trustedDeviceList = new ArrayList<>();
        if (xmlDocument == null) {
            createTrustedListXml(context);
        }
        try {

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // an xpath expression to evaluate all nodes
            // of type element under the document element

            XPathExpression xpathExpression = xpath.compile("/TrustedDevices/*");
            NodeList deviceList = (NodeList) xpathExpression
                    .evaluate(xmlDocument, XPathConstants.NODESET);

            if (deviceList != null) {
                // Every element child becomes one entry, in document order, which is the order
                // addDeviceToTrustedList appended them.
                for (int i = 0; i < deviceList.getLength(); i++) {
                    Element trustedDevice = (Element) deviceList.item(i);
                    if (trustedDevice != null) {

                        TrustedDevice trustedDeviceObject = new TrustedDevice();
                        // getAttribute returns an empty string, not null, for a missing attribute,
                        // so entries without name or mac get empty fields.
                        trustedDeviceObject.setDeviceName(trustedDevice.getAttribute("name"));
                        trustedDeviceObject.setDeviceMacAddress(trustedDevice.getAttribute("mac"));

                        trustedDeviceList.add(trustedDeviceObject);
                    }
                }

            }
        } catch (Exception exception) {

			HMLogger.log.error("Unable to clear trusted_list.xml file.", exception);
        }

        return trustedDeviceList;
    }

    public static int getTrustedDeviceCount(Context context) {

        int actualDeviceCount = 0;
        if (xmlDocument == null) {

            createTrustedListXml(context);
        }
        try {

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // an xpath expression to evaluate all nodes
            // of type element under the document element

            XPathExpression xpathExpression = xpath.compile("/TrustedDevices/*");
            // Counts every element child of the root, the same set getTrustedDeviceList returns;
            // any failure leaves the count at 0.
            NodeList trustedDeviceList = (NodeList) xpathExpression
                    .evaluate(xmlDocument, XPathConstants.NODESET);

            if (trustedDeviceList != null) {
                actualDeviceCount = trustedDeviceList.getLength();
            }
        } catch (Exception exception) {

			HMLogger.log.error("Unable to read trusted_list.xml file.", exception);
        }
        return actualDeviceCount;

    }

    @SuppressLint("InlinedApi")
    public static void addDeviceToTrustedList(Context context, String argBleDeviceName,
                                              String argBleDeviceAddress) {
        if (xmlDocument == null) {
            createTrustedListXml(context);
        }
        try {
            // The duplicate check uses the same exact name-and-mac match, so adding the same pair
            // twice leaves one entry, while a case difference in either value adds a second one.
            if (!isTrustedDevice(context, argBleDeviceName, argBleDeviceAddress)) {

                Element documentElement = xmlDocument.getDocumentElement();
                Element newElement = xmlDocument.createElement("Device");

                newElement.setAttribute("name", argBleDeviceName);
                newElement.setAttribute("mac", argBleDeviceAddress);

                // New entries go at the end of the root, keeping insertion order, and the whole
                // document is saved right after.
                documentElement.appendChild(newElement);
                saveTrustedList(context);
            }
        } catch (Exception exception) {

			HMLogger.log.error("Unable to add device to trusted_list.xml file.", exception);
        }
    }

    private static void saveTrustedList(Context context) {

        try {
            // An identity Transformer copies the DOM unchanged and replaces the file's whole
            // content with the in-memory tree; a failure is only logged, and memory keeps the
            // change.
            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();

            DOMSource src = new DOMSource(xmlDocument);
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "trusted_list.xml");

            StreamResult rslt = new StreamResult(file);
            transformer.transform(src, rslt);

        } catch (Exception exception) {

			HMLogger.log.error("Unable to save trusted_list.xml file.", exception);
        }

    }

    //endregion

    //region METHOD USED TO PARSING HEARTRATE DATA
    /**
     * Splits the raw pulse data into sessions. A session starts with four
     * bytes of 250 (0xFA), followed by its timestamp and pulse values, and
     * ends with four bytes of 255 (0xFF).
     *
     * @param arg_pulseData raw pulse data bytes
     * @return one PulseMeasurements per session
     */
    public static ArrayList<PulseMeasurements> prepareHeartrateData(ArrayList<Byte> arg_pulseData,Context context) {

        /*
         * ---------------------------------------------------- Method Name:
         * prepareHeartrateData Method Description: This method is used to build
         * pulse measurements with start/end time, min, max and average pulse
         * ----------------------------------------------------
		 */
        ArrayList<PulseMeasurements> arrPulseMeasurement = new ArrayList<PulseMeasurements>();

        // Each entry holds one session's bytes from between its markers, already converted to
        // 0..255.
        ArrayList<Short[]> arrPulseFullData = new ArrayList<Short[]>();
        ArrayList<Short> arrayStartLoc, arrayEndLoc;
        // Marker positions are stored as short, so offsets above 32767 wrap to negative values;
        // the sessionStart check below skips such sessions.
        arrayStartLoc = new ArrayList<Short>();
        arrayEndLoc = new ArrayList<Short>();

        byte[] pulsedatapack = null;
        pulsedatapack = new byte[arg_pulseData.size()];
        // Copies into a primitive array for indexed access; a null element in the list would fail
        // on unboxing.
        for (int dataItem = 0; dataItem < arg_pulseData.size(); dataItem++) {
            pulsedatapack[dataItem] = arg_pulseData.get(dataItem);
        }

        // A marker is recorded at every offset that begins four equal marker bytes, so a run of
        // five 0xFF bytes records two end positions, at i and i + 1. The bounds checks keep the
        // four-byte look-ahead inside the array.
        for (int packCounter = 0; packCounter < pulsedatapack.length; packCounter++) {

            // -1 is the signed value of 0xFF, the end marker byte.
            if (packCounter < pulsedatapack.length && pulsedatapack[packCounter] == -1)
                if (packCounter + 1 < pulsedatapack.length && pulsedatapack[packCounter + 1] == -1)
                    if (packCounter + 2 < pulsedatapack.length && pulsedatapack[packCounter + 2] == -1)
                        if (packCounter + 3 < pulsedatapack.length && pulsedatapack[packCounter + 3] == -1) {
                            arrayEndLoc.add((short) packCounter);
                        }

            // -6 is the signed value of 0xFA, the start marker byte.
            if (packCounter < pulsedatapack.length && pulsedatapack[packCounter] == -6)
                if (packCounter + 1 < pulsedatapack.length && pulsedatapack[packCounter + 1] == -6)
                    if (packCounter + 2 < pulsedatapack.length && pulsedatapack[packCounter + 2] == -6)
                        if (packCounter + 3 < pulsedatapack.length && pulsedatapack[packCounter + 3] == -6) {
                            arrayStartLoc.add((short) packCounter);
                        }
        }

        // Starts and ends are paired by order, the k-th with the k-th; if their counts differ no
        // session is built and an empty list is returned.
        if (arrayStartLoc.size() == arrayEndLoc.size()) {

            for (int dayCounter = 0; dayCounter < arrayStartLoc.size(); dayCounter++) {
                int itemCounter = 0;
                int sessionStart = arrayStartLoc.get(dayCounter);
                // Counts the bytes strictly between the two markers, e.g. a start at 10 and an end
                // at 30 give 30 - 10 - 4 = 16. An end before its start gives a negative length and
                // is skipped too.
                int sessionLength = arrayEndLoc.get(dayCounter) - sessionStart - 4;
                // a session needs at least the timestamp (7 bytes) and one pulse value
                if (sessionStart < 0 || sessionLength < 8) {
                    continue;
                }
                Short[] data;
                data = new Short[sessionLength];
                // Copies from start + 4 up to end - 1, exactly sessionLength bytes, each as an
                // unsigned value; the loop stops before the end marker.
                for (int j = (short) (int) arrayStartLoc.get(dayCounter); j < (short) (int) arrayEndLoc.get(dayCounter); j++) {

                    // Only the first pass lands here; jumping j past the four start bytes lets the
                    // loop's own increment continue from the second data byte.
                    if (j == (short) (int) arrayStartLoc.get(dayCounter)) {
                        // skip the start marker
                        j += 4;
                        data[itemCounter++] = (short) convertByteToInt(pulsedatapack[j]);
                    }

                    else if (j == (short) (int) arrayEndLoc.get(dayCounter)
                            || j - 1 == (short) (int) arrayEndLoc.get(dayCounter)
                            || j - 2 == (short) (int) arrayEndLoc.get(dayCounter)
                            || j - 3 == (short) (int) arrayEndLoc.get(dayCounter)) {
                    } else
                        data[itemCounter++] = (short) convertByteToInt(pulsedatapack[j]);
                }
                arrPulseFullData.add(data);
            }
        }

        if (arrPulseFullData.size() > 0) {

            for (int itemCounter = 0; itemCounter < arrPulseFullData.size(); itemCounter++) {
                PulseMeasurements pulseMeasurement = new PulseMeasurements();
                Short[] shortsec = null;
                shortsec = arrPulseFullData.get(itemCounter);

                // Session layout: bytes 0 to 4 are second, minute, hour, day and month, bytes 5
                // and 6 the year with the high byte first, and from byte 7 on one pulse value
                // each; year bytes 0x01, 0x02 give 258.
                short sec = (short) shortsec[0];
                short min = (short) shortsec[1];
                short hr = (short) shortsec[2];
                short day = (short) shortsec[3];
                short month = (short) shortsec[4];
                int year = (shortsec[5] & 0xff) << 8;
                year = year + (shortsec[6] & 0xff);

                // The minimum starts at the first pulse value; the maximum starts at 0, so any
                // non-zero value raises it.
                short minpulse = shortsec[7];
                short maxpulse = 0;
                int avgpulse = 0, n = 0;
                short tempItem;

                HMLogger.writeDetailLogs(context, "AS97 Pulse", "prepareHeartrateData => Pulse LENGTH" + shortsec.length, 1, true);
                // Keeps every pulse value, including the spikes filtered below, so the raw data
                // string shows what the device sent.
                ArrayList<Short> arrayCleaned = new ArrayList<Short>();
                for (int ItemCounter = 7; ItemCounter < shortsec.length; ItemCounter++) {
                    tempItem = shortsec[ItemCounter];
                    arrayCleaned.add(tempItem);
                    // Only values with a neighbour on both sides are tested. A value more than 10
                    // above both neighbours, or more than 10 below both, is left out of the sum,
                    // count, min and max: in 70, 95, 72 the 95 is dropped, since 95 - 70 = 25 and
                    // 95 - 72 = 23.
                    if ((ItemCounter > 7) && (ItemCounter <= shortsec.length - 2))
                        if (((shortsec[ItemCounter - 1] - shortsec[ItemCounter]) > 10
                                && (shortsec[ItemCounter + 1] - shortsec[ItemCounter]) > 10)
                                || ((shortsec[ItemCounter - 1] - shortsec[ItemCounter]) < -10
                                && (shortsec[ItemCounter + 1] - shortsec[ItemCounter]) < -10))
                            continue;
                        else if (((shortsec[ItemCounter] - shortsec[ItemCounter - 1]) > 10
                                && (shortsec[ItemCounter + 1] - shortsec[ItemCounter]) < -10)
                                || ((shortsec[ItemCounter] - shortsec[ItemCounter - 1]) < -10
                                && (shortsec[ItemCounter + 1] - shortsec[ItemCounter]) > 10))
                            continue;
                    // Zeros add nothing to the sum and are not counted, so they do not lower the
                    // average, and they are ignored for min and max.
                    avgpulse += tempItem;
                    if (tempItem != 0)
                        n++;
                    if (tempItem < minpulse && tempItem != 0)
                        minpulse = tempItem;
                    if (tempItem > maxpulse && tempItem != 0)
                        maxpulse = tempItem;
                }
                // Assumes twelve values per minute, one every five seconds: 24 values give 2
                // minutes, and 30 also give 2 after integer division.
                int sessionMinutes = (((shortsec.length) - 7) / (12));
                SimpleDateFormat simpldate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1; the instance keeps the current
                // milliseconds, which the patterns below do not print.
                cal.set(year, month - 1, day, hr, min, sec);

                // Created and global times are the moment of parsing, not the session time.
                Date date = Calendar.getInstance().getTime();
                pulseMeasurement.setCreatedDate(BleUtilities.stringFromDate(date, false));
                pulseMeasurement.setGlobalTime(BleUtilities.getUtcFormat(date, false));
                pulseMeasurement.setStartTime(simpldate.format(cal.getTime()));

                //Set Measurement Date to Start Time with null time
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
                // The 00:00:00 in the pattern is literal text, not date fields, so only the date
                // part comes from cal.
                String stringDate = sdf.format(cal.getTime());
                pulseMeasurement.setMeasurementDate(stringDate);

                // Replaces the seconds field, dropping the start second, with five seconds per
                // value, and the lenient Calendar carries the excess into minutes and hours: a
                // start of 10:15:30 with 24 values gives an end of 10:17:00.
                cal.set(year, month - 1, day, hr, min, ((shortsec.length) - 7) * 5);
                SimpleDateFormat simpldate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                pulseMeasurement.setEndTime(simpldate2.format(cal.getTime()));

                // Sessions with fewer than 12 values still report a duration of one minute.
                if (sessionMinutes == 0)
                    pulseMeasurement.setDuration(1);
                else
                    pulseMeasurement.setDuration(sessionMinutes);

                pulseMeasurement.setPulseMin(minpulse);
                pulseMeasurement.setPulseMax(maxpulse);
                // Integer division truncates, so 70 and 73 give 71; when every value was zero or
                // filtered, the average is left unset.
                if (n != 0)
                    pulseMeasurement.setPulseAverage(avgpulse / n);

                // ArrayList.toString gives text such as "[70, 95, 72]".
                pulseMeasurement.setPulseRawData(arrayCleaned.toString());
                pulseMeasurement.setAddedManually(false);
                pulseMeasurement.setIncludeInGraph(true);
                pulseMeasurement.setUpdatedManually(false);
                // One measurement per valid session, in the order of the start markers.
                arrPulseMeasurement.add(pulseMeasurement);
            }
        }
        return arrPulseMeasurement;
    }
    //endregion
}
