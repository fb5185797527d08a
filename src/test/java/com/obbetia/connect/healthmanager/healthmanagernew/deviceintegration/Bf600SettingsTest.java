package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.ACTIVITY;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.INCREMENT;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.SETTING;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.TAKE;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.UCP;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.USER_LIST;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.WEIGHT;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.writtenTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnenor.bleapi.BF600ScaleService;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSettingScreenBF600Fragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleDeviceInformationFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleSettingsActivityLevelFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleUserAllocationLimitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A BF600 paired from the cockpit (played through the Bluetooth shadows, answering
 * BF600ScaleService's own GATT conversation, as in Bf600PairingTest). After a restart of the app
 * its settings screen (Settings, Devices) connects the woken scale; from there the user opens the
 * device information, which shows and stores what the scale reports, and changes the activity
 * level and the user allocation limit, each stored and written to the scale.
 */
@RunWith(RobolectricTestRunner.class)
public class Bf600SettingsTest {

    private static final String ADDRESS = "00:11:22:33:46:01";

    private Bf600Walk walk = new Bf600Walk(BF600ScaleService.class);

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @After
    public void endProcess() {
        walk.endProcess();
    }

    @Test
    public void thePairedBf600sInformationActivityLevelAndUserLimitScreens() throws Exception {
        DashboardActivity first = Bf600Walk.guestOnTheDashboard();
        PlayedBleDevice scale = Bf600Walk.bf600(ADDRESS, bytes(0x00, 0x00, 0x00, 0x00, 0x1E, 0x00, 0x32, 0x00), true);   // kg, limit 3 (30), 5 %
        scale.value(INCREMENT.toString(), bytes(0x00, 0x00, 0x00, 0x00));
        scale.value("00002a19-0000-1000-8000-00805f9b34fb", bytes(83));                   // battery 83 %
        scale.value("00002a27-0000-1000-8000-00805f9b34fb", "1.0".getBytes());
        scale.value("00002a26-0000-1000-8000-00805f9b34fb", "1.5".getBytes());            // firmware
        scale.value("00002a28-0000-1000-8000-00805f9b34fb", "2.5".getBytes());            // software
        Handler main = new Handler(Looper.getMainLooper());
        boolean[] registered = {false};
        scale.answer(USER_LIST.toString(), w -> {
            UUID on = scale.writtenTo.get(scale.writtenTo.size() - 1);
            if (on.equals(USER_LIST)) {
                main.post(() -> {
                    if (registered[0]) {
                        scale.send(USER_LIST, bytes(0x00, 0x01, 'A', 'D', 'A', 0xCA, 0x07, 1, 1, 170, 0x01, 3));   // user 1
                    }
                    scale.send(USER_LIST, bytes(0x01));                                 // end of the list
                });
            } else if (on.equals(UCP) && w[0] == 0x01) {
                registered[0] = true;
                main.post(() -> scale.send(UCP, bytes(0x20, 0x01, 0x01, 0x01)));   // user 1 registered
            } else if (on.equals(UCP) && w[0] == 0x02) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x02, 0x01)));         // consent accepted
            } else if (on.equals(TAKE)) {
                main.post(() -> {
                    scale.send(WEIGHT, bytes(0x0E, 0xFC, 0x3A, 0xE4, 0x07, 9, 13, 8, 30, 0, 0x01, 0, 0, 0, 0));
                    scale.send(TAKE, bytes(0x01));
                });
            }
            return new ArrayList<>();
        });

        // Pairing from the cockpit, as Bf600PairingTest walks it.
        walk.pair(first, scale);
        walk.waitFor(() -> first.frgStack.peek() instanceof OverviewCommonBaseFragment, 30_000);
        assertTrue(String.valueOf(first.frgStack.peek()), first.frgStack.peek() instanceof OverviewCommonBaseFragment);
        // The scale goes to sleep after its measurement, as it does.
        scale.disconnect();
        walk.waitFor(() -> !BF600ScaleService.isConnected, 5_000);
        // Another day: the app starts anew and the guest comes back to the dashboard.
        NewProcess.start();
        walk = new Bf600Walk(BF600ScaleService.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        walk.idle();

        // Settings, Devices, the BF600: its settings screen.
        walk.openItsSettings(dashboard);
        // It searches for the scale, which the user wakes: it connects and the user's consent passes.
        walk.connects(scale);
        walk.waitFor(() -> Constants.isBF600UserControlPointSuccess, 20_000);
        assertTrue(Constants.isBF600UserControlPointSuccess);

        // Device information: what the scale reports (battery, firmware, software, its users).
        tap(dashboard.frgStack.peek().requireView().findViewById(R.id.tv_device_inforamtion));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleDeviceInformationFragment);
        TextView battery = dashboard.frgStack.peek().requireView().findViewById(R.id.tvBatteryLevelData);
        walk.waitFor(() -> "83%".contentEquals(battery.getText()), 20_000);
        android.view.View info = dashboard.frgStack.peek().requireView();
        assertEquals("83%", battery.getText().toString());
        assertEquals("1.5", ((TextView) info.findViewById(R.id.tvFwVersionData)).getText().toString());
        assertEquals("2.5", ((TextView) info.findViewById(R.id.tvSwVersionData)).getText().toString());
        assertEquals("1", ((TextView) info.findViewById(R.id.tvNoOfActiveUserData)).getText().toString());
        assertEquals("P-01", ((TextView) info.findViewById(R.id.tvScaleUserData)).getText().toString());
        assertEquals("BF600", ((TextView) info.findViewById(R.id.tvDeviceNameData)).getText().toString());
        // Leaving the screen stores what the scale reported.
        back(dashboard);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        assertEquals("83 1.5 2.5 1", stored("r.BetteryLevel || ' ' || r.BTFirmwareVersion || ' ' || r.ScaleFirmwareVersion || ' ' || r.NoOfCreatedUsers"));

        // Activity level: another level is picked; back writes it to the scale, which is stored
        // once the scale reports its change increment.
        tap(dashboard.frgStack.peek().requireView().findViewById(R.id.tv_activity_level));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleSettingsActivityLevelFragment);
        int level = storedOfUser("d.ActivityLevel");
        int increment = storedOfUser("d.DatabaseChangeIncrement");
        int picked = level == 5 ? 1 : level + 1;
        Spinner levels = dashboard.frgStack.peek().requireView().findViewById(R.id.spinnerActivityLevel);
        levels.setSelection(picked - 1);   // what a tap on the level in its drop-down does
        walk.idle();
        back(dashboard);
        walk.waitFor(() -> dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment, 20_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        assertEquals(picked, writtenTo(scale, ACTIVITY, -1, 0)[0]);
        // with the next change increment, which the scale then reports and which is stored
        assertEquals(increment + 1, writtenTo(scale, INCREMENT, -1, 0)[0]);
        assertEquals(increment + 1, storedOfUser("d.DatabaseChangeIncrement"));
        assertEquals(picked, storedOfUser("d.ActivityLevel"));

        // User allocation limit: the scale's limit (3) is shown; the user picks the sensitive one (2).
        tap(dashboard.frgStack.peek().requireView().findViewById(R.id.tv_user_allocationlimit));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleUserAllocationLimitFragment);
        ListView limits = dashboard.frgStack.peek().requireView().findViewById(R.id.list);
        // The list is shown once the scale's setting is read: its heading, then the three limits.
        walk.waitFor(() -> limits.getOnItemClickListener() != null, 10_000);
        assertEquals(4, limits.getAdapter().getCount());
        limits.performItemClick(null, 1, 1);
        back(dashboard);
        walk.waitFor(() -> dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment, 10_000);
        assertEquals(2, storedOfUser("r.UserDetectionLimit"));
        // written to the scale's setting in tenths, with the unit it has (kg)
        walk.waitFor(() -> writtenTo(scale, SETTING, -1, 0) != null && writtenTo(scale, SETTING, -1, 0)[4] == 20, 10_000);
        assertEquals(20, writtenTo(scale, SETTING, -1, 0)[4]);
        assertEquals(0, writtenTo(scale, SETTING, -1, 0)[1]);
    }

    @Test
    public void aChangeIncrementOf255OnTheScaleAsksWhichSideToKeep() throws Exception {
        DashboardActivity first = Bf600Walk.guestOnTheDashboard();
        PlayedBleDevice scale = Bf600Walk.bf600(ADDRESS, bytes(0x00, 0x00, 0x00, 0x00, 0x1E, 0x00, 0x32, 0x00), false);
        scale.value(INCREMENT.toString(), bytes(0x00, 0x00, 0x00, 0x00));
        Bf600Walk.answersAsANewScale(scale);
        walk.pair(first, scale);
        walk.waitFor(() -> first.frgStack.peek() instanceof OverviewCommonBaseFragment, 30_000);
        scale.disconnect();
        walk.waitFor(() -> !BF600ScaleService.isConnected, 5_000);
        // Meanwhile the user's data on the scale changed: its change increment is now 255.
        scale.value(INCREMENT.toString(), bytes(0xFF, 0x00, 0x00, 0x00));
        Handler main = new Handler(Looper.getMainLooper());
        scale.answer(USER_LIST.toString(), w -> {
            UUID on = scale.writtenTo.get(scale.writtenTo.size() - 1);
            if (on.equals(USER_LIST)) {
                main.post(() -> {
                    scale.send(USER_LIST, bytes(0x00, 0x01, 'A', 'D', 'A', 0xCA, 0x07, 1, 1, 170, 0x01, 3));   // user 1
                    scale.send(USER_LIST, bytes(0x01));                                                    // end of the list
                });
            } else if (on.equals(UCP) && w[0] == 0x02) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x02, 0x01)));   // consent accepted
            }
            return new ArrayList<>();
        });
        NewProcess.start();
        walk = new Bf600Walk(BF600ScaleService.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        walk.idle();

        walk.openItsSettings(dashboard);
        walk.connects(scale);
        // The increments differ: the user is asked whether to take the scale's data or the app's.
        walk.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_app) != null, 20_000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_app) != null);
        assertEquals(255, BF600ScaleService.receivedDatabaseChangedIncrement);
    }

    /** A tap on a row the user sees. */
    private void tap(android.view.View row) {
        assertTrue(row.getResources().getResourceEntryName(row.getId()) + " shown", row.isShown());
        row.performClick();
        walk.idle();
    }

    private void back(DashboardActivity dashboard) {
        assertTrue(dashboard.ivToolbarBack.isShown());
        dashboard.ivToolbarBack.performClick();
        walk.idle();
    }

    /** What is stored for the guest's user on the BF600 (d) and for the guest's BF600 (r). */
    private static String stored(String columns) {
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT " + columns + " FROM DeviceClientDetails d"
                + " JOIN DeviceClientRelationship r ON d.DeviceClientRelationshipID = r.ID WHERE r.UserId = ? AND r.DeviceName = ?", new String[]{"7", "BF600"})) {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static int storedOfUser(String column) {
        return Integer.parseInt(stored(column));
    }
}
