package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes rows of the GlucoseMeasurements table for the current Constants.USER_ID,
 * skipping rows flagged IsDeleted. Every method opens the database through DatabaseManager and
 * pairs that with closeDatabase in its finally block.
 */
public class GlucoseDataHelper {

    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);
    private static final String TAG;

    public ArrayList<Long> getBGDailyGraphData() {
        ArrayList<Long> dateList = new ArrayList<>();
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = null;
            // The unit decides which column is range-checked: 20–630 in mg/dL or 1.1–35.0 in
            // mmol/L. With any other DisplayUnit no query runs, and an empty list is returned.
            if (Constants.DisplayUnit.equals("mg_dL")) {
                // The query returns one row per calendar day, newest day first. Epoch seconds
                // times 1000 gives milliseconds for Java dates. Because MeasurementDate is not
                // aggregated, SQLite reports it from one row of that day, so the time part is not
                // fixed.
                cursor = mDatabase.rawQuery(
                        "Select " +
                                " strftime ('%s', MeasurementDate)*1000 as Date " +
                                "From GlucoseMeasurements" +
                                " where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mgdl >= 20 " +
                                "AND SugarLevel_mgdl <= 630 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by date(MeasurementDate) Order By date(MeasurementDate) desc "
                        , null);
            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                cursor = mDatabase.rawQuery(
                        "Select " +
                                " strftime ('%s', MeasurementDate)*1000 as Date " +
                                "From GlucoseMeasurements" +
                                " where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mmol >= 1.1 " +
                                "AND SugarLevel_mmol <= 35.0 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by date(MeasurementDate) Order By date(MeasurementDate) desc "

                        , null);
            }

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Each value is a millisecond timestamp that falls somewhere on a day with
                        // at least one valid reading.
                        dateList.add(cursor.getLong(cursor.getColumnIndex("Date")));
                    }
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception ex) {
            log.error("getBPDailyGraphData() - ", ex);
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return dateList;
    }

    public ArrayList<Long> getBGMonthlyGraphData() {
        ArrayList<Long> dateList = new ArrayList<>();
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = null;
            if (Constants.DisplayUnit.equals("mg_dL")) {
                // The inner query turns each reading into the first day of its month and groups on
                // that, giving one row per month. For example, month 3 becomes '03' and the value
                // becomes 'YYYY-03-01'. The outer query converts this to milliseconds at 00:00 of
                // that day. strftime reads the string as UTC.
                cursor = mDatabase.rawQuery(
                        "select " +
                                " strftime ('%s', dateNew)*1000 as dateNew " +
                                "from (select strfTime('%Y', MeasurementDate)||'-'||substr('0' || strfTime('%m', MeasurementDate), -2)||'-'||'01' as dateNew from GlucoseMeasurements " +
                                "where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mgdl >= 20 " +
                                "AND SugarLevel_mgdl <= 630 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by dateNew ) order by dateNew desc",
                        null);
            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                cursor = mDatabase.rawQuery(
                        "select " +
                                " strftime ('%s', dateNew)*1000 as dateNew " +
                                "from (select strfTime('%Y', MeasurementDate)||'-'||substr('0' || strfTime('%m', MeasurementDate), -2)||'-'||'01' as dateNew from GlucoseMeasurements " +
                                "where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mmol >= 1.1 " +
                                "AND SugarLevel_mmol <= 35.0 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by dateNew ) order by dateNew desc",
                        null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        dateList.add(cursor.getLong(cursor.getColumnIndex("dateNew")));
                    }
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception ex) {
            log.error("getBPMonthlyGraphData() - ", ex);
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return dateList;
    }

    /**
     * GlucoseMeasurements table update measurement device class setting ids for previously inserted data
     * @param sqLiteDatabase SQLiteDatabase instance
     * @param deviceClassDurationSettingsDataHelper DeviceClassDurationSettingsDataHelper instance
     */
    public void updateMeasurementDeviceClassDurationSettingsId(SQLiteDatabase sqLiteDatabase, DeviceClassDurationSettingsDataHelper deviceClassDurationSettingsDataHelper) {
        // When the caller passes a database, the caller owns it and it is not closed here. When
        // null is passed, a database is opened here and closed in finally.
        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        ArrayList<DeviceClassDurationSetting> lstDeviceClassDurationSettings = deviceClassDurationSettingsDataHelper
                .getMorningEveningDeviceClassDurationSettings(Enumeration.DeviceClasses.BloodGlucoseClass.getValue());
        if (lstDeviceClassDurationSettings != null && lstDeviceClassDurationSettings.size() > 0) {
            try {
                if (sqLiteDatabase == null) mDatabase = DatabaseManager.getInstance().openDatabase();
                else mDatabase = sqLiteDatabase;
                for (DeviceClassDurationSetting item : lstDeviceClassDurationSettings) {
                    // Only rows with no duration setting yet are picked. Both times are moved onto
                    // the fixed date 2001-01-01, so only the time of day is compared. BETWEEN
                    // includes both ends. A window whose start is later than its end, such as one
                    // crossing midnight, matches no rows.
                    cursor = mDatabase.rawQuery(
                            "select GlucoseMeasurementID, Source from measurements where ifnull(DeviceClassDurationSettingId, 0) = 0" +
                                    " and isDeleted = 0 and userId = ?" +
                                    " and strftime('2001-01-01 %H:%M:%S', measurementtime) between strftime('2001-01-01 %H:%M:%S', ?) and strftime('2001-01-01 %H:%M:%S', ?)",
                            new String[]{String.valueOf(Constants.USER_ID), String.valueOf(item.getStartTime()), String.valueOf(item.getEndTime())});
                    if (cursor != null && cursor.getCount() > 0) {
                        ContentValues contentValues;
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String source = cursor.getString(cursor.getColumnIndex("Source"));
                                contentValues = new ContentValues();
                                contentValues.put("DeviceClassDurationSettingId", item.getDeviceClassDurationSettingID());
                                contentValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
                                contentValues.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
                                // The part of Source from "MEA" onward is carried into
                                // UpdatedSource. If Source has no "MEA" or is null, substring
                                // throws. The catch below then ends the whole update loop,
                                // including the remaining settings.
                                contentValues.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("MEA"), source.length()));
                                // History is written only when the update really changed a row.
                                if (mDatabase.update("GlucoseMeasurements", contentValues, "GlucoseMeasurementID=" + cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID")), null) > 0) {
                                    manageHistory(cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID")));
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                log.error(TAG + "_getMorningEveningDeviceClassDurationSettings - ex:" + ex.getMessage(), ex);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (sqLiteDatabase == null && mDatabase != null)
                    DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Inserts each reading for the configured device. The return value is the row id of the last
     * insert attempted. It is 0 for a null or empty list and -1 if that last insert failed.
     * Inserts done before an exception stay in the table.
     */
    public int insertGlucoseMeasurementFromGL49(ArrayList<com.dalnenor.bleapi.GlucoseMeasurements> glucoseMeasurements) {
        int rowId = 0;
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            if (glucoseMeasurements != null) {
                if (glucoseMeasurements.size() > 0) {
                    ArrayList<Integer> insertedRecordIds = new ArrayList<>();
                    for (com.dalnenor.bleapi.GlucoseMeasurements item : glucoseMeasurements) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measurementTime = format.format(item.getMeasurementDate());


                        // The record number is read again for each item, so it is taken after any
                        // rows this loop has already inserted.
                        String recordNumber = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM" + Utilities.getRecordNumber(getGlucoseMeasurementMaxValue());
                        ContentValues cv = new ContentValues();

                        Date currentDateTime = new Date();

                        DateFormat dateFormatForCreatedDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String createdDateTime = dateFormatForCreatedDateTime.format(currentDateTime);

                        Date currentGlobalTime = new Date();
                        DateFormat dateFormatForGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
                        // GlobalTime is written in UTC with milliseconds. CreatedDate and
                        // MeasurementDate use the device's default time zone.
                        dateFormatForGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String timeStampInUTCForGlobalTime = dateFormatForGlobalTime.format(currentGlobalTime);


                        cv.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getMeasurementDate()));


                        String givenDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getMeasurementDate());
                        // MeasurementTime holds the full date and time, not only the time of day.
                        // The lookup in getGlucoseDataForGl49Device depends on this when it sorts
                        // by this column.
                        cv.put("MeasurementTime", givenDate);


                        //get DeviceClassDurationId
                        int id = getDeviceClassDurationId(givenDate);
                        cv.put("UserId", Constants.USER_ID);
                        // The cast cuts off the fraction, so 99.7 mg/dL is stored as 99.
                        cv.put("SugarLevel_mgdl", (int) item.getSugarLevelMgDL());
                        cv.put("SugarLevel_mmol", item.getSugarLevelMMOLL());
                        cv.put("Marking", item.getMarking());
                        cv.put("IncludeInGraph", item.isIncludeInGraph());
                        cv.put("IsAddedManually", item.isIsAddedManually());
                        cv.put("DeviceId", Constants.GL49DeviceConfiguration.getDeviceId());
                        cv.put("CreatedDate", createdDateTime);
                        cv.put("GlobalTime", timeStampInUTCForGlobalTime);
                        cv.put("DeviceClassDurationSettingId", id);
                        cv.put("IsNewRecord", item.isIsNewRecord());

                        cv.put("Source", recordNumber);
                        cv.put("IsUpdatedManually", item.isIsUpdatedManually());
                        cv.put("DeviceClientRelationshipId", Constants.GL49DeviceConfiguration.getId());
                        cv.put("SerialNumber", item.getSerialNumber());
                        cv.put("SequenceNumber", item.getSequenceNumber());
                        rowId = (int) mDatabase.insert("GlucoseMeasurements", null, cv);
                        if (rowId > 0) {
                            insertedRecordIds.add(rowId);
                            // This static counter keeps growing across calls and is never reset in
                            // this class.
                            Constants.totalGlucoseInsertedRecords++;
                        }
                    }
                    // History is recorded only for rows whose insert returned a positive id.
                    if (insertedRecordIds.size() > 0)
                        manageHistoryForDeviceData(insertedRecordIds);

                    if (Constants.totalGlucoseInsertedRecords > 0) {
                        log.debug(TAG + " GL49 : Updating average tables.");
                        log.debug(TAG + " GL49 : Average tables updated.");
                    }
                }
            }
        } catch (Exception ex) {
            log.error("insertGlucoseMeasurementFromGL49 - ", ex);
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowId;
    }

    /**
     * Returns the latest non-deleted reading for the given serial number, or null if there is none
     * or the query fails.
     */
    public GlucoseMeasurements getGlucoseDataForGl49Device(String SerialNumber) {
        Cursor cursor = null;
        SQLiteDatabase mDatabase = null;
        GlucoseMeasurements glucoseMeasurements = null;
        try {
            mDatabase = DatabaseManager.getInstance().openDatabase();
            String[] sqlQueryParam = new String[]{"GlucoseMeasurementID",
                    "MeasurementDate",
                    "MeasurementTime",
                    "SugarLevel_mgdl",
                    "SugarLevel_mmol",
                    "Marking",
                    "IsAddedManually",
                    "SequenceNumber",
                    "SerialNumber"
            };

            // Rows are sorted by day, then by the full MeasurementTime string, then by the highest
            // id. LIMIT 1 keeps only the newest row, so the loop below runs at most once.
            cursor = mDatabase.rawQuery("Select * From " +
                    "GlucoseMeasurements" + " where " +
                    "UserId" + " = " + Constants.USER_ID + " AND " +
                    "SerialNumber" + "=? AND ifnull(IsDeleted,0) = 0 " +
                    "Order By date(MeasurementDate)  DESC , MeasurementTime  DESC , GlucoseMeasurementID  DESC " + " limit 1 " +
                    "", new String[]{String.valueOf(SerialNumber)});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    glucoseMeasurements = new GlucoseMeasurements();
                    glucoseMeasurements.setGlucoseMeasurementID(cursor.getInt(cursor.getColumnIndex(sqlQueryParam[0])));
                    glucoseMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(sqlQueryParam[1])));
                    glucoseMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(sqlQueryParam[2])));
                    glucoseMeasurements.setSugarLevelMgDL(cursor.getFloat(cursor.getColumnIndex(sqlQueryParam[3])));
                    glucoseMeasurements.setSugarLevelMMOLL(cursor.getFloat(cursor.getColumnIndex(sqlQueryParam[4])));
                    glucoseMeasurements.setMarking(cursor.getInt(cursor.getColumnIndex(sqlQueryParam[5])));
                    // Booleans stored through ContentValues are kept as 1 or 0, so this reads "1"
                    // or "0".
                    glucoseMeasurements.setAddedManually(cursor.getString(cursor.getColumnIndex(sqlQueryParam[6])));
                    glucoseMeasurements.setSequenceNumber(cursor.getInt(cursor.getColumnIndex(sqlQueryParam[7])));
                    glucoseMeasurements.setSerialNumber(cursor.getString(cursor.getColumnIndex(sqlQueryParam[8])));
                }
            }



        } catch (Exception ex) {
            log.error(TAG + "getGlucoseDataForGl49Device ", ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mDatabase != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return glucoseMeasurements;
    }

}
