/*
 * Shows one ECG measurement: either the one handed to the factory method or, when none is given,
 * the newest record read from the database on a background task. Both paths end in setMeasurement,
 * which fills the date, time, duration, gauge arc, ECG-curve link and marker icons, and stores the
 * shown record for sharing and the curve screen. Outside the data list, the screen also offers a
 * button to add a measurement and registers with BleApi between onResume and onPause. It shows the
 * last device connection status from shared preferences, and static flags in Constants decide on
 * each later resume whether the data must be fetched again.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateECGGuageEvent;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeECG;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.HMCustomGaugeButton;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.ECGDeviceConnected;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewECGMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

	/**
	 * Used as the log prefix, in the isCurrentFragment checks and as the tag when pushing the web
	 * view from onActivityResult.
	 */
	public static final String TAG = "OverviewECGMeasurementFragment";

	/**
	 * Set by getInstance and replaced in initVariables with the hosting activity.
	 */
	private DashboardActivity activity;

	/**
	 * ecgMeasurement is the record given at creation, and null there means "fetch the newest".
	 * ecgMeasurementForView is whatever setMeasurement last displayed, and share and the ECG curve
	 * read it.
	 */
	public ECGMeasurement ecgMeasurement, ecgMeasurementForView;

	/**
	 * Kept so a running fetch can be passed to destroyAsync before a new one starts and when the
	 * view is destroyed.
	 */
	private FetchDataAsync fetchDataAsync;

	private HMCustomGaugeECG cgbECGOverviewECGMeasurement;

	private HMImageView ivECGMarkerFirst, ivECGMarkerSecond, ivECGMarkerThird, ivShare;

	private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;

	private FloatingActionButton fab;

	/**
	 * Reads the ECG keys LastConnectedDeviceNameECG, LastConnectedDeviceMacECG,
	 * ConnectionStatusECG and LastConnectionTimeStampECG from the "ConnectionPreferences" file.
	 */
	private HMSharedPreferences prefLastDeviceConnectivity;

	private DeviceDataHelper deviceDataHelper;

	private LinearLayout rlDeviceLastConnectionStatus, llCommentMedication;

	private HMTextView tvBPDeviceLastConnectionStatus, tvCommentValue, tvMedicationValue,
			tvOverviewBPMeasurementDate, tvOverviewBPMeasurementTime, tvECGCurve, tvOverviewEcgDuration;

	private SimpleDateFormat sdfDate, sdfTime;

	private View viewExtraMarginToShowFABBgData;

	private ECGDataHelper ecgDataHelper;

	private ScrollView svOverview;
	private LinearLayout llOverviewMeasurement;

	/**
	 * True when opened from the data list. This shows comment and medication and an edit icon, and
	 * it hides the add button and connection status and skips BleApi registration.
	 */
	private boolean isFromDataList;

	/**
	 * True from getInstance until the first onResume, so that resume skips refetching and status
	 * refresh that loadData already covers.
	 */
	private boolean requireToLoadData;

	private Logger log = LoggerFactory.getLogger(OverviewECGMeasurementFragment.class);

	/**
	 * Delegates with pager position 0 and no common overview fragment.
	 */
	public static OverviewECGMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList,
			ECGMeasurement ecgMeasurement) {
		return getInstance(activity, isFromDataList, ecgMeasurement, 0, null);
	}

	public static OverviewECGMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList,
			ECGMeasurement ecgMeasurement, int posInDataListPager) {
		return getInstance(activity, isFromDataList, ecgMeasurement, posInDataListPager, null);
	}

	/**
	 * State is copied straight into fields rather than an arguments bundle. posInDataListPager is
	 * an inherited field.
	 */
	public static OverviewECGMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList,
			ECGMeasurement ecgMeasurement, int posInDataListPager,
			OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
		OverviewECGMeasurementFragment fragment = new OverviewECGMeasurementFragment();
		fragment.activity = activity;
		fragment.isFromDataList = isFromDataList;
		fragment.requireToLoadData = true;
		fragment.ecgMeasurement = ecgMeasurement;
		fragment.posInDataListPager = posInDataListPager;
		fragment.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_overview_ecg_measurement, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
	}

	@Override
	public void initVariables() {
		// The cast throws ClassCastException if the host is not a DashboardActivity.
		activity = (DashboardActivity) getActivity();
		sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
		sdfTime = getTimeFormatWithMeridian();
		ecgDataHelper = new ECGDataHelper(activity);
		deviceDataHelper = new DeviceDataHelper(activity);
		prefLastDeviceConnectivity = new HMSharedPreferences(activity,
				"ConnectionPreferences");
		// Runs the app-rating prompt check each time variables are initialised.
		checkRateApp();
	}

	@Override
	public void initViews(View v) {
		cgbECGOverviewECGMeasurement = findViewById(R.id.cgbECGOverviewECGMeasurement);
		fab = findViewById(R.id.fab);

		ivShare = findViewById(R.id.ivShare);
		tvOverviewBPMeasurementDate = v.findViewById(R.id.tvOverviewBPMeasurementDate);
		tvOverviewBPMeasurementTime = v.findViewById(R.id.tvOverviewBPMeasurementTime);
		rlDeviceLastConnectionStatus = v.findViewById(R.id.rlDeviceLastConnectionStatus);
		tvBPDeviceLastConnectionStatus = findViewById(R.id.tvBPDeviceLastConnectionStatus);
		tvCommentValue = findViewById(R.id.tvComment);
		tvMedicationValue = findViewById(R.id.tvMedication);
		llOverviewMeasurement = findViewById(R.id.llOverviewMeasurement);
		llCommentMedication = findViewById(R.id.llCommentMedication);
		viewExtraMarginToShowFABBgData = v.findViewById(R.id.viewExtraMarginToShowFABBgData);
		svOverview = v.findViewById(R.id.svOverview);
		tvECGCurve = v.findViewById(R.id.tvECGCurve);
		ivECGMarkerFirst = v.findViewById(R.id.ivECGMarkerFirst);
		ivECGMarkerSecond = v.findViewById(R.id.ivECGMarkerSecond);
		ivECGMarkerThird = v.findViewById(R.id.ivECGMarkerThird);
		tvOverviewEcgDuration = v.findViewById(R.id.tvOverviewEcgDuration);

	}

	@Override
	public void postInitViews() {
		// When the static isDairyClicked flag is set, only the right toolbar icon and the add
		// button are hidden. The other visibilities keep their layout defaults.
		if (!Constants.isDairyClicked) {
			activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
			activity.setToolbarTitle(activity.getResources().getString(
					(isFromDataList ? R.string.Common_lbl_Detail
							: R.string.Common_lbl_ecg)));

			fab.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
			viewExtraMarginToShowFABBgData.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
			llCommentMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
			// Connection status is shown only outside the data list, and
			// checkUpdateLastDeviceConnection may hide it again later.
			hideShowDeviceLastConnectionStatus(isFromDataList ? View.GONE: View.VISIBLE);

		} else {
			activity.showHideToolbarIconRight(false);
			fab.setVisibility(View.GONE);
		}
	}

	@Override
	public void addListeners() {
		fab.setOnClickListener(this);
		activity.ivToolbarBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		// The curve label starts without a listener. setMeasurement attaches one only for a record
		// that qualifies.
		tvECGCurve.setOnClickListener(null);
	}

	@Override
	public void loadData() {
		// A record passed in is shown directly without touching the database.
		if (ecgMeasurement != null) {
			setMeasurement(ecgMeasurement);
		} else {
			// Will fetch data from database
			fetchData();
		}
	}

	public void fetchData() {
		try {
			// The previous task is handed to destroyAsync before its reference is replaced. The
			// new one runs on the shared thread pool rather than the serial default executor.
			destroyAsync(fetchDataAsync);
			fetchDataAsync = new FetchDataAsync();
			fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			App.error(TAG + " " + "fetchData" + " - error:" + e.getMessage(), e);
		}
	}

	@Override
	public boolean canScrollUp() {
		// Reports that it can scroll up when the scroll view is missing or not shown; otherwise it
		// defers to the view's own scroll position.
		return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
	}

	/**
	 * Loads the newest stored ECG record off the main thread and hands it to setMeasurement on the
	 * main thread.
	 */
	private class FetchDataAsync extends AsyncTask<Void, Void, ECGMeasurement> {

		@Override
		protected ECGMeasurement doInBackground(Void... voids) {
			// Only the first element of the result is used. A null or empty list yields null.
			ArrayList<ECGMeasurements> arrECGMeasurement = ecgDataHelper.getECGData(1);
			if (arrECGMeasurement != null && arrECGMeasurement.size() > 0) {
				ECGMeasurement measurement = new ECGMeasurement(arrECGMeasurement.get(0));
				// Attaches the goal settings in effect at the measurement's time for the ECG
				// device class, so the gauge can draw the target range.
				measurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(measurement.getMeasurementTime(), Enumeration.DeviceClassesName.ECGClass.getValue()));
				return measurement;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ECGMeasurement measurement) {
			super.onPostExecute(measurement);
			setMeasurement(measurement);
		}
	}

	public void checkRateApp() {
		AppRater.playStoreAppRater(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSoftKeyboard();

		if (!isFromDataList) {

			// Skipped on the first resume after creation because loadData already fetched or
			// displayed data.
			if (activity != null && !requireToLoadData) {

				// The helper is rebuilt only when one already exists.
				if (ecgDataHelper != null) {
					ecgDataHelper = new ECGDataHelper(activity);
				}

				// Any one of these four static flags triggers a fresh fetch of the newest record,
				// for example after a record is saved through the add button.
				if (Constants.isDateTimeFormatChange || Constants.isECGRecordAddedOrUpdated ||
						Constants.UPDATE_ECG_GUAGE || Constants.isECGGraphNeedToUpdate) {
					fetchData();
					updateConstantFlagFalse(Constants.isECGRecordAddedOrUpdated, Constants.UPDATE_ECG_GUAGE
							, Constants.isDateTimeFormatChange);
				}
			}
			// Registration and the unregister in onPause share the same isFromDataList condition,
			// so each registration is balanced.
			BleApi.registerForNotifications(this);
		}

		// On later resumes the device status is refreshed. The first resume only clears the flag.
		if (!requireToLoadData) {
			// Will display selected device connection status
			showSelectedDevices();
		} else {
			requireToLoadData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isFromDataList) {
			BleApi.unRegisterForNotifications(this);
		}
	}

	@Override
	public void onDestroyView() {
		// The task is passed to destroyAsync and then cancelled with interruption, so a late
		// result does not reach a destroyed view.
		destroyAsync(fetchDataAsync);
		super.onDestroyView();
		if (fetchDataAsync != null) {
			fetchDataAsync.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fab:
			addBPMeasurement();
			break;
		case R.id.ivShare:
			// Sharing needs a displayed record. The connection-status label is included in the
			// shared view only while it is visible.
			if (ecgMeasurementForView != null) {
				if(tvBPDeviceLastConnectionStatus.getVisibility() == View.VISIBLE) {
					isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_ecg),R.drawable.ico_ecg,
							llOverviewMeasurement , ivShare,tvBPDeviceLastConnectionStatus);
				}else {
					isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_ecg),R.drawable.ico_ecg,
							llOverviewMeasurement , ivShare);
				}
			}
			break;
		case R.id.ivToolbarBack:
			// The toolbar views belong to the activity, so the click acts only while this fragment
			// or the common overview base is current.
			if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
				activity.onBackPressed();
			}
			break;
		case R.id.ivToolbarInfo:
			if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
				// From the data list this opens the record for editing; otherwise it opens the ECG
				// info web page.
				if (isFromDataList) {
					updateBPMeasurement();
				} else {
					activity.pushFrg(
							WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.ECGClass.getValue()), null,true);
				}
			}
			break;
		// open ecg curve action when tap the label
			case R.id.tvECGCurve:
				// Reached only after setMeasurement attached this listener for a qualifying
				// record.
				openEcGCurve("Overview",activity);
				break;
		}
	}

	/**
	 * Resets the gauge, fills the views from the record (or clears them for null), then redraws
	 * the gauge and refreshes the device status. Only ParseException and NullPointerException are
	 * caught and logged; other exceptions propagate.
	 */
	private void setMeasurement(ECGMeasurement ecgMeasurement) {
		try {
			this.ecgMeasurementForView = ecgMeasurement;

			hideSoftKeyboard();
			ivShare.setEnabled(ecgMeasurement != null);
			// The arc is reset first so goal data from a previously shown record does not remain.
			// refreshArc near the end redraws it.
			cgbECGOverviewECGMeasurement.setDefaultArc();
			if (ecgMeasurement == null) {
				tvOverviewBPMeasurementDate.setText("");
				tvOverviewBPMeasurementTime.setText("");
				tvOverviewEcgDuration.setText("");
				tvECGCurve.setOnClickListener(null);
				tvECGCurve.setEnabled(false);
				tvECGCurve.setTextColor(getResources().getColor(R.color.ilink_gray));
			} else {
				tvOverviewBPMeasurementDate.setText(ecgMeasurement.getMeasurementDate(sdfDate));
				tvOverviewBPMeasurementTime.setText(ecgMeasurement.getMeasurementTime(sdfTime));
				// Durations of zero or less fall back to 30, so a duration of 0 displays as "30"
				// followed by the seconds label.
				tvOverviewEcgDuration.setText((ecgMeasurement.getDuration() > 0 ?
						ecgMeasurement.getDuration() : 30) + getResources().getString(R.string.ECGGraph_lbl_Secs));

				// Comment and medication are written only when present. Otherwise the views keep
				// their earlier text.
				if (!TextUtils.isEmpty(ecgMeasurement.getComment())) {
					tvCommentValue.setText(ecgMeasurement.getComment());
				}
				if (ecgMeasurement.getMedications() != null && ecgMeasurement.getMedications().size() > 0) {
					updateSelectedMedication(ecgMeasurement.getMedications(), tvMedicationValue);
				}

				// The heart rate goes to the one-argument setArcGoalData, and the goal range, when
				// available, to the two-argument form.
				if (ecgMeasurement.getHeartRateBpm() > 0) {
					cgbECGOverviewECGMeasurement.setArcGoalData(ecgMeasurement.getHeartRateBpm());
				}

				// in order to display selected goal value onto graph
				if (ecgMeasurement.isGoalValueAvailable()) {
					cgbECGOverviewECGMeasurement.setArcGoalData(ecgMeasurement.getEcgTargetMin(),
							ecgMeasurement.getEcgTargetMax());
				}

				// The curve is enabled only when raw data exists, the record was not entered
				// manually, and it came from a BM93 or BM96 device. A manually entered BM96 record
				// with raw data stays disabled.
				if (ecgMeasurement.getUpdatedRawData() != null) {
					if (!ecgMeasurement.isAddedManually() && (
							ecgMeasurement.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BM93.getValue() ||
									ecgMeasurement.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BM96.getValue())
					) {
						tvECGCurve.setEnabled(true);
						tvECGCurve.setOnClickListener(this);
						tvECGCurve.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ecg, 0,
								R.drawable.ico_disclosure_arrow, 0);
						tvECGCurve.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
					} else {
						tvECGCurve.setOnClickListener(null);
						tvECGCurve.setEnabled(false);
						tvECGCurve.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ecg_unchecked, 0,
								R.drawable.ico_disclosure_arrow, 0);
						tvECGCurve.setTextColor(getResources().getColor(R.color.ilink_gray));
					}
				} else {
					tvECGCurve.setOnClickListener(null);
					tvECGCurve.setEnabled(false);
					tvECGCurve.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ecg_unchecked, 0,
							R.drawable.ico_disclosure_arrow, 0);
					tvECGCurve.setTextColor(getResources().getColor(R.color.ilink_gray));
				}
				// An isDisplayOk value of 1 shows only the OK icon in the first slot and hides the
				// other two markers.
				if (ecgMeasurement.getIsDisplayOk() == 1) {

					ivECGMarkerFirst.setVisibility(View.VISIBLE);
					ivECGMarkerFirst.setImageDrawable(getResources().getDrawable(R.drawable.ic_ok_active));
					ivECGMarkerSecond.setVisibility(View.GONE);
					ivECGMarkerThird.setVisibility(View.GONE);

				} else {

					// Slow takes precedence over fast in the first slot. A record flagged both
					// slow and fast shows only the slow icon.
					if (ecgMeasurement.getIsHeartRateSlow() == 1) {
						ivECGMarkerFirst.setVisibility(View.VISIBLE);
						ivECGMarkerFirst.setImageDrawable(getResources().getDrawable(R.drawable.ic_slow_active));

					} else if (ecgMeasurement.getIsHeartRateFast() == 1) {

						ivECGMarkerFirst.setVisibility(View.VISIBLE);
						ivECGMarkerFirst.setImageDrawable(getResources().getDrawable(R.drawable.ic_fast_active));
					} else {
						ivECGMarkerFirst.setVisibility(View.GONE);
					}

					if (ecgMeasurement.getIsPauseDetected() == 1) {

						ivECGMarkerSecond.setVisibility(View.VISIBLE);
						ivECGMarkerSecond.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_active));
					} else {

						ivECGMarkerSecond.setVisibility(View.GONE);
					}

					// The third slot shows for rhythm detection, or for AF detection on a BM96
					// only. A BM93 with AF set and rhythm 0 hides it, and a BM96 with AF set shows
					// the AF icon.
					if (ecgMeasurement.getIsRhythmDetected() == 1 ||
							(ecgMeasurement.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BM96.getValue() &&
									ecgMeasurement.getIsAfibDetected() == 1)) {

						ivECGMarkerThird.setVisibility(View.VISIBLE);
						ivECGMarkerThird.setImageDrawable(getResources()
								.getDrawable(ecgMeasurement.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BM96.getValue()
										&& ecgMeasurement.getIsAfibDetected() == 1 ? R.drawable.ic_af_active :
										R.drawable.ic_rhythm_active));
					} else {

						ivECGMarkerThird.setVisibility(View.GONE);
					}
				}
			}

			cgbECGOverviewECGMeasurement.refreshArc();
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
	 * Resets each given gauge. An empty argument list does nothing.
	 */
	private void setGaugeDefault(HMCustomGaugeButton... gaugeOverview) {
		for (HMCustomGaugeButton gauge : gaugeOverview) {
			gauge.setDefaultArc();
		}
	}

	/**
	 * Redraws each given gauge. An empty argument list does nothing.
	 */
	private void setGaugeRefresh(HMCustomGaugeButton... gaugeOverview) {
		for (HMCustomGaugeButton gauge : gaugeOverview) {
			gauge.refreshArc();
		}
	}

	/**
	 * Opens the ECG input screen for a new record. Its callback sets the refetch flags and, when
	 * the saved record is newer than or equal in time to ecgMeasurement, shows it at once.
	 */
	private void addBPMeasurement() {

		HMBaseViewBindingFragment inputBPFragment = InputECGFragment.getInstance(activity, null, new InputECGFragment.InputECGUpdateInterface() {

			@Override
			public void isSave(boolean savedOrUpdated, boolean isUpdatedRecord, boolean isUpdateCancelled, ECGMeasurement ecgMeasurement) {

				try {
					if (savedOrUpdated) {
						Constants.isECGGraphNeedToUpdate = true;
						Constants.isECGRecordAddedOrUpdated = true;
					}

					// The comparison uses the record given at creation, not the one displayed.
					// When that is null, every saved record is shown.
					if (savedOrUpdated && (OverviewECGMeasurementFragment.this.ecgMeasurement == null ||
							OverviewECGMeasurementFragment.this.ecgMeasurement.getDateMeasurementTime().getTime() <=
									ecgMeasurement.getDateMeasurementTime().getTime())) {

						setMeasurement(ecgMeasurement);

						if (!isFromDataList) {
							Constants.UPDATE_ECG_GUAGE = true;
						}

					}
				} catch (ParseException e) {
					App.error(TAG, "addECGMeasurement", e);
					log.error(TAG, "addECGMeasurement", e);
				}
			}
		});

		// When isFirstTimeGoalDefaultECGSet returns true the input screen opens directly.
		// Otherwise the ECG goal settings screen is pushed first, wrapping the input fragment and
		// passing along its arguments.
		if (activity.sharedPref.isFirstTimeGoalDefaultECGSet()) {
			activity.pushFrg(inputBPFragment, null, true);
		} else {
			activity.pushFrg(GoalSettingsECGFragment.getInstance(inputBPFragment, getString(R.string.Overview_lbl_Measurement)),
					inputBPFragment.getArguments(), true);
		}
	}

	/**
	 * Opens the input screen in update mode for ecgMeasurement, so that record must not be null
	 * here. The callback only sets static flags, and other screens read them to reload.
	 */
	private void updateBPMeasurement() {
		Constants.IS_NEW_TASK = true;
		Constants.activityContext = activity;

		Bundle bundle = new Bundle();
		bundle.putBoolean("isUpdatedRecord", true);
		// The same bundle goes both to the input fragment and to pushFrg.
		bundle.putInt("id", ecgMeasurement.getECGMeasurementID());

		activity.pushFrg(
				InputECGFragment.getInstance(activity, bundle, new InputECGFragment.InputECGUpdateInterface() {

					@Override
					public void isSave(boolean savedOrUpdated, boolean isUpdatedRecord, boolean isUpdateCancelled, ECGMeasurement ecgMeasurement) {
						if (savedOrUpdated) {
							Constants.isECGDataFragmentUpdate = true;
							Constants.isECGRecordAddedOrUpdated = true;
						}
					}
				}, true),
				bundle,
				true);
	}

	private void showSelectedDevices() {
		// Device status exists only outside the data list and after the preferences object has
		// been created in initVariables.
		if (!isFromDataList && prefLastDeviceConnectivity != null) {
			checkUpdateLastDeviceConnection();
			setConnectionStatus();
		}
	}

	private void checkUpdateLastDeviceConnection() {
		// The status is hidden when either the stored device name or the MAC still equals the
		// preferences' default string, meaning no ECG device has been recorded.
		if (isFromDataList || prefLastDeviceConnectivity == null ||
				prefLastDeviceConnectivity.getString("LastConnectedDeviceNameECG") ==
				HMSharedPreferences.PREF_DEFAULT_VALUE_STRING ||
				prefLastDeviceConnectivity.getString("LastConnectedDeviceMacECG") ==
				HMSharedPreferences.PREF_DEFAULT_VALUE_STRING) {
			hideShowDeviceLastConnectionStatus(View.GONE);
		} else {
			hideShowDeviceLastConnectionStatus(View.VISIBLE);
			// When the status is visible, the spacer under it gets a warm grey background.
			viewExtraMarginToShowFABBgData.setBackgroundColor(activity.getResources().getColor(R.color.grey_warm1_J));


		}
	}

	private void hideShowDeviceLastConnectionStatus(int visibility) {
		tvBPDeviceLastConnectionStatus.setVisibility(visibility);
		rlDeviceLastConnectionStatus.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			final Resources r = activity.getResources();
			// The bottom padding is derived from the dim15dp resource through applyDimension with
			// the DIP unit.
			int pixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().
					getDimension(R.dimen.dim15dp), r.getDisplayMetrics());
			tvBPDeviceLastConnectionStatus.setPadding(0,0,0,pixel);
		}
		// Outside the data list, the measurement container is set to fill its parent in both
		// directions on every call.
		if(!isFromDataList){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			llOverviewMeasurement.setLayoutParams(params);
		}
	}

	private void setConnectionStatus() {
		// A missing ConnectionStatusECG key counts as disconnected, so the last-connection time
		// message is shown.
		boolean isConnected = prefLastDeviceConnectivity.getBoolean("ConnectionStatusECG", false);
		tvBPDeviceLastConnectionStatus.setText(isConnected ? activity.getResources()
						.getString(R.string.ECGOverview_lbl_ConnectionStatusConnected)
					: getDeviceConnectionStatusInTime());
	}

	private String getDeviceConnectionStatusInTime() {
		// Appends the text formatted by setConnectionStatusTime from the stored
		// LastConnectionTimeStampECG value to the default status message.
		return activity.getResources().getString(R.string.ECGOverview_lbl_ConnectionStatusDefaultMessage) +   " " +
				setConnectionStatusTime((prefLastDeviceConnectivity.getLong("LastConnectionTimeStampECG")));
	}

	/**
	 * Run on disconnect. It refetches the newest record and re-evaluates the status on the UI
	 * thread, since Otto calls subscribers on the posting thread.
	 */
	private void setDeviceConnectedRefreshView() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fetchData();
					checkUpdateLastDeviceConnection();
					setConnectionStatus();
				}
			});
		}
	}

	/**
	 * Run on connect. It only re-checks visibility and sets the connected label, without
	 * refetching.
	 */
	private void setDeviceConnected() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					checkUpdateLastDeviceConnection();
					tvBPDeviceLastConnectionStatus.setText(activity.getResources()
							.getString(R.string.Overview_lbl_ConnectionStatusConnected));
				}
			});
		}
	}

	@Subscribe
	public void onUpdateGauge(UpdateECGGuageEvent updateGaugeEvent) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fetchData();
					// Passes the UPDATE_ECG_GUAGE value to updateConstantFlagFalse after the fetch
					// has been started.
					updateConstantFlagFalse(Constants.UPDATE_ECG_GUAGE);
				}
			});
		}
	}

	@Subscribe
	public void onECGDeviceConnected(ECGDeviceConnected ecgDeviceConnected) {

		// The event is logged both to the logger and through App.debug, including when it is null.
		log.debug(TAG + " " + "onECGDeviceConnected" + " " +
				(ecgDeviceConnected != null ? ecgDeviceConnected.toString() :
						" ecgDeviceConnected is null"));

		App.debug(TAG, " onECGDeviceConnected "+ (ecgDeviceConnected != null ? ecgDeviceConnected.toString() :
						" ecgDeviceConnected is null"));

		setDeviceConnected();

	}

	@Subscribe
	public void onECGDeviceDisconnected(ECGDeviceDisconnected ecgDeviceDisconnected) {
		setDeviceConnectedRefreshView();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1048: request code of the ECG curve screen
		if(requestCode == 1048 ){
			activity.isScreenOrientationPortrait = true;
			// Without result data, an intent for the displayed record is built so the web-view
			// branch still has extras. Otherwise the returned raw data replaces that record's raw
			// data.
			if(data == null){
				data = OverviewECGGraphActivity.getInstance(activity,ecgMeasurementForView);
			}else if(ecgMeasurementForView != null){
				ecgMeasurementForView.setUpdatedRawData(data.getStringExtra("ecgMeasurementRawData"));
			}

			// Result code 1 opens the ECG web page with the extras from the returned or rebuilt
			// intent.
			if(resultCode == 1) {
				activity.pushFrg(activity, WebViewFragment.getInstance(activity, this,
						Enumeration.DeviceClassesName.ECGClass.getValue()), data.getExtras(), TAG,true);
			}
		}
	}

	/**
	 * Sets the static isOpenECGGraphActivity flag and starts the curve screen for the displayed
	 * record with request code 1048. A null activity only logs the caller's value.
	 */
	public void openEcGCurve(String value, HMBaseViewBindingActivity activity) {
		if (activity != null) {
			DashboardActivity.isOpenECGGraphActivity = true;
			activity.startActivityForResult(this,OverviewECGGraphActivity.getInstance(activity,ecgMeasurementForView),1048);
		} else {
			log.info(TAG + " " + "from" + ":" + value + " openEcGCurve activity instance not found");
		}
	}
}
