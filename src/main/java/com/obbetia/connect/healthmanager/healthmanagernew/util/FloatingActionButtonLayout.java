/*
 * Drives an expandable floating action menu: a main button opens a list of entry shortcuts, with
 * rows for measurement types and, in diary mode, medication and comment rows first. Title strings
 * are gathered into fabTitleIds, and each title becomes a holder with an icon, a device class and
 * the input and goal screens to open. An inner BaseAdapter draws those holders as rows.
 * refreshFabItem must run whenever edit mode or the hide list changes, and it must run before the
 * adapter is built, because the adapter sizes its row array from the holders. In edit mode a
 * tapped row adds that device type to the cockpit instead of opening an entry screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryCommentUpdateFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryMedicationUpdateFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryOverviewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWeightGoalFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWeightFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FloatingActionButtonLayout implements View.OnClickListener {


        public static final String TAG = FloatingActionButtonLayout.class.getSimpleName();
        private ImageView ivClose;
        private FloatingActionButton fabEdit, fabEditMode;
        private ListView lvFloatingActionButton;
        public FloatingActionButtonListAdapter adapterFloatingActionButtonList;

        /**
         * Parallel to fabTitleIds: index i holds the holder built from title i, and the array is
         * replaced on every setFabChild call.
         */
        public FloatingActionButtonHolder[] floatingActionButtonHolders;

        public DashboardActivity activity;
        private CockpitFragment frgCockpit;
        /**
         * True while the shortcut list is showing; onClick uses it to choose between opening and
         * closing, and setFabBaseOnFabItem leaves the main button alone while it is true.
         */
        public boolean isFABOpen = false;
        private View fabBGLayout;
/**
 * True only when the menu was created from the diary overview; it adds the medication and comment
 * rows ahead of the measurement rows.
 */
public boolean isDiaryNotMeasurementFAB;

/**
 * Holds display strings, not resource ids, so entries must match the localized text that getString
 * returns for each title.
 */
public ArrayList<String> fabTitleIdsWhichRequireToHide;
/**
 * Localized titles of the rows currently offered, in display order; setFabTitleIds rebuilds it on
 * each refresh.
 */
public ArrayList<String> fabTitleIds;


public FloatingActionButtonLayout(DashboardActivity activity, CockpitFragment frgCockpit, String fromFrgTAG
        , ArrayList<String> fabTitleIdsWhichRequireToHide, View view) {
        this.activity = activity;
        this.frgCockpit = frgCockpit;
        // Matched ignoring case, and fromFrgTAG must not be null or this call throws.
        this.isDiaryNotMeasurementFAB = fromFrgTAG.equalsIgnoreCase(DiaryOverviewFragment.TAG) ? true : false;
        // A null argument becomes a fresh empty list; otherwise the caller's list is kept by
        // reference, so the add and remove methods below change the caller's list too.
        this.fabTitleIdsWhichRequireToHide = (fabTitleIdsWhichRequireToHide == null) ? new ArrayList<>() : fabTitleIdsWhichRequireToHide;
        this.fabTitleIds = new ArrayList<>();

        // Passes false because the adapter does not exist yet; the holders built here must exist
        // before initFloatingLayoutViews creates the adapter, which reads their count.
        refreshFabItem(false);

        initFloatingLayoutViews(view);
        }//Constructor

/**
 * Rebuilds titles, then holders, in that order, since setFabChild reads fabTitleIds; checkActivity
 * comes first because both steps look up strings through activity.
 */
public void refreshFabItem(boolean isNeedToUpdateListAdapter) {
        checkActivity();
        setFabTitleIds();
        setFabChild();
        if (isNeedToUpdateListAdapter) adapterFloatingActionButtonList.notifyDataSetChanged();
        }

/**
 * Needs a non-null activity, so callers run checkActivity first.
 */
private String getString(int getString) {
        return activity.getString(getString);
        }


/**
 * Medication and comment are added without the hide check and come first, then the ten measurement
 * titles in fixed order. For example, diary mode with edit mode off yields 12 titles; cockpit mode
 * with edit mode on and the ECG title in the hide list yields 9.
 */
