package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fills the sync queue for the current user. For each table it reads the ids whose GlobalTime
 * falls in the given day range and hands each id to the matching data helper. Every generator uses
 * its helper without a null check, so the helpers must be set before any generator runs.
 */
public class Synchronization {

    private Context context;

    private BlutDruckDataHelper bloodPressureDataHelper;
    private GewichtDataHelper scaleDataHelper;
    private DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper;
    private PulseAreaDataHelper pulseAreaDataHelper;
    private SettingsDataHelper settingsDataHelper;
    private GlucoseDataHelper glucoseDataHelper;
    private GoalSettingsDataHelper goalSettingsDataHelper;
    private MedicationDataHelper medicationDataHelper;
    private SleepDataHelper sleepDataHelper;
    private PulseDataHelper pulseDataHelper;
    private ActivitySensorDataHelper activitySensorDataHelper;
    private AdvancedScaleSettingsDataHelper advancedScaleSettingsDataHelper;
    private TemperatureDataHelper temperatureDataHelper;


    private void generateSyncQueueForMedication(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> medicationIdList = new ArrayList<Integer>();
        // date() on both sides compares whole days, inclusive at both ends, and any time part of
        // startdate or enddate is dropped. A row stamped late on the end day still matches. If the
        // stored or passed value is not something SQLite's date() can parse, it yields NULL, and
        // that row, or the whole range, matches nothing.
        String medicationSqlQuery = "Select MedicationId from Medication where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor medicationCursor = db.rawQuery(medicationSqlQuery, null);
        // The ids are copied into a list so the cursor can be closed before the helpers run. No
        // helper is called while this cursor is still open.
        if (medicationCursor != null && medicationCursor.getCount() > 0 && medicationCursor.moveToFirst()) {
            for (int i = 0; i < medicationCursor.getCount(); i++) {
                // getColumnIndex returns -1 if the name differs from the selected column, and
                // getInt then throws. Keep this name identical to the one in the SELECT.
                medicationIdList.add(medicationCursor.getInt(medicationCursor.getColumnIndex("MedicationId")));
                medicationCursor.moveToNext();
            }

            if (medicationCursor != null && !medicationCursor.isClosed()) {
                medicationCursor.close();
            }
        }

        // With no matching rows the list stays empty and no history entry is created.
        if (medicationIdList.size() > 0) {

            for (int i = 0; i < medicationIdList.size(); i++) {
                medicationDataHelper.manageHistory(medicationIdList.get(i), 1);
            }
        }
    }

    private void generateSyncQueueForMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> measurementIdList = new ArrayList<Integer>();
        String measurementsSqlQuery = "Select MeasurementID from Measurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor measurementCursor = db.rawQuery(measurementsSqlQuery, null);
        if (measurementCursor != null && measurementCursor.getCount() > 0 && measurementCursor.moveToFirst()) {
            for (int i = 0; i < measurementCursor.getCount(); i++) {
                measurementIdList.add(measurementCursor.getInt(measurementCursor.getColumnIndex("MeasurementID")));
                measurementCursor.moveToNext();
            }

            if (measurementCursor != null && !measurementCursor.isClosed()) {
                measurementCursor.close();
            }
        }

