/*
 * Opens the guest dashboard and taps Settings, then Disclaimer, idling the main looper after each
 * tap so that its fragment transaction completes. The test then checks the current fragment, the
 * toolbar title and the HTML that the disclaimer loaded into its WebView.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import static com.obbetia.connect.healthmanager.GuestDashboard.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obbetia.connect.healthmanager.GuestDashboard;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dashboard → Settings → Disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class SettingDisclaimerFragmentTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void theDisclaimerShowsItsTextUnderItsTitle() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvDisclaimer).performClick();
        idle();

        assertTrue(dashboard.isCurrentFragment(SettingDisclaimerFragment.TAG));
        // The toolbar belongs to the activity, so its title is read from the dashboard and not
        // from the fragment.
        assertEquals(dashboard.getString(R.string.Setting_lbl_Disclaimer), dashboard.tvToolbarTitle.getText().toString());
        WebView page = dashboard.getSupportFragmentManager().findFragmentByTag(SettingDisclaimerFragment.TAG)
                .requireView().findViewById(R.id.settingWebView);
        // The shadow records what loadDataWithBaseURL last received. A fixed sentence of the
        // disclaimer text identifies the page, and passing the text as the message shows it on
        // failure.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("The current text is loaded from the account server"));
    }
}
