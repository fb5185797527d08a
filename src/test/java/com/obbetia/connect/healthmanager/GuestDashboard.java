/*
 * Drives a new guest through the app's onboarding screens under Robolectric and returns the
 * dashboard that opens next, plus helpers the dashboard tests share. profileScreen and open click
 * through the screens in a fixed order, running the main looper after each click so posted work
 * lands before the next step; open starts from profileScreen's result. waitFor and idle are how
 * queued work gets to run. texts, rowTexts and childHolding read what a screen or list shows, so a
 * test can find a tile or reading by its text.
 */
package com.obbetia.connect.healthmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.DataPrivacyGDPRScreenActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AddDeviceConfirmationFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.SplashScreenTutorialFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: a new guest stored by the app's own onboarding screens (as GuestOnboardingTest walks
 * them), and the dashboard the app then opens for it; plus the bounded wait for background tasks and
 * the texts a screen shows.
 */
public final class GuestDashboard {

    private GuestDashboard() {
    }

    /** The app's start screen: Start, the permission note and the privacy consent agreed; the new user's profile screen. */
    public static UserActivity profileScreen() throws InterruptedException {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        user.findViewById(R.id.btnStart).performClick();
        idle();
        // The permission note is a dialog, so its OK button is looked up on the latest dialog, not
        // on the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAppPermissionAuthorisationOk).performClick();
        idle();
        // The privacy screen is only recorded as started, not run; it is built here from the exact
        // intent the start screen sent.
        Intent privacyIntent = shadowOf(user).getNextStartedActivity();
        DataPrivacyGDPRScreenActivity privacy =
                Robolectric.buildActivity(DataPrivacyGDPRScreenActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_agree_gdpr).performClick();
        // Robolectric does not pass a result between separately built activities, so the privacy
        // screen's result code and data are delivered to the start screen by hand.
        shadowOf(user).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        idle();
        return user;
    }

    public static DashboardActivity open() throws InterruptedException {
        UserActivity user = profileScreen();
        ((EditText) user.findViewById(R.id.etFirstname)).setText("Ada");
        ((EditText) user.findViewById(R.id.etSurname)).setText("Guest");
        user.findViewById(R.id.btnNext).performClick();
        idle();
        user.findViewById(R.id.btn_save_locally).performClick();
        // Saving locally finishes on a background task, and the tutorial fragment appears only
        // once that result is posted, so a single idle would not be enough.
        waitFor(() -> user.isCurrentFragment(SplashScreenTutorialFragment.class.getSimpleName()));
        user.findViewById(R.id.btnSkip).performClick();
        idle();
        // The device prompt is found by its tag, the fragment's simple class name, and its button
        // is clicked inside the fragment's own view.
        user.getSupportFragmentManager().findFragmentByTag(AddDeviceConfirmationFragment.class.getSimpleName())
                .requireView().findViewById(R.id.btnLogin).performClick();
        idle();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        idle();
        return dashboard;
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart, so for at most about 10 seconds; if the condition
        // still fails it just returns, so the caller must check the outcome itself.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public static void idle() {
        // Runs every task already queued on the main looper; tasks that background threads post
        // later need another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the text views in view (not of switches and radio buttons), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Switches and radio buttons are TextViews too, so they are excluded explicitly, while an
        // EditText still counts. Children are visited depth first, so a row with a label and a
        // value yields both texts in child order.
        if (view instanceof TextView && !(view instanceof CompoundButton)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of every row of the list as its adapter binds them, also of rows scrolled out of view. */
    public static List<String> rowTexts(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder of its own view type and is bound directly, so a row
            // counts even when the list would not lay it out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.addAll(texts(holder.itemView));
        }
        return texts;
    }

    /** Taps the cockpit, then the tile with the title: its overview opens. */
    public static void openFromCockpit(DashboardActivity dashboard, String title) throws InterruptedException {
        dashboard.findViewById(R.id.tvBottomMenuCockpit).performClick();
        RecyclerView tiles = dashboard.findViewById(R.id.rvDeviceClasses);
        // The tiles come from background loading, so the search repeats until the tile with the
        // title is laid out.
        waitFor(() -> childHolding(tiles, title) != null);
        childHolding(tiles, title).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(OverviewCommonBaseFragment.TAG));
    }

    /** The row holding the text (a cockpit tile's title, a reading), among the rows the list lays out on a tall screen. */
    public static View childHolding(RecyclerView list, String text) {
        // An exact size of 720 by 40000 pixels makes the list lay out as many rows as fit in that
        // height, so rows below a normal screen are found too. Each call measures and lays out
        // again, which picks up newly loaded data.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first laid-out row whose texts include the text exactly, or null when no
            // row does.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
