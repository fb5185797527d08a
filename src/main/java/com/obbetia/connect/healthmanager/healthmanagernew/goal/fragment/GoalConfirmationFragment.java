/*
 * Confirmation screen built for one device class: it shows an instruction message that depends on
 * that class and offers two buttons that decide where navigation goes next. getInstance stores the
 * class, postInitViews picks the message by comparing class values, and onClick either removes
 * fragments through the host activity or reopens the goal overview just after the cockpit. The
 * host must be an HMBaseViewBindingActivity, and the No button further needs it to be a
 * DashboardActivity.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.Stack;

/**
 * <b>File Description:</b> Goal confirmation fragment class to show the goal add confirmation
 */

public class GoalConfirmationFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "GoalConfirmationFragment";
    protected Stack<Fragment> frgStack;
    private Enumeration.DeviceClassesName deviceClassesName;
    private HMBaseViewBindingActivity activity;
    private HMTextView tvConfirmationMessage;
    private HMButton btnYesPlease, btnNo;
    private FragmentManager frgManager;
    private FragmentTransaction transaction;

    /**
     * Static method returns the GoalConfirmationFragment instance
     * @param deviceClassesName device class the goal was added for
     * @return new GoalConfirmationFragment
     */
    public static GoalConfirmationFragment getInstance(Enumeration.DeviceClassesName deviceClassesName) {
        // The device class lives in a plain field, not the arguments Bundle, so an instance the
        // framework rebuilds through the empty constructor has it null.
        GoalConfirmationFragment frg = new GoalConfirmationFragment();
        frg.deviceClassesName = deviceClassesName;
        return frg;
    }

    public GoalConfirmationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_confirmation,container,false);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press while this screen is shown.
        return false;
    }

    @Override
    public void initVariables() {
        // Casts the host, so any activity that is not an HMBaseViewBindingActivity throws
        // ClassCastException here.
        activity = (HMBaseViewBindingActivity)getActivity();
        frgManager = activity.getSupportFragmentManager();
    }

    @Override
    public void initViews(View rootView) {
        this.tvConfirmationMessage = (HMTextView) findViewById(R.id.tvConfirmationMessage);
        this.btnYesPlease = rootView.findViewById(R.id.btnYesPlease);
        this.btnNo = rootView.findViewById(R.id.btnNo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs only when isMemberAlive accepts this tag and the stored
        // device class; otherwise the base setup is skipped entirely.
        if(isMemberAlive(TAG,deviceClassesName)) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void postInitViews() {
        // Compares each constant's getValue() string with the stored class, and the first match
        // wins. Any class not listed gets the weight instruction. A null deviceClassesName throws
        // here.
        if(Enumeration.DeviceClassesName.BloodPressureClass.getValue().equals(deviceClassesName.getValue())) {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsBP));
        } else if (Enumeration.DeviceClassesName.PulseOximeterClass.getValue().equals(deviceClassesName.getValue())) {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsPO));
        } else if (Enumeration.DeviceClassesName.BloodGlucoseClass.getValue().equals(deviceClassesName.getValue())) {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsBG));
        } else if (Enumeration.DeviceClassesName.SleepClass.getValue().equals(deviceClassesName.getValue())) {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsSleep));
        }else if (Enumeration.DeviceClassesName.ActivitySensorClass.getValue().equals(deviceClassesName.getValue())) {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsActivity));
        } else if (Enumeration.DeviceClassesName.PulseClass.getValue().equals(deviceClassesName.getValue())) {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsPulse));
        } else if (Enumeration.DeviceClassesName.WaterClass.getValue().equals(deviceClassesName.getValue())) {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsPulse));
        }
        else {
            tvConfirmationMessage.setText(getResources().getString(R.string.GoalConfirmScreen_lbl_InstructionsWeight));
        }
    }

    @Override
    public void addListeners() {
        this.btnYesPlease.setOnClickListener(this);
        this.btnNo.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Yes calls removeFrg on the host with the value 2. No opens a new GoalOverviewFragment.
        switch (v.getId()) {
            case R.id.btnYesPlease:
                activity.removeFrg(activity, 2);
                break;

            case R.id.btnNo:
                // The cast throws ClassCastException if the host is an HMBaseViewBindingActivity
                // other than a DashboardActivity.
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, GoalOverviewFragment.getInstance(), null, 0);
                break;
        }
    }
}
