/*
 * Shows a scrolling calendar in which the given dates are marked, and hands day picks to a
 * controller supplied by the caller. getInstance stores the date list, year range and controller
 * directly on fields instead of in fragment arguments. The base class hooks then cache the
 * activity, find the DayPickerView, hook the toolbar back button and load data. loadData reads
 * both the picker found in initViews and the fields set by getInstance, so it must run after both.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib.DatePickerController;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib.DayPickerView;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import java.util.ArrayList;

public class DiaryCalendarFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private DayPickerView dayPickerView;
    public static final String TAG = "DiaryCalendarFragment";
    /**
     * A raw list whose element type is not checked here and goes to the picker as given.
     */
    public ArrayList dateList;
    private DashboardActivity activity;
    private int minYearToScroll;
    private int maxYearToScroll;
    private DatePickerController datePickerController;

    /**
     * The instance must be built through this factory, since nothing else fills the list, year
     * range and controller that loadData reads.
     */
    public static DiaryCalendarFragment getInstance(ArrayList dateList, DatePickerController datePickerController, int minYearToScroll, int maxYearToScroll) {
        DiaryCalendarFragment diaryCalendarFragment= new DiaryCalendarFragment();
        diaryCalendarFragment.dateList = dateList;
        diaryCalendarFragment.minYearToScroll = minYearToScroll;
        diaryCalendarFragment.maxYearToScroll = maxYearToScroll;
        diaryCalendarFragment.datePickerController = datePickerController;
        return diaryCalendarFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_diary_calendar, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        dayPickerView = (DayPickerView) findViewById(R.id.calenderView);
    }

    @Override
    public void addListeners() {
        // The back button belongs to the activity's shared toolbar, and setting this fragment as
        // its listener replaces any listener set before.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        dayPickerView.setMeasurementDateList(dateList);
        // The min and max years bound how far the calendar may scroll, and picks go to the
        // caller's controller.
        dayPickerView.setController(datePickerController,1,false,true,minYearToScroll,maxYearToScroll);
    }

    @Override
    public void postInitViews() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivToolbarBack) {
            // The toolbar button is shared, so a click only goes back when this fragment is the
            // current one, and does nothing here while another fragment is on top.
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }

    }
}
