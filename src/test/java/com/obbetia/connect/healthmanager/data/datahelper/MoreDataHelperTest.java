/*
 * Runs against a Robolectric SQLite database. It inserts one LegalInformation row and checks which
 * text MoreDataHelper.getLegalInformation returns for each type while the static
 * Constants.LANGUAGE is switched between cultures. setUp points the DatabaseManager singleton at a
 * new DatabaseHelper. tearDown puts back the global language, because the test changes it.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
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

/** A legal page shows the newest text of its type in the app's language. */
@RunWith(RobolectricTestRunner.class)
public class MoreDataHelperTest {

    /**
     * Read when the test instance is built, before the test changes the static, so tearDown can
     * restore it; without this, later tests in the same JVM would run with "de-DE".
     */
    private final String language = Constants.LANGUAGE;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        Constants.LANGUAGE = language;
    }

    @Test
    public void newestTextOfTheTypeInTheAppLanguageIsShown() {
        // a newer terms text, as the master-table download stores it
        ContentValues values = new ContentValues();
        values.put("Type", MoreDataHelper.TERMS_OF_USE);
        values.put("Culture", "en-US");
        values.put("Info", "<p>Terms 2025</p>");
        values.put("IsDeleted", 0);
        values.put("CreatedDate", "2025-01-01 00:00:00");
        // Every openDatabase is paired with closeDatabase before the helper is used, so the
        // helper's own open and close are balanced.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("LegalInformation", null, values);
        DatabaseManager.getInstance().closeDatabase();

        MoreDataHelper helper = new MoreDataHelper();
        Constants.LANGUAGE = "en-US";
        assertEquals("<p>Terms 2025</p>", helper.getLegalInformation(MoreDataHelper.TERMS_OF_USE));
        // No privacy-policy row is inserted here, so this text comes from content the new database
        // already serves for en-US.
        assertTrue(helper.getLegalInformation(MoreDataHelper.PRIVACY_POLICY).contains("current text"));
        Constants.LANGUAGE = "de-DE";
        // After the switch to "de-DE" the inserted en-US row is no longer returned, and both types
        // give text containing "Synchronisierung" that this test did not insert.
        assertTrue(helper.getLegalInformation(MoreDataHelper.TERMS_OF_USE).contains("Synchronisierung"));
        assertTrue(helper.getLegalInformation(MoreDataHelper.DISCLAIMER).contains("Synchronisierung"));
    }
}
