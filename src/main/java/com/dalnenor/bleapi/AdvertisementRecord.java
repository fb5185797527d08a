/*
 * Splits a raw BLE scan record into its advertising structures; each is a length byte counting the
 * type byte plus the data, then a type byte, then the data. parseScanRecord walks the bytes and
 * builds one AdvertisementRecord per structure. The static getters then read a record's data as a
 * name, a list of 16-bit service UUIDs, or service data after its UUID.
 */
package com.dalnenor.bleapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvertisementRecord {
    private int mLength;
    private int mType;
    private byte[] mData;

    /**
     * Type codes of the Bluetooth advertising data structures; toString names some of them.
     */
    public static final int TYPE_FLAGS = 0x01;
    public static final int TYPE_UUID16_INC = 0x02;
    public static final int TYPE_UUID16 = 0x03;
    public static final int TYPE_UUID32_INC = 0x04;
    public static final int TYPE_UUID32 = 0x05;
    public static final int TYPE_UUID128_INC = 0x06;
    public static final int TYPE_UUID128 = 0x07;
    public static final int TYPE_NAME_SHORT = 0x08;
    public static final int TYPE_NAME = 0x09;
    public static final int TYPE_TRANSMITPOWER = 0x0a;
    public static final int TYPE_CLASS_OF_DEVICE = 0x0d;
    public static final int TYPE_SIMPLE_PAIRING_HASH = 0x0e;
    public static final int TYPE_SIMPLE_PAIRING_RANDOMIZER = 0x0f;
    public static final int TYPE_SECURITY_MANAGER_TK_VALUE = 0x10;
    public static final int TYPE_SECURITY_MANAGER_OOB_FLAGS = 0x11;
    public static final int TYPE_CONNINTERVAL = 0x12;
    public static final int TYPE_SERVICEDATA = 0x16;

    public static List<AdvertisementRecord> parseScanRecord(byte[] scanRecord) {
        List<AdvertisementRecord> records = new ArrayList<AdvertisementRecord>();

        int index = 0;
        // Stops at a zero length byte, a zero type byte, or when the type byte would lie past the
        // end. Example: {0x02, 0x01, 0x06, 0x00} gives one record of type 1 with data {0x06}, then
        // the 0 ends the loop.
        while (index < scanRecord.length) {
            int length = scanRecord[index++];
            //Zero value indicates that we are done with the record now
            if (length == 0)
                break;

            int type;
            index += 1;
            if (index > scanRecord.length)
                break;

            // Length bytes above 127 read as negative, so 256 is added to get 128 to 255.
            if (length < 0) {
                length += 256;
            }
            type = scanRecord[index - 1];
            //if the type is zero, then we are past the significant section of the data
            if (type == 0)
                break;

            // the length includes the type byte
            byte[] data = Arrays.copyOfRange(scanRecord, index, index + length - 1);
            // Data always has length - 1 bytes; a structure cut short by the end is padded with
            // zeros by copyOfRange, and the next index then passes the end.
            records.add(new AdvertisementRecord(length, type, data));
            index += length - 1;
        }
        return records;
    }

    public static String getName(AdvertisementRecord record) {
        // Decodes any record's data with the platform default charset; picking a name record is
        // left to the caller.
        return new String(record.mData);
    }

    public static int getServiceDataUuid(AdvertisementRecord record) {
        // Unlike getServiceData, this does not check for a null record.
        if (record.mType != TYPE_SERVICEDATA || record.mData == null || record.mData.length < 2)
            return -1;

        // Little-endian: first bytes 0x0D, 0x18 give 0x180D.
        return (record.mData[0] & 0xff) + ((record.mData[1] & 0xff) << 8);
    }

    public static String[] getServiceUuid_16(AdvertisementRecord record) {
        if (record.mType == TYPE_UUID16 || record.mType == TYPE_UUID16_INC) {
            // An odd trailing byte is ignored, as the array holds length / 2 entries.
            String[] uuids = new String[record.mData.length/2];
            for (int uuid16 = 0, index = 0; uuid16 + 1 < record.mData.length; uuid16 += 2, index++) {
                // Each pair is little-endian, e.g. 0x0F, 0x18 gives 0x180F before formatting.
                int d = (record.mData[uuid16] & 0xff) + ((record.mData[uuid16 + 1] & 0xff) << 8);
                uuids[index] = BleUtilities.convertIntToHexFormatString(d, false);
            }
            return uuids;
        }

        // Any other type yields an empty array, not null.
        return new String[0];
    }

    /**
     * Get service data from AdvertisementRecord, skipping the 2-byte service UUID.
     *
     * @param record advertisement record which holds the scan data
     * @return return the service data, or null if the record holds no service data
     */
    public static byte[] getServiceData(AdvertisementRecord record) {
        if (record != null && record.mType == TYPE_SERVICEDATA && record.mData != null && record.mData.length >= 2)
            return Arrays.copyOfRange(record.mData, 2, record.mData.length);

        return null;
    }

    public AdvertisementRecord(int length, int type, byte[] data) {
        mLength = length;
        mType = type;
        mData = data;
    }

    @Override
    public String toString() {
        // Names only the type, not the data; types without a case, such as the 32- and 128-bit
        // UUID lists, give "Unknown Structure: " and the number.
        switch (mType) {
            case TYPE_TRANSMITPOWER:
                return "Transmit Power";
            case TYPE_CLASS_OF_DEVICE:
                return "Class of device";
            case TYPE_SIMPLE_PAIRING_HASH:
                return "Pairing hash";
            case TYPE_SIMPLE_PAIRING_RANDOMIZER:
                return "Pairing Randomizer";
            case TYPE_SECURITY_MANAGER_TK_VALUE:
                return "Security Manager TK value";
            case TYPE_SECURITY_MANAGER_OOB_FLAGS:
                return "Security Manager OOB flags";
            case TYPE_CONNINTERVAL:
                return "Connect Interval";
            case TYPE_FLAGS:
                return "Flags";
            case TYPE_UUID16:
            case TYPE_UUID16_INC:
                return "UUIDs";
            case TYPE_NAME_SHORT:
            case TYPE_NAME:
                return "Name";
            case TYPE_SERVICEDATA:
                return "Service Data";
            default:
                return "Unknown Structure: " + mType;
        }
    }

    public int getLength() {
        // Includes the type byte, so it is one more than the data length.
        return mLength;
    }

    public int getType() {
        return mType;
    }
}
