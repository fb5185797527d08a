/*
 * Decodes a fixed-layout blood pressure record from a BM96 device into an ECGHeaderStructure, and
 * builds the time-setting payload written to that device. The static get method sets defaults
 * first. It then reads bytes at fixed offsets, turns the flag byte and the 16-bit status word into
 * binary strings whose characters are tested by position, and logs the decoded values. Any
 * exception during parsing is logged, and the partly filled object is still returned.
 * getBM96TimeWriteBytes reads the current local time once and packs it into a 20-byte array; the
 * remaining members are mostly plain accessors, and BPPulseRateRange maps two status characters to
 * a range.
 */
package com.dalnenor.bleapi.ecg.bm96;

import android.content.Context;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds ECG and blood pressure header state; get writes none of the ECG diagram fields, which are
 * set only through their own setters.
 */
public class HeaderStructure {
    protected String ecgStatusFlag;
    protected int duration;
    protected int ecgDiagramLength;
    protected int deviceId;
    /**
     * setEcgDiagramLength keeps this at twice ecgDiagramLength; it has no setter of its own.
     */
    protected int ecgDiagramRawDataLength;
    protected int mad;
    protected int ecgRRInterval;
    protected int ecgDiagramTimeInterval;
    protected int ecgDiagramPoints;
    protected int ecgNewMeasurementFlag;
    protected boolean isHeartRhythmDisorder;
    protected boolean isRestingIndicator;
   /**
    * Flag byte of a parsed record as an 8-character binary string; get reads its characters by
    * index and writes it to the log.
    */
   protected String bpFlag;

    protected boolean isBPUnitmmHg;
    protected boolean isBPTimeStampPresent;
    protected boolean isBPPulseRatePresent;
    protected boolean isBPUserIdPresent;
    protected boolean isBPMeasurementStatusPresent;
    protected boolean isBPHSDPresent;
    protected boolean isBPAfibPresent;
    protected boolean isAFIB;

    /**
     * Status word as a 16-character binary string; get reads indexes 7 to 15 and does not read
     * indexes 0 to 6.
     */
    protected String bpMeasurementStatus;
    protected boolean isBPBodyMovementDetected;
    protected boolean isBPCuffFitProperly;
    protected BPPulseRateRange bpPulseRateRange;
    protected boolean isBPMeasurementPositionProperDetected;


