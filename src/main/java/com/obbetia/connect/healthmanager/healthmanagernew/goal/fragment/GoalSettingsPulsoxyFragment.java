/*
 * Lets the user turn a pulse-oximeter SpO2 target on or off, pick a minimum and a maximum, and
 * store the choice as a goal-settings row. initVariables, initViews, postInitViews and
 * addListeners prepare helpers, default values, views and listeners. loadData starts a background
 * fetch of the stored pulse-oximeter goal, which overwrites the switch and both fields when a
 * record exists. The next button checks the values and starts a second background task that
 * inserts a new row or closes the previous one, then navigates away on a positive result.
 * sourceForUpdatedSource links the two tasks: the fetch fills it, and the save uses a freshly
 * built source if the fetch left it empty.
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
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalSettingsPulsoxyFragment extends HMBaseViewBindingFragment implements  View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Used as this fragment's identity in isCurrentFragment checks, back-stack pushes and
     * progress-dialog show/dismiss calls.
     */
    public static final String TAG= "GoalSettingsPulsoxyFragment";
    private final Logger log = LoggerFactory.getLogger(GoalSettingsPulsoxyFragment.class);

    private HMBaseViewBindingActivity activity;

    /**
     * When non-null, a successful save pushes this fragment instead of the confirmation or
     * overview page.
     */
    private HMBaseViewBindingFragment frgNext;
    private String backString;
    //goal settings
    private HMSwitchButton sbActiveTarget;
    private CircleImageView ivPulseIcon;
    private HMTextView tvPulseMin, tvPulseMax, tvDesiredTimeFrame;
    private HMEditText etPulseMin, etPulseMax;
    private HMButton btnNextPulse;

    /**
     * Source string of the last stored pulse-oximeter goal; passed through getUpdatedSource when
     * closing the previous record.
     */
    private String sourceForUpdatedSource;

    /**
     * Defaults read from integer resources; they stay in the fields only until the fetch returns a
     * stored goal.
     */
    private int pulseMax;
    private int pulseMin;

    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    private UpdatePulseoxyDataAsyncTask updatePulseoxyDataAsyncTask;
    private GoalSettingsDataHelper goalSettingsDatahelper;
    private PulseDataHelper pulseDataHelper;

    /**
     * Written by UpdatePulseoxyDataAsyncTask on its worker thread and read in its onPostExecute; a
     * value of 0 means the save failed, and the page does not navigate.
     */
    int insertOrUpdateDataCount;
    int insertedRecordId;

    /**
     * Without a follow-up fragment, a successful save goes to the confirmation page or the goal
     * overview, depending on the switch.
     */
    public static GoalSettingsPulsoxyFragment getInstance() {

        GoalSettingsPulsoxyFragment frg = new GoalSettingsPulsoxyFragment();
        frg.frgNext = null;
        frg.backString="";
        return frg;
    }
    public static GoalSettingsPulsoxyFragment getInstance(HMBaseViewBindingFragment frgNext,
                                                          String backString) {

        GoalSettingsPulsoxyFragment frg = new GoalSettingsPulsoxyFragment();
        frg.frgNext = frgNext;
        frg.backString = backString;

        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle b) {
        return  inflater.inflate(R.layout.frg_goal_settings_pulsoxy, vg, false);
    }

    @Override
    public void initVariables() {
        // The host must be an HMBaseViewBindingActivity, because the cast fails otherwise; the
        // toolbar views and navigation calls below rely on it.
        activity=(HMBaseViewBindingActivity)getActivity();
        goalSettingsDatahelper=new GoalSettingsDataHelper(activity);

        pulseMax = getResources().getInteger(R.integer.pulse_max_default);
        pulseMin = getResources().getInteger(R.integer.pulse_min_default);
    }

    @Override
    public void initViews(View v) {
        sbActiveTarget = v.findViewById(R.id.sbActivateTargetPulsoxy);
        ivPulseIcon = v.findViewById(R.id.ciPulsoxy);
        tvPulseMin = v.findViewById(R.id.tvPulsoxyMin);
        tvPulseMax =v.findViewById(R.id.tvPulsoxyMax);
        tvDesiredTimeFrame=v.findViewById(R.id.tvDesiredTimeFrame);
        etPulseMin = v.findViewById(R.id.etPulsoxyMin);
        etPulseMax =  v.findViewById(R.id.etPulsoxyMax);
        btnNextPulse =  v.findViewById(R.id.btnNextPulsoxy);
    }

    @Override
    public void postInitViews(){

        // Turned on with the default values until the fetch result replaces them.
        sbActiveTarget.setChecked(true);
        etPulseMin.setText(String.valueOf(pulseMin));
        etPulseMax.setText(String.valueOf(pulseMax));
        etPulseMax.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etPulseMin.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));

        // ToolBarControl
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.Common_lbl_PulseOximeter),
                false, false, false,
                true, false, true, true,
                getResources().getString(R.string.Common_lbl_SetTargets), true, false, "").handleToolbarBottomMenu();
    }
    @Override
    public void addListeners() {
        sbActiveTarget.setOnCheckedChangeListener(this);
        etPulseMin.setOnClickListener(this);
        etPulseMax.setOnClickListener(this);
        btnNextPulse.setOnClickListener(this);
        // The toolbar icons belong to the activity, so onClick handles them only while this
        // fragment is the current one.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        // THREAD_POOL_EXECUTOR lets the fetch run in parallel instead of queuing behind other
        // tasks on the serial executor.
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Both tasks touch this fragment's views in onPostExecute, so they are handed to
        // destroyAsync before the view is torn down.
        destroyAsync(fetchGoalSettingsAsyncTask,updatePulseoxyDataAsyncTask);

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // Guards against acting on a toolbar click while another fragment sits on top and
                // owns the same icons.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.PulseOximeterClass.getValue()), null, TAG, true);
                }
                break;
            case R.id.sbActivateTargetPulsoxy:
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                break;
            case R.id.etPulsoxyMin:
                // Both fields use the same picker bounds from pulse_min_range and pulse_max_range,
                // so the bounds alone do not keep min below max.
                showNumberPickerDialog(getResources().getInteger(R.integer.pulse_min_range), getResources().getInteger(R.integer.pulse_max_range), etPulseMin);
                break;
            case R.id.etPulsoxyMax:
                showNumberPickerDialog(getResources().getInteger(R.integer.pulse_min_range), getResources().getInteger(R.integer.pulse_max_range), etPulseMax);
                break;
            case R.id.btnNextPulsoxy:
                if (validationInput()) {
                    updatePulseoxyDataAsyncTask = new UpdatePulseoxyDataAsyncTask();
                    // The true argument is what makes doInBackground call insertUpdateRecords.
                    updatePulseoxyDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
                break;
        }
    }

    /**
     * Compares the fields only while the target is active; for example, min 98 and max 95 shows
     * the MinMax error and returns false. With the switch off, the method always returns true,
     * whatever the fields hold.
     */
    public boolean validationInput() {

        if (sbActiveTarget.isChecked()) {
            if (Integer.parseInt(etPulseMin.getText().toString()) > Integer.parseInt(etPulseMax.getText().toString())) {
                showErrors(getResources().getString(R.string.POGoal_dialog_MinMax));
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a source id from the app constants, "GOS" and a record number taken from the helper's
     * max value. With the switch on, it inserts a new row with the JSON goal and closes the
     * previous record; with the switch off, it only closes the last record. Returns the helper's
     * result, or 0 if anything throws.
     */
    private int insertUpdateRecords() {
        try {
            int status;
            int recordId = 0;
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + Utilities.getRecordNumber(goalSettingsDatahelper.getGoalSettingsMaxValue());
            // Keeps a source that the fetch already loaded; the new source is used only when no
            // stored goal was found.
            if (TextUtils.isEmpty(sourceForUpdatedSource)) {
                sourceForUpdatedSource = source;
            }
            if (sbActiveTarget.isChecked()) {
                ContentValues values = new ContentValues();
                status = Enumeration.GoalStatus.Set.getStatus();
                JSONObject valueJson = new JSONObject();
                try {
                    // Goal is stored as {"SPO2Max":…, "SPO2Min":…}, the same keys the fetch reads
                    // back.
                    valueJson.put("SPO2Max", etPulseMax.getValue());
                    valueJson.put("SPO2Min",etPulseMin.getValue());
                } catch (JSONException je) {
                    log.error(TAG, "insertRecords_JsonArray", je);
                    App.error("insertRecords_JsonArray", je);
                }
                // StartDate, CreatedDate and GlobalTime are all formatted from this one Date, so
                // the three timestamps describe the same instant.
                Date createdDateObj = new Date();
                String createDateStr = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(createdDateObj);
                values.put("StartDate", (Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(createdDateObj)));
                values.put("CreatedDate", createDateStr);
                String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(createdDateObj);
                values.put("GlobalTime", globalTime);
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClass", Enumeration.DeviceClassesName.PulseOximeterClass.getValue());
                values.put("Source", source);
                values.put("Goal", String.valueOf(valueJson));
                values.put("Status", status);
                recordId = goalSettingsDatahelper.insertGoalSettingsRecord(values);
                insertedRecordId = recordId;
                // The previous record is closed only for ids above 1; for example, id 1 skips the
                // call, while id 7 ends the prior pulse-oximeter goal.
                if (recordId > 1) {
                    goalSettingsDatahelper.updateLastGoalSettingRecord(true, createdDateObj,
                            source, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), globalTime, Enumeration.DeviceClassesName.PulseOximeterClass.getValue());
                }
            } else {
                // Deactivating inserts nothing; the helper's return value becomes the result that
                // onPostExecute tests for > 0.
                recordId = goalSettingsDatahelper.updateLastGoalSettingRecord(false, new Date(),
                        source, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), null, Enumeration.DeviceClassesName.PulseOximeterClass.getValue());
            }
            return recordId;

        } catch (Exception e) {
            log.error(TAG, "insertUpdateRecords", e);
            App.error("insertUpdateRecords ", e);
        }
        return 0;
    }

    /**
     * Sets EndDate to one second before dateObj, so that 10:15:30 gives 10:15:29 and the closed
     * goal ends just before the next begins. A positive id from updateGoalSettingRecord also
     * triggers manageHistory. Non-positive results are raised by one, so 0 becomes 1 and -1
     * becomes 0.
     */
    private int updateLastGoalSettingRecord(boolean isStartDay, Date dateObj, String source, String UpdatedSource) {
        int recordId;
        Calendar calender = Calendar.getInstance();
        calender.setTime(dateObj);
        calender.add(Calendar.SECOND, -1);
        String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calender.getTime());
        ContentValues values = new ContentValues();
        values.clear();
        values.put("EndDate", endDate);
        Date today = new Date();
        values.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(today));
        values.put("UpdatedSource", source);
        recordId = goalSettingsDatahelper.updateGoalSettingRecord(values, Enumeration.DeviceClassesName.PulseOximeterClass.getValue(), isStartDay, UpdatedSource);
        if (recordId > 0) {
            goalSettingsDatahelper.manageHistory(recordId);
        }
        if (recordId <= 0) {
            recordId = recordId + 1;
        }
        return recordId;
    }

    /**
     * Reads the stored pulse-oximeter goal off the main thread and applies it to the views.
     */
    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {


        @Override
        protected GoalSettings doInBackground(Void... voids) {

            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.PulseOximeterClass.getValue());
        }

        @Override
        protected void onPostExecute(GoalSettings goalSettings) {

            if (goalSettings != null) {

                sourceForUpdatedSource = goalSettings.getSource();
                // The switch is on only if the record has no end date and its status is exactly 1;
                // a status-1 record that has an EndDate shows as off.
                sbActiveTarget.setChecked(TextUtils.isEmpty(goalSettings.getEndDate()) && goalSettings.getStatus() > 0 && goalSettings.getStatus() == 1);
                // Applied explicitly, so the icon, field enabling and colours match the loaded
                // state even if the switch value did not change.
                setSwitchActiveTargetState(sbActiveTarget.isChecked());

                // Needs a goal string longer than one character. A missing key throws
                // JSONException, so SPO2Min can already be written while SPO2Max keeps its earlier
                // value.
                if(!TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                    try {
                        JSONObject json = new JSONObject(goalSettings.getGoal());
                        etPulseMin.setText(json.getString("SPO2Min"));
                        etPulseMax.setText(json.getString("SPO2Max"));
                    } catch (JSONException e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }
            }
        }
    }

    /**
     * Shows a blocking progress dialog, saves on a worker thread, then picks the next screen from
     * frgNext and the switch state.
     */
    private class UpdatePulseoxyDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // progressDialog is created only once and reused on later saves.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                // Not cancelable, so the user cannot leave the page while the save is running.
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(e);
            }
        }


        @Override
        protected Boolean doInBackground(Boolean... inputs) {
            if (inputs[0]) {
                insertOrUpdateDataCount = insertUpdateRecords();
            }
            // The input flag is returned unchanged and reaches onPostExecute as its parameter.
            return inputs[0];
        }

        @Override
        protected void onPostExecute(Boolean delete) {
            if (progressDialog.isShowing()){
                dismiss(TAG, progressDialog);
            }
            // Navigation needs both the flag and a positive result; after a failed save the user
            // stays here with the dialog dismissed.
            if (delete && insertOrUpdateDataCount > 0) {
                // Records in preferences that a pulse-oximeter goal has now been saved through
                // this page.
                new HMSharedPreferences(activity).setFirstTimeGoalDefaultPO(true);

                if (frgNext != null) {
                    // frgNext is pushed with its own arguments, and its simple class name is used
                    // as the tag.
                    activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, 1);
                } else {
                    if (sbActiveTarget.isChecked()) {
                        // The global flag is set before the confirmation page opens, so that page
                        // sees a new task.
                        Constants.IS_NEW_TASK = true;
                        activity.pushFrg(activity, GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.PulseOximeterClass), null, GoalConfirmationFragment.TAG, true);
                    } else {
                        // Requires a DashboardActivity host, because the cast fails for any other
                        // activity.
                        activity.openFragmentJustAfterCockpit((DashboardActivity)activity, GoalOverviewFragment.getInstance(), null);
                    }
                }
            }
        }
    }

    /**
     * When on, it shows the coloured icon, enables both fields, greys the labels and uses the
     * header colour for the values. When off, it shows the unchecked icon, disables the fields and
     * paints every label in the disable colour.
     */
    private void setSwitchActiveTargetState(boolean isChecked) {
        ivPulseIcon.setImageResource(isChecked ? R.drawable.ico_oximeter : R.drawable.ico_oximeter_unchecked);
        etPulseMin.setEnabled(isChecked);
        etPulseMax.setEnabled(isChecked);
        if(isChecked) {
            HMTextView.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444), tvPulseMin, tvPulseMax);
            tvDesiredTimeFrame.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            HMEditText.setTextColor(getResources().getColor(R.color.settings_font_header), etPulseMin, etPulseMax);
        } else {
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }
    /**
     * Gives all five text views one colour; the disabled branch above calls it.
     */
    private void setViewEnableDisable(int textColor) {
        HMTextView.setTextColor(textColor, tvPulseMin, tvPulseMax);
        HMEditText.setTextColor(textColor, etPulseMin, etPulseMax);
        tvDesiredTimeFrame.setTextColor(textColor);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {

        // Reads the switch itself rather than flag; the two match, because this listener is
        // registered only on sbActiveTarget.
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
    }
}
