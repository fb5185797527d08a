/*
 * Keeps the local "DeviceClassInfo" SQLite table in step with a list of DeviceClassInfo records
 * and reads localized Info text back from it. processDeviceClassInfoList runs a COUNT query per
 * record to split the list into new and existing rows, inserts the new ones, updates the existing
 * ones by Id, and then empties the caller's list. Each database method gets the connection from
 * the DatabaseManager singleton and, in a finally block, closes it through the manager if it is
 * still open. The read methods pick the newest non-deleted row whose Culture matches
 * Constants.LANGUAGE, ignoring case. Exceptions are logged and swallowed, so callers see empty
 * strings or zero counts instead.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.DeviceClassInfo;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceClassInfoDataHelper {

    private static final String TAG = DeviceClassInfo.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(CommonDataHelper.class);
    private Context mContext;

    public DeviceClassInfoDataHelper(Context context) {
        mContext = context;
    }

    /**
     * Upserts every record in the list. For example, with input Ids 5 and 9 where only 5 is
     * already stored, 9 is inserted and 5 is updated. All existence checks run before any insert,
     * so if a new Id appears twice in the input, both copies land in the insert list.
     */
    public void processDeviceClassInfoList(ArrayList<DeviceClassInfo> deviceClassInfoList) {

        ArrayList<DeviceClassInfo> insertDeviceClassInfoList = new ArrayList<>();
        ArrayList<DeviceClassInfo> updateDeviceClassInfoList = new ArrayList<>();

        for (DeviceClassInfo deviceClassInfo : deviceClassInfoList) {
            // A count above zero means at least one stored row already has this Id, so the record
            // is routed to the update path.
            if (checkDeviceClassInfoAlreadyExists(deviceClassInfo.getId()) > 0) {
                updateDeviceClassInfoList.add(deviceClassInfo);
            } else {
                insertDeviceClassInfoList.add(deviceClassInfo);
            }
        }

        // The inserts run before the updates, and each call opens and closes the database on its
        // own.
        insertDeviceClassInfo(insertDeviceClassInfoList);
        updateDeviceClassInfo(updateDeviceClassInfoList);

        // Clearing the argument empties the caller's own list, so callers must not expect its
        // contents to survive this call.
        deviceClassInfoList.clear();
        insertDeviceClassInfoList.clear();
        updateDeviceClassInfoList.clear();
    }

    /**
     * Writes all twelve columns, including Id, for each record as a new row. The return value of
     * db.insert is ignored, so the caller gets no per-row result.
     */
    private void insertDeviceClassInfo(ArrayList<DeviceClassInfo> deviceClassInfoList) {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        // If any record throws, the loop stops there, the error is logged, and the records after
        // it are not inserted.
        try {

            for (DeviceClassInfo infoData : deviceClassInfoList) {
                ContentValues deviceClassInfoValues = new ContentValues();
                deviceClassInfoValues.put("Id",
                        infoData.getId());
                deviceClassInfoValues.put("Info",
                        infoData.getInfo());
                deviceClassInfoValues.put("Culture",
                        infoData.getCulture());
                deviceClassInfoValues.put("Type",
                        infoData.getType());
                deviceClassInfoValues.put("CreatedDate",
                        infoData.getCreatedDate());
                deviceClassInfoValues.put("CreatedBy",
                        infoData.getCreatedBy());
                deviceClassInfoValues.put("UpdatedDate",
                        infoData.getUpdatedDate());
                deviceClassInfoValues.put("UpdatedBy",
                        infoData.getUpdatedBy());
                deviceClassInfoValues.put("DeletedDate",
                        infoData.getDeletedDate());
                deviceClassInfoValues.put("DeletedBy",
                        infoData.getDeletedBy());
                deviceClassInfoValues.put("IsDeleted",
                        infoData.isIsDeleted());
                deviceClassInfoValues.put("Revision",
                        infoData.getRevision());

                db.insert("DeviceClassInfo", null,
                        deviceClassInfoValues);
            }
        } catch (Exception e) {
            log.error("insertDeviceClassInfo() - " + e);
        } finally {
            // Closes only when a database was obtained and is still open, so a failed open does
            // not lead to a second close.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }

    /**
     * Overwrites every column except Id, which serves as the match key. A record whose Id is no
     * longer in the table changes nothing.
     */
    private void updateDeviceClassInfo(ArrayList<DeviceClassInfo> deviceClassInfoList) {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        try {
            for (DeviceClassInfo infoData : deviceClassInfoList) {
                ContentValues deviceClassInfoValues = new ContentValues();
                deviceClassInfoValues.put("Info",
                        infoData.getInfo());
                deviceClassInfoValues.put("Culture",
                        infoData.getCulture());
                deviceClassInfoValues.put("Type",
                        infoData.getType());
                deviceClassInfoValues.put("CreatedDate",
                        infoData.getCreatedDate());
                deviceClassInfoValues.put("CreatedBy",
                        infoData.getCreatedBy());
                deviceClassInfoValues.put("UpdatedDate",
                        infoData.getUpdatedDate());
                deviceClassInfoValues.put("UpdatedBy",
                        infoData.getUpdatedBy());
                deviceClassInfoValues.put("DeletedDate",
                        infoData.getDeletedDate());
                deviceClassInfoValues.put("DeletedBy",
                        infoData.getDeletedBy());
                deviceClassInfoValues.put("IsDeleted",
                        infoData.isIsDeleted());
                deviceClassInfoValues.put("Revision",
                        infoData.getRevision());

                // The Id is passed as a bound argument. For example, an Id of 42 becomes the
                // string "42" for "Id=?".
                db.update("DeviceClassInfo",
                        deviceClassInfoValues,
                        "Id=?",
                        new String[]{String.valueOf(infoData.getId())});
            }
        } catch (Exception e) {
            log.error("updateDeviceClassInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }

    /**
     * Returns how many rows carry this Id. The result is 0 both when none exist and when the query
     * fails, and in both cases the caller treats the record as new.
     */
    private int checkDeviceClassInfoAlreadyExists(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        Cursor cursor = null;
        int totalCount = 0;
        try {

            String selection = "Id=?";
            String[] selectionargs = {String.valueOf(id)};
            // The column is looked up later by the literal name "COUNT(*)", so the string must
            // match the result column name exactly.
            String[] columns = {"COUNT(*)"};
            cursor = db.query("DeviceClassInfo",
                    columns, selection, selectionargs, null, null, null);
            if (cursor != null) {
                // A COUNT query yields one row, so this reads that row's single value.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(columns[0]);
                    totalCount = cursor.getInt(index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("checkDeviceClassInfoAlreadyExists() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return totalCount;
    }

    /**
     * Returns the Info text of the most recently created non-deleted row for the current language,
     * or "" when nothing matches or the query fails. The selection has no Type condition, so the
     * result depends only on culture, the deleted flag and CreatedDate.
     */
    public String getScaleInfo() {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        String info = "";
        Cursor cursor = null;
        try {
            // Both sides are lowercased, so a stored Culture of "EN-us" matches a LANGUAGE of
            // "en-US".
            String selection2 = "Lower(Culture)=? AND IsDeleted=?";
            String[] selectionargs2 = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0)};
            String[] columns2 = {"Info"};
            // CreatedDate DESC with a limit of "1" keeps only the newest matching row.
            cursor = db.query("DeviceClassInfo",
                    columns2, selection2, selectionargs2, null, null,
                    "CreatedDate DESC", "1");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // With the limit of one row, this loop appends at most a single Info value to
                    // the empty starting string.
                    while (!cursor.isAfterLast()) {
                        int columnIndex2 = cursor.getColumnIndex(columns2[0]);
                        info = info + cursor.getString(columnIndex2);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getScaleInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return info;
    }

    /**
     * Runs the same culture and deleted-flag query as getScaleInfo and also returns "" when
     * nothing matches. Only the log label differs.
     */
    public String getBloodpressureInfo() {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        String info = "";
        Cursor cursor = null;
        try {
            String selection2 = "Lower(Culture)=? AND IsDeleted=?";
            String[] selectionargs2 = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0)};
            String[] columns2 = {"Info"};
            cursor = db.query("DeviceClassInfo",
                    columns2, selection2, selectionargs2, null, null,
                    "CreatedDate DESC", "1");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int columnIndex2 = cursor.getColumnIndex(columns2[0]);
                        info = info + cursor.getString(columnIndex2);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getBloodpressureInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return info;
    }

    /**
     * Runs the same culture and deleted-flag query as getScaleInfo and also returns "" when
     * nothing matches. Only the log label differs.
     */
    public String getGlucoseInfo() {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        String info = "";
        Cursor cursor = null;
        try {
            String selection2 = "Lower(Culture)=? AND IsDeleted=?";
            String[] selectionargs2 = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0)};
            String[] columns2 = {"Info"};
            cursor = db.query("DeviceClassInfo",
                    columns2, selection2, selectionargs2, null, null,
                    "CreatedDate DESC", "1");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int columnIndex2 = cursor.getColumnIndex(columns2[0]);
                        info = info + cursor.getString(columnIndex2);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getGlucoseInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return info;
    }

    /**
     * Like getScaleInfo, but also restricts the rows to the given Type. Errors from this method
     * are logged under the label "getActivityInfo()".
     */
    public String getDeviceClassInfo(String deviceClassInfoType) {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        String info = "";
        Cursor cursor = null;
        try {
            // Type is compared exactly, so unlike Culture its case must match the stored value.
            String selection2 = "Lower(Culture)=? AND IsDeleted=? AND Type = ?";
            String[] selectionargs2 = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0),
                    deviceClassInfoType};
            String[] columns2 = {"Info"};
            cursor = db.query("DeviceClassInfo",
                    columns2, selection2, selectionargs2, null, null,
                    "CreatedDate DESC", "1");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int columnIndex2 = cursor.getColumnIndex(columns2[0]);
                        info = info + cursor.getString(columnIndex2);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getActivityInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return info;
    }
}
