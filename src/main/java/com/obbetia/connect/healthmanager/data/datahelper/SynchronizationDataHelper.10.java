package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClassConfiguration;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.PulseMeasurements;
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

/**
 * This class writes records received from synchronization into the local tables and queues local
 * deletions for upload. Every public method opens the shared database through DatabaseManager and
 * closes it before returning.
 */
public class SynchronizationDataHelper {
    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);
    private static final String TAG;
    private Context mContext;
    /**
     * These are the table names used by the pulse and advanced scale merges.
     */
    private String sync_PulseAreaMeasurements = "PulseMeasurements";
    private String sync_AdvancedScaleSettings = "AdvancedScaleSettings";

    public void insertGlucoseMeasurementForSync(ArrayList<GlucoseMeasurements> glucoseMeasurementsList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Each measurement is inserted as a new row, with no check for an existing Source. An
            // exception stops the loop, and rows inserted before it stay.
            for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementsList) {
                db.insert("GlucoseMeasurements", null, getGlucoseMeasurementContentvalue(glucoseMeasurements));
            }
        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseMeasurementForSync - " + e.getMessage());
            log.error("insertGlucoseMeasurementForSync - " + e.getMessage());
        } finally {
            // The database is closed only if it is still open, which pairs this close with the
            // open above on every path.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void updateGlucoseMeasurementForSync(ArrayList<GlucoseMeasurements> glucoseMeasurementsListUpdate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementsListUpdate) {
                // Rows are matched by Source alone, so every row with that Source is overwritten,
                // whatever its UserId.
                db.update("GlucoseMeasurements", getGlucoseMeasurementContentvalue(glucoseMeasurements), "Source=?", new String[]{String.valueOf(glucoseMeasurements.getSource())});
            }
        } catch (Exception e) {
            Log.e(TAG, "updateGlucoseMeasurementForSync - " + e.getMessage());
            log.error("updateGlucoseMeasurementForSync - " + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private ContentValues getGlucoseMeasurementContentvalue(GlucoseMeasurements glucoseMeasurements) {
        ContentValues values = new ContentValues();
        // MeasurementDate and MeasurementTime both receive the full timestamp. For example,
        // "2021-03-04T08:15:00" becomes "2021-03-04 08:15:00". If parsing fails, an empty string
        // is stored.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dates;
        String dateString = "";
        try {
            dates = inputFormat.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateString = outputFormat.format(dates);

        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()" + e.getMessage());
            log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
        }
        values.put("UserId", Constants.USER_ID);
        values.put("MeasurementDate", dateString);
        String timeString = "";
        SimpleDateFormat inputFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date;
        try {
            date = inputFormatTime.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            timeString = outputFormat.format(date);
        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()" + e.getMessage());
            log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
        }
        values.put("MeasurementTime", timeString);
        values.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
        // The mmol/L value is rounded to one decimal place, e.g. 6.27 becomes 6.3.
        values.put("SugarLevel_mmol", Math.round(glucoseMeasurements.getSugarLevelMMOLL() * 10.0) / 10.0);
        values.put("Comment", glucoseMeasurements.getComment());
        values.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
        values.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
        values.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
        values.put("DeviceId", glucoseMeasurements.getDeviceId());
        // No matching duration setting for this user gives an id of 0.
        values.put("DeviceClassDurationSettingId", getDeviceDurationIdByDeviceDuration(glucoseMeasurements.getDeviceDuration()));
        values.put("Marking", glucoseMeasurements.getMarking());
        values.put("CreatedDate", glucoseMeasurements.getCreatedDate());
        values.put("UpdatedDate", glucoseMeasurements.getUpdatedDate());

        values.put("Revision", glucoseMeasurements.getRevision());
        values.put("DeletedDate", glucoseMeasurements.getDeletedDate());
        values.put("IsDeleted", glucoseMeasurements.isIsDeleted());
        values.put("Source", glucoseMeasurements.getSource());
        values.put("GlobalTime", glucoseMeasurements.getGlobalTime());
        values.put("UpdatedSource", glucoseMeasurements.getUpdatedSource());
        values.put("IsNewRecord", glucoseMeasurements.isIsNewRecord());
        values.put("DeviceClientRelationshipId", glucoseMeasurements.getDeviceClientRelationshipId());
        // SerialNumber is written only when it is non-empty. An update then keeps the stored
        // serial, and an insert leaves the column at its default.
        if (glucoseMeasurements.getSerialNumber() != null && !glucoseMeasurements.getSerialNumber().equals("")) {
            values.put("SerialNumber", glucoseMeasurements.getSerialNumber());
        }

        return values;
    }

    /**
     * This opens and closes the database on its own, even when called while a caller already holds
     * it open. It returns 0 when no row matches the user and duration.
     */
    public int getDeviceDurationIdByDeviceDuration(String duration) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?", new String[]{"" + Constants.USER_ID, duration}, null, null, null);
        int deviceDurationId = 0;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            deviceDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return deviceDurationId;
    }

    public void deleteMeasurement(GlucoseMeasurements glucoseMeasurements) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String source = glucoseMeasurements.getSource();
            Date currentDateTime = new Date();
            // UpdatedDate is written in local time to whole seconds. GlobalTime below is the same
            // instant in UTC with milliseconds, e.g. "2021-03-04T08:15:00.123".
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strDate = format2.format(currentDateTime);
            format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            format2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = format2.format(currentDateTime);
            // UpdatedSource keeps only the part of Source from "GLM" onward, after the app's type,
            // version and device id. For example, "abcGLM42" gives the suffix "GLM42". Source must
            // contain "GLM", or substring throws and the catch below leaves the row unchanged.
            int beginIndex = source.indexOf("GLM");
            int endIndex = source.length();
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(beginIndex, endIndex);
            ContentValues row = new ContentValues();
            row.put("IsDeleted", 1);
            row.put("UpdatedDate", strDate);
            row.put("GlobalTime", globalTime);
            row.put("UpdatedSource", updatedSource);
            int affectedId = db.update("GlucoseMeasurements", row, "GlucoseMeasurementID=?", new String[]{String.valueOf(glucoseMeasurements.getGlucoseMeasurementID())});
            // A history entry is queued only when a row was actually marked deleted. An unknown id
            // adds nothing to the queue.
            if (affectedId > 0) {
                glucoseManageHistory(glucoseMeasurements.getGlucoseMeasurementID());
            }

        } catch (Exception e) {
            Log.e(TAG, "updateGlucoseMeasurementForSync - " + e.getMessage());
            log.error("updateGlucoseMeasurementForSync - " + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void glucoseManageHistory(int glucoseMeasurementID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The row is read again after the update, so the queued JSON already carries IsDeleted=1
        // and the new UpdatedSource.
        Cursor cursor = db.rawQuery("Select * from GlucoseMeasurements Where GlucoseMeasurementID=" + glucoseMeasurementID, null);
        String jsonString = CommonDataHelper.getJSONString(mContext, cursor);
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        // The queue entry's TableName is the label "GlucoseMeasurement", exactly as written here.
        values.put("TableName", "GlucoseMeasurement");
        values.put("RecordData", jsonString);
        db.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertPulseAreaMeasurements(ArrayList<PulseMeasurements> pulseMeasurements) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // For each record, a row is looked up by Source and the current user. A stored row is
            // replaced only by a newer record, and a record with no stored row is inserted.
            for (int i = 0; i < pulseMeasurements.size(); i++) {
                PulseMeasurements measurement = pulseMeasurements.get(i);
                Cursor cursor = db.rawQuery("Select * from PulseMeasurements where Source=? and UserId = " + Constants.USER_ID, new String[]{String.valueOf(measurement.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    try {
                        String dbDate = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                        // The stored GlobalTime decides the pattern, and the same pattern then
                        // parses the incoming value, so both must use the same separator.
                        // Otherwise a ParseException skips this record and the stored row stays as
                        // it is. When the two times are equal, the stored row is kept.
                        String inputPattern = dbDate.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat format = new SimpleDateFormat(inputPattern, Locale.getDefault());
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date jsonGlobalDate = format.parse(measurement.getGlobalTime());
                        // Only the first 19 characters are compared, which drops the milliseconds
                        // that deleteMeasurement writes. For example, "2021-03-04T08:15:00.123"
                        // becomes "2021-03-04T08:15:00".
                        Date dbGlobalDate = format.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        // Only overwrite the stored row when the incoming record is newer
                        if (jsonGlobalDate.getTime() > dbGlobalDate.getTime()) {
                            ContentValues values = insertPulseAreaMeasurementDetails(measurement);
                            // The lookup used Source and UserId, but the update matches Source
                            // only.
                            db.update(sync_PulseAreaMeasurements, values, "Source=?", new String[]{String.valueOf(measurement.getSource())});
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurements()" + e.getMessage());
                        log.error("insertMeasurements() - " + e.getMessage());
                    }

                } else {
                    // A record that is not stored locally and arrives already deleted is not
                    // inserted, so its deletion is dropped.
                    if (!measurement.isDeleted()) {
                        ContentValues values = insertPulseAreaMeasurementDetails(measurement);
                        db.insert(sync_PulseAreaMeasurements, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertPOMeasurements : " + e);
            log.error(TAG + ":insertPOMeasurements" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void insertAdvancedScaleSettings(ArrayList<AdvancedScaleSettings> advancedScaleSettingsList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // This follows the same newer-wins merge as the pulse rows, keyed by Source and the
            // current user.
            for (int i = 0; i < advancedScaleSettingsList.size(); i++) {
                AdvancedScaleSettings advancedScaleSettings = advancedScaleSettingsList.get(i);
                Cursor cursor = db.rawQuery("Select * from AdvancedScaleSettings where Source=? and UserId = " + Constants.USER_ID, new String[]{String.valueOf(advancedScaleSettings.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date dbGlobalDate = null;
                    Date jsonGlobalDate = null;
                    SimpleDateFormat format;
                    try {
                        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The milliseconds are cut off in the same way as for pulse rows. Unlike
                        // pulse rows, the pattern here always expects the 'T' separator.
                        String dbDate = cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19);
                        dbGlobalDate = format.parse(dbDate);
                        jsonGlobalDate = format.parse(advancedScaleSettings.getGlobalTime());

                    } catch (ParseException e) {
                        Log.e(TAG, "insertAdvancedScaleSettings()" + e.getMessage());
                        log.error("insertAdvancedScaleSettings() - " + e.getMessage());
                    }

                    if (jsonGlobalDate.getTime() > dbGlobalDate.getTime()) {
                        ContentValues values = insertAdvancedScaleSettingsDetails(advancedScaleSettings);
                        db.update(sync_AdvancedScaleSettings, values, "Source=?", new String[]{String.valueOf(advancedScaleSettings.getSource())});
                    }

                } else {
                    // As with pulse rows, unknown records that are already deleted are skipped.
                    if (!advancedScaleSettings.isDeleted()) {
                        ContentValues values = insertAdvancedScaleSettingsDetails(advancedScaleSettings);
                        db.insert(sync_AdvancedScaleSettings, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertAdvancedScaleSettings : " + e);
            log.error(TAG + ":insertAdvancedScaleSettings" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private ContentValues insertPulseAreaMeasurementDetails(PulseMeasurements pulseMeasurement) {
        ContentValues values = new ContentValues();
        String dateString;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dates;
        try {
            dates = inputFormat.parse(pulseMeasurement.getMeasurementDate());
            // The zeros in this pattern are literal text, so the time of day is dropped. For
            // example, "2021-03-04T08:15:00" is stored as "2021-03-04 00:00:00". If parsing fails,
            // MeasurementDate is left out of the values instead of being set to "".
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            dateString = outputFormat.format(dates);
            values.put("MeasurementDate", dateString);
        } catch (ParseException e) {
            Log.e(TAG, "insertPulseAreaMeasurementDetails()", e);
            log.error("insertPulseAreaMeasurementDetails() - ", e);
        }
        SimpleDateFormat inputFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date, dateStart;
        String dateStringEnd, dateStringStart;
        // EndTime and StartTime are parsed in one try block, so if either one fails, neither
        // column is written.
        try {
            date = inputFormatTime.parse(pulseMeasurement.getEndTime());
            dateStart = inputFormatTime.parse(pulseMeasurement.getStartTime());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateStringEnd = outputFormat.format(date);
            dateStringStart = outputFormat.format(dateStart);

            values.put("EndTime", dateStringEnd);
            values.put("StartTime", dateStringStart);

        } catch (ParseException e) {
            Log.e(TAG, "insertPulseAreaMeasurementDetails()" + e.getMessage());
            log.error("insertPulseAreaMeasurementDetails() - " + e.getMessage());
        }

        values.put("UserId", Constants.USER_ID);
        values.put("PulseMin", pulseMeasurement.getPulseMin());
        values.put("PulseMax", pulseMeasurement.getPulseMax());
        values.put("PulseAverage", pulseMeasurement.getPulseAverage());
        values.put("PulseRawData", pulseMeasurement.getPulseRawData());
        values.put("RestingHeartRate", pulseMeasurement.getRestingHeartRate());
        values.put("Type", pulseMeasurement.getType());
        values.put("DeletedDate", pulseMeasurement.getDeletedDate());
        values.put("GlobalTime", pulseMeasurement.getGlobalTime());
        values.put("UpdatedDate", pulseMeasurement.getUpdatedDate());
        values.put("CreatedDate", pulseMeasurement.getCreatedDate());
        values.put("IsDeleted", pulseMeasurement.isDeleted());
        values.put("Duration", pulseMeasurement.getDuration());
        values.put("Comment", pulseMeasurement.getComment());
        values.put("Source", pulseMeasurement.getSource());
        values.put("IncludeInGraph", pulseMeasurement.isIncludeInGraph());
        values.put("IsAddedManually", pulseMeasurement.isAddedManually());
        values.put("IsUpdatedManually", pulseMeasurement.isUpdatedManually());
        values.put("DeviceId", pulseMeasurement.getDeviceId());
        values.put("UpdatedSource", pulseMeasurement.getUpdatedSource());

        return values;
    }

    public void insertDeviceClassConfiguration(ArrayList<DeviceClassConfiguration> deviceClassConfigurationsList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The merge works the same way, and it also sets the flag that marks the configuration
            // for refresh after sync.
            for (int i = 0; i < deviceClassConfigurationsList.size(); i++) {
                DeviceClassConfiguration deviceClassConfiguration = deviceClassConfigurationsList.get(i);
                Cursor cursor = db.rawQuery("Select * from DeviceClassConfiguration where Source=? and UserId = " + Constants.USER_ID, new String[]{String.valueOf(deviceClassConfiguration.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat format1sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date dbGlobalDate = null;
                    Date jsonGlobalDate;
                    try {
                        dbGlobalDate = format.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        dbGlobalDate = format.parse(format.format(dbGlobalDate));
                        jsonGlobalDate = format.parse(deviceClassConfiguration.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertDeviceClassConfiguration()" + e.getMessage());
                        log.error("insertDeviceClassConfiguration() - " + e.getMessage());
                        jsonGlobalDate = null;
                    }
                    if (jsonGlobalDate.getTime() > dbGlobalDate.getTime()) {
                        Constants.isDeviceClassConfigurationRequireToUpdateAfterSync = true;
                        ContentValues values = prepareContentValuesDeviceClassConfiguration(deviceClassConfiguration);
                        db.update("DeviceClassConfiguration", values, "Source=?", new String[]{String.valueOf(deviceClassConfiguration.getSource())});
                    }
                } else {
                    // Unlike the other tables, a new configuration is inserted even when it is
                    // marked deleted. The flag is raised whenever a row is inserted or replaced by
                    // a newer one.
                    Constants.isDeviceClassConfigurationRequireToUpdateAfterSync = true;
                    ContentValues values = prepareContentValuesDeviceClassConfiguration(deviceClassConfiguration);
                    db.insert("DeviceClassConfiguration", null, values);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertDeviceClassConfiguration: " + e);
            log.error(TAG + ":insertDeviceClassConfiguration" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }
}
