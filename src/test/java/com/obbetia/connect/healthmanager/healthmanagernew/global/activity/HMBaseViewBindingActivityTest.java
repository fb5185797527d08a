/*
 * Exercises HMBaseViewBindingActivity's fragment stack and its per-fragment toolbar settings on a
 * minimal Host built by Robolectric. pushFrg adds fragments to frgStack and hides the one below,
 * removeFrg pops back to a named fragment, and onBackPressed pops one fragment or finishes the
 * activity at the root. ToolbarBottomMenuControl stores a toolbar setup for a tag, and that setup
 * comes back when the fragment is on top again.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fragment stack and the per-screen toolbar that every new activity navigates with. */
@RunWith(RobolectricTestRunner.class)
public class HMBaseViewBindingActivityTest {

    /** An activity with the shared toolbar layout, as UserActivity sets it up. */
    public static class Host extends HMBaseViewBindingActivity {
        /**
         * The shared toolbar layout is set after super.onCreate; the three hooks below do nothing,
         * as the tests drive navigation directly.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.common_toolbar_frame);
        }

        @Override
        public void postInitViews() {
        }

        @Override
        public void addListeners() {
        }

        @Override
        public void loadData() {
        }
    }

    /**
     * Empty fragments whose class names serve as tags when pushFrg gets none, as
     * isCurrentFragment("Third") shows.
     */
    public static class First extends Fragment {
    }

    public static class Second extends Fragment {
    }

    public static class Third extends Fragment {
    }

    @Test
    public void pushedScreensStackAndGoBackToANamedOne() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.pushFrg(host, new First(), null, "First", true);
        host.pushFrg(host, new Second(), true);
        // After these three pushes frgStack holds First, then Third, with First hidden beneath.
        host.pushFrg(host, new Third(), null, true, 1);   // replaces Second

        assertEquals(2, host.frgStack.size());
        assertTrue(host.isCurrentFragment("Third"));
        assertTrue(host.frgStack.firstElement().isHidden());

        Bundle back = new Bundle();
        back.putString("from", "Third");
        // Pushing Second with a bundle makes three entries; removeFrg then pops back until First
        // is on top, leaving one visible entry.
        host.pushFrg(host, new Second(), back, true);
        host.removeFrg(host, "First", null);
        assertEquals(1, host.frgStack.size());
        assertTrue(host.isCurrentFragment("First"));
        assertFalse(host.frgStack.peek().isHidden());

        // With only the root left, back finishes the activity instead of popping.
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aScreenGetsItsToolbarBackWhenItIsOnTopAgain() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.pushFrg(host, new First(), null, "First", true);
        // First's setup shows a back button labelled Back and no right-hand text.
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(host, "First", "Profile", false, false, false,
                true, false, true, true, "Back", false, false, "").handleToolbarBottomMenu();

        host.pushFrg(host, new Second(), null, "Second", true);
        // Second hides the back button and shows the right-hand text Save.
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(host, "Second", "Terms", false, false, false,
                true, false, false, false, "", false, true, "Save").handleToolbarBottomMenu();
        assertEquals("Terms", host.tvToolbarTitle.getText().toString());
        assertEquals(View.GONE, host.ivToolbarBack.getVisibility());
        assertEquals(View.VISIBLE, host.tvToolbarRight.getVisibility());

        // Back pops Second, and First's stored setup is applied again, which the next four
        // assertions check.
        host.onBackPressed();
        assertEquals("Profile", host.tvToolbarTitle.getText().toString());
        assertEquals(View.VISIBLE, host.ivToolbarBack.getVisibility());
        assertEquals("Back", host.tvToolbarBack.getText().toString());
        assertEquals(View.GONE, host.tvToolbarRight.getVisibility());
    }
}
