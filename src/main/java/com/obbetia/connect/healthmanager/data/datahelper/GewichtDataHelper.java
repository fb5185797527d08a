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

/**
 * Reads and writes scale measurements, medication references and their sync queue entries for the
 * user in Constants.USER_ID. Each method opens the shared database and releases it through
 * DatabaseManager before returning.
 */
public class GewichtDataHelper {

    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = "GewichtDataHelper";

    private Context context = null;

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
    public static final String BODY_FAT = "Bodyfat";
    public static final String MUSCLE = "Muscle";
    public static final String WATER = "Water";
    public static final String BMI = "BMI";

    public static final String HOUR_24_DETAIL_LABEL_FORMAT = "24:00";
    /**
     * Static, so it is shared by all instances. The batch insert resets it to false before
     * processing its list.
     */
    public static boolean isRequireToShowKeepWeightWarningDialog;
    public final String ScaleMeasurementID = "ScaleMeasurementID";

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
     * Cleared at the start of each batch insert, so it only ever holds the row ids that the latest
     * batch call inserted.
     */
    private ArrayList<Integer> scaleMeasurementIds = new ArrayList<>();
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
     * Reset to 0 by each batch insert and then counts only the rows that were actually inserted,
     * not the duplicates skipped.
     */
    public int counterNewScaleMeasurementRecordAdded = 0;
    /**
     * Holds the row id from the last single insert, or 0 when the record was a duplicate.
     */
    public int insertedScaleMeasurementRecord = 0;
    private boolean isFromSettings = false;

    public GewichtDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the date and time of the latest scale measurement of the current user.
     */
    public String[] getUserDateTime() {

        // Both entries stay "" when the user has no undeleted measurement, so callers get empty
        // strings, not null.
        String[] aResult = new String[2];
        aResult[0] = "";
        aResult[1] = "";

        int aUserID = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String where = "UserId=" + aUserID + " AND IsDeleted=0";
        String[] columns = new String[2];
        columns[0] = "MeasurementDate";
        columns[1] = "MeasurementTime";
        // Newest by MeasurementTime comes first, so with limit 1 the single row is the latest
        // measurement.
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
        DatabaseManager.getInstance().closeDatabase();
        return aResult;
    }

