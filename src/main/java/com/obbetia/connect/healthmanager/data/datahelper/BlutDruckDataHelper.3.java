package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>File Name :</b> BlutDruckDataHelper.java<br>
 * <br>
 * <b>File Description :</b> This class helps to store, retrieve and edit the Blutdruck Measurement and settings in the database.<br>
 * <br>
 */

public class BlutDruckDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    private Context context;

    /**
     * Rebuilds the weekly averages only for the week containing fromDate and the week containing
     * toDate. Weeks strictly between the two are not touched. Each matching week inserts one row
     * per user.
     */
    public void insertBPWeeklyAverageOfUser(int userId, String fromDate, String toDate) {

        String query;
        // Weekly buckets depend on FIRST_DAY_OF_WEEK. In SQLite, 'weekday N' moves forward to the
        // next day with that weekday (0 = Sunday), or stays put if the day already matches. Here
        // 'weekday 6' finds the Saturday that ends the week and '-6 days' gives the Sunday that
        // starts it. A Wednesday measurement therefore falls in the week from the Sunday before to
        // the Saturday after.
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            query = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, " +
                    "AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select UserId, " +
                    "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, " +
                    "0 AS DayDuration,  avg(Systolic) AS AvgSystolic, " +
                    "avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, " +
                    "avg(MAD) AS AvgMAD, " +
                    "IsAddedManually AS IsManualRecord " +
                    "from Measurements where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in " +
                    "(date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            // In this branch 'weekday 0' finds the Sunday that ends the week and '-6 days' gives
            // the Monday that starts it. The WHERE and GROUP BY expressions must match the
            // WeekStartDate expression, or rows would be grouped under a different week than they
            // are filtered by.
            query = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, " +
                    "AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select UserId, " +
                    "date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, " +
                    "0 AS DayDuration,  avg(Systolic) AS AvgSystolic, " +
                    "avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, " +
                    "avg(MAD) AS AvgMAD, " +
                    "IsAddedManually AS IsManualRecord " +
                    "from Measurements where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in " +
                    "(date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }
        // An INSERT ... SELECT adds every row produced by the SELECT in one execution. The row id
        // returned by executeInsert is ignored.
        SQLiteStatement sqLiteStatement = DatabaseManager.getInstance().openDatabase().compileStatement(query);
        // Bind positions follow the placeholders in the query text: the two dates first, then the
        // user.
        sqLiteStatement.bindString(1, fromDate);
        sqLiteStatement.bindString(2, toDate);
        sqLiteStatement.bindLong(3, userId);
        sqLiteStatement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteBPMonthlyAverageOfUser(int userId, String fromDate, String toDate) {

        // Clears only the month of fromDate and the month of toDate, matched on both year and
        // month.
        String query = "Delete from BPMonthlyAverages where ((Year = strfTime('%Y', ?) and Month =strfTime('%m',?)) or " +
                "(Year == strfTime('%Y',?) and Month = strfTime('%m',?))) and UserId = ?";

        DatabaseManager.getInstance().openDatabase().execSQL(query, new Object[]{fromDate, fromDate, toDate, toDate, userId});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * One row per year-month present among the user's graph-included, non-deleted measurements in
     * the month of fromDate or toDate.
     */
    public void insertBPMonthlyAverageOfUser(int userId, String fromDate, String toDate) {

        String query = "Insert into BPMonthlyAverages(UserId, Year, Month, DayDuration, AvgSystolic, AvgDiastolic, " +
                "AvgPulse, AvgMAD, IsManualRecord) " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, " +
                "0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " +
                "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " +
                "IsAddedManually AS IsManualRecord " +
                "from Measurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) " +
                "and strfTime('%m', MeasurementDate) = strfTime('%m', ?)) or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) " +
                "and strfTime('%m', MeasurementDate) = strfTime('%m', ?))) and UserId = ? " +
                "and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "Group By strfTime('%Y-%m', MeasurementDate) " +
                "Order by 2, 3, 4";
        SQLiteStatement sqLiteStatement = DatabaseManager.getInstance().openDatabase().compileStatement(query);
        // Each date is bound twice because year and month are compared through separate
        // placeholders.
        sqLiteStatement.bindString(1, fromDate);
        sqLiteStatement.bindString(2, fromDate);
        sqLiteStatement.bindString(3, toDate);
        sqLiteStatement.bindString(4, toDate);
        sqLiteStatement.bindLong(5, userId);
        sqLiteStatement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteBPYearlyAverageOfUser(int userId, String fromDate, String toDate) {

        String query = "Delete from BPYearlyAverages where Year in (strfTime('%Y',?)," +
                "strfTime('%Y',?)) and UserId =?";

        DatabaseManager.getInstance().openDatabase().execSQL(query, new Object[]{fromDate, toDate, userId});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The UNION ALL writes two kinds of rows for each year of fromDate and toDate. The first part
     * gives one average per DeviceClassDurationSettingId greater than 0. The second part gives one
     * overall average for the year. "Order by 2, 3" sorts the combined result by column position.
     */
    public void insertBPYearlyAverageOfUser(int userId, String fromDate, String toDate) {

        String query = "Insert into BPYearlyAverages(UserId, Year, DayDuration, AvgSystolic, " +
                "AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                "0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " +
                "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " +
                "IsAddedManually AS IsManualRecord " +
                "from Measurements where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and DeviceClassDurationSettingId > 0 " +
                "Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId " +
                "UNION ALL " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                "0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " +
                "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " +
                "IsAddedManually AS IsManualRecord " +
                "from Measurements where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "Group By strfTime('%Y', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqLiteStatement = DatabaseManager.getInstance().openDatabase().compileStatement(query);
        // Six bindings because each half of the UNION has its own three placeholders, in the same
        // order.
        sqLiteStatement.bindString(1, fromDate);
        sqLiteStatement.bindString(2, toDate);
        sqLiteStatement.bindLong(3, userId);
        sqLiteStatement.bindString(4, fromDate);
        sqLiteStatement.bindString(5, toDate);
        sqLiteStatement.bindLong(6, userId);
        sqLiteStatement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Returns the number of rows updated, so 0 when no measurement has that id.
     */
    public int updateBlutDruckMeasurementRecord(ContentValues contentValues, int measurmentID) {

        int updatedRowNumberTemp = DatabaseManager.getInstance().openDatabase().update("Measurements", contentValues,
                "MeasurementID=" + measurmentID, null);

        DatabaseManager.getInstance().closeDatabase();

        return updatedRowNumberTemp;
    }

    /**
     * Counts the current user's medication rows whose IsDeleted is exactly 0. Rows with a NULL
     * IsDeleted do not match.
     */
    public int countMedicationRecords() {

        int count = 0;
        String[] columns = {"MedicationId"};
        String selection = "UserId=? AND IsDeleted=?";
        String[] selectionArgs = {Constants.USER_ID + "", "0"};

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = mDb.query("Medication", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return count;
    }

    /**
     * Returns null when no measurement has this id. Otherwise it returns a list holding only the
     * first row.
     */
    public ArrayList<BPMeasurements> getSelectedMeasurement(int msurementId) {

        ArrayList<BPMeasurements> measurements = null;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"MeasurementDate", "MeasurementTime", "Systolic", "Diastolic", "Pulse", "HeartRhythmDisorder",
                "Comment", "RestingIndicator", "Source", "IsAddedManually", "BPAverageIdentifier",
                "AtrialFibrillation", "DeviceId"};
        String selection = "MeasurementID=?";
        String[] selectionArgs = {msurementId + ""};
        String sortOrder = "MeasurementTime DESC";

        Cursor cursor = mDb.query("Measurements", columns, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                measurements = new ArrayList<>();
                BPMeasurements measurement = new BPMeasurements();
                measurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                measurement.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                measurement.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[2])));
                measurement.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[3])));
                measurement.setPulse(cursor.getInt(cursor.getColumnIndex(columns[4])));
                measurement.setHeartRhythm(cursor.getString(cursor.getColumnIndex(columns[5])));
                measurement.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
                measurement.setRestIndicator(cursor.getString(cursor.getColumnIndex(columns[7])));
                measurement.setSource(cursor.getString(cursor.getColumnIndex(columns[8])));
                measurement.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                measurement.setBPAverageIdentifier(cursor.getString(cursor.getColumnIndex("BPAverageIdentifier")));
                measurement.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex("AtrialFibrillation")) == 1);
                measurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                measurements.add(measurement);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return measurements;
    }

    /**
     * Soft delete: the row stays and is flagged IsDeleted = 1. Returns 0 when the id is missing or
     * already flagged.
     */
    public int deleteBlutDruckMeasurementRecord(int measuredId) {

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        int rowDeleted = 0;

        String[] columns = {"MeasurementID", "Source"};
        String selection = "MeasurementID=? AND IsDeleted=0";
        String[] selectionArgs = {String.valueOf(measuredId)};

        Cursor cursor = mDb.query("Measurements", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Source must contain "MEA". Otherwise indexOf returns -1 and substring throws
                // StringIndexOutOfBoundsException.
                String source = cursor.getString(cursor.getColumnIndex("Source"));

                // One Date feeds both stamps. UpdatedDate and DeletedDate hold device-local time,
                // while GlobalTime holds the same instant in UTC with milliseconds.
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String result = simpleDateFormat.format(date);

                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String resultForGlobalTime = simpleDateFormat.format(date);

                String deleteSource = Constants.APP_TYPE_AND_VERSION
                        + Constants.APP_DEVICE_ID
                        + source.substring(source.indexOf("MEA"), source.length());

                ContentValues contentValues = new ContentValues();
                contentValues.put("IsDeleted", 1);
                contentValues.put("UpdatedDate", result);
                contentValues.put("GlobalTime", resultForGlobalTime);
                contentValues.put("UpdatedSource", deleteSource);
                contentValues.put("DeletedDate", result);

                rowDeleted = mDb.update("Measurements", contentValues, "MeasurementID=?", new String[]{String.valueOf(measuredId)});

                // Runs while the database is still open, after the flag has been written.
                manageHistory(measuredId);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return rowDeleted;
    }

    /**
     * date must be in MM/dd/yyyy form. It is converted to yyyy-MM-dd for the daily and weekly
     * tables, and to "yyyy" and zero-padded "MM" for the monthly and yearly tables. The zero
     * padding matches the strfTime('%Y') and strfTime('%m') values written by the insert methods.
     */
    public void deleteBlutDruckMeasurementAverageRecords(String date) {

        String localDate = "";
        String yearDate = "";
        String monthDate = "";

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        //for daily table
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        // A parse failure is logged and not rethrown, and the updates below still run.
        try {
            Date dateParser = simpleDateFormat.parse(date);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            localDate = simpleDateFormat.format(dateParser);
        } catch (ParseException e) {
            log.error(TAG, "deleteBlutDruckMeasurementAverageRecords()", e);
            log.error("deleteBlutDruckMeasurementAverageRecords() - ", e);
        }

        mDb.update("BPDailyAverages", values, "UserId=? and Date=?", new String[]{Constants.USER_ID + "", localDate});

        //for monthly table
        values = new ContentValues();
        values.put("IsDeleted", 1);

        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        try {
            Date dateParser = simpleDateFormat.parse(date);
            simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            yearDate = simpleDateFormat.format(dateParser);
            simpleDateFormat = new SimpleDateFormat("MM", Locale.getDefault());
            monthDate = simpleDateFormat.format(dateParser);

        } catch (ParseException e) {
            log.error(TAG, "deleteBlutDruckMeasurementAverageRecords()", e);
            log.error("deleteBlutDruckMeasurementAverageRecords() - ", e);
        }

        mDb.update("BPMonthlyAverages", values, "UserId=? and Year=? and Month=?",
                new String[]{Constants.USER_ID + "", yearDate, monthDate});

        //for weekly table
        values = new ContentValues();
        values.put("IsDeleted", 1);

        // Matches only weeks that start or end on this day, not weeks that merely contain it.
        mDb.update("BPWeeklyAverages", values, "UserId=? and (WeekStartDate=? or WeekEndDate=?)",
                new String[]{Constants.USER_ID + "", localDate, localDate});

        //for yearly table
        values = new ContentValues();
        values.put("IsDeleted", 1);

        mDb.update("BPYearlyAverages", values, "UserId=? and Year=?", new String[]{Constants.USER_ID + "", yearDate});

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Queues the first reference row for synchronization as JSON. The MeasurementID key is renamed
     * to BPMeasurementId, and the Source values of the linked measurement and medication are
     * added.
     */
    public void manageMedicationRefHistory(int measurementMedicationId) {

        String query = "Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + measurementMedicationId;

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = mDb.rawQuery(query, null);
        String jsonOutput = CommonDataHelper.getJSONString(context, cursor);
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                jsonOutput = jsonOutput.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
                cursor.moveToFirst();
                // medicationId is read now because the cursor is closed and replaced before it is
                // needed.
                int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));

                StringBuilder query1 = new StringBuilder();
                query1.append("Select Source from ").append("Measurements");
                query1.append(" Where ").append("MeasurementID").append("=").append(cursor.getInt(cursor.getColumnIndex("MeasurementID")));

                // Each cursor is closed before the variable is reassigned. The close after the
                // block handles only the last one.
                cursor.close();

                cursor = mDb.rawQuery(query1.toString(), null);

                cursor.moveToFirst();

                // Drops the final character, expected to be the closing brace, and appends a field
                // with backslash-escaped quotes and a new closing brace. The second append depends
                // on this brace being the last character.
                jsonOutput = jsonOutput.substring(0, jsonOutput.length() - 1) + ",";

                jsonOutput += "\\\"BPMeasurementsRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

                query1 = new StringBuilder();
                query1.append("Select Source from ").append("Medication");
                query1.append(" Where ").append("MedicationId").append("=").append(medicationId);

                cursor.close();

                cursor = mDb.rawQuery(query1.toString(), null);

                cursor.moveToFirst();

                // Same splice as above. The JSON must again end with the brace added two steps
                // earlier.
                jsonOutput = jsonOutput.substring(0, jsonOutput.length() - 1) + ",";

                jsonOutput += "\\\"MedicationRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

                ContentValues contentValues = new ContentValues();
                contentValues.put("UserId", Constants.USER_ID);
                contentValues.put("TableName", "MeasurementMedicationRef");
                contentValues.put("RecordData", jsonOutput);

                mDb.insert("SynchronizationQueue", null, contentValues);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    public int getMedicationRefMaxValue() {

        int newMaxValue = 0;

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        // An aggregate always returns exactly one row. On an empty table that row holds NULL,
        // which getInt reads as 0.
        Cursor cursor = mDb.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                newMaxValue = cursor.getInt(0);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return newMaxValue;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails, not a count of rows. The value
     * is cast from long to int.
     */
    public int insertMedicationRefRecord(ContentValues contentValues) {

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        int rowsInsertedMeasurementMedicationRef = (int) mDb.insert("MeasurementMedicationRef", null, contentValues);

        DatabaseManager.getInstance().closeDatabase();

        return rowsInsertedMeasurementMedicationRef;
    }

}
