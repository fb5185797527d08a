package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database access for glucose measurements, their hourly, daily, weekly, monthly and
 * yearly averages, and the medication reference records.
 */
public class GlucoseDataHelper {

    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);

    /**
     * Handed to CommonDataHelper.getJSONString when manageHistory builds the queue entry.
     */
    private Context context;

    /**
     * Returns seconds since local midnight for a "yyyy-MM-dd'T'HH:mm:ss" string, in the range 0 to
     * 86399. For example, 08:30:15 gives 8*3600 + 30*60 + 15 = 30615. The date part has no effect
     * on the result.
     */
    private int convertTimeToSecondsDevice(String time) {


        SimpleDateFormat dateFormat = new
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date myDate = null;
        try {
            myDate = dateFormat.parse(time);
        } catch (Exception exe) {
            log.error("convertTimeToSecondsDevice()", exe);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);

        int seconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                cal.get(Calendar.MINUTE) * 60 +
                cal.get(Calendar.SECOND);


        return seconds;

    }

    /**
     * Same calculation as convertTimeToSecondsDevice, but for a space between date and time
     * instead of 'T'.
     */
    private int convertTimeToSecondsGlucose(String time) {

        SimpleDateFormat dateFormat = new
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date myDate = null;
        try {
            myDate = dateFormat.parse(time);
        } catch (Exception exe) {
            log.error("convertTimeToSecondsGlucose()", exe);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);

        int seconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                cal.get(Calendar.MINUTE) * 60 +
                cal.get(Calendar.SECOND);


        return seconds;

    }

    /**
     * On an empty table max() yields NULL, which getInt reads as 0.
     */
    public int getGlucoseMeasurementMaxValue() {
        int maxValue = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        String rawQuery = "select max(GlucoseMeasurementID) from GlucoseMeasurements";
        Cursor cursor = database.rawQuery(rawQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
            maxValue = cursor.getInt(0);

        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return maxValue;
    }

    /**
     * values must hold UserId, MeasurementDate, MeasurementTime, SugarLevel_mgdl and
     * SugarLevel_mmol. A missing key makes the unboxing throw. Returns 0 when
     * checkForDuplicateByUserId reports a match, or the new row id otherwise. A failed insert
     * returns -1.
     */
    public int insertGlucoseMeasurementRecord(ContentValues values) {
        int insertID = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        int userId = values.getAsInteger("UserId");
        String date = values.getAsString("MeasurementDate");
        String time = values.getAsString("MeasurementTime");
        double glucosemgdl = values.getAsDouble("SugarLevel_mgdl");
        double glucosemol = values.getAsDouble("SugarLevel_mmol");

        int recordExists = checkForDuplicateByUserId(userId, date, time, glucosemgdl, glucosemol);


        if (recordExists == 0) {
            insertID = (int) database.insert("GlucoseMeasurements", null, values);

        }

        DatabaseManager.getInstance().closeDatabase();


        return insertID;
    }

    public void manageHistory(int recordId) {
        manageHistory(recordId, 0);
    }

    /**
     * Serialises the measurement row to JSON and queues it in SynchronizationQueue under
     * Constants.USER_ID. The one-argument overload passes Resync 0.
     */
    public void manageHistory(int recordId, int resync) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Select * from GlucoseMeasurements Where GlucoseMeasurementID=" + recordId;
        Cursor cursor = database.rawQuery(rawQuery, null);

        String tableData = CommonDataHelper.getJSONString(context, cursor);

        ContentValues hisRecValues = new ContentValues();
        hisRecValues.put("UserId", Constants.USER_ID);
        hisRecValues.put("TableName", "GlucoseMeasurement");
        hisRecValues.put("RecordData", tableData);
        hisRecValues.put("Resync", resync);
        database.insert("SynchronizationQueue", null, hisRecValues);


        cursor.close();

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Returns the MeasurementDate of a graphed, non-deleted reading of Constants.USER_ID on the
     * selected day, or the selected day as yyyy-MM-dd when there is none. The input must parse
     * with Constants.DATE_FORMAT. When no row matches, it must also parse as MM/dd/yyyy, or
     * ParseException is thrown.
     */
    public String getDailyOldDate(String glucoseDateSelected) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Select * from GlucoseMeasurements  Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d','" + latestGlucoseCompartDate + "'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        // There is no ORDER BY, so which matching row supplies the date is up to SQLite. Its
        // MeasurementDate is returned as stored, without reformatting.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    /**
     * Same contract as getDailyOldDate, but it matches any reading in the Sunday-to-Saturday week
     * that contains the selected date.
     */
    public String getWeeklyOldDate(String glucoseDateSelected) throws ParseException {

        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Select * from GlucoseMeasurements  Where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date('" + latestGlucoseCompartDate + "', 'start of day', 'weekday 6', '-6 days'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    /**
     * Same contract as getDailyOldDate, but it matches any reading in the same calendar month.
     */
    public String getMonthlyOldDate(String glucoseDateSelected) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Year and month are compared separately so that the same month of another year does not
        // match.
        String rawQuery = "Select * from GlucoseMeasurements  where (strfTime('%Y', MeasurementDate) = strfTime('%Y','" + latestGlucoseCompartDate + "') and strfTime('%m', MeasurementDate) =strfTime('%m','" + latestGlucoseCompartDate + "'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    /**
     * Same contract as getDailyOldDate, but it matches any reading in the same year.
     */
    public String getYearlyOldDate(String glucoseDateSelected) throws ParseException {

        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Select * from GlucoseMeasurements  where strfTime('%Y', MeasurementDate) in (strfTime('%Y', '" + latestGlucoseCompartDate + "'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    public void deleteGlucoseDailyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Clears the two days that insertGlucoseDailyAverageOfUser recomputes. Calling it first
        // with the same arguments means the insert rebuilds those days rather than adding to them.
        String rawQuery = "Delete from GlucoseDailyAverages where Date in (strfTime('%Y-%m-%d',?),strfTime('%Y-%m-%d',?)) and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    public void deleteGlucoseHourlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Counterpart of insertGlucoseHourlyAverageOfUser. All hours of both days are removed,
        // because the insert recreates every hour of those days.
        String rawQuery = "Delete from GlucoseHourlyAverages where Date in (strfTime('%Y-%m-%d',?),strfTime('%Y-%m-%d',?)) and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    public void insertGlucoseDailyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // IsAddedManually is not aggregated, so SQLite takes it from one row of each day group,
        // and a day mixing manual and device readings gets a single flag. strfTime reads forms
        // such as 'yyyy-MM-dd' or 'yyyy-MM-dd HH:mm:ss'. A string it cannot read gives NULL and
        // matches no reading. When both dates fall on the same day, the IN list simply holds that
        // day twice.
        String rawQuery = "Insert into GlucoseDailyAverages(UserId, Date, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" + " Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        // only readings between 20 and 630 mg/dL count towards the averages
        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    public void insertGlucoseHourlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Hour is a two-digit string from '00' to '23', so MeasurementTime must be in a form
        // SQLite's time functions read. Otherwise Hour is NULL and those readings share one
        // NULL-hour row per day. Order by 2, 3 sorts by Date, then Hour.
        String rawQuery = "Insert into GlucoseHourlyAverages(UserId, Date,Hour,DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, strftime('%H',MeasurementTime) as Hour, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" + " Group By strfTime('%Y-%m-%d', MeasurementDate),strftime('%H',MeasurementTime)  Order by 2, 3";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    public void deleteGlucoseWeeklyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Both dates are converted to the Sunday that opens their week before being matched
        // against WeekStartDate.
        String rawQuery = "" +
                "Delete from GlucoseWeeklyAverages " +
                "where " +
                "WeekStartDate in (date(?, 'start of day', 'weekday 6', '-6 days'), date(?, 'start of day', 'weekday 6', '-6 days')) " +
                "and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    public void insertGlucoseWeeklyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "";

        // weeks run Sunday to Saturday when FIRST_DAY_OF_WEEK is 0, otherwise Monday to Sunday
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // Two result sets are stacked here. The first gives one row per week and
            // DeviceClassDurationSettingId, the second one row per week across all settings, so a
            // week with readings under two settings yields three rows. 'weekday 6' moves forward
            // to the next Saturday (or stays on a Saturday) and '-6 days' steps back to the Sunday
            // that opens the week. A Wednesday reading therefore maps to the Sunday three days
            // earlier, and WeekEndDate is the following Saturday. Order by 2,4 sorts on
            // WeekStartDate and then DayDuration, which is always 0.
            rawQuery = "" +
                    "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord) " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, 0 AS DayDuration,  avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord " +
                    "from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day', 'weekday 6', '-6 days'), date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ?" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days'), DeviceClassDurationSettingId" +
                    " UNION ALL " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ?" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days')" +
                    " Order by 2,4";
        } else {
            // 'weekday 0' moves forward to the next Sunday (or stays on a Sunday) and '-6 days'
            // gives the Monday before it. A Sunday reading therefore belongs to the week that
            // began six days earlier. The same per-setting plus overall union applies as in the
            // other branch.
            rawQuery = "" +
                    "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, 0 AS DayDuration,  avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord " +
                    "from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ?" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days'), DeviceClassDurationSettingId" +
                    " UNION ALL " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ?" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days')" +
                    " Order by 2,4";
        }

        SQLiteStatement statement = database.compileStatement(rawQuery);

        // Placeholders 1 to 5 feed the per-setting select and 6 to 10 the overall select. Both
        // halves must receive identical period, user and bound values, so any change has to be
        // made to both sets.
        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);
        statement.bindString(6, oldDate);
        statement.bindString(7, currentDate);
        statement.bindLong(8, userId);
        statement.bindDouble(9, 20);
        statement.bindDouble(10, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    public void deleteGlucoseMonthlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // strfTime('%m') is zero-padded, such as '03', which is the form the monthly insert stores
        // in Month. The four placeholders take the year and month of oldDate, then those of
        // currentDate.
        String rawQuery = "Delete from GlucoseMonthlyAverages where ((Year = strfTime('%Y',?) and Month =strfTime('%m',?)) or (Year == strfTime('%Y',?) and Month = strfTime('%m',?))) and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, oldDate, currentDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    public void insertGlucoseMonthlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Grouping on '%Y-%m' gives one row per calendar month. Order by 2, 3, 4 sorts by Year,
        // Month, then DayDuration.
        String rawQuery = "Insert into GlucoseMonthlyAverages(UserId, Year, Month, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) and strfTime('%m', MeasurementDate) =strfTime('%m', ?)) or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) and strfTime('%m', MeasurementDate) = strfTime('%m', ?))) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" + " Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        // Binding order follows the placeholders: 1 and 2 take oldDate, 3 and 4 take currentDate,
        // 5 takes the user, and 6 and 7 take the mg/dL bounds.
        statement.bindString(1, oldDate);
        statement.bindString(2, oldDate);
        statement.bindString(3, currentDate);
        statement.bindString(4, currentDate);
        statement.bindLong(5, userId);
        statement.bindDouble(6, 20);
        statement.bindDouble(7, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    public void deleteGlucoseYearlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Removes whole years. The yearly insert recomputes every row of those years, including
        // the per-setting ones.
        String rawQuery = "Delete from GlucoseYearlyAverages where Year in (strfTime('%Y', ?),strfTime('%Y',?)) and UserId = " + userId;

        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    public void insertGlucoseYearlyAverageOfUser(int userId, String oldDate, String currentDate) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        // As in the weekly insert, each year gets one row per DeviceClassDurationSettingId plus
        // one overall row. Order by 2, 3 sorts by Year, then by DayDuration, which is always 0.
        String rawQuery = " " +
                "Insert into GlucoseYearlyAverages(UserId, Year, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord) " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord  " +
                "from GlucoseMeasurements " +
                "where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" +
                " Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId" +
                " UNION ALL " +

                " Select UserId, strfTime('%Y', MeasurementDate) AS Year, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements " +
                "where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" +
                " Group By strfTime('%Y', MeasurementDate) Order by 2, 3";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        // Placeholders 1 to 5 belong to the per-setting half and 6 to 10 to the overall half, and
        // they are bound with the same values.
        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);
        statement.bindString(6, oldDate);
        statement.bindString(7, currentDate);
        statement.bindLong(8, userId);
        statement.bindDouble(9, 20);
        statement.bindDouble(10, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Returns 0 when MeasurementMedicationRef is empty, since max() yields NULL there.
     */
    public int getMedicationRefMaxValue() {

        int maxValue = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        String rawQuery = "select max(MeasurementMedicationId) from MeasurementMedicationRef";
        Cursor cursor = database.rawQuery(rawQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
            maxValue = cursor.getInt(0);

        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return maxValue;
    }

    /**
     * Unlike measurements, no duplicate check is made. Returns the new row id, or -1 when the
     * insert fails.
     */
    public int insertMedicationRefRecord(ContentValues values) {
        int insertID = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        insertID = (int) database.insert("MeasurementMedicationRef", null, values);

        DatabaseManager.getInstance().closeDatabase();

        return insertID;
    }

}
