/*
 * Keeps a user's body-scale measurements in the local SQLite database; most methods open a
 * connection through DatabaseManager and close it again before they return. Measurements arrive
 * either as ContentValues or as raw scale byte packages. insertMeasurementReceivedByScale decodes
 * a package into instance fields, and getScaleMeasurementRecord turns those fields into one row
 * for the list insert. That insert drops records whose user, date and time match a live row and
 * writes the rest. It queues each written row as JSON in SynchronizationQueue and checks its
 * weight against the goal. Paired delete and insert methods rebuild tables of hourly, daily,
 * weekly, monthly and yearly averages, either for a whole user or for the periods of two dates,
 * and the graph readers query those tables or the raw rows. Counters, inserted ids and the static
 * keep-weight flag are left in fields, so callers read them after an insert on the same instance.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.util.ArrayList;
import java.util.Date;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.database.sqlite.SQLiteStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import java.util.TimeZone;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import java.util.Calendar;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import android.text.TextUtils;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import java.util.Arrays;
import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;

/**
 * Repository for weight
 */
public class GewichtDataHelper {

    /**
     * Logger
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    // region Variables
    private static final String TAG = "GewichtDataHelper";

    /**
     * Serves as the Context for CommonDataHelper.getJSONString, for HMLogger detail logs and for
     * the shared preferences that checkKeepWeight writes; only the constructor sets it.
     */
    private Context context = null;

    /**
     * Public names for the two keys that each JSON graph point carries. The graph builders below
     * write the same text as literals, so changing these constants does not change their output.
     */
    public static final String XVALUES = "xValue";
    public static final String YVALUES = "yValue";

    private final String WEEK = "Week";
    private final String HOUR = "Hour";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";

    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHHOUR = 4;
    private final int GRAPHNONE = -1;

    // Scale Details
    public static final String WEIGHT = "Weight";
    /**
     * BODY_FAT, MUSCLE, WATER and BMI are the selectors that getUserData compares its argument
     * with using equals. The texts "Bodyfat", "Muscle", "Water" and "Weight" also appear as
     * literals in getGewichtChartGraphData and getChartGraphData.
     */
    public static final String BODY_FAT = "Bodyfat";
    public static final String MUSCLE = "Muscle";
    public static final String WATER = "Water";
    public static final String BMI = "BMI";

    /**
     * Label for the topmost slot of the hourly graph. getScaleHourlyGraphData writes the same
     * "24:00" text as a literal for the point whose index equals the tab mode's slot count.
     */
    public static final String HOUR_24_DETAIL_LABEL_FORMAT = "24:00";
    /**
     * Static, so every instance shares one value. The list insert resets it to false before it
     * starts, and checkKeepWeight sets it to true as soon as any newly inserted weight lies in the
     * goal's keep-weight band. Nothing else here sets it back, so it stays true until the next
     * list insert.
     */
    public static boolean isRequireToShowKeepWeightWarningDialog = false;
    /**
     * Column name used to build the where clause of updateScaleMeasurementRecord; the other
     * queries spell the column out as a literal.
     */
    public final String ScaleMeasurementID = "ScaleMeasurementID";

    /**
     * amrKCal down to weightScaleData hold the results of the last decoded scale package.
     * insertMeasurementReceivedByScale overwrites them on each call and getScaleMeasurementRecord
     * sets amrKCal, so two decodes running at once on one instance would write into the same
     * fields.
     */
    private int amrKCal;
    private byte[] obbetia1;
    private byte[] obbetia2;
    private byte[] obbetia3;
    private double bmi;
    private int bmrJoule;
    private byte[] bodyCompositionData;
    private double bodyFatDiff;
    private double bodyFatPercentage;
    private double bodyWaterMass;
    private int flagObbetia1;
    private byte[] flagsBodyComposition;
    private byte[] flagsWeightMeasurement;
    private double height;
    private double impedance;
    private double musclePercentage;
    private String scaleDeviceAddress;
    private double softLeanMass;
    private long timeStampMeasurement;
    private Date timeStampTransmission;
    private int userIndexOnScale;
    private int user_id_database;
    private double weightDiff;
    private double weightKg;
    private byte[] weightScaleData;

    /**
     * Row ids written by the last list insert, in insert order. The list insert clears it first,
     * and getScaleMeasurementIds hands out this same list object, so a later insert changes what
     * an earlier caller holds.
     */
    private ArrayList<Integer> scaleMeasurementIds = new ArrayList<>();
    /**
     * These upper, lower, visceral and segment percentages stay at 0.0 until a package from a
     * device type that carries them is decoded; after that they keep that package's values.
     * getScaleMeasurementRecord writes them only for those device types and only when they are
     * positive.
     */
    private double bodyFatUpperPercentage = 0.0;
    private double bodyFatLowerPercentage = 0.0;
    private double muscleUpperPercentage = 0.0;
    private double muscleLowerPercentage = 0.0;
    private double visceralPercentage = 0.0;
    private double bodyFatLeftArmPercentage = 0.0;
    private double bodyFatRightArmPercentage = 0.0;
    private double bodyfatTorsoPercentage = 0.0;
    private double bodyfatLeftLegPercentage = 0.0;
    private double bodyfatRightLegPercentage = 0.0;
    private double muscleLeftArmPercentage = 0.0;
    private double muscleRightArmPercentage = 0.0;
    private double muscleTorsoPercentage = 0.0;
    private double muscleLeftLegPercentage = 0.0;
    private double muscleRightLegPercentage = 0.0;
    /**
     * Number of rows the last list insert wrote. It is reset to 0 at the start of that insert and
     * returned by insertMeasurementReceivedByScale, so a package that turned out to be a duplicate
     * gives 0.
     */
    public int counterNewScaleMeasurementRecordAdded = 0;
    /**
     * Row id returned by the single-record insert, or 0 when that record was a duplicate and
     * nothing was inserted; SQLiteDatabase.insert gives -1 when an insert fails.
     */
    public int insertedScaleMeasurementRecord = 0;
    private boolean isFromSettings = false;

