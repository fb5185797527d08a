/*
 * Checks BlutDruckDataHelper against rows written straight into the tables. It covers the lookup
 * of a time-of-day duration from typed clock text, which medications are linked to a measurement,
 * the seven-point chart and the recalculation of averages. TIME_FORMAT, FIRST_DAY_OF_WEEK and the
 * default Locale are static, so they are saved when the instance is created and restored after
 * each test.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

/** The old blood pressure screens: duration of a typed time, linked medications, the seven-point chart. */
@RunWith(RobolectricTestRunner.class)
public class BlutDruckDataHelperTest {

    private BlutDruckDataHelper helper;
    private final Locale locale = Locale.getDefault();
    private final String timeFormat = Constants.TIME_FORMAT;
    /**
     * The values are copied when the test instance is built, before setUp or any test changes
     * them.
     */
    private final int firstDayOfWeek = Constants.FIRST_DAY_OF_WEEK;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 3;
        helper = new BlutDruckDataHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        Constants.TIME_FORMAT = timeFormat;
        Constants.FIRST_DAY_OF_WEEK = firstDayOfWeek;
    }

    /**
     * Opens and closes the shared database around each insert and returns the row id, or −1 if the
     * insert failed.
     */
    private long insert(String table, ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long id = db.insert(table, null, values);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Only the time of day in StartTime and EndTime matters for the lookup test; the date part is
     * the same for both windows.
     */
    private void duration(int id, String name, String start, String end) {
        ContentValues values = new ContentValues();
        values.put("DeviceClassDurationSettingId", id);
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassId", 1);
        values.put("Duration", name);
        values.put("StartTime", start);
        values.put("EndTime", end);
        insert("DeviceClassDurationSettings", values);
    }

    /**
     * Diastolic is always systolic − 40 and pulse always 70. MeasurementDate is the first 10
     * characters of the time text.
     */
    private int measurement(int systolic, String time) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("Systolic", systolic);
        values.put("Diastolic", systolic - 40);
        values.put("Pulse", 70);
        values.put("MeasurementDate", time.substring(0, 10));
        values.put("MeasurementTime", time);
        return (int) insert("Measurements", values);
    }

    /**
     * The query must contain exactly one ? placeholder, which is bound to the current USER_ID.
     */
    private int count(String sql) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery(sql, new String[]{String.valueOf(Constants.USER_ID)})) {
            return c.getCount();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes a medication row and a separate reference row, so each can be marked deleted on its
     * own.
     */
    private void medication(int measurementId, String name, int medicationDeleted, int referenceDeleted) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("MedicationName", name);
        values.put("IsDeleted", medicationDeleted);
        long medicationId = insert("Medication", values);
        values = new ContentValues();
        values.put("MedicationId", medicationId);
        values.put("MeasurementID", measurementId);
        values.put("IsDeleted", referenceDeleted);
        insert("MeasurementMedicationRef", values);
    }

    @Test
    public void typedTimeWithTheAppsAmPmWordsFindsItsDuration() throws Exception {
        duration(4, "Morning", "2024-01-01T06:00:00", "2024-01-01T10:00:00");
        duration(5, "Evening", "2024-01-01T18:00:00", "2024-01-01T22:00:00");
        Constants.TIME_FORMAT = "12-hours";
        // the device language has other am/pm words than the ones the screen writes
        Locale.setDefault(Locale.JAPAN);

        // 07:15 PM is 19:15, inside 18:00–22:00, giving 5. 07:15 AM falls inside 06:00–10:00,
        // giving 4. 01:00 PM is 13:00, inside neither window, giving 0.
        assertEquals(5, helper.getDeviceClassDurationId("07:15 PM"));
        assertEquals(4, helper.getDeviceClassDurationId("07:15 AM"));
        assertEquals(0, helper.getDeviceClassDurationId("01:00 PM"));
    }

    @Test
    public void onlyLiveMedicationsOfTheMeasurementAreListed() {
        int measurementId = measurement(130, "2024-05-02 08:00:00");
        int otherId = measurement(125, "2024-05-03 08:00:00");
        medication(measurementId, "Ramipril", 0, 0);
        medication(measurementId, "Unlinked", 0, 1);
        medication(measurementId, "Deleted", 1, 0);
        medication(otherId, "Other", 0, 0);

        ArrayList<Medication> medications = helper.getMedicationName(measurementId);

        // Only a medication whose own row and whose link are both not deleted, and that is linked
        // to this measurement, is listed.
        assertEquals(1, medications.size());
        assertEquals("Ramipril", medications.get(0).getMedicationName());
    }

    @Test
    public void chartShowsTheSevenNewestMeasurementsOldestFirst() {
        // Eight days with systolic values 121 to 128, one reading per day.
        for (int day = 1; day <= 8; day++) {
            measurement(120 + day, "2024-05-0" + day + " 08:30:00");
        }

        ArrayList<GraphData> points = helper.getBlutDruckChartGraphData("Pulse/Min");

        // The newest seven are 2 to 8 May, listed oldest first, so the first point has systolic
        // 122, diastolic 82 and pulse 70.
        assertEquals(7, points.size());
        assertEquals("2024-05-02 08:30:00", points.get(0).getDate());
        assertEquals(122, points.get(0).getSystolic(), 0);
        assertEquals(82, points.get(0).getDiastolic(), 0);
        assertEquals(70, points.get(0).getPulse(), 0);
        assertEquals(128, points.get(6).getSystolic(), 0);
    }

    @Test
    public void recalculatingAMondayWeekReplacesItsAverage() {
        // 1 makes the week start on Monday.
        Constants.FIRST_DAY_OF_WEEK = 1;
        measurement(130, "2024-07-03 08:00:00");

        // Running the same recalculation twice must replace the week's row and not add a second
        // one.
        helper.reCalculateAverages(Constants.USER_ID, "2024-07-03", "2024-07-03");
        helper.reCalculateAverages(Constants.USER_ID, "2024-07-03", "2024-07-03");

        assertEquals(1, count("SELECT WeekStartDate FROM BPWeeklyAverages WHERE UserId=?"));
    }

    @Test
    public void aYearWithMorningReadingsHasOneOverallAverage() {
        duration(4, "Morning", "2024-01-01T06:00:00", "2024-01-01T10:00:00");
        int id = measurement(130, "2024-07-03 08:00:00");
        measurement(120, "2024-07-04 20:00:00");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Only the first reading gets the Morning duration; the evening one has none.
        db.execSQL("UPDATE Measurements SET DeviceClassDurationSettingId=4 WHERE MeasurementID=?", new Object[]{id});
        DatabaseManager.getInstance().closeDatabase();

        // This overload takes no dates and recalculates all of the user's averages.
        helper.reCalculateAverages(Constants.USER_ID);

        // Both readings fall into one overall row for the year with DayDuration 0, no matter how
        // many durations are involved.
        assertEquals(1, count("SELECT Year FROM BPYearlyAverages WHERE UserId=? AND DayDuration=0"));
    }
}