    /**
     * Needs data to hold at least 19 bytes (offsets 0 to 18). The offsets are fixed, so the
     * presence flags in byte 0 are stored but never shift where later fields are read. A shorter
     * array throws inside the try, and the caller gets the defaults plus whatever was decoded
     * before the failing index.
     */
    public static ECGHeaderStructure get(Context context, byte[] data, Enumeration.Device device) {
        ECGHeaderStructure bm57HeaderStructure = new ECGHeaderStructure(context);
        // The device argument is written here but overwritten below with BM96's value, so the
        // returned deviceId does not depend on the argument.
        bm57HeaderStructure.setDeviceId(device.getValue());

        // Defaults are set before the try so they survive a parse failure: duration 30, no rhythm
        // disorder, not resting, mad 0.
        bm57HeaderStructure.setDuration(30);
        bm57HeaderStructure.setHeartRhythmDisorder(false);
        bm57HeaderStructure.setRestingIndicator(false);
        bm57HeaderStructure.setMad(0);
        bm57HeaderStructure.setDeviceId(Enumeration.Device.BM96.getValue());



        try {

            int flag = BleUtilities.unsignedByteToInt(data[0]);
            bm57HeaderStructure.bpFlag = BleUtilities.getBinaryString(flag, 8);


            // Characters are tested by their position in the string. Index 7 being '0' means mmHg,
            // and index 2 is not read.
            bm57HeaderStructure.setBPUnitmmHg(bm57HeaderStructure.bpFlag.charAt(7) == '0');
            bm57HeaderStructure.setBPTimeStampPresent(bm57HeaderStructure.bpFlag.charAt(6) == '1');
            bm57HeaderStructure.setBPPulseRatePresent(bm57HeaderStructure.bpFlag.charAt(5) == '1');
            bm57HeaderStructure.setBPUserIdPresent(bm57HeaderStructure.bpFlag.charAt(4) == '1');
            bm57HeaderStructure.setBPMeasurementStatusPresent(bm57HeaderStructure.bpFlag.charAt(3) == '1');
            bm57HeaderStructure.setBPHSDPresent(bm57HeaderStructure.bpFlag.charAt(1) == '1');
            bm57HeaderStructure.setBPAfibPresent(bm57HeaderStructure.bpFlag.charAt(0) == '1');

            // Each two-byte value goes through bytesToFloat, and the int cast drops any fraction
            // toward zero, so a decoded 120.7 is stored as 120.
            float sysBp = BleUtilities.bytesToFloat(data[1], data[2]);
            bm57HeaderStructure.setSysBP((int) sysBp);

            float diaBp = BleUtilities.bytesToFloat(data[3], data[4]);
            bm57HeaderStructure.setDiaBP((int) diaBp);

            float mad = BleUtilities.bytesToFloat(data[5], data[6]);
            bm57HeaderStructure.setMad((int) mad);

            // Year comes from two bytes via unsignedBytesToInt; month through second are one
            // unsigned byte each, at offsets 9 to 13.
            int year = BleUtilities.unsignedBytesToInt(data[7], data[8]);
            int month = BleUtilities.unsignedByteToInt(data[9]);
            int day = BleUtilities.unsignedByteToInt(data[10]);
            int hour = BleUtilities.unsignedByteToInt(data[11]);
            int minute = BleUtilities.unsignedByteToInt(data[12]);
            int second = BleUtilities.unsignedByteToInt(data[13]);
            bm57HeaderStructure.setDateTime(year, month, day, hour, minute, second);

            float pulseRate = BleUtilities.bytesToFloat(data[14], data[15]);
            bm57HeaderStructure.setHeartRate((int) pulseRate);

            // User id uses convertByteToInt rather than the unsigned conversion used for the other
            // single bytes.
            int userId = BleUtilities.convertByteToInt(data[16]);
            bm57HeaderStructure.setUserMode(userId);

            int measurementStatus = BleUtilities.unsignedBytesToInt(data[17], data[18]);
            // The width argument 16 fixes the string length the charAt tests below expect; a
            // shorter string would make charAt throw and end parsing through the catch.
            bm57HeaderStructure.bpMeasurementStatus = BleUtilities.getBinaryString(measurementStatus, 16);

            bm57HeaderStructure.setBPBodyMovementDetected(bm57HeaderStructure.bpMeasurementStatus.charAt(15) == '1');
            // Cuff fit here, and position below, are true when their character is '0', the
            // opposite sense of the neighbouring tests.
            bm57HeaderStructure.setBPCuffFitProperly(bm57HeaderStructure.bpMeasurementStatus.charAt(14) == '0');
            bm57HeaderStructure.setHeartRhythmDisorder(bm57HeaderStructure.bpMeasurementStatus.charAt(13) == '1');

            // Index 11 comes first, then index 12. For example, '1' at 11 and '0' at 12 gives
            // "10", which matches BelowLowerLimit.
            String pulseRange =
                    "" + bm57HeaderStructure.bpMeasurementStatus.charAt(11) +
                            bm57HeaderStructure.bpMeasurementStatus.charAt(12);
            // Checked in enum order; "11" and any other string fall through to
            // ReservedForFutureUse, so the range is never null after this line.
            BPPulseRateRange bpPulseRateRangeEnum =
                    BPPulseRateRange.InRange.getBinaryValue().equals(pulseRange) ?
                            BPPulseRateRange.InRange :
                            BPPulseRateRange.ExceedsUpperLimit.getBinaryValue().equals(pulseRange) ?
                                    BPPulseRateRange.ExceedsUpperLimit :
                                    BPPulseRateRange.BelowLowerLimit.getBinaryValue().equals(pulseRange) ?
                                            BPPulseRateRange.BelowLowerLimit :
                                            BPPulseRateRange.ReservedForFutureUse;

            bm57HeaderStructure.setBpPulseRateRange(bpPulseRateRangeEnum);

            bm57HeaderStructure.setBPMeasurementPositionProperDetected(bm57HeaderStructure.bpMeasurementStatus.charAt(10) == '0');
            // Resting is true only when both index 8 and index 9 are '1'; "01", "10" and "00" all
            // give false.
            String hsdStatus = "" + bm57HeaderStructure.bpMeasurementStatus.charAt(8) +
                    bm57HeaderStructure.bpMeasurementStatus.charAt(9);
            bm57HeaderStructure.setRestingIndicator("11".equals(hsdStatus));

            bm57HeaderStructure.setAFIB(bm57HeaderStructure.bpMeasurementStatus.charAt(7) == '1');

            // Logs every decoded value along with the raw flag and status integers and their
            // binary strings.
            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog,
                    "ECG BM96 Blood pressure parsing",
                    " Bloodpressure - DateMeasurement:" + bm57HeaderStructure.getDateMeasurement() + ", userMode:" + bm57HeaderStructure.getUserMode() +
                            ", sysBP:" + bm57HeaderStructure.getSysBP() + ", diaBP:" + bm57HeaderStructure.getDiaBP() +
                            ", Pulse/HeartRate:" + bm57HeaderStructure.getHeartRate() + ", flag:" + flag +
                            ", bpFlag:" + bm57HeaderStructure.bpFlag + ", status:" + measurementStatus + ", bpMeasurementStatus:" + bm57HeaderStructure.bpMeasurementStatus +
                            ", isHeartRhythmDisorder/irregular pulse :" + bm57HeaderStructure.isHeartRhythmDisorder() +
                            ", isRestingIndicator/HSD: " + bm57HeaderStructure.isRestingIndicator() + ", isAFIB:" + bm57HeaderStructure.isAFIB() +
                            ", deviceId:" + bm57HeaderStructure.getDeviceId(), true);
        } catch (Exception ex) {
            // The error is logged and not rethrown, so callers receive no exception and get the
            // partly filled object.
            HMLogger.writeErrorLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 Blood pressure parsing", ex, true);

        }

