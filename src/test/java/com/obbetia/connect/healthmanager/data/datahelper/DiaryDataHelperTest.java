/*
 * Walks user 12's diary filter through its life: the row count, the first insert of the defaults,
 * an update to a new filter and a read back. row() serializes a Filters object with Gson into the
 * DiaryFilterSetting column, and the test deserializes it the same way, so the stored text
 * round-trips through the Filters class.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.core.json.Filters;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The diary filter is stored with its defaults on first use, and a change is kept for the user. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDataHelperTest {

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // getUserFilterSetting takes the user id as an argument, but row() reads USER_ID, so the
        // two must agree on 12.
        Constants.USER_ID = 12;
    }

    /**
     * Builds one user's filter row; the fixed Source is reused by both the insert and the update.
     */
    private static ContentValues row(Filters filters) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DiaryFilterSetting", new Gson().toJson(filters));
        values.put("Source", "DIF00000000");
        return values;
    }

    @Test
    public void filterIsStoredOnFirstUseAndAChangeIsKept() {
        DiaryDataHelper helper = new DiaryDataHelper(RuntimeEnvironment.getApplication());
        // DiaryFilterFragment.getFilterPref: no row yet, the defaults (all on) are stored
        assertEquals(0, helper.getUserFilterSetting(12));
        Filters defaults = new Filters();
        defaults.sethBA1c(false);
        assertTrue(helper.insertDairyFilterSettings(row(defaults)) > 0);
        assertTrue(helper.getUserFilterSetting(12) > 0);

        // setFilterPref: only glucose (HbA1c preset)
        Filters hba1c = new Filters();
        hba1c.sethBA1c(true);
        // The update is expected to change exactly one row, the one inserted above.
        assertEquals(1, helper.updateDairyFilterSettings(12, row(hba1c)));

        // After the HbA1c preset, glucose is on while scale and comment are off; the first row
        // found for user 12 is the one read.
        Filters read = new Gson().fromJson(helper.getFilterSettingsData(12).get(0).getDiaryFilterSetting(), Filters.class);
        assertTrue(read.isGlucose());
        assertFalse(read.isScale());
        assertFalse(read.isComment());
        // User 13 has no row, so its count stays 0.
        assertEquals(0, helper.getUserFilterSetting(13));
    }
}
