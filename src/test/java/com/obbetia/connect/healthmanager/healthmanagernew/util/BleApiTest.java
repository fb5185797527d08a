package com.obbetia.connect.healthmanager.healthmanagernew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;
import com.dalnenor.bleapi.events.GL50TransferCompleted;
import com.dalnenor.bleapi.events.BloodPressureDeviceDisconnected;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The façade turns the BluetoothLeApi callbacks of a transfer into stored measurements and events.
 */
@RunWith(RobolectricTestRunner.class)
public class BleApiTest {

    private Context context;
    private BleApi bleApi;
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onBloodPressureDeviceDisconnected(BloodPressureDeviceDisconnected event) {
        events.add(event);
    }

    @Subscribe
    public void onGlucoseTransferCompleted(GL50TransferCompleted event) {
        events.add(event);
    }

    @Subscribe
    public void onLiveWeight(GetLiveWeight event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        DatabaseManager.initializeInstance(new DatabaseHelper(context));
        bleApi = BleApi.getInstance(context);
        BleApi.registerForNotifications(this);
    }

    @After
    public void tearDown() {
        BleApi.unRegisterForNotifications(this);
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void bloodPressureSessionIsStoredOnDisconnectAndAgainNotTwice() {
        Constants.USER_ID = 1;
        Constants.currentBm57User = new DeviceClientDetails();
        Constants.currentBm57User.setUuid(3);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("BM57");

        bleApi.onBpDeviceDisconnected(device, readings());
        bleApi.onBpDeviceDisconnected(device, readings());

        assertEquals(2, events.size());
        assertEquals(1, ((BloodPressureDeviceDisconnected) events.get(0)).getInsertedRecordsCounts());
        assertEquals(0, ((BloodPressureDeviceDisconnected) events.get(1)).getInsertedRecordsCounts());
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT Systolic, Diastolic, Pulse FROM Measurements WHERE UserId = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(128, c.getInt(0));
            assertEquals(84, c.getInt(1));
            assertEquals(66, c.getInt(2));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void glucoseRecordsAreStoredWithTheMealMarkingOfTheirContextRecord() {
        Constants.USER_ID = 1;
        Constants.GL50DeviceConfiguration = new DeviceClientRelationship();
        Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50.getValue());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("GL50");
        GlucoseMeasurements measurement = new GlucoseMeasurements();
        measurement.setSequenceNumber(5);
        measurement.setSugarLevelMgDL(120);
        measurement.setSugarLevelMMOLL(6.7);
        measurement.setMeasurementDate(new Date(1690000000000L));
        measurement.setMeasurementTimeWithDate(new Date(1690000000000L));
        measurement.setSerialNumber("SN1");
        HashMap<Integer, GlucoseMeasurements> records = new HashMap<>();
        records.put(5, measurement);
        HashMap<Integer, Integer> contexts = new HashMap<>();
        contexts.put(5, GlucoseMealTiming.POST.getMealTiming());

        bleApi.onGlucoseDataTransferCompleted(device, true, records, contexts, true);

        assertEquals(1, ((GL50TransferCompleted) events.get(0)).getInsertedRecordsCounts());
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT Marking FROM GlucoseMeasurements WHERE UserId = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(GlucoseMealTiming.POST.getMealTiming(), c.getInt(0));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void liveWeightIsFixedOnlyWhenTheScaleSaysItIsStable() {
        bleApi.didGetLiveWeight(71.5, true);
        bleApi.didGetLiveWeight(71.6, false);

        assertEquals(false, ((GetLiveWeight) events.get(0)).isFixed());
        assertEquals(true, ((GetLiveWeight) events.get(1)).isFixed());
        assertEquals(71.6, ((GetLiveWeight) events.get(1)).getWeight(), 0.001);
    }

    private static ArrayList<BloodPressureMeasurement> readings() {
        BloodPressureMeasurement m = new BloodPressureMeasurement();
        m.setSystolic(128);
        m.setDiastolic(84);
        m.setPulse(66);
        m.setUserOnMemory(0);
        m.setMeasurementDate(new Date(1690000000000L));
        ArrayList<BloodPressureMeasurement> list = new ArrayList<>();
        list.add(m);
        return list;
    }
}
