/*
 * Checks the profile-picture helper against the app database under Robolectric. The first save
 * finds no picture and inserts one, the second save finds it and updates that same row, and a soft
 * delete then flags it. Each of these three changes leaves its own row in SynchronizationQueue.
 * Every test shares the DatabaseManager singleton and the global Constants.USER_ID that setUp
 * prepares.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A profile photo is stored for the user, replaced by the next one, removed, each change queued. */
@RunWith(RobolectricTestRunner.class)
public class UserProfilePictureDataHelperTest {

    @Before
    public void setUp() {
        // The helper and the raw query below both open through DatabaseManager.getInstance(), so
        // the singleton is initialized before either of them runs.
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // The global user id is kept equal to the 18 that every call and the queue query use.
        Constants.USER_ID = 18;
    }

    /** As UserProfileFragment saves a photo: update when one exists, else insert. */
    private static void savePhoto(UserProfilePictureDataHelper helper, String base64) {
        // On the first call nothing is stored yet, as the earlier assertNull proves, so this
        // inserts. On the second call the row exists, so it updates, and exactly one row must be
        // affected.
        if (helper.getCurrentUserProfilePictureDetail(18) != null) {
            assertEquals(1, helper.updateUserProfilePicture(base64, 18));
        } else {
            assertTrue(helper.insertUserProfilePicture(base64, 18) > 0);
        }
    }

    @Test
    public void photoIsStoredReplacedAndRemoved() {
        UserProfilePictureDataHelper helper = new UserProfilePictureDataHelper(RuntimeEnvironment.getApplication());
        assertNull(helper.getCurrentUserProfilePictureDetail(18));
        savePhoto(helper, "aW1hZ2Ux");
        savePhoto(helper, "aW1hZ2Uy");

        UserProfilePicture photo = helper.getCurrentUserProfilePictureDetail(18);
        assertEquals("aW1hZ2Uy", photo.getImageData());
        assertFalse(photo.isDeleted());

        // The picture is flagged and not removed: the next read still returns a record, now with
        // isDeleted true.
        assertEquals(1, helper.updateProfilePic(true, 18));
        assertTrue(helper.getCurrentUserProfilePictureDetail(18).isDeleted());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Three queue rows, one each for the insert, the update and the delete.
        try (Cursor queue = db.rawQuery("SELECT ID FROM SynchronizationQueue WHERE TableName='UserProfilePicture' AND UserId=18", null)) {
            assertEquals(3, queue.getCount());
        } finally {
            // This close matches the open above and runs even when the count assertion fails.
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
