package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AlarmSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The alarm editor hands the edited alarm, in the list's time form, back to the alarm list. */
@RunWith(RobolectricTestRunner.class)
public class AS87InputAlarmSettingsFragmentTest {

    @Test
    public void savedAlarmGoesBackToTheList() {
        Constants.TIME_FORMAT = "24-hours";
        AlarmSettings old = new AlarmSettings();
        old.setAlarmName("Alarm 1");
        old.setAlarmTime("06:30");
        old.setSwitchAlarm(true);
        old.setMonDay(true);
        final AlarmSettings[] saved = new AlarmSettings[2];
        HMBaseViewBindingActivityTest.Host host = Robolectric.buildActivity(HMBaseViewBindingActivityTest.Host.class).setup().get();
        host.pushFrg(host, AS87InputAlarmSettingsFragment.getInstance(host, null, old, 0, true,
                (isLoadData, isAdd, isFrmTimeFormatChng, value, alarmSettings) -> {
                    saved[0] = value;
                    saved[1] = alarmSettings;
                }), null, AS87InputAlarmSettingsFragment.TAG, true);
        ShadowLooper.idleMainLooper();

        TimePicker time = host.findViewById(R.id.tpAlarmTime);
        assertEquals(6, (int) time.getHour());
        time.setHour(7);
        time.setMinute(5);
        ((CheckBox) host.findViewById(R.id.cbAlarmSunDay)).setChecked(true);
        host.findViewById(R.id.btnSaveAlarm).performClick();

        assertSame(old, saved[1]);
        assertTrue(saved[0].getAlarmTime().startsWith("07:05 "));
        assertTrue(saved[0].getMonDay() && saved[0].getSunDay() && saved[0].getSwitchAlarm());
        assertEquals("Alarm 1", saved[0].getAlarmName());
    }
}
