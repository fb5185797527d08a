/*
 * Reads a glucose meter's memory over NFC, turns its eight-byte records into GlucoseMeasurements
 * objects and passes them to BleGlucoseData for storage. readNfcTag drives the whole path. It
 * requests system info and lets DecodeGetSystemInfoResponse fill the shared DataDevice with
 * addressing and read-mode flags. It then picks a block-read command from those flags, and takes
 * both a serial number and the records from the same answer buffer. Parsed records build up in the
 * glucoseMeasurementsList field, which readNfcTag checks afterwards to decide whether to insert
 * them and notify the listener.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.nfc;

import android.content.Context;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.nfc.DataDevice;
import com.obbetia.connect.healthmanager.nfc.NFCCommand;
import com.obbetia.connect.healthmanager.nfc.NfcHelper;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.gl50.BleGlucoseData;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcGlucoseData {
    private String TAG = "NfcGlucoseData";
    /**
     * Filled by parseGlucoseData and read by readNfcTag. Nothing in this class clears it, so it
     * keeps its records across readNfcTag calls on the same instance.
     */
    private ArrayList<GlucoseMeasurements> glucoseMeasurementsList = new ArrayList<GlucoseMeasurements>();
    private DataDevice mDataDevice = null;
    /**
     * This field and the ones down to numberOfBlockToRead hold the state of one read; readNfcTag
     * reassigns them at its start.
     */
    private byte[] GetSystemInfoAnswer = null;
    private byte[] ReadMultipleBlockAnswer = null;
    /**
     * Retry counter for the read loops, set back to 0 after each loop finishes.
     */
    private long cpt = 0;
    private String sNbOfBlock = "";
    private byte[] addressStart = null;
    private byte[] numberOfBlockToRead = null;
    private Context mContext = null;
    private BleGlucoseData bleGlucoseData = null;
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Optional; when null the finish notification is skipped.
     */
    private GlucoseMeasurementNFCListener mGlucoseMeasurementNFCListener = null;
    private GlucoseDataHelper mGlucoseDataHelper = null;

    /**
     * Constructor
     */
    public NfcGlucoseData(Context mContext, DataDevice mDataDevice) {
        this.mContext = mContext;
        this.mDataDevice = mDataDevice;
        // Used only to count the measurements already stored for a serial number before inserting.
        mGlucoseDataHelper = new GlucoseDataHelper(mContext);
        log.info("GL50 : Initializing GL50 device class");
        App.info("GL50 : Initializing GL50 device class");
    }

    /**
     * Runs one complete read and returns the count reported by insertGlucoseMeasurementsFromGL50.
     * It returns 0 when the system-info answer is rejected, when no record is parsed, or when a
     * step in the try block throws before the insert returns.
     */
    public int readNfcTag() {
        int glucoseRecordSavedToDB = 0;

        log.info("GL50 : Reading Nfc tag started");
        App.info("GL50 : Reading Nfc tag started");
        // System info must come first, because DecodeGetSystemInfoResponse sets the multiple-read
        // and two-byte-address flags that choose the read command below.
        GetSystemInfoAnswer = NFCCommand.SendGetSystemInfoCommandCustom(mDataDevice.getCurrentTag(), mDataDevice);
        String address_start = "0000";
        addressStart = NfcHelper.ConvertStringToHexBytes(address_start);
        String strNbByteToRead = "1024";
        // NfcHelper derives the block count from the requested byte count "1024", the start
        // address and the device. The decimal string it returns is reused as blockLength for
        // parseGlucoseData.
        sNbOfBlock = NfcHelper.FormatStringNbBlockInteger(strNbByteToRead, address_start, mDataDevice);
        numberOfBlockToRead = NfcHelper.ConvertIntTo2bytesHexaFormat(Integer.parseInt(sNbOfBlock));
        // Reset so that each retry loop below starts from a null answer and sends at least once.
        ReadMultipleBlockAnswer = null;
        cpt = 0;

        log.info("GL50 : Reading device information");
        App.info("GL50 : Reading device information");

        // A false result skips reading entirely and the method returns 0. Flags already written to
        // mDataDevice before the rejection stay set.
        if (DecodeGetSystemInfoResponse(GetSystemInfoAnswer, mDataDevice)) {
            log.info("GL50 : Device Ok");
            App.info("GL50 : Device Ok");
            log.info("GL50 : Reading data from device");
            App.info("GL50 : Reading data from device");
			/* One or several blocks to read from this device? */
            if (mDataDevice.isMultipleReadSupported() && NfcHelper.Convert2bytesHexaFormatToInt(numberOfBlockToRead) > 1) {
                // Below 32 blocks only the second byte of the two-byte count is passed. From 32
                // up, the Custom2 command receives both bytes.
                if (NfcHelper.Convert2bytesHexaFormatToInt(numberOfBlockToRead) < 32) {
                    // Each loop retries while there is no answer or its first byte is 1, for at
                    // most 11 sends (cpt 0 through 10). The last answer is kept as is, and a null
                    // one makes the length access further down throw into the catch.
                    while ((ReadMultipleBlockAnswer == null || ReadMultipleBlockAnswer[0] == 1) && cpt <= 10) {
                        ReadMultipleBlockAnswer = NFCCommand.SendReadMultipleBlockCommandCustom(mDataDevice.getCurrentTag(), addressStart, numberOfBlockToRead[1], mDataDevice);
                        cpt++;
                    }
                    cpt = 0;
                } else {
                    while ((ReadMultipleBlockAnswer == null || ReadMultipleBlockAnswer[0] == 1) && cpt <= 10) {
                        // --- 2 bytes several read
                        ReadMultipleBlockAnswer = NFCCommand.SendReadMultipleBlockCommandCustom2(mDataDevice.getCurrentTag(), addressStart, numberOfBlockToRead, mDataDevice);
                        cpt++;
                    }
                    cpt = 0;
                }
            } else {
                // Without multiple-read support, or for a single block, the same count is fetched
                // through repeated single-block commands.
                while ((ReadMultipleBlockAnswer == null || ReadMultipleBlockAnswer[0] == 1) && cpt <= 10) {
                    ReadMultipleBlockAnswer = NFCCommand.Send_several_ReadSingleBlockCommands_NbBlocks(mDataDevice.getCurrentTag(), addressStart, numberOfBlockToRead, mDataDevice);
                    cpt++;
                }
                cpt = 0;
            }

            try {
                // The serial number sits at offset 4085 of the same buffer as the records. It keys
                // both the stored-count query and the insert.
                String SerialNumberFromBytes = getSerialNumberFromBytes(ReadMultipleBlockAnswer, 4085);

                log.debug(TAG + " DataLength : " + ReadMultipleBlockAnswer.length + " ::  BlockLength : " + Integer.parseInt(sNbOfBlock) + " :: SerialNumber : " + SerialNumberFromBytes);
                App.debug("GL50 : DataLength : " + ReadMultipleBlockAnswer.length + " :: BlockLength : " + Integer.parseInt(sNbOfBlock) + " :: SerialNumber : " + SerialNumberFromBytes);

                parseGlucoseData(ReadMultipleBlockAnswer, Integer.parseInt(sNbOfBlock), SerialNumberFromBytes);

                log.debug(TAG + " GL50 : Reading data complete");
                App.debug("GL50 : Reading data complete");


                // An empty list means no slot passed parsing, so nothing is inserted and the
                // listener is not called.
                if (glucoseMeasurementsList.size() > 0) {
                    bleGlucoseData = new BleGlucoseData(mContext);
                    boolean isRecordsAvailable = false;

                    // The count stays 0 when the helper is null, which takes the same branch as a
                    // device with no stored records.
                    int glucoseDbCount = 0;
                    if (mGlucoseDataHelper != null) {
                        glucoseDbCount = mGlucoseDataHelper.getGlucoseMeasurementCount(SerialNumberFromBytes); //get glucose count for particular device only
                    }

                    // isRecordsAvailable is true only when no measurements are stored for this
                    // serial number, and false once any exist. It is passed unchanged to the
                    // insert.
                    if (glucoseDbCount > 0) {
                        isRecordsAvailable = false;
                        log.debug(TAG + " GL50evo :: NumberOfRecords :: Status : " + isRecordsAvailable + " ::  Count : " + glucoseDbCount);
                        App.debug("GL50evo :: NumberOfRecords :: Status : " + isRecordsAvailable + " ::  Count : " + glucoseDbCount);
                    } else {
                        isRecordsAvailable = true;
                        log.debug(TAG + " GL50evo :: AllRecords :: Status : " + isRecordsAvailable + " ::  Count : " + glucoseDbCount);
                        App.debug("GL50evo :: AllRecords :: Status : " + isRecordsAvailable + " ::  Count : " + glucoseDbCount);
                    }

                    log.debug(TAG + " isRecordsAvailable : " + isRecordsAvailable + " ::  Count : " + glucoseDbCount);
                    App.debug(TAG, "isRecordsAvailable : " + isRecordsAvailable + " ::  Count : " + glucoseDbCount);
                    log.info("Inserting data to database");
                    App.info("Inserting data to database");
                    // This count becomes the method's return value.
                    glucoseRecordSavedToDB = bleGlucoseData.insertGlucoseMeasurementsFromGL50(glucoseMeasurementsList,
                            SerialNumberFromBytes, isRecordsAvailable);
                    if (mGlucoseMeasurementNFCListener != null) {
                        mGlucoseMeasurementNFCListener.onGlucoseMeasurementNFCFinish();
                    }
                    log.info("GL50 : Inserting data to database complete");
                    App.info("GL50 : Reading device data status : Success");

                    // These shared flags are set only on the insert path; the no-data branch
                    // leaves them unchanged.
                    Constants.isGlucoseGraphNeedToUpdate = true;
                    Constants.isGlucoseRecordAddedOrUpdated = true;
                    Constants.UPDATE_GLUCOSE_GUAGE = true;
                } else {
                    log.debug(TAG + " No new data found...");
                    log.info("GL50 : No new data found");
                    App.info("GL50 : Reading device data status : Success");
                }
            } catch (Exception e) {
                App.error(TAG, "readNfcTag", e);
                log.error("GL50 : Error : ", e);
                log.info("GL50 : Error while reading blood pressure data");
                App.info("GL50 : Reading device data status : Failed");
            }
        }
        return glucoseRecordSavedToDB;
    }

    /**
     * Save the multiple blocks content to a List
     *
     * @param dataBytes Data blocks received
     */
    private void parseGlucoseData(byte[] dataBytes, int blockLength,
                                  String serialNumber) {
        // Byte 0 is the leading byte that the retry loops in readNfcTag test, so records are read
        // from byte 1 onward in 8-byte steps.
        int index = 1;
        int insetQuantity = 8;
        // maxBlock caps how many 8-byte slots are examined, and skipped filler slots count toward
        // it. For example, a blockLength of 256 allows 128 slots.
        int maxBlock = blockLength / 2;
        int j = 0;
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        GlucoseMeasurements mGlucoseMeasurements;
        int glucoseMealTiming;

        // Logs the raw buffer before the null check; Arrays.toString writes "null" for a null
        // array.
        HMLogger.writeDetailLogs(mContext, "Detailed Logs : NFC Data ", "--> : " + Arrays.toString(dataBytes), 1, true);

        // Fewer than 9 bytes cannot hold the leading byte plus one full record.
        if (dataBytes == null || dataBytes.length < 9)
            return;
        for (int i = 0; i < maxBlock; i++) {
            // a record starting with 0xFF ends the data
            if (dataBytes[index] == (byte) 0xFF)
                break;
            // skip records made only of 0x00 and 0xFF bytes
            boolean pass = false;
            // The scan also stops at the array end, so a short final slot is judged only on the
            // bytes that exist.
            for (j = index + 0; j < index + 8 && j < dataBytes.length; j++) {
                if (dataBytes[j] != 0 && dataBytes[j] != (byte) 255) {
                    pass = true;
                    break;
                }
            }
            if (!pass) {
                index = index + insetQuantity;
                continue;
            }

            try {
                // sb gathers raw and decoded values only for the per-record detailed log line.
                StringBuilder sb = new StringBuilder();
                mGlucoseMeasurements = new GlucoseMeasurements();
                sb.append("Bytes: " + dataBytes[index] + "," + dataBytes[index + 1] + "," +
                        dataBytes[index + 2] + "," + dataBytes[index + 3] + "," +
                        dataBytes[index + 4] + "," + dataBytes[index + 5] + "," +
                        dataBytes[index + 6] + "," + dataBytes[index + 7]);

                //--- Sugar level - mg/dl
                // Get the sugar level from value high and low bytes.
                String sSugarLevelHigh = BleConstants.BCDtoString(dataBytes[index]);
                int sugarLevelHigh = Integer.parseInt(sSugarLevelHigh);
                sb.append(" :: BCD Hex: " + sSugarLevelHigh);
                String sSugarLevelLow = BleConstants.BCDtoString(dataBytes[index + 1]);
                int sugarLevelLow = Integer.parseInt(sSugarLevelLow);
                sb.append("," + sSugarLevelLow);
                // Calculate the glucose level value - mg/dl.
                double sugarLevelMGDL = sugarLevelHigh * 100 + sugarLevelLow;
                mGlucoseMeasurements.setSugarLevelMgDL(sugarLevelMGDL);

                // Calculate the sugar level in mmol/L
                double sugarLevelMMOLL = Math.round(mGlucoseMeasurements.getSugarLevelMgDL() / 18.0 * 10.0) / 10.0F;
                mGlucoseMeasurements.setSugarLevelMMOLL(sugarLevelMMOLL);

                // Year, month, day, hour and minute are BCD coded.
                String sYear = BleConstants.BCDtoString(dataBytes[index + 2]);
                // The year byte holds only two BCD digits, so 0x24 becomes 2024.
                int measurementDateYear = Integer.parseInt(sYear) + 2000;
                sb.append("," + sYear);
                String sMonth = BleConstants.BCDtoString(dataBytes[index + 3]);
                int measurementDateMonth = Integer.parseInt(sMonth);
                sb.append("," + sMonth);
                String sDay = BleConstants.BCDtoString(dataBytes[index + 4]);
                int measurementDateDay = Integer.parseInt(sDay);
                sb.append("," + sDay);
                String sHour = BleConstants.BCDtoString(dataBytes[index + 5]);
                int measurementDateHour = Integer.parseInt(sHour);
                sb.append("," + sHour);
                String sMinute = BleConstants.BCDtoString(dataBytes[index + 6]);
                int measurementDateMinute = Integer.parseInt(sMinute);
                sb.append("," + sMinute);
                Date date = null;
                // The fields are joined without zero padding, as in "2024-3-5 9:7:0".
                // SimpleDateFormat still parses this because numeric fields accept fewer digits
                // than the pattern letters when they are separated.
                try {
                    date = date_format.parse(measurementDateYear
                            + "-" + measurementDateMonth + "-"
                            + measurementDateDay + " " + measurementDateHour + ":"
                            + measurementDateMinute + ":"
                            + 0);

                } catch (ParseException e) {
                    App.error(TAG, "parseGlucoseData", e);
                    log.error(TAG + " parseGlucoseData date error " + e.getMessage(), e);
                }
                mGlucoseMeasurements.setMeasurementDate(date);
                mGlucoseMeasurements.setMeasurementTimeWithDate(date);
                // index moves to the next slot here, so the marker byte below is reached as index
                // - insetQuantity + 7, which is byte 7 of the current record.
                index = index + insetQuantity;

                // Marker values 2, 3 and 4 map to PRE, POST and GENERAL_MARK; any other value maps
                // to NONE.
                int mod = Utilities.convertByteToInt(dataBytes[index - insetQuantity + 7]);
                glucoseMealTiming = getMarkerType(mod);
                GlucoseMealTiming gmMealTiming = getMarkerGlucoseMealTiming(mod);

                sb.append("," + glucoseMealTiming +
                        " :: " + "sugarLevelMGDL:" + sugarLevelMGDL + ", "
                        + "sugarLevelMMOL:" + sugarLevelMMOLL + ", "
                        + "measurementDate:" + date + ", "
                        + "glucoseMealTiming:" + gmMealTiming.toString());
                mGlucoseMeasurements.setMarking(glucoseMealTiming);
                // Every stored record carries the current Constants.USER_ID and the serial number
                // read in readNfcTag.
                mGlucoseMeasurements.setUserId(Constants.USER_ID);
                mGlucoseMeasurements.setSerialNumber(serialNumber);
                glucoseMeasurementsList.add(mGlucoseMeasurements);
                HMLogger.writeDetailLogs(mContext, "Detailed Logs : NFC each Record Data " + glucoseMeasurementsList.size(), "--> : " + sb.toString(), 1, true);
            } catch (Exception e) {
                App.error(TAG, "parseGlucoseData", e);
                log.error(TAG + " parseGlucoseData " + e.getMessage(), e);
                index = index + insetQuantity;
            }

        }
    }

    /**
     * Turns the record's marker byte into the enum used in the log line. Values other than 2, 3
     * and 4, including 0, give NONE.
     */
    private GlucoseMealTiming getMarkerGlucoseMealTiming(int mod) {
        GlucoseMealTiming gmMealTiming;
        if (mod == 2) {
            gmMealTiming = GlucoseMealTiming.PRE;
        } else if (mod == 3) {
            gmMealTiming = GlucoseMealTiming.POST;
        } else if (mod == 4) {
            gmMealTiming = GlucoseMealTiming.GENERAL_MARK;
        } else {
            gmMealTiming = GlucoseMealTiming.NONE;
        }
        return gmMealTiming;
    }

    /**
     * Returns the enum's getMealTiming() number, which is what setMarking stores on each record.
     */
    private int getMarkerType(int mod) {
        return getMarkerGlucoseMealTiming(mod).getMealTiming();
    }

    /**
     * Needs status byte 0 and at least 12 bytes. Anything else returns false and leaves
     * current_device untouched. An answer too short for its addressing mode (15 bytes, or 16
     * with two-byte addressing) also returns false, after the UID and product fields are set.
     */
    private boolean DecodeGetSystemInfoResponse(byte[] BuffTag, DataDevice current_device) {
        String sUID = "";

        int i = 0;
        byte[] temp = null;

		/* UID extraction */
        if (BuffTag[0] == 0) {
            if (BuffTag.length >= 12) {
                // UID bytes 9 down to 2 are copied in reverse, so temp[0] is BuffTag[9], temp[7]
                // is BuffTag[2], and sUID follows that reversed order.
                temp = new byte[8];
                for (i = 1; i <= 8; i++) {
                    temp[i - 1] = BuffTag[10 - i];
                    sUID += NfcHelper.ConvertHexByteToString(temp[i - 1]);
                }
                current_device.setUid(sUID);
                // The first reversed UID byte selects the technology label, and any unmatched
                // value gets the unknown label.
                if (temp[0] == (byte) 0xE0) {
                    current_device.setTechno("ISO 15693");
                } else if (temp[0] == (byte) 0xD0) {
                    current_device.setTechno("ISO 14443");
                } else {
                    current_device.setTechno("Unknown techno");
                }
                // The second reversed UID byte selects the manufacturer label in the same way.
                if (temp[1] == (byte) 0x02) {
                    current_device.setManufacturer("STMicroelectronics");
                } else if (temp[1] == (byte) 0x04) {
                    current_device.setManufacturer("NXP");
                } else if (temp[1] == (byte) 0x07) {
                    current_device.setManufacturer("Texas Instrument");
                } else {
                    current_device.setManufacturer("Unknown manufacturer");
                }

                // The third reversed UID byte selects the product. For the first two ranges this
                // method does not set two-byte addressing; it must already be on mDataDevice, or
                // the method returns false.
                if (temp[2] >= (byte) 0x4C && temp[2] <= (byte) 0x4F) {
                    current_device.setProductName("BM-75");
                    current_device.setMultipleReadSupported(true);
                    current_device.setMemoryExceed2048bytesSize(true);
                    if (!current_device.isBasedOnTwoBytesAddress()) {
                        return false;
                    }
                } else if (temp[2] >= (byte) 0x5C && temp[2] <= (byte) 0x5F || temp[2] >= (byte) 0x2C && temp[2] <= (byte) 0x2F) {
                    current_device.setProductName("GL50evo_NFC");
                    current_device.setMultipleReadSupported(true);
                    current_device.setMemoryExceed2048bytesSize(true);
                    if (!current_device.isBasedOnTwoBytesAddress()) {
                        return false;
                    }
                } else if (temp[2] >= (byte) 0xF8 && temp[2] <= (byte) 0xFB) {
                    current_device.setProductName("detected product");
                    current_device.setBasedOnTwoBytesAddress(true);
                    current_device.setMultipleReadSupported(true);
                    current_device.setMemoryExceed2048bytesSize(true);
                } else {
                    current_device.setProductName("Unknown product");
                    current_device.setBasedOnTwoBytesAddress(false);
                    current_device.setMultipleReadSupported(false);
                    current_device.setMemoryExceed2048bytesSize(false);
                }
                // The required length depends on the addressing mode chosen above, because every
                // later field index shifts by one in two-byte mode.
                if (BuffTag.length < (current_device.isBasedOnTwoBytesAddress() ? 16 : 15)) {
                    return false;
                }
                current_device.setDsfid(NfcHelper.ConvertHexByteToString(BuffTag[10]));
                current_device.setAfi(NfcHelper.ConvertHexByteToString(BuffTag[11]));

                // In two-byte mode the memory size string is BuffTag[13] followed by BuffTag[12].
                // The block size and IC reference also sit one byte later than in one-byte mode.
                if (current_device.isBasedOnTwoBytesAddress()) {
                    String high_byte = new String();
                    high_byte += NfcHelper.ConvertHexByteToString(BuffTag[13]);
                    current_device.setMemorySize(high_byte + NfcHelper.ConvertHexByteToString(BuffTag[12]));
                } else {
                    current_device.setMemorySize(NfcHelper.ConvertHexByteToString(BuffTag[12]));
                }

                if (current_device.isBasedOnTwoBytesAddress()) {
                    current_device.setBlockSize(NfcHelper.ConvertHexByteToString(BuffTag[14]));
                } else {
                    current_device.setBlockSize(NfcHelper.ConvertHexByteToString(BuffTag[13]));
                }

                if (current_device.isBasedOnTwoBytesAddress()) {
                    current_device.setIcReference(NfcHelper.ConvertHexByteToString(BuffTag[15]));
                } else {
                    current_device.setIcReference(NfcHelper.ConvertHexByteToString(BuffTag[14]));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Collects bytes from startIndex until the byte after the current one is 0xFF, decodes them
     * with the platform default charset and trims the result. For example, 'A', 'B', 'C', 0xFF
     * from startIndex onward gives "ABC". A null buffer, or one no longer than startIndex, gives
     * "".
     */
    private String getSerialNumberFromBytes(byte[] data, int startIndex) {
        String SerialNumber = "";
        try {

            if (data != null && (data.length > startIndex)) {
                List<Byte> bSerialNumberList = new ArrayList<>();
                int index = startIndex;
                int index2 = index + 1;
                // If no 0xFF follows, data[index2] eventually runs past the end. The catch logs
                // this and "" is returned, because SerialNumber is assigned only after the loop.
                for (int i = startIndex; i < data.length; i++) {
                    bSerialNumberList.add(data[index]);
                    if (data[index2] == (byte) 0xFF) {
                        break;
                    }
                    index = index2;
                    index2 = index + 1;
                }
                if (bSerialNumberList.size() > 0) {
                    byte[] bSerialNumber = new byte[bSerialNumberList.size()];

                    for (int j = 0; j < bSerialNumberList.size(); j++) {
                        bSerialNumber[j] = bSerialNumberList.get(j).byteValue();
                    }

                    SerialNumber = new String(bSerialNumber);
                    log.debug(TAG + " SerialNumber : " + SerialNumber);
                    App.debug(TAG, "SerialNumber : " + SerialNumber);
                }
            }

        } catch (Exception e) {
            log.error("error in parse serial number NFC : " + e);
            App.error("error in parse serial number NFC : " + e);
        }

        return SerialNumber.trim();
    }

    /**
     * Replaces any earlier listener; passing null turns the notification off.
     */
    public void setGlucoseMeasurementNFCListener(GlucoseMeasurementNFCListener glucoseMeasurementNFCListener) {
        mGlucoseMeasurementNFCListener = glucoseMeasurementNFCListener;
    }

    /**
     * Its one callback runs from readNfcTag right after a non-empty list has been handed to the
     * insert.
     */
    public interface GlucoseMeasurementNFCListener {
        void onGlucoseMeasurementNFCFinish();
    }
}
