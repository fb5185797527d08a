/*
 * Tests GewichtDataHelper, which serves the older weight screens: chart points for a chosen graph
 * in the current weight unit, the medications linked to a scale measurement, the seven-point
 * overview graph, weekly averages and storing a package received from a scale. Rows are inserted
 * straight into ScaleMeasurements, Medication and MeasurementMedicationRef through insert(), so
 * the helper is exercised only on reading, aggregating and storing. METRIC_FORMAT and
 * FIRST_DAY_OF_WEEK are static settings the tests change; their values are captured when the test
 * object is built and restored in tearDown.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;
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
import java.util.List;

/** The old weight screens: chart values per graph and unit, medications of a measurement. */
@RunWith(RobolectricTestRunner.class)
public class GewichtDataHelperTest {

    private GewichtDataHelper helper;
    /**
     * Captured at construction, before any test changes it, so that tearDown can put it back.
     */
    private final String metricFormat = Constants.METRIC_FORMAT;
    private final int firstDayOfWeek = Constants.FIRST_DAY_OF_WEEK;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 3;
        helper = new GewichtDataHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Constants.METRIC_FORMAT = metricFormat;
        Constants.FIRST_DAY_OF_WEEK = firstDayOfWeek;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert does.
     */
    private long insert(String table, ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long id = db.insert(table, null, values);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * MeasurementDate takes the first ten characters, the yyyy-MM-dd part; pounds are derived as
     * kg × 2.20462, so 81 kg stores about 178.57 lb.
     */
    private int measurement(String time, double kg, double bodyFat) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("MeasurementDate", time.substring(0, 10));
        values.put("MeasurementTime", time);
        values.put("WeightKg", kg);
        values.put("WeightPound", kg * 2.20462);
        values.put("BodyFatPct", bodyFat);
        return (int) insert("ScaleMeasurements", values);
    }

    @Test
    public void chartValueFollowsTheGraphAndTheWeightUnit() {
        // Inserted newest first, so the ascending order checked below comes from the helper and
        // not from insertion order.
        measurement("2024-05-03 07:00:00", 80, 24);
        measurement("2024-05-02 07:00:00", 81, 25);

        // With IMPERIAL set, the "Weight" graph is expected to return the pound value, 81 ×
        // 2.20462 for the older point.
        Constants.METRIC_FORMAT = Constants.IMPERIAL;
        ArrayList<GraphData> weight = helper.getGewichtChartGraphData("Weight");
        assertEquals(2, weight.size());
        assertEquals("2024-05-02 07:00:00", weight.get(0).getDate());
        assertEquals(81 * 2.20462, weight.get(0).getValue(), 0.01);

        ArrayList<GraphData> bodyFat = helper.getGewichtChartGraphData("Bodyfat");
        // Body fat does not depend on the unit: the second, newer point is 24 percent.
        assertEquals(24, bodyFat.get(1).getValue(), 0.01);
    }

    @Test
    public void onlyLiveMedicationsOfTheMeasurementAreListed() {
        int measurementId = measurement("2024-05-02 07:00:00", 81, 25);
        // Each entry is the name, the Medication IsDeleted value and the link IsDeleted value;
        // only Metformin is live on both sides, and each of the other two is deleted on one side.
        String[][] links = {{"Metformin", "0", "0"}, {"Unlinked", "0", "1"}, {"Deleted", "1", "0"}};
        for (String[] link : links) {
            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("MedicationName", link[0]);
            values.put("IsDeleted", Integer.parseInt(link[1]));
            // The medication's new row id becomes the link's MedicationId.
            long medicationId = insert("Medication", values);
            // A fresh ContentValues is used because the link table has different columns.
            values = new ContentValues();
            values.put("MedicationId", medicationId);
            values.put("ScaleMeasurementID", measurementId);
            values.put("IsDeleted", Integer.parseInt(link[2]));
            insert("MeasurementMedicationRef", values);
        }

        ArrayList<Medication> medications = helper.getMedicationName(measurementId);

        assertEquals(1, medications.size());
        assertEquals("Metformin", medications.get(0).getMedicationName());
    }

    @Test
    public void overviewGraphShowsTheLastSevenIncludedMeasurementsOldestFirst() {
        // Nine days weighing 71 to 79 kg; day 5 (75 kg) gets IncludeInGraph 0.
        for (int day = 1; day <= 9; day++) {
            int id = measurement(String.format("2024-05-%02d 07:00:00", day), 70 + day, 20);
            ContentValues include = new ContentValues();
            include.put("IncludeInGraph", day == 5 ? 0 : 1);
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.update("ScaleMeasurements", include, "ScaleMeasurementID = ?", new String[]{String.valueOf(id)});
            DatabaseManager.getInstance().closeDatabase();
        }

        ArrayList<com.obbetia.connect.healthmanager.core.json.ScaleMeasurement> graph = helper.getGewichtOverViewGraphData();

        // Of the eight included days, the seven newest are days 2 to 4 and 6 to 9, returned oldest
        // first, so 72 kg leads, 79 kg ends and 75 kg never appears.
        assertEquals(7, graph.size());
        assertEquals(72, graph.get(0).getWeightKg(), 0.01);
        assertEquals(79, graph.get(6).getWeightKg(), 0.01);
        for (com.obbetia.connect.healthmanager.core.json.ScaleMeasurement m : graph) {
            assertNotEquals(75, m.getWeightKg(), 0.01);
        }
    }

    /**
     * Reads the first column of every row as a double, closing the cursor and then the database.
     */
    private List<Double> column(String sql) {
        List<Double> values = new ArrayList<>();
        try (android.database.Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getDouble(0));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return values;
    }

    @Test
    public void recalculatingAMondayWeekReplacesItsAverage() {
        // Week start value 1, Monday as the test name has it; 2024-05-01 is a Wednesday, so its
        // week starts on 2024-04-29.
        Constants.FIRST_DAY_OF_WEEK = 1;
        measurement("2024-05-01 07:00:00", 80, 24);

        helper.insertScaleWeeklyAverageOfUser(Constants.USER_ID, "2024-05-01", "2024-05-01");
        helper.deleteScaleWeeklyAverageOfUser(Constants.USER_ID, "2024-05-01", "2024-05-01");
        // Insert, delete, insert again: the table must end with a single row of 80.0, so the
        // delete removed the first average and the second insert did not stack on it.
        helper.insertScaleWeeklyAverageOfUser(Constants.USER_ID, "2024-05-01", "2024-05-01");

        assertEquals("[80.0]", column("SELECT AvgWeightKg FROM ScaleWeeklyAverages").toString());
    }

    @Test
    public void aBf950PackageWithoutTheFirmwareErrorStoresItsWeight() {
        com.dalnenor.bleapi.ReceivedMeasurementPackage received = new com.dalnenor.bleapi.ReceivedMeasurementPackage();
        // flags 0x02, 75.5 kg (15100 steps of 5 g), 2024-05-02 07:00:00, user 1, BMI 24.4, 170 cm
        received.weightMeasurementData = new byte[]{0x02, (byte) 0xFC, 0x3A, (byte) 0xE8, 0x07, 5, 2, 7, 0, 0, 1, (byte) 0xF4, 0, (byte) 0xA4, 0x06};
        received.bodyCompositionData = new byte[14];

        // The body composition array is left as 14 zero bytes; only the stored weight is checked.
        helper.insertMeasurementReceivedByScale(3, received, 47);

        assertEquals("[75.5]", column("SELECT WeightKg FROM ScaleMeasurements").toString());
    }
}
