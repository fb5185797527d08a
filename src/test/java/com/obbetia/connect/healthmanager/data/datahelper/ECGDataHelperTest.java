/*
 * Checks that ECGDataHelper stores an ECG entered by hand, returns it for editing, refuses an
 * identical second entry and writes SynchronizationQueue rows for inserts and deletes. save()
 * builds the measurement and derives its Source from the current maximum record value, so each
 * call depends on the rows already stored. queued() counts queue rows for the ECGMeasurements
 * table whose RecordData matches a LIKE pattern. setUp initializes the DatabaseManager and sets
 * USER_ID to 9 before the helper is created.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An ECG typed by hand is stored, read back for editing and queued; a delete is queued once. */
@RunWith(RobolectricTestRunner.class)
public class ECGDataHelperTest {

    /**
     * Created fresh in setUp for every test.
     */
    private ECGDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 9;
        helper = new ECGDataHelper(RuntimeEnvironment.getApplication());
    }

    /** As InputECGFragment.insertRecords fills it. */
    private int save() {
        ECGMeasurement ecg = new ECGMeasurement();
        ecg.setUserId(Constants.USER_ID);
        ecg.setMeasurementDate("2024-09-10 00:00:00");
        ecg.setMeasurementTime("2024-09-10 14:05:37");
        ecg.setHeartRateBpm(68);
        ecg.setIsRhythmDetected(1);
        ecg.setIsAfibDetected(0);
        ecg.setIsPauseDetected(0);
        ecg.setIsHeartRateFast(0);
        ecg.setIsHeartRateSlow(0);
        ecg.setIsDisplayOk(1);
        ecg.setIsErrorDisplayed(0);
        ecg.setRawData("");
        ecg.setUpdatedRawData("");
        ecg.setAddedManually(true);
        ecg.setUpdatedManually(false);
        ecg.setDeviceId(0);
        ecg.setComment("after stairs");
        // The record number part comes from helper.getECGMeasurementMaxValue, so it depends on the
        // rows stored before this call.
        ecg.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ECG"
                + Utilities.getRecordNumber(helper.getECGMeasurementMaxValue()));
        ecg.setDuration(30);
        // Returns the new row id, or 0 when the helper does not store the row, as the duplicate
        // test expects.
        return helper.insertECGMeasurementDetailManually(ecg);
    }

    private int queued(String like) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The pattern "%" matches every row, so queued("%") is the plain count of ECG queue
        // entries.
        try (Cursor c = db.rawQuery("SELECT ID FROM SynchronizationQueue WHERE TableName='ECGMeasurements' AND RecordData LIKE ?",
                new String[]{like})) {
            return c.getCount();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void typedEcgIsReadBackAndQueued() {
        int id = save();
        assertTrue(id > 0);

        ECGMeasurements read = helper.getSelectedMeasurement(id).get(0);
        assertEquals(68, read.getHeartRateBpm());
        assertEquals(30, read.getDuration());
        assertEquals(1, read.getIsRhythmDetected());
        assertEquals("2024-09-10 14:05:37", read.getMeasurementTime());
        assertEquals("after stairs", read.getComment());
        // Exactly one queue row follows the insert.
        assertEquals(1, queued("%"));
    }

    @Test
    public void aDeleteIsQueuedOnceWithItsFlag() {
        int id = save();
        // The first delete reports one row changed; the second reports 0 and adds no queue row.
        assertEquals(1, helper.deleteECGMeasurementRecord(id));
        assertEquals(0, helper.deleteECGMeasurementRecord(id));
        // Two queue rows in total, one for the insert and one for the delete, and only the
        // delete's record data carries the flag.
        assertEquals(2, queued("%"));
        // In Java source, \\\" gives a backslash followed by a quote, so the pattern matches the
        // text IsDeleted\":1 inside RecordData.
        assertEquals(1, queued("%IsDeleted\\\":1%"));
    }

    @Test
    public void theSameTypedEcgSavedTwiceIsStoredAndQueuedOnce() {
        assertTrue(save() > 0);
        // The same readings saved again return 0 and add no queue row.
        assertEquals(0, save());
        assertEquals(1, queued("%"));
    }
}
