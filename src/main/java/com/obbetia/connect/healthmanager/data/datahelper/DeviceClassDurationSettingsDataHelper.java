/*
 * Reads the morning and evening time windows (duration label, start and end time) set for a device
 * class of the current user, Constants.USER_ID, from the DeviceClassDurationSettings table. The
 * single-window getters each run the full list query and pick the first row whose Duration equals
 * the matching enum label.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceClassDurationSettingsDataHelper {

    private final String TAG = DeviceClassDurationSettingsDataHelper.class.getSimpleName();
    /** Log instance for logging into file */
    private final Logger log = LoggerFactory.getLogger(DeviceClassDurationSettingsDataHelper.class);

    private Context context;


    public DeviceClassDurationSettingsDataHelper(Context context){
        this.context = context;
    }

    /**
     * Returns the first row labelled Morning, or null if none. Each call queries the database
     * again.
     */
    public DeviceClassDurationSetting getMorningDeviceClassDurationSettings(int deviceClassId) {
        ArrayList<DeviceClassDurationSetting> list = getMorningEveningDeviceClassDurationSettings(deviceClassId);
        for (DeviceClassDurationSetting item : list) {
            if (Enumeration.DeviceClassesDuration.Morning.getDuration().equals(item.getDuration()))
                return item;
        }
        return null;
    }

    /**
     * Works like the morning getter but matches the Evening label, returning null when no row has
     * it.
     */
    public DeviceClassDurationSetting getEveningDeviceClassDurationSettings(int deviceClassId) {
        ArrayList<DeviceClassDurationSetting> list = getMorningEveningDeviceClassDurationSettings(deviceClassId);
        for (DeviceClassDurationSetting item : list) {
            if (Enumeration.DeviceClassesDuration.Evening.getDuration().equals(item.getDuration()))
                return item;
        }
        return null;
    }


    /**
     * Returns every row with isDeleted = 0 for this user and device class, in the order SQLite
     * yields them. The result is an empty list when no rows match or the query fails, because the
     * error is only logged.
     */
    public ArrayList<DeviceClassDurationSetting> getMorningEveningDeviceClassDurationSettings(int deviceClassId) {
        ArrayList<DeviceClassDurationSetting> objArrDeviceClassDuration = new ArrayList<DeviceClassDurationSetting>();
        Cursor cursor = null;
        SQLiteDatabase objSqLiteDatabase = null;
        try {
            objSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            // define the query
            String query = "select StartTime, EndTime, Duration from DeviceClassDurationSettings where isDeleted = 0 and userId = ? and deviceClassId = ?";
            // The user id and device class id are bound as string arguments in that order,
            // matching the two placeholders.
            cursor = objSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(Constants.USER_ID), String.valueOf(deviceClassId)});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // The constructor takes Duration first, then StartTime, then EndTime.
                        DeviceClassDurationSetting item = new DeviceClassDurationSetting(cursor.getString(cursor.getColumnIndex("Duration")),cursor.getString(cursor.getColumnIndex("StartTime")),cursor.getString(cursor.getColumnIndex("EndTime")));
                        objArrDeviceClassDuration.add(item);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + "_getMorningEveningDeviceClassDurationSettings - ex:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            // The database is released through DatabaseManager in finally, whether or not the
            // query succeeded.
            if (objSqLiteDatabase != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return objArrDeviceClassDuration;
    }

}