public void setFabTitleIds() {
        this.fabTitleIds.clear();
        if (isDiaryNotMeasurementFAB) {
        fabTitleIds.add(getString(R.string.fab_medication));
        fabTitleIds.add(getString(R.string.fab_comment));
        }
        if (!isFabRequireToHide(getString(R.string.fab_Water))) fabTitleIds.add(getString(R.string.fab_Water));
        if (!isFabRequireToHide(getString(R.string.Common_lbl_Temperature))) fabTitleIds.add(getString(R.string.Common_lbl_Temperature));
        if (!isFabRequireToHide(getString(R.string.fab_blood_glucose))) fabTitleIds.add(getString(R.string.fab_blood_glucose));
        if (!isFabRequireToHide(getString(R.string.fab_pulse_oximeter))) fabTitleIds.add(getString(R.string.fab_pulse_oximeter));
        if (!isFabRequireToHide(getString(R.string.fab_ecg))) fabTitleIds.add(getString(R.string.fab_ecg));
        if (!isFabRequireToHide(getString(R.string.fab_blood_pressure))) fabTitleIds.add(getString(R.string.fab_blood_pressure));
        if (!isFabRequireToHide(getString(R.string.fab_activity))) fabTitleIds.add(getString(R.string.fab_activity));
        if (!isFabRequireToHide(getString(R.string.fab_sleep))) fabTitleIds.add(getString(R.string.fab_sleep));
        if (!isFabRequireToHide(getString(R.string.fab_Pulse))) fabTitleIds.add(getString(R.string.fab_Pulse));
        if (!isFabRequireToHide(getString(R.string.fab_weight))) fabTitleIds.add(getString(R.string.fab_weight));
        }

/**
 * The hide list only takes effect in edit mode; with edit mode off every title passes, whatever
 * the list holds.
 */
private boolean isFabRequireToHide(String fabChildTitle) {
        if (isEditModeOn) {
        for (String fabChildTitleWhichRequireToHide : fabTitleIdsWhichRequireToHide) {
        if (fabChildTitleWhichRequireToHide.equals(fabChildTitle)) return true;
        }
        }
        return false;

        }


/**
 * Read by isFabRequireToHide, getFloatingActionButtonFrg and openChildFabFrg; changeFabImage sets
 * it and rebuilds the rows.
 */
public boolean isEditModeOn;

/**
 * No duplicate check, so the same title can be added more than once.
 */
public void addFabTitleIdsWhichRequireToHide(String fabChildTitle) {
        fabTitleIdsWhichRequireToHide.add(fabChildTitle);
        }

/**
 * Removes only the first matching entry, so a title added twice stays hidden until it is removed
 * twice.
 */
public void removeFabTitleIdsWhichRequireToHide(String fabChildTitle) {
        for (int i = 0; i < fabTitleIdsWhichRequireToHide.size(); i++) {
        if (fabTitleIdsWhichRequireToHide.get(i).equals(fabChildTitle)) {
        fabTitleIdsWhichRequireToHide.remove(i);
        break;
        }
        }//for
        }

/**
 * Swaps the main button icon and rebuilds rows, since holders built in edit mode carry no
 * fragments and holders built outside it do.
 */
public void changeFabImage(boolean isEditModeOn) {
        this.isEditModeOn = isEditModeOn;
        fabEdit.setImageResource(isEditModeOn ? R.drawable.btn_floating_plus : R.drawable.ico_entry);
        refreshFabItem(true);
        }

/**
 * If the fragment is present the activity is taken from it and the method returns, even when that
 * gives null, so the static instance fallback is tried only without a fragment. A failed cast to
 * DashboardActivity is caught and logged, and activity stays as it was.
 */
private void checkActivity() {
        if (activity == null && frgCockpit != null) {
        activity = (DashboardActivity) frgCockpit.getActivity();
        return;
        }

        App.debug(TAG, "checkActivity- activity:" + activity + ", " + "frgCockpit:" + frgCockpit);
        try {
        if (activity == null && HMBaseViewBindingActivity.instance != null) {
        activity = (DashboardActivity) HMBaseViewBindingActivity.instance;
        }//If
        } catch (Exception e) {
        App.error(TAG, "checkActivity- activity:" + activity + ", frgCockpit:" + frgCockpit + ","
        + " HMBaseViewBindingActivity.instance:" + HMBaseViewBindingActivity.instance);
        }


        }//Function





