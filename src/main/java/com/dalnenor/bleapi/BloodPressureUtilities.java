/*
 * Decodes raw blood-pressure measurement packets into BloodPressureMeasurement objects and appends
 * each one to the bloodPressureMeasurements list of the BluetoothLeApi given to the constructor.
 * Every parser reads the same front layout: a flag byte at index 0, three two-byte pressure fields
 * at indexes 1 to 6, and, when flag bit 1 is set, a timestamp at indexes 7 to 13. After that come
 * pulse, user and a status byte whose bits give the rhythm and resting flags. The variants differ
 * in where pulse and status sit, how status bits 6 and 7 combine, and whether repeated records are
 * skipped. Any exception, such as a too-short array or an unparsable date, is logged and that
 * measurement is dropped.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no parse state between calls: each method builds a fresh measurement, and only the shared
 * list and the context outlive a call.
 */
public class BloodPressureUtilities {
	
	/**
	 * Owner of the list that every parser appends to. It is dereferenced only at the end of a
	 * parse, inside the try, so a null here ends in the catch and the reading is lost.
	 */
	private BluetoothLeApi mBluetoothLeApi;
	public BloodPressureUtilities(BluetoothLeApi bluetoothLeApi) {
	        mBluetoothLeApi = bluetoothLeApi;
    }
	
	private static final String TAG = "BloodPressureUtilities";
	
    /**
     * Writes to the logger named "api_log" rather than to one named after this class, so these
     * messages land wherever that shared name is routed.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

	/**
	 * Passed to every HMLogger detail-log call; it stays null until setMyContext is called.
	 */
	private Context context;