        if (measurementIdList.size() > 0) {

            for (int i = 0; i < measurementIdList.size(); i++) {
                // Ids from the Measurements table are queued through bloodPressureDataHelper.
                bloodPressureDataHelper.manageHistory(measurementIdList.get(i), 1);
            }
        }
    }

    private void generateSyncQueueForMedicationTakenId(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> medicationTakenIdList = new ArrayList<Integer>();
        String medicationTakenSqlQuery = "Select MedicationTakenId from MedicationTaken where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor medicationTakenCursor = db.rawQuery(medicationTakenSqlQuery, null);
        if (medicationTakenCursor != null && medicationTakenCursor.getCount() > 0 && medicationTakenCursor.moveToFirst()) {
            for (int i = 0; i < medicationTakenCursor.getCount(); i++) {
                medicationTakenIdList.add(medicationTakenCursor.getInt(medicationTakenCursor.getColumnIndex("MedicationTakenId")));
                medicationTakenCursor.moveToNext();
            }

            if (medicationTakenCursor != null && !medicationTakenCursor.isClosed()) {
                medicationTakenCursor.close();
            }
        }

        if (medicationTakenIdList.size() > 0) {

            for (int i = 0; i < medicationTakenIdList.size(); i++) {
                // Taken entries have their own table and are queued through manageTakenHistory,
                // not manageHistory.
                medicationDataHelper.manageTakenHistory(medicationTakenIdList.get(i), 1);
            }
        }
    }

    /**
     * Reads POMeasurements and queues each id through pulseDataHelper.
     */
    private void generateSyncQueueForPOMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> pulseOximetryIdList = new ArrayList<Integer>();
        String pulseOximetrySqlQuery = "Select POMeasurementID from POMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor pulseOximetryCursor = db.rawQuery(pulseOximetrySqlQuery, null);
        if (pulseOximetryCursor != null && pulseOximetryCursor.getCount() > 0 && pulseOximetryCursor.moveToFirst()) {
            for (int i = 0; i < pulseOximetryCursor.getCount(); i++) {
                pulseOximetryIdList.add(pulseOximetryCursor.getInt(pulseOximetryCursor.getColumnIndex("POMeasurementID")));
                pulseOximetryCursor.moveToNext();
            }

            if (pulseOximetryCursor != null && !pulseOximetryCursor.isClosed()) {
                pulseOximetryCursor.close();
            }
        }

        if (pulseOximetryIdList.size() > 0) {

            for (int i = 0; i < pulseOximetryIdList.size(); i++) {
                // Unlike the manageHistory helpers, the insertIntoSyncQ helpers also receive the
                // Context.
                pulseDataHelper.insertIntoSyncQ(pulseOximetryIdList.get(i), context, 1);
            }
        }
    }

    /**
     * Reads PulseMeasurements and queues each id through pulseAreaDataHelper.
     */
    private void generateSyncQueueForPulseMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> pulseAreaIdList = new ArrayList<Integer>();
        String pulseAreaSqlQuery = "Select PulseMeasurementID from PulseMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor pulseAreaCursor = db.rawQuery(pulseAreaSqlQuery, null);
        if (pulseAreaCursor != null && pulseAreaCursor.getCount() > 0 && pulseAreaCursor.moveToFirst()) {
            for (int i = 0; i < pulseAreaCursor.getCount(); i++) {
                pulseAreaIdList.add(pulseAreaCursor.getInt(pulseAreaCursor.getColumnIndex("PulseMeasurementID")));
                pulseAreaCursor.moveToNext();
            }

            if (pulseAreaCursor != null && !pulseAreaCursor.isClosed()) {
                pulseAreaCursor.close();
            }
        }

        if (pulseAreaIdList.size() > 0) {

            for (int i = 0; i < pulseAreaIdList.size(); i++) {
                pulseAreaDataHelper.insertIntoSyncQ(pulseAreaIdList.get(i), context, 1);
            }
        }
    }

    private void generateSyncQueueForGlucoseMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> glucoseIdList = new ArrayList<Integer>();
        String glucoseSqlQuery = "Select GlucoseMeasurementID from GlucoseMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor glucoseCursor = db.rawQuery(glucoseSqlQuery, null);
        if (glucoseCursor != null && glucoseCursor.getCount() > 0 && glucoseCursor.moveToFirst()) {
            for (int i = 0; i < glucoseCursor.getCount(); i++) {
                glucoseIdList.add(glucoseCursor.getInt(glucoseCursor.getColumnIndex("GlucoseMeasurementID")));
                glucoseCursor.moveToNext();
            }

            if (glucoseCursor != null && !glucoseCursor.isClosed()) {
                glucoseCursor.close();
            }
        }

        if (glucoseIdList.size() > 0) {

            for (int i = 0; i < glucoseIdList.size(); i++) {
                glucoseDataHelper.manageHistory(glucoseIdList.get(i), 1);
            }
        }
    }

    private void generateSyncQueueForTemperatureMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> temperatureIdList = new ArrayList<Integer>();
        String temperatureSqlQuery = "Select TemperatureMeasurementID from TemperatureMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor temperatureCursor = db.rawQuery(temperatureSqlQuery, null);
        if (temperatureCursor != null && temperatureCursor.getCount() > 0 && temperatureCursor.moveToFirst()) {
            for (int i = 0; i < temperatureCursor.getCount(); i++) {
                temperatureIdList.add(temperatureCursor.getInt(temperatureCursor.getColumnIndex("TemperatureMeasurementID")));
                temperatureCursor.moveToNext();
            }

            if (temperatureCursor != null && !temperatureCursor.isClosed()) {
                temperatureCursor.close();
            }
        }

        if (temperatureIdList.size() > 0) {

            for (int i = 0; i < temperatureIdList.size(); i++) {
                temperatureDataHelper.manageHistory(temperatureIdList.get(i), 1);
            }
        }
    }

    private void generateSyncQueueForScaleMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> scaleMeasuremntIdList = new ArrayList<Integer>();
        String scaleMeasurementsSqlQuery = "Select ScaleMeasurementID from ScaleMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor scaleMeasurementCursor = db.rawQuery(scaleMeasurementsSqlQuery, null);
        if (scaleMeasurementCursor != null && scaleMeasurementCursor.getCount() > 0 && scaleMeasurementCursor.moveToFirst()) {
            for (int i = 0; i < scaleMeasurementCursor.getCount(); i++) {
                scaleMeasuremntIdList.add(scaleMeasurementCursor.getInt(scaleMeasurementCursor.getColumnIndex("ScaleMeasurementID")));
                scaleMeasurementCursor.moveToNext();
            }

            if (scaleMeasurementCursor != null && !scaleMeasurementCursor.isClosed()) {
                scaleMeasurementCursor.close();
            }
        }

        if (scaleMeasuremntIdList.size() > 0) {

            for (int i = 0; i < scaleMeasuremntIdList.size(); i++) {
                scaleDataHelper.manageHistory(scaleMeasuremntIdList.get(i), 1);
            }
        }
    }


    /**
     * Unlike the other range queries, this one also skips soft-deleted goals. ifnull makes a NULL
     * IsDeleted count as not deleted, so only rows with a non-zero IsDeleted are left out.
     */
    private void generateSyncQueueForGoalSettings(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> goalSettingsIdList = new ArrayList<Integer>();
        String goalSettingsSqlQuery = "Select id from GoalSettings where UserId=" + Constants.USER_ID + " and ifnull(IsDeleted, 0)=0 And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor goalSettingsCursor = db.rawQuery(goalSettingsSqlQuery, null);
        if (goalSettingsCursor != null && goalSettingsCursor.getCount() > 0 && goalSettingsCursor.moveToFirst()) {
            for (int i = 0; i < goalSettingsCursor.getCount(); i++) {
                goalSettingsIdList.add(goalSettingsCursor.getInt(goalSettingsCursor.getColumnIndex("id")));
                goalSettingsCursor.moveToNext();
            }

            if (goalSettingsCursor != null && !goalSettingsCursor.isClosed()) {
                goalSettingsCursor.close();
            }
        }

        if (goalSettingsIdList.size() > 0) {

            for (int i = 0; i < goalSettingsIdList.size(); i++) {
                goalSettingsDataHelper.manageHistory(goalSettingsIdList.get(i), 1);
            }
        }
    }


    /**
     * The id column here is spelled Id, while GoalSettings uses id. Each getColumnIndex call must
     * match the spelling in its own query.
     */
    private void generateSyncQueueForAdvancedScaleSettings(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> advancedScaleSettingsIdList = new ArrayList<Integer>();
        String advancedScaleSettingsSqlQuery = "Select Id from AdvancedScaleSettings where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor advancedScaleSettingsCursor = db.rawQuery(advancedScaleSettingsSqlQuery, null);
        if (advancedScaleSettingsCursor != null && advancedScaleSettingsCursor.getCount() > 0 && advancedScaleSettingsCursor.moveToFirst()) {
            for (int i = 0; i < advancedScaleSettingsCursor.getCount(); i++) {
                advancedScaleSettingsIdList.add(advancedScaleSettingsCursor.getInt(advancedScaleSettingsCursor.getColumnIndex("Id")));
                advancedScaleSettingsCursor.moveToNext();
            }
            if (advancedScaleSettingsCursor != null && !advancedScaleSettingsCursor.isClosed()) {
                advancedScaleSettingsCursor.close();
            }
        }

        if (advancedScaleSettingsIdList.size() > 0) {

            for (int i = 0; i < advancedScaleSettingsIdList.size(); i++) {
                advancedScaleSettingsDataHelper.manageHistory(advancedScaleSettingsIdList.get(i), 1);
            }
        }
    }

    /**
     * There is no per-row query here. One settings history entry is queued for the current user,
     * and startdate and enddate are not used.
     */
    private void generateSyncQueueForSettings(SQLiteDatabase db, String startdate, String enddate) {

        settingsDataHelper.manageSettingsHistory(Constants.USER_ID, 1);
    }

    /**
     * Master rows are queued through manageHistory. Their detail rows go through a different
     * helper method in generateSyncQueueForSleepDetails.
     */
    private void generateSyncQueueForSleepMaster(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> SleepMasterIdList = new ArrayList<Integer>();
        String SleepMasterSqlQuery = "Select SleepMasterId from SleepMaster where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor SleepMasterCursor = db.rawQuery(SleepMasterSqlQuery, null);
        if (SleepMasterCursor != null && SleepMasterCursor.getCount() > 0 && SleepMasterCursor.moveToFirst()) {
            for (int i = 0; i < SleepMasterCursor.getCount(); i++) {
                SleepMasterIdList.add(SleepMasterCursor.getInt(SleepMasterCursor.getColumnIndex("SleepMasterId")));
                SleepMasterCursor.moveToNext();
            }

            if (SleepMasterCursor != null && !SleepMasterCursor.isClosed()) {
                SleepMasterCursor.close();
            }
        }

        if (SleepMasterIdList.size() > 0) {
            int length = SleepMasterIdList.size();
            for (int i = 0; i < length; i++) {
                sleepDataHelper.manageHistory(SleepMasterIdList.get(i), 1);
            }
        }
    }

    /**
     * Sleep detail rows are handed over together with their position in the batch. With three ids
     * the helper gets (id0, 1, 0, 3), (id1, 1, 1, 3) and (id2, 1, 2, 3).
     */
    private void generateSyncQueueForSleepDetails(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> SleepDetailIdList = new ArrayList<Integer>();
        String SleepDetailsSqlQuery = "Select SleepDetailId from SleepDetails where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor SleepDetailCursor = db.rawQuery(SleepDetailsSqlQuery, null);
        if (SleepDetailCursor != null && SleepDetailCursor.getCount() > 0 && SleepDetailCursor.moveToFirst()) {
            for (int i = 0; i < SleepDetailCursor.getCount(); i++) {
                SleepDetailIdList.add(SleepDetailCursor.getInt(SleepDetailCursor.getColumnIndex("SleepDetailId")));
                SleepDetailCursor.moveToNext();
            }

            if (SleepDetailCursor != null && !SleepDetailCursor.isClosed()) {
                SleepDetailCursor.close();
            }
        }

        if (SleepDetailIdList.size() > 0) {
            // The size is fixed before the loop so that every call receives the same total. Keep
            // that value equal to the number of ids actually passed.
            int length = SleepDetailIdList.size();
            for (int i = 0; i < length; i++) {
                sleepDataHelper.insertSleepDetailMeasurementHistory(SleepDetailIdList.get(i), 1, i, length);
            }
        }
    }


    /**
     * Sets GlobalTime on every DeviceClassConfiguration row of the current user to the current UTC
     * moment, then queues one history entry per user. It ignores startdate and enddate.
     */
    private void generateSyncQueueForDeviceClassConfiguration(SQLiteDatabase db, String startdate, String enddate) {

        ContentValues cv = new ContentValues();

        Date date = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Gives millisecond precision with a literal T separator and no zone suffix. The zone is
        // fixed to UTC on the next line, so the text is UTC time no matter what the device zone
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = sdf.format(c.getTime());

        cv.put("GlobalTime", format);
        // The update runs before manageHistory, so anything that helper reads from these rows
        // already carries the new GlobalTime. The where clause has no date filter, so all of the
        // user's rows are touched. If there are none, zero rows change and the history call still
        // runs.
        db.update("DeviceClassConfiguration", cv, "UserId = " + Constants.USER_ID, null);

        deviceClassConfigurationDataHelper.manageHistory(Constants.USER_ID, 1);
    }

    /**
     * Queues one glucose settings entry for the current user, regardless of the date range.
     */
    private void generateSyncQueueForGlucoseSettings(SQLiteDatabase db, String startdate, String enddate) {

        settingsDataHelper.insertGlucoseHistory(Constants.USER_ID, 1);

    }

    /**
     * Each matching duration setting id is queued separately through settingsDataHelper.
     */
    private void generateSyncQueueForDeviceClassDurationSettings(SQLiteDatabase db, String startDate,
                                                                 String endDate) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String selectQuery = "Select DeviceClassDurationSettingId from DeviceClassDurationSettings where UserId="
                + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startDate + "') AND date('" + endDate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {

                ids.add(c.getInt(c
                        .getColumnIndex("DeviceClassDurationSettingId")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {

                settingsDataHelper.insertDeviceClassDurationSettingsHistory(ids.get(i), 1);

            }
        }
    }

    /**
     * Takes no database or range at all. The entry is identified only by the table name passed to
     * the helper.
     */
    private void generateSyncQueueForWaterDeviceSettingSettings() {

        settingsDataHelper.insertSyncQueueHistory(1,"WaterDeviceSettings");
    }

    /**
     * Detail rows and ASMeasurements rows are queued by separate methods. Each one filters on its
     * own GlobalTime column.
     */
    private void generateSyncQueueForASMeasurementDetails(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> asMeasurementDetailsults = new ArrayList<Integer>();

        String selectQuery = "Select ASMeasurementDetailId from ASMeasurementDetails where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                asMeasurementDetailsults.add(c.getInt(c.getColumnIndex("ASMeasurementDetailId")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        if (asMeasurementDetailsults.size() > 0) {
            for (int i = 0; i < asMeasurementDetailsults.size(); i++) {
                activitySensorDataHelper.insertASMeasurementDetailHistory(asMeasurementDetailsults.get(i), 1);

            }
        }
    }

    private void generateSyncQueueForASMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> asMeasurementsults = new ArrayList<Integer>();

        String selectQuery = "Select ASMeasurementID from ASMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                asMeasurementsults.add(c.getInt(c.getColumnIndex("ASMeasurementID")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        if (asMeasurementsults.size() > 0) {
            for (int i = 0; i < asMeasurementsults.size(); i++) {
                activitySensorDataHelper.insertASMeasurementHistory(asMeasurementsults.get(i), 1);

            }
        }
    }

    private void generateSyncQueueForASDeviceSettings(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> asDeviceSettings = new ArrayList<Integer>();

        // The table name is written ASDevicesettings here. SQLite matches table names without
        // regard to case, so this resolves to the same table regardless of capitalization.
        String selectQuery = "Select ASDeviceSettingsId from ASDevicesettings where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                asDeviceSettings.add(c.getInt(c.getColumnIndex("ASDeviceSettingsId")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        if (asDeviceSettings.size() > 0) {
            for (int i = 0; i < asDeviceSettings.size(); i++) {
                settingsDataHelper.insertASDeviceSettingsHistory("", asDeviceSettings.get(i), 1);

            }
        }
    }

    /**
     * Queues one activity sensor settings entry for the current user, regardless of the date
     * range.
     */
    private void generateSyncQueueForASSettings(SQLiteDatabase db, String startdate, String enddate) {
        settingsDataHelper.insertASSettingsHistory(Constants.USER_ID, 1);
    }
}