/**
 * Must follow the first refreshFabItem, because the adapter constructor reads
 * floatingActionButtonHolders.length.
 */
public void initFloatingLayoutViews(View view) {

        checkActivity();
        lvFloatingActionButton = view.findViewById(R.id.lvFloatingActionButton);
        fabBGLayout = view.findViewById(R.id.fabBGLayout);
        fabEdit = view.findViewById(R.id.fabEdit);
        fabEditMode = view.findViewById(R.id.fabEditMode);
        ivClose = view.findViewById(R.id.ivClose);


        // Hides the list's scrollbar and scroll indicators so only the rows show.
        lvFloatingActionButton.setScrollBarSize(0);
        lvFloatingActionButton.setScrollIndicators(0);

        adapterFloatingActionButtonList = new FloatingActionButtonListAdapter();
        lvFloatingActionButton.setAdapter(adapterFloatingActionButtonList);


        addListeners();
        }

/**
 * Requires frgCockpit to be non-null. The main button is hidden when no titles remain, but only
 * while the menu is closed, so an open menu is never changed here.
 */
public void setFabBaseOnFabItem() {


        boolean isCockpitHas = frgCockpit.ckpitDeviceListAdapter.getItemCount() > 0;

        if (!isFABOpen) {
        fabEdit.setVisibility(fabTitleIds.size() > 0 ? View.VISIBLE : View.GONE);
        }

        frgCockpit.setList(isCockpitHas ? true : false);


        }


/**
 * Only the background layout and the two edit buttons are routed to onClick; row taps get their
 * own listeners in getView.
 */
public void addListeners() {
        setOnClickListener(fabBGLayout, fabEdit, fabEditMode);
        }

private void setOnClickListener(View... views) {

        for (View view : views) {
        view.setOnClickListener(this);
        }

        }


/**
 * Null views are skipped, which matters for llForAnimation, whose slots stay null until getView
 * has drawn that row.
 */
private void setVisibility(int visiblity, View... views) {

        for (View view : views) {
        if (view != null) {
        view.setVisibility(visiblity);
        }
        }
        }


//FABLayout Base	 create child data for adapter
public void setFabChild() {
        checkActivity();
        floatingActionButtonHolders = new FloatingActionButtonHolder[fabTitleIds.size()];
        for (int i = 0; i < fabTitleIds.size(); i++) {
        String titleId = fabTitleIds.get(i);
        floatingActionButtonHolders[i] = getFloatingActionButtonFrg(titleId);
        }
        }


/**
 * Shows the background, then the list rows, and hides the main button so the close icon takes its
 * place; the status bar color is changed to match the background.
 */
private void showFABMenu() {
        isFABOpen = true;
        fabBGLayout.setVisibility(View.VISIBLE);
        adapterFloatingActionButtonList.startAnimation();
        ivClose.setVisibility(View.VISIBLE);
        fabEdit.setVisibility(View.GONE);
        activity.setStatusBarColor(R.color.fab_bg_status_color);
        }

/**
 * Reverses showFABMenu step by step and brings back the primary dark status bar color.
 */
public void closeFABMenu() {
        isFABOpen = false;
        adapterFloatingActionButtonList.stopAnimation();
        fabBGLayout.setVisibility(View.GONE);
        fabEdit.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.GONE);
        activity.setStatusBarColor(R.color.colorPrimaryDark);
        }

@Override
public void onClick(View view) {


        // Both edit buttons toggle the menu; any other view sent here, which is only the
        // background layout, just closes it.
        switch (view.getId()) {

        case R.id.fabEditMode:
        case R.id.fabEdit:

        if (!isFABOpen) showFABMenu(); else closeFABMenu();


        break;

default:
        closeFABMenu();
        break;
        }
        }

/**
 * Maps a localized title to a holder. The defaults are the pulse class, no fragments, an empty
 * title, the medication title id, image -1 and isGoalSet true; an unknown title keeps them but
 * sets the title id to -1. In edit mode measurement rows get only title and icon, so isGoalSet
 * stays true and both fragments stay null.
 */
