/*
 * Shows a static info layout about pulse and heart rate goal settings. Its only action is the
 * activity's toolbar back icon, which triggers the activity's back handling while this fragment is
 * the current one.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalSettingsPulsHeartRateSettingsInfoFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(GoalSettingsPulsHeartRateSettingsInfoFragment.class);
    private HMBaseViewBindingActivity activity;
    public static final String TAG = "GoalSettingsPulsHeartRateSettingsInfoFragment";

    public static GoalSettingsPulsHeartRateSettingsInfoFragment getInstance() {
        return new GoalSettingsPulsHeartRateSettingsInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goal_settings_puls_heart_rate_settings_info, container, false);
    }

    @Override
    public void initVariables() {
        // Kept so addListeners and onClick can reach the activity's toolbar and isCurrentFragment.
        activity = (HMBaseViewBindingActivity) getActivity();
    }

    @Override
    public void initViews(View rootView) {
    }

    @Override
    public void postInitViews() {
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // The back icon is shared by the activity, so the check keeps this listener from
                // acting while another fragment is on top.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }
}
