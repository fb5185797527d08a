/*
 * Saves the cockpit's tile list for user 15 in the same order of steps as the cockpit screen:
 * update first and insert only when no row was updated. The second save must replace the first
 * one's JSON. Both saves must be queued for sync, and the table must still hold a single row.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cockpit's tile order is stored for the user on the first save, replaced by the next one, each save queued. */
@RunWith(RobolectricTestRunner.class)
public class DeviceClassConfigurationDataHelperTest {

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // User 15 matches the id passed to the helper and used in the direct queries.
        Constants.USER_ID = 15;
    }

    /** As CockpitFragment.updateOrInsertDeviceClassCategory: update, else insert. */
    private static void save(DeviceClassConfigurationDataHelper helper, String tiles) {
        // A result of zero or less means no row exists yet, so the first save falls through to
        // insert.
        if (helper.updateDeviceClassConfiguration(15, tiles) <= 0) {
            assertTrue(helper.insertDeviceClassConfiguration(15, tiles) > 0);
        }
    }

    @Test
    public void tileOrderIsStoredReplacedAndQueued() throws Exception {
        DeviceClassConfigurationDataHelper helper = new DeviceClassConfigurationDataHelper(RuntimeEnvironment.getApplication());
        save(helper, "[{\"name\":\"Scale\",\"visible\":true},{\"name\":\"Pulse\",\"visible\":true}]");
        save(helper, "[{\"name\":\"Pulse\",\"visible\":true},{\"name\":\"Scale\",\"visible\":false}]");

        // The stored text comes back unchanged and parses as the second save's JSON array.
        JSONArray tiles = new JSONArray(helper.getUserDeviceConfigurations(15));
        assertEquals(2, tiles.length());
        assertEquals("Pulse", tiles.getJSONObject(0).getString("name"));
        assertEquals(false, tiles.getJSONObject(1).getBoolean("visible"));
        // A user with no saved row gets an empty string, not null.
        assertEquals("", helper.getUserDeviceConfigurations(16));

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor rows = db.rawQuery("SELECT DeviceClassConfigurationID FROM DeviceClassConfiguration WHERE UserId=15", null);
             Cursor queue = db.rawQuery("SELECT ID FROM SynchronizationQueue WHERE TableName='DeviceClassConfiguration' AND UserId=15", null)) {
            // Two saves leave one row, because the second replaced the first, but they add two
            // queue rows, one per save.
            assertEquals(1, rows.getCount());
            assertEquals(2, queue.getCount());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
