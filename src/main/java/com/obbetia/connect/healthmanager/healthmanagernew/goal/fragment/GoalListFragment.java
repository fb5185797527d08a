/*
 * Menu of goal categories: each label opens the matching goal-settings fragment on the
 * DashboardActivity, and the activity's toolbar back arrow leaves the list. Titles arrive through
 * getInstance, views are bound in initViews and listeners are attached in addListeners. loadData
 * disables the weight entry when the stored user mode is pregnant. The host must be a
 * DashboardActivity, because initVariables casts to it and addListeners reads its ivToolbarBack
 * field.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

/**
 * <b>File Description:</b> Goal list fragment class to show the goal list
 */
public class GoalListFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "GoalListFragment";
    private DashboardActivity activity;
    private HMTextView tvWeight, tvSleep, tvActivity, tvBloodPressure, tvGlucose, tvPulseOxi, tvECG, tvPulse, tvTemperature, tvWater;
    private int userMode;
    private String titleToolbar,titleBack;
    public static GoalListFragment getInstance(String toolbarTitle, String titleback) {
        // Titles are kept in fields rather than a Bundle; when the toolbar title is null or empty,
        // for instance after framework recreation, postInitViews leaves the toolbar title
        // unchanged.
        GoalListFragment frg = new GoalListFragment();
        frg.titleBack = titleback;
        frg.titleToolbar = toolbarTitle;
        return frg;
    }

    public GoalListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_list, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        // Reset to 0 here and replaced by the stored user mode in loadData.
        this.userMode = 0;
    }

    @Override
    public void postInitViews() {
        if (!TextUtils.isEmpty(titleToolbar)) {
            activity.setToolbarTitle(titleToolbar);
        }
    }

    @Override
    public void addListeners() {
        // The back arrow belongs to the activity, so setting the listener here replaces whatever
        // listener another fragment set on it.
        activity.ivToolbarBack.setOnClickListener(this);
        this.tvActivity.setOnClickListener(this);
        this.tvGlucose.setOnClickListener(this);
        this.tvPulseOxi.setOnClickListener(this);
        this.tvSleep.setOnClickListener(this);
        this.tvWeight.setOnClickListener(this);
        this.tvBloodPressure.setOnClickListener(this);
        this.tvECG.setOnClickListener(this);
        this.tvPulse.setOnClickListener(this);
        this.tvTemperature.setOnClickListener(this);
        this.tvWater.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // In pregnant mode the weight label is greyed, given the unchecked icon and stripped of
        // its listener; any other mode leaves it unchanged. Clearing the listener holds only if
        // this runs after addListeners, since in the other order the weight label would be
        // clickable again.
        this.userMode = AdvancedScaleSettingsDataHelper.getUserMode();
        if (this.userMode == Enumeration.UserMode.Pregnant.getUserMode()) {
            this.tvWeight.setTextColor(getResources().getColor(R.color.goal_setting_disable_content_form_color));
            this.tvWeight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_weight_unchecked, 0, 0, 0);
            this.tvWeight.setOnClickListener(null);
        }
    }

    @Override
    public void initViews(View rootView) {
        this.tvWeight = rootView.findViewById(R.id.tvWeight);
        this.tvSleep = rootView.findViewById(R.id.tvSleep);
        this.tvActivity = rootView.findViewById(R.id.tvActivity);
        this.tvGlucose = rootView.findViewById(R.id.tvGlucose);
        this.tvPulseOxi = rootView.findViewById(R.id.tvPulseOxi);
        this.tvBloodPressure = rootView.findViewById(R.id.tvBloodPressure);
        this.tvECG = rootView.findViewById(R.id.tvECG);
        this.tvPulse = rootView.findViewById(R.id.tvPulse);
        this.tvTemperature = rootView.findViewById(R.id.tvTemperature);
        this.tvWater = rootView.findViewById(R.id.tvWater);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack: {
                // The arrow keeps this listener until another fragment replaces it, so the back
                // press is forwarded only while this list is the current fragment.
                if (activity.isCurrentFragment(GoalListFragment.TAG)) {
                    activity.onBackPressed();
                }
                break;
            }

            // Each label pushes a new instance of its settings fragment with the same null and
            // true arguments; a view id without a case here is ignored.
            case R.id.tvWeight:
                activity.pushFrg(GoalSettingsWeightGoalFragment.getInstance(), null, true);
                break;

            case R.id.tvSleep:
                activity.pushFrg(GoalSettingsSleepFragment.getInstance(), null, true);
                break;

            case R.id.tvActivity:
                activity.pushFrg(GoalSettingsActivityFragment.getInstance(), null, true);
                break;

            case R.id.tvGlucose:
                activity.pushFrg(GoalSettingsGlucoseFragment.getInstance(), null, true);
                break;

            case R.id.tvBloodPressure:
                activity.pushFrg(GoalSettingsBloodPressureFragment.getInstance(), null, true);
                break;

            case R.id.tvECG:
                activity.pushFrg(GoalSettingsECGFragment.getInstance(), null, true);
                break;

            case R.id.tvPulseOxi:
                activity.pushFrg(GoalSettingsPulsoxyFragment.getInstance(), null, true);
                break;

            case R.id.tvPulse:
                activity.pushFrg(GoalSettingsPulseFragment.getInstance(), null, true);
                break;

            case R.id.tvTemperature:
                activity.pushFrg(GoalSettingsTemperatureFragment.getInstance(), null, true);
                break;

            case R.id.tvWater:
                activity.pushFrg(GoalSettingsWaterFragment.getInstance(), null, true);
                break;
        }
    }
}
