package com.obbetia.connect.healthmanager.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The data export of the old menu writes the user's data to a PDF and hands it to a mail app. */
@RunWith(RobolectricTestRunner.class)
public class ExportFragmentTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    /** The PDF stays in the app's own folder and reaches the mail through the app's FileProvider. */
    @Test
    public void exportMailsThePdfFromTheAppsFolder() throws Exception {
        ExportFragment screen = Robolectric.buildActivity(ExportFragment.class).setup().get();
        screen.findViewById(R.id.btnExport).performClick();
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(screen).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File pdf = new File(screen.getExternalFilesDir(null), "HealthManagerApp_DataExport.pdf");
        assertTrue(pdf.length() > 0);
        assertEquals(App.getUri(screen, pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
