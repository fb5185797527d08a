package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GewichtDataHelper {

    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = GewichtDataHelper.class.getSimpleName();
    private ArrayList<Integer> scaleMeasurementIds;

    private Context context = null;

    public static boolean isRequireToShowKeepWeightWarningDialog = false;

    /**
     * Returns the measurement dates (epoch millis), one per day, of the current user's scale measurements.
     *
     * @param selectedMeasuredFor Water, BodyFat, Muscles or Weight; anything else returns all days
     *********************************************/
    public ArrayList<Long> getScaleDetailGraphDataForDay(String selectedMeasuredFor) {

        ArrayList<Long> dateArr = new ArrayList<>();

        SQLiteDatabase ddb = DatabaseManager.getInstance().openDatabase();
        // Builds one row per calendar day of MeasurementDate, newest day first, excluding rows
        // with IsDeleted set; a NULL IsDeleted counts as not deleted. strftime('%s') gives epoch
        // seconds, so * 1000 yields millis, e.g. 86400 s becomes 86400000.
        String query = "Select " +
                " strftime ('%s', MeasurementDate)*1000 as Date" +
                " From ScaleMeasurements " +
                "where " +
                "UserId = " + Constants.USER_ID +
                "  and ifnull(IsDeleted,0) = 0 group by date(MeasurementDate) Order By date(MeasurementDate) desc ";
        // equalsIgnoreCase means "water" or "WATER" also match; a null argument throws before any
        // query runs. Any other value keeps the all-days query above.
        if (selectedMeasuredFor.equalsIgnoreCase("Water")) {
            // The returned value comes from MeasurementTime while rows are grouped by the day of
            // MeasurementDate. For a day with several rows, SQLite takes the bare column from one
            // row of that group.
            query = "Select" +
                    " strftime ('%s', MeasurementTime)*1000 as Date" +
                    " From ScaleMeasurements " +
                    "where  UserId = " + Constants.USER_ID +
                    " and WaterPct IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) " +
                    "Order By date(MeasurementDate) desc ";
        } else if (selectedMeasuredFor.equalsIgnoreCase("BodyFat")) {
            query = "Select" +
                    " strftime ('%s', MeasurementTime)*1000 as Date" +
                    " From ScaleMeasurements " +
                    "where  UserId = " + Constants.USER_ID +
                    " and BodyFatPct IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) " +
                    "Order By date(MeasurementDate) desc ";
        } else if (selectedMeasuredFor.equalsIgnoreCase("Muscles")) {
            query = "Select" +
                    " strftime ('%s', MeasurementTime)*1000 as Date" +
                    " From ScaleMeasurements " +
                    "where  UserId = " + Constants.USER_ID +
                    " and MusclePct IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) " +
                    "Order By date(MeasurementDate) desc ";
        } else if (selectedMeasuredFor.equalsIgnoreCase("Weight")) {
            query = "Select" +
                    " strftime ('%s', MeasurementTime)*1000 as Date" +
                    " From ScaleMeasurements " +
                    "where  UserId = " + Constants.USER_ID +
                    " and WeightPound IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) " +
                    "Order By date(MeasurementDate) desc ";
        }
        // No bound arguments are passed; Constants.USER_ID is concatenated straight into the SQL
        // text.
        Cursor c = ddb.rawQuery(query, null);

        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Read by the alias "Date", so the SELECT alias and this name must stay the
                    // same.
                    dateArr.add(c.getLong(c.getColumnIndex("Date")));
                }
            }
            c.close();
        }

        // Pairs with the openDatabase call above; every return path of these methods ends in
        // exactly one closeDatabase.
        DatabaseManager.getInstance().closeDatabase();
        return dateArr;
    }

    /**
     * Returns the measurement dates (epoch millis), one per day, of the current user's scale measurements.
     *
     * @param selectedMeasuredFor Water, BodyFat, Muscles or Weight; anything else returns all days
     *********************************************/
    public ArrayList<Long> getScaleDailyGraphData(String selectedMeasuredFor) {
        Cursor c = null;
        ArrayList<Long> dateArr = new ArrayList<>();
        SQLiteDatabase ddb = DatabaseManager.getInstance().openDatabase();
        try {
            String query = "Select" +
                    " strftime ('%s', MeasurementDate)*1000 as Date" +
                    " From ScaleMeasurements " +
                    "where  " +
                    "UserId = " + Constants.USER_ID +
                    " and ifnull(IsDeleted,0) = 0 group by date(Date) Order By date(Date) desc ";
            // Unlike the day-detail query, these filtered variants return the grouped
            // MeasurementDate itself rather than MeasurementTime.
            if (selectedMeasuredFor.equalsIgnoreCase("Water")) {
                query = "Select" +
                        " strftime ('%s', MeasurementDate)*1000 as Date" +
                        " From ScaleMeasurements " +
                        "where  UserId = " + Constants.USER_ID +
                        " and WaterPct IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                        "group by date(MeasurementDate) " +
                        "Order By date(MeasurementDate) desc ";
            } else if (selectedMeasuredFor.equalsIgnoreCase("BodyFat")) {
                query = "Select" +
                        " strftime ('%s', MeasurementDate)*1000 as Date" +
                        " From ScaleMeasurements " +
                        "where  UserId = " + Constants.USER_ID +
                        " and BodyFatPct IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                        "group by date(MeasurementDate) " +
                        "Order By date(MeasurementDate) desc ";
            } else if (selectedMeasuredFor.equalsIgnoreCase("Muscles")) {
                query = "Select" +
                        " strftime ('%s', MeasurementDate)*1000 as Date" +
                        " From ScaleMeasurements " +
                        "where  UserId = " + Constants.USER_ID +
                        " and MusclePct IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                        "group by date(MeasurementDate) " +
                        "Order By date(MeasurementDate) desc ";
            } else if (selectedMeasuredFor.equalsIgnoreCase("Weight")) {
                query = "Select" +
                        " strftime ('%s', MeasurementDate)*1000 as Date" +
                        " From ScaleMeasurements " +
                        "where  UserId = " + Constants.USER_ID +
                        " and WeightPound IS NOT NULL and ifnull(IsDeleted,0) = 0 " +
                        "group by date(MeasurementDate) " +
                        "Order By date(MeasurementDate) desc ";
            }
            c = ddb.rawQuery(query, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        dateArr.add(c.getLong(c.getColumnIndex("Date")));
                    }
                }
                // Closed here on success; the finally block only closes it again if it is still
                // open.
                c.close();
            }


        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get whatever dates were collected,
            // possibly an empty list.
            log.error(TAG, "getScaleDailyGraphData() - ", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // closeDatabase is skipped when the handle is already closed.
            if (ddb != null && ddb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return dateArr;
    }

    /**
     * Returns the first day of each month (epoch millis) that has scale measurements of the current user.
     *
     * @param selectedMeasuredFor Water, BodyFat, Muscles or Weight
     * @param advancedScaleType   for Weight in pregnant mode, limits the months to the advanced scale settings range
     *********************************************/
    public ArrayList<Long> getScaleMonthlyGraphData(String selectedMeasuredFor, Enumeration.TabMode advancedScaleType) {
        Cursor c = null;
        ArrayList<Long> dateArr = new ArrayList<>();
        SQLiteDatabase ddb = DatabaseManager.getInstance().openDatabase();
        try {
            String query = "Select" +
                    " strftime ('%s', MeasurementDate)*1000 as Date" +
                    " From ScaleMeasurements " +
                    "where  " +
                    "UserId = " + Constants.USER_ID +
                    " and ifnull(IsDeleted,0) = 0 group by date(MeasurementDate) Order By date(MeasurementDate) desc ";

            if (selectedMeasuredFor.equalsIgnoreCase("Water")) {
                // Builds a 'YYYY-MM-01' string per row so that grouping yields one row per month,
                // and the outer select turns it into epoch millis. substr('0' || m, -2) keeps the
                // last two characters: "3" gives "03" and "11" gives "11".
                query = "select " +
                        " strftime ('%s', dateNew)*1000 as dateNew" +
                        " from " +
                        "(select strfTime('%Y', MeasurementDate)||'-'||" +
                        "substr('0' || strfTime('%m', MeasurementDate), -2)|" +
                        "|'-'||" +
                        "'01' as dateNew from ScaleMeasurements where UserId = " + Constants.USER_ID +
                        " and WaterPct IS NOT NULL" +
                        " and ifnull(IsDeleted,0) = 0 group by dateNew )" +
                        " order by dateNew desc ";
            } else if (selectedMeasuredFor.equalsIgnoreCase("BodyFat")) {
                query = "select " +
                        " strftime ('%s', dateNew)*1000 as dateNew" +
                        " from " +
                        "(select strfTime('%Y', MeasurementDate)||'-'||" +
                        "substr('0' || strfTime('%m', MeasurementDate), -2)||'-'||" +
                        "'01' as dateNew from ScaleMeasurements where UserId = " + Constants.USER_ID +
                        " and BodyFatPct IS NOT NULL" +
                        " and ifnull(IsDeleted,0) = 0 group by dateNew )" +
                        " order by dateNew desc ";
            } else if (selectedMeasuredFor.equalsIgnoreCase("Muscles")) {

                query = "select " +
                        " strftime ('%s', dateNew)*1000 as dateNew" +
                        " from " +
                        "(select strfTime('%Y', MeasurementDate)||'-'||" +
                        "substr('0' || strfTime('%m', MeasurementDate), -2)|" +
                        "|'-'||" +
                        "'01' as dateNew from ScaleMeasurements where UserId = " + Constants.USER_ID +
                        " and MusclePct IS NOT NULL" +
                        " and ifnull(IsDeleted,0) = 0 group by dateNew )" +
                        " order by dateNew desc ";
            } else if (selectedMeasuredFor.equalsIgnoreCase("Weight")) {
                // The date-range filter is added only in Pregnant mode and only when both the
                // start date and the end due date are set; otherwise every month with a weight is
                // returned. Its bounds are inserted as getTime() epoch millis.
                query = "select " +
                        " strftime ('%s', dateNew)*1000 as dateNew" +
                        " from " +
                        "(select strfTime('%Y', MeasurementDate)||'-'||" +
                        "substr('0' || strfTime('%m', MeasurementDate), -2)|" +
                        "|'-'||" +
                        "'01' as dateNew from ScaleMeasurements where UserId = " + Constants.USER_ID +
                        " and WeightPound IS NOT NULL" +
                        " and ifnull(IsDeleted,0) = 0 group by dateNew ) " +

                        (advancedScaleType == Enumeration.TabMode.Pregnant &&
                                Constants.advancedScaleSettings.getAdvancedScaleSettingsStartDate() != null
                                && Constants.advancedScaleSettings.getEndDueDate() != null
                                ? " where dateNew between " + Constants.advancedScaleSettings.getAdvancedScaleSettingsStartDate().getTime() +
                                " and " + Constants.advancedScaleSettings.getEndDueDate().getTime() + " "
                                : "") +

                        " order by dateNew desc ";
            }
            c = ddb.rawQuery(query, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // Reads the outer alias "dateNew", the column name produced by the four
                        // per-metric monthly queries.
                        dateArr.add(c.getLong(c.getColumnIndex("dateNew")));
                    }
                }
                c.close();
            }

        } catch (Exception e) {
            log.error(TAG, "getScaleMonthlyGraphData() - ", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (ddb != null && ddb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return dateArr;
    }

    /*
     * fetching the last measured weight in the week before the date two months ago;
     * returns the given weight if there is none
     */
    public Float getMeasurementBeforeTwoMonthsFromCurrentDate(float actualWeight) {
        Calendar mycal;
        float weight = actualWeight;
        // Uses the device's default locale and time zone for both the calendar and the formatted
        // dates.
        mycal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Calendar is lenient, so going back from January rolls into the previous year: month
        // index 0 - 2 = -2 becomes November (index 10). If today's day does not exist in the
        // target month, it rolls forward, e.g. day 31 into a 30-day month lands on the 1st of the
        // following month.
        mycal.set(Calendar.MONTH, (mycal.get(Calendar.MONTH)) - 2);
        String endDateOfCalenderForPrevious = df.format(mycal.getTime());
        // Going back seven days from that date can likewise cross into the previous month or year.
        mycal.set(Calendar.DATE, (mycal.get(Calendar.DATE) - 7));
        String startDateOfCalenderForPrevious = df.format(mycal.getTime());
        SQLiteDatabase ddb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // datetime('yyyy-MM-dd') means midnight, so the window runs from midnight of the start
            // day to midnight of the end day. Measurements later on the end day fall outside it.
            // The newest match wins.
            String sqlMeasurementBeforeTwoMonths = "Select WeightKg From ScaleMeasurements WHERE UserId = " + Constants.USER_ID
                    + " AND ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN datetime('" + startDateOfCalenderForPrevious + "') AND datetime('" + endDateOfCalenderForPrevious + "') order by MeasurementDate desc limit 1";
            cursor = ddb.rawQuery(sqlMeasurementBeforeTwoMonths, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // With no row in the window, or on any error, the passed-in actualWeight is
                // returned unchanged.
                weight = cursor.getFloat(cursor.getColumnIndex("WeightKg"));
            }

        } catch (Exception e) {
            log.error(TAG, "getMeasurementBeforeTwoMonthsFromCurrentDate()", e);
            log.error("getMeasurementBeforeTwoMonthsFromCurrentDate() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (ddb != null && ddb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return weight;
    }

    /**
     * Method to check, that whether the current measured weight is in the keep weight range or not.
     *
     * @param currentWeightKg current measured weight
     * @throws Exception
     */
    private void checkKeepWeight(String currentActivity, final float currentWeightKg) throws Exception {
        HMLogger.writeDetailLogs(context, "Detailed Logs : Weight : GewichtDataHelper", "checkKeepWeight()", 1, true);
        float GoalWeight;

        // If no goal settings or JSON goal exist, the method changes neither the static flag nor
        // the preference.
        GoalSettings selectedSettings = GoalSettingsDataHelper.getGoalSettingsData(currentActivity, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
        if (selectedSettings != null && selectedSettings.getJsonGoal() != null) {
            // The goal weight is stored as a string under "WeightKG"; a non-numeric value makes
            // parseDouble throw, and that exception leaves this method.
            GoalWeight = (float) Double.parseDouble(selectedSettings.getJsonGoal().getString("WeightKG"));

            HMLogger.writeDetailLogs(context, "Detailed Logs : Weight : GewichtDataHelper",
                    "checkKeepWeight() actualWeight:" + currentWeightKg + "GoalWeight:" + GoalWeight,
                    1, true);

            // 1.0F is passed as the third argument of the range check alongside current and goal
            // weight.
            if (Utilities.isWeightKgInKeepWeight(currentWeightKg, GoalWeight, 1.0F))
            {
                // This flag is static, so every instance and caller shares it; this method only
                // ever sets it to true.
                isRequireToShowKeepWeightWarningDialog = true;
            } else {
                // Outside the range, "isKeepWeightDialogShown" in the "HMNew" preferences is reset
                // to false; commit() writes synchronously on the calling thread.
                context.getSharedPreferences("HMNew", Context.MODE_PRIVATE).
                        edit().putBoolean("isKeepWeightDialogShown", false).commit();
            }
        }
    }

    public ArrayList<Integer> getScaleMeasurementIds() {
        return scaleMeasurementIds;
    }
}
