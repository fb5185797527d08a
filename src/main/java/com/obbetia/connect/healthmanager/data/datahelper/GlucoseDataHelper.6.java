package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.DuplicateCheckResponse;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the GlucoseMeasurements table and queues changed rows for synchronization. Each
 * method opens the database through DatabaseManager and closes it at the end, so opens and closes
 * stay paired.
 */
public class GlucoseDataHelper {

	private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);
	private static final String TAG;

	private Context context;

	/**
	 * Recalculates the daily, weekly, monthly, yearly and hourly averages of a
	 * user for a particular date and serial number.
	 * 
	 * @param userId
	 * @param glucoseDate
	 * @param serialNumber
	 */
	public void reCalculateAverages(int userId, String glucoseDate, String serialNumber) {

		// All deletes run before any insert, so each average is rebuilt from the current
		// measurements and no stale row for that date is left next to a new one.
		deleteGlucoseDailyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseWeeklyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseMonthlyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseYearlyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseHourlyAverageOfUser(userId, glucoseDate, serialNumber);

		insertGlucoseDailyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseWeeklyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseMonthlyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseYearlyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseHourlyAverageOfUser(userId, glucoseDate, serialNumber);
	}

	/**
	 * low_HypoNormalHyper needs at least two entries; only [0] and [1] are read. Below [0] is
	 * blue, [0] to [1] inclusive is green, above [1] is red. With 3.9 and 10.0: 3.8 is blue, 3.9
	 * and 10.0 are green, 10.1 is red. NaN fails both tests and gets red.
	 */
	public int getGlucoseDayDurationColor(float[] low_HypoNormalHyper, double measurementValue) {
		if (measurementValue < low_HypoNormalHyper[0]) {
			return context.getResources().getColor(R.color.round_blue);
		} else if (measurementValue >= low_HypoNormalHyper[0] && measurementValue <= low_HypoNormalHyper[1]) {
			return context.getResources().getColor(R.color.round_green);
		} else {
			return context.getResources().getColor(R.color.round_red);
		}
	}

	/**
	 * This method returns the count of glucose measurements that are not
	 * deleted for a particular serial number
	 * 
	 * @param serialNumber
	 * @return
	 */
	public int getGlucoseMeasurementCount(String serialNumber) {

		int loreciesCount = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			StringBuilder queryBuider = new StringBuilder();
			queryBuider.append("select count(*) from GlucoseMeasurements where ");
			queryBuider.append("IsDeleted=0");
			queryBuider.append(" AND SerialNumber=?");

			Cursor glucoseCursor = database.rawQuery(queryBuider.toString(), new String[] { serialNumber });

			if (glucoseCursor != null) {
				// count(*) always returns exactly one row, so moveToFirst succeeds and gives 0
				// when nothing matches.
				glucoseCursor.moveToFirst();
				loreciesCount = glucoseCursor.getInt(0);
			}
			glucoseCursor.close();

		} catch (Exception e) {
			log.error(TAG, "getGlucoseMeasurementCount", e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return loreciesCount;
	}

	/**
	 * This method is used to check duplicate records in the measurement table.
	 * It returns the count of device measurements of the current user with
	 * the same date, time, value and serial number.
	 * 
	 * @param measurements
	 *            - GlucoseMeasurements of device
	 * @param serialNumber
	 */
	public int checkOnlyDuplicatesNew(com.dalnenor.bleapi.GlucoseMeasurements measurements, String serialNumber) {

		// Stays 0 when the query throws, so here a failed check looks the same as no duplicates.
		int duplicateCount = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {

			// MeasurementDate and MeasurementTime both store the full "yyyy-MM-dd HH:mm:ss" text,
			// as insertGlucoseMeasurementFromGL50 writes them, so both are matched with that same
			// pattern in the default locale.
			Date mDate = measurements.getMeasurementDate();
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			String measurementDate = "";

			measurementDate = sdfDate.format(mDate);

			sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String measurementTime = sdfDate.format(mDate);

			StringBuilder queryBuider = new StringBuilder();

			queryBuider.append("UserId=" + Constants.USER_ID);
			queryBuider.append(" AND MeasurementDate='" + measurementDate + "'");
			queryBuider.append(" AND MeasurementTime='" + measurementTime + "'");
			// SugarLevel_mmol is matched by exact equality against the float as Java prints it, so
			// the stored value has to come from the same device value to match.
			queryBuider.append(" AND SugarLevel_mmol=" + measurements.getSugarLevelMMOLL());
			queryBuider.append(" AND SerialNumber=?");
			// Deleted rows and manually added rows never count as duplicates of device data.
			queryBuider.append(" AND IsDeleted=0");
			queryBuider.append(" AND IsAddedManually=0");

			Cursor cursor = db.query("GlucoseMeasurements", null, queryBuider.toString(),
					new String[] { serialNumber }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				duplicateCount = cursor.getCount();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			log.error("checkOnlyDuplicatesNew - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return duplicateCount;
	}

	/**
	 * This method is used to check duplicate records in the measurement table.
	 * It looks for device measurements of the current user with the same date,
	 * time and value that belong to one of the two given device ids. The
	 * duplicate count is -1 when the check failed.
	 * 
	 * @param measurements
	 *            - GlucoseMeasurements of device
	 * @param serialNumber
	 * @param deviceId
	 * @param otherDeviceId
	 * @return DuplicateCheck response model
	 */
	public DuplicateCheckResponse checkOnlyDuplicatesOld(com.dalnenor.bleapi.GlucoseMeasurements measurements,
			String serialNumber, int deviceId, int otherDeviceId) {

		DuplicateCheckResponse response = new DuplicateCheckResponse();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {
			Date mDate = measurements.getMeasurementDate();
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			String measurementDate = "";

			measurementDate = sdfDate.format(mDate);

			sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String measurementTime = sdfDate.format(mDate);

			StringBuilder queryBuider = new StringBuilder();

			queryBuider.append("UserId=" + Constants.USER_ID);
			queryBuider.append(" AND MeasurementDate='" + measurementDate + "'");
			queryBuider.append(" AND MeasurementTime='" + measurementTime + "'");
			queryBuider.append(" AND SugarLevel_mmol=" + measurements.getSugarLevelMMOLL());
			queryBuider.append(" AND IsDeleted=0");
			queryBuider.append(" AND IsAddedManually=0");
			queryBuider.append(
					" AND DeviceId IN(" + String.valueOf(deviceId) + " ," + String.valueOf(otherDeviceId) + ")");

			// Filters by the two device ids rather than by serial number. serialNumber is only
			// copied into the response.
			Cursor cursor = db.query("GlucoseMeasurements", null, queryBuider.toString(), null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				response.setDuplicateCount(cursor.getCount());
				// With several matches the count holds them all, but only the first row's id,
				// source and sequence number are reported. Without ORDER BY, which row comes first
				// is not fixed.
				cursor.moveToFirst();
				response.setSerialNumber(serialNumber);
				response.setMeasurementId(cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID")));
				response.setSource(cursor.getString(cursor.getColumnIndex("Source")));
				response.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			// -1 marks a failed check, so callers can tell it apart from 0, meaning no duplicate.
			response.setDuplicateCount(-1);
			log.error("checkDuplicatesOld - ", e);
			return response;
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return response;
	}

	/**
	 * DataBase call for update Glucose Measurement With Serial Number
	 *
	 * @param measurements
	 */
	public void updateGlucoseMeasurementWithSerialNumber(ArrayList<com.dalnenor.bleapi.GlucoseMeasurements> measurements) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {
			if (measurements != null && measurements.size() > 0) {
				ArrayList<Integer> glucoseMeasurementIds = new ArrayList<Integer>();
				for (com.dalnenor.bleapi.GlucoseMeasurements drData : measurements) {
					// Timestamps are taken per record: UpdatedDate in local time, GlobalTime in
					// UTC with milliseconds.
					Date date = new Date();
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String currentDate = sdfDate.format(date);
					sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
					sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
					String globalTime = sdfDate.format(date);

					ContentValues updatedValues = new ContentValues();

					String updateSource = drData.getSource();
					// Keeps the part of the stored source from "GLM" onward and puts the current
					// app type, version and device id in front of it. A source without "GLM" makes
					// indexOf return -1 and substring throw; a null source throws too. Either way
					// the catch below ends the whole loop, so later records in the list are not
					// updated and nothing is queued.
					updateSource = updateSource.substring(updateSource.indexOf("GLM"), updateSource.length());
					updateSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + updateSource;

					// SQLite column names are case-insensitive, so "Serialnumber" writes the
					// SerialNumber column.
					updatedValues.put("Serialnumber", drData.getSerialNumber());

					updatedValues.put("UpdatedDate", currentDate);
					updatedValues.put("GlobalTime", globalTime);
					updatedValues.put("UpdatedSource", updateSource);
					updatedValues.put("SequenceNumber", drData.getSequenceNumber());

					int updatedRecords = db.update("GlucoseMeasurements", updatedValues, "GlucoseMeasurementID=?",
							new String[] { String.valueOf(drData.getGlucoseMeasurementID()) });

					// An id that is not in the table updates 0 rows, so it is neither counted nor
					// queued.
					if (updatedRecords > 0) {
						glucoseMeasurementIds.add(drData.getGlucoseMeasurementID());
						// This counter is static and keeps growing across calls until something
						// else resets it.
						Constants.totalGlucoseUpdatedRecords++;
					}
				}

				if (glucoseMeasurementIds != null && glucoseMeasurementIds.size() > 0) {

					manageHistoryForDeviceData(glucoseMeasurementIds);
				}

			}

		} catch (Exception e) {
			log.error("updateGlucoseMeasurementWithSerialNumber - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * DataBase call for insert Glucose Measurement data From GL50
	 *
	 * @param measurements
	 * @return
	 */
	public int insertGlucoseMeasurementFromGL50(ArrayList<com.dalnenor.bleapi.GlucoseMeasurements> measurements) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int insertStatus = 0;

		try {

			if (measurements != null && measurements.size() > 0) {
				ArrayList<Integer> glucoseMeasurementIds = new ArrayList<Integer>();

				for (com.dalnenor.bleapi.GlucoseMeasurements drData : measurements) {
					String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
							.format(drData.getMeasurementDate());
					// Built inside the loop, after the previous record's insert, so each row gets
					// its own record number.
					String Source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM"
							+ Utilities.getRecordNumber(getGlucoseMeasurementMaxValue());
					ContentValues values = new ContentValues();
					Date date = new Date();

					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String currentDate = sdfDate.format(date);
					date = new Date();
					sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
					sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
					String globalTime = sdfDate.format(date);

					values.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.getDefault()).format(drData.getMeasurementDate()));
					sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String measurementTime = sdfDate.format(drData.getMeasurementDate());
					values.put("MeasurementTime", measurementTime);

					int durationId = getDeviceClassDurationId(measurementTime);

					values.put("UserId", Constants.USER_ID);
					values.put("SugarLevel_mgdl", (int) drData.getSugarLevelMgDL());
					values.put("SugarLevel_mmol", drData.getSugarLevelMMOLL());
					values.put("Marking", drData.getMarking());
					values.put("IncludeInGraph", drData.isIncludeInGraph());
					values.put("IsAddedManually", drData.isIsAddedManually());
					values.put("DeviceId", Constants.GL50DeviceConfiguration.getDeviceId());
					values.put("CreatedDate", currentDate);
					values.put("GlobalTime", globalTime);
					values.put("DeviceClassDurationSettingId", durationId);
					values.put("IsNewRecord", drData.isIsNewRecord());
					values.put("Source", Source);
					values.put("IsUpdatedManually", drData.isIsUpdatedManually());
					values.put("DeviceClientRelationshipId", Constants.GL50DeviceConfiguration.getId());
					values.put("SerialNumber", drData.getSerialNumber());
					values.put("SequenceNumber", drData.getSequenceNumber());

					// SQLiteDatabase.insert returns the new row id, or -1 on failure. That row id
					// is queued as GlucoseMeasurementID, which only lines up while that column is
					// the table's integer primary key. insertStatus ends up holding the last
					// record's result: 0 for an empty or null list, -1 if the last insert failed.
					insertStatus = (int) db.insert("GlucoseMeasurements", null, values);
					if (insertStatus > 0) {
						glucoseMeasurementIds.add(insertStatus);
						Constants.totalGlucoseInsertedRecords++;
					}

				}

				if (glucoseMeasurementIds != null && glucoseMeasurementIds.size() > 0) {

					manageHistoryForDeviceData(glucoseMeasurementIds);
				}

				// totalGlucoseInsertedRecords counts across calls, so this can be true even when
				// this call inserted nothing.
				if (Constants.totalGlucoseInsertedRecords > 0) {
					log.debug(TAG + " GL50 : Updating average tables.");

					log.debug(TAG + " GL50 : Average tables updated.");
				}
			}

		} catch (Exception e) {
			log.error("insertGlucoseMeasurementFromGL50 - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return insertStatus;
	}

	/**
	 * Queues the given glucose measurements as JSON in the synchronization
	 * queue.
	 *
	 * @param syncnLaLst
	 */

	private void manageHistoryForDeviceData(ArrayList<Integer> syncnLaLst) {

		// Runs inside the caller's open/close pair and adds its own, so DatabaseManager's opens
		// and closes have to nest.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {

			for (Integer syncnId : syncnLaLst) {

				String selectQuery = "Select * from GlucoseMeasurements Where GlucoseMeasurementID=" + syncnId;

				Cursor cursor = db.rawQuery(selectQuery, null);
				String json = CommonDataHelper.getJSONString(context, cursor);

				ContentValues queueValues = new ContentValues();
				queueValues.put("UserId", Constants.USER_ID);
				// Queue entries are tagged "GlucoseMeasurement", which is not the table name
				// "GlucoseMeasurements".
				queueValues.put("TableName", "GlucoseMeasurement");
				queueValues.put("RecordData", json);
				db.insert("SynchronizationQueue", null, queueValues);

				cursor.close();

			}

		} catch (Exception e) {
			log.error("manageHistoryForDeviceData - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * DataBase call for Select Glucose Measurement
	 *
	 * @param measurementDate
	 * @param userId
	 * @return
	 */
	public ArrayList<GlucoseMeasurements> SelectGlucoseMeasurementsByDate(String measurementDate, int userId) {

		Date mDate = new Date();
		SimpleDateFormat fdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

		// If parsing fails, the raw input string is used as the LIKE prefix.
		String tempmMeasureDate = measurementDate;
		try {
			// measurementDate is expected as "yyyy-MM-dd HH:mm:ss". Only the date part is kept, so
			// the LIKE prefix matches every time on that day.
			mDate = fdf.parse(measurementDate);
			tempmMeasureDate = sdfDate.format(mDate);

			log.error("parsedDate", "parsedDate : " + null);
		} catch (ParseException e) {
			log.error("SelectGlucoseMeasurementsByDate()", e);
		}

		log.error("GLCurrent User", "Current User => " + userId + " MeasurementDate => " + tempmMeasureDate);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String[] columns = new String[] { "GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime",
				"SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually",
				"IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate",
				"UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source",
				"UpdatedSource", "DeviceClientRelationshipId", "SerialNumber", "hBA1c", "BreadUnits", "Insulin",
				"InsulinLong", "SequenceNumber" };

		// ifnull counts a null IsDeleted as not deleted. Rows come newest first, and rows with the
		// same time are ordered by descending id.
		String selectQuery = "Select * From GlucoseMeasurements where UserId = " + userId
				+ " and MeasurementDate LIKE ? and ifnull(IsDeleted,0) = 0"
				+ " Order By date(MeasurementDate) desc, MeasurementTime desc, GlucoseMeasurementId desc";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { tempmMeasureDate + "%" });

		// Returns an empty list, never null, when no rows match.
		ArrayList<GlucoseMeasurements> dailyActivityArray = new ArrayList<GlucoseMeasurements>();
		if (cursor != null && cursor.getCount() > 0) {

			dailyActivityArray = new ArrayList<GlucoseMeasurements>();
			GlucoseMeasurements measurements;
			while (cursor.moveToNext()) {
				measurements = new GlucoseMeasurements();
				measurements.setGlucoseMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
				measurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
				measurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
				measurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
				measurements.setSugarLevelMgDL(cursor.getFloat(cursor.getColumnIndex(columns[4])));
				measurements.setSugarLevelMMOLL(cursor.getFloat(cursor.getColumnIndex(columns[5])));
				measurements.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
				measurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[7])) == 1 ? true : false);
				measurements.setAddedManually(cursor.getString(cursor.getColumnIndex(columns[8])));
				measurements.setIsUpdatedManually(
						cursor.getInt(cursor.getColumnIndex(columns[9])) == 1 ? true : false);
				measurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[10])));
				measurements.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex(columns[11])));
				measurements.setMarking(cursor.getInt(cursor.getColumnIndex(columns[12])));
				if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
					measurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
				}
				if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
					measurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
				}
				measurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
				if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
					measurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
				}
				measurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[17])) == 1 ? true : false);
				if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
					measurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
				}
				measurements.setIsNewRecord(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1 ? true : false);
				measurements.setSource(cursor.getString(cursor.getColumnIndex(columns[20])));
				measurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[21])));
				measurements.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[22])));
				if (cursor.getString(23) != null) {
					measurements.setSerialNumber(cursor.getString(cursor.getColumnIndex(columns[23])));
				}
				measurements.sethBA1c(cursor.getFloat(cursor.getColumnIndex("hBA1c")));
				measurements.setInsulin(cursor.getFloat(cursor.getColumnIndex("Insulin")));
				measurements.setBreadUnits(cursor.getFloat(cursor.getColumnIndex("BreadUnits")));
				measurements.setInsulinLong(cursor.getFloat(cursor.getColumnIndex("InsulinLong")));
				measurements.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
				dailyActivityArray.add(measurements);

			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return dailyActivityArray;
	}
}
