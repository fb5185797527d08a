/*
 * Exercises SleepDataHelper. enterNight inserts a manually entered night the way the input screen
 * does. The first test checks the night list, lookup by id, and the weekly, monthly and yearly
 * average tables the inserts fill. The second test checks that deleting a night followed by
 * manageHistory removes it from the list, the count and the averages, with both changes present in
 * the SleepMaster queue. Constants.USER_ID is 3, and the raw queries filter on UserId=3.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Nights entered on the sleep input screen are stored, averaged per week, month and year, and queued for sync. */
@RunWith(RobolectricTestRunner.class)
public class SleepDataHelperTest {

    private SleepDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 3;
        helper = new SleepDataHelper(RuntimeEnvironment.getApplication());
    }

    private int enterNight(String date, int deepSleep, int awake, boolean includeInGraph) {
        SleepMeasurement night = new SleepMeasurement();
        night.setUserId(Constants.USER_ID);
        night.setDate(date);
        night.setDeepSleep(deepSleep);
        // Total sleep is set equal to deep sleep, so the AvgTotalSleep values asserted below equal
        // the deep-sleep numbers.
        night.setTotalSleep(deepSleep);
        night.setAwake(awake);
        night.setIsAddedManually(true);
        night.setIncludeInGraph(includeInGraph);
        // The source number is one more than the current maximum.
        night.setSource(helper.getSource(String.valueOf(helper.getSleepMeasurementMaxValue() + 1)));
        night.setGlobalTime("2024-05-10T06:00:00.000");
        return helper.insertSleepMeasurement(night);
    }

    private static Cursor query(SQLiteDatabase db, String sql) {
        return db.rawQuery(sql, null);
    }

    @Test
    public void nightsAreReadBackWithTheirAverageRows() {
        int first = enterNight("2024-05-06 07:00:00", 400, 20, true);
        enterNight("2024-05-08 07:00:00", 500, 40, true);
        // A night left out of the graph, placed in the same week as the two nights before it.
        enterNight("2024-05-09 07:00:00", 100, 0, false);
        enterNight("2024-06-03 07:00:00", 300, 10, true);

        ArrayList<SleepMeasurements> nights = helper.getSleepData();
        // Four rows, including the night excluded from the graph, so the list does not filter on
        // IncludeInGraph.
        assertEquals(4, nights.size());
        // The June night comes first, so the list is newest first.
        assertEquals("2024-06-03 07:00:00", nights.get(0).getDate());
        SleepMeasurements stored = helper.selectSleepMeasurementByMeasurementId(first);
        assertEquals(400, stored.getDeepSleep());
        assertEquals(20, stored.getAwake());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor week = query(db, "SELECT WeekStartDate, WeekEndDate, AvgTotalSleep, AvgAwake FROM SleepWeeklyAverages WHERE UserId=3 ORDER BY WeekStartDate");
             Cursor month = query(db, "SELECT Year, Month, AvgTotalSleep FROM SleepMonthlyAverages WHERE UserId=3 ORDER BY Month");
             Cursor year = query(db, "SELECT Year, AvgTotalSleep FROM SleepYearlyAverages WHERE UserId=3")) {
            assertEquals(2, week.getCount());
            week.moveToFirst();
            // The week of 2024-05-06 (a Monday) runs from Sunday 2024-05-05 to Saturday
            // 2024-05-11.
            assertEquals("2024-05-05", week.getString(0));
            assertEquals("2024-05-11", week.getString(1));
            // 450 = (400+500)/2 and 30 = (20+40)/2. The May 9 night (100, 0) lies in this week but
            // is not averaged, so nights left out of the graph are excluded.
            assertEquals(450, week.getDouble(2), 0.001);
            assertEquals(30, week.getDouble(3), 0.001);
            // Two monthly rows, May and June.
            assertEquals(2, month.getCount());
            month.moveToFirst();
            assertEquals(5, month.getInt(1));
            assertEquals(450, month.getDouble(2), 0.001);
            year.moveToFirst();
            assertEquals(2024, year.getInt(0));
            // 400 = (400+500+300)/3, again without the excluded night.
            assertEquals(400, year.getDouble(1), 0.001);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void deletedNightLeavesListsAndAveragesAndEveryChangeIsQueued() {
        int id = enterNight("2024-05-06 07:00:00", 400, 20, true);
        // Returns one affected row.
        assertEquals(1, helper.deleteSleepkMeasurementRecord(id));
        helper.manageHistory(id);

        assertTrue(helper.getSleepData().isEmpty());
        // The static count over the whole year drops to 0 once the only night is deleted.
        assertEquals(0, SleepDataHelper.getSleepCount("2024-01-01 00:00:00", "2024-12-31 23:59:59"));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor averages = query(db, "SELECT * FROM SleepWeeklyAverages WHERE UserId=3");
             Cursor queue = query(db, "SELECT RecordData FROM SynchronizationQueue WHERE TableName='SleepMaster' AND UserId=3 ORDER BY ID")) {
            // With the only night gone, its weekly average row is removed as well.
            assertEquals(0, averages.getCount());
            // Two queue rows for this night; the later one is the deletion.
            assertEquals(2, queue.getCount());
            queue.moveToLast();
            // The payload stores quotes escaped, so the match needs the backslash before the
            // quote: IsDeleted\":1.
            assertTrue(queue.getString(0), queue.getString(0).contains("IsDeleted\\\":1"));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
