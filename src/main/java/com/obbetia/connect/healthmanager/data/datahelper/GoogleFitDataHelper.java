/*
 * Turns locally stored activity and sleep records into Google Fit DataSet payloads, keeps them as
 * rows of the GoogleFitQueue table, reads those rows back and records their sync outcome.
 * prepareDataForGoogleFitQueue scans ASMeasurements, ASMeasurementDetails, SleepMaster and
 * SleepDetails for the user in Constants.USER_ID. It builds ASMeasurement or SleepMeasurements
 * objects and hands them to the addDataInGoogleFitQueue overloads, which build DataPoints,
 * serialize the DataSet with Gson and insert queue rows through insertDataInGoogleFitQueue.
 * getGoogleFitQueueData returns pending rows, updateSyncStatus writes SyncStatus and Attempts back
 * by queue id, and the other readers and the delete each work on one user's rows. The nested enums
 * fix the numbers stored in RequestType, SyncStatus and MeasurementType and the table names stored
 * in TableName, which the prepare queries match again. Each database access opens through
 * DatabaseManager and closes in a finally block.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.GoogleFitQueue;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the Context, which supplies the app package name for each DataSource and the target
 * for HMLogger detail logs; there is no other instance state.
 */
public class GoogleFitDataHelper {
    private static final String TAG = GoogleFitDataHelper.class.getSimpleName();
    /**
     * Caught exceptions from the methods below are logged here by message and never rethrown, so
     * callers see only empty results or missing queue rows.
     */
    private final Logger log = LoggerFactory.getLogger(GoogleFitDataHelper.class);
    private Context context;

    /**
     * Numbers stored in the RequestType column: ADD for new records and for sync-now passes,
     * UPDATE when the source record has a non-empty UpdatedDate, DELETE when it is flagged
     * deleted; getGoogleFitQueueData(int) excludes rows by the DELETE value.
     */
    public enum GoogleFitMode {
        ADD(1),
        UPDATE(2),
        DELETE(3);
        private int value;

        private GoogleFitMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Numbers stored in SyncStatus; new rows always get NotSynced, and the queue readers hard-code
     * 0 and 1 in their SQL, so changing these values means changing those queries as well.
     */
    public enum GoogleFitSyncStatus {
        NotSynced(0),
        Synced(1),
        InProcess(2);
        private int value;

        private GoogleFitSyncStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Pairs each Fit data kind with the stream name, DataType and Field used to build its
     * DataSource and DataPoint; the first constructor argument becomes the DataSource stream name.
     */
    public enum GoogleFitClass {
        Calories("Calories", DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES),
        Distance("Distance", DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE),
        Duration("Duration", DataType.TYPE_MOVE_MINUTES, Field.FIELD_DURATION),
        Step("Step", DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS),
        Sleep("Sleep", DataType.TYPE_SLEEP_SEGMENT, Field.FIELD_SLEEP_SEGMENT_TYPE);
        private String nameDeviceClasses;
        private DataType dataType;
        private Field field;

        private GoogleFitClass(String nameDeviceClasses, DataType dataType, Field field) {
            this.nameDeviceClasses = nameDeviceClasses;
            this.dataType = dataType;
            this.field = field;
        }

        public DataType getDataType() {
            return dataType;
        }

        public Field getField() {
            return field;
        }

        public String getNameDeviceClasses() {
            return nameDeviceClasses;
        }
    }

    /**
     * Maps each measurement kind to the number written to MeasurementType and to the two local
     * tables its records come from; the queue's TableName gets either tableName or
     * detailTableName, and the prepare queries look those exact strings up again, so a rename here
     * must be matched in that SQL.
     */
    public enum GoogleFitDeviceClass {
        StepClass("Activity", 1, "ASMeasurements", "ASMeasurementDetails"),
        DurationClass("Activity", 2, "ASMeasurements", "ASMeasurementDetails"),
        DistanceClass("Activity", 3, "ASMeasurements", "ASMeasurementDetails"),
        CaloriesClass("Activity", 4, "ASMeasurements", "ASMeasurementDetails"),
        SleepClass("Sleep", 5, "SleepMaster", "SleepDetails");
        private String nameDeviceClasses;
        private String tableName;
        private String detailTableName;
        /**
         * Runs 1 to 5 in declaration order; these are the values getGoogleFitStartEndTime filters
         * MeasurementType by.
         */
        private int deviceClassValue;

        private GoogleFitDeviceClass(String nameDeviceClasses, int deviceClassValue, String tableName, String detailTableName) {
            this.nameDeviceClasses = nameDeviceClasses;
            this.deviceClassValue = deviceClassValue;
            this.tableName = tableName;
            this.detailTableName = detailTableName;
        }

        public String getDetailTableName() {
            return detailTableName;
        }

        public int getDeviceClassValue() {
            return deviceClassValue;
        }

