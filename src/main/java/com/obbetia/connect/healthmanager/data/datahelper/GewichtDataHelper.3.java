package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GewichtDataHelper {

	private static final String TAG;
		private final Logger log = LoggerFactory.getLogger("api_log");
		private Context context = null;

	/**
	 * This method gets the the selected Measurement Data.
	 * 
	 * @param scaleMeasurementID
	 *            is to get the measurement Data by measurement ID.
	 * @return a list holding the matching measurement, or an empty list.
	 */
	public ArrayList<ScaleMeasurement> getSelectedMeasurement(
			int scaleMeasurementID) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// The setters below read columns[n] by position in this array. Keep the array and the
		// indexes in step.
		String[] columns = new String[] { "MeasurementDate",
				"MeasurementTime", "WeightKg", "WeightPound", "BoneMassKg",
				"BoneMassPound", "BodyFatPct", "WaterPct", "MusclePct",
				"BMRKCal", "AMRKCal", "Comment", "Source", "IsAddedManually",
				"DeviceId", "BodyFatPctUpper", "BodyFatPctLower",
				"MusclePctUpper", "MusclePctLower", "VisceralPct",
				"BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct",
				"BFRightLegPct", "MuscleLeftArmPct", "MuscleRightArmPct",
				"MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct" };
		// Only the first matching undeleted row is read, so the list holds zero or one
		// measurement.
		Cursor cursor = db.query("ScaleMeasurements", columns,
				"ScaleMeasurementID=? AND IsDeleted=?", new String[] {
						"" + scaleMeasurementID, String.valueOf(0) }, null,
				null, null);
		ArrayList<ScaleMeasurement> scaleList = new ArrayList<ScaleMeasurement>();

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ScaleMeasurement measurement = new ScaleMeasurement();
				measurement.setMeasurementDate(cursor.getString(cursor
						.getColumnIndex(columns[0])));
				measurement.setMeasurementTime(cursor.getString(cursor
						.getColumnIndex(columns[1])));
				measurement.setWeightKg(cursor.getFloat(cursor
						.getColumnIndex(columns[2])));
				measurement.setWeightPound(cursor.getFloat(cursor
						.getColumnIndex(columns[3])));
				measurement.setBoneMassKg(cursor.getFloat(cursor
						.getColumnIndex(columns[4])));
				measurement.setBoneMassPound(cursor.getFloat(cursor
						.getColumnIndex(columns[5])));
				measurement.setBodyFatPct(cursor.getFloat(cursor
						.getColumnIndex(columns[6])));
				measurement.setWaterPct(cursor.getFloat(cursor
						.getColumnIndex(columns[7])));
				measurement.setMusclePct(cursor.getFloat(cursor
						.getColumnIndex(columns[8])));
				measurement.setBMRKCal(cursor.getInt(cursor
						.getColumnIndex(columns[9])));
				measurement.setAMRKCal(cursor.getInt(cursor
						.getColumnIndex(columns[10])));
				measurement.setComment(cursor.getString(cursor
						.getColumnIndex(columns[11])));
				measurement.setSource(cursor.getString(cursor
						.getColumnIndex(columns[12])));
				// Only the stored value 1 counts as added manually. Any other value gives false.
				measurement
						.setIsAddedManually(cursor.getInt(cursor
								.getColumnIndex(columns[13])) == 1 ? true
								: false);
				measurement.setDeviceId(cursor.getInt(cursor
						.getColumnIndex(columns[14])));
				measurement.setBodyFatPctUpper(cursor.getInt(cursor
						.getColumnIndex(columns[15])));
				measurement.setBodyFatPctLower(cursor.getInt(cursor
						.getColumnIndex(columns[16])));
				measurement.setMusclePctUpper(cursor.getInt(cursor
						.getColumnIndex(columns[17])));
				measurement.setMusclePctLower(cursor.getInt(cursor
						.getColumnIndex(columns[18])));
				measurement.setVisceralPct(cursor.getInt(cursor
						.getColumnIndex(columns[19])));
				measurement.setBFLeftArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[20])));
				measurement.setBFRightArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[21])));
				measurement.setBFTorsoPct(cursor.getInt(cursor
						.getColumnIndex(columns[22])));
				measurement.setBFLeftLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[23])));
				measurement.setBFRightLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[24])));
				measurement.setMuscleLeftArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[25])));
				measurement.setMuscleRightArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[26])));
				measurement.setMuscleTorsoPct(cursor.getInt(cursor
						.getColumnIndex(columns[27])));
				measurement.setMuscleLeftLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[28])));
				measurement.setMuscleRightLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[29])));

				scaleList.add(measurement);
			}
			cursor.close();
		}
		// Pairs with the openDatabase call at the top of the method.
		DatabaseManager.getInstance().closeDatabase();
		return scaleList;
	}

	/**
	 * This method deletes the Medication Ref for Selected Scale Measurement.
	 * 
	 * @param bpMeasurementID
	 *            is the ScaleMeasurementID whose rows in MeasurementMedicationRef are deleted.
	 */
	public void deleteMedicationRef(int bpMeasurementID) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String [] mColumns = new String [] {"MeasurementMedicationId", "Source"};
			cursor = db.query("MeasurementMedicationRef",
					mColumns, "ScaleMeasurementID=? AND IsDeleted=0", new String[] {
							String.valueOf(bpMeasurementID)}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Only the first row's Source is read. Every row of this measurement gets the
				// UpdatedSource built from it.
				String medicationRecordSource = cursor.getString(cursor.getColumnIndex("Source"));
				cursor.close();
				String updatedSource;
				// One instant serves both stamps, so the local UpdatedDate and the UTC GlobalTime
				// describe the same moment.
				Date now = new Date();
				String nowDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(now);
				String utcDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(now);
				// The new source is the app type and version, then the device id, then the old
				// Source from "MMR" on. If "MMR" is absent, indexOf gives -1 and substring throws,
				// which the catch below logs.
				updatedSource = Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID
						+ medicationRecordSource.substring(medicationRecordSource.indexOf("MMR"),
						medicationRecordSource.length());
				String[] mArgs = new String[] { updatedSource, utcDate };
				ContentValues updateValues = new ContentValues();
				updateValues.put("IsDeleted", 1);
				updateValues.put("UpdatedDate", nowDate);
				updateValues.put("GlobalTime", utcDate);
				updateValues.put("UpdatedSource",updatedSource);
				// Rows are flagged, not removed. The query below depends on them still being in
				// the table.
				db.update("MeasurementMedicationRef", updateValues,
						"ScaleMeasurementID=" + bpMeasurementID, null);
				// Finds the rows just flagged above by the UpdatedSource and GlobalTime written in
				// that update. Both strings come from the same now, so the values match exactly.
				cursor = db.query("MeasurementMedicationRef",
						new String[] {"MeasurementMedicationId"},
						"UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?",
						mArgs, null, null, null);
				// Cursor that will select updated values from MeasurementMedicationRef
				// table to get MeasurementMedicationID.
				cursor.moveToFirst();
				// Cursor that will move to first record and then add all the
				// REF data to the queue table to synchronize the REF table data.
				while (!cursor.isAfterLast()) {
					Cursor refCursor=null;
					refCursor = db.rawQuery("Select * from MeasurementMedicationRef " +
							"Where MeasurementMedicationId="+cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")), null);
					String recordDtat = CommonDataHelper.getJSONString(context,refCursor);
					// Renames the quoted key "MeasurementID" to "BPMeasurementId" in the record
					// text. The pattern holds no regex metacharacters, so it matches that literal
					// text.
					recordDtat = recordDtat.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
					refCursor.moveToFirst();
					int medicationId = refCursor.getInt(refCursor.getColumnIndex("MedicationId"));
					Cursor scaleMeasurementCursor = db.rawQuery("Select Source from ScaleMeasurements " +
							"Where ScaleMeasurementID="+refCursor.getInt(refCursor.getColumnIndex("ScaleMeasurementID")), null);
					refCursor.close();
					scaleMeasurementCursor.moveToFirst();
					// Drops the last character of the record text, which this step takes to be the
					// closing brace, and adds a comma so one more field can be appended before the
					// brace is put back. A text of n characters keeps its first n-1.
					recordDtat = recordDtat.substring(0, recordDtat.length()-1)+",";
					// The key and value are written with backslash-escaped quotes, giving
					// \"ScaleMeasurementRecordSource\":\"<source>\"} at the end of the record
					// text.
					recordDtat = recordDtat+"\\\"ScaleMeasurementRecordSource\\\":"+"\\\""+
							scaleMeasurementCursor.getString(scaleMeasurementCursor.getColumnIndex("Source"))+"\\\"}";
					Cursor medicationCursor = db.rawQuery("Select Source from Medication " +
							"Where IsDeleted=0 AND MedicationId="+medicationId, null);
					scaleMeasurementCursor.close();
					medicationCursor.moveToFirst();
					// Works only because the step above left the text ending in a brace. The same
					// trim and append then adds MedicationRecordSource as the last field.
					recordDtat = recordDtat.substring(0, recordDtat.length()-1)+",";
					recordDtat = recordDtat+"\\\"MedicationRecordSource\\\":"+"\\\""+
							medicationCursor.getString(medicationCursor.getColumnIndex("Source"))
							+"\\\"}";
					medicationCursor.close();
					// Inserting of record to queue table.
					ContentValues mContentValues=new ContentValues();
					mContentValues.put("UserId", Constants.USER_ID);
					mContentValues.put("TableName", "MeasurementMedicationRef");
					mContentValues.put("RecordData",recordDtat);
					db.insert("SynchronizationQueue",null,mContentValues);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// Any failure is logged and not rethrown. No transaction wraps these steps, so updates
			// and queue inserts made before the failure stay.
			log.error(TAG + "_deleteMedicationRef()", e);
		} finally {
			// The cursor may already be closed by the normal path, so it is only closed if still
			// open.
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			// closeDatabase runs only when openDatabase succeeded, so the two calls stay paired.
			if (db != null){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	/**
	 * This method deletes the Selected Scale Measurement.
	 * 
	 * @param ScaleMeasurementID
	 *            is used to get the ScaleMeasurementId from ScaleMeasurements.
	 */
	public int deleteScaleMeasurementRecord(int ScaleMeasurementID) {
		// Returns the number of rows flagged deleted. It is 0 when no undeleted row has this id.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("ScaleMeasurements", new String[] {
						"ScaleMeasurementID", "Source" },
				"ScaleMeasurementID=? AND IsDeleted=0", new String[] {
		 				String.valueOf(ScaleMeasurementID)}, null,
						null, null);
		int result = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String deleteMeasurementSource = cursor.getString(cursor
						.getColumnIndex("Source"));
				Date now = new Date();
				// The local stamp uses the default time zone. The UTC stamp below sets its zone
				// explicitly, and both format the same instant.
				SimpleDateFormat sd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String nowDate = sd.format(now);
				SimpleDateFormat dfm = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
				dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
				String utcDate = dfm.format(now);
				// Builds the new source from the old Source starting at "SCM". A Source without
				// "SCM" makes substring throw, and here nothing catches it before the caller.
				String updatedSource = Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID
						+ deleteMeasurementSource.substring(deleteMeasurementSource
								.indexOf("SCM"), deleteMeasurementSource.length());
				ContentValues updateValues = new ContentValues();
				updateValues.put("IsDeleted", 1);
				updateValues.put("UpdatedDate", nowDate);
				updateValues.put("GlobalTime", utcDate);
				updateValues.put("UpdatedSource", updatedSource);
				result = db.update(
						"ScaleMeasurements", updateValues,
						"ScaleMeasurementID=" + ScaleMeasurementID, null);
				result = db.update("ScaleMeasurements",
						updateValues, "ScaleMeasurementID="
								+ ScaleMeasurementID, null);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return result;
	}

	/**
	 * This method to Delete the Scale Average records by date.
	 * 
	 * @param date
	 *            is used to delete DailyAverages, MonthlyAverages,
	 *            WeeklyAverages, YearlyAverages.
	 */
	public void deleteScaleMeasurementAverageRecords(String date) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues updateValues = new ContentValues();
		updateValues.put("IsDeleted", 1);
		// The input must be MM/dd/yyyy. It becomes yyyy-MM-dd for the daily and weekly keys, and a
		// four-digit year and two-digit month for the others. The parse is lenient, so an
		// out-of-range day or month rolls over rather than failing.
		SimpleDateFormat fromDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		Date mDate;
		String convertedDate = "";
		try {
			mDate = fromDate.parse(date);
			SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			convertedDate = toDate.format(mDate);
		} catch (ParseException e) {
			log.error(TAG, "deleteScaleMeasurementAverageRecords()", e);
			log.error("deleteScaleMeasurementAverageRecords() - ", e);
		}
		db.update("ScaleDailyAverages", updateValues,
				"UserId=? and Date=?", new String[] { Constants.USER_ID + "", convertedDate });
		String convertedYear = "";
		String convertedMonth = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		Date date2;
		try {
			date2 = inputFormat.parse(date);
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy",
					Locale.getDefault());
			convertedYear = outputFormat.format(date2);
			SimpleDateFormat outputFormat2 = new SimpleDateFormat("MM",
					Locale.getDefault());
			convertedMonth = outputFormat2.format(date2);
		} catch (ParseException e) {
			log
					.error(TAG, "deleteScaleMeasurementAverageRecords()",
							e);
			log.error("deleteScaleMeasurementAverageRecords() - ",e);
		}

		db.update("ScaleMonthlyAverages", updateValues,
				"UserId=? and Year=? and Month=?",
				new String[] { Constants.USER_ID + "", convertedYear,
						convertedMonth });
		// Matches a weekly row only when this day is its start or end date.
		db.update("ScaleWeeklyAverages", updateValues,
				"UserId=? and (WeekStartDate=? or WeekEndDate=?)",
				new String[] { Constants.USER_ID + "", convertedDate,
						convertedDate });
		db.update("ScaleYearlyAverages", updateValues,
				"UserId=? and Year=?", new String[] { Constants.USER_ID + "", convertedYear });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * This method to get the data from Medication and set it to Medication
	 * Object.
	 * 
	 * @param data
	 *            the medications whose dose, dose unit and frequency are filled in.
	 * @return the same list with the filled in medications.
	 */
	public ArrayList<Medication> setMedicationData(ArrayList<Medication> data) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Fills the passed objects in place and returns the same list. A medication with no
		// undeleted row keeps its previous values.
		for (Medication medicationData : data) {
			Cursor medicationCursor=db.rawQuery("Select * from Medication " +
					"where IsDeleted=0 AND MedicationId="+medicationData.getMedicationId(), null);
			if (medicationCursor != null) {
				if (medicationCursor.getCount() > 0) {
					medicationCursor.moveToFirst();
					medicationData.setDoseValue(medicationCursor.getDouble(medicationCursor.getColumnIndex("Dose")));
					medicationData.setDoseUnit(medicationCursor.getString(medicationCursor.getColumnIndex("DoseUnit")));
					medicationData.setHowOftenTaken(medicationCursor.getString(medicationCursor.getColumnIndex("HowOftenTaken")));
					medicationCursor.moveToNext();
				}
				medicationCursor.close();
			}
		}
		DatabaseManager.getInstance().closeDatabase();
		return data;
	}

	/**
	 * This method gets the the Scale Measurements data.
	 * 
	 * @return the measurements of the current user, newest first.
	 */
	public ArrayList<ScaleMeasurement> getGewichtData() {
		// Defaults to newest first.
		return getGewichtData(true);
	}

	/**
	 * This method gets the the Scale Measurements data.
	 * 
	 * @return the measurements of the current user, sorted by date, time and id.
	 */
	public ArrayList<ScaleMeasurement> getGewichtData(boolean isDescending) {
		SQLiteDatabase db = null;
		ArrayList<ScaleMeasurement> dataArray = new ArrayList<ScaleMeasurement>();
		Cursor scaleMeasurementsCursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			// The columns[n] reads below index into this array, so reordering it changes which
			// field each setter gets.
			String[] columns = {"ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg", "WeightPound", "BMI",
					"BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg", "ActivityGrade", "Comment", "IncludeInGraph",
					"IsAddedManually", "BoneMassPound", "BodyFatPctLower", "BodyFatPctUpper", "MusclePctLower", "MusclePctUpper", "DeviceId",
					"VisceralPct", "BFLeftArmPct", "BFRightArmPct", "BFTorsoPct",
					"BFLeftLegPct", "BFRightLegPct", "MuscleLeftArmPct", "MuscleRightArmPct",
					"MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct"};
			// ifnull treats a NULL IsDeleted as not deleted. date() compares only the day part,
			// the time orders entries within a day, and the id breaks any remaining tie.
			scaleMeasurementsCursor = db.query("ScaleMeasurements", columns,
					"UserId="+Constants.USER_ID
					+" AND ifnull(IsDeleted,0) = 0 "
					,null,
					null, null, "date(MeasurementDate) "+(isDescending?"DESC":"ASC")+", "+
					"MeasurementTime "+(isDescending?"DESC":"ASC")+", "+
					"ScaleMeasurementID "+(isDescending?"DESC":"ASC"));
			if (scaleMeasurementsCursor != null && scaleMeasurementsCursor.getCount()>0){
				// The cursor starts before the first row, so the first moveToNext lands on row
				// one.
				while(scaleMeasurementsCursor.moveToNext()){
					ScaleMeasurement scaleData=new ScaleMeasurement();
					scaleData.setScaleMeasurementID(scaleMeasurementsCursor.getInt(scaleMeasurementsCursor.getColumnIndex(columns[0])));
					scaleData.setMeasurementDate(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[1])));
					scaleData.setMeasurementTime(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[2])));
					scaleData.setWeightKg(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[3])));
					scaleData.setWeightPound(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[4])));
					scaleData.setBMI(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[5])));
					scaleData.setBodyFatPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[6])));
					scaleData.setWaterPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[7])));
					scaleData.setMusclePct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[8])));
					scaleData.setBoneMassKg(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[9])));
					scaleData.setComment(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[11])));
					scaleData.setAddedManually(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[13])));
					scaleData.setBoneMassPound(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[14])));
					scaleData.setBodyFatPctLower(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[15])));
					scaleData.setBodyFatPctUpper(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[16])));
					scaleData.setMusclePctLower(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[17])));
					scaleData.setMusclePctUpper(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[18])));
					scaleData.setDeviceId(scaleMeasurementsCursor.getInt(scaleMeasurementsCursor.getColumnIndex(columns[19])));
					scaleData.setVisceralPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[20])));
					scaleData.setBFLeftArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[21])));
					scaleData.setBFRightArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[22])));
					scaleData.setBFTorsoPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[23])));
					scaleData.setBFLeftLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[24])));
					scaleData.setBFRightLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[25])));
					scaleData.setMuscleLeftArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[26])));
					scaleData.setMuscleRightArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[27])));
					scaleData.setMuscleTorsoPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[28])));
					scaleData.setMuscleLeftLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[29])));
					scaleData.setMuscleRightLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[30])));
					dataArray.add(scaleData);
				}
			}
		} catch (Exception e) {
			// On failure the rows read so far are still returned.
			log.error(TAG + "getGewichtData()", e);
		} finally {
			if (scaleMeasurementsCursor != null && !scaleMeasurementsCursor.isClosed()) {
				scaleMeasurementsCursor.close();
			}
			if (db != null){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return dataArray;
	}
}
