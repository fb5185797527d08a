/*
 * Shows the tutorial pages in a ViewPager and leaves the tutorial once the user tries to swipe
 * past the final page. A page-change listener counts how many times the pager comes to rest on the
 * last page. On the second such rest it records that the tutorial was seen, then leaves by one of
 * three exits chosen in fixed priority. The toolbar is hidden while the tutorial is visible and
 * shown again when its view is destroyed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

public class TutorialScreenFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Counts consecutive scroll callbacks that find the pager fully settled on the last page; any
     * other scroll position resets it, so only an unbroken run on the last page can trigger the
     * exit.
     */
    private int cntLastPagedScrolledOnce = 0;
    private HMBaseViewBindingFragment frgNext;
    private Intent actIntent;
    private HMBaseViewBindingActivity activity;
    private HMSharedPreferences prefIsAppTourVisited;
    private ViewPager tutorialPager;
    private CustomPagerAdapter mCustomPagerAdapter;
    public TutorialScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the exit targets straight into fields; whichever of actIntent or frgNext is non-null
     * decides where the user goes after the tutorial.
     */
    public static TutorialScreenFragment getInstance(HMBaseViewBindingFragment frgNext, Intent actIntent, HMBaseViewBindingActivity activity) {
        TutorialScreenFragment frgWelcomeScreenFragment = new TutorialScreenFragment();
        frgWelcomeScreenFragment.frgNext = frgNext;
        frgWelcomeScreenFragment.activity = activity;
        frgWelcomeScreenFragment.actIntent = actIntent;
        return frgWelcomeScreenFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_tutorial_screen, container, false);
    }

    @Override
    public void initVariables() {
        // Replaces any activity passed to getInstance with the one actually hosting the fragment.
        activity = (HMBaseViewBindingActivity) getActivity();
        prefIsAppTourVisited = new HMSharedPreferences(activity, "IS_TUTORIAL_VISITED_PREF");
    }

    @Override
    public void postInitViews() {
        // Paired with showToolbar in onDestroyView, so the toolbar comes back however the tutorial
        // is left.
        activity.hideToolbar();
    }

    @Override
    public void addListeners() {

        tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean onLastPager = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // leave the tutorial once the user swipes again while resting on the last page
                if (position == mCustomPagerAdapter.getCount() - 1 && positionOffset == 0 && positionOffsetPixels == 0) {

                    // With four pages the last position is 3. The first settled callback at
                    // position 3 raises the counter from 0 to 1. A further settled callback there,
                    // such as the user swiping past the end, finds it at 1 and leaves.
                    if (cntLastPagedScrolledOnce >= 1) {

                        // commit writes synchronously, so the flag is stored before the screen
                        // changes.
                        prefIsAppTourVisited.edit().putBoolean("IS_TUTORIAL_VISITED_KEY", true).commit();
                        // A dashboard host just goes back; otherwise the intent wins over the next
                        // fragment, and with neither set the flag is saved but the user stays
                        // here.
                        if (activity instanceof DashboardActivity) {
                            activity.onBackPressed();
                        } else if (actIntent != null) {

                            activity.startActivityWithAnimation(actIntent);
                        } else if (frgNext != null) {

                            activity.pushFrg(activity,  frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, 2);
                        }
                        // Reset so a later return to the last page needs two settled callbacks
                        // again.
                        cntLastPagedScrolledOnce = 0;

                    } else {
                        cntLastPagedScrolledOnce++;
                    }

                } else {
                    cntLastPagedScrolledOnce = 0;
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void loadData() {
        // Needs tutorialPager to have been set by initViews, and the listener in addListeners
        // reads this adapter's count.
        mCustomPagerAdapter = new CustomPagerAdapter(activity);
        tutorialPager.setAdapter(mCustomPagerAdapter);
    }

    @Override
    public void initViews(View view) {
        tutorialPager = (ViewPager) findViewById(R.id.tutorialPager);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        activity.showToolbar();
        super.onDestroyView();
    }
}
