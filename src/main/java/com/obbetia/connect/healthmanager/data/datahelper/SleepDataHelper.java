/*
 * Turns sleep nights into SQLite rows and back, and feeds the sleep charts and the cloud sync.
 * Every method opens the shared database through DatabaseManager and closes it again before
 * returning, so calls never hold a connection across each other. Hand-entered changes run in
 * order: write the SleepMaster row, rebuild all three average tables with reCalculateAverages,
 * then copy the row as JSON into SynchronizationQueue through queueRow. Reads of nights go through
 * selectSleepMeasurements, which hides soft-deleted rows and returns newest first. Downloaded
 * nights take their own path (the *ForSync methods), matched by Source and day, and are not queued
 * again.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads and writes the sleep tables: SleepMaster holds one night per row (total, deep, light,
 * very light and awake minutes, dated by Date), SleepDetails the sleep-mode samples a tracker sent
 * for it, and SleepWeeklyAverages, SleepMonthlyAverages and SleepYearlyAverages the averages over
 * the nights that are included in the graph. Every change to a night is queued in
 * SynchronizationQueue for the cloud sync.
 */
public class SleepDataHelper {

    /**
     * Prefixed to every log message so this helper's entries can be told apart in the shared slf4j
     * log.
     */
    private static final String TAG = "SleepDataHelper";
    private static final Logger log = LoggerFactory.getLogger(SleepDataHelper.class);
    public static final String SLEEP_MASTER = "SleepMaster";
    public static final String SLEEP_DETAILS = "SleepDetails";
    /**
     * Marker inside a Source string: getSource puts it between the device id and the record
     * number, and getUpdatedSource keeps everything from it onwards.
     */
    private static final String SLEEP_MEASUREMENT_SLM = "SLM";
    /**
     * Medication references point at a night through their SleepMasterId column.
     */
    private static final String MEASUREMENT_MEDICATION_REF = "MeasurementMedicationRef";
    /** Sleep goal in minutes when the user has set none. */
    private static final int DEFAULT_GOAL_SLEEP = 480;

    /**
     * Needed by queueRow, which passes it to CommonDataHelper.getJSONString, and by
     * getMedicationData.
     */
    private Context context;
    /** Minutes slept in the night the last getSleepHourlyGraphData call drew. */
    private int maxValue;
    /** The date the last selectSleepInitialValuesByUserId set (the old landscape chart). */
    private String referenceDate;

    public SleepDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Maps every SleepMaster column except SleepMasterId, so the same values serve an insert,
     * where SQLite assigns the id, and an update, where the id is given in the where clause. The
     * flags are read back in readSleepMeasurement by comparing with 1.
     */
    private static ContentValues getContentValues(SleepMeasurements measurement) {
        ContentValues values = new ContentValues();
        values.put("UserId", measurement.getUserId());
        values.put("DeviceId", measurement.getDeviceId());
        values.put("Date", measurement.getDate());
        values.put("TotalSleep", measurement.getTotalSleep());
        values.put("DeepSleep", measurement.getDeepSleep());
        values.put("LightSleep", measurement.getLightSleep());
        values.put("VeryLightSleep", measurement.getVeryLightSleep());
        values.put("Awake", measurement.getAwake());
        values.put("GoalSleep", measurement.getGoalSleep());
        values.put("Comment", measurement.getComment());
        values.put("IncludeInGraph", measurement.isIncludeInGraph());
        values.put("IsAddedManually", measurement.isIsAddedManually());
        values.put("IsUpdatedManually", measurement.isIsUpdatedManually());
        values.put("IsPartiallyTransferData", measurement.isIsPartiallyTransferData());
        values.put("IsDeleted", measurement.isIsDeleted());
        values.put("CreatedDate", measurement.getCreatedDate());
        values.put("UpdatedDate", measurement.getUpdatedDate());
        values.put("DeletedDate", measurement.getDeletedDate());
        values.put("GlobalTime", measurement.getGlobalTime());
        values.put("Source", measurement.getSource());
        values.put("UpdatedSource", measurement.getUpdatedSource());
        values.put("Revision", measurement.getRevision());
        return values;
    }

