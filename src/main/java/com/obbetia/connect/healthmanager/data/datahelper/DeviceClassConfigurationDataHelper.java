/*
 * Stores and reads each user's device-class configuration as a JSON row in the
 * DeviceClassConfiguration table. Reads always take the newest row that has a source and is not
 * deleted, ordered by GlobalTime and then by id. Writes wrap the caller's JSON array in an object
 * under DeviceClassList, and reads unwrap it back to the array text. The insert and update helpers
 * stamp timestamps and a Source or UpdatedSource tag through prepareContentValues, and a
 * successful write queues a snapshot of the user's rows in SynchronizationQueue through
 * manageHistory. Each method opens and closes the database itself through the shared
 * DatabaseManager singleton.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage all operations for DeviceClassConfiguration table
 */
public class DeviceClassConfigurationDataHelper {

    /** Log instance for logging into file */
    private final Logger log = LoggerFactory.getLogger(DeviceClassConfigurationDataHelper.class);
    /**
     * Column names of the table; other code can use them to build queries against it.
     */
    public static final String DB_TABLE_NAME = "DeviceClassConfiguration";
    public static final String DB_FIELD_TABLE_ID = "DeviceClassConfigurationID";
    public static final String DB_FIELD_USER_ID = "UserId";
    public static final String DB_FIELD_DEVICE_CLASS_JSON = "DeviceClassJSON";
    public static final String DB_FIELD_IS_DELETED = "IsDeleted";
    public static final String TAG = DeviceClassConfigurationDataHelper.class.getSimpleName();

    /**
     * Key under which the stored JSON object holds the device-class array, so a stored value looks
     * like {"DeviceClassList":[...]}.
     */
    public static final String JSON_OBJECT_KEY = "DeviceClassList";
    private Context context;

