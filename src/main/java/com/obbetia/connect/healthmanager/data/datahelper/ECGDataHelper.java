/*
 * Stores, reads and soft-deletes ECG measurement rows in the local SQLite database and queues
 * changed rows in SynchronizationQueue, with helpers for the MeasurementMedicationRef, Medication
 * and DeviceClassDurationSettings tables. Methods that touch the database open it through
 * DatabaseManager.getInstance().openDatabase() and call closeDatabase() before a normal return,
 * and several open it again inside an outer open, for example insertEcgMeasurement calling
 * manageHistory. Inserts by insertEcgMeasurement and insertBM93ECGParseData, manual updates and
 * soft deletes are followed by manageHistory, which turns the whole row into JSON through
 * CommonDataHelper.getJSONString and queues it. Most queries select the current user through
 * Constants.USER_ID, and Source strings join Constants.APP_TYPE_AND_VERSION, a device id, an
 * abbreviation and a record number.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apart from the Context and the logger, state lives in the database or in static fields of
 * Constants such as USER_ID, categoryDate and the shared date formats, so two instances see and
 * change the same data.
 */
public class ECGDataHelper {
    /**
     * The column-name constants serve three roles at once: they are spliced into SQL text, used as
     * ContentValues keys and looked up by name with getColumnIndex, so a rename changes all three
     * together and must match the table schema.
     */
    public static final String TAB_NAME = "ECGMeasurements";
    public static final String TAB_ECGMeasurementID = "ECGMeasurementID";
    public static final String TAB_MeasurementDate = "MeasurementDate";
    public static final String TAB_MeasurementTime = "MeasurementTime";
    public static final String TAB_HeartRateBpm = "HeartRateBpm";
    public static final String TAB_IsRhythmDetected = "IsRhythmDetected";
    public static final String TAB_IsWaveFormDetected = "IsWaveFormDetected";
    public static final String TAB_IsPauseDetected = "IsPauseDetected";
    public static final String TAB_IsHeartRateFast = "IsHeartRateFast";
    public static final String TAB_IsHeartRateSlow = "IsHeartRateSlow";
    public static final String TAB_IsDisplayOk = "IsDisplayOk";
    public static final String TAB_IsErrorDisplayed = "IsErrorDisplayed";
    public static final String TAB_RawData = "RawData";
    public static final String TAB_UpdatedRawData = "UpdatedRawData";
    public static final String TAB_IncludeInGraph = "IncludeInGraph";
    public static final String TAB_IsAddedManually = "IsAddedManually";
    public static final String TAB_IsUpdatedManually = "IsUpdatedManually";
    public static final String TAB_DeviceId = "DeviceId";
    public static final String TAB_Comment = "Comment";
    public static final String TAB_CreatedDate = "CreatedDate";
    public static final String TAB_UpdatedDate = "UpdatedDate";
    public static final String TAB_DeletedDate = "DeletedDate";
    public static final String TAB_GlobalTime = "GlobalTime";
    public static final String TAB_IsDeleted = "IsDeleted";
    public static final String TAB_Source = "Source";
    public static final String TAB_UpdatedSource = "UpdatedSource";
    public static final String TAB_UserId = "UserId";
    public static final String TAB_Duration = "Duration";
    public static final String TAB_IsAfibDetected = "IsAfibDetected";
    private static final String TAG = ECGDataHelper.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ECGDataHelper.class);
    /**
     * Used by manageHistory, deleteMedicationRef and manageEcgMeasurementsHistory when calling
     * CommonDataHelper.getJSONString; manageMedicationRefHistory takes its own Context argument
     * instead.
     */
    private Context context = null;

    public ECGDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Uses the abbreviation "ECG", the marker that deleteECGMeasurementRecord and getUpdatedSource
     * later search for when they rebuild UpdatedSource.
     */
    public String getSource(String recordNumber) {
        return getSource(recordNumber, "ECG");
    }

    /**
     * Defaults the device part to Constants.APP_DEVICE_ID.
     */
    public String getSource(String recordNumber, String abbrivation) {
        return getSource(recordNumber, abbrivation, Constants.APP_DEVICE_ID);
    }

    public String getSource(String recordNumber, String abbrivation, String appDeviceId) {
        // Plain concatenation in the order prefix, device id, abbreviation, record number: for
        // record number "0005" and abbreviation "ECG" the result is Constants.APP_TYPE_AND_VERSION
        // + appDeviceId + "ECG0005". String.format writes a null argument as the text "null".
        return String.format("%s%s%s%s", Constants.APP_TYPE_AND_VERSION, appDeviceId, abbrivation, recordNumber);
    }

    public String getUpdatedSource(String source) {
        return getUpdatedSource(source, "ECG");
    }

    /**
     * Keeps the part of source from the first occurrence of the abbreviation to the end and puts
     * this app's type/version and Constants.APP_DEVICE_ID in front. A null or empty source, or one
     * without the abbreviation, comes back unchanged. If the old prefix itself contains the
     * abbreviation, the cut happens at that earlier point.
     */
    public String getUpdatedSource(String source, String abbrivation) {
        // Example: source "AB12ECG0005" with abbreviation "ECG" keeps "ECG0005" and returns
        // Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ECG0005".
        if (!TextUtils.isEmpty(source) && source.contains(abbrivation))
            return String.format("%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, source.substring(source.indexOf(abbrivation), source.length()));

        return source;
    }

    /**
     * Looks up the DeviceClassDurationSettings row with id d and IsDeleted exactly 0 and returns
     * the time part of its StartTime as HH:mm:ss; with no such row the default "00:00:00" is
     * returned. Only the first row of the result is read, and the Duration column is fetched but
     * not used.
     */
    public String getDayDurationTime(int d) {
        String startTime = "00:00:00";
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{TAB_Duration, "StartTime"};

        // d is an int, so concatenating it puts only digits into the selection. Because the test
        // is IsDeleted=0 rather than ifnull, a row whose IsDeleted is NULL is not found here.
        Cursor cursor = sqLiteDatabase.query("DeviceClassDurationSettings", columns, "DeviceClassDurationSettingId" + "=" + d + " AND " + TAB_IsDeleted + "=0", null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String testTime = cursor.getString(cursor.getColumnIndex(columns[1]));
            // StartTime is stored as a full yyyy-MM-dd'T'HH:mm:ss timestamp; the date part is
            // dropped when reformatted below, so a stored time of 06:30:00 yields "06:30:00"
            // whatever its date.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date time = null;
            try {
                time = inputFormat.parse(testTime);
            } catch (ParseException e) {
                this.log.error(TAG, "getDayDurationTime()", e);
                log.error("getDayDurationTime() - ", e);
            }
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            startTime = hourFormat.format(time);
        }

        // Closing happens whether or not a row matched, and the cursor is released before
        // closeDatabase balances the open at the top of the method.
        if (cursor != null) {
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return startTime;
    }

    /**
     * -1 is the value meaning no LIMIT clause, so this returns every live row of the current user.
     */
    public ArrayList<ECGMeasurements> getECGData() {
        return getECGData(-1);
    }

    public ArrayList<ECGMeasurements> getECGData(int upto) {
        // Restricts to Constants.USER_ID and treats a NULL IsDeleted as 0, so rows never marked
        // either way count as live.
        String strSelection = TAB_UserId
                + " = " + Constants.USER_ID
                + " and ifnull(" + TAB_IsDeleted + ","
                + "0) = 0";

        ArrayList<ECGMeasurements> arECGMeasurementsList = getECGData(strSelection, upto);
        return arECGMeasurementsList;
    }

    /**
     * Runs the caller's WHERE text verbatim, so strSelection must be a complete condition over
     * ECGMeasurements columns. Rows come newest first: by calendar day of MeasurementDate, then
     * MeasurementTime, then the higher ECGMeasurementID to break ties. A positive upto such as 5
     * appends " limit 5 "; -1 adds no limit. The returned list is never null: it starts empty and
     * stays empty when no row matches.
     */
    public ArrayList<ECGMeasurements> getECGData(String strSelection, int upto) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<ECGMeasurements> arECGMeasurementsList = new ArrayList<>();

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // RawData is not selected here, only UpdatedRawData, so items from this method carry
            // no RawData.
            StringBuilder query = new StringBuilder("Select "
                    + TAB_ECGMeasurementID
                    + ","
                    + TAB_MeasurementDate
                    + ","
                    + TAB_MeasurementTime
                    + ","
                    + TAB_HeartRateBpm
                    + ","
                    + TAB_IsAddedManually
                    + ","
                    + TAB_IsHeartRateSlow
                    + ","
                    + TAB_IsHeartRateFast
                    + ","
                    + TAB_IsDisplayOk
                    + ","
                    + TAB_IsRhythmDetected
                    + ","
                    + TAB_IsPauseDetected
                    + ","

                    + TAB_Comment
                    + ","

                    + TAB_DeviceId
                    + ","
                    + TAB_UserId

                    + ","
                    + TAB_Duration
                    + ","
                    + TAB_IsAfibDetected
                    + ","
                    + TAB_UpdatedRawData

                    + " From " + TAB_NAME + " where "
                    + (TextUtils.isEmpty(strSelection) ? "" : strSelection)
                    + " Order By date(" + TAB_MeasurementDate
                    + ") desc"
                    + ", "
                    + TAB_MeasurementTime + " desc"
                    + ", " + TAB_ECGMeasurementID + " desc "
                    + ((upto != -1) ? " limit " + upto + " " : ""));
            cursor = db.rawQuery(query.toString(), null);
            // The getCount() check skips empty results; moveToNext starts from before the first
            // row, so the loop visits each row once.
            if (cursor != null && cursor.getCount() > 0) {
                arECGMeasurementsList = new ArrayList<ECGMeasurements>();
                while (cursor.moveToNext()) {
                    ECGMeasurements item = new ECGMeasurements();
                    item.setECGMeasurementID(cursor.getInt(cursor
                            .getColumnIndex(TAB_ECGMeasurementID)));
                    item.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(TAB_MeasurementDate)));
                    item.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(TAB_MeasurementTime)));
                    item.setHeartRateBpm(cursor.getInt(cursor
                            .getColumnIndex(TAB_HeartRateBpm)));
                    // The integer column becomes a boolean only when it equals 1; 0 or any other
                    // number gives false. The other Is* flags are passed on as raw ints.
                    item.setAddedManually(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsAddedManually)) == 1);
                    item.setIsHeartRateSlow(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsHeartRateSlow)));
                    item.setIsHeartRateFast(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsHeartRateFast)));
                    item.setIsDisplayOk(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsDisplayOk)));
                    item.setIsRhythmDetected(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsRhythmDetected)));
                    item.setIsPauseDetected(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsPauseDetected)));
                    item.setComment(cursor.getString(cursor
                            .getColumnIndex(TAB_Comment)));
                    item.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(TAB_DeviceId)));

                    item.setUserId(cursor.getInt(cursor
                            .getColumnIndex(TAB_UserId)));

                    item.setDuration(cursor.getInt(cursor
                            .getColumnIndex(TAB_Duration)));

                    item.setIsAfibDetected(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsAfibDetected)));
                    item.setUpdatedRawData(cursor.getString(cursor
                            .getColumnIndex(TAB_UpdatedRawData)));
                    arECGMeasurementsList.add(item);
                }
            }

        } catch (Exception e) {
            // A failure part-way through the loop is logged and the rows added before it are still
            // returned, so a caller cannot tell a failed query from a short or empty one.
            log.error(TAG + "getECGData() ", e);
        } finally {
            // The cursor is closed before closeDatabase, and both are released on success and on
            // failure alike.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arECGMeasurementsList;
    }

    /**
     * Same newest-first ordering and limit rule as getECGData, but fixed to the current user's
     * live rows whose DeviceId is Enumeration.Device.BM93 or BM96. isRawDataRequired adds RawData
     * and UpdatedRawData to both the SELECT and the item; without it those fields stay unset.
     * Returns an empty list, never null, when nothing matches.
     */
    public ArrayList<ECGMeasurements> getEcgDataWithEcgCurve(int limit, boolean isRawDataRequired) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<ECGMeasurements> arECGMeasurementsList = new ArrayList<>();

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // The raw columns are spliced in between DeviceId and UserId only when requested. The
            // read below tests the same flag; reading them without selecting them would make
            // getColumnIndex return -1 and the getString call throw.
            StringBuilder query = new StringBuilder("Select "
                    + TAB_ECGMeasurementID
                    + ","
                    + TAB_MeasurementDate
                    + ","
                    + TAB_MeasurementTime
                    + ","
                    + TAB_HeartRateBpm
                    + ","
                    + TAB_IsHeartRateSlow
                    + ","
                    + TAB_IsHeartRateFast
                    + ","
                    + TAB_IsDisplayOk
                    + ","
                    + TAB_IsRhythmDetected
                    + ","
                    + TAB_IsPauseDetected
                    + ","
                    + TAB_IsAddedManually
                    + ","
                    + TAB_Comment
                    + ","
                    + TAB_DeviceId
                    + ((isRawDataRequired) ? "," + TAB_RawData + ","
                    + TAB_UpdatedRawData : "")
                    + ","
                    + TAB_UserId
                    + ","
                    + TAB_Duration
                    + ","
                    + TAB_IsAfibDetected
                    + " From " + TAB_NAME + " where "
                    + TAB_UserId
                    + " = "
                    + Constants.USER_ID
                    + " and ifnull("
                    + TAB_IsDeleted
                    + ","
                    + "0) = 0 "
                    + " and "
                    + TAB_DeviceId
                    + " In "
                    + " ("
                    + Enumeration.Device.BM93.getValue()
                    + ","
                    + Enumeration.Device.BM96.getValue()
                    + ") "
                    + " Order By date("
                    + TAB_MeasurementDate
                    + ") desc, "
                    + TAB_MeasurementTime
                    + " desc, "
                    + TAB_ECGMeasurementID
                    + " desc "
                    + ((limit != -1) ? " limit " + limit + " " : ""));
            cursor = db.rawQuery(query.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                arECGMeasurementsList = new ArrayList<ECGMeasurements>();
                while (cursor.moveToNext()) {
                    ECGMeasurements item = new ECGMeasurements();
                    item.setECGMeasurementID(cursor.getInt(cursor
                            .getColumnIndex(TAB_ECGMeasurementID)));
                    item.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(TAB_MeasurementDate)));
                    item.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(TAB_MeasurementTime)));
                    item.setHeartRateBpm(cursor.getInt(cursor
                            .getColumnIndex(TAB_HeartRateBpm)));
                    item.setIsHeartRateSlow(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsHeartRateSlow)));
                    item.setIsHeartRateFast(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsHeartRateFast)));
                    item.setIsDisplayOk(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsDisplayOk)));
                    item.setIsRhythmDetected(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsRhythmDetected)));
                    item.setIsPauseDetected(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsPauseDetected)));
                    item.setAddedManually(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsAddedManually)) == 1);
                    item.setComment(cursor.getString(cursor
                            .getColumnIndex(TAB_Comment)));
                    item.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(TAB_DeviceId)));
                    // Mirrors the optional SELECT columns, so the flag here and in the query
                    // always have the same value.
                    if (isRawDataRequired) {
                        item.setRawData(cursor.getString(cursor
                                .getColumnIndex(TAB_RawData)));
                        item.setUpdatedRawData(cursor.getString(cursor
                                .getColumnIndex(TAB_UpdatedRawData)));
                    }
                    item.setUserId(cursor.getInt(cursor
                            .getColumnIndex(TAB_UserId)));
                    item.setDuration(cursor.getInt(cursor
                            .getColumnIndex(TAB_Duration)));
                    item.setIsAfibDetected(cursor.getInt(cursor
                            .getColumnIndex(TAB_IsAfibDetected)));
                    arECGMeasurementsList.add(item);
                }
            }

        } catch (Exception e) {
            log.error(TAG + "getECGData() ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arECGMeasurementsList;
    }

    /**
     * Returns each distinct calendar day, as yyyy-MM-dd from strftime, on which the given user has
     * a live ECG row. strftime gives NULL for text it cannot read as a date, and those rows are
     * dropped by the isEmpty check. No ORDER BY is given, so the days come in whatever order
     * SQLite produces.
     */
    public ArrayList<String> getECGDatesForDiary(int userId) {
        ArrayList<String> arECGDates = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String strQuery = "SELECT DISTINCT strftime('%Y-%m-%d',"
                + TAB_MeasurementDate + ") FROM "
                + TAB_NAME + " where " + TAB_UserId
                + " = " + "'" + userId + "'"
                + " and ifnull(" + TAB_IsDeleted + ",0) = 0";
        Cursor cursorFetch = db.rawQuery(strQuery, null);

        // With a null cursor the database is still closed and an empty list returned.
        if (cursorFetch != null) {
            if (cursorFetch.getCount() > 0) {
                if (cursorFetch.moveToFirst()) {
                    do {
                        if (!TextUtils.isEmpty(cursorFetch.getString(0)))
                            arECGDates.add(cursorFetch.getString(0));

                    } while (cursorFetch.moveToNext());
                }
            }

            cursorFetch.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return arECGDates;
    }

    /**
     * Returns 0 without writing when a live row with the same user, date text, time text and heart
     * rate already exists; otherwise the result of insertEcgMeasurement. The check uses the
     * object's getUserId(), while the stored row always gets Constants.USER_ID, so the two agree
     * only when the caller sets them equal.
     */
    public int insertECGMeasurementDetailManually(ECGMeasurements ecgMeasurementDetail) {
        if (checkForDuplicateByUserId(ecgMeasurementDetail.getUserId(), ecgMeasurementDetail.getMeasurementDate(), ecgMeasurementDetail.getMeasurementTime(), ecgMeasurementDetail.getHeartRateBpm()) > 0)
            return 0;
        return insertEcgMeasurement(ecgMeasurementDetail);
    }

    /**
     * Stamps CreatedDate and GlobalTime from one Date, copies the measurement into ContentValues,
     * inserts it and, on success, records the measurement date in Constants.categoryDate and
     * queues the new row through manageHistory. Returns the new row id, -1 when
     * SQLiteDatabase.insert fails, and 0 when an exception is thrown before the insert.
     */
    private int insertEcgMeasurement(ECGMeasurements ecgMeasurement) {
        SQLiteDatabase db = null;
        int id = 0;
        try {
            Date date = new Date();
            // Replaces the shared static Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC with a
            // seconds-precision UTC pattern; from then on, other code that formats with that
            // field, such as insertBM93ECGParseData, gets the same pattern.
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC = new Constants.SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            // CreatedDate uses the local-time Constants.DATE_FORMAT_YYYYMMDD_HHMMSS and GlobalTime
            // the UTC format, both from the same Date, so they name one instant in two zones.
            ecgMeasurement.setCreatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date));
            ecgMeasurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date));
            ContentValues contentValues = new ContentValues();
            // The stored owner is Constants.USER_ID, whatever user id the object carries.
            contentValues.put(TAB_UserId, Constants.USER_ID);
            contentValues.put(TAB_MeasurementDate, ecgMeasurement.getMeasurementDate());
            contentValues.put(TAB_MeasurementTime, ecgMeasurement.getMeasurementTime());
            contentValues.put(TAB_HeartRateBpm, ecgMeasurement.getHeartRateBpm());
            contentValues.put(TAB_IsRhythmDetected, ecgMeasurement.getIsRhythmDetected());
            contentValues.put(TAB_IsWaveFormDetected, ecgMeasurement.getIsWaveFormDetected());
            contentValues.put(TAB_IsPauseDetected, ecgMeasurement.getIsPauseDetected());
            contentValues.put(TAB_IsHeartRateFast, ecgMeasurement.getIsHeartRateFast());
            contentValues.put(TAB_IsHeartRateSlow, ecgMeasurement.getIsHeartRateSlow());
            contentValues.put(TAB_IsDisplayOk, ecgMeasurement.getIsDisplayOk());
            contentValues.put(TAB_IsErrorDisplayed, ecgMeasurement.getIsErrorDisplayed());
            // RawData, UpdatedRawData, DeletedDate and UpdatedSource are only written when
            // non-empty, so an empty or null value leaves the column at its schema default instead
            // of storing an empty string.
            if (!TextUtils.isEmpty(ecgMeasurement.getRawData())) {
                contentValues.put(TAB_RawData, ecgMeasurement.getRawData());
            }
            if (!TextUtils.isEmpty(ecgMeasurement.getUpdatedRawData())) {
                contentValues.put(TAB_UpdatedRawData, ecgMeasurement.getUpdatedRawData());
            }
            // New rows are put in the graph; getECGOverViewGraphData selects only rows with
            // IncludeInGraph=1, and a Boolean put into ContentValues is stored as 1 or 0.
            contentValues.put(TAB_IncludeInGraph, true);
            contentValues.put(TAB_IsAddedManually, ecgMeasurement.isAddedManually());
            contentValues.put(TAB_IsUpdatedManually, ecgMeasurement.isUpdatedManually());
            contentValues.put(TAB_DeviceId, ecgMeasurement.getDeviceId());
            contentValues.put(TAB_Comment, ecgMeasurement.getComment());
            contentValues.put(TAB_CreatedDate, ecgMeasurement.getCreatedDate());
            contentValues.put(TAB_UpdatedDate, ecgMeasurement.getUpdatedDate());
            contentValues.put(TAB_IsDeleted, ecgMeasurement.isDeleted());
            if (!TextUtils.isEmpty(ecgMeasurement.getDeletedDate())) {
                contentValues.put(TAB_DeletedDate, ecgMeasurement.getDeletedDate());
            }
            contentValues.put(TAB_GlobalTime, ecgMeasurement.getGlobalTime());
            contentValues.put(TAB_Source, ecgMeasurement.getSource());
            contentValues.put(TAB_Duration, ecgMeasurement.getDuration());
            contentValues.put(TAB_IsAfibDetected, ecgMeasurement.getIsAfibDetected());
            if (!TextUtils.isEmpty(ecgMeasurement.getUpdatedSource())) {
                contentValues.put(TAB_UpdatedSource, ecgMeasurement.getUpdatedSource());
            }
            db = DatabaseManager.getInstance().openDatabase();
            // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as a
            // stored row and triggers the follow-up steps.
            id = (int) db.insert(TAB_NAME, null, contentValues);
            if (id > 0) {
                // categoryDate is a static in Constants shared with other code; it is set to the
                // inserted measurement's date before the row is queued.
                Constants.categoryDate = ecgMeasurement.getMeasurementDate();
                manageHistory(id);
            }
        } catch (Exception e) {
            this.log.error(TAG + "_insertWaterMeasurement : ", e);
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return id;
    }

    /**
     * Counts the current user's live rows whose day falls between the day of oldestDateTime and
     * the day of lastSyncDateTime, both ends inclusive; with no lastSyncDateTime the upper bound
     * is now. oldestDateTime must be at least 16 characters, since its first 16 are kept; a
     * shorter value throws inside the try and yields 0. A null oldestDateTime becomes an empty
     * string, strftime turns that into NULL, BETWEEN matches nothing and the count is 0.
     */
    public int getECGDataCount(String oldestDateTime, String lastSyncDateTime) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int total_rows = 0;
        String strQuery;
        String[] queryArgs;
        String strOldestDate;
        try {
            if (oldestDateTime != null)
                strOldestDate = oldestDateTime.substring(0, 16);
            else
                strOldestDate = "";
            if (lastSyncDateTime != null && !lastSyncDateTime.equals("")) {
                // Both bounds and the column are reduced to yyyy-MM-dd by strftime, so the time of
                // day does not matter: a row late on the lastSyncDateTime day still counts, as
                // BETWEEN includes its ends. The bounds are bound as arguments, not concatenated.
                strQuery = "SELECT " + TAB_ECGMeasurementID + " FROM "
                        + TAB_NAME + " where ifNull(" + TAB_IsDeleted + ", 0)=0 And "
                        + TAB_UserId + " = " + Constants.USER_ID
                        + " And "
                        + " strftime(" + "'%Y-%m-%d',"
                        + TAB_MeasurementDate + ") between strftime" + "('%Y-%m-%d',"
                        + "?)" + " and strftime("
                        + "'%Y-%m-%d'," + "?)" + " "
                        + " order by "
                        + TAB_MeasurementDate;
                queryArgs = new String[]{strOldestDate, lastSyncDateTime};
            } else {
                // Without a sync time the row's day comes from date(MeasurementTime) instead of
                // MeasurementDate, and the upper bound is the current moment formatted by
                // Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.
                strQuery = "SELECT " + TAB_ECGMeasurementID + " FROM "
                        + TAB_NAME + " where ifNull(" + TAB_IsDeleted + ", 0)=0 And "
                        + TAB_UserId
                        + "= " + Constants.USER_ID
                        + " And "
                        + "date(" + TAB_MeasurementTime + ")"
                        + " between " + "strftime(" + "'%Y-%m-%d',"
                        + "?)" + " and " + " strftime("
                        + "'%Y-%m-%d'," + "?)"
                        + " order by "
                        + TAB_MeasurementDate;
                queryArgs = new String[]{strOldestDate, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date())};
            }
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery(strQuery, queryArgs);
            if (cursor != null) {
                // The count is the number of ids returned rather than a COUNT(*), so every
                // matching id is fetched to be counted.
                total_rows = cursor.getCount();
            }

        } catch (Exception e) {
            log.error(TAG + " getECGDataCount error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return total_rows;
    }

    /**
     * Returns at most one measurement: the current user's live row on the day of oldestDateTime or
     * on the day of lastSyncDateTime (today when that is null or empty) with the greatest
     * MeasurementTime. Returns null rather than an empty list when nothing matches, when a date
     * cannot be parsed, or on any other exception. A null oldestDateTime becomes an empty string,
     * which DATE_FORMAT_YYYYMMDD.parse rejects, so the result is null.
     */
    public ArrayList<ECGMeasurements> getECgPulseDataForDates(String oldestDateTime, String lastSyncDateTime, boolean isRawDataRequired) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<ECGMeasurements> arECGMeasurementsList = null;
        String strQuery;
        String strOldestDate;
        try {
            if (oldestDateTime != null)
                strOldestDate = oldestDateTime.substring(0, 16);
            else
                strOldestDate = "";
            // This comma-joined list is split back into names and handed to getEcgMeasurements,
            // which reads the fields by position in that array; adding or reordering a column here
            // must be matched there and in the copy of the same list in
            // SelectECGMeasurementsByDate.
            String selectColumn = TAB_ECGMeasurementID
                    + ","
                    + TAB_MeasurementDate
                    + ","
                    + TAB_MeasurementTime
                    + ","
                    + TAB_HeartRateBpm
                    + ((isRawDataRequired) ? "," + TAB_RawData + ","
                    + TAB_UpdatedRawData : "")
                    + ","
                    + TAB_Comment
                    + ","
                    + TAB_IsAddedManually
                    + ","
                    + TAB_IsRhythmDetected
                    + ","
                    + TAB_IsWaveFormDetected
                    + ","
                    + TAB_IsPauseDetected
                    + ","
                    + TAB_IsHeartRateFast
                    + ","
                    + TAB_IsHeartRateSlow
                    + ","
                    + TAB_IsDisplayOk
                    + ","
                    + TAB_IsErrorDisplayed
                    + ","
                    + TAB_Source
                    + ","
                    + TAB_UpdatedSource
                    + ","
                    + TAB_DeviceId
                    + ","
                    + TAB_UserId
                    + ","
                    + TAB_Duration
                    + ","
                    + TAB_IsAfibDetected;
            if (lastSyncDateTime != null && !lastSyncDateTime.equals("")) {
                // The two days are parsed and reformatted with Constants.DATE_FORMAT_YYYYMMDD and
                // written into the SQL as quoted literals, unlike getECGDataCount, which binds its
                // arguments. The OR takes rows from the two boundary days only, not the days in
                // between; MeasurementTime descending with limit 1 keeps the latest of them.
                strQuery = "SELECT "
                        + selectColumn
                        + " FROM "
                        + TAB_NAME
                        + " where ifNull("
                        + TAB_IsDeleted
                        + ", 0)=0 And "
                        + TAB_UserId
                        + " = "
                        + Constants.USER_ID
                        + " AND ( strfTime('%Y-%m-%d', "
                        + TAB_MeasurementDate
                        + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(strOldestDate))
                        + "') OR "
                        + " strfTime('%Y-%m-%d', "
                        + TAB_MeasurementDate
                        + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(lastSyncDateTime))
                        + "') "
                        + " )"
                        + "order by "
                        + TAB_MeasurementTime
                        + " desc limit 1";
            } else {
                // Same shape as the branch above, with today's date, formatted by
                // Constants.DATE_FORMAT_YYYYMMDD, as the second day.
                strQuery = "SELECT "
                        + selectColumn
                        + " FROM "
                        + TAB_NAME
                        + " where "
                        + "ifNull("
                        + TAB_IsDeleted
                        + ", 0)=0 "
                        + "And "
                        + TAB_UserId
                        + "= "
                        + Constants.USER_ID
                        + " AND ( strfTime('%Y-%m-%d', "
                        + TAB_MeasurementDate
                        + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(strOldestDate))
                        + "') "
                        + "OR "
                        + " strfTime('%Y-%m-%d', "
                        + TAB_MeasurementDate
                        + ") = "
                        + "strfTime('%Y-%m-%d'," + "'"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(new Date())
                        + "') "
                        + " ) order by " + TAB_MeasurementTime
                        + " desc limit 1";
            }
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery(strQuery, null);
            // Passes the flag used to build selectColumn, so the optional raw columns are read
            // exactly when they were selected.
            arECGMeasurementsList = getEcgMeasurements(cursor, selectColumn.split(","), isRawDataRequired);
        } catch (Exception e) {
            log.error(TAG + " getECgPulseDataForDates error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arECGMeasurementsList;
    }

    /**
     * Returns UpdatedRawData, not RawData, for the row with this id and user, even when the row is
     * soft-deleted. Gives "" when no row matches or the query fails, and null when the row exists
     * but the column is NULL, since Cursor.getString returns null for NULL.
     */
    public String getEcgRawData(int ECGMeasurementID, int userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String rawString = "";
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] columns = new String[]{TAB_UpdatedRawData};
            cursor = db.query(TAB_NAME, columns,
                    TAB_ECGMeasurementID + " = ? and " + TAB_UserId
                            + " = ? ", new String[]{String.valueOf(ECGMeasurementID), String.valueOf(userId)}, null, null,
                    null);
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                rawString = cursor.getString(cursor.getColumnIndex(TAB_UpdatedRawData));
            }
        } catch (Exception e) {
            log.error(TAG + " getEcgRawData error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rawString;
    }

    // selectColumns must list the columns in the order of the select column strings built by the callers
    private ArrayList<ECGMeasurements> getEcgMeasurements(Cursor cursor, String[] selectColumns, boolean isRawDataRequired) {
        // Returns null, not an empty list, for a null or empty cursor. Columns are looked up by
        // name through getColumnIndex, so only the order of names in selectColumns matters, not
        // the cursor's column order; that is why SelectECGMeasurementsByDate can pass a SELECT *
        // cursor.
        ArrayList<ECGMeasurements> arECGMeasurementsList = null;
        if (cursor != null && (cursor.getCount() > 0)) {
            arECGMeasurementsList = new ArrayList<ECGMeasurements>();
            while (cursor.moveToNext()) {
                ECGMeasurements item = new ECGMeasurements();
                item.setECGMeasurementID(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[0])));
                item.setMeasurementDate(cursor.getString(cursor
                        .getColumnIndex(selectColumns[1])));
                item.setMeasurementTime(cursor.getString(cursor
                        .getColumnIndex(selectColumns[2])));
                item.setHeartRateBpm(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[3])));
                // Index 4 is the first position after the fixed four. With raw data, indices 4 and
                // 5 are RawData and UpdatedRawData and Comment is at 6; without it Comment is at
                // 4. Each later field takes the next index, so the final IsAfibDetected is at 18
                // without raw data and at 20 with it.
                int i = 4;
                if (isRawDataRequired) {
                    item.setRawData(cursor.getString(cursor
                            .getColumnIndex(selectColumns[i++])));
                    item.setUpdatedRawData(cursor.getString(cursor
                            .getColumnIndex(selectColumns[i++])));
                }
                item.setComment(cursor.getString(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setAddedManually(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])) == 1);
                item.setIsRhythmDetected(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setIsWaveFormDetected(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setIsPauseDetected(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setIsHeartRateFast(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setIsHeartRateSlow(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setIsDisplayOk(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setIsErrorDisplayed(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setSource(cursor.getString(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setUpdatedSource(cursor.getString(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setDeviceId(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setUserId(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setDuration(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                item.setIsAfibDetected(cursor.getInt(cursor
                        .getColumnIndex(selectColumns[i++])));
                arECGMeasurementsList.add(item);
            }
        }
        return arECGMeasurementsList;
    }

    /**
     * Reduces dateTime to a day by parsing with Constants.DATE_FORMAT_YYYYMMDD_HHMMSS and
     * formatting with DATE_FORMAT_YYYYMMDD, then returns that user's live rows whose
     * MeasurementDate text starts with it, newest first. If the parse fails, the error is logged
     * and the caller's text is used unchanged as the prefix. Returns null when no row matches and
     * an empty list only when the query itself fails.
     */
    public ArrayList<ECGMeasurements> SelectECGMeasurementsByDate(
            String dateTime, int userId, boolean isRawDataRequired) {
        try {
            Date date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(dateTime);
            dateTime = Constants.DATE_FORMAT_YYYYMMDD.format(date);
        } catch (Exception e) {
            this.log.error(TAG + "_getTemperatureDataByDates ex-", e);
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<ECGMeasurements> arECGMeasurementsList = new ArrayList<>();

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // selectColumn is not sent to SQLite here; the query is SELECT *, and this list only
            // tells getEcgMeasurements which columns to read and in what order.
            String selectColumn = TAB_ECGMeasurementID
                    + ","
                    + TAB_MeasurementDate
                    + ","
                    + TAB_MeasurementTime
                    + ","
                    + TAB_HeartRateBpm
                    + ((isRawDataRequired) ? "," + TAB_RawData + ","
                    + TAB_UpdatedRawData : "")
                    + ","
                    + TAB_Comment
                    + ","
                    + TAB_IsAddedManually
                    + ","
                    + TAB_IsRhythmDetected
                    + ","
                    + TAB_IsWaveFormDetected
                    + ","
                    + TAB_IsPauseDetected
                    + ","
                    + TAB_IsHeartRateFast
                    + ","
                    + TAB_IsHeartRateSlow
                    + ","
                    + TAB_IsDisplayOk
                    + ","
                    + TAB_IsErrorDisplayed
                    + ","
                    + TAB_Source
                    + ","
                    + TAB_UpdatedSource
                    + ","
                    + TAB_DeviceId
                    + ","
                    + TAB_UserId
                    + ","
                    + TAB_Duration
                    + ","
                    + TAB_IsAfibDetected;

            // The day is bound as a LIKE pattern with a trailing %, so it matches any
            // MeasurementDate text beginning with that day; userId is an int concatenated into the
            // text.
            cursor = db.rawQuery("Select * From " + TAB_NAME + " where "
                    + TAB_UserId + " = " + userId + " and "
                    + TAB_MeasurementDate + " LIKE ? and " + "ifnull("
                    + TAB_IsDeleted + "," + "0) = 0"
                    + " Order By date(" + TAB_MeasurementDate
                    + ") desc, " + TAB_MeasurementTime + " desc", new String[]{dateTime + "%"});
            arECGMeasurementsList = getEcgMeasurements(cursor, selectColumn.split(","), isRawDataRequired);
        } catch (Exception e) {
            log.error(TAG + " SelectECGMeasurementsByDate error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arECGMeasurementsList;
    }

    /**
     * Finds which Morning or Evening setting of the current user's DeviceClassId 1 covers the hour
     * of measurementTime and returns its DeviceClassDurationSettingId, or 0 when none covers it or
     * no settings exist. Rows whose Duration is any other value are skipped. A ParseException from
     * measurementTime or from a stored time reaches the caller.
     */
    public int getDeviceClassDurationId(String measurementTime, String[] strAm_pm)
            throws ParseException {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat hourFormat;
        // The input pattern follows Constants.TIME_FORMAT: "HH:mm" for "24-hours", otherwise
        // "hh:mm a" with an AM/PM marker.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            hourFormat = new SimpleDateFormat(
                    "hh:mm a", Locale.getDefault());
        }
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        // strAm_pm replaces the locale's markers, so the 12-hour parse accepts the caller's
        // labels; by DateFormatSymbols rules index 0 is AM and index 1 is PM. In 24-hour mode the
        // pattern has no marker and the array has no effect.
        dfs.setAmPmStrings(strAm_pm);
        hourFormat.setDateFormatSymbols(dfs);

        Date time = (hourFormat.parse(measurementTime));
        // Reformatting as HH:mm:ss turns a 12-hour reading into a 0 to 23 hour: "07:45 PM" gives
        // "19:45:00" and hour 19.
        hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String hour_String = hourFormat.format(time);

        int hour = Integer.parseInt(hour_String.split(":")[0]);

        Cursor cursor = db.query(
                "DeviceClassDurationSettings",
                new String[]{"StartTime",
                        "EndTime",
                        "DeviceClassDurationSettingId",
                        TAB_Duration},
                TAB_UserId + "=?" + " and "
                        + "DeviceClassId" + "=?"
                        + " AND " + TAB_IsDeleted + "=0",
                new String[]{Constants.USER_ID + "", "1"}, null,
                null, null, null);
        if (cursor.getCount() > 0) {
            int durationID = 0;
            cursor.moveToFirst();
            String strDuration;
            // Rows are scanned in query order and the first covering row wins.
            while (!cursor.isAfterLast()) {
                strDuration = cursor.getString(cursor
                        .getColumnIndex(TAB_Duration));
                if (strDuration.equals("Morning") || strDuration.equals("Evening")) {
                    String startTime = cursor.getString(cursor
                            .getColumnIndex("StartTime"));
                    String endTime = cursor.getString(cursor
                            .getColumnIndex("EndTime"));

                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date stTime = inputFormat.parse(startTime);
                    hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String strStTime = hourFormat.format(stTime);

                    inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date edTime = inputFormat.parse(endTime);
                    hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String strEdTime = hourFormat.format(edTime);

                    // Only hours are compared, with both ends inclusive: StartTime 18:00 and
                    // EndTime 23:59 give hours 18 through 23, so hour 19 selects this row. A
                    // window whose start hour is above its end hour, such as 22 to 5, matches no
                    // hour.
                    int startHour = Integer.parseInt(strStTime.split(":")[0]);
                    int endHour = Integer.parseInt(strEdTime.split(":")[0]);

                    if (hour >= startHour && hour <= endHour) {
                        durationID = cursor.getInt(cursor
                                .getColumnIndex("DeviceClassDurationSettingId"));
                        break;
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            return durationID;
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return 0;
    }

    /**
     * Returns the highest ECGMeasurementID in the whole table, including deleted rows and other
     * users, or 0 when the query fails. insertBM93ECGParseData derives each new Source from this
     * value.
     */
    public int getECGMeasurementMaxValue() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int id = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery(
                    "select max("
                            + TAB_ECGMeasurementID
                            + ") from "
                            + TAB_NAME,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            log.error(TAG + " getECGMeasurementMaxValue error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return id;
    }

    /**
     * Inserts caller-built values unless a live duplicate with the same user, date, time and heart
     * rate exists, returning 0 for a duplicate, otherwise the new id or -1 on failure. values must
     * hold UserId and HeartRateBpm: getAsInteger returns null for a missing key, and unboxing that
     * into the int parameters of checkForDuplicateByUserId throws. Unlike insertEcgMeasurement,
     * the row is not queued for synchronization here.
     */
    public int insertECGMeasurementRecord(ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // checkForDuplicateByUserId opens and closes the database again while this method still
        // holds its own open.
        int duplicate = checkForDuplicateByUserId(values.getAsInteger(TAB_UserId),
                values.getAsString(TAB_MeasurementDate),
                values.getAsString(TAB_MeasurementTime),
                values.getAsInteger(TAB_HeartRateBpm));
        int id = 0;
        if (duplicate == 0) {
            id = (int) db.insert(TAB_NAME, null, values);
        }
        DatabaseManager.getInstance().closeDatabase();

        return id;
    }

    /**
     * Queues with a resync value of 0.
     */
    public boolean manageHistory(int id) {
        return manageHistory(id, 0);
    }

    /**
     * Reads the full row with this id, turns the cursor into JSON through
     * CommonDataHelper.getJSONString and adds it to SynchronizationQueue with the current user,
     * the table name and the resync value. Returns true only when the queue insert yields a
     * positive row id; an exception is logged and gives false.
     */
    public boolean manageHistory(int id, int resync) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long rowsAffects = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery("Select * from " + TAB_NAME + " Where " + TAB_ECGMeasurementID + "=" + id, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put(TAB_UserId, Constants.USER_ID);
            contentValues.put("TableName", TAB_NAME);
            contentValues.put("RecordData", CommonDataHelper.getJSONString(context, cursor));
            contentValues.put("Resync", resync);
            rowsAffects = db.insert("SynchronizationQueue", null, contentValues);
        } catch (Exception e) {
            log.error(TAG + " manageHistory error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowsAffects > 0;
    }

    /**
     * Writes the editable fields to the row with the measurement's id, sets IncludeInGraph and
     * IsUpdatedManually to true, and queues the row through manageHistory when at least one row
     * changed. RawData, DeviceId, Source, IsDeleted, IsWaveFormDetected and IsErrorDisplayed keep
     * their stored values. UpdatedDate, GlobalTime and UpdatedSource are copied from the object as
     * they are, null included; getUpdatedSource can build the last one.
     */
    public int manullyUpdateECGMeasurementRecord(ECGMeasurements ecgmeasurements) {
        ContentValues values = new ContentValues();
        values.put(TAB_MeasurementDate, ecgmeasurements.getMeasurementDate());
        values.put(TAB_MeasurementTime, ecgmeasurements.getMeasurementTime());
        values.put(TAB_UpdatedDate, ecgmeasurements.getUpdatedDate());
        values.put(TAB_IsRhythmDetected, ecgmeasurements.getIsRhythmDetected());
        values.put(TAB_IsPauseDetected, ecgmeasurements.getIsPauseDetected());
        values.put(TAB_IsHeartRateFast, ecgmeasurements.getIsHeartRateFast());
        values.put(TAB_IsHeartRateSlow, ecgmeasurements.getIsHeartRateSlow());
        values.put(TAB_IsDisplayOk, ecgmeasurements.getIsDisplayOk());
        values.put(TAB_GlobalTime, ecgmeasurements.getGlobalTime());
        values.put(TAB_HeartRateBpm, ecgmeasurements.getHeartRateBpm());
        values.put(TAB_Comment, ecgmeasurements.getComment());
        values.put(TAB_IncludeInGraph, true);
        values.put(TAB_IsUpdatedManually, true);
        values.put(TAB_UpdatedSource, ecgmeasurements.getUpdatedSource());
        values.put(TAB_Duration, ecgmeasurements.getDuration());
        values.put(TAB_IsAfibDetected, ecgmeasurements.getIsAfibDetected());

        int affectedRows = updateECGMeasurementRecord(values, ecgmeasurements.getECGMeasurementID());
        if (affectedRows > 0) {
            manageHistory(ecgmeasurements.getECGMeasurementID());
        }
        return affectedRows;
    }

    /**
     * Updates by id alone, soft-deleted rows included, and returns the number of rows changed;
     * nothing is queued, so callers that need synchronization follow up with manageHistory, as
     * manullyUpdateECGMeasurementRecord does.
     */
    public int updateECGMeasurementRecord(ContentValues values, int id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int affectedRows = db.update(TAB_NAME, values, TAB_ECGMeasurementID + "=" + id, null);
        DatabaseManager.getInstance().closeDatabase();

        return affectedRows;
    }

    /**
     * Counts the current user's Medication rows whose IsDeleted equals 0; the comparison is plain
     * equality, so a NULL IsDeleted is not counted.
     */
    public int countMedicationRecords() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("Medication", new String[]{"MedicationId"}, TAB_UserId + "=?" + " AND "
                + TAB_IsDeleted + "=?", new String[]{Constants.USER_ID + "", "0"}, null, null, null);

        int totalCount = 0;
        if (cursor != null) {
            totalCount = cursor.getCount();

            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return totalCount;
    }

    /**
     * Returns a one-element list for the row with this id, or null when no row matches. The row is
     * returned even when soft-deleted, and the item's ECGMeasurementID, UserId and raw data stay
     * unset because those columns are not selected.
     */
    public ArrayList<ECGMeasurements> getSelectedMeasurement(int id) {
        ArrayList<ECGMeasurements> result = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String[] cols = {
                TAB_MeasurementDate,
                TAB_MeasurementTime,
                TAB_HeartRateBpm,
                TAB_Comment, TAB_Source,
                TAB_IsAddedManually,
                TAB_IsDisplayOk,
                TAB_IsHeartRateSlow,
                TAB_IsHeartRateFast,
                TAB_IsPauseDetected,
                TAB_IsRhythmDetected,
                TAB_IsWaveFormDetected,
                TAB_DeviceId,
                TAB_IsErrorDisplayed,
                TAB_Duration,
                TAB_IsAfibDetected};

        Cursor cursor = db.query(TAB_NAME, cols,
                TAB_ECGMeasurementID + "=?",
                new String[]{id + ""}, null, null, TAB_MeasurementTime
                        + " DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new ArrayList<ECGMeasurements>();
                ECGMeasurements ecData = new ECGMeasurements();
                ecData.setMeasurementDate(cursor.getString(cursor
                        .getColumnIndex(cols[0])));
                ecData.setMeasurementTime(cursor.getString(cursor
                        .getColumnIndex(cols[1])));
                ecData.setHeartRateBpm(cursor.getInt(cursor
                        .getColumnIndex(cols[2])));
                ecData.setComment(cursor.getString(cursor
                        .getColumnIndex(cols[3])));
                ecData.setSource(cursor.getString(cursor
                        .getColumnIndex(cols[4])));
                ecData.setAddedManually(cursor.getInt(cursor
                        .getColumnIndex(cols[5])) == 1);
                ecData.setIsDisplayOk(cursor.getInt(cursor
                        .getColumnIndex(cols[6])));
                ecData.setIsHeartRateSlow(cursor.getInt(cursor
                        .getColumnIndex(cols[7])));
                ecData.setIsHeartRateFast(cursor.getInt(cursor
                        .getColumnIndex(cols[8])));
                ecData.setIsPauseDetected(cursor.getInt(cursor
                        .getColumnIndex(cols[9])));
                ecData.setIsRhythmDetected(cursor.getInt(cursor
                        .getColumnIndex(cols[10])));
                ecData.setIsWaveFormDetected(cursor.getInt(cursor
                        .getColumnIndex(cols[11])));
                ecData.setDeviceId(cursor.getInt(cursor
                        .getColumnIndex(cols[12])));
                ecData.setIsErrorDisplayed(cursor.getInt(cursor
                        .getColumnIndex(cols[13])));
                ecData.setDuration(cursor.getInt(cursor
                        .getColumnIndex(cols[14])));
                ecData.setIsAfibDetected(cursor.getInt(cursor
                        .getColumnIndex(cols[15])));
                result.add(ecData);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Soft-deletes the row only when it exists with IsDeleted=0: marks it deleted, stamps
     * UpdatedDate and DeletedDate in local time and GlobalTime in UTC with milliseconds, rebuilds
     * UpdatedSource and queues the row through manageHistory. Returns the number of rows updated,
     * 0 when the id is missing or already deleted.
     */
    public int deleteECGMeasurementRecord(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int affectedRows = 0;
        Cursor cursor = db.query(TAB_NAME,
                new String[]{TAB_ECGMeasurementID, TAB_Source},
                TAB_ECGMeasurementID + "=? AND " + TAB_IsDeleted + "=0",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String oldSource = cursor.getString(cursor.getColumnIndex(TAB_Source));
                Date dateTime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createDate = dateFormat.format(dateTime);
                // Locale.US keeps the UTC stamp in ASCII digits on any device locale; the local
                // stamp uses the default locale.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = dateFormat.format(dateTime);
                // The record part is Source from its first "ECG" onwards, so Source must contain
                // "ECG"; otherwise indexOf returns -1 and substring throws. Example: Source
                // "AB12ECG0007" gives "ECG0007", and the new UpdatedSource is
                // Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ECG0007", the same
                // text getUpdatedSource builds.
                String recordNo = oldSource.substring(oldSource.indexOf("ECG"), oldSource.length());
                String newSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + recordNo;
                ContentValues values = new ContentValues();
                values.put(TAB_IsDeleted, 1);
                values.put(TAB_UpdatedDate, createDate);
                values.put(TAB_GlobalTime, globalTime);
                values.put(TAB_UpdatedSource, newSource);
                values.put(TAB_DeletedDate, createDate);
                affectedRows = db.update(TAB_NAME, values,
                        TAB_ECGMeasurementID + "=?", new String[]{String.valueOf(id)});

                // manageHistory runs while this method's database open is still held and reads the
                // row after the update, so the queued record is built from the updated values.
                manageHistory(id);
            }
            cursor.close();

        }
        DatabaseManager.getInstance().closeDatabase();
        return affectedRows;
    }

    /**
     * Queues one MeasurementMedicationRef row for synchronization: its JSON from
     * CommonDataHelper.getJSONString with the key "MeasurementID" renamed to "BPMeasurementId",
     * extended by the Source of the linked ECG measurement and of the linked Medication. Nothing
     * is queued when the reference row does not exist. This method uses its context argument, not
     * the field.
     */
    public void manageMedicationRefHistory(int id, Context context) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + id, null);
        String rawJson = CommonDataHelper.getJSONString(context, cursor);
        if (cursor != null && (cursor.getCount() > 0)) {
            // replaceAll takes a regular expression, but the quoted key has no special characters,
            // so every occurrence of the literal text is replaced.
            String newRawJson = rawJson.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
            cursor.moveToFirst();
            // MedicationId and the ECG id are read from the reference row before its cursor is
            // closed, since the cursor variable is reused for the next two lookups.
            int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));

            String query = "Select "
                    + TAB_Source
                    + " from "
                    + TAB_NAME
                    + " Where "
                    + TAB_ECGMeasurementID
                    + "="
                    + cursor.getInt(cursor.getColumnIndex(TAB_ECGMeasurementID));
            cursor.close();
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            // Each append drops the last character of the JSON and adds a comma, the key and the
            // value wrapped in backslash-escaped quotes, and a closing brace; for a Source of S1
            // the text ends with ,\"ECGMeasurementRecordSource\":\"S1\"} after this step.
            newRawJson = newRawJson.substring(0, newRawJson.length() - 1);
            newRawJson += ",";
            newRawJson = newRawJson
                    + "\\\""
                    + "ECGMeasurementRecordSource"
                    + "\\\":\\\""
                    + cursor.getString(cursor
                    .getColumnIndex(TAB_Source))
                    + "\\\"}";

            // This Medication lookup has no IsDeleted filter, unlike the one in
            // deleteMedicationRef.
            query = "Select "
                    + TAB_Source
                    + " from Medication"
                    + " Where MedicationId"
                    + "="
                    + medicationId;
            cursor.close();
            cursor = db.rawQuery(query,
                    null);
            cursor.moveToFirst();
            newRawJson = newRawJson.substring(0, newRawJson.length() - 1);
            newRawJson += ",";
            newRawJson = newRawJson
                    + "\\\""
                    + "MedicationRecordSource"
                    + "\\\":\\\""
                    + cursor.getString(cursor
                    .getColumnIndex(TAB_Source))
                    + "\\\"}";

            ContentValues values = new ContentValues();
            values.put(TAB_UserId, Constants.USER_ID);
            values.put("TableName", "MeasurementMedicationRef");
            // No Resync value is put, unlike manageHistory, so that column gets its schema
            // default.
            values.put("RecordData", newRawJson);
            db.insert("SynchronizationQueue", null, values);
        }
        // Closes whichever cursor is current: the Medication lookup after a match, or the empty
        // reference cursor otherwise.
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Highest MeasurementMedicationId across all rows of MeasurementMedicationRef, deleted ones
     * included; 0 when the query fails.
     */
    public int getMedicationRefMaxValue() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int id = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery(
                    "select max("
                            + "MeasurementMedicationId"
                            + ") from "
                            + "MeasurementMedicationRef",
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            log.error(TAG + " getMedicationRefMaxValue error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return id;
    }

    /**
     * Plain insert with no duplicate check and no queueing; returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public int insertMedicationRefRecord(ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int id = (int) db.insert("MeasurementMedicationRef", null, values);
        DatabaseManager.getInstance().closeDatabase();

        return id;
    }

    /**
     * Soft-deletes every live MeasurementMedicationRef row linked to this ECG measurement id, then
     * queues each updated row with its JSON extended by the Source of the linked Measurements row
     * and of the linked live Medication. All rows share one local stamp and one GlobalTime taken
     * before the loop. Nothing happens when no live row is linked.
     */
    public void deleteMedicationRef(int id) {
        String oldSource;
        String newSource;
        String globalTime;
        String recordNo;
        String query;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("MeasurementMedicationRef",
                new String[]{"MeasurementMedicationId", TAB_Source},
                TAB_ECGMeasurementID + "=? AND " + TAB_IsDeleted + "=0",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor != null && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            Date dateTime = new Date();
            // Same stamp formats as deleteECGMeasurementRecord: local time for UpdatedDate and
            // DeletedDate, UTC with milliseconds and Locale.US for GlobalTime.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String createDate = dateFormat.format(dateTime);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            globalTime = dateFormat.format(dateTime);
            do {
                // Each live row gets the UpdatedSource built from its own Source, from "MMR"
                // onwards. That Source must contain "MMR"; otherwise substring throws.
                oldSource = cursor.getString(cursor.getColumnIndex(TAB_Source));
                recordNo = oldSource.substring(oldSource.indexOf("MMR"), oldSource.length());
                newSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + recordNo;
                ContentValues values = new ContentValues();
                values.put(TAB_IsDeleted, 1);
                values.put(TAB_UpdatedDate, createDate);
                values.put(TAB_DeletedDate, createDate);
                values.put(TAB_GlobalTime, globalTime);
                values.put(TAB_UpdatedSource, newSource);
                // Each update is keyed by the row's own MeasurementMedicationId, so rows are
                // changed one at a time within the same scan.
                db.update("MeasurementMedicationRef", values, "MeasurementMedicationId=?",
                        new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")))});
            } while (cursor.moveToNext());
            cursor.close();
            // The rows just updated are found again by the measurement id and the GlobalTime.
            // GlobalTime carries milliseconds, so the pair picks out the rows changed by this call.
            Cursor curMedicationRef = db.query("MeasurementMedicationRef",
                    new String[]{"MeasurementMedicationId"},
                    TAB_ECGMeasurementID + "=? AND " + TAB_IsDeleted + "=1 AND "
                            + TAB_GlobalTime + "=?",
                    new String[]{String.valueOf(id), globalTime}, null, null, null);
            if (curMedicationRef != null) {
                if (curMedicationRef.getCount() > 0) {
                    curMedicationRef.moveToFirst();
                    while (!curMedicationRef.isAfterLast()) {
                        // The cursor variable, closed after the update loop, is reused for the
                        // full row of each queued reference.
                        cursor = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + curMedicationRef.getInt(curMedicationRef.getColumnIndex("MeasurementMedicationId")), null);
                        String rawJson = CommonDataHelper.getJSONString(context, cursor);
                        // medicationId stays 0 when the reference row is not found, and the
                        // Medication lookup below then searches for id 0.
                        int medicationId = 0;
                        if (cursor != null && (cursor.getCount() > 0)) {
                            rawJson = rawJson.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
                            cursor.moveToFirst();
                            medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
                        }
                        // The linked source comes from the Measurements table through the
                        // reference's MeasurementID column, not from ECGMeasurements, and is
                        // appended under the key BPMeasurementsRecordSource.
                        query = "Select "
                                + TAB_Source
                                + " from Measurements"
                                + " Where MeasurementID"
                                + "="
                                + cursor.getInt(cursor
                                .getColumnIndex("MeasurementID"));
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = db.rawQuery(query, null);
                        // Each source is appended only when its row exists, so a missing
                        // Measurements or Medication row leaves that key out of the queued JSON.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            rawJson = rawJson.substring(0, rawJson.length() - 1);
                            rawJson += ",";
                            rawJson = rawJson
                                    + "\\\""
                                    + "BPMeasurementsRecordSource"
                                    + "\\\":\\\""
                                    + cursor.getString(cursor
                                    .getColumnIndex(TAB_Source))
                                    + "\\\"}";

                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Only a Medication with IsDeleted=0 contributes its Source here, unlike
                        // manageMedicationRefHistory.
                        cursor = db.rawQuery("Select " + TAB_Source + " from Medication Where " + TAB_IsDeleted + "=0 AND MedicationId=" + medicationId, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            rawJson = rawJson.substring(0, rawJson.length() - 1);
                            rawJson += ",";
                            rawJson = rawJson
                                    + "\\\""
                                    + "MedicationRecordSource"
                                    + "\\\":\\\""
                                    + cursor.getString(cursor
                                    .getColumnIndex(TAB_Source))
                                    + "\\\"}";
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        ContentValues values = new ContentValues();
                        values.put(TAB_UserId, Constants.USER_ID);
                        values.put("TableName", "MeasurementMedicationRef");
                        values.put("RecordData", rawJson);
                        // Queued without a Resync value, as in manageMedicationRefHistory.
                        db.insert("SynchronizationQueue", null, values);
                        curMedicationRef.moveToNext();
                    }
                }
                curMedicationRef.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Fills each given model in place with Dose, DoseUnit and HowOftenTaken from its live
     * Medication row and returns the same list. A model with no live row keeps its previous
     * values. One database open serves the whole loop, with one cursor per model closed before the
     * next.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medicationDataSource) {

        SQLiteDatabase db;

        db = DatabaseManager.getInstance().openDatabase();
        for (Medication medicationModel : medicationDataSource) {
            Cursor cursor = db.rawQuery("Select * from Medication where " + TAB_IsDeleted + "=0 AND MedicationId=" + medicationModel.getMedicationId(), null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    double dose = cursor.getDouble(cursor.getColumnIndex("Dose"));
                    String doseUnit = cursor.getString(cursor.getColumnIndex("DoseUnit"));
                    String howOftenTaken = cursor.getString(cursor.getColumnIndex("HowOftenTaken"));


                    medicationModel.setDoseValue(dose);
                    medicationModel.setDoseUnit(doseUnit);
                    medicationModel.setHowOftenTaken(howOftenTaken);

                    cursor.moveToNext();
                }
                cursor.close();
            }

        }
        DatabaseManager.getInstance().closeDatabase();
        return medicationDataSource;
    }

    /**
     * Returns how many live rows of userId have exactly this MeasurementDate text, MeasurementTime
     * text and heart rate; callers treat any positive count as a duplicate. The match is on text,
     * so the same moment written in another format is not found. A null date or time is rejected
     * when bound and, like any other failure, is logged and yields 0, which callers read as no
     * duplicate.
     */
    public int checkForDuplicateByUserId(int userId, String date, String time, int heartRate) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.query(
                    TAB_NAME,
                    new String[]{TAB_ECGMeasurementID},
                    TAB_UserId
                            + "=? AND "
                            + TAB_MeasurementDate
                            + "=? AND " + TAB_MeasurementTime
                            + "=? AND " + TAB_HeartRateBpm
                            + " = ? AND ifnull(" + TAB_IsDeleted
                            + ",0) = 0",
                    new String[]{String.valueOf(userId), date, time,
                            String.valueOf(heartRate)}, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            log.error(TAG + " checkForDuplicateByUserId error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    /**
     * Collects heart rate, time and date of the current user's rows with IsDeleted=0,
     * IncludeInGraph=1 and a heart rate present. The order is MeasurementTime as stored, so text
     * order decides which seven count as the latest. Returns an empty list when nothing matches or
     * on error.
     */
    public ArrayList<ECGMeasurements> getECGOverViewGraphData() {
        ArrayList<ECGMeasurements> listDiaryMeasurements = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int userId = Constants.USER_ID;
            db = DatabaseManager.getInstance().openDatabase();
            String[] ecgOverViewColumns = new String[]{
                    TAB_HeartRateBpm,
                    TAB_MeasurementTime,
                    TAB_MeasurementDate};

            // latest 7 graph entries, returned oldest first
            cursor = db.query(
                    TAB_NAME,
                    ecgOverViewColumns,
                    TAB_UserId
                            + "="
                            + userId
                            + " AND "
                            + TAB_IsDeleted
                            + "=0 AND "
                            + TAB_IncludeInGraph
                            + "=1 AND NOT("
                            + ecgOverViewColumns[0]
                            + " IS NULL)",
                    null,
                    null,
                    null,
                    ecgOverViewColumns[1] + " DESC",
                            String.valueOf(7));
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Walking from the last row back to the first reverses the descending query:
                    // with rows t7 (newest) down to t1, the list is filled t1, t2 and so on up to
                    // t7.
                    cursor.moveToLast();
                    while (!cursor.isBeforeFirst()) {
                        ECGMeasurements item = new ECGMeasurements();
                        item.setHeartRateBpm(cursor.getInt(cursor
                                .getColumnIndex(TAB_HeartRateBpm)));
                        item.setMeasurementTime(cursor.getString(cursor
                                .getColumnIndex(TAB_MeasurementTime)));
                        item.setMeasurementDate(cursor.getString(cursor
                                .getColumnIndex(TAB_MeasurementDate)));
                        listDiaryMeasurements.add(item);
                        cursor.moveToPrevious();
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + "_getECgOverViewGraphData", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listDiaryMeasurements;
    }

    /**
     * For each parsed header that carries raw data and has no live duplicate, inserts a row for
     * Constants.USER_ID and deviceId, then queues it through manageHistory; the return value
     * counts the rows inserted. Headers without raw data or with a duplicate are logged at debug
     * level and skipped. An exception stops the loop, and the count reached so far is returned.
     */
    public int insertBM93ECGParseData(ArrayList<ECGHeaderStructure> ecgParseDataList, int deviceId) {
        SQLiteDatabase db = null;
        int rowsAffected = 0;
        try {
            if (ecgParseDataList != null && ecgParseDataList.size() > 0) {
                db = DatabaseManager.getInstance().openDatabase();
                for (ECGHeaderStructure ecgParseData : ecgParseDataList) {
                    if (ecgParseData.getEcgRawDatas() != null && ecgParseData.getEcgRawDatas().length > 0) {
                        // The date and time columns are both formatted from getDateMeasurement,
                        // with DATE_FORMAT_YYYYMMDD_000000 and DATE_FORMAT_YYYYMMDD_HHMMSS; the
                        // duplicate check uses the same two formats, so it recognises rows written
                        // by this method, including an identical header earlier in the same list.
                        int duplicate = checkForDuplicateByUserId(Constants.USER_ID, Constants.DATE_FORMAT_YYYYMMDD_000000.format(ecgParseData.getDateMeasurement()), Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(ecgParseData.getDateMeasurement()), ecgParseData.getHeartRate());
                        if (duplicate == 0) {
                            ContentValues values = new ContentValues();
                            values.put(TAB_UserId, Constants.USER_ID);
                            values.put(TAB_MeasurementDate, Constants.DATE_FORMAT_YYYYMMDD_000000.format(ecgParseData.getDateMeasurement()));
                            values.put(TAB_MeasurementTime, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(ecgParseData.getDateMeasurement()));
                            values.put(TAB_HeartRateBpm, ecgParseData.getHeartRate());
                            values.put(TAB_IsRhythmDetected, ecgParseData.getIsRhythmDetected());
                            values.put(TAB_IsWaveFormDetected, ecgParseData.getIsWaveFormDetected());
                            values.put(TAB_IsPauseDetected, ecgParseData.getIsPauseDetected());
                            values.put(TAB_IsHeartRateFast, ecgParseData.getIsHeartRateFast());
                            values.put(TAB_IsHeartRateSlow, ecgParseData.getIsHeartRateSlow());
                            values.put(TAB_IsDisplayOk, ecgParseData.getIsDisplayOk());
                            values.put(TAB_IsErrorDisplayed, ecgParseData.getIsErrorDisplayed());
                            // The device's samples go into UpdatedRawData as text; RawData is left
                            // unset for these rows.
                            values.put(TAB_UpdatedRawData, ecgParseData.getEcgRawDatasStr());
                            values.put(TAB_IncludeInGraph, 1);
                            values.put(TAB_IsAddedManually, 0);
                            values.put(TAB_IsUpdatedManually, 0);
                            values.put(TAB_DeviceId, deviceId);
                            values.put(TAB_Duration, ecgParseData.getDuration());
                            values.put(TAB_IsAfibDetected, ecgParseData.isAFIB());
                            Date createdDate = new Date();
                            // CreatedDate and GlobalTime share one Date; GlobalTime uses the
                            // shared static UTC format, whose pattern insertEcgMeasurement
                            // replaces when it runs.
                            values.put(TAB_CreatedDate, Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(createdDate));
                            values.put(TAB_GlobalTime, Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(createdDate));
                            // The value passed to Utilities.getRecordNumber is the table's highest
                            // ECGMeasurementID before this insert, across all users and deleted
                            // rows.
                            values.put(TAB_Source, getSource(Utilities.getRecordNumber(getECGMeasurementMaxValue())));
                            int ecgId = (int) db.insert(TAB_NAME, null, values);
                            values.clear();
                            System.gc();
                            if (ecgId > 0) {
                                rowsAffected++;
                                // A failed queue insert is only logged; the row stays stored and
                                // counted.
                                if (!manageHistory(ecgId))
                                    log.debug(TAG + " insertBM93ECGParseData - manageHistory: unable to add in sync queue");
                            }
                        } else
                            log.debug(TAG + " insertBM93ECGParseData - measurement duplicate found for Time: " + ecgParseData.getDateMeasurement().toString() + ", HeartRate: " + ecgParseData.getHeartRate());
                    } else
                        log.debug(TAG + " insertBM93ECGParseData - measurement raw data not found for Time: " + ecgParseData.getDateMeasurement().toString() + ", HeartRate: " + ecgParseData.getHeartRate());
                }
            }
        } catch (Exception e) {
            log.error(TAG + " insertBM93ECGParseData error:" + e.getMessage(), e);
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowsAffected;
    }

    /**
     * Queues the row as manageHistory(id, resync) does, but without a try block or a result, so a
     * failure in the query, the JSON building or the insert reaches the caller.
     */
    public void manageEcgMeasurementsHistory(int ECGMeasurementID, int Resync) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from " + TAB_NAME + " Where " + TAB_ECGMeasurementID + "=" + ECGMeasurementID, null);
        String rawJson = CommonDataHelper.getJSONString(context, cursor);
        ContentValues values = new ContentValues();
        values.put(TAB_UserId, Constants.USER_ID);
        values.put("TableName", TAB_NAME);
        values.put("RecordData", rawJson);
        values.put("Resync", Resync);
        db.insert("SynchronizationQueue", null, values);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
