/*
 * Keeps the local "DeviceClassInformation" SQLite table in step with a list of
 * DeviceClassInformation records. processDeviceClassInformationList counts existing rows per Id to
 * sort the records into inserts and updates, applies them, then empties the caller's list. Every
 * database step gets its connection from the DatabaseManager singleton and, in a finally block,
 * closes it if still open. Failures are logged and swallowed, and this class offers no read method
 * for the stored text.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.DeviceClassInformation;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceClassInformationDataHelper {

    private static final String TAG = "DeviceClassInformationDataHelper";

    private final Logger log = LoggerFactory.getLogger(DeviceClassInformationDataHelper.class);
    private Context mContext;

    public DeviceClassInformationDataHelper(Context context) {
        mContext = context;
    }

    /**
     * Upserts each record. For example, with input Ids 3 and 7 where only 7 exists, 3 is inserted
     * and 7 is updated. All checks precede the writes, so a new Id repeated in the input is queued
     * for insert twice.
     */
    public void processDeviceClassInformationList(ArrayList<DeviceClassInformation> deviceClassInformationList) {

        ArrayList<DeviceClassInformation> insertDeviceClassInformationList = new ArrayList<>();
        ArrayList<DeviceClassInformation> updateDeviceClassInformationList = new ArrayList<>();

        for (DeviceClassInformation deviceClassInformation : deviceClassInformationList) {
            // A positive count means a row with this Id is already stored.
            if (checkDeviceClassInformationAlreadyExists(deviceClassInformation.getId()) > 0) {
                updateDeviceClassInformationList.add(deviceClassInformation);
            } else {
                insertDeviceClassInformationList.add(deviceClassInformation);
            }
        }

        // Inserts are applied before updates, and each list is handled under its own open and
        // close of the database.
        insertDeviceClassInformation(insertDeviceClassInformationList);
        updateDeviceClassInformation(updateDeviceClassInformationList);

        // The caller's list is emptied here, so it cannot be reused after the call.
        deviceClassInformationList.clear();
        insertDeviceClassInformationList.clear();
        updateDeviceClassInformationList.clear();
    }

    /**
     * Stores all twelve fields, including Id, as new rows. A thrown exception ends the loop and
     * leaves the remaining records unwritten.
     */
    private void insertDeviceClassInformation(ArrayList<DeviceClassInformation> deviceClassInformationList) {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        try {

            for (DeviceClassInformation infoData : deviceClassInformationList) {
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

                // The row id returned by insert is discarded.
                db.insert("DeviceClassInformation", null,
                        deviceClassInfoValues);
            }
        } catch (Exception e) {
            log.error("insertDeviceClassInformation() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }

    /**
     * Rewrites every column except Id for rows whose Id matches. A record with no stored row
     * changes nothing.
     */
    private void updateDeviceClassInformation(ArrayList<DeviceClassInformation> deviceClassInformationList) {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        try {
            for (DeviceClassInformation infoData : deviceClassInformationList) {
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

                // The Id is bound as text, for example 7 becomes "7".
                db.update("DeviceClassInformation",
                        deviceClassInfoValues,
                        "Id=?",
                        new String[]{String.valueOf(infoData.getId())});
            }
        } catch (Exception e) {
            log.error("updateDeviceClassInformation() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }

    /**
     * Returns the number of rows with this Id. It returns 0 when none exist or when the query
     * fails, which sends the record down the insert path.
     */
    private int checkDeviceClassInformationAlreadyExists(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        Cursor cursor = null;
        int totalCount = 0;
        try {

            String selection = "Id=?";
            String[] selectionargs = {String.valueOf(id)};
            String[] columns = {"COUNT(*)"};
            cursor = db.query("DeviceClassInformation",
                    columns, selection, selectionargs, null, null, null);
            // COUNT(*) returns a single row, and its column is read back by the name "COUNT(*)".
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(columns[0]);
                    totalCount = cursor.getInt(index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("checkDeviceClassInformationAlreadyExists() - " + e);
        } finally {
            // The close is skipped if the database was never obtained or is already closed.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return totalCount;
    }

}
