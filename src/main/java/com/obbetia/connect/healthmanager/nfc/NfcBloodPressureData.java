/*
 * Reads stored blood pressure measurements from an NFC-equipped monitor, decodes them and saves
 * the new ones to the local SQLite Measurements table. readNfcTag drives the whole flow: it sends
 * a system-info command, decodes the answer into the shared DataDevice, reads the tag's blocks
 * with retries, and passes one hex string per block to GenerateUserData. That method sorts
 * two-block records into two memory zones as ByteInfo objects, and prepareUserData turns the zones
 * chosen by Constants.currentBm75User into BloodPressureMeasurement objects held in the userData
 * field. removeDuplicateData drops measurements already stored, then insertRecords writes each
 * remaining one and queues a JSON copy for synchronization through manageHistory. After a batch
 * with inserts, averages are recalculated, the listener is called and several Constants flags are
 * raised.
 */
package com.obbetia.connect.healthmanager.nfc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-read state lives in fields: the zone lists, the measurement list and the counters are filled
 * while readNfcTag runs. No method here empties the lists or resets the counters, so a second
 * readNfcTag call on the same instance adds to what the first left behind.
 */
public class NfcBloodPressureData {

	/**
	 * Decoded eight-byte records from memory zone 1, each byte kept as an eight-character binary
	 * string; filled by setSingleUserData.
	 */
	private ArrayList<ByteInfo> memoryZone1byteInfo = new ArrayList<ByteInfo>();
	/**
	 * Same as the zone 1 list, for records past the zone 1 count.
	 */
	private ArrayList<ByteInfo> memoryZone2byteInfo = new ArrayList<ByteInfo>();
	/**
	 * Measurements chosen for the current user by prepareUserData; readNfcTag later replaces it
	 * with the list returned by removeDuplicateData.
	 */
	private ArrayList<BloodPressureMeasurement> userData = new ArrayList<BloodPressureMeasurement>();
	/**
	 * Carries the tag and its capabilities; DecodeGetSystemInfoResponse writes UID, product and
	 * addressing flags into it, and readNfcTag reads those flags to pick the read command.
	 */
	private DataDevice mDataDevice = null;
	/**
	 * Raw system-info answer; the decoder accepts it only when its first byte is 0x00.
	 */
	private byte[] GetSystemInfoAnswer = null;
	/**
	 * Raw block data; a null value or a first byte of 0x01 makes the read loops try again.
	 */
	private byte[] ReadMultipleBlockAnswer = null;
	/**
	 * Attempt counter for the read retry loops; set back to 0 after each loop.
	 */
	private long cpt = 0;
	/**
	 * Number of blocks to read as a decimal string from NfcHelper, parsed with Integer.parseInt
	 * wherever it is used.
	 */
	private String sNbOfBlock = "";
	/**
	 * Two-byte start address built from "0000", so reading begins at block 0.
	 */
	private byte addressStart[] = null;
	private byte numberOfBlockToRead[] = null;
	private Context mContext = null;
	private final Logger log = LoggerFactory.getLogger("api_log");
	final private String TAG = NfcBloodPressureData.class.getName();
	private BloodPressureMeasurementNFCListener mBloodPressureMeasurementNFCListener = null;
	private BlutDruckDataHelper bloodPressureDataHelper = null;

	/**
	 * Counts from reading: records decoded, records found already stored, and records inserted;
	 * the inserted count is what readNfcTag returns.
	 */
	private int totalBloodpressureRecords;
	private int totalBloodpressureDuplicateRecords;
	private int totalBloodpressureInsertedRecords;

	/**
	 * Record counts per zone taken from block 5: index 0 for zone 1, index 1 for zone 2.
	 */
	private int[] memoryZone = new int[2];

	/**
	 * Keeps the context for the database helpers and the DataDevice that carries the tag; no tag
	 * I/O happens until readNfcTag is called.
	 */
	public NfcBloodPressureData(Context context, DataDevice dataDevice) {
		mContext = context;
		mDataDevice = dataDevice;
		bloodPressureDataHelper = new BlutDruckDataHelper(context);
		log.info("BM75 : Initializing BM75 device class");
	}

	/**
	 * Raised by readNfcTag only after at least one new measurement was inserted and averages were
	 * recalculated; a read with no new data does not call it.
	 */
	public interface BloodPressureMeasurementNFCListener {
		void onBloodPressureMeasurementNFCFinish();
	}

	/**
	 * Optional; when it stays null readNfcTag skips the callback.
	 */
	public void setBloodPressureMeasurementNFCListener(
			BloodPressureMeasurementNFCListener bloodPressureMeasurementNFCListener) {
		this.mBloodPressureMeasurementNFCListener = bloodPressureMeasurementNFCListener;
	}

