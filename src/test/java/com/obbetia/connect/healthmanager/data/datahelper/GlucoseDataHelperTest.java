/*
 * Covers GlucoseDataHelper's duplicate check for a GL50 transfer, the glucose chart points, and
 * the weekly and yearly average tables. reading() inserts rows straight into GlucoseMeasurements
 * with a Source built from the device id; the tests then call the helper and read the result
 * tables directly. DisplayUnit, GL50DeviceConfiguration and FIRST_DAY_OF_WEEK are static settings
 * that tests change, so tearDown restores DisplayUnit, clears the meter configuration and resets
 * the week start to 0.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.enums.Enumeration;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.DuplicateCheckResponse;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/** GL50 transfer duplicate check and the old glucose chart. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseDataHelperTest {

    private GlucoseDataHelper helper;
    /**
     * Captured at construction so that tearDown can restore the unit a test changed.
     */
    private final String displayUnit = Constants.DisplayUnit;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 3;
        helper = new GlucoseDataHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Constants.DisplayUnit = displayUnit;
        Constants.GL50DeviceConfiguration = null;
        Constants.FIRST_DAY_OF_WEEK = 0;
    }

    /**
     * MeasurementDate receives the full timestamp, the same text as MeasurementTime.
     */
    private int reading(String time, double mgdl, double mmol, int deviceId) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("MeasurementDate", time);
        values.put("MeasurementTime", time);
        values.put("SugarLevel_mgdl", mgdl);
        values.put("SugarLevel_mmol", mmol);
        values.put("DeviceId", deviceId);
        values.put("Source", "GLM" + deviceId);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int id = (int) db.insert("GlucoseMeasurements", null, values);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    @Test
    public void transferFindsAReadingStoredUnderTheOtherUnitOfTheSameMeter() throws Exception {
        // The configured meter is the GL50 EVO mmol variant, while the stored reading carries the
        // mg/dL variant's id; the test expects both to count as the same meter.
        DeviceClientRelationship meter = new DeviceClientRelationship();
        meter.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue());
        Constants.GL50DeviceConfiguration = meter;
        int stored = reading("2024-05-02 08:00:00", 99, 5.5, Enumeration.Device.GL50EVO_MGDL.getValue());
        // An identical reading from a GL44 is also stored, and it must not be counted.
        reading("2024-05-02 08:00:00", 99, 5.5, Enumeration.Device.GL44.getValue());

        GlucoseMeasurements transferred = new GlucoseMeasurements();
        transferred.setMeasurementDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2024-05-02 08:00:00"));
        // Only the mmol level is set on the transferred reading, so the match rests on the time
        // and 5.5 mmol/L.
        transferred.setSugarLevelMMOLL(5.5);

        // The response reports one duplicate, gives the id of the GL50 EVO mg/dL row and echoes
        // the serial number passed in.
        DuplicateCheckResponse response = helper.checkOnlyDuplicatesOld(transferred, "SN1");
        assertEquals(1, response.getDuplicateCount());
        assertEquals(stored, response.getMeasurementId());
        assertEquals("SN1", response.getSerialNumber());

        // A different level at the same time is not a duplicate.
        transferred.setSugarLevelMMOLL(6.1);
        assertEquals(0, helper.checkOnlyDuplicatesOld(transferred, "SN1").getDuplicateCount());
    }

    @Test
    public void chartPointsAreTheNewestReadingsInTheDisplayUnit() {
        reading("2024-05-03 09:00:00", 108, 6.0, 0);
        reading("2024-05-02 08:00:00", 99, 5.5, 0);
        // With MMOL, the points carry the SugarLevel_mmol values, and the older reading comes
        // first.
        Constants.DisplayUnit = GlucoseDataHelper.MMOL;

        ArrayList<GraphData> points = helper.getGlucoseGraphData("Glucose");

        assertEquals(2, points.size());
        assertEquals("2024-05-02 08:00:00", points.get(0).getDate());
        assertEquals(5.5, points.get(0).getValue(), 0.001);
        assertEquals(6.0, points.get(1).getValue(), 0.001);
    }

    @Test
    public void weeklyAveragesOfMondayWeeksAreReplacedWhenRecalculated() {
        // Running the recalculation twice over the same day must leave one weekly row, not two.
        Constants.FIRST_DAY_OF_WEEK = 1;
        reading("2024-09-11 08:00:00", 99, 5.5, 0);
        helper.reCalculateAverages(Constants.USER_ID, "2024-09-11", "2024-09-11");
        helper.reCalculateAverages(Constants.USER_ID, "2024-09-11", "2024-09-11");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT WeekStartDate FROM GlucoseWeeklyAverages WHERE UserId=?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertEquals(1, c.getCount());   // the reading has no time setting: one row for the whole week
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void weeklyAndYearlyAveragesKeepOneOverallRowBesideTimeSettings() {
        // The morning reading gets duration setting 1; the evening reading has none.
        int morning = reading("2024-09-11 08:00:00", 99, 5.5, 0);
        reading("2024-09-12 20:00:00", 121, 6.7, 0);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("UPDATE GlucoseMeasurements SET DeviceClassDurationSettingId=1 WHERE GlucoseMeasurementID=?", new Object[]{morning});
        DatabaseManager.getInstance().closeDatabase();
        Constants.DisplayUnit = GlucoseDataHelper.MGDL;

        // Both days fall in the same week.
        helper.reCalculateAverages(Constants.USER_ID, "2024-09-11", "2024-09-12");

        ArrayList<GraphData> weeks = helper.getGlucoseWeeklyGraphData("2024-09-01", "2024-09-30");
        // One weekly point in mg/dL: (99 + 121) / 2 = 110, so the overall average includes the
        // reading that has a time setting.
        assertEquals(1, weeks.size());
        assertEquals(110, weeks.get(0).getValue(), 0.001);
        db = DatabaseManager.getInstance().openDatabase();
        // DayDuration 0 selects the overall yearly row; there must be exactly one, and it also
        // averages to 110.
        try (Cursor c = db.rawQuery("SELECT AvgValuemgdl FROM GlucoseYearlyAverages WHERE UserId=? AND DayDuration=0", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(110, c.getDouble(0), 0.001);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
