/*
 * Shows a water-intake overview: a main gauge comparing one day's consumption with its goal, a
 * smaller gauge for the day before, the date, the difference from the goal, and a status line for
 * an added DM20 water device. The measurement comes either from getInstance, when opened from the
 * data list, or from FetchDataAsync, which loads today's record. setMeasurement fills the views
 * and starts FetchOneDayPreviousAsync, whose result goes to setMeasurementforYesterDay. Device bus
 * events trigger refetches and delayed status refreshes. Static Constants flags, set by the input
 * and goal screens after a save, are read in onResume to decide whether to reload.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.app.ProgressDialog;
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
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeButtonActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeWater;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForWater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.DM20WaterService;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DM20DeviceDisconnect;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DeviceConnected;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.ReadMeasurement;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewWaterMeasurementFragment extends HMBaseViewBindingFragment
		implements View.OnClickListener {
	public static final String TAG = "OverviewWaterMeasurementFragment";
	private final Logger log = LoggerFactory
			.getLogger(OverviewWaterMeasurementFragment.class);
	// --------------------------------------------------Variables---------------------------------------------------------//
	/**
	 * Find Views
	 */
	private HMCustomGaugeWater cgbOverviewTargetWater;
	/**
	 * Smaller gauge for the previous day's consumption. It is reset and refreshed in
	 * setMeasurement and filled in setMeasurementforYesterDay.
	 */
	private HMCustomGaugeButtonActivity cgbOverviewTargetWaterYesterday;
	private FloatingActionButton fabOverviewWater;
	private HMTextView tvOverviewDate, tvOverviewTime, tvOverviewDifference,
			tvOverviewDifferenceUnit;
	private HMImageView ivOverviewWaterMeasurementShare;
	private LinearLayout llMedication, llComment, llOverviewWaterMeasurement;
	private HMTextView tvLastConnectionInstruction, tvComment, tvMedication;
	private View viewMedication, viewComment, viewExtraMarginToShowFABBgData;
	private ScrollView svOverview;
	/**
	 * Variables
	 */
	private DashboardActivity activity;
	private HMBaseViewBindingActivity activityBase;
	/**
	 * Measurement handed in by getInstance. When it is non-null, loadData shows it directly
	 * instead of querying the database.
	 */
	private WaterMeasurement waterMeasurement;
	/**
	 * Record currently on screen, or null when there is none. onClick only shares when this is
	 * non-null.
	 */
	private WaterMeasurements waterMeasurementForView;
	private WaterMeasurements waterMeasurements;
	private WaterDataHelper waterDataHelper;
	private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
	private FetchDataAsync fetchDataAsync;
	private FetchOneDayPreviousAsync fetchOneDayPreviousAsync;
	private Calendar calMeasurementDateTime;
	/**
	 * True when opened from the data list. It switches the toolbar icon and title, hides the FAB,
	 * shows the comment and medication rows, and turns off device listening and status display.
	 */
	private boolean isFromDataList;
	private HMSharedPreferences sharedPreferences;
	/**
	 * Read only for "WaterDeviceLastDataTransferredTime". It is built on the same preference name
	 * as sharedPreferences.
	 */
	private HMSharedPreferences sharedPreferencesForTime;

	private ProgressDialog syncProgressDialog = null;
	private ProgressDialog mProgressDialog = null;

	public static OverviewWaterMeasurementFragment getInstance(
			DashboardActivity activity, boolean isFromDataFrg,
			WaterMeasurement waterObj) {
		return getInstance(activity, isFromDataFrg, waterObj, 0, null);
	}

	/**
	 * Fields are set directly on the new instance, not through arguments. Setting
	 * requireToLoadData makes the first onResume skip the flag-driven refetch, and onResume then
	 * clears it.
	 */
	public static OverviewWaterMeasurementFragment getInstance(
			DashboardActivity activity, boolean isFromDataFrg,
			WaterMeasurement waterObj,
			int posInDataListPager,
			OverviewCommonMeasurementFragment overviewCommonMeasurementFragment) {
		OverviewWaterMeasurementFragment overviewWaterMeasurementFragment = new OverviewWaterMeasurementFragment();
		overviewWaterMeasurementFragment.activity = activity;
		overviewWaterMeasurementFragment.requireToLoadData = true;
		overviewWaterMeasurementFragment.isFromDataList = isFromDataFrg;
		overviewWaterMeasurementFragment.waterMeasurement = waterObj;
		overviewWaterMeasurementFragment.posInDataListPager = posInDataListPager;
		overviewWaterMeasurementFragment.frgOverviewCommonMeasurement = overviewCommonMeasurementFragment;
		return overviewWaterMeasurementFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_overview_water_measurement,
				container, false);
	}

	@Override
	public void initVariables() {
		// activity is set only when the host is a DashboardActivity, while activityBase holds any
		// base view-binding host.
		activity = getActivity() instanceof DashboardActivity ? (DashboardActivity) getActivity()
				: null;
		activityBase = (HMBaseViewBindingActivity) getActivity();
		calMeasurementDateTime = Calendar.getInstance();
		searchingForScaleDialog = SearchingForScaleDialog
				.getInstance(activityBase.getResources().getString(
						R.string.DM20_lbl_Syncronizing));
		sharedPreferences = new HMSharedPreferences(activityBase,
				"ConnectionPreferences");
		sharedPreferencesForTime = new HMSharedPreferences(activityBase,
				"ConnectionPreferences");
		// calToday is the reference day for the initial fetch and for the previous-day lookup
		// outside data-list mode.
		calToday = App.getCalendar();
		waterDataHelper=new WaterDataHelper(activityBase);
		// sdfDate is only used as the fallback date text when the measurement's date cannot be
		// parsed.
		sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
		syncProgressDialog = new ProgressDialog(activityBase);
		checkRateApp();
	}

	@Override
	public void postInitViews() {
		calMeasurementDateTime.setTimeInMillis(System.currentTimeMillis());
		tvLastConnectionInstruction.setVisibility(View.GONE);
		// In data-list mode the right toolbar icon is an edit icon, and onClick routes
		// ivToolbarInfo to updateWaterMeasurement. Otherwise it is an info icon that opens the web
		// page.
		activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit
				: R.drawable.ico_info);
		activityBase.setToolbarTitle(activityBase.getResources().getString(
				isFromDataList ? R.string.Common_lbl_Detail
						: R.string.Common_lbl_Water));
		fabOverviewWater.setVisibility(isFromDataList ? View.GONE
				: View.VISIBLE);
		viewExtraMarginToShowFABBgData.setVisibility(isFromDataList ? View.GONE
				: View.VISIBLE);
		// Comment and medication rows, with their separators, only appear in the data-list detail
		// view.
		setVisibility(isFromDataList ? View.VISIBLE : View.GONE, llComment,
				llMedication, viewComment, viewMedication);
	}

	@Override
	public void setVisibility(int visibility, View... v) {
		for (View vi : v) {
			vi.setVisibility(visibility);
		}
	}

	@Override
	public boolean canScrollUp() {
		// Reports that it can scroll up whenever the scroll view is absent or not shown. Only a
		// visible scroll view defers to canViewScrollUp.
		return svOverview == null || !svOverview.isShown()
				|| canViewScrollUp(svOverview);
	}

	@Override
	public void addListeners() {
		fabOverviewWater.setOnClickListener(this);
		ivOverviewWaterMeasurementShare.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// A measurement passed in from the data list is shown without a database query. Otherwise
		// today's record is loaded in the background.
		if (activityBase != null && waterMeasurement != null) {
			setMeasurement(waterMeasurement);
		} else {
			fetchData();
		}
	}

	/**
	 * Checking App's Review
	 */
	public void checkRateApp() {
		AppRater.playStoreAppRater(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and info clicks only act while this fragment or the common overview base is the
		// current fragment, so clicks arriving while another screen is on top are ignored.
		case R.id.ivToolbarBack:
			if (activityBase.isCurrentFragment(OverviewCommonBaseFragment.TAG)
					|| activityBase.isCurrentFragment(TAG)) {
				activity.onBackPressed();
			}
			break;
		case R.id.ivToolbarInfo:
			if (activityBase.isCurrentFragment(OverviewCommonBaseFragment.TAG)
					|| activityBase.isCurrentFragment(TAG)) {
				if (isFromDataList) {
					updateWaterMeasurement();
				} else {
					activity.pushFrg(WebViewFragment.getInstance(activityBase,
							Enumeration.DeviceClassesName.WaterClass.getValue()), null, true);
				}
			}
			break;
		case R.id.fab:
			addWaterMeasurement();
			break;
		// Sharing needs a displayed measurement. The status text view is passed as an extra
		// argument only while it is visible.
		case R.id.ivOverviewWaterMeasurementShare:
			if (waterMeasurementForView != null) {
				if (tvLastConnectionInstruction.getVisibility() == View.VISIBLE) {
					isShareViewSuccess(
							activity,
							this,
							getResources().getString(
									R.string.Common_lbl_Water),
							R.drawable.ico_water,
							llOverviewWaterMeasurement,
							ivOverviewWaterMeasurementShare,
							tvLastConnectionInstruction);
				} else {
					isShareViewSuccess(
							activity,
							this,
							getResources().getString(
									R.string.Common_lbl_Water),
							R.drawable.ico_water,
							llOverviewWaterMeasurement,
							ivOverviewWaterMeasurementShare);
				}
			}
			break;
		}
	}

	private void addWaterMeasurement() {
		// Null arguments open the input screen for a new record. The callback reports whether the
		// save succeeded.
		final HMBaseViewBindingFragment inputWaterFragment = InputWaterFragment
				.getInstance(activity, null, new InputWaterFragment.InputWaterUpdateInterface() {

					@Override
					public void isSave(boolean flag, boolean valueChanged,
							boolean imperialUnitChanged,
							WaterMeasurement measurement) {
						try {
							if (flag) {
								// These static flags are read elsewhere after a save. onResume
								// refetches when isWaterRecordAddedOrUpdated is set.
								Constants.isWaterGraphNeedToUpdate = true;
								Constants.isWaterRecordAddedOrUpdated = true;
							}
							if (flag
									&& (measurement == null || measurement
											.getmeasurementDate().getTime() < measurement
											.getmeasurementDate().getTime())) {
								setMeasurement(measurement);
								// Outside data-list mode this also raises UPDATE_WATER_GUAGE,
								// which onResume checks to reload the gauge.
								if (!isFromDataList)
									Constants.UPDATE_WATER_GUAGE = true;
							}
						} catch (Exception e) {
							App.error(TAG, "addWaterMeasurement", e);
							log.error(TAG + "addWaterMeasurement", e);
						}
					}
				});
		// The goal settings screen wraps the input screen. It is shown first until a default water
		// goal has been set, after which the input screen is pushed directly.
		final HMBaseViewBindingFragment targetSetting = GoalSettingsWaterFragment
				.getInstance(
						inputWaterFragment,
						activityBase.getResources().getString(
								R.string.Overview_lbl_Measurement));
		activity.pushFrg(
				activityBase.sharedPref
						.isFirstTimeGoalDefaultWaterSet() ? inputWaterFragment
						: targetSetting, inputWaterFragment.getArguments(),
				true);
	}

	private void updateWaterMeasurement() {
		Constants.IS_NEW_TASK = true;
		Constants.activityContext=activityBase;
		Bundle b = new Bundle();
		// The bundle marks an edit of the record with this id. The same bundle is given to both
		// the input fragment and pushFrg.
		b.putBoolean("isUpdatedRecord", true);
		b.putInt("id", waterMeasurement.getWaterMeasurementID());
		activity.pushFrg(InputWaterFragment.getInstance(activity, b,
				new InputWaterFragment.InputWaterUpdateInterface() {
					@Override
					public void isSave(boolean flag, boolean valueChanged,
							boolean imperialUnitChanged,
							WaterMeasurement measurement) {
						if (flag) {
							Constants.isWaterGraphNeedToUpdate = true;
							Constants.isWaterRecordAddedOrUpdated = true;
							// The edit path additionally sets isActivityDataFragmentUpdate, which
							// the add path in addWaterMeasurement does not.
							Constants.isActivityDataFragmentUpdate = true;
						}
					}
				}, true), b, true);
	}

	@Override
	public void initViews(View view) {
		cgbOverviewTargetWater = (HMCustomGaugeWater) findViewById(R.id.cgbOverviewTargetWater);
		cgbOverviewTargetWaterYesterday = (HMCustomGaugeButtonActivity) view
				.findViewById(R.id.cgbOverviewTargetWaterYesterday);
		fabOverviewWater = (FloatingActionButton) view.findViewById(R.id.fab);
		tvOverviewDate = (HMTextView) view
				.findViewById(R.id.tvOverviewDate);
		tvOverviewTime = (HMTextView) view
				.findViewById(R.id.tvOverviewTime);
		tvOverviewDifference = (HMTextView) view
				.findViewById(R.id.tvOverviewDifference);
		llOverviewWaterMeasurement = (LinearLayout) view
				.findViewById(R.id.llOverviewWaterMeasurement);
		ivOverviewWaterMeasurementShare = (HMImageView) view
				.findViewById(R.id.ivOverviewWaterMeasurementShare);
		tvLastConnectionInstruction = (HMTextView) view
				.findViewById(R.id.tvLastConnectionInstruction);
		tvComment = (HMTextView) view.findViewById(R.id.tvComment);
		tvMedication = (HMTextView) view.findViewById(R.id.tvMedication);
		llMedication = (LinearLayout) view.findViewById(R.id.llMedication);
		llComment = (LinearLayout) view.findViewById(R.id.llComment);
		viewMedication = view.findViewById(R.id.viewMedication);
		viewComment = view.findViewById(R.id.viewComment);

		viewExtraMarginToShowFABBgData = view
				.findViewById(R.id.viewExtraMarginToShowFABBgData);
		svOverview = (ScrollView) view.findViewById(R.id.svOverview);
		tvOverviewDifferenceUnit = (HMTextView) view.findViewById(R.id.tvOverviewDifferenceUnit);
	}

	private void fetchData() {
		// Passes the previous task to destroyAsync before replacing it. The thread pool executor
		// lets this load run alongside the previous-day task instead of queuing behind it.
		destroyAsync(fetchDataAsync);
		fetchDataAsync = new FetchDataAsync();
		fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void setMeasurement(WaterMeasurement m) {
		// Skips all work when the fragment is not attached to an activity, since views and
		// resources are needed below.
		if (getActivity() != null) {
			this.waterMeasurementForView = m;
			hideSoftKeyboard();
			ivOverviewWaterMeasurementShare.setEnabled(m != null);
			try {
				destroyAsync(fetchOneDayPreviousAsync);
				// The previous day is computed from the measurement's own date in data-list mode,
				// parsed with DATE_FORMAT_YYYYMMDD_HHMMSS, or from calToday otherwise. If parsing
				// fails, the error is logged, the yesterday gauge keeps its default arc, and the
				// main gauge is still drawn.
				fetchOneDayPreviousAsync = new FetchOneDayPreviousAsync(
						isFromDataList ? Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(m
								.getMeasurementDate()) : calToday.getTime());
				fetchOneDayPreviousAsync
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (ParseException e) {
				App.error(TAG, "setMeasurement-fetchOneDayPreviousAsync", e);
				log.error(TAG + "_setMeasurement-fetchOneDayPreviousAsync", e);
			}
			// Both gauges are reset before new arc data is set, so arcs from a previous
			// measurement do not remain.
			cgbOverviewTargetWater.setDefaultArc();
			setGaugeDefault(cgbOverviewTargetWaterYesterday);
			// With no record, every text shows a dash and the unit is blank.
			if (m == null) {
				tvOverviewDate.setText("-");
				tvOverviewTime.setText("-");
				tvOverviewDifference.setText("-");
				tvOverviewDifferenceUnit.setText("");
			} else {
				try {
					tvOverviewDate
							.setText(m.getMeasurementDate(sdfDateDisplay));
				} catch (ParseException e) {
					// If the stored date cannot be formatted for display, today's date is shown
					// instead.
					tvOverviewDate.setText(sdfDate.format(calToday.getTime()));
				}

				// Centre text of the main gauge is the consumed amount, formatted with
				// three-decimal precision.
				cgbOverviewTargetWater.setArcGoalData(decimalFormatForThreePrecision
						.format(m.getWaterConsumedValue()));
				// Comment and medication texts are only written when present. Otherwise the views
				// keep whatever they held before.
				if (!TextUtils.isEmpty(m.getComment()))
					tvComment.setText(m.getComment());
				if (m.getMedications() != null && m.getMedications().size() > 0)
					updateSelectedMedication(m.getMedications(), tvMedication);
				if (m.isGoalValueAvailable()) {
					// Difference is consumed minus goal, so it is negative under the goal. For
					// example, 1.5 consumed against a 2.0 goal gives -0.5.
					tvOverviewDifference
							.setText(decimalFormatForThreePrecision
									.format(m.getWaterConsumedValue()
											- m.getGoalWaterValue()));
					// The unit is litres when DisplayUnitWater equals "Liter" ignoring case, and
					// fluid ounces for any other value.
					tvOverviewDifferenceUnit.setText(Constants.DisplayUnitWater
							.equalsIgnoreCase("Liter") ? R.string.Common_WaterUnit_Liter
							: R.string.Common_lbl_UnitFlOz);
					// The goal label is only added for a positive goal. A zero goal keeps only the
					// consumed-value text set above.
					if (m.getGoalWaterValue() > 0)
						cgbOverviewTargetWater
								.setArcGoalData(
										0,
										m.getGoalWaterValue(),
										null,
										getWaterDisplaySuffixL(m.getGoalWaterValue()));
					// Same arc sequence as the yesterday gauge: two goal-coloured arcs, then the
					// progress arc fed with 0, the goal and the consumed value.
					cgbOverviewTargetWater.setArcData(135.0F, 180.0F,
							getResources().getColor(R.color.gauge_goal));
					cgbOverviewTargetWater.setArcData(134.0F, 1.0F,
							getResources().getColor(R.color.gauge_goal));
					cgbOverviewTargetWater
							.setArcGoalData(
									0.0F,
									m.getGoalWaterValue(),
									m.getWaterConsumedValue(),
									135.0F,
									315.0F,
									getResources().getColor(
											R.color.gauge_progress));
				}
				// The time is stored in milliseconds. A stored value of 0 means no transfer time
				// is shown.
				Long lastTransferredTime = sharedPreferencesForTime.getLong("WaterDeviceLastDataTransferredTime");
				tvOverviewTime.setText("-");
				// The time is only shown when the last data transfer happened today
				if (lastTransferredTime != 0) {
					// Re-reads the current calendar into the shared calToday field, which later
					// fetches also use as today.
					calToday = App.getCalendar();
					todayDateTime = calToday.getTime();
					Date timeDate = new Date();
					timeDate.setTime(lastTransferredTime);
					// Comparing the yyyyMMdd strings matches on calendar day only, ignoring the
					// time of day.
					if (Constants.DATE_FORMAT_YYYYMMDD.format(todayDateTime)
							.equalsIgnoreCase(
									Constants.DATE_FORMAT_YYYYMMDD.format(timeDate))) {
						// In 24-hours mode the SleepUnit string is appended after the time.
						// Otherwise nothing is appended, and the trimmed meridian format stands
						// alone.
						tvOverviewTime
								.setText(String.format(
										"%s %s",
										getTimeFormatWithMeridian().format(lastTransferredTime).trim(),
										Constants.TIME_FORMAT
												.equals("24-hours") ? activityBase
												.getResources().getString(
														R.string.Common_lbl_SleepUnit)
												: ""));
					}
				}
			}
			// Gauges are redrawn only after all arc data has been set. The device status is
			// updated afterwards.
			setGaugeRefresh(cgbOverviewTargetWaterYesterday);
			cgbOverviewTargetWater.refreshArc();
			showSelectedDevices();
		}
	}

	private void showSelectedDevices() {
		// No device status in data-list mode, or before the preferences exist.
		if (isFromDataList || sharedPreferences == null) {
			tvLastConnectionInstruction.setVisibility(View.GONE);
		} else {
			if (isDM20DeviceAdded()) {
				tvLastConnectionInstruction.setVisibility(View.VISIBLE);
				// The margin view behind the FAB takes a warm grey background while the status
				// line is shown.
				viewExtraMarginToShowFABBgData
						.setBackgroundColor(getResources().getColor(
								R.color.grey_warm1_J));
				String status = getConnectionStatus("LastConnectionTimeStampWater");
				if (!TextUtils.isEmpty(status))
					tvLastConnectionInstruction.setText(status);
				// While the service is connected and the dashboard reports a sync, the syncing
				// text replaces the connection status.
				if (DM20WaterService.isConnected && DashboardActivity.isDM20syncing) {
					activity.showHideWaterSync(DashboardActivity.isDM20syncing);
					tvLastConnectionInstruction
							.setText(activityBase.getResources().getString(
									R.string.DM20_lbl_Syncronizing));
				} else {
					activity.showHideWaterSync(false);
				}
			} else
				tvLastConnectionInstruction.setVisibility(View.GONE);
		}
	}

	private String getConnectionStatus(String timeKeyName) {
		// Shows the connected text when either the service is connected or the stored
		// "ConnectionStatusWater" is true. Only when both are false does it show the last
		// connection time.
		return (!DM20WaterService.isConnected && !sharedPreferences.getBoolean("ConnectionStatusWater")) ? getDeviceConnectionStatusInTime(timeKeyName)
				: activityBase
						.getResources()
						.getString(
								R.string.Overview_lbl_ConnectionStatusConnected);
	}

	private String getDeviceConnectionStatusInTime(String timeKeyName) {
		// Builds the default message, then a space, then the stored time for timeKeyName formatted
		// by setConnectionStatusTime.
		return activityBase
				.getResources()
				.getString(
						R.string.WaterOverview_lbl_ConnectionStatusDefaultMessage)
				+ " "
				+ setConnectionStatusTime(sharedPreferences
						.getLong(timeKeyName));
	}

	private boolean isDM20DeviceAdded() {
		// False when no DM20 settings are loaded.
		return (Constants.currentWaterDeviceSettingsForDM20 != null && Constants.currentWaterDeviceSettingsForDM20
				.isDeviceAdded());
	}

	/**
	 * Resets each given gauge in turn. setGaugeRefresh below redraws them the same way.
	 */
	private void setGaugeDefault(HMCustomGaugeButtonActivity... g) {
		for (HMCustomGaugeButtonActivity g1 : g) {
			g1.setDefaultArc();
		}
	}

	private void setGaugeRefresh(HMCustomGaugeButtonActivity... g) {
		for (HMCustomGaugeButtonActivity g1 : g) {
			g1.refreshArc();
		}
	}

	private void setMeasurementforYesterDay(WaterMeasurement m) {
		if (m != null) {
			// The consumed text is set only for a positive value. A zero reading keeps the default
			// arc text.
			if (m.getWaterConsumedValue() > 0) {
				cgbOverviewTargetWaterYesterday
						.setArcGoalData(decimalFormatForThreePrecision.format(m
								.getWaterConsumedValue()),
								Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? getResources()
										.getString(
												R.string.Common_WaterUnit_Liter)
										: getResources()
												.getString(
														R.string.Common_lbl_UnitFlOz));
			}
			if (m.isGoalValueAvailable()) {
				cgbOverviewTargetWaterYesterday.setArcData(135.0F, 180.0F,
						getResources().getColor(R.color.gauge_goal));
				cgbOverviewTargetWaterYesterday.setArcData(134.0F, 1.0F,
						getResources().getColor(R.color.gauge_goal));
				cgbOverviewTargetWaterYesterday.setArcGoalData(0.0F,
						m.getGoalWaterValue(), m.getWaterConsumedValue(), 135.0F,
								315.0F, getResources().getColor(R.color.gauge_progress));
			}
		} else {
			// With no record for the previous day, the gauge shows a dash.
			cgbOverviewTargetWaterYesterday.setArcGoalData("-");
		}
		cgbOverviewTargetWaterYesterday.refreshArc();
	}

	private class FetchDataAsync extends AsyncTask<Void, Void, WaterMeasurement> {
		boolean isRunning;

		@Override
		protected WaterMeasurement doInBackground(Void... voids) {
			isRunning = true;
			// Queries by today's date formatted with DATE_FORMAT_YYYYMMDD_HHMMSS and uses only the
			// first returned row. An empty or null result yields null.
			ArrayList<WaterMeasurements> w = waterDataHelper.getWaterData(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calToday.getTime()));
			if (w != null && w.size() > 0) {
				final WaterMeasurement measurement = new WaterMeasurement(
						w.get(0));
				// Attaches the goal settings for the record's date, which later drive
				// isGoalValueAvailable and getGoalWaterValue.
				measurement
						.setGoalValueInJSON(GoalSettingsDataHelper
								.getGoalSettingsData(
										measurement.getMeasurementDate(),
										Enumeration.DeviceClassesName.WaterClass.getValue(),
										false));
				return measurement;
			}
			return null;
		}

		@Override
		protected void onPostExecute(WaterMeasurement m) {
			super.onPostExecute(m);
			// The task can finish after the fragment is detached, so isAdded guards the view
			// update.
			if (activityBase != null && isAdded())
				setMeasurement(m);
			isRunning = false;
		}
	}

	private class FetchOneDayPreviousAsync extends
			AsyncTask<Void, Void, WaterMeasurement> {
		/**
		 * Stays null when no row is found, so null is returned and the yesterday gauge shows a
		 * dash.
		 */
		WaterMeasurement measurement = null;
		String waterMeasurementDate;

		/**
		 * Runs on the calling thread. Calendar.add rolls across month and year boundaries, so day
		 * 1 of a month becomes the last day of the previous month.
		 */
		public FetchOneDayPreviousAsync(Date givenDate) {
			final Calendar calTemp = App.getCalendar();
			calTemp.setTime(givenDate);
			calTemp.add(Calendar.DATE, -1);
			waterMeasurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calTemp
					.getTime());
		}

		@Override
		protected WaterMeasurement doInBackground(Void... voids) {
			ArrayList<WaterMeasurements> w = waterDataHelper.getWaterData(waterMeasurementDate);
			if (w != null && w.size() > 0) {
				measurement = new WaterMeasurement(w.get(0));
				measurement
						.setGoalValueInJSON(GoalSettingsDataHelper
								.getGoalSettingsData(
										measurement.getMeasurementDate(),
										Enumeration.DeviceClassesName.WaterClass.getValue(),
										false));
			}
			return measurement;
		}

		@Override
		protected void onPostExecute(WaterMeasurement m) {
			super.onPostExecute(m);
			// The result goes to the yesterday gauge, including null when no record exists.
			if (activityBase != null)
				setMeasurementforYesterDay(m);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSoftKeyboard();
		// Only the dashboard overview reloads on global flags and listens for BleApi
		// notifications.
		if (!isFromDataList) {
			// The first resume is skipped because loadData handles the initial load. Later resumes
			// refetch when any of the three flags is set.
			if (!requireToLoadData && getActivity() != null) {
				if(waterDataHelper==null)
					waterDataHelper = new WaterDataHelper(activityBase);
				if (Constants.UPDATE_WATER_GUAGE || Constants.isWaterRecordAddedOrUpdated || Constants.isDateTimeFormatChange) {
					fetchData();
					updateConstantFlagFalse(Constants.isWaterRecordAddedOrUpdated,
							Constants.UPDATE_WATER_GUAGE,
							Constants.isDateTimeFormatChange);
				}
			}
			startSynDevice();
		}
		if (requireToLoadData) {
			requireToLoadData = false;
		}

		// The shared BLE helper on the activity is created lazily in background flow. This
		// fragment registers for its notifications only while a DM20 device is added. onPause
		// undoes this.
		if (!isFromDataList
				&& Constants.currentWaterDeviceSettingsForDM20 != null
				&& Constants.currentWaterDeviceSettingsForDM20.isDeviceAdded()) {
			if (activity.bleApiForWater == null)
				activity.bleApiForWater = new BleApiForWater(activity, null,
						BleApiForWater.DeviceFlow.BACKGROUND);
			activity.bleApiForWater.registerForNotifications(this);
			activity.bleApiForWater
					.setDeviceFlow(BleApiForWater.DeviceFlow.BACKGROUND);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// Both background tasks are handed to destroyAsync before the views are released.
		destroyAsync(fetchDataAsync, fetchOneDayPreviousAsync);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the global permission-request flag when the fragment is destroyed.
		Constants.isRecentlyAskForPermission = false;
	}

	@Override
	public void onPause() {
		// Dialogs that are still showing are dismissed, and both notification registrations from
		// onResume are undone.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismiss(TAG, mProgressDialog);
		}
		if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
			dismiss(TAG, syncProgressDialog);
		}
		if (!isFromDataList) {
			stopSynDevice();
		}
		if (!isFromDataList && activity.bleApiForWater != null) {
			activity.bleApiForWater.unRegisterForNotifications(this);
		}
		super.onPause();
	}

	/**
	 * Registers with BleApi. stopSynDevice in onPause undoes it, keeping the two calls paired.
	 */
	private void startSynDevice() {
		BleApi.registerForNotifications(this);
	}

	private void stopSynDevice() {
		BleApi.unRegisterForNotifications(this);
	}

	/**
	 * Formats the value with one-decimal precision, then a space and the unit label chosen by
	 * DisplayUnitWater.
	 */
	private String getWaterDisplaySuffixL(float value) {
		return decimalFormatForOnePrecision.format(value)
				+ " "
				+ getResources().getString(
						Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? R.string.Common_WaterUnit_Liter
								: R.string.Common_lbl_UnitFlOz);
	}

	/**
	 * DM20 bus event
	 */

	@Subscribe
	public void onDeviceConnected(final DeviceConnected event) {
		// Otto delivers on the posting thread, so the status update is moved to the UI thread
		// inside updateConnectionStatus.
		updateConnectionStatus("onDeviceConnected");
	}

	@Subscribe
	public void onDM20DeviceDisconnect(final DM20DeviceDisconnect event) {
		updateConnectionStatus("onDM20DeviceDisconnect");
	}

	@Subscribe
	public void onReadMeasurement(final ReadMeasurement event) {
		// A new reading triggers a reload on the UI thread, where the AsyncTask is started,
		// followed by a status refresh.
		if (activity != null && !activity.isActivityNotRunning()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fetchData();
				}
			});
		}
		updateConnectionStatus("onReadMeasurement");
	}

	private void updateConnectionStatus(String method) {
		log.debug(TAG + " " + method + " activity " + activity);
		if (activity != null && !activity.isActivityNotRunning()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// showSelectedDevices runs 500 ms later. The Handler is created inside the
					// UI-thread runnable, so it posts to the main looper.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showSelectedDevices();
						}
					}, 500);
				}
			});
		}
	}
}
