/*
 * Stores per-user goals by device class and answers which goal applied at a given time. The static
 * readers all go through selectGoal, which returns the single row with the latest StartDate, with
 * higher id breaking ties. Replacing a goal means closing the open row of the class through
 * updateLastGoalSettingRecord, which sets EndDate via updateGoalSettingRecord, and inserting the
 * new row through insertGoalSettingsRecord. The new row may be inserted first, because
 * shouldInsert keeps it from being closed. After each insert or close, manageHistory snapshots the
 * row into SynchronizationQueue. Every method pairs DatabaseManager.openDatabase with
 * closeDatabase.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads and writes the GoalSettings table. Each goal row belongs to one user and one device class
 * (the DeviceClassesName value, e.g. "Scale"), holds its goal as JSON text and is valid from
 * StartDate until EndDate; an open goal has no EndDate. A new goal closes the previous one of its
 * class. Every change is also queued in SynchronizationQueue for the cloud sync.
 */
public class GoalSettingsDataHelper {

    private static final String TAG = "GoalSettingsDataHelper";
    private static final Logger log = LoggerFactory.getLogger(GoalSettingsDataHelper.class);
    private static final String TABLE_NAME = "GoalSettings";
    /**
     * Marker placed inside every goal Source string; getUpdatedSource splits a Source on its first
     * occurrence.
     */
    private static final String GOAL_SETTINGS_GOS = "GOS";

    /**
     * Used only by manageHistory for CommonDataHelper.getJSONString, which is why the readers can
     * stay static.
     */
    private Context context;

    public GoalSettingsDataHelper(Context context) {
        this.context = context;
    }

    /**
     * The newest goal of this class for Constants.USER_ID, open or closed, or null when the user
     * never set one.
     */
    public static GoalSettings getGoalSettingsData(String deviceClass) {
        // No date filter, so when the newest goal has been closed, that closed row is returned
        // rather than an older open one.
        return selectGoal("UserId=? AND DeviceClass=? AND ifnull(IsDeleted,0)=0",
                new String[]{String.valueOf(Constants.USER_ID), deviceClass});
    }

    /**
     * The goal of this class that was valid at dateTime (a "yyyy-MM-dd HH:mm:ss" or ISO time), or
     * null.
     */
    public static GoalSettings getGoalSettingsData(String dateTime, String deviceClass) {
        return getGoalSettingsData(dateTime, deviceClass, true);
    }

    /**
     * The goal of this class valid at dateTime; with isTimeSpecific false the whole day of
     * dateTime counts, so a goal set later that day is found too. Null when there is none.
     */
    public static GoalSettings getGoalSettingsData(String dateTime, String deviceClass, boolean isTimeSpecific) {
        // Switches between comparing full times and whole days. Example: a goal started at 18:00
        // and queried at 10:00 the same day fails the datetime comparison but passes the date one.
        String time = isTimeSpecific ? "datetime" : "date";
        // dateTime is bound twice because both placeholders need it; a null or empty EndDate
        // counts as still open. If ranges overlap, selectGoal's ordering picks the later start.
        return selectGoal("UserId=? AND DeviceClass=? AND ifnull(IsDeleted,0)=0 AND " + time + "(StartDate) <= " + time
                        + "(?) AND (ifnull(EndDate,'')='' OR " + time + "(EndDate) >= " + time + "(?))",
                new String[]{String.valueOf(Constants.USER_ID), deviceClass, dateTime, dateTime});
    }

    /**
     * The goal that a badge of the day measurementDateTime is measured against, as
     * getGoalSettingsData(String, String, boolean) finds it.
     */
    public static GoalSettings getGoalSettingsDataForTargetForBadge(String measurementDateTime, String deviceClass, boolean isTimeSpecific) {
        return getGoalSettingsData(measurementDateTime, deviceClass, isTimeSpecific);
    }

