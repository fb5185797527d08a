/*
 * Stores pulse-oximeter readings in the SQLite table POMeasurements and everything built from
 * them: sync-queue entries, medication links, five average tables (hourly, daily, weekly, monthly,
 * yearly) and the point lists the graphs draw. Each database method takes the shared connection
 * from DatabaseManager.getInstance().openDatabase() and returns it with closeDatabase(). Helpers
 * that call one another therefore open and close again inside the caller's pair. Inserts check for
 * an overlapping duplicate, write the row and set Constants.isPulsetGraphNeedToUpdate, and
 * reCalculateAverages clears and rebuilds the average tables that the graph readers query.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.GraphDetailMode;
import com.obbetia.connect.healthmanager.core.util.Enumeration.TabMode;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.POMeasurements;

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
 * Besides the fixed table, column and mode names, the only per-instance value the shown methods
 * use is the constructor's context, which getMedicationData forwards. No database handle is kept
 * between calls.
 */
public class PulseDataHelper {

	/**
	 * Passed first to the slf4j log.error calls in this class, followed by the method name and the
	 * exception.
	 */
	private static final String TAG = "PulseDataHelper";
	/**
	 * Compared with exact, case-sensitive equals in getPOGraphDataAsGraphMode. MONTH holds the
	 * word in capitals while the others are capitalised words, so callers must pass exactly these
	 * texts to be recognised.
	 */
	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";
	private final String HOUR="Hour";

	/**
	 * Matched against the type argument of getPOGraphDataAsGraphMode to pick an average table.
	 * GRAPHNONE (-1) falls to the hourly table in the day, week, month and hour modes and to the
	 * monthly table in the year mode.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	private final int GRAPHHOUR = 4;

	/**
	 * Column name used with getColumnIndex on MeasurementMedicationRef cursors to read the id of
	 * the linked reading.
	 */
	public final String POMeasurementId = "POMeasurementId";

	private Context context = null;

	private String referenceDate = "";

	private double maxValue, minValue = 0;
	private final Logger log = LoggerFactory.getLogger(PulseDataHelper.class);

	Gson gson = new Gson();

	/**
	 * Table and column names for POMeasurements. They feed SQL text, ContentValues keys and
	 * getColumnIndex lookups, so each must match the schema exactly; a missing name makes
	 * getColumnIndex return -1 and the following getInt or getString fail.
	 */
	String TAB_POMeasurements = "POMeasurements";
	String COL_POMeasurementID = "POMeasurementID";
	String COL_UserId = "UserId";
	String COL_StartDate = "StartDate";
	String COL_StartTime = "StartTime";
	String COL_EndDate = "EndDate";
	String COL_EndTime = "EndTime";
	String COL_PulseMaxVal = "PulseMaxVal";
	String COL_PulseMinVal = "PulseMinVal";
	String COL_PulseAvgVal = "PulseAvgVal";
	String COL_SPO2MaxVal = "SPO2MaxVal";
	String COL_SPO2MinVal = "SPO2MinVal";
	String COL_SPO2AvgVal = "SPO2AvgVal";
	String COL_Duration = "Duration";
	String COL_Comment = "Comment";
	String COL_IncludeInGraph = "IncludeInGraph";
	String COL_IsAddedManually = "IsAddedManually";
	String COL_IsUpdatedManually = "IsUpdatedManually";
	String COL_DeviceId = "DeviceId";
	String COL_CreatedDate = "CreatedDate";
	String COL_UpdatedDate = "UpdatedDate";
	String COL_DeletedDate = "DeletedDate";
	String COL_Revision = "Revision";
	String COL_IsDeleted = "IsDeleted";
	String COL_GlobalTime = "GlobalTime";
	String COL_Source = "Source";
	String COL_UpdatedSource = "UpdatedSource";
	String COL_DeviceClientRelationshipId = "DeviceClientRelationshipId";

	/**
	 * Kept for getMedicationData; the other methods that need a context take it as an argument.
	 */
	public PulseDataHelper(Context context) {
		this.context = context;
	}

	/**
	 * Insert Record Into Synchronization Queue.
	 * 
	 * @param context
	 *            - Context.
	 * @param id
	 *            - Table Primary id.
	 */
	public void insertIntoSyncQ(int id, Context context) {
		
		// Plain insert path: the row is queued with Resync 0.
		insertIntoSyncQ(id, context, 0);
		
	}
	
	/**
     * Insert Data into Synchronization Queue
     * 
     * @param id
     *            - Table Primary id.
     * @param context
     *            - Context.
     * @param resync
     *            - 1/0
     * 
     */

    public void insertIntoSyncQ(int id, Context context, int resync) {
        // Reads the whole row by primary key and stores its JSON form in SynchronizationQueue,
        // tagged with the current user, the table name and the resync flag passed in.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from " + TAB_POMeasurements + " Where " + COL_POMeasurementID + "=" + id;
        Cursor cursor = db.rawQuery(query, null);
        try {
            // The RecordData text is built before anything is written, so an exception while
            // building it is only logged and leaves the queue untouched.
            String jsonString = CommonDataHelper.getJSONString(context, cursor);
            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TableName", TAB_POMeasurements);
            values.put("RecordData", jsonString);
            values.put("Resync", resync);
            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written;
            // that value is not read here.
            db.insert("SynchronizationQueue", null, values);
        } catch (Exception ex) {
        	log.error(TAG, "insertIntoSyncQ", ex);
        } finally {
            // Runs on both paths, so the open at the top of the method is paired with a close even
            // when serialisation throws.
            DatabaseManager.getInstance().closeDatabase();
        }
    }
	
	/**
	 * insert records from slave device.
	 * 
	 * @param slaveRecords
	 *            - List of Records.
	 * @param context
	 *            - Context.
	 * @return Inserted.
	 */
	public int insertPOMeasurementsFromSlaveDevice(
			ArrayList<POMeasurements> slaveRecords, Context context) {
		
		// One connection serves the whole batch. Each accepted row is queued through
		// insertIntoSyncQ, which opens and closes the database itself inside this pair, and
		// getContentValuesForPoMeasurement runs its own max-id query the same way.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// The two counters only feed the detail log and the return value; they are not written
		// anywhere else.
		int insertedRecordsCount = 0;
		int duplicateRecordsCount = 0;
		
		try {
			
			for (POMeasurements myObj : slaveRecords) {
				
				// Built before the duplicate check, so Duration is computed and written back into
				// myObj even for records that are then skipped. Device transfers are stored with
				// IsAddedManually 0.
				ContentValues contentValues = getContentValuesForPoMeasurement(myObj, false);

				// The check reads the same database the loop writes to, so rows inserted earlier
				// in this batch count as well. Example: a batch holding the same reading twice
				// inserts it once and counts one duplicate.
				if(!isPoMeasurementDataDuplicate(db, myObj.getStartTime(), myObj.getEndTime(), myObj.getPulseAvgVal(), myObj.getSPO2AvgVal())){
					long id = db.insert(TAB_POMeasurements, null, contentValues);
					// Only a positive row id is counted and queued. A failed insert returns -1 and
					// is counted neither as inserted nor as duplicate.
					if (id > 0) {
						insertIntoSyncQ((int)id, context);
						insertedRecordsCount++;
					}
				}else{
					duplicateRecordsCount++;
				}
			}

			// Set after the loop whatever the counts, so graph screens reload even when every
			// record was a duplicate or the list was empty.
			Constants.isPulsetGraphNeedToUpdate = true;

			HMLogger.writeDetailLogs(context, "Detailed Logs : Pulse Oximeter : ",
					"insertPOMeasurementsFromSlaveDevice PO60 Data Transfer "
					+ "Insert Data count : "+insertedRecordsCount+", "
					+ " Duplicate Data : "+duplicateRecordsCount, 1, true);

		} catch (Exception e) {
			
			// An exception ends the loop. Rows inserted before it stay in the table and the queue,
			// and the count of those rows is still returned below.
			log.error(TAG, "insertPOMeasurementsFromSlaveDevice", e);

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		
		return insertedRecordsCount;
	}

	/**
	 * Returns the newest graph-included, not-deleted reading of the given user, ranked by the
	 * calendar day of StartDate and then by StartTime. Returns null when there is none or the
	 * query throws. The limit of 1 means the do-while body runs once.
	 */
	public POMeasurements getLastPOMeasurementByUserId(int intUserId ){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		POMeasurements mComp = null;
		try
		{
			String sql = 	"Select * From POMeasurements where UserId = ? and ifNull(IncludeInGraph,0) = 1 " +
							"and ifnull(IsDeleted,0) = 0 Order By date(StartDate) desc, StartTime desc limit 1";

			
			Cursor cur = db.rawQuery(	sql, 
										new String[]{String.valueOf(intUserId)});
			
			if (cur!= null && cur.moveToFirst())
			{

				if (cur.getCount()>0)
				{

					mComp = new POMeasurements();
					do{
						
						// Values are read by position, so they follow the table's column order: 0
						// is the id, 1 the user, 2 to 5 the start and end dates and times, 6 to 11
						// the pulse and SpO2 maximum, minimum and average. Reordering the schema
						// would shift every field.
						mComp.setPOMeasurementId(cur.getInt(0));
						mComp.setUserId(cur.getInt(1));
						mComp.setStartDate(cur.getString(2));
						mComp.setStartTime(cur.getString(3));
						mComp.setEndDate(cur.getString(4));
						mComp.setEndTime(cur.getString(5));
						mComp.setPulseMaxVal(cur.getInt(6));
						mComp.setPulseMinVal(cur.getInt(7));
						mComp.setPulseAvgVal(cur.getInt(8));
						mComp.setSPO2MaxVal(cur.getInt(9));
						mComp.setSPO2MinVal(cur.getInt(10));
						mComp.setSPO2AvgVal(cur.getInt(11));
						mComp.setDuration(cur.getInt(12));
						mComp.setComment(cur.getString(13));
						// Integer flags become booleans: any non-zero value reads as true, zero or
						// NULL as false.
						mComp.setIncludeInGraph(cur.getInt(14) != 0 ? true : false);
						mComp.setIsAddedManually(cur.getInt(15) != 0 ? true : false);
						mComp.setIsUpdatedManually(cur.getInt(16) != 0 ? true : false);
						mComp.setDeviceId(cur.getInt(17));
						 
						// Nullable text columns are copied only when present, so the object keeps
						// its own default for absent ones.
						if (cur.getString(18) != null)
							mComp.setCreatedDate(cur.getString(18));
						
						if (cur.getString(19) != null)
							mComp.setUpdatedDate(cur.getString(19));

						if (cur.getString(20) != null)
							mComp.setDeletedDate(cur.getString(20));
						
						mComp.setRevision(cur.getInt(21));
						mComp.setIsDeleted(cur.getInt(22) != 0 ? true : false);
						
						if (cur.getString(23) != null)
							mComp.setGlobalTime(cur.getString(23));
						
						if (cur.getString(25) != null)
							mComp.setSource(cur.getString(25));
						
						if (cur.getString(26) != null)
							mComp.setUpdatedSource(cur.getString(26));
						
						mComp.setDeviceClientRelationshipId(cur.getInt(27));
						
					}while(cur.moveToNext());
				}
			}
			
			cur.close();
		}
		catch (Exception ex)
		{
			log.error(TAG, "getLastPOMeasurementByUserId", ex);
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
		return mComp;
	}
	
	/**
	 * Select Record POMeasurements by User Id
	 * 
	 * @param userId
	 *            - Current User Id
	 * 
	 * @return ArrayList of POMeasurements
	 */
	public ArrayList<POMeasurements> SelectPOMeasurementsByUserId(int userId, String startDate, String endDate) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<POMeasurements> mList = new ArrayList<POMeasurements>();
		POMeasurements mComp;
		try {

			String selectQuery = "SELECT  * FROM POMeasurements WHERE UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0 AND "
					+ "strftime('%Y-%m-%d',StartDate) BETWEEN strftime('%Y-%m-%d','"+startDate+"') AND strftime('%Y-%m-%d','"+endDate+"')"
						+ " desc, StartTime desc, POMeasurementId desc";

			// Returns the not-deleted rows of Constants.USER_ID whose StartDate day lies between
			// the two bound days, both inclusive, newest StartTime first. Example: bounds on the
			// 1st and the 3rd of a month keep readings from all three days, whatever their time of
			// day.
			Cursor cur = db.query(	"POMeasurements",
					null,
					"UserId = " + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0 AND "
					+ "strftime('%Y-%m-%d',StartDate) >= strftime('%Y-%m-%d',?) "
			        + "AND strftime('%Y-%m-%d',StartDate) <= strftime('%Y-%m-%d',?)",
					new String[] { String.valueOf(startDate), String.valueOf(endDate) }, null, null, "StartTime DESC", null);

			if (cur.moveToFirst()) {

				do {

					mComp = new POMeasurements();
					// Columns are looked up by name here, so this reader does not depend on the
					// table's column order.
					mComp.setPOMeasurementId(cur.getInt(cur.getColumnIndex(COL_POMeasurementID)));
					mComp.setUserId(cur.getInt(cur.getColumnIndex(COL_UserId)));
					mComp.setStartDate(cur.getString(cur.getColumnIndex(COL_StartDate)));
					mComp.setStartTime(cur.getString(cur.getColumnIndex(COL_StartTime)));
					mComp.setEndDate(cur.getString(cur.getColumnIndex(COL_EndDate)));
					mComp.setEndTime(cur.getString(cur.getColumnIndex(COL_EndTime)));
					mComp.setPulseMaxVal(cur.getInt(cur.getColumnIndex(COL_PulseMaxVal)));
					mComp.setPulseMinVal(cur.getInt(cur.getColumnIndex(COL_PulseMinVal)));
					mComp.setPulseAvgVal(cur.getInt(cur.getColumnIndex(COL_PulseAvgVal)));
					mComp.setSPO2MaxVal(cur.getInt(cur.getColumnIndex(COL_SPO2MaxVal)));
					mComp.setSPO2MinVal(cur.getInt(cur.getColumnIndex(COL_SPO2MinVal)));
					mComp.setSPO2AvgVal(cur.getInt(cur.getColumnIndex(COL_SPO2AvgVal)));
					mComp.setDuration(cur.getInt(cur.getColumnIndex(COL_Duration)));
					mComp.setComment(cur.getString(cur.getColumnIndex(COL_Comment)));
					mComp.setIsAddedManually(cur.getInt(cur.getColumnIndex(COL_IsAddedManually)) != 0 ? true : false);
					mComp.setIsUpdatedManually(cur.getInt(cur.getColumnIndex(COL_IsUpdatedManually)) != 0 ? true : false);
					mComp.setDeviceId(cur.getInt(cur.getColumnIndex(COL_DeviceId)));

					// Can be NULL
					int index;
					
					if (cur.getString(1) != null) {
						mComp.setCreatedDate(cur.getString(cur.getColumnIndex(COL_CreatedDate)));
						index = 1;
					} else {
						index = 2;
					}

					if (cur.getString(index) != null) {
						mComp.setUpdatedDate(cur.getString(cur.getColumnIndex(COL_UpdatedDate)));
					} else {
						index++;
					}

					if (cur.getString(index) != null) {
						mComp.setDeletedDate(cur.getString(cur.getColumnIndex(COL_DeletedDate)));

					}

					mComp.setRevision(cur.getInt(cur.getColumnIndex(COL_Revision)));
					mComp.setIsDeleted(cur.getInt(cur.getColumnIndex(COL_IsDeleted)) != 0 ? true : false);
					
					if (cur.getString(cur.getColumnIndex(COL_GlobalTime)) != null)
						mComp.setGlobalTime(cur.getString(cur.getColumnIndex(COL_GlobalTime)));
					
					if (cur.getString(cur.getColumnIndex(COL_Source)) != null)
						mComp.setSource(cur.getString(cur.getColumnIndex(COL_Source)));
					
					if (cur.getString(cur.getColumnIndex(COL_UpdatedSource)) != null)
						mComp.setUpdatedSource(cur.getString(cur.getColumnIndex(COL_UpdatedSource)));
					
					mComp.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(COL_DeviceClientRelationshipId)));
					
					// IncludeInGraph is read in its own try, so a failure on that one column is
					// logged and the row is still added with the object's default.
					try {
						mComp.setIncludeInGraph((cur.getInt(cur.getColumnIndex(COL_IncludeInGraph))) != 0 ? true : false);
					} catch (Exception sEx) {
						log.error(TAG, "SelectPOMeasurementsByUserId:1", sEx);
					}
					
					mList.add(mComp);
				} while (cur.moveToNext());

				cur.close();
			}

		} catch (Exception e) {
			log.error(TAG, "SelectPOMeasurementsByUserId:2", e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		// Empty when the query matches nothing or throws.
		return mList;

	}
	
	/**
	 * Select Record POMeasurements by User Id
	 * 
	 * @param userId
	 *            - Current User Id
	 * 
	 * @return ArrayList of POMeasurements
	 */
	public ArrayList<POMeasurements> SelectPOMeasurementsByUserId(int userId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<POMeasurements> mList = new ArrayList<POMeasurements>();
		POMeasurements mComp;
		try {

			// Measurements with the same start date and time are ordered by id as well.
			String selectQuery = "Select * From POMeasurements where "+
								 "UserId = ? and ifnull(IsDeleted,0) = 0 Order By date(StartDate) desc, "+
								 "StartTime desc, POMeasurementId desc";

			// The userId argument is bound as the query's only parameter rather than spliced into
			// the SQL text.
			Cursor cur = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});

			if (cur.moveToFirst()) {

				do {

					mComp = new POMeasurements();
					mComp.setPOMeasurementId(cur.getInt(cur.getColumnIndex(COL_POMeasurementID)));
					mComp.setUserId(cur.getInt(cur.getColumnIndex(COL_UserId)));
					mComp.setStartDate(cur.getString(cur.getColumnIndex(COL_StartDate)));
					mComp.setStartTime(cur.getString(cur.getColumnIndex(COL_StartTime)));
					mComp.setEndDate(cur.getString(cur.getColumnIndex(COL_EndDate)));
					mComp.setEndTime(cur.getString(cur.getColumnIndex(COL_EndTime)));
					mComp.setPulseMaxVal(cur.getInt(cur.getColumnIndex(COL_PulseMaxVal)));
					mComp.setPulseMinVal(cur.getInt(cur.getColumnIndex(COL_PulseMinVal)));
					mComp.setPulseAvgVal(cur.getInt(cur.getColumnIndex(COL_PulseAvgVal)));
					mComp.setSPO2MaxVal(cur.getInt(cur.getColumnIndex(COL_SPO2MaxVal)));
					mComp.setSPO2MinVal(cur.getInt(cur.getColumnIndex(COL_SPO2MinVal)));
					mComp.setSPO2AvgVal(cur.getInt(cur.getColumnIndex(COL_SPO2AvgVal)));
					mComp.setDuration(cur.getInt(cur.getColumnIndex(COL_Duration)));
					mComp.setComment(cur.getString(cur.getColumnIndex(COL_Comment)));
					mComp.setIsAddedManually(cur.getInt(cur.getColumnIndex(COL_IsAddedManually)) != 0 ? true : false);
					mComp.setIsUpdatedManually(cur.getInt(cur.getColumnIndex(COL_IsUpdatedManually)) != 0 ? true : false);
					mComp.setDeviceId(cur.getInt(cur.getColumnIndex(COL_DeviceId)));

					// Can be NULL
					int index;
					
					if (cur.getString(1) != null) {
						mComp.setCreatedDate(cur.getString(cur.getColumnIndex(COL_CreatedDate)));
						index = 1;
					} else {
						index = 2;
					}

					if (cur.getString(index) != null) {
						mComp.setUpdatedDate(cur.getString(cur.getColumnIndex(COL_UpdatedDate)));
					} else {
						index++;
					}

					if (cur.getString(index) != null) {
						mComp.setDeletedDate(cur.getString(cur.getColumnIndex(COL_DeletedDate)));

					}

					mComp.setRevision(cur.getInt(cur.getColumnIndex(COL_Revision)));
					mComp.setIsDeleted(cur.getInt(cur.getColumnIndex(COL_IsDeleted)) != 0 ? true : false);
					
					if (cur.getString(cur.getColumnIndex(COL_GlobalTime)) != null)
						mComp.setGlobalTime(cur.getString(cur.getColumnIndex(COL_GlobalTime)));
					
					if (cur.getString(cur.getColumnIndex(COL_Source)) != null)
						mComp.setSource(cur.getString(cur.getColumnIndex(COL_Source)));
					
					if (cur.getString(cur.getColumnIndex(COL_UpdatedSource)) != null)
						mComp.setUpdatedSource(cur.getString(cur.getColumnIndex(COL_UpdatedSource)));
					
					mComp.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(COL_DeviceClientRelationshipId)));
					
					try {
						mComp.setIncludeInGraph((cur.getInt(cur.getColumnIndex(COL_IncludeInGraph))) != 0 ? true : false);
					} catch (Exception sEx) {
						log.error(TAG, "SelectPOMeasurementsByUserId:1", sEx);
					}
					
					// Each row becomes a new object, and the list keeps the query's order.
					mList.add(mComp);
				} while (cur.moveToNext());

