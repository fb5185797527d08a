package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.activitysensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AS80 tracker, added from the cockpit: its settings are stored before the sync screen searches for it. */
@RunWith(RobolectricTestRunner.class)
public class AS80TrackerTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aGuestSetsTheAS80sAlarmAndReachesItsSyncScreen() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk();
        walk.addDevice("Activity", "AS80");
        walk.acceptGoals();
        assertTrue(walk.on(AS80ActivitySettingsFragment.class));
        // The wake-up alarm switched on, then Next: the AS80's settings are stored and the sync screen opens.
        ((CompoundButton) walk.view(R.id.swAlarm)).setChecked(true);
        walk.click(R.id.tvNext);
        assertTrue(walk.on(AS80ActivitySyncronizationSettingsFragment.class));
        ASDeviceSettings as80 = new SettingsDataHelper(RuntimeEnvironment.getApplication())
                .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.AS80.getValue());
        assertEquals(Device.AS80.getValue(), as80.getDeviceId());
        assertTrue(as80.getAlarm().isStatus());
    }
}
