package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForAS95;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForAS98;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.AutoPulse;
import com.obbetia.connect.healthmanager.core.json.AutoSleep;
import com.obbetia.connect.healthmanager.core.json.DisplaySettings;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.HeartRate;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserSynchronizationSettings;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.google.gson.Gson;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the Context for CommonDataHelper.getJSONString and for building a second helper in
 * removeDeviceData; all table access goes through the DatabaseManager singleton, so an instance
 * holds no database handle of its own.
 */
public class SettingsDataHelper {
    private static final String TAG = SettingsDataHelper.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsDataHelper.class);
    private Context ctx;
    /**
     * Preferences file "isDeviceAS95" holding the flags isAS87Alarm, isAS95Alarm, isAS97Alarm,
     * isAS98Alarm and isAS99Alarm. While a checked flag is true, alarm JSON is read or written as
     * ASAlarmForAS95 or ASAlarmForAS98 instead of ASAlarm, and most of those paths then commit the
     * flags back to false, so a flag set elsewhere usually steers only the next alarm read or
     * write.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;

    public SettingsDataHelper(Context context) {
        this.ctx = context;
        // Mode 0 is Context.MODE_PRIVATE; every flag read below passes false as the default, so a
        // flag that was never written counts as false.
        sharedPreferencesForAlarm = context.getSharedPreferences("isDeviceAS95", 0);
    }

    /**
     * This function will return Activity Sensor settings for user
     *
     * @return Activity Sensor settings record of user
     */
    public ActivitySensorSettings getActivitySensorSettingsForUser(int userId) {
        // Returns a new object even when no row matches or the query throws, so callers always get
        // a non-null result; with no row, every field keeps the model's defaults.
        ActivitySensorSettings activitySensorSettings = new ActivitySensorSettings();
        Cursor cursorActivitySensorSettings = null;
        DatabaseManager manager;

        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();

            // The id goes in through %d, so only an integer reaches the SQL text; if several rows
            // share the UserId, only the first row the cursor returns is mapped.
            cursorActivitySensorSettings = database.rawQuery(String.format("SELECT * FROM ASSettings where UserId = %d", userId), null);
            if (cursorActivitySensorSettings != null && cursorActivitySensorSettings.getCount() > 0) {
                // A fresh cursor sits before the first row, so moveToFirst is needed before any
                // getInt or getString call.
                cursorActivitySensorSettings.moveToFirst();

                activitySensorSettings.setASSettingsID(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("ASSettingsID")));
                activitySensorSettings.setUserId(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("UserId")));
                activitySensorSettings.setGoalSteps(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("GoalSteps")));
                activitySensorSettings.setWeightPound(cursorActivitySensorSettings.getFloat(cursorActivitySensorSettings.getColumnIndex("WeightPound")));
                activitySensorSettings.setWeightKg(cursorActivitySensorSettings.getFloat(cursorActivitySensorSettings.getColumnIndex("WeightKg")));
                activitySensorSettings.setStrideWalkCM(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideWalkCm")));
                activitySensorSettings.setStrideWalkFt(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideWalkFt")));
                activitySensorSettings.setStrideWalkInch(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideWalkInch")));
                activitySensorSettings.setStrideRunCM(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideRunCm")));
                activitySensorSettings.setStrideRunFt(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideRunFt")));
                activitySensorSettings.setStrideRunInch(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideRunInch")));

                activitySensorSettings.setCreatedDate(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("CreatedDate")));
                activitySensorSettings.setUpdatedDate(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("UpdatedDate")));
                activitySensorSettings.setRevision(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("Revision")));
                activitySensorSettings.setDeletedDate(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("DeletedDate")));
                // Integer flag columns become booleans through > 0, so any positive stored value
                // counts as true and 0 counts as false; the same rule applies to IsNewRecord,
                // AlarmStatus and Over100PctGoal below.
                activitySensorSettings.setIsDeleted(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("IsDeleted")) > 0);
                activitySensorSettings.setGlobalTime(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("GlobalTime")));
                activitySensorSettings.setIsNewRecord(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("IsNewRecord")) > 0);
                activitySensorSettings.setSource(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("Source")));
                activitySensorSettings.setUpdatedSource(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("UpdatedSource")));
                activitySensorSettings.setGoalUnit(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("GoalUnit")));
                activitySensorSettings.setGoalSleep(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("GoalSleep")));
                activitySensorSettings.setAlarmStatus(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("AlarmStatus")) > 0);
                activitySensorSettings.setAlarmHour(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("AlarmHour")));
                activitySensorSettings.setAlarmMinute(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("AlarmMinute")));
                activitySensorSettings.setMacAddress(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("MACAddress")));
                activitySensorSettings.setOver100PctGoal(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("Over100PctGoal")) > 0 ? true : false);
                activitySensorSettings.setCalorieBurnedPerStep(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("CalorieBurnedPerStep")));
                activitySensorSettings.setBMR(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("BMR")));
                activitySensorSettings.setCalorieGoal(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("CalorieGoal")));
            }
            if (cursorActivitySensorSettings != null && !cursorActivitySensorSettings.isClosed()) {
                cursorActivitySensorSettings.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getActivitySensorSettingsForUser", e);
        } finally {
            // The finally block hands the database back to DatabaseManager whether or not the
            // query threw, balancing the openDatabase call above.
            DatabaseManager.getInstance().closeDatabase();
        }
        return activitySensorSettings;
    }

    /**
     * This function will return Activity Sensor settings by setting id
     *
     * @return Activity Sensor settings record of user
     */
    public ActivitySensorSettings getActivitySensorSettingsBySettingId(int asSettingId) {
        // Same column mapping as getActivitySensorSettingsForUser, but keyed on ASSettingsID; on
        // no match or on error the returned object holds only the model's defaults.
        ActivitySensorSettings activitySensorSettings = new ActivitySensorSettings();
        Cursor cursorActivitySensorSettings = null;
        DatabaseManager manager;

        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();

            cursorActivitySensorSettings = database.rawQuery(String.format("SELECT * FROM ASSettings where ASSettingsID = %d", asSettingId), null);
            if (cursorActivitySensorSettings != null && cursorActivitySensorSettings.getCount() > 0) {
                cursorActivitySensorSettings.moveToFirst();

                activitySensorSettings.setASSettingsID(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("ASSettingsID")));
                activitySensorSettings.setUserId(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("UserId")));
                activitySensorSettings.setGoalSteps(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("GoalSteps")));
                activitySensorSettings.setWeightPound(cursorActivitySensorSettings.getFloat(cursorActivitySensorSettings.getColumnIndex("WeightPound")));
                activitySensorSettings.setWeightKg(cursorActivitySensorSettings.getFloat(cursorActivitySensorSettings.getColumnIndex("WeightKg")));
                activitySensorSettings.setStrideWalkCM(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideWalkCm")));
                activitySensorSettings.setStrideWalkFt(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideWalkFt")));
                activitySensorSettings.setStrideWalkInch(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideWalkInch")));
                activitySensorSettings.setStrideRunCM(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideRunCm")));
                activitySensorSettings.setStrideRunFt(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideRunFt")));
                activitySensorSettings.setStrideRunInch(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("StrideRunInch")));

                activitySensorSettings.setCreatedDate(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("CreatedDate")));
                activitySensorSettings.setUpdatedDate(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("UpdatedDate")));
                activitySensorSettings.setRevision(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("Revision")));
                activitySensorSettings.setDeletedDate(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("DeletedDate")));
                activitySensorSettings.setIsDeleted(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("IsDeleted")) > 0);
                activitySensorSettings.setGlobalTime(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("GlobalTime")));
                activitySensorSettings.setIsNewRecord(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("IsNewRecord")) > 0);
                activitySensorSettings.setSource(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("Source")));
                activitySensorSettings.setUpdatedSource(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("UpdatedSource")));
                activitySensorSettings.setGoalUnit(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("GoalUnit")));
                activitySensorSettings.setGoalSleep(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("GoalSleep")));
                activitySensorSettings.setAlarmStatus(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("AlarmStatus")) > 0);
                activitySensorSettings.setAlarmHour(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("AlarmHour")));
                activitySensorSettings.setAlarmMinute(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("AlarmMinute")));
                activitySensorSettings.setMacAddress(cursorActivitySensorSettings.getString(cursorActivitySensorSettings.getColumnIndex("MACAddress")));
                activitySensorSettings.setOver100PctGoal(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("Over100PctGoal")) > 0 ? true : false);
                activitySensorSettings.setCalorieBurnedPerStep(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("CalorieBurnedPerStep")));
                activitySensorSettings.setBMR(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("BMR")));
                activitySensorSettings.setCalorieGoal(cursorActivitySensorSettings.getInt(cursorActivitySensorSettings.getColumnIndex("CalorieGoal")));
            }
            if (cursorActivitySensorSettings != null && !cursorActivitySensorSettings.isClosed()) {
                cursorActivitySensorSettings.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getActivitySensorSettingsBySettingId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return activitySensorSettings;
    }


    /**
     * This function insert new record in ASSettings table
     *
     * @param activitySensorSettings
     * @return
     */
    public int insertASSettings(ActivitySensorSettings activitySensorSettings) {
        // The return value is the new ASSettingsID from SQLiteDatabase.insert, cast to int: -1
        // when SQLite rejects the row, and 0 when an exception is thrown before the insert runs.
        DatabaseManager manager;
        int no = 0;

        try {
            manager = DatabaseManager.getInstance();

            SQLiteDatabase database = manager.openDatabase();
            // Guest sessions build the sync identity locally: Revision 1, IsNewRecord true and a
            // Source made of the app type and version, the app device id, "ASS" and a record
            // number. Other sessions write Revision 0 and IsNewRecord false and keep whatever
            // CreatedDate, GlobalTime and Source the caller set. Both branches mirror these values
            // into Constants.currentUserActivitySensorSettings so the shared in-memory copy
            // matches the inserted row.
            if (Constants.IS_GUEST) {
                String appTypeAndVersion, appDeviceId, prefix, recordNumber;
                appTypeAndVersion = Constants.APP_TYPE_AND_VERSION;
                appDeviceId = Constants.APP_DEVICE_ID;
                prefix = "ASS";
                // The record number derives from the current largest ASSettingsID through
                // Utilities.getRecordNumber; getASSettingsMaxCount does its own openDatabase and
                // closeDatabase while this method's openDatabase is still outstanding.
                recordNumber = Utilities.getRecordNumber(getASSettingsMaxCount());
                String asSettingsSource = appTypeAndVersion + appDeviceId + prefix + recordNumber;
                Date now = new Date();
                // Both stamps come from the same Date: CreatedDate in the device's zone as
                // "yyyy-MM-dd HH:mm:ss", GlobalTime in UTC with a 'T' separator. On a device two
                // hours ahead of UTC at 14:30:05 local, CreatedDate ends in " 14:30:05" and
                // GlobalTime ends in "T12:30:05".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                String createdDate = dateFormat.format(now);
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = dateFormat.format(now);

                activitySensorSettings.setCreatedDate(createdDate);
                activitySensorSettings.setGlobalTime(globalTime);
                activitySensorSettings.setSource(asSettingsSource);
                activitySensorSettings.setRevision(1);
                activitySensorSettings.setIsNewRecord(true);

                Constants.currentUserActivitySensorSettings.setCreatedDate(createdDate);
                Constants.currentUserActivitySensorSettings.setGlobalTime(globalTime);
                Constants.currentUserActivitySensorSettings.setSource(asSettingsSource);
                Constants.currentUserActivitySensorSettings.setRevision(1);
                Constants.currentUserActivitySensorSettings.setIsNewRecord(true);
            } else {
                activitySensorSettings.setRevision(0);
                activitySensorSettings.setIsNewRecord(false);

                Constants.currentUserActivitySensorSettings.setRevision(0);
                Constants.currentUserActivitySensorSettings.setIsNewRecord(false);
            }

            // Only the columns listed here are written; ASSettingsID is assigned by the insert,
            // and DeletedDate and IsDeleted are left out.
            ContentValues values = new ContentValues();
            values.put("UserId", activitySensorSettings.getUserId());
            values.put("GoalSteps", activitySensorSettings.getGoalSteps());
            values.put("WeightPound", activitySensorSettings.getWeightPound());
            values.put("WeightKg", activitySensorSettings.getWeightKg());
            values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
            values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
            values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
            values.put("StrideRunCm", activitySensorSettings.getStrideRunCM());
            values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
            values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());

            values.put("CreatedDate", activitySensorSettings.getCreatedDate());
            values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());

            values.put("Revision", activitySensorSettings.getRevision());
            values.put("GlobalTime", activitySensorSettings.getGlobalTime());
            // ContentValues booleans are bound as 1 or 0, which the readers turn back into
            // booleans with > 0.
            values.put("IsNewRecord", activitySensorSettings.getIsNewRecord());
            values.put("Source", activitySensorSettings.getSource());
            values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());

            values.put("GoalUnit", activitySensorSettings.getGoalUnit());
            values.put("GoalSleep", activitySensorSettings.getGoalSleep());

            // Alarm values are no longer kept in ASSettings
            values.put("AlarmStatus", false);
            values.put("AlarmHour", 0);
            values.put("AlarmMinute", 0);
            values.put("MACAddress", "");
            values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
            values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());
            // BMR is not taken from the object: it is recomputed from WeightKg through
            // Utilities.calculateMifflinBMRWithWeightKG with its second argument false, so any BMR
            // the caller set is not stored.
            values.put("BMR", Utilities.calculateMifflinBMRWithWeightKG(activitySensorSettings.getWeightKg(), false));
            values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());
            no = (int) database.insert("ASSettings", null, values);
        } catch (Exception e) {
            log.error(TAG + ":insertASSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return no;
    }

    public void insertASSettingsHistory(int userId) {
        // Queues the current user's ASSettings rows with resync 0.
        insertASSettingsHistory(userId, 0);
    }

    public void insertASSettingsHistory(int userId, int resync) {
        // The snapshot is built by insertSyncQueueHistory for Constants.USER_ID, and resync is
        // stored with the queue entry as given.
        insertSyncQueueHistory(resync, "ASSettings");
    }

    /**
     * This function update record in ASSettings table
     *
     * @param activitySensorSettings
     * @return
     */
    public int updateASSettings(ActivitySensorSettings activitySensorSettings) {
        // Returns the number of ASSettings rows changed: 0 when the argument is null, when nothing
        // matched, or when an exception was caught.
        DatabaseManager manager;
        int no = 0;
        try {
            if (activitySensorSettings != null) {
                // UpdatedSource keeps the part of Source from the first "ASS" onward and puts the
                // current app type, version and device id in front. Example: Source "p1d1ASS7"
                // with APP_TYPE_AND_VERSION "p2" and APP_DEVICE_ID "d2" gives "p2d2ASS7". A Source
                // without "ASS" makes indexOf return -1, substring throws, and the catch logs it
                // with no update made.
                if (activitySensorSettings.getSource() != null) {
                    int iEnd = activitySensorSettings.getSource().length();
                    int iStart = activitySensorSettings.getSource().indexOf("ASS");
                    activitySensorSettings.setUpdatedSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + activitySensorSettings.getSource().substring(iStart, iEnd));
                }
                Date now = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String updateDate = dateFormat.format(now);

                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = dateFormat.format(now);

                activitySensorSettings.setUpdatedDate(updateDate);
                activitySensorSettings.setGlobalTime(globalTime);
                // RevisionCount is incremented on the object, and the new count is copied into the
                // Revision of Constants.currentUserActivitySensorSettings together with the new
                // dates and UpdatedSource before the database write, so the shared copy changes
                // even if the update then matches no row.
                activitySensorSettings.setRevisionCount(activitySensorSettings.getRevisionCount() + 1);

                Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getUpdatedDate());
                Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
                Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
                Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevisionCount());

                manager = DatabaseManager.getInstance();
                SQLiteDatabase database = null;
                ContentValues values = new ContentValues();
                values.put("GoalSteps", activitySensorSettings.getGoalSteps());
                values.put("GoalUnit", activitySensorSettings.getGoalUnit());
                values.put("GoalSleep", activitySensorSettings.getGoalSleep());
                values.put("WeightPound", activitySensorSettings.getWeightPound());
                values.put("WeightKg", activitySensorSettings.getWeightKg());
                values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
                values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
                values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
                values.put("StrideRunCm", activitySensorSettings.getStrideRunCM());
                values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
                values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());

                // Alarm values are no longer kept in ASSettings
                values.put("AlarmStatus", false);
                values.put("AlarmHour", 0);
                values.put("AlarmMinute", 0);
                values.put("MACAddress", "");
                values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
                // As in insertASSettings, BMR is recomputed from WeightKg rather than copied from
                // the object.
                values.put("BMR", Utilities.calculateMifflinBMRWithWeightKG(activitySensorSettings.getWeightKg(), false));
                values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());

                values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());

                values.put("GlobalTime", activitySensorSettings.getGlobalTime());
                values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
                values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());

                database = manager.openDatabase();
                // The row is chosen by Constants.USER_ID, not by the object's UserId or
                // ASSettingsID, so every ASSettings row of the current user receives these values.
                String whereClause = "UserId=" + Constants.USER_ID;
                no = database.update("ASSettings", values, whereClause, null);

                // The sync-queue snapshot is added only when at least one row changed, so an
                // update that matched nothing queues nothing.
                if (no > 0) {
                    insertASSettingsHistory(Constants.USER_ID);
                }
            } else {
                log.error(TAG + ":updateASSettings", "settings => null");
            }

        } catch (Exception e) {
            log.error(TAG + ":updateASSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return no;
    }

    /**
     * Updates the ASSettings row that has the same source as the given settings.
     *
     * @param activitySensorSettings
     */
    public void updateASSettingsForSync(ActivitySensorSettings activitySensorSettings) {
        // Applies settings received through synchronization: all values, BMR, Revision,
        // UpdatedDate, GlobalTime and UpdatedSource included, are written as received with no new
        // stamps, and no SynchronizationQueue entry is made, so the received data is not queued to
        // be sent again.
        DatabaseManager manager;
        try {
            ContentValues values = new ContentValues();
            values.put("GoalSteps", activitySensorSettings.getGoalSteps());
            values.put("GoalUnit", activitySensorSettings.getGoalUnit());
            values.put("GoalSleep", activitySensorSettings.getGoalSleep());
            values.put("WeightPound", activitySensorSettings.getWeightPound());
            values.put("WeightKg", activitySensorSettings.getWeightKg());
            values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
            values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
            values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
            values.put("StrideRunCm", activitySensorSettings.getStrideRunCM());
            values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
            values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());

            // Alarm values are no longer kept in ASSettings
            values.put("AlarmStatus", false);
            values.put("AlarmHour", 0);
            values.put("AlarmMinute", 0);
            values.put("MACAddress", "");
            values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
            values.put("BMR", activitySensorSettings.getBMR());
            values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());

            values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
            values.put("Revision", activitySensorSettings.getRevision());
            values.put("GlobalTime", activitySensorSettings.getGlobalTime());
            values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
            values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());


            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();

            // The row is matched by Source through a bound argument; String.valueOf turns a null
            // Source into the text "null", which matches only a row whose Source is that text.
            database.update("ASSettings", values, "Source = ?",
                    new String[]{String.valueOf(activitySensorSettings.getSource())});
        } catch (Exception e) {
            log.error(TAG + ":updateASSettingsForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * This function return max count of ASSettingsID from ASSettings Table
     *
     * @return maximum ASSettingsID
     */
    public int getASSettingsMaxCount() {
        // Returns the largest ASSettingsID, the input for the record number of a new guest Source;
        // 0 when an exception is caught.
        DatabaseManager manager;
        int maxCount = 0;
        Cursor cursorASSettings = null;
        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();
            // An aggregate query returns exactly one row, so moveToFirst succeeds even on an empty
            // table, where max() yields NULL.
            cursorASSettings = database.rawQuery("select max(ASSettingsID) from ASSettings", null);

            if (cursorASSettings != null) {
                cursorASSettings.moveToFirst();
                maxCount = cursorASSettings.getInt(0);
            }
            if (cursorASSettings != null && !cursorASSettings.isClosed()) {
                cursorASSettings.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getASSettingsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return maxCount;
    }

    /**
     * This function return max count of ASDeviceSettings from ASDeviceSettings Table
     *
     * @return maximum ASDeviceSettingsId
     */
    public int getASDeviceSettingsMaxCount() {
        // Same as getASSettingsMaxCount for ASDeviceSettingsId; both insertASDeviceSettings
        // overloads use it to number the "ADS" Source.
        DatabaseManager manager;
        int maxCount = 0;
        Cursor cursorASDeviceSettings = null;
        try {

            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();
            cursorASDeviceSettings = database.rawQuery("select max(ASDeviceSettingsId) from ASDeviceSettings", null);

            if (cursorASDeviceSettings != null) {
                cursorASDeviceSettings.moveToFirst();
                maxCount = cursorASDeviceSettings.getInt(0);
            }

            if (cursorASDeviceSettings != null && !cursorASDeviceSettings.isClosed()) {
                cursorASDeviceSettings.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getASDeviceSettingsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return maxCount;
    }


    /**
     * This function update record in GlucoseSettings table
     *
     * @param glucoseSettings
     * @return
     */
    public int updateGlucoseSettings(GlucoseSettings glucoseSettings) {
        // Stamps the object, writes the display unit and the four target values for
        // Constants.USER_ID, and returns the number of rows changed. Any exception, from a null
        // Source, a Source without "GLS" or an unparsable target, is logged and leaves 0 with
        // nothing written.
        DatabaseManager manager;
        int no = 0;

        try {
            String appTypeAndVersion = Constants.APP_TYPE_AND_VERSION;
            String appDeviceId = Constants.APP_DEVICE_ID;
            String source = glucoseSettings.getSource();
            // Example: Source "p1d1GLS3" becomes "p2d2GLS3" when the current app type and version
            // is "p2" and the device id "d2".
            String sourceSuffix = source.substring(source.indexOf("GLS"), source.length());
            String updatedSource = appTypeAndVersion + appDeviceId + sourceSuffix;

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String updatedDate = dateFormat.format(now);

            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = dateFormat.format(now);

            glucoseSettings.setUpdatedDate(updatedDate);
            glucoseSettings.setGlobalTime(globalTime);
            glucoseSettings.setUpdatedSource(updatedSource);
            glucoseSettings.setRevisionCount(glucoseSettings.getRevisionCount() + 1);

            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = null;
            ContentValues values = new ContentValues();

            values.put("DisplayUnit", glucoseSettings.getDisplayUnit());
            // The model keeps the targets as strings; Float.parseFloat converts them, so "5.5" is
            // stored as 5.5, and a null or non-numeric string aborts the whole update before the
            // database is opened.
            values.put("TargetStartValue_mmol", Float.parseFloat(glucoseSettings.getTargetStartValue_mmol()));
            values.put("TargetEndValue_mmol", Float.parseFloat(glucoseSettings.getTargetEndValue_mmol()));
            values.put("TargetStartValue_mgdl", Float.parseFloat(glucoseSettings.getTargetStartValue_mgdl()));
            values.put("TargetEndValue_mgdl", Float.parseFloat(glucoseSettings.getTargetEndValue_mgdl()));

            values.put("UpdatedDate", glucoseSettings.getUpdatedDate());

            values.put("Revision", glucoseSettings.getRevision());
            values.put("GlobalTime", glucoseSettings.getGlobalTime());
            values.put("UpdatedSource", glucoseSettings.getUpdatedSource());

            database = manager.openDatabase();
            String whereClause = "UserId=" + Constants.USER_ID;
            no = database.update("GlucoseSettings", values, whereClause, null);

            // Only a changed row leads to a queue entry through insertGlucoseHistory.
            if (no > 0) {
                insertGlucoseHistory(Constants.USER_ID);
            }
        } catch (Exception e) {
            log.error(TAG + ":updateGlucoseSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return no;
    }

    /**
     * Puts the glucose settings of the current user into the synchronization queue
     */
    private void insertGlucoseHistory(int userId) {
        // Private shortcut that queues with resync 0.
        insertGlucoseHistory(userId, 0);
    }
    public void insertGlucoseHistory(int userId, int resync) {

        // Snapshots the GlucoseSettings rows of Constants.USER_ID through insertSyncQueueHistory,
        // storing resync with the queue entry.
        insertSyncQueueHistory(resync, "GlucoseSettings");
    }

    /**
     * get Glucose Settings for Glucose chart
     *
     * @return
     */
    public GlucoseSettings getGlucoseSettingsForUser() {

        // Reads the GlucoseSettings row of Constants.USER_ID; with no row or on error every field
        // keeps the model's defaults.
        GlucoseSettings glucoseSettings = new GlucoseSettings();
        Cursor cursor = null;
        DatabaseManager manager;

        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();
            cursor = database.rawQuery(String.format("SELECT * FROM GlucoseSettings where UserId = %d", Constants.USER_ID), null);
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                glucoseSettings.setDisplayUnit(cursor.getString(cursor.getColumnIndex("DisplayUnit")));

                // Floats are turned back into strings with String.valueOf, so a stored 100 comes
                // back as "100.0" and 5.5 as "5.5"; updateGlucoseSettings parses these again with
                // Float.parseFloat.
                glucoseSettings.setTargetStartValue_mmol(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"))));
                glucoseSettings.setTargetEndValue_mmol(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"))));
                glucoseSettings.setTargetStartValue_mgdl(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"))));
                glucoseSettings.setTargetEndValue_mgdl(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"))));

                glucoseSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                glucoseSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                glucoseSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                glucoseSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                glucoseSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                glucoseSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                glucoseSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                glucoseSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                glucoseSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getActivitySensorSettingsBySettingId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return glucoseSettings;
    }

    /**
     * For update glucose unit from Settings page of app
     *
     * @param unit
     */
    public int updateGlucoseUnit(String unit) {
        // Changes only DisplayUnit plus the sync stamps and returns the number of rows updated.
        // The database is opened before the try block, and any exception inside the block is
        // dropped without logging, leaving the result at 0.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int result = 0;
        try {
            Cursor cursor = database.rawQuery("Select * from GlucoseSettings Where UserId=" + Constants.USER_ID, null);

            // moveToFirst returns false when the user has no GlucoseSettings row, so nothing is
            // updated and 0 is returned.
            if (cursor != null && cursor.moveToFirst()) {

                Date now = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));//set Time Zone to get UTC/GMT Time.

                String source = cursor.getString(cursor.getColumnIndex("Source"));
                String updatedSource;
                // Same rebuild as in updateGlucoseSettings: the stored Source from "GLS" onward,
                // prefixed with the current app type, version and device id.
                updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("GLS"), source.length());

                // The shared Constants.DisplayUnit is set before the update runs, so it holds the
                // new unit even if the update changes no row.
                Constants.DisplayUnit = unit;
                ContentValues values = new ContentValues();
                values.put("DisplayUnit", unit);
                // UpdatedDate here uses the 'T' pattern in the device's zone, while GlobalTime
                // uses the same pattern in UTC; both come from one Date and differ only by the
                // zone offset.
                values.put("UpdatedDate", (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)).format(now));
                values.put("GlobalTime", dateFormat.format(now));
                values.put("UpdatedSource", updatedSource);

                // The update is scoped by Constants.USER_ID, the same filter as the read above,
                // and a queue entry follows only when a row changed.
                result = database.update("GlucoseSettings", values, "UserId=" + Constants.USER_ID, null);

                if (result > 0) {
                    insertGlucoseHistory(Constants.USER_ID);
                }
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * Moves the alarm time and MAC address still held in live ASSettings rows into new
     * ASDeviceSettings rows with device id AS80, then blanks those fields in ASSettings. Returns
     * true if at least one row was both inserted and blanked; false when nothing qualified or when
     * an exception was caught, even if earlier rows had already been moved.
     */
    public boolean migrateData() {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // Only rows with IsDeleted = 0 are read; a row whose MACAddress an earlier run already
            // blanked fails the length check below and is skipped, so running the migration again
            // does not duplicate it.
            cursor = database.rawQuery("SELECT * FROM ASSettings WHERE IsDeleted = 0", null);
            if (cursor != null && cursor.getCount() > 0) {

                Gson gson = new Gson();
                ASAlarm alarmASDeviceData = new ASAlarm();

                // moveToNext from the cursor's starting position visits every row, beginning with
                // the first.
                while (cursor.moveToNext()) {
                    String macAddress = cursor.getString(cursor.getColumnIndex("MACAddress"));
                    if (macAddress != null && macAddress.length() > 0) {

                        ContentValues asDeviceSettingsValues = new ContentValues();
                        asDeviceSettingsValues.put("UserId", cursor.getInt(cursor.getColumnIndex("UserId")));
                        asDeviceSettingsValues.put("MACAddress", macAddress);
                        asDeviceSettingsValues.put("DeviceId", Enumeration.Device.AS80.getValue());
                        // Every "ASS" in the ASSettings Source becomes "ADS", so the new device
                        // row keeps the same prefix and record number: "p1d1ASS7" becomes
                        // "p1d1ADS7".
                        String source = cursor.getString(cursor.getColumnIndex("Source")).replace("ASS", "ADS");
                        asDeviceSettingsValues.put("Source", source);

                        int hour, minute;
                        hour = cursor.getInt(cursor.getColumnIndex("AlarmHour"));
                        minute = cursor.getInt(cursor.getColumnIndex("AlarmMinute"));

                        String hourString, minuteString;

                        // Values below 10 get a leading zero: hour 7 and minute 5 become "07" and
                        // "05", hour 12 stays "12", giving the alarm time "07:05" or "12:05".
                        hourString = hour / 10 == 0 ? "0" + hour : "" + hour;
                        minuteString = minute / 10 == 0 ? "0" + minute : "" + minute;

                        // The list first holds four references to one empty ASAlarmTime, and the
                        // configured time is then inserted at index 0, so the alarm JSON carries
                        // five entries with the migrated time first.
                        ASAlarmTime asAlarmTime = new ASAlarmTime();

                        ArrayList<ASAlarmTime> asAlarmTimeList = new ArrayList<>();
                        asAlarmTimeList.add(asAlarmTime);
                        asAlarmTimeList.add(asAlarmTime);
                        asAlarmTimeList.add(asAlarmTime);
                        asAlarmTimeList.add(asAlarmTime);

                        asAlarmTime = new ASAlarmTime();
                        asAlarmTime.setTime(hourString + ":" + minuteString);

                        asAlarmTimeList.add(0, asAlarmTime);

                        alarmASDeviceData.setAlarms(asAlarmTimeList);

                        String alarmJSON = gson.toJson(alarmASDeviceData);
                        // Quotes are escaped to \" before storing, the form the ASDeviceSettings
                        // readers undo with replace before Gson parses; {"a":1} is stored as
                        // {\"a\":1}.
                        alarmJSON = alarmJSON.replace("\"", "\\\"");
                        asDeviceSettingsValues.put("Alarm", alarmJSON);

                        // SQLiteDatabase.insert returns -1 on failure, so only an inserted row
                        // leads to the queue entry, the update of the shared AS80 settings and the
                        // ASSettings reset.
                        int result1 = (int) database.insert("ASDeviceSettings", null, asDeviceSettingsValues);

                        if(result1 > -1) {

                            // An empty old MAC address is passed, so the queued snapshot carries
                            // no OldMACAddress.
                            insertASDeviceSettingsHistory("", result1);

                            Constants.currentUserAsDeviceSettingsForAS80.setUserId(asDeviceSettingsValues.getAsInteger("UserId"));
                            Constants.currentUserAsDeviceSettingsForAS80.setMACAddress(macAddress);
                            Constants.currentUserAsDeviceSettingsForAS80.setDeviceId(Enumeration.Device.AS80.getValue());
                            Constants.currentUserAsDeviceSettingsForAS80.setSource(source);
                            Constants.currentUserAsDeviceSettingsForAS80.setAlarm(alarmASDeviceData);

                            ContentValues contentValues = new ContentValues();

                            contentValues.put("AlarmStatus", false);
                            contentValues.put("AlarmHour", 0);
                            contentValues.put("AlarmMinute", 0);
                            contentValues.put("UDID", "");
                            contentValues.put("MACAddress", "");

                            // The reset targets the ASSettings row by its own ASSettingsID and
                            // also clears UDID.
                            int result2 = database.update("ASSettings", contentValues, "ASSettingsID = " + cursor.getInt(cursor.getColumnIndex("ASSettingsID")), null);

                            if (result2 > 0) {
                                Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
                                Constants.currentUserActivitySensorSettings.setAlarmHour(0);
                                Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
                                Constants.currentUserActivitySensorSettings.setMacAddress("");

                                // The ASSettings snapshot is queued for Constants.USER_ID,
                                // whatever UserId the migrated row had.
                                insertASSettingsHistory(Constants.USER_ID);
                                result = true;
                            }
                        }
                    }
                }
            }

            cursor.close();
        } catch (Exception ex) {
            log.error(TAG, "migrateData", ex);
            result = false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    public ASDeviceSettings getASDeviceSettingsByUserIdAndDeviceId(int userId, int deviceId) {
        // Returns the first row for the user and device, or a default object when none matches;
        // when an exception stops the mapping part-way, it is logged and the fields mapped so far
        // are kept.
        ASDeviceSettings asDeviceSettings = new ASDeviceSettings();
        Gson gson = new Gson();
        Cursor cursorAsDeviceSettings = null;
        DatabaseManager manager;

        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();

            cursorAsDeviceSettings = database.rawQuery(String.format("SELECT * FROM ASDeviceSettings where UserId = %d AND DeviceId = %d ", userId, deviceId), null);

            if (cursorAsDeviceSettings != null && cursorAsDeviceSettings.getCount() > 0) {
                cursorAsDeviceSettings.moveToFirst();

                asDeviceSettings.setASDeviceSettingsId(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("ASDeviceSettingsId")));
                asDeviceSettings.setUserId(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("UserId")));
                asDeviceSettings.setDeviceId(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("DeviceId")));
                asDeviceSettings.setTouchTone(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("TouchTone")) > 0);
                asDeviceSettings.setNotification(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("Notification")) > 0);

                // These five columns hold Gson JSON with quotes stored as \", and replace restores
                // plain quotes before parsing, so {\"a\":1} becomes {"a":1}. They are not
                // null-checked: a NULL column makes replace throw, the catch logs it, and the
                // remaining fields stay at their defaults.
                String unreadMessages = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UnreadMessages"));
                unreadMessages = unreadMessages.replace("\\\"", "\"");
                asDeviceSettings.setUnreadMessages(gson.fromJson(unreadMessages, ASUnreadMessageEmail.class));


                String unreadEMail = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UnreadEmail"));
                unreadEMail = unreadEMail.replace("\\\"", "\"");
                asDeviceSettings.setUnreadEmail(gson.fromJson(unreadEMail, ASUnreadMessageEmail.class));

                String incommingCall = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("IncommingCall"));
                incommingCall = incommingCall.replace("\\\"", "\"");
                asDeviceSettings.setIncommingCall(gson.fromJson(incommingCall, ASIncomingCallPaging.class));

                String linkLoss = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("LinkLoss"));
                linkLoss = linkLoss.replace("\\\"", "\"");
                asDeviceSettings.setLinkLoss(gson.fromJson(linkLoss, ASIncomingCallPaging.class));

                String pagingWatch = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("PagingWatch"));
                pagingWatch = pagingWatch.replace("\\\"", "\"");
                asDeviceSettings.setPagingWatch(gson.fromJson(pagingWatch, ASIncomingCallPaging.class));

                // For DM20 the Alarm column holds the drink plan, copied as raw text with no
                // unescaping or parsing.
                if (deviceId == Enumeration.Device.DM20.getValue()) {
                    asDeviceSettings.setDrinkPlanForWater(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm")));
                } else {
                    if (cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm")) != null) {
                        // With none of the five flags set, the Alarm JSON is parsed by device id,
                        // as ASAlarmForAS98 for AS98 and as ASAlarmForAS95 for AS87, AS95, AS97
                        // and AS99, and in every case also as a generic ASAlarm. If any flag is
                        // set, all five are cleared and the JSON is parsed as both ASAlarmForAS98
                        // and ASAlarmForAS95, with no generic ASAlarm.
                        if (!sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) && !sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) &&
                                !sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false) && !sharedPreferencesForAlarm.getBoolean("isAS97Alarm", false)
                                && !sharedPreferencesForAlarm.getBoolean("isAS99Alarm", false)) {
                            if (asDeviceSettings.getDeviceId() == Enumeration.Device.AS98.getValue()) {
                                String alarmForAS98 = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                                alarmForAS98 = alarmForAS98.replace("\\\"", "\"");
                                asDeviceSettings.setAlarmForAS98(gson.fromJson(alarmForAS98, ASAlarmForAS98.class));
                            } else if (asDeviceSettings.getDeviceId() == Enumeration.Device.AS87.getValue()
                                    || asDeviceSettings.getDeviceId() == Enumeration.Device.AS95.getValue()
                                    || asDeviceSettings.getDeviceId() == Enumeration.Device.AS97.getValue()
                                    || asDeviceSettings.getDeviceId() == Enumeration.Device.AS99.getValue()) {
                                String alarmForAS95 = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                                alarmForAS95 = alarmForAS95.replace("\\\"", "\"");
                                asDeviceSettings.setAlarmForAS95(gson.fromJson(alarmForAS95, ASAlarmForAS95.class));
                            }
                            String alarm = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                            alarm = alarm.replace("\\\"", "\"");
                            asDeviceSettings.setAlarm(gson.fromJson(alarm, ASAlarm.class));
                        } else {
                            // Each flag is written by its own commit, which writes synchronously;
                            // the next read of any device then takes the no-flag path unless a
                            // flag is set again in between.
                            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
                            String alarmForAS98 = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                            alarmForAS98 = alarmForAS98.replace("\\\"", "\"");
                            asDeviceSettings.setAlarmForAS98(gson.fromJson(alarmForAS98, ASAlarmForAS98.class));
                            String alarmForAS95 = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                            alarmForAS95 = alarmForAS95.replace("\\\"", "\"");
                            asDeviceSettings.setAlarmForAS95(gson.fromJson(alarmForAS95, ASAlarmForAS95.class));

                        }
                    }
                }

                asDeviceSettings.setUDID(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UDID")));
                asDeviceSettings.setMACAddress(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("MACAddress")));

                asDeviceSettings.setCreatedDate(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("CreatedDate")));
                asDeviceSettings.setUpdatedDate(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UpdatedDate")));
                asDeviceSettings.setRevision(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("Revision")));
                asDeviceSettings.setDeletedDate(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("DeletedDate")));
                asDeviceSettings.setIsDeleted(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("IsDeleted")) > 0);
                asDeviceSettings.setGlobalTime(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("GlobalTime")));
                asDeviceSettings.setIsNewRecord(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("IsNewRecord")) > 0);

                asDeviceSettings.setSource(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Source")));
                asDeviceSettings.setUpdatedSource(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UpdatedSource")));
                // Unlike the five columns above, these JSON columns are null-checked, so a NULL
                // leaves the field unset instead of aborting the mapping.
                if (cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("HeartRate")) != null) {
                    String heartR = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("HeartRate"));
                    heartR = heartR.replace("\\\"", "\"");
                    asDeviceSettings.setHeartRate(gson.fromJson(heartR, HeartRate.class));
                }
                if (cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("MoveAlarm")) != null) {
                    String moveAlarm = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("MoveAlarm"));
                    moveAlarm = moveAlarm.replace("\\\"", "\"");
                    asDeviceSettings.setMoveAlarm(gson.fromJson(moveAlarm, MoveAlarm.class));
                }
                asDeviceSettings.setHRVibration(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("HRVibration")) > 0);

                if (cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("DisplaySettings")) != null) {
                    String displaySettings = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("DisplaySettings"));
                    displaySettings = displaySettings.replace("\\\"", "\"");
                    asDeviceSettings.setDisplaySettings(gson.fromJson(displaySettings, DisplaySettings.class));
                }

                if (cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("AutoSleep")) != null) {
                    String autoSleep = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("AutoSleep"));
                    autoSleep = autoSleep.replace("\\\"", "\"");
                    asDeviceSettings.setAutoSleep(gson.fromJson(autoSleep, AutoSleep.class));
                }

                if (cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("AutoPulse")) != null) {
                    String autoPulseSettings = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("AutoPulse"));
                    autoPulseSettings = autoPulseSettings.replace("\\\"", "\"");
                    asDeviceSettings.setAutoPulse(gson.fromJson(autoPulseSettings, AutoPulse.class));
                }
            }

            if (cursorAsDeviceSettings != null && !cursorAsDeviceSettings.isClosed()) {
                cursorAsDeviceSettings.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getASDeviceSettingsByUserIdAndDeviceId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return asDeviceSettings;
    }

    /**
     * This function returns Activity Sensor device settings record on the basis of Activity Sensor settings details id
     *
     * @return Activity Sensor device settings record of user
     */
    public ASDeviceSettings getASDeviceSettingsByASSettingsDetailsId(int asDeviceSettingsId) {
        // Same mapping keyed on ASDeviceSettingsId, with different alarm handling and no null
        // checks on the later JSON columns; a NULL in any of them is logged by the catch and
        // leaves the rest of the object at its defaults.
        ASDeviceSettings asDeviceSettings = new ASDeviceSettings();
        Gson gson = new Gson();
        Cursor cursorAsDeviceSettings = null;
        DatabaseManager manager;
        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();

            cursorAsDeviceSettings = database.rawQuery(String.format("SELECT * FROM ASDeviceSettings where ASDeviceSettingsId = %d", asDeviceSettingsId), null);
            if (cursorAsDeviceSettings != null && cursorAsDeviceSettings.getCount() > 0) {
                cursorAsDeviceSettings.moveToFirst();
                asDeviceSettings.setASDeviceSettingsId(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("ASDeviceSettingsId")));
                asDeviceSettings.setUserId(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("UserId")));
                asDeviceSettings.setTouchTone(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("TouchTone")) > 0);
                asDeviceSettings.setNotification(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("Notification")) > 0);

                String unreadMessages = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UnreadMessages"));
                unreadMessages = unreadMessages.replace("\\\"", "\"");
                asDeviceSettings.setUnreadMessages(gson.fromJson(unreadMessages, ASUnreadMessageEmail.class));

                String unreadEMail = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UnreadEmail"));
                unreadEMail = unreadEMail.replace("\\\"", "\"");
                asDeviceSettings.setUnreadEmail(gson.fromJson(unreadEMail, ASUnreadMessageEmail.class));

                String incommingCall = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("IncommingCall"));
                incommingCall = incommingCall.replace("\\\"", "\"");
                asDeviceSettings.setIncommingCall(gson.fromJson(incommingCall, ASIncomingCallPaging.class));

                String linkLoss = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("LinkLoss"));
                linkLoss = linkLoss.replace("\\\"", "\"");
                asDeviceSettings.setLinkLoss(gson.fromJson(linkLoss, ASIncomingCallPaging.class));

                String pagingWatch = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("PagingWatch"));
                pagingWatch = pagingWatch.replace("\\\"", "\"");
                asDeviceSettings.setPagingWatch(gson.fromJson(pagingWatch, ASIncomingCallPaging.class));

                // Only the AS95, AS98 and AS87 flags are checked here. Without them, a non-empty
                // Alarm is parsed as ASAlarm. With any of them and a non-empty Alarm, those three
                // flags are cleared and the JSON is parsed as ASAlarmForAS98 when the row's
                // DeviceId is AS98, otherwise as ASAlarmForAS95. An empty or NULL Alarm leaves the
                // flags as they are.
                if (!sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) && !sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) &&
                        !sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false)) {
                    if (!TextUtils.isEmpty(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm")))) {
                        String alarm = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                        alarm = alarm.replace("\\\"", "\"");
                        asDeviceSettings.setAlarm(gson.fromJson(alarm, ASAlarm.class));
                    }
                } else {
                    if (!TextUtils.isEmpty(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm")))) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
                        if (!TextUtils.isEmpty(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm")))) {
                            if (cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("DeviceId")) == Enumeration.Device.AS98.getValue()) {
                                String alarmForAS98 = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                                alarmForAS98 = alarmForAS98.replace("\\\"", "\"");
                                asDeviceSettings.setAlarmForAS98(gson.fromJson(alarmForAS98, ASAlarmForAS98.class));
                            } else {
                                String alarmForAS95 = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Alarm"));
                                alarmForAS95 = alarmForAS95.replace("\\\"", "\"");
                                asDeviceSettings.setAlarmForAS95(gson.fromJson(alarmForAS95, ASAlarmForAS95.class));
                            }
                        }
                    }
                }
                asDeviceSettings.setUDID(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UDID")));
                asDeviceSettings.setMACAddress(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("MACAddress")));

                asDeviceSettings.setCreatedDate(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("CreatedDate")));
                asDeviceSettings.setUpdatedDate(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UpdatedDate")));
                asDeviceSettings.setRevision(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("Revision")));
                asDeviceSettings.setDeletedDate(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("DeletedDate")));
                asDeviceSettings.setIsDeleted(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("IsDeleted")) > 0);
                asDeviceSettings.setGlobalTime(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("GlobalTime")));
                asDeviceSettings.setIsNewRecord(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("IsNewRecord")) > 0);

                asDeviceSettings.setSource(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("Source")));
                asDeviceSettings.setUpdatedSource(cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("UpdatedSource")));
                asDeviceSettings.setDeviceId(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("DeviceId")));

                String heartR = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("HeartRate"));
                heartR = heartR.replace("\\\"", "\"");
                asDeviceSettings.setHeartRate(gson.fromJson(heartR, HeartRate.class));

                String moveAlarm = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("MoveAlarm"));
                moveAlarm = moveAlarm.replace("\\\"", "\"");
                asDeviceSettings.setMoveAlarm(gson.fromJson(moveAlarm, MoveAlarm.class));

                asDeviceSettings.setHRVibration(cursorAsDeviceSettings.getInt(cursorAsDeviceSettings.getColumnIndex("HRVibration")) > 0 ? true : false);

                String displaySettings = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("DisplaySettings"));
                displaySettings = displaySettings.replace("\\\"", "\"");
                asDeviceSettings.setDisplaySettings(gson.fromJson(displaySettings, DisplaySettings.class));

                String autoSleep = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("AutoSleep"));
                autoSleep = autoSleep.replace("\\\"", "\"");
                asDeviceSettings.setAutoSleep(gson.fromJson(autoSleep, AutoSleep.class));

                String autoPulseSettings = cursorAsDeviceSettings.getString(cursorAsDeviceSettings.getColumnIndex("AutoPulse"));
                autoPulseSettings = autoPulseSettings.replace("\\\"", "\"");
                asDeviceSettings.setAutoPulse(gson.fromJson(autoPulseSettings, AutoPulse.class));
            }

            if (cursorAsDeviceSettings != null && !cursorAsDeviceSettings.isClosed())
                cursorAsDeviceSettings.close();

        } catch (Exception e) {
            log.error(TAG + ":getASDeviceSettingsByASSettingsDetailsId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return asDeviceSettings;
    }

    /**
     * This function insert new record in ASDeviceSettings table
     *
     * @param asDeviceSettings
     * @return primary key of newly inserted record
     */
    public int insertASDeviceSettings(ASDeviceSettings asDeviceSettings, boolean addTheRecordInSyncQueue) {
        // Creates a row with a new "ADS" Source numbered from the current largest
        // ASDeviceSettingsId, Revision 1 and IsNewRecord true, all written into the object too.
        // Returns the new id, -1 when SQLite rejects the row, or 0 when an exception occurs first.
        ContentValues values;
        Gson gson = new Gson();
        DatabaseManager manager;
        int no = 0;
        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();
            String appTypeAndVersion = Constants.APP_TYPE_AND_VERSION;
            String appDeviceId = Constants.APP_DEVICE_ID;
            String prefix = "ADS";
            String recordNumber = Utilities.getRecordNumber(getASDeviceSettingsMaxCount());
            String asDeviceSettingsSource = appTypeAndVersion + appDeviceId + prefix + recordNumber;

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String createdDate = dateFormat.format(now);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = dateFormat.format(now);

            asDeviceSettings.setCreatedDate(createdDate);
            asDeviceSettings.setGlobalTime(globalTime);
            asDeviceSettings.setSource(asDeviceSettingsSource);
            asDeviceSettings.setRevision(1);
            asDeviceSettings.setIsNewRecord(true);

            values = new ContentValues();
            // This overload takes UserId from the object, while the ASDeviceSettingsForSync
            // overload uses Constants.USER_ID.
            values.put("UserId", asDeviceSettings.getUserId());
            values.put("TouchTone", asDeviceSettings.isTouchTone());
            values.put("Notification", asDeviceSettings.isNotification());
            // Nested objects are stored as plain Gson output, without the \" escaping that
            // updateASDeviceSettings applies, so the readers' replace finds nothing to change
            // unless a value itself contains an escaped quote. Gson writes a null object as the
            // text null, which parses back to null on read.
            values.put("UnreadMessages", gson.toJson(asDeviceSettings.getUnreadMessages()));
            values.put("UnreadEmail", gson.toJson(asDeviceSettings.getUnreadEmail()));
            values.put("IncommingCall", gson.toJson(asDeviceSettings.getIncommingCall()));
            values.put("LinkLoss", gson.toJson(asDeviceSettings.getLinkLoss()));
            values.put("PagingWatch", gson.toJson(asDeviceSettings.getPagingWatch()));

            if (asDeviceSettings.getDeviceId() == Enumeration.Device.DM20.getValue()) {
                values.put("Alarm", asDeviceSettings.getDrinkPlanForWater());
            } else {
                // While any of the five flags is set, the AS95 alarm is stored if present,
                // otherwise the AS98 alarm; if both are null the Alarm column is left out of the
                // insert. The flags are not cleared here. Without flags the generic alarm is
                // stored, and a null one also leaves the column out.
                if (sharedPreferencesForAlarm.getBoolean("isAS99Alarm", false) || sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) ||
                        sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) || sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false)
                        || sharedPreferencesForAlarm.getBoolean("isAS97Alarm", false)) {
                    if (asDeviceSettings.getAlarmForAS95() != null) {
                        values.put("Alarm", gson.toJson(asDeviceSettings.getAlarmForAS95()));
                    } else if (asDeviceSettings.getAlarmForAS98() != null) {
                        values.put("Alarm", gson.toJson(asDeviceSettings.getAlarmForAS98()));
                    }
                } else {
                    if (asDeviceSettings.getAlarm() != null) {
                        values.put("Alarm", gson.toJson(asDeviceSettings.getAlarm()));
                    }
                }
            }

            values.put("UDID", asDeviceSettings.getUDID());
            values.put("MACAddress", asDeviceSettings.getMACAddress());

            values.put("CreatedDate", asDeviceSettings.getCreatedDate());
            values.put("UpdatedDate", asDeviceSettings.getUpdatedDate());

            values.put("Revision", asDeviceSettings.getRevision());
            values.put("DeletedDate", asDeviceSettings.getDeletedDate());
            values.put("IsDeleted", asDeviceSettings.isIsDeleted());
            values.put("GlobalTime", asDeviceSettings.getGlobalTime());
            values.put("IsNewRecord", asDeviceSettings.isIsNewRecord());
            values.put("Source", asDeviceSettings.getSource());
            values.put("UpdatedSource", asDeviceSettings.getUpdatedSource());
            values.put("DeviceId", asDeviceSettings.getDeviceId());
            values.put("HeartRate", gson.toJson(asDeviceSettings.getHeartRate()));
            values.put("MoveAlarm", gson.toJson(asDeviceSettings.getMoveAlarm()));
            values.put("HRVibration", asDeviceSettings.getHRVibration());
            values.put("DisplaySettings", gson.toJson(asDeviceSettings.getDisplaySettings()));
            values.put("AutoSleep", gson.toJson(asDeviceSettings.getAutoSleep()));
            values.put("AutoPulse", gson.toJson(asDeviceSettings.getAutoPulse()));

            no = (int) database.insert("ASDeviceSettings", null, values);

            log.debug(TAG + " :insertASDeviceSettings" + " with Sync: AFTER DB ENTRY: ");

            // The queue entry is added only for a positive row id and only when
            // addTheRecordInSyncQueue is true; with false the row is stored locally without a
            // SynchronizationQueue entry.
            if (no > 0) {
                if (addTheRecordInSyncQueue) {
                    insertASDeviceSettingsHistory("", no);
                }

            }

        } catch (Exception e) {
            log.error(TAG + ":insertASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return no;
    }

    /**
     * This function insert new record in ASDeviceSettings table
     *
     * @param asDeviceSettings
     * @return primary key of newly inserted record
     */
    public int insertASDeviceSettings(ASDeviceSettingsForSync asDeviceSettings, boolean addTheRecordInSyncQueue) {
        // Variant for ASDeviceSettingsForSync, whose nested settings are already JSON strings:
        // they are stored as given, and each null one is left out of the insert. Source, dates,
        // Revision 1 and IsNewRecord true are generated as in the other overload, and UserId comes
        // from Constants.USER_ID rather than from the object.
        ContentValues values;
        Gson gson = new Gson();
        DatabaseManager manager;
        int no = 0;
        try {
            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();
            String appTypeAndVersion = Constants.APP_TYPE_AND_VERSION;
            String appDeviceId = Constants.APP_DEVICE_ID;
            String prefix = "ADS";
            String recordNumber = Utilities.getRecordNumber(getASDeviceSettingsMaxCount());
            String asDeviceSettingsSource = appTypeAndVersion + appDeviceId + prefix + recordNumber;

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String createdDate = dateFormat.format(now);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = dateFormat.format(now);

            asDeviceSettings.setCreatedDate(createdDate);
            asDeviceSettings.setGlobalTime(globalTime);
            asDeviceSettings.setSource(asDeviceSettingsSource);
            asDeviceSettings.setRevision(1);
            asDeviceSettings.setIsNewRecord(true);

            values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TouchTone", asDeviceSettings.isTouchTone());
            values.put("Notification", asDeviceSettings.isNotification());
            if (asDeviceSettings.getUnreadMessages() != null) {
                values.put("UnreadMessages", asDeviceSettings.getUnreadMessages());
            }
            if (asDeviceSettings.getUnreadEmail() != null) {
                values.put("UnreadEmail", asDeviceSettings.getUnreadEmail());
            }
            if (asDeviceSettings.getIncommingCall() != null) {
                values.put("IncommingCall", asDeviceSettings.getIncommingCall());
            }
            if (asDeviceSettings.getLinkLoss() != null) {
                values.put("LinkLoss", asDeviceSettings.getLinkLoss());
            }
            if (asDeviceSettings.getPagingWatch() != null) {
                values.put("PagingWatch", asDeviceSettings.getPagingWatch());
            }
            // Only the AS95, AS98 and AS87 flags are checked. Without them the generic alarm
            // string is stored if present. With any of them, the AS95 string is preferred over the
            // AS98 string, and the three flags are cleared only when one of the two is stored; if
            // both are null the flags stay set and no Alarm is written.
            if (!sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) && !sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) &&
                    !sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false)) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
                if (asDeviceSettings.getAlarm() != null) {
                    values.put("Alarm", asDeviceSettings.getAlarm());
                }
            } else {
                if (asDeviceSettings.getAlarmForAS95() != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
                    values.put("Alarm", asDeviceSettings.getAlarmForAS95());
                } else if (asDeviceSettings.getAlarmForAS98() != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
                    values.put("Alarm", asDeviceSettings.getAlarmForAS98());
                }
            }

            values.put("UDID", asDeviceSettings.getUDID());

            values.put("UDID", asDeviceSettings.getUDID());
            values.put("MACAddress", asDeviceSettings.getMACAddress());

            values.put("CreatedDate", asDeviceSettings.getCreatedDate());
            values.put("UpdatedDate", asDeviceSettings.getUpdatedDate());

            values.put("Revision", asDeviceSettings.getRevision());
            values.put("DeletedDate", asDeviceSettings.getDeletedDate());
            values.put("IsDeleted", asDeviceSettings.isIsDeleted());
            values.put("GlobalTime", asDeviceSettings.getGlobalTime());
            values.put("IsNewRecord", asDeviceSettings.isIsNewRecord());
            values.put("Source", asDeviceSettings.getSource());
            values.put("UpdatedSource", asDeviceSettings.getUpdatedSource());
            values.put("DeviceId", (asDeviceSettings.getDeviceId()));
            if (asDeviceSettings.getHeartRate() != null) {
                values.put("HeartRate", asDeviceSettings.getHeartRate());
            }
            if (asDeviceSettings.getMoveAlarm() != null) {
                values.put("MoveAlarm", asDeviceSettings.getMoveAlarm());

            }
            if (asDeviceSettings.getDisplaySettings() != null) {
                values.put("DisplaySettings", asDeviceSettings.getDisplaySettings());
            }
            values.put("HRVibration", asDeviceSettings.isHRVibration());
            if (asDeviceSettings.getAutoSleep() != null) {
                values.put("AutoSleep", asDeviceSettings.getAutoSleep());
            }
            if (asDeviceSettings.getAutoPulse() != null) {
                values.put("AutoPulse", asDeviceSettings.getAutoPulse());
            }
            // As in the other overload, the return is the new row id, and the queue entry is added
            // only when it is positive and addTheRecordInSyncQueue is true.
            no = (int) database.insert("ASDeviceSettings", null, values);

            log.debug(TAG + ":insertASDeviceSettings " + " with Sync: AFTER DB ENTRY : ");

            if (no > 0) {
                if (addTheRecordInSyncQueue) {
                    insertASDeviceSettingsHistory("", no);
                }

            }

        } catch (Exception e) {
            log.error(TAG + ":insertASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return no;
    }

    /**
     * This function update record in ASDeviceSettings table
     *
     * @param asDeviceSettings
     * @param addTheRecordInSyncQueue if true then add the updated record in sync queue
     * @return number of updated rows
     */
    public int updateASDeviceSettings(ASDeviceSettings asDeviceSettings, boolean addTheRecordInSyncQueue) {
        // Rewrites every column of the live row with this ASDeviceSettingsId, after stamping new
        // dates, UpdatedSource and Revision + 1 on the object, and returns the number of rows
        // changed, 0 on error. The database variable sits outside the try so the finally closes it
        // only if openDatabase returned a handle.
        ContentValues values;
        Gson gson = new Gson();
        DatabaseManager manager;
        int no = 0;
        SQLiteDatabase database = null;
        try {
            manager = DatabaseManager.getInstance();

            database = manager.openDatabase();

            int iStart = 0;
            String appTypeAndVersion = "", appDeviceId = "", source = "", sourceSuffix = "", updatedSource = "";

            // A null Source is only logged: the update still runs, with UpdatedSource set to the
            // empty string.
            if (asDeviceSettings.getSource() == null) {
                log.error(TAG + " updateASDeviceSettings" + " source is null, " + "deviceId:" + asDeviceSettings.getDeviceId() + ", userId:" + asDeviceSettings.getUserId());
            } else {
                // The suffix starts at "ADS" when present, otherwise at index 0. With app type and
                // version "p2" and device id "d2", "p1d1ADS4" becomes "p2d2ADS4", while a Source
                // without "ADS", say "xyz", becomes "p2d2xyz".
                if (asDeviceSettings.getSource() != null && asDeviceSettings.getSource().contains("ADS")) {
                    iStart = asDeviceSettings.getSource().indexOf("ADS");
                }
                if (iStart == -1) {
                    iStart = 0;
                }
                appTypeAndVersion = Constants.APP_TYPE_AND_VERSION;
                appDeviceId = Constants.APP_DEVICE_ID;
                source = asDeviceSettings.getSource();
                sourceSuffix = source.substring(iStart, source.length());
                updatedSource = appTypeAndVersion + appDeviceId + sourceSuffix;
            }

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String updateDate = dateFormat.format(now);

            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = dateFormat.format(now);

            asDeviceSettings.setUpdatedDate(updateDate);
            asDeviceSettings.setGlobalTime(globalTime);
            asDeviceSettings.setUpdatedSource(updatedSource);
            // Revision is bumped on the caller's object as well as in the row, so passing the same
            // object again bumps it again.
            asDeviceSettings.setRevision(asDeviceSettings.getRevision() + 1);

            values = new ContentValues();
            values.put("TouchTone", asDeviceSettings.isTouchTone());
            values.put("Notification", asDeviceSettings.isNotification());
            // Gson output is stored with every quote escaped: {"a":true} becomes {\"a\":true},
            // which the readers undo with the reverse replace; a null member is stored as the text
            // null.
            values.put("UnreadMessages", gson.toJson(asDeviceSettings.getUnreadMessages()).replace("\"", "\\\""));
            values.put("UnreadEmail", gson.toJson(asDeviceSettings.getUnreadEmail()).replace("\"", "\\\""));
            values.put("IncommingCall", gson.toJson(asDeviceSettings.getIncommingCall()).replace("\"", "\\\""));
            values.put("LinkLoss", gson.toJson(asDeviceSettings.getLinkLoss()).replace("\"", "\\\""));
            values.put("PagingWatch", gson.toJson(asDeviceSettings.getPagingWatch()).replace("\"", "\\\""));

            if (asDeviceSettings.getDeviceId() == Enumeration.Device.DM20.getValue()) {
                values.put("Alarm", asDeviceSettings.getDrinkPlanForWater());
            } else {
                // With any of the five flags set, the Alarm column changes only if an AS95 or AS98
                // alarm object is present; then all five flags are cleared and the AS98 alarm is
                // used for device AS98, otherwise the AS95 alarm, otherwise the AS98 alarm. If
                // both are null the stored alarm and the flags stay as they are. Without flags the
                // generic alarm is written, a null one as the text null.
                if (sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) || sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) ||
                        sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false)||sharedPreferencesForAlarm.getBoolean("isAS97Alarm", false)
                        ||sharedPreferencesForAlarm.getBoolean("isAS99Alarm", false)) {
                    if (asDeviceSettings.getAlarmForAS95() != null || asDeviceSettings.getAlarmForAS98() != null) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
                        if (asDeviceSettings.getAlarmForAS98() != null && asDeviceSettings.getDeviceId() == Enumeration.Device.AS98.getValue()) {
                            values.put("Alarm", gson.toJson(asDeviceSettings.getAlarmForAS98()).replace("\"", "\\\""));
                        } else if (asDeviceSettings.getAlarmForAS95() != null) {
                            values.put("Alarm", gson.toJson(asDeviceSettings.getAlarmForAS95()).replace("\"", "\\\""));
                        } else if (asDeviceSettings.getAlarmForAS98() != null) {
                            values.put("Alarm", gson.toJson(asDeviceSettings.getAlarmForAS98()).replace("\"", "\\\""));
                        }
                    }
                } else {
                    values.put("Alarm", gson.toJson(asDeviceSettings.getAlarm()).replace("\"", "\\\""));
                }
            }

            values.put("UDID", asDeviceSettings.getUDID());
            values.put("MACAddress", asDeviceSettings.getMACAddress());

            values.put("UpdatedDate", asDeviceSettings.getUpdatedDate());

            values.put("Revision", asDeviceSettings.getRevision());
            values.put("DeletedDate", asDeviceSettings.getDeletedDate());
            values.put("IsDeleted", asDeviceSettings.isIsDeleted());
            values.put("GlobalTime", asDeviceSettings.getGlobalTime());
            values.put("UpdatedSource", asDeviceSettings.getUpdatedSource());
            values.put("DeviceId", asDeviceSettings.getDeviceId());
            values.put("HeartRate", gson.toJson(asDeviceSettings.getHeartRate()).replace("\"", "\\\""));
            values.put("MoveAlarm", gson.toJson(asDeviceSettings.getMoveAlarm()).replace("\"", "\\\""));
            values.put("HRVibration", asDeviceSettings.getHRVibration());
            values.put("DisplaySettings", gson.toJson(asDeviceSettings.getDisplaySettings()).replace("\"", "\\\""));
            values.put("AutoSleep", gson.toJson(asDeviceSettings.getAutoSleep()).replace("\"", "\\\""));
            values.put("AutoPulse", gson.toJson(asDeviceSettings.getAutoPulse()).replace("\"", "\\\""));

            // Only a live row (IsDeleted = 0) with that id is changed; for a deleted or missing
            // row 0 is returned and nothing is queued.
            no = database.update("ASDeviceSettings", values, "ASDeviceSettingsId=? AND IsDeleted=0", new String[]{String.valueOf(asDeviceSettings.getASDeviceSettingsId())});

            log.debug(TAG + ":updateASDeviceSettings : AFTER DB ENTRY");

            if (no > 0) {
                if (addTheRecordInSyncQueue) {
                    // When queuing, the shared Constants.currentUserAsDeviceSettingsForAS98 takes
                    // this update's Notification and HRVibration whatever the DeviceId, and the
                    // object's old MAC address is passed to the history, which keeps it only when
                    // the stored MAC is now empty.
                    Constants.currentUserAsDeviceSettingsForAS98.setNotification(asDeviceSettings.isNotification());
                    Constants.currentUserAsDeviceSettingsForAS98.setHRVibration(asDeviceSettings.getHRVibration());
                    insertASDeviceSettingsHistory(asDeviceSettings.getOldMACAddress(), asDeviceSettings.getASDeviceSettingsId());
                }
            }

        } catch (Exception e) {
            log.error(TAG + ":updateASDeviceSettings", e);
        } finally {
            // closeDatabase is called only when openDatabase returned a handle, so a failure to
            // open does not lead to a close.
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }

        return no;
    }

    /**
     * This function update record in ASDeviceSettings table
     *
     * @param asDeviceSettings
     * @param addTheRecordInSyncQueue if true then add the updated record in sync queue
     * @return number of updated rows
     */
    public int updateASDeviceSettings(ASDeviceSettingsForSync asDeviceSettings, boolean addTheRecordInSyncQueue) {
        // Sync-model variant: JSON strings are written as given and null ones left out, while
        // dates, UpdatedSource and Revision + 1 are stamped as in the other overload. A null
        // Source throws on indexOf, which the catch logs, returning 0 with nothing written.
        ContentValues values;
        Gson gson = new Gson();

        DatabaseManager manager;
        int no = 0;
        try {
            manager = DatabaseManager.getInstance();

            SQLiteDatabase database = manager.openDatabase();
            int iStart = asDeviceSettings.getSource().indexOf("ADS");

            if (iStart == -1) {
                iStart = 0;
            }

            String appTypeAndVersion = Constants.APP_TYPE_AND_VERSION;
            String appDeviceId = Constants.APP_DEVICE_ID;
            String source = asDeviceSettings.getSource();
            String sourceSuffix = source.substring(iStart, source.length());
            String updatedSource = appTypeAndVersion + appDeviceId + sourceSuffix;

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String updateDate = dateFormat.format(now);

            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = dateFormat.format(now);

            asDeviceSettings.setUpdatedDate(updateDate);
            asDeviceSettings.setGlobalTime(globalTime);
            asDeviceSettings.setUpdatedSource(updatedSource);
            // Revision is bumped on the caller's object as well as in the row.
            asDeviceSettings.setRevision(asDeviceSettings.getRevision() + 1);

            values = new ContentValues();
            values.put("TouchTone", asDeviceSettings.isTouchTone());
            values.put("Notification", asDeviceSettings.isNotification());
            if (asDeviceSettings.getUnreadMessages() != null) {
                values.put("UnreadMessages", asDeviceSettings.getUnreadMessages());
            }
            if (asDeviceSettings.getUnreadEmail() != null) {
                values.put("UnreadEmail", asDeviceSettings.getUnreadEmail());
            }
            if (asDeviceSettings.getIncommingCall() != null) {
                values.put("IncommingCall", asDeviceSettings.getIncommingCall());
            }
            if (asDeviceSettings.getLinkLoss() != null) {
                values.put("LinkLoss", asDeviceSettings.getLinkLoss());
            }
            if (asDeviceSettings.getPagingWatch() != null) {
                values.put("PagingWatch", asDeviceSettings.getPagingWatch());
            }
            // All five flags are checked. Without them the generic alarm string is written if
            // present. With any of them and an AS95 or AS98 string present, all five flags are
            // cleared and the AS98 string is preferred over the AS95 one; with neither present the
            // flags stay set and the Alarm column is untouched.
            if (!sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) && !sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) &&
                    !sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false)&& !sharedPreferencesForAlarm.getBoolean("isAS97Alarm", false)
            && !sharedPreferencesForAlarm.getBoolean("isAS99Alarm", false)) {
                if (asDeviceSettings.getAlarm() != null) {
                    values.put("Alarm", asDeviceSettings.getAlarm());
                }
            } else {
                if (asDeviceSettings.getAlarmForAS95() != null || asDeviceSettings.getAlarmForAS98() != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
                    sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
                    if (asDeviceSettings.getAlarmForAS98() != null) {
                        values.put("Alarm", asDeviceSettings.getAlarmForAS98());
                    } else {
                        values.put("Alarm", asDeviceSettings.getAlarmForAS95());
                    }
                }
            }

            values.put("UDID", asDeviceSettings.getUDID());
            values.put("MACAddress", asDeviceSettings.getMACAddress());

            values.put("UpdatedDate", asDeviceSettings.getUpdatedDate());
            values.put("Revision", asDeviceSettings.getRevision());
            values.put("DeletedDate", asDeviceSettings.getDeletedDate());
            values.put("IsDeleted", asDeviceSettings.isIsDeleted());
            values.put("GlobalTime", asDeviceSettings.getGlobalTime());
            values.put("UpdatedSource", asDeviceSettings.getUpdatedSource());
            values.put("DeviceId", (asDeviceSettings.getDeviceId()));
            if (asDeviceSettings.getHeartRate() != null) {
                values.put("HeartRate", asDeviceSettings.getHeartRate());
            }
            if (asDeviceSettings.getMoveAlarm() != null) {
                values.put("MoveAlarm", asDeviceSettings.getMoveAlarm());
            }
            if (asDeviceSettings.getDisplaySettings() != null) {
                values.put("DisplaySettings", asDeviceSettings.getDisplaySettings());
            }
            values.put("HRVibration", asDeviceSettings.isHRVibration());
            if (asDeviceSettings.getAutoSleep() != null) {
                values.put("AutoSleep", asDeviceSettings.getAutoSleep());
            }
            if (asDeviceSettings.getAutoPulse() != null) {
                values.put("AutoPulse", asDeviceSettings.getAutoPulse());
            }

            // As in the other overload, only a live row with that id changes, and the history
            // receives the object's old MAC address.
            no = database.update("ASDeviceSettings", values, "ASDeviceSettingsId=? AND IsDeleted=0", new String[]{String.valueOf(asDeviceSettings.getASDeviceSettingsId())});

            log.debug(TAG + " :updateASDeviceSettings for Sync : AFTER DB ENTRY : ");

            if (no > 0) {
                if (addTheRecordInSyncQueue) {
                    insertASDeviceSettingsHistory(asDeviceSettings.getOldMACAddress(), asDeviceSettings.getASDeviceSettingsId());
                }
            }

        } catch (Exception e) {
            log.error(TAG + ":updateASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return no;
    }

    /**
     * This function insert new record in SynchronizationQueue table for updation of ASDeviceSettings table
     *
     * @param asDeviceSettingsId master key of row
     */
    public void insertASDeviceSettingsHistory(String deviceMacAddress, int asDeviceSettingsId) {
        // Queues the row with resync 0.
        insertASDeviceSettingsHistory(deviceMacAddress, asDeviceSettingsId, 0);
    }

    /**
     * Reads the row back, rebuilds it as ASDeviceSettings, copies it into ASDeviceSettingsForSync
     * with each nested value as escaped JSON text, escapes the serialized result once more and
     * inserts it into SynchronizationQueue. There is no try block here, so an exception goes to
     * the caller; the insert and update methods call this inside their own try.
     */
    public void insertASDeviceSettingsHistory(String oldMacAddress, int asDeviceSettingsId, int resync) {

        //---Get JSON string for ASDeviceSettings table for the user---
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Gson gson = new Gson();

        // The id goes in through %d; if no row matches, the mapping below is skipped and a
        // snapshot of a default ASDeviceSettings is still queued.
        Cursor cursor = database.rawQuery(String.format("SELECT * FROM ASDeviceSettings where ASDeviceSettingsId = %d", asDeviceSettingsId), null);
        // The cursor is passed to CommonDataHelper.getJSONString first; the moveToFirst below puts
        // it on the first row whatever that call did with its position.
        CommonDataHelper.getJSONString(ctx, cursor);
        ASDeviceSettings asDeviceSettings = new ASDeviceSettings();

        if (cursor != null && cursor.moveToFirst()) {
            asDeviceSettings.setASDeviceSettingsId(cursor.getInt(cursor.getColumnIndex("ASDeviceSettingsId")));
            asDeviceSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));

            // Boolean columns are read as text and compared with "1", the text a stored true
            // gives; any other value counts as false, and a NULL throws here.
            if (cursor.getString(cursor.getColumnIndex("TouchTone")).equals("1")) {
                asDeviceSettings.setTouchTone(true);
            } else {
                asDeviceSettings.setTouchTone(false);
            }

            if (cursor.getString(cursor.getColumnIndex("Notification")).equals("1")) {
                asDeviceSettings.setNotification(true);
            } else {
                asDeviceSettings.setNotification(false);
            }

            // Each JSON column is null-checked, unescaped from \" to " and parsed, so a NULL
            // leaves that field null for the serialization below.
            if (cursor.getString(cursor.getColumnIndex("UnreadMessages")) != null) {

                String unreadMessages = cursor.getString(cursor.getColumnIndex("UnreadMessages"));
                unreadMessages = unreadMessages.replace("\\\"", "\"");
                asDeviceSettings.setUnreadMessages(gson.fromJson(unreadMessages, ASUnreadMessageEmail.class));
            }

            if (cursor.getString(cursor.getColumnIndex("UnreadEmail")) != null) {

                String unreadEMail = cursor.getString(cursor.getColumnIndex("UnreadEmail"));
                unreadEMail = unreadEMail.replace("\\\"", "\"");
                asDeviceSettings.setUnreadEmail(gson.fromJson(unreadEMail, ASUnreadMessageEmail.class));
            }
            if (cursor.getString(cursor.getColumnIndex("IncommingCall")) != null) {

                String incommingCall = cursor.getString(cursor.getColumnIndex("IncommingCall"));
                incommingCall = incommingCall.replace("\\\"", "\"");
                asDeviceSettings.setIncommingCall(gson.fromJson(incommingCall, ASIncomingCallPaging.class));
            }
            if (cursor.getString(cursor.getColumnIndex("LinkLoss")) != null) {

                String linkLoss = cursor.getString(cursor.getColumnIndex("LinkLoss"));
                linkLoss = linkLoss.replace("\\\"", "\"");
                asDeviceSettings.setLinkLoss(gson.fromJson(linkLoss, ASIncomingCallPaging.class));
            }
            if (cursor.getString(cursor.getColumnIndex("PagingWatch")) != null) {

                String pagingWatch = cursor.getString(cursor.getColumnIndex("PagingWatch"));
                pagingWatch = pagingWatch.replace("\\\"", "\"");
                asDeviceSettings.setPagingWatch(gson.fromJson(pagingWatch, ASIncomingCallPaging.class));
            }

            if (cursor.getString(cursor.getColumnIndex("HeartRate")) != null) {

                String heartR = cursor.getString(cursor.getColumnIndex("HeartRate"));
                heartR = heartR.replace("\\\"", "\"");
                asDeviceSettings.setHeartRate(gson.fromJson(heartR, HeartRate.class));
            }

            if (cursor.getString(cursor.getColumnIndex("MoveAlarm")) != null) {

                String moveAlarm = cursor.getString(cursor.getColumnIndex("MoveAlarm"));
                moveAlarm = moveAlarm.replace("\\\"", "\"");
                asDeviceSettings.setMoveAlarm(gson.fromJson(moveAlarm, MoveAlarm.class));
            }

            if (cursor.getString(cursor.getColumnIndex("AutoSleep")) != null) {

                String autoSleep = cursor.getString(cursor.getColumnIndex("AutoSleep"));
                autoSleep = autoSleep.replace("\\\"", "\"");
                asDeviceSettings.setAutoSleep(gson.fromJson(autoSleep, AutoSleep.class));
            }

            if (cursor.getString(cursor.getColumnIndex("AutoPulse")) != null) {

                String autoPulseSettings = cursor.getString(cursor.getColumnIndex("AutoPulse"));
                autoPulseSettings = autoPulseSettings.replace("\\\"", "\"");
                asDeviceSettings.setAutoPulse(gson.fromJson(autoPulseSettings, AutoPulse.class));
            }

            if (cursor.getString(cursor.getColumnIndex("DisplaySettings")) != null) {

                String displaySettings = cursor.getString(cursor.getColumnIndex("DisplaySettings"));
                displaySettings = displaySettings.replace("\\\"", "\"");
                asDeviceSettings.setDisplaySettings(gson.fromJson(displaySettings, DisplaySettings.class));
            }

            // Only the AS95, AS98 and AS87 flags are checked. With the AS98 flag the alarm is
            // parsed as ASAlarmForAS98, and with any of the three it is also parsed as
            // ASAlarmForAS95; the flags are not cleared until the serialization below.
            if (!sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) && !sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) &&
                    !sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false)) {
                if (cursor.getString(cursor.getColumnIndex("Alarm")) != null) {
                    String alarm = cursor.getString(cursor.getColumnIndex("Alarm"));
                    alarm = alarm.replace("\\\"", "\"");
                    asDeviceSettings.setAlarm(gson.fromJson(alarm, ASAlarm.class));
                }
            } else {
                if (cursor.getString(cursor.getColumnIndex("Alarm")) != null) {
                    String alarm = cursor.getString(cursor.getColumnIndex("Alarm"));
                    if (sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false)) {
                        alarm = alarm.replace("\\\"", "\"");
                        asDeviceSettings.setAlarmForAS98(gson.fromJson(alarm, ASAlarmForAS98.class));
                    }
                    asDeviceSettings.setAlarmForAS95(gson.fromJson(alarm.replace("\\\"", "\""), ASAlarmForAS95.class));
                }
            }

            asDeviceSettings.setUDID(cursor.getString(cursor.getColumnIndex("UDID")));
            asDeviceSettings.setMACAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));

            asDeviceSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
            asDeviceSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
            asDeviceSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
            asDeviceSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
            //isDeleted
            if (cursor.getString(cursor.getColumnIndex("IsDeleted")).equals("1")) {
                asDeviceSettings.setIsDeleted(true);
            } else {
                asDeviceSettings.setIsDeleted(false);
            }
            asDeviceSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
            //isNewRecord
            if (cursor.getString(cursor.getColumnIndex("IsNewRecord")).equals("1")) {
                asDeviceSettings.setIsNewRecord(true);
            } else {
                asDeviceSettings.setIsNewRecord(false);
            }
            asDeviceSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            asDeviceSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            asDeviceSettings.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
            //HRVibration
            if (cursor.getString(cursor.getColumnIndex("HRVibration")).equals("1")) {
                asDeviceSettings.setHRVibration(true);
            } else {
                asDeviceSettings.setHRVibration(false);
            }

        }


        ASDeviceSettingsForSync forSync = new ASDeviceSettingsForSync();

        forSync.setASDeviceSettingsId(asDeviceSettings.getASDeviceSettingsId());
        forSync.setUserId(asDeviceSettings.getUserId());
        forSync.setTouchTone(asDeviceSettings.isTouchTone());
        forSync.setNotification(asDeviceSettings.isNotification());
        String jUnreadMessages = gson.toJson(asDeviceSettings.getUnreadMessages());
        // Each nested object is serialized again, every two-character sequence backslash-n that
        // Gson writes for a newline inside a string is removed, and quotes are escaped, so
        // {"a":"x"} becomes {\"a\":\"x\"}.
        forSync.setUnreadMessages(jUnreadMessages.replace("\\n", "").replace("\"", "\\\""));
        String jUnreadEmail = gson.toJson(asDeviceSettings.getUnreadEmail());
        forSync.setUnreadEmail(jUnreadEmail.replace("\\n", "").replace("\"", "\\\""));
        forSync.setIncommingCall(gson.toJson(asDeviceSettings.getIncommingCall()).replace("\\n", "").replace("\"", "\\\""));
        forSync.setLinkLoss(gson.toJson(asDeviceSettings.getLinkLoss()).replace("\\n", "").replace("\"", "\\\""));
        forSync.setPagingWatch(gson.toJson(asDeviceSettings.getPagingWatch()).replace("\\n", "").replace("\"", "\\\""));
        forSync.setMoveAlarm(gson.toJson(asDeviceSettings.getMoveAlarm()).replace("\\n", "").replace("\"", "\\\""));
        forSync.setAutoSleep(gson.toJson(asDeviceSettings.getAutoSleep()).replace("\\n", "").replace("\"", "\\\""));
        forSync.setAutoPulse(gson.toJson(asDeviceSettings.getAutoPulse()).replace("\\n", "").replace("\"", "\\\""));

        forSync.setHeartRate(gson.toJson(asDeviceSettings.getHeartRate()).replace("\\n", "").replace("\"", "\\\""));
        forSync.setDisplaySettings(gson.toJson(asDeviceSettings.getDisplaySettings()).replace("\\n", "").replace("\"", "\\\""));

        // The same three flags pick the alarm field: without them the generic alarm is serialized;
        // otherwise the three flags are cleared and the AS98 alarm is used when present, else the
        // AS95 alarm, which Gson writes as null when it is absent.
        if (!sharedPreferencesForAlarm.getBoolean("isAS95Alarm", false) && !sharedPreferencesForAlarm.getBoolean("isAS98Alarm", false) &&
                !sharedPreferencesForAlarm.getBoolean("isAS87Alarm", false)) {
            forSync.setAlarm(gson.toJson(asDeviceSettings.getAlarm()).replace("\\n", "").replace("\"", "\\\""));
        } else {
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            if (asDeviceSettings.getAlarmForAS98() != null) {
                forSync.setAlarmForAS98(gson.toJson(asDeviceSettings.getAlarmForAS98()).replace("\\n", "").replace("\"", "\\\""));
            } else {
                forSync.setAlarmForAS95(gson.toJson(asDeviceSettings.getAlarmForAS95()).replace("\\n", "").replace("\"", "\\\""));
            }
        }

        forSync.setUDID(asDeviceSettings.getUDID());
        forSync.setMACAddress(asDeviceSettings.getMACAddress());
        // Example: with a stored MAC of "" and oldMacAddress "AA", the snapshot carries
        // OldMACAddress "AA"; with a stored MAC present, or an empty oldMacAddress, OldMACAddress
        // ends up null.
        if (TextUtils.isEmpty(asDeviceSettings.getMACAddress())) {
            forSync.setOldMACAddress(oldMacAddress);
        }

        // The old MAC address is only kept when the device has been removed
        if (!TextUtils.isEmpty(forSync.getOldMACAddress()) && TextUtils.isEmpty(asDeviceSettings.getMACAddress())) {

        } else {
            forSync.setOldMACAddress(null);
        }

        forSync.setCreatedDate(asDeviceSettings.getCreatedDate());
        forSync.setUpdatedDate(asDeviceSettings.getUpdatedDate());

        forSync.setDeletedDate(asDeviceSettings.getDeletedDate());
        forSync.setIsDeleted(asDeviceSettings.isIsDeleted());
        forSync.setGlobalTime(asDeviceSettings.getGlobalTime());
        forSync.setIsNewRecord(asDeviceSettings.isIsNewRecord());
        forSync.setSource(asDeviceSettings.getSource());
        forSync.setUpdatedSource(asDeviceSettings.getUpdatedSource());
        forSync.setDeviceId(asDeviceSettings.getDeviceId());
        forSync.setHRVibration(asDeviceSettings.getHRVibration());

        String forSyncJSON = gson.toJson(asDeviceSettings).replace("AlarmForAS95", "Alarm");
        forSyncJSON = gson.toJson(forSync);
        // Any text "AlarmForAS95" in the serialized ASDeviceSettingsForSync, key included, becomes
        // "Alarm", so an AS95 alarm leaves under the same name as a generic alarm; leftover
        // backslash-n sequences are removed as well.
        forSyncJSON = forSyncJSON.replace("\\n", "").replace("AlarmForAS95", "Alarm");

        // Escape the quotes of the JSON keys and values, keeping already escaped keys intact
        forSyncJSON = forSyncJSON.replace("\\\":", "@@@");
        // The outer object's quotes, which Gson wrote plain, are escaped step by step:
        // {"UDID":"u"} becomes {\"UDID":"u"}, then {\"UDID":"u\"}, then {\"UDID\":"u\"} and
        // finally {\"UDID\":\"u\"}. Because the @@@ marker stands in for \": during these steps, a
        // value that itself contains the text @@@ also comes back as \":.
        forSyncJSON = forSyncJSON.replace("{\"", "{\\\"");
        forSyncJSON = forSyncJSON.replace("\"}", "\\\"}");
        forSyncJSON = forSyncJSON.replace("\":", "\\\":");
        forSyncJSON = forSyncJSON.replace(":\"", ":\\\"");
        forSyncJSON = forSyncJSON.replace(",\"", ",\\\"");
        forSyncJSON = forSyncJSON.replace("\",", "\\\",");
        forSyncJSON = forSyncJSON.replace("@@@", "\\\":");
        // After the marker is restored, a value quote that directly follows a restored \": is
        // escaped too.
        forSyncJSON = forSyncJSON.replace("\\\":\"", "\\\":\\\"");
        // Each run of four backslash characters is then cut to three.
        forSyncJSON = forSyncJSON.replace("\\\\\\\\", "\\\\\\");

        //----Create user history of ASDeviceSettings in local Data table----
        ContentValues valuesHistory = new ContentValues();
        // The queue row's UserId is Constants.USER_ID, not the UserId of the settings row.
        valuesHistory.put("UserId", Constants.USER_ID);
        valuesHistory.put("TableName", "ASDeviceSettings");
        valuesHistory.put("RecordData", forSyncJSON);
        valuesHistory.put("Resync", resync);

        database.insert("SynchronizationQueue", null, valuesHistory);
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * This function returns the number of Activity Sensor device settings records for user and device
     *
     * @return number of matching records
     */
    public int getASDeviceSettingsCount(int userId, int deviceId) {
        // Counts every row for the user and device, deleted ones included since the query does not
        // filter on IsDeleted; 0 when none match or on error. The cursor is closed in the finally
        // block.
        int count = 0;
        DatabaseManager manager;
        Cursor cursorAsDeviceSettings = null;
        try {

            manager = DatabaseManager.getInstance();
            SQLiteDatabase database = manager.openDatabase();

            cursorAsDeviceSettings = database.rawQuery(String.format("SELECT * FROM ASDeviceSettings where UserId = %d AND DeviceId = %d ", userId, deviceId), null);
            if (cursorAsDeviceSettings != null && cursorAsDeviceSettings.getCount() > 0) {
                count = cursorAsDeviceSettings.getCount();
            }

        } catch (Exception e) {
            log.error(TAG + ":getASDeviceSettingsCount", e);
        } finally {
            if (cursorAsDeviceSettings != null && !cursorAsDeviceSettings.isClosed()) {
                cursorAsDeviceSettings.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        return count;
    }


    /**
     * This function will return Settings for currentUser
     *
     * @return Settings record for currentUser
     */
    public Settings getCurrentUserSettings(int userId) {
        // Returns a default Settings object when the user has no row or the query fails. The
        // database is opened before the try, and the finally closes it only while
        // database.isOpen() still reports it open.
        Settings settings = new Settings();
        Cursor cursor = null;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            String query = "SELECT * FROM Settings where UserId = %d";
            cursor = database.rawQuery(String.format(Locale.getDefault(), query, userId), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The key column is read as "SettingId" and stored through setSettingsId.
                settings.setSettingsId(cursor.getInt(cursor.getColumnIndex("SettingId")));
                settings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                settings.setDateFormat(cursor.getString(cursor.getColumnIndex("DateFormat")));
                settings.setTimeFormat(cursor.getString(cursor.getColumnIndex("TimeFormat")));
                settings.setMetricFormat(cursor.getString(cursor.getColumnIndex("MetricFormat")));

                settings.setLanguage(cursor.getString(cursor.getColumnIndex("Language")));
                settings.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                settings.setFirstDayOfWeek(cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek")));

                settings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                settings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                settings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                settings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                settings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                // Here flags are true only when exactly 1, unlike the > 0 tests elsewhere in this
                // class; a stored 2 reads as false.
                settings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                settings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1);
                settings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                settings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getCurrentUserSettings", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return settings;
    }


    /**
     * This function return Automatic synchronization Settings for user
     *
     * @return Automatic synchronization Settings for user
     */
    public UserSynchronizationSettings getAutomaticSynchronizationSettingsForUser() {
        // Reads the sync preferences of Constants.USER_ID; with no row the returned object keeps
        // the model's defaults.
        UserSynchronizationSettings userSynchronizationSettings = new UserSynchronizationSettings();
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            cursor = database.rawQuery(String.format("SELECT * FROM UserSyncSettings where UserId = %d", Constants.USER_ID), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                userSynchronizationSettings.setSyncSettingsId(cursor.getInt(cursor.getColumnIndex("SyncSettingsId")));
                userSynchronizationSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                userSynchronizationSettings.setIsAutoSync(cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0 ? true : false);
                userSynchronizationSettings.setSyncTimeInterval(cursor.getInt(cursor.getColumnIndex("SyncTimeInterval")));
                // Wireless is read as a float and compared with 0, the other flags as integers; a
                // positive value means enabled.
                userSynchronizationSettings.setWireless(cursor.getFloat(cursor.getColumnIndex("Wireless")) > 0 ? true : false);
                userSynchronizationSettings.setMobileDataConnection(cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0 ? true : false);
                userSynchronizationSettings.setRoaming(cursor.getInt(cursor.getColumnIndex("Roaming")) > 0 ? true : false);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":getAutomaticSynchronizationSettingsForUser", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return userSynchronizationSettings;
    }


    /**
     * Queues the DeviceClassDurationSettings row with the given id, as JSON built by
     * CommonDataHelper.getJSONString, under Constants.USER_ID. There is no try block, so an
     * exception reaches the caller.
     */
    public void insertDeviceClassDurationSettingsHistory(int deviceClassDurationSettingId, int resync) {

        //---Get JSON string for DeviceClassDurationSettings table---
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery(String.format("SELECT * FROM DeviceClassDurationSettings where DeviceClassDurationSettingId = %d", deviceClassDurationSettingId), null);
        String json = CommonDataHelper.getJSONString(ctx, cursor);
        //----Create user history of DeviceClassDurationSettings in local Data table----
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "DeviceClassDurationSettings");
        values.put("RecordData", json);
        values.put("Resync", resync);

        database.insert("SynchronizationQueue", null, values);

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void manageSettingsHistory(int userId, int resync) {
        // Queues the Settings rows of Constants.USER_ID with the given resync flag.
        insertSyncQueueHistory(resync, "Settings");
    }

    /**
     * Inserts a water device settings record
     *
     * @param waterDeviceSettings waterDeviceSettings record to insert.
     */
    public long insertWaterDeviceSettings(WaterDeviceSettings waterDeviceSettings, boolean addTheRecordInSyncQueue) {
        // Creates a WaterDeviceSettings row with a "WDS" Source numbered from the current largest
        // id, Revision 1, IsNewRecord true and UserId from Constants.USER_ID. Returns the new row
        // id, -1 if SQLite rejects the row, or 0 when an exception occurs first.
        ContentValues values;
        DatabaseManager manager;
        long no = 0;
        SQLiteDatabase database = null;
        try {
            manager = DatabaseManager.getInstance();
            database = manager.openDatabase();
            // ifnull turns the NULL that max() gives on an empty table into 0, and longForQuery
            // reads that single value; the long is narrowed to int for Utilities.getRecordNumber.
            String recordNumber = Utilities.getRecordNumber((int) DatabaseUtils.longForQuery(database, "select ifnull(max(WaterDeviceSettingsId), 0) from WaterDeviceSettings", null));
            String source = getSourceWaterDeviceSetting(recordNumber);

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String createdDate = dateFormat.format(now);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = dateFormat.format(now);

            waterDeviceSettings.setCreatedDate(createdDate);
            waterDeviceSettings.setGlobalTime(globalTime);
            waterDeviceSettings.setSource(source);
            waterDeviceSettings.setRevision(1);
            waterDeviceSettings.setNewRecord(true);

            values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("DrinkPlan", waterDeviceSettings.getDrinkPlan());
            values.put("UDID", waterDeviceSettings.getUDID());
            values.put("MACAddress", waterDeviceSettings.getMACAddress());
            values.put("DeviceId", waterDeviceSettings.getDeviceId());
            values.put("CreatedDate", waterDeviceSettings.getCreatedDate());
            values.put("UpdatedDate", waterDeviceSettings.getUpdatedDate());
            values.put("Revision", waterDeviceSettings.getRevision());
            values.put("DeletedDate", waterDeviceSettings.getDeletedDate());
            values.put("IsDeleted", waterDeviceSettings.isDeleted());
            values.put("GlobalTime", waterDeviceSettings.getGlobalTime());
            values.put("IsNewRecord", waterDeviceSettings.isNewRecord());
            values.put("Source", waterDeviceSettings.getSource());
            values.put("UpdatedSource", waterDeviceSettings.getUpdatedSource());

            no = database.insert("WaterDeviceSettings", null, values);


            log.debug(TAG + ":WaterDeviceSettings " + " with Sync: AFTER DB ENTRY WaterDeviceSettings: " + no);

            if (no > 0) {
                if (addTheRecordInSyncQueue) {
                    // The queue snapshot is selected by WaterDeviceSettingsId equal to the
                    // returned row id, under Constants.USER_ID with resync 0.
                    insertSyncRecordInSyncQueue((int) no, "WaterDeviceSettings", Constants.USER_ID, 0);
                }
            }
        } catch (Exception ex) {
            log.error(TAG + ":insertWaterDeviceSettings", ex);
        } finally {
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return no;
    }


    /**
     * Inserts a water device settings record given as content values
     *
     * @param waterDeviceSettingsValues WaterDeviceSettings record to insert.
     */
    public long insertWaterDeviceSettings(ContentValues waterDeviceSettingsValues, boolean addTheRecordInSyncQueue) {
        // Inserts the given values unchanged: no dates, Source or Revision are stamped, so the
        // caller supplies every column it needs. Returns the row id, -1 when SQLite rejects the
        // row, or 0 on an exception.
        DatabaseManager manager;
        long no = 0;
        SQLiteDatabase database = null;
        try {
            manager = DatabaseManager.getInstance();
            database = manager.openDatabase();

            no = database.insert("WaterDeviceSettings", null, waterDeviceSettingsValues);

            log.debug(TAG + ":WaterDeviceSettings " + " with Sync: AFTER DB ENTRY waterDeviceSettingsValues: " + no);

            if (no > 0) {
                if (addTheRecordInSyncQueue) {
                    insertSyncRecordInSyncQueue((int) no, "WaterDeviceSettings", Constants.USER_ID, 0);
                }

            }
        } catch (Exception ex) {
            log.error(TAG + ":insertWaterDeviceSettings", ex);
        } finally {
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return no;
    }

    /**
     * This function update record in WaterDeviceSettings table
     *
     * @param waterDeviceSettings
     */
    public void updateWaterDeviceSettings(WaterDeviceSettings waterDeviceSettings, boolean addTheRecordInSyncQueue) {
        // Stamps UpdatedDate, GlobalTime, a rebuilt UpdatedSource and Revision + 1 on the object,
        // then rewrites all of its columns, CreatedDate and Source included, on the live row with
        // its id. Nothing is returned; the changed-row count only decides whether a queue entry is
        // added.
        ContentValues values;
        DatabaseManager manager;
        int no = 0;
        try {
            manager = DatabaseManager.getInstance();

            SQLiteDatabase database = manager.openDatabase();

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String updatedDate = dateFormat.format(now);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = dateFormat.format(now);

            waterDeviceSettings.setUpdatedDate(updatedDate);
            waterDeviceSettings.setGlobalTime(globalTime);
            // getUpdatedSourceWaterDeviceSetting swaps the prefix before "WDS" for the current app
            // type, version and device id; a Source without "WDS" is used unchanged.
            waterDeviceSettings.setUpdatedSource(getUpdatedSourceWaterDeviceSetting(waterDeviceSettings.getSource()));
            waterDeviceSettings.setRevision(waterDeviceSettings.getRevision() + 1);

            values = new ContentValues();

            values.put("DrinkPlan", waterDeviceSettings.getDrinkPlan());
            values.put("UDID", waterDeviceSettings.getUDID());
            values.put("MACAddress", waterDeviceSettings.getMACAddress());
            values.put("DeviceId", waterDeviceSettings.getDeviceId());
            values.put("CreatedDate", waterDeviceSettings.getCreatedDate());
            values.put("UpdatedDate", waterDeviceSettings.getUpdatedDate());
            values.put("Revision", waterDeviceSettings.getRevision());
            values.put("DeletedDate", waterDeviceSettings.getDeletedDate());
            values.put("IsDeleted", waterDeviceSettings.isDeleted());
            values.put("GlobalTime", waterDeviceSettings.getGlobalTime());
            values.put("IsNewRecord", waterDeviceSettings.isNewRecord());
            values.put("Source", waterDeviceSettings.getSource());
            values.put("UpdatedSource", waterDeviceSettings.getUpdatedSource());

            // Rows with IsDeleted other than 0 are not matched, so they are neither changed nor
            // queued.
            no = database.update("WaterDeviceSettings", values, "WaterDeviceSettingsId=? AND IsDeleted=0", new String[]{String.valueOf(waterDeviceSettings.getWaterDeviceSettingsId())});

            log.debug(TAG + " :updateWaterDeviceSettings for Sync : AFTER DB ENTRY : ");

            if (no > 0) {
                if (addTheRecordInSyncQueue) {
                    insertSyncRecordInSyncQueue(waterDeviceSettings.getWaterDeviceSettingsId(), "WaterDeviceSettings", Constants.USER_ID, 0);
                }
            }

        } catch (Exception e) {
            log.error(TAG + ":updateASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * This function returns water device settings record on the basis of user Id and device id
     *
     * @return WaterDevice settings record for user
     */
    public WaterDeviceSettings getWaterDeviceSettingsByUserIdAndDeviceId(int userId, int deviceId) {
        // Returns the newest live row for the user and device, by highest WaterDeviceSettingsId,
        // or a default object when none matches.
        WaterDeviceSettings waterDeviceSettings = new WaterDeviceSettings();
        DatabaseManager manager = null;
        Cursor cursorWaterDeviceSettings = null;
        SQLiteDatabase database = null;
        try {
            manager = DatabaseManager.getInstance();
            database = manager.openDatabase();
            cursorWaterDeviceSettings = database.rawQuery(String.format("SELECT * FROM WaterDeviceSettings where UserId = %d AND DeviceId = %d AND IsDeleted = 0 order by WaterDeviceSettingsId desc limit 1", userId, deviceId), null);
            if (cursorWaterDeviceSettings != null && cursorWaterDeviceSettings.getCount() > 0) {
                cursorWaterDeviceSettings.moveToFirst();

                waterDeviceSettings.setWaterDeviceSettingsId(cursorWaterDeviceSettings.getInt(cursorWaterDeviceSettings.getColumnIndex("WaterDeviceSettingsId")));
                waterDeviceSettings.setUserId(cursorWaterDeviceSettings.getInt(cursorWaterDeviceSettings.getColumnIndex("UserId")));
                waterDeviceSettings.setDrinkPlan(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("DrinkPlan")));
                waterDeviceSettings.setUDID(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("UDID")));
                waterDeviceSettings.setMACAddress(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("MACAddress")));
                waterDeviceSettings.setDeviceId(cursorWaterDeviceSettings.getInt(cursorWaterDeviceSettings.getColumnIndex("DeviceId")));
                waterDeviceSettings.setCreatedDate(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("CreatedDate")));
                waterDeviceSettings.setUpdatedDate(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("UpdatedDate")));
                waterDeviceSettings.setRevision(cursorWaterDeviceSettings.getInt(cursorWaterDeviceSettings.getColumnIndex("Revision")));
                waterDeviceSettings.setDeletedDate(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("DeletedDate")));
                // IsDeleted is handed over as the raw integer, while IsNewRecord becomes a boolean
                // through > 0.
                waterDeviceSettings.setDeleted(cursorWaterDeviceSettings.getInt(cursorWaterDeviceSettings.getColumnIndex("IsDeleted")));
                waterDeviceSettings.setGlobalTime(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("GlobalTime")));
                waterDeviceSettings.setNewRecord(cursorWaterDeviceSettings.getInt(cursorWaterDeviceSettings.getColumnIndex("IsNewRecord")) > 0);
                waterDeviceSettings.setSource(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("Source")));
                waterDeviceSettings.setUpdatedSource(cursorWaterDeviceSettings.getString(cursorWaterDeviceSettings.getColumnIndex("UpdatedSource")));

            }
            if (cursorWaterDeviceSettings != null && !cursorWaterDeviceSettings.isClosed())
                cursorWaterDeviceSettings.close();
        } catch (Exception ex) {
            log.error(TAG + ":getWaterDeviceSettingsByUserIdAndDeviceId", ex);
        } finally {
            // The finally block closes the cursor only if it is still open, covering the case
            // where the mapping threw before the normal close.
            if (cursorWaterDeviceSettings != null && !cursorWaterDeviceSettings.isClosed()) {
                cursorWaterDeviceSettings.close();
            }
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return waterDeviceSettings;
    }

    /**
     * Insert record of the current user in sync queue for Synchronization
     *
     * @param resync resync flag stored with the queue entry
     */
    public void insertSyncQueueHistory(int resync, String tableName) {
        // Uses Constants.USER_ID to choose the rows of tableName that are queued.
        insertSyncQueueHistory(Constants.USER_ID, resync, tableName);
    }

    /**
     * Insert a record into the sync queue on the basis of table name and WaterDeviceSettingsId
     *
     * @param rowId             WaterDeviceSettingsId of the row to store in sync queue.
     * @param tableName         table name for which you want to store the record in sync queue.
     * @param userId            user id of the current user.
     * @param resync            resync flag stored with the queue entry.
     */
    private void insertSyncRecordInSyncQueue(int rowId, String tableName, int userId, int resync) {

        // Builds one SynchronizationQueue entry from the row of tableName whose
        // WaterDeviceSettingsId equals rowId. The table name goes into the SQL text as given and
        // the filter column is fixed, so it only suits tables with that column; in this class
        // every call passes WaterDeviceSettings.
        SQLiteDatabase database = null;
        Cursor cursorWaterDeviceSetting = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            cursorWaterDeviceSetting = database.rawQuery(String.format("SELECT * FROM " + tableName + " where WaterDeviceSettingsId = %d", rowId), null);
            String json = CommonDataHelper.getJSONString(ctx, cursorWaterDeviceSetting);
            ContentValues valuesHistory = new ContentValues();
            // The entry's UserId is Constants.USER_ID; an error is logged and then no entry is
            // added.
            valuesHistory.put("UserId", Constants.USER_ID);
            valuesHistory.put("TableName", tableName);
            valuesHistory.put("RecordData", json);
            valuesHistory.put("Resync", resync);
            database.insert("SynchronizationQueue", null, valuesHistory);

        } catch (Exception ex) {
            log.error(TAG + ":insertSyncQueueHistory", ex);
        } finally {
            if (cursorWaterDeviceSetting != null) {
                cursorWaterDeviceSetting.close();
            }
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Insert the records of a table into the sync queue on the basis of table name and user id
     *
     * @param userId            user id whose records are stored.
     * @param resync            resync flag stored with the queue entry.
     * @param tableName         table name for which you want to store the record in sync queue.
     */
    public void insertSyncQueueHistory(int userId, int resync, String tableName) {

        // Builds one SynchronizationQueue entry from every row of tableName whose UserId equals
        // userId, serialized by CommonDataHelper.getJSONString. The table name goes into the SQL
        // text as given, so it must name a table with a UserId column; the callers in this class
        // pass ASSettings, GlucoseSettings and Settings.
        SQLiteDatabase database = null;
        Cursor cursorWaterDeviceSetting = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            cursorWaterDeviceSetting = database.rawQuery(String.format("SELECT * FROM " + tableName + " where UserId = %d", userId), null);
            String json = CommonDataHelper.getJSONString(ctx, cursorWaterDeviceSetting);
            ContentValues valuesHistory = new ContentValues();
            // The entry is stored under Constants.USER_ID even when userId names a different user.
            valuesHistory.put("UserId", Constants.USER_ID);
            valuesHistory.put("TableName", tableName);
            valuesHistory.put("RecordData", json);
            valuesHistory.put("Resync", resync);
            database.insert("SynchronizationQueue", null, valuesHistory);

        } catch (Exception ex) {
            log.error(TAG + ":insertSyncQueueHistory", ex);
        } finally {
            if (cursorWaterDeviceSetting != null) {
                cursorWaterDeviceSetting.close();
            }
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Returns source value for waterDeviceSetting
     *
     * @return Source value for WaterDeviceSetting
     */
    public String getSourceWaterDeviceSetting(String recordNumber) {
        // The code used for water device rows is "WDS".
        return getSource(recordNumber, "WDS");
    }

    public String getSource(String recordNumber, String deviceCode) {

        String appTypeAndVersion = Constants.APP_TYPE_AND_VERSION;
        String appDeviceId = Constants.APP_DEVICE_ID;
        String number = recordNumber;
        String code = deviceCode;
        // Joins app type and version, app device id, code and record number with no separators:
        // "p1", "d1", "WDS" and "5" give "p1d1WDS5".
        String source = String.format("%s%s%s%s", appTypeAndVersion, appDeviceId, code, number);
        return source;
    }

    /**
     * Returns UpdatedSource value for waterDeviceSettings
     *
     * @return UpdatedSource value for WaterDeviceSetting
     */
    public String getUpdatedSourceWaterDeviceSetting(String updateSource) {
        return getUpdatedSource(updateSource, "WDS");
    }

    /**
     * Replaces everything before the first occurrence of deviceCode with the current app type,
     * version and device id: "p1d1WDS5" becomes "p2d2WDS5" for "p2" and "d2". A null or empty
     * value, or one without the code, is returned unchanged.
     */
    public String getUpdatedSource(String updateSource, String deviceCode) {
        if (!TextUtils.isEmpty(updateSource) && updateSource.contains(deviceCode)) {
            int iEnd = updateSource.length();
            int iStart = updateSource.indexOf(deviceCode);
            updateSource = String.format("%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, updateSource.substring(iStart, iEnd));
        }
        return updateSource;
    }

    /**
     * Blanks the MAC address of the current user's AS99 device settings, saves it with a queue
     * entry, and re-reads the row so the shared Constants.currentUserAsDeviceSettingsForAS99 holds
     * the stored Revision, dates and UpdatedSource. A second helper built from the same Context
     * does the work; it reads the same preferences file, since getSharedPreferences returns one
     * instance per name.
     */
    public ASDeviceSettings removeDeviceData() {
        SettingsDataHelper settingsDataHelper = new SettingsDataHelper(ctx);
        Constants.currentUserAsDeviceSettingsForAS99 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
        if (Constants.currentUserAsDeviceSettingsForAS99 != null) {
            Constants.currentUserAsDeviceSettingsForAS99.setMACAddress("");
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS99, true);
            Constants.currentUserAsDeviceSettingsForAS99 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
        }

        return Constants.currentUserAsDeviceSettingsForAS99;
    }
}