				cur.close();
			}
		} catch (Exception e) {
			log.error(TAG, "SelectPOMeasurementsByUserId", e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return mList;

	}

	/**
	 * Reads "yyyy-MM-dd'T'HH:mm:ss" as UTC and returns null for null or unreadable text. Example:
	 * a time part of 10:00:00 becomes the instant 10:00 UTC, which a device two hours ahead shows
	 * as 12:00.
	 */
	public Date dateFromString(String dateString) {

		if (dateString != null) {
			try {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				return formatter.parse(dateString);
			} catch (Exception e) {
				log.error(TAG, "dateFromString", e);
			}
		}
		return null;
	}
	
	/**
	 * Formats in the device's default zone, so it does not reverse dateFromString. A value parsed
	 * from 10:00:00 UTC comes back as 12:00:00 on a device two hours ahead. A null date gives "".
	 */
	public String stringFromDateFull(Date dateObject) {
		if (dateObject != null) {
			try {
				Calendar dateTime = Calendar.getInstance();
				dateTime.setTime(dateObject);
				dateObject = dateTime.getTime();

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
				return formatter.format(dateObject);
			} catch (Exception e) {
				log.error(TAG, "stringFromDateFull", e);
			}
		}
		return "";
	}

	/**
	 * Insert Record POMeasurements.
	 * 
	 * @param mClass
	 *            - POMeasurements Object.
	 * @return Inserted Id.
	 */
	public int insertPOMeasurement(POMeasurements mClass) {

		// Returns the new row id, -1 when the reading overlaps a stored one with the same
		// averages, and 0 when the insert throws. SQLiteDatabase.insert can also return -1 for a
		// failed write.
		int id = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// When the check finds a duplicate, nothing is built or written, and the else branch
		// closes the database opened above.
		if(!isPoMeasurementDataDuplicate(db, mClass.getStartTime(), mClass.getEndTime(), mClass.getPulseAvgVal(), mClass.getSPO2AvgVal())){
			
			// Built with isAddedManually true. The call also writes Duration back into mClass and
			// runs its own max-id query for the Source text.
			ContentValues contentValues = getContentValuesForPoMeasurement(mClass, true);

			try {

				id = (int) db.insert(TAB_POMeasurements, null, contentValues);
				// Set only after the insert call returns; an insert that throws leaves the flag as
				// it was.
				Constants.isPulsetGraphNeedToUpdate = true;

			} catch (Exception ex) {
				log.error(TAG, "stringFromDateFull", ex);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return id;
		}else{
			DatabaseManager.getInstance().closeDatabase();
			return -1;
		}

	}
	
	/**
	 * Checks whether the Pulse Oximeter record is duplicate or not.
	 * @param database
	 * @param startTime
	 * @param endTime
	 * @param avgPulse
	 * @param avgSpo2
	 * @return boolean isDuplicate - True - duplicate records.
	 */
	public boolean isPoMeasurementDataDuplicate(SQLiteDatabase database, String startTime, String endTime, int avgPulse, int avgSpo2){
		
		// Counts the user's live rows whose time span overlaps the new one and whose average pulse
		// and SpO2 match exactly. The four BETWEEN tests cover each span touching or containing
		// the other. Example: stored 10:00–10:05 at 70/97 and new 10:03–10:08 at 70/97 is a
		// duplicate; with average pulse 71 it is not. Times compare as text, which orders
		// correctly for "yyyy-MM-dd HH:mm:ss".
		String query = "Select count(*) FROM "+TAB_POMeasurements+" WHERE UserId = "+Constants.USER_ID+
				" AND ifnull(IsDeleted,0) = 0 AND (? BETWEEN "+COL_StartTime+" AND "+COL_EndTime+
				" OR ? BETWEEN "+COL_StartTime+" AND "+COL_EndTime+
				" OR " + COL_StartTime+" BETWEEN ? AND ?" +
				" OR " + COL_EndTime+" BETWEEN ? AND ?)" +
				" AND "+COL_PulseAvgVal+" = "+avgPulse +
				" And "+COL_SPO2AvgVal+" = "+avgSpo2;
		
		// String.valueOf turns a null time into the text "null", which then takes part in the text
		// comparisons instead of causing an error.
		String start = String.valueOf(startTime);
		String end = String.valueOf(endTime);
		// The caller owns the database; this method neither opens nor closes it, so it can run
		// inside a caller's open/close pair.
		Cursor cursor = database.rawQuery(query, new String[] { start, end, start, end, start, end });
		// count(*) always yields exactly one row, so moveToFirst and getInt(0) have a row to read
		// even when nothing matches.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		boolean isDuplicate = (count > 0);
		cursor.close();
		
		return isDuplicate;
	}

	/**
	 * Update Record POMeasurements.
	 * 
	 * @param mClass
	 *            - POMeasurements Object.
	 * @param id
	 *            - POMeasurements primary id.
	 * @return Updated id.
	 */
	public int updatePOMeasurement(POMeasurements mClass, int id) {
		// Sets the id on mClass before building values so the object matches the row it updates.
		// Returns the number of rows changed: 0 when no row has the id or the update throws.
		int rowUpadted = 0;
		mClass.setPOMeasurementId(id);
		// These values copy the object's own UserId, flags, DeviceId, Source and IsDeleted, so the
		// caller's object must carry the full current row, not only the edited fields.
		ContentValues contentValues = getContentValuesForPoMeasurementUpdate(mClass);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		try {
			
			rowUpadted = db.update(TAB_POMeasurements, contentValues, COL_POMeasurementID+ " = ?", 
								new String[] { String.valueOf(id) });
			// Set after any completed update, including one that changed no rows.
			Constants.isPulsetGraphNeedToUpdate = true;
			
		} catch (Exception ex) {
			log.error(TAG, "updatePOMeasurement", ex);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return rowUpadted;
	}

	/**
	 * Returns Content values for POMeasurements insert.
	 * 
	 * @param mClass
	 *            - POMeasurements Object.
	 * @return Content values of POMeasurements.
	 */
	public ContentValues getContentValuesForPoMeasurement(POMeasurements mClass, boolean isAddedManually) {
		// UserId comes from Constants.USER_ID, not from mClass, so a reading is always stored for
		// the current user.
		ContentValues contentValues = new ContentValues();
		contentValues.put(COL_UserId,
				Constants.USER_ID);
		contentValues.put(COL_StartDate, mClass.getStartDate());
		contentValues.put(COL_StartTime, mClass.getStartTime());
		contentValues.put(COL_EndDate, mClass.getEndDate());
		contentValues.put(COL_EndTime, mClass.getEndTime());
		contentValues.put(COL_PulseMaxVal, mClass.getPulseMaxVal());
		contentValues.put(COL_PulseMinVal, mClass.getPulseMinVal());
		contentValues.put(COL_PulseAvgVal, mClass.getPulseAvgVal());
		contentValues.put(COL_SPO2AvgVal, mClass.getSPO2AvgVal());
		contentValues.put(COL_SPO2MaxVal, mClass.getSPO2MaxVal());
		contentValues.put(COL_SPO2MinVal, mClass.getSPO2MinVal());
		
		// Duration is the whole minutes between start and end with the seconds cleared. Example:
		// start 10:00:50 and end 10:05:10 become 10:00:00 and 10:05:00, giving 5 minutes where the
		// raw gap is 4 minutes 20 seconds. Both times must parse as "yyyy-MM-dd HH:mm:ss";
		// otherwise getDate returns null and Calendar.setTime throws.
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(getDate(mClass.getEndTime()));
		endTime.set(Calendar.SECOND, 0);

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(getDate(mClass.getStartTime()));
		startTime.set(Calendar.SECOND, 0);
		
		// The computed minutes are stored back into mClass, so the caller's object changes as a
		// side effect; integer division drops any part minute.
		mClass.setDuration((int) (((endTime.getTimeInMillis() - startTime.getTimeInMillis()) / (1000*60))));
		contentValues.put(COL_Duration, mClass.getDuration());
		// A null comment and an empty one are both stored as "".
		if ((mClass.getComment() != null)
				&& !(mClass.getComment().equalsIgnoreCase("")))
			contentValues.put(COL_Comment, mClass.getComment());
		else
			contentValues.put(COL_Comment, "");

		// New rows are always graph-included and not deleted, with an empty UpdatedDate and a
		// relationship id of 0, whatever mClass holds.
		contentValues.put(COL_IncludeInGraph, 1);
		contentValues.put(COL_IsAddedManually, isAddedManually ? 1 : 0);
		contentValues.put(COL_IsUpdatedManually, mClass.isIsUpdatedManually() ? 1 : 0);
		// DeviceId is fixed to the Device enumeration constant named here, not taken from mClass.
		contentValues.put(COL_DeviceId, Enumeration.Device.PO60.getValue());
		
		// CreatedDate, DeletedDate, Revision and GlobalTime pass through from mClass unchanged.
		contentValues.put(COL_CreatedDate, mClass.getCreatedDate());
		contentValues.put(COL_UpdatedDate, "");
		contentValues.put(COL_DeletedDate, mClass.getDeletedDate());
		
		contentValues.put(COL_Revision, mClass.getRevision());
		contentValues.put(COL_IsDeleted, 0);
		contentValues.put(COL_GlobalTime, mClass.getGlobalTime());
		
		// Source ends in a record number made from the highest POMeasurementID present before this
		// row is written. Example: with ids up to 41 stored, the new row's Source carries
		// Utilities.getRecordNumber(41). getMeasurementMaxValue opens and closes the database
		// itself.
		contentValues.put(COL_Source, getSourceString(getMeasurementMaxValue()));
		contentValues.put(COL_UpdatedSource, mClass.getUpdatedSource());
		
		contentValues.put(COL_DeviceClientRelationshipId, 0);

		return contentValues;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default zone. An unreadable string is logged
	 * and yields null, which makes the duration code in the content-value builders throw.
	 */
	public Date getDate(String dateStr) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			log.error(TAG, "getDate", e);
		}
		return date;
	}

	/**
	 * Format date to 'yyyy-MM-dd'T'HH:mm:ss' in UTC.
	 * 
	 * @param dateObject
	 *            - Date object to format.
	 * @return Formatted date string.
	 */
	public String stringFromDateGlobal(Date dateObject) {

		// Formats in UTC with a 'T' between date and time, the same layout dateFromStringGlobal
		// reads back.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(dateObject);

	}

	/**
	 * Parse a 'yyyy-MM-dd'T'HH:mm:ss' UTC date string.
	 * 
	 * @param dateString
	 *            - Date string to parse.
	 * @return Parsed date, or null if it cannot be parsed.
	 */
	public Date dateFromStringGlobal(String dateString) {

		// Same format and zone as dateFromString, without its null guard.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return formatter.parse(dateString);
		} catch (Exception e) {
			log.error(TAG, "dateFromStringGlobal", e);
		}
		return null;
	}

	/**
	 * Returns Content values for POMeasurements update.
	 * 
	 * @param mClass
	 *            - POMeasurements Object.
	 * @return Content values of POMeasurements.
	 */
	public ContentValues getContentValuesForPoMeasurementUpdate(
			POMeasurements mClass) {
		// Builds the update row from mClass alone. Boolean flags go in as Boolean objects, which
		// Android binds as 1 or 0, matching the readers' != 0 tests.
		ContentValues contentValues = new ContentValues();
		contentValues.put(COL_UserId,
				mClass.getUserId());
		contentValues.put(COL_StartDate, mClass.getStartDate());
		contentValues.put(COL_StartTime, mClass.getStartTime());
		contentValues.put(COL_EndDate, mClass.getEndDate());
		contentValues.put(COL_EndTime, mClass.getEndTime());
		contentValues.put(COL_PulseMaxVal, mClass.getPulseMaxVal());
		contentValues.put(COL_PulseMinVal, mClass.getPulseMinVal());
		contentValues.put(COL_PulseAvgVal, mClass.getPulseAvgVal());
		contentValues.put(COL_SPO2AvgVal, mClass.getSPO2AvgVal());
		contentValues.put(COL_SPO2MaxVal, mClass.getSPO2MaxVal());
		contentValues.put(COL_SPO2MinVal, mClass.getSPO2MinVal());
		
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(getDate(mClass.getEndTime()));
		endTime.set(Calendar.SECOND, 0);

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(getDate(mClass.getStartTime()));
		startTime.set(Calendar.SECOND, 0);

		// Same minute rule as the insert values, with the same need for both times to parse.
		mClass.setDuration((int) (((endTime.getTimeInMillis() - startTime
				.getTimeInMillis()) / (1000*60))));
		contentValues.put(COL_Duration, mClass.getDuration());
		if ((mClass.getComment() != null)
				&& !(mClass.getComment().equalsIgnoreCase("")))
			contentValues.put(COL_Comment, mClass.getComment());
		else
			contentValues.put(COL_Comment, "");

		// Here IncludeInGraph and IsDeleted follow the object, so an update can hide a reading
		// from graphs or mark it deleted.
		contentValues.put(COL_IncludeInGraph, mClass.isIncludeInGraph());
		contentValues.put(COL_IsAddedManually, mClass.isIsAddedManually());
		contentValues.put(COL_IsUpdatedManually, mClass.isIsUpdatedManually());
		contentValues.put(COL_DeviceId, mClass.getDeviceId());
		
		contentValues.put(COL_CreatedDate, mClass.getCreatedDate());
		contentValues.put(COL_UpdatedDate, mClass.getUpdatedDate());
		contentValues.put(COL_DeletedDate, mClass.getDeletedDate());
		
		contentValues.put(COL_Revision, mClass.getRevision());
		contentValues.put(COL_IsDeleted, mClass.isIsDeleted());
		contentValues.put(COL_GlobalTime, mClass.getGlobalTime());
		
		contentValues.put(COL_Source, mClass.getSource());
		contentValues.put(COL_UpdatedSource, mClass.getUpdatedSource());
		
		contentValues.put(COL_DeviceClientRelationshipId, mClass.getDeviceClientRelationshipId());

		return contentValues;
	}

	/**
	 * Get counter Value For Table .
	 * 
	 * @param user_Id
	 *            - User id.
	 * @param tableName
	 *            - Table Name.
	 * @return counter value.
	 */
	public int getCounterForTable(int user_Id, String tableName) {

		// Any exception while reading the cursor is printed with printStackTrace rather than
		// logged, and count then stays 0.
		int count = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {

			Cursor cursor = db.rawQuery(
					"SELECT RecordNumber FROM LastUsedIdentity where UserId= ? and TableName = ?",
					new String[] { String.valueOf(user_Id), tableName });

			if (cursor != null) {
				cursor.getInt(1);
				cursor.getString(2);
			}
			do {
				count = cursor.getInt(0);

			} while (cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return count;
	}

	/**
	 * The Source text is app type and version, then device id, then "POM", then the record number
	 * from Utilities.getRecordNumber.
	 */
	public String getSourceString(int counter){
		String recordNumber = Utilities.getRecordNumber(counter);
		return Constants.APP_TYPE_AND_VERSION+
				Constants.APP_DEVICE_ID+
				"POM"+
				recordNumber;
	}

	/**
	 * Replaces everything before the first "POM" with this device's app type, version and device
	 * id, keeping "POM" and the record number. Example: with prefix "A1" and device "D9",
	 * "X7D2POM0042" becomes "A1D9POM0042". Null, empty or "POM"-less text comes back unchanged.
	 */
	public String getUpdatedSourceString(String source){
		if(!TextUtils.isEmpty(source)){
			if(source.contains("POM")){
				String recordNumber = source.substring(source.indexOf("POM"), source.length());
				String updatedSource = String.format("%s%s%s",
						Constants.APP_TYPE_AND_VERSION,
						Constants.APP_DEVICE_ID,
						recordNumber);

				return updatedSource;
			}else {
				return source;
			}
		}else{
			return source;
		}
	}

	/**
	 * Returns a new, empty POMeasurements rather than null when no row matches. Rows excluded from
	 * graphs or already deleted also count as no match, since the query filters on IncludeInGraph
	 * and IsDeleted.
	 */
	public POMeasurements getPOMeasurementById(int measurementId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		POMeasurements mComp = null;
		try
		{
			// The object exists before the query, so an exception also returns it, empty or partly
			// filled, instead of null.
			mComp = new POMeasurements();
			String sql = "Select * From POMeasurements where "+COL_POMeasurementID+" = ? and ifNull(IncludeInGraph,0) = 1 " +
					"and ifnull(IsDeleted,0) = 0 Order By date(StartDate) desc, StartTime desc limit 1";

			
			Cursor cur = db.rawQuery(	sql, 
										new String[]{String.valueOf(measurementId)});
			
			// Positional reads follow the same column order as in getLastPOMeasurementByUserId.
			if (cur!= null && cur.getCount()>0 && cur.moveToFirst())
			{

				do{
					
					mComp.setPOMeasurementId(cur.getInt(0));
					mComp.setUserId(cur.getInt(1));
					mComp.setStartDate(cur.getString(2));
					mComp.setStartTime(cur.getString(3));
					mComp.setEndDate(cur.getString(4));
					mComp.setEndTime(cur.getString(5));
					mComp.setPulseMaxVal(cur.getInt(6));
					mComp.setPulseMinVal(cur.getInt(7));
					mComp.setPulseAvgVal(cur.getInt(8));
					mComp.setSPO2MaxVal(cur.getInt(9));
					mComp.setSPO2MinVal(cur.getInt(10));
					mComp.setSPO2AvgVal(cur.getInt(11));
					mComp.setDuration(cur.getInt(12));
					mComp.setComment(cur.getString(13));
					mComp.setIncludeInGraph(cur.getInt(14) != 0 ? true : false);
					mComp.setIsAddedManually(cur.getInt(15) != 0 ? true : false);
					mComp.setIsUpdatedManually(cur.getInt(16) != 0 ? true : false);
					mComp.setDeviceId(cur.getInt(17));

					if (cur.getString(18) != null)
						mComp.setCreatedDate(cur.getString(18));

					if (cur.getString(19) != null)
						mComp.setUpdatedDate(cur.getString(19));

					if (cur.getString(20) != null)
						mComp.setDeletedDate(cur.getString(20));

					mComp.setRevision(cur.getInt(21));
					mComp.setIsDeleted(cur.getInt(22) != 0 ? true : false);

					if (cur.getString(23) != null)
						mComp.setGlobalTime(cur.getString(23));

					if (cur.getString(25) != null)
						mComp.setSource(cur.getString(25));

					if (cur.getString(26) != null)
						mComp.setUpdatedSource(cur.getString(26));

					mComp.setDeviceClientRelationshipId(cur.getInt(27));
					
				}while(cur.moveToNext());
			}
			
			cur.close();
		}
		catch (Exception ex)
		{
			log.error(TAG, "getPOMeasurementById", ex);
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
		return mComp;
	}

	/**
	 * Looks the reading up by its Source text under the same filters and returns an empty object
	 * when none matches; as in the id overload, the object is created before the query.
	 */
	public POMeasurements getPOMeasurementById(String source) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		POMeasurements mComp = null;
		try
		{
			mComp = new POMeasurements();
			String sql = 	"Select * From POMeasurements where "+COL_Source+" = ? and ifNull(IncludeInGraph,0) = 1 " +
					"and ifnull(IsDeleted,0) = 0 Order By date(StartDate) desc, StartTime desc limit 1";

			
			Cursor cur = db.rawQuery(	sql, 
										new String[]{String.valueOf(source)});
			
			if (cur!= null && cur.moveToFirst())
			{

				do{
					
					mComp.setPOMeasurementId(cur.getInt(0));
					mComp.setUserId(cur.getInt(1));
					mComp.setStartDate(cur.getString(2));
					mComp.setStartTime(cur.getString(3));
					mComp.setEndDate(cur.getString(4));
					mComp.setEndTime(cur.getString(5));
					mComp.setPulseMaxVal(cur.getInt(6));
					mComp.setPulseMinVal(cur.getInt(7));
					mComp.setPulseAvgVal(cur.getInt(8));
					mComp.setSPO2MaxVal(cur.getInt(9));
					mComp.setSPO2MinVal(cur.getInt(10));
					mComp.setSPO2AvgVal(cur.getInt(11));
					mComp.setDuration(cur.getInt(12));
					mComp.setComment(cur.getString(13));
					mComp.setIncludeInGraph(cur.getInt(14) != 0 ? true : false);
					mComp.setIsAddedManually(cur.getInt(15) != 0 ? true : false);
					mComp.setIsUpdatedManually(cur.getInt(16) != 0 ? true : false);
					mComp.setDeviceId(cur.getInt(17));
					 
					if (cur.getString(18) != null)
						mComp.setCreatedDate(cur.getString(18));
					
					if (cur.getString(19) != null)
						mComp.setUpdatedDate(cur.getString(19));

					if (cur.getString(20) != null)
						mComp.setDeletedDate(cur.getString(20));
					
					mComp.setRevision(cur.getInt(21));
					mComp.setIsDeleted(cur.getInt(22) != 0 ? true : false);
					
					if (cur.getString(23) != null)
						mComp.setGlobalTime(cur.getString(23));
					
					if (cur.getString(25) != null)
						mComp.setSource(cur.getString(25));
					
					if (cur.getString(26) != null)
						mComp.setUpdatedSource(cur.getString(26));
					
					mComp.setDeviceClientRelationshipId(cur.getInt(27));
					
				}while(cur.moveToNext());
			}
			
			cur.close();
		}
		catch (Exception ex)
		{
			log.error(TAG, "getPOMeasurementById", ex);
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
		return mComp;
	}

	/**
	 * Formats in UTC as "yyyy-MM-dd HH:mm:ss". With truncateData the hour, minute and second are
	 * zeroed in the local zone first, so the result is local midnight seen from UTC. Example: on a
	 * device two hours ahead of UTC, local midnight prints as 22:00:00 of the previous day.
	 * Milliseconds are not cleared, but the pattern does not print them.
	 */
	public String getUtcFormat(Date dateObject, boolean truncateData) {

		try {
			Calendar dateTime = Calendar.getInstance();
			// A null date makes setTime throw inside the try, and the method then returns "".
			dateTime.setTime(dateObject);
			dateObject = null;
		
			if(truncateData)
			{
				dateTime.set(Calendar.HOUR_OF_DAY, 0);
				dateTime.set(Calendar.MINUTE, 0);
				dateTime.set(Calendar.SECOND, 0);
			}
			dateObject = dateTime.getTime();
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			return formatter.format(dateObject);
		} catch (Exception e) {
			log.error(TAG, "getUtcFormat", e);
			return "";
		}
	}

	/**
	 * Soft-deletes a reading: IsDeleted becomes 1, UpdatedDate gets the local time, GlobalTime the
	 * UTC time, and UpdatedSource gets this device's prefix. Returns the number of rows updated,
	 * or 0 when the update throws.
	 */
	public int deleteMeasurement(int measurementId){

		// getPOMeasurementById returns an empty object rather than null for hidden or deleted
		// rows, so these setter calls do not fail.
		POMeasurements poMeasurement = getPOMeasurementById(measurementId);
		poMeasurement.setIsDeleted(true);
		// UpdatedDate uses the shared Constants format in local time; GlobalTime is the
		// untruncated UTC text from getUtcFormat.
		poMeasurement.setUpdatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
		poMeasurement.setGlobalTime(getUtcFormat(new Date(), false));
		// Only the values put into contentValues below reach the table; the other changes to
		// poMeasurement stay in memory.
		poMeasurement.setUpdatedSource(getUpdatedSourceString(poMeasurement.getSource()));

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues contentValues = new ContentValues();
		// The row is kept with IsDeleted 1 instead of being removed, so the live queries, which
		// filter on ifnull(IsDeleted,0) = 0, stop returning it.
		contentValues.put(COL_IsDeleted, 1);
		contentValues.put(COL_UpdatedDate, poMeasurement.getUpdatedDate());
		contentValues.put(COL_GlobalTime, poMeasurement.getGlobalTime());
		int rowsUpadted = 0;

		try {
			// UpdatedSource is recomputed from the Source stored in the table, so it is right even
			// when the object above came back empty. When no row has the id, UpdatedSource is left
			// out and the update changes nothing.
			Cursor cur = db.rawQuery("Select " + COL_Source + " From " + TAB_POMeasurements + " where "
					+ COL_POMeasurementID + " = ?", new String[] { String.valueOf(measurementId) });
			if (cur.moveToFirst())
				contentValues.put(COL_UpdatedSource, getUpdatedSourceString(cur.getString(0)));
			cur.close();
			rowsUpadted = db.update(TAB_POMeasurements, contentValues, COL_POMeasurementID+ " = ?",
					new String[] { String.valueOf(measurementId) });
			rowsUpadted = db.update(TAB_POMeasurements, contentValues, COL_POMeasurementID+ " = ?",
					new String[] { String.valueOf(measurementId) });

		} catch (Exception ex) {
			log.error(TAG, "deleteMeasurement", ex);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return rowsUpadted;
	}

	/**
	 * max() without GROUP BY always yields one row, holding NULL on an empty table. The value is
	 * read as an int and feeds getSourceString for new readings.
	 */
	public int getMeasurementMaxValue(){
		int maxValue = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = db.rawQuery("select max(" + COL_POMeasurementID + ") from " + TAB_POMeasurements, null);
		if(cursor != null){
			cursor.moveToFirst();
			maxValue = cursor.getInt(0);
		}
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();

		return maxValue;
	}


	/**
	 * Insert Medication Reference Record.
	 * 
	 * @param contentValues
	 *            - ContentValues.
	 * @return Inserted Id.
	 */
	public int insertMedicationRefRecord(ContentValues contentValues) {

		// insertOrThrow raises on a failed write; the exception is logged and 0 is returned. The
		// close sits after the try, so it runs on both paths.
		int id = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {

			id = (int) db.insertOrThrow(
					"MeasurementMedicationRef", null, contentValues);

		} catch (Exception e) {
			log.error(TAG, "insertMedicationRefRecord", e);
		}
		DatabaseManager.getInstance().closeDatabase();

		return id;
	}

	/**
	 * Get Max id of the Measurement Medication Reference Table
	 * 
	 * @return Max Id.
	 */
	public int getMedicationRefMaxValue() {

		// Same single-row max() query as getMeasurementMaxValue, run on MeasurementMedicationRef.
		int maxValue = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = db.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxValue = cursor.getInt(0);
		}
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();

		return maxValue;
	}

	/**
	 * Add a MeasurementMedicationRef record as a new entry in the
	 * Synchronization Queue
	 * 
	 * @param measurementId
	 *            - Measurement medication reference id.
	 * @param mContext
	 *            - Context.
	 * 
	 */
	public void manageMedicationRefHistory(int measurementId, Context mContext) {

		// Queues one MeasurementMedicationRef row for sync: its JSON form, with the key
		// "MeasurementID" renamed to "BPMeasurementId" and two fields appended for the Source of
		// the linked reading and of the linked medication. The cursor variable is reused three
		// times, and each value needed from a result is read before that cursor is closed.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor dbRef = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId="
				+ measurementId, null);

		// Get JSON string.
		String jsonString = CommonDataHelper.getJSONString(mContext, dbRef);

		// replaceAll takes a regular expression, but this pattern has no special characters, so it
		// matches the quoted key literally.
		jsonString = jsonString.replaceAll(
				"\"MeasurementID\"", "\"BPMeasurementId\"");

		// The row must be positioned with moveToFirst before MedicationId and the reading id can
		// be read from it.
		dbRef.moveToFirst();
		
		// Get medication ID.
		int medicationId = dbRef.getInt(dbRef.getColumnIndex("MedicationId"));
		
		// Get Source of Pulse Oximeter Measurement Record.
		String measRef = "Select Source from POMeasurements Where POMeasurementID="
		        + dbRef.getInt(dbRef.getColumnIndex(POMeasurementId));
		dbRef.close();
		dbRef = db.rawQuery(measRef, null);
		dbRef.moveToFirst();
		
		// Drops the last character of the JSON text, taken to be its closing brace, and appends a
		// field and a new brace. The added quotes are backslash-quote pairs. Example: Source "S1"
		// appends ,\"POMeasurementRecordSource\":\"S1\"} to the text.
		jsonString = jsonString.substring(0,	jsonString.length() - 1) + "," + 
				"\\\"POMeasurementRecordSource\\\":\\\"" + dbRef.getString(dbRef.getColumnIndex("Source")) + "\\\"" + "}";
		
		// Get Source of Medication Record.
	    measRef = "Select Source from Medication Where MedicationId="
				+ medicationId;
		dbRef.close();
		dbRef = db.rawQuery(measRef, null);
		dbRef.moveToFirst();
		// Same append for the medication's Source. This lookup does not filter on the medication's
		// IsDeleted, while the one in deleteMedicationRef does.
		jsonString = jsonString.substring(0,	jsonString.length() - 1) + "," + 
		"\\\"MedicationRecordSource\\\":\\\"" + dbRef.getString(dbRef.getColumnIndex("Source")) + "\\\"" + "}";

		
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("TableName", "MeasurementMedicationRef");
		values.put("RecordData", jsonString);
		// The queue row carries no Resync value.
		db.insert("SynchronizationQueue", null, values);
		dbRef.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
     * This Method return the Medication Name of Mapping interval data.
     * 
     * @param measurementId
     * @return
     */
    public ArrayList<Medication> getMedicationName(int measurementId) {
	
	    // Returns the id and name of each live medication linked to the reading through live
	    // MeasurementMedicationRef rows. Dose fields stay unset until setMedicationData fills
	    // them.
	    ArrayList<Medication> medicaton = new ArrayList<Medication>();
	    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
	    
	    String selectQuery = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref,Medication m where "
		        + "m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and mref.POMeasurementId="
		        + measurementId;
	    
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    // An empty list comes back when the reading has no live link.
	    if (cursor.getCount() != 0 && cursor.moveToFirst()) {
	    	while (!cursor.isAfterLast()) {

	    		Medication medication = new Medication();
	    		medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
	    		medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
	    		medicaton.add(medication);
			
	    		cursor.moveToNext();
	    	}
	    }
	    cursor.close();
	    DatabaseManager.getInstance().closeDatabase();
	
	    return medicaton;
    }
    /**
	 * Delete Data From MeasurementMedication Ref Table
	 * 
	 * @param pOmeasurementId
	 *            - Pulse Oxymeter measurement Id.
	 * @param mContext
	 *            - Context.
	 * 
	 */
	public void deleteMedicationRef(int pOmeasurementId, Context mContext) {
		// Soft-deletes every live medication link of a reading, then queues each changed link for
		// sync in the same JSON shape as manageMedicationRefHistory. Nothing is changed or queued
		// when the reading has no live links.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The first pass reads only the link id and its Source; the full rows are read again after
		// the update.
		String columns[] = { "MeasurementMedicationId", "Source" };
		String selection = "POMeasurementId=? AND IsDeleted=0";
		String[] selectionArgs = { String.valueOf(pOmeasurementId) };

		Cursor mCursor = db.query("MeasurementMedicationRef",
				columns, selection, selectionArgs, null, null, null);

		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			String whereClause = null;
			String RecordNumber;
			String[] updWhrArgs;
			String updatedSource;
			Date d = new Date();
			// One timestamp serves the whole call: UpdatedDate in local "yyyy-MM-dd HH:mm:ss" and
			// GlobalTime in UTC with milliseconds, shared by every link updated here.
			String upDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(d);
			// Locale.US keeps the digits of GlobalTime in plain ASCII, so the text written and the
			// text matched later are identical.
			SimpleDateFormat updGlobalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			updGlobalDate.setTimeZone(TimeZone.getTimeZone("UTC"));
			// GlobalTime carries milliseconds, and the follow-up query matches on it together with
			// POMeasurementId and IsDeleted=1. That picks out the rows touched by this call and not
			// rows deleted earlier.
			String globalDate = updGlobalDate.format(d);
			do {
				// Each reference row's Source must contain "MMR". Otherwise indexOf returns -1
				// and substring throws StringIndexOutOfBoundsException.
				updatedSource = mCursor.getString(mCursor.getColumnIndex("Source"));
				int index = updatedSource.indexOf("MMR");
				RecordNumber = updatedSource.substring(index, updatedSource.length());
				// The rebuilt UpdatedSource keeps the text from "MMR" onward and puts this
				// device's app type, version and device id in front.
				updatedSource = Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID + RecordNumber;
				ContentValues values = new ContentValues();
				values.put("IsDeleted", 1);
				values.put("UpdatedDate", upDate);
				values.put("GlobalTime", globalDate);
				values.put("UpdatedSource", updatedSource);

				// Each link is updated by its own id while the first cursor is still open on the
				// earlier result.
				db.update("MeasurementMedicationRef", values, "MeasurementMedicationId=?",
						new String[] { String.valueOf(mCursor.getInt(mCursor.getColumnIndex("MeasurementMedicationId"))) });
			} while (mCursor.moveToNext());
			mCursor.close();

			updWhrArgs = new String[2];
			updWhrArgs[0] = String.valueOf(pOmeasurementId);
			updWhrArgs[1] = globalDate;
			whereClause = "POMeasurementId=? AND IsDeleted=1 AND GlobalTime=?";
			String[] columns_Ref = { "MeasurementMedicationId" };
			mCursor = db.query("MeasurementMedicationRef",
					columns_Ref, whereClause, updWhrArgs, null, null, null);

			mCursor.moveToFirst();

			while (!mCursor.isAfterLast()) {

				// Each link's full row is read after the update, so the queued JSON carries
				// IsDeleted 1 and the new timestamps.
				Cursor dbRef = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId="
						+ mCursor.getInt(mCursor.getColumnIndex("MeasurementMedicationId")),
						null);
				
				// Get JSON string.
				String jsonString = CommonDataHelper.getJSONString(mContext, dbRef);
				// Same key rename as manageMedicationRefHistory.
				jsonString = jsonString.replaceAll(
						"\"MeasurementID\"", "\"BPMeasurementId\"");
				dbRef.moveToFirst();
				
				// Get medication ID.
				int medicationId = 0;
				medicationId = dbRef.getInt(dbRef.getColumnIndex("MedicationId"));
				
				// Get Pulse Oximeter measurement Source.
				int measId = dbRef.getInt(dbRef.getColumnIndex(POMeasurementId));
				String measRef = "Select Source from POMeasurements Where POMeasurementID=" + measId;
				dbRef.close();
				dbRef = db.rawQuery(measRef, null);
				dbRef.moveToFirst();
				// The reading's and the medication's Sources are appended the same way as in
				// manageMedicationRefHistory, by trimming the last character and adding a field
				// with backslash-escaped quotes.
				jsonString = jsonString.substring(0,	jsonString.length() - 1) + "," + 
				"\\\"POMeasurementRecordSource\\\":\\\"" + dbRef.getString(dbRef.getColumnIndex("Source")) + "\\\"" + "}";
				
				// Get Medication Source.
				measRef = "Select Source from Medication Where IsDeleted=0 AND MedicationId="
						+ medicationId;
				dbRef.close();
				dbRef = db.rawQuery(measRef, null);
				dbRef.moveToFirst();
				jsonString = jsonString.substring(0,	jsonString.length() - 1) + "," + 
				"\\\"MedicationRecordSource\\\":\\\"" + dbRef.getString(dbRef.getColumnIndex("Source")) + "\\\"" + "}";

				ContentValues newValues = new ContentValues();
				newValues.put("UserId", Constants.USER_ID);
				newValues.put("TableName", "MeasurementMedicationRef");
				newValues.put("RecordData", jsonString);
				// One queue row per link, with no Resync value.
				db.insert("SynchronizationQueue", null, newValues);

				mCursor.moveToNext();
			}
		}

		mCursor.close();
		DatabaseManager.getInstance().closeDatabase();

	}
	
	/**
     * Insert Data into Pulse Oxymeter Daily Average Table.
     * @param uId
     *            - Current UserId.
     * 
     */

    public void insertPODailyAverageOfUser(int uId, String firstDate, String lastDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        // Rebuilds daily averages only for the day of firstDate and the day of lastDate, not the
        // days between. Rows are selected and grouped by EndDate's day, while the stored Date is
        // StartDate's day. IsManualRecord comes from one row of each group, as SQLite does for a
        // bare column beside aggregates.
        SQLiteStatement stmt = db.compileStatement("Insert into PODailyAverages(UserId, Date, AvgSPO2, AvgPulse, IsManualRecord) "
                + "Select UserId, strfTime('%Y-%m-%d', StartDate) AS Date, avg(SPO2AvgVal) AS AvgSPO2, "
                + "avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord "
                + "from POMeasurements where strfTime('%Y-%m-%d',EndDate) in (strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?)) and "
                + "UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By strfTime('%Y,%m,%d', EndDate) order by 2,3");

        // Parameters bind in order: 1 firstDate, 2 lastDate, 3 the user id.
        stmt.bindString(1, firstDate);
        stmt.bindString(2, lastDate);
        stmt.bindLong(3, uId);
        
        log.error("inside PODaily", firstDate+lastDate);
        
        // A single INSERT ... SELECT writes every group at once.
        stmt.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insert Data into Pulse Oxymeter Hourly Average Table.
     * @param uId
     *            - Current UserId.
     * 
     */

    public void insertPOHourlyAverageOfUser(int uId, String firstDate, String lastDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// Hourly version: one row per end day and start hour for the two named days. Example:
		// readings starting at 09:10 and 09:50 on one day with average pulses 70 and 80 give one
		// row for hour "09" with AvgPulse 75.
		SQLiteStatement stmt = db.compileStatement("Insert into POHourlyAverages(UserId, Date, Hour, AvgSPO2, AvgPulse, IsManualRecord) "
				+ "Select UserId, strfTime('%Y-%m-%d', StartDate) AS Date, strftime('%H',StartTime) as Hour, "
				+ "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord "
				+ "from POMeasurements where strfTime('%Y-%m-%d',EndDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) "
				+ "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "
				+ "Group By strfTime('%Y,%m,%d', EndDate), strftime('%H',StartTime) order by 2,3");

        stmt.bindString(1, firstDate);
        stmt.bindString(2, lastDate);
        stmt.bindLong(3, uId);
        
        log.error("inside POHourly", firstDate+lastDate);
        
        stmt.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }
    
    /**
     * Delete User Daily Average records.
     * @param uId
     *            - Current UserId.
     * 
     */
	public void deletePODailyAverageOfUser(int uId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Removes every daily average of the user; used by the full rebuild before reinserting.
		String del = "Delete from PODailyAverages where UserId=" + uId;

		db.execSQL(del);
		
		DatabaseManager.getInstance().closeDatabase();
		
	}

	/**
     * Delete User Hourly Average records.
     * @param uId
     *            - Current UserId.
     * 
     */
	public void deletePOHourlyAverageOfUser(int uId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Removes every hourly average of the user.
		String del = "Delete from POHourlyAverages where UserId=" + uId;

		db.execSQL(del);
		
		DatabaseManager.getInstance().closeDatabase();
	}

	public void deletePODailyAverageOfUser(int uId, String firstDate, String lastDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Deletes exactly the two days the ranged insertPODailyAverageOfUser rebuilds, so running
        // this first keeps one row per day. The user id is spliced into the text while the dates
        // are bound.
        String del = "Delete from PODailyAverages where Date in " +
                        "(strfTime('%Y-%m-%d', ?),"+
                            "strfTime('%Y-%m-%d', ?)) "+
                            "and UserId = "+uId;

        db.execSQL(del, new Object[] { String.valueOf(firstDate), String.valueOf(lastDate) });
        
        DatabaseManager.getInstance().closeDatabase();

    }

	public void deletePOHourlyAverageOfUser(int uId, String firstDate, String lastDate) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String potblQuery = "Select * from POHourlyAverages where UserId=" + uId;

		// Hourly counterpart: clears every hour row of the two days the ranged hourly insert
		// rebuilds.
		String del = "Delete from POHourlyAverages where Date in"
						+ " (strfTime('%Y-%m-%d', ?),"
						+ "strfTime('%Y-%m-%d', ?))"
						+ " and UserId = " + uId;

		db.execSQL(del, new Object[] { String.valueOf(firstDate), String.valueOf(lastDate) });
		
		DatabaseManager.getInstance().closeDatabase();
	}

    /**
     * Insert Pulse Oximeter Weekly Average record.
     * @param userId
     *            - Current UserId.
     * 
     */
    public void insertPOWeeklyAverageOfUser(int userId, String firstDate, String lastDate) {

        // Weekly records are grouped by the StartDate of the measurement.

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String query = null;
        
        // With FIRST_DAY_OF_WEEK 0, weeks run Sunday to Saturday: 'weekday 6' moves forward to the
        // next Saturday, or stays on one, and '-6 days' steps back to that week's Sunday.
        // Otherwise 'weekday 0' gives Monday-to-Sunday weeks. Example: a Wednesday reading with
        // first day 0 moves 3 days to Saturday, then 6 back to the Sunday before it. Only the
        // weeks holding firstDate and lastDate are rebuilt.
        if (Constants.FIRST_DAY_OF_WEEK == 0)
        {
            query = "Insert into POWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, date(StartDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, "+
                "date(StartDate, 'start of day', 'weekday 6') AS WeekEndDate, "+
                "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord " + 
                "from POMeasurements where date(StartDate, 'start of day', 'weekday 6', '-6 days')"+
                " in (date(?, 'start of day', 'weekday 6', '-6 days'),"+
                "date(?, 'start of day', 'weekday 6', '-6 days')) "+
                " and UserId = ?  and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "+
                "Group By date(StartDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        }
        else
        {
            query = "Insert into POWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, date(StartDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, "+
                "date(StartDate, 'start of day', 'weekday 0') AS WeekEndDate, "+
                "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord " + 
                "from POMeasurements where date(StartDate, 'start of day', 'weekday 0', '-6 days')"+
                " in (date(?, 'start of day', 'weekday 0', '-6 days'),"+
                "date(?, 'start of day', 'weekday 0', '-6 days')) "+
                " and UserId = ?  and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "+
                "Group By date(StartDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }

        SQLiteStatement stmt = db.compileStatement(query);

        // Parameters bind as 1 firstDate, 2 lastDate, 3 the user id.
        stmt.bindString(1, firstDate);
        stmt.bindString(2, lastDate);
        stmt.bindLong(3, userId);
        
        log.error("inside POWeekly", firstDate+lastDate);

        stmt.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Delete User particular week Average records.
     * @param userId
     *            - Current UserId.
     * 
     */

    public void deletePOWeeklyAverageOfUser(int userId, String firstDate, String lastDate) {

        // Removes the weekly rows whose WeekStartDate is the first day of the week on or before
        // firstDate or lastDate.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Uses the same weekday modifier as insertPOWeeklyAverageOfUser so the week starts deleted
        // and reinserted line up; if FIRST_DAY_OF_WEEK changed between the two calls, they would
        // name different weeks.
        String weekday = Constants.FIRST_DAY_OF_WEEK == 0 ? "6" : "0";
        String delQry = "Delete From POWeeklyAverages where WeekStartDate in " +
            "(date(?,'start of day', 'weekday " + weekday + "', '-6 days'), "+
            "date(?,'start of day', 'weekday " + weekday + "', '-6 days')) and UserId =" + userId;

        db.execSQL(delQry, new Object[] { String.valueOf(firstDate), String.valueOf(lastDate) });
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
	 * Insert Data into Pulse Oxymeter Monthly Average Table.
	 * @param uId
	 *            - Current UserId.
	 * 
	 */

	public void insertPOMonthlyAverageOfUser(int uId, String firstDate, String lastDate) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// Rebuilds the month of firstDate and the month of lastDate. Year and Month are stored as
		// strftime text, such as "07" for July, which the monthly delete compares against. In
		// SQLite "==" and "=" mean the same.
		SQLiteStatement stmt = db.compileStatement("Insert into POMonthlyAverages(UserId, Year, Month, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, strfTime('%Y', StartDate) AS Year, strfTime('%m',StartDate) AS Month, "+
                "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord "+
                "from POMeasurements where ("+
                "(strfTime('%Y', StartDate) = strfTime('%Y', ?) and strfTime('%m', StartDate) = strfTime('%m', ?))"+
                " or ("+
                "strfTime('%Y', StartDate) == strfTime('%Y', ?) and strfTime('%m', StartDate) == strfTime('%m', ?)))" +
                " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0)=0 "+
                "Group By strfTime('%Y-%m',StartDate) Order by 2,3,4");
		
		// Each date is bound twice, once for its year and once for its month: parameters 1 and 2
		// are firstDate, 3 and 4 lastDate, 5 the user id.
		stmt.bindString(1, firstDate);
		stmt.bindString(2, firstDate);
		
		stmt.bindString(3, lastDate);
		stmt.bindString(4, lastDate);
		
		stmt.bindLong(5, uId);
		
        log.error("inside POMonthly", firstDate+lastDate);
		
		stmt.executeInsert();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void deletePOMonthlyAverageOfUser(int uId, String firstDate, String lastDate) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Matches rows by the same year and month text the monthly insert wrote, with the
		// arguments in the same order.
		String del = "Delete from POMonthlyAverages where "
					+ "("+
					"(Year = strfTime('%Y', ?) and Month =strfTime('%m',?))" + " or "+
					"(Year == strfTime('%Y',?) and Month = strfTime('%m',?))" + ")" + " and "+
					"UserId = " + uId;

		db.execSQL(del, new Object[] { String.valueOf(firstDate), String.valueOf(firstDate),
				String.valueOf(lastDate), String.valueOf(lastDate) });
		
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Insert Pulse Oximeter yearly average into yearly table.
	 * @param uId
	 *            - Current UserId.
	 * 
	 */
	public void insertPOYearlyAverageOfUser(int uId, String firstDate, String lastDate) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// Rebuilds the years of firstDate and lastDate, grouped by StartDate's year.
		SQLiteStatement stmt = db.compileStatement("Insert into POYearlyAverages(UserId, Year, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, strfTime('%Y', StartDate) AS Year, avg(SPO2AvgVal) AS AvgSPO2, "+
                "avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord "+
                "from POMeasurements where strfTime('%Y',StartDate) in (strfTime('%Y',?),strfTime('%Y',?)) and " +
                "UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0)=0 "+
                "Group By strfTime('%Y',StartDate) Order by 2,3");
		
		stmt.bindString(1, firstDate);
		stmt.bindString(2, lastDate);
		
		stmt.bindLong(3, uId);
		
        log.error("inside POYearly", firstDate+lastDate);
		
		stmt.executeInsert();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void deletePOYearlyAverageOfUser(int uId, String firstDate, String lastDate) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Removes the same two years the ranged yearly insert rebuilds.
		String del = "Delete from POYearlyAverages where Year in "+
							"(strfTime('%Y',?),strfTime('%Y',?)) and UserId =" + uId;

		db.execSQL(del, new Object[] { String.valueOf(firstDate), String.valueOf(lastDate) });
		
		DatabaseManager.getInstance().closeDatabase();
	}

    /**
     * Delete User Monthly Average records.
     * @param uId
     *            - Current UserId.
     * 
     */
    public void deletePOMonthlyAverageOfUser(int uId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Removes every monthly average of the user; part of the full rebuild.
        String del = "Delete from POMonthlyAverages where UserId=" + uId;
        db.execSQL(del);
        DatabaseManager.getInstance().closeDatabase();
    }


	 /**
     * Delete User Yearly Average records.
     * @param uId
     *            - Current UserId.
     * 
     */
    public void deletePOYearlyAverageOfUser(int uId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Removes every yearly average of the user.
        String del = "Delete from POYearlyAverages where UserId=" + uId;

        db.execSQL(del);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Delete User Weekly Average records.
     * @param uId
     *            - Current UserId.
     * 
     */

    public void deletePOWeeklyAverageOfUser(int uId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Removes every weekly average of the user.
        String del = "Delete from POWeeklyAverages where UserId=" + uId;

        db.execSQL(del);
        DatabaseManager.getInstance().closeDatabase();

    }

	 /**
     * Insert Pulse Oximeter Weekly Average record.
     * @param uId
     *            - Current UserId.
     * 
     */
    public void insertPOWeeklyAverageOfUser(int uId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String query = null;
		// Full weekly rebuild over all the user's readings, grouped by the week of EndDate with
		// the same weekday rule as the ranged version. In the first-day-0 branch, WeekStartDate is
		// computed from StartDate while WeekEndDate and the grouping use EndDate.
		if (Constants.FIRST_DAY_OF_WEEK == 0)
		{
			query = "Insert into POWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgSPO2, AvgPulse, IsManualRecord)" + 
                "Select UserId, date(StartDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, " + 
                "date(EndDate, 'start of day', 'weekday 6') AS WeekEndDate, " + 
                "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord " +
                "from POMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "+
                "Group By date(EndDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
		}
		else
		{

		query = "Insert into POWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgSPO2, AvgPulse, IsManualRecord) " +
                "Select UserId, date(EndDate, 'start of day','weekday 0','-6 days') AS WeekStartDate, " + 
                "date(EndDate,'start of day', 'weekday 0') AS WeekEndDate, " + 
                "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord " + 
                "from POMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "+
                "Group By date(EndDate, 'start of day', 'weekday 0', '-6 days') "+
                "Order by 2,4";
		}
		final SQLiteStatement stmt = db.compileStatement(query);
		// The user id is the only parameter, and the statement is closed after its single run.
		stmt.bindLong(1, uId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();
	}

  /**
     * Insert Pulse Oximeter Daily record.
     * @param uId
     *            - Current UserId.
     * 
     */
    public void insertPODailyAverageOfUser(int uId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Full daily rebuild: one row per StartDate day.
        final SQLiteStatement stmt = db.compileStatement("Insert into PODailyAverages(UserId, Date, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, strfTime('%Y-%m-%d',StartDate) AS Date, " +
                "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord " +
                "from POMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "Group By strfTime('%Y-%m-%d', StartDate) order by 2, 3");

        stmt.bindLong(1, uId);
        stmt.executeInsert();
        stmt.close();
        DatabaseManager.getInstance().closeDatabase();
    }

  /**
     * Insert Pulse Oximeter Hourly record.
     * @param uId
     *            - Current UserId.
     * 
     */
    public void insertPOHourlyAverageOfUser(int uId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Full hourly rebuild: one row per StartDate day and StartTime hour.
        final SQLiteStatement stmt = db.compileStatement("Insert into POHourlyAverages(UserId, Date, Hour, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, strfTime('%Y-%m-%d',StartDate) AS Date, strftime('%H',StartTime) as Hour, " +
                "avg(SPO2AvgVal) AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord " +
                "from POMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "Group By strfTime('%Y-%m-%d', StartDate), strftime('%H',StartTime)"+
                " order by 2, 3");

        stmt.bindLong(1, uId);
        stmt.executeInsert();
        stmt.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
	 * Insert Pulse Oximeter monthly average into monthly table.
	 * @param uId
	 *            - Current UserId.
	 * 
	 */
	public void insertPOMonthlyAverageOfUser(int uId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Full monthly rebuild: one row per EndDate year and month, stored as text.
		final SQLiteStatement stmt = db.compileStatement("Insert into POMonthlyAverages(UserId, Year, Month, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, strfTime('%Y', EndDate) AS Year, strfTime('%m', EndDate) AS Month, "+
                "avg(SPO2AvgVal)  AS AvgSPO2, avg(PulseAvgVal) AS AvgPulse, IsAddedManually As IsManualRecord "+
                "from POMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "+ 
                "Group By strfTime('%Y-%m', EndDate) Order by 2,3,4");
                
		stmt.bindLong(1, uId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Insert Pulse Oximeter yearly average into yearly table.
	 * @param uId
	 *            - Current UserId.
	 * 
	 */
	public void insertPOYearlyAverageOfUser(int uId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Full yearly rebuild: one row per EndDate year.
		final SQLiteStatement stmt = db.compileStatement("Insert into POYearlyAverages(UserId, Year, AvgSPO2, AvgPulse, IsManualRecord) "+
                "Select UserId, strfTime('%Y', EndDate) AS Year, avg(SPO2AvgVal) AS AvgSPO2, " +
                "avg(PulseAvgVal) AS AvgPulse, IsAddedManually AS IsManualRecord "+
                "from POMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted, 0) = 0 " +
                "Group By strfTime('%Y', EndDate) Order by 2, 3");
                
		stmt.bindLong(1, uId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Re-Calculate Pulse Oximeter daily/weekly/monthly/yearly/hourly averages of
	 * user.
	 * @param uId
	 *            - Current UserId.
	 * 
	 */
	public void reCalculateAverages(int uId) {

		// Delete Pulse Oximeter Daily Average of current user
		deletePODailyAverageOfUser(uId);

		// Delete Pulse Oximeter Weekly Average of current user
		deletePOWeeklyAverageOfUser(uId);

		// Delete Pulse Oximeter Monthly Average of current user
		deletePOMonthlyAverageOfUser(uId);

		// Delete Pulse Oximeter Yearly Average of current user
		deletePOYearlyAverageOfUser(uId);

		// Delete Pulse Oximeter Hourly Average of current user
		deletePOHourlyAverageOfUser(uId);

		// Insert Pulse Oximeter Daily Average of current user
		insertPODailyAverageOfUser(uId);

		// Insert Pulse Oximeter Weekly Average of current user
		insertPOWeeklyAverageOfUser(uId);

		// Insert Pulse Oximeter Monthly Average of current user
		insertPOMonthlyAverageOfUser(uId);

		// Insert Pulse Oximeter Yearly Average of current user
		insertPOYearlyAverageOfUser(uId);

		// Insert Pulse Oximeter Hourly Average of current user
		insertPOHourlyAverageOfUser(uId);
	}

	/**
	 * Re-Calculate Pulse Oximeter daily/weekly/monthly/yearly/hourly averages of
	 * user.
	 * @param uId
	 *            - Current UserId.
	 * 
	 */
	public void reCalculateAverages(int uId, String firstDate, String lastDate) {

		// Delete Pulse Oximeter Daily Average of current user
		deletePODailyAverageOfUser(uId, firstDate, lastDate);

		// Delete Pulse Oximeter Weekly Average of current user
		deletePOWeeklyAverageOfUser(uId, firstDate, lastDate);

		// Delete Pulse Oximeter Monthly Average of current user
		deletePOMonthlyAverageOfUser(uId, firstDate, lastDate);

		// Delete Pulse Oximeter Yearly Average of current user
		deletePOYearlyAverageOfUser(uId, firstDate, lastDate);

		// Delete Pulse Oximeter Hourly Average of current user
		deletePOHourlyAverageOfUser(uId, firstDate, lastDate);

		// Insert Pulse Oximeter Daily Average of current user
		insertPODailyAverageOfUser(uId, firstDate, lastDate);

		// Insert Pulse Oximeter Weekly Average of current user
		insertPOWeeklyAverageOfUser(uId, firstDate, lastDate);

		// Insert Pulse Oximeter Monthly Average of current user
		insertPOMonthlyAverageOfUser(uId, firstDate, lastDate);

		// Insert Pulse Oximeter Yearly Average of current user
		insertPOYearlyAverageOfUser(uId, firstDate, lastDate);

		// Insert Pulse Oximeter Hourly Average of current user
		insertPOHourlyAverageOfUser(uId, firstDate, lastDate);
	}

	/**
	 * This method is responsible to get the hourly graph data for the selected date.
	 * 
	 * @return graph points as a JSON array.
	 */
	public JSONArray getPulseOxiHourlyGraphData(int selectedUserId, final String selectedDate, final TabMode tabMode, final GraphDetailMode graphDetailMode) {
		// Builds one day's hourly points from POMeasurements: averages per StartTime hour of the
		// selected day, keyed by "HH:mm". It then makes one point per hour from
		// tabMode.getDaysForDetailedGraph() down to 0, with 0 for hours without data. An empty
		// array comes back when the day has no readings, because points are built only inside that
		// branch.
		ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Arrays to Store the data
		JSONArray xyValues = new JSONArray();
		JSONObject hourlyObjectValues;
		HashMap<String, POMeasurements> selectedDatesFromDb = new HashMap<String, POMeasurements>();
		// Array for filtering the data based on the hour.
		try {
			// The strings in columns double as getColumnIndex names; an unaliased expression's
			// result column is named by its text.
			String[] columns = new String[] {"avg(SPO2AvgVal)", "avg(PulseAvgVal)", "strfTime('%Y-%m-%d',StartDate)", "dateTime(StartTime) AS Measurement_DateTime", "strftime('%H',StartTime)"};
			// Grouped and ordered by start hour. selectedDate must be "yyyy-MM-dd" to equal the
			// strftime day.
			Cursor cursor = db.query("POMeasurements", columns, 	"UserId=" + selectedUserId + " AND ifNull(IsDeleted,0)=0 AND " +
								   "IncludeInGraph = 1 AND strftime('%Y-%m-%d', StartDate) = ?",
										  new String[] { String.valueOf(selectedDate) },	"strftime('%H',StartTime)", null, "strftime('%H',StartTime)");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					POMeasurements pulseOxiTableDto = new POMeasurements();
					// The int cast truncates the averages. Example: an hourly SpO2 average of 96.7
					// plots as 96.
					pulseOxiTableDto.setSPO2AvgVal((int)cursor.getDouble(cursor.getColumnIndex(columns[0])));
					pulseOxiTableDto.setPulseAvgVal((int)cursor.getDouble(cursor.getColumnIndex(columns[1])));
					pulseOxiTableDto.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
					// The hour comes back as two-digit text such as "09", which Integer.valueOf
					// turns into 9.
					pulseOxiTableDto.setHour(Integer.valueOf(cursor.getString(cursor.getColumnIndex(columns[4]))));
					// Adding the data based on hour.
					Calendar cal = Calendar.getInstance();
					// The calendar only produces an "HH:mm" key; its date part is today's and
					// plays no role.
					cal.set(Calendar.HOUR_OF_DAY, pulseOxiTableDto.getHour());
					cal.set(Calendar.MINUTE, 00);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					if (!selectedDatesFromDb.containsKey(sdf.format(cal.getTime()))) {
						selectedDatesFromDb.put(sdf.format(cal.getTime()), pulseOxiTableDto);
					}
					cursor.moveToNext();
				}
				try {
					Calendar hourCal = Calendar.getInstance();
					// Filtering the data based on the hour.
					for (int hourCount = tabMode.getDaysForDetailedGraph(); hourCount >= 0; hourCount--) {
						hourCal.set(Calendar.HOUR_OF_DAY, hourCount);
						hourCal.set(Calendar.MINUTE, 00);
						SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
						hourlyObjectValues = new JSONObject();
						//Putting the data into the param for interpolation based on the hour.
						int yValue = 0;
						boolean containsKey = selectedDatesFromDb.containsKey(sdfHour.format(hourCal.getTime()));
						// When the top count is 24, setting HOUR_OF_DAY to it rolls the lenient
						// Calendar to 00:00 of the next day, so its key would be "00:00". This
						// test keeps that top point at 0 instead of copying midnight's value.
						boolean equals = hourCount != tabMode.getDaysForDetailedGraph();
						if (containsKey && equals) {
							if (graphDetailMode == GraphDetailMode.SpO2) {
								yValue = selectedDatesFromDb.get(sdfHour.format(hourCal.getTime())).getSPO2AvgVal();
							} else if (graphDetailMode == GraphDetailMode.Pulse) {
								yValue = selectedDatesFromDb.get(sdfHour.format(hourCal.getTime())).getPulseAvgVal();
							}
						}
						hourlyObjectValues.put("yValue", yValue);
						boolean isHour24 = hourCount == tabMode.getDaysForDetailedGraph();
						// Labels come from the same formatter as the map keys, so each label names
						// the hour whose value it carries.
						hourlyObjectValues.put("xValue", isHour24 ? "24:00" : sdfHour.format(hourCal.getTime()));
						xyValues.put(hourlyObjectValues);
					}
				} catch (JSONException e) {
					log.error("getPulseOxiHourlyGraphData()-JSONException", e);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			log.error("getPulseOxiHourlyGraphData()", ex);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return xyValues;
	}

	/**
	 * For populating daily values for previous day
	 * @param selectedUserId
	 * @param firstDate
	 * @param lastDate
	 * @return graph points as a JSON array
	 */
	public JSONArray getPulseOxiDailyGraphData(int selectedUserId, final String firstDate, String lastDate, final TabMode tabMode, final GraphDetailMode graphDetailMode) {

		// Builds daily points: per-day averages between firstDate and lastDate inclusive, keyed by
		// Constants.DATE_FORMAT_WITHOUT_YEAR. It then makes one point per day going back from
		// lastDate for tabMode.getDaysForDetailedGraph() days, with 0 where a day has no data.
		// Empty when the range holds no readings.
		ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		JSONArray xyValues = new JSONArray();
		JSONObject weekObject;
		HashMap<String, POMeasurements> selectedDatesFromDb = new HashMap<String, POMeasurements>();
	
		try {
			
			// The aliases let the loop read columns by "AvgSPO2", "AvgPulse" and "Date".
			String[] columns = new String[] {	"avg(SPO2AvgVal) AS AvgSPO2",
												 "avg(PulseAvgVal) AS AvgPulse",
												 " strfTime('%Y-%m-%d',StartDate) AS Date",
												 "dateTime(StartTime) AS Measurement_DateTime"};
			// BETWEEN compares StartDate's day text with the two bounds, so both must be
			// "yyyy-MM-dd" for the range to come out right.
			Cursor cursor = db.query(	"POMeasurements",
										columns,
										"UserId=" + selectedUserId + 
										" AND ifNull(IsDeleted,0) = 0 AND " +
										"NOT('AvgSPO2' IS NULL OR 'AvgPulse' IS NULL OR 'Date' IS NULL) " +
										" AND IncludeInGraph = 1 AND strftime('%Y-%m-%d', "+
										"StartDate) BETWEEN ? AND ?",
										new String[] { String.valueOf(firstDate), String.valueOf(lastDate) },
										"strftime('%Y-%m-%d', StartDate)",
										 null,
										 "strftime('%Y-%m-%d', StartDate)");
			
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					POMeasurements pulseOxiTableDto = new POMeasurements();
					pulseOxiTableDto.setSPO2AvgVal((int) cursor.getDouble(cursor.getColumnIndex("AvgSPO2")));
					pulseOxiTableDto.setPulseAvgVal((int) cursor.getDouble(cursor.getColumnIndex("AvgPulse")));
					pulseOxiTableDto.setDate(cursor.getString(cursor.getColumnIndex("Date")));

					// Parsed and reformatted in the same default zone, so the key names the same
					// calendar day as the row.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf.parse(pulseOxiTableDto.getDate());
                    SimpleDateFormat sdfLang = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
                    // Keys carry no year, so the same day and month in two years share a key; rows
                    // arrive in ascending day order and the first one is kept.
                    if (!selectedDatesFromDb.containsKey(sdfLang.format(date))) {
						selectedDatesFromDb.put(sdfLang.format(date), pulseOxiTableDto);
					}
					cursor.moveToNext();
				}

				try {
					// lastDate must be "yyyy-MM-dd"; a ParseException is logged and leaves the
					// array empty.
					Date dateValue = new SimpleDateFormat("yyyy-MM-dd").parse(lastDate);
					Calendar cal = Calendar.getInstance();
				
					// One point per day, going back from the last date.
					for (int dayCount =0; dayCount<tabMode.getDaysForDetailedGraph();dayCount++) {

						// The calendar is reset to lastDate on every pass and then moved back
						// dayCount days, so the points run newest first. Calendar.add crosses
						// month and year ends. For example, three days back from the 2nd lands on
						// the last day but one of the previous month.
						cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(dateValue)), Integer.parseInt(new SimpleDateFormat("MM").format(dateValue)) -
								1, Integer.parseInt(new SimpleDateFormat("dd").format(dateValue)));
						cal.add(Calendar.DATE, -dayCount);
						SimpleDateFormat sdfDay = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
						weekObject = new JSONObject();
						int graphYValue = 0;
						if (selectedDatesFromDb.containsKey(sdfDay.format(cal.getTime()))) {
							if (graphDetailMode == GraphDetailMode.SpO2) {
								graphYValue = selectedDatesFromDb.get(sdfDay.format(cal.getTime())).getSPO2AvgVal();
							} else if (graphDetailMode == GraphDetailMode.Pulse) {
								graphYValue = selectedDatesFromDb.get(sdfDay.format(cal.getTime())).getPulseAvgVal();
							}
						}
						// A yValue of 0 marks a day without readings.
						weekObject.put("yValue", graphYValue);
                        weekObject.put("xValue", sdfDay.format(cal.getTime()));
						xyValues.put(weekObject);
					}
				} catch (JSONException e) {
					log.error("getPulseOxiDailyGraphData()-JSONException", e);
				} catch (ParseException e) {
					log.error("getPulseOxiDailyGraphData()-ParseException", e);
				}

				cursor.close();
			}
		} catch (Exception e) {
			log.error("getPulseOxiDailyGraphData()", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return xyValues;
	}

	/**
	 * Get Weekly results.
	 */
	public ArrayList<POMeasurements> getPulseOxiWeeklyGraphData(final int selectedUserId, final String firstDate, final String lastDate) {
		// Reads stored weekly averages whose WeekStartDate day lies between the two bounds, newest
		// week first. Each item carries the truncated averages and WeekStartDate as its date. The
		// query runs outside any try, so a failing query throws to the caller.
		ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// The Date alias gives the WHERE clause a plain day to compare with the bounds.
		String columns[] = new String[] {"AvgSPO2", "AvgPulse", 
										 "WeekStartDate", "date(WeekStartDate) as Date"};
		
		String whereClause = "UserId=" + selectedUserId + 
							 " AND IsDeleted=0 AND NOT("+
							columns[0]+" IS NULL OR "+columns[1]+" IS NULL OR "+
							columns[2]+" IS NULL) AND "+
							 "Date"+ " BETWEEN ? AND ?";
		
		Cursor cursor = db.query("POWeeklyAverages", 
									columns, 
									whereClause,
									new String[] { String.valueOf(firstDate), String.valueOf(lastDate) }, 
									null, 
									null, 
									columns[2] + " DESC");

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				POMeasurements pulseWeekTableDto = new POMeasurements();
				pulseWeekTableDto.setSPO2AvgVal((int) cursor.getDouble(cursor
						.getColumnIndex(columns[0])));
				pulseWeekTableDto.setPulseAvgVal((int) cursor.getDouble(cursor
						.getColumnIndex(columns[1])));
				pulseWeekTableDto.setDate(cursor.getString(cursor
						.getColumnIndex(columns[2])));
				list.add(pulseWeekTableDto);
				cursor.moveToNext();
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return list;
	}

	/**
	 * Get monthly averages for the detailed graph.
	 * @param selectedUserId
	 * @param firstDate
	 * @param lastDate
	 * @return graph points as a JSON array
	 */
	public JSONArray getPulseOxiMonthlyGraphData(int selectedUserId, final String firstDate, String lastDate, final TabMode tabMode, final GraphDetailMode graphDetailMode) {

		// Builds monthly points from POMeasurements: per-month averages between firstDate and
		// lastDate, keyed by Constants.DATE_FORMAT_WITHOUT_DAY. It then makes one point per month
		// going back from the month of lastDate, with 0 where a month has no data.
		ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		JSONArray xyValues = new JSONArray();
		JSONObject weekObject;
		HashMap<String, POMeasurements> selectedDatesFromDb = new HashMap<String, POMeasurements>();
	
		try {
			
			// The last column builds the first day of each month, padding the month to two digits
			// with substr('00' || m, -2, 2).
			String[] columns = new String[] {	"avg(SPO2AvgVal)",
												 "avg(PulseAvgVal)",
												  "strfTime('%Y', StartDate)",
												  "strfTime('%m', StartDate)",
												 "date(strfTime('%Y', StartDate) || '-' || " +
												 "substr('00' || strfTime('%m', StartDate), -2, 2) || '-01') " +
												 "AS Date"};
			
			Cursor cursor = db.query(	"POMeasurements",
										columns,
										"UserId=" + selectedUserId + 
										" AND ifNull(IsDeleted,0) = 0 AND " +
										"IncludeInGraph = 1 AND strftime('%Y-%m-%d', "+
										"StartDate) BETWEEN ? AND ?",
										new String[] { String.valueOf(firstDate), String.valueOf(lastDate) },
										"strftime('%Y-%m', StartDate)",
										 null,
										 "strftime('%Y-%m', StartDate)");
			
			
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					POMeasurements pulseOxiTableDto = new POMeasurements();
					pulseOxiTableDto.setSPO2AvgVal((int) cursor.getDouble(cursor
							.getColumnIndex(columns[0])));
					pulseOxiTableDto.setPulseAvgVal((int) cursor.getDouble(cursor
							.getColumnIndex(columns[1])));
					// Year and month arrive as text and are turned into ints for the calendar
					// below.
					pulseOxiTableDto.setYear(Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(columns[2]))));
					pulseOxiTableDto.setMonth(Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(columns[3]))));
					
					// Starts from the current time. The day is forced to 1 so that a current day
					// such as the 31st cannot push a shorter month into the next one.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, pulseOxiTableDto.getYear());
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.MONTH, pulseOxiTableDto.getMonth()-1);
					SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

					if (!selectedDatesFromDb.containsKey(sdf.format(cal.getTime()))) {
						selectedDatesFromDb.put(sdf.format(cal.getTime()), pulseOxiTableDto);
					}
					
					cursor.moveToNext();
				
				}

				try {

					Date dateValue = new SimpleDateFormat("yyyy-MM-dd").parse(lastDate);

					Calendar cal = Calendar.getInstance();
				
					// One point per month, going back from the month of the last date.
					for (int monthCount =0; monthCount<tabMode.getDaysForDetailedGraph();monthCount++) {

						// The year stays fixed while MONTH may go below zero, and the lenient
						// Calendar rolls back across the year. Example: lastDate in February (MM
						// 2) with monthCount 3 sets MONTH to -2, which becomes November of the
						// year before.
						int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(dateValue));
						
						cal.set(Calendar.MONTH, Integer.parseInt(new SimpleDateFormat("MM").format(dateValue)) -
								monthCount -
								1);
						
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.set(Calendar.YEAR, year);
						
						SimpleDateFormat sdfMonth = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
						weekObject = new JSONObject();
						int graphYValue = 0;
						// A month label found in the map gets its average; any other month stays
						// 0.
						if (selectedDatesFromDb.containsKey(sdfMonth.format(cal.getTime()))) {
							if (graphDetailMode == GraphDetailMode.SpO2) {
								graphYValue = selectedDatesFromDb.get(sdfMonth.format(cal.getTime())).getSPO2AvgVal();
							} else if (graphDetailMode == GraphDetailMode.Pulse) {
								graphYValue = selectedDatesFromDb.get(sdfMonth.format(cal.getTime())).getPulseAvgVal();
							}
						}
						weekObject.put("yValue", graphYValue);
                        weekObject.put("xValue", sdfMonth.format(cal.getTime()));
						xyValues.put(weekObject);
					}
				} catch (JSONException e) {
					log.error("getPulseOxiMonthlyGraphData()-JSONException", e);
				} catch (ParseException e) {
					log.error("getPulseOxiMonthlyGraphData()-ParseException", e);
				}
				
				cursor.close();
			}
		} catch (Exception e) {
			log.error("getPulseOxiDailyGraphData()", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return xyValues;

	}

	public ArrayList<POMeasurements> getPulseOxiYearlyGraphData(final int selectedUserId, final String firstDate, final String lastDate) {
		// Reads stored yearly averages whose Date, 1 January of Year, lies between the bounds,
		// newest year first. Each item carries the truncated averages and the year; no try
		// surrounds the query.
		ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Yearly rows are given a first-of-January date so that the day bounds can filter them.
		String columns[] = new String[] {"AvgSPO2", "AvgPulse", 
										 "YEAR", "date(YEAR || '-01-01') as Date"};
		
		String whereClause = "UserId=" +selectedUserId + 
							 " AND IsDeleted=0 AND NOT("+
							columns[0]+" IS NULL OR "+columns[1]+" IS NULL OR "+
							columns[2]+" IS NULL)" +
							 " AND Date"+ " BETWEEN ? AND ?";
		
		Cursor cursor = db.query("POYearlyAverages", 
									columns, 
									whereClause,
									new String[] { String.valueOf(firstDate), String.valueOf(lastDate) }, 
									null, 
									null, 
									columns[2] + " DESC");

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				POMeasurements pulseYearTableDto = new POMeasurements();
				pulseYearTableDto.setSPO2AvgVal((int) cursor.getDouble(cursor
						.getColumnIndex(columns[0])));
				pulseYearTableDto.setPulseAvgVal((int) cursor.getDouble(cursor
						.getColumnIndex(columns[1])));
				pulseYearTableDto.setYear(cursor.getInt(cursor
						.getColumnIndex(columns[2])));
				list.add(pulseYearTableDto);
				cursor.moveToNext();
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return list;

	}
	
	/**
	 * Return Pulse Oximeter daily/weekly/monthly/yearly data as per the
	 * current mode.
	 * @param graphMode
	 * @param type
	 * @return
	 */
	public ArrayList<POMeasurements> getPOGraphDataAsGraphMode(String graphMode, int type) {

		// Picks an average table and columns from graphMode and type, then returns that table's
		// rows for Constants.USER_ID from the start of the year three years back, newest first. In
		// the day, week, MONTH and hour modes, type 4 or -1 reads hourly, 0 daily, 1 weekly, and 2
		// or 3 monthly. In the Year mode, 2 or -1 reads monthly, 1 weekly, 0 daily, 4 hourly and 3
		// yearly.
		ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();
		int userId = Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String TabelName = "";
		String[] columns = new String[] { "", "AvgSPO2", "AvgPulse" };
		
		log.error("getPOChartGraphData", "getPOChartLandscapeGraphData");
		
		// selection criteria
		String selection;

		// sorting order
		String sortOrder;

		boolean isGraphModeDay = graphMode.equals(DAY);
		boolean isGraphModeWeek = graphMode.equals(WEEK);
		boolean isGraphModeMonth = graphMode.equals(MONTH);
		boolean isGraphModeHour = graphMode.equals(HOUR);
		
		if (isGraphModeDay || isGraphModeWeek || isGraphModeMonth || isGraphModeHour) {

			if (type == GRAPHHOUR || type == GRAPHNONE) {

				// Each column list puts the two averages first and the sort key third, since the
				// selection and sort below use columns[0] to columns[3] by position.
				columns = new String[] { "AvgSPO2", "AvgPulse", "Date", "date(Date)", "Hour" };
				TabelName = "POHourlyAverages";
				
			} else if(type == GRAPHDAY){
				
				columns = new String[] { "AvgSPO2", "AvgPulse", "Date", "date(Date)" };
				TabelName = "PODailyAverages";
				
			} else if (type == GRAPHWEEK) {
				
				columns = new String[] { "AvgSPO2", "AvgPulse", "WeekStartDate", "date(WeekStartDate) as Date" };
				TabelName = "POWeeklyAverages";
				
            } else if (type == GRAPHMONTH || type == GRAPHYEAR) {

            	// Monthly rows get a Date alias for the first of their month, so the shared Date
            	// filter below applies to them too.
            	columns = new String[] { "AvgSPO2", "AvgPulse", "YEAR", "MONTH",
            			"date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
                TabelName = "POMonthlyAverages";
                
            } 
		} else if (graphMode.equals(YEAR)) {
			
			log.error("currentGraphMode", ""+type);
			
			if (type == GRAPHMONTH || type == GRAPHNONE) {

				columns = new String[] { "AvgSPO2", "AvgPulse", "YEAR", "MONTH",
						"date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
				
				TabelName = "POMonthlyAverages";
			} else if (type == GRAPHWEEK) {
				
				columns = new String[] { "AvgSPO2", "AvgPulse", "WeekStartDate", "date(WeekStartDate) as Date" };
				
				TabelName = "POWeeklyAverages";
			} else if (type == GRAPHDAY) {
				
				columns = new String[] { "AvgSPO2", "AvgPulse", "Date", "date(Date)" };
				
				TabelName = "PODailyAverages";
				
			} else if (type == GRAPHHOUR) {
				
				columns = new String[] { "AvgSPO2", "AvgPulse", "Date", "date(Date)", "Hour" };
				
				TabelName = "POHourlyAverages";
				
			} else if (type == GRAPHYEAR) {
				
				columns = new String[] { "AvgSPO2", "AvgPulse", "YEAR", "date(YEAR || '-01-01') as Date" };
				
				TabelName = "POYearlyAverages";
			} 
		}
		
		// Example: in year Y, rows from 1 January of Y-3 onward are kept, which is three full past
		// years plus the current one.
		int noOfOldYears = 3;
		
		if(isGraphModeHour || type == GRAPHHOUR){
			
			// Hourly data compares Date against a datetime with a time part; the other tables
			// compare against a plain date.
			selection = "UserId=" + userId  
					 + " AND IsDeleted=0"  
					 + " AND NOT("+ columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " 
					+ columns[2] + " IS NULL)" 
					 + " AND Date >= (SELECT datetime('now', 'start of year', '-"+noOfOldYears+" year'))";
			
		}else{
			
			selection = "UserId=" + userId  
					 + " AND IsDeleted=0"  
					 + " AND NOT("+ columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " 
					+ columns[2] + " IS NULL)" 
					 + " AND Date >= (SELECT date('now', 'start of year', '-"+noOfOldYears+" year'))";
			
		}
		
		// Month data sorts by year, then month; everything else sorts by columns[2] alone.
		if (type == GRAPHMONTH
				|| (graphMode.equals(YEAR) && (type == GRAPHMONTH || type == GRAPHNONE))) {
			
			sortOrder = columns[2] + " DESC, " + columns[3] + " DESC";
			
		} else{
			
			sortOrder = columns[2] + " DESC";
			
		}

		// No try surrounds this query, so a failure reaches the caller.
		Cursor cursor = db.query(TabelName, columns, selection, null, null, null, sortOrder);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				POMeasurements pulseTableDto = new POMeasurements();

				// The fields copied depend on type, not on the table chosen; averages are
				// truncated to int in every branch.
				if ( isGraphModeDay || isGraphModeWeek || isGraphModeMonth || isGraphModeHour) {

					if (type == GRAPHYEAR) {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setYear(cursor.getInt(cursor
								.getColumnIndex(columns[2])));

					} else if (type == GRAPHMONTH) {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setYear(cursor.getInt(cursor
								.getColumnIndex(columns[2])));
						pulseTableDto.setMonth(cursor.getInt(cursor
								.getColumnIndex(columns[3])));

					} else if (type == GRAPHHOUR) {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setDate(cursor.getString(cursor
								.getColumnIndex(columns[2])));
						pulseTableDto.setHour(cursor.getInt(cursor.getColumnIndex("Hour")));

					} else {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setDate(cursor.getString(cursor
								.getColumnIndex(columns[2])));

					}

				} else if (graphMode.equals(YEAR)) {

					if (type == GRAPHYEAR) {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setYear(cursor.getInt(cursor
								.getColumnIndex(columns[2])));

					} else if (type == GRAPHMONTH || type == GRAPHNONE) {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setYear(cursor.getInt(cursor
								.getColumnIndex(columns[2])));
						pulseTableDto.setMonth(cursor.getInt(cursor
								.getColumnIndex(columns[3])));

					} else if (type == GRAPHHOUR) {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setDate(cursor.getString(cursor
								.getColumnIndex(columns[2])));
						pulseTableDto.setHour(cursor.getInt(cursor.getColumnIndex("Hour")));

					} else {

						pulseTableDto.setSPO2AvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[0])));
						pulseTableDto.setPulseAvgVal((int) cursor
								.getDouble(cursor
										.getColumnIndex(columns[1])));
						pulseTableDto.setDate(cursor.getString(cursor
								.getColumnIndex(columns[2])));
					} 

				}

				list.add(pulseTableDto);
				cursor.moveToNext();
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	
	/**
	 * Returns the user's seven most recent graph-included readings by StartTime, oldest first. The
	 * query sorts newest first with a limit of 7, and the loop walks from the last row back, which
	 * reverses it. Example: readings at t1 < ... < t9 give [t3, ..., t9].
	 */
	public ArrayList<POMeasurements> getPulseOxiOverviewGraphData(){

		ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();
		int userId = Constants.USER_ID;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = DatabaseManager.getInstance().openDatabase();

			String[] columns = new String[] {
					"SPO2AvgVal",
					"PulseAvgVal",
					"StartTime"
			 };

			// NOT(... IS NULL OR ... IS NULL) keeps only rows that have both averages.
			String selection = "UserId=" + userId
				+ " AND ifNull(IsDeleted,0) = 0"
				+ " AND ifNull(IncludeInGraph,0)= 1"
				+ " AND NOT("+columns[0] +" IS NULL OR "+
							 columns[1]+" IS NULL)";

			String sortOrder = columns[2] + " DESC";
			
			// The last argument is the LIMIT text.
			cursor = db.query(	"POMeasurements",
								columns,
								selection,
								null,
								null,
								null,
								sortOrder,
			                    "7");

			if (cursor != null && cursor.getCount() > 0) {
				
				// Starting at the last row and stepping back until before the first visits every
				// row once, in reverse.
				cursor.moveToLast();
				
				while (!cursor.isBeforeFirst()) {
					
					POMeasurements pulseTableDto = new POMeasurements();
					pulseTableDto.setSPO2AvgVal((int) cursor.getDouble(cursor.getColumnIndex(columns[0])));
					pulseTableDto.setPulseAvgVal((int) cursor.getDouble(cursor.getColumnIndex(columns[1])));
					pulseTableDto.setStartTime(cursor.getString(cursor.getColumnIndex(columns[2])));
					list.add(pulseTableDto);
					cursor.moveToPrevious();
				}
			}

		} catch (Exception ex) {
			log.error(TAG + " getPulseOxiOverviewGraphData() --> "+ ex.getMessage());
		} finally{
			try{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				
				if(db != null){
					DatabaseManager.getInstance().closeDatabase();
				}
			}catch(Exception ex){
				log.error(TAG + " getPulseOxiOverviewGraphData() finally--> "+ ex.getMessage());
			}
		}

		return list;
	}

	/**
	 * Fills dose, dose unit and frequency of each medication in place from live Medication rows
	 * and returns the same list. Medications without a live row are left unchanged.
	 */
	public ArrayList<Medication> setMedicationData(ArrayList<Medication> mList) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		for (Medication med : mList) {
			
			Cursor selectCursor = db.rawQuery("Select * from Medication where IsDeleted=0 AND MedicationId="
							+ med.getMedicationId(), null);
			
			if (selectCursor.getCount() > 0) {
				selectCursor.moveToFirst();
				// Only the first matching row is read for each medication id.
				med.setDoseValue(selectCursor.getDouble(selectCursor.
						getColumnIndex("Dose")));
				med.setDoseUnit(selectCursor.getString(selectCursor
						.getColumnIndex("DoseUnit")));
				med.setHowOftenTaken(selectCursor.getString(selectCursor.getColumnIndex("HowOftenTaken")));
				selectCursor.moveToNext();
			}
			selectCursor.close();
		}

		DatabaseManager.getInstance().closeDatabase();

		return mList;
	}	
	
	/**
	 * Select Record POMeasurements by date
	 * 
	 * @param measurementDate
	 *            - Measurement date ('yyyy-MM-dd HH:mm:ss')
	 * @param userId
	 *            - Current User Id
	 * 
	 * @return ArrayList of POMeasurements
	 */
	public ArrayList<POMeasurements> SelectPOMeasurementsByDate(String measurementDate,	int userId) {

		// Cuts measurementDate to its day and returns the user's live readings whose StartDate
		// text starts with that day, newest first. If the text does not parse as "yyyy-MM-dd
		// HH:mm:ss", the original string is used as the prefix.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format.parse(measurementDate);
			measurementDate = sdf.format(date);
			log.error("parsedDate", "parsedDate : " + measurementDate);
		} catch (ParseException e) {
			log.error(TAG, "SelectPOMeasurementsByDate", e);

		}

		log.error("PulseCurrent User", "Current User => " + userId
				+ " MeasurementDate => " + measurementDate);

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		POMeasurements pomeasurementTableDto;
		ArrayList<POMeasurements> pulseoxilist = new ArrayList<POMeasurements>();
		try {

			// The user id is spliced into the SQL while the date prefix is bound.
			String sql = "select * from " + TAB_POMeasurements
					+ " where " + COL_UserId + " = " + userId + " and "
					+ COL_StartDate + " LIKE ?"
					+ " and " + "ifnull(" + COL_IsDeleted + ",0)" + " = 0"
					+ " Order By " + "date(" + COL_StartDate + ")" + " desc, "
					+ COL_StartTime + " desc";

			// LIKE with a trailing % is a prefix match. Example: a measurementDate ending in "04
			// 10:15:00" becomes a day prefix ending in "04%", matching every StartDate of that
			// day.
			Cursor cursor = db.rawQuery(sql, new String[] { measurementDate + "%" });

			if (cursor != null && cursor.moveToFirst()) {
				do {
					pomeasurementTableDto = new POMeasurements();
					pomeasurementTableDto.setPOMeasurementId(cursor.getInt(cursor
							.getColumnIndex(COL_POMeasurementID)));
					pomeasurementTableDto.setUserId(cursor.getInt(cursor
							.getColumnIndex(COL_UserId)));
					pomeasurementTableDto.setStartDate(cursor.getString(cursor
							.getColumnIndex(COL_StartDate)));
					pomeasurementTableDto.setStartTime(cursor.getString(cursor
							.getColumnIndex(COL_StartTime)));
					pomeasurementTableDto.setEndDate(cursor.getString(cursor
							.getColumnIndex(COL_EndDate)));
					pomeasurementTableDto.setEndTime(cursor.getString(cursor
							.getColumnIndex(COL_EndTime)));
					pomeasurementTableDto.setPulseMaxVal(cursor.getInt(cursor
							.getColumnIndex(COL_PulseMaxVal)));
					pomeasurementTableDto.setPulseMinVal(cursor.getInt(cursor
							.getColumnIndex(COL_PulseMinVal)));
					pomeasurementTableDto.setPulseAvgVal(cursor.getInt(cursor
							.getColumnIndex(COL_PulseAvgVal)));
					pomeasurementTableDto.setSPO2MaxVal(cursor.getInt(cursor
							.getColumnIndex(COL_SPO2MaxVal)));
					pomeasurementTableDto.setSPO2MinVal(cursor.getInt(cursor
							.getColumnIndex(COL_SPO2MinVal)));
					pomeasurementTableDto.setSPO2AvgVal(cursor.getInt(cursor
							.getColumnIndex(COL_SPO2AvgVal)));
					pomeasurementTableDto.setDuration(cursor.getInt(cursor
							.getColumnIndex(COL_Duration)));
					pomeasurementTableDto.setComment(cursor.getString(cursor
							.getColumnIndex(COL_Comment)));
					pomeasurementTableDto.setIsAddedManually(cursor.getInt(cursor
							.getColumnIndex(COL_IsAddedManually)) != 0 ? true
							: false);
					pomeasurementTableDto
							.setIsUpdatedManually(cursor.getInt(cursor
									.getColumnIndex(COL_IsUpdatedManually)) != 0 ? true
									: false);
					pomeasurementTableDto.setDeviceId(cursor.getInt(cursor
							.getColumnIndex(COL_DeviceId)));

					// Can be NULL
					int index;
					
					if (cursor.getString(1) != null) {
						pomeasurementTableDto.setCreatedDate(cursor
								.getString(cursor.getColumnIndex(COL_CreatedDate)));
						index = 1;
					} else {
						index = 2;
					}

					if (cursor.getString(index) != null) {
						pomeasurementTableDto.setUpdatedDate(cursor
								.getString(cursor.getColumnIndex(COL_UpdatedDate)));
					} else {
						index++;
					}

					if (cursor.getString(index) != null) {
						pomeasurementTableDto.setDeletedDate(cursor
								.getString(cursor
										.getColumnIndex(COL_DeletedDate)));

					}

					pomeasurementTableDto.setRevision(cursor.getInt(cursor
							.getColumnIndex(COL_Revision)));
					pomeasurementTableDto.setIsDeleted(cursor.getInt(cursor
							.getColumnIndex(COL_IsDeleted)) != 0 ? true : false);
					
					if (cursor.getString(cursor.getColumnIndex(COL_GlobalTime)) != null)
						pomeasurementTableDto.setGlobalTime(cursor.getString(cursor.getColumnIndex(COL_GlobalTime)));

					if (cursor.getString(cursor.getColumnIndex(COL_Source)) != null)
						pomeasurementTableDto.setSource(cursor.getString(cursor.getColumnIndex(COL_Source)));
					
					if (cursor.getString(cursor.getColumnIndex(COL_UpdatedSource)) != null)
						pomeasurementTableDto.setUpdatedSource(cursor.getString(cursor.getColumnIndex(COL_UpdatedSource)));
					
					pomeasurementTableDto.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(COL_DeviceClientRelationshipId)));
					try {
						pomeasurementTableDto.setIncludeInGraph((cursor.getInt(cursor
									.getColumnIndex(COL_IncludeInGraph))) != 0 ? true
									: false);
					} catch (Exception sEx) {
						log.error(TAG, "SelectPOMeasurementsByDate:1", sEx);
					}
					pulseoxilist.add(pomeasurementTableDto);

				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			log.error(TAG, "SelectPOMeasurementsByDate:2", e);
		}
		return pulseoxilist;

	}
	/**
	 * Returns a list holding at most the single newest live reading of Constants.USER_ID, ranked
	 * by day, StartTime and id.
	 */
	public ArrayList<POMeasurements> getPulseOxiLatestData(){
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("Select * from POMeasurements "+
				 "WHERE UserId = '"+Constants.USER_ID+"'"+ " and ifnull(IsDeleted,0) = 0 "+
				 "Order By date(StartDate) desc, StartTime desc, POMeasurementID desc limit 1 ", null);

		ArrayList<POMeasurements> mList = new ArrayList<POMeasurements>();
		ArrayList<String> mCurrMonthList = new ArrayList<String>();

		if (cursor != null && cursor.moveToFirst()) {

			do {
				POMeasurements mComp = new POMeasurements();
				mComp.setPOMeasurementId(cursor.getInt(0));
				mComp.setUserId(cursor.getInt(1));
				mComp.setStartDate(cursor.getString(2));
				mComp.setStartTime(cursor.getString(3));
				mComp.setEndDate(cursor.getString(4));
				mComp.setEndTime(cursor.getString(5));
				mComp.setPulseMaxVal(cursor.getInt(6));
				mComp.setPulseMinVal(cursor.getInt(7));
				mComp.setPulseAvgVal(cursor.getInt(8));
				mComp.setSPO2MaxVal(cursor.getInt(9));
				mComp.setSPO2MinVal(cursor.getInt(10));
				mComp.setSPO2AvgVal(cursor.getInt(11));
				mComp.setDuration(cursor.getInt(12));
				mComp.setComment(cursor.getString(13));
				mComp.setIncludeInGraph(cursor.getInt(14) != 0 ? true : false);
				mComp.setIsAddedManually(cursor.getInt(15) != 0 ? true : false);
				mComp.setIsUpdatedManually(cursor.getInt(16) != 0 ? true : false);
				mComp.setDeviceId(cursor.getInt(17));
				 
				if (cursor.getString(18) != null)
					mComp.setCreatedDate(cursor.getString(18));
				
				if (cursor.getString(19) != null)
					mComp.setUpdatedDate(cursor.getString(19));

				if (cursor.getString(20) != null)
					mComp.setDeletedDate(cursor.getString(20));
				
				mComp.setRevision(cursor.getInt(21));
				mComp.setIsDeleted(cursor.getInt(22) != 0 ? true : false);
				
				if (cursor.getString(23) != null)
					mComp.setGlobalTime(cursor.getString(23));
				
				if (cursor.getString(25) != null)
					mComp.setSource(cursor.getString(25));
				
				if (cursor.getString(26) != null)
					mComp.setUpdatedSource(cursor.getString(26));
				
				mComp.setDeviceClientRelationshipId(cursor.getInt(27));
				
				mList.add(mComp);

			} while (cursor.moveToNext());
		}

		return mList;
	}

	/**
	 * getPulseOxiData
	 * 
	 * @param current_date
	 *            - end date.
	 * @param previous_Date
	 *            - start date.
	 * @return ArrayList<POMeasurements> list.
	 */
	public ArrayList<POMeasurements> getPulseOxiData(String current_date, String previous_Date, int userId) {

		// Returns the user's live readings whose StartDate lies between previous_Date and
		// current_date, compared as text with both ends inclusive; the SQL requests no order.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The lower bound, previous_Date, binds first and current_date second.
		Cursor cursor = db.rawQuery("Select * from " + TAB_POMeasurements
				+ " WHERE " + COL_UserId + " = " + userId + " and "
				+ "ifnull(" + COL_IsDeleted + ",0) = 0 AND " + COL_StartDate
				+ " BETWEEN ? AND ?",
				new String[] { String.valueOf(previous_Date), String.valueOf(current_date) });

		ArrayList<POMeasurements> mList = new ArrayList<POMeasurements>();

		@SuppressWarnings("unused")
		ArrayList<String> mCurrMonthList = new ArrayList<String>();

		if (cursor != null && cursor.moveToFirst()) {

			do {
				POMeasurements mComp = new POMeasurements();
				mComp.setPOMeasurementId(cursor.getInt(0));
				mComp.setUserId(cursor.getInt(1));
				mComp.setStartDate(cursor.getString(2));
				mComp.setStartTime(cursor.getString(3));
				mComp.setEndDate(cursor.getString(4));
				mComp.setEndTime(cursor.getString(5));
				mComp.setPulseMaxVal(cursor.getInt(6));
				mComp.setPulseMinVal(cursor.getInt(7));
				mComp.setPulseAvgVal(cursor.getInt(8));
				mComp.setSPO2MaxVal(cursor.getInt(9));
				mComp.setSPO2MinVal(cursor.getInt(10));
				mComp.setSPO2AvgVal(cursor.getInt(11));
				mComp.setDuration(cursor.getInt(12));
				mComp.setComment(cursor.getString(13));
				mComp.setIncludeInGraph(cursor.getInt(14) != 0 ? true : false);
				mComp.setIsAddedManually(cursor.getInt(15) != 0 ? true : false);
				mComp.setIsUpdatedManually(cursor.getInt(16) != 0 ? true : false);
				mComp.setDeviceId(cursor.getInt(17));
				 
				if (cursor.getString(18) != null)
					mComp.setCreatedDate(cursor.getString(18));
				
				if (cursor.getString(19) != null)
					mComp.setUpdatedDate(cursor.getString(19));

				if (cursor.getString(20) != null)
					mComp.setDeletedDate(cursor.getString(20));
				
				mComp.setRevision(cursor.getInt(21));
				mComp.setIsDeleted(cursor.getInt(22) != 0 ? true : false);
				
				if (cursor.getString(23) != null)
					mComp.setGlobalTime(cursor.getString(23));
				
				if (cursor.getString(25) != null)
					mComp.setSource(cursor.getString(25));
				
				if (cursor.getString(26) != null)
					mComp.setUpdatedSource(cursor.getString(26));
				
				mComp.setDeviceClientRelationshipId(cursor.getInt(27));

				mList.add(mComp);

			} while (cursor.moveToNext());
		}

		return mList;
	}
	
	/**
	 * One "yyyy-MM-dd" entry per day that has a live reading of the user; the SQL requests no
	 * order.
	 */
	public ArrayList<String> getPulseOxiDatesForDiary(int userId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = db.rawQuery("SELECT DISTINCT strftime('%Y-%m-%d',StartDate) FROM POMeasurements where " +
			 "UserId = '" + userId + "'" + " and ifnull(IsDeleted,0) = 0", null);
		
		ArrayList<String> list = new ArrayList<String>();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return list;
	}
	
	/**
     * Get Individual Pulse Count.
     * 
     * @return Count if pulse.
     */

	public static int getPulseCount(String startDate, String endDate) {

        // Counts the live readings of Constants.USER_ID whose StartDate day lies in the inclusive
        // range, by loading them and taking the cursor's row count. Being static, it uses no
        // instance state.
        String countQuery ="SELECT  * FROM POMeasurements WHERE UserId = "+Constants.USER_ID+" and ifnull(IsDeleted,0) = 0" +
         				   " AND  strftime('%Y-%m-%d',StartDate) BETWEEN strftime('%Y-%m-%d',?) AND strftime('%Y-%m-%d',?) order by StartDate";

        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(countQuery,
                new String[] { String.valueOf(startDate), String.valueOf(endDate) });
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
	
	/**
	 * get Pulse oximeter data for selected dates
	 * @param startDate
	 * @param endDate
	 * @return ArrayList<POMeasurements>
	 */
	public ArrayList<POMeasurements> getPulseOximeterDataForDates(String startDate, String endDate){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Columns are looked up by name through this array, so the array only has to match the
		// indexes used below, not the table's order.
		String[] columns = {COL_POMeasurementID,COL_UserId, COL_StartDate, COL_StartTime, COL_EndDate,
				COL_EndTime,COL_PulseMaxVal, COL_PulseMinVal, COL_PulseAvgVal, COL_SPO2MaxVal,COL_SPO2MinVal,
				COL_SPO2AvgVal,COL_Duration, COL_Comment,COL_IncludeInGraph,COL_IsAddedManually,
				COL_IsUpdatedManually,COL_DeviceId,COL_CreatedDate,COL_UpdatedDate, COL_DeletedDate,
				COL_Revision,COL_IsDeleted,COL_GlobalTime,COL_Source,COL_UpdatedSource,
				COL_DeviceClientRelationshipId};
		POMeasurements pomeasurementTableDto;
		ArrayList<POMeasurements> pulseoxilist = new ArrayList<POMeasurements>();
		
		// startDate must have at least 16 characters. The substring keeps "yyyy-MM-dd HH:mm" and
		// throws, outside the try, for a shorter string.
		String sDate = "";
		if(startDate != null){
			sDate = startDate.substring(0, 16);
		}
		
		Cursor cursorData = null;
		try {
			// Returns the latest reading by StartTime whose StartDate day equals startDate's day
			// or endDate's day. When endDate is null or empty, today's date takes its place. Both
			// dates are spliced into the SQL as text.
			if (endDate != null && !endDate.equals("")) {
				String bData = "SELECT * From "
						+ TAB_POMeasurements
						+ " where ifNull(IsDeleted, 0)=0 And "
						+ COL_UserId
						+ " = "
						+ Constants.USER_ID
						+ " AND ( strfTime('%Y-%m-%d', "+ COL_StartDate +") = "
						+ "strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(sDate))
						+ "')"
						+ " OR  strfTime('%Y-%m-%d', "+ COL_StartDate +") = "
						+ "strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(endDate))
						+ "')"
						+ "  )order by " + COL_StartTime + " desc limit 1";
				cursorData = db.rawQuery(bData, null);
			} else {
				String bData = "SELECT * From "
						+ TAB_POMeasurements
						+ " where ifNull(IsDeleted, 0)=0 And "
						+ COL_UserId
						+ " = "
						+ Constants.USER_ID
						+ " AND ( strfTime('%Y-%m-%d', "+ COL_StartDate +") = "
						+ "strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(sDate))
						+ "')"
						+ " OR  strfTime('%Y-%m-%d', "+ COL_StartDate +") = "
						+ "strfTime('%Y-%m-%d', '"
						+ Constants.DATE_FORMAT_YYYYMMDD.format(new Date())
						+ "')"
						+ "  ) order by " + COL_StartTime + " desc limit 1";
				cursorData = db.rawQuery(bData, null);
			}
			// With limit 1, the list holds at most one element.
			if (cursorData != null && cursorData.getCount() > 0) {
				pulseoxilist = new ArrayList<POMeasurements>();

				// A fresh cursor sits before the first row, so moveToNext reaches it.
				while(cursorData.moveToNext()){
					pomeasurementTableDto = new POMeasurements();
					pomeasurementTableDto.setPOMeasurementId(cursorData.getInt(cursorData.getColumnIndex(columns[0])));
					pomeasurementTableDto.setUserId(cursorData.getInt(cursorData.getColumnIndex(columns[1])));
					pomeasurementTableDto.setStartDate(cursorData.getString(cursorData.getColumnIndex(columns[2])));
					pomeasurementTableDto.setStartTime(cursorData.getString(cursorData.getColumnIndex(columns[3])));
					pomeasurementTableDto.setEndDate(cursorData.getString(cursorData.getColumnIndex(columns[4])));
					pomeasurementTableDto.setEndTime(cursorData.getString(cursorData.getColumnIndex(columns[5])));
					pomeasurementTableDto.setPulseMaxVal(cursorData.getInt(cursorData.getColumnIndex(columns[6])));
					pomeasurementTableDto.setPulseMinVal(cursorData.getInt(cursorData.getColumnIndex(columns[7])));
					pomeasurementTableDto.setPulseAvgVal(cursorData.getInt(cursorData.getColumnIndex(columns[8])));
					pomeasurementTableDto.setSPO2MaxVal(cursorData.getInt(cursorData.getColumnIndex(columns[9])));
					pomeasurementTableDto.setSPO2MinVal(cursorData.getInt(cursorData.getColumnIndex(columns[10])));
					pomeasurementTableDto.setSPO2AvgVal(cursorData.getInt(cursorData.getColumnIndex(columns[11])));
					pomeasurementTableDto.setDuration(cursorData.getInt(cursorData.getColumnIndex(columns[12])));
					pomeasurementTableDto.setComment(cursorData.getString(cursorData.getColumnIndex(columns[13])));
					pomeasurementTableDto.setIncludeInGraph(cursorData.getInt(cursorData.getColumnIndex(columns[14])) != 0 ? true : false);
					pomeasurementTableDto.setIsAddedManually(cursorData.getInt(cursorData.getColumnIndex(columns[15])) != 0 ? true : false);
					pomeasurementTableDto.setIsUpdatedManually(cursorData.getInt(cursorData.getColumnIndex(columns[16])) != 0 ? true : false);
					pomeasurementTableDto.setDeviceId(cursorData.getInt(cursorData.getColumnIndex(columns[17])));

					 
					if (cursorData.getString(cursorData.getColumnIndex(columns[18])) != null)
						pomeasurementTableDto.setCreatedDate(cursorData.getString(cursorData.getColumnIndex(columns[18])));
					
					if (cursorData.getString(cursorData.getColumnIndex(columns[19])) != null)
						pomeasurementTableDto.setUpdatedDate(cursorData.getString(cursorData.getColumnIndex(columns[19])));

					if (cursorData.getString(cursorData.getColumnIndex(columns[20])) != null)
						pomeasurementTableDto.setDeletedDate(cursorData.getString(cursorData.getColumnIndex(columns[20])));
					
					pomeasurementTableDto.setRevision(cursorData.getInt(cursorData.getColumnIndex(columns[21])));
					pomeasurementTableDto.setIsDeleted(cursorData.getInt(cursorData.getColumnIndex(columns[22])) != 0 ? true : false);
					
					if (cursorData.getString(cursorData.getColumnIndex(columns[23])) != null)
						pomeasurementTableDto.setGlobalTime(cursorData.getString(cursorData.getColumnIndex(columns[23])));
					
					if (cursorData.getString(cursorData.getColumnIndex(columns[24])) != null)
						pomeasurementTableDto.setSource(cursorData.getString(cursorData.getColumnIndex(columns[24])));
					
					if (cursorData.getString(cursorData.getColumnIndex(columns[25])) != null)
						pomeasurementTableDto.setUpdatedSource(cursorData.getString(cursorData.getColumnIndex(columns[25])));
					
					pomeasurementTableDto.setDeviceClientRelationshipId(cursorData.getInt(cursorData.getColumnIndex(columns[26])));

					
					pulseoxilist.add(pomeasurementTableDto);
				}
			}
		} catch (Exception e) {
			log.error(TAG + " getPulseOximeterDataForDates error : " + e.getMessage());
		} finally {
			if(cursorData != null && !cursorData.isClosed()){
				cursorData.close();
				cursorData = null;
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		
		
		return pulseoxilist;
	}

	public ArrayList<Long> getPulseOxiDetailGraphDataForDay() {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Returns one timestamp per day with live readings, newest first, in milliseconds.
		// strftime('%s') gives seconds since the epoch, reading a StartDate without a zone as UTC,
		// and *1000 scales them. Each value comes from one row of its day's group.
		Cursor cursor = db.rawQuery("Select  strftime ('%s', StartDate)*1000 as Date"+ 
						" From POMeasurements where UserId = " +Constants.USER_ID+
						"  and ifnull(IsDeleted,0) = 0 group by date(StartDate) Order By date(StartDate) desc ", null);
		ArrayList<Long> list = new ArrayList<Long>();
		// Values are read through the "Date" alias.
		if (cursor != null){
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getLong(cursor.getColumnIndex("Date")));
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		
		return list;

	}
	public ArrayList<Long> getPulseOxiDailyGraphData() {

		ArrayList<Long> list = new ArrayList<Long>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		try {
			
			// Same per-day millisecond list as getPulseOxiDetailGraphDataForDay, inside a try that
			// logs failures.
			Cursor cursor = db.rawQuery("Select  strftime ('%s', StartDate)*1000 as Date"+ 
					" From POMeasurements where UserId = " +Constants.USER_ID+
					" and ifnull(IsDeleted,0) = 0 group by date(StartDate) Order By date(StartDate) desc ", null);
					
			if (cursor != null){
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						list.add(cursor.getLong(cursor.getColumnIndex("Date")));
					}
				}
				cursor.close();
			}
		
			cursor.close();
		} catch (Exception e) {
			log.error("getPulseOxiDailyGraphData() - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		
		return list;
	}
	public ArrayList<Long> getPulseOxiMonthlyGraphData() {
		ArrayList<Long> list = new ArrayList<Long>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		try {
			
			// One millisecond timestamp per month with live readings, newest first. The inner
			// query builds "yyyy-mm-01" text from StartDate, keeping two month digits with
			// substr(..., -2), and strftime('%s') reads it as midnight UTC of that first day.
			Cursor cursor = db.rawQuery(
					"select " + 
					" strftime ('%s', dateNew)*1000 as dateNew"+
					" from (select"+
					" strfTime('%Y', StartDate)||'-'||"+
					"substr('0' || strfTime('%m', StartDate), -2)||" +
					"'-'||'01' as dateNew"+
					" from"+ 
					" POMeasurements" + 
					" where UserId = "+Constants.USER_ID+ 
					" and ifnull(IsDeleted,0) = 0" + 
					" group by dateNew" + 
					" ) order by dateNew desc", null);
			
			if (cursor != null){
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						list.add(cursor.getLong(cursor.getColumnIndex("dateNew")));
					}
				}
				cursor.close();
			}
			
			cursor.close();
		} catch (Exception e) {
			log.error("getPulseOxiMonthlyGraphData() - ", e);
		} finally {
			
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			
		}

		return list;
	}

	/**
	 * The medications referenced by the measurement with this POMeasurementId.
	 */
	public ArrayList<Medication> getMedicationData(int poMeasurementId) {
		// Delegates to MedicationDataHelper with the column name "POMeasurementId", the reading id
		// and the context kept by the constructor.
		return new MedicationDataHelper(context).getMedicationData("POMeasurementId", poMeasurementId);
	}
}
