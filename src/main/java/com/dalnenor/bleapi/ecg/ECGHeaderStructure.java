/*
 * Turns an ECG measurement record received over BLE into a header object and decodes its waveform
 * bytes into comma-separated 16-bit samples. The static get factory sets the defaults for every
 * device and, for BM93 only, reads fixed byte offsets into the date, blood pressure, heart rate
 * and flag fields. The raw ECG bytes are attached afterwards through setEcgRawDatas or
 * setEcgRawData, and getEcgRawDatasStr must be called after that. For BM96 it may first replace
 * the stored bytes with a trimmed copy matching the duration, then pairs bytes into samples in a
 * device-specific byte order.
 */
package com.dalnenor.bleapi.ecg;

import android.content.Context;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ecg.bm96.HeaderStructure;
import com.dalnenor.bleapi.enums.Enumeration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ECGHeaderStructure extends HeaderStructure {

    private final String TAG = "ECGHeaderStructure";
    private Context context;

    /**
     * Each Is* field holds 0 or 1, taken from one bit of a status byte. The flags are filled only
     * for BM93 records.
     */
    private int
            sequence,
            userMode,
            sysBP,
            diaBP,
            heartRate,
            ecgRawValue,
            whoIndicate,
            IsRhythmDetected,
            IsWaveFormDetected,
            IsPauseDetected,
            IsHeartRateFast,
            IsHeartRateSlow,
            IsPVCEnabled,
            IsDisplayOk,
            IsErrorDisplayed,
            progress;

    /**
     * dateTime is the six fields joined as zero-padded digits. ecgRawDatasStr keeps the last
     * decoded sample list, with its brackets still present.
     */
    private String dateTime, ecgRawDatasStr;

    /**
     * One short per two raw bytes, rebuilt on every call to getEcgRawDatasStr.
     */
    private short[] ecgRawDatasShort;

    private Byte[] ecgRawDatas;

    private Date dateMeasurement;

    public ECGHeaderStructure(Context context) {
        this.context = context;
    }

    public static ECGHeaderStructure get(Context context, ArrayList<Byte> rawData, Enumeration.Device device) {
        return get(context, rawData.toArray(new Byte[0]), device);
    }

    /**
     * Any device other than BM93 keeps only the defaults set here: a 30-unit duration, false
     * rhythm and resting flags, and a mad value of 0.
     */
    public static ECGHeaderStructure get(Context context, Byte[] rawData, Enumeration.Device device){
        ECGHeaderStructure ecgHeaderStructure = new ECGHeaderStructure(context);
        ecgHeaderStructure.setDeviceId(device.getValue());
        ecgHeaderStructure.setDuration(30);
        ecgHeaderStructure.setHeartRhythmDisorder(false);
        ecgHeaderStructure.setRestingIndicator(false);
        ecgHeaderStructure.setMad(0);

        if (device == Enumeration.Device.BM93) {
            // Bytes 0 to 3 and byte 12 are not read. Each field comes from a fixed index, so a
            // record shorter than 20 bytes throws here.
            ecgHeaderStructure.setSequence(BleUtilities.convertByteToInt(rawData[4]));
            // The year byte holds only the offset from 2000, so a byte value of 5 becomes year
            // 2005.
            ecgHeaderStructure.setDateTime(BleUtilities.convertByteToInt(rawData[5]) + 2000,
                    BleUtilities.convertByteToInt(rawData[6]),
                    BleUtilities.convertByteToInt(rawData[7]),
                    BleUtilities.convertByteToInt(rawData[8]),
                    BleUtilities.convertByteToInt(rawData[9]),
                    BleUtilities.convertByteToInt(rawData[10]));
            ecgHeaderStructure.setUserMode(BleUtilities.convertByteToInt(rawData[11]));

            ecgHeaderStructure.setHeartRate(BleUtilities.convertByteToInt(rawData[13]));

            // Two bytes with the low byte first: bytes 0x78 and 0x00 give 120 + 0 * 256 = 120.
            ecgHeaderStructure.setSysBP(BleUtilities.convertByteToInt(rawData[14]) + (BleUtilities.convertByteToInt(rawData[15]) * 256));
            ecgHeaderStructure.setDiaBP(BleUtilities.convertByteToInt(rawData[16]) + (BleUtilities.convertByteToInt(rawData[17]) * 256));

            ecgHeaderStructure.setWhoIndicate(BleUtilities.convertByteToInt(rawData[18]));
            ecgHeaderStructure.setEcgRawValue(BleUtilities.convertByteToInteger(rawData[19]));

            // Byte 19 is a bit field, bit 0 upward. Each mask is compared with its own value, so
            // each flag becomes exactly 0 or 1.
            ecgHeaderStructure.setIsDisplayOk((rawData[19] & 0b00000001) == 1 ? 1 : 0);
            ecgHeaderStructure.setIsErrorDisplayed((rawData[19] & 0b00000010) == 2 ? 1 : 0);

            ecgHeaderStructure.setIsRhythmDetected((rawData[19] & 0b00000100) == 4 ? 1 : 0);
            ecgHeaderStructure.setIsWaveFormDetected((rawData[19] & 0b00001000) == 8 ? 1 : 0);
            ecgHeaderStructure.setIsPauseDetected((rawData[19] & 0b00010000) == 16 ? 1 : 0);
            ecgHeaderStructure.setIsHeartRateFast((rawData[19] & 0b00100000) == 32 ? 1 : 0);
            ecgHeaderStructure.setIsHeartRateSlow((rawData[19] & 0b01000000) == 64 ? 1 : 0);
            // Bit 7 goes to the inherited AFIB flag as a boolean, unlike the int flags above.
            ecgHeaderStructure.setAFIB((rawData[19] & 0b10000000) == 128);
        }

        return ecgHeaderStructure;
    }

    /**
     * A year, month or day of 0 or less clears that field instead of setting it, so Calendar falls
     * back to its default for it. The time fields are always set as given.
     */
    public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        if (year > 0)
            calendar.set(Calendar.YEAR, year);
        else
            calendar.clear(Calendar.YEAR);

        if (month > 0)
            calendar.set(Calendar.MONTH, month - 1);//(Month starts from 0 in calendar)
        else
            calendar.clear(Calendar.MONTH);

        if (day > 0)
            calendar.set(Calendar.DAY_OF_MONTH, day);
        else
            calendar.clear(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        setDateMeasurement(calendar.getTime());
        // Uses the 1-based month and the full year as passed in, so a four-digit year gives a
        // 14-character string such as hour 9 printing as "09".
        dateTime = String.format("%02d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
    }

    @Override
    public String toString() {
        // The BM93 flag fields are appended only when deviceId matches BM93. IsPVCEnabled and
        // progress are never printed.
        return "ECGHeaderStructure" +
                " - DateMeasurement:" + dateMeasurement +
                ", dateTime:" + dateTime +
                ", userMode:" + userMode +
                ", sysBP:" + sysBP +
                ", diaBP:" + diaBP +
                ", hearRateBP:" + heartRate +
                ", whoIndicate:" + whoIndicate +
                ", isBPHasAF:" + isAFIB +
                ", isRestingIndicator:" + isRestingIndicator +
                ", isHeartRhythmDisorder:" + isHeartRhythmDisorder +
                ", deviceId:" + deviceId +
                (deviceId == Enumeration.Device.BM93.getValue() ?
                        ", IsRhythmDetected:" + IsRhythmDetected +
                                ", IsWaveFormDetected:" + IsWaveFormDetected +
                                ", IsPauseDetected:" + IsPauseDetected +
                                ", IsHeartRateFast:" + IsHeartRateFast +
                                ", IsHeartRateSlow:" + IsHeartRateSlow +
                                ", IsDisplayOk:" + IsDisplayOk +
                                ", IsErrorDisplayed:" + IsErrorDisplayed
                        : "");
    }

    /**
     * Drops the given number of leading bytes from the BM96 ECG data array,
     * so that only the expected number of trailing bytes remains.
     */
    private Byte[] trimCorrectedBM96Data(Byte[] rawDatas, int itemsToremove) {
        // Arrays.asList and subList are views over the original array, so the loop below copies
        // the kept tail into a new array of its own.
        List<Byte> byteList = Arrays.asList(rawDatas);
        byteList = byteList.subList(itemsToremove, byteList.size());
        Byte[] byteArr = new Byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            byteArr[i] = byteList.get(i);
        }
        return byteArr;
    }

    public String getEcgRawDatasStr() {
        try {

            // Only the four listed durations are trimmed, and only when there are more bytes than
            // the duration allows. Duration 30 with 30500 bytes drops the first 500 and keeps the
            // last 30000, which gives 15000 samples. The trimmed array replaces the field, so
            // later calls see the shorter data.
            if (deviceId == Enumeration.Device.BM96.getValue()) {
                if (duration == 30 && ecgRawDatas.length > 30000) {
                    ecgRawDatas = trimCorrectedBM96Data(ecgRawDatas, ecgRawDatas.length - 30000);
                } else if (duration == 60 && ecgRawDatas.length > 60000) {
                    ecgRawDatas = trimCorrectedBM96Data(ecgRawDatas, ecgRawDatas.length - 60000);
                } else if (duration == 90 && ecgRawDatas.length > 90000) {
                    ecgRawDatas = trimCorrectedBM96Data(ecgRawDatas, ecgRawDatas.length - 90000);
                } else if (duration == 120 && ecgRawDatas.length > 120000) {
                    ecgRawDatas = trimCorrectedBM96Data(ecgRawDatas, ecgRawDatas.length - 120000);
                }
            }
            // BM93 uses a fixed byte count from ECGUtilities, not the array length, so a shorter
            // array throws and the method returns an empty string.
            int length = deviceId == Enumeration.Device.BM93.getValue() ? ECGUtilities.ECGDevices.BM93.getNoOfECGBytes() : ecgRawDatas.length;
            // An odd byte count drops the last byte, because the division rounds down.
            ecgRawDatasShort = new short[length / 2];


            int j = 0;

            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, TAG, "getEcgRawDatasStr - deviceId:" + deviceId + ", ecgRawDatasShort.length:" + ecgRawDatasShort.length, true);

            for (int i = 0; i < ecgRawDatasShort.length; i++) {
                short byteValueLSB, byteValueMSB;

                if (deviceId == Enumeration.Device.BM96.getValue()) {
                    // BM96 data is little endian: the second byte of each pair is the high byte
                    byteValueLSB = (short) ((short) ecgRawDatas[j >= ecgRawDatas.length ? ecgRawDatas.length : j + 1].byteValue() & 0xFF);
                    byteValueMSB = (short) ((short) ecgRawDatas[j >= ecgRawDatas.length ? ecgRawDatas.length : j].byteValue() & 0xFF);
                    j += 2;
                } else {
                    byteValueLSB = (short) ((short) ecgRawDatas[j++].byteValue() & 0xFF);
                    byteValueMSB = (short) ((short) ecgRawDatas[j++].byteValue() & 0xFF);
                }
                // The byte stored in byteValueLSB is shifted into the high half. BM93 bytes 0x01
                // and 0x02 give 0x0102 = 258, while the same pair from BM96 gives 0x0201 = 513.
                // The cast to short makes values of 0x8000 and above negative.
                ecgRawDatasShort[i] = (short) (byteValueLSB << 8 | byteValueMSB);
            }
            ecgRawDatasStr = Arrays.toString(ecgRawDatasShort);
            // Turns "[258, 513]" into "258,513".
            return ecgRawDatasStr.replace("[", "").replace("]", "").replace(", ", ",").trim();

        } catch (Exception e) {
            Log.e("HeaderStructure", "getEcgRawDatasStr - error:" + Log.getStackTraceString(e), e);
            return "";
        }
    }

    public void setEcgRawDatas(ArrayList<Byte> ecgRawData) {
        // A null list is passed on as null rather than converted.
        setEcgRawData(ecgRawData == null ? null : ecgRawData.toArray(new Byte[0]));
    }

    private void setDateMeasurement(Date dateMeasurement) {
        this.dateMeasurement = dateMeasurement;
    }

    private void setEcgRawValue(int ecgRawValue) {
        this.ecgRawValue = ecgRawValue;
    }

    private void setWhoIndicate(int whoIndicate) {
        this.whoIndicate = whoIndicate;
    }

    public Date getDateMeasurement() {
        return dateMeasurement;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getDiaBP() {
        return diaBP;
    }

    public Byte[] getEcgRawDatas() {
        return ecgRawDatas;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getIsDisplayOk() {
        return IsDisplayOk;
    }

    public int getIsErrorDisplayed() {
        return IsErrorDisplayed;
    }

    public int getIsHeartRateFast() {
        return IsHeartRateFast;
    }

    public int getIsHeartRateSlow() {
        return IsHeartRateSlow;
    }

    public int getIsPVCEnabled() {
        return IsPVCEnabled;
    }

    public int getIsPauseDetected() {
        return IsPauseDetected;
    }

    public int getIsRhythmDetected() {
        return IsRhythmDetected;
    }

    public int getIsWaveFormDetected() {
        return IsWaveFormDetected;
    }

    public int getProgress() {
        return progress;
    }

    public int getSequence() {
        return sequence;
    }

    public int getSysBP() {
        return sysBP;
    }

    public int getUserMode() {
        return userMode;
    }

    public int getWhoIndicate() {
        return whoIndicate;
    }

    public void setDiaBP(int diaBP) {
        this.diaBP = diaBP;
    }

    /**
     * Stores the array reference as given. getEcgRawDatasStr may later swap it for a trimmed copy.
     */
    public void setEcgRawData(Byte[] ecgRawDatas) {
        this.ecgRawDatas = ecgRawDatas;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setIsDisplayOk(int isDisplayOk) {
        this.IsDisplayOk = isDisplayOk;
    }

    public void setIsErrorDisplayed(int isErrorDisplayed) {
        this.IsErrorDisplayed = isErrorDisplayed;
    }

    public void setIsHeartRateFast(int isHeartRateFast) {
        this.IsHeartRateFast = isHeartRateFast;
    }

    public void setIsHeartRateSlow(int isHeartRateSlow) {
        this.IsHeartRateSlow = isHeartRateSlow;
    }

    /**
     * Not filled by the get factory, so it stays 0 unless a caller sets it.
     */
    public void setIsPVCEnabled(int isPVCEnabled) {
        this.IsPVCEnabled = isPVCEnabled;
    }

    public void setIsPauseDetected(int isPauseDetected) {
        this.IsPauseDetected = isPauseDetected;
    }

    public void setIsRhythmDetected(int isRhythmDetected) {
        this.IsRhythmDetected = isRhythmDetected;
    }

    public void setIsWaveFormDetected(int isWaveFormDetected) {
        this.IsWaveFormDetected = isWaveFormDetected;
    }

    /**
     * Only ever written through this setter, so it is 0 unless a caller sets it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Values from the get factory are two-byte little-endian numbers, in the range 0 to 65535.
     */
    public void setSysBP(int sysBP) {
        this.sysBP = sysBP;
    }

    public void setUserMode(int userMode) {
        this.userMode = userMode;
    }
}
