package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads blood pressure measurements and their precomputed averages from the local database. Each
 * method opens the database through DatabaseManager and releases it in its finally block, so every
 * open is matched by one close, even when a query throws.
 */
public class BlutDruckDataHelper {

    private static final String TAG;

    /**
     * Logger class variable for saving the log messages.
     */
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    /**
     * Returns one GraphData per averages row for the chosen interval, ordered oldest first. The
     * interval must exactly match "Day", "Hour", "Week", "MONTH" or "Year", and the match is
     * case-sensitive. When there are no rows or an error occurs, the returned list is empty.
     */
    public ArrayList<GraphData> getBloodpressureDataAsGraphMode(int userId, String timeIntervalSelected) {
        ArrayList<GraphData> summaryDataList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursorSelect = null;

        try {
            String tableName = "";
            String orderBy = "";
            String[] columns = null;
            String whereClause = "";

            // A null interval throws a NullPointerException here. The catch below logs it, and the
            // method returns an empty list.
            switch (timeIntervalSelected) {
                case "Day":
                    tableName = "BPDailyAverages";
                    columns = new String[]{"Date", "date(Date)"};
                    orderBy = "Date";
                    break;
                case "Hour":
                    tableName = "BPHourlyAverages";
                    columns = new String[]{"Hour", "Date", "date(Date)"};
                    orderBy = "Hour";
                    break;
                case "Week":
                    tableName = "BPWeeklyAverages";
                    columns = new String[]{"WeekStartDate", "WeekEndDate", "date(WeekStartDate) as Date"};
                    orderBy = "WeekStartDate";
                    break;
                case "MONTH":
                    tableName = "BPMonthlyAverages";
                    // Builds a first-of-month date from the separate Year and Month columns.
                    // Padding with '00' and taking the last two characters zero-fills the month,
                    // so Year 2023 and Month 7 give '007', then '07', then '2023-07-01'.
                    columns = new String[]{"Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                    orderBy = "Date";
                    break;
                case "Year":
                    tableName = "BPYearlyAverages";
                    // Year 2023 becomes '2023-01-01', so every averages table exposes a column
                    // aliased or named Date.
                    columns = new String[]{"Year", "date(YEAR || '-01-01') as Date"};
                    orderBy = "Year";
                    break;
            }

            // Hourly rows are compared against a full datetime, while the other tables are
            // compared against a plain date. In both cases the window starts on January 1 three
            // years before the current year; during 2024 that is 2021-01-01. Only the non-hourly
            // tables are also filtered on DayDuration=0.
            if (timeIntervalSelected.equals("Hour")) {
                whereClause = "UserId=" + userId + " AND IsDeleted=0 AND " + "Date >= (SELECT datetime('now', 'start of year', '-3 year'))";
            } else {
                whereClause = "UserId=" + userId + " AND IsDeleted=0 AND DayDuration=0 AND " + "Date >= (SELECT date('now', 'start of year', '-3 year'))";
            }

            cursorSelect = db.query(tableName, columns, whereClause, null, null, null, orderBy);

            if (cursorSelect != null) {
                if (cursorSelect.getCount() > 0) {
                    for (cursorSelect.moveToFirst(); !cursorSelect.isAfterLast(); cursorSelect.moveToNext()) {
                        GraphData graphData = new GraphData();
                        if (timeIntervalSelected.equals("Day")) {
                            // columns[0] is the raw Date column, not the date(Date) expression, so
                            // the stored value is used as it is.
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex(columns[0])));
                        } else if (timeIntervalSelected.equals("Hour")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setHour(cursorSelect.getInt(cursorSelect.getColumnIndex("Hour")));
                        } else if (timeIntervalSelected.equals("Week")) {
                            // For weeks, "Date" is the alias of date(WeekStartDate), and the raw
                            // start and end dates are stored as well.
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setWeekStartDate(cursorSelect.getString(cursorSelect.getColumnIndex(columns[0])));
                            graphData.setWeekEndDate(cursorSelect.getString(cursorSelect.getColumnIndex(columns[1])));
                        } else if (timeIntervalSelected.equals("MONTH")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setMonth(cursorSelect.getInt(cursorSelect.getColumnIndex(columns[0])));
                            graphData.setYear(cursorSelect.getInt(cursorSelect.getColumnIndex(columns[1])));
                        } else if (timeIntervalSelected.equals("Year")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setYear(cursorSelect.getInt(cursorSelect.getColumnIndex(columns[0])));
                        }
                        summaryDataList.add(graphData);
                    }
                }
                cursorSelect.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getBloodpressureDataAsGraphMode()", e);
            log.error("getBloodpressureDataAsGraphMode() - ", e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return summaryDataList;
    }

    /**
     * Gets the timestamp of the current user's latest bp measurement.
     *
     * @return the bp measurement timestamp, or an empty string if there is none.
     */
    public String getLastBPMeasurementTimestamp() {

        String timestamp="";


        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            String[] columns = {"MeasurementTime"};

            // The date is sorted before the time, and the limit is "1", so only the newest
            // non-deleted row of Constants.USER_ID is read.
            Cursor cursor = db.query("Measurements", columns, "UserId= ? AND IsDeleted = 0",
                    new String[]{String.valueOf(Constants.USER_ID)}, null, null, "MeasurementDate DESC, " +
                            "MeasurementTime DESC", "1");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // timestamp stays "" when there is no matching row or when the query
                        // fails.
                        timestamp = (cursor.getString(cursor.getColumnIndex(columns[0])));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getLastBPMeasurementTimestamp()", e);
            log.error("getLastBPMeasurementTimestamp() - ", e);

        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return timestamp;
    }

    /**
     * Gets the current user's bp measurements taken at or before the given time,
     * excluding the given measurement, newest first.
     *
     * @param measurementID the measurementID to exclude.
     * @param time          the time String.
     * @param limit the limit.
     * @return the bp measurmentList.
     */
    public ArrayList<BPMeasurements> getBPMeasurmentListByMeasurementTime(int measurementID, String time, int limit) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ArrayList<BPMeasurements> measurmentList = new ArrayList<>();

        try {

            String[] columns = {"MeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "Systolic",
                    "Diastolic", "Pulse", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "DeviceClassDurationSettingId", "HeartRhythmDisorder", "RestingIndicator", "CreatedDate",
                    "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "MAD", "GlobalTime", "IsNewRecord", "Source",
                    "UpdatedSource", "DeviceClientRelationshipId", "AtrialFibrillation"};

            // The given measurement is left out. ifnull makes a NULL IsDeleted count as not
            // deleted. Only rows whose MeasurementTime is at or before the bound time are kept,
            // newest first, up to limit rows.
            String selctdString = "UserId = " + Constants.USER_ID + " AND MeasurementID != " + measurementID
                    + " AND ifnull(IsDeleted,0) = " + 0 + " AND MeasurementTime <= ?";

            // The pattern matches the stored MeasurementTime text. Parsing uses the device's
            // default time zone, so the resulting epoch milliseconds depend on that zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Cursor cursor = db.query("Measurements", columns, selctdString, new String[]{String.valueOf(time)}, null, null,
                    "MeasurementTime DESC", String.valueOf(limit));

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // one and no row is skipped.
                    while (cursor.moveToNext()) {
                        BPMeasurements measurements = new BPMeasurements();
                        measurements.setMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        measurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        measurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                        measurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
                        // If one row's time cannot be parsed, a ParseException ends the loop. The
                        // rows read before it are still returned.
                        measurements.setMeasurementTimeStamp(sdf.parse(cursor.getString(cursor.getColumnIndex(columns[3]))).getTime());
                        measurements.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        measurements.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[5])));
                        measurements.setPulse(cursor.getInt(cursor.getColumnIndex(columns[6])));
                        measurements.setComment(cursor.getString(cursor.getColumnIndex(columns[7])));
                        // Flags are stored as integers, and only the value 1 maps to true. NULL
                        // and any other value map to false.
                        measurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[8])) == 1);
                        measurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                        measurements.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1);
                        measurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[11])));
                        measurements.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                        measurements.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex(columns[13])) == 1);
                        measurements.setRestingIndicator(cursor.getInt(cursor.getColumnIndex(columns[14])) == 1);
                        measurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[15])));
                        measurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                        measurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[17])));
                        measurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[18])));
                        measurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1);
                        measurements.setMAD(cursor.getInt(cursor.getColumnIndex(columns[20])));
                        measurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[21])));
                        measurements.setIsNewRecord(cursor.getInt(cursor.getColumnIndex(columns[22])) == 1);
                        measurements.setSource(cursor.getString(cursor.getColumnIndex(columns[23])));
                        measurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[24])));
                        measurements.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[25])));
                        measurements.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex(columns[26])) == 1);
                        measurmentList.add(measurements);
                    }

                }

                cursor.close();
            }
        } catch (Exception e) {
            // On any error, the list holds whatever was added before the failure.
            log.error(TAG, "getBPMeasurmentListByMeasurementTime() - ", e);
        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return measurmentList;
    }

    /**
     * Counts the non-deleted measurements of Constants.USER_ID, treating a NULL IsDeleted as not
     * deleted. Returns 0 when there are none or when the query fails.
     */
    public int getMeasurementsCount() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        int count = 0;
        try {
            String selectQuery = "SELECT COUNT(*) as count FROM " + "Measurements" + " WHERE "
                    + "UserId" + " = ? AND ifnull(" + "IsDeleted" + ",0) = 0";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Constants.USER_ID)});

            // COUNT(*) always yields exactly one row, so count is read from that first row.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getMeasurementsCount()", e);
            log.error("getMeasurementsCount() - ", e);
        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return count;
    }

    /**
     * Gets the bp measurmentObject by measurementID.
     *
     * @param measurementID the measurementID.
     * @return the bp measurment object.
     */
    public BPMeasurements getBPMeasurementByMeasurementId(int measurementID) {

        BPMeasurements measurementObject = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            String[] columns = {"MeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "Systolic",
                    "Diastolic", "Pulse", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "DeviceClassDurationSettingId", "HeartRhythmDisorder", "RestingIndicator", "CreatedDate",
                    "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "MAD", "GlobalTime", "IsNewRecord", "Source",
                    "UpdatedSource", "DeviceClientRelationshipId", "AtrialFibrillation"};

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // This filter has no ifnull, so a row whose IsDeleted is NULL is not matched here,
            // although the other queries treat it as not deleted.
            Cursor cursor = db.query("Measurements", columns, "MeasurementID=? AND IsDeleted = ?",
                    new String[]{String.valueOf(measurementID), String.valueOf(0)}, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // If several rows match, only the first is mapped.
                    cursor.moveToFirst();
                    measurementObject = new BPMeasurements();
                    measurementObject.setMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    measurementObject.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    measurementObject.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    measurementObject.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
                    // A parse failure here skips the close below and returns null through the
                    // catch.
                    measurementObject.setMeasurementTimeStamp(sdf.parse(cursor.getString(cursor.getColumnIndex(columns[3]))).getTime());
                    measurementObject.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    measurementObject.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    measurementObject.setPulse(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    measurementObject.setComment(cursor.getString(cursor.getColumnIndex(columns[7])));
                    measurementObject.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[8])) == 1);
                    measurementObject.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                    measurementObject.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1);
                    measurementObject.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[11])));
                    measurementObject.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    measurementObject.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex(columns[13])) == 1);
                    measurementObject.setRestingIndicator(cursor.getInt(cursor.getColumnIndex(columns[14])) == 1);
                    measurementObject.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[15])));
                    measurementObject.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    measurementObject.setRevision(cursor.getInt(cursor.getColumnIndex(columns[17])));
                    measurementObject.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[18])));
                    measurementObject.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1);
                    measurementObject.setMAD(cursor.getInt(cursor.getColumnIndex(columns[20])));
                    measurementObject.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[21])));
                    measurementObject.setIsNewRecord(cursor.getInt(cursor.getColumnIndex(columns[22])) == 1);
                    measurementObject.setSource(cursor.getString(cursor.getColumnIndex(columns[23])));
                    measurementObject.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[24])));
                    measurementObject.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[25])));
                    measurementObject.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex(columns[26])) == 1);
                }
                cursor.close();
            }

        } catch (Exception e) {
            log.error(TAG, "getBPMeasurementByMeasurementId()", e);
            log.error("getBPMeasurementByMeasurementId() - ", e);
        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        // null means no matching non-deleted row, or an error while reading it.
        return measurementObject;
    }

}
