/*
 * Drives the app end to end inside Robolectric. Each test first writes its rows straight into the
 * app's database through DatabaseManager, then calls openSettings, which starts the splash screen,
 * follows it to the dashboard and taps the Settings tab, storing that dashboard in a field every
 * later helper reads. Taps go through click, which idles the main looper so posted work runs. Work
 * the screens do on other threads is awaited by polling in waitFor and waitForMail. Mail
 * attachments are mapped back to the app's own files by attachedFile and then read as zip entries
 * or as PDF text.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.tabs.TabLayout;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMGoogleFitHelper;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stored guest opens Settings from the dashboard and uses its screens: feedback with logs, About,
 * the website, Google Fit and the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Set by openSettings and read by click, waitForMail, attachedFile and the tests, so each test
     * must call openSettings before using any of them.
     */
    private DashboardActivity dashboard;

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void feedbackMailZipsTheRunsLogsAndStatesDetailedLogging() throws Exception {
        openSettings();
        click(R.id.tvContactUs);
        assertTrue(dashboard.isCurrentFragment(SettingFeedbackFragment.TAG));

        // Detailed logging on, then back to the feedback form.
        click(R.id.tvDetailLogging);
        // A click toggles the switch, and the mail body check later expects it on, so the switch
        // must be off when this test starts.
        click(R.id.swDetailedLogging);
        // Toolbar back leaves the logging screen; the assertion after it shows the app returns to
        // the feedback form rather than to Settings.
        click(R.id.ivToolbarBack);
        assertTrue(dashboard.isCurrentFragment(SettingFeedbackFragment.TAG));

        // A detail-only line, as the app's device and data code write them while detailed logging is on.
        HMLogger.writeDetailLogs(dashboard, HMLogger.LoggerFileType.ApiLog, "SettingsScreensTest", "a detail line", true);

        // The box is clicked rather than set directly, so the next assertion checks that the box's
        // own click handling leaves it checked.
        click(R.id.cbAttcchLogFile);
        assertTrue(((CheckBox) dashboard.findViewById(R.id.cbAttcchLogFile)).isChecked());
        ((EditText) dashboard.findViewById(R.id.etFeedback)).setText("The weight chart shows the wrong week after the last update.");
        click(R.id.btnSendFeedBack);
        // The chooser may only start after later looper passes, so this polls for it rather than
        // reading it at once.
        Intent mail = waitForMail();

        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The expected text is built from the app's own strings (label, colon, space, then the on
        // status), so the check holds in whatever language the resources resolve to.
        assertTrue(body, body.contains(dashboard.getString(R.string.SettingFeedback_loggin_detail) + ": "
                + dashboard.getString(R.string.switch_status_on)));
        // EXTRA_STREAM holds a content URI; unzip resolves it to the app's file and maps each
        // entry name to its bytes.
        Map<String, byte[]> zip = unzip(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(zip.keySet().toString(), zip.containsKey("Obbetia.db"));
        // Each of the six log types must be present as its name plus .log; the key set is the
        // failure message, so a miss shows what the zip did hold.
        for (String log : new String[]{"api_log", "scale_log", "water_log", "ecg_log", "google_fit", "aw85_log"}) {
            assertTrue(zip.keySet().toString(), zip.containsKey(log + ".log"));
        }
        // The line appears as "DetailLogs:: ", then the tag, " : " and the message, which shows
        // writeDetailLogs wrote into the API log file that was zipped.
        assertTrue(new String(zip.get("api_log.log")).contains("DetailLogs:: SettingsScreensTest : a detail line"));
    }

    @Test
    public void aboutShowsTheVersionAndItsLinksOpenUrls() throws Exception {
        openSettings();
        click(R.id.tvAboutUs);
        assertTrue(dashboard.isCurrentFragment(SettingAboutFragment.TAG));
        // The whole text is compared, so any change to the label wording or the version breaks
        // this check.
        assertEquals("Health Manager Version 2.16.1", ((TextView) dashboard.findViewById(R.id.tvVersionName)).getText().toString());

        // hosts and links are index-matched: the link at position i must open a view intent for
        // the host at position i, each over plain http with the path /about.
        String[] hosts = {"www.example.com", "connect.example.com", "dynamic.example.com", "medical.example.com"};
        int[] links = {R.id.tvObbetiaSite, R.id.tvObbetiaConnect, R.id.tvImpirionSite, R.id.tvObbetiaMedical};
        for (int i = 0; i < links.length; i++) {
            click(links[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent view = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http", view.getData().getScheme());
            assertEquals(hosts[i], view.getData().getHost());
            assertEquals("/about", view.getData().getPath());
        }
    }

    @Test
    public void websiteOpensTheSite() throws Exception {
        openSettings();
        click(R.id.tvWebsite);
        // Unlike the About links, this one is expected over https; only the scheme and the host
        // are checked.
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        assertEquals("www.example.com", view.getData().getHost());
    }

    @Test
    public void googleFitSwitchedOnStoresTheSharingRow() throws Exception {
        openSettings();
        // Turning the switch on first brings a runtime permission request, checked next, before
        // any sign-in screen.
        click(R.id.sbGoogleFit);

        // The system asks for the activity permission; the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, asked.requestedPermissions[0]);
        // The grant is recorded in the shadow application before the callback runs, so any
        // permission check the callback makes sees it as granted; the result array lines up with
        // the requested one.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs what the callback posted, which is what starts the sign-in activity fetched next.
        idle();

        // Google's sign-in screen asks for the Fit scopes; the user agrees.
        Intent signIn = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(signIn);
        // An OK result with an empty intent is delivered back to the dashboard as the sign-in
        // outcome.
        shadowOf(dashboard).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The row is written off the main thread, so the count is polled. waitFor gives up
            // after about ten seconds without failing, which leaves the moveToFirst assertion to
            // report it.
            waitFor(() -> DatabaseUtils.queryNumEntries(db, "DataSharingPlatforms") > 0);
            try (Cursor row = db.rawQuery("SELECT UserId, SharingPlatform, IsAgreedToConnect, PermissionType FROM DataSharingPlatforms", null)) {
                assertTrue(row.moveToFirst());
                // Columns are read by position in SELECT order: user 7 from openSettings, the
                // platform name, 1 for agreed, and the permission type.
                assertEquals(7, row.getInt(0));
                assertEquals("GoogleFit", row.getString(1));
                assertEquals(1, row.getInt(2));
                assertEquals("Write", row.getString(3));
            }
        } finally {
            // In finally, so the open made above is released even when an assertion fails; every
            // openDatabase in this file is paired with closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void googleFitSwitchedOffWithDeleteDataStoresTheSwitchOff() throws Exception {
        // Steps the app has already shared with Google Fit.
        ContentValues shared = new ContentValues();
        // A queue row for user 7 is written before openSettings, so it is already in the database
        // when the app starts.
        shared.put("UserId", 7);
        shared.put("MeasurementType", 1);
        shared.put("SyncStatus", 1);
        shared.put("StartDateTime", "2024-05-10 08:00:00");
        shared.put("EndDateTime", "2024-05-10 09:00:00");
        DatabaseManager.getInstance().openDatabase().insert("GoogleFitQueue", null, shared);
        DatabaseManager.getInstance().closeDatabase();

        openSettings();
        click(R.id.sbGoogleFit);
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The same permission and sign-in steps as the previous test, which end with the row
        // stored as agreed.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // sharingAgreed reads the column as text, so agreed is the string "1"; the assertion after
        // this is what fails if it never appears.
        waitFor(() -> "1".equals(sharingAgreed()));
        assertEquals("1", sharingAgreed());

        // Switched off again while the Google sign-in has expired; the user chooses to delete the shared data.
        assertTrue(GoogleSignIn.getAccountForExtension(dashboard, HMGoogleFitHelper.getFitnessOptions()).isExpired());
        // Switching off shows an alert dialog, and its positive button is the delete-data choice.
        click(R.id.sbGoogleFit);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work the dialog click posts start before polling begins.
        idle();
        // The task stores the switch in the background and closes its progress dialog afterwards on the main thread.
        waitFor(() -> "0".equals(sharingAgreed()) && !ShadowDialog.getLatestDialog().isShowing());

        // Rechecked because waitFor never fails by itself; the stored switch and the closed
        // progress dialog must both hold.
        assertEquals("0", sharingAgreed());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns user 7's IsAgreedToConnect as a string, or null while no row exists, so callers can
     * poll it before the row is written. It opens and closes the database on each call.
     */
    private static String sharingAgreed() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor row = db.rawQuery("SELECT IsAgreedToConnect FROM DataSharingPlatforms WHERE UserId=7", null)) {
            // If several rows match, only the first counts.
            return row.moveToFirst() ? row.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void pdfReportOfTwoClassesIsAttachedToTheMail() throws Exception {
        // Only the date letters are pattern letters; the time part is copied literally. Every run
        // therefore stores today's date at the same fixed time, inside the report's default range.
        String today = new SimpleDateFormat("yyyy-MM-dd 08:15:00", Locale.ENGLISH).format(new Date());
        ContentValues pressure = new ContentValues();
        pressure.put("UserId", 7);
        pressure.put("MeasurementDate", today);
        pressure.put("MeasurementTime", today);
        pressure.put("Systolic", 128);
        pressure.put("Diastolic", 84);
        pressure.put("Pulse", 67);
        pressure.put("HeartRhythmDisorder", 0);
        pressure.put("AtrialFibrillation", 0);
        pressure.put("Comment", "after the walk");
        ContentValues temperature = new ContentValues();
        temperature.put("UserId", 7);
        temperature.put("MeasurementDate", today);
        temperature.put("MeasurementTime", today);
        temperature.put("Celsius", 37.4);
        temperature.put("Fahrenheit", 99.3);
        temperature.put("Comment", "slight fever");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("Measurements", null, pressure);
        db.insert("TemperatureMeasurements", null, temperature);
        DatabaseManager.getInstance().closeDatabase();

        openSettings();
        click(R.id.tvCreateReport);
        // The blood pressure and temperature boxes and the PDF format are preset, and the test
        // sends without changing them.
        assertTrue(((CheckBox) dashboard.findViewById(R.id.checkUnCheckedBloodPressure)).isChecked());
        assertTrue(((CheckBox) dashboard.findViewById(R.id.checkUnCheckedTemp)).isChecked());
        assertTrue(((RadioButton) dashboard.findViewById(R.id.formatPDF)).isChecked());
        click(R.id.btnSendEmail);
        Intent mail = waitForMail();

        // Here the stream is the PDF itself, not a zip, so attachedFile resolves it and pdfText
        // reads every page.
        String text = pdfText(attachedFile(mail.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(text, text.contains(dashboard.getString(R.string.Export_lbl_BloodPressure)));
        // These are plain substring checks: each value must appear somewhere in the extracted
        // text, not necessarily in one row.
        assertTrue(text, text.contains("128") && text.contains("84") && text.contains("67"));
        assertTrue(text, text.contains("after the walk"));
        assertTrue(text, text.contains(dashboard.getString(R.string.Export_lbl_Temperature)));
        assertTrue(text, text.contains("37.4") && text.contains("slight fever"));
    }

    @Test
    public void theReportIsWrittenWithoutHoldingTheMainThread() throws Exception {
        openSettings();
        click(R.id.tvCreateReport);
        // performClick is called directly instead of through click, so the main looper is not
        // idled after it.
        dashboard.findViewById(R.id.btnSendEmail).performClick();
        // The main looper is not run: the report is written and offered for mailing in the background.
        for (int i = 0; i < 200 && shadowOf(dashboard).peekNextStartedActivity() == null; i++) {
            // Up to 200 sleeps of 50 ms, about ten seconds. The loop stops once an activity start
            // is recorded, and peek leaves that start in place for the assertion.
            Thread.sleep(50);
        }
        assertNotNull("no mail while the main thread waited", shadowOf(dashboard).peekNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone of today: the report's tab has room for its list
    public void ecgPdfIsAttachedToTheMail() throws Exception {
        // One ECG with a curve, dated today, is the only row the list can show.
        ecgWithCurve("09:30:00");

        openSettings();
        click(R.id.tvCreateReport);
        // The report screen has a second tab for the ECG export.
        assertTrue(dashboard.isCurrentFragment(CommonBaseFragmentTwoTab.TAG));
        ((TabLayout) dashboard.findViewById(R.id.tabLayoutOverviewCommonBase)).getTabAt(1).select();
        // Lets the tab switch attach the ECG export fragment before it is looked up.
        idle();
        View ecgTab = ecgExportFragment().requireView();
        RecyclerView list = ecgTab.findViewById(R.id.rvEcgData);
        // Waits until the adapter has data and the list has laid out a child, because child 0 is
        // clicked next.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        // Clicking the row's root view selects that ECG for export.
        list.getChildAt(0).findViewById(R.id.rvRootll).performClick();
        ecgTab.findViewById(R.id.btnSendEmail).performClick();

        // The curve is drawn on the page in 10-second parts, one with each frame the screen draws.
        View screen = dashboard.getWindow().getDecorView();
        // An off-screen bitmap the size of the window; drawing into it runs the views through
        // their draw passes.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 20 frames, each drawn and followed by 20 ms of main looper time, stopping once a
        // started activity is recorded. A 30-second curve in 10-second parts takes three of them.
        for (int i = 0; i < 20 && shadowOf(dashboard).peekNextStartedActivity() == null; i++) {
            screen.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Anything still running in the background is polled through waitForMail.
        Intent mail = waitForMail();
        Map<String, byte[]> zip = unzip(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // One selected ECG must give exactly one zip entry.
        assertEquals(zip.keySet().toString(), 1, zip.size());
        File pdf = File.createTempFile("ecg", ".pdf");
        // The entry's bytes go to a temporary file because pdfText reads from a path.
        Files.write(pdf.toPath(), zip.values().iterator().next());
        String text = pdfText(pdf);
        assertTrue(text, text.contains(dashboard.getString(R.string.Settings_Device_BM93)));
        // The duration is matched as digits followed directly by the seconds label, and the rate
        // with a space before the bpm unit.
        assertTrue(text, text.contains("30" + dashboard.getString(R.string.ECGGraph_lbl_Secs)));
        assertTrue(text, text.contains("72 " + dashboard.getString(R.string.Common_lbl_UnitBpm)));
    }

    @Test
    public void pdfReportListsOnlyTheEcgsOfTheChosenRange() throws Exception {
        Calendar day = Calendar.getInstance();
        // Today's ECG lasts 30 seconds. The same Calendar is then moved back 90 days, so the
        // second ECG is dated 90 days earlier and lasts 45 seconds, which lets the text tell the
        // two apart by duration.
        ecg(day, 30);
        day.add(Calendar.DAY_OF_MONTH, -90);
        ecg(day, 45);

        openSettings();
        click(R.id.tvCreateReport);
        // The last 30 days are chosen, so only today's ECG belongs in the report.
        assertTrue(((CheckBox) dashboard.findViewById(R.id.checkUnCheckedEcg)).isChecked());
        click(R.id.btnSendEmail);
        Intent mail = waitForMail();

        // The 45-second ECG lies outside the last 30 days, so its duration must be missing from
        // the text.
        String text = pdfText(attachedFile(mail.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(text, text.contains("30" + dashboard.getString(R.string.ECGGraph_lbl_Secs)));
        assertFalse(text, text.contains("45" + dashboard.getString(R.string.ECGGraph_lbl_Secs)));
    }

    /** An ECG of the stored guest (its values only, no curve) on the given day, lasting the given seconds. */
    private static void ecg(Calendar day, int seconds) {
        // The time is literal in the pattern, so only the day comes from the Calendar.
        String time = new SimpleDateFormat("yyyy-MM-dd 09:30:00", Locale.ENGLISH).format(day.getTime());
        ContentValues ecg = new ContentValues();
        ecg.put("UserId", 7);
        ecg.put("DeviceId", 56); // BM93
        ecg.put("Duration", seconds);
        ecg.put("HeartRateBpm", 72);
        ecg.put("MeasurementDate", time);
        ecg.put("MeasurementTime", time);
        DatabaseManager.getInstance().openDatabase().insert("ECGMeasurements", null, ecg);
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSecondEcgExportMailsOnlyItsOwnPdf() throws Exception {
        // Two curves on today's date, one hour apart.
        ecgWithCurve("09:30:00");
        ecgWithCurve("10:30:00");
        openSettings();
        click(R.id.tvCreateReport);
        ((TabLayout) dashboard.findViewById(R.id.tabLayoutOverviewCommonBase)).getTabAt(1).select();
        idle();
        View ecgTab = ecgExportFragment().requireView();
        RecyclerView list = ecgTab.findViewById(R.id.rvEcgData);
        // At least two adapter items are needed, because rows 0 and 1 are both tapped.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);

        // Both ECGs go out first; then only one of them.
        select(list, 0);
        // Selection is kept between taps, so after rows 0 and 1 both ECGs are chosen.
        select(list, 1);
        // Each export's zip is counted by entries, one PDF per selected ECG.
        assertEquals(2, unzip(exportEcgs(ecgTab).getParcelableExtra(Intent.EXTRA_STREAM)).size());
        // Tapping row 1 again releases it, so the next export must hold only row 0's PDF and
        // nothing left from the previous export.
        select(list, 1);
        assertEquals(1, unzip(exportEcgs(ecgTab).getParcelableExtra(Intent.EXTRA_STREAM)).size());
    }

    /** Taps a row of the ECG list (scrolled into view), which selects it or lets it go. */
    private static void select(RecyclerView list, int position) {
        // scrollToPosition only requests the scroll; the 20 ms of looper time lets the list lay
        // out the row so its view holder exists.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw here.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rvRootll).performClick();
    }

    /** Send on the ECG tab; the curves are drawn with the frames the screen draws. */
    private Intent exportEcgs(View ecgTab) throws InterruptedException {
        // The same frame-drawing loop as the single ECG test, but with up to 40 frames, since two
        // curves may need drawing.
        ecgTab.findViewById(R.id.btnSendEmail).performClick();
        View screen = dashboard.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && shadowOf(dashboard).peekNextStartedActivity() == null; i++) {
            screen.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Takes the chooser off the queue, so a later export sees only its own.
        return waitForMail();
    }

    /** A 30-second ECG of the stored guest from the BM93, today at the given time. */
    private static void ecgWithCurve(String time) {
        String today = new SimpleDateFormat("yyyy-MM-dd " + time, Locale.ENGLISH).format(new Date());
        StringBuilder curve = new StringBuilder("[");
        // 2048 pairs: a sine of amplitude 40 cut to its low byte, so negative values wrap (-40
        // becomes 216), each followed by a 0.
        for (int i = 0; i < 2048; i++) {
            curve.append(i == 0 ? "" : ",").append((int) (40 * Math.sin(i / 8.0)) & 0xff).append(",0");
        }
        ContentValues ecg = new ContentValues();
        ecg.put("UserId", 7);
        ecg.put("DeviceId", 56); // BM93
        ecg.put("Duration", 30);
        ecg.put("HeartRateBpm", 72);
        ecg.put("MeasurementDate", today);
        ecg.put("MeasurementTime", today);
        // The closing bracket is appended to the builder itself here, so UpdatedRawData below gets
        // the same closed array.
        ecg.put("RawData", curve.append("]").toString());
        ecg.put("UpdatedRawData", curve.toString());
        DatabaseManager.getInstance().openDatabase().insert("ECGMeasurements", null, ecg);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Searches the dashboard's fragments for the two-tab container and then that container's
     * children, where the ECG export tab lives.
     */
    private SettingExportFragmentECG ecgExportFragment() {
        for (Fragment tabs : dashboard.getSupportFragmentManager().getFragments()) {
            if (tabs instanceof CommonBaseFragmentTwoTab) {
                for (Fragment tab : tabs.getChildFragmentManager().getFragments()) {
                    if (tab instanceof SettingExportFragmentECG) {
                        return (SettingExportFragmentECG) tab;
                    }
                }
            }
        }
        // Thrown rather than returning null, so a missing tab fails with this message.
        throw new AssertionError("no ECG export tab");
    }

    /** A guest stored as the last active user starts the app and opens Settings on the dashboard. */
    private void openSettings() throws InterruptedException {
        // User 7 is the id every other row in this file refers to; guest, GDPR and last-active
        // flags are all set to 1.
        ContentValues guest = new ContentValues();
        guest.put("UserId", 7);
        guest.put("FirstName", "Ada");
        guest.put("LastName", "Guest");
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        guest.put("IsLastActive", 1);
        DatabaseManager.getInstance().openDatabase().insert("User", null, guest);
        DatabaseManager.getInstance().closeDatabase();

        // setup takes the splash through create, start and resume; idle then lets it post its
        // navigation.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // For this stored guest, the splash must go straight to the dashboard.
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Built with the splash's intent, so any extras it sent reach the dashboard.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        idle();
        click(R.id.tvBottomMenuSettings);
        assertTrue(dashboard.isCurrentFragment(SettingsFragment.TAG));
    }

    /**
     * Asserts the view exists first, so a missing id fails as an assertion rather than a
     * NullPointerException. Idles afterwards so work the click posts runs before the next step.
     */
    private void click(int id) {
        assertNotNull(dashboard.findViewById(id));
        dashboard.findViewById(id).performClick();
        idle();
    }

    /** The mail app chooser the screen started; its target is the mail. */
    private Intent waitForMail() throws InterruptedException {
        // Peek leaves the intent in place so that getNextStartedActivity below can take it.
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        // The screen must start a chooser wrapping the send intent, not the send intent itself.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    private Map<String, byte[]> unzip(Uri uri) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(attachedFile(uri)))) {
            // readAllBytes on the zip stream reads only to the end of the current entry. If an
            // entry name occurs twice, the later bytes replace the earlier.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        return entries;
    }

    /** The app's file that an attachment URI (the app's FileProvider) stands for. */
    private File attachedFile(Uri uri) throws IOException {
        assertNotNull(uri);
        for (File root : new File[]{dashboard.getExternalFilesDir(null), dashboard.getExternalCacheDir(),
                dashboard.getFilesDir(), dashboard.getCacheDir()}) {
            // Each walk's stream is closed by try-with-resources. The first regular file whose app
            // URI equals the given one is returned.
            try (Stream<Path> files = Files.walk(root.toPath())) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // The match relies on App.getUri building an equal URI for the same file.
                    if (Files.isRegularFile(file) && uri.equals(App.getUri(dashboard, file.toFile()))) {
                        return file.toFile();
                    }
                }
            }
        }
        throw new AssertionError("no file for " + uri);
    }

    /** The text of every page of a PDF file. */
    private static String pdfText(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        try {
            StringBuilder text = new StringBuilder();
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            // PdfReader numbers pages from 1; a newline after each page keeps words from adjacent
            // pages apart.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(extractor.getTextFromPage(page)).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one already true returns at once. After
        // 200 rounds of 50 ms, about ten seconds, it returns without failing, and the caller's
        // next assertion reports the timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Runs every task on the main looper that is due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