        public String getNameDeviceClasses() {
            return nameDeviceClasses;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /**
     * The context must stay usable for as long as the helper is, since every add path asks it for
     * the package name when building a DataSource.
     */
    public GoogleFitDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Add sleep data list in GoogleFitQueue
     *
     * @param sleepMeasurementsList sleep data list
     */
    public void addDataInGoogleFitQueue(ArrayList<SleepMeasurements> sleepMeasurementsList) {
        // Delegates with isSync false, so each element's RequestType follows its own deleted and
        // updated state.
        addDataInGoogleFitQueue(sleepMeasurementsList, false);
    }

    /**
     * Add sleep data list in GoogleFitQueue
     *
     * @param sleepMeasurementsList sleep data list
     * @param isSync                is sync or not
     */
    public void addDataInGoogleFitQueue(ArrayList<SleepMeasurements> sleepMeasurementsList, boolean isSync) {
        // Null or empty lists are ignored; each element is queued as a detail record, so its
        // SleepMode decides which of the three sleep parts becomes 10 minutes.
        if (sleepMeasurementsList != null && sleepMeasurementsList.size() > 0) {
            for (SleepMeasurements sleepMeasurements : sleepMeasurementsList) {
                addDataInGoogleFitQueue(sleepMeasurements, true, isSync);
            }
        }
    }

    /**
     * Add sleep data in google fit queue
     *
     * @param sleepMeasurements sleep data object
     * @param isDetailTable     is details or not
     */
    public void addDataInGoogleFitQueue(SleepMeasurements sleepMeasurements, boolean isDetailTable) {
        // Delegates with isSyncNow false, so RequestType is chosen from the record's deleted flag
        // and UpdatedDate.
        addDataInGoogleFitQueue(sleepMeasurements, isDetailTable, false);
    }

    /**
     * Add sleep data in google fit queue
     *
     * @param sleepMeasurements sleep data object
     * @param isDetailTable     is details or not
     * @param isSyncNow         is added after reset sync status or not
     */
    public void addDataInGoogleFitQueue(SleepMeasurements sleepMeasurements, boolean isDetailTable, boolean isSyncNow) {
        //Each detail record counts as 10 minutes of its sleep mode
        if (isDetailTable) {
            if (sleepMeasurements.getSleepMode() == Enumeration.SleepType.DEEPSLEEP.getValue()) {
                sleepMeasurements.setDeepSleep(10);
            } else if (sleepMeasurements.getSleepMode() == Enumeration.SleepType.LIGHTSLEEP.getValue()) {
                sleepMeasurements.setLightSleep(10);
            } else if (sleepMeasurements.getSleepMode() == Enumeration.SleepType.AWAKE.getValue()) {
                sleepMeasurements.setAwake(10);
            }
            // TotalSleep is rebuilt from the three parts because the duration and overshoot check
            // below read it; the object's other two parts are summed in with the 10 minutes.
            sleepMeasurements.setTotalSleep(sleepMeasurements.getDeepSleep() + sleepMeasurements.getLightSleep() + sleepMeasurements.getAwake());
        }
        try {
            // Minutes to milliseconds: 480 minutes of total sleep give 28,800,000 ms, the span
            // compared with the current time below.
            long sleepDuration = sleepMeasurements.getTotalSleep() * 60000;
            long currentTime = new Date().getTime();

            // One raw DataSource per call, named by the Sleep stream and tied to this app's
            // package; each DataPoint below is built from it so the DataSet built from the same
            // source accepts them.
            DataSource ds = new DataSource.Builder()
                    .setAppPackageName(context.getPackageName())
                    .setDataType(GoogleFitClass.Sleep.getDataType())
                    .setStreamName(GoogleFitClass.Sleep.getNameDeviceClasses())
                    .setType(DataSource.TYPE_RAW)
                    .build();

            ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();
            long dateTime;
            long startTime;
            long endTime;
            try {
                // The record date is both the stored start and the anchor for the segments; a null
                // parse result or a ParseException leaves all times at 0, so segments are then
                // laid out from the epoch.
                Date sleepDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(sleepMeasurements.getDate());
                if (sleepDate != null) {
                    dateTime = sleepDate.getTime();//in milliseconds
                    endTime = dateTime;
                    // For example, a start of 22:00 with 480 minutes and a current time of 05:00
                    // overshoots by 60 minutes, so the anchor becomes 21:00.
                    if ((dateTime + sleepDuration) > currentTime) {
                        // move the start back by the part that reaches past the current time
                        endTime = dateTime - ((dateTime + sleepDuration) - currentTime);
                    }
                } else {
                    dateTime = 0;
                    endTime = 0;
                }
                // Segments start from the anchor, which equals the record date unless it was moved
                // back, so a span equal to TotalSleep ends no later than the current time.
                startTime = endTime;
            } catch (ParseException pe) {
                log.error(TAG + " addActivityDataInGoogleFitQueue Error : " + pe.getMessage());
                dateTime = 0;
                startTime = 0;
                endTime = 0;
            }

            // Light, deep and awake segments are laid end to end in that fixed order, each
            // starting where the previous positive one ended; a zero part adds no point and no
            // time. Example: anchor 23:00, light 120, deep 60 and awake 10 give 23:00–01:00,
            // 01:00–02:00 and 02:00–02:10.
            if (sleepMeasurements.getLightSleep() > 0) {
                endTime = startTime + (sleepMeasurements.getLightSleep() * 60000);//convert minute to milli seconds
                DataPoint googleFitPoint = DataPoint.builder(ds)
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .setField(GoogleFitClass.Sleep.getField(), 4) // GoogleFit status code : LIGHT SLEEP : 4
                        .build();
                dataPoints.add(googleFitPoint);
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","addDataInGoogleFitQueue", "light sleep time interval : " + startTime + " , " + endTime, true);
                startTime = endTime;
            }
            if (sleepMeasurements.getDeepSleep() > 0) {
                endTime = startTime + (sleepMeasurements.getDeepSleep() * 60000);//convert minute to milli seconds
                DataPoint googleFitPoint = DataPoint.builder(ds)
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .setField(GoogleFitClass.Sleep.getField(), 5) // GoogleFit status code : DEEP SLEEP : 5
                        .build();
                dataPoints.add(googleFitPoint);
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","addDataInGoogleFitQueue", "deep sleep time interval : " + startTime + " , " + endTime, true);
                startTime = endTime;
            }
            if (sleepMeasurements.getAwake() > 0) {
                endTime = startTime + (sleepMeasurements.getAwake() * 60000);//convert minute to milli seconds
                DataPoint googleFitPoint = DataPoint.builder(ds)
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .setField(GoogleFitClass.Sleep.getField(), 1) // GoogleFit status code : AWAKE : 1
                        .build();
                dataPoints.add(googleFitPoint);
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","addDataInGoogleFitQueue", "Awake sleep time interval : " + startTime + " , " + endTime, true);
            }
            // endTime now holds the end of the last added segment, or the anchor when all three
            // parts are zero, in which case the DataSet has no points but is still queued.
            DataSet dataSet = DataSet.builder(ds).addAll(dataPoints).build();

            // Column names must match the GoogleFitQueue columns that getGoogleFitQueueData reads
            // back by name.
            ContentValues values = new ContentValues();
            values.put("UserId", sleepMeasurements.getUserId());
            values.put("MeasurementType", GoogleFitDeviceClass.SleepClass.getDeviceClassValue());
            // Sync-now passes always send ADD; otherwise a deleted record sends DELETE, a
            // non-empty UpdatedDate sends UPDATE, and anything else sends ADD.
            if (isSyncNow) {
                values.put("RequestType", GoogleFitMode.ADD.getValue());
            } else if (!sleepMeasurements.isIsDeleted()) {
                if (!TextUtils.isEmpty(sleepMeasurements.getUpdatedDate())) {
                    values.put("RequestType", GoogleFitMode.UPDATE.getValue());
                } else {
                    values.put("RequestType", GoogleFitMode.ADD.getValue());
                }
            } else {
                values.put("RequestType", GoogleFitMode.DELETE.getValue());
            }
            // The whole DataSet is stored as Gson JSON in Value, so whatever reads the row must
            // deserialize a matching structure.
            values.put("Value", new Gson().toJson(dataSet));
            values.put("SyncStatus", GoogleFitSyncStatus.NotSynced.getValue());
            // Manually added records are tagged SleepMaster and the rest SleepDetails;
            // prepareSeepMasterData and prepareSeepDetailsData compare against these strings to
            // decide whether a Source is already queued.
            values.put("TableName", sleepMeasurements.isIsAddedManually() ? GoogleFitDeviceClass.SleepClass.getTableName() : GoogleFitDeviceClass.SleepClass.getDetailTableName());
            values.put("Source", sleepMeasurements.getSource());
            values.put("Attempts", 0);
            // StartDateTime keeps the unshifted record date while EndDateTime is the end of the
            // last segment; getGoogleFitStartEndTime later takes the minimum and maximum over
            // these two columns.
            values.put("StartDateTime", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date(dateTime)));
            values.put("EndDateTime", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date(endTime)));
            // GlobalTime is copied from the record; the change-pass queries compare it with the
            // record's current GlobalTime to find edits made after queuing.
            values.put("GlobalTime", sleepMeasurements.getGlobalTime());
            insertDataInGoogleFitQueue("addDataInGoogleFitQueue Sleep", values);
        } catch (Exception ex) {
            // An exception while building the points or inserting skips the record with only this
            // log line and no queue row.
            log.error(TAG + "  addDataInGoogleFitQueue Sleep Error : " + ex.getMessage());
        }
    }

