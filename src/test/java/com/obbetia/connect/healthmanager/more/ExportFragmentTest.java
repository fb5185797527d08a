/*
 * Builds ExportFragment as an activity with Robolectric and taps its export button through export,
 * which polls the main looper until a started activity appears. The tests then check the written
 * PDF in the app's external files folder and the URI attached to the mail. One test first stores a
 * pulse oximeter reading through PulseDataHelper so that it lands on the PDF's last page.
 */
package com.obbetia.connect.healthmanager.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalnenor.bleapi.enums.POMeasurements;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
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
        // export returns null if nothing starts within about ten seconds, and the next line then
        // throws.
        Intent chooser = export(screen);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The test opens the same fixed name and folder the export writes to.
        File pdf = new File(screen.getExternalFilesDir(null), "HealthManagerApp_DataExport.pdf");
        assertTrue(pdf.length() > 0);
        // The mail's stream must be the URI that App.getUri builds for that file.
        assertEquals(App.getUri(screen, pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A pulse oximeter reading typed with 97 % average saturation and an average pulse of 64. */
    @Test
    public void theExportedPulseOximeterRowShowsTheAveragePulse() throws Exception {
        ExportFragment screen = Robolectric.buildActivity(ExportFragment.class).setup().get();
        POMeasurements m = new POMeasurements();
        m.setDeviceClientRelationshipSource("");
        m.setCreatedDate("2024-08-02 07:31:00");
        m.setGlobalTime("2024-08-02T05:31:00.000");
        m.setPulseAvgVal(64);
        m.setSPO2MinVal(94);
        m.setSPO2MaxVal(99);
        m.setSPO2AvgVal(97);
        m.setStartTime("2024-08-02 07:20:00");
        m.setEndTime("2024-08-02 07:25:00");
        m.setStartDate("2024-08-02 00:00:00");
        m.setEndDate("2024-08-02 00:00:00");
        m.setUserId(Constants.USER_ID);
        // Stored before the export so the reading is written into the PDF.
        new PulseDataHelper(screen).insertPOMeasurement(m);
        export(screen);

        PdfReader pdf = new PdfReader(new File(screen.getExternalFilesDir(null), "HealthManagerApp_DataExport.pdf").getPath());
        // Only the last page is read, where this reading is expected.
        String text = new PdfTextExtractor(pdf).getTextFromPage(pdf.getNumberOfPages());
        // Whitespace runs collapse to single spaces so cell spacing does not matter. The values
        // are checked in this order: minimum, maximum and average saturation, then average pulse.
        assertTrue(text, text.replaceAll("\\s+", " ").contains("94 99 97 64"));
    }

    /** Taps Export and returns the chooser it starts once the PDF is written. */
    private static Intent export(ExportFragment screen) throws InterruptedException {
        screen.findViewById(R.id.btnExport).performClick();
        Intent chooser = null;
        // Up to 200 rounds of a 50 ms sleep and a looper idle; getNextStartedActivity removes what
        // it returns.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        return chooser;
    }
}
