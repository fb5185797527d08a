/*
 * Keeps a user's profile picture in the UserProfilePicture table and queues every successful
 * change in SynchronizationQueue. Each write starts from prepareContentValues, which stamps local
 * and UTC times and a Source string built by getSource from a value that
 * getUserProfilePictureMaxValue reads. The write then adds the image or the deletion flag and
 * stores the row. On success it calls manageHistory, which snapshots all of the user's picture
 * rows as JSON. Updates and deletion match rows by UserId, not by picture id.
 * getCurrentUserProfilePictureDetail reads the first stored row back into a UserProfilePicture.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles all user profile picture related db interactions
 */
public class UserProfilePictureDataHelper {

    private static final String TAG = "UserProfilePictureDataHelper";
    /**
     * Table and column names shared by the queries below. The audit columns, such as CreatedDate,
     * UpdatedDate, DeletedDate, GlobalTime, Source and UpdatedSource, are written as literals
     * instead.
     */
    private static final String DB_TABLE_NAME = "UserProfilePicture";
    private static final String DB_FIELD_TABLE_ID = "UserProfilePictureId";
    private static final String DB_FIELD_USER_ID = "UserId";
    private static final String DB_FIELD_IMAGEDATA = "ImageData";
    private static final String DB_IS_DELETED = "IsDeleted";

    private final Logger log = LoggerFactory.getLogger(UserProfilePictureDataHelper.class);
    /**
     * Used only when a cursor is turned into JSON for the sync queue.
     */
    private Context context;

    public UserProfilePictureDataHelper(Context context) {
        this.context = context;
    }

    /**
     * This method inserts the transmitted image data in database and returns the new row id.
     *
     * @param imageData
     * @param userId
     * @throws SQLiteException
     */
    public int insertUserProfilePicture(String imageData, int userId) throws SQLiteException {
        // The arguments false, false give CreatedDate, Source and GlobalTime, but no updated or
        // deleted columns. prepareContentValues queries the database itself and finishes before
        // this method opens its own handle.
        ContentValues insertParam = prepareContentValues(false, false);
        insertParam.put(DB_FIELD_USER_ID, userId);
        insertParam.put(DB_FIELD_IMAGEDATA, imageData);
        int newRowId;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        newRowId = (int) db.insert(DB_TABLE_NAME, null, insertParam);
        DatabaseManager.getInstance().closeDatabase();
        // insert returns -1 on failure, so history is queued only after a row was stored.
        if (newRowId > 0) {
            manageHistory(userId);
        }
        return newRowId;
    }

    /**
     * This method updates the deleted state of the profile picture in database.
     *
     * @param isDeleted
     * @param userId
     */
    public int updateProfilePic(boolean isDeleted, int userId) {
        // Soft-deletes or restores by flag. DeletedDate is stamped whether isDeleted is true or
        // false, because prepareContentValues is always called with isDelete true here. Every row
        // with this UserId is updated, and the count of changed rows is returned.
        int rowAffected = 0;
        ContentValues insertParam = prepareContentValues(true, true);
        insertParam.put(DB_FIELD_USER_ID, userId);
        // ContentValues keeps the Boolean, and Android binds it as 1 or 0, which matches the == 1
        // test used when reading the picture back.
        insertParam.put(DB_IS_DELETED, isDeleted);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        rowAffected = db.update(DB_TABLE_NAME, insertParam, DB_FIELD_USER_ID + "=?",
                new String[]{String.valueOf(userId)});
        DatabaseManager.getInstance().closeDatabase();
        if (rowAffected > 0) {
            manageHistory(userId);
        }
        return rowAffected;
    }

    /**
     * This method updates the transmitted image data in database and returns the number of
     * affected rows.
     *
     * @param imageData
     * @param userId
     * @throws SQLiteException
     */
    public int updateUserProfilePicture(String imageData, int userId) throws SQLiteException {
        int rowAffected = 0;
        // The arguments true, false stamp UpdatedDate, UpdatedSource and GlobalTime but leave
        // DeletedDate as stored. IsDeleted is reset to false, so storing a new image also undoes
        // an earlier deletion.
        ContentValues insertParam = prepareContentValues(true, false);
        insertParam.put(DB_FIELD_USER_ID, userId);
        insertParam.put(DB_FIELD_IMAGEDATA, imageData);
        insertParam.put(DB_IS_DELETED, false);
        // Gets the data repository in write mode
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        rowAffected = db.update(DB_TABLE_NAME, insertParam, DB_FIELD_USER_ID + "=?",
                new String[]{String.valueOf(userId)});
        DatabaseManager.getInstance().closeDatabase();
        if (rowAffected > 0) {
            manageHistory(userId);
        }
        return rowAffected;
    }

