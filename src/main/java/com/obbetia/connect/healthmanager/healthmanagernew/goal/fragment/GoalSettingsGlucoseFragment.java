/*
 * Lets the user switch a blood glucose target range (minimum and maximum) on or off and saves it
 * as a goal settings record. defaultData fills both value fields and turns the switch on, and
 * FetchGoalSettingsAsyncTask overwrites the switch and fields from a stored goal, using the unit
 * named by Constants.DisplayUnit. Tapping a field opens a picker dialog. Its three NumberPickers
 * share the counter, mgdlCounter and mmolCounter fields, so they can switch between a single mg/dL
 * wheel and a pair of mmol/L wheels (whole part and tenth). Tapping next checks the minimum
 * against the maximum. UpdateBloodGlucoseDataAsyncTask then saves through insertUpdateRecords off
 * the UI thread and navigates on success.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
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

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is the click listener for both value fields, the next button and the activity's
 * toolbar icons, and the checked-change listener for the active-target switch. Both switch paths
 * end in setSwitchActiveTargetState.
 */
public class GoalSettingsGlucoseFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "GoalSettingsGlucoseFragment";
    private HMBaseViewBindingActivity activity;
    private String backString;
    private HMButton btnNextBloodGlucose;
    /**
     * Mode flag for the picker dialog. It equals the resource common_bloodGlucose_min_value_1
     * while one mg/dL wheel shows, and counter_value_2 while the whole and tenth mmol/L wheels
     * show. The dialog's OK handler reads it to decide how to combine the wheels.
     */
    private int counter;
    /**
     * Kept so showGlucoseValueDialog can skip building a second dialog while one is still showing,
     * and so the OK and cancel handlers dismiss the same instance they belong to.
     */
    private Dialog dialog;
    private HMEditText etBloodGlucoseMax;
    private HMEditText etBloodGlucoseMin;
    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    /**
     * Next screen to push after a successful save. It is null when the no-argument getInstance is
     * used, and navigation then goes to the confirmation or overview screen instead.
     */
    private HMBaseViewBindingFragment frgNext;
    private GlucoseDataHelper glucoseDataHelper;
    private GoalSettingsDataHelper goalSettingsDatahelper;
    /**
     * Written on the save task's background thread and read in its onPostExecute on the UI thread.
     * A value above zero counts as a successful save and allows navigation.
     */
    private int insertOrUpdateDataCount;
    private int insertedRecordId;
    /**
     * Set to false in initVariables. showGlucoseValueDialog checks it before resetting the tenth
     * wheel.
     */
    private boolean isUpdateRecord;
    private final Logger log = LoggerFactory.getLogger(GoalSettingsGlucoseFragment.class);
    private CircleImageView ivGlucoseIcon;
    /**
     * Unit selector wheel of the dialog. It shows the entries of measurementUnit by index, and
     * valueChange reacts when it moves.
     */
    private NumberPicker mMgdLMmolNumberPicker;
    /**
     * Tenth-digit wheel, visible only in mmol/L mode. Together with numberPickerMgdL as the whole
     * part it forms values such as whole 5 and tenth 6, read as 5.6.
     */
    private NumberPicker mMmolNumberPicker;
    /**
     * Labels for the unit wheel. Index 0 is the mg/dL label and index 1 the mmol/L label, which
     * matches the setValue(0) used for mg/dL mode in showGlucoseValueDialog.
     */
    private String[] measurementUnit;
    /**
     * Listener for the main wheel. It re-applies newVal and reads the wheel back to pin the tenth
     * wheel. At common_bloodGlucose_min_value_1 with newVal below it, the tenth goes to that same
     * value. At bloodGlucose_mgdl_maxValue with newVal above common_bloodGlucose_min_value_0, the
     * tenth goes to common_bloodGlucose_min_value_0. It is attached in both modes, but the tenth
     * wheel is only visible in mmol/L mode.
     */
    public final NumberPicker.OnValueChangeListener valueMgdlChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            GoalSettingsGlucoseFragment.this.numberPickerMgdL.setValue(newVal);
            if (GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue() == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1) && newVal < GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
            } else if (GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue() == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue) && newVal > GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_0)) {
                GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
            }
        }
    };
    /**
     * Listener for the tenth wheel, acting only while the unit wheel stands on
     * common_bloodGlucose_min_value_1. It applies the same two bounds as valueMgdlChange, checked
     * against the whole wheel, and overrides the tenth at the lower or upper end. Otherwise the
     * new tenth value is kept.
     */
    public final NumberPicker.OnValueChangeListener valueMmolChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (GoalSettingsGlucoseFragment.this.mMgdLMmolNumberPicker.getValue() == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                if (GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue() == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1) && newVal < GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                    GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
                } else if (GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue() == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue) && newVal > GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_0)) {
                    GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
                } else {
                    GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setValue(newVal);
                }
            }
        }
    };
    /**
     * Last reading seen in each mode: mgdlCounter holds mg/dL, while mmolCounter1 and mmolCounter2
     * hold the mmol/L whole part and tenth. valueChange fills them when the unit wheel moves, so
     * the reading carries over into the other unit.
     */
    private int mgdlCounter;
    private int mmolCounter1;
    private int mmolCounter2;
    // Switches the pickers between the mg/dL and the mmol/L representation of the current value
    public final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The nested branch switches into mmol/L mode when the unit wheel moves to
            // common_bloodGlucose_min_value_1. The block after it runs only when the unit wheel
            // moves to common_bloodGlucose_min_value_0. A change from any other wheel reaches the
            // bare return and does nothing.
            if (newVal != GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_0) || picker.getId() != GoalSettingsGlucoseFragment.this.mMgdLMmolNumberPicker.getId()) {
                if (newVal == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1) && picker.getId() == GoalSettingsGlucoseFragment.this.mMgdLMmolNumberPicker.getId()) {
                    // Entering two-wheel mode: the tenth wheel is shown (visibility 0 is VISIBLE).
                    // The main wheel is narrowed to whole mmol/L units between
                    // common_bloodGlucose_min_value_1 and bloodGlucose_mgdl_maxValue. The mg/dL
                    // reading is saved first, because the range change can clamp the value.
                    GoalSettingsGlucoseFragment.this.counter = GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.counter_value_2);
                    GoalSettingsGlucoseFragment.this.mgdlCounter = GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue();
                    GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setVisibility(0);
                    GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setOnValueChangedListener(GoalSettingsGlucoseFragment.this.valueMmolChange);
                    GoalSettingsGlucoseFragment.this.numberPickerMgdL.setMinValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
                    GoalSettingsGlucoseFragment.this.numberPickerMgdL.setMaxValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue));
                    GoalSettingsGlucoseFragment.this.numberPickerMgdL.setWrapSelectorWheel(false);
                    GoalSettingsGlucoseFragment.this.numberPickerMgdL.setOnValueChangedListener(GoalSettingsGlucoseFragment.this.valueMgdlChange);
                    // The mg/dL reading is divided by SUGARLEVELFACTOR and formatted to one
                    // decimal. A locale comma separator is replaced by a dot, and the text is
                    // reparsed so Double.toString always produces a dot. For example, "5,6"
                    // becomes "5.6", and a whole result "5" becomes "5.0".
                    double mmolFromMgdl = GoalSettingsGlucoseFragment.this.mgdlCounter / Constants.SUGARLEVELFACTOR;
                    String mmolFromMgdlString = GoalSettingsGlucoseFragment.this.decimalFormatForOnePrecision.format(mmolFromMgdl);
                    if (mmolFromMgdlString.contains(",")) {
                        mmolFromMgdlString = GoalSettingsGlucoseFragment.this.decimalFormatForOnePrecision.format(mmolFromMgdl).replace(",", ".");
                    }
                    mmolFromMgdlString = String.valueOf(Double.parseDouble(mmolFromMgdlString));
                    // Because of the reparse above, indexOf(".") always finds the dot. The digits
                    // before it go to the whole wheel and those after it to the tenth wheel: "5.6"
                    // gives 5 and 6, and "5.0" gives 5 and 0.
                    int indexOfDecimal = mmolFromMgdlString.indexOf(".");
                    GoalSettingsGlucoseFragment.this.mmolCounter1 = Integer.parseInt(mmolFromMgdlString.substring(0, indexOfDecimal));
                    GoalSettingsGlucoseFragment.this.mmolCounter2 = Integer.parseInt(mmolFromMgdlString.substring(indexOfDecimal + 1));
                    GoalSettingsGlucoseFragment.this.numberPickerMgdL.setValue(GoalSettingsGlucoseFragment.this.mmolCounter1);
                    GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setValue(GoalSettingsGlucoseFragment.this.mmolCounter2);
                    // The width is MATCH_PARENT and the height WRAP_CONTENT, with weight 1.0 in
                    // mmol/L mode against 1.5 in mg/dL mode. One params object with
                    // margin_for_numberpicker on all sides is shared by the wheels.
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(-1, -2, 1.0f);
                    params.setMargins(GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker));
                    GoalSettingsGlucoseFragment.this.numberPickerMgdL.setLayoutParams(params);
                    GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setLayoutParams(params);
                    GoalSettingsGlucoseFragment.this.mMgdLMmolNumberPicker.setLayoutParams(params);
                    return;
                }
                return;
            }
            // Returning to mg/dL: the whole and tenth values are read before the main wheel's
            // range is widened, because the range change can clamp them. The tenth wheel is hidden
            // (8 is GONE), and the main wheel spans numberPicker_mgdl_minValue_20 to
            // numberPicker_mgdl_maxValue_630.
            GoalSettingsGlucoseFragment.this.counter = GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
            GoalSettingsGlucoseFragment.this.mmolCounter1 = GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue();
            GoalSettingsGlucoseFragment.this.mmolCounter2 = GoalSettingsGlucoseFragment.this.mMmolNumberPicker.getValue();
            GoalSettingsGlucoseFragment.this.mMmolNumberPicker.setVisibility(8);
            GoalSettingsGlucoseFragment.this.numberPickerMgdL.setMinValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20));
            GoalSettingsGlucoseFragment.this.numberPickerMgdL.setMaxValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630));
            GoalSettingsGlucoseFragment.this.numberPickerMgdL.setWrapSelectorWheel(false);
            GoalSettingsGlucoseFragment.this.numberPickerMgdL.setOnValueChangedListener(GoalSettingsGlucoseFragment.this.valueMgdlChange);
            GoalSettingsGlucoseFragment.this.mgdlCounter = GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue();
            // The whole and tenth parts are joined with "%s.%s", so 5 and 6 give "5.6". That value
            // is multiplied by SUGARLEVELFACTOR and rounded to the nearest integer. The literal
            // dot keeps Double.parseDouble independent of the locale.
            int value = (int) Math.round(Double.parseDouble(String.format("%s.%s", new Object[]{Integer.valueOf(GoalSettingsGlucoseFragment.this.mmolCounter1), Integer.valueOf(GoalSettingsGlucoseFragment.this.mmolCounter2)})) * Constants.SUGARLEVELFACTOR);
            GoalSettingsGlucoseFragment.this.mgdlCounter = value;
            // Results outside the mg/dL wheel range are clamped to its bounds, and mgdlCounter
            // follows the clamped value.
            if (value > GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630)) {
                GoalSettingsGlucoseFragment.this.numberPickerMgdL.setValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630));
                GoalSettingsGlucoseFragment.this.mgdlCounter = GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630);
            } else if (value < GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20)) {
                GoalSettingsGlucoseFragment.this.numberPickerMgdL.setValue(GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20));
                GoalSettingsGlucoseFragment.this.mgdlCounter = GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
            }
            // The wheel receives the unclamped value here. NumberPicker.setValue limits a value to
            // the current min and max when the selector wheel does not wrap.
            GoalSettingsGlucoseFragment.this.numberPickerMgdL.setValue(value);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(-1, -2, 1.5f);
            params.setMargins(GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), GoalSettingsGlucoseFragment.this.getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker));
            GoalSettingsGlucoseFragment.this.numberPickerMgdL.setLayoutParams(params);
            GoalSettingsGlucoseFragment.this.mMgdLMmolNumberPicker.setLayoutParams(params);
        }
    };
    /**
     * Main wheel. It holds whole mg/dL values in mg/dL mode and whole mmol/L units in mmol/L mode.
     * valueChange and showGlucoseValueDialog swap its range between the two.
     */
    private NumberPicker numberPickerMgdL;
    /**
     * Source of the goal loaded by FetchGoalSettingsAsyncTask. When it is empty,
     * insertUpdateRecords falls back to the newly built source, and it is passed through
     * getUpdatedSource when the earlier record is closed.
     */
    private String sourceForUpdatedSource;
    private HMSwitchButton sbActiveTarget;
    private HMTextView tvBloodGlucoseMax;
    private HMTextView tvBloodGlucoseMin;
    private HMTextView tvDesiredTimeFrame;
    private UpdateBloodGlucoseDataAsyncTask updateBloodGlucoseDataAsyncTask;

    /**
     * Loads the stored blood glucose goal on a worker thread, then applies it to the switch and
     * both fields on the UI thread. A null result leaves the defaults in place.
     */
    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {
        private FetchGoalSettingsAsyncTask() {
        }

        protected GoalSettings doInBackground(Void... params) {
            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());
        }

        protected void onPostExecute(GoalSettings goalSettings) {
            if (goalSettings != null) {
                GoalSettingsGlucoseFragment.this.sourceForUpdatedSource = goalSettings.getSource();
                // The switch is turned on only for a goal whose end date is empty and whose status
                // equals 1. setSwitchActiveTargetState is called directly because setChecked
                // notifies listeners only when the checked state actually changes.
                GoalSettingsGlucoseFragment.this.sbActiveTarget.setChecked(TextUtils.isEmpty(goalSettings.getEndDate()) && goalSettings.getStatus() > 0 && goalSettings.getStatus() == 1);
                GoalSettingsGlucoseFragment.this.setSwitchActiveTargetState(GoalSettingsGlucoseFragment.this.sbActiveTarget.isChecked());
                // When isGoalSet is false or there is no goal JSON, the fields keep their current
                // values, but the switch state above is still applied.
                if (!goalSettings.isGoalSet() || goalSettings.getJsonGoal() == null) {
                    return;
                }
                try {
                    // These JSON keys must match exactly those written in insertUpdateRecords,
                    // including the casing of SugarLevelMgdLMin and SugarLevelMgDLMax. mg/dL
                    // values are shown without decimals and mmol/L values with one. A missing key
                    // throws JSONException, which is logged and leaves the fields as they were.
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        GoalSettingsGlucoseFragment.this.etBloodGlucoseMin.setText(GoalSettingsGlucoseFragment.this.decimalFormatWithoutDecimal.format(Float.parseFloat(goalSettings.getJsonGoal().getString("SugarLevelMgdLMin"))));
                        GoalSettingsGlucoseFragment.this.etBloodGlucoseMax.setText(GoalSettingsGlucoseFragment.this.decimalFormatWithoutDecimal.format(Float.parseFloat(goalSettings.getJsonGoal().getString("SugarLevelMgDLMax"))));
                        return;
                    } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                        GoalSettingsGlucoseFragment.this.etBloodGlucoseMin.setText(GoalSettingsGlucoseFragment.this.decimalFormatForOnePrecision.format(Double.parseDouble(goalSettings.getJsonGoal().getString("SugarLevelMmollMin"))));
                        GoalSettingsGlucoseFragment.this.etBloodGlucoseMax.setText(GoalSettingsGlucoseFragment.this.decimalFormatForOnePrecision.format(Double.parseDouble(goalSettings.getJsonGoal().getString("SugarLevelMmollMax"))));
                        return;
                    } else {
                        return;
                    }
                } catch (JSONException jsonException) {
                    App.error(GoalSettingsGlucoseFragment.TAG, "JSONException", jsonException);
                    GoalSettingsGlucoseFragment.this.log.error("FetchGoalSettingsAsyncTask", jsonException);
                    return;
                }
            }
        }
    }

    /**
     * Saves the goal behind a blocking progress dialog. The Boolean parameter decides whether
     * insertUpdateRecords runs, and it is returned unchanged to decide whether onPostExecute may
     * navigate.
     */
    private class UpdateBloodGlucoseDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        private UpdateBloodGlucoseDataAsyncTask() {
        }

        protected void onPreExecute() {
            // The progress dialog is created once and reused. setCancelable(false) keeps the user
            // from dismissing it while the save runs.
            if (GoalSettingsGlucoseFragment.this.progressDialog == null) {
                GoalSettingsGlucoseFragment.this.progressDialog = new ProgressDialog(GoalSettingsGlucoseFragment.this.activity);
            }
            try {
                GoalSettingsGlucoseFragment.this.progressDialog.setMessage(GoalSettingsGlucoseFragment.this.getString(R.string.Common_lbl_DialogPleaseWait));
                GoalSettingsGlucoseFragment.this.progressDialog.setCancelable(false);
                GoalSettingsGlucoseFragment.this.show(GoalSettingsGlucoseFragment.TAG, GoalSettingsGlucoseFragment.this.progressDialog);
            } catch (Exception exception) {
                App.error(exception);
            }
        }

        protected Boolean doInBackground(Boolean... params) {
            // Only the count field is written from the worker thread. onPostExecute reads it
            // afterwards on the UI thread.
            if (params[0].booleanValue()) {
                GoalSettingsGlucoseFragment.this.insertOrUpdateDataCount = GoalSettingsGlucoseFragment.this.insertUpdateRecords();
            }
            return params[0];
        }

        protected void onPostExecute(Boolean isNextAction) {
            if (GoalSettingsGlucoseFragment.this.progressDialog.isShowing()) {
                GoalSettingsGlucoseFragment.this.dismiss(GoalSettingsGlucoseFragment.TAG, GoalSettingsGlucoseFragment.this.progressDialog);
            }
            // Navigation needs both a true parameter and a positive count, so a failed save (count
            // 0) leaves the screen in place. On success the first-time glucose goal preference is
            // set, then one target is chosen. A next fragment is pushed if one was given, the
            // confirmation screen if the target is active, or the overview otherwise. The overview
            // path casts the activity to DashboardActivity, so that path needs that host.
            if (isNextAction.booleanValue() && GoalSettingsGlucoseFragment.this.insertOrUpdateDataCount > 0) {
                new HMSharedPreferences(GoalSettingsGlucoseFragment.this.activity).setFirstTimeGoalDefaultGlucose(true);
                if (GoalSettingsGlucoseFragment.this.frgNext != null) {
                    GoalSettingsGlucoseFragment.this.activity.pushFrg(GoalSettingsGlucoseFragment.this.activity, GoalSettingsGlucoseFragment.this.frgNext, GoalSettingsGlucoseFragment.this.frgNext.getArguments(), GoalSettingsGlucoseFragment.this.frgNext.getClass().getSimpleName(), true, 1);
                } else if (GoalSettingsGlucoseFragment.this.sbActiveTarget.isChecked()) {
                    Constants.IS_NEW_TASK = true;
                    GoalSettingsGlucoseFragment.this.activity.pushFrg(GoalSettingsGlucoseFragment.this.activity, GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.BloodGlucoseClass), null, GoalConfirmationFragment.TAG, true);
                } else {
                    GoalSettingsGlucoseFragment.this.activity.openFragmentJustAfterCockpit((DashboardActivity) GoalSettingsGlucoseFragment.this.activity, GoalOverviewFragment.getInstance(), null);
                }
            }
        }
    }

    /**
     * Standalone entry point with no next fragment and an empty back string, so a save ends on the
     * confirmation or overview screen.
     */
    public static GoalSettingsGlucoseFragment getInstance() {
        GoalSettingsGlucoseFragment instance = new GoalSettingsGlucoseFragment();
        instance.frgNext = null;
        instance.backString = "";
        return instance;
    }

    /**
     * Entry point used in a sequence of screens. After a successful save, frgNext is pushed with
     * its own arguments.
     */
    public static GoalSettingsGlucoseFragment getInstance(HMBaseViewBindingFragment frgNext, String backString) {
        GoalSettingsGlucoseFragment instance = new GoalSettingsGlucoseFragment();
        instance.frgNext = frgNext;
        instance.backString = backString;
        return instance;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_settings_glucose, container, false);
    }

    /**
     * Prepares the helpers, the unit labels and the dialog state. The mode flag starts at the
     * mg/dL value, and the three counters start at common_bloodGlucose_min_value_0.
     */
    public void initVariables() {
        this.activity = (HMBaseViewBindingActivity) getActivity();
        this.glucoseDataHelper = new GlucoseDataHelper(this.activity);
        this.isUpdateRecord = false;
        this.goalSettingsDatahelper = new GoalSettingsDataHelper(this.activity);
        this.measurementUnit = new String[]{getResources().getString(R.string.Common_lbl_UnitMgdL), getString(R.string.Common_lbl_GlucoseUnitmmol)};
        this.counter = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
        this.mgdlCounter = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
        this.mmolCounter1 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
        this.mmolCounter2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
    }

    public void initViews(View rootView) {
        this.sbActiveTarget = (HMSwitchButton) rootView.findViewById(R.id.sbActivateTargetBloodGlucose);
        this.ivGlucoseIcon = (CircleImageView) rootView.findViewById(R.id.ciGlucose);
        this.tvBloodGlucoseMin = (HMTextView) rootView.findViewById(R.id.tvBloodGlucoseMin);
        this.tvBloodGlucoseMax = (HMTextView) rootView.findViewById(R.id.tvBloodGlucoseMax);
        this.tvDesiredTimeFrame = (HMTextView) rootView.findViewById(R.id.tvDesiredTimeFrame);
        this.etBloodGlucoseMin = (HMEditText) rootView.findViewById(R.id.etBloodGlucoseMin);
        this.etBloodGlucoseMax = (HMEditText) rootView.findViewById(R.id.etBloodGlucoseMax);
        this.btnNextBloodGlucose = (HMButton) rootView.findViewById(R.id.btnNextBloodGlucose);
    }

    /**
     * Writes the default values first, then configures the activity's shared toolbar and bottom
     * menu with this screen's title and the set-targets label.
     */
    public void postInitViews() {
        defaultData();
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(this.activity, TAG, getResources().getString(R.string.Common_lbl_BloodGlucose), false, false, false, true, false, true, true, getResources().getString(R.string.Common_lbl_SetTargets), true, false, "").handleToolbarBottomMenu();
    }

    /**
     * The toolbar back and info icons belong to the activity rather than this layout, which is why
     * onClick checks isCurrentFragment before reacting to them.
     */
    public void addListeners() {
        this.sbActiveTarget.setOnCheckedChangeListener(this);
        this.etBloodGlucoseMin.setOnClickListener(this);
        this.etBloodGlucoseMax.setOnClickListener(this);
        this.btnNextBloodGlucose.setOnClickListener(this);
        this.activity.ivToolbarInfo.setOnClickListener(this);
        this.activity.ivToolbarBack.setOnClickListener(this);
    }

    /**
     * The fetch runs on THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks on the
     * default serial executor.
     */
    public void loadData() {
        this.fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        this.fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Both task references are passed to destroyAsync before the view goes away, since both tasks'
     * onPostExecute methods touch this fragment's views and dialogs.
     */
    public void onDestroyView() {
        destroyAsync(this.fetchGoalSettingsAsyncTask, this.updateBloodGlucoseDataAsyncTask);
        super.onDestroyView();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // A save starts only after validationInput passes. A new task object is built each
            // time because an AsyncTask instance can execute only once.
            case R.id.btnNextBloodGlucose:
                if (validationInput()) {
                    this.updateBloodGlucoseDataAsyncTask = new UpdateBloodGlucoseDataAsyncTask();
                    this.updateBloodGlucoseDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.valueOf(true)});
                    return;
                }
                return;
            // Tapping a field opens the picker dialog for that field. A ParseException from
            // reading the field's current text is logged, and no dialog is shown.
            case R.id.etBloodGlucoseMax:
                try {
                    showGlucoseValueDialog(this.etBloodGlucoseMax);
                    return;
                } catch (ParseException e) {
                    App.error(e);
                    return;
                }
            case R.id.etBloodGlucoseMin:
                try {
                    showGlucoseValueDialog(this.etBloodGlucoseMin);
                    return;
                } catch (ParseException e2) {
                    App.error(e2);
                    return;
                }
            case R.id.ivToolbarBack:
                if (this.activity.isCurrentFragment(TAG)) {
                    this.activity.onBackPressed();
                    return;
                }
                return;
            case R.id.ivToolbarInfo:
                if (this.activity.isCurrentFragment(TAG)) {
                    this.activity.pushFrg(this.activity, WebViewFragment.getInstance(this.activity, Enumeration.DeviceClassesName.BloodGlucoseClass.getValue()), null, TAG, true);
                    return;
                }
                return;
            // The switch also reports through onCheckedChanged. Both paths reapply the state from
            // isChecked, so a double call has the same result.
            case R.id.sbActivateTargetBloodGlucose:
                setSwitchActiveTargetState(this.sbActiveTarget.isChecked());
                return;
            default:
                return;
        }
    }

    /**
     * Fails only when the target is active and the parsed minimum exceeds the parsed maximum. For
     * example, a minimum of 7.0 and a maximum of 5.5 show BGGoal_dialog_MinMax. An inactive target
     * skips the check, and a ParseException is logged while the method still returns true.
     */
    public boolean validationInput() {
        try {
            if (this.sbActiveTarget.isChecked() && Float.parseFloat(String.valueOf(this.decimalFormatForOnePrecision.parse(this.etBloodGlucoseMin.getText().toString()))) > Float.parseFloat(String.valueOf(this.decimalFormatForOnePrecision.parse(this.etBloodGlucoseMax.getText().toString())))) {
                showErrors(getResources().getString(R.string.BGGoal_dialog_MinMax));
                return false;
            }
        } catch (ParseException e) {
            App.error(e);
        }
        return true;
    }

    /**
     * Turns the switch on and fills both fields from glucose_min_default and glucose_max_default.
     * These are mg/dL values, divided by SUGARLEVELFACTOR for mmol/L display. It also sets the
     * unit suffix on both fields. If DisplayUnit matches neither unit, texts and suffixes are left
     * unchanged.
     */
    private void defaultData() {
        double mmolvaluemin;
        this.sbActiveTarget.setChecked(true);
        int mgdlvaluemin = getResources().getInteger(R.integer.glucose_min_default);
        mmolvaluemin = mgdlvaluemin / Constants.SUGARLEVELFACTOR;
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            this.etBloodGlucoseMin.setText(this.decimalFormatWithoutDecimal.format(mgdlvaluemin));
        } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
            this.etBloodGlucoseMin.setText(this.decimalFormatForOnePrecision.format(mmolvaluemin));
        }
        int mgdlvaluemax = getResources().getInteger(R.integer.glucose_max_default);
        double mmolvaluemax = mgdlvaluemax / Constants.SUGARLEVELFACTOR;
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            this.etBloodGlucoseMax.setText(String.valueOf(mgdlvaluemax));
        } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
            this.etBloodGlucoseMax.setText(this.decimalFormatForOnePrecision.format(mmolvaluemax));
        }
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            this.etBloodGlucoseMax.setSuffix(getResources().getString(R.string.Common_lbl_UnitMgdL));
            this.etBloodGlucoseMin.setSuffix(getResources().getString(R.string.Common_lbl_UnitMgdL));
        } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
            this.etBloodGlucoseMax.setSuffix(getResources().getString(R.string.BloodGlucose_suffix_mmol));
            this.etBloodGlucoseMin.setSuffix(getResources().getString(R.string.BloodGlucose_suffix_mmol));
        }
    }

    /**
     * Divides by MMOLFROMMGDL, multiplies by MMOLFROMMGDL10, applies Math.round and divides again
     * by MMOLFROMMGDL10. The detour through a String and back to int returns the same integer that
     * was passed in.
     */
    private double getMmolFromMgdl(int mgdlValue) {
        return Math.round((int) Double.parseDouble(String.valueOf(mgdlValue)) / Constants.MMOLFROMMGDL * Constants.MMOLFROMMGDL10) / Constants.MMOLFROMMGDL10;
    }

    /**
     * Multiplies by MMOLFROMMGDL, then clamps into the mg/dL wheel bounds
     * numberPicker_mgdl_minValue_20 and numberPicker_mgdl_maxValue_630. The callers truncate the
     * result to int.
     */
    private double getMgdlFromMmol(double mmolValue) throws ParseException {
        double dblMGDL = mmolValue * Constants.MMOLFROMMGDL;
        if (dblMGDL > getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630)) {
            return getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630);
        }
        if (dblMGDL < getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20)) {
            return getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
        }
        return dblMGDL;
    }

    /**
     * Runs on the save task's worker thread. It returns the inserted row id for an active target,
     * or the helper's update result for an inactive one. Any exception yields 0, which
     * onPostExecute treats as failure.
     */
    private int insertUpdateRecords() {
        try {
            // Fallback values, used only when DisplayUnit matches neither mg_dL nor mmol_L.
            int glucoseUnitValueMax = getResources().getInteger(R.integer.glucose_default_value);
            int glucoseUnitValueMin = getResources().getInteger(R.integer.glucose_default_value);
            Double mmolUnitValueMax = glucoseUnitValueMax / Constants.SUGARLEVELFACTOR;
            Double mmolUnitValueMin = glucoseUnitValueMin / Constants.SUGARLEVELFACTOR;
            // The new source is built from the app type and version, the device id, "GOS" and a
            // record number taken from the helper's current maximum. It becomes the new row's
            // Source and is also handed over when the previous record is closed.
            String value = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + Utilities.getRecordNumber(this.goalSettingsDatahelper.getGoalSettingsMaxValue());
            if (TextUtils.isEmpty(this.sourceForUpdatedSource)) {
                this.sourceForUpdatedSource = value;
            }
            if (this.sbActiveTarget.isChecked()) {
                ContentValues cv = new ContentValues();
                JSONObject goalJsonObject = new JSONObject();
                try {
                    // The unit the user typed in is taken as given, and the other unit is derived
                    // from it, so the goal JSON always carries all four keys. In mg/dL, intValue
                    // drops any fraction of the parsed text. In mmol/L, getMgdlFromMmol clamps and
                    // the cast truncates.
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        glucoseUnitValueMax = this.decimalFormatForOnePrecision.parse(this.etBloodGlucoseMax.getValue()).intValue();
                        mmolUnitValueMax = Double.valueOf(getMmolFromMgdl(glucoseUnitValueMax));
                        glucoseUnitValueMin = this.decimalFormatForOnePrecision.parse(this.etBloodGlucoseMin.getValue()).intValue();
                        mmolUnitValueMin = Double.valueOf(getMmolFromMgdl(glucoseUnitValueMin));
                    } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                        mmolUnitValueMax = Double.valueOf(this.decimalFormatForOnePrecision.parse(this.etBloodGlucoseMax.getValue()).doubleValue());
                        glucoseUnitValueMax = (int) getMgdlFromMmol(mmolUnitValueMax.doubleValue());
                        mmolUnitValueMin = Double.valueOf(this.decimalFormatForOnePrecision.parse(this.etBloodGlucoseMin.getValue()).doubleValue());
                        glucoseUnitValueMin = (int) getMgdlFromMmol(mmolUnitValueMin.doubleValue());
                    }
                    goalJsonObject.put("SugarLevelMgDLMax", String.valueOf(glucoseUnitValueMax));
                    goalJsonObject.put("SugarLevelMgdLMin", String.valueOf(glucoseUnitValueMin));
                    goalJsonObject.put("SugarLevelMmollMax", String.valueOf(mmolUnitValueMax));
                    goalJsonObject.put("SugarLevelMmollMin", String.valueOf(mmolUnitValueMin));
                } catch (JSONException e) {
                    this.log.error(TAG, "insertRecords_JsonArray", e);
                    App.error("insertRecords_JsonArray", e);
                }
                // One Date supplies StartDate, CreatedDate and GlobalTime, so all three describe
                // the same moment. The same UTC text is passed on when the previous record is
                // closed.
                Date newRecordStartDate = new Date();
                String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(newRecordStartDate);
                cv.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(newRecordStartDate));
                cv.put("CreatedDate", createdDate);
                String uTCTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(newRecordStartDate);
                cv.put("GlobalTime", uTCTime);
                cv.put("UserId", Integer.valueOf(Constants.USER_ID));
                cv.put("DeviceClass", Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());
                cv.put("Source", value);
                cv.put("Goal", String.valueOf(goalJsonObject));
                cv.put("Status", Integer.valueOf(Enumeration.GoalStatus.Set.getStatus()));
                this.insertedRecordId = this.goalSettingsDatahelper.insertGoalSettingsRecord(cv);
                // The previous goal is closed only when the insert returned an id above 1. Its
                // UpdatedSource is looked up from sourceForUpdatedSource.
                if (this.insertedRecordId > 1) {
                    this.goalSettingsDatahelper.updateLastGoalSettingRecord(true, newRecordStartDate, value, this.goalSettingsDatahelper.getUpdatedSource(this.sourceForUpdatedSource), uTCTime, Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());
                }
                return this.insertedRecordId;
            }
            // For an inactive target no row is inserted. The helper closes the last record with
            // false and a null time, and its result becomes the count that onPostExecute tests.
            return this.goalSettingsDatahelper.updateLastGoalSettingRecord(false, new Date(), value, this.goalSettingsDatahelper.getUpdatedSource(this.sourceForUpdatedSource), null, Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());
        } catch (Exception exception) {
            this.log.error(TAG, "insertUpdateRecords", exception);
            App.error("insertUpdateRecords ", exception);
            return 0;
        }
    }

    /**
     * Closes a record by setting EndDate to one second before recordStartDate, along with
     * UpdatedDate and UpdatedSource; field 13 is Calendar.SECOND, so a start of 10:00:00 gives
     * 09:59:59. Status NotSet is added only when isSetGoalRequired is false. A positive row result
     * is passed to manageHistory, and a result of 0 is returned as 1.
     */
    private int updateLastGoalSettingRecord(boolean isSetGoalRequired, Date recordStartDate, String updatedSourceValue, String currentSourceValue) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(recordStartDate);
        calendar.add(13, -1);
        String lastRecordEndDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calendar.getTime());
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put("EndDate", lastRecordEndDate);
        Date updatedDate = new Date();
        cv.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(updatedDate));
        cv.put("UpdatedSource", updatedSourceValue);
        if (!isSetGoalRequired) {
            cv.put("Status", Integer.valueOf(Enumeration.GoalStatus.NotSet.getStatus()));
        }
        int lastRecordUpdatedRow = this.goalSettingsDatahelper.updateGoalSettingRecord(cv, Enumeration.DeviceClassesName.BloodGlucoseClass.getValue(), isSetGoalRequired, currentSourceValue);
        if (lastRecordUpdatedRow > 0) {
            this.goalSettingsDatahelper.manageHistory(lastRecordUpdatedRow);
        } else {
            lastRecordUpdatedRow++;
        }
        return lastRecordUpdatedRow;
    }

    /**
     * Swaps the icon and enables or disables both fields. When inactive, setViewEnableDisable
     * gives all labels, including tvDesiredTimeFrame, and both fields one disabled colour.
     */
    private void setSwitchActiveTargetState(boolean activeState) {
        this.ivGlucoseIcon.setImageResource(activeState ? R.drawable.ico_bloodglucose : R.drawable.ico_bloodglucose_unchecked);
        this.etBloodGlucoseMin.setEnabled(activeState);
        this.etBloodGlucoseMax.setEnabled(activeState);
        if (activeState) {
            HMTextView.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444), this.tvBloodGlucoseMin, this.tvBloodGlucoseMax);
            this.tvDesiredTimeFrame.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            HMEditText.setTextColor(getResources().getColor(R.color.settings_font_header), this.etBloodGlucoseMin, this.etBloodGlucoseMax);
            return;
        }
        setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
    }

    private void setViewEnableDisable(int color) {
        HMTextView.setTextColor(color, this.tvBloodGlucoseMin, this.tvBloodGlucoseMax, this.tvDesiredTimeFrame);
        HMEditText.setTextColor(color, this.etBloodGlucoseMin, this.etBloodGlucoseMax);
    }

    /**
     * Builds a new dialog on each tap unless the previous one is still showing, and sets up all
     * wheels and listeners from scratch. requestWindowFeature(1) is FEATURE_NO_TITLE and must come
     * before setContentView. The window width is MATCH_PARENT.
     */
    private void showGlucoseValueDialog(HMEditText etGlucoseValue) throws ParseException {
        if (this.dialog == null || !this.dialog.isShowing()) {
            this.dialog = new Dialog(this.activity, R.style.NumberPickerDialog);
            this.dialog.requestWindowFeature(1);
            this.dialog.setContentView(R.layout.three_number_picker_dialog);
            this.dialog.getWindow().setLayout(-1, -2);
            Button okDialog = (Button) this.dialog.findViewById(R.id.buttonSet);
            Button cancelDialog = (Button) this.dialog.findViewById(R.id.buttonCancel);
            // The wheel fields are reassigned to the new dialog's views each time, so the shared
            // listeners always act on the dialog that is showing.
            this.numberPickerMgdL = (NumberPicker) this.dialog.findViewById(R.id.number_picker1);
            this.mMmolNumberPicker = (NumberPicker) this.dialog.findViewById(R.id.number_picker2);
            this.mMgdLMmolNumberPicker = (NumberPicker) this.dialog.findViewById(R.id.text_picker);
            // This set-up is for mg/dL mode. The mmol/L branch below narrows the main wheel and
            // shows the tenth wheel.
            this.numberPickerMgdL.setMinValue(getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20));
            this.numberPickerMgdL.setMaxValue(getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630));
            this.numberPickerMgdL.setWrapSelectorWheel(false);
            this.numberPickerMgdL.setOnValueChangedListener(this.valueMgdlChange);
            this.mMmolNumberPicker.setMinValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
            this.mMmolNumberPicker.setMaxValue(getResources().getInteger(R.integer.numberPicker_mmol_maxValue_9));
            this.mMmolNumberPicker.setWrapSelectorWheel(false);
            this.mMmolNumberPicker.setVisibility(8);
            this.mMmolNumberPicker.setOnValueChangedListener(this.valueMmolChange);
            this.mMgdLMmolNumberPicker.setMinValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
            this.mMgdLMmolNumberPicker.setMaxValue(this.measurementUnit.length - 1);
            this.mMgdLMmolNumberPicker.setDisplayedValues(this.measurementUnit);
            this.mMgdLMmolNumberPicker.setWrapSelectorWheel(false);
            this.mMgdLMmolNumberPicker.setOnValueChangedListener(this.valueChange);
            int mgdlValue;
            // The starting mode follows DisplayUnit, not the unit last chosen in an earlier
            // dialog.
            if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                this.counter = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
                LinearLayout.LayoutParams params = new TableLayout.LayoutParams(-1, -2, 1.5f);
                params.setMargins(getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker), getResources().getDimensionPixelOffset(R.dimen.margin_for_numberpicker));
                this.numberPickerMgdL.setLayoutParams(params);
                this.mMgdLMmolNumberPicker.setLayoutParams(params);
                // The SugarLevelLow label text maps to the wheel minimum. Any other text is parsed
                // and its fraction dropped by intValue, so "120" gives 120.
                if (etGlucoseValue.getValue().equalsIgnoreCase(getString(R.string.Common_lbl_SugarLevelLow))) {
                    mgdlValue = getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
                } else {
                    mgdlValue = this.decimalFormatForOnePrecision.parse(etGlucoseValue.getValue()).intValue();
                }
                this.mgdlCounter = mgdlValue;
                this.numberPickerMgdL.setValue(mgdlValue);
                this.mMgdLMmolNumberPicker.setValue(0);
            } else {
                this.counter = getResources().getInteger(R.integer.counter_value_2);
                this.mMmolNumberPicker.setVisibility(0);
                this.mMmolNumberPicker.setOnValueChangedListener(this.valueMmolChange);
                this.numberPickerMgdL.setMinValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
                this.numberPickerMgdL.setMaxValue(getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue));
                this.numberPickerMgdL.setWrapSelectorWheel(false);
                this.numberPickerMgdL.setOnValueChangedListener(this.valueMgdlChange);
                // The mmol/L text is split at '.' or ',' into whole part and tenth, so "5.6" or
                // "5,6" gives 5 and 6. The SugarLevelLow label sets both to
                // common_bloodGlucose_min_value_1. Text with no separator gives its parsed whole
                // part plus a tenth of common_bloodGlucose_min_value_1.
                String string = etGlucoseValue.getValue();
                mgdlValue = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
                int mmolValue2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
                if (string.contains(".")) {
                    int indexOfDecimal = string.indexOf(".");
                    if (indexOfDecimal != -1) {
                        mgdlValue = Integer.parseInt(string.substring(0, indexOfDecimal));
                        mmolValue2 = Integer.parseInt(string.substring(indexOfDecimal + 1));
                    }
                } else if (string.contains(",")) {
                    int indexOfDecimal = string.indexOf(",");
                    if (indexOfDecimal != -1) {
                        mgdlValue = Integer.parseInt(string.substring(0, indexOfDecimal));
                        mmolValue2 = Integer.parseInt(string.substring(indexOfDecimal + 1));
                    }
                } else if (string.equalsIgnoreCase(getString(R.string.Common_lbl_SugarLevelLow))) {
                    mgdlValue = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
                    mmolValue2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
                } else {
                    mgdlValue = Integer.parseInt(string);
                    mmolValue2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
                }
                this.mmolCounter1 = mgdlValue;
                this.mmolCounter2 = mmolValue2;
                this.numberPickerMgdL.setValue(mgdlValue);
                this.mMmolNumberPicker.setValue(this.mmolCounter2);
                // When the whole wheel reads 1 and isUpdateRecord is false, the tenth wheel is
                // reset to common_bloodGlucose_min_value_0.
                if (this.numberPickerMgdL.getValue() == 1 && !this.isUpdateRecord) {
                    this.mMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
                }
                // NumberPicker.setValue does not call the change listener, so this selects the
                // mmol/L entry without valueChange running its conversion again.
                this.mMgdLMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
            }
            // The OK handler always writes back in DisplayUnit, whichever mode the wheels are in.
            // In mg/dL display with mmol/L wheels, whole 5 and tenth 6 become "5.6", which is
            // multiplied by SUGARLEVELFACTOR, rounded and clamped. In mmol/L display with the
            // mg/dL wheel, the value is divided by SUGARLEVELFACTOR. In mmol/L display with mmol/L
            // wheels, "5.6" is formatted directly to one decimal.
            okDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        if (GoalSettingsGlucoseFragment.this.counter == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                            etGlucoseValue.setText(String.valueOf(GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue()));
                        } else if (GoalSettingsGlucoseFragment.this.counter == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.counter_value_2)) {
                            int value = (int) Math.round(Double.parseDouble(String.format("%s.%s", new Object[]{Integer.valueOf(GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue()), Integer.valueOf(GoalSettingsGlucoseFragment.this.mMmolNumberPicker.getValue())})) * Constants.SUGARLEVELFACTOR);
                            if (value > GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630)) {
                                value = GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630);
                            } else if (value < GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20)) {
                                value = GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
                            }
                            etGlucoseValue.setText(String.valueOf(value));
                        }
                    } else if (GoalSettingsGlucoseFragment.this.counter == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                        etGlucoseValue.setText(GoalSettingsGlucoseFragment.this.decimalFormatForOnePrecision.format(Integer.parseInt(String.valueOf(GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue())) / Constants.SUGARLEVELFACTOR));
                    } else if (GoalSettingsGlucoseFragment.this.counter == GoalSettingsGlucoseFragment.this.getResources().getInteger(R.integer.counter_value_2)) {
                        etGlucoseValue.setText(GoalSettingsGlucoseFragment.this.decimalFormatForOnePrecision.format(Double.parseDouble(String.format("%s.%s", new Object[]{Integer.valueOf(GoalSettingsGlucoseFragment.this.numberPickerMgdL.getValue()), Integer.valueOf(GoalSettingsGlucoseFragment.this.mMmolNumberPicker.getValue())}))));
                    }
                    GoalSettingsGlucoseFragment.this.dismiss(GoalSettingsGlucoseFragment.TAG, GoalSettingsGlucoseFragment.this.dialog);
                }
            });
            // Cancel only dismisses the dialog, so the field keeps its previous text.
            cancelDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoalSettingsGlucoseFragment.this.dismiss(GoalSettingsGlucoseFragment.TAG, GoalSettingsGlucoseFragment.this.dialog);
                }
            });
            show(TAG, this.dialog);
        }
    }

    /**
     * Reads isChecked from the switch itself rather than the parameter, giving the same result as
     * the click path in onClick.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSwitchActiveTargetState(this.sbActiveTarget.isChecked());
    }
}
