/*
 * Shows an AW85 operation-guide screen whose footer and Next button depend on where the user came
 * from, and moves on to the activity-sensor measurement view. A static factory stores the host
 * activity and an argument bundle, and loadData reads the "From" value from that bundle to decide
 * whether the footer is visible. While the fragment is resumed, a broadcast receiver listens for
 * watch connection updates and backs out of the screen when the watch reports a lost connection.
 * Pressing Next clears the shared back-press flags in Constants, then either opens the overview
 * fragments inside DashboardActivity or starts DashboardActivity with an intent.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AW85OperationGuideSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "AW85OperationGuideSettingsFragment";
    /**
     * Entry-point code for arriving from personal info; 0 is also what Bundle.getInt returns when
     * "From" is missing.
     */
    public static final int FROM_PERSONAL_INFO = 0;
    private final Logger log = LoggerFactory.getLogger(AW85OperationGuideSettingsFragment.class);
    private HMBaseViewBindingActivity activity;
    private HMButton btnNext;
    private Bundle bndArg;
    private RelativeLayout layoutFooterOfOperationGuide;
    private HMTextView tvSearchForSmartPhone;
    /**
     * Stays 0 until loadData reads the argument bundle, so Next behaves as the personal-info flow
     * by default.
     */
    private int from = FROM_PERSONAL_INFO;

    /**
     * Only the activity and bundle are stored on the new instance; initVariables later replaces
     * activity with getActivity().
     */
    public static AW85OperationGuideSettingsFragment getInstance(HMBaseViewBindingActivity actvt, Bundle argument, boolean openMenuDefaultFragment) {
        AW85OperationGuideSettingsFragment fragment = new AW85OperationGuideSettingsFragment();
        fragment.activity = actvt;
        fragment.bndArg = argument;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aw85_operation_guide_settings, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack: {
                // Goes back only while this fragment is the current one, so a stale click cannot
                // pop another screen.
                if (activity != null && activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            }
            case R.id.btnNext: {
                // Next acts only in the personal-info flow; with any other From value the click
                // does nothing.
                if (from == FROM_PERSONAL_INFO) {
                    Constants.isBackpressed = false;
                    Constants.isAS87Backpressed = false;
                    Constants.isAS97Backpressed = false;
                    deviceSynch();
                }
                break;
            }
        }
    }

    private void deviceSynch() {
        if (from == FROM_PERSONAL_INFO) {
            // Sets the cockpit's device category to the activity-sensor class before the
            // measurement screen is opened.
            CockpitFragment.updateCockpitDeviceCategory(activity, Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
            Bundle bundle = new Bundle();
            bundle.putString("selectedWatch", "AW85");
            // The new screen gets selectedWatch "AW85" and From 3 in its arguments.
            bundle.putInt("From", 3);
            // Inside DashboardActivity the sync progress dialog is shown and the measurement,
            // graph and data fragments are combined into one overview placed just after the
            // cockpit. Under any other host, a DashboardActivity intent is started instead, and
            // its openMeasurement extra names the cockpit device class.
            if (activity instanceof DashboardActivity) {
                ((DashboardActivity) activity).showAW85SyncProgressDialog();
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity,
                        OverviewCommonBaseFragment.getInstance((DashboardActivity) activity,
                                OverviewActivityMeasurementFragment.getInstance((DashboardActivity) activity, false, null),
                                OverviewActivityGraphFragment.getInstance(),
                                OverviewActivityDataFragment.getInstance()
                        ), OverviewActivityMeasurementFragment.TAG, bundle);

            } else {
                Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
                intent.putExtra("openMeasurement", Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit());
                activity.startActivityWithAnimation(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters in onPause to match the registration in onResume. Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered, so both
        // calls must stay in these paired callbacks.
        BroadcastUnRegister();
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastRegister();
    }

    /*Register receiver for dynamic broad cast registerReceiver()*/
    private void BroadcastRegister() {
        // From API 33 (TIRAMISU) the overload with an export flag is used. RECEIVER_EXPORTED lets
        // broadcasts sent by other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter());
        }
    }

    /*UnRegister receiver when activity is not visible unregisterReceiver()*/
    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /*Goes back when the watch reports a lost connection*/
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            // Of the actions handled here, only the connection-status action does anything; the
            // paired, current-data, connecting and data-ready branches are empty.
            if ("com.lat.analog.watch.paired".equals(action)) {

            } else if ("com.lat.analog.current.data".equals(action)) {

            } else if ("com.lat.analog.connection.status".equals(action)) {
                log.debug(TAG + " Connection Status : " + intent.getBooleanExtra("Connection_Status", false));
                // A missing Connection_Status extra reads as false and counts as a disconnect. For
                // example, an intent with no extras sets the count to 1 and goes back.
                if (!intent.getBooleanExtra("Connection_Status", false)) {
                    // Set to 1 before onBackPressed runs.
                    removeFrgWithBackPressedCount = 1;
                    activity.onBackPressed();
                }
            } else if ("com.lat.analog.watch.connecting".equals(action)) {

            } else if ("com.lat.analog.watch.data.ready".equals(action)) {

            }
        }
    };

    @Override
    public void initVariables() {
        // Replaces the activity passed to getInstance with the one this fragment is actually
        // attached to.
        activity = (HMBaseViewBindingActivity) getActivity();
        layoutFooterOfOperationGuide = (RelativeLayout) findViewById(R.id.layoutFooterOfOperationGuide);
    }

    @Override
    public void postInitViews() {
        // Builds the toolbar with the notification label as its title and an ordered set of
        // boolean and string flags, then applies it.
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity,
                TAG,
                getResources().getString(R.string.GoalPulseInfo_lbl_notification),
                false,
                false,
                false,
                true,
                false,
                true,
                true,
                "",
                false,
                false,
                "")
                .handleToolbarBottomMenu();

        // The guide text resource is parsed as HTML, so any markup in the string is rendered as
        // styled text.
        tvSearchForSmartPhone.setText(Html.fromHtml (getResources().getString(R.string.AW85_OperationGuide_Text1).toString()));
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (bndArg != null) {
            // Example: From=5 gives from 5, which hides the footer. A bundle without "From" gives
            // 0, which shows it.
            from = bndArg.getInt("From");
        }
        // The footer is visible only for FROM_PERSONAL_INFO; 5, 6 and every other value hide it.
        if (from == FROM_PERSONAL_INFO) {
            layoutFooterOfOperationGuide.setVisibility(View.VISIBLE);
        } else if (from == 5) {
            layoutFooterOfOperationGuide.setVisibility(View.GONE);
        } else if (from == 6) {
            layoutFooterOfOperationGuide.setVisibility(View.GONE);
        } else {
            layoutFooterOfOperationGuide.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews(View view) {
        btnNext = view.findViewById(R.id.btnNext);
        tvSearchForSmartPhone = view.findViewById(R.id.tvSearchForSmartPhone);
    }
}
