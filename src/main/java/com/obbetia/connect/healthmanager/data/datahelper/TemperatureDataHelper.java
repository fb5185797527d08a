/*
 * Reads and writes the TemperatureMeasurements table and its companions (MeasurementMedicationRef,
 * Medication, TemperatureSettings, DeviceClassDurationSettings and five per-period average
 * tables), and shapes the results for list and chart screens. Inserts, updates and soft deletes
 * set IsDeleted=1 instead of removing rows. Several of these paths then turn the changed row into
 * JSON through CommonDataHelper.getJSONString and append it to SynchronizationQueue. Measurement
 * and settings rows carry a Source string made of app type/version, device id, a "TEM" or "TMS"
 * marker and a record number, and updates rebuild UpdatedSource from that marker onward. Database
 * methods take a handle from DatabaseManager.openDatabase and call closeDatabase before returning,
 * often nested inside another method's open handle, and most queries select the user in
 * Constants.USER_ID.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.TemperatureMeasurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold only the Context and column-name strings, and all data lives in the database.
 * Because the column names are instance fields, callers read them through an instance.
 */
public class TemperatureDataHelper
{
	/**
	 * Display labels for the measurement-type selector. getTempretureDates and
	 * getTempretureMeasurmentListFromStartDateToEndDate map the forhead label to MeasurementType
	 * 1, ear to 2 and object to 3, and any other label falls through to 0.
	 */
	public static final String EAR_TEMPERATURE = "ear temperature";
	public static final String FORHEAD_TEMPERATURE = "forhead temperature";
	public static final String OBJECT_TEMPERATURE = "object temperature";
	private static final String TAG = "TemperatureDataHelper";
	/**
	 * Marker placed between the device id and the record number in a measurement's Source.
	 * getSourceString writes it, and getUpdatedSource and getContentValuesForTMMeasurementUpdate
	 * cut Source at its first occurrence.
	 */
	public static final String TEMPERATURE_MEASUREMENT_TEM = "TEM";
	/**
	 * Same role as TEM for TemperatureSettings rows: insertTemperatureSetting builds Source with
	 * it and updateTemperatureUnit looks for it when rebuilding UpdatedSource.
	 */
	public static final String TEMPERATURE_SETTING_TMS = "TMS";
	/**
	 * JSON keys of the graph point objects. The graph methods write the same text as literals, so
	 * a rename here has to be repeated there.
	 */
	public static final String XVALUES = "xValue";
	public static final String YVALUES = "yValue";
	private SimpleDateFormat dateFormat;

	/**
	 * Handed to CommonDataHelper.getJSONString by manageHistory, manageHistoryTemperatureSettings,
	 * deleteMedicationRef and manageHistoryTemperatureUnit when they serialize rows for the
	 * synchronization queue.
	 */
	Context	context	= null;

	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	/**
	 * This table-name string shares its name with the imported TemperatureMeasurements class. In
	 * expression positions such as database.insert(TemperatureMeasurements, ...) Java resolves the
	 * name to this field, while in type positions it still means the class.
	 */
	String TemperatureMeasurements = "TemperatureMeasurements";
	/**
	 * Column names are concatenated into SQL text and also used as ContentValues keys and cursor
	 * lookups, so each must match the schema exactly. Cursor.getColumnIndex returns -1 for a name
	 * the query did not produce.
	 */
	public String COL_TemperatureMeasurementID = "TemperatureMeasurementID";
	String COL_UserId = "UserId";
	public String COL_MeasurementDate = "MeasurementDate";
	public String COL_MeasurementTime = "MeasurementTime";
	public String COL_Fahrenheit = "Fahrenheit";
	public String COL_Celsius = "Celsius";
	String COL_HasFever = "HasFever";
	public String COL_MeasurementType = "MeasurementType";
	public String COL_Comment = "Comment";
	public String COL_IncludeInGraph = "IncludeInGraph";
	public String COL_IsAddedManually = "IsAddedManually";
	public String COL_IsUpdatedManually = "IsUpdatedManually";
	public String COL_DeviceId = "DeviceId";
	String COL_CreatedDate = "CreatedDate";
	public String COL_UpdatedDate = "UpdatedDate";
	String COL_Revision = "Revision";
	String COL_DeletedDate = "DeletedDate";
	public String COL_IsDeleted = "IsDeleted";
	String COL_GlobalTime = "GlobalTime";
	public String COL_IsNewRecord = "IsNewRecord";
	public String DEVICECLASS_DURATION_SETTING_ID = "DeviceClassDurationSettingId";
	String COL_Source = "Source";
	public String COL_UpdatedSource = "UpdatedSource";
	public String COL_DeviceClientRelationshipId = "DeviceClientRelationshipId";
	/**
	 * Keys used against the Medication and MeasurementMedicationRef tables rather than
	 * TemperatureMeasurements. TEMPERATURE_MEASUREMENT_ID repeats the text of
	 * COL_TemperatureMeasurementID because the ref table names its link column the same way.
	 */
	public final String MEDICATIONID = "MedicationId";
	public final String TEMPERATURE_MEASUREMENT_ID = "TemperatureMeasurementID";
	public final String GLOBALTIME = "GlobalTime";
	public final String USERID = "UserId";
	public final String DOSE = "Dose";
	public final String DOSE_UNIT = "DoseUnit";
	public final String HOW_OFTEN_TAKEN = "HowOftenTaken";
	public final String CREATED_DATE = "CreatedDate";
	public final String REVISION = "Revision";
	public final String SOURCE = "Source";
	private final Logger log = LoggerFactory.getLogger(TemperatureDataHelper.class);

	/**
	 * Keeps the Context for the synchronization-queue writers; no database work happens until a
	 * method is called.
	 */
	public TemperatureDataHelper(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Returns {MeasurementDate, MeasurementTime} of the current user's newest active row, chosen
	 * by sorting MeasurementTime as text descending with LIMIT 1. Both entries are empty strings
	 * when the user has no such row. Text order equals time order only while all values share the
	 * zero-padded yyyy-MM-dd HH:mm:ss layout that getDate parses.
	 */
	public String[] getUserDateTime()
	{
		String dateTime[] = new String[2];
		int uid = Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// IsDeleted=0 without ifnull leaves out rows whose IsDeleted is NULL, unlike the
		// ifnull(IsDeleted,0)=0 filters used by most other queries in this class.
		String selection = COL_UserId + "=" + uid + " AND " + COL_IsDeleted + "=0";
		String columns[] = { COL_MeasurementDate, COL_MeasurementTime };
		Cursor cursor = db.query(TemperatureMeasurements, columns, selection, null, null, null,
				COL_MeasurementTime + " DESC", "1");
		if (cursor.getCount() > 0)
		{
			// move cursor to first row
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				dateTime[0] = cursor.getString(cursor.getColumnIndex(columns[0]));
				dateTime[1] = cursor.getString(cursor.getColumnIndex(columns[1]));
			}
		}
		else
		{
			dateTime[0] = "";
			dateTime[1] = "";
		}

		// close cursor
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();

		return dateTime;
	}

