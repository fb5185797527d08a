/*
 * Feeds a fixed array of chart fragments to a ViewPager, one page per element in array order. The
 * page count follows the array length, and getItem returns null when the array is null or the page
 * index is past its end.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

public class DetailGraphFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * This public field keeps the array passed in, so callers can reach the page fragments
     * directly.
     */
    public HMBaseViewBindingFragment[] frgForThreeTabPagerChartView;

    public DetailGraphFragmentPagerAdapter(FragmentManager fm, HMBaseViewBindingFragment... frgForThreeTabPagerChartView) {
        super(fm);
        this.frgForThreeTabPagerChartView = frgForThreeTabPagerChartView;
    }

    @Override
    public Fragment getItem(int page) {
        if (frgForThreeTabPagerChartView != null && page<frgForThreeTabPagerChartView.length) {
            return frgForThreeTabPagerChartView[page];
        }
        return null;
    }

    @Override
    public int getCount() {
        return (frgForThreeTabPagerChartView == null) ? 0 : frgForThreeTabPagerChartView.length;
    }
}
