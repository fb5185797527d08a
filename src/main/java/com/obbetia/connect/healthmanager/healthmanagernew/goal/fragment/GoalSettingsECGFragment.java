/*
 * Lets the user switch an ECG goal on or off, pick its minimum and maximum bpm, and store the
 * choice as a goal settings row. A background fetch reads the stored ECG goal. It sets the switch,
 * replaces the 60 and 80 defaults in the two fields, and keeps the goal's source for later
 * updates. Pressing next validates the range. A second background task then either inserts a new
 * goal (JSON with EcgMin and EcgMax) or ends the last one. On success the fragment opens a given
 * next fragment, the confirmation screen or the goal overview. The switch state decides which
 * fields are enabled, how they are colored and which branch the save takes.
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
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalSettingsECGFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final Logger log = LoggerFactory.getLogger(GoalSettingsECGFragment.class);
    private HMBaseViewBindingActivity activity;
    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    private UpdateECGDataAsyncTask updateECGDataAsyncTask;
    /**
     * Source of the stored goal, set by the fetch task; if still empty at save time it falls back
     * to the freshly fetched source, and it goes through getUpdatedSource when the previous record
     * is updated.
     */
    private String sourceForUpdatedSource;
    /**
     * Result of insertUpdateRecords: the new row id when inserting, the update result when ending
     * the goal, or 0 after any exception; onPostExecute navigates only when it is above 0.
     */
    private int insertOrUpdateDataCount;
    private Date dateGoalSetting;
    private int insertedRecordId;
    private String backString;
    private GoalSettingsDataHelper goalSettingsDataHelper;
    /**
     * When true the next fragment is pushed with a final argument of 1, otherwise 0.
     */
    private boolean removeFragmentWhenOpenNextFragment;

    private HMSwitchButton sbActiveTarget;
    private HMImageView ivECGIcon;
    private HMEditText etECGMinimum, etECGMaximum;
    private HMButton btnNextECG;
    private HMTextView tvECGMinimum, tvECGMaximum, tvDesiredTimeFrame;

    /**
     * Fragment opened after a successful save; when null the save picks the confirmation or
     * overview screen instead.
     */
    private HMBaseViewBindingFragment frgNext;

    /**
     * Default bpm values shown until the fetch task finds a stored goal.
     */
    private int ECGMin, ECGMax;
    public static final String TAG = "GoalSettingsECGFragment";

    /**
     * No next fragment, empty back text and the removal flag off.
     */
    public static GoalSettingsECGFragment getInstance() {
        return getInstance(null, "", false);
    }

    /**
     * Same as the three-argument form with removeFragmentWhenOpenNextFragment set to true.
     */
    public static GoalSettingsECGFragment getInstance(HMBaseViewBindingFragment frgNext, String backString) {
        return getInstance(frgNext, backString, true);
    }

    /**
     * The values are kept in plain fields on the new instance, not in fragment arguments.
     */
    public static GoalSettingsECGFragment getInstance(HMBaseViewBindingFragment frgNext, String backString, boolean removeFragmentWhenOpenNextFragment) {
        GoalSettingsECGFragment goalSettingsECGFragment = new GoalSettingsECGFragment();
        goalSettingsECGFragment.frgNext = frgNext;
        goalSettingsECGFragment.backString = backString;
        goalSettingsECGFragment.removeFragmentWhenOpenNextFragment = removeFragmentWhenOpenNextFragment;
        return goalSettingsECGFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_settings_ecg, container, false);
    }

    @Override
    public void initVariables() {
        // The cast requires the host activity to be an HMBaseViewBindingActivity, whose toolbar
        // views and navigation calls the rest of the fragment uses.
        activity = (HMBaseViewBindingActivity) getActivity();
        ECGMin = 60;
        ECGMax = 80;
        progressDialog = new ProgressDialog(activity);
        dateGoalSetting = new Date();
        dateGoalSetting.setTime(System.currentTimeMillis());
        goalSettingsDataHelper = new GoalSettingsDataHelper(activity);
    }

    @Override
    public void initViews(View rootView) {
        sbActiveTarget = (HMSwitchButton) rootView.findViewById(R.id.sbActivateTargetEcg);
        ivECGIcon = (HMImageView) rootView.findViewById(R.id.ciEcg);

        tvECGMinimum = (HMTextView) rootView.findViewById(R.id.tvEcgMinimum);
        tvECGMaximum = (HMTextView) rootView.findViewById(R.id.tvEcgMaximum);
        tvDesiredTimeFrame = (HMTextView) rootView.findViewById(R.id.tvDesiredTimeFrame);

        etECGMinimum = (HMEditText) rootView.findViewById(R.id.etEcgMinimum);
        etECGMaximum = (HMEditText) rootView.findViewById(R.id.etEcgMaximum);
        btnNextECG = (HMButton) rootView.findViewById(R.id.btnNextEcg);
    }

    @Override
    public void postInitViews() {
        // Starts active so the form is enabled until the fetch task applies the stored state.
        sbActiveTarget.setChecked(true);

        etECGMinimum.setText(String.valueOf(ECGMin));
        etECGMaximum.setText(String.valueOf(ECGMax));
        etECGMaximum.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
        etECGMinimum.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));

        //Setup toolbar bottom view and visibility of menus
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG,
                getResources().getString(R.string.GoalEcg_lbl_Ecg),
                false, false, false, true, false, true, true, getResources().getString(R.string.Common_lbl_SetTargets), true, false, "").handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        sbActiveTarget.setOnCheckedChangeListener(this);
        etECGMinimum.setOnClickListener(this);
        etECGMaximum.setOnClickListener(this);
        btnNextECG.setOnClickListener(this);

        // Both toolbar icons belong to the activity, so onClick acts on them only while this
        // fragment is the current one.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        // Runs on the thread pool rather than AsyncTask's default serial executor.
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Passes both tasks to destroyAsync before the views go away; the update task is still
        // null if next was never pressed.
        destroyAsync(fetchGoalSettingsAsyncTask, updateECGDataAsyncTask);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Dismisses any visible progress dialog when the fragment leaves the foreground.
        hideProgressDialog();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sbActivateTargetEcg:
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                break;
            case R.id.etEcgMinimum:
                showNumberPickerDialog(30, 220, 5, etECGMinimum);
                break;
            case R.id.etEcgMaximum:
                showNumberPickerDialog(30, 220, 5, etECGMaximum);
                break;
            case R.id.btnNextEcg:
                if (validationInput()) {
                    updateECGDataAsyncTask = new UpdateECGDataAsyncTask();
                    // The true parameter makes doInBackground write the records; with false
                    // nothing is written and onPostExecute gets false.
                    updateECGDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
                break;

            case R.id.ivToolbarBack:
                // Guard so the shared back icon acts only when this fragment is on top.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    // Opens the web view for the ECG device class on top of this fragment.
                    activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.ECGClass.getValue()), null, TAG, true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires for user toggles and for the programmatic setChecked in the fetch task, restyling
        // the form each time.
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
    }

    /**
     * <p>Checks that the minimum is below the maximum while the target is active.</p>
     */
    public boolean validationInput() {
        // Example: min 80 and max 80 fail because 80 >= 80, while min 60 and max 80 pass. With the
        // switch off, the fields are not checked at all. Integer.parseInt throws
        // NumberFormatException if a field does not hold a whole number.
        if (sbActiveTarget.isChecked() &&
                Integer.parseInt(etECGMinimum.getText().toString()) >= Integer.parseInt(etECGMaximum.getText().toString())) {
            showErrors(getResources().getString(R.string.EcgGoal_dialog_MinMax));
            return false;
        }
        return true;
    }

    /**
     * <p>Perform the insertion task in SQLite table for sync purpose.</p>
     */
    private class UpdateECGDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * Reuses or creates the dialog and shows it as non-cancelable for the duration of the
         * write; if showing it fails, the error is reported and the save still runs.
         */
        protected void onPreExecute() {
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
        protected Boolean doInBackground(Boolean... params) {
            // Only a true flag triggers the database write; the flag itself is passed on as the
            // result.
            if (params[0]) {
                insertOrUpdateDataCount = insertUpdateRecords();
            }
            return params[0];
        }

        /**
         * This is performed on the UI thread (the main thread).
         * Set values on UI thread.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            //Hide progress dialog
            hideProgressDialog();
            // Navigation needs both the write flag and a positive count; otherwise only the dialog
            // is hidden and the user stays on this screen.
            if (result && insertOrUpdateDataCount > 0) {
                // Records in preferences that the ECG goal has been saved.
                new HMSharedPreferences(activity).setFirstTimeGoalDefaultECG(true);
                if (frgNext != null) {
                    // Pushes the preset next fragment with its own arguments and its simple class
                    // name as tag.
                    activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, removeFragmentWhenOpenNextFragment ? 1 : 0);
                } else {
                    if (sbActiveTarget.isChecked()) {
                        // Sets the global new-task flag before the ECG confirmation screen is
                        // shown.
                        Constants.IS_NEW_TASK = true;
                        activity.pushFrg(activity, GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.ECGClass), null, GoalConfirmationFragment.TAG, true);
                    } else {
                        // Target turned off: opens the goal overview through
                        // openFragmentJustAfterCockpit, which needs the activity to be a
                        // DashboardActivity.
                        activity.openFragmentJustAfterCockpit((DashboardActivity) activity, GoalOverviewFragment.getInstance(), null, 0);
                    }
                }
            }
        }

        /**
         * Inserts a new ECG goal record when the target is active, otherwise ends the last goal record.
         */
        private int insertUpdateRecords() {
            try {
                // A fresh source is fetched on every save; it becomes the record's Source and the
                // fallback for sourceForUpdatedSource.
                String source = goalSettingsDataHelper.getSourceNew();
                if (TextUtils.isEmpty(sourceForUpdatedSource)) {
                    sourceForUpdatedSource = source;
                }
                // The branch follows the switch state at the moment of saving.
                if (sbActiveTarget.isChecked()) {
                    ContentValues values = new ContentValues();

                    JSONObject jsonGoal = new JSONObject();
                    // A JSON error is only logged, so the row can still be written with an
                    // incomplete goal.
                    try {
                        jsonGoal.put("EcgMax", etECGMaximum.getValue());
                        jsonGoal.put("EcgMin", etECGMinimum.getValue());
                    } catch (JSONException e) {
                        log.error(TAG + " insertUpdateRecords JsonArray", e);
                        App.error(TAG, "insertUpdateRecords JsonArray", e);
                    }
                    // One timestamp feeds all three date columns, each in its own Constants
                    // format: StartDate with the seconds written as 00, CreatedDate with seconds,
                    // and GlobalTime in the UTC format.
                    Date mCurrentDate = new Date();
                    String mCurrentDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(mCurrentDate);
                    values.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(mCurrentDate));
                    values.put("CreatedDate", mCurrentDateTime);

                    String GlobalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(mCurrentDate);
                    values.put("GlobalTime", GlobalTime);

                    values.put("UserId", Integer.valueOf(Constants.USER_ID));
                    values.put("DeviceClass", Enumeration.DeviceClassesName.ECGClass.getValue());
                    values.put("Source", source);
                    values.put("Goal", String.valueOf(jsonGoal));
                    values.put("Status", Integer.valueOf(Enumeration.GoalStatus.Set.getStatus()));
                    // The returned id becomes the count that onPostExecute checks.
                    insertedRecordId = goalSettingsDataHelper.insertGoalSettingsRecord(values);
                    // Only for ids above 1 is the previous ECG goal record updated with this
                    // timestamp, source, updated source and GlobalTime.
                    if (insertedRecordId > 1) {
                        //Insert Goal Settings Table and update end date and end time of last goal setting entry
                        goalSettingsDataHelper.updateLastGoalSettingRecord(true, mCurrentDate, source, goalSettingsDataHelper.getUpdatedSource(sourceForUpdatedSource), GlobalTime, Enumeration.DeviceClassesName.ECGClass.getValue());
                    }
                    return insertedRecordId;
                } else {
                    //end date is today's date
                    Date goalEndDate = new Date();

                    // Turning the target off writes no new row. The last ECG goal is updated with
                    // the current date as its end date and no GlobalTime, and the int this call
                    // returns becomes the count.
                    return goalSettingsDataHelper.updateLastGoalSettingRecord(false, goalEndDate, source, goalSettingsDataHelper.getUpdatedSource(sourceForUpdatedSource), null, Enumeration.DeviceClassesName.ECGClass.getValue());
                }
            } catch (Exception ex) {
                log.error(TAG + " insertUpdateRecords", ex);
                App.error(TAG, "insertUpdateRecords ", ex);
                // 0 makes onPostExecute skip navigation.
                return 0;
            }
        }
    }

    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {

        /**
         * May return null when no ECG goal is stored; onPostExecute then leaves the defaults and
         * the switch untouched.
         */
        @Override
        protected GoalSettings doInBackground(Void... args) {
            //fetch goal settings of ECG device class
            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.ECGClass.getValue());
        }

        @Override
        protected void onPostExecute(GoalSettings goalSettingsObj) {
            if (goalSettingsObj != null) {
                // Kept for insertUpdateRecords, which falls back to a fresh source only when this
                // is empty.
                sourceForUpdatedSource = goalSettingsObj.getSource();
                // If the end-date of Goal Setting is empty, the goal for this device is currently active.
                sbActiveTarget.setChecked(TextUtils.isEmpty(goalSettingsObj.getEndDate()) && goalSettingsObj.getStatus() > 0 && goalSettingsObj.getStatus() == 1);
                // Called directly as well, because setChecked does not notify the listener when
                // the checked state does not change.
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                // The goal text must be longer than one character, otherwise the defaults stay. A
                // missing EcgMin or EcgMax key throws JSONException, which is only logged; if
                // EcgMin was already applied, it stays.
                if (!TextUtils.isEmpty(goalSettingsObj.getGoal()) && goalSettingsObj.getGoal().length() > 1) {
                    try {
                        JSONObject jsonESG;
                        jsonESG = new JSONObject(goalSettingsObj.getGoal());
                        etECGMinimum.setText(jsonESG.getString("EcgMin"));
                        etECGMaximum.setText(jsonESG.getString("EcgMax"));
                    } catch (JSONException e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }
            }
        }
    }

    /**
     * Active: colored icon, enabled fields, grey labels and header-colored values. Inactive:
     * unchecked icon, disabled fields, and labels and values all in the disabled-form color.
     */
    private void setSwitchActiveTargetState(boolean isActive) {
        ivECGIcon.setImageResource(isActive ? R.drawable.ico_ecg : R.drawable.ico_ecg_unchecked);
        etECGMinimum.setEnabled(isActive);
        etECGMaximum.setEnabled(isActive);
        if (isActive) {
            int colorIdClickable = getResources().getColor(R.color.label_not_clickable_grey444);
            HMTextView.setTextColor(colorIdClickable, tvECGMinimum, tvECGMaximum);
            tvDesiredTimeFrame.setTextColor(colorIdClickable);
            int colorId = getResources().getColor(R.color.settings_font_header);
            HMEditText.setTextColor(colorId, etECGMinimum, etECGMaximum);
        } else {
            int colorId = getResources().getColor(R.color.goal_setting_disable_content_form_color);
            setViewEnableDisable(colorId);
        }
    }

    /**
     * Applies one color to both labels, both input fields and the time-frame label.
     */
    private void setViewEnableDisable(int colorId) {
        HMTextView.setTextColor(colorId, tvECGMinimum, tvECGMaximum);
        HMEditText.setTextColor(colorId, etECGMinimum, etECGMaximum);
        tvDesiredTimeFrame.setTextColor(colorId);
    }
}
