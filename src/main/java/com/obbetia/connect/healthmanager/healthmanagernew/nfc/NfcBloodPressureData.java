/*
 * Reads stored blood pressure records from a BM-75 monitor over NFC and saves those not yet in the
 * local Measurements table, each with a synchronization queue entry. readNfcTag drives the flow:
 * it decodes the Get System Info answer into the DataDevice and reads the tag's blocks with
 * retries. It then splits the records into two memory zones, decodes the zones of the current
 * BM-75 user into measurements by bit position, drops those already stored and inserts the rest.
 * The steps share results through instance fields (zone lists, userData, counters) and read static
 * state in Constants such as USER_ID and currentBm75User. Four further lookups return a stored
 * MeasurementDate in the same day, week, month or year as a given date, and each database step
 * opens and closes its own DatabaseManager connection.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.nfc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.nfc.DataDevice;
import com.obbetia.connect.healthmanager.nfc.NFCCommand;
import com.obbetia.connect.healthmanager.nfc.NfcHelper;
import com.dalnenor.bleapi.enums.Enumeration;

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
 * Holds the tag being read and the results of a reading pass; readNfcTag is the public entry point
 * that reads, and setBloodPressureMeasurementNFCListener must be called before it for the finish
 * callback to fire.
 */
public class NfcBloodPressureData {

    /**
     * Decoded 8-byte records of memory zone 1 in tag order; setSingleUserData appends to it and
     * prepareUserData reads it.
     */
    private ArrayList<ByteInfo> memoryZone1byteInfo = new ArrayList<ByteInfo>();
    /**
     * Same for memory zone 2, which receives every record after the first memoryZone[0] records.
     */
    private ArrayList<ByteInfo> memoryZone2byteInfo = new ArrayList<ByteInfo>();
    /**
     * Measurements decoded for the current BM-75 user; readNfcTag replaces it with the subset not
     * yet in the database before inserting.
     */
    private ArrayList<BloodPressureMeasurement> userData = new ArrayList<BloodPressureMeasurement>();
    /**
     * Tag handle and device description; DecodeGetSystemInfoResponse writes UID, product and
     * addressing flags into it, and the read commands use those flags.
     */
    private DataDevice mDataDevice = null;
    /**
     * Raw Get System Info answer, whose first byte 0x00 means the tag reported no error.
     */
    private byte[] GetSystemInfoAnswer = null;
    /**
     * Raw block-read answer; null or a first byte of 1 makes readNfcTag send the read again.
     */
    private byte[] ReadMultipleBlockAnswer = null;


    /**
     * Attempt counter for the read retries, set to 0 before and after each retry loop.
     */
    private long cpt = 0;
    /**
     * Block count as decimal text; readNfcTag parses it both for the command size and for
     * splitting the answer into blocks.
     */
    private String sNbOfBlock = "";
    /**
     * Two-byte start address of the read, block 0.
     */
    private byte[] addressStart = null;
    /**
     * Block count in two-byte hex form; only byte [1] is sent when fewer than 32 blocks are read.
     */
    private byte[] numberOfBlockToRead = null;
    private final String TAG = NfcBloodPressureData.class.getName();
    private Context mContext = null;
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Optional callback, fired only after a read inserted at least one new measurement.
     */
    private BloodPressureMeasurementNFCListener mBloodPressureMeasurementNFCListener = null;

    /**
     * Counts from reading: records decoded for the user, records inserted, and records dropped
     * because an identical row already existed.
     */
    private int totalBloodpressureRecords, totalBloodpressureInsertedRecords, totalBloodpressureDuplicateRecords;

    private BlutDruckDataHelper bloodPressureDataHelper = null;

    /**
     * Keeps the context for the database helpers and for the JSON export in manageHistory, and the
     * device whose current tag is read.
     */
    public NfcBloodPressureData(Context mContext, DataDevice dataDevice) {
        this.mContext = mContext;
        this.mDataDevice = dataDevice;
        bloodPressureDataHelper = new BlutDruckDataHelper(mContext);
        log.info("BM75 : Initializing BM75 device class");
        App.info("BM75 : Initializing BM75 device class");
    }

