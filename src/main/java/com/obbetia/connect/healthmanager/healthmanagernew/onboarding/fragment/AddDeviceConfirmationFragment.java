/*
 * Reuses the start-screen layout to ask whether to connect a device now or later, relabeling its
 * login and start buttons and hiding the toolbar. Later leads to the dashboard. When opened from
 * settings it first shows an alert that starts background sync with the stored interval and opens
 * the cockpit. Otherwise it starts DashboardActivity through the host with UserActivity's instance
 * as context. OK pushes the device category screen and restores the toolbar and back button that
 * postInitViews hid. isFromSetting is read from arguments in onCreateView, before postInitViews
 * uses it.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceCategoryFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDeviceConfirmationFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(AddDeviceConfirmationFragment.class);
    public static final String TAG = AddDeviceConfirmationFragment.class.getSimpleName();
    /**
     * Arguments key for isFromSetting; only the boolean factory writes it.
     */
    private static final String ARG_IS_FROM_SETTING = "isFromSetting";

    private HMBaseViewBindingActivity activity;

    private HMTextView tvHeaderTitle, tvFooterTitle;
    private CircleImageView ivProfileImg;
    private HMButton btnAddDeviceLater, btnAddDeviceCategory;

    /**
     * The settings path shows the OK alert and bottom menu; the onboarding path starts the
     * dashboard directly.
     */
    private boolean isFromSetting = false;
    /**
     * Kept in a field so the OK handler can dismiss the same dialog it belongs to.
     */
    private AlertDialog alertDialog;
    /**
     * Per-app preferences file named Synchronization, holding sync intervals keyed by user id.
     */
    private SharedPreferences synchronizationPreferences;

    /**
     * Sets no arguments, so a recreated instance reads nothing and keeps the default false.
     */
    public static AddDeviceConfirmationFragment getInstance() {
        final AddDeviceConfirmationFragment addDeviceConfirmationFragment = new AddDeviceConfirmationFragment();
        addDeviceConfirmationFragment.isFromSetting = false;
        return addDeviceConfirmationFragment;
    }

    public static AddDeviceConfirmationFragment getInstance(boolean isFromSetting) {
        final AddDeviceConfirmationFragment addDeviceConfirmationFragment = new AddDeviceConfirmationFragment();
        addDeviceConfirmationFragment.isFromSetting = isFromSetting;
        final Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FROM_SETTING, isFromSetting);
        addDeviceConfirmationFragment.setArguments(args);
        return addDeviceConfirmationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the flag from arguments before inflation, overriding the field when the
        // fragment is recreated.
        if (getArguments() != null) {
            isFromSetting = getArguments().getBoolean(ARG_IS_FROM_SETTING, false);
        }
        return inflater.inflate(R.layout.frg_startscreen, container, false);
    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        synchronizationPreferences = getActivity().getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
    }

    @Override
    public void initViews(View view) {
        tvHeaderTitle = (HMTextView) view.findViewById(R.id.tvHeaderTitle);
        tvFooterTitle = (HMTextView) view.findViewById(R.id.tvFooterTitle);
        ivProfileImg = (CircleImageView) view.findViewById(R.id.civProfilePicStartScreen);
        // The layout's login and start buttons serve as Later and OK, so onClick switches on
        // btnLogin and btnStart.
        btnAddDeviceLater = (HMButton) view.findViewById(R.id.btnLogin);
        btnAddDeviceCategory = (HMButton) view.findViewById(R.id.btnStart);
    }

    @Override
    public void postInitViews() {
        tvFooterTitle.setMovementMethod(new ScrollingMovementMethod());

        // Only the settings entry updates the bottom menu; the back button and toolbar are hidden
        // in both cases.
        if (isFromSetting) {
            activity.handleToolbarBottomMenu(activity, TAG);
        }
        activity.hideBackButtonAndText();
        activity.hideToolbar();

        tvHeaderTitle.setText(getResources().getString(R.string.AddNewDevice_lbl_ConnectDeviceInstruction));
        tvFooterTitle.setText(getResources().getString(R.string.AddNewDevice_lbl_ConnectDeviceLaterInstruction));
        btnAddDeviceLater.setText(getResources().getString(R.string.AddNewDevice_btn_Later));
        btnAddDeviceCategory.setText(getResources().getString(R.string.Common_btn_Ok));
        ivProfileImg.setImageDrawable(getResources().getDrawable(R.drawable.temp_add_device_screen));
        // OK gets a separate text colour; Later keeps the layout's own styling.
        btnAddDeviceCategory.setTextColor(getResources().getColor(R.color.btnWhiteBgColor));
    }

    @Override
    public void addListeners() {
        btnAddDeviceLater.setOnClickListener(this);
        btnAddDeviceCategory.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        // Any progress dialog is dismissed with this TAG when the fragment pauses.
        dismiss(TAG, progressDialog);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                log.debug(TAG + " btnLogin Clicked - isFromSetting:" + isFromSetting);
                if (isFromSetting) {
                    openCockpit();
                } else {
                    // The Intent comes from DashboardActivity.getInstance with the UserActivity
                    // instance as context; the host's startActivityWithAnimation launches it, and
                    // UserActivity's override adds a fade and a finishAffinity call.
                    activity.startActivityWithAnimation(DashboardActivity.getInstance(UserActivity.getInstance()));
                }

                break;

            case R.id.btnStart:
                // The toolbar and back button are shown again after the push, because
                // postInitViews hid them for this screen.
                activity.pushFrg(activity, DeviceCategoryFragment.getInstance(), null, DeviceCategoryFragment.TAG, true);
                activity.showBackButtonAndText();
                activity.showToolbar();
                break;

            default:
                break;
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * Only the OK button runs the sync and navigation steps; closing the alert any other way skips
     * them all.
     */
    public void openCockpit() {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        adb.setMessage(getResources().getString(R.string.SettingScreen_lbl_CreateOtherAccInstruction));
        adb.setNeutralButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss(TAG, alertDialog);
                int syncIntervalTime;
                // The key is SyncIntervalTime_ followed by Constants.USER_ID, and 30 is used when
                // nothing is stored; the next step casts the host to DashboardActivity to start
                // background sync with that value.
                syncIntervalTime = synchronizationPreferences.getInt("SyncIntervalTime_" + Constants.USER_ID, 30);
                ((DashboardActivity) getActivity()).runSyncBackground(syncIntervalTime);
                // Opens the cockpit on the dashboard with null as the second argument, then
                // restores the toolbar hidden in postInitViews.
                activity.openCockpit((DashboardActivity) activity, null);
                activity.showBackButtonAndText();
                activity.showToolbar();
            }
        });
        alertDialog = adb.create();
        show(TAG, alertDialog);

    }

    @Override
    public boolean onBackPressed() {
        // Always returns false to the base class's back handling.
        return false;
    }
}