private FloatingActionButtonHolder getFloatingActionButtonFrg(String id) {
        Enumeration.DeviceClassesName deviceClassName = Enumeration.DeviceClassesName.PulseClass;
        HMBaseViewBindingFragment frgGoal = (HMBaseViewBindingFragment) null;
        HMBaseViewBindingFragment frgInput = (HMBaseViewBindingFragment) null;
        String fabChildTitle = "";
        int fabChildTitleId = R.string.fab_medication;
        int fabChildImgResId = -1;

        boolean isGoalSet = true;


        // Medication and comment build their input screen in every mode and have no goal screen,
        // so isGoalSet stays true and a tap opens the input directly.
        if (getString(R.string.fab_medication).equals(id)) {
        fabChildTitle = activity.getString(R.string.fab_medication);
        frgInput = DiaryMedicationUpdateFragment.getInstance(activity, null, false, new DiaryMedicationUpdateFragment.InputDiaryMedicationUpdateInterface() {
@Override
public void onSave(boolean b, boolean b1, boolean b2, ArrayList<Medication> arrayList) {
// Only the first flag of the save callback is checked; when it is true the diary list is marked
// for reload.
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });


        fabChildImgResId = R.drawable.btn_float_medication;
        } else if (getString(R.string.fab_comment).equals(id)) {
        fabChildTitle = activity.getString(R.string.fab_comment);
        fabChildTitleId = R.string.fab_comment;
        frgInput = DiaryCommentUpdateFragment.getInstance(activity, null, new DiaryCommentUpdateFragment.DiaryCommentUpdateFragmentInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, UserComments userComments) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });
        fabChildImgResId = R.drawable.btn_float_comment;

        } else if (getString(R.string.fab_blood_glucose).equals(id)) {
        deviceClassName = Enumeration.DeviceClassesName.BloodGlucoseClass;
        fabChildTitle = activity.getString(R.string.fab_blood_glucose);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_blood_glucose;
        fabChildImgResId = R.drawable.btn_float_blood_glucose;
        } else {

        // Outside edit mode the goal flag comes from shared preferences, and the goal screen wraps
        // the input screen so it can continue to it.
        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultGlucoseSet();
        fabChildTitleId = R.string.fab_blood_glucose;

        frgInput = InputBloodGlucoseFragment.getInstance(activity, null, new InputBloodGlucoseFragment.InputBloodGlucoseUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, BGMeasurement bgMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsGlucoseFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));

        fabChildImgResId = R.drawable.btn_float_blood_glucose;
        }
        } else if (getString(R.string.Common_lbl_Temperature).equals(id)) {
        deviceClassName = Enumeration.DeviceClassesName.TemperatureClass;
        fabChildTitle = activity.getString(R.string.Common_lbl_Temperature);

        if (isEditModeOn) {
        fabChildTitleId = R.string.Common_lbl_Temperature;
        fabChildImgResId = R.drawable.btn_float_temp;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultTemperatureSet();
        fabChildTitleId = R.string.Common_lbl_Temperature;
        frgInput = InputTemperatureFragment.getInstance(activity, null, new InputTemperatureFragment.InputTemperatureUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, TempMeasurement tempMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsTemperatureFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));

        fabChildImgResId = R.drawable.btn_float_temp;
        }
        } else if (getString(R.string.fab_pulse_oximeter).equals(id)) {

        deviceClassName = Enumeration.DeviceClassesName.PulseOximeterClass;

        fabChildTitle = activity.getString(R.string.fab_pulse_oximeter);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_pulse_oximeter;
        fabChildImgResId = R.drawable.btn_float_oximeter;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultPOSet();
        fabChildTitleId = R.string.fab_pulse_oximeter;
        frgInput = InputPulseoxyFragment.getInstance(activity, null, new InputPulseoxyFragment.InputPulseoxyUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, POMeasurement poMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsPulsoxyFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));
        fabChildImgResId = R.drawable.btn_float_oximeter;
        }
        } else if (getString(R.string.fab_blood_pressure).equals(id)) {

        deviceClassName = Enumeration.DeviceClassesName.BloodPressureClass;

        fabChildTitle = activity.getString(R.string.fab_blood_pressure);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_blood_pressure;
        fabChildImgResId = R.drawable.btn_float_blood_pressure;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultBPSet();
        fabChildTitleId = R.string.fab_blood_pressure;

        frgInput = InputBloodPressureFragment.getInstance(activity, null, new InputBloodPressureFragment.InputBloodPressureUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, BPMeasurement bpMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsBloodPressureFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));
        fabChildImgResId = R.drawable.btn_float_blood_pressure;
        }

        } else if (getString(R.string.fab_Pulse).equals(id)) {
        deviceClassName = Enumeration.DeviceClassesName.PulseClass;

        fabChildTitle = activity.getString(R.string.fab_Pulse);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_Pulse;
        fabChildImgResId = R.drawable.ico_float_pulse;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultPASet();
        fabChildTitleId = R.string.fab_Pulse;

        frgInput = InputPulseFragment.getInstance(activity, null, new InputPulseFragment.InputPluseUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, PulseMeasurement pulseMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsPulseFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));
        fabChildImgResId = R.drawable.ico_float_pulse;
        }


        } else if (getString(R.string.fab_activity).equals(id)) {
        deviceClassName = Enumeration.DeviceClassesName.ActivitySensorClass;

        fabChildTitle = activity.getString(R.string.fab_activity);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_activity;
        fabChildImgResId = R.drawable.btn_float_activity;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultActivitySet();
        fabChildTitleId = R.string.fab_activity;

        frgInput = InputActivityFragment.getInstance(activity, null, new InputActivityFragment.InputActivityUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, ASMeasurements asMeasurements) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsActivityFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));
        fabChildImgResId = R.drawable.btn_float_activity;
        }
        } else if (getString(R.string.fab_sleep).equals(id)) {
        deviceClassName = Enumeration.DeviceClassesName.SleepClass;

        fabChildTitle = activity.getString(R.string.fab_sleep);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_sleep;
        fabChildImgResId = R.drawable.btn_float_sleep;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultSleepSet();
        fabChildTitleId = R.string.fab_sleep;

        frgInput = InputSleepFragment.getInstance(activity, null, new InputSleepFragment.InputSleepUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, SleepMeasurement sleepMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsSleepFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));
        fabChildImgResId = R.drawable.btn_float_sleep;
        }
        } else if (getString(R.string.fab_weight).equals(id)) {
        deviceClassName = Enumeration.DeviceClassesName.DiagnosticScaleClass;

        fabChildTitle = activity.getString(R.string.fab_weight);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_weight;
        fabChildImgResId = R.drawable.btn_float_weight;
        } else {

        // Read into a local first, because it is applied only when a weight goal screen is built.
        boolean isWeightGoalSet = activity.sharedPref.isFirstTimeGoalDefaultWeightSet();
        fabChildTitleId = R.string.fab_weight;
        InputWeightFragment frgInputWeight = InputWeightFragment.getInstance(activity, null, new InputWeightFragment.InputWeightUpdateInterface() {
@Override
public void onSave(boolean b, boolean b1, boolean b2, ScaleMeasurements scaleMeasurements) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });
        frgInput = frgInputWeight;
        // In pregnant mode there is no weight goal, so the input opens directly
        if (AdvancedScaleSettingsDataHelper.getUserMode()
        != Enumeration.UserMode.Pregnant.getUserMode()) {
        frgGoal = GoalSettingsWeightGoalFragment.getInstance(frgInputWeight, getString(R.string.Overview_lbl_Measurement));
        // Outside pregnant mode the stored flag decides between input and goal; in pregnant mode
        // isGoalSet keeps its default true and frgGoal stays null.
        isGoalSet = isWeightGoalSet;
        }


        fabChildImgResId = R.drawable.btn_float_weight;
        }

        } else if (getString(R.string.fab_Water).equals(id)) {
        deviceClassName = Enumeration.DeviceClassesName.WaterClass;
        fabChildTitle = activity.getString(R.string.fab_Water);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_Water;
        fabChildImgResId = R.drawable.btn_float_water;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultWaterSet();
        fabChildTitleId = R.string.fab_Water;

        frgInput = InputWaterFragment.getInstance(activity, null, new InputWaterFragment.InputWaterUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, WaterMeasurement waterMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });
        frgGoal = GoalSettingsWaterFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));
        fabChildImgResId = R.drawable.btn_float_water;
        }

        } else if (getString(R.string.fab_ecg).equals(id)) {

        deviceClassName = Enumeration.DeviceClassesName.ECGClass;

        fabChildTitle = activity.getString(R.string.fab_ecg);

        if (isEditModeOn) {
        fabChildTitleId = R.string.fab_ecg;
        fabChildImgResId = R.drawable.ico_float_ecg;
        } else {

        isGoalSet = activity.sharedPref.isFirstTimeGoalDefaultECGSet();
        fabChildTitleId = R.string.fab_ecg;

        frgInput = InputECGFragment.getInstance(activity, null, new InputECGFragment.InputECGUpdateInterface() {
@Override
public void isSave(boolean b, boolean b1, boolean b2, ECGMeasurement ecgMeasurement) {
if (b) {
        DiaryOverviewFragment.requireToRefreshList = true;
        }
        }
        });

        frgGoal = GoalSettingsECGFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));
        fabChildImgResId = R.drawable.ico_float_ecg;
        }

        } else {
        fabChildTitleId = -1;
        }

        // The constructor takes isGoalSet before the fragments and the title before its id, an
        // order that differs from the field list.
        FloatingActionButtonHolder floatingActionButtonHolder =
        new FloatingActionButtonHolder(deviceClassName, isGoalSet, frgGoal, frgInput, fabChildTitle, fabChildTitleId, fabChildImgResId);

        return floatingActionButtonHolder;
        }

