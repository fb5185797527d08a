/*
 * Follows a night of sleep entered by hand through the Google Fit queue: SleepDataHelper stores
 * it, GoogleFitDataHelper copies it into the queue, and marking the queue row as synced removes it
 * from the list still to send. Preparing the queue twice checks that a night is queued only once.
 * USER_ID 14 is shared static state that both the stored night and the per-user query rely on.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbetia.connect.healthmanager.core.json.GoogleFitQueue;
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

/** A night entered by hand is queued once for Google Fit, and once sent it leaves the upload list. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitDataHelperTest {

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 14;
    }

    @Test
    public void manualNightIsQueuedOnceAndLeavesTheUploadListWhenSent() {
        SleepDataHelper sleep = new SleepDataHelper(RuntimeEnvironment.getApplication());
        SleepMeasurement night = new SleepMeasurement();
        night.setUserId(Constants.USER_ID);
        night.setDate("2024-05-06 07:00:00");
        night.setDeepSleep(400);
        night.setTotalSleep(400);
        night.setAwake(20);
        night.setIsAddedManually(true);
        night.setIncludeInGraph(true);
        // The Source uses the next record number above the current maximum.
        night.setSource(sleep.getSource(String.valueOf(sleep.getSleepMeasurementMaxValue() + 1)));
        night.setGlobalTime("2024-05-10T06:00:00.000");
        // The insert must succeed before the queue is prepared.
        assertTrue(sleep.insertSleepMeasurement(night) > 0);

        GoogleFitDataHelper helper = new GoogleFitDataHelper(RuntimeEnvironment.getApplication());
        helper.prepareDataForGoogleFitQueue();
        // The second call must not add another row for the same night.
        helper.prepareDataForGoogleFitQueue();

        ArrayList<GoogleFitQueue> toSend = helper.getGoogleFitQueueData();
        assertEquals(1, toSend.size());
        GoogleFitQueue row = toSend.get(0);
        assertEquals("SleepMaster", row.getTableName());
        assertEquals(night.getSource(), row.getSource());
        // The row is an ADD request for the SleepMaster table, with the night's Source and its
        // Date as the start time.
        assertEquals(GoogleFitDataHelper.GoogleFitMode.ADD.getValue(), row.getRequestType());
        assertEquals("2024-05-06 07:00:00", row.getStartDateTime());

        // The status is set on the returned object and written back by updateSyncStatus.
        row.setSyncStatus(GoogleFitDataHelper.GoogleFitSyncStatus.Synced.getValue());
        helper.updateSyncStatus(toSend);
        // The unfiltered list holds only rows still to send, so it is empty, while the per-user
        // query for 14 still returns the synced row.
        assertTrue(helper.getGoogleFitQueueData().isEmpty());
        assertEquals(1, helper.getGoogleFitQueueData(14).size());
    }
}
