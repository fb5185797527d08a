/*
 * Reads measurement records, counts, medication links and legal text from the app's SQLite
 * database. Each method gets a connection from the DatabaseManager singleton with openDatabase and
 * hands it back with closeDatabase once its cursor is done. Measurement queries build a where
 * clause from Constants.USER_ID, a not-deleted filter and an inclusive day range compared through
 * strftime('%Y-%m-%d'). List methods map each cursor row to a measurement object, newest first,
 * while count methods return either the cursor's row count or a SQL count(*). Most methods catch
 * failures, log them and return null lists, empty strings or zero counts instead of throwing. The
 * only instance state is the log tag, so calls need no particular order.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.Enumeration;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoreDataHelper {

    /**
     * One logger shared by all instances; every catch block below reports through it.
     */
    private static final Logger log = LoggerFactory.getLogger(MoreDataHelper.class);
    /**
     * Passed as the first argument of each log.error call in this class.
     */
    private String TAG = "MoreDataHelper";
    /**
     * These five strings are type keys that a caller can pass as infoType to getLegalInformation,
     * which compares them exactly against the Type column.
     */
    public static final String DISCLAIMER = "Disclaimer";
    public static final String IMPRINT = "Imprint";
    public static final String PRIVACY_POLICY = "PrivacyPolicy";
    public static final String TERMS_OF_SALE = "TermsOfSale";
    public static final String TERMS_OF_USE = "TermsOfUse";

    /**
     * Returns the newest non-deleted legal text of the given type for the app's current language.
     * Returns an empty string when no row matches or the query fails. Culture is compared
     * case-insensitively, because both the column and Constants.LANGUAGE are lowered. Type is
     * compared exactly.
     */
    public String getLegalInformation(String infoType) {

        Cursor cursor = null;
        // The database is opened before the try block, so a failure to open it reaches the caller
        // instead of being logged.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"Info"};
        String strResult = "";

        try {

            String whereClause = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
            // The three values fill the three placeholders in order: the lowered language, the
            // requested type, and the not-deleted marker.
            String[] whereArgs = new String[]{Constants.LANGUAGE.toLowerCase(), infoType, "0"};

            // Sorting by CreatedDate descending with a limit of "1" keeps only the most recent
            // row, so the loop below appends at most one Info value to strResult.
            cursor = db.query("LegalInformation", columns, whereClause, whereArgs, null, null,
                    "CreatedDate DESC", "1");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        strResult += cursor.getString(cursor
                                .getColumnIndex(columns[0]));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG, "getLegalInformation", e);
        } finally {
            // The cursor is closed before the connection is released, so the database is never
            // closed under an open cursor.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen() && db != null) {
                // Releases the connection taken at the top of the method; each openDatabase in
                // this class is paired with one closeDatabase.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return strResult;
    }

    /**
     * Returns the current user's non-deleted scale readings, newest first. Returns null, not an
     * empty list, when nothing matches or the query fails before any row is read. When either date
     * is null, the period filter is dropped and the whole history is returned.
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurementList(String fromDate,
                                                               String toDate) {
        String strPeriod = "";
        Cursor cursor = null;
        String[] columns = {"MeasurementDate", "MeasurementTime",
                "WeightPound", "WeightKg", "BMI", "BodyFatPct", "WaterPct",
                "MusclePct", "BoneMassKg", "BoneMassPound", "IsAddedManually", "DeviceId",
                "Comment", "ScaleMeasurementID"};
        ArrayList<ScaleMeasurement> arrScaleDates = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (null != fromDate && null != toDate) {
            // Both sides are cut to the day with strftime, so a stored value that also carries a
            // time of day still falls inside the range on toDate itself. BETWEEN includes both
            // ends. The clause starts with AND and ends with a space so it can be appended
            // straight after the base filter.
            strPeriod = "AND strftime('%Y-%m-%d',MeasurementDate) BETWEEN strftime('%Y-%m-%d','"
                    + fromDate + "') AND strftime('%Y-%m-%d','" + toDate + "') ";
        }

        // ifnull counts a NULL IsDeleted as not deleted, so rows that never had the flag set are
        // still listed. The user id is written into the SQL text rather than bound as an argument.
        String whereClause = "UserId="
                + Constants.USER_ID
                + " AND ifnull(IsDeleted,0) = 0 "
                + strPeriod;

        try {
            // selectionArgs is null because every value is already inlined in whereClause. Rows
            // that share a date and time are ordered by ScaleMeasurementID descending, so the
            // order stays stable.
            cursor = db.query("ScaleMeasurements", columns, whereClause, null, null,
                    null, "date(MeasurementDate) desc, MeasurementTime desc, ScaleMeasurementID desc");

            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only once rows exist, which is why callers must handle a
                // null result.
                arrScaleDates = new ArrayList<ScaleMeasurement>();
                // The cursor starts before the first row, so each moveToNext call, including the
                // first, lands on the next unread row. The loop ends after the last row.
                while (cursor.moveToNext()) {
                    ScaleMeasurement oScaleDetails = new ScaleMeasurement();

                    oScaleDetails.setMeasurementDate(cursor
                            .getString(cursor.getColumnIndex(columns[0])));
                    oScaleDetails.setMeasurementTime(cursor
                            .getString(cursor.getColumnIndex(columns[1])));
                    oScaleDetails.setWeightPound(cursor
                            .getFloat(cursor.getColumnIndex(columns[2])));
                    oScaleDetails.setWeightKg(cursor.getFloat(cursor
                            .getColumnIndex(columns[3])));
                    oScaleDetails.setBMI(cursor.getFloat(cursor
                            .getColumnIndex(columns[4])));
                    oScaleDetails.setBodyFatPct(cursor.getFloat(cursor
                            .getColumnIndex(columns[5])));
                    oScaleDetails.setWaterPct(cursor.getFloat(cursor
                            .getColumnIndex(columns[6])));
                    oScaleDetails.setMusclePct(cursor.getFloat(cursor
                            .getColumnIndex(columns[7])));
                    oScaleDetails.setBoneMassKg(cursor.getFloat(cursor
                            .getColumnIndex(columns[8])));
                    oScaleDetails.setBoneMassPound(cursor.getFloat(cursor
                            .getColumnIndex(columns[9])));
                    // Only a stored 1 becomes true; any other value is read as false.
                    oScaleDetails.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(columns[10])) == 1);
                    oScaleDetails.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(columns[11])));
                    oScaleDetails.setComment(cursor.getString(cursor
                            .getColumnIndex(columns[12])));
                    oScaleDetails.setScaleMeasurementID(cursor.getInt(cursor
                            .getColumnIndex(columns[13])));
                    arrScaleDates.add(oScaleDetails);
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged. Rows mapped before the failure stay in the
            // list that is returned.
            log.error(TAG, "getScaleMeasurementList", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return arrScaleDates;
    }

    /**
     * Passing two null dates removes the period filter, so this overload returns the user's whole
     * scale history.
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurementList() {
        return getScaleMeasurementList(null, null);
    }

    /**
     * Get list of blood pressure measurements
     *
     * @return ArrayList<BPMeasurements> (Blood pressure details object)
     */
    public ArrayList<BPMeasurements> getBloodPressureMeasurementList(String fromDate,
                                                                     String toDate) {
        // Follows the same pattern as getScaleMeasurementList but reads the Measurements table. It
        // returns null when there are no rows, and it drops the date filter when either bound is
        // null.
        String strPeriod = "";
        Cursor cursor = null;
        String[] columns = {"MeasurementDate", "MeasurementTime",
                "Systolic", "Diastolic", "Pulse", "MAD", "HeartRhythmDisorder",
                "DeviceId", "IsAddedManually", "Comment", "MeasurementID", "AtrialFibrillation"};


        ArrayList<BPMeasurements> arrBPDates = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if (null != fromDate && null != toDate) {
            strPeriod = "AND strftime('%Y-%m-%d',MeasurementDate) BETWEEN strftime('%Y-%m-%d','"
                    + fromDate + "') AND strftime('%Y-%m-%d','" + toDate + "') ";
        }
        // As with the scale list, a NULL IsDeleted counts as not deleted, and the optional period
        // clause supplies its own leading AND.
        String whereClause = "UserId=" + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0 " +
                strPeriod;
        try {
            // Rows are sorted newest day first, then by time, then by MeasurementID, so entries
            // taken at the same moment keep a fixed order.
            cursor = db.query("Measurements", columns,
                    whereClause, null, null, null, "date(MeasurementDate) desc, MeasurementTime desc, MeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                arrBPDates = new ArrayList<BPMeasurements>();
                while (cursor.moveToNext()) {
                    BPMeasurements oBPDetails = new BPMeasurements();

                    oBPDetails.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(columns[0])));
                    oBPDetails.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(columns[1])));
                    oBPDetails.setSystolic(cursor.getInt(cursor
                            .getColumnIndex(columns[2])));
                    oBPDetails.setDiastolic(cursor.getInt(cursor
                            .getColumnIndex(columns[3])));
                    oBPDetails.setPulse(cursor.getInt(cursor
                            .getColumnIndex(columns[4])));
                    oBPDetails.setMAD(cursor.getInt(cursor
                            .getColumnIndex(columns[5])));
                    // HeartRhythmDisorder is read as text, unlike the other clinical columns,
                    // which are read as ints.
                    oBPDetails.setHeartRhythm(cursor.getString(cursor.getColumnIndex(columns[6])));
                    oBPDetails.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(columns[7])));
                    oBPDetails.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(columns[8])) == 1);
                    oBPDetails.setComment(cursor.getString(cursor
                            .getColumnIndex(columns[9])));
                    oBPDetails.setMeasurementID(cursor.getInt(cursor
                            .getColumnIndex(columns[10])));
                    // AtrialFibrillation is stored as an integer flag; only 1 maps to true.
                    oBPDetails.setAtrialfibrillation(cursor.getInt(cursor
                            .getColumnIndex(columns[11])) == 1);

                    arrBPDates.add(oBPDetails);
                }
            }
        } catch (Exception e) {
            // If a row fails partway through, the readings already added are still returned.
            log.error(TAG, "getBloodPressureMeasurementList", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrBPDates;
    }

    /**
     * Get list of all blood pressure measurements
     *
     * @return ArrayList<BPMeasurements> (Blood pressure details object)
     */
    public ArrayList<BPMeasurements> getBloodPressureMeasurementList() {
        // Null bounds disable the period filter, so every non-deleted blood pressure reading of
        // the user is returned.
        return getBloodPressureMeasurementList(null, null);
    }

    /**
     * Returns the user's non-deleted glucose readings between the two days, newest first, or null
     * when nothing matches. Both dates always go into the clause, because this method has no null
     * check like the scale and blood pressure lists. Rows that share a date and time have no
     * further sort key.
     */
    public ArrayList<GlucoseMeasurements> getGlucoseMeasurementList(String startDate, String endDate) {
        ArrayList<GlucoseMeasurements> arrGlucose = null;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String[] columns = {"MeasurementDate", "MeasurementTime",
                "SugarLevel_mgdl", "SugarLevel_mmol", "Marking", "Comment","GlucoseMeasurementID","IsAddedManually","hBA1c"};
        String whereClause = "UserId=" + Constants.USER_ID
                + " AND ifnull(IsDeleted,0) = 0 AND strftime('%Y-%m-%d',MeasurementDate) BETWEEN strftime('%Y-%m-%d','"
                + startDate + "') AND strftime('%Y-%m-%d','" + endDate + "')";
        try {
            cursor = db.query("GlucoseMeasurements", columns, whereClause,
                    null, null, null, "date(MeasurementDate) desc , MeasurementTime desc");
            if (cursor != null && cursor.getCount() > 0) {
                arrGlucose = new ArrayList<GlucoseMeasurements>();
                while (cursor.moveToNext()) {
                    GlucoseMeasurements oGlucoseDetails = new GlucoseMeasurements();

                    oGlucoseDetails.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(columns[0])));
                    oGlucoseDetails.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(columns[1])));
                    oGlucoseDetails.setSugarLevelMgDL(cursor.getFloat(cursor
                            .getColumnIndex(columns[2])));
                    oGlucoseDetails.setSugarLevelMMOLL(cursor.getFloat(cursor
                            .getColumnIndex(columns[3])));
                    oGlucoseDetails.setMarking(cursor.getInt(cursor
                            .getColumnIndex(columns[4])));
                    oGlucoseDetails.setComment(cursor.getString(cursor
                            .getColumnIndex(columns[5])));

                    oGlucoseDetails.setGlucoseMeasurementID(cursor.getInt(cursor
                            .getColumnIndex(columns[6])));
                    oGlucoseDetails.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(columns[7])) == 1);
                    // Reads the same column as columns[8], looked up by its literal name.
                    oGlucoseDetails.sethBA1c(cursor.getFloat(cursor.getColumnIndex("hBA1c")));
                    arrGlucose.add(oGlucoseDetails);
                }
            }
        } catch (Exception e) {
            // The log text names the method, and the exception's message is appended to it.
            log.error(TAG, "getGlucoseMeasurementList() : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrGlucose;
    }

    /**
     * Reads only the five basic columns for the whole history. Comment, id, the manual flag and
     * hBA1c are left at the defaults of a new GlucoseMeasurements object. The filter uses
     * IsDeleted=0 without ifnull, so rows with a NULL flag are left out here but included by the
     * dated overload.
     */
    public ArrayList<GlucoseMeasurements> getGlucoseMeasurementList() {
        ArrayList<GlucoseMeasurements> arrGlucose = null;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"MeasurementDate", "MeasurementTime",
                "SugarLevel_mgdl", "SugarLevel_mmol", "Marking"};
        String whereClause = "UserId=" + Constants.USER_ID + " AND IsDeleted=0";
        try {
            cursor = db.query("GlucoseMeasurements", columns, whereClause,
                    null, null, null, "date(MeasurementDate) desc, MeasurementTime desc, GlucoseMeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                arrGlucose = new ArrayList<GlucoseMeasurements>();
                while (cursor.moveToNext()) {
                    GlucoseMeasurements oGlucoseDetails = new GlucoseMeasurements();

                    oGlucoseDetails.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(columns[0])));
                    oGlucoseDetails.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(columns[1])));
                    oGlucoseDetails.setSugarLevelMgDL(cursor.getFloat(cursor
                            .getColumnIndex(columns[2])));
                    oGlucoseDetails.setSugarLevelMMOLL(cursor.getFloat(cursor
                            .getColumnIndex(columns[3])));
                    oGlucoseDetails.setMarking(cursor.getInt(cursor
                            .getColumnIndex(columns[4])));
                    arrGlucose.add(oGlucoseDetails);
                }
            }
        } catch (Exception e) {
            log.error(TAG, "getGlucoseMeasurementList() : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrGlucose;
    }

    /**
     * Counts the user's non-deleted scale readings in the inclusive day range by fetching every
     * matching row and taking the cursor's row count. The query is not inside a try block, so a
     * query failure reaches the caller.
     */
    public int getScaleCount(String startDate, String endDate) {
        String selectQuery = "SELECT  * FROM  ScaleMeasurements  WHERE UserId = "
                + Constants.USER_ID + " and  ifnull(IsDeleted,0) = 0  AND  strftime('%Y-%m-%d', MeasurementDate) BETWEEN strftime('%Y-%m-%d', '"
                + startDate + "') AND strftime('%Y-%m-%d', '" + endDate + "') order by MeasurementDate ";
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // rawQuery has no bound arguments, because the user id and both dates are already part of
        // the SQL text.
        cursor = db.rawQuery(selectQuery, null);

        count = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Counts ECG recordings for the user that came from either of the two device ids BM93 and
     * BM96. A recording must be non-deleted and have a non-empty UpdatedRawData to be counted.
     * Returns 0 when the query fails.
     */
    public int getEcgCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int iECGCount = 0;

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // ifnull(UpdatedRawData,'') <> '' rejects both NULL and empty raw data in one test.
            // The %d slots take the user id and the two device enum values.
            String ecgCountQueryString = String.format("SELECT count(%s) as %s FROM %s WHERE %s = %d and %s in (%d, %d) and ifnull(%s,0) = 0 and ifnull(%s,'') <> '';",
                    "ECGMeasurementID", "ECGMeasurementsCount", "ECGMeasurements", "UserId", Constants.USER_ID, "DeviceId", Enumeration.Device.BM93.getValue(), Enumeration.Device.BM96.getValue(), "IsDeleted", "UpdatedRawData");
            cursor = db.rawQuery(ecgCountQueryString, null);
            // An aggregate count always yields exactly one row, so moveToFirst succeeds even when
            // nothing matches, and the result is then 0.
            cursor.moveToFirst();
            iECGCount = cursor.getInt(cursor.getColumnIndex("ECGMeasurementsCount"));
        } catch (Exception e) {
            log.error(TAG + " getEcgCount => " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // db is non-null only if openDatabase returned, so the connection is released only
            // when it was actually obtained.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return iECGCount;
    }


    /**
     * Same approach as getScaleCount, applied to the Measurements table: the whole result set is
     * loaded and its row count is returned. Exceptions are not caught here.
     */
    public int getBloodPressureCount(String startDate, String endDate) {
        String selectQuery = "SELECT  * FROM  Measurements  WHERE UserId = "
                + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0  AND  strftime('%Y-%m-%d', MeasurementDate) BETWEEN strftime('%Y-%m-%d','"
                + startDate + "') AND strftime('%Y-%m-%d','" + endDate + "') order by MeasurementDate";
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        cursor = db.rawQuery(selectQuery, null);
        count = cursor.getCount();

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Same row-count approach over PulseMeasurements, with the same user, not-deleted and
     * inclusive-day filters. Exceptions are not caught.
     */
    public int getPulseAreaCount(String startDate, String endDate) {
        String selectQuery = "SELECT  * FROM  PulseMeasurements  WHERE UserId = "
                + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0  AND  strftime('%Y-%m-%d',MeasurementDate) BETWEEN strftime('%Y-%m-%d','"
                + startDate + "') AND strftime('%Y-%m-%d','" + endDate + "') order by MeasurementDate";
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        cursor = db.rawQuery(selectQuery, null);
        count = cursor.getCount();

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Delegates to the general counter below, fixing the table to GlucoseMeasurements and the date
     * column to MeasurementDate.
     */
    public int getGlucoseCount(String startDate, String endDate) {
        String tableName = "GlucoseMeasurements";
        String date = "MeasurementDate";
        return getGlucoseCount(tableName, date, startDate, endDate);
    }

    /**
     * Uses count(*), so the database returns a single row holding the total instead of every
     * matching row.
     */
    public int getTempCount(String startDate, String endDate) {
        String selectQuery = "SELECT count(*) as count FROM TemperatureMeasurements WHERE UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0  AND " +
                "strftime('%Y-%m-%d', MeasurementDate) BETWEEN strftime('%Y-%m-%d','" + startDate + "') AND strftime('%Y-%m-%d','" + endDate + "');";
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            cursor = db.rawQuery(selectQuery, null);

            // The cursor is closed inside the try block because there is no cursor cleanup in the
            // finally block below.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The one aggregate row is read through the "count" alias set in the SELECT.
                    cursor.moveToNext();
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getTempCount() : " + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }
    /**
     * Returns the user's non-deleted temperature readings between the two days, newest first, or
     * null when nothing matches. Columns are looked up by name here rather than by array position,
     * so the order of the columns array does not matter.
     */
    public ArrayList<TemperatureMeasurements> getTempMeasurementListStartDate(String startDate, String endDate) {

        ArrayList<TemperatureMeasurements> arrTemperature = null;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"TemperatureMeasurementID", "MeasurementDate", "MeasurementTime",
                "Fahrenheit", "Celsius", "MeasurementType", "IsAddedManually", "DeviceId",
                "Comment"};
        String whereClause = "UserId=" + Constants.USER_ID
                + " AND ifnull(IsDeleted,0) = 0 AND strftime('%Y-%m-%d',MeasurementDate) BETWEEN strftime('%Y-%m-%d','"
                + startDate + "') AND strftime('%Y-%m-%d','" + endDate + "')";
        try {
            cursor = db.query("TemperatureMeasurements", columns, whereClause,
                    null, null, null, "date(MeasurementDate) desc, MeasurementTime desc, TemperatureMeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                arrTemperature = new ArrayList<TemperatureMeasurements>();
                while (cursor.moveToNext()) {
                    TemperatureMeasurements oTempDetails = new TemperatureMeasurements();

                    oTempDetails.setTemperatureMeasurementID(cursor.getInt(cursor.getColumnIndex("TemperatureMeasurementID")));
                    oTempDetails.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    oTempDetails.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    // Both temperature scales are read as stored; no unit conversion happens here.
                    oTempDetails.setCelsius(cursor.getDouble(cursor.getColumnIndex("Celsius")));
                    oTempDetails.setFahrenheit(cursor.getDouble(cursor.getColumnIndex("Fahrenheit")));
                    oTempDetails.setMeasurementType(cursor.getInt(cursor.getColumnIndex("MeasurementType")));
                    oTempDetails.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    // A stored 1 maps to true and any other value maps to false.
                    oTempDetails.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1 ? true
                                    : false);
                    oTempDetails.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    arrTemperature.add(oTempDetails);
                }
            }
        } catch (Exception e) {
            // The log names getTempMeasurementList, and the stack trace is also printed. Rows
            // mapped before the failure are still returned.
            log.error(TAG, "getTempMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrTemperature;
    }

    /**
     * Counts non-deleted rows of the user in any table that has UserId, IsDeleted and the named
     * date column. Both the table name and the date column are spliced into the SQL text. For
     * example, getGlucoseCount(start, end) calls this with GlucoseMeasurements and
     * MeasurementDate. Returns 0 when the query fails.
     */
    public int getGlucoseCount(String tableName, String dateParam, String startDate, String endDate) {

        String selectQuery = "SELECT count(*) as count FROM "+tableName+" WHERE UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0  AND " +
                "strftime('%Y-%m-%d',"+dateParam+") BETWEEN strftime('%Y-%m-%d','" + startDate + "') AND strftime('%Y-%m-%d','" + endDate + "');";
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    // count(*) yields exactly one row, so moveToNext moves from before-first onto
                    // that row, and the alias "count" reads the total.
                    cursor.moveToNext();
                    count = cursor.getInt(cursor.getColumnIndex("count"));

                }
                cursor.close();

            }

        } catch (Exception e) {
            log.error(TAG, "getGlucoseCount() : " + e.getMessage());
        } finally {

            // Releases the connection even when the query threw, so the connection is always
            // returned.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return count;
    }

    /**
     * Get medication list for measurement id and device class
     *
     * @param measurementId, deviceClass
     * @return ArrayList<medication
     *             detail object>
     */
    public ArrayList<Medication> getMedication(int measurementId, String deviceClass) {
        // The list is created up front, so callers get an empty list rather than null when nothing
        // is linked or the query fails.
        ArrayList<Medication> arrlistMedication = new ArrayList<Medication>();

        // deviceClass chooses which id column of MeasurementMedicationRef links a measurement to
        // its medications. For example, the blood glucose class value selects
        // GlucoseMeasurementID, so the query matches mref.GlucoseMeasurementID = measurementId.
        // The comparison ignores case. deviceClass must not be null, because equalsIgnoreCase is
        // called on it before the try block.
        String measurementIdColoumn = null;
        if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.BloodPressureClass.getValue())) {
            measurementIdColoumn = "MeasurementID";

        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.BloodGlucoseClass.getValue())) {
            measurementIdColoumn = "GlucoseMeasurementID";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.DiagnosticScaleClass.getValue())) {
            measurementIdColoumn = "ScaleMeasurementID";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.ActivitySensorClass.getValue())) {
            measurementIdColoumn = "ASMeasurementDetailID";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.SleepClass.getValue())) {
            measurementIdColoumn = "SleepMasterId";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.PulseOximeterClass.getValue())) {
            measurementIdColoumn = "POMeasurementId";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.PulseClass.getValue())) {
            measurementIdColoumn = "PulseMeasurementID";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.TemperatureClass.getValue())) {
            measurementIdColoumn = "TemperatureMeasurementID";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.WaterClass.getValue())) {
            measurementIdColoumn = "WaterMeasurementID";
        } else if (deviceClass
                .equalsIgnoreCase(DeviceClassesName.ECGClass.getValue())) {
            measurementIdColoumn = "ECGMeasurementID";
        }


        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Joins the reference table to Medication and keeps only pairs where neither row is
            // deleted. If a measurement has two reference rows for the same medication, that
            // medication appears twice in the result.
            cursor = db.rawQuery("Select m.MedicationId, m.MedicationName, m.Dose "
                            + "From MeasurementMedicationRef mref,Medication m "
                            + "where m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and mref."
                            + measurementIdColoumn + "=" + measurementId,
                    null);
            // An empty result skips the loop. Otherwise the cursor walks from the first row until
            // it passes the last, adding one Medication per row.
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        Medication oMedication = new Medication();
                        oMedication.setMedicationId(cursor.getInt(cursor
                                .getColumnIndex("MedicationId")));
                        oMedication.setMedicationName(cursor.getString(cursor
                                .getColumnIndex("MedicationName")));
                        // Dose is read as a double and stored as the medication's dose value.
                        oMedication.setDoseValue(cursor.getDouble(cursor
                                .getColumnIndex("Dose")));

                        arrlistMedication.add(oMedication);
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            log.error(TAG, "getMedication : " + e);
        } finally {
            // db stays null if openDatabase threw, and in that case no closeDatabase call is made.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrlistMedication;
    }

}
