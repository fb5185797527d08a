package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Merges records received from the server into the local tables, one record at a time, matched on
 * Source for the current Constants.USER_ID. A local row is overwritten only when the server's
 * GlobalTime is strictly later, so equal timestamps keep the local copy. Each sync method opens
 * the database through DatabaseManager and hands it back in its finally block.
 */
public class SynchronizationDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);

    public void insertUserComments(ArrayList<UserComments> UserCommentArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < UserCommentArrayList.size(); i++) {

                UserComments UserCommentObj = UserCommentArrayList.get(i);

                Cursor cursor = db.rawQuery("Select * from UserComments where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(UserCommentObj.getSource())});
                // Only the first matching row is compared. Any further rows with the same Source
                // are ignored.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString
                            (cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        // Only the first 19 characters are kept, which is the length of the
                        // yyyy-MM-dd'T'HH:mm:ss pattern. A stored value shorter than that throws
                        // StringIndexOutOfBoundsException, which the outer catch handles by ending
                        // the whole run.
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(UserCommentObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertUserComments()" + e.getMessage());
                        log.error("insertUserComments() - " + e.getMessage());
                    }

                    // A date left null by a failed parse ends the whole run through the outer catch.
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();
                    if ((serverGlobalTimeStamp > localGlobalTimeStamp)) {
                        ContentValues values = insertUserCommentsSettingsDetails(UserCommentObj);
                        String query = "Source=?";
                        db.update(sync_UserComments, values, query,
                                new String[]{String.valueOf(UserCommentObj.getSource())});
                    }


                } else {
                    if (UserCommentObj != null) {
                        ContentValues values = insertUserCommentsSettingsDetails(UserCommentObj);
                        db.insert(sync_UserComments, null, values);
                    }
                }
                // Reached only when the body does not throw. After an exception the loop ends in
                // the outer catch.
                cursor.close();
            }

        } catch (Exception ex) {
            Log.e(TAG,"insertUserComments : " + ex);
            log.error(TAG + ":insertUserComments" + ex.getMessage());
        } finally {
            // The open from the top of the method is paired with exactly one close here, on
            // success and on failure alike.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void insertGoalSettings(ArrayList<GoalSettings> GoalSettingsArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < GoalSettingsArrayList.size(); i++) {

                GoalSettings GoalSettingsObj = GoalSettingsArrayList.get(i);
                Cursor cursor = db.rawQuery("Select * from GoalSettings where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(GoalSettingsObj.getSource())});

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString
                            (cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                    try {
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(GoalSettingsObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertGoalSettings()" + e.getMessage());
                        log.error("insertGoalSettings() - " + e.getMessage());
                    }

                    // A date left null by a failed parse ends the whole run through the outer catch.
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();
                    if ((serverGlobalTimeStamp > localGlobalTimeStamp)) {
                        ContentValues values = insertGoalSettingsDetails(GoalSettingsObj);
                        String query = "Source=?";
                        db.update(sync_GoalSettings, values, query,
                                new String[]{String.valueOf(GoalSettingsObj.getSource())});
                        // Set on both the update and the insert path, so any change to goal
                        // settings during this sync is flagged for the shared preferences.
                        Constants.isGoalSettingsSharedPrefRequireToUpdateAfterSync = true;
                    }
                } else {
                    if (GoalSettingsObj != null) {
                        ContentValues values = insertGoalSettingsDetails(GoalSettingsObj);
                        db.insert(sync_GoalSettings, null, values);
                        Constants.isGoalSettingsSharedPrefRequireToUpdateAfterSync = true;
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Log.e(TAG,"insertGoalSettings : " + ex);
            log.error(TAG + ":insertGoalSettings" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void insertMedicationTaken(ArrayList<MedicationTaken> MedicationTakenArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < MedicationTakenArrayList.size(); i++) {

                MedicationTaken MedicationTakenObj = MedicationTakenArrayList.get(i);
                Cursor cursor = db.rawQuery("Select * from MedicationTaken where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(MedicationTakenObj.getSource())});

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString
                            (cursor.getColumnIndex("GlobalTime"));

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(MedicationTakenObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMedications()" + e.getMessage());
                        log.error("insertMedications() - " + e.getMessage());
                    }


                    // A date left null by a failed parse ends the whole run through the outer catch.
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();
                    if ((serverGlobalTimeStamp > localGlobalTimeStamp)) {
                        ContentValues values = insertMedicationTakenDetails(MedicationTakenObj);
                        String query = "Source=?";
                        db.update(sync_MedicationTaken, values, query,
                                new String[]{String.valueOf(MedicationTakenObj.getSource())});
                    }
                } else {
                    // A server record that is already deleted is not created locally. An existing
                    // row still takes the server version above, so its IsDeleted value is copied
                    // over.
                    if (!MedicationTakenObj.getIsDeleted()) {
                        ContentValues values = insertMedicationTakenDetails(MedicationTakenObj);
                        db.insert(sync_MedicationTaken, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Log.e(TAG,"insertMedications : " + ex);
            log.error(TAG + ":insertMedications" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private String sync_GlucoseMeasurement = "GlucoseMeasurements";

    private String sync_MedicationTaken = "MedicationTaken";

    private String sync_GoalSettings = "GoalSettings";

    private String sync_UserComments = "UserComments";

    /**
     * Maps a MedicationTaken to table columns. MedicationDate and MedicationTime are re-written
     * from the 'T'-separated form to "yyyy-MM-dd HH:mm:ss". Both formatters use UTC, so the clock
     * value does not shift.
     */
    private ContentValues insertMedicationTakenDetails(MedicationTaken data) {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("MedicationName", data.getMedicationName());
        values.put("Strength", data.getStrength());
        values.put("StrengthUnit", data.getStrengthUnit());
        values.put("Dose", data.getDose());
        values.put("DoseUnit", data.getDoseUnit());
        values.put("HowTaken", data.getHowTaken());
        values.put("HowOftenTaken", data.getHowOftenTaken());
        values.put("ReasonForTaking", data.getReasonForTaking());
        values.put("Note", data.getNote());
        values.put("CreatedDate", data.getCreatedDate());
        values.put("UpdatedDate", data.getUpdatedDate());
        values.put("UpdatedSource", data.getUpdatedSource());
        values.put("DeletedDate", data.getDeletedDate());
        values.put("IsDeleted", data.getIsDeleted());
        values.put("Source", data.getSource());
        values.put("GlobalTime", data.getGlobalTime());
        values.put("Revision", data.getRevision());
        values.put("MedicationSource", data.getMedicationSource());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // If either parse fails, neither MedicationTakenDate nor MedicationTakenTime is put,
            // and the row is written without them.
            Date takenDate = formatter.parse(data.getMedicationDate());
            Date takenTime = formatter.parse(data.getMedicationTime());
            SimpleDateFormat formatter_db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter_db.setTimeZone(TimeZone.getTimeZone("UTC"));
            String taken = formatter_db.format(takenDate);
            String time = formatter_db.format(takenTime);
            values.put("MedicationTakenDate", taken);
            values.put("MedicationTakenTime", time);
        } catch (ParseException e) {
            log.error(TAG, "insertMedicationTakenDetails", e);
        }

        return values;
    }

    /**
     * With isForDB the value is formatted in UTC. Otherwise it is formatted in the device's
     * default zone. The non-DB branch returns "" for a null date or a formatting error.
     */
    public String stringFromDateFull(Date StringDate, boolean isForDB) {

        if (isForDB) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter.format(StringDate);
        } else if (StringDate != null) {
            try {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(StringDate);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                return formatter.format(dateCalendar.getTime());
            } catch (Exception ex) {
                log.error(TAG, "stringFromDateFull", ex);
            }
        }

        return "";
    }

    /**
     * Maps a BP reading to table columns. These formatters set no zone, so parsing and formatting
     * both use the device default and the wall-clock text is kept. A failed parse stores "" for
     * MeasurementDate or MeasurementTime rather than skipping the column.
     */
    private ContentValues insertBPMeasurementDetails(BPMeasurements data) {
        ContentValues values = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        values.put("UserId", Constants.USER_ID);
        int systolic = 0;
        int diastoic = 0;
        int MAD = 0;
        Date date = null;
        String dateString = "";
        try {
            date = format.parse(data.getMeasurementDate());
            // MeasurementDate keeps only the day part, while MeasurementTime below keeps the full
            // date and time.
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = format.format(date);
        } catch (ParseException ex) {
            Log.e(TAG, "insertBPMeasurementDetails()", ex);
            log.error("insertBPMeasurementDetails() - ", ex);
        }
        values.put("MeasurementDate", dateString);
        String timeString = "";
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            date = format.parse(data.getMeasurementTimeWithDate());
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            timeString = format.format(date);
        } catch (ParseException ex) {
            Log.e(TAG, "insertBPMeasurementDetails()" + ex.getMessage());
            log.error("insertBPMeasurementDetails() - " + ex.getMessage());
        }

        values.put("MeasurementTime", timeString);


        systolic = data.getSystolic();
        diastoic = data.getDiastolic();
        double dia = diastoic;
        double sys = systolic;
        // Mean arterial pressure: diastolic plus a third of the pulse pressure
        double MAD1 = dia + ((sys - dia) * 0.33333333333333333);
        try {
            // Math.round rounds half up before the cast. For example, 120/80 gives 80 + 40/3 =
            // 93.33, which is stored as 93.
            MAD = (int) Math.round(MAD1);
        } catch (Exception d) {
            Log.e(TAG, "insertBPMeasurementDetails()" + d.getMessage());
            log.error("insertBPMeasurementDetails() - " + d.getMessage());
            MAD = (int) Math.round(dia + ((sys + 1 - dia) * 0.33333333333333333));
        }

        values.put("Systolic", systolic);
        values.put("Diastolic", diastoic);
        values.put("Pulse", data.getPulse());
        values.put("Comment", data.getComment());
        values.put("IncludeInGraph", data.isIncludeInGraph());
        values.put("IsAddedManually", data.isIsAddedManually());
        values.put("IsUpdatedManually", data.isIsUpdatedManually());
        values.put("DeviceId", data.getDeviceId());
        // The device duration is stored as the id returned by getDeviceDurationId, not as the raw
        // value.
        values.put("DeviceClassDurationSettingId", getDeviceDurationId(data.getDeviceDuration()));
        values.put("HeartRhythmDisorder", data.isHeartRhythmDisturbance());
        values.put("RestingIndicator", data.getRestIndicator());
        values.put("CreatedDate", data.getCreatedDate());
        values.put("UpdatedDate", data.getUpdatedDate());
        values.put("Revision", data.getRevision());
        values.put("DeletedDate", data.getDeletedDate());
        values.put("IsDeleted", data.isIsDeleted());
        values.put("MAD", MAD);
        values.put("Source", data.getSource());
        values.put("GlobalTime", data.getGlobalTime());
        values.put("UpdatedSource", data.getUpdatedSource());
        values.put("IsNewRecord", data.isIsNewRecord());
        values.put("BPAverageIdentifier", data.getBPAverageIdentifier());
        values.put("AtrialFibrillation", data.isAtrialfibrillation());
        return values;
    }

    /**
     * Sorts incoming glucose records into an insert list and an update list, then writes each list
     * in one call after the loop. A local row with the same Source is updated only when the
     * server's GlobalTime is later. Without a Source match, a duplicate found by content is
     * replaced when the server copy is newer, and a server record marked deleted is never
     * inserted. This method has no catch of its own, so an exception from a null date leaves the
     * method before either list is written.
     */
    public void insertGlucoseMeasurement1(ArrayList<GlucoseMeasurements> GlucoseMeasurementsArrayList) {

        ArrayList<GlucoseMeasurements> insertGLmeasurementArrayList = new ArrayList<GlucoseMeasurements>();
        ArrayList<GlucoseMeasurements> updateGLmeasurementArrayList = new ArrayList<GlucoseMeasurements>();

        for (GlucoseMeasurements GlucoseMeasurementsObj : GlucoseMeasurementsArrayList) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            String localGlobalTimeString = checkMeasurementAlreadyExists(GlucoseMeasurementsObj.getSource());

            if (localGlobalTimeString == null) {
                GlucoseMeasurements glucoseObj = checkDuplicateForInsertWhileSync(GlucoseMeasurementsObj);


                // An ID above zero is taken to mean a local duplicate was found. Any other value
                // sends the record down the plain-insert path.
                if (glucoseObj.getGlucoseMeasurementID() > 0) {

                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    SimpleDateFormat duplicateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    duplicateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        localGlobalTime = duplicateFormatter.parse(glucoseObj.getGlobalTime());
                        serverGlobalTime = duplicateFormatter.parse(GlucoseMeasurementsObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertGlucoseMeasurement()" + e.getMessage());
                        log.error("insertGlucoseMeasurement() - " + e.getMessage());
                    }
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();

                    if (serverGlobalTimeStamp > localGlobalTimeStamp) {
                        // The older local duplicate is deleted here, during the loop, while its
                        // replacement is only queued. So for a moment the row exists in neither
                        // form, until insertGlucoseMeasurementForSync runs after the loop.
                        deleteMeasurement(glucoseObj);
                        insertGLmeasurementArrayList.add(GlucoseMeasurementsObj);
                    }
                } else {
                    if (!GlucoseMeasurementsObj.isIsDeleted()) {
                        insertGLmeasurementArrayList.add(GlucoseMeasurementsObj);
                    }
                }

            } else {
                Date localGlobalTime = null;
                Date serverGlobalTime = null;

                try {
                    // The local value is parsed as stored, without the 19-character trim the other
                    // sync methods apply.
                    localGlobalTime = formatter.parse(localGlobalTimeString);
                    serverGlobalTime = formatter.parse(GlucoseMeasurementsObj.getGlobalTime());
                } catch (ParseException e) {
                    Log.e(TAG, "insertGlucoseMeasurement()" + e.getMessage());
                    log.error("insertGlucoseMeasurement() - " + e.getMessage());
                }
                long serverGlobalTimeStamp = serverGlobalTime.getTime();
                long localGlobalTimeStamp = localGlobalTime.getTime();
                if (serverGlobalTimeStamp > localGlobalTimeStamp) {
                    updateGLmeasurementArrayList.add(GlucoseMeasurementsObj);
                }
            }
        }

        // The batch calls run only for non-empty lists. An empty input therefore touches no table.
        if (insertGLmeasurementArrayList.size() > 0) {
            insertGlucoseMeasurementForSync(insertGLmeasurementArrayList);
        }

        if (updateGLmeasurementArrayList.size() > 0) {
            updateGlucoseMeasurementForSync(updateGLmeasurementArrayList);
        }

    }

    /**
     * Per-record variant of the glucose sync. It writes each record directly instead of batching,
     * and it does no content-based duplicate check when no row with the same Source exists.
     */
    public void insertGlucoseMeasurement(ArrayList<GlucoseMeasurements> GlucoseMeasurementsArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < GlucoseMeasurementsArrayList.size(); i++) {

                GlucoseMeasurements GlucoseMeasurementsObj = GlucoseMeasurementsArrayList.get(i);

                Cursor cursor = db.rawQuery("Select * from GlucoseMeasurements where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(GlucoseMeasurementsObj.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString(cursor.
                            getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(GlucoseMeasurementsObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertGlucoseMeasurement()" + e.getMessage());
                        log.error("insertGlucoseMeasurement() - " + e.getMessage());
                    }
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();

                    if (serverGlobalTimeStamp > localGlobalTimeStamp) {
                        ContentValues values = insertGlucoseMeasurementDetails(GlucoseMeasurementsObj);
                        String query = "Source=?";
                        db.update(sync_GlucoseMeasurement, values, query,
                                new String[]{String.valueOf(GlucoseMeasurementsObj.getSource())});
                    }
                } else {
                    if (!GlucoseMeasurementsObj.isIsDeleted()) {
                        ContentValues values = insertGlucoseMeasurementDetails(GlucoseMeasurementsObj);
                        db.insert(sync_GlucoseMeasurement, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            log.error(TAG + ":insertGlucoseMeasurement" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Builds the column values for a user comment. Date and Time are read with the 'T' pattern,
     * while CreatedDate, UpdatedDate and DeletedDate expect a trailing zone (the z in the
     * pattern). These formatters use the default locale and zone.
     */
    private ContentValues insertUserCommentsSettingsDetails(UserComments data) {
        ContentValues values = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "Date", data.getDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
        values.put("Date", Datevalue);

        Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "Time", data.getTime(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
        values.put("Time", Datevalue);

        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "CreatedDate", data.getCreatedDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
        values.put("CreatedDate", Datevalue);
        // UpdatedDate and DeletedDate are put only when present. On an update, an empty value
        // therefore leaves the stored column unchanged instead of clearing it.
        if (!TextUtils.isEmpty(data.getUpdatedDate())) {
            Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "UpdatedDate", data.getUpdatedDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
            values.put("UpdatedDate", Datevalue);
        }

        if (!TextUtils.isEmpty(data.getDeletedDate())) {
            Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "DeletedDate", data.getDeletedDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
            values.put("DeletedDate", Datevalue);
        }
        values.put("UserId", Constants.USER_ID);
        values.put("Comment", data.getComment());
        // Trimmed to 19 characters so stored values match the pattern the sync methods compare
        // against. A shorter GlobalTime throws here, and the caller's outer catch ends the run.
        values.put("GlobalTime", data.getGlobalTime().substring(0, 19));
        values.put("Source", data.getSource());
        values.put("IsDeleted", data.getIsDeleted());
        values.put("UpdatedSource", data.getUpdatedSource());
        return values;
    }

}
