package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.MeasurementMedicationRef;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizationDataHelper {

    private static final String TAG;
    private String sync_MeasurementMedicationRef = "MeasurementMedicationRef";

    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);

    /**
     * inserts MeasurementMedicationRef list to the database
     *
     * @param information MeasurementMedicationRef list to insert to the database
     */
    public void insertMeasurementMedicationRef(ArrayList<MeasurementMedicationRef> information) {
        // This handle is closed once in the finally block. Each ID lookup called while building
        // ContentValues opens and closes its own handle through DatabaseManager inside that span.
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            String selectQuery;
            Cursor cursor;

            for (int i = 0; i < information.size(); i++) {
                MeasurementMedicationRef measurementMedicationRef = information.get(i);
                // An existing local row is matched by Source, limited to the current user. The
                // user ID is part of the SQL text, and Source is a bound argument.
                selectQuery = "Select * from MeasurementMedicationRef where Source=? and UserId = " + Constants.USER_ID;
                cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(measurementMedicationRef.getSource())});

                // If a local row exists, it is updated only when the incoming record is newer. If
                // none exists, the record is inserted unless it is marked deleted.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    // Both timestamps are read as "yyyy-MM-dd'T'HH:mm:ss" in UTC, so the
                    // comparison has one-second resolution.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date dbGlobalTime = null;
                    Date dtGlobalTime = null;
                    try {
                        // substring(0, 19) keeps exactly the 19 characters of that pattern and
                        // drops any fractional seconds or zone suffix. A stored value shorter than
                        // 19 characters throws, which ends the whole loop in the outer catch.
                        dbGlobalTime = format.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        // DateFormat.parse reads from the start of the text and may stop before
                        // the end, so trailing characters after the seconds are ignored here.
                        dtGlobalTime = format.parse(measurementMedicationRef.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurementMedicationRef()" + e.getMessage());
                        log.error("insertMeasurementMedicationRef() - " + e.getMessage());
                    }
                    // The comparison is strictly greater, so an equal GlobalTime leaves the local
                    // row as it is. A newer deleted record still updates the row, and IsDeleted is
                    // written from the incoming value.
                    if (dtGlobalTime.getTime() > dbGlobalTime.getTime()) {
                        ContentValues values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
                        // The update matches on Source alone; the lookup above also filtered on
                        // UserId.
                        mDatabase.update(sync_MeasurementMedicationRef, values, "Source=?", new String[]{String.valueOf(measurementMedicationRef.getSource())});
                    }
                } else {
                    // A deleted record with no local row is skipped, so deletions never create
                    // rows.
                    if (!measurementMedicationRef.isIsDeleted()) {
                        ContentValues values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
                        mDatabase.insert(sync_MeasurementMedicationRef, null, values);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertMeasurementMedicationRef : " + e);
            log.error(TAG + ":insertMeasurementMedicationRef" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * inserts Measurement Medication Ref details
     *
     * @param measurementMedicationRef MeasurementMedicationRef object
     * @return ContentValues with MeasurementMedicationRef parameters
     */
    private ContentValues insertMeasurementMedicationRefDetails(MeasurementMedicationRef measurementMedicationRef) {
        // Builds one MeasurementMedicationRef row. Each linked record is referenced by its server
        // Source and translated to the local row ID of its table.
        ContentValues values = new ContentValues();

        // getMedicationId() only decides whether a medication is linked. The stored ID always
        // comes from looking up MedicationRecordSource, and a missing match also yields 0.
        values.put("MedicationId", measurementMedicationRef.getMedicationId() > 0 ? getMedicationID(measurementMedicationRef.getMedicationRecordSource()) : 0);

        // The glucose, BP and scale sources must be non-null. Unlike the other sources they are
        // dereferenced without a null check, and the exception reaches the caller's catch.
        if (measurementMedicationRef.getGlucoseMeasurementRecordSource().length() > 0) {
            // A linked ID column is only put when its source is non-empty; otherwise the column is
            // left out of the update or insert.
            values.put("GlucoseMeasurementId", getGlucoseMeasurementID(measurementMedicationRef.getGlucoseMeasurementRecordSource()));
        }
        if (measurementMedicationRef.getPulseOximeterRecordSource() != null && measurementMedicationRef.getPulseOximeterRecordSource().length() > 0) {
            values.put("POMeasurementId", getPOMeasurementID(measurementMedicationRef.getPulseOximeterRecordSource()));
        }

        if (measurementMedicationRef.getBPMeasurementsRecordSource().length() > 0) {
            values.put("MeasurementID", getBPMeasurementID(measurementMedicationRef.getBPMeasurementsRecordSource()));
        }
        if (measurementMedicationRef.getScaleMeasurementRecordSource().length() > 0) {
            values.put("ScaleMeasurementID", getScaleMeasurementID(measurementMedicationRef.getScaleMeasurementRecordSource()));
        }
        if (measurementMedicationRef.getASMeasurementDetailsRecordSource() != null && measurementMedicationRef.getASMeasurementDetailsRecordSource().length() > 0) {
            values.put("ASMeasurementDetailID", getASMeasurementDetailID(measurementMedicationRef.getASMeasurementDetailsRecordSource()));
        }

        if (measurementMedicationRef.getSleepMasterRecordSource() != null && measurementMedicationRef.getSleepMasterRecordSource().length() > 0) {
            values.put("SleepMasterId", getSleepMeasurementID(measurementMedicationRef.getSleepMasterRecordSource()));
        }
        if (measurementMedicationRef.getTemperatureMeasurementRecordSource() != null && measurementMedicationRef.getTemperatureMeasurementRecordSource().length() > 0) {
            values.put("TemperatureMeasurementID", getTemperatureMeasurementID(measurementMedicationRef.getTemperatureMeasurementRecordSource()));
        }
        if (measurementMedicationRef.getPulseMeasurementRecordSource() != null && measurementMedicationRef.getPulseMeasurementRecordSource().length() > 0) {
            values.put("PulseMeasurementID", getPulseMeasurementID(measurementMedicationRef.getPulseMeasurementRecordSource()));
        }

        if (measurementMedicationRef.getWaterMeasurementRecordSource() != null && measurementMedicationRef.getWaterMeasurementRecordSource().length() > 0) {
            values.put("WaterMeasurementID", getWaterMeasurementID(measurementMedicationRef.getWaterMeasurementRecordSource()));
        }

        if (measurementMedicationRef.getECGMeasurementRecordSource() != null && measurementMedicationRef.getECGMeasurementRecordSource().length() > 0) {
            values.put("ECGMeasurementID", getECGMeasurementID(measurementMedicationRef.getECGMeasurementRecordSource()));
        }

        // UserId is always taken from Constants, not from the incoming object.
        values.put("UserId", Constants.USER_ID);
        values.put("Dose", measurementMedicationRef.getDose());
        values.put("DoseUnit", measurementMedicationRef.getDoseUnit());
        values.put("HowOftenTaken", measurementMedicationRef.getHowOftenTaken());
        values.put("CreatedDate", measurementMedicationRef.getCreatedDate());
        values.put("UpdatedDate", measurementMedicationRef.getUpdatedDate());
        values.put("UpdatedSource", measurementMedicationRef.getUpdatedSource());
        values.put("DeletedDate", measurementMedicationRef.getDeletedDate());
        // IsDeleted and IsNewRecord are put as booleans, which ContentValues stores as 1 or 0.
        values.put("IsDeleted", measurementMedicationRef.isIsDeleted());
        values.put("Source", measurementMedicationRef.getSource());
        // GlobalTime is stored as received. The next sync compares only its first 19 characters.
        values.put("GlobalTime", measurementMedicationRef.getGlobalTime());
        values.put("Revision", measurementMedicationRef.getRevision());
        values.put("IsNewRecord", measurementMedicationRef.isIsNewRecord());

        return values;
    }

    /**
     * get the ID of the Medication
     *
     * @param recordSource record Source of the Medication
     * @return ID of the Medication
     */
    private int getMedicationID(String recordSource) {
        // Returns 0 when no Medication row has this Source or when the query fails. If several
        // rows match, the first one returned is used.
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int MedicationID = 0;
        try {
            // Opens its own handle while the caller's is still open, and releases it in finally.
            cursor = mDatabase.query("Medication", new String[]{"MedicationId"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                MedicationID = cursor.getInt(cursor.getColumnIndex("MedicationId"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getMedicationID : " + e);
            log.error(TAG + ":getMedicationID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return MedicationID;
    }

    /**
     * get the ID of the Scale Measurement
     *
     * @param recordSource record Source of the Scale Measurement
     * @return ID of the Scale Measurement
     */
    private int getScaleMeasurementID(String recordSource) {
        // Same lookup pattern as getMedicationID: 0 on no match or error, first row on duplicates.
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("ScaleMeasurements", new String[]{"ScaleMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("ScaleMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getScaleMeasurementID : " + e);
            log.error(TAG + ":getScaleMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the Pulse Measurement
     *
     * @param recordSource record Source of the Pulse Measurement
     * @return ID of the Pulse Measurement
     */
    private int getPulseMeasurementID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("PulseMeasurements", new String[]{"PulseMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("PulseMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getPulseMeasurementID : " + e);
            log.error(TAG + ":getPulseMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the Water Measurement
     *
     * @param recordSource record Source of the Water Measurement
     * @return ID of the Water Measurement
     */
    private int getWaterMeasurementID(String recordSource) {
        // Opening inside the try means a failure in openDatabase is caught here too. mDatabase
        // stays null and nothing is closed for it.
        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        int ID = 0;
        try {
            mDatabase = DatabaseManager.getInstance().openDatabase();
            cursor = mDatabase.query("WaterMeasurements", new String[]{"WaterMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("WaterMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getWaterMeasurementID : " + e);
            log.error(TAG + ":getWaterMeasurementID " + e.getMessage());
        } finally {
            // Closes the cursor on the exception path, which the plain close in the try does not
            // reach.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the ECG Measurement
     *
     * @param recordSource record Source of the ECG Measurement
     * @return ID of the ECG Measurement
     */
    private int getECGMeasurementID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("ECGMeasurements", new String[]{"ECGMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("ECGMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getECGMeasurementID : " + e);
            log.error(TAG + ":getECGMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the Temperature Measurement
     *
     * @param recordSource record Source of the Temperature Measurement
     * @return ID of the Temperature Measurement
     */
    private int getTemperatureMeasurementID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("TemperatureMeasurements", new String[]{"TemperatureMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("TemperatureMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getTemperatureMeasurementID : " + e);
            log.error(TAG + ":getTemperatureMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the AS Measurement
     *
     * @param recordSource record Source of the AS Measurement
     * @return ID of the AS Measurement
     */
    private int getASMeasurementDetailID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            // The column is queried as "ASMeasurementDetailId" but written to the reference table
            // as "ASMeasurementDetailID". SQLite treats column names case-insensitively.
            cursor = mDatabase.query("ASMeasurementDetails", new String[]{"ASMeasurementDetailId"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getASMeasurementDetailID : " + e);
            log.error(TAG + ":getASMeasurementDetailID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the SleepMaster table
     *
     * @param recordSource record Source of the SleepMaster table
     * @return ID of the SleepMaster table
     */
    private int getSleepMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int SleepMeasurementID = 0;
        try {
            // Returns the SleepMaster row ID for the Source, or 0 when there is no match or the
            // query fails.
            cursor = mDatabase.query("SleepMaster", new String[]{"SleepMasterId"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                SleepMeasurementID = cursor.getInt(cursor.getColumnIndex("SleepMasterId"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getSleepMeasurementID : " + e);
            log.error(TAG + ":getSleepMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return SleepMeasurementID;
    }

    /**
     * get the ID of the POMeasurement table
     *
     * @param recordSource record Source of the POMeasurement table
     * @return ID of the POMeasurement table
     */
    private int getPOMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ZCPOMeasurementID = 0;
        try {
            // Returns the POMeasurements row ID for the Source, or 0 when there is no match or the
            // query fails.
            cursor = mDatabase.query("POMeasurements", new String[]{"POMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ZCPOMeasurementID = cursor.getInt(cursor.getColumnIndex("POMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getPOMeasurementID : " + e);
            log.error(TAG + ":getPOMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ZCPOMeasurementID;
    }

    /**
     * get the ID of the Measurements table, from the database
     *
     * @param recordSource record Source of the Measurements
     * @return ID of the Measurements
     */
    private int getBPMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ZCBPMeasurementID = 0;
        try {
            // Blood-pressure records live in the "Measurements" table. The result is stored in the
            // reference row's MeasurementID column.
            cursor = mDatabase.query("Measurements", new String[]{"MeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ZCBPMeasurementID = cursor.getInt(cursor.getColumnIndex("MeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getBPMeasurementID : " + e);
            log.error(TAG + ":getBPMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ZCBPMeasurementID;
    }

    /**
     * get the ID of the GlucoseMeasurements table, from the database
     *
     * @param recordSource record Source of the GlucoseMeasurements
     * @return ID of the GlucoseMeasurements
     */
    private int getGlucoseMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int GlucoseMeasurementID = 0;
        try {
            // Returns the GlucoseMeasurements row ID for the Source, or 0 when there is no match
            // or the query fails.
            cursor = mDatabase.query("GlucoseMeasurements", new String[]{"GlucoseMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                GlucoseMeasurementID = cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getGlucoseMeasurementID : " + e);
            log.error(TAG + ":getGlucoseMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return GlucoseMeasurementID;
    }
}