    /**
     * Writes one measurement row for Constants.USER_ID, queues it for synchronization and returns
     * the new row id. mDate and mTime are joined and parsed with the pattern MM/dd/yyyy hh:mm a;
     * readNfcTag passes a date that already ends with the time, and DateFormat.parse(String)
     * ignores text after the pattern, so the repeated time is dropped. A ParseException from
     * getDeviceDurationId leaves before any insert; later failures are logged and the return value
     * stays at the prior maximum id.
     */
    private int insertRecords(String mDate, String mTime, String mComment, int mSystole, int mDiastole, int mPulse, boolean RestingIndicator, boolean HeartRhythmDisorder) throws ParseException {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        //Checking for Measurement device class duration settings
        int settingDurationID = getDeviceDurationId(mTime);

        // The highest existing MeasurementID is used as the record number in Source and as the
        // return value if the insert is never reached.
        String sql = "select max(MeasurementID) from Measurements";
        Cursor cur = db.rawQuery(sql, null);
        int count = 0;
        if (cur != null) {
            cur.moveToFirst();
            count = cur.getInt(0);
        }
        cur.close();
        // Source joins app type and version, the device id, the literal MEA and a record number
        // built from that maximum id by Utilities.getRecordNumber.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(count);
        int rowID = count;
        try {
            ContentValues cv = new ContentValues();

            String tempDate = mDate + " " + mTime;
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
            Date date = sdf.parse(tempDate);
            String temp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
            Date mCalDate = new Date();
            String mCDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(mCalDate);
            Date globaldate = new Date();
            // GlobalTime is the insertion moment in UTC with milliseconds, while CreatedDate is
            // the same moment in the device's local zone without them.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = simpleDateFormat.format(globaldate);
            cv.put("UserId", Constants.USER_ID);
            // MeasurementDate and MeasurementTime use the same patterns as the lookup in
            // removeDuplicateData; changing a format here without changing it there stops
            // duplicates from being found.
            cv.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
            cv.put("MeasurementTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date));
            cv.put("Systolic", mSystole);
            cv.put("Diastolic", mDiastole);
            cv.put("Pulse", mPulse);
            cv.put("Comment", mComment);
            cv.put("IsAddedManually", false);
            cv.put("IsUpdatedManually", false);
            cv.put("DeviceId", Enumeration.Device.BM75.getValue());
            cv.put("CreatedDate", mCDate);
            // Mean pressure as diastolic plus a third of the pulse pressure, truncated to int.
            // Example: 120/80 gives 80 + 40/3 = 93.33, stored as 93.
            cv.put("MAD", (int) (mDiastole + ((mSystole - mDiastole) * (1.0 / 3.0))));
            cv.put("GlobalTime", globalTime);
            cv.put("IsDeleted", false);
            cv.put("IsNewRecord", true);
            cv.put("HeartRhythmDisorder", HeartRhythmDisorder);
            cv.put("RestingIndicator", RestingIndicator);
            cv.put("IncludeInGraph", true);
            cv.put("DeviceClassDurationSettingId", settingDurationID);
            cv.put("Source", source);
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted; that value goes to
            // manageHistory and is returned.
            rowID = (int) db.insert("Measurements", null, cv);
            manageHistory(rowID);
        } catch (Exception e1) {
            App.error(TAG, "insertRecords", e1);
            log.error("insertRecords", e1);
        } finally {
            // In finally so the open at the top of the method is balanced even when building or
            // inserting the row fails.
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowID;
    }

    /**
     * Maps a time of day to the user's Morning or Evening duration setting. The time, given as
     * hh:mm a, is reduced to its 24-hour hour, and a row matches when that hour lies between the
     * hours of its StartTime and EndTime, both inclusive; minutes are ignored. Example: 07:30 PM
     * gives 19, which matches a row from 18:00:00 to 21:45:00. The first matching row wins; with
     * none, 0 is returned.
     */
    private int getDeviceDurationId(String date) throws ParseException {
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        Date newdate = sdf.parse(date);
        String strDate = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(newdate);
        String time[] = strDate.split(":");
        int newTime = Integer.parseInt(time[0]);
        int durationId = 0;
        // DeviceClassId is fixed at 1 and deleted settings are skipped.
        Cursor mCursor = mDb.query("DeviceClassDurationSettings", new String[]{"StartTime", "EndTime", "DeviceClassDurationSettingId", "Duration"}, "UserId=? and DeviceClassId=? AND IsDeleted=0", new String[]{Constants.USER_ID + "", 1 + ""}, null, null, null, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                String strDurationType = mCursor.getString(mCursor.getColumnIndex("Duration"));
                // Rows with any other Duration value are never matched.
                if (strDurationType.equals("Morning") || strDurationType.equals("Evening")) {
                    String startTime = mCursor.getString(mCursor.getColumnIndex("StartTime"));
                    String endTime = mCursor.getString(mCursor.getColumnIndex("EndTime"));

                    // StartTime and EndTime are stored as yyyy-MM-ddTHH:mm:ss text; only their
                    // hour survives the reformat and the split below.
                    Date startArrayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale()).parse(startTime);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String parseStartDate = simpleDateFormat.format(startArrayFormat);

                    Date endArrayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale()).parse(endTime);
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String parseEndDate = simpleDateFormat1.format(endArrayFormat);

                    String startDate[] = parseStartDate.split(":");
                    String endDate[] = parseEndDate.split(":");

                    int sDate = Integer.parseInt(startDate[0]);
                    int eDate = Integer.parseInt(endDate[0]);
                    if (newTime >= sDate && newTime <= eDate) {
                        durationId = mCursor.getInt(mCursor.getColumnIndex("DeviceClassDurationSettingId"));
                        break;
                    }
                }
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return durationId;
    }

    /**
     * Method that returns the date of a stored measurement on the same day as the given date.
     *
     * @param strDate Date to look up, String must be in MM/dd/yyyy format.
     * @return Date in String as stored in MeasurementDate.
     * @throws ParseException if a date cannot be parsed
     */
    private String getDailyOldDate(String strDate) throws ParseException {
        String oldDate;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date actualDate = sdf.parse(strDate);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        oldDate = simpleDateFormat1.format(actualDate);


        // A row matches when its MeasurementDate falls on the same calendar day as the input,
        // belongs to the current user, is included in the graph and is not deleted; the first
        // matching row's stored value is returned unchanged.
        Cursor mCursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * from Measurements  Where IsDeleted=0 AND strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d','" + oldDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            oldDate = mCursor.getString(mCursor.getColumnIndex("MeasurementDate"));

        } else {
            SimpleDateFormat sdfNew = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date actualDateNew = sdfNew.parse(oldDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = simpleDateFormat.format(actualDateNew);

        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Method that returns the date of a stored measurement in the same week as the given date
     *
     * @param strDate Date to look up,
     *                String must be in MM/dd/yyyy format.
     * @return Date in String as stored in MeasurementDate.
     * @throws ParseException if a date cannot be parsed
     */
    private String getWeeklyOldDate(String strDate) throws ParseException {
        String oldDate;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date actualDate = sdf.parse(strDate);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        oldDate = simpleDateFormat1.format(actualDate);

        // SQLite's 'weekday 6' moves a date forward to the next Saturday, or keeps it if it
        // already is one, and '-6 days' then steps back to the Sunday opening that week; rows
        // match when both dates share that Sunday. Example: a Wednesday and the Saturday after it
        // map to the same Sunday, while the next Sunday starts a new week.
        Cursor mCursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * from Measurements  Where IsDeleted=0 AND date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date('" + oldDate + "', 'start of day', 'weekday 6', '-6 days')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            oldDate = mCursor.getString(mCursor.getColumnIndex("MeasurementDate"));

        } else {
            SimpleDateFormat sdfNew = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date actualDateNew = sdfNew.parse(oldDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = simpleDateFormat.format(actualDateNew);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Method that returns the date of a stored measurement in the same month as the given date
     *
     * @param strDate Date to look up,
     *                String must be in MM/dd/yyyy format.
     * @return Date in String as stored in MeasurementDate.
     * @throws ParseException if a date cannot be parsed
     */
    private String getMonthlyOldDate(String strDate) throws ParseException {
        String oldDate;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date actualDate = sdf.parse(strDate);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        oldDate = simpleDateFormat1.format(actualDate);

        // Both year and month must equal those of the input, so the same month of another year
        // does not match.
        Cursor mCursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * from Measurements  where IsDeleted=0 AND (strfTime('%Y', MeasurementDate) = strfTime('%Y','" + oldDate + "') and strfTime('%m', MeasurementDate) =strfTime('%m','" + oldDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            oldDate = mCursor.getString(mCursor.getColumnIndex("MeasurementDate"));

        } else {
            SimpleDateFormat sdfNew = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date actualDateNew = sdfNew.parse(oldDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = simpleDateFormat.format(actualDateNew);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Method that returns the date of a stored measurement in the same year as the given date
     *
     * @param strDate Date to look up,
     *                String must be in MM/dd/yyyy format.
     * @return Date in String as stored in MeasurementDate.
     * @throws ParseException if a date cannot be parsed
     */
    private String getYearlyOldDate(String strDate) throws ParseException {
        String oldDate;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date actualDate = sdf.parse(strDate);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        oldDate = simpleDateFormat1.format(actualDate);

        // Only the four-digit year is compared.
        Cursor mCursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * from Measurements  where IsDeleted=0 AND strfTime('%Y', MeasurementDate) in (strfTime('%Y', '" + oldDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            oldDate = mCursor.getString(mCursor.getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat sdfNew = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date actualDateNew = sdfNew.parse(oldDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = simpleDateFormat.format(actualDateNew);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Method that adds an inserted measurement to the synchronization queue
     *
     * @param mId will be rowID of inserted record in table
     */
    private void manageHistory(int mId) {

        // Reads the row back by id and stores it, serialized by CommonDataHelper.getJSONString, as
        // a SynchronizationQueue entry tagged with the user and the table name Measurements. Its
        // own open and close happen while insertRecords still holds its open.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = null;
        String jsonString = null;
        // The IsDeleted filter matches the flag that insertRecords has just written as false.
        Cursor mCursor = db.rawQuery("Select * from Measurements Where IsDeleted=0 AND MeasurementID=" + mId, null);
        jsonString = CommonDataHelper.getJSONString(mContext, mCursor);
        cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("TableName", "Measurements");
        cv.put("RecordData", jsonString);
        db.insert("SynchronizationQueue", null, cv);
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Method for generating user data in bytes
     *
     * @param splitNeededBlocks is used to obtain data from whole data,
     *                          this array has 4 bytes in each array element
     * @param nbOfBlock         no of blocks user data
     */
    private void GenerateUserData(String[] splitNeededBlocks, int nbOfBlock) {

        // Block 5 holds the per-zone record counts; records begin at block 8 and each spans two
        // consecutive blocks, eight bytes in all.
        memoryZone = getMemoryZoneRecordCount(splitNeededBlocks[5]);

        // Local record number counting from 1, separate from the cpt retry field. Only
        // memoryZone[0] decides the split: the first that many records go to zone 1 and every
        // later one to zone 2. Example: with memoryZone[0] = 3, block pairs 8-9, 10-11 and 12-13
        // fill zone 1, and pairs from 14-15 on go to zone 2.
        int cpt = 1;
        for (int i = 8; i < nbOfBlock; i = i + 2) {
            String[] value = new String[2];
            value[0] = splitNeededBlocks[i];
            value[1] = splitNeededBlocks[i + 1];
            if (cpt <= memoryZone[0]) {
                setSingleUserData(value, 1);
            } else if (cpt > memoryZone[0]) {
                setSingleUserData(value, 2);
            }
            cpt++;
        }
        // prepareUserData runs only after both zone lists are filled, because it chooses which of
        // them become measurements.
        prepareUserData();

    }

    /**
     * Record counts of zone 1 and zone 2 read from block 5 by GenerateUserData; both 0 until then.
     */
    private int[] memoryZone = {0, 0};

    /**
     * setting no of user data kept in each memory zone
     *
     * @param memoryZone memory zone settings
     * @return record counts of both memory zones
     */
    private int[] getMemoryZoneRecordCount(String memoryZone) {
        int[] mZone = new int[2];
        // A block string holds its bytes as hex tokens separated by two spaces, and each token is
        // trimmed before use.
        String[] memX = memoryZone.split("  ");
        boolean isInvalid = false;
        for (int i = 0; i < memX.length; i++) {
            memX[i] = memX[i].trim();
            isInvalid = memX[i].equals("FF");
        }
        // When the check flags FF, both counts become 0, which makes GenerateUserData send every
        // record to zone 2.
        if (isInvalid) {
            mZone[0] = 0;
            mZone[1] = 0;
        } else {
            // Example: a block starting with the tokens 03 and 0A yields counts 3 and 10.
            mZone[0] = Integer.parseInt(memX[0], 16);
            mZone[1] = Integer.parseInt(memX[1], 16);
        }
        return mZone;
    }

    /**
     * stores the bytes of one record in the list of its memory zone
     *
     * @param memX   string array
     * @param memNum indicates memory number
     */

    private boolean setSingleUserData(String[] memX, int memNum) {
        // Each of the two blocks yields four hex tokens; the first block becomes bytes 1 to 4, the
        // second bytes 5 to 8.
        String[] mem1 = memX[0].split("  ");
        String[] mem2 = memX[1].split("  ");
        boolean isInvalid = false;
        for (int i = 0; i < mem1.length; i++) {
            mem1[i] = mem1[i].trim();
            isInvalid = mem1[i].equals("FF");
        }
        for (int i = 0; i < mem2.length; i++) {
            mem2[i] = mem2[i].trim();
            isInvalid = mem2[i].equals("FF");
        }
        // A record flagged with FF is stored in neither zone.
        if (isInvalid) {
            return false;
        } else {
            ByteInfo b = new ByteInfo();
            // Each byte is kept as an 8-character binary string so getMeasurementInfo can cut bit
            // fields by position. Example: token 7F gives 127, binary 1111111, padded to 01111111.
            b.setByte1(addZeros(Integer.toBinaryString(Integer.parseInt(mem1[0], 16))));
            b.setByte2(addZeros(Integer.toBinaryString(Integer.parseInt(mem1[1], 16))));
            b.setByte3(addZeros(Integer.toBinaryString(Integer.parseInt(mem1[2], 16))));
            b.setByte4(addZeros(Integer.toBinaryString(Integer.parseInt(mem1[3], 16))));
            b.setByte5(addZeros(Integer.toBinaryString(Integer.parseInt(mem2[0], 16))));
            b.setByte6(addZeros(Integer.toBinaryString(Integer.parseInt(mem2[1], 16))));
            b.setByte7(addZeros(Integer.toBinaryString(Integer.parseInt(mem2[2], 16))));
            b.setByte8(addZeros(Integer.toBinaryString(Integer.parseInt(mem2[3], 16))));
            // A memNum other than 1 or 2 stores nothing.
            if (memNum == 1) {
                memoryZone1byteInfo.add(b);
            } else if (memNum == 2) {
                memoryZone2byteInfo.add(b);
            }
            return false;
        }
    }

    /**
     * kept user data into general user data list
     * depending upon memory id
     */
    private void prepareUserData() {
        // With no current user nothing below runs and userData gains no entries.
        if (Constants.currentBm75User != null) {
            log.debug(TAG + " BM75 : currentBm75User.getUuid() : " + Constants.currentBm75User.getUuid());
            App.debug("BM75 : currentBm75User.getUuid() : " + Constants.currentBm75User.getUuid());
        }
        // uuid 1 and 2 take their own memory zone, uuid 3 takes both
        if (Constants.currentBm75User != null && Constants.currentBm75User.getUuid() == 1) {
            for (ByteInfo b : memoryZone1byteInfo) {
                userData.add(getMeasurementInfo(b));
            }
        } else if (Constants.currentBm75User != null && Constants.currentBm75User.getUuid() == 2) {
            for (ByteInfo b : memoryZone2byteInfo) {
                userData.add(getMeasurementInfo(b));
            }
        } else if (Constants.currentBm75User != null && Constants.currentBm75User.getUuid() == 3) {
            for (ByteInfo b : memoryZone1byteInfo) {
                userData.add(getMeasurementInfo(b));
            }
            for (ByteInfo b : memoryZone2byteInfo) {
                userData.add(getMeasurementInfo(b));
            }
        }
    }

    /**
     * Method for converting byte values to required format
     *
     * @param b obtained byte values
     * @return measurement object
     */
    private BloodPressureMeasurement getMeasurementInfo(ByteInfo b) {
        BloodPressureMeasurement mBloodPressureMeasurement = new BloodPressureMeasurement();
        // Bytes 8 and 7 are pulse and diastolic in full; systolic has nine bits, the lowest bit of
        // byte 5 above the eight bits of byte 6. Example: byte 5 ending in 1 with byte 6 =
        // 00000100 gives 100000100, that is 260; ending in 0 with byte 6 = 01111000 gives 120.
        mBloodPressureMeasurement.setPulse(Integer.parseInt(b.getByte8(), 2));
        mBloodPressureMeasurement.setDiastolic(Integer.parseInt(b.getByte7(), 2));
        mBloodPressureMeasurement.setSystolic(Integer.parseInt(b.getByte5().substring(b.getByte5().length() - 1) + b.getByte6(), 2));

        // Character index 2 of byte 5, its third-highest bit, is the resting flag; character 0,
        // the highest bit, is the rhythm flag.
        if (Integer.parseInt(b.getByte5().substring(2, 3)) == 0) {
            mBloodPressureMeasurement.setRestingIndicator(false);
        } else {
            mBloodPressureMeasurement.setRestingIndicator(true);
        }

        if (Integer.parseInt(b.getByte5().substring(0, 1)) == 0) {
            mBloodPressureMeasurement.setHeartRhythmDisorder(false);
        } else {
            mBloodPressureMeasurement.setHeartRhythmDisorder(true);
        }

        // Byte 4 is the minute and byte 3 the hour, the low 5 bits of byte 2 are the day and the
        // low 4 bits of byte 1 the month.
        int minute = Integer.parseInt(b.getByte4(), 2);
        int hour = Integer.parseInt(b.getByte3(), 2);
        int date = Integer.parseInt(b.getByte2().substring(b.getByte2().length() - 5), 2);
        int month = Integer.parseInt(b.getByte1().substring(b.getByte1().length() - 4), 2);
        int year = 2000;
        String yearA = "";
        String yearB = "";

        // The year offset from 2000 has seven bits: the high three of byte 2 above the high four
        // of byte 1, with a leading 0. For the 8-character strings that addZeros gives for
        // two-digit hex tokens, the else branches take these bits directly; shorter strings go
        // through the padding branches first.
        if (b.getByte2().length() < 8) {
            try {
                yearA = b.getByte2().substring(0, b.getByte2().length() - 4);
                if (yearA.length() == 0) {
                    yearA = "0000";
                } else if (yearA.length() == 1) {
                    yearA = "000" + yearA;
                } else if (yearA.length() == 2) {
                    yearA = "00" + yearA;
                } else if (yearA.length() == 3) {
                    yearA = "0" + yearA;
                }
                yearA = "0" + yearA.substring(0, 3);
            } catch (Exception e1) {
                App.error(TAG, "getMeasurementInfo:1", e1);
                log.error("getMeasurementInfo:1", e1);
                yearA = "";
            }
        } else {
            yearA = "0" + b.getByte2().substring(0, b.getByte2().length() - 5);
        }
        if (b.getByte1().length() < 8) {
            try {
                yearB = b.getByte1().substring(0, b.getByte1().length() - 4);
                if (yearB.length() == 0) {
                    yearB = "0000";
                } else if (yearB.length() == 1) {
                    yearB = "000" + yearB;
                } else if (yearB.length() == 2) {
                    yearB = "00" + yearB;
                } else if (yearB.length() == 3) {
                    yearB = "0" + yearB;
                }

            } catch (Exception e1) {
                App.error(TAG, "getMeasurementInfo:2", e1);
                log.error("getMeasurementInfo:2", e1);
            }
        } else {
            yearB = b.getByte1().substring(0, b.getByte1().length() - 4);
        }

        // Example: byte 2 = 00101111 gives day 15 and high bits 001, byte 1 = 00010011 gives month
        // 3 and high bits 0001; 0001 followed by 0001 is 00010001, an offset of 17 added to 2000.
        year = Integer.parseInt(yearA + yearB, 2);
        year += 2000;
        // Calendar.getInstance starts from the current moment; every field the record carries is
        // overwritten, milliseconds keep their current value, and later formatting reads at most
        // seconds.
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.set(Calendar.YEAR, year);
        // Calendar months count from 0, hence month - 1.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        mBloodPressureMeasurement.setMeasurementDate(cal.getTime());

        return mBloodPressureMeasurement;
    }

    /**
     * Method for appending zeros to bits if bits count are <8
     *
     * @param i base 2 numeric string
     * @return binary value padded to at least 8 digits
     */
    private String addZeros(String i) {
        // Left-pads to eight digits; a longer string is returned unchanged. Example: 101 becomes
        // 00000101.
        int temp = i.length();
        String tempStr = "";
        for (int j = 0; j < 8 - temp; j++) {
            tempStr += "0";
        }
        tempStr += i;
        return tempStr;
    }

    /**
     * Starts reading blood pressure data from NFC tag
     *
     * @return no of records stored in the database
     */
    public int readNfcTag() {
        log.info("BM75 : Reading Nfc tag started");
        // Get System Info comes first because its decoded answer sets the addressing and
        // multiple-read flags that choose the read command below.
        GetSystemInfoAnswer = NFCCommand.SendGetSystemInfoCommandCustom(mDataDevice.getCurrentTag(), mDataDevice);
        addressStart = NfcHelper.ConvertStringToHexBytes("0000");
        // The number of blocks to read comes from NfcHelper.FormatStringNbBlockInteger applied to
        // these two strings and the device, and is then parsed as decimal.
        sNbOfBlock = NfcHelper.FormatStringNbBlockInteger("0512", "0000", mDataDevice);
        int intNbBlocks = Integer.parseInt(sNbOfBlock);
        numberOfBlockToRead = NfcHelper.ConvertIntTo2bytesHexaFormat(intNbBlocks);
        ReadMultipleBlockAnswer = null;
        cpt = 0;
        log.info("BM75 : Reading device information");
        App.info("BM75 : Reading device information");
        // If the tag info is rejected, nothing is read and the method returns the current inserted
        // count.
        if (DecodeGetSystemInfoResponse(GetSystemInfoAnswer, mDataDevice)) {
            log.info("BM75 : Device Ok");
            App.info("BM75 : Device Ok");
            log.info("BM75 : Reading data from device");
            App.info("BM75 : Reading data from device");
            // With multiple-block reads and more than one block, counts below 32 are sent as the
            // single low byte of numberOfBlockToRead and larger ones with both bytes; otherwise
            // several single-block reads are issued.
            if (mDataDevice.isMultipleReadSupported() && (NfcHelper.Convert2bytesHexaFormatToInt(numberOfBlockToRead) > 1)) {

                if (NfcHelper.Convert2bytesHexaFormatToInt(numberOfBlockToRead) < 32) {
                    // Each retry loop runs while there is no answer or its first byte is 1, with
                    // cpt going from 0 to 10, so at most 11 attempts.
                    while ((null == ReadMultipleBlockAnswer || ReadMultipleBlockAnswer[0] == 1) && cpt <= 10) {
                        ReadMultipleBlockAnswer = NFCCommand.SendReadMultipleBlockCommandCustom(mDataDevice.getCurrentTag(), addressStart, numberOfBlockToRead[1], mDataDevice);
                        cpt++;
                    }
                } else {
                    while ((null == ReadMultipleBlockAnswer || ReadMultipleBlockAnswer[0] == 1) && cpt <= 10) {
                        ReadMultipleBlockAnswer = NFCCommand.SendReadMultipleBlockCommandCustom2(mDataDevice.getCurrentTag(), addressStart, numberOfBlockToRead, mDataDevice);
                        cpt++;
                    }
                }
                cpt = 0;
            } else {
                while ((null == ReadMultipleBlockAnswer || ReadMultipleBlockAnswer[0] == 1) && cpt <= 10) {
                    ReadMultipleBlockAnswer = NFCCommand.Send_several_ReadSingleBlockCommands_NbBlocks(mDataDevice.getCurrentTag(), addressStart, numberOfBlockToRead, mDataDevice);
                    cpt++;

                }
                cpt = 0;
            }
            // Everything from here runs inside one try: a null answer after all attempts fails at
            // ReadMultipleBlockAnswer.length, and a ParseException from insertRecords stops the
            // remaining inserts; both end in the failure log and skip the listener.
            try {
                log.debug(TAG + " BM75 : DataLength: " + ReadMultipleBlockAnswer.length + ", BlockLength: " + Integer.parseInt(sNbOfBlock));
                App.debug(TAG, "BM75 : DataLength: " + ReadMultipleBlockAnswer.length + ", BlockLength: " + Integer.parseInt(sNbOfBlock));
                // The answer is cut into per-block strings, which GenerateUserData decodes into
                // userData for the current user.
                String[] splitNeededBlocks = NfcHelper.buildArrayValueBlocks(ReadMultipleBlockAnswer, Integer.parseInt(sNbOfBlock));
                GenerateUserData(splitNeededBlocks, Integer.parseInt(sNbOfBlock));
                totalBloodpressureRecords = userData.size();
                log.info("BM75 : Reading data complete");
                log.debug(TAG + " BM75 : Transfered measurements :" + totalBloodpressureRecords);
                App.debug("BM75 : Transfered measurements :" + totalBloodpressureRecords);
                log.info("BM75 : Removing duplicate data");
                App.info("BM75 : Removing duplicate data");
                userData = removeDuplicateData();
                log.info("BM75 : Removing duplicate data complete");
                App.info("BM75 : Removing duplicate data complete");
                // Duplicates are the decoded records that removeDuplicateData found already
                // stored.
                totalBloodpressureDuplicateRecords = totalBloodpressureRecords - userData.size();
                log.debug(TAG + " BM75 : Duplicate measurements :" + totalBloodpressureDuplicateRecords);
                App.debug("BM75 : New measurements :" + userData.size());
                if (userData.size() > 0) {
                    log.info("BM75 : Inserting data to database");
                    App.info("BM75 : Inserting data to database");
                    // Each measurement is formatted back into the text that insertRecords parses,
                    // with the default time zone and Locale.getDefault on both sides.
                    for (BloodPressureMeasurement diastolicInfo : userData) {
                        Date measurementDate = diastolicInfo.getMeasurementDate();
                        String date = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault()).format(measurementDate);
                        String time = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(measurementDate);
                        String comment = "";
                        int s = diastolicInfo.getSystolic();
                        int d = diastolicInfo.getDiastolic();
                        int p = diastolicInfo.getPulse();
                        boolean r = diastolicInfo.isRestingIndicator();
                        boolean q = diastolicInfo.isHeartRhythmDisorder();
                        insertRecords(date, time, comment, s, d, p, r, q);
                        totalBloodpressureInsertedRecords++;
                    }

                    // The listener is only told about reads that added rows; a read with nothing
                    // new does not call it.
                    if (mBloodPressureMeasurementNFCListener != null)
                        mBloodPressureMeasurementNFCListener.onBloodPressureMeasurementNFCFinish();
                    log.info("BM75 : Inserting data to database complete");
                    App.info("BM75 : Inserting data to database complete");
                    log.debug(TAG + "BM75 : Stored measurements :" + totalBloodpressureInsertedRecords);
                    App.debug(TAG, "BM75 : Stored measurements :" + totalBloodpressureInsertedRecords);
                    log.info("BM75 : Reading device data status : Success");
                    App.info("BM75 : Reading device data status : Success");
                    log.info("BM75 : Device disconnected");
                    App.info("BM75 : Device disconnected");
                    // Static flags in Constants mark the blood pressure graph, records and gauge
                    // as changed for code that reads them.
                    Constants.isBlutDruckGraphNeedToUpdate = true;
                    Constants.isBlutDruckRecordAddedOrUpdated = true;
                    Constants.UPDATE_BLUTDRUCK_GUAGE = true;
                } else {
                    log.debug(TAG, "No new data found...");
                    log.info("BM75 : No new data found");
                    App.info("BM75 : Reading device data status : Success");
                }
            } catch (Exception e) {
                App.error(TAG, "readNfcTag", e);
                log.info("BM75 : Error while reading blood pressure data");
                App.info("BM75 : Error while reading blood pressure data");
                log.error("readNfcTag:BM75 : Error : ", e);
                App.error("readNfcTag:BM75 : Error : ", e);
                log.info("BM75 : Reading device data status : Failed");
                App.info("BM75 : Reading device data status : Failed");
            }
        }
        return totalBloodpressureInsertedRecords;
    }

    /**
     * Keeps each decoded measurement that has no non-deleted row for the current user with the
     * same date, time to the second, systolic, diastolic and pulse; resting and rhythm flags are
     * not compared. The check runs against the database before any insert, so two identical
     * readings in the same batch both survive.
     */
    private ArrayList<BloodPressureMeasurement> removeDuplicateData() {
        ArrayList<BloodPressureMeasurement> resultArrayList = new ArrayList<BloodPressureMeasurement>();
        // One database open covers all the per-measurement queries and is closed after the loop.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        for (BloodPressureMeasurement diastolicInfo : userData) {
            Date measurementDate = diastolicInfo.getMeasurementDate();
            String mDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(measurementDate);
            String mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(measurementDate);

            String selection = "UserId="+ Constants.USER_ID+" AND MeasurementDate='"+mDate+"' AND MeasurementTime='"+mTime+"' AND Systolic="+diastolicInfo.getSystolic()+" AND Diastolic="+diastolicInfo.getDiastolic()+" AND Pulse="+diastolicInfo.getPulse()+" AND IsDeleted=0";

            Cursor cursor=database.query("Measurements", new String[]{"MeasurementDate", "MeasurementTime","Systolic","Diastolic","Pulse"}, selection, null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count <= 0) {
                    resultArrayList.add(diastolicInfo);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return resultArrayList;
    }

    /**
     * Method that Decode the Get System Info response received from the tag if there is no error.
     * DataToWrite passed in by reference and updated in the method.
     *
     * @param getSystemInfoResponse raw response of the Get System Info command
     * @return True if there is no response error, false otherwise
     */
    private boolean DecodeGetSystemInfoResponse(byte[] getSystemInfoResponse, DataDevice dataToWrite) {
        // A first response byte of 0x00 means the tag reported no error. Any other value, or a
        // response shorter than 12 bytes, rejects the tag; so does one too short for its
        // addressing mode (15 bytes, or 16 with two-byte addressing).
        if (getSystemInfoResponse[0] == (byte) 0x00) {
            // Response code ok
            if (getSystemInfoResponse.length >= 12) {
                // Response bytes 9 down to 2 are copied in reverse, so uid[0] is byte 9 and uid[7]
                // is byte 2, and each is also appended as hex text.
                byte[] uid = new byte[8];
                String uidStr = "";

                // extract the UID (8 bytes) - store in big endian, but received in small endian
                for (int i = 1; i <= 8; i++) {
                    uid[i - 1] = getSystemInfoResponse[10 - i];
                    uidStr += NfcHelper.ConvertHexByteToString(uid[i - 1]);
                }
                dataToWrite.setUid(uidStr);

                // extract the TECHNO (1 byte)
                byte techno = uid[0];
                // uid[0], the first byte of the reversed UID, selects the technology label, while
                // uid[1] and uid[2] give manufacturer and product.
                if (techno == (byte) 0xE0) {
                    dataToWrite.setTechno("ISO 15693");
                } else if (techno == (byte) 0xD0) {
                    dataToWrite.setTechno("ISO 14443");
                } else {
                    dataToWrite.setTechno("Unknown techno");
                }

                // extract the MANUFACTURER (1 byte)
                byte manufacturer = uid[1];
                if (manufacturer == (byte) 0x02) {
                    dataToWrite.setManufacturer("STMicroelectronics");
                } else if (manufacturer == (byte) 0x04) {
                    dataToWrite.setManufacturer("NXP");
                } else if (manufacturer == (byte) 0x07) {
                    dataToWrite.setManufacturer("Texas Instrument");
                } else {
                    dataToWrite.setManufacturer("Unknown manufacturer");
                }

                // extract the PRODUCT (1 byte)
                byte product = uid[2];
                // Byte comparisons are signed: 0x4C to 0x4F are positive, and 0xF8 to 0xFB become
                // -8 to -5, so each range check holds within its own sign. Example: product 0xF9
                // is -7 and falls in the second range.
                if ((product >= (byte) 0x4C) && (product <= (byte) 0x4F)) {
                    dataToWrite.setProductName("BM-75");
                    dataToWrite.setMultipleReadSupported(true);
                    dataToWrite.setMemoryExceed2048bytesSize(true);

                    // A BM-75 is accepted only if the DataDevice was already marked for two-byte
                    // addressing, since this branch never sets that flag.
                    if (!dataToWrite.isBasedOnTwoBytesAddress())
                        return false;
                } else if ((product >= (byte) 0xF8) && (product <= (byte) 0xFB)) {
                    // Use two-bytes block address
                    dataToWrite.setProductName("detected product");
                    dataToWrite.setBasedOnTwoBytesAddress(true);
                    dataToWrite.setMultipleReadSupported(true);
                    dataToWrite.setMemoryExceed2048bytesSize(true);
                } else {
                    // Unknown products are read with one-byte addressing and single-block reads.
                    dataToWrite.setProductName("Unknown product");
                    dataToWrite.setBasedOnTwoBytesAddress(false);
                    dataToWrite.setMultipleReadSupported(false);
                    dataToWrite.setMemoryExceed2048bytesSize(false);
                }
                if (getSystemInfoResponse.length < (dataToWrite.isBasedOnTwoBytesAddress() ? 16 : 15)) {
                    return false;
                }

                // extract the DSFID (1 byte)
                dataToWrite.setDsfid(NfcHelper.ConvertHexByteToString(getSystemInfoResponse[10]));

                // extract the AFI (1 byte)
                dataToWrite.setAfi(NfcHelper.ConvertHexByteToString(getSystemInfoResponse[11]));

                // extract the MEMORY_SIZE (1 or 2 bytes depending on the product)
                if (dataToWrite.isBasedOnTwoBytesAddress()) {
                    // The two-byte memory size arrives low byte first at index 12, so index 13 is
                    // written first to give high-then-low hex text.
                    String memorySize = new String();
                    memorySize += NfcHelper.ConvertHexByteToString(getSystemInfoResponse[13]);
                    memorySize += NfcHelper.ConvertHexByteToString(getSystemInfoResponse[12]);
                    dataToWrite.setMemorySize(memorySize);
                } else {
                    dataToWrite.setMemorySize(NfcHelper.ConvertHexByteToString(getSystemInfoResponse[12]));
                }

                // extract the BLOCK_SIZE (1 bytes)
                // if based on two-bytes block address, the block size starts from response[14] to response[14]
                // else it starts from response[13] to response[13]
                if (dataToWrite.isBasedOnTwoBytesAddress())
                    dataToWrite.setBlockSize(NfcHelper.ConvertHexByteToString(getSystemInfoResponse[14]));
                else
                    dataToWrite.setBlockSize(NfcHelper.ConvertHexByteToString(getSystemInfoResponse[13]));

                // extract the IC_REFERENCE (1 byte)
                // if based on two-bytes block address, the IC reference starts from response[15] to response[15]
                // else it starts from response[14] to response[14]
                if (dataToWrite.isBasedOnTwoBytesAddress())
                    dataToWrite.setIcReference(NfcHelper.ConvertHexByteToString(getSystemInfoResponse[15]));
                else
                    dataToWrite.setIcReference(NfcHelper.ConvertHexByteToString(getSystemInfoResponse[14]));

                return true;
            }
        }
        return false;
    }


    /**
     * Passing null stops the callback, since readNfcTag checks for null before calling it.
     */
    public void setBloodPressureMeasurementNFCListener(BloodPressureMeasurementNFCListener mBloodPressureMeasurementNFCListener) {
        this.mBloodPressureMeasurementNFCListener = mBloodPressureMeasurementNFCListener;
    }

    /**
     * Interface for implementing blood pressure NFC listener
     */
    public interface BloodPressureMeasurementNFCListener {
        /**
         * Called synchronously from readNfcTag after all new rows are inserted and before the
         * success logs.
         */
        void onBloodPressureMeasurementNFCFinish();
    }
}
