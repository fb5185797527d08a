package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles SQLite access for the current user's blood pressure measurements and their daily, hourly
 * and weekly average tables. Each method opens the database through DatabaseManager and calls
 * closeDatabase before returning normally.
 */
public class BlutDruckDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    private Context context;


    /**
     * Returns the minimum, maximum and rounded average of systolic, diastolic and pulse over the
     * current user's non-deleted measurements, narrowed by query. The list stays empty when the
     * query fails.
     */
    public ArrayList<BPMeasurements> getBloodPressureDataForAverage(String query) {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<BPMeasurements> bpMeasurementList = new ArrayList<>();

        try {
            database = DatabaseManager.getInstance().openDatabase();
            // An aggregate without GROUP BY always yields exactly one row, so the ORDER BY has no
            // effect and the list ends with one entry unless the query throws. The query argument
            // is pasted after the fixed filters, so it must be empty or begin with a connective
            // such as "and".
            cursor = database
                    .rawQuery("Select min(Systolic) as Systolic, min(Diastolic) as Diastolic, min(Pulse) as Pulse, max(Systolic) as SystolicMax, max(Diastolic) as DiastolicMax, max(Pulse) as PulseMax, avg(Systolic) as SystolicAvg, avg(Diastolic) as DiastolicAvg, avg(Pulse) as PulseAvg From Measurements where UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0 " + query + " Order By date(MeasurementDate) desc, MeasurementTime desc, MeasurementID desc ", null);

            if (cursor != null && cursor.getCount() > 0) {
                bpMeasurementList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BPMeasurements bpMeasurements = new BPMeasurements();
                    bpMeasurements.setSystolic(cursor.getInt(cursor.getColumnIndex("Systolic")));
                    bpMeasurements.setDiastolic(cursor.getInt(cursor.getColumnIndex("Diastolic")));
                    bpMeasurements.setPulse(cursor.getInt(cursor.getColumnIndex("Pulse")));
                    bpMeasurements.setSystolicMax(cursor.getInt(cursor.getColumnIndex("SystolicMax")));
                    bpMeasurements.setDiastolicMax(cursor.getInt(cursor.getColumnIndex("DiastolicMax")));
                    bpMeasurements.setPulseMax(cursor.getInt(cursor.getColumnIndex("PulseMax")));
                    // SQLite's avg returns a real, which is rounded half up to an int: 121.5
                    // becomes 122 and 121.4 becomes 121.
                    bpMeasurements.setSystolicAvg(Math.round(cursor.getFloat(cursor.getColumnIndex("SystolicAvg"))));
                    bpMeasurements.setDiastolicAvg(Math.round(cursor.getFloat(cursor.getColumnIndex("DiastolicAvg"))));
                    bpMeasurements.setPulseAvg(Math.round(cursor.getFloat(cursor.getColumnIndex("PulseAvg"))));
                    bpMeasurementList.add(bpMeasurements);
                }

            }
        } catch (Exception e) {
            log.error(TAG + "_getBloodPressureDataForAverage()", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return bpMeasurementList;
    }

    /**
     * Returns the DeviceClassDurationSettingId of the Morning or Evening setting whose hour range
     * contains currentTime.
     */
    public int getDeviceClassDurationId(String currentTime, String[] bloodPressureTimeType) throws ParseException {
        SQLiteDatabase database;
        int days = 0;
        database = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat sdf;
        if (Constants.TIME_FORMAT.equals("24-hours")) {

            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {

            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // The AM/PM markers are replaced by bloodPressureTimeType, AM first and PM second. In
        // 12-hour mode currentTime must carry exactly those strings, or parse throws
        // ParseException.
        symbols.setAmPmStrings(bloodPressureTimeType);
        sdf.setDateFormatSymbols(symbols);
        Date date = sdf.parse(currentTime);
        // Normalising to 24-hour text reads the hour the same way in both modes, so "02:30 PM"
        // becomes "14:30:00" and gives hour 14.
        String convertedTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
        String[] splitTime = convertedTime.split(":");
        int currentHour = Integer.parseInt(splitTime[0]); // Convert the hour component to an integer

        String selection = "UserId=? and DeviceClassId=? AND IsDeleted=0";
        String[] selectionArgs = {Constants.USER_ID + "", "1"};
        Cursor cursor = database.query("DeviceClassDurationSettings", new String[]{"StartTime", "EndTime", "DeviceClassDurationSettingId", "Duration"}, selection, selectionArgs, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String duration = cursor.getString(cursor.getColumnIndex("Duration"));
                // Rows with any other Duration value are ignored.
                if (duration.equals("Morning") || duration.equals("Evening")) {
                    String startTime = cursor.getString(cursor.getColumnIndex("StartTime"));
                    String endTime = cursor.getString(cursor.getColumnIndex("EndTime"));

                    // Stored start and end times are full timestamps, and only their hour part is
                    // used.
                    SimpleDateFormat inputFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date startDate = inputFormat1.parse(startTime);
                    SimpleDateFormat outputFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String outputTime1 = outputFormat2.format(startDate);

                    SimpleDateFormat inputFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date endDate = inputFormat2.parse(endTime);
                    SimpleDateFormat outputFormat3 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String outputTime = outputFormat3.format(endDate);
                    String[] startHour = outputTime1.split(":");
                    String[] endHour = outputTime.split(":");
                    int sHour = Integer.parseInt(startHour[0]); // Convert the hour component to an integer
                    int eHour = Integer.parseInt(endHour[0]); // Convert the hour component to an integer
                    // Only whole hours are compared and both ends are inclusive, so an end time of
                    // 08:00 still admits 08:59. An end hour earlier than the start hour matches
                    // nothing. The first matching row wins, and 0 is returned when none matches.
                    if (currentHour >= sHour && currentHour <= eHour) {
                        // The current hour falls within this duration
                        days = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
                        break;
                    }

                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return days;
    }

    public int getBlutDruckMeasurementMaxValue() {
        Cursor cursor = null;
        int maxValue = 0;

        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // The maximum is taken over every user's measurements, not only Constants.USER_ID. Any
            // error leaves 0.
            cursor = database.rawQuery("select max(MeasurementID) from Measurements", null);
            if (cursor != null) {
                cursor.moveToFirst();
                maxValue = cursor.getInt(0);
            }
        } catch (Exception ex) {
            log.error(TAG + " getECGMeasurementMaxValue error:" + ex.getMessage(), ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return maxValue;
    }

    /**
     * Returns the new row id, 0 when the insert was skipped, or -1 when SQLite rejects the insert.
     */
    public int insertBlutDruckMeasurementRecord(ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String measurementDate = values.getAsString("MeasurementDate");
        String measurementTime = values.getAsString("MeasurementTime");
        int Systolic = values.getAsInteger("Systolic");
        int Diastolic = values.getAsInteger("Diastolic");
        int Pulse = values.getAsInteger("Pulse");
        // The row is written only when checkForDuplicateByUserId returns 0. UserId, Systolic,
        // Diastolic and Pulse must be present in values, because unboxing a missing entry throws
        // NullPointerException.
        int userId = checkForDuplicateByUserId(values.getAsInteger("UserId"), measurementDate, measurementTime,
                Systolic, Diastolic, Pulse);
        int rowId = 0;
        if (userId == 0)
            rowId = (int) db.insert("Measurements", null, values);
        DatabaseManager.getInstance().closeDatabase();
        return rowId;
    }


    /**
     * Queues the row with Resync 0.
     */
    public boolean manageHistory(int MeasurementID) {
        return manageHistory(MeasurementID, 0);
    }

    /**
     * Stores a JSON snapshot of the measurement row in SynchronizationQueue under the current
     * user, along with Resync. Returns true only when the queue insert produced a row id. Failures
     * are logged and give false.
     */
    public boolean manageHistory(int MeasurementID, int Resync) {
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery("Select * from Measurements Where MeasurementID=" + MeasurementID, null);
            String JSONString = CommonDataHelper.getJSONString(context, cursor);
            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TableName", "Measurements");
            values.put("RecordData", JSONString);
            values.put("Resync", Resync);

            long rowAffected = db.insert("SynchronizationQueue", null, values);
            if (rowAffected > 0) {
                result = true;
            }
        } catch (Exception ex) {
            log.error(TAG + " manageHistory error:" + ex.getMessage(), ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Returns the MeasurementDate, exactly as stored, of a graph-included, non-deleted measurement
     * of the current user on the same day as newDate. With no such measurement it returns newDate
     * itself as yyyy-MM-dd.
     */
    public String getDailyOldDate(String newDate) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The query has no ORDER BY, so which matching row comes first is not defined.
        Cursor cursor1 = db.rawQuery("Select * from Measurements  Where IsDeleted=0 AND strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d','" + formattedDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String oldDate;

        if (cursor1 != null && cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            String MeasurementDate = cursor1.getString(cursor1.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            // This branch parses newDate as MM/dd/yyyy rather than Constants.DATE_FORMAT, so
            // newDate must fit this pattern too, or ParseException is thrown.
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);

            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor1 != null) {
            cursor1.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Works like getDailyOldDate, but matches any measurement in the same Sunday-to-Saturday week.
     */
    public String getWeeklyOldDate(String newDate) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);
        // Each date maps to the Sunday that starts its week. 'weekday 6' moves forward to the next
        // Saturday, or stays on a Saturday, and '-6 days' steps back to Sunday. A Wednesday maps
        // to the Sunday three days earlier, a Saturday to the Sunday six days earlier, and a
        // Sunday to itself.
        String query = "Select * from Measurements  Where IsDeleted=0 AND date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date('" + formattedDate + "', 'start of day', 'weekday 6', '-6 days')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);
        String oldDate;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String MeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);
            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }


    /**
     * Works like getDailyOldDate, but matches the same calendar year and month.
     */
    public String getMonthlyOldDate(String newDate) throws ParseException {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from Measurements  where IsDeleted=0 AND (strfTime('%Y', MeasurementDate) = strfTime('%Y','" + formattedDate + "') and strfTime('%m', MeasurementDate) =strfTime('%m','" + formattedDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        Cursor cursor = db.rawQuery(query, null);
        String oldDate;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String MeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);
            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Works like getDailyOldDate, but matches the same calendar year.
     */
    public String getYearlyOldDate(String newDate) throws ParseException {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from Measurements  where IsDeleted=0 AND strfTime('%Y', MeasurementDate) in (strfTime('%Y', '" + formattedDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String oldDate;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String MeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);
            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Date is compared as exact text. The daily insert writes it as yyyy-MM-dd, so both dates must
     * be in that form to hit rows. Passing the same date twice is harmless.
     */
    public void deleteBPDailyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        String query = "Delete from BPDailyAverages where Date in(?,?) and UserId=" + UserId;
        sqliteDB.execSQL(query, new Object[]{OldDate, NewDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Follows the same date-format rule as the daily delete.
     */
    public void deleteBPHourlyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        String query2 = "Delete from BPHourlyAverages where Date in(?,?) and UserId=" + UserId;
        sqliteDB.execSQL(query2, new Object[]{OldDate, NewDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    public void insertBPDailyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase mydatabase = DatabaseManager.getInstance().openDatabase();
        // Adds one averaged row per day that has graph-included measurements, and nothing for a
        // day with none. IsManualRecord comes from one unspecified row of the day's group, and
        // DayDuration is always 0. This is a plain INSERT, so averages already stored for these
        // dates are not updated here; deleteBPDailyAverageOfUser removes them.
        String sql = "Insert into BPDailyAverages(UserId, Date, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) " + "Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement statement = mydatabase.compileStatement(sql);
        statement.bindString(1, OldDate);
        statement.bindString(2, NewDate);
        statement.bindLong(3, UserId);
        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    public void insertBPHourlyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase mydatabase = DatabaseManager.getInstance().openDatabase();
        // Groups by day and hour, with Hour as two-digit text from "00" to "23". Readings at 08:05
        // and 08:50 on one day average into a single row with Hour "08". A MeasurementTime that
        // SQLite cannot parse gives a NULL Hour.
        String sql = "Insert into BPHourlyAverages(UserId, Date, Hour, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) " + "Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, strftime('%H',MeasurementTime) as Hour, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement statement = mydatabase.compileStatement(sql);
        statement.bindString(1, OldDate);
        statement.bindString(2, NewDate);
        statement.bindLong(3, UserId);
        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    public void deleteBPWeeklyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        // Rows are matched on the Sunday week start of each date, using the same formula as
        // getWeeklyOldDate, so one call clears at most two weeks.
        String query4 = "Delete From BPWeeklyAverages where WeekStartDate in (date(?,'start of day', 'weekday 6', '-6 days'), date(?,'start of day', 'weekday 6', '-6 days')) and UserId =" + UserId;
        sqliteDB.execSQL(query4, new Object[]{OldDate, NewDate});
        DatabaseManager.getInstance().closeDatabase();

    }

}
