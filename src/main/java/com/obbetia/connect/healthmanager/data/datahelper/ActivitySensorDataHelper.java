/*
 * Keeps the activity data of the SQLite database. Entries (ASMeasurementDetails) hang off one day
 * row (ASMeasurements) per user and date. After an entry changes, the day's totals are summed
 * again from its non-deleted entries, the four average tables are rebuilt from the days, and the
 * changed rows are written as JSON into SynchronizationQueue. Rows are never removed, only flagged
 * IsDeleted, and every read filters them out with ifnull(IsDeleted,0)=0. Each openDatabase is
 * paired with a closeDatabase. Writes that use a transaction read back, rebuild averages and queue
 * only after the transaction ends, so the queued JSON holds committed rows. Cloud downloads and
 * tracker days enter through processASMeasurementsForSync and insertAW85ASMeasurementList.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads and writes the activity tables: ASMeasurementDetails holds each entry (steps walked and
 * run, durations in seconds), ASMeasurements the day of a user that sums them (steps, distance in
 * km and miles, calories stored in thousands of kcal, durations, goal), and ASDailyAverages to
 * ASYearlyAverages the averages over the days included in the graph. Every change is queued in
 * SynchronizationQueue for the cloud sync.
 */
public class ActivitySensorDataHelper {

