package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads ScaleMeasurements and rebuilds the per-user average tables for day, hour, week, month and
 * year. Each method pairs one openDatabase with one closeDatabase.
 */
public class GewichtDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Looks for a non-deleted, graph-included measurement of Constants.USER_ID on the same
     * calendar day as date, which is parsed with Constants.DATE_FORMAT. If one is found, its
     * MeasurementDate is returned as stored. Otherwise the input is re-read as MM/dd/yyyy and
     * returned as yyyy-MM-dd.
     */
    public String getDailyOldDate(String date) {
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getDailyOldDate()", e);
            log.error("getDailyOldDate() - ", e);
        }
        SimpleDateFormat somedate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = somedate.format(newDate);
        // get old Date from database table
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The query has no Order By, so with several matches the row read is whichever one SQLite
        // returns first.
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                + " Where IsDeleted=0 AND strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d','"
                + checkDate + "'))" + " and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            // no measurement on that day: fall back to the given date in MM/dd/yyyy form
            SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                // If this parse fails, newDate keeps the value from the first parse, and that date
                // is formatted instead.
                newDate = format1.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getDailyOldDate()", e);
                log.error("getDailyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return str;
    }

    /**
     * Same contract as the daily lookup, but matches any measurement in the Sunday-to-Saturday
     * week of date.
     */
    public String getWeeklyOldDate(String date) {
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getWeeklyOldDate()", e);
            log.error("getWeeklyOldDate() - ", e);
        }
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = yyyyMMdd.format(newDate);
        // get old Date from database table
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // 'weekday 6' moves a date forward to the next Saturday, or keeps it if it is already a
        // Saturday, and '-6 days' then gives that week's Sunday. A Wednesday maps to the Sunday
        // three days earlier, and a Sunday maps to itself.
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                + " Where IsDeleted=0 AND date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date('"
                + checkDate + "', 'start of day', 'weekday 6', '-6 days'))" + " and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat MMddyyyy = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                newDate = MMddyyyy.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getWeeklyOldDate()", e);
                log.error("getWeeklyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return str;
    }

    /**
     * Same contract as the daily lookup, but matches any measurement in the same calendar month.
     */
    public String getMonthlyOldDate(String date) {
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getMonthlyOldDate()", e);
            log.error("getMonthlyOldDate() - ", e);
        }
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = yyyyMMdd.format(newDate);

        // get old Date from database table

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Year and month are both compared, so the same month in another year does not match.
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                + " where IsDeleted=0 AND (strfTime('%Y', MeasurementDate) = strfTime('%Y','" + checkDate + "')"
                + " and strfTime('%m', MeasurementDate) =strfTime('%m','" + checkDate + "')) and UserId = "
                + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);

        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat MMddyyyy = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                newDate = MMddyyyy.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getMonthlyOldDate()", e);
                log.error("getMonthlyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return str;
    }

    /**
     * Same contract as the daily lookup, but matches any measurement in the same calendar year.
     */
    public String getYearlyOldDate(String date) {
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getYearlyOldDate()", e);
            log.error("getYearlyOldDate() - ", e);
        }
        SimpleDateFormat somedate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = somedate.format(newDate);
        // get old Date from database table
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                        + " where IsDeleted=0 AND strfTime('%Y', MeasurementDate) in (strfTime('%Y', '" + checkDate + "'))" + " and UserId = "
                        + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0",
                null);
        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat MMddyyyy = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                newDate = MMddyyyy.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getYearlyOldDate()", e);
                log.error("getYearlyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return str;
    }

    /**
     * Deletes exactly two days, the one of startDate and the one of endDate. Days between them are
     * left untouched, and equal dates delete a single day.
     */
    public void deleteScaleDailyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // strfTime reduces a value that has a time part to its day. A string SQLite cannot parse
        // gives NULL, which matches no row.
        String dsql = "Delete from ScaleDailyAverages where Date in (strfTime('%Y-%m-%d', ?) ,strfTime('%Y-%m-%d', ?)) and UserId = " + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes every hour of the two days, so the hourly insert with the same arguments rebuilds
     * them all.
     */
    public void deleteScaleHourlyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String dsql = "Delete from ScaleHourlyAverages where Date in (strfTime('%Y-%m-%d', ?) ,strfTime('%Y-%m-%d', ?)) and UserId = " + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Recomputes averages for the same two day keys that the matching delete removes.
     */
    public void insertScaleDailyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // IsAddedManually is neither grouped nor aggregated, so SQLite takes it from one row of
        // each day. avg skips NULLs, and a column that is NULL in every row of a day averages to
        // NULL. Order by 2, 3 sorts by Date, then AvgWeightKg.
        String isql = "Insert into ScaleDailyAverages(UserId, Date, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqlite = db.compileStatement(isql);

        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        // One statement can insert up to two rows. executeInsert returns only the last row id,
        // which is not used here.
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertScaleHourlyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // '%H' yields two-digit hours from '00' to '23'. A MeasurementTime that SQLite cannot
        // parse gives a NULL Hour, and all such rows fall into one group. Order by 2, 3 sorts by
        // Date, then Hour.
        String isql = "Insert into ScaleHourlyAverages(UserId, Date, Hour, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) Select UserId" +
            ", strfTime('%Y-%m-%d', MeasurementDate) AS Date " +
            ", strftime('%H',MeasurementTime) as Hour" +
            ", avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement sqlite = db.compileStatement(isql);

        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Keys on the Sunday-started week of each date. It uses the same expression as the Sunday
     * branch of the weekly insert, whatever Constants.FIRST_DAY_OF_WEEK is.
     */
    public void deleteScaleWeeklyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String dsql = "Delete from ScaleWeeklyAverages where WeekStartDate in (date("
                + "?, 'start of day', 'weekday 6', '-6 days'), date("
                + "?, 'start of day', 'weekday 6', '-6 days')) and UserId = "
                + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertScaleWeeklyAverageOfUser(int userId, String startDate, String endDate) {
        // first day of week 0 (Sunday): weeks run from Sunday to Saturday
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String isql;
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // WeekEndDate is the Saturday 'weekday 6' reaches, and WeekStartDate is six days
            // before it. Order by 2,4 sorts by WeekStartDate, then AvgWeightKg.
            isql = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId" +
                    ", date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate" +
                    ", date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate" +
                    ",  avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, " +
                    "avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper," +
                    " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    " and UserId = ? " +
                    " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            // otherwise weeks run from Monday to Sunday
            isql = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId" +
                    ", date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate" +
                    ", date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate" +
                    ",  avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, " +
                    "avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper," +
                    " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    " and UserId = ? " +
                    " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }

        SQLiteStatement sqlite = db.compileStatement(isql);
        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteScaleMonthlyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // '%m' is zero-padded, so May is '05', and '%Y' gives four digits. These strings are
        // compared as text with the stored Year and Month.
        String dsql = "Delete from ScaleMonthlyAverages where ((Year = strfTime('%Y', ?)"
                + " and Month =strfTime('%m', ?))"
                + " or (Year == strfTime('%Y', ?) and Month = strfTime('%m', ?))) and UserId = " + userId;
        // The placeholders are start year, start month, end year and end month in that order, so
        // each date is bound twice.
        db.execSQL(dsql, new Object[]{startDate, startDate, endDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertScaleMonthlyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Grouping by '%Y-%m' gives one row per month even when the two dates fall in different
        // years. Order by 2, 3, 4 sorts by Year, Month, then AvgWeightKg.
        String isql = "Insert into ScaleMonthlyAverages(UserId, Year, Month, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) and strfTime('%m', MeasurementDate) =strfTime('%m', ?)) or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) and strfTime('%m', MeasurementDate) = strfTime('%m', ?))) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";
        SQLiteStatement sqlite = db.compileStatement(isql);

        // The binding order must match the four date placeholders, followed by UserId as the
        // fifth.
        sqlite.bindString(1, startDate);
        sqlite.bindString(2, startDate);
        sqlite.bindString(3, endDate);
        sqlite.bindString(4, endDate);
        sqlite.bindLong(5, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteScaleYearlyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Two dates in the same year delete that one year only. Rows of other years between them
        // are kept.
        String dsql = "Delete from ScaleYearlyAverages where Year in (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = " + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertScaleYearlyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Order by 2, 3 sorts by Year, then AvgWeightKg. IsManualRecord comes from one row of each
        // year.
        String isql = "Insert into ScaleYearlyAverages(UserId, Year, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) Select UserId, strfTime('%Y', MeasurementDate) AS Year, avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqlite = db.compileStatement(isql);

        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

}