	/**
	 * Inserts a manually entered measurement unless an active row of the current user already has
	 * the same date, time, Celsius and Fahrenheit. Returns the new row id, -1 for such a
	 * duplicate, or 0 when insert threw. Unlike the ContentValues overload, this path does not
	 * queue the row in SynchronizationQueue.
	 */
	public int insertTempratureMeasurement(TemperatureMeasurements temperatureMeasurement) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		if (!isTemperatureMeasurementDataDuplicate(database, temperatureMeasurement.getMeasurementDate(), temperatureMeasurement.getMeasurementTime(),temperatureMeasurement.getCelsius(),temperatureMeasurement.getFahrenheit())) {
			// isAddedManually=true stores IsAddedManually as 1. The builder also reads the table's
			// current maximum id to form Source, opening its own database handle while this one is
			// held.
			ContentValues values = getContentValuesForTemperatureMeasurements(temperatureMeasurement, true);
			int lastId = 0;
			try {
				// SQLiteDatabase.insert reports a failed insert by returning -1 instead of
				// throwing, so the caller sees the same -1 as for a duplicate.
				lastId = (int) database.insert(TemperatureMeasurements, null, values);
				// The shared graph flag is set once insert returns without throwing.
				// updateTemperatureMeasurement(TemperatureMeasurements, int) and the device import
				// set the same flag.
				Constants.isTemperatureGraphNeedToUpdate = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}

			return lastId;
		} else {
			// The duplicate branch releases the handle opened above itself, because the
			// try/finally covers only the insert branch.
			DatabaseManager.getInstance().closeDatabase();
			return -1;
		}
	}
	
	/**
	 * Inserts a temperature measurement from content values and queues it for synchronization.
	 * 
	 * @param values
	 * @return inserted row id, or -1 if the measurement already exists
	 */
	public int insertTempratureMeasurement(ContentValues values) {
		// values must contain MeasurementDate, MeasurementTime, Celsius and Fahrenheit.
		// getAsDouble returns null for a missing key, and unboxing that null into the double
		// parameter throws before anything is written.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		if (!isTemperatureMeasurementDataDuplicate(database, values.getAsString(COL_MeasurementDate), values.getAsString(COL_MeasurementTime),
				values.getAsDouble(COL_Celsius),values.getAsDouble(COL_Fahrenheit))) {
			int lastId = 0;
			try {
				lastId = (int) database.insert(TemperatureMeasurements, null, values);
				// Only a positive row id is queued. manageHistory opens its own handle while this
				// one is still open and rereads the row just written, so the queued JSON carries
				// the stored column values.
				if (lastId > 0) {
					manageHistory(lastId);
				}
				
			} catch (Exception e) {
				log.error(TAG + "_insertTempratureMeasurement", e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return lastId;
		} else {
			DatabaseManager.getInstance().closeDatabase();
			return -1;
		}
	}
	
	/**
	 * Queues the row with Resync 0.
	 */
	public void manageHistory(int measurementID) {
		manageHistory(measurementID, 0);
	}
	
	/**
	 * Reads the complete row by id and has CommonDataHelper turn the cursor into a JSON string
	 * tagged with the table name. It then appends an entry to SynchronizationQueue with the table
	 * name, that JSON and the Resync value. Callers invoke it after a successful insert, update or
	 * soft delete, so the queued data is the row's state after the change.
	 */
	public void manageHistory(int measurementID, int resync) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from " + TemperatureMeasurements + " Where " + COL_TemperatureMeasurementID
				+ "=" + measurementID, null);
		String data = CommonDataHelper.getJSONString(context, cursor, TemperatureMeasurements);
		ContentValues values = new ContentValues();
		// The queue entry's UserId comes from Constants.USER_ID, not from the row being queued.
		values.put("UserId", Constants.USER_ID);
		values.put("TableName", TemperatureMeasurements);
		values.put("RecordData", data);
		values.put("Resync", resync);
		database.insert("SynchronizationQueue", null, values);
		if (cursor != null)
			cursor.close();

		DatabaseManager.getInstance().closeDatabase();
		
	}
	
	/**
	 * Queues the TemperatureSettings row(s) of userId the same way manageHistory queues a
	 * measurement. The SELECT uses the userId argument while the queue entry's UserId is
	 * Constants.USER_ID, so the two differ when another user's settings are queued.
	 */
	public void manageHistoryTemperatureSettings(int userId, int resync) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureSettings Where UserId=" + userId, null);
		String data = CommonDataHelper.getJSONString(context, cursor, "TemperatureSettings");
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("TableName", "TemperatureSettings");
		values.put("RecordData", data);
		values.put("Resync", resync);
		database.insert("SynchronizationQueue", null, values);
		if (cursor != null)
			cursor.close();

		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Overwrites the row with measurementID using every column built by
	 * getContentValuesForTMMeasurementUpdate. Returns the number of rows changed, despite the
	 * lastId name. It sets the graph flag but does not queue the row; the ContentValues overload
	 * is the one that queues.
	 */
	public int updateTemperatureMeasurement(TemperatureMeasurements tmMeasurement, int measurementID) {
		// The id is copied into the model first so the object matches the row it is about to
		// overwrite.
		tmMeasurement.setTemperatureMeasurementID(measurementID);
		// The values are built before the database is opened. If the builder throws because Source
		// lacks the TEM marker, no handle has been taken that would need releasing.
		ContentValues values = getContentValuesForTMMeasurementUpdate(tmMeasurement);
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		int lastId = 0;
		try {
			lastId = database.update(TemperatureMeasurements, values, COL_TemperatureMeasurementID + " = ?",
					new String[] { String.valueOf(measurementID) });
			Constants.isTemperatureGraphNeedToUpdate = true;
		} catch (Exception e) {
			log.error(TAG + "_updateTemperatureMeasurement", e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return lastId;
	}
	
	/**
	 * Applies caller-built values to one row and queues the updated row through manageHistory when
	 * at least one row changed. Returns the number of rows changed, or 0 after an exception.
	 */
	public int updateTemperatureMeasurement(ContentValues values, int measurementID) {
		SQLiteDatabase db = null;
		int lastId = 0;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			lastId = db.update(TemperatureMeasurements, values,
					COL_TemperatureMeasurementID + "=" + measurementID, null);
			if (lastId > 0) {
				manageHistory(measurementID);
			}
		} catch (Exception e) {
			log.error(TAG + "_updateTemperatureMeasurement", e);
		} finally {
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return lastId;
	}
	
	/**
	 * Builds the values for a full overwrite of a measurement row from the model. Fever,
	 * include-in-graph and manual-entry flags are copied, IsUpdatedManually is forced to 1 and a
	 * null or empty comment becomes "". The audit fields from CreatedDate to GlobalTime are taken
	 * from the model as they stand, so whatever the model holds, nulls included, replaces the
	 * stored values.
	 */
	public ContentValues getContentValuesForTMMeasurementUpdate(TemperatureMeasurements temperatureMeasurements) {
		ContentValues values = new ContentValues();
		values.put(COL_UserId, temperatureMeasurements.getUserId());
		values.put(COL_MeasurementDate, temperatureMeasurements.getMeasurementDate());
		values.put(COL_MeasurementTime, temperatureMeasurements.getMeasurementTime());
		values.put(COL_Fahrenheit, temperatureMeasurements.getFahrenheit());
		values.put(COL_Celsius, temperatureMeasurements.getCelsius());
		values.put(COL_HasFever, temperatureMeasurements.isHasFever());

		Calendar prevCalendar = Calendar.getInstance();
		prevCalendar.setTime(getDate(temperatureMeasurements.getMeasurementTime()));
		prevCalendar.set(Calendar.SECOND, 0);

		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(getDate(temperatureMeasurements.getMeasurementTime()));
		nowCalendar.set(Calendar.SECOND, 0);

		long diff = prevCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
		int seconds = (int) (diff / 1000);

		if (temperatureMeasurements.getComment() != null
				&& !temperatureMeasurements.getComment().equalsIgnoreCase("")) {
			values.put(COL_Comment, temperatureMeasurements.getComment());
		} else {
			values.put(COL_Comment, "");
		}

		values.put(COL_IncludeInGraph, temperatureMeasurements.isIncludeInGraph());
		values.put(COL_IsAddedManually, temperatureMeasurements.isAddedManually());

		values.put(COL_IsUpdatedManually, 1);
		values.put(COL_MeasurementType, temperatureMeasurements.getMeasurementType());
		values.put(COL_DeviceId, temperatureMeasurements.getDeviceId());
		
		values.put(COL_CreatedDate, temperatureMeasurements.getCreatedDate());
		values.put(COL_UpdatedDate, temperatureMeasurements.getUpdatedDate());
		values.put(COL_DeletedDate, temperatureMeasurements.getDeletedDate());
		values.put(COL_Revision, temperatureMeasurements.getRevision());
		values.put(COL_IsDeleted, temperatureMeasurements.isDeleted());
		values.put(COL_GlobalTime, temperatureMeasurements.getGlobalTime());
		
		values.put(COL_Source, temperatureMeasurements.getSource());
		
		// UpdatedSource keeps Source from its first TEM marker to the end and prefixes the current
		// app type/version and device id. Example: Source "xyTEM0042" becomes APP_TYPE_AND_VERSION
		// + APP_DEVICE_ID + "TEM0042". When TEM is absent, indexOf returns -1 and substring(-1,
		// ...) throws StringIndexOutOfBoundsException, whereas getUpdatedSource returns such a
		// Source unchanged.
		String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
				+ temperatureMeasurements.getSource()
						.substring(temperatureMeasurements.getSource().indexOf(TEMPERATURE_MEASUREMENT_TEM), temperatureMeasurements.getSource().length());
		values.put(COL_UpdatedSource, updatedSource);
		
		values.put(COL_DeviceClientRelationshipId, temperatureMeasurements.getDeviceClientRelationshipId());
		return values;
	}
	
	/**
	 * Lists the id and name of each active medication linked to the measurement through an active
	 * MeasurementMedicationRef row, and returns an empty list when there is none. Dose fields stay
	 * unset for setMedicationData to fill.
	 */
	public ArrayList<Medication> getMedicationName(int measurementID)
	{
		ArrayList<Medication> tempMedication = new ArrayList<Medication>();
		Medication tempMedicationobj = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// Both tables' IsDeleted flags are tested with a plain =0, so a NULL flag hides the row.
		String query = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 " +
				"AND m.MedicationId=mref.MedicationId and TemperatureMeasurementID="+measurementID;
		Cursor cursor = db.rawQuery(
				query, null);
		if (cursor.getCount() != 0) { 
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					
					tempMedicationobj = new Medication();
					tempMedicationobj.setMedicationId(cursor.getInt(cursor
							.getColumnIndex(MEDICATIONID)));
					
					tempMedicationobj.setMedicationName(cursor.getString(cursor
							.getColumnIndex("MedicationName"))); 
					tempMedication.add(tempMedicationobj);
					
					// move to next row
					cursor.moveToNext();
				}
			}
		}
		// close cursor
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return tempMedication;
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and time zone, using a new formatter on
	 * each call. On a mismatch it prints the stack trace and returns null. A null argument makes
	 * SimpleDateFormat.parse throw NullPointerException, which this catch does not handle.
	 */
	public Date getDate(String day) {
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Returns the largest MeasurementMedicationId in the whole ref table, across all users and
	 * including soft-deleted rows.
	 */
	public int getMedicationRefMaxValue()
	{
		int max = 0;
		String selectQuery = "select max(MeasurementMedicationId) from MeasurementMedicationRef";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
			max = cursor.getInt(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return max;
	}
	/**
	 * This method is used to get temperature measurement value by using measurement
	 * id
	 * 
	 * @param measurementID
	 * @return ArrayList<TemperatureMeasurements>
	 */

	public ArrayList<TemperatureMeasurements> getTemperatureMeasurementById(
			int measurementID) {
		// Returns null, not an empty list, when the id has no active row with IncludeInGraph=1 or
		// when any step throws; otherwise it returns a one-element list. ifnull makes a NULL
		// IncludeInGraph count as 0, which excludes the row, and a NULL IsDeleted count as 0,
		// which keeps it. The ORDER BY and LIMIT work on rows sharing one id, so they pick at most
		// one.
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = null;
		try {
			String selectQuery = "Select * From "
					+ TemperatureMeasurements
					+ " where "
					+ COL_TemperatureMeasurementID
					+ " = ? and ifNull(IncludeInGraph,0) = 1 and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, MeasurementTime desc limit 1";
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(measurementID) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				TemperatureMeasurements temperatureMeasurements = null;
				temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
				temperatureMeasurements = new TemperatureMeasurements();
				temperatureMeasurements
						.setTemperatureMeasurementID(cursor.getInt(cursor
								.getColumnIndex(COL_TemperatureMeasurementID)));
				temperatureMeasurements.setUserId(cursor.getInt(cursor
						.getColumnIndex(COL_UserId)));
				temperatureMeasurements.setMeasurementDate(cursor.getString(cursor
						.getColumnIndex(COL_MeasurementDate)));
				temperatureMeasurements.setMeasurementTime(cursor.getString(cursor
						.getColumnIndex(COL_MeasurementTime)));
				temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor
						.getColumnIndex(COL_Fahrenheit)));
				temperatureMeasurements.setCelsius(cursor.getDouble(cursor
						.getColumnIndex(COL_Celsius)));
				temperatureMeasurements.setHasFever(cursor.getInt(cursor
						.getColumnIndex(COL_HasFever)) != 0);
				temperatureMeasurements
						.setMeasurementType(cursor.getInt(cursor
								.getColumnIndex(COL_MeasurementType)));
				temperatureMeasurements.setComment(cursor.getString(cursor
						.getColumnIndex(COL_Comment)));
				temperatureMeasurements.setIncludeInGraph(cursor.getInt(cursor
						.getColumnIndex(COL_IncludeInGraph)) != 0);
				temperatureMeasurements.setAddedManually(cursor.getInt(cursor
						.getColumnIndex(COL_IsAddedManually)) != 0);
				temperatureMeasurements.setDeviceId(cursor.getInt(cursor
						.getColumnIndex(COL_DeviceId)));
				// Nullable text columns are copied only when non-null, so the model keeps its own
				// default instead of receiving null; numeric columns are read directly.
				if (cursor.getString(cursor.getColumnIndex(COL_CreatedDate)) != null)
					temperatureMeasurements.setCreatedDate(cursor.getString(cursor
							.getColumnIndex(COL_CreatedDate)));
				if (cursor.getString(cursor.getColumnIndex(COL_UpdatedDate)) != null)
					temperatureMeasurements.setUpdatedDate(cursor.getString(cursor
							.getColumnIndex(COL_UpdatedDate)));
				if (cursor.getString(cursor.getColumnIndex(COL_DeletedDate)) != null)
					temperatureMeasurements.setDeletedDate(cursor.getString(cursor
							.getColumnIndex(COL_DeletedDate)));
				temperatureMeasurements.setRevision(cursor.getInt(cursor
						.getColumnIndex(COL_Revision)));
				temperatureMeasurements.setDeleted(cursor.getInt(cursor
						.getColumnIndex(COL_IsDeleted)) != 0);
				if (cursor.getString(cursor.getColumnIndex(COL_GlobalTime)) != null)
					temperatureMeasurements.setGlobalTime(cursor.getString(cursor
							.getColumnIndex(COL_GlobalTime)));
				if (cursor.getString(cursor.getColumnIndex(COL_Source)) != null)
					temperatureMeasurements.setSource(cursor.getString(cursor
							.getColumnIndex(COL_Source)));
				if (cursor.getString(cursor.getColumnIndex(COL_UpdatedSource)) != null)
					temperatureMeasurements.setUpdatedSource(cursor.getString(cursor
							.getColumnIndex(COL_UpdatedSource)));
				temperatureMeasurements.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(COL_DeviceClientRelationshipId)));

				temperatureMeasurementsList.add(temperatureMeasurements);
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "_getTemperatureMeasurementById() - ", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return temperatureMeasurementsList;
	}

	/**
	 * Returns the user's temperature measurements other than the given one, taken at or
	 * before the given time, newest first.
	 * 
	 * @param measurementId
	 * @param dateTime
	 * @param limit
	 * @return ArrayList<TemperatureMeasurements>
	 */
	public ArrayList<TemperatureMeasurements> getTemperatureListByMeasurementDate(int measurementId,
			String dateTime, int limit) {
		// dateTime is compared as text against MeasurementTime, so it must use the stored layout.
		// A row stamped exactly at dateTime is included because the test is <=. IncludeInGraph is
		// not checked, so rows hidden from graphs still appear.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
		try {
			String columns[] = { COL_TemperatureMeasurementID, COL_UserId, COL_MeasurementDate,
					COL_MeasurementTime, COL_Fahrenheit, COL_Celsius, COL_HasFever, COL_MeasurementType, COL_Comment,
					COL_IncludeInGraph, COL_IsAddedManually, COL_IsUpdatedManually, COL_DeviceId, COL_CreatedDate,
					COL_UpdatedDate, COL_Revision, COL_DeletedDate, COL_IsDeleted, COL_GlobalTime, COL_IsNewRecord,
					COL_Source, COL_UpdatedSource, COL_DeviceClientRelationshipId };
			// The user id and the excluded measurement id are concatenated as integers; only
			// dateTime travels as a bound argument.
			String selection = COL_UserId + " = " + Constants.USER_ID + " AND " + COL_TemperatureMeasurementID
					+ " != " + measurementId + " AND "
					+ "ifnull(IsDeleted,0) = 0 AND " + COL_MeasurementTime + " <= ?";
			// Newest first by MeasurementTime text; the limit is handed to the LIMIT clause as a
			// string.
			Cursor cursor = database.query(TemperatureMeasurements, columns, selection, new String[] { dateTime }, null, null,
					COL_MeasurementTime + " DESC", String.valueOf(limit));
			if (cursor != null && cursor.getCount() > 0) {
				SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// moveToNext from the cursor's initial before-first position visits each returned
				// row once.
				while (cursor.moveToNext()) {
					TemperatureMeasurements temperatureMeasurements = new TemperatureMeasurements();
					temperatureMeasurements.setTemperatureMeasurementID(cursor.getInt(cursor.
							getColumnIndex(columns[0])));
					temperatureMeasurements.setUserId(cursor.getInt(cursor.
							getColumnIndex(columns[1])));
					temperatureMeasurements.setMeasurementDate(cursor.getString(cursor.
							getColumnIndex(columns[2])));
					temperatureMeasurements.setMeasurementTime(cursor.getString(cursor.
							getColumnIndex(columns[3])));
					temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor.
							getColumnIndex(columns[4])));
					temperatureMeasurements.setCelsius(cursor.getDouble(cursor.
							getColumnIndex(columns[5])));
					temperatureMeasurements.setHasFever(cursor.getInt(cursor.
							getColumnIndex(columns[6])) == 1);
					temperatureMeasurements.setMeasurementType(cursor.getInt(cursor
							.getColumnIndex(columns[7])));
					temperatureMeasurements.setComment(cursor.getString(cursor.
							getColumnIndex(columns[8])));
					temperatureMeasurements.setIncludeInGraph(cursor.getInt(cursor.
							getColumnIndex(columns[9])) == 1);
					temperatureMeasurements.setAddedManually(cursor.getInt(cursor.
							getColumnIndex(columns[10])) == 1);
					temperatureMeasurements.setUpdatedManually(cursor.getInt(cursor.
							getColumnIndex(columns[11])) == 1);
					temperatureMeasurements.setDeviceId(cursor.getInt(cursor.
							getColumnIndex(columns[12])));
					temperatureMeasurements.setCreatedDate(cursor.getString(cursor.
							getColumnIndex(columns[13])));
					temperatureMeasurements.setUpdatedDate(cursor.getString(cursor.
							getColumnIndex(columns[14])));
					temperatureMeasurements.setRevision(cursor.getInt(cursor.
							getColumnIndex(columns[15])));
					temperatureMeasurements.setDeletedDate(cursor.getString(cursor.
							getColumnIndex(columns[16])));
					temperatureMeasurements.setDeleted(cursor.getInt(cursor.
							getColumnIndex(columns[17])) == 1);
					temperatureMeasurements.setGlobalTime(cursor.getString(cursor.
							getColumnIndex(columns[18])));
					temperatureMeasurements.setNewRecord(cursor.getInt(cursor.
							getColumnIndex(columns[19])) == 1);
					temperatureMeasurements.setSource(cursor.getString(cursor.
							getColumnIndex(columns[20])));
					temperatureMeasurements.setUpdatedSource(cursor.getString(cursor.
							getColumnIndex(columns[21])));
					temperatureMeasurements.setDeviceClientRelationshipId(cursor.getInt(cursor
							.getColumnIndex(columns[22])));
					temperatureMeasurementsList.add(temperatureMeasurements);
				}
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "getTempretureMeasurmentListByMeasurementDate() - ", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return temperatureMeasurementsList;
	}

	/**
	 * No-limit form: -1 leaves out the LIMIT clause.
	 */
	public ArrayList<TemperatureMeasurements> getAllTempreturedata() {
		return getAllTempreturedata(-1);
	}

	/**
	 * It will return all temperature measurements of the user, newest first
	 * 
	 * @param limit -1 for no limit
	 * @return ArrayList<TemperatureMeasurements>
	 */
	public ArrayList<TemperatureMeasurements> getAllTempreturedata(int limit) {

		// Only id, date, time, both temperatures, fever and manual-entry flags are filled; other
		// model fields keep their defaults. Rows are ordered by the calendar day of
		// MeasurementDate, then by MeasurementTime, then by id, all descending. Readings stamped
		// with identical times therefore come out with the higher id first.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String columns[] = { COL_TemperatureMeasurementID, COL_MeasurementDate, COL_MeasurementTime, COL_Fahrenheit,
				COL_Celsius, 
				COL_HasFever, COL_IsAddedManually};
		
		// it will select the temperature measurement based on user id
		String selection = COL_UserId + "=" + Constants.USER_ID +
				" AND IsDeleted=0";
		// limit is appended as raw text: -1 leaves the clause out and any other value becomes "
		// limit N ", so 0 returns no rows.
		String query = "Select * From " + TemperatureMeasurements + " where " + COL_UserId + " = " + Constants.USER_ID +
				 " and ifnull(IsDeleted,0) = 0 Order By date(" + COL_MeasurementDate + ") desc, " + 
				 COL_MeasurementTime + " desc, " + COL_TemperatureMeasurementID + " desc " + (limit == -1 ? "" : " limit " + limit + " ");		
		Cursor cursor = database.rawQuery(query, null);
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
		if (cursor != null && cursor.getCount() > 0) {
			temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
			while (cursor.moveToNext()) {
				TemperatureMeasurements temperatureMeasurements = new TemperatureMeasurements();
				temperatureMeasurements.setTemperatureMeasurementID(cursor.getInt(cursor
						.getColumnIndex(columns[0])));
				temperatureMeasurements.setMeasurementDate(cursor.getString(cursor
						.getColumnIndex(columns[1])));
				temperatureMeasurements.setMeasurementTime(cursor.getString(cursor
						.getColumnIndex(columns[2])));
				temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor
						.getColumnIndex(columns[3])));
				temperatureMeasurements.setCelsius(cursor.getDouble(cursor
						.getColumnIndex(columns[4])));
				temperatureMeasurements.setHasFever(cursor.getInt(cursor
						.getColumnIndex(columns[5])) == 1);
				temperatureMeasurements.setAddedManually(cursor.getInt(cursor
						.getColumnIndex(columns[6])) == 1);
				temperatureMeasurementsList.add(temperatureMeasurements);
			}
		}
					
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return temperatureMeasurementsList;
	}

	/**
	 * Returns the user's temperature measurements other than the given one, taken at or
	 * before the given time, newest first.
	 * 
	 * @param measuremntId
	 * @param MeasurementTime
	 * @param limit
	 * @return ArrayList<TemperatureMeasurements>
	 */
	public ArrayList<TemperatureMeasurements> getTempretureMeasurmentListByMeasurementTime(
			int measuremntId, String MeasurementTime, int limit) {
		// Same selection, ordering, limit and column mapping as
		// getTemperatureListByMeasurementDate, differing only in the logged tag, so a change to
		// one query belongs in both.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
		try {
			String columns[] = { COL_TemperatureMeasurementID, COL_UserId, COL_MeasurementDate,
					COL_MeasurementTime, COL_Fahrenheit, COL_Celsius, COL_HasFever, COL_MeasurementType, COL_Comment,
					COL_IncludeInGraph, COL_IsAddedManually, COL_IsUpdatedManually, COL_DeviceId, COL_CreatedDate,
					COL_UpdatedDate, COL_Revision, COL_DeletedDate, COL_IsDeleted, COL_GlobalTime, COL_IsNewRecord,
					COL_Source, COL_UpdatedSource, COL_DeviceClientRelationshipId };
			String selection = COL_UserId + " = " + Constants.USER_ID + " AND "
					+ COL_TemperatureMeasurementID + " != " + measuremntId + " AND "
					+ "ifnull(IsDeleted,0) = 0" + " AND " + COL_MeasurementTime
					+ " <= ?";
			Cursor cursor = database.query(TemperatureMeasurements, columns, selection, new String[] { MeasurementTime }, null, 
					null, COL_MeasurementTime + " DESC", String.valueOf(limit));
			if (cursor != null && cursor.getCount() > 0) {
				SimpleDateFormat mFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

				while (cursor.moveToNext()) {
					TemperatureMeasurements temperatureMeasurements = new TemperatureMeasurements();
					temperatureMeasurements.setTemperatureMeasurementID(cursor.getInt(cursor
							.getColumnIndex(columns[0])));
					temperatureMeasurements.setUserId(cursor.getInt(cursor
							.getColumnIndex(columns[1])));
					temperatureMeasurements.setMeasurementDate(cursor.getString(cursor
							.getColumnIndex(columns[2])));
					temperatureMeasurements.setMeasurementTime(cursor.getString(cursor
							.getColumnIndex(columns[3])));
					temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor
							.getColumnIndex(columns[4])));
					temperatureMeasurements.setCelsius(cursor.getDouble(cursor
							.getColumnIndex(columns[5])));
					temperatureMeasurements.setHasFever(cursor.getInt(cursor
							.getColumnIndex(columns[6])) == 1);
					temperatureMeasurements
							.setMeasurementType(cursor.getInt(cursor
									.getColumnIndex(columns[7])));
					temperatureMeasurements.setComment(cursor.getString(cursor
							.getColumnIndex(columns[8])));
					temperatureMeasurements.setIncludeInGraph(cursor.getInt(cursor
							.getColumnIndex(columns[9])) == 1);
					temperatureMeasurements.setAddedManually(cursor.getInt(cursor
							.getColumnIndex(columns[10])) == 1);
					temperatureMeasurements.setUpdatedManually(cursor.getInt(cursor
							.getColumnIndex(columns[11])) == 1);
					temperatureMeasurements.setDeviceId(cursor.getInt(cursor
							.getColumnIndex(columns[12])));
					temperatureMeasurements.setCreatedDate(cursor.getString(cursor
							.getColumnIndex(columns[13])));
					temperatureMeasurements.setUpdatedDate(cursor.getString(cursor
							.getColumnIndex(columns[14])));
					temperatureMeasurements.setRevision(cursor.getInt(cursor
							.getColumnIndex(columns[15])));
					temperatureMeasurements.setDeletedDate(cursor.getString(cursor
							.getColumnIndex(columns[16])));
					temperatureMeasurements.setDeleted(cursor.getInt(cursor
							.getColumnIndex(columns[17])) == 1);
					temperatureMeasurements.setGlobalTime(cursor.getString(cursor
							.getColumnIndex(columns[18])));
					temperatureMeasurements.setNewRecord(cursor.getInt(cursor
							.getColumnIndex(columns[19])) == 1);
					temperatureMeasurements.setSource(cursor.getString(cursor
							.getColumnIndex(columns[20])));
					temperatureMeasurements.setUpdatedSource(cursor.getString(cursor
							.getColumnIndex(columns[21])));
					temperatureMeasurements.setDeviceClientRelationshipId(cursor.getInt(cursor
							.getColumnIndex(columns[22])));
					temperatureMeasurementsList.add(temperatureMeasurements);
				}
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "_getTempMeasurmentListByMeasurementTime()", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return temperatureMeasurementsList;
	}
	
	/**
	 * Lists the distinct days on which userId has active readings of the type chosen by
	 * selectedCombo, oldest first. An unmatched label selects MeasurementType 0, and a null label
	 * throws NullPointerException at the first equals.
	 */
	public ArrayList<String> getTempretureDates(int userId, String selectedCombo) {
		
		int measurementType = 0;
		if (selectedCombo.equals(FORHEAD_TEMPERATURE)) {
			measurementType = 1;
		} else if (selectedCombo.equals(EAR_TEMPERATURE)) {
			measurementType = 2;
		} else if (selectedCombo.equals(OBJECT_TEMPERATURE)) {
			measurementType = 3;
		}
		ArrayList<String> date_list = new ArrayList<String>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			// DISTINCT and ORDER BY act on the full MeasurementDate text, and IsDeleted is tested
			// without ifnull. The cut to ten characters happens afterwards in Java, so a
			// "yyyy-MM-dd HH:mm:ss" value is reduced to its "yyyy-MM-dd" part.
			String selectQuery = "Select DISTINCT " + COL_MeasurementDate
					+ " from " + TemperatureMeasurements + " where " + COL_UserId
					+ " = " + userId
					+ " and " + COL_MeasurementType + "=" + measurementType
					+ " and " + COL_IsDeleted + "=0"
					+ " order by " + COL_MeasurementDate;
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// A NULL value, or one shorter than ten characters, makes this line throw. The
					// catch then logs the error and returns the dates collected up to that row.
					date_list.add(cursor.getString(
							cursor.getColumnIndex(COL_MeasurementDate)).substring(0, 10));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "_getTemperetureDates() - ", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return date_list;
	}

	/*
	 * It is used for temperature select date range chart data
	 */
	public ArrayList<TemperatureMeasurements> getTempretureMeasurmentListFromStartDateToEndDate(
			String selectedStartDate, String selectedEndDate, int limit, String selectedCombo) {
		
		// Maps the label to a MeasurementType as getTempretureDates does, then returns that type's
		// active readings whose MeasurementTime text lies between the two bounds inclusive, newest
		// first. A limit of 0 or less returns every match; otherwise at most limit rows come back.
		// Example: the bounds "yyyy-MM-dd 00:00:00" and "yyyy-MM-dd 23:59:59" of one day select
		// that day's readings.
		int measurementType = 0;
		if (selectedCombo.equals(FORHEAD_TEMPERATURE)) {
			measurementType = 1;
		} else if (selectedCombo.equals(EAR_TEMPERATURE)) {
			measurementType = 2;
		} else if (selectedCombo.equals(OBJECT_TEMPERATURE)) {
			measurementType = 3;
		}
		
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
		try {
			String columns[] = { COL_TemperatureMeasurementID, COL_MeasurementDate, COL_MeasurementTime,
					COL_Fahrenheit, COL_Celsius, COL_HasFever, COL_Comment, COL_IncludeInGraph,
					COL_IsAddedManually, COL_MeasurementType };
			String selection = COL_UserId + " = " + Constants.USER_ID
					+ " AND " + COL_MeasurementType + "=" + measurementType +
					" AND " + "ifnull(IsDeleted,0) = 0" +
					" AND " + COL_MeasurementTime
					+ " >= ?" + " AND "
					+ COL_MeasurementTime + " <= ?";
			// The two query calls differ only in the last argument, where null means no LIMIT.
			Cursor cursor = (limit <= 0) ? database.query(TemperatureMeasurements,
					columns, selection, new String[] { selectedStartDate, selectedEndDate }, null, null,
					COL_MeasurementTime + " DESC", null) : database.query(
					TemperatureMeasurements, columns, selection, new String[] { selectedStartDate, selectedEndDate }, null,
					null, COL_MeasurementTime + " DESC", String.valueOf(limit));
			if (cursor != null && cursor.getCount() > 0) {
				temperatureMeasurementsList.clear();
				SimpleDateFormat mFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

				while (cursor.moveToNext()) {
					TemperatureMeasurements temperatureMeasurements = new TemperatureMeasurements();
					temperatureMeasurements.setTemperatureMeasurementID(cursor.getInt(cursor
							.getColumnIndex(columns[0])));
					temperatureMeasurements.setMeasurementDate(cursor.getString(cursor
							.getColumnIndex(columns[1])));
					temperatureMeasurements.setMeasurementTime(cursor.getString(cursor
							.getColumnIndex(columns[2])));
					temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor
							.getColumnIndex(columns[3])));
					temperatureMeasurements.setCelsius(cursor.getDouble(cursor
							.getColumnIndex(columns[4])));
					temperatureMeasurements.setHasFever(cursor.getInt(cursor
							.getColumnIndex(columns[5])) == 1);
					temperatureMeasurements.setComment(cursor.getString(cursor
							.getColumnIndex(columns[6])));
					temperatureMeasurements.setIncludeInGraph(cursor.getInt(cursor
							.getColumnIndex(columns[7])) == 1);
					temperatureMeasurements.setAddedManually(cursor.getInt(cursor
							.getColumnIndex(columns[8])) == 1);
					temperatureMeasurements
							.setMeasurementType(cursor.getInt(cursor
									.getColumnIndex(columns[9])));
					temperatureMeasurementsList.add(temperatureMeasurements);
				}
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "_getTemperetureMeasurmentListFromStartDateToEndDate()", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return temperatureMeasurementsList;
	}

	
	/**
	 * It will return the temperature measurement with the given MeasurementId
	 * 
	 * @param MeasurementId
	 * @return ArrayList<TemperatureMeasurements>, or null if not found
	 */
	public ArrayList<TemperatureMeasurements> getSelectedMeasurement(int MeasurementId) {
		// No IsDeleted test is made, so a soft-deleted row is still returned. Only the eight
		// selected fields are set, and the model's id stays unset.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String columns[] = { COL_MeasurementDate,
				COL_MeasurementTime, COL_Fahrenheit, COL_Celsius, COL_HasFever, COL_Comment, COL_Source,
				COL_IsAddedManually };
		String[] args = { MeasurementId + "" };
		Cursor cursor = database.query(TemperatureMeasurements, columns,
				COL_TemperatureMeasurementID + "=?", args, null, null, COL_MeasurementTime
						+ " DESC");
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
			TemperatureMeasurements temperatureMeasurements = new TemperatureMeasurements();
			temperatureMeasurements.setMeasurementDate(cursor.getString(cursor
					.getColumnIndex(columns[0])));
			temperatureMeasurements.setMeasurementTime(cursor.getString(cursor
					.getColumnIndex(columns[1])));
			temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor
					.getColumnIndex(columns[2])));
			temperatureMeasurements.setCelsius(cursor.getDouble(cursor
					.getColumnIndex(columns[3])));
			temperatureMeasurements.setHasFever(cursor.getInt(cursor
					.getColumnIndex(columns[4])) == 1);
			temperatureMeasurements.setComment(cursor.getString(cursor
					.getColumnIndex(columns[5])));
			
			temperatureMeasurements.setSource(cursor.getString(cursor
					.getColumnIndex(columns[6])));
			temperatureMeasurements.setAddedManually(cursor.getInt(cursor
					.getColumnIndex(columns[7])) == 1);
			temperatureMeasurementsList.add(temperatureMeasurements);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return temperatureMeasurementsList;
	}
	

	/**
	 * It will mark the temperature measurement with the given MeasurementId as deleted
	 * 
	 * @param MeasurementId
	 * @return number of updated rows
	 */
	public int deleteTempMeasurementRecord(int MeasurementId) {
		// Reads the active row only to learn its Source. A missing or already deleted row leaves
		// the result at 0 and writes nothing. Linked MeasurementMedicationRef rows are not touched
		// here; deleteMedicationRef handles them.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		int lastId = 0;
		try {
			Cursor cursor = database.query(TemperatureMeasurements,
					new String[] { COL_TemperatureMeasurementID, COL_Source },
					COL_TemperatureMeasurementID + "=? AND " + COL_IsDeleted + "=0",
					new String[] { String.valueOf(MeasurementId) }, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String Source = cursor.getString(cursor.getColumnIndex(COL_Source));
				Date date = new Date();
				// UpdatedDate is local time in yyyy-MM-dd HH:mm:ss, while GlobalTime below is UTC
				// with milliseconds.
				String UpdatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
						+ "";
				SimpleDateFormat sdf;
				// Locale.US fixes the digit forms, and the zone is set to UTC so GlobalTime does
				// not depend on the device's zone setting.
				sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String GlobalTime = sdf.format(date) + "";
				// getUpdatedSource returns Source unchanged when it has no TEM marker.
				String UpdatedSource = getUpdatedSource(Source);
				ContentValues values = new ContentValues();
				values.put(COL_IsDeleted, 1);
				values.put(COL_UpdatedDate, UpdatedDate);
				values.put(COL_GlobalTime, GlobalTime);
				values.put(COL_UpdatedSource, UpdatedSource);
				lastId = database.update(TemperatureMeasurements, values, COL_TemperatureMeasurementID
						+ "=?", new String[] { String.valueOf(MeasurementId) });
				// The row is queued only when the update changed it.
				if (lastId > 0)
					manageHistory(MeasurementId);
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "_deleteTempMeasurementRecord() - ", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return lastId;
	}

	/**
	 * Same lookup as getTemperatureMeasurementById: active rows with IncludeInGraph=1, and null
	 * when no row is found. It differs in three ways: it also reads IsUpdatedManually, it leaves
	 * MeasurementType unset, and it has no try/catch, so query or column errors reach the caller.
	 */
	public ArrayList<TemperatureMeasurements> getTMMeasurementById(int measurementID) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = null;
		TemperatureMeasurements temperatureMeasurements = new TemperatureMeasurements();
		String selectQuery = "Select * From " + TemperatureMeasurements
				+ " where " + COL_TemperatureMeasurementID
				+ " = ? and ifNull(IncludeInGraph,0) = 1 and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, MeasurementTime desc limit 1";
		Cursor cursor = database
				.rawQuery(selectQuery,
						new String[] { String.valueOf(measurementID) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
			temperatureMeasurements.setTemperatureMeasurementID(cursor.getInt(cursor
					.getColumnIndex(COL_TemperatureMeasurementID)));
			temperatureMeasurements.setUserId(cursor.getInt(cursor
					.getColumnIndex(COL_UserId)));
			temperatureMeasurements.setMeasurementDate(cursor.getString(cursor
					.getColumnIndex(COL_MeasurementDate)));
			temperatureMeasurements.setMeasurementTime(cursor.getString(cursor
					.getColumnIndex(COL_MeasurementTime)));
			temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor
					.getColumnIndex(COL_Fahrenheit)));
			temperatureMeasurements.setCelsius(cursor.getDouble(cursor
					.getColumnIndex(COL_Celsius)));
			temperatureMeasurements.setHasFever(cursor.getInt(cursor
					.getColumnIndex(COL_HasFever)) != 0);
			temperatureMeasurements.setComment(cursor.getString(cursor
					.getColumnIndex(COL_Comment)));
			temperatureMeasurements.setIncludeInGraph(cursor.getInt(cursor
					.getColumnIndex(COL_IncludeInGraph)) != 0);
			temperatureMeasurements.setAddedManually(cursor.getInt(cursor
					.getColumnIndex(COL_IsAddedManually)) != 0);
			temperatureMeasurements.setUpdatedManually(cursor.getInt(cursor
					.getColumnIndex(COL_IsUpdatedManually)) != 0);
			temperatureMeasurements.setDeviceId(cursor.getInt(cursor
					.getColumnIndex(COL_DeviceId)));
			if (cursor.getString(cursor.getColumnIndex(COL_CreatedDate)) != null)
				temperatureMeasurements.setCreatedDate(cursor.getString(cursor
						.getColumnIndex(COL_CreatedDate)));
			if (cursor.getString(cursor.getColumnIndex(COL_UpdatedDate)) != null)
				temperatureMeasurements.setUpdatedDate(cursor.getString(cursor
						.getColumnIndex(COL_UpdatedDate)));
			if (cursor.getString(cursor.getColumnIndex(COL_DeletedDate)) != null)
				temperatureMeasurements.setDeletedDate(cursor.getString(cursor
						.getColumnIndex(COL_DeletedDate)));
			temperatureMeasurements.setRevision(cursor.getInt(cursor
					.getColumnIndex(COL_Revision)));
			temperatureMeasurements.setDeleted(cursor.getInt(cursor
					.getColumnIndex(COL_IsDeleted)) != 0);
			if (cursor.getString(cursor.getColumnIndex(COL_GlobalTime)) != null)
				temperatureMeasurements.setGlobalTime(cursor.getString(cursor
						.getColumnIndex(COL_GlobalTime)));
			if (cursor.getString(cursor.getColumnIndex(COL_Source)) != null)
				temperatureMeasurements.setSource(cursor.getString(cursor
						.getColumnIndex(COL_Source)));
			if (cursor.getString(cursor.getColumnIndex(COL_UpdatedSource)) != null)
				temperatureMeasurements.setUpdatedSource(cursor.getString(cursor
						.getColumnIndex(COL_UpdatedSource)));
			temperatureMeasurements.setDeviceClientRelationshipId(cursor.getInt(cursor
					.getColumnIndex(COL_DeviceClientRelationshipId)));
			temperatureMeasurementsList.add(temperatureMeasurements);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return temperatureMeasurementsList;
	}
	
	/**
	 * Finds the DeviceClassDurationSettings window, for the current user's temperature device
	 * class, that contains the time of day of createdTime. Returns that row's id, or 0 when none
	 * matches; when several rows match, the last one read wins. StartTime and EndTime use the 'T'
	 * layout and createdTime the space layout, and only hours, minutes and seconds are compared.
	 */
	public int getDeviceClassDurationId(String createdTime) throws ParseException {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String columns[] = { "StartTime", "EndTime", DEVICECLASS_DURATION_SETTING_ID };
		String selection = COL_UserId + "=? AND DeviceClassId=?";
		Cursor cursor = database.query("DeviceClassDurationSettings", columns,
				selection, new String[] { String.valueOf(Constants.USER_ID),
						String.valueOf(Enumeration.DeviceClasses.TemperatureClass.getValue()) }, null, null, null);
		int MeasurementDuration = 0;
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// for select mode get start time
				String starttime = cursor.getString(cursor
						.getColumnIndex(columns[0]));
				String endtime = cursor.getString(cursor
						.getColumnIndex(columns[1]));
				// duration spans midnight
				if (convertTimeToSecondsDevice(starttime) > convertTimeToSecondsDevice(endtime)
						&& ((convertTimeToSecondsDevice(starttime) <= convertTimeToSecondsGlucose(createdTime)
								&& convertTimeToSecondsGlucose(createdTime) <= 86399) || (convertTimeToSecondsGlucose(createdTime) > 0 && convertTimeToSecondsGlucose(createdTime) <= convertTimeToSecondsDevice(endtime)))) {
					// Reached for a window that crosses midnight: a time matches from the start up
					// to 23:59:59 (86399 s), or from just after midnight up to the end. Example:
					// start 22:00 (79200 s), end 06:00 (21600 s); 23:30 (84600 s) matches the
					// first part and 03:00 (10800 s) the second. Exactly 00:00:00 (0 s) matches
					// neither, since the second part requires more than 0.
					MeasurementDuration = cursor.getInt(cursor
							.getColumnIndex(columns[2]));
				}
				// created time between start and end time
				if (convertTimeToSecondsDevice(starttime) <= convertTimeToSecondsGlucose(createdTime)
						&& convertTimeToSecondsDevice(endtime) >= convertTimeToSecondsGlucose(createdTime)) {
					// Plain window with inclusive bounds. For a window crossing midnight the start
					// exceeds the end, so this test cannot also match, and the two branches never
					// both fire on one row.
					MeasurementDuration = cursor.getInt(cursor
							.getColumnIndex(columns[2]));
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return MeasurementDuration;
	}
	
	/**
	 * Returns seconds since midnight, from 0 to 86399, for text in the "yyyy-MM-dd'T'HH:mm:ss"
	 * layout read in the default time zone; the date part is ignored. Example: "...T06:30:15"
	 * gives 6*3600 + 30*60 + 15 = 23415. If parsing fails, the error is logged and
	 * Calendar.setTime(null) then throws NullPointerException to the caller.
	 */
	private int convertTimeToSecondsDevice(String timeduration) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(timeduration);
		} catch (Exception e) {
			log.error("convertTimeToSecondsDevice()", e);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		// convert to seconds
		int seconds = (hours * 60 * 60) + (minutes * 60) + second;
		return seconds;
	}
	
	/**
	 * Same computation for the space-separated "yyyy-MM-dd HH:mm:ss" layout used by measurement
	 * times; a 14:00:00 reading yields 50400.
	 */
	private int convertTimeToSecondsGlucose(String timeduration) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(timeduration);
		} catch (Exception e) {
			log.error("convertTimeToSecondsGlucose()", e);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		// convert to seconds
		int seconds = (hours * 60 * 60) + (minutes * 60) + second;
		return seconds;
	}
	
	
	/**
	 * <p>This method is used for get measurements count</p>
	 * @return int
	 */
	public int getMeasurementsCount() {
		// Counts the current user's active readings, treating a NULL IsDeleted as active, and
		// returns 0 when the query fails.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		int countValue = 0;
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(*) as count ");
			query.append("FROM ");
			query.append(TemperatureMeasurements);
			query.append(" WHERE ");
			query.append(COL_UserId);
			query.append(" = ? AND ");
			query.append("ifnull(IsDeleted,0)");
			query.append(" = 0");
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(Constants.USER_ID)});
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				countValue = cursor.getInt(cursor.getColumnIndex("count"));
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			log.error(TAG + "_getMeasurementsCount() - ", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return countValue;
	}
	
	/**
	 * Returns the MeasurementTime of the current user's newest active reading that is strictly
	 * earlier than the present second. When the newest row is at or after now, all rows are
	 * rescanned newest first and the first earlier one is taken. An empty string comes back when
	 * no such row exists or a step throws.
	 */
	public String getLastTempretureMeasurementTimestamp() {
		String MeasurementTime = "";
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			String columns[] = { COL_MeasurementTime };
			String selection = COL_UserId + "= ? AND " + COL_IsDeleted
					+ " = 0";

			// Sorts on the raw MeasurementDate text first and then MeasurementTime, not on date(),
			// and fetches only the newest row for the first test.
			Cursor cursor = database.query(TemperatureMeasurements, columns,
					selection,
					new String[] { String.valueOf(Constants.USER_ID) }, null,
					null, COL_MeasurementDate + " DESC, " + COL_MeasurementTime
							+ " DESC", "1");

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				log.debug(TAG, "getLastTempretureMeasurementTimestamp() => Date => " + cursor.getString(cursor
						.getColumnIndex(columns[0])));
				Date date = new Date();
				String formattedDate = "";
				SimpleDateFormat prevsdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// Now is formatted and parsed back so both sides of the comparison carry whole
				// seconds only.
				formattedDate = prevsdf.format(date);

				if (prevsdf.parse(
						cursor.getString(cursor.getColumnIndex(columns[0])))
						.before(prevsdf.parse(formattedDate))) {
					MeasurementTime = cursor.getString(cursor
							.getColumnIndex(columns[0]));
					log.debug(TAG, "getLastTempMeasurementTimestamp() : Not future Date");

				} else {
					log.debug(TAG, "getLastTempMeasurementTimestamp() : Future Date");
					// The rescan has no LIMIT and walks from the newest row down until it finds
					// one before now.
					cursor = database.query(TemperatureMeasurements, columns,
							selection,
							new String[] { String.valueOf(Constants.USER_ID) },
							null, null, COL_MeasurementDate + " DESC, "
									+ COL_MeasurementTime + " DESC", null);
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							if (prevsdf.parse(
									cursor.getString(cursor
											.getColumnIndex(columns[0])))
									.before(prevsdf.parse(formattedDate))) {
								MeasurementTime = cursor.getString(cursor
										.getColumnIndex(columns[0]));
								log.debug(TAG + "_getUserDateTime() : Take this time => " + MeasurementTime);
								log.debug(TAG + "_getLastTempMeasurementTimestamp() : Display time => " + MeasurementTime);
								break;
							}
						}
					}
				}
				MeasurementTime = cursor.getString(cursor
						.getColumnIndex(columns[0]));
			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			log.error(TAG + "_getLastTempMeasurementTimestamp() - ", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return MeasurementTime;
	}

	/**
	 * Inserts a MeasurementMedicationRef row and returns its id. insertOrThrow turns a failed
	 * insert into an exception, which is printed and leaves the result at 0. Nothing is queued
	 * here; manageMedicationRefHistory does that.
	 */
	public int insertMedicationRefRecord(ContentValues values){
		
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		int lastId = 0;
		try {
			lastId = (int)database.insertOrThrow("MeasurementMedicationRef", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return lastId;
	}

	/**
	 * Queues one MeasurementMedicationRef row for synchronization, with the Source of the linked
	 * measurement and of the linked medication added to its JSON. The ref row, its measurement and
	 * its medication must all exist, because each cursor is read right after moveToFirst without a
	 * check. The context parameter, not the field, is passed to getJSONString.
	 */
	public void manageMedicationRefHistory(int measurementMedicationID, Context context) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId="
				+ measurementMedicationID, null);
		String data = CommonDataHelper.getJSONString(context, cursor);
		// Renames only a key written exactly as "MeasurementID" in quotes.
		// "TemperatureMeasurementID" is not affected because the quote must sit directly before
		// the M.
		data = data.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
		cursor.moveToFirst();
		int medicationId = cursor.getInt(cursor.getColumnIndex(MEDICATIONID)); 
		int temperatureMeasurementId = cursor.getInt(cursor.getColumnIndex(TEMPERATURE_MEASUREMENT_ID));
		cursor.close();
		
		cursor = database.rawQuery("Select Source from " + TemperatureMeasurements +
				" Where " + COL_TemperatureMeasurementID +
				"=" +temperatureMeasurementId, null);
		cursor.moveToFirst();
		
		// append the source of the referenced records to the JSON data
		data = data.substring(0, data.length() - 1);
		// The line above cut off the text's last character, and the new pair ends with a fresh
		// '}', so the text must end in a one-character closer. The key and value of the added pair
		// are wrapped in backslash-quote sequences.
		data+= ",";
		data+="\\\"TemperatureMeasurementRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex(COL_Source))+"\\\"}";
		cursor.close();
		
		cursor = database.rawQuery("Select Source from Medication Where MedicationId=" + medicationId, null);
		cursor.moveToFirst();
				
		// Same cut-and-append for the medication's Source.
		data = data.substring(0, data.length() - 1);
		data+= ",";
		data+="\\\"MedicationRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex(COL_Source))+"\\\"}";
		
		// No Resync value is put, unlike manageHistory.
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("TableName", "MeasurementMedicationRef");
		values.put("RecordData", data);

		database.insert("SynchronizationQueue", null, values);

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	
	/**
	 * Soft-deletes every active MeasurementMedicationRef row of the measurement, then queues each
	 * one with the Sources of its measurement and medication. When no active reference exists,
	 * nothing is written.
	 */
	public void deleteMedicationRef(int temperatureMeasurementID) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("MeasurementMedicationRef",
				new String[] { "MeasurementMedicationId", "Source" },
				"TemperatureMeasurementID=? AND IsDeleted=0",
				new String[] { String.valueOf(temperatureMeasurementID) }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			// Both timestamps are computed once, before the loop, so all references deleted by
			// this call carry identical UpdatedDate and GlobalTime values.
			Date date = new Date();
			String updatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date) + "";
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globalTime = sdf.format(date) + "";
			do {
				// Each active reference gets the UpdatedSource built from its own Source, from its
				// "MMR" marker on. That Source must contain "MMR", or substring throws.
				String source = cursor.getString(cursor.getColumnIndex("Source"));
				String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
						+ source.substring(source.indexOf("MMR"), source.length());
				
				ContentValues values = new ContentValues();
				values.put("IsDeleted", 1);
				values.put("UpdatedDate", updatedDate);
				values.put("GlobalTime", globalTime);
				values.put("UpdatedSource", updatedSource);
				// The measurement id and GlobalTime written here also serve as the key for the
				// query below, which finds exactly the rows stamped by this update. GlobalTime
				// carries milliseconds, so separate calls do not share a key.
				database.update("MeasurementMedicationRef", values, "MeasurementMedicationId=?",
						new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId"))) });
			} while (cursor.moveToNext());
			cursor.close();
			
			// queue every reference deleted by the update above for synchronization
			cursor = database.query("MeasurementMedicationRef",
					new String[] { "MeasurementMedicationId" }, "TemperatureMeasurementID=? AND IsDeleted=1 AND GlobalTime=?",
					new String[] { String.valueOf(temperatureMeasurementID), globalTime }, null, null, null);
			// moveToFirst on an empty result leaves isAfterLast true, so the loop is skipped.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Cursor refCursor = database.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId="
						+ cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")), null);
				String data = CommonDataHelper.getJSONString(context, refCursor);
				data = data.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
				refCursor.moveToFirst();
				int medicationId = refCursor.getInt(refCursor.getColumnIndex(MEDICATIONID)); 
				int temperatureMeasurementId = refCursor.getInt(refCursor.getColumnIndex(TEMPERATURE_MEASUREMENT_ID));
				refCursor.close();
				
				Cursor measurementCursor = database.rawQuery("Select Source from " + TemperatureMeasurements +
						" Where " + COL_TemperatureMeasurementID +
						"=" +temperatureMeasurementId, null);
				measurementCursor.moveToFirst();
				
				data = data.substring(0, data.length() - 1);
				data+= ",";
				data+="\\\"TemperatureMeasurementRecordSource\\\":\\\"" + measurementCursor.getString(measurementCursor.getColumnIndex(COL_Source))+"\\\"}";
				measurementCursor.close();
				
				// This Medication lookup also requires IsDeleted=0, unlike the one in
				// manageMedicationRefHistory.
				Cursor medicationCursor = database.rawQuery("Select Source from Medication Where IsDeleted=0 AND MedicationId="
						+ medicationId, null);
				medicationCursor.moveToFirst();
						
				data = data.substring(0, data.length() - 1);
				data+= ",";
				data+="\\\"MedicationRecordSource\\\":\\\"" + medicationCursor.getString(medicationCursor.getColumnIndex(COL_Source))+"\\\"}";
				
				ContentValues values2 = new ContentValues();
				values2.put("UserId", Constants.USER_ID);
				values2.put("TableName", "MeasurementMedicationRef");
				values2.put("RecordData", data);

				database.insert("SynchronizationQueue", null, values2);
				cursor.moveToNext();
			}
		}
		// Closes the second cursor, or the first one when no active reference was found.
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
	}
	
	
	/**
	 * Counts the current user's active readings of any type whose MeasurementTime text lies
	 * between the bounds inclusive. COUNT(*) yields a single row, so the ORDER BY and LIMIT added
	 * for a positive limit do not shrink the count.
	 */
	public int countTempretureMeasurmentsFromStartDateToEndDate(
			String selectedStartDate, String selectedEndDate, int limit) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		int countValue = 0;
		try {
			String columns[] = {"COUNT(*) as count"};
			String selection = COL_UserId + " = " + Constants.USER_ID + " AND " 
					+ "ifnull(IsDeleted,0)" + " = 0" + " AND "
					+ COL_MeasurementTime + " >= ?" + " AND "
					+ COL_MeasurementTime + " <= ?";
			String[] selectionArgs = new String[] { selectedStartDate, selectedEndDate };
			Cursor cursor = (limit <= 0) ? database.query(TemperatureMeasurements, columns, selection, selectionArgs, null, null, null, null)
					: database.query(TemperatureMeasurements, columns, selection, selectionArgs, null, null, COL_MeasurementTime + " DESC", String.valueOf(limit));
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
				countValue = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "_countTemperatureMeasurmentsFromStartDateToEndDate() - ", e);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return countValue;
	}

	/**
	 * Imports readings received from a device. For each one it stamps CreatedDate in local time
	 * and GlobalTime in UTC, builds the row with IsAddedManually 0 and skips it when an identical
	 * active reading exists; otherwise it inserts the row and queues it through insertIntoSyncQ.
	 * Returns how many rows were inserted. An exception stops the loop: rows already inserted stay
	 * and are counted, and the graph flag is then left unset.
	 */
	public int insertTemperatureMeasurementsFromSlaveDevice(ArrayList<TemperatureMeasurement> tmMeasurements, Context context) {
		int completedCount = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			for (TemperatureMeasurement tmMeasurement : tmMeasurements) {
				Date date = new Date();
				tmMeasurement.setCreatedDate(stringFromDate(date, false));
				tmMeasurement.setGlobalTime(getUtcFormat(date, false));
				// The values, including a Source built from the table's maximum id at that moment,
				// are built before the duplicate check. Each insert changes that maximum, so later
				// readings in the same batch get different record numbers.
				ContentValues values = getContentValuesForTemperatureMeasurement(tmMeasurement, false);

				if (!isTemperatureMeasurementDataDuplicate(database, tmMeasurement.getMeasurementDate(),tmMeasurement.getMeasurementTime(),tmMeasurement.getCelsius(),tmMeasurement.getFahrenheit())) {
					
					long id = database.insert(TemperatureMeasurements, null, values);

					if (id > 0) {
						// The long row id is narrowed to int for insertIntoSyncQ.
						int measuremetId = (int) id;
						insertIntoSyncQ(measuremetId, context);
						completedCount++;
					}
				}
			}
			Constants.isTemperatureGraphNeedToUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return completedCount;
	}

	/**
	 * Maps a device reading to a new row. UserId is Constants.USER_ID, IncludeInGraph 1, IsDeleted
	 * 0, UpdatedDate "" and DeviceClientRelationshipId 0. DeviceId comes from the BLE library's
	 * device enumeration, and Source from the table's current maximum id. A null or empty comment
	 * is stored as "".
	 */
	public ContentValues getContentValuesForTemperatureMeasurement(TemperatureMeasurement tmMeasurement, boolean isAddedManually) {

		ContentValues values = new ContentValues();
		values.put(COL_UserId, Constants.USER_ID);
		values.put(COL_MeasurementDate, tmMeasurement.getMeasurementDate());
		values.put(COL_MeasurementTime, tmMeasurement.getMeasurementTime());
		values.put(COL_HasFever, tmMeasurement.getHasFever());
		values.put(COL_MeasurementType, tmMeasurement.getMeasurementType());
		values.put(COL_Celsius, tmMeasurement.getCelsius());
		values.put(COL_Fahrenheit, tmMeasurement.getFahrenheit());

		if (tmMeasurement.getComment() != null && !tmMeasurement.getComment().equalsIgnoreCase("")) {
			values.put(COL_Comment, tmMeasurement.getComment());
		} else {
			values.put(COL_Comment, "");
		}

		values.put(COL_IncludeInGraph, 1);
		values.put(COL_IsAddedManually, isAddedManually ? 1 : 0);

		values.put(COL_IsUpdatedManually, tmMeasurement.getIsUpdatedManually() ? 1 : 0);
		values.put(COL_DeviceId, com.dalnenor.bleapi.enums.Enumeration.Device.FT95.getValue());
		values.put(COL_CreatedDate, tmMeasurement.getCreatedDate());
		values.put(COL_UpdatedDate, "");
		values.put(COL_DeletedDate, tmMeasurement.getDeletedDate());
		values.put(COL_Revision, tmMeasurement.getRevision());
		values.put(COL_IsDeleted, 0);
		values.put(COL_GlobalTime, tmMeasurement.getGlobalTime());
		// getMeasurementMaxValue opens its own handle and counts every user's rows, soft-deleted
		// ones included.
		int maxMeasurementValue = getMeasurementMaxValue();
		values.put(COL_Source, getSourceString(maxMeasurementValue));
		values.put(COL_UpdatedSource, tmMeasurement.getUpdatedSource());
		values.put(COL_DeviceClientRelationshipId, 0);

		return values;
	}
	
	/**
	 * Same mapping for the app's own model, used by the manual insert, except that it writes no
	 * DeviceId, so that column is left out of the insert.
	 */
	public ContentValues getContentValuesForTemperatureMeasurements(TemperatureMeasurements tmMeasurement, boolean isAddedManually) {

		ContentValues values = new ContentValues();
		values.put(COL_UserId, Constants.USER_ID);
		values.put(COL_MeasurementDate, tmMeasurement.getMeasurementDate());
		values.put(COL_MeasurementTime, tmMeasurement.getMeasurementTime());
		values.put(COL_HasFever, tmMeasurement.isHasFever());
		values.put(COL_MeasurementType, tmMeasurement.getMeasurementType());
		values.put(COL_Celsius, tmMeasurement.getCelsius());
		values.put(COL_Fahrenheit, tmMeasurement.getFahrenheit());

		if (tmMeasurement.getComment() != null && !tmMeasurement.getComment().equalsIgnoreCase("")) {
			values.put(COL_Comment, tmMeasurement.getComment());
		} else {
			values.put(COL_Comment, "");
		}

		values.put(COL_IncludeInGraph, 1);
		values.put(COL_IsAddedManually, isAddedManually ? 1 : 0);

		values.put(COL_IsUpdatedManually, tmMeasurement.isUpdatedManually() ? 1 : 0);
		values.put(COL_CreatedDate, tmMeasurement.getCreatedDate());
		values.put(COL_UpdatedDate, "");
		values.put(COL_DeletedDate, tmMeasurement.getDeletedDate());
		values.put(COL_Revision, tmMeasurement.getRevision());
		values.put(COL_IsDeleted, 0);
		values.put(COL_GlobalTime, tmMeasurement.getGlobalTime());
		int maxMeasurementValue = getMeasurementMaxValue();
		values.put(COL_Source, getSourceString(maxMeasurementValue));
		values.put(COL_UpdatedSource, tmMeasurement.getUpdatedSource());
		values.put(COL_DeviceClientRelationshipId, 0);

		return values;
	}

	/**
	 * Formats date as "yyyy-MM-dd HH:mm:ss" in the default zone and locale. ignoreTime first
	 * zeroes the hour, minute and second, so 14:05:09 prints as 00:00:00 of the same day. Returns
	 * "" when formatting throws, which includes a null date.
	 */
	public String stringFromDate(Date date, boolean ignoreTime) {
		String dateString = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			if (ignoreTime) {
				calendar.set(Calendar.HOUR_OF_DAY, 00);
				calendar.set(Calendar.MINUTE, 00);
				calendar.set(Calendar.SECOND, 00);
			}

			date = calendar.getTime();

			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			dateString = sdf.format(date);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return dateString;
	}

	/**
	 * Formats date as "yyyy-MM-dd'T'HH:mm:ss.SSS" in UTC. ignoreTime zeroes the local hour, minute
	 * and second before conversion, so local midnight in a UTC+2 zone prints as 22:00:00 of the
	 * previous day, and milliseconds are kept. Returns "" on failure.
	 */
	public String getUtcFormat(Date date, boolean ignoreTime) {
		SimpleDateFormat sdf;
		String utcDate = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			if (ignoreTime) {
				calendar.set(Calendar.HOUR_OF_DAY, 00);
				calendar.set(Calendar.MINUTE, 00);
				calendar.set(Calendar.SECOND, 00);
			}

			date = calendar.getTime();
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			utcDate = sdf.format(date);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return utcDate;
	}

	/**
	 * Concatenates app type/version, device id, the TEM marker and the record text that
	 * Utilities.getRecordNumber derives from the given value.
	 */
	public String getSourceString(int measurementMaxValue) {
		return Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + TEMPERATURE_MEASUREMENT_TEM
				+ Utilities.getRecordNumber(measurementMaxValue);
	}

	/**
	 * Largest TemperatureMeasurementID in the table across all users, soft-deleted rows included.
	 * New Sources take their record number from this value.
	 */
	public int getMeasurementMaxValue() {
		int max = 0;
		String selectQuery = "select max(" + COL_TemperatureMeasurementID
				+ ") from " + TemperatureMeasurements;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null) {
			cursor.moveToFirst();
			max = cursor.getInt(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return max;

	}
	
	/**
	 * Returns true when at least one active row of the current user matches date, time, Fahrenheit
	 * and Celsius exactly. The temperatures are bound as the text String.valueOf produces, so 37.5
	 * is bound as "37.5".
	 */
	public boolean isTemperatureMeasurementDataDuplicate(SQLiteDatabase database, String measurementDate, String measurementTime, double celsius, double fahrenheit) {
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String whereClause = COL_UserId + "=? AND " + COL_MeasurementDate + "=? AND " + COL_MeasurementTime
				+ "=? AND " + COL_Fahrenheit + " = ? AND " + COL_Celsius + " = ? AND ifnull(IsDeleted,0) = 0";
		String[] whereArgs = new String[] { String.valueOf(Constants.USER_ID), measurementDate,
				measurementTime,String.valueOf(fahrenheit),String.valueOf(celsius)};
		Cursor cursor = db.query(TemperatureMeasurements, null, whereClause, whereArgs, null, null, null);

		int rowcount = 0;
		if (cursor.getCount() > 0)
			rowcount = cursor.getCount();
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return rowcount != 0;
	}

	/**
	 * Queues the row with the given id in SynchronizationQueue as JSON tagged with the table name,
	 * without a Resync value; the device import uses it. Errors while building or inserting the
	 * entry are printed and swallowed.
	 */
	public void insertIntoSyncQ(int measuremetId, Context context) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from " + TemperatureMeasurements + " Where " + COL_TemperatureMeasurementID
				+ "=" + measuremetId, null);
		try {

			String data = CommonDataHelper.getJSONString(context, cursor, TemperatureMeasurements);
			ContentValues values = new ContentValues();
			values.put("UserId", Constants.USER_ID);
			values.put("TableName", TemperatureMeasurements);
			values.put("RecordData", data);

			database.insert("SynchronizationQueue", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * Rebuilds the five per-period average tables of userId from scratch. Each table's rows for
	 * the user are deleted first and then refilled from the user's active readings that have
	 * IncludeInGraph 1. Deleting before inserting keeps a period from appearing twice.
	 */
	public void reCalculateAverages(int userId){
		    deleteTemperatureDailyAverageOfUser(userId);
			deleteTemperatureWeeklyAverageOfUser(userId);
			deleteTemperatureMonthlyAverageOfUser(userId);
			deleteTemperatureYearlyAverageOfUser(userId);
			deleteTemperatureHourlyAverageOfUser(userId);
			
			insertTemperatureDailyAverageOfUser(userId);
			insertTemperatureWeeklyAverageOfUser(userId);
			insertTemperatureMonthlyAverageOfUser(userId);
			insertTemperatureYearlyAverageOfUser(userId);
			insertTemperatureHourlyAverageOfUser(userId);
	}
	
	/**
	 * Deletes the user's rows only after a SELECT shows some exist; the four sibling methods below
	 * do the same for the other average tables.
	 */
	private void deleteTemperatureWeeklyAverageOfUser(int userId){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureWeeklyAverages where UserId=" + userId, null);
		if(cursor.getCount()>0 && cursor != null){
			database.delete("TemperatureWeeklyAverages", "UserId=?", new String[]{(userId+"")});
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void deleteTemperatureDailyAverageOfUser(int userId){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureDailyAverages where UserId=" + userId, null);
		if(cursor.getCount()>0 && cursor != null){
			database.delete("TemperatureDailyAverages", "UserId=?", new String[]{(userId+"")});
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void deleteTemperatureHourlyAverageOfUser(int userId){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureHourlyAverages where UserId=" + userId, null);
		if(cursor.getCount()>0 && cursor != null){
			database.delete("TemperatureHourlyAverages", "UserId=?", new String[]{(userId+"")});
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void deleteTemperatureMonthlyAverageOfUser(int userId){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureMonthlyAverages where UserId=" + userId, null);
		if(cursor.getCount()>0 && cursor != null){
			database.delete("TemperatureMonthlyAverages", "UserId=?", new String[]{(userId+"")});
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void deleteTemperatureYearlyAverageOfUser(int userId){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureYearlyAverages where UserId=" + userId, null);
		if(cursor.getCount()>0 && cursor != null){
			database.delete("TemperatureYearlyAverages", "UserId=?", new String[]{(userId+"")});
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Averages the user's graphed active readings per calendar day and MeasurementType into
	 * TemperatureDailyAverages. Example: two same-type readings of 37.0 and 38.0 °C on one day
	 * give one row with AvgCelsius 37.5. IsManualRecord is a bare column in an aggregate, so
	 * SQLite takes it from one row of the group, and a day mixing manual and device readings keeps
	 * only one row's flag.
	 */
	private void insertTemperatureDailyAverageOfUser(int userId) {
		String insertQuery = "Insert into TemperatureDailyAverages(UserId, Date, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
				+ " Select "
				+ COL_UserId
				+ ", "
				+ "strfTime('%Y-%m-%d'," + COL_MeasurementTime
				+ ") AS Date, "
				+ "avg(" + COL_Fahrenheit + ") AS AvgFahrenheit, "
				+ "avg(" + COL_Celsius + ") AS AvgCelsius, "
				+ COL_IsAddedManually
				+ " AS IsManualRecord, " + COL_MeasurementType 
				+ " from "
				+ TemperatureMeasurements
				+ " Where "
				+ COL_UserId
				+ " = ?"
				+ " and " + COL_IncludeInGraph
				+ " = 1"
				+ " and "
				+ "ifnull(IsDeleted,0) = 0"
				+ " Group By strfTime('%Y-%m-%d', "
				+ COL_MeasurementDate + ")" + ", " + COL_MeasurementType
				+ " order by 2, 3";
		// The INSERT ... SELECT fills the table in a single statement, and the only bound value is
		// the user id.
		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindLong(1, userId);
		statement.executeInsert();
		statement.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Same as the daily average, with a further split by hour. Hour is strftime('%H') text from
	 * "00" to "23", so a 09:45 reading falls in hour "09".
	 */
	private void insertTemperatureHourlyAverageOfUser(int userId) {
		String insertQuery = "Insert into TemperatureHourlyAverages(UserId, Date, Hour, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
				+ " Select "
				+ COL_UserId
				+ ", "
				+ "strfTime('%Y-%m-%d'," + COL_MeasurementTime
				+ ") AS Date, "
				+ "strftime('%H'," + COL_MeasurementTime + ") as Hour, "
				+ "avg(" + COL_Fahrenheit + ") AS AvgFahrenheit, "
				+ "avg(" + COL_Celsius + ") AS AvgCelsius, "
				+ COL_IsAddedManually + " AS IsManualRecord, "
				+ COL_MeasurementType + " from "
				+ TemperatureMeasurements
				+ " Where "
				+ COL_UserId + " = ?"
				+ " and " + COL_IncludeInGraph + " = 1"
				+ " and "
				+ "ifnull(IsDeleted,0) = 0"
				+ " Group By strfTime('%Y-%m-%d', "+ COL_MeasurementDate+ "), strftime('%H'," + COL_MeasurementTime + "), " +COL_MeasurementType 
				+ " order by 2, 3";
		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindLong(1, userId);
		statement.executeInsert();
		statement.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Averages per week and MeasurementType. With FIRST_DAY_OF_WEEK 0, 'weekday 6' moves a date
	 * forward to the next Saturday (or keeps a Saturday) and '-6 days' steps back to that week's
	 * Sunday, giving Sunday-to-Saturday weeks. Otherwise 'weekday 0' ends the week on Sunday and
	 * the week starts on Monday. Example: in the first case a Wednesday maps to the Sunday before
	 * it and the Saturday after it.
	 */
	private void insertTemperatureWeeklyAverageOfUser(int userId) {
		String insertQuery = "";
		if (Constants.FIRST_DAY_OF_WEEK == 0) {
			insertQuery = "Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
					+ "Select " + COL_UserId
					+ ", date(" + COL_MeasurementDate
					+ ", 'start of day', 'weekday 6', '-6 days') AS WeekStartDate"
					+ ", date(" + COL_MeasurementDate
					+ ", 'start of day', 'weekday 6') AS WeekEndDate" + ", "
					+ "avg(" + COL_Fahrenheit + ") AS AvgFahrenheit" + ", "
					+ "avg(" + COL_Celsius + ") AS AvgCelsius" + ", "
					+ COL_IsAddedManually + " AS IsManualRecord, "
					+ COL_MeasurementType 
					+ " from "
					+ TemperatureMeasurements
					+ " Where "
					+ COL_UserId + " = ?"
					+ " and " + COL_IncludeInGraph + " = 1"
					+ " and "
					+ "ifnull(IsDeleted,0) = 0"
					+ " Group By date(" + COL_MeasurementDate
					+ ", 'start of day', 'weekday 6', '-6 days'), date(" + COL_MeasurementDate
					+ ", 'start of day', 'weekday 6'), " + COL_MeasurementType 
					+ " Order by 2,4";
		} else {
			insertQuery = "Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
					+ " Select " + COL_UserId
					+ ", date(" + COL_MeasurementDate
					+ ", " + "'start of day'," + "'weekday 0'," + "'-6 days') "
					+ "AS WeekStartDate" + ", " + "date(" + COL_MeasurementDate
					+ "," + "'start of day'," + "'weekday 0') "
					+ "AS WeekEndDate" + ", " + "avg(" + COL_Fahrenheit + ")"
					+ " AS AvgFahrenheit" + ", " + "avg(" + COL_Celsius + ")"
					+ " AS AvgCelsius" + ", " + COL_IsAddedManually
					+ " AS IsManualRecord, " + COL_MeasurementType 
					+ " from "
					+ TemperatureMeasurements
					+ " Where "
					+ COL_UserId + " = ?" + " and " + COL_IncludeInGraph
					+ " = 1" + " and "
					+ "ifnull(IsDeleted,0) = 0" + " Group By date("
					+ COL_MeasurementDate + ", " + "'start of day', "
					+ "'weekday 0', " + "'-6 days'), "
					+ "date(" + COL_MeasurementDate + ", " + "'start of day', "
					+ "'weekday 0'), " + COL_MeasurementType 
					+ " Order by " + "2,4";
		}
		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindLong(1, userId);
		statement.executeInsert();
		statement.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Averages per year, month and MeasurementType; YEAR holds four-digit text and MONTH two-digit
	 * text such as "03".
	 */
	private void insertTemperatureMonthlyAverageOfUser(int userId) {
		String insertQuery = "Insert into TemperatureMonthlyAverages(UserId, YEAR, MONTH, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
				+ " Select "
				+ COL_UserId + ", "
				+ "strfTime('%Y', " + COL_MeasurementDate
				+ ") AS Year, "
				+ "strfTime('%m', " + COL_MeasurementDate
				+ ") AS Month, " + "avg("
				+ COL_Fahrenheit + ")" + "  AS AvgFahrenheit, " + "avg("
				+ COL_Celsius + ") AS AvgCelsius, " + COL_IsAddedManually
				+ " As IsManualRecord, " + COL_MeasurementType 
				+ " from "
				+ TemperatureMeasurements
				+ " Where " + COL_UserId
				+ " = ?" + " and "
				+ COL_IncludeInGraph
				+ " = 1" + " and " + "ifnull(IsDeleted,0) = 0"
				+ " Group By strfTime('%Y', " + COL_MeasurementDate + "), "
				+ "strfTime('%m', " + COL_MeasurementDate + "), " + COL_MeasurementType 
				+ " Order by 2,3,4";

		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindLong(1, userId);
		statement.executeInsert();
		statement.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Averages per calendar year of MeasurementDate and per MeasurementType.
	 */
	private void insertTemperatureYearlyAverageOfUser(int userId) {
		String insertQuery = "Insert into TemperatureYearlyAverages(UserId, YEAR, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
				+ " Select "
				+ COL_UserId + ", "
				+ "strfTime('%Y', " + COL_MeasurementDate
				+ ") AS Year, "
				+ "avg(" + COL_Fahrenheit + ")"
				+ " AS AvgFahrenheit, "
				+ "avg(" + COL_Celsius + ")"
				+ " AS AvgCelsius, "
				+ COL_IsAddedManually
				+ " AS IsManualRecord, "
				+ COL_MeasurementType
				+ " from "
				+ TemperatureMeasurements
				+ " Where "
				+ COL_UserId
				+ " = ?"
				+ " and "
				+ COL_IncludeInGraph
				+ " = 1"
				+ " and "
				+ "ifnull(IsDeleted, 0) = 0"
				+ " Group By strfTime('%Y', "
				+ COL_MeasurementDate + ")" + ", " + COL_MeasurementType 
				+ " Order by 2, 3";

		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindLong(1, userId);
		statement.executeInsert();
		statement.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Refreshes only the periods that contain startDate or endDate. Each delete and insert below
	 * matches the two dates with IN, so a day, week, month or year lying strictly between them
	 * keeps its old rows. Both dates must be in a form SQLite's date functions accept; otherwise
	 * strftime returns NULL and nothing matches.
	 */
	public void reCalculateAverages(int userId, String startDate, String endDate){
		log.error(TAG + "_reCalculateAverages()","Recalculate");
		    deleteTemperatureDailyAverageOfUser(userId, startDate, endDate);
			deleteTemperatureWeeklyAverageOfUser(userId, startDate, endDate);
			deleteTemperatureMonthlyAverageOfUser(userId, startDate, endDate);
			deleteTemperatureYearlyAverageOfUser(userId, startDate, endDate);
			deleteTemperatureHourlyAverageOfUser(userId, startDate, endDate);
			
			insertTemperatureDailyAverageOfUser(userId, startDate, endDate);
			insertTemperatureWeeklyAverageOfUser(userId, startDate, endDate);
			insertTemperatureMonthlyAverageOfUser(userId, startDate, endDate);
			insertTemperatureYearlyAverageOfUser(userId, startDate, endDate);
			insertTemperatureHourlyAverageOfUser(userId, startDate, endDate);
	}
	
	/**
	 * Removes the user's daily rows whose Date is the day of startDate or of endDate. The
	 * existence check only skips the DELETE when the user has no daily rows at all.
	 */
	public void deleteTemperatureDailyAverageOfUser(int userId, String startDate, String endDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureDailyAverages where UserId=" + userId, null);
		if (cursor.getCount() > 0) {
			String deleteQuery = "Delete from TemperatureDailyAverages"
					+ " where " + "Date in "
					+ "(strfTime('%Y-%m-%d', ?),strfTime('%Y-%m-%d', ?)) "
					+ "and UserId = "
					+ userId;
			database.execSQL(deleteQuery, new Object[] { startDate, endDate });
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Removes whole days, every hour included, for the two dates.
	 */
	public void deleteTemperatureHourlyAverageOfUser(int userId,  String startDate, String endDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureHourlyAverages where UserId=" + userId, null);
		if (cursor.getCount() > 0) {
			String deleteQuery = "Delete from TemperatureHourlyAverages"
					+ " where " + "Date in "
					+ "(strfTime('%Y-%m-%d', ?),strfTime('%Y-%m-%d', ?)) "
					+ "and UserId = "
					+ userId;
			database.execSQL(deleteQuery, new Object[] { startDate, endDate });
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Computes each date's week start with the same weekday modifier the weekly insert uses for
	 * the current FIRST_DAY_OF_WEEK, so a deleted week matches the one inserted again.
	 */
	public void deleteTemperatureWeeklyAverageOfUser(int userId, String startDate, String endDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from TemperatureWeeklyAverages where UserId=" + userId, null);
		if (cursor.getCount() > 0) {
			String weekday = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
			String deleteQuery = "Delete From TemperatureWeeklyAverages "
					+ "where " + "WeekStartDate in " + "(date(?,'start of day', "
					+ weekday + ", '-6 days'), " + "date(?,'start of day', "
					+ weekday + ", '-6 days')) and UserId ="
					+ userId;
			database.execSQL(deleteQuery, new Object[] { startDate, endDate });
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Matches the (YEAR, MONTH) pair of each date. The arguments are bound in placeholder order:
	 * start, start, end, end. The second group spells equality as ==, which SQLite treats the same
	 * as =.
	 */
	public void deleteTemperatureMonthlyAverageOfUser(int userId, String startDate, String endDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery(
				"Select * from TemperatureMonthlyAverages where UserId=" + userId, null);
		if (cursor.getCount() > 0) {
			String deleteQuery = "Delete from TemperatureMonthlyAverages " + "where ("
					+ "(YEAR = strfTime('%Y', ?)" 
					+ " and MONTH =strfTime('%m',?)" + ")" 
					+ " or "
					+ "(YEAR == strfTime('%Y',?)" + " and "   
					+ "MONTH = strfTime('%m',?)" + ")" 
					+ ") "  
					+ "and UserId = " + userId;
			database.execSQL(deleteQuery, new Object[] { startDate, startDate, endDate, endDate });
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	
	/**
	 * Removes the user's yearly rows for the years of the two dates.
	 */
	public void deleteTemperatureYearlyAverageOfUser(int userId, String startDate, String endDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery(
				"Select * from TemperatureYearlyAverages where UserId=" + userId, null);
		if (cursor.getCount() > 0) {
			String deleteQuery = "Delete from TemperatureYearlyAverages where "
					+ "Year in " 
					+ "(strfTime('%Y',?),strfTime('%Y',?)) "
					+ "and UserId ="
					+ userId;
			database.execSQL(deleteQuery, new Object[] { startDate, endDate });
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Inserts yearly averages again for the years of startDate and endDate.
	 */
	public void insertTemperatureYearlyAverageOfUser(int userId,String startDate,String endDate) {
		String insertQuery = "Insert into TemperatureYearlyAverages(UserId, YEAR, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
				+ " Select "
				+ COL_UserId + ", "
				+ "strfTime('%Y', " + COL_MeasurementDate
				+ ") AS Year, "
				+ "avg(" + COL_Fahrenheit + ")"
				+ " AS AvgFahrenheit, "
				+ "avg(" + COL_Celsius + ")"
				+ " AS AvgCelsius, "
				+ COL_IsAddedManually
				+ " AS IsManualRecord, "
				+ COL_MeasurementType
				+ " from "
				+ TemperatureMeasurements
				+ " where "
				+ "strfTime('%Y', "
				+ COL_MeasurementTime
				+ ") in "  
				+ "(strfTime('%Y', ?),strfTime('%Y', ?))"
				+ " and "
				+ COL_UserId
				+ " = ?"
				+ " and "
				+ COL_IncludeInGraph
				+ " = 1"
				+ " and "
				+ "ifnull(IsDeleted, 0) = 0"
				+ " Group By strfTime('%Y', "
				+ COL_MeasurementTime
				+ ")" + ", " + COL_MeasurementType 
				+ " Order by 2, 3";

		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		// Placeholders are bound in text order: the two dates in the WHERE's IN list, then the
		// user id.
		statement.bindString(1, startDate);
		statement.bindString(2, endDate);
		statement.bindLong(3, userId);
		log.error(TAG + "_insertTemperatureYearlyAverageOfUser",startDate+endDate);
		statement.executeInsert();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Inserts monthly averages again for the year-month of each date, matching on
	 * strftime('%Y-%m') text; the binding order is the two dates, then the user id.
	 */
	public void insertTemperatureMonthlyAverageOfUser(int userId, String startDate, String endDate) {
		String insertQuery = "Insert into TemperatureMonthlyAverages(UserId, YEAR, MONTH, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
				+ " Select "
				+ COL_UserId + ", "
				+ "strfTime('%Y', " + COL_MeasurementDate
				+ ") AS Year, "
				+ "strfTime('%m', " + COL_MeasurementDate
				+ ") AS Month, " + "avg("
				+ COL_Fahrenheit + ")" + "  AS AvgFahrenheit, " + "avg("
				+ COL_Celsius + ") AS AvgCelsius, " + COL_IsAddedManually
				+ " As IsManualRecord, " + COL_MeasurementType 
				+ " from "
				+ TemperatureMeasurements
				+ " Where strfTime('%Y-%m', " + COL_MeasurementDate + ")"
				+ " in (strfTime('%Y-%m', ?), strfTime('%Y-%m', ?))"
				+ " and "
				+ COL_UserId + " = ?"
				+ " and "
				+ COL_IncludeInGraph
				+ " = 1"
				+ " and "
				+ "ifnull(IsDeleted,0) = 0"
				+ " Group By strfTime('%Y', " + COL_MeasurementDate + "), "
				+ "strfTime('%m', " + COL_MeasurementDate + ")" + ", " + COL_MeasurementType 
				+ " Order by 2,3,4";

		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindString(1, startDate);
		statement.bindString(2, endDate);
		statement.bindLong(3, userId);
		log.error(TAG + "_insertTemperatureMonthlyAverageOfUser", startDate+endDate);
		statement.executeInsert();
		DatabaseManager.getInstance().closeDatabase();
	}
	

	/**
	 * Inserts weekly averages again for the weeks containing the two dates, with the same week
	 * boundaries as the full rebuild.
	 */
	public void insertTemperatureWeeklyAverageOfUser(int userId, String startDate, String endDate) {
		String insertQuery = "";
		if (Constants.FIRST_DAY_OF_WEEK == 0) {
			insertQuery = "Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
					+ " Select " + COL_UserId
					+ ", "
					+ "date("
					+ COL_MeasurementDate
					+ ", 'start of day', 'weekday 6', '-6 days') AS WeekStartDate"
					+ ", date(" + COL_MeasurementDate
					+ ", 'start of day', 'weekday 6') AS WeekEndDate" + ", "
					+ "avg(" + COL_Fahrenheit + ") AS AvgFahrenheit" + ", "
					+ "avg(" + COL_Celsius + ") AS AvgCelsius" + ", "
					+ COL_IsAddedManually + " AS IsManualRecord, "
					+ COL_MeasurementType 
					+ " from "
					+ TemperatureMeasurements
					+ " where date("
					+ COL_MeasurementDate
					+ ", 'start of day', 'weekday 6', '-6 days') in "
					+ "(date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days'))"
					+ " and " + COL_UserId + " = ?" + " and "
					+ COL_IncludeInGraph + " = 1" + " and "
					+ "ifnull(IsDeleted,0) = 0"
					+ " Group By date(" + COL_MeasurementDate
					+ ", 'start of day', 'weekday 6', '-6 days'), date("
					+ COL_MeasurementDate + ", 'start of day', 'weekday 6')"
					+ ", " + COL_MeasurementType 
					+ " Order by 2,4";
		} else {
			insertQuery = "Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
					+ " Select " + COL_UserId
					+ ", "
					+ "date(" + COL_MeasurementDate
					+ ", " + "'start of day'," + "'weekday 0'," + "'-6 days') "
					+ "AS WeekStartDate" + ", " + "date(" + COL_MeasurementDate
					+ "," + "'start of day'," + "'weekday 0') "
					+ "AS WeekEndDate" + ", " + "avg(" + COL_Fahrenheit + ")"
					+ " AS AvgFahrenheit" + ", " + "avg(" + COL_Celsius + ")"
					+ " AS AvgCelsius" + ", " + COL_IsAddedManually
					+ " AS IsManualRecord, " + COL_MeasurementType 
					+ " from "
					+ TemperatureMeasurements
					+ " where "
					+ "date(" + COL_MeasurementDate + ", " + "'start of day', " + "'weekday 0', " + "'-6 days') in "
					+ "(date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days'))"
					+ " and " + COL_UserId + " = ?" + " and "
					+ COL_IncludeInGraph + " = 1" + " and "
					+ "ifnull(IsDeleted,0) = 0"
					+ " Group By date(" + COL_MeasurementDate
					+ ", 'start of day', 'weekday 0', '-6 days'), date("
					+ COL_MeasurementDate + ", 'start of day', 'weekday 0')"
					+ ", " + COL_MeasurementType 
					+ " Order by 2,4";
		}
		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindString(1, startDate);
		statement.bindString(2, endDate);
		statement.bindLong(3, userId);
		log.error(TAG + "_insertTemperatureWeeklyAverageOfUser",startDate+endDate);
		statement.executeInsert();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Inserts daily averages again for the two days only.
	 */
	public void insertTemperatureDailyAverageOfUser(int userId, String startDate, String endDate) {
		
		String insertQuery = "Insert into TemperatureDailyAverages(UserId, Date, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType) "
				+ "Select "
				+ COL_UserId
				+ ", "
				+ "strfTime('%Y-%m-%d'," + COL_MeasurementDate
				+ ") AS Date, "
				+ "avg(" + COL_Fahrenheit + ") AS AvgFahrenheit, "
				+ "avg(" + COL_Celsius + ") AS AvgCelsius, "
				+ COL_IsAddedManually + " AS IsManualRecord, "
				+ COL_MeasurementType 
				+ " from "
				+ TemperatureMeasurements
				+ " Where strfTime('%Y-%m-%d',"+ COL_MeasurementDate + ")"
				+ " in (strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?))"
				+ " and " + COL_UserId + " = ?" + " and "
				+ COL_IncludeInGraph + " = 1" + " and "
				+ "ifnull(IsDeleted,0) = 0"
				+ " Group By strfTime('%Y-%m-%d', "+ COL_MeasurementDate+ ")"
				+ ", " + COL_MeasurementType 
				+ " order by 2, 3";
		
		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindString(1, startDate);
		statement.bindString(2, endDate);
		statement.bindLong(3, userId);
		log.error(TAG + "_insertTemperatureDailyAverageOfUser",startDate+endDate);
		statement.executeInsert();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Inserts hourly averages again for every hour of the two days only.
	 */
	public void insertTemperatureHourlyAverageOfUser(int userId, String startDate, String endDate) {
		String insertQuery = "Insert into TemperatureHourlyAverages(UserId, Date, Hour, AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType) "
				+ "Select "
				+ COL_UserId+ ", "
				+ "strfTime('%Y-%m-%d',"+ COL_MeasurementDate+ ") AS Date, "
				+ "strftime('%H'," + COL_MeasurementTime+ ") as Hour, "
				+ "avg(" + COL_Fahrenheit+ ") AS AvgFahrenheit, "
				+ "avg(" + COL_Celsius+ ") AS AvgCelsius, "
				+ COL_IsAddedManually + " AS IsManualRecord, "
				+ COL_MeasurementType 
				+ " from "
				+ TemperatureMeasurements
				+ " Where strfTime('%Y-%m-%d',"+ COL_MeasurementDate+ ")"
				+ " in (strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?))"
				+ " and " + COL_UserId + " = ?"
				+ " and " + COL_IncludeInGraph + " = 1"
				+ " and " + "ifnull(IsDeleted,0) = 0"
				+ " Group By strfTime('%Y-%m-%d', "+ COL_MeasurementDate+ "), strftime('%H'," + COL_MeasurementTime+ ")"
				+ ", " + COL_MeasurementType 
				+ " order by 2, 3";

		SQLiteStatement statement = DatabaseManager.getInstance().openDatabase()
				.compileStatement(insertQuery);
		statement.bindString(1, startDate);
		statement.bindString(2, endDate);
		statement.bindLong(3, userId);
		log.error(TAG + "insertTemperatureHourlyAverageOfUser",startDate+endDate);
		statement.executeInsert();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Looks up an active DeviceClassDurationSettings row by its id and returns the time-of-day
	 * part of its StartTime as "HH:mm:ss", or "00:00:00" when no row matches. The argument is a
	 * settings id, such as the one getDeviceClassDurationId returns.
	 */
	public String getDayDurationTime(int duration) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String columns[] = { "Duration", "StartTime" };
		String selection = DEVICECLASS_DURATION_SETTING_ID + "=" + duration + " AND " + COL_IsDeleted + "=0";
		Cursor cursor = database.query("DeviceClassDurationSettings", columns, selection, null, null, null, null);
		String measurementDuration = "00:00:00";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String time = cursor.getString(cursor.getColumnIndex(columns[1]));
			SimpleDateFormat sdfin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			Date date = null;
			try {
				date = sdfin.parse(time);
			} catch (ParseException e) {
				log.error(TAG + "_getDayDurationTime() - ", e);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            measurementDuration = sdf.format(date);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return measurementDuration;
	}
	
	
	/**
	 * Lists each day with active readings of the current user as epoch milliseconds, newest day
	 * first. strftime('%s') reads MeasurementDate as UTC, so a value at 00:00:00 yields a multiple
	 * of 86400000 ms. MeasurementDate is a bare column under GROUP BY date(), so when one day has
	 * several distinct stored texts SQLite takes one of them.
	 */
	public ArrayList<Long> getTemperatureDetailForDayGraph() {
		String query = "Select  strftime ('%s', " + COL_MeasurementDate + ")*1000 as Date From " + TemperatureMeasurements
				+ " where " + COL_UserId + " = " + Constants.USER_ID + " "
				+ " and ifnull(IsDeleted,0) = 0 group by date(" + COL_MeasurementDate 
				+ ") Order By date(" + COL_MeasurementDate + ") desc";
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		ArrayList<Long> dateTime = new ArrayList<Long>();
		cursor = database.rawQuery(query, null);
		if (null != cursor) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						
						dateTime.add(cursor.getLong(cursor
								.getColumnIndex("Date")));
					}
				}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return dateTime;
	}
	
	/**
	 * For Graph Activity
	 * @return the distinct measurement days in milliseconds, newest first
	 */
	public ArrayList<Long> getTemperatureDailyGraphData() {
		// Same query as getTemperatureDetailForDayGraph, wrapped so that errors are logged and the
		// list built so far is returned.
		ArrayList<Long> dateTime = new ArrayList<Long>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String query = "Select  strftime ('%s', " + COL_MeasurementDate + ")*1000 as Date From " + TemperatureMeasurements
					+ " where " + COL_UserId + " = " + Constants.USER_ID
					+ " and ifnull(IsDeleted,0) = 0 group by date(" + COL_MeasurementDate
					+ ") Order By date(" + COL_MeasurementDate + ") desc ";
			cursor = database.rawQuery(query, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						dateTime.add(cursor.getLong(cursor.getColumnIndex("Date")));
					}
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception ee) {
			log.error("getTemperatureDailyGraphData() - ", ee);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		
		return dateTime;
	}
	
	
	/**
	 * Fills dose value, dose unit and frequency into each given medication from its active
	 * Medication row and returns the same list, with its objects changed in place. Medications
	 * without an active row are left as they were.
	 */
	public ArrayList<Medication> setMedicationData(ArrayList<Medication> tempMedication) {
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		for (Medication tempMedicationobj : tempMedication) {
				Cursor cursor = db.rawQuery("Select * from Medication where IsDeleted=0 AND " + MEDICATIONID
						+ "=" + tempMedicationobj.getMedicationId(), 
						null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					tempMedicationobj.setDoseValue(cursor.getDouble(cursor.getColumnIndex(DOSE)));
					tempMedicationobj.setDoseUnit(cursor.getString(cursor.getColumnIndex(DOSE_UNIT)));
					tempMedicationobj.setHowOftenTaken(cursor.getString(cursor.getColumnIndex(HOW_OFTEN_TAKEN)));
					
					cursor.moveToNext();
				}
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
			
		
		return tempMedication;
	}
	
	/**
	 * For Graph Activity
	 * @return the distinct measurement months in milliseconds, newest first
	 */
	public ArrayList<Long> getTemperatureMonthlyGraphData() {
		// The inner query turns each MeasurementDate into the first of its month as "YYYY-MM-01"
		// and groups on that text; the outer query converts it to epoch milliseconds at UTC
		// midnight. substr('0' || m, -2) keeps the last two characters, so the already two-digit
		// %m passes through unchanged.
		ArrayList<Long> dateTime = new ArrayList<Long>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String query = "select  strftime ('%s', dateNew)*1000 as dateNew from (select strfTime('%Y', " + COL_MeasurementDate + ")"
					+ "||'-'||substr('0' || strfTime('%m', " + COL_MeasurementDate + "), -2)||'-'||'01' as dateNew from " + TemperatureMeasurements
			+ " where " + COL_UserId + " = " + Constants.USER_ID
			+ " and ifnull(IsDeleted,0) = 0"
			+ " group by dateNew ) "
			+ "order by dateNew desc";
			cursor = database.rawQuery(query, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						dateTime.add(cursor.getLong(cursor.getColumnIndex("dateNew")));
					}
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception ee) {
			log.error("getTemperatureMonthlyGraphData() - ", ee);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		
		return dateTime;
	}
	
	/**
	 * <p>This method is used to get latest 7 temperature data for overview screen</p>
	 * @return ArrayList<TemperatureMeasurements>
	 */
	public ArrayList<TemperatureMeasurements> getTemperatureOverViewGraphData() {
		// Takes up to seven of the newest graphed, active readings with a non-null
		// MeasurementDate, ordered by day, time and id descending. It then walks the cursor from
		// last to first, so the list runs oldest to newest: with rows N1 (newest) to N7, the list
		// is N7 first and N1 last. Temperatures are read with getFloat, so values pass through
		// float precision.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<TemperatureMeasurements> temperatureMeasurements = new ArrayList<TemperatureMeasurements>();
		try {
			int userId = Constants.USER_ID;
			db = DatabaseManager.getInstance().openDatabase();
			String columns[] = {COL_MeasurementDate, COL_MeasurementTime , COL_Fahrenheit, COL_Celsius};
			String selection = COL_UserId + "= ?" + " AND "
					+ COL_IncludeInGraph + "=1" + " AND " + COL_IsDeleted
					+ "=0 AND " + columns[0] + " IS NOT NULL";
			cursor = db.query(TemperatureMeasurements, columns, selection, new String[] {String.valueOf(Constants.USER_ID)},
					null, null, "date(" + COL_MeasurementDate + ") DESC, " + COL_MeasurementTime + " DESC, " + COL_TemperatureMeasurementID
					+ " DESC", "7");
			if (cursor != null && cursor.getCount() > 0) {
				/**
				 * Sort for graph measurement date and time order
				 */
				cursor.moveToLast();
				// isBeforeFirst ends the backward walk once the first row has been read.
				while (!cursor.isBeforeFirst()) {
					TemperatureMeasurements measurement = new TemperatureMeasurements();
					measurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
					measurement.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
					measurement.setFahrenheit(cursor.getFloat(cursor.getColumnIndex(columns[2])));
					measurement.setCelsius(cursor.getFloat(cursor.getColumnIndex(columns[3])));
					temperatureMeasurements.add(measurement);
					cursor.moveToPrevious();
				}
			}
		} catch (Exception ee) {
			log.error(TAG + "_getTemperatureOverViewGraphData" , ee);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return temperatureMeasurements;
	}
	
	/**
	 * For Thermo Graph
	 * 
	 * @param userId
	 * @param day
	 * @param hour
	 * @return
	 */
	public JSONArray getTemperatureHourlyGraphData(int userId, String day, int hour) {
		// Averages one day's graphed active readings per hour, in the unit named by
		// Constants.TEMPERATURE_FORMAT. It then emits one point per hour from hour down to 0, in
		// descending order. Hours without data, and the slot equal to hour, get yValue 0. Example:
		// hour 3 yields points labelled 03:00 (value 0), 02:00, 01:00 and 00:00. When the day has
		// no data the array stays empty and no zero points are produced.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray responseArray = new JSONArray();
		HashMap<String, GraphData> mapDateValueForGraph = new HashMap<String, GraphData>();
		try {
			String columns[] = null;
			String selection = "";
			String[] selectionArgs = null;
			// Only the averaged column differs between the two units; any other format text leaves
			// columns null.
			if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit")){
				columns = new String[] {"avg(Fahrenheit)",
						"strfTime('%Y-%m-%d',MeasurementDate) AS Date",
						"strftime('%H',MeasurementTime) as Hour",
						"dateTime(MeasurementTime) AS Measurement_DateTime"
				};
				selection = COL_UserId + "=" + userId + " AND "
						+ COL_IsDeleted + "=0" + " AND "
						+ COL_IncludeInGraph + " = 1" + " AND "
						+ "strfTime('%Y-%m-%d',MeasurementDate) = ?";
				selectionArgs = new String[] { day };
			} else if (Constants.TEMPERATURE_FORMAT.equals("Celsius")){
				columns = new String[] {"avg(Celsius)",
						"strfTime('%Y-%m-%d',MeasurementDate) AS Date",
						"strftime('%H',MeasurementTime) as Hour",
						"dateTime(MeasurementTime) AS Measurement_DateTime"
				};
				selection = COL_UserId + "=" + userId + " AND "
						+ COL_IsDeleted + "=0" + " AND "
						+ COL_IncludeInGraph + " = 1" + " AND "
						+  "strfTime('%Y-%m-%d',MeasurementDate) = ?";
				selectionArgs = new String[] { day };
			}
			cursor = database.query(TemperatureMeasurements, columns,
					selection, selectionArgs, "strftime('%H',MeasurementTime)", null,
					"strftime('%H',MeasurementTime)");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GraphData graphData = new GraphData();
					// set temperature data on "GraphData" object
					graphData.setDate(cursor.getString(cursor
							.getColumnIndex("Date")));
					graphData.setHour(Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("Hour"))));
					graphData.setValue(cursor.getDouble(cursor
							.getColumnIndex(columns[0])));

					Calendar prevCalendar = Calendar.getInstance();
					prevCalendar.set(Calendar.HOUR_OF_DAY, graphData.getHour());
					prevCalendar.set(Calendar.MINUTE, 0);

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"HH:mm");
					
					// Keys are "HH:mm" labels of the hour with minutes zeroed, such as "09:00";
					// the first group for a label is kept.
					if (!mapDateValueForGraph.containsKey(dateFormat.format(prevCalendar.getTime()))) {
						mapDateValueForGraph.put(dateFormat.format(prevCalendar.getTime()), graphData);
					}
					
					// move to next record
					cursor.moveToNext();
				}
				
				// fill every hour, using 0 where there is no data
				try {
					
					Calendar dummyCalendar = Calendar.getInstance();
					for (int i = hour; i >= 0; i--)
					{
						dummyCalendar.set(Calendar.HOUR_OF_DAY, i);
						dummyCalendar.set(Calendar.MINUTE, 0);

						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"HH:mm");
						
						JSONObject dummyObject = new JSONObject();
						
						if ((!mapDateValueForGraph.containsKey(dateFormat.format(dummyCalendar.getTime())) || i == hour)) {
							dummyObject.put("yValue", 0);
						} else {
							dummyObject.put("yValue", mapDateValueForGraph.get(dateFormat.format(dummyCalendar.getTime())).getValue());
						}
						// For hour 24, setting HOUR_OF_DAY to 24 rolls the lenient calendar to the
						// next midnight, which would format as 00:00. That point's label is
						// therefore set to "24:00" instead.
						if (hour == 24 && i == hour)
							dummyObject.put("xValue", "24:00");
						else
							dummyObject.put("xValue", dateFormat.format(dummyCalendar.getTime()));
						responseArray.put(dummyObject);
					}
				} catch (JSONException e) {
					log.error("getTemperatureHourlyGraphData():1", e);
				}
			}
			cursor.close();
		} catch (Exception ee) {
			log.error("getTemperatureHourlyGraphData():2 " , ee);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return responseArray;
	}
	
	/**
	 * For Thermo Graph
	 * 
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @param day_count
	 * @return
	 */
	public JSONArray getTemperatureDailyGraphData(int userId, String startDate, String endDate, int day_count) {
		// Averages graphed active readings per day between startDate and endDate inclusive,
		// compared as "yyyy-MM-dd" text, in the current unit. It then emits day_count points,
		// stepping back one day at a time from endDate. Each point's label and lookup key are the
		// day formatted with Constants.DATE_FORMAT_WITHOUT_YEAR, and days without data get yValue
		// 0. Example: day_count 3 gives points for endDate, the day before it and the day before
		// that. No points are emitted when the range holds no data.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray responseArray = new JSONArray();
		HashMap<String, GraphData> mapDateValueForGraph = new HashMap<String, GraphData>();
		try {
			String columns[] = null;
			String selection ="";
			String[] selectionArgs = null;
			if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit")){
				columns = new String[] {"avg(Fahrenheit)",
						"strfTime('%Y-%m-%d',MeasurementDate) AS Date",
						"dateTime(MeasurementTime) AS Measurement_DateTime"
				};
				selection = COL_UserId + "=" + userId + " AND "
						+ COL_IsDeleted + "=0" + " AND "
						+ COL_IncludeInGraph + " = 1" + " AND "
						+ "strfTime('%Y-%m-%d',MeasurementDate) BETWEEN ? AND ?";
				selectionArgs = new String[] { startDate, endDate };
			} else if (Constants.TEMPERATURE_FORMAT.equals("Celsius")){
				columns = new String[] {"avg(Celsius)",
						"strfTime('%Y-%m-%d',MeasurementDate) AS Date",
						"dateTime(MeasurementTime) AS Measurement_DateTime"
				};
				selection = COL_UserId + "=" + userId + " AND "
						+ COL_IsDeleted + "=0" + " AND "
						+ COL_IncludeInGraph + " = 1" + " AND "
						+  "strfTime('%Y-%m-%d',MeasurementDate) BETWEEN ? AND ?";
				selectionArgs = new String[] { startDate, endDate };
			}
			cursor = database.query(TemperatureMeasurements, columns,
					selection, selectionArgs, "strftime('%Y-%m-%d', MeasurementDate)", null,
					"strftime('%Y-%m-%d', MeasurementDate)");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GraphData graphData = new GraphData();
					// set temperature data on "GraphData" object
					graphData.setDate(cursor.getString(cursor
							.getColumnIndex("Date")));
					graphData.setValue(cursor.getDouble(cursor
							.getColumnIndex(columns[0])));
					
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date graphDate = dateFormat.parse(graphData.getDate());
					dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
					
					if (!mapDateValueForGraph.containsKey(dateFormat.format(graphDate))) {
						mapDateValueForGraph.put(dateFormat.format(graphDate), graphData);
					}
					
					// move to next record
					cursor.moveToNext();
				}
				try {
					// endDate must be in "yyyy-MM-dd" form; a ParseException here is logged and
					// leaves the array without fill points.
					Date prevDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
					Calendar dummyCalendar = Calendar.getInstance();
					
					for (int i = 0; i < day_count; i++)
					{
						int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(prevDate));
						int month = Integer.parseInt(new SimpleDateFormat("MM").format(prevDate));
						int day = Integer.parseInt(new SimpleDateFormat("dd").format(prevDate));
						
						// Calendar months start at 0, so the month read from endDate is reduced by
						// one. Each pass resets the calendar to endDate before stepping back i
						// days.
						month = month - 1;
						dummyCalendar.set(year, month, day);
						
						// Stepping back from a freshly reset endDate keeps the count exact across
						// month and year boundaries; day 1 of a month minus one day lands on the
						// previous month's last day.
						dummyCalendar.add(Calendar.DAY_OF_MONTH, (-1 * i));

						SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
						
						JSONObject dummyObject = new JSONObject();
						if (!mapDateValueForGraph.containsKey(dateFormat.format(dummyCalendar.getTime()))) {
							dummyObject.put("yValue", 0);
						} else {
							dummyObject.put("yValue", mapDateValueForGraph.get(dateFormat.format(dummyCalendar.getTime())).getValue());
						}
						
						dummyObject.put("xValue", dateFormat.format(dummyCalendar.getTime()));
						responseArray.put(dummyObject);
					}
				} catch (ParseException e) {
					log.error(TAG, "getTemperatureDailyGraphData : Insert/Update Record", e);
				} catch (JSONException e) {
					log.error(TAG, "getTemperatureDailyGraphData : Insert/Update Record", e);
				}
				
				
			}
			cursor.close();
		} catch (Exception ee) {
			log.error("getTemperatureDailyGraphData() - ", ee);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return responseArray;
	}
	
	
	public JSONArray getTemperatureMonthlyGraphData(int userId, String startDate, String endDate, int month_count) {
		// Averages per month between the two dates in the current unit, then emits month_count
		// points from endDate's month backwards. Points are keyed and labelled with
		// Constants.DATE_FORMAT_WITHOUT_DAY, and months without data get yValue 0. Unlike the
		// hourly and daily versions, a later group with the same key replaces an earlier one.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray responseArray = new JSONArray();
		HashMap<String, GraphData> mapDateValueForGraph = new HashMap<String, GraphData>();
		try {
			String columns[] = null;
			String selection = "";
			String[] selectionArgs = null;
			if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit")){
				columns = new String[] { "avg(Fahrenheit)",
						"strfTime('%Y', MeasurementDate) AS Year",
						"strfTime('%m', MeasurementDate) AS Month",
						"date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate), -2, 2) || '-01') AS Date"
				};
				selection = COL_UserId + "=" + userId
						+ " AND " + COL_IsDeleted + "=0"
						+ " AND " + COL_IncludeInGraph + " = 1"
						+ " AND " + "strfTime('%Y-%m-%d',MeasurementDate) BETWEEN ? AND ?";
				selectionArgs = new String[] { startDate, endDate };
			} else if (Constants.TEMPERATURE_FORMAT.equals("Celsius")){
				columns = new String[] {"avg(Celsius)",
						"strfTime('%Y', MeasurementDate) AS Year",
						"strfTime('%m', MeasurementDate) AS Month",
						"date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate), -2, 2) || '-01') AS Date"
				};
				selection = COL_UserId + "=" + userId
						+ " AND " + COL_IsDeleted + "=0"
						+ " AND " + COL_IncludeInGraph + " = 1"
						+ " AND " + "strfTime('%Y-%m-%d',MeasurementDate) BETWEEN ? AND ?";
				selectionArgs = new String[] { startDate, endDate };
			}
			cursor = database.query(TemperatureMeasurements, columns,
					selection, selectionArgs, "strftime('%Y-%m', MeasurementDate)", null,
					"strftime('%Y-%m', MeasurementDate)");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GraphData graphData = new GraphData();
					// set temperature data on "GraphData" object
					graphData.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Month"))));
					graphData.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Year"))));
					graphData.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
					
					Calendar dummyCalendar = Calendar.getInstance();
					
					// Day 1 is set so that a current day of month beyond the target month's length
					// cannot carry the date into the following month.
					dummyCalendar.set(Calendar.DAY_OF_MONTH, 1);
					dummyCalendar.set(Calendar.YEAR, graphData.getYear());
					dummyCalendar.set(Calendar.MONTH, graphData.getMonth() - 1);
					
					SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
					
					mapDateValueForGraph.put(dateFormat.format(dummyCalendar.getTime()), graphData);
					
					// move to next record
					cursor.moveToNext();
				}
				try {
					Date prevDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
					Calendar dummyCalendar = Calendar.getInstance();
					
					for (int i = 0; i < month_count; i++)
					{
						int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(prevDate));
						int month = Integer.parseInt(new SimpleDateFormat("MM").format(prevDate));
						
						// The month index can go negative, and the lenient calendar carries it
						// into earlier years. Example: endDate in month 02 with i = 3 gives index
						// -2, which resolves to November of the previous year; i = 0 gives
						// endDate's own month.
						month = month - i - 1;
						dummyCalendar.set(Calendar.DAY_OF_MONTH, 1);
						dummyCalendar.set(Calendar.MONTH, month);
						
						dummyCalendar.set(Calendar.YEAR, year);

						SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
						
						JSONObject dummyObject = new JSONObject();
						if (!mapDateValueForGraph.containsKey(dateFormat.format(dummyCalendar.getTime()))) {
							dummyObject.put("yValue", 0);
						} else {
							dummyObject.put("yValue", mapDateValueForGraph.get(dateFormat.format(dummyCalendar.getTime())).getValue());
						}
						
						dummyObject.put("xValue", dateFormat.format(dummyCalendar.getTime()));
						responseArray.put(dummyObject);
					}
				} catch (ParseException e) {
					log.error("getTemperatureMonthlyGraphData() - ", e);
				} catch (JSONException e) {
					log.error("getTemperatureMonthlyGraphData() - ", e);
				}
				
				
			}
			cursor.close();
		} catch (Exception ee) {
			log.error("getTemperatureMonthlyGraphData() - ", ee);
		} finally {
			if (database != null && database.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return responseArray;
	}

	/**
	 * This function is used to get temperature data, newest first
	 * 
	 * @param limit int
	 * @return mTemperatureList
	 */
	public ArrayList<TemperatureMeasurements> getTemperatureData(int limit) {
		return getTemperatureData(limit, true);
	}

	/**
	 * This function is used to get temperature data based on ordering
	 * 
	 * @param limit -1 for no limit
	 * @param isDescendingOrder true for newest first
	 * @return mTemperatureList
	 */
	
	public ArrayList<TemperatureMeasurements> getTemperatureData(int limit, boolean isDescendingOrder) {
		// Returns the current user's active readings with id, date, time, temperatures,
		// manual-entry flag and comment. Day, time and id are all sorted in the chosen direction,
		// and a limit of -1 returns every row. Temperatures are read with getFloat, and the
		// manual-entry flag is passed to setAddedManually as the column's text.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
		String columns[] = {COL_TemperatureMeasurementID, COL_MeasurementDate, COL_MeasurementTime,
				COL_Fahrenheit, COL_Celsius, COL_IsAddedManually, COL_Comment};
		String order = " ASC ";
		if (isDescendingOrder) {
			order = " DESC ";
		}
		String query = "Select * From " + TemperatureMeasurements + " where " + COL_UserId + " = " + Constants.USER_ID
				 + " and " + "ifnull(IsDeleted,0) = 0 Order By date(" + COL_MeasurementDate + ") " + order
				 + ", " + COL_MeasurementTime + " " + order + ", " + COL_TemperatureMeasurementID + " "+ order + (limit == -1 ? "" : " limit " + limit + " ");
		Cursor cursor = mDatabase.rawQuery(query, null);
		ArrayList<TemperatureMeasurements> mTemperatureList = new ArrayList<TemperatureMeasurements>();

		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TemperatureMeasurements temperatureMeasurementsObj = new TemperatureMeasurements();
						temperatureMeasurementsObj.setTemperatureMeasurementID((cursor.getInt(cursor.getColumnIndex(columns[0]))));
						temperatureMeasurementsObj.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
						temperatureMeasurementsObj.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
						temperatureMeasurementsObj.setFahrenheit(cursor.getFloat(cursor.getColumnIndex(columns[3])));
						temperatureMeasurementsObj.setCelsius(cursor.getFloat(cursor.getColumnIndex(columns[4])));
						temperatureMeasurementsObj.setAddedManually(cursor.getString(cursor.getColumnIndex(columns[5])));
						temperatureMeasurementsObj.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
						mTemperatureList.add(temperatureMeasurementsObj);
					}
				}
				cursor.close();
			}

		} catch (Exception ee) {
			log.error(TAG + "_getTemperatureData ex-", ee);
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				log.error(TAG + "_getTemperatureData-finally ex-", e);
			}
		}

		return mTemperatureList;
	}
	
	/**
	 * Function For get the Temperature dates from the table for list
	 * 
	 * @return
	 */
	public ArrayList<String> getTemperatureDates(int userID) {
		// Returns each distinct "yyyy-MM-dd" day with active readings for userID, in whatever
		// order SQLite yields, since the query has no ORDER BY. Values strftime cannot parse come
		// back as NULL and are skipped by the TextUtils.isEmpty test.
		ArrayList<String> lstMeasurementDate = new ArrayList<String>();
		String query = "SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) as MeasurementDate FROM " +
				TemperatureMeasurements + " where " + COL_UserId + " = '" + userID
				+ "' and ifnull(IsDeleted,0) = 0";
		Cursor cursor = null;
		SQLiteDatabase mDatabase = null;
		try {
			mDatabase = DatabaseManager.getInstance().openDatabase();
			cursor = mDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						if(!TextUtils.isEmpty(cursor.getString(0)))
							lstMeasurementDate.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			log.error(TAG + "_getTemperatureDates ex-", e);
		} finally {
			try {
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				log.error(TAG + "_getTemperatureDates_finally", e);
			}
		}
		return lstMeasurementDate;
	}
	/**
	 * Function for Get All Temperature Data based on Measurement Date
	 * 
	 * @param date
	 * @param userId
	 * @return
	 */
	public ArrayList<TemperatureMeasurements> getTemperatureDataByDates(String date, int userId) {
		// Returns the user's active readings whose MeasurementDate text starts with the day of
		// date, newest first. date is parsed with Constants.DATE_FORMAT_YYYYMMDD_HHMMSS and
		// reformatted with Constants.DATE_FORMAT_YYYYMMDD to form the LIKE prefix. If parsing
		// fails, the error is logged and the original text is used as the prefix.
		Cursor mCursor = null;
		Date da = new Date();
		String columns[] = { COL_TemperatureMeasurementID, COL_MeasurementDate, COL_MeasurementTime,
				COL_Fahrenheit, COL_Celsius, COL_IsAddedManually, COL_Comment, COL_HasFever, COL_MeasurementType };
		SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();

		try {
			da = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(date);
			date = Constants.DATE_FORMAT_YYYYMMDD.format(da);

		} catch (Exception e1) {
			log.error(TAG + "_getTemperatureDataByDates ex-", e1);
		}
		String query = "Select * From " + TemperatureMeasurements + " where "
				+ COL_UserId + " = " + userId + " and " + COL_MeasurementDate + " LIKE ?"
				+ " and ifnull(IsDeleted,0) = 0 Order By date(" + COL_MeasurementDate
				+ ") desc, " + COL_MeasurementTime + " desc";

		// The prefix and the trailing % are passed as one bound argument.
		mCursor = mDatabase.rawQuery(query, new String[] { date + "%" });

		ArrayList<TemperatureMeasurements> mTemperatureDataList = new ArrayList<TemperatureMeasurements>();

		try {

			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						TemperatureMeasurements md = new TemperatureMeasurements();
						md.setTemperatureMeasurementID((mCursor.getInt(mCursor
								.getColumnIndex(columns[0]))));
						md.setMeasurementDate(mCursor.getString(mCursor
								.getColumnIndex(columns[1])));
						md.setMeasurementTime(mCursor.getString(mCursor
								.getColumnIndex(columns[2])));
						md.setFahrenheit(mCursor.getFloat(mCursor
								.getColumnIndex(columns[3])));
						md.setCelsius(mCursor.getFloat(mCursor
								.getColumnIndex(columns[4])));
						md.setAddedManually(mCursor.getString(mCursor
								.getColumnIndex(columns[5])));
						md.setComment(mCursor.getString(mCursor.getColumnIndex(columns[6])));
						md.setHasFever((mCursor.getInt(mCursor.getColumnIndex(columns[7])) == 1));
						md.setMeasurementType((mCursor.getInt(mCursor.getColumnIndex(columns[8]))));
						mTemperatureDataList.add(md);
					}
				}
				mCursor.close();
			}

		} catch (Exception ee) {
			log.error(TAG + "_getTemperatureData", ee);
		} finally {
			try {
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
					mCursor = null;
				}

				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				log.error(TAG + "_getTemperatureData-finally", e);
			}
		}

		return mTemperatureDataList;
	}
	
	/**
	 * Soft-deletes one active reading like deleteTempMeasurementRecord, with two differences. It
	 * queues the row whenever the active row was found, without checking the update count, and it
	 * has no try/catch, so errors reach the caller. Returns the number of rows updated, or 0 when
	 * no active row exists.
	 */
	public int deleteTemperatureMeasurement(int measurementID) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		int lastId = 0;
		Cursor cursor = database.query(TemperatureMeasurements,
				new String[] { COL_TemperatureMeasurementID, COL_Source },
				COL_TemperatureMeasurementID + "=? AND " + COL_IsDeleted + "=0",
				new String[] { String.valueOf(measurementID) }, null, null, null);
		if(cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String Source = cursor.getString(cursor.getColumnIndex(COL_Source));
				Date date = new Date();
				String UpdatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
						+ "";
				SimpleDateFormat sdf;
				sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String GlobalTime = sdf.format(date) + "";
				
				ContentValues values = new ContentValues();
				values.put(COL_IsDeleted, 1);
				values.put(COL_UpdatedDate, UpdatedDate);
				values.put(COL_GlobalTime, GlobalTime);
				String updatedSource = getUpdatedSource(Source);
				values.put(COL_UpdatedSource, updatedSource);
				lastId = database.update(TemperatureMeasurements, values, COL_TemperatureMeasurementID
						+ "=?", new String[] { String.valueOf(measurementID) });
				manageHistory(measurementID);
			}
			cursor.close();
		}
		
		DatabaseManager.getInstance().closeDatabase();
		return lastId;
	}
	
	/**
	 * Source with the TEM marker and this device's id.
	 */
	public String getSource(String maxRecord) {
		return getSource(maxRecord, TEMPERATURE_MEASUREMENT_TEM);
	}

	/**
	 * Source with a chosen marker, such as TMS for settings rows.
	 */
	public String getSource(String maxRecord, String constant) {
		return getSource(maxRecord, constant, Constants.APP_DEVICE_ID);
	}

	/**
	 * Concatenates app type/version, device id, marker and record text in that order;
	 * String.format writes a null argument as "null".
	 */
	public String getSource(String maxRecord, String constant, String appDeviceID) {
		return String.format("%s%s%s%s", Constants.APP_TYPE_AND_VERSION, appDeviceID, constant,
				maxRecord);
	}
	
	/**
	 * UpdatedSource for measurement rows, using the TEM marker.
	 */
	public String getUpdatedSource(String updatedSource) {
		return getUpdatedSource(updatedSource, TEMPERATURE_MEASUREMENT_TEM);
	}

	/**
	 * Keeps source from the first occurrence of constant to the end and prefixes the current app
	 * type/version and device id. Example: "abTMS0007" with TMS becomes APP_TYPE_AND_VERSION +
	 * APP_DEVICE_ID + "TMS0007". A null or empty source, or one without the marker, is returned
	 * unchanged.
	 */
	public String getUpdatedSource(String source, String constant) {
		if (!TextUtils.isEmpty(source)) {
			if (source.contains(constant))
				return String.format("%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID,
						source.substring(source.indexOf(constant), source.length()));
		}
		return source;
	}
	
	/**
	 * <p>
	 * This method is used to fetch TemperatureMeasurements data from local database
	 * and set data to TemperatureMeasurements ArrayList object.
	 * </p>
	 * 
	 * @return TemperatureMeasurements ArrayList
	 */
	public ArrayList<TemperatureMeasurements> getTemperatureDataForDates(String createdDate1, String createdDate2) {
		// Returns at most one reading: the current user's active row with the latest
		// MeasurementTime whose day equals the day of createdDate1 or of createdDate2. Today
		// stands in when createdDate2 is null or empty. A non-null createdDate1 must have at least
		// 16 characters, because it is cut to 16 before the try. Failures inside the try, such as
		// a null createdDate1 that leaves "" to parse, are logged and yield the empty list.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
		Cursor cursor = null;
		TemperatureMeasurements temperatureMeasurements = null;
		String[] columns = { COL_TemperatureMeasurementID, COL_UserId, COL_MeasurementDate, COL_MeasurementTime,
				COL_Fahrenheit, COL_Celsius, COL_Comment, COL_IncludeInGraph, COL_IsAddedManually, COL_IsUpdatedManually,
				COL_DeviceId, COL_CreatedDate, COL_UpdatedDate, COL_Revision, COL_DeletedDate, COL_IsDeleted, COL_GlobalTime,
				COL_IsNewRecord, COL_Source, COL_UpdatedSource, COL_DeviceClientRelationshipId , COL_HasFever, COL_MeasurementType };
		
		String formatedSelectedDate1 = "";
		if (createdDate1 != null) {
			formatedSelectedDate1 = createdDate1.substring(0, 16);
		}
		try {
			if (createdDate2 != null && !createdDate2.equals("")) {
				// Both days are reformatted through Constants.DATE_FORMAT_YYYYMMDD and written
				// into the SQL as quoted text rather than bound as arguments.
				cursor = database.rawQuery("SELECT * FROM " + TemperatureMeasurements + " where ifNull(IsDeleted, 0)=0 And "
						+ COL_UserId + " = " + Constants.USER_ID
						+ " AND ( strfTime('%Y-%m-%d', " + COL_MeasurementDate + ") = strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(formatedSelectedDate1))
						+ "') OR  strfTime('%Y-%m-%d', " + COL_MeasurementDate + ") = strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(createdDate2))
						+ "')  )" + "order by " + COL_MeasurementTime + " desc limit 1", null);
			} else {
				cursor = database.rawQuery("SELECT * FROM " + TemperatureMeasurements + " where ifNull(IsDeleted, 0)=0 And "
						+ COL_UserId + " = " + Constants.USER_ID
						+ " AND ( strfTime('%Y-%m-%d', " + COL_MeasurementDate + ") = strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(formatedSelectedDate1))
						+ "') OR  strfTime('%Y-%m-%d', " + COL_MeasurementDate + ") = strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "')  ) order by " + COL_MeasurementTime
						+ " desc limit 1", null);
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					temperatureMeasurementsList = new ArrayList<TemperatureMeasurements>();
					while (cursor.moveToNext()) {
						temperatureMeasurements = new TemperatureMeasurements();
						temperatureMeasurements.setTemperatureMeasurementID(
								(cursor.getInt(cursor.getColumnIndex(columns[0]))));
						temperatureMeasurements.setUserId(
								(cursor.getInt(cursor.getColumnIndex(columns[1]))));
						temperatureMeasurements.setMeasurementDate(
								cursor.getString(cursor.getColumnIndex(columns[2])));
						temperatureMeasurements.setMeasurementTime(
								cursor.getString(cursor.getColumnIndex(columns[3])));
						temperatureMeasurements.setFahrenheit(
								(cursor.getDouble(cursor.getColumnIndex(columns[4]))));
						temperatureMeasurements.setCelsius(
								(cursor.getDouble(cursor.getColumnIndex(columns[5]))));
						temperatureMeasurements.setComment(
								cursor.getString(cursor.getColumnIndex(columns[6])));
						temperatureMeasurements.setIncludeInGraph(
								(cursor.getInt(cursor.getColumnIndex(columns[7])) == 1));
						temperatureMeasurements.setAddedManually(
								cursor.getString(cursor.getColumnIndex(columns[8])));
						temperatureMeasurements.setUpdatedManually(
								(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1));
						temperatureMeasurements.setDeviceId(
								(cursor.getInt(cursor.getColumnIndex(columns[10]))));
						if (cursor.getString(cursor.getColumnIndex(columns[11])) != null) {
							temperatureMeasurements.setCreatedDate(
									cursor.getString(cursor.getColumnIndex(columns[11])));
						}
						if (cursor.getString(cursor.getColumnIndex(columns[12])) != null) {
							temperatureMeasurements.setUpdatedDate(
									cursor.getString(cursor.getColumnIndex(columns[12])));
						}
						temperatureMeasurements.setRevision(
								(cursor.getInt(cursor.getColumnIndex(columns[13]))));
						
						if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
							temperatureMeasurements.setDeletedDate(
									cursor.getString(cursor.getColumnIndex(columns[14])));
						}
						
						temperatureMeasurements.setDeleted(
								(cursor.getInt(cursor.getColumnIndex(columns[15])) == 1));
						
						if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
							temperatureMeasurements.setGlobalTime(
									cursor.getString(cursor.getColumnIndex(columns[16])));
						}
						
						temperatureMeasurements.setNewRecord(
								(cursor.getInt(cursor.getColumnIndex(columns[17])) == 1));
						temperatureMeasurements.setSource(
								cursor.getString(cursor.getColumnIndex(columns[18])));
						temperatureMeasurements.setUpdatedSource(
								cursor.getString(cursor.getColumnIndex(columns[19])));
						temperatureMeasurements.setDeviceClientRelationshipId(cursor.getInt(
								cursor.getColumnIndex(columns[20])));
						temperatureMeasurements.setHasFever((cursor.getInt(cursor.getColumnIndex(columns[21])) == 1));
						temperatureMeasurements.setMeasurementType(cursor.getInt(cursor.getColumnIndex(columns[22])));
						
						temperatureMeasurementsList.add(temperatureMeasurements);
					}
				}
			}
		} catch (Exception e) {
			log.error(TAG + " getTemperatureDataForDates error : " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return temperatureMeasurementsList;
	}
	
	/**
	 * Makes sure the current user has a TemperatureSettings row, inserting one through
	 * insertTemperatureSetting when none exists; an existing row is left unchanged.
	 */
	public void setTemperatureUnit() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("Select * From TemperatureSettings where UserId=" + Constants.USER_ID, null);
			if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
				insertTemperatureSetting();
			}
		} catch (Exception ee) {
			log.error(TAG + "setTemperatureUnit", ee);
		} finally {
			if (cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * Stores the chosen unit for the current user and returns the number of rows updated.
	 * Constants.TEMPERATURE_FORMAT is switched before the update, and only when a settings row
	 * exists. "Fahrenheit" maps to the Fahrenheit enum value and any other text to Celsius.
	 * Constants.IS_NEW_TASK is set afterwards even when the update fails, and the row is not
	 * queued here.
	 */
	public int updateTemperatureUnit(String temperatureUnit) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int lastId = 0;
		try {
			Cursor cursor = db.rawQuery(
					"Select * from TemperatureSettings Where UserId=" + Constants.USER_ID, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Date now = new Date();
					// The UTC zone is set on the formatter shared through Constants, and it stays
					// set for that formatter's other users after this call.
					Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));
					String Source = cursor.getString(cursor.getColumnIndex(TemperatureSettings.SOURCE));
					ContentValues values = new ContentValues();
					Constants.TEMPERATURE_FORMAT = temperatureUnit;
					Enumeration.TemperatureUnit obj =
							temperatureUnit.equals("Fahrenheit") ? Enumeration.TemperatureUnit.Fahrenheit : Enumeration.TemperatureUnit.Celsius;
					values.put(TemperatureSettings.TEMPERATURE_UNIT, obj.getValue());
					// UpdatedDate and GlobalTime receive the same UTC timestamp.
					values.put(TemperatureSettings.UPDATED_DATE, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(now));
					values.put(TemperatureSettings.GLOBAL_TIME, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(now));
					values.put(TemperatureSettings.UPDATED_SOURCE, getUpdatedSource(Source, TEMPERATURE_SETTING_TMS));
					lastId = db.update(TemperatureSettings.TEMPERATURE_SETTINGS_CLASS_NAME, values,
							"UserId=" + Constants.USER_ID, null);
				}
				cursor.close();
			}
		} catch (Exception e) {
			log.error(TAG + "_updateTemperatureUnit", e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		Constants.IS_NEW_TASK = true;
		return lastId;
	}
	
	/**
	 * Creates the current user's settings row. An imperial METRIC_FORMAT gives Fahrenheit and
	 * anything else Celsius, and Constants.TEMPERATURE_FORMAT is set to match. Source uses the TMS
	 * marker and the largest existing TemperatureSettingsID, and the row is marked as new.
	 */
	public void insertTemperatureSetting() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			Enumeration.TemperatureUnit obj =
					Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Enumeration.TemperatureUnit.Fahrenheit : Enumeration.TemperatureUnit.Celsius;
			int unit = obj.getValue();
			Date date = new Date();
			Constants.TEMPERATURE_FORMAT = Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? "Fahrenheit"
					: "Celsius";
			Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));
			ContentValues values = new ContentValues();
			values.put(TemperatureSettings.TEMPERATURE_UNIT, unit);
			values.put(TemperatureSettings.CREATED_DATE, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(date));
			values.put(TemperatureSettings.GLOBAL_TIME, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(date));
			values.put(TemperatureSettings.SOURCE, getSource(Utilities.getRecordNumber(getMeasurementSettingMaxValue()), TEMPERATURE_SETTING_TMS));
			values.put(TemperatureSettings.USER_ID, Constants.USER_ID);
			values.put(TemperatureSettings.IS_NEW_RECORD, true);
			db.insert(TemperatureSettings.TEMPERATURE_SETTINGS_CLASS_NAME, null, values);
		} catch (Exception e) {
			log.error(TAG + "_manageHistoryTemperatureUnit", e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * Queues the current user's settings row(s) as JSON, calling getJSONString without a
	 * table-name argument and putting no Resync value.
	 */
	public void manageHistoryTemperatureUnit() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor cursor = db.rawQuery(
					"Select * from TemperatureSettings Where UserId=" + Constants.USER_ID, null);
			String data = CommonDataHelper.getJSONString(context, cursor);
			ContentValues values = new ContentValues();
			values.put(TemperatureSettings.USER_ID, Constants.USER_ID);
			values.put(TemperatureSettings.TABLE_NAME, TemperatureSettings.TEMPERATURE_SETTINGS_CLASS_NAME);
			values.put(TemperatureSettings.RECORD_DATA, data);
			db.insert("SynchronizationQueue", null, values);
			cursor.close();
		} catch (Exception e) {
			log.error(TAG + "_manageHistoryTemperatureUnit", e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * Reads the stored unit: 0 means "Fahrenheit" and any other value "Celsius". Returns "" when
	 * the user has no settings row or the read fails.
	 */
	public String getTemperatureUnit() {
		String unit = "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor cursor = db.rawQuery("Select * From TemperatureSettings where UserId=" + Constants.USER_ID, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					unit = cursor.getInt(cursor.getColumnIndex(TemperatureSettings.TEMPERATURE_UNIT)) == 0 ? "Fahrenheit" : "Celsius";
					cursor.close();
				}
			}
		} catch (Exception e) {
			log.error(TAG + "_getTemperatureUnit", e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return unit;
	}
	
	/**
	 * Largest TemperatureSettingsID across all users; the result stays 0 when the query returns no
	 * row.
	 */
	public int getMeasurementSettingMaxValue() {
		int max = 0;
		String selectQuery = "select max(TemperatureSettingsID) from "
				+ TemperatureSettings.TEMPERATURE_SETTINGS_CLASS_NAME;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				max = cursor.getInt(0);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return max;
	}
}
