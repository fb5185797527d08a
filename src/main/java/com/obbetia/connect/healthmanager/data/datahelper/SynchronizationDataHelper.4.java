package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies records from a sync batch into the local tables. For each record, a row with the same
 * Source is updated only when the incoming GlobalTime is strictly later than the stored one.
 * Otherwise a new row is inserted, where the method allows it.
 */
public class SynchronizationDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);
    /**
     * Table names used by the update and insert calls below.
     */
    private String sync_DeviceClassDuration = "DeviceClassDurationSettings";
    private String sync_ScaleMeasuremant = "ScaleMeasurements";
    private String sync_BPMeasurements = "Measurements";
    private String sync_POMeasurements = "POMeasurements";

    /**
     * Update the entries of the DeviceClassDurationSettings table whose duration matches
     * and whose incoming global time is newer
     * @param deviceClassDurationList: object arraylist to update in the table
     */
    public void insertDeviceClassDuration(ArrayList<DeviceClassDurationSetting> deviceClassDurationList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // There is no transaction and the only catch is outside the loop. An exception on any
            // record ends the batch there, and rows already written stay written.
            for (int i = 0; i < deviceClassDurationList.size(); i++) {
                DeviceClassDurationSetting deviceClassDurationSetting = deviceClassDurationList.get(i);

                String MY_QUERY = "Select * From DeviceClassDurationSettings where Source=? and UserId = " + Constants.USER_ID;

                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(deviceClassDurationSetting.getSource())});

                // This table is only ever updated. A Source with no stored row, or with a
                // different Duration, is skipped.
                if (cursor.getCount() > 0 && cursor.moveToFirst()
                        && cursor.getString(cursor.getColumnIndex("Duration")).equals(deviceClassDurationSetting.getDuration())) {
                    Date serverDate = null, deviceDate = null;
                    // A new formatter per record, in UTC, so stored and incoming times are read on
                    // the same clock.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        // The first 19 characters are exactly one "yyyy-MM-dd'T'HH:mm:ss" value,
                        // so any fraction or zone suffix on the stored text is dropped. Stored
                        // text shorter than 19 characters throws here, and the outer catch ends
                        // the batch.
                        serverDate = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        deviceDate = sdf.parse(deviceClassDurationSetting.getGlobalTime());
                    } catch (ParseException e) {
                        // On a parse failure one or both dates stay null. The comparison below
                        // then throws, and the outer catch ends the batch.
                        Log.e(TAG, "insertDeviceClassDuration()" + e.getMessage());
                        log.error("insertDeviceClassDuration() - " + e.getMessage());
                    }

                    // Equal times keep the stored row. Only a strictly newer incoming time
                    // overwrites it.
                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = new ContentValues();
                        cv.put("UserId", Constants.USER_ID);
                        cv.put("DeviceClassId", deviceClassDurationSetting.getDeviceClassId());
                        cv.put("Duration", deviceClassDurationSetting.getDuration());
                        cv.put("StartTime", deviceClassDurationSetting.getStartTime());
                        cv.put("EndTime", deviceClassDurationSetting.getEndTime());
                        cv.put("CreatedDate", deviceClassDurationSetting.getCreatedDate());
                        cv.put("UpdatedDate", deviceClassDurationSetting.getUpdatedDate());
                        cv.put("Revision", deviceClassDurationSetting.getRevision());
                        cv.put("DeletedDate", deviceClassDurationSetting.getDeletedDate());
                        cv.put("IsDeleted", deviceClassDurationSetting.getIsDeleted());
                        cv.put("Source", deviceClassDurationSetting.getSource());
                        cv.put("GlobalTime", deviceClassDurationSetting.getGlobalTime());
                        cv.put("UpdatedSource", deviceClassDurationSetting.getUpdatedSource());
                        // The update matches on Source alone, so every row with that Source is
                        // rewritten, whatever its UserId.
                        db.update(sync_DeviceClassDuration, cv, "Source=?", new String[]{String.valueOf(deviceClassDurationSetting.getSource())});
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertDeviceClassDuration : " + ex);
            log.error(TAG + ":insertDeviceClassDuration" + ex.getMessage());
        } finally {
            // The database is opened once per call and closed here once, even when the loop stops
            // early.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Insert or update the entry into ScaleMeasurement table
     * @param scaleMeasurement: object arraylist to insert into table
     */
    public void insertScaleMeasurement(ArrayList<ScaleMeasurement> scaleMeasurement) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < scaleMeasurement.size(); i++) {
                ScaleMeasurement scaleMeasurements = scaleMeasurement.get(i);
                String MY_QUERY = "Select * from ScaleMeasurements where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(scaleMeasurements.getSource())});
                // Only the first matching row is read for the time comparison.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date serverDate = null, deviceDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        serverDate = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        deviceDate = sdf.parse(scaleMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertScaleMeasurement()" + e.getMessage());
                        log.error("insertScaleMeasurement() - " + e.getMessage());
                    }

                    // Same rule as the other tables: strictly newer wins, equal or older leaves
                    // the stored row alone.
                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = insertScaleMeasurementDetails(scaleMeasurements);
                        db.update(sync_ScaleMeasuremant, cv, "Source=?", new String[]{String.valueOf(scaleMeasurements.getSource())});
                    }
                } else {
                    // A record marked deleted that has no local row is never inserted.
                    if (!scaleMeasurements.getIsDeleted()) {
                        ContentValues cv = insertScaleMeasurementDetails(scaleMeasurements);
                        db.insert(sync_ScaleMeasuremant, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertScaleMeasurement : " + ex);
            log.error(TAG + ":insertScaleMeasurement" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Build the database values of one scale measurement for the ScaleMeasurements table
     * @param scaleMeasurements: measurement to convert
     */
    private ContentValues insertScaleMeasurementDetails(ScaleMeasurement scaleMeasurements) {
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("MeasurementDate", scaleMeasurements.getMeasurementDate());
        String dateStr, dateStrTimeOnly;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date;
        try {

            // This formatter has the default time zone and is reused for output. The wall-clock
            // digits only change from "T" to a space, with no zone shift.
            date = dateFormat.parse(scaleMeasurements.getMeasurementTimeWithDate());

            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateStr = dateFormat.format(date);
            dateStrTimeOnly = dateStr;
        } catch (ParseException e) {
            Log.e(TAG, "insertScaleMeasurementDetails()" + e.getMessage());
            log.error("insertScaleMeasurementDetails() - " + e.getMessage());
            // On a parse failure MeasurementTime is stored as an empty string rather than left
            // out.
            dateStrTimeOnly = "";
        }
        cv.put("MeasurementTime", dateStrTimeOnly);

        cv.put("WeightKg", scaleMeasurements.getWeightKg());
        cv.put("WeightPound", scaleMeasurements.getWeightPound());

        // A value of 0 or below leaves the column out of the values. On insert it takes the table
        // default. On update the stored value is kept, because only the columns present are
        // written.
        if (scaleMeasurements.getBodyFatPct() > 0)
            cv.put("BodyFatPct", scaleMeasurements.getBodyFatPct());
        if (scaleMeasurements.getBodyFatPctUpper() > 0)
            cv.put("BodyFatPctUpper", scaleMeasurements.getBodyFatPctUpper());
        if (scaleMeasurements.getBodyFatPctLower() > 0)
            cv.put("BodyFatPctLower", scaleMeasurements.getBodyFatPctLower());

        if (scaleMeasurements.getWaterPct() > 0)
            cv.put("WaterPct", scaleMeasurements.getWaterPct());

        if (scaleMeasurements.getMusclePct() > 0)
            cv.put("MusclePct", scaleMeasurements.getMusclePct());

        if (scaleMeasurements.getMusclePctUpper() > 0)
            cv.put("MusclePctUpper", scaleMeasurements.getMusclePctUpper());

        if (scaleMeasurements.getMusclePctLower() > 0)
            cv.put("MusclePctLower", scaleMeasurements.getMusclePctLower());

        if (scaleMeasurements.getBoneMassKg() > 0)
            cv.put("BoneMassKg", scaleMeasurements.getBoneMassKg());

        if (scaleMeasurements.getBoneMassPound() > 0)
            cv.put("BoneMassPound", scaleMeasurements.getBoneMassPound());

        if (scaleMeasurements.getVisceralPct() > 0)
            cv.put("VisceralPct", scaleMeasurements.getVisceralPct());

        if (scaleMeasurements.getBFLeftArmPct() > 0)
            cv.put("BFLeftArmPct", scaleMeasurements.getBFLeftArmPct());

        if (scaleMeasurements.getBFRightArmPct() > 0)
            cv.put("BFRightArmPct", scaleMeasurements.getBFRightArmPct());

        if (scaleMeasurements.getBFTorsoPct() > 0)
            cv.put("BFTorsoPct", scaleMeasurements.getBFTorsoPct());

        if (scaleMeasurements.getBFLeftLegPct() > 0)
            cv.put("BFLeftLegPct", scaleMeasurements.getBFLeftLegPct());

        if (scaleMeasurements.getBFRightLegPct() > 0)
            cv.put("BFRightLegPct", scaleMeasurements.getBFRightLegPct());

        if (scaleMeasurements.getMuscleLeftArmPct() > 0)
            cv.put("MuscleLeftArmPct", scaleMeasurements.getMuscleLeftArmPct());

        if (scaleMeasurements.getMuscleRightArmPct() > 0)
            cv.put("MuscleRightArmPct", scaleMeasurements.getMuscleRightArmPct());

        if (scaleMeasurements.getMuscleTorsoPct() > 0)
            cv.put("MuscleTorsoPct", scaleMeasurements.getMuscleTorsoPct());

        if (scaleMeasurements.getMuscleLeftLegPct() > 0)
            cv.put("MuscleLeftLegPct", scaleMeasurements.getMuscleLeftLegPct());

        if (scaleMeasurements.getMuscleRightLegPct() > 0)
            cv.put("MuscleRightLegPct", scaleMeasurements.getMuscleRightLegPct());

        // Unlike the body composition fields above, these are written even when 0.
        cv.put("BMI", scaleMeasurements.getBMI());

        cv.put("BMRKCal", scaleMeasurements.getBMRKCal());

        cv.put("AMRKCal", scaleMeasurements.getAMRKCal());

        cv.put("ActivityGrade", scaleMeasurements.getActivityGrade());

        cv.put("Comment", scaleMeasurements.getComment());

        cv.put("IncludeInGraph", scaleMeasurements.getIncludeInGraph());

        cv.put("IsAddedManually", scaleMeasurements.getIsAddedManually());

        cv.put("IsUpdatedManually", scaleMeasurements.getIsUpdatedManually());


        cv.put("DeviceId", scaleMeasurements.getDeviceId());

        cv.put("CreatedDate", scaleMeasurements.getCreatedDate());

        cv.put("UpdatedDate", scaleMeasurements.getUpdatedDate());

        cv.put("DeletedDate", scaleMeasurements.getDeletedDate());

        cv.put("Revision", scaleMeasurements.getRevision());

        cv.put("IsDeleted", scaleMeasurements.getIsDeleted());

        cv.put("Impedance", scaleMeasurements.getImpedance());
        cv.put("Source", scaleMeasurements.getSource());
        cv.put("GlobalTime", scaleMeasurements.getGlobalTime());
        cv.put("UpdatedSource",scaleMeasurements.getUpdatedSource());
        cv.put("IsNewRecord", scaleMeasurements.getIsNewRecord());

        return cv;

    }

    /**
     * Insert or update the entry into BPMeasurement table
     * @param measurements: object arraylist to insert into table
     */
    public void insertMeasurements(ArrayList<BPMeasurements> measurements) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < measurements.size(); i++) {
                BPMeasurements bpMeasurements = measurements.get(i);
                // Rows here are matched on Source only, with no UserId condition.
                String MY_QUERY = "Select * from Measurements where Source=?";
                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(bpMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    Date serverDate = null, deviceDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        serverDate = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        deviceDate = sdf.parse(bpMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurements()" + e.getMessage());
                        log.error("insertMeasurements() - " + e.getMessage());
                    }

                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = insertBPMeasurementDetails(bpMeasurements);
                        db.update(sync_BPMeasurements, cv, "Source=?", new String[]{String.valueOf(bpMeasurements.getSource())});
                    }
                } else {
                    // A deleted record with no local row is skipped, as for scale measurements.
                    if (!bpMeasurements.isIsDeleted()) {
                        ContentValues cv = insertBPMeasurementDetails(bpMeasurements);
                        db.insert(sync_BPMeasurements, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertMeasurements : " + ex);
            log.error(TAG + ":insertMeasurements" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Insert or update the entry into POMeasurement table
     * @param measurements: object arraylist to insert into table
     */
    public void insertPOMeasurements(ArrayList<POMeasurements> measurements) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < measurements.size(); i++) {
                POMeasurements poMeasurements = measurements.get(i);
                String MY_QUERY = "Select * from POMeasurements where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(poMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    // The stored text may have been written by insertPOMeasurementDetails as
                    // "yyyy-MM-dd HH:mm:ss", or in an ISO form.
                    String serverTS = cursor.getString(cursor.getColumnIndex("GlobalTime"));

                    Date deviceDate = null;
                    Date serverDate = null;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat sdfServer = null;

                    // The stored time may be ISO with or without milliseconds, or space separated
                    if (serverTS.contains("T")) {
                        // An ISO value without a fraction is 19 characters and one with ".SSS" is
                        // 23. Any length above 21 selects the millisecond pattern.
                        String pattern = serverTS.length() > 21 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss";
                        sdfServer = new SimpleDateFormat(pattern, Locale.getDefault());
                    } else {
                        sdfServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    }

                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        serverDate = sdfServer.parse(serverTS);
                        // Formatting and re-parsing through the same UTC formatter keeps the
                        // instant but drops milliseconds, so the comparison runs at whole-second
                        // precision.
                        serverDate = sdf.parse(sdf.format(serverDate));
                        // The incoming time must be exactly "yyyy-MM-dd'T'HH:mm:ss" with nothing
                        // missing. A null date after a failure here makes the comparison throw and
                        // ends the batch.
                        deviceDate = sdf.parse(poMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurements - GlobalTime parsing error:" + e.getMessage(), e);
                        log.error("insertMeasurements - GlobalTime parsing error:" + e.getMessage() + ", " + e.getCause());
                    }

                    // Strictly newer incoming time overwrites the row. Equal times keep it.
                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = insertPOMeasurementDetails(poMeasurements);
                        db.update(sync_POMeasurements, cv, "Source=?", new String[]{String.valueOf(poMeasurements.getSource())});
                    }
                } else {
                    // A record marked deleted that has no local row is never inserted.
                    if (!poMeasurements.isIsDeleted()) {
                        ContentValues cv = insertPOMeasurementDetails(poMeasurements);
                        db.insert(sync_POMeasurements, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertPOMeasurements : " + ex, ex);
            log.error(TAG + ":insertPOMeasurements" + ex.getMessage() + ", " + ex.getCause());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Build the database values of one pulse oximetry measurement for the POMeasurements table
     * @param poMeasurements: measurement to convert
     */
    private ContentValues insertPOMeasurementDetails(POMeasurements poMeasurements) {
        ContentValues cv = new ContentValues();
        // StartDate and EndDate are parsed together. If either fails, neither column is written.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date startDate = dateFormatInput.parse(poMeasurements.getStartDate());
            Date endDate = dateFormatInput.parse(poMeasurements.getEndDate());
            // In this pattern "00:00:00" is literal text, so only the date part is kept. For
            // example, a start of "…T14:25:10" is stored with the time "00:00:00".
            dateFormatInput = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            String startDateStr = dateFormatInput.format(startDate);
            String endDateStr = dateFormatInput.format(endDate);
            cv.put("StartDate", startDateStr);
            cv.put("EndDate", endDateStr);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - ", e);
        }
        // A separate try, so a bad StartTime or EndTime only drops those two columns and leaves
        // the dates in place.
        dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date endTime = dateFormatInput.parse(poMeasurements.getEndTime());
            Date startTime = dateFormatInput.parse(poMeasurements.getStartTime());
            // No time zone is set on either formatter, so the wall-clock time is kept unchanged,
            // with "T" replaced by a space.
            dateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String endTimeStr = dateFormatInput.format(endTime);
            String startTimeStr = dateFormatInput.format(startTime);
            cv.put("EndTime", endTimeStr);
            cv.put("StartTime", startTimeStr);
        } catch (ParseException e) {
            log.error("insertBPMeasurementDetails() - " + e.getMessage());
        }
        cv.put("UserId", Constants.USER_ID);
        cv.put("DeviceClientRelationshipID", poMeasurements.getDeviceClientRelationshipId());
        cv.put("PulseAvgVal", poMeasurements.getPulseAvgVal());
        cv.put("PulseMinVal", poMeasurements.getPulseMinVal());
        cv.put("PulseMaxVal", poMeasurements.getPulseMaxVal());
        cv.put("SPO2MinVal", poMeasurements.getSPO2MinVal());
        cv.put("SPO2MaxVal", poMeasurements.getSPO2MaxVal());
        cv.put("SPO2AvgVal", poMeasurements.getSPO2AvgVal());
        cv.put("DeletedDate", poMeasurements.getDeletedDate());
        Date dateInGMT = null;
        // The incoming GlobalTime is parsed in the device default time zone.
        SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            dateInGMT = globalTimeFormat.parse(poMeasurements.getGlobalTime());
        } catch (ParseException e) {
            log.error(TAG + "insertPOMeasurementDetails" + e.getMessage());
        }
        SimpleDateFormat dateFormatOuput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormatOuput.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting that instant in UTC shifts the digits by the zone offset. In a zone at UTC+2,
        // "…T10:00:00" becomes "… 08:00:00". If the parse above failed, dateInGMT is null and this
        // call throws, which the caller's catch turns into the end of the batch.
        String UTCDate = dateFormatOuput.format(dateInGMT);
        // Stored space-separated, which is the form insertPOMeasurements reads back with its
        // "yyyy-MM-dd HH:mm:ss" branch.
        cv.put("GlobalTime", UTCDate);
        cv.put("UpdatedDate", poMeasurements.getUpdatedDate());
        cv.put("CreatedDate", poMeasurements.getCreatedDate());
        cv.put("IsDeleted", poMeasurements.isIsDeleted());
        cv.put("Revision", poMeasurements.getRevision());
        cv.put("Duration", poMeasurements.getDuration());
        cv.put("Comment", poMeasurements.getComment());
        cv.put("Source", poMeasurements.getSource());
        cv.put("IncludeInGraph", poMeasurements.isIncludeInGraph());
        cv.put("IsAddedManually", poMeasurements.isIsAddedManually());
        cv.put("IsUpdatedManually", poMeasurements.isIsUpdatedManually());
        cv.put("DeviceId", poMeasurements.getDeviceId());
        cv.put("UpdatedSource", poMeasurements.getUpdatedSource());
        return cv;

    }

}
