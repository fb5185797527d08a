/*
 * Walks the upkeep offered on a paired scale's settings screen through the real screens, with
 * scales played over the Bluetooth shadows and results read back from the app's database. Each
 * test sets the shared dashboard and scale fields itself, either by pairing a BF600 through the
 * cockpit or by inserting a trusted pairing for the guest (user 7) with pairedBefore. The walk
 * runs the BF600 and BF950 scale services when the screens start them, and After destroys them.
 * devicesListed also navigates to Settings, Devices, which several tests use to reach a scale's
 * screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.BODY;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.UCP;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.WEIGHT;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.storedWeights;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.writtenTo;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.storedGuestOnTheDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.BF950AdvancedUserSettingsFragment;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.enums.WeightThreshold;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleUnkownMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleUserAllocationLimitFragment;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSettingScreenBF600Fragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The upkeep a paired scale's settings screen (Settings, Devices, the scale) offers, walked with
 * the scale played through the Bluetooth shadows: removing the scale from the app only, and
 * deleting the user on the scale with it (the scale's reset of that user).
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleSettingsMaintenanceTest {

    /**
     * One address per model, so each played scale and each pairing row is told apart by it.
     */
    private static final String ADDRESS = "00:11:22:33:46:01";
    private static final String BF800_ADDRESS = "00:11:22:33:48:01";
    private static final String BF950_ADDRESS = "00:11:22:33:49:50";
    private static final String BF713_ADDRESS = "00:11:22:33:47:13";

    /**
     * Only these two service classes are run when the screens start them; start intents for any
     * other class are dropped.
     */
    private final Bf600Walk walk = new Bf600Walk(BF600ScaleService.class, BF950ScaleService.class);
    private DashboardActivity dashboard;
    private PlayedBleDevice scale;

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @After
    public void endProcess() {
        // Destroys the services this test started, whether it passed or failed.
        walk.endProcess();
    }

    @Test
    public void removeTakesTheScaleOffTheDevices() throws Exception {
        DeviceSettingScreenBF600Fragment settings = pairedBf600OnItsSettingsScreen();

        // Idle lets the removal dialog show before ShadowAlertDialog returns the latest one.
        settings.requireView().findViewById(R.id.btnRemove).performClick();
        walk.idle();
        // The app-only choice; the next test clicks ok, which also deletes the user on the scale.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remove_only).performClick();
        // waitFor does not fail on its own, so each awaited part is asserted again below.
        walk.waitFor(() -> !scaleLinked() && dashboard.frgStack.peek() instanceof CockpitFragment, 5_000);

        // The pairing and the scale's user are marked deleted (the pairing untrusted), its address
        // forgotten, the scale let go and the cockpit shown; Settings, Devices lists it no more.
        assertEquals("[1, 0]", pairing().toString());
        // The pairing's single scale user row, now marked deleted.
        assertEquals("[1]", scaleUsersDeleted().toString());
        assertEquals(null, dashboard.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE).getString("BF600MACAddress", null));
        assertFalse(scaleLinked());
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof CockpitFragment);
        // devicesListed navigates to Settings, Devices, so it comes after the fragment-stack
        // check.
        assertFalse(devicesListed().contains(dashboard.getString(R.string.Settings_Device_BF600)));
    }

    @Test
    public void deleteOnTheScaleResetsItsUserAndRemovesTheScale() throws Exception {
        DeviceSettingScreenBF600Fragment settings = pairedBf600OnItsSettingsScreen();
        // Writes counted before the click, so only writes made by the deletion are searched.
        int before = scale.written.size();

        settings.requireView().findViewById(R.id.btnRemove).performClick();
        walk.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        // Operation 0x03 written after before is the deletion of the scale's user, which
        // answersAsANewScale answers; the dropped link and the cockpit are awaited with it, for up
        // to 10 s.
        walk.waitFor(() -> writtenTo(scale, UCP, 0x03, before) != null && !scaleLinked() && dashboard.frgStack.peek() instanceof CockpitFragment, 10_000);

        // The user's consent is given again, then its data on the scale are deleted (user 1); the
        // pairing and the scale's user are marked deleted and the scale is let go.
        byte[] consent = writtenTo(scale, UCP, 0x02, before);
        assertNotNull(consent);
        // Byte 1 of the consent write carries the user index, 1 as registered during pairing.
        assertEquals(1, consent[1]);
        // The first byte of the latest deletion write, read unsigned.
        assertEquals("[3]", toList(writtenTo(scale, UCP, 0x03, before)).subList(0, 1).toString());
        // IsDeleted then IsTrusted: right after pairing the same row reads [0, 1].
        assertEquals("[1, 0]", pairing().toString());
        assertEquals("[1]", scaleUsersDeleted().toString());
        assertFalse(scaleLinked());
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof CockpitFragment);
        assertFalse(devicesListed().contains(dashboard.getString(R.string.Settings_Device_BF600)));
    }

    @Test
    public void anUnknownMeasurementIsAssignedFromTheScalesSettings() throws Exception {
        // Bluetooth and the trusted-list entry come first; pairedBefore runs only after the
        // dashboard field is set, since its DeviceDataHelper is built on it.
        Application app = Bf600Walk.bluetoothOn();
        // A BF800 paired before: trusted, the guest's scale user is uuid 1001.
        BleUtilities.addDeviceToTrustedList(app, "BF800", BF800_ADDRESS);
        dashboard = storedGuestOnTheDashboard();
        pairedBefore("BF800", BF800_ADDRESS, user -> user.setUuid(1001));

        scale = new PlayedBleDevice("BF800", BF800_ADDRESS)
                .service("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", "0000ffe2-0000-1000-8000-00805f9b34fb");
        List<Integer> deleted = new ArrayList<>();
        // Unlike the posted replies of the BF600 walk, this handler returns its reply frames. The
        // command byte is read unsigned and the second byte picks the request.
        scale.answer("0000ffe1-0000-1000-8000-00805f9b34fb", command -> {
            List<byte[]> frames = new ArrayList<>();
            int c = command[0] & 0xFF;
            if (c == 0xF6) {
                frames.add(bytes(0xF6, 0x01, 0x20));
            } else if (c == 0xF7 && command[1] == 0x46) {
                // one measurement the scale could not assign: number 5, 2020-09-13 12:26:40 UTC, 80.0 kg
                frames.add(bytes(0xF7, 0x47, 1, 1, 5, 0x5F, 0x5E, 0x10, 0x00, 0x06, 0x40, 0x01, 0xF4));
            } else if (c == 0xF7 && command[1] == 0x4B && command[18] == 5) {
                // assigned to the user: sent back with its composition
                frames.add(bytes(0xF7, 0x4C, 2, 0x01, 0x5F, 0x5E, 0x10, 0x00, 0x06, 0x40, 0x01, 0xF4, 0x00, 0xDF, 0x02));
                frames.add(bytes(0xF7, 0x4C, 2, 0x02, 0x26, 0x01, 0x81, 0x00, 0x40, 0x06, 0x72, 0x08, 0x98, 0x00, 0xF1));
            } else if (c == 0xF7 && command[1] == 0x49) {
                // Records the number the scale was asked to delete, read as a signed byte.
                deleted.add((int) command[2]);
                frames.add(bytes(0xF7, 0xF0, 0x49, 0x00));
            }
            return frames;
        });

        // Settings, Devices, the BF800: its settings screen searches and connects the scale (one unknown measurement in its advertisement).
        assertTrue(devicesListed().contains(dashboard.getString(R.string.Settings_Device_BF800)));
        // devicesListed, just above, left Settings, Devices on top of frgStack, and this click
        // uses that screen.
        walk.clickItemHolding(dashboard.frgStack.peek().requireView().findViewById(R.id.addDeviceCategorylist), dashboard.getString(R.string.Settings_Device_BF800));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        DeviceSettingScreenBF600Fragment settings = (DeviceSettingScreenBF600Fragment) dashboard.frgStack.peek();
        // Advertised again on each poll until the app connects, for up to 40 s.
        walk.waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '8', '0', '0', 3, 0x03, 0x11, 0xFE), -50);
            return scale.isConnecting();
        }, 40_000);
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
        // A static flag in BleConstants, awaited before the unknown-measurement screen is opened.
        walk.waitFor(() -> com.dalnenor.bleapi.BleConstants.mIsScaleConnected, 5_000);

        // Unknown measurements: the scale's one is listed and assigned to the user.
        settings.requireView().findViewById(R.id.tv_unknown_measurement).performClick();
        walk.idle();
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleUnkownMeasurementFragment);
        RecyclerView list = dashboard.frgStack.peek().requireView().findViewById(R.id.rvUnknownMeasurement);
        walk.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10_000);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates its view holders only during layout; without measure and layout,
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        walk.idle();
        android.app.Dialog assign = null;
        // The assign dialog is looked for among the framework fragments, and the last one holding
        // a dialog is kept.
        for (android.app.Fragment shown : dashboard.getFragmentManager().getFragments()) {
            if (shown instanceof android.app.DialogFragment && ((android.app.DialogFragment) shown).getDialog() != null) {
                assign = ((android.app.DialogFragment) shown).getDialog();
            }
        }
        assertNotNull(assign);
        assign.findViewById(R.id.tv_assign).performClick();
        // Deletion on the scale is the last step, so waiting for it also covers the assignment
        // before it.
        walk.waitFor(() -> deleted.size() == 1, 10_000);

        // The scale was asked to give measurement 5 to user 1001, which is stored as the guest's weight; then it is deleted on the scale.
        assertEquals("[80.0]", storedWeights().toString());
        assertEquals("[5]", deleted.toString());
        assertEquals(0, list.getAdapter().getItemCount());
        boolean assigned = false;
        // Every write is scanned, since the assign command need not be the latest write.
        for (byte[] w : scale.written) {
            assigned |= (w[0] & 0xFF) == 0xF7 && w[1] == 0x4B && w[18] == 5;
        }
        assertTrue(assigned);
    }

    @Test
    public void pregnancyModeSwitchedOnFromTheBf950sSettingsIsStoredAndWrittenToTheScale() throws Exception {
        Application app = Bf600Walk.bluetoothOn();
        dashboard = storedGuestOnTheDashboard();
        // A BF950 paired before: trusted, the guest is its user 1 with consent code 1234.
        pairedBefore("BF950", BF950_ADDRESS, user -> {
            user.setUserIndex(1);
            user.setConsentCode(1234);
        });
        // commit stores the address synchronously, before the settings screen is opened.
        app.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE).edit().putString("BF950MACAddress", BF950_ADDRESS).commit();

        UUID modeOnScale = UUID.fromString("0000000c-0000-1000-8000-00805f9b34fb");
        UUID userList = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
        scale = new PlayedBleDevice("BF950", BF950_ADDRESS)
                .service("0000181d-0000-1000-8000-00805f9b34fb", WEIGHT.toString())
                .service("0000181b-0000-1000-8000-00805f9b34fb", BODY.toString())
                .service("0000181c-0000-1000-8000-00805f9b34fb", "00002a85-0000-1000-8000-00805f9b34fb", "00002a8c-0000-1000-8000-00805f9b34fb",
                        "00002a8e-0000-1000-8000-00805f9b34fb", "00002a99-0000-1000-8000-00805f9b34fb", "00002a9a-0000-1000-8000-00805f9b34fb", UCP.toString())
                .service("0000fff0-0000-1000-8000-00805f9b34fb", "00000000-0000-1000-8000-00805f9b34fb", userList.toString(),
                        "00000002-0000-1000-8000-00805f9b34fb", "00000003-0000-1000-8000-00805f9b34fb", "00000004-0000-1000-8000-00805f9b34fb",
                        "00000006-0000-1000-8000-00805f9b34fb", "00000008-0000-1000-8000-00805f9b34fb", "0000000b-0000-1000-8000-00805f9b34fb", modeOnScale.toString())
                .service("00001805-0000-1000-8000-00805f9b34fb", "00002a2b-0000-1000-8000-00805f9b34fb");
        shadowOf(scale.device).setBondState(BluetoothDevice.BOND_BONDED);
        Handler main = new Handler(Looper.getMainLooper());
        // As in Bf600Walk.answersAsANewScale, the written characteristic is taken from writtenTo:
        // the list read gets one user and then the end marker, consent gets acceptance, and
        // anything else gets no reply.
        scale.answer(userList.toString(), w -> {
            UUID on = scale.writtenTo.get(scale.writtenTo.size() - 1);
            if (on.equals(userList)) {
                main.post(() -> {
                    scale.send(userList, bytes(0x00, 0x01, 'A', 'D', 'A'));     // user 1
                    scale.send(userList, bytes(0x01));                         // end of the list
                });
            } else if (on.equals(UCP) && w[0] == 0x02) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x02, 0x01)));    // consent accepted
            }
            return new ArrayList<>();
        });

        // Settings, Devices, the BF950: its settings screen connects the scale and offers pregnancy mode.
        assertTrue(devicesListed().contains(dashboard.getString(R.string.Settings_Device_BF950)));
        // devicesListed, just above, left Settings, Devices on top, and the BF950's row is clicked
        // there.
        walk.clickItemHolding(dashboard.frgStack.peek().requireView().findViewById(R.id.addDeviceCategorylist), dashboard.getString(R.string.Settings_Device_BF950));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        DeviceSettingScreenBF600Fragment settings = (DeviceSettingScreenBF600Fragment) dashboard.frgStack.peek();
        walk.waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '9', '5', '0'), -50);
            return scale.isConnecting();
        }, 10_000);
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
        View pregnancy = settings.requireView().findViewById(R.id.tv_pregnancymode);
        // The shown entry and the consent write are awaited together, for up to 20 s.
        walk.waitFor(() -> pregnancy.getVisibility() == View.VISIBLE && writtenTo(scale, UCP, 0x02, 0) != null, 20_000);
        assertEquals(View.VISIBLE, pregnancy.getVisibility());
        assertNotNull(writtenTo(scale, UCP, 0x02, 0));
        assertEquals(View.GONE, settings.requireView().findViewById(R.id.tv_taremode).getVisibility());

        // Pregnancy mode: switched on, and back stores it and sends it to the scale.
        pregnancy.performClick();
        walk.idle();
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof BF950AdvancedUserSettingsFragment);
        // Writes counted before the switch, so only the mode write that back causes is searched.
        int before = scale.written.size();
        ((android.widget.CompoundButton) dashboard.frgStack.peek().requireView().findViewById(R.id.sbPregnancyOrTareMode)).setChecked(true);
        dashboard.ivToolbarBack.performClick();
        // A write to the mode characteristic whose first byte is 1.
        walk.waitFor(() -> writtenTo(scale, modeOnScale, 1, before) != null, 10_000);
        assertNotNull(writtenTo(scale, modeOnScale, 1, before));
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT Mode, ScaleSettings FROM AdvancedScaleSettings WHERE UserId = ?", new String[]{"7"})) {
            assertTrue(c.moveToNext());
            assertEquals(com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Pregnant.getUserMode(), c.getInt(0));
            assertEquals(1, new org.json.JSONObject(c.getString(1)).getInt("Status"));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void theUserLimitPickedForABf713IsStoredAndBackLeavesTheScreen() throws Exception {
        Bf600Walk.bluetoothOn();
        dashboard = storedGuestOnTheDashboard();
        // A BF713 paired before with the normal limit; like the other BF800-family scales it is held in the BF800 configuration.
        pairedBefore("BF713", BF713_ADDRESS, user -> user.setUuid(1001));
        // Held in the static Constants.BF800DeviceConfiguration: read from the pairing row just
        // inserted, set to the normal limit and written back, so the stored value is UD_Normal
        // before the screen opens.
        Constants.BF800DeviceConfiguration = new DeviceDataHelper(dashboard).getDeviceClientRelationshipForUserId(7, com.dalnenor.bleapi.enums.Enumeration.Device.BF713.getValue());
        Constants.BF800DeviceConfiguration.setUserDetectionLimits(WeightThreshold.UD_Normal.getValue());
        new DeviceDataHelper(dashboard).updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);

        // Its user allocation limit: the sensitive one is picked, and back stores it.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("currentScaleName", "BF713");
        args.putInt("mode", 0);
        // Pushed directly rather than reached by navigation; the scale name and mode 0 come in the
        // arguments.
        dashboard.pushFrg(ScaleUserAllocationLimitFragment.getInstance(dashboard, null, args), args, true);
        walk.idle();
        ListView limits = dashboard.frgStack.peek().requireView().findViewById(R.id.list);
        // Row 1, the second row, is the sensitive limit that the assertion expects.
        limits.performItemClick(null, 1, 1);
        // The first back stores the limit; the second, below, leaves the screen.
        dashboard.ivToolbarBack.performClick();
        walk.idle();
        assertEquals(WeightThreshold.UD_Sensitive.getValue(), storedLimit("BF713"));
        // With the limit stored, back leaves the screen.
        dashboard.ivToolbarBack.performClick();
        walk.idle();
        assertFalse(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleUserAllocationLimitFragment);
    }

    /** A BF600 paired from the cockpit (as Bf600PairingTest walks it), then its settings screen opened. */
    private DeviceSettingScreenBF600Fragment pairedBf600OnItsSettingsScreen() throws Exception {
        dashboard = Bf600Walk.guestOnTheDashboard();
        // Setting bytes given as they are; informed is false, so the scale has no battery or
        // device information services.
        scale = Bf600Walk.bf600(ADDRESS, bytes(0x00, 0x00, 0x00, 0x00, 0x64, 0x00, 0x32, 0x00), false);
        Bf600Walk.answersAsANewScale(scale);

        walk.pair(dashboard, scale);
        walk.waitFor(() -> dashboard.frgStack.peek() instanceof OverviewCommonBaseFragment, 20_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof OverviewCommonBaseFragment);
        // Right after pairing: not deleted, trusted.
        assertEquals("[0, 1]", pairing().toString());

        assertTrue(devicesListed().contains(dashboard.getString(R.string.Settings_Device_BF600)));
        walk.clickItemHolding(dashboard.frgStack.peek().requireView().findViewById(R.id.addDeviceCategorylist), dashboard.getString(R.string.Settings_Device_BF600));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        // The BF950's modes are not offered for a BF600.
        assertEquals(View.GONE, dashboard.frgStack.peek().requireView().findViewById(R.id.tv_pregnancymode).getVisibility());
        assertEquals(View.GONE, dashboard.frgStack.peek().requireView().findViewById(R.id.tv_taremode).getVisibility());
        return (DeviceSettingScreenBF600Fragment) dashboard.frgStack.peek();
    }

    /** The guest's trusted pairing with the scale of this name, and the guest's user on it as set here. */
    private void pairedBefore(String name, String address, java.util.function.Consumer<DeviceClientDetails> set) {
        DeviceDataHelper devices = new DeviceDataHelper(dashboard);
        DeviceClientRelationship paired = new DeviceClientRelationship();
        paired.setUserId(7);
        // valueOf throws IllegalArgumentException for a name that is not a Device constant, so
        // only that enum's model names can be passed.
        paired.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.valueOf(name).getValue());
        paired.setDeviceName(name);
        paired.setUdid(address);
        paired.setTrusted(true);
        devices.insertIntoDeviceClientRelationship(paired);
        DeviceClientDetails user = new DeviceClientDetails();
        // The relationship row is read back after its insert to get the ID that the details row
        // points to.
        user.setDeviceClientRelationshipId(devices.getDeviceClientRelationshipForUserId(7, paired.getDeviceId()).getId());
        // The caller's settings go onto the details row before it is inserted.
        set.accept(user);
        devices.insertIntoDeviceClientDetails(user);
    }

    /** The user allocation limit stored for the guest's pairing with the scale of this name. */
    private static int storedLimit(String name) {
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT UserDetectionLimit FROM DeviceClientRelationship WHERE UserId = ? AND DeviceName = ?", new String[]{"7", name})) {
            // Fails the test when the guest has no pairing with this name.
            assertTrue(c.moveToNext());
            return c.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** IsDeleted and IsTrusted of the guest's BF600 pairing. */
    private static ArrayList<Integer> pairing() {
        ArrayList<Integer> row = new ArrayList<>();
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT IsDeleted, IsTrusted FROM DeviceClientRelationship WHERE UserId = ? AND DeviceName = ?", new String[]{"7", "BF600"})) {
            // An empty list when the guest has no BF600 pairing; otherwise IsDeleted then
            // IsTrusted.
            if (c.moveToNext()) {
                row.add(c.getInt(0));
                row.add(c.getInt(1));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return row;
    }

    /** IsDeleted of the scale users kept for the guest's BF600 pairing. */
    private static ArrayList<Integer> scaleUsersDeleted() {
        ArrayList<Integer> rows = new ArrayList<>();
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT D.IsDeleted FROM DeviceClientDetails D JOIN DeviceClientRelationship R ON D.DeviceClientRelationshipID = R.ID WHERE R.UserId = ? AND R.DeviceName = ?",
                new String[]{"7", "BF600"})) {
            // One entry per scale user of the pairing; [1] means one user, marked deleted.
            while (c.moveToNext()) {
                rows.add(c.getInt(0));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rows;
    }

    /** The device names Settings, Devices lists, opened again from the dashboard. */
    private ArrayList<String> devicesListed() throws InterruptedException {
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        walk.idle();
        dashboard.findViewById(R.id.tvDevices).performClick();
        walk.idle();
        View shown = dashboard.frgStack.peek().requireView();
        ListView list = shown.findViewById(R.id.addDeviceCategorylist);
        // Loaded, the screen shows either the list or its no-device note.
        walk.waitFor(() -> list.getVisibility() != shown.findViewById(R.id.llNoDeviceAdded).getVisibility(), 5_000);
        // waitFor does not fail on its own, so the loaded state, where list and no-device note
        // differ in visibility, is asserted here.
        assertTrue(list.getVisibility() != shown.findViewById(R.id.llNoDeviceAdded).getVisibility());
        ArrayList<String> names = new ArrayList<>();
        // A null adapter yields no names; rows other than instruments are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DeviceCategoryInstrument) {
                names.add(((DeviceCategoryInstrument) item).getDevice().getDeviceName());
            }
        }
        return names;
    }

    /** Whether the system holds a GATT link to the played scale. */
    private static boolean scaleLinked() {
        // True when any GATT device is connected; with one played scale per test, that device is
        // the scale.
        return !((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getConnectedDevices(android.bluetooth.BluetoothProfile.GATT).isEmpty();
    }

    private static ArrayList<Integer> toList(byte[] b) {
        ArrayList<Integer> list = new ArrayList<>();
        for (byte x : b) {
            // Read unsigned, so 0xF7 becomes 247 rather than -9.
            list.add(x & 0xFF);
        }
        return list;
    }
}
