package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnenor.bleapi.enums.Enumeration;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivityTest;
import com.solviria.sdk.oem.Watch_SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Removing a paired AW85 empties its stored address, forgets the connection and stops the watch service. */
@RunWith(RobolectricTestRunner.class)
public class AW85RemoveDeviceFragmentTest {

    @Test
    public void removingTheWatchClearsThePairedDevice() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 3;
        SettingsDataHelper settings = new SettingsDataHelper(RuntimeEnvironment.getApplication());
        ASDeviceSettings watch = new ASDeviceSettings();
        watch.setUserId(Constants.USER_ID);
        watch.setDeviceId(Enumeration.Device.AW85.getValue());
        watch.setMACAddress("AA:BB:CC:DD:EE:FF");
        settings.insertASDeviceSettings(watch, false);
        Constants.currentUserAsDeviceSettingsForAW85 = settings.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());

        HMBaseViewBindingActivityTest.Host host = Robolectric.buildActivity(HMBaseViewBindingActivityTest.Host.class).setup().get();
        host.getSharedPreferences("ConnectionPreferences", 0).edit().putBoolean("isAW85Added", true).commit();
        host.pushFrg(host, AW85RemoveDeviceFragment.getInstance(host, null, true), null, AW85RemoveDeviceFragment.TAG, true);
        ShadowLooper.idleMainLooper();

        host.findViewById(R.id.btnRemoveDevice).performClick();

        assertEquals("", settings.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue()).getMACAddress());
        assertFalse(host.getSharedPreferences("ConnectionPreferences", 0).getBoolean("isAW85Added", true));
        Intent stopped = shadowOf(host).getNextStoppedService();
        assertEquals(Watch_SDK.class.getName(), stopped.getComponent().getClassName());
    }
}
