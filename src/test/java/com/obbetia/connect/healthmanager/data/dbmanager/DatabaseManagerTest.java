/*
 * Checks the database layer at two points. On first open the database reports version 37, contains
 * each listed table, and has a Devices table already filled with visible entries. DatabaseManager
 * also hands out one shared connection: every openDatabase must be matched by a closeDatabase, and
 * the connection closes only when the last one arrives. Each test leaves exactly one open handle,
 * which tearDown closes.
 */
package com.obbetia.connect.healthmanager.data.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @After
    public void tearDown() {
        // In the first test this close matches its single open. In the second test it matches the
        // reopen at the end, so both tests return the count to zero.
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void databaseIsCopiedFromTheAssetWithItsTablesAndVersion() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // getVersion reads the SQLite user version of the opened database file.
        assertEquals(37, db.getVersion());
        for (String table : new String[]{"User", "Settings", "ScaleMeasurements", "ScaleDailyAverages", "Measurements",
                "SynchronizationQueue", "GoalSettings", "Devices", "SleepMaster", "ASMeasurements", "GoogleFitQueue"}) {
            // sqlite_master has one row per table with that name. The assertion message names any
            // table that is missing.
            try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
                assertEquals(table, 1, c.getCount());
            }
        }
        // More than five visible devices of class 3 shows that the Devices table comes filled and
        // not empty.
        try (Cursor c = db.rawQuery("SELECT DeviceName FROM Devices WHERE ShowDevice=1 AND DeviceClassId=3", null)) {
            assertTrue(c.getCount() > 5);
        }
    }

    @Test
    public void connectionStaysOpenUntilTheLastUserClosesIt() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        SQLiteDatabase first = DatabaseManager.getInstance().openDatabase();
        SQLiteDatabase second = DatabaseManager.getInstance().openDatabase();
        // Reference equality: both callers receive the very same connection object.
        assertTrue(first == second);
        DatabaseManager.getInstance().closeDatabase();
        // Two opens and one close leave the connection open.
        assertTrue(first.isOpen());
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(first.isOpen());
        // Reopens after the count reached zero, so that tearDown's close has an open to match.
        DatabaseManager.getInstance().openDatabase();
    }
}
