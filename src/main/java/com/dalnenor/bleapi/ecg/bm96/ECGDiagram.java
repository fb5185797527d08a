/*
 * Builds the request for an ECG diagram and fills an ECGHeaderStructure from the diagram transfer
 * in two steps. parseDiagramFirstPacket reads the point count, time interval and diagram length
 * from the 20-byte first packet, matched against the sequence already held by the structure. get
 * later attaches the accumulated raw bytes once at least getEcgDiagramRawDataLength of them have
 * arrived. Both steps modify and return the structure they are given.
 */
package com.dalnenor.bleapi.ecg.bm96;

import android.content.Context;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;

import java.util.ArrayList;
import java.util.Arrays;

public class ECGDiagram {

    private static final String TAG = "ECGDiagram";
    private static final byte Header = 0x03;

    public enum DiagramType {
        All((byte) 1),
        TwoPoints((byte) 2),
        ThreePoints((byte) 3),
        FourPoints((byte) 0),
        Specific((byte) 0);

        /**
         * Each constant owns one array made at class load, with its type code in byte 2;
         * FourPoints and Specific both hold 0 there.
         */
        byte[] writeOnDeviceToGetDiagram = new byte[]{Header, (byte) 0, (byte) 0};

        DiagramType(byte b) {
            this.writeOnDeviceToGetDiagram[2] = b;
        }


        public byte[] getWriteOnDeviceToGetDiagram() {
            return writeOnDeviceToGetDiagram;
        }

    }

    public static byte[] getCommand(ECGDiagram.DiagramType diagramType, int decimal) {
        return ECGDiagram.getCommand(diagramType, decimal, 0);
    }

    public static byte[] getCommand(ECGDiagram.DiagramType diagramType, int decimal, int specificPoint) {
        // The constant's own array is edited and returned, not a copy, so every call rewrites the
        // same three bytes and a command kept from an earlier call changes with the next one.
        byte[] command = diagramType.getWriteOnDeviceToGetDiagram();
        // Only the low eight bits survive the cast, so 300 becomes 44.
        command[1] = (byte) decimal;
        // Only Specific has byte 2 replaced; the two-argument overload passes point 0.
        if (diagramType == DiagramType.Specific)
            command[2] = (byte) specificPoint;

        return command;
    }


    public static ECGHeaderStructure parseDiagramFirstPacket(Context context, ECGHeaderStructure receivedData, byte[] data) {

        // Anything other than a 20-byte packet leaves receivedData untouched and logs nothing.
        if (data != null && data.length == 20) {
            try {
                // Only the low four bits of byte 0 are compared, so 0x13 also passes as header
                // 0x03. Byte 1 must equal the sequence set earlier, for example by
                // ECGReadMeasurement.get.
                if ((data[0] & 0xF) == Header && BleUtilities.unsignedByteToInt(data[1]) == receivedData.getSequence()) {
                    receivedData.setEcgDiagramPoints(BleUtilities.unsignedByteToInt(data[2]));
                    receivedData.setEcgDiagramTimeInterval(BleUtilities.unsignedByteToInt(data[3]));
                    receivedData.setEcgDiagramLength(BleUtilities.convertByteToInteger(data[7], data[6], data[5], data[4]));
                } else {
                    HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 parseDiagramFirstPacket", "header and measurementID/Sequence not match in data:" + Arrays.toString(data), true);
                }
            } catch (Exception e) {
                HMLogger.writeErrorLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 parseDiagramFirstPacket", e, true);
            }
        }

        return receivedData;
    }


    public static ECGHeaderStructure get(Context context, ECGHeaderStructure basicSummary, ArrayList<Byte> rawData) {

        // A shorter or null list leaves the raw data unset and only logs the mismatch; a longer
        // one is accepted whole.
        if (rawData != null && rawData.size() >= basicSummary.getEcgDiagramRawDataLength()) {
            basicSummary.setEcgRawDatas(rawData);
            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 Diagram parsing", " ECG - DateMeasurement:" + basicSummary.getDateMeasurement()
                            + ", userMode:" + basicSummary.getUserMode()
                            + ", Measurement ID:" + basicSummary.getSequence()
                            + ", Measurement Duration:" + basicSummary.getDuration()
                            + ", Pulse:" + basicSummary.getHeartRate()
                            + ", EcgDiagramPoints:" + basicSummary.getEcgDiagramPoints()
                            + ", EcgDiagramTimeInterval:" + basicSummary.getEcgDiagramTimeInterval()
                            + ", EcgDiagramLength:" + basicSummary.getEcgDiagramLength()
                            + ", EcgDiagramRawDataLength:" + basicSummary.getEcgDiagramRawDataLength()
                            + ", data:" + rawData.size()
                            + ", rawECG:" + basicSummary.getEcgRawDatas().length,
                    true);
        } else
            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, "ECG BM96 Diagram parsing", rawData != null ? "data's size(" + rawData.size() + ") is not as per ECG diagram raw data length (" + basicSummary.getEcgDiagramRawDataLength() + ") and it's ECG diagram data length (" + basicSummary.getEcgDiagramLength() + ")" : "data is null", true);

        return basicSummary;
    }
}
