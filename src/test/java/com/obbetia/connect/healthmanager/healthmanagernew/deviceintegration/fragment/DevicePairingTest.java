/*
 * Pairs one device per test through the cockpit screens and checks what reaches the database, with
 * the device played by Robolectric shadows of the Bluetooth or NFC adapter. openModel brings a
 * stored guest to the model, tap and tapAndWait step through the setting screens, and connect or
 * readTag then hands the device to the pairing screen. connect installs an interceptor that builds
 * the GATT table when the app dials, feeds a scan result to the app's callbacks and reports the
 * link. notify and disconnect drive the app's callback directly. Almost every step ends by idling
 * the main looper or polling with waitFor, because results come from background tasks posted to
 * it; the After hook waits for those tasks so none runs into the next test.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.ECGDataTransferDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.ECGDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A stored guest pairs a device from the cockpit (Add device, category, model, goal, settings,
 * pairing screen) while the device is played by Robolectric's Bluetooth shadows: it advertises
 * its name, accepts the connection, offers its GATT table and notifies a measurement.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePairingTest {

    /**
     * The client configuration descriptor each characteristic carries, so the app can write it to
     * turn notifications or indications on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private ActivityController<DashboardActivity> dashboardController;
    /**
     * Kept so readTag can deliver a new intent to the running activity and the tap helpers can
     * read its fragment stack.
     */
    private DashboardActivity dashboard;
    /** Whether the system lists the device as connected while its link is up. */
    private boolean listedWhileConnected;
    /**
     * Set in newProcess; connect takes remote devices and scan callbacks from it, and the
     * Bluetooth-off test switches it off.
     */
    private BluetoothAdapter adapter;

    @Before
    public void newProcess() {
        NewProcess.start();
        Context app = RuntimeEnvironment.getApplication();
        // Bluetooth LE and NFC are declared present and switched on, and the runtime permissions
        // granted, so the screens find the hardware ready.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // NfcAdapter.getDefaultAdapter needs the hardware flagged as existing before the adapter
        // can be enabled on the next line.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** The save task a reading started ends, and shows its screen, within its own test, not in the next one. */
    @After
    public void savedDataTaskEnds() throws InterruptedException {
        // Polls until no AsyncTask runs in the shared pool, then idles so whatever those tasks
        // posted is shown before the next test starts.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();
    }

    @Test
    public void aBm57IsPairedAndTheReadingItSendsIsStored() throws InterruptedException {
        openModel(R.string.Common_lbl_BloodPressure, "BM57");
        // tapAndWait waits for the named screen and for its loading tasks to end; tap alone is
        // used where the screen stays.
        tapAndWait(R.id.btnNextBloodPressure, DeviceAddBlutdruckSettingFragment.class);
        tap(R.id.checkUnCheckedUser1);
        tapAndWait(R.id.btnAddInstrumentNext, DeviceAddBlutdruckFragment.class);

        BluetoothGattCharacteristic measurement = characteristic("00002a35-0000-1000-8000-00805f9b34fb");
        BluetoothGatt gatt = connect("BM57", "00:1B:44:11:3A:B7", service("00001810-0000-1000-8000-00805f9b34fb", measurement));
        // The trusted relationship row is written asynchronously, so it is polled first; the
        // assert then fails the test if the poll ran out.
        waitFor(() -> count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'BM57' AND IsTrusted = 1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'BM57' AND IsTrusted = 1"));

        // 120/80 mmHg, 2023-05-07 09:03, pulse 72, the first user's memory (0 on the BM57)
        notify(gatt, measurement, 0x1E, 120, 0, 80, 0, 95, 0, 0xE7, 0x07, 5, 7, 9, 3, 0, 72, 0, 0, 0x04, 0x00);
        // The count is checked only after the disconnect was handled by idle().
        disconnect(gatt);
        assertEquals(1, count("SELECT COUNT(*) FROM Measurements WHERE Systolic = 120 AND Diastolic = 80 AND Pulse = 72"));
    }

    @Test
    public void aPo60IsPairedAndTheMeasurementItSendsIsStored() throws InterruptedException {
        openModel(R.string.Common_lbl_PulseOximeter, "PO60");
        tapAndWait(R.id.btnNextPulsoxy, DeviceAddPulseOxiSettingFragment.class);
        tapAndWait(R.id.btnAddInstrumentNext, DeviceAddBlutdruckFragment.class);

        BluetoothGattCharacteristic command = characteristic("0000ff01-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic data = characteristic("0000ff02-0000-1000-8000-00805f9b34fb");
        BluetoothGatt gatt = connect("PO60", "00:1B:44:11:3A:C1", service("0000ff12-0000-1000-8000-00805f9b34fb", command, data));
        waitFor(() -> count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'PO60' AND IsTrusted = 1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'PO60' AND IsTrusted = 1"));

        // The app has written the time (0x83 ...); the device confirms it, the app asks for the records (0x99 ...).
        assertEquals((byte) 0x83, shadowOf(gatt).getLatestWrittenBytes()[0]);
        notify(gatt, data, 0xF3, 0x00);
        // The records request follows the confirmation after a delay, so the looper clock is moved
        // on 100 ms.
        idleFor(Duration.ofMillis(100));
        assertEquals((byte) 0x99, shadowOf(gatt).getLatestWrittenBytes()[0]);
        // one record in two notifications: 2023-05-07 09:03:00 to 09:05:00, SpO2 99/95/97 %, pulse 80/70/75
        notify(gatt, data, 0, 0, 23, 5, 7, 9, 3, 0, 23, 5, 7, 9, 5, 0, 0, 0, 0, 99, 95, 97);
        notify(gatt, data, 80, 70, 75, 0);
        disconnect(gatt);
        assertEquals(1, count("SELECT COUNT(*) FROM POMeasurements WHERE SPO2AvgVal = 97 AND PulseAvgVal = 75"));
    }

    @Test
    public void anFt95IsPairedAndTheTemperatureItSendsIsStored() throws InterruptedException {
        openModel(R.string.Common_lbl_Temperature, "FT95");
        tapAndWait(R.id.btnNextTemperature, DeviceAddBlutdruckFragment.class);

        BluetoothGattCharacteristic measurement = characteristic("00002a1c-0000-1000-8000-00805f9b34fb");
        BluetoothGatt gatt = connect("FT95", "00:1B:44:11:3A:D2", service("00001809-0000-1000-8000-00805f9b34fb", measurement));
        waitFor(() -> count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'FT95' AND IsTrusted = 1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'FT95' AND IsTrusted = 1"));

        // Celsius, time stamp and type: 37.2 °C on 2023-05-07 09:03:00
        notify(gatt, measurement, 0x06, 0x74, 0x01, 0, 0, 0xE7, 0x07, 5, 7, 9, 3, 0, 2);
        disconnect(gatt);
        assertEquals(1, count("SELECT COUNT(*) FROM TemperatureMeasurements WHERE Celsius = 37.2"));
    }

    @Test
    public void aGl49IsPairedAndTheRecordItSendsIsStored() throws InterruptedException {
        openModel(R.string.Common_lbl_BloodGlucose, "GL49");
        tapAndWait(R.id.btnNextBloodGlucose, DeviceAddBlutdruckSettingFragment.class);
        tap(R.id.checkUnCheckedUser1);
        tapAndWait(R.id.btnAddInstrumentNext, DeviceAddBlutdruckFragment.class);

        BluetoothGattCharacteristic measurement = characteristic("00002a18-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic recordAccess = characteristic("00002a52-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic serialNumber = characteristic("00002a25-0000-1000-8000-00805f9b34fb");
        serialNumber.setValue("GL49SN1");
        // Makes connect list the GL49 as connected in the BluetoothManager while its link is up;
        // no other test sets it.
        listedWhileConnected = true;
        BluetoothGatt gatt = connect("GL49", "00:1B:44:11:3A:E3",
                service("00001808-0000-1000-8000-00805f9b34fb", measurement, characteristic("00002a34-0000-1000-8000-00805f9b34fb"), recordAccess),
                service("0000180a-0000-1000-8000-00805f9b34fb", serialNumber));
        // notifications on, then the serial number is read and all records are asked for (RACP 01 01)
        idleFor(Duration.ofSeconds(3));
        waitFor(() -> count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'GL49' AND IsTrusted = 1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'GL49' AND IsTrusted = 1"));
        // The last value the app wrote to the record access characteristic is the request for all
        // records, both bytes 1.
        assertEquals(1, recordAccess.getValue()[0]);
        assertEquals(1, recordAccess.getValue()[1]);

        // record 5: 120 mg/dL on 2023-04-12 07:30, then the RACP response "success"
        notify(gatt, measurement, 0x10, 5, 0, 0xE7, 0x07, 4, 12, 7, 30, 0, 0x78, 0xB0);
        notify(gatt, recordAccess, 0x06, 0x00, 0x01, 0x01);
        // After the success response, the record stored with the serial number read earlier is
        // counted without a further wait.
        assertEquals(1, count("SELECT COUNT(*) FROM GlucoseMeasurements WHERE SugarLevel_mgdl = 120 AND SerialNumber = 'GL49SN1'"));
    }

    @Test
    public void aBm93IsPairedFromTheEcgCategoryAndTheEcgItSendsIsStored() throws InterruptedException {
        openModel(R.string.Common_lbl_ecg, "BM93");
        tapAndWait(R.id.btnNextEcg, GoalSettingsBloodPressureFragment.class);
        tapAndWait(R.id.btnNextBloodPressure, DeviceAddBlutdruckSettingFragment.class);
        tap(R.id.checkUnCheckedUser1);
        tapAndWait(R.id.btnAddInstrumentNext, DeviceAddBlutdruckFragment.class);

        BluetoothGattCharacteristic data = characteristic("00002a37-0000-1000-8000-00805f9b34fb");
        BluetoothGatt gatt = connect("BM93", "00:1B:44:11:3A:F4", service("0000a000-0000-1000-8000-00805f9b34fb",
                characteristic("00002a36-0000-1000-8000-00805f9b34fb"), data));
        waitFor(() -> count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'BM93' AND IsTrusted = 1") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'BM93' AND IsTrusted = 1"));

        // The connected device's question: transfer the values. The app sets the device's time
        // (command 5/2), the device answers with it, and the app asks for the first user's count (4/5).
        dialog(ECGDataTransferDialogFragment.class).findViewById(R.id.btnTransferValue).performClick();
        idle();
        assertWritten(gatt, 0, 5, 2);
        notify(gatt, data, 0, 5, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertWritten(gatt, 0, 4, 5);
        // one record; its header (4/2 with the index): sequence 1, 2023-05-07 09:03:00, user 1,
        // pulse 72, no pressures, display ok, rhythm and wave form detected
        notify(gatt, data, 0, 4, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        idleFor(Duration.ofMillis(100));
        // The header request carries the record index 0 after the 4/2 command.
        assertWritten(gatt, 0, 4, 2, 0);
        notify(gatt, data, 0, 4, 2, 0, 1, 23, 5, 7, 9, 3, 0, 1, 0, 72, 0, 0, 0, 0, 0, 0x0D);

        // The list of the device's ECG records: download all. Its 8192 bytes come in 32 segments
        // (4/3 with user, sequence and segment), each as 16 notifications of 16 bytes after a
        // 4-byte head; the samples are -2048 to 2047, high byte first.
        dialog(ECGDialogFragment.class).findViewById(R.id.btnDownloadAll).performClick();
        // Each round moves the looper 100 ms for the app's segment request, checks it names user
        // 1, sequence 1 and this segment, then feeds the segment's 16 frames.
        for (int segment = 1; segment <= 32; segment++) {
            idleFor(Duration.ofMillis(100));
            assertWritten(gatt, 0, 4, 3, 1, 1, segment);
            for (int packet = 0; packet < 16; packet++) {
                // Frames are 20 bytes: a zero, the command 4/3, the segment number, then eight
                // samples of two bytes each.
                int[] frame = new int[20];
                frame[1] = 4;
                frame[2] = 3;
                frame[3] = segment;
                for (int i = 0; i < 8; i++) {
                    // Samples count up from −2048 across all frames: segment 1, packet 0, sample 0
                    // gives −2048, and segment 32, packet 15, sample 7 gives (31·16+15)·8+7−2048 =
                    // 2047, so 32·16·8 = 4096 samples make the 8192 bytes.
                    int sample = ((segment - 1) * 16 + packet) * 8 + i - 2048;
                    // The arithmetic shift gives the high byte, so −2048 yields −8 (0xF8 once
                    // cast) and a low byte of 0; bytes() keeps the low eight bits of each.
                    frame[4 + 2 * i] = sample >> 8;
                    frame[5 + 2 * i] = sample;
                }
                notify(gatt, data, frame);
            }
        }
        // The ECG record is stored once all segments arrived; the final query also requires the
        // raw samples in order from −2048 to 2047.
        waitFor(() -> count("SELECT COUNT(*) FROM ECGMeasurements WHERE HeartRateBpm = 72") == 1);
        disconnect(gatt);
        assertEquals(1, count("SELECT COUNT(*) FROM ECGMeasurements WHERE HeartRateBpm = 72 AND IsRhythmDetected = 1"
                + " AND MeasurementTime LIKE '2023-05-07 09:03%' AND UpdatedRawData LIKE '-2048,-2047,-2046,%,2046,2047'"));
    }

    @Test
    public void aBm75IsPairedByNfcAndTheReadingOnItsTagIsStored() throws InterruptedException {
        openModel(R.string.Common_lbl_BloodPressure, "BM75");
        tapAndWait(R.id.btnNextBloodPressure, DeviceAddBlutdruckSettingFragment.class);
        tap(R.id.checkUnCheckedUser1);
        tapAndWait(R.id.btnAddInstrumentNext, DeviceAddBlutdruckFragment.class);

        // 512 blocks of 4 bytes; block 5 counts the records of the two memories, records start at
        // block 8, two blocks each: 2023-05-07 09:03 (year bits split over the first two bytes),
        // 120/80 mmHg, pulse 72
        byte[] memory = filled(512 * 4);
        // Block 5 starts at byte 20; its first byte set to 1 and the others to 0.
        System.arraycopy(bytes(1, 0, 0, 0), 0, memory, 5 * 4, 4);
        // The record fills blocks 8 and 9, bytes 32 to 39; every other byte stays 0xFF from
        // filled.
        System.arraycopy(bytes(0x75, 0x27, 9, 3, 0, 120, 80, 72), 0, memory, 8 * 4, 8);
        // 0x4C is the product code the tag reports in its id and in its system info.
        readTag(0x4C, memory);

        // The reading is polled for first; the pairing row is checked afterwards without a wait of
        // its own.
        waitFor(() -> count("SELECT COUNT(*) FROM Measurements WHERE Systolic = 120 AND Diastolic = 80 AND Pulse = 72") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'BM75' AND IsTrusted = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM Measurements WHERE Systolic = 120 AND Diastolic = 80 AND Pulse = 72"));
    }

    @Test
    public void aGl50EvoIsPairedByNfcAndTheReadingOnItsTagIsStored() throws InterruptedException {
        openModel(R.string.Common_lbl_BloodGlucose, "GL50 evo");
        tapAndWait(R.id.btnNextBloodGlucose, DeviceAddBlutdruckSettingFragment.class);
        tap(R.id.checkUnCheckedUser1);
        tapAndWait(R.id.btnAddInstrumentNext, DeviceAddBlutdruckFragment.class);

        // 1024 blocks; records of 8 BCD bytes from the start: 105 mg/dL on 2023-05-07 09:03,
        // before the meal (2); the serial number at byte 4084
        byte[] memory = filled(1024 * 4);
        // Bytes 0 to 7 are the first record; the BCD digits 01 05 give the 105.
        System.arraycopy(bytes(0x01, 0x05, 0x23, 0x05, 0x07, 0x09, 0x03, 2), 0, memory, 0, 8);
        // 4084 lies inside the 4096 bytes, in block 1021; seven bytes of text, the rest of the
        // block stays 0xFF.
        System.arraycopy("GS12345".getBytes(), 0, memory, 4084, 7);
        readTag(0x5C, memory);

        waitFor(() -> count("SELECT COUNT(*) FROM GlucoseMeasurements WHERE SugarLevel_mgdl = 105") == 1);
        // The model picked as GL50 evo is stored as GL50EVO in the relationship table.
        assertEquals(1, count("SELECT COUNT(*) FROM DeviceClientRelationship WHERE DeviceName = 'GL50EVO' AND IsTrusted = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM GlucoseMeasurements WHERE SugarLevel_mgdl = 105 AND SerialNumber = 'GS12345'"));
    }

    @Test
    public void withBluetoothOffTheModelAsksToSwitchItOn() throws InterruptedException {
        // The adapter is switched off before the model is picked, so picking it must ask for
        // Bluetooth.
        shadowOf(adapter).setEnabled(false);
        openModel(R.string.Common_lbl_BloodPressure, "BM57");

        // getNextStartedActivity takes the intent the dashboard started last.
        Intent prompt = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
    }

    // ---- the screens ----

    /** A stored guest comes back to the dashboard, adds a device, picks the category and the model. */
    private void openModel(int category, String model) throws InterruptedException {
        // The guest row goes straight into the User table before UserActivity starts, so the app
        // finds a stored guest.
        ContentValues guest = new ContentValues();
        guest.put("UserId", 7);
        guest.put("FirstName", "Ada");
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        DatabaseManager.getInstance().openDatabase().insert("User", null, guest);
        DatabaseManager.getInstance().closeDatabase();
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        // The permission popup is marked as shown before Start is tapped.
        new HMSharedPreferences(user).setAppPermissionAuthorisationPopupShown(true);
        user.findViewById(R.id.btnStart).performClick();
        idle();
        // Start opens an alert dialog; its negative button is pressed to go on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        // The dashboard is built from the intent UserActivity started, and setup takes it through
        // create, start and resume.
        dashboardController = Robolectric.buildActivity(DashboardActivity.class, shadowOf(user).getNextStartedActivity()).setup();
        dashboard = dashboardController.get();
        idle();

        tapAndWait(R.id.llAddDevice, DeviceCategoryFragment.class);
        pick(R.id.addDeviceCategorylist, dashboard.getString(category));
        // The model list replaces the category list on top of the fragment stack; picking the
        // model waits for that.
        waitFor(() -> dashboard.frgStack.peek() instanceof DeviceSelectionFragment);
        pick(R.id.lvDeviceCategoryInstrumentSelection, model);
        idle();
    }

    /** Clicks the row of the list on top whose category or model is the given name, once the list has it. */
    private void pick(int listId, String name) throws InterruptedException {
        // The list view is looked up once; its adapter is searched again on each poll.
        ListView list = dashboard.frgStack.peek().requireView().findViewById(listId);
        waitFor(() -> row(list, name) >= 0);
        // the list is filled on a background thread, which then refreshes it on the main thread
        Thread.sleep(100);
        idle();
        // The row is found again after the refresh, since its index may have changed.
        int i = row(list, name);
        assertTrue(name + " is listed", i >= 0);
        // performItemClick needs the row's view, so the adapter makes one without a recycled view.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Returns the index of the first row whose name equals the one given, or −1; a row that is not
     * a category name is read as an instrument.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            String rowName = row instanceof AddDeviceCategoryName ? ((AddDeviceCategoryName) row).getNameDeviceCategory()
                    : ((DeviceCategoryInstrument) row).getDevice().getDeviceName();
            if (name.equals(rowName)) {
                return i;
            }
        }
        return -1;
    }

    private void tap(int id) {
        dashboard.frgStack.peek().requireView().findViewById(id).performClick();
        idle();
    }

    private void tapAndWait(int id, Class<?> next) throws InterruptedException {
        tap(id);
        // the next screen, once the task that loads it has ended and shown its result (a tap before would be undone by it)
        waitFor(() -> next.isInstance(dashboard.frgStack.peek()) && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();
        // The message lists the wanted screen, the one shown and the running tasks, to tell a
        // wrong screen from a task still running.
        assertTrue(next.getSimpleName() + " / " + dashboard.frgStack.peek() + " / " + ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount(), next.isInstance(dashboard.frgStack.peek()));
    }

    /** The view of the dialog fragment of the given class that the dashboard shows. */
    private View dialog(Class<?> type) {
        // The ECG dialogs live in the framework FragmentManager, not in the stack the other
        // screens use; no match fails the test.
        for (android.app.Fragment fragment : dashboard.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    // ---- the device ----

    /** The command the app wrote last starts with the given bytes. */
    private static void assertWritten(BluetoothGatt gatt, int... head) {
        // Only the first head.length bytes are compared, and Arrays.copyOf pads with zeros if the
        // write was shorter; both sides become strings so a failure shows the bytes.
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(java.util.Arrays.toString(bytes(head)), java.util.Arrays.toString(java.util.Arrays.copyOf(written, head.length)));
    }

    private static BluetoothGattCharacteristic characteristic(String uuid) {
        // Every characteristic allows notify, indicate, read and write, so one helper serves every
        // device's table.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                        | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /**
     * The device advertises its name; when the app connects, it offers its services and accepts
     * the connection.
     */
    private BluetoothGatt connect(String name, String address, BluetoothGattService... services) {
        // The shadow device gets its name and the bonded state before any scan result carries it
        // to the app.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        AtomicReference<BluetoothGatt> connection = new AtomicReference<>();
        // Runs when the app calls connectGatt: the services become discoverable, notifications are
        // allowed on each characteristic, and the GATT is kept for the test.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    shadowOf(gatt).allowCharacteristicNotification(characteristic);
                }
            }
            connection.set(gatt);
            if (listedWhileConnected) {
                shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                        .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, gatt.getDevice());
            }
        });
        byte[] nameBytes = name.getBytes();
        byte[] advertisement = new byte[nameBytes.length + 2];
        // A single complete-local-name field: length byte (name plus type byte), type 0x09, then
        // the name; for BM57 that is 5, 0x09 and four letters.
        advertisement[0] = (byte) (nameBytes.length + 1);
        advertisement[1] = 0x09;
        System.arraycopy(nameBytes, 0, advertisement, 2, nameBytes.length);
        // RSSI −50 and timestamp 0.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0);
        // The result goes to every scan callback the app has registered, as the system would do
        // for a matching scan.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // idle lets the app handle the result and connect; if it never calls connectGatt the
        // interceptor does not run and the assert fails.
        idle();
        assertTrue(name + " is connected", connection.get() != null);
        // The link is then reported up, and one second of looper time lets discovery and the
        // descriptor writes run.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idleFor(Duration.ofSeconds(1));
        return connection.get();
    }

    private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int... values) {
        characteristic.setValue(bytes(values));
        // The app's callback is called directly and synchronously with the new value, then the
        // main looper is drained so the work it posted runs.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        idle();
    }

    private void disconnect(BluetoothGatt gatt) {
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    /**
     * The phone reads an NFC tag (ISO 15693, STMicroelectronics, the given product code) holding
     * the given memory: the pairing screen has armed foreground dispatch, which delivers the tag
     * to the activity in front.
     */
    private void readTag(int product, byte[] memory) {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(dashboard);
        // Foreground dispatch must have been enabled by the dashboard, or the tag would have no
        // route to it.
        assertEquals(dashboard, shadowOf(nfc).getEnabledActivity());
        // A dynamic proxy plays the NFC service behind the Tag: transceive is answered from the
        // memory, presence checks say yes, and any other method returns 0, false or null by its
        // return type.
        INfcTag tagService = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer((byte[]) args[1], product, memory));
                        case "isTagUpToDate":
                        case "isPresent":
                            return true;
                        default:
                            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // technology 5 is NfcV
        Tag tag = new Tag(bytes(1, 2, 3, 4, product, 2, 0xE0, 0), new int[]{5}, new Bundle[]{new Bundle()}, 1, 0L, tagService);
        // Robolectric's shadow of the tag technologies only flags connect(); the NFC service
        // would mark the technology connected, which transceive() checks
        tag.setConnectedTechnology(5);
        // The intent saved in the pending intent given to foreground dispatch, now with the
        // tag-discovered action and the tag.
        Intent intent = new Intent(shadowOf(shadowOf(nfc).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // newIntent delivers it to the running dashboard as a new intent.
        dashboardController.newIntent(intent);
        idle();
    }

    /** The tag's answer to Get System Info (0x2B) and Read Multiple Blocks (0x23), two-byte addressed. */
    private static byte[] answer(byte[] command, int product, byte[] memory) {
        // Four-byte blocks, so 512 blocks for the BM75 memory and 1024 for the GL50 evo.
        int blocks = memory.length / 4;
        // command[1] is the command code after the flags byte.
        if (command[1] == 0x2B) {
            // The block count is sent as count minus one, low byte first: 512 gives 0xFF, 1 and
            // 1024 gives 0xFF, 3; the product code and id bytes match the tag's.
            return bytes(0, 0x0F, 1, 2, 3, 4, 5, product, 2, 0xE0, 0, 0, (blocks - 1) & 0xFF, (blocks - 1) >> 8, 3, 0);
        }
        // The start block is two bytes little endian and the next byte is the block count minus
        // one; e.g. 08 00 01 reads blocks 8 and 9, bytes 32 to 39, after a leading status byte
        // left at 0.
        int start = (command[2] & 0xFF) | (command[3] & 0xFF) << 8;
        int count = (command[4] & 0xFF) + 1;
        byte[] answer = new byte[1 + count * 4];
        System.arraycopy(memory, start * 4, answer, 1, count * 4);
        return answer;
    }

    private static byte[] filled(int length) {
        byte[] memory = new byte[length];
        // Every byte not copied in stays 0xFF.
        java.util.Arrays.fill(memory, (byte) 0xFF);
        return memory;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only each int's low byte is kept, so 0xE7 and −25 give the same byte and values
            // above 255 wrap.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    // ---- helpers ----

    private static int count(String sql) {
        // Opens and closes the shared database around each query; returns 0 when the cursor has no
        // row.
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls of 50 ms, about ten seconds, with the main looper idled in between; it
        // returns quietly on time-out, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs everything due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        // Moves the looper's clock on, running the delayed posts that fall due within the
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
