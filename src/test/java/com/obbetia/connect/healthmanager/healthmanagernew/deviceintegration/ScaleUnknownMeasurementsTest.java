/*
 * Checks how a paired BF800 scale's unknown measurements are handled: one is assigned to the user
 * and the other is deleted. The guest is logged in on the dashboard, and the static Constants
 * fields are set to the scale's configuration and current scale user. A PlayedBleDevice then
 * answers the app's commands on one characteristic with fixed frames. After the scale connects,
 * the unknown-measurement fragment is pushed, and a row click followed by a dialog button drives
 * each action. Every step is checked three ways: the delete commands the scale records, the list's
 * item count, and the weights read back for user 7.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.storedGuestOnTheDashboard;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnenor.bleapi.BleUtilities;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleUnkownMeasurementFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A paired BF800 holding two measurements it could not assign: its unknown-measurement screen
 * lists them, one is assigned to the user (stored as the user's weight) and the other deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleUnknownMeasurementsTest {

    /**
     * One address names the device three times over: on the trusted list, as the played device,
     * and as the configuration's udid.
     */
    private static final String ADDRESS = "00:11:22:33:44:81";

    @Before
    public void newProcess() {
        // Runs before the test body, ahead of all Bluetooth, database and Constants setup below.
        NewProcess.start();
    }

    @Test
    public void unknownMeasurementsAreListedOneAssignedAndOneDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadows give the app an LE-capable, enabled adapter and the scan and connect
        // permissions before the dashboard is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Trusting the address before the dashboard starts lets its search treat the scale as
        // already paired.
        BleUtilities.addDeviceToTrustedList(app, "BF800", ADDRESS);
        DashboardActivity dashboard = storedGuestOnTheDashboard();
        // The scale as its pairing left it: the user's scale user is uuid 1001.
        Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
        Constants.BF800DeviceConfiguration.setUdid(ADDRESS);
        Constants.BF800DeviceConfiguration.setDeviceName("BF800");
        Constants.BF800DeviceConfiguration.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.BF800.getValue());
        // User 7 is the guest that storedGuestOnTheDashboard inserts, and it is the id
        // storedWeights queries.
        Constants.BF800DeviceConfiguration.setUserId(7);
        // The count of 2 matches the two measurement frames answered below.
        Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(2);
        Constants.currentBF800User = new DeviceClientDetails();
        Constants.currentBF800User.setUuid(1001);

        // Three characteristics are declared, but only the ffe1 one gets an answer handler.
        PlayedBleDevice scale = new PlayedBleDevice("BF800", ADDRESS)
                .service("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", "0000ffe2-0000-1000-8000-00805f9b34fb");
        // Each delete command's third byte is collected here, so the waits and asserts can follow
        // which measurements the app removed.
        List<Integer> deleted = new ArrayList<>();
        scale.answer("0000ffe1-0000-1000-8000-00805f9b34fb", command -> {
            List<byte[]> frames = new ArrayList<>();
            // Masking gives the unsigned value: byte 0xF7 is -9 as a signed byte, and & 0xFF turns
            // it into 247 so it equals the int literal.
            int c = command[0] & 0xFF;
            if (c == 0xF6) {
                frames.add(bytes(0xF6, 0x01, 0x20));
            } else if (c == 0xF7 && command[1] == 0x46) {
                // measurement 5: 2020-09-13 12:26:40 UTC, 80.0 kg; measurement 6: an hour later, 62.5 kg
                frames.add(bytes(0xF7, 0x47, 2, 1, 5, 0x5F, 0x5E, 0x10, 0x00, 0x06, 0x40, 0x01, 0xF4));
                frames.add(bytes(0xF7, 0x47, 2, 2, 6, 0x5F, 0x5E, 0x1E, 0x10, 0x04, 0xE2, 0x01, 0xF4));
            } else if (c == 0xF7 && command[1] == 0x4B && command[18] == 5) {
                // measurement 5 assigned to the user: sent back with its composition
                frames.add(bytes(0xF7, 0x4C, 2, 0x01, 0x5F, 0x5E, 0x10, 0x00, 0x06, 0x40, 0x01, 0xF4, 0x00, 0xDF, 0x02));
                frames.add(bytes(0xF7, 0x4C, 2, 0x02, 0x26, 0x01, 0x81, 0x00, 0x40, 0x06, 0x72, 0x08, 0x98, 0x00, 0xF1));
            } else if (c == 0xF7 && command[1] == 0x49) {
                // The cast keeps the byte's signed value, which matches the small indexes used
                // here.
                deleted.add((int) command[2]);
                // Every delete gets one acknowledgement frame that echoes the 0x49 command byte.
                frames.add(bytes(0xF7, 0xF0, 0x49, 0x00));
            }
            // A command matching no branch gets an empty list, and so no answer.
            return frames;
        });

        // Pulled to refresh, the dashboard searches; the paired scale (two unknown measurements
        // in its advertisement) is connected.
        dashboard.initiateScanProcessOnResume();
        // The advertisement is repeated on every pass of the wait, so it is seen whenever the
        // dashboard's scan is running; the wait stops once a connection is attempted.
        waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '8', '0', '0', 3, 0x03, 0x12, 0xFE), -50);
            return scale.isConnecting();
        }, 5_000);
        // waitFor returns quietly on timeout, so each wait is followed by an assert that fails the
        // test.
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
        // The wait follows the library's static connected flag, not a UI state.
        waitFor(() -> com.dalnenor.bleapi.BleConstants.mIsScaleConnected, 2_000);

        // The unknown measurements of the scale's settings.
        dashboard.pushFrg(ScaleUnkownMeasurementFragment.getInstance(dashboard, null, new android.os.Bundle()), null, true);
        // The fragment is found by its simple class name as tag, and the list is taken from that
        // fragment's own view.
        RecyclerView list = dashboard.getSupportFragmentManager().findFragmentByTag(ScaleUnkownMeasurementFragment.class.getSimpleName())
                .requireView().findViewById(R.id.rvUnknownMeasurement);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 5_000);
        assertEquals(2, list.getAdapter().getItemCount());

        // The first (80.0 kg) is assigned to the user.
        row(list, 0).performClick();
        dialogButton(dashboard, R.id.tv_assign).performClick();
        // Assigning ends with a delete of measurement 5, which is what this wait detects.
        waitFor(() -> deleted.size() == 1, 5_000);
        assertEquals("[80.0]", storedWeights().toString());
        assertEquals("[5]", deleted.toString());
        // The assigned row leaves the list, leaving only measurement 6.
        assertEquals(1, list.getAdapter().getItemCount());

        // The other is deleted.
        row(list, 0).performClick();
        dialogButton(dashboard, R.id.tv_delete).performClick();
        // Waiting for both conditions covers the delete reply and the list refresh arriving in
        // either order.
        waitFor(() -> deleted.size() == 2 && list.getAdapter().getItemCount() == 0, 5_000);
        assertEquals("[5, 6]", deleted.toString());
        assertEquals(0, list.getAdapter().getItemCount());
        // The delete stores nothing: the one stored weight is still the assigned 80.0.
        assertEquals("[80.0]", storedWeights().toString());
    }

    /**
     * The RecyclerView binds no view holders until it is measured and laid out; the fixed 1000 by
     * 2000 size is enough to bind both rows, so the lookup below finds one.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls the activity's platform fragment manager for up to 2 s for a DialogFragment whose
     * dialog exists; if several match, the last one found wins. If none appears, shown[0] stays
     * null and the lookup throws, which fails the test.
     */
    private static View dialogButton(DashboardActivity dashboard, int id) throws InterruptedException {
        DialogFragment[] shown = new DialogFragment[1];
        waitFor(() -> {
            for (android.app.Fragment fragment : dashboard.getFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    shown[0] = (DialogFragment) fragment;
                }
            }
            return shown[0] != null;
        }, 2_000);
        return shown[0].getDialog().findViewById(id);
    }

    private static List<Double> storedWeights() {
        List<Double> weights = new ArrayList<>();
        // The user id is passed as a string bind argument. The cursor is closed by
        // try-with-resources before the finally block releases the database.
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT WeightKg FROM ScaleMeasurements WHERE UserId = ?", new String[]{"7"})) {
            while (c.moveToNext()) {
                weights.add(c.getDouble(0));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return weights;
    }
}
