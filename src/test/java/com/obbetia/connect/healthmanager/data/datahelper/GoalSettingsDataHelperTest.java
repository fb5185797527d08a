/*
 * Tests GoalSettingsDataHelper on weight goals for the scale device class: saving, reading the
 * current goal and the goal in force at a date, closing the previous goal when a new one starts,
 * and the SynchronizationQueue rows each change writes. saveWeightGoal builds the row with a
 * Source from getSource on the next record number and stores the goal as JSON in the Goal column.
 * The last test covers the pregnancy gain bands in PregnanciesGoal, which must be loaded before
 * getWeightBMIRange is called.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PregnanciesGoal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** A goal set on the goal screen is saved, read back, closed by the next goal and queued for sync. */
@RunWith(RobolectricTestRunner.class)
public class GoalSettingsDataHelperTest {

    /**
     * The device class name under which goals are stored and looked up.
     */
    private static final String SCALE = Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue();
    private GoalSettingsDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 7;
        helper = new GoalSettingsDataHelper(RuntimeEnvironment.getApplication());
    }

    private int saveWeightGoal(String startDate, String weightKg) {
        // The number passed is one above the current maximum, so each new goal gets a Source based
        // on the next record number.
        String source = helper.getSource(String.valueOf(helper.getGoalSettingsMaxValue() + 1));
        ContentValues values = new ContentValues();
        values.put("StartDate", startDate);
        values.put("CreatedDate", startDate);
        values.put("GlobalTime", startDate);
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClass", SCALE);
        values.put("Source", source);
        // Goal holds JSON text, which getJsonGoal reads back.
        values.put("Goal", "{\"WeightKG\":" + weightKg + "}");
        values.put("Status", Enumeration.GoalStatus.Set.getStatus());
        return helper.insertGoalSettingsRecord(values);
    }

    @Test
    public void savedGoalIsReadBackAndTheNextGoalClosesIt() throws Exception {
        // No goal exists for the class yet, so the lookup returns null.
        assertNull(GoalSettingsDataHelper.getGoalSettingsData(SCALE));

        int first = saveWeightGoal("2024-03-01 08:00:00", "70");
        GoalSettings saved = GoalSettingsDataHelper.getGoalSettingsData(SCALE);
        assertNotNull(saved);
        assertEquals(first, saved.getId());
        assertEquals(70, saved.getJsonGoal().getInt("WeightKG"));

        // Parsed with the same pattern as the stored StartDate strings.
        Date secondStart = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse("2024-04-01 08:00:00");
        int second = saveWeightGoal("2024-04-01 08:00:00", "65");
        String secondSource = GoalSettingsDataHelper.getGoalSettingsData(SCALE).getSource();
        // The test expects the id of the goal that gets closed, the first one, to be returned.
        int closed = helper.updateLastGoalSettingRecord(true, secondStart, secondSource,
                helper.getUpdatedSource(saved.getSource()), null, SCALE);
        assertEquals(first, closed);

        assertEquals(second, GoalSettingsDataHelper.getGoalSettingsData(SCALE).getId());
        // A date in March finds the first goal; its EndDate is one second before the second goal
        // starts, 07:59:59 against 08:00:00.
        GoalSettings inMarch = GoalSettingsDataHelper.getGoalSettingsData("2024-03-15 12:00:00", SCALE);
        assertEquals(first, inMarch.getId());
        assertEquals("2024-04-01 07:59:59", inMarch.getEndDate());
        // No goal had started by February, so the lookup returns null.
        assertNull(GoalSettingsDataHelper.getGoalSettingsData("2024-02-01 12:00:00", SCALE));
        // The date-only overload, called with false, finds the second goal on its start day.
        assertEquals(second, GoalSettingsDataHelper.getGoalSettingsData("2024-04-01", SCALE, false).getId());
    }

    @Test
    public void everyGoalChangeWritesASyncQueueRow() {
        int id = saveWeightGoal("2024-03-01 08:00:00", "70");
        // Closing the goal writes a second queue row.
        helper.updateLastGoalSettingRecord(false, new Date(), helper.getSourceNew(), null, null, SCALE);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT UserId, RecordData FROM SynchronizationQueue WHERE TableName='GoalSettings' ORDER BY ID", null)) {
            // One row comes from the insert and one from the update; the last row carries user 7
            // and an EndDate with the goal's id in its record data.
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals(7, c.getInt(0));
            assertTrue(c.getString(1), c.getString(1).contains("EndDate") && c.getString(1).contains(String.valueOf(id)));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** A singleton pregnancy's weekly gain band, as the app loads it, keeps low, mid and high in order, and no line falls from one week to the next. */
    @Test
    public void pregnancyGainBandsStayOrderedFromWeekToWeek() {
        // Must run first, since getWeightBMIRange reads the loaded bands.
        PregnanciesGoal.initPregnanciesGoalDecimalOne();
        // Each BMI value restarts the week-to-week comparison, with last reset to null.
        for (float bmi : new float[]{22f, 27f, 32f}) {
            PregnanciesGoal last = null;
            for (int week = 1; week <= 40; week++) {
                PregnanciesGoal goal = PregnanciesGoal.getWeightBMIRange(bmi, true, week);
                // Within a week low ≤ mid ≤ high; across weeks no line may fall, and week 1 has no
                // earlier week to compare with.
                assertTrue(bmi + " week " + week, goal.getLow() <= goal.getMid() && goal.getMid() <= goal.getHigh());
                assertTrue(bmi + " week " + week, last == null
                        || (last.getLow() <= goal.getLow() && last.getMid() <= goal.getMid() && last.getHigh() <= goal.getHigh()));
                last = goal;
            }
        }
    }
}
