/*
 * Covers TemperatureDataHelper. save builds ContentValues with the helper's column names, stores
 * both Celsius and the Fahrenheit value worked out from it, and returns the row id or -1 for a
 * repeat. queuedRows counts this user's TemperatureMeasurements entries in SynchronizationQueue.
 * The tests check read-back in both units, the refusal of a repeat, a delete that hides the row
 * and queues it, and a recalculation limited to one date range that leaves other months' averages
 * intact. Constants.USER_ID is 4.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A temperature typed in Celsius is stored with its Fahrenheit value, read back and queued; repeat and delete rules. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureDataHelperTest {

    private TemperatureDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 4;
        helper = new TemperatureDataHelper(RuntimeEnvironment.getApplication());
    }

    /** As InputTemperatureFragment.insertOrUpdateRecord fills it for a new entry. */
    private int save(double celsius) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put(helper.COL_MeasurementDate, "2024-07-01 21:15:00");
        values.put(helper.COL_MeasurementTime, "2024-07-01 21:15:00");
        values.put("CreatedDate", "2024-07-01 21:16:00");
        values.put("GlobalTime", "2024-07-01T19:16:00.000");
        values.put(helper.COL_Comment, "");
        values.put(helper.COL_IncludeInGraph, true);
        values.put(helper.COL_IsDeleted, false);
        values.put(helper.COL_MeasurementType, Enumeration.TemperatureMeasurementType.FOREHEAD.getTemperatureMeasurementType());
        values.put(helper.COL_Celsius, celsius);
        // Fahrenheit is worked out at entry time, for example 38.5 × 9/5 + 32 = 101.3.
        values.put(helper.COL_Fahrenheit, Utilities.getFahrenheitFromCelsius(celsius));
        values.put(helper.COL_IsAddedManually, true);
        values.put(helper.COL_DeviceId, 0);
        values.put(helper.COL_IsNewRecord, true);
        // The source is built from a record number derived from the current maximum id.
        values.put("Source", helper.getSource(Utilities.getRecordNumber(helper.getMeasurementMaxValue())));
        return helper.insertTempratureMeasurement(values);
    }

    private int queuedRows() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT RecordData FROM SynchronizationQueue WHERE TableName='TemperatureMeasurements' AND UserId=4", null)) {
            // The count is read before the finally block releases the database.
            return c.getCount();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void typedTemperatureIsReadBackInBothUnitsAndQueued() {
        int id = save(38.5);
        assertTrue(id > 0);

        TemperatureMeasurements read = helper.getTemperatureMeasurementById(id).get(0);
        assertEquals(38.5, read.getCelsius(), 0.001);
        assertEquals(101.3, read.getFahrenheit(), 0.001);
        // One queue row without any separate queue call, so insertTempratureMeasurement queues the
        // row itself.
        assertEquals(1, queuedRows());
    }

    @Test
    public void aRepeatIsRefusedAndADeleteHidesTheRowAndQueuesIt() {
        int id = save(37.0);
        assertEquals(-1, save(37.0));

        assertEquals(1, helper.deleteTempMeasurementRecord(id));
        // After a delete, lookup by id gives null rather than an empty list.
        assertNull(helper.getTemperatureMeasurementById(id));
        // The delete adds a second queue row.
        assertEquals(2, queuedRows());
        // A second delete affects 0 rows, so delete only matches rows that are not yet deleted.
        assertEquals(0, helper.deleteTempMeasurementRecord(id));
    }

    @Test
    public void recalculatingOneMonthLeavesTheOtherMonthsOnce() {
        save(37.0);
        // A different value is not a repeat, so this save gets its own id.
        int may = save(38.0);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Moves one reading into May, so two months hold data before the full recalculation.
        db.execSQL("UPDATE TemperatureMeasurements SET MeasurementDate='2024-05-10 21:15:00' WHERE TemperatureMeasurementID=?",
                new Object[]{may});
        DatabaseManager.getInstance().closeDatabase();
        helper.reCalculateAverages(Constants.USER_ID);

        // Recalculates only the July range; the count of 2 shows May's row is kept and July's is
        // not added twice.
        helper.reCalculateAverages(Constants.USER_ID, "2024-07-01", "2024-07-01");

        db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT MONTH FROM TemperatureMonthlyAverages WHERE UserId=4", null)) {
            assertEquals(2, c.getCount());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
