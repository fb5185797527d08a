/*
 * Shows one blood glucose reading on a gauge with its date, time, meal-timing icon, comment and
 * medication, plus the last glucose meter connection status. The reading comes either from the
 * instance passed to getInstance or from FetchDataAsync, which loads it off the UI thread and
 * hands it to setMeasurement, the single place that writes the reading views. A data-list mode
 * (isFromDataList) hides the add button and device status, shows comment and medication, and turns
 * the toolbar action into editing the record. In the other mode the fragment listens for BLE
 * events between onResume and onPause, and reloads when global Constants flags or device events
 * say the data changed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucosePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeBG;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;
import com.dalnenor.bleapi.events.GL49TransferCompleted;
import com.dalnenor.bleapi.events.GL50NFCDeviceDisconnected;
import com.dalnenor.bleapi.events.GL50TransferCompleted;
import com.dalnenor.bleapi.events.GlucoseConnectionStatus;
import com.squareup.otto.Subscribe;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewBloodGlucoseMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(OverviewBloodGlucoseMeasurementFragment.class);
    public static final String TAG = "OverviewBloodGlucoseMeasurementFragment";

    /**
     * Set by getInstance and set again from getActivity() in initVariables, so it can be non-null
     * before the view exists.
     */
    private DashboardActivity activity;
    private LinearLayout llOverviewBGMeasurement;
    private HMImageView ivOverviewBGMeasurementAverage, ivOverviewBGMeasurementShare;
    private HMTextView tvOverviewBGMeasurementDate, tvOverviewBGMeasurementTime;
    private HMCustomGaugeBG cgbOverviewBGMeasurement;
    private FloatingActionButton fab;
    private HMSharedPreferences prefLastDeviceConnectivity;
    private HMTextView tvBGDeviceLastConnectionStatus, tvCommentValue, tvMedicationValue;
    private LinearLayout llCommentMedication;
    private ScrollView svOverview;
    private View viewExtraMarginToShowFABBgData;
    /**
     * Only one load runs at a time: fetchData and onDestroyView pass this task to destroyAsync
     * before replacing or abandoning it.
     */
    private FetchDataAsync fetchDataAsync;
    private boolean isFromDataList;
    private GlucoseDataHelper glucoseDataHelper;
    /**
     * The reading passed in at creation; when null, loadData fetches one instead. Edit mode reads
     * its ID, and the add callback compares new readings against its time.
     */
    private BGMeasurement bgMeasurement;
    private SimpleDateFormat sdfDate, sdfTime;
    private DecimalFormat decimalFormatMgdl, decimalFormatMmol;
    private DecimalFormatSymbols symbol;
    private HMImageView ivOverviewBGMeasurementHSB;
    private String strMgdl, strMmol;
    /**
     * The reading currently on screen, null when none; the share button acts only when it is set.
     */
    private BGMeasurement bgMeasurementForView;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;

    public static OverviewBloodGlucoseMeasurementFragment getInstance(DashboardActivity dashboardActivity,
                                                                      boolean isFromDataList,
                                                                      BGMeasurement bgMeasurement) {
        return getInstance(dashboardActivity, isFromDataList, bgMeasurement, 0, null);
    }

    /**
     * Stores the arguments straight on the new instance rather than in a Bundle, and sets
     * requireToLoadData so that the first onResume skips its own reload.
     */
    public static OverviewBloodGlucoseMeasurementFragment getInstance(DashboardActivity dashboardActivity,
                                                                      boolean isFromDataList,
                                                                      BGMeasurement bgMeasurement,
                                                                      int posInDataListPager,
                                                                      OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewBloodGlucoseMeasurementFragment fragment = new OverviewBloodGlucoseMeasurementFragment();
        fragment.activity = dashboardActivity;
        fragment.isFromDataList = isFromDataList;
        fragment.requireToLoadData = true;
        fragment.bgMeasurement = bgMeasurement;
        fragment.posInDataListPager = posInDataListPager;
        fragment.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_blood_glucose_measurement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();

        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
        sdfTime = getTimeFormatWithMeridian();

        glucoseDataHelper = new GlucoseDataHelper(activity);

        strMgdl = "";
        strMmol = "";
        dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        // "#.#" drops a trailing zero (120.0 becomes "120"), while "0.0" below always keeps one
        // decimal (6 becomes "6.0").
        decimalFormatMgdl = new DecimalFormat("#.#");
        decimalFormatMmol = new DecimalFormat("0.0");
        symbol = new DecimalFormatSymbols(Locale.getDefault());
        decimalFormatMgdl.setDecimalFormatSymbols(symbol);
        decimalFormatMmol.setDecimalFormatSymbols(symbol);
        decimalFormat = new DecimalFormat("0.0");

        // Holds the last connected glucose meter's name, MAC, connection flag and timestamp that
        // showSelectedDevices and the status text read.
        prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");
        checkRateApp();
    }

    @Override
    public void postInitViews() {
        // Data-list mode gets an edit icon that opens updateBGMeasurement; otherwise an info icon
        // opens the web help page (see onClick).
        activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
        activity.setToolbarTitle(activity.getResources()
                .getString(isFromDataList ? R.string.Common_lbl_Detail : R.string.Common_lbl_BloodGlucose));

        fab.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        llCommentMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        tvBGDeviceLastConnectionStatus.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        // The extra spacer exists only while the floating add button is shown, so content is not
        // hidden behind it.
        viewExtraMarginToShowFABBgData.setVisibility((!isFromDataList ? View.VISIBLE : View.GONE));
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
        ivOverviewBGMeasurementAverage.setOnClickListener(this);
        ivOverviewBGMeasurementShare.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (bgMeasurement != null) {
            setMeasurement(bgMeasurement);
        } else {
            fetchData();
        }
    }

    /**
     * Any earlier task is ended first, so a slow earlier result cannot overwrite a newer one in
     * setMeasurement.
     */
    private void fetchData() {
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class FetchDataAsync extends AsyncTask<Void, Void, BGMeasurement> {

        @Override
        protected BGMeasurement doInBackground(Void... voids) {
            ArrayList<GlucoseMeasurements> bgMeasurements = glucoseDataHelper.getGlucoseData(1);
            if (bgMeasurements != null && bgMeasurements.size() > 0) {
                // Only the first row of the list returned by getGlucoseData(1) is turned into a
                // BGMeasurement.
                BGMeasurement bgMeasurementObj = new BGMeasurement(bgMeasurements.get(0));

                // set the goal setting if used
                bgMeasurementObj.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(bgMeasurementObj.getMeasurementTime(), Enumeration.DeviceClassesName.BloodGlucoseClass.getValue()));

                // Both unit branches fill the same two strings; mg/dL is rounded to a whole number
                // (123.6 becomes "124") and mmol/L keeps one decimal (6.86 becomes "6.9"). With
                // any other DisplayUnit both stay as set before.
                if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                    strMgdl = String.valueOf(Math.round(bgMeasurementObj.getSugarLevelMgDL()));
                    strMmol = "" + decimalFormatMmol.format(bgMeasurementObj.getSugarLevelMMOLL());
                } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                    strMmol = "" + decimalFormatMmol.format(bgMeasurementObj.getSugarLevelMMOLL());
                    strMgdl = String.valueOf(Math.round(bgMeasurementObj.getSugarLevelMgDL()));
                }
                return bgMeasurementObj;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BGMeasurement bgMeasurement) {
            super.onPostExecute(bgMeasurement);
            setMeasurement(bgMeasurement);
        }
    }

    @Override
    public void onDestroyView() {
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    /**
     * Fills every reading view from one BGMeasurement or clears them for null; used by loadData,
     * the background task and the add callback.
     */
    private void setMeasurement(final BGMeasurement bgMeasurementObj) {
        // Returns early when the fragment is detached, because a background result or a save
        // callback can arrive after that.
        if (getActivity() == null)
            return;
        try {
            bgMeasurementForView = bgMeasurementObj;
            hideSoftKeyboard();
            ivOverviewBGMeasurementShare.setEnabled(bgMeasurementObj != null);
            // The gauge is reset before the arcs are set and redrawn only once at the end by
            // refreshArc, so values from an earlier reading do not stay on it.
            cgbOverviewBGMeasurement.setDefaultArc();
            if (null == bgMeasurementObj) {
                tvOverviewBGMeasurementDate.setText("");
                tvOverviewBGMeasurementTime.setText("");
                // With no reading the meal icon stays in the layout but is hidden, so the row
                // keeps its size.
                ivOverviewBGMeasurementHSB.setVisibility(View.INVISIBLE);
            } else {
                tvOverviewBGMeasurementDate.setText(bgMeasurementObj.getMeasurementDate(sdfDate));
                tvOverviewBGMeasurementTime.setText(bgMeasurementObj.getMeasurementTime(sdfTime));

                // Comment and medication are written only when present; an empty value leaves the
                // text already in the view.
                if (!TextUtils.isEmpty(bgMeasurementObj.getComment())) {
                    tvCommentValue.setText(bgMeasurementObj.getComment());
                }
                if (bgMeasurementObj.getMedications() != null && bgMeasurementObj.getMedications().size() > 0) {
                    updateSelectedMedication(bgMeasurementObj.getMedications(), tvMedicationValue);
                }
                ivOverviewBGMeasurementHSB.setVisibility(View.VISIBLE);
                // Markings are compared with the meal-timing codes of the BLE library; any other
                // code hides the icon and removes its space.
                if (GlucoseMealTiming.GENERAL_MARK.getMealTiming() == bgMeasurementObj.getMarking()) {
                    ivOverviewBGMeasurementHSB.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_glucose_meal_general));
                } else if (GlucoseMealTiming.PRE.getMealTiming() == bgMeasurementObj.getMarking()) {
                    ivOverviewBGMeasurementHSB.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_glucose_meal_befor));
                } else if (GlucoseMealTiming.POST.getMealTiming() == bgMeasurementObj.getMarking()) {
                    ivOverviewBGMeasurementHSB.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_glucose_meal_after));
                } else {
                    ivOverviewBGMeasurementHSB.setVisibility(View.GONE);
                }

                if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                    // The int cast means a mg/dL value below 1, such as 0.7, counts as 0 and draws
                    // no measurement arc. The mmol/L branch compares the raw double.
                    if ((int) bgMeasurementObj.getSugarLevelMgDL() > 0) {
                        cgbOverviewBGMeasurement.setArcGoalData(bgMeasurementObj.getSugarLevelMgDL(), true);
                    }
                } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                    if (bgMeasurementObj.getSugarLevelMMOLL() > 0) {
                        cgbOverviewBGMeasurement.setArcGoalData(bgMeasurementObj.getSugarLevelMMOLL(), false);
                    }
                }

                // The goal range is drawn after the reading, in the same unit; every unit other
                // than mg_dL uses the mmol/L targets.
                if (bgMeasurementObj.isGoalValueAvailable()) {
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        cgbOverviewBGMeasurement.setArcGoalData(bgMeasurementObj.getGlucoseTargetMin(), bgMeasurementObj.getGlucoseTargetMax(), true);
                    } else {
                        cgbOverviewBGMeasurement.setArcGoalData(bgMeasurementObj.getGlucoseTargetMinMMOL(), bgMeasurementObj.getGlucoseTargetMaxMMOL(), false);
                    }
                }
            }
            cgbOverviewBGMeasurement.refreshArc();
            showSelectedDevices();
        } catch (NullPointerException ex) {
            log.error(TAG, "setMeasurement", ex);
            App.error(TAG, "setMeasurement", ex);
        } catch (ParseException e) {
            App.error(TAG, "setMeasurement", e);
            log.error("setMeasurement", e);
        }
    }

    public void checkRateApp() {
        AppRater.playStoreAppRater(activity);
    }

    @Override
    public void initViews(View view) {
        cgbOverviewBGMeasurement = findViewById(R.id.cgbOverviewBGMeasurement);
        llOverviewBGMeasurement = findViewById(R.id.llOverviewBGMeasurement);
        fab = findViewById(R.id.fab);
        ivOverviewBGMeasurementAverage = findViewById(R.id.ivOverviewBGMeasurementAverage);
        ivOverviewBGMeasurementShare = findViewById(R.id.ivOverviewBGMeasurementShare);
        tvOverviewBGMeasurementDate = view.findViewById(R.id.tvOverviewBGMeasurementDate);
        tvOverviewBGMeasurementTime = view.findViewById(R.id.tvOverviewBGMeasurementTime);
        tvBGDeviceLastConnectionStatus = findViewById(R.id.tvBGDeviceLastConnectionStatus);
        tvCommentValue = findViewById(R.id.tvComment);
        tvMedicationValue = findViewById(R.id.tvMedication);
        llCommentMedication = findViewById(R.id.llCommentMedication);
        viewExtraMarginToShowFABBgData = view.findViewById(R.id.viewExtraMarginToShowFABBgData);
        ivOverviewBGMeasurementHSB = findViewById(R.id.ivOverviewBGMeasurementHSB);
        svOverview = view.findViewById(R.id.svOverview);
    }

    @Override
    public boolean canScrollUp() {
        // Reports that scrolling up is possible while the scroll view is missing or not shown;
        // otherwise it asks canViewScrollUp about the scroll view.
        return svOverview == null || !svOverview.isShown() ||
                canViewScrollUp(svOverview);
    }

    @Override
    public void onClick(View view) {
        // Only the add button, the average icon and the share icon are registered in addListeners;
        // the toolbar cases act only when this fragment or OverviewCommonBaseFragment is the
        // current one.
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    if (isFromDataList) updateBGMeasurement();
                    else
                        activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.BloodGlucoseClass.getValue()), null, true);
                }
                break;
            case R.id.fab:
                addBGMeasurement();
                break;
            case R.id.ivOverviewBGMeasurementShare:
                if (bgMeasurementForView != null) {
                    // When the device status line is visible it is passed to the share call as an
                    // extra view.
                    if (tvBGDeviceLastConnectionStatus.getVisibility() == View.VISIBLE) {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_BloodGlucose), R.drawable.ico_bloodglucose, llOverviewBGMeasurement, ivOverviewBGMeasurementShare, tvBGDeviceLastConnectionStatus);
                    } else {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_BloodGlucose), R.drawable.ico_bloodglucose, llOverviewBGMeasurement, ivOverviewBGMeasurementShare);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the input screen with a callback that can update this overview right away when the
     * user saves.
     */
    private void addBGMeasurement() {
        final HMBaseViewBindingFragment inputBloodGlucoseFragment = InputBloodGlucoseFragment.getInstance(activity, null, new InputBloodGlucoseFragment.InputBloodGlucoseUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isUpdate, boolean isDelete, BGMeasurement bgMeasurement) {
                try {
                    if (isSave) {
                        Constants.isGlucoseGraphNeedToUpdate = true;
                        Constants.isGlucoseRecordAddedOrUpdated = true;
                    }
                    // The new reading replaces the shown one only when nothing was passed in at
                    // creation or it is later than that reading. For example, a reading saved for
                    // yesterday leaves today's reading on the gauge, while the graph flags above
                    // are still set.
                    if (isSave && (OverviewBloodGlucoseMeasurementFragment.this.bgMeasurement == null || OverviewBloodGlucoseMeasurementFragment.this.bgMeasurement.getDateMeasurementTime().getTime() < bgMeasurement.getDateMeasurementTime().getTime())) {
                        Constants.UPDATE_GLUCOSE_GUAGE = true;
                        setMeasurement(bgMeasurement);
                    }
                } catch (ParseException e) {
                    App.error(TAG, "addBPMeasurement", e);
                }
            }
        });
        // When isFirstTimeGoalDefaultGlucoseSet returns false, the goal settings screen is pushed
        // first and wraps the input screen.
        if (activity.sharedPref.isFirstTimeGoalDefaultGlucoseSet()) {
            activity.pushFrg(inputBloodGlucoseFragment, null, true);
        } else {
            activity.pushFrg(GoalSettingsGlucoseFragment.getInstance(inputBloodGlucoseFragment, getString(R.string.Overview_lbl_Measurement)), inputBloodGlucoseFragment.getArguments(), true);
        }
    }

    /**
     * Edit mode only: it reads the ID of the reading passed in, so it needs bgMeasurement to be
     * non-null. A save sets the graph and data-list flags.
     */
    private void updateBGMeasurement() {
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = activity;
        Bundle bundle = new Bundle();
        // The input screen gets the record ID and the "isUpdatedRecord" flag in this bundle, and
        // the same bundle is also given to pushFrg.
        bundle.putBoolean("isUpdatedRecord", true);
        bundle.putInt("id", bgMeasurement.getGlucoseMeasurementID());
        activity.pushFrg(InputBloodGlucoseFragment.getInstance(activity, bundle, new InputBloodGlucoseFragment.InputBloodGlucoseUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isUpdate, boolean isDelete, BGMeasurement bgMeasurement) {
                if (isSave) {
                    Constants.isGlucoseGraphNeedToUpdate = true;
                    Constants.isGlucoseDataFragmentUpdate = true;
                }
            }
        }, true), bundle, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();

        if (!isFromDataList) {
            // Registration here is undone in onPause, so device events reach this fragment only
            // while it is in the foreground and not in data-list mode.
            BleApi.registerForNotifications(this);
            if (activity != null && !requireToLoadData) {
                // The helper is built again only when one already exists.
                if (glucoseDataHelper != null) {
                    glucoseDataHelper = new GlucoseDataHelper(activity);
                }
                // Either flag causes one reload; the flags are then passed to
                // updateConstantFlagFalse.
                if (Constants.isGlucoseRecordAddedOrUpdated || Constants.UPDATE_GLUCOSE_GUAGE) {
                    fetchData();
                    updateConstantFlagFalse(Constants.isGlucoseRecordAddedOrUpdated, Constants.UPDATE_GLUCOSE_GUAGE);
                }
            }
        }
        if (!requireToLoadData)
            showSelectedDevices();
        else requireToLoadData = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFromDataList)
            BleApi.unRegisterForNotifications(this);
    }

    /**
     * The status line is shown when both the stored meter name and MAC differ (by !=) from
     * PREF_DEFAULT_VALUE_STRING; data-list mode or missing preferences always hide it.
     */
    private void showSelectedDevices() {
        if (!isFromDataList && null != prefLastDeviceConnectivity) {
            if (prefLastDeviceConnectivity.getString("LastConnectedDeviceNameGlucose") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING &&
                    prefLastDeviceConnectivity.getString("LastConnectedDeviceMacGlucose") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING) {
                tvBGDeviceLastConnectionStatus.setVisibility(View.VISIBLE);
                // While the status line is shown, the spacer takes the same grey, so the area
                // under the add button matches it.
                viewExtraMarginToShowFABBgData.setBackgroundColor(activity.getResources().getColor(R.color.grey_warm1_J));
            } else {
                tvBGDeviceLastConnectionStatus.setVisibility(View.GONE);
            }
            setConnectionStatus();
            return;
        }
        tvBGDeviceLastConnectionStatus.setVisibility(View.GONE);
    }

    private void setConnectionStatus() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the connected label while the stored "ConnectionStatusGlucose" flag is
                    // true; otherwise the default message followed by the time made from the
                    // stored last connection timestamp.
                    tvBGDeviceLastConnectionStatus.setText(prefLastDeviceConnectivity.getBoolean("ConnectionStatusGlucose", false) ? activity.getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected) : getDeviceConnectionStatusInTime());
                }
            });
        }
    }

    /**
     * Runs on the UI thread because the device event may arrive on another thread; it updates the
     * status line's visibility before setting the connected label.
     */
    private void setDeviceConnected() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkUpdateLastDeviceConnection();
                    tvBGDeviceLastConnectionStatus.setText(activity.getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected));
                }
            });
        }
    }

    private void checkUpdateLastDeviceConnection() {
        // Same visibility rule as showSelectedDevices, written as the opposite check, without
        // setting the text.
        if (isFromDataList || null == prefLastDeviceConnectivity ||
                prefLastDeviceConnectivity.getString("LastConnectedDeviceNameGlucose") == HMSharedPreferences.PREF_DEFAULT_VALUE_STRING ||
                prefLastDeviceConnectivity.getString("LastConnectedDeviceMacGlucose") == HMSharedPreferences.PREF_DEFAULT_VALUE_STRING) {
            tvBGDeviceLastConnectionStatus.setVisibility(View.GONE);
        } else {
            tvBGDeviceLastConnectionStatus.setVisibility(View.VISIBLE);
            viewExtraMarginToShowFABBgData.setBackgroundColor(activity.getResources().getColor(R.color.grey_warm1_J));
        }
    }

    private String getDeviceConnectionStatusInTime() {
        return activity.getResources().getString(R.string.BGOverview_lbl_ConnectionStatusDefaultMessage) + " " + setConnectionStatusTime(prefLastDeviceConnectivity.getLong("LastConnectionTimeStampGlucose"));
    }

    /**
     * Used after a disconnect or finished transfer: it reloads the reading, posts a graph update
     * event for other screens, and switches the status line to the last connection time.
     */
    private void setDeviceConnectedRefreshView() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    BleApi.getNotificationInstance().post(new UpdateGlucosePortraitGraphEvent());
                    checkUpdateLastDeviceConnection();
                    tvBGDeviceLastConnectionStatus.setText(getDeviceConnectionStatusInTime());
                }
            });
        }
    }

    @Subscribe
    public void onGlucoseConnectionStatus(GlucoseConnectionStatus glucoseConnectionStatus) {
        if (getActivity() != null) {
            if (glucoseConnectionStatus.getGlucoseConnectionStatus()) {
                App.debug(TAG, "Glucose Connect");
                setDeviceConnected();
            } else {
                App.debug(TAG, "Glucose Disconnect");
                setDeviceConnectedRefreshView();
            }
        }
    }

    @Subscribe
    public void onGL50DataTransferCompleted(GL50TransferCompleted gl50Connect) {
        App.debug(TAG, "GL50 Evo DeviceDisconnected disconnect in transfer finished");
        setDeviceConnectedRefreshView();
    }

    @Subscribe
    public void onGL50NFCDataTransferCompleted(GL50NFCDeviceDisconnected gl50Disconnect) {
        App.debug(TAG, "GL50 Evo DeviceDisconnected disconnect in transfer finished");
        setDeviceConnectedRefreshView();
    }

    @Subscribe
    public void onUpdateGauge(UpdateGlucoseGuageEvent event) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    Constants.UPDATE_GLUCOSE_GUAGE = false;
                }
            });
        }
    }

    @Subscribe
    public void onGL49TransferCompleted(GL49TransferCompleted gl49Connect) {
        App.debug(TAG, "GL49 onGL49TransferCompleted in transfer finished");
        setDeviceConnectedRefreshView();
    }
}
