/*
 * Shows a sleep-goal screen: an on/off switch, a duration field that starts at "8:00", a duration
 * picker and a next button. loadData starts a background read of the stored sleep goal, which can
 * override the switch and the duration. The next button validates the field, then a second
 * background task inserts a new goal record or updates the last one before navigating onward. The
 * hrs, mins and hrsmins fields are filled by validationInput or by the picker and read later by
 * insertUpdateRecords on a worker thread. The source fields come from the fetched record and link
 * the new record to the one it replaces.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.DialogFragment;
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
import com.obbetia.connect.healthmanager.core.controls.AS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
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
 * One instance serves as the click listener for the field, the button and the toolbar icons, and
 * as the checked-change listener for the switch.
 */
public class GoalSettingsSleepFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "GoalSettingsSleepFragment";
    private final Logger log = LoggerFactory.getLogger(GoalSettingsSleepFragment.class);
    /**
     * The factory always sets requireToLoadData to true. A fragment built with the bare
     * constructor keeps it false, so initVariables never creates goalSettingsDatahelper and
     * insertUpdateRecords would fail.
     */
    private boolean requireToLoadData, requireToRemoveThisFrgOnNextFrgCall;

    private SettingsDataHelper mSettingsDataHelper = null;

    private HMBaseViewBindingActivity activity;

    //views
    private HMSwitchButton sbActiveTarget;
    private CircleImageView ivSleepIcon;
    private HMTextView tvSleepLabel, tvDesiredTimeFrame;
    private HMEditText etSleepTime;
    private HMButton btnNextSleep;

    //declaration global variables
    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    private GoalSettingsDataHelper goalSettingsDatahelper;
    private UpdateSleepDataAsyncTask updateSleepDataAsyncTask;
    /**
     * hrsmins is the "H:MM" text that becomes the stored goal. sourceForUpdatedSource holds the
     * fetched record's source, or else the first source generated on save.
     */
    private String source, hrs, mins, hrsmins, backString, sourceForUpdatedSource;

    private HMBaseViewBindingFragment frgNext;
    /**
     * insertedRecordId is written on the worker thread, and only values above 1 lead to the
     * previous record being updated.
     */
    private int insertedRecordId;
    /**
     * Set in doInBackground and read in onPostExecute, where a value above 0 counts as a
     * successful save.
     */
    private int insertOrUpdateDataCount;

    public GoalSettingsSleepFragment() {
    }

    public static GoalSettingsSleepFragment getInstance() {
        return getInstance(null, "");
    }

    /**
     * With no arguments the result has no next fragment, an empty back string and the remove flag
     * set to true.
     */
    public static GoalSettingsSleepFragment getInstance(HMBaseViewBindingFragment frgNext, String backString) {
        return getInstance(frgNext, backString, true);
    }

    public static GoalSettingsSleepFragment getInstance(HMBaseViewBindingFragment frgNext, String backString, boolean requireToRemoveThisFrgOnNextFrgCall) {
        GoalSettingsSleepFragment frgGoalSettingsSleep = new GoalSettingsSleepFragment();
        frgGoalSettingsSleep.frgNext = frgNext;
        frgGoalSettingsSleep.requireToRemoveThisFrgOnNextFrgCall = requireToRemoveThisFrgOnNextFrgCall;
        frgGoalSettingsSleep.requireToLoadData = true;
        frgGoalSettingsSleep.backString = backString;
        return frgGoalSettingsSleep;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_settings_sleep, container, false);
    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        // Resets source and creates the goal helper only when the fragment came from the factory.
        // SettingsDataHelper is created in every case.
        if (requireToLoadData) {
            source = "";
            goalSettingsDatahelper = new GoalSettingsDataHelper(activity);
        } else {
            requireToLoadData = false;
        }
        mSettingsDataHelper = new SettingsDataHelper(activity);
    }

    @Override
    public void initViews(View rootView) {
        sbActiveTarget = (HMSwitchButton) rootView.findViewById(R.id.sbActivateSleepTarget);
        ivSleepIcon = (CircleImageView) rootView.findViewById(R.id.ciSleep);
        tvSleepLabel = (HMTextView) rootView.findViewById(R.id.tvSleep);
        tvDesiredTimeFrame = (HMTextView) rootView.findViewById(R.id.tvDesiredTimeFrame);
        etSleepTime = (HMEditText) rootView.findViewById(R.id.etSleep);
        btnNextSleep = (HMButton) rootView.findViewById(R.id.btnNextSleep);

    }

    @Override
    public void postInitViews() {
        // The switch starts on, but the fetched record's status may turn it off once
        // FetchGoalSettingsAsyncTask finishes.
        sbActiveTarget.setChecked(true);

        //setSuffix set when call postInitViews()
        etSleepTime.setSuffix(getResources().getString(R.string.Common_lbl_SleepUnit));
        // Relies on etSleepTime having been assigned in initViews, as do the other view calls
        // here.
        setDefaultData();

        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG,
                getResources().getString(R.string.InputSleep_lbl_Sleep),
                false, false, false, true, false, true, true,
                getResources().getString(R.string.Common_lbl_SetTargets),
                true, false, "")
                .handleToolbarBottomMenu();
    }

    private void setDefaultData() {
        // The placeholder stays in the field until the fetch replaces it with the stored goal, or
        // for good if no goal is stored.
        etSleepTime.setText("8:00");
    }

    @Override
    public void addListeners() {
        sbActiveTarget.setOnCheckedChangeListener(this);
        etSleepTime.setOnClickListener(this);
        btnNextSleep.setOnClickListener(this);
        // The toolbar icons belong to the activity and are shared between screens, so the handlers
        // below act only while this fragment is the current one.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 删除所有task
    @Override
    public void onDestroyView() {
        destroyAsync(fetchGoalSettingsAsyncTask, updateSleepDataAsyncTask);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSleep:
                showTimePickerWithoutMeridian();
                break;
            case R.id.btnNextSleep:
                // A successful validation also fills hrsmins, which insertUpdateRecords needs.
                // Passing true tells doInBackground to do the write.
                if (validationInput()) {
                    updateSleepDataAsyncTask = new UpdateSleepDataAsyncTask();
                    updateSleepDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                } else {
                    showErrors(getResources().getString(R.string.SleepGoal_dialog_Sleep));
                }
                break;
            case R.id.sbActivateSleepTarget:
                // Clicks on the switch and checked changes both route to the same state update.
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;

            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(activity, WebViewFragment.getInstance(activity,
                            Enumeration.DeviceClassesName.SleepClass.getValue()),
                            null,
                            TAG,
                            true);
                }
                break;
            default:
                break;
        }
    }

    public interface GoalSettingsSleepFragmentInterface {
        void isSave(boolean isSet, boolean isMsgShow, boolean isDefualtData);
    }

    // Validates the entered sleep time: at least 1 hour and at most 18 hours
    public boolean validationInput() {
        boolean isValid = true;
        // With the switch off the method returns true without parsing, and hrs, mins and hrsmins
        // keep their earlier values. The text must be "H:MM"; without a colon, sleepTime[1] throws
        // ArrayIndexOutOfBoundsException.
        if (sbActiveTarget.isChecked()) {
            String etHours = etSleepTime.getValue();
            String[] sleepTime = etHours.split(":");
            hrs = sleepTime[0];
            mins = sleepTime[1];
            hrsmins = hrs + ":" + mins;
            // Examples: "0:45" fails here because hrs is 0; "1:00" and "18:00" pass; "18:30" fails
            // the next branch on minutes; "19:00" fails on hours.
            if (Integer.parseInt(hrs) < 1 && Integer.parseInt(mins) >= 0) {
                isValid = false;
            } else if (Integer.parseInt(hrs) == 18 && Integer.parseInt(mins) > 0 ||
                    Integer.parseInt(hrs) > 18 && Integer.parseInt(mins) >= 0) {
                isValid = false;
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the switch itself instead of using isChecked; the two hold the same value at this
        // point.
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
    }

    private int insertUpdateRecords() {
        try {
            goalSettingsDatahelper.getGoalSettingsMaxValue();
            // The local source shadows the field. It is built from the app type and version, the
            // device id, "GOS" and a record number derived from the table's maximum value.
            String source = Constants.APP_TYPE_AND_VERSION +
                    Constants.APP_DEVICE_ID +
                    "GOS" +
                    Utilities.getRecordNumber(goalSettingsDatahelper.getGoalSettingsMaxValue());

            // When the fetch found no record, the first generated source stands in as the value
            // that getUpdatedSource is based on.
            if (TextUtils.isEmpty(sourceForUpdatedSource)) {
                sourceForUpdatedSource = source;
            }

            if (sbActiveTarget.isChecked()) {
                // 插入一个新的目标
                ContentValues cv = new ContentValues();
                JSONObject insertGoal = new JSONObject();
                try {
                    // The goal is saved as JSON with SleepGoal in minutes. The fetch reads it back
                    // with getString and Integer.parseInt, so it must stay an integer.
                    insertGoal.put("SleepGoal", Utilities.convertTimeIntoMinutes(hrsmins));
                } catch (JSONException e) {
                    App.error("insertRecords_JsonArray", e);
                    log.error(TAG, "insertRecords_JsonArray", e);
                }

                // One Date feeds all three formatted timestamps and the update call, so the new
                // record's start matches the point where the previous record is closed.
                Date startDate = new Date();

                String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startDate);
                String st_DateFoStartDBColumn = Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(startDate);
                String globalTimeStamp = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(startDate);

                cv.put("StartDate", st_DateFoStartDBColumn);
                cv.put("CreatedDate", createdDate);
                cv.put("GlobalTime", globalTimeStamp);
                cv.put("UserId", Constants.USER_ID);
                cv.put("DeviceClass", Enumeration.DeviceClassesName.SleepClass.getValue());
                cv.put("Source", source);
                cv.put("Goal", String.valueOf(insertGoal));
                cv.put("Status", Enumeration.GoalStatus.Set.getStatus());

                insertedRecordId = goalSettingsDatahelper.insertGoalSettingsRecord(cv);
                // The in-memory activity sensor settings are changed first, then saved through
                // SettingsDataHelper, so both carry the same goal.
                Constants.currentUserActivitySensorSettings.setGoalSleep(Utilities.convertTimeIntoMinutes(hrsmins));
                mSettingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
                // 更新最后一个记录
                if (insertedRecordId > 1) {
                    goalSettingsDatahelper.updateLastGoalSettingRecord(true, true, startDate
                            , source
                            , goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource)
                            , globalTimeStamp, Enumeration.DeviceClassesName.SleepClass.getValue());
                }
                return insertedRecordId;

            } else {
                // 更新最后一个记录
                return goalSettingsDatahelper.updateLastGoalSettingRecord(true, false, new Date()
                        , source
                        , goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource)
                        , null
                        , Enumeration.DeviceClassesName.SleepClass.getValue());

            }

        } catch (Exception pE) {
            // Any failure returns 0, so onPostExecute only dismisses the dialog and the screen
            // stays open.
            log.error(TAG, "insertUpdateRecords", pE);
            App.error("insertUpdateRecords ", pE);
            return 0;
        }

    }

    private void showTimePickerWithoutMeridian() {
        String currentTime = etSleepTime.getText().toString();
        // Splits the field text at the first colon, so "8:00" sends "8" as Hour and "00" as Minute
        // to the picker. Text with no colon makes substring(0, -1) throw.
        int indexOfSemicolin = currentTime.indexOf(":");
        String hr = currentTime.substring(0, indexOfSemicolin);
        String Min = currentTime.substring(indexOfSemicolin + 1);

        Bundle args = new Bundle();
        args.putString("Hour", hr);
        args.putString("Minute", Min);
        DialogFragment timePicker = AS80NormalDurationTimePicker.getInstance(activity, new OnAS80NormalDurationTimePicker() {
            @Override
            public void onTimeSet(int hour, int min, boolean AM) {
                hrs = "" + hour;
                mins = "" + min;
                // Only minutes are padded: 7 h 5 min gives "7:05", while 10 h 30 min gives
                // "10:30".
                if (!(mins.length() == 2)) {
                    mins = "0" + min;
                }
                hrsmins = hrs + ":" + mins;
                etSleepTime.setText(hrsmins);
            }
        });
        timePicker.setArguments(args);
        // The picker writes straight into hrs, mins and hrsmins, so a value picked while the
        // switch is off stays there for a later save.
        show(TAG,
                timePicker,
                activity.getFragmentManager(),
                "timePicker");
    }

    private void setSwitchActiveTargetState(boolean isChecked) {
        // The switch state sets the icon, whether the field can be edited and the label colours.
        // Off uses one shared disabled colour for all three views.
        ivSleepIcon.setImageResource(isChecked ? R.drawable.ico_sleep : R.drawable.ico_sleep_unchecked);
        etSleepTime.setEnabled(isChecked);
        if (isChecked) {
            tvSleepLabel.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            tvDesiredTimeFrame.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            etSleepTime.setTextColor(getResources().getColor(R.color.settings_font_header));
        } else {
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }

    /**
     * Despite its name, colorId takes a resolved colour value, as produced by getColor, not a
     * resource id.
     */
    private void setViewEnableDisable(int colorId) {
        tvSleepLabel.setTextColor(colorId);
        tvDesiredTimeFrame.setTextColor(colorId);
        etSleepTime.setTextColor(colorId);
    }

    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {
        @Override
        protected GoalSettings doInBackground(Void... params) {
            // Loads the latest stored goal for the sleep device class without touching any views;
            // the views are updated only in onPostExecute.
            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.SleepClass.getValue());
        }

        @Override
        protected void onPostExecute(GoalSettings result) {
            if (result != null) {
                // Both fields take the stored record's source, which marks it as the record to
                // update on the next save.
                sourceForUpdatedSource = result.getSource();
                source = result.getSource();
                // Switch
                sbActiveTarget.setChecked(!TextUtils.isEmpty(result.getEndDate()) || result.getStatus() <= 0 ? false : (result.getStatus() == 1));
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                // The length check skips short goal strings such as "{}" and leaves the "8:00"
                // default in place.
                if (!TextUtils.isEmpty(result.getGoal()) && result.getGoal().length() > 5) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result.getGoal());
                        etSleepTime.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(jsonObject.getString("SleepGoal")), false));
                    } catch (JSONException e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }

            }

        }
    }

    private class UpdateSleepDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Reuses the inherited progressDialog if one already exists. Errors while showing it
            // are logged and the save still runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception ex) {
                App.error(ex);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The write runs only when the first argument is true, and that value is passed on to
            // onPostExecute as the status.
            if (params[0]) {
                // 数据库 插入 返回的状态
                insertOrUpdateDataCount = insertUpdateRecords();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // The dialog is dismissed before any navigation, whether or not the save succeeded.
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            // Navigation happens only after a successful write. A count of 0 leaves the user on
            // this screen with no message.
            if (status && insertOrUpdateDataCount > 0) {
                new HMSharedPreferences(activity).setFirstTimeGoalDefaultSleep(true);
                if (frgNext != null) {
                    // A chained next fragment takes priority. The last argument is 1 or 0
                    // depending on requireToRemoveThisFrgOnNextFrgCall.
                    activity.pushFrg(activity,
                            frgNext,
                            frgNext.getArguments(),
                            frgNext.getClass().getSimpleName(),
                            true,
                            requireToRemoveThisFrgOnNextFrgCall ? 1 : 0);
                } else {
                    // An active goal sets Constants.IS_NEW_TASK and opens the sleep confirmation
                    // screen, while a disabled goal goes to the goal overview instead.
                    if (sbActiveTarget.isChecked()) {
                        Constants.IS_NEW_TASK = true;
                        activity.pushFrg(activity,
                                GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.SleepClass),
                                null,
                                GoalConfirmationFragment.TAG,
                                true);
                    } else {
                        activity.openFragmentJustAfterCockpit(
                                (DashboardActivity) activity,
                                GoalOverviewFragment.getInstance(),
                                null);
                    }
                }
            }
        }
    }


}
