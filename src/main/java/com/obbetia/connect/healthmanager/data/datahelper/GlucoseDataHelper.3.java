package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads glucose measurements, averages and settings from the local SQLite database. Each method
 * opens the database through DatabaseManager and calls closeDatabase before it returns.
 */
public class GlucoseDataHelper {

    private static final String TAG;

    private final Logger log = LoggerFactory
            .getLogger(GlucoseDataHelper.class);

    /**
     * Reads the averaged glucose values for the graph.
     *
     * @param selectedPeriod "Day", "Week", "MONTH", "HOUR" or "Year"
     * @param graphType      kind of average to read (hourly, daily, weekly, monthly or yearly)
     * @return graph points ordered newest first
     */
    public ArrayList<GraphData> getGlucoseGraphDataASGraphMode(String selectedPeriod, int graphType) {
        ArrayList<GraphData> graphDataList = new ArrayList<>();
        int userId = Constants.USER_ID;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        boolean isDayPeriod = selectedPeriod.equals("Day");
        String[] columns = null;
        String tableName;
        // Day, Week, MONTH and HOUR share one mapping. Types 4, -1 and 0 read daily averages, 5
        // reads hourly, 1 weekly, and 2 and 3 monthly. Any other graphType leaves tableName empty
        // and columns null. Period strings are compared case-sensitively, exactly as spelled.
        if (isDayPeriod || selectedPeriod.equals("Week") || selectedPeriod.equals("MONTH") || selectedPeriod.equals("HOUR")) {
            if (graphType == 4) {
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                }
                tableName = "GlucoseDailyAverages";
            } else if (graphType == 5) {
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseHourlyAverages";
                if (isMgdl) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)", "Hour"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)", "Hour"};
                }
            } else if (graphType == -1 || graphType == 0) {
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                }
                tableName = "GlucoseDailyAverages";
            } else if (graphType == 1) {
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseWeeklyAverages";
                if (isMgdl) {
                    columns = new String[]{"AvgValuemgdl", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                }
            } else if (graphType != 2 && graphType != 3) {
                tableName = "";
            } else {
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseMonthlyAverages";
                if (isMgdl) {
                    // Builds the first day of the month from Year and Month. Month is padded by
                    // prefixing '00' and keeping the last two characters. For example, Year 2023
                    // and Month 7 give '007', then '07', then '2023-07-01'.
                    columns = new String[]{"AvgValuemgdl", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                }
            }
        } else if (selectedPeriod.equals("Year")) {
            // Year differs from the shorter periods in two ways: 3 reads yearly averages, and -1
            // reads monthly averages instead of daily ones.
            if (graphType == 4) {
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                }
                tableName = "GlucoseDailyAverages";
            } else if (graphType != -1 && graphType != 2) {
                if (graphType == 1) {
                    boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                    tableName = "GlucoseWeeklyAverages";
                    if (isMgdl) {
                        columns = new String[]{"AvgValuemgdl", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                    }
                } else if (graphType == 0) {
                    if (Constants.DisplayUnit.equals("mg_dL")) {
                        columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                    }
                    tableName = "GlucoseDailyAverages";
                } else if (graphType == 5) {
                    if (Constants.DisplayUnit.equals("mg_dL")) {
                        columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)", "Hour"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)", "Hour"};
                    }
                    tableName = "GlucoseHourlyAverages";
                } else if (graphType != 3) {
                    tableName = "";
                } else {
                    boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                    tableName = "GlucoseYearlyAverages";
                    if (isMgdl) {
                        // Builds January 1 of the row's year, so 2023 becomes '2023-01-01'. YEAR
                        // matches the Year column because SQLite column names ignore case. This
                        // array has no DayDuration, so here columns[2] is the Date alias.
                        columns = new String[]{"AvgValuemgdl", "Year", "date(YEAR || '-01-01') as Date"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "Year", "date(YEAR || '-01-01') as Date"};
                    }
                }
            } else {
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseMonthlyAverages";
                if (isMgdl) {
                    columns = new String[]{"AvgValuemgdl", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                }
            }
        } else {
            tableName = "";
        }

        // only the last three years are read
        String strSelectClause;
        // graphType 4 reads only rows with a non-zero DayDuration. Every other graph reads rows
        // whose DayDuration is 0. columns is set only when DisplayUnit is "mg_dL" or "mmol_L", and
        // columns[0] is used here without a check. The lower bound is January 1 three years before
        // the current year, so during 2024 rows from 2021-01-01 on are read.
        if (graphType == 4) {
            strSelectClause = "UserId=" + userId + " AND DayDuration!=0 AND IsDeleted=0 AND " + columns[0]
                    + " IS NOT NULL AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        } else {
            // Hourly graphs (graphType 5 or period HOUR) use datetime(...) instead of date(...).
            // Their bound therefore carries a time part, 'YYYY-01-01 00:00:00'.
            strSelectClause = graphType != 5 && !selectedPeriod.equals("HOUR")
                    ? "UserId=" + userId + " AND DayDuration=0 AND IsDeleted=0 AND " + columns[0]
                    + " IS NOT NULL AND Date >= (SELECT date('now', 'start of year', '-3 year'))"
                    : "UserId=" + userId + " AND DayDuration=0 AND IsDeleted=0 AND " + columns[0]
                    + " IS NOT NULL AND Date >= (SELECT datetime('now', 'start of year', '-3 year'))";
        }
        // Monthly rows (graphType 2, or -1 under Year) sort by Year and then Month, both
        // descending, so the newest month comes first. Every other graph sorts by columns[1]
        // alone. That is Date, WeekStartDate, or Year for yearly rows.
        String strOrderBy = graphType != 2 && (!selectedPeriod.equals("Year") || graphType != 2 && graphType != -1)
                ? columns[1] + " DESC"
                : columns[1] + " DESC, " + columns[2] + " DESC";
        Cursor graphDataCursor = database.query(tableName, columns, strSelectClause, null, null, null, strOrderBy);

        if (graphDataCursor.getCount() > 0) {
            graphDataCursor.moveToFirst();
            while (!graphDataCursor.isAfterLast()) {
                GraphData graphData = new GraphData();
                // Outside the four short periods only Year is read. Any other period adds
                // GraphData objects with nothing set.
                if (!selectedPeriod.equals("Day") && !selectedPeriod.equals("Week")
                        && !selectedPeriod.equals("MONTH") && !selectedPeriod.equals("HOUR")) {
                    if (selectedPeriod.equals("Year")) {
                        if (graphType == 3) {
                            // Yearly rows carry no date string, so only the value and Year are
                            // set.
                            graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                            graphData.setYear(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[1])));
                        } else if (graphType != 2 && graphType != -1) {
                            if (graphType == 4) {
                                graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                                // Reads columns[1], the raw Date or WeekStartDate column, not the
                                // date(...) alias in the last position.
                                graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                                graphData.setDayDuration(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                            } else {
                                graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                                graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                            }
                        } else {
                            graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                            graphData.setYear(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[1])));
                            graphData.setMonth(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                        }
                    }
                } else if (graphType != 3 && graphType != 2) {
                    if (graphType == 4) {
                        graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                        graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                        graphData.setDayDuration(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                    } else if (graphType == 5) {
                        graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                        graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                        graphData.setDayDuration(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                        graphData.setHour(graphDataCursor.getInt(graphDataCursor.getColumnIndex("Hour")));
                    } else {
                        graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                        graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                    }
                } else {
                    // Year and Month sit at columns[1] and columns[2], as laid out in the monthly
                    // column arrays.
                    graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                    graphData.setYear(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[1])));
                    graphData.setMonth(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                }
                graphDataList.add(graphData);
                graphDataCursor.moveToNext();
            }
        }
        graphDataCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return graphDataList;
    }

    /**
     * get default DayDurationTime
     */
    public String getDayDurationTime(int deviceClassDurationSettingId) {
        Date durationTime = null;
        SimpleDateFormat sdfParser;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"Duration", "StartTime"};
        String strSelectClause = "DeviceClassDurationSettingId=" + deviceClassDurationSettingId;
        Cursor durationCursor = database.query("DeviceClassDurationSettings", columns, strSelectClause, null, null, null,
                null);
        // Returned when no setting has the id. Otherwise the setting's StartTime comes back as
        // HH:mm:ss, so a stored '2000-01-01T22:00:00' gives '22:00:00'. Duration is selected but
        // never read.
        String day_Duration_Time = "00:00:00";
        if (durationCursor.getCount() > 0) {
            durationCursor.moveToFirst();
            String duration_Time = durationCursor.getString(durationCursor.getColumnIndex(columns[1]));
            // StartTime must begin in yyyy-MM-dd'T'HH:mm:ss form. SimpleDateFormat.parse ignores
            // trailing text after the seconds.
            sdfParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            try {
                durationTime = sdfParser.parse(duration_Time);
            } catch (ParseException e) {
                log.error("getDayDurationTime() - ", e);
            }
            SimpleDateFormat sdfFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            day_Duration_Time = sdfFormat.format(durationTime);
        }
        durationCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return day_Duration_Time;
    }

    /**
     * @return target start and end value of the glucose settings in the display unit
     */
    public float[] getGlucoseSettingsData() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"TargetStartValue_mmol",
                "TargetEndValue_mmol", "TargetStartValue_mgdl",
                "TargetEndValue_mgdl"};

        // Both values stay 0 when the user has no non-deleted settings row. Only the first
        // matching row is read.
        float targetStartValue = 0, targetEndValue = 0;
        float[] statisticsGlucoseValue = new float[2];
        String strSelectClause = "UserId=? AND IsDeleted=?";
        Cursor dataCursor = database.query("GlucoseSettings", columns, strSelectClause, new String[]{Constants.USER_ID + "", "0"}, null, null,
                null);

        if (dataCursor.getCount() > 0) {

            if (dataCursor.moveToFirst()) {

                // Any unit other than "mg_dL" reads the mmol columns.
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    targetStartValue = dataCursor
                            .getFloat(dataCursor.getColumnIndex(columns[2]));
                    targetEndValue = dataCursor
                            .getFloat(dataCursor.getColumnIndex(columns[3]));
                } else {
                    targetStartValue = dataCursor.getFloat(dataCursor
                            .getColumnIndex(columns[0]));
                    targetEndValue = dataCursor.getFloat(dataCursor
                            .getColumnIndex(columns[1]));
                }

            }
        }
        statisticsGlucoseValue[0] = targetStartValue;
        statisticsGlucoseValue[1] = targetEndValue;

        dataCursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return statisticsGlucoseValue;

    }

    public ArrayList<Medication> getGlucoseMedicationName(int id) {
        ArrayList<Medication> medicationList = new ArrayList<Medication>();
        Medication medication = null;
        SQLiteDatabase database = null;
        Cursor glucoseDataCursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // A medication is listed only when both the link row and the medication have
            // IsDeleted=0.
            String glucoseSelectQuery = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref,Medication m"
                    + " where m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and mref.GlucoseMeasurementId=" + id;
            glucoseDataCursor = database.rawQuery(glucoseSelectQuery, null);

            if (glucoseDataCursor.getCount() != 0
                    && glucoseDataCursor.moveToFirst()) {
                while (!glucoseDataCursor.isAfterLast()) {
                    medication = new Medication();
                    int medicationId = glucoseDataCursor.getInt(glucoseDataCursor.getColumnIndex("MedicationId"));
                    String medicationName = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex("MedicationName"));

                    medication.setMedicationId(medicationId);
                    medication.setMedicationName(medicationName);
                    medicationList.add(medication);

                    glucoseDataCursor.moveToNext();
                }
            }
            // Closed here on success. The finally block closes the cursor only if it is still
            // open, so it is never closed twice. On an error, the exception is logged and the list
            // gathered so far is returned.
            glucoseDataCursor.close();
        } catch (Exception e) {
            log.error("getGlucoseMedicationName", e);
        } finally {
            try {
                if (glucoseDataCursor != null && !glucoseDataCursor.isClosed()) {
                    glucoseDataCursor.close();
                }
                // closeDatabase is called only while the handle is still open.
                if (database != null && database.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } catch (Exception e) {
                log.error("getGlucoseMedicationName-finally", e);
            }
        }
        return medicationList;
    }

    public ArrayList<GlucoseMeasurements> getGlucoseData() {
        // No limit, oldest first.
        return getGlucoseData(-1, false);
    }

    public ArrayList<GlucoseMeasurements> getGlucoseData(int limit) {
        // Newest first, at most limit rows.
        return getGlucoseData(limit, true);
    }

    public ArrayList<GlucoseMeasurements> getGlucoseData(int limit, boolean orderBy) {
        ArrayList<GlucoseMeasurements> glucoseMeasurements = new ArrayList<GlucoseMeasurements>();
        GlucoseMeasurements glucoseMeasurement;
        SQLiteDatabase database = null;
        Cursor glucoseDataCursor = null;
        int measurementID;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            String[] columns = new String[]{"GlucoseMeasurementID",
                    "MeasurementDate", "MeasurementTime",
                    "SugarLevel_mgdl", "SugarLevel_mmol",
                    "Marking", "IsAddedManually", "Comment"};
            // orderBy true -> newest first, otherwise oldest first
            String sType = " DESC ";
            if (!orderBy) {
                sType = " ASC ";
            }

            // ifnull counts a NULL IsDeleted as not deleted. Date, then time, then
            // GlucoseMeasurementID give a fixed order even for equal timestamps. A limit of -1
            // adds no LIMIT clause, and a limit of 0 returns no rows.
            String glucoseSelectQuery = "Select * From GlucoseMeasurements where UserId = " + Constants.USER_ID
                    + " and ifnull(IsDeleted,0) = 0"
                    + " Order By date(MeasurementDate) " + sType + ", MeasurementTime " + sType + ", "
                    + "GlucoseMeasurementID " + sType
                    + ((limit == -1) ? "" : " limit " + limit + " ");
            glucoseDataCursor = database.rawQuery(glucoseSelectQuery, null);
            String isAddedManually;
            float sugarLevelMgdl;
            float sugarLevelMmoll;
            String comment;

            if (glucoseDataCursor != null && glucoseDataCursor.getCount() > 0) {
                // moveToNext from the initial position -1 lands on the first row, so no
                // moveToFirst is needed.
                while (glucoseDataCursor.moveToNext()) {

                    glucoseMeasurement = new GlucoseMeasurements();
                    measurementID = glucoseDataCursor.getInt(glucoseDataCursor.getColumnIndex(columns[0]));
                    String measurementDate = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[1]));
                    String measurementTime = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[2]));
                    sugarLevelMgdl = glucoseDataCursor.getFloat(glucoseDataCursor.getColumnIndex(columns[3]));
                    sugarLevelMmoll = glucoseDataCursor.getFloat(glucoseDataCursor.getColumnIndex(columns[4]));
                    int marking = glucoseDataCursor.getInt(glucoseDataCursor.getColumnIndex(columns[5]));
                    isAddedManually = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[6]));
                    comment = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[7]));

                    glucoseMeasurement.setGlucoseMeasurementID(measurementID);
                    glucoseMeasurement.setMeasurementDate(measurementDate);
                    glucoseMeasurement.setMeasurementTime(measurementTime);
                    glucoseMeasurement.setSugarLevelMgDL(sugarLevelMgdl);
                    glucoseMeasurement
                            .setSugarLevelMMOLL(sugarLevelMmoll);
                    glucoseMeasurement.setMarking(marking);

                    glucoseMeasurement.setAddedManually(isAddedManually);
                    glucoseMeasurement.setComment(comment);

                    glucoseMeasurements.add(glucoseMeasurement);

                }

            }

        } catch (Exception e) {
            // The exception is logged and whatever was collected so far is returned.
            log.error(TAG + "_getGlucoseData ", e);
        } finally {
            if (glucoseDataCursor != null && !glucoseDataCursor.isClosed()) {
                glucoseDataCursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return glucoseMeasurements;
    }

    /**
     * @return list with the measurement, or null if none was found
     */
    public ArrayList<GlucoseMeasurements> getSelectedGlucoseMeasurement(int measurID) {
        // Stays null, not an empty list, when no row matches, so callers must check for null.
        ArrayList<GlucoseMeasurements> glucoseMeasurements = null;
        GlucoseMeasurements glucoseMeasurement;
        // The filter checks neither IsDeleted nor UserId, so a deleted measurement is still
        // returned.
        String strSelectClause = "GlucoseMeasurementID=?";
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"MeasurementDate",
                "MeasurementTime",
                "SugarLevel_mgdl",
                "SugarLevel_mmol",
                "Marking",
                "Comment", "Source",
                "DeviceId",
                "hBA1c",
                "BreadUnits",
                "Insulin",
                "InsulinLong",
                "IsAddedManually", "SequenceNumber"};
        Cursor measurementDataCursor = database.query("GlucoseMeasurements", columns, strSelectClause, new String[]{"" + measurID}, null,
                null, "MeasurementTime DESC");

        if (measurementDataCursor != null && measurementDataCursor.getCount() > 0) {
            // Only the first row is read.
            measurementDataCursor.moveToFirst();
            String source;
            float hBA1c;
            float breadUnits;
            float insulin;
            float insulinLong;
            int isAddedManually;
            int sequenceNumber;
            int intDeviceID;
            float sugarLevelMgdl;
            float sugarLevelMmoll;
            glucoseMeasurements = new ArrayList<>();
            glucoseMeasurement = new GlucoseMeasurements();
            String measurementDate = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[0]));
            String measurementTime = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[1]));
            sugarLevelMgdl = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[2]));
            sugarLevelMmoll = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[3]));
            int marking = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[4]));
            String comment = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[5]));
            source = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[6]));
            intDeviceID = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[7]));
            hBA1c = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[8]));
            breadUnits = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[9]));
            insulin = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[10]));
            insulinLong = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[11]));
            isAddedManually = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[12]));
            sequenceNumber = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[13]));
            glucoseMeasurement.setMeasurementDate(measurementDate);
            glucoseMeasurement.setMeasurementTime(measurementTime);
            glucoseMeasurement.setSugarLevelMgDL(sugarLevelMgdl);
            glucoseMeasurement.setSugarLevelMMOLL(sugarLevelMmoll);
            glucoseMeasurement.setMarking(marking);

            glucoseMeasurement.setComment(comment);
            glucoseMeasurement.setSource(source);
            glucoseMeasurement.setDeviceId(intDeviceID);
            glucoseMeasurement.sethBA1c(hBA1c);
            glucoseMeasurement.setBreadUnits(breadUnits);
            glucoseMeasurement.setInsulin(insulin);
            glucoseMeasurement.setInsulinLong(insulinLong);
            // IsAddedManually is stored as an integer, and only 1 counts as true.
            boolean addedManually = (isAddedManually == 1);
            glucoseMeasurement.setIsAddedManually(addedManually);
            glucoseMeasurement.setSequenceNumber(sequenceNumber);

            glucoseMeasurements.add(glucoseMeasurement);

        }
        measurementDataCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return glucoseMeasurements;
    }

    /**
     * @return id of the blood glucose day duration setting that contains the given time, or 0
     */
    public int getDeviceClassDurationId(String todayMeasurementTime) throws ParseException {
        // Stays 0 when no blood glucose duration setting of the current user contains the time.
        int intDurationID = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"StartTime", "EndTime", "DeviceClassDurationSettingId"};
        String strSelectClause = "UserId=?" + " AND " + "DeviceClassId=?";
        String strSelectClause1 = String.valueOf(Constants.USER_ID);
        String strDeviceClassId = String.valueOf(Enumeration.DeviceClasses.BloodGlucoseClass.getValue());
        Cursor durationCursor = database.query("DeviceClassDurationSettings", columns, strSelectClause, new String[]{strSelectClause1, strDeviceClassId}, null, null, null);
        if (durationCursor.getCount() > 0) {
            while (durationCursor.moveToNext()) {
                String startTime = durationCursor.getString(durationCursor.getColumnIndex(columns[0]));
                String endTime = durationCursor.getString(durationCursor.getColumnIndex(columns[1]));
                //If the DayDuration is going to cross 12 AM mid night
                //example -  StartTime = 22:00:00.000 and EndTime = 10:00:00.000
                if (convertTimeToSecondsDevice(startTime) > convertTimeToSecondsDevice(endTime)) {
                    //measurement time between StartTime and midnight
                    //OR between midnight and EndTime
                    if (
                            (convertTimeToSecondsDevice(startTime) <= convertTimeToSecondsGlucose(todayMeasurementTime) && convertTimeToSecondsGlucose(todayMeasurementTime) <= 86399) ||
                                    (convertTimeToSecondsGlucose(todayMeasurementTime) > 0 && convertTimeToSecondsGlucose(todayMeasurementTime) <= convertTimeToSecondsDevice(endTime))) {
                        // Overnight window, for example StartTime 22:00 and EndTime 10:00. A
                        // measurement at 23:00 matches the first half and one at 05:00 matches the
                        // second. 86399 is 23:59:59 counted in seconds after midnight. A time of
                        // exactly 00:00:00 fails both halves: the second half needs more than
                        // zero, and the first needs at least StartTime.
                        intDurationID = durationCursor.getInt(durationCursor.getColumnIndex(columns[2]));
                    }
                }
                //measurement time between StartTime and EndTime of the same day
                //example -  StartTime = 10:00:00 and EndTime=23:00:00.000
                if (convertTimeToSecondsDevice(startTime) <= convertTimeToSecondsGlucose(todayMeasurementTime) &&
                        convertTimeToSecondsDevice(endTime) >= convertTimeToSecondsGlucose(todayMeasurementTime)) {
                    // When StartTime is after EndTime this test can never pass, so only same-day
                    // windows match here. The loop has no break. When several windows match, the
                    // last row read wins, and the rows come back in no requested order. The id
                    // stays 0 when none match.
                    intDurationID = durationCursor.getInt(durationCursor.getColumnIndex(columns[2]));
                }
            }
        }
        durationCursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return intDurationID;
    }

}
