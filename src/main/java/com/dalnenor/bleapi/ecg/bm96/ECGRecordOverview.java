/*
 * Builds the three-byte record-overview request and turns the five-byte reply into per-user totals
 * and counts of measurements flagged new. get always returns an object and always logs it. Only a
 * reply of exactly five bytes starting with header 0x01 fills the counts; otherwise all four stay
 * 0. currentOverViewType is only held for callers and is never set by get.
 */
package com.dalnenor.bleapi.ecg.bm96;

import android.content.Context;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ecg.bm96.ECGReadMeasurement.ReadMeasurementType;

public class ECGRecordOverview {

    public static final byte Header = 0x01;

    int AmountOfOverallECGMeasurementsUser1;
    int AmountOfOverallECGMeasurementsUser2;
    int ECGMeasurementsWithBTNewFlagUser1;
    int ECGMeasurementsWithBTNewFlagUser2;// new measurements available

    /**
     * Package-private, so code outside this package obtains instances only through get.
     */
    ECGRecordOverview() {
    }

    /**
     * Starts as None and is left out of toString.
     */
    ReadMeasurementType currentOverViewType = ReadMeasurementType.None;

    @Override
    public String toString() {
        return "ECGRecordOverview{" +
                "AmountOfOverallECGMeasurementsUser1=" + AmountOfOverallECGMeasurementsUser1 +
                ", AmountOfOverallECGMeasurementsUser2=" + AmountOfOverallECGMeasurementsUser2 +
                ", ECGMeasurementsWithBTNewFlagUser1=" + ECGMeasurementsWithBTNewFlagUser1 +
                ", ECGMeasurementsWithBTNewFlagUser2=" + ECGMeasurementsWithBTNewFlagUser2 +
                '}';
    }

    public static ECGRecordOverview get(Context context, byte[] data) {
        ECGRecordOverview recordOverview = new ECGRecordOverview();
        // A null or wrongly sized reply still yields an instance, so callers cannot tell a bad
        // reply from a device reporting zero records.
        if (data != null && data.length == 5) {

            if (data[0] == Header) {

                // Bytes 1 and 2 hold the overall totals for users 1 and 2, and bytes 3 and 4 the
                // new-flag counts, one byte each.
                recordOverview.setAmountOfOverallECGMeasurementsUser1(BleUtilities.unsignedByteToInt(data[1]));
                recordOverview.setAmountOfOverallECGMeasurementsUser2(BleUtilities.unsignedByteToInt(data[2]));
                recordOverview.setECGMeasurementsWithBTNewFlagUser1(BleUtilities.unsignedByteToInt(data[3]));
                recordOverview.setECGMeasurementsWithBTNewFlagUser2(BleUtilities.unsignedByteToInt(data[4]));
            }
        }
        HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 Record overview parsing", recordOverview.toString(), true);
        return recordOverview;
    }

    /**
     * The two trailing zero bytes give the request the same three-byte shape as the other commands
     * here.
     */
    public static byte[] getCommand() {
        return new byte[]{Header, 0x00, 0x00};
    }

    public int getAmountOfOverallECGMeasurementsUser1() {
        return AmountOfOverallECGMeasurementsUser1;
    }

    public int getAmountOfOverallECGMeasurementsUser2() {
        return AmountOfOverallECGMeasurementsUser2;
    }

    public ReadMeasurementType getCurrentOverViewType() {
        return currentOverViewType;
    }

    public void setAmountOfOverallECGMeasurementsUser1(int amountOfOverallECGMeasurementsUser1) {
        AmountOfOverallECGMeasurementsUser1 = amountOfOverallECGMeasurementsUser1;
    }

    public void setAmountOfOverallECGMeasurementsUser2(int amountOfOverallECGMeasurementsUser2) {
        AmountOfOverallECGMeasurementsUser2 = amountOfOverallECGMeasurementsUser2;
    }

    public void setCurrentOverViewType(ReadMeasurementType currentOverViewType) {
        this.currentOverViewType = currentOverViewType;
    }

    public void setECGMeasurementsWithBTNewFlagUser1(int ECGMeasurementsWithBTNewFlagUser1) {
        this.ECGMeasurementsWithBTNewFlagUser1 = ECGMeasurementsWithBTNewFlagUser1;
    }

    public void setECGMeasurementsWithBTNewFlagUser2(int ECGMeasurementsWithBTNewFlagUser2) {
        this.ECGMeasurementsWithBTNewFlagUser2 = ECGMeasurementsWithBTNewFlagUser2;
    }
}
