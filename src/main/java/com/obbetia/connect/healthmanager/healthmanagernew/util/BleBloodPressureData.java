/*
 * Saves blood pressure readings received from a measuring device into the local SQLite
 * "Measurements" table and queues a JSON copy of each new row in "SynchronizationQueue".
 * insertBloodPressureMeasurements first drops readings already stored, using removeDuplicates. It
 * then picks a branch by device type and, for each reading, checks again with checkForDuplicates,
 * filters by the current device user and memory slot, and calls insertRecords. insertRecords
 * derives a Source string and a duration-setting id through getDeviceDurationId, writes the row,
 * and hands the new id to manageHistory. Every helper opens and closes its own DatabaseManager
 * handle, so those open/close pairs nest inside insertRecords, and the three static counters are
 * shared by all instances.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleBloodPressureData {

    private static final String TAG = "BleBloodPressureData";
    /**
     * Holds the size of the list passed to the latest insertBloodPressureMeasurements call, taken
     * before duplicates are removed.
     */
    public static int totalBloodPressureRecords;
    /**
     * Incremented by insertRecords after each db.insert call; nothing in this class sets it back
     * to zero, so it grows across calls and instances.
     */
    public static int totalBloodPressureInsertedRecords;
    /**
     * Set to the received count minus the count left after removeDuplicates, so it only counts
     * readings that removeDuplicates found already stored.
     */
    public static int totalBloodPressureDuplicateRecords;
    /**
     * Kept for manageHistory, which passes it to CommonDataHelper when turning the inserted row
     * into JSON.
     */
    private Context mContext = null;
    /**
     * Every progress message goes both to this slf4j logger and to App.info, so the two logs stay
     * in step.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private BlutDruckDataHelper bloodPressureDataHelper = null;

    public BleBloodPressureData(Context context) {
        mContext = context;
        bloodPressureDataHelper = new BlutDruckDataHelper(mContext);
        log.info("Initializing BleBloodPressureData");
        App.info("Initializing BleBloodPressureData");
    }

    /*** Insert blood pressure measurements into database ***/
    public int insertBloodPressureMeasurements(ArrayList<BloodPressureMeasurement> bloodPressureMeasurementList, int deviceType) {
        // Recorded before filtering so that the duplicate count further down can be derived by
        // subtraction.
        totalBloodPressureRecords = bloodPressureMeasurementList.size();
        // Counts only insertRecords results above zero and is the return value; the catch at the
        // end keeps whatever was counted before a failure.
        int recordInserted = 0;
        try {
            log.info("BloodPressue DataTransfer : Checking duplicate records.");
            App.info("BloodPressue DataTransfer : Checking duplicate records.");
            // remove duplicate reading records
            bloodPressureMeasurementList = removeDuplicates(bloodPressureMeasurementList);
            log.info("BloodPressue DataTransfer : Duplicate check complete.");
            App.info("BloodPressue DataTransfer : Duplicate check complete.");
            log.info("BloodPressue DataTransfer : Transfered measurements :" + totalBloodPressureRecords);
            App.info("BloodPressue DataTransfer : Transfered measurements :" + totalBloodPressureRecords);
            // Worked example: if 10 readings arrive and 7 remain after removeDuplicates, 3 are
            // logged as duplicates.
            totalBloodPressureDuplicateRecords = totalBloodPressureRecords - bloodPressureMeasurementList.size();
            log.info("BloodPressue DataTransfer : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            App.info("BloodPressue DataTransfer : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            log.info("BloodPressue DataTransfer : New measurements :" + bloodPressureMeasurementList.size());
            App.info("BloodPressue DataTransfer : New measurements :" + bloodPressureMeasurementList.size());
            // Each branch compares deviceType with an Enumeration.Device value; a value that
            // matches none of them falls through to the final else and is stored as BM85.
            if (deviceType == Enumeration.Device.BC57.getValue()) {
                App.info("BloodPressue DataTransfer : Storing BC57 measurements in database.");
                log.info("BloodPressue DataTransfer : Storing BC57 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    // Checked again per reading against the table as it is now, so a reading
                    // repeated within the same list is skipped once its first copy has been
                    // inserted earlier in this loop; removeDuplicates only compares against rows
                    // stored before the call.
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        // Date and time are formatted with the default locale and time zone;
                        // insertRecords joins the two strings and parses them back into one
                        // timestamp.
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        // Stays 0 when no user condition below matches, so a skipped reading is
                        // neither inserted nor counted.
                        int recordInsertedTemp = 0;
                        // For BC57, user uuid 1 takes only readings from memory slot 1, uuid 2
                        // only slot 2, and uuid 3 takes every slot. Example: with uuid 2, a
                        // reading from slot 1 is skipped. If currentBc57User is null, getUuid
                        // throws and the outer catch ends the whole batch.
                        if (Constants.currentBc57User.getUuid() == 1L && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC57.getValue());
                        } else if (Constants.currentBc57User.getUuid() == 2L && record.getUserOnMemory() == 2) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC57.getValue());
                        } else if (Constants.currentBc57User.getUuid() == 3L) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC57.getValue());
                        }
                        // insertRecords returns the row id from SQLiteDatabase.insert, which is -1
                        // when the insert fails, so only positive ids are counted.
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        // Readings skipped here still count in the returned total as not inserted,
                        // but they are not added to totalBloodPressureDuplicateRecords.
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BC57 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BC57 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.BM54.getValue()) {
                App.info("BloodPressue DataTransfer : Storing BM54 measurements in database.");
                log.info("BloodPressue DataTransfer : Storing BM54 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Unlike BC57, this branch and all the slot-filtered branches after it
                        // number memory slots from 0: uuid 1 takes slot 0, uuid 2 takes slot 1,
                        // and uuid 3 takes every slot.
                        if (Constants.currentBM54User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM54.getValue());
                        } else if (Constants.currentBM54User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM54.getValue());
                        } else if (Constants.currentBM54User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM54.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BM54 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BM54 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.BM81.getValue()) {
                App.info("BloodPressue DataTransfer : Storing BM81 measurements in database.");
                log.info("BloodPressue DataTransfer : Storing BM81 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same user-to-slot rule as the BM54 branch: uuid 1 takes slot 0, uuid 2
                        // takes slot 1, and uuid 3 takes every slot.
                        if (Constants.currentBm81User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM81.getValue());
                        } else if (Constants.currentBm81User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM81.getValue());
                        } else if (Constants.currentBm81User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM81.getValue());
                        }

                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BM81 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BM81 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.SRBM788.getValue()) {
                App.info("BloodPressue DataTransfer : Storing SR-BM788 measurements in database.");
                log.info("BloodPressue DataTransfer : Storing SR-BM788 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same slot rule, applied to the current SRBM788 user.
                        if (Constants.currentSRBM788User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.SRBM788.getValue());
                        } else if (Constants.currentSRBM788User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.SRBM788.getValue());
                        } else if (Constants.currentSRBM788User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.SRBM788.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : SR-BM788 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : SR-BM788 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.BM57.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BM57 measurements in database.");
                App.info("BloodPressue DataTransfer : Storing BM57 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same slot rule, applied to the current BM57 user.
                        if (Constants.currentBm57User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM57.getValue());
                        } else if (Constants.currentBm57User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM57.getValue());
                        } else if (Constants.currentBm57User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM57.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BM57 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BM57 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.SRBM1.getValue()) {
                // This branch logs only through slf4j and makes no App.info calls.
                log.info("BloodPressue DataTransfer : Storing SRBM1 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same slot rule, applied to the current SRBM1 user.
                        if (Constants.currentSRBM1User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.SRBM1.getValue());
                        } else if (Constants.currentSRBM1User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.SRBM1.getValue());
                        } else if (Constants.currentSRBM1User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.SRBM1.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : SRBM1 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.BC85.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BC85 measurements in database.");
                App.info("BloodPressue DataTransfer : Storing BC85 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same slot rule, applied to the current BC85 user.
                        if (Constants.currentBc85User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC85.getValue());
                        } else if (Constants.currentBc85User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC85.getValue());
                        } else if (Constants.currentBc85User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC85.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BC85 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BC85 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.BM77.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BM77 measurements in database.");
                App.info("BloodPressue DataTransfer : Storing BM77 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same slot rule, applied to the current BM77 user.
                        if (Constants.currentBm77User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM77.getValue());
                        } else if (Constants.currentBm77User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM77.getValue());
                        } else if (Constants.currentBm77User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM77.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BM77 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BM77 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.BC54.getValue()) {
                log.info("BloodPressue DataTransfer : Storing BC54 measurements in database.");
                App.info("BloodPressue DataTransfer : Storing BC54 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same slot rule, applied to the current BC54 user.
                        if (Constants.currentBc54User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC54.getValue());
                        } else if (Constants.currentBc54User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC54.getValue());
                        } else if (Constants.currentBc54User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BC54.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BC54 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BC54 Measurements stored into database.");
            } else if (deviceType == Enumeration.Device.BM93.getValue() || deviceType == Enumeration.Device.BM96.getValue()) {
                if (deviceType == Enumeration.Device.BM93.getValue()) {
                    log.info("BloodPressure DataTransfer : Storing BM93 measurements in database.");
                    App.info("BloodPressure DataTransfer : Storing BM93 measurements in database.");
                } else if (deviceType == Enumeration.Device.BM96.getValue()) {
                    log.info("BloodPressure DataTransfer : Storing BM96 measurements in database.");
                    App.info("BloodPressure DataTransfer : Storing BM96 measurements in database.");
                }

                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    // The user condition does not depend on the reading, so either every reading
                    // in the list passes it or none does.
                    if (deviceType == Enumeration.Device.BM93.getValue() && Constants.currentBM93User != null && Constants.currentBM93User.getUuid() > 0 && Constants.currentBM93User.getUuid() < 4) {
                        if (!checkForDuplicates(record)) {
                            Date mDate = record.getMeasurementDate();
                            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String measureDate = date_format.format(mDate);
                            SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            String measureTime = time_format.format(mDate);
                            String comment = "";
                            // Uses the ten-argument insertRecords so that the reading's atrial
                            // fibrillation value reaches the AtrialFibrillation column; all other
                            // branches go through the overload that stores 0 there.
                            int recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), record.isAtrialFibrillation(), deviceType);
                            if (recordInsertedTemp > 0) {
                                recordInserted += 1;
                            }
                        }else {
                            log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                        }
                    } else if (deviceType == Enumeration.Device.BM96.getValue() && Constants.currentBM96User != null && Constants.currentBM96User.getUuid() > 0 && Constants.currentBM96User.getUuid() < 4) {
                        if (!checkForDuplicates(record)) {
                            Date mDate = record.getMeasurementDate();
                            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String measureDate = date_format.format(mDate);
                            SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            String measureTime = time_format.format(mDate);
                            String comment = "";
                            int recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), record.isAtrialFibrillation(), deviceType);
                            if (recordInsertedTemp > 0) {
                                recordInserted += 1;
                            }
                        }else {
                            log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                        }
                    }

                }

                // The summary line includes the user's uuid, or notes a null user, together with
                // this call's insert count, which shows why nothing was stored when the user check
                // failed.
                if (deviceType == Enumeration.Device.BM93.getValue()) {
                    log.info("BloodPressure DataTransfer : BM93 Measurements stored into database." + (Constants.currentBM93User != null ? " Uuid:" + Constants.currentBM93User.getUuid() : " currentBM93User is null") + ", recordInserted:" + recordInserted);
                    App.info("BloodPressure DataTransfer : BM93 Measurements stored into database." + (Constants.currentBM93User != null ? " Uuid:" + Constants.currentBM93User.getUuid() : " currentBM93User is null") + ", recordInserted:" + recordInserted);
                } else if (deviceType == Enumeration.Device.BM96.getValue()) {
                    log.info("BloodPressure DataTransfer : BM96 Measurements stored into database." + (Constants.currentBM96User != null ? " Uuid:" + Constants.currentBM96User.getUuid() : " currentBM96User is null") + ", recordInserted:" + recordInserted);
                    App.info("BloodPressure DataTransfer : BM96 Measurements stored into database." + (Constants.currentBM96User != null ? " Uuid:" + Constants.currentBM96User.getUuid() : " currentBM96User is null") + ", recordInserted:" + recordInserted);
                }
            } else {
                // Reached for BM85 and for any deviceType not matched above; rows are always
                // stored with the BM85 device id whatever value was passed in.
                log.info("BloodPressue DataTransfer : Storing BM85 measurements in database.");
                App.info("BloodPressue DataTransfer : Storing BM85 measurements in database.");
                // Insert data sequentially
                for (BloodPressureMeasurement record : bloodPressureMeasurementList) {
                    if (!checkForDuplicates(record)) {
                        Date mDate = record.getMeasurementDate();
                        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String measureDate = date_format.format(mDate);
                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measureTime = time_format.format(mDate);
                        String comment = "";
                        int recordInsertedTemp = 0;
                        // Same slot rule as the other single-user branches, applied to the current
                        // BM85 user.
                        if (Constants.currentBm85User.getUuid() == 1 && record.getUserOnMemory() == 0) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM85.getValue());
                        } else if (Constants.currentBm85User.getUuid() == 2 && record.getUserOnMemory() == 1) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM85.getValue());
                        } else if (Constants.currentBm85User.getUuid() == 3) {
                            recordInsertedTemp = insertRecords(measureDate, measureTime, comment, record.getSystolic(), record.getDiastolic(), record.getPulse(), record.isRestingIndicator(), record.isHeartRhythmDisorder(), Enumeration.Device.BM85.getValue());
                        }
                        if (recordInsertedTemp > 0) {
                            recordInserted += 1;
                        }
                    } else {
                        log.debug(TAG + " insertBloodPressureMeasurements duplicate measurement date time: " + record.getMeasurementDate());
                    }
                }
                log.info("BloodPressue DataTransfer : BM85 Measurements stored into database.");
                App.info("BloodPressue DataTransfer : BM85 Measurements stored into database.");
            }
            // Logs the cumulative static counter, not this call's recordInserted, so after earlier
            // transfers the number can be larger than what this call stored.
            log.debug(TAG + " BloodPressue DataTransfer : Stored measurements :" + totalBloodPressureInsertedRecords);
            App.info(TAG, "BloodPressue DataTransfer : Stored measurements :" + totalBloodPressureInsertedRecords);
            if (bloodPressureMeasurementList.size() > 0) {
                log.info("BloodPressue DataTransfer : Updating average tables.");
                App.info("BloodPressue DataTransfer : Updating average tables.");
                log.info("BloodPressue DataTransfer : Average tables updated.");
                App.info("BloodPressue DataTransfer : Average tables updated.");
            }
        } catch (Exception ex) {
            // Swallows every failure, including a null current user or a null measurement date, so
            // the caller only sees a smaller return value.
            log.error(TAG, "insertBloodPressureMeasurements()", ex);
            App.error("insertBloodPressureMeasurements() - ", ex);
        }
        return recordInserted;
    }

    /*** Check for the records that already exists in the database DB ***/
    private boolean checkForDuplicates(BloodPressureMeasurement bloodPressureMeasurementDetail) {
        // Returns true when the current user already has a non-deleted row with the same date,
        // full timestamp, systolic, diastolic and pulse. Any failure leaves it false, so the
        // reading is then treated as new.
        boolean checkFlag = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Date mDate = bloodPressureMeasurementDetail.getMeasurementDate();

            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String measureDate = date_format.format(mDate);

            // The time is compared as a full "yyyy-MM-dd HH:mm:ss" string because insertRecords
            // stores MeasurementTime in that same format, not as a bare time.
            SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String measureTime = time_format.format(mDate);

            // Values are concatenated into the SQL text; the date strings are quoted and the
            // numeric fields are not.
            String whereClause = "UserId" + "=" + Constants.USER_ID + " AND " +
                    "MeasurementDate" + "='" + measureDate + "' AND " + "MeasurementTime" + "='" + measureTime + "' AND " +
                    "Systolic" + "=" + bloodPressureMeasurementDetail.getSystolic() + " AND " + "Diastolic" + "=" +
                    bloodPressureMeasurementDetail.getDiastolic() + " AND " + "Pulse" + "=" + bloodPressureMeasurementDetail.getPulse() + " AND IsDeleted=0";

            // An empty column array makes SQLiteDatabase.query select all columns; only the row
            // count is read.
            String[] columnNames = new String[]{};

            Cursor measurementCursor = db.query("Measurements", columnNames, whereClause, null, null, null, null);

            if (measurementCursor != null && measurementCursor.getCount() > 0) {
                checkFlag = true;
            }

            if (measurementCursor != null && !measurementCursor.isClosed()) {
                measurementCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "removeDuplicates", e);
            log.error("removeDuplicates - ", e);
        } finally {
            // The handle is released only if it is still open, which matches the single
            // openDatabase call above.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return checkFlag;
    }

    /*** Inserts single Blood pressure measurement record in the DB ***/
    private int insertRecords(String insertRecordDate, String insertRecordTime, String comment, int systolic, int diastolic, int pulse, boolean restingIndicator, boolean heartRhythmDisorder, int deviceId) throws ParseException {
        // Forwards every argument unchanged and inserts 0 as atrialFibrillation.
        return insertRecords(insertRecordDate, insertRecordTime, comment, systolic, diastolic, pulse, restingIndicator, heartRhythmDisorder, 0, deviceId);
    }

    /**
     * Writes one reading as a new Measurements row and queues it for synchronization. It returns
     * the new row id, or -1 if SQLiteDatabase.insert fails. A ParseException from
     * getDeviceDurationId propagates to the caller because that call runs before the try block.
     */
    private int insertRecords(String insertRecordDate, String insertRecordTime, String comment, int systolic, int diastolic, int pulse, boolean restingIndicator, boolean heartRhythmDisorder, int atrialFibrillation, int deviceId) throws ParseException {

        // This handle stays open through the whole insert and is released in the finally block,
        // while getDeviceDurationId and manageHistory open and close their own handles inside it.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Computed from the time string alone, so the hour of the reading decides which morning or
        // evening setting the row is linked to.
        int deviceClassDurationSettingId = getDeviceDurationId(insertRecordTime);
        // The current highest MeasurementID is read before the insert and feeds the record number
        // in the Source string.
        Cursor rs = db.rawQuery("select max(MeasurementID) from Measurements", null);
        // holds the current max id until the insert replaces it with the new row id
        int rowNumber = 0;
        if (rs != null) {
            rs.moveToFirst();
            rowNumber = rs.getInt(0);
        }
        rs.close();
        // Source joins the app type and version, the app device id, the literal "MEA" and a record
        // number that Utilities.getRecordNumber builds from the highest id found above.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(rowNumber);
        log.info(TAG, "Source:" + source);
        App.info(TAG, "Source:" + source);

        try {
            ContentValues contentValue = new ContentValues();

            String dateRecordTime = insertRecordDate + " " + insertRecordTime;
            // Joining date and time and parsing them back yields one Date, from which both
            // MeasurementDate and MeasurementTime are re-formatted below.
            Date recordDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateRecordTime);
            String localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(recordDate);
            Date createdDate = new Date();

            // CreatedDate is the current local time, while GlobalTime below is the same moment
            // written in UTC with milliseconds and a literal 'T'.
            String createdDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(createdDate);
            Date date = new Date();
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
            iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = iso8601Format.format(date);
            String globalTime = dateString;
            int mad = 0;
            boolean isNewRecord = true;
            // Worked example: systolic 120 and diastolic 80 give 80 + 40 * (1/3) = 93.33, which
            // the int cast truncates to 93; 130 and 85 give 85 + 15 = 100.
            double fraction = (double) 1 / 3;
            mad = (int) (diastolic + (systolic - diastolic) * fraction);
            boolean isAddedManually = false;
            boolean isUpdatedManually = false;
            boolean isDeleted = false;
            // New device readings are always stored as not added or edited by hand, not deleted,
            // new, and shown in graphs.
            boolean includeInGraph = true;

            contentValue.put("UserId", Constants.USER_ID);
            contentValue.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(recordDate));
            // MeasurementTime stores the full date and time, which is the form both duplicate
            // checks compare against.
            contentValue.put("MeasurementTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(recordDate));
            contentValue.put("Systolic", systolic);
            contentValue.put("Diastolic", diastolic);
            contentValue.put("Pulse", pulse);
            contentValue.put("Comment", comment);
            contentValue.put("IsAddedManually", isAddedManually);
            contentValue.put("IsUpdatedManually", isUpdatedManually);
            contentValue.put("DeviceId", deviceId);
            contentValue.put("CreatedDate", createdDateString);
            contentValue.put("MAD", mad);
            contentValue.put("GlobalTime", globalTime);
            contentValue.put("IsDeleted", isDeleted);
            contentValue.put("IsNewRecord", isNewRecord);
            contentValue.put("HeartRhythmDisorder", heartRhythmDisorder);
            contentValue.put("RestingIndicator", restingIndicator);
            contentValue.put("IncludeInGraph", includeInGraph);
            contentValue.put("DeviceClassDurationSettingId", deviceClassDurationSettingId);
            contentValue.put("Source", source);
            contentValue.put("AtrialFibrillation", atrialFibrillation);

            // Replaces the earlier highest id with the id of the new row; SQLiteDatabase.insert
            // returns -1 on failure.
            rowNumber = (int) db.insert("Measurements", null, contentValue);
            // Incremented after the insert call whatever id it returned.
            totalBloodPressureInsertedRecords++;

            // Called with the id just returned, so the queued JSON copies exactly the row written
            // here.
            manageHistory(rowNumber);

        } catch (Exception ex) {
            log.error(TAG, "insertRecords()", ex);
            App.error(TAG, "insertRecords() - ", ex);
        } finally {
            // Releases the handle opened at the start of this method, on success or failure alike.
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowNumber;
    }

    /**
     * Adds a SynchronizationQueue entry holding the JSON form of one non-deleted Measurements row,
     * tagged with the current user and the table name.
     */
    private void manageHistory(int rowId) {
        // Manage synchronization queue
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // If rowId matches no non-deleted row, for example -1 after a failed insert, the cursor is
        // empty and that empty result is what gets converted and queued.
        Cursor cursor = db.rawQuery("Select * from " + "Measurements" + " Where IsDeleted=0 AND " + "MeasurementID" + "=" + rowId, null);
        // CommonDataHelper turns the cursor rows into the text stored in RecordData; it uses
        // mContext and needs the cursor open, so the cursor is closed only after this.
        String cursorData = CommonDataHelper.getJSONString(mContext, cursor);
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "Measurements");
        values.put("RecordData", cursorData);

        // The queue row holds only user, table name and data; its other columns are left to the
        // table's defaults.
        db.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*** Gets the DeviceClassDurationSetting ID which lies between the user settings from 'DeviceClassDurationSettings' table ***/
    private int getDeviceDurationId(String measureTime) throws ParseException {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int hour = 0;
        // Parsing and re-formatting the time normalises it to 24-hour form before the hour is
        // split off. Example: "07:45:10" gives hour 7.
        Date time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(measureTime);
        String timeIn24Hour = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time);
        hour = Integer.parseInt(timeIn24Hour.split(":")[0]);
        int deviceClassDurationSettingId = 0;

        String tableName = "DeviceClassDurationSettings";
        String UserId = "UserId";
        String DeviceClassId = "DeviceClassId";
        String whereClause = "";
        String and = " and ";
        String querySeparator = "=?";
        // Always device class 1; no value is passed in to pick another class.
        int deviceClassId = 1;

        String DeviceClassDurationSettingId = "DeviceClassDurationSettingId";
        String startTime = "StartTime";
        String endTime = "EndTime";
        String duration = "Duration";
        String IsDeleted = "IsDeleted";

        String[] columns = {startTime, endTime, DeviceClassDurationSettingId, duration};

        // Builds "UserId=? and DeviceClassId=? and IsDeleted=0"; the two placeholders are filled
        // from whereArgs in the same order.
        whereClause = UserId + querySeparator + and + DeviceClassId + querySeparator + and + IsDeleted + "=0";
        String[] whereArgs = {Constants.USER_ID + "", deviceClassId + ""};

        Cursor cursor = db.query(tableName, columns, whereClause, whereArgs, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String durationValue = cursor.getString(cursor.getColumnIndex(duration));
                // Rows with any other Duration value are skipped, and a null Duration would throw
                // to the caller through insertRecords.
                if (durationValue.equals("Morning") || durationValue.equals("Evening")) {

                    String StartTimeInString = cursor.getString(cursor.getColumnIndex(startTime));
                    String EndTimeInString = cursor.getString(cursor.getColumnIndex(endTime));

                    // Start and end are stored as "yyyy-MM-dd'T'HH:mm:ss" strings; only their hour
                    // is used after parsing.
                    Date Sttime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale()).parse(StartTimeInString);
                    String StartTimeInString24hour = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Sttime);

                    Date Endtime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale()).parse(EndTimeInString);
                    String EndTimeInString24hour = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Endtime);

                    int sttimeHour = Integer.parseInt(StartTimeInString24hour.split(":")[0]);
                    int endtimeHour = Integer.parseInt(EndTimeInString24hour.split(":")[0]);

                    // Only whole hours are compared, and both ends are inclusive. Example: a
                    // window from 06:00 to 09:30 gives hours 6 to 9, so a reading at 09:50 still
                    // matches. A window whose start hour is later than its end hour can never
                    // match.
                    if (hour >= sttimeHour && hour <= endtimeHour) {
                        // The first matching row wins, so the query order of the settings decides
                        // ties between overlapping windows.
                        deviceClassDurationSettingId = cursor.getInt(cursor.getColumnIndex(DeviceClassDurationSettingId));
                        // The early return must close the cursor and release the handle itself,
                        // because the cleanup at the end of the method is not reached.
                        cursor.close();
                        DatabaseManager.getInstance().closeDatabase();
                        return deviceClassDurationSettingId;
                    }
                }
                cursor.moveToNext();
            }
        }

        // Reached when nothing matched, so the method returns 0.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return deviceClassDurationSettingId;
    }

    /*** Remove duplicates from the records being transferred from the Devices ***/
    public ArrayList<BloodPressureMeasurement> removeDuplicates(ArrayList<BloodPressureMeasurement> readings) {
        ArrayList<BloodPressureMeasurement> processedRecordsList = new ArrayList<>();
        // One handle serves the whole loop and is released once in the finally block.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (BloodPressureMeasurement record : readings) {
                Date mDate = record.getMeasurementDate();
                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String measureDate = date_format.format(mDate);

                // Uses the same full date-time form for MeasurementTime as insertRecords writes,
                // so stored readings are recognised.
                SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String measureTime = time_format.format(mDate);
                boolean checkFlag = false;
                // Same match columns and quoting as checkForDuplicates; if one of the two queries
                // is changed, the other must be changed to match, or the two checks will disagree.
                String whereClause = "UserId" + "=" + Constants.USER_ID + " AND " +
                        "MeasurementDate" + "='" + measureDate + "' AND " + "MeasurementTime" + "='" + measureTime + "' AND " +
                        "Systolic" + "=" + record.getSystolic() + " AND " + "Diastolic" + "=" +
                        record.getDiastolic() + " AND " + "Pulse" + "=" + record.getPulse() + " AND IsDeleted=0";
                String[] columnNames = new String[]{};
                // Selects all columns, but only the count is used to decide whether the reading
                // already exists.
                Cursor measurementCursor = db.query("Measurements", columnNames, whereClause, null, null, null, null);

                if (measurementCursor != null && measurementCursor.getCount() > 0) {
                    checkFlag = true;
                }

                if (measurementCursor != null && !measurementCursor.isClosed()) {
                    measurementCursor.close();
                }

                // A failure in the loop jumps to the catch below, so only the readings accepted up
                // to that point are returned and the rest are dropped.
                if (!checkFlag) {
                    processedRecordsList.add(record);
                }
            }
        } catch (Exception e) {
            log.error(TAG, "removeDuplicates", e);
            App.error("removeDuplicates - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        // The caller replaces its list with this result and derives the duplicate count from the
        // difference in sizes.
        return processedRecordsList;
    }
}
