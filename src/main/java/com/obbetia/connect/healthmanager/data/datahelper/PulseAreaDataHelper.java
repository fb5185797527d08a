/*
 * Stores, reads and aggregates pulse measurement rows of a local SQLite database for one user at a
 * time, and shapes them into lists and JSON chart series. Most methods open the shared handle with
 * DatabaseManager.getInstance().openDatabase() and pair it with closeDatabase(); the methods that
 * take an SQLiteDatabase argument leave opening and closing to their caller. Writes go through the
 * getContentValuesFor… builders, which recompute Duration and Source text and then raise static
 * refresh flags on Constants. insertIntoSyncQ copies a stored row into SynchronizationQueue. The
 * five Pulse…Averages tables hold derived data, which reCalculateAverages deletes and re-inserts
 * from non-deleted, graph-included rows.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseAreaDataHelper {
    /**
     * Keys of each point object in the JSON series built by the hourly, daily and monthly chart
     * methods. XVALUES holds the label text and YVALUES the pulse number.
     */
    public static final String XVALUES = "xValue";
    public static final String YVALUES = "yValue";
    private static final Logger log = LoggerFactory.getLogger(PulseAreaDataHelper.class);
    /**
     * Separate logger for the slave-device import traces, looked up by the name "api_log" rather
     * than by class.
     */
    private static final Logger log_dataTransfer = LoggerFactory.getLogger("api_log");
    /**
     * Period names matched with case-sensitive equals in getPulseAreaGraphDateAsGraphMode. A
     * caller must pass exactly "Day", "Week" and "Year", but "MONTH" and "HOUR" in upper case. Any
     * other text selects no table.
     */
    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String HOUR = "HOUR";
    private final String YEAR = "Year";
    /**
     * Graph mode codes compared with the type argument of getPulseAreaGraphDateAsGraphMode.
     * GRAPHNONE (-1) is read as the hourly mode under the Day, Week, Month and Hour periods, and
     * as the monthly mode under the Year period.
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHHOUR = 4;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    /**
     * Prefix put in front of the log messages of this class.
     */
    private String TAG = "PulseAreaDataHelper";
    /**
     * Set only by the one-argument constructor. manageMedicationRefHistory and deleteMedicationRef
     * pass it to CommonDataHelper.getJSONString, so an instance made with the no-argument
     * constructor passes null there. insertIntoSyncQ and insertPulseDataFromSlaveDevice take their
     * context as a parameter instead.
     */
    private Context context;
    /**
     * table name
     */
    String TAB_PAMeasurements = "PulseMeasurements";
    /**
     * Column names of the PulseMeasurements table. Many queries below also spell these names as
     * literals, so renaming a column means changing both the field and every literal.
     * COL_PulseMeasurementID is public and can be read from other classes.
     */
    public String COL_PulseMeasurementID = "PulseMeasurementID";
    String COL_UserId = "UserId";
    String COL_MeasurementDate = "MeasurementDate";
    String COL_StartTime = "StartTime";
    String COL_EndTime = "EndTime";
    String COL_Duration = "Duration";
    String COL_PulseMin = "PulseMin";
    String COL_PulseMax = "PulseMax";
    String COL_PulseAverage = "PulseAverage";
    String COL_PulseRawData = "PulseRawData";
    String COL_RestingHeartRate = "RestingHeartRate";
    String COL_Type = "Type";
    String COL_Comment = "Comment";
    String COL_IncludeInGraph = "IncludeInGraph";
    String COL_IsAddedManually = "IsAddedManually";
    String COL_IsUpdatedManually = "IsUpdatedManually";
    String COL_DeviceId = "DeviceId";
    String COL_CreatedDate = "CreatedDate";
    String COL_UpdatedDate = "UpdatedDate";
    String COL_DeletedDate = "DeletedDate";
    String COL_Revision = "Revision";

    String COL_IsDeleted = "IsDeleted";
    String COL_GlobalTime = "GlobalTime";
    String COL_Source = "Source";
    String COL_UpdatedSource = "UpdatedSource";

    public PulseAreaDataHelper() {

    }

    /**
     * Keeps the context for the two medication-reference sync methods; no other method reads the
     * field.
     */
    public PulseAreaDataHelper(Context context) {
        this.context = context;
    }


    /**
     * Returns the newest graph-included, non-deleted measurement of the given user, or null when
     * there is none or the query throws. Rows are ranked by the calendar day of MeasurementDate
     * and then by StartTime text, both descending, and LIMIT 1 keeps the top one, so the do-while
     * below runs at most once. The database is released in the finally block on every path.
     */
    public PulseMeasurements getLastPulseMeasurementByUserId(int ID) {
        SQLiteDatabase db = null;
        Cursor c = null;
        PulseMeasurements pulseMeasurements = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            // ifNull maps a NULL IncludeInGraph to 0, so rows whose flag was never set are left
            // out, while a NULL IsDeleted counts as not deleted. date() drops the time part, so
            // two rows of the same day are ordered by StartTime alone.
            String query = "Select * From PulseMeasurements where UserId = ? and ifNull(IncludeInGraph,0) = 1 and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, StartTime desc limit 1";

            c = db.rawQuery(query, new String[]{String.valueOf(ID)});
            // moveToFirst returns false on an empty result, which leaves pulseMeasurements null
            // for the caller.
            if (c != null && c.moveToFirst()) {
                if (c.getCount() > 0) {

                    pulseMeasurements = new PulseMeasurements();
                    do {

                        // Each column is located by name with getColumnIndex, so the mapping does
                        // not depend on the column order of SELECT *. Integer flags become
                        // booleans by comparing with 0, so any non-zero value reads as true.
                        pulseMeasurements.setPulseMeasurementID(c.getInt(c.getColumnIndex(COL_PulseMeasurementID)));
                        pulseMeasurements.setUserId(c.getInt(c.getColumnIndex(COL_UserId)));
                        pulseMeasurements.setMeasurementDate(c.getString(c.getColumnIndex(COL_MeasurementDate)));
                        pulseMeasurements.setStartTime(c.getString(c.getColumnIndex(COL_StartTime)));
                        pulseMeasurements.setEndTime(c.getString(c.getColumnIndex(COL_EndTime)));
                        pulseMeasurements.setDuration(c.getInt(c.getColumnIndex(COL_Duration)));
                        pulseMeasurements.setPulseMin(c.getInt(c.getColumnIndex(COL_PulseMin)));
                        pulseMeasurements.setPulseMax(c.getInt(c.getColumnIndex(COL_PulseMax)));
                        pulseMeasurements.setPulseAverage(c.getInt(c.getColumnIndex(COL_PulseAverage)));
                        pulseMeasurements.setPulseRawData(c.getString(c.getColumnIndex(COL_PulseRawData)));
                        pulseMeasurements.setRestingHeartRate(c.getInt(c.getColumnIndex(COL_RestingHeartRate)));
                        pulseMeasurements.setType(c.getInt(c.getColumnIndex(COL_Type)));
                        pulseMeasurements.setComment(c.getString(c.getColumnIndex(COL_Comment)));
                        pulseMeasurements.setIncludeInGraph(c.getInt(c.getColumnIndex(COL_IncludeInGraph)) != 0);
                        pulseMeasurements.setAddedManually(c.getInt(c.getColumnIndex(COL_IsAddedManually)) != 0);
                        pulseMeasurements.setUpdatedManually(c.getInt(c.getColumnIndex(COL_IsUpdatedManually)) != 0);
                        pulseMeasurements.setDeviceId(c.getInt(c.getColumnIndex(COL_DeviceId)));
                        int position = 0;
                        if (c.getString(position + 1) != null) {
                            pulseMeasurements.setCreatedDate(c.getString(c.getColumnIndex(COL_CreatedDate)));
                            position++;
                        } else {
                            position++;
                            position++;
                        }
                        if (c.getString(position) != null) {
                            pulseMeasurements.setUpdatedDate(c.getString(c.getColumnIndex(COL_UpdatedDate)));
                        } else {
                            position++;
                        }
                        if (c.getString(position) != null) {
                            pulseMeasurements.setDeletedDate(c.getString(c.getColumnIndex(COL_DeletedDate)));
                        } else {
                            position++;
                        }
                        pulseMeasurements.setDeleted(c.getInt(c.getColumnIndex(COL_IsDeleted)) != 0);
                        if (c.getString(position) != null) {
                            pulseMeasurements.setGlobalTime(c.getString(c.getColumnIndex(COL_GlobalTime)));
                        } else {
                            position++;
                        }
                        if (c.getString(position) != null) {
                            pulseMeasurements.setSource(c.getString(c.getColumnIndex(COL_Source)));
                        } else {
                            position++;
                        }
                        if (c.getString(position) != null)
                            pulseMeasurements.setUpdatedSource(c.getString(c.getColumnIndex(COL_UpdatedSource)));
                    } while (c.moveToNext());
                }
            }
            c.close();
        } catch (Exception e) {
            log.error(TAG + " getLastPulseMeasurementByUserId " + e.getMessage());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return pulseMeasurements;
    }

    /**
     * Get an array of all dates, by which we have a pulse measurement recorded.
     *
     * @return ArrayList of Strings.
     */

    public ArrayList<String> getPulseAreaDatesForDiary(int currentUserID) {
        // Lists each distinct day, as yyyy-MM-dd text, on which the user has a non-deleted
        // measurement, whether graph-included or not. strftime yields NULL for a MeasurementDate
        // SQLite cannot parse, and the isEmpty check below drops such rows. There is no ORDER BY,
        // so the days come back in whatever order SQLite returns them. An empty list comes back
        // when nothing matches.
        SQLiteDatabase db = null;
        Cursor c = null;
        db = DatabaseManager.getInstance().openDatabase();
        c = db.rawQuery("SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) FROM PulseMeasurements where UserId = '" + currentUserID + "' and ifnull(IsDeleted,0) = 0", null);
        ArrayList<String> lstDates = new ArrayList<>();

        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {

                    do {
                        if (!TextUtils.isEmpty(c.getString(0)))
                            lstDates.add(c.getString(0));

                    } while (c.moveToNext());
                }
            }
            c.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return lstDates;
    }

    /**
     * Get all Pulse Measurement Records(List) on a day by date.
     *
     * @param date The date-string to filter for.
     * @return The ArrayList containing all measurements for a day.
     */
    public ArrayList<PulseMeasurements> SelectPulseAreaMeasurementsByDate(String date, int currentUserID) {

        // The incoming date is expected as yyyy-MM-dd HH:mm:ss and is cut down to its day. A value
        // such as "D 14:22:10", for some day D, becomes "D", and the query below then matches
        // MeasurementDate LIKE 'D%', which is every stored value starting with that day. If
        // parsing fails the string is kept as given, so a bare yyyy-MM-dd argument also works as
        // the prefix.
        Date d = new Date();
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat givenFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d = targetFormat.parse(date);
            date = givenFormat.format(d);
            log.error("parsedDate", "parsedDate : " + date);
        } catch (ParseException e) {
            log.error(TAG, "SelectPulseAreaMeasurementsByDate", e);
        }
        log.error("PulseAreaCurrent User", "Current User => " + currentUserID + " MeasurementDate => " + date);

        ArrayList<PulseMeasurements> lstMeasurement = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Unlike getLastPulseMeasurementByUserId, this query has no IncludeInGraph filter, so
            // rows hidden from the chart still appear in the day list. The user id is concatenated
            // into the SQL text, while the day prefix is bound as a parameter.
            String query = "select * from " + TAB_PAMeasurements
                    + " where " + COL_UserId + " = "
                    + currentUserID
                    + " and " + COL_MeasurementDate + " LIKE ? and ifnull(" + COL_IsDeleted + ",0) = 0 Order By date(" + COL_MeasurementDate + ") desc, " + COL_StartTime + " desc";
            c = db.rawQuery(query, new String[]{String.valueOf(date) + "%"});

            // Every row becomes its own PulseMeasurements object, newest day first and then by
            // StartTime. An empty cursor leaves the list empty.
            if (c != null && c.moveToFirst()) {

                do {

                    PulseMeasurements pulseMeasurements = new PulseMeasurements();
                    pulseMeasurements.setPulseMeasurementID(c.getInt(c.getColumnIndex(COL_PulseMeasurementID)));
                    pulseMeasurements.setUserId(c.getInt(c.getColumnIndex(COL_UserId)));
                    pulseMeasurements.setMeasurementDate(c.getString(c.getColumnIndex(COL_MeasurementDate)));
                    pulseMeasurements.setStartTime(c.getString(c.getColumnIndex(COL_StartTime)));
                    pulseMeasurements.setEndTime(c.getString(c.getColumnIndex(COL_EndTime)));
                    pulseMeasurements.setPulseMin(c.getInt(c.getColumnIndex(COL_PulseMin)));
                    pulseMeasurements.setPulseMax(c.getInt(c.getColumnIndex(COL_PulseMax)));
                    pulseMeasurements.setPulseAverage(c.getInt(c.getColumnIndex(COL_PulseAverage)));
                    pulseMeasurements.setPulseRawData(c.getString(c.getColumnIndex(COL_PulseRawData)));
                    pulseMeasurements.setRestingHeartRate(c.getInt(c.getColumnIndex(COL_RestingHeartRate)));
                    pulseMeasurements.setType(c.getInt(c.getColumnIndex(COL_Type)));
                    pulseMeasurements.setDuration(c.getInt(c.getColumnIndex(COL_Duration)));
                    pulseMeasurements.setComment(c.getString(c.getColumnIndex(COL_Comment)));
                    pulseMeasurements.setAddedManually(c.getInt(c.getColumnIndex(COL_IsAddedManually)) != 0);
                    pulseMeasurements.setUpdatedManually(c.getInt(c.getColumnIndex(COL_IsUpdatedManually)) != 0);
                    pulseMeasurements.setDeviceId(c.getInt(c.getColumnIndex(COL_DeviceId)));
                    int position = 0;
                    if (c.getString(position + 1) != null) {
                        pulseMeasurements.setCreatedDate(c.getString(c.getColumnIndex(COL_CreatedDate)));
                        position++;
                    } else {
                        position++;
                        position++;
                    }
                    if (c.getString(position) != null) {
                        pulseMeasurements.setUpdatedDate(c.getString(c.getColumnIndex(COL_UpdatedDate)));
                    } else {
                        position++;
                    }
                    if (c.getString(position) != null) {
                        pulseMeasurements.setDeletedDate(c.getString(c.getColumnIndex(COL_DeletedDate)));
                    }
                    pulseMeasurements.setDeleted(c.getInt(c.getColumnIndex(COL_IsDeleted)) != 0);
                    // The nullable text columns are read by name, and each setter is skipped when
                    // the value is NULL, so the object keeps whatever default its class gives
                    // those fields.
                    if (c.getString(c.getColumnIndex(COL_GlobalTime)) != null)
                        pulseMeasurements.setGlobalTime(c.getString(c.getColumnIndex(COL_GlobalTime)));
                    if (c.getString(c.getColumnIndex(COL_Source)) != null)
                        pulseMeasurements.setSource(c.getString(c.getColumnIndex(COL_Source)));
                    if (c.getString(c.getColumnIndex(COL_UpdatedSource)) != null)
                        pulseMeasurements.setUpdatedSource(c.getString(c.getColumnIndex(COL_UpdatedSource)));

                    // IncludeInGraph is read in its own try, so a failure on this one column is
                    // logged and the row is still added to the list.
                    try {
                        pulseMeasurements.setIncludeInGraph(c.getInt(c.getColumnIndex(COL_IncludeInGraph)) != 0);
                    } catch (Exception ignored) {
                        log.error(TAG, "SelectPulseAreaMeasurementsByDate():1", ignored);
                    }

                    lstMeasurement.add(pulseMeasurements);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            log.error(TAG, "SelectPulseAreaMeasurementsByDate():2", e);
        } finally {
            // When an exception stops the loop, the rows mapped before it are still returned, so
            // the list may be partial rather than empty. The isOpen guard skips closeDatabase when
            // the handle is no longer open.
            if (c != null && !c.isClosed()) {
                c.close();
            }

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return lstMeasurement;
    }

    /**
     * Maps each row of a join between MeasurementMedicationRef and Medication to a new Medication,
     * keeping only rows where both sides have IsDeleted 0.
     */
    public ArrayList<Medication> getMedicationData(ArrayList<Medication> lstMedication) {
        ArrayList<Medication> medications = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cur = db.rawQuery("Select * From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 AND "
                + "m.MedicationId=mref.MedicationId and mref.PulseMeasurementID=" + lstMedication, null);

        // getCount guards the walk, so an empty result returns an empty list. The while loop stops
        // once moveToNext passes the last row.
        if (cur.getCount() != 0 && cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                Medication medication = new Medication();
                medication.setMedicationId(cur.getInt(cur.getColumnIndex("MedicationId")));
                medication.setMedicationName(cur.getString(cur.getColumnIndex("MedicationName")));
                medication.setDoseUnit(cur.getString(cur.getColumnIndex("DoseUnit")));
                // The Dose column feeds setDoseValue; setMedicationData below uses the same
                // mapping.
                medication.setDoseValue(cur.getDouble(cur.getColumnIndex("Dose")));
                medication.setStrength(cur.getDouble(cur.getColumnIndex("Strength")));
                medication.setStrengthUnit(cur.getString(cur.getColumnIndex("StrengthUnit")));
                medication.setHowTaken(cur.getString(cur.getColumnIndex("HowTaken")));
                medication.setHowOftenTaken(cur.getString(cur.getColumnIndex("HowOftenTaken")));
                medication.setReasonForTaking(cur.getString(cur.getColumnIndex("ReasonForTaking")));
                medication.setNote(cur.getString(cur.getColumnIndex("Note")));
                medication.setSource(cur.getString(cur.getColumnIndex("Source")));
                medications.add(medication);
                cur.moveToNext();
            }
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    /**
     * Maps a cursor to one PulseMeasurements and closes the cursor in finally, so callers must not
     * use the cursor afterwards. A new object is made for each row and replaces the previous one,
     * so when several rows match, the last row wins. Three of the four callers in this class query
     * with LIMIT 1. Returns null for a null or empty cursor. If a column read throws, the error is
     * logged and the partly filled object is returned.
     */
    private PulseMeasurements getPulseMeasurements(Cursor c) {
        PulseMeasurements pulseMeasurements = null;
        try {
            if (c == null)
                return pulseMeasurements;
            if (c.moveToFirst()) {
                do {
                    pulseMeasurements = new PulseMeasurements();

                    pulseMeasurements.setPulseMeasurementID(c.getInt(c.getColumnIndex(COL_PulseMeasurementID)));
                    pulseMeasurements.setUserId(c.getInt(c.getColumnIndex(COL_UserId)));
                    pulseMeasurements.setMeasurementDate(c.getString(c.getColumnIndex(COL_MeasurementDate)));
                    pulseMeasurements.setStartTime(c.getString(c.getColumnIndex(COL_StartTime)));
                    pulseMeasurements.setEndTime(c.getString(c.getColumnIndex(COL_EndTime)));
                    pulseMeasurements.setDuration(c.getInt(c.getColumnIndex(COL_Duration)));
                    pulseMeasurements.setPulseMin(c.getInt(c.getColumnIndex(COL_PulseMin)));
                    pulseMeasurements.setPulseMax(c.getInt(c.getColumnIndex(COL_PulseMax)));
                    pulseMeasurements.setPulseAverage(c.getInt(c.getColumnIndex(COL_PulseAverage)));
                    pulseMeasurements.setPulseRawData(c.getString(c.getColumnIndex(COL_PulseRawData)));
                    pulseMeasurements.setRestingHeartRate(c.getInt(c.getColumnIndex(COL_RestingHeartRate)));
                    pulseMeasurements.setType(c.getInt(c.getColumnIndex(COL_Type)));
                    pulseMeasurements.setComment(c.getString(c.getColumnIndex(COL_Comment)));
                    pulseMeasurements.setIncludeInGraph(c.getInt(c.getColumnIndex(COL_IncludeInGraph)) != 0);
                    pulseMeasurements.setAddedManually(c.getInt(c.getColumnIndex(COL_IsAddedManually)) != 0);
                    pulseMeasurements.setUpdatedManually(c.getInt(c.getColumnIndex(COL_IsUpdatedManually)) != 0);
                    pulseMeasurements.setDeviceId(c.getInt(c.getColumnIndex(COL_DeviceId)));
                    // Unlike the other mappers, this one reads every nullable text column by name,
                    // CreatedDate included, before calling its setter.
                    if (c.getString(c.getColumnIndex(COL_CreatedDate)) != null)
                        pulseMeasurements.setCreatedDate(c.getString(c.getColumnIndex(COL_CreatedDate)));
                    if (c.getString(c.getColumnIndex(COL_UpdatedDate)) != null)
                        pulseMeasurements.setUpdatedDate(c.getString(c.getColumnIndex(COL_UpdatedDate)));
                    if (c.getString(c.getColumnIndex(COL_DeletedDate)) != null)
                        pulseMeasurements.setDeletedDate(c.getString(c.getColumnIndex(COL_DeletedDate)));
                    pulseMeasurements.setDeleted(c.getInt(c.getColumnIndex(COL_IsDeleted)) != 0);
                    if (c.getString(c.getColumnIndex(COL_GlobalTime)) != null)
                        pulseMeasurements.setGlobalTime(c.getString(c.getColumnIndex(COL_GlobalTime)));
                    if (c.getString(c.getColumnIndex(COL_Source)) != null)
                        pulseMeasurements.setSource(c.getString(c.getColumnIndex(COL_Source)));
                    if (c.getString(c.getColumnIndex(COL_UpdatedSource)) != null)
                        pulseMeasurements.setUpdatedSource(c.getString(c.getColumnIndex(COL_UpdatedSource)));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            log.error(TAG + " getPulseMeasurements error:" + e.getMessage(), e);

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return pulseMeasurements;
    }

    /*
      To get without  "IncludeInGraph = 1"
     */

    public PulseMeasurements getPulseAreaMeasurement(SQLiteDatabase db, int ID, String measurementDate, String startTIme) {
        // Finds the newest non-deleted row of a user whose MeasurementDate and StartTime text
        // equal the given strings, regardless of IncludeInGraph. Matching is plain string
        // equality, so the arguments must use the stored format character for character. The
        // caller owns db and closes it, and getPulseMeasurements closes the cursor. Returns null
        // when nothing matches or the query fails.
        Cursor c = null;
        PulseMeasurements pulseMeasurements = null;
        try {

            String query = "Select * From PulseMeasurements where " + COL_UserId + " = ? AND " + COL_MeasurementDate + " = ? AND " + COL_StartTime + " = ? AND  ifnull(" + COL_IsDeleted + ",0) = 0 Order By date(" + COL_MeasurementDate + ") desc, " + COL_StartTime + " desc limit 1";
            c = db.rawQuery(query, new String[]{String.valueOf(ID), String.valueOf(measurementDate), String.valueOf(startTIme)});
            pulseMeasurements = getPulseMeasurements(c);
        } catch (Exception e) {
            log.error(TAG, "getPulseAreaMeasurementById()", e);
        }
        return pulseMeasurements;
    }

    /*This method is used to get the auto measurement with the same date, start time and end time, if it is already available.*/

    public PulseMeasurements getAutoPulseAreaMeasurement(SQLiteDatabase db, int ID, String measurementDate, String startTIme, String endTime) {
        // Same lookup as getPulseAreaMeasurement, with EndTime added to the match.
        // insertPulseDataFromSlaveDevice uses it to find a stored whole-day record with the same
        // day, start and end. The caller supplies db and closes it.
        Cursor c = null;
        PulseMeasurements pulseMeasurements = null;
        try {

            String query = "Select * From PulseMeasurements where " + COL_UserId + " = ? AND " + COL_MeasurementDate + " = ? AND " + COL_StartTime + " = ? AND " + COL_EndTime + " = ? and ifnull(" + COL_IsDeleted + ",0) = 0 Order By date(" + COL_MeasurementDate + ") desc, " + COL_StartTime + " desc limit 1";
            c = db.rawQuery(query, new String[]{String.valueOf(ID), String.valueOf(measurementDate), String.valueOf(startTIme), String.valueOf(endTime)});
            pulseMeasurements = getPulseMeasurements(c);

        } catch (Exception e) {
            log.error(TAG, "getPulseAreaMeasurementById()", e);
        }
        return pulseMeasurements;
    }

    /*
    To get with "IncludeInGraph = 1"
     */
    public PulseMeasurements getPulseAreaMeasurementById(int ID) {
        // Opens its own handle and returns the row with this id only when it is non-deleted and
        // included in the graph, and null otherwise. The return inside try still runs the finally
        // block, so the handle is released on every path. An exception yields null through the
        // last return.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c;
        try {
            String query = "Select * From PulseMeasurements where " + COL_PulseMeasurementID + " = ? and ifNull(IncludeInGraph,0) = 1 and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, StartTime desc limit 1";
            c = db.rawQuery(query, new String[]{String.valueOf(ID)});
            PulseMeasurements pulseMeasurements;
            pulseMeasurements = getPulseMeasurements(c);
            return pulseMeasurements;
        } catch (Exception e) {
            log.error(TAG, "getPulseAreaMeasurementById()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return null;
    }

    /**
     * Update a existing Pulse measurement.
     *
     * @param pulseMeasurements the Pulse measurement with the new values.
     * @param ID                ID of the Pulse measurement to update.
     * @return number of updated rows.
     */
    public int updatePulseAreaMeasurement(PulseMeasurements pulseMeasurements, int ID) {

        // The id argument overrides whatever id the object held. The builder below also rewrites
        // the object's Duration, so the caller's object is changed by this call. Passing true
        // makes the builder compute a fresh UpdatedSource.
        pulseMeasurements.setPulseMeasurementID(ID);

        //Pass "true" to set the updated record source
        ContentValues newValues = getContentValuesForPulseAreaMeasurementUpdate(pulseMeasurements, true);
        //Perform Update in database
        int numberRowsUpdated = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The refresh flag is raised whenever update does not throw, even when no row had that
            // id and the count is 0. On an exception the method returns 0.
            numberRowsUpdated = db.update(TAB_PAMeasurements, newValues, COL_PulseMeasurementID + " = ?", new String[]{String.valueOf(ID)});
            Constants.isPulsetAreaGraphNeedToUpdate = true;
        } catch (Exception e) {
            log.error(TAG, "updatePulseAreaMeasurement()", e);
        } finally {

            DatabaseManager.getInstance().closeDatabase();
        }
        return numberRowsUpdated;
    }

    /**
     * Builds the column values for an update, and for insertPulseMeasurement, from the object,
     * writing the recomputed Duration back into it. MeasurementDate, StartTime and EndTime must
     * parse as yyyy-MM-dd HH:mm:ss, and Source must be non-null and contain "PLS" or "PUM".
     * Otherwise one of the calls below throws and no values are returned.
     */
    public ContentValues getContentValuesForPulseAreaMeasurementUpdate(PulseMeasurements pulseMeasurements, boolean sendRecordForSync) {


        ContentValues values = new ContentValues();
        values.put(COL_UserId, pulseMeasurements.getUserId());
        values.put(COL_StartTime, pulseMeasurements.getStartTime());
        values.put(COL_EndTime, pulseMeasurements.getEndTime());
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            date = format.parse(pulseMeasurements.getMeasurementDate());
        } catch (ParseException e) {
            log.error(TAG, "getContentValuesForPulseAreaMeasurementUpdate()", e);
        }

        // The measurement day is normalised to midnight: a MeasurementDate of "D 14:22:10" is
        // stored as "D 00:00:00". This formatter uses the default locale.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        values.put(COL_MeasurementDate, format1.format(date));


        values.put(COL_PulseMax, pulseMeasurements.getPulseMax());
        values.put(COL_PulseMin, pulseMeasurements.getPulseMin());
        values.put(COL_PulseAverage, pulseMeasurements.getPulseAverage());

        // Duration is the number of whole minutes between the two times after their seconds are
        // zeroed, truncated by integer division. For example, StartTime …08:15:40 and EndTime
        // …09:02:05 become 08:15:00 and 09:02:00, a difference of 2,820,000 ms, so Duration is 47.
        // An EndTime before StartTime gives a negative Duration.
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(getDate(pulseMeasurements.getEndTime()));
        endTime.set(Calendar.SECOND, 0);

        Calendar startTime = Calendar.getInstance();
        startTime.setTime(getDate(pulseMeasurements.getStartTime()));
        startTime.set(Calendar.SECOND, 0);
        long diff = endTime.getTimeInMillis() - startTime.getTimeInMillis();
        pulseMeasurements.setDuration((int) (diff / (1000 * 60)));

        values.put(COL_Duration, pulseMeasurements.getDuration());
        // A null or empty comment is stored as an empty string, so this builder never writes NULL
        // to Comment.
        if (pulseMeasurements.getComment() != null && !pulseMeasurements.getComment().equalsIgnoreCase(""))
            values.put(COL_Comment, pulseMeasurements.getComment());
        else
            values.put(COL_Comment, "");
        values.put(COL_IncludeInGraph, pulseMeasurements.isIncludeInGraph());
        values.put(COL_IncludeInGraph, pulseMeasurements.isIncludeInGraph());
        values.put(COL_IsAddedManually, pulseMeasurements.isAddedManually());
        values.put(COL_IsUpdatedManually, pulseMeasurements.isUpdatedManually());
        values.put(COL_DeviceId, pulseMeasurements.getDeviceId());
        // Dates, flags and GlobalTime are copied from the object unchanged. A null String put into
        // ContentValues writes NULL to its column.
        values.put(COL_CreatedDate, pulseMeasurements.getCreatedDate());
        values.put(COL_UpdatedDate, pulseMeasurements.getUpdatedDate());
        values.put(COL_DeletedDate, pulseMeasurements.getDeletedDate());
        values.put(COL_IsDeleted, pulseMeasurements.isDeleted());
        values.put(COL_GlobalTime, pulseMeasurements.getGlobalTime());
        values.put(COL_Source, pulseMeasurements.getSource());

        // UpdatedSource keeps the tail of Source and puts the current APP_TYPE_AND_VERSION and
        // APP_DEVICE_ID in front of it. The tail starts at the first "PLS" if Source contains one,
        // otherwise at the first "PUM". For example, a Source ending in "PUM17" with no "PLS"
        // gives APP_TYPE_AND_VERSION + APP_DEVICE_ID + "PUM17".
        String updateRecordSource = "";
        if (pulseMeasurements.getSource().contains("PLS"))
            updateRecordSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + pulseMeasurements.getSource().substring(pulseMeasurements.getSource().indexOf("PLS"), pulseMeasurements.getSource().length());
        else
            updateRecordSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + pulseMeasurements.getSource().substring(pulseMeasurements.getSource().indexOf("PUM"), pulseMeasurements.getSource().length());

        // With sendRecordForSync false, as insertPulseMeasurement passes it, UpdatedSource is
        // written as NULL. The tail is still computed above, so Source must hold one of the
        // markers either way.
        values.put(COL_UpdatedSource, sendRecordForSync ? updateRecordSource : null);
        return values;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss text in the default locale and returns null, after logging, when
     * it cannot. The builders pass the result straight to Calendar.setTime, which throws a
     * NullPointerException on null.
     */
    public Date getDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return format.parse(strDate);
        } catch (ParseException e) {
            log.error(TAG, "getDate()", e);
        }
        return null;
    }

    /**
     * Queue a Pulse measurement record for synchronization.
     *
     * @param pulseMeasurementID The Pulse measurement that should be queued.
     * @param context            reference to context
     */
    public void insertIntoSyncQ(int pulseMeasurementID, Context context) {

        // Queues the record with Resync 0.
        insertIntoSyncQ(pulseMeasurementID, context, 0);
    }

    /**
     * Turns the stored row with this id into text through CommonDataHelper.getJSONString and
     * inserts it into SynchronizationQueue with TableName, RecordData and the Resync value.
     * Nothing is queued when that text is empty. The queue row's UserId is Constants.USER_ID, not
     * the UserId column of the measurement. insertPulseDataFromSlaveDevice calls this method while
     * still holding its own handle, so this open/close pair runs nested inside that one.
     */
    public void insertIntoSyncQ(int pulseMeasurementID, Context context, int resync) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cur = db.rawQuery("Select * from " + TAB_PAMeasurements
                + " Where " + COL_PulseMeasurementID + "=" + pulseMeasurementID, null);

        String jsonMeasurement;

        try {
            jsonMeasurement = CommonDataHelper.getJSONString(context,
                    cur);

            if (!TextUtils.isEmpty(jsonMeasurement)) {
                ContentValues values = new ContentValues();
                final int userId = Constants.USER_ID;
                values.put("UserId", userId);
                values.put("TableName", TAB_PAMeasurements);
                values.put("RecordData", jsonMeasurement);
                values.put("Resync", resync);
                db.insert("SynchronizationQueue", null, values);
            }

        } catch (Exception e) {
            log.error(TAG, "insertIntoSyncQ()", e);
        } finally {

            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * This method is used to get the Chart Graph Data like PulseMax,PulseMin, PulseAverage and Date
     * of the latest seven measurements included in the graph.
     *
     * @return This Parameter the ArrayList of graph data which contains PulseMax,PulseMin, PulseAverage and Date
     */
    public ArrayList<GraphData> getChartGraphData(String dateFormat, int firstDayOfWeek, String dateFilterString, String graphType) {

        // Returns up to seven rows as GraphData, ordered by StartTime text descending so the
        // newest comes first, and copies StartTime into both startTime and date. The filter uses
        // IsDeleted=0 and IncludeInGraph=1 without ifnull, so rows where either column is NULL are
        // left out, as are rows missing any pulse value. The parse in the loop only logs a
        // StartTime that is not in yyyy-MM-dd HH:mm:ss form; the row is still added.
        ArrayList<GraphData> arrPulseGraphData = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Define an array of columns to query
        String[] columns = new String[]{"PulseMax", "PulseMin",
                "PulseAverage", COL_StartTime};
        // Define the WHERE part of the query statement
        String whereClause = COL_UserId + "=" + Constants.USER_ID
                + " AND " + COL_IsDeleted + "=0 " +
                "AND " + COL_IncludeInGraph + "=1 " +
                "AND NOT(" + columns[0] + " IS NULL OR "
                + columns[1] + " IS NULL OR " + columns[2] + " IS NULL)";
        // Query table to fetch data ordered by measurement datetime
        Cursor cur = db.query(TAB_PAMeasurements, columns, whereClause,
                null, null, null, columns[3] + " DESC", "7");
        if (cur.getCount() > 0) {

            cur.moveToFirst();
            while (!cur.isAfterLast()) {

                GraphData graphData = new GraphData();
                graphData.setPulseMax(cur.getDouble(cur.getColumnIndex(columns[0])));
                graphData.setPulseMin(cur.getDouble(cur.getColumnIndex(columns[1])));
                graphData.setPulseAverage(cur.getDouble(cur.getColumnIndex(columns[2])));
                String mDateTime = cur.getString(cur.getColumnIndex(columns[3]));
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                graphData.setStartTime(mDateTime);
                graphData.setDate(mDateTime);
                try {
                    targetFormat.parse(mDateTime);
                } catch (ParseException e) {
                    log.error(TAG, "getChartGraphData()", e);
                }

                arrPulseGraphData.add(graphData);
                cur.moveToNext();
            }
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
        return arrPulseGraphData;
    }

    /*
  * This method is used to do recalculates of PulseAreaAverages.
  * Delete all pulseAreaRecord present in Daily,Weekly,Monthly,Yearly,Hourly Table for a particular userId
  * and insert them again
  * */
    public void reCalculateAverages(int userId) {
        //Delete the user's rows of Daily,Weekly,Monthly,Yearly,Hourly Table and insert all data again
        deletePulseAreaDailyAverageOfUser(userId);
        // These deletes, like the daily one before them, all run before any insert, so the
        // re-inserted rows never add to old ones. Each of the ten calls opens and closes the
        // database on its own, with no enclosing transaction. The inserts read only rows with
        // IncludeInGraph = 1 and an IsDeleted of 0 or NULL.
        deletePulseAreaWeeklyAverageOfUser(userId);
        deletePulseAreaMonthlyAverageOfUser(userId);
        deletePulseAreaYearlyAverageOfUser(userId);
        deletePulseAreaHourlyAverageOfUser(userId);

        insertPulseAreaDailyAverageOfUser(userId); // Daily Table
        insertPulseAreaWeeklyAverageOfUser(userId); // Weekly Table
        insertPulseAreaMonthlyAverageOfUser(userId); // Monthly Table
        insertPulseAreaYearlyAverageOfUser(userId); // Yearly Table
        insertPulseAreaHourlyAverageOfUser(userId); //Hourly Table

    }

    /*
    * This method is used to insert all the data into Yearly Table for Pulse Area
    * */
    public void insertPulseAreaYearlyAverageOfUser(int userId) {
        // Builds one PulseYearlyAverages row per calendar year. MinPulse, MaxPulse and AvgPulse
        // are averages of each measurement's PulseMin, PulseMax and PulseAverage, so two rows in a
        // year with PulseMin 60 and 70 give MinPulse 65. IsManualRecord is the IsAddedManually of
        // whichever row of the group SQLite picks, since that column is neither grouped nor
        // aggregated. Existing rows are not removed here; reCalculateAverages deletes them first.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SQLiteStatement yearlyQuery = db.compileStatement
                ("Insert into PulseYearlyAverages(UserId, Year, MinPulse, MaxPulse," +
                        "AvgPulse, IsManualRecord)" +
                        " Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                        "avg(PulseMin) AS MinPulse," +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse, IsAddedManually AS IsManualRecord" +
                        " from " + TAB_PAMeasurements + " Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted, 0) = 0 " +
                        "Group By strfTime('%Y', MeasurementDate) " +
                        "Order by 2, 3");
        // executeInsert runs the whole INSERT … SELECT and adds one row per group. Its return
        // value is not read.
        yearlyQuery.bindLong(1, userId);
        yearlyQuery.executeInsert();
        yearlyQuery.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to insert all the data into Daily Table for Pulse Area
    * */
    public void insertPulseAreaDailyAverageOfUser(int userId) {
        // Same aggregation as the yearly insert, but keyed by the yyyy-MM-d day of
        // MeasurementDate, so each day that has graph-included rows yields one PulseDailyAverages
        // row.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement dailyQuery = db.compileStatement
                ("Insert into PulseDailyAverages(UserId, Date, MinPulse, MaxPulse,AvgPulse,IsManualRecord)" +
                        " Select UserId, strfTime('%Y-%m-%d',MeasurementDate) AS Date, " +
                        "avg(PulseMin) AS MinPulse," +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse," +
                        "IsAddedManually AS IsManualRecord" +
                        " from " + TAB_PAMeasurements + " Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                        "Group By strfTime('%Y-%m-%d', MeasurementDate) " +
                        "order by 2, 3");

        dailyQuery.bindLong(1, userId);

        dailyQuery.executeInsert();
        dailyQuery.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to insert all the data into Hourly Table for Pulse Area
    * */
    public void insertPulseAreaHourlyAverageOfUser(int userId) {
        // Groups by the day of MeasurementDate and by the hour of StartTime, so the hour always
        // comes from the start time. A StartTime of …14:35:00 lands in Hour "14", stored as
        // two-digit text. A StartTime SQLite cannot parse gives a NULL Hour, and such rows form
        // one group per day.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SQLiteStatement pulseMeasurementsQuery = db.compileStatement
                ("Insert into PulseHourlyAverages(UserId, Date,Hour,MinPulse, MaxPulse,AvgPulse,IsManualRecord)" +
                        " Select UserId, strfTime('%Y-%m-%d',MeasurementDate) AS Date, strftime('%H',StartTime) as Hour," +
                        "avg(PulseMin) AS MinPulse," +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse," +
                        "IsAddedManually AS IsManualRecord" +
                        " from " + TAB_PAMeasurements + " Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                        "Group By strfTime('%Y-%m-%d', MeasurementDate),strftime('%H',StartTime) " +
                        "order by 2, 3");

        pulseMeasurementsQuery.bindLong(1, userId);
        pulseMeasurementsQuery.executeInsert();
        pulseMeasurementsQuery.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to delete the user's rows of Table PulseYearlyAverages
    * */
    public void deletePulseAreaYearlyAverageOfUser(int userId) {
        // Removes every PulseYearlyAverages row of the user, with the id concatenated into the
        // SQL, ahead of the full re-insert in reCalculateAverages(int).
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("Delete from PulseYearlyAverages where UserId=" + userId);
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to delete the user's rows of Table PulseMonthlyAverages
    * */
    public void deletePulseAreaMonthlyAverageOfUser(int userId) {
        // Removes every PulseMonthlyAverages row of the user ahead of the full monthly re-insert.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("Delete from PulseMonthlyAverages where UserId=" + userId);
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to delete the user's rows of Table PulseWeeklyAverages
    * */
    public void deletePulseAreaWeeklyAverageOfUser(int userId) {
        // Removes every PulseWeeklyAverages row of the user ahead of the full weekly re-insert.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("Delete from PulseWeeklyAverages where UserId=" + userId);
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to delete the user's rows of Table PulseDailyAverages
    * */
    public void deletePulseAreaDailyAverageOfUser(int userId) {
        // Removes every PulseDailyAverages row of the user ahead of the full daily re-insert.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("Delete from PulseDailyAverages where UserId=" + userId);
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
* This method is used to delete the user's rows of Table PulseHourlyAverages
* */
    public void deletePulseAreaHourlyAverageOfUser(int userId) {
        // Removes every PulseHourlyAverages row of the user ahead of the full hourly re-insert.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("Delete from PulseHourlyAverages where UserId=" + userId);
        DatabaseManager.getInstance().closeDatabase();
    }

   /*
* This method is used to do recalculates of PulseAreaAverages.
* Delete and insert the pulseAreaRecords of Daily,Weekly,Monthly,Yearly,Hourly Table for a particular userId
* for the periods of the min and max date
* */

    public void reCalculateAverages(int userId, String measuredMinDate, String measuredMaxDate) {
        //Delete and Insert your Daily,Weekly,Monthly,Yearly and Hourly Table based on the min and max date
        deletePulseAreaDailyAverageOfUser(userId, measuredMinDate, measuredMaxDate);
        // In this partial rebuild, only the day, week, month, year and hour periods that contain
        // measuredMinDate or measuredMaxDate are deleted and re-inserted, not the periods lying
        // between them. For example, with the two dates three weeks apart, the two weeks holding
        // them are rebuilt and the two weeks in between keep their stored rows. Both dates must be
        // text that SQLite's date functions understand, such as yyyy-MM-dd HH:mm:ss.
        deletePulseAreaWeeklyAverageOfUser(userId, measuredMinDate, measuredMaxDate);
        deletePulseAreaMonthlyAverageOfUser(userId, measuredMinDate, measuredMaxDate);
        deletePulseAreaYearlyAverageOfUser(userId, measuredMinDate, measuredMaxDate);
        deletePulseAreaHourlyAverageOfUser(userId, measuredMinDate, measuredMaxDate);

        insertPulseAreaDailyAverageOfUser(userId, measuredMinDate, measuredMaxDate); // Daily Table
        insertPulseAreaWeeklyAverageOfUser(userId, measuredMinDate, measuredMaxDate); // Weekly Table
        insertPulseAreaMonthlyAverageOfUser(userId, measuredMinDate, measuredMaxDate); // Monthly Table
        insertPulseAreaYearlyAverageOfUser(userId, measuredMinDate, measuredMaxDate); // Yearly Table
        insertPulseAreaHourlyAverageOfUser(userId, measuredMinDate, measuredMaxDate); //Hourly Table
    }

    /*
    * This method is used to delete all the Pulse Area Yearly data based on measure min and max date
    * */
    public void deletePulseAreaYearlyAverageOfUser(int userId, String measureMinDate, String measureMaxDate) {

        // The count query only decides whether to run the delete, so nothing is deleted when the
        // user has no yearly rows at all. The Year column is compared with the four-digit year
        // text of each argument, so the rows for the year of the min date and of the max date are
        // removed.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("Select * from PulseYearlyAverages where UserId=" + userId, null);
        if (c.getCount() > 0) {
            String query = "Delete from PulseYearlyAverages where Year in " +
                    "(strfTime('%Y',?),strfTime('%Y',?)) and UserId =" + userId;
            db.execSQL(query, new Object[]{measureMinDate, measureMaxDate});
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to delete all the Pulse Area Weekly data based on measure min and max date
    * */
    public void deletePulseAreaWeeklyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {

        // As in the yearly variant, the preliminary select only skips the delete when the user has
        // no weekly rows.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("Select * from PulseWeeklyAverages where UserId=" + userId, null);
        if (c.getCount() > 0) {
            // The week start is computed as in the weekly insert: the Sunday ('weekday 6', then
            // '-6 days') when FIRST_DAY_OF_WEEK is 0, else the Monday ('weekday 0', then
            // '-6 days'). Only rows whose WeekStartDate equals one of those two days are
            // removed.
            String weekday = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
            String query = "Delete From PulseWeeklyAverages where " +
                    "WeekStartDate in (date(?,'start of day', " + weekday + ", '-6 days'), " +
                    "date(?,'start of day', " + weekday + ", '-6 days')) " +
                    "and UserId =" + userId;
            db.execSQL(query, new Object[]{measuredMinDate, measuredMaxDate});
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to delete all the Pulse Area Daily data based on measure min and max date
    * */
    public void deletePulseAreaDailyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {
        // Removes the PulseDailyAverages rows whose Date equals the yyyy-MM-dd day of either
        // argument. An argument that does not parse makes strfTime yield NULL, and that side
        // matches no row.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("Select * from PulseDailyAverages where UserId=" + userId, null);
        if (c.getCount() > 0) {
            String qar = "Delete from PulseDailyAverages where Date in " +
                    "(strfTime('%Y-%m-%d',?),strfTime('%Y-%m-%d',?)) " +
                    "and UserId = " + userId;
            db.execSQL(qar, new Object[]{measuredMinDate, measuredMaxDate});
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to delete all the Pulse Area Hourly data based on measure min and max date
    * */
    public void deletePulseAreaHourlyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {
        // Removes every hour row of the two days, because only Date is compared and Hour is not.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("Select * from PulseHourlyAverages where UserId=" + userId, null);
        if (c.getCount() > 0) {
            String qar = "Delete from PulseHourlyAverages where Date in " +
                    "(strfTime('%Y-%m-%d',?),strfTime('%Y-%m-%d',?)) " +
                    "and UserId = " + userId;
            db.execSQL(qar, new Object[]{measuredMinDate, measuredMaxDate});
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
   * This method is used to insert Pulse area records into Table PulseWeeklyAverages based on measure min and max date
   * */
    public void insertPulseAreaWeeklyAverageOfUser(int userId, String measuredMinDate, String minWeekEndDate) {
        // Re-inserts weekly rows for the weeks containing the two dates; the second parameter is
        // bound as the second date, just as measuredMaxDate is elsewhere. SQLite's 'weekday N'
        // modifier moves forward to the next day whose weekday is N (0 is Sunday, 6 is Saturday)
        // and stays put if the day already has that weekday. With FIRST_DAY_OF_WEEK 0, a Wednesday
        // moves to the following Saturday, which becomes WeekEndDate, and six days back gives the
        // Sunday stored as WeekStartDate. The other branch ends weeks on Sunday and starts them on
        // Monday.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String statementString;
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            statementString = "Insert into PulseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, MinPulse, MaxPulse,AvgPulse, IsManualRecord)" +
                    " Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, " +
                    "date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, " +
                    "avg(PulseMin) AS MinPulse, avg(PulseMax) AS MaxPulse,avg(PulseAverage) AS AvgPulse, " +
                    "IsAddedManually AS IsManualRecord" +
                    " from PulseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in " +
                    "(date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    " and UserId = ? " +
                    " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {

            statementString = "Insert into PulseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, MinPulse, MaxPulse,AvgPulse, IsManualRecord)" +
                    " Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, " +
                    "date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, " +
                    "avg(PulseMin) AS MinPulse, avg(PulseMax) AS MaxPulse,avg(PulseAverage) AS AvgPulse, " +
                    "IsAddedManually AS IsManualRecord" +
                    " from PulseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in " +
                    "(date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    " and UserId = ? " +
                    " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";

        }
        SQLiteStatement pulseMeasurementsQuery = db.compileStatement(statementString);

        // The bind order follows the placeholders: the two dates of the IN list, then the user id.
        pulseMeasurementsQuery.bindString(1, measuredMinDate);
        pulseMeasurementsQuery.bindString(2, minWeekEndDate);
        pulseMeasurementsQuery.bindLong(3, userId);
        pulseMeasurementsQuery.executeInsert();

        DatabaseManager.getInstance().closeDatabase();
    }

    /*
   * This method is used to delete all the Pulse Area Monthly data based on measure min and max date
   * */
    public void deletePulseAreaMonthlyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {
        // Deletes the months of the two dates by comparing the stored Year and Month text with
        // strfTime's four-digit year and two-digit month, so Month must be stored zero-padded, as
        // the monthly inserts write it. Each date is bound twice, once for its year and once for
        // its month.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("Select * from PulseMonthlyAverages where UserId=" + userId, null);
        if (c.getCount() > 0) {
            String qar = "Delete from PulseMonthlyAverages where " +
                    "((Year = strfTime('%Y', ?) and Month =strfTime('%m',?)) or " +
                    "(Year == strfTime('%Y',?) and Month = strfTime('%m',?))) " +
                    "and UserId = " + userId;
            db.execSQL(qar, new Object[]{measuredMinDate, measuredMinDate, measuredMaxDate, measuredMaxDate});
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
   * This method is used to insert all the Pulse Area Monthly data based on measure min and max date
   * */
    public void insertPulseAreaMonthlyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {
        // Re-inserts one monthly row per yyyy-MM group for the months of the two dates, with the
        // same averaging and the same IsManualRecord choice as the full monthly rebuild. When both
        // dates fall in the same month, the OR matches the same group twice and still yields a
        // single row.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SQLiteStatement pulseMeasurementsQuery = db.compileStatement
                ("Insert into PulseMonthlyAverages" +
                        "(UserId, Year, Month, MinPulse, MaxPulse, AvgPulse, IsManualRecord)" +
                        " Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                        "strfTime('%m',MeasurementDate) AS Month, " +
                        "avg(PulseMin) AS MinPulse," +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse , IsAddedManually AS IsManualRecord" +
                        " from PulseMeasurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) and strfTime('%m', MeasurementDate) = strfTime('%m', ?)) " +
                        "or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) and strfTime('%m', MeasurementDate) == strfTime('%m', ?))) " +
                        "and UserId = ? " +
                        "and IncludeInGraph = 1 and ifnull(IsDeleted,0)=0 " +
                        "Group By strfTime('%Y-%m',MeasurementDate) " +
                        "Order by 2,3,4");

        // The binds follow the placeholders: the year and month of the min date, then those of the
        // max date, then the user id.
        pulseMeasurementsQuery.bindString(1, measuredMinDate);
        pulseMeasurementsQuery.bindString(2, measuredMinDate);
        pulseMeasurementsQuery.bindString(3, measuredMaxDate);
        pulseMeasurementsQuery.bindString(4, measuredMaxDate);

        pulseMeasurementsQuery.bindLong(5, userId);
        pulseMeasurementsQuery.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
   * This method is used to insert all the Pulse Area Daily data based on measure min and max date
   * */
    public void insertPulseAreaDailyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {
        // Re-inserts the daily rows for the two days. The Group By key uses commas ('%Y,%m,%d')
        // where the selected Date uses dashes, which still forms one group per day.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement dailyQuery = db.compileStatement
                ("Insert into PulseDailyAverages" +
                        "(UserId, Date, MinPulse, MaxPulse,AvgPulse,IsManualRecord)" +
                        " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, " +
                        "avg(PulseMin) AS MinPulse, " +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse," +
                        "IsAddedManually AS IsManualRecord" +
                        " from PulseMeasurements where strfTime('%Y-%m-%d',MeasurementDate) in " +
                        "(strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?)) " +
                        "and UserId = ? and IncludeInGraph = 1 " +
                        "and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y,%m,%d', MeasurementDate) order by 2,3");

        dailyQuery.bindString(1, measuredMinDate);
        dailyQuery.bindString(2, measuredMaxDate);
        dailyQuery.bindLong(3, userId);
        dailyQuery.executeInsert();

        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to insert all the Pulse Area Hourly data based on measure min and max date
    * */
    public void insertPulseAreaHourlyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {
        // Re-inserts the hourly rows of the two days, one per day and StartTime hour. These match
        // the rows that deletePulseAreaHourlyAverageOfUser removes for the same dates.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement hourlyQuery = db.compileStatement
                ("Insert into PulseHourlyAverages" +
                        "(UserId, Date, Hour, MinPulse, MaxPulse,AvgPulse,IsManualRecord)" +
                        " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date," +
                        "strftime('%H',StartTime) as Hour," +
                        "avg(PulseMin) AS MinPulse, " +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse," +
                        "IsAddedManually AS IsManualRecord" +
                        " from PulseMeasurements where strfTime('%Y-%m-%d',MeasurementDate) in " +
                        "(strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?)) " +
                        "and UserId = ? and IncludeInGraph = 1 " +
                        "and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y,%m,%d', MeasurementDate),strftime('%H',StartTime) order by 2,3");

        hourlyQuery.bindString(1, measuredMinDate);
        hourlyQuery.bindString(2, measuredMaxDate);
        hourlyQuery.bindLong(3, userId);

        hourlyQuery.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to insert all the Pulse Area Weekly  data
    * */
    public void insertPulseAreaWeeklyAverageOfUser(int userId) {
        // Full weekly rebuild for the user. The week boundaries follow FIRST_DAY_OF_WEEK in the
        // same way as the date-range variant, so rows written by both methods share WeekStartDate
        // keys as long as the constant is the same at both times. "Order by 2,4" only sets the
        // insertion order.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String weeklyQueryString;
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            weeklyQueryString = "Insert into PulseWeeklyAverages" +
                    "(UserId, WeekStartDate, WeekEndDate, MinPulse, MaxPulse,AvgPulse, IsManualRecord)" +
                    "Select UserId, " +
                    "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, " +
                    "date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, " +
                    "avg(PulseMin) AS MinPulse," +
                    "avg(PulseMax) AS MaxPulse," +
                    "avg(PulseAverage) AS AvgPulse, IsAddedManually AS IsManualRecord" +
                    " from PulseMeasurements Where UserId = ? and " +
                    "IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";

        } else {

            weeklyQueryString = "Insert into PulseWeeklyAverages" +
                    "(UserId, WeekStartDate, WeekEndDate, MinPulse, MaxPulse,AvgPulse, IsManualRecord)" +
                    " Select UserId, " +
                    "date(MeasurementDate, 'start of day','weekday 0','-6 days') AS WeekStartDate, " +
                    "date(MeasurementDate,'start of day','weekday 0') AS WeekEndDate, " +
                    "avg(PulseMin) AS MinPulse," +
                    "avg(PulseMax) AS MaxPulse," +
                    "avg(PulseAverage) AS AvgPulse , IsAddedManually AS IsManualRecord" +
                    " from PulseMeasurements Where UserId = ? and " +
                    "IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }
        SQLiteStatement weeklyQuery = db.compileStatement(weeklyQueryString);

        weeklyQuery.bindLong(1, userId);
        weeklyQuery.executeInsert();
        weeklyQuery.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
    * This method is used to insert all the Pulse Area Monthly  data
    * */

    public void insertPulseAreaMonthlyAverageOfUser(int userId) {
        // Full monthly rebuild with one row per yyyy-MM. Year and Month are stored as strfTime
        // text, four digits and two zero-padded digits, which the monthly deletes and graph
        // queries compare against.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SQLiteStatement monthlyQuery = db.compileStatement
                ("Insert into PulseMonthlyAverages" +
                        "(UserId, Year, Month, MinPulse, MaxPulse,AvgPulse, IsManualRecord)" +
                        " Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                        "strfTime('%m', MeasurementDate) AS Month, " +
                        "avg(PulseMin) AS MinPulse," +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse, IsAddedManually As IsManualRecord" +
                        " from PulseMeasurements Where UserId = ? and " +
                        "IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                        "Group By strfTime('%Y-%m', MeasurementDate) Order by 2,3,4"
                );

        monthlyQuery.bindLong(1, userId);
        monthlyQuery.executeInsert();
        monthlyQuery.close();
        DatabaseManager.getInstance().closeDatabase();

    }

    /*
   * This method is used to insert the Pulse Area Yearly data based on measure min and max date
   * */
    public void insertPulseAreaYearlyAverageOfUser(int userId, String measuredMinDate, String measuredMaxDate) {
        // Re-inserts the yearly rows for the years of the two dates. When both dates fall in the
        // same year, one row results.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SQLiteStatement yearlyQuery = db.compileStatement
                ("Insert into PulseYearlyAverages" +
                        "(UserId, Year, MinPulse, MaxPulse, AvgPulse, IsManualRecord)" +
                        " Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                        "avg(PulseMin) AS MinPulse," +
                        "avg(PulseMax) AS MaxPulse," +
                        "avg(PulseAverage) AS AvgPulse , IsAddedManually AS IsManualRecord " +
                        "from PulseMeasurements " +
                        "where strfTime('%Y', MeasurementDate) in " +
                        "(strfTime('%Y', ?),strfTime('%Y', ?)) " +
                        " and UserId = ? " +
                        "and IncludeInGraph = 1 and ifnull(IsDeleted,0)=0 " +
                        "Group By strfTime('%Y',MeasurementDate) Order by 2,3");

        yearlyQuery.bindString(1, measuredMinDate);
        yearlyQuery.bindString(2, measuredMaxDate);
        yearlyQuery.bindLong(3, userId);
        yearlyQuery.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insert a Pulse measurement into the local DB.
     *
     * @param pulseMeasurements The Pulse measurement that should be inserted.
     * @param deviceId          ID of the device the measurement comes from.
     * @return id of the inserted measurement, -1 if it is a duplicate.
     */
    public int insertPulseAreaMeasurement(PulseMeasurements pulseMeasurements, int deviceId) {

        // Returns -1 without inserting when a stored row overlaps this measurement with the same
        // min, max and average. Otherwise the measurement is inserted as manually added with the
        // given device id. The result is the new rowid cast to int, or 0 when insert throws;
        // SQLiteDatabase.insert itself returns -1 when an insert fails.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if (isPulseAreaMeasurementDataDuplicate(db, pulseMeasurements.getStartTime(),
                pulseMeasurements.getEndTime(),
                pulseMeasurements.getPulseMin(), pulseMeasurements.getPulseMax(),
                pulseMeasurements.getPulseAverage()))
            return -1;

        // getContentValuesForPulseAreaMeasurement opens and closes the database again, to read the
        // current maximum id for Source, while this method's handle stays open.
        ContentValues values = getContentValuesForPulseAreaMeasurement(pulseMeasurements, deviceId, true);
        //Insert into the database
        int pulseMeasurementID = 0;
        try {
            pulseMeasurementID = (int) db.insert(TAB_PAMeasurements, null, values);
            Constants.isPulsetAreaGraphNeedToUpdate = true;
        } catch (Exception e) {
            log.error(TAG, "insertPulseAreaMeasurement()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return pulseMeasurementID;
    }

    /**
     * Counts non-deleted rows of Constants.USER_ID whose time span overlaps [sTime, eTime] and
     * whose PulseMin, PulseMax and PulseAverage equal the given numbers exactly. The four BETWEEN
     * tests cover a new start inside an old span, a new end inside it, an old start inside the new
     * span and an old end inside it. Times compare as text, so they must share a sortable layout
     * such as yyyy-MM-dd HH:mm:ss. For example, a stored 08:00–08:30 row with 60/90/75 and a new
     * 08:20–08:50 row with 60/90/75 is a duplicate, while the same span with average 76 is not.
     */
    public boolean isPulseAreaMeasurementDataDuplicate(SQLiteDatabase db, String sTime, String eTime, int Min, int Max, int avg) {
        boolean found = false;
        Cursor cursor = db.rawQuery("Select count(*) FROM " + TAB_PAMeasurements + " WHERE " + COL_UserId + " = " + Constants.USER_ID + " " +
                "AND ifnull(" + COL_IsDeleted + ",0) = 0 AND (? " +
                "BETWEEN " + COL_StartTime + " AND " + COL_EndTime + " " +
                "OR ? " +
                "BETWEEN " + COL_StartTime + " AND " + COL_EndTime + " " +
                "OR " + COL_StartTime + " BETWEEN ? AND ? " +
                "OR " + COL_EndTime + " BETWEEN ? AND ?) " +
                "AND " + COL_PulseMin + " = " + Min + " " +
                "AND " + COL_PulseMax + " = " + Max + " " +
                "And " + COL_PulseAverage + " = " + avg,
                new String[]{String.valueOf(sTime), String.valueOf(eTime), String.valueOf(sTime),
                        String.valueOf(eTime), String.valueOf(sTime), String.valueOf(eTime)});
        // count(*) returns exactly one row, so moveToFirst and getInt(0) are valid even when
        // nothing matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if (count > 0)
            found = true;
        cursor.close();
        return found;
    }

    /**
     * This method is to fetch graph data for menu pulse area
     */
    public ArrayList<PulseMeasurements> getGraphData(int noOfDaysForGraph) {
        // Fetches at most seven graph-included, non-deleted rows that have PulseMin and PulseMax,
        // ordered by PulseAverage descending. The walk from the last row to the first returns them
        // in ascending PulseAverage order. Only the three pulse values and StartTime are filled
        // in. The parse only logs a StartTime in another format.
        ArrayList<PulseMeasurements> arrPulseGraphData = new ArrayList<>();
        int userId = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Define an array of columns to query
        String[] columns = new String[]{"PulseMin",
                "PulseMax", "PulseAverage", COL_StartTime};
        // Define the WHERE part of the query statement
        String whereClause = COL_UserId + "=" + userId + " AND " +
                COL_IsDeleted + "=0 AND " + COL_IncludeInGraph + "=1 AND " + "NOT(" +
                columns[0] + " IS NULL OR " + columns[1] + " IS NULL)";

        // Query table to fetch data
        Cursor cur = db.query(TAB_PAMeasurements, columns, whereClause
                , null, null, null, columns[2] + " DESC", "7");
        if (cur.getCount() > 0) {

            cur.moveToLast();

            while (!cur.isBeforeFirst()) {
                PulseMeasurements objPulse = new PulseMeasurements();
                objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                String mDateTime = cur.getString(cur.getColumnIndex(columns[3]));
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                objPulse.setStartTime(mDateTime);
                try {
                    targetFormat.parse(mDateTime);
                } catch (ParseException e) {
                    log.error(TAG, "getGraphData()", e);
                }

                arrPulseGraphData.add(objPulse);
                cur.moveToPrevious();
            }
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
        return arrPulseGraphData;
    }

    /**
     * Builds the values for a new row from insertPulseAreaMeasurement. UserId comes from
     * Constants.USER_ID rather than from the object. Type is fixed at 1, IsDeleted at 0 and
     * UpdatedDate at an empty string. Duration is recomputed from the times, as in the update
     * builder, and written back into the object, so StartTime and EndTime must parse as yyyy-MM-dd
     * HH:mm:ss.
     */
    public ContentValues getContentValuesForPulseAreaMeasurement(PulseMeasurements pulseMeasurements, int deviceID, boolean isAddedManualy) {

        ContentValues values = new ContentValues();
        values.put(COL_UserId, Constants.USER_ID);
        values.put(COL_MeasurementDate, pulseMeasurements.getMeasurementDate());
        values.put(COL_StartTime, pulseMeasurements.getStartTime());
        values.put(COL_EndTime, pulseMeasurements.getEndTime());
        values.put(COL_PulseMin, pulseMeasurements.getPulseMin());
        values.put(COL_PulseMax, pulseMeasurements.getPulseMax());
        values.put(COL_PulseAverage, pulseMeasurements.getPulseAverage());

        Calendar endTime = Calendar.getInstance();
        endTime.setTime(getDate(pulseMeasurements.getEndTime()));
        endTime.set(Calendar.SECOND, 0);

        Calendar startTime = Calendar.getInstance();
        startTime.setTime(getDate(pulseMeasurements.getStartTime()));
        startTime.set(Calendar.SECOND, 0);
        long diff = endTime.getTimeInMillis() - startTime.getTimeInMillis();
        pulseMeasurements.setDuration((int) (diff / (1000 * 60)));

        values.put(COL_Duration, pulseMeasurements.getDuration());
        if (pulseMeasurements.getComment() != null && !pulseMeasurements.getComment().equalsIgnoreCase(""))
            values.put(COL_Comment, pulseMeasurements.getComment());
        else
            values.put(COL_Comment, "");

        // A new manual row is always graph-included. IsAddedManually reflects the isAddedManualy
        // argument, which insertPulseAreaMeasurement passes as true.
        values.put(COL_IncludeInGraph, 1);
        values.put(COL_IsAddedManually, isAddedManualy ? 1 : 0);
        values.put(COL_IsUpdatedManually, pulseMeasurements.isUpdatedManually() ? 1 : 0);
        values.put(COL_DeviceId, deviceID);
        values.put(COL_CreatedDate, pulseMeasurements.getCreatedDate());
        values.put(COL_UpdatedDate, "");
        values.put(COL_DeletedDate, pulseMeasurements.getDeletedDate());
        values.put(COL_Type, 1);
        values.put(COL_IsDeleted, 0);
        values.put(COL_GlobalTime, pulseMeasurements.getGlobalTime());
        // Source is derived from the largest PulseMeasurementID already stored, read before the
        // insert happens, so it carries that existing maximum rather than the id the new row will
        // get.
        int maxID = getMeasurementMaxValue();
        values.put(COL_Source, getSource(maxID));
        values.put(COL_UpdatedSource, pulseMeasurements.getUpdatedSource());

        return values;
    }

    /**
     * Returns the largest PulseMeasurementID in the whole table, across all users and including
     * deleted rows. The aggregate query always yields one row, and on an empty table its value is
     * SQL NULL.
     */
    public int getMeasurementMaxValue() {
        Cursor mCursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int maxVal = 0;
        mCursor = db.rawQuery("select max(" + COL_PulseMeasurementID + ") from " + TAB_PAMeasurements, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            maxVal = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return maxVal;
    }

    /**
     * Builds the Source text by concatenating APP_TYPE_AND_VERSION, APP_DEVICE_ID, the marker
     * "PUM" and Utilities.getRecordNumber(id). getUpdatedSource and the update builder search for
     * that "PUM" marker to cut off the old prefix.
     */
    public String getSource(int id) {
        String Source_Id = Constants.APP_TYPE_AND_VERSION;
        Source_Id += Constants.APP_DEVICE_ID;
        Source_Id += "PUM";
        Source_Id += Utilities.getRecordNumber(id);
        return Source_Id;
    }

    /**
     * Swaps the prefix of an existing Source for the current APP_TYPE_AND_VERSION and
     * APP_DEVICE_ID, keeping the text from the first "PLS" or, when there is none, from the first
     * "PUM". Null or empty input is returned unchanged. A non-empty Source with neither marker
     * makes indexOf return -1, and substring(-1) throws StringIndexOutOfBoundsException.
     */
    public String getUpdatedSource(String source) {
        String updateRecordSource = "";
        if (!TextUtils.isEmpty(source)) {

            updateRecordSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf(source.contains("PLS") ? "PLS" : "PUM"), source.length());
            return updateRecordSource;
        }

        return source;
    }


    /**
     * Returns the largest MeasurementMedicationId across the whole MeasurementMedicationRef table,
     * read the same way as getMeasurementMaxValue.
     */
    public int getMedicationRefMaxValue() {
        Cursor mCursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int maxVal = 0;
        mCursor = db.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            maxVal = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return maxVal;
    }

    /**
     * Inserts the given values as a MeasurementMedicationRef row and returns the rowid cast to
     * int. SQLiteDatabase.insert returns -1 when the insert fails.
     */
    public int insertMedicationRefRecord(ContentValues contentValue) {

        //Insert into the database
        SQLiteDatabase db;
        int rowID = 0;

        db = DatabaseManager.getInstance().openDatabase();
        rowID = (int) db.insert("MeasurementMedicationRef", null, contentValue);
        DatabaseManager.getInstance().closeDatabase();
        return rowID;
    }

    /**
     * Queues one MeasurementMedicationRef row for sync, adding the Source of its pulse measurement
     * and of its medication. The text from CommonDataHelper.getJSONString is edited as a plain
     * string. Extra fields are spliced in by removing the last character, which must be the
     * closing brace, and appending a fragment followed by "}". Nothing is queued when the text is
     * empty.
     */
    public void manageMedicationRefHistory(int id) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String recordSource = "";
        Cursor cur1 = db.rawQuery("Select * from MeasurementMedicationRef"
                + " Where MeasurementMedicationId = " + id, null);

        String jsonMeasurement = CommonDataHelper.getJSONString(context,
                cur1);
        if (TextUtils.isEmpty(jsonMeasurement)) {
            return;
        }
        // replaceAll takes a regular expression, but the quoted key holds no special characters.
        // Only the exact text "MeasurementID" with its quotes is renamed, so keys such as
        // "PulseMeasurementID" are untouched.
        jsonMeasurement = jsonMeasurement.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
        cur1.moveToFirst();
        // MedicationId and PulseMeasurementID are read from the same ref row before the cursor is
        // closed, and both feed the follow-up Source lookups.
        int medicationid = cur1.getInt(cur1.getColumnIndex("MedicationId"));
        recordSource = "Select Source from PulseMeasurements Where PulseMeasurementID=" + cur1.getInt(cur1.getColumnIndex("PulseMeasurementID"));
        cur1.close();
        Cursor cur2 = db.rawQuery(recordSource, null);
        if (cur2 != null && cur2.getCount() > 0) {
            cur2.moveToFirst();
            // The fragment uses literal backslash-quote pairs around the key and the value. For a
            // pulse Source S, the text loses its final brace and gains a comma, the escaped key
            // PulseMeasurementRecordSource, a colon, the escaped S and a new closing brace.
            String getUpdatesourcerecord = "," + "\\\"" + "PulseMeasurementRecordSource" + "\\\"" + ":" + "\\\"" + cur2.getString(cur2.getColumnIndex("Source")) + "\\\"";
            int length = jsonMeasurement.length();
            jsonMeasurement = jsonMeasurement.substring(0, length - 1) + getUpdatesourcerecord + "}";
            // recordSource switches to the medication lookup only when the pulse row is found.
            // Otherwise the query below repeats the pulse lookup, returns no row, and nothing is
            // queued.
            recordSource = "Select Source from Medication Where MedicationId=" + medicationid;
            cur2.close();
        }
        cur2 = db.rawQuery(recordSource, null);
        cur2.moveToFirst();
        int length = jsonMeasurement.length();
        // The last character is removed before the medication check, and the brace is put back
        // only inside the branch that queues the record.
        jsonMeasurement = jsonMeasurement.substring(0, length - 1);
        if (cur2 != null && cur2.getCount() > 0) {
            String getUpdatesourcerecord = "," + "\\\"" + "MedicationRecordSource" + "\\\"" + ":" + "\\\"" + cur2.getString(cur2.getColumnIndex("Source")) + "\\\"";
            jsonMeasurement = jsonMeasurement + getUpdatesourcerecord + "}";

            ContentValues values = new ContentValues();
            final int userId = Constants.USER_ID;
            values.put("UserId", userId);
            values.put("TableName", "MeasurementMedicationRef");
            values.put("RecordData", jsonMeasurement);
            db.insert("SynchronizationQueue", null, values);
            cur2.close();
        }
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Fills in the dose value, dose unit and frequency of each given Medication from its
     * non-deleted Medication row, changing the objects in place and returning the same list.
     * Entries without such a row are left unchanged. Each lookup gets its own cursor, which is
     * closed inside the loop.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> lstMedToDialog) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (Medication med : lstMedToDialog) {
            Cursor cursor = db.rawQuery("Select * from Medication where IsDeleted=0 AND MedicationId=" + med.getMedicationId(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                med.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                med.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                med.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return lstMedToDialog;
    }

    /**
     * Soft-deletes the medication links of pulse measurement id and queues links for sync. The
     * Source of the first non-deleted link must contain "MMR". The text from "MMR" onward,
     * prefixed with the current app and device ids, becomes UpdatedSource. The update then sets
     * IsDeleted 1, a local UpdatedDate, a UTC GlobalTime and that UpdatedSource on every link row
     * with this PulseMeasurementID. When no non-deleted link exists, nothing changes.
     */
    public void deleteMedicationRef(int id) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String recordSource = "";
        Cursor cur1 = db.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId", "Source"}, "PulseMeasurementID=? AND IsDeleted=0",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cur1.getCount() > 0) {
            cur1.moveToFirst();
            recordSource = cur1.getString(cur1.getColumnIndex("Source"));
            cur1.close();
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String updateDate = dateFormat.format(date);
            // GlobalTime is UTC with milliseconds and a literal T, formatted in Locale.US so its
            // digits stay ASCII. UpdatedDate uses local time and the default locale. Both come
            // from the same Date instant.
            SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            globalTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalTimeFormat.format(date);
            recordSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + recordSource.substring(recordSource.indexOf("MMR"), recordSource.length());
            ContentValues mcontentVal = new ContentValues();
            mcontentVal.put("IsDeleted", 1);
            mcontentVal.put("UpdatedDate", updateDate);
            mcontentVal.put("GlobalTime", globalTime);
            mcontentVal.put("UpdatedSource", recordSource);
            db.update("MeasurementMedicationRef", mcontentVal, "PulseMeasurementID=" + id, null);
            cur1 = db.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId"}, "UpdatedSource=? AND IsDeleted=0 AND GlobalTime=?",
                    new String[]{recordSource, globalTime}, null, null, null);
            // For each row this follow-up query finds, the loop builds sync text with the same
            // spliced-string technique as manageMedicationRefHistory, appending the pulse and
            // medication Source fragments, and inserts it into SynchronizationQueue.
            cur1.moveToFirst();
            while (!cur1.isAfterLast()) {
                String updateRecordSource;
                int medicationid = 0;
                Cursor cursor1 = db.rawQuery("Select * from MeasurementMedicationRef"
                        + " Where MeasurementMedicationId=" + cur1.getInt(cur1.getColumnIndex("MeasurementMedicationId")), null);
                String jsonMeasurement = CommonDataHelper.getJSONString(context,
                        cursor1);
                jsonMeasurement = jsonMeasurement.replaceAll("MeasurementID", "pulseMeasurementId");
                cursor1.moveToFirst();
                medicationid = cursor1.getInt(cursor1.getColumnIndex("MedicationId"));
                recordSource = "Select Source from PulseMeasurements Where PulseMeasurementID=" + cursor1.getInt(cursor1.getColumnIndex("PulseMeasurementID"));
                cursor1.close();
                cursor1 = db.rawQuery(recordSource, null);
                cursor1.moveToFirst();
                updateRecordSource = "," + "\\\"" + "PulseMeasurementRecordSource" + "\\\"" + ":" + "\\\"" + cursor1.getString(cursor1.getColumnIndex("Source")) + "\\\"";
                int length = jsonMeasurement.length();
                jsonMeasurement = jsonMeasurement.substring(0, length - 1) + updateRecordSource + "}";
                recordSource = "Select Source from Medication Where IsDeleted=0 AND MedicationId=" + medicationid;
                cursor1.close();
                cursor1 = db.rawQuery(recordSource, null);
                cursor1.moveToFirst();
                updateRecordSource = "," + "\\\"" + "MedicationRecordSource" + "\\\"" + ":" + "\\\"" + cursor1.getString(cursor1.getColumnIndex("Source")) + "\\\"";
                length = jsonMeasurement.length();
                jsonMeasurement = jsonMeasurement.substring(0, length - 1) + updateRecordSource + "}";
                ContentValues values = new ContentValues();
                final int userId = Constants.USER_ID;
                values.put("UserId", userId);
                values.put("TableName", "MeasurementMedicationRef");
                values.put("RecordData", jsonMeasurement);
                db.insert("SynchronizationQueue", null, values);
                cur1.moveToNext();
            }

        }
        cur1.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Mark a measurement as deleted in the local Database.
     *
     * @param measurementId ID of the measurement that should be deleted.
     * @return number of updated rows.
     */
    public int deleteMeasurement(int measurementId) {
        // Soft delete: the row stays, with IsDeleted 1, a local DeletedDate and a UTC GlobalTime,
        // so every query that filters ifnull(IsDeleted,0) = 0 stops returning it. The row is
        // loaded whatever its IncludeInGraph value, and the result is null only when the row is
        // missing or already deleted. The next line needs a non-null result.
        PulseMeasurements pulseMeasurements;
        SQLiteDatabase readDb = DatabaseManager.getInstance().openDatabase();
        try {
            pulseMeasurements = getPulseMeasurements(readDb.rawQuery("Select * From PulseMeasurements where " + COL_PulseMeasurementID + " = ? and ifnull(IsDeleted,0) = 0",
                    new String[]{String.valueOf(measurementId)}));
        } finally {
            // The read handle is released here, before the object is changed and the write below
            // opens the database again.
            DatabaseManager.getInstance().closeDatabase();
        }
        // The row is rewritten through the update builder. Besides the deletion fields, this
        // normalises MeasurementDate to midnight, recomputes Duration and rebuilds UpdatedSource
        // from Source. DeletedDate and GlobalTime come from two separate new Date() calls.
        pulseMeasurements.setDeleted(true);
        pulseMeasurements.setDeletedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        pulseMeasurements.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
        //Pass TRUE to set the updated record source
        ContentValues newValues = getContentValuesForPulseAreaMeasurementUpdate(pulseMeasurements, true);
        //Perform Update in database
        int deletedRecordsCount = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Returns the updated row count, or 0 when update throws. The refresh flag is raised
            // whenever update does not throw.
            deletedRecordsCount = db.update(TAB_PAMeasurements, newValues, COL_PulseMeasurementID + " = ?", new String[]{String.valueOf(measurementId)});
            Constants.isPulsetAreaGraphNeedToUpdate = true;
        } catch (Exception e) {
            log.error(TAG, "deleteMeasurement()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return deletedRecordsCount;
    }

    /*This method is used to get local date or local date+time and convert to UTC date or date+time format.
  * pass second parameter as true if we are trying to get for only date*/
    public String getUtcFormat(Date date, boolean isForDateOnly) {
        // Formats date as yyyy-MM-dd HH:mm:ss in UTC. With isForDateOnly, the local time is first
        // moved to midnight, so on a device at UTC+05:30 local midnight prints as 18:30:00 of the
        // previous day. Milliseconds are not zeroed, but the pattern does not print them. Any
        // exception, for example from a null date, is logged and the empty string is returned.
        String utcDate = "";
        try {
            Calendar calender = Calendar.getInstance();
            Date udate;
            calender.setTime(date);
            if (isForDateOnly) {//SETTING time as start of a day 00:00:00 if isForDateOnly is true
                calender.set(Calendar.HOUR_OF_DAY, 00);
                calender.set(Calendar.MINUTE, 00);
                calender.set(Calendar.SECOND, 00);
            }
            udate = calender.getTime();
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            targetFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDate = targetFormat.format(udate);

        } catch (Exception e) {
            log.error(TAG, "getUtcFormat()", e);
        }

        return utcDate;
    }

    /*
     * This method will return all the pulse area measurement present for a current user
     * */
    public ArrayList<PulseMeasurements> SelectPulseAreaMeasurementsByUserId(int currentUserID) {
        // Returns every non-deleted row of the user, graph-included or not, newest day first, then
        // by StartTime, with the higher id first as the last tie-break. Errors are logged and
        // whatever was mapped so far is returned.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<PulseMeasurements> lstMeasurements = new ArrayList<>();
        try {
            String sql = "Select * From PulseMeasurements where UserId = ? and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, StartTime desc, PulseMeasurementID desc";
            Cursor c;
            c = db.rawQuery(sql, new String[]{String.valueOf(currentUserID)});
            if (c.moveToFirst()) {
                do {

                    PulseMeasurements pulseMeasurements = new PulseMeasurements();

                    pulseMeasurements.setPulseMeasurementID(c.getInt(c.getColumnIndex(COL_PulseMeasurementID)));
                    pulseMeasurements.setUserId(c.getInt(c.getColumnIndex(COL_UserId)));
                    pulseMeasurements.setMeasurementDate(c.getString(c.getColumnIndex(COL_MeasurementDate)));
                    pulseMeasurements.setStartTime(c.getString(c.getColumnIndex(COL_StartTime)));
                    pulseMeasurements.setEndTime(c.getString(c.getColumnIndex(COL_EndTime)));
                    pulseMeasurements.setPulseMax(c.getInt(c.getColumnIndex(COL_PulseMax)));
                    pulseMeasurements.setPulseMin(c.getInt(c.getColumnIndex(COL_PulseMin)));
                    pulseMeasurements.setPulseAverage(c.getInt(c.getColumnIndex(COL_PulseAverage)));
                    pulseMeasurements.setDuration(c.getInt(c.getColumnIndex(COL_Duration)));
                    pulseMeasurements.setComment(c.getString(c.getColumnIndex(COL_Comment)));
                    pulseMeasurements.setAddedManually(c.getInt(c.getColumnIndex(COL_IsAddedManually)) != 0);
                    pulseMeasurements.setUpdatedManually(c.getInt(c.getColumnIndex(COL_IsUpdatedManually)) != 0);
                    pulseMeasurements.setDeviceId(c.getInt(c.getColumnIndex(COL_DeviceId)));
                    int position = 0;
                    if (c.getString(position + 1) != null) {
                        pulseMeasurements.setCreatedDate(c.getString(c.getColumnIndex(COL_CreatedDate)));
                        position++;
                    } else {
                        position++;
                        position++;
                    }
                    if (c.getString(position) != null) {
                        pulseMeasurements.setUpdatedDate(c.getString(c.getColumnIndex(COL_UpdatedDate)));
                    } else {
                        position++;
                    }
                    if (c.getString(position) != null) {
                        pulseMeasurements.setDeletedDate(c.getString(c.getColumnIndex(COL_DeletedDate)));
                    }
                    pulseMeasurements.setDeleted(c.getInt(c.getColumnIndex(COL_IsDeleted)) != 0);
                    if (c.getString(c.getColumnIndex(COL_GlobalTime)) != null)
                        pulseMeasurements.setGlobalTime(c.getString(c.getColumnIndex(COL_GlobalTime)));
                    if (c.getString(c.getColumnIndex(COL_Source)) != null)
                        pulseMeasurements.setSource(c.getString(c.getColumnIndex(COL_Source)));
                    if (c.getString(c.getColumnIndex(COL_UpdatedSource)) != null)
                        pulseMeasurements.setUpdatedSource(c.getString(c.getColumnIndex(COL_UpdatedSource)));

                    try {
                        pulseMeasurements.setIncludeInGraph(c.getInt(c.getColumnIndex(COL_IncludeInGraph)) != 0);
                    } catch (Exception ignored) {
                        log.error(TAG, "SelectPulseAreaMeasurementsByUserId():1", ignored);
                    }
                    lstMeasurements.add(pulseMeasurements);
                } while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            log.error(TAG, "SelectPulseAreaMeasurementsByUserId():2", e);
        }

        DatabaseManager.getInstance().closeDatabase();
        return lstMeasurements;
    }

    /**
     * @param pulseMeasurements: object passing from Slave Devices
     */
    public int insertPulseDataFromSlaveDevice(PulseMeasurements pulseMeasurements, int deviceCode, Context
            context) {
        // Stores a measurement received from another device, either as a new row or merged into a
        // matching stored one, and then queues it for sync. The returned id is the new or updated
        // row. It is -1 when nothing was written, when a match was found but there is no stored
        // object to merge into, or when an AS98 measurement was already stored.
        int pulseMeasurementID = -1;
        int returnedMeasurementID = -1;
        boolean isMeasurementFound = false;
        SQLiteDatabase db = null;
        PulseMeasurements existedPulseMeasurements = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // A whole-day auto record is an Enumeration.Device.AS99 measurement running from
            // 00:00:00 to 23:59:59 with Duration 1439, which is 23 × 60 + 59 minutes. Only these
            // records look for a stored row with the same day, start and end.
            boolean isAutoPulseMeasurement = deviceCode == Enumeration.Device.AS99.getValue() && pulseMeasurements.getStartTime().contains(" 00:00:00") && pulseMeasurements.getEndTime().contains(" 23:59:59") && pulseMeasurements.getDuration() == 1439;
            /*Checks for an existing auto measurement covering the whole day*/
            if (isAutoPulseMeasurement) {
                existedPulseMeasurements = getAutoPulseAreaMeasurement(db, pulseMeasurements.getUserId(), pulseMeasurements.getMeasurementDate(), pulseMeasurements.getStartTime(), pulseMeasurements.getEndTime());
                if (existedPulseMeasurements != null) {
                    isMeasurementFound = true;
                }
            }
            /*Checks for an active measurement with same measurementDate and startTime, or for a duplicate*/
            if (deviceCode == Enumeration.Device.AS98.getValue()) {
                // AS98 measurements look for a stored row of Constants.USER_ID with the same
                // MeasurementDate and StartTime text, regardless of the pulse values or
                // IncludeInGraph.
                existedPulseMeasurements = getPulseAreaMeasurement(db, Constants.USER_ID, pulseMeasurements.getMeasurementDate(), pulseMeasurements.getStartTime());

                if (existedPulseMeasurements != null) {
                    isMeasurementFound = true;
                }
            } else {
                // For every device other than AS98, the duplicate check's result overwrites the
                // flag set by the auto lookup, while existedPulseMeasurements keeps the auto row.
                // An AS99 whole-day record is therefore merged only when both checks match. A
                // duplicate found without an auto row leaves nothing to update.
                isMeasurementFound = isPulseAreaMeasurementDataDuplicate(db, pulseMeasurements.getStartTime(),
                        pulseMeasurements.getEndTime(),
                        pulseMeasurements.getPulseMin(), pulseMeasurements.getPulseMax(),
                        pulseMeasurements.getPulseAverage());
            }

            if (isMeasurementFound) {
                log_dataTransfer.debug(TAG + " insertPulseDataFromSlaveDevice pulse measurement found for StartTime:" + pulseMeasurements.getStartTime() + "  EndTime: " + pulseMeasurements.getEndTime());
            }

            if (!isMeasurementFound) {// Measurement not found
                // A new row gets the slave-device values. A failed insert leaves the -1 returned
                // by SQLiteDatabase.insert.
                ContentValues values = getContentValuesForPulseAreaMeasurementFromSlaveDevice(pulseMeasurements, deviceCode);
                pulseMeasurementID = (int) db.insert(TAB_PAMeasurements, null, values);
            } else {// measurement found with same start time
                if (existedPulseMeasurements != null) {
                    log_dataTransfer.debug(TAG + " insertPulseDataFromSlaveDevice auto pulse measurement found");

                    // Merging keeps the higher maximum, the lower minimum and the integer mean of
                    // the two averages, so a stored average of 72 and a new one of 79 give (72 +
                    // 79) / 2 = 75. The raw data strings are concatenated, with a null or empty
                    // side treated as empty.
                    existedPulseMeasurements.setPulseAverage((existedPulseMeasurements.getPulseAverage() + pulseMeasurements.getPulseAverage()) / 2);
                    existedPulseMeasurements.setPulseMax(existedPulseMeasurements.getPulseMax() > pulseMeasurements.getPulseMax() ? existedPulseMeasurements.getPulseMax() : pulseMeasurements.getPulseMax());
                    existedPulseMeasurements.setPulseMin(existedPulseMeasurements.getPulseMin() < pulseMeasurements.getPulseMin() ? existedPulseMeasurements.getPulseMin() : pulseMeasurements.getPulseMin());
                    //append the new raw data to the existing raw data
                    existedPulseMeasurements.setPulseRawData((TextUtils.isEmpty(existedPulseMeasurements.getPulseRawData()) ? "" : existedPulseMeasurements.getPulseRawData()) +
                            (TextUtils.isEmpty(pulseMeasurements.getPulseRawData()) ? "" : pulseMeasurements.getPulseRawData()));

                    // An AS98 record replaces the raw data with the incoming data instead of the
                    // concatenation.
                    if (deviceCode == Enumeration.Device.AS98.getValue())
                        existedPulseMeasurements.setPulseRawData(pulseMeasurements.getPulseRawData());

                    // Joined bracketed blocks are fused into one list by replacing each "][" with
                    // ", ", so "[1,2][3,4]" becomes "[1,2, 3,4]". AS98 data skips this step.
                    if (existedPulseMeasurements.getPulseRawData().length() > 1 && existedPulseMeasurements.getPulseRawData().contains("][") && deviceCode != Enumeration.Device.AS98.getValue()) {
                        existedPulseMeasurements.setPulseRawData(existedPulseMeasurements.getPulseRawData().replace("][", ", "));
                    }


                    // UpdatedSource is rebuilt from the stored Source. UpdatedDate and GlobalTime
                    // share one instant and are formatted with the shared formatters on Constants.
                    existedPulseMeasurements.setUpdatedSource(getUpdatedSource(existedPulseMeasurements.getSource()));
                    //get system date time and set to the object of PulseMeasurements
                    Date date = new Date();
                    SimpleDateFormat dateFormat = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;
                    existedPulseMeasurements.setUpdatedDate(dateFormat.format(date));
                    SimpleDateFormat globalTimeFormat = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC;
                    existedPulseMeasurements.setGlobalTime(globalTimeFormat.format(date));

                    // The slave builder also writes a fresh Source from the current maximum id and
                    // the incoming deviceCode as DeviceId, so an update replaces the stored Source
                    // and DeviceId too.
                    ContentValues values = getContentValuesForPulseAreaMeasurementFromSlaveDevice(existedPulseMeasurements, deviceCode);

                    // The id becomes the result only when at least one row changed; otherwise it
                    // stays -1.
                    if (db.update(TAB_PAMeasurements, values, "" + COL_PulseMeasurementID + "=" + existedPulseMeasurements.getPulseMeasurementID(), null) > 0) {
                        log_dataTransfer.debug(TAG + " insertPulseDataFromSlaveDevice update pulse record for " + existedPulseMeasurements.getPulseMeasurementID());
                        pulseMeasurementID = existedPulseMeasurements.getPulseMeasurementID();
                    } else
                        log_dataTransfer.debug(TAG + " insertPulseDataFromSlaveDevice unable to update auto pulse record for " + existedPulseMeasurements.getMeasurementDate());
                }

            }

            // Any row that was written raises the refresh flag and is queued for sync through
            // insertIntoSyncQ, which opens and closes its own handle while this one is still held.
            if (pulseMeasurementID > 0) {
                Constants.isPulsetAreaGraphNeedToUpdate = true;
                insertIntoSyncQ(pulseMeasurementID, context);

                Date measureDate = getDate(pulseMeasurements.getMeasurementDate());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                format.format(measureDate);

            }
        } catch (Exception e) {
            log.error(TAG + " insertPulseDataFromSlaveDevice error: " + e.getMessage(), e);
        } finally {
            // An already stored AS98 measurement is reported as not inserted
            if (!isMeasurementFound || deviceCode != Enumeration.Device.AS98.getValue()) {
                returnedMeasurementID = pulseMeasurementID;
            }
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }

        // Only non-positive results are traced to the api_log logger.
        if (returnedMeasurementID <= 0) {
            log_dataTransfer.debug(TAG + " insertPulseDataFromSlaveDevice isMeasurementFound " + isMeasurementFound + ", measurementID: " + returnedMeasurementID);
        }

        return returnedMeasurementID;
    }

    /**
     * Builds row values for slave-device data. Unlike the other builders, it stores Duration as
     * the object carries it instead of recomputing it, includes PulseRawData, takes
     * IsAddedManually from the object and falls back to an empty UpdatedDate. StartTime and
     * EndTime still pass through getDate and Calendar.setTime, so they must parse as yyyy-MM-dd
     * HH:mm:ss or the build throws.
     */
    public ContentValues getContentValuesForPulseAreaMeasurementFromSlaveDevice(PulseMeasurements pulseMeasurements, int deviceId) {

        ContentValues values = new ContentValues();
        values.put(COL_UserId, Constants.USER_ID);
        values.put(COL_MeasurementDate, pulseMeasurements.getMeasurementDate());
        values.put(COL_StartTime, pulseMeasurements.getStartTime());
        values.put(COL_EndTime, pulseMeasurements.getEndTime());
        values.put(COL_PulseMin, pulseMeasurements.getPulseMin());
        values.put(COL_PulseMax, pulseMeasurements.getPulseMax());
        values.put(COL_PulseAverage, pulseMeasurements.getPulseAverage());

        Calendar endTime = Calendar.getInstance();
        endTime.setTime(getDate(pulseMeasurements.getEndTime()));
        endTime.set(Calendar.SECOND, 0);

        Calendar startTime = Calendar.getInstance();
        startTime.setTime(getDate(pulseMeasurements.getStartTime()));
        startTime.set(Calendar.SECOND, 0);
        pulseMeasurements.setDuration(pulseMeasurements.getDuration());

        values.put(COL_Duration, pulseMeasurements.getDuration());
        if (pulseMeasurements.getComment() != null && !pulseMeasurements.getComment().equalsIgnoreCase(""))
            values.put(COL_Comment, pulseMeasurements.getComment());
        else
            values.put(COL_Comment, "");
        values.put(COL_Type, 1);
        values.put(COL_IncludeInGraph, 1);
        values.put(COL_IsAddedManually, pulseMeasurements.isAddedManually() ? 1 : 0);
        values.put(COL_IsUpdatedManually, pulseMeasurements.isUpdatedManually() ? 1 : 0);
        values.put(COL_DeviceId, deviceId);
        values.put(COL_CreatedDate, pulseMeasurements.getCreatedDate());
        values.put(COL_UpdatedDate, !TextUtils.isEmpty(pulseMeasurements.getUpdatedDate()) ? pulseMeasurements.getUpdatedDate() : "");
        values.put(COL_DeletedDate, pulseMeasurements.getDeletedDate());
        values.put(COL_IsDeleted, 0);
        values.put(COL_PulseRawData, pulseMeasurements.getPulseRawData());
        values.put(COL_GlobalTime, pulseMeasurements.getGlobalTime());
        // getMeasurementMaxValue opens the database again while the caller's handle is held.
        int maxID = getMeasurementMaxValue();
        values.put(COL_Source, getSource(maxID));
        values.put(COL_UpdatedSource, pulseMeasurements.getUpdatedSource());
        return values;
    }

    /**
     * Returns, in chronological order, up to the seven most recent graph-included, non-deleted
     * rows that have all three pulse values, ranked by StartTime text. The query takes them newest
     * first, and the walk from the last row back reverses that order. For example, with StartTime
     * values s1 < … < s9, the query keeps s9 down to s3 and the list runs s3 to s9. Errors are
     * logged and the list built so far is returned.
     */
    public ArrayList<PulseMeasurements> getPulseAreaOverViewGraphData() {
        ArrayList<PulseMeasurements> arrPulseGraphData = new ArrayList<>();
        int userId = Constants.USER_ID;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {

            db = DatabaseManager.getInstance().openDatabase();
            // Define an array of columns to query
            String[] columns = new String[]{"PulseMin",
                    "PulseMax", "PulseAverage", COL_StartTime};
            // Define the WHERE part of the query statement

            String whereClause = COL_UserId + "=" + userId + " AND " +
                    COL_IsDeleted + "=0 AND " + COL_IncludeInGraph + "=1 AND " + "NOT(" +
                    columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL)";

            // Query table to fetch data ordered by measurement datetime
            c = db.query(TAB_PAMeasurements, columns, whereClause,
                    null, null, null, columns[3] + " DESC", "7");
            if (c.getCount() > 0) {

                c.moveToLast();

                while (!c.isBeforeFirst()) {
                    PulseMeasurements objPulse = new PulseMeasurements();
                    objPulse.setPulseMin(c.getInt(c.getColumnIndex(columns[0])));
                    objPulse.setPulseMax(c.getInt(c.getColumnIndex(columns[1])));
                    objPulse.setPulseAverage(c.getInt(c.getColumnIndex(columns[2])));
                    objPulse.setStartTime(c.getString(c.getColumnIndex(columns[3])));

                    arrPulseGraphData.add(objPulse);
                    c.moveToPrevious();
                }
            }

        } catch (Exception e) {
            log.error(TAG + "_getPulseAreaOverViewGraphData", e);
        } finally {

            if (c != null && !c.isClosed()) {
                c.close();
            }

            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrPulseGraphData;
    }

    /**
     * to fetch pulse area graph info of particular user for a date and graphType
     *
     * @param userId    - User Id
     * @param startDate - start measurement date
     * @return graph points for max, min and average pulse
     */
    public JSONArray[] getPulseAreaHourlyGraphData(int userId, String startDate, int counnt, String graphType) {
        // Builds three parallel JSON series for one day, each point being {xValue: "HH:mm",
        // yValue: number}. The rows of that day are averaged per StartTime hour and stored under
        // labels such as "07:00". Points then run from hour counnt down to 0, and the first point,
        // at i == counnt, is labelled "24:00" and always gets 0. With counnt 24 there are 25
        // points: 24:00, 23:00 … 00:00. When the day has no rows, the arrays stay empty.
        JSONArray[] jsonArr;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        jsonArr = new JSONArray[3];
        JSONArray jArrMax = new JSONArray();
        JSONArray jArrMin = new JSONArray();
        JSONArray jArrAvg = new JSONArray();
        Map<String, GraphData> mapPulseData = new HashMap<>();
        try {
            // The averages are taken per StartTime hour. Measurement_DateTime is neither grouped
            // nor aggregated, so it comes from one row of each hour. Grouping and ordering by hour
            // give at most 24 rows, in ascending hour.
            String[] columns1 = new String[]{
                    "avg(PulseMin) AS MinPulse",     // The Minimum Pulse
                    "avg(PulseMax) AS MaxPulse",     // The Maximum Pulse
                    "avg(PulseAverage) AS AvgPulse",     // The Average Pulse
                    "strfTime('%Y-%m-%d',MeasurementDate) AS Date",  // The Measurement Date
                    "dateTime(StartTime) AS Measurement_DateTime",
                    "strftime('%H',StartTime) as Hour"

            };
            // Define the WHERE part of the query statement
            String whereClause1 = COL_UserId + "=" + userId + " AND "
                    + COL_IsDeleted + "=0 AND IncludeInGraph = 1 AND "
                    + "strftime('%Y-%m-%d', MeasurementDate) = ?";

            // Query table to fetch data grouped by hour
            Cursor cur1 = db.query(TAB_PAMeasurements, columns1, whereClause1,
                    new String[]{String.valueOf(startDate)}, "strftime('%H',StartTime)"
                    , null, "strftime('%H',StartTime)");

            if (cur1.getCount() > 0) {

                cur1.moveToFirst();
                while (!cur1.isAfterLast()) {
                    GraphData objPulse = new GraphData();
                    objPulse.setPulseMin((int) cur1.getDouble(cur1.getColumnIndex("MinPulse")));
                    objPulse.setPulseMax((int) cur1.getDouble(cur1.getColumnIndex("MaxPulse")));
                    objPulse.setPulseAverage((int) cur1.getDouble(cur1.getColumnIndex("AvgPulse")));
                    objPulse.setDate(cur1.getString(cur1.getColumnIndex("Date")));
                    objPulse.setHour(Integer.valueOf(cur1.getString(cur1.getColumnIndex("Hour"))));
                    // The calendar only supplies a label: today's date with the row's hour,
                    // formatted as HH:mm. An hour of "07" from SQLite therefore becomes the key
                    // "07:00".
                    Calendar date = Calendar.getInstance();
                    date.set(Calendar.HOUR_OF_DAY, Integer.valueOf(cur1.getString(cur1.getColumnIndex("Hour"))));
                    date.set(Calendar.MINUTE, 0);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    if (!mapPulseData.containsKey(simpleDateFormat.format(date.getTime())))
                    {
                        mapPulseData.put(simpleDateFormat.format(date.getTime()), objPulse);
                    }
                    cur1.moveToNext();
                }

                try {
                    Calendar c2 = Calendar.getInstance();
                    for (int i = counnt; i >= 0; i--) {
                        // Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls into the next
                        // day's 00:00, but the i != counnt test forces that point's label to
                        // "24:00" and its value to 0.
                        c2.set(Calendar.HOUR_OF_DAY, i);
                        c2.set(Calendar.MINUTE, 0);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                        JSONObject jObjGraphData1 = new JSONObject();
                        JSONObject jObjGraphData2 = new JSONObject();
                        JSONObject jObjGraphData3 = new JSONObject();

                        jObjGraphData1.put(XVALUES, (i == counnt) ? "24:00" : simpleDateFormat.format(c2.getTime()));
                        jObjGraphData2.put(XVALUES, (i == counnt) ? "24:00" : simpleDateFormat.format(c2.getTime()));
                        jObjGraphData3.put(XVALUES, (i == counnt) ? "24:00" : simpleDateFormat.format(c2.getTime()));
                        if ((mapPulseData.containsKey(simpleDateFormat.format(c2.getTime())))&&(i != counnt)) {
                            // graphType picks the series. "PulseAreaMax", "PulseAreaMin" or
                            // "PulseAreaAvg", in any case, put that value only into the first
                            // array, and the other two objects get no yValue. Any other text puts
                            // max, min and average into the first, second and third arrays. An
                            // hour without data gets 0 in all three series.
                            if (graphType.equalsIgnoreCase("PulseAreaMax")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(simpleDateFormat.format(c2.getTime())).getPulseMax());
                            } else if (graphType.equalsIgnoreCase("PulseAreaMin")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(simpleDateFormat.format(c2.getTime())).getPulseMin());
                            } else if (graphType.equalsIgnoreCase("PulseAreaAvg")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(simpleDateFormat.format(c2.getTime())).getPulseAverage());
                            } else {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(simpleDateFormat.format(c2.getTime())).getPulseMax());
                                jObjGraphData3.put(YVALUES, mapPulseData.get(simpleDateFormat.format(c2.getTime())).getPulseAverage());
                                jObjGraphData2.put(YVALUES, mapPulseData.get(simpleDateFormat.format(c2.getTime())).getPulseMin());
                            }
                        } else {
                            jObjGraphData1.put(YVALUES, 0);
                            jObjGraphData2.put(YVALUES, 0);
                            jObjGraphData3.put(YVALUES, 0);
                        }
                        jArrMax.put(jObjGraphData1);
                        // Each hour step adds one object to every array, so the three arrays stay
                        // index-aligned.
                        jArrMin.put(jObjGraphData2);
                        jArrAvg.put(jObjGraphData3);
                    }

                } catch (JSONException e) {
                    log.error(TAG, "getPulseAreaHourlyGraphData():1", e);
                }
            }
            cur1.close();
        } catch (Exception ex) {
            log.error(TAG, "getPulseAreaHourlyGraphData():2", ex);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        jsonArr[0] = jArrMax;
        jsonArr[1] = jArrMin;
        jsonArr[2] = jArrAvg;
        return jsonArr;
    }


    /**
     * Builds three JSON series for count days ending at endDate, which must be yyyy-MM-dd, newest
     * day first. Rows between startDate and endDate are averaged per day and keyed with
     * Constants.DATE_FORMAT_WITHOUT_YEAR. Two days with the same key in different years collapse
     * into one entry, and the later row overwrites the earlier. A day without data gets yValue 0
     * only in the first series; the other two get just the label. When the range has no rows,
     * every array stays empty.
     */
    public JSONArray[] getPulseAreaDailyGraphData(int userId, String startDate, String endDate, int count, String graphType) {
        JSONArray[] jsonArr;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        jsonArr = new JSONArray[3];
        JSONArray jArrMax = new JSONArray();
        JSONArray jArrMin = new JSONArray();
        JSONArray jArrAvg = new JSONArray();
        Map<String, GraphData> mapPulseData = new HashMap<>();
        try {
            String[] columns1 = new String[]{
                    "avg(PulseMin) AS MinPulse",     // The Minimum Pulse
                    "avg(PulseMax) AS MaxPulse",     // The Maximum Pulse
                    "avg(PulseAverage) AS AvgPulse",     // The Average Pulse
                    "strfTime('%Y-%m-%d',MeasurementDate) AS Date",  // The Measurement Date
                    "dateTime(StartTime) AS Measurement_DateTime"
            };
            // Define the WHERE part of the query statement
            String whereClause1 = COL_UserId + "=" + userId + " AND "
                    + COL_IsDeleted + "=0 AND IncludeInGraph = 1 AND "
                    + "strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?";

            // Query table to fetch data grouped by day
            Cursor cur1 = db.query(TAB_PAMeasurements, columns1, whereClause1,
                    new String[]{String.valueOf(startDate), String.valueOf(endDate)}, "strftime('%Y-%m-%d', MeasurementDate)"
                    , null, "strftime('%Y-%m-%d', MeasurementDate)");

            if (cur1.getCount() > 0) {

                cur1.moveToFirst();
                while (!cur1.isAfterLast()) {
                    GraphData objPulse = new GraphData();
                    objPulse.setPulseMin((int) cur1.getDouble(cur1.getColumnIndex("MinPulse")));
                    objPulse.setPulseMax((int) cur1.getDouble(cur1.getColumnIndex("MaxPulse")));
                    objPulse.setPulseAverage((int) cur1.getDouble(cur1.getColumnIndex("AvgPulse")));
                    objPulse.setDate(cur1.getString(cur1.getColumnIndex("Date")));

                    SimpleDateFormat simpleDateFormat;
                    SimpleDateFormat simpleDateFormat1;

                    // The Date text from SQLite is parsed as yyyy-MM-dd and reformatted into the
                    // map key, so it matches the keys the loop below builds from calendar dates.
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    simpleDateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);

                    Date date = simpleDateFormat.parse(objPulse.getDate());
                    mapPulseData.put(simpleDateFormat1.format(date), objPulse);

                    cur1.moveToNext();
                }


                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = dateFormat.parse(endDate);

                    Calendar calendar = Calendar.getInstance();
                    // Each pass resets the calendar to endDate and steps back i days, so count 7
                    // yields endDate, the day before it, and so on down to six days earlier.
                    for (int i = 0; i < count; i++) {
                        calendar.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(date))
                                , Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1,
                                Integer.parseInt(new SimpleDateFormat("dd").format(date))
                        );
                        calendar.add(Calendar.DATE, -i);

                        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);

                        JSONObject jObjGraphData1 = new JSONObject();
                        JSONObject jObjGraphData2 = new JSONObject();
                        JSONObject jObjGraphData3 = new JSONObject();
                        if ((mapPulseData.containsKey(sdf.format(calendar.getTime())))) {
                            if (graphType.equalsIgnoreCase("PulseAreaMax")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMax());
                            } else if (graphType.equalsIgnoreCase("PulseAreaMin")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMin());
                            } else if (graphType.equalsIgnoreCase("PulseAreaAvg")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseAverage());
                            } else {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMax());
                                jObjGraphData3.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseAverage());
                                jObjGraphData2.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMin());
                            }
                        } else {
                            jObjGraphData1.put(YVALUES, 0);
                        }

                        jObjGraphData1.put(XVALUES, sdf.format(calendar.getTime()));
                        jObjGraphData2.put(XVALUES, sdf.format(calendar.getTime()));
                        jObjGraphData3.put(XVALUES, sdf.format(calendar.getTime()));

                        // One object goes into each array for every day, so the three series stay
                        // the same length and index-aligned.
                        jArrMax.put(jObjGraphData1);
                        jArrMin.put(jObjGraphData2);
                        jArrAvg.put(jObjGraphData3);

                    }
                } catch (ParseException e) {
                    log.error(TAG, "getPulseAreaDailyGraphData():1", e);
                } catch (JSONException e) {
                    log.error(TAG, "getPulseAreaDailyGraphData():2", e);
                }
            }
            cur1.close();
            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception ex) {
            log.error(TAG, "getPulseAreaDailyGraphData():3", ex);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        jsonArr[0] = jArrMax;
        jsonArr[1] = jArrMin;
        jsonArr[2] = jArrAvg;

        return jsonArr;
    }

    /**
     * to fetch pulse area graph info of particular user for weekly graph type
     *
     * @param startDate - start measurement date
     * @param endDate   - end measurement date
     * @return ArrayList of pulse area graph info
     */
    public ArrayList<GraphData> getPulseAreaWeeklyGraphData(String startDate, String endDate) {
        // Reads stored PulseWeeklyAverages rows of Constants.USER_ID whose week start lies between
        // startDate and endDate, latest week first. The comparison is on text, so both bounds must
        // be yyyy-MM-dd to line up with date(WeekStartDate). Only the three averages, truncated to
        // int, and WeekStartDate are copied.
        ArrayList<GraphData> arrPulseWeeklyGraphData = new ArrayList<>();
        int userId = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String[] columns = new String[]{
                "MinPulse",    // The Minimum Pulse
                "MaxPulse",    // The Maximum Pulse
                "AvgPulse",    // The Average Pulse
                "WeekStartDate",    // The week start date
                "date(WeekStartDate) as Date"
        };
        // Define the WHERE part of the query statement
        String whereClause = "UserId" + "=" + userId + " AND "
                + "IsDeleted" + "=0 AND NOT("
                + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND "
                + "Date" + " BETWEEN ? AND ?";
        // Query table to fetch data ordered by week start date
        Cursor cur = db.query("PulseWeeklyAverages", columns, whereClause,
                new String[]{String.valueOf(startDate), String.valueOf(endDate)}, null
                , null, columns[3] + " DESC");
        if (cur.getCount() > 0) {

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                GraphData objPulse = new GraphData();
                objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                objPulse.setWeekStartDate(cur.getString(cur.getColumnIndex(columns[3])));

                arrPulseWeeklyGraphData.add(objPulse);
                cur.moveToNext();
            }
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
        return arrPulseWeeklyGraphData;
    }

    /**
     * to fetch pulse area graph info of particular user for monthly graph type
     *
     * @param startDate - start measurement date
     * @param endDate   - end measurement date
     * @return graph points for max, min and average pulse
     */
    public JSONArray[] getPulseAreaMonthlyGraphData(int userId, String startDate, String endDate, int count, String graphType) {
        // Builds three JSON series for count months ending with the month of endDate (yyyy-MM-dd),
        // newest first, keyed with Constants.DATE_FORMAT_WITHOUT_DAY. Rows between the two dates
        // are averaged per yyyy-MM, and the first row for each key is kept. As in the daily
        // series, a month without data gets yValue 0 only in the first series.
        JSONArray[] jsonArr;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        jsonArr = new JSONArray[3];
        JSONArray jArrMax = new JSONArray();
        JSONArray jArrMin = new JSONArray();
        JSONArray jArrAvg = new JSONArray();
        Map<String, GraphData> mapPulseData = new HashMap<>();
        try {
            // The Date column rebuilds the first day of the month, padding the month to two digits
            // with substr('00' || m, -2, 2): '03' becomes '0003', and its last two characters give
            // '03'.
            String[] columns1 = new String[]{
                    "avg(PulseMin) AS MinPulse",     // The Minimum Pulse
                    "avg(PulseMax) AS MaxPulse",     // The Maximum Pulse
                    "avg(PulseAverage) AS AvgPulse",     // The Average Pulse
                    "strfTime('%Y', MeasurementDate) AS YEAR",  // The Measurement Year
                    "strfTime('%m', MeasurementDate) AS MONTH",
                    "date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate), -2, 2) || '-01') AS Date"
            };
            // Define the WHERE part of the query statement
            String whereClause1 = COL_UserId + "=" + userId + " AND "
                    + COL_IsDeleted + "=0 AND IncludeInGraph = 1 AND "
                    + "strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?";

            // Query table to fetch data grouped by month
            Cursor cur1 = db.query(TAB_PAMeasurements, columns1, whereClause1,
                    new String[]{String.valueOf(startDate), String.valueOf(endDate)}, "strftime('%Y-%m', MeasurementDate)"
                    , null, "strftime('%Y-%m', MeasurementDate)");

            if (cur1.getCount() > 0) {

                cur1.moveToFirst();
                while (!cur1.isAfterLast()) {
                    GraphData objPulse1 = new GraphData();
                    objPulse1.setPulseMin((int) cur1.getDouble(cur1.getColumnIndex("MinPulse")));
                    objPulse1.setPulseMax((int) cur1.getDouble(cur1.getColumnIndex("MaxPulse")));
                    objPulse1.setPulseAverage((int) cur1.getDouble(cur1.getColumnIndex("AvgPulse")));
                    objPulse1.setYear(Integer.valueOf(cur1.getString(cur1.getColumnIndex("YEAR"))));
                    objPulse1.setMonth(Integer.valueOf(cur1.getString(cur1.getColumnIndex("MONTH"))));

                    Calendar date1 = Calendar.getInstance();
                    // Day 1 is set before the month, so a current day such as the 31st cannot push
                    // the calendar into the following month when a shorter month is set.
                    date1.set(Calendar.DAY_OF_MONTH, 1);
                    date1.set(Calendar.YEAR, objPulse1.getYear());
                    date1.set(Calendar.MONTH, objPulse1.getMonth() - 1);

                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
                    if (!mapPulseData.containsKey(simpleDateFormat1.format(date1.getTime())))
                        mapPulseData.put(simpleDateFormat1.format(date1.getTime()), objPulse1);

                    cur1.moveToNext();
                }


                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf1.parse(endDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < count; i++) {

                        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                        // month1 can go negative, and the lenient Calendar carries it into earlier
                        // years. With endDate in February (MM 2) and i = 3, month1 is 2 - 3 - 1 =
                        // -2, which in that year means November of the year before.
                        int month1 = Integer.parseInt(new SimpleDateFormat("MM").format(date)) - i - 1;

                        calendar.set(Calendar.MONTH, month1);
                        calendar.set(Calendar.YEAR, year);

                        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

                        JSONObject jObjGraphData1 = new JSONObject();
                        JSONObject jObjGraphData2 = new JSONObject();
                        JSONObject jObjGraphData3 = new JSONObject();
                        if ((mapPulseData.containsKey(sdf.format(calendar.getTime())))) {
                            if (graphType.equalsIgnoreCase("PulseAreaMax")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMax());
                            } else if (graphType.equalsIgnoreCase("PulseAreaMin")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMin());
                            } else if (graphType.equalsIgnoreCase("PulseAreaAvg")) {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseAverage());
                            } else {
                                jObjGraphData1.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMax());
                                jObjGraphData3.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseAverage());
                                jObjGraphData2.put(YVALUES, mapPulseData.get(sdf.format(calendar.getTime())).getPulseMin());
                            }
                        } else {
                            jObjGraphData1.put(YVALUES, 0);
                        }
                        jObjGraphData1.put(XVALUES, sdf.format(calendar.getTime()));
                        jObjGraphData2.put(XVALUES, sdf.format(calendar.getTime()));
                        jObjGraphData3.put(XVALUES, sdf.format(calendar.getTime()));


                        jArrMax.put(jObjGraphData1);
                        jArrMin.put(jObjGraphData2);
                        jArrAvg.put(jObjGraphData3);
                    }
                } catch (ParseException e) {
                    log.error(TAG, "getPulseAreaMonthlyGraphData():1", e);
                } catch (JSONException e) {
                    log.error(TAG, "getPulseAreaMonthlyGraphData():2", e);
                }

            }
            cur1.close();
            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception ex) {
            log.error(TAG, "getPulseAreaMonthlyGraphData():3", ex);
        } finally {

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        jsonArr[0] = jArrMax;

        jsonArr[1] = jArrMin;

        jsonArr[2] = jArrAvg;

        return jsonArr;
    }


    /*
     * to fetch pulse area graph info of particular user for yearly graph type
     *
     * @param startDate - start measurement date
     * @param endDate   - end measurement date
     * @return ArrayList of pulse area graph info
     */
    public ArrayList<GraphData> getPulseAreaYearlyGraphData(String startDate, String endDate) {
        // Reads stored PulseYearlyAverages rows of Constants.USER_ID, latest year first. Each year
        // is tested through Date, its first of January as yyyy-MM-dd, so a year Y is included only
        // when startDate ≤ "Y-01-01" ≤ endDate as text. A range starting after January 1 of a year
        // leaves that year out.
        ArrayList<GraphData> arrPulseYearlyGraphData = new ArrayList<>();
        int userId = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{
                "MinPulse",    // The Minimum Pulse
                "MaxPulse",    // The Maximum Pulse
                "AvgPulse",    // The Average Pulse
                "YEAR",    // The   Year
                "date(YEAR || '-01-01') as Date"
        };
        // Define the WHERE part of the query statement
        String whereClause = "UserId" + "=" + userId + " AND "
                + "IsDeleted" + "=0 AND NOT("
                + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND "
                + "Date" + " BETWEEN ? AND ?";
        // Query table to fetch data ordered by year
        Cursor cur = db.query("PulseYearlyAverages", columns, whereClause,
                new String[]{String.valueOf(startDate), String.valueOf(endDate)}, null
                , null, columns[3] + " DESC");
        if (cur.getCount() > 0) {

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                GraphData objPulse = new GraphData();
                objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                objPulse.setYear(cur.getInt(cur.getColumnIndex(columns[3])));
                arrPulseYearlyGraphData.add(objPulse);
                cur.moveToNext();
            }
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();

        return arrPulseYearlyGraphData;
    }

    /*
         * to fetch pulse area graph info of particular user for graph mode overview graph type
         *
         * @param graphType - selected graph period
         * @param type      - current graph mode
         * @return ArrayList of pulse area graph info
         */
    public ArrayList<GraphData> getPulseAreaGraphDateAsGraphMode(String graphType, int type) {
        // Chooses the averages table and its columns from the period name and the graph mode, then
        // reads the user's rows from about the last three years, newest first. columns[3] is the
        // ordering key in every branch.
        ArrayList<GraphData> arrPulseTypeGraphData = new ArrayList<>();
        int userId = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"", "MinPulse", "MaxPulse", "AvgPulse"};
        String TABLENAME;

        // Under the Day, Week, Month and Hour periods, GRAPHNONE or GRAPHHOUR read hourly rows,
        // GRAPHDAY daily rows, GRAPHWEEK weekly rows, and GRAPHMONTH or GRAPHYEAR monthly rows.
        // Under the Year period, GRAPHNONE or GRAPHMONTH read monthly rows, and each other mode
        // reads its own table.
        if (graphType.equals(DAY) || graphType.equals(WEEK) || graphType.equals(MONTH) ||
                graphType.equals(HOUR)) {
            if (type == GRAPHNONE || type == GRAPHHOUR) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "Date", "date(Date)", "Hour"};
                TABLENAME = "PulseHourlyAverages";
            } else if (type == GRAPHDAY) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "Date", "date(Date)"};
                TABLENAME = "PulseDailyAverages";
            } else if (type == GRAPHWEEK) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "WeekStartDate", "date(WeekStartDate) as Date"};
                TABLENAME = "PulseWeeklyAverages";
            } else if (type == GRAPHMONTH || type == GRAPHYEAR) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "YEAR", "MONTH",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                TABLENAME = "PulseMonthlyAverages";
            } else {
                TABLENAME = "";
            }
        } else if (graphType.equals(YEAR)) {
            log.error("currentGraphMode", "" + type);
            if (type == GRAPHNONE || type == GRAPHMONTH) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "YEAR", "MONTH",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                TABLENAME = "PulseMonthlyAverages";
            } else if (type == GRAPHWEEK) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "WeekStartDate", "date(WeekStartDate) as Date"};
                TABLENAME = "PulseWeeklyAverages";
            } else if (type == GRAPHDAY) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "Date", "date(Date)"};
                TABLENAME = "PulseDailyAverages";
            } else if (type == GRAPHYEAR) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "YEAR", "date(YEAR || '-01-01') as Date"};
                TABLENAME = "PulseYearlyAverages";
            } else if (type == GRAPHHOUR) {
                columns = new String[]{"MinPulse", "MaxPulse", "AvgPulse", "Date", "date(Date)", "Hour"};
                TABLENAME = "PulseHourlyAverages";
            } else {
                TABLENAME = "";
            }
        } else {
            TABLENAME = "";
        }
        String whereClause;
        String orderBy;
        // Define the WHERE part of the query statement

        if ((type != GRAPHHOUR) && !graphType.equals(HOUR)) {
            whereClause = "UserId" + "=" + userId + " AND "
                    + "IsDeleted" + "=0 AND NOT("
                    + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND "
                    + "Date" + " >= " + "(SELECT date('now', 'start of year', '-3 year'))";

        } else {
            whereClause = "UserId" + "=" + userId + " AND "
                    + "IsDeleted" + "=0 AND NOT("
                    + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND "
                    + "Date" + " >= " + "(SELECT datetime('now', 'start of year', '-3 year'))";
        }
        orderBy = columns[3] + " DESC";

        // Monthly reads order by YEAR and then MONTH, both descending, so the months of one year
        // stay together, newest first.
        if ((type == GRAPHMONTH) || (graphType.equals(YEAR) && (type == GRAPHMONTH || type == GRAPHNONE))) {
            orderBy = columns[3] + " DESC, " + columns[4] + " DESC";
        }
        // Query table to fetch data ordered by period
        Cursor cur = db.query((TABLENAME), columns, whereClause,
                null, null
                , null
                , orderBy);
        if (cur.getCount() > 0) {

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                GraphData objPulse = new GraphData();
                // Copying mirrors the table choice. Under the Day, Week, Month and Hour periods,
                // GRAPHYEAR reads the monthly table but copies only its YEAR, and GRAPHNONE reads
                // hourly rows but copies only Date, not Hour.
                if (graphType.equals(DAY) || graphType.equals(WEEK) || graphType.equals(MONTH) ||
                        graphType.equals(HOUR)) {
                    if (type == GRAPHYEAR) {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setYear(cur.getInt(cur.getColumnIndex(columns[3])));
                    } else if (type == GRAPHMONTH) {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setYear(cur.getInt(cur.getColumnIndex(columns[3])));
                        objPulse.setMonth(cur.getInt(cur.getColumnIndex(columns[4])));
                    } else if (type == GRAPHHOUR) {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setDate(cur.getString(cur.getColumnIndex(columns[3])));
                        objPulse.setHour(cur.getInt(cur.getColumnIndex("Hour")));
                    } else {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setDate(cur.getString(cur.getColumnIndex(columns[3])));
                    }
                } else if (graphType.equals(YEAR)) {
                    if (type == GRAPHYEAR) {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setYear(cur.getInt(cur.getColumnIndex(columns[3])));
                    } else if (type == GRAPHMONTH || type == GRAPHNONE) {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setYear(cur.getInt(cur.getColumnIndex(columns[3])));
                        objPulse.setMonth(cur.getInt(cur.getColumnIndex(columns[4])));
                    } else if (type == GRAPHHOUR) {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setDate(cur.getString(cur.getColumnIndex(columns[3])));
                        objPulse.setHour(cur.getInt(cur.getColumnIndex("Hour")));
                    } else {
                        objPulse.setPulseMin((int) cur.getDouble(cur.getColumnIndex(columns[0])));
                        objPulse.setPulseMax((int) cur.getDouble(cur.getColumnIndex(columns[1])));
                        objPulse.setPulseAverage((int) cur.getDouble(cur.getColumnIndex(columns[2])));
                        objPulse.setDate(cur.getString(cur.getColumnIndex(columns[3])));
                    }
                }

                arrPulseTypeGraphData.add(objPulse);
                cur.moveToNext();
            }
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
        return arrPulseTypeGraphData;
    }

    /**
     * Insert a Pulse measurement into the local DB.
     *
     * @param pulseMeasurements The Pulse measurement that should be inserted.
     * @return id of the inserted measurement, -1 if it is a duplicate.
     */
    public int insertPulseMeasurement(PulseMeasurements pulseMeasurements) {

        // Inserts a manually entered measurement unless the overlap duplicate check matches, in
        // which case the handle is released and -1 is returned. The values come from the update
        // builder with sendRecordForSync false, so UserId and IncludeInGraph come from the object,
        // MeasurementDate is cut to midnight and UpdatedSource is NULL. On success this method
        // raises two refresh flags that differ from the one raised by the other inserts.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if (isPulseAreaMeasurementDataDuplicate(db, pulseMeasurements.getStartTime(),
                pulseMeasurements.getEndTime(),
                pulseMeasurements.getPulseMin(), pulseMeasurements.getPulseMax(),
                pulseMeasurements.getPulseAverage())) {
            DatabaseManager.getInstance().closeDatabase();
            return -1;
        }
        int pulseMeasurementID = 0;
        ContentValues values = getContentValuesForPulseAreaMeasurementUpdate(pulseMeasurements,
                false);

        try {
            pulseMeasurementID = (int) db.insert(TAB_PAMeasurements, null, values);
            Constants.isPulseAreaRecordAddedOrUpdated = true;
            Constants.isPulseAreaDataFragmentUpdate = true;
        } catch (Exception e) {
            log.error(TAG, "insertPulseMeasurement()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return pulseMeasurementID;

    }

    /**
     * Get All the Latest Pulse measurement records.
     *
     * @return The ArrayList containing all measurements. Empty if there are no measurements.
     */
    public ArrayList<PulseMeasurements> getPulseData() {
        // -1 means no LIMIT clause, so all non-deleted rows are returned.
        return getPulseData(-1);
    }

    /**
     * Get the Latest Pulse measurement records.
     *
     * @param noOfRecordToFetch maximum number of records, -1 for all.
     * @return The ArrayList containing the measurements. Empty if there are no measurements.
     */
    public ArrayList<PulseMeasurements> getPulseData(int noOfRecordToFetch) {

        // Lists the current user's non-deleted rows newest first (by day, then StartTime, then
        // id), optionally capped. Only the id, date, start time, pulse values, duration, comment
        // and manual flag are filled, and IsAddedManually counts as true only when it is exactly
        // 1. Any value other than -1 is written into LIMIT, and SQLite treats a negative limit as
        // no limit.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String query = "Select * From PulseMeasurements where "
                + COL_UserId + " = " + Constants.USER_ID + " "
                + "and ifnull(IsDeleted,0) = 0 "
                + "Order By date(" + COL_MeasurementDate + ") desc, "
                + COL_StartTime + " desc, " + COL_PulseMeasurementID + " desc "
                + (noOfRecordToFetch == -1 ? "" : " limit " + noOfRecordToFetch + " ");

        Cursor cur = db.rawQuery(query, null);

        ArrayList<PulseMeasurements> lstPReadings = new ArrayList<>();

        if (cur != null && cur.getCount() > 0) {
            lstPReadings = new ArrayList<>();
            // The cursor starts before the first row, so moveToNext reaches each row exactly once.
            while (cur.moveToNext()) {

                PulseMeasurements objP = new PulseMeasurements();

                objP.setPulseMeasurementID(cur.getInt(cur.getColumnIndex(COL_PulseMeasurementID)));
                objP.setMeasurementDate(cur.getString(cur.getColumnIndex(COL_MeasurementDate)));
                objP.setStartTime(cur.getString(cur.getColumnIndex(COL_StartTime)));
                objP.setPulseMin(cur.getInt(cur.getColumnIndex(COL_PulseMin)));
                objP.setPulseMax(cur.getInt(cur.getColumnIndex(COL_PulseMax)));
                objP.setPulseAverage(cur.getInt(cur.getColumnIndex(COL_PulseAverage)));
                objP.setDuration(cur.getInt(cur.getColumnIndex(COL_Duration)));
                objP.setAddedManually((cur.getInt(cur.getColumnIndex(COL_IsAddedManually)) == 1));
                objP.setComment(cur.getString(cur.getColumnIndex(COL_Comment)));
                lstPReadings.add(objP);
            }
        }
        cur.close();

        DatabaseManager.getInstance().closeDatabase();

        return lstPReadings;
    }

    /**
     * Select Pulse Measurement Records(List) between 2 dates.
     *
     * @param startDate      - start date to filter for.
     * @param endDate        - end date to filter for.
     * @param currentUserID  - User Id
     * @return The ArrayList containing all measurements. Null if there are no measurements.
     */
    public ArrayList<PulseMeasurements> SelectPulseMeasurementsByUserId(int currentUserID, String startDate, String endDate) {
        // Lists the user's non-deleted rows whose MeasurementDate day lies between the two dates
        // inclusive, compared as yyyy-MM-dd text, newest first. Returns null rather than an empty
        // list when nothing matches, or when the query throws before the list is created.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Define an array of columns to query
        String[] columns = new String[]{
                "PulseMeasurementID",    // Auto increment ID
                "MeasurementDate",
                "StartTime",
                "EndTime",
                "Duration",
                "PulseMin",
                "PulseMax",
                "PulseAverage",
                "Comment",
                "IsAddedManually"
        };
        // Define the WHERE part of the query statement
        String whereClause = "UserId" + "=" + currentUserID + " AND ifnull(" + "IsDeleted" + ",0) = 0"
                + " AND strftime('%Y-%m-%d'," + "MeasurementDate" + ") " +
                "BETWEEN strftime('%Y-%m-%d', ?) " +
                "AND strftime('%Y-%m-%d', ?) ";

        // Query table to fetch data ordered by measurement datetime
        ArrayList<PulseMeasurements> lstPReadings = null;
        Cursor cur = null;
        try {
            cur = db.query("PulseMeasurements", columns, whereClause,
                    new String[]{String.valueOf(startDate), String.valueOf(endDate)}, null
                    , null
                    , " date(" + "MeasurementDate"
                    + ") desc" + ", datetime(" +
                    "StartTime" + ") desc ");

            if (cur != null && cur.getCount() > 0) {
                lstPReadings = new ArrayList<>();
                while (cur.moveToNext()) {
                    PulseMeasurements objP = new PulseMeasurements();
                    objP.setPulseMeasurementID(cur.getInt(cur.getColumnIndex(columns[0])));
                    objP.setMeasurementDate(cur.getString(cur.getColumnIndex(columns[1])));
                    objP.setStartTime(cur.getString(cur.getColumnIndex(columns[2])));
                    objP.setEndTime(cur.getString(cur.getColumnIndex(columns[3])));
                    objP.setDuration(cur.getInt(cur.getColumnIndex(columns[4])));
                    objP.setPulseMin(cur.getInt(cur.getColumnIndex(columns[5])));
                    objP.setPulseMax(cur.getInt(cur.getColumnIndex(columns[6])));
                    objP.setPulseAverage(cur.getInt(cur.getColumnIndex(columns[7])));
                    objP.setComment(cur.getString(cur.getColumnIndex(columns[8])));
                    objP.setAddedManually((cur.getInt(cur.getColumnIndex(columns[9]))) == 1);
                    lstPReadings.add(objP);
                }
            }
        } catch (Exception e) {
            log.error(TAG, "SelectPulseMeasurementsByUserId()", e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return lstPReadings;
    }

    /**
     * The method is to get the recent pulse record for particular date and previous date
     *
     * @param checkDate - selected date
     * @param today     - today date
     * @return pulseMeasurements - pulse reading object
     */
    public ArrayList<PulseMeasurements> getPulseDataForDates(String checkDate, String today) {
        // Returns a one-element list holding the latest-starting non-deleted row of
        // Constants.USER_ID on checkDate's day or on today's day, or null when there is none or an
        // error occurs. checkDate must have at least 16 characters, because its first 16 are taken
        // outside the try. A null checkDate becomes empty, fails to parse inside the try, and
        // yields null. Each date is parsed and reformatted with Constants.DATE_FORMAT_YYYYMMDD and
        // inlined into the SQL as a literal.
        SQLiteDatabase mDataBase = DatabaseManager.getInstance()
                .openDatabase();
        String[] columns = new String[]{
                "PulseMeasurementID",    // Auto increment ID
                "MeasurementDate",
                "StartTime",
                "EndTime",
                "Duration",
                "PulseMin",
                "PulseMax",
                "PulseAverage",
                "Comment",
                "IsAddedManually"
        };
        if (checkDate != null)
            checkDate = checkDate.substring(0,
                    16);
        else
            checkDate = "";
        Cursor mCursor = null;
        ArrayList<PulseMeasurements> lstPReadings = null;
        try {
            String rawQuery = null;
            // When today is null or empty, the device's current date, formatted the same way,
            // takes its place.
            if (today != null && !today.equals("")) {
                rawQuery = "Select * From "
                        + "PulseMeasurements"
                        + " where ifNull(" + "IsDeleted" + ", 0)=0"
                        + " And " + "UserId" + " = "
                        + Constants.USER_ID
                        + " AND ( "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ")" + " = " + "strfTime('%Y-%m-%d', "
                        + "'" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(checkDate)) + "')" +
                        " OR  "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ")" + " = " + "strfTime('%Y-%m-%d', "
                        + "'" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(today)) + "') " + " )"
                        + "order by " + "StartTime" + " desc" + " limit 1";

            } else {

                rawQuery = "Select * From "
                        + "PulseMeasurements"
                        + " where ifNull(" + "IsDeleted" + ", 0)=0"
                        + " And " + "UserId" + " = "
                        + Constants.USER_ID
                        + " AND ( "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ")" + " = " + "strfTime('%Y-%m-%d', "
                        + "'" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(checkDate)) + "')" +
                        " OR  "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ")" + " = " + "strfTime('%Y-%m-%d', "
                        + "'" + Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "') " + " ) "
                        + "order by " + "StartTime" + " desc" + " limit 1";

            }

            mCursor = mDataBase.rawQuery(rawQuery, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                lstPReadings = new ArrayList<>();
                // The query has LIMIT 1, so the loop adds at most one entry.
                while (mCursor.moveToNext()) {
                    PulseMeasurements objP = new PulseMeasurements();
                    objP.setPulseMeasurementID(mCursor.getInt(mCursor
                            .getColumnIndex(columns[0])));
                    objP.setMeasurementDate(mCursor.getString(mCursor
                            .getColumnIndex(columns[1])));
                    objP.setStartTime(mCursor.getString(mCursor
                            .getColumnIndex(columns[2])));
                    objP.setEndTime(mCursor.getString(mCursor
                            .getColumnIndex(columns[3])));
                    objP.setDuration(mCursor.getInt(mCursor
                            .getColumnIndex(columns[4])));
                    objP.setPulseMin(mCursor.getInt(mCursor
                            .getColumnIndex(columns[5])));
                    objP.setPulseMax(mCursor.getInt(mCursor
                            .getColumnIndex(columns[6])));
                    objP.setPulseAverage(mCursor.getInt(mCursor
                            .getColumnIndex(columns[7])));
                    objP.setComment(mCursor.getString(mCursor
                            .getColumnIndex(columns[8])));
                    if (mCursor.getInt(mCursor.getColumnIndex(columns[9])) == 1)
                        objP.setAddedManually(true);
                    else
                        objP.setAddedManually(false);
                    lstPReadings.add(objP);
                }
            }

        } catch (Exception e) {
            log.error(TAG + "getPulseDataForDates() error : " + e.getMessage());
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }

            if (mDataBase != null && mDataBase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return lstPReadings;
    }

    /**
     * @return ArrayList<Long> - contain complete arrayList which contains all Date in long
     * for which there are some records are entered for defined for all day
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public ArrayList<Long> getPulseAreaDetailGraphDataForDay() {
        // Lists, newest first, one epoch time in milliseconds for each day that has non-deleted
        // rows of the current user. strftime('%s') reads the MeasurementDate text as UTC, so a
        // stored "… 00:00:00" maps to UTC midnight, not local midnight. Within a day, the value
        // comes from whichever row SQLite picks for the group.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select  strftime ('%s', MeasurementDate)*1000 as Date " +
                "From PulseMeasurements where UserId = " + Constants.USER_ID + "  and ifnull(IsDeleted,0) = 0 " +
                "group by date(MeasurementDate) " +
                "Order By date(MeasurementDate) desc ", null);

        ArrayList<Long> arrPRecord = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    arrPRecord.add(cursor.getLong(cursor.getColumnIndex("Date")));
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return arrPRecord;
    }


    /**
     * @return ArrayList<Long> - contain complete arrayList which contains all Date in long for which there are some records are entered for defined for that day
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public ArrayList<Long> getPulseAreaDailyGraphData() {
        // Runs the same query as getPulseAreaDetailGraphDataForDay and returns the same values,
        // but logs errors and returns an empty or partial list when one occurs.
        ArrayList<Long> arrDailyPulseAreaGraphData = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor cursor = db.rawQuery("Select  strftime ('%s', MeasurementDate)*1000 as Date " +
                    "From PulseMeasurements where UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) " +
                    "Order By date(MeasurementDate) desc ", null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {

                        arrDailyPulseAreaGraphData.add(cursor.getLong(cursor.getColumnIndex("Date")));
                    }
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception ex) {
            log.error(TAG, "getPulseAreaDailyGraphData() - ", ex);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrDailyPulseAreaGraphData;
    }

    /**
     * @return ArrayList<Long> - contain complete arrayList which contains all Date in long for which there are some records are entered for defined for particular month
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")

    public ArrayList<Long> getPulseAreaMonthlyGraphData() {
        // Returns one epoch-millisecond value for each month that has non-deleted rows of the
        // current user, newest first. The inner query builds a first-of-month key from the year, a
        // dash, the month padded by prepending '0' and keeping the last two characters ('03'
        // becomes '003', then '03'), a dash and '01'. strftime('%s') then reads that key as UTC
        // midnight.
        ArrayList<Long> arrDailyPulseAreaMonthlyGraphData = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery("select  strftime ('%s', dateNew)*1000 as dateNew from (select strfTime('%Y', MeasurementDate)||'-'||substr('0' || strfTime('%m', MeasurementDate), -2)||'-'||'01' as dateNew " +
                    "from PulseMeasurements where UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0 group by dateNew ) " +
                    "order by dateNew desc", null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {

                        arrDailyPulseAreaMonthlyGraphData.add(cursor.getLong(cursor.getColumnIndex("dateNew")));
                    }
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception ex) {
            log.error(TAG, "getPulseAreaMonthlyGraphData() - ", ex);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrDailyPulseAreaMonthlyGraphData;
    }


}
