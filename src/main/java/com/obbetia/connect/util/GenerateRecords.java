/*
 * Fills the local SQLite tables with generated scale, blood pressure, glucose, activity and sleep
 * records, writing rows directly through DatabaseManager under a progress dialog. Building a
 * GenerateRecords starts GenerateRecordTask at once; its doInBackground runs the sleep generator
 * and then sets the update flags held in Constants. Each generator loads its helper's highest
 * stored value into the shared lastRecordCounter for Source numbering, walks back from today a day
 * at a time to fill a list field, and then inserts that list row by row. Sleep is written in two
 * passes: SleepMaster rows first, whose ids collect in insertedIds, then SleepDetails rows
 * pointing at them.
 */
package com.obbetia.connect.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;

public class GenerateRecords {

    /**
     * Used to build the five data helpers, the progress dialog and its string resource.
     */
    private Context mContext = null;
    /**
     * These lists are only appended to and never cleared, and each insert method walks the whole
     * list, so calling a generator twice on one instance writes the earlier records again along
     * with the new ones.
     */
    private ArrayList<GlucoseMeasurements> glucoseMeasurementList = new ArrayList<GlucoseMeasurements>();
    private ArrayList<BPMeasurements> bpMeasurementsList = new ArrayList<BPMeasurements>();
    private ArrayList<ScaleMeasurement> scaleMeasurementList = new ArrayList<ScaleMeasurement>();
    private ArrayList<ASMeasurement> asMeasurementsList = new ArrayList<ASMeasurement>();
    private ArrayList<SleepMeasurements> sleepMeasurementsList = new ArrayList<SleepMeasurements>();
    private ArrayList<SleepDetails> sleepDetailsList = new ArrayList<SleepDetails>();
    private GlucoseDataHelper glucoseDataHelper = null;
    private BlutDruckDataHelper blutDruckDataHelper = null;
    private GewichtDataHelper gewichtDataHelper = null;
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private SleepDataHelper sleepDataHelper = null;
    /**
     * Source counter shared by every generator: each seeds it from its helper's maximum before
     * building, post-increments it once per generated record, and sets it back to 0 when done. The
     * first new record therefore uses the seeded value itself and each later one the next integer.
     */
    private int lastRecordCounter = 0;
    /**
     * Separate Source counter for activity detail rows, seeded from the detail table's maximum, so
     * hourly details are numbered apart from their daily ASMeasurement rows.
     */
    private int asMeasurementDetailLastCount = 0;
    /**
     * Shared formatter whose pattern starts with two fraction digits; insertSleepDetails and
     * insertSleepMeasurement reset it to one or two fraction digits rounding down. So 320 formats
     * as "320.00" before either insert has run and "320.0" after.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##.00");
    /**
     * Created lazily in onPreExecute and reused when already set; it is touched only from the
     * task's main-thread callbacks.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Row ids returned by insertSleepMeasurement in insert order, with -1 for a row SQLite
     * rejects. insertSleepRawRecords reads positions 0 to 3 as the parent ids of its four nights.
     */
    private ArrayList<Integer> insertedIds = new ArrayList<Integer>();
    private ArrayList<String> startingDates = new ArrayList<String>();

    /**
     * Per-night minute totals filled by insertDetails and copied by getSleepMeasurementDetails;
     * First to Fourth belong to master1 to master4. They start at 0 and are only ever added to.
     */
    private int deepSleepFirst = 0;
    private int deepSleepSecond = 0;
    private int deepSleepThird = 0;
    private int deepSleepFourth = 0;
    private int lightSleepFirst = 0;
    private int lightSleepSecond = 0;
    private int lightSleepThird = 0;
    private int lightSleepFourth = 0;

    private int awakeFirst = 0;
    private int awakeSecond = 0;
    private int awakeThird = 0;
    private int awakeFourth = 0;
    /**
     * Each total is deep plus light sleep; awake slots are left out of it.
     */
    private int totalFirst = 0;
    private int totalSecond = 0;
    private int totalThird = 0;
    private int totalFourth = 0;


    /**
     * Per-slot values for the four nights, one entry per 10-minute SleepDetails row, stored as
     * ByteValue. insertDetails buckets each entry as under 16, 16 to 31, or 32 and over.
     */
    int[] master1 = {12, 6, 0, 0, 0, 0, 9, 24, 0, 4, 0, 0, 2, 0, 0, 0, 6, 7, 3, 0, 0, 254, 254, 0, 4, 0, 0, 0, 37, 7, 8, 15, 0, 0, 2};

