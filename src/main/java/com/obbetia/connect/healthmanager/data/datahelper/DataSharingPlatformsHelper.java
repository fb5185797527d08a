/*
 * Reads and writes rows of the DataSharingPlatforms table through the shared DatabaseManager
 * singleton, with most queries limited to the platform 'GoogleFit'. Each method calls
 * openDatabase() itself and pairs it with closeDatabase() when done, so calls are self-contained
 * and need no setup beyond the constructor. The read methods turn cursor row counts into booleans
 * or counts, and the write methods apply ContentValues built by the caller. Every method except
 * getSelectedData catches exceptions, logs them and falls back to false, 0 or no change.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.DataSharingPlatforms;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to perform DML operations on DataSharingPlatforms
 */
public class DataSharingPlatformsHelper {
    /**
     * Prefixed to every error message passed to log, so each entry names this class and the method
     * that failed.
     */
    private static final String TAG = DataSharingPlatformsHelper.class
            .getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(DataSharingPlatformsHelper.class);
    public static final String SOURCE_DSP = "DSP";
    private Context context;
    /**
     * These flags are static, so a value set through one instance or by any caller is seen
     * program-wide.
     */
    public static boolean isCurrentUserAgreed = false;
    public static boolean isProcessFromSettings = false;
    public static int isAnotherUserUsesGoogleFit = 0;


    public DataSharingPlatformsHelper(Context context) {
        this.context = context;
    }

    /**
     * To check whether the specified userId has agreed to connect to 'GoogleFit'
     * @param userId
     * @return boolean
     */
    public boolean isCurrentUserAgreed(int userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean googleFitEnabled = false;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // A row counts only when agreed is 1, the platform is GoogleFit, the user matches and
            // the row is not deleted; ifnull treats a NULL IsDeleted as 0, so such a row still
            // counts, while IsDeleted=1 excludes it.
            cursor = db.rawQuery("Select * from DataSharingPlatforms where IsAgreedToConnect=1 " +
                    "AND SharingPlatform='GoogleFit' AND ifnull(IsDeleted,0) = 0 AND UserId=" + userId, null);
            if (cursor.getCount() > 0) {
                googleFitEnabled = true;
            }
        } catch (Exception e) {
            // After any failure the method returns false, so an error reads the same as "not
            // agreed".
            log.error(TAG + " isCurrentUserAgreed - error:" + e.getMessage(), e);
        } finally {
            // The cursor is closed before the connection is released; if openDatabase threw, db
            // stays null and closeDatabase is not called.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return googleFitEnabled;
    }

