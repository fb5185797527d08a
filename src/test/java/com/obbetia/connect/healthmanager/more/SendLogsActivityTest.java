package com.obbetia.connect.healthmanager.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The feedback screen of the old menu zips the database copies and hands the archive to a mail app. */
@RunWith(RobolectricTestRunner.class)
public class SendLogsActivityTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    /** The first send asks for the storage permission; once it is granted the mail gets the archive. */
    @Test
    public void sendAfterGrantingStorageAttachesTheArchive() throws Exception {
        ActivityController<SendLogsActivity> controller = Robolectric.buildActivity(SendLogsActivity.class);
        SendLogsActivity screen = controller.get();
        // the screen uses the platform action bar, as under its own theme
        screen.setTheme(android.R.style.Theme_Material_Light);
        controller.setup();
        screen.findViewById(R.id.btnSendLogfiles).performClick();

        // the permission dialog pauses the screen; the grant arrives before it resumes
        controller.pause();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // in the app's own folder, not in storage shared with other apps, handed on through the app's FileProvider
        File archive = new File(screen.getExternalFilesDir(null), "HealthManagerLogs.zip");
        assertEquals(App.getUri(screen, archive), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(archive.isFile());
        try (ZipFile zip = new ZipFile(archive)) {
            assertNotNull(zip.getEntry("Obbetia.db"));
        }
    }
}