    public DeviceClassConfigurationDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the array text held in the user's newest sourced, non-deleted row. When there is no
     * such row or the query fails, the error is logged and "" is returned, because the empty
     * string passes through the unwrap step unchanged.
     */
    public String getUserDeviceConfigurations(int userId) throws SQLiteException {
        String deviceClassDetailsJSON = "";
        String jsonObjectDeviceClassCategory = "";
        SQLiteDatabase objSqLiteDatabase = null;
        Cursor objCursor = null;
        try {

            /* Open database */
            objSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            // Only rows with a non-empty source and IsDeleted 0 or null qualify. The limit of "1"
            // keeps just the newest GlobalTime, and ties go to the highest id.
            objCursor = objSqLiteDatabase.query(DB_TABLE_NAME, new String[]{DB_FIELD_DEVICE_CLASS_JSON}, DB_FIELD_USER_ID + "=? and ifnull(source,'')<>'' and ifnull(" + DB_FIELD_IS_DELETED + ", 0)=0", new String [] {String.valueOf(userId)}, null, null, "GlobalTime desc, " + DB_FIELD_TABLE_ID + " desc ", "1");

            if (objCursor != null && objCursor.getCount() > 0 && objCursor.moveToFirst() && !objCursor.isAfterLast())
                deviceClassDetailsJSON = objCursor.getString(objCursor.getColumnIndex(DB_FIELD_DEVICE_CLASS_JSON));

        }  catch (Exception ex) {
            log.error(TAG + " getUserDeviceConfigurations error:" + Log.getStackTraceString(ex));
        } finally {
            // Closing the cursor and releasing the DatabaseManager hold happen in finally, so a
            // failed query does not leave either open.
            if (objCursor != null && !objCursor.isClosed()) objCursor.close();
            if (objSqLiteDatabase != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        // Unwrapping runs after the database is released, so parsing never holds the connection.
        jsonObjectDeviceClassCategory = getJSONArrayDeviceClassCategory(deviceClassDetailsJSON);
        return jsonObjectDeviceClassCategory;
    }

    /**
     * Wraps an array string as an object, for example "[1,2]" becomes {"DeviceClassList":[1,2]}.
     * If the text is not a valid JSON array, the error is logged and "{}" is stored instead.
     */
    private String getJSONObject(String jsonArrayDeviceClassCategory) {
        JSONObject jsonObjectDeviceClassCategory = new JSONObject();
        try {
            jsonObjectDeviceClassCategory.put(JSON_OBJECT_KEY,new JSONArray(jsonArrayDeviceClassCategory));
        } catch (JSONException jsonException) {
            log.error(TAG + "_getJSONObject - jsonArrayDeviceClassCategory:" + jsonArrayDeviceClassCategory, jsonException);
        }
        return jsonObjectDeviceClassCategory.toString();
    }

    /**
     * Input that is empty or shorter than 5 characters is returned untouched, for example "{}".
     * Otherwise the DeviceClassList value is returned as text, so {"DeviceClassList":[1]} gives
     * "[1]". A parse failure or a missing key raises JSONException, and the original input is then
     * returned.
     */
    private String getJSONArrayDeviceClassCategory(String jsonObjectDeviceClassCategory) {
        try {
            if (!TextUtils.isEmpty(jsonObjectDeviceClassCategory) && jsonObjectDeviceClassCategory.length() >= 5) {
                JSONObject jsonObject = new JSONObject(jsonObjectDeviceClassCategory);
                jsonObjectDeviceClassCategory = jsonObject.get(JSON_OBJECT_KEY).toString();
            }
        } catch (JSONException jsonException) {
            log.error(TAG + "_getJSONArrayDeviceClassCategory - jsonObjectDeviceClassCategory:" + jsonObjectDeviceClassCategory, jsonException);
        }
        return jsonObjectDeviceClassCategory;
    }

    /**
     * A userId of 0 is rejected with 0. Otherwise the new row gets CreatedDate, Source,
     * GlobalTime, UserId and the wrapped JSON, and the insert's row id comes back widened from
     * int, or -1 if SQLite rejects the row.
     */
    public long insertDeviceClassConfiguration(int userId, String jsonDeviceClassCategory) throws SQLiteException {
        if(userId == 0) {
            log.debug(TAG + "_insertDeviceClassConfiguration userid is " + userId + " Constants.USER_ID " + Constants.USER_ID);
            return 0;
        }
        ContentValues jsonCV = prepareContentValues(false);
        jsonCV.put(DB_FIELD_USER_ID, userId);
        jsonCV.put(DB_FIELD_DEVICE_CLASS_JSON, getJSONObject(jsonDeviceClassCategory));
        return insertOrUpdateDeviceClassConfiguration(jsonCV, userId, false);
    }

    /**
     * Overwrites the JSON, UpdatedDate, GlobalTime and, when a source exists, UpdatedSource on
     * every row of this user, not only the newest one. Returns the count of affected rows.
     */
    public int updateDeviceClassConfiguration(int userId, String jsonDeviceClassCategory) throws SQLiteException {
        ContentValues jsonCV = prepareContentValues(true);
        jsonCV.put(DB_FIELD_DEVICE_CLASS_JSON, getJSONObject(jsonDeviceClassCategory));
        return insertOrUpdateDeviceClassConfiguration(jsonCV, userId, true);
    }

    /**
     * Reads the source of the newest sourced, non-deleted row of Constants.USER_ID, whichever user
     * the caller is working with. Returns "" when there is none or on error.
     */
    public String getSource() {
        SQLiteDatabase objSqLiteDatabase = null;
        Cursor objCursor = null;
        String source = "";
        try {
            objSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            objCursor = objSqLiteDatabase.query(DB_TABLE_NAME, new String[]{"source"}, DB_FIELD_USER_ID + "=? and ifnull(source,'')<>'' and ifnull(" + DB_FIELD_IS_DELETED + ", 0)=0",
                    new String[]{String.valueOf(Constants.USER_ID)}, null, null, "GlobalTime desc, " + DB_FIELD_TABLE_ID + " desc ", "1");
            if (objCursor != null && objCursor.getCount() > 0) {
                objCursor.moveToFirst();
                source = objCursor.getString(0);
            }
        } catch (Exception ex) {
            log.error(TAG + "_getSource", ex);
        } finally {
            if (objCursor != null && !objCursor.isClosed()) objCursor.close();
            if (objSqLiteDatabase != null && objSqLiteDatabase.isOpen()) DatabaseManager.getInstance().closeDatabase();
        }
        return source;
    }


    /**
     * Passing a null device id makes the overload below fall back to Constants.APP_DEVICE_ID.
     */
    public ContentValues prepareContentValues(boolean isUpdate) {
        return prepareContentValues(isUpdate, null);
    }

    /**
     * Builds the shared audit columns. Updates get UpdatedDate and possibly UpdatedSource, inserts
     * get CreatedDate and a new Source, and both get GlobalTime.
     */
    public ContentValues prepareContentValues(boolean isUpdate, String deviceId) {
        ContentValues cVDevice = new ContentValues();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        // The local date string uses the shared Constants format, while GlobalTime below is
        // formatted separately in UTC with milliseconds.
        String todaysDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentCal.getTime());

        SimpleDateFormat globalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        globalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (isUpdate) {
            String source = getSource();
            cVDevice.put("UpdatedDate", todaysDate);
            // Keeps everything from "DCC" onward in the current source and replaces the app and
            // device prefix. For example, with prefix P, device D and source "XyDCC12", the result
            // is "PDDCC12". A source without "DCC" leaves UpdatedSource unset.
            if (!TextUtils.isEmpty(source) && source.contains("DCC"))
                cVDevice.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION
                        + (TextUtils.isEmpty(deviceId) ? Constants.APP_DEVICE_ID : deviceId)
                        + source.substring(source.indexOf("DCC"), source.length()));
            else
                log.debug(TAG + " source not found for " + Constants.USER_ID);
        } else {
            // The table's current highest id, which is 0 for an empty table, is passed to
            // Utilities.getRecordNumber to form the record part of the new Source. This call opens
            // and closes the database on its own.
            String partNumber = getSource(getDeviceClassConfigurationMaxValue(), TextUtils.isEmpty(deviceId) ? Constants.APP_DEVICE_ID : deviceId);
            cVDevice.put("CreatedDate", todaysDate);
            cVDevice.put("Source", partNumber);
        }


        // GlobalTime is a fixed-width UTC string, so ordering by it as text matches time order.
        // That is what makes "GlobalTime desc" pick the latest write.
        cVDevice.put("GlobalTime", globalDateFormat.format(currentCal.getTime()));

        return cVDevice;
    }


