/*
 * Parses a fixed-layout header record into one measurement object. The header carries a sequence
 * number, a timestamp spread over six bytes, a user mode, a heart rate, two 16-bit pressure
 * values, an indicator byte and one status byte whose eight bits become separate flags. The static
 * get methods fill every parsed field through the private setters. ECG sample bytes are attached
 * afterwards with setEcgRawDatas, and they must be present before getEcgRawDatasBM93Str pairs them
 * into 16-bit samples. Parsing never touches progress; callers set and read it.
 */
package com.dalnenor.bleapi.ecg;

import com.dalnenor.bleapi.BleUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * BM93HeaderStructure object to hold the BP header structure data
 */

public class BM93HeaderStructure {
    private final String TAG = BM93HeaderStructure.class.getSimpleName();
    /**
     * Holds the caller's array itself, as passed to setHeaderBytes, not a copy.
     */
    private Byte[] headerBytes;
    private int sequence;
    private int userMode;
    private int heartRate;
    private int sysBP;
    private int diaBP;
    private int whoIndicate;
    private boolean isBPHasAF;
    private String dateTime;
    private Date dateMeasurement;
    private int ecgRawValue;
    private String ecgRawData;                  //8-bit

    private int IsRhythmDetected;                     //BIT 2
    private int IsWaveFormDetected;                   //BIT 3
    private int IsPauseDetected;                      //BIT 4
    private int IsHeartRateFast;                      //BIT 5
    private int IsHeartRateSlow;                      //BIT 6
    private int IsDisplayOk;                          //BIT 0
    private int IsErrorDisplayed;                     //BIT 1
    private int progress;
    /**
     * Raw ECG bytes in high-byte-then-low-byte pairs, consumed by getEcgRawDatasBM93Str.
     */
    private Byte[] ecgRawDatas;
    private String ecgRawDatasBM93Str;
    /**
     * Rebuilt from ecgRawDatas on every call to getEcgRawDatasBM93Str.
     */
    private short[] ecgRawDatasBM93;
    private String headerBytesStr;

    //parse the raw data to BM93HeaderStructure data
    public static BM93HeaderStructure get(ArrayList<Byte> headerBytes) {
        return get(headerBytes.toArray(new Byte[0]));
    }

    /**
     * The array needs at least 20 elements, because bytes 4 to 19 are read by fixed index; a
     * shorter array throws ArrayIndexOutOfBoundsException. Bytes 0 to 3 are not read here.
     */
    public static BM93HeaderStructure get(Byte[] headerBytes) {
        BM93HeaderStructure structure = new BM93HeaderStructure();
        structure.setHeaderBytes(headerBytes);
        structure.setSequence(BleUtilities.convertByteToInt(headerBytes[4]));
        structure.setDateTime(BleUtilities.convertByteToInt(headerBytes[5]), BleUtilities.convertByteToInt(headerBytes[6]), BleUtilities.convertByteToInt(headerBytes[7]), BleUtilities.convertByteToInt(headerBytes[8]), BleUtilities.convertByteToInt(headerBytes[9]), BleUtilities.convertByteToInt(headerBytes[10]));
        structure.setUserMode(BleUtilities.convertByteToInt(headerBytes[11]));
        structure.setHeartRate(BleUtilities.convertByteToInt(headerBytes[13]));
        // Byte 14 is the low byte and byte 15 the high byte. If they convert to 44 and 1, sysBP is
        // 44 + 1 * 256 = 300. Diastolic pressure follows the same layout in bytes 16 and 17.
        structure.setSysBP(BleUtilities.convertByteToInt(headerBytes[14]) + BleUtilities.convertByteToInt(headerBytes[15]) * 256);
        structure.setDiaBP(BleUtilities.convertByteToInt(headerBytes[16]) + BleUtilities.convertByteToInt(headerBytes[17]) * 256);
        structure.setWhoIndicate(BleUtilities.convertByteToInt(headerBytes[18]));
        // Byte 19 is kept whole here and also split into the single-bit flags below.
        structure.setEcgRawValue(BleUtilities.convertByteToInteger(headerBytes[19]));

        // Each mask tests one bit of byte 19. For 0x85, bits 0, 2 and 7 are set, so IsDisplayOk
        // and IsRhythmDetected become 1, isBPHasAF becomes true and the other flags are 0.
        structure.setIsDisplayOk((headerBytes[19] & 0x01) == 0x01 ? 1 : 0);      //BIT 0
        structure.setIsErrorDisplayed((headerBytes[19] & 0x02) == 0x02 ? 1 : 0); //BIT 1
        structure.setIsRhythmDetected((headerBytes[19] & 0x04) == 0x04 ? 1 : 0); //BIT 2
        structure.setIsWaveFormDetected((headerBytes[19] & 0x08) == 0x08 ? 1 : 0); //BIT 3
        structure.setIsPauseDetected((headerBytes[19] & 0x10) == 0x10 ? 1 : 0); //BIT 4
        structure.setIsHeartRateFast((headerBytes[19] & 0x20) == 0x20 ? 1 : 0); //BIT 5
        structure.setIsHeartRateSlow((headerBytes[19] & 0x40) == 0x40 ? 1 : 0); //BIT 6

        // Bit 7 is the byte's sign bit. Unboxing sign-extends it, so 0x80 as a byte becomes -128,
        // which is 0xFFFFFF80 as an int, and masking with 0x80 still yields 0x80.
        structure.setBPHasAF((headerBytes[19] & 0x80) == 0x80);    //Bit 7

        return structure;
    }

