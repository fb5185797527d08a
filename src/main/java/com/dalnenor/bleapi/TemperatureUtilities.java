/*
 * Decodes a 13-byte thermometer notification into a TemperatureMeasurement and appends it to the
 * temperatureMeasurements list of the BluetoothLeApi given to the constructor. parseFT95Data reads
 * flag bits from byte 0, a temperature in tenths of a degree from bytes 1–2, a timestamp from
 * bytes 5–11 and an optional type code from byte 12. It then fills both the Celsius and the
 * Fahrenheit values.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class contain all methods required to parse Temperature Measurement Received from thermometer
 *
 */
public class TemperatureUtilities {
    private BluetoothLeApi mBluetoothLeApi;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = "BloodPressureUtilities";

    public TemperatureUtilities(BluetoothLeApi ble) {
        // Every parsed measurement goes into this object's shared list, so it must be non-null
        // before parseFT95Data runs.
        mBluetoothLeApi = ble;
    }

    public void parseFT95Data(BluetoothGatt gatt, byte[] characteristic) {
        int measurement_type = 0;
        boolean isFahrenheit = false;
        boolean hasMeasurementType = false;
        boolean hasFever = false;
        TemperatureMeasurement measurementPojo = new TemperatureMeasurement();
        byte[] flagData = new byte[characteristic.length];
        // The length check guards every fixed index read below, up to byte 12. Arrays of any other
        // length produce no measurement and no error.
        if (characteristic.length == 13) {
            // Only bits 0, 2 and 7 are read, and the loop stops at bit 7, so the sign extension of
            // the byte into an int has no effect.
            int flags = characteristic[0];
            for (int bit = 0; bit < 8; bit++) {
                int value = (flags >> bit) & 1;
                switch (bit) {
                    case 0:
                        int Fahrenheit = value;
                        // A clear bit 0 sets isFahrenheit, which later makes the raw value the
                        // Celsius reading. A set bit makes it the Fahrenheit reading.
                        if (Fahrenheit == 0x00) {
                            isFahrenheit = true;
                        } else {
                            isFahrenheit = false;
                        }

                        break;
                    case 2:
                        int isMeasurementType = value;
                        if (isMeasurementType == 0x01) {
                            hasMeasurementType = true;
                        } else {
                            hasMeasurementType = false;
                        }
                        break;
                    case 7:
                        int FEVER = value;
                        if (FEVER == 0x00) {
                            hasFever = false;
                        } else {
                            hasFever = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Byte 2 goes first, so byte 1 acts as the low byte of a 16-bit raw value. A raw 365
            // (0x016D) becomes 36.5 after the division by 10.
            byte[] buffer = new byte[]{characteristic[2], characteristic[1]};
            String temp = BleUtilities.bytesToHex(buffer);
            long mBaseTemperature = Long.valueOf(temp, 16);
            double tempreture = mBaseTemperature / 10.0;
            // The year uses the same two-byte order from bytes 5 and 6; bytes 3 and 4 are not
            // read.
            buffer = new byte[]{characteristic[6], characteristic[5]};
            int year = Integer.parseInt(BleUtilities.bytesToHex(buffer), 16);
            Log.d("parseFT95Year", "parseFT95Year => " + year);
            int month = BleUtilities.convertByteToInt(characteristic[7]);
            Log.d("parseFT95Month", "parseFT95Month => " + month);
            int day = BleUtilities.convertByteToInt(characteristic[8]);
            Log.d("parseFT95Day", "parseFT95Day => " + day);
            int hr = BleUtilities.convertByteToInt(characteristic[9]);
            Log.d("parseFT95Hour", "parseFT95Hour => " + hr);
            int minute = BleUtilities.convertByteToInt(characteristic[10]);
            Log.d("parseFT95Minutes", "parseFT95Minutes => " + minute);
            int second = BleUtilities.convertByteToInt(characteristic[11]);
            Log.d("parseFT95Seconds", "parseFT95Seconds => " + second);

            if (hasMeasurementType) {
                // map the device's raw type code (2, 9, 0xFF) to measurement types 1, 2, 3
                measurement_type = characteristic[12];
                if (measurement_type == 2) {
                    measurement_type = 1;
                } else if (measurement_type == 9) {
                    measurement_type = 2;
                } else if (measurement_type == -1) {
                    measurement_type = 3;
                } else {
                    measurement_type = 0;
                }
                measurementPojo.setMeasurementType(measurement_type);
            }
            // Runs whether or not bit 2 is set, so a measurement without a type code is stored
            // with type 0.
            measurementPojo.setMeasurementType(measurement_type);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            //parse date and time from measurement
            try {
                String dateStr = String.valueOf(month);
                String dayStr = String.valueOf(day);
                String hrString = String.valueOf(hr);
                String minString = String.valueOf(minute);
                String scdString = String.valueOf(second);
                if (dateStr.length() != 2) {
                    dateStr = "0" + dateStr;
                }
                if (dayStr.length() != 2) {
                    dayStr = "0" + dayStr;
                }
                if (hrString.length() != 2) {
                    hrString = "0" + hrString;
                }
                if (minString.length() != 2) {
                    minString = "0" + minString;
                }
                if (scdString.length() != 2) {
                    scdString = "0" + scdString;
                }

                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // The fields are joined unpadded, and SimpleDateFormat parsing accepts
                // single-digit fields. Format then pads them, so month 5, day 7 and hour 9 come
                // out as 05, 07 and 09. Default lenient mode also rolls out-of-range values
                // forward, so month 13 becomes January of the next year.
                String dateInString = year + "-" + month + "-" + day + " " + hr + ":" + minute + ":" + second;
                Date date = simpleDateFormat.parse(dateInString);
                String dateString = simpleDateFormat.format(date);
                measurementPojo.setMeasurementTime(dateString);
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                dateString = simpleDateFormat.format(date);
                // The date field keeps only the day part, with a fixed midnight time appended as
                // text.
                measurementPojo.setMeasurementDate(dateString + " 00:00:00");
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            // With bit 0 clear, 36.5 is kept as Celsius and gives 36.5 × 1.8 + 32 = 97.7 °F. With
            // it set, 98.6 is kept as Fahrenheit and gives (98.6 − 32) / 1.8 ≈ 37.0 °C.
            if (isFahrenheit) {
                measurementPojo.setCelsius(tempreture);
                measurementPojo.setFahrenheit((tempreture * 1.8) + 32);
            } else {
                double temp1 = (tempreture - 32) / 1.8;
                measurementPojo.setCelsius(temp1);
                measurementPojo.setFahrenheit(tempreture);
            }
            // The fever state is copied from flag bit 7, not derived from the temperature.
            if (hasFever) {
                measurementPojo.setHasFever(true);
            } else {
                measurementPojo.setHasFever(false);
            }
            // The list is appended to, not replaced, so repeated notifications accumulate entries.
            mBluetoothLeApi.temperatureMeasurements.add(measurementPojo);
        }
    }
}