    /**
     * Joins the app prefix, the device id, the "DCC" marker that prepareContentValues later
     * searches for, and the record number.
     */
    public String getSource(int maxTotalInserts, String deviceId) {
        return Constants.APP_TYPE_AND_VERSION + deviceId + "DCC" + Utilities.getRecordNumber(maxTotalInserts);
    }


    /**
     * Method to insert or update the device class configuration of a user
     * @param recordContentValues
     * @param userId
     * @param isUpdate
     * @return - row id of the inserted record, or the number of updated rows
     */
    public int insertOrUpdateDeviceClassConfiguration(ContentValues recordContentValues, int userId, boolean isUpdate) {
        int returnValue = 0;
        // A userId of 0 writes nothing and returns 0, so no history is queued.
        if(userId == 0) {
            log.debug(TAG + "_insertOrUpdateDeviceClassConfiguration userid is " + userId + " Constants.USER_ID " + Constants.USER_ID);
            return returnValue;
        }
        SQLiteDatabase objSqLiteDatabase;
        objSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        // The update is filtered on UserId alone, so it reaches deleted and unsourced rows too.
        if (isUpdate)
            returnValue = objSqLiteDatabase.update(DB_TABLE_NAME, recordContentValues, DB_FIELD_USER_ID + "=?", new String[]{String.valueOf(userId)});
        else {

            // SQLiteDatabase.insert returns a long row id, or -1 on failure, and it is narrowed to
            // int here.
            returnValue = (int) objSqLiteDatabase.insert(DB_TABLE_NAME, null, recordContentValues);
        }
        // The connection is released before manageHistory, which opens its own.
        DatabaseManager.getInstance().closeDatabase();

        // History is queued only for a positive row id or update count, so failures and zero-row
        // updates add nothing to the queue.
        if (returnValue > 0) {
            this.manageHistory(userId);
        }

        return returnValue;
    }

    /**
     * method for inserting record in Synchronization queue table
     */
    public void manageHistory(int userId) throws SQLiteException {
        // Queues the snapshot with Resync set to 0.
        manageHistory(userId, 0);
    }

