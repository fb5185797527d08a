package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** Device selection lists the supported devices the shipped database holds, each name once, hidden ones left out. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataHelperTest {

    @Test
    public void deviceSelectionListsTheShownDevicesOnce() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        ArrayList<Device> devices = new DeviceDataHelper(RuntimeEnvironment.getApplication()).getDeviceData();

        HashMap<String, Device> byName = new HashMap<>();
        for (Device device : devices) {
            assertFalse(device.getDeviceName(), byName.containsKey(device.getDeviceName()));
            byName.put(device.getDeviceName(), device);
        }
        assertEquals(Enumeration.DeviceClasses.DiagnosticScaleClass.getValue(), byName.get("BF600").getDeviceClassId());
        assertEquals(Enumeration.DeviceClasses.BloodPressureClass.getValue(), byName.get("BM85").getDeviceClassId());
        assertEquals(Enumeration.DeviceClasses.ECG.getValue(), byName.get("BM96").getDeviceClassId());
        assertEquals(Enumeration.DeviceClasses.Water.getValue(), byName.get("DM20").getDeviceClassId());
        assertEquals(8, byName.get("BF600").getNoOfSupportedUsers());
        assertTrue(byName.containsKey("GL50EVO"));
        assertFalse(byName.containsKey("BC80"));
    }
}
