/*
 * Shows one weight measurement as a main dial, four smaller dials and per-segment readouts. The
 * record is either the newest stored one or one handed in from a data list. On the dashboard path,
 * loadData or a bus event calls fetchData, and FetchDataAsync builds the record off the main
 * thread. On the data-list path the record goes straight to setScaleMeasurement, which resets the
 * dials, picks bands from the rating tables, refreshes them and rebuilds the connection label.
 * Dashboard instances register for BLE notifications in onResume, unregister in onPause, and use
 * static flags in Constants to learn when stored data changed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import static com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle.ArcDevMax;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle.ArcDevMin;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle.CommonAngle180;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle.CommonAngle225;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle.CommonAngle270;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle.CommonAngle315;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle.CommonAngle360;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Enumeration.Gender;
import com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeButtonActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeButtonWeight;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeScale;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BFRatingTable;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BMIRatingTable;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.MuscleRatingTable;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PregnanciesGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterRatingTable;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Default;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWeightGoalFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWeightFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements View.OnClickListener itself, so onClick dispatches on view id for the add button,
 * share and pregnancy-info icons and the toolbar buttons. initVariables, initViews, postInitViews,
 * addListeners and loadData override base-fragment hooks. postInitViews, addListeners and loadData
 * dereference views that initViews looks up, so initViews has to run before them.
 */
