package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.util.ArrayList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GewichtDataHelper {
    private static final String TAG;

    private final Logger log = LoggerFactory.getLogger("api_log");

    private void insertScaleHourlyAverageOfUser(int userID) {
        // One row per calendar day and hour of the user's graph-visible, non-deleted measurements.
        // For example, weights of 80.0 and 81.0 kg at 07:10 and 07:50 on one day give a single row
        // with Hour "07" and AvgWeightKg 80.5. avg() skips NULLs, so a column that is NULL in
        // every row of a group stays NULL. IsManualRecord is not aggregated, so SQLite takes it
        // from one row of the group.
        String SQL_SCALE_HOURLY_AVERAGES = "Insert into ScaleHourlyAverages(" +
                "UserId, Date, Hour, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, " +
                "AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, " +
                "IsManualRecord) " +
                "Select UserId, " +
                "strfTime('%Y-%m-%d', MeasurementDate) AS Date , strftime('%H',MeasurementTime) as Hour, " +
                "avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, " +
                "avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, " +
                "avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, " +
                "avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements" +
                " Where " +
                "UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                " Group By " +
                "strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime)" +
                " Order by 2, 3";
        SQLiteStatement st = DatabaseManager.getInstance().openDatabase().compileStatement(SQL_SCALE_HOURLY_AVERAGES);
        st.bindLong(1, userID);
        // INSERT ... SELECT may add zero or many rows. With no matching measurements nothing is
        // inserted and no error is raised.
        st.executeInsert();
        st.close();
        // Each openDatabase() in this class is matched by exactly one closeDatabase().
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertScaleMonthlyAverageOfUser(int userID) {
        // Groups on year-month, so two entries anywhere in the same month collapse into one row.
        // Year and Month are stored as the zero-padded strings that strftime returns.
        String SQL_SCALE_MONTHLY_AVERAGES = "Insert into ScaleMonthlyAverages("
                + "UserId, Year, Month, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, "
                + "AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, "
                + "IsManualRecord) "
                + " Select UserId, "
                + "strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, "
                + "avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, "
                + "avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, "
                + "avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, "
                + "avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements"
                + " where "
                + "UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By "
                + "strfTime('%Y-%m', MeasurementDate)"
                + " Order by 2, 3, 4";

        SQLiteStatement st = DatabaseManager.getInstance().openDatabase().compileStatement(SQL_SCALE_MONTHLY_AVERAGES);
        st.bindLong(1, userID);
        st.executeInsert();
        st.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertScaleYearlyAverageOfUser(int userID) {
        // One row per calendar year. It uses the same filters and the same non-aggregated
        // IsManualRecord rule as the hourly and monthly tables.
        String SQL_SCALE_YEARLY_AVERAGES = "Insert into ScaleYearlyAverages(" +
                "UserId, Year, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, " +
                "AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, " +
                "IsManualRecord) " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                "avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, " +
                "avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, " +
                "avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, " +
                "avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements" +
                " where " + "UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                " Group By " + "strfTime('%Y', MeasurementDate)" +
                " Order by 2, 3";

        SQLiteStatement st = DatabaseManager.getInstance().openDatabase().compileStatement(SQL_SCALE_YEARLY_AVERAGES);
        st.bindLong(1, userID);
        st.executeInsert();
        st.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * All five deletes run before any insert. The insert statements only append rows, so skipping
     * a delete would leave the old groups in place next to the new ones.
     */
    public void reCalculateAverages(int userID) {
        deleteScaleDailyAverageOfUser(userID);
        deleteScaleWeeklyAverageOfUser(userID);
        deleteScaleMonthlyAverageOfUser(userID);
        deleteScaleYearlyAverageOfUser(userID);
        deleteScaleHourlyAverageOfUser(userID);

        insertScaleDailyAverageOfUser(userID);
        insertScaleWeeklyAverageOfUser(userID);
        insertScaleMonthlyAverageOfUser(userID);
        insertScaleYearlyAverageOfUser(userID);
        insertScaleHourlyAverageOfUser(userID);
    }

    /**
     * Same delete-then-insert order as the full rebuild, limited to the given start and end dates;
     * both strings are passed through unchanged.
     */
    public void reCalculateAverages(int userID, String startDate, String endDate) {
        deleteScaleDailyAverageOfUser(userID, startDate, endDate);
        deleteScaleWeeklyAverageOfUser(userID, startDate, endDate);
        deleteScaleMonthlyAverageOfUser(userID, startDate, endDate);
        deleteScaleYearlyAverageOfUser(userID, startDate, endDate);
        deleteScaleHourlyAverageOfUser(userID, startDate, endDate);

        insertScaleDailyAverageOfUser(userID, startDate, endDate);
        insertScaleWeeklyAverageOfUser(userID, startDate, endDate);
        insertScaleMonthlyAverageOfUser(userID, startDate, endDate);
        insertScaleYearlyAverageOfUser(userID, startDate, endDate);
        insertScaleHourlyAverageOfUser(userID, startDate, endDate);
    }

    /**
     * Reads the newest impedance of Constants.USER_ID, not of a passed-in user. It returns null
     * when no row matches or the query fails.
     */
    public ScaleMeasurement getLastScaleMeasurementImpedence() {
        ScaleMeasurement osm = null;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String table = "ScaleMeasurements";
            String[] columns = {"Impedance"};
            // IsDeleted must be exactly 0, so rows with a NULL IsDeleted are excluded here.
            // Queries that use ifnull(IsDeleted,0) treat those rows as not deleted.
            String whereClause = "UserId= ? AND " +
                    "IsAddedManually = 0 AND " +
                    "IsDeleted = 0 ";

            String[] whereArgs = {String.valueOf(Constants.USER_ID)};

            String groupBy = null;
            String having = null;
            String orderBy = "MeasurementTime DESC";
            String limit = "1";
            cursor = db.query(table, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                osm = new ScaleMeasurement();
                int impedence = cursor.getInt(cursor.getColumnIndex(columns[0]));
                osm.setImpedance(impedence);
            }
        } catch (Exception e) {
            log.error(TAG, "getLastScaleMeasurementImpedence()", e);
            log.error("getLastScaleMeasurementImpedence() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // The database is released only while it is still open. Otherwise the close is
            // skipped.
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return osm;
    }

    /**
     * filterCriteria is compared case-sensitively: "Day", "Week", "MONTH" and "Year". A null value
     * throws before any query runs.
     */
    public ArrayList<GraphData> selectScaleWeeklyAveragesByUserId(int userID, String filterCriteria) {
        ArrayList<GraphData> scaleAverages = new ArrayList<GraphData>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] cols;
        String tableName = "";

        if (filterCriteria.equals("Day")) {
            cols = new String[]{
                    "Date",
            };
            tableName = "ScaleDailyAverages";
        } else if (filterCriteria.equals("Week")) {
            cols = new String[]{
                    "WeekStartDate",
                    "WeekEndDate"
            };
            tableName = "ScaleWeeklyAverages";
        } else if (filterCriteria.equals("MONTH")) {
            cols = new String[]{
                    "Year",
                    "Month"
            };
            tableName = "ScaleMonthlyAverages";
        } else if (filterCriteria.equals("Year")) {
            cols = new String[]{
                    "Year"
            };
            tableName = "ScaleMonthlyAverages";
        } else {
            cols = null;
            tableName = "";
        }

        // userID is an int, so concatenating it can only add digits to the SQL.
        String selection = "UserId" + "=" + userID + " AND  " +
                "IsDeleted" + "=0";
        Cursor cs = db.query(tableName, cols, selection, null, null, null, null);

        if (cs != null) {
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                while (!cs.isAfterLast()) {
                    // Exactly one GraphData is added per cursor row, so the list size equals the
                    // row count. It is empty when nothing matches.
                    GraphData scAvg = new GraphData();

                    if (filterCriteria.equals("Day")) {
                    } else if (filterCriteria.equals("Week")) {
                    } else if (filterCriteria.equals("MONTH")) {
                    } else if (filterCriteria.equals("Year")) {
                    }
                    scaleAverages.add(scAvg);
                    cs.moveToNext();
                }
            }
            cs.close();
        }

        DatabaseManager.getInstance().closeDatabase();
        return scaleAverages;
    }

    /**
     * Returns "" rather than null when there is no measurement or the query fails.
     */
    public String getLastScaleMeasurementTimestamp() {
        String lastMeasurementTimestamp = "";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String table = "ScaleMeasurements";
            String[] columns = {"MeasurementTime"};
            String whereClause =
                    "UserId= ? AND " +
                            "IsDeleted = 0";

            String[] whereArgs = {String.valueOf(Constants.USER_ID)};

            String groupBy = null;
            String having = null;
            // Date is the primary sort key and time only breaks ties within a day.
            String orderBy = "MeasurementDate DESC, "
                    + "MeasurementTime DESC";
            String limit = "1";
            cursor = db.query(table, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                lastMeasurementTimestamp = cursor.getString(cursor.getColumnIndex(columns[0]));
            }
        } catch (Exception e) {
            log.error(TAG, "getLastScaleMeasurementTimestamp()", e);
            log.error("getLastScaleMeasurementTimestamp() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return lastMeasurementTimestamp;
    }

    /**
     * A numberOfRecords of -1 means no LIMIT. Any other value is appended as the row limit.
     */
    public ArrayList<ScaleMeasurement> getFirstMeasure(int numberOfRecords, String timestamp, int currentSkippedMeasurementId) {
        ArrayList<ScaleMeasurement> measures = new ArrayList<>();
        ScaleMeasurement tmpMeasure;
        SQLiteDatabase db = null;
        Cursor cursor = null;


        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] columns = {"ScaleMeasurementID",
                    "MeasurementDate",
                    "MeasurementTime",
                    "WeightKg",
                    "WeightPound"};
            // The timestamp is bound as a parameter instead of being pasted into the SQL
            String rawSQL = "Select * From ScaleMeasurements where MeasurementTime >= ?"
                    + " AND " + "ScaleMeasurementID" + " != " + currentSkippedMeasurementId
                    + " and ifnull(IsDeleted,0) = 0"
                    + " Order By MeasurementTime asc, " +
                    "ScaleMeasurementID" + " asc "
                    + (numberOfRecords == -1 ? "" : " limit " + numberOfRecords + " ");
            // Select * returns every column, but only the five named in columns are read. Each of
            // those names must exist in ScaleMeasurements.
            cursor = db.rawQuery(rawSQL, new String[]{String.valueOf(timestamp)});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        tmpMeasure = new ScaleMeasurement();
                        tmpMeasure.setScaleMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        tmpMeasure.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                        tmpMeasure.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                        tmpMeasure.setWeightKg(cursor.getFloat(cursor.getColumnIndex(columns[3])));
                        tmpMeasure.setWeightPound(cursor.getFloat(cursor.getColumnIndex(columns[4])));
                        measures.add(tmpMeasure);
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG, "getFirstMeasure()", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null) DatabaseManager.getInstance().closeDatabase();
        }
        return measures;
    }

    /**
     * Returns the newest row at or before timestamp, other than the skipped ID, or null when there
     * is none or the query fails.
     */
    public ScaleMeasurement getLastMeasure(String timestamp, int currentSkippedMeasurementId) {
        ScaleMeasurement sm = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] columns = {"ScaleMeasurementID",
                    "MeasurementDate",
                    "MeasurementTime",
                    "WeightKg",
                    "WeightPound"};
            // The timestamp is bound as a parameter instead of being pasted into the SQL
            String rawSQL = "Select * From ScaleMeasurements"
                    + " where " + "MeasurementTime" + " <= ?"
                    + " AND " + "ScaleMeasurementID" + " != " + currentSkippedMeasurementId
                    + " and ifnull(IsDeleted,0) = 0"
                    + " Order By MeasurementTime DESC, " + "ScaleMeasurementID" + " DESC limit 1";
            cursor = db.rawQuery(rawSQL, new String[]{String.valueOf(timestamp)});


            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // LIMIT 1 means this loop runs at most once.
                    while (cursor.moveToNext()) {
                        sm = new ScaleMeasurement();
                        sm.setScaleMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        sm.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                        sm.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                        sm.setWeightKg(cursor.getFloat(cursor.getColumnIndex(columns[3])));
                        sm.setWeightPound(cursor.getFloat(cursor.getColumnIndex(columns[4])));
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + "_getLastMeasure() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null) DatabaseManager.getInstance().closeDatabase();
        }
        return sm;
    }

    /**
     * The list holds at most one element because of LIMIT 1. It is empty when the user has no
     * non-deleted measurement.
     */
    public ArrayList<ScaleMeasurement> getLatestScaleData() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String rawSQL = "Select "
                + "WeightKg" + ", "
                + "WeightPound"
                + "  From " + "ScaleMeasurements" + " where "
                + "UserId" + " = " + Constants.USER_ID
                + " and ifnull(" + "IsDeleted" + ",0) = 0"
                + " Order By date(" + "MeasurementDate" + ") desc, "
                + "MeasurementTime" + " desc, "
                + "ScaleMeasurementID" + " desc " +
                " limit 1";

        String[] columns = {"WeightKg", "WeightPound"};
        Cursor cursor = db.rawQuery(rawSQL, null);
        ArrayList<ScaleMeasurement> scaleMeasurementlist = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                scaleMeasurementlist = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ScaleMeasurement scaleMeasurement = new ScaleMeasurement();
                    scaleMeasurement.setWeightKg(cursor.getFloat(cursor.getColumnIndex(columns[0])));
                    scaleMeasurement.setWeightPound(cursor.getFloat(cursor.getColumnIndex(columns[1])));

                    scaleMeasurementlist.add(scaleMeasurement);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return scaleMeasurementlist;
    }
}
