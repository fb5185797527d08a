/*
 * Checks the temperature and water unit settings as the unit screen drives them. Before any
 * settings row exists, an update changes 0 rows, so the metric default row is inserted first. A
 * later update changes that row and manageHistory records it. The stored choice also shows in the
 * static Constants values, and each settings table ends with one queue row. tearDown restores the
 * two statics that the test changes.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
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

/** The unit screen's temperature and water units, a default row first, then the user's choice, kept and queued. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {

    /**
     * Captured when the instance is built so tearDown can restore both global unit values.
     */
    private final String temperatureFormat = Constants.TEMPERATURE_FORMAT;
    private final String waterUnit = Constants.DisplayUnitWater;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 13;
    }

    @After
    public void tearDown() {
        Constants.TEMPERATURE_FORMAT = temperatureFormat;
        Constants.DisplayUnitWater = waterUnit;
    }

    private int queued(String table) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT ID FROM SynchronizationQueue WHERE TableName=? AND UserId=13", new String[]{table})) {
            return c.getCount();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void chosenUnitsAreKeptAndQueued() {
        TemperatureDataHelper temperature = new TemperatureDataHelper(RuntimeEnvironment.getApplication());
        WaterDataHelper water = new WaterDataHelper(RuntimeEnvironment.getApplication());
        // as SettingUnitFragment.updateUnit: no row yet, so the metric default is stored
        assertEquals(0, temperature.updateTemperatureUnit("Fahrenheit"));
        temperature.insertTemperatureSetting();
        assertEquals(0, water.updateWaterUnit("fl.oz"));
        assertTrue(water.insertWaterSetting() > 0);
        // The defaults are Celsius and Liter; the earlier requests for Fahrenheit and fl.oz were
        // not stored.
        assertEquals("Celsius", temperature.getTemperatureUnit());
        assertEquals("Liter", water.getWaterUnit());

        // Now that a row exists, the same update changes exactly one row.
        assertEquals(1, temperature.updateTemperatureUnit("Fahrenheit"));
        temperature.manageHistoryTemperatureUnit();
        assertEquals(1, water.updateWaterUnit("fl.oz"));
        water.manageHistoryWaterUnit();

        assertEquals("Fahrenheit", temperature.getTemperatureUnit());
        // The global format follows the stored choice, so other screens see the new unit.
        assertEquals("Fahrenheit", Constants.TEMPERATURE_FORMAT);
        assertEquals("fl.oz", water.getWaterUnit());
        assertEquals("fl.oz", Constants.DisplayUnitWater);
        // The whole sequence of insert, update and manageHistory leaves one queue row per settings
        // table.
        assertEquals(1, queued("TemperatureSettings"));
        assertEquals(1, queued("WaterSettings"));
    }
}
