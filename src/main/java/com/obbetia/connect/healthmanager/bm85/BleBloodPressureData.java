package com.obbetia.connect.healthmanager.bm85;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BloodPressureMeasurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores blood pressure measurements received over BLE in the Measurements table and queues each
 * stored row for synchronization. The counters are static, so every instance shares them.
 */
public class BleBloodPressureData {
    private static final String TAG = BleBloodPressureData.class.getSimpleName();

    private Context mContext = null;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private BlutDruckDataHelper bloodPressureDataHelper = null;

    /**
     * This counter is only incremented in this class, never reset. The two counters below are
     * overwritten on every call to insertBloodPressureMeasurements.
     */
    public static int totalBloodPressureInsertedRecords = 0;
    public static int totalBloodPressureDuplicateRecords = 0;
    public static int totalBloodPressureRecords = 0;

    public BleBloodPressureData(Context context) {
        this.mContext = context;
        this.bloodPressureDataHelper = new BlutDruckDataHelper(context);
        log.info("Initializing BleBloodPressureData");
    }

    /**
     * Stores the measurements that are not yet in the database for the given device.
     *
     * @param bloodPressureMeasurements Blood Pressure measurements ArrayList.
     * @param deviceId                  Id.
     */
    public void insertBloodPressureMeasurements(ArrayList<BloodPressureMeasurement> bloodPressureMeasurements, int deviceId) {
        ArrayList<BloodPressureMeasurement> insertBloodPressureMeasurements = null;
        // This runs outside the try, so a null list throws to the caller instead of being logged.
        totalBloodPressureRecords = bloodPressureMeasurements.size();
        try {
            log.info("BloodPressue DataTransfer : Checking duplicate records.");
            // Returns only measurements not already stored. After an exception, it returns just
            // those checked before the failure.
            insertBloodPressureMeasurements = removeDuplicates(bloodPressureMeasurements);
            log.info("BloodPressue DataTransfer : Duplicate check complete.");

            log.info("BloodPressue DataTransfer : Transfered measurements :" + totalBloodPressureRecords);
            // Worked example: 10 transferred and 7 new gives 3 duplicates. If removeDuplicates
            // stopped on an exception, the unchecked remainder is also counted here.
            totalBloodPressureDuplicateRecords = totalBloodPressureRecords - insertBloodPressureMeasurements.size();
            log.info("BloodPressue DataTransfer : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            log.info("BloodPressue DataTransfer : New measurements :" + insertBloodPressureMeasurements.size());

            // Each branch keeps only the slot that belongs to the current device user. BC57 maps
            // users 1 and 2 to memory slots 1 and 2, the other devices map them to slots 0 and 1,
            // and user 3 takes every measurement whatever its slot. Non-matching measurements are
            // skipped without being counted.
            if (deviceId == Enumeration.Device.BC57.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BC57 measurements in database.");
                for (BloodPressureMeasurement measurement : insertBloodPressureMeasurements) {
                    Date measurementDate = measurement.getMeasurementDate();

                    // Date and time are formatted in the default locale and time zone.
                    // removeDuplicates uses the same formats, so both sides produce identical
                    // strings.
                    SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String recordDate = recordDateFormat.format(measurementDate);

                    SimpleDateFormat recordTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String recordTime = recordTimeFormat.format(measurementDate);

                    // first user on device memory
                    if (Constants.currentBc57User.getUuid() == 1 && measurement.getUserOnMemory() == 1) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BC57.getValue());
                    }
                    // second user on device memory
                    else if (Constants.currentBc57User.getUuid() == 2 && measurement.getUserOnMemory() == 2) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BC57.getValue());
                    }
                    else if (Constants.currentBc57User.getUuid() == 3) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BC57.getValue());
                    }

                }
                log.info("BloodPressue DataTransfer : BC57 Measurements stored into database.");
            } else if (deviceId == Enumeration.Device.BM57.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BM57 measurements in database.");
                for (BloodPressureMeasurement measurement : insertBloodPressureMeasurements) {
                    Date measurementDate = measurement.getMeasurementDate();

                    SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String recordDate = recordDateFormat.format(measurementDate);

                    SimpleDateFormat recordTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String recordTime = recordTimeFormat.format(measurementDate);

                    // first user on device memory
                    if (Constants.currentBm57User.getUuid() == 1 && measurement.getUserOnMemory() == 0) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM57.getValue());
                    }
                    // second user on device memory
                    else if (Constants.currentBm57User.getUuid() == 2 && measurement.getUserOnMemory() == 1) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM57.getValue());
                    }
                    else if (Constants.currentBm57User.getUuid() == 3) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM57.getValue());
                    }

                }
                log.info("BloodPressue DataTransfer : BM57 Measurements stored into database.");
            } else if (deviceId == Enumeration.Device.BC85.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BC85 measurements in database.");
                for (BloodPressureMeasurement measurement : insertBloodPressureMeasurements) {
                    Date measurementDate = measurement.getMeasurementDate();

                    SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String recordDate = recordDateFormat.format(measurementDate);

                    SimpleDateFormat recordTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String recordTime = recordTimeFormat.format(measurementDate);

                    // first user on device memory
                    if (Constants.currentBc85User.getUuid() == 1 && measurement.getUserOnMemory() == 0) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BC85.getValue());
                    }
                    // second user on device memory
                    else if (Constants.currentBc85User.getUuid() == 2 && measurement.getUserOnMemory() == 1) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BC85.getValue());
                    }
                    else if (Constants.currentBc85User.getUuid() == 3) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BC85.getValue());
                    }

                }
                log.info("BloodPressue DataTransfer : BC85 Measurements stored into database.");
            } else if (deviceId == Enumeration.Device.BM77.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BM77 measurements in database.");
                for (BloodPressureMeasurement measurement : insertBloodPressureMeasurements) {
                    Date measurementDate = measurement.getMeasurementDate();

                    SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String recordDate = recordDateFormat.format(measurementDate);

                    SimpleDateFormat recordTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String recordTime = recordTimeFormat.format(measurementDate);

                    // first user on device memory
                    if (Constants.currentBm77User.getUuid() == 1 && measurement.getUserOnMemory() == 0) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM77.getValue());
                    }
                    // second user on device memory
                    else if (Constants.currentBm77User.getUuid() == 2 && measurement.getUserOnMemory() == 1) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM77.getValue());
                    }
                    else if (Constants.currentBm77User.getUuid() == 3) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM77.getValue());
                    }

                }
                log.info("BloodPressue DataTransfer : BM77 Measurements stored into database.");
            } else {
                log.info("BloodPressue DataTransfer : Storing BM85 measurements in database.");
                for (BloodPressureMeasurement measurement : insertBloodPressureMeasurements) {
                    Date measurementDate = measurement.getMeasurementDate();

                    SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String recordDate = recordDateFormat.format(measurementDate);

                    SimpleDateFormat recordTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String recordTime = recordTimeFormat.format(measurementDate);

                    // first user on device memory
                    if (Constants.currentBm85User.getUuid() == 1 && measurement.getUserOnMemory() == 0) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM85.getValue());
                    }
                    // second user on device memory
                    else if (Constants.currentBm85User.getUuid() == 2 && measurement.getUserOnMemory() == 1) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM85.getValue());
                    }
                    else if (Constants.currentBm85User.getUuid() == 3) {
                        insertRecords(recordDate, recordTime, "", measurement.getSystolic(), measurement.getDiastolic(), measurement.getPulse(), measurement.isRestingIndicator(), measurement.isHeartRhythmDisorder(), Enumeration.Device.BM85.getValue());
                    }

                }
                log.info("BloodPressue DataTransfer : BM85 Measurements stored into database.");
            }

            Log.d(TAG, "BloodPressue DataTransfer : Stored measurements :" + totalBloodPressureInsertedRecords);
            log.info("BloodPressue DataTransfer : Stored measurements :" + totalBloodPressureInsertedRecords);
            // Averages are recalculated whenever at least one measurement passed the duplicate
            // check, even if the user filter stored none of them.
            if (insertBloodPressureMeasurements.size() > 0) {
                log.info("BloodPressue DataTransfer : Updating average tables.");
                bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
                log.info("BloodPressue DataTransfer : Average tables updated.");
            }
        } catch (Exception e) {
            Log.e(TAG, "insertBloodPressureMeasurements()", e);
            log.error("insertBloodPressureMeasurements() - ", e);
        }
    }

    /* Insert records*/

    private int insertRecords(String recordDate, String recordTime, String recordComment, int recordSystolic, int recordDialostic, int recordPulse, boolean restingIndicator, boolean heartRhythmDisorder, int deviceId) throws ParseException {
        // This first holds the highest existing id and is then overwritten with the row id
        // returned by the insert.
        int _id = 0;
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        // The duration lookup runs before the try below. Its ParseException leaves insertRecords
        // and reaches the catch in insertBloodPressureMeasurements, which ends the loop for the
        // remaining measurements.
        int deviceClassDurationId = getDeviceDurationId(recordTime);
        // The current highest MeasurementID is read before the insert and feeds the Source key. On
        // an empty table max() yields NULL.
        String qry_max_measurementData = "select max(MeasurementID) from Measurements";
        Cursor crsr_maxId = myDb.rawQuery(qry_max_measurementData, null);
        if (crsr_maxId != null) {
            crsr_maxId.moveToFirst();
            _id = crsr_maxId.getInt(0);
        }
        crsr_maxId.close();

        // Source joins the app type and version, the app device id, "MEA" and a number derived
        // from the highest existing MeasurementID.
        String Source = String.valueOf(Constants.APP_TYPE_AND_VERSION) + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(_id);
        Log.i(TAG, "Source :: " + Source);
        try {
            ContentValues values = new ContentValues();

            String recordDateTime = recordDate + " " + recordTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date localDate = sdf.parse(recordDateTime);

            SimpleDateFormat dateNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateNew.format(localDate);

            Date curdt = new Date();
            SimpleDateFormat dfn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String createdDate = dfn.format(curdt);

            Date currentTime = new Date();
            // GlobalTime is the current time in UTC, not the measurement time. CreatedDate above
            // is also the current time, but in the device's local time zone.
            SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE));
            formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globaltime = formatUTC.format(currentTime);

            // Mean arterial pressure is diastolic plus a third of the pulse pressure, truncated
            // toward zero. For example, 120/80 gives 80 + 40/3 = 93.33, stored as 93.
            int MAD = (int) (recordDialostic + ((double) 1 / 3) * (recordSystolic - recordDialostic));
            values.put("UserId", Constants.USER_ID);

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // MeasurementDate holds only the date, while MeasurementTime holds the full date and
            // time. removeDuplicates matches against both in these formats.
            recordDateTime = dateformat.format(localDate);
            values.put("MeasurementDate", recordDateTime);
            dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            recordDateTime = dateformat.format(localDate);
            values.put("MeasurementTime", recordDateTime);
            values.put("Systolic", recordSystolic);
            values.put("Diastolic", recordDialostic);
            values.put("Pulse", recordPulse);
            values.put("Comment", recordComment);
            values.put("IsAddedManually", false);
            values.put("IsUpdatedManually", false);
            values.put("DeviceId", deviceId);
            values.put("CreatedDate", createdDate);
            values.put("MAD", MAD);
            values.put("GlobalTime", globaltime);
            values.put("IsDeleted", false);
            values.put("IsNewRecord", true);
            values.put("HeartRhythmDisorder", heartRhythmDisorder);
            values.put("RestingIndicator", restingIndicator);
            values.put("IncludeInGraph", true);
            values.put("DeviceClassDurationSettingId", deviceClassDurationId);
            values.put("Source", Source);
            // The counter and the history entry follow whatever row id insert returns.
            _id = (int) myDb.insert("Measurements", null, values);
            totalBloodPressureInsertedRecords++;
            // add record in history
            manageHistory(_id);
        } catch (Exception e) {
            Log.e(TAG, "insertRecords()", e);
            log.error("insertRecords() - ", e);
        } finally {
            // Pairs with the openDatabase at the start of this method. The nested helpers open and
            // close on their own.
            DatabaseManager.getInstance().closeDatabase();
        }
        return _id;
    }


    /* Adds the measurement to the synchronization queue. */
    private void manageHistory(int _id) {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String qry_user = "Select * from Measurements"
                + " Where IsDeleted=0 AND MeasurementID=" + _id;
        Cursor crsr_records = myDb.rawQuery(qry_user, null);
        String jsonRow = CommonDataHelper.getJSONString(mContext,
                crsr_records);

        ContentValues histCV = new ContentValues();
        histCV.put("UserId", Constants.USER_ID);
        histCV.put("TableName", "Measurements");
        histCV.put("RecordData", jsonRow);
        myDb.insert("SynchronizationQueue", null, histCV);

        crsr_records.close();
        DatabaseManager.getInstance().closeDatabase();

    }

    /*get Device Duration ID*/

    private int getDeviceDurationId(String time) throws ParseException {
        int deviceClassDurationId = 0;
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        Date date = null;
        String measuredAt = time;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        date = format.parse(measuredAt);
        format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        measuredAt = format.format(date);
        String[] time_arr = measuredAt.split(":");
        int currentRecordHour = Integer.parseInt(time_arr[0]);
        String[] columns = new String[]{
                "StartTime",
                "EndTime",
                "DeviceClassDurationSettingId",
                "Duration"
        };
        // Only settings for DeviceClassId 1 are considered. The first matching row in cursor order
        // wins, and 0 is returned when none match.
        Cursor crsrDeviceClassDuration = myDb.query(
                "DeviceClassDurationSettings", columns, "UserId=? and DeviceClassId=? AND IsDeleted=0", new String[]{Constants.USER_ID + "", "1"},
                null, null, null, null);
        int count = crsrDeviceClassDuration.getCount();

        if (count > 0) {
            crsrDeviceClassDuration.moveToFirst();
            while (!crsrDeviceClassDuration.isAfterLast()) {

                String durationTime = crsrDeviceClassDuration.getString(crsrDeviceClassDuration.getColumnIndex("Duration"));

                if (durationTime.equals("Morning") || durationTime.equals("Evening")) {

                    String startTime = crsrDeviceClassDuration.getString(crsrDeviceClassDuration.getColumnIndex("StartTime"));
                    String endTime = crsrDeviceClassDuration.getString(crsrDeviceClassDuration.getColumnIndex("EndTime"));
                    format = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss", new Locale(Constants.SYS_LOCALE));
                    // StartTime and EndTime are stored as "yyyy-MM-dd'T'HH:mm:ss". Only the hour
                    // part is kept, so the date portion has no effect.
                    date = format.parse(startTime);
                    format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    startTime = format.format(date);
                    format = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss", new Locale(Constants.SYS_LOCALE));
                    date = format.parse(endTime);
                    format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    endTime = format.format(date);
                    String[] start_time_arr = startTime.split(":");
                    String[] end_time_arr = endTime.split(":");
                    int startHour = Integer.parseInt(start_time_arr[0]);
                    int endHour = Integer.parseInt(end_time_arr[0]);

                    //morning evening check
                    if ((currentRecordHour >= startHour) && (currentRecordHour <= endHour)) {
                        deviceClassDurationId = crsrDeviceClassDuration.getInt(crsrDeviceClassDuration.getColumnIndex("DeviceClassDurationSettingId"));
                        break;
                    }
                }
                crsrDeviceClassDuration.moveToNext();
            }
        }
        crsrDeviceClassDuration.close();
        DatabaseManager.getInstance().closeDatabase();
        return deviceClassDurationId;
    }

    /* Remove duplicate records. */
    public ArrayList<BloodPressureMeasurement> removeDuplicates(ArrayList<BloodPressureMeasurement> bloodPressureRecords) {
        ArrayList<BloodPressureMeasurement> insertBloodPressureMeasurements = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (BloodPressureMeasurement measurement : bloodPressureRecords) {
                Date measurementDate = measurement.getMeasurementDate();

                SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String recordDate = recordDateFormat.format(measurementDate);

                // The time string includes the date because insertRecords stores the full
                // "yyyy-MM-dd HH:mm:ss" in MeasurementTime, so a match compares to the second.
                SimpleDateFormat recordTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String recordTime = recordTimeFormat.format(measurementDate);

                // A stored row counts as the same measurement only when user, date, time to the
                // second, systolic, diastolic and pulse all match on a non-deleted row. DeviceId
                // is not compared, and two identical entries in one batch both pass because the
                // batch is not checked against itself.
                String selection = "UserId=" + Constants.USER_ID + " AND MeasurementDate='" + recordDate
                        + "' AND MeasurementTime='" + recordTime + "' AND Systolic=" + measurement.getSystolic()
                        + " AND Diastolic=" + measurement.getDiastolic() + " AND Pulse=" + measurement.getPulse() + " AND IsDeleted=0";
                boolean isExists = false;
                // The empty projection is enough because only the row count is used.
                Cursor measurementCursor = database.query("Measurements", new String[]{}, selection, null, null, null, null);

                if (measurementCursor != null && measurementCursor.getCount() > 0) {
                    isExists = true;
                }

                if (measurementCursor != null && !measurementCursor.isClosed()) {
                    measurementCursor.close();
                }

                if (!isExists) {
                    insertBloodPressureMeasurements.add(measurement);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "removeDuplicates", e);
            log.error("removeDuplicates - ", e);
        } finally {
            // The shared database is released only while it is still open.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return insertBloodPressureMeasurements;
    }

}