    /**
     * Reads the cursor's current row by column name, so the column order of the query does not
     * matter, but all these columns must be in the projection; the callers pass null to select
     * every column. A narrowed projection makes getColumnIndex return -1 and the getter fail.
     */
    private static SleepMeasurements readSleepMeasurement(Cursor cursor) {
        SleepMeasurements measurement = new SleepMeasurements();
        measurement.setSleepMasterId(cursor.getInt(cursor.getColumnIndex("SleepMasterId")));
        measurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
        measurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
        measurement.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        measurement.setTotalSleep(cursor.getInt(cursor.getColumnIndex("TotalSleep")));
        measurement.setDeepSleep(cursor.getInt(cursor.getColumnIndex("DeepSleep")));
        measurement.setLightSleep(cursor.getInt(cursor.getColumnIndex("LightSleep")));
        measurement.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex("VeryLightSleep")));
        measurement.setAwake(cursor.getInt(cursor.getColumnIndex("Awake")));
        measurement.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
        measurement.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        measurement.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
        measurement.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
        measurement.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
        measurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);
        measurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
        measurement.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
        measurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
        measurement.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
        measurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        measurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        measurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
        measurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
        return measurement;
    }

    /**
     * The non-deleted nights of Constants.USER_ID that match selection, newest first.
     */
    private static ArrayList<SleepMeasurements> selectSleepMeasurements(String selection, String[] selectionArgs, String limit) {
        // Results go into a fresh list, so callers may change it freely.
        ArrayList<SleepMeasurements> measurements = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // The deletion filter is put in front of every selection, so callers pass only their
            // own condition, written with ? placeholders that selectionArgs fill in order. Ties on
            // the same Date are broken by the higher SleepMasterId, so of two nights on one day
            // the later inserted one comes first; the limit "1" callers rely on this.
            cursor = database.query(SLEEP_MASTER, null, "ifnull(IsDeleted,0)=0 AND " + selection, selectionArgs,
                    null, null, "datetime(Date) DESC, SleepMasterId DESC", limit);
            while (cursor.moveToNext()) {
                measurements.add(readSleepMeasurement(cursor));
            }
        } catch (Exception e) {
            log.error(TAG + " selectSleepMeasurements", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // In finally so the open count in DatabaseManager stays balanced even when the query
            // throws.
            DatabaseManager.getInstance().closeDatabase();
        }
        return measurements;
    }

    /**
     * Inserts a night entered by hand, recalculates the averages and queues it. Returns the new
     * SleepMasterId, or -1 when the insert fails.
     */
    public int insertSleepMeasurement(SleepMeasurements measurement) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int id = -1;
        try {
            // SQLiteDatabase.insert returns -1 on failure, which passes straight through as the
            // result.
            id = (int) database.insert(SLEEP_MASTER, null, getContentValues(measurement));
        } catch (Exception e) {
            log.error(TAG + " insertSleepMeasurement", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Averages and queue entry are written only after a successful insert. They run after
        // closeDatabase because each of them opens its own connection, and queueRow reads the row
        // back by id, so the insert must already be in the table.
        if (id > 0) {
            reCalculateAverages(measurement.getUserId());
            manageHistory(id);
        }
        return id;
    }

    /**
     * Writes the edited night over its row, recalculates the averages and queues it. Returns the
     * number of changed rows. The averages are recalculated as a whole, so a moved date
     * (isDateModified, daysDifference) needs no extra step.
     */
    public int updateSleepMeasurement(SleepMeasurements measurement, boolean isDateModified, int daysDifference) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int count = 0;
        try {
            ContentValues values = getContentValues(measurement);
            // Dropped so an edit keeps the night's creation time and the Source that the sync
            // methods (checkMeasurementAlreadyExists, updateSleepMeasurementForSync) use to match
            // it with its cloud copy.
            values.remove("CreatedDate");
            values.remove("Source");
            // Matched by SleepMasterId only; a measurement whose id is 0 matches no row, giving
            // count 0 and no recalculation or queueing.
            count = database.update(SLEEP_MASTER, values, "SleepMasterId=?",
                    new String[]{String.valueOf(measurement.getSleepMasterId())});
        } catch (Exception e) {
            log.error(TAG + " updateSleepMeasurement", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        if (count > 0) {
            reCalculateAverages(measurement.getUserId());
            manageHistory(measurement.getSleepMasterId());
        }
        return count;
    }

    /**
     * Marks the night as deleted and recalculates the averages; the caller queues it. Returns the
     * number of changed rows.
     */
    public int deleteSleepkMeasurementRecord(int sleepMasterId) {
        // A soft delete: the row stays so it can still be queued with IsDeleted set, and every
        // read filters it out with ifnull(IsDeleted,0)=0.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int count = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("IsDeleted", 1);
            // DeletedDate is written as local time, GlobalTime in the UTC format, both taken from
            // the current clock.
            values.put("DeletedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(Calendar.getInstance().getTime()));
            values.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(Calendar.getInstance().getTime()));
            count = database.update(SLEEP_MASTER, values, "SleepMasterId=?", new String[]{String.valueOf(sleepMasterId)});
        } catch (Exception e) {
            log.error(TAG + " deleteSleepkMeasurementRecord", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        if (count > 0) {
            // Only the id is known here, so the averages are rebuilt for Constants.USER_ID rather
            // than for the row's own user.
            reCalculateAverages(Constants.USER_ID);
        }
        return count;
    }

    /**
     * The night with this id, deleted or not, or null.
     */
    public SleepMeasurements selectSleepMeasurementByMeasurementId(int sleepMasterId) {
        // Unlike selectSleepMeasurements there is no IsDeleted filter, so a soft-deleted night is
        // returned as well; only the first matching row is read.
        SleepMeasurements measurement = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(SLEEP_MASTER, null, "SleepMasterId=?", new String[]{String.valueOf(sleepMasterId)},
                null, null, null);
        if (cursor.moveToFirst()) {
            measurement = readSleepMeasurement(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return measurement;
    }

    /**
     * All nights of the user, newest first.
     */
    public ArrayList<SleepMeasurements> getSleepData() {
        // No limit, so every night of the current user is read.
        return selectSleepMeasurements("UserId=?", new String[]{String.valueOf(Constants.USER_ID)}, null);
    }

    /**
     * The newest numberOfNights nights of the user.
     */
    public ArrayList<SleepMeasurements> getSleepData(int numberOfNights) {
        // numberOfNights becomes the LIMIT; since rows come newest first, 7 gives the seven most
        // recent nights.
        return selectSleepMeasurements("UserId=?", new String[]{String.valueOf(Constants.USER_ID)},
                String.valueOf(numberOfNights));
    }

    /**
     * The user's nights of the last numberOfDays days up to today; with onlyGraphData only the
     * nights included in the graph.
     */
    public ArrayList<SleepMeasurements> getSleepData(int numberOfDays, boolean onlyGraphData) {
        // The second argument becomes a date modifier: with numberOfDays 7 the bound is
        // date('now','localtime','-7 days'), and the strict > keeps today and the six days before
        // it, seven days in all.
        return selectSleepMeasurements("UserId=? AND date(Date) > date('now','localtime',?)"
                        + (onlyGraphData ? " AND IncludeInGraph=1" : ""),
                new String[]{String.valueOf(Constants.USER_ID), "-" + numberOfDays + " days"}, null);
    }

    /**
     * The user's nights from startDate to endDate (both "yyyy-MM-dd HH:mm:ss"); a missing end
     * means up to now.
     */
    public ArrayList<SleepMeasurements> getSleepDataForDates(String startDate, String endDate) {
        // An empty or null endDate leaves the range open up to today's local date.
        if (TextUtils.isEmpty(endDate)) {
            return selectSleepMeasurements("UserId=? AND date(Date) BETWEEN date(?) AND date('now','localtime')",
                    new String[]{String.valueOf(Constants.USER_ID), startDate}, null);
        }
        // date() on both sides compares days only, so the time parts of startDate and endDate are
        // ignored and both ends are inclusive.
        return selectSleepMeasurements("UserId=? AND date(Date) BETWEEN date(?) AND date(?)",
                new String[]{String.valueOf(Constants.USER_ID), startDate, endDate}, null);
    }

    /**
     * The user's nights in the date range, for the report export.
     */
    public ArrayList<SleepMeasurements> selectSleepMeasurementsByUserId(int userId, String fromDate, String toDate) {
        // datetime() keeps the time of day, unlike getSleepDataForDates: a toDate at midnight
        // leaves out nights later on that day.
        return selectSleepMeasurements("UserId=? AND datetime(Date) BETWEEN datetime(?) AND datetime(?)",
                new String[]{String.valueOf(userId), fromDate, toDate}, null);
    }

    /**
     * The user's nights on the day of measurementDate.
     */
    public ArrayList<SleepMeasurements> SelectSleepMeasurementsByDate(String measurementDate, int userId) {
        // Only the day part of measurementDate counts, so any time of day on it matches every
        // night of that day.
        return selectSleepMeasurements("UserId=? AND date(Date)=date(?)", new String[]{String.valueOf(userId), measurementDate}, null);
    }

    /**
     * The distinct days (yyyy-MM-dd) with a night of the user.
     */
    public ArrayList<String> getSleepDatesForDiary(int userId) {
        ArrayList<String> dates = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // With no ORDER BY the days come in whatever order SQLite returns them.
        Cursor cursor = database.rawQuery("SELECT DISTINCT strftime('%Y-%m-%d',Date) FROM SleepMaster WHERE UserId=? AND ifnull(IsDeleted,0)=0",
                new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            // A Date that strftime cannot read gives NULL, which is skipped here.
            if (!TextUtils.isEmpty(cursor.getString(0))) {
                dates.add(cursor.getString(0));
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return dates;
    }

    /**
     * Number of the current user's nights between the two "yyyy-MM-dd HH:mm:ss" dates.
     */
    public static int getSleepCount(String startDate, String endDate) {
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // BETWEEN with datetime() includes both ends to the second, and the count is for
        // Constants.USER_ID, whatever user the caller has in mind.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM SleepMaster WHERE UserId=? AND ifnull(IsDeleted,0)=0"
                        + " AND datetime(Date) BETWEEN datetime(?) AND datetime(?)",
                new String[]{String.valueOf(Constants.USER_ID), startDate, endDate});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * The sleep goal in minutes from the user's activity sensor settings, 8 hours when none is set.
     */
    public int getGoalSleep() {
        // A goal of 0 or less counts as unset: a setting of 420 is returned as it is, 0 falls back
        // to 480.
        if (Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getGoalSleep() > 0) {
            return Constants.currentUserActivitySensorSettings.getGoalSleep();
        }
        return DEFAULT_GOAL_SLEEP;
    }

    /**
     * Rebuilds the user's weekly (Sunday to Saturday), monthly and yearly sleep averages from the
     * nights included in the graph.
     */
    public void reCalculateAverages(int userId) {
        // averages lists the aggregates in the same order as columns, so each avg lands in its
        // column; max(IsAddedManually) makes IsManualRecord 1 when any night of the period was
        // entered by hand.
        String averages = "avg(TotalSleep), avg(DeepSleep), avg(LightSleep), avg(VeryLightSleep), avg(Awake), max(IsAddedManually) ";
        // The trailing spaces keep the pasted pieces apart when the statements are built.
        String nights = "FROM SleepMaster WHERE UserId=? AND IncludeInGraph=1 AND ifnull(IsDeleted,0)=0 ";
        String columns = "AvgTotalSleep, AvgDeepSleep, AvgLightSleep, AvgVeryLightSleep, AvgAwake, IsManualRecord";
        String[] user = {String.valueOf(userId)};
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // Deleting and reinserting inside one transaction means a failure part-way skips
            // setTransactionSuccessful, and endTransaction then rolls the deletes back, so the old
            // averages stay.
            database.beginTransaction();
            for (String table : new String[]{"SleepWeeklyAverages", "SleepMonthlyAverages", "SleepYearlyAverages"}) {
                database.delete(table, "UserId=?", user);
            }
            // 'weekday 6' moves forward to the next Saturday (or stays on a Saturday) and '-6
            // days' goes back to the Sunday before it. A Wednesday night thus gets the Sunday
            // three days earlier as WeekStartDate and the Saturday three days later as
            // WeekEndDate, and Sunday to Saturday nights share one group.
            database.execSQL("INSERT INTO SleepWeeklyAverages (UserId, WeekStartDate, WeekEndDate, " + columns + ") SELECT UserId, "
                    + "date(Date, 'start of day', 'weekday 6', '-6 days'), date(Date, 'start of day', 'weekday 6'), " + averages
                    + nights + "GROUP BY date(Date, 'start of day', 'weekday 6', '-6 days')", user);
            // Grouping by year and month together keeps the same month of different years apart;
            // strftime stores Month as zero-padded text such as "03".
            database.execSQL("INSERT INTO SleepMonthlyAverages (UserId, Year, Month, " + columns + ") SELECT UserId, "
                    + "strftime('%Y', Date), strftime('%m', Date), " + averages + nights + "GROUP BY strftime('%Y-%m', Date)", user);
            database.execSQL("INSERT INTO SleepYearlyAverages (UserId, Year, " + columns + ") SELECT UserId, "
                    + "strftime('%Y', Date), " + averages + nights + "GROUP BY strftime('%Y', Date)", user);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            log.error(TAG + " reCalculateAverages", e);
        } finally {
            // Runs on every path, committing or rolling back before the connection is handed back.
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The night of date as its sleep-mode samples (SleepDetails), oldest first: x the time in
     * timeFormat, y 1 awake, 2 light and 3 deep sleep, in colors[0..2]. getMaxValue() then gives
     * the minutes slept that night. A night entered by hand has no samples.
     */
    public JSONArray[] getSleepHourlyGraphData(SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, int userId, String date, int[] colors) {
        JSONArray points = new JSONArray();
        // Reset first so getMaxValue gives 0 when no night exists on that day.
        maxValue = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Of several nights on the same day only the one with the highest SleepMasterId is drawn.
        Cursor night = database.rawQuery("SELECT SleepMasterId, TotalSleep FROM SleepMaster WHERE UserId=? AND ifnull(IsDeleted,0)=0 "
                + "AND date(Date)=date(?) ORDER BY SleepMasterId DESC LIMIT 1", new String[]{String.valueOf(userId), date});
        if (night.moveToFirst()) {
            maxValue = night.getInt(1);
            Cursor samples = database.rawQuery("SELECT Datetime, SleepMode FROM SleepDetails WHERE SleepMasterId=? AND ifnull(IsDeleted,0)=0 "
                    + "ORDER BY datetime(Datetime)", new String[]{String.valueOf(night.getInt(0))});
            try {
                while (samples.moveToNext()) {
                    int mode = samples.getInt(1);
                    // Deep sleep maps to 3 and light sleep to 2; every other mode, including any
                    // other value, is drawn as 1, so colors needs at least three entries.
                    int level = mode == Enumeration.SleepType.DEEPSLEEP.getValue() ? 3 : mode == Enumeration.SleepType.LIGHTSLEEP.getValue() ? 2 : 1;
                    JSONObject point = new JSONObject();
                    // Datetime is read with Constants.DATE_FORMAT_YYYYMMDD_HHMMSS and redrawn with
                    // timeFormat, so stored samples must be in that pattern.
                    point.put("xValue", timeFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(samples.getString(0))));
                    point.put("yValue", level);
                    point.put("pointColor", colors[level - 1]);
                    points.put(point);
                }
            } catch (ParseException | JSONException e) {
                log.error(TAG + " getSleepHourlyGraphData", e);
            }
            samples.close();
        }
        night.close();
        DatabaseManager.getInstance().closeDatabase();
        // Wrapped in an array so this has the same return shape as the daily and monthly series.
        return new JSONArray[]{points};
    }

    /**
     * Valid only after getSleepHourlyGraphData has run on this same instance; before that it is 0.
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Three bar series per night for range days back from endDate (yyyy-MM-dd), labelled dd.MM:
     * time in bed (sleep and awake), sleep, and deep sleep, in minutes and in colors[0..2].
     */
    public JSONArray[] getSleepDailyGraphData(int userId, String startDate, String endDate, int range, int[] colors) {
        return getSleepGraphData(userId, startDate, endDate, range, colors, false);
    }

    /**
     * As getSleepDailyGraphData, with each month's average night for range months back from the
     * month of endDate, labelled MM.yyyy.
     */
    public JSONArray[] getSleepMonthlyGraphData(int userId, String startDate, String endDate, int range, int[] colors) {
        return getSleepGraphData(userId, startDate, endDate, range, colors, true);
    }

    /**
     * The daily and monthly graphs share this body; monthly only changes the grouping key, the
     * lookup pattern and the label pattern.
     */
    private JSONArray[] getSleepGraphData(int userId, String startDate, String endDate, int range, int[] colors, boolean monthly) {
        JSONArray[] series = {new JSONArray(), new JSONArray(), new JSONArray()};
        String key = monthly ? "%Y-%m" : "%Y-%m-%d";
        HashMap<String, double[]> nights = new HashMap<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The key pattern is bound twice so the selected key and the grouping always agree. A
        // daily group averages the nights of that day, a monthly one all nights of the month;
        // TotalSleep + Awake is the time in bed.
        Cursor cursor = database.rawQuery("SELECT strftime(?, Date), avg(TotalSleep + Awake), avg(TotalSleep), avg(DeepSleep) FROM SleepMaster "
                        + "WHERE UserId=? AND IncludeInGraph=1 AND ifnull(IsDeleted,0)=0 AND date(Date) BETWEEN date(?) AND date(?) GROUP BY strftime(?, Date)",
                new String[]{key, String.valueOf(userId), startDate, endDate, key});
        while (cursor.moveToNext()) {
            // Each key maps to the three averages in the same order as series, so values[n] feeds
            // series[n].
            nights.put(cursor.getString(0), new double[]{cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3)});
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        try {
            // These Java patterns mirror the strftime keys ("%Y-%m-%d" is yyyy-MM-dd), so the
            // formatted calendar date finds its map entry.
            SimpleDateFormat keyFormat = new SimpleDateFormat(monthly ? "yyyy-MM" : "yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat labelFormat = new SimpleDateFormat(monthly ? Constants.DATE_FORMAT_WITHOUT_DAY : Constants.DATE_FORMAT_WITHOUT_YEAR,
                    Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            // The calendar is reset from endDate on every step, so offsets never add up. With
            // range 7, i=0 is endDate and i=6 the day six days earlier, so the series run newest
            // first. startDate only limits the query; days before it still get a point, without a
            // value.
            for (int i = 0; i < range; i++) {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(endDate));
                if (monthly) {
                    // Moving to the 1st before subtracting months keeps, say, an endDate on the
                    // 31st from rolling into the wrong month when the earlier month is shorter.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.MONTH, -i);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, -i);
                }
                double[] values = nights.get(keyFormat.format(calendar.getTime()));
                for (int n = 0; n < series.length; n++) {
                    JSONObject point = new JSONObject();
                    point.put("xValue", labelFormat.format(calendar.getTime()));
                    // A period with no night still gets a labelled point, but without yValue, so
                    // the chart keeps the slot empty.
                    if (values != null) {
                        point.put("yValue", values[n]);
                    }
                    point.put("pointColor", colors[n]);
                    series[n].put(point);
                }
            }
        } catch (ParseException | JSONException e) {
            log.error(TAG + " getSleepGraphData", e);
        }
        return series;
    }

    /**
     * The days with a night, as epoch milliseconds, newest first (the detail graph pages).
     */
    public ArrayList<Long> getSleepHourlyGraphData() {
        // Both the hourly and daily pages step through single days, so they share the same query.
        return getGraphDates("date(Date)");
    }

    public ArrayList<Long> getSleepDailyGraphData() {
        return getGraphDates("date(Date)");
    }

    /**
     * The months with a night, as epoch milliseconds of their first day, newest first.
     */
    public ArrayList<Long> getSleepMonthlyGraphData() {
        // Every night is reduced to the first of its month, so a month counts once however many
        // nights it has.
        return getGraphDates("date(Date, 'start of month')");
    }

    private static ArrayList<Long> getGraphDates(String dateSql) {
        ArrayList<Long> dates = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // dateSql is pasted in three times so the selected value, the grouping and the ordering
        // agree. strftime('%s') reads the plain date as midnight UTC and gives seconds, turned
        // into milliseconds by the * 1000.
        Cursor cursor = database.rawQuery("SELECT strftime('%s', " + dateSql + ") * 1000 FROM SleepMaster WHERE UserId=? "
                + "AND ifnull(IsDeleted,0)=0 GROUP BY " + dateSql + " ORDER BY " + dateSql + " DESC", new String[]{String.valueOf(Constants.USER_ID)});
        while (cursor.moveToNext()) {
            dates.add(cursor.getLong(0));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return dates;
    }

    /**
     * Recalculates after a change between the two dates; the averages are rebuilt as a whole.
     */
    public void reCalculateAverages(int userId, String oldDate, String newDate) {
        reCalculateAverages(userId);
    }

    /**
     * Covers every user and deleted rows too, as it reads the whole table without filters.
     */
    public int getSleepMeasurementMaxValue() {
        int max = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("select max(SleepMasterId) from SleepMaster", null);
        if (cursor.moveToFirst()) {
            max = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    public String getSource(String maxRecord) {
        // The parts are joined with no separator: app type and version, device id, "SLM", then
        // maxRecord, so maxRecord "12" makes the Source end in SLM12.
        return String.format("%s%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, SLEEP_MEASUREMENT_SLM, maxRecord);
    }

    /**
     * Re-stamps a sleep Source with this install's app type, version and device id, keeping
     * everything from "SLM" on. A source without "SLM" is returned as given.
     */
    public String getUpdatedSource(String source) {
        // indexOf finds the first "SLM", so for a source ending in SLM12 the result is this
        // install's app type, version and device id followed by SLM12.
        if (!TextUtils.isEmpty(source) && source.contains(SLEEP_MEASUREMENT_SLM)) {
            return String.format("%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID,
                    source.substring(source.indexOf(SLEEP_MEASUREMENT_SLM)));
        }
        return source;
    }

    public void manageHistory(int sleepMasterId) {
        // Resync 0 is the value used for ordinary local changes.
        manageHistory(sleepMasterId, 0);
    }

    /**
     * Queues the night with this id for the cloud sync.
     */
    public void manageHistory(int sleepMasterId, int resync) {
        queueRow(SLEEP_MASTER, "SleepMasterId", sleepMasterId, resync);
    }

    /**
     * Queues one sleep detail row for the cloud sync; position and length tell where it stands in
     * the batch being queued.
     */
    public void insertSleepDetailMeasurementHistory(int sleepDetailId, int resync, int position, int length) {
        // Shares queueRow with the nights, keyed by SleepDetailId in the details table.
        queueRow(SLEEP_DETAILS, "SleepDetailId", sleepDetailId, resync);
    }

    /**
     * The whole row is selected so CommonDataHelper.getJSONString can turn the cursor into the
     * queued RecordData. An error is logged and nothing is queued, so callers cannot tell a failed
     * queue from a successful one.
     */
    private void queueRow(String table, String idColumn, int id, int resync) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // table and idColumn are pasted into the SQL; only this class's own constants are
            // passed in.
            cursor = database.rawQuery("Select * from " + table + " Where " + idColumn + "=?", new String[]{String.valueOf(id)});
            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TableName", table);
            values.put("RecordData", CommonDataHelper.getJSONString(context, cursor, table));
            values.put("Resync", resync);
            database.insert("SynchronizationQueue", null, values);
        } catch (Exception e) {
            log.error(TAG + " queueRow", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * GlobalTime of the night with this Source, or null when there is none.
     */
    public String checkMeasurementAlreadyExists(String source) {
        String globalTime = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Matched on Source and the current user; when several rows share a Source, the first one
        // SQLite returns is used.
        Cursor cursor = database.query(SLEEP_MASTER, new String[]{"GlobalTime"}, "Source=? AND UserId=?",
                new String[]{String.valueOf(source), String.valueOf(Constants.USER_ID)}, null, null, null);
        if (cursor.moveToFirst()) {
            globalTime = cursor.getString(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return globalTime;
    }

    /**
     * Another row of the same night (same user and day) than the downloaded one with its Source, or
     * null.
     */
    public SleepMeasurements checkDuplicateForUpdateWhileSync(SleepMeasurements measurement) {
        // Source<> leaves out the local copy of the downloaded night itself, and limit "1" with
        // newest-first order picks the most recent other night of that day.
        ArrayList<SleepMeasurements> list = selectSleepMeasurements("UserId=? AND date(Date)=date(?) AND Source<>?",
                new String[]{String.valueOf(Constants.USER_ID), measurement.getDate(), String.valueOf(measurement.getSource())}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The local row of the same night as the downloaded one; an empty measurement (id 0) when none.
     */
    public SleepMeasurements checkDuplicateForInsertWhileSync(SleepMeasurements measurement) {
        // No Source condition here, so any local night of the same day counts; callers check for
        // SleepMasterId 0 to know nothing was found.
        ArrayList<SleepMeasurements> list = selectSleepMeasurements("UserId=? AND date(Date)=date(?)",
                new String[]{String.valueOf(Constants.USER_ID), measurement.getDate()}, "1");
        return list.isEmpty() ? new SleepMeasurements() : list.get(0);
    }

    /**
     * Removes a local night (and its details) that a downloaded one replaces.
     */
    public void deleteSleepMeasurementForSync(SleepMeasurements measurement) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] id = {String.valueOf(measurement.getSleepMasterId())};
        // Details go first so no detail row is left pointing at a removed SleepMasterId. This is a
        // hard delete with no queueing or recalculation.
        database.delete(SLEEP_DETAILS, "SleepMasterId=?", id);
        database.delete(SLEEP_MASTER, "SleepMasterId=?", id);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Stores downloaded nights with their details and recalculates the averages.
     */
    public void insertSleepMeasurementForSync(ArrayList<SleepMeasurements> measurements) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (SleepMeasurements measurement : measurements) {
                // Downloaded nights are always stored under the signed-in user, whatever UserId
                // they came with.
                measurement.setUserId(Constants.USER_ID);
                long id = database.insert(SLEEP_MASTER, null, getContentValues(measurement));
                if (id > 0) {
                    // The details are linked to the new local SleepMasterId rather than to any id
                    // from the download.
                    insertSleepDetails(database, (int) id, measurement.getSleepDetails());
                }
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Recalculated once after the whole batch rather than per night.
        reCalculateAverages(Constants.USER_ID);
    }

    /**
     * Overwrites the local nights with the downloaded ones of the same Source and recalculates the
     * averages.
     */
    public void updateSleepMeasurementForSync(ArrayList<SleepMeasurements> measurements) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (SleepMeasurements measurement : measurements) {
                measurement.setUserId(Constants.USER_ID);
                // Rows are found by Source, so a downloaded night with no local match changes
                // nothing and is not inserted; its details are not touched.
                database.update(SLEEP_MASTER, getContentValues(measurement), "Source=? AND UserId=?",
                        new String[]{String.valueOf(measurement.getSource()), String.valueOf(Constants.USER_ID)});
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        reCalculateAverages(Constants.USER_ID);
    }

    private void insertSleepDetails(SQLiteDatabase database, int sleepMasterId, ArrayList<SleepDetails> details) {
        // A night without details is stored on its own.
        if (details == null) {
            return;
        }
        for (SleepDetails detail : details) {
            ContentValues values = new ContentValues();
            // Every detail gets the given local SleepMasterId and the current user, overriding
            // what the detail object carries.
            values.put("SleepMasterId", sleepMasterId);
            values.put("UserId", Constants.USER_ID);
            values.put("DeviceId", detail.getDeviceId());
            values.put("Datetime", detail.getDatetime());
            values.put("SleepMode", detail.getSleepMode());
            values.put("ByteValue", detail.getByteValue());
            values.put("IsDeleted", detail.isIsDeleted());
            values.put("CreatedDate", detail.getCreatedDate());
            values.put("GlobalTime", detail.getGlobalTime());
            values.put("Source", detail.getSource());
            database.insert(SLEEP_DETAILS, null, values);
        }
    }

    /**
     * Like getSleepMeasurementMaxValue, reads the whole table, deleted rows and all users
     * included.
     */
    public int getMedicationRefMaxValue() {
        int max = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);
        if (cursor.moveToFirst()) {
            max = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    /**
     * Returns the new MeasurementMedicationId, or -1 when the insert fails.
     */
    public int insertMedicationRefRecord(ContentValues values) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // SQLiteDatabase.insert gives -1 on failure, passed on as the result.
        int id = (int) database.insert(MEASUREMENT_MEDICATION_REF, null, values);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Stores a medication reference built as a Medication (the old input screens); returns the new
     * MeasurementMedicationId, or -1 when the insert fails.
     */
    public int insertMedicationRefRecord(com.obbetia.connect.healthmanager.core.json.Medication medication) {
        ContentValues values = new ContentValues();
        values.put("MedicationId", medication.getMedicationId());
        values.put("SleepMasterId", medication.getSleepMasterId());
        values.put("UserId", medication.getUserId());
        values.put("Dose", medication.getDose());
        values.put("DoseUnit", medication.getDoseUnit());
        values.put("HowOftenTaken", medication.getHowOftenTaken());
        values.put("CreatedDate", medication.getCreatedDate());
        values.put("GlobalTime", medication.getGlobalTime());
        values.put("Revision", medication.getRevision());
        values.put("Source", medication.getSource());
        // The values are built from the Medication object and then stored through the
        // ContentValues overload above.
        return insertMedicationRefRecord(values);
    }

    /**
     * Queues the medication reference with this id for the cloud sync.
     */
    public void manageMedicationRefHistory(int measurementMedicationId) {
        // Medication references are always queued with resync 0.
        queueRow(MEASUREMENT_MEDICATION_REF, "MeasurementMedicationId", measurementMedicationId, 0);
    }

    /**
     * Marks the night's medication references as deleted and queues each of them.
     */
    public void deleteMedicationRef(int sleepMasterId) {
        ArrayList<Integer> ids = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // The ids are collected before the update, because afterwards the IsDeleted=0
            // condition no longer finds them.
            Cursor cursor = database.query(MEASUREMENT_MEDICATION_REF, new String[]{"MeasurementMedicationId"},
                    "SleepMasterId=? AND ifnull(IsDeleted,0)=0", new String[]{String.valueOf(sleepMasterId)}, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("IsDeleted", 1);
            values.put("DeletedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(Calendar.getInstance().getTime()));
            values.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(Calendar.getInstance().getTime()));
            database.update(MEASUREMENT_MEDICATION_REF, values, "SleepMasterId=? AND ifnull(IsDeleted,0)=0",
                    new String[]{String.valueOf(sleepMasterId)});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Queued after the connection is closed, so queueRow reads each row with IsDeleted already
        // set.
        for (int id : ids) {
            manageMedicationRefHistory(id);
        }
    }

    /**
     * Fills in dose, unit and frequency of the chosen medications and returns the same list.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medications) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        for (Medication medication : medications) {
            // Unlike the sleep queries this matches IsDeleted=0 exactly, so a Medication row with
            // a NULL IsDeleted is not found; a medication with no match keeps its values.
            Cursor cursor = database.rawQuery("Select * from Medication where IsDeleted=0 AND MedicationId=?",
                    new String[]{String.valueOf(medication.getMedicationId())});
            if (cursor.moveToFirst()) {
                medication.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                medication.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                medication.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    /**
     * All of the user's nights, newest first (the old data lists).
     */
    public ArrayList<SleepMeasurements> selectSleepMeasurementsByUserId(int userId) {
        return selectSleepMeasurements("UserId=?", new String[]{String.valueOf(userId)}, null);
    }

    /**
     * The user's newest night, or null.
     */
    public SleepMeasurements selectLastSleepMeasurementByUserId(int userId) {
        // limit "1" with newest-first order gives the latest night.
        ArrayList<SleepMeasurements> measurements = selectSleepMeasurements("UserId=?", new String[]{String.valueOf(userId)}, "1");
        return measurements.isEmpty() ? null : measurements.get(0);
    }

    /**
     * Marks the night as deleted and queues it.
     */
    public void deleteSleepMeasurement(SleepMeasurements measurement) {
        // deleteSleepkMeasurementRecord itself does not queue; here the queue entry is added only
        // when a row was marked, so the queued JSON carries IsDeleted set.
        if (deleteSleepkMeasurementRecord(measurement.getSleepMasterId()) > 0) {
            manageHistory(measurement.getSleepMasterId());
        }
    }

    /**
     * The medications referenced by the night with this SleepMasterId.
     */
    public ArrayList<Medication> getMedicationData(int sleepMasterId) {
        // The medications are looked up by the SleepMasterId column of their references.
        return new MedicationDataHelper(context).getMedicationData("SleepMasterId", sleepMasterId);
    }

    public ArrayList<Medication> getMedicationName(int sleepMasterId) {
        // Returns the same list as getMedicationData.
        return getMedicationData(sleepMasterId);
    }

    /**
     * The user's seven newest nights, oldest first (the old portrait chart).
     */
    public ArrayList<SleepMeasurements> selectSleepMeasurementsForPortraitGraphByUserId(int userId) {
        // The seven newest nights are fetched first and then reversed, so the chart reads left to
        // right from oldest to newest.
        ArrayList<SleepMeasurements> measurements = selectSleepMeasurements("UserId=?", new String[]{String.valueOf(userId)}, "7");
        java.util.Collections.reverse(measurements);
        return measurements;
    }

    /**
     * The sleep-mode samples of the night with this SleepMasterId, oldest first.
     */
    public ArrayList<SleepDetails> selectSleepDetailsByMasterId(int sleepMasterId) {
        ArrayList<SleepDetails> details = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(SLEEP_DETAILS, null, "SleepMasterId=? AND ifnull(IsDeleted,0)=0",
                new String[]{String.valueOf(sleepMasterId)}, null, null, "datetime(Datetime), SleepDetailId");
        while (cursor.moveToNext()) {
            SleepDetails detail = new SleepDetails();
            detail.setSleepDetailId(cursor.getInt(cursor.getColumnIndex("SleepDetailId")));
            detail.setSleepMasterId(sleepMasterId);
            detail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
            detail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
            detail.setDatetime(cursor.getString(cursor.getColumnIndex("Datetime")));
            detail.setSleepMode(cursor.getInt(cursor.getColumnIndex("SleepMode")));
            detail.setByteValue(cursor.getInt(cursor.getColumnIndex("ByteValue")));
            detail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            details.add(detail);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return details;
    }

    /**
     * Sets the reference date of the old landscape chart (getReferenceDate): the user's newest night
     * in the graph, else today.
     */
    public void selectSleepInitialValuesByUserId(int userId, int graphMode, int type) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // An aggregate always gives one row, holding NULL when no night matches. Unlike
        // reCalculateAverages, a NULL IncludeInGraph counts as included here.
        Cursor cursor = database.rawQuery("SELECT max(date(Date)) FROM SleepMaster WHERE UserId=?"
                + " AND ifnull(IncludeInGraph,1)=1 AND ifnull(IsDeleted,0)=0", new String[]{String.valueOf(userId)});
        referenceDate = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        // With no night the reference date falls back to today, formatted as yyyy-MM-dd.
        if (referenceDate == null) {
            referenceDate = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
        }
    }

    /** The "yyyy-MM-dd" date the last selectSleepInitialValuesByUserId set. */
    public String getReferenceDate() {
        // null until selectSleepInitialValuesByUserId has run on this instance.
        return referenceDate;
    }

    /**
     * The user's nights up to referenceDate as the old landscape chart draws them, newest first: the
     * night's minutes, or per week, month or year (graphMode) the average night. Date is the first
     * day of the period.
     */
    public ArrayList<SleepAverage> selectSleepMeasurementsForLandscapeGraphByUserId(int userId, int graphMode, int type, java.util.Date referenceDate) {
        ArrayList<SleepAverage> averages = new ArrayList<>();
        String period = getLandscapePeriod(graphMode);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The inner query sums each day's nights into one day total; the outer query averages
        // those totals per period, so a week with day totals of 400 and 500 minutes gives 450.
        // Only days up to referenceDate are used.
        Cursor cursor = database.rawQuery("SELECT " + period + ", avg(deep), avg(light), avg(awake), avg(total)"
                + " FROM (SELECT date(Date) AS d, sum(DeepSleep) AS deep, sum(LightSleep) AS light, sum(Awake) AS awake,"
                + " sum(TotalSleep) AS total FROM SleepMaster WHERE UserId=? AND ifnull(IncludeInGraph,1)=1"
                + " AND ifnull(IsDeleted,0)=0 AND date(Date)<=date(?) GROUP BY date(Date))"
                + " GROUP BY " + period + " ORDER BY " + period + " DESC",
                new String[]{String.valueOf(userId), new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(referenceDate)});
        while (cursor.moveToNext()) {
            SleepAverage average = new SleepAverage();
            average.setUserId(userId);
            average.setDate(cursor.getString(0));
            // Every period expression yields a yyyy-MM-dd string, so characters 0 to 4 are the
            // year and 5 to 7 the month.
            average.setYear(Integer.parseInt(cursor.getString(0).substring(0, 4)));
            average.setMonth(Integer.parseInt(cursor.getString(0).substring(5, 7)));
            average.setDeepSleep(cursor.getDouble(1));
            average.setLightSleep(cursor.getDouble(2));
            average.setAwake(cursor.getDouble(3));
            average.setTotalSleep(cursor.getDouble(4));
            averages.add(average);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return averages;
    }

    /**
     * The period a landscape chart groups by (its graph modes: -1 none and 0 day, 1 week, 2 month,
     * 3 year), as an SQLite date expression of the day d.
     */
    private static String getLandscapePeriod(int graphMode) {
        // Week uses the same Sunday start as reCalculateAverages; month and year map each day to
        // the first day of its period, and any other mode keeps the day itself.
        switch (graphMode) {
            case 1: return "date(d, 'weekday 6', '-6 days')";
            case 2: return "strftime('%Y-%m-01', d)";
            case 3: return "strftime('%Y-01-01', d)";
            default: return "d";
        }
    }

    /** The highest SleepDetailId (0 when there is none). */
    public int getSleepDetailMaxValue() {
        int max = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Counts deleted rows too, as it reads the whole details table.
        Cursor cursor = database.rawQuery("select max(SleepDetailId) from SleepDetails", null);
        if (cursor.moveToFirst()) {
            max = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }
}
