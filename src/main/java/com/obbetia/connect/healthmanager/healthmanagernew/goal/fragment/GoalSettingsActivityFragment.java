/*
 * Lets the user switch a daily steps goal for the activity sensor on or off, choose its value, and
 * save it. On load, a background task reads the last stored activity-sensor goal and sets the
 * switch, the colours and the value field from it. Pressing Next starts a second background task:
 * it either inserts a new goal record and updates the sensor settings, or updates the last record.
 * It then moves to the next fragment, the confirmation screen or the overview. The fetch task
 * fills sourceForUpdatedSource and the save task reads it, and the helpers and views set in
 * initVariables and initViews must exist before either task or any listener runs.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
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
import com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName;
import com.obbetia.connect.healthmanager.core.util.Enumeration.GoalStatus;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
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

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity and Steps Goal
 */
public class GoalSettingsActivityFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Used as the back-stack tag, as the dialog tag for show and dismiss, and for
     * isCurrentFragment checks on the shared toolbar.
     */
    public static final String TAG = "GoalSettingsActivityFragment";
    private final Logger log = LoggerFactory.getLogger(GoalSettingsActivityFragment.class);
    private HMBaseViewBindingActivity activity;
    /**
     * Points at this fragment once initVariables runs; the code reaches
     * decimalFormatWithoutDecimal through it for parsing and formatting.
     */
    private GoalSettingsActivityFragment goalSettingsActivityFragment;
    private HMSwitchButton sbActiveTarget;
    private CircleImageView ivActivityGoalIcon;
    private HMTextView tvActivityGoal, tvDesiredTimeFrame;
    private HMEditText etActivityGoal;
    private HMButton btnNextActivityGoal;
    public boolean isGoalSet;

    protected ProgressDialog progressDialog;

    private GoalSettingsDataHelper goalSettingsDataHelper;

    /**
     * Source of the last stored goal, taken from the fetch result; if still empty when saving, it
     * falls back to the source of the highest record.
     */
    private String sourceForUpdatedSource;
    /**
     * insertOrUpdateDataCount is written on the background thread and read in onPostExecute; zero
     * means nothing was saved or the save threw.
     */
    private int insertOrUpdateDataCount, insertedRecordId;
    private UpdatePulseoxyDataAsyncTask updatePulseoxyDataAsyncTask;
    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    private SettingsDataHelper mSettingsDataHelper = null;

    /**
     * When set, this fragment is pushed after a successful save instead of the confirmation or
     * overview screen.
     */
    private HMBaseViewBindingFragment frgNext;
    private boolean requireOnBackPress;
    private String backString;

    /**
     * No next fragment, so after saving the switch state alone decides where to go;
     * requireOnBackPress keeps its default of false.
     */
    public static GoalSettingsActivityFragment getInstance() {
        GoalSettingsActivityFragment goalSettingsActivityFragment = new GoalSettingsActivityFragment();
        goalSettingsActivityFragment.frgNext = null;
        goalSettingsActivityFragment.backString = "";

        return goalSettingsActivityFragment;
    }

    /**
     * Defaults requireOnBackPress to true.
     */
    public static GoalSettingsActivityFragment getInstance(HMBaseViewBindingFragment frgNext, String backString) {
        return getInstance(frgNext, backString, true);
    }

    /**
     * requireOnBackPress is later passed to pushFrg as 1 for true and 0 for false.
     */
    public static GoalSettingsActivityFragment getInstance(HMBaseViewBindingFragment frgNext, String backString, boolean requireOnBackPress) {
        GoalSettingsActivityFragment goalSettingsActivityFragment = new GoalSettingsActivityFragment();
        goalSettingsActivityFragment.frgNext = frgNext;
        goalSettingsActivityFragment.requireOnBackPress = requireOnBackPress;
        goalSettingsActivityFragment.backString = backString;

        return goalSettingsActivityFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_setting_activity_goal, container, false);
    }

    @Override
    public void initVariables() {
        // The host must be an HMBaseViewBindingActivity or this cast throws; the switch-off path
        // in the save task also casts it to DashboardActivity.
        activity = (HMBaseViewBindingActivity) getActivity();

        // Created here, so the tasks' own null checks only matter if this has not yet run.
        progressDialog = new ProgressDialog(activity);

        goalSettingsDataHelper = new GoalSettingsDataHelper(activity);

        goalSettingsActivityFragment = this;

        mSettingsDataHelper = new SettingsDataHelper(activity);
    }

    @Override
    public void initViews(View view) {
        sbActiveTarget = view.findViewById(R.id.sbActivateTargetActivityGoal);
        ivActivityGoalIcon = view.findViewById(R.id.ciActivityGoal);
        tvActivityGoal = view.findViewById(R.id.tvActivityGoal);
        tvDesiredTimeFrame = view.findViewById(R.id.tvActivityTarget);
        etActivityGoal = view.findViewById(R.id.etActivityGoal);
        btnNextActivityGoal = view.findViewById(R.id.btnNextActivityGoal);
    }

    @Override
    public void postInitViews() {
        // Starting state is on with 10000 steps until the fetch task overwrites it with the stored
        // goal.
        sbActiveTarget.setChecked(true);

        // Shows 10000 without decimals, followed by the Steps label as a suffix.
        etActivityGoal.setTextWithSuffix(decimalFormatWithoutDecimal.format(10000L), getResources().getString(R.string.Common_lbl_Steps));
    }

    @Override
    public void addListeners() {
        sbActiveTarget.setOnCheckedChangeListener(this);
        etActivityGoal.setOnClickListener(this);
        btnNextActivityGoal.setOnClickListener(this);
        // The toolbar icons belong to the host activity and other fragments share them, which is
        // why onClick checks that this fragment is current.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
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
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Reads the switch itself rather than the isChecked argument, so user taps and setChecked
        // calls made after the listener is attached restyle the form the same way.
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
    }

    private void setSwitchActiveTargetState() {
        SharedPreferences prefs = activity.getSharedPreferences("SwitchState",
                0);// Context.MODE_PRIVATE
        sbActiveTarget.setChecked(prefs.getBoolean("Mykey", true));
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Only acts when this fragment is on top, since the toolbar is shared.
                if (this.activity.isCurrentFragment(TAG)) {
                    this.activity.onBackPressed();
                }
                break;

            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    // Opens the info page for the activity sensor device class.
                    activity.pushFrg(activity, WebViewFragment.getInstance(activity, DeviceClassesName.ActivitySensorClass.getValue()), null, TAG, true);
                }
                break;

            case R.id.sbActivateTargetActivityGoal:
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                break;
            case R.id.etActivityGoal:
                // Picker runs from 500 to 99500 in steps of 500, so it offers 500, 1000, 1500 up
                // to 99500, and writes the choice into the value field.
                showNumberPickerDialog(500, 99500, 500, decimalFormatWithoutDecimal, etActivityGoal);
                break;

            case R.id.btnNextActivityGoal:
                updatePulseoxyDataAsyncTask = new UpdatePulseoxyDataAsyncTask();
                // The true argument makes doInBackground run the save; with false nothing would be
                // written and onPostExecute would not navigate.
                updatePulseoxyDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                break;
        }
    }

    /**
     * Saves the goal off the main thread behind a non-cancellable wait dialog, then chooses the
     * next screen from the save result.
     */
    private class UpdatePulseoxyDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }

            // getString needs the fragment to be attached, so a failure here is reported instead
            // of crashing the task.
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(e);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... args) {
            if (args[0]) {
                insertOrUpdateDataCount = insertUpdateRecords();
            }

            // Returns the input flag, not the save result; onPostExecute judges success by
            // insertOrUpdateDataCount.
            return args[0];
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(Boolean isSuccess) {
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);

            // Navigation happens only when the save reported a positive id or count; on zero the
            // user stays on this form with the dialog gone.
            if (isSuccess && insertOrUpdateDataCount > 0) {
                HMSharedPreferences sp = new HMSharedPreferences(activity);
                // Sets the first-time default activity goal flag in shared preferences before
                // leaving the form.
                sp.setFirstTimeGoalDefaultActivity(true);

                if (frgNext != null) {
                    activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, requireOnBackPress ? 1 : 0);
                } else {
                    // With the switch on, the confirmation screen follows; with it off, the goal
                    // overview opens just after the cockpit.
                    if (sbActiveTarget.isChecked()) {
                        Constants.IS_NEW_TASK = true;
                        activity.pushFrg(activity, GoalConfirmationFragment.getInstance(DeviceClassesName.ActivitySensorClass), null, GoalConfirmationFragment.TAG, true);
                    } else {
                        activity.openFragmentJustAfterCockpit((DashboardActivity) activity, com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalOverviewFragment.getInstance(), null);
                    }
                }
            }
        }
    }

    /**
     * Insert and Update records on Active target switch's checked states
     *
     * @return insertedRecordId
     */
    private int insertUpdateRecords() {
        try {
            // Finds the record number from the highest goal-settings value and reads that record's
            // source, which the new record inherits.
            String recordNumber = Utilities.getRecordNumber(goalSettingsDataHelper.getGoalSettingsMaxValue());

            String source = goalSettingsDataHelper.getSource(recordNumber);

            // Keeps the source from the fetched goal if the fetch found one.
            if (TextUtils.isEmpty(sourceForUpdatedSource)) {
                sourceForUpdatedSource = source;
            }

            // Inserting new Record
            if (sbActiveTarget.isChecked()) {
                ContentValues values = new ContentValues();

                // Goal Json
                JSONObject jsonObject = new JSONObject();
                try {
                    // Parses the displayed value back into a number with the same format used to
                    // show it; a ParseException falls to the outer catch and returns 0.
                    jsonObject.put("StepsGoal", goalSettingsActivityFragment.decimalFormatWithoutDecimal.parse(etActivityGoal.getValue()));
                } catch (JSONException e) { // NOSONAR
                    log.error(TAG, "insertRecords_JsonArray", e);
                    App.error("insertRecords_JsonArray", e);
                }

                // One Date feeds StartDate, CreatedDate and GlobalTime, so all three describe the
                // same instant in different formats.
                Date date = new Date();
                String strCurrentDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
                values.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(date));
                values.put("CreatedDate", strCurrentDate);

                String strDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date);
                values.put("GlobalTime", strDate);
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClass", DeviceClassesName.ActivitySensorClass.getValue());
                values.put("Source", source);
                // Goal JSON as string
                values.put("Goal", jsonObject.toString());
                values.put("Status", GoalStatus.Set.getStatus());
                // The row id returned here becomes this method's result and the task's success
                // count.
                insertedRecordId = goalSettingsDataHelper.insertGoalSettingsRecord(values);

                // Keep the activity sensor settings in sync with the new steps goal
                Constants.currentUserActivitySensorSettings.setGoalSteps(goalSettingsActivityFragment.decimalFormatWithoutDecimal.parse(etActivityGoal.getValue()).intValue());
                // Writes the updated steps goal into the stored activity sensor settings.
                mSettingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);

                // update record if there is older record for same sensor class
                if (insertedRecordId > 1) {
                    goalSettingsDataHelper.updateLastGoalSettingRecord(true, true, date, source, goalSettingsDataHelper.getUpdatedSource(sourceForUpdatedSource), strDate, DeviceClassesName.ActivitySensorClass.getValue());
                }
                return insertedRecordId;
            } else {

                // With the switch off, no record is inserted; the last record is updated with
                // false and a null time string, and that call's return value becomes the count.
                return goalSettingsDataHelper.updateLastGoalSettingRecord(true, false, new Date(), source, goalSettingsDataHelper.getUpdatedSource(sourceForUpdatedSource), null, DeviceClassesName.ActivitySensorClass.getValue());
            }
        } catch (Exception e) {
            log.error(TAG, "insertUpdateRecords", e);
            App.error("insertUpdateRecords ", e);

            return 0;
        }
    }

    /**
     * Depending upon Active Target switch state, Update UI
     */
    private void setSwitchActiveTargetState(boolean isChecked) {
        // Swaps the icon between its active and inactive images.
        ivActivityGoalIcon.setImageResource(isChecked ? R.drawable.ico_activity : R.drawable.ico_activity_unchecked);

        // Disables the value field when the goal is off, so the picker cannot be opened.
        etActivityGoal.setEnabled(isChecked);

        if (isChecked) {
            tvActivityGoal.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            tvDesiredTimeFrame.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            etActivityGoal.setTextColor(getResources().getColor(R.color.settings_font_header));
        } else {
            // All three labels share the disabled colour when the goal is off.
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }

    /**
     * Applies the given text color to the goal views
     *
     * @param color text color
     */
    private void setViewEnableDisable(int color) {
        tvActivityGoal.setTextColor(color);
        tvDesiredTimeFrame.setTextColor(color);
        etActivityGoal.setTextColor(color);
    }

    /**
     * Loads the last stored activity-sensor goal behind a wait dialog and fills the form from it.
     */
    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {
        /**
         * Running Async task in Background,
         * and Getting data for last inserted/updated activity sensor record
         */
        @Override
        protected GoalSettings doInBackground(Void... args) {
            return GoalSettingsDataHelper.getGoalSettingsData(DeviceClassesName.ActivitySensorClass.getValue());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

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

        /**
         * Load the stored goal and show the form as unchecked if no active goal is set
         *
         * @param goalSettings last inserted/updated activity sensor record
         */
        @Override
        protected void onPostExecute(GoalSettings goalSettings) {
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);

            if (goalSettings != null) {
                // Remembered so a later save reuses this source.
                sourceForUpdatedSource = goalSettings.getSource();

                // Switch is on only when the record has no end date and its status is 1.
                sbActiveTarget.setChecked(TextUtils.isEmpty(goalSettings.getEndDate()) && goalSettings.getStatus() > 0 && goalSettings.getStatus() == 1);

                // Styled explicitly because setChecked does not notify the listener when the state
                // is unchanged.
                setSwitchActiveTargetState(sbActiveTarget.isChecked());

                // Skips empty or very short goal strings; for example "{}" has length 2 and leaves
                // the default value shown.
                if (!TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 5) {
                    try {
                        JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                        // StepsGoal is read as a string, parsed to an int, then shown in the same
                        // format, so a stored 8000 appears as the picker would show it.
                        etActivityGoal.setText(goalSettingsActivityFragment.decimalFormatWithoutDecimal.format(Integer.parseInt(jsonObject.getString("StepsGoal"))));
                    } catch (JSONException e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }
            }
        }
    }
}
