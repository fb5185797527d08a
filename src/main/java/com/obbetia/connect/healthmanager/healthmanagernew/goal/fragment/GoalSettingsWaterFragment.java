/*
 * Lets the user set a daily water-drinking target, switch it on or off, and save it as a goal
 * settings record before moving to the next screen. Screen setup runs through the base fragment's
 * hooks: initVariables, initViews, postInitViews, addListeners and loadData. loadData starts a
 * background read of the latest water goal, which can override the default switch state and
 * amount. Its source string is kept in sourceForUpdatedSource. Pressing Next runs a second
 * background task. It either inserts a new active record and closes the previous one, or only
 * closes the last record, and then chooses where to navigate from the switch and from frgNext.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>Class for User Goal Settings Water Fragment</h1>
 * This class is used for User Goal Settings Water Fragment operations.
 */
public class GoalSettingsWaterFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Used both as the log tag and as the fragment tag given to isCurrentFragment, so toolbar
     * clicks act only while this fragment is the current one.
     */
    private static final String TAG = "GoalSettingsWaterFragment";
    private final Logger log = LoggerFactory.getLogger(GoalSettingsWaterFragment.class);

    /*Related to HM*/
    private HMButton btnNextWater;
    /**
     * Its state decides what a save does: checked inserts a new goal record, unchecked only
     * updates the last record as inactive.
     */
    private HMSwitchButton sbActiveTarget;
    private HMEditText etGoalWater;

    private HMTextView tvWater;
    private HMTextView tvDesiredWater;

    /*Other variable*/
    private CircleImageView ivWaterIcon;
    /**
     * Written on the background thread by insertUpdateRecords and read later in onPostExecute;
     * only a value above zero leads to navigation.
     */
    private int insertOrUpdateDataCount;
    /**
     * Row id from the insert; the previous record is updated only when this is greater than 1.
     */
    private int insertedRecordId;
    /**
     * Holds the goal in both units under "LiterWater" and "flozWater"; each save overwrites both
     * keys.
     */
    private JSONObject jsonObjectGoal;
    private float waterImperial;

    /*Related to Device data*/
    private Device device;

    /*Related to Activity*/
    private HMBaseViewBindingActivity activity;

    /*Related to Fragment*/
    private HMBaseViewBindingFragment frgNext;
    private Bundle bundle;
    private String backString;

    /*database DataHelper*/
    private GoalSettingsDataHelper goalSettingsDatahelper;

    /*AsyncTask*/
    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    private InsertUpdateWaterGoalDataAsyncTask insertUpdateWaterGoalDataAsyncTask;

    /**
     * Source of the record loaded by the fetch task. When nothing was loaded, insertUpdateRecords
     * fills it with the newly built source. It is then passed through getUpdatedSource when the
     * last record is closed.
     */
    private String sourceForUpdatedSource;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener is registered only on sbActiveTarget, so reading the switch gives the same
        // value as isChecked. Any setChecked call made after addListeners also ends up here.
        boolean isFlag = sbActiveTarget.isChecked();
        setSwitchActiveTargetState(isFlag);
    }

    /**
     * Create an Instance of GoalSettingsWaterFragment
     *
     * @return Object of GoalSettingsWaterFragment
     */
    public static GoalSettingsWaterFragment getInstance() {
        // With frgNext null, openFrg picks the destination from the switch state instead of
        // pushing a given fragment.
        GoalSettingsWaterFragment frgGoalSettingsWater = new GoalSettingsWaterFragment();
        frgGoalSettingsWater.frgNext = null;
        frgGoalSettingsWater.backString = "";

        return frgGoalSettingsWater;
    }

    /**
     * Same as the three-argument factory with no device.
     */
    public static GoalSettingsWaterFragment getInstance(HMBaseViewBindingFragment frgNext, String backString) {
        return getInstance(frgNext, backString, null);
    }

    /**
     * The next fragment, back label and device are assigned straight to the instance's fields, not
     * passed in an arguments bundle.
     */
    public static GoalSettingsWaterFragment getInstance(HMBaseViewBindingFragment frgNext, String backString, Device device) {
        GoalSettingsWaterFragment frgGoalSettingsWater = new GoalSettingsWaterFragment();
        frgGoalSettingsWater.frgNext = frgNext;
        frgGoalSettingsWater.backString = backString;
        frgGoalSettingsWater.device = device;

        return frgGoalSettingsWater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_goal_settings_water_goal, container, false);
    }

    @Override
    public void initVariables() {
        // The cast requires the host activity to be an HMBaseViewBindingActivity. Otherwise it
        // throws ClassCastException.
        activity = (HMBaseViewBindingActivity) getActivity();
        progressDialog = new ProgressDialog(activity);
        goalSettingsDatahelper = new GoalSettingsDataHelper(activity);
        separator = getResources().getString(R.string.Common_lbl_separator);
        jsonObjectGoal = new JSONObject();
        bundle = new Bundle();
    }

    @Override
    public void postInitViews() {
        // Starts as active; a stored goal read by the fetch task may turn it off.
        sbActiveTarget.setChecked(true);
        String waterUnit = Constants.isDisplayWaterUnitLiter() ? getResources().getString(R.string.Common_lbl_UnitLiter) : getResources().getString(R.string.Common_lbl_UnitFlOz);

        etGoalWater.setSuffix(waterUnit);
        // Both defaults are the same volume, since 1.5 L is about 50.72 US fluid ounces, so the
        // initial amount does not depend on the display unit.
        float goalDefaultValueNumber = Constants.isDisplayWaterUnitLiter() ? 1.5f : 50.721f;
        etGoalWater.setText(decimalFormatForOnePrecision.format(goalDefaultValueNumber));

    }

    @Override
    public void addListeners() {
        sbActiveTarget.setOnCheckedChangeListener(this);
        etGoalWater.setOnClickListener(this);
        btnNextWater.setOnClickListener(this);

        // The toolbar icons belong to the activity, so these listeners replace those set by other
        // fragments. That is why onClick checks isCurrentFragment before acting.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        // The thread-pool executor lets this read run alongside other AsyncTasks instead of
        // waiting on the default serial queue.
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initViews(View view) {
        sbActiveTarget = view.findViewById(R.id.sbActivateTargetWaterGoal);
        ivWaterIcon = view.findViewById(R.id.ciWater);
        tvWater = view.findViewById(R.id.tvWater);
        tvDesiredWater = view.findViewById(R.id.tvDesiredWater);
        etGoalWater = view.findViewById(R.id.etGoalWater);
        btnNextWater = view.findViewById(R.id.btnNextWater);
    }

    @Override
    public void onDestroyView() {
        // Both tasks go to the base class's destroyAsync before the view is torn down, because
        // both tasks' onPostExecute touch view fields.
        destroyAsync(fetchGoalSettingsAsyncTask, insertUpdateWaterGoalDataAsyncTask);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etGoalWater:
                showWaterDialog();
                break;
            case R.id.btnNextWater:
                insertUpdateWaterGoalDataAsyncTask = new InsertUpdateWaterGoalDataAsyncTask();
                // The true argument is what doInBackground checks before saving; passing false
                // would skip both the save and the navigation.
                insertUpdateWaterGoalDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                break;
            case R.id.sbActivateTargetWaterGoal:
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    // Opens the info page for the water device class, and only from the current
                    // fragment.
                    activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.WaterClass.getValue()), null, TAG, true);
                }
                break;
        }
    }

    /**
     * When true, sets the normal icon, enables the field and restores the usual colours. When
     * false, sets the unchecked icon, disables the field and greys all three texts with one
     * colour.
     */
    private void setSwitchActiveTargetState(boolean isFlag) {
        ivWaterIcon.setImageResource(isFlag ? R.drawable.ico_water : R.drawable.ico_water_unchecked);
        etGoalWater.setEnabled(isFlag);

        if (isFlag) {
            tvWater.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            tvDesiredWater.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            etGoalWater.setTextColor(getResources().getColor(R.color.settings_font_header));

        } else {
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }

    private void setViewEnableDisable(int color) {
        tvWater.setTextColor(color);
        tvDesiredWater.setTextColor(color);
        etGoalWater.setTextColor(color);
    }

    private void showWaterDialog() {
        // Splits the shown value at the first dot or comma into whole and fractional integers for
        // the picker. For example, "1.5" gives 1 and 5, "50,7" gives 50 and 7, and "2" gives 2 and
        // 0. Each part goes through Integer.parseInt, so an empty part throws
        // NumberFormatException.
        String waterData = etGoalWater.getValueTrim();
        int postDecimal = 0;
        int preDecimal;

        if (waterData.contains(".")) {
            int index = waterData.indexOf(".");
            preDecimal = Integer.parseInt(waterData.substring(0, index));
            postDecimal = Integer.parseInt(waterData.substring(index + 1));
        } else if (waterData.contains(",")) {
            int index = waterData.indexOf(",");
            preDecimal = Integer.parseInt(waterData.substring(0, index));
            postDecimal = Integer.parseInt(waterData.substring(index + 1));
        } else {
            preDecimal = Integer.parseInt(waterData);
        }

        // The whole-number bounds come from different integer resources for litres and fluid
        // ounces, while the decimal bounds are shared.
        if (Constants.isDisplayWaterUnitLiter()) {
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_minimumValueLiter), getResources().getInteger(R.integer.numberPicker_maximumValueLiter), getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), preDecimal, postDecimal, etGoalWater, decimalFormatForOnePrecision);
        } else {
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_minimumValueFloz), getResources().getInteger(R.integer.numberPicker_maximumValueFloz), getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), preDecimal, postDecimal, etGoalWater, decimalFormatForOnePrecision);
        }
    }

    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {

        @Override
        protected GoalSettings doInBackground(Void... voids) {
            // Runs off the main thread and returns the stored water goal, or null when there is
            // none, which leaves the defaults in place.
            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.WaterClass.getValue());
        }

        @Override
        protected void onPostExecute(GoalSettings waterGoalSettings) {
            if (waterGoalSettings != null) {
                sourceForUpdatedSource = waterGoalSettings.getSource();
                // Active only when the record has no end date and its status is exactly 1. The
                // next call applies the resulting look even when setChecked does not change the
                // state and so fires no listener.
                sbActiveTarget.setChecked((TextUtils.isEmpty(waterGoalSettings.getEndDate()) && waterGoalSettings.getStatus() > 0 && waterGoalSettings.getStatus() == 1));
                setSwitchActiveTargetState(sbActiveTarget.isChecked());

                // The goal string must be longer than five characters before its JSON is read. The
                // key read matches the display unit. Any failure is logged and the default amount
                // stays in the field.
                if (!TextUtils.isEmpty(waterGoalSettings.getGoal()) && waterGoalSettings.getGoal().length() > 5) {
                    try {
                        etGoalWater.setText(decimalFormatForOnePrecision.format(Float.parseFloat(waterGoalSettings.getJsonGoal().getString(Constants.isDisplayWaterUnitLiter() ? "LiterWater" : "flozWater"))));

                    } catch (Exception e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);

                    }
                }
            }
        }
    }

    /*--------------------------------------------Insert/Update Data Operations-----------------------------------------------------*/
    private void setGoalValue() {
        try {
            // Parses the field with the same format used to display it. Whichever unit was entered
            // is stored as entered, and the other unit is converted through Utilities. If parsing
            // fails, the exception is logged and jsonObjectGoal keeps whatever it held before.
            float goal = decimalFormatForOnePrecision.parse(etGoalWater.getValue()).floatValue();
            if (Constants.DisplayUnitWater.equals("Liter")) {
                jsonObjectGoal.put("LiterWater", goal);
                jsonObjectGoal.put("flozWater", Utilities.getFlozFromLiter(goal));
            } else {
                jsonObjectGoal.put("flozWater", goal);
                jsonObjectGoal.put("LiterWater", Utilities.getLiterFromFloz(goal));
            }

        } catch (JSONException e) {
            log.error(TAG + "_setGoalValue", e);
            App.error(TAG, "setGoalValue", e);

        } catch (ParseException e) {
            log.error(TAG + "_setGoalValue", e);
            App.error(TAG, "setGoalValue", e);

        }
    }

    private int insertUpdateRecords() {
        int result = 0;
        try {
            // Built fresh on every save from the app type and version, device id, the "GOS" marker
            // and a record number derived from the current maximum goal settings value.
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + Utilities.getRecordNumber(goalSettingsDatahelper.getGoalSettingsMaxValue());

            // Without a loaded record, the new source is also used as the source to close.
            if (TextUtils.isEmpty(sourceForUpdatedSource)) {
                sourceForUpdatedSource = source;
            }

            if (sbActiveTarget.isChecked()) {
                ContentValues values = new ContentValues();
                setGoalValue();
                Date date = new Date();
                // All three timestamps are formatted from one Date, so the start, creation and UTC
                // global times describe the same instant.
                String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
                values.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(date));
                values.put("CreatedDate", createdDate);

                String globalTimeStamp = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date);
                values.put("GlobalTime", globalTimeStamp);
                values.put("UserId", Integer.valueOf(Constants.USER_ID));
                values.put("DeviceClass", Enumeration.DeviceClassesName.WaterClass.getValue());
                values.put("Source", source);
                values.put("Goal", String.valueOf(jsonObjectGoal));
                values.put("Status", Enumeration.GoalStatus.Set.getStatus());

                insertedRecordId = goalSettingsDatahelper.insertGoalSettingsRecord(values);
                // The previous record is closed only for ids above 1. The returned result is the
                // inserted id itself, so a non-positive id stops navigation.
                if (insertedRecordId > 1)
                    goalSettingsDatahelper.updateLastGoalSettingRecord(true, date, source, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), globalTimeStamp, Enumeration.DeviceClassesName.WaterClass.getValue());

                result = insertedRecordId;

            } else {
                Date date = new Date();
                // Inactive switch: nothing is inserted. The update's return value becomes the
                // result, and navigation needs it to be above zero.
                result = goalSettingsDatahelper.updateLastGoalSettingRecord(false, date, source, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), null, Enumeration.DeviceClassesName.WaterClass.getValue());
            }
        } catch (Exception e) {
            // Any exception leaves result at 0, so the dialog is dismissed and the user stays on
            // this screen.
            log.error(TAG, "insertUpdateRecords", e);
            App.error("insertUpdateRecords ", e);

        }
        return result;
    }


    private class InsertUpdateWaterGoalDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Recreated if the field is null so the wait dialog can still be shown.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);

            } catch (Exception e) {
                App.error(e);

            }
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // The save runs only when the executor was given true. The flag is returned unchanged
            // so onPostExecute can test it.
            if (booleans[0]) {
                insertOrUpdateDataCount = insertUpdateRecords();
            }

            return booleans[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed before navigation, so no dialog stays over the next fragment.
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);

            // Navigation needs both the requested save and a positive insert id or update count.
            if (result && insertOrUpdateDataCount > 0) {
                openFrg();
            }
        }
    }

    private void openFrg() {
        // The preference is set before any navigation branch, so it is recorded whichever screen
        // comes next.
        new HMSharedPreferences(activity).setFirstTimeGoalDefaultWater(true);

        if (frgNext != null) {
            // A supplied next fragment is pushed with its own arguments and class name as tag,
            // whatever the switch state.
            activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, 1);

        } else {
            if (sbActiveTarget.isChecked()) {
                // The flag is set only on the path to the confirmation screen. The overview path
                // casts the host to DashboardActivity, so that branch needs the host to be one.
                Constants.IS_NEW_TASK = true;
                activity.pushFrg(activity, GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.WaterClass), null, GoalConfirmationFragment.TAG, true);

            } else {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, GoalOverviewFragment.getInstance(), null);

            }
        }
    }

    /*-------------------------------Callback listener-------------------------------------------*/
    public interface GoalSettingsWaterFragmentInterface {
        void onSave(boolean flag, Bundle bundle);
    }

}
