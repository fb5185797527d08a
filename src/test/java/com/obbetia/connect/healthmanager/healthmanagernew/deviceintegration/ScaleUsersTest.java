/*
 * Tests adding a BF800 scale from the cockpit, end to end, with the scale played through the
 * Bluetooth shadows. First the instruction screen's search rounds run with the scale out of reach,
 * and the test checks that exactly one not-found dialog appears. Then the scale advertises until
 * the app connects, the first listed scale user is picked and confirmed, and measurement frames
 * are queued for the next connection. Timing is driven by waitFor, which moves the main looper's
 * clock in 50 ms steps, and by idle, which runs only what is already due.
 * storedGuestOnTheDashboard, waitFor and idle are also used by ScaleUnknownMeasurementsTest.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnenor.bleapi.BleUtilities;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DeviceCategoryListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.ScaleNotFoundDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.BF800InstructionScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddScaleFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A BF800 scale (paired before, played through the Bluetooth shadows) is added from the cockpit:
 * not in reach at first, it is reported not found; found then, it lists its users, the user picks
 * one, and the measurement the scale then sends is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleUsersTest {

    /**
     * The name serves three uses: the trusted-list entry, the row text clickItemHolding matches,
     * and the name spelled out in the advertisement.
     */
    private static final String SCALE = "BF800";
    /**
     * This address differs from the one in the unknown-measurement test.
     */
    private static final String ADDRESS = "00:11:22:33:44:80";

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aBf800ListsItsUsersAndTheMeasurementOfThePickedOneIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        BleUtilities.addDeviceToTrustedList(app, SCALE, ADDRESS);
        DashboardActivity dashboard = storedGuestOnTheDashboard();

        PlayedBleDevice scale = new PlayedBleDevice(SCALE, ADDRESS)
                .service("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", "0000ffe2-0000-1000-8000-00805f9b34fb");
        // The list starts empty, so on the first connection the 0xF6 answer sends only the ready
        // frame. Frames added later are sent after the ready frame on the next connection.
        List<byte[]> measurement = new ArrayList<>();
        scale.answer("0000ffe1-0000-1000-8000-00805f9b34fb", command -> {
            List<byte[]> frames = new ArrayList<>();
            int c = command[0] & 0xFF;
            if (c == 0xF6) {
                frames.add(bytes(0xF6, 0x01, 0x20));   // interface ready
                frames.addAll(measurement);
            } else if (c == 0xF7 && command[1] == 0x33) {
                // two users: uuid 1001 "ADA", uuid 1002 "BOB"
                frames.add(bytes(0xF7, 0xF0, 0x33, 0x00, 2, 8));
                frames.add(bytes(0xF7, 0x34, 2, 1, 0, 0, 0, 0, 0, 0, 0x03, 0xE9, 'A', 'D', 'A'));
                frames.add(bytes(0xF7, 0x34, 2, 2, 0, 0, 0, 0, 0, 0, 0x03, 0xEA, 'B', 'O', 'B'));
            } else if (c == 0xF7 && command[1] == 0x36) {
                // info of the user asked for: born 1990-04-12 (ADA) or 1985-11-02 (BOB), 170 cm
                boolean ada = command[9] == (byte) 0xE9;
                frames.add(ada ? bytes(0xF7, 0xF0, 0x36, 0, 'A', 'D', 'A', 90, 4, 12, 170, 0x03)
                        : bytes(0xF7, 0xF0, 0x36, 0, 'B', 'O', 'B', 85, 11, 2, 182, 0x82));
            }
            return frames;
        });

        // Cockpit, Add device, the scales, BF800: its instruction screen searches.
        dashboard.findViewById(R.id.llAddDevice).performClick();
        idle();
        ListView categories = dashboard.findViewById(R.id.addDeviceCategorylist);
        // The same model name picks first the category and then the model row.
        clickItemHolding(categories, SCALE);
        ListView models = dashboard.findViewById(R.id.lvDeviceCategoryInstrumentSelection);
        clickItemHolding(models, SCALE);
        assertTrue(dashboard.isCurrentFragment(BF800InstructionScreenFragment.class.getSimpleName()));

        // Out of reach for the screen's first search round (every 30 s): the not-found dialog shows, and
        // stays the one dialog through the next round.
        waitFor(() -> notFoundDialogs(dashboard).size() > 0, 40_000);
        // This wait is meant to run out: a second dialog must not appear within the next round,
        // and the assert below checks that.
        waitFor(() -> notFoundDialogs(dashboard).size() > 1, 31_000);
        assertEquals(1, notFoundDialogs(dashboard).size());
        // OK: the dialog closes and the screen searches on.
        notFoundDialogs(dashboard).get(0).getView().findViewById(R.id.btn_scalenotfound_ok).performClick();
        idle();
        assertEquals(0, notFoundDialogs(dashboard).size());

        // The scale advertises (paired, no pairing bit); the screen connects the trusted scale in
        // range on its next round (every 30 s).
        waitFor(() -> {
            // The advertisement is repeated on each pass until the screen's next round tries to
            // connect.
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '8', '0', '0', 3, 0x03, 0x00, 0xFE), -50);
            return scale.isConnecting();
        }, 40_000);
        scale.acceptConnection();
        waitFor(() -> dashboard.isCurrentFragment(DeviceAddScaleFragment.class.getSimpleName()), 5_000);
        assertTrue(dashboard.isCurrentFragment(DeviceAddScaleFragment.class.getSimpleName()));

        // Both users are listed once their info is in; the user picks ADA and confirms.
        RecyclerView users = dashboard.findViewById(R.id.rvScaleUser);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 2, 5_000);
        assertEquals(2, users.getAdapter().getItemCount());

        // This second lookup is scoped to DeviceAddScaleFragment's own view, and it is the list
        // that is laid out and clicked.
        RecyclerView shown = dashboard.getSupportFragmentManager().findFragmentByTag(DeviceAddScaleFragment.class.getSimpleName())
                .requireView().findViewById(R.id.rvScaleUser);
        waitFor(() -> shown.getAdapter().getItemCount() == 2, 5_000);
        shown.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1000, 2000);
        // Row 0 is the user with uuid 1001, as the assert below confirms after the confirm button.
        shown.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The picked user is confirmed through the positive button of the most recent AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1001L, Constants.currentBF800User.getUuid());

        // The scale overview opens and searches; the scale, connected again, sends ADA's
        // measurement (uuid 1001, 2020-09-13, 75.5 kg), which is stored for the user.
        measurement.add(bytes(0xF7, 0x59, 0x03, 0x01, 0x00, 0, 0, 0, 0, 0, 0, 0x03, 0xE9, 0, 0));
        measurement.add(bytes(0xF7, 0x59, 0x03, 0x02, 0x5F, 0x5E, 0x10, 0x00, 0x05, 0xE6, 0x01, 0xF4, 0x00, 0xDF, 0x02));
        measurement.add(bytes(0xF7, 0x59, 0x03, 0x03, 0x26, 0x01, 0x81, 0x00, 0x40, 0x06, 0x72, 0x08, 0x98, 0x00, 0xF1));
        waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '8', '0', '0', 3, 0x03, 0x00, 0xFE), -50);
            return scale.isConnecting();
        }, 10_000);
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
        // The weight is read for user 7, the guest, since the measurement is stored under the app
        // user, not the scale user.
        waitFor(() -> storedWeights().size() > 0, 5_000);
        assertEquals("[75.5]", storedWeights().toString());
    }

    /** The not-found dialogs the screen has added. */
    private static List<ScaleNotFoundDialog> notFoundDialogs(DashboardActivity dashboard) {
        // Returning every match, not just the first, lets the test detect a second dialog.
        List<ScaleNotFoundDialog> dialogs = new ArrayList<>();
        for (android.app.Fragment fragment : dashboard.getFragmentManager().getFragments()) {
            if (fragment instanceof ScaleNotFoundDialog) {
                dialogs.add((ScaleNotFoundDialog) fragment);
            }
        }
        return dialogs;
    }

    /** The weights stored for the guest (user 7). */
    private static List<Double> storedWeights() {
        List<Double> weights = new ArrayList<>();
        // The cursor closes before the finally block releases the database.
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT WeightKg FROM ScaleMeasurements WHERE UserId = ?", new String[]{"7"})) {
            while (c.moveToNext()) {
                weights.add(c.getDouble(0));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return weights;
    }

    /**
     * Waits for items, then clicks the first row that holds the model and runs the posted work. An
     * instrument row must match its device name exactly; any other row matches if its text
     * contains the model, or else through holdsModel. Every row's text is collected for the
     * failure message.
     */
    private static void clickItemHolding(ListView list, String model) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5_000);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            seen.append(list.getAdapter().getItem(i)).append(' ');
            Object item = list.getAdapter().getItem(i);
            boolean holds = item instanceof DeviceCategoryInstrument
                    ? model.equals(((DeviceCategoryInstrument) item).getDevice().getDeviceName())
                    : item.toString().contains(model) || holdsModel(item, model);
            if (holds) {
                // No view is passed; the position doubles as the row id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + model + " in " + seen);
    }

    /**
     * Any item that reaches here is cast to AddDeviceCategoryName, so a row of another type would
     * throw.
     */
    private static boolean holdsModel(Object category, String model) {
        for (Object instrument : ((com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName) category).getDeviceInstruments()) {
            if (model.equals(((DeviceCategoryInstrument) instrument).getDevice().getDeviceName())) {
                return true;
            }
        }
        return false;
    }

    /** A stored guest with a weight goal logs in and lands on the dashboard's cockpit. */
    static DashboardActivity storedGuestOnTheDashboard() throws InterruptedException {
        // The guest row and a scale goal are written directly before the UserActivity is built, so
        // they are present when it starts.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues guest = new ContentValues();
        guest.put("UserId", 7);
        guest.put("FirstName", "Ada");
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        db.insert("User", null, guest);
        ContentValues goal = new ContentValues();
        goal.put("UserId", 7);
        goal.put("DeviceClass", "Scale");
        goal.put("Goal", 70);
        goal.put("StartDate", "2020-01-01 00:00:00");
        db.insert("GoalSettings", null, goal);
        // The database is released before the activity is built.
        DatabaseManager.getInstance().closeDatabase();

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        // The flag is set before Start is clicked.
        new HMSharedPreferences(user).setAppPermissionAuthorisationPopupShown(true);
        user.findViewById(R.id.btnStart).performClick();
        idle();
        // The negative button of the dialog opened by Start is pressed, which leads to the next
        // activity being started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null, 10_000);
        Intent next = shadowOf(user).getNextStartedActivity();
        // Building the dashboard from the captured intent passes on whatever extras the
        // UserActivity put in it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        idle();
        return dashboard;
    }

    /**
     * Returns normally even when time runs out. The deadline is in wall-clock time, and each pass
     * sleeps 50 ms and moves the looper 50 ms, so a 40_000 ms wait allows about 800 passes and
     * about 40 s of looper time.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // delayed work of the app (its 100 ms write delays, say) falls due as time passes
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /**
     * Runs only tasks already due, without moving the looper clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
