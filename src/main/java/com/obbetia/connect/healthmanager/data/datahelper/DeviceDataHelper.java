/*
 * Reads and writes device pairing data in the local SQLite database: the Devices catalogue,
 * per-user DeviceClientRelationship rows, their DeviceClientDetails child rows, ObbetiaDevices
 * name lookups and joins with per-user settings tables. Each method that touches the database
 * takes its handle from DatabaseManager.getInstance().openDatabase() and pairs it with a
 * closeDatabase() call. Insert and update methods stamp a local-time date and a UTC GlobalTime,
 * write the row, and then, in their finally block, call a history method that serializes the
 * stored row into SynchronizationQueue. Most methods catch and log exceptions and return null, 0
 * or an empty result instead of throwing.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.CloudUUID;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage all SQL operation related to Device
 * 
 */
public class DeviceDataHelper {
	/**
	 * SLF4J logger. It is written to alongside android.util.Log in most catch blocks, so one
	 * failure is reported to both.
	 */
	private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);
	/**
	 * Simple class name, used as the tag for android.util.Log and as a prefix in some SLF4J
	 * messages.
	 */
	private static final String TAG = DeviceDataHelper.class.getSimpleName();
	/**
	 * Context kept for the whole helper's life. It is handed to CommonDataHelper and to
	 * CommonDataHelper.getJSONString when rows are serialized for the sync queue.
	 */
	private Context mContext;
	/**
	 * Supplies the per-table record counters that become the numeric tail of each new row's Source
	 * string.
	 */
	private CommonDataHelper commonDataHelper = null;

	/**
	 * constructor
	 * 
	 * @param context
	 *            Current context
	 */
	public DeviceDataHelper(Context context) {
		mContext = context;
		// Created once per helper, so the counter lookups in the insert methods reuse the same
		// CommonDataHelper.
		commonDataHelper = new CommonDataHelper(mContext);
	}

	/**
	 * fetch device details
	 * 
	 * @return ArrayList of Device
	 */
	public ArrayList<Device> getDeviceData() {
		ArrayList<Device> arrayList = new ArrayList<Device>();
		// Opens the shared handle without a try/finally. The matching closeDatabase() below is
		// reached only if the query and the reads complete without throwing.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// An empty projection array makes Android select all columns. Grouping by DeviceName
		// yields one row per name. Only rows with ShowDevice = 1 are kept, sorted by Sequence and
		// then by name.
		Cursor c = db.query("Devices", new String[] {}, "ShowDevice=?",
				new String[] { "1" }, "DeviceName", null, " Sequence asc, DeviceName asc");
		// A null cursor skips straight to closeDatabase() and returns an empty list. An empty
		// cursor is still closed.
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Device device = new Device();
					device.setDeviceId(c.getInt(c.getColumnIndex("DeviceID")));
					device.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
					device.setDeviceClassId(c.getInt(c.getColumnIndex("DeviceClassId")));
					device.setDeviceUnit(c.getString(c.getColumnIndex("Unit")));
					device.setNoOfSupportedUsers(c.getInt(c.getColumnIndex("NoOfSupportedUsers")));
					arrayList.add(device);
					c.moveToNext();
				}
			}
			c.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return arrayList;
	}

	/**
	 * Insert device detail
	 * 
	 * @param deviceClientRelationship
	 *            Object of device
	 */
	public void insertIntoDeviceClientRelationship(DeviceClientRelationship deviceClientRelationship) {
		// Stays 0 if anything before db.insert throws. db.insert itself returns -1 on failure.
		// Either way, the history call in finally then looks up a row ID that normally does not
		// exist and queues nothing.
		long id = 0;
		// Counter is read for the current user (Constants.USER_ID) before the database is opened
		// here, because CommonDataHelper does its own database work.
		int recordNo = commonDataHelper.getCounterForTable(Constants.USER_ID, "DeviceClientRelationship",
				"UserId");
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Local-zone, default-locale timestamp used for CreatedDate and UpdatedDate.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Fixed-width UTC timestamp with milliseconds, stored in GlobalTime. Locale.US keeps the
		// digits ASCII. The fixed width makes these strings sort in time order, which
		// GetUuidIfAlreadyExists relies on when it orders by GlobalTime.
		SimpleDateFormat dateFormatGlobal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		dateFormatGlobal.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// Source is the app-type/version constant, then the app device ID constant, then the
			// table marker DCR, then the formatted record number. Later updates locate the DCR
			// marker with indexOf to rebuild updatedSource, so the marker must stay in this
			// string. The Source is also set on the passed-in object, so the caller sees it.
			deviceClientRelationship.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DCR"
					+ Utilities.getRecordNumber(recordNo));
			ContentValues values = new ContentValues();
			values.put("UserId", deviceClientRelationship.getUserId());
			values.put("DeviceId", deviceClientRelationship.getDeviceId());
			values.put("UDID", deviceClientRelationship.getUdid());
			values.put("DeviceName", deviceClientRelationship.getDeviceName());
			values.put("RSSI", deviceClientRelationship.getRssi());
			values.put("ScaleFirmwareVersion", deviceClientRelationship.getScaleVersion());
			values.put("BTFirmwareVersion", deviceClientRelationship.getFirmwareVersion());
			values.put("BetteryLevel", deviceClientRelationship.getBetteryLevel());
			values.put("Unit", deviceClientRelationship.getDeviceUnit());
			values.put("NoOfCreatedUsers", deviceClientRelationship.getNoOfUsers());
			values.put("AdvPackagesTimeInterval", deviceClientRelationship.getAdvPackagesTimeInterval());
			values.put("TXPower", deviceClientRelationship.getTxPower());
			values.put("UserDetectionLimit", deviceClientRelationship.getUserDetectionLimits());
			// The boolean is bound as 1 or 0 by SQLite. This is why the readers convert IsTrusted
			// back with getInt(...) > 0.
			values.put("IsTrusted", deviceClientRelationship.isTrusted());
			// Created and updated dates use separate new Date() calls, so they can differ by a
			// millisecond or so. Both are equal to the second in the usual case.
			values.put("CreatedDate", dateFormat.format(new Date()));
			values.put("UpdatedDate", dateFormat.format(new Date()));
			values.put("GlobalTime", dateFormatGlobal.format(new Date()));
			// At creation, Source and UpdatedSource hold the same value. Updates change only
			// UpdatedSource.
			values.put("Source", deviceClientRelationship.getSource());
			values.put("UpdatedSource", deviceClientRelationship.getSource());
			values.put("OptionalDeviceName", deviceClientRelationship.getOptionalDeviceName());

			// Returns the new row ID. This ID is what the history step in finally re-reads and
			// queues.
			id = db.insert("DeviceClientRelationship", null, values);
			log.debug(TAG, "Device Address: " + deviceClientRelationship.getUdid() + ", Optional Name: "
					+ deviceClientRelationship.getOptionalDeviceName());

		} catch (Exception e) {
			Log.e(TAG, "insertIntoDeviceClientRelationship()", e);
			log.error("insertIntoDeviceClientRelationship() - ", e);
		} finally {
			// The handle is released before the history call, which opens its own handle.
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}

			// Runs in finally, so a sync record is attempted even when the insert failed. In that
			// case the lookup by ID normally finds no row.
			insertIntoDeviceClientRelationshipHistory(id);
		}
	}

	/**
	 * Update device details in local DB
	 * 
	 * @param deviceClientRelationship
	 *            device Object
	 */
	public void updateDeviceClientRelationship(DeviceClientRelationship deviceClientRelationship) {
		// Unlike insert, this method takes no counter. The updated source is derived from the
		// Source the caller already holds.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dateFormatGlobal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		dateFormatGlobal.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// Source must be non-null and contain DCR. For a stored Source of prefix P plus DCR
			// plus R, updatedSource becomes the current constants plus DCR plus R. If DCR is
			// missing, indexOf gives -1 and substring throws. That exception is caught here, the
			// row is not updated, and history is still queued in finally.
			String source = deviceClientRelationship.getSource();
			deviceClientRelationship.setUpdatedSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
					+ source.substring(source.indexOf("DCR"), source.length()));
			ContentValues values = new ContentValues();
			values.put("UserId", deviceClientRelationship.getUserId());
			values.put("DeviceId", deviceClientRelationship.getDeviceId());
			values.put("UDID", deviceClientRelationship.getUdid());
			values.put("DeviceName", deviceClientRelationship.getDeviceName());
			values.put("RSSI", deviceClientRelationship.getRssi());
			values.put("ScaleFirmwareVersion", deviceClientRelationship.getScaleVersion());
			values.put("BTFirmwareVersion", deviceClientRelationship.getFirmwareVersion());
			values.put("BetteryLevel", deviceClientRelationship.getBetteryLevel());
			values.put("Unit", deviceClientRelationship.getDeviceUnit());
			values.put("NoOfCreatedUsers", deviceClientRelationship.getNoOfUsers());
			values.put("AdvPackagesTimeInterval", deviceClientRelationship.getAdvPackagesTimeInterval());
			values.put("TXPower", deviceClientRelationship.getTxPower());
			values.put("UserDetectionLimit", deviceClientRelationship.getUserDetectionLimits());
			values.put("OptionalDeviceName", deviceClientRelationship.getOptionalDeviceName());
			values.put("IsTrusted", deviceClientRelationship.isTrusted());
			// IsDeleted is written only when true. This call can mark a row deleted, but leaves an
			// existing flag unchanged when the object says false.
			if (deviceClientRelationship.isIsDeleted())
				values.put("IsDeleted", deviceClientRelationship.isIsDeleted());
			// SQLite column names are case-insensitive, so updatedDate and updatedSource address
			// the same columns the insert wrote as UpdatedDate and UpdatedSource.
			values.put("updatedDate", dateFormat.format(new Date()));
			values.put("GlobalTime", dateFormatGlobal.format(new Date()));
			values.put("updatedSource", deviceClientRelationship.getUpdatedSource());

			// Matches by primary key. An ID that matches no row updates nothing and raises no
			// error.
			db.update("DeviceClientRelationship", values, "ID=?",
					new String[] { deviceClientRelationship.getId() + "" });
			log.debug(TAG, "Device Address: " + deviceClientRelationship.getUdid() + ", Optional Name: "
					+ deviceClientRelationship.getOptionalDeviceName());
		} catch (Exception er) {
			Log.e(TAG, "updateDeviceClientRelationship()", er);
			log.error("updateDeviceClientRelationship() - ", er);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}

			// Queues the row as it now stands in the table. After a failed update, that is the
			// unchanged stored row.
			insertIntoDeviceClientRelationshipHistory((long) deviceClientRelationship.getId());
		}
	}

	/**
	 * Queue the relationship record for synchronization
	 * 
	 * @param relationshipID
	 *            id of added device
	 */
	public void insertIntoDeviceClientRelationshipHistory(long relationshipID) {
		// Normal sync queueing uses a Resync value of 0.
		insertIntoDeviceClientRelationshipHistory(relationshipID, 0);
	}

	/**
	 * Queue the relationship record for synchronization
	 * 
	 * @param relationshipID
	 *            id of added device
	 * @param _resyncStatus
	 *            resync flag stored with the queued record
	 */
	public void insertIntoDeviceClientRelationshipHistory(long relationshipID, int _resyncStatus) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			// Insert Record to SyncTable
			String whereClause = "ID=?";
			// Reads every column of the one row with this ID, so the serialized record mirrors the
			// full stored row.
			cursor = db.query("DeviceClientRelationship", new String[] {}, whereClause,
					new String[] { String.valueOf(relationshipID) }, null, null, null);
			if (cursor != null) {
				// No matching row, for example after a failed insert, means nothing is queued and
				// no error is logged.
				if (cursor.getCount() > 0) {
					// The open cursor, not a mapped object, is handed to
					// CommonDataHelper.getJSONString. The resulting text is stored verbatim as
					// RecordData.
					String json = CommonDataHelper.getJSONString(mContext, cursor);
					ContentValues values = new ContentValues();
					// The queue entry is filed under the current app user from Constants.USER_ID,
					// not under the UserId column of the row being queued.
					values.put("UserId", Constants.USER_ID);
					values.put("TableName", "DeviceClientRelationship");
					values.put("RecordData", json);
					// Stored as given. Callers choose it through this overload, and the
					// one-argument form always passes 0.
					values.put("Resync", _resyncStatus);
					db.insert("SynchronizationQueue", null, values);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "insertIntoDeviceClientRelationshipHistory()", e);
			log.error("insertIntoDeviceClientRelationshipHistory() - ", e);
		} finally {
			// The cursor is closed before the handle is released. Both checks allow the query
			// itself to have thrown.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Latest trusted, non-deleted relationship of the user for the device
	 * 
	 * @param UserId
	 *            user id
	 * @param deviceId
	 *            device id
	 * @return the relationship, or null if none exists or the query fails
	 */
	public DeviceClientRelationship getDeviceClientRelationshipForUserId(int UserId, int deviceId) {
		DeviceClientRelationship deviceClientRelationship = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		// Only rows that are both trusted and not deleted qualify. Ordering by ID DESC with limit
		// 1 returns the most recently inserted one.
		String whereClause = "UserId=? AND DeviceId=? AND IsDeleted=0 AND IsTrusted=1";
		try {
			// GlobalTime is not mapped here, unlike the list readers further down.
			c = db.query("DeviceClientRelationship", new String[] {}, whereClause ,
					new String[] { UserId + "", deviceId + "" }, null, null, "ID DESC", "1");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				deviceClientRelationship = new DeviceClientRelationship();
				deviceClientRelationship.setId(c.getInt(c.getColumnIndex("ID")));
				deviceClientRelationship.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
				deviceClientRelationship.setUserId(c.getInt(c.getColumnIndex("UserId")));
				deviceClientRelationship.setUdid(c.getString(c.getColumnIndex("UDID")));
				deviceClientRelationship.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
				deviceClientRelationship.setRssi(c.getInt(c.getColumnIndex("RSSI")));
				deviceClientRelationship.setFirmwareVersion(c.getFloat(c
						.getColumnIndex("BTFirmwareVersion")));
				deviceClientRelationship.setScaleVersion(c.getFloat(c
						.getColumnIndex("ScaleFirmwareVersion")));
				deviceClientRelationship.setBetteryLevel(c.getInt(c.getColumnIndex("BetteryLevel")));
				deviceClientRelationship.setDeviceUnit(c.getInt(c.getColumnIndex("Unit")));
				deviceClientRelationship.setNoOfUsers(c.getInt(c
						.getColumnIndex("NoOfCreatedUsers")));
				deviceClientRelationship.setAdvPackagesTimeInterval(c.getInt(c
						.getColumnIndex("AdvPackagesTimeInterval")));
				deviceClientRelationship.setTxPower(c.getInt(c.getColumnIndex("TXPower")));
				deviceClientRelationship.setUserDetectionLimits(c.getInt(c
						.getColumnIndex("UserDetectionLimit")));
				deviceClientRelationship.setOptionalDeviceName(c.getString(c
						.getColumnIndex("OptionalDeviceName")));
				deviceClientRelationship.setSource(c.getString(c.getColumnIndex("Source")));
				// IsTrusted was stored as 1 or 0, so any positive value maps to true.
				deviceClientRelationship.setTrusted(c.getInt(c.getColumnIndex("IsTrusted")) > 0 ? true
						: false);
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			// The return in catch still runs the finally block, so the cursor and handle are
			// released before null is returned.
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientRelationship;
	}
	
	/**
	 * Latest non-deleted relationship of the user whose device name starts with the first four characters of
	 * the given name
	 * 
	 * @param UserId
	 *            user id
	 * @param optionalDeviceName
	 *            device name to match
	 * @return the relationship, or null if none exists or the query fails
	 */
	public DeviceClientRelationship getDeviceClientRelationshipForUserId(int UserId, String optionalDeviceName) {
		DeviceClientRelationship deviceClientRelationship = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		
		try {
			// Trust is not required here, only that the row is not deleted. SQLite LIKE is
			// case-insensitive for ASCII by default.
			String whereClause = "UserId=? AND DeviceName like ? AND IsDeleted=0";
			c = db.query("DeviceClientRelationship", new String[] {}, whereClause,
					new String[] { UserId + "", optionalDeviceName.substring(0, 4) + "%" }, null, null,
					"ID DESC", "1");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				deviceClientRelationship = new DeviceClientRelationship();
				deviceClientRelationship.setId(c.getInt(c.getColumnIndex("ID")));
				deviceClientRelationship.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
				deviceClientRelationship.setUserId(c.getInt(c.getColumnIndex("UserId")));
				deviceClientRelationship.setUdid(c.getString(c.getColumnIndex("UDID")));
				deviceClientRelationship.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
				deviceClientRelationship.setRssi(c.getInt(c.getColumnIndex("RSSI")));
				deviceClientRelationship.setFirmwareVersion(c.getFloat(c
						.getColumnIndex("BTFirmwareVersion")));
				deviceClientRelationship.setScaleVersion(c.getFloat(c
						.getColumnIndex("ScaleFirmwareVersion")));
				deviceClientRelationship.setBetteryLevel(c.getInt(c.getColumnIndex("BetteryLevel")));
				deviceClientRelationship.setDeviceUnit(c.getInt(c.getColumnIndex("Unit")));
				deviceClientRelationship.setNoOfUsers(c.getInt(c
						.getColumnIndex("NoOfCreatedUsers")));
				deviceClientRelationship.setAdvPackagesTimeInterval(c.getInt(c
						.getColumnIndex("AdvPackagesTimeInterval")));
				deviceClientRelationship.setTxPower(c.getInt(c.getColumnIndex("TXPower")));
				deviceClientRelationship.setUserDetectionLimits(c.getInt(c
						.getColumnIndex("UserDetectionLimit")));
				deviceClientRelationship.setOptionalDeviceName(c.getString(c
						.getColumnIndex("OptionalDeviceName")));
				deviceClientRelationship.setSource(c.getString(c.getColumnIndex("Source")));
				deviceClientRelationship.setTrusted(c.getInt(c.getColumnIndex("IsTrusted")) > 0 ? true
						: false);
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientRelationship;
	}
	
	/**
	 * Returns the Source of one relationship row. The result is an empty string when no row has
	 * this ID, and null if the query throws. insertDeviceClientDetailsHistory embeds this value in
	 * each details sync record.
	 */
	public String getSourceFromDeviceClientRelationship(int deviceClientRelationshipId) {
		String source = "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		String whereClause = "ID=?";
		try {
			// ID is the primary key, so the ordering and limit do not change the result.
			c = db.query("DeviceClientRelationship", new String[] {}, whereClause, new String[] { 
					deviceClientRelationshipId + "" }, null, null, "ID DESC", "1");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				source = c.getString(c.getColumnIndex("Source"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return source;
	}

	/**
	 * Looks up the newest non-deleted relationship of the user for a device address (UDID),
	 * whether trusted or not. With no match it returns a blank DeviceClientRelationship holding
	 * the class defaults rather than null. Null is returned only when the query throws.
	 */
	public DeviceClientRelationship getDeviceClientRelationshipOnUserId(int UserId, String udId) {
		DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		String whereClause = "UserId=? AND UDID=? AND IsDeleted=0";
		try {
			c = db.query("DeviceClientRelationship", new String[] {}, whereClause, new String[] {
					UserId + "", udId + "" }, null, null, "ID DESC", "1");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				deviceClientRelationship = new DeviceClientRelationship();
				deviceClientRelationship.setId(c.getInt(c.getColumnIndex("ID")));
				deviceClientRelationship.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
				deviceClientRelationship.setUserId(c.getInt(c.getColumnIndex("UserId")));
				deviceClientRelationship.setUdid(c.getString(c.getColumnIndex("UDID")));
				deviceClientRelationship.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
				deviceClientRelationship.setRssi(c.getInt(c.getColumnIndex("RSSI")));
				deviceClientRelationship.setFirmwareVersion(c.getFloat(c
						.getColumnIndex("BTFirmwareVersion")));
				deviceClientRelationship.setScaleVersion(c.getFloat(c
						.getColumnIndex("ScaleFirmwareVersion")));
				deviceClientRelationship.setBetteryLevel(c.getInt(c.getColumnIndex("BetteryLevel")));
				deviceClientRelationship.setDeviceUnit(c.getInt(c.getColumnIndex("Unit")));
				deviceClientRelationship.setNoOfUsers(c.getInt(c
						.getColumnIndex("NoOfCreatedUsers")));
				deviceClientRelationship.setAdvPackagesTimeInterval(c.getInt(c
						.getColumnIndex("AdvPackagesTimeInterval")));
				deviceClientRelationship.setTxPower(c.getInt(c.getColumnIndex("TXPower")));
				deviceClientRelationship.setUserDetectionLimits(c.getInt(c
						.getColumnIndex("UserDetectionLimit")));
				deviceClientRelationship.setOptionalDeviceName(c.getString(c
						.getColumnIndex("OptionalDeviceName")));
				deviceClientRelationship.setSource(c.getString(c.getColumnIndex("Source")));
				deviceClientRelationship.setTrusted(c.getInt(c.getColumnIndex("IsTrusted")) > 0 ? true
						: false);
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientRelationship;
	}

	/**
	 * Returns every non-deleted relationship of the user for this device ID, trusted or not,
	 * newest ID first. The list is empty when there are none, and null when the query throws.
	 */
	public List<DeviceClientRelationship> getAllDeviceClientRelationshipForUserId(int UserId, int deviceId) {
		List<DeviceClientRelationship> deviceClientRelationshipList = new ArrayList<DeviceClientRelationship>();
		DeviceClientRelationship deviceClientRelationship;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		String whereClause = "UserId=? AND DeviceId=? AND IsDeleted=0";
		try {
			c = db.query("DeviceClientRelationship", new String[] {}, whereClause, new String[] {
					UserId + "", deviceId + "" }, null, null, "ID DESC");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					deviceClientRelationship = new DeviceClientRelationship();
					deviceClientRelationship.setId(c.getInt(c.getColumnIndex("ID")));
					deviceClientRelationship.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
					deviceClientRelationship.setUserId(c.getInt(c.getColumnIndex("UserId")));
					deviceClientRelationship.setUdid(c.getString(c.getColumnIndex("UDID")));
					deviceClientRelationship.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
					deviceClientRelationship.setRssi(c.getInt(c.getColumnIndex("RSSI")));
					deviceClientRelationship.setFirmwareVersion(c.getFloat(c
							.getColumnIndex("BTFirmwareVersion")));
					deviceClientRelationship.setScaleVersion(c.getFloat(c
							.getColumnIndex("ScaleFirmwareVersion")));
					deviceClientRelationship.setBetteryLevel(c.getInt(c.getColumnIndex("BetteryLevel")));
					deviceClientRelationship.setDeviceUnit(c.getInt(c.getColumnIndex("Unit")));
					deviceClientRelationship.setNoOfUsers(c.getInt(c
							.getColumnIndex("NoOfCreatedUsers")));
					deviceClientRelationship.setAdvPackagesTimeInterval(c.getInt(c
							.getColumnIndex("AdvPackagesTimeInterval")));
					deviceClientRelationship.setTxPower(c.getInt(c.getColumnIndex("TXPower")));
					deviceClientRelationship.setUserDetectionLimits(c.getInt(c
							.getColumnIndex("UserDetectionLimit")));
					deviceClientRelationship.setOptionalDeviceName(c.getString(c
							.getColumnIndex("OptionalDeviceName")));
					deviceClientRelationship.setSource(c.getString(c.getColumnIndex("Source")));
					deviceClientRelationship.setTrusted(c.getInt(c.getColumnIndex("IsTrusted")) > 0 ? true
							: false);
					// This reader also carries GlobalTime, which the single-row readers above
					// leave unset.
					deviceClientRelationship.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					deviceClientRelationshipList.add(deviceClientRelationship);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientRelationshipList;
	}

	/**
	 * Returns the user's relationships that have a live DeviceClientDetails child. The join
	 * produces one row per details row, so a relationship with two non-deleted details rows
	 * appears twice in the list.
	 */
	public List<DeviceClientRelationship> getAllDeviceClientRelationshipForUserId(int UserId) {
		List<DeviceClientRelationship> deviceClientRelationshipList = new ArrayList<DeviceClientRelationship>();
		DeviceClientRelationship deviceClientRelationship;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;

		// dcr.ID, dcr.Source and dcr.IsTrusted are qualified because both tables have these
		// columns. The cursor still names them ID, Source and IsTrusted, which is what the
		// getColumnIndex calls below look up. ifnull treats a NULL IsDeleted as not deleted on
		// both sides.
		String queryString = "SELECT dcr.ID, UserId, DeviceId, UDID, DeviceName, RSSI, ScaleFirmwareVersion, "
				+ "BTFirmwareVersion, BetteryLevel, Unit, NoOfCreatedUsers, AdvPackagesTimeInterval, TXPower, "
				+ "UserDetectionLimit, OptionalDeviceName,dcr.Source,dcr.IsTrusted, UUID "
				+ " FROM DeviceClientRelationship dcr join DeviceClientDetails dcd on dcr.ID = dcd.DeviceClientRelationshipID"
				+ " Where UserId = ? " + " and " + "ifnull(dcr.IsDeleted,0) = 0 " +
						" and " + "ifnull(dcd.IsDeleted,0) = 0";

		try {
			// The user ID is bound as a parameter, not concatenated, so any int value is passed as
			// text.
			c = db.rawQuery(queryString, new String[] { String.valueOf(UserId) });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					deviceClientRelationship = new DeviceClientRelationship();
					deviceClientRelationship.setId(c.getInt(c.getColumnIndex("ID")));
					deviceClientRelationship.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
					deviceClientRelationship.setUserId(c.getInt(c.getColumnIndex("UserId")));
					deviceClientRelationship.setUdid(c.getString(c.getColumnIndex("UDID")));
					deviceClientRelationship.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
					deviceClientRelationship.setRssi(c.getInt(c.getColumnIndex("RSSI")));
					deviceClientRelationship.setFirmwareVersion(c.getFloat(c
							.getColumnIndex("BTFirmwareVersion")));
					deviceClientRelationship.setScaleVersion(c.getFloat(c
							.getColumnIndex("ScaleFirmwareVersion")));
					deviceClientRelationship.setBetteryLevel(c.getInt(c.getColumnIndex("BetteryLevel")));
					deviceClientRelationship.setDeviceUnit(c.getInt(c.getColumnIndex("Unit")));
					deviceClientRelationship.setNoOfUsers(c.getInt(c
							.getColumnIndex("NoOfCreatedUsers")));
					deviceClientRelationship.setAdvPackagesTimeInterval(c.getInt(c
							.getColumnIndex("AdvPackagesTimeInterval")));
					deviceClientRelationship.setTxPower(c.getInt(c.getColumnIndex("TXPower")));
					deviceClientRelationship.setUserDetectionLimits(c.getInt(c
							.getColumnIndex("UserDetectionLimit")));
					deviceClientRelationship.setOptionalDeviceName(c.getString(c
							.getColumnIndex("OptionalDeviceName")));
					deviceClientRelationship.setSource(c.getString(c.getColumnIndex("Source")));
					deviceClientRelationship.setTrusted(c.getInt(c.getColumnIndex("IsTrusted")) > 0 ? true
							: false);
					deviceClientRelationshipList.add(deviceClientRelationship);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientRelationshipList;
	}

	/**
	 * Creates a details row under a relationship and queues it for sync. The flow mirrors
	 * insertIntoDeviceClientRelationship: take a counter, build a Source, insert, release the
	 * handle, then queue history in finally.
	 */
	public void insertIntoDeviceClientDetails(DeviceClientDetails deviceClientDetails) {
		long id = 0;
		// Uses the details-specific counter method, keyed by the DeviceClientRelationshipID column
		// instead of UserId.
		int recordNo = commonDataHelper.getCounterForDeviceClientDetail(Constants.USER_ID,
				"DeviceClientDetails", "DeviceClientRelationshipID");
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dateFormatGlobal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		dateFormatGlobal.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// The marker here is DCD. updateDeviceClientDetails searches for it to rebuild
			// updatedSource, so a details Source without DCD cannot be updated.
			deviceClientDetails.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DCD"
					+ Utilities.getRecordNumber(recordNo));
			ContentValues values = new ContentValues();
			values.put("DeviceClientRelationshipID",
					deviceClientDetails.getDeviceClientRelationshipId());
			values.put("UUID", deviceClientDetails.getUuid());
			values.put("Initial", deviceClientDetails.getInitial());
			values.put("DOB", deviceClientDetails.getDob());
			values.put("Height", deviceClientDetails.getHeight());
			values.put("Gender", deviceClientDetails.getGender());
			values.put("ActivityLevel", deviceClientDetails.getActivityLevel());
			values.put("Status", deviceClientDetails.getStatus());
			values.put("CreatedDate", dateFormat.format(new Date()));
			values.put("UpdatedDate", dateFormat.format(new Date()));
			values.put("GlobalTime", dateFormatGlobal.format(new Date()));
			values.put("Source", deviceClientDetails.getSource());
			values.put("UpdatedSource", deviceClientDetails.getSource());
			values.put("OldUUID", deviceClientDetails.getOldUuid());
			values.put("OfflineUser", deviceClientDetails.isOfflineUser());
			values.put("Weight", deviceClientDetails.getWeight());
			values.put("BF", deviceClientDetails.getBf());
			values.put("UserIndex", deviceClientDetails.getUserIndex());
			values.put("ConsentCode", deviceClientDetails.getConsentCode());
			values.put("DatabaseChangeIncrement", deviceClientDetails.getDatabaseChangeIncrement());
			// A UserMode of 0 is left out of the insert, so the column's table default applies
			// instead of an explicit 0.
			if (deviceClientDetails.getUserMode() != 0)
				values.put("UserMode", deviceClientDetails.getUserMode());
			values.put("AdvancedScaleSettings", deviceClientDetails.getAdvancedScaleSettings());
			id = db.insert("DeviceClientDetails", null, values);
		} catch (Exception e) {
			Log.e(TAG, "insertIntoDeviceClientDetails()", e);
			log.error("insertIntoDeviceClientDetails() - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			
			// id is the new row ID from db.insert, or 0 if an exception came first. An ID with no
			// matching row leads the history method to queue nothing.
			insertDeviceClientDetailsHistory(id);
		}
	}

	/**
	 * Works in two separate try blocks. The first touches the parent relationship's updatedSource
	 * and dates and queues it for sync. The second updates the details row by ID, or inserts it
	 * when no row has that ID. The first block's failure is printed and does not stop the second.
	 */
	public void updateDeviceClientDetails(DeviceClientDetails deviceClientDetails) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dateFormatGlobal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		dateFormatGlobal.setTimeZone(TimeZone.getTimeZone("UTC"));

		Cursor cursor = null;
		Cursor cursor1 = null;
		// Refresh the parent relationship first; a failure here does not stop the details update
		try {
			// The parent ID comes from the details object, not from the stored details row, so a
			// changed parent ID refreshes the new parent.
			String args[] = { "" + deviceClientDetails.getDeviceClientRelationshipId() };
			cursor1 = db.query("DeviceClientRelationship", new String[] {},
					"ID=?", args, null, null, null);
			if (cursor1 != null && cursor1.moveToFirst()) {
				if (cursor1 != null && cursor1.getCount() > 0) {
					ContentValues dcrValue = new ContentValues();
					// Source is written back with its current value. Only updatedSource,
					// UpdatedDate and GlobalTime actually change on the parent.
					dcrValue.put("Source",
							cursor1.getString(cursor1.getColumnIndex("Source")));
					String source = cursor1.getString(cursor1.getColumnIndex("Source"));
					// Uses the same DCR-marker rebuild as updateDeviceClientRelationship, here
					// applied to the Source read from the table. A parent Source without DCR
					// throws, and the catch below skips the parent refresh.
					dcrValue.put(
							"updatedSource",
							Constants.APP_TYPE_AND_VERSION
									+ Constants.APP_DEVICE_ID
									+ source.substring(source.indexOf("DCR"),
											source.length()));
					dcrValue.put("UpdatedDate", dateFormat.format(new Date()));
					dcrValue.put("GlobalTime", dateFormatGlobal.format(new Date()));
					db.update("DeviceClientRelationship", dcrValue, "ID=?",
							new String[] { "" + deviceClientDetails.getDeviceClientRelationshipId() });

					// Runs while this method still holds its handle. The history method opens and
					// closes the database itself, and this method keeps using db afterwards.
					insertIntoDeviceClientRelationshipHistory((long) deviceClientDetails
							.getDeviceClientRelationshipId());
				}
			}
		} catch (Exception er) {
			er.printStackTrace();
		}
		// Closed outside the try so the first cursor is released whether or not the parent step
		// threw.
		if (cursor1 != null && !cursor1.isClosed()) {
			cursor1.close();
		}

		try {
			String args[] = new String[] { "" + deviceClientDetails.getId() };
			cursor = db.query("DeviceClientDetails", new String[] {}, "ID=?", args, null, null, null);
			// moveToFirst already returns false for an empty cursor, so reaching the body means
			// the details row exists.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				// The caller's Source must contain DCD. Otherwise substring throws, the catch logs
				// it, and neither the update nor the insert happens.
				String source = deviceClientDetails.getSource();
				deviceClientDetails.setUpdatedSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
						+ source.substring(source.indexOf("DCD"), source.length()));
				ContentValues values = new ContentValues();
				values.put("DeviceClientRelationshipID",
						deviceClientDetails.getDeviceClientRelationshipId());
				values.put("UUID", deviceClientDetails.getUuid());
				values.put("Initial", deviceClientDetails.getInitial());
				values.put("DOB", deviceClientDetails.getDob());
				values.put("Height", deviceClientDetails.getHeight());
				values.put("Gender", deviceClientDetails.getGender());
				values.put("ActivityLevel", deviceClientDetails.getActivityLevel());
				values.put("Status", deviceClientDetails.getStatus());
				values.put("OldUUID", deviceClientDetails.getOldUuid());
				values.put("OfflineUser", deviceClientDetails.isOfflineUser());
				values.put("UpdatedDate", dateFormat.format(new Date()));
				values.put("GlobalTime", dateFormatGlobal.format(new Date()));
				values.put("updatedSource", deviceClientDetails.getUpdatedSource());
				// IsDeleted is always written from the object, so this update can both set and
				// clear the flag. The relationship update above only ever sets it.
				values.put("IsDeleted", deviceClientDetails.isDeleted());
				values.put("Weight", deviceClientDetails.getWeight());
				values.put("BF", deviceClientDetails.getBf());
				values.put("UserIndex", deviceClientDetails.getUserIndex());
				values.put("ConsentCode", deviceClientDetails.getConsentCode());
				values.put("DatabaseChangeIncrement", deviceClientDetails.getDatabaseChangeIncrement());
				// A null AdvancedScaleSettings leaves the stored value in place instead of
				// clearing it.
				if (deviceClientDetails.getAdvancedScaleSettings() != null)
					values.put("AdvancedScaleSettings", deviceClientDetails.getAdvancedScaleSettings());
				// UserMode is always written here, including 0. The insert path skips a 0 value.
				values.put("UserMode", deviceClientDetails.getUserMode()); 
				db.update("DeviceClientDetails", values, "ID=?",
						new String[] { "" + deviceClientDetails.getId() });
			} else {
				// Insert path when no row has this ID. It generates a new DCD Source on the same
				// object, inserts, and queues history for the new row ID. The history call in
				// finally then re-queries the original getId(), which matched no row in this
				// branch.
				insertIntoDeviceClientDetails(deviceClientDetails);
			}
		} catch (Exception er) {
			Log.e(TAG, "updateDeviceClientDetails()", er);
			log.error("updateDeviceClientDetails() - ", er);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			// Queues the details row under the caller's ID even when the update threw before
			// writing, so the stored, possibly unchanged row is sent.
			insertDeviceClientDetailsHistory(deviceClientDetails.getId());
		}
	}

	public void insertDeviceClientDetailsHistory(long deviceUserDetailsID) {
		// Normal sync queueing uses a Resync value of 0.
		insertDeviceClientDetailsHistory(deviceUserDetailsID, 0);
	}

	/**
	 * Serializes one DeviceClientDetails row into SynchronizationQueue. The record also carries
	 * the Source of its parent relationship, so the receiving side can link the child by the
	 * parent's Source string rather than by local ID.
	 */
	public void insertDeviceClientDetailsHistory(long deviceUserDetailsID, int _resyncStatus) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String args[] = { deviceUserDetailsID + "" };
			// A null projection also selects all columns, so getJSONString sees the full stored
			// row.
			cursor = db.query("DeviceClientDetails", null, "ID=?", args, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int _DeviceClientRelationshipID = cursor.getInt(cursor.getColumnIndex("DeviceClientRelationshipID"));
				// Nested lookup while this method's handle is still open. It returns an empty
				// string when the parent row is missing, and null if its query throws. In that
				// case the appended value below is the text null.
				String _DeviceClientRelationshipSource = getSourceFromDeviceClientRelationship(_DeviceClientRelationshipID);
				String json = CommonDataHelper.getJSONString(mContext, cursor);
				// Append the parent relationship source to the serialized record
				json = json.substring(0, json.length() - 1) + ",";
				// Each backslash-quote pair in the literal emits a backslash followed by a quote.
				// For a parent source S, the tail becomes
				// ,\"DeviceClientRelationshipSource\":\"S\"} with escaped quotes. The final }
				// restores the character removed above.
				json += "\\\"DeviceClientRelationshipSource\\\":\\\"" + _DeviceClientRelationshipSource + "\\\"}";
				ContentValues values = new ContentValues();
				values.put("UserId", Constants.USER_ID);
				values.put("TableName", "DeviceClientDetails");
				values.put("RecordData", json);
				values.put("Resync", _resyncStatus);
				db.insert("SynchronizationQueue", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientDetailsHistory()", e);
			log.error("insertDeviceClientDetailsHistory() - ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Returns the newest non-deleted details row of a relationship. With no match it returns a
	 * blank DeviceClientDetails rather than null. Null is returned only when the open or the query
	 * throws.
	 */
	public DeviceClientDetails getDeviceClientDetailsOnRelationshipId(int deviceClientRelationshipId) {
		DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
		SQLiteDatabase db = null;
		Cursor c = null;
		String whereClause = "DeviceClientRelationshipID=? AND IsDeleted=0";
		try {
			// The open happens inside the try, so db stays null if openDatabase throws. The
			// finally block then skips closeDatabase().
			db = DatabaseManager.getInstance().openDatabase();
			c = db.query("DeviceClientDetails", new String[] {}, whereClause,
					new String[] { deviceClientRelationshipId + "" }, null, null, "ID DESC", "1");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				deviceClientDetails = new DeviceClientDetails();
				deviceClientDetails.setId(c.getInt(c.getColumnIndex("ID")));
				deviceClientDetails.setDeviceClientRelationshipId(c.getInt(c
						.getColumnIndex("DeviceClientRelationshipID")));
				// UUID and OldUUID are read as ints. Any non-integer text stored there is
				// converted by SQLite's integer coercion.
				deviceClientDetails.setUuid(c.getInt(c.getColumnIndex("UUID")));
				deviceClientDetails.setInitial(c.getString(c.getColumnIndex("Initial")));
				deviceClientDetails.setDob(c.getString(c.getColumnIndex("DOB")));
				deviceClientDetails.setHeight(c.getInt(c.getColumnIndex("Height")));
				deviceClientDetails.setGender(c.getInt(c.getColumnIndex("Gender")));
				deviceClientDetails.setActivityLevel(c.getInt(c.getColumnIndex("ActivityLevel")));
				deviceClientDetails.setStatus(c.getInt(c.getColumnIndex("Status")));
				deviceClientDetails.setOldUuid(c.getInt(c.getColumnIndex("OldUUID")));
				deviceClientDetails.setOfflineUser(c.getInt(c.getColumnIndex("OfflineUser")) > 0 ? true
						: false);
				deviceClientDetails.setSource(c.getString(c.getColumnIndex("Source")));
				deviceClientDetails.setWeight(c.getDouble(c.getColumnIndex("Weight")));
				deviceClientDetails.setBf(c.getDouble(c.getColumnIndex("BF")));
				deviceClientDetails.setUserIndex(c.getInt(c.getColumnIndex("UserIndex")));
				deviceClientDetails.setConsentCode(c.getInt(c.getColumnIndex("ConsentCode")));
				deviceClientDetails.setDatabaseChangeIncrement(c.getInt(c
						.getColumnIndex("DatabaseChangeIncrement")));
				deviceClientDetails.setAdvancedScaleSettings(c.getString(c
						.getColumnIndex("AdvancedScaleSettings")));
				deviceClientDetails.setUserMode(c.getInt(c.getColumnIndex("UserMode")));

			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientDetailsOnRelationshipId()", e);
			log.error("getDeviceClientDetailsOnRelationshipId() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			// Checks only db != null, not isOpen(), so closeDatabase() is called whenever the open
			// succeeded.
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientDetails;
	}

	public int GetUuidIfAlreadyExists(int userId) {
		// Defaults to ignoring deleted details rows.
		return GetUuidIfAlreadyExists(userId, true);
	}

	/**
	 * Returns the UUID of the user's details row with the latest GlobalTime, or 0 when there is
	 * none or the query fails. Relationship rows are joined but their IsDeleted flag is never
	 * checked. Only the details row's flag is filtered, and only when checkIsDeleted is true.
	 */
	public int GetUuidIfAlreadyExists(int userId, boolean checkIsDeleted) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		int uuid = 0;
		try {
			// GlobalTime has the fixed-width yyyy-MM-dd'T'HH:mm:ss.SSS form, so ordering the text
			// descending gives the newest first. For example, 2-digit month 03 correctly sorts
			// before 11.
			String queryString = "SELECT dcd.UUID FROM DeviceClientRelationship"
					+ " dcr join DeviceClientDetails dcd on dcr.ID"
					+ " = dcd.DeviceClientRelationshipID Where dcr.UserId = ? "
					+ (checkIsDeleted ? "AND ifNull(dcd.IsDeleted, 0)=0" : "") + " order by dcd.GlobalTime desc limit 1";
			c = db.rawQuery(queryString, new String[] { String.valueOf(userId) });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				uuid = c.getInt(c.getColumnIndex("UUID"));
			}
		} catch (Exception e) {
			Log.e(TAG, "GetUuidIfAlreadyExists()", e);
			log.error("GetUuidIfAlreadyExists() - ", e);
			// Resets to 0 so a read that failed midway cannot return a partial value.
			uuid = 0;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return uuid;
	}

	/**
	 * Counts the user's relationship rows that already use this optional name, leaving out the row
	 * with IDForExcluding. When renaming row 12, passing 12 stops the row from counting itself.
	 * Deleted rows are counted too. The result is 0 when none match or the query fails.
	 */
	public int getOptionalDeviceNameByUserIdandDeviceName(int userId, String deviceName, int IDForExcluding) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		String whereClause = "OptionalDeviceName=? AND UserId=? AND ID<>?";
		String[] fieldSelect = { "count(*)" };
		int status = 0;
		try {
			c = db.query("DeviceClientRelationship", fieldSelect, whereClause, new String[] {
					deviceName, String.valueOf(userId), String.valueOf(IDForExcluding) }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// The result column is named count(*) in the cursor, which is why the same string
				// from fieldSelect is used to find its index.
				status = c.getInt(c.getColumnIndex(fieldSelect[0]));
			}
		} catch (Exception e) {
			Log.e(TAG, "getOptionalDeviceNameByUserIdandDeviceName()", e);
			log.error("getOptionalDeviceNameByUserIdandDeviceName() - ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return status;
	}

	/**
	 * Marks every relationship row of this user with this device address as untrusted and deleted,
	 * and returns how many rows changed. Timestamps and updatedSource are left untouched, and no
	 * history is queued, so this change does not enter SynchronizationQueue from here.
	 */
	public int removeTrustedDeviceClientRelationshipForUserId(int UserId, String udid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int status = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("IsTrusted", false);
			values.put("IsDeleted", true);
			status = db.update("DeviceClientRelationship", values, "UserId=? AND UDID=?",
					new String[] { String.valueOf(UserId), udid });
		} catch (Exception e) {
			Log.e(TAG, "removeTrustedDeviceClientRelationshipForUserId()", e);
			log.error("removeTrustedDeviceClientRelationshipForUserId() - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return status;
	}

	/**
	 * Names of ObbetiaDevices rows with DeviceClass 3, deleted ones included. Returns null, not an
	 * empty array, when there are none or the query fails.
	 */
	public String[] getAllObbetiaDevicesExceptScale() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		String[] devices = null;
		String whereClause = "DeviceClass=3";

		try {
			c = db.query("ObbetiaDevices", new String[] { "DeviceName" }, whereClause, null,
					null, null, null);
			if (c != null && c.getCount() > 0) {
				// The array is sized from getCount before the loop, so i stays within bounds while
				// the cursor is walked once.
				devices = new String[c.getCount()];
				int i = 0;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					devices[i++] = c.getString(c.getColumnIndex("DeviceName"));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getAllObbetiaDevicesExceptScale()", e);
			log.error("getAllObbetiaDevicesExceptScale() - ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return devices;
	}

	/**
	 * Names of non-deleted ObbetiaDevices rows of the given class. The int is concatenated into the
	 * clause, so the value can only be numeric. Returns an empty list when there are none or the
	 * query fails.
	 */
	public ArrayList<String> getObbetiaDevices(int deviceCategory) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		ArrayList<String> devices = new ArrayList<>();
		// The category int is concatenated into the clause, while the other selectors here bind
		// their arguments.
		String whereClause = "DeviceClass=" + deviceCategory + " AND IsDeleted=0";

		try {
			c = db.query("ObbetiaDevices", new String[] { "DeviceName" }, whereClause, null,
					null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					devices.add(c.getString(c.getColumnIndex("DeviceName")));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getAllObbetiaDevicesExceptScale()", e);
			log.error("getAllObbetiaDevicesExceptScale() - ", e);
			// Returns the same list object, which may already hold the names read before the
			// failure.
			return devices;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return devices;
	}

	/**
	 * Applies UUID remappings from the cloud. For each CloudUUID, every details row whose Source
	 * equals its source gets the new UUID and the old one in OldUUID. Source is written back with
	 * the value it was matched on. The sum of changed rows is returned. Nothing is queued for sync
	 * and no dates change.
	 */
	public int updateDeviceClientDetailsForUUID(ArrayList<CloudUUID> arrayCloudUUID) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rowsAffected = 0;
		try {
			// An exception partway through stops the loop. Updates already made stay in place, and
			// the count so far is returned. An empty list returns 0 without any update.
			for (CloudUUID cloudUUID : arrayCloudUUID) {
				ContentValues values = new ContentValues();
				values.put("UUID", cloudUUID.getNewUUID());
				values.put("OldUUID", cloudUUID.getOldUUID());
				values.put("Source", cloudUUID.getSource());
				rowsAffected += db.update("DeviceClientDetails", values,
						"Source=?", new String[] { cloudUUID.getSource() });
			}
		} catch (Exception e) {
			Log.e(TAG, "updateDeviceClientDetailsForUUID()", e);
			log.error("updateDeviceClientDetailsForUUID() - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return rowsAffected;
	}

	/**
	 * Category of the ObbetiaDevices row with this name. When several rows match, the last one read
	 * wins. An empty string means no match or a failed query.
	 */
	public String getDeviceCategoryByDeviceName(String _deviceName) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		String _deviceCategory = "";
		String whereClause = "DeviceName=?";
		try {
			c = db.query("ObbetiaDevices", new String[] { "DeviceCategory" },
					whereClause, new String[] { _deviceName }, null, null, null);
			if (c != null && c.getCount() > 0) {
				// Every matching row is visited, so with duplicate names the category of the last
				// row read is returned.
				if (c.moveToFirst())
					while (!c.isAfterLast()) {
						_deviceCategory = c.getString(c.getColumnIndex("DeviceCategory"));
						c.moveToNext();
					}
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceCategoryByDeviceName() _deviceName:" + _deviceName, e);
			log.error("getDeviceCategoryByDeviceName() _deviceName:" + _deviceName + "- ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return _deviceCategory;
	}

	/**
	 * Reads all DeviceClientDetails rows with IsDeleted 0, in the table's default order, across
	 * every relationship. AdvancedScaleSettings and UserMode are not mapped here. The list is
	 * empty when none match, and null on failure.
	 */
	public ArrayList<DeviceClientDetails> getDeviceClientDetailsForCurrentUser(int userID) {
		ArrayList<DeviceClientDetails> listDeviceClientDetails = new ArrayList<DeviceClientDetails>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		DeviceClientDetails deviceClientDetails;
		String whereClause = "IsDeleted=?";
		try {
			c = db.query("DeviceClientDetails", new String[] {}, whereClause,
					new String[] { 0 + "" }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					deviceClientDetails = new DeviceClientDetails();
					deviceClientDetails.setId(c.getInt(c.getColumnIndex("ID")));
					deviceClientDetails.setDeviceClientRelationshipId(c.getInt(c
							.getColumnIndex("DeviceClientRelationshipID")));
					deviceClientDetails.setUuid(c.getInt(c.getColumnIndex("UUID")));
					deviceClientDetails.setInitial(c.getString(c.getColumnIndex("Initial")));
					deviceClientDetails.setDob(c.getString(c.getColumnIndex("DOB")));
					deviceClientDetails.setHeight(c.getInt(c.getColumnIndex("Height")));
					deviceClientDetails.setGender(c.getInt(c.getColumnIndex("Gender")));
					deviceClientDetails.setActivityLevel(c.getInt(c.getColumnIndex("ActivityLevel")));
					deviceClientDetails.setStatus(c.getInt(c.getColumnIndex("Status")));
					deviceClientDetails.setOldUuid(c.getInt(c.getColumnIndex("OldUUID")));
					deviceClientDetails.setOfflineUser(c.getInt(c.getColumnIndex("OfflineUser")) > 0 ? true
							: false);
					deviceClientDetails.setSource(c.getString(c.getColumnIndex("Source")));
					deviceClientDetails.setWeight(c.getDouble(c.getColumnIndex("Weight")));
					deviceClientDetails.setBf(c.getDouble(c.getColumnIndex("BF")));
					deviceClientDetails.setUserIndex(c.getInt(c.getColumnIndex("UserIndex")));
					deviceClientDetails.setConsentCode(c.getInt(c.getColumnIndex("ConsentCode")));
					deviceClientDetails.setDatabaseChangeIncrement(c.getInt(c
							.getColumnIndex("DatabaseChangeIncrement")));
					listDeviceClientDetails.add(deviceClientDetails);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientDetailsForCurrentUser()", e);
			log.error("getDeviceClientDetailsForCurrentUser() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return listDeviceClientDetails;
	}

	/**
	 * Keeps at most one trusted BM85 relationship for the current user. The trusted non-deleted
	 * rows are sorted with DeviceClientRelationship's own compareTo, the first element is left
	 * alone, and each later one is saved with IsTrusted false. For three rows, elements 1 and 2
	 * are untrusted, and each update queues its own sync record.
	 */
	public void updatebM85DeviceClientRelationshipForExtraRecords() {
		List<DeviceClientRelationship> listDeviceClientRelationship = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BM85.getValue());
		if (listDeviceClientRelationship != null && listDeviceClientRelationship.size() > 1) {
			// Which row survives depends entirely on the natural ordering defined in
			// DeviceClientRelationship, because index 0 is the one kept.
			Collections.sort(listDeviceClientRelationship);
			for (int i = 1; i < listDeviceClientRelationship.size(); i++) {
				DeviceClientRelationship temp = listDeviceClientRelationship.get(i);
				temp.setTrusted(false);
				// Goes through updateDeviceClientRelationship, so each demoted row also gets a new
				// updatedSource, fresh dates and a queued history record.
				updateDeviceClientRelationship(temp);
			}
		}
	}

	/**
	 * Same single-survivor rule as the BM85 method, applied to BC85 relationships of the current
	 * user.
	 */
	public void updatebC85DeviceClientRelationshipForExtraRecords() {
		List<DeviceClientRelationship> listDeviceClientRelationship = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BC85.getValue());

		if (listDeviceClientRelationship.size() > 1) {
			Collections.sort(listDeviceClientRelationship);
			for (int i = 1; i < listDeviceClientRelationship.size(); i++) {
				DeviceClientRelationship temp = listDeviceClientRelationship.get(i);
				temp.setTrusted(false);
				updateDeviceClientRelationship(temp);
			}
		}
	}

	/**
	 * Same single-survivor rule, applied to BM77 relationships of the current user.
	 */
	public void updatebm77DeviceClientRelationshipForExtraRecords() {
		List<DeviceClientRelationship> listDeviceClientRelationship = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BM77.getValue());

		if (listDeviceClientRelationship != null && listDeviceClientRelationship.size() > 1) {
			Collections.sort(listDeviceClientRelationship);
			for (int i = 1; i < listDeviceClientRelationship.size(); i++) {
				DeviceClientRelationship temp = listDeviceClientRelationship.get(i);
				temp.setTrusted(false);
				updateDeviceClientRelationship(temp);
			}
		}
	}

	/**
	 * Same single-survivor rule, applied to BM75 relationships of the current user.
	 */
	public void updateBm75DeviceClientRelationshipForExtraRecords() {
		List<DeviceClientRelationship> listDeviceClientRelationship = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BM75.getValue());

		if (listDeviceClientRelationship != null && listDeviceClientRelationship.size() > 1) {
			Collections.sort(listDeviceClientRelationship);
			for (int i = 1; i < listDeviceClientRelationship.size(); i++) {
				DeviceClientRelationship temp = listDeviceClientRelationship.get(i);
				temp.setTrusted(false);
				updateDeviceClientRelationship(temp);
			}
		}
	}

	/**
	 * Same single-survivor rule for any device ID the caller passes.
	 */
	public void updateDeviceClientRelationshipForExtraRecords(int deviceId) {
		List<DeviceClientRelationship> listDeviceClientRelationship = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, deviceId);

		if (listDeviceClientRelationship.size() > 1) {
			Collections.sort(listDeviceClientRelationship);
			for (int i = 1; i < listDeviceClientRelationship.size(); i++) {
				DeviceClientRelationship temp = listDeviceClientRelationship.get(i);
				temp.setTrusted(false);
				updateDeviceClientRelationship(temp);
			}
		}
	}

	/**
	 * Returns the user's trusted, non-deleted relationships for one device ID, with GlobalTime
	 * included. With no ORDER BY, the order is whatever SQLite returns. That is why the
	 * extra-record methods sort the list before picking the survivor. The result is null when the
	 * query throws.
	 */
	public List<DeviceClientRelationship> getDeviceClientRelationshipsForUserId(int UserId, int deviceId) {
		List<DeviceClientRelationship> deviceClientRelationshipList = new ArrayList<DeviceClientRelationship>();
		DeviceClientRelationship deviceClientRelationship;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		String whereClause = "UserId=? AND DeviceId=? AND IsDeleted=0 AND IsTrusted=1";
		try {
			c = db.query("DeviceClientRelationship", new String[] {}, whereClause, new String[] {
					UserId + "", deviceId + "" }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					deviceClientRelationship = new DeviceClientRelationship();
					deviceClientRelationship.setId(c.getInt(c.getColumnIndex("ID")));
					deviceClientRelationship.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
					deviceClientRelationship.setUserId(c.getInt(c.getColumnIndex("UserId")));
					deviceClientRelationship.setUdid(c.getString(c.getColumnIndex("UDID")));
					deviceClientRelationship.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
					deviceClientRelationship.setRssi(c.getInt(c.getColumnIndex("RSSI")));
					deviceClientRelationship.setFirmwareVersion(c.getFloat(c
							.getColumnIndex("BTFirmwareVersion")));
					deviceClientRelationship.setScaleVersion(c.getFloat(c
							.getColumnIndex("ScaleFirmwareVersion")));
					deviceClientRelationship.setBetteryLevel(c.getInt(c.getColumnIndex("BetteryLevel")));
					deviceClientRelationship.setDeviceUnit(c.getInt(c.getColumnIndex("Unit")));
					deviceClientRelationship.setNoOfUsers(c.getInt(c
							.getColumnIndex("NoOfCreatedUsers")));
					deviceClientRelationship.setAdvPackagesTimeInterval(c.getInt(c
							.getColumnIndex("AdvPackagesTimeInterval")));
					deviceClientRelationship.setTxPower(c.getInt(c.getColumnIndex("TXPower")));
					deviceClientRelationship.setUserDetectionLimits(c.getInt(c
							.getColumnIndex("UserDetectionLimit")));
					deviceClientRelationship.setOptionalDeviceName(c.getString(c
							.getColumnIndex("OptionalDeviceName")));
					deviceClientRelationship.setSource(c.getString(c.getColumnIndex("Source")));
					deviceClientRelationship.setTrusted(c.getInt(c.getColumnIndex("IsTrusted")) > 0 ? true
							: false);
					deviceClientRelationship.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					deviceClientRelationshipList.add(deviceClientRelationship);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipsForUserId()", e);
			log.error("getDeviceClientRelationshipsForUserId() - ", e);
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientRelationshipList;
	}

	public HashMap<String, Device> showSelectedDevices() {
		// A class ID of 0 turns off the class filter, so all of the user's trusted devices are
		// returned.
		return showSelectedDevices(0);
	}

	/**
	 * Lists catalogue devices that the current user has a trusted relationship with, keyed by
	 * device name. Relationship deletion is not checked here, only trust. A later row with the
	 * same DeviceName replaces the earlier map entry.
	 */
	public HashMap<String, Device> showSelectedDevices(int selectedDeviceClassID) {
		HashMap<String, Device> mapUserDevices = new HashMap<>();
		Device device = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			StringBuilder stringBuilder = new StringBuilder();
			// The user ID and class ID are concatenated as ints into the SQL, not bound. Only a
			// positive class ID adds the DeviceClassId filter.
			stringBuilder
					.append("SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers")
					.append(" FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId")
					.append(" Where DCR.UserId = ")
					.append(Constants.USER_ID)
					.append(
							(selectedDeviceClassID > 0) ?
									(" And D.DeviceClassId = " + selectedDeviceClassID) : "")
					.append(" And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID");
			c = db.rawQuery(stringBuilder.toString(), null);

			// getCount, then moveToFirst, must both pass before the loop, so an empty result
			// leaves the map empty.
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					device = new Device();
					device.setDeviceClassId(c.getInt(c.getColumnIndex("DeviceClassId")));
					device.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
					device.setDeviceId(c.getInt(c.getColumnIndex("DeviceID")));
					device.setDeviceUnit(c.getString(c.getColumnIndex("Unit")));
					device.setNoOfSupportedUsers(c.getInt(c.getColumnIndex("NoOfSupportedUsers")));
					mapUserDevices.put(device.getDeviceName(), device);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			// Errors are logged only at debug level, and whatever was added before the failure is
			// still returned.
			log.debug(TAG + " " + e.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}

			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return mapUserDevices;
	}

	/**
	 * Lists devices with a row in ASDeviceSettings for the current user, keyed by device name.
	 * MACAddress is part of the DISTINCT columns, so one device with two stored addresses yields
	 * two rows. Those collapse into a single map entry.
	 */
	public HashMap<String, Device> showActivitySensorSelectedDevices() {
		Device device = null;
		HashMap<String, Device> listDevices = new HashMap<>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();

			// Constants.USER_ID is concatenated into the SQL text rather than bound.
			String queryString = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, "
					+ "D.NoOfSupportedUsers, ADS.MACAddress FROM Devices as D join "
					+ "ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId Where ADS.UserId = " + Constants.USER_ID
					+ " Order By D.DeviceID";

			c = db.rawQuery(queryString, null);
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					// only sensors with a stored MAC address count as selected
					String mac = c.getString(c.getColumnIndex("MACAddress"));
					if (mac != null && mac.length() > 0) {
						device = new Device();
						device.setDeviceClassId(c.getInt(c.getColumnIndex("DeviceClassId")));
						device.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
						device.setDeviceId(c.getInt(c.getColumnIndex("DeviceID")));
						device.setDeviceUnit(c.getString(c.getColumnIndex("Unit")));
						device.setNoOfSupportedUsers(c.getInt(c.getColumnIndex("NoOfSupportedUsers")));
						listDevices.put(device.getDeviceName(), device);
					}
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			// Logged at debug level. Entries added before the failure are still returned.
			log.debug(TAG + "_showActivitySensorSelectedDevices", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return listDevices;
	}

	/**
	 * Lists devices that have a non-deleted WaterDeviceSettings row for the current user, keyed by
	 * device name. The filters sit in the join's ON clause, which for an inner join has the same
	 * effect as a WHERE clause.
	 */
	public HashMap<String, Device> showWaterDeviceSelectedDevices() {
		Device device = null;
		HashMap<String, Device> listDevices = new HashMap<>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();

			String queryString = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit,D.DeviceClassId, "
					+ "D.Unit, D.NoOfSupportedUsers FROM Devices as D join WaterDeviceSettings WDS on "
					+ "D.DeviceId = WDS.DeviceId AND WDS.IsDeleted = 0 AND WDS.UserId = "
					+ Constants.USER_ID + " Order By D.DeviceID";

			c = db.rawQuery(queryString, null);
			// Both checks must pass before the loop, so an empty result returns an empty map.
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					device = new Device();
					device.setDeviceClassId(c.getInt(c.getColumnIndex("DeviceClassId")));
					device.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
					device.setDeviceId(c.getInt(c.getColumnIndex("DeviceID")));
					device.setDeviceUnit(c.getString(c.getColumnIndex("Unit")));
					device.setNoOfSupportedUsers(c.getInt(c.getColumnIndex("NoOfSupportedUsers")));
					listDevices.put(device.getDeviceName(), device);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			log.debug(TAG + "_showWaterDeviceSelectedDevices", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return listDevices;
	}

	/**
	 * Two lookups: first the ObbetiaDevices category for the name, then the DeviceID of the Devices
	 * row whose DeviceName equals that category. Returns 0 when either lookup finds nothing.
	 * String.valueOf sends a null name as the text "null".
	 */
	public int getDeviceIdFromDeviceName(String deviceName) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String query = "SELECT DeviceCategory FROM ObbetiaDevices where DeviceName = ?";
		// This first cursor is closed before the second query reuses the variable c.
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(deviceName) });

		String deviceCategory = "";
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				// Only the first row is read when several ObbetiaDevices rows share the name.
				deviceCategory = c.getString(c.getColumnIndex("DeviceCategory"));
			}
			c.close();
		}

		int deviceId = 0;
		query = "SELECT DeviceID FROM Devices where DeviceName = ?";
		c = db.rawQuery(query, new String[] { String.valueOf(deviceCategory) });

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				deviceId = c.getInt(c.getColumnIndex("DeviceID"));
			}
			c.close();
		}

		// A single close pairs with the single open at the top. Both queries share that one
		// handle.
		DatabaseManager.getInstance().closeDatabase();
		return deviceId;
	}

	/**
	 * True when at least one trusted DeviceClientRelationship row has one of the listed
	 * blood-pressure device IDs. Rows flagged deleted are not excluded, and the relationship's
	 * user is not checked.
	 */
	public boolean isBPDeviceAdded() {
		boolean isAdded = false;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The IN list is built from the enumeration's int values, joined by commas, so the SQL
		// holds only numbers.
		String query = "select count(Id) from DeviceClientRelationship where DeviceId in (";
		query += Enumeration.Device.BM58.getValue() + "," + Enumeration.Device.BM70.getValue() + ","
				+ Enumeration.Device.BM65.getValue() + "," + Enumeration.Device.BC58.getValue() + ","
				+ Enumeration.Device.BM47Connect.getValue() + "," + Enumeration.Device.BM85.getValue() + ","
				+ Enumeration.Device.BM55.getValue() + "," + Enumeration.Device.BM75.getValue() + ","
				+ Enumeration.Device.BC80.getValue() + "," + Enumeration.Device.BC57.getValue() + "," +
				Enumeration.Device.BM57.getValue() + "," + Enumeration.Device.BC85.getValue() + "," +
				Enumeration.Device.BM77.getValue() + "," + Enumeration.Device.SRBM1.getValue() + "," +
				Enumeration.Device.BM54.getValue() + "," + Enumeration.Device.SRBM788.getValue() + ","
				+ Enumeration.Device.BM93.getValue() + "," + Enumeration.Device.BM96.getValue() + ","
				+ Enumeration.Device.BC54.getValue() + "," + Enumeration.Device.BM81.getValue();
		// Grouping by Id gives one result row per matching relationship. Only whether any row
		// exists is used, and the count value is never read.
		query += ") and IsTrusted=1 group by Id";
		Cursor c = db.rawQuery(query, null);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				isAdded = true;
			}
			c.close();
		}

		DatabaseManager.getInstance().closeDatabase();
		return isAdded;
	}

	/**
	 * Walks the current user's ASDeviceSettings join and returns the DeviceName of the last row
	 * whose DeviceID equals DM20's value. The result is null when no such row exists or the query
	 * fails.
	 */
	public String showWaterSelectedDevices() {
		Cursor cursor = null;
		String deviceName = null;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			StringBuilder queryString = new StringBuilder()
					.append("SELECT Distinct D.DeviceID, D.DeviceName, ADS.MACAddress FROM Devices as D join ")
					.append("ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId Where ADS.UserId = ")
					.append(Constants.USER_ID).append(" Order By D.DeviceID");
			cursor = db.rawQuery(queryString.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int deviceId = cursor.getInt(cursor.getColumnIndex("DeviceID"));
					// Rows for other devices are read and skipped. A later DM20 row overwrites the
					// name taken from an earlier one.
					if (deviceId == Enumeration.Device.DM20.getValue()) {
						deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			log.error(TAG + "_showWaterSelectedDevices", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return deviceName;
	}

}
