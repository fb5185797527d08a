/*
 * Hosts a tab strip above either a swipeable pager or a single frame, and shows three or four
 * child fragments given to the factories. With isPagerRequire set, an
 * OverviewCommonBaseFragmentPagerAdapter over the fragment array feeds the pager, and page changes
 * drive tab selection. Otherwise each tab selection replaces the frame's content through the child
 * fragment manager, and loadData places the first fragment. Tab positions match array indexes
 * because tabs are added in array order, and both modes handle a selection in setFrgInPager. In
 * pregnant user mode the third tab shows an icon, and each selection switches it between its
 * checked and unchecked drawable.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.OverviewCommonBaseFragmentPagerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMViewPager;
import com.google.android.material.tabs.TabLayout;

public class CommonBaseFragmentFourTab extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "CommonBaseFragmentFourTab";
    private TabLayout tabLayoutOverviewCommonBase;
    private FrameLayout tabLayoutOverviewChild;
    private HMViewPager viewPagerOverviewCommonBase;

    private DashboardActivity activity;
    private OverviewCommonBaseFragmentPagerAdapter frgPagerAdapter;
    private String lblBack;
    private String lblToolBarTitle;
    /**
     * Child fragments in tab order; a length of three or four decides whether a fourth tab is
     * added.
     */
    private HMBaseViewBindingFragment[] fragmentsForFourTabPager;
    private boolean isPagerRequire;
    private boolean isFirstTimeLoadViewRequire;

    /**
     * Compared with Enumeration.UserMode.Pregnant to decide whether the third tab shows an icon
     * instead of text.
     */
    public int userMode;

    public static CommonBaseFragmentFourTab getInstance(DashboardActivity activity, HMBaseViewBindingFragment frgOne,
                                                        HMBaseViewBindingFragment frgTwo, HMBaseViewBindingFragment frgThree, HMBaseViewBindingFragment fragmentNine, String lblBackButton, String lblToolBarTitle) {
        // Uses frame mode (no pager) and normal user mode for the four given fragments.
        return getInstance(activity,frgOne, frgTwo, frgThree,fragmentNine, lblBackButton, lblToolBarTitle, false,Enumeration.UserMode.Normal.getUserMode());
    }

    public static CommonBaseFragmentFourTab getInstance(DashboardActivity activity, HMBaseViewBindingFragment frgOne,
                                                        HMBaseViewBindingFragment frgTwo, HMBaseViewBindingFragment frgThree, HMBaseViewBindingFragment fragmentNine, String lblBackButton, String lblToolBarTitle, boolean isPagerRequire, int userMode) {
        CommonBaseFragmentFourTab frg = new CommonBaseFragmentFourTab();

        frg.activity = activity;
        frg.isFirstTimeLoadViewRequire = true;
        frg.isPagerRequire = isPagerRequire;
        frg.lblToolBarTitle = lblToolBarTitle;
        frg.lblBack = lblBackButton;
        frg.userMode = userMode;
        frg.fragmentsForFourTabPager = new HMBaseViewBindingFragment[]{frgOne, frgTwo, frgThree , fragmentNine};

        return frg;
    }

    /**
     * Three-fragment variant; isPagerRequire is never assigned here, so it keeps the boolean
     * default false and tabs swap fragments inside the frame.
     */
    public static CommonBaseFragmentFourTab getInstance(DashboardActivity activity, HMBaseViewBindingFragment frgOne,
                                                        HMBaseViewBindingFragment frgTwo, HMBaseViewBindingFragment frgThree, String lblBackButton, String lblToolBarTitle, int userMode) {
        CommonBaseFragmentFourTab frg = new CommonBaseFragmentFourTab();

        frg.activity = activity;
        frg.isFirstTimeLoadViewRequire = true;
        frg.lblToolBarTitle = lblToolBarTitle;
        frg.lblBack = lblBackButton;
        frg.userMode = userMode;
        frg.fragmentsForFourTabPager = new HMBaseViewBindingFragment[]{frgOne, frgTwo, frgThree};

        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_tab_pager, container, false);
    }

    @Override
    public void initVariables() {
        // Replaces the activity passed to the factory with the one the fragment is currently
        // attached to.
        activity = (DashboardActivity) getActivity();

        // The adapter is created only in pager mode; frame mode never reads frgPagerAdapter.
        if (isPagerRequire) {
            frgPagerAdapter = new OverviewCommonBaseFragmentPagerAdapter(getChildFragmentManager(), fragmentsForFourTabPager);
        }
    }

    @Override
    public void initViews(View view) {
        tabLayoutOverviewCommonBase = (TabLayout) findViewById(R.id.tabLayoutOverviewCommonBase);
        tabLayoutOverviewChild = (FrameLayout) findViewById(R.id.tabLayoutOverviewChild);
        viewPagerOverviewCommonBase = (HMViewPager) findViewById(R.id.viewPagerOverviewCommonBase);
    }

    @Override
    public void postInitViews() {
        // Exactly one of the frame and the pager is visible, chosen by isPagerRequire.
        tabLayoutOverviewChild.setVisibility(isPagerRequire ? View.GONE : View.VISIBLE);
        viewPagerOverviewCommonBase.setVisibility(isPagerRequire ? View.VISIBLE : View.GONE);

        // Entries 0 to 2 are read without a length check, so the array needs at least three
        // non-null fragments; each factory passes three or four.
        if (fragmentsForFourTabPager != null) {
            tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setText(fragmentsForFourTabPager[0].frgTabName));
            tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setText(fragmentsForFourTabPager[1].frgTabName));
            // In pregnant mode the third tab starts with the unchecked icon; setFrgInPager
            // switches it on selection.
            if(userMode==Enumeration.UserMode.Pregnant.getUserMode()){
                tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setIcon(getResources().getDrawable( R.drawable.unchecked_detailed_graph_pregnant_mode)));
            }else{
                tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setText(fragmentsForFourTabPager[2].frgTabName));

            }
            if(fragmentsForFourTabPager.length>3){
                tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setText(fragmentsForFourTabPager[3].frgTabName));

            }
        }
        // Applies the custom font once the tabs exist; it is applied again after each selection.
        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);

        tabLayoutOverviewCommonBase.setTabGravity(TabLayout.GRAVITY_FILL);

        if (isPagerRequire) {
            viewPagerOverviewCommonBase.setAdapter(frgPagerAdapter);
            viewPagerOverviewCommonBase.setOffscreenPageLimit(0);
            viewPagerOverviewCommonBase.setIsSwipeable(isPagerRequire);
        } else {
            // Frame mode hides the selection indicator by giving it zero height.
            tabLayoutOverviewCommonBase.setSelectedTabIndicatorHeight(0);
        }


        activity.setToolbarTitle(lblToolBarTitle);
    }

    @Override
    public void addListeners() {
        if (isPagerRequire) {
            // Swiping the pager selects the matching tab, which then reaches onTabSelected and
            // setFrgInPager with that same position.
            viewPagerOverviewCommonBase.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutOverviewCommonBase));
        }

        tabLayoutOverviewCommonBase.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFrgInPager(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Takes over the shared toolbar back button while this fragment's listeners are active.
        activity.ivToolbarBack.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        if (!isPagerRequire) {
            // Frame mode starts empty, so the first tab's fragment is placed here; in pager mode
            // the adapter supplies the pages.
            updateTabView(0);
        }
    }

    /**
     * Method to add Fragment in tab layout
     *
     * @param position
     */
    private void setFrgInPager(int position) {
        if (isPagerRequire) {
            viewPagerOverviewCommonBase.setCurrentItem(position);
        } else {
            updateTabView(position);
        }
        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);
        if(userMode==Enumeration.UserMode.Pregnant.getUserMode()){
            // Example: selecting tab 2 shows detailed_graph_pregnant_mode on it, and selecting tab
            // 0 or 1 puts back the unchecked drawable. getTabAt(2) relies on the third tab added
            // in postInitViews.
            tabLayoutOverviewCommonBase.getTabAt(2).setIcon(position == 2 ? getResources().getDrawable(R.drawable.detailed_graph_pregnant_mode) : getResources().getDrawable(R.drawable.unchecked_detailed_graph_pregnant_mode) );
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack: {
                // Navigates back only while this fragment is the activity's current one, so back
                // clicks meant for another screen are ignored.
                if (activity.isCurrentFragment(TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            }
        }
    }

    private void updateTabView(int positionOfTab) {
        try {
            if (fragmentsForFourTabPager != null && !activity.isActivityNotRunning()) {
                // Uses the child fragment manager, replacing
                // whatever is in tabLayoutOverviewChild. The transaction is skipped when the
                // activity is not running, and any exception is logged and swallowed.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // positionOfTab is used directly as the array index, which works because tab
                // positions follow array order; an index past the end throws and is logged below.
                transaction.replace(R.id.tabLayoutOverviewChild, fragmentsForFourTabPager[positionOfTab]);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        } catch (Exception e) {
            App.error(TAG, "updateTabView: positionOfTab-" + positionOfTab, e);
        }
    }

}
