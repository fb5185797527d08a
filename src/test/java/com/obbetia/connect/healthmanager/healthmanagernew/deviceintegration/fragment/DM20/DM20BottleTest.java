package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalnenor.bleapi.DM20WaterService;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DM20 water bottle, added from the cockpit with a drinking plan. */
@RunWith(RobolectricTestRunner.class)
public class DM20BottleTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aGuestWithADrinkingPlanHasTheBottleSearchedFor() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk();
        // The system binds the app to its DM20 service.
        DM20WaterService water = Robolectric.buildService(DM20WaterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DM20WaterService.class), water.onBind(new Intent()));
        walk.addDevice("Water", "DM20");
        walk.acceptGoals();
        assertTrue(walk.on(DM20InputDrinkingSchedule.class));

        // A drinking plan on Mondays, then Next: the app binds its DM20 service and searches for the bottle.
        ((EditText) walk.view(R.id.etDrinkingSchedule)).setText("Morning");
        ((CompoundButton) walk.view(R.id.swActivateDrinkSchedule)).setChecked(true);
        walk.click(R.id.btnMonday);
        walk.click(R.id.btnNext);
        assertTrue(walk.on(DM20AddDeviceFragment.class));
        walk.waitFor(TrackerWalk::scanning);
        assertTrue(TrackerWalk.scanning());
    }
}