    private static final String TAG = "ActivitySensorDataHelper";
    private static final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);
    public static final String AS_MEASUREMENTS = "ASMeasurements";
    public static final String AS_MEASUREMENT_DETAILS = "ASMeasurementDetails";
    /**
     * Table markers placed inside the Source id of a new day (ASM) or a new entry (ASD), as built
     * by getSource.
     */
    private static final String AS_MEASUREMENT_ASM = "ASM";
    private static final String AS_MEASUREMENT_DETAIL_ASD = "ASD";
    private static final String MEASUREMENT_MEDICATION_REF = "MeasurementMedicationRef";
    /**
     * Kilometres in one international mile. Distances are always computed in km, and the miles
     * columns are derived by dividing by this.
     */
    private static final double KM_PER_MILE = 1.609344;
    /** Stride in cm when the user has set none. */
    private static final int DEFAULT_STRIDE_CM = 70;

    /**
     * Used for building the queued JSON in queueRow and for reading medications through
     * MedicationDataHelper.
     */
    private Context context;
    /** The day (ASMeasurements row) as the last insert or update of an entry left it. */
    public ASMeasurement updatedASMeasurement;
    /** The date the last selectActivityInitialValuesByUserId set (the old landscape charts). */
    private String referenceDate;

    public ActivitySensorDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Gives two timestamp forms of the current time. The UTC form goes into GlobalTime, which
     * processASMeasurementsForSync compares as text to decide which copy of a day is newer. The
     * local form goes into CreatedDate, UpdatedDate and DeletedDate.
     */
    private static String now(boolean utc) {
        return utc ? Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(Calendar.getInstance().getTime())
                : Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(Calendar.getInstance().getTime());
    }

    /**
     * Maps the cursor's current row to an ASMeasurement by column name, so the cursor must contain
     * every ASMeasurements column, as SELECT * does. Flag columns read true only when they hold 1,
     * so NULL reads as false.
     */
    private static ASMeasurement readASMeasurement(Cursor cursor) {
        ASMeasurement measurement = new ASMeasurement();
        measurement.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
        measurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
        measurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
        measurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
        measurement.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
        measurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex("TotalSteps")));
        measurement.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
        measurement.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
        measurement.setTotalDuration(cursor.getInt(cursor.getColumnIndex("TotalDuration")));
        measurement.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
        measurement.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
        measurement.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
        measurement.setTotalNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceKm")));
        measurement.setTotalIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
        measurement.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
        measurement.setTotalNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceMiles")));
        measurement.setTotalIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
        measurement.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
        measurement.setFatBurntGram(cursor.getDouble(cursor.getColumnIndex("FatBurntGram")));
        measurement.setFatBurntOunce(cursor.getDouble(cursor.getColumnIndex("FatBurntOunce")));
        measurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
        measurement.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
        measurement.setStrideRunCm(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
        measurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
        measurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
        measurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
        measurement.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
        measurement.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        measurement.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
        measurement.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
        measurement.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
        measurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);
        measurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
        measurement.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
        measurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
        measurement.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
        measurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
        measurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        measurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        measurement.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("Source")));
        measurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
        return measurement;
    }

    /**
     * Maps the current row to an ASMeasurementDetail by column name. It is used for plain entry
     * queries and for the join in selectASMeasurementDetailByMeasurementId, whose extra aliased
     * columns it ignores.
     */
    private static ASMeasurementDetail readASMeasurementDetail(Cursor cursor) {
        ASMeasurementDetail detail = new ASMeasurementDetail();
        detail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
        detail.setASMeasurementID(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
        detail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
        detail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
        detail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
        detail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
        detail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
        detail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
        detail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
        detail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
        detail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        detail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
        detail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
        detail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
        detail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
        detail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
        detail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
        detail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
        detail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
        detail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        detail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        detail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
        return detail;
    }

    /**
     * The non-deleted days that match selection, newest first.
     */
    private static ArrayList<ASMeasurement> selectASMeasurements(String selection, String[] selectionArgs, String limit) {
        ArrayList<ASMeasurement> measurements = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // The deleted filter is joined to selection with AND, so selection must be a complete
            // condition with its own placeholders. Days of the same date are ordered by the newer
            // id first. limit counts rows after this order, so "1" gives the newest day and null
            // gives all.
            cursor = database.query(AS_MEASUREMENTS, null, "ifnull(IsDeleted,0)=0 AND " + selection, selectionArgs,
                    null, null, "date(MeasurementDate) DESC, ASMeasurementID DESC", limit);
            while (cursor.moveToNext()) {
                measurements.add(readASMeasurement(cursor));
            }
        } catch (Exception e) {
            log.error(TAG + " selectASMeasurements", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return measurements;
    }

    /**
     * Builds the column values of an entry for both insert and update. GlobalTime is always
     * stamped with the current UTC time. CreatedDate, UpdatedDate and Source are left to the
     * caller, so an update through these values never changes an entry's Source.
     */
    private static ContentValues getDetailContentValues(ASMeasurementDetail detail) {
        ContentValues values = new ContentValues();
        values.put("ASMeasurementID", detail.getASMeasurementID());
        values.put("UserId", detail.getUserId());
        values.put("DeviceId", detail.getDeviceId());
        values.put("MeasurementDate", detail.getMeasurementDate());
        values.put("MeasurementTime", detail.getMeasurementTime());
        values.put("StepWalked", detail.getStepWalked());
        values.put("StepRun", detail.getStepRun());
        values.put("NormalDuration", detail.getNormalDuration());
        values.put("IntensiveDuration", detail.getIntensiveDuration());
        values.put("Comment", detail.getComment());
        values.put("IncludeInGraph", detail.isIncludeInGraph());
        values.put("IsAddedManually", detail.isIsAddedManually());
        values.put("IsUpdatedManually", detail.isIsUpdatedManually());
        values.put("IsDeleted", detail.isIsDeleted());
        values.put("Revision", detail.getRevision());
        values.put("GlobalTime", now(true));
        return values;
    }

    /**
     * The id of the user's non-deleted day of date, created (and queued) when there is none.
     */
    private int getOrInsertDay(SQLiteDatabase database, int userId, String date, int deviceId) {
        // The oldest matching day wins when several exist, because of the id order with limit 1.
        // date() on both sides compares only the calendar day, so a MeasurementDate with a time
        // part matches the same day given without one.
        Cursor cursor = database.query(AS_MEASUREMENTS, new String[]{"ASMeasurementID"},
                "UserId=? AND date(MeasurementDate)=date(?) AND ifnull(IsDeleted,0)=0",
                new String[]{String.valueOf(userId), date}, null, null, "ASMeasurementID", "1");
        int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        if (id > 0) {
            return id;
        }
        // A new day takes its step goal, goal unit, calorie goal, BMR and walking stride from the
        // current user's settings. Without settings these columns stay empty.
        ActivitySensorSettings settings = Constants.currentUserActivitySensorSettings;
        ContentValues values = new ContentValues();
        values.put("UserId", userId);
        values.put("DeviceId", deviceId);
        values.put("MeasurementDate", date);
        values.put("IncludeInGraph", 1);
        // A device id of 0 marks the day as added by hand.
        values.put("IsAddedManually", deviceId == 0);
        if (settings != null) {
            values.put("Goal", settings.getGoalSteps());
            values.put("GoalUnit", settings.getGoalUnit());
            values.put("CalorieGoal", settings.getCalorieGoal());
            values.put("BMR", settings.getBMR());
            values.put("StrideWalkCm", settings.getStrideWalkCM());
        }
        values.put("CreatedDate", now(false));
        values.put("GlobalTime", now(true));
        // The Source number is the highest ASMeasurementID plus one. With a highest id of 41, the
        // Source ends in "ASM42". Only the insert happens here; the caller queues the new day
        // after its transaction.
        values.put("Source", getSource(String.valueOf(getMaxValue(database, AS_MEASUREMENTS, "ASMeasurementID") + 1), AS_MEASUREMENT_ASM));
        return (int) database.insert(AS_MEASUREMENTS, null, values);
    }

    /**
     * Sums the day's entries into its ASMeasurements row. Distance and calories come from the
     * steps (stride and calories per step of the user's settings) when calculateBySteps is set or
     * none were entered; otherwise from distance (km when isInKm, else miles) and calories (kcal).
     */
    private void updateDayTotals(SQLiteDatabase database, int asMeasurementId, boolean calculateBySteps, double distance,
                                 boolean isInKm, double calories) {
        String[] id = {String.valueOf(asMeasurementId)};
        // total() yields 0.0 instead of NULL when no entries match, so a day without entries sums
        // to zeros. count(*) tells that case apart from a day of genuine zeros.
        Cursor cursor = database.rawQuery("SELECT total(StepWalked), total(StepRun), total(NormalDuration), total(IntensiveDuration), count(*) "
                + "FROM ASMeasurementDetails WHERE ASMeasurementID=? AND ifnull(IsDeleted,0)=0", id);
        cursor.moveToFirst();
        int walked = cursor.getInt(0), run = cursor.getInt(1), normal = cursor.getInt(2), intensive = cursor.getInt(3);
        int entries = cursor.getInt(4);
        cursor.close();
        ContentValues values = new ContentValues();
        // When the last entry of the day is gone, the same update that writes the zero totals also
        // marks the day deleted.
        if (entries == 0) {
            values.put("IsDeleted", 1);
            values.put("DeletedDate", now(false));
        }
        ActivitySensorSettings settings = Constants.currentUserActivitySensorSettings;
        double distanceKm;
        double kcal;
        // Steps decide the distance and calories when asked, or when neither a distance nor
        // calories above 0 were given. The distance and calories given replace the day's values;
        // they are not added to them.
        if (calculateBySteps || (distance <= 0 && calories <= 0)) {
            int strideCm = settings != null && settings.getStrideWalkCM() > 0 ? settings.getStrideWalkCM() : DEFAULT_STRIDE_CM;
            // Walked and run steps both use the walking stride. For example, 10000 steps at the
            // default 70 cm give 10000 × 70 / 100000 = 7.0 km. Calories are steps times the
            // settings' calories per step, or 0 without settings.
            distanceKm = (walked + run) * strideCm / 100000.0;
            kcal = settings != null ? (walked + run) * settings.getCalorieBurnedPerStep() : 0;
        } else {
            // An entered distance in miles is converted to km: 5 miles × 1.609344 = 8.04672 km.
            distanceKm = isInKm ? distance : distance * KM_PER_MILE;
            kcal = calories;
        }
        values.put("TotalStepsWalked", walked);
        values.put("TotalStepsRun", run);
        values.put("TotalSteps", walked + run);
        values.put("TotalNormalDuration", normal);
        values.put("TotalIntensiveDuration", intensive);
        values.put("TotalDuration", normal + intensive);
        // The whole distance is stored as normal distance. The intensive distance columns are not
        // written here and keep their values.
        values.put("TotalNormalDistanceKm", distanceKm);
        values.put("TotalDistanceKm", distanceKm);
        // Miles are always derived from the km value, so 7.0 km is stored as about 4.3496 miles.
        values.put("TotalNormalDistanceMiles", distanceKm / KM_PER_MILE);
        values.put("TotalDistanceMiles", distanceKm / KM_PER_MILE);
        // Calories are stored in thousands of kcal, so 350 kcal is written as 0.35; graphValue
        // multiplies by 1000 again for display.
        values.put("DailyCalConsumption", kcal / 1000.0);
        values.put("UpdatedDate", now(false));
        values.put("GlobalTime", now(true));
        database.update(AS_MEASUREMENTS, values, "ASMeasurementID=?", id);
    }

    /**
     * Reads a day row by id whether or not it is deleted. Returns null only when the id does not
     * exist.
     */
    private ASMeasurement selectDay(int asMeasurementId) {
        ASMeasurement measurement = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(AS_MEASUREMENTS, null, "ASMeasurementID=?", new String[]{String.valueOf(asMeasurementId)},
                null, null, null);
        if (cursor.moveToFirst()) {
            measurement = readASMeasurement(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return measurement;
    }

    /**
     * Stores an entry made on the activity input screen in its day, sums the day, recalculates the
     * averages and queues both rows. Returns the new ASMeasurementDetailId (-1 on failure); the day
     * is left in updatedASMeasurement.
     */
    public int insertASMeasurementDetailManually(ASMeasurementDetail detail, boolean isCaloriesDistanceChangeBySteps, double distance,
                                                 boolean isInKm, double calories, boolean isAS50Record) {
        // Creating or finding the day, inserting the entry and summing all run in one transaction.
        // A failure therefore leaves neither a new empty day nor a half-summed one, and the method
        // returns -1.
        int detailId = -1;
        int dayId = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            database.beginTransaction();
            dayId = getOrInsertDay(database, detail.getUserId(), detail.getMeasurementDate(), detail.getDeviceId());
            detail.setASMeasurementID(dayId);
            ContentValues values = getDetailContentValues(detail);
            values.put("CreatedDate", now(false));
            // The entry's Source number is the highest ASMeasurementDetailId plus one, with the
            // "ASD" marker.
            values.put("Source", getSource(String.valueOf(getMaxValue(database, AS_MEASUREMENT_DETAILS, "ASMeasurementDetailId") + 1),
                    AS_MEASUREMENT_DETAIL_ASD));
            detailId = (int) database.insert(AS_MEASUREMENT_DETAILS, null, values);
            // The summing query runs inside the same transaction, so it already sees the entry
            // just inserted.
            updateDayTotals(database, dayId, isCaloriesDistanceChangeBySteps, distance, isInKm, calories);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            log.error(TAG + " insertASMeasurementDetailManually", e);
            detailId = -1;
        } finally {
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        // Reading the day back, rebuilding the averages and queueing all run after the transaction
        // has ended and the database is closed. The rows they read are therefore committed. A
        // failed insert skips all of them, and updatedASMeasurement keeps its earlier value.
        if (detailId > 0) {
            updatedASMeasurement = selectDay(dayId);
            reCalculateAverages(detail.getUserId());
            insertASMeasurementHistory(dayId, 0);
            insertASMeasurementDetailHistory(detailId, 0);
        }
        return detailId;
    }

    /**
     * Writes an edited entry; when its date moved (isDateModified) it goes to the day of the new
     * date. Sums the days, recalculates the averages and queues the rows. Returns the number of
     * changed entries; the entry's day is left in updatedASMeasurement.
     */
    public int updateASMeasurementDetailManually(ASMeasurementDetail detail, boolean isCaloriesDistanceChangeBySteps, double distance,
                                                 boolean isInKm, double calories, boolean isDateModified) {
        int count = 0;
        // The entry's current day is kept before a date change reassigns the entry, so the day it
        // leaves can be summed again.
        int oldDayId = detail.getASMeasurementID();
        int dayId = oldDayId;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            database.beginTransaction();
            // A changed date moves the entry to the day of the new date, creating that day when
            // the user has none.
            if (isDateModified) {
                dayId = getOrInsertDay(database, detail.getUserId(), detail.getMeasurementDate(), detail.getDeviceId());
                detail.setASMeasurementID(dayId);
            }
            ContentValues values = getDetailContentValues(detail);
            values.put("UpdatedDate", now(false));
            values.put("UpdatedSource", detail.getUpdatedSource());
            count = database.update(AS_MEASUREMENT_DETAILS, values, "ASMeasurementDetailId=?",
                    new String[]{String.valueOf(detail.getASMeasurementDetailId())});
            updateDayTotals(database, dayId, isCaloriesDistanceChangeBySteps, distance, isInKm, calories);
            if (dayId != oldDayId) {
                // The day the entry left is summed again from its remaining entries, by steps
                // since no distance or calories apply to it. It is marked deleted when no entries
                // remain.
                updateDayTotals(database, oldDayId, true, 0, true, 0);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            log.error(TAG + " updateASMeasurementDetailManually", e);
            count = 0;
        } finally {
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        // Only a real change queues the rows. Both days are queued when the entry moved, because
        // both totals changed.
        if (count > 0) {
            updatedASMeasurement = selectDay(dayId);
            reCalculateAverages(detail.getUserId());
            insertASMeasurementHistory(dayId, 0);
            if (dayId != oldDayId) {
                insertASMeasurementHistory(oldDayId, 0);
            }
            insertASMeasurementDetailHistory(detail.getASMeasurementDetailId(), 0);
        }
        return count;
    }

    /**
     * Marks the entry as deleted, sums its day again (a day without entries is deleted too),
     * recalculates the averages and queues the rows.
     */
    public void deleteASMeasurementDetail(ASMeasurementDetail detail) {
        int detailId = detail.getASMeasurementDetailId();
        int dayId = detail.getASMeasurementID();
        // The day is summed again only when a not yet deleted entry was marked. Deleting an
        // already deleted entry changes nothing and queues nothing.
        if (deleteASMeasurementDetailRows("ASMeasurementDetailId=?", detailId) > 0) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // The day is summed by steps because a delete brings no distance or calories. This
            // runs without a transaction, after the entry update has been written.
            updateDayTotals(database, dayId, true, 0, true, 0);
            DatabaseManager.getInstance().closeDatabase();
            // The averages are rebuilt for the current user in Constants.USER_ID, not for the
            // entry's UserId.
            reCalculateAverages(Constants.USER_ID);
            insertASMeasurementDetailHistory(detailId, 0);
            insertASMeasurementHistory(dayId, 0);
        }
    }

    /**
     * Marks all entries of the day as deleted and queues them. Returns the number of entries.
     */
    public int deleteASMeasurementDetailRecord(int asMeasurementId) {
        // The ids are collected before the rows are marked, because afterwards the deleted filter
        // would hide them from the query.
        ArrayList<Integer> ids = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(AS_MEASUREMENT_DETAILS, new String[]{"ASMeasurementDetailId"},
                "ASMeasurementID=? AND ifnull(IsDeleted,0)=0", new String[]{String.valueOf(asMeasurementId)}, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        // Only the entries are marked and queued; the day row, its totals and the averages are
        // left as they are.
        int count = deleteASMeasurementDetailRows("ASMeasurementID=?", asMeasurementId);
        for (int id : ids) {
            insertASMeasurementDetailHistory(id, 0);
        }
        return count;
    }

    /**
     * Soft-deletes the entries that match where, binding its single placeholder to id. Already
     * deleted rows are excluded, so they keep their DeletedDate and the count is the number newly
     * deleted.
     */
    private int deleteASMeasurementDetailRows(String where, int id) {
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);
        values.put("DeletedDate", now(false));
        values.put("GlobalTime", now(true));
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int count = database.update(AS_MEASUREMENT_DETAILS, values, where + " AND ifnull(IsDeleted,0)=0",
                new String[]{String.valueOf(id)});
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Marks the day as deleted, recalculates the averages and queues it. Returns the number of
     * changed rows.
     */
    public int deleteASMeasurementRecord(int asMeasurementId) {
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);
        values.put("DeletedDate", now(false));
        values.put("GlobalTime", now(true));
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The day is matched by id alone, so an already deleted day is stamped again and still
        // counts. Its entries are not marked here.
        int count = database.update(AS_MEASUREMENTS, values, "ASMeasurementID=?", new String[]{String.valueOf(asMeasurementId)});
        DatabaseManager.getInstance().closeDatabase();
        if (count > 0) {
            reCalculateAverages(Constants.USER_ID);
            insertASMeasurementHistory(asMeasurementId, 0);
        }
        return count;
    }

    /**
     * The first entry of the day with this ASMeasurementID, with the day's source, distance and
     * calories; null when there is none.
     */
    public ASMeasurementDetail selectASMeasurementDetailByMeasurementId(int asMeasurementId) {
        ASMeasurementDetail detail = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The day's values are added under aliases so they do not clash with the entry's own
        // Source and other columns read by readASMeasurementDetail. The lowest entry id counts as
        // the first entry.
        Cursor cursor = database.rawQuery("SELECT d.*, m.Source AS DaySource, m.DailyCalConsumption AS DayCalories, "
                + "m.TotalNormalDistanceKm AS DayKm, m.TotalNormalDistanceMiles AS DayMiles FROM ASMeasurementDetails d "
                + "JOIN ASMeasurements m ON m.ASMeasurementID = d.ASMeasurementID "
                + "WHERE d.ASMeasurementID=? AND ifnull(d.IsDeleted,0)=0 ORDER BY d.ASMeasurementDetailId LIMIT 1",
                new String[]{String.valueOf(asMeasurementId)});
        if (cursor.moveToFirst()) {
            detail = readASMeasurementDetail(cursor);
            detail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("DaySource")));
            detail.setASMeasurementDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex("DayCalories")));
            detail.setASMeasurementTotalNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("DayKm")));
            detail.setASMeasurementTotalNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("DayMiles")));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return detail;
    }

    /**
     * All days of the user, newest first.
     */
    public ArrayList<ASMeasurement> getActivityData() {
        return selectASMeasurements("UserId=?", new String[]{String.valueOf(Constants.USER_ID)}, null);
    }

    /**
     * The user's days of the last numberOfDays days up to today.
     */
    public ArrayList<ASMeasurement> getActivityData(int numberOfDays) {
        // The window modifier is bound as a parameter. With numberOfDays 7, the query asks for
        // dates after today minus 7, which is today and the six days before.
        return selectASMeasurements("UserId=? AND date(MeasurementDate) > date('now','localtime',?)",
                new String[]{String.valueOf(Constants.USER_ID), "-" + numberOfDays + " days"}, null);
    }

    /**
     * The user's day of measurementDate.
     */
    public ArrayList<ASMeasurement> getActivityData(String measurementDate) {
        return selectASMeasurements("UserId=? AND date(MeasurementDate)=date(?)",
                new String[]{String.valueOf(Constants.USER_ID), measurementDate}, null);
    }

    /**
     * The user's days of the numberOfDays days up to dateTime; with onlyGraphData only the days
     * included in the graph.
     */
    public ArrayList<ASMeasurement> getActivityData(String dateTime, int numberOfDays, boolean onlyGraphData) {
        // Uses the same window ending at dateTime: with numberOfDays 7, the days from dateTime
        // minus 6 up to dateTime inclusive.
        return selectASMeasurements("UserId=? AND date(MeasurementDate) > date(?,?) AND date(MeasurementDate) <= date(?)"
                        + (onlyGraphData ? " AND IncludeInGraph=1" : ""),
                new String[]{String.valueOf(Constants.USER_ID), dateTime, "-" + numberOfDays + " days", dateTime}, null);
    }

    /**
     * The user's days from startDate to endDate; a missing end means up to today.
     */
    public ArrayList<ASMeasurement> getActivitySensorDataForDates(String startDate, String endDate) {
        // A null or empty endDate ends the range at today's local date. BETWEEN includes both
        // ends.
        if (TextUtils.isEmpty(endDate)) {
            return selectASMeasurements("UserId=? AND date(MeasurementDate) BETWEEN date(?) AND date('now','localtime')",
                    new String[]{String.valueOf(Constants.USER_ID), startDate}, null);
        }
        return selectASMeasurements("UserId=? AND date(MeasurementDate) BETWEEN date(?) AND date(?)",
                new String[]{String.valueOf(Constants.USER_ID), startDate, endDate}, null);
    }

    /**
     * The user's days in the date range, for the report export.
     */
    public ArrayList<ASMeasurement> selectAllASMeasurementsByUserId(int userId, String fromDate, String toDate) {
        return selectASMeasurements("UserId=? AND date(MeasurementDate) BETWEEN date(?) AND date(?)",
                new String[]{String.valueOf(userId), fromDate, toDate}, null);
    }

    /**
     * The user's AW85 days whose transfer was partial (the day was still running), newest first.
     */
    public ArrayList<ASMeasurement> SelectPartiallyTransferASMeasurementsByUserIdForAW85(int userId) {
        // The device is matched by the value of the AW85 entry of the BLE library's Device enum.
        return selectASMeasurements("UserId=? AND DeviceId=? AND IsPartiallyTransferData=1",
                new String[]{String.valueOf(userId), String.valueOf(com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue())}, null);
    }

    /**
     * The non-deleted entries of the day with this ASMeasurementID, oldest first.
     */
    public ArrayList<ASMeasurementDetail> getAllMeasurementDetailsByASMeasurementMasterId(int asMeasurementId) {
        ArrayList<ASMeasurementDetail> details = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(AS_MEASUREMENT_DETAILS, null, "ASMeasurementID=? AND ifnull(IsDeleted,0)=0",
                new String[]{String.valueOf(asMeasurementId)}, null, null, "ASMeasurementDetailId");
        while (cursor.moveToNext()) {
            details.add(readASMeasurementDetail(cursor));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return details;
    }

    /**
     * The user's days of the day of measurementDate, each with its first entry.
     */
    public ArrayList<ASMeasurement> SelectAllASMeasurementDetailByDate(String measurementDate, int userId) {
        ArrayList<ASMeasurement> days = selectASMeasurements("UserId=? AND date(MeasurementDate)=date(?)",
                new String[]{String.valueOf(userId), measurementDate}, null);
        // Each day costs one more query for its first entry. A day without entries gets a null
        // detail and keeps its detail id unset.
        for (ASMeasurement day : days) {
            ASMeasurementDetail detail = selectASMeasurementDetailByMeasurementId(day.getASMeasurementId());
            day.setASMeasurementDetail(detail);
            if (detail != null) {
                day.setASMeasurementDetailId(detail.getASMeasurementDetailId());
            }
        }
        return days;
    }

    /**
     * The distinct days (yyyy-MM-dd) with activity of the user.
     */
    public ArrayList<String> getActivitySensorDatesForDiary(int userId) {
        ArrayList<String> dates = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) FROM ASMeasurements WHERE UserId=? AND ifnull(IsDeleted,0)=0",
                new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            // strftime returns NULL for a MeasurementDate it cannot parse, and such rows are
            // skipped.
            if (!TextUtils.isEmpty(cursor.getString(0))) {
                dates.add(cursor.getString(0));
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return dates;
    }

    /**
     * Number of the current user's days between the two "yyyy-MM-dd HH:mm:ss" dates.
     */
    public static int getActivityCount(String startDate, String endDate) {
        // Days are counted by calendar date only, so the time parts of the arguments are ignored
        // and both end days are included.
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("SELECT count(*) FROM ASMeasurements WHERE UserId=? AND ifnull(IsDeleted,0)=0"
                        + " AND date(MeasurementDate) BETWEEN date(?) AND date(?)",
                new String[]{String.valueOf(Constants.USER_ID), startDate, endDate});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Rebuilds the user's daily, weekly (Sunday to Saturday), monthly and yearly activity averages
     * from the days included in the graph.
     */
    public void reCalculateAverages(int userId) {
        String averages = "avg(TotalSteps), avg(TotalDistanceKm), avg(TotalDistanceMiles), avg(DailyCalConsumption), avg(TotalDuration), "
                + "max(ifnull(IsAddedManually,0)) ";
        // A NULL IncludeInGraph counts as included here and in the graph queries.
        String days = "FROM ASMeasurements WHERE UserId=? AND ifnull(IncludeInGraph,1)=1 AND ifnull(IsDeleted,0)=0 ";
        String columns = "AvgSteps, AvgDistanceKm, AvgDistanceMiles, AvgCalories, AvgDuration, IsManualRecord";
        String[] user = {String.valueOf(userId)};
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // All four tables are emptied for the user and refilled in one transaction, so a
            // failure rolls back and leaves the previous averages in place.
            database.beginTransaction();
            for (String table : new String[]{"ASDailyAverages", "ASWeeklyAverages", "ASMonthlyAverages", "ASYearlyAverages"}) {
                database.delete(table, "UserId=?", user);
            }
            database.execSQL("INSERT INTO ASDailyAverages (UserId, Date, " + columns + ") SELECT UserId, date(MeasurementDate), "
                    + averages + days + "GROUP BY date(MeasurementDate)", user);
            // 'weekday 6' moves forward to the next Saturday, or stays on a Saturday, and '-6
            // days' goes back to that week's Sunday. A Wednesday therefore falls in the week from
            // the Sunday before it to the Saturday after it.
            database.execSQL("INSERT INTO ASWeeklyAverages (UserId, WeekStartDate, WeekEndDate, " + columns + ") SELECT UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days'), date(MeasurementDate, 'start of day', 'weekday 6'), "
                    + averages + days + "GROUP BY date(MeasurementDate, 'start of day', 'weekday 6', '-6 days')", user);
            // Year and Month are stored as the text strftime gives, such as a two-digit month
            // "03".
            database.execSQL("INSERT INTO ASMonthlyAverages (UserId, Year, Month, " + columns + ") SELECT UserId, "
                    + "strftime('%Y', MeasurementDate), strftime('%m', MeasurementDate), " + averages + days
                    + "GROUP BY strftime('%Y-%m', MeasurementDate)", user);
            database.execSQL("INSERT INTO ASYearlyAverages (UserId, Year, " + columns + ") SELECT UserId, "
                    + "strftime('%Y', MeasurementDate), " + averages + days + "GROUP BY strftime('%Y', MeasurementDate)", user);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            log.error(TAG + " reCalculateAverages", e);
        } finally {
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The SQL value that a graph of this Enumeration.ActivityDetailedGraph mode shows per day: steps,
     * kcal, distance (km, or miles with an imperial metric format) or minutes.
     */
    private static String graphValue(int detailMode) {
        // The returned text is put straight into SQL by the callers. Calories are multiplied back
        // to kcal, so a stored 0.35 shows as 350.
        if (detailMode == Enumeration.ActivityDetailedGraph.Calories.getValues()) {
            return "DailyCalConsumption * 1000";
        } else if (detailMode == Enumeration.ActivityDetailedGraph.Distance.getValues()) {
            // The distance column follows the user's metric format setting at the time of the
            // call.
            return Constants.METRIC.equals(Constants.METRIC_FORMAT) ? "TotalDistanceKm" : "TotalDistanceMiles";
        } else if (detailMode == Enumeration.ActivityDetailedGraph.Duration.getValues()) {
            // Duration seconds divided by 60.0 give minutes with a fractional part, so 90 s shows
            // as 1.5.
            return "TotalDuration / 60.0";
        }
        return "TotalSteps";
    }

    /**
     * Sums the graph value per key (an strftime pattern over MeasurementDate) between the dates.
     */
    private static HashMap<String, Double> sumByKey(int userId, String keyPattern, String valueSql, String fromDate, String toDate) {
        HashMap<String, Double> values = new HashMap<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The strftime pattern is bound twice, for the selected key and for the grouping, so the
        // map keys are exactly the grouped values. "%Y-%m" gives one key per month. With valueSql
        // "1" the sum counts the included days.
        Cursor cursor = database.rawQuery("SELECT strftime(?, MeasurementDate), total(" + valueSql + ") FROM ASMeasurements "
                        + "WHERE UserId=? AND ifnull(IncludeInGraph,1)=1 AND ifnull(IsDeleted,0)=0 AND date(MeasurementDate) BETWEEN date(?) AND date(?) "
                        + "GROUP BY strftime(?, MeasurementDate)",
                new String[]{keyPattern, String.valueOf(userId), fromDate, toDate, keyPattern});
        while (cursor.moveToNext()) {
            values.put(cursor.getString(0), cursor.getDouble(1));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return values;
    }

    /**
     * A point without a value has no yValue key at all, rather than a yValue of 0.
     */
    private static JSONObject point(String xValue, Double yValue, int color) throws JSONException {
        JSONObject point = new JSONObject();
        point.put("xValue", xValue);
        if (yValue != null) {
            point.put("yValue", yValue);
        }
        point.put("pointColor", color);
        return point;
    }

    /**
     * Steps (or the mode's value) per hour of the day of date, from 24:00 back to 00:00. Entries
     * made by hand count at their measurement time.
     */
    public JSONArray getActivityHourlyGraphData(int userId, String date, int count, int detailMode, int color) {
        JSONArray points = new JSONArray();
        HashMap<String, Double> values = new HashMap<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Walked plus run steps of the entries are summed per two-digit hour of MeasurementTime.
        // Only entries of the day of date are counted.
        Cursor cursor = database.rawQuery("SELECT strftime('%H', MeasurementTime), total(StepWalked + StepRun) FROM ASMeasurementDetails "
                        + "WHERE UserId=? AND ifnull(IncludeInGraph,1)=1 AND ifnull(IsDeleted,0)=0 AND date(MeasurementDate)=date(?) "
                        + "GROUP BY strftime('%H', MeasurementTime)",
                new String[]{String.valueOf(userId), date});
        while (cursor.moveToNext()) {
            // Keys become "08:00" and so on, to match the labels built in the loop.
            values.put(cursor.getString(0) + ":00", cursor.getDouble(1));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        try {
            // With count 24 the loop yields 25 points from "24:00" down to "00:00". The first
            // point is only a label without a value, so the steps of hour 23 sit at "23:00".
            for (int i = count; i >= 0; i--) {
                String hour = String.format(Locale.ENGLISH, "%02d:00", i);
                points.put(point(i == count ? "24:00" : hour, i == count ? null : values.get(hour), color));
            }
        } catch (JSONException e) {
            log.error(TAG + " getActivityHourlyGraphData", e);
        }
        return points;
    }

    /**
     * The mode's value per day for range days back from endDate (yyyy-MM-dd), labelled dd.MM; days
     * without activity have no yValue.
     */
    public JSONArray getActivityDailyGraphData(int userId, String startDate, String endDate, int range, int detailMode, int color) {
        JSONArray points = new JSONArray();
        HashMap<String, Double> values = sumByKey(userId, "%Y-%m-%d", graphValue(detailMode), startDate, endDate);
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat labelFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            // endDate is parsed again on each pass and moved back i days, so pass 0 is endDate
            // itself and the points run newest first. With range 7 they cover endDate and the six
            // days before.
            for (int i = 0; i < range; i++) {
                calendar.setTime(dayFormat.parse(endDate));
                calendar.add(Calendar.DAY_OF_MONTH, -i);
                // The label uses the locale's day-month format, while the lookup key stays
                // yyyy-MM-dd as sumByKey produced it. Days in the range but before startDate were
                // not summed and get no value.
                points.put(point(labelFormat.format(calendar.getTime()), values.get(dayFormat.format(calendar.getTime())), color));
            }
        } catch (ParseException | JSONException e) {
            log.error(TAG + " getActivityDailyGraphData", e);
        }
        return points;
    }

    /**
     * The mode's daily average per month for range months back from the month of endDate,
     * labelled MM.yyyy.
     */
    public JSONArray getActivitiyMonthlyGraphData(int userId, String startDate, String endDate, int range, int detailMode, int color) {
        JSONArray points = new JSONArray();
        HashMap<String, Double> totals = sumByKey(userId, "%Y-%m", graphValue(detailMode), startDate, endDate);
        // The constant 1 is summed to count the included days per month. This count is the divisor
        // of the monthly average.
        HashMap<String, Double> days = sumByKey(userId, "%Y-%m", "1", startDate, endDate);
        try {
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
            SimpleDateFormat labelFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY, Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < range; i++) {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(endDate));
                // Setting the first of the month before stepping back i months keeps each pass on
                // a whole month. Pass 0 is the month of endDate.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -i);
                String month = monthFormat.format(calendar.getTime());
                Double total = totals.get(month);
                // The value is the average per included day: 300000 steps over 30 days give 10000.
                // Both maps come from the same rows, so a month with a total also has a day count.
                // A month without days gets no value.
                points.put(point(labelFormat.format(calendar.getTime()), total == null ? null : total / days.get(month), color));
            }
        } catch (ParseException | JSONException e) {
            log.error(TAG + " getActivitiyMonthlyGraphData", e);
        }
        return points;
    }

    /**
     * The days with a value of the chosen measure, as epoch milliseconds, newest first (the detail
     * graph pages).
     */
    public ArrayList<Long> getActivityDetailGraphDataForDay(Enumeration.GraphDetailMode graphDetailMode) {
        return getGraphDates("date(MeasurementDate)", graphDetailMode);
    }

    /**
     * Returns the same list as getActivityDetailGraphDataForDay.
     */
    public ArrayList<Long> getActivityDailyGraphData(Enumeration.GraphDetailMode graphDetailMode) {
        return getGraphDates("date(MeasurementDate)", graphDetailMode);
    }

    /**
     * The months with a value of the chosen measure, as epoch milliseconds of their first day,
     * newest first.
     */
    public ArrayList<Long> getActivityMonthlyGraphData(Enumeration.GraphDetailMode graphDetailMode) {
        return getGraphDates("date(MeasurementDate, 'start of month')", graphDetailMode);
    }

    /** The activity measure (steps, distance, calories, time) of a detail graph mode. */
    private static int detailMode(Enumeration.GraphDetailMode graphDetailMode) {
        // Any other mode, including the step mode, falls back to steps.
        if (graphDetailMode == Enumeration.GraphDetailMode.Activity_Distance) {
            return Enumeration.ActivityDetailedGraph.Distance.getValues();
        } else if (graphDetailMode == Enumeration.GraphDetailMode.Activity_Calories) {
            return Enumeration.ActivityDetailedGraph.Calories.getValues();
        } else if (graphDetailMode == Enumeration.GraphDetailMode.Activity_Time) {
            return Enumeration.ActivityDetailedGraph.Duration.getValues();
        }
        return Enumeration.ActivityDetailedGraph.Step.getValues();
    }

    private static ArrayList<Long> getGraphDates(String dateSql, Enumeration.GraphDetailMode graphDetailMode) {
        ArrayList<Long> dates = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // strftime('%s') gives the seconds of the date taken as UTC midnight, and multiplying by
        // 1000 gives milliseconds. A day, or a month when grouped by its first day, is listed once
        // when at least one of its rows has the chosen value above 0. Deleted days are skipped,
        // but days left out of the graph are not.
        Cursor cursor = database.rawQuery("SELECT strftime('%s', " + dateSql + ") * 1000 FROM ASMeasurements WHERE UserId=? "
                + "AND ifnull(IsDeleted,0)=0 AND ifnull(" + graphValue(detailMode(graphDetailMode)) + ",0) > 0 "
                + "GROUP BY " + dateSql + " ORDER BY " + dateSql + " DESC", new String[]{String.valueOf(Constants.USER_ID)});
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

    private static ContentValues getContentValues(ASMeasurement measurement) {
        ContentValues values = new ContentValues();
        // UserId is always the current user's, whatever the measurement holds.
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceId", measurement.getDeviceId());
        values.put("MeasurementDate", measurement.getMeasurementDate());
        values.put("TotalSteps", measurement.getTotalSteps());
        values.put("TotalStepsWalked", measurement.getTotalStepsWalked());
        values.put("TotalStepsRun", measurement.getTotalStepsRun());
        values.put("TotalDuration", measurement.getTotalDuration());
        values.put("TotalNormalDuration", measurement.getTotalNormalDuration());
        values.put("TotalIntensiveDuration", measurement.getTotalIntensiveDuration());
        values.put("TotalDistanceKm", measurement.getTotalDistanceKm());
        values.put("TotalNormalDistanceKm", measurement.getTotalNormalDistanceKm());
        values.put("TotalIntensiveDistanceKm", measurement.getTotalIntensiveDistanceKm());
        values.put("TotalDistanceMiles", measurement.getTotalDistanceMiles());
        values.put("TotalNormalDistanceMiles", measurement.getTotalNormalDistanceMiles());
        values.put("TotalIntensiveDistanceMiles", measurement.getTotalIntensiveDistanceMiles());
        // DailyKKcal is used when it is not 0; otherwise DailyCalConsumption is stored as it is.
        values.put("DailyCalConsumption", measurement.getDailyKKcal() != 0 ? measurement.getDailyKKcal() : measurement.getDailyCalConsumption());
        values.put("FatBurntGram", measurement.getFatBurntGram());
        values.put("FatBurntOunce", measurement.getFatBurntOunce());
        values.put("SmileLevel", measurement.getSmileLevel());
        values.put("StrideWalkCm", measurement.getStrideWalkCm());
        values.put("StrideRunCm", measurement.getStrideRunCm());
        values.put("BMR", measurement.getBMR());
        values.put("Goal", measurement.getGoal());
        values.put("GoalUnit", measurement.getGoalUnit());
        values.put("CalorieGoal", measurement.getCalorieGoal());
        values.put("IsPartiallyTransferData", measurement.isIsPartiallyTransferData());
        values.put("IncludeInGraph", measurement.isIncludeInGraph());
        values.put("IsAddedManually", measurement.isAddedManually());
        values.put("IsDeleted", measurement.isIsDeleted());
        values.put("CreatedDate", measurement.getCreatedDate());
        values.put("UpdatedDate", measurement.getUpdatedDate());
        values.put("DeletedDate", measurement.getDeletedDate());
        values.put("Revision", measurement.getRevision());
        values.put("GlobalTime", measurement.getGlobalTime());
        values.put("Source", measurement.getSource());
        values.put("UpdatedSource", measurement.getUpdatedSource());
        return values;
    }

    /**
     * Stores the days a tracker sent (each with its entries): a day the user already has from the
     * same device is overwritten with the tracker's totals, others are inserted. Queues the rows and
     * returns the number of stored days; the caller recalculates the averages.
     */
    public int insertAW85ASMeasurementList(ArrayList<ASMeasurement> measurements) {
        int count = 0;
        ArrayList<Integer> dayIds = new ArrayList<>();
        ArrayList<Integer> detailIds = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (ASMeasurement measurement : measurements) {
                ContentValues values = getContentValues(measurement);
                values.put("GlobalTime", now(true));
                // A tracker day matches an existing day only for the same user, device and
                // calendar date. A day entered by hand or from another device on that date is left
                // alone, and a second day row is inserted beside it.
                Cursor cursor = database.query(AS_MEASUREMENTS, new String[]{"ASMeasurementID"},
                        "UserId=? AND DeviceId=? AND date(MeasurementDate)=date(?) AND ifnull(IsDeleted,0)=0",
                        new String[]{String.valueOf(measurement.getUserId()), String.valueOf(measurement.getDeviceId()),
                                measurement.getMeasurementDate()}, null, null, null, "1");
                int dayId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
                if (dayId > 0) {
                    // The existing row keeps its own Source, which getContentValues would
                    // otherwise overwrite with the tracker's.
                    values.remove("Source");
                    values.put("UpdatedDate", now(false));
                    database.update(AS_MEASUREMENTS, values, "ASMeasurementID=?", new String[]{String.valueOf(dayId)});
                    // The day's earlier entries from the same device are collected for queueing
                    // and marked deleted. The tracker's entries inserted below then replace them.
                    // Entries from other devices stay.
                    String[] oldDetails = {String.valueOf(dayId), String.valueOf(measurement.getDeviceId())};
                    Cursor detailCursor = database.query(AS_MEASUREMENT_DETAILS, new String[]{"ASMeasurementDetailId"},
                            "ASMeasurementID=? AND DeviceId=? AND ifnull(IsDeleted,0)=0", oldDetails, null, null, null);
                    while (detailCursor.moveToNext()) {
                        detailIds.add(detailCursor.getInt(0));
                    }
                    detailCursor.close();
                    ContentValues deleted = new ContentValues();
                    deleted.put("IsDeleted", 1);
                    deleted.put("DeletedDate", now(false));
                    deleted.put("GlobalTime", now(true));
                    database.update(AS_MEASUREMENT_DETAILS, deleted, "ASMeasurementID=? AND DeviceId=? AND ifnull(IsDeleted,0)=0",
                            oldDetails);
                } else {
                    values.put("CreatedDate", now(false));
                    values.put("Source", getSource(String.valueOf(getMaxValue(database, AS_MEASUREMENTS, "ASMeasurementID") + 1), AS_MEASUREMENT_ASM));
                    dayId = (int) database.insert(AS_MEASUREMENTS, null, values);
                }
                // A failed insert returns -1, and then the day and its entries are skipped and not
                // counted.
                if (dayId <= 0) {
                    continue;
                }
                count++;
                dayIds.add(dayId);
                if (measurement.getASMeasurementDetails() != null) {
                    for (ASMeasurementDetail detail : measurement.getASMeasurementDetails()) {
                        detail.setASMeasurementID(dayId);
                        ContentValues detailValues = getDetailContentValues(detail);
                        detailValues.put("CreatedDate", now(false));
                        detailValues.put("Source", getSource(String.valueOf(getMaxValue(database, AS_MEASUREMENT_DETAILS, "ASMeasurementDetailId") + 1),
                                AS_MEASUREMENT_DETAIL_ASD));
                        detailIds.add((int) database.insert(AS_MEASUREMENT_DETAILS, null, detailValues));
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + " insertAW85ASMeasurementList", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Queueing runs after the database is closed: the days first, then every replaced and
        // every new entry.
        for (int dayId : dayIds) {
            insertASMeasurementHistory(dayId, 0);
        }
        for (int detailId : detailIds) {
            insertASMeasurementDetailHistory(detailId, 0);
        }
        return count;
    }

    /**
     * Stores downloaded days with their entries: a day whose Source exists locally is overwritten
     * when the download is newer, others are inserted. Recalculates the averages.
     */
    public void processASMeasurementsForSync(ArrayList<ASMeasurement> measurements) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (ASMeasurement measurement : measurements) {
                ContentValues values = getContentValues(measurement);
                // A downloaded day is matched to a local row of the current user by its Source id.
                // String.valueOf turns a null Source into the text "null".
                String[] source = {String.valueOf(measurement.getSource()), String.valueOf(Constants.USER_ID)};
                Cursor cursor = database.query(AS_MEASUREMENTS, new String[]{"ASMeasurementID", "GlobalTime"}, "Source=? AND UserId=?",
                        source, null, null, null);
                long dayId;
                if (cursor.moveToFirst()) {
                    dayId = cursor.getLong(0);
                    String localTime = cursor.getString(1);
                    // GlobalTime values are compared as text, so the download overwrites the local
                    // day only when its time sorts later. A missing time on either side also lets
                    // the download win. An equal or later local time keeps the local row but still
                    // updates its entries.
                    if (localTime == null || measurement.getGlobalTime() == null || localTime.compareTo(measurement.getGlobalTime()) < 0) {
                        database.update(AS_MEASUREMENTS, values, "ASMeasurementID=?", new String[]{String.valueOf(dayId)});
                    }
                } else {
                    // A new day keeps the downloaded Source, CreatedDate and GlobalTime from
                    // getContentValues, so later downloads match it again.
                    dayId = database.insert(AS_MEASUREMENTS, null, values);
                }
                cursor.close();
                if (dayId > 0 && measurement.getASMeasurementDetails() != null) {
                    for (ASMeasurementDetail detail : measurement.getASMeasurementDetails()) {
                        detail.setASMeasurementID((int) dayId);
                        detail.setUserId(Constants.USER_ID);
                        ContentValues detailValues = getDetailContentValues(detail);
                        // Entries keep the downloaded GlobalTime and Source. Each entry is updated
                        // by Source, or inserted when no row matched, without a newer-or-older
                        // check.
                        detailValues.put("GlobalTime", detail.getGlobalTime());
                        detailValues.put("Source", detail.getSource());
                        if (database.update(AS_MEASUREMENT_DETAILS, detailValues, "Source=? AND UserId=?",
                                new String[]{String.valueOf(detail.getSource()), String.valueOf(Constants.USER_ID)}) == 0) {
                            database.insert(AS_MEASUREMENT_DETAILS, null, detailValues);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + " processASMeasurementsForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Averages are rebuilt once after all days are stored. Nothing is queued, so downloaded
        // rows are not sent back to the cloud.
        reCalculateAverages(Constants.USER_ID);
    }

    /**
     * Returns the highest value of the id column. An empty table gives NULL, which reads as 0, so
     * the first Source number becomes 1.
     */
    private static int getMaxValue(SQLiteDatabase database, String table, String idColumn) {
        Cursor cursor = database.rawQuery("select max(" + idColumn + ") from " + table, null);
        int max = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return max;
    }

    /**
     * Joins the app type and version, the app device id, the table marker and the number in that
     * order. With marker "ASM" and number 42, the id ends in "ASM42".
     */
    private static String getSource(String maxRecord, String constant) {
        return String.format("%s%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, constant, maxRecord);
    }

    /**
     * Queues the day with this id for the cloud sync.
     */
    public void insertASMeasurementHistory(int asMeasurementId, int resync) {
        queueRow(AS_MEASUREMENTS, "ASMeasurementID", asMeasurementId, resync);
    }

    /**
     * Queues the entry with this id for the cloud sync.
     */
    public void insertASMeasurementDetailHistory(int asMeasurementDetailId, int resync) {
        queueRow(AS_MEASUREMENT_DETAILS, "ASMeasurementDetailId", asMeasurementDetailId, resync);
    }

    /**
     * Reads the row by id, whatever its deleted state, and stores its JSON from
     * CommonDataHelper.getJSONString under the table name for the next sync. The queue row carries
     * the current user's id, and Resync is passed through. An error is logged and nothing is
     * queued.
     */
    private void queueRow(String table, String idColumn, int id, int resync) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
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

    public int getMedicationRefMaxValue() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Returns the highest MeasurementMedicationId, or 0 when the table is empty.
        int max = getMaxValue(database, MEASUREMENT_MEDICATION_REF, "MeasurementMedicationId");
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    /**
     * Returns the new MeasurementMedicationId, or -1 when the insert fails.
     */
    public int insertMedicationRefRecord(ContentValues values) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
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
        values.put("ASMeasurementDetailID", medication.getASMeasurementDetailID());
        values.put("UserId", medication.getUserId());
        values.put("Dose", medication.getDose());
        values.put("DoseUnit", medication.getDoseUnit());
        values.put("HowOftenTaken", medication.getHowOftenTaken());
        values.put("CreatedDate", medication.getCreatedDate());
        values.put("GlobalTime", medication.getGlobalTime());
        values.put("Revision", medication.getRevision());
        values.put("Source", medication.getSource());
        return insertMedicationRefRecord(values);
    }

    /**
     * Queues the medication reference with this id for the cloud sync.
     */
    public void manageMedicationRefHistory(int measurementMedicationId) {
        queueRow(MEASUREMENT_MEDICATION_REF, "MeasurementMedicationId", measurementMedicationId, 0);
    }

    /**
     * Marks the entry's medication references as deleted and queues each of them.
     */
    public void deleteMedicationRef(int asMeasurementDetailId) {
        // The ids are collected before the references are marked, because the deleted filter would
        // hide them afterwards. They are queued one by one after the database is closed.
        ArrayList<Integer> ids = new ArrayList<>();
        String[] id = {String.valueOf(asMeasurementDetailId)};
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = database.query(MEASUREMENT_MEDICATION_REF, new String[]{"MeasurementMedicationId"},
                    "ASMeasurementDetailID=? AND ifnull(IsDeleted,0)=0", id, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("IsDeleted", 1);
            values.put("DeletedDate", now(false));
            values.put("GlobalTime", now(true));
            database.update(MEASUREMENT_MEDICATION_REF, values, "ASMeasurementDetailID=? AND ifnull(IsDeleted,0)=0", id);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        for (int refId : ids) {
            manageMedicationRefHistory(refId);
        }
    }

    /**
     * Fills in dose, unit and frequency of the chosen medications and returns the same list.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medications) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Each medication is looked up by MedicationId among the non-deleted Medication rows. One
        // that is not found keeps its values. The list is changed in place and returned as the
        // same object.
        for (Medication medication : medications) {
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
     * All of the user's days, newest first (the old data lists).
     */
    public ArrayList<ASMeasurement> selectAllASMeasurementsByUserId(int userId) {
        return selectASMeasurements("UserId=?", new String[]{String.valueOf(userId)}, null);
    }

    /**
     * The user's newest day, or null.
     */
    public ASMeasurement selectLatestASMeasurementsByUserId(int userId) {
        // A limit of "1" on the newest-first order returns only the newest day.
        ArrayList<ASMeasurement> measurements = selectASMeasurements("UserId=?", new String[]{String.valueOf(userId)}, "1");
        return measurements.isEmpty() ? null : measurements.get(0);
    }

    /**
     * The user's two newest days, newest first (the old overview's today and yesterday).
     */
    public ArrayList<ASMeasurement> selectLastASMeasurementsForOverviewByUserId(int userId) {
        return selectASMeasurements("UserId=?", new String[]{String.valueOf(userId)}, "2");
    }

    /**
     * The medications referenced by the entry with this ASMeasurementDetailId.
     */
    public ArrayList<Medication> getMedicationData(int asMeasurementDetailId) {
        return new MedicationDataHelper(context).getMedicationData("ASMeasurementDetailID", asMeasurementDetailId);
    }

    public ArrayList<Medication> getMedicationName(int asMeasurementDetailId) {
        return getMedicationData(asMeasurementDetailId);
    }

    /**
     * The user's seven newest days, oldest first (the old portrait chart; the chart type picks the
     * columns it draws).
     */
    public ArrayList<ASMeasurement> selectActivityMeasurementsForPortraitGraphByUserId(int userId, String type) {
        ArrayList<ASMeasurement> measurements = selectASMeasurements("UserId=?", new String[]{String.valueOf(userId)}, "7");
        // The seven newest days are taken, then reversed, so the list runs from the oldest to the
        // newest.
        java.util.Collections.reverse(measurements);
        return measurements;
    }

    /**
     * Sets the reference date of the old landscape charts (getReferenceDate): the user's newest day
     * in the graph, else today.
     */
    public void selectActivityInitialValuesByUserId(int userId, String type, int graphMode) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("SELECT max(date(MeasurementDate)) FROM ASMeasurements WHERE UserId=?"
                + " AND ifnull(IncludeInGraph,1)=1 AND ifnull(IsDeleted,0)=0", new String[]{String.valueOf(userId)});
        // date() returns the yyyy-MM-dd day, and max() over no rows gives NULL. That triggers the
        // fallback to today's local date.
        referenceDate = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        if (referenceDate == null) {
            referenceDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        }
    }

    /** The "yyyy-MM-dd" date the last selectActivityInitialValuesByUserId set. */
    public String getReferenceDate() {
        return referenceDate;
    }

    /**
     * The user's days up to referenceDate as the old landscape charts draw them, newest first: the
     * day totals, or per week, month or year (graphMode) the average day. Date is the first day of
     * the period; calories are in thousands of kcal as stored.
     */
    public ArrayList<ActivitySensorAverage> selectActivityMeasurementsForLandscapeGraphByUserId(int userId, int graphMode, Date referenceDate) {
        ArrayList<ActivitySensorAverage> averages = new ArrayList<>();
        String period = getLandscapePeriod(graphMode);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The inner query merges all day rows of one calendar date into one day by summing them,
        // so days from several devices on a date count once. The outer query averages these days
        // per period: a week with days of 8000 and 12000 walked steps gives 10000. Days after
        // referenceDate are left out.
        Cursor cursor = database.rawQuery("SELECT " + period + ", avg(w), avg(r), avg(nk), avg(ik), avg(nm), avg(im), avg(nd), avg(id), avg(c)"
                + " FROM (SELECT date(MeasurementDate) AS d, sum(TotalStepsWalked) AS w, sum(TotalStepsRun) AS r,"
                + " sum(TotalNormalDistanceKm) AS nk, sum(TotalIntensiveDistanceKm) AS ik, sum(TotalNormalDistanceMiles) AS nm,"
                + " sum(TotalIntensiveDistanceMiles) AS im, sum(TotalNormalDuration) AS nd, sum(TotalIntensiveDuration) AS id,"
                + " sum(DailyCalConsumption) AS c FROM ASMeasurements WHERE UserId=? AND ifnull(IncludeInGraph,1)=1"
                + " AND ifnull(IsDeleted,0)=0 AND date(MeasurementDate)<=date(?) GROUP BY date(MeasurementDate))"
                + " GROUP BY " + period + " ORDER BY " + period + " DESC",
                new String[]{String.valueOf(userId), new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(referenceDate)});
        while (cursor.moveToNext()) {
            ActivitySensorAverage average = new ActivitySensorAverage();
            average.setUserId(userId);
            average.setDate(cursor.getString(0));
            // Year and month are cut from the period's text, which begins with yyyy-MM in every
            // mode.
            average.setYear(Integer.parseInt(cursor.getString(0).substring(0, 4)));
            average.setMonth(Integer.parseInt(cursor.getString(0).substring(5, 7)));
            // Step averages are rounded to whole steps; distances, durations and calories keep
            // their fractions.
            average.setStepsWalked((int) Math.round(cursor.getDouble(1)));
            average.setStepsRun((int) Math.round(cursor.getDouble(2)));
            average.setNormalDistanceKm(cursor.getDouble(3));
            average.setIntensiveDistanceKm(cursor.getDouble(4));
            average.setNormalDistanceMiles(cursor.getDouble(5));
            average.setIntensiveDistanceMiles(cursor.getDouble(6));
            average.setNormalDuration(cursor.getDouble(7));
            average.setIntensiveDuration(cursor.getDouble(8));
            average.setCalConsumption(cursor.getDouble(9));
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
        // Every mode yields yyyy-MM-dd text, so sorting it as text also sorts by time. Week groups
        // by the Sunday on or before the day, using the same trick as reCalculateAverages. Month
        // and year group by their first day. Any other mode groups by the day itself.
        switch (graphMode) {
            case 1: return "date(d, 'weekday 6', '-6 days')";
            case 2: return "strftime('%Y-%m-01', d)";
            case 3: return "strftime('%Y-01-01', d)";
            default: return "d";
        }
    }

    /** The highest ASMeasurementID (0 when there is none). */
    public int getASMeasurementsMaxCount() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int max = getMaxValue(database, AS_MEASUREMENTS, "ASMeasurementID");
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    /** The highest ASMeasurementDetailId (0 when there is none). */
    public int getASMeasurementDetailsMaxCount() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int max = getMaxValue(database, AS_MEASUREMENT_DETAILS, "ASMeasurementDetailId");
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }
}
