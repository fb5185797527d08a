package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guest user's dashboard opens on the cockpit. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void aGuestUsersDashboardOpensOnTheCockpit() {
        Constants.USER_ID = 1;
        Constants.IS_GUEST = true;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                DashboardActivity.getInstance(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isCurrentFragment(CockpitFragment.TAG));
    }
}
