package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;

public class WaterDataHelper {
    private final Logger log;
    Context context;
    private static final String TAG;

    public ArrayList<WaterMeasurements> getWaterDataForDates(String weeklysStartDate, String weeklysEndDate) {

        // Without an end date the start date is compared with today
        String startdate = "";
        Cursor cursor = null;
        ArrayList<WaterMeasurements> waterMeasurementsArray = null;
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            if (weeklysStartDate != null) {
                // Needs at least 16 characters; a shorter start date throws here, and a null one
                // leaves "" which fails to parse below. Either way the method returns null.
                startdate = weeklysStartDate.substring(0, 16);
            }

            // Query to select the latest record on either of the two dates
            String selectQuery = null;

            if (weeklysEndDate == null || weeklysEndDate.equals("")) {
                // Because of limit 1 the returned list holds at most one measurement.
                selectQuery = "SELECT * From " + "WaterMeasurements"
                        + " where ifNull(IsDeleted, 0)=0 And UserId = " + Constants.USER_ID
                        + " AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(startdate))
                        + "') OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "')  ) order by MeasurementDate desc limit 1";
            } else {
                selectQuery = "SELECT * From " + "WaterMeasurements"
                        + " where ifNull(IsDeleted, 0)=0 And UserId = " + Constants.USER_ID
                        + " AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(startdate))
                        + "') OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(weeklysEndDate))
                        + "')  ) order by MeasurementDate desc limit 1";
            }

            cursor = db.rawQuery(selectQuery, null);
            // The list is created only after the query succeeds, so any earlier exception makes
            // the method return null rather than an empty list.
            waterMeasurementsArray = new ArrayList();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    WaterMeasurements waterMeasurements = new WaterMeasurements();
                    waterMeasurements.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                    waterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    waterMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    waterMeasurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    waterMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    waterMeasurements.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    waterMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    waterMeasurements.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));
                    waterMeasurements.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));
                    waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    waterMeasurements.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    waterMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    // Null dates and sources leave whatever value the object already holds instead
                    // of calling the setter with null.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
                        waterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
                        waterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
                        waterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null)
                        waterMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null)
                        waterMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    waterMeasurementsArray.add(waterMeasurements);
                }
            }
            cursor.close();
        } catch (Exception e) {
            // Errors are logged only; the caller sees null or a partial result.
            log.error(TAG + "_selectWaterMeasurementsByUserId() - " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // closeDatabase runs only when the open succeeded, keeping opens and closes paired.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return waterMeasurementsArray;
    }

    /**
     * Fills dose, unit and frequency into the given objects in place and returns the same list;
     * ids not found or deleted are left unchanged.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medication) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        db = DatabaseManager.getInstance().openDatabase();

        for (Medication medicationData : medication) {
            // query to get the medication details based on the medication id
            cursor = db.rawQuery("Select * from Medication where IsDeleted=" + 0 + " AND MedicationId=" + medicationData.getMedicationId(), null);
            // Only the first matching row is used.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                medicationData.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                medicationData.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                medicationData.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return medication;
    }

    public int updateWaterMeasurement(WaterMeasurements waterMeasurements) {
        SQLiteDatabase db = null;
        int rowsAffected = 0;
        try {
            // The update runs only when the duplicate check returns 0 for this user and date,
            // excluding this record's own id; otherwise nothing is written and 0 is returned.
            if (checkForDuplicateWaterMeasurementDetailByUserId(waterMeasurements.getUserId(), waterMeasurements.getMeasurementDate(), waterMeasurements.getWaterMeasurementID()) == 0) {
                Date _date = new Date();
                // UpdatedDate is local wall time; GlobalTime below is the same instant in UTC with
                // a 'T' separator, seconds only.
                SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String updatedDate = _dateFormat.format(_date);

                SimpleDateFormat dateFormatutc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault());
                dateFormatutc.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = dateFormatutc.format(_date);

                waterMeasurements.setGlobalTime(globalTime);
                waterMeasurements.setUpdatedDate(updatedDate);
                waterMeasurements.setUpdatedSource(getUpdatedSource(waterMeasurements.getSource()));

                db = DatabaseManager.getInstance().openDatabase();
                ContentValues values = new ContentValues();

                values.put("MeasurementDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(waterMeasurements.getmeasurementDate()));
                values.put("WaterConsumed_ltr", waterMeasurements.getWaterConsumed_ltr());
                values.put("WaterConsumed_floz", waterMeasurements.getWaterConsumed_floz());
                values.put("Comment", waterMeasurements.getComment());
                values.put("Comment", waterMeasurements.getComment());
                values.put("IsUpdatedManually", waterMeasurements.isUpdatedManually());
                values.put("WaterDetails", waterMeasurements.getWaterDetails());
                values.put("UpdatedDate", waterMeasurements.getUpdatedDate());
                values.put("Revision", waterMeasurements.getRevision());
                values.put("GlobalTime", waterMeasurements.getGlobalTime());
                values.put("UpdatedSource", waterMeasurements.getUpdatedSource());

                // Soft-deleted rows are excluded, so updating one affects 0 rows and queues no
                // history.
                rowsAffected = db.update("WaterMeasurements", values, "WaterMeasurementID=? And ifNull(IsDeleted, 0) = 0", new String[]{String.valueOf(waterMeasurements.getWaterMeasurementID())});
                //queue the updated record for synchronization
                if (rowsAffected > 0)
                    insertWaterMeasurementHistory(waterMeasurements.getWaterMeasurementID());
            } else {
                log.debug(TAG + " updateWaterMeasurement duplicate measurement WaterMeasurementID:" + waterMeasurements.getWaterMeasurementID() + ", MeasurementDate:" + waterMeasurements.getMeasurementDate() + ", UserId:" + waterMeasurements.getUserId());
            }

        } catch (Exception es) {
            log.error(TAG + ":updateWaterMeasurement " + es.getMessage(), es);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowsAffected;
    }

    /**
     * Queues with Resync 0 for the current user.
     */
    public int insertWaterMeasurementHistory(int waterMeasurementsId) {
        return insertWaterMeasurementHistory(waterMeasurementsId, 0);
    }

    /**
     * Queues for the current user.
     */
    public int insertWaterMeasurementHistory(int waterMeasurementsId, int Resync) {
        return insertWaterMeasurementHistory(waterMeasurementsId, Resync, Constants.USER_ID);
    }

    /*Resync - mark this entry to sync to server*/
    public int insertWaterMeasurementHistory(int waterMeasurementsId, int Resync, int iUserID) {
        Cursor cursorwaterMeasurements = null;
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            String selectQuery = String
                    .format(Locale.getDefault(),
                            "Select * "
                                    + "From WaterMeasurements where WaterMeasurementID = %d",
                            waterMeasurementsId);

            cursorwaterMeasurements = db.rawQuery(selectQuery, null);

            if (cursorwaterMeasurements != null) {

                // The queued JSON is a snapshot of the row as it is now, so this must run after
                // the insert or update it records.
                String json = CommonDataHelper.getJSONString(context,
                        cursorwaterMeasurements);

                ContentValues values = new ContentValues();
                values.put("UserId", iUserID);
                values.put("TableName", "WaterMeasurements");
                values.put("RecordData", json);
                values.put("Resync", Resync);
                db.insert("SynchronizationQueue", null, values);
            }
        } catch (Exception esh) {
            log.error(TAG + ":insertWaterMeasurementHistory", esh);
        } finally {
            if (cursorwaterMeasurements != null
                    && !cursorwaterMeasurements.isClosed()) {
                cursorwaterMeasurements.close();
            }

            // Each openDatabase here is matched by one closeDatabase, including when called from
            // inside another method's open.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Always returns 0, whether or not the queue insert succeeded.
        return 0;
    }

    public int insertWaterMeasurement(WaterMeasurements waterMeasurements) {
        int lastInsertedId = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            //Add the Source field into waterMeasurements table
            String source = getSource();

            //initialise the variables
            Date currentDateandTime = new Date();
            // Replaces the shared formatter on every insert and sets it to UTC before use; its
            // pattern stops at seconds.
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Updating the values
            waterMeasurements
                    .setCreatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDateandTime));
            waterMeasurements.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC
                    .format(currentDateandTime));
            waterMeasurements.setSource(source);

            ContentValues values = new ContentValues();

            values.put("UserId", waterMeasurements.getUserId());
            values.put("MeasurementDate",
                    waterMeasurements.getMeasurementDate());
            values.put("WaterConsumed_ltr", waterMeasurements.getWaterConsumed_ltr());
            values.put("WaterConsumed_floz", waterMeasurements.getWaterConsumed_floz());
            values.put("IncludeInGraph", waterMeasurements.isIncludeInGraph());
            values.put("IsAddedManually", waterMeasurements.isAddedManually());
            values.put("IsUpdatedManually", waterMeasurements.isUpdatedManually());
            values.put("DeviceId", waterMeasurements.getDeviceId());
            values.put("WaterDetails", waterMeasurements.getWaterDetails());
            values.put("CreatedDate", waterMeasurements.getCreatedDate());
            values.put("UpdatedDate", waterMeasurements.getUpdatedDate());
            values.put("Revision", waterMeasurements.getRevision());
            values.put("DeletedDate", waterMeasurements.getDeletedDate());
            values.put("Comment", waterMeasurements.getComment());
            values.put("IsDeleted", waterMeasurements.isDeleted());
            values.put("GlobalTime", waterMeasurements.getGlobalTime());
            values.put("Source", waterMeasurements.getSource());
            values.put("UpdatedSource", waterMeasurements.getUpdatedSource());
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id queues a
            // history entry.
            lastInsertedId = (int) database.insert("WaterMeasurements", null, values);

            if (lastInsertedId > 0) {

                // Queue the new row for synchronization using its row Id

                insertWaterMeasurementHistory(lastInsertedId);
            }

        } catch (Exception e) {
            log.error(TAG + "_insertWaterMeasurement : ", e);

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return lastInsertedId;
    }

    /**
     * Returns the highest WaterMeasurementID rather than a row count; an empty table gives NULL
     * from max, which getInt reads as 0.
     */
    public int getWaterMeasurementsMaxCount() {
        SQLiteDatabase dbHelpers = null;
        int max_count = 0;

        try {
            dbHelpers = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = dbHelpers.rawQuery("select max(WaterMeasurementID) from WaterMeasurements", null);

            if (cursor != null) {
                cursor.moveToFirst();
                max_count = cursor.getInt(0);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getWaterMeasurementsMaxCount : " + e);
            log.error(TAG + ":getWaterMeasurementsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return max_count;
    }

    /**
     * Soft-deletes the medication refs of one water measurement and queues a JSON copy of each for
     * synchronization.
     */
    public void deleteMedicationRef(int measurementId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        //Variables
        //MMR-Measurement Medication Reference
        String selectMedicationRefIds = "MeasurementMedicationRef";
        String oldMedicationRefSource = "";
        String newMedicationRefSource = "";
        String dateInLocal = "";

        String[] columnsToMedicationRef = new String[]{"MeasurementMedicationId", "Source"};
        String selectionToMedicationRef = "WaterMeasurementID=? AND IsDeleted=0";
        String selectionToMedicationRefForJSON = "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?";

        Cursor cursor = database.query(selectMedicationRefIds, columnsToMedicationRef, selectionToMedicationRef, new String[]{String.valueOf(measurementId)}, null, null, null);
        // With no active refs nothing is updated or queued.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Source is read from the first active ref only and the rewritten value is applied to
            // every ref of the measurement.
            oldMedicationRefSource = cursor.getString(cursor.getColumnIndex("Source"));
            cursor.close();

            //update the IsDeleted = 1
            Date currentDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateInLocal = sdf.format(currentDate);

            // This GlobalTime carries milliseconds, which makes the lookup by GlobalTime below
            // narrower than a seconds-only stamp.
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateInUtc1 = sdf.format(currentDate);

            // Keeps the part of Source from "MMR" onward; a Source without "MMR" makes indexOf
            // return -1 and substring throw, with no catch in this method.
            oldMedicationRefSource = oldMedicationRefSource.substring(oldMedicationRefSource.indexOf("MMR"), oldMedicationRefSource.length());
            // New source is app type and version, then device id, then the old MMR suffix.
            newMedicationRefSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + oldMedicationRefSource;

            //Update MeasurementMedicationRef table: IsDeleted=1
            String[] args = new String[]{newMedicationRefSource, dateInUtc1};
            ContentValues content = new ContentValues();
            content.put("IsDeleted", 1);
            content.put("UpdatedDate", dateInLocal);
            content.put("DeletedDate", dateInLocal);
            content.put("GlobalTime", dateInUtc1);
            content.put("UpdatedSource", newMedicationRefSource);
            database.update(selectMedicationRefIds, content, "WaterMeasurementID=" + measurementId, null);

            //insert into sync queue - JSON
            Cursor cursor1 = database.query(selectMedicationRefIds, new String[]{"MeasurementMedicationId"}, selectionToMedicationRefForJSON, args, null, null, null);
            if (cursor1 != null) {
                if (cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    while (!cursor1.isAfterLast()) {
                        String json = null;
                        Cursor recordToDeleteMedicationRef = database.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + cursor1.getInt(cursor1.getColumnIndex("MeasurementMedicationId")), null);
                        json = CommonDataHelper.getJSONString(context, recordToDeleteMedicationRef);

                        int medicationId = 0;
                        if (recordToDeleteMedicationRef != null && recordToDeleteMedicationRef.getCount() > 0) {
                            // The sync copy names the measurement key BPMeasurementId instead of
                            // MeasurementID.
                            json = json.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
                            recordToDeleteMedicationRef.moveToFirst();
                            medicationId = recordToDeleteMedicationRef.getInt(recordToDeleteMedicationRef.getColumnIndex("MedicationId"));
                        }

                        // MeasurementID must be read here, before the ref cursor is closed below.
                        String query = "Select Source from Measurements Where MeasurementID=" + recordToDeleteMedicationRef.getInt(recordToDeleteMedicationRef.getColumnIndex("MeasurementID"));

                        if (recordToDeleteMedicationRef != null)
                            recordToDeleteMedicationRef.close();

                        Cursor measurementsSource = database.rawQuery(query, null);
                        if (measurementsSource != null) {
                            if (measurementsSource.getCount() > 0) {
                                measurementsSource.moveToFirst();
                                // Drops the final character, taken to be the closing brace, and
                                // appends an escaped key; for example ...\"Dose\":\"5\"} becomes
                                // ...\"Dose\":\"5\",\"BPMeasurementsRecordSource\":\"S\"}. Quotes
                                // are written as \" to match the escaping already in this JSON.
                                String temp = json.substring(0, json.length() - 1);
                                json = temp + ",";
                                String newTemp = json + "\\" + "\"" + "BPMeasurementsRecordSource" + "\\" + "\"" + ":" + "\\" + "\"" + measurementsSource.getString(measurementsSource.getColumnIndex("Source")) + "\\" + "\"" + "}";
                                json = newTemp;
                            }
                            measurementsSource.close();
                        }
                        //Get Medication Source
                        String medication = "Select Source from Medication Where IsDeleted=" + 0 + " AND MedicationId=" + medicationId;
                        Cursor medicationSource = database.rawQuery(medication, null);
                        if (medicationSource != null) {
                            if (medicationSource.getCount() > 0) {
                                medicationSource.moveToFirst();
                                // Same brace-stripping step as above, applied after the
                                // measurement source, so the medication source becomes the last
                                // key.
                                String temp = json.substring(0, json.length() - 1);
                                json = temp + ",";
                                String newTemp = json + "\\" + "\"" + "MedicationRecordSource" + "\\" + "\"" + ":" + "\\" + "\"" + medicationSource.getString(medicationSource.getColumnIndex("Source")) + "\\" + "\"" + "}";
                                json = newTemp;
                            }
                            medicationSource.close();
                        }

                        ContentValues values1 = new ContentValues();
                        values1.put("UserId", Constants.USER_ID);
                        values1.put("TableName", "MeasurementMedicationRef");
                        values1.put("RecordData", json);
                        // Unlike insertWaterMeasurementHistory, no Resync value is written for
                        // these entries.
                        database.insert("SynchronizationQueue", null, values1);
                        // Advances to the next ref; the loop ends once the cursor passes the last
                        // row.
                        cursor1.moveToNext();
                    }
                }
                cursor1.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
