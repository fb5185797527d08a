package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.storedGuestOnTheDashboard;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddWeightSettingActivityLevel;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scale's new-user screen registers on the event bus twice (through BleApiForNewScale and in
 * onResume); it opens for a BF600 chosen from the cockpit's device list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleNewUserScreenTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void theNewUserScreenOfABf600Opens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // Binding the scale service hands over the binder the service itself returns.
        android.content.Intent bind = new android.content.Intent(app, com.dalnenor.bleapi.BF720ScaleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.dalnenor.bleapi.BF720ScaleService.class),
                org.robolectric.Robolectric.buildService(com.dalnenor.bleapi.BF720ScaleService.class, bind).create().get().onBind(bind));
        DashboardActivity dashboard = storedGuestOnTheDashboard();

        dashboard.findViewById(R.id.llAddDevice).performClick();
        ListView categories = dashboard.findViewById(R.id.addDeviceCategorylist);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0, 5_000);
        DeviceCategoryInstrument bf600 = null;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            for (DeviceCategoryInstrument instrument : ((AddDeviceCategoryName) categories.getAdapter().getItem(i)).getDeviceInstruments()) {
                if ("BF600".equals(instrument.getDevice().getDeviceName())) {
                    bf600 = instrument;
                }
            }
        }
        // The BF600 reported no users: its new-user screen opens (as openCreateUserOrExsistingUserScreen does).
        Bundle args = new Bundle();
        args.putString("currentScaleName", "BF600");
        dashboard.pushFrg(dashboard, DeviceAddWeightSettingActivityLevel.getInstance(dashboard, bf600, args), args, true);
        waitFor(() -> false, 200);

        assertTrue(dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()));
        assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag(DeviceAddWeightSettingActivityLevel.class.getSimpleName()).isResumed());
    }
}
