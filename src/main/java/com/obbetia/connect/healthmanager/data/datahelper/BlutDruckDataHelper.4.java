package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for blood pressure measurements: medication references, duplicate checks, average
 * tables and overview graph data. Every method gets its connection from DatabaseManager and calls
 * closeDatabase when it is done.
 */
public class BlutDruckDataHelper {

    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);
    private final static String TAG = BlutDruckDataHelper.class.getSimpleName();
    private Context context;

    public void deleteMedicationRef(int measurementId) {
        SQLiteDatabase dbSync = DatabaseManager.getInstance().openDatabase();
        Cursor referenceCursor = dbSync.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId", "Source"}, "MeasurementID=? AND IsDeleted=0", new String[]{
                String.valueOf(measurementId)}, null, null, null);
        String sourceStr, updatedDate, gtm, updatedSource = null;
        if (referenceCursor != null && referenceCursor.getCount() > 0) {
            referenceCursor.moveToFirst();
            sourceStr = referenceCursor.getString(referenceCursor.getColumnIndex("Source"));
            referenceCursor.close();
            Date date = new Date();
            // UpdatedDate and DeletedDate use local time with second precision. GlobalTime is UTC
            // with milliseconds, so together with UpdatedSource it marks the rows changed by this
            // call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            updatedDate = simpleDateFormat.format(date);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            gtm = simpleDateFormat.format(date);
            // The stored Source must contain "MMR". Everything from that marker on is kept, and
            // the app type, version and device id are put in front of it to form UpdatedSource.
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + sourceStr.substring(sourceStr.indexOf("MMR"), sourceStr.length());

            ContentValues cv = new ContentValues();
            cv.put("IsDeleted", 1);
            cv.put("UpdatedDate", updatedDate);
            cv.put("DeletedDate", updatedDate);
            cv.put("GlobalTime", gtm);
            cv.put("UpdatedSource", updatedSource);
            dbSync.update("MeasurementMedicationRef", cv, "MeasurementID=" + measurementId, null);
            // Rows are found again by the UpdatedSource and GlobalTime just written, not by
            // measurement id. Only the rows flagged in this call are queued for synchronization.
            referenceCursor = dbSync.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId"}, "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?", new String[]{
                    updatedSource + "", gtm + ""}, null, null, null);
            if (referenceCursor != null) {
                String mmrJSON, ath, mht;
                int measurementMedicationRefId;
                if (referenceCursor.getCount() > 0) {
                    referenceCursor.moveToFirst();
                    while (!referenceCursor.isAfterLast()) {
                        int medicationId1 = 0;
                        measurementMedicationRefId = referenceCursor.getInt(referenceCursor.getColumnIndex("MeasurementMedicationId"));
                        Cursor c = dbSync.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + measurementMedicationRefId, null);
                        mmrJSON = CommonDataHelper.getJSONString(context, c);
                        if (c != null && c.getCount() > 0) {
                            // The sync payload uses the key BPMeasurementId where the table column
                            // is MeasurementID.
                            mmrJSON = mmrJSON.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
                            c.moveToFirst();
                            medicationId1 = c.getInt(c.getColumnIndex("MedicationId"));
                        }
                        ath = "Select Source from Measurements Where MeasurementID=" + c.getInt(c.getColumnIndex("MeasurementID"));
                        if (c != null) {
                            c.close();
                        }
                        c = dbSync.rawQuery(ath, null);
                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                // Each extra field is added by cutting off the last character and
                                // appending the field with a new closing brace. The payload must
                                // therefore end in its closing brace before each step. If a lookup
                                // finds no row, its field is not added.
                                mmrJSON = mmrJSON.substring(0, mmrJSON.length() - 1) + ",";
                                mmrJSON += "\\\"BPMeasurementsRecordSource\\\":\\\"" + c.getString(c.getColumnIndex("Source")) + "\\\"}";
                            }
                            c.close();
                        }
                        // The medication's Source is only added while that medication is not
                        // deleted.
                        mht = "Select Source from Medication Where IsDeleted=0 AND MedicationId=" + medicationId1;
                        c = dbSync.rawQuery(mht, null);
                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                mmrJSON = mmrJSON.substring(0, mmrJSON.length() - 1) + ",";
                                mmrJSON += "\\\"MedicationRecordSource\\\":\\\"" + c.getString(c.getColumnIndex("Source")) + "\\\"}";
                            }
                            c.close();
                        }
                        ContentValues syncQueueCV = new ContentValues();
                        syncQueueCV.put("UserId", Constants.USER_ID);
                        syncQueueCV.put("TableName", "MeasurementMedicationRef");
                        syncQueueCV.put("RecordData", mmrJSON);
                        // Each flagged reference row adds one SynchronizationQueue entry for the
                        // current user.
                        dbSync.insert("SynchronizationQueue", null, syncQueueCV);
                        referenceCursor.moveToNext();
                    }
                }
                referenceCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Fills in dose, unit and frequency on the given beans and returns the same list. Beans whose
     * medication is missing or deleted keep their current values.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medications) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Medication medicationBean;
        Cursor cursor;
        String MedicationDetailSql;
        for (int i = 0; i < medications.size(); i++) {
            medicationBean = medications.get(i);
            MedicationDetailSql = "Select * from Medication where IsDeleted=0 AND MedicationId=" + medicationBean.getMedicationId();
            cursor = db.rawQuery(MedicationDetailSql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    medicationBean.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    medicationBean.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    medicationBean.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    //check whether the record is already in db or not
    public int checkForDuplicateByUserId(int userId, String measurementdate, String measurementTime, int SYS, int DIA, int HR) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int recordFound = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String where = "UserId=? AND MeasurementDate=? AND MeasurementTime=? AND Systolic = ? AND Diastolic = ? AND Pulse = ? AND ifnull(IsDeleted,0) = 0";
            String[] clause = new String[]{userId + "", measurementdate, measurementTime, SYS + "", DIA + "", HR + ""};
            cursor = db.query("Measurements", new String[]{"MeasurementID"}, where, clause, null, null, null);
            if (null != cursor) {
                recordFound = cursor.getCount();
            }
        } catch (Exception e) {
            log.error(TAG + " checkForDuplicateByUserId error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return recordFound;
    }

    public void deleteBPWeeklyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPWeeklyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertBPWeeklyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery;
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // Weeks run Sunday to Saturday here. 'weekday 6' moves the date forward to the next
            // Saturday, or keeps it if it is already Saturday, and '-6 days' goes back to that
            // week's Sunday. A Wednesday measurement gets the following Saturday as WeekEndDate
            // and the Sunday before as WeekStartDate. Order by 2,4 uses column positions:
            // WeekStartDate, then DayDuration.
            sqlQuery = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, 0 AS DayDuration, " + " avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            // Any other FIRST_DAY_OF_WEEK value gives Monday-to-Sunday weeks. 'weekday 0' moves
            // forward to Sunday, and '-6 days' goes back to Monday.
            sqlQuery = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, 0 AS DayDuration, " + " avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }

        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteBPDailyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPDailyAverages where UserId = " + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteBPHourlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPHourlyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteBPMonthlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPMonthlyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteBPYearlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPYearlyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertBPDailyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // IsManualRecord is a plain column in an aggregate query. SQLite takes it from one row of
        // each group, so a day that mixes manual and device readings gets only one of the two
        // values. The same holds for the other average queries.
        String sqlQuery = "Insert into BPDailyAverages(UserId, Date, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " + "IsAddedManually AS IsManualRecord from Measurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertBPHourlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows are grouped per calendar day and per hour of MeasurementTime. MeasurementTime must
        // be in a form SQLite's strftime can parse, or Hour becomes NULL.
        String sqlQuery = "Insert into BPHourlyAverages(UserId, Date, Hour, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, strftime('%H',MeasurementTime) as Hour, " + "avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " + "IsAddedManually AS IsManualRecord from Measurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertBPMonthlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows are grouped by year and month together. Year and Month are stored as separate text
        // columns.
        String sqlQuery = "Insert into BPMonthlyAverages(UserId, Year, Month, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " + "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord from Measurements " + "where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertBPYearlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The first SELECT gives one row per year and DeviceClassDurationSettingId, for settings
        // above 0. The UNION ALL part adds one overall row per year. A year can therefore have
        // several rows. The first part's GROUP BY also uses DeviceClassDurationSettingId while the
        // second part groups only by year. The ORDER BY applies to the combined result.
        String sqlQuery = "Insert into BPYearlyAverages(UserId, Year, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y', MeasurementDate) AS Year, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, " + "avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord from Measurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and " + "DeviceClassDurationSettingId > 0 Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId UNION ALL " + "Select UserId, strfTime('%Y', MeasurementDate) AS Year, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " + "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord from Measurements " + "where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        // The query has two placeholders, one for each half of the UNION, and both take the same
        // user id.
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindLong(2, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * All five average tables are emptied before any are rebuilt. Without the deletes, each insert
     * would add rows next to the old ones. Each step opens and closes the database on its own.
     */
    public void reCalculateAverages(int userId) {
        deleteBPDailyAverageOfUser(userId);
        deleteBPWeeklyAverageOfUser(userId);
        deleteBPMonthlyAverageOfUser(userId);
        deleteBPYearlyAverageOfUser(userId);
        deleteBPHourlyAverageOfUser(userId);

        insertBPDailyAverageOfUser(userId);
        insertBPWeeklyAverageOfUser(userId);
        insertBPMonthlyAverageOfUser(userId);
        insertBPYearlyAverageOfUser(userId);
        insertBPHourlyAverageOfUser(userId);
    }

    public void reCalculateAverages(int userId, String fromDate, String toDate) {
        deleteBPDailyAverageOfUser(userId, fromDate, toDate);
        deleteBPWeeklyAverageOfUser(userId, fromDate, toDate);
        deleteBPMonthlyAverageOfUser(userId, fromDate, toDate);
        deleteBPYearlyAverageOfUser(userId, fromDate, toDate);
        deleteBPHourlyAverageOfUser(userId, fromDate, toDate);

        insertBPDailyAverageOfUser(userId, fromDate, toDate);
        insertBPWeeklyAverageOfUser(userId, fromDate, toDate);
        insertBPMonthlyAverageOfUser(userId, fromDate, toDate);
        insertBPYearlyAverageOfUser(userId, fromDate, toDate);
        insertBPHourlyAverageOfUser(userId, fromDate, toDate);
    }

    // maps systolic/diastolic values to the colour of their WHO grade
    public int getBloodPressureWhoGrade(double sys, double dia) {
        if (sys >= 180.0 || dia >= 110.0) {
            return context.getResources().getColor(R.color.round_red);
        } else if (sys >= 160.0 || dia >= 100.0) {
            return context.getResources().getColor(R.color.round_orange);
        } else if (sys >= 140.0 || dia >= 90.0) {
            return context.getResources().getColor(R.color.round_yellow);
        } else if (sys >= 130.0 || dia >= 85.0) {
            return context.getResources().getColor(R.color.round_green);
        } else {
            return context.getResources().getColor(R.color.round_green);
        }
    }

    //getting the blood pressure graph of last 7 measurements
    public ArrayList<BPMeasurements> getBPOverViewGraphData() {
        String[] graphWhereClause = {"Systolic", "Diastolic", "Pulse", "MeasurementTime", "MeasurementDate"};
        ArrayList<BPMeasurements> measurements = new ArrayList<BPMeasurements>();
        SQLiteDatabase overviewdb = null;
        Cursor c = null;
        int userId = Constants.USER_ID;
        try {
            overviewdb = DatabaseManager.getInstance().openDatabase();
            // Rows with a NULL systolic, diastolic or pulse are left out. IsDeleted=0 also leaves
            // out rows where IsDeleted is NULL. The query takes the 7 rows with the latest
            // MeasurementTime.
            c = overviewdb.query("Measurements", graphWhereClause, "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph=1 AND NOT(" + graphWhereClause[0] + " IS NULL OR " + graphWhereClause[1] + " IS NULL OR " + graphWhereClause[2] + " IS NULL)", null, null, null, graphWhereClause[3] + " DESC", "7");
            if (c != null && c.getCount() > 0) {
                // The cursor is read from last to first, so the list runs from the oldest of the 7
                // rows to the newest.
                c.moveToLast();
                while (!c.isBeforeFirst()) {
                    BPMeasurements measurement = new BPMeasurements();
                    measurement.setSystolic(c.getInt(c.getColumnIndex("Systolic")));
                    measurement.setDiastolic(c.getInt(c.getColumnIndex("Diastolic")));
                    measurement.setPulse(c.getInt(c.getColumnIndex("Pulse")));
                    measurement.setMeasurementTime(c.getString(c.getColumnIndex("MeasurementTime")));
                    measurement.setMeasurementDate(c.getString(c.getColumnIndex("MeasurementDate")));
                    measurements.add(measurement);
                    c.moveToPrevious();
                }
            }
        } catch (Exception e) {
            // On error the list holds whatever was read before the failure, possibly nothing.
            log.error(TAG + "_getBPOverViewGraphData", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            if (overviewdb != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return measurements;
    }
}
