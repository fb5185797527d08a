package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;

public class WaterDataHelper {

	private static final String TAG;
	private final Logger log;

	Context context;

	public int updateWaterMeasurement( ContentValues values, int id ) {
		int result = 0;
		SQLiteDatabase database = null;
		try {
			database = DatabaseManager.getInstance().openDatabase();
			// Rows are matched by WaterMeasurementID only. An unknown id changes nothing and
			// returns 0, and then no history is written.
			result = database.update( "WaterMeasurements", values, "WaterMeasurementID=" + id, null );

			// History is kept only when at least one row actually changed.
			if( result > 0 ) {
				//ManageHistory - Start
				manageHistory(id);
			}
			//ManageHistory - End
		}
		catch( Exception e ) {
			log.error(TAG + "updateWaterMeasurement", e);
		}
		finally {
			// The close is skipped when openDatabase never returned a database.
			if( database != null && database.isOpen() ) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Adds specified record to synchronization queue
	 *
	 * @param id specified record id
	 * @param c {@link Context} Context
	 */
	public void insertIntoSyncQ( int id, Context c ) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery( "Select * from WaterMeasurements Where WaterMeasurementID=" + id, null );
		try {
			String mRecordData = CommonDataHelper.getJSONString( c, cursor, "WaterMeasurements" );
			ContentValues values = new ContentValues();
			// The queue entry is stored under the current Constants.USER_ID, not the measurement's
			// own user.
			values.put( "UserId", Constants.USER_ID );
			values.put( "TableName", "WaterMeasurements" );
			values.put( "RecordData", mRecordData );
			database.insert( "SynchronizationQueue", null, values );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}//insertIntoSyncQ

	/**
	 * Used to insert a manually added water measurement unless the user already has one with the same MeasurementDate.
	 * @param mRecord containing {@link WaterMeasurements} information
	 * @return result of the insert, or 0 when a duplicate exists.
	 */
	public int insertWaterMeasurementDetailManually( WaterMeasurements mRecord ) {
		int result = 0;
		// A duplicate means the same user and the same MeasurementDate string on a row that is not
		// deleted. If one exists, nothing is inserted and 0 is returned.
		if(checkForDuplicateWaterMeasurementDetailByUserId( mRecord.getUserId(), mRecord.getMeasurementDate() )==0) {
			result = insertWaterMeasurement( mRecord );
		}
		return result;
	}//insertWaterMeasurementDetailManually


	/**
	 * Only the chosen unit is set. The other unit keeps whatever value the record already had.
	 */
	private WaterMeasurements setWaterMeasurementLiterFloz(WaterMeasurements record, float liter, float floz, boolean useLiter){
		if (useLiter){
			record.setWaterConsumed_ltr(liter);
		} else {
			record.setWaterConsumed_floz(floz);
		}
		return record;
	}

	/**
	 * Used to select {@link WaterMeasurementDetail} records from table.
	 * @param userId User identifier
	 * @param sFromDate {@link String} From date
	 * @param sToDate {@link String} To date
	 * @return data.
	 */
	public ArrayList<WaterMeasurementDetail> selectWaterMeasurementDetailsByUserId(int userId, String sFromDate, String sToDate) {
		ArrayList<WaterMeasurementDetail> alRecords = new ArrayList<WaterMeasurementDetail>();
		try {
			// Both bounds must be in yyyy-MM-dd HH:mm:ss. Otherwise parse throws, and the list
			// returned is empty, not null.
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			//Parse the given date to select data from the database to avoid timezone conversion to get exact data in database
			java.util.Date d = dateFormatGmt.parse(sFromDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        	calendar.set(Calendar.MINUTE, 0);
        	calendar.set(Calendar.SECOND, 0);
			sFromDate = dateFormatGmt.format(d);
			//Parse the given date to select data from the database to avoid timezone conversion to get exact data in database
			d = dateFormatGmt.parse(sToDate);
			calendar.setTime(d);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        	calendar.set(Calendar.MINUTE, 0);
        	calendar.set(Calendar.SECOND, 0);
			sToDate = dateFormatGmt.format(d);
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			// date() compares only the day part, so both bounds are whole days and inclusive,
			// whatever time the strings carry. Both parent and detail must be undeleted.
			String sQuery = String.format("Select WMD.*, WM.Source as WMeasurementSource From WaterMeasurementDetails WMD, WaterMeasurements WM"
							+ " where WMD.WaterMeasurementID = WM.WaterMeasurementID"
							+ " And WMD.UserId = %d"
							+ " And date(WMD.MeasurementDate) >= date('%s')"
							+ " And date(WMD.MeasurementDate) <= date('%s')"
							+ " And ifNull(WM.IsDeleted, 0) = 0"
							+ " And ifNull(WMD.IsDeleted, 0) = 0"
							+ " Order By WMD.MeasurementDate"
							, userId, sFromDate, sToDate);

			Cursor cursor = database.rawQuery(sQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						WaterMeasurementDetail record = new WaterMeasurementDetail();
						record.setWaterMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("WaterMeasurementDetailId")));
						record.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
						record.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
						record.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
						record.setWaterConsumed_ltr(cursor.getInt(cursor.getColumnIndex("WaterConsumed_ltr")));
						record.setWaterConsumed_floz(cursor.getInt(cursor.getColumnIndex("WaterConsumed_floz")));
						record.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
						record.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
						record.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
						record.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
						if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
							record.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
						if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
							record.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
						record.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
						if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
							record.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
						record.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
						if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null)
							record.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
						// The parent's Source is aliased to WMeasurementSource, so "Source" here
						// is the detail row's own column.
						record.setSource(cursor.getString(cursor.getColumnIndex("Source")));
						if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null)
							record.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
						alRecords.add(record);
					}
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			log.error(TAG, "selectWaterMeasurementDetailsByUserId : " + e);
			log.error(TAG + ":selectWaterMeasurementDetailsByUserId", e);
		}
		finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return alRecords;
	}

	/**
	 * Used to get the highest WaterMeasurementDetailId.
	 * @return {@link Integer} highest WaterMeasurementDetailId, or 0 when it can not be read.
	 */
	public int getWaterMeasurementDetailsMaxCount() {
		int count = 0;
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			String query = "select max(WaterMeasurementDetailId) from WaterMeasurementDetails";
			Cursor cursor = database.rawQuery(query,null);

			if(cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		catch (Exception e) {
			log.error(TAG, "getWaterMeasurementDetailsMaxCount : " + e);
			log.error(TAG + ":getWaterMeasurementDetailsMaxCount", e);
		}
		finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return count;
	}//getWaterMeasurementDetailsMaxCount


	/**
	 * Used to check the duplicate record.
	 * @param userId User identifier
	 * @param sMeasureDate {@link String} Measurement Date
	 * @return Integer count of record
	 */
	public int checkForDuplicateWaterMeasurementDetailByUserId(int userId, String sMeasureDate) {
		// -1 means no measurement is excluded from the count.
		return checkForDuplicateWaterMeasurementDetailByUserId(userId, sMeasureDate, -1);
	}

	/**
	 * Used to check the duplicate record that is already updated.
	 * @param iUserID User identifier
	 * @param sMeasurementDate {@link String} Measurement Date
	 * @param measurementID specified MeasurementID
	 * @return Integer count of record
	 */
	public int checkForDuplicateWaterMeasurementDetailByUserId(int iUserID, String sMeasurementDate, int measurementID) {
		int iCheckForDuplicate = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			// MeasurementDate is compared as an exact string. The same moment written in another
			// format is not found as a duplicate. A null IsDeleted counts as not deleted.
			String sCondition = "UserId=? AND MeasurementDate=? AND ifnull(IsDeleted,0) = 0";
			// A positive id leaves that measurement out of the count, so an edited record is not
			// counted as its own duplicate. The two-argument overload passes -1, which counts
			// every match.
			if(measurementID > 0){
				sCondition = sCondition + " AND WaterMeasurementID<>" + measurementID;
			}
			String[] sConditionParams = { String.valueOf(iUserID), sMeasurementDate };
			String[] sReturnColumns = { "count(*)" };
			// count(*) always returns one row. That column name is also the key used to read the
			// value below.
			Cursor cursor = database.query("WaterMeasurements", sReturnColumns, sCondition, sConditionParams, null, null, null );
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					iCheckForDuplicate = cursor.getInt(cursor.getColumnIndex(sReturnColumns[0]));
				}
				cursor.close();
			}

		}
		catch(Exception e) {
			log.error(TAG + " checkForDuplicateWaterMeasurementDetailByUserId() - " + e.getMessage(), e);
		}
		finally {
			if(database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return iCheckForDuplicate;
	}//checkForDuplicateWaterMeasurementDetailByUserId


	/**
	 * Used to add a WaterMeasurementDetails record to the synchronization queue.
	 * @param waterMeasurementID WaterMeasurementDetail identifier
	 * @return always 0.
	 */
	public int insertWaterMeasurementDetailHistory(int waterMeasurementID) {
		// Queues the entry with Resync 0 under the current Constants.USER_ID.
		return insertWaterMeasurementDetailHistory(waterMeasurementID, 0);
	}//insertWaterMeasurementDetailHistory

	/**
	 * Used to add a WaterMeasurementDetails record to the synchronization queue.
	 * @param waterMeasurementID WaterMeasurementDetail identifier
	 * @param Resync value stored in the Resync column of the queue entry
	 * @return always 0.
	 */
	public int insertWaterMeasurementDetailHistory(int waterMeasurementID, int Resync) {

		return insertWaterMeasurementDetailHistory(waterMeasurementID, Resync, Constants.USER_ID);
	}//insertWaterMeasurementDetailHistory

	/**
	 * ID is matched against WaterMeasurementDetailId. When no detail row matches, nothing is
	 * queued; 0 is returned in every case. Exceptions are not caught here.
	 */
	public int insertWaterMeasurementDetailHistory(int ID, int Resync, int UserID) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String sQuery = String.format(Locale.getDefault(), "Select * From WaterMeasurementDetails where WaterMeasurementDetailId = %d", ID);
		int WaterMeasurementID = 0;
		Cursor cursor = database.rawQuery(sQuery, null);
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				WaterMeasurementID = cursor.getInt(cursor.getColumnIndex("WaterMeasurementID"));
				// Never null: when no parent row exists this is an empty object, and its null
				// source is appended as the text null.
				WaterMeasurements record = selectWaterMeasurementByMeasurementId(WaterMeasurementID);
				String mRecordData = CommonDataHelper.getJSONString(context, cursor);
				// Append the parent measurement's source to the JSON record
				mRecordData = mRecordData.substring(0, mRecordData.length()-1)+",";
				mRecordData += "\\\"WaterMeasurementSource\\\":\\\""+record.getSource() + "\\\"}";
				ContentValues values = new ContentValues();
				values.put("UserId", UserID);
				values.put( "TableName", "WaterMeasurementDetails");
				values.put( "RecordData", mRecordData );

				values.put( "Resync", Resync);
				database.insert( "SynchronizationQueue", null, values );
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return 0;
	}//insertWaterMeasurementDetailHistory

	/**
	 * Used to select {@link WaterMeasurements} records from table.
	 * @param iID specified ID of record
	 * @return data.
	 */
	public WaterMeasurements selectWaterMeasurementByMeasurementId(int iID) {
		// A missing id yields an empty object, never null.
		WaterMeasurements record = new WaterMeasurements();
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			String sQuery = String.format(Locale.getDefault(), "Select * From WaterMeasurements where WaterMeasurementID = %d", iID);
			Cursor cursor = database.rawQuery(sQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					record.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
					record.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
					record.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
					record.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
					record.setWaterConsumed_ltr(cursor.getInt(cursor.getColumnIndex("WaterConsumed_ltr")));
					record.setWaterConsumed_floz(cursor.getInt(cursor.getColumnIndex("WaterConsumed_floz")));
					record.setWaterDetails(cursor.getString(cursor.getColumnIndex("WaterDetails")));
					if(cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
					    record.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
					if(cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
						record.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
					record.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
					if(cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
					    record.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
					record.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
					if(cursor.getString(cursor.getColumnIndex("GlobalTime")) != null)
						record.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
					record.setSource(cursor.getString(cursor.getColumnIndex("Source")));
					if(cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null)
						record.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			log.error(TAG, "selectWaterMeasurementByMeasurementId : " + e);
			log.error(TAG + ":selectWaterMeasurementByMeasurementId", e);
		}
		finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return record;
	}

	/**
	 * Used to get the distinct dates (yyyy-MM-dd) on which the user has water measurements.
	 *
	 * @param userId User identifier
	 * @return {@link ArrayList} of dates
	 */
	public ArrayList<String> getWaterDates(int userId) {
		ArrayList<String> mDates = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			// strftime cuts each date to its day, and DISTINCT folds several measurements on one
			// day into one entry. No ORDER BY is given, so the order of the dates is not fixed.
			String query = "SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) as MeasurementDate FROM WaterMeasurements where UserId = '"
					+ userId + "' and ifnull(IsDeleted,0) = 0";
			database = DatabaseManager.getInstance().openDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						mDates.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			log.error(TAG + "_getWaterDates ex-", ex);
		} finally {
			// The cursor is also closed here in case an exception skipped the close in the try
			// block.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return mDates;
	}

	/**
	 * Used to get Water Measurement Data by Dates for the list.
	 *
	 * @param mDate {@link String} with UTC Date format
	 * @param userId User identifier
	 * @return {@link ArrayList} of water Measurements
	 */
	public ArrayList<WaterMeasurements> getWaterDataByDates(String mDate, int userId) {
		// Stays null if the query fails, so callers must handle a null list as well as an empty
		// one.
		ArrayList<WaterMeasurements> mWaterMeasurementList = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;

		java.util.Date d = new Date();
		/*Parse the given date to exclude the time part and select only date part in below format
		Ex: yyyy-MM-dd*/
		try {
			// If parsing fails, mDate is used unchanged as the LIKE prefix.
			d = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(mDate);
			mDate = Constants.DATE_FORMAT_YYYYMMDD.format(d);
		} catch (Exception e){
			log.error(TAG + "_getWaterDataByDates ex-", e);
		}
		try {

			database = DatabaseManager.getInstance().openDatabase();
			String query = "Select * From WaterMeasurements where "
					+ "UserId = " + userId + " and "
					+ "MeasurementDate LIKE ?"
					+ " and ifnull(IsDeleted,0) = 0"
					+ " Order By date(MeasurementDate) desc, "
					+ "MeasurementDate desc";
			// The trailing % matches every MeasurementDate that begins with the day string, at any
			// time of that day.
			cursor = database.rawQuery(query, new String[] { mDate + "%" });
			mWaterMeasurementList = getWaterMeasurements(cursor);

		} catch (Exception ex) {
			log.error(TAG + "_getWaterDataByDates", ex);
		} finally {
			try{
				if (cursor!=null && !cursor.isClosed()) {
					cursor.close();
				}
				if (database != null && database.isOpen()) {
					DatabaseManager.getInstance().closeDatabase();
				}
			} catch (Exception ex){
				log.error(TAG + "_getWaterDataByDates-finally", ex);
			}
		}

		return mWaterMeasurementList;
	}
	//getWaterDataByDates

}
