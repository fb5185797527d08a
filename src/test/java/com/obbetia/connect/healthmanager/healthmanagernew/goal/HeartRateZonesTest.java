/*
 * Robolectric tests that drive a guest's dashboard to the heart-rate zone screen, type six zone
 * limits and check what happens on back and when an AS95 connects. Each test opens the screen
 * through openHeartRateZones and then fills every field through enterZones, changing only the
 * fat-burning value. The first test checks the refusal dialog and the GoalSettings table, which it
 * reads directly through DatabaseManager, opening and closing the database around each query. The
 * second test sets the static Constants fields for the AS95 and captures the service intent the
 * dashboard starts.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal;

import static com.obbetia.connect.healthmanager.GuestDashboard.idle;
import static com.obbetia.connect.healthmanager.GuestDashboard.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.dalnenor.bleapi.ScannerService;
import com.obbetia.connect.healthmanager.GuestDashboard;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsHeartRateSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulseFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Dashboard → Goals → targets → Pulse → heart-rate zones: checked and stored when the user goes back. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateZonesTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void zonesAreCheckedOnBackAndStoredWhenInOrder() throws InterruptedException, JSONException {
        DashboardActivity dashboard = openHeartRateZones();

        // A fat-burning zone below the rest zone is refused with the screen's message; the screen stays.
        enterZones(dashboard, "90");
        // With rest at 100 and fat burning at 90, the six values 60, 100, 90, 140, 160, 185 are
        // out of order at one place, so going back must be refused.
        dashboard.onBackPressed();
        // Runs the main looper so the check and its dialog happen before the assertions read them.
        idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // Compared with the string resource rather than literal text, so the assertion follows
        // whatever that resource holds.
        assertEquals(dashboard.getString(R.string.as95_heartrate_errorMsg2), shadowOf(refused).getMessage().toString());
        assertTrue(dashboard.isCurrentFragment(GoalSettingsPulsHeartRateSettingsFragment.TAG));
        refused.dismiss();
        // Nothing of the refused set is stored.
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().openDatabase(), "GoalSettings", "Goal LIKE ?",
                new String[]{"%\"FatBurning\":\"90\"%"}));
        // Every openDatabase here is paired with closeDatabase, as the stored-zones query below
        // also does in its finally block.
        DatabaseManager.getInstance().closeDatabase();

        // 120 sits between rest 100 and aerobic 140, so all six values now ascend and going back
        // is accepted.
        enterZones(dashboard, "120");
        dashboard.onBackPressed();
        idle();
        // An accepted set leaves the zone screen and returns to the pulse screen.
        assertTrue(dashboard.isCurrentFragment(GoalSettingsPulseFragment.TAG));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Newest row first (rowid descending), so moveToFirst reads the set just stored for this
        // user and the resting-heart-rate device class.
        try (Cursor stored = db.rawQuery("SELECT Goal FROM GoalSettings WHERE UserId=? AND DeviceClass=? ORDER BY rowid DESC",
                new String[]{String.valueOf(Constants.USER_ID), Enumeration.DeviceClassesName.RestingHeartRateClass.getValue()})) {
            assertTrue(stored.moveToFirst());
            JSONObject zones = new JSONObject(stored.getString(0));
            // The rest field's 100 is stored under UpperZoneLimit, not under a key named after
            // rest.
            assertEquals("100", zones.getString("UpperZoneLimit"));
            assertEquals("120", zones.getString("FatBurning"));
            assertEquals("185", zones.getString("Anaerobic"));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void theZonesStoredWhenTheAS95ConnectsAreTheOnesSentToIt() throws InterruptedException {
        DashboardActivity dashboard = openHeartRateZones();
        // A fresh settings object has no heart rate yet, so the wait below can tell when the
        // connection filled it.
        ASDeviceSettings as95 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS95 = as95;
        // Marks the AS95 as the current activity device, so the connection broadcast concerns the
        // user's own device.
        Constants.currentActivityDeviceId = com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue();

        // The user's AS95 connects while the screen is open.
        enterZones(dashboard, "120");
        dashboard.sendBroadcast(new Intent("com.dalnenor.bleapi.ScannerService.as95_connection_status").putExtra("Connection_Status", true));
        idle();
        // Both conditions are needed: the zones are written to the settings object and the service
        // intent is started, and neither is known to happen before the other.
        waitFor(() -> as95.getHeartRate() != null && shadowOf(dashboard).peekNextStartedService() != null);
        Intent sent = shadowOf(dashboard).getNextStartedService();
        assertEquals(ScannerService.class.getName(), sent.getComponent().getClassName());
        // The int extras sent to ScannerService must equal the hex values kept in the AS95
        // settings, so what is stored and what is sent agree.
        assertEquals(sent.getIntExtra("FatBurning", -1), as95.getHeartRate().getFatBurnHex());
        assertEquals(sent.getIntExtra("Anaerobic", -1), as95.getHeartRate().getAnaerobicHex());
    }

    /** A guest opens Goals → info → Pulse → heart rate zones and waits for the computed limits. */
    private static DashboardActivity openHeartRateZones() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        dashboard.findViewById(R.id.tvBottomMenuGoals).performClick();
        idle();
        dashboard.ivToolbarInfo.performClick();
        idle();
        dashboard.findViewById(R.id.tvPulse).performClick();
        idle();
        // Checked at each step so that a failed navigation shows at the step that broke rather
        // than later at a missing field.
        assertTrue(dashboard.isCurrentFragment(GoalSettingsPulseFragment.TAG));
        dashboard.findViewById(R.id.btnPulse).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(GoalSettingsPulsHeartRateSettingsFragment.TAG));
        EditText fatBurning = dashboard.findViewById(R.id.etInputFatBurning);
        waitFor(() -> fatBurning.getText().length() > 0);
        return dashboard;
    }

    /**
     * Only fat burning varies; the others stay 60, 100, 140, 160, 185, so whether the set is in
     * order depends on that one value.
     */
    private static void enterZones(DashboardActivity dashboard, String fatBurning) {
        ((EditText) dashboard.findViewById(R.id.etInputPulseMin)).setText("60");
        ((EditText) dashboard.findViewById(R.id.etInputRest)).setText("100");
        ((EditText) dashboard.findViewById(R.id.etInputFatBurning)).setText(fatBurning);
        ((EditText) dashboard.findViewById(R.id.etInputAerobic)).setText("140");
        ((EditText) dashboard.findViewById(R.id.etInputSteadyState)).setText("160");
        ((EditText) dashboard.findViewById(R.id.etInputAnaerobic)).setText("185");
    }
}