    /**
     * Update sync status for GoogleFitQueue
     *
     * @param googleFitQueues google fit queue list
     */
    public void updateSyncStatus(ArrayList<GoogleFitQueue> googleFitQueues) {
        // Counts only rows actually changed, so ids no longer present add nothing; the count is
        // used only for the detail log.
        int updatedRecord = 0;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // One ContentValues is reused and cleared per entry so no column carries over from the
            // previous row.
            ContentValues values = new ContentValues();
            for (GoogleFitQueue queue : googleFitQueues) {
                values.clear();
                values.put("SyncStatus", queue.getSyncStatus());
                values.put("Attempts", queue.getAttempts());
                // Only SyncStatus and Attempts are written, matched by GoogleFitQueueId; a null
                // list throws inside the try and ends in the error log.
                if (database.update("GoogleFitQueue", values, "GoogleFitQueueId=?", new String[]{String.valueOf(queue.getGoogleFitQueueId())}) > 0) {
                    updatedRecord++;
                }
            }
            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","updateSyncStatus", "updated data count : " + updatedRecord, true);
        } catch (Exception e) {
            log.error(TAG + " updateSyncStatus Error : " + e.getMessage());
        } finally {
            // Close is called only when open succeeded, keeping DatabaseManager's open and close
            // calls paired.
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Add google fit activity data in GoogleFitQueue
     *
     * @param asMeasurement activity data
     * @param isDetailTable is details or not
     */
    public void addDataInGoogleFitQueue(ASMeasurement asMeasurement, boolean isDetailTable) {
        // Delegates with isSyncNow false, so RequestType comes from the record's deleted flag and
        // UpdatedDate.
        addDataInGoogleFitQueue(asMeasurement, isDetailTable, false);
    }

    /**
     * Add google fit activity data in GoogleFitQueue
     *
     * @param asMeasurement activity data
     * @param isDetailTable is details or not
     * @param isSyncNow     is sync now
     */
    public void addDataInGoogleFitQueue(ASMeasurement asMeasurement, boolean isDetailTable, boolean isSyncNow) {
        // Detail rows carry only steps and yield at most one Step row; summary rows yield up to
        // three rows, one each for calories, distance and duration, skipping any kind whose value
        // is not positive.
        if (isDetailTable) {
            setGoogleFitData(asMeasurement, GoogleFitClass.Step, isSyncNow);
        } else {
            setGoogleFitData(asMeasurement, GoogleFitClass.Calories, isSyncNow);
            setGoogleFitData(asMeasurement, GoogleFitClass.Distance, isSyncNow);
            setGoogleFitData(asMeasurement, GoogleFitClass.Duration, isSyncNow);
        }
    }

    /**
     * Builds one DataPoint of the given kind for the record and queues it, or returns without
     * inserting when the value is zero or negative or the kind is not an activity one. The
     * interval runs from the measurement time to now or to the end of that day, and RequestType,
     * TableName and the stored dates follow the same rules as the sleep path.
     */
    private void setGoogleFitData(ASMeasurement asMeasurement, GoogleFitClass dataClas, boolean isSyncNow) {
        try {
            DataSource ds = new DataSource.Builder()
                    .setAppPackageName(context.getPackageName())
                    .setStreamName(dataClas.getNameDeviceClasses())
                    .setDataType(dataClas.getDataType())
                    .setType(DataSource.TYPE_RAW)
                    .build();
            DataPoint googleFitPoint = null;
            // If parsing the measurement time fails both stay 0; if only the end parse fails,
            // startTime is set while endTime stays 0.
            long startTime = 0;
            long endTime = 0;
            try {
                Date measurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(asMeasurement.getMeasurementTime());
                if (measurementDate != null) {
                    startTime = measurementDate.getTime();//in milliseconds
                }

                /**End date -> current time for today, otherwise the measurement day with 23:59:59**/
                Date now = new Date();
                // The same-day test formats both instants with DATE_FORMAT_YYYYMMDD_000000 and
                // compares the strings. Example: a measurement at 08:15 with now at 14:30 on the
                // same day ends at 14:30; one from an earlier day ends at 23:59:59 of its own day.
                Date distanceEndDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(Constants.DATE_FORMAT_YYYYMMDD_000000.format(now).equalsIgnoreCase(Constants.DATE_FORMAT_YYYYMMDD_000000.format(measurementDate)) ? Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(now) : Constants.DATE_FORMAT_YYYYMMDD.format(measurementDate) + " 23:59:59");

                endTime = distanceEndDate.getTime();
            } catch (ParseException pe) {
                log.error(TAG + " addActivityDataInGoogleFitQueue Error : " + pe.getMessage());
            }

            // Stays null only in the final else branch, which returns before it would be read.
            GoogleFitDeviceClass deviceClass = null;
            if (dataClas == GoogleFitClass.Calories) {
                deviceClass = GoogleFitDeviceClass.CaloriesClass;
                // Zero or negative totals are not sent; returning here inserts nothing for this
                // kind, while the other kinds of the same record are still tried.
                if (asMeasurement.getDailyCalConsumption() <= 0.0) {
                    return;
                }
                // Example: a DailyCalConsumption of 2.5 is stored as 2500.0f in the Fit field.
                googleFitPoint = DataPoint.builder(ds)
                        .setField(dataClas.getField(), (float) (asMeasurement.getDailyCalConsumption() * 1000.0))//convert K cal to cal
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .build();
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","addDataInGoogleFitQueue", "Calories time interval : " + startTime + " , " + endTime + ", Calories: " + asMeasurement.getDailyCalConsumption(), true);
            } else if (dataClas == GoogleFitClass.Distance) {
                deviceClass = GoogleFitDeviceClass.DistanceClass;
                if (asMeasurement.getTotalDistanceKm() <= 0.0) {
                    return;
                }
                // Example: a TotalDistanceKm of 3.2 is stored as 3200.0f.
                googleFitPoint = DataPoint.builder(ds)
                        .setField(dataClas.getField(), (float) (asMeasurement.getTotalDistanceKm() * 1000.0))//convert distance in km to meters
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .build();
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","addDataInGoogleFitQueue", "Distance time interval : " + startTime + " , " + endTime + ", Distance in km: " + asMeasurement.getTotalDistanceKm(), true);
            } else if (dataClas == GoogleFitClass.Duration) {
                deviceClass = GoogleFitDeviceClass.DurationClass;
                if (asMeasurement.getTotalDuration() <= 0) {
                    return;
                }
                // TotalDuration is divided by 60 before it is stored, so 5400 becomes 90.
                googleFitPoint = DataPoint.builder(ds)
                        .setField(dataClas.getField(), (asMeasurement.getTotalDuration()/60))
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .build();
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","addDataInGoogleFitQueue", "Duration time interval : " + startTime + " , " + endTime + ", Duration in min: " + asMeasurement.getTotalDuration(), true);
            } else if (dataClas == GoogleFitClass.Step) {
                deviceClass = GoogleFitDeviceClass.StepClass;
                if (asMeasurement.getTotalSteps() <= 0) {
                    return;
                }
                // Steps are stored unchanged as the record's total.
                googleFitPoint = DataPoint.builder(ds)
                        .setField(dataClas.getField(), asMeasurement.getTotalSteps())
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .build();
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","addDataInGoogleFitQueue", "Step time interval : " + startTime + " , " + endTime + ", step : " + asMeasurement.getTotalSteps(), true);
            } else {
                // Sleep is the only other constant and lands here; sleep goes through the
                // SleepMeasurements overload instead.
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","setGoogleFitData", "google fit class " + dataClas, true);
                return;
            }
            // A single-point DataSet built on the same DataSource as the point.
            DataSet stepDataSet = DataSet.builder(ds).add(googleFitPoint).build();
            ContentValues values = new ContentValues();
            values.put("UserId", asMeasurement.getUserId());
            values.put("MeasurementType", deviceClass.getDeviceClassValue());

            // Same decision as the sleep path with the deleted flag checked first; the outcome for
            // each combination is identical.
            GoogleFitMode googleFitMode;
            if (isSyncNow) {
                googleFitMode = GoogleFitMode.ADD;
            } else {
                if (asMeasurement.isIsDeleted()) {
                    googleFitMode = GoogleFitMode.DELETE;
                } else if (!TextUtils.isEmpty(asMeasurement.getUpdatedDate())) {
                    googleFitMode = GoogleFitMode.UPDATE;
                } else {
                    googleFitMode = GoogleFitMode.ADD;
                }
            }
            values.put("RequestType", googleFitMode.getValue());
            values.put("Value", new Gson().toJson(stepDataSet));
            values.put("SyncStatus", GoogleFitSyncStatus.NotSynced.getValue());
            // Step rows are tagged ASMeasurementDetails and the other kinds ASMeasurements, the
            // strings prepareActivityDetailData and prepareActivityMeasurementData look for.
            values.put("TableName", dataClas == GoogleFitClass.Step ? deviceClass.getDetailTableName() : deviceClass.getTableName());
            values.put("Source", asMeasurement.getSource());
            values.put("Attempts", 0);
            values.put("StartDateTime", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date(startTime)));
            values.put("EndDateTime", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date(endTime)));
            values.put("GlobalTime", asMeasurement.getGlobalTime());
            insertDataInGoogleFitQueue("addActivityDataInGoogleFitQueue", values);
        } catch (Exception ex) {
            log.error(TAG + "  setGoogleFitData Error : " + ex.getMessage());
        }
    }