    private static GoalSettings selectGoal(String selection, String[] selectionArgs) {
        GoalSettings goalSettings = null;
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // datetime() makes the StartDate values compare as times rather than raw text; limit
            // "1" keeps only the top row.
            cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null,
                    "datetime(StartDate) DESC, id DESC", "1");
            // When no row matches, goalSettings stays null, and so does it when the query throws,
            // since the error is only logged.
            if (cursor.moveToFirst()) {
                goalSettings = new GoalSettings();
                goalSettings.setId(cursor.getInt(cursor.getColumnIndex("id")));
                goalSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                goalSettings.setDeviceClass(cursor.getString(cursor.getColumnIndex("DeviceClass")));
                goalSettings.setGoal(cursor.getString(cursor.getColumnIndex("Goal")));
                goalSettings.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
                goalSettings.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
                goalSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                goalSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                goalSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                goalSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                goalSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                goalSettings.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                goalSettings.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
            }
        } catch (Exception e) {
            log.error(TAG + " selectGoal", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs even after an exception, so every openDatabase above is matched.
            DatabaseManager.getInstance().closeDatabase();
        }
        return goalSettings;
    }

    /**
     * Every goal of Constants.USER_ID as triples of StartDate, EndDate and Goal, oldest first.
     */
    public ArrayList<String> getGoalSettingsDatesForDeviceClass() {
        ArrayList<String> dates = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // Covers all device classes of the user, ordered by start time and then insertion id.
            cursor = database.query(TABLE_NAME, new String[]{"StartDate", "EndDate", "Goal"},
                    "UserId=? AND ifnull(IsDeleted,0)=0", new String[]{String.valueOf(Constants.USER_ID)},
                    null, null, "datetime(StartDate), id");
            while (cursor.moveToNext()) {
                dates.add(cursor.getString(0));
                // An empty EndDate becomes null, so open goals read the same whether the column
                // held NULL or ''.
                dates.add(cursor.isNull(1) || cursor.getString(1).isEmpty() ? null : cursor.getString(1));
                dates.add(cursor.getString(2));
            }
        } catch (Exception e) {
            log.error(TAG + " getGoalSettingsDatesForDeviceClass", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return dates;
    }

    /**
     * Inserts one goal row and queues it; returns the new id, or -1 when the insert fails.
     */
    public int insertGoalSettingsRecord(ContentValues values) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int id = -1;
        try {
            // Overrides any caller value, so the new row always passes the ifnull(IsDeleted,0)=0
            // filters.
            values.put("IsDeleted", 0);
            // SQLiteDatabase.insert returns -1 on failure, so only a real row id (>0) is queued.
            id = (int) database.insert(TABLE_NAME, null, values);
            if (id > 0) {
                manageHistory(id);
            }
        } catch (Exception e) {
            log.error(TAG + " insertGoalSettingsRecord", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return id;
    }

    /**
     * Writes values into the open goal of this class: the row whose Source is updatedSource, else
     * the newest open one. With shouldInsert the goal inserted just before (Source =
     * values' UpdatedSource) is left out. Returns the id of the changed row, or 0 when no goal is
     * open.
     */
    public int updateGoalSettingRecord(ContentValues values, String deviceClass, boolean shouldInsert, String updatedSource) {
        int rowId = 0;
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            String newSource = values.getAsString("UpdatedSource");
            // Only open goals of the user and class are candidates. With shouldInsert, SQL's <>
            // also drops rows whose Source is NULL.
            String selection = "UserId=? AND DeviceClass=? AND ifnull(IsDeleted,0)=0 AND ifnull(EndDate,'')=''"
                    + (shouldInsert ? " AND Source<>?" : "");
            // String.valueOf turns a missing UpdatedSource into the text "null", which is then
            // compared against Source.
            String[] args = shouldInsert
                    ? new String[]{String.valueOf(Constants.USER_ID), deviceClass, String.valueOf(newSource)}
                    : new String[]{String.valueOf(Constants.USER_ID), deviceClass};
            cursor = database.query(TABLE_NAME, new String[]{"id", "Source"}, selection, args, null, null,
                    "datetime(StartDate) DESC, id DESC");
            // Rows come newest first; the first row is the default and any row whose Source equals
            // updatedSource replaces it. Example: ids 9 (A), 7 (B), 4 (B) with updatedSource B
            // give 9, then 7, then 4, so the oldest match wins. TextUtils.equals makes a null
            // updatedSource match a null Source.
            while (cursor.moveToNext()) {
                if (rowId == 0 || TextUtils.equals(cursor.getString(1), updatedSource)) {
                    rowId = cursor.getInt(0);
                }
            }
            if (rowId > 0) {
                // The update count is not checked; rowId is returned as long as a row was
                // selected.
                database.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(rowId)});
            }
        } catch (Exception e) {
            log.error(TAG + " updateGoalSettingRecord", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowId;
    }

    /**
     * Closes the open goal of this class one second before newStartDate, marks it as followed by
     * source and queues it. Returns the closed row's id; 0 closed rows give 1, as the goal screens
     * read any result above 0 as done.
     */
    public int updateLastGoalSettingRecord(boolean shouldInsert, Date newStartDate, String source, String updatedSource,
                                           String globalTime, String deviceClass) {
        return updateLastGoalSettingRecord(true, shouldInsert, newStartDate, source, updatedSource, globalTime, deviceClass);
    }

    /**
     * As above; with shouldSubtractSecond false the old goal ends at newStartDate itself.
     */
    public int updateLastGoalSettingRecord(boolean shouldSubtractSecond, boolean shouldInsert, Date newStartDate, String source,
                                           String updatedSource, String globalTime, String deviceClass) {
        Calendar calendar = Calendar.getInstance();
        // Example: a new start of 08:00:00 gives the old goal an EndDate of 07:59:59, so a
        // datetime lookup at 08:00:00 matches only the new goal. Without the subtraction both
        // match, and selectGoal picks the later start.
        calendar.setTime(newStartDate);
        if (shouldSubtractSecond) {
            calendar.add(Calendar.SECOND, -1);
        }
        ContentValues values = new ContentValues();
        values.put("EndDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calendar.getTime()));
        values.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        values.put("UpdatedSource", source);
        // A null globalTime is replaced by the current time in the UTC format constant.
        values.put("GlobalTime", globalTime != null ? globalTime : Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
        // source goes in as UpdatedSource, which is the value excluded when shouldInsert is true.
        int updatedRowId = updateGoalSettingRecord(values, deviceClass, shouldInsert, updatedSource);
        if (updatedRowId > 0) {
            manageHistory(updatedRowId);
        }
        // updateGoalSettingRecord returns only 0 or a row id, so this maps 0 to 1 and passes ids
        // through.
        return updatedRowId <= 0 ? updatedRowId + 1 : updatedRowId;
    }

    /**
     * The highest goal id of all users; the goal screens number the next Source from it.
     */
    public int getGoalSettingsMaxValue() {
        int max = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Spans all users and deleted rows. On an empty table max(id) is NULL and the cursor reads
        // it as 0, so getSourceNew numbers from 1.
        Cursor cursor = database.rawQuery("select max(id) from " + TABLE_NAME, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    /**
     * App type and version, device id, "GOS" and the record number.
     */
    public String getSource(String recordNumber) {
        // Parts are joined with no separators, so recordNumber "12" ends the string in "GOS12".
        return String.format("%s%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, GOAL_SETTINGS_GOS,
                recordNumber);
    }

    /**
     * The Source for the next goal row: the record number follows the highest id.
     */
    public String getSourceNew() {
        // Reads the max id at call time, so it must be called before the row it names is inserted.
        return getSource(String.valueOf(getGoalSettingsMaxValue() + 1));
    }

    /**
     * Re-stamps a goal Source with this install's app type, version and device id, keeping
     * everything from "GOS" on. A source without "GOS" is returned as given.
     */
    public String getUpdatedSource(String source) {
        // The prefix before the first "GOS" is replaced. Example: "oldprefixGOS5" becomes the
        // current app type, version and device id followed by "GOS5".
        if (!TextUtils.isEmpty(source) && source.contains(GOAL_SETTINGS_GOS)) {
            return String.format("%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID,
                    source.substring(source.indexOf(GOAL_SETTINGS_GOS)));
        }
        return source;
    }

    /**
     * Queues a normal entry with Resync 0.
     */
    public void manageHistory(int goalSettingsId) {
        manageHistory(goalSettingsId, 0);
    }

    /**
     * Queues the goal row with this id for the cloud sync.
     */
    public void manageHistory(int goalSettingsId, int resync) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Reads the row after the change, so the queued JSON carries the new EndDate or
            // values.
            cursor = database.rawQuery("Select * from " + TABLE_NAME + " Where id=?", new String[]{String.valueOf(goalSettingsId)});
            String data = CommonDataHelper.getJSONString(context, cursor, TABLE_NAME);
            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TableName", TABLE_NAME);
            values.put("RecordData", data);
            values.put("Resync", resync);
            // The insert result is not checked; a failed insert leaves no queue entry and logs
            // nothing.
            database.insert("SynchronizationQueue", null, values);
        } catch (Exception e) {
            log.error(TAG + " manageHistory", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