    /**
     * This method prepares the content values.
     *
     * @param isUpdate
     * @param isDelete
     * @return {@link ContentValues}
     */
    public ContentValues prepareContentValues(boolean isUpdate, boolean isDelete) {
        // Both timestamps come from one Calendar set to now, so the local and UTC values describe
        // the same instant. For example, false, false yields CreatedDate, Source and GlobalTime.
        // By contrast, true, true yields UpdatedDate, UpdatedSource, DeletedDate and GlobalTime.
        ContentValues contentValues = new ContentValues();
        Calendar calendar = Calendar.getInstance();
        Date convertedDate = new Date();
        calendar.setTime(convertedDate);
        String formattedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS
                .format(calendar.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // This lookup opens and closes the database on its own. getSource always embeds "UPP", so
        // the indexOf below finds a position, and the substring keeps the text from that point
        // onward behind the current app version and device id.
        String source = getSource(getUserProfilePictureMaxValue());
        if (isUpdate) {
            contentValues.put("UpdatedDate", formattedDate);
            contentValues.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("UPP"), source.length()));
        } else {
            contentValues.put("CreatedDate", formattedDate);
            contentValues.put("Source", source);
        }
        if (isDelete) {
            contentValues.put("DeletedDate", formattedDate);
        }
        contentValues.put("GlobalTime",
                sdf.format(calendar.getTime()));
        return contentValues;
    }

    /**
     * This method is used to insert record to sync queue
     *
     * @param userId
     */

    public void manageHistory(int userId) throws SQLiteException {
        manageHistory(userId, 0);
    }

    /**
     * Snapshots every picture row of userId into one JSON string, not just the row that changed.
     * Nothing is queued when that string is empty.
     */
    public void manageHistory(int userId, int resync) throws SQLiteException {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance()
                .openDatabase();

        Cursor cursor = sqlitedb.query(DB_TABLE_NAME, null,
                DB_FIELD_USER_ID + "=?",
                new String[]{String.valueOf(userId)}, null,
                null, null, null);

        ContentValues insertParam = new ContentValues();
        String jsonData = CommonDataHelper.getJSONString(context, cursor);
        // The queue entry uses the given userId, unlike comment entries, which use
        // Constants.USER_ID.
        insertParam.put("UserId", userId);
        insertParam.put("TableName",
                DB_TABLE_NAME);
        insertParam.put("RecordData", jsonData);
        insertParam.put("Resync", resync);

        if (!TextUtils.isEmpty(jsonData)) {
            sqlitedb.insert("SynchronizationQueue", null, insertParam);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * This method is used to get max value of UserProfilePicture
     *
     * @return maxVallue
     */
    public int getUserProfilePictureMaxValue() {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance().openDatabase();
        // Runs one aggregate over the picture rows of Constants.USER_ID (not a parameter) and
        // returns its first column as an int. The value only feeds getSource. When no row matches,
        // the aggregate is NULL and getInt reads it as 0.
        String selectquery = "select max('" + DB_FIELD_TABLE_ID
                + "') from " + DB_TABLE_NAME + " WHERE " + DB_FIELD_USER_ID + " = " + Constants.USER_ID;
        int maxVallue = 0;
        Cursor cursor = sqlitedb.rawQuery(selectquery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            maxVallue = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return maxVallue;
    }

    /**
     * Concatenates the app version, the device id, the marker "UPP" and a record number that
     * Utilities derives from the given value. prepareContentValues relies on the "UPP" marker to
     * cut this string.
     */
    public String getSource(int maxVallue) {
        return Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP" + Utilities.getRecordNumber((maxVallue));
    }

    /**
     * This method is to fetch the user profile picture from database.
     *
     * @return {@link UserProfilePicture}
     */
    public UserProfilePicture getCurrentUserProfilePictureDetail(int userId) {
        // Returns the first row stored for userId, including a deleted one with its deleted flag
        // set. It returns null when there is no row or when reading fails, and a failure is logged
        // with its exception.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        UserProfilePicture userProfilePicture = null;
        try {
            // %d formats the int id into the SQL text, so the condition always compares UserId
            // with a plain number.
            String query = String.format("SELECT * FROM %s where UserId = %d", DB_TABLE_NAME, (userId));
            cursor = db.rawQuery(query, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                userProfilePicture = new UserProfilePicture();
                userProfilePicture.setUserId(cursor.getInt(cursor.getColumnIndex(DB_FIELD_USER_ID)));
                userProfilePicture.setUserProfilePictureId(cursor.getInt(cursor.getColumnIndex(DB_FIELD_TABLE_ID)));
                userProfilePicture.setImageData(cursor.getString(cursor.getColumnIndex(DB_FIELD_IMAGEDATA)));
                // Only a stored 1 maps to true; 0 and NULL both give false.
                userProfilePicture.setDeleted(cursor.getInt(cursor.getColumnIndex(DB_IS_DELETED)) == 1 ? true : false);
                userProfilePicture.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                userProfilePicture.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                userProfilePicture.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                userProfilePicture.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception exception) {
            log.error(TAG + "getCurrentUserProfilePictureDetail", exception);
        } finally {
            // The database is released in finally on every path, while the cursor is closed inside
            // the try.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return userProfilePicture;
    }
}