	/**
	 * Stores one measurement and returns its row id. measurementDate must be "MM/dd/yyyy hh:mm a"
	 * and measurementTime "hh:mm a", the patterns readNfcTag produces. Exceptions inside the try
	 * are caught and printed, so a failure before the insert returns the current largest
	 * MeasurementID instead, while a ParseException from getDeviceDurationId escapes to the
	 * caller.
	 */
	private int insertRecords(String measurementDate, String measurementTime,
			String comment, int systolic, int diastolic, int pulse,
			boolean isRestingIndicator, boolean isHeartRhythmDisorder)
			throws ParseException {

		int bpInsertedRecordId = 0;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		// Looked up before the try block, so a time that does not parse as "hh:mm a" throws out of
		// this method instead of being swallowed.
		int durationId = getDeviceDurationId(measurementTime);

		// Get last added measurement record
		String query = "select max(MeasurementID) from Measurements";
		Cursor bpCursor = myDb.rawQuery(query, null);
		if (bpCursor != null) {
			bpCursor.moveToFirst();
			bpInsertedRecordId = bpCursor.getInt(0);
		}
		bpCursor.close();

		// Creating Source
		String source = "";
		// Source joins app and device constants, the literal MEA and a number that
		// Utilities.getRecordNumber derives from the largest existing MeasurementID.
		source = Constants.APP_TYPE_AND_VERSION
				+ Constants.APP_DEVICE_ID
				+ "MEA"
				+ Utilities.getRecordNumber(bpInsertedRecordId);

		String Globaltime;
		try {

			ContentValues v = new ContentValues();
			String measurementDateTime = measurementDate + " " + measurementTime;

			SimpleDateFormat format = new SimpleDateFormat(
					"MM/dd/yyyy hh:mm a", Locale.getDefault());
			// Parses the string readNfcTag built with the same pattern and default locale, so the
			// round trip gives back the measurement time to the minute.
			Date d = format.parse(measurementDateTime);

			SimpleDateFormat newFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			measurementDateTime = newFormat.format(d);

			Date curdt = new Date();
			newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			// CreatedDate is the local time of the insert; GlobalTime below is the same moment in
			// UTC with milliseconds.
			String date = newFormat.format(curdt);

			Date currentTime = new Date();
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(
							Constants.SYS_LOCALE));
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Globaltime = df.format(currentTime);

			// MAD adds one third of the gap between systolic and diastolic to the diastolic value
			// and truncates: 120/80 gives 80 + 13.33 = 93.33, stored as 93.
			int MAD = (int) (diastolic + 0.3333333333333333 * (systolic - diastolic));

			v.put("UserId", Constants.USER_ID);
			newFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			// MeasurementDate keeps only the day while MeasurementTime below keeps full date and
			// time; removeDuplicateData matches on these same two formats.
			measurementDateTime = newFormat.format(d);
			v.put("MeasurementDate", measurementDateTime);

			newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementDateTime = newFormat.format(d);
			v.put("MeasurementTime", measurementDateTime);
			v.put("Systolic", systolic);
			v.put("Diastolic", diastolic);
			v.put("Pulse", pulse);
			v.put("Comment", comment);
			// Rows from the tag are marked as device readings, new, shown in graphs and not
			// deleted.
			v.put("IsAddedManually", false);
			v.put("IsUpdatedManually", false);
			v.put("DeviceId", Enumeration.Device.BM75.getValue());
			v.put("CreatedDate", date);
			v.put("MAD", MAD);
			v.put("GlobalTime", Globaltime);
			v.put("IsDeleted", false);
			v.put("IsNewRecord", true);
			v.put("HeartRhythmDisorder", isHeartRhythmDisorder);
			v.put("RestingIndicator", isRestingIndicator);
			v.put("IncludeInGraph", true);
			// Holds 0 when no Morning or Evening window covers the measurement hour.
			v.put("DeviceClassDurationSettingId", durationId);
			v.put("Source", source);
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
			bpInsertedRecordId = (int) myDb.insert(
					"Measurements", null, v);

			// Queues the stored row for synchronization; being inside the try, its failures are
			// caught here as well.
			manageHistory(bpInsertedRecordId);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally so every openDatabase in this method is paired with a close even when
			// insertion fails.
			DatabaseManager.getInstance().closeDatabase();
		}