	/**
	 * Parse blood pressure data
	 * @param data raw measurement bytes
	 * @param deviceid device the data was received from
	 */
	public void parseData(BluetoothGatt gatt, byte[] data, String deviceid) {
		try {
			// deviceid is used only in this log line and has no effect on decoding.
			log.debug(TAG + " BloodPressure : parseData : for Device : " + deviceid);
			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseData : ", Arrays.toString(data), 1, true);
			BloodPressureMeasurement bloodPressureData = new BloodPressureMeasurement();
			// A new formatter per call means no SimpleDateFormat instance, which is not
			// thread-safe, is shared between parses.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			
			byte flag = data[0];
			// Slots 0 and 1 are never written, so each decoded field comes only from the two
			// payload bytes copied into slots 2 and 3. The higher-indexed payload byte always goes
			// into slot 2, for example byte 2 ahead of byte 1.
			byte[] hex = {0x00, 0x00, 0x00, 0x00};
			// Widening the byte sign-extends it, but only bits 0 and 1 are tested, so a negative
			// flag byte decodes the same way.
			long flagValue = flag;
			
			long baseFlagValue = 1;
			
			boolean isKPAForSysDiaMad = false;
			// Flag bit 0 selects the unit. When set, systolic and diastolic are scaled from kPa to
			// mmHg.
			if ((flagValue & baseFlagValue) != 0){
				isKPAForSysDiaMad = true;
				// values are in kPa, convert to mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				// The product is truncated, not rounded. A raw 16 gives 120.0098… and stores 120,
				// while a raw 21 gives 157.51… and stores 157.
				int systolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setSystolic(systolic);

				hex[2] = data[4];
				hex[3] = data[3];
				int diastolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setDiastolic(diastolic);

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}else{
				isKPAForSysDiaMad = false;
				// measurement is in mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				bloodPressureData.setSystolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[4];
				hex[3] = data[3];
				bloodPressureData.setDiastolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}

            Date timeStamp = null;
			// Flag bit 1 says a timestamp is present. When it is clear, setMeasurementDate is
			// never called and the measurement keeps whatever date it was built with.
			if ((flagValue & 2) != 0){
				hex[2] = data[8];
				hex[3] = data[7];
				// The parts are joined without zero padding, so a month of 3 yields "-3-". The
				// parse still accepts this because SimpleDateFormat number fields take fewer
				// digits than the pattern letters. Unparsable text throws ParseException, which
				// drops the whole record through the catch.
				timeStamp = sdf.parse(	BleUtilities.convertBytesToInt(hex) + "-" +
						BleUtilities.convertByteToInt(data[9]) + "-" +
						BleUtilities.convertByteToInt(data[10]) + " " +
						BleUtilities.convertByteToInt(data[11]) + ":" +
						BleUtilities.convertByteToInt(data[12]) + ":" +
						BleUtilities.convertByteToInt(data[13])
				);

				bloodPressureData.setMeasurementDate(timeStamp);
			}

			// Slot 2 still holds byte 8, or byte 6 when there is no timestamp. Clearing it keeps
			// that stale byte out of the pulse, so the pulse comes from byte 14 alone.
			hex[2] = 0;
			hex[3] = data[14];
			bloodPressureData.setPulse(BleUtilities.convertBytesToInt(hex));
			// Byte 15 is not read by this parser.
			bloodPressureData.setUserOnMemory(BleUtilities.convertByteToInt(data[16]));
			// The raw status byte is stored as well as the two flags decoded from it below.
			bloodPressureData.setMeasurementStatus(data[17]);
			
			// A status byte with bit 7 set becomes a negative long here. The masks below test only
			// bits 2 and 6, which sign extension leaves unchanged.
			long flagValue2 = data[17];
			
			long baseFlagValue2bit2 = 4;
			
			// Status bit 2 (mask 4) sets the heart-rhythm flag.
			if ((flagValue2 & baseFlagValue2bit2) != 0){
				// bit 2 set
				bloodPressureData.setHeartRhythmDisorder(true);
			}else{
				// bit 2 not set
				bloodPressureData.setHeartRhythmDisorder(false);
			}
			
			long baseFlagValue2bit6 = 64;
    		
			// Only bit 6 (mask 64) is checked here, so in this parser bit 7 has no effect on the
			// resting flag.
			if ((flagValue2 & baseFlagValue2bit6) != 0){
    			// bit 6 set
    			bloodPressureData.setRestingIndicator(true);
    		}else{
    			// bit 6 not set
    			bloodPressureData.setRestingIndicator(false);
    		}

			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseData : ",
					"isKPAForSysDiaMad:"+ isKPAForSysDiaMad +", isTimeSet:"+(timeStamp != null ? "true" : "false"), 1, true);

			// Reached only when every step above succeeded. This parser appends without looking
			// for an equal record already in the list.
			mBluetoothLeApi.bloodPressureMeasurements.add(bloodPressureData);
		} catch (Exception ex) {
			// The exception is swallowed after logging, so the caller gets no signal. Records
			// appended by earlier calls are untouched.
			Log.d(TAG, "Error parsing blood pressure data", ex);
			log.debug(TAG + " Error parsing blood pressure data", ex);
		}
	}

	/**
	 * Parse blood pressure data for SBM67 Device, reading the status from byte 18
	 * @param data raw measurement bytes
	 */
	public void parseDataForSBM67(BluetoothGatt gatt, byte[] data) {
		// The two-argument form reads the status from byte 18, the same as passing true.
		parseDataForSBM67(gatt,data, true);
	}

	/**
	 * Parse blood pressure data for SBM67 Device, skipping records already stored
	 * @param data raw measurement bytes
	 * @param useStatus18 read the status from byte 18 instead of byte 17
	 */
	public void parseDataForSBM67(BluetoothGatt gatt, byte[] data, boolean useStatus18) {
		// Decodes like parseData, except that pulse is read with the single-byte helper and the
		// status index is chosen by useStatus18. The result is added only when no stored record
		// has the same date, systolic, diastolic and pulse.
		try {

			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForSBM67 : ", Arrays.toString(data), 1, true);

			BloodPressureMeasurement bloodPressureData = new BloodPressureMeasurement();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			byte flag = data[0];
			byte[] hex = {0x00, 0x00, 0x00, 0x00};

			long flagValue = flag;

			long baseFlagValue = 1;

			boolean isKPAForSysDiaMad = false;
			// Bytes 1 and 2 are loaded once before the unit branch because both branches decode
			// systolic from them.
			hex[2] = data[2];
			hex[3] = data[1];
			if ((flagValue & baseFlagValue) != 0){
				isKPAForSysDiaMad = true;
				// values are in kPa, convert to mmHg
				int systolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setSystolic(systolic);

				hex[2] = data[4];
				hex[3] = data[3];
				int diastolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setDiastolic(diastolic);
			}else{
				isKPAForSysDiaMad = false;
				// measurement is in mmHg
				bloodPressureData.setSystolic(BleUtilities.convertBytesToInt(hex));

                hex[2] = data[4];
                hex[3] = data[3];
                bloodPressureData.setDiastolic(BleUtilities.convertBytesToInt(hex));
			}

            // MAD is decoded once after the branch, with the same bytes 5 and 6 and no scaling,
            // whichever unit flag is set.
            hex[2] = data[6];
			hex[3] = data[5];
			bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));

			Date timeStamp = null;
			if ((flagValue & 2) != 0){
				hex[2] = data[8];
				hex[3] = data[7];
				timeStamp = sdf.parse(	BleUtilities.convertBytesToInt(hex) + "-" +
						BleUtilities.convertByteToInt(data[9]) + "-" +
						BleUtilities.convertByteToInt(data[10]) + " " +
						BleUtilities.convertByteToInt(data[11]) + ":" +
						BleUtilities.convertByteToInt(data[12]) + ":" +
						BleUtilities.convertByteToInt(data[13])
				);

				bloodPressureData.setMeasurementDate(timeStamp);
			}

			// Unlike parseData, the pulse here goes through convertByteToInt on byte 14 directly,
			// so the shared buffer is not involved.
			bloodPressureData.setPulse(BleUtilities.convertByteToInt(data[14]));
			bloodPressureData.setUserOnMemory(BleUtilities.convertByteToInt(data[16]));

			// With useStatus18 false this reads byte 17, as parseDataForSBM37 and
			// parseDataForSBC53 do. With it true it reads byte 18, as parseDataForBM85 does.
			int lastByteIndex = useStatus18 ? 18 : 17; //Some Devices where 2 diff. Status Responses -> 18 & 17

			// The raw byte at the chosen index is stored, so the recorded status follows
			// useStatus18 too.
			bloodPressureData.setMeasurementStatus(data[lastByteIndex]);

			long flagValue2 = data[lastByteIndex];

			long baseFlagValue2bit2 = 4;

			// The mask checks match parseData: bit 2 for rhythm and bit 6 for resting, with bit 7
			// ignored.
			if ((flagValue2 & baseFlagValue2bit2) != 0){
				// bit 2 set
				bloodPressureData.setHeartRhythmDisorder(true);
			}else{
				// bit 2 not set
				bloodPressureData.setHeartRhythmDisorder(false);
			}

			long baseFlagValue2bit6 = 64;

			if ((flagValue2 & baseFlagValue2bit6) != 0){
				// bit 6 set
				bloodPressureData.setRestingIndicator(true);
			}else{
				// bit 6 not set
				bloodPressureData.setRestingIndicator(false);
			}

			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForSBM67 : ",
					"isKPAForSysDiaMad:"+ isKPAForSysDiaMad +", isTimeSet:"+(timeStamp != null ? "true" : "false"), 1, true);
			// The list is scanned in full on every call, so the cost grows with the number of
			// stored readings.
			if(mBluetoothLeApi.bloodPressureMeasurements.size() > 0) {
				for(int count=0; count< mBluetoothLeApi.bloodPressureMeasurements.size(); count++){
				  // A record counts as a repeat only when date, systolic, diastolic and pulse all
				  // match. MAD, user and status are not compared. Objects.equals lets two null
				  // dates match.
				  if(( Objects.equals(mBluetoothLeApi.bloodPressureMeasurements.get(count).getMeasurementDate(), bloodPressureData.getMeasurementDate()))
						  &&( mBluetoothLeApi.bloodPressureMeasurements.get(count).getSystolic() == (bloodPressureData.getSystolic())
						  && mBluetoothLeApi.bloodPressureMeasurements.get(count).getDiastolic() == (bloodPressureData.getDiastolic())
						  && mBluetoothLeApi.bloodPressureMeasurements.get(count).getPulse() == (bloodPressureData.getPulse()))){
					  log.debug(TAG +" Found Duplicate for Date => " + bloodPressureData.getMeasurementDate());
					  // Returning here leaves the list unchanged, though the detail log above has
					  // already been written for this packet.
					  return; //Exit the loop. No need to Add
				  }
				}
				// Reaching this point means no stored record matched, so the new one is added.
				log.debug(TAG +" BP Record Found for date => " + bloodPressureData.getMeasurementDate());
                mBluetoothLeApi.bloodPressureMeasurements.add(bloodPressureData);
			}else{
				// With an empty list there is nothing to compare, so the record is added directly.
				mBluetoothLeApi.bloodPressureMeasurements.add(bloodPressureData);
				log.debug(TAG +" mBluetoothLeApi.bloodPressureMeasurements NULL -> Found for date => " + bloodPressureData.getMeasurementDate());
			}

		} catch (Exception ex) {
			// As in parseData, the failure is only logged, and a repeat that throws is simply
			// never added.
			Log.d(TAG, "Error parsing blood pressure data for SBM67", ex);
			log.debug(TAG + " Error parsing blood pressure data for SBM67", ex);
		}
	}

	/**
	 * Parse blood pressure data for SBM37 Device
	 * @param data raw measurement bytes
	 */
	public void parseDataForSBM37(BluetoothGatt gatt, byte[] data) {
		try {

			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForSBM37 : ", Arrays.toString(data), 1, true);
			BloodPressureMeasurement bloodPressureData = new BloodPressureMeasurement();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			byte flag = data[0];
			byte[] hex = {0x00, 0x00, 0x00, 0x00};
			long flagValue = flag;

			long baseFlagValue = 1;

			boolean isKPAForSysDiaMad = false;
			if ((flagValue & baseFlagValue) != 0){
				isKPAForSysDiaMad = true;
				// values are in kPa, convert to mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				int systolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setSystolic(systolic);

				hex[2] = data[4];
				hex[3] = data[3];
				int diastolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setDiastolic(diastolic);

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}else{
				isKPAForSysDiaMad = false;
				// measurement is in mmHg
				hex[2] = data[2];
				hex[3] = data[1];

				bloodPressureData.setSystolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[4];
				hex[3] = data[3];
				bloodPressureData.setDiastolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}

			// Date parts go into named locals before formatting, but the resulting string and its
			// parsing match parseData, including the lenient handling of unpadded numbers.
			if ((flagValue & 2) != 0){

				hex[2] = data[8];
				hex[3] = data[7];
				int year = BleUtilities.convertBytesToInt(hex);
				int month = BleUtilities.convertByteToInt(data[9]);
				int day = BleUtilities.convertByteToInt(data[10]);
				int hour = BleUtilities.convertByteToInt(data[11]);
				int minute = BleUtilities.convertByteToInt(data[12]);
				int second = BleUtilities.convertByteToInt(data[13]);

				HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForSBM37 : ", 
						"isKPAForSysDiaMad:"+ isKPAForSysDiaMad +", isTimeSet:"+ "false", 1, true);
				Date d = sdf.parse(	year + "-" +
						month + "-" +
						day + " " +
						hour + ":" +
						minute + ":" +
						second );

				bloodPressureData.setMeasurementDate(d);
			}

			// Pulse comes from byte 14 alone; byte 15 is not read.
			bloodPressureData.setPulse(BleUtilities.convertByteToInt(data[14]));

			bloodPressureData.setUserOnMemory(BleUtilities.convertByteToInt(data[16]));
			// The status is at byte 17, as in parseData, and is decoded with the same bit 2 and
			// bit 6 masks.
			bloodPressureData.setMeasurementStatus(data[17]);

			long flagValue2 = data[17];

			long baseFlagValue2bit2 = 4;

			if ((flagValue2 & baseFlagValue2bit2) != 0){
				// bit 2 set
				bloodPressureData.setHeartRhythmDisorder(true);
			}else{
				// bit 2 not set
				bloodPressureData.setHeartRhythmDisorder(false);
			}

			long baseFlagValue2bit6 = 64;

			if ((flagValue2 & baseFlagValue2bit6) != 0){
				// bit 6 set
				bloodPressureData.setRestingIndicator(true);
			}else{
				// bit 6 not set
				bloodPressureData.setRestingIndicator(false);
			}

			// No duplicate check is made, so sending the same packet twice stores it twice.
			mBluetoothLeApi.bloodPressureMeasurements.add(bloodPressureData);
		} catch (Exception ex) {
			Log.d(TAG, "Error parsing blood pressure data for SBM37", ex);
			log.debug(TAG + " Error parsing blood pressure data for SBM37", ex);
		}
	}
	
	/**
	 * Parse blood pressure data for SBC53 Device
	 * @param data raw measurement bytes
	 */
	public void parseDataForSBC53(BluetoothGatt gatt, byte[] data) {
		try {

			// Byte for byte, this follows parseData except that the pulse uses the single-byte
			// helper on byte 14 instead of a cleared buffer.
			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForSBC53 : ", Arrays.toString(data), 1, true);
			BloodPressureMeasurement bloodPressureData = new BloodPressureMeasurement();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			byte flag = data[0];
			byte[] hex = {0x00, 0x00, 0x00, 0x00};
			long flagValue = flag;

			long baseFlagValue = 1;

			boolean isKPAForSysDiaMad = false;
			if ((flagValue & baseFlagValue) != 0){
				isKPAForSysDiaMad = true;
				// values are in kPa, convert to mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				int systolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setSystolic(systolic);

				hex[2] = data[4];
				hex[3] = data[3];
				int diastolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setDiastolic(diastolic);

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}else{
				isKPAForSysDiaMad = false;
				// measurement is in mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				bloodPressureData.setSystolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[4];
				hex[3] = data[3];
				bloodPressureData.setDiastolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}

            Date timeStamp = null;
			if ((flagValue & 2) != 0){
				hex[2] = data[8];
				hex[3] = data[7];
				timeStamp = sdf.parse(	BleUtilities.convertBytesToInt(hex) + "-" +
						BleUtilities.convertByteToInt(data[9]) + "-" +
						BleUtilities.convertByteToInt(data[10]) + " " +
						BleUtilities.convertByteToInt(data[11]) + ":" +
						BleUtilities.convertByteToInt(data[12]) + ":" +
						BleUtilities.convertByteToInt(data[13])
				);

				bloodPressureData.setMeasurementDate(timeStamp);
			}

			// convertByteToInt reads byte 14 directly, so the buffer slots left over from the
			// timestamp do not matter here.
			bloodPressureData.setPulse(BleUtilities.convertByteToInt(data[14]));

			bloodPressureData.setUserOnMemory(BleUtilities.convertByteToInt(data[16]));

			bloodPressureData.setMeasurementStatus(data[17]);

			long flagValue2 = data[17];

			long baseFlagValue2bit2 = 4;

			if ((flagValue2 & baseFlagValue2bit2) != 0){
				// bit 2 set
				bloodPressureData.setHeartRhythmDisorder(true);
			}else{
				// bit 2 not set
				bloodPressureData.setHeartRhythmDisorder(false);
			}

			long baseFlagValue2bit6 = 64;

			if ((flagValue2 & baseFlagValue2bit6) != 0){
				// bit 6 set
				bloodPressureData.setRestingIndicator(true);
			}else{
				// bit 6 not set
				bloodPressureData.setRestingIndicator(false);
			}

			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForSBC53 : ", 
					"isKPAForSysDiaMad:"+ isKPAForSysDiaMad +", isTimeSet:"+(timeStamp != null ? "true" : "false"), 1, true);
			// Appends without any check for an equal record.
			mBluetoothLeApi.bloodPressureMeasurements.add(bloodPressureData);
		} catch (Exception ex) {
			Log.d(TAG, "Error parsing blood pressure data for SBC53", ex);
			log.debug(TAG + " Error parsing blood pressure data for SBC53", ex);
		}
	}

	/**
	 * Parse blood pressure data for BM77 Device
	 * @param data raw measurement bytes
	 */
	public void parseDataForBM77(BluetoothGatt gatt, byte[] data) {
		// This log runs before the try, so unlike the other parsers an exception thrown by this
		// call is not caught here.
		HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForBM77 : ", Arrays.toString(data), 1, true);
		try {

			BloodPressureMeasurement bloodPressureData = new BloodPressureMeasurement();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			byte flag = data[0];
			byte[] hex = {0x00, 0x00, 0x00, 0x00};
			long flagValue = flag;

			long baseFlagValue = 1;

			boolean isKPAForSysDiaMad = false;
			if ((flagValue & baseFlagValue) != 0){
				isKPAForSysDiaMad = true;
				// values are in kPa, convert to mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				int systolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setSystolic(systolic);

				hex[2] = data[4];
				hex[3] = data[3];
				int diastolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setDiastolic(diastolic);

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}else{
				isKPAForSysDiaMad = false;
				// measurement is in mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				bloodPressureData.setSystolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[4];
				hex[3] = data[3];
				bloodPressureData.setDiastolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}

			if ((flagValue & 2) != 0){
				hex[2] = data[8];
				hex[3] = data[7];
				int year = BleUtilities.convertBytesToInt(hex);
				int month = BleUtilities.convertByteToInt(data[9]);
				int day = BleUtilities.convertByteToInt(data[10]);
				int hour = BleUtilities.convertByteToInt(data[11]);
				int minute = BleUtilities.convertByteToInt(data[12]);
				int second = BleUtilities.convertByteToInt(data[13]);

				HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForBM77 : ", 
						"isKPAForSysDiaMad:"+ isKPAForSysDiaMad +", isTimeSet:"+ "false", 1, true);
				Date d = sdf.parse(	year + "-" +
						month + "-" +
						day + " " +
						hour + ":" +
						minute + ":" +
						second );

				bloodPressureData.setMeasurementDate(d);
			}

			// Pulse is a two-byte field in this parser. Byte 15 goes in slot 2 and byte 14 in slot
			// 3, the same ordering as the pressure fields.
			hex[2] = data[15];
			hex[3] = data[14];
			bloodPressureData.setPulse(BleUtilities.convertBytesToInt(hex));

			bloodPressureData.setUserOnMemory(BleUtilities.convertByteToInt(data[16]));

			bloodPressureData.setMeasurementStatus(data[17]);

			long flagValue2 = data[17];

			long baseFlagValue2bit2 = 4;

			if ((flagValue2 & baseFlagValue2bit2) != 0){
				// bit 2 set
				bloodPressureData.setHeartRhythmDisorder(true);
			}else{
				// bit 2 not set
				bloodPressureData.setHeartRhythmDisorder(false);
			}

			long baseFlagValue2bit6 = 64;
			long baseFlagValue2bit7 = 128;

			// Of the four combinations of bits 6 and 7, only bit 6 set with bit 7 clear gives
			// true. For example, status 0x44 sets both the rhythm and resting flags, while 0xC0
			// leaves resting false because bit 7 is also set.
			if (((flagValue2 & baseFlagValue2bit6) == 0) && ((flagValue2 & baseFlagValue2bit7) == 0)){
				// bit 6 and 7 not set
				bloodPressureData.setRestingIndicator(false);
			}else if (((flagValue2 & baseFlagValue2bit6) != 0) && ((flagValue2 & baseFlagValue2bit7) == 0)){
				// bit 6 set and bit 7 not set
				bloodPressureData.setRestingIndicator(true);
			}else if (((flagValue2 & baseFlagValue2bit6) == 0) && ((flagValue2 & baseFlagValue2bit7) != 0)){
				// bit 6 not set and bit 7 set
				bloodPressureData.setRestingIndicator(false);
			}else{
				// both set
				bloodPressureData.setRestingIndicator(false);
			}

			// The record is appended with no duplicate check.
			mBluetoothLeApi.bloodPressureMeasurements.add(bloodPressureData);
		} catch (Exception ex) {
			Log.d(TAG, "Error parsing blood pressure data for BM77", ex);
			log.debug(TAG + " Error parsing blood pressure data for BM77", ex);
		}

	}
	
	/**
	 * Parse blood pressure data for BM85 Device
	 * @param data raw measurement bytes
	 */
	public void parseDataForBM85(BluetoothGatt gatt, byte[] data) {
		try {
			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForBM85 : ", Arrays.toString(data), 1, true);

			BloodPressureMeasurement bloodPressureData = new BloodPressureMeasurement();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			byte flag = data[0];
			byte[] hex = {0x00, 0x00, 0x00, 0x00};
			long flagValue = flag;

			long baseFlagValue = 1;

			boolean isKPAForSysDiaMad = false;
			if ((flagValue & baseFlagValue) != 0){
				isKPAForSysDiaMad = true;
				// values are in kPa, convert to mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				int systolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setSystolic(systolic);

				hex[2] = data[4];
				hex[3] = data[3];
				int diastolic = (int) (BleUtilities.convertBytesToInt(hex) * 7.50061683);
				bloodPressureData.setDiastolic(diastolic);

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}else{
				isKPAForSysDiaMad = false;
				// measurement is in mmHg
				hex[2] = data[2];
				hex[3] = data[1];
				bloodPressureData.setSystolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[4];
				hex[3] = data[3];
				bloodPressureData.setDiastolic(BleUtilities.convertBytesToInt(hex));

				hex[2] = data[6];
				hex[3] = data[5];
				bloodPressureData.setMad(BleUtilities.convertBytesToInt(hex));
			}

            Date timeStamp = null;
			if ((flagValue & 2) != 0){
				hex[2] = data[8];
				hex[3] = data[7];
				timeStamp = sdf.parse(	BleUtilities.convertBytesToInt(hex) + "-" +
						BleUtilities.convertByteToInt(data[9]) + "-" +
						BleUtilities.convertByteToInt(data[10]) + " " +
						BleUtilities.convertByteToInt(data[11]) + ":" +
						BleUtilities.convertByteToInt(data[12]) + ":" +
						BleUtilities.convertByteToInt(data[13])
				);

				bloodPressureData.setMeasurementDate(timeStamp);
			}

			// Clearing slot 2 drops the byte left over from the timestamp or MAD, so the pulse is
			// byte 15 alone. Byte 14 is not read.
			hex[2] = 0;
			hex[3] = data[15];
			bloodPressureData.setPulse(BleUtilities.convertBytesToInt(hex));
			bloodPressureData.setUserOnMemory(BleUtilities.convertByteToInt(data[16]));
			// The status is read from byte 18 here, not byte 17, and byte 17 is not read.
			bloodPressureData.setMeasurementStatus(data[18]);

			long flagValue2 = data[18];

			long baseFlagValue2bit2 = 4;

			if ((flagValue2 & baseFlagValue2bit2) != 0){
				// bit 2 set
				bloodPressureData.setHeartRhythmDisorder(true);
			}else{
				// bit 2 not set
				bloodPressureData.setHeartRhythmDisorder(false);
			}

			long baseFlagValue2bit6 = 64;
			long baseFlagValue2bit7 = 128;

			// Uses the same rule as parseDataForBM77: resting is true only when bit 6 is set and
			// bit 7 is clear.
			if (((flagValue2 & baseFlagValue2bit6) == 0) && ((flagValue2 & baseFlagValue2bit7) == 0)){
				// bit 6 and 7 not set
				bloodPressureData.setRestingIndicator(false);
			}else if (((flagValue2 & baseFlagValue2bit6) != 0) && ((flagValue2 & baseFlagValue2bit7) == 0)){
				// bit 6 set and bit 7 not set
				bloodPressureData.setRestingIndicator(true);
			}else if (((flagValue2 & baseFlagValue2bit6) == 0) && ((flagValue2 & baseFlagValue2bit7) != 0)){
				// bit 6 not set and bit 7 set
				bloodPressureData.setRestingIndicator(false);
			}else{
				// both set
				bloodPressureData.setRestingIndicator(false);
			}

			HMLogger.writeDetailLogs(context, "Detailed Logs : BloodPressure : parseDataForBM85 : ", 
					"isKPAForSysDiaMad:"+ isKPAForSysDiaMad +", isTimeSet:"+(timeStamp != null ? "true" : "false"), 1, true);
			// Appends unconditionally. Only parseDataForSBM67 filters repeats.
			mBluetoothLeApi.bloodPressureMeasurements.add(bloodPressureData);
		} catch (Exception ex) {
			Log.d(TAG, "Error parsing blood pressure data BM85", ex);
			log.debug(TAG + " Error parsing blood pressure data BM85", ex);
		}
	}
	
	/**
	 * Supplies the Context that every later detail-log call receives. Calls made before this pass
	 * null.
	 */
	public void setMyContext(Context mContext) {
		this.context = mContext;
	}

}
