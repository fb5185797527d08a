package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Glucose Utilities class parses Glucose Measurement Data and Glucose Measurement Context Data
 * by interpreting the incoming Bluetooth data received from Glucose device
 */

public class GlucoseUtilities {
    private static final String TAG = "GlucoseUtilities";
    private final Logger log = LoggerFactory.getLogger("api_log");

    private BluetoothLeApi mBluetoothLeApi;
    /**
     * Stays null until setMyContext is called, and is passed to every detail log write.
     */
    private Context context;

    public GlucoseUtilities(BluetoothLeApi bluetoothLeApi) {
        this.mBluetoothLeApi = bluetoothLeApi;
    }

    /**
     * This method parses the incoming Bluetooth byte data array containing the Glucose Measurement
     * values and converts the data to Glucose Measurements object to be saved into a list on the
     * mBluetoothLeApi
     * Refer to the incoming bluetooth gatt message results
     * @param gatt The Bluetooth Gatt object
     * @param data The incoming Bluetooth byte data
     * @param serialNumber The serial number of the device
     */
    public void parseGlucoseMeasurementData(BluetoothGatt gatt, byte[] data, String serialNumber) {
        // Any exception, such as an array too short for the offsets read below or a date that does
        // not parse, ends up in the catch block at the end, and then no measurement is stored.
        try {
            HMLogger.writeDetailLogs(context, "Detailed Logs : Glucose : parseGlucoseMeasurementData :  Recieved Data : " , Arrays.toString(data) + " serialNumber : " + serialNumber, 1, true);

            // Fields are built without zero padding further down, and a default (lenient)
            // SimpleDateFormat still parses one-digit month, day, hour, minute and second.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            GlucoseMeasurements glucoseMeasurements = new GlucoseMeasurements();

            boolean timeOffsetPresent = false;
            boolean typeAndLocationPresent = false;
            // The loop always reaches bit 2, so this initial unit is always replaced.
            String glucoseUnit = "mmol/L";

            byte[] sequenceNumberBytes = new byte[] {0x00, 0x00, 0x00, 0x00};

            //- Flags: 1 byte -----------------------------------------------------------------------------
            byte flags = data[0];

            // Flags: bit 0 = Time Offset Present
            // Flags: bit 1 = Type-and-Location Present
            // Flags: bit 2 = Glucose Concentration Units (mg/dL or mol/L)
            // Flags: bit 4 = Context Information Follows

            // loop bits, right to left
            for (int i = 0; i < 8; i++)
            {
                // Non-zero exactly when bit i is set. Bits 3, 5, 6 and 7 are read but ignored.
                int check = (int)(flags & (1L << i));

                // bit 0: Time Offset Present (16bit)
                if (i == 0)
                {
                    if (check != 0) timeOffsetPresent = true;
                }
                // bit 1: Type-and-Location Present
                else if (i == 1)
                {
                    if (check != 0) typeAndLocationPresent = true;
                }
                // bit 2: Glucose Concentration Units (mg/dL or mol/L)
                else if (i == 2)
                {
                    // A clear bit 2 means mg/dL and a set bit means mmol/L.
                    if (check == 0)
                    {
                        glucoseUnit = "mg/dL";
                    }
                    else glucoseUnit = "mmol/L";
                }
                // bit 4: Context Information Follows
                else if (i == 4)
                {
                    if (check != 0) {
                        glucoseMeasurements.setContextInformationFollows(true);
                    } else {
                        glucoseMeasurements.setContextInformationFollows(false);
                    }
                }
            }

            //- Sequence Number: 2 byte, little endian ---------------------------------------------------
            sequenceNumberBytes[2] = data[2];
            // The wire field is little-endian, so its second byte goes into the earlier slot.
            // Slots 0 and 1 stay zero.
            sequenceNumberBytes[3] = data[1];

            int sequenceNumber = BleUtilities.convertBytesToInt(sequenceNumberBytes);
            // Both parsers store their results under this sequence number, which pairs a
            // measurement with its context record.
            glucoseMeasurements.setSequenceNumber(sequenceNumber);

            //- Base Time: 7 byte ------------------------------------------------------------------
            // pos0=yy, pos1=yy, pos2=mm, pos3=dd, pos4=hh, pos5=mm, pos6=ss
            byte [] base_Time_bytes = new byte[] {0x00, 0x00, 0x00, 0x00};

            // BUILD THE STRING
            base_Time_bytes[2] = data[4];
            // The year is two little-endian bytes at offsets 3 and 4. Month to second follow as
            // single bytes at offsets 5 to 9.
            base_Time_bytes[3] = data[3];
            String theTime = BleUtilities.convertBytesToInt(base_Time_bytes) + "-";
            theTime += BleUtilities.convertByteToInt(data[5]) + "-";  // [2] mm
            theTime += BleUtilities.convertByteToInt(data[6]) + " ";  // [3] dd
            theTime += BleUtilities.convertByteToInt(data[7]) + ":";  // [4] hh
            theTime += BleUtilities.convertByteToInt(data[8]) + ":";  // [5] mm
            theTime += BleUtilities.convertByteToInt(data[9]);        // [6] ss

            Date glucoseMeasurementDate = format.parse(theTime);

            glucoseMeasurements.setMeasurementDate(glucoseMeasurementDate);
            glucoseMeasurements.setMeasurementTimeWithDate(glucoseMeasurementDate);

            //- Time Offset: +2 byte ---------------------------------------------------------------------
            byte[] timeOffsetBytes = new byte[] {0x00, 0x00, 0x00, 0x00};

            // position of the concentration value
            int pos = 10;

            // The concentration moves to offset 12 when the packet is longer than 14 bytes and
            // the time-offset flag is set, because bytes 10 and 11 then hold the offset.
            if (data.length > 14)  // do we have data ?
            {
                if (timeOffsetPresent)
                {
                    timeOffsetBytes[2] = data[11];
                    timeOffsetBytes[3] = data[10];

                    int timeOffset = BleUtilities.convertBytesToInt(timeOffsetBytes);

                    // The offset is a signed count of minutes added to the base time.
                    glucoseMeasurementDate = new Date(glucoseMeasurementDate.getTime() + (short) timeOffset * 60000L);
                    glucoseMeasurements.setMeasurementDate(glucoseMeasurementDate);
                    glucoseMeasurements.setMeasurementTimeWithDate(glucoseMeasurementDate);
                    pos = 12;
                }
            }

            //- Concentration-Value: +2 byte -------------------------------------------------------------
            byte[] glucose_bytes = new byte[] {0x00, 0x00, 0x00, 0x00};

            // Only the lower nibble of the high byte is kept, because the upper nibble is shifted
            // out. A nibble of 8 or more is sign-extended by the byte shift, so 0x8 becomes 0xF8.
            glucose_bytes[2] = data[pos + 1];
            glucose_bytes[2] = (byte)(glucose_bytes[2] << 4);
            glucose_bytes[2] = (byte)(glucose_bytes[2] >> 4);

            glucose_bytes[3] = data[pos];

            // Example: a high byte of 0xC0 and a low byte of 0x5A give a raw count of 90.
            float glucose_float_value = BleUtilities.convertBytesToInt(glucose_bytes);

            if (glucoseUnit.equals("mg/dL"))
            {
                glucoseMeasurements.setSugarLevelMgDL(glucose_float_value);

                //conversion to mmol/L
                double sugarLevelMmol = BleUtilities.convertMgdlToMmol(glucoseMeasurements.getSugarLevelMgDL());
                // Rounds to one decimal, so 5.55 becomes round(55.5) = 56, which gives 5.6.
                glucoseMeasurements.setSugarLevelMMOLL((double) Math.round(sugarLevelMmol * 10) / 10);
            }
            else if (glucoseUnit.equals("mmol/L"))
            {
                // The raw count is read as tenths of mmol/L, so a raw 90 gives 9.0 and a raw 57
                // gives 5.7.
                final double mmollValue =  Math.round((glucose_float_value / 10f) * 10f) / 10d; //convert float value and round to one decimal
                glucoseMeasurements.setSugarLevelMMOLL(mmollValue);

                //conversion to mg/dL
                glucoseMeasurements.setSugarLevelMgDL(BleUtilities.convertMmolToMgdl(glucoseMeasurements.getSugarLevelMMOLL()));
            }

            //- Type/Location: lower nibble of the concentration's high byte ------------------------------
            if (typeAndLocationPresent)
            {
                data[pos + 1] = (byte)(data[pos + 1] << 4);

                int displayValue = BleUtilities.convertByteToInt((byte)(data[pos + 1] >> 4));
            }

            glucoseMeasurements.setSerialNumber(serialNumber);

            // The (int) cast truncates the mg/dL value, but only in this log line.
            HMLogger.writeDetailLogs(context, "Detailed Logs : Glucose : parseGlucoseMeasurementData", String.format("SequenceNumber: %d, Date: %s, GlucoseUnit:%s, SugerLevel(mgdL): %d, SugerLevel(mmol/L): %.5f",
                    glucoseMeasurements.getSequenceNumber(), format.format(glucoseMeasurementDate), glucoseUnit, (int)glucoseMeasurements.getSugarLevelMgDL(), glucoseMeasurements.getSugarLevelMMOLL()), 1, true);

            //if Glucose Measurement parsed sucessfully, Add glucoseMeasurements object into glucose measurement list
            mBluetoothLeApi.glucoseMeasurementsList.put(sequenceNumber, glucoseMeasurements);

        } catch (Exception e) {
            // Failures are only logged, and the caller gets no signal.
            Log.d(TAG, "Error parsing Glucose data", e);
            log.debug(TAG+" Error parsing Glucose data : parseGlucoseMeasurementData : ", e);
        }
    }

