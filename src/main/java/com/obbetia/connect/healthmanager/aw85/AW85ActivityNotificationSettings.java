/*
 * Screen for an AW85 watch where the user edits a goal, a stride length and a weight, and toggles
 * touch tone, a master notification switch and five notification types. onCreate looks up every
 * view and points it at this activity's click and checked-change handlers, then setInitialData
 * fills the views from the global settings objects in Constants. Each change is saved through
 * SettingsDataHelper and reloaded into Constants. Utility then mirrors it into preferences, and it
 * reaches the watch when the Watch_SDK service is started with an extra naming what to write,
 * mostly after a Handler delay. A receiver registered between onResume and onPause finishes the
 * screen when the watch reports a disconnect.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It is a class for setting different alarms and notifications on device.
 *
 */
@TargetApi(Build.VERSION_CODES.M)
public class AW85ActivityNotificationSettings extends BaseActivity implements OnCheckedChangeListener, OnClickListener {

    /**
     * Sent through the from field as the "From" extra when AW85OperationGuideActivity is opened.
     */
    public static final int FROM_NOTIFICATION_SCREEN = 5;

    private int from = FROM_NOTIFICATION_SCREEN;

    private String TAG = AW85ActivityNotificationSettings.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Debug log for watch removal and for watch writes that are skipped below API 18.
     */
    private Logger log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");

    private EditText et_notification_goal_steps = null;
    private EditText et_notification_walk = null;
    private EditText et_notification_weight = null;

    private Switch sw_notification_touchtone = null;
    private Switch sw_notification_notification = null;

    private Button btn_notification_pagingwatch = null;
    private Button btn_notification_remove_device = null;

    private TextView tv_notification_unreadmessage = null;
    private TextView tv_notification_unreademail = null;
    private TextView tv_notification_incomingcall = null;
    private TextView tv_notification_linkloss = null;
    private TextView tv_notification_pagingwatch = null;

    private Switch sw_notification_unreadmessage = null;
    private Switch sw_notification_unreademail = null;
    private Switch sw_notification_incomingcall = null;
    private Switch sw_notification_linkloss = null;
    private Switch sw_notification_pagingwatch = null;

    private ImageView iv_notification_unreadmessage = null;
    private ImageView iv_notification_unreademail = null;
    private ImageView iv_notification_incomingcall = null;
    private ImageView iv_notification_linkloss = null;
    private ImageView iv_notification_pagingwatch = null;

    private View vw_notification_time_synchronization = null;
    private TextView tv_notification_time_synchronization = null;
    private TextView tv_notification_alarm = null;
    private TextView tv_notification_operation_guide = null;
    private ImageView iv_notification_time_synchronization = null;
    private ImageView iv_notification_alarm = null;

    /**
     * Goal dialog; its Set and Cancel handlers in showTargetStepDialog dismiss it through this
     * field.
     */
    private Dialog dialog = null;
    // Step and Calorie Picker
    private NumberPicker stepsNumberPicker = null;
    private NumberPicker calorieNumberPicker = null;
    /**
     * Unit wheel with the two stepsUnit entries: index 0 is steps and index 1 is calories.
     * valueChange swaps which value wheel is visible when it moves.
     */
    private NumberPicker textNumberPicker = null;
    /**
     * Goal steps run from 1000 to 20000 in steps of 1000, giving wheel indexes 0..19 and 20
     * labels. The index is (steps - 1000) / 1000, so 8000 steps is index 7.
     */
    private static final int TARGET_STEP_MIN_VALUE = 1000;
    private static final int TARGET_STEP_MAX_VALUE = 20000;
    private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;

    /**
     * The calorie goal runs from 0 to 9000 in steps of 100, giving indexes 0..90 and 91 labels;
     * 2500 calories is index 25.
     */
    private static final int TARGET_CALORIE_MIN_VALUE = 0;
    private static final int TARGET_CALORIE_MAX_VALUE = 9000;
    private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

    /**
     * Goal values are kept as decimal strings because they serve both as display text and, through
     * parseInt, to pick wheel indexes. Each must hold a number on its range's grid before the goal
     * dialog opens.
     */
    private String mTargetStepValue = "";
    private String mTargetCalorieValue = "";
    private String[] targetStepsDisplayValues;
    private String[] targetCalorieDisplayValues;
    private String[] stepsUnit = null;
    /**
     * Selected goal unit plus one: 1 means steps and 2 means calories. setInitialData derives it
     * from the stored goal unit, and the unit wheel changes it as soon as it moves.
     */
    private int counter = 0;

    /**
     * Stride dialog, dismissed by its own Set and Cancel handlers.
     */
    private Dialog alertDialog = null;

    /**
     * The three stride wheels share one layout. number_picker1 holds centimetres or feet,
     * number_picker2 holds inches, and text_picker only shows a fixed unit label.
     */
    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;
    /**
     * 1 while the stride wheels are in centimetre mode, 2 in feet-and-inch mode. valueCMChange and
     * the stride Set handler read it to decide what number_picker1 means.
     */
    private int heightPickerStatus = 1;
    /**
     * Last stride values shown on the wheels. They are kept across the metric and imperial setups
     * so each setup can convert from the other.
     */
    private int calculatedCM = 0;
    private int calculatedFeet = 0;
    private int calculatedInch = 0;

    private String userHeight = "";
    private String mCm = "";

    private float userWeight = 0;

    /**
     * Height in inches, used only while converting calculatedCM to feet and inches.
     */
    private float inchVal;
    /**
     * One-decimal pattern for the weight text written after Set; 72.46 would show as 72.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * While false, showDialog presets the tenths wheel for the edupdate_gewicht_bonemass field
     * instead of using the passed tenths value.
     */
    private boolean isUpdateRecord = false;
    private SharedPreferences sharedPreferences = null;
    /**
     * Main-thread handler that delays the service starts which write to the watch.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by each dialog's Set button and consumed by updateSettingsAndWriteOnDevice, so one
     * confirm gives one save and one watch write.
     */
    private boolean isValueChange = false;
    private LinearLayout layoutAllNotifications = null;
    /**
     * One flag per notification switch, each consumed by its own case in onCheckedChanged.
     */
    private boolean isInitialUnreadMessageSet = false;
    private boolean isInitialUnreadMailSet = false;
    private boolean isInitialPagingSet = false;
    private boolean isInitialLinkLossSet = false;
    private boolean isInitialIncomingCallSet = false;
    /**
     * Centimetre range of the stride wheel. END_CM / 30 = 8 is also the top feet value in imperial
     * mode.
     */
    private static final int START_CM = 20;
    private static final int END_CM = 250;

    /**
     * Keeps mTargetStepValue equal to the steps wheel's label as it scrolls, before Set is
     * pressed; index 7 gives "8000".
     */
    public final OnValueChangeListener valueStepChange = new OnValueChangeListener() {
        public void onValueChange(final NumberPicker picker,
                                  final int oldVal, final int newVal) {
            mTargetStepValue = String
                    .valueOf(targetStepsDisplayValues[stepsNumberPicker
                            .getValue()]);
        }
    };