public class OverviewScaleMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * A second logger, keyed by a fixed string, carries the BLE scan and unknown-measurement trace
     * lines. The class-keyed logger below records the caught exceptions.
     */
    private final Logger log_api = LoggerFactory.getLogger("OverviewScaleMeasurementFragment");

    /**
     * Used as the log prefix and as the key given to isCurrentFragment and pushFrg. onClick acts
     * on the info and toolbar taps only while this fragment or OverviewCommonBaseFragment is
     * current.
     */
    public static final String TAG = "OverviewScaleMeasurementFragment";

    private final Logger log = LoggerFactory.getLogger(OverviewScaleMeasurementFragment.class);

    /**
     * Set by getInstance and set again from getActivity in initVariables. Each bus handler checks
     * it for null before posting work to the UI thread.
     */
    private DashboardActivity activity;

    /**
     * True for a record picked from a data list. In that mode the add button, connection label and
     * BLE registration are skipped, the comment and medication rows are shown, and the right
     * toolbar icon edits the record.
     */
    private boolean isFromDataList;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;

    private LinearLayout llOverviewMeasurement;
    private ScrollView svOverview;

    /**
     * Main weight dial. setScaleMeasurement gives it either the pregnancy band or the weight-goal
     * band, and it reads its minGoalValue and maxGoalValue back for the labels.
     */
    private HMCustomGaugeScale cgbOverviewScaleMeasurement;
    private HMTextView tvDate, tvTime, tvChange, tvChangeSuffix;

    /**
     * Smaller dials. BMI and body fat get three white markers and four colour bands; water and
     * muscles get two markers and three bands.
     */
    private HMCustomGaugeButtonWeight cgbOverviewScaleMeasurementBMI,
            cgbOverviewScaleMeasurementBodyFat, cgbOverviewScaleMeasurementWater, cgbOverviewScaleMeasurementMuscles;

    /**
     * Week-progress dial. It stays hidden except for records whose settings are active in pregnant
     * mode.
     */
    private HMCustomGaugeButtonActivity cgbOverviewWeightPregnancyWeek;
    private SimpleDateFormat sdfDate, sdfTime;

    private GewichtDataHelper gewichtDataHelper;

    /**
     * scaleMeasurements is the record passed to getInstance and stays null on the dashboard path.
     * scaleMeasurementForView is whatever setScaleMeasurement drew last, possibly null, and the
     * share and pregnancy-info clicks read it.
     */
    private ScaleMeasurements scaleMeasurements, scaleMeasurementForView;

    /**
     * Holds the current background load. fetchData and onDestroyView hand it to destroyAsync
     * before replacing it or releasing the view.
     */
    private FetchDataAsync fetchDataAsync;

    // BF100
    private LinearLayout llBodyScaleInfo;
    private HMTextView tvUpperBodyFatValue, tvUpperBodyMuscles, tvLowerBodyFatValue, tvLowerBodyMuscles;

    // Last connection label
    private HMTextView tvOverviewWeightMeasurementLastConnectionLabel;

    // FAB button
    private FloatingActionButton fab;

    private HMImageView ivOverviewWeightMeasurementUpperBodyFatIndicator, ivOverviewWeightMeasurementUpperBodyMusclesIndicator;
    private HMImageView ivOverviewWeightMeasurementLowerBodyFatIndicator, ivOverviewWeightMeasurementLowerBodyMusclesIndicator;

    private DecimalFormatSymbols decimalFormatSymbols;

    /**
     * Starts from the mode in Constants and is rewritten from AdvancedScaleSettingsDataHelper by
     * each FetchDataAsync run. addScaleMeasurement skips the goal screen while it is true.
     */
    private boolean isCurrentUserPregModeOn;

    /**
     * Shared by setConnectionStatusTime, which usually assigns a new formatter before each use.
     */
    private SimpleDateFormat simpleDateFormat = null;

    /**
     * Source of the last scale name, MAC address, last-connection timestamp and per-model
     * connection flags used to build the connection label.
     */
    private HMSharedPreferences prefLastDeviceConnectivity;
    /**
     * Scale picked by connectToNearestScale. It persists across scan events, and later events only
     * replace it with a stronger candidate carrying a different UDID.
     */
    private DeviceClientRelationship scaleToConnect = new DeviceClientRelationship();

    /**
     * Remains null on devices without Bluetooth LE or when BleApi.getInstance throws. onResume
     * retries the lookup.
     */
    private BleApi mBleApi = null;
    private SharedPreferences sharedPreferences = null;

    private HMImageView ivShare;
    /**
     * Spacer kept below the content in dashboard mode so the floating button does not hide data.
     * checkUpdateLastDeviceConnection tints it when the connection label is shown.
     */
    private View viewExtraMarginToShowFABBgData;

    /**
     * Area under the main dial. It is shown for records in normal mode or without advanced
     * settings and hidden in the other active modes.
     */
    private LinearLayout scaleBelowGaugeLL;
    private LinearLayout llBF1000ScaleLayout, llMedication, llComment;
    private HMImageView ivOverviewWeightMeasurementBFLeftArmIndicator, ivOverviewWeightMeasurementBFRightArmIndicator;
    private HMImageView ivOverviewWeightMeasurementBFLeftLegIndicator, ivOverviewWeightMeasurementBFRightLegIndicator;
    private HMImageView ivOverviewWeightMeasurementBFTorsoIndicator, ivOverviewWeightMeasurementVisceralIndicator;
    private HMImageView ivInfoPregnancy;
    private HMTextView tvOverviewWeightMeasurementBFLeftArmValue, tvOverviewWeightMeasurementBFRightArmValue;
    private HMTextView tvOverviewWeightMeasurementBFLeftLegValue, tvOverviewWeightMeasurementBFRightLegValue;
    private HMTextView tvOverviewWeightMeasurementBFTorsoValue, tvOverviewWeightMeasurementVisceralValue;

    private HMImageView ivOverviewWeightMeasurementMuscleLeftArmIndicator, ivOverviewWeightMeasurementMuscleRightArmIndicator;
    private HMImageView ivOverviewWeightMeasurementMuscleLeftLegIndicator, ivOverviewWeightMeasurementMuscleRightLegIndicator;
    private HMImageView ivOverviewWeightMeasurementMuscleTorsoIndicator;

    private HMTextView tvOverviewWeightMeasurementMuscleLeftArmValue, tvOverviewWeightMeasurementMuscleRightArmValue;
    private HMTextView tvOverviewWeightMeasurementMuscleLeftLegValue, tvOverviewWeightMeasurementMuscleRightLegValue;
    private HMTextView tvOverviewWeightMeasurementMuscleTorsoValue, tvMedication, tvComment;

    /**
     * getInstance sets this so the first onResume skips both the flag-driven reload and the
     * connection-label refresh. onResume clears it, so later resumes do both.
     */
    private boolean requireToLoadData;
    /**
     * Weight change shown in tvChange. setScaleMeasurement recomputes it for each non-null record
     * that has a previous weight.
     */
    private float diff = 0.0f;
    /**
     * Created in initVariables on the thread running it. The BLE handlers post their 100 ms
     * delayed tasks to it.
     */
    private Handler mHandler = null;
    private View viewMedication, viewComment;


    /**
     * Dashboard form. It delegates with pager position 0 and no common overview fragment, and a
     * null record makes loadData fetch the newest stored record.
     */
    public static OverviewScaleMeasurementFragment getInstance(
            DashboardActivity dashboardActivity, boolean isFromDataList,
            ScaleMeasurements scaleMeasurements) {
        return getInstance(dashboardActivity, isFromDataList, scaleMeasurements, 0, null);
    }

    /**
     * Values go into fields rather than an arguments Bundle. A fragment that the system re-creates
     * through the no-argument constructor therefore starts with defaults: isFromDataList false,
     * scaleMeasurements null, requireToLoadData false.
     */
    public static OverviewScaleMeasurementFragment getInstance(
            DashboardActivity dashboardActivity, boolean isFromDataList,
            ScaleMeasurements scaleMeasurements, int posInDataListPager,
            OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewScaleMeasurementFragment fragment = new OverviewScaleMeasurementFragment();

        fragment.activity = dashboardActivity;
        fragment.isFromDataList = isFromDataList;
        fragment.scaleMeasurements = scaleMeasurements;
        fragment.requireToLoadData = true;
        fragment.posInDataListPager = posInDataListPager;
        fragment.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, as the fragment framework
        // requires for the returned view.
        return inflater.inflate(R.layout.frg_overview_weight_measurement, container, false);
    }

    @Override
    public void initVariables() {
        // Taken from getActivity again so an instance where getInstance never ran still has the
        // activity.
        activity = (DashboardActivity) getActivity();

        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT); //Default

        sdfTime = getTimeFormatWithMeridian();

        gewichtDataHelper = new GewichtDataHelper(activity);

        decimalFormatSymbols = getDecimalFormatSymbolsDefault();

        // The separator depends on the unit setting: '.' when METRIC_FORMAT equals METRIC, ','
        // otherwise.
        decimalFormatSymbols
                .setDecimalSeparator(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? '.' : ',');

        decimalFormat = new DecimalFormat("0.0");

        separator = getResources().getString(R.string.Common_lbl_separator);

        // Opened under the same file name as the plain SharedPreferences below. The connection
        // label reads through this wrapper, while the BLE connect and disconnect handler reads the
        // plain object.
        prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");

        // Until a scale is held its UDID is empty, so the first candidate in connectToNearestScale
        // is taken without an RSSI comparison.
        scaleToConnect.setRssi(0);

        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences",
                Activity.MODE_PRIVATE);

        mHandler = new Handler();

        // Initial value only. FetchDataAsync replaces it with the stored mode each time it runs.
        isCurrentUserPregModeOn = Constants.getAdvancedScaleSettingsMode() == Enumeration.UserMode.Pregnant;

        // BleApi is only requested when the device reports FEATURE_BLUETOOTH_LE. If Bluetooth is
        // off or unsupported, the exception is logged, mBleApi stays null and onResume tries
        // again.
        if (activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance(activity.getApplicationContext());

                // onPause sets transfer mode 0 as well, so entering and leaving the screen both
                // end in it. onUnKnownMeasurementRecordFound only logs when the mode is 2.
                mBleApi.setScaleDataTransferMode(0);
            } catch (BleNotEnableException e) {
                App.error(TAG, "loadData:2", e);
                log.error(TAG + "_" + "loadData:2", e);
            } catch (BleNotSupportedException e) {
                App.error(TAG, "loadData:2", e);
                log.error(TAG + "_" + "loadData:2", e);
            }
        }

        // Runs on each initVariables call; AppRater decides whether a prompt actually appears.
        checkRateApp();
    }

    @Override
    public void initViews(View view) {
        //LinearLayout
        llOverviewMeasurement = (LinearLayout) findViewById(R.id.llOverviewMeasurement);
        ivShare = (HMImageView) findViewById(R.id.ivShare);

        // cgb
        cgbOverviewScaleMeasurement = (HMCustomGaugeScale) findViewById(R.id.cgbOverviewWeightMeasurement);

        // TextView
        tvDate = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementDate);
        tvTime = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementTime);
        tvChange = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementChange);
        tvChangeSuffix = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementChangeSuffix);
        // BF100
        tvUpperBodyFatValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementUpperBodyFatValue);
        tvUpperBodyMuscles = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementUpperBodyMusclesValue);
        tvLowerBodyFatValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementLowerBodyFatValue);
        tvLowerBodyMuscles = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementLowerBodyMusclesValue);

        // Its visibility is decided per record in setScaleMeasurement.
        scaleBelowGaugeLL = (LinearLayout) view.findViewById(R.id.scaleBelowGaugeLL);

        // fab button
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // last connection textview
        tvOverviewWeightMeasurementLastConnectionLabel = (HMTextView) findViewById(R.id.tvOverviewWeightMeasurementLastConnectionLabel);

        //cgb
        cgbOverviewScaleMeasurementBMI = (HMCustomGaugeButtonWeight) findViewById(R.id.cgbOverviewWeightMeasurementBMI);
        cgbOverviewScaleMeasurementBodyFat = (HMCustomGaugeButtonWeight) findViewById(R.id.cgbOverviewWeightMeasurementBodyfat);
        cgbOverviewScaleMeasurementWater = (HMCustomGaugeButtonWeight) findViewById(R.id.cgbOverviewWeightMeasurementWater);
        cgbOverviewScaleMeasurementMuscles = (HMCustomGaugeButtonWeight) findViewById(R.id.cgbOverviewWeightMeasurementMuscles);

        //BF100//
        llBodyScaleInfo = (LinearLayout) findViewById(R.id.llBodyScaleInfo);
        llBF1000ScaleLayout = (LinearLayout) findViewById(R.id.llBF1000ScaleLayout);

        // Notes and Medication
        tvComment = (HMTextView) view.findViewById(R.id.tvComment);
        tvMedication = (HMTextView) view.findViewById(R.id.tvMedication);
        llMedication = (LinearLayout) view.findViewById(R.id.llMedication);
        llComment = (LinearLayout) view.findViewById(R.id.llComment);

        viewMedication = view.findViewById(R.id.viewMedication);
        viewComment = view.findViewById(R.id.viewComment);

        viewExtraMarginToShowFABBgData = view.findViewById(R.id.viewExtraMarginToShowFABBgData);
        ivOverviewWeightMeasurementUpperBodyFatIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementUpperBodyFatIndicator);
        ivOverviewWeightMeasurementUpperBodyMusclesIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementUpperBodyMusclesIndicator);

        ivOverviewWeightMeasurementLowerBodyFatIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementLowerBodyFatIndicator);
        ivOverviewWeightMeasurementLowerBodyMusclesIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementLowerBodyMusclesIndicator);

        // Hidden again in postInitViews, so it only appears once setScaleMeasurement sees a record
        // in active pregnant mode.
        cgbOverviewWeightPregnancyWeek = (HMCustomGaugeButtonActivity) view.findViewById(R.id.cgbOverviewWeightPregnancyWeek);

        ivInfoPregnancy = (HMImageView) view.findViewById(R.id.ivInfoPregnancy);

        //BF1000//
        tvOverviewWeightMeasurementBFLeftArmValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementBFLeftArmValue);
        tvOverviewWeightMeasurementMuscleLeftArmValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementMuscleLeftArmValue);

        tvOverviewWeightMeasurementBFRightArmValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementBFRightArmValue);
        tvOverviewWeightMeasurementMuscleRightArmValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementMuscleRightArmValue);

        tvOverviewWeightMeasurementBFLeftLegValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementBFLeftLegValue);
        tvOverviewWeightMeasurementMuscleLeftLegValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementMuscleLeftLegValue);

        tvOverviewWeightMeasurementBFRightLegValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementBFRightLegValue);
        tvOverviewWeightMeasurementMuscleRightLegValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementMuscleRightLegValue);

        tvOverviewWeightMeasurementBFTorsoValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementBFTorsoValue);
        tvOverviewWeightMeasurementMuscleTorsoValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementMuscleTorsoValue);
        tvOverviewWeightMeasurementVisceralValue = (HMTextView) view.findViewById(R.id.tvOverviewWeightMeasurementVisceralValue);

        ivOverviewWeightMeasurementBFLeftArmIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementBFLeftArmIndicator);
        ivOverviewWeightMeasurementMuscleLeftArmIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementMuscleLeftArmIndicator);

        ivOverviewWeightMeasurementBFRightArmIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementBFRightArmIndicator);
        ivOverviewWeightMeasurementMuscleRightArmIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementMuscleRightArmIndicator);

        ivOverviewWeightMeasurementBFLeftLegIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementBFLeftLegIndicator);
        ivOverviewWeightMeasurementMuscleLeftLegIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementMuscleLeftLegIndicator);

        ivOverviewWeightMeasurementBFRightLegIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementBFRightLegIndicator);
        ivOverviewWeightMeasurementMuscleRightLegIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementMuscleRightLegIndicator);

        ivOverviewWeightMeasurementBFTorsoIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementBFTorsoIndicator);
        ivOverviewWeightMeasurementMuscleTorsoIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementMuscleTorsoIndicator);
        ivOverviewWeightMeasurementVisceralIndicator = (HMImageView) view.findViewById(R.id.ivOverviewWeightMeasurementVisceralIndicator);

        svOverview = (ScrollView) view.findViewById(R.id.svOverview);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(activity.getResources().getString(R.string.Common_lbl_Weight));
        activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
        // This second title call decides the visible title: Detail in data-list mode, Weight
        // otherwise. The right icon is the edit icon in data-list mode and the info icon on the
        // dashboard.
        activity.setToolbarTitle(activity.getResources().getString(isFromDataList ? R.string.Common_lbl_Detail : R.string.Common_lbl_Weight));

        // Data-list mode hides the add button, connection label and spacer and shows comment and
        // medication with their dividers. Dashboard mode does the reverse.
        fab.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        llComment.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        llMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        tvOverviewWeightMeasurementLastConnectionLabel.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);

        viewComment.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        viewMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);

        viewExtraMarginToShowFABBgData.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        // Unit suffix from METRIC_FORMAT. setScaleMeasurement sets it again, or clears it when
        // there is no previous weight.
        tvChangeSuffix.setText(
                getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC)
                        ? R.string.Common_lbl_UnitKg
                        : R.string.Common_lbl_UnitLb));
        // Both pregnancy views start hidden each time the views are set up. setScaleMeasurement
        // reveals them for tare or pregnant records.
        ivInfoPregnancy.setVisibility(View.GONE);
        cgbOverviewWeightPregnancyWeek.setVisibility(View.GONE);
    }

    @Override
    public boolean canScrollUp() {
        // Answers true when the scroll view is missing or not shown, for example before initViews.
        // Otherwise canViewScrollUp decides for the scroll view.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    /*
    * Triggers the Play Store app rating prompt
    * */

    public void checkRateApp() {
        AppRater.playStoreAppRater(activity);
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
        ivShare.setOnClickListener(this); // for share image
        ivInfoPregnancy.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A record supplied through getInstance (data-list path) is drawn at once. Otherwise the
        // newest stored record is loaded in the background and drawn in onPostExecute.
        if (scaleMeasurements != null) {
            setScaleMeasurement(scaleMeasurements);
        } else {
            fetchData();
        }
    }

    /**
     * Picks the segment panel by deviceId: BF100 and BF105 show the upper/lower panel, BF1000 the
     * arm/leg/torso panel, and other ids hide both. A text is only written when its percentage
     * lies in (0, 100]. For example 0.0 or 104.2 leaves the view's earlier text in place. Values
     * use decimalFormatForOnePrecision with a percent sign appended.
     */
    private void checkScaleForOverview(ScaleMeasurements scaleMeasurements) {
        if (scaleMeasurements.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BF100.getValue()
                || scaleMeasurements.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue()) {
            llBodyScaleInfo.setVisibility(View.VISIBLE);
            llBF1000ScaleLayout.setVisibility(View.GONE);

            //Upper Body Fat
            if (scaleMeasurements.getBodyFatPctUpper() > 0.0f && scaleMeasurements.getBodyFatPctUpper() <= 100.0f) {
                tvUpperBodyFatValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getBodyFatPctUpper()) + "%");
            }

            //Upper Muscles
            if (scaleMeasurements.getMusclePctUpper() > 0.0f && scaleMeasurements.getMusclePctUpper() <= 100.0f) {
                tvUpperBodyMuscles.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getMusclePctUpper()) + "%");
            }

            //Lower Body Fat
            if (scaleMeasurements.getBodyFatPctLower() > 0.0f && scaleMeasurements.getBodyFatPctLower() <= 100.0f) {
                tvLowerBodyFatValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getBodyFatPctLower()) + "%");
            }

            //Lower Muscles
            if (scaleMeasurements.getMusclePctLower() > 0.0f && scaleMeasurements.getMusclePctLower() <= 100.0f) {
                tvLowerBodyMuscles.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getMusclePctLower()) + "%");
            }
        } else if (scaleMeasurements.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {

            //BF1000//
            llBF1000ScaleLayout.setVisibility(View.VISIBLE);
            llBodyScaleInfo.setVisibility(View.GONE);

            //bf left arm % value
            if (scaleMeasurements.getBFLeftArmPct() > 0.0f && scaleMeasurements.getBFLeftArmPct() <= 100.0f) {
                tvOverviewWeightMeasurementBFLeftArmValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getBFLeftArmPct()) + "%");
            }

            //muscle left arm % value
            if (scaleMeasurements.getMuscleLeftArmPct() > 0.0f && scaleMeasurements.getMuscleLeftArmPct() <= 100.0f) {
                tvOverviewWeightMeasurementMuscleLeftArmValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getMuscleLeftArmPct()) + "%");
            }

            //bf right arm % value
            if (scaleMeasurements.getBFRightArmPct() > 0.0f && scaleMeasurements.getBFRightArmPct() <= 100.0f) {
                tvOverviewWeightMeasurementBFRightArmValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getBFRightArmPct()) + "%");
            }

            //muscle right arm % value
            if (scaleMeasurements.getMuscleRightArmPct() > 0.0f && scaleMeasurements.getMuscleRightArmPct() <= 100.0f) {
                tvOverviewWeightMeasurementMuscleRightArmValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getMuscleRightArmPct()) + "%");
            }

            //bf left leg % value
            if (scaleMeasurements.getBFLeftLegPct() > 0.0f && scaleMeasurements.getBFLeftLegPct() <= 100.0f) {
                tvOverviewWeightMeasurementBFLeftLegValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getBFLeftLegPct()) + "%");
            }

            //muscle left leg % value
            if (scaleMeasurements.getMuscleLeftLegPct() > 0.0f && scaleMeasurements.getMuscleLeftLegPct() <= 100.0f) {
                tvOverviewWeightMeasurementMuscleLeftLegValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getMuscleLeftLegPct()) + "%");
            }

            //bf right leg % value
            if (scaleMeasurements.getBFRightLegPct() > 0.0f && scaleMeasurements.getBFRightLegPct() <= 100.0f) {
                tvOverviewWeightMeasurementBFRightLegValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getBFRightLegPct()) + "%");
            }

            //muscle right leg % value
            if (scaleMeasurements.getMuscleRightLegPct() > 0.0f && scaleMeasurements.getMuscleRightLegPct() <= 100.0f) {
                tvOverviewWeightMeasurementMuscleRightLegValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getMuscleRightLegPct()) + "%");
            }

            //BF torso % value
            if (scaleMeasurements.getBFTorsoPct() > 0.0f && scaleMeasurements.getBFTorsoPct() <= 100.0f) {
                tvOverviewWeightMeasurementBFTorsoValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getBFTorsoPct()) + "%");
            }

            //muscle torso % value
            if (scaleMeasurements.getMuscleTorsoPct() > 0.0f && scaleMeasurements.getMuscleTorsoPct() <= 100.0f) {
                tvOverviewWeightMeasurementMuscleTorsoValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getMuscleTorsoPct()) + "%");
            }

            //Visceral values
            if (scaleMeasurements.getVisceralPct() > 0.0f && scaleMeasurements.getVisceralPct() <= 100.0f) {
                // Unlike the other segment values, visceral is shown without a percent sign. The
                // same (0, 100] range check still applies.
                tvOverviewWeightMeasurementVisceralValue.setText(decimalFormatForOnePrecision.format(scaleMeasurements.getVisceralPct()));
            }
        } else {
            llBodyScaleInfo.setVisibility(View.GONE);
            llBF1000ScaleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing beyond discarding the earlier task while the fragment is detached. A later
     * onResume or bus event has to start the next load.
     */
    public void fetchData() {
        destroyAsync(fetchDataAsync);

        if (getActivity() != null && isAdded()) {
            fetchDataAsync = new FetchDataAsync();
            // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        hideSoftKeyboard();

        // Dashboard only: data-list records are never reloaded here and never receive BLE events.
        if (!isFromDataList) {
            // The flags are raised by the input-screen callbacks and the gauge logic. Any of them
            // being set means the shown record may be out of date, so the newest record is fetched
            // again.
            if (activity != null && !requireToLoadData) {
                if (gewichtDataHelper == null) {
                    gewichtDataHelper = new GewichtDataHelper(getActivity());
                }

                // check for reload data after add new weight
                if (Constants.isGewichtRecordAddedOrUpdated
                        || Constants.isDateTimeFormatChange
                        || Constants.UPDATE_GEWICHT_GUAGE) {
                    fetchData();

                    updateConstantFlagFalse(
                            Constants.isGewichtRecordAddedOrUpdated,
                            Constants.isDateTimeFormatChange,
                            Constants.UPDATE_GEWICHT_GUAGE);
                }
            }

            // Retries getting BleApi when initVariables could not, for example because Bluetooth
            // was off at that point.
            if (getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                try {
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity()
                                .getApplicationContext());

                        mBleApi.setScaleDataTransferMode(0);
                    }

                } catch (BleNotEnableException e) {
                    App.error(TAG, "onResume:BleNotEnable", e);
                    log.error(TAG + "_" + "onResume:BleNotEnable", e);
                } catch (BleNotSupportedException e) {
                    App.error(TAG, "onResume:BleNotSupported", e);
                    log.error(TAG + "_" + "onResume:BleNotEnable", e);
                }
            }

            // Register for notification if any.
            BleApi.registerForNotifications(this);
        }

        // On the first resume the label is left to setScaleMeasurement, which rebuilds it after
        // drawing. Later resumes rebuild it here from the stored preferences.
        if (!requireToLoadData) {
            showSelectedDevices();
        } else {
            requireToLoadData = false;
        }
    }

    /* onPause */
    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: only dashboard instances registered, so only they reset the transfer
        // mode and unregister.
        if (!isFromDataList) {
            if (mBleApi != null) {
                mBleApi.setScaleDataTransferMode(0);
            }

            // UnRegister for notification if any.
            BleApi.unRegisterForNotifications(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Hands the pending load to destroyAsync before the views go away, since its onPostExecute
        // writes into them through setScaleMeasurement.
        destroyAsync(fetchDataAsync);

        super.onDestroyView();
    }

    /**
     * Resets each dial, then adds three white arcs at the CommonAngle180, CommonAngle270 and
     * CommonAngle360 positions. Each arc starts ArcDevMin before that angle and takes ArcDevMax as
     * its second argument. These are the base markers for the four-band dials.
     */
    private void setDefaultGauageFourPartWhite(HMCustomGaugeButtonWeight... cgbWeights) {
        for (HMCustomGaugeButtonWeight cgbWeight : cgbWeights) {
            cgbWeight.setDefaultArc();

            cgbWeight.setArcData(
                    CommonAngle180.getValue()
                            - ArcDevMin.getValue(), ArcDevMax.getValue(),
                    getResources().getColor(R.color.white), false);

            cgbWeight.setArcData(
                    CommonAngle270.getValue()
                            - ArcDevMin.getValue(), ArcDevMax.getValue(),
                    getResources().getColor(R.color.white), false);

            cgbWeight.setArcData(
                    CommonAngle360.getValue()
                            - ArcDevMin.getValue(), ArcDevMax.getValue(),
                    getResources().getColor(R.color.white), false);
        }
    }

    /**
     * Three-band variant for the water and muscle dials: white arcs at CommonAngle225 and
     * CommonAngle315, offset the same way.
     */
    private void setDefaultGauageThreePartWhite(HMCustomGaugeButtonWeight... cgbWeights) {
        for (HMCustomGaugeButtonWeight cgbWeight : cgbWeights) {
            cgbWeight.setDefaultArc();

            cgbWeight.setArcData(
                    CommonAngle225.getValue()
                            - ArcDevMin.getValue(), ArcDevMax.getValue(),
                    getResources().getColor(R.color.white), false);

            cgbWeight.setArcData(
                    CommonAngle315.getValue()
                            - ArcDevMin.getValue(), ArcDevMax.getValue(),
                    getResources().getColor(R.color.white), false);
        }
    }

    /**
     * Applied once per dial after all setArcData and setArcGoalData calls for the record are done.
     */
    private void refreshGuage(HMCustomGaugeButtonWeight... cgbWeights) {
        for (HMCustomGaugeButtonWeight cgbWeight : cgbWeights) {
            cgbWeight.refreshArc();
        }
    }

    // Set scale goal data to gauge
    private void setScaleMeasurement(ScaleMeasurements scaleMeasurements) {
        // Draws one record, or an empty state for null. All dials are reset first so marks from an
        // earlier record do not remain. Each metric then picks a band from its rating table, and
        // finally the dials are refreshed and the connection label rebuilt. A
        // NullPointerException, or a ParseException from the week calculation, is logged and skips
        // the rest, including the refresh.
        try {
            hideSoftKeyboard();

            // Both segment panels start hidden. For a non-null record, checkScaleForOverview shows
            // at most one of them.
            llBodyScaleInfo.setVisibility(View.GONE);
            llBF1000ScaleLayout.setVisibility(View.GONE);

            // Kept for onClick, which reads the record's mode for the pregnancy-info page and
            // checks it before sharing.
            scaleMeasurementForView = scaleMeasurements;

            setDefaultGauageFourPartWhite(cgbOverviewScaleMeasurementBMI, cgbOverviewScaleMeasurementBodyFat);

            setDefaultGauageThreePartWhite(cgbOverviewScaleMeasurementWater, cgbOverviewScaleMeasurementMuscles);

            cgbOverviewScaleMeasurement.setDefaultArc();

            // With no record, the dates are cleared and the change hidden. Panel visibility comes
            // from the current mode in Constants, since there is no record to read it from.
            if (scaleMeasurements == null) {
                tvDate.setText("");
                tvTime.setText("");
                tvChange.setVisibility(View.INVISIBLE);
                tvChangeSuffix.setVisibility(View.INVISIBLE);
                scaleBelowGaugeLL.setVisibility((UserMode.Normal == Constants.getAdvancedScaleSettingsMode()) ? View.VISIBLE : View.GONE);
                cgbOverviewWeightPregnancyWeek.setVisibility((UserMode.Pregnant == Constants.getAdvancedScaleSettingsMode()) ? View.VISIBLE : View.GONE);
            } else {
                // A first measurement of 0 or less is replaced by the record's own display weight,
                // so the goal band starts at the current weight.
                if (scaleMeasurements.getFirstMeasurement() <= 0) {
                    scaleMeasurements.setFirstMeasurement(scaleMeasurements.getDisplayWeightValue());
                }

                tvDate.setText(scaleMeasurements.getMeasurementDate(sdfDate));
                tvTime.setText(scaleMeasurements.getMeasurementTime(sdfTime));

                // Comment and medication are only written when present; a record without them
                // leaves the previous text in place.
                if (!TextUtils.isEmpty(scaleMeasurements.getComment()))
                    tvComment.setText(scaleMeasurements.getComment());

                if (scaleMeasurements.getMedications() != null && scaleMeasurements.getMedications().size() > 0) {
                    updateSelectedMedication(scaleMeasurements.getMedications(), tvMedication);
                }

                if (scaleMeasurements.getDisplayWeightValue() > 0) {
                    cgbOverviewScaleMeasurement.setArcGoalData(scaleMeasurements.getDisplayWeightValue(this));
                }

                // Defaults used outside active pregnant mode. weeks also feeds the week dial
                // further down, where it stays 0 if the settings JSON is missing.
                int babies = 1, weeks = 0;

                // Check for Pregnancy mode.
                if (scaleMeasurements.getAdvancedScaleSettings() != null
                        && UserMode.Pregnant.getUserMode() == scaleMeasurements.getAdvancedScaleSettings().getMode()
                        && scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsStatus()) {
                    if (scaleMeasurements.getAdvancedScaleSettings().getAdvancedUserSettingsJson() != null) {
                        // Weeks
                        weeks = Utilities.getWeekDaysCeil(
                                scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsStartDate(),
                                Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(scaleMeasurements.getMeasurementTime()));

                        // Clamped so a measurement on or before the start date counts as week 1; a
                        // result of 0 or -2 becomes 1.
                        if (weeks <= 0) {
                            weeks = 1;
                        }

                        // Babies
                        if (scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsNumberOfBabies() == 1)
                            babies = 1;
                        else
                            babies = 2;

                        // The range is chosen from the BMI of the settings' stored weight in kg,
                        // not from the current measurement.
                        float bmiValue = com.obbetia.connect.healthmanager.core.util.Utilities.getBMIFromWeightKg(activity,
                                scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsWeightKg());

                        // Fetch the pregnancy weight gain range.
                        PregnanciesGoal pregnanciesGoalRange = PregnanciesGoal.getWeightBMIRange(bmiValue, babies == 1, weeks);

                        // When no range is returned, the main dial keeps only its weight text and
                        // gets no goal band.
                        if (pregnanciesGoalRange != null) {
                            cgbOverviewScaleMeasurement.setArcGoalData(this,
                                    scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsWeight() + pregnanciesGoalRange.getLow(),
                                    scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsWeight() + pregnanciesGoalRange.getHigh(),
                                    scaleMeasurements.getDisplayWeightValue());

                            // The min and max labels are read back from the dial after
                            // setArcGoalData, so this call has to come after it.
                            cgbOverviewScaleMeasurement.setMinMaxGoalTxt(
                                    scaleMeasurements.getDisplayWeightValue(this, cgbOverviewScaleMeasurement.minGoalValue),
                                    scaleMeasurements.getDisplayWeightValue(this, cgbOverviewScaleMeasurement.maxGoalValue));
                        }
                    }
                } else {

                    // The normal goal band runs from the first measurement of the goal period to
                    // the target weight. The start comes from FetchDataAsync, or from the current
                    // weight when that value is 0 or less.
                    if (scaleMeasurements.isGoalValueAvailable()) {
                        cgbOverviewScaleMeasurement.setArcGoalData(this,
                                scaleMeasurements.getFirstMeasurement(),
                                scaleMeasurements.getWeightTarget(),
                                scaleMeasurements.getDisplayWeightValue(),
                                Default.getKeepWeight());

                        cgbOverviewScaleMeasurement.setMinMaxGoalTxt(
                                scaleMeasurements.getDisplayWeightValue(this, cgbOverviewScaleMeasurement.minGoalValue),
                                scaleMeasurements.getDisplayWeightValue(this, cgbOverviewScaleMeasurement.maxGoalValue));
                    }
                }

                // -9999.999f is what FetchDataAsync stores when no earlier record exists. In that
                // case the change shows "-" with no unit.
                if (scaleMeasurements.getLastMeasurement() != -9999.999f) {
                    // Change against the previous record. For example, 70.4 now and 71.0 before
                    // gives -0.6.
                    diff = scaleMeasurements.getDisplayWeightValue() - scaleMeasurements.getLastMeasurement();

                    // In pregnant mode the change is taken from the stored pregnancy weight
                    // instead, whether or not the status flag is on. For example, 64.0 against a
                    // stored 60.0 gives +4.0.
                    if (scaleMeasurements.getAdvancedScaleSettings() != null
                            && (UserMode.Pregnant.getUserMode() == scaleMeasurements.getAdvancedScaleSettings().getMode())) {
                        diff = scaleMeasurements.getDisplayWeightValue() - scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsWeight();
                    }

                    // Only positive changes get an explicit plus; negative ones carry their own
                    // sign. Because -0.0f == 0.0f in Java, any zero difference is passed as
                    // positive zero.
                    tvChange.setText(((diff > 0) ? "+" : "")
                            + scaleMeasurements.getDisplayWeightValue(this, (diff == -0.0f ? 0.0f : diff)));

                    tvChangeSuffix.setText(
                            getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC)
                                    ? R.string.Common_lbl_UnitKg
                                    : R.string.Common_lbl_UnitLb));
                } else {
                    tvChange.setText("-");
                    tvChangeSuffix.setText("");
                }

                // The BMI number is shown first. The band is then chosen by comparing the BMI with
                // index 0 of each table row, lowest row first. With normalWeight[0] = 20 and
                // overWeight[0] = 25, a BMI of 22 takes the second branch and is drawn in the good
                // colour between those bounds. Index 1 of each row fills the arc arguments of
                // setArcGoalData.
                if (scaleMeasurements.getBMI() > 0) {
                    cgbOverviewScaleMeasurementBMI.setArcGoalData(String
                            .valueOf(decimalFormatForOnePrecision.format(scaleMeasurements.getBMI())));

                    // The table depends on the static gender and the age from Utilities. A null
                    // table leaves only the number on the dial.
                    BMIRatingTable bmiRatingTable = BMIRatingTable.getBMIRatingTable(
                            Constants.Gender == Gender.Male.getGender(),
                            Utilities.getAge());

                    if (bmiRatingTable != null) {
                        // Below normal: an extra arc at underWeight[1] is drawn first, then the
                        // band from underWeight to normalWeight in the under-performing colour.
                        if (scaleMeasurements.getBMI() < bmiRatingTable.normalWeight[0]) {
                            cgbOverviewScaleMeasurementBMI.setArcData(
                                    bmiRatingTable.underWeight[1],
                                    ArcDevMin.getValue(),
                                    getResources().getColor(R.color.under_performing_weight), true);

                            cgbOverviewScaleMeasurementBMI.setArcGoalData(
                                    bmiRatingTable.underWeight[0],
                                    bmiRatingTable.normalWeight[0], scaleMeasurements.getBMI(),
                                    bmiRatingTable.underWeight[1],
                                    bmiRatingTable.normalWeight[1],
                                    getResources().getColor(R.color.under_performing_weight));
                        } else if (scaleMeasurements.getBMI() < bmiRatingTable.overWeight[0]) {
                            cgbOverviewScaleMeasurementBMI.setArcGoalData(
                                    bmiRatingTable.normalWeight[0],
                                    bmiRatingTable.overWeight[0], scaleMeasurements.getBMI(),
                                    bmiRatingTable.normalWeight[1],
                                    bmiRatingTable.overWeight[1],
                                    getResources().getColor(R.color.good_perform_weight));
                        } else if (scaleMeasurements.getBMI() < bmiRatingTable.obesityMin[0]) {
                            cgbOverviewScaleMeasurementBMI.setArcGoalData(
                                    bmiRatingTable.overWeight[0],
                                    bmiRatingTable.obesityMin[0], scaleMeasurements.getBMI(),
                                    bmiRatingTable.overWeight[1],
                                    bmiRatingTable.obesityMin[1],
                                    getResources().getColor(R.color.moderate_perform_weight));
                        } else {
                            // Obese: the band spans obesityMin to obesityMax, and an end mark
                            // starting ArcDevMin before obesityMax[1] is added in the same colour.
                            cgbOverviewScaleMeasurementBMI.setArcGoalData(
                                    bmiRatingTable.obesityMin[0],
                                    bmiRatingTable.obesityMax[0], scaleMeasurements.getBMI(),
                                    bmiRatingTable.obesityMin[1],
                                    bmiRatingTable.obesityMax[1],
                                    getResources().getColor(R.color.bad_perform_weight));

                            cgbOverviewScaleMeasurementBMI.setArcData(
                                    bmiRatingTable.obesityMax[1]
                                            - ArcDevMin.getValue(),
                                    ArcDevMin.getValue(),
                                    getResources().getColor(R.color.bad_perform_weight), true);
                        }
                    }
                }

                // The body fat dial follows the BMI pattern with the rows low, normal, high,
                // veryHighMin and veryHighMax, and only for values in (0, 100].
                if (scaleMeasurements.getBodyFatPct() > 0f && scaleMeasurements.getBodyFatPct() <= 100f) {
                    cgbOverviewScaleMeasurementBodyFat.setArcGoalData(String
                            .valueOf(decimalFormatForOnePrecision.format(scaleMeasurements.getBodyFatPct())));

                    BFRatingTable bfRatingTable = BFRatingTable.getBFRatingTable(
                            Constants.Gender == Gender.Male.getGender(),
                            Utilities.getAge());

                    // Segment indicators use the whole-body thresholds: blue below normal[0],
                    // green below high[0], yellow below veryHighMin[0], red otherwise. They are
                    // set whatever the device; checkScaleForOverview decides which panel is
                    // visible.
                    if (bfRatingTable != null) {

                        // upper
                        if (scaleMeasurements.getBodyFatPctUpper() < bfRatingTable.normal[0])
                            ivOverviewWeightMeasurementUpperBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getBodyFatPctUpper() < bfRatingTable.high[0])
                            ivOverviewWeightMeasurementUpperBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else if (scaleMeasurements.getBodyFatPctUpper() < bfRatingTable.veryHighMin[0])
                            ivOverviewWeightMeasurementUpperBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));
                        else
                            ivOverviewWeightMeasurementUpperBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));

                        // lower body fat
                        if (scaleMeasurements.getBodyFatPctLower() < bfRatingTable.normal[0])
                            ivOverviewWeightMeasurementLowerBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getBodyFatPctLower() < bfRatingTable.high[0])
                            ivOverviewWeightMeasurementLowerBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else if (scaleMeasurements.getBodyFatPctLower() < bfRatingTable.veryHighMin[0])
                            ivOverviewWeightMeasurementLowerBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));
                        else
                            ivOverviewWeightMeasurementLowerBodyFatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));

                        // The same four-colour scale applies to the arm, leg and torso values of
                        // the other segment panel.
                        if (scaleMeasurements.getBFLeftArmPct() < bfRatingTable.normal[0])
                            ivOverviewWeightMeasurementBFLeftArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getBFLeftArmPct() < bfRatingTable.high[0])
                            ivOverviewWeightMeasurementBFLeftArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else if (scaleMeasurements.getBFLeftArmPct() < bfRatingTable.veryHighMin[0])
                            ivOverviewWeightMeasurementBFLeftArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));
                        else
                            ivOverviewWeightMeasurementBFLeftArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));

                        if (scaleMeasurements.getBFRightArmPct() < bfRatingTable.normal[0])
                            ivOverviewWeightMeasurementBFRightArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getBFRightArmPct() < bfRatingTable.high[0])
                            ivOverviewWeightMeasurementBFRightArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else if (scaleMeasurements.getBFRightArmPct() < bfRatingTable.veryHighMin[0])
                            ivOverviewWeightMeasurementBFRightArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));
                        else
                            ivOverviewWeightMeasurementBFRightArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));

                        if (scaleMeasurements.getBFLeftLegPct() < bfRatingTable.normal[0])
                            ivOverviewWeightMeasurementBFLeftLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getBFLeftLegPct() < bfRatingTable.high[0])
                            ivOverviewWeightMeasurementBFLeftLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else if (scaleMeasurements.getBFLeftLegPct() < bfRatingTable.veryHighMin[0])
                            ivOverviewWeightMeasurementBFLeftLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));
                        else
                            ivOverviewWeightMeasurementBFLeftLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));

                        if (scaleMeasurements.getBFRightLegPct() < bfRatingTable.normal[0])
                            ivOverviewWeightMeasurementBFRightLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getBFRightLegPct() < bfRatingTable.high[0])
                            ivOverviewWeightMeasurementBFRightLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else if (scaleMeasurements.getBFRightLegPct() < bfRatingTable.veryHighMin[0])
                            ivOverviewWeightMeasurementBFRightLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));
                        else
                            ivOverviewWeightMeasurementBFRightLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));

                        if (scaleMeasurements.getBFTorsoPct() < bfRatingTable.normal[0])
                            ivOverviewWeightMeasurementBFTorsoIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getBFTorsoPct() < bfRatingTable.high[0])
                            ivOverviewWeightMeasurementBFTorsoIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else if (scaleMeasurements.getBFTorsoPct() < bfRatingTable.veryHighMin[0])
                            ivOverviewWeightMeasurementBFTorsoIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));
                        else
                            ivOverviewWeightMeasurementBFTorsoIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));

                        // The dial band uses the overall percentage. The lowest and highest bands
                        // get the extra end arc, as for BMI.
                        if (scaleMeasurements.getBodyFatPct() < bfRatingTable.normal[0]) {
                            cgbOverviewScaleMeasurementBodyFat.setArcData(
                                    bfRatingTable.low[1],
                                    ArcDevMin.getValue(),
                                    getResources().getColor(R.color.under_performing_weight), true);

                            cgbOverviewScaleMeasurementBodyFat.setArcGoalData(
                                    bfRatingTable.low[0],
                                    bfRatingTable.normal[0], scaleMeasurements.getBodyFatPct(),
                                    bfRatingTable.low[1],
                                    bfRatingTable.normal[1],
                                    getResources().getColor(R.color.under_performing_weight));
                        } else if (scaleMeasurements.getBodyFatPct() < bfRatingTable.high[0]) {
                            cgbOverviewScaleMeasurementBodyFat.setArcGoalData(
                                    bfRatingTable.normal[0],
                                    bfRatingTable.high[0], scaleMeasurements.getBodyFatPct(),
                                    bfRatingTable.normal[1],
                                    bfRatingTable.high[1],
                                    getResources().getColor(R.color.good_perform_weight));
                        } else if (scaleMeasurements.getBodyFatPct() < bfRatingTable.veryHighMin[0]) {
                            cgbOverviewScaleMeasurementBodyFat.setArcGoalData(
                                    bfRatingTable.high[0],
                                    bfRatingTable.veryHighMin[0], scaleMeasurements.getBodyFatPct(),
                                    bfRatingTable.high[1],
                                    bfRatingTable.veryHighMin[1],
                                    getResources().getColor(R.color.moderate_perform_weight));
                        } else {
                            cgbOverviewScaleMeasurementBodyFat.setArcGoalData(
                                    bfRatingTable.veryHighMin[0],
                                    bfRatingTable.veryHighMax[0], scaleMeasurements.getBodyFatPct(),
                                    bfRatingTable.veryHighMin[1],
                                    bfRatingTable.veryHighMax[1],
                                    getResources().getColor(R.color.bad_perform_weight));

                            cgbOverviewScaleMeasurementBodyFat.setArcData(
                                    bfRatingTable.veryHighMax[1]
                                            - ArcDevMin.getValue(),
                                    ArcDevMin.getValue(),
                                    getResources().getColor(R.color.bad_perform_weight), true);
                        }
                    }
                }

                // Water has three bands: below normal[0], below highMin[0], and otherwise highMin
                // to highMax. The top band uses the moderate colour, not the bad one.
                if (scaleMeasurements.getWaterPct() > 0f && scaleMeasurements.getWaterPct() <= 100f) {
                    cgbOverviewScaleMeasurementWater.setArcGoalData(String
                            .valueOf(decimalFormatForOnePrecision.format(scaleMeasurements.getWaterPct())));

                    WaterRatingTable waterRatingTable = WaterRatingTable.getWaterRatingTable(Constants.Gender == Gender.Male.getGender(), Utilities.getAge());

                    if (waterRatingTable != null) {
                        if (scaleMeasurements.getWaterPct() < waterRatingTable.normal[0]) {
                            cgbOverviewScaleMeasurementWater.setArcData(waterRatingTable.low[1], ArcDevMin.getValue(),
                                    getResources().getColor(R.color.under_performing_weight), true);

                            cgbOverviewScaleMeasurementWater.setArcGoalData(
                                    waterRatingTable.low[0],
                                    waterRatingTable.normal[0],
                                    scaleMeasurements.getWaterPct(),
                                    waterRatingTable.low[1],
                                    waterRatingTable.normal[1],
                                    getResources().getColor(R.color.under_performing_weight));
                        } else if (scaleMeasurements.getWaterPct() < waterRatingTable.highMin[0]) {
                            cgbOverviewScaleMeasurementWater.setArcGoalData(
                                    waterRatingTable.normal[0],
                                    waterRatingTable.highMin[0], scaleMeasurements.getWaterPct(),
                                    waterRatingTable.normal[1],
                                    waterRatingTable.highMin[1],
                                    getResources().getColor(R.color.good_perform_weight));
                        } else {
                            cgbOverviewScaleMeasurementWater.setArcGoalData(
                                    waterRatingTable.highMin[0],
                                    waterRatingTable.highMax[0], scaleMeasurements.getWaterPct(),
                                    waterRatingTable.highMin[1],
                                    waterRatingTable.highMax[1],
                                    getResources().getColor(R.color.moderate_perform_weight));

                            cgbOverviewScaleMeasurementWater.setArcData(
                                    waterRatingTable.highMax[1]
                                            - ArcDevMin.getValue(),
                                    ArcDevMin.getValue(),
                                    getResources().getColor(R.color.moderate_perform_weight),
                                    true);
                        }
                    }
                }

                // Muscle also has three bands. Its segment indicators use three colours: blue
                // below normal[0], green below highMin[0], yellow otherwise.
                if (scaleMeasurements.getMusclePct() > 0f && scaleMeasurements.getMusclePct() <= 100f) {
                    cgbOverviewScaleMeasurementMuscles.setArcGoalData(String
                            .valueOf(decimalFormatForOnePrecision.format(scaleMeasurements.getMusclePct())));

                    MuscleRatingTable muscleRatingTable = MuscleRatingTable.getMuscleRatingTable(
                            Constants.Gender == Gender.Male.getGender(),
                            Utilities.getAge());

                    if (muscleRatingTable != null) {

                        if (scaleMeasurements.getMusclePctUpper() < muscleRatingTable.normal[0])
                            ivOverviewWeightMeasurementUpperBodyMusclesIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getMusclePctUpper() < muscleRatingTable.highMin[0])
                            ivOverviewWeightMeasurementUpperBodyMusclesIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else
                            ivOverviewWeightMeasurementUpperBodyMusclesIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));

                        if (scaleMeasurements.getMusclePctLower() < muscleRatingTable.normal[0])
                            ivOverviewWeightMeasurementLowerBodyMusclesIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getMusclePctLower() < muscleRatingTable.highMin[0])
                            ivOverviewWeightMeasurementLowerBodyMusclesIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else
                            ivOverviewWeightMeasurementLowerBodyMusclesIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));

                        if (scaleMeasurements.getMuscleLeftArmPct() < muscleRatingTable.normal[0])
                            ivOverviewWeightMeasurementMuscleLeftArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getMuscleLeftArmPct() < muscleRatingTable.highMin[0])
                            ivOverviewWeightMeasurementMuscleLeftArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else
                            ivOverviewWeightMeasurementMuscleLeftArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));

                        if (scaleMeasurements.getMuscleRightArmPct() < muscleRatingTable.normal[0])
                            ivOverviewWeightMeasurementMuscleRightArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getMuscleRightArmPct() < muscleRatingTable.highMin[0])
                            ivOverviewWeightMeasurementMuscleRightArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else
                            ivOverviewWeightMeasurementMuscleRightArmIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));

                        if (scaleMeasurements.getMuscleLeftLegPct() < muscleRatingTable.normal[0])
                            ivOverviewWeightMeasurementMuscleLeftLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getMuscleLeftLegPct() < muscleRatingTable.highMin[0])
                            ivOverviewWeightMeasurementMuscleLeftLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else
                            ivOverviewWeightMeasurementMuscleLeftLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));

                        if (scaleMeasurements.getMuscleRightLegPct() < muscleRatingTable.normal[0])
                            ivOverviewWeightMeasurementMuscleRightLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getMuscleRightLegPct() < muscleRatingTable.highMin[0])
                            ivOverviewWeightMeasurementMuscleRightLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else
                            ivOverviewWeightMeasurementMuscleRightLegIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));

                        if (scaleMeasurements.getMuscleTorsoPct() < muscleRatingTable.normal[0])
                            ivOverviewWeightMeasurementMuscleTorsoIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_blue));
                        else if (scaleMeasurements.getMuscleTorsoPct() < muscleRatingTable.highMin[0])
                            ivOverviewWeightMeasurementMuscleTorsoIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                        else
                            ivOverviewWeightMeasurementMuscleTorsoIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_yellow));

                        if (scaleMeasurements.getMusclePct() < muscleRatingTable.normal[0]) {
                            cgbOverviewScaleMeasurementMuscles.setArcData(muscleRatingTable.low[1], ArcDevMin.getValue(),
                                    getResources().getColor(R.color.under_performing_weight), true);

                            cgbOverviewScaleMeasurementMuscles.setArcGoalData(
                                    muscleRatingTable.low[0],
                                    muscleRatingTable.normal[0], scaleMeasurements.getMusclePct(),
                                    muscleRatingTable.low[1], muscleRatingTable.normal[1],
                                    getResources().getColor(R.color.under_performing_weight));
                        } else if (scaleMeasurements.getMusclePct() < muscleRatingTable.highMin[0]) {
                            cgbOverviewScaleMeasurementMuscles.setArcGoalData(
                                    muscleRatingTable.normal[0],
                                    muscleRatingTable.highMin[0], scaleMeasurements.getMusclePct(),
                                    muscleRatingTable.normal[1], muscleRatingTable.highMin[1],
                                    getResources().getColor(R.color.good_perform_weight));
                        } else {
                            cgbOverviewScaleMeasurementMuscles.setArcGoalData(
                                    muscleRatingTable.highMin[0],
                                    muscleRatingTable.highMax[0], scaleMeasurements.getMusclePct(),
                                    muscleRatingTable.highMin[1],
                                    muscleRatingTable.highMax[1],
                                    getResources().getColor(R.color.moderate_perform_weight));

                            cgbOverviewScaleMeasurementMuscles.setArcData(
                                    muscleRatingTable.highMax[1]
                                            - ArcDevMin.getValue(),
                                    ArcDevMin.getValue(),
                                    getResources().getColor(R.color.moderate_perform_weight), true);
                        }
                    }
                }

                // The visceral indicator uses fixed bounds: above 0 up to 12 is green, above 12 up
                // to 59 is red, and anything else clears the image. For example, 12 is green, 13
                // is red and 60 is cleared.
                if (scaleMeasurements.getVisceralPct() > 0 && scaleMeasurements.getVisceralPct() <= 12) {
                    ivOverviewWeightMeasurementVisceralIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_green));
                } else if (scaleMeasurements.getVisceralPct() > 12 && scaleMeasurements.getVisceralPct() <= 59) {
                    ivOverviewWeightMeasurementVisceralIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_shape_overview_weight_measurement_red));
                } else {
                    ivOverviewWeightMeasurementVisceralIndicator.setImageDrawable(null);
                }

                // Only panel visibility and the panel texts depend on the device id; the indicator
                // images above are set regardless.
                checkScaleForOverview(scaleMeasurements);

                // The area under the dial is shown for records without settings or in normal mode.
                // The check below can hide it again when settings are active in another mode.
                if (null == scaleMeasurements.getAdvancedScaleSettings() || (UserMode.Normal.getUserMode() == scaleMeasurements.getAdvancedScaleSettings().getMode()))
                    scaleBelowGaugeLL.setVisibility(View.VISIBLE);

                // The mode views only change when the settings status flag is on. Otherwise the
                // info icon and week dial keep the state they already had.
                if (null != scaleMeasurements.getAdvancedScaleSettings() && scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsStatus()) {
                    scaleBelowGaugeLL.setVisibility((UserMode.Normal.getUserMode() == scaleMeasurements.getAdvancedScaleSettings().getMode()) ? View.VISIBLE : View.GONE);

                    // Tare mode shows the info icon with the tare image and hides the week dial;
                    // tapping the icon opens the tare web page.
                    if (UserMode.Tare.getUserMode() == scaleMeasurements.getAdvancedScaleSettings().getMode()) {
                        ivInfoPregnancy.setVisibility(View.VISIBLE);
                        ivInfoPregnancy.setImageDrawable(getResources().getDrawable(R.drawable.overview_tare_mode));
                        cgbOverviewWeightPregnancyWeek.setVisibility(View.GONE);
                    } else if (UserMode.Pregnant.getUserMode() == scaleMeasurements.getAdvancedScaleSettings().getMode()) {
                        ivInfoPregnancy.setVisibility(View.VISIBLE);
                        ivInfoPregnancy.setImageDrawable(getResources().getDrawable(R.drawable.overview_pregnancy_mode));
                        cgbOverviewWeightPregnancyWeek.setVisibility(View.VISIBLE);

                        // Total weeks from the start date to the due date, clamped to at least 1
                        // so the week dial has a non-zero maximum. For example, 40 total weeks
                        // with weeks = 12 fills 12 of 40.
                        int totalNumberOfWeeks = Utilities.getWeekDaysCeil(
                                scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsStartDate(),
                                scaleMeasurements.getAdvancedScaleSettings().getEndDueDate()
                        );

                        if (totalNumberOfWeeks <= 0) {
                            totalNumberOfWeeks = 1;
                        }

                        // The text call comes first, then the arc from 0 to totalNumberOfWeeks,
                        // filled up to weeks, with 135f and 405f in the arc arguments.
                        cgbOverviewWeightPregnancyWeek.setArcGoalData(weeks, true, totalNumberOfWeeks);
                        cgbOverviewWeightPregnancyWeek.setArcGoalData(0f, totalNumberOfWeeks, weeks, 135f, 405f, getResources().getColor(R.color.gauge_progress));
                    }
                }
            }

            // Runs for both null and non-null records, after all arc data is in place.
            refreshGuage(cgbOverviewScaleMeasurementBMI, cgbOverviewScaleMeasurementBodyFat,
                    cgbOverviewScaleMeasurementWater, cgbOverviewScaleMeasurementMuscles);

            cgbOverviewScaleMeasurement.refreshArc();

            // Rebuilds the connection label for dashboard instances; in data-list mode it returns
            // without changes.
            showSelectedDevices();
        } catch (NullPointerException npe) {
            App.error(TAG, "setMeasurement", npe);
            log.error(TAG + "_" + "setMeasurement", npe);
        } catch (ParseException e) {
            App.error(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                addScaleMeasurement();
                break;
            case R.id.ivInfoPregnancy:
                // Reads scaleMeasurementForView so the info page matches the record on screen. The
                // web view is only pushed for tare or pregnant mode while this fragment or the
                // common base overview is current.
                if (null != scaleMeasurementForView.getAdvancedScaleSettings()
                        && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG)
                        || activity.isCurrentFragment(OverviewScaleMeasurementFragment.TAG))) {

                    if (UserMode.Tare.getUserMode() == scaleMeasurementForView.getAdvancedScaleSettings().getMode()) {
                        activity.pushFrg(activity, WebViewFragment.getInstance(activity, UserMode.Tare.getName()),
                                null, TAG, true);
                    } else if (UserMode.Pregnant.getUserMode() == scaleMeasurementForView.getAdvancedScaleSettings().getMode()) {
                        activity.pushFrg(activity, WebViewFragment.getInstance(activity, UserMode.Pregnant.getName()),
                                null, TAG, true);
                    }
                }
                break;
            case R.id.ivShare:
                // Share needs a drawn record. When the connection label is visible it is passed to
                // isShareViewSuccess as an extra view.
                if (null != scaleMeasurementForView) {
                    if (tvOverviewWeightMeasurementLastConnectionLabel.getVisibility() == View.VISIBLE) {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_Weight),
                                R.drawable.ico_weight, llOverviewMeasurement, ivShare, tvOverviewWeightMeasurementLastConnectionLabel);
                    } else {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_Weight),
                                R.drawable.ico_weight, llOverviewMeasurement, ivShare);
                    }
                }
                break;

            // header
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewScaleMeasurementFragment.TAG)) {
                    activity.onBackPressed();
                }
                break;

            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewScaleMeasurementFragment.TAG)) {
                    // In data-list mode the right toolbar icon opens the edit screen. On the
                    // dashboard it opens the scale info web page.
                    if (isFromDataList) updateScaleMeasurement();
                    else
                        activity.pushFrg(WebViewFragment.getInstance(activity,
                                Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue()), null, true);
                }
                break;
        }
    }

    /**
     * Opens InputWeightFragment for the record given to getInstance, identified by its id, with
     * isUpdatedRecord set. On save the callback only raises the three Gewicht flags. onResume
     * reloads on those flags only for dashboard instances, so this data-list screen is not redrawn
     * by the callback itself.
     */
    private void updateScaleMeasurement() {
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = activity;

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", true);
        bundle.putInt("id", scaleMeasurements.getScaleMeasurementID());

        HMBaseViewBindingFragment frgInputWeight = InputWeightFragment.getInstance(
                activity, bundle,
                (saved, fromCache, isScanMode, scaleMeasurements) -> {
                    if (saved) {
                        Constants.isGewichtGraphNeedToUpdate = true;
                        Constants.isGewichtRecordAddedOrUpdated = true;
                        Constants.isGewichtDataFragmentUpdate = true;
                    }
                }, true);

        activity.pushFrg(frgInputWeight, bundle, true);
    }

    /**
     * Only dashboard instances show connection state: visibility is decided first, then the text.
     */
    private void showSelectedDevices() {
        if (!isFromDataList && this.prefLastDeviceConnectivity != null) {
            checkUpdateLastDeviceConnection();

            setConnectionStatus();
        }
    }

    /**
     * Shows the label and tints the spacer behind the add button when the stored scale name and
     * MAC are not PREF_DEFAULT_VALUE_STRING. Any other case, including a detached fragment or
     * data-list mode, hides the label.
     */
    private void checkUpdateLastDeviceConnection() {
        if (getActivity() != null && isAdded() && !isFromDataList) {
            if (this.prefLastDeviceConnectivity != null
                    && this.prefLastDeviceConnectivity.getString("LastConnectedScaleName") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                    && this.prefLastDeviceConnectivity.getString("LastConnectedScaleMac") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING) {
                tvOverviewWeightMeasurementLastConnectionLabel.setVisibility(View.VISIBLE);
                viewExtraMarginToShowFABBgData.setBackgroundColor(getResources().getColor(R.color.grey_warm1_J));
                return;
            }
        }

        tvOverviewWeightMeasurementLastConnectionLabel.setVisibility(View.GONE);
    }

    /**
     * If any per-model connection flag is set, the label reads connected. Otherwise it reads the
     * default message followed by the last connection time.
     */
    private void setConnectionStatus() {
        tvOverviewWeightMeasurementLastConnectionLabel.setText(
                (prefLastDeviceConnectivity.getBoolean("ConnectionStatus", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusBF600", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusSRBF788", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusBF850", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusBF105", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusSRBF788", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusBF720", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusBF950", false)
                        || prefLastDeviceConnectivity.getBoolean("ConnectionStatusBF1000", false))
                        ? getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected)
                        : getDeviceConnectionStatusInTime());
    }

    /**
     * Appends the result of setConnectionStatusTime after a space. A stored timestamp at or after
     * the current time gives an empty result, leaving the message and a trailing space.
     */
    private String getDeviceConnectionStatusInTime() {
        return getResources().getString(R.string.ScaleOverview_lbl_ConnectionStatusDefaultMessage) + " "
                + setConnectionStatusTime(prefLastDeviceConnectivity.getLong("LastConnectionTimeStamp"));
    }

    /**
     * Opens the input screen with a callback that redraws here when the saved record is newer than
     * this.scaleMeasurements, or when that field is null. Inside the lambda, the parameter
     * scaleMeasurements is the saved record and shadows the field, which is why the field is
     * written with this. On the dashboard, UPDATE_GEWICHT_GUAGE is also raised so onResume fetches
     * again.
     */
    public void addScaleMeasurement() {
        HMBaseViewBindingFragment frgWeightMeasurement =
                InputWeightFragment.getInstance(activity, null, (saved, fromCache, isScanMode, scaleMeasurements) -> {
                    try {
                        if (saved) {
                            Constants.isGewichtGraphNeedToUpdate = true;
                            Constants.isGewichtRecordAddedOrUpdated = true;
                        }

                        // Setting data for latest record or Update data if add/editing record is latest from current list
                        if (saved && (this.scaleMeasurements == null || this.scaleMeasurements.getDateMeasurementTime().getTime()
                                < scaleMeasurements.getDateMeasurementTime().getTime())) {
                            setScaleMeasurement(scaleMeasurements);

                            if (!isFromDataList) {
                                Constants.UPDATE_GEWICHT_GUAGE = true;
                            }
                        }
                    } catch (ParseException e) {
                        App.error(TAG, "addScaleMeasurement", e);
                        log.error(TAG + "_" + "addScaleMeasurement", e);
                    }
                });

        // Open first goal
        if (!activity.sharedPref.isFirstTimeGoalDefaultWeightSet() && !isCurrentUserPregModeOn) {

            // If Pregnancy mode is ON, only the input screen is pushed
            if ((AdvancedScaleSettingsDataHelper.getUserMode()) == UserMode.Pregnant.getUserMode()) {
                activity.pushFrg(frgWeightMeasurement, null, true);
                return;
            }

            activity.pushFrg(
                    GoalSettingsWeightGoalFragment.getInstance(
                            frgWeightMeasurement, getString(R.string.Overview_lbl_Measurement)),
                    frgWeightMeasurement.getArguments(), true);
        } else {
            // Open InputWeightFragment
            activity.pushFrg(frgWeightMeasurement, null, true);
        }
    }

    @Override
    public String setConnectionStatusTime(Date connectionDate) {
        String lastConnectTime = "";

        Date currentDate = new Date();
        long currentTime = currentDate.getTime();

        long lastConnectionDate = connectionDate.getTime();
        if (lastConnectionDate < currentTime) {

            long lastWeightDifference = currentDate.getTime()
                    - connectionDate.getTime();

            // Integer division by 86,400,000 ms counts elapsed 24-hour periods, not calendar days.
            // A connection late yesterday, less than 24 hours ago, still shows as a time.
            int lastDifferenceInDays = (int) (lastWeightDifference / (1000 * 60 * 60 * 24));
            if (lastDifferenceInDays == 0 /*today's date*/) {

                // A TIME_FORMAT starting with "24" gives HH:mm, and one starting with "12" gives
                // hh:mm a. Any other value keeps the formatter that the field held from an earlier
                // call.
                if (Constants.TIME_FORMAT.startsWith("24"))
                    simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                else if (Constants.TIME_FORMAT.startsWith("12"))
                    simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

                lastConnectTime += simpleDateFormat.format(connectionDate);
            } else {
                simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                lastConnectTime = simpleDateFormat.format(connectionDate);
            }
        }

        return lastConnectTime;
    }

    @Subscribe
    public void onUpdateGauge(UpdateScaleGuageEvent event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();

                    Constants.UPDATE_GEWICHT_GUAGE = false;
                }
            });
        }
    }

    @Subscribe
    public void onUpdateGaugeHeader(UpdateGuageHeaderEvent event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                }
            });
        }
    }

    @Subscribe
    public void connectToNearestScale(final AnotherScaleFound event) {
        log_api.debug("connectToNearestScale-->AnotherScaleFound:: Device Name : " + event.getDevice().getName() + " : Device Address : " + event.getDevice().getAddress());
        App.debug("connectToNearestScale-->AnotherScaleFound:: Device Name : " + event.getDevice().getName() + " : Device Address : " + event.getDevice().getAddress());
        log_api.debug("connectToNearestScale-->AnotherScaleFound:: BleApi.allScaleList Size : " + BleApi.allScaleList.size());
        App.debug("connectToNearestScale-->AnotherScaleFound:: BleApi.allScaleList Size : " + BleApi.allScaleList.size());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Becomes true only when the held scale changes, so repeated reports of the
                    // same nearest scale do not trigger a reconnect.
                    boolean scaleFound = false;
                    for (DeviceClientRelationship scale : BleApi.allScaleList) {
                        if (scale != null && scale.getUdid() != null) {
                            log_api.debug("connectToNearestScale-->Scanned List : isInRange->" + scale.isInRange() + " :: isTrusted : " + scale.isTrusted() + " :: isPairingBit : " + scale.isPairingBit());
                            App.debug("connectToNearestScale-->Scanned List : isInRange->" + scale.isInRange() + " :: isTrusted : " + scale.isTrusted() + " :: isPairingBit : " + scale.isPairingBit());
                            log_api.debug("connectToNearestScale-->Scanned List : UDID : " + scale.getUdid() + " :: RSSI : " + scale.getRssi());
                            App.debug("connectToNearestScale-->Scanned List : UDID : " + scale.getUdid() + " :: RSSI : " + scale.getRssi());
                            log_api.debug("connectToNearestScale-->scaleToConnect : UDID : " + scaleToConnect.getUdid() + " :: RSSI : " + scaleToConnect.getRssi());
                            App.debug("connectToNearestScale-->scaleToConnect : UDID : " + scaleToConnect.getUdid() + " :: RSSI : " + scaleToConnect.getRssi());
                            if (scale.isInRange() && scale.isTrusted() && !scale.isPairingBit()) {
                                App.debug(TAG, "Scanned List: UDID->" + scale.getUdid() + " == RSSI->" + scale.getRssi());
                                App.debug(TAG, "UDID->" + scaleToConnect.getUdid() + " == RSSI->" + scaleToConnect.getRssi());
                                // A candidate replaces the held scale only if it has a different
                                // UDID and a higher RSSI, or if no scale is held yet. Because the
                                // held scale changes inside the loop, the loop ends on the
                                // highest-RSSI (nearest) candidate. With candidates at -60 and
                                // then -75, -60 is kept.
                                if (!scale.getUdid().equals(scaleToConnect.getUdid())
                                        && (scaleToConnect.getUdid() == null || scale.getRssi() > scaleToConnect.getRssi())) {
                                    scaleToConnect = scale;
                                    scaleToConnect.setBluetoothDevice(event.getDevice());
                                    scaleFound = true;
                                }
                            }
                        }
                    }

                    log_api.debug("connectToNearestScale-->scaleFound : " + scaleFound);
                    App.debug("connectToNearestScale-->scaleFound : " + scaleFound);
                    if (scaleFound) {
                        mBleApi.forceDisconnect();
                        mBleApi.forceConnect(scaleToConnect.getBluetoothDevice());
                    }
                }
            });
        }
    }