/**
 * Immutable in practice: each refresh or tap replaces whole holders instead of editing their
 * fields.
 */
private class FloatingActionButtonHolder {
    public Enumeration.DeviceClassesName deviceClassName;
    public int fabChildTitleStringId;
    public String fabChildTitle;
    public int fabChildImgResId;
    public boolean isGoalSet;
    public HMBaseViewBindingFragment frgGoal;
    public HMBaseViewBindingFragment frgInput;

    public FloatingActionButtonHolder(Enumeration.DeviceClassesName deviceClassName, boolean isGoalSet, HMBaseViewBindingFragment frgGoal, HMBaseViewBindingFragment frgInput,
                                      String fabChildTitle, int fabChildTitleStringId, int fabChildImgResId) {
        this.deviceClassName = deviceClassName;
        this.isGoalSet = isGoalSet;
        this.frgGoal = frgGoal;
        this.frgInput = frgInput;
        this.fabChildTitleStringId = fabChildTitleStringId;
        this.fabChildImgResId = fabChildImgResId;
        this.fabChildTitle = fabChildTitle;
        }
        }

/**
 * Reads the outer floatingActionButtonHolders field on every call, so a rebuilt array shows after
 * notifyDataSetChanged.
 */
private class FloatingActionButtonListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private LinearLayout[] llForAnimation;


