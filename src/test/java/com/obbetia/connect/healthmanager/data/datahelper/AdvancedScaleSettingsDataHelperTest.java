/*
 * Inserts a pregnancy-mode row for user 17 the way the scale settings screen does, then closes it
 * with an EndDate. It then checks the static mode queries: the mode is off from that moment on,
 * but still applies to dates inside the period. Both the insert and the update must be queued for
 * sync.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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

/** Pregnancy mode switched on for the scale user, then off; the period stays for its dates, each change queued. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedScaleSettingsDataHelperTest {

    private static final int PREGNANT = Enumeration.UserMode.Pregnant.getUserMode();

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // Every mode query and the queue count below depend on this user.
        Constants.USER_ID = 17;
    }

    @Test
    public void pregnancyModeIsOnForItsPeriodThenOff() {
        AdvancedScaleSettingsDataHelper helper = new AdvancedScaleSettingsDataHelper(RuntimeEnvironment.getApplication());
        // With no settings row stored, the current mode is Normal.
        assertEquals(Enumeration.UserMode.Normal.getUserMode(), AdvancedScaleSettingsDataHelper.getCurrentMode());

        // BF950AdvancedUserSettingsFragment.insertAdvanceScaleSettings
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceId", 950);
        values.put("Mode", PREGNANT);
        values.put("StartDate", "2024-01-15 00:00:00");
        values.put("ScaleSettings", "{\"week\":3}");
        values.put("CreatedDate", "2024-02-01 10:00:00");
        values.put("GlobalTime", "2024-02-01T09:00:00.000");
        // Source is built from the app type, the device id, "ASC" and a record number taken from
        // the helper's counter.
        values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASC"
                + Utilities.getRecordNumber(helper.getCounterForAdvancedScaleSettings()));
        helper.insertAdvancedScaleSettings(values);
        // The mode is on as long as the row has no EndDate.
        assertTrue(AdvancedScaleSettingsDataHelper.isModeOn(PREGNANT));

        // updateAdvancedScaleSettings(true): switched off
        ContentValues off = new ContentValues();
        off.put("EndDate", "2024-03-01 12:00:00");
        off.put("UpdatedDate", "2024-03-01 12:00:00");
        off.put("GlobalTime", "2024-03-01T11:00:00.000");
        // The update closes the row for the PREGNANT mode by setting its EndDate.
        helper.updateAdvancedScaleSettings(off, PREGNANT);

        assertFalse(AdvancedScaleSettingsDataHelper.isModeOn(PREGNANT));
        // 10 February lies between the StartDate of 15 January and the EndDate of 1 March, so that
        // date still reads pregnant.
        assertEquals(PREGNANT, AdvancedScaleSettingsDataHelper.getCurrentMode("2024-02-10 08:00:00"));
        // 5 March is after the EndDate, so that date reads Normal.
        assertEquals(Enumeration.UserMode.Normal.getUserMode(), AdvancedScaleSettingsDataHelper.getCurrentMode("2024-03-05 08:00:00"));

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor queue = db.rawQuery("SELECT ID FROM SynchronizationQueue WHERE TableName='AdvancedScaleSettings'", null)) {
            // One queue row for the insert and one for the update.
            assertEquals(2, queue.getCount());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
