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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes glucose measurements, their medication references and the average tables. Every
 * method opens the shared database through DatabaseManager and closes it before returning.
 */
public class GlucoseDataHelper {

    private static final String TAG;

    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);

    private  Context context;

    public void manageMedicationRefHistory(int measurementMedicationId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String sqlQuery = "Select * from MeasurementMedicationRef"
                + " Where MeasurementMedicationId=" + measurementMedicationId;
        Cursor cursor = database.rawQuery(sqlQuery, null);

        String jsonString = CommonDataHelper.getJSONString(context, cursor);
        // Renames the measurement key in the queued record before the source fields are appended.
        jsonString= jsonString.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");

        cursor.moveToFirst();
        // Both ids are read before the cursor is closed and reused below. Expects the row to
        // exist. With an empty cursor this read throws.
        int medicationId = cursor.getInt(cursor
                .getColumnIndex("MedicationId"));
        int glucoseMeasurementId = cursor.getInt(cursor
                .getColumnIndex("GlucoseMeasurementId"));

        String glucoseMeasurementQuery = "Select Source from GlucoseMeasurements"
                + " Where GlucoseMeasurementID=" + glucoseMeasurementId;
        cursor.close();
        cursor = database.rawQuery(glucoseMeasurementQuery, null);

        cursor.moveToFirst();
        String glucoseSource = cursor.getString(cursor.getColumnIndex("Source"));
        // Drops the last character, expected to be the closing brace, so another field can be
        // added. For {"A":1} the string becomes {"A":1,<pair>}. The string must not be empty, or
        // substring throws.
        jsonString = jsonString.substring(0 , jsonString.length() -1);
        jsonString = jsonString + ",";
        // The literal \\\" yields a backslash followed by a quote, so this key and value are
        // written with escaped quotes. The brace removed above is put back at the end.
        jsonString = jsonString + "\\\"GlucoseMeasurementRecordSource\\\":\\\"" +  glucoseSource + "\\\"}";

        String medicationQuery = "Select Source from Medication"
                + " Where MedicationId=" + medicationId;
        cursor.close();
        cursor = database.rawQuery(medicationQuery, null);

        cursor.moveToFirst();
        String medicationSource = cursor.getString(cursor.getColumnIndex("Source"));
        jsonString = jsonString.substring(0 , jsonString.length() -1);
        jsonString = jsonString + ",";
        jsonString = jsonString + "\\\"MedicationRecordSource\\\":\\\"" +  medicationSource + "\\\"}";

        ContentValues contentValues = new ContentValues();

        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", "MeasurementMedicationRef");
        contentValues.put("RecordData", jsonString);
        database.insert("SynchronizationQueue", null, contentValues);
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Soft-deletes a glucose measurement by setting IsDeleted and the update stamps. Returns the
     * number of rows changed, which is 0 when the id is unknown or already deleted.
     */
    public int deleteGlucoseMeasurementRecord(int glucoseMeasurementId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        int isUpdate = 0;

        Cursor cursor = database.query(
                "GlucoseMeasurements",
                new String[]{"GlucoseMeasurementID", "Source"},
                "GlucoseMeasurementID=? AND IsDeleted=0",
                new String[]{String.valueOf(glucoseMeasurementId)}, null, null, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            Date date = new Date();

            String device = cursor.getString(cursor
                    .getColumnIndex("Source"));

            // UpdatedDate is local device time without milliseconds. GlobalTime is the same
            // instant in UTC with milliseconds and a 'T' separator.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = simpleDateFormat.format(date);

            SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalTimeFormat.format(date);

            // The prefix constants plus the part of Source from "GLM" to the end, so "xxGLM7"
            // contributes "GLM7". If Source has no "GLM", indexOf returns -1 and substring throws.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + device.substring(
                    (device.indexOf("GLM")),
                    device.length());

            ContentValues contentValues = new ContentValues();
            contentValues.put("IsDeleted", 1);
            contentValues.put("UpdatedDate", currentDateTime);
            contentValues.put("GlobalTime", globalTime);
            contentValues.put("UpdatedSource", updatedSource);

            isUpdate = database
                    .update("GlucoseMeasurements", contentValues,
                            "GlucoseMeasurementID=?",
                            new String[]{String.valueOf(glucoseMeasurementId)});

            // Runs only when a live row was found and marked deleted, so nothing is queued for a
            // missing or already deleted id.
            manageHistory(glucoseMeasurementId);

        }

        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return isUpdate;
    }

    /**
     * Marks as deleted the average rows touching one day, given as MM/dd/yyyy. Daily and weekly
     * rows are matched on yyyy-MM-dd, monthly on year and two-digit month, yearly on year. If
     * parsing fails, the updates still run with the match values left blank.
     */
    public void deleteGlucoseMeasurementAverageRecords(String strDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsDeleted", 1);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String dateStr = "";

        try {
            Date date = simpleDateFormat.parse(strDate);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateStr = simpleDateFormat.format(date);
        } catch (ParseException e) {
            log.error(TAG, "deleteGlucoseMeasurementAverageRecords()", e);
        }

        database.update("GlucoseDailyAverages", contentValues,
                "UserId=? and Date=?",
                new String[]{Constants.USER_ID + "", dateStr});

        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String yearStr = "", monthStr = "";

        try {
            Date date = simpleDateFormat.parse(strDate);
            simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            yearStr = simpleDateFormat.format(date);
            simpleDateFormat = new SimpleDateFormat("MM", Locale.getDefault());
            monthStr = simpleDateFormat.format(date);
        } catch (ParseException e) {
            log.error("deleteGlucoseMeasurementAverageRecords() - ", e);
        }

        // "MM" is zero-padded, so March is matched as "03". This is the same form strftime('%m')
        // writes in insertGlucoseMonthlyAverageOfUser.
        database.update("GlucoseMonthlyAverages", contentValues,
                "UserId=? and Year=? and Month=?",
                new String[]{Constants.USER_ID + "", yearStr, monthStr});

        // Matches only weeks that start or end on this day. A week containing it in the middle is
        // left unchanged.
        database.update("GlucoseWeeklyAverages", contentValues,
                "UserId=? and (WeekStartDate=? or WeekEndDate=?)",
                new String[]{Constants.USER_ID + "", dateStr, dateStr});

        database.update("GlucoseYearlyAverages", contentValues,
                "UserId=? and Year=?",
                new String[]{Constants.USER_ID + "", yearStr});


        DatabaseManager.getInstance().closeDatabase();


    }

    /**
     * Applies the given values to the row regardless of IsDeleted. Returns the number of rows
     * changed.
     */
    public int updateGlucoseMeasurementRecord(ContentValues contentValues, int glucoseMeasurementId) {
        int isUpdate = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        isUpdate = database
                .update("GlucoseMeasurements", contentValues,
                        "GlucoseMeasurementID="
                                + glucoseMeasurementId, null);
        DatabaseManager.getInstance().closeDatabase();
        return isUpdate;
    }

    public void deleteMedicationRef(int glucoseMeasurementId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(
                "MeasurementMedicationRef",
                new String[]{"MeasurementMedicationId", "Source"},
                "GlucoseMeasurementId=? AND IsDeleted=0",
                new String[]{String.valueOf(glucoseMeasurementId)}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            String device = cursor.getString(cursor
                    .getColumnIndex("Source"));
            cursor.close();

            String[] selectionParamInsideIf = null;
            Date date = new Date();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = simpleDateFormat.format(date);

            SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalTimeFormat.format(date);

            // Uses the Source of the first live ref only, from "MMR" onward, as the stamp for
            // every ref updated below. A Source without "MMR" makes substring throw.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + device.substring(
                    (device.indexOf("MMR")),
                    device.length());

            selectionParamInsideIf = new String[]{updatedSource, globalTime};

            ContentValues contentValues = new ContentValues();
            contentValues.put("IsDeleted", 1);
            contentValues.put("UpdatedDate", currentDateTime);
            contentValues.put("GlobalTime", globalTime);
            contentValues.put("UpdatedSource", updatedSource);

            // Stamps every ref of the measurement, including ones already deleted, with one
            // UpdatedSource and one GlobalTime. The query below finds those rows again by that
            // stamp, which has millisecond resolution. Any other row carrying the same source and
            // the same millisecond would be picked up as well.
            database.update("MeasurementMedicationRef",
                    contentValues, "GlucoseMeasurementId="
                            + glucoseMeasurementId, null);

            // references just marked deleted by this call
            cursor = database.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId"},
                            "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?",
                            selectionParamInsideIf, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int measurementMedicationId = cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId"));

                String sqlQuery = "Select * from MeasurementMedicationRef"
                        + " Where MeasurementMedicationId=" + measurementMedicationId;
                Cursor refCursor = database.rawQuery(sqlQuery, null);

                String jsonString = CommonDataHelper.getJSONString(context, refCursor);
                jsonString = jsonString.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");

                refCursor.moveToFirst();
                int medicationId = refCursor.getInt(refCursor
                        .getColumnIndex("MedicationId"));
                int glucoseMeasurementId1 = refCursor.getInt(refCursor
                        .getColumnIndex("GlucoseMeasurementId"));

                String glucoseMeasurementQuery = "Select Source from GlucoseMeasurements"
                        + " Where GlucoseMeasurementId=" + glucoseMeasurementId1;
                refCursor.close();
                Cursor glucoseCursor = database.rawQuery(glucoseMeasurementQuery, null);

                glucoseCursor.moveToFirst();
                String glucoseSource = glucoseCursor.getString(glucoseCursor.getColumnIndex("Source"));
                jsonString = jsonString.substring(0, jsonString.length() - 1);
                jsonString = jsonString + ",";
                jsonString = jsonString + "\\\"GlucoseMeasurementRecordSource\\\":\\\"" + glucoseSource + "\\\"}";

                // Unlike manageMedicationRefHistory, this reads the medication only while it is
                // not deleted. For a deleted medication the cursor is empty and the read below
                // throws.
                String medicationQuery = "Select Source from Medication"
                        + " Where IsDeleted=0 AND MedicationId=" + medicationId;
                glucoseCursor.close();
                Cursor medicationCursor = database.rawQuery(medicationQuery, null);

                medicationCursor.moveToFirst();
                String medicationSource = medicationCursor.getString(medicationCursor.getColumnIndex("Source"));
                jsonString = jsonString.substring(0, jsonString.length() - 1);
                jsonString = jsonString + ",";
                jsonString = jsonString + "\\\"MedicationRecordSource\\\":\\\"" + medicationSource + "\\\"}";
                medicationCursor.close();

                ContentValues contentValues1 = new ContentValues();

                contentValues1.put("UserId", Constants.USER_ID);
                contentValues1.put("TableName", "MeasurementMedicationRef");
                contentValues1.put("RecordData", jsonString);
                database.insert("SynchronizationQueue", null, contentValues1);

                cursor.moveToNext();

            }


        }
        // If no live ref was found, this closes the first query. Otherwise that one was already
        // closed above and this closes the stamp query.
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    public int checkForDuplicateByUserId(int userId, String measurementDate, String measurementTime, double sugarlevel_mgdl, double sugarlevel_mmol) {
        int count = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Counts live readings with identical values. A NULL IsDeleted counts as live.
        Cursor cursor = database.query("GlucoseMeasurements",
                null,
                "UserId=? AND "
                        + "MeasurementDate=? AND "
                        + "MeasurementTime=? AND "
                        + "SugarLevel_mgdl=? AND "
                        + "SugarLevel_mmol=? AND "
                        + "ifnull(IsDeleted,0)" + " = 0",
                new String[]{String.valueOf(userId), measurementDate, measurementTime, String.valueOf(sugarlevel_mgdl), String.valueOf(sugarlevel_mmol)}, null, null, null);

        if (cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;

    }

    /**
     * Fills dose, unit and frequency in place for each medication that exists and is not deleted.
     * Others keep their values. Returns the same list.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medicationList) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        for (Medication medication : medicationList) {
            int medicationId = medication.getMedicationId();
            String medicationQuery = "Select * from Medication"
                    + " where IsDeleted=0 AND "
                    + "MedicationId=" + medicationId;
            Cursor cursor1 = database.rawQuery(medicationQuery, null);
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                medication.setDoseValue(cursor1.getDouble(cursor1.getColumnIndex("Dose")));
                medication.setDoseUnit(cursor1.getString(cursor1.getColumnIndex("DoseUnit")));
                medication.setHowOftenTaken(cursor1.getString(cursor1.getColumnIndex("HowOftenTaken")));
                cursor1.moveToNext();
            }

            cursor1.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return medicationList;

    }

    /**
     * Removes rows outright, unlike the IsDeleted marking used for single days.
     */
    public void deleteGlucoseWeeklyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseWeeklyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseDailyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseDailyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseHourlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseHourlyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseMonthlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseMonthlyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseYearlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseYearlyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertGlucoseDailyAverageOfUser(int userId) {

        // Averages only readings that are in the graph, not deleted and within the bound mg/dL
        // range, one row per calendar day. Readings of 100 and 140 on one day give AvgValuemgdl
        // 120. IsManualRecord comes from one of the grouped rows, not from all of them.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Insert into GlucoseDailyAverages(UserId, Date, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord) "
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord from GlucoseMeasurements Where UserId = ? and IncludeInGraph = 1 "
                + "and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ? "
                + "Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        sqLiteStatement.bindLong(1, userId);
        // accepted mg/dL range
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.executeInsert();

        sqLiteStatement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertGlucoseHourlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // MeasurementTime must be a time SQLite can parse, or strftime('%H') yields NULL and those
        // readings share one NULL hour per day.
        String query = "Insert into GlucoseHourlyAverages(UserId, Date, Hour, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date,"
                + "strftime('%H',MeasurementTime) as Hour,"
                + "0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                + " Group By strfTime('%Y-%m-%d', MeasurementDate),strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertGlucoseWeeklyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "";

        // Weeks run Sunday to Saturday when FIRST_DAY_OF_WEEK is 0, otherwise Monday to Sunday.
        // 'weekday 6' moves a date forward to the next Saturday, or keeps it if it already is one,
        // and '-6 days' steps back to that week's Sunday. The else branch does the same with
        // 'weekday 0' and Sunday, so a Wednesday reading falls in the Monday-to-Sunday week around
        // it.
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // The UNION ALL gives each week one row per DeviceClassDurationSettingId plus one row
            // over all readings of that week. Both halves insert DayDuration 0.
            query = "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                    + " Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, "
                    + "0 AS DayDuration,  "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days'), DeviceClassDurationSettingId"
                    + " UNION ALL Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, "
                    + "0 AS DayDuration, "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";

        } else {
            query = "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                    + " Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, "
                    + "0 AS DayDuration,  "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days'), DeviceClassDurationSettingId"
                    + " UNION ALL Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, "
                    + "0 AS DayDuration, "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }


        SQLiteStatement sqLiteStatement = database.compileStatement(query);

        // The statement has six placeholders, user, minimum and maximum for each half of the
        // UNION. Both halves must bind the same values in this order.
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.bindLong(4, userId);
        sqLiteStatement.bindDouble(5, 20.0);
        sqLiteStatement.bindDouble(6, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertGlucoseMonthlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = "Insert into GlucoseMonthlyAverages(UserId, Year, Month, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                + " Select UserId, "
                + "strfTime('%Y', MeasurementDate) AS Year, "
                + "strfTime('%m', MeasurementDate) AS Month, "
                + "0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                + " Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";
        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertGlucoseYearlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // As with the weekly averages, each year gets one row per DeviceClassDurationSettingId
        // plus one row over all readings.
        String query = "Insert into GlucoseYearlyAverages(UserId, Year, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                + " Select UserId, "
                + "strfTime('%Y', MeasurementDate) AS Year, "
                + "0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                + " Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId"
                + " UNION ALL Select UserId, "
                + "strfTime('%Y', MeasurementDate) AS Year, "
                + "0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                + " Group By strfTime('%Y', MeasurementDate) Order by 2, 3";

        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.bindLong(4, userId);
        sqLiteStatement.bindDouble(5, 20.0);
        sqLiteStatement.bindDouble(6, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * All five tables are emptied before any is rebuilt. Each call opens and closes the database
     * on its own, so a failure part way leaves some tables empty or only partly rebuilt.
     */
    public void reCalculateAverages(int userId) {
        deleteGlucoseDailyAverageOfUser(userId);
        deleteGlucoseWeeklyAverageOfUser(userId);
        deleteGlucoseMonthlyAverageOfUser(userId);
        deleteGlucoseYearlyAverageOfUser(userId);
        deleteGlucoseHourlyAverageOfUser(userId);

        insertGlucoseDailyAverageOfUser(userId);
        insertGlucoseWeeklyAverageOfUser(userId);
        insertGlucoseMonthlyAverageOfUser(userId);
        insertGlucoseYearlyAverageOfUser(userId);
        insertGlucoseHourlyAverageOfUser(userId);
    }

}