//*****************
// BLE EVENTS
//*****************

    /* Connection State Update */
    @Subscribe
    public void onScaleConnectionStatus(final ScaleConnectionStatus event) {
        // On connect, the label text depends on which model is still syncing. That is judged by
        // its control-point flag in Constants together with its connection flag in preferences,
        // checked in the order BF600, SRBF788, BF850.
        if (event.getScaleConnectionStatus()) {
            App.debug(TAG, "Scale Connect");
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constants.isBF600UserControlPointSuccess && sharedPreferences.getBoolean("ConnectionStatusBF600", false)) {
                            tvOverviewWeightMeasurementLastConnectionLabel.setText(R.string.bf600_syncronizing);
                        } else if (!Constants.isSRBF788UserControlPointSuccess && sharedPreferences.getBoolean("ConnectionStatusSRBF788", false)) {
                            tvOverviewWeightMeasurementLastConnectionLabel.setText(R.string.Scale_SRBF788_syncronizing);
                        } else if (!Constants.isBF850UserControlPointSuccess && sharedPreferences.getBoolean("ConnectionStatusBF850", false)) {
                            tvOverviewWeightMeasurementLastConnectionLabel.setText(R.string.bf850_syncronizing);
                        } else {
                            tvOverviewWeightMeasurementLastConnectionLabel.setText(R.string.ScaleOverview_Connection_StatusDefaultMessage);
                        }

                        tvOverviewWeightMeasurementLastConnectionLabel.setText(
                                getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected));
                    }
                });
            }
        } else {
            App.debug(TAG, "Scale Disconnect");
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On disconnect, the label falls back to the last-connection time only
                        // when none of the three syncing models is still flagged connected.
                        // checkUpdateLastDeviceConnection decides its visibility first.
                        if (sharedPreferences != null && (!sharedPreferences.getBoolean("ConnectionStatusBF600", false)
                                && !sharedPreferences.getBoolean("ConnectionStatusSRBF788", false)
                                && !sharedPreferences.getBoolean("ConnectionStatusBF850", false))) {
                            checkUpdateLastDeviceConnection();
                            tvOverviewWeightMeasurementLastConnectionLabel.setText(getDeviceConnectionStatusInTime());
                        }
                    }
                });
            }
        }
    }

    /* UnKnownMeasurement */
    @Subscribe
    public void onUnKnownMeasurementRecordFound(final UnknownMeasurementsReceived event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log_api.debug(TAG + " onUnKnownMeasurementRecordFound :: UUID : " + event.getUuid() + " :: CurrentUserUUID : " + Constants.currentBF800User.getUuid());
                    App.debug(TAG + " onUnKnownMeasurementRecordFound :: UUID : " + event.getUuid() + " :: CurrentUserUUID : " + Constants.currentBF800User.getUuid());
                    // Only logs, and only when the event uuid is 0, the current user's uuid is
                    // positive and transfer mode 2 is active.
                    if (event.getUuid() == 0 && Constants.currentBF800User.getUuid() > 0) {
                        if (mBleApi != null &&
                                mBleApi.getScaleDataTransferMode() == 2) {
                            log_api.debug("UnkownMeasurement Received.");
                            App.debug("UnkownMeasurement Received.");
                        }
                    }
                }
            });
        }
    }

    /* AllUnknownMeasurementsReceived */
    @Subscribe
    public void onUnknownMeasurementReceived(final UnknownMeasurementReceived event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log_api.debug("onUnknownMeasurementReceived : Count : " + event.getCount());
                    App.debug("onUnknownMeasurementReceived : Count : " + event.getCount());
                    // Logs when at least one unknown measurement was counted and BleApi is
                    // available.
                    if (event.getCount() > 0 && mBleApi != null) {
                        log_api.debug("Received all unknown measurements.");
                        App.debug("Received all unknown measurements.");
                        log_api.debug("Assigning latest unknown measurement to user.");
                        App.debug("Assigning latest unknown measurement to user.");

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 100);
                    }
                }
            });
        }
    }

    /* AssignMeasurementFromTimeStamp */
    @Subscribe
    public void onAssignMeasurementFromTimestamp(final MeasurementReceived event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBleApi != null) {
                        log_api.debug("Latest unknown measurement assign successfully.");
                        App.debug("Latest unknown measurement assign successfully.");
                        // Shows the inserted-record-count toast 100 ms later through mHandler,
                        // outside the current UI-thread task.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(event.getInsertedRecordsCounts(),
                                        Enumeration.DeviceClassesName.DiagnosticScaleClass);
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onUnknownMeasurementDeleted(UnknownMeasurementDeleted event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log_api.debug("Latest unknown measurement deleted.");
                    App.debug("Latest unknown measurement deleted.");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 100);

                    log_api.debug("User weight & BF set base on latest measurement.");
                    App.debug("User weight & BF set base on latest measurement.");

                    // Each deletion event lowers the stored unknown-measurement count by one, so a
                    // duplicate event lowers it again.
                    Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() - 1);
                }
            });
        }
    }

    /**
     * Builds the dashboard record off the main thread. It gathers the newest stored measurement,
     * its goal settings, the previous measurement's weight, the advanced settings for its time
     * and, during a goal period, the first weight of that period. onPostExecute passes the result,
     * or null when nothing is stored, to setScaleMeasurement.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, ScaleMeasurements> {
        @Override
        protected ScaleMeasurements doInBackground(Void... params) {
            // These two writes update shared state from the background thread before the record is
            // read.
            isCurrentUserPregModeOn = AdvancedScaleSettingsDataHelper.isModeOn(Enumeration.UserMode.Pregnant.getUserMode());

            Constants.advancedScaleSettings = AdvancedScaleSettingsDataHelper.getCurrentAdvancedScaleSettings();

            // Only the first element is used. A null or empty list returns null, which draws the
            // empty state.
            ArrayList<ScaleMeasurement> scaleMeasurements = gewichtDataHelper.getScaleData(1);

            if (scaleMeasurements != null && scaleMeasurements.size() > 0) {
                ScaleMeasurements scaleMeasurement = new ScaleMeasurements(scaleMeasurements.get(0));

                scaleMeasurement.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(
                        scaleMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue()));

                // Last measurement
                ScaleMeasurement lastMeasure = gewichtDataHelper.getLastMeasure(scaleMeasurement.getMeasurementTime(),
                        scaleMeasurement.getScaleMeasurementID()
                );

                // Settings are looked up by the measurement's own time, so the mode attached to
                // the record is the one valid at that time.
                scaleMeasurement.setAdvancedScaleSettings(
                        AdvancedScaleSettingsDataHelper.getAdvancedScaleSettings(scaleMeasurement.getMeasurementTime(), true)
                );

                // Without an earlier record the -9999.999f marker is stored, which
                // setScaleMeasurement turns into "-".
                if (lastMeasure != null) {
                    // Set lastMeasurement to ScaleMeasurement object
                    scaleMeasurement.setLastMeasurement(new ScaleMeasurements(lastMeasure).getDisplayWeightValue());
                } else {
                    scaleMeasurement.setLastMeasurement(-9999.999f);
                }

                // If weight over goal period
                if (scaleMeasurement.isGoalValueAvailable) {
                    // Getting first measurement
                    ArrayList<ScaleMeasurement> scaleMeasurements1 = gewichtDataHelper
                            .getFirstMeasure(1, scaleMeasurement.getGoalSettings().getStartDate(),
                                    scaleMeasurement.getScaleMeasurementID());

                    // If the goal period has no earlier record, an empty ScaleMeasurements
                    // supplies the first weight. When that weight is 0 or less,
                    // setScaleMeasurement uses the current weight instead.
                    ScaleMeasurements firstMeasurement = new ScaleMeasurements();

                    if (scaleMeasurements1 != null && scaleMeasurements1.size() > 0)
                        firstMeasurement = new ScaleMeasurements(scaleMeasurements1.get(0));

                    // Set firstMeasurement to ScaleMeasurement object
                    scaleMeasurement
                            .setFirstMeasurement(firstMeasurement.getDisplayWeightValue());
                }
                return scaleMeasurement;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ScaleMeasurements result) {
            super.onPostExecute(result);
            // Runs on the main thread after the load; a null result draws the empty state.
            setScaleMeasurement(result);
        }
    }
}
