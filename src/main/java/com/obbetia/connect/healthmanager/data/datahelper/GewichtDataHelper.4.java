package com.obbetia.connect.healthmanager.data.datahelper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repository for weight
 */
public class GewichtDataHelper {

    private final static String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * @return the last 7 scale measurements included in the graph, oldest first
     */
    public ArrayList<ScaleMeasurement> getGewichtOverViewGraphData() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        ArrayList<ScaleMeasurement> slist = new ArrayList<ScaleMeasurement>();
        try {
            database = DatabaseManager.getInstance().openDatabase();

            // The reads below look columns up by their position in this array, so reordering it
            // changes which value lands in which setter. ActivityGrade and IncludeInGraph are
            // listed but not copied.
            String[] columns = {"ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg",
                    "WeightPound", "BMI", "BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg",
                    "ActivityGrade", "Comment", "IncludeInGraph", "IsAddedManually", "BoneMassPound",
                    "BodyFatPctLower", "BodyFatPctUpper", "MusclePctLower", "MusclePctUpper", "VisceralPct",
                    "BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct", "BFRightLegPct",
                    "MuscleLeftArmPct", "MuscleRightArmPct",
                    "MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct", "DeviceId"};

            /*---------Select Last 7 Items with order MeasurementDate Desc and MeasurementTime Desc------------*/
            StringBuilder queryString = new StringBuilder();
            queryString.append("Select SM.* From ScaleMeasurements SM where SM.UserId=");
            queryString.append(Constants.USER_ID);
            // A NULL IsDeleted counts as not deleted. A NULL IncludeInGraph counts as excluded, so
            // only rows explicitly flagged 1 appear.
            queryString.append(" AND ifnull(SM.IsDeleted,0) = 0 AND ifnull(SM.IncludeInGraph,0) = 1 Order By date(SM.MeasurementDate) desc, ");
            // ScaleMeasurementID breaks ties between rows with the same date and time, so the same
            // 7 rows are chosen on every call.
            queryString.append("SM.MeasurementTime desc, SM.ScaleMeasurementID desc limit 7");
            cursor = database.rawQuery(queryString.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                // The query sorts newest first so LIMIT keeps the latest 7. Walking from the last
                // row back to the first reverses that, so the list comes out oldest first.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    ScaleMeasurement scaleMeasurement = new ScaleMeasurement();
                    // Rows are rebuilt in full for each cursor row, so no values carry over from
                    // one measurement to the next.
                    scaleMeasurement.setScaleMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    scaleMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                    scaleMeasurement.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                    scaleMeasurement.setWeightKg(cursor.getFloat(cursor.getColumnIndex(columns[3])));
                    scaleMeasurement.setWeightPound(cursor.getFloat(cursor.getColumnIndex(columns[4])));
                    scaleMeasurement.setBMI(cursor.getFloat(cursor.getColumnIndex(columns[5])));
                    scaleMeasurement.setBodyFatPct(cursor.getFloat(cursor.getColumnIndex(columns[6])));
                    scaleMeasurement.setWaterPct(cursor.getFloat(cursor.getColumnIndex(columns[7])));
                    scaleMeasurement.setMusclePct(cursor.getFloat(cursor.getColumnIndex(columns[8])));
                    scaleMeasurement.setBoneMassKg(cursor.getFloat(cursor.getColumnIndex(columns[9])));
                    scaleMeasurement.setComment(cursor.getString(cursor.getColumnIndex(columns[11])));
                    scaleMeasurement.setAddedManually(cursor.getString(cursor.getColumnIndex(columns[13])));
                    scaleMeasurement.setBoneMassPound(cursor.getFloat(cursor.getColumnIndex(columns[14])));
                    scaleMeasurement.setBodyFatPctLower(cursor.getFloat(cursor.getColumnIndex(columns[15])));
                    scaleMeasurement.setBodyFatPctUpper(cursor.getFloat(cursor.getColumnIndex(columns[16])));
                    scaleMeasurement.setMusclePctLower(cursor.getFloat(cursor.getColumnIndex(columns[17])));
                    scaleMeasurement.setMusclePctUpper(cursor.getFloat(cursor.getColumnIndex(columns[18])));
                    scaleMeasurement.setVisceralPct(cursor.getFloat(cursor.getColumnIndex(columns[19])));
                    scaleMeasurement.setBFLeftArmPct(cursor.getFloat(cursor.getColumnIndex(columns[20])));
                    scaleMeasurement.setBFRightArmPct(cursor.getFloat(cursor.getColumnIndex(columns[21])));
                    scaleMeasurement.setBFTorsoPct(cursor.getFloat(cursor.getColumnIndex(columns[22])));
                    scaleMeasurement.setBFLeftLegPct(cursor.getFloat(cursor.getColumnIndex(columns[23])));
                    scaleMeasurement.setBFRightLegPct(cursor.getFloat(cursor.getColumnIndex(columns[24])));
                    scaleMeasurement.setMuscleLeftArmPct(cursor.getFloat(cursor.getColumnIndex(columns[25])));
                    scaleMeasurement.setMuscleRightArmPct(cursor.getFloat(cursor.getColumnIndex(columns[26])));
                    scaleMeasurement.setMuscleTorsoPct(cursor.getFloat(cursor.getColumnIndex(columns[27])));
                    scaleMeasurement.setMuscleLeftLegPct(cursor.getFloat(cursor.getColumnIndex(columns[28])));
                    scaleMeasurement.setMuscleRightLegPct(cursor.getFloat(cursor.getColumnIndex(columns[29])));
                    scaleMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[30])));
                    slist.add(scaleMeasurement);
                    cursor.moveToPrevious();
                }
            }
        } catch (Exception ex) {
            log.error(TAG + "_getGewichtOverViewGraphData", ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // Closing only when openDatabase returned keeps each close paired with one open.
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        // This never returns null. After any error it holds the rows read so far, or nothing.
        return slist;
    }

    /**
     * to get scale measurements detail for selected date
     *
     * @param userId                     current user id
     * @param selectedDate               selected details date
     * @param selectedDeviceType         selected tab mode
     * @param selectedIndicatorGraphMode selected indicator
     * @return hourly graph points as JSON array
     */
    public JSONArray getScaleHourlyGraphData(int userId, final String selectedDate, Enumeration.TabMode selectedDeviceType, Enumeration.GraphDetailMode selectedIndicatorGraphMode) {
        Cursor cursor = null;
        // Opening happens outside the try, so a failure here reaches the caller instead of being
        // logged.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        JSONArray jsonArray = new JSONArray();
        HashMap<String, ScaleMeasurement> scaleMeasurementHashMap = new HashMap<>();
        try {
            String[] scaleAllColumns;
            String where;
            String[] whereArgs = null;

            // The unit setting decides which weight column is averaged into slot 0, and later code
            // reads slot 0 as weight in that same unit.
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                scaleAllColumns = new String[]{
                        "avg(".concat("WeightPound").concat(")"),
                        "avg(".concat("BodyFatPct").concat(")"),
                        "avg(".concat("WaterPct").concat(")"),
                        "avg(".concat("MusclePct").concat(")"),
                        "strfTime('%Y-%m-%d', " + "MeasurementDate" + ") AS Date ",
                        "dateTime(" + "MeasurementDate" + ") AS Measurement_DateTime ",
                        "strftime('%H',".concat("MeasurementTime").concat(") as Hour")};

                where = "UserId" + "=" + userId + " AND ifNull(" + "IsDeleted" + ",0)=0 AND " + "strfTime('%Y-%m-%d', " + "MeasurementDate" + ") = ?";
                whereArgs = new String[]{String.valueOf(selectedDate)};

            } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                scaleAllColumns = new String[]{
                        "avg(".concat("WeightKg").concat(")"),
                        "avg(".concat("BodyFatPct").concat(")"),
                        "avg(".concat("WaterPct").concat(")"),
                        "avg(".concat("MusclePct").concat(")"),
                        "strfTime('%Y-%m-%d', " + "MeasurementDate" + ") AS Date ",
                        "dateTime(" + "MeasurementTime" + ") AS Measurement_DateTime ",
                        "strftime('%H',".concat("MeasurementTime").concat(") as Hour")};

                where = "UserId" + "=" + userId + " AND ifNull(" + "IsDeleted" + ",0)=0 " +
                        "AND " + "IncludeInGraph" + " = 1 AND " + "strfTime('%Y-%m-%d', " + "MeasurementDate" + ") = ?";
                whereArgs = new String[]{String.valueOf(selectedDate)};
            } else {
                where = "";
                scaleAllColumns = null;
            }

            ScaleMeasurement scaleMeasurement;

            // Grouping and ordering by the two-digit hour gives at most one row per hour, holding
            // that hour's averages.
            cursor = database.query("ScaleMeasurements", scaleAllColumns, where, whereArgs, "strftime('%H', " + "MeasurementTime" + ")", null, "strftime('%H', " + "MeasurementTime" + ")");

            /*------------------Prepare a hash map of scale measurements which are taken for the selected date--------*/
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    scaleMeasurement = new ScaleMeasurement();
                    if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        // The column is found by the expression text "avg(...)". That works
                        // because unaliased result columns are named after their expression, so
                        // the string here must match the one in the column list exactly.
                        scaleMeasurement.setWeightPound((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[0])));
                    } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        scaleMeasurement.setWeightKg((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[0])));
                    }
                    scaleMeasurement.setBodyFatPct((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[1])));
                    scaleMeasurement.setWaterPct((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[2])));
                    scaleMeasurement.setMusclePct((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[3])));
                    scaleMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex("Date")));
                    // strftime('%H') yields a zero-padded string such as "07", which becomes 7. If
                    // the time cannot be parsed, the NULL makes valueOf throw, and the outer catch
                    // returns whatever was built so far.
                    scaleMeasurement.setHour(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
                    // Only the hour and minute of this Calendar matter. It just turns the hour
                    // into an "HH:mm" key such as "07:00" that matches the lookup below.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, scaleMeasurement.getHour());
                    calendar.set(Calendar.MINUTE, 0);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                    // The first row for a key wins. Grouping by hour already keeps keys unique.
                    if (!scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime()))) {
                        scaleMeasurementHashMap.put(simpleDateFormat.format(calendar.getTime()), scaleMeasurement);
                    }
                    cursor.moveToNext();
                }

                // A JSON failure stops the loop, but points already added stay in the array.
                try {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat;
                    JSONObject jsonObject;
                    // The loop runs from getDaysForDetailedGraph() down to 0, so points go out
                    // latest hour first. The top slot always gets the default y value.
                    for (int loc = selectedDeviceType.getDaysForDetailedGraph(); loc >= 0; loc--) {
                        // Under the lenient Calendar, an hour of 24 rolls over to 00:00 of the
                        // next day. That is why the top slot is labelled "24:00" by hand and kept
                        // out of the map lookup, which would otherwise pick up the midnight
                        // average.
                        calendar.set(Calendar.HOUR_OF_DAY, loc);
                        calendar.set(Calendar.MINUTE, 0);
                        simpleDateFormat = new SimpleDateFormat("HH:mm");
                        jsonObject = new JSONObject();
                        jsonObject.put("xValue", loc == selectedDeviceType.getDaysForDetailedGraph() ? "24:00" : simpleDateFormat.format(calendar.getTime()));
                        if (scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) && (loc != selectedDeviceType.getDaysForDetailedGraph())) {
                            if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Weight) {
                                jsonObject.put("yValue", Constants.METRIC_FORMAT.equals(Constants.METRIC) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightKg() : scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightPound());
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.BodyFat) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getBodyFatPct());
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Water) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWaterPct());
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Muscles) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getMusclePct());
                            } else {
                                // Indicator modes other than these four always get the default
                                // value.
                                jsonObject.put("yValue", Constants.DEFAULT_Y_VALUE);
                            }
                        } else {
                            jsonObject.put("yValue", Constants.DEFAULT_Y_VALUE);
                        }
                        jsonArray.put(jsonObject);
                    }
                } catch (JSONException jsonException) {
                    log.error("getScaleHourlyGraphData() - ", jsonException);
                }
            }
        } catch (Exception ex) {
            log.error("getScaleHourlyGraphData() - ", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // The result is empty when the day has no matching rows, because the fill loop only runs
        // when the cursor has data.
        return jsonArray;
    }

    /**
     * to get monthly averaged scale measurements for a date range
     *
     * @param userId                     current user id
     * @param firstDayOfCurrentMonth     first day of the range
     * @param lastDayOfCurrentMonth      last day of the range
     * @param DivisionFactor             number of months to return
     * @param selectedIndicatorGraphMode selected indicator
     * @return monthly graph points as JSON array
     */
    public JSONArray getScaleMonthlyGraphData(int userId, final String firstDayOfCurrentMonth, final String lastDayOfCurrentMonth, int DivisionFactor, Enumeration.GraphDetailMode selectedIndicatorGraphMode) {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Float avgValue = 0.0f;
        JSONArray jsonArray = new JSONArray();
        HashMap<String, ScaleMeasurement> scaleMeasurementHashMap = new HashMap<>();
        try {
            String[] columns = new String[]{"avg(" + "WeightKg" + ")", "avg(" + "WeightPound" + ")", "avg(" + "BodyFatPct" + ")", "avg(" + "WaterPct" + ")", "avg(" + "MusclePct" + ")", "strfTime('%Y', " + "MeasurementDate" + ")", "strfTime('%m', " + "MeasurementDate" + ")", "date(strfTime('%Y', " + "MeasurementDate" + ") || '-' || substr('00' || strfTime('%m', " + "MeasurementDate" + "), -2, 2) || '-01') AS Date"};

            // BETWEEN is inclusive at both ends and compares 'YYYY-MM-DD' strings, so both bounds
            // must use that format. Rows are grouped per year-month.
            cursor = database.query("ScaleMeasurements", columns, "UserId" + "=" + userId + " AND ifNull(" + "IsDeleted" + ",0) = 0 " +
                    "AND " + "IncludeInGraph" + " = 1 AND " + "strfTime('%Y-%m-%d', " + "MeasurementDate" + ") " +
                    "BETWEEN ? AND ?", new String[]{String.valueOf(firstDayOfCurrentMonth), String.valueOf(lastDayOfCurrentMonth)}, "strftime('%Y-%m', " + "MeasurementDate" + ")", null, "strftime('%Y-%m', " + "MeasurementDate" + ")");

            ScaleMeasurement scaleMeasurement;

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        scaleMeasurement = new ScaleMeasurement();
                        scaleMeasurement.setWeightKg((float) cursor.getDouble(cursor.getColumnIndex(columns[0])));
                        scaleMeasurement.setWeightPound((float) cursor.getDouble(cursor.getColumnIndex(columns[1])));
                        scaleMeasurement.setBodyFatPct((float) cursor.getDouble(cursor.getColumnIndex(columns[2])));
                        scaleMeasurement.setWaterPct((float) cursor.getDouble(cursor.getColumnIndex(columns[3])));
                        scaleMeasurement.setMusclePct((float) cursor.getDouble(cursor.getColumnIndex(columns[4])));
                        // Year and month come back as strings from the unaliased strftime columns
                        // and are read by their expression text.
                        scaleMeasurement.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex(columns[5]))));
                        scaleMeasurement.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex(columns[6]))));
                        Calendar calendar = Calendar.getInstance();
                        // day 1 keeps short months from rolling over into the next one
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, scaleMeasurement.getYear());
                        calendar.set(Calendar.MONTH, scaleMeasurement.getMonth() - 1);
                        // Keys must use the same format as the lookup loop below, or no month
                        // would ever match.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

                        if (!scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime()))) {
                            scaleMeasurementHashMap.put(simpleDateFormat.format(calendar.getTime()), scaleMeasurement);
                        }
                        cursor.moveToNext();
                    }
                    try {
                        // The end date must be yyyy-MM-dd. Otherwise the ParseException is logged
                        // and the array stays empty.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(lastDayOfCurrentMonth);
                        int year;
                        SimpleDateFormat simpleDateFormat;
                        JSONObject jsonObject;
                        Calendar calendar = Calendar.getInstance();
                        // This is set before the loop for the same roll-over reason as the day-1
                        // line above, because only MONTH and YEAR change per step.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);

                        // walk backwards month by month from the end of the range
                        for (int loc = 0; loc < DivisionFactor; loc++) {
                            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                            // For early months the MONTH value goes negative and the lenient
                            // Calendar carries it into the previous year. With an end month of 02
                            // and loc 3, MONTH is set to -2, which lands on November of the year
                            // before.
                            calendar.set(Calendar.MONTH, Integer.parseInt(new SimpleDateFormat("MM").format(date)) - loc - 1);
                            calendar.set(Calendar.YEAR, year);

                            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
                            jsonObject = new JSONObject();
                            // A mode outside these four produces a point with only an xValue.
                            if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Weight) {
                                // Months with no measurements get 0 instead of being left out, so
                                // there is always one point per month.
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? Constants.METRIC_FORMAT.equals(Constants.METRIC) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightKg() : scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightPound() : 0);
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Muscles) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getMusclePct() : 0);
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.BodyFat) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getBodyFatPct() : 0);
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Water) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWaterPct() : 0);
                            }
                            jsonObject.put("xValue", simpleDateFormat.format(calendar.getTime()));
                            jsonArray.put(jsonObject);
                        }
                    } catch (JSONException jsonException) {
                        log.error("getScaleMonthlyGraphData()-JSONException", jsonException);
                    } catch (ParseException pe) {
                        log.error("getScaleMonthlyGraphData()-ParseException", pe);
                    }
                }
                // The cursor is closed and nulled here so the finally block does not close it a
                // second time.
                cursor.close();
                cursor = null;
            }

        } catch (Exception ce) {
            log.error("getScaleMonthlyGraphData()", ce);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // This only closes through the manager while the handle is still open.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return jsonArray;
    }
}