    @Override
    public String toString() {
        return "BM93HeaderStructure:- " +
                "DateMeasurement:" + dateMeasurement +
                ", dateTime:" + dateTime +
                ", userMode:" + userMode +
                ", sysBP:" + sysBP +
                ", diaBP:" + diaBP +
                ", whoIndicate:" + whoIndicate +
                ", isBPHasAF:" + isBPHasAF +
                ", hearRateBP:" + heartRate +
                ", IsRhythmDetected:" + IsRhythmDetected +
                ", IsWaveFormDetected:" + IsWaveFormDetected +
                ", IsPauseDetected:" + IsPauseDetected +
                ", IsHeartRateFast:" + IsHeartRateFast +
                ", IsHeartRateSlow:" + IsHeartRateSlow +
                ", IsDisplayOk:" + IsDisplayOk +
                ", IsErrorDisplayed:" + IsErrorDisplayed
                ;
    }

    /**
     * The year arrives as an offset from 2000, and the month is 1-based, so one is subtracted for
     * Calendar. Calendar.set leaves the milliseconds taken from the current time, and the default
     * time zone applies. dateTime keeps the unadjusted two-digit values as yyMMddHHmmss,
     * zero-padded.
     */
    public void setDateTime(int year, int month, int date, int hour, int min, int sec) {
        Calendar cal = Calendar.getInstance();
        cal.set(year + 2000, month - 1, date, hour, min, sec);
        setDateMeasurement(cal.getTime());
        dateTime = String.format("%02d%02d%02d%02d%02d%02d", year, month, date, hour, min, sec);
    }

    /**
     * True when bit 7 of header byte 19 was set.
     */
    public boolean isBPHasAF() {
        return isBPHasAF;
    }

    private void setBPHasAF(boolean BPHasAF) {
        isBPHasAF = BPHasAF;
    }

    /**
     * Keeps the value together with its 8-bit binary string form, which BleUtilities builds.
     */
    private void setEcgRawValue(int ecgRawValue) {
        this.ecgRawValue = ecgRawValue;
        this.ecgRawData = BleUtilities.getBinaryString(ecgRawValue, 8);
    }

    public int getSequence() {
        return sequence;
    }

    private void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getUserMode() {
        return userMode;
    }

    private void setUserMode(int userMode) {
        this.userMode = userMode;
    }

    public int getHeartRate() {
        return heartRate;
    }

    private void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getSysBP() {
        return sysBP;
    }

    private void setSysBP(int sysBP) {
        this.sysBP = sysBP;
    }

