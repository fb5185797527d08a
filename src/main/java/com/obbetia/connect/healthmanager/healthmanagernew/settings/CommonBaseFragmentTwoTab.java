/*
 * Shows two given fragments as swipeable pages under a two-tab TabLayout, with the tab labels
 * taken from each fragment's frgTabName. The factory stores both fragments, the toolbar title and
 * the tab to open first. The adapter is built on the child fragment manager in initVariables,
 * attached in postInitViews, and loadData then moves to the requested tab. Listeners keep the tabs
 * and the pager in step both ways. The activity's shared toolbar back button is pointed at this
 * fragment.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.OverviewCommonBaseFragmentPagerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.google.android.material.tabs.TabLayout;

public class CommonBaseFragmentTwoTab extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "CommonBaseFragmentTwoTab";
    private int position;
    private String frgName;
    private String lblBack;
    private DashboardActivity activity;
    private TabLayout tabLayoutOverviewCommonBase;
    private ViewPager viewPagerOverviewCommonBase;
    private HMBaseViewBindingFragment[] fragmentsForTwoTabPager;
    private OverviewCommonBaseFragmentPagerAdapter frgPagerAdapter;
    private boolean isFirstTimeLoadViewRequire;
    private String lblToolBarTitle;
    /**
     * Index of the page loadData opens; an index past the second fragment is ignored and the pager
     * stays on its first page.
     */
    private int currentTabIndexToOpen;

    public static CommonBaseFragmentTwoTab getInstance(DashboardActivity activity, HMBaseViewBindingFragment frgFirst, HMBaseViewBindingFragment frgSecond, String lblBack, String lblToolBarTitle) {
        // Opens on the first tab by default.
        return getInstance(activity, frgFirst, frgSecond, lblBack, lblToolBarTitle, 0);
    }

    public static CommonBaseFragmentTwoTab getInstance(DashboardActivity activity, HMBaseViewBindingFragment frgFirst, HMBaseViewBindingFragment frgSecond, String lblBack, String lblToolBarTitle, int currentTabIndexToOpen) {
        CommonBaseFragmentTwoTab frg = new CommonBaseFragmentTwoTab();
        frg.activity = activity;
        frg.isFirstTimeLoadViewRequire = true;
        frg.lblToolBarTitle = lblToolBarTitle;
        frg.lblBack = lblBack;
        frg.currentTabIndexToOpen = currentTabIndexToOpen;
        frg.fragmentsForTwoTabPager = new HMBaseViewBindingFragment[]{frgFirst, frgSecond};
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_tab_pager, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        // The cast throws ClassCastException unless this fragment is hosted in a
        // DashboardActivity.
        activity = (DashboardActivity) getActivity();


        // Child fragment manager, so the two page fragments belong to this fragment and not to the
        // activity.
        frgPagerAdapter = new OverviewCommonBaseFragmentPagerAdapter(getChildFragmentManager(), fragmentsForTwoTabPager);
    }

    @Override
    public void postInitViews() {

        // Reads indexes 0 and 1, so the array must hold two non-null fragments, as getInstance
        // builds it.
        if (fragmentsForTwoTabPager != null) {
            tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase
                    .newTab().setText(fragmentsForTwoTabPager[0].frgTabName));

            tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase
                    .newTab().setText(fragmentsForTwoTabPager[1].frgTabName));
        }

        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);

        tabLayoutOverviewCommonBase.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPagerOverviewCommonBase.setAdapter(frgPagerAdapter);
        // ViewPager treats limits below 1 as 1, so the adjacent page is still kept alive.
        viewPagerOverviewCommonBase.setOffscreenPageLimit(0);

        activity.setToolbarTitle(lblToolBarTitle);
    }

    @Override
    public void addListeners() {
        // Swipes update the selected tab; the tab listener below does the opposite, setting the
        // pager when a tab is tapped.
        viewPagerOverviewCommonBase.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutOverviewCommonBase));
        tabLayoutOverviewCommonBase.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideSoftKeyboard();
                // A swipe selects a tab, which calls back here with the page already current, so
                // setCurrentItem has nothing to change.
                setFrgInPager(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // setOnClickListener replaces any handler already on the activity's back button, so it
        // stays tied to this fragment until something else sets it.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    private void setFrgInPager(int currentItem) {
        viewPagerOverviewCommonBase.setCurrentItem(currentItem);
        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);
    }

    public void setCurrentPosition(int currentItem) {
        // Only the upper bound is checked: with two fragments, index 1 opens the second page and 2
        // is ignored.
        if (fragmentsForTwoTabPager != null && currentItem < fragmentsForTwoTabPager.length) {
            setFrgInPager(currentItem);
        }
    }

    @Override
    public void loadData() {
        // Runs after the adapter is attached in postInitViews, since moving the pager needs it.
        setCurrentPosition(currentTabIndexToOpen);
    }

    @Override
    public void initViews(View view) {
        tabLayoutOverviewCommonBase = (TabLayout) findViewById(R.id.tabLayoutOverviewCommonBase);
        viewPagerOverviewCommonBase = (ViewPager) findViewById(R.id.viewPagerOverviewCommonBase);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivToolbarBack) {
            // Going back only happens while this fragment is the current one by TAG, so a leftover
            // listener does nothing once another screen is on top.
            if (activity.isCurrentFragment(TAG) || activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }
}