    /**
     * method for inserting record in Synchronization queue table
     */
    public void manageHistory(int userId, int resyncFlag) throws SQLiteException {
        ContentValues queueCV;
        SQLiteDatabase objSqLiteDatabase;
        if(userId == 0) {
            log.debug(TAG + "_manageHistory userid is " + userId);
            return;
        }
        objSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        // No IsDeleted or source filter applies here, so the snapshot includes all of the user's
        // rows.
        Cursor objCursor = objSqLiteDatabase.query(DB_TABLE_NAME, null, DB_FIELD_USER_ID + " = ?", new String[]{String.valueOf(userId)}, null, null, null, null);
        String recordData = CommonDataHelper.getJSONString(context, objCursor);
        queueCV = new ContentValues();
        queueCV.put("UserId", userId);
        queueCV.put("TableName", DB_TABLE_NAME);
        queueCV.put("RecordData", recordData);
        queueCV.put("Resync", resyncFlag);
        objSqLiteDatabase.insert("SynchronizationQueue", null, queueCV);
        if (objCursor != null) objCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the highest table id, or 0 for an empty table, because max() yields NULL and
     * Android's getInt reads NULL as 0.
     */
    public int getDeviceClassConfigurationMaxValue() {
        Cursor cursor = null;
        int weightRecords = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        cursor = db.rawQuery("select max(" + DB_FIELD_TABLE_ID + ") from " + DB_TABLE_NAME, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                weightRecords = cursor.getInt(0);

            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return weightRecords;
    }

    /**
     * Repairs users whose newest non-deleted row has no source. A database passed in is used and
     * left open, and otherwise one is opened and released here. The method always returns 0.
     */
    public int checkUpdateEmptySourceRecords(SQLiteDatabase objSqLiteDatabase) {
        SQLiteDatabase database = objSqLiteDatabase;
        Cursor objCursor = null;
        try {
            /* Open the database only if none was handed in */
            if (database == null)
                database = DatabaseManager.getInstance().openDatabase();

            // Grouping by UserId visits each non-deleted user once.
            objCursor = database.query("User", new String[]{"UserId", "DeviceId"}, "ifnull(IsDeleted, 0)=0", null, "UserId", null, null, null);
            if (objCursor != null && objCursor.getCount() > 0) {
                while (objCursor.moveToNext()) {
                    long newRecordId = 0;
                    // This query takes the newest non-deleted row whatever its source, so an empty
                    // source here means the latest configuration lacks one.
                    Cursor jsonRecordCursor = database.query(DeviceClassConfigurationDataHelper.DB_TABLE_NAME, new String[]{"Source", DeviceClassConfigurationDataHelper.DB_FIELD_DEVICE_CLASS_JSON}, "UserId=" + objCursor.getInt(objCursor.getColumnIndex("UserId")) + " and ifnull(IsDeleted, 0)=0", null, null, null, "GlobalTime desc", "1");
                    try {
                        if (jsonRecordCursor != null && jsonRecordCursor.getCount() > 0 && jsonRecordCursor.moveToFirst()) {
                            /* checking source to get deviceid and extension */
                            if (TextUtils.isEmpty(jsonRecordCursor.getString(jsonRecordCursor.getColumnIndex("Source")))) {
                                // The copy gets a fresh Source built from the user's own DeviceId.
                                // prepareContentValues opens and closes the database through
                                // DatabaseManager while this loop runs.
                                ContentValues recordContentValues = prepareContentValues(false, objCursor.getString(objCursor.getColumnIndex("DeviceId")));
                                recordContentValues.put(DeviceClassConfigurationDataHelper.DB_FIELD_USER_ID, objCursor.getInt(objCursor.getColumnIndex("UserId")));
                                recordContentValues.put(DeviceClassConfigurationDataHelper.DB_FIELD_DEVICE_CLASS_JSON, jsonRecordCursor.getString(jsonRecordCursor.getColumnIndex(DB_FIELD_DEVICE_CLASS_JSON)));
                                newRecordId = database.insert(DeviceClassConfigurationDataHelper.DB_TABLE_NAME, null, recordContentValues);
                                log.debug(TAG + " checkUpdateEmptySourceRecords: new json record inserted for userid " + objCursor.getInt(objCursor.getColumnIndex("UserId")) + ", newRecordId:" + newRecordId);
                            }
                            // Deletes every empty-source row of the user, even when the newest row
                            // already had a source, so older unsourced rows are purged as well.
                            int deletedRecord = database.delete(DeviceClassConfigurationDataHelper.DB_TABLE_NAME, "UserId=" + objCursor.getInt(objCursor.getColumnIndex("UserId")) +
                                    " and ifnull(Source,'')=''", null);
                            log.debug(TAG + " checkUpdateEmptySourceRecords: delete records where source is null or empty for userid " + objCursor.getInt(objCursor.getColumnIndex("UserId")) + ", deleted row count: " + deletedRecord);
                            // History is queued only when a copy was inserted, and manageHistory
                            // opens its own connection.
                            if (newRecordId > 0)
                                manageHistory(objCursor.getInt(objCursor.getColumnIndex("UserId")));
                        } else
                            log.debug(TAG + " checkUpdateEmptySourceRecords: record not found for userid " + objCursor.getInt(objCursor.getColumnIndex("UserId")));
                    } finally {
                        if (jsonRecordCursor != null && !jsonRecordCursor.isClosed()) jsonRecordCursor.close();
                    }
                }
            } else
                log.debug(TAG + " checkUpdateEmptySourceRecords: user not found in user table");
        } catch (Exception ex) {
            log.error(TAG + " checkUpdateEmptySourceRecords", ex);
        } finally {
            if (objCursor != null && !objCursor.isClosed()) objCursor.close();
            // The database is released only when this method opened it.
            if (objSqLiteDatabase == null && database != null && database.isOpen()) DatabaseManager.getInstance().closeDatabase();
        }
        return 0;
    }
}