    public int getDiaBP() {
        return diaBP;
    }

    private void setDiaBP(int diaBP) {
        this.diaBP = diaBP;
    }

    public int getWhoIndicate() {
        return whoIndicate;
    }

    private void setWhoIndicate(int whoIndicate) {
        this.whoIndicate = whoIndicate;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Date getDateMeasurement() {
        return dateMeasurement;
    }

    private void setDateMeasurement(Date dateMeasurement) {
        this.dateMeasurement = dateMeasurement;
    }

    private void setHeaderBytes(Byte[] headerBytes) {
        this.headerBytes = headerBytes;
    }

    /**
     * ecgRawDatas must already be set and must hold at least the BM93 byte count; null or a
     * shorter array throws. The sample count is that byte count divided by two, so with an odd
     * count the last byte is ignored.
     */
    public String getEcgRawDatasBM93Str() {
        int index = 0;
        int ecgRawDutSize = ECGUtilities.ECGDevices.BM93.getNoOfECGBytes() / 2;
        ecgRawDatasBM93 = new short[ecgRawDutSize];
        for (int i = 0; i < ecgRawDutSize; i++) {
            short int1 = (short) (this.ecgRawDatas[index++].shortValue() & 0xFF); //Promotes each byte to an int and performs the bitwise AND on the individual integer. To prevent from sign extension.
            short int2 = (short) (this.ecgRawDatas[index++].shortValue() & 0xFF); //Promotes each byte to an int and performs the bitwise AND of the individual integer. To prevent from sign extension.
            // The first byte of each pair is the high byte. The pair 0x01, 0x2C gives 300, while
            // 0xFF, 0xFF gives -1 once it is narrowed to short.
            ecgRawDatasBM93[i] = (short) ((int1 << 8) | int2);
        }
        ecgRawDatasBM93Str = Arrays.toString(ecgRawDatasBM93);
        // Arrays.toString yields a form such as "[300, -1]"; removing the brackets and the spaces
        // after commas leaves "300,-1".
        return ecgRawDatasBM93Str.replace("[", "")
                .replace("]", "")
                .replace(", ", ",").trim();
    }

    public void setEcgRawDatas(ArrayList<Byte> headerDatas) {
        // Copies the list into a new array; passing null clears the stored samples.
        this.ecgRawDatas = headerDatas == null ? null : headerDatas.toArray(new Byte[0]);
    }

    public Byte[] getEcgRawDatas() {
        return ecgRawDatas;
    }

    public int getIsRhythmDetected() {
        return IsRhythmDetected;
    }

    public void setIsRhythmDetected(int isRhythmDetected) {
        IsRhythmDetected = isRhythmDetected;
    }

    public int getIsWaveFormDetected() {
        return IsWaveFormDetected;
    }

    public void setIsWaveFormDetected(int isWaveFormDetected) {
        IsWaveFormDetected = isWaveFormDetected;
    }

    public int getIsPauseDetected() {
        return IsPauseDetected;
    }

    public void setIsPauseDetected(int isPauseDetected) {
        IsPauseDetected = isPauseDetected;
    }

    public int getIsHeartRateFast() {
        return IsHeartRateFast;
    }

    public void setIsHeartRateFast(int isHeartRateFast) {
        IsHeartRateFast = isHeartRateFast;
    }

    public int getIsHeartRateSlow() {
        return IsHeartRateSlow;
    }

    public void setIsHeartRateSlow(int isHeartRateSlow) {
        IsHeartRateSlow = isHeartRateSlow;
    }

    public int getIsDisplayOk() {
        return IsDisplayOk;
    }

    public void setIsDisplayOk(int isDisplayOk) {
        IsDisplayOk = isDisplayOk;
    }

    public int getIsErrorDisplayed() {
        return IsErrorDisplayed;
    }

    public void setIsErrorDisplayed(int isErrorDisplayed) {
        IsErrorDisplayed = isErrorDisplayed;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Parsing never writes this value, so it stays 0 until a caller sets it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
