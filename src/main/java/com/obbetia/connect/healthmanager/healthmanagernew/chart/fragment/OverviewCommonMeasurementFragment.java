/*
 * Hosts a swipeable pager of measurement detail fragments supplied by a list screen, and forwards
 * the toolbar info and back clicks to the page on screen. getInstance stores the fragments, the
 * toolbar tag and a starting page directly in fields. initVariables wraps the fragment array in an
 * OverviewCommonBaseFragmentPagerAdapter on the child fragment manager, and postInitViews attaches
 * it. On each resume the adapter is refreshed and a pending page, if any, is selected once; the
 * list screen replaces the array after every load through setFrgForPagerDetailChartView and sets
 * the page through setCurrentPagerPosition before pushing this fragment.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.OverviewCommonBaseFragmentPagerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMViewPager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewCommonMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(OverviewCommonMeasurementFragment.class);
    private HMViewPager viewPagerMeasurement;
    private OverviewCommonBaseFragmentPagerAdapter frgPagerAdapter;
    private DashboardActivity activity;
    private HMBaseViewBindingFragment frgDataList;
    private String tagForPager;
    /**
     * Page to select at the next resume, or -1 when none is pending.
     */
    private int currentPagerPosition;
    /**
     * Pages in adapter order; onClick indexes this array with the pager's current item.
     */
    private HMBaseViewBindingFragment[] frgForPagerDetailChartView;


    public static OverviewCommonMeasurementFragment getInstance(DashboardActivity mActivity, HMBaseViewBindingFragment frgDataList, String tagForPager, int initialPosition, HMBaseViewBindingFragment... frgs) {
        OverviewCommonMeasurementFragment instance = new OverviewCommonMeasurementFragment();
        instance.activity = mActivity;
        instance.frgDataList = frgDataList;
        instance.tagForPager = tagForPager;
        instance.currentPagerPosition = initialPosition;
        instance.frgForPagerDetailChartView = frgs;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_common_measurement_pager, container, false);
    }


    @Override
    public void initVariables() {
        if (activity == null) {
            activity = (DashboardActivity) getActivity();
        }
        // Uses the child fragment manager because the pages are nested inside this fragment.
        frgPagerAdapter = new OverviewCommonBaseFragmentPagerAdapter(getChildFragmentManager(), frgForPagerDetailChartView);

    }

    @Override
    public void initViews(View view) {
        viewPagerMeasurement = (HMViewPager) findViewById(R.id.viewPager);
    }

    @Override
    public void postInitViews() {
        viewPagerMeasurement.setAdapter(frgPagerAdapter);
        activity.handleToolbarBottomMenu(tagForPager, true);
    }

    @Override
    public void addListeners() {
        // The shared toolbar icons now report to this fragment, which passes each click on in
        // onClick.
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The refresh comes first so the page count checked in setCurrentPagerVisible includes
            // any array set since the last resume; errors are logged rather than thrown.
            refreshPager();
            setCurrentPagerVisible();
        } catch (Exception e) {
            App.error(TAG, "onResume", e);
            log.error(TAG + "_onResume", e);
        }
    }

    private void refreshPager() {
        if (frgPagerAdapter != null) {
            frgPagerAdapter.notifyDataSetChanged();
        }
    }

    private void setCurrentPagerVisible() {
        // A position beyond the page count stays pending; a valid one is used once and reset to
        // -1, so later resumes keep the page the user swiped to.
        if (currentPagerPosition != -1 && frgPagerAdapter != null && viewPagerMeasurement != null && currentPagerPosition < frgPagerAdapter.getCount()) {
            viewPagerMeasurement.setCurrentItem(currentPagerPosition);
            currentPagerPosition = -1;
        }
    }

    @Override
    public void onClick(View view) {

        // The bounds check skips the forward when the current page index falls outside the present
        // array.
        if (frgForPagerDetailChartView != null &&  viewPagerMeasurement.getCurrentItem() < frgForPagerDetailChartView.length) {
            frgForPagerDetailChartView[viewPagerMeasurement.getCurrentItem()].onClick(view);
        }
    }

    public void setCurrentPagerPosition(int currentPagerPosition) {
        this.currentPagerPosition = currentPagerPosition;
    }

    public void setFrgForPagerDetailChartView(HMBaseViewBindingFragment[] frgForPagerDetailChartView) {
        this.frgForPagerDetailChartView = frgForPagerDetailChartView;
        // A built pager pages over the new array too; one on screen shows it at once, else at resume.
        if (frgPagerAdapter != null) {
            frgPagerAdapter.frgForThreeTabPagerChartView = frgForPagerDetailChartView;
            if (isResumed()) {
                refreshPager();
            }
        }
    }

}
