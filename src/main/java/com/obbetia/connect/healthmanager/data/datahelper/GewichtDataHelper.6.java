package com.obbetia.connect.healthmanager.data.datahelper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GewichtDataHelper {

    /**
     * Logger
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Retrieves the BodyFat chart graph data.
     *
     * @param viewType   The view name (Day, Week, MONTH or Year).
     * @param time_index The index of the selected time option.
     */
    public ArrayList<GraphData> getBodyFatChartGraphData(String viewType, int time_index) {

        ArrayList<GraphData> graphDataArrayList = new ArrayList<GraphData>();
        // The user is read from Constants at call time, so results follow whichever user is
        // current then.
        int user_id = Constants.USER_ID;
        SQLiteDatabase mDataBase = DatabaseManager.getInstance().openDatabase();

        String tableName = "";
        String columnName[] = null;

        // Only the four view names and an index from -1 to 3 set columnName and tableName. Any
        // other combination leaves columnName null, and it is dereferenced when the selection is
        // built. columnName[0] is always the value column and columnName[1] the main sort and read
        // column. columnName[2] is Month only in the monthly projections.
        if (viewType.equals("Day") || viewType.equals("Week") || viewType.equals("MONTH")) {
            if (time_index == -1 || time_index == 0) { //Day views

                columnName = new String[]{"AvgBodyFatPct", "Date", "date(Date)"};
                tableName = "ScaleDailyAverages";
            } else if (time_index == 1) { //Week views

                columnName = new String[]{"AvgBodyFatPct", "WeekStartDate", "date(WeekStartDate) as Date"};
                tableName = "ScaleWeeklyAverages";
            } else if (time_index == 2 || time_index == 3) {

                // substr('00' || Month, -2, 2) keeps the last two characters, so Month 3 gives
                // '003', then '03', and Month 11 gives '0011', then '11'. This builds a valid
                // first-of-month date for date().
                columnName = new String[]{"AvgBodyFatPct", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                tableName = "ScaleMonthlyAverages";
            }
        } else if (viewType.equals("Year")) {
            if (time_index == -1 || time_index == 2) {

                columnName = new String[]{"AvgBodyFatPct", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                tableName = "ScaleMonthlyAverages";
            } else if (time_index == 1) {

                columnName = new String[]{"AvgBodyFatPct", "WeekStartDate", "date(WeekStartDate) as Date"};
                tableName = "ScaleWeeklyAverages";
            } else if (time_index == 0) {

                columnName = new String[]{"AvgBodyFatPct", "Date", "date(Date)"};
                tableName = "ScaleDailyAverages";
            } else if (time_index == 3) {

                // SQL identifiers ignore case, so YEAR refers to the Year column. Each yearly row
                // maps to January 1 of its year.
                columnName = new String[]{"AvgBodyFatPct", "Year", "date(YEAR || '-01-01') as Date"};
                tableName = "ScaleYearlyAverages";
            }
        }

        // Rows are kept only when the value is positive and non-null and the row is not deleted.
        // The Date bound is January 1 of the year three years before the current one: in year Y,
        // rows from Y-3 onward pass. For the weekly, monthly and yearly tables, Date here is the
        // expression aliased as Date in the projection.
        String selection = "UserId=" + user_id + " AND " + columnName[0] + " IS NOT NULL AND IsDeleted=0 AND " + columnName[0] + " > 0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        // The default order is newest first by columnName[1]. Month is added as a second key
        // whenever time_index is 2, and in the Year view when it is -1; these are the cases that
        // read a month below. Outside the Year view, index 3 reads monthly rows but orders only by
        // Year.
        String order = columnName[1] + " DESC";
        if (time_index != 2) {
            if (viewType.equals("Year") && (time_index == 2 || time_index == -1)) {
                order = columnName[1] + " DESC, " + columnName[2] + " DESC";
            }
        } else order = columnName[1] + " DESC, " + columnName[2] + " DESC";

        // The remaining query arguments are null, so there is no grouping or having. The selection
        // is already fully built into the string.
        Cursor mCursor = mDataBase.query(tableName, columnName, selection, null, null, null, order);

        if (mCursor != null) {
            // An empty result, or a null cursor, yields an empty list and never null.
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    GraphData grData = new GraphData();
                    if (viewType.equals("Day") || viewType.equals("Week") || viewType.equals("MONTH")) {

                        // Which setters run must match the projection chosen above. Index 3 sets
                        // only value and year, and index 2 adds the month. The remaining cases
                        // read columnName[1] as a date string, which is Date or WeekStartDate.
                        if (time_index == 3) {

                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                        } else if (time_index == 2) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                            grData.setMonth(mCursor.getInt(mCursor.getColumnIndex(columnName[2])));
                        } else {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setDate(mCursor.getString(mCursor.getColumnIndex(columnName[1])));
                        }

                    } else if (viewType.equals("Year")) {

                        if (time_index == 3) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                        } else if (time_index == 2 || time_index == -1) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                            grData.setMonth(mCursor.getInt(mCursor.getColumnIndex(columnName[2])));
                        } else {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setDate(mCursor.getString(mCursor.getColumnIndex(columnName[1])));
                        }
                    }
                    graphDataArrayList.add(grData);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        // Every openDatabase call in this class is matched by one closeDatabase call, including on
        // the empty path. Keep them paired when adding early returns.
        DatabaseManager.getInstance().closeDatabase();
        return graphDataArrayList;
    }

    /**
     * Retrieves the Water chart graph data.
     *
     * @param viewType   The view name (Day, Week, MONTH or Year).
     * @param time_index The index of the selected time option.
     * @return A list of {@link GraphData} objects containing water percentage data.
     */
    public ArrayList<GraphData> getWaterChartGraphData(String viewType, int time_index) {

        ArrayList<GraphData> graphDataArrayList = new ArrayList<>();
        int user_id = Constants.USER_ID;
        SQLiteDatabase mDataBase = DatabaseManager.getInstance().openDatabase();

        String tableName = "";
        String columnName[] = null;
        if (viewType.equals("Day") || viewType.equals("Week") || viewType.equals("MONTH")) {
            if (time_index == -1 || time_index == 0) {

                columnName = new String[]{"AvgWaterPct", "Date", "date(Date)"};
                tableName = "ScaleDailyAverages";
            } else if (time_index == 1) {

                columnName = new String[]{"AvgWaterPct", "WeekStartDate", "date(WeekStartDate) as Date"};
                tableName = "ScaleWeeklyAverages";
            } else if (time_index == 2 || time_index == 3) {
                columnName = new String[]{"AvgWaterPct", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                tableName = "ScaleMonthlyAverages";
            }
        } else if (viewType.equals("Year")) {
            if (time_index == -1 || time_index == 2) {
                columnName = new String[]{"AvgWaterPct", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                tableName = "ScaleMonthlyAverages";
            } else if (time_index == 1) {

                columnName = new String[]{"AvgWaterPct", "WeekStartDate", "date(WeekStartDate) as Date"};
                tableName = "ScaleWeeklyAverages";
            } else if (time_index == 0) {
                columnName = new String[]{"AvgWaterPct", "Date", "date(Date)"};
                tableName = "ScaleDailyAverages";
            } else if (time_index == 3) {
                columnName = new String[]{"AvgWaterPct", "Year", "date(YEAR || '-01-01') as Date"};
                tableName = "ScaleYearlyAverages";
            }
        }

        String selection = "UserId=" + user_id + " AND " + columnName[0] + " IS NOT NULL AND IsDeleted=0 AND " + columnName[0] + " > 0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        String order = columnName[1] + " DESC";
        if (time_index != 2) {
            if (viewType.equals("Year") && (time_index == 2 || time_index == -1)) {
                order = columnName[1] + " DESC, " + columnName[2] + " DESC";
            }
        } else order = columnName[1] + " DESC, " + columnName[2] + " DESC";

        Cursor mCursor = mDataBase.query(tableName, columnName, selection, null, null, null, order);

        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    GraphData grData = new GraphData();
                    if (viewType.equals("Day") || viewType.equals("Week") || viewType.equals("MONTH")) {

                        if (time_index == 3) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                        } else if (time_index == 2) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                            grData.setMonth(mCursor.getInt(mCursor.getColumnIndex(columnName[2])));
                        } else {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setDate(mCursor.getString(mCursor.getColumnIndex(columnName[1])));
                        }

                    } else if (viewType.equals("Year")) {

                        if (time_index == 3) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                        } else if (time_index == 2 || time_index == -1) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                            grData.setMonth(mCursor.getInt(mCursor.getColumnIndex(columnName[2])));
                        } else {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setDate(mCursor.getString(mCursor.getColumnIndex(columnName[1])));
                        }
                    }
                    graphDataArrayList.add(grData);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return graphDataArrayList;
    }

    /**
     * Retrieves the Muscle chart graph data.
     *
     * @param viewType   The view name (Day, Week, MONTH or Year).
     * @param time_index The index of the selected time option.
     * @return A list of {@link GraphData} objects containing muscle percentage data.
     */
    public ArrayList<GraphData> getMuscleChartGraphData(String viewType, int time_index) {
        ArrayList<GraphData> graphDataArrayList = new ArrayList<>();
        int user_id = Constants.USER_ID;
        SQLiteDatabase mDataBase = DatabaseManager.getInstance().openDatabase();

        String tableName = "";
        String columnName[] = null;
        if (viewType.equals("Day") || viewType.equals("Week") || viewType.equals("MONTH")) {
            if (time_index == -1 || time_index == 0) {

                columnName = new String[]{"AvgMusclePct", "Date", "date(Date)"};
                tableName = "ScaleDailyAverages";
            } else if (time_index == 1) {

                columnName = new String[]{"AvgMusclePct", "WeekStartDate", "date(WeekStartDate) as Date"};
                tableName = "ScaleWeeklyAverages";
            } else if (time_index == 2 || time_index == 3) {
                columnName = new String[]{"AvgMusclePct", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                tableName = "ScaleMonthlyAverages";
            }
        } else if (viewType.equals("Year")) {
            if (time_index == -1 || time_index == 2) {
                columnName = new String[]{"AvgMusclePct", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                tableName = "ScaleMonthlyAverages";
            } else if (time_index == 1) {

                columnName = new String[]{"AvgMusclePct", "WeekStartDate", "date(WeekStartDate) as Date"};
                tableName = "ScaleWeeklyAverages";
            } else if (time_index == 0) {
                columnName = new String[]{"AvgMusclePct", "Date", "date(Date)"};
                tableName = "ScaleDailyAverages";
            } else if (time_index == 3) {
                columnName = new String[]{"AvgMusclePct", "Year", "date(YEAR || '-01-01') as Date"};
                tableName = "ScaleYearlyAverages";
            }
        }

        String selection = "UserId=" + user_id + " AND " + columnName[0] + " IS NOT NULL AND IsDeleted=0 AND " + columnName[0] + " > 0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        String order = columnName[1] + " DESC";
        if (time_index != 2) {
            if (viewType.equals("Year") && (time_index == 2 || time_index == -1)) {
                order = columnName[1] + " DESC, " + columnName[2] + " DESC";
            }
        } else order = columnName[1] + " DESC, " + columnName[2] + " DESC";

        Cursor mCursor = mDataBase.query(tableName, columnName, selection, null, null, null, order);

        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    GraphData grData = new GraphData();
                    if (viewType.equals("Day") || viewType.equals("Week") || viewType.equals("MONTH")) {

                        if (time_index == 3) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                        } else if (time_index == 2) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                            grData.setMonth(mCursor.getInt(mCursor.getColumnIndex(columnName[2])));
                        } else {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setDate(mCursor.getString(mCursor.getColumnIndex(columnName[1])));
                        }

                    } else if (viewType.equals("Year")) {

                        if (time_index == 3) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                        } else if (time_index == 2 || time_index == -1) {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setYear(mCursor.getInt(mCursor.getColumnIndex(columnName[1])));
                            grData.setMonth(mCursor.getInt(mCursor.getColumnIndex(columnName[2])));
                        } else {
                            grData.setValue(mCursor.getDouble(mCursor.getColumnIndex(columnName[0])));
                            grData.setDate(mCursor.getString(mCursor.getColumnIndex(columnName[1])));
                        }
                    }
                    graphDataArrayList.add(grData);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return graphDataArrayList;
    }

    /**
     * Recalculates all scale averages (daily, weekly, monthly, yearly) for the given user
     * from the given measurement date on.
     *
     * @param userId          The ID of the user whose averages should be recalculated.
     * @param measurementDate The measurement date in MM/dd/yyyy format.
     */
    public void recalculateScaleAverages(int userId, String measurementDate) {

        try {
            String dailyOldDate = getDailyOldDate(measurementDate);
            String weeklyOldDate = getWeeklyOldDate(measurementDate);
            String monthlyOldDate = getMonthlyOldDate(measurementDate);
            String yearlyOldDate = getYearlyOldDate(measurementDate);


            // 1. Parse MM/dd/yyyy
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            // The old-date values above come from the raw MM/dd/yyyy string, and parsing happens
            // before any delete. An unparsable date therefore throws before any table is touched
            // and is only logged. Parsing is lenient by default, so out-of-range fields roll over
            // instead of failing.
            Date parsedDate = inputFormat.parse(measurementDate);

            // 2. Convert to yyyy-MM-dd (SQL format)
            SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String sqlFormattedDate = sqlFormat.format(parsedDate);

            // All four deletes run before any insert, each with the old date and the yyyy-MM-dd
            // date. If one step throws, the later steps are skipped and the ones already run stay
            // applied. The exception is logged and not rethrown.
            deleteScaleDailyAverageOfUser(userId, dailyOldDate, sqlFormattedDate);
            deleteScaleWeeklyAverageOfUser(userId, weeklyOldDate, sqlFormattedDate);
            deleteScaleMonthlyAverageOfUser(userId, monthlyOldDate, sqlFormattedDate);
            deleteScaleYearlyAverageOfUser(userId, yearlyOldDate, sqlFormattedDate);
            insertScaleDailyAverageOfUser(userId, dailyOldDate, sqlFormattedDate);
            insertScaleWeeklyAverageOfUser(userId, weeklyOldDate, sqlFormattedDate);
            insertScaleMonthlyAverageOfUser(userId, monthlyOldDate, sqlFormattedDate);
            insertScaleYearlyAverageOfUser(userId, yearlyOldDate, sqlFormattedDate);

        } catch (Exception e) {
            log.error("Error in recalculateScaleAverages method", e);
        }
    }

    /**
     * Counts the non-deleted measurements of the given user with the given date and time.
     * The weight parameters are not used in the check.
     */
    public int checkForDuplicateByUserId(int UserId, String date, String time, double WeightKg, double WeightPound) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int Flag = 0;
        // A null projection returns all columns, but only the row count is used. Date and time
        // must match the stored strings exactly, and a NULL IsDeleted counts as not deleted.
        Cursor cursor = db.query(
                "ScaleMeasurements",
                null,
                "UserId=? AND MeasurementDate=? AND MeasurementTime=? AND ifnull(IsDeleted,0) = 0",

                new String[]{String.valueOf(UserId), date, time},
                null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Returns the number of matching rows: 0 when there are none, and more than 1 when
                // duplicates already exist.
                Flag = cursor.getCount();
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return Flag;
    }

    /**
     * Deletes all weekly average records for the given user.
     */
    public void deleteScaleWeeklyAverageOfUser(int UserId) {
        // The id is an int, so the concatenated SQL holds only digits. This removes every weekly
        // row for the user, whatever the date.
        String sqlWeekly = "Delete from ScaleWeeklyAverages where UserId=" + UserId;
        DatabaseManager.getInstance().openDatabase().execSQL(sqlWeekly);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Inserts recalculated weekly averages into the ScaleWeeklyAverages table
     * from all valid scale measurements for the given user.
     */
    public void insertScaleWeeklyAverageOfUser(int UserId) {
        // This only adds rows and never removes existing ones for the user. Call
        // deleteScaleWeeklyAverageOfUser first when rebuilding, so weeks are not stored again
        // beside their old averages.
        SQLiteStatement stmtAvgWeekly = null;
        if (Constants.FIRST_DAY_OF_WEEK == 0) {


            // When FIRST_DAY_OF_WEEK is 0, weeks run Sunday to Saturday. 'weekday 6' moves a date
            // forward to the next Saturday, or keeps it if it already is one, and '-6 days' steps
            // back to that week's Sunday. A Wednesday measurement therefore lands in the week from
            // the Sunday before it to the Saturday after it.
            stmtAvgWeekly = DatabaseManager.getInstance().openDatabase().compileStatement("Insert into ScaleWeeklyAverages(UserId, WeekStartDate," +
                    " WeekEndDate, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct,"
                    + " AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 "
                    + "days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate,  avg(WeightKg) AS AvgWeightKg, "
                    + "avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, "
                    + "avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, "
                    + "avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, "
                    + "avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where  UserId = ? and" +
                    " IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 "
                    + "days') Order by 2,4");
        } else {

            // Any other FIRST_DAY_OF_WEEK value gives Monday-to-Sunday weeks. 'weekday 0' moves
            // forward to the next Sunday and '-6 days' steps back to the Monday. The GROUP BY must
            // repeat the WeekStartDate expression exactly, or rows from one week would split
            // across groups.
            stmtAvgWeekly = DatabaseManager.getInstance().openDatabase().compileStatement("Insert into ScaleWeeklyAverages(UserId, WeekStartDate,"
                    + " WeekEndDate, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct,"
                    + " AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 "
                    + "days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate,  avg(WeightKg) AS AvgWeightKg, "
                    + "avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, "
                    + "avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, "
                    + "avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from "
                    + "ScaleMeasurements where  UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate, 'start"
                    + " of day', 'weekday 0', '-6 days') Order by 2,4");
        }
        // The single ? in the WHERE clause is the user id. executeInsert runs the whole INSERT ...
        // SELECT, so every week is written in this one call.
        stmtAvgWeekly.bindLong(1, UserId);
        stmtAvgWeekly.executeInsert();
        stmtAvgWeekly.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes all daily average records for the given user.
     */
    public void deleteScaleDailyAverageOfUser(int UserId) {
        // This removes every daily row for the user. It is the counterpart to
        // insertScaleDailyAverageOfUser.
        String sqlWeekly = "Delete from ScaleDailyAverages where UserId=" + UserId;
        DatabaseManager.getInstance().openDatabase().execSQL(sqlWeekly);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes all hourly average records for the given user.
     */
    private void deleteScaleHourlyAverageOfUser(int UserId) {
        String sqlhourly = "Delete from ScaleHourlyAverages where UserId=" + UserId;
        DatabaseManager.getInstance().openDatabase().execSQL(sqlhourly);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes all monthly average records for the given user.
     */
    public void deleteScaleMonthlyAverageOfUser(int UserId) {
        String sqlMonthly = "Delete from ScaleMonthlyAverages where UserId=" + UserId;
        DatabaseManager.getInstance().openDatabase().execSQL(sqlMonthly);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes all yearly average records for the given user.
     */
    public void deleteScaleYearlyAverageOfUser(int UserId) {
        String sqlYearly = "Delete from ScaleYearlyAverages where UserId=" + UserId;
        DatabaseManager.getInstance().openDatabase().execSQL(sqlYearly);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Inserts recalculated daily averages into the ScaleDailyAverages table
     * from all valid scale measurements for the given user.
     */
    public void insertScaleDailyAverageOfUser(int UserId) {
        // strfTime groups measurements by calendar day. MeasurementDate must be in a form SQLite
        // date functions accept; otherwise the expression is NULL and all such rows fall into one
        // NULL-dated group. "Order by 2, 3" sorts by Date and then AvgWeightKg. As with the weekly
        // insert, existing rows are kept, so delete the user's daily rows first when rebuilding.
        SQLiteStatement stmtAvgDaily = DatabaseManager.getInstance().openDatabase().compileStatement("Insert into ScaleDailyAverages(UserId, " +
                "Date, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, "
                + "AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, "
                + "avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS "
                + "AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct,"
                + " avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from "
                + "ScaleMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d', "
                + "MeasurementDate) Order by 2, 3");
        stmtAvgDaily.bindLong(1, UserId);
        stmtAvgDaily.executeInsert();
        stmtAvgDaily.close();
        DatabaseManager.getInstance().closeDatabase();
    }

}
