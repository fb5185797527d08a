/*
 * Covers PulseDataHelper for pulse oximetry readings stored in POMeasurements. save fills a
 * POMeasurements object as the input screen does and returns its id, or -1 for a repeat. Other
 * tests read the row back for editing, check the sync queue, and check that delete flags the row
 * instead of erasing its values. medicationLink builds Medication and MeasurementMedicationRef
 * rows so that deleteMedicationRef can be checked: it marks each live link deleted and queues each
 * one once. Constants.USER_ID is 6 throughout.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenor.bleapi.enums.POMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pulse oximetry reading typed on its input screen is stored, read back for editing and queued; a repeat is refused. */
@RunWith(RobolectricTestRunner.class)
public class PulseDataHelperTest {

    private PulseDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 6;
        helper = new PulseDataHelper(RuntimeEnvironment.getApplication());
    }

    /** As InputPulseoxyFragment.insertRecords fills it. */
    private int save() {
        POMeasurements m = new POMeasurements();
        // An empty relationship source, as the screen passes for a typed reading.
        m.setDeviceClientRelationshipSource("");
        m.setCreatedDate("2024-08-02 07:31:00");
        m.setGlobalTime("2024-08-02T05:31:00.000");
        m.setComment("morning");
        m.setPulseAvgVal(64);
        m.setSPO2MinVal(94);
        m.setSPO2MaxVal(99);
        m.setSPO2AvgVal(97);
        m.setStartTime("2024-08-02 07:20:00");
        m.setEndTime("2024-08-02 07:25:00");
        // The day fields hold midnight, while StartTime and EndTime carry the clock time that the
        // duration is taken from.
        m.setStartDate("2024-08-02 00:00:00");
        m.setEndDate("2024-08-02 00:00:00");
        m.setUserId(Constants.USER_ID);
        // Returns the new row id, or -1 when the same reading is already stored.
        return helper.insertPOMeasurement(m);
    }

    @Test
    public void typedReadingIsReadBackForEditingAndQueued() {
        int id = save();
        assertTrue(id > 0);
        helper.insertIntoSyncQ(id, RuntimeEnvironment.getApplication());

        POMeasurements read = helper.getPOMeasurementById(id);
        assertEquals(id, read.getPOMeasurementId());
        assertEquals(6, read.getUserId());
        assertEquals("2024-08-02 07:20:00", read.getStartTime());
        assertEquals("2024-08-02 07:25:00", read.getEndTime());
        assertEquals(97, read.getSPO2AvgVal());
        assertEquals(94, read.getSPO2MinVal());
        assertEquals(64, read.getPulseAvgVal());
        // 07:20:00 to 07:25:00 gives a duration of 5.
        assertEquals(5, read.getDuration());
        assertEquals("morning", read.getComment());
        // save never set a source, yet one containing "POM" reads back, so the insert path assigns
        // it.
        assertTrue(read.getSource(), read.getSource().contains("POM"));

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT UserId FROM SynchronizationQueue WHERE TableName='POMeasurements'", null)) {
            // Exactly one POMeasurements entry is queued after the insert plus insertIntoSyncQ.
            assertEquals(1, c.getCount());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void theSameReadingTwiceIsRefused() {
        assertTrue(save() > 0);
        // The second identical save is refused with -1.
        assertEquals(-1, save());
    }

    @Test
    public void aReadingLeftOutOfTheGraphIsDeletedWithItsValuesKept() {
        int id = save();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("UPDATE POMeasurements SET IncludeInGraph=0 WHERE POMeasurementID=?", new Object[]{id});
        DatabaseManager.getInstance().closeDatabase();

        // Delete reports one affected row even though IncludeInGraph was cleared.
        assertEquals(1, helper.deleteMeasurement(id));

        db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT IsDeleted, StartTime, SPO2AvgVal FROM POMeasurements WHERE POMeasurementID=?",
                new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            // IsDeleted becomes 1 while StartTime and SPO2AvgVal keep their values, so delete
            // flags the row instead of removing it.
            assertEquals(1, c.getInt(0));
            assertEquals("2024-08-02 07:20:00", c.getString(1));
            assertEquals(97, c.getInt(2));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Inserts one Medication row and one MeasurementMedicationRef row that links it to the
     * measurement with the given IsDeleted flag. The number suffix in Source makes ORDER BY Source
     * return the links in creation order.
     */
    private void medicationLink(int measurementId, String number, int deleted) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("MedicationName", "Aspirin " + number);
        values.put("Source", "AN1MED" + number);
        // insert returns the new rowid, which becomes the link's MedicationId.
        long medicationId = db.insert("Medication", null, values);
        values = new ContentValues();
        values.put("MedicationId", medicationId);
        values.put("POMeasurementId", measurementId);
        values.put("IsDeleted", deleted);
        values.put("Source", "AN1MMR" + number);
        db.insert("MeasurementMedicationRef", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void removingItsMedicationsQueuesEachLiveLinkOnceUnderItsOwnNumber() {
        int id = save();
        // The first link is already deleted and the other two are live, so only two should be
        // touched.
        medicationLink(id, "000001", 1);
        medicationLink(id, "000002", 0);
        medicationLink(id, "000003", 0);

        helper.deleteMedicationRef(id, RuntimeEnvironment.getApplication());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Ordering by Source returns rows 000001, 000002 and 000003 in that order for the checks
        // below.
        try (Cursor c = db.rawQuery("SELECT IsDeleted, UpdatedSource FROM MeasurementMedicationRef WHERE POMeasurementId=? ORDER BY Source",
                new String[]{String.valueOf(id)});
             Cursor q = db.rawQuery("SELECT RecordData FROM SynchronizationQueue WHERE TableName='MeasurementMedicationRef'", null)) {
            c.moveToFirst();
            // The already-deleted link keeps a null UpdatedSource, so deleteMedicationRef skips
            // it.
            assertNull(c.getString(1));
            c.moveToNext();
            assertEquals(1, c.getInt(0));
            // Each live link's UpdatedSource ends in "MMR" plus the number of its own Source, not
            // a shared one.
            assertTrue(c.getString(1), c.getString(1).endsWith("MMR000002"));
            c.moveToNext();
            assertEquals(1, c.getInt(0));
            assertTrue(c.getString(1), c.getString(1).endsWith("MMR000003"));
            // Two queue rows, one per live link and none for the pre-deleted one.
            assertEquals(2, q.getCount());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
