package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.DeviceClassConfiguration;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurementsForSync;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles sync data for all tables
 */
public class SynchronizationDataHelper {
    /**
     * Each insert method merges synced records into a local table keyed on Source. A row already
     * present is overwritten only when the incoming GlobalTime is strictly later.
     */
    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);
    private static final String TAG;

    private String sync_TemperatureMeasurements = "TemperatureMeasurements";

    /**
     * Function to insert sync data in UserProfilePicture table
     */
    public void insertUserProfilePic(ArrayList<UserProfilePicture> arrUserProfilePicture) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < arrUserProfilePicture.size(); i++) {
                UserProfilePicture userProfilePicture = arrUserProfilePicture.get(i);
                String countQuery = "Select * from UserProfilePicture where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(userProfilePicture.getSource())});
                // Only the first row with this Source is compared.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // Both stamps are read as UTC by the same formatter, so the comparison is not
                    // shifted by the device time zone.
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date oldTime = null;
                    Date newTime;
                    try {
                        // The stored value is cut to its first 19 characters,
                        // "yyyy-MM-dd'T'HH:mm:ss". The incoming value is parsed from its start,
                        // and parse(String) ignores trailing text such as fractions or a zone
                        // suffix.
                        oldTime = formatter.parse(globaltime.substring(0, 19));
                        oldTime = formatter.parse(formatter.format(oldTime));
                        newTime = formatter.parse(userProfilePicture.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertUserProfilePic()" + e.getMessage());
                        log.error("insertUserProfilePic() - "+e.getMessage());
                        newTime = null;
                    }

                    // Equal times leave the stored row unchanged, so replaying the same sync data
                    // does nothing.
                    if (newTime.getTime() > oldTime.getTime()) {
                        DatabaseManager.getInstance().closeDatabase();
                        ContentValues userProfilePicturelValues = prepareUserProfilePicContentValues(userProfilePicture);
                        // The update matches on Source alone.
                        database.update("UserProfilePicture", userProfilePicturelValues,
                                "Source=?", new String[]{String.valueOf(userProfilePicture.getSource())});
                    }
                } else {
                    ContentValues userProfilePicturelValues = prepareUserProfilePicContentValues(userProfilePicture);
                    // With no row for this Source, the record is inserted even when it is flagged
                    // deleted.
                    database.insert("UserProfilePicture", null, userProfilePicturelValues);
                }
                cursor.close();
            }

        } catch (Exception e) {
            log.error(TAG + ":insertUserProfilePic" + e.getMessage());
        } finally {
            // The database is closed once here, whether the loop ended normally or through the
            // catch.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to set values in Content value for DeviceClassConfiguration table
     */
    private ContentValues prepareContentValuesDeviceClassConfiguration(DeviceClassConfiguration devClassConfig) {
        ContentValues contentDevClassConfig = new ContentValues();
        contentDevClassConfig.put("UserId", Constants.USER_ID);
        contentDevClassConfig.put("DeviceClassJSON", devClassConfig.getDeviceClassJSON());

        // Incoming dates carry a zone suffix, "z". They are parsed with it and written back in the
        // shared local pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Date createdDate, updatedDate = null;
        String strCreatedDate = null, strUpdatedDate = null;
        try {
            createdDate = formatter.parse(devClassConfig.getCreatedDate());
            if (!TextUtils.isEmpty(devClassConfig.getUpdatedDate())) {
                updatedDate = formatter.parse(devClassConfig.getUpdatedDate());
            }
            formatter = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;
            strCreatedDate = formatter.format(createdDate);
            if ( updatedDate != null)
                strUpdatedDate = formatter.format(updatedDate);
        } catch (ParseException e) {
            log.error(TAG + ":prepareContentValuesDeviceClassConfiguration" + e.getMessage());
        }

        contentDevClassConfig.put("CreatedDate", strCreatedDate);
        contentDevClassConfig.put("Source", devClassConfig.getSource());
        // UpdatedDate is put only when present. An update then keeps the column's current value,
        // because ContentValues changes only the keys it holds.
        if ( strUpdatedDate != null)
            contentDevClassConfig.put("UpdatedDate", strUpdatedDate);
        contentDevClassConfig.put("UpdatedSource", devClassConfig.getUpdatedSource());
        // GlobalTime must have at least 19 characters, or substring throws. The stored value keeps
        // only "yyyy-MM-dd'T'HH:mm:ss".
        contentDevClassConfig.put("GlobalTime", devClassConfig.getGlobalTime().substring(0, 19));
        contentDevClassConfig.put("IsDeleted", devClassConfig.isDeleted());
        return contentDevClassConfig;
    }


    /**
     * Function to set values in Content value for UserProfilePicture table
     */
    public ContentValues prepareUserProfilePicContentValues(UserProfilePicture userProfilePic) {
        ContentValues contentUserProfilePic = new ContentValues();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

        contentUserProfilePic.put("CreatedDate", Utilities.getDateValue(log, "prepareUserProfilePicContentValues", "CreatedDate",
                userProfilePic.getCreatedDate(), formatter, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS));


        // Optional dates and the image are put only when non-empty, so an update keeps the
        // existing column values.
        if (!TextUtils.isEmpty(userProfilePic.getUpdatedDate())) {
            contentUserProfilePic.put("UpdatedDate", Utilities.getDateValue(log, "prepareUserProfilePicContentValues", "UpdatedDate",
                    userProfilePic.getUpdatedDate(), formatter, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS));
        }
        if (!TextUtils.isEmpty(userProfilePic.getDeletedDate())) {
            contentUserProfilePic.put("DeletedDate", Utilities.getDateValue(log, "prepareUserProfilePicContentValues", "DeletedDate",
                    userProfilePic.getDeletedDate(), formatter, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS));
        }
        if (!TextUtils.isEmpty(userProfilePic.getUpdatedSource())) {
            contentUserProfilePic.put("UpdatedSource", userProfilePic.getUpdatedSource());
        }
        contentUserProfilePic.put("Source", userProfilePic.getSource());
        contentUserProfilePic.put("UserId", Constants.USER_ID);
        if (!TextUtils.isEmpty(userProfilePic.getImageData())) {
            contentUserProfilePic.put("ImageData", userProfilePic.getImageData());
        }
        contentUserProfilePic.put("UpdatedSource", userProfilePic.getUpdatedSource());
        // GlobalTime must have at least 19 characters, or substring throws.
        contentUserProfilePic.put("GlobalTime", userProfilePic.getGlobalTime().substring(0, 19));
        contentUserProfilePic.put("IsDeleted", userProfilePic.isDeleted());
        return contentUserProfilePic;
    }

    /**
     * Function to get device class duration for measurement type
     *
     * @param strMeasuredTimeStamp measurement time stamp
     * @return id of the matching duration setting, 0 if none matches
     * @throws ParseException
     */
    public int getDeviceClassDurationId(String strMeasuredTimeStamp) throws ParseException {
        // This stays 0 when the user has no settings row or no window contains the measured time.
        int durationId = 0;
        int status;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] projection = {
                "StartTime",
                "EndTime",
                "DeviceClassDurationSettingId",
        };

        // The lookup is always for the blood glucose device class, whatever measurement the caller
        // is handling.
        String measurementType = String.valueOf(Enumeration.DeviceClasses.BloodGlucoseClass.getValue());

        String sortOrder = null;
        String selection = "UserId=? AND DeviceClassId=?";
        String[] selectionArgs = {String.valueOf(Constants.USER_ID), measurementType};

        Cursor cursor = database.query("DeviceClassDurationSettings", projection, selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long minTimeInSec, maxTimeInSec, measuredTimeInSec;

                String stime = cursor.getString(cursor.getColumnIndex(projection[0]));
                String etime = cursor.getString(cursor.getColumnIndex(projection[1]));

                // Stored window bounds use the 'T' separated pattern while the measurement uses a
                // space, so each side has its own converter. Only the time of day is compared.
                minTimeInSec = convertTimeToSecondsDevice(stime);
                maxTimeInSec = convertTimeToSecondsDevice(etime);
                measuredTimeInSec = convertTimeToSecondsGlucose(strMeasuredTimeStamp);

                // A window whose start is later than its end wraps past midnight. With start 22:00
                // (79200) and end 06:00 (21600), 23:30 (84600) matches the first half and 05:00
                // (18000) the second. 86399 is 23:59:59, the last second of a day.
                if (minTimeInSec > maxTimeInSec && ((minTimeInSec <= measuredTimeInSec && measuredTimeInSec <= 86399) || (measuredTimeInSec > 0 && measuredTimeInSec <= maxTimeInSec))) {
                    status = cursor.getInt(cursor.getColumnIndex(projection[2]));
                    durationId = status;
                }

                // This is the plain window, inclusive at both ends, so 08:00 to 10:00 covers 28800
                // through 36000. The rows are not sorted, so when several windows match, the last
                // row read wins.
                if (minTimeInSec <= measuredTimeInSec && maxTimeInSec >= measuredTimeInSec) {
                    status = cursor.getInt(cursor.getColumnIndex(projection[2]));
                    durationId = status;
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return durationId;
    }

    /**
     * Function to Convert Time To seconds for DeviceClassDurationSettings table
     */
    private int convertTimeToSecondsDevice(String strTime) {
        Date strDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
        try {
            strDate = formatter.parse(strTime);
        } catch (Exception e) {
            log.error("convertTimeToSecondsDevice()"+e.getMessage());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(strDate);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // This is seconds since midnight in the default time zone, from 0 to 86399, and the date
        // part is dropped. For example, 13:45:30 gives 13*3600 + 45*60 + 30 = 49530.
        return hour * 3600 + minute * 60 + second;
    }

    /**
     * Function to Convert Time To seconds for BloodGlucoseMeasurements table
     */
    private int convertTimeToSecondsGlucose(String strTime) {
        Date strDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        try {
            strDate = formatter.parse(strTime);
        } catch (Exception e) {
            log.error("convertTimeToSecondsGlucose()"+e.getMessage());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(strDate);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        return hour * 3600 + minute * 60 + second;
    }


    /**
     * Function to insert sync data in TemperatureMeasurement table
     */
    public void insertTemperatureMeasurement(ArrayList<TemperatureMeasurements> arrTempMeasurements) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < arrTempMeasurements.size(); i++) {
                TemperatureMeasurements tempMeasurements = arrTempMeasurements.get(i);
                // The table name comes from the field sync_TemperatureMeasurements. The update and
                // insert below use the same field.
                String countQuery = "Select * from " + sync_TemperatureMeasurements + " where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(tempMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date oldTime = null;
                    Date newTime;
                    try {
                        oldTime = formatter.parse(globaltime.substring(0, 19));
                        newTime = formatter.parse(tempMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertTemperatureMeasurement()" + e.getMessage());
                        log.error("insertTemperatureMeasurement() - "+e.getMessage());
                        newTime = null;
                    }
                    if (newTime.getTime() > oldTime.getTime()) {
                        ContentValues syncValues = insertTemperatureMeasurementDetails(tempMeasurements);
                        database.update(sync_TemperatureMeasurements, syncValues,
                                "Source=?", new String[]{String.valueOf(tempMeasurements.getSource())});
                    }
                } else {
                    // A deleted record with no local row is skipped, so deletions never create
                    // rows.
                    if (!tempMeasurements.isDeleted()) {
                        ContentValues syncValues = insertTemperatureMeasurementDetails(tempMeasurements);
                        database.insert(sync_TemperatureMeasurements, null, syncValues);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":insertTemperatureMeasurement" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to insert sync details in WaterMeasurements table
     */
    public void insertWaterMeasurement(WaterDataHelper waterDataHelper,
    ArrayList<WaterMeasurements> arrWaterMeasurements) {
        // An empty list returns before the database is opened, so there is no open and close pair
        // to balance.
        if (arrWaterMeasurements.size() == 0) {
            return;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            Iterator<WaterMeasurements> iterator = arrWaterMeasurements.iterator();
            int totalRecordsAffected = 0;
            ContentValues waterDetails;
            while (iterator.hasNext()) {
                WaterMeasurements objWaterMeas = iterator.next();
                // Null entries are skipped.
                if (objWaterMeas == null) {
                    continue;
                }
                // The lookup by Source is not limited to the current user.
                String countQuery = "Select GlobalTime from WaterMeasurements where Source=?";
                cursor = database.rawQuery(countQuery, new String[]{String.valueOf(objWaterMeas.getSource())});
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    if (isWaterMeasurementInserted(cursor, database, objWaterMeas)) {
                        totalRecordsAffected++;
                    }
                } else if (objWaterMeas.isDeleted() != 1) {
                    // The Source cursor is closed before the variable is reused for the date
                    // query.
                    if ( cursor != null && !cursor.isClosed())
                        cursor.close();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date measureDate = null;
                    String strDateTime = objWaterMeas.getMeasurementDate();
                    try {
                        measureDate = formatter.parse(objWaterMeas.getMeasurementDate());
                        // The 'T' stamp is converted to the space-separated form that
                        // insertWaterMeasurementDetails stores in MeasurementDate. If parsing
                        // fails, the raw value is used for the lookup.
                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        strDateTime = formatter.format(measureDate);
                    } catch (ParseException e) {
                        log.error(TAG + "_ insertWaterMeasurement source time not found so insert sync record", e);
                    }
                    // A null IsDeleted counts as not deleted.
                    String selectQuery = "Select WaterMeasurementID, GlobalTime, Source from WaterMeasurements where UserId=" + Constants.USER_ID + " AND MeasurementDate=? AND ifnull(IsDeleted,0) = 0";
                    cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(strDateTime)});
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // When the helper reports a changed row, the row found by date is deleted.
                        // Otherwise that row is overwritten with the synced values through its
                        // WaterMeasurementID.
                        if (isWaterMeasurementInserted(cursor, database, objWaterMeas)) {
                            waterDataHelper.deleteWaterMeasurement(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                            totalRecordsAffected++;
                        } else {
                            waterDetails = insertWaterMeasurementDetails(objWaterMeas);
                            long count = waterDataHelper.updateWaterMeasurement(waterDetails, cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                            if (count > 0) {
                                totalRecordsAffected++;
                            }
                        }
                    } else {
                        waterDetails = insertWaterMeasurementDetails(objWaterMeas);
                        long count = database.insert("WaterMeasurements", null, waterDetails);
                        if (count > 0) {
                            totalRecordsAffected++;
                        }
                    }
                }
                // Each cursor is closed per record. The finally block closes the one left open
                // when an exception ends the loop.
                if ( cursor != null && !cursor.isClosed()) cursor.close();
            }
            // The graph and gauge flags are raised only when at least one row was inserted,
            // updated or deleted.
            if (totalRecordsAffected > 0) {
                // Set the WaterGraph data and water gauge data updated flags
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterRecordAddedOrUpdated = true;
                Constants.UPDATE_WATER_GUAGE = true;
            }
        } catch (Exception e) {
            log.error(TAG + ":insertWaterMeasurement" + e.getMessage());
        } finally {
            if ( cursor != null && !cursor.isClosed()) cursor.close();
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to insert sync data in ECGMeasurements table
     */
    public void insertEcgMeasurement(ArrayList<ECGMeasurementsForSync> arrEcgMeasurements) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < arrEcgMeasurements.size(); i++) {
                ECGMeasurementsForSync ecgMeasurements = arrEcgMeasurements.get(i);
                String countQuery = "Select * from ECGMeasurements where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(ecgMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date oldTime = null;
                    Date newTime;
                    try {
                        oldTime = formatter.parse(globaltime.substring(0, 19));
                        newTime = formatter.parse(ecgMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertEcgMeasurement()" + e.getMessage());
                        log.error("insertEcgMeasurement() - "+e.getMessage());
                        newTime = null;
                    }

                    if (newTime.getTime() > oldTime.getTime()) {
                        ContentValues ecgValues = insertEcgMeasurementDetails(ecgMeasurements);
                        database.update("ECGMeasurements", ecgValues,
                                "Source=?", new String[]{String.valueOf(ecgMeasurements.getSource())});
                    }
                } else {
                    // Only the value 1 counts as deleted; any other flag value is inserted.
                    if (ecgMeasurements.isDeleted() != 1) {
                        ContentValues ecgValues = insertEcgMeasurementDetails(ecgMeasurements);
                        database.insert("ECGMeasurements", null, ecgValues);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":insertEcgMeasurement" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to compare globaltime and update the WaterMeasurements record when the synced one is newer
     */
    private boolean isWaterMeasurementInserted(Cursor cursor, SQLiteDatabase database, WaterMeasurements objWaterMeas) {
        boolean isRecordAffected = false;
        String globaltime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date oldTime, newTime = null;
        try {
            globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
            oldTime = formatter.parse(globaltime.substring(0, 19));
            if (!TextUtils.isEmpty(objWaterMeas.getGlobalTime())) {
                newTime = formatter.parse(objWaterMeas.getGlobalTime());
            }
            if (newTime.getTime() > oldTime.getTime()) {
                ContentValues waterValues = insertWaterMeasurementDetails(objWaterMeas);
                long count = database.update("WaterMeasurements", waterValues,
                        "Source=?", new String[]{String.valueOf(objWaterMeas.getSource())});
                if (count > 0) {
                    isRecordAffected = true;
                }
            }
        } catch (ParseException e) {
            log.error("insertWaterMeasurement() - ", e);
        }
        // This is true only when the update changed at least one row. An older or equal
        // GlobalTime, or a parse failure, gives false.
        return isRecordAffected;
    }

    /**
     * Function to set values in Content value for WaterMeasurements table
     */
    private ContentValues insertWaterMeasurementDetails(WaterMeasurements objWaterMeas) {
        ContentValues waterValues = new ContentValues();
        waterValues.put("UserId", Constants.USER_ID);

        // This stays empty when MeasurementDate does not parse, and that empty value is what is
        // stored.
        String strDateTime = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
        Date measureDate;
        try {
            measureDate = formatter.parse(objWaterMeas.getMeasurementDate());
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strDateTime = formatter.format(measureDate);
        } catch (ParseException e) {
            log.error("insertWaterMeasurementDetails() - ", e);
        }
        // MeasurementDate is stored space-separated, the form the date lookup in
        // insertWaterMeasurement queries with.
        waterValues.put("MeasurementDate", strDateTime);

        waterValues.put("WaterConsumed_ltr", objWaterMeas.getWaterConsumed_ltr());
        waterValues.put("WaterConsumed_floz", objWaterMeas.getWaterConsumed_floz());
        waterValues.put("IncludeInGraph", objWaterMeas.isIncludeInGraph());
        waterValues.put("IsAddedManually", objWaterMeas.isAddedManually());
        waterValues.put("IsUpdatedManually", objWaterMeas.isUpdatedManually());
        waterValues.put("DeviceId", objWaterMeas.getDeviceId());
        waterValues.put("WaterDetails", objWaterMeas.getWaterDetails());
        waterValues.put("CreatedDate", objWaterMeas.getCreatedDate());
        waterValues.put("UpdatedDate", objWaterMeas.getUpdatedDate());
        waterValues.put("Revision", objWaterMeas.getRevision());
        waterValues.put("DeletedDate", objWaterMeas.getDeletedDate());

        waterValues.put("Comment", objWaterMeas.getComment());
        waterValues.put("IsDeleted", objWaterMeas.isDeleted());
        // Unlike the other tables, GlobalTime is stored here without being cut to 19 characters.
        waterValues.put("GlobalTime", objWaterMeas.getGlobalTime());
        waterValues.put("Source", objWaterMeas.getSource());
        waterValues.put("UpdatedSource", objWaterMeas.getUpdatedSource());

        return waterValues;
    }

}