    /**
     * To count the other users who have enabled google fit
     * @param userId
     * @return int
     */
    public int checkOtherUserEnableGoogleFit(int userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int googleFitEnabledCount = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // UserId!= excludes the caller's own rows; with agreed GoogleFit rows for users 3, 5
            // and 7 and userId 5, the result is 2.
            cursor = db.rawQuery("Select IsAgreedToConnect " +
                    "from DataSharingPlatforms where IsAgreedToConnect=1 " +
                    "AND SharingPlatform='GoogleFit' AND ifnull(IsDeleted,0) = 0 AND UserId!=" + userId, null);

            // This counts rows, not distinct users, so two matching rows for the same other user
            // add 2.
            googleFitEnabledCount = cursor.getCount();
        } catch (Exception e) {
            log.error(TAG + " checkOtherUserEnableGoogleFit - error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return googleFitEnabledCount;
    }

    /**
     * To check whether any record exists in 'DataSharingPlatforms'
     * @return boolean
     */
    public boolean isGoogleFitDataAvailable() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean googleFitAvailable = false;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // There is no filter on platform, user or IsDeleted, so any row of any platform,
            // deleted or not, makes this true.
            cursor = db.rawQuery("SELECT * FROM DataSharingPlatforms", null);
            if (cursor.getCount() > 0) {
                googleFitAvailable = true;
            }
        } catch (Exception e) {
            log.error(TAG + " isGoogleFitDataAvailable - error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return googleFitAvailable;
    }

    /**
     * To check a record having sharing platform 'GoogleFit' already exists for the specified userId
     * @param userId
     * @return boolean
     */
    public boolean shouldUpdateRecordForCurrentUser(int userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean recordFound = false;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // The WHERE clause is the same one updateDataSharing uses, so true means that update
            // would match at least one row; deleted rows are not excluded here.
            cursor = db.rawQuery("SELECT * FROM DataSharingPlatforms WHERE SharingPlatform='GoogleFit' AND UserId=" + userId, null);
            if (cursor.getCount() > 0) {
                recordFound = true;
            }
        } catch (Exception e) {
            log.error(TAG + " shouldUpdateRecordForCurrentUser - error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return recordFound;
    }

    /**
     * To insert single record
     * @param contentValues
     */
    public void insertDataSharing(ContentValues contentValues) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // The row id returned by insert is not kept; SQLiteDatabase.insert reports a failed
            // insert as -1 rather than throwing, so the catch only sees other exceptions.
            db.insert("DataSharingPlatforms", null, contentValues);
        } catch (Exception e) {
            log.error(TAG + "insertDataSharing : ", e);
        } finally {
            // Unlike the read methods, this releases the connection whenever openDatabase
            // returned, without checking isOpen.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * To update a record
     * @param contentValues
     * @param userId
     */
    public void updateDataSharing(ContentValues contentValues, int userId) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Every GoogleFit row for the user is updated, including deleted ones; if no row
            // matches, zero rows change, no error is raised and nothing is inserted.
            db.update("DataSharingPlatforms", contentValues, "UserId=" + userId
                    + " AND SharingPlatform = 'GoogleFit'", null);
        } catch (Exception e) {
            log.error(TAG + "updateDataSharing : ", e);
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * To fetch max value of 'id' column in 'DataSharingPlatforms' table
     * @return int
     */
    public int getDataSharingPlatformsMaxValue() {
        int maxValue = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // max(ID) always yields one row; on an empty table its value is NULL, which Android's
            // getInt reads as 0, and with IDs 1, 4 and 9 the result is 9.
            cursor = db.rawQuery("select max(ID) from DataSharingPlatforms", null);

            if (cursor != null) {
                cursor.moveToFirst();
                maxValue = cursor.getInt(0);
            }
        } catch (Exception e) {
            log.error(TAG + " getDataSharingPlatformsMaxValue error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return maxValue;
    }

    /**
     * To fetch record for a given userId
     * @param userId
     * @return ArrayList<DataSharingPlatforms>
     */
    public ArrayList<DataSharingPlatforms> getSelectedData(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String[] projection = {
                "UserId",
                "SharingPlatform",
                "IsAgreedToConnect",
                "UserName",
                "Pin",
                "FieldName",
                "PermissionType",
                "Source",
                "UpdatedSource",
                "CreatedDate",
                "UpdatedDate",
                "Revision",
                "DeletedDate",
                "GlobalTime",
                "IsDeleted"

        };

        // The userId is bound through the ? placeholder as a string; no platform or IsDeleted
        // filter applies, so rows of any platform match.
        String selection = "UserId=?";
        String[] selectionArgs = {userId + ""};
        Cursor cursor = null;

        // How you want the results sorted in the resulting Cursor
        String sortOrder = null;

        cursor = db.query(
                "DataSharingPlatforms",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        // The method returns null, not an empty list, when the cursor is null or no row matches,
        // so callers must check for null.
        ArrayList<DataSharingPlatforms> dataSharingPlatforms = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the row at the first position is mapped, so the list holds at most one
                // element even when several rows match.
                cursor.moveToFirst();
                dataSharingPlatforms = new ArrayList<DataSharingPlatforms>();

                DataSharingPlatforms dsp = new DataSharingPlatforms();

                // Each column is found by name from projection, so an index used here must stay in
                // step with the array order, for example projection[2] for IsAgreedToConnect.
                dsp.setUserId(cursor.getInt(cursor.getColumnIndex(projection[0])));
                dsp.setSharingPlatform(cursor.getString(cursor.getColumnIndex(projection[1])));
                // A stored 1 maps to true; 0, NULL (read as 0) or any other value such as 2 maps
                // to false.
                dsp.setAgreedToConnect((cursor.getInt(cursor.getColumnIndex(projection[2]))) == 1 ? true : false);
                dsp.setUserName(cursor.getString(cursor.getColumnIndex(projection[3])));
                dsp.setPin(cursor.getString(cursor.getColumnIndex(projection[4])));
                dsp.setFieldName(cursor.getString(cursor.getColumnIndex(projection[5])));
                dsp.setPermissionType(cursor.getString(cursor.getColumnIndex(projection[6])));
                dsp.setSource(cursor.getString(cursor.getColumnIndex(projection[7])));
                dsp.setUpdatedSource(cursor.getString(cursor.getColumnIndex(projection[8])));
                dsp.setCreatedDate(cursor.getString(cursor.getColumnIndex(projection[9])));
                dsp.setUpdatedDate(cursor.getString(cursor.getColumnIndex(projection[10])));
                dsp.setRevision(cursor.getString(cursor.getColumnIndex(projection[11])));
                dsp.setDeletedDate(cursor.getString(cursor.getColumnIndex(projection[12])));
                dsp.setGlobalTime(cursor.getString(cursor.getColumnIndex(projection[13])));
                // IsDeleted follows the same mapping, so a NULL value becomes false, matching the
                // ifnull(IsDeleted,0) test in the count queries.
                dsp.setDeleted((cursor.getInt(cursor.getColumnIndex(projection[14]))) == 1 ? true : false);

                dataSharingPlatforms.add(dsp);
            }

            cursor.close();
        }

        // This is reached only after the cursor has been closed, and it releases the connection
        // taken at the top of the method.
        DatabaseManager.getInstance().closeDatabase();
        return dataSharingPlatforms;
    }

    /**
     * To update and insert a record
     * @param updateContentValues
     * @param insertContentValues
     * @param userId
     */
    public void updateAndInsertDataSharing(ContentValues updateContentValues, ContentValues insertContentValues, int userId) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // The update and the insert run on one connection but not in a transaction, so if the
            // insert fails, the update already applied stays in place.
            db.update("DataSharingPlatforms", updateContentValues, "UserId=" + userId
                    + " AND SharingPlatform = 'GoogleFit'", null);

            // The inserted row is built only from insertContentValues; the userId and GoogleFit
            // filter of the update do not apply to it.
            db.insert("DataSharingPlatforms", null, insertContentValues);
        } catch (Exception e) {
            log.error(TAG + "updateInsertDataSharing : ", e);
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }
}