    /**
     * Keeps mTargetCalorieValue equal to the calorie wheel's label as it scrolls; index 25 gives
     * "2500".
     */
    public final OnValueChangeListener valueCaloriesChange = new OnValueChangeListener() {
        public void onValueChange(final NumberPicker picker,
                                  final int oldVal, final int newVal) {
            mTargetCalorieValue = String
                    .valueOf(targetCalorieDisplayValues[calorieNumberPicker
                            .getValue()]);
        }
    };

    /**
     * Handles the unit wheel. The id check limits it to that wheel. Index 0 shows the steps wheel
     * and index 1 the calorie wheel, and counter is updated at once. The shown wheel is then
     * rebuilt and set back to the value held in mTargetStepValue or mTargetCalorieValue, so
     * flipping units keeps a value already scrolled to.
     */
    public final OnValueChangeListener valueChange = new OnValueChangeListener() {
        public void onValueChange(final NumberPicker picker,
                                  final int oldVal, final int newVal) {
            if (newVal == 0
                    && (picker.getId() == (textNumberPicker.getId()))) {
                counter = 1;
                calorieNumberPicker.setVisibility(View.GONE);
                stepsNumberPicker.setVisibility(View.VISIBLE);
                stepsNumberPicker.setMinValue(0);
                stepsNumberPicker
                        .setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE)
                                / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker
                        .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                stepsNumberPicker.setWrapSelectorWheel(false);
                stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
                // Maps the kept step value to its index, e.g. 12000 to (12000 - 1000) / 1000 = 11.
                stepsNumberPicker
                        .setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker.setOnValueChangedListener(valueStepChange);
            } else if (newVal == 1
                    && (picker.getId() == (textNumberPicker.getId()))) {
                counter = 2;
                stepsNumberPicker.setVisibility(View.GONE);
                calorieNumberPicker.setVisibility(View.VISIBLE);
                calorieNumberPicker.setMinValue(0);
                calorieNumberPicker
                        .setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE)
                                / TARGET_CALORIE_INCREEMENT_VALUE);