    public double getUserData(String data) {
        int aUserID = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The user id is concatenated into the SQL, which is fine because it is an int.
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

        String sortOrder = "MeasurementTime DESC";

        Cursor cursor = db.query("ScaleMeasurements", columns, where, null, null, null, sortOrder);
        // Stays 0.0 when the user has no undeleted measurement, so 0.0 also means "no data".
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

    public double getUserWeight() {
        int aUserID = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String where = "UserId=" + aUserID + " AND IsDeleted=0";
        String[] columns = null;
        // The column follows the unit setting, so the result is in kilograms or pounds
        // accordingly.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            columns = new String[1];
            columns[0] = "WeightKg";
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            columns = new String[1];
            columns[0] = "WeightPound";
        }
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
        cursor = db.query("Medication",
                new String[]{"MedicationId"},
                "UserId=? AND IsDeleted=?"
                , new String[]{Constants.USER_ID + "", "0"}, null, null, null);
        if (cursor != null) {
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
        boolean isEntryAdded = false;
        SQLiteDatabase database =null;
        // Reset first so a duplicate or failed call leaves 0, not the id from an earlier call.
        insertedScaleMeasurementRecord = 0;

        try {
            database = DatabaseManager.getInstance().openDatabase();
            // The duplicate test uses user, date, time and both weight units, so a record that
            // differs only in body composition still counts as a duplicate.
            int isDuplicate = checkForDuplicateByUserId(values.getAsInteger("UserId"), values
                            .getAsString("MeasurementDate"),
                    values.getAsString("MeasurementTime"),
                    values.getAsFloat("WeightKg"),
                    values.getAsFloat("WeightPound"));

            if (isDuplicate == 0) {
                // SQLiteDatabase.insert returns the new row id or -1 on failure, so only a value
                // above 0 means a row was added.
                insertedScaleMeasurementRecord = (int) database.insert("ScaleMeasurements", null, values);
                if (insertedScaleMeasurementRecord > 0) {
                    checkKeepWeight(values.getAsString("MeasurementTime"),values.getAsFloat("WeightKg"));
                }
            }
            DatabaseManager.getInstance().closeDatabase();
            // True whenever no exception occurred, including when the record was skipped as a
            // duplicate.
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
        counterNewScaleMeasurementRecordAdded = 0;
        int lAutoIncrement = 0;
        // The keep-weight warning is evaluated per batch, so this must be cleared before any
        // inserted record is checked.
        isRequireToShowKeepWeightWarningDialog = false;

        try {
            // Check if data received is duplicate or not

            for (ContentValues value : aScaleMeasurementdataList) {
                // Every record is checked against the database before any of them is inserted. Two
                // identical records within the same list therefore both pass the check.
                int isDuplicate = checkForDuplicateByUserId(value.getAsInteger("UserId"), value
                                .getAsString("MeasurementDate"),
                        value.getAsString("MeasurementTime"),
                        value.getAsFloat("WeightKg"),
                        value.getAsFloat("WeightPound"));
                if (isDuplicate == 0)
                    newRecordsToAdd.add(value);
            }

            scaleMeasurementIds.clear();
            totalDuplicateRecords = aScaleMeasurementdataList.size() - newRecordsToAdd.size();
            // This is read before this method opens its own connection because
            // getScaleMeasurementMaxValue opens and releases one itself.
            lAutoIncrement = getScaleMeasurementMaxValue();
            database = DatabaseManager.getInstance().openDatabase();

            // If not duplicate then insert data into scale measurements and sync queue.

            for (ContentValues newRecord : newRecordsToAdd) {
                values = newRecord;
                // Source is app type and version, device id, "SCM" and a record number. The number
                // starts at the current maximum ScaleMeasurementID and grows only on successful
                // inserts. For example, with a maximum of 40, three inserts use 40, 41 and 42.
                values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM" + Utilities.getRecordNumber(lAutoIncrement));
                int insertedRecordId = (int) database.insert("ScaleMeasurements", null, values);
                if (insertedRecordId > 0) {
                    scaleMeasurementIds.add(insertedRecordId);
                    lAutoIncrement += 1;
                    counterNewScaleMeasurementRecordAdded+=1;
                    // Each inserted row is queued for synchronization right after insertion, with
                    // the full row as JSON.
                    manageHistory(insertedRecordId);
                    checkKeepWeight(values.getAsString("MeasurementTime"), values.getAsFloat("WeightKg"));
                }
            }
            log.debug(TAG + " insertScaleMeasurementRecord : Total Transfered Records : " + aScaleMeasurementdataList.size());
            log.debug(TAG + " insertScaleMeasurementRecord : Duplicate Records : " + totalDuplicateRecords);
            log.debug(TAG + " insertScaleMeasurementRecord : Inserted Records : " + counterNewScaleMeasurementRecordAdded);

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
        int updatedRecordsNo = database.update("ScaleMeasurements",
                aContentValues, ScaleMeasurementID + "=" + aRecordID, null);
        DatabaseManager.getInstance().closeDatabase();
        return updatedRecordsNo;
    }


    public int getScaleMeasurementMaxValue() {
        int res = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // max() on an empty table yields one row holding NULL, which getInt reads as 0. The
            // first record number is then 0.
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

    public int getMedicationRefMaxValue() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);

        int res = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Same rule as the scale maximum: an empty table gives 0.
                res = cursor.getInt(0);
            }
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
        return res;

    }

    public void manageHistory(int aScaleMeasurementID) {
        // A resync flag of 0 marks an ordinary first-time sync entry.
        manageHistory(aScaleMeasurementID, 0);
    }

    public void manageHistory(int aScaleMeasurementID, int aResyncFlag) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Selects the whole row so the queued JSON carries every column of the record.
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
            contentValuesScaleMeasurement.put("RecordData", dataToBeInsertedAsJson);
            contentValuesScaleMeasurement.put("Resync", aResyncFlag);
            // The queue row stores the table name and the JSON payload. The sync process reads
            // both to know how to send it.
            db.insert("SynchronizationQueue", null, contentValuesScaleMeasurement);
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            // Failures are only logged. The caller is not told when a record was not queued.
            log.error(TAG + "manageHistory Exception", e);
        }
    }

    public void manageMedicationRefHistory(int aRecordID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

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
                medId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
                int scaleId = cursor.getInt(cursor.getColumnIndex("ScaleMeasurementID"));
                // The query text is replaced only when the reference row was found. Each following
                // lookup runs whatever query text was set last.
                sqlQuery = "Select Source from ScaleMeasurements Where ScaleMeasurementID=" + scaleId;
            }

            cursor.close();
        }
        cursor = db.rawQuery(sqlQuery, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    // Drops the last character of the JSON (its closing brace), appends the source
                    // field with backslash-escaped quotes, and closes the object again.
                    dataToBeInsertedAsJson = dataToBeInsertedAsJson.substring(0, dataToBeInsertedAsJson.length() - 1) +
                            "," + "\\\"" + "ScaleMeasurementRecordSource" + "\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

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
                    // Appends the medication's Source to the JSON in the same way as the scale
                    // source above.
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
        db.insert("SynchronizationQueue", null, contentValuesScaleMeasurement);
        DatabaseManager.getInstance().closeDatabase();
    }

    public int insertMedicationRefRecord(ContentValues contentValues) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Returns the new row id, or -1 when the insert failed.
        int insertedRecordId = (int) database.insert("MeasurementMedicationRef", null, contentValues);
        DatabaseManager.getInstance().closeDatabase();
        return insertedRecordId;
    }

    public int checkScaleMeasurementRecord(int id) {
        int countRecord = 0;
        Cursor cursor;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Counts only undeleted rows, so 0 means the id is missing or soft-deleted.
        cursor = db.rawQuery("Select * From ScaleMeasurements where IsDeleted=0 AND ScaleMeasurementID=" + id, null);
        if (cursor != null) {
            countRecord = cursor.getCount();
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return countRecord;
    }

}