		return bpInsertedRecordId;

	}

	/**
	 * Finds the DeviceClassDurationSettings row whose hour window holds the measurement hour. Only
	 * non-deleted rows of the current user with DeviceClassId 1 and a Duration of Morning or
	 * Evening are checked; the first match wins and 0 is returned when none matches.
	 */
	private int getDeviceDurationId(String time) throws ParseException {
		int deviceDurationId = 0;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String measureTime = time;
		SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		Date date = inputFormat.parse(measureTime);
		SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());
		measureTime = myFormat.format(date);
		// Converts the 12-hour input to a 24-hour hour: "07:30 PM" becomes "19:30:00", so hour is
		// 19.
		int hour = Integer.parseInt(measureTime.split(":")[0]);

		String[] columns = new String[] { "StartTime", "EndTime",
				"DeviceClassDurationSettingId", "Duration" };

		String where = "UserId=? and DeviceClassId=? AND IsDeleted=0";

		String[] whereArgs = { Constants.USER_ID + "", "1" };
		Cursor deviceClassDurationSettings = myDb.query(
				"DeviceClassDurationSettings", columns,
				where, whereArgs, null, null, null, null);

		if (deviceClassDurationSettings.getCount() > 0) {
			deviceClassDurationSettings.moveToFirst();
			while (!deviceClassDurationSettings.isAfterLast()) {
				String duration = deviceClassDurationSettings
						.getString(deviceClassDurationSettings
								.getColumnIndex("Duration"));
				if (duration.equals("Morning") || duration.equals("Evening")) {
					String startTime = deviceClassDurationSettings
							.getString(deviceClassDurationSettings
									.getColumnIndex("StartTime"));
					String endTime = deviceClassDurationSettings
							.getString(deviceClassDurationSettings
									.getColumnIndex("EndTime"));

					// Window bounds are stored as "yyyy-MM-dd'T'HH:mm:ss" text; only their hour
					// part is used.
					inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
							new Locale(Constants.SYS_LOCALE));
					date = inputFormat.parse(startTime);
					myFormat = new SimpleDateFormat("HH:mm:ss",
							Locale.getDefault());
					startTime = myFormat.format(date);

					inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
							new Locale(Constants.SYS_LOCALE));
					date = inputFormat.parse(endTime);
					myFormat = new SimpleDateFormat("HH:mm:ss",
							Locale.getDefault());
					endTime = myFormat.format(date);

					int sHour = Integer.parseInt(startTime.split(":")[0]);
					int eHour = Integer.parseInt(endTime.split(":")[0]);

					// Compares whole hours with both ends inclusive: a window from 18:00 to 21:30
					// covers hours 18 through 21, so 19:30 and 21:45 both match. A window whose
					// end hour is lower than its start hour matches no hour.
					if (hour >= sHour && hour <= eHour) {
						deviceDurationId = deviceClassDurationSettings
								.getInt(deviceClassDurationSettings
										.getColumnIndex("DeviceClassDurationSettingId"));
						break;
					}
				}
				deviceClassDurationSettings.moveToNext();
			}
		}
		deviceClassDurationSettings.close();

		DatabaseManager.getInstance().closeDatabase();
		return deviceDurationId;
	}

	/**
	 * Returns the MeasurementDate of a stored, non-deleted, graph-visible measurement of the
	 * current user on the same calendar day as date, which arrives as "MM/dd/yyyy" and is spliced
	 * into the SQL as "yyyy-MM-dd".
	 */
	private String getDailyOldDate(String date) throws ParseException {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy",
				Locale.getDefault());
		String oldDate;
		Date dt = inputFormat.parse(date);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String cdate = outputFormat.format(dt);
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String qry = "Select * from Measurements "
				+ " " + " Where IsDeleted=0 AND " + "strfTime('%Y-%m-%d', "
				+ "MeasurementDate" + ")"
				+ " in (strfTime('%Y-%m-%d','" + cdate + "')) and "
				+ "UserId" + " = " + Constants.USER_ID
				+ " and " + "IncludeInGraph"
				+ " = 1 and " + "ifnull("
				+ "IsDeleted" + ",0)" + " = 0";
		Cursor cursor = myDb.rawQuery(qry, null);
		// Only the first row is read; with no ORDER BY, which matching row that is depends on
		// SQLite.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			oldDate = cursor.getString(cursor
					.getColumnIndex("MeasurementDate"));
		} else {
			inputFormat = new SimpleDateFormat("MM/dd/yyyy",
					Locale.getDefault());
			dt = inputFormat.parse(cdate);
			outputFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			oldDate = outputFormat.format(dt);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return oldDate;
	}

	/**
	 * Same lookup as getDailyOldDate but by week: both sides move to the Saturday on or after the
	 * day ("weekday 6") and then back six days, so every day from Sunday to Saturday of one week
	 * maps to that week's Sunday.
	 */
	private String getWeeklyOldDate(String date) throws ParseException {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy",
				Locale.getDefault());
		String oldDate;
		Date dt = inputFormat.parse(date);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String cdate = outputFormat.format(dt);
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String qry = "Select * from Measurements "
				+ " "
				+ "Where IsDeleted=0 AND "
				+ "date("
				+ "MeasurementDate"
				+ ", 'start of day', 'weekday 6', '-6 days')"
				+ " in (date('"
				+ cdate
				+ "', 'start of day', 'weekday 6', '-6 days')) and "
				+ "UserId"
				+ " = "
				+ Constants.USER_ID
				+ " and "
				+ "IncludeInGraph"
				+ " = 1 and "
				+ "ifnull("
				+ "IsDeleted" + ",0)" + " = 0";
		Cursor cursor = myDb.rawQuery(qry, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			oldDate = cursor.getString(cursor
					.getColumnIndex("MeasurementDate"));
		} else {
			inputFormat = new SimpleDateFormat("MM/dd/yyyy",
					Locale.getDefault());
			dt = inputFormat.parse(cdate);
			outputFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			oldDate = outputFormat.format(dt);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return oldDate;
	}

	/**
	 * Same lookup, matching rows whose MeasurementDate has the same year and month as date.
	 */
	private String getMonthlyOldDate(String date) throws ParseException {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy",
				Locale.getDefault());
		String oldDate;
		Date dt = inputFormat.parse(date);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String cdate = outputFormat.format(dt);
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String qry = "Select * from Measurements "
				+ " "
				+ "where IsDeleted=0 AND ("
				+ "strfTime('%Y', "
				+ "MeasurementDate"
				+ ") = strfTime('%Y','"
				+ cdate
				+ "') and "
				+ "strfTime('%m', "
				+ "MeasurementDate"
				+ ") =strfTime('%m','"
				+ cdate
				+ "')) and "
				+ "UserId"
				+ " = "
				+ Constants.USER_ID
				+ " and "
				+ "IncludeInGraph"
				+ " = 1 and "
				+ "ifnull("
				+ "IsDeleted" + ",0)" + " = 0";
		Cursor cursor = myDb.rawQuery(qry, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			oldDate = cursor.getString(cursor
					.getColumnIndex("MeasurementDate"));
		} else {
			inputFormat = new SimpleDateFormat("MM/dd/yyyy",
					Locale.getDefault());
			dt = inputFormat.parse(cdate);
			outputFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			oldDate = outputFormat.format(dt);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return oldDate;
	}

	/**
	 * Same lookup, matching rows whose MeasurementDate falls in the same year as date.
	 */
	private String getYearlyOldDate(String date) throws ParseException {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy",
				Locale.getDefault());
		String oldDate;
		Date dt = inputFormat.parse(date);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String cdate = outputFormat.format(dt);
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String qry = "Select * from Measurements "
				+ " "
				+ "where IsDeleted=0 AND "
				+ "strfTime('%Y', "
				+ "MeasurementDate"
				+ ")"
				+ " in (strfTime('%Y', '"
				+ cdate
				+ "')) and "
				+ "UserId"
				+ " = "
				+ Constants.USER_ID
				+ " and "
				+ "IncludeInGraph"
				+ " = 1 and "
				+ "ifnull("
				+ "IsDeleted" + ",0)" + " = 0";
		Cursor cursor = myDb.rawQuery(qry, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			oldDate = cursor.getString(cursor
					.getColumnIndex("MeasurementDate"));
		} else {
			inputFormat = new SimpleDateFormat("MM/dd/yyyy",
					Locale.getDefault());
			dt = inputFormat.parse(cdate);
			outputFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			oldDate = outputFormat.format(dt);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return oldDate;
	}

	/**
	 * Reads back the just-inserted row by MeasurementID, serializes it with
	 * CommonDataHelper.getJSONString and adds it to SynchronizationQueue under the current user
	 * with TableName Measurements. It runs while insertRecords still holds its own handle and
	 * takes a separate one through openDatabase and closeDatabase.
	 */
	private void manageHistory(int bpInsertedRecordId) {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from Measurements"
				+ " Where IsDeleted=0 AND " + "MeasurementID" + "="
				+ bpInsertedRecordId;
		Cursor cursor = myDb.rawQuery(selectUser, null);

		String jsonRow = CommonDataHelper.getJSONString(mContext, cursor);

		ContentValues v = new ContentValues();
		v.put("UserId", Constants.USER_ID);
		v.put("TableName", "Measurements");
		v.put("RecordData", jsonRow);

		myDb.insert("SynchronizationQueue", null, v);

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * valueBlock holds one hex string per block with bytes separated by two spaces. Block 5 gives
	 * the record counts per zone, records begin at block 8 and each spans two blocks. Counting
	 * records from 1, the first memoryZone[0] go to zone 1 and every later one to zone 2: with
	 * counts {3, 2}, blocks 8 to 13 form zone 1 records 1 to 3 and blocks 14 to 17 zone 2 records
	 * 4 and 5. Blocks beyond those are also passed on as zone 2 records.
	 */
	private void GenerateUserData(String[] valueBlock, int NbOfBlocks) {
		memoryZone = getMemoryZoneRecordCount(valueBlock[5]);
		int i = 1;
		String UserData[] = new String[2];

		// Each record spans two blocks; the first memoryZone[0] records belong to zone 1
		for (int x = 8; x < NbOfBlocks; x += 2) {
			UserData[0] = valueBlock[x + 0];
			UserData[1] = valueBlock[x + 1];

			if (i <= memoryZone[0]) {
				setSingleUserData(UserData, 1);
			} else if (i > memoryZone[0]) {
				setSingleUserData(UserData, 2);
			}

			i++;
		}

		// The zone lists must be complete before prepareUserData picks which ones become
		// measurements.
		prepareUserData();
	}

	/**
	 * Parses the first two bytes of the block as hex record counts for zone 1 and zone 2, so "03
	 * 02 ..." gives {3, 2}. The FF flag is reassigned for each byte in turn, so only the block's
	 * last byte decides; when it is FF both counts are 0 and GenerateUserData sends every record
	 * to zone 2.
	 */
	private int[] getMemoryZoneRecordCount(String data) {
		boolean ifFF = false;
		int memory1 = 0;
		int memory2 = 0;

		String[] tempData = data.split("  ");

		for (int i = 0; i < tempData.length; i++) {
			tempData[i] = tempData[i].trim();
			if (tempData[i].equals("FF")) {
				ifFF = true;
			} else {
				ifFF = false;
			}
		}

		if (ifFF) {
			return (new int[2]);
		} else {
			memory1 = Integer.parseInt(tempData[0], 16);
			memory2 = Integer.parseInt(tempData[1], 16);

			return new int[] { memory1, memory2 };
		}
	}

	/**
	 * Turns a two-block record into a ByteInfo: bytes 1 to 4 come from the first block and 5 to 8
	 * from the second, each hex value converted to an eight-character binary string ("A5" is 165,
	 * then "10100101"; "05" gives "101", padded to "00000101"). The result is added to the list of
	 * the given zone; a zone other than 1 or 2 stores nothing, and the return value is always
	 * false.
	 */
	private boolean setSingleUserData(String[] data, int memoryZone) {
		boolean ifFF = false;

		String[] valueBlock0 = data[0].split("  ");
		String[] valueBlock1 = data[1].split("  ");

		for (int i = 0; i < valueBlock0.length; i++) {
			valueBlock0[i] = valueBlock0[i].trim();
			if (valueBlock0[i].equals("FF")) {
				ifFF = true;
			} else {
				ifFF = false;
			}
		}

		for (int i = 0; i < valueBlock1.length; i++) {
			valueBlock1[i] = valueBlock1[i].trim();
			if (valueBlock1[i].equals("FF")) {
				ifFF = true;
			} else {
				ifFF = false;
			}
		}

		// The flag is reassigned for every byte, so only the last byte of the second block decides
		// whether the record is skipped.
		if (!ifFF) {
			ByteInfo byteInfo = new ByteInfo();

			byteInfo.setByte1(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock0[0], 16))));
			byteInfo.setByte2(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock0[1], 16))));
			byteInfo.setByte3(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock0[2], 16))));
			byteInfo.setByte4(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock0[3], 16))));

			byteInfo.setByte5(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock1[0], 16))));
			byteInfo.setByte6(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock1[1], 16))));
			byteInfo.setByte7(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock1[2], 16))));
			byteInfo.setByte8(addZeros(Integer
					.toBinaryString(Integer.parseInt(valueBlock1[3], 16))));

			if (memoryZone == 1) {
				memoryZone1byteInfo.add(byteInfo);
			} else if (memoryZone == 2) {
				memoryZone2byteInfo.add(byteInfo);
			}
		}

		return false;
	}

	/**
	 * Chooses zones by Constants.currentBm75User.getUuid(): 1 takes zone 1, 2 takes zone 2, 3
	 * takes zone 1 followed by zone 2. Any other value or a null user adds nothing, and the read
	 * then ends with no new data.
	 */
	private void prepareUserData() {
		if (Constants.currentBm75User != null) {
			log.debug("BM75 : currentBm75User.getUuid() : "
					+ Constants.currentBm75User.getUuid());
		}
		if (Constants.currentBm75User != null
				&& Constants.currentBm75User.getUuid() == 1) {
			for (ByteInfo byteinfo : memoryZone1byteInfo) {
				userData.add(getMeasurementInfo(byteinfo));
			}
		} else if (Constants.currentBm75User != null
				&& Constants.currentBm75User.getUuid() == 2) {
			for (ByteInfo byteinfo : memoryZone2byteInfo) {
				userData.add(getMeasurementInfo(byteinfo));
			}
		} else if (Constants.currentBm75User != null
				&& Constants.currentBm75User.getUuid() == 3) {
			for (ByteInfo byteinfo : memoryZone1byteInfo) {
				userData.add(getMeasurementInfo(byteinfo));
			}

			for (ByteInfo byteinfo : memoryZone2byteInfo) {
				userData.add(getMeasurementInfo(byteinfo));
			}
		}
	}

	/**
	 * Decodes one record from its binary byte strings. Since addZeros pads them to eight
	 * characters, substring index 0 is the most significant bit. Byte 8 is the pulse, byte 7 the
	 * diastolic value, and the systolic value has nine bits, the lowest bit of byte 5 ahead of
	 * byte 6: byte 5 ending in 1 with byte 6 "00000100" gives 256 + 4 = 260.
	 */
	private BloodPressureMeasurement getMeasurementInfo(ByteInfo info) {
		BloodPressureMeasurement bpInfo = new BloodPressureMeasurement();

		bpInfo.setPulse(Integer.parseInt(info.getByte8(), 2));
		bpInfo.setDiastolic(Integer.parseInt(info.getByte7(), 2));
		bpInfo.setSystolic(Integer.parseInt(
				info.getByte5().substring(info.getByte5().length() - 1)
						+ info.getByte6(), 2));

		// The third character of byte 5 (bit 5) is the resting indicator; the first character (bit
		// 7), read below, is the heart rhythm flag.
		int tempData = Integer.parseInt(info.getByte5().substring(2, 3));
		if (tempData == 0) {
			bpInfo.setRestingIndicator(false);
		} else {
			bpInfo.setRestingIndicator(true);
		}
		tempData = Integer.parseInt(info.getByte5().substring(0, 1));
		if (tempData == 0) {
			bpInfo.setHeartRhythmDisorder(false);
		} else {
			bpInfo.setHeartRhythmDisorder(true);
		}

		// Byte 4 is the minute and byte 3 the hour, each a whole byte; the day is the low five
		// bits of byte 2 and the month the low four bits of byte 1.
		int minute = Integer.parseInt(info.getByte4(), 2);
		int hour = Integer.parseInt(info.getByte3(), 2);

		int date = Integer.parseInt(info.getByte2().substring(
				info.getByte2().length() - 5), 2);

		int month = Integer.parseInt(info.getByte1().substring(
				info.getByte1().length() - 4), 2);

		// The year is split: high bits in byte 2, low bits in byte 1
		String first = "";
		String second = "";

		// These shorter-string branches apply only to strings under eight characters; two-digit
		// hex input padded by addZeros is always eight long and takes the else branches.
		if (info.getByte2().length() < 8) {
			try {
				first = info.getByte2().substring(0,
						info.getByte2().length() - 4);

				if (first.length() == 0) {
					first = "0000";
				} else if (first.length() == 1) {
					first = "000" + first;
				} else if (first.length() == 2) {
					first = "00" + first;
				} else if (first.length() == 3) {
					first = "0" + first;
				}

				first = "0" + first.substring(0, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// For full bytes the year bits are a 0, the top three bits of byte 2, then the top
			// four bits of byte 1: byte 2 "00110100" (day 20) and byte 1 "10000011" (month 3) give
			// "0001" + "1000" = 24 before the 2000 offset.
			first = "0"
					+ info.getByte2().substring(0,
							info.getByte2().length() - 5);
		}
		if (info.getByte1().length() < 8) {
			try {
				second = info.getByte1().substring(0,
						info.getByte1().length() - 4);

				if (second.length() == 0) {
					second = "0000";
				} else if (second.length() == 1) {
					second = "000" + second;
				} else if (second.length() == 2) {
					second = "00" + second;
				} else if (second.length() == 3) {
					second = "0" + second;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			second = info.getByte1().substring(0,
					info.getByte1().length() - 4);
		}

		// The eight year bits start with a 0, so the value is 0 to 127 and the year 2000 to 2127.
		int year = Integer.parseInt(first + second, 2) + 2000;

		Calendar calender = Calendar.getInstance();

		calender.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so a record month of 3 is set as 2.
		calender.set(Calendar.MONTH, month - 1);
		calender.set(Calendar.DAY_OF_MONTH, date);
		calender.set(Calendar.HOUR_OF_DAY, hour);
		calender.set(Calendar.MINUTE, minute);
		calender.set(Calendar.SECOND, 0);

		bpInfo.setMeasurementDate(calender.getTime());
		return bpInfo;
	}

	/**
	 * Left-pads a binary string to eight characters, for example "101" to "00000101"; strings of
	 * eight or more characters come back unchanged.
	 */
	private String addZeros(String data) {
		String temp = "";

		int length = data.length();

		for (int i = 0; i < 8 - length; i++) {
			temp += "0";
		}

		temp += data;

		return temp;
	}

	/**
	 * Runs a full transfer and returns the inserted-record counter. It stops after the system-info
	 * step when DecodeGetSystemInfoResponse rejects the answer. Any exception after reading,
	 * including a null block answer after all retries, is caught and logged as a failed read, and
	 * the counter is returned as it stands.
	 */
	public int readNfcTag() {
		log.info("BM75 : Reading Nfc tag started");
		// Read the tag (Informations needed to have the Technology,
		// manufacturer and block size.
		GetSystemInfoAnswer = NFCCommand.SendGetSystemInfoCommandCustom(
				mDataDevice.getCurrentTag(), mDataDevice);
		addressStart = NfcHelper.ConvertStringToHexBytes("0000");

		sNbOfBlock = NfcHelper.FormatStringNbBlockInteger("0512",
				"0000", mDataDevice); // Calculation of the number of
		// block to read
		numberOfBlockToRead = NfcHelper
				.ConvertIntTo2bytesHexaFormat(Integer.parseInt(sNbOfBlock));

		ReadMultipleBlockAnswer = null;

		cpt = 0;

		log.info("BM75 : Reading device information");
		if (DecodeGetSystemInfoResponse(GetSystemInfoAnswer, mDataDevice)) {

			log.info("BM75 : Device Ok");

			log.info("BM75 : Reading data from device");
			// Picks one of three read commands: single-block reads when the tag lacks
			// multiple-block support or at most one block is requested, a multiple-block command
			// given element 1 of the count below 32 blocks, and a variant given the full two-byte
			// count otherwise.
			if ((!mDataDevice.isMultipleReadSupported())
					|| (NfcHelper
							.Convert2bytesHexaFormatToInt(numberOfBlockToRead) <= 1)) {
				// Retries while the answer is missing or starts with 0x01; cpt runs from 0 to 10,
				// so at most 11 attempts are made.
				while (((ReadMultipleBlockAnswer == null) || (ReadMultipleBlockAnswer[0] == 0x01))
						&& (cpt <= 10)) {
					ReadMultipleBlockAnswer = NFCCommand
							.Send_several_ReadSingleBlockCommands_NbBlocks(
									mDataDevice.getCurrentTag(), addressStart,
									numberOfBlockToRead, mDataDevice);
					cpt++;
				}
				cpt = 0;
			} else if (NfcHelper
					.Convert2bytesHexaFormatToInt(numberOfBlockToRead) < 32) {
				while (((ReadMultipleBlockAnswer == null) || (ReadMultipleBlockAnswer[0] == 0x01))
						&& (cpt <= 10)) {

					ReadMultipleBlockAnswer = NFCCommand
							.SendReadMultipleBlockCommandCustom(
									mDataDevice.getCurrentTag(), addressStart,
									numberOfBlockToRead[1], mDataDevice);
					cpt++;
				}
				cpt = 0;
			} else {
				while (((ReadMultipleBlockAnswer == null) || (ReadMultipleBlockAnswer[0] == 0x01))
						&& (cpt <= 10)) {
					ReadMultipleBlockAnswer = NFCCommand
							.SendReadMultipleBlockCommandCustom2(
									mDataDevice.getCurrentTag(), addressStart,
									numberOfBlockToRead, mDataDevice);
					cpt++;
				}
				cpt = 0;
			}

			try {
				log.debug("BM75 : DataLength: "
						+ ReadMultipleBlockAnswer.length + ", BlockLength: "
						+ Integer.parseInt(sNbOfBlock));
				Log.d(TAG,
						"BM75 : DataLength: " + ReadMultipleBlockAnswer.length
								+ ", BlockLength: "
								+ Integer.parseInt(sNbOfBlock));
				// Splits the raw answer into one hex string per block, which GenerateUserData
				// indexes at 5 and from 8 on.
				String valueBlock[] = NfcHelper
						.buildArrayValueBlocks(ReadMultipleBlockAnswer,
								Integer.parseInt(sNbOfBlock));
				GenerateUserData(valueBlock, Integer.parseInt(sNbOfBlock));

				totalBloodpressureRecords = userData.size();
				log.info("BM75 : Reading data complete");
				log.debug("BM75 : Transfered measurements :"
						+ totalBloodpressureRecords);
				log.info("BM75 : Removing duplicate data");
				userData = removeDuplicateData();
				log.info("BM75 : Removing duplicate data complete");
				// Duplicates are decoded minus remaining: 10 decoded with 7 already stored leaves
				// 3 new and a duplicate count of 7.
				totalBloodpressureDuplicateRecords = totalBloodpressureRecords
						- userData.size();
				log.debug("BM75 : Duplicate measurements :"
						+ totalBloodpressureDuplicateRecords);
				log.debug("BM75 : New measurements :" + userData.size());

				if (userData.size() > 0) {
					log.info("BM75 : Inserting data to database");
					for (BloodPressureMeasurement userInfo : userData) {

						Date date = userInfo.getMeasurementDate();
						SimpleDateFormat format = new SimpleDateFormat(
								"MM/dd/yyyy hh:mm a", Locale.getDefault());
						// The date goes out as "MM/dd/yyyy hh:mm a" and the time as "hh:mm a"
						// because insertRecords and getDeviceDurationId parse exactly these
						// patterns.
						String measurementDate = format.format(date);

						format = new SimpleDateFormat("hh:mm a",
								Locale.getDefault());
						String measurementTime = format.format(date);

						String comment = "";

						int systolic = userInfo.getSystolic();
						int diastolic = userInfo.getDiastolic();
						int pulse = userInfo.getPulse();

						boolean isRestingIndicator = userInfo
								.isRestingIndicator();
						boolean isHeartRhythmDisorder = userInfo
								.isHeartRhythmDisorder();

						insertRecords(measurementDate,
								measurementTime, comment, systolic, diastolic,
								pulse, isRestingIndicator, isHeartRhythmDisorder);

						// Counts every call that returns, since insertRecords catches its own
						// insert errors.
						totalBloodpressureInsertedRecords++;
					}

					// Averages are recomputed once per batch, after all rows are in.
					bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);

					if (mBloodPressureMeasurementNFCListener != null)
						mBloodPressureMeasurementNFCListener
								.onBloodPressureMeasurementNFCFinish();

					log.info("BM75 : Inserting data to database complete");
					log.debug("BM75 : Stored measurements :"
							+ totalBloodpressureInsertedRecords);
					Log.d(TAG, "BM75 : Stored measurements :"
							+ totalBloodpressureInsertedRecords);
					log.info("BM75 : Reading device data status : Success");
					log.info("BM75 : Device disconnected");

					// Flags for refreshing the blood pressure graphs and gauge; set only when
					// something was inserted.
					Constants.isBlutDruckGraphNeedToUpdate = true;
					Constants.isBlutDruckRecordAddedOrUpdated = true;

					Constants.UPDATE_BLUTDRUCK_GUAGE = true;

				} else {
					Log.d(TAG, "No new data found...");
					log.info("BM75 : No new data found");
					log.info("BM75 : Reading device data status : Success");
				}

			} catch (Exception exp) {
				exp.printStackTrace();
				log.info("BM75 : Error while reading blood pressure data");
				log.error("BM75 : Error : ", exp);
				log.info("BM75 : Reading device data status : Failed");
			}
		}

		return totalBloodpressureInsertedRecords;
	}

	/**
	 * Keeps a measurement only when no non-deleted row of the current user has the same
	 * MeasurementDate, MeasurementTime to the second, systolic, diastolic and pulse, using the
	 * formats insertRecords stores. Resting and rhythm flags are not compared, and measurements in
	 * the same batch are not checked against each other.
	 */
	private ArrayList<BloodPressureMeasurement> removeDuplicateData() {
		ArrayList<BloodPressureMeasurement> newData = new ArrayList<BloodPressureMeasurement>();

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		for (BloodPressureMeasurement userInfo : userData) {
			Date date = userInfo.getMeasurementDate();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			String measurementDate = format.format(date);

			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			String measurementTime = format.format(date);

			String sQuery = "UserId" + "="
					+ Constants.USER_ID + " AND "
					+ "MeasurementDate" + "='"
					+ measurementDate + "' AND "
					+ "MeasurementTime" + "='"
					+ measurementTime + "' AND "
					+ "Systolic" + "="
					+ userInfo.getSystolic() + " AND "
					+ "Diastolic" + "="
					+ userInfo.getDiastolic() + " AND "
					+ "Pulse" + "=" + userInfo.getPulse()
					+ " AND " + "IsDeleted" + "=0";
			String[] columnsToReturn1 = {
					"MeasurementDate",
					"MeasurementTime",
					"Systolic",
					"Diastolic",
					"Pulse" };
			Cursor cur = myDb.query("Measurements",
					columnsToReturn1, sQuery, null, null, null, null);
			if ((cur != null) && (cur.getCount() <= 0)) {
				newData.add(userInfo);
			}
			cur.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return newData;
	}

	/**
	 * Fills DataDevice from a system-info answer and returns true only when the first byte is 0x00
	 * and at least 12 bytes arrived. The loop copies response bytes 9 down to 2 into byteArr, so
	 * byteArr[0] is responseBuffer[9] and the UID string reads from that byte first.
	 */
	private boolean DecodeGetSystemInfoResponse(byte[] responseBuffer,
			DataDevice dataDevice) {
		boolean result = false;
		if ((responseBuffer[0] == 0x00) && (responseBuffer.length >= 12)) {
			String str = "";
			byte[] byteArr = new byte[8];
			for (int i = 1; i <= 8; i++) {
				byteArr[i - 1] = responseBuffer[10 - i];
				str += NfcHelper.ConvertHexByteToString(byteArr[i - 1]);
			}
			dataDevice.setUid(str);
			// The first UID byte picks the technology name and the second a manufacturer name.
			if (byteArr[0] == (byte) 0xE0) // UID[0] = 1110 0000
			{
				dataDevice.setTechno("ISO 15693");
			} else if (byteArr[0] == (byte) 0xD0) // UID[0] = 1101 0000
			{
				dataDevice.setTechno("ISO 14443");
			} else {
				dataDevice.setTechno("Unknown techno");
			}
			if (byteArr[1] == (byte) 0x02) // UID[1] = 00000010
			{
				dataDevice.setManufacturer("STMicroelectronics");
			} else if (byteArr[1] == (byte) 0x04) // UID[1] = 00000100
			{
				dataDevice.setManufacturer("NXP");
			} else if (byteArr[1] == (byte) 0x07) // UID[1] = 00000111
			{
				dataDevice.setManufacturer("Texas Instrument");
			} else {
				dataDevice.setManufacturer("Unknown manufacturer");
			}
			// The third UID byte selects the product. For 0x4C to 0x4F the method returns false
			// unless the DataDevice was already marked for two-byte addressing, and readNfcTag
			// then skips reading. The 0xF8 to 0xFB test compares signed bytes, where these values
			// are -8 to -5.
			if ((byteArr[2] >= (byte) 0x4C) && (byteArr[2] <= (byte) 0x4F)) {
				dataDevice.setProductName("BM-75");
				dataDevice.setMultipleReadSupported(true);
				dataDevice.setMemoryExceed2048bytesSize(true);
				if (!dataDevice.isBasedOnTwoBytesAddress()) {
					return result;
				}
			} else if ((byteArr[2] >= (byte) 0xF8) && (byteArr[2] <= (byte) 0xFB)) {
				dataDevice.setProductName("detected product");
				dataDevice.setBasedOnTwoBytesAddress(true);
				dataDevice.setMultipleReadSupported(true);
				dataDevice.setMemoryExceed2048bytesSize(true);
			} else {
				dataDevice.setProductName("Unknown product");
				dataDevice.setBasedOnTwoBytesAddress(false);
				dataDevice.setMultipleReadSupported(false);
				dataDevice.setMemoryExceed2048bytesSize(false);
			}
			// DSFID and AFI sit at fixed offsets 10 and 11.
			dataDevice
					.setDsfid(NfcHelper.ConvertHexByteToString(responseBuffer[10]));
			dataDevice
					.setAfi(NfcHelper.ConvertHexByteToString(responseBuffer[11]));
			// With two-byte addressing the memory size spans two bytes, written as byte 13
			// followed by byte 12, which moves block size and IC reference one position later, to
			// 14 and 15 instead of 13 and 14.
			if (dataDevice.isBasedOnTwoBytesAddress()) {
				String tempstring = new String();
				tempstring += NfcHelper
						.ConvertHexByteToString(responseBuffer[13]);
				tempstring += NfcHelper
						.ConvertHexByteToString(responseBuffer[12]);
				dataDevice.setMemorySize(tempstring);
			} else {
				dataDevice.setMemorySize(NfcHelper
						.ConvertHexByteToString(responseBuffer[12]));
			}
			if (dataDevice.isBasedOnTwoBytesAddress()) {
				dataDevice.setBlockSize(NfcHelper
						.ConvertHexByteToString(responseBuffer[14]));
			} else {
				dataDevice.setBlockSize(NfcHelper
						.ConvertHexByteToString(responseBuffer[13]));
			}
			if (dataDevice.isBasedOnTwoBytesAddress()) {
				dataDevice.setIcReference(NfcHelper
						.ConvertHexByteToString(responseBuffer[15]));
			} else {
				dataDevice.setIcReference(NfcHelper
						.ConvertHexByteToString(responseBuffer[14]));
			}
			result = true;
		}
		return result;
	}
}