                calorieNumberPicker
                        .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                calorieNumberPicker.setWrapSelectorWheel(false);
                calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
                // Same mapping for calories, e.g. 2500 to (2500 - 0) / 100 = 25.
                calorieNumberPicker
                        .setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
            }
        }
    };

    /**
     * In centimetre mode this records the new cm value. In feet mode it records the feet and pulls
     * the inches into the allowed band: at 0 ft the inches rise to at least 8, and at 8 ft they
     * are capped at 2. That keeps the imperial range between 0 ft 8 in (20.32 cm) and 8 ft 2 in
     * (248.92 cm), matching the 20..250 cm wheel.
     */
    private final OnValueChangeListener valueCMChange = new OnValueChangeListener() {
        public void onValueChange(final NumberPicker picker,
                                  final int oldVal, final int newVal) {
            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
                if (calculatedFeet == 0
                        && calculatedInch < 8) {
                    calculatedInch = 8;
                    mInchPicker.setValue(8);
                } else if (calculatedFeet == 8
                        && calculatedInch > 2) {
                    calculatedInch = 2;
                    mInchPicker.setValue(2);
                }
            }
        }
    };

    /**
     * Same band rule when the inch wheel moves. Picking 5 in at 0 ft snaps back to 8, and picking
     * 6 in at 8 ft snaps to 2; any other choice is stored as is.
     */
    private final OnValueChangeListener valueInchChange = new OnValueChangeListener() {
        public void onValueChange(final NumberPicker picker,
                                  final int oldVal, final int newVal) {
            if (calculatedFeet == 0 && newVal < 8) {
                calculatedInch = 8;
                mInchPicker.setValue(8);
            } else if (calculatedFeet == 8 && newVal > 2) {
                calculatedInch = 2;
                mInchPicker.setValue(2);
            } else {
                calculatedInch = newVal;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout and styles the action bar with the navigation bar drawable and no
        // title or home icon.
        setContentView(R.layout.activity_aw85_activity_notification_settings);
        Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(drawable);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);
        // Opens the ConnectionPreferences store, which clearPreferences empties when the watch is
        // removed.
        sharedPreferences = getSharedPreferences(
                "ConnectionPreferences", Context.MODE_PRIVATE);
        layoutAllNotifications = (LinearLayout) findViewById(R.id.layoutAllNotifications);
        et_notification_goal_steps = (EditText) findViewById(R.id.et_notification_goal_steps);
        et_notification_walk = (EditText) findViewById(R.id.et_notification_walk);
        et_notification_weight = (EditText) findViewById(R.id.et_notification_weight);

        sw_notification_touchtone = (Switch) findViewById(R.id.sw_notification_touchtone);
        sw_notification_notification = (Switch) findViewById(R.id.sw_notification_notification);

        btn_notification_pagingwatch = (Button) findViewById(R.id.btn_notification_pagingwatch);
        btn_notification_remove_device = (Button) findViewById(R.id.btn_notification_remove_device);

        tv_notification_unreadmessage = (TextView) findViewById(R.id.tv_notification_unreadmessage);
        tv_notification_unreademail = (TextView) findViewById(R.id.tv_notification_unreademail);
        tv_notification_incomingcall = (TextView) findViewById(R.id.tv_notification_incomingcall);
        tv_notification_linkloss = (TextView) findViewById(R.id.tv_notification_linkloss);
        tv_notification_pagingwatch = (TextView) findViewById(R.id.tv_notification_pagingwatch);
        sw_notification_unreadmessage = (Switch) findViewById(R.id.sw_notification_unreadmessage);
        sw_notification_unreademail = (Switch) findViewById(R.id.sw_notification_unreademail);
        sw_notification_incomingcall = (Switch) findViewById(R.id.sw_notification_incomingcall);
        sw_notification_linkloss = (Switch) findViewById(R.id.sw_notification_linkloss);
        sw_notification_pagingwatch = (Switch) findViewById(R.id.sw_notification_pagingwatch);
        iv_notification_unreadmessage = (ImageView) findViewById(R.id.iv_notification_unreadmessage);
        iv_notification_unreademail = (ImageView) findViewById(R.id.iv_notification_unreademail);
        iv_notification_incomingcall = (ImageView) findViewById(R.id.iv_notification_incomingcall);
        iv_notification_linkloss = (ImageView) findViewById(R.id.iv_notification_linkloss);
        iv_notification_pagingwatch = (ImageView) findViewById(R.id.iv_notification_pagingwatch);
        vw_notification_time_synchronization = findViewById(R.id.vw_notification_time_synchronization);
        tv_notification_time_synchronization = (TextView) findViewById(R.id.tv_notification_time_synchronization);
        tv_notification_alarm = (TextView) findViewById(R.id.tv_notification_alarm);
        tv_notification_operation_guide = (TextView) findViewById(R.id.tv_notification_operation_guide);
        iv_notification_time_synchronization = (ImageView) findViewById(R.id.iv_notification_time_synchronization);
        iv_notification_alarm = (ImageView) findViewById(R.id.iv_notification_alarm);

        // All toggles and clickable views route to this activity's onCheckedChanged and onClick,
        // which branch on the view id.
        sw_notification_touchtone
                .setOnCheckedChangeListener(AW85ActivityNotificationSettings.this);
        sw_notification_notification
                .setOnCheckedChangeListener(AW85ActivityNotificationSettings.this);
        btn_notification_pagingwatch.setOnClickListener(AW85ActivityNotificationSettings.this);
        btn_notification_remove_device.setOnClickListener(AW85ActivityNotificationSettings.this);
        et_notification_goal_steps.setOnClickListener(AW85ActivityNotificationSettings.this);
        et_notification_walk.setOnClickListener(AW85ActivityNotificationSettings.this);
        et_notification_weight.setOnClickListener(AW85ActivityNotificationSettings.this);

        tv_notification_unreadmessage.setOnClickListener(AW85ActivityNotificationSettings.this);
        tv_notification_unreademail.setOnClickListener(AW85ActivityNotificationSettings.this);
        tv_notification_incomingcall.setOnClickListener(AW85ActivityNotificationSettings.this);
        tv_notification_linkloss.setOnClickListener(AW85ActivityNotificationSettings.this);
        tv_notification_pagingwatch.setOnClickListener(AW85ActivityNotificationSettings.this);
        sw_notification_unreadmessage
                .setOnCheckedChangeListener(AW85ActivityNotificationSettings.this);
        sw_notification_unreademail
                .setOnCheckedChangeListener(AW85ActivityNotificationSettings.this);
        sw_notification_incomingcall
                .setOnCheckedChangeListener(AW85ActivityNotificationSettings.this);
        sw_notification_linkloss
                .setOnCheckedChangeListener(AW85ActivityNotificationSettings.this);
        sw_notification_pagingwatch
                .setOnCheckedChangeListener(AW85ActivityNotificationSettings.this);
        iv_notification_unreadmessage.setOnClickListener(AW85ActivityNotificationSettings.this);
        iv_notification_unreademail.setOnClickListener(AW85ActivityNotificationSettings.this);
        iv_notification_incomingcall.setOnClickListener(AW85ActivityNotificationSettings.this);
        iv_notification_linkloss.setOnClickListener(AW85ActivityNotificationSettings.this);
        iv_notification_pagingwatch.setOnClickListener(AW85ActivityNotificationSettings.this);

        tv_notification_time_synchronization.setOnClickListener(AW85ActivityNotificationSettings.this);
        tv_notification_alarm.setOnClickListener(AW85ActivityNotificationSettings.this);
        tv_notification_operation_guide.setOnClickListener(AW85ActivityNotificationSettings.this);
        iv_notification_time_synchronization.setOnClickListener(AW85ActivityNotificationSettings.this);
        iv_notification_alarm.setOnClickListener(AW85ActivityNotificationSettings.this);

        // The listeners are attached before this call, so switch changes made while loading reach
        // onCheckedChanged. The isInitial flags raised inside keep those changes from writing to
        // the watch.
        setInitialData();
        // Hands this instance to ApplicationMgmt.
        ApplicationMgmt
                .setAW85ActivityNotificationSettings(AW85ActivityNotificationSettings.this);

        // Request runtime permissions once a watch is paired
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0) {
            // checkSelfPermission and requestPermissions exist only from API 23, hence this
            // version check inside the paired-watch test.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMultiplePermissions();
            }
        }
    }

    /**
     * Copies stored values into the views: weight rounded to one decimal in the active unit, the
     * goal in its unit, the stride in cm or in feet and inches, and then the toggles. It also
     * builds the wheel label arrays and goal strings that the goal dialog reads, so it has to run
     * before that dialog opens.
     */
    private void setInitialData() {
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            // Rounds to one decimal: 72.46 gives round(724.6) = 725, and 725 / 10.0 = 72.5.
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightPound() * 10f) / 10.0);
            // The text uses the default locale's separators. showWeightDialog splits userWeight
            // rather than this text, so the locale does not affect that split.
            et_notification_weight.setText(String.format("%,.1f", userWeight) + " " + getResources().getString(R.string.Unit_lb));
        } else {
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightKg() * 10f) / 10.0);
            et_notification_weight.setText(String.format("%,.1f", userWeight)
                    + " " + getResources().getString(R.string.Unit_Kg));
        }
        if (Constants.currentUserActivitySensorSettings != null) {
            // counter is the stored goal unit plus one; the goal text and the goal dialog read 1
            // as steps and 2 as calories.
            counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;
            stepsUnit = new String[]{
                    getResources().getString(
                            R.string.TargetSettings_Picker_Steps),
                    getResources().getString(
                            R.string.ActivityDataList_Calories)};
            // Yields 20 step labels "1000".."20000" and 91 calorie labels "0".."9000".
            targetStepsDisplayValues = getRangeArray(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
            targetCalorieDisplayValues = getRangeArray(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
            mTargetStepValue = String
                    .valueOf(Constants.currentUserActivitySensorSettings
                            .getGoalSteps());
            mTargetCalorieValue = String
                    .valueOf(Constants.currentUserActivitySensorSettings
                            .getCalorieGoal());
            // With counter 1 the field shows the step goal and with counter 2 the calorie goal;
            // the other goal is still kept for the dialog.
            if (counter == 1) {
                et_notification_goal_steps.setText(mTargetStepValue + " "
                        + getString(R.string.TargetSettings_Picker_Steps));
            } else if (counter == 2) {
                et_notification_goal_steps.setText(mTargetCalorieValue + " "
                        + getString(R.string.ActivityDataList_Calories));
            }
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                // Imperial stride text is feet, the feet unit, a space, inches and the inch unit;
                // showHeightDialog parses this exact shape back.
                et_notification_walk.setText(String
                        .valueOf(Constants.currentUserActivitySensorSettings
                                .getStrideWalkFt())
                        + getString(R.string.PersonalInfo_FeetDisplayUnit)
                        + " "
                        + Constants.currentUserActivitySensorSettings
                        .getStrideWalkInch()
                        + getString(R.string.PersonalInfo_InchesDisplayUnit));
            } else {
                // Metric stride text is the cm number, a space and the unit; showHeightDialog cuts
                // the number just before that space.
                et_notification_walk.setText(String
                        .valueOf(Constants.currentUserActivitySensorSettings
                                .getStrideWalkCM())
                        + " "
                        + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
            }
        }
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            // Touch tone and the master switch have no isInitial flag, so if loading changes
            // either of them, its onCheckedChanged case runs in full.
            sw_notification_touchtone.setChecked(Constants.currentUserAsDeviceSettingsForAW85.isTouchTone());
            sw_notification_notification.setChecked(Constants.currentUserAsDeviceSettingsForAW85.isNotification());

            // The detail rows and the time-sync row show only while the master notification switch
            // is on; onCheckedChanged repeats this when the switch changes.
            if (sw_notification_notification.isChecked()) {
                layoutAllNotifications.setVisibility(View.VISIBLE);
                vw_notification_time_synchronization.setVisibility(View.VISIBLE);
            } else {
                layoutAllNotifications.setVisibility(View.GONE);
                vw_notification_time_synchronization.setVisibility(View.GONE);
            }

            // Each isInitial flag is raised only when setting its switch from the stored settings
            // changes it, since only then does onCheckedChanged run. That call then skips the device
            // write and clears the flag, so loading the screen does not send five notification
            // writes to the watch.
            isInitialUnreadMessageSet = sw_notification_unreadmessage.isChecked() != Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().isStatus();
            sw_notification_unreadmessage.setChecked(Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().isStatus());

            isInitialUnreadMailSet = sw_notification_unreademail.isChecked() != Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().isStatus();
            sw_notification_unreademail.setChecked(Constants.currentUserAsDeviceSettingsForAW85
                    .getUnreadEmail().isStatus());

            isInitialIncomingCallSet = sw_notification_incomingcall.isChecked() != Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().isStatus();
            sw_notification_incomingcall.setChecked(Constants.currentUserAsDeviceSettingsForAW85
                    .getIncommingCall().isStatus());

            isInitialLinkLossSet = sw_notification_linkloss.isChecked() != Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().isStatus();
            sw_notification_linkloss.setChecked(Constants.currentUserAsDeviceSettingsForAW85
                    .getLinkLoss().isStatus());

            isInitialPagingSet = sw_notification_pagingwatch.isChecked() != Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().isStatus();
            sw_notification_pagingwatch.setChecked(Constants.currentUserAsDeviceSettingsForAW85
                    .getPagingWatch().isStatus());

        } else {
            // With no AW85 settings loaded, the master switch is set off.
            sw_notification_notification.setChecked(false);
        }
    }

    /**
     * Builds wheel labels from minValue to maxValue in steps of stepValue, which must be positive.
     * The size (max - min) / step + 1 truncates, so a range that the step does not divide stops at
     * the last full step. For example, (20000, 1000, 1000) gives 20 entries, "1000" through
     * "20000".
     */
    private String[] getRangeArray(int maxValue, int minValue, int stepValue) {
        int stepArraySize = (maxValue - minValue) / stepValue + 1;
        String[] arrayValues = new String[stepArraySize];
        for (int i = 0; i < stepArraySize; i++) {
            arrayValues[i] = String.valueOf((i * stepValue) + minValue);
        }
        return arrayValues;
    }

    /**
     * Each case first writes the change into the AW85 settings in Constants, then saves and
     * reloads them through updateASDeviceSettings, and then queues the watch write. The Constants
     * object has to be loaded when any switch fires.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.sw_notification_touchtone:
                Constants.currentUserAsDeviceSettingsForAW85.setTouchTone(isChecked);
                updateASDeviceSettings();
                // Touch tone is a display setting: Utility copies it to preferences, and it is
                // sent one second later.
                setTouchToneOnDevice();
                break;

            case R.id.sw_notification_notification:
                Constants.currentUserAsDeviceSettingsForAW85.setNotification(isChecked);
                if (isChecked) {
                    layoutAllNotifications.setVisibility(View.VISIBLE);
                    vw_notification_time_synchronization.setVisibility(View.VISIBLE);
                } else {
                    layoutAllNotifications.setVisibility(View.GONE);
                    vw_notification_time_synchronization.setVisibility(View.GONE);
                }
                updateASDeviceSettings();
                // Any change of the master switch resends all five notification types, one second
                // apart.
                setNotificationBasedOnMainNotification();
                break;

            case R.id.sw_notification_unreadmessage:
                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setStatus(isChecked);
                updateASDeviceSettings();
                // Utility stores this type's on/off state in preferences before the watch write.
                // Link loss and paging have no such call here and are stored only by
                // setNotificationOnDevice.
                Utility.setUnreadMessagesNotificationInPreferences(AW85ActivityNotificationSettings.this);
                // A user change writes this one type to the watch after one second. A change made
                // while loading is skipped instead, and its flag is cleared so the next toggle
                // writes.
                if (!isInitialUnreadMessageSet) {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadMessages.getValue(), 1);
                } else {
                    isInitialUnreadMessageSet = false;
                }
                break;

            case R.id.sw_notification_unreademail:
                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setStatus(isChecked);
                updateASDeviceSettings();
                Utility.setUnreadMailNotificationInPreferences(AW85ActivityNotificationSettings.this);
                if (!isInitialUnreadMailSet) {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadEmail.getValue(), 1);
                } else {
                    isInitialUnreadMailSet = false;
                }
                break;

            case R.id.sw_notification_incomingcall:
                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setStatus(isChecked);
                updateASDeviceSettings();
                Utility.setIncomingCallNotificationInPreferences(AW85ActivityNotificationSettings.this);
                if (!isInitialIncomingCallSet) {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.IncommingCall.getValue(), 1);
                } else {
                    isInitialIncomingCallSet = false;
                }
                break;

            case R.id.sw_notification_linkloss:
                Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setStatus(isChecked);
                updateASDeviceSettings();
                if (!isInitialLinkLossSet) {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.LinkLoss.getValue(), 1);
                } else {
                    isInitialLinkLossSet = false;
                }
                break;

            case R.id.sw_notification_pagingwatch:
                Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setStatus(isChecked);
                updateASDeviceSettings();
                if (!isInitialPagingSet) {
                    setNotificationOnDevice(Enumeration.AW85NotificationTypes.PagingWatch.getValue(), 1);
                } else {
                    isInitialPagingSet = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes taps by view id. The three setting fields open picker dialogs, and the paging button
     * signals the watch at once. Each notification label or icon opens NotificationSettingsDetails
     * for its type, and the remaining rows open their own screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_notification_goal_steps:
                showTargetStepDialog(et_notification_goal_steps);
                break;
            case R.id.et_notification_walk:
                showHeightDialog();
                break;
            case R.id.et_notification_weight:
                showWeightDialog();
                break;
            case R.id.btn_notification_pagingwatch:
                setPagingWatch();
                break;
            case R.id.tv_notification_unreadmessage:
                // Details open only while the matching switch is on; the "type" extra carries that
                // row's localized title string.
                if (sw_notification_unreadmessage.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_unreadmessage));
                    startActivity(intent);
                }
                break;
            case R.id.iv_notification_unreadmessage:
                if (sw_notification_unreadmessage.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_unreadmessage));
                    startActivity(intent);
                }
                break;
            case R.id.tv_notification_unreademail:
                if (sw_notification_unreademail.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_unreademail));
                    startActivity(intent);
                }
                break;
            case R.id.iv_notification_unreademail:
                if (sw_notification_unreademail.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_unreademail));
                    startActivity(intent);
                }
                break;
            case R.id.tv_notification_incomingcall:
                if (sw_notification_incomingcall.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_incomingcall));
                    startActivity(intent);
                }
                break;
            case R.id.iv_notification_incomingcall:
                if (sw_notification_incomingcall.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_incomingcall));
                    startActivity(intent);
                }
                break;
            case R.id.tv_notification_linkloss:
                if (sw_notification_linkloss.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_linkloss));
                    startActivity(intent);
                }
                break;
            case R.id.iv_notification_linkloss:
                if (sw_notification_linkloss.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_linkloss));
                    startActivity(intent);
                }
                break;
            case R.id.tv_notification_pagingwatch:
                if (sw_notification_pagingwatch.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_pagingwatch));
                    startActivity(intent);
                }
                break;
            case R.id.iv_notification_pagingwatch:
                if (sw_notification_pagingwatch.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(),
                            NotificationSettingsDetails.class);
                    intent.putExtra(
                            "type",
                            getString(R.string.aw85_device_notification_pagingwatch));
                    startActivity(intent);
                }
                break;
            // Label and icon share one case, so both open the time synchronization screen.
            case R.id.tv_notification_time_synchronization:
            case R.id.iv_notification_time_synchronization:
                Intent intentTimeSynchronization = new Intent(getApplicationContext(),
                        AW85ActivityTimeSyncronization.class);
                startActivity(intentTimeSynchronization);
                break;
            case R.id.tv_notification_alarm:
            case R.id.iv_notification_alarm:
                Intent intentAlarmSettings = new Intent(getApplicationContext(),
                        AW85AlarmSettingScreen.class);
                startActivity(intentAlarmSettings);
                break;
            case R.id.tv_notification_operation_guide:
                Intent intentAlarmSettingsOperationGuide = new Intent(getApplicationContext(),
                        AW85OperationGuideActivity.class);
                // Passes FROM_NOTIFICATION_SCREEN, 5, as the "From" extra.
                intentAlarmSettingsOperationGuide.putExtra("From", from);
                startActivity(intentAlarmSettingsOperationGuide);
                break;
            case R.id.btn_notification_remove_device:
                removeDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the goal dialog from three wheels: steps, calories and the unit wheel. Only the wheel
     * for the current counter is visible. mTargetStepValue and mTargetCalorieValue must parse as
     * numbers on their grids, because setValue takes (value - min) / increment; 2500 calories
     * becomes index 25. On Set, the chosen value and its goal unit go into Constants and are then
     * saved and sent to the watch.
     */
    private void showTargetStepDialog(final EditText editText) {
        dialog = new Dialog(AW85ActivityNotificationSettings.this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

        stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
        // Wheel indexes run 0..19, and setDisplayedValues maps each index to its label. The label
        // array needs at least max - min + 1 entries, and getRangeArray's size gives exactly that.
        stepsNumberPicker.setMinValue(0);
        stepsNumberPicker.setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE)
                / TARGET_STEP_INCREEMENT_VALUE);
        stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        stepsNumberPicker.setWrapSelectorWheel(false);
        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

        calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
        calorieNumberPicker.setMinValue(0);
        calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE)
                / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        calorieNumberPicker.setWrapSelectorWheel(false);
        calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
        calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

        textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
        textNumberPicker.setMinValue(0);
        // The unit wheel has one index per stepsUnit entry, so 0..1, and it starts at counter - 1.
        textNumberPicker.setMaxValue(stepsUnit.length - 1);
        textNumberPicker.setDisplayedValues(stepsUnit);
        textNumberPicker.setWrapSelectorWheel(false);
        textNumberPicker.setValue(counter - 1);
        textNumberPicker.setOnValueChangedListener(valueChange);

        // Hides whichever value wheel does not match the current unit; valueChange swaps them
        // later.
        if (counter == 1) {
            calorieNumberPicker.setVisibility(View.GONE);
        } else if (counter == 2) {
            stepsNumberPicker.setVisibility(View.GONE);
        }
        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks a change so the call below saves and writes exactly once.
                isValueChange = true;
                if (counter == 1) {
                    // Re-reads the value from the visible wheel at confirm time instead of relying
                    // only on the scroll listeners.
                    mTargetStepValue = String
                            .valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
                    editText.setText(mTargetStepValue + " "
                            + getString(R.string.TargetSettings_Picker_Steps));
                    // Only the goal for the selected unit is updated; the other goal keeps its
                    // stored value.
                    Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
                    Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
                } else if (counter == 2) {
                    mTargetCalorieValue = String
                            .valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
                    editText.setText(mTargetCalorieValue + " "
                            + getString(R.string.ActivityDataList_Calories));
                    Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
                    Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
                }
                // Saves the activity sensor settings and queues the personal-settings write before
                // the dialog closes.
                updateSettingsAndWriteOnDevice();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the stride dialog. It first lays out the wheels for METRIC_FORMAT, converting between
     * the last calculatedCM and the feet and inches. It then checks which unit label the stride
     * field's text contains and sets the wheel ranges and starting values from the number in it.
     * On Set, the choice becomes centimetres, feet and inches in Constants and is then saved and
     * written to the watch.
     */
    private void showHeightDialog() {
        alertDialog = new Dialog(AW85ActivityNotificationSettings.this, R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);

        mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);

        if (Constants.METRIC_FORMAT.equals("Imperial")) {
            showHeightPickerForImperial();
        } else {
            showHeightPickerForMetric();
        }

        // The starting stride comes from the displayed text, which setInitialData and this
        // dialog's Set handler write in a fixed shape.
        userHeight = et_notification_walk.getText().toString();

        // Centimetre text has the form "<number> <unit>". The number ends one character before the
        // unit label, so substring(0, indx - 1) drops the space; for a stride of 175 it yields
        // "175".
        if (userHeight.contains(getString(R.string.PersonalInfo_CentimeterDisplayUnit))) {
            String value = "";
            LayoutParams params = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
            params.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(params);
            mCmInchPicker.setLayoutParams(params);

            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            String cmVal = et_notification_walk.getText().toString();
            int indx = cmVal.indexOf(getString(R.string.PersonalInfo_CentimeterDisplayUnit));
            if (-1 != indx) {
                value = cmVal.substring(0, indx - 1);
            }
            // The text must hold a number before the unit label, as the shown writers produce it;
            // otherwise value stays empty and parseInt throws NumberFormatException.
            calculatedCM = Integer.parseInt(value);
            mCmFeetPicker.setValue(Integer.parseInt(value));
            mCmInchPicker.setValue(0);

        } else if (userHeight.contains(getString(R.string.PersonalInfo_FeetDisplayUnit))) {
            String value = "";
            mCmFeetPicker.setMinValue(0);
            // Feet run 0..8 here, the same as in the imperial setup.
            mCmFeetPicker.setMaxValue(END_CM / 30);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);

            String feetVal = et_notification_walk.getText().toString();

            int indx = feetVal
                    .indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
            int indx1 = feetVal
                    .indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
            if (-1 != indx) {
                value = feetVal.substring(0, indx);
                calculatedFeet = Integer.parseInt(value);
            }
            mCmFeetPicker.setValue(Integer.parseInt(value));
            if (-1 != indx1) {
                // indx + 2 skips one character after the feet number and then the space, so this
                // slice lines up only when the feet unit label is one character long. With 5 ft
                // and 9 in it yields "9".
                value = feetVal.substring(indx + 2, indx1);
                calculatedInch = Integer.parseInt(value);
            }
            mInchPicker.setValue(Integer.parseInt(value));
            mCmInchPicker.setValue(1);
        }

        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isValueChange = true;
                // heightPickerStatus comes from the METRIC_FORMAT setup above, so this branch
                // follows the app's unit setting.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    et_notification_walk.setText(mCmFeetPicker.getValue() + " "
                            + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
                } else if (heightPickerStatus == 2) {
                    // Feet and inches become total inches and then centimetres: 5 ft 9 in is 69
                    // in, and 69 * 2.54 = 175.26 rounds to 175.
                    int tmp = mCmFeetPicker.getValue() * 12
                            + mInchPicker.getValue();
                    mCm = String.valueOf(Math.round(tmp * 2.54));
                    et_notification_walk.setText(mCmFeetPicker.getValue()
                            + getString(R.string.PersonalInfo_FeetDisplayUnit) + " "
                            + mInchPicker.getValue()
                            + getString(R.string.PersonalInfo_InchesDisplayUnit));
                }
                // The stored centimetres are the master value; feet and inches are derived from
                // them below.
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
                // 175 * 0.3937008 = 68.9, which rounds to 69 in; 69 / 12 = 5.75, so the stored
                // values are 5 ft and round(0.75 * 12) = 9 in.
                float val = Math.round(Constants.currentUserActivitySensorSettings
                        .getStrideWalkCM() * .3937008);
                val = val / 12;
                Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) val);
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math
                        .round((val - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
                // The dialog closes before the save and the watch write are queued.
                alertDialog.dismiss();
                updateSettingsAndWriteOnDevice();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Sets the wheels to feet 0..8 and inches 0..11 with a fixed feet label, and converts
     * calculatedCM to the starting feet and inches. For 175 cm: (int)(175 / 30.48) = 5 ft, 175 *
     * 0.3937008 = 68.9 in, and round((68.9 / 12 - 5) * 12) = 9 in.
     */
    private void showHeightPickerForImperial() {
        heightPickerStatus = 2;
        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.VISIBLE);
        mInchPicker.setOnValueChangedListener(valueInchChange);

        mCmFeetPicker.setMinValue(0);
        mCmFeetPicker.setMaxValue(END_CM / 30);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        // The label wheel has a single index showing the feet unit string and does not scroll.
        mCmInchPicker.setDisplayedValues(new String[]{
                getString(R.string.PersonalInfo_FeetUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        calculatedFeet = (int) (calculatedCM / 30.48);

        inchVal = (float) (calculatedCM * 0.3937008);
        calculatedInch = (int) Math
                .round(((inchVal / 12.0) - calculatedFeet) * 12.0);
        // Rounding can reach 12 in. For 182 cm the feet are 5 and the inches 11.65, which rounds
        // to 12, so it is carried into 6 ft 0 in to keep the inch wheel in 0..11.
        if (calculatedInch == 12) {
            ++calculatedFeet;
            calculatedInch = 0;
        }
        mInchPicker.setValue(calculatedInch);
        mCmFeetPicker.setValue(calculatedFeet);

        LayoutParams params = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mInchPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    /**
     * Hides the inch wheel, sets the cm wheel to 20..250 with a fixed cm label, and converts
     * calculatedFeet and calculatedInch to the starting centimetres; 5 ft 9 in gives round(69 *
     * 2.54) = 175.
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
        mCmInchPicker.setDisplayedValues(new String[]{
                getString(R.string.PersonalInfo_CentimeterUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        // 8 ft 2 in, the top of the imperial band, is 98 * 2.54 = 248.92 cm and would round to
        // 249. It is mapped to END_CM, so the top value in one unit stays the top value in the
        // other.
        if (calculatedFeet == END_CM / 30 && calculatedInch == 2) {
            calculatedCM = END_CM;
        } else {
            float tmp = calculatedFeet * 12 + calculatedInch;
            float tmp1 = Math.round(tmp * 2.54);
            calculatedCM = (int) tmp1;
        }
        mCmFeetPicker.setValue(calculatedCM);

        LayoutParams params = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }


    /**
     * Splits userWeight into a whole part and tenths and opens the two-wheel dialog with the
     * unit's range: 20..220 in metric and 44..485 otherwise, with tenths 0..9. For 72.5,
     * String.valueOf(72.5f) is "72.5", so no1 = 72 and no2 = 5. The parts come from userWeight,
     * not from the text field.
     */
    private void showWeightDialog() {
        String weightValue;
        int no1, no2, minValue1, minValue2, maxValue1, maxValue2;

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

            weightValue = String.valueOf(userWeight);
            if (weightValue.length() != 0) {
                if (weightValue.contains(".")) {
                    int index = weightValue.indexOf(".");
                    no1 = Integer.parseInt(weightValue.substring(0, index));
                    no2 = Integer.parseInt(weightValue.substring(index + 1));

                } else if (weightValue.contains(",")) {
                    int index = weightValue.indexOf(",");
                    no1 = Integer.parseInt(weightValue.substring(0, index));
                    no2 = Integer.parseInt(weightValue.substring(index + 1));
                } else {
                    no1 = Integer.parseInt(weightValue);
                    no2 = 0;
                }
                minValue1 = 20;
                minValue2 = 0;
                maxValue1 = 220;
                maxValue2 = 9;
                showDialog(minValue1, maxValue1, minValue2, maxValue2, no1, no2, et_notification_weight);
            } else {
                // For an empty weight string the metric range is 25..75 and both wheels are asked
                // to start at 0.
                minValue1 = 25;
                minValue2 = 0;
                maxValue1 = 75;
                maxValue2 = 9;
                showDialog(minValue1, maxValue1, minValue2, maxValue2, 0, 0, et_notification_weight);
            }
        } else {

            weightValue = String.valueOf(userWeight);
            if (weightValue.length() != 0) {
                if (weightValue.contains(".")) {
                    int index = weightValue.indexOf(".");
                    no1 = Integer.parseInt(weightValue.substring(0, index));
                    no2 = Integer.parseInt(weightValue.substring(index + 1));

                } else if (weightValue.contains(",")) {
                    int index = weightValue.indexOf(",");
                    no1 = Integer.parseInt(weightValue.substring(0, index));
                    no2 = Integer.parseInt(weightValue.substring(index + 1));
                } else {
                    no1 = Integer.parseInt(weightValue);
                    no2 = 0;
                }
                minValue1 = 44;
                minValue2 = 0;
                maxValue1 = 485;
                maxValue2 = 9;
                showDialog(minValue1, maxValue1, minValue2, maxValue2, no1, no2, et_notification_weight);
            } else {
                minValue1 = 44;
                minValue2 = 0;
                maxValue1 = 485;
                maxValue2 = 9;
                showDialog(minValue1, maxValue1, minValue2, maxValue2, 0, 0, et_notification_weight);
            }
        }

    }

    /**
     * Generic two-wheel picker for a value with one decimal: numberPicker holds the whole part and
     * decimalPicker the tenths. On Set the parts are joined with a dot and parsed, the weight is
     * stored in both kg and lb, and calories per step are recomputed before the save and the watch
     * write.
     */
    public void showDialog(int minValue1, int maxValue1, int minValue2,
                           int maxValue2, int no1, int no2, final EditText edTxt) {
        final Dialog dialog = new Dialog(AW85ActivityNotificationSettings.this,
                R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);
        numberPicker.setMaxValue(maxValue1);
        numberPicker.setMinValue(minValue1);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(no1);
        // For the etWeight field, reaching the top whole value (485 lb or 220 kg) resets the
        // tenths to 0, so the chosen weight cannot exceed the maximum.
        numberPicker.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

                    if (edTxt.getId() == R.id.etWeight && newVal == 485) {
                        decimalPicker.setValue(0);
                    }
                } else {
                    if (edTxt.getId() == R.id.etWeight
                            && newVal == 220) {
                        decimalPicker.setValue(0);
                    }
                }
            }
        });

        decimalPicker.setMaxValue(maxValue2);
        decimalPicker.setMinValue(minValue2);
        decimalPicker.setWrapSelectorWheel(false);

        // While isUpdateRecord is false, the edupdate_gewicht_bonemass field starts its tenths
        // wheel at a preset (3 imperial, 5 metric). Every other field starts at no2.
        if (!isUpdateRecord) {
            if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    decimalPicker.setValue(3);
                } else {
                    decimalPicker.setValue(5);
                }
            } else {
                decimalPicker.setValue(no2);
            }
        } else {
            decimalPicker.setValue(no2);
        }
        // Same top-of-range rule when the tenths wheel moves while the whole part is at its
        // maximum.
        decimalPicker.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

                    if (edTxt.getId() == R.id.etWeight
                            && numberPicker.getValue() == 485) {
                        decimalPicker.setValue(0);
                    }
                } else {
                    if (edTxt.getId() == R.id.etWeight
                            && numberPicker.getValue() == 220) {
                        decimalPicker.setValue(0);
                    }
                }
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isValueChange = true;
                // Wheels at 72 and 5 give "72.5" and 72.5f. Joining with a dot keeps
                // Float.parseFloat independent of the locale.
                String str_val = String.valueOf(numberPicker.getValue())
                        + "." + String.valueOf(decimalPicker.getValue());
                userWeight = Float.parseFloat(str_val);
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    // Pounds are stored as chosen and converted to kg at 2.2046 lb per kg: 160.0
                    // lb gives about 72.58 kg.
                    Constants.currentUserActivitySensorSettings
                            .setWeightKg((float) (userWeight / 2.2046));
                    Constants.currentUserActivitySensorSettings.setWeightPound(userWeight);
                    edTxt.setText(decimalFormat.format(userWeight) + " "
                            + getResources().getString(R.string.Unit_lb));
                } else {
                    edTxt.setText(decimalFormat.format(userWeight) + " "
                            + getResources().getString(R.string.Unit_Kg));
                    // Metric input is stored as kg, and the pound value is derived through
                    // Utilities.
                    Constants.currentUserActivitySensorSettings.setWeightKg(userWeight);
                    Constants.currentUserActivitySensorSettings
                            .setWeightPound((float) Utilities
                                    .convertKgToPound(userWeight, true));
                }
                // Derived from the stored kg weight as kg * 693 - 4500, truncated to int: 72.5 kg
                // gives 50242.5 - 4500 = 45742.
                Constants.currentUserActivitySensorSettings
                        .setCalorieBurnedPerStep((int) (Constants.currentUserActivitySensorSettings.getWeightKg() * 693 - 4500));
                dialog.dismiss();
                updateSettingsAndWriteOnDevice();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Method to remove the device from list.
     */
    private void removeDevice() {
        // Clears the MAC address, saves and reloads the AW85 settings, refreshes the Bluetooth
        // device list and clears the connection preferences, and only then stops the watch
        // service. disconnetDevice checks for the emptied MAC, so this order is needed. The screen
        // is left through onBackPressed whether or not settings were loaded.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            Log.d(TAG, "Remove AW85 : Device Address : " + Constants.currentUserAsDeviceSettingsForAW85.getMACAddress());
            log_aw85_dataTransfer.debug("Remove AW85 : Device Address : " + Constants.currentUserAsDeviceSettingsForAW85.getMACAddress());
            Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
            SettingsDataHelper dataHelper = new SettingsDataHelper(getApplicationContext());
            dataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            // Reloading replaces the global object with what the store holds, so later code sees
            // the saved, empty MAC.
            Constants.currentUserAsDeviceSettingsForAW85 = dataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.AW85.getValue());
            Utility.checkAddedBluetoothDevices();
            clearPreferences();
            disconnetDevice();
            Log.d(TAG, "Device removed");
            log_aw85_dataTransfer.debug("Device removed");
        }
        onBackPressed();
    }

    /**
     * Method to disconnect device from mobile.
     */
    private void disconnetDevice() {
        // Stops the Watch_SDK service only while the stored MAC is empty, which removeDevice
        // arranges just before. Below API 18 it only logs.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
                stopService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log_aw85_dataTransfer.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
        }
    }

    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAW85", null);
            editor.putString("LastConnectedDeviceMacAW85", null);
            editor.putBoolean("isAW85Added", false);
            // commit writes synchronously, so the cleared entries are stored before the screen
            // closes.
            editor.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is unregistered here and registered in onResume, so it runs only while the
        // screen is in front, and each registration has one matching removal.
        BroadcastUnRegister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BroadcastRegister();
    }

    /**
     * Runs at most once per confirmed dialog. The flag is cleared first; then the activity sensor
     * settings are saved and reloaded, mirrored into preferences, and a personal-settings write is
     * queued.
     */
    private void updateSettingsAndWriteOnDevice() {
        if (isValueChange) {
            isValueChange = false;
            updateSettings();
            Utility.setPersonnelSettingInPreferences(AW85ActivityNotificationSettings.this);
            writePersonalSettingOnDevice();
        }
    }

    /**
     * Saves the activity sensor settings and replaces the global object with the stored copy; it
     * does nothing when none are loaded.
     */
    private void updateSettings() {
        if (Constants.currentUserActivitySensorSettings != null) {
            SettingsDataHelper mSettingsDataHelper = new SettingsDataHelper(getApplicationContext());
            mSettingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
            Constants.currentUserActivitySensorSettings = mSettingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
        }
    }

    /**
     * Same save-and-reload step for the AW85 device settings, looked up by USER_ID and the AW85
     * device id.
     */
    private void updateASDeviceSettings() {
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            SettingsDataHelper mSettingsDataHelper = new SettingsDataHelper(getApplicationContext());
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.AW85.getValue());
        }
    }

    private void writePersonalSettingOnDevice() {
        // Starts the Watch_SDK service with the personal-setting flag one second later. The
        // service is used only from API 18, so older versions only log.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Log.d(TAG, "write settings");
                    Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
                    WatchService.putExtra("Analog_Watch_Personal_Setting", true);
                    startService(WatchService);
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                    log_aw85_dataTransfer.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }
        }, 1000);
    }

    private void BroadcastRegister() {
        registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
    }

    private void BroadcastUnRegister() {
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Logs every action it receives, but only a connection-status broadcast does work: a false or
     * missing Connection_Status extra closes the screen.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive : " + action);
            if ("com.lat.analog.watch.paired".equals(action)) {
            } else if ("com.lat.analog.current.data".equals(action)) {
            } else if ("com.lat.analog.connection.status".equals(action)) {
                boolean mStatus = intent.getBooleanExtra("Connection_Status", false);
                Log.d(TAG, "Connection Status : " + mStatus);
                closeScreenAfterDisconnect(mStatus);
            } else if ("com.lat.analog.watch.connecting".equals(action)) {
            } else if ("com.lat.analog.watch.data.ready".equals(action)) {
            } else if ("com.lat.analog.watch.battery.level".equals(action)) {
            }
        }
    };

    /**
     * Method to set notification on device.
     *
     * @param notificationType notification type written to the watch
     * @param delay            delay in seconds before writing
     */
    private void setNotificationOnDevice(final int notificationType, int delay) {
        // Copies the type's settings into preferences at once, then starts the service after delay
        // seconds with the type in Analog_Watch_Setting_Type. A type matching none of the five
        // branches still gets the service start.
        if (notificationType == Enumeration.AW85NotificationTypes.UnreadMessages.getValue()) {
            Utility.setUnreadMsgSettingsInPreferences(AW85ActivityNotificationSettings.this);
        } else if (notificationType == Enumeration.AW85NotificationTypes.UnreadEmail.getValue()) {
            Utility.setUnreadMailSettingsInPreferences(AW85ActivityNotificationSettings.this);
        } else if (notificationType == Enumeration.AW85NotificationTypes.IncommingCall.getValue()) {
            Utility.setAlertCallSettingsInPreferences(AW85ActivityNotificationSettings.this);
        } else if (notificationType == Enumeration.AW85NotificationTypes.LinkLoss.getValue()) {
            Utility.setLinkLossSettingsInPreferences(AW85ActivityNotificationSettings.this);
        } else if (notificationType == Enumeration.AW85NotificationTypes.PagingWatch.getValue()) {
            Utility.setPagingSettingsInPreferences(AW85ActivityNotificationSettings.this);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
                    WatchService.putExtra("Analog_Watch_Setting", true);
                    WatchService.putExtra("Analog_Watch_Setting_Type", notificationType);
                    startService(WatchService);
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                    log_aw85_dataTransfer.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }
        }, delay * 1000);
    }

    /**
     * Method to set touch tone on device.
     */
    private void setTouchToneOnDevice() {
        // Preferences are updated before the delayed start, so the watch write follows the
        // just-saved touch tone.
        Utility.setDisplaySettingsInPreferences(AW85ActivityNotificationSettings.this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
                    WatchService.putExtra("Analog_Watch_Display_Setting", true);
                    startService(WatchService);
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                    log_aw85_dataTransfer.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }
        }, 1000);
    }

    /**
     * Method to send pagingWatch to device.
     */
    private void setPagingWatch() {
        // Sends the paging request at once, with no delay and no saved state.
        Log.d(TAG, "pagingWatch");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
            WatchService.putExtra("Analog_Watch_Paging", true);
            startService(WatchService);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log_aw85_dataTransfer.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Method to set all notifications depending on main notification toggle
     * button.
     */
    private void setNotificationBasedOnMainNotification() {
        // Delays of 1 to 5 seconds space the five writes one second apart instead of starting them
        // together.
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadMessages.getValue(), 1);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadEmail.getValue(), 2);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.IncommingCall.getValue(), 3);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.LinkLoss.getValue(), 4);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.PagingWatch.getValue(), 5);
    }

    private void closeScreenAfterDisconnect(boolean isConnected) {
        // Only a disconnect finishes the screen; a connected status leaves it open.
        if (!isConnected) {
            AW85ActivityNotificationSettings.this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit through finish, including one after a disconnect, sets Constants.IS_NEW_TASK.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Collects only the camera and phone-state permissions not yet granted and asks for them with
     * request code 5. When both are already granted, no request is made.
     */
    private void requestMultiplePermissions() {
        final String CAMERA = Manifest.permission.CAMERA;
        final String READPHONESTATE = Manifest.permission.READ_PHONE_STATE;
        int hasCameraPermission = checkSelfPermission(CAMERA);
        int hasreadPhoneStatePermission = checkSelfPermission(READPHONESTATE);
        List<String> permissions = new ArrayList<>();
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(CAMERA);
        }
        if (hasreadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(READPHONESTATE);
        }
        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 5;
            requestPermissions(params, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 5 matches requestMultiplePermissions; other codes go to the superclass.
        switch (requestCode) {
            case 5:

                // Walks the result arrays in step, so permissions[i] pairs with grantResults[i];
                // empty arrays skip the loop.
                for (int i = 0; i <
                        permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        // Granted entries are only logged. A denial for which
                        // shouldShowRequestPermissionRationale returns false shows a
                        // non-cancelable alert with that permission's own message and a single OK
                        // button.
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                        if (!showRationale) {
                            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AW85ActivityNotificationSettings.this);
                                builder.setTitle(getResources().getString(R.string.Alert_Header));
                                builder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
                                builder.setPositiveButton(R.string.Btn_Ok, null);
                                builder.setCancelable(false);
                                AlertDialog dialog = builder.create();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        Log.d(TAG, "read phone state permission enable dialog display");
                                    }
                                });
                                dialog.show();
                            }
                            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AW85ActivityNotificationSettings.this);
                                builder.setTitle(getResources().getString(R.string.Alert_Header));
                                builder.setMessage(getResources().getString(R.string.permission_denied_message_camera));
                                builder.setPositiveButton(R.string.Btn_Ok, null);
                                builder.setCancelable(false);
                                AlertDialog dialog = builder.create();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        Log.d(TAG, "camera permission enable dialog display");
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
