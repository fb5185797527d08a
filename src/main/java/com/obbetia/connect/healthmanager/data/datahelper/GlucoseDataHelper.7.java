package com.obbetia.connect.healthmanager.data.datahelper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Helper class for reading records of the GlucoseMeasurements table.</p>
 */
public class GlucoseDataHelper {

	private static final String TAG;

	/** The log. */
	private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);

	/**
	 * Get List of Glucose Records between date Range
	 * @param currDate
	 * @param weekStartDate
	 * @return List of Glucose Records between date Range
	 */
	public ArrayList<GlucoseMeasurements> getGlucoseMeasurementData(String currDate, String weekStartDate) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// The setters below look up columns by these names, so columns[n] must keep this order;
		// the query's Select * supplies the positions.
		String[] columns = new String[]{"GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber","hBA1c","BreadUnits","Insulin","InsulinLong","SequenceNumber"};

		// BETWEEN is inclusive at both ends and compares the stored strings, so weekStartDate must
		// come first and both bounds must use the same format as MeasurementDate. ifnull counts a
		// NULL IsDeleted as not deleted.
		Cursor cur = db.rawQuery("Select * From GlucoseMeasurements WHERE ifnull(IsDeleted,0) = 0 AND " +
				"MeasurementDate BETWEEN ? AND ?", new String[]{String.valueOf(weekStartDate), String.valueOf(currDate)});


		ArrayList<GlucoseMeasurements> recordList = new ArrayList<GlucoseMeasurements>();
		// An empty result gives an empty list, never null.
		if (cur != null && cur.getCount() > 0) {
			GlucoseMeasurements objGlucoseRecord = null;
			recordList = new ArrayList<GlucoseMeasurements>();
			while (cur.moveToNext()) {
				objGlucoseRecord = new GlucoseMeasurements();

				objGlucoseRecord.setGlucoseMeasurementID(cur.getInt(cur.getColumnIndex(columns[0])));
				objGlucoseRecord.setUserId(cur.getInt(cur.getColumnIndex(columns[1])));
				objGlucoseRecord.setMeasurementDate(cur.getString(cur.getColumnIndex(columns[2])));
				objGlucoseRecord.setMeasurementTime(cur.getString(cur.getColumnIndex(columns[3])));
				objGlucoseRecord.setSugarLevelMgDL(cur.getFloat(cur.getColumnIndex(columns[4])));
				objGlucoseRecord.setSugarLevelMMOLL(cur.getFloat(cur.getColumnIndex(columns[5])));
				objGlucoseRecord.setComment(cur.getString(cur.getColumnIndex(columns[6])));
				// Flag columns are stored as integers, and only the value 1 reads as true.
				objGlucoseRecord.setIncludeInGraph(cur.getInt(cur.getColumnIndex(columns[7])) == 1);
				objGlucoseRecord.setAddedManually(cur.getString(cur.getColumnIndex(columns[8])));
				objGlucoseRecord.setIsUpdatedManually(cur.getInt(cur.getColumnIndex(columns[9])) == 1);
				objGlucoseRecord.setDeviceId(cur.getInt(cur.getColumnIndex(columns[10])));
				objGlucoseRecord.setDeviceClassDurationSettingId(cur.getInt(cur.getColumnIndex(columns[11])));
				objGlucoseRecord.setMarking(cur.getInt(cur.getColumnIndex(columns[12])));
				// Date fields are set only when the column is not NULL, so a NULL leaves the
				// object's own default in place.
				if (cur.getString(cur.getColumnIndex(columns[13])) != null)
					objGlucoseRecord.setCreatedDate(cur.getString(cur.getColumnIndex(columns[13])));
				if (cur.getString(cur.getColumnIndex(columns[14])) != null)
					objGlucoseRecord.setUpdatedDate(cur.getString(cur.getColumnIndex(columns[14])));
				objGlucoseRecord.setRevision(cur.getInt(cur.getColumnIndex(columns[15])));
				if (cur.getString(cur.getColumnIndex(columns[16])) != null)
					objGlucoseRecord.setDeletedDate(cur.getString(cur.getColumnIndex(columns[16])));
				objGlucoseRecord.setIsDeleted(cur.getInt(cur.getColumnIndex(columns[17])) == 1);
				if (cur.getString(cur.getColumnIndex(columns[18])) != null)
					objGlucoseRecord.setGlobalTime(cur.getString(cur.getColumnIndex(columns[18])));
				objGlucoseRecord.setIsNewRecord(cur.getInt(cur.getColumnIndex(columns[19])) == 1);
				objGlucoseRecord.setSource(cur.getString(cur.getColumnIndex(columns[20])));
				objGlucoseRecord.setUpdatedSource(cur.getString(cur.getColumnIndex(columns[21])));
				objGlucoseRecord.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(columns[22])));
				if (cur.getString(23) != null)
					objGlucoseRecord.setSerialNumber(cur.getString(cur.getColumnIndex(columns[23])));

				objGlucoseRecord.sethBA1c(cur.getFloat(cur.getColumnIndex("hBA1c")));
				objGlucoseRecord.setInsulin(cur.getFloat(cur.getColumnIndex("Insulin")));
				objGlucoseRecord.setBreadUnits(cur.getFloat(cur.getColumnIndex("BreadUnits")));
				objGlucoseRecord.setInsulinLong(cur.getFloat(cur.getColumnIndex("InsulinLong")));
				objGlucoseRecord.setSequenceNumber(cur.getInt(cur.getColumnIndex("SequenceNumber")));
				recordList.add(objGlucoseRecord);
			}
		}
		cur.close();
		// Each openDatabase call is matched by one closeDatabase call before returning.
		DatabaseManager.getInstance().closeDatabase();
		return recordList;
	}

	/**
	 * Returns the distinct days, as yyyy-MM-dd, on which the user has glucose measurements that
	 * are not deleted.
	 */
	public ArrayList<String> getGlucoseDatesForDiary(int mUserID) {
		SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
		// strftime reduces each MeasurementDate to its day, so DISTINCT returns one entry per day.
		// There is no ORDER BY, so the order of the days is not defined.
		String query = " SELECT DISTINCT " + " strftime('%Y-%m-%d',MeasurementDate)" + " " + "FROM GlucoseMeasurements" + " where UserId = '" + mUserID + "' and ifnull(IsDeleted,0) = 0";
		Cursor cur = sdb.rawQuery(query, null);

		ArrayList<String> measurementDate = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				// strftime returns NULL for values it cannot read as a date, and such rows are
				// skipped.
				if (!TextUtils.isEmpty(cur.getString(0)))
					measurementDate.add(cur.getString(0));
			} while (cur.moveToNext());
		}

		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return measurementDate;
	}

	/**
	 * Returns the user's measurements with a nonzero HbA1c on the day of measureDate, newest
	 * first.
	 */
	public ArrayList<GlucoseMeasurements> SelectGlucoseMeasurementswithhbA1cByDate(String measureDate, int mUserId) {
		Date sDate = new Date();
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");

		String parsedDate = measureDate;
		try {
			sDate = null;
			// measureDate is expected as "yyyy-MM-dd HH:mm:ss" and is cut to its day part. If
			// parsing fails, the raw input is used as the LIKE prefix.
			parsedDate = outFormat.format(inFormat.parse(measureDate));
			log.error("parsedDate", "parsedDate : " + sDate);
		} catch (ParseException e) {
			log.error(TAG, "SelectGlucoseMeasurementswithhbA1cByDate", e);
		}

		log.error("GLCurrent User", "Current User => " + mUserId + " MeasurementDate => " + parsedDate);

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String[] columns = new String[]{"GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber","hBA1c","BreadUnits","Insulin","InsulinLong","SequenceNumber"};
		Cursor cur = null;

		// Appending "%" to the day makes LIKE match every MeasurementDate that starts with it.
		// hBA1c!=0 also drops rows where hBA1c is NULL. Rows are ordered newest day first, then
		// latest time, and the ID breaks ties.
		cur = db.rawQuery("Select * From GlucoseMeasurements where UserId = " + mUserId + " and MeasurementDate LIKE ? and ifnull(IsDeleted,0) = 0 and hBA1c!=0 Order By date(MeasurementDate) desc, MeasurementTime desc, GlucoseMeasurementId desc", new String[]{parsedDate + "%"});

		ArrayList<GlucoseMeasurements> recordList = new ArrayList<GlucoseMeasurements>();
		if (cur != null && cur.getCount() > 0) {
			GlucoseMeasurements objGlucoseRecord = null;
			recordList = new ArrayList<GlucoseMeasurements>();
			while (cur.moveToNext()) {
				objGlucoseRecord = new GlucoseMeasurements();

				objGlucoseRecord.setGlucoseMeasurementID(cur.getInt(cur.getColumnIndex(columns[0])));
				objGlucoseRecord.setUserId(cur.getInt(cur.getColumnIndex(columns[1])));
				objGlucoseRecord.setMeasurementDate(cur.getString(cur.getColumnIndex(columns[2])));
				objGlucoseRecord.setMeasurementTime(cur.getString(cur.getColumnIndex(columns[3])));
				objGlucoseRecord.setSugarLevelMgDL(cur.getFloat(cur.getColumnIndex(columns[4])));
				objGlucoseRecord.setSugarLevelMMOLL(cur.getFloat(cur.getColumnIndex(columns[5])));
				objGlucoseRecord.setComment(cur.getString(cur.getColumnIndex(columns[6])));
				objGlucoseRecord.setIncludeInGraph(cur.getInt(cur.getColumnIndex(columns[7])) == 1);
				objGlucoseRecord.setAddedManually(cur.getString(cur.getColumnIndex(columns[8])));
				objGlucoseRecord.setIsUpdatedManually(cur.getInt(cur.getColumnIndex(columns[9])) == 1);
				objGlucoseRecord.setDeviceId(cur.getInt(cur.getColumnIndex(columns[10])));
				objGlucoseRecord.setDeviceClassDurationSettingId(cur.getInt(cur.getColumnIndex(columns[11])));
				objGlucoseRecord.setMarking(cur.getInt(cur.getColumnIndex(columns[12])));
				if (cur.getString(cur.getColumnIndex(columns[13])) != null)
					objGlucoseRecord.setCreatedDate(cur.getString(cur.getColumnIndex(columns[13])));
				if (cur.getString(cur.getColumnIndex(columns[14])) != null)
					objGlucoseRecord.setUpdatedDate(cur.getString(cur.getColumnIndex(columns[14])));
				objGlucoseRecord.setRevision(cur.getInt(cur.getColumnIndex(columns[15])));
				if (cur.getString(cur.getColumnIndex(columns[16])) != null)
					objGlucoseRecord.setDeletedDate(cur.getString(cur.getColumnIndex(columns[16])));
				objGlucoseRecord.setIsDeleted(cur.getInt(cur.getColumnIndex(columns[17])) == 1);
				if (cur.getString(cur.getColumnIndex(columns[18])) != null)
					objGlucoseRecord.setGlobalTime(cur.getString(cur.getColumnIndex(columns[18])));
				objGlucoseRecord.setIsNewRecord(cur.getInt(cur.getColumnIndex(columns[19])) == 1);
				objGlucoseRecord.setSource(cur.getString(cur.getColumnIndex(columns[20])));
				objGlucoseRecord.setUpdatedSource(cur.getString(cur.getColumnIndex(columns[21])));
				objGlucoseRecord.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(columns[22])));
				if (cur.getString(23) != null)
					objGlucoseRecord.setSerialNumber(cur.getString(cur.getColumnIndex(columns[23])));

				objGlucoseRecord.sethBA1c(cur.getFloat(cur.getColumnIndex("hBA1c")));
				objGlucoseRecord.setInsulin(cur.getFloat(cur.getColumnIndex("Insulin")));
				objGlucoseRecord.setBreadUnits(cur.getFloat(cur.getColumnIndex("BreadUnits")));
				objGlucoseRecord.setInsulinLong(cur.getFloat(cur.getColumnIndex("InsulinLong")));
				objGlucoseRecord.setSequenceNumber(cur.getInt(cur.getColumnIndex("SequenceNumber")));
				recordList.add(objGlucoseRecord);
			}
		}
		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return recordList;
	}

	public ArrayList<String> getGlucoseDateswithhBA1cForDiary(int mUserID) {
		SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
		// This matches getGlucoseDatesForDiary, but it keeps only days that have at least one
		// nonzero hBA1c.
		String query = " SELECT DISTINCT " + " strftime('%Y-%m-%d',MeasurementDate)" + " " + "FROM GlucoseMeasurements" + " where UserId = '" + mUserID + "' and ifnull(IsDeleted,0) = 0 and hBA1c!=0";
		Cursor cur = sdb.rawQuery(query, null);

		ArrayList<String> measurementDate = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				if (!TextUtils.isEmpty(cur.getString(0))) {
					measurementDate.add(cur.getString(0));
				}

			} while (cur.moveToNext());
		}

		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return measurementDate;
	}


	/**
	 * Returns at most one measurement of the current user: the latest by time on the start day or
	 * the end day, where today is used when toDate is null or empty.
	 */
	public ArrayList<GlucoseMeasurements> getBloodGlucoseDataForDates(String fromDate, String toDate) {
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

			String[] columns = new String[]{"GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber","hBA1c","BreadUnits","Insulin","InsulinLong","SequenceNumber"};

			String fromDateTime;
			if (fromDate != null) {
				// The first 16 characters of fromDate are kept, so it needs at least that many; a
				// shorter string throws here, outside the inner catch, and the exception leaves
				// the method. A null fromDate becomes an empty string, which fails to parse below,
				// so the method returns an empty list.
				fromDateTime = fromDate.substring(0, 16);
			} else {
				fromDateTime = "";
			}

			ArrayList<GlucoseMeasurements> measurementsArrayList = new ArrayList<>();
			Cursor cur = null;

			try {
				// Only rows whose day equals the start day or the end day match, not the days
				// between them, and limit 1 returns at most one record, the one with the greatest
				// MeasurementTime.
				String query = "SELECT * FROM GlucoseMeasurements where ifNull(IsDeleted, 0)=0 And UserId = "
						+ Constants.USER_ID
						+ " AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(fromDateTime)) + "') "
						+ "OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '";

				// Without an end date the latest record of the start day or of today is taken
				if (toDate != null && !toDate.equals("")) {
					// toDate must parse with DATE_FORMAT_YYYYMMDD. A ParseException is caught
					// below and yields an empty list.
					query += Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(toDate)) + "') " + " )order by MeasurementTime desc limit 1";
				} else {
					query += Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "') " + " ) order by MeasurementTime desc limit 1";
				}


				cur = db.rawQuery(query, null);

				if (cur != null && cur.getCount() > 0) {
					measurementsArrayList = new ArrayList<>();
					while (cur.moveToNext()) {
						GlucoseMeasurements measurement = new GlucoseMeasurements();
						measurement.setGlucoseMeasurementID(cur.getInt(cur.getColumnIndex(columns[0])));
						measurement.setUserId(cur.getInt(cur.getColumnIndex(columns[1])));
						measurement.setMeasurementDate(cur.getString(cur.getColumnIndex(columns[2])));
						measurement.setMeasurementTime(cur.getString(cur.getColumnIndex(columns[3])));
						measurement.setSugarLevelMgDL(cur.getFloat(cur.getColumnIndex(columns[4])));
						measurement.setSugarLevelMMOLL(cur.getFloat(cur.getColumnIndex(columns[5])));
						measurement.setComment(cur.getString(cur.getColumnIndex(columns[6])));
						measurement.setIncludeInGraph((cur.getInt(cur.getColumnIndex(columns[7])) == 1));
						measurement.setAddedManually(cur.getString((cur.getColumnIndex(columns[8]))));
						measurement.setIsUpdatedManually((cur.getInt(cur.getColumnIndex(columns[9])) == 1));
						measurement.setDeviceId(cur.getInt(cur.getColumnIndex(columns[10])));
						measurement.setDeviceClassDurationSettingId(cur.getInt(cur.getColumnIndex(columns[11])));
						measurement.setMarking(cur.getInt(cur.getColumnIndex(columns[12])));
						if (cur.getString(cur.getColumnIndex(columns[13])) != null)
							measurement.setCreatedDate(cur.getString(cur.getColumnIndex(columns[13])));
						if (cur.getString(cur.getColumnIndex(columns[14])) != null)
							measurement.setUpdatedDate(cur.getString(cur.getColumnIndex(columns[14])));
						measurement.setRevision(cur.getInt(cur.getColumnIndex(columns[15])));
						if (cur.getString(cur.getColumnIndex(columns[16])) != null)
							measurement.setDeletedDate(cur.getString((cur.getColumnIndex(columns[16]))));
						measurement.setIsDeleted((cur.getInt(cur.getColumnIndex(columns[17])) == 1));
						if (cur.getString(cur.getColumnIndex(columns[18])) != null)
							measurement.setGlobalTime(cur.getString(cur.getColumnIndex(columns[18])));
						measurement.setIsNewRecord((cur.getInt(cur.getColumnIndex(columns[19])) == 1));
						measurement.setSource(cur.getString(cur.getColumnIndex(columns[20])));
						measurement.setUpdatedSource(cur.getString(cur.getColumnIndex(columns[21])));
						measurement.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(columns[22])));
						if (cur.getString(23) != null)
							measurement.setSerialNumber(cur.getString(cur.getColumnIndex(columns[23])));

						measurement.sethBA1c(cur.getFloat(cur.getColumnIndex("hBA1c")));
						measurement.setInsulin(cur.getFloat(cur.getColumnIndex("Insulin")));
						measurement.setBreadUnits(cur.getFloat(cur.getColumnIndex("BreadUnits")));
						measurement.setInsulinLong(cur.getFloat(cur.getColumnIndex("InsulinLong")));
						measurement.setSequenceNumber(cur.getInt(cur.getColumnIndex("SequenceNumber")));

						measurementsArrayList.add(measurement);
					}
				}

			} catch (Exception ex) {
				// Any failure from parsing or the query is logged, and the list built so far is
				// returned, which may be empty.
				log.error(TAG + " getBloodGlucoseDataForDates error : " + ex.getMessage());
			} finally {
				// The finally block closes the cursor and releases the database once, whether or
				// not the query failed.
				if (cur != null && !cur.isClosed()) cur.close();
				DatabaseManager.getInstance().closeDatabase();
			}

			return measurementsArrayList;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	 public String getSource(String declerationId) {
	        // The source is the app type and version, then the device id, then "GLM", then the
	        // declaration id; getUpdatedSource finds the suffix by looking for "GLM", so the
	        // marker must stay in place.
	        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM" + declerationId;
	        return source;
	    }

	public String getUpdatedSource(String updatedSouce) {
		String source = updatedSouce;
		// Everything before the first "GLM" is replaced by the current app prefix, and "GLM" with
		// its suffix is kept, so a source written elsewhere is re-stamped with this app's type,
		// version and device id. Null, empty or marker-free input is returned unchanged.
		if (!TextUtils.isEmpty(updatedSouce) && updatedSouce.contains("GLM")) {
			int startIndex = updatedSouce.indexOf("GLM");
			String declerationId = updatedSouce.substring(startIndex, updatedSouce.length());
			source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID+ declerationId;
		}
		return source;
		
	}
	 // Day timestamps (ms) of the user's glucose measurements within the valid range of the display unit, newest first
    public ArrayList<Long> getGlucoseDetailForDayGraph() {
        Cursor cur = null;
        ArrayList<Long> recordList = new ArrayList<Long>();

        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        // Any DisplayUnit other than these two leaves cur null, and an empty list is returned.
        // Both ranges are inclusive: 20 to 630 for mg/dL and 1.1 to 35.0 for mmol/L.
        if (Constants.DisplayUnit.equals("mg_dL")) {
            // strftime('%s') gives seconds since the epoch, and *1000 turns them into
            // milliseconds. Grouping by date gives one row per day, but the MeasurementDate read
            // for that day comes from one of its rows, so it is not necessarily midnight.
            cur = sdb.rawQuery("Select  strftime ('%s', MeasurementDate)*1000 as Date From GlucoseMeasurements " +
                    "where UserId = "+Constants.USER_ID+
                    " AND SugarLevel_mgdl >= 20 AND SugarLevel_mgdl <= 630 " +
                    "and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) Order By date(MeasurementDate) desc",null);


        } else if (Constants.DisplayUnit.equals("mmol_L")) {
            cur = sdb.rawQuery("Select  strftime ('%s', MeasurementDate)*1000 as Date From GlucoseMeasurements " +
                    "where UserId = "+Constants.USER_ID+
                    " AND SugarLevel_mmol >= 1.1 AND SugarLevel_mmol <= 35.0 " +
                    "and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) Order By date(MeasurementDate) desc", null);


        }
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    recordList.add(Long.valueOf(cur.getLong(cur.getColumnIndex("Date"))));
                }
            }
            cur.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return recordList;
    }

}
