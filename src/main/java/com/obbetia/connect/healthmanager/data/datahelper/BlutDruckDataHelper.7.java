package com.obbetia.connect.healthmanager.data.datahelper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads blood pressure measurements and their daily, weekly, monthly and yearly averages from the
 * local SQLite database. Each method opens the database through DatabaseManager and closes it
 * again.
 */
public class BlutDruckDataHelper {

    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    private static final String TAG;

    //Get the total number of measurements available for the specified date range.
    public int countBloodPressureMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        int count = 0;
        try {
            String[] columns = {"COUNT(*) as count"};
            // UserId is concatenated from Constants.USER_ID while the dates are bound as
            // arguments. MeasurementTime is compared as text, so both bounds must use the stored
            // "yyyy-MM-dd HH:mm:ss" form, and both ends are inclusive, e.g. "2021-03-01 00:00:00"
            // to "2021-03-31 23:59:59". ifnull makes a NULL IsDeleted count as not deleted.
            String whereCondition = "UserId = " + Constants.USER_ID + " AND " + "ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
            String[] whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};

            Cursor cursor = db.query("Measurements", columns, whereCondition, whereArgs, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // count stays 0 when there is no row or the query throws.
                        count = cursor.getInt(cursor.getColumnIndex("count"));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "countBloodPressureMeasurmentsFromStartDateToEndDate()", e);
            log.error("countBloodPressureMeasurmentsFromStartDateToEndDate() - ", e);
        } finally {
            // The database is released only while still open, pairing with the openDatabase call
            // at the start.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    //Fetches the blood pressure measurement values for a specified date range.
    public ArrayList<BPMeasurements> getBloodPressureMeasurmentListFromStartDateToEndDate(String startDate, String endDate, int limit) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<BPMeasurements> bpDatesList = new ArrayList<>();
        try {


            String[] columns = {"MeasurementID", "MeasurementDate", "MeasurementTime", "Systolic", "Diastolic", "Pulse", "Comment", "IncludeInGraph", "IsAddedManually", "HeartRhythmDisorder", "RestingIndicator", "MAD", "AtrialFibrillation"};
            String whereCondition = "UserId = " + Constants.USER_ID + " AND " + "ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
            String[] whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};
            Cursor cursor = null;
            // A limit of zero or less returns every matching row. A positive limit keeps that many
            // of the newest rows, because the rows are sorted descending by time.
            if (limit <= 0) {
                cursor = db.query("Measurements", columns, whereCondition, whereArgs, null, null, "MeasurementTime DESC", null);
            } else {
                cursor = db.query("Measurements", columns, whereCondition, whereArgs, null, null, "MeasurementTime DESC", String.valueOf(limit));
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The pattern must match the stored MeasurementTime. A value that fails to
                    // parse jumps to the catch block, and the rows already added are returned.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    while (cursor.moveToNext()) {
                        BPMeasurements bpMeasurements = new BPMeasurements();
                        // The indexes refer to positions in the columns array, so reordering that
                        // array changes which field each setter receives.
                        bpMeasurements.setMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        bpMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                        bpMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                        bpMeasurements.setMeasurementTimeStamp(dateFormat.parse(cursor.getString(cursor.getColumnIndex(columns[2]))).getTime());
                        bpMeasurements.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        bpMeasurements.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        bpMeasurements.setPulse(cursor.getInt(cursor.getColumnIndex(columns[5])));
                        bpMeasurements.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
                        // Flags are stored as integers, and only the value 1 maps to true.
                        bpMeasurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[8])) == 1 ? true : false);
                        bpMeasurements.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1 ? true : false);
                        bpMeasurements.setRestingIndicator(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1 ? true : false);
                        bpMeasurements.setMAD(cursor.getInt(cursor.getColumnIndex(columns[11])));
                        bpMeasurements.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex("AtrialFibrillation")) == 1 ? true : false);
                        bpDatesList.add(bpMeasurements);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getBloodPressureMeasurmentListFromStartDateToEndDate()", e);
            log.error("getBloodPressureMeasurmentListFromStartDateToEndDate() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return bpDatesList;
    }

    public ArrayList<String> getBloodPressureDates(int userId) {
        ArrayList<String> bpDatesList = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Unlike the other queries, this uses IsDeleted=0 without ifnull, so rows with a NULL
            // IsDeleted are not returned.
            String bpDatesQuery = "Select DISTINCT MeasurementDate from Measurements where UserId = " + userId + " and IsDeleted=0 order by MeasurementDate";
            Cursor cursor = db.rawQuery(bpDatesQuery, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The first 10 characters hold the yyyy-MM-dd part. DISTINCT compares the
                        // full MeasurementDate, so one day can appear more than once when stored
                        // values differ after the date. A value shorter than 10 characters throws,
                        // and the dates collected so far are returned.
                        bpDatesList.add(cursor.getString(cursor.getColumnIndex("MeasurementDate")).substring(0, 10));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getBloodPressureDates()", e);
            log.error("getBloodPressureDates() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return bpDatesList;
    }

    //Returns the data available for a specified chart
    public ArrayList<GraphData> getChartGraphData(String calendarType, int granularity, String startDate, String endDate) {
        String[] columns = null;
        ArrayList<GraphData> bpDatesList = new ArrayList<>();
        String tableName = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The calendarType match is case-sensitive and expects "Day", "Week", "MONTH" or "Year"
        // exactly. A calendarType or granularity outside the branches below leaves columns null,
        // so building the query throws.
        if (calendarType.equals("Day") || calendarType.equals("Week") || calendarType.equals("MONTH")) {
            if (granularity == 4)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == -1 || granularity == 0)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == 1)
            {
                tableName = "BPWeeklyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
            } else if (granularity == 2 || granularity == 3)
            {
                tableName = "BPMonthlyAverages";
                // Month is zero-padded to two digits before building the date; for Year 2021 and
                // Month 3, '00' || 3 gives '003', substr(-2, 2) gives '03', and the result is
                // date('2021-03-01').
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            }
        }
        if (calendarType.equals("Year")) {
            if (granularity == 4)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == -1 || granularity == 2)
            {
                tableName = "BPMonthlyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            } else if (granularity == 1)
            {
                tableName = "BPWeeklyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
            } else if (granularity == 0)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == 3)
            {
                tableName = "BPYearlyAverages";
                // The yearly table has only five columns, so the date expression sits at index 4
                // here; Year 2021 becomes '2021-01-01'.
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Year", "date(YEAR || '-01-01') as Date"};
            }
        }

        // Granularity 4 keeps only rows with a non-zero DayDuration and every other granularity
        // keeps only rows where it is zero. Rows with any null average are skipped. Granularity 2,
        // or "Year" with -1, sorts by Year then Month, both descending. Every other case sorts by
        // columns[3] alone.
        Cursor cursor = db.query(tableName
                , columns,
                granularity == 4 ?
                        "UserId=" + Constants.USER_ID + " AND IsDeleted=0 AND DayDuration!=0 AND NOT(" + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND Date >= ? AND Date <= ?"
                        : "UserId=" + Constants.USER_ID + " AND IsDeleted=0 AND DayDuration=0 AND NOT(" + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND Date >= ? AND Date <= ?",
                new String[]{String.valueOf(startDate), String.valueOf(endDate)},
                null,
                null,
                (granularity == 2 || (calendarType.equals("Year") && granularity == -1)) ? columns[3] + " DESC, " + columns[4] + " DESC" : columns[3] + " DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GraphData data = new GraphData();
                    if (calendarType.equals("Day") || calendarType.equals("Week") || calendarType.equals("MONTH")) {
                        // Day, Week and MONTH with granularity 3 read the monthly table but keep
                        // only the Year. The final else covers granularities -1, 0 and 1, where
                        // columns[3] is Date or WeekStartDate.
                        if (granularity == 3)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        } else if (granularity == 2)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                            data.setMonth(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else if (granularity == 4)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                            // DayDuration is only read for granularity 4, the only case whose rows
                            // have a non-zero DayDuration.
                            data.setDayDuration(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                        }
                    }
                    if (calendarType.equals("Year")) {
                        // For "Year", granularities 0 and 1 fall to the else branch. There
                        // columns[3] holds Date for the daily table or WeekStartDate for the
                        // weekly table.
                        if (granularity == 3)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        } else if (granularity == 2 || granularity == -1)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                            data.setMonth(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else if (granularity == 4)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                            data.setDayDuration(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                        }
                    }
                    bpDatesList.add(data);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // The database opened at the start of this method is closed here for every path that
        // reaches this line.
        DatabaseManager.getInstance().closeDatabase();
        return bpDatesList;
    }

    //Returns all measurements of a user taken on the day of the given date.
    public ArrayList<BPMeasurements> SelectBPMeasurementsByDate(String measurementDate, int userId) throws ParseException {
        log.error("BPCurrent User", "Current User => " + userId + " MeasurementDate => " + measurementDate);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        new Date();
        // measurementDate must follow "yyyy-MM-dd HH:mm:ss", or a ParseException leaves the
        // method. "2021-03-05 14:22:10" becomes "2021-03-05", which is then matched as a prefix
        // with LIKE '2021-03-05%'.
        String day = dayFormat.format(dateTimeFormat.parse(measurementDate));
        log.error("After BPCurrent User", "Current User => " + userId + " MeasurementDate => " + day.toString());
        // Rows come newest first, and ties on date and time are ordered by descending
        // MeasurementID.
        Cursor cursor = db.rawQuery("Select * From Measurements where UserId = " + userId
                + " and MeasurementDate LIKE '" + day
                + "%' and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, MeasurementTime desc, MeasurementID desc",
                null);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ArrayList<BPMeasurements> bpMeasurementsList = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    bpMeasurementsList = new ArrayList<>();
                    do {
                        BPMeasurements bpMeasurements = new BPMeasurements();
                        bpMeasurements.setMeasurementID(cursor.getInt(cursor.getColumnIndex("MeasurementID")));
                        bpMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                        bpMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                        bpMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                        bpMeasurements.setMeasurementTimeStamp(timeStampFormat.parse(cursor.getString(cursor.getColumnIndex("MeasurementTime"))).getTime());
                        bpMeasurements.setSystolic(cursor.getInt(cursor.getColumnIndex("Systolic")));
                        bpMeasurements.setDiastolic(cursor.getInt(cursor.getColumnIndex("Diastolic")));
                        bpMeasurements.setPulse(cursor.getInt(cursor.getColumnIndex("Pulse")));
                        bpMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                        int includeInGraph = cursor.getInt(cursor.getColumnIndex("IncludeInGraph"));
                        // The flag starts as false for each row, so a value from an earlier row
                        // never carries over.
                        boolean atrialFibrillation = false;
                        bpMeasurements.setIncludeInGraph(includeInGraph == 1);
                        bpMeasurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                        bpMeasurements.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                        bpMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                        bpMeasurements.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId")));
                        bpMeasurements.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex("HeartRhythmDisorder")) == 1);
                        bpMeasurements.setRestingIndicator(cursor.getInt(cursor.getColumnIndex("RestingIndicator")) == 1);
                        bpMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                        bpMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                        bpMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                        bpMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                        bpMeasurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                        bpMeasurements.setMAD(cursor.getInt(cursor.getColumnIndex("MAD")));
                        bpMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                        bpMeasurements.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1);
                        bpMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                        bpMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                        bpMeasurements.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex("DeviceClientRelationshipId")));
                        bpMeasurements.setBPAverageIdentifier(cursor.getString(cursor.getColumnIndex("BPAverageIdentifier")));
                        if (cursor.getInt(cursor.getColumnIndex("AtrialFibrillation")) == 1) {
                            atrialFibrillation = true;
                        }
                        bpMeasurements.setAtrialfibrillation(atrialFibrillation);
                        bpMeasurementsList.add(bpMeasurements);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                log.error(TAG, "SelectBPMeasurementsByDate()", e);
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return bpMeasurementsList;
    }

    //Returns the distinct days (yyyy-MM-dd) on which the user has measurements.
    public ArrayList<String> getBpDatesForDiary(int userId) {
        // strftime reduces MeasurementDate to yyyy-MM-dd before DISTINCT, so each day appears
        // once. A value strftime cannot read comes back as NULL.
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery("SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) FROM Measurements where UserId = '" + userId
                + "' and ifnull(IsDeleted,0) = 0", null);
        ArrayList<String> bpDatesList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // NULL or empty days produced by strftime are dropped.
                    if (!TextUtils.isEmpty(cursor.getString(0))) {
                        bpDatesList.add(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // This closes the database opened inline for the query above.
        DatabaseManager.getInstance().closeDatabase();
        return bpDatesList;
    }

}
