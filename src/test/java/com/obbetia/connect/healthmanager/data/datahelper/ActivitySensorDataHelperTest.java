/*
 * Writes manual and tracker activity entries through ActivitySensorDataHelper. It then checks the
 * daily ASMeasurement totals, the weekly average and the rows queued in SynchronizationQueue. The
 * helper field updatedASMeasurement holds the day row that the last insert touched. Each test
 * reads the tables directly between openDatabase and closeDatabase.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** Activity entries of one day add up to that day's steps, distance and calories; deleting one takes it out again. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySensorDataHelperTest {

    private ActivitySensorDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // User 5 must match the UserId=5 filter in the direct queries further down.
        Constants.USER_ID = 5;
        // Cleared so that activity settings set by another test cannot change the computed totals.
        Constants.currentUserActivitySensorSettings = null;
        helper = new ActivitySensorDataHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Each entry lasts 1800 s, so two entries on one day add up to 3600.
     */
    private ASMeasurementDetail entry(String date, int steps) {
        ASMeasurementDetail detail = new ASMeasurementDetail();
        detail.setUserId(Constants.USER_ID);
        detail.setMeasurementDate(date);
        detail.setMeasurementTime(date);
        detail.setStepWalked(steps);
        detail.setNormalDuration(1800);
        detail.setIncludeInGraph(true);
        detail.setIsAddedManually(true);
        return detail;
    }

    @Test
    public void entriesOfADayAddUpAndDeletingOneTakesItOut() {
        int first = helper.insertASMeasurementDetailManually(entry("2024-05-06 00:00:00", 4000), false, 3.0, true, 200, false);
        ASMeasurementDetail second = entry("2024-05-06 00:00:00", 6000);
        // The returned id is stored on the detail; deleteASMeasurementDetail needs it to find the
        // row.
        second.setASMeasurementDetailId(helper.insertASMeasurementDetailManually(second, true, 0, true, 0, false));

        ASMeasurement day = helper.updatedASMeasurement;
        assertEquals(10000, day.getTotalSteps());
        assertEquals(3600, day.getTotalDuration());
        // The day has 7.0 km although the distances passed were 3.0 and 0. So the second entry,
        // inserted with true and 0, adds 4.0 km that the helper works out itself.
        assertEquals(7.0, day.getTotalDistanceKm(), 0.001);
        // Two entries on one day still make one ASMeasurement row.
        assertEquals(1, helper.getActivityData("2024-05-06").size());
        assertTrue(first > 0);

        helper.insertASMeasurementDetailManually(entry("2024-05-07 00:00:00", 2000), false, 2.0, false, 100, false);
        // With the fifth argument false, the 2.0 passed is counted as miles: 2.0 × 1.609344 ≈ 3.22
        // km.
        assertEquals(2.0 * 1.609344, helper.updatedASMeasurement.getTotalDistanceKm(), 0.001);
        // The 100 passed is stored as 0.1, one thousandth of it.
        assertEquals(0.1, helper.updatedASMeasurement.getDailyCalConsumption(), 0.0001);

        helper.deleteASMeasurementDetail(second);
        // After the delete, the day falls back to the first entry's 4000 steps.
        assertEquals(4000, helper.getActivityData("2024-05-06").get(0).getTotalSteps());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor week = db.rawQuery("SELECT AvgSteps FROM ASWeeklyAverages WHERE UserId=5", null);
             Cursor queue = db.rawQuery("SELECT count(*) FROM SynchronizationQueue WHERE TableName='ASMeasurementDetails'", null)) {
            week.moveToFirst();
            // What remains is 4000 steps on 6 May and 2000 on 7 May, so the week averages (4000 +
            // 2000) / 2 = 3000.
            assertEquals(3000, week.getDouble(0), 0.001);
            queue.moveToFirst();
            // Three inserts and one delete each add one queue row.
            assertEquals(4, queue.getInt(0));
        } finally {
            // The database is closed in finally, so every openDatabase is matched by one
            // closeDatabase even when an assertion fails.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void aDayTheTrackerSendsAgainQueuesItsOldEntryAsDeleted() {
        // The same device and date are sent twice, first with 3000 steps and then with 5000.
        for (int steps : new int[]{3000, 5000}) {
            ASMeasurement day = new ASMeasurement();
            day.setUserId(Constants.USER_ID);
            day.setDeviceId(40);
            day.setMeasurementDate("2024-05-06 00:00:00");
            day.setTotalSteps(steps);
            ASMeasurementDetail detail = entry("2024-05-06 00:00:00", steps);
            detail.setDeviceId(40);
            day.setASMeasurementDetails(new ArrayList<>(Collections.singletonList(detail)));
            helper.insertAW85ASMeasurementList(new ArrayList<>(Collections.singletonList(day)));
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor deleted = db.rawQuery("SELECT StepWalked FROM ASMeasurementDetails WHERE IsDeleted=1", null);
             Cursor queue = db.rawQuery("SELECT count(*) FROM SynchronizationQueue WHERE TableName='ASMeasurementDetails'", null)) {
            // The second upload marks the first upload's detail as deleted instead of removing it,
            // so exactly one row is flagged and it holds 3000 steps.
            assertEquals(1, deleted.getCount());
            deleted.moveToFirst();
            assertEquals(3000, deleted.getInt(0));
            queue.moveToFirst();
            // Two inserts plus the deletion of the old detail make three queue rows.
            assertEquals(3, queue.getInt(0));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