    /**
     * Insert data in GoogleFitQueue table
     *
     * @param parentMethodName parent method name
     * @param values           content values
     */
    private void insertDataInGoogleFitQueue(String parentMethodName, ContentValues values) {
        SQLiteDatabase database = null;
        try {
            // Opened per insert; the prepare methods already hold the database open when they
            // reach here, so DatabaseManager receives nested open and close calls that must stay
            // balanced.
            database = DatabaseManager.getInstance().openDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
            // value is only logged as the insert count; parentMethodName only labels the log
            // lines.
            long insertCount = database.insert("GoogleFitQueue", null, values);
            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " " + parentMethodName + " : ","insertDataInGoogleFitQueue", "insert count : " + insertCount, true);
        } catch (Exception e) {
            log.error(TAG + " " + parentMethodName + " insertDataInGoogleFitQueue Error : " + e.getMessage());
        } finally {
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Get GoogleFitQueue table data
     *
     * @return GoogleFitQueue list
     */
    public ArrayList<GoogleFitQueue> getGoogleFitQueueData() {
        // Returns an empty list, not null, when nothing is pending or the query fails.
        ArrayList<GoogleFitQueue> googleFitQueues = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // Pending means NotSynced with fewer than 4 attempts; rows come oldest id first and at
            // most 300 per call, so a backlog drains over several calls, and a row whose Attempts
            // reaches 4 is not returned again.
            String query = "Select * from GoogleFitQueue WHERE SyncStatus = 0 and Attempts < 4 ORDER By GoogleFitQueueId ASC LIMIT 300";
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                // moveToNext from the initial position visits each row once; columns are looked up
                // by name, so the table must keep these names.
                while (cursor.moveToNext()) {
                    GoogleFitQueue googleFitQueue = new GoogleFitQueue();
                    googleFitQueue.setGoogleFitQueueId(cursor.getInt(cursor.getColumnIndex("GoogleFitQueueId")));
                    googleFitQueue.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    googleFitQueue.setMeasurementType(cursor.getInt(cursor.getColumnIndex("MeasurementType")));
                    googleFitQueue.setRequestType(cursor.getInt(cursor.getColumnIndex("RequestType")));
                    googleFitQueue.setValue(cursor.getString(cursor.getColumnIndex("Value")));
                    googleFitQueue.setSyncStatus(cursor.getInt(cursor.getColumnIndex("SyncStatus")));
                    googleFitQueue.setTableName(cursor.getString(cursor.getColumnIndex("TableName")));
                    googleFitQueue.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    googleFitQueue.setAttempts(cursor.getInt(cursor.getColumnIndex("Attempts")));
                    googleFitQueue.setStartDateTime(cursor.getString(cursor.getColumnIndex("StartDateTime")));
                    googleFitQueue.setEndDateTime(cursor.getString(cursor.getColumnIndex("EndDateTime")));
                    googleFitQueue.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    googleFitQueues.add(googleFitQueue);
                }
            }
        } catch (Exception ex) {
            log.error(TAG + " getGoogleFitQueueData error : " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return googleFitQueues;
    }

    /**
     * Prepare Data for Google fit
     */
    public void prepareDataForGoogleFitQueue() {
        // The first four calls match only records whose Source already has a queue row for that
        // table with an older GlobalTime, and the last four only non-deleted records whose Source
        // has no queue row for that table. Since the first pass only queues Sources already
        // present, a Source falls into at most one pass per call: changes become ADD, UPDATE or
        // DELETE by record state, first-seen records become ADD.
        prepareActivityMeasurementData(false);
        prepareActivityDetailData(false);
        prepareSeepMasterData(false);
        prepareSeepDetailsData(false);
        prepareActivityMeasurementData(true);
        prepareActivityDetailData(true);
        prepareSeepMasterData(true);
        prepareSeepDetailsData(true);
    }

    /**
     * Prepare sleep detail data
     *
     * @param isSyncNow is sync now
     */
    private void prepareSeepDetailsData(boolean isSyncNow) {
        // Reads SleepDetails rows ordered by SleepMasterId then Datetime and queues them in groups
        // keyed by SleepMasterId; each row becomes one 10-minute sleep segment through the list
        // overload.
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            String query = "";
            // Change pass: rows whose Source has a SleepDetails queue row with an older
            // GlobalTime, deleted rows included so a DELETE can be sent. Sync-now pass:
            // non-deleted rows whose Source never appears for SleepDetails. Constants.USER_ID is
            // concatenated into the SQL text.
            if (!isSyncNow) {
                query = "select distinct sd.SleepDetailId,sd.SleepMasterId,sd.UserId,sd.Datetime,sd.SleepMode,sd.IsDeleted,sd.GlobalTime,sd.Source from SleepDetails sd where UserId = "
                        + Constants.USER_ID + " and sd.Source in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'SleepDetails' and  gfq.GlobalTime < sd.GlobalTime and gfq.source is not null) Order By SleepMasterId asc,Datetime asc";
            } else {
                query = "select distinct sd.SleepDetailId,sd.SleepMasterId,sd.UserId,sd.Datetime,sd.SleepMode,sd.IsDeleted,sd.GlobalTime,sd.Source from SleepDetails sd where ifnull(sd.IsDeleted, 0) == 0 and UserId = "
                        + Constants.USER_ID + " and sd.Source not in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'SleepDetails' and gfq.source is not null) Order By SleepMasterId asc,Datetime asc";
            }
            // The database stays open while groups are queued, and each insert opens and closes it
            // again within that span.
            database = DatabaseManager.getInstance().openDatabase();

            cursor = database.rawQuery(query, null);
            ArrayList<SleepMeasurements> sleepMeasurementsList = new ArrayList<SleepMeasurements>();
            if (cursor != null && cursor.getCount() > 0) {
                // A value of -1 means no group is open; the next row read sets it to its own
                // SleepMasterId.
                int pervSleepMasterId = -1;
                // A second helper with the same context does the queuing; helpers hold no state
                // beyond the context.
                GoogleFitDataHelper googleFitDataHelper = new GoogleFitDataHelper(context);
                while (cursor.moveToNext()) {
                    SleepMeasurements sleepMeasurement = new SleepMeasurements();
                    sleepMeasurement.setSleepDetailId(cursor.getInt(cursor.getColumnIndex("SleepDetailId")));
                    sleepMeasurement.setSleepMasterId(cursor.getInt(cursor.getColumnIndex("SleepMasterId")));
                    int currentSleepMasterId = sleepMeasurement.getSleepMasterId();
                    if (pervSleepMasterId == -1) {
                        pervSleepMasterId = currentSleepMasterId;
                    }
                    sleepMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    sleepMeasurement.setDate(cursor.getString(cursor.getColumnIndex("Datetime")));
                    sleepMeasurement.setSleepMode(cursor.getInt(cursor.getColumnIndex("SleepMode")));
                    sleepMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        sleepMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    sleepMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    sleepMeasurementsList.add(sleepMeasurement);
                    // When the current row's SleepMasterId differs from the open group's id, the
                    // collected list is queued and cleared.
                    if (pervSleepMasterId != currentSleepMasterId) {
                        HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","prepareSeepDetailsData", "Sleep Details: Sleep Master prevId : " + pervSleepMasterId + ", currentId :  " + currentSleepMasterId + " ,  Size : " + sleepMeasurementsList.size(), true);
                        googleFitDataHelper.addDataInGoogleFitQueue(sleepMeasurementsList);
                        sleepMeasurementsList.clear();
                        // the next record starts a new group
                        pervSleepMasterId = -1;
                    }
                }

                // Rows left after the loop are queued with this pass's isSyncNow flag.
                if (sleepMeasurementsList.size() > 0) {
                    HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.GoogleFit, "Detailed Logs : " + TAG + " : ","prepareSeepDetailsData", "Sleep Details: Sleep Master  After remain data ,  Size : " + sleepMeasurementsList.size(), true);
                    googleFitDataHelper.addDataInGoogleFitQueue(sleepMeasurementsList, isSyncNow);
                }
            }
        } catch (Exception ex) {
            log.error(TAG + " PrepareActivityDetail Data : error : " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Prepare sleep Master Data Data
     *
     * @param isSyncNow is sync now
     */
    private void prepareSeepMasterData(boolean isSyncNow) {
        // Same two query modes as the details pass, on SleepMaster, ordered by GlobalTime date
        // newest first; only rows with IsAddedManually equal to 1 are queued, each as a summary
        // record so its stored deep, light and awake minutes become the segments.
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            String query = "";
            if (!isSyncNow) {
                query = "select distinct sm.SleepMasterId,sm.UserId,sm.Date,sm.TotalSleep,sm.DeepSleep,sm.LightSleep,sm.Awake,sm.IsAddedManually,sm.UpdatedDate,sm.DeletedDate,sm.IsDeleted,sm.GlobalTime,sm.Source from SleepMaster sm where UserId = "
                        + Constants.USER_ID + " and sm.Source in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'SleepMaster' and  gfq.GlobalTime < sm.GlobalTime and gfq.source is not null) Order By date(GlobalTime) desc, SleepMasterId asc";
            } else {
                query = "select distinct sm.SleepMasterId,sm.UserId,sm.Date,sm.TotalSleep,sm.DeepSleep,sm.LightSleep,sm.Awake,sm.IsAddedManually,sm.UpdatedDate,sm.DeletedDate,sm.IsDeleted,sm.GlobalTime,sm.Source from SleepMaster sm where ifnull(sm.IsDeleted, 0) == 0 and UserId = "
                        + Constants.USER_ID + " and  sm.Source not in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'SleepMaster' and gfq.source is not null) Order By date(GlobalTime) desc, SleepMasterId asc";
            }
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Rows not added manually are skipped without any queue row from this method.
                    int isAddedManually = cursor.getInt(cursor.getColumnIndex("IsAddedManually"));
                    if (isAddedManually == 1) {
                        GoogleFitDataHelper googleFitDataHelper = new GoogleFitDataHelper(context);
                        SleepMeasurements sleepMeasurements = new SleepMeasurements();
                        sleepMeasurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex("SleepMasterId")));
                        sleepMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                        sleepMeasurements.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        sleepMeasurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex("TotalSleep")));
                        sleepMeasurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex("DeepSleep")));
                        sleepMeasurements.setLightSleep(cursor.getInt(cursor.getColumnIndex("LightSleep")));
                        sleepMeasurements.setAwake(cursor.getInt(cursor.getColumnIndex("Awake")));
                        // A true IsAddedManually routes the queue row to the SleepMaster
                        // TableName.
                        sleepMeasurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1 ? true : false);
                        // Nullable text columns are copied only when present, so the object keeps
                        // its defaults otherwise; a non-empty UpdatedDate later selects UPDATE.
                        if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                            sleepMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                        }
                        if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                            sleepMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                        }
                        if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                            sleepMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                        }
                        sleepMeasurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                        sleepMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                        googleFitDataHelper.addDataInGoogleFitQueue(sleepMeasurements, false, isSyncNow);
                    }

                }
            }
        } catch (Exception ex) {
            log.error(TAG + " prepareSeepMasterData Data : error : " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Prepare activity Detail Data
     *
     * @param isSyncNow is sync now
     */
    private void prepareActivityDetailData(boolean isSyncNow) {
        // Queues each ASMeasurementDetails row as a Step record, using the same change and
        // sync-now query modes as the other prepare methods.
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            String query = "";
            if (!isSyncNow) {
                // The change pass keeps deleted rows so a DELETE can be queued; the sync-now pass
                // excludes them and every Source already queued for ASMeasurementDetails.
                query = "select distinct asm.ASMeasurementDetailId,asm.UserId,asm.MeasurementDate,asm.StepWalked,asm.StepRun,asm.UpdatedDate,asm.DeletedDate,asm.GlobalTime,asm.Source,asm.ASMeasurementDetailId,asm.IsDeleted from ASMeasurementDetails asm where  UserId = "
                        + Constants.USER_ID
                        + " and  asm.Source in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'ASMeasurementDetails' and  gfq.GlobalTime < asm.GlobalTime and gfq.source is not null) Order By date(GlobalTime) asc, ASMeasurementID asc";
            } else {
                query = "select distinct asm.ASMeasurementDetailId,asm.UserId,asm.MeasurementDate,asm.StepWalked,asm.StepRun,asm.UpdatedDate,asm.DeletedDate,asm.GlobalTime,asm.Source,asm.ASMeasurementDetailId,asm.IsDeleted from ASMeasurementDetails asm where ifnull(asm.IsDeleted, 0) == 0 and UserId = "
                        + Constants.USER_ID
                        + " and  asm.Source not in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'ASMeasurementDetails' and gfq.source is not null) Order By date(GlobalTime) asc, ASMeasurementID asc";
            }
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                GoogleFitDataHelper googleFitDataHelper = new GoogleFitDataHelper(context);
                while (cursor.moveToNext()) {
                    ASMeasurement asMeasurement = new ASMeasurement();
                    asMeasurement.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurement.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    // Example: 1200 walked and 300 run are sent as 1500 steps; a sum of 0 is
                    // skipped by setGoogleFitData.
                    asMeasurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex("StepWalked")) + cursor.getInt(cursor.getColumnIndex("StepRun")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurement.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    googleFitDataHelper.addDataInGoogleFitQueue(asMeasurement, true, isSyncNow);
                }
                // Closed right after the loop; the finally block checks isClosed so the cursor is
                // not closed twice.
                cursor.close();
            }

        } catch (Exception ex) {
            log.error(TAG + " PrepareActivityDetailData Data : error : " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Prepare activity measurement data
     *
     * @param isSyncNow is sync now
     */
    private void prepareActivityMeasurementData(boolean isSyncNow) {
        // Queues each ASMeasurements summary row; TotalSteps is read as well, but the summary path
        // of addDataInGoogleFitQueue sends only calories, distance and duration.
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            String query = "";
            if (!isSyncNow) {
                // The change pass keeps deleted rows so a DELETE can be queued; the sync-now pass
                // excludes them and every Source already queued for ASMeasurements.
                query = "select distinct asm.ASMeasurementID,asm.UserId,asm.MeasurementDate,asm.DailyCalConsumption,asm.TotalDuration,asm.TotalSteps,asm.TotalDistanceKm,asm.UpdatedDate,asm.DeletedDate,asm.GlobalTime,asm.IsDeleted,asm.Source from ASMeasurements asm where UserId = "
                        + Constants.USER_ID
                        + " and  asm.Source in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'ASMeasurements' and  gfq.GlobalTime < asm.GlobalTime and gfq.source is not null) Order By date(GlobalTime) asc, ASMeasurementID asc";
            } else {
                query = "select distinct asm.ASMeasurementID,asm.UserId,asm.MeasurementDate,asm.DailyCalConsumption,asm.TotalDuration,asm.TotalSteps,asm.TotalDistanceKm,asm.UpdatedDate,asm.DeletedDate,asm.GlobalTime,asm.IsDeleted,asm.Source from ASMeasurements asm where ifnull(asm.IsDeleted, 0) == 0 and UserId = "
                        + Constants.USER_ID
                        + " and  asm.Source not in (select gfq.Source from GoogleFitQueue gfq where gfq.TableName = 'ASMeasurements' and gfq.source is not null) Order By date(GlobalTime) asc, ASMeasurementID asc";
            }
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                GoogleFitDataHelper googleFitDataHelper = new GoogleFitDataHelper(context);
                while (cursor.moveToNext()) {
                    ASMeasurement asMeasurement = new ASMeasurement();
                    asMeasurement.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurement.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    // DailyCalConsumption and TotalDistanceKm are read as floats and later
                    // multiplied by 1000 in setGoogleFitData.
                    asMeasurement.setDailyCalConsumption(cursor.getFloat(cursor.getColumnIndex("DailyCalConsumption")));
                    asMeasurement.setTotalDuration(cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    asMeasurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    asMeasurement.setTotalDistanceKm(cursor.getFloat(cursor.getColumnIndex("TotalDistanceKm")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurement.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    googleFitDataHelper.addDataInGoogleFitQueue(asMeasurement, false, isSyncNow);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            log.error(TAG + " prepareActivityMeasurementData Error : " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Get GoogleFitQueue table data according to user id
     *
     * @param userId user id
     * @return GoogleFitQueue List
     */
    public ArrayList<GoogleFitQueue> getGoogleFitQueueData(int userId) {
        // Returns an empty list, not null, when nothing matches or the query fails.
        ArrayList<GoogleFitQueue> googleFitQueues = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // Every synced row of the user except DELETE requests, with no attempt or count limit;
            // userId is concatenated into the SQL text.
            String query = "Select * from GoogleFitQueue WHERE SyncStatus = 1 and  RequestType != " + GoogleFitMode.DELETE.getValue() + " and UserId = " + userId;
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GoogleFitQueue googleFitQueue = new GoogleFitQueue();
                    googleFitQueue.setGoogleFitQueueId(cursor.getInt(cursor.getColumnIndex("GoogleFitQueueId")));
                    googleFitQueue.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    googleFitQueue.setMeasurementType(cursor.getInt(cursor.getColumnIndex("MeasurementType")));
                    googleFitQueue.setRequestType(cursor.getInt(cursor.getColumnIndex("RequestType")));
                    googleFitQueue.setValue(cursor.getString(cursor.getColumnIndex("Value")));
                    googleFitQueue.setSyncStatus(cursor.getInt(cursor.getColumnIndex("SyncStatus")));
                    googleFitQueue.setTableName(cursor.getString(cursor.getColumnIndex("TableName")));
                    googleFitQueue.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    googleFitQueue.setAttempts(cursor.getInt(cursor.getColumnIndex("Attempts")));
                    googleFitQueue.setStartDateTime(cursor.getString(cursor.getColumnIndex("StartDateTime")));
                    googleFitQueue.setEndDateTime(cursor.getString(cursor.getColumnIndex("EndDateTime")));
                    googleFitQueue.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    googleFitQueues.add(googleFitQueue);
                }
            }
        } catch (Exception ex) {
            log.error(TAG + " getGoogleFitQueueData(userID) error : " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return googleFitQueues;
    }

    /**
     * Removes every queue row of the user whatever its SyncStatus, so pending requests are dropped
     * and those Sources no longer count as queued for the prepare queries.
     */
    public void deleteGoogleFitSyncQData(int userId) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            database.delete("GoogleFitQueue", "UserId=" + userId, null);
        } catch (Exception e) {
            log.error(TAG + " deleteGoogleFitSyncQData() error : " + e.getMessage() + ", " + e.getCause());
        } finally {
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Get google fit days interval
     *
     * @param MeasurementType measurement type
     * @param userId          user id
     * @return data interval
     */
    public String getGoogleFitStartEndTime(int userId, int... MeasurementType) {
        // Returns "start;end" for the earliest StartDateTime and latest EndDateTime among the
        // user's synced rows, or an empty string when the query fails.
        String result = "";
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            String query = "Select min(datetime(StartDateTime)) as StartDateTime, max(datetime(EndDateTime)) as EndDateTime from GoogleFitQueue WHERE SyncStatus = 1 and UserId = "
                    + userId;
            if (MeasurementType != null && MeasurementType.length > 0) {
                // Arrays.toString gives "[1, 4]", and swapping the brackets yields the SQL list
                // "(1, 4)"; with no types given, rows of all measurement types count.
                query = query + " AND MeasurementType in " + Arrays.toString(MeasurementType).replace('[', '(').replace(']', ')');
            }
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                // An aggregate query without grouping yields one row, so moveToFirst lands on it.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // A leading separator is added here and stripped before returning, so ";A;B"
                    // becomes "A;B".
                    result = ";"
                            + cursor.getString(cursor.getColumnIndex("StartDateTime")) + ";"
                            + cursor.getString(cursor.getColumnIndex("EndDateTime"));
                }
            }
        } catch (Exception e) {
            log.error(TAG + " getGoogleFitStartEndTime() error : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // An empty result, left by an error, is returned unchanged.
        if (TextUtils.isEmpty(result)) {
            return result;
        } else if (result.length() > 1) {
            return result.substring(1);
        }
        return "";
    }
}
