package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.ObbetiaDevices;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.Devices;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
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
 * Writes sync responses into the local tables named by the fields below. Every method opens the
 * database through DatabaseManager and closes it in finally. Exceptions are logged and not
 * rethrown, so callers get no failure signal.
 */
public class SynchronizationDataHelper {
	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);
	private String  sync_user 							= "User";
	private String  sync_SystemSettings 				= "Settings";
	private String  sync_Devices 						= "Devices";
	private String  sync_DeviceClientDetails            ="DeviceClientDetails";
	private String sync_DeviceClientRelationship = "DeviceClientRelationship";
	private String sync_ObbetiaDevices = "ObbetiaDevices";

	/**
	 * Updates the stored user when the response carries a newer global time.
	 *
	 * @param ResponseSystemSettings user details from the sync response
	 */
	public void insertUserDetails(final UserDetails ResponseSystemSettings) throws ParseException {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.rawQuery("Select * From "
					+ sync_user + " where Source=?",
					new String[]{String.valueOf(ResponseSystemSettings.getSource())});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date present = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date responseGlobalDate = getGlobalDateTime(ResponseSystemSettings.getGlobalTime());
				Date serverGlobalDate = getGlobalDateTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
				// Strictly later wins. An equal GlobalTime leaves the stored user untouched.
				if (responseGlobalDate.getTime() > serverGlobalDate.getTime()) {
					ContentValues values = new ContentValues();
					SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					// DOB is parsed in the device default zone from a pattern with no zone. The
					// time fields are then cleared on that local calendar.
					Date date = originalformat.parse(ResponseSystemSettings.getDOB());
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.set(Calendar.HOUR, 0);
					// set minutes, seconds and milliseconds to zero
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Date response = new Date(cal.getTimeInMillis());
					values.put("FirstName", ResponseSystemSettings.getFirstName());
					values.put("LastName", ResponseSystemSettings.getLastName());
					values.put("Initials", ResponseSystemSettings.getInitials());
					values.put("Gender", ResponseSystemSettings.getGender());
					// Adding 0.0 turns the epoch millis into a Double, so DOB is stored as a REAL.
					// For example, 1000L is stored as 1000.0.
					values.put("DOB", Long.valueOf(response.getTime()) + 0.0);
					values.put("HeightCM", ResponseSystemSettings.getHeightCm());
					values.put("HeightFeet", ResponseSystemSettings.getHeightFeet());
					values.put("HeightInch", ResponseSystemSettings.getHeightInch());
					values.put("EMailId", ResponseSystemSettings.getEmail());
					values.put("IsNewRecord", ResponseSystemSettings.getIsNewRecord());
					values.put("IsReceiveNewsLetters", ResponseSystemSettings.isReceiveNewsLetters());
					values.put("ReceiveNewsLettersGlobalTime", ResponseSystemSettings.getReceiveNewsLettersGlobalTime());
					values.put("NewsletterStatus", ResponseSystemSettings.getNewsletterStatus());
					values.put("IsEmailVerified", ResponseSystemSettings.getIsEmailVerified());
					values.put("GDPRAcceptedDateTime", ResponseSystemSettings.getGDPRAcceptedDateTime());
					values.put("GDPRAcceptedPlatform", ResponseSystemSettings.getGDPRAcceptedPlatform());
					values.put("IsGDPRAccepted", ResponseSystemSettings.getIsGDPRAccepted());
					values.put("IsGuestUser",ResponseSystemSettings.getIsGuestUser());
					// The stored GlobalTime becomes the local write time in UTC, not the
					// response's time. The next comparison is made against the moment of this
					// write.
					values.put("GlobalTime", sdf.format(present));
					values.put("UpdatedDate", present.getTime());
					values.put("Source", ResponseSystemSettings.getSource());
					values.put("UpdatedSource", ResponseSystemSettings.getUpdatedSource());


					// Keeps the static profile fields in step with the row written below. It runs
					// only when the response was newer.
					Constants.FIRST_NAME = ResponseSystemSettings.getFirstName();
					Constants.LAST_NAME = ResponseSystemSettings.getLastName();
					Constants.INITIALS = ResponseSystemSettings.getInitials();
					Constants.HeightCM = ResponseSystemSettings.getHeightCm();
					Constants.HeightFeet = ResponseSystemSettings.getHeightFeet();
					Constants.HeightInch = ResponseSystemSettings.getHeightInch();
					Constants.Gender = ResponseSystemSettings.getGender();
					Constants.isUserDetailsNeedToUpdate = true;
					// This in-memory DOB string carries milliseconds, unlike the numeric DOB
					// stored in the row.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
					Constants.DOB = format.format(response);
					log.debug(TAG, "DOB : " + Constants.DOB);
					sqLiteDatabase.update(sync_user, values, "Source=?",
							new String[]{String.valueOf(ResponseSystemSettings.getSource())});
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "insertUserDetails : " + e);
			log.error(TAG+":insertUserDetails"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * SystemSettings Response
	 *
	 * @param ResponseSystemSettings settings from the sync response
	 */
	public void insertSettings(final Settings ResponseSystemSettings) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.rawQuery("Select * From "
					+ sync_SystemSettings + " where Source =?"
					+ " and UserId = " + Constants.USER_ID,
					new String[]{String.valueOf(ResponseSystemSettings.getSource())});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				Date present = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date dateToApp = null;
				Date dateToServer = null;
				try {
					// The stored value is cut to its first 19 characters. That is exactly
					// "yyyy-MM-dd'T'HH:mm:ss", so any trailing fraction or suffix is dropped. For
					// example, "...T10:15:30.123" becomes "...T10:15:30". Both times are read as
					// UTC.
					dateToApp = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
					dateToServer = sdf.parse(ResponseSystemSettings.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertSettings()"+e.getMessage());
					log.error("insertSettings() - "+e.getMessage());
				}
				if (dateToServer.getTime() > dateToApp.getTime()) {
					values.put("DateFormat", ResponseSystemSettings.getDateFormat());
					Constants.DATE_FORMAT = ResponseSystemSettings.getDateFormat();
					values.put("TimeFormat", ResponseSystemSettings.getTimeFormat());
					Constants.TIME_FORMAT = ResponseSystemSettings.getTimeFormat();
					values.put("MetricFormat", ResponseSystemSettings.getMetricFormat());
					Constants.METRIC_FORMAT = ResponseSystemSettings.getMetricFormat();
					values.put("FirstDayOfWeek", ResponseSystemSettings.getFirstDayOfWeek());
					Constants.FIRST_DAY_OF_WEEK = ResponseSystemSettings.getFirstDayOfWeek();
					values.put("Source", ResponseSystemSettings.getSource());
					// GlobalTime and UpdatedDate both become the local write time in UTC.
					values.put("GlobalTime", sdf.format(present));
					values.put("UpdatedSource", ResponseSystemSettings.getUpdatedSource());
					values.put("CreatedDate", ResponseSystemSettings.getCreatedDate());
					values.put("UpdatedDate", sdf.format(present));
					values.put("Revision", ResponseSystemSettings.getRevision());
					values.put("IsDeleted", ResponseSystemSettings.getIsDeleted());
					values.put("IsNewRecord", ResponseSystemSettings.getIsNewRecord());
					sqLiteDatabase.update(sync_SystemSettings, values, "Source=?",
							new String[]{String.valueOf(ResponseSystemSettings.getSource())});
				}
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG+":insertSettings"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Insert devices response
	 *
	 * @param ResponseDevices devices from the sync response
	 */
	public void insertDevices(final ArrayList<Devices> ResponseDevices) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			for (int i = 0; i < ResponseDevices.size(); i++) {
				Devices obj = ResponseDevices.get(i);

				// Entries with this device name are kept visible even when the server marks them
				// deleted. They are also treated as Android devices.
				if (obj.getDeviceName().equalsIgnoreCase("AW85") && obj.isIsDeleted()){
					obj.setIsDeleted(false);
					obj.setIsAndroidDevice(true);
				}
				Date date = null;
				try {
					date = originalformat.parse(obj.getCreatedDate());
				} catch (ParseException e) {
					log.error(TAG, "insertDevices", e);
				}
				ContentValues devices = new ContentValues();
				devices.put("DeviceID", obj.getDeviceId());
				devices.put("DeviceClassId", obj.getDeviceClassId());
				devices.put("DeviceName", obj.getDeviceName());
				// With no unit from the server, device IDs 63 and 64 get a fixed default. Any
				// other ID leaves Unit out of the values, so an update keeps the existing Unit. An
				// insert leaves Unit at the column default.
				if (obj.getUnit() == null) {
					if (obj.getDeviceId() == 63) {
						devices.put("Unit", "mg_dL");
					} else if (obj.getDeviceId() == 64) {
						devices.put("Unit", "mmol_L");
					}
				} else {
					devices.put("Unit", obj.getUnit());
				}
				devices.put("NoOfSupportedUsers", obj.getNoOfSupportedUsers());
				devices.put("Sequence", obj.getSequence());
				// The date is rewritten from the 'T' form to the space form. Both patterns use the
				// default zone, so the wall-clock value is unchanged.
				devices.put("CreatedDate", sdf.format(date));
				// A device is shown only if it is not deleted and is an Android device.
				if (obj.isIsDeleted() || !obj.isIsAndroidDevice()) {
					devices.put("ShowDevice", false);
				} else {
					devices.put("ShowDevice", true);
				}
				Cursor cursor = sqLiteDatabase.query(sync_Devices, null, "DeviceID=" + obj.getDeviceId(), null, null, null, null);
				if (cursor.getCount() > 0) {
					sqLiteDatabase.update(sync_Devices, devices, "DeviceID=" + obj.getDeviceId(), null);
				} else {
					sqLiteDatabase.insert(sync_Devices, null, devices);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertDevices : " + e);
			log.error(TAG+":insertDevices"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	/**
	 * Upserts catalogue entries by ID with no GlobalTime check, storing fields as received.
	 */
	public void insertObbetiaDevices(final ArrayList<ObbetiaDevices> ResponseDevices) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			for (int i = 0; i < ResponseDevices.size(); i++) {
				ObbetiaDevices obj = ResponseDevices.get(i);
				ContentValues values = new ContentValues();
				values.put("DeviceClass", obj.getDeviceClass());
				values.put("DeviceCategory", obj.getDeviceCategory());
				values.put("DeviceName", obj.getDeviceName());
				values.put("CreatedDate", obj.getCreatedDate());
				values.put("UpdatedDate", obj.getUpdatedDate());
				values.put("Revision", obj.getRevision());
				values.put("DeletedDate", obj.getDeletedDate());
				values.put("IsDeleted", obj.isIsDeleted());
				values.put("GlobalTime", obj.getGlobalTime());
				values.put("IsNewRecord", obj.isIsNewRecord());
				values.put("Source", obj.getSource());
				values.put("UpdatedSource", obj.getUpdatedSource());
				Cursor cursor = sqLiteDatabase.query(sync_ObbetiaDevices, null, "ID=" + obj.getID(), null, null, null, null);
				if (cursor.getCount() > 0) {
					sqLiteDatabase.update(sync_ObbetiaDevices, values, "ID=" + obj.getID(), null);
				} else {
					// ID is added only for inserts. On update, the where clause already fixes the
					// row.
					values.put("ID", obj.getID());
					sqLiteDatabase.insert(sync_ObbetiaDevices, null, values);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertObbetiaDevices : " + e);
			log.error(TAG+":insertObbetiaDevices"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	/**
	 * For each relationship of the current user matched by Source, the row is updated only when
	 * the server's GlobalTime is later. A missing row is inserted only if it is not deleted, so
	 * deletions of unknown records are never stored.
	 */
	public void insertDeviceClientRelationship(final ArrayList<DeviceClientRelationship> responseDeviceClientRelationship) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			for (int i = 0; i < responseDeviceClientRelationship.size(); i++) {
				DeviceClientRelationship model = responseDeviceClientRelationship.get(i);
				Cursor cursor = sqLiteDatabase.rawQuery("Select * From "
						+ sync_DeviceClientRelationship + " where Source=?"
						+ " and UserId = "
						+ Constants.USER_ID, new String[]{String.valueOf(model.getSource())});
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					originalformat.setTimeZone(TimeZone.getTimeZone("UTC"));
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date dateToApp = null;
					Date dateToServer = null;
					try {
						String s = cursor.getString(cursor.getColumnIndex("GlobalTime"));
						s = s.substring(0, 19);
						// Stored and incoming GlobalTime may separate date and time with 'T' or a
						// space. Each is parsed with the matching pattern in UTC so the two
						// compare on one clock.
						if (s.contains("T")) {
							dateToApp = originalformat.parse(s);
						} else {
							dateToApp = sdf.parse(s);
						}
						// The incoming value is not truncated. DateFormat.parse reads from the
						// start, so trailing text after the seconds is ignored.
						String s1 = model.getGlobalTime();
						if (s1.contains("T")) {
							dateToServer = originalformat.parse(s1);
						} else {
							dateToServer = sdf.parse(s1);
						}
					} catch (ParseException e) {
						Log.e(TAG, "insertDeviceClientRelationship()"+e.getMessage());
						log.error("insertDeviceClientRelationship() - "+e.getMessage());
					}
					if (dateToServer.getTime() > dateToApp.getTime()) {
						ContentValues values1 = getDeviceClientRelationshipContentValues(model);
						// The update matches on Source alone, while the lookup above also filtered
						// on UserId.
						sqLiteDatabase.update(sync_DeviceClientRelationship,
								values1,
								"Source=?", new String[]{String.valueOf(model.getSource())});
					}
				} else {
					if (!model.isIsDeleted()) {
						ContentValues values = getDeviceClientRelationshipContentValues(model);
						sqLiteDatabase.insert(
								sync_DeviceClientRelationship, null, values);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientRelationship()"+e.getMessage());
			log.error("insertDeviceClientRelationship() - "+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * UserId comes from the current session user in Constants, not from the model. The server's
	 * GlobalTime is stored as received.
	 */
	private ContentValues getDeviceClientRelationshipContentValues(DeviceClientRelationship model) {
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("DeviceId", model.getDeviceId());
		values.put("UDID", model.getUdid());
		values.put("DeviceName", model.getDeviceName());
		values.put("RSSI", model.getRssi());
		values.put("ScaleFirmwareVersion", model.getScaleVersion());
		values.put("BTFirmwareVersion", model.getFirmwareVersion());
		values.put("BetteryLevel", model.getBetteryLevel());
		values.put("Unit", model.getDeviceUnit());
		values.put("NoOfCreatedUsers", model.getNoOfUsers());
		values.put("AdvPackagesTimeInterval", model.getAdvPackagesTimeInterval());
		values.put("TXPower", model.getTxPower());
		values.put("UserDetectionLimit", model.getUserDetectionLimits());
		values.put("Time", model.getTime());
		values.put("IsTrusted", model.isTrusted());
		values.put("CreatedDate", model.getCreatedTime());
		values.put("UpdatedDate", model.getUpdatedDate());
		values.put("Revision", model.getRevision());
		values.put("DeletedDate", model.getDeletedDate());
		values.put("IsDeleted", model.isIsDeleted());
		values.put("GlobalTime", model.getGlobalTime());
		values.put("IsNewRecord", model.isIsNewRecord());
		values.put("Source", model.getSource());
		values.put("UpdatedSource", model.getUpdatedSource());
		values.put("OptionalDeviceName",model.getOptionalDeviceName());
		return values;
	}

	/**
	 * Same newer-wins and skip-deleted-insert rules as the relationship sync. Here, though, the
	 * lookup matches on Source alone, without a UserId filter.
	 */
	public void insertDeviceClientDetails(final ArrayList<DeviceClientDetails> responseDeviceClientDetails) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			for (int i = 0; i < responseDeviceClientDetails.size(); i++) {
				DeviceClientDetails model = responseDeviceClientDetails.get(i);
				Cursor cursor = sqLiteDatabase.rawQuery("Select * From "
						+ sync_DeviceClientDetails + " where Source=?",
						new String[]{String.valueOf(model.getSource())});
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					originalformat.setTimeZone(TimeZone.getTimeZone("UTC"));
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date dateToApp = null;
					Date dateToServer = null;
					try {
						String s = cursor.getString(cursor.getColumnIndex("GlobalTime"));
						// Keeps "yyyy-MM-dd HH:mm:ss" or its 'T' form, 19 characters, before
						// choosing the pattern.
						s = s.substring(0, 19);
						if (s.contains("T")) {
							dateToApp = originalformat.parse(s);
						} else {
							dateToApp = sdf.parse(s);
						}
						String s1 = model.getGlobalTime();
						if (s1.contains("T")) {
							dateToServer = originalformat.parse(s1);
						} else {
							dateToServer = sdf.parse(s1);
						}
					} catch (ParseException e) {
						Log.e(TAG, "insertDeviceClientDetails()"+e.getMessage());
						log.error("insertDeviceClientDetails() - "+e.getMessage());
					}
					if (dateToServer.getTime() > dateToApp.getTime()) {
						ContentValues values1 = getDeviceClientDetailsContentValues(model);
						sqLiteDatabase.update(sync_DeviceClientDetails,
								values1,
								"Source=?", new String[]{String.valueOf(model.getSource())});
					}
				} else {
					// Deleted details with no local row are not inserted.
					if (!model.isDeleted()) {
						ContentValues values = getDeviceClientDetailsContentValues(model);
						sqLiteDatabase.insert(
								sync_DeviceClientDetails, null, values);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientDetails()"+e.getMessage());
			log.error("insertDeviceClientDetails() - "+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}


}
