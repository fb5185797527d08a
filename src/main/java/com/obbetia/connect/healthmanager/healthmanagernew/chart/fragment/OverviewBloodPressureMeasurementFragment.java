/*
 * Shows one blood pressure measurement as three gauges (systolic, diastolic, pulse), with its
 * date, time, rhythm and resting markers, comment and medication, and lets the user add, edit,
 * share or open averages for it. The getInstance methods set the fields directly, and loadData
 * either draws the given measurement or starts FetchDataAsync, whose result goes to
 * setMeasurement. isFromDataList picks between two modes: a detail view with an edit action and
 * comment/medication rows, or a dashboard view with the add button, device connection line and
 * Otto bus subscriptions. Static flags in Constants pass "data changed" signals between screens,
 * and onResume reads them to decide whether to reload.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceConnected;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceDisconnected;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureGuageEvent;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.HMCustomGaugeButton;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.BloodPressureDeviceConnected;
import com.dalnenor.bleapi.events.BloodPressureDeviceDisconnected;
import com.dalnenor.bleapi.events.ECGDeviceConnected;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One onClick switch handles both the views registered in addListeners and the toolbar back/info
 * ids.
 */
public class OverviewBloodPressureMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
	/**
	 * Used both as the logging tag and with isCurrentFragment, so toolbar clicks act only while
	 * this screen is on top.
	 */
	public static final String TAG = "OverviewBloodPressureMeasurementFragment";
	private Logger log = LoggerFactory.getLogger(OverviewBloodPressureMeasurementFragment.class);
	private DashboardActivity activity;
	/**
	 * Measurement supplied at creation. When null, loadData loads from the database instead, and
	 * addBPMeasurement accepts any saved record as the newest. updateBPMeasurement reads its ID,
	 * so detail mode needs it non-null.
	 */
	public BPMeasurement bpMeasurement;
	/**
	 * Measurement currently drawn, possibly null when no data exists. The average and share
	 * actions do nothing while it is null.
	 */
	public BPMeasurement bpMeasurementForView;
	/**
	 * Kept so a running fetch can be handed to destroyAsync before a new one starts and when the
	 * view is destroyed.
	 */
	private FetchDataAsync fetchDataAsync;

	private View viewExtraMarginToShowFABBgData;
    private RelativeLayout rlBPAverages;
    private HMButton btnBPAverages;
	private LinearLayout llOverviewMeasurement;
    private LinearLayout llOverviewBPMeasurementHSB;
    private LinearLayout llOverviewBPMeasurementIHB;
    private LinearLayout llOverviewBPMeasurementAF;
	private LinearLayout llCommentMedication;

	private FloatingActionButton fab;
	private HMImageView ivShare;
	private HMTextView tvOverviewBPMeasurementDate, tvOverviewBPMeasurementTime, tvBPDeviceLastConnectionStatus;
	private HMTextView tvCommentValue, tvMedicationValue;
    private HMImageView ivOverviewBPMeasurementHSB;
	private HMImageView ivOverviewBPMeasurementAverage;
	private ScrollView svOverview;

	private SimpleDateFormat sdfTime, sdfDate;
	private BlutDruckDataHelper blutDruckDataHelper;
	private DeviceDataHelper deviceDataHelper;
	/**
	 * True from getInstance so the first onResume does not repeat the load that loadData already
	 * started. onResume clears it.
	 */
	private boolean requireToLoadData;

	private HMSharedPreferences prefLastDeviceConnectivity;

	private boolean isFromDataList;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;

	private HMCustomGaugeButton cgbOverviewBPMeasurementSystole, cgbOverviewBPMeasurementDiastole, cgbOverviewBPMeasurementPulse; 

	/**
	 * Dashboard-style entry point: pager position 0 and no common overview fragment.
	 */
	public static OverviewBloodPressureMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, BPMeasurement bpMeasurement) {
		return getInstance(activity, isFromDataList, bpMeasurement, 0, null);
	}

	public static OverviewBloodPressureMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, BPMeasurement bpMeasurement, int posInDataListPager, final OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewBloodPressureMeasurementFragment frg = new OverviewBloodPressureMeasurementFragment();
		frg.activity = activity;
        frg.isFromDataList = isFromDataList;
        // Marks the first resume as one to skip, because loadData covers the initial display.
        frg.requireToLoadData = true;
        frg.bpMeasurement = bpMeasurement;
        frg.posInDataListPager = posInDataListPager;
        frg.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_overview_blood_pressure_measurement, container, false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    public void initVariables() {
		// Replaces the activity passed to getInstance with the one the fragment is actually
		// attached to.
		activity = (DashboardActivity) getActivity();
		sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
		// Time pattern used by BPMeasurement.getMeasurementTime in setMeasurement.
		sdfTime = getTimeFormatWithMeridian();

		blutDruckDataHelper = new BlutDruckDataHelper(activity);
		deviceDataHelper = new DeviceDataHelper(activity);
		// Preference store whose BP keys (device name, MAC, connection flag, timestamp) drive the
		// connection status line.
		prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");

        checkRateApp();
	}

	@Override
	public void initViews(View view) {
		cgbOverviewBPMeasurementSystole = (HMCustomGaugeButton)findViewById(R.id.cgbOverviewBPMeasurementSystole);
		cgbOverviewBPMeasurementDiastole = (HMCustomGaugeButton)findViewById(R.id.cgbOverviewBPMeasurementDiastole);
		cgbOverviewBPMeasurementPulse = (HMCustomGaugeButton)findViewById(R.id.cgbOverviewBPMeasurementPulse);
		fab = (FloatingActionButton)findViewById(R.id.fab);
		ivOverviewBPMeasurementAverage = (HMImageView) findViewById(R.id.ivOverviewBPMeasurementAverage);
		ivShare = (HMImageView)findViewById(R.id.ivShare);
		
		tvOverviewBPMeasurementDate = (HMTextView) view.findViewById(R.id.tvOverviewBPMeasurementDate);
		tvOverviewBPMeasurementTime = (HMTextView) view.findViewById(R.id.tvOverviewBPMeasurementTime);
		tvBPDeviceLastConnectionStatus = (HMTextView) findViewById(R.id.tvBPDeviceLastConnectionStatus);
		tvCommentValue = (HMTextView) findViewById(R.id.tvComment);
		tvMedicationValue = (HMTextView) findViewById(R.id.tvMedication);
		llOverviewMeasurement = (LinearLayout) findViewById(R.id.llOverviewMeasurement);
        llCommentMedication = (LinearLayout) findViewById(R.id.llCommentMedication);
		llOverviewBPMeasurementHSB = (LinearLayout) findViewById(R.id.llOverviewBPMeasurementHSB);
		llOverviewBPMeasurementIHB = (LinearLayout) findViewById(R.id.llOverviewBPMeasurementIHB);
		llOverviewBPMeasurementAF = (LinearLayout) findViewById(R.id.llOverviewBPMeasurementAF);

		viewExtraMarginToShowFABBgData = view.findViewById(R.id.viewExtraMarginToShowFABBgData);

		ivOverviewBPMeasurementHSB = (HMImageView) findViewById(R.id.ivOverviewBPMeasurementHSB);
        rlBPAverages = (RelativeLayout) findViewById(R.id.rlBPAverages);
        btnBPAverages = (HMButton) findViewById(R.id.btnBPAverages);
		svOverview = (ScrollView) view.findViewById(R.id.svOverview);
	}

	@Override
	public void postInitViews() {
		// The right toolbar icon and the ivToolbarInfo branch in onClick follow the same mode
		// split: edit in detail mode, information page on the dashboard.
		activity.setToolbarIconRight( isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
		activity.setToolbarTitle(activity.getResources().getString(isFromDataList ? R.string.Common_lbl_Detail : R.string.Common_lbl_BloodPressure ));
		// Detail mode hides the add button, its spacer and the connection line, and shows comment
		// and medication instead.
		fab.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
		viewExtraMarginToShowFABBgData.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
		llCommentMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
		tvBPDeviceLastConnectionStatus.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);

        // The averages entry is offered only on the dashboard and only once a blood pressure
        // device has been added.
        rlBPAverages.setVisibility(!isFromDataList && deviceDataHelper.isBPDeviceAdded() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void addListeners() {
		fab.setOnClickListener(this);
		ivOverviewBPMeasurementAverage.setOnClickListener(this);
		ivShare.setOnClickListener(this);
        btnBPAverages.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// A supplied measurement is drawn immediately without a database read. Otherwise the
		// newest stored one is fetched off the main thread.
		if(bpMeasurement != null)
			setMeasurement(bpMeasurement);
		else
			fetchData();
	}

	private void fetchData() {
		// The previous task goes to destroyAsync first, so two fetches do not both end in
		// setMeasurement.
		destroyAsync(fetchDataAsync);
		fetchDataAsync = new FetchDataAsync();
		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing behind
		// them on the default serial executor.
		fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean canScrollUp() {
		// Returns true while the scroll view is not yet bound or not shown; otherwise it asks
		// canViewScrollUp.
		return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSoftKeyboard();
        if(!isFromDataList) {
			// Skipped on the first resume. Later resumes reload only if one of the three static
			// flags says the data or the date/time format changed.
			if (activity != null && !requireToLoadData) {
				if (blutDruckDataHelper != null)
					blutDruckDataHelper = new BlutDruckDataHelper(activity);
				if (Constants.isDateTimeFormatChange || Constants.isBlutDruckRecordAddedOrUpdated || Constants.UPDATE_BLUTDRUCK_GUAGE) {
					fetchData();
					// The three flags are passed to updateConstantFlagFalse right after the reload
					// is started, so the same change does not trigger another reload on the next
					// resume.
					updateConstantFlagFalse(Constants.isBlutDruckRecordAddedOrUpdated, Constants.UPDATE_BLUTDRUCK_GUAGE, Constants.isDateTimeFormatChange);
				}
			}
			// Bus events reach the @Subscribe methods below only in dashboard mode, between this
			// call and the matching unregister in onPause.
			BleApi.registerForNotifications(this);
		}
		// From the second resume onward, the connection line is refreshed from preferences.
		if(!requireToLoadData)
			showSelectedDevices();
		else
			requireToLoadData = false;
	}

	@Override
	public void onPause() {
		super.onPause();
        // Mirrors the registration in onResume, which happens only in dashboard mode.
        if(!isFromDataList)
			BleApi.unRegisterForNotifications(this);
	}

    public void checkRateApp() {
    	AppRater.playStoreAppRater(activity);
    }

    @Override
	public void onDestroyView() {
		// The task's result is written into this fragment's views, so it is handed to destroyAsync
		// before those views are released.
		destroyAsync(fetchDataAsync);
		super.onDestroyView();
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.ivToolbarBack: {
                // Pops only if this fragment or the common overview base is the current one.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
            }
            break;
            case R.id.btnBPAverages: {
                activity.pushFrg(OverviewBloodPressureAverageMeasurementFragment.getInstance(activity), null, true);
            }
            break;
			case R.id.ivToolbarInfo:
				if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
					// In detail mode the info icon opens the edit form. On the dashboard it opens
					// the web page for the blood pressure device class.
					if (isFromDataList) {
						updateBPMeasurement();
					} else {
						activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.BloodPressureClass.getValue()), null, true);
					}
				}
				break;
			case R.id.fab:
				addBPMeasurement();
				break;
			case R.id.ivOverviewBPMeasurementAverage: {
				// Builds four average tabs (day, week, month, total), all keyed by the ID of the
				// measurement shown.
				if (bpMeasurementForView != null) {
					CommonBaseFragmentFourTab frg = CommonBaseFragmentFourTab.getInstance(activity,
							OverviewBloodPressureDataAverageTabFragment.getInstance(activity, activity.getResources().getString(R.string.ActivityOverview_lbl_Day),
									Enumeration.TabMode.Day, bpMeasurementForView.getMeasurementID()),
							OverviewBloodPressureDataAverageTabFragment.getInstance(activity, activity.getResources().getString(R.string.Common_lbl_Week),
									Enumeration.TabMode.Week, bpMeasurementForView.getMeasurementID()),
							OverviewBloodPressureDataAverageTabFragment.getInstance(activity, activity.getResources().getString(R.string.Common_lbl_Month),
									Enumeration.TabMode.Month, bpMeasurementForView.getMeasurementID()),
							OverviewBloodPressureDataAverageTabFragment.getInstance(activity, activity.getResources()
									.getString(R.string.OverviewBloodPressureDataAverageTabFragment_lbl_Total), Enumeration.TabMode.Total,
									bpMeasurementForView.getMeasurementID()), getString(R.string.Common_lbl_BloodPressure),
							getString(R.string.Common_lbl_Average), true, Enumeration.UserMode.Normal.getUserMode());

					activity.pushFrg(frg, null, true);
				}
			}
			break;
			case R.id.ivShare: {
                if (bpMeasurementForView != null) {
                    // The connection line is passed as an extra view to isShareViewSuccess only
                    // while it is visible.
                    if (tvBPDeviceLastConnectionStatus.getVisibility() == View.VISIBLE)
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_BloodPressure), R.drawable.ico_bloodpressure, llOverviewMeasurement, ivShare, ivOverviewBPMeasurementAverage, tvBPDeviceLastConnectionStatus);
                    else
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_BloodPressure), R.drawable.ico_bloodpressure, llOverviewMeasurement, ivShare, ivOverviewBPMeasurementAverage);
                }
			}
			break;
		}
	}

	/**
	 * Single renderer for every source: direct, fetched or just saved. A null measurement clears
	 * the date, time and flags and disables average and share.
	 */
	private void setMeasurement(BPMeasurement bpMeasurement) {
		try {
			this.bpMeasurementForView = bpMeasurement;
			hideSoftKeyboard();
			ivOverviewBPMeasurementAverage.setEnabled(bpMeasurement != null);
			ivShare.setEnabled(bpMeasurement != null);
            // Gauges are reset to their default arcs first and redrawn by setGaugeRefresh at the
            // end. A measurement without values therefore shows default gauges.
            setGaugeDefault(cgbOverviewBPMeasurementSystole, cgbOverviewBPMeasurementDiastole, cgbOverviewBPMeasurementPulse);
			if (bpMeasurement == null) {
				tvOverviewBPMeasurementDate.setText("");
				tvOverviewBPMeasurementTime.setText("");
				// INVISIBLE keeps the space of the resting and rhythm rows, while the fibrillation
				// row collapses with GONE.
				llOverviewBPMeasurementHSB.setVisibility(View.INVISIBLE);
				llOverviewBPMeasurementIHB.setVisibility(View.INVISIBLE);
				llOverviewBPMeasurementAF.setVisibility(View.GONE);
			} else {
				tvOverviewBPMeasurementDate.setText(bpMeasurement.getMeasurementDate(sdfDate));
				tvOverviewBPMeasurementTime.setText(bpMeasurement.getMeasurementTime(sdfTime));
				llOverviewBPMeasurementIHB.setVisibility(bpMeasurement.isHeartRhythmDisturbance() ? View.VISIBLE : View.GONE);
                llOverviewBPMeasurementAF.setVisibility(bpMeasurement.isAtrialfibrillation() ? View.VISIBLE : View.GONE);

				// The resting indicator is hidden for measurements from these devices
				if (bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BC57.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BC58.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BC80.getValue() ||
                        bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BC85.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BM65.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.SRBM1.getValue() ||
						bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BM54.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BM57.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BC54.getValue() ||
						bpMeasurement.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.SRBM788.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BM93.getValue() || bpMeasurement.getDeviceId()== com.dalnenor.bleapi.enums.Enumeration.Device.BM81.getValue())
					llOverviewBPMeasurementHSB.setVisibility(View.INVISIBLE);
				else {
					llOverviewBPMeasurementHSB.setVisibility(View.VISIBLE);
					ivOverviewBPMeasurementHSB.setImageResource(bpMeasurement.isRestingIndicator() ? R.drawable.ico_rest_1 : R.drawable.ico_rest_0);
				}
                // An empty comment leaves whatever text the view already holds. The same applies
                // to medication when the list is null or empty.
                if (!TextUtils.isEmpty(bpMeasurement.getComment()))
                    tvCommentValue.setText(bpMeasurement.getComment());
                if (bpMeasurement.getMedications() != null && bpMeasurement.getMedications().size() > 0)
                    updateSelectedMedication(bpMeasurement.getMedications(), tvMedicationValue);

				// Values are pushed only when systolic is above 0. A record with systolic 0 and
				// diastolic 80 keeps all three gauges at default.
				if(bpMeasurement.getSystolic()>0) {
					cgbOverviewBPMeasurementSystole.setArcGoalData(bpMeasurement.getSystolic());
					cgbOverviewBPMeasurementDiastole.setArcGoalData(bpMeasurement.getDiastolic());
					cgbOverviewBPMeasurementPulse.setArcGoalData(bpMeasurement.getPulse());
				}

                // Target ranges use the min/max overload and are drawn only when goal data was
                // attached, as FetchDataAsync does.
                if (bpMeasurement.isGoalValueAvailable()) {
					cgbOverviewBPMeasurementSystole.setArcGoalData(bpMeasurement.getSystolicTargetMin(), bpMeasurement.getSystolicTargetMax());
					cgbOverviewBPMeasurementDiastole.setArcGoalData(bpMeasurement.getDiastolicTargetMin(), bpMeasurement.getDiastolicTargetMax());
					cgbOverviewBPMeasurementPulse.setArcGoalData(bpMeasurement.getPulseTargetMin(), bpMeasurement.getPulseTargetMax());
				}
			}
			setGaugeRefresh(cgbOverviewBPMeasurementSystole, cgbOverviewBPMeasurementDiastole, cgbOverviewBPMeasurementPulse);
			showSelectedDevices();
		} catch (ParseException e) {
			App.error(TAG, "setMeasurement", e);
			log.error(TAG, "setMeasurement", e);
		} catch (NullPointerException e) {
			App.error(TAG, "setMeasurement", e);
			log.error(TAG, "setMeasurement", e);
		}
	}

	/**
	 * Resets every gauge passed in, in order. An empty argument list does nothing.
	 */
	private void setGaugeDefault(HMCustomGaugeButton...cgbMorningEveningGauges){
		for(HMCustomGaugeButton cgbMorningEveningGauge : cgbMorningEveningGauges)
            cgbMorningEveningGauge.setDefaultArc();
	}

	private void setGaugeRefresh(HMCustomGaugeButton...cgbMorningEveningGauges){
		for(HMCustomGaugeButton cgbMorningEveningGauge : cgbMorningEveningGauges)
            cgbMorningEveningGauge.refreshArc();
	}

	/**
	 * Background load: calls getBlutDruckData(1) and converts the first returned record into a
	 * BPMeasurement. An empty or null result yields null, which clears the screen.
	 */
	private class FetchDataAsync extends AsyncTask<Void, Void, BPMeasurement> {

		@Override
		protected BPMeasurement doInBackground(Void... params) {
			ArrayList<BPMeasurements> bpMeasurements = blutDruckDataHelper.getBlutDruckData(1);
			if(bpMeasurements != null && bpMeasurements.size() > 0) {
				BPMeasurement bpMeasurement = new BPMeasurement(bpMeasurements.get(0));
				// Goal settings are looked up by this measurement's time and the blood pressure
				// class, so the gauges can show target ranges.
				bpMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(bpMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.BloodPressureClass.getValue()));
				return bpMeasurement;
			}
			return null;
		}

		@Override
		protected void onPostExecute(BPMeasurement result) {
			super.onPostExecute(result);
			// Runs on the main thread, so setMeasurement can safely touch the views.
			setMeasurement(result);
		}
	}

	/**
	 * Opens the input form for a new record. The save callback flags graphs and overview as stale.
	 */
	private void addBPMeasurement() {
		HMBaseViewBindingFragment frg = InputBloodPressureFragment.getInstance(activity, null, new InputBloodPressureFragment.InputBloodPressureUpdateInterface() {

            @Override
			public void isSave(boolean isSaved, boolean isUpdated, boolean isDeleted, BPMeasurement bpMeasurement) {
				try {
					if (isSaved) {
						Constants.isBlutDruckGraphNeedToUpdate = true;
						Constants.isBlutDruckRecordAddedOrUpdated = true;
					}
					// The saved record is drawn only if it is at least as recent as the
					// creation-time measurement. With that field at 10:00, a save dated 09:00 is
					// not drawn; with the field null, any save is drawn.
					if (isSaved && (OverviewBloodPressureMeasurementFragment.this.bpMeasurement == null || OverviewBloodPressureMeasurementFragment.this.bpMeasurement.getDateMeasurementTime().getTime() <= bpMeasurement.getDateMeasurementTime().getTime())) {
						setMeasurement(bpMeasurement);
						// Dashboard mode raises the gauge flag, which makes the next onResume
						// refetch.
						if (!isFromDataList)
							Constants.UPDATE_BLUTDRUCK_GUAGE = true;
					}
				} catch (ParseException e) {
					App.error(TAG, "addBPMeasurement", e);
					log.error(TAG, "addBPMeasurement", e);
				}
			}
		});
        
		// Once the default goal has been set, the form opens directly. Otherwise the goal settings
		// screen comes first and receives the form to continue to.
		if(activity.sharedPref.isFirstTimeGoalDefaultBPSet())
			activity.pushFrg(frg, null, true);
		else {
			activity.pushFrg(GoalSettingsBloodPressureFragment.getInstance(frg, getString(R.string.Overview_lbl_Measurement)), frg.getArguments(), true);
		}
	}

	/**
	 * Opens the form in update mode for bpMeasurement's ID. The same bundle goes to the form and
	 * to pushFrg, and the callback only raises the static change flags.
	 */
	private void updateBPMeasurement() {
		Constants.IS_NEW_TASK = true;
		// IS_NEW_TASK and activityContext are static, so they stay set for later readers until
		// changed elsewhere.
		Constants.activityContext = activity;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isUpdatedRecord", true);
		bundle.putInt("id", bpMeasurement.getMeasurementID());
        activity.pushFrg(InputBloodPressureFragment.getInstance(activity, bundle, new InputBloodPressureFragment.InputBloodPressureUpdateInterface() {

			@Override
			public void isSave(boolean isSaved, boolean isUpdated, boolean isDeleted, BPMeasurement bpMeasurement) {
				if (isSaved) {
					Constants.isBlutDruckGraphNeedToUpdate = true;
					Constants.isBlutDruckDataFragmentUpdate = true;
					Constants.isBlutDruckRecordAddedOrUpdated = true;
				}
			}
		}, true), bundle, true);
	}

	/**
	 * The status line exists only on the dashboard, and only after initVariables has created the
	 * preference store.
	 */
	private void showSelectedDevices() {
		if(!isFromDataList && prefLastDeviceConnectivity != null) {
            checkUpdateLastDeviceConnection();
			setConnectionStatus();
		}
	}

	/**
	 * Shows the status line and tints the spacer when the stored BP device name and MAC are both
	 * not the HMSharedPreferences default string, compared by reference. Otherwise the line is
	 * hidden.
	 */
	private void checkUpdateLastDeviceConnection() {
		if (!isFromDataList && prefLastDeviceConnectivity != null
                && (prefLastDeviceConnectivity.getString("LastConnectedDeviceNameBP") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
				&& prefLastDeviceConnectivity.getString("LastConnectedDeviceMacBP") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING)) {
            tvBPDeviceLastConnectionStatus.setVisibility(View.VISIBLE);
            viewExtraMarginToShowFABBgData.setBackgroundColor(activity.getResources().getColor(R.color.grey_warm1_J));
		} else
            tvBPDeviceLastConnectionStatus.setVisibility(View.GONE);
	}

	private void setConnectionStatus() {
        // When the ConnectionStatusBP flag is true, shows the connected label. Otherwise shows the
        // default message followed by the formatted LastConnectionTimeStampBP.
        tvBPDeviceLastConnectionStatus.setText(prefLastDeviceConnectivity.getBoolean("ConnectionStatusBP", false) ? activity.getResources()
                .getString(R.string.Overview_lbl_ConnectionStatusConnected) : getDeviceConnectionStatusInTime());
	}

	private String getDeviceConnectionStatusInTime() {
		return activity.getResources().getString(R.string.BPOverview_lbl_ConnectionStatusDefaultMessage) + " " + setConnectionStatusTime(prefLastDeviceConnectivity.getLong("LastConnectionTimeStampBP"));
	}

	/**
	 * Otto delivers events on the posting thread, so the view update is moved to the UI thread. It
	 * shows "connected" without reading the preference flag.
	 */
	private void setDeviceConnected() {
		if(activity != null)
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
                    checkUpdateLastDeviceConnection();
                    tvBPDeviceLastConnectionStatus.setText(activity.getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected));
				}
			});
	}

	/**
	 * On disconnect, reloads the measurement and then rereads the connection state from
	 * preferences.
	 */
	private void setDeviceConnectedRefreshView() {
		if(activity != null)
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fetchData();
                    checkUpdateLastDeviceConnection();
					setConnectionStatus();
				}
			});
	}

	/**
	 * A generic blood pressure device connection is handled like the BM75 event below.
	 */
	@Subscribe
	public void onBm85DeviceConnected(BloodPressureDeviceConnected deviceConnected) {
		App.debug(TAG, "BPDevice Connect");
		setDeviceConnected();
	}

	@Subscribe
	public void onBm75DeviceConnected(BM75DeviceConnected deviceConnected) {
		App.debug(TAG, "BPDevice Connect");
		setDeviceConnected();
	}

	/**
	 * A blood pressure disconnect triggers a full refresh of the measurement and the status line.
	 */
	@Subscribe
	public void onBm85DataTransferFinish(BloodPressureDeviceDisconnected deviceDisconnected) {
		App.debug(TAG, "BPDevice disconnect");
		setDeviceConnectedRefreshView();
	}

	@Subscribe
	public void onBm75DeviceDisconnected(BM75DeviceDisconnected deviceDisconnected) {
		App.debug(TAG, "BPDevice disconnect");
		setDeviceConnectedRefreshView();
	}

	/**
	 * Refetches on request and then passes the gauge flag to updateConstantFlagFalse, so onResume
	 * does not fetch again for it.
	 */
	@Subscribe
	public void onUpdateGauge(UpdateBloodPressureGuageEvent updateBloodPressureGuageEvent) {
		if(activity != null)
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fetchData();
					updateConstantFlagFalse(Constants.UPDATE_BLUTDRUCK_GUAGE);
				}
			});
	}

    /**
     * ECG connection events update this screen only for devices named BM93 or BM96.
     */
    @Subscribe
    public void onECGDeviceConnected(ECGDeviceConnected ecgDeviceConnected) {
        log.debug(TAG + " onECGDeviceConnected " + (ecgDeviceConnected != null ? ecgDeviceConnected.toString() : " ecgDeviceConnected is null"));
        App.debug(TAG, " onECGDeviceConnected " + (ecgDeviceConnected != null ? ecgDeviceConnected.toString() : " ecgDeviceConnected is null"));
        if ("BM93".equals(ecgDeviceConnected.getDeviceName())||"BM96".equals(ecgDeviceConnected.getDeviceName())) {
            setDeviceConnected();
        }
    }

	@Subscribe
	public void onECGDeviceDisconnected(ECGDeviceDisconnected ecgDeviceDisconnected) {
		// Only BM93 or BM96 disconnects refresh the blood pressure view; other ECG devices are
		// ignored.
		if ("BM93".equals(ecgDeviceDisconnected.getDeviceName())||"BM96".equals(ecgDeviceDisconnected.getDeviceName())) {
			setDeviceConnectedRefreshView();
		}
	}
}