    /**
     * Only keeps the context. No database work happens here; each method opens its own connection
     * when it runs.
     */
    public GewichtDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the date and time of the latest scale measurement of the current user.
     */
    public String[] getUserDateTime() {

        // Both entries start empty, so a user without a live row gets two empty strings rather
        // than nulls. Entry 0 receives MeasurementDate and entry 1 MeasurementTime of the newest
        // row.
        String[] aResult = new String[2];
        aResult[0] = "";
        aResult[1] = "";

        int aUserID = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The user id is concatenated into the clause. IsDeleted=0 leaves out rows soft-deleted by
        // deleteScaleMeasurementRecord, which only sets that flag and keeps the row.
        String where = "UserId=" + aUserID + " AND IsDeleted=0";
        String[] columns = new String[2];
        columns[0] = "MeasurementDate";
        columns[1] = "MeasurementTime";
        // Ordering by MeasurementTime alone finds the newest row, because
        // getScaleMeasurementRecord stores it as "yyyy-MM-dd HH:mm:ss" text, which sorts
        // chronologically. The limit of one keeps just that row.
        String sortOrder = "MeasurementTime DESC";
        String limit = "1";

        Cursor cursor = db.query("ScaleMeasurements", columns, where, null, null, null, sortOrder, limit);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    aResult[0] = cursor
                            .getString(cursor
                                    .getColumnIndex(columns[0]));

                    aResult[1] = cursor
                            .getString(cursor
                                    .getColumnIndex(columns[1]));
                }

            }

            cursor.close();
        }
        // Releases the connection opened above even when no row was found; the cursor has been
        // closed by then.
        DatabaseManager.getInstance().closeDatabase();
        return aResult;
    }

    /**
     * Returns one value of the user's newest live measurement: BodyFatPct for BODY_FAT, BMI for
     * BMI, WaterPct for WATER or MusclePct for MUSCLE. It returns 0.0 when the user has no live
     * row.
     */
    public double getUserData(String data) {
        int aUserID = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String where = "UserId=" + aUserID + " AND IsDeleted=0";
        String[] columns = null;
        if (data.equals(BODY_FAT)) {
            columns = new String[1];
            columns[0] = "BodyFatPct";
        } else if (data.equals(BMI)) {
            columns = new String[1];
            columns[0] = "BMI";
        } else if (data.equals(WATER)) {
            columns = new String[1];
            columns[0] = "WaterPct";
        } else if (data.equals(MUSCLE)) {
            columns = new String[1];
            columns[0] = "MusclePct";
        }

        // No limit is set, so every live row of the user is read. Only the first row, the one with
        // the latest MeasurementTime text, is used.
        String sortOrder = "MeasurementTime DESC";

        Cursor cursor = db.query("ScaleMeasurements", columns, where, null, null, null, sortOrder);
        double res = 0.0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    res = cursor.getDouble(cursor.getColumnIndex(columns[0]));
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    /**
     * Returns the newest live weight of the user in the unit that Constants.METRIC_FORMAT names:
     * WeightKg for METRIC and WeightPound for IMPERIAL. It returns 0.0 when the user has no live
     * row.
     */
    public double getUserWeight() {
        int aUserID = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String where = "UserId=" + aUserID + " AND IsDeleted=0";
        String[] columns = null;
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            columns = new String[1];
            columns[0] = "WeightKg";
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            columns = new String[1];
            columns[0] = "WeightPound";
        }
        // Newest first by MeasurementTime text, so the first row read is the latest measurement;
        // the later rows are ignored.
        String sortOrder = "MeasurementTime DESC";

        Cursor cursor = db.query("ScaleMeasurements", columns, where, null, null, null, sortOrder);
        double res = 0.0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    res = cursor.getDouble(cursor.getColumnIndex(columns[0]));
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    public int countMedicationRecords() {
        // count the number of not deleted medication records of the current user
        Cursor cursor;
        int numberOfRecords = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Both values are bound as strings. Only the id column is fetched because the method needs
        // just the number of rows.
        cursor = db.query("Medication",
                new String[]{"MedicationId"},
                "UserId=? AND IsDeleted=?"
                , new String[]{Constants.USER_ID + "", "0"}, null, null, null);
        if (cursor != null) {
            // getCount gives the number of matching rows; the result stays 0 when the query
            // returns no cursor.
            numberOfRecords = cursor.getCount();
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return numberOfRecords;
    }

    /**
     * Inserts a single scale measurement record unless it duplicates an existing one.
     *
     * @param values contains record details
     */
    public boolean insertScaleMeasurementRecord(ContentValues values) {
        // Becomes true once the try block has finished, whether or not a row was written, so a
        // duplicate also returns true. insertedScaleMeasurementRecord is what tells whether a row
        // was added.
        boolean isEntryAdded = false;
        SQLiteDatabase database =null;
        // Reset first, so a duplicate or an exception leaves 0 rather than the id from an earlier
        // call.
        insertedScaleMeasurementRecord = 0;

        try {
            database = DatabaseManager.getInstance().openDatabase();
            // A record counts as a duplicate when the same user already has a live row with
            // identical MeasurementDate and MeasurementTime texts. The two weights are passed
            // along but not compared. A missing UserId makes the unboxing throw, and the catch
            // below logs that.
            int isDuplicate = checkForDuplicateByUserId(values.getAsInteger("UserId"), values
                            .getAsString("MeasurementDate"),
                    values.getAsString("MeasurementTime"),
                    values.getAsFloat("WeightKg"),
                    values.getAsFloat("WeightPound"));

            if (isDuplicate == 0) {
                // insert returns the new row id, or -1 when SQLite rejects the row, so only a
                // positive id goes on to the goal check.
                insertedScaleMeasurementRecord = (int) database.insert("ScaleMeasurements", null, values);
                if (insertedScaleMeasurementRecord > 0) {
                    // Checks the new weight against the goal in force at the measurement time.
                    // Unlike the list insert, this path sets no Source and adds nothing to
                    // SynchronizationQueue.
                    checkKeepWeight(values.getAsString("MeasurementTime"),values.getAsFloat("WeightKg"));
                }
            }
            // Closing inside the try and then clearing the reference stops the finally block from
            // closing a second time. If anything above throws, the reference is still set, so the
            // finally block closes instead.
            DatabaseManager.getInstance().closeDatabase();
            database = null;
            isEntryAdded = true;
        } catch (Exception e) {
            log.error(TAG + " insertScaleMeasurementRecord() - error:" + Log.getStackTraceString(e));
        } finally {
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return isEntryAdded;
    }

    /******************
     * Method to insert User Scale Measurement records into ScaleMeasurements table. Records that are duplicates are skipped, and every inserted record is added as json to the sync queue table.
     *
     * @param aScaleMeasurementdataList : List of data that want to insert and Sync with cloud service
     * @return : true if no error occurred
     */
    public boolean insertScaleMeasurementRecord(ArrayList<ContentValues> aScaleMeasurementdataList) {
        boolean isEntryAdded = false;
        ArrayList<ContentValues> newRecordsToAdd = new ArrayList<>();
        int totalDuplicateRecords;
        SQLiteDatabase database = null;
        ContentValues values;
        // The counter is reset here and the static keep-weight flag just below, so after the call
        // both describe this batch only.
        counterNewScaleMeasurementRecordAdded = 0;
        int lAutoIncrement = 0;
        isRequireToShowKeepWeightWarningDialog = false;

        try {
            // Check if data received is duplicate or not

            for (ContentValues value : aScaleMeasurementdataList) {
                // Every incoming record is tested against the rows already stored before anything
                // is inserted, so records in the same list are not compared with each other. A
                // record is kept when no live row of its user has the same date and time texts.
                int isDuplicate = checkForDuplicateByUserId(value.getAsInteger("UserId"), value
                                .getAsString("MeasurementDate"),
                        value.getAsString("MeasurementTime"),
                        value.getAsFloat("WeightKg"),
                        value.getAsFloat("WeightPound"));
                if (isDuplicate == 0)
                    newRecordsToAdd.add(value);
            }

            // The id list is cleared only after the duplicate scan, so it ends up holding exactly
            // the ids written by this call.
            scaleMeasurementIds.clear();
            // Only logged: with 5 incoming records of which 3 are new, this is 2.
            totalDuplicateRecords = aScaleMeasurementdataList.size() - newRecordsToAdd.size();
            // Starts at the highest ScaleMeasurementID in the table across all users, or 0 when
            // the table is empty, and rises by one after each successful insert. With a maximum of
            // 41, the first new record's Source is built from 41 and the second from 42.
            lAutoIncrement = getScaleMeasurementMaxValue();
            // Opened only now because getScaleMeasurementMaxValue and checkForDuplicateByUserId
            // each open and close their own connection before this point.
            database = DatabaseManager.getInstance().openDatabase();

            // If not duplicate then insert data into scale measurements and sync queue.

            for (ContentValues newRecord : newRecordsToAdd) {
                values = newRecord;
                // Replaces any Source already in the record with the app type and version, the
                // device id, "SCM" and the record number. values is the caller's ContentValues
                // object, so the caller's record gains this Source too.
                values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM" + Utilities.getRecordNumber(lAutoIncrement));
                int insertedRecordId = (int) database.insert("ScaleMeasurements", null, values);
                if (insertedRecordId > 0) {
                    scaleMeasurementIds.add(insertedRecordId);
                    // The counter rises only after a successful insert, so a rejected record does
                    // not use up a record number.
                    lAutoIncrement += 1;
                    counterNewScaleMeasurementRecordAdded+=1;
                    // Queues the stored row as JSON in SynchronizationQueue with Resync 0.
                    // manageHistory opens its own connection and logs its errors rather than
                    // throwing them.
                    manageHistory(insertedRecordId);
                    // Runs for every inserted row. Once one weight has set the static flag, later
                    // rows outside the band do not clear it; they only reset the stored
                    // preference.
                    checkKeepWeight(values.getAsString("MeasurementTime"), values.getAsFloat("WeightKg"));
                }
            }
            log.debug(TAG + " insertScaleMeasurementRecord : Total Transfered Records : " + aScaleMeasurementdataList.size());
            log.debug(TAG + " insertScaleMeasurementRecord : Duplicate Records : " + totalDuplicateRecords);
            log.debug(TAG + " insertScaleMeasurementRecord : Inserted Records : " + counterNewScaleMeasurementRecordAdded);

            // True means no exception was thrown, even if every record was a duplicate. The
            // inserts are not wrapped in a transaction, so rows written before an exception stay
            // in the table and in the queue.
            isEntryAdded = true;
        } catch (Exception e) {
            log.error(TAG + " insertScaleMeasurementRecord() - error:" + Log.getStackTraceString(e));
        } finally {
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return isEntryAdded;
    }

    /**
     * Updates the scale measurement record with the given id.
     *
     * @param aContentValues contains the values to update
     * @param aRecordID      contains value of scaleMeasurementRecord Id
     * @return number of records updated
     */
    public int updateScaleMeasurementRecord(ContentValues aContentValues, int aRecordID) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The id is concatenated into the clause. The result is 0 when no row has that id;
        // IsDeleted is not tested, so soft-deleted rows are updated too.
        int updatedRecordsNo = database.update("ScaleMeasurements",
                aContentValues, ScaleMeasurementID + "=" + aRecordID, null);
        DatabaseManager.getInstance().closeDatabase();
        return updatedRecordsNo;
    }


    /**
     * Returns the largest ScaleMeasurementID in the whole table, including deleted rows and every
     * user. An empty table gives a NULL maximum, which getInt reads as 0, and a failed query is
     * logged and also gives 0. The result feeds the Source numbering of the inserts.
     */
    public int getScaleMeasurementMaxValue() {
        int res = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery("select max(ScaleMeasurementID) from ScaleMeasurements", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = cursor.getInt(0);
            }
        } catch (Exception e) {
            log.error(TAG + "getScaleMeasurementMaxValue():-", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return res;
    }

    /**
     * Returns the largest MeasurementMedicationId over every row of MeasurementMedicationRef; an
     * empty table gives a NULL maximum, which getInt reads as 0.
     */
    public int getMedicationRefMaxValue() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);

        int res = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = cursor.getInt(0);
            }
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
        return res;

    }

    /**
     * Queues the row with Resync 0, the value the list insert uses for newly written rows.
     */
    public void manageHistory(int aScaleMeasurementID) {
        manageHistory(aScaleMeasurementID, 0);
    }

    /**
     * Reads the row with the given id and turns the cursor into JSON through
     * CommonDataHelper.getJSONString. It adds that JSON to SynchronizationQueue under the current
     * user, with TableName "ScaleMeasurement" and the given Resync value. Any exception is only
     * logged, so the caller carries on even when nothing was queued.
     */
    public void manageHistory(int aScaleMeasurementID, int aResyncFlag) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The id is concatenated. IsDeleted is not tested, so a soft-deleted row is read and
            // queued with its deleted flag as stored.
            String sqlQuery = "Select * from ScaleMeasurements Where ScaleMeasurementID=" + aScaleMeasurementID;

            if (db == null && db.isOpen()) {
                log.error(TAG + " manageHistory DB is open");
            } else {
                log.debug(TAG + " manageHistory DB is not open");
                db = DatabaseManager.getInstance().openDatabase();
            }
            Cursor cursor = db.rawQuery(sqlQuery, null);
            String dataToBeInsertedAsJson = CommonDataHelper.getJSONString(context, cursor);
            ContentValues contentValuesScaleMeasurement = new ContentValues();
            contentValuesScaleMeasurement.put("UserId", Constants.USER_ID);
            contentValuesScaleMeasurement.put("TableName", "ScaleMeasurement");
            // RecordData holds the JSON text built from the cursor, so the queue entry reflects
            // the row as it is stored at this moment.
            contentValuesScaleMeasurement.put("RecordData", dataToBeInsertedAsJson);
            contentValuesScaleMeasurement.put("Resync", aResyncFlag);
            db.insert("SynchronizationQueue", null, contentValuesScaleMeasurement);
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            log.error(TAG + "manageHistory Exception", e);
        }
    }

    /**
     * Queues one MeasurementMedicationRef row for synchronisation. Its JSON gets the key
     * "MeasurementID" renamed to "BPMeasurementId". Then the Source of the linked scale
     * measurement and the Source of the linked medication are appended as
     * ScaleMeasurementRecordSource and MedicationRecordSource. The three queries run one after
     * another on one connection, and each step builds the SQL text of the next.
     */
    public void manageMedicationRefHistory(int aRecordID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The id is concatenated into the query text.
        String sqlQuery = "Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + aRecordID;
        Cursor cursor = db.rawQuery(sqlQuery, null);

        //json string of MeasurementMedicationRef
        String dataToBeInsertedAsJson =
                CommonDataHelper.getJSONString(context, cursor).replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");

        // falls back to the given record id when the reference record is not found
        int medId = aRecordID;

        // append RecordSource value of scale measurement
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads the medication id and the scale measurement id from the reference row,
                // then replaces sqlQuery with the lookup of that measurement's Source. When the
                // reference row is missing, sqlQuery keeps this reference query; it finds nothing
                // again, so neither source is appended.
                medId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
                int scaleId = cursor.getInt(cursor.getColumnIndex("ScaleMeasurementID"));
                sqlQuery = "Select Source from ScaleMeasurements Where ScaleMeasurementID=" + scaleId;
            }

            cursor.close();
        }
        cursor = db.rawQuery(sqlQuery, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    // Drops the last character of the JSON text and appends a comma, the new key
                    // and value with backslash-escaped quotes, and a new closing brace. Text
                    // ending in ...} afterwards ends in
                    // ...,\"ScaleMeasurementRecordSource\":\"<Source>\"}.
                    dataToBeInsertedAsJson = dataToBeInsertedAsJson.substring(0, dataToBeInsertedAsJson.length() - 1) +
                            "," + "\\\"" + "ScaleMeasurementRecordSource" + "\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

                    // The medication lookup is set up only after the scale source was found.
                    // Otherwise the next query repeats this one, finds no row and appends nothing.
                    sqlQuery = "Select Source from Medication Where MedicationId=" + medId;
                }
            }
            cursor.close();
        }
        cursor = db.rawQuery(sqlQuery, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    // Same append step for the medication's Source. IsDeleted is not tested here,
                    // so the Source of a soft-deleted medication is appended too.
                    dataToBeInsertedAsJson = dataToBeInsertedAsJson.substring(0, dataToBeInsertedAsJson.length() - 1) +
                            "," + "\\\"" + "MedicationRecordSource" + "\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";
                }
            }
            cursor.close();
        }

        ContentValues contentValuesScaleMeasurement = new ContentValues();
        contentValuesScaleMeasurement.put("UserId", Constants.USER_ID);
        contentValuesScaleMeasurement.put("TableName", "MeasurementMedicationRef");
        contentValuesScaleMeasurement.put("RecordData", dataToBeInsertedAsJson);
        // No Resync value is put, so the queue row takes whatever the column's default is.
        db.insert("SynchronizationQueue", null, contentValuesScaleMeasurement);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Inserts one reference row and returns its id, or -1 when SQLite rejects it. Nothing is
     * queued here; manageMedicationRefHistory queues a reference row for a given id.
     */
    public int insertMedicationRefRecord(ContentValues contentValues) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int insertedRecordId = (int) database.insert("MeasurementMedicationRef", null, contentValues);
        DatabaseManager.getInstance().closeDatabase();
        return insertedRecordId;
    }

    /**
     * Returns the number of live rows with this id, so 0 means the row is missing or soft-deleted.
     */
    public int checkScaleMeasurementRecord(int id) {
        int countRecord = 0;
        Cursor cursor;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        cursor = db.rawQuery("Select * From ScaleMeasurements where IsDeleted=0 AND ScaleMeasurementID=" + id, null);
        if (cursor != null) {
            countRecord = cursor.getCount();
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return countRecord;
    }

    /**
     * Returns a date inside the same calendar day as date. That is the stored MeasurementDate of
     * one live, graph-included row of the current user on that day, or, when there is none, date
     * itself rewritten as yyyy-MM-dd. recalculateScaleAverages passes the result as the first of
     * the two days whose daily averages are rebuilt.
     */
    public String getDailyOldDate(String date) {
        Date newDate = null;
        // date is parsed here with Constants.DATE_FORMAT, but with the literal MM/dd/yyyy in the
        // fallback below. A failed parse is logged and leaves newDate null.
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getDailyOldDate()", e);
            log.error("getDailyOldDate() - ", e);
        }
        SimpleDateFormat somedate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = somedate.format(newDate);
        // get old Date from database table
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // strfTime reduces both the stored MeasurementDate and checkDate to yyyy-MM-dd, so a
        // stored date with a time part still matches its day. The IN list holds one value, which
        // makes it a plain equality.
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                + " Where IsDeleted=0 AND strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d','"
                + checkDate + "'))" + " and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The query has no ORDER BY, so SQLite decides which of several rows of that day comes
            // first; any of them lies on the same day.
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            // no measurement on that day: fall back to the given date in MM/dd/yyyy form
            SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                newDate = format1.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getDailyOldDate()", e);
                log.error("getDailyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return str;
    }

    /**
     * Returns a date inside the same week as date: the stored MeasurementDate of one live,
     * graph-included row of the current user in that week, or date rewritten as yyyy-MM-dd when
     * there is none.
     */
    public String getWeeklyOldDate(String date) {
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getWeeklyOldDate()", e);
            log.error("getWeeklyOldDate() - ", e);
        }
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = yyyyMMdd.format(newDate);
        // get old Date from database table
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Both sides are moved to the Sunday that starts their week. 'weekday 6' goes forward to
        // the next Saturday and leaves a Saturday where it is, and '-6 days' then steps back to
        // the Sunday. A Wednesday goes to the Saturday three days later and then to the Sunday
        // three days before it. This always uses Sunday weeks, the form the weekly insert uses
        // when Constants.FIRST_DAY_OF_WEEK is 0.
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                + " Where IsDeleted=0 AND date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date('"
                + checkDate + "', 'start of day', 'weekday 6', '-6 days'))" + " and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat MMddyyyy = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                newDate = MMddyyyy.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getWeeklyOldDate()", e);
                log.error("getWeeklyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return str;
    }

    /**
     * Returns a date inside the same year and month as date: the stored MeasurementDate of one
     * live, graph-included row of the current user in that month, or date rewritten as yyyy-MM-dd
     * when there is none.
     */
    public String getMonthlyOldDate(String date) {
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getMonthlyOldDate()", e);
            log.error("getMonthlyOldDate() - ", e);
        }
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = yyyyMMdd.format(newDate);

        // get old Date from database table

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Year and month are compared as separate strfTime texts, so a row matches only when both
        // equal those of checkDate.
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                + " where IsDeleted=0 AND (strfTime('%Y', MeasurementDate) = strfTime('%Y','" + checkDate + "')"
                + " and strfTime('%m', MeasurementDate) =strfTime('%m','" + checkDate + "')) and UserId = "
                + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);

        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat MMddyyyy = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                newDate = MMddyyyy.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getMonthlyOldDate()", e);
                log.error("getMonthlyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return str;
    }

    /**
     * Returns a date inside the same year as date: the stored MeasurementDate of one live,
     * graph-included row of the current user in that year, or date rewritten as yyyy-MM-dd when
     * there is none.
     */
    public String getYearlyOldDate(String date) {
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            log.error(TAG, "getYearlyOldDate()", e);
            log.error("getYearlyOldDate() - ", e);
        }
        SimpleDateFormat somedate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String checkDate = somedate.format(newDate);
        // get old Date from database table
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from ScaleMeasurements "
                        + " where IsDeleted=0 AND strfTime('%Y', MeasurementDate) in (strfTime('%Y', '" + checkDate + "'))" + " and UserId = "
                        + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0",
                null);
        String str;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            str = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat MMddyyyy = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                newDate = MMddyyyy.parse(date);
            } catch (Exception e) {
                log.error(TAG, "getYearlyOldDate()", e);
                log.error("getYearlyOldDate() - ", e);
            }
            str = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate);
        }

        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return str;
    }

    /**
     * Deletes the daily average rows of exactly two days, those of startDate and endDate, because
     * IN tests a list and not a range. Days between the two are left alone, and equal dates delete
     * one day. The dates are bound and reduced to yyyy-MM-dd by strfTime; the user id is
     * concatenated.
     */
    public void deleteScaleDailyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String dsql = "Delete from ScaleDailyAverages where Date in (strfTime('%Y-%m-%d', ?) ,strfTime('%Y-%m-%d', ?)) and UserId = " + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes every hourly row of the same two days. Like the daily delete, it tests the two days
     * themselves and not the days between them.
     */
    public void deleteScaleHourlyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String dsql = "Delete from ScaleHourlyAverages where Date in (strfTime('%Y-%m-%d', ?) ,strfTime('%Y-%m-%d', ?)) and UserId = " + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one averages row per day, for at most the two days of startDate and endDate, from the
     * user's live, graph-included rows. avg skips NULLs: a day with 70.0 and 71.0 kg gets 70.5,
     * and a body-fat value left NULL does not pull its day's mean down. IsManualRecord takes
     * IsAddedManually from whichever row of the group SQLite picks. This only inserts, so run the
     * matching delete first or the day is added a second time.
     */
    public void insertScaleDailyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String isql = "Insert into ScaleDailyAverages(UserId, Date, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        // Positions 1 and 2 take the two dates and position 3 the user id, in the order the
        // question marks appear in the statement.
        SQLiteStatement sqlite = db.compileStatement(isql);

        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one row per day and hour for the two days, with Hour as the two-digit text that
     * strftime('%H') gives. Readings at 07:15 and 07:50 on one day both fall into hour "07" and
     * are averaged together. As with the daily insert, delete that day's hourly rows first.
     */
    public void insertScaleHourlyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String isql = "Insert into ScaleHourlyAverages(UserId, Date, Hour, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) Select UserId" +
            ", strfTime('%Y-%m-%d', MeasurementDate) AS Date " +
            ", strftime('%H',MeasurementTime) as Hour" +
            ", avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement sqlite = db.compileStatement(isql);

        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Keys on the week of each date. It uses the same expression as the branch of the weekly
     * insert that Constants.FIRST_DAY_OF_WEEK selects.
     */
    public void deleteScaleWeeklyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Picks the same weekday modifier as the weekly insert, so the deleted WeekStartDate
        // values are the ones that insert writes. With FIRST_DAY_OF_WEEK 0 a Wednesday maps to the
        // Sunday three days earlier; otherwise it maps to the Monday two days earlier.
        String weekday = Constants.FIRST_DAY_OF_WEEK == 0 ? "weekday 6" : "weekday 0";
        String dsql = "Delete from ScaleWeeklyAverages where WeekStartDate in (date("
                + "?, 'start of day', '" + weekday + "', '-6 days'), date("
                + "?, 'start of day', '" + weekday + "', '-6 days')) and UserId = "
                + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one row per week, for at most the two weeks containing startDate and endDate, from the
     * user's live, graph-included rows. WeekStartDate and WeekEndDate come from the same weekday
     * arithmetic that groups the rows. Run deleteScaleWeeklyAverageOfUser with the same dates
     * first, since this method only inserts.
     */
    public void insertScaleWeeklyAverageOfUser(int userId, String startDate, String endDate) {
        // first day of week 0 (Sunday): weeks run from Sunday to Saturday
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String isql;
        // With 'weekday 6', '-6 days', a Wednesday's week starts on the Sunday three days before
        // and ends on the Saturday three days after. 'weekday 6' leaves a Saturday where it is, so
        // a Saturday ends its own week. Order by 2,4 sorts by WeekStartDate, then by the kilogram
        // average.
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            isql = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId" +
                    ", date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate" +
                    ", date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate" +
                    ",  avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, " +
                    "avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper," +
                    " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    " and UserId = ? " +
                    " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            // otherwise weeks run from Monday to Sunday
            isql = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId" +
                    ", date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate" +
                    ", date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate" +
                    ",  avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, " +
                    "avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper," +
                    " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    " and UserId = ? " +
                    " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }

        // In the Monday-week branch, 'weekday 0' moves a Wednesday to the Sunday four days later,
        // and '-6 days' moves it back to the Monday two days before. A Sunday stays put and so
        // closes its own week. The bindings fill the two dates and then the user id.
        SQLiteStatement sqlite = db.compileStatement(isql);
        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes the monthly rows whose Year and Month texts equal those of startDate or of endDate,
     * so at most two months. Each date is bound twice because its year and month are tested
     * separately. strfTime gives a four-digit year and a two-digit month, the same texts the
     * monthly insert stores.
     */
    public void deleteScaleMonthlyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String dsql = "Delete from ScaleMonthlyAverages where ((Year = strfTime('%Y', ?)"
                + " and Month =strfTime('%m', ?))"
                + " or (Year == strfTime('%Y', ?) and Month = strfTime('%m', ?))) and UserId = " + userId;
        db.execSQL(dsql, new Object[]{startDate, startDate, endDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one row per year-month, for at most the two months of startDate and endDate. Grouping
     * by '%Y-%m' keeps the same month of two different years apart. Year and Month are stored as
     * strfTime texts, for example a zero-padded "03". Delete the same months first.
     */
    public void insertScaleMonthlyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String isql = "Insert into ScaleMonthlyAverages(UserId, Year, Month, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)  Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) and strfTime('%m', MeasurementDate) =strfTime('%m', ?)) or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) and strfTime('%m', MeasurementDate) = strfTime('%m', ?))) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";
        SQLiteStatement sqlite = db.compileStatement(isql);

        // Each date is bound twice, once for its year test and once for its month test; the user
        // id goes to position 5.
        sqlite.bindString(1, startDate);
        sqlite.bindString(2, startDate);
        sqlite.bindString(3, endDate);
        sqlite.bindString(4, endDate);
        sqlite.bindLong(5, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes the yearly rows of the years of startDate and endDate, at most two rows for the
     * user.
     */
    public void deleteScaleYearlyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String dsql = "Delete from ScaleYearlyAverages where Year in (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = " + userId;
        db.execSQL(dsql, new Object[]{startDate, endDate});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one row per year, for at most the two years of startDate and endDate, from the user's
     * live, graph-included rows. Delete those years first, since this only inserts.
     */
    public void insertScaleYearlyAverageOfUser(int userId, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String isql = "Insert into ScaleYearlyAverages(UserId, Year, AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) Select UserId, strfTime('%Y', MeasurementDate) AS Year, avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord from ScaleMeasurements where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqlite = db.compileStatement(isql);

        sqlite.bindString(1, startDate);
        sqlite.bindString(2, endDate);
        sqlite.bindLong(3, userId);
        sqlite.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

	/**
	 * This method gets the the selected Measurement Data.
	 * 
	 * @param scaleMeasurementID
	 *            is to get the measurement Data by measurement ID.
	 * @return a list holding the matching measurement, or an empty list.
	 */
	public ArrayList<ScaleMeasurement> getSelectedMeasurement(
			int scaleMeasurementID) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String[] columns = new String[] { "MeasurementDate",
				"MeasurementTime", "WeightKg", "WeightPound", "BoneMassKg",
				"BoneMassPound", "BodyFatPct", "WaterPct", "MusclePct",
				"BMRKCal", "AMRKCal", "Comment", "Source", "IsAddedManually",
				"DeviceId", "BodyFatPctUpper", "BodyFatPctLower",
				"MusclePctUpper", "MusclePctLower", "VisceralPct",
				"BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct",
				"BFRightLegPct", "MuscleLeftArmPct", "MuscleRightArmPct",
				"MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct" };
		// Only a live row matches; the id and the 0 for IsDeleted are bound as strings.
		Cursor cursor = db.query("ScaleMeasurements", columns,
				"ScaleMeasurementID=? AND IsDeleted=?", new String[] {
						"" + scaleMeasurementID, String.valueOf(0) }, null,
				null, null);
		ArrayList<ScaleMeasurement> scaleList = new ArrayList<ScaleMeasurement>();

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Only the first row is read, so the list holds at most one measurement.
				cursor.moveToFirst();
				ScaleMeasurement measurement = new ScaleMeasurement();
				measurement.setMeasurementDate(cursor.getString(cursor
						.getColumnIndex(columns[0])));
				measurement.setMeasurementTime(cursor.getString(cursor
						.getColumnIndex(columns[1])));
				measurement.setWeightKg(cursor.getFloat(cursor
						.getColumnIndex(columns[2])));
				measurement.setWeightPound(cursor.getFloat(cursor
						.getColumnIndex(columns[3])));
				measurement.setBoneMassKg(cursor.getFloat(cursor
						.getColumnIndex(columns[4])));
				measurement.setBoneMassPound(cursor.getFloat(cursor
						.getColumnIndex(columns[5])));
				measurement.setBodyFatPct(cursor.getFloat(cursor
						.getColumnIndex(columns[6])));
				measurement.setWaterPct(cursor.getFloat(cursor
						.getColumnIndex(columns[7])));
				measurement.setMusclePct(cursor.getFloat(cursor
						.getColumnIndex(columns[8])));
				measurement.setBMRKCal(cursor.getInt(cursor
						.getColumnIndex(columns[9])));
				measurement.setAMRKCal(cursor.getInt(cursor
						.getColumnIndex(columns[10])));
				measurement.setComment(cursor.getString(cursor
						.getColumnIndex(columns[11])));
				measurement.setSource(cursor.getString(cursor
						.getColumnIndex(columns[12])));
				// Any stored value other than 1, NULL included, counts as not added manually.
				measurement
						.setIsAddedManually(cursor.getInt(cursor
								.getColumnIndex(columns[13])) == 1 ? true
								: false);
				measurement.setDeviceId(cursor.getInt(cursor
						.getColumnIndex(columns[14])));
				// This and the following percentages are read with getInt, which drops the
				// fraction: a stored 23.7 comes back as 23.
				measurement.setBodyFatPctUpper(cursor.getInt(cursor
						.getColumnIndex(columns[15])));
				measurement.setBodyFatPctLower(cursor.getInt(cursor
						.getColumnIndex(columns[16])));
				measurement.setMusclePctUpper(cursor.getInt(cursor
						.getColumnIndex(columns[17])));
				measurement.setMusclePctLower(cursor.getInt(cursor
						.getColumnIndex(columns[18])));
				measurement.setVisceralPct(cursor.getInt(cursor
						.getColumnIndex(columns[19])));
				measurement.setBFLeftArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[20])));
				measurement.setBFRightArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[21])));
				measurement.setBFTorsoPct(cursor.getInt(cursor
						.getColumnIndex(columns[22])));
				measurement.setBFLeftLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[23])));
				measurement.setBFRightLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[24])));
				measurement.setMuscleLeftArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[25])));
				measurement.setMuscleRightArmPct(cursor.getInt(cursor
						.getColumnIndex(columns[26])));
				measurement.setMuscleTorsoPct(cursor.getInt(cursor
						.getColumnIndex(columns[27])));
				measurement.setMuscleLeftLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[28])));
				measurement.setMuscleRightLegPct(cursor.getInt(cursor
						.getColumnIndex(columns[29])));

				scaleList.add(measurement);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return scaleList;
	}

	/**
	 * This method deletes the Medication Ref for Selected Scale Measurement.
	 * 
	 * @param scaleMeasurementID
	 *            is the ScaleMeasurementID whose rows in MeasurementMedicationRef are deleted.
	 */
	public void deleteMedicationRef(int scaleMeasurementID) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String [] mColumns = new String [] {"MeasurementMedicationId", "Source"};
			// Finds the live reference rows of the measurement. Only their id and Source are
			// needed for the soft delete.
			cursor = db.query("MeasurementMedicationRef",
					mColumns, "ScaleMeasurementID=? AND IsDeleted=0", new String[] {
							String.valueOf(scaleMeasurementID)}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String updatedSource;
				Date now = new Date();
				// Both stamps come from the same instant: nowDate in local time for UpdatedDate,
				// and utcDate in UTC for GlobalTime, which the follow-up query matches exactly.
				String nowDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(now);
				String utcDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(now);
				do {
					// The new source is the app type and version, then the device id, then the
					// row's own Source from "MMR" on. If "MMR" is absent, indexOf gives -1 and
					// substring throws, which the catch below logs.
					String medicationRecordSource = cursor.getString(cursor.getColumnIndex("Source"));
					updatedSource = Constants.APP_TYPE_AND_VERSION
							+ Constants.APP_DEVICE_ID
							+ medicationRecordSource.substring(medicationRecordSource.indexOf("MMR"),
							medicationRecordSource.length());
					ContentValues updateValues = new ContentValues();
					// Soft delete: the row stays and only IsDeleted, the update stamps and
					// UpdatedSource change, so it can still be read and queued for synchronisation
					// below.
					updateValues.put("IsDeleted", 1);
					updateValues.put("UpdatedDate", nowDate);
					updateValues.put("GlobalTime", utcDate);
					updateValues.put("UpdatedSource",updatedSource);
					// Each row is updated by its own id rather than by the measurement id, so rows
					// that were already deleted before this call are not touched.
					db.update("MeasurementMedicationRef", updateValues, "MeasurementMedicationId=?",
							new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId"))) });
				} while (cursor.moveToNext());
				cursor.close();
				String[] mArgs = new String[] { String.valueOf(scaleMeasurementID), utcDate };
				// Finds the rows just flagged above by the measurement id and the GlobalTime written
				// in that update. Both strings come from the same now, so the values match exactly.
				cursor = db.query("MeasurementMedicationRef",
						new String[] {"MeasurementMedicationId"},
						"ScaleMeasurementID=? AND IsDeleted=1 AND GlobalTime=?",
						mArgs, null, null, null);
				// Cursor that will select updated values from MeasurementMedicationRef
				// table to get MeasurementMedicationID.
				cursor.moveToFirst();
				// Cursor that will move to first record and then add all the
				// REF data to the queue table to synchronize the REF table data.
				while (!cursor.isAfterLast()) {
					// Reads the whole updated reference row again, so its JSON carries the new
					// IsDeleted flag, stamps and UpdatedSource.
					Cursor refCursor=null;
					refCursor = db.rawQuery("Select * from MeasurementMedicationRef " +
							"Where MeasurementMedicationId="+cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")), null);
					String recordDtat = CommonDataHelper.getJSONString(context,refCursor);
					// Renames the key "MeasurementID" to "BPMeasurementId", as
					// manageMedicationRefHistory does.
					recordDtat = recordDtat.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
					refCursor.moveToFirst();
					int medicationId = refCursor.getInt(refCursor.getColumnIndex("MedicationId"));
					Cursor scaleMeasurementCursor = db.rawQuery("Select Source from ScaleMeasurements " +
							"Where ScaleMeasurementID="+refCursor.getInt(refCursor.getColumnIndex("ScaleMeasurementID")), null);
					refCursor.close();
					scaleMeasurementCursor.moveToFirst();
					// Replaces the last character of the JSON text with a comma. It then appends
					// the scale measurement's Source under ScaleMeasurementRecordSource, with
					// backslash-escaped quotes and a closing brace.
					recordDtat = recordDtat.substring(0, recordDtat.length()-1)+",";
					recordDtat = recordDtat+"\\\"ScaleMeasurementRecordSource\\\":"+"\\\""+
							scaleMeasurementCursor.getString(scaleMeasurementCursor.getColumnIndex("Source"))+"\\\"}";
					Cursor medicationCursor = db.rawQuery("Select Source from Medication " +
							"Where IsDeleted=0 AND MedicationId="+medicationId, null);
					scaleMeasurementCursor.close();
					medicationCursor.moveToFirst();
					recordDtat = recordDtat.substring(0, recordDtat.length()-1)+",";
					recordDtat = recordDtat+"\\\"MedicationRecordSource\\\":"+"\\\""+
							medicationCursor.getString(medicationCursor.getColumnIndex("Source"))
							+"\\\"}";
					medicationCursor.close();
					// Inserting of record to queue table.
					ContentValues mContentValues=new ContentValues();
					// Queued without a Resync value, the same as manageMedicationRefHistory does.
					mContentValues.put("UserId", Constants.USER_ID);
					mContentValues.put("TableName", "MeasurementMedicationRef");
					mContentValues.put("RecordData",recordDtat);
					db.insert("SynchronizationQueue",null,mContentValues);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			log.error(TAG + "_deleteMedicationRef()", e);
		} finally {
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if (db != null){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	/**
	 * This method deletes the Selected Scale Measurement.
	 * 
	 * @param ScaleMeasurementID
	 *            is used to get the ScaleMeasurementId from ScaleMeasurements.
	 */
	public int deleteScaleMeasurementRecord(int ScaleMeasurementID) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Finds the live row and its Source; an unknown or already deleted id leaves the result at
		// 0.
		Cursor cursor = db.query("ScaleMeasurements", new String[] {
						"ScaleMeasurementID", "Source" },
				"ScaleMeasurementID=? AND IsDeleted=0", new String[] {
		 				String.valueOf(ScaleMeasurementID)}, null,
						null, null);
		int result = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String deleteMeasurementSource = cursor.getString(cursor
						.getColumnIndex("Source"));
				Date now = new Date();
				SimpleDateFormat sd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// UpdatedDate uses local time; GlobalTime below holds the same instant in UTC,
				// with milliseconds.
				String nowDate = sd.format(now);
				SimpleDateFormat dfm = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
				dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
				String utcDate = dfm.format(now);
				// The new UpdatedSource keeps everything from "SCM" onward and puts the current
				// app type and version and device id in front. A stored <old prefix>SCM<number>
				// becomes <current prefix>SCM<number>. A Source without "SCM" gives indexOf -1, so
				// substring throws to the caller.
				String updatedSource = Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID
						+ deleteMeasurementSource.substring(deleteMeasurementSource
								.indexOf("SCM"), deleteMeasurementSource.length());
				ContentValues updateValues = new ContentValues();
				// Soft delete: the row keeps its data and is only flagged, so every reader that
				// filters on IsDeleted drops it. Averages, medication references and the sync
				// queue are not touched here.
				updateValues.put("IsDeleted", 1);
				updateValues.put("UpdatedDate", nowDate);
				updateValues.put("GlobalTime", utcDate);
				updateValues.put("UpdatedSource", updatedSource);
				result = db.update(
						"ScaleMeasurements", updateValues,
						"ScaleMeasurementID=" + ScaleMeasurementID, null);
				result = db.update("ScaleMeasurements",
						updateValues, "ScaleMeasurementID="
								+ ScaleMeasurementID, null);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		// Number of rows the update changed: 1 for a live id, 0 otherwise.
		return result;
	}

	/**
	 * This method to Delete the Scale Average records by date.
	 * 
	 * @param date
	 *            is used to delete DailyAverages, MonthlyAverages,
	 *            WeeklyAverages, YearlyAverages.
	 */
	public void deleteScaleMeasurementAverageRecords(String date) {
		// Soft-deletes the average rows that cover date: the daily row of that day, the monthly
		// row of its month, any weekly row that starts or ends on that day, and the yearly row of
		// its year. date must be MM/dd/yyyy; when parsing fails the keys stay empty and match
		// nothing.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues updateValues = new ContentValues();
		updateValues.put("IsDeleted", 1);
		SimpleDateFormat fromDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		Date mDate;
		String convertedDate = "";
		try {
			mDate = fromDate.parse(date);
			SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			convertedDate = toDate.format(mDate);
		} catch (ParseException e) {
			log.error(TAG, "deleteScaleMeasurementAverageRecords()", e);
			log.error("deleteScaleMeasurementAverageRecords() - ", e);
		}
		// convertedDate is yyyy-MM-dd, the same text the daily insert stores in Date.
		db.update("ScaleDailyAverages", updateValues,
				"UserId=? and Date=?", new String[] { Constants.USER_ID + "", convertedDate });
		String convertedYear = "";
		String convertedMonth = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		Date date2;
		try {
			date2 = inputFormat.parse(date);
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy",
					Locale.getDefault());
			convertedYear = outputFormat.format(date2);
			SimpleDateFormat outputFormat2 = new SimpleDateFormat("MM",
					Locale.getDefault());
			// MM gives a two-digit month, matching the zero-padded Month text that the monthly
			// insert stores.
			convertedMonth = outputFormat2.format(date2);
		} catch (ParseException e) {
			log
					.error(TAG, "deleteScaleMeasurementAverageRecords()",
							e);
			log.error("deleteScaleMeasurementAverageRecords() - ",e);
		}

		db.update("ScaleMonthlyAverages", updateValues,
				"UserId=? and Year=? and Month=?",
				new String[] { Constants.USER_ID + "", convertedYear,
						convertedMonth });
		// Only weeks whose first or last day is this date are flagged. A weekly row whose week
		// merely contains the day in its middle is left as it is.
		db.update("ScaleWeeklyAverages", updateValues,
				"UserId=? and (WeekStartDate=? or WeekEndDate=?)",
				new String[] { Constants.USER_ID + "", convertedDate,
						convertedDate });
		db.update("ScaleYearlyAverages", updateValues,
				"UserId=? and Year=?", new String[] { Constants.USER_ID + "", convertedYear });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * This method to get the data from Medication and set it to Medication
	 * Object.
	 * 
	 * @param data
	 *            the medications whose dose, dose unit and frequency are filled in.
	 * @return the same list with the filled in medications.
	 */
	public ArrayList<Medication> setMedicationData(ArrayList<Medication> data) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Runs one query per medication. Items whose MedicationId has no live row keep their
		// current dose fields. The list's objects are changed in place and the same list is
		// returned.
		for (Medication medicationData : data) {
			Cursor medicationCursor=db.rawQuery("Select * from Medication " +
					"where IsDeleted=0 AND MedicationId="+medicationData.getMedicationId(), null);
			if (medicationCursor != null) {
				if (medicationCursor.getCount() > 0) {
					medicationCursor.moveToFirst();
					medicationData.setDoseValue(medicationCursor.getDouble(medicationCursor.getColumnIndex("Dose")));
					medicationData.setDoseUnit(medicationCursor.getString(medicationCursor.getColumnIndex("DoseUnit")));
					medicationData.setHowOftenTaken(medicationCursor.getString(medicationCursor.getColumnIndex("HowOftenTaken")));
					medicationCursor.moveToNext();
				}
				medicationCursor.close();
			}
		}
		DatabaseManager.getInstance().closeDatabase();
		return data;
	}

	/**
	 * Returns id and name of the undeleted medications linked to the scale measurement;
	 * setMedicationData fills in the dose fields.
	 */
	public ArrayList<Medication> getMedicationName(int scaleMeasurementId) {
		ArrayList<Medication> medications = new ArrayList<Medication>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Inner join of live references and live medications; a medication linked twice to the
		// measurement appears twice.
		String query = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref, Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 "
				+ "AND m.MedicationId=mref.MedicationId and mref.ScaleMeasurementID=?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(scaleMeasurementId) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Medication medication = new Medication();
					medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
					medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
					medications.add(medication);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return medications;
	}

	/**
	 * This method gets the the Scale Measurements data.
	 * 
	 * @return the measurements of the current user, newest first.
	 */
	public ArrayList<ScaleMeasurement> getGewichtData() {
		// Newest first: by date, then time, then id, all descending.
		return getGewichtData(true);
	}

	/**
	 * This method gets the the Scale Measurements data.
	 * 
	 * @return the measurements of the current user, sorted by date, time and id.
	 */
	public ArrayList<ScaleMeasurement> getGewichtData(boolean isDescending) {
		SQLiteDatabase db = null;
		ArrayList<ScaleMeasurement> dataArray = new ArrayList<ScaleMeasurement>();
		Cursor scaleMeasurementsCursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String[] columns = {"ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg", "WeightPound", "BMI",
					"BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg", "ActivityGrade", "Comment", "IncludeInGraph",
					"IsAddedManually", "BoneMassPound", "BodyFatPctLower", "BodyFatPctUpper", "MusclePctLower", "MusclePctUpper", "DeviceId",
					"VisceralPct", "BFLeftArmPct", "BFRightArmPct", "BFTorsoPct",
					"BFLeftLegPct", "BFRightLegPct", "MuscleLeftArmPct", "MuscleRightArmPct",
					"MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct"};
			// ifnull lets rows with a NULL IsDeleted count as live. The three-level order keeps
			// rows with equal date and time in id order.
			scaleMeasurementsCursor = db.query("ScaleMeasurements", columns,
					"UserId="+Constants.USER_ID
					+" AND ifnull(IsDeleted,0) = 0 "
					,null,
					null, null, "date(MeasurementDate) "+(isDescending?"DESC":"ASC")+", "+
					"MeasurementTime "+(isDescending?"DESC":"ASC")+", "+
					"ScaleMeasurementID "+(isDescending?"DESC":"ASC"));
			if (scaleMeasurementsCursor != null && scaleMeasurementsCursor.getCount()>0){
				// A fresh cursor stands before the first row, so moveToNext visits every row,
				// starting with the first.
				while(scaleMeasurementsCursor.moveToNext()){
					ScaleMeasurement scaleData=new ScaleMeasurement();
					scaleData.setScaleMeasurementID(scaleMeasurementsCursor.getInt(scaleMeasurementsCursor.getColumnIndex(columns[0])));
					scaleData.setMeasurementDate(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[1])));
					scaleData.setMeasurementTime(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[2])));
					scaleData.setWeightKg(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[3])));
					scaleData.setWeightPound(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[4])));
					scaleData.setBMI(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[5])));
					scaleData.setBodyFatPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[6])));
					scaleData.setWaterPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[7])));
					scaleData.setMusclePct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[8])));
					scaleData.setBoneMassKg(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[9])));
					scaleData.setComment(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[11])));
					// IsAddedManually is passed on as the stored text rather than as a boolean.
					scaleData.setAddedManually(scaleMeasurementsCursor.getString(scaleMeasurementsCursor.getColumnIndex(columns[13])));
					scaleData.setBoneMassPound(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[14])));
					scaleData.setBodyFatPctLower(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[15])));
					scaleData.setBodyFatPctUpper(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[16])));
					scaleData.setMusclePctLower(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[17])));
					scaleData.setMusclePctUpper(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[18])));
					scaleData.setDeviceId(scaleMeasurementsCursor.getInt(scaleMeasurementsCursor.getColumnIndex(columns[19])));
					scaleData.setVisceralPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[20])));
					scaleData.setBFLeftArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[21])));
					scaleData.setBFRightArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[22])));
					scaleData.setBFTorsoPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[23])));
					scaleData.setBFLeftLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[24])));
					scaleData.setBFRightLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[25])));
					scaleData.setMuscleLeftArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[26])));
					scaleData.setMuscleRightArmPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[27])));
					scaleData.setMuscleTorsoPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[28])));
					scaleData.setMuscleLeftLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[29])));
					scaleData.setMuscleRightLegPct(scaleMeasurementsCursor.getFloat(scaleMeasurementsCursor.getColumnIndex(columns[30])));
					dataArray.add(scaleData);
				}
			}
		} catch (Exception e) {
			// An error is logged, and the rows read before it are still returned.
			log.error(TAG + "getGewichtData()", e);
		} finally {
			if (scaleMeasurementsCursor != null && !scaleMeasurementsCursor.isClosed()) {
				scaleMeasurementsCursor.close();
			}
			if (db != null){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return dataArray;
	}

    /**
     * @return the last 7 scale measurements included in the graph, oldest first
     */
    public ArrayList<ScaleMeasurement> getGewichtOverViewGraphData() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        ArrayList<ScaleMeasurement> slist = new ArrayList<ScaleMeasurement>();
        try {
            database = DatabaseManager.getInstance().openDatabase();

            String[] columns = {"ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg",
                    "WeightPound", "BMI", "BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg",
                    "ActivityGrade", "Comment", "IncludeInGraph", "IsAddedManually", "BoneMassPound",
                    "BodyFatPctLower", "BodyFatPctUpper", "MusclePctLower", "MusclePctUpper", "VisceralPct",
                    "BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct", "BFRightLegPct",
                    "MuscleLeftArmPct", "MuscleRightArmPct",
                    "MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct", "DeviceId"};

            /*---------Select Last 7 Items with order MeasurementDate Desc and MeasurementTime Desc------------*/
            StringBuilder queryString = new StringBuilder();
            // Uses only the user's live rows with IncludeInGraph 1; ifnull makes a NULL
            // IncludeInGraph count as excluded.
            queryString.append("Select SM.* From ScaleMeasurements SM where SM.UserId=");
            queryString.append(Constants.USER_ID);
            queryString.append(" AND ifnull(SM.IsDeleted,0) = 0 AND ifnull(SM.IncludeInGraph,0) = 1 Order By date(SM.MeasurementDate) desc, ");
            // The query takes the seven newest rows; reading them from the last back to the first
            // below turns that into oldest first.
            queryString.append("SM.MeasurementTime desc, SM.ScaleMeasurementID desc limit 7");
            cursor = database.rawQuery(queryString.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                // Walks from the last row, the oldest of the seven, toward the first. Rows
                // returned newest to oldest as ids 9, 8, ... 3 are added to the list as 3, 4, ...
                // 9.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    ScaleMeasurement scaleMeasurement = new ScaleMeasurement();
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
                    // columns only supplies names for getColumnIndex; SM.* returns every column,
                    // so the order of this array does not matter.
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
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return slist;
    }

    /**
     * The seven newest graph measurements, chosen and ordered as getGewichtOverViewGraphData does
     * and returned oldest first, with MeasurementTime ("yyyy-MM-dd HH:mm:ss") as the date of each
     * point. The value is the weight in the unit of Constants.METRIC_FORMAT for "Weight", else the
     * body fat ("Bodyfat"), water ("Water") or muscle ("Muscle") percentage.
     */
    public ArrayList<GraphData> getGewichtChartGraphData(String type) {
        ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
        String column;
        // Texts are compared case-sensitively. Anything that matches none of the three percentage
        // types, "Weight" included, takes the weight column of the current unit.
        if (type.equals("Bodyfat")) {
            column = "BodyFatPct";
        } else if (type.equals("Water")) {
            column = "WaterPct";
        } else if (type.equals("Muscle")) {
            column = "MusclePct";
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            column = "WeightPound";
        } else {
            column = "WeightKg";
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("Select MeasurementTime, " + column + " From ScaleMeasurements where UserId=?"
                + " AND ifnull(IsDeleted,0) = 0 AND ifnull(IncludeInGraph,0) = 1"
                + " Order By date(MeasurementDate) desc, MeasurementTime desc, ScaleMeasurementID desc limit 7",
                new String[]{String.valueOf(Constants.USER_ID)});
        if (cursor != null) {
            // moveToLast is false for an empty result, which leaves the list empty; otherwise rows
            // are read backward to put the oldest of the seven first.
            if (cursor.moveToLast()) {
                while (!cursor.isBeforeFirst()) {
                    GraphData graphData = new GraphData();
                    graphData.setDate(cursor.getString(0));
                    graphData.setValue(cursor.getDouble(1));
                    graphDatas.add(graphData);
                    cursor.moveToPrevious();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return graphDatas;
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
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        JSONArray jsonArray = new JSONArray();
        HashMap<String, ScaleMeasurement> scaleMeasurementHashMap = new HashMap<>();
        try {
            String[] scaleAllColumns;
            String where;
            String[] whereArgs = null;

            // Weight is averaged in the unit of Constants.METRIC_FORMAT, and the three percentages
            // in both units' branches. The hour expression gives two-digit text from "00" to "23".
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                scaleAllColumns = new String[]{
                        "avg(".concat("WeightPound").concat(")"),
                        "avg(".concat("BodyFatPct").concat(")"),
                        "avg(".concat("WaterPct").concat(")"),
                        "avg(".concat("MusclePct").concat(")"),
                        "strfTime('%Y-%m-%d', " + "MeasurementDate" + ") AS Date ",
                        "dateTime(" + "MeasurementDate" + ") AS Measurement_DateTime ",
                        "strftime('%H',".concat("MeasurementTime").concat(") as Hour")};

                where = "UserId" + "=" + userId + " AND ifNull(" + "IsDeleted" + ",0)=0 AND " + "IncludeInGraph" + " = 1 AND " + "strfTime('%Y-%m-%d', " + "MeasurementDate" + ") = ?";
                // The selected day is bound and compared with the yyyy-MM-dd form of
                // MeasurementDate.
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

            // Grouped and ordered by the hour of MeasurementTime, so each row averages one hour of
            // the selected day. The aggregate columns have no alias, so below they are found by
            // their expression text, which SQLite uses as their result names.
            cursor = database.query("ScaleMeasurements", scaleAllColumns, where, whereArgs, "strftime('%H', " + "MeasurementTime" + ")", null, "strftime('%H', " + "MeasurementTime" + ")");

            /*------------------Prepare a hash map of scale measurements which are taken for the selected date--------*/
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    scaleMeasurement = new ScaleMeasurement();
                    if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        scaleMeasurement.setWeightPound((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[0])));
                    } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        scaleMeasurement.setWeightKg((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[0])));
                    }
                    scaleMeasurement.setBodyFatPct((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[1])));
                    scaleMeasurement.setWaterPct((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[2])));
                    scaleMeasurement.setMusclePct((float) cursor.getDouble(cursor.getColumnIndex(scaleAllColumns[3])));
                    scaleMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex("Date")));
                    // Hour text such as "07" becomes the int 7.
                    scaleMeasurement.setHour(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
                    Calendar calendar = Calendar.getInstance();
                    // Only the calendar's hour and minute matter: the key is "HH:mm", so hour 7
                    // gives "07:00".
                    calendar.set(Calendar.HOUR_OF_DAY, scaleMeasurement.getHour());
                    calendar.set(Calendar.MINUTE, 0);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                    // Grouping yields each hour once, so this keeps the single row for each hour.
                    if (!scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime()))) {
                        scaleMeasurementHashMap.put(simpleDateFormat.format(calendar.getTime()), scaleMeasurement);
                    }
                    cursor.moveToNext();
                }

                try {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat;
                    JSONObject jsonObject;
                    // Builds points from the tab mode's slot count down to 0, so the array runs
                    // from the latest slot to midnight. With a count of 24 it has 25 points,
                    // labelled "24:00", "23:00" and so on down to "00:00".
                    for (int loc = selectedDeviceType.getDaysForDetailedGraph(); loc >= 0; loc--) {
                        calendar.set(Calendar.HOUR_OF_DAY, loc);
                        calendar.set(Calendar.MINUTE, 0);
                        simpleDateFormat = new SimpleDateFormat("HH:mm");
                        jsonObject = new JSONObject();
                        // The top slot is labelled "24:00" by hand, because setting HOUR_OF_DAY to
                        // 24 rolls the calendar to 00:00 of the next day and its formatted key
                        // would read "00:00".
                        jsonObject.put("xValue", loc == selectedDeviceType.getDaysForDetailedGraph() ? "24:00" : simpleDateFormat.format(calendar.getTime()));
                        // The loc test stops that rolled "00:00" key from giving the top slot the
                        // midnight hour's value. The top slot and every hour without readings get
                        // Constants.DEFAULT_Y_VALUE.
                        if (scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) && (loc != selectedDeviceType.getDaysForDetailedGraph())) {
                            if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Weight) {
                                // Weight is taken from the field matching the unit that was
                                // averaged above.
                                jsonObject.put("yValue", Constants.METRIC_FORMAT.equals(Constants.METRIC) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightKg() : scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightPound());
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.BodyFat) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getBodyFatPct());
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Water) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWaterPct());
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Muscles) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getMusclePct());
                            } else {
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
        // Empty when the day has no readings, because the points are built only inside the row
        // check.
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
            // Averages of all five values per month. The year and month texts are read back below
            // using their expression text as column names.
            String[] columns = new String[]{"avg(" + "WeightKg" + ")", "avg(" + "WeightPound" + ")", "avg(" + "BodyFatPct" + ")", "avg(" + "WaterPct" + ")", "avg(" + "MusclePct" + ")", "strfTime('%Y', " + "MeasurementDate" + ")", "strfTime('%m', " + "MeasurementDate" + ")", "date(strfTime('%Y', " + "MeasurementDate" + ") || '-' || substr('00' || strfTime('%m', " + "MeasurementDate" + "), -2, 2) || '-01') AS Date"};

            // Selects the user's live, graph-included rows whose day lies between the two bound
            // dates inclusive, grouped and ordered by year-month.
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
                        // The year and month texts become ints; month "03" becomes 3.
                        scaleMeasurement.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex(columns[5]))));
                        scaleMeasurement.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex(columns[6]))));
                        Calendar calendar = Calendar.getInstance();
                        // day 1 keeps short months from rolling over into the next one
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, scaleMeasurement.getYear());
                        // Calendar months count from 0, so month 3 is set as 2.
                        calendar.set(Calendar.MONTH, scaleMeasurement.getMonth() - 1);
                        // Keys use Constants.DATE_FORMAT_WITHOUT_DAY, the same format as the
                        // output labels, so the lookups below find the month each row was stored
                        // under.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

                        if (!scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime()))) {
                            scaleMeasurementHashMap.put(simpleDateFormat.format(calendar.getTime()), scaleMeasurement);
                        }
                        cursor.moveToNext();
                    }
                    try {
                        // Only the year and month of the end date are used; the calendar walks
                        // back from that month.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(lastDayOfCurrentMonth);
                        int year;
                        SimpleDateFormat simpleDateFormat;
                        JSONObject jsonObject;
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.DAY_OF_MONTH, 1);

                        // walk backwards month by month from the end of the range
                        for (int loc = 0; loc < DivisionFactor; loc++) {
                            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                            // The month index can go below zero, and the lenient default Calendar
                            // carries it into the previous year. With an end month of March, step
                            // loc 3 sets index 3 − 3 − 1 = −1, which is December of the year
                            // before.
                            calendar.set(Calendar.MONTH, Integer.parseInt(new SimpleDateFormat("MM").format(date)) - loc - 1);
                            calendar.set(Calendar.YEAR, year);

                            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
                            jsonObject = new JSONObject();
                            // A month without readings gets 0. A graph mode other than the four
                            // tested here gets no yValue, only an xValue.
                            if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Weight) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? Constants.METRIC_FORMAT.equals(Constants.METRIC) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightKg() : scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWeightPound() : 0);
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Muscles) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getMusclePct() : 0);
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.BodyFat) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getBodyFatPct() : 0);
                            } else if (selectedIndicatorGraphMode == Enumeration.GraphDetailMode.Water) {
                                jsonObject.put("yValue", scaleMeasurementHashMap.containsKey(simpleDateFormat.format(calendar.getTime())) ? scaleMeasurementHashMap.get(simpleDateFormat.format(calendar.getTime())).getWaterPct() : 0);
                            }
                            // Points run backward from the end month, DivisionFactor of them,
                            // newest first.
                            jsonObject.put("xValue", simpleDateFormat.format(calendar.getTime()));
                            jsonArray.put(jsonObject);
                        }
                    } catch (JSONException jsonException) {
                        log.error("getScaleMonthlyGraphData()-JSONException", jsonException);
                    } catch (ParseException pe) {
                        log.error("getScaleMonthlyGraphData()-ParseException", pe);
                    }
                }
                // Closing here and clearing the reference leaves nothing for the finally block to
                // close a second time.
                cursor.close();
                cursor = null;
            }

        } catch (Exception ce) {
            log.error("getScaleMonthlyGraphData()", ce);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return jsonArray;
    }
	
	/**
	 * Description - This method is used to get the graph data for daily tab in day graph. The data is displayed as per selected 
	 * 				 graph mode, going back day by day from the end date for the number of days given by the tab mode.
	 * 
	 * @param userId         an int value to indicate current logged in user
	 * @param _start_Date    the first date of the range read from the database
	 * @param _end_Date      the last date of the range, from which the data points are built backwards
	 * @param  tabMode		 a enum Tab Mode
	 * @param graphDetailMode a enum to indicate category of graph data
	 * @return               an JSONArray which contains the required graph data in JSON format.
	 */
	public JSONArray getScaleDailyGraphData (int userId, String _start_Date, String _end_Date, Enumeration.TabMode tabMode, Enumeration.GraphDetailMode graphDetailMode)
	{

		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		String [] _requiredColumns = null;
		
		Cursor _cursor = null;
		JSONArray jsonArray = new JSONArray();
		
		try
		{
			HashMap<String, ScaleMeasurement> tempMap = new HashMap<String, ScaleMeasurement>();
			// The aliases let the rows below be read by name; each row is the average of one day.
			_requiredColumns = new String[] {"avg(WeightKg) AS AvgWeightKg", "avg(WeightPound) AS AvgWeightPound","avg(BodyFatPct) AS AvgBodyFatPct",
					"avg(WaterPct) AS AvgWaterPct", "avg(MusclePct)  AS AvgMusclePct", "strfTime('%Y-%m-%d', MeasurementDate) AS Date", "dateTime(MeasurementTime) AS Measurement_DateTime"};

			// Selects live, graph-included rows whose day lies between the two bound dates
			// inclusive, grouped and ordered by day, so the oldest day comes first.
			_cursor = _scaleWeightDatabase.query("ScaleMeasurements", _requiredColumns,
					"UserId=" + userId + " AND ifNull(IsDeleted,0) = 0 AND NOT('AvgWeightKg' IS NULL OR 'AvgWeightPound' IS NULL OR 'Date' IS NULL)  AND IncludeInGraph = 1 AND strfTime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?",
					new String[] {String.valueOf(_start_Date), String.valueOf(_end_Date)}, "strftime('%Y-%m-%d', MeasurementDate)", null, "strftime('%Y-%m-%d', MeasurementDate)");
			if (_cursor != null)
			{
				if(_cursor.getCount() > 0)
				{
					_cursor.moveToFirst();
					while (_cursor.isAfterLast() == false) 
					{
						ScaleMeasurement scalePoint = new ScaleMeasurement();
						
						scalePoint.setWeightKg((float) _cursor.getDouble(_cursor.getColumnIndex("AvgWeightKg")));
						scalePoint.setWeightPound((float) _cursor.getDouble(_cursor.getColumnIndex("AvgWeightPound")));
						scalePoint.setBodyFatPct((float) _cursor.getDouble(_cursor.getColumnIndex("AvgBodyFatPct")));
						scalePoint.setWaterPct((float) _cursor.getDouble(_cursor.getColumnIndex("AvgWaterPct")));
						scalePoint.setMusclePct((float) _cursor.getDouble(_cursor.getColumnIndex("AvgMusclePct")));
						scalePoint.setMeasurementDate(_cursor.getString(_cursor.getColumnIndex("Date")));
									
						// The key drops the year through Constants.DATE_FORMAT_WITHOUT_YEAR. Over
						// a range longer than a year, two days with the same month and day share a
						// key, and the earlier one, which is read first, is kept.
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(scalePoint.getMeasurementDate());
						SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
						if(!tempMap.containsKey(sdf.format(d)))
						{
							tempMap.put(sdf.format(d), scalePoint);
						}
						
						_cursor.moveToNext();
					}
					
					//Build one data point per day, going back from the end date; days without a measurement get 0
					try
					{
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(_end_Date);
						Calendar cal = Calendar.getInstance();
						int txtYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(d));
					    int txtMonth = Integer.parseInt(new SimpleDateFormat("MM").format(d));
					    int txtDay = Integer.parseInt(new SimpleDateFormat("dd").format(d));
					    // One point for each of the tab mode's days, going backward from the end
					    // date: i 0 is the end date, i 1 the day before. The calendar is reset to
					    // the end date on each pass, so the steps do not accumulate.
					    for (int i = 0; i < tabMode.getDaysForDetailedGraph(); i++) 
					    {
					    	cal.set(txtYear, txtMonth - 1, txtDay);
							cal.add(Calendar.DATE, -i);
							
							SimpleDateFormat tempSDF = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
							JSONObject jobj = new JSONObject();
							// Days without readings get 0; weight follows the unit in
							// Constants.METRIC_FORMAT.
							double temp = 0d;
							if(graphDetailMode == Enumeration.GraphDetailMode.Weight)
							{
								if(tempMap.containsKey(tempSDF.format(cal.getTime())))
								{
									if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
									temp = tempMap.get(tempSDF.format(cal.getTime())).getWeightKg();
									else
										temp = tempMap.get(tempSDF.format(cal.getTime())).getWeightPound();
								}
								jobj.put("yValue", temp);
							}
							else if (graphDetailMode == Enumeration.GraphDetailMode.Muscles) 
							{
								jobj.put("yValue", tempMap.containsKey(tempSDF.format(cal.getTime())) ? tempMap.get(tempSDF.format(cal.getTime())).getMusclePct() : 0.0);
							}
							else if (graphDetailMode == Enumeration.GraphDetailMode.BodyFat) 
							{
								jobj.put("yValue", tempMap.containsKey(tempSDF.format(cal.getTime())) ? tempMap.get(tempSDF.format(cal.getTime())).getBodyFatPct() : 0.0);
							}
							else if (graphDetailMode == Enumeration.GraphDetailMode.Water) 
							{
								jobj.put("yValue", tempMap.containsKey(tempSDF.format(cal.getTime())) ? tempMap.get(tempSDF.format(cal.getTime())).getWaterPct() : 0.0);
							}
							// The label uses the same year-less format as the keys.
							jobj.put("xValue", tempSDF.format(cal.getTime()));
							jsonArray.put(jobj);
					    }
					}
					catch(JSONException e)
					{
						log.error("getScaleDailyGraphData()-JSONException", e);
					}
					catch(ParseException e)
					{
						log.error("getScaleDailyGraphData()-ParseException", e);
					}
				}
				_cursor.close();
				_cursor = null;
			}
			// Returning from inside the try still runs the finally block, which closes the
			// connection. The array is empty when the range holds no rows.
			return jsonArray;
		}
		catch(Exception e)
		{
			log.error("getScaleDailyGraphData()", e);
			return jsonArray;
		}
		finally
		{
			if(_cursor != null && !_cursor.isClosed())
			{
				_cursor.close();
			}
			if(_scaleWeightDatabase != null && _scaleWeightDatabase.isOpen())
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Description - This method is used to get the weight values of a specified user from ScaleWeeklyAverages table
	 * 
	 * @param userId an int value to indicate current logged in user
	 * @param _startDate a start date from which weekly data is returned
	 * @param _endDate an end date up to which weekly data is returned
	 * @return an ArrayList of type GraphData
	 */
	public ArrayList<GraphData> getScaleWeeklyGraphData (int userId, String _startDate, String _endDate)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String [] _requiredColumns;
			
		// The weight column follows the unit. The third column derives Date from WeekStartDate,
		// and the range below tests that Date.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			_requiredColumns = new String[] {"AvgWeightPound", "WeekStartDate", "date(WeekStartDate) as Date"};
		else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
		{
			_requiredColumns = new String[] {"AvgWeightKg", "WeekStartDate", "date(WeekStartDate) as Date"};
		}
		else
		{
			_requiredColumns = null;
		}
		// Keeps only weeks with a positive average whose Date lies between the bound dates
		// inclusive, newest week start first. The user id is concatenated and the dates are bound.
		_cursor = _scaleWeightDatabase.query("ScaleWeeklyAverages", _requiredColumns,
				"UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date BETWEEN ? AND ?",
				new String[] {String.valueOf(_startDate), String.valueOf(_endDate)}, null, null, _requiredColumns[1]+" DESC");
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
					scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
					// Each point carries the week's start date text and its average weight.
					scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex("WeekStartDate")));
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
				
			_cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}


	/**
	 * Reads the user's monthly average weights, in the current unit, for months whose first day
	 * lies between the two dates. Date is built as the first of the month: Year Y and Month 3 give
	 * Y-03-01, and substr keeps the last two characters of '00' followed by Month, which pads a
	 * one-digit month.
	 */
	public ArrayList<GraphData> getScaleMonthlyGraphData (int userId, String _startDate, String _endDate)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String [] _requiredColumns;
		
		
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			_requiredColumns = new String[] {"AvgWeightPound", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
		else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
		{
			_requiredColumns = new String[] {"AvgWeightKg", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
		}
		else
		{
			_requiredColumns = null;
		}
		
		// Ordered by Month alone, so the year does not take part in the order.
		_cursor = _scaleWeightDatabase.query("ScaleMonthlyAverages", _requiredColumns,
				"UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date BETWEEN ? AND ?",
				new String[] {String.valueOf(_startDate), String.valueOf(_endDate)}, null, null, "Month DESC");
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
					scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
					// Points carry month and year numbers instead of a date text.
					scaleGraphData.setMonth(_cursor.getInt(_cursor.getColumnIndex("Month")));
					scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex("Year")));
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
			
			_cursor.close();
		}
		
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}

	/**
	 * Description - This method is used to get the weight values of a specified user from ScaleYearlyAverages table
	 * 
	 * @param userId an int value to indicate current logged in user
	 * @param _startDate a start date from which yearly data is returned
	 * @param _endDate an end date up to which yearly data is returned
	 * @return an ArrayList of type GraphData
	 */
	public ArrayList<GraphData> getScaleYearlyGraphData (int userId, String _startDate, String _endDate)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String [] _requiredColumns;
		
		// Date is January 1 of the row's year, so the range keeps a year when its first day falls
		// between the two dates.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			_requiredColumns = new String[] {"AvgWeightPound", "Year", "date(YEAR || '-01-01') as Date"};
		else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
		{
			_requiredColumns = new String[] {"AvgWeightKg", "Year", "date(YEAR || '-01-01') as Date"};
		}
		else
		{
			_requiredColumns = null;
		}
		
			
		// Positive, non-null averages only, newest year first.
		_cursor = _scaleWeightDatabase.query("ScaleYearlyAverages", _requiredColumns,
				"UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date BETWEEN ? AND ?",
				new String[] {String.valueOf(_startDate), String.valueOf(_endDate)}, null, null, _requiredColumns[1]+" DESC");
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
					scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
					scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex("Year")));
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
				
			_cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}
	
	
	/**
	 * Description - Reads the weight averages of the current user for the last three years, choosing the
	 * 				 averages table from the graph mode and the selected tab index.
	 */
	public ArrayList<GraphData> getScaleGraphDataASGraphMode (String _graphMode, int _selectedTabIndex)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
			
		int userId = Constants.USER_ID;
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String _tableName = "";
		String [] _requiredColumns = null;
			
		// The Day, Week, MONTH and Hour views share one mapping from tab index to table: -1 and 4
		// read hourly averages, 0 daily, 1 weekly, and 2 and 3 monthly.
		if(_graphMode.equals("Day") || _graphMode.equals("Week") || _graphMode.equals("MONTH") || _graphMode.equals("Hour") )
		{
			if(-1 == _selectedTabIndex || 4 == _selectedTabIndex)
			{
				// Weight comes from AvgWeightPound or AvgWeightKg, as Constants.METRIC_FORMAT
				// says.
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)", "Hour"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)", "Hour"};
				}
				
				_tableName = "ScaleHourlyAverages";
			}
			else if(0 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)"};
				}
					
				_tableName = "ScaleDailyAverages";
			}
			else if(1 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "WeekStartDate", "date(WeekStartDate) as Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "WeekStartDate", "date(WeekStartDate) as Date"};
				}
						
				_tableName = "ScaleWeeklyAverages";
			}
			else if(2 == _selectedTabIndex || 3 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				}
						
				_tableName = "ScaleMonthlyAverages";
			}
		}
		else if(_graphMode.equals("Year"))
		{
			// In the Year view, -1 and 2 read monthly averages, 1 weekly, 0 daily, 4 hourly and 3
			// yearly.
			if(-1 == _selectedTabIndex || 2 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				}
						
				_tableName = "ScaleMonthlyAverages";
			}
			else if(1 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "WeekStartDate", "date(WeekStartDate) as Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "WeekStartDate", "date(WeekStartDate) as Date"};
				}
						
				_tableName = "ScaleWeeklyAverages";
			}
			else if(0 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)"};
				}
					
				_tableName = "ScaleDailyAverages";
			}
			else if(4 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)", "Hour"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)", "Hour"};
				}
						
				_tableName = "ScaleHourlyAverages";
			}
			else if(3 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Year", "date(YEAR || '-01-01') as Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Year", "date(YEAR || '-01-01') as Date"};
				}
						
				_tableName = "ScaleYearlyAverages";
			}
		}
		
		// Hourly data compares full date-times, the other tables compare plain dates
		String _condition;
		if(!_graphMode.equals("Hour") && 4 != _selectedTabIndex)
		{
			// The cutoff is January 1 of the year three years back. Anywhere in year Y,
			// date('now', 'start of year', '-3 year') gives January 1 of Y−3, so the current year
			// and the three before it are read.
			_condition = "UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
		}
		else
		{
			// For hourly data the same cutoff is written as a datetime, January 1 at 00:00:00.
			_condition = "UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date >= (SELECT datetime('now', 'start of year', '-3 year'))";
		}
		
		String _orderBy;
		// Tab 2, or the Year view with tab -1, sorts by Year and then Month, both descending, so
		// the months of several years stay in order. Every other case sorts by the second column
		// alone.
		if(2 == _selectedTabIndex || (_graphMode.equals("Year") && -1 == _selectedTabIndex))
		{
			_orderBy = _requiredColumns[1] + " DESC, " + _requiredColumns[2] + " DESC";
		}
		else
		{
			_orderBy = _requiredColumns[1] + " DESC";
		}
			
		_cursor = _scaleWeightDatabase.query(_tableName, _requiredColumns, _condition, null, null, null, _orderBy);
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
						
					// Which fields are filled follows the table read. Yearly and monthly rows give
					// a year, plus a month for monthly. Hourly rows give date and hour. Daily and
					// weekly rows give the date text from the second column. In the non-Year
					// views, tab 3 reads monthly rows but keeps only the year.
					if(_graphMode.equals("Day") || _graphMode.equals("Week") || _graphMode.equals("MONTH") || _graphMode.equals("Hour"))
					{
						if(3 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
						}
						else if(2 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
							scaleGraphData.setMonth(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[2])));
						}
						else if(4 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex("Date")));
							// Hour is read as an int, so "07" becomes 7.
							scaleGraphData.setHour(_cursor.getInt(_cursor.getColumnIndex("Hour")));
						}
						else
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex(_requiredColumns[1])));
						}
					}
					else if(_graphMode.equals("Year"))
					{
						if(3 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
						}
						else if(2 == _selectedTabIndex || -1 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
							scaleGraphData.setMonth(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[2])));
						}
						else if(4 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex("Date")));
							scaleGraphData.setHour(_cursor.getInt(_cursor.getColumnIndex("Hour")));
						}
						else
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex(_requiredColumns[1])));
						}
					}
						
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
				
			_cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}

    /**
     * Retrieves the BodyFat chart graph data.
     *
     * @param viewType   The view name (Day, Week, MONTH or Year).
     * @param time_index The index of the selected time option.
     */
    public ArrayList<GraphData> getBodyFatChartGraphData(String viewType, int time_index) {

        ArrayList<GraphData> graphDataArrayList = new ArrayList<GraphData>();
        int user_id = Constants.USER_ID;
        SQLiteDatabase mDataBase = DatabaseManager.getInstance().openDatabase();

        String tableName = "";
        String columnName[] = null;

        // Maps the view and time index to an averages table holding AvgBodyFatPct. Unlike
        // getScaleGraphDataASGraphMode there is no Hour view, and no unit choice is needed because
        // the value is a percentage.
        if (viewType.equals("Day") || viewType.equals("Week") || viewType.equals("MONTH")) {
            if (time_index == -1 || time_index == 0) { //Day views

                columnName = new String[]{"AvgBodyFatPct", "Date", "date(Date)"};
                tableName = "ScaleDailyAverages";
            } else if (time_index == 1) { //Week views

                columnName = new String[]{"AvgBodyFatPct", "WeekStartDate", "date(WeekStartDate) as Date"};
                tableName = "ScaleWeeklyAverages";
            } else if (time_index == 2 || time_index == 3) {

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

                columnName = new String[]{"AvgBodyFatPct", "Year", "date(YEAR || '-01-01') as Date"};
                tableName = "ScaleYearlyAverages";
            }
        }

        // Same cutoff as the weight graphs: the current year and the three before it, with zero
        // and NULL averages left out.
        String selection = "UserId=" + user_id + " AND " + columnName[0] + " IS NOT NULL AND IsDeleted=0 AND " + columnName[0] + " > 0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        String order = columnName[1] + " DESC";
        // Tab 2 in any view, or the Year view with tab -1, sorts by Year and then Month;
        // everything else sorts by the second column only.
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
                    // Fills the value plus the year for tab 3, the year and month for tab 2, and
                    // otherwise the date text from the second column.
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
        // Uses the same table mapping, cutoff and ordering as getBodyFatChartGraphData, with
        // AvgWaterPct as the value.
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

        // The > 0 test treats a zero average as missing, as the NULL test does for a missing one.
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
        // Uses the same table mapping, cutoff and ordering as getBodyFatChartGraphData, with
        // AvgMusclePct as the value.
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

        // Selects positive, non-null muscle averages of the user from the current year and the
        // three before it.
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
            // Each old-date call returns a date in the same period as measurementDate: either a
            // stored MeasurementDate there or the date itself. Each pair below keys on both dates,
            // so for day, month and year it rebuilds exactly the period of measurementDate. The
            // week lookup always uses Sunday weeks, so with Monday weeks the two dates can fall in
            // two different weeks, and both weeks are rebuilt.
            String dailyOldDate = getDailyOldDate(measurementDate);
            String weeklyOldDate = getWeeklyOldDate(measurementDate);
            String monthlyOldDate = getMonthlyOldDate(measurementDate);
            String yearlyOldDate = getYearlyOldDate(measurementDate);


            // 1. Parse MM/dd/yyyy
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            // measurementDate must be MM/dd/yyyy here; a parse error jumps to the catch before
            // anything is deleted.
            Date parsedDate = inputFormat.parse(measurementDate);

            // 2. Convert to yyyy-MM-dd (SQL format)
            SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String sqlFormattedDate = sqlFormat.format(parsedDate);

            // All deletes run before any insert because the inserts only add rows. Hourly averages
            // are not rebuilt here.
            deleteScaleDailyAverageOfUser(userId, dailyOldDate, sqlFormattedDate);
            deleteScaleWeeklyAverageOfUser(userId, weeklyOldDate, sqlFormattedDate);
            deleteScaleMonthlyAverageOfUser(userId, monthlyOldDate, sqlFormattedDate);
            deleteScaleYearlyAverageOfUser(userId, yearlyOldDate, sqlFormattedDate);
            insertScaleDailyAverageOfUser(userId, dailyOldDate, sqlFormattedDate);
            insertScaleWeeklyAverageOfUser(userId, weeklyOldDate, sqlFormattedDate);
            insertScaleMonthlyAverageOfUser(userId, monthlyOldDate, sqlFormattedDate);
            insertScaleYearlyAverageOfUser(userId, yearlyOldDate, sqlFormattedDate);

        } catch (Exception e) {
            // Any exception is logged and ends the method, so a failure between a delete and its
            // insert leaves that period without averages until the next rebuild.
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
        // Compares the texts exactly, so a stored time ending in 08:00:00 and an incoming one
        // ending in 08:00 do not match. Every column is fetched, although only the count is used.
        Cursor cursor = db.query(
                "ScaleMeasurements",
                null,
                "UserId=? AND MeasurementDate=? AND MeasurementTime=? AND ifnull(IsDeleted,0) = 0",

                new String[]{String.valueOf(UserId), date, time},
                null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Returns the number of matches, 0 when there are none; callers treat any non-zero
                // value as a duplicate.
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
        // The user id is concatenated into the statement, and every weekly row of that user goes.
        String sqlWeekly = "Delete from ScaleWeeklyAverages where UserId=" + UserId;
        DatabaseManager.getInstance().openDatabase().execSQL(sqlWeekly);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Inserts recalculated weekly averages into the ScaleWeeklyAverages table
     * from all valid scale measurements for the given user.
     */
    public void insertScaleWeeklyAverageOfUser(int UserId) {
        SQLiteStatement stmtAvgWeekly = null;
        // Uses the same week forms as the dated weekly insert: Sunday to Saturday when
        // Constants.FIRST_DAY_OF_WEEK is 0, Monday to Sunday otherwise. All of the user's live,
        // graph-included rows are grouped.
        if (Constants.FIRST_DAY_OF_WEEK == 0) {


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
        stmtAvgWeekly.bindLong(1, UserId);
        stmtAvgWeekly.executeInsert();
        // The compiled statement is closed before the connection is released.
        stmtAvgWeekly.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes all daily average records for the given user.
     */
    public void deleteScaleDailyAverageOfUser(int UserId) {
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
        // One row per day over all of the user's live, graph-included rows; run
        // deleteScaleDailyAverageOfUser(int) first, since this only adds rows.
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

    /**
     * Adds one row per day and hour over all of the user's live, graph-included rows. Hour is the
     * two-digit text of MeasurementTime's hour.
     */
    private void insertScaleHourlyAverageOfUser(int userID) {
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
        st.executeInsert();
        st.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one row per year-month over all of the user's live, graph-included rows. Year and Month
     * are stored as strfTime texts, the month zero-padded.
     */
    public void insertScaleMonthlyAverageOfUser(int userID) {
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

    /**
     * Adds one row per year over all of the user's live, graph-included rows; run the yearly
     * delete for the user first.
     */
    public void insertScaleYearlyAverageOfUser(int userID) {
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
     * Full rebuild for one user: all five average tables are emptied first and then refilled from
     * every live, graph-included measurement, because the inserts only add rows. Each call opens
     * and closes its own connection, and no transaction wraps them.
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
     * Rebuilds the five tables for the periods containing startDate and those containing endDate,
     * not for the periods between them. The delete and insert methods test each date's day, week,
     * month or year with IN or equality.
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
     * Returns a measurement holding only the impedance of the user's newest live row that came
     * from a scale, meaning IsAddedManually 0. It returns null when there is no such row or the
     * query fails.
     */
    public ScaleMeasurement getLastScaleMeasurementImpedence() {
        ScaleMeasurement osm = null;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String table = "ScaleMeasurements";
            String[] columns = {"Impedance"};
            String whereClause = "UserId= ? AND " +
                    "IsAddedManually = 0 AND " +
                    "IsDeleted = 0 ";

            String[] whereArgs = {String.valueOf(Constants.USER_ID)};

            String groupBy = null;
            String having = null;
            // Newest by the MeasurementTime text; the limit keeps one row.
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
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return osm;
    }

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

        String selection = "UserId" + "=" + userID + " AND  " +
                "IsDeleted" + "=0";
        Cursor cs = db.query(tableName, cols, selection, null, null, null, null);

        if (cs != null) {
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                while (!cs.isAfterLast()) {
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
     * Returns the MeasurementTime text of the user's newest live row, ordered by date and then
     * time. It returns an empty string when there is no such row or the query fails.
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
     * Returns up to numberOfRecords live rows whose MeasurementTime is at or after timestamp,
     * leaving out currentSkippedMeasurementId, oldest first; -1 removes the limit. Only the id,
     * date, time and the two weights are filled in.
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
            // The comparison is on text, so timestamp must use the stored "yyyy-MM-dd HH:mm:ss"
            // layout for the comparison to follow time order.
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
     * Returns the newest live row whose MeasurementTime is at or before timestamp, leaving out
     * currentSkippedMeasurementId, or null when there is none. When two rows have the same time,
     * the higher id wins.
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
                    // With a limit of one, the loop runs at most once.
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
     * Returns a list holding the user's newest live row by date, time and id, with only its two
     * weights set, or an empty list when the user has none.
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
	
	/**
	 * Returns the period keys present in the averages table for the view: days, weeks with their
	 * start and end, months with their year, or years. They come oldest first and are limited to
	 * the current year and the three before it. Only the period of each row is read, not its
	 * averages.
	 */
	public ArrayList<GraphData> getScaleGraphHeaderRanges(int userId,String period)
	{
		ArrayList<GraphData> measurmentlst = new ArrayList<>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String tableName = "", selectQry = "";
		String[] columns = null;
		Cursor c = null;		

		try {
			if(period.equals("Day")) {
				columns = new String[] { "Date", "date(Date)"};
				tableName = "ScaleDailyAverages";
				selectQry = "Date";
			}
			else if(period.equals("Week")) {
				// For weeks the Date alias comes from WeekEndDate, so the cutoff is tested on the
				// week's last day while the rows sort by its first day.
				columns = new String[] { "WeekStartDate", "WeekEndDate", "date(WeekEndDate) as Date"};
				tableName = "ScaleWeeklyAverages";
				selectQry = "WeekStartDate";
			}
			else if(period.equals("MONTH")) {
				columns = new String[] { "Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				tableName = "ScaleMonthlyAverages";
				selectQry = "Date";
			}
			else if(period.equals("Year")) {
				// The Date of a year row is January 1 of that year, and the cutoff is compared
				// against it.
				columns = new String[] { "Year", "date(YEAR || '-01-01') as Date" };
				tableName = "ScaleYearlyAverages";
				selectQry = "Year";
			}
				
			c = db.query(tableName, columns,
					"UserId=" + userId + " AND IsDeleted=0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))", null, null, null, selectQry);
			
			if (c != null && c.getCount() > 0) 
			{
				c.moveToFirst();

				GraphData grapData;
				while (!c.isAfterLast()) {
					grapData = new GraphData();
					if(period.equals("Day"))
					{
						grapData.setDate(c.getString(c.getColumnIndex(columns[0])));
					}
					else if(period.equals("Week"))
					{
						grapData.setDate(c.getString(c.getColumnIndex("Date")));
						grapData.setWeekStartDate(c.getString(c.getColumnIndex(columns[0])));
						grapData.setWeekEndDate(c.getString(c.getColumnIndex(columns[1])));
					}
					else if(period.equals("MONTH"))
					{
						grapData.setDate(c.getString(c.getColumnIndex("Date")));
						grapData.setMonth(c.getInt(c.getColumnIndex(columns[0])));
						grapData.setYear(c.getInt(c.getColumnIndex(columns[1])));
					}
					else if(period.equals("Year"))
					{
						grapData.setDate(c.getString(c.getColumnIndex("Date")));
						grapData.setYear(c.getInt(c.getColumnIndex(columns[0])));
					}

					measurmentlst.add(grapData);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			log.error(TAG, "getScaleGraphHeaderRanges()", e);
			log.error("getScaleGraphHeaderRanges() - ", e);
		}

		finally {
			if (c != null && !c.isClosed())
				c.close();

			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return measurmentlst;
	}

	/**
	 * Returns the user's live measurements, newest first, each with the DeviceClientDetails it was
	 * recorded under; -1 returns all rows, and any other count becomes a LIMIT.
	 */
	public ArrayList<ScaleMeasurement> getScaleData(int numberofitems)
	{
		SQLiteDatabase db = null;
		Cursor cScales = null;
		String[] columns = { "ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg","WeightPound", "BMI", "BodyFatPct","WaterPct","MusclePct",
				"BoneMassKg","ActivityGrade","Comment", "IsAddedManually", "BoneMassPound", "BodyFatPctLower", "BodyFatPctUpper", "MusclePctLower", "MusclePctUpper",
				"DeviceId", "VisceralPct", "BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct", "BFRightLegPct",
				"MuscleLeftArmPct", "MuscleRightArmPct", "MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct" };
		String orderBy = "";
		String limit = "";

		// -1 means no limit
		if(numberofitems != -1)
			limit = " limit "+numberofitems+" ";

		orderBy = "Order By date(SM.MeasurementDate) desc, SM.MeasurementTime desc, SM.ScaleMeasurementID desc";

		// The left join keeps measurements that have no matching live device detail row; for
		// those, AdvancedScaleSettings comes back NULL. The device's UserMode is selected as
		// DCDUserMode and read under that name.
		String selQry = "Select SM.*, DCD.AdvancedScaleSettings, DCD.UserMode as DCDUserMode From ScaleMeasurements SM "
				+ "left join DeviceClientDetails DCD on DCD.DeviceClientRelationshipId = SM.DeviceClientRelationshipId and ifnull(DCD.IsDeleted,0) = 0 "
				+ "where SM.UserId = " + Constants.USER_ID + " and ifnull(SM.IsDeleted,0) = 0 " + orderBy + limit;

		ArrayList<ScaleMeasurement> sMeasurmentList = new ArrayList<>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			cScales = db.rawQuery(selQry, null);
			if (cScales != null && cScales.getCount() > 0) {

				ScaleMeasurement sclMeasurment;
				sMeasurmentList = new ArrayList<>();
				while (cScales.moveToNext()) {
					sclMeasurment = new ScaleMeasurement();
					sclMeasurment.setScaleMeasurementID(cScales.getInt(cScales.getColumnIndex(columns[0])));
					sclMeasurment.setMeasurementDate(cScales.getString(cScales.getColumnIndex(columns[1])));
					sclMeasurment.setMeasurementTime(cScales.getString(cScales.getColumnIndex(columns[2])));
					sclMeasurment.setWeightKg(cScales.getFloat(cScales.getColumnIndex(columns[3])));
					sclMeasurment.setWeightPound(cScales.getFloat(cScales.getColumnIndex(columns[4])));
					sclMeasurment.setBMI(cScales.getFloat(cScales.getColumnIndex(columns[5])));
					// BMI is kept both as a float and as its stored text.
					sclMeasurment.setBMIValue(cScales.getString(cScales.getColumnIndex(columns[5])));
					sclMeasurment.setBodyFatPct(cScales.getFloat(cScales.getColumnIndex(columns[6])));
					sclMeasurment.setWaterPct(cScales.getFloat(cScales.getColumnIndex(columns[7])));
					sclMeasurment.setMusclePct(cScales.getFloat(cScales.getColumnIndex(columns[8])));
					sclMeasurment.setBoneMassKg(cScales.getFloat(cScales.getColumnIndex(columns[9])));
					sclMeasurment.setActivityGrade(cScales.getInt(cScales.getColumnIndex(columns[10])));
					sclMeasurment.setComment(cScales.getString(cScales.getColumnIndex(columns[11])));
					sclMeasurment.setAddedManually(cScales.getString(cScales.getColumnIndex(columns[12])));
					sclMeasurment.setBoneMassPound(cScales.getFloat(cScales.getColumnIndex(columns[13])));
					sclMeasurment.setBodyFatPctLower(cScales.getFloat(cScales.getColumnIndex(columns[14])));
					sclMeasurment.setBodyFatPctUpper(cScales.getFloat(cScales.getColumnIndex(columns[15])));
					sclMeasurment.setMusclePctLower(cScales.getFloat(cScales.getColumnIndex(columns[16])));
					sclMeasurment.setMusclePctUpper(cScales.getFloat(cScales.getColumnIndex(columns[17])));
					sclMeasurment.setDeviceId(cScales.getInt(cScales.getColumnIndex(columns[18])));
					sclMeasurment.setVisceralPct(cScales.getFloat(cScales.getColumnIndex(columns[19])));
					sclMeasurment.setBFLeftArmPct(cScales.getFloat(cScales.getColumnIndex(columns[20])));
					sclMeasurment.setBFRightArmPct(cScales.getFloat(cScales.getColumnIndex(columns[21])));
					sclMeasurment.setBFTorsoPct(cScales.getFloat(cScales.getColumnIndex(columns[22])));
					sclMeasurment.setBFLeftLegPct(cScales.getFloat(cScales.getColumnIndex(columns[23])));
					sclMeasurment.setBFRightLegPct(cScales.getFloat(cScales.getColumnIndex(columns[24])));
					sclMeasurment.setMuscleLeftArmPct(cScales.getFloat(cScales.getColumnIndex(columns[25])));
					sclMeasurment.setMuscleRightArmPct(cScales.getFloat(cScales.getColumnIndex(columns[26])));
					sclMeasurment.setMuscleTorsoPct(cScales.getFloat(cScales.getColumnIndex(columns[27])));
					sclMeasurment.setMuscleLeftLegPct(cScales.getFloat(cScales.getColumnIndex(columns[28])));
					sclMeasurment.setMuscleRightLegPct(cScales.getFloat(cScales.getColumnIndex(columns[29])));

					DeviceClientDetails objDcd = new DeviceClientDetails();
					objDcd.setAdvancedScaleSettings(cScales.getString(cScales.getColumnIndex("AdvancedScaleSettings")));
					objDcd.setUserMode(cScales.getInt(cScales.getColumnIndex("DCDUserMode")));
					sclMeasurment.setDeviceClientDetails(objDcd);
					sMeasurmentList.add(sclMeasurment);
				}
			}

		} catch (Exception e) {
			log.error(TAG + "_getScaleData() - ", e);
		}

		finally {
			if (cScales != null && !cScales.isClosed())
				cScales.close();

			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
		return sMeasurmentList;
	}
	
	/**
	 * Returns the user's live rows whose MeasurementTime text lies between startDate and endDate
	 * inclusive, newest first, and at most numberofitems of them when that number is above 0.
	 */
	public ArrayList<ScaleMeasurement> getScaleMeasurmentListFromStartDateToEndDate(String startDate,String endDate,int numberofitems)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ScaleMeasurement> measurmentList = new ArrayList<>();
		Cursor cGewichtTimeList = null;

		try {

			String[] columns = { "ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg",
					"WeightPound", "BMI", "BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg",
					"ActivityGrade", "Comment", "IncludeInGraph", "IsAddedManually", "BoneMassPound"};
			String whereClause = "UserId = " + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
			String[] whereArgs = new String[] { String.valueOf(startDate), String.valueOf(endDate) };
			String orderBy = "MeasurementTime DESC";
			if(numberofitems > 0) {
				cGewichtTimeList = db.query("ScaleMeasurements",
						columns,
						whereClause,
						whereArgs, null, null,
						orderBy, String.valueOf(numberofitems));
			}
			else
			{
				cGewichtTimeList = db.query("ScaleMeasurements",
						columns,
						whereClause,
						whereArgs, null, null,
						orderBy, null);
			}
			if (cGewichtTimeList != null && cGewichtTimeList.getCount() > 0) {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				while (cGewichtTimeList.moveToNext()) 
				{
					ScaleMeasurement measurement = new ScaleMeasurement();
					measurement.setScaleMeasurementID(cGewichtTimeList.getInt(cGewichtTimeList.getColumnIndex(columns[0])));
					measurement.setMeasurementDate(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[1])));
					measurement.setMeasurementTime(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[2])));
					// The timestamp is MeasurementTime parsed as local time into epoch
					// milliseconds. A time that does not fit "yyyy-MM-dd HH:mm:ss" throws; the
					// catch logs it, and the rows read before it are returned.
					measurement.setMeasurementTimeStamp(formatter.parse(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[2]))).getTime());
					measurement.setWeightKg(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[3])));
					measurement.setWeightPound(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[4])));
					measurement.setBMI(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[5])));
					measurement.setBodyFatPct(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[6])));
					measurement.setWaterPct(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[7])));
					measurement.setMusclePct(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[8])));
					measurement.setBoneMassKg(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[9])));
					measurement.setAddedManually(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[13])));
					measurement.setBoneMassPound(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[14])));

					measurmentList.add(measurement);
				}
				if (cGewichtTimeList != null && !cGewichtTimeList.isClosed()) {
					cGewichtTimeList.close();
				}
			}
		} catch (Exception e) {
			log.error(TAG, "getScaleMeasurmentListFromStartDateToEndDate()", e);
			log.error("getScaleMeasurmentListFromStartDateToEndDate() - ", e);
		}

		finally {
			if (cGewichtTimeList != null && !cGewichtTimeList.isClosed()) {
				cGewichtTimeList.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurmentList;
	}
	
	/**
	 * Returns up to numberofitems live rows of the user at or before measurementTime, leaving out
	 * measurementID, newest first. A negative count gives SQLite a LIMIT without an upper bound.
	 */
	public ArrayList<ScaleMeasurement> getScaleMeasurmentListByMeasurementTime(int measurementID, String measurementTime, int numberofitems)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ScaleMeasurement> measurmentList = new ArrayList<>();
		Cursor c = null;

		try {
			
			String[] columns = { "ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg",
					"WeightPound", "BMI", "BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg",
					"ActivityGrade", "Comment", "IncludeInGraph", "IsAddedManually", "BoneMassPound" };
			
			String selection = "UserId = " + Constants.USER_ID + " AND " + "ScaleMeasurementID" 
					+ " != "+ measurementID + " AND ifnull(IsDeleted,0) = 0 AND " + "MeasurementTime" +" <= ?";
			String[] selectionArgs = new String[] { String.valueOf(measurementTime) };
			String orderBy = "MeasurementTime DESC";

			 c = db.query("ScaleMeasurements", columns, selection,
					selectionArgs, null, null, orderBy, String.valueOf(numberofitems));
			
			if (c != null && c.getCount() > 0) {

				ScaleMeasurement objMeasurment;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				while (c.moveToNext()) 
				{
					objMeasurment = new ScaleMeasurement();
					objMeasurment.setScaleMeasurementID(c.getInt(c.getColumnIndex(columns[0])));
					objMeasurment.setMeasurementDate(c.getString(c.getColumnIndex(columns[1])));
					objMeasurment.setMeasurementTime(c.getString(c.getColumnIndex(columns[2])));
					objMeasurment.setMeasurementTimeStamp(formatter.parse(c.getString(c.getColumnIndex(columns[2]))).getTime());
					objMeasurment.setWeightKg(c.getFloat(c.getColumnIndex(columns[3])));
					objMeasurment.setWeightPound(c.getFloat(c.getColumnIndex(columns[4])));
					objMeasurment.setBMI(c.getFloat(c.getColumnIndex(columns[5])));
					objMeasurment.setBodyFatPct(c.getFloat(c.getColumnIndex(columns[6])));
					objMeasurment.setWaterPct(c.getFloat(c.getColumnIndex(columns[7])));
					objMeasurment.setMusclePct(c.getFloat(c.getColumnIndex(columns[8])));
					objMeasurment.setBoneMassKg(c.getFloat(c.getColumnIndex(columns[9])));
					objMeasurment.setAddedManually(c.getString(c.getColumnIndex(columns[13])));
					objMeasurment.setBoneMassPound(c.getFloat(c.getColumnIndex(columns[14])));

					measurmentList.add(objMeasurment);
				}
			}
			
		} catch (Exception e) 
		{
			log.error(TAG, "getScaleMeasurmentListByMeasurementTime()", e);
			log.error("getScaleMeasurmentListByMeasurementTime() - ", e);
		}

		finally 
		{
			if (c != null && !c.isClosed()) 
			{
				c.close();
			}
			
			if (db != null && db.isOpen()) 
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurmentList;
	}

	/**
	 * Counts the user's live rows; any error is logged and gives 0.
	 */
	public int getMeasurementsCount()
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int mCount = 0;
		Cursor c = null;
		
		try {
			String sql = "SELECT COUNT(*) as count FROM ScaleMeasurements WHERE UserId = ? AND ifnull(IsDeleted,0) = 0";
			c = db.rawQuery(sql, new String[]{String.valueOf(Constants.USER_ID)});
			if (c != null && c.getCount() > 0) 
			{
				if(c.moveToFirst()) {
					mCount = c.getInt(c.getColumnIndex("count"));
				}
			}
		} catch (Exception e)
		{
			log.error(TAG, "getMeasurementsCount()", e);
			log.error("getMeasurementsCount() - ", e);
			return 0;
		}
		finally
		{
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return mCount;
	}

	// 按时间区间和排序类型，获取开始日期和结束日期之间电子秤平均值表中所选类型的数据，并全部保存到ArrayList对象中进行返回
	public ArrayList<GraphData> getChartGraphData(String intrvalType, int SortType, String intSelectedType,String firstDate,String endDate) {

		ArrayList<GraphData> graphData = new ArrayList<>();
		SQLiteDatabase 	db = DatabaseManager.getInstance().openDatabase();

		Cursor _cursor = null;

		String strSelectedType = "";

		// Chooses the average column by the selected type. "Weight" follows
		// Constants.METRIC_FORMAT, and an unknown type leaves the column name empty.
		if(intSelectedType.equals("Weight"))
		{
			if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
				strSelectedType = "AvgWeightPound";
			else if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
				strSelectedType = "AvgWeightKg";
		}
		else if(intSelectedType.equals("Bodyfat"))
		{
			strSelectedType = "AvgBodyFatPct";
		}
		else if(intSelectedType.equals("Water"))
		{
			strSelectedType = "AvgWaterPct";
		}
		else if(intSelectedType.equals("Muscle"))
		{
			strSelectedType = "AvgMusclePct";
		}
		String table 	=	"";
		String[] columns 	= 	null;
		// The table follows the same view and index mapping as getBodyFatChartGraphData.
		if (intrvalType.equals("Day") || intrvalType.equals("Week") || intrvalType.equals("MONTH")) {
			if (SortType == -1 || SortType == 0) {
				columns = new String[]{strSelectedType, "Date", "date(Date)"};
				table = "ScaleDailyAverages";
			} else if (SortType == 1) {
				columns = new String[]{strSelectedType, "WeekStartDate", "date(WeekStartDate) as Date"};
				table = "ScaleWeeklyAverages";
			} else if (SortType == 2 || SortType == 3) {
				columns =  new String[]{strSelectedType, "Year","Month","date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				table ="ScaleMonthlyAverages";
			}
		}
		else if(intrvalType.equals("Year"))
		{
			if(SortType==2 || SortType==-1)
			{
				columns = new String[]{strSelectedType, "Year", "Month","date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				table = "ScaleMonthlyAverages";
			}
			else if(SortType==1)
			{
				columns = new String[]{strSelectedType, "WeekStartDate","date(WeekStartDate) as Date"};
				table 	=	"ScaleWeeklyAverages";
			}
			else if(SortType==0)
			{
				columns = new String[]{strSelectedType, "Date","date(Date)"};
				table 	=	"ScaleDailyAverages";
			}
			else if(SortType==3)
			{
				columns = new String[]{strSelectedType, "Year","date(YEAR || '-01-01') as Date"};
				table 	=	"ScaleYearlyAverages";
			}
		}

		String sortColumn =  columns[1] + " DESC";
		if(intrvalType.equals("Day") ||
				intrvalType.equals("Week") || intrvalType.equals("MONTH") ||
				intrvalType.equals("Year"))
		{
			// Index 2, or the Year view with -1, sorts by Year and then Month so the months of
			// several years stay ordered; otherwise the second column alone decides.
			if (SortType == 2 || (intrvalType.equals("Year") && (SortType == 2 || SortType == -1))) {
				sortColumn =  columns[1] + " DESC, " + columns[2] + " DESC";
			}
		}

		// Unlike the three-year graphs, the range here is given by the caller: Date from firstDate
		// to endDate inclusive, bound as text, with zero and NULL averages left out.
		_cursor = db.query(table, columns,
				"UserId="+ Constants.USER_ID+" AND "+columns[0]+" IS NOT NULL AND IsDeleted=0 AND "+columns[0]+" > 0 AND Date >= ? AND Date <= ?",
				new String[]{firstDate, endDate}, null, null, sortColumn);
		if (_cursor != null ) {

			if  (_cursor.getCount() > 0){
				_cursor.moveToFirst();
				while (!_cursor.isAfterLast()) {

					GraphData ChartData = new GraphData();


					if(intrvalType.equals("Day") || intrvalType.equals("Week") || intrvalType.equals("MONTH"))
					{
						if(SortType==3)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));
						}
						else if(SortType==2)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));
							ChartData.setMonth(_cursor.getInt(_cursor.getColumnIndex(columns[2])));

						}
						else
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setDate(_cursor.getString(_cursor.getColumnIndex(columns[1])));
						}
					}
					else if(intrvalType.equals("Year"))
					{
						if(SortType==3)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));

						}
						else if(SortType==2  || SortType == -1)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));
							ChartData.setMonth(_cursor.getInt(_cursor.getColumnIndex(columns[2])));

						}
						else
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setDate(_cursor.getString(_cursor.getColumnIndex(columns[1])));
						}
					}

					graphData.add(ChartData);

					_cursor.moveToNext();

				}

			}
			_cursor.close();

		}
		DatabaseManager.getInstance().closeDatabase();
		return  graphData;

	}

	// 返回所有电子秤测量信息在开始日期和结束日期之间的电子秤测量信息数
	public int countScaleMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {
		int count = 0;

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();	//open database

		try {

			// Counts the user's live rows whose MeasurementTime text lies between the two bound
			// values inclusive; an error is logged and leaves 0.
			Cursor cursor = db.query("ScaleMeasurements", new String[]{"COUNT(*) as count"},
					"UserId = " + Constants.USER_ID +  " AND ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?" ,
					new String[]{startDate, endDate}, null, null, null,null);

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst())
					count = cursor.getInt(cursor.getColumnIndex("count"));
			}
			cursor.close();

		} catch (Exception ex) {

			log.error(TAG, "countScaleMeasurmentsFromStartDateToEndDate()", ex);
			log.error("countScaleMeasurmentsFromStartDateToEndDate() - ", ex);

		} finally {
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return count;
	}

	// 按ID查询体重表中IsDeleted为0时所有不重复的测量日期， 并将日期存放到ArrayList列表对象中
	public ArrayList<String> getWeightDates(int userId) {
		// 未声明的受检异常原样抛出
		try {

			ArrayList<String> weightDate = new ArrayList<String>();

			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String sSql = "";
			Cursor cursor = null;
			try {

				// DISTINCT applies to the whole stored MeasurementDate, before it is cut to its
				// first ten characters below.
				sSql = "Select DISTINCT MeasurementDate from ScaleMeasurements where UserId = " + userId + " and IsDeleted=0 order by MeasurementDate";

				cursor = db.rawQuery(sSql, null);
				if (cursor != null) {

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							// substring(0, 10) keeps the yyyy-MM-dd part. A value shorter than ten
							// characters throws; the catch logs it, and the list ends there.
							weightDate.add(cursor.getString(cursor.getColumnIndex("MeasurementDate")).substring(0, 10));

							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			} catch (Exception ex) {

				log.error(TAG, "getWeightDates()", ex);

				log.error("getWeightDates() - ", ex);


			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (db != null && db.isOpen())
					DatabaseManager.getInstance().closeDatabase();
			}

			return weightDate;
		} catch (Throwable undeclared) {
			throw undeclared;
		}
	}


	// 查询UserId对应的用户在选定测量日期的电子秤测量信息数据表中的所有数据，按测量日期和时间倒序存放至ArrayList对象中进行返回
	public ArrayList<ScaleMeasurement> SelectScaleMeasurementsByDate(
			String intMeasurementDate, int intUserId) {
		log.error("WeiCurrent User", "Current User => " + intUserId
				+ " MeasurementDate => " + intMeasurementDate);
		// The argument is used as it is when it does not parse as "yyyy-MM-dd HH:mm:ss"; otherwise
		// only its yyyy-MM-dd part is kept.
		String parsedDate = intMeasurementDate;
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			parsedDate = formatter.format(simpleDateFormat.parse(intMeasurementDate));
			log.error("parsedDate", "parsedDate : " + parsedDate);
		} catch (ParseException e) {
			log.error("SelectScaleMeasurementsByDate() - ", e);
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ScaleMeasurement> scaleMeasurements = null;
		Cursor _cursor = null;

		final String columns[] = new String[] { "ScaleMeasurementID", "UserId",
				"MeasurementDate", "MeasurementTime", "WeightKg",
				"WeightPound", "BodyFatPct", "BodyFatPctUpper",
				"BodyFatPctLower", "WaterPct", "MusclePct", "MusclePctUpper",
				"MusclePctLower", "BoneMassKg", "BoneMassPound", "BMI",
				"BMRKCal", "AMRKCal", "ActivityGrade", "Comment",
				"IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
				"DeviceId", "CreatedDate", "UpdatedDate", "DeletedDate",
				"Revision", "IsDeleted", "GlobalTime", "IsNewRecord",
				"Impedance", "Source", "UpdatedSource",
				"DeviceClientRelationshipId", "VisceralPct",
				"BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct",
				"BFRightLegPct", "MuscleLeftArmPct", "MuscleRightArmPct",
				"MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct" };
		String sSql = "Select * From ScaleMeasurements where UserId = "
				+ intUserId
				+ " and MeasurementDate LIKE ? and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, MeasurementTime desc";
		// LIKE with a trailing % matches every MeasurementDate that starts with that day, with or
		// without a time part.
		_cursor = db.rawQuery(sSql, new String[] { parsedDate + "%" });
		// The list is created even when no row matches, so the caller gets an empty list rather
		// than null.
		scaleMeasurements = new ArrayList<ScaleMeasurement>();
		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				if (_cursor.moveToFirst()) {
					do {
						ScaleMeasurement scaleMeasurementRow = new ScaleMeasurement();
						scaleMeasurementRow
								.setScaleMeasurementID(_cursor.getInt(_cursor
										.getColumnIndex(columns[0])));
						scaleMeasurementRow.setUserId(_cursor
								.getInt(_cursor.getColumnIndex(columns[1])));
						scaleMeasurementRow
								.setMeasurementDate(_cursor.getString(_cursor
										.getColumnIndex(columns[2])));
						scaleMeasurementRow
								.setMeasurementTime(_cursor.getString(_cursor
										.getColumnIndex(columns[3])));
						scaleMeasurementRow.setWeightKg(_cursor
								.getFloat(_cursor.getColumnIndex(columns[4])));
						scaleMeasurementRow.setWeightPound(_cursor
								.getFloat(_cursor.getColumnIndex(columns[5])));
						scaleMeasurementRow.setBodyFatPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[6])));
						scaleMeasurementRow.setBodyFatPctUpper(_cursor
								.getFloat(_cursor.getColumnIndex(columns[7])));
						scaleMeasurementRow.setBodyFatPctLower(_cursor
								.getFloat(_cursor.getColumnIndex(columns[8])));
						scaleMeasurementRow.setWaterPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[9])));
						scaleMeasurementRow.setMusclePct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[10])));
						scaleMeasurementRow.setMusclePctUpper(_cursor
								.getFloat(_cursor.getColumnIndex(columns[11])));
						scaleMeasurementRow.setMusclePctLower(_cursor
								.getFloat(_cursor.getColumnIndex(columns[12])));
						scaleMeasurementRow.setBoneMassKg(_cursor
								.getFloat(_cursor.getColumnIndex(columns[13])));
						scaleMeasurementRow.setBoneMassPound(_cursor
								.getFloat(_cursor.getColumnIndex(columns[14])));
						scaleMeasurementRow.setBMI(_cursor
								.getFloat(_cursor.getColumnIndex(columns[15])));
						scaleMeasurementRow.setBMRKCal(_cursor
								.getInt(_cursor.getColumnIndex(columns[16])));
						scaleMeasurementRow.setAMRKCal(_cursor
								.getInt(_cursor.getColumnIndex(columns[17])));
						scaleMeasurementRow
								.setActivityGrade(_cursor.getInt(_cursor
										.getColumnIndex(columns[18])));
						scaleMeasurementRow.setComment(_cursor
								.getString(_cursor.getColumnIndex(columns[19])));
						if (_cursor.getInt(_cursor.getColumnIndex(columns[20])) == 1)
							scaleMeasurementRow.setIncludeInGraph(true);
						else
							scaleMeasurementRow.setIncludeInGraph(false);
						if (_cursor.getInt(_cursor.getColumnIndex(columns[21])) == 1)
							scaleMeasurementRow.setIsAddedManually(true);
						else
							scaleMeasurementRow.setIsAddedManually(false);
						if (_cursor.getInt(_cursor.getColumnIndex(columns[22])) == 1)
							scaleMeasurementRow.setIsUpdatedManually(true);
						else
							scaleMeasurementRow.setIsUpdatedManually(false);
						scaleMeasurementRow.setDeviceId(_cursor.getInt(_cursor.getColumnIndex(columns[23])));
						if (_cursor.getString(_cursor.getColumnIndex(columns[24])) != null)
							scaleMeasurementRow
									.setCreatedDate(_cursor.getString(_cursor
											.getColumnIndex(columns[24])));
						if (_cursor.getString(_cursor.getColumnIndex(columns[25])) != null)
							scaleMeasurementRow
									.setUpdatedDate(_cursor.getString(_cursor
											.getColumnIndex(columns[25])));
						// Every column is found by name, so reading Revision before DeletedDate
						// makes no difference.
						scaleMeasurementRow.setRevision(_cursor.getInt(_cursor
								.getColumnIndex(columns[27])));

						if (_cursor.getString(_cursor.getColumnIndex(columns[26])) != null)
							scaleMeasurementRow
									.setDeletedDate(_cursor.getString(_cursor
											.getColumnIndex(columns[26])));
						if (_cursor.getInt(_cursor.getColumnIndex(columns[28])) == 1)
							scaleMeasurementRow.setIsDeleted(true);
						else
							scaleMeasurementRow.setIsDeleted(false);
						if (_cursor.getString(_cursor.getColumnIndex(columns[29])) != null)
							scaleMeasurementRow
									.setGlobalTime(_cursor.getString(_cursor
											.getColumnIndex(columns[29])));
						if (_cursor.getInt(_cursor.getColumnIndex(columns[30])) == 1)
							scaleMeasurementRow.setIsNewRecord(true);
						else
							scaleMeasurementRow.setIsNewRecord(false);

						scaleMeasurementRow.setVisceralPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[35])));
						scaleMeasurementRow.setBFLeftArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[36])));
						scaleMeasurementRow.setBFRightArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[37])));
						scaleMeasurementRow.setBFTorsoPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[38])));
						scaleMeasurementRow.setBFLeftLegPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[39])));
						scaleMeasurementRow.setBFRightLegPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[40])));
						scaleMeasurementRow.setMuscleLeftArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[41])));
						scaleMeasurementRow.setMuscleRightArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[42])));
						scaleMeasurementRow.setMuscleTorsoPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[43])));
						scaleMeasurementRow.setMuscleLeftLegPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[44])));
						scaleMeasurementRow
								.setMuscleRightLegPct(_cursor.getFloat(_cursor
										.getColumnIndex(columns[45])));
						scaleMeasurements.add(scaleMeasurementRow);

					} while (_cursor.moveToNext());
				}
			}
			_cursor.close();
		}

		DatabaseManager.getInstance().closeDatabase(); // close database

		return scaleMeasurements;
	}

    /**
     * Returns the live rows of all users whose MeasurementDate text lies between from and to
     * inclusive; only the base fields, not the segment percentages, are filled in.
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurementData(String to, String from) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        String mStringRead;
        Cursor mCursor;
        String[] mColumnNames = new String[]{
                "ScaleMeasurementID", "UserId",
                "MeasurementDate", "MeasurementTime",
                "WeightKg", "WeightPound",
                "BodyFatPct", "BodyFatPctUpper",
                "BodyFatPctLower", "WaterPct",
                "MusclePct", "MusclePctUpper",
                "MusclePctLower",
                "BoneMassKg", "BoneMassPound",
                "BMI",
                "BMRKCal", "AMRKCal",
                "ActivityGrade", "Comment",
                "IncludeInGraph", "IsAddedManually",
                "IsUpdatedManually", "DeviceId",
                "CreatedDate", "UpdatedDate",
                "DeletedDate",
                "Revision", "IsDeleted",
                "GlobalTime", "IsNewRecord",
                "Impedance", "Source",
                "UpdatedSource", "DeviceClientRelationshipId"
        };

        mStringRead = "Select * From ScaleMeasurements WHERE ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN ? AND ?";
        // from is bound as the lower bound and to as the upper one, the reverse of the parameter
        // order.
        mCursor = mDatabase.rawQuery(mStringRead, new String[]{String.valueOf(from), String.valueOf(to)});
        ArrayList<ScaleMeasurement> mScaleMeasurementList = new ArrayList<>();

        if (mCursor != null) {
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    ScaleMeasurement mScaleMeasurement = new ScaleMeasurement();
                    mScaleMeasurement.setScaleMeasurementID(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[0])));
                    mScaleMeasurement.setUserId(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[1])));

                    String measurementDate = mCursor.getString(mCursor.getColumnIndex(mColumnNames[2]));
                    mScaleMeasurement.setMeasurementDate(measurementDate);
                    log.debug(TAG, "measurementDate => " + mScaleMeasurement.getMeasurementDate());
                    mScaleMeasurement.setMeasurementTime(mCursor.getString(mCursor.getColumnIndex(mColumnNames[3])));
                    mScaleMeasurement.setWeightKg(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[4])));
                    mScaleMeasurement.setWeightPound(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[5])));
                    mScaleMeasurement.setBodyFatPct(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[6])));
                    mScaleMeasurement.setBodyFatPctUpper(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[7])));
                    mScaleMeasurement.setBodyFatPctLower(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[8])));
                    mScaleMeasurement.setWaterPct(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[9])));
                    mScaleMeasurement.setMusclePct(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[10])));
                    mScaleMeasurement.setMusclePctUpper(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[11])));
                    mScaleMeasurement.setMusclePctLower(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[12])));
                    mScaleMeasurement.setBoneMassKg(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[13])));
                    mScaleMeasurement.setBoneMassPound(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[14])));
                    mScaleMeasurement.setBMI(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[15])));

                    mScaleMeasurement.setBMRKCal(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[16])));
                    mScaleMeasurement.setAMRKCal(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[17])));
                    mScaleMeasurement.setActivityGrade(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[18])));
                    mScaleMeasurement.setComment(mCursor.getString(mCursor.getColumnIndex(mColumnNames[19])));
                    mScaleMeasurement.setIncludeInGraph(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[20])) == 1);
                    mScaleMeasurement.setIsAddedManually(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[21])) == 1);
                    mScaleMeasurement.setIsUpdatedManually(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[22])) == 1);
                    mScaleMeasurement.setDeviceId(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[23])));
                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[24])) != null) {
                        mScaleMeasurement.setCreatedDate(mCursor.getString(mCursor.getColumnIndex(mColumnNames[24])));
                    }

                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[25])) != null) {
                        mScaleMeasurement.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex(mColumnNames[25])));
                    }

                    mScaleMeasurement.setRevision(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[27])));
                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[26])) != null) {
                        mScaleMeasurement.setDeletedDate(mCursor.getString(mCursor.getColumnIndex(mColumnNames[26])));
                    }

                    mScaleMeasurement.setIsDeleted(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[28])) == 1);
                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[29])) != null) {
                        mScaleMeasurement.setGlobalTime(mCursor.getString(mCursor.getColumnIndex(mColumnNames[29])));
                    }
                    mScaleMeasurement.setIsNewRecord(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[30])) == 1);

                    mScaleMeasurementList.add(mScaleMeasurement);
                } while (mCursor.moveToNext());
            }

            mCursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return mScaleMeasurementList;
    }

    /**
     * Returns each day that has a live row of the user once, as yyyy-MM-dd text, in the order
     * SQLite returns them.
     */
    public ArrayList<String> getScaleDatesForDiary(int userId) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        String mStringRead;
        Cursor mCursor;

        mStringRead = "SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) FROM ScaleMeasurements where UserId = '" + userId + "' and ifnull(IsDeleted,0) = 0";
        mCursor = mDatabase.rawQuery(mStringRead, null);
        ArrayList<String> mDatesList = new ArrayList<>();

        if (mCursor != null) {
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    // A MeasurementDate that strftime cannot read gives NULL and is skipped.
                    if (!TextUtils.isEmpty(mCursor.getString(0))) {
                        String lastGoalEditDate = mCursor.getString(0);
                        mDatesList.add(lastGoalEditDate);
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return mDatesList;
    }

    /**
     * Decodes one scale package into a single record and inserts it. weightMeasurementData needs
     * at least 15 bytes and bodyCompositionData at least 14. BF105 and BF1000 also read 9 bytes of
     * obbetia1, and BF1000 reads 12 bytes of obbetia2 and 11 of obbetia3. Shorter or null arrays
     * throw.
     */
    public int insertMeasurementReceivedByScale(int activityLevel, ReceivedMeasurementPackage measurementPackage, int deviceType) {

        String lo = "insertMeasurementReceivedByScale";
        log.debug(TAG + " " + "insertMeasurementReceivedByScale" + " => " + "ActivityLevel : " + activityLevel);

        ArrayList<ContentValues> scaleMeasurementArray = new ArrayList<>();

        Log.d(TAG, "BodyComposition => " + measurementPackage.bodyCompositionData);
        Log.d(TAG, "weightMeasurementData => " + measurementPackage.weightMeasurementData);

        // Both arrays are stored in fields and read by fixed index below.
        weightScaleData = measurementPackage.weightMeasurementData;
        bodyCompositionData = measurementPackage.bodyCompositionData;

        Calendar mCalendar = Calendar.getInstance();

        flagsWeightMeasurement = new byte[1];
        flagsWeightMeasurement[0] = weightScaleData[0];

        // Two bytes form one unsigned little-endian value: the high byte is shifted by 8 and
        // masked, and the low byte is masked to 0..255. Bytes 0x2C and 0x01 at indexes 11 and 12
        // give 300, which the next step turns into a BMI of 30.0.
        bmi = ((weightScaleData[12] << 8) & 0xff00) + (weightScaleData[11] & 0xff);
        bmi = bmi / 10;

        // Height is the pair at indexes 13 and 14, in tenths: a raw 1750 gives 175.0.
        height = ((weightScaleData[14] << 8) & 0xff00) + (weightScaleData[13] & 0xff);
        height = height / 10;


        if (weightScaleData != null && weightScaleData[0] == 0x02 && (deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF950.getValue() || deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF720.getValue())) {

            log.debug(TAG + " " + lo + " => Due to a firmware error correct weight data check Related Ticket # : weightScaleData : " + Arrays.toString(weightScaleData));

            if (weightScaleData[1] == 0x0 && weightScaleData[2] == 0x55) {//the flags: 0x02 ,0x00, 0x55 (firmware error)

                log.debug(TAG + " " + lo + " => first 3 bytes,the flags: 0x02 ,0x00, 0x55 (firmware error)");

                // weight recomputed from BMI and height in metres
                double heightToCm = height / 100;
                // BMI times the square of the height in metres: BMI 22.9 and height 175.0 give
                // 22.9 × 1.75 × 1.75 ≈ 70.13 kg.
                weightKg = bmi * (heightToCm * heightToCm);
            } else {
                // The pair at indexes 1 and 2 counts in steps of 5 g: a raw 14000 becomes 14.0 and
                // then 70.0 kg.
                weightKg = (double) (((weightScaleData[2] << 8) & 0xff00) + (weightScaleData[1] & 0xff)) / 1000;
                weightKg = weightKg * 5; //multiply by 5
                weightKg = (weightKg * 1000) / 1000;
            }
        } else {
            weightKg = (double) (((weightScaleData[2] << 8) & 0xff00) + (weightScaleData[1] & 0xff)) / 1000;
            weightKg = weightKg * 5; //multiply by 5
            weightKg = (weightKg * 1000) / 1000;
        }


        // weight always comes from bytes 1 and 2, even when weightKg above was recomputed from BMI
        // and height; it only feeds fatMass.
        double weight;
        weight = (double) (((weightScaleData[2] << 8) & 0xff00) + (weightScaleData[1] & 0xff)) / 1000;
        weight = weight * 5; //multiply by 5
        weight = (weight * 1000) / 1000;

        // Bytes 3 and 4 hold the year, followed by month, day, hour, minute and second in one byte
        // each. The month is 1-based in the package and 0-based in Calendar. The milliseconds keep
        // the value Calendar.getInstance took from the clock.
        mCalendar.set(Calendar.YEAR, ((weightScaleData[4] << 8) & 0xff00) + (weightScaleData[3] & 0xff));
        mCalendar.set(Calendar.MONTH, (weightScaleData[5] & 0xff) - 1);
        mCalendar.set(Calendar.DATE, (weightScaleData[6] & 0xff));
        mCalendar.set(Calendar.HOUR_OF_DAY, (weightScaleData[7] & 0xff));
        mCalendar.set(Calendar.MINUTE, (weightScaleData[8] & 0xff));
        mCalendar.set(Calendar.SECOND, (weightScaleData[9] & 0xff));
        timeStampMeasurement = mCalendar.getTimeInMillis();
        userIndexOnScale = weightScaleData[10] & 0xff;

        String methodeName = "insertMeasurementReceivedByScale==>";
        String msg = "weightScaleData : " + Arrays.toString(weightScaleData) + "BMi :==>" + bmi;
        HMLogger.writeDetailLogs(context, "Detailed Logs : Weight : " + methodeName, msg, 0, true);

        flagsBodyComposition = new byte[2];
        flagsBodyComposition[0] = bodyCompositionData[0];
        flagsBodyComposition[1] = bodyCompositionData[1];

        // Body composition pairs, each with the low byte first: fat at 2 and 3 in tenths of a
        // percent (215 gives 21.5), the BMR pair at 4 and 5, muscle at 6 and 7, soft lean mass at
        // 8 and 9, and body water at 10 and 11. Both masses count in 5 g steps. Impedance is at 12
        // and 13, in tenths.
        bodyFatPercentage = (double) (((bodyCompositionData[3] << 8) & 0xff00) + (bodyCompositionData[2] & 0xff));
        bodyFatPercentage = bodyFatPercentage / 10;

        bmrJoule = (((bodyCompositionData[5] << 8) & 0xff00) + (bodyCompositionData[4] & 0xff));

        musclePercentage = (double) (((bodyCompositionData[7] << 8) & 0xff00) + (bodyCompositionData[6] & 0xff));
        musclePercentage = musclePercentage / 10;

        softLeanMass = (double) (((bodyCompositionData[9] << 8) & 0xff00) + (bodyCompositionData[8] & 0xff));
        softLeanMass = softLeanMass / 1000;
        softLeanMass = softLeanMass * 5; //multiply by 5
        // Rounded to three decimals, which only removes floating-point noise, since the values are
        // already multiples of 0.005.
        softLeanMass = ((double) Math.round(softLeanMass * 1000)) / 1000;//3 decimal place

        double softLeanMassM;
        softLeanMassM = (double) (((bodyCompositionData[9] << 8) & 0xff00) + (bodyCompositionData[8] & 0xff));
        softLeanMassM = softLeanMassM / 1000;
        softLeanMassM = softLeanMassM * 5; //multiply by 5
        softLeanMassM = (softLeanMassM * 1000) / 1000;

        bodyWaterMass = (double) (((bodyCompositionData[11] << 8) & 0xff00) + (bodyCompositionData[10] & 0xff));
        bodyWaterMass = bodyWaterMass / 1000;
        bodyWaterMass = bodyWaterMass * 5; //multiply by 5
        bodyWaterMass = ((double) Math.round(bodyWaterMass * 1000)) / 1000;//3 decimal place

        impedance = (((bodyCompositionData[13] << 8) & 0xff00) + (bodyCompositionData[12] & 0xff));
        impedance = impedance / 10;

        // Divides the BMR pair by 4.1868 and rounds: 6000 gives 1433.
        int bmrKcal = (int) Math.round(bmrJoule / 4.1868);

        double fatPercentage = bodyFatPercentage;

        double fatMass = 0;
        if (fatPercentage > 0) {
            // fatMass is weight minus its fat share minus soft lean mass, computed only when a fat
            // value exists. 70.0 kg with 20.0 % fat and 50.0 kg of soft lean mass gives 70 − 14 −
            // 50 = 6.0. It is passed to getScaleMeasurementRecord in the bonem position, which is
            // stored as BoneMassKg when positive.
            fatMass = (weight - (fatPercentage * weight / 100) - softLeanMassM);
        }


        // upper and lower body values for BF105 and BF1000
        if (deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue() || deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {
            // The first extra array starts with a byte that is skipped. The four pairs after it,
            // each low byte first and in tenths of a percent, hold body fat upper and lower and
            // muscle upper and lower.
            obbetia1 = measurementPackage.obbetia1;
            // bodyFatPercentage upper
            bodyFatUpperPercentage = (double) (((obbetia1[2] << 8) & 0xff00) + (obbetia1[1] & 0xff));
            bodyFatUpperPercentage = bodyFatUpperPercentage / 10;

            // bodyFatPercentage lower
            bodyFatLowerPercentage = (double) (((obbetia1[4] << 8) & 0xff00) + (obbetia1[3] & 0xff));
            bodyFatLowerPercentage = bodyFatLowerPercentage / 10;

            // musclePercentage upper
            muscleUpperPercentage = (double) (((obbetia1[6] << 8) & 0xff00) + (obbetia1[5] & 0xff));
            muscleUpperPercentage = muscleUpperPercentage / 10;

            // musclePercentage lower
            muscleLowerPercentage = (double) (((obbetia1[8] << 8) & 0xff00) + (obbetia1[7] & 0xff));
            muscleLowerPercentage = muscleLowerPercentage / 10;
        }

        if (deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {

            obbetia2 = measurementPackage.obbetia2;
            obbetia3 = measurementPackage.obbetia3;

            // visceral fat percentage
            visceralPercentage = (double) (obbetia2[1] & 0xff);
            visceralPercentage = visceralPercentage / 10;

            // Fat of left arm
            bodyFatLeftArmPercentage = (double) (((obbetia2[3] << 8) & 0xff00) + (obbetia2[2] & 0xff));
            bodyFatLeftArmPercentage = bodyFatLeftArmPercentage / 10;

            // Fat of right arm
            bodyFatRightArmPercentage = (double) (((obbetia2[5] << 8) & 0xff00) + (obbetia2[4] & 0xff));
            bodyFatRightArmPercentage = bodyFatRightArmPercentage / 10;

            // Fat of torso
            bodyfatTorsoPercentage = (double) (((obbetia2[7] << 8) & 0xff00) + (obbetia2[6] & 0xff));
            bodyfatTorsoPercentage = bodyfatTorsoPercentage / 10;


            // Fat of left leg
            bodyfatLeftLegPercentage = (double) (((obbetia2[9] << 8) & 0xff00) + (obbetia2[8] & 0xff));
            bodyfatLeftLegPercentage = bodyfatLeftLegPercentage / 10;

            // Fat of right leg
            bodyfatRightLegPercentage = (double) (((obbetia2[11] << 8) & 0xff00) + (obbetia2[10] & 0xff));
            bodyfatRightLegPercentage = bodyfatRightLegPercentage / 10;


            // Muscle of left arm
            muscleLeftArmPercentage = (double) (((obbetia3[2] << 8) & 0xff00) + (obbetia3[1] & 0xff));
            muscleLeftArmPercentage = muscleLeftArmPercentage / 10;

            // Muscle of right arm
            muscleRightArmPercentage = (double) (((obbetia3[4] << 8) & 0xff00) + (obbetia3[3] & 0xff));
            muscleRightArmPercentage = muscleRightArmPercentage / 10;

            // Muscle of torso
            muscleTorsoPercentage = (double) (((obbetia3[6] << 8) & 0xff00) + (obbetia3[5] & 0xff));
            muscleTorsoPercentage = muscleTorsoPercentage / 10;


            // Muscle of left leg
            muscleLeftLegPercentage = (double) (((obbetia3[8] << 8) & 0xff00) + (obbetia3[7] & 0xff));
            muscleLeftLegPercentage = muscleLeftLegPercentage / 10;


            // Muscle of right leg
            muscleRightLegPercentage = (double) (((obbetia3[10] << 8) & 0xff00) + (obbetia3[9] & 0xff));
            muscleRightLegPercentage = muscleRightLegPercentage / 10;
        }


        // Water is passed as a percentage of weightKg: 38.5 kg of water at 70.0 kg gives 55.0.
        // Impedance is cut to an int, and fatMass goes into the bonem position.
        scaleMeasurementArray.add(getScaleMeasurementRecord(timeStampMeasurement, weightKg, (int) impedance, bmi, bodyFatPercentage, 100.0 * (bodyWaterMass / weightKg), musclePercentage, fatMass, bmrKcal, activityLevel, Constants.USER_ID, deviceType, bodyFatUpperPercentage, bodyFatLowerPercentage, muscleUpperPercentage, muscleLowerPercentage, visceralPercentage, bodyFatLeftArmPercentage, bodyFatRightArmPercentage, bodyfatTorsoPercentage, bodyfatLeftLegPercentage, bodyfatRightLegPercentage, muscleLeftArmPercentage, muscleRightArmPercentage, muscleTorsoPercentage, muscleLeftLegPercentage, muscleRightLegPercentage));
        // The single record goes through the list insert, so it gets the duplicate check, a
        // numbered Source, a SynchronizationQueue entry and the goal check.
        insertScaleMeasurementRecord(scaleMeasurementArray);

        // 1 when the record was stored; 0 when it was a duplicate, was rejected, or an exception
        // was logged.
        return counterNewScaleMeasurementRecordAdded;
    }
    //endregion

    //region getValuesToInsert For Scale Data
    private ContentValues getScaleMeasurementRecord(long currentMilliSeconds, double weightKg, int imp, double bmi, double bfp, double wfp,
                                                    double msp, double bonem, int visceralFat, int activity, int uId, int deviceId, double bfPctUpper, double bfPctLower,
                                                    double msPctUpper, double msPctLower, double visceralPct, double bfLAPct, double bfRAPct, double bfTPct, double bfLLPct, double bfRLPct,
                                                    double msLAPct, double msRAPct, double msTPct, double msLLPct, double msRLPct){
        // Builds the row for one decoded package. Values that are not positive are not put at all,
        // so they stay NULL, which avg() in the average tables skips and the IS NOT NULL filters
        // leave out.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentTime = new Date(currentMilliSeconds);
        Calendar c = Calendar.getInstance();
        c.setTime(currentTime);
        int yearFromEpoch = c.get(Calendar.YEAR);
        // A decoded timestamp before the year 2000 is replaced by the current time, for both
        // MeasurementDate and MeasurementTime.
        if(yearFromEpoch < 2000){
            currentTime = new Date();
        }
        String measurementDate = format.format(currentTime);

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // MeasurementTime is the full local date and time text, the layout that the duplicate
        // check and the time-sorted queries compare.
        String measurementTime = format.format(currentTime);

        String updatedDate = format.format(new Date());

        /** Leave DeletedDate as null**/
        int measurementCount = getScaleMeasurementMaxValue();
        String source;
        source = Constants.APP_TYPE_AND_VERSION +Constants.APP_DEVICE_ID +"SCM"+ Utilities.getRecordNumber(measurementCount);

        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        // CreatedDate is local time in this layout, while GlobalTime below uses the same layout in
        // UTC.
        String createdDate = format.format(new Date());

        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globalTime = format.format(new Date());

        ContentValues initialValues = new ContentValues();

        initialValues.put("UserId", uId);
        initialValues.put("MeasurementDate", measurementDate);
        initialValues.put("MeasurementTime", measurementTime);
        initialValues.put("UpdatedDate", updatedDate);
        initialValues.put("WeightKg", weightKg);

        // Device.BF1000 uses its own pound conversion from Utilities; every other device uses the
        // general one.
        if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {
            double weightLB = Utilities.convertKgToPoundForBF1000(weightKg, true);
            initialValues.put("WeightPound", weightLB);
        } else {
            double weightLB = Utilities.convertKgToPound(weightKg, true);
            initialValues.put("WeightPound", weightLB);
        }

        if (bfp > 0) {
            initialValues.put("BodyFatPct", bfp);
        }
        if (wfp > 0) {
            initialValues.put("WaterPct", wfp);
        }
        if (msp > 0) {
            initialValues.put("MusclePct", msp);
        }
        if (bonem > 0) {
            initialValues.put("BoneMassKg", bonem);
            double bonemLbs = Utilities.convertKgToPound(bonem, false);
            initialValues.put("BoneMassPound", bonemLbs);

        }
        // BMRKCal is recomputed from weightKg by Utilities.calculateMifflinBMRWithWeightKG rather
        // than taken from the package.
        int bmrKCal = Utilities.calculateMifflinBMRWithWeightKG(weightKg, false);
        HMLogger.writeDetailLogs(context, "Detailed Logs : BoneMassKg", "" + bonem, 0, true);
        HMLogger.writeDetailLogs(context, "Detailed Logs : BoneMassPound", "" + Utilities.convertKgToPound(bonem, false), 0, true);

        initialValues.put("BMI", bmi);

        // Looks up the advanced scale settings in force at measurementTime. In pregnant mode the
        // BMR gets a trimester value added, chosen by the week counted from the settings' start
        // date.
        AdvancedScaleSettings advancedScaleSettings =  AdvancedScaleSettingsDataHelper.getAdvancedScaleSettingsEndDateNotNull(String.valueOf(measurementTime), true);
        if (advancedScaleSettings != null && Enumeration.UserMode.Pregnant.getUserMode() == advancedScaleSettings.getMode()) {
            try {
                int currentWeek = Utilities.getWeekDaysCeil(advancedScaleSettings.getAdvancedScaleSettingsStartDate(),
                        Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse((measurementTime)));
                bmrKCal = bmrKCal + Utilities.getTrimesterValue(currentWeek);
            } catch (ParseException e) {
                log.error(TAG,"currentWeek", e);
            }
        }
        initialValues.put("BMRKCal", bmrKCal);
        // AMRKCal derives from the activity level and the BMR, including any trimester addition,
        // and the amrKCal field is set along the way.
        amrKCal = Utilities.calculateAMRPalWithActivityLevel(activity, bmrKCal);
        initialValues.put("AMRKCal", amrKCal);
        initialValues.put("CreatedDate", createdDate);
        initialValues.put("GlobalTime", globalTime);
        initialValues.put("ActivityGrade", activity);
        initialValues.put("IncludeInGraph", true);
        initialValues.put("IsAddedManually", false);
        initialValues.put("IsUpdatedManually", false);
        initialValues.put("Impedance", imp);
        initialValues.put("Source", source);
        initialValues.put("DeviceId", deviceId);

        // DeviceClientRelationshipId comes from the configuration loaded for the device type and
        // is left out when that configuration is null, except for Device.BF1000, which writes 0 in
        // that case.
        if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF600.getValue()) {
            if(Constants.BF600DeviceConfiguration != null) {
                initialValues.put("DeviceClientRelationshipId", Constants.BF600DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.SRBF788.getValue()) {
            if(Constants.SRBF788DeviceConfiguration != null){
                initialValues.put("DeviceClientRelationshipId", Constants.SRBF788DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.SRBF1.getValue()) {
            if(Constants.SRBF1DeviceConfiguration != null){
                initialValues.put("DeviceClientRelationshipId", Constants.SRBF1DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF850.getValue()) {
            if(Constants.BF850DeviceConfiguration != null){
                initialValues.put("DeviceClientRelationshipId", Constants.BF850DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue()) {
            // Device.BF105 writes its upper and lower values only when its configuration is
            // loaded; Device.BF1000 writes them in any case.
            if(Constants.BF105DeviceConfiguration != null) {
                initialValues.put("DeviceClientRelationshipId", Constants.BF105DeviceConfiguration.getId());
                if (bfPctUpper > 0) {
                    initialValues.put("BodyFatPctUpper", bfPctUpper);
                }
                if (bfPctLower > 0) {
                    initialValues.put("BodyFatPctLower", bfPctLower);
                }
                if (msPctUpper > 0) {
                    initialValues.put("MusclePctUpper", msPctUpper);
                }
                if (msPctLower > 0) {
                    initialValues.put("MusclePctLower", msPctLower);
                }
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF950.getValue()) {
            if(Constants.BF950DeviceConfiguration != null) {
                initialValues.put("DeviceClientRelationshipId", Constants.BF950DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {
            initialValues.put("DeviceClientRelationshipId", Constants.BF1000DeviceConfiguration != null ? Constants.BF1000DeviceConfiguration.getId() : 0);
            if(bfPctUpper > 0) {
                initialValues.put("BodyFatPctUpper", bfPctUpper);
            }
            if(bfPctLower > 0) {
                initialValues.put("BodyFatPctLower", bfPctLower);
            }
            if(msPctUpper > 0) {
                initialValues.put("MusclePctUpper", msPctUpper);
            }
            if(msPctLower > 0) {
                initialValues.put("MusclePctLower", msPctLower);
            }
            if(visceralPct > 0) {
                initialValues.put("VisceralPct", visceralPct);
            }
            if(bfLAPct > 0) {
                initialValues.put("BFLeftArmPct", bfLAPct);
            }
            if(bfRAPct > 0) {
                initialValues.put("BFRightArmPct", bfRAPct);
            }
            if(bfTPct > 0) {
                initialValues.put("BFTorsoPct", bfTPct);
            }
            if(bfLLPct > 0) {
                initialValues.put("BFLeftLegPct", bfLLPct);
            }
            if(bfRLPct > 0) {
                initialValues.put("BFRightLegPct", bfRLPct);
            }
            if(msLAPct > 0) {
                initialValues.put("MuscleLeftArmPct", msLAPct);
            }
            if(msRAPct > 0) {
                initialValues.put("MuscleRightArmPct", msRAPct);
            }
            if(msTPct > 0) {
                initialValues.put("MuscleTorsoPct", msTPct);
            }
            if(msLLPct > 0) {
                initialValues.put("MuscleLeftLegPct", msLLPct);
            }
            if(msRLPct > 0) {
                initialValues.put("MuscleRightLegPct", msRLPct);
            }
        }
        return initialValues;
    }
    //endregion

    //region Scale Data

    /**
     * This method is to get Scale Data for given dates
     *
     * @param startdate start date; only its first 16 characters are used
     * @param endDate end date, or null/empty for the current time
     * @return ArrayList<ScaleMeasurement>
     */
    public ArrayList<ScaleMeasurement> getScaleDataForDates(String startdate, String endDate) {
        // Uses the time-range query rather than the latest-two query.
        return getScaleDataForDates(startdate, endDate, false);
    }

    /**
     * This method is to get Scale Data for given dates
     *
     * @param startdate start date; only its first 16 characters are used
     * @param endDate end date, or null/empty for the current time
     * @param isForL if true, only the latest two measurements taken on the start day or the end day are fetched
     * @return ArrayList<ScaleMeasurement>
     */
    public ArrayList<ScaleMeasurement> getScaleDataForDates(String startdate, String endDate, boolean isForL) {
        String query;
        String[] queryArgs = null;
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String scaleColumns[] = {"ScaleMeasurementID",
                "UserId",
                "MeasurementDate",
                "MeasurementTime",
                "WeightKg",
                "WeightPound",
                "BodyFatPct",
                "BodyFatPctUpper",
                "BodyFatPctLower",
                "WaterPct",
                "MusclePct",
                "MusclePctUpper",
                "MusclePctLower",
                "BoneMassKg",
                "BoneMassPound",
                "BMI",
                "BMRKCal",
                "AMRKCal",
                "ActivityGrade",
                "Comment",
                "IncludeInGraph",
                "IsAddedManually",
                "IsUpdatedManually",
                "DeviceId",
                "CreatedDate",
                "UpdatedDate",
                "DeletedDate",
                "Revision",
                "IsDeleted",
                "GlobalTime",
                "IsNewRecord",
                "Impedance",
                "Source",
                "UpdatedSource",
                "DeviceClientRelationshipId",
                "VisceralPct",
                "BFLeftArmPct",
                "BFRightArmPct",
                "BFTorsoPct",
                "BFLeftLegPct",
                "BFRightLegPct",
                "MuscleLeftArmPct",
                "MuscleRightArmPct",
                "MuscleTorsoPct",
                "MuscleLeftLegPct",
                "MuscleRightLegPct"


        };

        ArrayList<ScaleMeasurement> scaleElements = new ArrayList<ScaleMeasurement>();

        Cursor mCursor = null;

        String strPartDate = "";
        if (startdate != null) {
            // Keeps the "yyyy-MM-dd HH:mm" part of the start. A non-null start shorter than 16
            // characters throws here, before the try block.
            strPartDate = startdate.substring(0, 16);
        }

        try {
            // Latest-two case: the two newest rows by MeasurementTime on either the start day or
            // the end day, which is today when endDate is empty. The days are spliced into the SQL
            // as text after being parsed and reformatted with Constants.DATE_FORMAT_YYYYMMDD.
            if (isForL) {
                if (endDate == null || endDate.equals("")) {
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " " +
                            "AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(strPartDate)) + "') " +
                            "OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "') " +
                            " )order by MeasurementTime desc limit 2";
                } else {
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " " +
                            "AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(strPartDate)) + "') " +
                            "OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(endDate)) + "') " +
                            " )order by MeasurementTime desc limit 2";
                }
            } else {
                if (endDate == null || endDate.equals("")) {
                    // Range case: rows whose MeasurementTime lies between the start minute and
                    // either now or endDate, both bound. Grouping by MeasurementTime keeps one row
                    // per identical time, so two rows stamped with the same second count once.
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " And " +
                            "datetime(MeasurementTime) between datetime(?) and datetime(?)" +
                            " group by (MeasurementTime) order by MeasurementTime desc";
                    queryArgs = new String[]{strPartDate, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date())};
                } else {
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " And " +
                            "datetime(MeasurementTime) between datetime(?) and datetime(?)" +
                            " group by (MeasurementTime) order by MeasurementTime desc";
                    queryArgs = new String[]{strPartDate, endDate};
                }
            }
            mCursor = database.rawQuery(query, queryArgs);
            // An early return here still runs the finally block, which closes the connection.
            if (mCursor == null) {
                return scaleElements;
            }


            if (mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    do {
                        ScaleMeasurement scaleMeasurement = new ScaleMeasurement();
                        scaleMeasurement.setScaleMeasurementID(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[0])));
                        scaleMeasurement.setUserId(mCursor.getInt(mCursor
                                .getColumnIndex(scaleColumns[1])));
                        scaleMeasurement.setMeasurementDate(mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[2])));
                        log.debug(TAG,"measurementDate => " + scaleMeasurement.getMeasurementDate());
                        scaleMeasurement.setMeasurementTime(mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[3])));
                        scaleMeasurement.setWeightKg(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[4])));
                        scaleMeasurement.setWeightPound(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[5])));
                        scaleMeasurement.setBodyFatPct(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[6])));
                        scaleMeasurement.setBodyFatPctUpper(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[7])));
                        scaleMeasurement.setBodyFatPctLower(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[8])));
                        scaleMeasurement.setWaterPct(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[9])));
                        scaleMeasurement.setMusclePct(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[10])));
                        scaleMeasurement.setMusclePctUpper(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[11])));
                        scaleMeasurement.setMusclePctLower(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[12])));
                        scaleMeasurement.setBoneMassKg(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[13])));
                        scaleMeasurement.setBoneMassPound(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[14])));
                        scaleMeasurement.setBMI(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[15])));
                        scaleMeasurement.setBMRKCal(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[16])));
                        scaleMeasurement.setAMRKCal(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[17])));
                        scaleMeasurement.setActivityGrade(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[18])));
                        scaleMeasurement.setComment(mCursor.getString(mCursor
                                .getColumnIndex(scaleColumns[19])));
                        scaleMeasurement.setIncludeInGraph(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[20])) == 1);
                        scaleMeasurement
                                .setIsAddedManually(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[21])) == 1);
                        scaleMeasurement
                                .setIsUpdatedManually(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[22])) == 1);
                        scaleMeasurement.setDeviceId(mCursor.getInt(mCursor
                                .getColumnIndex(scaleColumns[23])));

                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[24])) != null)
                            scaleMeasurement.setCreatedDate(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[24])));
                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[25])) != null)
                            scaleMeasurement.setUpdatedDate(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[25])));
                        scaleMeasurement.setRevision(mCursor.getInt(mCursor
                                .getColumnIndex(scaleColumns[27])));
                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[26])) != null)
                            scaleMeasurement.setDeletedDate(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[26])));
                        scaleMeasurement
                                .setIsDeleted(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[28])) == 1);
                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[29])) != null)
                            scaleMeasurement.setGlobalTime(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[29])));
                        scaleMeasurement
                                .setIsNewRecord(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[30])) == 1);
                        scaleMeasurement
                                .setVisceralPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[35])));
                        scaleMeasurement
                                .setBFLeftArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[36])));
                        scaleMeasurement
                                .setBFRightArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[37])));
                        scaleMeasurement
                                .setBFTorsoPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[38])));
                        scaleMeasurement
                                .setBFLeftLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[39])));
                        scaleMeasurement
                                .setBFRightLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[40])));
                        scaleMeasurement
                                .setMuscleLeftArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[41])));
                        scaleMeasurement
                                .setMuscleRightArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[42])));
                        scaleMeasurement
                                .setMuscleTorsoPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[43])));
                        scaleMeasurement
                                .setMuscleLeftLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[44])));
                        scaleMeasurement
                                .setMuscleRightLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[45])));

                        scaleElements.add(scaleMeasurement);
                    } while (mCursor.moveToNext());
                }

            }
            // Closed inside the try; the finally block closes the cursor only when an exception
            // came first.
            mCursor.close();
        } catch (Exception e) {
            log.error(TAG + " getScaleDataForDates error : " + e.getMessage());
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        return scaleElements;
    }

    /**
     * Returns the measurement dates (epoch millis), one per day, of the current user's scale measurements.
     *
     * @param selectedMeasuredFor Water, BodyFat, Muscles or Weight; anything else returns all days
     *********************************************/
    public ArrayList<Long> getScaleDetailGraphDataForDay(String selectedMeasuredFor) {

        ArrayList<Long> dateArr = new ArrayList<>();

        SQLiteDatabase ddb = DatabaseManager.getInstance().openDatabase();
        // The default query gives, for each day, strftime('%s') of MeasurementDate times 1000,
        // which is the epoch milliseconds of that day's midnight read as UTC.
        String query = "Select " +
                " strftime ('%s', MeasurementDate)*1000 as Date" +
                " From ScaleMeasurements " +
                "where " +
                "UserId = " + Constants.USER_ID +
                "  and ifnull(IsDeleted,0) = 0 group by date(MeasurementDate) Order By date(MeasurementDate) desc ";
        if (selectedMeasuredFor.equalsIgnoreCase("Water")) {
            // The named types use MeasurementTime instead, so each value is the time of one row of
            // the day, picked by SQLite within the group, rather than midnight. The matching
            // column must be non-null, and Weight tests WeightPound.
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
        // Days come newest first.
        Cursor c = ddb.rawQuery(query, null);

        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    dateArr.add(c.getLong(c.getColumnIndex("Date")));
                }
            }
            c.close();
        }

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
            if (selectedMeasuredFor.equalsIgnoreCase("Water")) {
                // Unlike getScaleDetailGraphDataForDay, the named types here use MeasurementDate,
                // so every value is the UTC midnight of a day that has a non-null value of that
                // type.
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
                c.close();
            }


        } catch (Exception e) {
            log.error(TAG, "getScaleDailyGraphData() - ", e);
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

    /**
     * Returns the first day of each month (epoch millis) that has scale measurements of the current user.
     *
     * @param selectedMeasuredFor Water, BodyFat, Muscles or Weight
     * @param advancedScaleType   for Weight in pregnant mode, limits the months to the advanced scale settings range
     *********************************************/
    public ArrayList<Long> getScaleMonthlyGraphData(String selectedMeasuredFor, Enumeration.TabMode advancedScaleType) {
        Cursor c = null;
        String[] args = null;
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
                // The inner query turns each row into the text yyyy-MM-01 and groups by it, giving
                // one entry per month. substr('0' || m, -2) keeps the last two characters, so "03"
                // stays "03". The SQL operator || is split across two Java literals here, and the
                // pieces join to ||'-'||.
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
                // Same month list for BodyFatPct, with the || operators written whole.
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
                // returned. Its bounds are passed as 'YYYY-MM-01' strings of the start and due
                // months.
                if (advancedScaleType == Enumeration.TabMode.Pregnant &&
                        Constants.advancedScaleSettings.getAdvancedScaleSettingsStartDate() != null
                        && Constants.advancedScaleSettings.getEndDueDate() != null)
                    args = new String[]{new SimpleDateFormat("yyyy-MM-01", Locale.US).format(Constants.advancedScaleSettings.getAdvancedScaleSettingsStartDate()),
                            new SimpleDateFormat("yyyy-MM-01", Locale.US).format(Constants.advancedScaleSettings.getEndDueDate())};
                // Months come newest first, each as the epoch milliseconds of the first day of the
                // month at UTC midnight. The optional range filter compares the yyyy-MM-01 texts,
                // so it keeps the months from the start month through the due month.
                query = "select " +
                        " strftime ('%s', dateNew)*1000 as dateNew" +
                        " from " +
                        "(select strfTime('%Y', MeasurementDate)||'-'||" +
                        "substr('0' || strfTime('%m', MeasurementDate), -2)|" +
                        "|'-'||" +
                        "'01' as dateNew from ScaleMeasurements where UserId = " + Constants.USER_ID +
                        " and WeightPound IS NOT NULL" +
                        " and ifnull(IsDeleted,0) = 0 group by dateNew ) " +

                        (args != null ? " where dateNew between ? and ? " : "") +

                        " order by dateNew desc ";
            }
            // args stays null except in the pregnant weight case, so the other queries bind
            // nothing.
            c = ddb.rawQuery(query, args);
            if (c != null) {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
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
        mycal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Two months back from today. Calendar is lenient, so in January this lands in November of
        // the year before, and a day the target month lacks, such as the 31st, carries over into
        // the following month.
        mycal.set(Calendar.MONTH, (mycal.get(Calendar.MONTH)) - 2);
        String endDateOfCalenderForPrevious = df.format(mycal.getTime());
        // Seven days before that end date; a day below 1 carries back into the previous month.
        mycal.set(Calendar.DATE, (mycal.get(Calendar.DATE) - 7));
        String startDateOfCalenderForPrevious = df.format(mycal.getTime());
        SQLiteDatabase ddb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String sqlMeasurementBeforeTwoMonths = "Select WeightKg From ScaleMeasurements WHERE UserId = " + Constants.USER_ID
                    + " AND ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN datetime('" + startDateOfCalenderForPrevious + "') AND datetime('" + endDateOfCalenderForPrevious + "') order by MeasurementDate desc limit 1";
            cursor = ddb.rawQuery(sqlMeasurementBeforeTwoMonths, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Reads WeightKg regardless of the unit; actualWeight is returned unchanged when
                // no row is found or the query fails.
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

        // currentActivity is the measurement time that both insert paths pass in; the goal
        // settings in force at that time are fetched for the diagnostic scale class.
        GoalSettings selectedSettings = GoalSettingsDataHelper.getGoalSettingsData(currentActivity, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
        if (selectedSettings != null && selectedSettings.getJsonGoal() != null) {
            // The goal weight is the JSON field "WeightKG", read as text and parsed. A missing or
            // non-numeric value throws out of this method, and the calling insert's catch logs it;
            // in the list insert that skips the remaining records.
            GoalWeight = (float) Double.parseDouble(selectedSettings.getJsonGoal().getString("WeightKG"));

            HMLogger.writeDetailLogs(context, "Detailed Logs : Weight : GewichtDataHelper",
                    "checkKeepWeight() actualWeight:" + currentWeightKg + "GoalWeight:" + GoalWeight,
                    1, true);

            // Utilities.isWeightKgInKeepWeight decides, with a tolerance argument of 1.0, whether
            // the weight counts as kept.
            if (Utilities.isWeightKgInKeepWeight(currentWeightKg, GoalWeight, 1.0F))
            {
                isRequireToShowKeepWeightWarningDialog = true;
            } else {
                // Outside the band, the stored isKeepWeightDialogShown preference is reset to
                // false; commit writes it synchronously.
                context.getSharedPreferences("HMNew", Context.MODE_PRIVATE).
                        edit().putBoolean("isKeepWeightDialogShown", false).commit();
            }
        }
    }

    /**
     * Returns the field itself, so its contents change at the next list insert on this instance.
     */
    public ArrayList<Integer> getScaleMeasurementIds() {
        return scaleMeasurementIds;
    }

}
