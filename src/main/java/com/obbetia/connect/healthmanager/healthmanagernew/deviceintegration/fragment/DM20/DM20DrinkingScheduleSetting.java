/*
 * Shows a water device's drinking schedules and lets the user add, edit or save them, or remove
 * the device. The stored drink plan is read from the water database, and each DrinkPlans is
 * wrapped in a DrinkingSchedule. These go into one list that the RecyclerView adapter and the
 * input fragment both use. Adds and edits come back through DM20InputDrinkingSchedule callbacks,
 * which change that list in place. On back press the first schedule's weekdays are checked and
 * then every plan is written to the database, unless the back press came from removing the device.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DM20DrinkingScheduleAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForWater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.DrinkingPlan;
import com.dalnenor.bleapi.WaterModel.DrinkingSchedule;
import com.dalnenor.bleapi.WaterModel.WeekDays;

import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DM20DrinkingScheduleSetting extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Set true by getInstance so initVariables builds the list, adapter and helpers. The first
     * onResume clears it, so if initVariables runs again later it keeps the existing list and
     * adapter.
     */
    private boolean requireToLoadData;
    private static final String TAG = "DM20DrinkingScheduleSetting";
    private final Logger log = LoggerFactory.getLogger(DM20DrinkingScheduleSetting.class);
    private HMBaseViewBindingActivity activity;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private WaterDataHelper waterDataHelper;
    private boolean onBackPressRequire;
    private SettingsDataHelper settingsDataHelper;
    private Bundle bndArgs;
    /**
     * The same instance is given to the adapter and to DM20InputDrinkingSchedule, so callbacks
     * that append or replace entries here change what the RecyclerView shows once
     * notifyDataSetChanged is called.
     */
    public ArrayList<DrinkingSchedule> drinkingScheduleArrayList;
    private DM20DrinkingScheduleAdapter dm20DrinkingScheduleAdapter;
    /**
     * Scratch field that setDrinkPlans reassigns for each plan; setWaterData() appends whatever
     * object it holds at that moment.
     */
    private DrinkingSchedule drinkingSchedule;
    private Calendar calendarStartTime, calendarEndTime;
    public FloatingActionButton btnaddDrinkSchedule;
    public HMButton btnRemoveDevice;
    private LinearLayout llNoDrinkingSchedule;
    private HMTextView tvNoDrinkingSchedule;
    public String[] meridianFormat;
    /**
     * Set by removeDevice just before it calls activity.onBackPressed, so onBackPressed skips
     * validation and saving; onClick clears it at the start of every click.
     */
    private boolean isPressRemoveDevice;

    /**
     * A Recycler View that displays the list of drinking schedules.
     */
    private RecyclerView recyclerview;


    /**
     * Stores the arguments and activity in fields rather than in fragment arguments. initVariables
     * falls back to getArguments() when bndArgs is null.
     */
    public static DM20DrinkingScheduleSetting getInstance(HMBaseViewBindingActivity hmBaseViewBindingActivity, Bundle bndArgs) {
        DM20DrinkingScheduleSetting dm20DrinkingScheduleSetting = new DM20DrinkingScheduleSetting();
        dm20DrinkingScheduleSetting.bndArgs = bndArgs;
        dm20DrinkingScheduleSetting.activity = hmBaseViewBindingActivity;
        dm20DrinkingScheduleSetting.requireToLoadData = true;

        return dm20DrinkingScheduleSetting;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_dm20_drinkingschedule_settings, container, false);
    }

    @Override
    public void initVariables() {
        // Replaces the activity given to getInstance with the fragment's current host.
        activity = (HMBaseViewBindingActivity) getActivity();
        if (requireToLoadData) {
            drinkingScheduleArrayList = new ArrayList<>();
            // The adapter keeps a reference to this fragment, and postInitViews attaches it to the
            // RecyclerView, so this must run first.
            dm20DrinkingScheduleAdapter = new DM20DrinkingScheduleAdapter(activity, DM20DrinkingScheduleSetting.this, drinkingScheduleArrayList);
            if (bndArgs == null) {
                bndArgs = getArguments();
            }
            handler = new Handler();
            settingsDataHelper = new SettingsDataHelper(activity);
            drinkingSchedule = new DrinkingSchedule();
            meridianFormat = getAmPmStrings();
            waterDataHelper = new WaterDataHelper(activity);
            progressDialog = new ProgressDialog(activity);
            onBackPressRequire = false;
            calendarStartTime = Calendar.getInstance();
            calendarEndTime = Calendar.getInstance();
            sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        }
    }

    @Override
    public void initViews(View view) {
        recyclerview = view.findViewById(R.id.recyclerview);
        btnaddDrinkSchedule = view.findViewById(R.id.fab);
        btnRemoveDevice = view.findViewById(R.id.btnRemoveDevice);
        llNoDrinkingSchedule = view.findViewById(R.id.llNoDrinkingSchedule);
        tvNoDrinkingSchedule = view.findViewById(R.id.tvNoDrinkingSchedule);
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.Settings_Device_DM20), false, false, false, true, false, true, true, getResources().getString(R.string.AS87ActivitySettings_lbl_Settings), false, false, "");

        btnaddDrinkSchedule.setImageResource(R.drawable.btn_floating_plus);
        recyclerview.setLayoutManager(new LinearLayoutManager(activity));
        recyclerview.setAdapter(dm20DrinkingScheduleAdapter);
    }

    @Override
    public void addListeners() {
        btnaddDrinkSchedule.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
        btnRemoveDevice.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // When no plan is stored, setDrinkPlans is not called, so the list stays empty and the
        // no-schedule layout keeps its inflated visibility.
        DrinkingPlan drinkingPlan = waterDataHelper.fetchDrinkPlanFromDataBase();
        if (drinkingPlan != null) {
            setDrinkPlans(drinkingPlan.getDrinkPlans());
        }
    }

    private void setWaterData() {
        setWaterData(true, true);
    }

    /**
     * A null or empty list leaves the current schedules untouched and only dismisses the progress
     * dialog. Otherwise the list is cleared and rebuilt, and each plan's start and end times are
     * converted with Utilities.getMin.
     */
    private void setDrinkPlans(ArrayList<DrinkPlans> drinkPlansArrayList) {
        if (drinkPlansArrayList != null && drinkPlansArrayList.size() > 0) {
            drinkingScheduleArrayList.clear();
            for (DrinkPlans drinkPlans : drinkPlansArrayList) {
                drinkingSchedule = new DrinkingSchedule();
                drinkingSchedule.setDrinkPlans(drinkPlans);
                drinkingSchedule.setWeekDays(convertArrayToWeekDay(drinkPlans.getWeekdays()));
                drinkingSchedule.setStartTime(Utilities.getMin(drinkPlans.getStartTime()));
                drinkingSchedule.setEndTime(Utilities.getMin(drinkPlans.getEndTime()));
                setWaterData();
                // The ID is set after the schedule is appended, so IDs follow list order starting
                // at 1. For example, three plans get IDs 1, 2 and 3 before each is written back
                // with the SETTING flow.
                drinkPlans.setDrinkPlanID(drinkingScheduleArrayList.size());
                waterDataHelper.insertorUpdateDataInWaterDeviceSetting(drinkPlans, "", BleApiForWater.DeviceFlow.SETTING.getValue());
            }
            dm20DrinkingScheduleAdapter.notifyDataSetChanged();
            // The add button is hidden once five schedules exist, and onResume repeats this check.
            if (drinkingScheduleArrayList.size() >= 5){
                btnaddDrinkSchedule.setVisibility(View.GONE);
            }
            setVisibilityForNoDrinkingPlans();
        }
        dismissProgressDialog();
    }

    /**
     * Needs at least eight entries: indexes 0 to 6 are Monday to Sunday and index 7 is the
     * one-time flag. Only the value 1 counts as set. For example, [1,0,0,0,1,0,0,0] gives Monday
     * and Friday. A shorter list throws IndexOutOfBoundsException.
     */
    private WeekDays convertArrayToWeekDay(ArrayList<Integer> weekdays) {
        WeekDays weekDay = new WeekDays();

        weekDay.setMonDay(weekdays.get(0) == 1);
        weekDay.setTuesDay(weekdays.get(1) == 1);
        weekDay.setWedsDay(weekdays.get(2) == 1);
        weekDay.setThurDay(weekdays.get(3) == 1);
        weekDay.setFriDay(weekdays.get(4) == 1);
        weekDay.setSatDay(weekdays.get(5) == 1);
        weekDay.setSunDay(weekdays.get(6) == 1);
        weekDay.setActiveOneTime(weekdays.get(7) == 1);

        return weekDay;
    }

    /**
     * Any alert dialog is dismissed first, and the progress dialog is recreated if it was
     * released. It cannot be cancelled by touch or the back key.
     */
    private void showProgressDialog(String message) {
        dismiss(TAG, alertDialog);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        show(TAG, progressDialog);
    }


    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
    }

    /**
     * Appends the current drinkingSchedule field only when isWaterDataList is true.
     */
    private void setWaterData(boolean isWaterDataList, boolean isDatabaseInsert) {

        if (isWaterDataList) {
            drinkingScheduleArrayList.add(drinkingSchedule);
        }
    }

    /**
     * An empty list shows the no-schedule layout with its message; otherwise the layout is hidden.
     */
    private void setVisibilityForNoDrinkingPlans() {
        if (drinkingScheduleArrayList.size() > 0) {
            llNoDrinkingSchedule.setVisibility(View.GONE);
        } else {
            llNoDrinkingSchedule.setVisibility(View.VISIBLE);
            tvNoDrinkingSchedule.setText(getResources().getString(R.string.Water_lbl_noDrinkPlanAdd));
        }
    }

    /**
     * The first resume after getInstance only clears requireToLoadData. Later resumes recreate
     * settingsDataHelper if it is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!requireToLoadData) {
            if (settingsDataHelper == null) {
                settingsDataHelper = new SettingsDataHelper(activity);
            }
        } else {
            requireToLoadData = false;
        }
        if (drinkingScheduleArrayList != null && drinkingScheduleArrayList.size() >= 5){
            btnaddDrinkSchedule.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        isPressRemoveDevice = false;
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    if (dm20DrinkingScheduleAdapter != null) {
                        // The adapter's delete icon action is triggered only when the list holds
                        // more than one schedule, and only while this fragment is the current one.
                        if (drinkingScheduleArrayList.size() > 1) {
                            dm20DrinkingScheduleAdapter.onDeleteIconClick();
                        }
                    }
                }
                break;
            case R.id.fab:
                // The new schedule's position is size plus one, so with two schedules the new one
                // gets 3. The callback acts only on a non-null result with isAdd: it rebuilds the
                // weekdays from the plan's array, then appends the schedule.
                activity.pushFrg(activity, DM20InputDrinkingSchedule.getInstance(activity, bndArgs, drinkingScheduleArrayList, null, false, drinkingScheduleArrayList.size() + 1, true, new DM20InputDrinkingSchedule.DM20InputDrinkingScheduleInterface() {
                    @Override
                    public void isSave(boolean isSave, boolean isAdd, boolean isDelete, DrinkingSchedule arrayList) {
                        if (arrayList != null) {
                            if (isAdd) {
                                arrayList.setWeekDays(convertArrayToWeekDay(arrayList.getDrinkPlans().getWeekdays()));
                                drinkingScheduleArrayList.add(arrayList);
                                dm20DrinkingScheduleAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }), bndArgs, true);
                break;
            case R.id.btnRemoveDevice:
                removeDevice();
                break;
        }

    }

    /**
     * First disconnects the device and deletes the stored water device sync data. The flag is set
     * before the back press so onBackPressed leaves without re-saving the plans.
     */
    private void removeDevice() {
        BleApiForWater bleApiForWater = new BleApiForWater(activity, DM20DrinkingScheduleSetting.this, BleApiForWater.DeviceFlow.SETTING);
        bleApiForWater.removeAndDisconnectDM20();
        waterDataHelper.deleteWaterDeviceSync(null);
        isPressRemoveDevice = true;
        activity.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        dismiss(TAG, alertDialog);
        dismiss(TAG, progressDialog);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returning false keeps the user on this screen when the first schedule is active but none of
     * Monday to Sunday is selected. Only index 0 is checked, and the one-time flag is ignored. For
     * example, an active first schedule with all seven days false shows the weekday error.
     */
    @Override
    public boolean onBackPressed() {
        if (!isPressRemoveDevice) {
            if (drinkingScheduleArrayList != null) {
                if (drinkingScheduleArrayList.size() > 0 && drinkingScheduleArrayList.get(0).getDrinkPlans().isStatus()) {
                    if (!drinkingScheduleArrayList.get(0).getWeekDays().isSunDay() && !drinkingScheduleArrayList.get(0).getWeekDays().isMonDay() && !drinkingScheduleArrayList.get(0).getWeekDays().isTuesDay() && !drinkingScheduleArrayList.get(0).getWeekDays().isWedsDay() && !drinkingScheduleArrayList.get(0).getWeekDays().isThurDay() && !drinkingScheduleArrayList.get(0).getWeekDays().isFriDay() && !drinkingScheduleArrayList.get(0).getWeekDays().isSatDay()) {
                        showErrors(getResources().getString(R.string.Water_lbl_WeekDayValidation));
                        return false;
                    }
                }
                // Every schedule's plan is inserted with the SETTING flow before the base back
                // handling runs.
                for (DrinkingSchedule drinkingSchedule : drinkingScheduleArrayList) {
                    waterDataHelper.insertDataInWaterDeviceSetting(drinkingSchedule.getDrinkPlans(), BleApiForWater.DeviceFlow.SETTING.getValue());
                }
            }
        }else{
            // Clears the flag left by removeDevice so a later back press goes through validation
            // and saving again.
            isPressRemoveDevice = false;
        }
        return super.onBackPressed();
    }

    /**
     * Opens the input screen to edit an existing schedule at its list position. pushFrg gets null
     * arguments here, while the add path passes bndArgs.
     */
    public void onRecyclerItemClick(int position, DrinkingSchedule drinkingSchedule) {
        activity.pushFrg(activity, DM20InputDrinkingSchedule.getInstance(activity, bndArgs, drinkingScheduleArrayList, drinkingSchedule, true, position, false, new DM20InputDrinkingSchedule.DM20InputDrinkingScheduleInterface() {
            @Override
            public void isSave(boolean isSave, boolean isAdd, boolean isDelete, DrinkingSchedule arrayList) {
                if (arrayList != null) {
                    // Only a saved edit (isSave without isAdd) replaces the entry at the same
                    // position, after rebuilding its weekdays from the plan's array.
                    if (isSave && !isAdd) {
                        arrayList.setWeekDays(convertArrayToWeekDay(arrayList.getDrinkPlans().getWeekdays()));
                        drinkingScheduleArrayList.set(position, arrayList);
                        dm20DrinkingScheduleAdapter.notifyDataSetChanged();
                    }
                }
            }
        }), null, true);
    }
}
