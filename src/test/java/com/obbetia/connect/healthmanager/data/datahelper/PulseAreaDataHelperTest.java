/*
 * Drives PulseAreaDataHelper end to end. save fills a PulseMeasurement the way the input screen
 * does and returns the new row id. Each test then reads that row back, queues it in
 * SynchronizationQueue, or deletes it. setUp sets the static Constants.USER_ID to 5, and both the
 * saved row and the queue check depend on it. A second identical save is refused with -1 until the
 * first row is deleted.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pulse typed on the pulse input screen is stored, read back and queued for sync; a repeat is refused. */
@RunWith(RobolectricTestRunner.class)
public class PulseAreaDataHelperTest {

    /**
     * Built anew in setUp for every test, after the database singleton is initialised.
     */
    private PulseAreaDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // Global static, copied into each measurement by save; the queue row's UserId is later
        // asserted to be 5.
        Constants.USER_ID = 5;
        helper = new PulseAreaDataHelper(RuntimeEnvironment.getApplication());
    }

    /** As InputPulseFragment.insertRecords builds it. */
    private int save() {
        PulseMeasurement pm = new PulseMeasurement();
        pm.setStartTime("2024-06-03 09:10:30");
        pm.setEndTime("2024-06-03 09:40:00");
        pm.setMeasurementDate("2024-06-03 09:40:00");
        pm.setCreatedDate("2024-06-03 09:41:00");
        pm.setGlobalTime("2024-06-03T07:41:00.000");
        pm.setComment("after a walk");
        pm.setPulseMin(60);
        pm.setPulseMax(95);
        pm.setPulseAverage(72);
        pm.setUserId(Constants.USER_ID);
        pm.setIncludeInGraph(true);
        pm.setAddedManually(true);
        // Source joins app type and version, device id, "PUM" and a record number that
        // Utilities.getRecordNumber derives from the helper's current maximum.
        pm.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "PUM"
                + Utilities.getRecordNumber(helper.getMeasurementMaxValue()));
        // Returns the new row id, or -1 when an identical reading already exists.
        return helper.insertPulseMeasurement(pm);
    }

    @Test
    public void typedPulseIsReadBackAndQueuedForSync() {
        int id = save();
        assertTrue(id > 0);
        // Afterwards the queue holds exactly one PulseMeasurements row, so the insert and this
        // call together add a single entry.
        helper.insertIntoSyncQ(id, RuntimeEnvironment.getApplication());

        PulseMeasurements read = helper.getPulseAreaMeasurementById(id);
        assertEquals(72, read.getPulseAverage());
        assertEquals(60, read.getPulseMin());
        assertEquals(95, read.getPulseMax());
        // Start 09:10:30 and end 09:40:00 are 29 minutes 30 seconds apart, yet the duration reads
        // back as 30.
        assertEquals(30, read.getDuration());
        // The date was saved with 09:40:00 but reads back at midnight, so only the day is kept.
        assertEquals("2024-06-03 00:00:00", read.getMeasurementDate());
        assertEquals("after a walk", read.getComment());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT UserId, RecordData FROM SynchronizationQueue WHERE TableName='PulseMeasurements'", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(5, c.getInt(0));
            // RecordData is a text payload that carries the pulse average 72; the payload is
            // passed as the failure message.
            assertTrue(c.getString(1), c.getString(1).contains("72"));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void theSameReadingTwiceIsRefusedButADeletedOneMayBeTypedAgain() {
        int id = save();
        // An identical second reading is refused with -1 rather than stored twice.
        assertEquals(-1, save());
        assertEquals(1, helper.deleteMeasurement(id));
        // Once the first row is deleted the same reading is accepted again with a larger id, so
        // deleted rows no longer count as repeats.
        assertTrue(save() > id);
    }

    @Test
    public void aReadingLeftOutOfTheGraphCanBeDeleted() {
        int id = save();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Sets the flag directly in SQL so that delete is checked on a reading hidden from the
        // graph; it still reports one affected row.
        db.execSQL("UPDATE PulseMeasurements SET IncludeInGraph=0 WHERE PulseMeasurementID=?", new Object[]{id});
        DatabaseManager.getInstance().closeDatabase();

        assertEquals(1, helper.deleteMeasurement(id));
    }
}