public FloatingActionButtonListAdapter() {
        super();

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One slot per holder, counted when the adapter is built; getView fills slots as rows are
        // drawn.
        llForAnimation = new LinearLayout[floatingActionButtonHolders.length];

        }

/**
 * Makes the list and every drawn row visible, then selects the last row so the list opens scrolled
 * to its end.
 */
public void startAnimation() {

        lvFloatingActionButton.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE, llForAnimation);
        lvFloatingActionButton.setSelection(llForAnimation.length - 1);
        }

public void stopAnimation() {
        setVisibility(View.GONE, llForAnimation);
        lvFloatingActionButton.setVisibility(View.GONE);
        }

@Override
public int getCount() {
        return floatingActionButtonHolders.length;
        }

@Override
public Object getItem(int position) {
        return floatingActionButtonHolders[position];
        }

@Override
public long getItemId(int position) {
        return position;
        }

@Override
public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
        convertView = inflater.inflate(R.layout.floating_action_layout_child, null);

        holder = new ViewHolder();
        holder.llFabChild = convertView.findViewById(R.id.llFabChild);
        holder.tvFabChild = convertView.findViewById(R.id.tvFabChild);
        holder.ivFabChild = convertView.findViewById(R.id.ivFabChild);
        convertView.setTag(holder);

        } else {
        holder = (ViewHolder) convertView.getTag();
        }

        holder.tvFabChild.setText(floatingActionButtonHolders[position].fabChildTitle);
        holder.ivFabChild.setImageDrawable(activity.getDrawable(floatingActionButtonHolders[position].fabChildImgResId));

        // Taps on the title or icon open that row's screen, while a tap elsewhere on the row
        // closes the menu.
        holder.tvFabChild.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        openChildFabFrg(position);
        }
        });

        holder.ivFabChild.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        openChildFabFrg(position);
        }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        closeFABMenu();
        }
        });


        // Records the row's layout by position so startAnimation and stopAnimation can show and
        // hide it.
        llForAnimation[position] = holder.llFabChild;

        return convertView;
        }