    /**
     * This method parses the incoming Bluetooth byte data array containing the Glucose Measurement
     * Context values and converts the data to Meal Timing which is saved into Glucose Measurement Context Map
     * Refer to the incoming bluetooth gatt message results
     * @param gatt The Bluetooth Gatt object
     * @param data The incoming Bluetooth byte data
     */
    public void parseGlucoseMeasurementContextData(BluetoothGatt gatt, byte[] data) {
        // Any exception, for example from a short array, is caught below, and then no marking is
        // stored.
        try {
            HMLogger.writeDetailLogs(context, "Detailed Logs : Glucose : parseGlucoseMeasurementContextData :  Recieved Data : " , Arrays.toString(data), 1, true);

            boolean carbohydratePresent = false;
            boolean mealPresent = false;
            boolean extendedFlagsPresent = false;

            byte[] sequenceNumberBytes = new byte[] {0x00, 0x00, 0x00, 0x00};

            //- Flags: 1 byte -----------------------------------------------------------------------------
            byte flags = data[0];

            for (int i = 0; i < 8; i++)
            {
                int check = (int)(flags & (1L << i));

                // bit 0: 3 byte field present
                if (i == 0)
                {
                    // The 3-byte field of bit 0 is only skipped and never read.
                    if (check != 0) carbohydratePresent = true;
                }
                // bit 1: Meal Present
                else if (i == 1)
                {
                    if (check != 0) mealPresent = true;
                }
                // bit 7: Extended Flags Present
                else if (i == 7)
                {
                    if (check != 0) extendedFlagsPresent = true;
                }
            }
            //- Sequence Number: 2 byte, little endian ----------------------------------------------------
            sequenceNumberBytes[2] = data[2];
            sequenceNumberBytes[3] = data[1];

            int sequenceNumber = BleUtilities.convertBytesToInt(sequenceNumberBytes);

            // The meal byte starts after the flags and the 2-byte sequence number unless earlier
            // fields are present.
            int pos = 3;

            //- Extended Flags: 1 byte --------------------------------------------------------------------
            if (extendedFlagsPresent)
            {
                // The extended flags byte takes offset 3, so everything after it moves by one.
                pos = 4;
            }
            //- skip the 3 byte field of bit 0 ------------------------------------------------------------
            if (carbohydratePresent)
            {
                // With both the extended flags and bit 0 set, the meal byte is at 4 + 3 = 7. With
                // neither, it is at 3.
                pos += 3;
            }

            // Stays 0 when the meal flag is clear or the byte is anything other than 0, 1, 2 or 4.
            int mealTiming = 0;

            //- Meal Timing
            if (mealPresent)
            {
                int compare = BleUtilities.convertByteToInt(data[pos]);

                if (compare == 0)
                {
                    mealTiming = GlucoseMealTiming.NONE.getMealTiming();
                }

                if (compare == 1)
                {
                    mealTiming = GlucoseMealTiming.PRE.getMealTiming();
                }

                if (compare == 2)
                {
                    mealTiming = GlucoseMealTiming.POST.getMealTiming();
                }

                if (compare == 4)
                {
                    mealTiming = GlucoseMealTiming.GENERAL_MARK.getMealTiming();
                }
            }

            HMLogger.writeDetailLogs(context, "Detailed Logs : Glucose : parseGlucoseMeasurementContextData : " , String.format("SequenceNumber : %d, Marking: %d", sequenceNumber, mealTiming), 1, true);

            //save glucose measurement context marking to glucose measurement context map
            mBluetoothLeApi.glucoseMeasurementContextMap.put(sequenceNumber, mealTiming);
        } catch (Exception e) {
            Log.d(TAG, "Error parsing Glucose data", e);
            log.debug(TAG+" Error parsing Glucose data : parseGlucoseMeasurementContextData : ", e);
        }
    }

    /**
     * Must be called before parsing for the detail logs to receive a context.
     */
    public void setMyContext(Context context) {
        this.context = context;
    }
}
