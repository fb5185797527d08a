/*
 * Reads and writes rows of the AdvancedScaleSettings SQLite table for the user in
 * Constants.USER_ID, and queues changed rows for cloud sync. Readers open the shared database
 * through DatabaseManager, build SQL from the user id, mode and dates, and map at most one row
 * (latest StartDate first) into an AdvancedScaleSettings object or a mode int, closing cursor and
 * database in finally blocks. Mode checks run isModeOn to getCurrentMode to
 * getCurrentAdvancedScaleSettings and fall back to Normal mode when no row matches. Insert and
 * update call manageHistory after a successful write, which copies the row as JSON into
 * SynchronizationQueue.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedScaleSettingsDataHelper {
	private static final String TAG = "AdvancedScaleSettingsDataHelper";
	//A logger for it
	private static final Logger log = LoggerFactory.getLogger(AdvancedScaleSettingsDataHelper.class);

    /**
     * Column names double as ContentValues keys and SQL fragments; TABLE_NAME also tags the queue
     * entries written by manageHistory.
     */
    public static final String TABLE_NAME = "AdvancedScaleSettings";
	public static final String Id = "Id";
	public static final String UserId = "UserId";
	public static final String DeviceId = "DeviceId";
	public static final String Mode = "Mode";
	public static final String ScaleSettings = "ScaleSettings";
	public static final String StartDate = "StartDate";
	public static final String EndDate = "EndDate";
	public static final String CreatedDate = "CreatedDate";
	public static final String UpdatedDate = "UpdatedDate";
	public static final String GlobalTime = "GlobalTime";
	public static final String Source = "Source";
	public static final String UpdatedSource = "UpdatedSource";
	public static final String DeletedDate = "DeletedDate";
	public static final String IsDeleted = "IsDeleted";

	/**
	 * Only manageHistory reads this, passing it to CommonDataHelper.getJSONString; the static
	 * lookups need no instance.
	 */
	private Context context = null;

	public AdvancedScaleSettingsDataHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the settings row covering date, or null when date is empty or nothing matches. A row
	 * with null or empty EndDate is treated as open-ended, and rows with empty ScaleSettings are
	 * skipped. When isCloudSyncedTable is false both sides are cut to yyyy-MM-dd by strftime, so a
	 * row starting at 18:00 still matches a query at 09:00 of the same day; when true the stored
	 * strings are compared as they are.
	 */
	public static AdvancedScaleSettings getAdvancedScaleSettings(String date, boolean isCloudSyncedTable) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		if (TextUtils.isEmpty(date)) {
			return null;
		}

		AdvancedScaleSettings advancedscalesettings = null;

		try {
			DatabaseManager databaseManager = DatabaseManager.getInstance();
			db = databaseManager.openDatabase();

			// EndDates replaces a null EndDate with the current DateTime(), so among rows with the
			// same StartDate an open row sorts ahead of one that already ended.
			String query = "SELECT StartDate, EndDate, ifnull(EndDate, DateTime()) as EndDates, DeviceId, Mode, ScaleSettings" +
					" FROM " + TABLE_NAME +
					" WHERE " + UserId + "=" + Constants.USER_ID +
					" and " + (isCloudSyncedTable ? StartDate : " strftime('%Y-%m-%d',StartDate)") + "<=" +
					((isCloudSyncedTable) ? "?" : " strftime('%Y-%m-%d',?)") +
					" and ( " + (isCloudSyncedTable ? EndDate : " strftime('%Y-%m-%d',EndDate)") + ">=" +
					((isCloudSyncedTable) ? "?" : " strftime('%Y-%m-%d',?)") +
					" or " + EndDate + " is null or " + EndDate + "='')  and " +
					"ifnull(IsDeleted,0) = 0 and ifnull(ScaleSettings,'') <> ''" +
					" Order by StartDate Desc, EndDates Desc limit 1;";

			// The same date is bound twice, once for each ? placeholder, in that order.
			cursor = db.rawQuery(query, new String[]{date, date});

			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					advancedscalesettings = new AdvancedScaleSettings();

					advancedscalesettings.setStartDate(cursor.getString(cursor.getColumnIndex(StartDate)));
					advancedscalesettings.setEndDate(cursor.getString(cursor.getColumnIndex(EndDate)));
					advancedscalesettings.setScaleSettings(cursor.getString(cursor.getColumnIndex(ScaleSettings)));
					advancedscalesettings.setDeviceId(cursor.getInt(cursor.getColumnIndex(DeviceId)));
					advancedscalesettings.setMode(cursor.getInt(cursor.getColumnIndex(Mode)));
				}
				cursor.close();
				// Nulling the cursor here keeps the finally block from closing it a second time.
				cursor = null;
			}
		}
		catch(Exception e){
			// Failures are logged rather than thrown; the caller then gets whatever was built,
			// normally null.
			log.error(TAG+"_getAdvancedScaleSettings :" , e);
		}
		finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					DatabaseManager.getInstance().closeDatabase();
				}
			} catch (Exception e) {
				log.error(TAG + "_getAdvancedScaleSettings_finally :", e);
			}
		}

		return advancedscalesettings;
	}

	/**
	 * Delegates with checkForNullEndDate set to true, so only open-ended rows can match;
	 * isCloudSyncedTable is not passed on.
	 */
	public static AdvancedScaleSettings getAdvancedScaleSettingsEndDateNotNull(String date, boolean isCloudSyncedTable) {
		return getCurrentAdvancedScaleSettings(date, true);
	}

	/**
	 * Compares against the mode of the current open-ended row, or Normal when none exists.
	 */
	public static boolean isModeOn(int mode) {

		return getCurrentMode() == mode;
	}

	public static int getCurrentMode() {
		return getCurrentMode(null);
	}

	/**
	 * A null date makes getCurrentAdvancedScaleSettings look only at rows without an EndDate;
	 * otherwise the row whose span contains date decides the mode.
	 */
	public static int getCurrentMode(String date) {
		int mode = Enumeration.UserMode.Normal.getUserMode();
		AdvancedScaleSettings advancedScaleSettings = getCurrentAdvancedScaleSettings(date);

		if(advancedScaleSettings != null) {
			mode = advancedScaleSettings.getMode();
		}

		return mode;
	}

	public static AdvancedScaleSettings getCurrentAdvancedScaleSettings() {

		return getCurrentAdvancedScaleSettings(null);
	}

	public static AdvancedScaleSettings getCurrentAdvancedScaleSettings(String date) {

		return getCurrentAdvancedScaleSettings(date, false);
	}

	/**
	 * With an empty date only rows whose EndDate is null or empty match and no arguments are
	 * bound. With a date, StartDate <= date <= EndDate is compared through datetime(), and a
	 * missing EndDate is replaced by the current time formatted with
	 * Constants.DATE_FORMAT_YYYYMMDD_HHMMSS. checkForNullEndDate adds the open-end filter in both
	 * cases. Unlike getAdvancedScaleSettings, rows with empty ScaleSettings are not excluded.
	 */
	public static AdvancedScaleSettings getCurrentAdvancedScaleSettings(String date, boolean checkForNullEndDate) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		AdvancedScaleSettings advancedScaleSettings = null;
		try {
			DatabaseManager databaseManager = DatabaseManager.getInstance();
			db = databaseManager.openDatabase();

			String query = "SELECT ifnull(EndDate, DateTime()) as EndDates, *" +
					" FROM AdvancedScaleSettings WHERE "+UserId+"="+ Constants.USER_ID +
					(checkForNullEndDate? " and ifnull(EndDate,'') == '' " : "") +
					" and " + (TextUtils.isEmpty(date) ?
						("ifnull(EndDate,'') == '' ") :
						(" datetime(StartDate) <= datetime(?) " +
							" and datetime(?) <= datetime(" +
							"ifnull(EndDate, '"+Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date())+"')) ")) +
					" and ifnull(IsDeleted,0) = 0 Order by StartDate Desc, EndDates Desc limit 1;";
			// The argument array must match the placeholders: none without a date, two with one.
			cursor = db.rawQuery(query, TextUtils.isEmpty(date) ? null : new String[]{date, date});

			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					advancedScaleSettings = new AdvancedScaleSettings();

					advancedScaleSettings.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					advancedScaleSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
					advancedScaleSettings.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
					advancedScaleSettings.setMode(cursor.getInt(cursor.getColumnIndex("Mode")));
					advancedScaleSettings.setScaleSettings(cursor.getString(cursor.getColumnIndex("ScaleSettings")));
					advancedScaleSettings.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
					advancedScaleSettings.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
					advancedScaleSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
					advancedScaleSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
					advancedScaleSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
					advancedScaleSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
					advancedScaleSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
					advancedScaleSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
					// Only a stored 1 maps to deleted; null or any other value maps to false.
					advancedScaleSettings.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1 ? true : false);
				}
				cursor.close();
				cursor = null;
			}
		} catch(Exception e){
			log.error(TAG+"_getCurrentMode :" , e);
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					DatabaseManager.getInstance().closeDatabase();
				}
			} catch (Exception e) {
				log.error(TAG + "_getCurrentMode :", e);
			}
		}

		return advancedScaleSettings;
	}

	/**
	 * Same row choice as getCurrentMode with no date, but reads only Mode and orders by StartDate
	 * alone, without the EndDates tie-break.
	 */
	public static int getUserMode() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int mode = Enumeration.UserMode.Normal.getUserMode();

		try {
			DatabaseManager databaseManager = DatabaseManager.getInstance();
			db = databaseManager.openDatabase();

			String query = "SELECT Mode" +
					" FROM " + AdvancedScaleSettingsDataHelper.TABLE_NAME +
					" WHERE " + AdvancedScaleSettingsDataHelper.UserId + "=" + Constants.USER_ID +
					" and ifnull(" + AdvancedScaleSettingsDataHelper.EndDate + ",'') == ''" +
					" and ifnull(" + AdvancedScaleSettingsDataHelper.IsDeleted + ",0) = 0 Order by " + AdvancedScaleSettingsDataHelper.StartDate + " Desc limit 1;";

			cursor = db.rawQuery(query, null);

			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					mode = cursor.getInt(cursor.getColumnIndex(AdvancedScaleSettingsDataHelper.Mode));
				}
				cursor.close();
				cursor = null;
			}
		} catch(Exception e){
			log.error(TAG+"_getUserMode :" , e);
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					DatabaseManager.getInstance().closeDatabase();
				}
			} catch (Exception e) {
				log.error(TAG + "_getUserMode :", e);
			}
		}

		return mode;
	}

	/**
	 * Returns a flat list of triples (StartDate, EndDate, ScaleSettings), one per non-deleted row
	 * of this mode with settings, newest StartDate first; two rows give six entries with the
	 * newest at indexes 0 to 2. Returns null, not an empty list, when nothing matches.
	 */
	public ArrayList<String> getAllAdvancedScaleSettingsByUserMode(int mode){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<String> modes = null;
		try {
			DatabaseManager databaseManager = DatabaseManager.getInstance();
			db = databaseManager.openDatabase();

			String query = "SELECT * FROM AdvancedScaleSettings" +
					" WHERE "+UserId+"="+ Constants.USER_ID +
					" and Mode=" + mode+
					" and ifnull(IsDeleted,0) = 0" +
					" and ifnull(ScaleSettings,'') <> ''" +
					" Order by StartDate Desc;";
			cursor = db.rawQuery(query, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					modes = new ArrayList<String>();
					// A fresh cursor sits before the first row, so the first moveToNext lands on
					// row one.
					while(cursor.moveToNext()){
						modes.add(cursor.getString(cursor.getColumnIndex("StartDate")));
						modes.add(cursor.getString(cursor.getColumnIndex("EndDate")));
						modes.add(cursor.getString(cursor.getColumnIndex("ScaleSettings")));
					}
				}
				cursor.close();
				cursor = null;
			}
		} catch(Exception e){
			log.error(TAG+"_getAdvancedScaleSettings :" , e);
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					DatabaseManager.getInstance().closeDatabase();
				}
			} catch (Exception e) {
				log.error(TAG + "_getAdvancedScaleSettings_finally :", e);
			}
		}

		return modes;
	}

	/**
	 * insert returns -1 on failure; only a positive row id is queued for sync.
	 */
	public void insertAdvancedScaleSettings(ContentValues advancedscalesettingsValues) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			int rowId = (int) database.insert(TABLE_NAME, null,
					advancedscalesettingsValues);
			if (rowId > 0) {
				manageHistory(rowId);
			}
		} catch (Exception e) {
			Log.e(TAG, "insertAdvancedScaleSettings()", e);
			log.error("insertAdvancedScaleSettings() - ", e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Changes only the newest open-ended, non-deleted row of the given mode; when no such row
	 * exists nothing is written or queued.
	 */
	public void updateAdvancedScaleSettings(ContentValues advancedscalesettingsValues, int mode) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor dataCursor = null;
		try {
			String query = "select Id, Source from " + TABLE_NAME
					+ " where " + UserId + " = " + Constants.USER_ID
					+ " and ifnull(isDeleted , 0) = 0 and ifnull(" + EndDate + ", '') = ''"
					+ " and " + Mode + " = " + mode
					+ " order by startdate desc limit 1";

			dataCursor = database.rawQuery(query, null);
			if (dataCursor != null && dataCursor.getCount() > 0) {
				dataCursor.moveToFirst();

				String source = dataCursor.getString(dataCursor.getColumnIndex(Source));

				// Keeps the old Source from its first "ASC" onward behind the app type/version and
				// device id, so "xyzASC12" ends as that prefix plus "ASC12". A Source without
				// "ASC" makes substring throw, which the catch below logs, leaving the row
				// unchanged.
				String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("ASC"), source.length());
				int id = dataCursor.getInt(dataCursor.getColumnIndex("Id"));

				advancedscalesettingsValues.put(AdvancedScaleSettingsDataHelper.UpdatedSource, updatedSource);

				// update returns the number of rows changed; the queued row is found by the id
				// read above.
				int rowId = database.update(TABLE_NAME,
						advancedscalesettingsValues, Id + " = ?", new String[]{String.valueOf(id)});

				if (rowId > 0) {
					manageHistory(id);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "updateAdvancedScaleSettings()", e);
			log.error("updateAdvancedScaleSettings() - ", e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	/**
	 * Counts every row of the user, deleted ones included. Unlike the readers above it has no try
	 * block, so a query error reaches the caller.
	 */
	public int getCounterForAdvancedScaleSettings() {
		String query = "select Id from "
				+ TABLE_NAME
				+ " WHERE "
				+ UserId
				+ " = " + Constants.USER_ID;
		Cursor dataCursor = null;
		int count = 0;
		SQLiteDatabase mDB = DatabaseManager.getInstance().openDatabase();
		dataCursor = mDB.rawQuery(query, null);
		if (dataCursor != null) {
			if (dataCursor.getCount() > 0) {
				dataCursor.moveToFirst();
				count = dataCursor.getCount();
			}
			dataCursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return count;
	}

	/**
	 * Here queue the table for sync with cloud.
	 *
	 * @param rowId
	 *            : row to be insert or sync. Based on rowId we get JSON string
	 *            and then store it in SynchronizationQueue.
	 * @throws SQLiteException
	 */
	public void manageHistory(int rowId) throws SQLiteException {
		manageHistory(rowId, 0);
	}

	/**
	 * Reads the row by id, serializes it through CommonDataHelper.getJSONString and inserts it
	 * into SynchronizationQueue with the user id, table name and Resync flag; the one-argument
	 * form passes 0. Nothing is caught here, so an SQLiteException propagates to the caller, and
	 * the cursor is closed only after the queue insert.
	 */
	public void manageHistory(int rowId, int resync) throws SQLiteException{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query(TABLE_NAME, null, Id + " = ?", new String[]{String.valueOf(rowId)}, null, null, null, null);
		String jsonString = CommonDataHelper.getJSONString(context, cursor);

		ContentValues contentValues = new ContentValues();
		contentValues.put("UserId", Constants.USER_ID);
		contentValues.put("TableName", TABLE_NAME);
		contentValues.put("RecordData",
				jsonString);
		contentValues.put("Resync", resync);
		database.insert("SynchronizationQueue", null,
				contentValues);

		if (cursor != null) {
			cursor.close();
		}

		DatabaseManager.getInstance().closeDatabase();

	}
}
