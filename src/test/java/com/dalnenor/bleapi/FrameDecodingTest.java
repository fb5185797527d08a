/*
 * Robolectric tests that feed hand-built byte frames to the blood pressure, glucose, scale and
 * activity tracker decoders. They check the values left in BluetoothLeApi's public collections or
 * passed to callback interfaces. setUp reports Bluetooth LE as present and the adapter as on
 * before building a fresh BluetoothLeApi, which the decoders write into. Callbacks are captured
 * with dynamic proxies that record the arguments of the methods the test names.
 */
package com.dalnenor.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dalnenor.bleapi.enums.GlucoseMealTiming;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The frame decoders a transfer rests on, per device family, fed with bytes laid out as each
 * decoder reads them; the results are taken where BluetoothLeApi collects them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameDecodingTest {

    private Context context;
    private BluetoothLeApi api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Set before BluetoothLeApi is built, so its construction runs with LE reported and the
        // adapter switched on.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // One empty list serves for all seven list arguments.
        ArrayList<String> none = new ArrayList<>();
        api = new BluetoothLeApi(context, none, none, none, none, none, none, none);
    }

    /**
     * Takes ints so frames can be written with values above 127; the cast keeps the low 8 bits,
     * turning 0xE7 into -25.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void bloodPressureRecordWithTimeStampPulseUserAndStatus() {
        BloodPressureUtilities utilities = new BloodPressureUtilities(api);
        utilities.setMyContext(context);
        // flags: mmHg, time stamp, pulse, user, status; 120/80 (MAP 95), 2023-05-07 09:03:00,
        // pulse 72, user 1, status bit 2 = irregular heartbeat
        utilities.parseData(null, bytes(0x1E, 120, 0, 80, 0, 95, 0, 0xE7, 0x07, 5, 7, 9, 3, 0, 72, 0, 1, 0x04, 0x00), "BM57");

        // setUp builds a new api for each test, so this one frame must yield exactly one record.
        assertEquals(1, api.bloodPressureMeasurements.size());
        BloodPressureMeasurement m = api.bloodPressureMeasurements.get(0);
        assertEquals(120, m.getSystolic());
        assertEquals(80, m.getDiastolic());
        assertEquals(72, m.getPulse());
        // The year comes as two bytes, low byte first (0xE7, 0x07), followed by month, day, hour,
        // minute and second bytes.
        assertEquals("2023-05-07 09:03:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(m.getMeasurementDate()));
        assertTrue(m.isHeartRhythmDisorder());
        // No other status bit is set in 0x0004, so this flag must stay off.
        assertFalse(m.isRestingIndicator());
    }

    @Test
    public void bloodPressureInKiloPascalIsConvertedToMillimetresOfMercury() {
        BloodPressureUtilities utilities = new BloodPressureUtilities(api);
        utilities.setMyContext(context);
        // flags bit 0: kPa; 16 kPa and 10.67 kPa (raw 16 / 11) give 120 / 82 mmHg, truncated
        utilities.parseData(null, bytes(0x01, 16, 0, 11, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 60, 0, 1, 0x00), "BM57");

        // Integer expectations require whole mmHg values; only the two pressures of this frame are
        // checked.
        BloodPressureMeasurement m = api.bloodPressureMeasurements.get(0);
        assertEquals(120, m.getSystolic());
        assertEquals(82, m.getDiastolic());
    }

    @Test
    public void glucoseRecordAndItsMealContextAreJoinedBySequenceNumber() {
        GlucoseUtilities utilities = new GlucoseUtilities(api);
        utilities.setMyContext(context);
        // flags: context follows, mg/dL; sequence 5; 2023-04-12 07:30:00; SFLOAT 120 (exponent nibble B)
        utilities.parseGlucoseMeasurementData(null, bytes(0x10, 5, 0, 0xE7, 0x07, 4, 12, 7, 30, 0, 0x78, 0xB0), "SN1");
        // context: meal present, sequence 5, meal 1 = before the meal
        utilities.parseGlucoseMeasurementContextData(null, bytes(0x02, 5, 0, 1));

        // Looked up by sequence number 5, the key the context frame also carries, which is how the
        // two frames are joined.
        GlucoseMeasurements m = api.glucoseMeasurementsList.get(5);
        assertNotNull(m);
        assertEquals(120.0, m.getSugarLevelMgDL(), 0.001);
        // 120 mg/dL is about 6.67 mmol/L, so expecting 6.7 within 0.001 requires the value to be
        // rounded to one decimal.
        assertEquals(6.7, m.getSugarLevelMMOLL(), 0.001);
        assertEquals("2023-04-12 07:30:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(m.getMeasurementDate()));
        assertEquals("SN1", m.getSerialNumber());
        // Meal byte 1 of the context frame is stored under the same sequence number as the PRE
        // timing value.
        assertEquals(Integer.valueOf(GlucoseMealTiming.PRE.getMealTiming()), api.glucoseMeasurementContextMap.get(5));
    }

    @Test
    public void glucoseInMolPerLitreWithTimeOffsetIsReadAfterTheOffset() {
        GlucoseUtilities utilities = new GlucoseUtilities(api);
        utilities.setMyContext(context);
        // flags: time offset, type/location, mol/L; sequence 9; offset 0; 0.0065 mol/L (65, exponent -4)
        utilities.parseGlucoseMeasurementData(null, bytes(0x07, 9, 0, 0xE7, 0x07, 4, 12, 7, 30, 0, 0, 0, 0x41, 0xC0, 0x11), "SN1");

        GlucoseMeasurements m = api.glucoseMeasurementsList.get(9);
        // 0x41, 0xC0 read low byte first are 0xC041: mantissa 65, exponent -4, so 0.0065 mol/L or
        // 6.5 mmol/L. Reading two bytes earlier would hit the zero offset, so this fails if the
        // offset is not skipped.
        assertEquals(6.5, m.getSugarLevelMMOLL(), 0.001);
    }

    @Test
    public void glucoseWithStatusButNoTimeOffsetIsReadRightAfterTheBaseTime() {
        GlucoseUtilities utilities = new GlucoseUtilities(api);
        utilities.setMyContext(context);
        // flags: type/location, status, mg/dL; sequence 6; no time offset; SFLOAT 120; type/location; status 0
        utilities.parseGlucoseMeasurementData(null, bytes(0x0A, 6, 0, 0xE7, 0x07, 4, 12, 7, 30, 0, 0x78, 0xB0, 0x11, 0, 0), "SN1");

        // The status flag must not shift the value; the status bytes come last, after type and
        // location.
        assertEquals(120.0, api.glucoseMeasurementsList.get(6).getSugarLevelMgDL(), 0.001);
    }

    @Test
    public void scaleMeasurementInThreeFramesReachesTheCallback() {
        final List<Object[]> calls = new ArrayList<>();
        // Records only didFinishMeasurementOnTimestamp; every call returns null.
        com.dalnenor.bleapi.interfaces.BleScaleCallbacks callbacks = recorder(com.dalnenor.bleapi.interfaces.BleScaleCallbacks.class, "didFinishMeasurementOnTimestamp", calls);
        ScaleUtilities utilities = new ScaleUtilities(api, null, callbacks);

        // part 1: status 0, user UUID 7
        utilities.parseData(null, bytes(0xF7, 0x59, 0x03, 0x01, 0x00, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0), (byte) 0);
        // part 2: time stamp 1600000000 s, weight 75.5 kg (1510 / 20), impedance 500, fat 22.3 %, water high byte
        utilities.parseData(null, bytes(0xF7, 0x59, 0x03, 0x02, 0x5F, 0x5E, 0x10, 0x00, 0x05, 0xE6, 0x01, 0xF4, 0x00, 0xDF, 0x02), (byte) 0);
        // Nothing is reported before part 3 completes the record, and the water value is split
        // over parts 2 and 3.
        assertTrue(calls.isEmpty());
        // part 3: water 55.0 % (0x0226), muscle 38.5 %, bone 3.2 kg (64 / 20), BMR 1650, AMR 2200, BMI 24.1
        utilities.parseData(null, bytes(0xF7, 0x59, 0x03, 0x03, 0x26, 0x01, 0x81, 0x00, 0x40, 0x06, 0x72, 0x08, 0x98, 0x00, 0xF1), (byte) 0);

        // Multi-byte fields are high byte first. 0x5F5E1000 is 1600000000 s, reported in
        // milliseconds. 0x05E6 is 1510, and 1510 / 20 gives 75.5 kg. 0x00DF is 223, which gives
        // 22.3 %. 0x0226 is 550, which gives 55.0 %.
        assertEquals(1, calls.size());
        Object[] a = calls.get(0);
        // The argument order is time, weight, impedance, BMI, fat, water, muscle, bone, BMR, AMR,
        // user id. Comparing boxed values also checks their types, so a Long impedance would not
        // equal 500, and the user id must be a Long.
        assertEquals(1600000000000L, a[0]);
        assertEquals(75.5, (Double) a[1], 0.001);
        assertEquals(500, a[2]);
        assertEquals(24.1f, (Float) a[3], 0.001f);
        assertEquals(22.3f, (Float) a[4], 0.001f);
        assertEquals(55.0f, (Float) a[5], 0.001f);
        assertEquals(38.5f, (Float) a[6], 0.001f);
        // 0x0040 is 64, and 64 / 20 gives 3.2 kg. 0x0672 and 0x0898 are 1650 and 2200, and 0x00F1
        // is 241, which gives a BMI of 24.1.
        assertEquals(3.2f, (Float) a[7], 0.001f);
        assertEquals(1650, a[8]);
        assertEquals(2200, a[9]);
        assertEquals(7L, a[10]);
    }

    @Test
    public void trackerDailyCountsStepRowsAndSleepSamples() {
        final List<Object[]> today = new ArrayList<>();
        final List<Object[]> steps = new ArrayList<>();
        final List<Object[]> sleep = new ArrayList<>();
        // Records three callbacks. The sleep map is copied when the call is made, so later changes
        // to the passed map cannot alter what is checked.
        BleActivitySensorCallBacks callbacks = (BleActivitySensorCallBacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BleActivitySensorCallBacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("didGetActivityDataForToday")) today.add(args);
                    if (method.getName().equals("didGetStepData")) steps.add(args);
                    if (method.getName().equals("didGetSleepMeasurements")) sleep.add(new Object[]{new HashMap<>((Map<?, ?>) args[0])});
                    return null;
                });
        ActivitySensorUtilities utilities = new ActivitySensorUtilities(api, callbacks);
        utilities.setMyContext(context);

        // user settings: status, 22:15, -, -, 2 step days, 3 sleep samples (0x0003 as byte 6 low, 7 high)
        utilities.parseActivityUserSettingsData(bytes(1, 22, 15, 0, 0, 2, 3, 0));
        // These counts are what later transfers are measured against: the sleep transfer below is
        // complete once 3 samples have arrived.
        assertEquals(2, today.get(0)[1]);
        assertEquals(3, today.get(0)[2]);

        // step row 1: 16 bytes after the key byte
        utilities.parseActivityHistoryData(bytes(1, 0x10, 0x27, 0, 0, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));
        byte[][] table = (byte[][]) steps.get(0)[0];
        // Key byte 1 selects row 1 of the step table, and the 16 bytes after it are stored in that
        // row unchanged.
        assertEquals(0x10, table[1][0]);
        assertEquals(0x27, table[1][1]);
        assertEquals(16, table[1][15]);

        // sleep: the start time is fixed first, then one packet from offset 0 holding 3 samples;
        // offset + samples = 3 sleep samples announced, so the transfer completes
        utilities.getSleepForParticularTime(0);
        utilities.parseActivityHistoryData(bytes(0x80, 0, 2, 1, 0));
        // One packet reaching the announced count produces exactly one report.
        assertEquals(1, sleep.size());
        Map<?, ?> days = (Map<?, ?>) sleep.get(0)[0];
        int samples = 0;
        // Samples are grouped by day in the report, so the total is summed over all days whatever
        // the split.
        for (Object day : days.values()) {
            samples += ((Map<?, ?>) day).size();
        }
        assertEquals(3, samples);
    }

    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, final String methodName, final List<Object[]> calls) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getName().equals(methodName)) calls.add(args);
            return null;
        };
        // Records any callback interface without writing an implementation; methods other than
        // methodName are ignored, and every call returns null.
        return (T) Proxy.newProxyInstance(FrameDecodingTest.class.getClassLoader(), new Class[]{type}, handler);
    }
}