/**
 * In edit mode the tapped device class is added to the cockpit, then the cockpit's hide list is
 * adopted by reference, so later add and remove calls change the cockpit's list.
 */
private void openChildFabFrg(int position) {
        if (isEditModeOn) {
        CockpitFragment.updateDeviceClass(floatingActionButtonHolders[position].deviceClassName.getDeviceClassNameForCockpit(), true);
        // The second update stores the position, taken from the cockpit adapter's current item
        // count.
        CockpitFragment.updateDeviceClass(floatingActionButtonHolders[position].deviceClassName.getDeviceClassNameForCockpit(), frgCockpit.ckpitDeviceListAdapter.getItemCount());
        frgCockpit.setCockpitCategoryDisplay();
        fabTitleIdsWhichRequireToHide = frgCockpit.fabTitleIdsWhichRequireToHide;

        // With fewer than two loaded items the list height is reduced. For example, rvActualHeight
        // 1200 and removeHeightFromFooterRecyclerView 300 give 1200 - 150 = 1050 with three or
        // more devices, or 1200 - 300 = 900 otherwise.
        if (frgCockpit.ckpitDeviceListAdapter.cntToLoadItemView < 2) {
        int splitCockpitHeight = frgCockpit.ckDeviceList.size() > 2 ? frgCockpit.removeHeightFromFooterRecyclerView / 2 : frgCockpit.removeHeightFromFooterRecyclerView;
        frgCockpit.ckpitDeviceListAdapter.setLayoutHeight(CockpitFragment.rvActualHeight - splitCockpitHeight);
        }
        frgCockpit.ckpitDeviceListAdapter.modifyItemHeight(false);

        // Rebuilds rows with the new hide list so the added type drops out of the menu.
        refreshFabItem(true);

        closeFABMenu();
        // Must run after closeFABMenu, because it only acts once isFABOpen is false; it can then
        // hide the main button again when no titles remain.
        setFabBaseOnFabItem();


        } else {
        // Built again at each tap: fresh input and goal screens, and the goal flag as stored now.
        floatingActionButtonHolders[position] = getFloatingActionButtonFrg(fabTitleIds.get(position));
        // The input opens when the goal is already set; otherwise the goal screen opens. If
        // neither fragment exists nothing is pushed, and the menu still closes.
        if (floatingActionButtonHolders[position].isGoalSet && floatingActionButtonHolders[position].frgInput != null) {
        activity.pushFrg(floatingActionButtonHolders[position].frgInput, floatingActionButtonHolders[position].frgInput.getArguments(), true);
        } else if (floatingActionButtonHolders[position].frgGoal != null) {
        activity.pushFrg(floatingActionButtonHolders[position].frgGoal, floatingActionButtonHolders[position].frgGoal.getArguments(), true);
        }
        closeFABMenu();
        }
        }

/**
 * Caches the row's views so getView can skip findViewById on recycled rows.
 */
private class ViewHolder {
    public LinearLayout llFabChild;
    public HMTextView tvFabChild;
    public HMImageView ivFabChild;

        }
        }

}
