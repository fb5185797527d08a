/*
 * Exercises DeviceDataHelper against the database that DatabaseHelper creates under Robolectric,
 * covering the device selection list, the marking of extra scale relationships and the lookup of a
 * scale's optional name. Each test initializes the DatabaseManager singleton first, because the
 * helper and the private row helpers all open the database through it. addScale and trusted write
 * and read DeviceClientRelationship rows directly, pairing every openDatabase with closeDatabase.
 * Constants.USER_ID is static state shared across tests; the marking test sets it to 77 so it
 * matches the UserId that addScale writes.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** Device selection lists the supported devices the shipped database holds, each name once, hidden ones left out. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataHelperTest {

    @Test
    public void deviceSelectionListsTheShownDevicesOnce() {
        // The singleton must be initialized before any helper is built; getDeviceData reads the
        // device rows the database ships with, so this test inserts nothing.
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        ArrayList<Device> devices = new DeviceDataHelper(RuntimeEnvironment.getApplication()).getDeviceData();

        HashMap<String, Device> byName = new HashMap<>();
        // Keying by name makes the loop fail on the first repeated name, using that name as the
        // assertion message, so each device must appear exactly once.
        for (Device device : devices) {
            assertFalse(device.getDeviceName(), byName.containsKey(device.getDeviceName()));
            byName.put(device.getDeviceName(), device);
        }
        // Spot checks pair a known device name with its class id; later, GL50EVO must be present
        // and BC80 absent from the list.
        assertEquals(Enumeration.DeviceClasses.DiagnosticScaleClass.getValue(), byName.get("BF600").getDeviceClassId());
        assertEquals(Enumeration.DeviceClasses.BloodPressureClass.getValue(), byName.get("BM85").getDeviceClassId());
        assertEquals(Enumeration.DeviceClasses.ECG.getValue(), byName.get("BM96").getDeviceClassId());
        assertEquals(Enumeration.DeviceClasses.Water.getValue(), byName.get("DM20").getDeviceClassId());
        assertEquals(8, byName.get("BF600").getNoOfSupportedUsers());
        assertTrue(byName.containsKey("GL50EVO"));
        assertFalse(byName.containsKey("BC80"));
    }

    @Test
    public void theNewestScaleStaysTrusted() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // USER_ID is static and survives between tests; 77 makes the helper work on the same user
        // that addScale writes rows for.
        Constants.USER_ID = 77;
        // Both rows are for device 31 and start with IsTrusted 1; they differ only in GlobalTime,
        // March against May.
        addScale(901, "2024-03-01T08:00:00.000", null);
        addScale(902, "2024-05-01T08:00:00.000", null);
        // With two rows flagged for device 31, only the row with the later GlobalTime, 902, is
        // expected to keep IsTrusted 1, while 901 drops to 0.
        new DeviceDataHelper(RuntimeEnvironment.getApplication()).updateDeviceClientRelationshipForExtraRecords(31);
        assertEquals(1, trusted(902));
        assertEquals(0, trusted(901));
    }

    @Test
    public void aScaleNameUsedByAnotherScaleIsFound() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // Scale 911 already carries the name "Hall"; 912 has no name.
        addScale(911, "2024-03-01T08:00:00.000", "Hall");
        addScale(912, "2024-05-01T08:00:00.000", null);
        DeviceDataHelper helper = new DeviceDataHelper(RuntimeEnvironment.getApplication());
        // Argument order as the scale information screens pass it.
        assertEquals(1, helper.getOptionalDeviceNameByUserIdandDeviceName(77, "Hall", 912));
        // The third argument is the row asking: from 912 the name is found on 911, giving 1; from
        // 911 only its own row holds "Hall", which is not counted, giving 0.
        assertEquals(0, helper.getOptionalDeviceNameByUserIdandDeviceName(77, "Hall", 911));
    }

    /**
     * Inserts one relationship row for user 77 and device 31 straight into the table, with a
     * Source made distinct by appending the id; a null name is stored as SQL NULL.
     */
    private static void addScale(int id, String globalTime, String name) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("UserId", 77);
        values.put("DeviceId", 31);
        values.put("IsTrusted", 1);
        values.put("IsDeleted", 0);
        values.put("Source", "AN001TESTDCR0000" + id);
        values.put("GlobalTime", globalTime);
        values.put("OptionalDeviceName", name);
        // Each openDatabase is matched by a closeDatabase, the same pairing the helper methods
        // rely on.
        DatabaseManager.getInstance().openDatabase().insert("DeviceClientRelationship", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    private static int trusted(int id) {
        // Try-with-resources closes the cursor first, and the finally block closes the database
        // even when the read throws.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT IsTrusted FROM DeviceClientRelationship WHERE ID=?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
