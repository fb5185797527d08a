/*
 * Shows a form for one drinking plan for a water device and turns the entered values into a
 * DrinkPlans object. It is used in three flows: device setup (isAddDevice), adding a new plan
 * (isFromFabButton) and editing an existing plan (isForUpdate). The base fragment drives the
 * lifecycle: views are bound in initViews, state is reset in initVariables, defaults and the
 * mode-specific layout are applied in postInitViews, listeners are attached, and loadData then
 * overwrites the defaults when an existing plan is edited. On save, checkValidation runs first and
 * then getDrinkPlan reads the day flags, alarm type and field texts into shared, reused DrinkPlans
 * and WeekDays objects. The result is either reported to the caller's callback and stored through
 * WaterDataHelper, or passed on to DM20AddDeviceFragment.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForWater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMRadioButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.DrinkingSchedule;
import com.dalnenor.bleapi.WaterModel.WeekDays;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles clicks on the day toggles, the time, reminder and quantity fields and the save button,
 * as well as check changes on the alarm radio buttons and the activation switch.
 */
public class DM20InputDrinkingSchedule extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // #region Private Attributes
    private static final String TAG = "DM20InputDrinkingSchedule";
    private final Logger log = LoggerFactory.getLogger(DM20InputDrinkingSchedule.class);
    private HMBaseViewBindingActivity activity;
    /**
     * Callback from the caller; it is set only by the list-based getInstance and is checked for
     * null before use on save.
     */
    private DM20InputDrinkingScheduleInterface dm20InputDrinkingScheduleInterface;
    private Device device;
    /**
     * Set only by the device-setup getInstance and not read anywhere else here.
     */
    private long selectedUser;
    private String selectedDeviceCategoryName;
    /**
     * isAddDevice selects the device-setup layout and plan ID 1; isForNewRecord is stored only.
     */
    private boolean isAddDevice, isForNewRecord;
    /**
     * Arguments given to the factory; initVariables falls back to getArguments() when they are
     * null.
     */
    private Bundle bndArgs;
    private HMEditText etDrinkingSchedule, etDrinkingStartTime, etDrinkingEndTime, etDrinkingReminderTime, etDrinkingQuantity;
    private HMTextView btnSunday, btnMonday, btnTuesday, btnWednesday, btnThursday, btnFriday, btnSaturday;
    private HMSwitchButton swActivateDrinkSchedule;
    private HMRadioButton rbTone, rbLight, rbBoth;
    private HMButton btnNext;
    private LinearLayout layoutDM20DrinkingPlan, llActivateDrinkPlan;
    /**
     * simpleDateFormat ("HH:mm") is the format every time field is read with for validation,
     * overlap checks and the stored plan.
     */
    private SimpleDateFormat simpleDateFormat, simpleTimeFormat;
    /**
     * isForUpdate means an existing plan is being edited; isFromFabButton means a new plan is
     * being added from the list screen.
     */
    private boolean isForUpdate, isFromFabButton;
    /**
     * Plan being edited; the save handler replaces it with a new instance when adding from the
     * list.
     */
    private DrinkingSchedule drinkingSchedule;
    /**
     * Used as the plan ID for new plans outside device setup.
     */
    private int position;
    private WaterDataHelper waterDataHelper;

    /**
     * One flag per week day. Clicks toggle them, loadData sets them from an edited plan, and
     * getDrinkPlan, checkValidation and isOverlappingDrinkPlan read them.
     */
    public boolean isSunday = false, isMonday = false, isTuesday = false, isWednesday = false, isThursday = false,
            isFriday = false, isSaturday = false;
    /**
     * Values used in this class: 1 light, 2 tone, 3 both; getDrinkPlan writes 0 during device
     * setup when the switch is off.
     */
    private int alarmType = 3; // Light + tone by default
    /**
     * getDrinkPlanData appends to this list and hands back element 0.
     */
    private ArrayList<DrinkPlans> drinkPlans = null;
    /**
     * A single DrinkPlans instance that getDrinkPlan refills on every call, so every caller
     * receives the same object.
     */
    private DrinkPlans drinkPlan = null;
    private WeekDays weekdays = null;
    private ArrayList<String> arrDays;
    private Date tempdrinkingStartTime, tempdrinkingEndTime;
    private Calendar calendar;
    /**
     * Other schedules that the entered time range is checked against in isOverlappingDrinkPlan.
     */
    private ArrayList<DrinkingSchedule> drinkingScheduleList = new ArrayList<>();
    // #endregion

    // #region CTOR
    public DM20InputDrinkingSchedule() {
    }

    /**
     * Factory for the add/edit flows. It copies the caller's list so that removing from it leaves
     * the caller's list untouched.
     */
    public static DM20InputDrinkingSchedule getInstance(HMBaseViewBindingActivity activity, Bundle args,
                                                        ArrayList<DrinkingSchedule> drinkingScheduleList, DrinkingSchedule drinkingSchedule,
                                                        boolean isForUpdate, int position, boolean isFromFabButton,
                                                        DM20InputDrinkingScheduleInterface ListenerOfCallback) {
        DM20InputDrinkingSchedule scheduleFragment = new DM20InputDrinkingSchedule();
        scheduleFragment.activity = activity;
        scheduleFragment.bndArgs = args;
        scheduleFragment.dm20InputDrinkingScheduleInterface = ListenerOfCallback;
        scheduleFragment.drinkingSchedule = drinkingSchedule;
        scheduleFragment.isForUpdate = isForUpdate;
        scheduleFragment.position = position;
        scheduleFragment.isFromFabButton = isFromFabButton;
        scheduleFragment.drinkingScheduleList = new ArrayList<>(drinkingScheduleList);
        // When editing, the plan itself is taken out of the copy, so the overlap check does not
        // compare the plan against its own stored times. Matching relies on DrinkingSchedule's
        // equals.
        if (isForUpdate && scheduleFragment.drinkingScheduleList.contains(drinkingSchedule)) {
            scheduleFragment.drinkingScheduleList.remove(drinkingSchedule);
        }
        return scheduleFragment;
    }

    /**
     * Factory for the device-setup flow. No callback or schedule list is set, so
     * drinkingScheduleList stays empty, the overlap check finds nothing, and saving pushes
     * DM20AddDeviceFragment.
     */
    public static DM20InputDrinkingSchedule getInstance(long selectedUser, String selectedDeviceCategoryName,
                                                        boolean isForNewRecord, Device device, boolean isAddDevice) {
        DM20InputDrinkingSchedule scheduleFragment = new DM20InputDrinkingSchedule();
        scheduleFragment.selectedUser = selectedUser;
        scheduleFragment.device = device;
        scheduleFragment.isForNewRecord = isForNewRecord;
        scheduleFragment.selectedDeviceCategoryName = selectedDeviceCategoryName;
        scheduleFragment.isAddDevice = isAddDevice;
        return scheduleFragment;
    }
    // #endregion

    // #region Override Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_dm20_add_water_settings, container, false);
        return view;
    }

    @Override
    public void initVariables() {
        // The activity is re-read from the fragment host here, so it does not depend on the
        // reference the factory stored.
        activity = (HMBaseViewBindingActivity) getActivity();
        if (bndArgs == null) {
            bndArgs = getArguments();
        }
        // All day flags are cleared so that each initialization starts with no day selected;
        // loadData relies on this when it toggles days on for an edited plan.
        isSunday = false;
        isMonday = false;
        isTuesday = false;
        isWednesday = false;
        isThursday = false;
        isFriday = false;
        isSaturday = false;
        simpleTimeFormat = getTimeFormatWithMeridian(true);
        // Fixed 24-hour format, independent of the displayed meridian format, so stored and
        // compared times are always "HH:mm".
        simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        arrDays = new ArrayList<>();
        calendar = Calendar.getInstance();
        tempdrinkingStartTime = new Date();
        tempdrinkingEndTime = new Date();

        activity = (HMBaseViewBindingActivity) getActivity();
        drinkPlans = new ArrayList<DrinkPlans>();
        drinkPlan = new DrinkPlans();
        weekdays = new WeekDays();
        // Fresh plan, week-day and list objects are created for each initialization; getDrinkPlan
        // fills them later.
        waterDataHelper = new WaterDataHelper(activity);
    }

    @Override
    public void postInitViews() {
        // Toolbar title depends on the flow: the device name during setup, "Add" for a new plan
        // from the list, otherwise "Edit".
        activity.ToolbarBottomMenuControl(activity, "DM20InputDrinkingSchedule", isAddDevice ? getResources().getString(R.string.Settings_Device_DM20) : isFromFabButton ? getResources().getString(R.string.AS95_lbl_Add) : getResources().getString(R.string.AS87_lbl_Edit), false, false, false, true, false, true, true, getResources().getString(R.string.AS87_lbl_Alarm), false, false, "");
        // Day labels are taken by index 0..6 in Sunday-first order, matching the button order
        // below.
        arrDays = Constants.getDaysOfWeek();
        btnSunday.setText(arrDays.get(0).toString());
        btnMonday.setText(arrDays.get(1).toString());
        btnTuesday.setText(arrDays.get(2).toString());
        btnWednesday.setText(arrDays.get(3).toString());
        btnThursday.setText(arrDays.get(4).toString());
        btnFriday.setText(arrDays.get(5).toString());
        btnSaturday.setText(arrDays.get(6).toString());

        Date currentDate = new Date(System.currentTimeMillis());
        calendar.setTime(currentDate);
        // Default range starts at the current time and ends three hours later; for example 09:15
        // gives an end time of 12:15. After 21:00 the end wraps past midnight (22:30 gives 01:30),
        // and the end-after-start check then rejects the range until one of the times is changed.
        setTimeOnView(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), etDrinkingStartTime, true, true);
        calendar.add(Calendar.HOUR, 3);
        setTimeOnView(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), etDrinkingEndTime, true, true);
        etDrinkingReminderTime.setSuffix(getResources().getString(R.string.miniute));
        // Default reminder of 30, the top of the 5..30 step-5 picker opened from this field.
        etDrinkingReminderTime.setText(String.valueOf(30));
        // Default goal is 0.5 litre, or 16.907 fl oz in imperial units; both convert to about 500
        // in getDrinkPlan.
        etDrinkingQuantity.setText(Constants.isDisplayWaterUnitLiter() ? decimalFormatForOnePrecision.format(0.5) : decimalFormatForOnePrecision.format(16.907f));
        etDrinkingQuantity.setSuffix(getResources().getString(Constants.isDisplayWaterUnitLiter() ? R.string.Common_lbl_UnitLiter : R.string.Common_lbl_UnitFlOz));
        rbBoth.setChecked(true);
        // During device setup the plan section stays hidden behind the activation switch, the name
        // field is disabled until the switch is turned on (see onCheckedChanged), and the button
        // moves on to the next step instead of saving.
        if (isAddDevice) {
            layoutDM20DrinkingPlan.setVisibility(View.GONE);
            llActivateDrinkPlan.setVisibility(View.VISIBLE);
            swActivateDrinkSchedule.setChecked(false);
            etDrinkingSchedule.setVisibility(View.VISIBLE);
            etDrinkingSchedule.setEnabled(false);
            btnNext.setText(getResources().getString(R.string.Common_btn_Next));
        }

        // This block runs after the device-setup one, so when both modes are set the add/edit
        // layout wins: the plan is always shown, the switch is hidden and the button saves.
        if (isFromFabButton || isForUpdate) {
            layoutDM20DrinkingPlan.setVisibility(View.VISIBLE);
            llActivateDrinkPlan.setVisibility(View.GONE);
            etDrinkingSchedule.setVisibility(View.VISIBLE);
            etDrinkingSchedule.setEnabled(true);
            btnNext.setText(getResources().getString(R.string.Common_btn_Save));
        }
    }

    @Override
    public void addListeners() {
        btnSunday.setOnClickListener(this);
        btnMonday.setOnClickListener(this);
        btnTuesday.setOnClickListener(this);
        btnWednesday.setOnClickListener(this);
        btnThursday.setOnClickListener(this);
        btnFriday.setOnClickListener(this);
        btnSaturday.setOnClickListener(this);
        etDrinkingStartTime.setOnClickListener(this);
        etDrinkingEndTime.setOnClickListener(this);
        etDrinkingReminderTime.setOnClickListener(this);
        etDrinkingQuantity.setOnClickListener(this);
        rbTone.setOnCheckedChangeListener(this);
        rbLight.setOnCheckedChangeListener(this);
        rbBoth.setOnCheckedChangeListener(this);
        btnNext.setOnClickListener(this);
        swActivateDrinkSchedule.setOnCheckedChangeListener(this);
        // The toolbar back button belongs to the activity, so this fragment replaces its listener;
        // onClick only goes back when this fragment is the current one.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Only an edited plan overwrites the defaults that postInitViews wrote.
        if (isForUpdate && drinkingSchedule != null) {
            setScheduleDataForWeek();
        }
    }
    // #endregion

    // #region Private Methods
    private void setScheduleDataForWeek() {
        // Stored start and end times are "HH:mm" strings split on ':'. If they cannot be parsed,
        // the error is logged and the default times from postInitViews stay in place.
        try {
            setTimeOnView(Integer.parseInt(drinkingSchedule.getDrinkPlans().getStartTime().split(":")[0].trim()), Integer.parseInt(drinkingSchedule.getDrinkPlans().getStartTime().split(":")[1].trim()), etDrinkingStartTime, true, true);
            setTimeOnView(Integer.parseInt(drinkingSchedule.getDrinkPlans().getEndTime().split(":")[0].trim()), Integer.parseInt(drinkingSchedule.getDrinkPlans().getEndTime().split(":")[1].trim()), etDrinkingEndTime, true, true);
        } catch (Exception exception) {
            log.error(TAG + "_setScheduleDataForWeek ---error=>" + exception.getMessage());
            App.error(TAG, "_setScheduleDataForWeek ---error=>" + exception.getMessage());
        }

        // Saved so that getDrinkPlan writes the same alarm type back unless a radio button changes
        // it.
        alarmType = drinkingSchedule.getDrinkPlans().getAlarmType();
        etDrinkingSchedule.setText(drinkingSchedule.getDrinkPlans().getDrinkPlanName());
        WeekDays weekDays = drinkingSchedule.getWeekDays();
        // Because initVariables cleared every flag, each toggle here switches a stored day on.
        // This uses a different highlight color from the one onClick uses.
        if (weekDays.isMonDay()) {
            isMonday = !isMonday;
            btnMonday.setTextColor(getResources().getColor(isMonday ? R.color.btnTxtBgO : R.color.lbl_caption));
        }

        if (weekDays.isTuesDay()) {
            isTuesday = !isTuesday;
            btnTuesday.setTextColor(getResources().getColor(isTuesday ? R.color.btnTxtBgO : R.color.lbl_caption));
        }

        if (weekDays.isWedsDay()) {
            isWednesday = !isWednesday;
            btnWednesday.setTextColor(getResources().getColor(isWednesday ? R.color.btnTxtBgO : R.color.lbl_caption));
        }

        if (weekDays.isThurDay()) {
            isThursday = !isThursday;
            btnThursday.setTextColor(getResources().getColor(isThursday ? R.color.btnTxtBgO : R.color.lbl_caption));
        }

        if (weekDays.isFriDay()) {
            isFriday = !isFriday;
            btnFriday.setTextColor(getResources().getColor(isFriday ? R.color.btnTxtBgO : R.color.lbl_caption));
        }

        if (weekDays.isSatDay()) {
            isSaturday = !isSaturday;
            btnSaturday.setTextColor(getResources().getColor(isSaturday ? R.color.btnTxtBgO : R.color.lbl_caption));
        }

        if (weekDays.isSunDay()) {
            isSunday = !isSunday;
            btnSunday.setTextColor(getResources().getColor(isSunday ? R.color.btnTxtBgO : R.color.lbl_caption));
        }

        // All three radios are cleared before one is set. A type other than 1 or 2 falls back to
        // "both".
        rbBoth.setChecked(false);
        rbLight.setChecked(false);
        rbTone.setChecked(false);
        if (alarmType == 1)
            rbLight.setChecked(true);
        else if (alarmType == 2)
            rbTone.setChecked(true);
        else
            rbBoth.setChecked(true);
        etDrinkingReminderTime.setText(String.valueOf(drinkingSchedule.getDrinkPlans().getReminderTime()));
        // Stored goal is formatted back into the display unit by Utilities.getWaterData with one
        // decimal.
        etDrinkingQuantity.setText(Utilities.getWaterData(drinkingSchedule.getDrinkPlans().getDrinkGoal(), decimalFormatForOnePrecision));
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view ID; the day buttons flip their flag and recolor, and the field
        // clicks open pickers that write back into the same field.
        switch (v.getId()) {
            case R.id.btnSunday:
                isSunday = !isSunday;
                btnSunday.setTextColor(getResources().getColor(isSunday ? R.color.colorPrimary : R.color.grey2_d));
                break;
            case R.id.btnMonday:
                isMonday = !isMonday;
                btnMonday.setTextColor(getResources().getColor(isMonday ? R.color.colorPrimary : R.color.grey2_d));
                break;
            case R.id.btnTuesday:
                isTuesday = !isTuesday;
                btnTuesday.setTextColor(getResources().getColor(isTuesday ? R.color.colorPrimary : R.color.grey2_d));
                break;
            case R.id.btnWednesday:
                isWednesday = !isWednesday;
                btnWednesday.setTextColor(getResources().getColor(isWednesday ? R.color.colorPrimary : R.color.grey2_d));
                break;
            case R.id.btnThursday:
                isThursday = !isThursday;
                btnThursday.setTextColor(getResources().getColor(isThursday ? R.color.colorPrimary : R.color.grey2_d));
                break;
            case R.id.btnFriday:
                isFriday = !isFriday;
                btnFriday.setTextColor(getResources().getColor(isFriday ? R.color.colorPrimary : R.color.grey2_d));
                break;
            case R.id.btnSaturday:
                isSaturday = !isSaturday;
                btnSaturday.setTextColor(getResources().getColor(isSaturday ? R.color.colorPrimary : R.color.grey2_d));
                break;
            case R.id.etDrinkingStartTime:
                setTimeFromDialog(etDrinkingStartTime, true);
                break;
            case R.id.etDrinkingEndTime:
                setTimeFromDialog(etDrinkingEndTime, true);
                break;
            case R.id.etDrinkingReminderTime:
                showNumberPickerDialog(5, 30, 5, etDrinkingReminderTime);
                break;
            case R.id.etDrinkingQuantity:
                showWaterDialog();
                break;
            case R.id.btnNext:

                // On failure checkValidation has already shown the error, so the handler simply
                // stops here.
                if (!checkValidation()) return;
                // Plan name may hold only ASCII letters, digits, underscore, dot and space; the
                // pattern uses '*', so an empty name passes.
                if (etDrinkingSchedule.getText().toString().matches("[0-9a-zA-Z_. ]*")) {
                    // Add/edit flow with a callback: report the plan, store it, and go back.
                    // Without a callback (device setup) the plan is passed on to the next setup
                    // screen.
                    if ((isFromFabButton || isForUpdate) && dm20InputDrinkingScheduleInterface != null) {
                        // A new plan from the list needs a fresh holder; when editing, the
                        // existing object is updated in place.
                        if (isFromFabButton) drinkingSchedule = new DrinkingSchedule();
                        drinkingSchedule.setDrinkPlans(getDrinkPlan());
                        // The update flag is passed as false here; the caller tells add from edit
                        // by the isFromFabButton argument.
                        dm20InputDrinkingScheduleInterface.isSave(true, isFromFabButton, false, drinkingSchedule);
                        // Stores the plan under the SETTING device flow. getDrinkPlanData calls
                        // getDrinkPlan again, and that refills and returns the same drinkPlan
                        // object.
                        waterDataHelper.insertDataInWaterDeviceSetting(getDrinkPlanData(), BleApiForWater.DeviceFlow.SETTING.getValue());
                        activity.onBackPressed();
                    } else {
                        activity.pushFrg(activity, DM20AddDeviceFragment.getInstance(getDrinkPlanData()), true);
                    }
                } else {
                    // Shown when the name contains characters outside the allowed set.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.Validations_RequireFieldMessage);
                    builder.setMessage(getResources().getString(R.string.AS95ActivitySetting_dialog_AlarmNameValidation));
                    builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismiss(TAG, dialogInterface);
                        }
                    });
                    AlertDialog alert = builder.create();
                    show(TAG, alert);
                }

                break;

            case R.id.ivToolbarBack:
                // Guards against handling the shared back button while another fragment is on top.
                if (activity.isCurrentFragment(TAG)) activity.onBackPressed();
                break;
        }
    }

    /**
     * Returns true when saving may continue; otherwise it shows exactly one error and returns
     * false. Checks run in order: at least one day, no overlap with another schedule, end after
     * start.
     */
    private boolean checkValidation() {
        // During device setup with the switch off, no plan is active, so the form is accepted
        // without further checks.
        if (!isForUpdate && !isFromFabButton) {
            if (!swActivateDrinkSchedule.isChecked()) {
                return true;
            }
        }
        if (!(isMonday || isTuesday || isWednesday || isThursday || isFriday || isSaturday || isSunday)) {
            showErrors(getResources().getString(R.string.Water_lbl_WeekDayValidation));
        } else if (isOverlappingDrinkPlan()) {
            showErrors(getResources().getString(R.string.Water_lbl_DrinkPlanOverlapValidation));
        } else if (com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingEndTime, simpleDateFormat)) <= com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingStartTime, simpleDateFormat))) {
            showErrors(getResources().getString(R.string.InputPulseOxi_dialog_TimeValidation));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the entered time range overlaps another schedule on a shared week day.
     *
     * @return true if an overlapping schedule exists
     */
    private boolean isOverlappingDrinkPlan() {
        // The list is empty in the device-setup flow and excludes the edited plan itself, so an
        // empty list always returns false.
        for (DrinkingSchedule schedule : drinkingScheduleList) {
            // A schedule conflicts only if it shares at least one selected day (each term requires
            // both flags true) and the ranges touch with inclusive bounds. The four tests cover:
            // its start inside the new range, its end inside, the new start inside it, or the new
            // end inside it. For example, new 480..600 against stored 540..660 matches the first
            // test, and new 600..700 against stored 540..600 matches on the shared bound 600.
            if (
                    ((isMonday && schedule.getWeekDays().isMonDay() == isMonday) ||
                            (isTuesday && schedule.getWeekDays().isTuesDay() == isTuesday) ||
                            (isWednesday && schedule.getWeekDays().isWedsDay() == isWednesday) ||
                            (isThursday && schedule.getWeekDays().isThurDay() == isThursday) ||
                            (isFriday && schedule.getWeekDays().isFriDay() == isFriday) ||
                            (isSaturday && schedule.getWeekDays().isSatDay() == isSaturday) ||
                            (isSunday && schedule.getWeekDays().isSunDay() == isSunday)

                    ) &&
                            (
                                    (
                                            (com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingStartTime, simpleDateFormat)) <= schedule.getStartTime())
                                                    &&
                                                    (schedule.getStartTime() <= com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingEndTime, simpleDateFormat)))
                                    )
                                            ||
                                            (
                                                    (com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingStartTime, simpleDateFormat)) <= schedule.getEndTime())
                                                            &&
                                                            (schedule.getEndTime() <= com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingEndTime, simpleDateFormat)))
                                            )
                                            ||
                                            (
                                                    (schedule.getStartTime() <= com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingStartTime, simpleDateFormat)))
                                                            &&
                                                            (com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingStartTime, simpleDateFormat)) <= schedule.getEndTime())
                                            )
                                            ||
                                            (
                                                    (schedule.getStartTime() <= com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingEndTime, simpleDateFormat)))
                                                            &&
                                                            (com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingEndTime, simpleDateFormat)) <= schedule.getEndTime())
                                            )
                            )
            ) {
                // Overlapping
                return true;
            }
        }
        // No stored schedule shares both a day and a time range with the entered one.
        return false;
    }
    // #endregion

    // #region Overridden Methods
    @Override
    public void initViews(View rootView) {
        // Casts assume the layout declares these IDs with the matching HM widget types.
        etDrinkingSchedule = (HMEditText) rootView.findViewById(R.id.etDrinkingSchedule);
        btnSunday = (HMTextView) rootView.findViewById(R.id.btnSunday);
        btnMonday = (HMTextView) rootView.findViewById(R.id.btnMonday);
        btnTuesday = (HMTextView) rootView.findViewById(R.id.btnTuesday);
        btnWednesday = (HMTextView) rootView.findViewById(R.id.btnWednesday);
        btnThursday = (HMTextView) rootView.findViewById(R.id.btnThursday);
        btnFriday = (HMTextView) rootView.findViewById(R.id.btnFriday);
        btnSaturday = (HMTextView) rootView.findViewById(R.id.btnSaturday);
        etDrinkingStartTime = (HMEditText) rootView.findViewById(R.id.etDrinkingStartTime);
        etDrinkingEndTime = (HMEditText) rootView.findViewById(R.id.etDrinkingEndTime);
        etDrinkingReminderTime = (HMEditText) rootView.findViewById(R.id.etDrinkingReminderTime);
        etDrinkingQuantity = (HMEditText) rootView.findViewById(R.id.etDrinkingQuantity);
        rbTone = (HMRadioButton) rootView.findViewById(R.id.rbTone);
        rbLight = (HMRadioButton) rootView.findViewById(R.id.rbLight);
        rbBoth = (HMRadioButton) rootView.findViewById(R.id.rbBoth);
        btnNext = (HMButton) rootView.findViewById(R.id.btnNext);
        layoutDM20DrinkingPlan = rootView.findViewById(R.id.layoutDM20DrinkingPlan);
        llActivateDrinkPlan = rootView.findViewById(R.id.llActivateDrinkPlan);
        swActivateDrinkSchedule = rootView.findViewById(R.id.swActivateDrinkSchedule);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch enables the name field and shows or hides the plan section; it only appears
        // in the device-setup layout.
        if (buttonView.getId() == R.id.swActivateDrinkSchedule) {
            etDrinkingSchedule.setEnabled(isChecked);
            layoutDM20DrinkingPlan.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
        // The three radios are kept mutually exclusive by hand. The unchecking calls re-enter this
        // method with isChecked false and change nothing, so alarmType follows only the radio that
        // was checked.
        if (isChecked) {
            if (buttonView.getId() == R.id.rbTone) {
                rbLight.setChecked(false);
                rbBoth.setChecked(false);
                alarmType = 2;
            }
            if (buttonView.getId() == R.id.rbLight) {
                rbTone.setChecked(false);
                rbBoth.setChecked(false);
                alarmType = 1;
            }
            if (buttonView.getId() == R.id.rbBoth) {
                rbLight.setChecked(false);
                rbTone.setChecked(false);
                alarmType = 3;
            }
        }
    }

    /**
     * Receives the saved plan. Only the add/edit branch of the save click calls it, with isSave
     * true.
     */
    public interface DM20InputDrinkingScheduleInterface {
        void isSave(boolean isSave, boolean isFromFabButton, boolean isForUpdate, DrinkingSchedule drinkingSchedule);
    }
    // #endregion

    private void showWaterDialog() {
        // Current quantity text is split into a whole part and one decimal part to seed the
        // picker. Either '.' or ',' is accepted as the separator, so "16.9" and "16,9" both give
        // 16 and 9. The text must contain only digits and at most one separator, or
        // Integer.parseInt throws.
        String waterQuantity = etDrinkingQuantity.getValueTrim();
        int partOne = 0, partTwo = 0;
        if (waterQuantity.contains(".")) {
            partOne = Integer.parseInt(waterQuantity.substring(0, waterQuantity.indexOf(".")));
            partTwo = Integer.parseInt(waterQuantity.substring(waterQuantity.indexOf(".") + 1));
        } else if (waterQuantity.contains(",")) {
            partOne = Integer.parseInt(waterQuantity.substring(0, waterQuantity.indexOf(",")));
            partTwo = Integer.parseInt(waterQuantity.substring(waterQuantity.indexOf(",") + 1));
        } else
            partOne = Integer.parseInt(waterQuantity);

        // Picker bounds come from integer resources chosen by the display unit; the decimal part
        // uses the same bounds for both units.
        if (Constants.isDisplayWaterUnitLiter())
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_minimumValueLiter), getResources().getInteger(R.integer.numberPicker_maximumValueLiter), getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), partOne, partTwo, etDrinkingQuantity, decimalFormatForOnePrecision);
        else
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_minimumValueFloz), getResources().getInteger(R.integer.numberPicker_maximumValueFloz), getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), partOne, partTwo, etDrinkingQuantity, decimalFormatForOnePrecision);
    }

    /**
     * Appends the refilled drinkPlan to the list and returns element 0. Since every element is the
     * same object, the caller always gets the latest values.
     */
    private DrinkPlans getDrinkPlanData() {
        drinkPlans.add(getDrinkPlan());
        return drinkPlans.get(0);
    }

    private DrinkPlans getDrinkPlan() {
        // The reused WeekDays object is overwritten from the flags; one-time activation is always
        // off.
        weekdays.setSunDay(isSunday);
        weekdays.setMonDay(isMonday);
        weekdays.setTuesDay(isTuesday);
        weekdays.setWedsDay(isWednesday);
        weekdays.setThurDay(isThursday);
        weekdays.setFriDay(isFriday);
        weekdays.setSatDay(isSaturday);
        weekdays.setActiveOneTime(false);
        // When editing, the stored plan ID is kept, so the edited plan replaces its old entry
        // rather than adding a new one.
        if (isForUpdate) {
            drinkPlan.setDrinkPlanID(drinkingSchedule.getDrinkPlans().getDrinkPlanID());
            drinkPlan.setAlarmType(alarmType);
            drinkPlan.setStatus(drinkingSchedule.getDrinkPlans().isStatus());
        } else {
            // New plans get ID 1 during device setup and the caller's position otherwise. Alarm
            // type 0 is written during setup when the switch is off.
            drinkPlan.setDrinkPlanID(isAddDevice ? 1 : position);
            drinkPlan.setAlarmType(isAddDevice ? (swActivateDrinkSchedule.isChecked() ? alarmType : 0) : alarmType);
        }
        // Status is forced on in the add and edit flows; during device setup it follows the
        // switch.
        drinkPlan.setStatus(isForUpdate || isFromFabButton ? true : swActivateDrinkSchedule.isChecked());
        // Times are stored as "HH:mm" text through the fixed 24-hour format.
        drinkPlan.setStartTime(getTime(etDrinkingStartTime, simpleDateFormat));
        drinkPlan.setEndTime(getTime(etDrinkingEndTime, simpleDateFormat));
        try {
            // Goal is stored as an integer in thousandths of a litre: 0.5 L gives 500. A fl oz
            // value is first divided by 33.814, so 16.9 gives 16.9 / 33.814 * 1000 ≈ 499.8, which
            // truncates to 499. If parsing fails, the error is logged and the goal set on an
            // earlier call stays on the reused object.
            if (Constants.DisplayUnitWater.equals("Liter"))
                drinkPlan.setDrinkGoal((int) (decimalFormatForOnePrecision.parse(etDrinkingQuantity.getValueTrim()).doubleValue() * 1000));
            else
                drinkPlan.setDrinkGoal((int) ((decimalFormatForOnePrecision.parse(etDrinkingQuantity.getValueTrim()).doubleValue() / 33.814f) * 1000));
        } catch (ParseException e) {
            App.error(TAG, "setGoalValue", e);
        }
        // Reminder text must be a plain integer; the picker offers 5..30 in steps of 5.
        drinkPlan.setReminderTime(Integer.parseInt(etDrinkingReminderTime.getValueTrim()));
        // Duration is end minus start as derived by Utilities.getMin; checkValidation makes this
        // positive whenever validation ran. For example, values 480 and 660 give 180.
        drinkPlan.setDuration(com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingEndTime, simpleDateFormat)) - com.obbetia.connect.healthmanager.core.util.Utilities.getMin(getTime(etDrinkingStartTime, simpleDateFormat)));
        drinkPlan.setDrinkPlanName(etDrinkingSchedule.getValue());
        // Week days are written as the array built from the WeekDays object filled above.
        drinkPlan.setWeekdays(weekdays.getWeekDayArray());
        return drinkPlan;
    }
}
