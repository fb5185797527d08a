/*
 * Covers UserCommentDataHelper for diary comments. A comment is inserted the way the diary screen
 * fills it, listed by its day, edited, and then deleted. After each step lastQueued reads the
 * newest UserComments payload from SynchronizationQueue, showing that every change is queued.
 * Constants.USER_ID is 10, and the same id is passed to the list queries.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A diary comment is listed on its day, edited, and deleted, each change queued for sync. */
@RunWith(RobolectricTestRunner.class)
public class UserCommentDataHelperTest {

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 10;
    }

    private String lastQueued() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Ordering by ID descending puts the newest queued entry first.
        try (Cursor c = db.rawQuery("SELECT RecordData FROM SynchronizationQueue WHERE TableName='UserComments' ORDER BY ID DESC", null)) {
            // Gives null when nothing has been queued for UserComments.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void commentIsListedOnItsDayEditedAndDeleted() throws Exception {
        UserCommentDataHelper helper = new UserCommentDataHelper(RuntimeEnvironment.getApplication());
        // as DiaryCommentUpdateFragment.insertRecords fills it
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("Date", "2024-10-05");
        values.put("Time", "2024-10-05 19:30:00");
        values.put("Comment", "headache");
        values.put("CreatedDate", "2024-10-05 19:31:00");
        values.put("GlobalTime", "2024-10-05T17:31:00.000");
        values.put("IsDeleted", false);
        values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "USC"
                + Utilities.getRecordNumber(helper.getUserCommentsMaxValue()));
        // Right after this call the queue already holds "headache", so the insert queues the
        // comment itself.
        int id = helper.insertCommentRecord(values);
        assertTrue(id > 0);
        assertTrue(lastQueued().contains("headache"));

        // Diary dates come back as day-only strings.
        assertEquals("2024-10-05", helper.getCommentDatesForDiary(10).get(0));
        // The day is passed as its midnight timestamp.
        ArrayList<UserComments> day = helper.selectCommentListByDate("2024-10-05 00:00:00", 10);
        assertEquals(1, day.size());
        assertEquals("headache", day.get(0).getComment());

        ContentValues edit = new ContentValues();
        edit.put("Comment", "mild headache");
        // Only Comment is supplied; one row changes and the comment is still listed on its day, so
        // the other columns are kept.
        assertEquals(1, helper.updateCommentRecord(id, edit));
        assertEquals("mild headache", helper.selectCommentListByDate("2024-10-05 00:00:00", 10).get(0).getComment());
        assertTrue(lastQueued().contains("mild headache"));

        helper.deleteCommentRecord(id);
        // After the delete the comment no longer appears in the day list or the date list.
        assertTrue(helper.selectCommentListByDate("2024-10-05 00:00:00", 10).isEmpty());
        assertTrue(helper.getCommentDatesForDiary(10).isEmpty());
        // The payload stores quotes escaped, so the match needs the backslash before the quote:
        // IsDeleted\":1.
        assertTrue(lastQueued(), lastQueued().contains("IsDeleted\\\":1"));
    }
}
