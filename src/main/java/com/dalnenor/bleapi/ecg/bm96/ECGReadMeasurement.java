/*
 * Builds the read-measurement request for an ECG device and parses one 16-byte measurement record
 * into a new ECGHeaderStructure. getCommand returns the request for the chosen
 * ReadMeasurementType. get turns the reply into the structure and uses the same type to decide the
 * user mode, so callers should pass the type they requested. The sequence stored here is what
 * ECGDiagram.parseDiagramFirstPacket later compares diagram packets against.
 */
package com.dalnenor.bleapi.ecg.bm96;

import android.content.Context;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.enums.Enumeration;

public class ECGReadMeasurement {

    public static final byte Header = 0x02;


    /**
     * Byte 1 of the request selects the read: 0x00 and 0x10 for all records of user 1 and 2, 0x01
     * and 0x11 for those flagged new, and 0xFF for the confirm variant; None has the same bytes as
     * GetAllUser1.
     */
    public static enum ReadMeasurementType {
        None((byte) 0, (byte) 0),
        GetAllUser1((byte) 0, (byte) 0),
        GetAllUser2((byte) 0x10, (byte) 0),
        GetNewBTFlagUser1((byte) 1, (byte) 0),
        GetNewBTFlagUser2((byte) 0x11, (byte) 0),
        GetConfirmWithMeasurementId((byte) 0xFF, (byte) 0);

        byte[] writeOnDeviceToReadMeasurements = new byte[]{Header, (byte) 0, (byte) 0};

        ReadMeasurementType(byte b, byte b2) {
            this.writeOnDeviceToReadMeasurements[1] = b;
            this.writeOnDeviceToReadMeasurements[2] = b2;
        }


        public byte[] getWriteOnDeviceToReadMeasurements() {
            return writeOnDeviceToReadMeasurements;
        }

    }


    public static byte[] getCommand(ReadMeasurementType type) {
        return getCommand(type, 0);
    }

    public static byte[] getCommand(ReadMeasurementType type, int decimalID) {
        // As in ECGDiagram, the constant's own array is returned and edited in place, so a later
        // call rewrites a command held by an earlier caller.
        byte[] command = type.getWriteOnDeviceToReadMeasurements();
        // Only the confirm variant gets the id, truncated to a byte; for example id 5 gives {0x02,
        // 0xFF, 0x05}, and other types ignore decimalID.
        if (type == ReadMeasurementType.GetConfirmWithMeasurementId)
            command[2] = (byte) decimalID;

        return command;
    }

    public static ECGHeaderStructure get(Context context, byte[] data, ReadMeasurementType readMeasurementType) {

        ECGHeaderStructure basicSummary = null;
        if (data != null) {
            if ((data.length == 2) && (data[0] == Header) && (data[0] == (byte) 0xFF)) {
                //ToDo check confirm
            } else if ((data.length == 16) && (data[0] == Header)) {
                try {
                    basicSummary = new ECGHeaderStructure(context);
                    basicSummary.setSequence(BleUtilities.unsignedByteToInt(data[1]));
                    basicSummary.setEcgNewMeasurementFlag(BleUtilities.unsignedByteToInt(data[2]));
                    // Byte 1 holds the sequence, byte 2 the new-measurement flag and byte 3 the
                    // duration; bytes 4-5 form one two-byte value and bytes 6 to 10 are one byte
                    // each, passed to setDateTime in that order.
                    basicSummary.setDuration(BleUtilities.unsignedByteToInt(data[3]));
                    // ToDo put such date in enum object for better support.
                    basicSummary.setDateTime(BleUtilities.unsignedBytesToInt(data[4], data[5]),
                            BleUtilities.unsignedByteToInt(data[6]),
                            BleUtilities.unsignedByteToInt(data[7]),
                            BleUtilities.unsignedByteToInt(data[8]),
                            BleUtilities.unsignedByteToInt(data[9]),
                            BleUtilities.unsignedByteToInt(data[10]));

                    int statusFlags = BleUtilities.unsignedByteToInt(data[11]);
                    // The status byte becomes an eight-character string kept on the structure; the
                    // last character feeds the display flag, the first the AFIB flag, and the six
                    // between map one each.
                    basicSummary.ecgStatusFlag = BleUtilities.getBinaryString(statusFlags, 8);
                    basicSummary.setIsDisplayOk(basicSummary.ecgStatusFlag.charAt(7) == '1' ? 1 : 0);
                    basicSummary.setIsHeartRateFast(basicSummary.ecgStatusFlag.charAt(6) == '1' ? 1 : 0);
                    basicSummary.setIsPauseDetected(basicSummary.ecgStatusFlag.charAt(5) == '1' ? 1 : 0);
                    basicSummary.setIsHeartRateSlow(basicSummary.ecgStatusFlag.charAt(4) == '1' ? 1 : 0);
                    basicSummary.setIsWaveFormDetected(basicSummary.ecgStatusFlag.charAt(3) == '1' ? 1 : 0);
                    basicSummary.setIsRhythmDetected(basicSummary.ecgStatusFlag.charAt(2) == '1' ? 1 : 0);
                    basicSummary.setIsPVCEnabled(basicSummary.ecgStatusFlag.charAt(1) == '1' ? 1 : 0);

                    //first flag character '1': AFIB available, else not
                    basicSummary.setAFIB(basicSummary.ecgStatusFlag.charAt(0) == '1');

                    basicSummary.setEcgRRInterval(BleUtilities.unsignedBytesToInt(data[12], data[13]));
                    basicSummary.setHeartRate(BleUtilities.unsignedBytesToInt(data[14], data[15]));

                    basicSummary.setDeviceId(Enumeration.Device.BM96.getValue());
                    // Only the two user-1 types give 0; GetAllUser2, None and
                    // GetConfirmWithMeasurementId all give 1.
                    basicSummary.setUserMode(readMeasurementType != ReadMeasurementType.GetAllUser1 && readMeasurementType != ReadMeasurementType.GetNewBTFlagUser1 ? 1 : 0);
                    HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 Measurement parsing", " ECG - DateMeasurement:" + basicSummary.getDateMeasurement()
                                    + ", userMode:" + basicSummary.getUserMode()
                                    + ", Measurement ID:" + basicSummary.getSequence()
                                    + ", New Measurement Flag:" + basicSummary.getEcgNewMeasurementFlag()
                                    + ", Measurement Duration:" + basicSummary.getDuration()
                                    + ", statusFlags:" + statusFlags
                                    + ", ecgStatusFlag:" + basicSummary.ecgStatusFlag
                                    + ", RRInterval:" + basicSummary.getEcgRRInterval()
                                    + ", Pulse/HeartRate:" + basicSummary.getHeartRate() + ", IsDisplayOk:" + basicSummary.getIsDisplayOk()
                                    + ", IsHeartRateFast:" + basicSummary.getIsHeartRateFast()
                                    + ", IsHeartRateSlow:" + basicSummary.getIsHeartRateSlow() + ", IsPauseDetected:" + basicSummary.getIsPauseDetected()
                                    + ", isAFIB:" + basicSummary.isAFIB() + ", deviceId:" + basicSummary.getDeviceId(),
                            true);
                } catch (Exception e) {
                    // When a setter throws after the constructor has run, the partly filled
                    // structure is still returned, not null, so fields after the failing step keep
                    // their defaults.
                    HMLogger.writeErrorLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 ecg parsing", e, true);
                }
            }
        }

        return basicSummary;
    }
}
