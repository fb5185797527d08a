package com.obbetia.connect.healthmanager.healthmanagernew.goal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSubOverviewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.model.GoalBadgeCategory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is pager adapter class and contains overrided methods
 * <pre>
 * One goal overview page per measurement date.
 * </pre>
 */
public class GoalFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<String> measurementDates;
    public HashMap<String, GoalBadgeCategory> goalBadgeCategories;
    private ArrayList<GoalSubOverviewFragment> goalSubOverviewFragments;

    /**
     * The collections must exist before setGoalBadgeCategories runs, because it clears them first.
     */
    public GoalFragmentPagerAdapter(FragmentManager fm, ArrayList<String> measurementDates) {
        super(fm);
        goalSubOverviewFragments = new ArrayList<>();
        goalBadgeCategories = new HashMap<String, GoalBadgeCategory>();
        this.measurementDates = new ArrayList<String>();
        this.setGoalBadgeCategories(measurementDates);
    }

    /**
     * Set the goal badge categories
     * @param measurementDates dates to show a page for
     */
    public void setGoalBadgeCategories(ArrayList<String> measurementDates) {
        // Both collections are cleared so that a repeated call replaces the pages instead of
        // appending. The fragment at index i must match the date at index i.
        this.goalBadgeCategories.clear();
        this.goalSubOverviewFragments.clear();
        // The caller's list is stored by reference and fragments are only built here. The date
        // list and fragment list stay in step only when changes go through this method.
        this.measurementDates = measurementDates;
        // A null or empty list leaves no pages, and getCount then returns 0.
        if(this.measurementDates != null) {
            if (this.measurementDates.size() > 0) {
                for (int index = 0; index < this.measurementDates.size(); index++) {
                    // A duplicate date keeps one map entry but still adds one fragment per
                    // occurrence. The map and the fragment each get their own GoalBadgeCategory
                    // instance.
                    this.goalBadgeCategories.put(this.measurementDates.get(index), new GoalBadgeCategory(this.measurementDates.get(index)));
                    this.goalSubOverviewFragments.add(GoalSubOverviewFragment.getInstance(this, new GoalBadgeCategory(this.measurementDates.get(index)), index));
                }
            }
        }
    }

    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
        return goalSubOverviewFragments.get(position);
    }

    // This method returns the no. of fragments pages
    @Override
    public int getCount() {
        return measurementDates != null ? measurementDates.size() : 0;
    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        return measurementDates.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
        // which is needed because all fragments are replaced together.
        return POSITION_NONE;
    }
}
