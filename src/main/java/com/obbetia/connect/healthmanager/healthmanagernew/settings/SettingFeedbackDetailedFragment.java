/*
 * Shows a single switch for detailed logging. The switch is first set from the
 * "is_detailed_logging_on" flag in the "Prefs_detailed_log" preferences. Listeners are attached
 * only afterwards, so later user toggles are forwarded to the nearest SettingFeedbackFragment on
 * the host activity's fragment stack. This fragment writes nothing itself. The toolbar back button
 * pops it only while it is the current fragment.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

/**
 * Detailed logging on or off, opened from the feedback screen. The switch shows the stored flag;
 * a change goes through the feedback screen's attachLogFile, which stores it (with its warning
 * when it is turned on), so the feedback mail reports the same state.
 */
public class SettingFeedbackDetailedFragment extends HMBaseViewBindingFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = SettingFeedbackDetailedFragment.class.getSimpleName();

    private HMBaseViewBindingActivity activity;
    private Switch swDetailedLogging;

    public static SettingFeedbackDetailedFragment getInstance() {
        return new SettingFeedbackDetailedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_setting_feedback_detailed, container, false);
    }

    @Override
    public void initVariables() {
        // Any HMBaseViewBindingActivity host works, since only frgStack, ivToolbarBack,
        // isCurrentFragment and onBackPressed are used.
        activity = (HMBaseViewBindingActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        swDetailedLogging = (Switch) findViewById(R.id.swDetailedLogging);
    }

    @Override
    public void postInitViews() {
        // A missing flag reads as false, so a fresh install shows the switch off.
        swDetailedLogging.setChecked(activity.getSharedPreferences("Prefs_detailed_log", Context.MODE_PRIVATE)
                .getBoolean("is_detailed_logging_on", false));
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        // Attached after postInitViews, so setting the stored state does not fire onCheckedChanged
        // or call attachLogFile again.
        swDetailedLogging.setOnCheckedChangeListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Walks from the top of the stack down and stops at the first SettingFeedbackFragment
        // found. If none is on the stack, the toggle changes only the switch and nothing is
        // stored.
        for (int i = activity.frgStack.size() - 1; i >= 0; i--) {
            Fragment fragment = activity.frgStack.get(i);
            if (fragment instanceof SettingFeedbackFragment) {
                ((SettingFeedbackFragment) fragment).attachLogFile(isChecked);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tap is ignored unless this fragment is on top, so a stale listener cannot pop another
        // screen.
        if (view.getId() == R.id.ivToolbarBack && activity.isCurrentFragment(TAG)) {
            activity.onBackPressed();
        }
    }
}
