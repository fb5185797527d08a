/*
 * Lets the user turn a scale user's pregnancy or tare mode on or off and edit the due date,
 * take-off weight and number of babies, then saves the choice locally and sends it to the scale
 * service. The fragment is built through getInstance and fills its fields in setDefaultData and
 * loadData. It records the switch state seen at onResume, so that a later save can tell a fresh
 * switch-on from an edit or a switch-off. Saving goes through updateDeviceClientDetails, which
 * writes prepareAdvancedUserSettingsData's JSON into the shared Constants.currentBF950User, then
 * through the advanced scale settings table and a start of BF950ScaleService. Outside update mode,
 * a receiver registered in onResume waits for the service's replies and moves on to the
 * measurement, cockpit or target-weight step; update mode saves on back navigation instead of the
 * Next button.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PregnanciesGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnCheckedChangeListener only to re-enable and recolour the input fields whenever the
 * mode switch flips.
 */
public class BF950AdvancedUserSettingsFragment extends HMBaseViewBindingFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "BF950AdvancedUserSettingsFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);
    /**
     * Default due date, set in initVariables to today plus 280 days and shown in etBirthDate until
     * stored settings replace it.
     */
    private Calendar calenderPregWeek;
    // UI CONTROL
    private LinearLayout llUserMode;
    private HMTextView tvPregnancyMode, tvBirthDate, tvTakeOffWeight, tvNumberOfBabies, tvTareDetail;
    private HMEditText etBirthDate, etTakeOffWeight, etNumberOfBabies;
    private HMSwitchButton switchPregnancyOrTare;
    private HMButton btnNext;
    /**
     * Navigation flags handed in by getInstance; keys read here include isEnterPinUserAssignment,
     * isFromActivityLevel, isBackgroundForegroundFlow, TargetWeight and GoalWeight. Reads check
     * for null first, except insertUpdateRecords, which only runs after the async task has seen a
     * non-null bundle.
     */
    private Bundle bndArgs;
    private HMBaseViewBindingActivity activity;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * Switch state captured at the end of onResume; compared with the current state on save to
     * choose between inserting a row, stamping an end date, or rewriting the running row.
     */
    private boolean previousStateOfSwitch = false;
    private DeviceDataHelper mDeviceDataHelper = null;
    private GoalSettingsDataHelper goalSettingsDataHelper;
    private int insertedRecordId;
    private InsertWeightGoalDataAsyncTask insertWeightGoalDataAsyncTask;
    /**
     * insertDataCount holds the id returned by the background goal insert, or 0 on failure.
     * userModeValue is the mode this screen edits; it is compared against Enumeration.UserMode
     * Pregnant and Tare throughout and stored as Mode.
     */
    private int insertDataCount, userModeValue;
    private GewichtDataHelper gewichtDataHelper;
    private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper;
    /**
     * True when the screen edits an existing setting: the Next button is hidden, the receiver is
     * never registered, and saving happens in onBackPressed.
     */
    private boolean isForUpdate = false;
    private HMSharedPreferences prefNeedToShowPregTurnOffDialog;
    /**
     * Handles replies from the scale service while not in update mode; registered in onResume and
     * unregistered in onPause under the same condition.
     */
    private BroadcastReceiver BF950AdvancedUserSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Measurement request acknowledged: continue straight to the initial measurement
            // screen.
            if ("RECEIVED_BF950TakeMeasurementResponse".equalsIgnoreCase(action)) {
                App.debug("TakeMeasurementResponse", "RECEIVED_BF950TakeMeasurementResponse");
                redirectToTakeMeasurementScreen();
            } else if ("RECEIVED_BF950AdvancedUserSettingsWriteSuccess".equalsIgnoreCase(action)) {
                App.debug("AdvancedUserSettingsResponse", "RECEIVED_BF950AdvancedUserSettingsResponse");
                // Settings written during pin user assignment: the target weight is read back
                // unless pregnancy mode is on, the current scale name is cleared and the cockpit
                // opens.
                if (bndArgs != null && bndArgs.containsKey("isEnterPinUserAssignment")
                        && bndArgs.getBoolean("isEnterPinUserAssignment")) {
                    if (userModeValue != Enumeration.UserMode.Pregnant.getUserMode() || !switchPregnancyOrTare.isChecked())
                        activity.readTargetWeight(activity, "BF950");
                    BleConstants.currentScaleName = "";
                    moveToCockPitScreen();
                } else if (bndArgs != null && bndArgs.containsKey("isFromActivityLevel")
                        && bndArgs.getBoolean("isFromActivityLevel")) {
                    // From the activity level flow with pregnancy mode on, wait 2500 ms before
                    // opening the measurement screen.
                    if (userModeValue == Enumeration.UserMode.Pregnant.getUserMode() && switchPregnancyOrTare.isChecked()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                redirectToTakeMeasurementScreen();
                            }
                        }, 2500);

                    } else if (userModeValue == Enumeration.UserMode.Tare.getUserMode() ||
                            userModeValue == Enumeration.UserMode.Pregnant.getUserMode() && !switchPregnancyOrTare.isChecked()) {
                        // Reached for tare mode, or for pregnant mode with the switch off, because
                        // && binds tighter than ||. The bundle's TargetWeight goes to the scale
                        // service; without that key nothing more happens.
                        if (bndArgs != null && bndArgs.containsKey("TargetWeight")) {
                            Intent intSetUserMode = new Intent(activity, BF950ScaleService.class);
                            intSetUserMode.putExtra("TargetWeight", bndArgs.getInt("TargetWeight"));
                            intSetUserMode.putExtra("isTargetWeight", true);
                            activity.startService(intSetUserMode);
                        }
                    }
                } else {
                    // Settings written outside both flows: go to the cockpit.
                    moveToCockPitScreen();
                }
            } else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // Connection lost: publish a disconnected status through BleApi's notification
                // instance and close any open progress dialog so the screen does not stay blocked.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BF950AdvancedUserSettingsFragment", "BF950GATT_DISCONNECTED : GATT_DISCONNECTED called");
                log.debug(TAG + " : " + "BF950GATT_DISCONNECTED called");
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
            }
        }

    };

    /**
     * Sets its collaborators directly on fields rather than through setArguments; isForUpdate and
     * userModeValue fix the screen's behaviour for its whole life.
     */
    public static BF950AdvancedUserSettingsFragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bundle, boolean isForUpdate, int userModeValue) {
        BF950AdvancedUserSettingsFragment fragment = new BF950AdvancedUserSettingsFragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.activity = activity;
        fragment.bndArgs = bundle;
        fragment.isForUpdate = isForUpdate;
        fragment.userModeValue = userModeValue;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_bm950_pregnancy_mode, container, false);
    }

    @Override
    public void initViews(View view) {
        tvPregnancyMode = (HMTextView) view.findViewById(R.id.tvPregnancyMode);
        llUserMode = (LinearLayout) view.findViewById(R.id.llUserMode);
        switchPregnancyOrTare = (HMSwitchButton) view.findViewById(R.id.sbPregnancyOrTareMode);
        tvBirthDate = (HMTextView) view.findViewById(R.id.tvBirthDate);
        etBirthDate = (HMEditText) view.findViewById(R.id.etBirthDate);
        tvTakeOffWeight = (HMTextView) view.findViewById(R.id.tvTakeOffWeight);
        etTakeOffWeight = (HMEditText) view.findViewById(R.id.etTakeOffWeight);
        tvNumberOfBabies = (HMTextView) view.findViewById(R.id.tvNumberOfBabies);
        etNumberOfBabies = (HMEditText) view.findViewById(R.id.etNumberOfBabies);
        btnNext = (HMButton) view.findViewById(R.id.btnNext);
        tvTareDetail = (HMTextView) view.findViewById(R.id.tvTareDetail);

    }

    @Override
    public void initVariables() {
        // Falls back to the host activity when getInstance was not given one; the data helpers
        // below need it.
        if (activity == null) activity = (HMBaseViewBindingActivity) getActivity();
        calenderPregWeek = App.getCalendar();
        // 280 days is 40 weeks; calculateStartDate subtracts the same 280 days from the chosen due
        // date.
        calenderPregWeek.add(Calendar.DATE, 280);
        mDeviceDataHelper = new DeviceDataHelper(activity);
        gewichtDataHelper = new GewichtDataHelper(activity);
        goalSettingsDataHelper = new GoalSettingsDataHelper(activity);
        mAdvancedScaleSettingsDataHelper = new AdvancedScaleSettingsDataHelper(activity);
        prefNeedToShowPregTurnOffDialog = new HMSharedPreferences(activity);
    }

    @Override
    public void postInitViews() {
        // Every field gets a default before visibility is set for update mode and tare mode.
        setDefaultData();
        if (isForUpdate) {
            btnNext.setVisibility(View.GONE);
        }
        // Tare mode has no due date, weight or baby inputs: the input block is hidden and the tare
        // explanation shown; other modes show the reverse.
        llUserMode.setVisibility(userModeValue == Enumeration.UserMode.Tare.getUserMode() ? View.GONE : View.VISIBLE);
        tvTareDetail.setVisibility(userModeValue == Enumeration.UserMode.Tare.getUserMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addListeners() {
        // The toolbar icons belong to the activity, so this fragment becomes their click listener;
        // onClick checks isCurrentFragment before acting on them.
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        etBirthDate.setOnClickListener(this);
        etTakeOffWeight.setOnClickListener(this);
        etNumberOfBabies.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        switchPregnancyOrTare.setOnCheckedChangeListener(this);

    }

    @Override
    public void onDestroyView() {
        // Stops a still-running goal insert and clears the scale name that loadData set.
        destroyAsync(insertWeightGoalDataAsyncTask);
        BleConstants.currentScaleName = "";
        super.onDestroyView();
    }

    @Override
    public void loadData() {
        try {
            // Set before the early return, so this scale is marked current even when no user is
            // loaded.
            BleConstants.currentScaleName = "BF950";
            if (Constants.currentBF950User == null || Constants.currentBF950User.getAdvancedScaleSettings() == null)
                return;
            // Stored JSON is only read when the user mode is not 1; otherwise the fields keep
            // their defaults.
            if (Constants.currentBF950User.getUserMode() != 1) {
                App.debug(TAG, " Constants.currentBF950User.getUserMode():" + Constants.currentBF950User.getUserMode());
                App.debug(TAG, " Constants.currentBF950User.getAdvancedScaleSettings():" + Constants.currentBF950User.getAdvancedScaleSettings());
                JSONObject JSONObject = new JSONObject(Constants.currentBF950User.getAdvancedScaleSettings());
                // Tare stores only Status; 1 turns the switch on.
                if (Constants.currentBF950User.getUserMode() == Enumeration.UserMode.Tare.getUserMode()) {
                    switchPregnancyOrTare.setChecked(JSONObject.getInt("Status") == 1);
                } else if (Constants.currentBF950User.getUserMode() == Enumeration.UserMode.Pregnant.getUserMode()) {
                    if (JSONObject.getInt("Status") == 1) {
                        switchPregnancyOrTare.setChecked(true);
                        // Weight is read from Weightkg or Weightlb to match the unit setting and
                        // shown with one decimal; DueDate is parsed with
                        // DATE_FORMAT_YYYYMMDD_HHMMSS and reformatted with sdfDateDisplay.
                        etTakeOffWeight.setText(decimalFormatForOnePrecision.format(JSONObject.getDouble(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? "Weightkg" : "Weightlb")));
                        etBirthDate.setText(sdfDateDisplay.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(JSONObject.getString("DueDate"))));
                        etNumberOfBabies.setText(String.valueOf(JSONObject.getInt("NumberOfBabies")));
                    } else {
                        switchPregnancyOrTare.setChecked(false);
                    }
                }
            }
        } catch (Exception e) {
            // A missing key or bad date lands here and is only logged; fields already set before
            // the failure keep their new values.
            App.error(TAG, "loadData : " + e);
            log.error(TAG + "_loadData : " + e);
        }
    }

    /**
     * Defaults: switch off, weight unit suffix, take-off weight, due date 280 days ahead, baby
     * count and mode title.
     */
    private void setDefaultData() {
        activity.ivToolbarInfo.setVisibility(userModeValue == Enumeration.UserMode.Tare.getUserMode() ? View.GONE : View.VISIBLE);
        switchPregnancyOrTare.setChecked(false);
        etTakeOffWeight.setSuffix(getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC)
                ? R.string.Common_lbl_UnitKg
                : R.string.Common_lbl_UnitLb));
        // Weight comes from gewichtDataHelper's lookup, called with 70.0. In imperial it is
        // multiplied by WEIGHT_FACTOR before formatting, so the helper's value is treated as
        // kilograms.
        etTakeOffWeight.setText(decimalFormatForOnePrecision.format(gewichtDataHelper.getMeasurementBeforeTwoMonthsFromCurrentDate(Float.parseFloat(String.valueOf(70.0))) * (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Constants.WEIGHT_FACTOR : 1.0)));
        etBirthDate.setText(sdfDateDisplay.format(calenderPregWeek.getTime()));
        // Baby count starts from the InputEntry_et_maxLines integer resource; the picker in
        // onClick allows 1 to 2.
        etNumberOfBabies.setText(String.valueOf(getResources().getInteger(R.integer.InputEntry_et_maxLines)));
        // The title is the pregnancy label only when this screen edits pregnant mode, else the
        // tare label.
        tvPregnancyMode.setText(getResources().getString(Enumeration.UserMode.Pregnant.getUserMode() == userModeValue ? R.string.BF950_Pregnancy_mode : R.string.BF950_Tare_function));
        // Pin assignment and background/foreground flows open with the switch already on.
        if (bndArgs != null && ((bndArgs.containsKey("isEnterPinUserAssignment") && bndArgs.getBoolean("isEnterPinUserAssignment"))
                || (bndArgs.containsKey("isBackgroundForegroundFlow") && bndArgs.getBoolean("isBackgroundForegroundFlow")))) {
            switchPregnancyOrTare.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies enabling and colours for whatever switch state setup has left.
        setSwitchActiveTargetState(switchPregnancyOrTare.isChecked());
        if (!isForUpdate) {
            // From API 33 the export flag is passed explicitly; RECEIVER_NOT_EXPORTED keeps other
            // apps' broadcasts out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(BF950AdvancedUserSettingsReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(BF950AdvancedUserSettingsReceiver, BF950ScaleService.scaleIntentFilter());
            }
        }
        // Baseline for change detection on save, taken after every setup step has set the switch.
        previousStateOfSwitch = switchPregnancyOrTare.isChecked();
    }

    @Override
    public boolean onBackPressed() {
        // Update mode saves on leaving. While pregnancy mode is on with a due date before today,
        // nothing is saved and the back step is refused with an error.
        if (isForUpdate) {
            if (isDueDateValid()) {
                // In the background/foreground flow the target weight is read back unless
                // pregnancy mode is on.
                if (bndArgs != null && bndArgs.containsKey("isBackgroundForegroundFlow") && bndArgs.getBoolean("isBackgroundForegroundFlow")) {
                    if (userModeValue != Enumeration.UserMode.Pregnant.getUserMode() || !switchPregnancyOrTare.isChecked()) {
                        activity.readTargetWeight(activity, "BF950");
                    }
                }
                // Must run before the insert or update below, because they store
                // Constants.currentBF950User's settings JSON, which this call refreshes.
                updateDeviceClientDetails();
                // Background/foreground flow with the switch on always inserts a new row;
                // otherwise the choice depends on whether the switch changed since onResume.
                if (bndArgs != null && bndArgs.containsKey("isBackgroundForegroundFlow") && bndArgs.getBoolean("isBackgroundForegroundFlow") && switchPregnancyOrTare.isChecked()) {
                    insertAdvanceScaleSettings();
                } else {
                    performOperationOnAdvancedScaleSettings();
                }
                writeStatusOfAdvancedUserSettingsOnScale();
                // Switch turned on from off: if the last diagnostic scale goal has a goal value
                // and no end date, setGoalOffForWeight is called.
                if (previousStateOfSwitch != switchPregnancyOrTare.isChecked() && !previousStateOfSwitch) {
                    GoalSettings lastUpdatedGoalSetting = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
                    if (lastUpdatedGoalSetting != null && !TextUtils.isEmpty(lastUpdatedGoalSetting.getGoal()) && TextUtils.isEmpty(lastUpdatedGoalSetting.getEndDate()))
                        setGoalOffForWeight();
                }
                return super.onBackPressed();
            } else {
                showError(getResources().getString(R.string.BF950_Date_Validation), false);
                return false;
            }
        } else {
            // Not in update mode, coming from the activity level step: the device settings screen
            // is pushed in place of a plain back step, popping every fragment above
            // DeviceSelectionFragment.
            if (bndArgs != null && bndArgs.containsKey("isFromActivityLevel") && bndArgs.getBoolean("isFromActivityLevel", false)) {
                Constants.isFromUserAllocation = true;
                bndArgs.putString("currentScaleName", "BF950");
                // Counts fragments from the top of frgStack down to DeviceSelectionFragment. With
                // [..., DeviceSelectionFragment, X, this] the count is 2; if the tag is absent,
                // the whole stack is counted.
                int popBackStack = 0;
                for (int i = activity.frgStack.size() - 1; i >= 0; i--) {
                    if (DeviceSelectionFragment.TAG.equals(activity.frgStack.get(i).getTag())) {
                        break;
                    }
                    popBackStack++;
                }
                activity.pushFrg(activity, DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, bndArgs), bndArgs, true, popBackStack);
                // Returns false after navigating itself; true when nothing special applies.
                return false;
            }
            return true;
        }
    }

    /**
     * Four cases by previous and current switch state: off to on inserts a row, on to off stamps
     * EndDate, on to on rewrites StartDate, Mode and settings, and off to off writes nothing.
     */
    private void performOperationOnAdvancedScaleSettings() {
        boolean isChecked = switchPregnancyOrTare.isChecked();
        if (previousStateOfSwitch != isChecked) {
            if (!previousStateOfSwitch) {
                insertAdvanceScaleSettings();
            } else {
                updateAdvancedScaleSettings(true);
            }
        } else if (previousStateOfSwitch && switchPregnancyOrTare.isChecked()) {
            updateAdvancedScaleSettings(false);
        }
    }

    private void updateAdvancedScaleSettings(boolean isClearStartDate) {
        // GlobalTime is written in UTC with milliseconds, independent of the device time zone.
        SimpleDateFormat dateFormatGlobal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        dateFormatGlobal.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues values = new ContentValues();
        Calendar calendar = App.getCalendar();
        // Switching off only stamps EndDate with now; otherwise the start date and settings are
        // rewritten from the current input.
        if (isClearStartDate) {
            values.put("EndDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calendar.getTime()));
        } else {
            values.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calculateStartDate()));
            values.put("Mode", userModeValue);
            values.put("ScaleSettings", Constants.currentBF950User.getAdvancedScaleSettings());
        }
        values.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        values.put("GlobalTime", dateFormatGlobal.format(new Date()));
        mAdvancedScaleSettingsDataHelper.updateAdvancedScaleSettings(values, userModeValue);
        // The turn-off reminder flag is true only while pregnancy mode is on.
        prefNeedToShowPregTurnOffDialog.edit().putBoolean("NEED_TO_SHOW_TURNOFF_PREGNANCY_DIALOG", userModeValue == Enumeration.UserMode.Pregnant.getUserMode() && switchPregnancyOrTare.isChecked()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isForUpdate) {
            // Mirrors onResume, which registers the receiver only when not in update mode.
            activity.unregisterReceiver(BF950AdvancedUserSettingsReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarInfo:
                // Toolbar clicks are ignored unless this fragment is on top, because the icons are
                // shared with other screens.
                if (activity.isCurrentFragment(TAG)) {
                    // Opens the help page for the current mode; any other mode opens nothing.
                    if (userModeValue == Enumeration.UserMode.Pregnant.getUserMode()) {
                        activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.UserMode.Pregnant.getName()), null, TAG, true);
                    } else if (userModeValue == Enumeration.UserMode.Tare.getUserMode()) {
                        activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.UserMode.Tare.getName()), null, TAG, true);
                    }
                }
                break;
            case R.id.ivToolbarBack:
                // In update mode, a due date before today blocks the back step with an error.
                if (isForUpdate) {
                    if (isDueDateValid()) {
                        if (activity.isCurrentFragment(TAG))
                            activity.onBackPressed();
                    } else {
                        showError(getResources().getString(R.string.BF950_Date_Validation), false);
                    }
                } else {
                    if (activity.isCurrentFragment(TAG))
                        activity.onBackPressed();
                }
                break;
            case R.id.btnNext:
                // Saves the device client details first, so the JSON that
                // insertAdvanceScaleSettings reads is current.
                updateDeviceClientDetails();
                // Switch off: tell the scale the mode is off. For pregnant mode with a non-empty
                // GoalWeight in the bundle, also insert that goal in the background.
                if (!switchPregnancyOrTare.isChecked()) {
                    writeStatusOfAdvancedUserSettingsOnScale();
                    if (bndArgs != null && bndArgs.getString("GoalWeight") != null
                            && !bndArgs.getString("GoalWeight").equalsIgnoreCase("")
                            && userModeValue == Enumeration.UserMode.Pregnant.getUserMode()) {
                        insertWeightGoalDataAsyncTask = new InsertWeightGoalDataAsyncTask();
                        insertWeightGoalDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    }
                } else {
                    // Switch on in pregnant mode: the due date must be today or later. Twins with
                    // an underweight BMI get a warning whose OK button still saves.
                    if (userModeValue == Enumeration.UserMode.Pregnant.getUserMode()) {
                        if (isDueDateValid()) {
                            if (Integer.parseInt(etNumberOfBabies.getValue()) == 2) {
                                if (isUnderweight()) {
                                    //UnderWeight Error Dialog
                                    showError(getResources().getString(R.string.BF950_TwinsAndUnderweight_ErrorMessage), true);
                                } else {
                                    setAdvanceScaleSettings();
                                }
                            } else {
                                setAdvanceScaleSettings();
                            }
                        } else {
                            //Due date Error Dialog
                            showError(getResources().getString(R.string.BF950_Date_Validation), false);
                        }
                    } else {
                        // Tare mode has nothing to validate before saving.
                        setAdvanceScaleSettings();
                    }
                }
                break;
            case R.id.etBirthDate:
                showDatePicker(etBirthDate, sdfDateDisplay, "start", true);
                break;
            case R.id.etNumberOfBabies:
                // Baby count is limited to 1 or 2.
                showNumberPickerDialog(1, 2, etNumberOfBabies);
                break;
            case R.id.etTakeOffWeight:
                showWeightDialog();
                break;
        }

    }

    /**
     * Converts the take-off weight to kilograms (dividing by WEIGHT_FACTOR in imperial) and
     * compares its BMI with the normal-weight minimum. A parse failure returns true, so the
     * warning is shown.
     */
    private boolean isUnderweight() {
        try {
            return Utilities.getBMIFromWeightKg(activity, (float) (decimalFormatForOnePrecision.parse(etTakeOffWeight.getValue()).floatValue() / (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Constants.WEIGHT_FACTOR : 1.0))) < PregnanciesGoal.WeightBMIRange.NormalWeight.getMinWeight();
        } catch (ParseException e) {
            App.error(TAG, "isUnderweight", e);
            log.error(TAG + "isUnderweight", e);
        }
        return true;
    }

    /**
     * requireToStartScaleSettingCall makes the OK button go on to setAdvanceScaleSettings, turning
     * the dialog into a warning instead of a stop.
     */
    private void showError(String errorMsg, final boolean requireToStartScaleSettingCall) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.Alert_Header);
        alertDialog.setMessage(errorMsg);
        alertDialog.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (requireToStartScaleSettingCall)
                    setAdvanceScaleSettings();
                dismiss(TAG, dialog);
            }
        });
        show(TAG, alertDialog.create());
    }

    /**
     * Order: send the mode to the scale, update the current weight goal through
     * setGoalOffForWeight, then store a new settings row.
     */
    private void setAdvanceScaleSettings() {
        writeStatusOfAdvancedUserSettingsOnScale();
        setGoalOffForWeight();
        insertAdvanceScaleSettings();
    }

    //Insert Record when User Click on Continue Button
    private int insertUpdateRecords() {
        // Builds the goal's Source id from the app type and version, the device id, "GOS" and a
        // record number from the table's max value. It stores GoalWeight from the bundle with
        // status Set and runs on the async task's worker thread.
        try {
            String goalSettingsId = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + Utilities.getRecordNumber(goalSettingsDataHelper.getGoalSettingsMaxValue());
            ContentValues values = new ContentValues();
            Date currentDate = new Date();
            String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDate);
            values.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(currentDate));
            values.put("CreatedDate", createdDate);
            values.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));
            values.put("UserId", Constants.USER_ID);
            values.put("DeviceClass", Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
            values.put("Source", goalSettingsId);
            values.put("Goal", String.valueOf(bndArgs.getString("GoalWeight")));
            values.put("Status", Enumeration.GoalStatus.Set.getStatus());
            insertedRecordId = goalSettingsDataHelper.insertGoalSettingsRecord(values);
            // Returns the helper's inserted id; any exception is logged and 0 is returned, which
            // onPostExecute treats as nothing inserted.
            return insertedRecordId;
        } catch (Exception e) {
            log.error(TAG + "_insertUpdateRecords", e);
            App.error(TAG, "insertUpdateRecords ", e);
        }
        return 0;
    }

    private void setGoalOffForWeight() {
        // Rebuilds the Source id the same way insertUpdateRecords does, then asks the helper to
        // update the last diagnostic scale goal record, passing false and the current time.
        String currentRecordId = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(goalSettingsDataHelper.getGoalSettingsMaxValue());
        goalSettingsDataHelper.updateLastGoalSettingRecord(false, new Date(), currentRecordId, goalSettingsDataHelper.getUpdatedSource(currentRecordId), null, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());

    }

    //Update Device Database
    private void updateDeviceClientDetails() {
        // Switch off stores Normal mode and switch on stores this screen's mode; the settings JSON
        // is rebuilt from the inputs before the row is written.
        Constants.currentBF950User.setUserMode(switchPregnancyOrTare.isChecked() ? userModeValue : Enumeration.UserMode.Normal.getUserMode());
        Constants.currentBF950User.setAdvancedScaleSettings(prepareAdvancedUserSettingsData());
        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
    }

    private void setCurrentBF950User() {
        if (Constants.currentBF950User == null)
            Constants.currentBF950User = new DeviceClientDetails();
        Constants.currentBF950User.setUserMode(switchPregnancyOrTare.isChecked() ? userModeValue : Enumeration.UserMode.Normal.getUserMode());
        Constants.currentBF950User.setAdvancedScaleSettings(prepareAdvancedUserSettingsData());
        if (Constants.currentBF950User.getDeviceClientRelationshipId() > 0)
            mDeviceDataHelper.insertIntoDeviceClientDetails(Constants.currentBF950User);
    }

    /**
     * The Source id uses "ASC" and the settings counter. StartDate comes from calculateStartDate:
     * for pregnancy it is 280 days before the due date, and for tare it comes from Constants.DOB.
     */
    private void insertAdvanceScaleSettings() {
        int maxRowId = mAdvancedScaleSettingsDataHelper.getCounterForAdvancedScaleSettings();
        String advancedScaleSettingsId = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASC" + Utilities.getRecordNumber(maxRowId);
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("DeviceId", com.dalnenor.bleapi.enums.Enumeration.Device.BF950.getValue());
        contentValues.put("Mode", userModeValue);
        contentValues.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calculateStartDate()));
        // Reads the JSON that updateDeviceClientDetails stored, so that call must come first.
        contentValues.put("ScaleSettings", Constants.currentBF950User.getAdvancedScaleSettings());
        contentValues.put("CreatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        contentValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
        contentValues.put("Source", advancedScaleSettingsId);
        mAdvancedScaleSettingsDataHelper.insertAdvancedScaleSettings(contentValues);
        // Sets the turn-off reminder flag only when pregnancy mode is now on.
        prefNeedToShowPregTurnOffDialog.putBoolean("NEED_TO_SHOW_TURNOFF_PREGNANCY_DIALOG", userModeValue == Enumeration.UserMode.Pregnant.getUserMode() && switchPregnancyOrTare.isChecked());
    }

    /**
     * Sends the mode to the scale service as AdvancedUserSettingsStatus: 1 or 0 for pregnant mode,
     * 2 or 0 for tare mode. Other modes send nothing.
     */
    public void writeStatusOfAdvancedUserSettingsOnScale() {
        Intent intSetUserMode = new Intent(activity, BF950ScaleService.class);
        intSetUserMode.putExtra("writeAdvancedUserSettings", true);
        if (userModeValue == Enumeration.UserMode.Pregnant.getUserMode()) {
            // Pregnancy on with a due date before today sends nothing; switching off is always
            // sent.
            if (!switchPregnancyOrTare.isChecked() || (switchPregnancyOrTare.isChecked() && isDueDateValid())) {
                intSetUserMode.putExtra("AdvancedUserSettingsStatus", switchPregnancyOrTare.isChecked() ? 1 : 0);
                activity.startService(intSetUserMode);
            }
        } else if (userModeValue == Enumeration.UserMode.Tare.getUserMode()) {
            intSetUserMode.putExtra("AdvancedUserSettingsStatus", switchPregnancyOrTare.isChecked() ? 2 : 0);
            activity.startService(intSetUserMode);
        }
    }

    //Calculate StartDate For Tare And Pregnancy Function
    private Date calculateStartDate() {
        // On a parse failure the calendar keeps the value App.getCalendar gave it.
        Calendar calendar = App.getCalendar();
        try {
            if (userModeValue == Enumeration.UserMode.Pregnant.getUserMode()) {
                // Day, month and year of the due date are copied one by one; Calendar months are
                // zero-based, hence the minus 1. Subtracting 280 days then gives the start, so a
                // due date 280 days from today yields today.
                calendar.set(Calendar.MONTH, Integer.parseInt(Constants.DATE_FORMAT_MM.format(sdfDateDisplay.parse(etBirthDate.getValueTrim()))) - 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(Constants.DATE_FORMAT_YYYY.format(sdfDateDisplay.parse(etBirthDate.getValueTrim()))));
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(Constants.DATE_FORMAT_dd.format(sdfDateDisplay.parse(etBirthDate.getValueTrim()))));
                calendar.add(Calendar.DATE, -280);
            } else if (userModeValue == Enumeration.UserMode.Tare.getUserMode()) {
                // Tare mode starts from Constants.DOB, parsed with the T-separated millisecond
                // format.
                calendar.setTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB));
            }
        } catch (ParseException e) {
            App.error(TAG, "calculateStartDate", e);
            log.error(TAG + "_calculateStartDate", e);
        }
        return App.clearCalHourMinSecMills(calendar).getTime();
    }

    /**
     * Only pregnancy mode with the switch on is checked; every other case, and a parse failure,
     * counts as valid.
     */
    private boolean isDueDateValid() {
        try {
            if (switchPregnancyOrTare.isChecked() && userModeValue == Enumeration.UserMode.Pregnant.getUserMode()) {
                // Today is formatted and parsed again with sdfDateDisplay, so both sides carry
                // only what the display format holds; a due date equal to today therefore passes.
                if (sdfDateDisplay.parse(etBirthDate.getValue()).getTime() >= sdfDateDisplay.parse(sdfDateDisplay.format(new Date(System.currentTimeMillis()))).getTime()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "isStartDateValid", e);
            log.error(TAG + "_isStartDateValid", e);
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also fires when setChecked is called from code once addListeners has run.
        setSwitchActiveTargetState(switchPregnancyOrTare.isChecked());
    }

    /**
     * Enables the three inputs only while the switch is on. On uses separate label and value
     * colours; off greys both with one colour.
     */
    private void setSwitchActiveTargetState(boolean isChecked) {
        etBirthDate.setEnabled(isChecked);
        etTakeOffWeight.setEnabled(isChecked);
        etNumberOfBabies.setEnabled(isChecked);
        if (isChecked) {
            HMTextView.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444), tvBirthDate, tvTakeOffWeight, tvNumberOfBabies);
            HMEditText.setTextColor(getResources().getColor(R.color.settings_font_header), etBirthDate, etTakeOffWeight, etNumberOfBabies);
        } else {
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }

    private void setViewEnableDisable(int color) {
        HMTextView.setTextColor(color, tvBirthDate, tvTakeOffWeight, tvNumberOfBabies);
        HMEditText.setTextColor(color, etBirthDate, etTakeOffWeight, etNumberOfBabies);
    }

    private void showWeightDialog() {
        // minLbs and maxLbs bound the integer part of the picker and start from the pound
        // resources; minInDecimal and maxInDecimal bound the decimal part.
        int minLbs = 0, maxLbs = 0, minInDecimal, maxInDecimal, integerPartInt = 0, fractionalPartInt = 0;
        String integerPart = "", fractionalPart = "";
        String measurement = etTakeOffWeight.getValueTrim();
        minLbs = getResources().getInteger(R.integer.numberPicker_minimumValuePound);
        maxLbs = getResources().getInteger(R.integer.numberPicker_maximumValuePound);
        minInDecimal = getResources().getInteger(R.integer.decimalPicker_minimumValue);
        maxInDecimal = getResources().getInteger(R.integer.decimalPicker_maximumValue);
        if (measurement.length() != 0) {
            // Splits the shown value at the index getSeparatorIndex returns, so "70.5" gives 70
            // and 5. Without a separator both parts stay 0.
            final int separatorIndex = getSeparatorIndex(measurement);
            if (separatorIndex != -1) {
                integerPart = measurement.substring(0, separatorIndex);
                integerPartInt = Integer.parseInt(integerPart);
                fractionalPart = measurement.substring(separatorIndex + 1);
                fractionalPartInt = Integer.parseInt(fractionalPart);
            }
        }
        // Metric switches to the kilogram range, or to 25 to 75 when the field is empty; imperial
        // keeps the pound range.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            if (measurement.length() != 0) {
                minLbs = getResources().getInteger(R.integer.numberPicker_minimumValueKG);

                maxLbs = getResources().getInteger(R.integer.numberPicker_maximumValueKG);

            } else {
                minLbs = 25;
                maxLbs = 75;
            }
        }
        showDialog(minLbs, maxLbs, minInDecimal, maxInDecimal, integerPartInt, fractionalPartInt, etTakeOffWeight, decimalFormatForOnePrecision, isForUpdate);
    }

    /**
     * Builds the JSON kept on the scale user and in the settings row. Pregnant mode with the
     * switch on gives Status 1, DueDate, Weightkg, Weightlb and NumberOfBabies; switched off it
     * gives only Status 0. Tare mode gives Status 1 or 0, and other modes give an empty object.
     */
    public String prepareAdvancedUserSettingsData() {
        try {
            App.debug(TAG, " Inside prepareAdvancedUserSettinsData() UserMode :" + userModeValue);
            JSONObject jObjAdvanceUserSettingsData = new JSONObject();
            if (userModeValue == Enumeration.UserMode.Pregnant.getUserMode()) {
                if (switchPregnancyOrTare.isChecked()) {
                    jObjAdvanceUserSettingsData.put("Status", 1);
                    jObjAdvanceUserSettingsData.put("DueDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(sdfDateDisplay.parse(etBirthDate.getValueTrim())));
                    // Both units are always stored. Metric keeps the typed kilograms and converts
                    // them to pounds; imperial keeps the typed pounds and divides by 2.2046, so
                    // 154.3 lb gives about 69.99 kg.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        jObjAdvanceUserSettingsData.put("Weightkg", decimalFormatForOnePrecision.parse(etTakeOffWeight.getValueTrim()).doubleValue());
                        jObjAdvanceUserSettingsData.put("Weightlb", Utilities.convertKgToPound(decimalFormatForOnePrecision.parse(etTakeOffWeight.getValueTrim()).doubleValue(), true));
                    } else {
                        jObjAdvanceUserSettingsData.put("Weightkg", decimalFormatForOnePrecision.parse(etTakeOffWeight.getValueTrim()).floatValue() / 2.2046F);
                        jObjAdvanceUserSettingsData.put("Weightlb", decimalFormatForOnePrecision.parse(etTakeOffWeight.getValueTrim()).doubleValue());
                    }
                    jObjAdvanceUserSettingsData.put("NumberOfBabies", Integer.parseInt(etNumberOfBabies.getValueTrim()));
                } else {
                    jObjAdvanceUserSettingsData.put("Status", 0);
                }
            } else if (userModeValue == Enumeration.UserMode.Tare.getUserMode()) {
                jObjAdvanceUserSettingsData.put("Status", switchPregnancyOrTare.isChecked() ? 1 : 0);
            }
            App.debug(TAG, "JsonData : " + jObjAdvanceUserSettingsData);
            return jObjAdvanceUserSettingsData.toString();
        } catch (Exception e) {
            // Any parse failure returns null, which updateDeviceClientDetails then stores as the
            // settings.
            App.error(TAG, "Error :" + e);
            log.error(TAG + "_Error :", e);
        }
        return null;
    }

    private void redirectToTakeMeasurementScreen() {
        // Adds currentScaleName and isFromActivityLevel to the bundle, when there is one, before
        // passing it to the measurement screen.
        if (null != bndArgs) {
            bndArgs.putString("currentScaleName", "BF950");
            bndArgs.putBoolean("isFromActivityLevel", true);
        }
        activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
    }

    public void moveToCockPitScreen() {
        // Updates the cockpit's device category first. It then opens the scale overview in place
        // when already inside DashboardActivity, or starts DashboardActivity with openMeasurement
        // set otherwise.
        CockpitFragment.updateCockpitDeviceCategory(activity, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
        Bundle bndMeasurement = new Bundle();
        //Move Directly to Graph View
        if (activity instanceof DashboardActivity) {
            activity.openFragmentJustAfterCockpit((DashboardActivity) activity,
                    OverviewCommonBaseFragment.getInstance((DashboardActivity) activity,
                            OverviewScaleMeasurementFragment.getInstance((DashboardActivity) activity, false, null),
                            OverviewScaleGraphFragment.getInstance(),
                            OverviewScaleDataFragment.getInstance()),
                    OverviewScaleMeasurementFragment.TAG, bndMeasurement);
        } else {
            Intent intenForCockPit = DashboardActivity.getInstance(UserActivity.getInstance());
            intenForCockPit.putExtra("openMeasurement", Enumeration.DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit());
            activity.startActivityWithAnimation(intenForCockPit);
        }
    }

    /**
     * Shows a non-cancelable wait dialog, inserts the goal on a worker thread, then closes the
     * dialog and sets the first-time goal flag if a row id above 0 came back. The Boolean
     * parameter gates the insert and is passed through as the result.
     */
    private class InsertWeightGoalDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Reuses the progressDialog field when one already exists.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(TAG, "InsertWeightGoalDataAsyncTask", e);
                log.error(TAG + "_InsertWeightGoalDataAsyncTask", e);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Skips the insert without a bundle; insertDataCount then keeps its previous value.
            if (params[0] && bndArgs != null) {
                insertDataCount = insertUpdateRecords();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            if (result && insertDataCount > 0) {
                new HMSharedPreferences(activity).setFirstTimeGoalDefaultWeight(true);
            }
        }
    }

}
