package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to work (insert, update, delete, retrieve) with Blood Pressure data
 */
public class BlutDruckDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    /**
     * Fetch the latest blood pressure measurement on the given start date or end date
     * (the current date if no end date is given)
     *
     * @param startDate {@link String}
     * @param endDate   {@link String}
     * @return {@link ArrayList} of {@link BPMeasurements} list
     */
    public ArrayList<BPMeasurements> getBloodPressureDataForDates(
            String startDate, String endDate) {
        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<BPMeasurements> arrBPGgraphData = new ArrayList<>();
        //Table Columns
        final String[] cols = {"MeasurementID",
                "MeasurementDate",
                "MeasurementTime", "Systolic",
                "Diastolic", "Pulse",
                "MAD", "IsAddedManually",
                "HeartRhythmDisorder",
                "Comment", "RestingIndicator"};
        String bpmListOnUserSelectedDate = "";
        if (startDate != null) {
            //to evaluate Date with hours, minutes, and sec. BPM list on the user date
            bpmListOnUserSelectedDate = startDate.substring(0, 16);
        }

        try {
            // An empty endDate is treated like a missing one, and today's date is used instead.
            if (endDate != null && !endDate.equals("")) {
                //fetch bloodpressure data for given start and end dates
                String query = "SELECT * FROM "
                        + "Measurements" + " where ifNull("
                        + "IsDeleted" + ", 0)=0 And "
                        + "UserId" + " = "
                        + Constants.USER_ID + " AND ( "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(bpmListOnUserSelectedDate))
                        + "') OR " + " strfTime('%Y-%m-%d', "
                        + "MeasurementDate" + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(endDate))
                        + "') " + " )" + "order by "
                        + "MeasurementTime" + " desc limit 1";
                cursor = db.rawQuery(query, null);
            } else {
                //fetch bloodpressure data for given start date and current date
                String query = "SELECT * FROM "
                        + "Measurements" + " where ifNull("
                        + "IsDeleted" + ", 0)=0 And "
                        + "UserId" + " = "
                        + Constants.USER_ID + " AND ( "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(bpmListOnUserSelectedDate))
                        + "') OR " + " strfTime('%Y-%m-%d', "
                        + "MeasurementDate" + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(new Date())
                        + "') " + " )" + " order by "
                        + "MeasurementTime" + " desc limit 1";
                cursor = db.rawQuery(query, null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Because of the limit, this list holds at most one measurement.
                    arrBPGgraphData = new ArrayList<>();
                    //fetch bloodpressure details
                    while (cursor.moveToNext()) {
                        BPMeasurements bpm = new BPMeasurements();
                        bpm.setMeasurementID(cursor.getInt(cursor
                                .getColumnIndex(cols[0])));
                        bpm.setMeasurementDate(cursor.getString(cursor
                                .getColumnIndex(cols[1])));
                        bpm.setMeasurementTime(cursor.getString(cursor
                                .getColumnIndex(cols[2])));
                        bpm.setSystolic(cursor.getInt(cursor
                                .getColumnIndex(cols[3])));
                        bpm.setDiastolic(cursor.getInt(cursor
                                .getColumnIndex(cols[4])));
                        bpm.setPulse(cursor.getInt(cursor
                                .getColumnIndex(cols[5])));
                        bpm.setMAD(cursor.getInt(cursor.getColumnIndex(cols[6])));
                        bpm.setAddedManually(cursor.getString(cursor
                                .getColumnIndex(cols[7])));
                        bpm.setComment(cursor.getString(cursor
                                .getColumnIndex(cols[9])));
                        // additional attributes
                        try {
                            // Only "true" or "1", in any letter case, count as set. Null, empty or
                            // any other text yields false.
                            String heartRhythm = cursor.getString(cursor.getColumnIndex(cols[8]));
                            bpm.setHeartRhythmDisturbance((!TextUtils.isEmpty(heartRhythm) && (heartRhythm.equalsIgnoreCase("true") || heartRhythm.equalsIgnoreCase("1"))));
                            // If reading HeartRhythmDisorder throws, this line is skipped too, and
                            // the resting flag keeps its default.
                            String restingIndicator = cursor.getString(cursor.getColumnIndex(cols[10]));
                            bpm.setRestingIndicator((!TextUtils.isEmpty(restingIndicator) && (restingIndicator.equalsIgnoreCase("true") || restingIndicator.equalsIgnoreCase("1"))));
                        } catch (Exception ignored) {
                            //eat the exception if column not found
                        }
                        arrBPGgraphData.add(bpm);
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + " getBloodGlucoseDataForDates " + "error : "
                    + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // close DB
            DatabaseManager.getInstance().closeDatabase();
        }
        // The method never returns null. On a failed parse, a query error or no match, the list is
        // empty.
        return arrBPGgraphData;
    }

    /**
     * Fetch list of blood pressure available dates, used for the detail graph
     *
     * @return {@link ArrayList} list
     */
    public ArrayList<Long> getBlutDruckDataForDetailGraph() {

        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        //fetch blood pressure details
        Cursor cursor = db
                .rawQuery(
                        "Select  strftime ('%s', "
                                + "MeasurementDate"
                                + ")*1000 as Date From "
                                + "Measurements"
                                + " where "
                                + "UserId"
                                + " = "
                                + Constants.USER_ID
                                + "  and ifnull("
                                + "IsDeleted"
                                + ",0) = 0 group by date("
                                + "MeasurementDate"
                                + ") Order By date(" + "MeasurementDate"
                                + ") desc ", null);
        ArrayList<Long> arrGlucoseDate = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Within a group, SQLite takes MeasurementDate from one row of that day, so
                    // the value can carry that row's time of day, not midnight.
                    Long infoSet = cursor.getLong(cursor.getColumnIndex("Date"));
                    arrGlucoseDate.add(infoSet);
                }
            }
            // The cursor is closed before the database is released.
            cursor.close();
        }
        // close DB
        DatabaseManager.getInstance().closeDatabase();
        return arrGlucoseDate;
    }

    /**
     * This method fetching Blood pressure data for Graph in Daily basis
     *
     * @return List - List of {@link Long} contains Unix Time
     */
    public ArrayList<Long> getBPDailyGraphData() {
        ArrayList<Long> arrGlucoseDate = new ArrayList<>();
        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // This is the same per-day query as the detail graph. Here failures are logged and an
            // empty list is returned.
            Cursor cursor = db
                    .rawQuery(
                            "Select  strftime ('%s', "
                                    + "MeasurementDate"
                                    + ")*1000 as Date From "
                                    + "Measurements"
                                    + " where "
                                    + "UserId"
                                    + " = "
                                    + Constants.USER_ID
                                    + " and ifnull("
                                    + "IsDeleted"
                                    + ",0) = 0 group by date("
                                    + "MeasurementDate"
                                    + ") Order By date("
                                    + "MeasurementDate" + ") desc ",
                            null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Long infoSet = cursor.getLong(cursor
                                .getColumnIndex("Date"));
                        arrGlucoseDate.add(infoSet);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getBPDailyGraphData() - ", e);
        } finally {
            // The database is released only while it is still open.
            if (db != null && db.isOpen()) {
                // close DB
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrGlucoseDate;
    }

    /**
     * This method fetching Blood pressure data for Graph in Monthly basis
     *
     * @return List - List of {@link Long} contains Unix Time
     */
    public ArrayList<Long> getBPMonthlyGraphData() {
        ArrayList<Long> arrGlucoseDate = new ArrayList<>();
        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db
                    .rawQuery(
                            "select  strftime ('%s', dateNew)*1000 as dateNew from (select strfTime('%Y', "
                                    + "MeasurementDate"
                                    + ")||'-'||substr('0' || strfTime('%m', "
                                    + "MeasurementDate"
                                    + "), -2)||'-'||'01' as dateNew from "
                                    + "Measurements"
                                    + " where "
                                    + "UserId"
                                    + " = "
                                    + Constants.USER_ID
                                    + " and ifnull("
                                    + "IsDeleted"
                                    + ",0) = 0 group by dateNew ) order by dateNew desc",
                            null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // The value is the first of the month at midnight, in Unix milliseconds.
                        Long infoSet = cursor.getLong(cursor
                                .getColumnIndex("dateNew"));
                        arrGlucoseDate.add(infoSet);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getBPMonthlyGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                // close DB
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrGlucoseDate;
    }

    /**
     * Updates the BP average identifier for measurements
     *
     * @param isIdGenerated
     * @param highestMeasurementId
     * @param middleMeasurementId
     * @param lowestMeasurementId
     * @return number of updated rows, 0 on error
     */
    public int updateBPAverageIdForMeasurement(String isIdGenerated,
                                               int highestMeasurementId, int middleMeasurementId,
                                               int lowestMeasurementId) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // GlobalTime is written in UTC with millisecond precision, whatever the device time
            // zone.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            ContentValues contentValues = new ContentValues();
            contentValues.put("BPAverageIdentifier",
                    isIdGenerated);
            contentValues.put("GlobalTime", df.format(new Date()));
            // Up to three rows are updated by id. Repeated ids count once, and ids that match
            // nothing add zero.
            int res = db.update("Measurements", contentValues,
                    "MeasurementId" + " in (" + highestMeasurementId
                            + "," + middleMeasurementId + ","
                            + lowestMeasurementId + ")", null);
            return res;
        } catch (Exception e) {
            log.error("updateBPAverageIdForMeasurement() - ", e);
        } finally {
            if (db != null) {
                // close DB
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Reached only when an exception was caught. A successful update returns its row count
        // above, which can also be 0.
        return 0;
    }

    /**
     * Update duration scheme id for all the blood pressure measurements which are not yet assigned to any duration scheme
     */
    public void updateMeasurementDeviceClassDurationSettingsId(SQLiteDatabase db, DeviceClassDurationSettingsDataHelper durationSettingsHelper) {

        // fetching morning and evening time ranges from device settings
        final ArrayList<DeviceClassDurationSetting> deviceClassDurationSettings = durationSettingsHelper.getMorningEveningDeviceClassDurationSettings(Enumeration.DeviceClasses.BloodPressureClass.getValue());
        if (deviceClassDurationSettings != null && deviceClassDurationSettings.size() > 0) {
            Cursor cursor = null;
            boolean flag = false;
            try {
                // The flag records that this method opened the database itself, so the finally
                // block closes only that connection and leaves a database passed in by the caller
                // open.
                if (db == null) {
                    db = DatabaseManager.getInstance().openDatabase();
                    flag = true;
                }

                // Settings are handled in list order. A row that gets an id here no longer has a
                // zero DeviceClassDurationSettingId, so when two ranges overlap, the earlier
                // setting in the list keeps the row.
                for (DeviceClassDurationSetting deviceClassDurationSetting : deviceClassDurationSettings) {
                    // fetching measurements without duration scheme whose time lies in the setting's range
                    String SELECT_UNASSOCIATED_MEASUREMENTS = "select MeasurementId, Source from measurements where ifnull(DeviceClassDurationSettingId, 0) = 0 and isDeleted = 0 and userId = ? and strftime('2001-01-01 %H:%M:%S', measurementtime) between strftime('2001-01-01 %H:%M:%S', ?) and strftime('2001-01-01 %H:%M:%S', ?)";
                    final String[] param = new String[]{String.valueOf(Constants.USER_ID), String.valueOf(deviceClassDurationSetting.getStartTime()), String.valueOf(deviceClassDurationSetting.getEndTime())};
                    cursor = db.rawQuery(SELECT_UNASSOCIATED_MEASUREMENTS, param);
                    // Querying measurements
                    if (cursor != null && cursor.getCount() > 0) {
                        // get measurement
                        if (cursor.moveToFirst()) {
                            // The loop advances by hand with moveToNext at its end, so every row
                            // is visited once.
                            while (!cursor.isAfterLast()) {
                                String source = cursor.getString(cursor.getColumnIndex("Source"));

                                ContentValues cv = new ContentValues();
                                cv.put("DeviceClassDurationSettingId", deviceClassDurationSetting.getDeviceClassDurationSettingID());
                                cv.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
                                cv.put("UpdatedDate",
                                        Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
                                cv.put("UpdatedSource",
                                        Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                                                + source.substring(source.indexOf("MEA"),
                                                        source.length()));
                                // Updating the BD scheme Id into the measurements in database
                                int ret = db.update("Measurements", cv, "MeasurementID" + "=" + (cursor.getInt(cursor.getColumnIndex("MeasurementId"))), null);
                                // History is recorded only for rows this update actually changed.
                                if (ret > 0) {
                                    manageHistory((cursor.getInt(cursor.getColumnIndex("MeasurementId"))));
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                    // Each setting's cursor is closed before the next query reuses the variable.
                    // The finally block covers a cursor left open by an exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                log.error(TAG + "_getMorningEveningDeviceClassDurationSettings - ex:" + ex.getMessage(), ex);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (flag && db != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }
    }

    /**
     * Return MAD Value by using the following Equation:
     * <p>formula for MAD : diastolic + (systolic - diastolic) / 3 </p>
     */
    public int getMAD(int systolic, int diastolic) {
        // The fraction is multiplied as a double and the cast truncates toward zero, so systolic
        // 120 and diastolic 80 give 80 + 40 × 0.333… = 93.33, stored as 93, and 121 over 80 gives
        // 93.67, also stored as 93.
        int MAD = (int) (diastolic + (systolic - diastolic) * 0.3333333333333333);

        return MAD;

    }

}