        return bm57HeaderStructure;

    }

    /**
     * Builds a 20-byte payload from the current local time. Bytes 0-1 hold the year, high byte
     * then low, and bytes 2 to 6 hold month, day, hour (24-hour), minute and second. Byte 7 holds
     * the weekday, byte 9 the constant 2, and all others stay 0.
     */
    public static byte[] getBM96TimeWriteBytes() {
        byte[] byteArray = new byte[20];
        // One Calendar instance is read for every field, so all bytes describe the same instant
        // even if the clock ticks during formatting.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        // Year is split big-endian. A year value of 1000 gives byte 0 = 1000 >> 8 = 3, and byte 1
        // = the low 8 bits, 232 (0xE8), which casts to -24 as a Java byte.
        byteArray[0] = (byte) ((Integer.valueOf(simpleDateFormat.format(calendar.getTime())) >> 8) & 0xff);
        byteArray[1] = (byte) (Integer.valueOf(simpleDateFormat.format(calendar.getTime())).intValue());
        // The MM pattern yields 1 to 12, so January is 1, unlike Calendar.MONTH, which starts at
        // 0.
        simpleDateFormat = new SimpleDateFormat("MM", Locale.getDefault());
        byteArray[2] = (byte) (Integer.valueOf(simpleDateFormat.format(calendar.getTime())).intValue());
        simpleDateFormat = new SimpleDateFormat("dd", Locale.getDefault());
        byteArray[3] = (byte) (Integer.valueOf(simpleDateFormat.format(calendar.getTime())).intValue());
        simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        byteArray[4] = (byte) (Integer.valueOf(simpleDateFormat.format(calendar.getTime())).intValue());
        simpleDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
        byteArray[5] = (byte) (Integer.valueOf(simpleDateFormat.format(calendar.getTime())).intValue());
        simpleDateFormat = new SimpleDateFormat("ss", Locale.getDefault());
        byteArray[6] = (byte) (Integer.valueOf(simpleDateFormat.format(calendar.getTime())).intValue());
        // Calendar numbers Sunday 1 through Saturday 7. Subtracting 1 and mapping 0 to 7 gives
        // Monday 1 through Sunday 7; for example, Wednesday 4 becomes 3.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        day = day - 1;
        if (day == 0) day = 7;
        byteArray[7] = (byte) day;
        byteArray[9] = (byte) 2;

        return byteArray;
    }
    public BPPulseRateRange getBpPulseRateRange() {
        return bpPulseRateRange;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getDuration() {
        return duration;
    }

    public int getEcgDiagramLength() {
        return ecgDiagramLength;
    }

    public int getEcgDiagramPoints() {
        return ecgDiagramPoints;
    }

    public int getEcgDiagramRawDataLength() {
        return ecgDiagramRawDataLength;
    }

    public int getEcgDiagramTimeInterval() {
        return ecgDiagramTimeInterval;
    }

    public int getEcgNewMeasurementFlag() {
        return ecgNewMeasurementFlag;
    }

    public int getEcgRRInterval() {
        return ecgRRInterval;
    }

    public int getMad() {
        return mad;
    }

    public boolean isAFIB() {
        return isAFIB;
    }

    public boolean isBPAfibPresent() {
        return isBPAfibPresent;
    }

    public boolean isBPBodyMovementDetected() {
        return isBPBodyMovementDetected;
    }

    public boolean isBPCuffFitProperly() {
        return isBPCuffFitProperly;
    }

    public boolean isBPHSDPresent() {
        return isBPHSDPresent;
    }

    public boolean isBPMeasurementPositionProperDetected() {
        return isBPMeasurementPositionProperDetected;
    }

    public boolean isBPMeasurementStatusPresent() {
        return isBPMeasurementStatusPresent;
    }

    public boolean isBPPulseRatePresent() {
        return isBPPulseRatePresent;
    }

    public boolean isBPTimeStampPresent() {
        return isBPTimeStampPresent;
    }

    public boolean isBPUnitmmHg() {
        return isBPUnitmmHg;
    }

    public boolean isBPUserIdPresent() {
        return isBPUserIdPresent;
    }

    public boolean isHeartRhythmDisorder() {
        return isHeartRhythmDisorder;
    }

    public boolean isRestingIndicator() {
        return isRestingIndicator;
    }

    protected void setAFIB(boolean AFIB) {
        isAFIB = AFIB;
    }

    public void setBPAfibPresent(boolean BPAfibPresent) {
        isBPAfibPresent = BPAfibPresent;
    }

    public void setBPBodyMovementDetected(boolean BPBodyMovementDetected) {
        isBPBodyMovementDetected = BPBodyMovementDetected;
    }

    public void setBPCuffFitProperly(boolean BPCuffFitProperly) {
        isBPCuffFitProperly = BPCuffFitProperly;
    }

    public void setBPHSDPresent(boolean BPHSDPresent) {
        isBPHSDPresent = BPHSDPresent;
    }

    public void setBPMeasurementPositionProperDetected(boolean measurementPositionProperDetected) {
        isBPMeasurementPositionProperDetected = measurementPositionProperDetected;
    }

    public void setBPMeasurementStatusPresent(boolean BPMeasurementStatusPresent) {
        isBPMeasurementStatusPresent = BPMeasurementStatusPresent;
    }

    public void setBPPulseRatePresent(boolean BPPulseRatePresent) {
        isBPPulseRatePresent = BPPulseRatePresent;
    }

    public void setBPTimeStampPresent(boolean BPTimeStampPresent) {
        isBPTimeStampPresent = BPTimeStampPresent;
    }

    public void setBPUnitmmHg(boolean BPUnitmmHg) {
        isBPUnitmmHg = BPUnitmmHg;
    }

    public void setBPUserIdPresent(boolean BPUserIdPresent) {
        isBPUserIdPresent = BPUserIdPresent;
    }

    public void setBpPulseRateRange(BPPulseRateRange bpPulseRateRange) {
        this.bpPulseRateRange = bpPulseRateRange;
    }

    protected void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    protected void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Also sets the raw data length to twice the value, so 1500 gives 3000 and both fields always
     * change together.
     */
    public void setEcgDiagramLength(int ecgDiagramLength) {
        this.ecgDiagramLength = ecgDiagramLength;
        this.ecgDiagramRawDataLength = ecgDiagramLength * 2;
    }

    public void setEcgDiagramPoints(int ecgDiagramPoints) {
        this.ecgDiagramPoints = ecgDiagramPoints;
    }

    public void setEcgDiagramTimeInterval(int ecgDiagramTimeInterval) {
        this.ecgDiagramTimeInterval = ecgDiagramTimeInterval;
    }

    public void setEcgNewMeasurementFlag(int ecgNewMeasurementFlag) {
        this.ecgNewMeasurementFlag = ecgNewMeasurementFlag;
    }

    public void setEcgRRInterval(int ecgRRInterval) {
        this.ecgRRInterval = ecgRRInterval;
    }

    protected void setHeartRhythmDisorder(boolean heartRhythmDisorder) {
        isHeartRhythmDisorder = heartRhythmDisorder;
    }

    protected void setMad(int mad) {
        this.mad = mad;
    }

    protected void setRestingIndicator(boolean restingIndicator) {
        isRestingIndicator = restingIndicator;
    }


    /**
     * Pairs each two-character pattern from the status word with a number 0 to 3; get matches on
     * binaryValue only.
     */
    enum BPPulseRateRange {
        InRange("00", 0),
        ExceedsUpperLimit("01", 1),
        BelowLowerLimit("10", 2),
        ReservedForFutureUse("11", 3);

        String binaryValue;
        int value;

        BPPulseRateRange(String binary, int value) {
            this.binaryValue = binary;
            this.value = value;
        }

        public String getBinaryValue() {
            return binaryValue;
        }

        public int getValue() {
            return value;
        }
    }

}