    int[] master2 = {40, 0, 12, 3, 1, 2, 3, 20, 27, 16, 0, 0, 11, 7, 15, 30, 16, 10, 5, 0, 0, 0,
            0, 0, 0, 0, 0, 17, 9, 0, 0, 0};
    int[] master3 = {40, 0, 12, 3, 1, 2, 3, 20, 27, 16, 0, 0, 11, 7, 15, 30, 16, 10, 5, 0, 0, 0,
            0, 0, 0, 0, 0, 17, 9, 0, 0, 0};
    int[] master4 = {3, 0, 0, 14, 0, 0, 3, 24, 0, 1, 5, 0, 6, 12, 39, 0, 3, 1, 0, 2, 0, 4, 0, 0, 1, 0, 9, 26, 18, 0, 0, 5, 5,
            17, 3, 1, 0};
    /**
     * SleepMode for each slot, read at the same index as the matching master array, so each mode
     * array must hold at least as many entries as its master array or the detail loop throws.
     */
    int[] mode1 = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2
            , 0, 0, 0, 1, 1, 2, 2, 2, 0, 1, 2};
    int[] mode2 = {2, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};
    int[] mode3 = {2, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};
    int[] mode4 = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0};
    public static final int DEEPSLEEP = 0x00000010;
    public static final int LIGHTSLEEP = 0x00000020;

    /**
     * Building the object starts generation at once. executeOnExecutor is called here, so
     * construction belongs on the main thread, and mContext must be able to show a dialog, such as
     * an Activity. The helpers are built first because the background work reaches them.
     */
    public GenerateRecords(Context context) {
        mContext = context;
        glucoseDataHelper = new GlucoseDataHelper(mContext);
        blutDruckDataHelper = new BlutDruckDataHelper(mContext);
        gewichtDataHelper = new GewichtDataHelper(mContext);
        activitySensorDataHelper = new ActivitySensorDataHelper(mContext);
        sleepDataHelper = new SleepDataHelper(mContext);
        // THREAD_POOL_EXECUTOR runs the task on the shared pool instead of the serial default, so
        // it can run alongside other AsyncTasks; the inner class keeps a reference to this
        // instance for the whole run.
        GenerateRecordTask generateRecordTask = new GenerateRecordTask();
        generateRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Background AsyncTask that generates the test records while a progress dialog is shown
     *
     * @see AsyncTask
     */
    private class GenerateRecordTask extends AsyncTask<Void, String, Void> {

        /**
         * Runs on the main thread before doInBackground; the dialog is made non-cancelable, so it
         * stays up until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            Log.d("Neeel", "Start Time : " + new Date().toString());
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
            }
            // The first message comes from a string resource; each onProgressUpdate call replaces
            // it.
            progressDialog.setMessage(mContext.getResources().getString(R.string.login_dialog_desc));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the main thread after doInBackground returns; the isShowing check skips dismiss
         * when the dialog is already gone.
         */
        @Override
        protected void onPostExecute(Void result) {
            Log.d("Neeel", "End Time : " + new Date().toString());
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Each published value replaces the whole message; only the first element is read.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All five messages are queued before any work starts, so by the time rows are written
            // the dialog shows the last one, the sleep message.
            publishProgress("Scale data generation running...");
            publishProgress("Bloodpressure data generation running...");
            publishProgress("Glucose data generation running...");
            publishProgress("Activity data generation running...");
            publishProgress("Sleep data generation running...");
            // The sleep generator is the only one run here; it writes four SleepMaster rows and
            // their detail rows and does not recalculate averages.
            insertSleepRawRecords();
            // These are plain static assignments made on the background thread, and they happen
            // only after the sleep insert has returned.
            Constants.isGewichtGraphNeedToUpdate = true;
            Constants.UPDATE_GEWICHT_GUAGE = true;
            Constants.isGewichtRecordAddedOrUpdated = true;
            Constants.isBlutDruckGraphNeedToUpdate = true;
            Constants.UPDATE_BLUTDRUCK_GUAGE = true;
            Constants.isBlutDruckRecordAddedOrUpdated = true;
            Constants.isGlucoseRecordAddedOrUpdated = true;
            Constants.UPDATE_GLUCOSE_GUAGE = true;
            Constants.isGlucoseRecordAddedOrUpdated = true;
            Constants.isActivityGraphNeedToUpdate = true;
            Constants.UPDATE_ACTIVITY_GUAGE = true;
            Constants.isActivityRecordAddedOrUpdated = true;
            Constants.isSleepGraphNeedToUpdate = true;
            Constants.UPDATE_SLEEP_GUAGE = true;
            Constants.isSleepRecordAddedOrUpdated = true;
            Constants.isSleepTimelineGraphNeedToUpdate = true;
            return null;
        }

    }

    /**
     * Builds seven scale records a day for 365 days, newest day first, 2,555 in all, and inserts
     * them in one pass. Times start at 06:00 today and step by 10,000,000 ms, giving 06:00,
     * 08:46:40, 11:33:20, 14:20, 17:06:40, 19:53:20 and 22:40 each day.
     */
    private void insertScaleRawRecords() {

        Date startDate = new Date();
        Date temp = new Date();
        Log.d("Neeel", "Scale : startDate : " + startDate.toString());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(temp);
        // Only hour and minute are reset, so the current second and millisecond carry into every
        // timestamp built from this anchor.
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        temp = calendar.getTime();
        startDate = temp;
        int counter = 1;
        int dayPeriod = 1;
        lastRecordCounter = gewichtDataHelper.getScaleMeasurementMaxValue();
        for (int i = 1; i <= 365 * 7; i++) {
            // A count of 8 means a day is full: the anchor moves back 86,400,000 ms and the time
            // restarts at that earlier day's 06:00.
            if (counter == 8) {
                counter = 1;
                dayPeriod = 1;
                startDate = new Date(startDate.getTime() - 86400000L);
                temp = startDate;
            }
            scaleMeasurementList.add(getScaleDetails(temp, dayPeriod));
            temp = new Date(temp.getTime() + 10000000L);
            // At this check counter only holds 1 to 7, since it is reset on reaching 8, so
            // dayPeriod stays 1 for every scale record.
            if (counter % 8 == 0)
                dayPeriod++;
            counter++;
        }
        // The rows go in before averages are recalculated, so the averages include them;
        // lastRecordCounter is then cleared for the next generator.
        int count = insertScaleMeasurementDetails(scaleMeasurementList);
        gewichtDataHelper.reCalculateAverages(Constants.USER_ID);
        lastRecordCounter = 0;
        Log.d("Neeel", "Scale : Counter : " + count);
        Log.d("Neeel", "Scale : endDate : " + new Date().toString());
    }

    /**
     * Builds 24 readings a day for 365 days, 8,760 in all, from midnight today backwards. With a
     * step of 3,512,345 ms the 24th reading lands 80,783,935 ms after midnight, about 22:26:24, so
     * a day's readings never spill into the next day.
     */
    private void insertBloodpressureRawRecords() {
        Date startDate = new Date();
        Date temp = new Date();
        Log.d("Neeel", "Bloodpressure : startDate : " + startDate.toString());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(temp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        temp = calendar.getTime();
        startDate = temp;
        int counter = 1;
        int dayPeriod = 1;
        lastRecordCounter = 0;
        lastRecordCounter = blutDruckDataHelper.getBlutDruckMeasurementMaxValue();
        for (int i = 1; i <= 365 * 24; i++) {
            // A count of 25 marks a full day of 24 readings, so the anchor moves back a day and
            // the time restarts at that day's midnight.
            if (counter == 25) {
                counter = 1;
                dayPeriod = 1;
                startDate = new Date(startDate.getTime() - 86400000L);
                temp = startDate;
            }

            bpMeasurementsList.add(getBloodPressureDetails(temp, dayPeriod));
            temp = new Date(temp.getTime() + 3512345L);//Add 58 minutes 32 seconds
            // dayPeriod rises after readings 3, 6, …, 24, so readings 1 to 3 carry 1, readings 4
            // to 6 carry 2, and readings 22 to 24 carry 8; getBloodPressureDetails turns even
            // periods into true flags.
            if (counter % 3 == 0)
                dayPeriod++;
            counter++;
        }
        int count = insertBPMeasurementDetails(bpMeasurementsList);
        blutDruckDataHelper.reCalculateAverages(Constants.USER_ID);
        lastRecordCounter = 0;
        Log.d("Neeel", "Bloodpressure : Counter : " + count);
        Log.d("Neeel", "Bloodpressure : endDate : " + new Date().toString());
    }

    /**
     * Builds 56 readings a day for 365 days, 20,440 in all, from midnight today backwards. With a
     * step of 1,502,857 ms the 56th reading lands 82,657,135 ms after midnight, about 22:57:37.
     */
    private void insertGlucoseRawRecords() {

        Date startDate = new Date();
        Date temp = new Date();
        Log.d("Neeel", "Glucose : startDate : " + startDate.toString());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(temp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        temp = calendar.getTime();
        startDate = temp;
        int counter = 1;
        int dayPeriod = 1;
        lastRecordCounter = 0;
        lastRecordCounter = glucoseDataHelper.getGlucoseMeasurementMaxValue();
        for (int i = 1; i <= 365 * 56; i++) {
            if (counter == 57) {
                counter = 1;
                dayPeriod = 1;
                startDate = new Date(startDate.getTime() - 86400000L);
                temp = startDate;
            }
            glucoseMeasurementList.add(getGlucoseMeasurementDetails(temp, dayPeriod));
            temp = new Date(temp.getTime() + 1502857L);//Add 25 minutes 2 seconds 857 milli seconds
            // dayPeriod rises after every eighth reading, so it runs from 1 to 7 across one day
            // before the reset.
            if (counter % 8 == 0)
                dayPeriod++;
            counter++;
        }

        int count = insertGlucoseMeasurementDetails(glucoseMeasurementList);
        glucoseDataHelper.reCalculateAverages(Constants.USER_ID);
        lastRecordCounter = 0;
        Log.d("Neeel", "Glucose : Counter : " + count);
        Log.d("Neeel", "Glucose : endDate : " + new Date().toString());
    }

    /**
     * Builds one ASMeasurement per day for 365 days, today first, each holding 24 hourly detail
     * rows that start at that day's midnight.
     */
    private void insertActivityRawRecords() {

        Date startDate = new Date();
        Date temp = new Date();
        Log.d("Neeel", "Activity : startDate : " + startDate.toString());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(temp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        temp = calendar.getTime();
        startDate = temp;
        int counter = 1;
        lastRecordCounter = 0;
        asMeasurementDetailLastCount = 0;
        // Two counters are seeded, one for daily rows and one for hourly details, so each Source
        // sequence continues from its own table's maximum.
        lastRecordCounter = activitySensorDataHelper.getASMeasurementsMaxCount();
        asMeasurementDetailLastCount = activitySensorDataHelper.getASMeasurementDetailsMaxCount();
        for (int i = 1; i <= 365 * 1; i++) {
            // counter alternates between 1 and 2, so every pass after the first moves the day back
            // by 86,400,000 ms before building; the first pass builds today.
            if (counter == 2) {
                counter = 1;
                startDate = new Date(startDate.getTime() - 86400000L);
            }
            asMeasurementsList.add(getASMeasurement(startDate));
            counter++;
        }
        int count = insertActivityMeasurement(asMeasurementsList);
        activitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
        lastRecordCounter = 0;
        asMeasurementDetailLastCount = 0;
        Log.d("Neeel", "Activity : Counter : " + count);
        Log.d("Neeel", "Activity : endDate : " + new Date().toString());
    }

    /**
     * Writes each daily row, adds its history entry, then writes its detail rows linked by the new
     * id, each followed by its own history entry. Returns the id of the last daily row, or 0 for
     * an empty list.
     */
    private int insertActivityMeasurement(ArrayList<ASMeasurement> asMeasurementsList) {
        int counter = 0;
        for (ASMeasurement asMeasurement : asMeasurementsList) {
            // insertASMeasurement returns 0 when it catches an exception; only a 0 result skips
            // the detail rows below.
            counter = insertASMeasurement(asMeasurement);
            // The history call comes before the check, so it runs for every result, including 0.
            activitySensorDataHelper.insertASMeasurementHistory(counter, 0);
            if (counter != 0) {

                for (ASMeasurementDetail asMeasurementDetail : asMeasurement.getASMeasurementDetails()) {
                    // Details link to their parent through this id, so it has to be set before
                    // each detail insert.
                    asMeasurementDetail.setASMeasurementID(counter);
                    int check = insertASMeasurementDetail(asMeasurementDetail);
                    activitySensorDataHelper.insertASMeasurementDetailHistory(check, 0);
                }
            }
        }
        return counter;
    }

    /**
     * Turns each night's slot values into minute totals: a value under 16 adds 10 to deep sleep,
     * 16 to 31 adds 10 to light sleep, and 32 or more adds 10 to awake. For example, a slot value
     * of 20 adds 10 minutes of light sleep. The fields are added to, not reset, so a second call
     * doubles every total.
     */
    private void insertDetails() {

        for (int i = 0; i < master1.length; i++) {
            if (master1[i] < 16) {
                deepSleepFirst = deepSleepFirst + 10;
            } else if (master1[i] < 32) {
                lightSleepFirst = lightSleepFirst + 10;
            } else {
                awakeFirst = awakeFirst + 10;
            }
        }
        totalFirst = deepSleepFirst + lightSleepFirst;
        for (int i = 0; i < master2.length; i++) {
            if (master2[i] < 16) {
                deepSleepSecond = deepSleepSecond + 10;
            } else if (master2[i] < 32) {
                lightSleepSecond = lightSleepSecond + 10;
            } else {
                awakeSecond = awakeSecond + 10;
            }
        }
        totalSecond = deepSleepSecond + lightSleepSecond;
        for (int i = 0; i < master3.length; i++) {
            if (master3[i] < 16) {
                deepSleepThird = deepSleepThird + 10;
            } else if (master3[i] < 32) {
                lightSleepThird = lightSleepThird + 10;
            } else {
                awakeThird = awakeThird + 10;
            }
        }
        totalThird = deepSleepThird + lightSleepThird;
        for (int i = 0; i < master4.length; i++) {
            if (master4[i] < 16) {
                deepSleepFourth = deepSleepFourth + 10;
            } else if (master4[i] < 32) {
                lightSleepFourth = lightSleepFourth + 10;
            } else {
                awakeFourth = awakeFourth + 10;
            }
        }
        totalFourth = deepSleepFourth + lightSleepFourth;
    }

    /**
     * Writes four SleepMaster rows, for today and the three days before it, then one SleepDetails
     * row per 10-minute slot for each night, each linked through the ids that
     * insertSleepMeasurement collects.
     */
    private void insertSleepRawRecords() {

        Date startDate = new Date();
        Log.d("Neeel", "Sleep : startDate : " + startDate.toString());
        lastRecordCounter = 0;
        // getSleepMeasurementDetails picks each night's totals by the night's position in
        // sleepMeasurementsList, so the four nights get the master1 to master4 totals. This
        // counter only numbers the Sources.
        lastRecordCounter = sleepDataHelper.getSleepMeasurementMaxValue();

        // The totals must exist before the SleepMaster rows are built, because
        // getSleepMeasurementDetails copies them from the fields.
        insertDetails();
        for (int i = 1; i <= 4; i++) {

            // startDate still carries the current time of day here; getSleepMeasurementDetails
            // trims it to midnight.
            sleepMeasurementsList.add(getSleepMeasurementDetails(startDate));

            // After the loop startDate lies four days back, still at the current time, and the
            // detail placement below counts days from it.
            startDate = new Date(startDate.getTime() - 86400000L);

        }

        // insertedIds now holds the four SleepMaster ids in list order, which the detail loops
        // read by positions 0 to 3; if fewer than four were added, get throws on the background
        // thread.
        int count = insertSleepMeasurement(sleepMeasurementsList);
        Log.d("Neeel", "Sleep : Counter : " + count);

        lastRecordCounter = 0;
        // Detail Sources get their own numbering, continuing after the highest existing sleep
        // detail.
        lastRecordCounter = sleepDataHelper.getSleepDetailMaxValue();
        Calendar calendar = Calendar.getInstance();
        startingDates.add("2015-01-07 22:20:00");
        startingDates.add("2015-01-08 22:50:00");
        startingDates.add("2015-01-09 00:10:00");
        startingDates.add("2015-01-09 22:00:00");
        // Each night is placed by its SleepMaster date, counted in whole days from startDate, which
        // lies one day before the oldest SleepMaster date. Hour, minute and second are overwritten;
        // milliseconds are kept from startDate.
        calendar.setTime(startDate);
        // Night 1, today's SleepMaster with master1, starts at 22:20 on the day before today.
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        calendar.set(Calendar.HOUR_OF_DAY, 22);

        calendar.set(Calendar.MINUTE, 20);
        calendar.set(Calendar.SECOND, 0);
        Date startDate1 = calendar.getTime();
        SimpleDateFormat sdfDetails = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (int i = 0; i < master1.length; i++) {
            // Slots are 600,000 ms, or 10 minutes, apart, so slot n of night 1 falls at 22:20 plus
            // (n − 1) × 10 minutes; slot 4 is at 22:50.
            sleepDetailsList.add(getSleepDetails(startDate1, insertedIds.get(0), mode1[i], master1[i]));
            startDate1 = new Date(startDate1.getTime() + 600000);
        }

        calendar.setTime(startDate);
        // Night 2, yesterday's SleepMaster with master2, starts at 22:50 two days ago, the evening
        // before its own date.
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 50);
        calendar.set(Calendar.SECOND, 0);
        startDate1 = calendar.getTime();
        for (int i = 0; i < master2.length; i++) {
            sleepDetailsList.add(getSleepDetails(startDate1, insertedIds.get(1), mode2[i], master2[i]));
            startDate1 = new Date(startDate1.getTime() + 600000);
        }

        calendar.setTime(startDate);
        // Night 3, with master3, starts at 00:10 two days ago, which is early on its own
        // SleepMaster date rather than the evening before.
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 10);
        calendar.set(Calendar.SECOND, 0);
        startDate1 = calendar.getTime();
        for (int i = 0; i < master3.length; i++) {
            sleepDetailsList.add(getSleepDetails(startDate1, insertedIds.get(2), mode3[i], master3[i]));
            startDate1 = new Date(startDate1.getTime() + 600000);
        }

        // Night 4, the SleepMaster three days ago with master4, uses startDate itself with no day
        // added: four days ago at 22:00.
        calendar.setTime(startDate);
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startDate1 = calendar.getTime();
        for (int i = 0; i < master4.length; i++) {
            sleepDetailsList.add(getSleepDetails(startDate1, insertedIds.get(3), mode4[i], master4[i]));
            startDate1 = new Date(startDate1.getTime() + 600000);
        }

        // count now holds the last detail row id instead of the last SleepMaster id.
        count = insertSleepDetails(sleepDetailsList);
        Log.d("Neeel", "Sleep detail: Counter : " + count);

        Log.d("Neeel", "Sleep : endDate : " + new Date().toString());
    }


    /**
     * Writes 365 SleepMaster rows, newest first, then recalculates averages. From the fifth row
     * on, the night index is past 3, so those rows carry zero totals.
     */
    private void insertSleepRawRecords1() {
        Date startDate = new Date();
        Log.d("Neeel", "Sleep : startDate : " + startDate.toString());
        lastRecordCounter = 0;
        // SleepMaster Source numbers continue from the helper's maximum, and insertedIds grows by
        // one id for every row written here.
        lastRecordCounter = sleepDataHelper.getSleepMeasurementMaxValue();
        for (int i = 1; i <= 365; i++) {
            // sleepMeasurementsList is shared with insertSleepRawRecords and never cleared, so any
            // rows it already holds shift the night index and are written again by
            // insertSleepMeasurement.
            sleepMeasurementsList.add(getSleepMeasurementDetails(startDate));
            startDate = new Date(startDate.getTime() - 86400000L);
        }
        int count = insertSleepMeasurement(sleepMeasurementsList);
        sleepDataHelper.reCalculateAverages(Constants.USER_ID);
        lastRecordCounter = 0;
        Log.d("Neeel", "Sleep : Counter : " + count);
        Log.d("Neeel", "Sleep : endDate : " + new Date().toString());
    }

    /**
     * Builds 24 detail rows one hour apart from startDate, lets
     * Utilities.getASMeasurementsToInsert form the daily row from them, then attaches the details.
     * If anything throws, the bare ASMeasurement created here is returned, possibly without
     * details, and the caller still inserts it.
     */
    private ASMeasurement getASMeasurement(Date startDate) {
        ArrayList<ASMeasurementDetail> asMeasurementDetailsList = new ArrayList<ASMeasurementDetail>();
        ASMeasurementDetail asMeasurementDetail = null;
        ASMeasurement asMeasurement = new ASMeasurement();
        Date measurementDate = startDate;
        SimpleDateFormat measurementDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date temp = new Date();
        try {
            for (int i = 1; i <= 24; i++) {
                asMeasurementDetail = new ASMeasurementDetail();
                //Creating MeasurementTime
                String stringMeasurementTime = measurementDateTimeFormat.format(measurementDate);
                asMeasurementDetail.setMeasurementTime(stringMeasurementTime);
                //Creating MeasurementDate
                calendar.setTime(measurementDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                temp = calendar.getTime();
                stringMeasurementTime = measurementDateTimeFormat.format(temp);
                asMeasurementDetail.setMeasurementDate(stringMeasurementTime);
                asMeasurementDetail.setUserId(Constants.USER_ID);
                // (int)(Math.random() × 59) gives 0 to 58 minutes, stored as seconds, so both
                // durations run from 0 to 3,480 in steps of 60.
                int normalDuration = (int) (Math.random() * 59.0) + 0;
                normalDuration = normalDuration * 60;
                asMeasurementDetail.setNormalDuration(normalDuration);
                int intensiveDuration = (int) (Math.random() * 59.0) + 0;
                intensiveDuration = intensiveDuration * 60;
                asMeasurementDetail.setIntensiveDuration(intensiveDuration);
                // Steps walked and run are each 0 to 499; a 0 leaves the column out in
                // insertASMeasurementDetail.
                int stepWalked = (int) (Math.random() * (500 - 0)) + 0;
                asMeasurementDetail.setStepWalked(stepWalked);
                int stepRun = (int) (Math.random() * (500 - 0)) + 0;
                asMeasurementDetail.setStepRun(stepRun);
                asMeasurementDetail.setComment("test");
                asMeasurementDetail.setIncludeInGraph(true);
                asMeasurementDetail.setIsAddedManually(true);
                asMeasurementDetail.setIsUpdatedManually(true);
                asMeasurementDetail.setDeviceId(0);//Default Device ID for Measurement added manually
                asMeasurementDetail.setIsDeleted(false);

                // asMeasurementDetailLastCount is post-incremented, so the first detail uses the
                // seeded value and each later detail, across all days, the next integer.
                String source = "WE001" + Constants.APP_DEVICE_ID + "ASD" + Utilities.getRecordNumber(asMeasurementDetailLastCount++);
                SimpleDateFormat appDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = appDateTimeFormat.format(new Date());
                SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                // GlobalTime is the creation instant in UTC, while CreatedDate is the same instant
                // in local time.
                utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globaltime = utcDateFormat.format(new Date());
                asMeasurementDetail.setGlobalTime(globaltime);
                asMeasurementDetail.setCreatedDate(createdDate);
                asMeasurementDetail.setSource(source);

                asMeasurementDetailsList.add(asMeasurementDetail);
                measurementDate = new Date(measurementDate.getTime() + 3600000L);
            }
            // The daily row takes its date from the last detail built, the 24th hour.
            asMeasurement = Utilities.getASMeasurementsToInsert(asMeasurementDetailsList, asMeasurementDetail.getMeasurementDate());
            asMeasurement.getASMeasurementDetails().addAll(asMeasurementDetailsList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return asMeasurement;
    }

    /**
     * Inserts one detail row and returns its row id as an int, -1 when SQLite rejects the row, or
     * 0 when an exception is caught. The database is closed in finally, pairing the open through
     * DatabaseManager.
     */
    public int insertASMeasurementDetail(ASMeasurementDetail asMeasurementDetail) {
        int result = 0;
        try {
            SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
            long insertedRow = 0;
            ContentValues asMeasurementDetail_CV = new ContentValues();
            asMeasurementDetail_CV.put("ASMeasurementID", asMeasurementDetail.getASMeasurementID());
            asMeasurementDetail_CV.put("UserId", asMeasurementDetail.getUserId());
            asMeasurementDetail_CV.put("MeasurementDate", asMeasurementDetail.getMeasurementDate());
            asMeasurementDetail_CV.put("MeasurementTime", asMeasurementDetail.getMeasurementTime());
            asMeasurementDetail_CV.put("NormalDuration", asMeasurementDetail.getNormalDuration());
            // IntensiveDuration, StepWalked and StepRun are written only when positive; otherwise
            // the column is left out of the insert and takes whatever the table defines.
            if (asMeasurementDetail.getIntensiveDuration() > 0) {
                asMeasurementDetail_CV.put("IntensiveDuration", asMeasurementDetail.getIntensiveDuration());
            }
            if (asMeasurementDetail.getStepWalked() > 0) {
                asMeasurementDetail_CV.put("StepWalked", asMeasurementDetail.getStepWalked());
            }
            if (asMeasurementDetail.getStepRun() > 0) {
                asMeasurementDetail_CV.put("StepRun", asMeasurementDetail.getStepRun());
            }
            asMeasurementDetail_CV.put("Comment", asMeasurementDetail.getComment());
            // Boolean values go into ContentValues as Boolean, which SQLite stores as 1 or 0.
            asMeasurementDetail_CV.put("IncludeInGraph", asMeasurementDetail.isIncludeInGraph());
            asMeasurementDetail_CV.put("IsAddedManually", asMeasurementDetail.isIsAddedManually());
            asMeasurementDetail_CV.put("IsUpdatedManually", asMeasurementDetail.isIsUpdatedManually());
            asMeasurementDetail_CV.put("DeviceId", asMeasurementDetail.getDeviceId());
            asMeasurementDetail_CV.put("CreatedDate", asMeasurementDetail.getCreatedDate());
            // Revision is written as 0 for every detail row inserted here.
            asMeasurementDetail_CV.put("Revision", 0);
            asMeasurementDetail_CV.put("GlobalTime", asMeasurementDetail.getGlobalTime());
            asMeasurementDetail_CV.put("Source", asMeasurementDetail.getSource());
            insertedRow = myDb.insert("ASMeasurementDetails", null, asMeasurementDetail_CV);
            result = (int) insertedRow;
        } catch (Exception e) {
            Log.e("Neeel", "insertASMeasurementDetail : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }


    /**
     * Fills one SleepDetails row for a slot: Datetime is the slot time in local time, and
     * CreatedDate and GlobalTime are the current instant in local and UTC time. Each call consumes
     * one lastRecordCounter value for its SLD Source, so the detail pass seeds the counter first.
     * An exception leaves the remaining setters unapplied and still returns the partly filled
     * object.
     */
    private SleepDetails getSleepDetails(Date sleepDate, int sleepmasterId, int mode, int byteValue) {
        SleepDetails sleepDetails = new SleepDetails();
        try {

            SimpleDateFormat sdfDetails = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String sleepDetailsDate = sdfDetails.format(sleepDate);
            Date insertDate = new Date();
            SimpleDateFormat insertDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            //Set UTC timezone
            utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLD" + Utilities.getRecordNumber(lastRecordCounter++);
            sleepDetails.setSleepMasterId(sleepmasterId);
            sleepDetails.setUserId(Constants.USER_ID);
            sleepDetails.setDatetime(sleepDetailsDate);
            sleepDetails.setByteValue(byteValue);
            sleepDetails.setSleepMode(mode);
            // Set to 23 here; insertSleepDetails also writes 23 regardless of this field.
            sleepDetails.setDeviceId(23);
            sleepDetails.setCreatedDate(insertDateFormat.format(insertDate));
            sleepDetails.setIsDeleted(false);
            sleepDetails.setGlobalTime(utcDateFormat.format(insertDate));
            sleepDetails.setSource(source);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sleepDetails;
    }

    /**
     * Builds one SleepMaster row dated at local midnight of measurementDate, copying the totals of
     * the night chosen by list position; indices past 3 keep all four values at 0. Any exception,
     * for example if Constants.currentUserActivitySensorSettings is null, leaves later fields
     * unset and still returns the object.
     */
    private SleepMeasurements getSleepMeasurementDetails(Date measurementDate) {

        SleepMeasurements sleepMeasurements = new SleepMeasurements();
        try {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(measurementDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            measurementDate = calendar.getTime();
            SimpleDateFormat sqlLiteDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String sleepMeasurementDate = sqlLiteDateFormat.format(measurementDate);

            int totalDuration = 0;
            int awake = 0;
            int deepsleep = 0;
            int lightSleep = 0;
            // The night index is the number of nights already in sleepMeasurementsList, and
            // lastRecordCounter only numbers the Source. The four calls made by
            // insertSleepRawRecords therefore read indices 0 to 3 in order.
            int nightIndex = sleepMeasurementsList.size();
            if (nightIndex == 0) {
                totalDuration = totalFirst;
                awake = awakeFirst;
                lightSleep = lightSleepFirst;
                deepsleep = deepSleepFirst;
            } else if (nightIndex == 1) {
                totalDuration = totalSecond;
                awake = awakeSecond;
                lightSleep = lightSleepSecond;
                deepsleep = deepSleepSecond;
            } else if (nightIndex == 2) {
                totalDuration = totalThird;
                awake = awakeThird;
                lightSleep = lightSleepThird;
                deepsleep = deepSleepThird;
            } else if (nightIndex == 3) {
                totalDuration = totalFourth;
                awake = awakeFourth;
                lightSleep = lightSleepFourth;
                deepsleep = deepSleepFourth;
            }
            // The converted values are not used; the raw minute totals are stored
            convertTimeIntoMinutes(decimalFormat.format(totalDuration).replace('.', ':'));
            convertTimeIntoMinutes(decimalFormat.format(awake).replace('.', ':'));
            convertTimeIntoMinutes(decimalFormat.format(deepsleep).replace('.', ':'));
            convertTimeIntoMinutes(decimalFormat.format(lightSleep).replace('.', ':'));
            Date insertDate = new Date();
            SimpleDateFormat insertDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            //Set UTC timezone
            utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Post-incremented, so the first night uses the seeded maximum and each following
            // night the next integer.
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM" + Utilities.getRecordNumber(lastRecordCounter++);

            sleepMeasurements.setUserId(Constants.USER_ID);
            // Date is local midnight in "yyyy-MM-dd HH:mm:ss", so its time part reads 00:00:00.
            sleepMeasurements.setDate(sleepMeasurementDate);
            sleepMeasurements.setTotalSleep(totalDuration);
            sleepMeasurements.setDeepSleep(deepsleep);
            sleepMeasurements.setLightSleep(lightSleep);
            sleepMeasurements.setAwake(awake);
            sleepMeasurements.setGoalSleep(Constants.currentUserActivitySensorSettings.getGoalSleep());
            sleepMeasurements.setComment("test");
            sleepMeasurements.setIncludeInGraph(true);
            sleepMeasurements.setIsAddedManually(false);
            sleepMeasurements.setIsUpdatedManually(false);
            sleepMeasurements.setDeviceId(0);
            sleepMeasurements.setCreatedDate(insertDateFormat.format(insertDate));
            sleepMeasurements.setIsDeleted(false);
            sleepMeasurements.setGlobalTime(utcDateFormat.format(insertDate));
            sleepMeasurements.setSource(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sleepMeasurements;
    }

    /**
     * Parses "HH:mm" and returns hours × 60 + minutes; for example, "07:45" gives 465. Null,
     * empty or unparsable input returns 0. Only the hour of day is kept, so 24 hours or more wraps
     * around.
     */
    private static int convertTimeIntoMinutes(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = null;
        int minute = 0;
        if (time != null && time.length() > 0) {
            try {
                // SimpleDateFormat is lenient by default, so an hour above 23 rolls into later
                // days; "320:00" parses as 13 days and 8 hours, and the method returns 480.
                date = sdf.parse(time);
            } catch (Exception e) {
                e.printStackTrace();
                return minute;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            if (minute > 60) {
                minute = 55;
            }

            minute = (hourOfDay * 60) + minute;

        }
        return minute;
    }

    /**
     * Inserts every SleepDetails row one at a time without a transaction and returns the last row
     * id, or 0 for an empty list. An exception stops the loop, leaving earlier rows in place, and
     * is logged; the database is closed only if it is still open.
     */
    private int insertSleepDetails(ArrayList<SleepDetails> sleepDetailsList) {
        int counter = 0;


        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        // These settings change the shared decimalFormat for every later caller, not just for this
        // method.
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        ContentValues sleepContentValues;
        try {
            for (SleepDetails sleepDetails : sleepDetailsList) {
                sleepContentValues = new ContentValues();
                sleepContentValues.put("SleepMasterId", sleepDetails.getSleepMasterId());
                sleepContentValues.put("UserId", sleepDetails.getUserId());
                sleepContentValues.put("Datetime", sleepDetails.getDatetime());
                sleepContentValues.put("ByteValue", sleepDetails.getByteValue());
                sleepContentValues.put("SleepMode", sleepDetails.getSleepMode());
                // DeviceId is fixed at 23 and IsDeleted at false below, rather than read from the
                // object.
                sleepContentValues.put("DeviceId", 23);
                sleepContentValues.put("CreatedDate", sleepDetails.getCreatedDate());
                sleepContentValues.put("GlobalTime", sleepDetails.getGlobalTime());
                sleepContentValues.put("Source", sleepDetails.getSource());
                sleepContentValues.put("IsDeleted", false);
                counter = (int) myDb.insert("SleepDetails", null, sleepContentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Neeel", "insertSleepMeasurement() - " + e);
        } finally {

            if (myDb != null && myDb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return counter;
    }

    /**
     * Inserts each SleepMaster row in list order and appends every returned id to insertedIds,
     * which is how the detail pass finds its parents. Returns the last id, or 0 for an empty list;
     * after an exception insertedIds holds only the ids written before it.
     */
    private int insertSleepMeasurement(ArrayList<SleepMeasurements> sleepMeasurementsList) {
        int counter = 0;


        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        ContentValues sleepContentValues;
        try {
            for (SleepMeasurements sleepMeasurements : sleepMeasurementsList) {
                sleepContentValues = new ContentValues();
                sleepContentValues.put("UserId", sleepMeasurements.getUserId());
                sleepContentValues.put("Date", sleepMeasurements.getDate());
                sleepContentValues.put("TotalSleep", sleepMeasurements.getTotalSleep());
                sleepContentValues.put("DeepSleep", sleepMeasurements.getDeepSleep());
                sleepContentValues.put("LightSleep", sleepMeasurements.getLightSleep());
                sleepContentValues.put("Awake", sleepMeasurements.getAwake());
                sleepContentValues.put("GoalSleep", sleepMeasurements.getGoalSleep());
                sleepContentValues.put("Comment", sleepMeasurements.getComment());
                sleepContentValues.put("IncludeInGraph", sleepMeasurements.isIncludeInGraph());
                sleepContentValues.put("IsAddedManually", sleepMeasurements.isIsAddedManually());
                sleepContentValues.put("IsUpdatedManually", sleepMeasurements.isIsUpdatedManually());
                sleepContentValues.put("DeviceId", sleepMeasurements.getDeviceId());
                sleepContentValues.put("CreatedDate", sleepMeasurements.getCreatedDate());
                sleepContentValues.put("IsDeleted", sleepMeasurements.isIsDeleted());
                sleepContentValues.put("GlobalTime", sleepMeasurements.getGlobalTime());
                sleepContentValues.put("Source", sleepMeasurements.getSource());
                counter = (int) myDb.insert("SleepMaster", null, sleepContentValues);
                // A -1 from a rejected insert is appended too, so positions in insertedIds stay
                // aligned with the list.
                insertedIds.add(counter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Neeel", "insertSleepMeasurement() - " + e);
        } finally {
            if (myDb != null && myDb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return counter;
    }

    /**
     * Builds one scale record at measurementDate with random body values, BMI and BMR derived from
     * the drawn weight, and fixed flags.
     */
    private ScaleMeasurement getScaleDetails(Date measurementDate, int dayPeriod) {
        ScaleMeasurement scaleMeasurement = new ScaleMeasurement();

        scaleMeasurement.setUserId(Constants.USER_ID);
        SimpleDateFormat measurementDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        scaleMeasurement.setMeasurementDate(measurementDateFormat.format(measurementDate));

        SimpleDateFormat measurementTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        scaleMeasurement.setMeasurementTime(measurementTimeFormat.format(measurementDate));
        // Math.random() × 200 + 5 lies in [5, 205); anything at or above 200 drops by 20, so 202.4
        // becomes 182.4 and the weight always stays below 200.
        float weightKg = (float) (Math.random() * 200) + 5;
        if (weightKg >= 200) {
            weightKg = weightKg - 20;
        }
        scaleMeasurement.setWeightKg(weightKg);

        // Uses 2.2046 lb per kg, so 70 kg gives about 154.3 lb.
        float weightPound = (float) (weightKg * 2.2046);
        scaleMeasurement.setWeightPound(weightPound);
        float bodyFatPct = 0.0f;
        float musclePct = 0.0f;
        float boneMassKg = 0.0f;
        float waterPct = 0.0f;
        if (bodyFatPct > 50) {
            bodyFatPct = bodyFatPct - 15;
        }

        if (waterPct > 75) {
            waterPct = waterPct - 25;
        }

        if (musclePct > 80) {
            musclePct = musclePct - 25;
        }
        if (boneMassKg > 46) {
            boneMassKg = boneMassKg - 15;
        }


        // The four body values are drawn here: body fat from 1 to under 51 %, water from 25 to
        // under 80 %, muscle from 25 to under 85 %, bone mass from 3 to under 49 kg.
        bodyFatPct = (float) (1 + (Math.random() * (51 - 1)));
        waterPct = (float) (25 + (Math.random() * (80 - 25)));
        musclePct = (float) (25 + (Math.random() * (85 - 25)));
        boneMassKg = (float) (3 + (Math.random() * (49 - 3)));
        scaleMeasurement.setBodyFatPct(bodyFatPct);
        scaleMeasurement.setWaterPct(waterPct);
        scaleMeasurement.setMusclePct(musclePct);

        scaleMeasurement.setBoneMassKg(boneMassKg);
        float boneMassPound = (float) (boneMassKg * 2.2046);
        scaleMeasurement.setBoneMassPound(boneMassPound);

        // BMI and BMR are computed from weightKg as drawn, under whichever unit system Constants
        // currently holds.
        float bmi = (float) getBMI(weightKg);
        scaleMeasurement.setBMI(bmi);

        int bMRKCal = 0;
        try {
            // If getBMRKCal throws ParseException, BMRKCal keeps the record's default value.
            bMRKCal = getBMRKCal(weightKg);
            scaleMeasurement.setBMRKCal(bMRKCal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        scaleMeasurement.setAMRKCal(10);
        scaleMeasurement.setActivityGrade(1);
        scaleMeasurement.setComment("test");
        scaleMeasurement.setIncludeInGraph(true);
        scaleMeasurement.setIsAddedManually(true);
        scaleMeasurement.setIsUpdatedManually(false);
        scaleMeasurement.setDeviceId(0);//Default Device ID for Measurement added manually
        scaleMeasurement.setIsDeleted(false);
        scaleMeasurement.setIsNewRecord(true);
        scaleMeasurement.setImpedance(0);//Default Impedance for Measurement added manually

        //Set created date
        SimpleDateFormat appDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        scaleMeasurement.setCreatedDate(appDateTimeFormat.format(new Date()));
        // Locale.US gives ASCII digits whatever the device locale; this GlobalTime carries
        // milliseconds, unlike the activity and sleep rows.
        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        scaleMeasurement.setGlobalTime(utcDateFormat.format(new Date()));
        // Each record consumes one lastRecordCounter value for its SCM Source.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM" + Utilities.getRecordNumber(lastRecordCounter++);
        scaleMeasurement.setSource(source);
        return scaleMeasurement;
    }

    /**
     * Metric uses weight / (height in m)²: 81 at 180 cm gives 81 / 3.24 = 25.0. Otherwise it uses
     * 703 × weight / (height in inches)²: 150 at 5 ft 10 in (70 in) gives 703 × 150 / 4900 ≈ 21.5.
     * Only the imperial branch checks for zero height; with HeightCM 0 the metric branch divides a
     * double by zero and yields Infinity.
     */
    private double getBMI(double weightInKg) {
        //Calculate BMI if user enter the records
        double bmi = 0.0;
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            //if metric system is set and height in cm
            double heightInMeter = Constants.HeightCM / 100.0;
            bmi = weightInKg / (heightInMeter * heightInMeter);
        } else {
            //if imperial system is set in height in inches
            double heightInInches = (Constants.HeightFeet * 12) + Constants.HeightInch;
            if (heightInInches > 0) {
                bmi = 703 * weightInKg / (heightInInches * heightInInches);

            }
        }
        return bmi;
    }

    /**
     * Converts weight to kg in imperial mode by dividing by 2.2046, takes age as whole years from
     * midnight of Constants.DOB to now, and applies a linear formula chosen by Gender; a Gender
     * other than 1 or 2 returns 0. The result is truncated, so 1864.497 becomes 1864.
     */
    private int getBMRKCal(double weightInKg) throws ParseException {
        //Calculate BMR if user enter the records
        double bmr = 0.0;

        double weightInKG = 0.0;
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            //if metric system is set
            weightInKG = weightInKg;
        } else {
            //if imperial system is set in pound
            weightInKG = weightInKg / 2.2046;
        }
        // new DateTime(Object) converts Constants.DOB; a value it cannot convert throws
        // IllegalArgumentException, which the ParseException catch in getScaleDetails does not
        // handle.
        DateMidnight dateOfBirth = new DateTime(Constants.DOB).toDateMidnight();
        DateTime currentTime = new DateTime();

        Years age = Years.yearsBetween(dateOfBirth, currentTime);
        int userAge = age.getYears();

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            if (Constants.Gender == 1) {//Male
                // Example: male, 80 kg, 180 cm, age 30 gives 66.473 + 1100.08 + 900.594 − 202.65 =
                // 1864.497.
                bmr = 66.473 + (13.751 * weightInKG) + (5.0033 * Constants.HeightCM) - (6.755 * userAge);
            } else if (Constants.Gender == 2) {//Female
                bmr = 655.0955 + (9.463 * weightInKG) + (1.8496 * Constants.HeightCM) - (4.6756 * userAge);
            }
        } else {
            //imperial system is set in pound
            if (Constants.Gender == 1) {//Male
                // The imperial branch turns the weight back into pounds with 2.205 and HeightCM
                // into inches with 2.54 before applying its own coefficients.
                bmr = 66.473 + (6.23 * (2.205 * weightInKG)) + (12.7 * (Constants.HeightCM / 2.54)) - (6.755 * userAge);
            } else if (Constants.Gender == 2) {//Female
                bmr = 655.0955 + (4.35 * (2.205 * weightInKG)) + (4.7 * (Constants.HeightCM / 2.54)) - (4.6756 * userAge);
            }
        }

        return (int) bmr;
    }

    /**
     * Builds one blood pressure record at measurementDate with random readings; the two flags
     * follow dayPeriod and the duration setting follows the hour of day.
     */
    private BPMeasurements getBloodPressureDetails(Date measurementDate, int dayPeriod) {
        BPMeasurements bpMeasurements = new BPMeasurements();
        bpMeasurements.setUserId(Constants.USER_ID);
        SimpleDateFormat measurementDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        bpMeasurements.setMeasurementDate(measurementDateFormat.format(measurementDate));

        SimpleDateFormat measurementTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        bpMeasurements.setMeasurementTime(measurementTimeFormat.format(measurementDate));

        // Both pressures start in 30 to 309 and values over 280 drop by 100, so 295 becomes 195
        // and the results stay within 30 to 280; pulse is 40 to 238.
        int systolic = (int) (Math.random() * (310 - 30)) + 30;
        int diastolic = (int) (Math.random() * (310 - 30)) + 30;
        int pulse = (int) (Math.random() * (240 - 41)) + 40;
        if (systolic > 280) {
            systolic = systolic - 100;
        }
        if (diastolic > 280) {
            diastolic = diastolic - 100;
        }
        if (pulse > 280) {
            pulse = pulse - 100;
        }
        bpMeasurements.setSystolic(systolic);
        bpMeasurements.setDiastolic(diastolic);
        bpMeasurements.setPulse(pulse);
        bpMeasurements.setComment("test");
        bpMeasurements.setIncludeInGraph(true);
        bpMeasurements.setIsAddedManually(true);
        bpMeasurements.setIsUpdatedManually(false);
        bpMeasurements.setDeviceId(0);//Default Device ID for Measurement added manually
        // Even periods set both flags true; with 24 readings a day that covers readings 4 to 6, 10
        // to 12, 16 to 18 and 22 to 24.
        if (dayPeriod % 2 == 0) {
            bpMeasurements.setHeartRhythmDisturbance(true);
            bpMeasurements.setRestingIndicator(true);
        } else {
            bpMeasurements.setHeartRhythmDisturbance(false);
            bpMeasurements.setRestingIndicator(false);
        }

        //Set created date
        SimpleDateFormat appDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        bpMeasurements.setCreatedDate(appDateTimeFormat.format(new Date()));
        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        bpMeasurements.setGlobalTime(utcDateFormat.format(new Date()));
        // Diastolic plus a third of the gap, truncated: 120 and 80 give 80 + 13.33, stored as 93.
        // The two pressures are drawn independently, so diastolic can exceed systolic, and the
        // negative gap then pulls the result below diastolic.
        int MAD = (int) (diastolic + (2 / 6.0) * (systolic - diastolic));
        bpMeasurements.setMAD(MAD);
        bpMeasurements.setIsDeleted(false);
        bpMeasurements.setIsNewRecord(true);

        //Set Time format according to user preferences
        SimpleDateFormat timeFormat = null;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        int deviceClassDurationSettingId = 0;
        try {
            // A failure here falls back to 0, the same value as an hour outside both windows.
            deviceClassDurationSettingId = getBPDeviceClassDurationId(measurementDate);
        } catch (Exception e) {
            deviceClassDurationSettingId = 0;
            e.printStackTrace();
        }
        // Each record consumes one lastRecordCounter value for its MEA Source.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(lastRecordCounter++);
        bpMeasurements.setDeviceClassDurationSettingId(deviceClassDurationSettingId);
        bpMeasurements.setSource(source);
        return bpMeasurements;
    }

    /**
     * Get device class duration setting ID by measurement time
     *
     * @return deviceClassDurationId
     */
    private int getBPDeviceClassDurationId(Date measuredDate) {
        int deviceClassDurationId = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(measuredDate);
        // Hours 5 to 9 inclusive give 1 and hours 18 to 20 give 2, so 09:59 gives 1, 20:59 gives 2
        // and 21:00 gives 0.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 5 && calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
            deviceClassDurationId = 1;
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 18 && calendar.get(Calendar.HOUR_OF_DAY) <= 20) {
            deviceClassDurationId = 2;
        }
        return deviceClassDurationId;
    }

    /**
     * Inserts each reading into the Measurements table and passes its row id to manageHistory,
     * returning the last id or 0 for an empty list. There is no try or finally here, so an
     * exception leaves before closeDatabase and propagates to insertBloodpressureRawRecords.
     */
    private int insertBPMeasurementDetails(ArrayList<BPMeasurements> bpMeasurementsList) {
        int counter = 0;

        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        for (BPMeasurements bpMeasurements : bpMeasurementsList) {
            ContentValues bpMeasurements_CV = new ContentValues();
            bpMeasurements_CV.put("UserId", bpMeasurements.getUserId());
            bpMeasurements_CV.put("MeasurementDate", bpMeasurements.getMeasurementDate());
            bpMeasurements_CV.put("MeasurementTime", bpMeasurements.getMeasurementTime());
            bpMeasurements_CV.put("Systolic", bpMeasurements.getSystolic());
            bpMeasurements_CV.put("Diastolic", bpMeasurements.getDiastolic());
            bpMeasurements_CV.put("Pulse", bpMeasurements.getPulse());
            bpMeasurements_CV.put("Comment", bpMeasurements.getComment());
            bpMeasurements_CV.put("IncludeInGraph", bpMeasurements.isIncludeInGraph());
            bpMeasurements_CV.put("IsAddedManually", bpMeasurements.isIsAddedManually());
            bpMeasurements_CV.put("IsUpdatedManually", bpMeasurements.isIsUpdatedManually());
            bpMeasurements_CV.put("DeviceId", bpMeasurements.getDeviceId());
            bpMeasurements_CV.put("DeviceClassDurationSettingId", bpMeasurements.getDeviceClassDurationSettingId());
            bpMeasurements_CV.put("HeartRhythmDisorder", bpMeasurements.isHeartRhythmDisturbance());
            bpMeasurements_CV.put("RestingIndicator", bpMeasurements.getRestIndicator());
            bpMeasurements_CV.put("CreatedDate", bpMeasurements.getCreatedDate());
            bpMeasurements_CV.put("UpdatedDate", bpMeasurements.getUpdatedDate());
            bpMeasurements_CV.put("Revision", bpMeasurements.getRevision());
            bpMeasurements_CV.put("DeletedDate", bpMeasurements.getDeletedDate());
            bpMeasurements_CV.put("IsDeleted", bpMeasurements.isIsDeleted());
            bpMeasurements_CV.put("MAD", bpMeasurements.getMAD());
            bpMeasurements_CV.put("Source", bpMeasurements.getSource());
            bpMeasurements_CV.put("GlobalTime", bpMeasurements.getGlobalTime());
            bpMeasurements_CV.put("UpdatedSource", bpMeasurements.getUpdatedSource());
            bpMeasurements_CV.put("IsNewRecord", bpMeasurements.isIsNewRecord());
            counter = (int) myDb.insert("Measurements", null, bpMeasurements_CV);
            // manageHistory receives every returned id, including -1 from a rejected insert.
            blutDruckDataHelper.manageHistory(counter);
        }
        DatabaseManager.getInstance().closeDatabase();
        return counter;
    }

    /**
     * Builds one glucose record at measurementDate with a random level and marking; the duration
     * setting follows the hour of day.
     */
    private GlucoseMeasurements getGlucoseMeasurementDetails(Date measurementDate, int dayPeriod) {
        GlucoseMeasurements glucoseMeasurements = new GlucoseMeasurements();
        SimpleDateFormat measurementDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String stringMeasurementTime = measurementDateTimeFormat.format(measurementDate);
        glucoseMeasurements.setMeasurementDate(stringMeasurementTime);
        measurementDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        stringMeasurementTime = measurementDateTimeFormat.format(measurementDate);
        glucoseMeasurements.setMeasurementTime(stringMeasurementTime);
        glucoseMeasurements.setUserId(Constants.USER_ID);
        // (int)(Math.random() × 630) + 20 gives 20 to 649; anything above 630 drops by 100, so 640
        // becomes 540 and the result stays within 20 to 630.
        int valueMgDL = (int) (Math.random() * (650 - 20)) + 20;
        if (valueMgDL > 630) {
            valueMgDL = valueMgDL - 100;
        }
        glucoseMeasurements.setSugarLevelMgDL(valueMgDL);
        // Dividing mg/dL by 18.2 gives mmol/L, so 182 becomes 10.0.
        float mmol = (float) (valueMgDL / 18.2);
        glucoseMeasurements.setSugarLevelMMOLL(mmol);
        // Marking is an integer from 0 to 3.
        int marking = (int) (Math.random() * (4 - 0)) + 0;
        glucoseMeasurements.setMarking(marking);
        glucoseMeasurements.setComment("test");
        glucoseMeasurements.setIncludeInGraph(true);
        glucoseMeasurements.setIsAddedManually(true);
        glucoseMeasurements.setDeviceId(0);//Default Device ID for Measurement added manually

        //Set created date
        SimpleDateFormat appDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        glucoseMeasurements.setCreatedDate(appDateTimeFormat.format(new Date()));
        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        glucoseMeasurements.setGlobalTime(utcDateFormat.format(new Date()));
        //Set Time format according to user preferences
        SimpleDateFormat timeFormat = null;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }
        // Starts at 3, so a failed lookup keeps 3.
        int deviceClassDurationSettingId = 3;
        try {
            deviceClassDurationSettingId = getGlucoseDeviceClassDurationId(measurementDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        glucoseMeasurements.setDeviceClassDurationSettingId(deviceClassDurationSettingId);
        glucoseMeasurements.setIsDeleted(false);
        glucoseMeasurements.setIsNewRecord(true);
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM" + Utilities.getRecordNumber(lastRecordCounter++);
        glucoseMeasurements.setSource(source);
        glucoseMeasurements.setIsUpdatedManually(false);
        return glucoseMeasurements;
    }

    private int getGlucoseDeviceClassDurationId(Date measuredDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(measuredDate);
        // By HOUR_OF_DAY: 4 to 9 give 3, 10 to 15 give 4, 16 to 21 give 5, and 22 through 3 give 6
        // through the final else; 03:59 gives 6 and 04:00 gives 3.
        int deviceClassDurationId = 3;
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 4 && calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
            deviceClassDurationId = 3;
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 10 && calendar.get(Calendar.HOUR_OF_DAY) <= 15) {
            deviceClassDurationId = 4;
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 16 && calendar.get(Calendar.HOUR_OF_DAY) <= 21) {
            deviceClassDurationId = 5;
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 22 && calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            deviceClassDurationId = 6;
        } else {
            deviceClassDurationId = 6;
        }
        return deviceClassDurationId;
    }

    /**
     * Inserts each reading into GlucoseMeasurements and hands its row id to manageHistory,
     * returning the last id or 0 for an empty list; like the blood pressure insert, it has no try
     * or finally around the loop.
     */
    private int insertGlucoseMeasurementDetails(ArrayList<GlucoseMeasurements> glucoseMeasurementsList) {
        int counter = 0;

        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementsList) {
            ContentValues glucoseMeasurement_CV = new ContentValues();
            glucoseMeasurement_CV.put("UserId", glucoseMeasurements.getUserId());
            glucoseMeasurement_CV.put("MeasurementDate", glucoseMeasurements.getMeasurementDate());
            glucoseMeasurement_CV.put("MeasurementTime", glucoseMeasurements.getMeasurementTime());
            glucoseMeasurement_CV.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
            glucoseMeasurement_CV.put("SugarLevel_mmol", glucoseMeasurements.getSugarLevelMMOLL());
            glucoseMeasurement_CV.put("Comment", glucoseMeasurements.getComment());
            glucoseMeasurement_CV.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
            glucoseMeasurement_CV.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
            glucoseMeasurement_CV.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
            glucoseMeasurement_CV.put("DeviceId", glucoseMeasurements.getDeviceId());
            glucoseMeasurement_CV.put("DeviceClassDurationSettingId", glucoseMeasurements.getDeviceClassDurationSettingId());
            glucoseMeasurement_CV.put("Marking", glucoseMeasurements.getMarking());
            glucoseMeasurement_CV.put("CreatedDate", glucoseMeasurements.getCreatedDate());
            glucoseMeasurement_CV.put("UpdatedDate", glucoseMeasurements.getUpdatedDate());
            glucoseMeasurement_CV.put("Revision", glucoseMeasurements.getRevision());
            glucoseMeasurement_CV.put("DeletedDate", glucoseMeasurements.getDeletedDate());
            glucoseMeasurement_CV.put("IsDeleted", glucoseMeasurements.isIsDeleted());
            glucoseMeasurement_CV.put("Source", glucoseMeasurements.getSource());
            glucoseMeasurement_CV.put("GlobalTime", glucoseMeasurements.getGlobalTime());
            glucoseMeasurement_CV.put("UpdatedSource", glucoseMeasurements.getUpdatedSource());
            glucoseMeasurement_CV.put("IsNewRecord", glucoseMeasurements.isIsNewRecord());
            counter = (int) myDb.insert("GlucoseMeasurements", null, glucoseMeasurement_CV);
            glucoseDataHelper.manageHistory(counter);
        }
        DatabaseManager.getInstance().closeDatabase();
        return counter;
    }

    /**
     * Inserts each scale record into ScaleMeasurements and hands its row id to manageHistory,
     * returning the last id or 0 for an empty list.
     */
    private int insertScaleMeasurementDetails(ArrayList<ScaleMeasurement> scaleMeasurementsList) {
        int counter = 0;

        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        for (ScaleMeasurement scaleMeasurements : scaleMeasurementsList) {
            ContentValues scaleMeasurements_CV = new ContentValues();
            // UserId is taken from Constants.USER_ID, not from the record.
            scaleMeasurements_CV.put("UserId", Constants.USER_ID);
            scaleMeasurements_CV.put("MeasurementDate", scaleMeasurements.getMeasurementDate());
            scaleMeasurements_CV.put("MeasurementTime", scaleMeasurements.getMeasurementTime());
            scaleMeasurements_CV.put("WeightKg", scaleMeasurements.getWeightKg());
            scaleMeasurements_CV.put("WeightPound", scaleMeasurements.getWeightPound());
            // The optional body values below are written only when above 0; otherwise the column
            // is left out and takes whatever the table defines.
            if (scaleMeasurements.getBodyFatPct() > 0.0f) {
                scaleMeasurements_CV.put("BodyFatPct", scaleMeasurements.getBodyFatPct());
            }
            if (scaleMeasurements.getBodyFatPctUpper() > 0.0f) {
                scaleMeasurements_CV.put("BodyFatPctUpper", scaleMeasurements.getBodyFatPctUpper());
            }
            if (scaleMeasurements.getBodyFatPctLower() > 0.0f) {
                scaleMeasurements_CV.put("BodyFatPctLower", scaleMeasurements.getBodyFatPctLower());
            }
            if (scaleMeasurements.getWaterPct() > 0.0f) {
                scaleMeasurements_CV.put("WaterPct", scaleMeasurements.getWaterPct());
            }
            if (scaleMeasurements.getMusclePct() > 0.0f) {
                scaleMeasurements_CV.put("MusclePct", scaleMeasurements.getMusclePct());
            }
            if (scaleMeasurements.getMusclePctUpper() > 0.0f) {
                scaleMeasurements_CV.put("MusclePctUpper", scaleMeasurements.getMusclePctUpper());
            }
            if (scaleMeasurements.getMusclePctLower() > 0.0f) {
                scaleMeasurements_CV.put("MusclePctLower", scaleMeasurements.getMusclePctLower());
            }
            if (scaleMeasurements.getBoneMassKg() > 0.0f) {
                scaleMeasurements_CV.put("BoneMassKg", scaleMeasurements.getBoneMassKg());
            }
            if (scaleMeasurements.getBoneMassPound() > 0.0f) {
                scaleMeasurements_CV.put("BoneMassPound", scaleMeasurements.getBoneMassPound());
            }
            scaleMeasurements_CV.put("BMI", scaleMeasurements.getBMI());
            scaleMeasurements_CV.put("BMRKCal", scaleMeasurements.getBMRKCal());
            scaleMeasurements_CV.put("AMRKCal", scaleMeasurements.getAMRKCal());
            scaleMeasurements_CV.put("ActivityGrade", scaleMeasurements.getActivityGrade());
            scaleMeasurements_CV.put("Comment", scaleMeasurements.getComment());
            scaleMeasurements_CV.put("IncludeInGraph", scaleMeasurements.getIncludeInGraph());
            scaleMeasurements_CV.put("IsAddedManually", scaleMeasurements.getIsAddedManually());
            scaleMeasurements_CV.put("IsUpdatedManually", scaleMeasurements.getIsUpdatedManually());
            scaleMeasurements_CV.put("DeviceId", scaleMeasurements.getDeviceId());
            scaleMeasurements_CV.put("CreatedDate", scaleMeasurements.getCreatedDate());
            scaleMeasurements_CV.put("UpdatedDate", scaleMeasurements.getUpdatedDate());
            scaleMeasurements_CV.put("DeletedDate", scaleMeasurements.getDeletedDate());
            scaleMeasurements_CV.put("Revision", scaleMeasurements.getRevision());
            scaleMeasurements_CV.put("IsDeleted", scaleMeasurements.getIsDeleted());
            scaleMeasurements_CV.put("Impedance", scaleMeasurements.getImpedance());
            scaleMeasurements_CV.put("Source", scaleMeasurements.getSource());
            scaleMeasurements_CV.put("GlobalTime", scaleMeasurements.getGlobalTime());
            scaleMeasurements_CV.put("UpdatedSource", scaleMeasurements.getUpdatedSource());
            scaleMeasurements_CV.put("IsNewRecord", scaleMeasurements.getIsNewRecord());
            counter = (int) myDb.insert("ScaleMeasurements", null, scaleMeasurements_CV);
            gewichtDataHelper.manageHistory(counter);
        }
        DatabaseManager.getInstance().closeDatabase();
        return counter;
    }

    /**
     * Stamps the passed ASMeasurement with GlobalTime, CreatedDate and an ASM Source before
     * inserting, so the caller's object is changed even if the insert fails. Returns the row id,
     * -1 when SQLite rejects the row, or 0 when an exception is caught; closeDatabase runs in
     * finally.
     */
    public int insertASMeasurement(ASMeasurement asMeasurement) {
        int result = 0;
        try {
            // Each daily row consumes one lastRecordCounter value; detail rows use
            // asMeasurementDetailLastCount instead.
            String source = "WE001" + Constants.APP_DEVICE_ID + "ASM" + Utilities.getRecordNumber(lastRecordCounter++);
            Date insertDate = new Date();
            SimpleDateFormat insertDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String createdDate = insertDateFormat.format(insertDate);
            SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globaltime = utcDateFormat.format(insertDate);
            asMeasurement.setGlobalTime(globaltime);
            asMeasurement.setCreatedDate(createdDate);
            asMeasurement.setSource(source);
            SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
            long insertedRow = 0;
            ContentValues asMeasurements_CV = new ContentValues();
            asMeasurements_CV.put("UserId", asMeasurement.getUserId());
            asMeasurements_CV.put("MeasurementDate", asMeasurement.getMeasurementDate());
            asMeasurements_CV.put("TotalDuration", asMeasurement.getTotalDuration());
            asMeasurements_CV.put("TotalNormalDuration", asMeasurement.getTotalNormalDuration());
            asMeasurements_CV.put("TotalIntensiveDuration", asMeasurement.getTotalIntensiveDuration());
            asMeasurements_CV.put("TotalSteps", asMeasurement.getTotalSteps());
            asMeasurements_CV.put("TotalStepsWalked", asMeasurement.getTotalStepsWalked());
            asMeasurements_CV.put("TotalStepsRun", asMeasurement.getTotalStepsRun());
            asMeasurements_CV.put("TotalDistanceKm", asMeasurement.getTotalDistanceKm());
            asMeasurements_CV.put("TotalNormalDistanceKm", asMeasurement.getTotalNormalDistanceKm());
            asMeasurements_CV.put("TotalIntensiveDistanceKm", asMeasurement.getTotalIntensiveDistanceKm());
            asMeasurements_CV.put("TotalDistanceMiles", asMeasurement.getTotalDistanceMiles());
            asMeasurements_CV.put("TotalNormalDistanceMiles", asMeasurement.getTotalNormalDistanceMiles());
            asMeasurements_CV.put("TotalIntensiveDistanceMiles", asMeasurement.getTotalIntensiveDistanceMiles());
            asMeasurements_CV.put("StrideWalkCm", asMeasurement.getStrideWalkCm());
            asMeasurements_CV.put("StrideRunCm", asMeasurement.getStrideRunCm());
            asMeasurements_CV.put("SmileLevel", asMeasurement.getSmileLevel());
            asMeasurements_CV.put("DeviceId", asMeasurement.getDeviceId());
            asMeasurements_CV.put("BMR", asMeasurement.getBMR());
            asMeasurements_CV.put("Goal", asMeasurement.getGoal());
            asMeasurements_CV.put("GoalUnit", asMeasurement.getGoalUnit());

            // DailyCalConsumption is left out of the insert unless it is positive.
            if (asMeasurement.getDailyCalConsumption() > 0) {
                asMeasurements_CV.put("DailyCalConsumption", asMeasurement.getDailyCalConsumption());
            }
            asMeasurements_CV.put("FatBurntGram", asMeasurement.getFatBurntGram());
            asMeasurements_CV.put("FatBurntOunce", asMeasurement.getFatBurntOunce());
            asMeasurements_CV.put("CreatedDate", asMeasurement.getCreatedDate());
            asMeasurements_CV.put("Revision", asMeasurement.getRevision());
            asMeasurements_CV.put("GlobalTime", asMeasurement.getGlobalTime());
            asMeasurements_CV.put("Source", asMeasurement.getSource());
            asMeasurements_CV.put("CalorieGoal", asMeasurement.getCalorieGoal());
            insertedRow = myDb.insert("ASMeasurements", null, asMeasurements_CV);
            result = (int) insertedRow;
        } catch (Exception e) {
            Log.e("Neeel", "insertASMeasurement : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

}
