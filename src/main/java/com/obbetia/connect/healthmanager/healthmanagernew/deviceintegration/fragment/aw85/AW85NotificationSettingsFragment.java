/*
 * Shows and edits a paired watch's settings: the daily goal as steps or calories, walking stride,
 * weight, touch tone, a master notification switch with five per-type switches, and links to
 * detail, time synchronization, alarm and guide screens. Controls are filled from the static
 * settings objects in Constants. Each goal, stride or switch edit writes into those objects, saves
 * them through SettingsDataHelper and reloads them, and copies the relevant part into shared
 * preferences through Utilities. It then posts a delayed start of the Watch_SDK service with an
 * extra naming what to send. initVariables must run first, since every other step uses the
 * activity and handler it sets. A connection receiver is registered in onResume and removed in
 * onPause, and it leaves the screen when the watch reports a disconnect.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles its own clicks and switch changes. onClick dispatches on view id to the dialogs, device
 * removal, paging and sub-screens. onCheckedChanged dispatches on switch id to persist each toggle
 * and push it to the watch.
 */
public class AW85NotificationSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "AW85NotificationSettingsFragment";
    /**
     * Passed under the key "From" when this screen opens the alarm and operation guide screens,
     * through the from field.
     */
    public static final int FROM_NOTIFICATION_SCREEN = 5;

    private final Logger log = LoggerFactory.getLogger(TAG);
    private Logger log_aw85_dataTransfer;

    private int from = FROM_NOTIFICATION_SCREEN; // intialise for Notification Screen

    /**
     * Step goal range is 1000 to 20000 in steps of 1000. The steps picker therefore has (20000 -
     * 1000) / 1000 + 1 = 20 entries, and index i stands for 1000 + 1000 * i.
     */
    private static final int TARGET_STEP_MIN_VALUE = 1000;
    private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;
    private static final int TARGET_STEP_MAX_VALUE = 20000;

    private static final int TARGET_CALORIE_MAX_VALUE = 9000;
    private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;
    /**
     * Lower bound of the calorie goal. It is static and not final, so every instance of this
     * fragment shares it. setInitialData and showTargetStepDialog set it to the user's BMR rounded
     * up to a multiple of 100; it stays 0 until a non-zero BMR is seen.
     */
    private static int TARGET_CALORIE_MIN_VALUE;

    /**
     * Metric height picker bounds in centimetres. The imperial limits enforced in valueCMChange
     * and valueInchChange, 0 ft 8 in up to 8 ft 2 in, line up with them.
     */
    private static final int START_CM = 20;
    private static final int END_CM = 250;

    /**
     * Built by getRangeArray. A picker index selects an entry, and the chosen string is parsed
     * back to an int when saved.
     */
    private String[] targetStepsDisplayValues;
    private String[] targetCalorieDisplayValues;

    private HMEditText etGoalSteps;
    private HMEditText etWalk;
    private HMEditText etWeight;
    private HMSwitchButton swNotificationTouchtone;
    private HMButton btnNotificationPagingwatch;
    private HMButton btn_notification_remove_device;

    private Handler mHandler;

    private HMBaseViewBindingActivity activity;

    private View vw_notification_time_synchronization = null;

    private Dialog dialog = null;
    private Dialog alertDialog = null;

    private NumberPicker stepsNumberPicker = null;
    private NumberPicker calorieNumberPicker = null;
    private NumberPicker textNumberPicker = null;

    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;

    /**
     * Two labels, steps then calories, so text-picker index 0 means steps and index 1 means
     * calories.
     */
    private String[] stepsUnit = null;

    /**
     * Current goal values kept as decimal strings. They are parsed with Integer.parseInt to
     * position the pickers, so they must hold plain integers before a dialog opens. mCm is the
     * stride in centimetres chosen in the height dialog.
     */
    private String mTargetStepValue = "", mTargetCalorieValue = "", mCm = "";

    /**
     * Goal unit in picker form: 1 for steps, 2 for calories. It is set from the stored goal unit
     * plus one and changed by the unit picker; the dialog layout and the Set handler both branch
     * on it.
     */
    private int counter = 0;

    /**
     * 1 while the height dialog shows centimetres and 2 while it shows feet and inches. The value
     * listeners and the Set handler branch on it.
     */
    private int heightPickerStatus = 1;
    private int calculatedCM = 0;
    private int calculatedFeet = 0;
    private int calculatedInch = 0;
    /**
     * Height in inches as a float, computed in showHeightPickerForImperial from calculatedCM.
     */
    private float inchVal;
    /**
     * Weight rounded to one decimal place before it is shown rounded to a whole number.
     */
    private float userWeight = 0;
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Set by a dialog's Set button and cleared by updateSettingsAndWriteOnDevice, so each
     * confirmation leads to a single save and device write.
     */
    private boolean isUpdateRecord = false;
    private boolean isValueChange = false;

    /**
     * Each flag is true when setInitialData is about to flip the matching switch from code. The
     * next onCheckedChanged for that switch consumes the flag: it persists the state but skips the
     * delayed device write.
     */
    private boolean isInitialUnreadMessageSet = false;
    private boolean isInitialUnreadMailSet = false;
    private boolean isInitialPagingSet = false;
    private boolean isInitialLinkLossSet = false;
    private boolean isInitialIncomingCallSet = false;
    /**
     * Holds the "ConnectionPreferences" file opened in initVariables. clearPreferences erases the
     * last connected name, the MAC and the added flag here.
     */
    private SharedPreferences sharedPreferences = null;

    private HMSwitchButton swNotificationNotification;
    private HMTextView tv_notification_unreadmessage, tv_notification_unreademail, tv_notification_incomingcall, tv_notification_linkloss, tv_notification_pagingwatch, tv_notification_time_synchronization, tv_notification_operation_guide;
    private HMTextView tv_notification_alarm;
    private HMSwitchButton swNotificationUnreadmessage, swNotificationUnreademail, swNotificationIncomingcall, swNotificationLinkloss, swNotificationPagingwatch;
    private LinearLayout layoutAllNotifications = null;

    private HMImageView iv_notification_unreadmessage = null;
    private HMImageView iv_notification_unreademail = null;
    private HMImageView iv_notification_incomingcall = null;
    private HMImageView iv_notification_linkloss = null;
    private HMImageView iv_notification_pagingwatch = null;

    private HMImageView iv_notification_time_synchronization = null;
    private HMImageView iv_notification_alarm = null;

    /**
     * Returns a fresh fragment without reading the activity, bundle or flag. The fragment obtains
     * its activity from getActivity in initVariables.
     */
    public static AW85NotificationSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bundle, boolean isFromMultiplePageHandler) {
        AW85NotificationSettingsFragment frg = new AW85NotificationSettingsFragment();
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_aw85_notification_settings, viewGroup, false);
        return rootView;
    }

    @Override
    public void initVariables() {
        // Later steps use activity and mHandler, so this must run before initViews, addListeners,
        // loadData and the lifecycle handlers.
        activity = (HMBaseViewBindingActivity) getActivity();
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // A Handler built without an explicit Looper binds to the calling thread's looper, so the
        // delayed service starts posted to it run on that thread.
        mHandler = new Handler();
        // Second logger under the name "aw85_log", used only in removeDevice.
        log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");
    }

    @Override
    public void initViews(View rootView) {
        btnNotificationPagingwatch = rootView.findViewById(R.id.btnNotificationPagingwatch);
        btn_notification_remove_device = rootView.findViewById(R.id.btn_notification_remove_device);
        swNotificationTouchtone = rootView.findViewById(R.id.swNotificationTouchtone);
        swNotificationNotification = rootView.findViewById(R.id.swNotificationNotification);

        swNotificationUnreadmessage = rootView.findViewById(R.id.swNotificationUnreadmessage);
        swNotificationUnreademail = rootView.findViewById(R.id.swNotificationUnreademail);
        swNotificationIncomingcall = rootView.findViewById(R.id.swNotificationIncomingcall);
        swNotificationLinkloss = rootView.findViewById(R.id.swNotificationLinkloss);
        swNotificationPagingwatch = rootView.findViewById(R.id.swNotificationPagingwatch);
        vw_notification_time_synchronization = rootView.findViewById(R.id.vw_notification_time_synchronization);

        etGoalSteps = rootView.findViewById(R.id.etAwNotificationGoalSteps);
        etWalk = rootView.findViewById(R.id.etAwNotificationWalk);
        etWeight = rootView.findViewById(R.id.etAwNotificationWeight);
        tv_notification_unreadmessage = rootView.findViewById(R.id.tv_notification_unreadmessage);
        tv_notification_unreademail = rootView.findViewById(R.id.tv_notification_unreademail);
        tv_notification_incomingcall = rootView.findViewById(R.id.tv_notification_incomingcall);
        tv_notification_linkloss = rootView.findViewById(R.id.tv_notification_linkloss);
        tv_notification_pagingwatch = rootView.findViewById(R.id.tv_notification_pagingwatch);

        iv_notification_time_synchronization = rootView.findViewById(R.id.iv_notification_time_synchronization);
        iv_notification_alarm = rootView.findViewById(R.id.iv_notification_alarm);

        tv_notification_time_synchronization = rootView.findViewById(R.id.tv_notification_time_synchronization);
        tv_notification_alarm = rootView.findViewById(R.id.tv_notification_alarm);
        tv_notification_operation_guide = rootView.findViewById(R.id.tv_notification_operation_guide);
        layoutAllNotifications = rootView.findViewById(R.id.layoutAllNotifications);

        iv_notification_unreadmessage = rootView.findViewById(R.id.iv_notification_unreadmessage);
        iv_notification_unreademail = rootView.findViewById(R.id.iv_notification_unreademail);
        iv_notification_incomingcall = rootView.findViewById(R.id.iv_notification_incomingcall);
        iv_notification_linkloss = rootView.findViewById(R.id.iv_notification_linkloss);
        iv_notification_pagingwatch = rootView.findViewById(R.id.iv_notification_pagingwatch);
    }

    @Override
    public void postInitViews() {
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.GoalPulseInfo_lbl_notification),
                false, false, false, true, false, true, true, "", false, false, "").handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        // The toolbar back arrow belongs to the activity and is shared, so onClick acts on it only
        // while this fragment is current.
        activity.ivToolbarBack.setOnClickListener(this);
        swNotificationTouchtone.setOnCheckedChangeListener(this);
        swNotificationNotification.setOnCheckedChangeListener(this);
        btnNotificationPagingwatch.setOnClickListener(this);
        btn_notification_remove_device.setOnClickListener(this);

        // Tapping one of these fields opens its picker dialog through onClick.
        etGoalSteps.setOnClickListener(this);
        etWalk.setOnClickListener(this);
        etWeight.setOnClickListener(this);

        // Each notification row has a text label and an icon. Both open the same detail screen and
        // differ only in the flag passed to its getInstance.
        tv_notification_unreadmessage.setOnClickListener(this);
        tv_notification_unreademail.setOnClickListener(this);
        tv_notification_incomingcall.setOnClickListener(this);
        tv_notification_linkloss.setOnClickListener(this);
        tv_notification_pagingwatch.setOnClickListener(this);

        swNotificationUnreadmessage.setOnCheckedChangeListener(this);
        swNotificationUnreademail.setOnCheckedChangeListener(this);
        swNotificationIncomingcall.setOnCheckedChangeListener(this);
        swNotificationLinkloss.setOnCheckedChangeListener(this);
        swNotificationPagingwatch.setOnCheckedChangeListener(this);

        iv_notification_unreadmessage.setOnClickListener(this);
        iv_notification_unreademail.setOnClickListener(this);
        iv_notification_incomingcall.setOnClickListener(this);
        iv_notification_linkloss.setOnClickListener(this);
        iv_notification_pagingwatch.setOnClickListener(this);

        tv_notification_time_synchronization.setOnClickListener(this);
        tv_notification_alarm.setOnClickListener(this);
        tv_notification_operation_guide.setOnClickListener(this);

        iv_notification_time_synchronization.setOnClickListener(this);
        iv_notification_alarm.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        setInitialData();

        // Runtime permissions are requested only when the stored device settings carry a non-empty
        // MAC address.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && (Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0))
            activity.requestMultiplePermissions(true);
    }

    @Override
    public void onClick(View v) {
        // Every destination receives "currentSelectedWatch". The row cases add "type" with the
        // localized label of the notification kind.
        Bundle bundle = new Bundle();
        bundle.putString("currentSelectedWatch", "AW85");
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // This guard matters because the back arrow is shared; without it, a tap could
                // issue a back press while another fragment is on top.
                if (activity != null && activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;

            case R.id.btn_notification_remove_device:
                removeDevice();
                break;

            case R.id.etAwNotificationGoalSteps:
                showTargetStepDialog(etGoalSteps);
                break;

            case R.id.etAwNotificationWalk:
                showHeightDialog();
                break;

            case R.id.etAwNotificationWeight:
                showWeightDialog();
                break;

            case R.id.btnNotificationPagingwatch:
                setPagingWatch();
                break;

            // A row opens its detail screen only while its switch is on; otherwise the tap does
            // nothing. Label taps pass true to the detail fragment and icon taps pass false.
            case R.id.tv_notification_unreadmessage:
                bundle.putString("type", getString(R.string.aw85_device_notification_unreadmessage));
                if (swNotificationUnreadmessage.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, true), bundle, true);
                }
                break;
            case R.id.iv_notification_unreadmessage:
                bundle.putString("type", getString(R.string.aw85_device_notification_unreadmessage));
                if (swNotificationUnreadmessage.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, false), bundle, true);
                }
                break;
            case R.id.tv_notification_unreademail:
                bundle.putString("type", getString(R.string.aw85_device_notification_unreademail));
                if (swNotificationUnreademail.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, true), bundle, true);
                }
                break;
            case R.id.iv_notification_unreademail:
                bundle.putString("type", getString(R.string.aw85_device_notification_unreademail));
                if (swNotificationUnreademail.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, false), bundle, true);
                }
                break;
            case R.id.tv_notification_incomingcall:
                bundle.putString("type", getString(R.string.aw85_device_notification_incomingcall));
                if (swNotificationIncomingcall.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, true), bundle, true);
                }
                break;
            case R.id.iv_notification_incomingcall:
                bundle.putString("type", getString(R.string.aw85_device_notification_incomingcall));
                if (swNotificationIncomingcall.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, false), bundle, true);
                }
                break;
            case R.id.tv_notification_linkloss:
                bundle.putString("type", getString(R.string.aw85_device_notification_linkloss));
                if (swNotificationLinkloss.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, true), bundle, true);
                }
                break;
            case R.id.iv_notification_linkloss:
                bundle.putString("type", getString(R.string.aw85_device_notification_linkloss));
                if (swNotificationLinkloss.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, false), bundle, true);
                }
                break;
            case R.id.tv_notification_pagingwatch:
                bundle.putString("type", getString(R.string.aw85_device_notification_pagingwatch));
                if (swNotificationPagingwatch.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, true), bundle, true);
                }
                break;
            case R.id.iv_notification_pagingwatch:
                bundle.putString("type", getString(R.string.aw85_device_notification_pagingwatch));
                if (swNotificationPagingwatch.isChecked()) {
                    activity.pushFrg(activity, AW85NotificationSettingsDetailFragment.getInstance(activity, bundle, false), bundle, true);
                }
                break;

            // Time synchronization is reachable from both label and icon and does not depend on
            // any switch.
            case R.id.tv_notification_time_synchronization:
            case R.id.iv_notification_time_synchronization:
                activity.pushFrg(activity, AW85TimeSyncronizationSettingsFragment.getInstance(activity, bundle, true), bundle, true);
                break;

            case R.id.tv_notification_alarm:
            case R.id.iv_notification_alarm:
                // "currentSelectedWatch" is already in the bundle from the top of onClick; this
                // put overwrites it with the same value.
                bundle.putInt("From", from);
                bundle.putString("currentSelectedWatch", "AW85");
                activity.pushFrg(activity, AW85AlarmSettingsFragment.getInstance(activity, bundle), bundle, true);
                break;
            case R.id.tv_notification_operation_guide:
                bundle.putInt("From", from);
                activity.pushFrg(activity, AW85OperationGuideSettingsFragment.getInstance(activity, bundle, true), bundle, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: the receiver is registered on every resume and removed on every
        // pause. Keep the two calls balanced so unregisterReceiver never runs for a receiver that
        // is not registered.
        BroadcastUnRegister();
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastRegister();
    }

    private void BroadcastRegister() {
        // On API 33 and above, registering a runtime receiver for non-system broadcasts needs an
        // exported or not-exported flag; RECEIVER_EXPORTED is passed here.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter());
        }
    }

    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    //screen close after device is disconnected
    private void closeScreenAfterDisconnect(boolean connected) {
        // A false status, which is also the default when the extra is missing, leaves the screen
        // by back navigation. A true status is ignored.
        if (!connected)
            activity.onBackPressed();
    }

    /**
     * Builds the goal dialog with three pickers: steps, calories and unit. counter decides which
     * number picker is visible and which value Set saves; etText receives the chosen value with
     * its unit label.
     */
    private void showTargetStepDialog(HMEditText etText) {
        if (Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0) {
            // Rounds BMR up to the next multiple of 100. BMR 1450 gives (1450 + 99) / 100 * 100 =
            // 1500, and BMR 1500 stays 1500. The calorie array is rebuilt next so the picker
            // reflects a changed minimum.
            TARGET_CALORIE_MIN_VALUE = ((((Constants.currentUserActivitySensorSettings.getBMR()) + 99) / 100) * 100);
        }
        targetCalorieDisplayValues = getRangeArray(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button Set = dialog.findViewById(R.id.buttonSet);
        Button btnPortraitClose = dialog.findViewById(R.id.buttonCancel);
        stepsNumberPicker = dialog.findViewById(R.id.number_picker1);
        stepsNumberPicker.setMinValue(0);
        // Picker indices run 0..19, and setValue maps a goal to its index. A goal of 8000 gives
        // (8000 - 1000) / 1000 = 7, which displays "8000". A goal of 8500 also lands on 7 through
        // integer division.
        int maxstepsPickerValue = (TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE;
        stepsNumberPicker.setMaxValue(maxstepsPickerValue);
        stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        stepsNumberPicker.setWrapSelectorWheel(false);
        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

        calorieNumberPicker = dialog.findViewById(R.id.number_picker2);
        calorieNumberPicker.setMinValue(0);
        int maxCaloriePickerValue = (TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE;
        calorieNumberPicker.setMaxValue(maxCaloriePickerValue);
        calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        calorieNumberPicker.setWrapSelectorWheel(false);
        calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
        // Same mapping for calories: with a minimum of 1500, a goal of 2000 gives (2000 - 1500) /
        // 100 = 5. setInitialData raised any goal below the minimum, so the index computed then is
        // not negative.
        calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

        textNumberPicker = dialog.findViewById(R.id.text_picker);
        textNumberPicker.setMinValue(0);
        // The unit picker holds two entries. counter - 1 turns counter 1 or 2 into index 0 or 1.
        textNumberPicker.setMaxValue(stepsUnit.length - 1);
        textNumberPicker.setDisplayedValues(stepsUnit);
        textNumberPicker.setWrapSelectorWheel(false);
        textNumberPicker.setValue(counter - 1);
        textNumberPicker.setOnValueChangedListener(valueChange);

        activity.setDividerColor(stepsNumberPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(calorieNumberPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(textNumberPicker, getResources().getColor(R.color.ilink_orange));

        // Only the number picker for the current unit is shown; valueChange swaps them when the
        // unit picker moves.
        if (counter == 1) {
            calorieNumberPicker.setVisibility(View.GONE);
        } else if (counter == 2) {
            stepsNumberPicker.setVisibility(View.GONE);
        }

        Set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks a pending change so updateSettingsAndWriteOnDevice saves and writes it.
                isValueChange = true;
                if (counter == 1) {
                    // Reads the value from the display array at the picker's current index, so the
                    // saved value matches what is shown even if the wheel was never scrolled.
                    mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
                    etText.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
                    Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
                    Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
                } else if (counter == 2) {
                    mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
                    etText.setTextWithSuffix(mTargetCalorieValue, getString(R.string.ActivityDataList_Calories));
                    Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
                    Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
                }
                // Persists the goal, copies the settings to preferences and schedules the watch
                // write one second later; the dialog closes afterwards.
                updateSettingsAndWriteOnDevice();
                dismiss(TAG, dialog);
            }
        });

        btnPortraitClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss(TAG, dialog);
            }
        });

        show(TAG, dialog);
    }

    /**
     * Builds the stride dialog from the same three-picker layout. number_picker1 holds centimetres
     * or feet, number_picker2 holds inches, and text_picker is a single-entry unit label. The unit
     * format picks the helper, then the branch below positions the pickers from the current text
     * of etWalk.
     */
    private void showHeightDialog() {

        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button set = alertDialog.findViewById(R.id.buttonSet);
        Button btnPortraitClose = alertDialog.findViewById(R.id.buttonCancel);
        mCmFeetPicker = alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = alertDialog.findViewById(R.id.text_picker);

        // The helpers set ranges, visibility and heightPickerStatus. The later branch overrides
        // the picker values with those parsed from the field.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            showHeightPickerForImperial();
        } else {
            showHeightPickerForMetric();
        }

        activity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));

        if (!Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            //set height picker values in cm
            LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            params.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(params);
            mCmInchPicker.setLayoutParams(params);

            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            // The metric value comes from the field's trimmed value; "170" positions the picker at
            // 170 within 20..250. It also seeds calculatedCM for later conversions.
            calculatedCM = Integer.parseInt(etWalk.getValueTrim());
            mCmFeetPicker.setValue((calculatedCM));
            mCmInchPicker.setValue(0);
        } else {
            //set height picker values in feet
            mCmFeetPicker.setMinValue(0);
            mCmFeetPicker.setMaxValue(8);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);

            // Parses the imperial text that setInitialData and the Set handler write: feet, feet
            // unit, a space, inches, inch unit. Without a feet unit the text stays empty and
            // Integer.parseInt throws, so the field must hold that layout.
            String text = null;
            String cm = etWalk.getText().toString();
            int indexofFeetUnit = cm.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
            int indexofInchUnit = cm.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
            if (indexofFeetUnit != -1) {
                text = cm.substring(0, indexofFeetUnit);
                calculatedFeet = Integer.parseInt(text);
            } else {
                text = "";
            }

            mCmFeetPicker.setValue(Integer.parseInt(text));
            if (indexofInchUnit != -1) {
                // The inch digits start two characters after the feet unit's index, which skips a
                // one-character feet unit and the space, and they end at the inch unit.
                text = cm.substring((indexofFeetUnit + 2), indexofInchUnit);
                calculatedInch = Integer.parseInt(text);
            }
            mInchPicker.setValue(Integer.parseInt(text));

            mCmInchPicker.setValue(1);
        }

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValueChange = true;
                // Status 1 saves the centimetre value directly. Status 2 converts feet and inches
                // to centimetres: 5 ft 7 in gives 5 * 12 + 7 = 67 in, and 67 * 2.54 = 170.18
                // rounds to 170.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    etWalk.setTextWithSuffix(String.valueOf(mCmFeetPicker.getValue()), getString(R.string.PersonalInfo_CentimeterDisplayUnit));
                } else if (heightPickerStatus == 2) {
                    int cm = ((mCmFeetPicker.getValue()) * 12) + (mInchPicker.getValue());
                    mCm = String.valueOf(Math.round(cm * 2.54));
                    etWalk.setText((mCmFeetPicker.getValue()) + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + (mInchPicker.getValue()) + getString(R.string.PersonalInfo_InchesDisplayUnit));
                }

                // The stride is stored in three forms; feet and inches are recomputed from
                // centimetres so all three agree.
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));

                // Worked example: 170 cm * 0.3937008 = 66.93, which rounds to 67 in. Then 67 / 12
                // = 5.583 gives 5 ft, and the 0.583 remainder * 12 rounds to 7 in.
                float inch = (float) (Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008));
                inch = inch / 12;
                Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) inch);
                float extraInch = ((inch) - Constants.currentUserActivitySensorSettings.getStrideWalkFt());
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round(extraInch * 12));

                // Unlike the goal dialog, this one is dismissed before the save and write.
                dismiss(TAG, alertDialog);
                updateSettingsAndWriteOnDevice();
            }
        });

        btnPortraitClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(TAG, alertDialog);
            }
        });

        show(TAG, alertDialog);
    }

    /**
     * Prepares imperial mode: feet 0..8, inches 0..11, a one-entry feet label, and initial values
     * converted from calculatedCM.
     */
    private void showHeightPickerForImperial() {
        heightPickerStatus = 2;

        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.VISIBLE);
        mInchPicker.setOnValueChangedListener(valueInchChange);

        mCmFeetPicker.setMinValue(0);
        mCmFeetPicker.setMaxValue(8);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_FeetUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        // Converts centimetres to feet and inches. For 170 cm: 170 / 30.48 = 5.58 gives 5 ft. Then
        // 170 * 0.3937008 = 66.93 in, and 66.93 / 12 - 5 = 0.577, which times 12 is 6.93 and
        // rounds to 7 in.
        calculatedFeet = (int) (calculatedCM / 30.48);
        inchVal = (float) (calculatedCM * 0.3937008);
        double extraInch = (inchVal / 12.0) - calculatedFeet;
        calculatedInch = (int) Math.round(extraInch * 12.0);
        // Rounding can yield 12 inches. For 182 cm: 5 ft and 11.65 in, which rounds to 12. It is
        // carried into 6 ft 0 in so inches stay within the picker's 0..11.
        if (calculatedInch == 12) {
            calculatedFeet = calculatedFeet + 1;
            calculatedInch = 0;
        }

        mInchPicker.setValue(calculatedInch);
        mCmFeetPicker.setValue(calculatedFeet);

        //making number pickers equal width
        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mInchPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    /**
     * Prepares metric mode: centimetres 20..250, inches hidden, a one-entry centimetre label, and
     * calculatedCM derived from calculatedFeet and calculatedInch.
     */
    private void showHeightPickerForMetric() {
        heightPickerStatus = 1;

        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.GONE);

        mCmFeetPicker.setMinValue(START_CM);
        mCmFeetPicker.setMaxValue(END_CM);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_CentimeterUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        //metric
        if (calculatedFeet == 8 && calculatedInch == 2) {
            calculatedCM = END_CM;
        } else {
            // Other values use total inches * 2.54, rounded: 5 ft 7 in gives 67 * 2.54 = 170.18,
            // so 170.
            float feetToCm = (float) Math.round((float) ((calculatedFeet * 12) + calculatedInch) * 2.54);
            calculatedCM = (int) (feetToCm);
        }
        mCmFeetPicker.setValue(calculatedCM);

        //making number pickers to equal width
        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    /**
     * Splits the weight text into whole and fraction parts at the first dot or comma, so either
     * separator works: "72.5" and "72,5" both give 72 and 5. Text without a separator is parsed
     * whole with fraction 0. Any other non-digit characters in a parsed part make Integer.parseInt
     * throw.
     */
    private void showWeightDialog() {
        String text = etWeight.getText().toString();
        int weight = 0;
        int delimeterPosition;
        int fraction1 = 0;

        boolean statusDot = text.contains(".");
        boolean statusComma = text.contains(",");
        if (statusDot) {
            delimeterPosition = text.indexOf(".");
            weight = Integer.parseInt(text.substring(0, delimeterPosition));
            fraction1 = Integer.parseInt(text.substring(delimeterPosition + 1));
        } else if (statusComma) {
            delimeterPosition = text.indexOf(",");
            weight = Integer.parseInt(text.substring(0, delimeterPosition));
            fraction1 = Integer.parseInt(text.substring(delimeterPosition + 1));
        } else {
            weight = Integer.parseInt(text);
        }

        // The metric format uses the kilogram bounds and any other format the pound bounds. Both
        // share the decimal picker bounds and the one-decimal format, with etWeight as the target
        // field.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValueKG), getResources().getInteger(R.integer.numberPicker_AS95_maximumValueKG),
                    getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), weight, fraction1, etWeight, decimalFormatForOnePrecision);
        } else {
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValuePound), getResources().getInteger(R.integer.numberPicker_AS95_maximumValuePound),
                    getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), weight, fraction1, etWeight, decimalFormatForOnePrecision);
        }
    }

    /**
     * Runs only after a dialog marked a change. The flag is cleared first, so a repeated call
     * neither saves nor writes twice.
     */
    private void updateSettingsAndWriteOnDevice() {
        if (isValueChange) {
            isValueChange = false;

            updateSettings();

            //update System shared preference to read it in background service
            Utilities.setPersonnelSettingInPreferences(activity);
            writePersonalSettingOnDevice();
        }
    }

    /**
     * Waits one second on mHandler, then starts the Watch_SDK service with
     * "Analog_Watch_Personal_Setting" so it picks up the personal settings just stored in
     * preferences.
     */
    private void writePersonalSettingOnDevice() {
        long timeInterval = 1000;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log.debug(TAG + " write settings");

                Intent intent = new Intent(activity, Watch_SDK.class);
                intent.putExtra("Analog_Watch_Personal_Setting", true);
                activity.startService(intent);
            }
        }, timeInterval);
    }

    /**
     * Writes the in-memory settings through SettingsDataHelper, then replaces the global object
     * with the copy read back for Constants.USER_ID, so later reads see the stored form. Does
     * nothing when the global is null.
     */
    private void updateSettings() {
        if (Constants.currentUserActivitySensorSettings != null) {

            SettingsDataHelper dataHelper = new SettingsDataHelper(activity);
            dataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
            Constants.currentUserActivitySensorSettings = dataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
        }
    }

    /**
     * Unpairs the watch. It blanks the MAC address, saves and reloads the device settings, runs
     * the added-device check, clears the connection preferences and stops the service. It then
     * navigates back whether or not device settings were present.
     */
    private void removeDevice() {
        log.debug(TAG + " Remove AW85 : Device Address : " + Constants.currentUserAsDeviceSettingsForAW85.getMACAddress());
        log_aw85_dataTransfer.debug("Remove AW85 : Device Address : " + Constants.currentUserAsDeviceSettingsForAW85.getMACAddress());

        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            // disconnetDevice later tests for this empty MAC, so the value must be saved and
            // reloaded before that call.
            Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
            SettingsDataHelper settingsDataHelper = new SettingsDataHelper(activity);
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue());

            Utilities.checkAddedBluetoothDevices();
            clearPreferences();
            // Must follow the reload above, because the service is stopped only when the reloaded
            // settings carry an empty MAC.
            disconnetDevice();
            log.debug(TAG + " Device removed");
            log_aw85_dataTransfer.debug(TAG + " Device removed");
        }

        activity.onBackPressed();
    }

    /**
     * Stops the Watch_SDK service only when the current device settings exist and hold an empty
     * MAC address; while a MAC is still present it does nothing.
     */
    private void disconnetDevice() {
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            Intent intent = new Intent(activity, Watch_SDK.class);
            activity.stopService(intent);
        }
    }

    /**
     * Clears the last connected name and MAC and marks the watch as not added. commit writes
     * synchronously, so the values are gone before the service is stopped.
     */
    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAW85", null);
            editor.putString("LastConnectedDeviceMacAW85", null);
            editor.putBoolean("isAW85Added", false);
            editor.commit();
        }
    }

    /*
     * setting initial data
     */
    private void setInitialData() {
        // Fills every control from Constants: the calorie minimum from BMR, then weight, goal,
        // stride, touch tone and the notification switches. The weight block reads
        // currentUserActivitySensorSettings without a null check, so it must be loaded before this
        // runs.
        if (Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0) {
            TARGET_CALORIE_MIN_VALUE = ((((Constants.currentUserActivitySensorSettings.getBMR()) + 99) / 100) * 100);
        }
        // Initialize weight
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            // Rounds to one decimal, then shows a whole number: 72.46 kg becomes 72.5, which
            // Math.round shows as 73 since it rounds half up.
            userWeight = (float) ((Math.round(Constants.currentUserActivitySensorSettings.getWeightPound() * 10.0f)) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_lb));
        } else {
            userWeight = (float) ((Math.round(Constants.currentUserActivitySensorSettings.getWeightKg() * 10.0f)) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_Kg));
        }

        if (Constants.currentUserActivitySensorSettings != null) {
            // counter 1 selects steps and 2 selects calories wherever it is read, so the stored
            // unit is expected to be 0 or 1.
            counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;

            stepsUnit = new String[]{getResources().getString(R.string.TargetSettings_Picker_Steps),
                    getResources().getString(R.string.ActivityDataList_Calories)};
            // Steps give 20 strings, "1000" to "20000". Calories run from the BMR-derived minimum
            // to 9000 in steps of 100, for example 76 strings with a minimum of 1500.
            targetStepsDisplayValues = getRangeArray(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
            targetCalorieDisplayValues = getRangeArray(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

            mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
            // A calorie goal of 0, or one below the minimum, is raised to the minimum and written
            // back into the in-memory settings, so the calorie picker index computed from it is
            // not negative.
            if (TARGET_CALORIE_MIN_VALUE > Constants.currentUserActivitySensorSettings.getCalorieGoal() || Constants.currentUserActivitySensorSettings.getCalorieGoal() == 0) {
                mTargetCalorieValue = String.valueOf(TARGET_CALORIE_MIN_VALUE);
                Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
            } else {
                mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
            }

            // The goal field shows only the value for the active unit.
            if (counter == 1) {
                etGoalSteps.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
            } else if (counter == 2) {
                etGoalSteps.setTextWithSuffix(mTargetCalorieValue, getString(R.string.ActivityDataList_Calories));
            }

            // This imperial text layout must match the parser in showHeightDialog: feet, feet
            // unit, a space, inches, inch unit.
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " +
                        Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.PersonalInfo_InchesDisplayUnit));
            } else {
                etWalk.setTextWithSuffix(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()), getString(R.string.PersonalInfo_CentimeterDisplayUnit));
            }
        }

        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            swNotificationTouchtone.setChecked(Constants.currentUserAsDeviceSettingsForAW85.isTouchTone());
            swNotificationNotification.setChecked(Constants.currentUserAsDeviceSettingsForAW85.isNotification());
            // The block of notification rows and the time synchronization view follow the master
            // switch, as in onCheckedChanged.
            if (swNotificationNotification.isChecked()) {
                layoutAllNotifications.setVisibility(View.VISIBLE);
                vw_notification_time_synchronization.setVisibility(View.VISIBLE);
            } else {
                layoutAllNotifications.setVisibility(View.GONE);
                vw_notification_time_synchronization.setVisibility(View.GONE);
            }

            // Each flag is computed before setChecked and is true only when the switch is about to
            // change, since setChecked notifies its listener only on an actual change. A missing
            // per-type setting counts as off.
            isInitialUnreadMessageSet = swNotificationUnreadmessage.isChecked() != (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages() != null && Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().isStatus());
            swNotificationUnreadmessage.setChecked(Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages() != null && Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().isStatus());
            isInitialUnreadMailSet = swNotificationUnreademail.isChecked() != (Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail() != null && Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().isStatus());
            swNotificationUnreademail.setChecked(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail() != null && Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().isStatus());
            isInitialIncomingCallSet = swNotificationIncomingcall.isChecked() != (Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall() != null && Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().isStatus());
            swNotificationIncomingcall.setChecked(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall() != null && Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().isStatus());
            isInitialLinkLossSet = swNotificationLinkloss.isChecked() != (Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss() != null && Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().isStatus());
            swNotificationLinkloss.setChecked(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss() != null && Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().isStatus());
            isInitialPagingSet = swNotificationPagingwatch.isChecked() != (Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch() != null && Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().isStatus());
            swNotificationPagingwatch.setChecked(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch() != null && Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().isStatus());
        } else
            swNotificationNotification.setChecked(false);
    }

    /*
     * Used to get range of integers between minimum and maximum integers.
     */
    private String[] getRangeArray(int max, int min, int stepValue) {

        int maxValue = max;// get Max Value
        int minValue = min;// get Min Value

        // The entry count is (max - min) / step + 1. With max 9000, min 1500 and step 100 that is
        // 75 + 1 = 76 entries, "1500" to "9000". If min is above max, the count drops to 0 or
        // below; a negative count makes the array allocation throw.
        int rangeValue = (maxValue - minValue) / stepValue; // Range Count
        ++rangeValue;

        String array[] = new String[rangeValue];
        int index = 0;

        for (int i = 0; i < rangeValue; i++) {
            int targetValue = (index * stepValue) + min;
            array[i] = String.valueOf(targetValue);
            ++index;
        }
        return array;

    }

    /**
     * Saves the watch device settings and reloads them for the current user, replacing the global
     * object; each switch case in onCheckedChanged calls it.
     */
    private void updateASDeviceSettings() {
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            SettingsDataHelper settingsDataHelper = new SettingsDataHelper(activity);
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue());
        }
    }

    /**
     * Copies display settings to preferences, then one second later starts Watch_SDK with
     * "Analog_Watch_Display_Setting" so the touch tone change reaches the watch.
     */
    private void setTouchToneOnDevice() {
        Utilities.setDisplaySettingsInPreferences(activity);
        long timeInterval = 1000;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, Watch_SDK.class);
                intent.putExtra("Analog_Watch_Display_Setting", true);
                activity.startService(intent);
            }
        }, timeInterval);
    }

    /**
     * Every case writes the new state into Constants.currentUserAsDeviceSettingsForAW85 first.
     * That object, and each per-type sub-object, must therefore exist when a switch changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swNotificationTouchtone:
                Constants.currentUserAsDeviceSettingsForAW85.setTouchTone(isChecked);
                updateASDeviceSettings();
                setTouchToneOnDevice();
                break;
            case R.id.swNotificationNotification:
                Constants.currentUserAsDeviceSettingsForAW85.setNotification(isChecked);
                // Only the rows' visibility changes here. The sub-switches keep their states, and
                // all five types are re-sent below.
                if (isChecked) {
                    layoutAllNotifications.setVisibility(View.VISIBLE);
                    vw_notification_time_synchronization.setVisibility(View.VISIBLE);
                } else {
                    layoutAllNotifications.setVisibility(View.GONE);
                    vw_notification_time_synchronization.setVisibility(View.GONE);
                }
                updateASDeviceSettings();

                // Pushes all five notification types to the watch after the master state has been
                // saved.
                setNotificationBasedOnMainNotification();
                break;
            case R.id.swNotificationUnreadmessage:
                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setStatus(isChecked);
                updateASDeviceSettings();
                Utilities.setUnreadMessagesNotificationInPreferences(activity);
                // A flip caused by setInitialData only persists. A flip by the user also schedules
                // the device write one second later.
                if (isInitialUnreadMessageSet) {
                    isInitialUnreadMessageSet = false;
                } else {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadMessages.getValue(), 1);
                }
                break;
            case R.id.swNotificationUnreademail:
                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setStatus(isChecked);
                updateASDeviceSettings();
                Utilities.setUnreadMailNotificationInPreferences(activity);
                if (isInitialUnreadMailSet) {
                    isInitialUnreadMailSet = false;
                } else {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadEmail.getValue(), 1);
                }
                break;
            case R.id.swNotificationIncomingcall:
                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setStatus(isChecked);
                updateASDeviceSettings();

                Utilities.setIncomingCallNotificationInPreferences(activity);
                if (isInitialIncomingCallSet) {
                    isInitialIncomingCallSet = false;
                } else {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.IncommingCall.getValue(), 1);
                }
                break;
            case R.id.swNotificationLinkloss:
                Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setStatus(isChecked);
                updateASDeviceSettings();

                if (isInitialLinkLossSet) {
                    isInitialLinkLossSet = false;
                } else {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.LinkLoss.getValue(), 1);
                }
                break;
            case R.id.swNotificationPagingwatch:
                Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setStatus(isChecked);
                updateASDeviceSettings();
                if (isInitialPagingSet) {
                    isInitialPagingSet = false;
                } else {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.PagingWatch.getValue(), 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the settings of one notification type into preferences at once. After time seconds it
     * starts Watch_SDK with "Analog_Watch_Setting" and the type as "Analog_Watch_Setting_Type". An
     * unmatched type still starts the service but updates no preferences.
     */
    private void setNotificationOnDevice(int notificationType, int time) {
        if (notificationType == Enumeration.AW85NotificationTypes.UnreadMessages.getValue()) {
            Utilities.setUnreadMsgSettingsInPreferences(activity);
        } else if (notificationType == Enumeration.AW85NotificationTypes.UnreadEmail.getValue()) {
            Utilities.setUnreadMailSettingsInPreferences(activity);
        } else if (notificationType == Enumeration.AW85NotificationTypes.IncommingCall.getValue()) {
            Utilities.setAlertCallSettingsInPreferences(activity);
        } else if (notificationType == Enumeration.AW85NotificationTypes.LinkLoss.getValue()) {
            Utilities.setLinkLossSettingsInPreferences(activity);
        } else if (notificationType == Enumeration.AW85NotificationTypes.PagingWatch.getValue()) {
            Utilities.setPagingSettingsInPreferences(activity);
        }

        // Converts seconds to milliseconds; time 3 gives a 3000 ms delay.
        long timeInterval = time * 1000;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, Watch_SDK.class);
                intent.putExtra("Analog_Watch_Setting", true);
                intent.putExtra("Analog_Watch_Setting_Type", notificationType);

                activity.startService(intent);
            }
        }, timeInterval);
    }

    /**
     * Starts the service at once with "Analog_Watch_Paging", with no delay and no preference
     * update.
     */
    private void setPagingWatch() {
        log.debug(TAG + " pagingWatch");
        Intent intent = new Intent(activity, Watch_SDK.class);
        intent.putExtra("Analog_Watch_Paging", true);
        activity.startService(intent);
    }

    /**
     * Delays of 1 to 5 seconds space the five service starts one second apart instead of posting
     * them together.
     */
    private void setNotificationBasedOnMainNotification() {
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadMessages.getValue(), 1);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadEmail.getValue(), 2);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.IncommingCall.getValue(), 3);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.LinkLoss.getValue(), 4);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.PagingWatch.getValue(), 5);
    }

    /**
     * Keeps mTargetStepValue in step with the steps picker, so valueChange can restore the
     * scrolled value when the unit switches back to steps.
     */
    public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
            mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
        }

    };

    public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
            mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
        }

    };

    /**
     * Unit picker listener: index 0 switches to steps and index 1 to calories. It updates counter
     * and shows the matching number picker, re-initialised from the last chosen value.
     */
    public final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (newVal == 0 && picker.getId() == textNumberPicker.getId()) {
                counter = 1;
                calorieNumberPicker.setVisibility(View.GONE);
                stepsNumberPicker.setVisibility(View.VISIBLE);

                stepsNumberPicker.setMinValue(0);
                int maxstepsPickerValue = (TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE;
                stepsNumberPicker.setMaxValue(maxstepsPickerValue);
                stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                stepsNumberPicker.setWrapSelectorWheel(false);
                stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
                stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker.setOnValueChangedListener(valueStepChange);
            } else if (newVal == 1 && picker.getId() == textNumberPicker.getId()) {
                counter = 2;
                stepsNumberPicker.setVisibility(View.GONE);
                calorieNumberPicker.setVisibility(View.VISIBLE);

                calorieNumberPicker.setMinValue(0);
                int maxCaloriePickerValue = (TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE;
                calorieNumberPicker.setMaxValue(maxCaloriePickerValue);
                calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                calorieNumberPicker.setWrapSelectorWheel(false);
                calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
                calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
            }
        }
    };

    /**
     * In centimetre mode this only tracks the value. In feet mode it clamps inches so the height
     * stays between 0 ft 8 in and 8 ft 2 in, about 20 to 249 cm, matching START_CM and the END_CM
     * special case. Moving to 0 ft with 5 in selected sets 8 in.
     */
    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker arg0, int oldVal, int newVal) {
            if (heightPickerStatus == 1)
                calculatedCM = newVal;
            else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
                if (calculatedFeet == 0 && calculatedInch < 8) {
                    calculatedInch = 8;
                    mInchPicker.setValue(8);
                } else if (calculatedFeet == 8 && calculatedInch > 2) {
                    calculatedInch = 2;
                    mInchPicker.setValue(2);
                }
            }
        }
    };

    /**
     * Applies the same limits when the inches wheel moves: at 0 ft anything under 8 snaps to 8,
     * and at 8 ft anything over 2 snaps to 2. Otherwise the value is taken as is.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker arg0, int oldVal, int newVal) {
            if (calculatedFeet == 0 && newVal < 8) {
                calculatedInch = 8;
                mInchPicker.setValue(8);
            } else if (calculatedFeet == 8 && newVal > 2) {
                calculatedInch = 2;
                mInchPicker.setValue(2);
            } else
                calculatedInch = newVal;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 5 is handled here; other codes go to the superclass.
            case 5:
                for (int index = 0; index < permissions.length; index++) {
                    // 0 and -1 are the platform's granted and denied result codes.
                    if (grantResults[index] == 0) {
                        log.debug(TAG + " Permissions:Permission Granted: " + permissions[index]);
                    } else {
                        if (grantResults[index] == -1) {
                            log.debug(TAG + " Permissions:Permission Denied: " + permissions[index]);

                            // A false rationale after a denial means the system will not ask
                            // again. In that case, for the camera permission only, an OK-only,
                            // non-cancelable alert informs the user; other denied permissions are
                            // just logged.
                            if (!shouldShowRequestPermissionRationale(permissions[index])) {
                                if (permissions[index].equals(android.Manifest.permission.CAMERA)) {
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                                    alertBuilder.setTitle(getResources().getString(R.string.Alert_Header));
                                    alertBuilder.setMessage(getResources().getString(R.string.permission_denied_message_camera));
                                    alertBuilder.setPositiveButton(R.string.Common_btn_Ok, null);
                                    alertBuilder.setCancelable(false);
                                    AlertDialog cameraPermission = alertBuilder.create();
                                    cameraPermission.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            log.debug(TAG + " " + "camera permission enable dialog display");
                                        }
                                    });
                                    show(TAG, cameraPermission);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
     * Watch connection State Change Receiver
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Receives the broadcasts matched by Utilities.makeGattUpdateIntentFilter while the
        // fragment is resumed.
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + " " + "onReceive : " + action);
            // only the connection status is handled here, other watch actions are ignored
            if ("com.lat.analog.connection.status".equals(action)) {
                // Defaults to false, so a status broadcast without the extra is handled as a
                // disconnect and closes the screen.
                boolean connectionStatus = intent.getBooleanExtra("Connection_Status", false);
                log.debug(TAG + " Connection Status : " + connectionStatus);
                closeScreenAfterDisconnect(connectionStatus);
            }
        }
    };
}
