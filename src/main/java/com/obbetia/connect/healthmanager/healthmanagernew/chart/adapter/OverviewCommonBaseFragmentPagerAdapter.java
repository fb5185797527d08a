/*
 * Backs a view pager with an array of fragments, one page per element. getItemPosition always
 * returns POSITION_NONE, so every notifyDataSetChanged makes the pager drop its pages and recreate
 * them from the current array.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

/**
 * Pages over the array of fragments passed to the constructor, or later set in its field.
 */
public class OverviewCommonBaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Public so the array can be swapped; a null array gives zero pages.
     */
    public HMBaseViewBindingFragment[] frgForThreeTabPagerChartView;

    public OverviewCommonBaseFragmentPagerAdapter(FragmentManager fragmentManager, HMBaseViewBindingFragment... viewBindingFragments) {
        super(fragmentManager);
        this.frgForThreeTabPagerChartView = viewBindingFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null array or an out-of-range position returns null instead of throwing.
        if (frgForThreeTabPagerChartView != null && frgForThreeTabPagerChartView.length > position) {
            return frgForThreeTabPagerChartView[position];
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return frgForThreeTabPagerChartView != null ? frgForThreeTabPagerChartView.length : 0;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Failures while restoring the saved pager state are ignored
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {}
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as changed forces a rebuild after the array or its contents change.
        return POSITION_NONE;
    }

}
