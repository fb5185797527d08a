/*
 * Lets a user who already has a user slot on a Bluetooth body-composition scale prove ownership by
 * entering that slot's PIN, then links the scale to the signed-in account and opens the scale
 * overview. getInstance hands in the arguments bundle, and getData reads from it the scale name,
 * slot index and the profile stored on the scale. The Next button sends the PIN to the matching
 * scale service, or to BleApiForNewScale for "BF720". Replies arrive on a broadcast receiver
 * registered in onResume and unregistered in onPause. An accepted PIN leads through checkUserData,
 * insertDeviceClientdetails and insertIntoDeviceClientDetails to moveToCockPitScreen, sharing the
 * static HMBaseViewBindingActivity.progressDialog and many static Constants fields on the way.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName;
import com.obbetia.connect.healthmanager.core.util.Enumeration.GoalStatus;
import com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.NewScalePostEvent.CheckAssignUserStatus;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state comes in through getInstance fields rather than fragment arguments. onViewCreated only
 * runs the base view setup when isMemberAlive accepts deviceCategoryInstrument.
 */
public class DeviceEnterPINExistingUserFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
	private Logger log = LoggerFactory.getLogger("scale_log");
	private static final String TAG = "DeviceEnterPINExistingUserFragment";
	/**
	 * Static, so it is shared by every instance. The OK button of the profile-mismatch dialog sets
	 * it to true when the app profile is pushed to the scale.
	 */
	private static boolean isUpdateData;
	private DeviceDataHelper mDeviceDataHelper = null;
	private HMBaseViewBindingActivity activity;
	private SharedPreferences sharedPreferences = null;
	private GewichtDataHelper scaleDatahelper = null;
	/**
	 * Slot number on the scale. It is sent with the PIN, stored in the client details, and matched
	 * against byte 10 of each received weight record, so that only this slot's measurements are
	 * saved.
	 */
	private int UserIndex = 0;
	/**
	 * Date of birth stored on the scale. getData rewrites it to the "yyyy-MM-dd'T'00:00:00.000"
	 * form so that checkUserData can compare it as a string with Constants.DOB.
	 */
	private String DOB = null;
	/**
	 * Keeps "BF600" when the bundle has no "currentScaleName". Almost every branch in this class
	 * chooses a service class, a preference key and a Constants field by comparing this value.
	 */
	private String currentScaleName = "BF600";
	private int gender = 0;
	private int height = 0;
	private String UserInitial="";
	/**
	 * Default 3 when the bundle has no "ActivityLevel". It is passed to
	 * insertMeasurementReceivedByScale, stored on the client details and sent with a profile
	 * update.
	 */
	private int ActivityLevel = 3;
	/**
	 * Set when a PIN is submitted. The polling thread started in onClick keeps running while this
	 * is true, and only a take-measurement response of 5 clears it.
	 */
	private boolean isEnteredPin = false;
	/**
	 * Read by the progress dialog's dismiss listener. Any dismissal while this is still false
	 * shows the wrong-PIN dialog, so success paths set it before anything dismisses the dialog.
	 */
	private boolean isEnteredPinCorrect = false;
	private boolean isScaleUserSelected = false;
	private DeviceCategoryInstrument deviceCategoryInstrument;
	/**
	 * Filled step by step, because the uuid may arrive later from GetMaxUuidTask.
	 * insertDeviceClientdetails sets the relationship id and profile, the uuid comes from local
	 * rules or the server, and insertIntoDeviceClientDetails adds the rest and stores it.
	 */
	DeviceClientDetails deviceData = new DeviceClientDetails();
	/**
	 * Raw body of the max-uuid request. An empty string means no uuid arrived, and
	 * GetMaxUuidTask.onPostExecute then shows a status message instead of storing a record.
	 */
	private String uuidReceivedFromServer = "";
	private String currentAccessToken = "";
	private GetMaxUuidTask getMaxUuidTask;
	private Bundle bndArgs;
	private SharedPreferences synchronizationPreferences;
	private GoalSettingsDataHelper goalSettingsDataHelper;
	private int insertedRecordId;
	/**
	 * Row id returned by insertUpdateRecords, or 0 when it failed. InsertWeightGoalDataAsyncTask
	 * only sets the first-time goal flag when this is above 0.
	 */
	private int insertDataCount;
	HMButton button_enterPin_next;
	HMEditText editText_enterPin_pin;
	private HMTextView tv_enterpin_instruction1, tv_enterpin_instruction2, tv_enterpin_instruction3, tv_enterpin_instruction4, tv_enterpin_instruction5, tv_enterpin_instruction6;
	private HMImageView img_insimg1, img_insimg2, img_insimg3, img_insimg4, img_insimg5;
	private InsertWeightGoalDataAsyncTask insertWeightGoalDataAsyncTask;
	/**
	 * Created in initVariables only when the device name is "BF720". onResume replaces it with
	 * whatever checkBF720ConnectionStatus returns.
	 */
	private BleApiForNewScale bleApiForNewScale;
	private CheckSyncVersion checkSyncVersion;

	/**
	 * The fragment is built with the no-argument constructor and its fields are set directly.
	 * bndArgs is the caller's own Bundle: this class later writes "isEnterPinUserAssignment" into
	 * it and passes it on to other fragments.
	 */
	public static DeviceEnterPINExistingUserFragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
		DeviceEnterPINExistingUserFragment pinExistingUserFragment = new DeviceEnterPINExistingUserFragment();
		pinExistingUserFragment.deviceCategoryInstrument = deviceCategoryInstrument;
		pinExistingUserFragment.activity = activity;
		pinExistingUserFragment.bndArgs = bndArgs;

		return pinExistingUserFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout. The view lookups happen in initViews.
		return inflater.inflate(R.layout.frg_device_enter_pinexisting_user, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// When isMemberAlive rejects the instrument, the base onViewCreated is skipped, so the
		// init and load steps it drives do not run.
		if (isMemberAlive(TAG, deviceCategoryInstrument)) {
			super.onViewCreated(view, savedInstanceState);
		}
	}
	@Override
	public void initVariables() {
		// The static progress dialog is replaced here. From then on the activity and every async
		// step of this screen use this one instance.
		activity = (HMBaseViewBindingActivity) getActivity();
		log = LoggerFactory.getLogger("scale_log");
		mDeviceDataHelper = new DeviceDataHelper(activity);
		sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		HMBaseViewBindingActivity.progressDialog = new ProgressDialog(activity);
		scaleDatahelper = new GewichtDataHelper(activity);
		// The scale operation is set to the settings mode here. It is set again before each
		// startService call, because the services share this global.
		BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
		goalSettingsDataHelper = new GoalSettingsDataHelper(activity);
		synchronizationPreferences = getActivity().getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
		// This check uses the device name from deviceCategoryInstrument, while the later BF720
		// checks use currentScaleName from the bundle. When construction throws, the exception is
		// logged and the field stays null.
		if ("BF720".equalsIgnoreCase(deviceCategoryInstrument.getDevice().getDeviceName())) {
			try {
				bleApiForNewScale = new BleApiForNewScale(activity, this);
			} catch (Exception exp) {
				App.error("initVariables:BleApiForNewScale", exp);
			}
		}
	}

	@Override
	public void postInitViews() {
		// Shows the toolbar titled with the device name and the Back label. The boolean flags are
		// passed through to the activity unchanged.
		activity.ToolbarBottomMenuControl(activity, TAG, deviceCategoryInstrument.getDevice().getDeviceName(), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
	}

	@Override
	public void addListeners() {
		button_enterPin_next.setOnClickListener(this);
		// The toolbar back icon is routed to onClick, which only acts while this fragment is the
		// current one.
		activity.ivToolbarBack.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// All data comes from bndArgs, so loading is just getData.
		getData();
	}

	@Override
	public void initViews(View view) {
		button_enterPin_next = findViewById(R.id.button_enterPin_next);
		editText_enterPin_pin = findViewById(R.id.editText_enterPin_pin);
		tv_enterpin_instruction1 = findViewById(R.id.tv_enterpin_instruction1);
		tv_enterpin_instruction2 = findViewById(R.id.tv_enterpin_instruction2);
		tv_enterpin_instruction3 = findViewById(R.id.tv_enterpin_instruction3);
		tv_enterpin_instruction4 = findViewById(R.id.tv_enterpin_instruction4);
		tv_enterpin_instruction5 = findViewById(R.id.tv_enterpin_instruction5);
		tv_enterpin_instruction6 = findViewById(R.id.tv_enterpin_instruction6);
		img_insimg1 = findViewById(R.id.img_insimg1);
		img_insimg2 = findViewById(R.id.img_insimg2);
		img_insimg3 = findViewById(R.id.img_insimg3);
		img_insimg4 = findViewById(R.id.img_insimg4);
		img_insimg5 = findViewById(R.id.img_insimg5);
	}

	/**
	 * Fields are read only when their keys exist. The scale name is also copied to
	 * BleConstants.currentScaleName, and onDestroyView and the cockpit paths clear it again.
	 */
	public void getData() {
		if (bndArgs != null) {
			if (bndArgs.containsKey("currentScaleName")) {
				BleConstants.currentScaleName = currentScaleName = bndArgs.getString("currentScaleName");
				// The PIN instructions shown depend on the scale model
				if (currentScaleName.contains("BF105")) {
					img_insimg1.setVisibility(View.GONE);
					img_insimg2.setVisibility(View.GONE);
					img_insimg3.setVisibility(View.GONE);
					img_insimg4.setVisibility(View.GONE);
					img_insimg5.setVisibility(View.GONE);
					tv_enterpin_instruction1.setVisibility(View.GONE);
					tv_enterpin_instruction5.setVisibility(View.GONE);
					tv_enterpin_instruction2.setText(R.string.BF105_lbl_pinInfo1);
					tv_enterpin_instruction3.setText(R.string.BF105_lbl_pinInfo2);
					tv_enterpin_instruction4.setText(R.string.BF105_lbl_pinInfo3);
					tv_enterpin_instruction6.setText(R.string.BF105_lbl_pinInfo4);
				} else if (currentScaleName.contains("BF1000")) {
					img_insimg1.setVisibility(View.GONE);
					img_insimg2.setVisibility(View.GONE);
					img_insimg3.setVisibility(View.GONE);
					img_insimg4.setVisibility(View.GONE);
					img_insimg5.setVisibility(View.GONE);
					tv_enterpin_instruction1.setVisibility(View.GONE);
					tv_enterpin_instruction5.setVisibility(View.GONE);
					tv_enterpin_instruction2.setText(R.string.BF105_PIN_1);
					tv_enterpin_instruction3.setText(R.string.BF105_PIN_2);
					tv_enterpin_instruction4.setText(R.string.BF105_PIN_3);
					// The fifth instruction view is hidden, so any "5." in the reused text becomes
					// "4." to keep the visible steps numbered in order.
					tv_enterpin_instruction6.setText(getString(R.string.BF105_PIN_5).replace("5.", "4."));
				} else if ("BF720".equalsIgnoreCase(currentScaleName)) {
					img_insimg1.setVisibility(View.GONE);
					img_insimg2.setVisibility(View.GONE);
					img_insimg3.setVisibility(View.GONE);
					img_insimg4.setVisibility(View.GONE);
					img_insimg5.setVisibility(View.GONE);
					tv_enterpin_instruction1.setVisibility(View.GONE);
					tv_enterpin_instruction2.setVisibility(View.GONE);
					tv_enterpin_instruction3.setVisibility(View.GONE);
					tv_enterpin_instruction4.setVisibility(View.GONE);
					tv_enterpin_instruction5.setVisibility(View.GONE);
					tv_enterpin_instruction6.setVisibility(View.VISIBLE);
					tv_enterpin_instruction6.setText("1.".concat(getString(R.string.BF720_PIN_Info)));
				} else {
					img_insimg1.setVisibility(View.VISIBLE);
					img_insimg2.setVisibility(View.VISIBLE);
					img_insimg3.setVisibility(View.VISIBLE);
					img_insimg4.setVisibility(View.VISIBLE);
					img_insimg5.setVisibility(View.VISIBLE);
					tv_enterpin_instruction1.setText(R.string.BF600_PIN_1);
					tv_enterpin_instruction2.setText(R.string.BF600_PIN_2);
					tv_enterpin_instruction3.setText(R.string.BF600_PIN_3);
					tv_enterpin_instruction4.setText(R.string.BF600_PIN_4);
					tv_enterpin_instruction5.setText(R.string.BF600_PIN_5);
					tv_enterpin_instruction6.setText(R.string.BF600_PIN_6);
				}
			}
			// The profile keys are only read when "UserIndex" is present. Otherwise gender, height
			// and the other fields keep their defaults and DOB stays null.
			if (bndArgs.containsKey("UserIndex")) {
				UserIndex = bndArgs.getInt("UserIndex", 0);
				App.debug("UserIndex", "UserIndex => " + UserIndex);
				DOB = bndArgs.getString("DateOfBirth");
				// The time part of the pattern is made of quoted literals, so a parsed 15 March
				// 1980 becomes "1980-03-15T00:00:00.000". When parsing fails, the error is logged
				// and DOB keeps the raw bundle string.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");
				if (DOB != null) {
					try {
						DOB = dateFormat.format(new SimpleDateFormat(Constants.DATE_FORMAT).parse(DOB));
					} catch (Exception e) {
						log.error(TAG + " " + e.getMessage().toString());
						App.error(TAG + " " + e.getMessage().toString());
					}
				}
				App.debug("DOB", "DOB => " + DOB);
				gender = bndArgs.getInt("Gender", 0);
				App.debug("gender", "gender => " + gender);
				ActivityLevel = bndArgs.getInt("ActivityLevel", 3);
				App.debug("ActivityLevel", "ActivityLevel=> " + ActivityLevel);
				height = bndArgs.getInt("Height", 0);
				UserInitial = bndArgs.getString("UserInitial");
				App.debug("Height", "Height => " + height);
				// For the new scale type, the slot index goes to BleApiForNewScale straight away,
				// before any PIN is typed.
				if ("BF720".equalsIgnoreCase(deviceCategoryInstrument.getDevice().getDeviceName())) {
					bleApiForNewScale.showConsentCodeForExistingUser(UserIndex);
				}
			}
		}
	}

	/**
	 * The actions fall into separate if/else chains, one per scale service. Action names are
	 * distinct, so at most one branch acts per broadcast, but every chain is tested each time.
	 */
	private BroadcastReceiver deviceControlReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every action is written to the detail log first, including actions that no chain
			// handles.
			HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "onReceive:" + action, 0, true);
			if ("RECEIVED_TakeMeasurementResponse".equalsIgnoreCase(action)) {
				App.debug("TakeMeasurementResponse", "RECEIVED_TakeMeasurementResponse");
				receiveTakeMeasurementResponse(intent);
			} else if ("RECEIVED_UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				App.debug("UcpConsentCodeResponse", "RECEIVED_UcpConsentCodeResponse");
				receiveUcpConsentCodeResponse(intent);
			} else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				App.debug("BF600ScaleService.DBChange", "DBChange => " + (int) BF600ScaleService.receivedDatabaseChangedIncrement);
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
				insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
			} else if ("RECEIVED_Measurement".equalsIgnoreCase(action)) {
				App.debug("PIN : Measurement Received", "Measurement Received");
				App.debug("PIN : Weight", "Weight => " + BF600ScaleService.tmpMeasurement);
				if (BF600ScaleService.tmpMeasurement != null) {
					if (BF600ScaleService.tmpMeasurement.weightMeasurementData != null) {
						App.debug("WeightMeasurement", "WeightMeasurement => " + BF600ScaleService.tmpMeasurement.weightMeasurementData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF600ScaleService.tmpMeasurement.weightMeasurementData: is null", 0, true);
					}
					if (BF600ScaleService.tmpMeasurement.bodyCompositionData != null) {
						App.debug("bodyComposition", "bodyComposition => " + BF600ScaleService.tmpMeasurement.bodyCompositionData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF600ScaleService.tmpMeasurement.bodyCompositionData: is null", 0, true);
					}
					if (intent.getStringExtra("Measurements") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
						}.getType();
						List<ReceivedMeasurementPackage> receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), type);
						if (receivedMeasurements.size() > 0) {
							int insertCount = 0;
							for (int i = 0; i < receivedMeasurements.size(); i++) {
								if (receivedMeasurements != null && receivedMeasurements.get(i).bodyCompositionData != null && receivedMeasurements.get(i).weightMeasurementData != null) {
									// Byte 10 of the weight record holds the slot number. The 0xFF
									// mask reads it as unsigned, so a byte of -1 gives 255 and not
									// -1.
									int userIndex = receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF;
									if (UserIndex == userIndex) {
										// A result of 0 or -1 is not counted, so insertCount only
										// includes rows the helper reports as written.
										int insertResult = scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.Device.BF600.getValue());
										if (insertResult != 0 && insertResult != -1) {
											insertCount++;
										}
										// After each saved record, the service's static list is
										// reset, the weight graph and gauge flags are raised and
										// an OverviewDataUpdateEvent is posted on the BleApi
										// notification bus.
										BF600ScaleService.receivedMeasurements = new ArrayList<>();
										Constants.isGewichtGraphNeedToUpdate = true;
										Constants.isGewichtRecordAddedOrUpdated = true;
										Constants.isScaleLandscapeGraphNeedToUpdate = true;
										Constants.UPDATE_GEWICHT_GUAGE = true;
										OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
										overviewDataUpdateEvent.setScaleDataUpdated(true);
										BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
									} else {
										HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF600ScaleService.RECEIVED_Measurement user index not matched, UserIndex:" + UserIndex, 0, true);
									}
								} else {
									HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG,
											"BF600ScaleService.RECEIVED_Measurement receivedMeasurements(" + i + ") bodyCompositionData or weightMeasurementData or measurement is null", 0, true);
								}
							}
							// The toast count covers every record of this batch, and it is still
							// shown when no record matched the slot.
							HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertCount, DeviceClassesName.DiagnosticScaleClass);
						} else {
							HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF600ScaleService.RECEIVED_Measurement receivedMeasurements length is 0", 0, true);
						}
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF600ScaleService.RECEIVED_Measurement Measurements not found in intent", 0, true);
					}
				} else {
					HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF600ScaleService.tmpMeasurement: is null", 0, true);
				}
			} else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				App.debug("ScaleUserEnterPIN", "ScaleUserEnterPIN => ScaleConnectionStatus");
				ScaleConnectionStatus currentComManager = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(currentComManager);
				App.debug("ScaleAssignUserEnterPINActivity", "ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				log.debug(TAG + " ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
			}
			// The SR-BF788 actions form their own chain and are handled the same way as the BF600
			// chain above them.
			if ("RECEIVED_SRBF788_TakeMeasurementResponse".equalsIgnoreCase(action)) {
				App.debug("TakeMeasurementResponse", "RECEIVED_SRBF788_TakeMeasurementResponse");
				receiveTakeMeasurementResponse(intent);
			} else if ("RECEIVED_SRBF788_UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				App.debug("UcpConsentCodeResponse", "RECEIVED_SRBF788_UcpConsentCodeResponse");
				receiveUcpConsentCodeResponse(intent);
			} else if ("RECEIVED_SRBF788_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				App.debug("SRBF788ScaleService.DBChange", "DBChange => " + (int) SRBF788ScaleService.receivedDatabaseChangedIncrement);
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
				insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
			} else if ("RECEIVED_SRBF788_Measurement".equalsIgnoreCase(action)) {
				App.debug("PIN : Measurement Received", "Measurement Received");
				App.debug("PIN : Weight", "Weight => " + SRBF788ScaleService.tmpMeasurement);
				if (SRBF788ScaleService.tmpMeasurement != null) {
					if (SRBF788ScaleService.tmpMeasurement.weightMeasurementData != null) {
						App.debug("WeightMeasurement", "WeightMeasurement => " + SRBF788ScaleService.tmpMeasurement.weightMeasurementData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF788ScaleService.tmpMeasurement.weightMeasurementData: is null", 0, true);
					}
					if (SRBF788ScaleService.tmpMeasurement.bodyCompositionData != null) {
						App.debug("bodyComposition", "bodyComposition => " + SRBF788ScaleService.tmpMeasurement.bodyCompositionData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF788ScaleService.tmpMeasurement.bodyCompositionData: is null", 0, true);
					}
					if (intent.getStringExtra("Measurements") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
						}.getType();
						List<ReceivedMeasurementPackage> receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), type);
						if (receivedMeasurements.size() > 0) {
							int insertCount = 0;
							for (int i = 0; i < receivedMeasurements.size(); i++) {
								if (receivedMeasurements.get(i) != null && receivedMeasurements.get(i).bodyCompositionData != null && receivedMeasurements.get(i).weightMeasurementData != null) {
									// Same slot filter as the other chains: the unsigned byte 10
									// must equal UserIndex before the SR-BF788 record is stored.
									int userIndex = receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF;
									if (UserIndex == userIndex) {
										int insertResult = scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.Device.SRBF788.getValue());
										if (insertResult != 0 && insertResult != -1) {
											insertCount++;
										}
										SRBF788ScaleService.receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
										Constants.isGewichtGraphNeedToUpdate = true;
										Constants.isGewichtRecordAddedOrUpdated = true;
										Constants.isScaleLandscapeGraphNeedToUpdate = true;
										Constants.UPDATE_GEWICHT_GUAGE = true;
										OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
										overviewDataUpdateEvent.setScaleDataUpdated(true);
										BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
									} else {
										HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF788ScaleService.RECEIVED_Measurement user index not matched, UserIndex:" + UserIndex, 0, true);
									}
								} else {
									HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG,
											"SRBF788ScaleService.RECEIVED_Measurement receivedMeasurements(" + i + ") bodyCompositionData or weightMeasurementData or measurement is null", 0, true);
								}
							}
							HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertCount, DeviceClassesName.DiagnosticScaleClass);
						} else {
							HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF788ScaleService.RECEIVED_Measurement receivedMeasurements length is 0", 0, true);
						}
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF788ScaleService.RECEIVED_Measurement Measurements not found in intent", 0, true);
					}
				} else {
					HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF788ScaleService.tmpMeasurement: is null", 0, true);
				}
			} else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
				App.debug("ScaleUserEnterPIN", "ScaleUserEnterPIN => ScaleConnectionStatus");
				ScaleConnectionStatus currentComManager = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(currentComManager);
				App.debug("ScaleAssignUserEnterPINActivity", "ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				log.debug(TAG + " ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
				// Only the SR-BF788 disconnect also leaves the screen. It pops back to
				// DeviceSelectionFragment on the UI thread, using bndArgs.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.removeFrg(activity, DeviceSelectionFragment.TAG, bndArgs);
					}
				});
			}
			// BF850 chain. Its response and increment actions call the same shared helpers as the
			// other scales.
			if ("RECEIVED_BF850TakeMeasurementResponse".equalsIgnoreCase(action)) {
				App.debug("TakeMeasurementResponse", "RECEIVED_TakeMeasurementResponse");
				receiveTakeMeasurementResponse(intent);
			} else if ("RECEIVED_BF850UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				App.debug("UcpConsentCodeResponse", "RECEIVED_UcpConsentCodeResponse");
				receiveUcpConsentCodeResponse(intent);
			} else if ("RECEIVED_BF850DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				App.debug("BF600ScaleService.DBChange", "DBChange => " + (int) BF850ScaleService.receivedDatabaseChangedIncrement);
				// A negative increment in the service's static field is clamped to 0, so -3
				// becomes 0. The original value has already been logged on the line before.
				BF850ScaleService.receivedDatabaseChangedIncrement = BF850ScaleService.receivedDatabaseChangedIncrement < 0 ? 0 : BF850ScaleService.receivedDatabaseChangedIncrement;
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
				insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
			} else if ("RECEIVED_BF850Measurement".equalsIgnoreCase(action)) {
				App.debug("PIN : Measurement Received", "Measurement Received");
				App.debug("PIN : Weight", "Weight => " + BF850ScaleService.tmpMeasurement);
				if (BF850ScaleService.tmpMeasurement != null) {
					if (BF850ScaleService.tmpMeasurement.weightMeasurementData != null) {
						App.debug("WeightMeasurement", "WeightMeasurement => " + BF850ScaleService.tmpMeasurement.weightMeasurementData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF850ScaleService.tmpMeasurement.weightMeasurementData: is null", 0, true);
					}
					if (BF850ScaleService.tmpMeasurement.bodyCompositionData != null) {
						App.debug("bodyComposition", "bodyComposition => " + BF850ScaleService.tmpMeasurement.bodyCompositionData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF850ScaleService.tmpMeasurement.bodyCompositionData: is null", 0, true);
					}
					if (intent.getStringExtra("Measurements") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
						}.getType();
						List<ReceivedMeasurementPackage> receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), type);
						if (receivedMeasurements.size() > 0) {
							int insertCount = 0;
							for (int i = 0; i < receivedMeasurements.size(); i++) {
								if (receivedMeasurements.get(i) != null && receivedMeasurements.get(i).bodyCompositionData != null && receivedMeasurements.get(i).weightMeasurementData != null) {
									int userIndex = receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF;
									if (UserIndex == userIndex) {
										int insertResult = scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.Device.BF850.getValue());
										if (insertResult != 0 && insertResult != -1) {
											insertCount++;
										}
										BF850ScaleService.receivedMeasurements = new ArrayList<>();
										Constants.isGewichtGraphNeedToUpdate = true;
										Constants.isGewichtRecordAddedOrUpdated = true;
										Constants.isScaleLandscapeGraphNeedToUpdate = true;
										Constants.UPDATE_GEWICHT_GUAGE = true;
										OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
										overviewDataUpdateEvent.setScaleDataUpdated(true);
										BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
									} else {
										HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF850ScaleService.RECEIVED_Measurement user index not matched, UserIndex:" + UserIndex, 0, true);
									}
								} else {
									HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG,
											"BF850ScaleService.RECEIVED_Measurement receivedMeasurements(" + i + ") bodyCompositionData or weightMeasurementData or measurement is null", 0, true);
								}
							}
							HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertCount, DeviceClassesName.DiagnosticScaleClass);
						} else {
							HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF850ScaleService.RECEIVED_Measurement receivedMeasurements length is 0", 0, true);
						}
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF850ScaleService.RECEIVED_Measurement Measurements not found in intent", 0, true);
					}
				} else {
					HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF850ScaleService.tmpMeasurement: is null", 0, true);
				}
			} else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				App.debug("ScaleUserEnterPIN", "ScaleUserEnterPIN => ScaleConnectionStatus");
				ScaleConnectionStatus currentComManager = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(currentComManager);
				App.debug("ScaleAssignUserEnterPINActivity", "ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				log.debug(TAG + " ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
			}
			// BF105 chain. From here on, the dialog checks use the unqualified progressDialog and
			// not HMBaseViewBindingActivity.progressDialog.
			if ("RECEIVED_BF105TakeMeasurementResponse".equalsIgnoreCase(action)) {
				App.debug("TakeMeasurementResponse", "RECEIVED_BF105TakeMeasurementResponse");
				receiveTakeMeasurementResponse(intent);
			} else if ("RECEIVED_BF105UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				App.debug("UcpConsentCodeResponse", "RECEIVED_BF105UcpConsentCodeResponse");
				receiveUcpConsentCodeResponse(intent);
			} else if ("RECEIVED_BF105DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				App.debug("ScaleService.DBChange", "DBChange => " + (int) BF105ScaleService.receivedDatabaseChangedIncrement);
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
				insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
			} else if ("RECEIVED_BF105Measurement".equalsIgnoreCase(action)) {
				App.debug("PIN : Measurement Received", "Measurement Received");
				App.debug("PIN : Weight", "Weight => " + BF105ScaleService.tmpMeasurement);
				if (BF105ScaleService.tmpMeasurement != null) {
					if (BF105ScaleService.tmpMeasurement.weightMeasurementData != null) {
						App.debug("WeightMeasurement", "WeightMeasurement => " + BF105ScaleService.tmpMeasurement.weightMeasurementData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF105ScaleService.tmpMeasurement.weightMeasurementData: is null", 0, true);
					}
					if (BF105ScaleService.tmpMeasurement.bodyCompositionData != null) {
						App.debug("bodyComposition", "bodyComposition => " + BF105ScaleService.tmpMeasurement.bodyCompositionData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF105ScaleService.tmpMeasurement.bodyCompositionData: is null", 0, true);
					}
					if (intent.getStringExtra("Measurements") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
						}.getType();
						List<ReceivedMeasurementPackage> receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), type);
						if (receivedMeasurements.size() > 0) {
							int insertCount = 0;
							for (int i = 0; i < receivedMeasurements.size(); i++) {
								if (receivedMeasurements.get(i) != null && receivedMeasurements.get(i).bodyCompositionData != null && receivedMeasurements.get(i).weightMeasurementData != null) {
									int userIndex = receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF;
									if (UserIndex == userIndex) {
										int insertResult = scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.Device.BF105.getValue());
										if (insertResult != 0 && insertResult != -1) {
											insertCount++;
										}
										BF105ScaleService.receivedMeasurements = new ArrayList<>();
										Constants.isGewichtGraphNeedToUpdate = true;
										Constants.isGewichtRecordAddedOrUpdated = true;
										Constants.isScaleLandscapeGraphNeedToUpdate = true;
										Constants.UPDATE_GEWICHT_GUAGE = true;
										OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
										overviewDataUpdateEvent.setScaleDataUpdated(true);
										BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
									} else {
										HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF105ScaleService.RECEIVED_Measurement user index not matched, UserIndex:" + UserIndex, 0, true);
									}
								} else {
									HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG,
											"BF105ScaleService.RECEIVED_Measurement receivedMeasurements(" + i + ") bodyCompositionData or weightMeasurementData or measurement is null", 0, true);
								}
							}
							HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertCount, DeviceClassesName.DiagnosticScaleClass);
						} else {
							HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF105ScaleService.RECEIVED_Measurement receivedMeasurements length is 0", 0, true);
						}
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF105ScaleService.RECEIVED_Measurement Measurements not found in intent", 0, true);
					}
				} else {
					HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF105ScaleService.tmpMeasurement: is null", 0, true);
				}
			} else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				App.debug("ScaleUserEnterPIN", "ScaleUserEnterPIN => ScaleConnectionStatus");
				ScaleConnectionStatus currentComManager = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(currentComManager);
				App.debug("ScaleAssignUserEnterPINActivity", "ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				log.debug(TAG + " : BF105GATT_DISCONNECTED called");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
			}
			// SRBF1 chain. Its disconnect action is spelled "GATT_SRBF1DISCONNECTED", and this
			// must match the service's filter.
			if ("RECEIVED_SRBF1TakeMeasurementResponse".equalsIgnoreCase(action)) {
				App.debug("TakeMeasurementResponse", "RECEIVED_SRBF1TakeMeasurementResponse");
				receiveTakeMeasurementResponse(intent);
			} else if ("RECEIVED_SRBF1UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				App.debug("UcpConsentCodeResponse", "RECEIVED_UcpConsentCodeResponse");
				receiveUcpConsentCodeResponse(intent);
			} else if ("RECEIVED_SRBF1DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				App.debug("ScaleService.DBChange", "DBChange => " + (int) SRBF1ScaleService.receivedDatabaseChangedIncrement);
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
				insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
			} else if ("RECEIVED_SRBF1Measurement".equalsIgnoreCase(action)) {
				App.debug("PIN : Measurement Received", "Measurement Received");
				App.debug("PIN : Weight", "Weight => " + SRBF1ScaleService.tmpMeasurement);
				if (SRBF1ScaleService.tmpMeasurement != null) {
					if (SRBF1ScaleService.tmpMeasurement.weightMeasurementData != null) {
						App.debug("WeightMeasurement", "WeightMeasurement => " + SRBF1ScaleService.tmpMeasurement.weightMeasurementData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF1ScaleService.tmpMeasurement.weightMeasurementData: is null", 0, true);
					}
					if (SRBF1ScaleService.tmpMeasurement.bodyCompositionData != null) {
						App.debug("bodyComposition", "bodyComposition => " + SRBF1ScaleService.tmpMeasurement.bodyCompositionData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF1ScaleService.tmpMeasurement.bodyCompositionData: is null", 0, true);
					}
					if (intent.getStringExtra("Measurements") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
						}.getType();
						List<ReceivedMeasurementPackage> receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), type);
						if (receivedMeasurements.size() > 0) {
							int insertCount = 0;
							for (int i = 0; i < receivedMeasurements.size(); i++) {
								if (receivedMeasurements.get(i) != null && receivedMeasurements.get(i).bodyCompositionData != null && receivedMeasurements.get(i).weightMeasurementData != null) {
									int userIndex = receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF;
									if (UserIndex == userIndex) {
										int insertResult = scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.Device.SRBF1.getValue());
										if (insertResult != 0 && insertResult != -1) {
											insertCount++;
										}
										SRBF1ScaleService.receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
										Constants.isGewichtGraphNeedToUpdate = true;
										Constants.isGewichtRecordAddedOrUpdated = true;
										Constants.isScaleLandscapeGraphNeedToUpdate = true;
										Constants.UPDATE_GEWICHT_GUAGE = true;

										OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
										overviewDataUpdateEvent.setScaleDataUpdated(true);
										BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
									} else {
										HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF1ScaleService.RECEIVED_Measurement user index not matched, UserIndex:" + UserIndex, 0, true);
									}
								} else {
									HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG,
											"SRBF1ScaleService.RECEIVED_Measurement receivedMeasurements(" + i + ") bodyCompositionData or weightMeasurementData or measurement is null", 0, true);
								}
							}
							HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertCount, DeviceClassesName.DiagnosticScaleClass);
						} else {
							HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF1ScaleService.RECEIVED_Measurement receivedMeasurements length is 0", 0, true);
						}
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF1ScaleService.RECEIVED_Measurement Measurements not found in intent", 0, true);
					}
				} else {
					HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "SRBF1ScaleService.tmpMeasurement: is null", 0, true);
				}
			} else if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
				App.debug("ScaleUserEnterPIN", "ScaleUserEnterPIN => ScaleConnectionStatus");
				ScaleConnectionStatus currentComManager = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(currentComManager);
				App.debug("ScaleAssignUserEnterPINActivity", "ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				log.debug(TAG + " : GATT_SRBF1DISCONNECTED called");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
			}
			// BF950 chain. Besides the common actions, it handles the advanced user settings reply
			// that insertIntoDeviceClientDetails requests for this scale.
			if ("RECEIVED_BF950TakeMeasurementResponse".equalsIgnoreCase(action)) {
				App.debug("TakeMeasurementResponse", "RECEIVED_BF950TakeMeasurementResponse");
				receiveTakeMeasurementResponse(intent);
			} else if ("RECEIVED_BF950UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				App.debug("UcpConsentCodeResponse", "RECEIVED_BF950UcpConsentCodeResponse");
				receiveUcpConsentCodeResponse(intent);
			} else if ("RECEIVED_BF950DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				App.debug("ScaleService.DBChange", "DBChange => " + (int) BF950ScaleService.receivedDatabaseChangedIncrement);
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
				insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
			} else if ("RECEIVED_BF950Measurement".equalsIgnoreCase(action)) {
				App.debug("PIN : Measurement Received", "Measurement Received");
				log.debug(TAG + "action RECEIVED_BF950Measurement ");
				App.debug("PIN : Weight", "Weight => " + BF950ScaleService.tmpMeasurement);
				if (BF950ScaleService.tmpMeasurement != null) {
					if (BF950ScaleService.tmpMeasurement.weightMeasurementData != null) {
						App.debug("WeightMeasurement", "WeightMeasurement => " + BF950ScaleService.tmpMeasurement.weightMeasurementData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF950ScaleService.tmpMeasurement.weightMeasurementData: is null", 0, true);
					}
					if (BF950ScaleService.tmpMeasurement.bodyCompositionData != null) {
						App.debug("bodyComposition", "bodyComposition => " + BF950ScaleService.tmpMeasurement.bodyCompositionData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF950ScaleService.tmpMeasurement.bodyCompositionData: is null", 0, true);
					}
					if (intent.getStringExtra("Measurements") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
						}.getType();
						List<ReceivedMeasurementPackage> receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), type);
						if (receivedMeasurements.size() > 0) {
							int insertCount = 0;
							for (int i = 0; i < receivedMeasurements.size(); i++) {
								if (receivedMeasurements.get(i) != null && receivedMeasurements.get(i).bodyCompositionData != null && receivedMeasurements.get(i).weightMeasurementData != null) {
									int userIndex = receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF;
									if (UserIndex == userIndex) {
										int insertResult = scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.Device.BF950.getValue());
										if (insertResult != 0 && insertResult != -1) {
											insertCount++;
										}
										BF950ScaleService.receivedMeasurements = new ArrayList<>();
										Constants.isGewichtGraphNeedToUpdate = true;
										Constants.isGewichtRecordAddedOrUpdated = true;
										Constants.isScaleLandscapeGraphNeedToUpdate = true;
										Constants.UPDATE_GEWICHT_GUAGE = true;

										OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
										overviewDataUpdateEvent.setScaleDataUpdated(true);
										BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
									} else {
										HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF950ScaleService.RECEIVED_Measurement user index not matched, UserIndex:" + UserIndex, 0, true);
									}
								} else {
									HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG,
											"BF950ScaleService.RECEIVED_Measurement receivedMeasurements(" + i + ") bodyCompositionData or weightMeasurementData or measurement is null", 0, true);
								}
							}
							HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertCount, DeviceClassesName.DiagnosticScaleClass);
						} else {
							HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF950ScaleService.RECEIVED_Measurement receivedMeasurements length is 0", 0, true);
						}
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF950ScaleService.RECEIVED_Measurement Measurements not found in intent", 0, true);
					}
				} else {
					HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF950ScaleService.tmpMeasurement: is null", 0, true);
				}
			} else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				App.debug("ScaleUserEnterPIN", "ScaleUserEnterPIN => ScaleConnectionStatus");
				ScaleConnectionStatus currentComManager = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(currentComManager);
				App.debug("ScaleAssignUserEnterPINActivity", "ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				log.debug(TAG + " : BF950GATT_DISCONNECTED called");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
			} else if ("RECEIVED_BF950AdvancedUserSettingsResponse".equalsIgnoreCase(action)) {
				App.debug(TAG, "RECEIVED_BF950AdvancedUserSettingsResponse");
				int responseValue = intent.getIntExtra("AdvancedUserSettingsValue", -1);
				log.debug(TAG + " : =>  RECEIVED_BF950AdvancedUserSettingsResponse : responseValue => " + responseValue);
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
				try {
					// A value of 1 with an app gender other than 1 opens the advanced settings in
					// Pregnant mode. The "isEnterPinUserAssignment" flag tells the next fragment
					// which flow it came from.
					if (responseValue == 1 && Constants.Gender != 1) {
						bndArgs.putBoolean("isEnterPinUserAssignment", true);
						activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, false, UserMode.Pregnant.getUserMode()), bndArgs, true);
					} else if (responseValue == 2 && Utilities.getAgeCalculated() < 2) {
						// A value of 2 with a calculated age below 2 saves the goal weight, if one
						// exists, and then opens the Tare mode settings.
						if (bndArgs.getString("GoalWeight") != null && !bndArgs.getString("GoalWeight").equalsIgnoreCase("")) {
							insertWeightGoalDataAsyncTask = new InsertWeightGoalDataAsyncTask();
							// false stops the task's onPostExecute from navigating, because the
							// Tare settings fragment is pushed right after.
							insertWeightGoalDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
						}
						bndArgs.putBoolean("isEnterPinUserAssignment", true);
						activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, false, UserMode.Tare.getUserMode()), bndArgs, true);
					} else if (responseValue == 0) {
						// A value of 0 finishes the setup. With a goal weight, the task saves it
						// and then navigates. Without one, the target weight is read and the
						// cockpit opens directly.
						if (bndArgs.getString("GoalWeight") != null && !bndArgs.getString("GoalWeight").equalsIgnoreCase("")) {
							insertWeightGoalDataAsyncTask = new InsertWeightGoalDataAsyncTask();
							insertWeightGoalDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
						} else {
							activity.readTargetWeight(activity, "BF950");
							BleConstants.currentScaleName = "";
							moveToCockPitScreen();
						}
					}
				} catch (Exception e) {
					// An exception in any of these navigation steps is only printed, and the
					// fragment stays where it is.
					e.printStackTrace();
				}
			} else if ("RECEIVED_BF1000TakeMeasurementResponse".equalsIgnoreCase(action)) {
				App.debug("TakeMeasurementResponse", "RECEIVED_BF1000TakeMeasurementResponse");
				receiveTakeMeasurementResponse(intent);
			} else if ("RECEIVED_BF1000UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				App.debug("UcpConsentCodeResponse", "RECEIVED_BF1000UcpConsentCodeResponse");
				receiveUcpConsentCodeResponse(intent);
			} else if ("RECEIVED_BF1000DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				App.debug("ScaleService.DBChange", "DBChange => " + (int) BF1000ScaleService.receivedDatabaseChangedIncrement);
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
				insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
			} else if ("RECEIVED_BF1000Measurement".equalsIgnoreCase(action)) {
				App.debug("PIN : Measurement Received", "Measurement Received");
				App.debug("PIN : Weight", "Weight => " + BF1000ScaleService.tmpMeasurement);
				if (BF1000ScaleService.tmpMeasurement != null) {
					if (BF1000ScaleService.tmpMeasurement.weightMeasurementData != null) {
						App.debug("WeightMeasurement", "WeightMeasurement => " + BF1000ScaleService.tmpMeasurement.weightMeasurementData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF1000ScaleService.tmpMeasurement.weightMeasurementData: is null", 0, true);
					}
					if (BF1000ScaleService.tmpMeasurement.bodyCompositionData != null) {
						App.debug("bodyComposition", "bodyComposition => " + BF1000ScaleService.tmpMeasurement.bodyCompositionData);
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF1000ScaleService.tmpMeasurement.bodyCompositionData: is null", 0, true);
					}
					if (intent.getStringExtra("Measurements") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
						}.getType();
						List<ReceivedMeasurementPackage> receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), type);
						if (receivedMeasurements.size() > 0) {
							int insertCount = 0;
							for (int i = 0; i < receivedMeasurements.size(); i++) {
								if (receivedMeasurements.get(i) != null && receivedMeasurements.get(i).bodyCompositionData != null && receivedMeasurements.get(i).weightMeasurementData != null) {
									// Same slot filter for BF1000 records: only packages whose
									// byte 10 equals UserIndex are written.
									int userIndex = receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF;
									if (UserIndex == userIndex) {
										int insertResult = scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.Device.BF1000.getValue());
										if (insertResult != 0 && insertResult != -1) {
											insertCount++;
										}
										BF1000ScaleService.receivedMeasurements = new ArrayList<>();
										Constants.isGewichtGraphNeedToUpdate = true;
										Constants.isGewichtRecordAddedOrUpdated = true;
										Constants.isScaleLandscapeGraphNeedToUpdate = true;
										Constants.UPDATE_GEWICHT_GUAGE = true;
										OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
										overviewDataUpdateEvent.setScaleDataUpdated(true);
										BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
									} else {
										HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF1000ScaleService.RECEIVED_Measurement user index not matched, UserIndex:" + UserIndex, 0, true);
									}
								} else {
									HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG,
											"BF1000ScaleService.RECEIVED_Measurement receivedMeasurements(" + i + ") bodyCompositionData or weightMeasurementData or measurement is null", 0, true);
								}
							}
							HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertCount, DeviceClassesName.DiagnosticScaleClass);
						} else {
							HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF1000ScaleService.RECEIVED_Measurement receivedMeasurements length is 0", 0, true);
						}
					} else {
						HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF1000ScaleService.RECEIVED_Measurement Measurements not found in intent", 0, true);
					}
				} else {
					HMLogger.writeDetailLogs(activity, "Detailed Logs : " + TAG, "BF1000ScaleService.tmpMeasurement: is null", 0, true);
				}
			} else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				App.debug("ScaleUserEnterPIN", "ScaleUserEnterPIN => ScaleConnectionStatus");
				ScaleConnectionStatus currentComManager = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(currentComManager);
				App.debug("ScaleAssignUserEnterPINActivity", "ScaleAssignUserEnterPINActivity : GATT_DISCONNECTED called");
				log.debug(TAG + " : BF1000GATT_DISCONNECTED called");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismiss(TAG, progressDialog);
				}
			}

			// This check runs after every broadcast, not only after measurements, so the
			// keep-weight dialog appears whenever the GewichtDataHelper flag is set.
			if (GewichtDataHelper.isRequireToShowKeepWeightWarningDialog) {
				activity.showKeepWeightDialog(activity);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_enterPin_next:
				// An empty field only shows the enter-PIN prompt. Nothing is sent and no flags
				// change.
				if (editText_enterPin_pin.getText().toString().equals(""))
					EnterPinDialog();
				else {
					// The dismiss listener turns any later close of the spinner into the wrong-PIN
					// dialog unless isEnteredPinCorrect is true by then. This covers closes from
					// disconnects, onPause or a consent reply of 5.
					isEnteredPin = true;
					HMBaseViewBindingActivity.progressDialog.setTitle("");
					HMBaseViewBindingActivity.progressDialog.setMessage(getResources().getString(R.string.BF600_synchronization));
					HMBaseViewBindingActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					HMBaseViewBindingActivity.progressDialog.setCancelable(false);
					HMBaseViewBindingActivity.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (!isEnteredPinCorrect) {
								if (isAdded())
									showWrongPinDialog();
							}
						}
					});
					show(TAG, HMBaseViewBindingActivity.progressDialog);
					// The background thread only sleeps in one-second steps while isEnteredPin is
					// true, and nothing else reads its progress.
					new Thread(new Runnable() {
						public void run() {
							try {
								while (isEnteredPin) {
									Thread.sleep(1000);
								}
							} catch (Exception e) {
								App.error("PIN", e.getMessage());
							}
						}
					}).start();
					// Leading zeros are dropped by the conversion, so "0042" is sent as 42.
					int consentCodeEntered = Integer.parseInt(editText_enterPin_pin.getText().toString());
					Intent intent = null;
					// The new scale gets the PIN and the full scale profile through
					// reconnectService. Its result comes back as a CheckAssignUserStatus event.
					if ("BF720".equalsIgnoreCase(currentScaleName)) {
						bleApiForNewScale.reconnectService(UserIndex, consentCodeEntered, DOB, gender, ActivityLevel, height, UserInitial);
					} else {
						// Names are matched exactly and case-insensitively, with a hyphen in
						// "SR-BF788" but none in "SRBF1". An unknown name leaves intent null, so
						// nothing is sent and the spinner stays up.
						if (currentScaleName.equalsIgnoreCase("BF600"))
							intent = new Intent(activity, BF600ScaleService.class);
						else if (currentScaleName.equalsIgnoreCase("SR-BF788"))
							intent = new Intent(activity, SRBF788ScaleService.class);
						else if (currentScaleName.equalsIgnoreCase("SRBF1"))
							intent = new Intent(activity, SRBF1ScaleService.class);
						else if (currentScaleName.equalsIgnoreCase("BF850"))
							intent = new Intent(activity, BF850ScaleService.class);
						else if (currentScaleName.equalsIgnoreCase("BF105"))
							intent = new Intent(activity, BF105ScaleService.class);
						else if (currentScaleName.equalsIgnoreCase("BF950"))
							intent = new Intent(activity, BF950ScaleService.class);
						else if (currentScaleName.equalsIgnoreCase("BF1000"))
							intent = new Intent(activity, BF1000ScaleService.class);
						if (intent != null) {
							// These extras ask the chosen scale service to check the PIN for the
							// slot. The answer returns as a broadcast handled by
							// deviceControlReceiver.
							intent.putExtra("CheckUserPIN", true);
							intent.putExtra("UserIndex", UserIndex);
							intent.putExtra("ConsentCode", consentCodeEntered);
							BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
							activity.startService(intent);
						}
					}
				}
				break;

			case R.id.ivToolbarBack:
				// Back is ignored unless this fragment is on top, so a tap during a transition
				// does not pop another screen.
				if (activity.isCurrentFragment(TAG))
					activity.onBackPressed();
				break;
		}
	}

	/**
	 * Not cancelable. The OK handler is empty, so pressing it only closes the prompt.
	 */
	private void EnterPinDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(getResources().getString(R.string.BF600_enter_PIN)).setMessage(getResources().getString(R.string.BF600_EnterPIN_message));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		AlertDialog dialog = dialogBuilder.create();
		show(TAG, dialog);
	}

	/**
	 * Shown from the progress dialog's dismiss listener. It only informs and leaves the PIN field
	 * as it is for another try.
	 */
	private void showWrongPinDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(getResources().getString(R.string.BF600_wrong_PIN)).setMessage(getResources().getString(R.string.BF600_wrongPIN_Message));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		AlertDialog dialog = dialogBuilder.create();
		show(TAG, dialog);

	}
	private void BroadcastUnRegister() {
		// One unregister call removes the receiver for every filter that BroadcastRegister added
		// to it.
		activity.unregisterReceiver(deviceControlReceiver);
	}

	/**
	 * The same receiver is added once for each of the seven services' filters. From API 33 the
	 * flag form with RECEIVER_NOT_EXPORTED is used, so broadcasts from other apps are not
	 * delivered to it.
	 */
	private void BroadcastRegister() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(deviceControlReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(deviceControlReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(deviceControlReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(deviceControlReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(deviceControlReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(deviceControlReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(deviceControlReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(deviceControlReceiver, BF600ScaleService.scaleIntentFilter());
			activity.registerReceiver(deviceControlReceiver, SRBF788ScaleService.scaleIntentFilter());
			activity.registerReceiver(deviceControlReceiver, SRBF1ScaleService.scaleIntentFilter());
			activity.registerReceiver(deviceControlReceiver, BF850ScaleService.scaleIntentFilter());
			activity.registerReceiver(deviceControlReceiver, BF105ScaleService.scaleIntentFilter());
			activity.registerReceiver(deviceControlReceiver, BF950ScaleService.scaleIntentFilter());
			activity.registerReceiver(deviceControlReceiver, BF1000ScaleService.scaleIntentFilter());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// screen is in the foreground.
		BroadcastRegister();
		bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName, bleApiForNewScale, activity, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Dismissing the spinner here before a PIN is confirmed also fires the wrong-PIN listener,
		// because isEnteredPinCorrect is still false.
		BroadcastUnRegister();
		if (bleApiForNewScale != null) {
			bleApiForNewScale.unRegisterForNotifications(this);
		}
		if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
			dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
		}
		log.debug(TAG + " isAppIsInBackground => " + com.obbetia.connect.healthmanager.core.util.Utilities.isAppIsInBackground(activity));
		App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + com.obbetia.connect.healthmanager.core.util.Utilities.isAppIsInBackground(activity));
		super.onPause();
	}

	/**
	 * Builds one goal-settings row for the scale class from bndArgs' "GoalWeight". The Source
	 * string is the app type and version, the device id, "GOS" and a record number derived from
	 * the current maximum. Any exception returns 0.
	 */
	private int insertUpdateRecords() {
		try {
			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS"
					+ com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(goalSettingsDataHelper.getGoalSettingsMaxValue());

			ContentValues contentValues = new ContentValues();
			Date currentDate = new Date();
			String currentDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDate);
			// StartDate uses the minute-resolution format, CreatedDate uses the seconds format,
			// and GlobalTime uses the UTC format, all taken from the same moment.
			contentValues.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(currentDate));
			contentValues.put("CreatedDate", currentDateTime);
			contentValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));
			contentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
			contentValues.put("DeviceClass", DeviceClassesName.DiagnosticScaleClass.getValue());
			contentValues.put("Source", source);
			contentValues.put("Goal", String.valueOf(bndArgs.getString("GoalWeight")));
			contentValues.put("Status", Integer.valueOf(GoalStatus.Set.getStatus()));

			insertedRecordId = goalSettingsDataHelper.insertGoalSettingsRecord(contentValues);
			return insertedRecordId;
		} catch (Exception ex) {
			log.error(TAG, "insertUpdateRecords", ex);
			App.error("insertUpdateRecords ", ex);
		}
		return 0;
	}

	/**
	 * Only response value 5 does something here: it clears both PIN flags, which ends the polling
	 * thread. The spinner is left for other paths to dismiss.
	 */
	private void receiveTakeMeasurementResponse(Intent intent) {
		App.debug("ScaleAssignUserActivity", "ReceiveTakeMeasurementResponse");
		int responseValue = intent.getIntExtra("ResponseValue", -1);
		log.debug(TAG + " : =>  ReceiveTakeMeasurementResponse : responseValue => " + responseValue);
		App.debug("ResponseValue", "User Enter PIN : ResponseValeu => " + responseValue);
		if (responseValue == 5) {
			isEnteredPinCorrect = false;
			isEnteredPin = false;
		}
	}

	/**
	 * A value of 1 means the scale accepted the PIN. The success flags are set before
	 * checkUserData, so that later dismissals of the spinner do not show the wrong-PIN dialog.
	 */
	private void receiveUcpConsentCodeResponse(Intent intent) {
		int responseValue = intent.getIntExtra("ResponseValue", -1);
		App.debug("ResponseValue", "PIN ResponseValue => " + responseValue);
		log.debug(TAG + " : =>  receiveUcpConsentCodeResponse : responseValue => " + responseValue);
		if (responseValue == 1) {
			isScaleUserSelected = true;
			isEnteredPinCorrect = true;
			checkUserData();
		} else if (responseValue == 5) {
			// A value of 5 only closes the spinner. Because isEnteredPinCorrect is still false,
			// the dismiss listener then shows the wrong-PIN dialog. Other values are ignored.
			if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing())
				dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
		}
	}

	/**
	 * Event bus handler for the new scale type. It is ignored for other scale names and does its
	 * work on the UI thread.
	 */
	@Subscribe
	public void onCheckAssignUserStatus(final CheckAssignUserStatus event) {
		if (activity != null && "BF720".equalsIgnoreCase(currentScaleName)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On success the cockpit is opened before the spinner closes, so the wrong-PIN
					// listener sees the correct flag. On failure only the dismissal runs, and that
					// shows the wrong-PIN dialog.
					if (event.isPinRight()) {
						isScaleUserSelected = true;
						isEnteredPinCorrect = true;
						moveToCockPitScreen();
					}
					if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing())
						dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
			});
		}
	}

	@Override
	@Subscribe
	public void onDisConnectDevice(DisConnectDevice disConnectDevice) {
		// A disconnect of the new scale type pops the back stack to DeviceSelectionFragment. Other
		// scale names use the GATT broadcasts instead.
		if ("BF720".equalsIgnoreCase(currentScaleName)) {
			if (bleApiForNewScale != null) {
				bleApiForNewScale.removeFrgTillFrgName(DeviceSelectionFragment.TAG, bndArgs);
			}
		}
	}
	/**
	 * The parameters are the profile to store, either the app values or the scale values chosen in
	 * checkUserData. It upserts the device relationship, picks a uuid, then stores the client
	 * details directly or after the server round trip.
	 */
	public void insertDeviceClientdetails(String DOB, int Height, int Gender) {

		if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
			dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
		}

		log.debug(TAG + " insertDeviceClientdetails");
		App.debug("insertDeviceClientdetails");
		DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
		List<DeviceClientDetails> deviceClientDetailsList = new ArrayList<DeviceClientDetails>();
		// For each scale name, a MAC address found in bndArgs is saved under a per-model key in
		// "ConnectionPreferences" and read back, so an address stored earlier is used when the
		// bundle has none.
		if (currentScaleName.equalsIgnoreCase("BF600")) {
			if (bndArgs.containsKey("BF600MACAddress")) {
				sharedPreferences.edit().putString("BF600MACAddress", bndArgs.getString("BF600MACAddress")).commit();
			}
			deviceClientRelationship.setUdid(sharedPreferences.getString("BF600MACAddress", null));
			deviceClientRelationship.setDeviceName("BF600");
			deviceClientRelationship.setDeviceId(Enumeration.Device.BF600.getValue());
			deviceClientRelationship.setRssi(Constants.bf600_rssi);
		} else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
			if (bndArgs.containsKey("SRBF788MACAddress")) {
				// This branch uses apply and the others use commit. Both update the in-memory
				// preferences at once, so the read on the next line sees the new value either way.
				sharedPreferences.edit().putString("SRBF788MACAddress", bndArgs.getString("SRBF788MACAddress")).apply();
			}
			deviceClientRelationship.setUdid(sharedPreferences.getString("SRBF788MACAddress", null));
			deviceClientRelationship.setDeviceName("SR-BF788");
			deviceClientRelationship.setDeviceId(Enumeration.Device.SRBF788.getValue());
			deviceClientRelationship.setRssi(Constants.srbf788_rssi);
		} else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
			if (bndArgs.containsKey("SRBF1MACAddress")) {
				sharedPreferences.edit().putString("SRBF1MACAddress", bndArgs.getString("SRBF1MACAddress")).commit();
			}
			deviceClientRelationship.setUdid(sharedPreferences.getString("SRBF1MACAddress", null));
			deviceClientRelationship.setDeviceName("SRBF1");
			deviceClientRelationship.setDeviceId(Enumeration.Device.SRBF1.getValue());
			deviceClientRelationship.setRssi(Constants.SRBF1_rssi);
		} else if (currentScaleName.equalsIgnoreCase("BF850")) {
			if (bndArgs.containsKey("BF850MACAddress")) {
				sharedPreferences.edit().putString("BF850MACAddress", bndArgs.getString("BF850MACAddress")).commit();
			}
			deviceClientRelationship.setUdid(sharedPreferences.getString("BF850MACAddress", null));
			deviceClientRelationship.setDeviceName("BF850");
			deviceClientRelationship.setDeviceId(Enumeration.Device.BF850.getValue());
			deviceClientRelationship.setRssi(Constants.bf850_rssi);
		} else if (currentScaleName.equalsIgnoreCase("BF105")) {
			if (bndArgs.containsKey("BF105MACAddress")) {
				sharedPreferences.edit().putString("BF105MACAddress", bndArgs.getString("BF105MACAddress")).commit();
			}
			deviceClientRelationship.setUdid(sharedPreferences.getString("BF105MACAddress", null));
			deviceClientRelationship.setDeviceName("BF105");
			deviceClientRelationship.setDeviceId(Enumeration.Device.BF105.getValue());
			deviceClientRelationship.setRssi(Constants.bf105_rssi);
		} else if (currentScaleName.equalsIgnoreCase("BF950")) {
			if (bndArgs.containsKey("BF950MACAddress")) {
				sharedPreferences.edit().putString("BF950MACAddress", bndArgs.getString("BF950MACAddress")).commit();
			}
			deviceClientRelationship.setUdid(sharedPreferences.getString("BF950MACAddress", null));
			deviceClientRelationship.setDeviceName("BF950");
			deviceClientRelationship.setDeviceId(Enumeration.Device.BF950.getValue());
			deviceClientRelationship.setRssi(Constants.bf950_rssi);
		} else if (currentScaleName.equalsIgnoreCase("BF1000")) {
			if (bndArgs.containsKey("BF1000MACAddress")) {
				sharedPreferences.edit().putString("BF1000MACAddress", bndArgs.getString("BF1000MACAddress")).commit();
			}
			deviceClientRelationship.setUdid(sharedPreferences.getString("BF1000MACAddress", null));
			deviceClientRelationship.setDeviceName("BF1000");
			deviceClientRelationship.setDeviceId(Enumeration.Device.BF1000.getValue());
			deviceClientRelationship.setRssi(Constants.bf1000_rssi);
		}
		deviceClientRelationship.setUserId(Constants.USER_ID);
		deviceClientRelationship.setTrusted(true);
		deviceClientRelationship.setIsDeleted(false);

		// Upsert keyed by user id and device id. An existing row keeps its id and source, and only
		// the other fields are overwritten.
		DeviceClientRelationship tempDeviceClientRelationship = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceClientRelationship.getDeviceId());
		if (tempDeviceClientRelationship == null) {
			mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);
		} else {
			deviceClientRelationship.setId(tempDeviceClientRelationship.getId());
			deviceClientRelationship.setSource(tempDeviceClientRelationship.getSource());
			mDeviceDataHelper.updateDeviceClientRelationship(deviceClientRelationship);
		}

		// The row is read back to get its database id, including a freshly inserted one, into the
		// per-model Constants configuration. The users already on that device are used to avoid
		// uuid clashes.
		if (currentScaleName.equalsIgnoreCase("BF600")) {
			Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());
			App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.BF600DeviceConfiguration => " + Constants.BF600DeviceConfiguration);
			deviceData.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
			deviceClientDetailsList = Constants.BF600DeviceConfiguration.getUsersOnDevices();
		} else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
			Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());
			App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.SRBF788DeviceConfiguration => " + Constants.SRBF788DeviceConfiguration);
			deviceData.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
			deviceClientDetailsList = Constants.SRBF788DeviceConfiguration.getUsersOnDevices();
		} else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
			Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());
			App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.SRBF1DeviceConfiguration => " + Constants.SRBF1DeviceConfiguration);
			deviceData.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
			deviceClientDetailsList = Constants.SRBF1DeviceConfiguration.getUsersOnDevices();
		} else if (currentScaleName.equalsIgnoreCase("BF850")) {
			Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());
			App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.BF850DeviceConfiguration => " + Constants.BF850DeviceConfiguration);
			deviceData.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
			// Only BF850, BF105, BF950 and BF1000 store the user initials. The other scales leave
			// the initial unset on deviceData.
			deviceData.setInitial(UserInitial);
			deviceClientDetailsList = Constants.BF850DeviceConfiguration.getUsersOnDevices();
		} else if (currentScaleName.equalsIgnoreCase("BF105")) {
			Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());
			App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.BF105DeviceConfiguration => " + Constants.BF105DeviceConfiguration);
			deviceData.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
			deviceData.setInitial(UserInitial);
			deviceClientDetailsList = Constants.BF105DeviceConfiguration.getUsersOnDevices();
		} else if (currentScaleName.equalsIgnoreCase("BF950")) {
			Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());
			App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.BF950DeviceConfiguration => " + Constants.BF950DeviceConfiguration);
			deviceData.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
			deviceData.setInitial(UserInitial);
			deviceClientDetailsList = Constants.BF950DeviceConfiguration.getUsersOnDevices();
		} else if (currentScaleName.equalsIgnoreCase("BF1000")) {
			Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());
			App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.BF1000DeviceConfiguration => " + Constants.BF1000DeviceConfiguration);
			deviceData.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
			deviceData.setInitial(UserInitial);
			deviceClientDetailsList = Constants.BF1000DeviceConfiguration.getUsersOnDevices();
		}

		deviceData.setDob(DOB);
		deviceData.setHeight(Height);
		deviceData.setGender(Gender);
		// The code treats 0 as meaning that this user has no uuid yet. Any other value is reused.
		int UUID = mDeviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
		// Guest users get ids starting at 101. Ids at or above the running value and below 999
		// raise it to one past them, so existing ids 101 and 150 give 151.
		if (Constants.IS_GUEST) {
			long tempUUID;
			if (UUID == 0) {
				tempUUID = 101;
				for (DeviceClientDetails deviceClientDetails : deviceClientDetailsList) {
					if (deviceClientDetails.getUuid() >= tempUUID && deviceClientDetails.getUuid() < 999)
						tempUUID = deviceClientDetails.getUuid() + 1L;
				}
			} else {
				// With a known uuid, it is stepped past entries equal to it in list order, so a
				// uuid of 5 with existing ids 5 and 6 becomes 7.
				tempUUID = UUID;
				for (DeviceClientDetails deviceClientDetails : deviceClientDetailsList) {
					if (deviceClientDetails.getUuid() == tempUUID)
						tempUUID = tempUUID + 1;
				}
			}
			deviceData.setOfflineUser(true);
			App.debug("ScaleUUID", "ScaleUUID => " + tempUUID);
			deviceData.setUuid(tempUUID);
			insertIntoDeviceClientDetails(deviceData);
		} else if (haveInternet()) {
			// Online with no uuid, CheckSyncVersion and then GetMaxUuidTask fetch one from the
			// server, and the record is stored in their callbacks. An older version check is
			// cancelled first, and none is started once the fragment is detached.
			if (UUID == 0) {
				deviceData.setOfflineUser(false);
				destroyAsync(checkSyncVersion);
				if (getActivity() != null && isAdded()) {
					checkSyncVersion = new CheckSyncVersion();
					checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				// Online with a known uuid, it is used as it is, without looking at the other
				// users on the device.
				deviceData.setUuid(UUID);
				App.debug("ScaleUUID", "ScaleUUID => " + UUID);
				insertIntoDeviceClientDetails(deviceData);
			}
		} else {
			long tempUUID;
			if (UUID == 0) {
				tempUUID = 1001;
				for (DeviceClientDetails deviceClientDetails : deviceClientDetailsList) {
					// Offline signed-in users get an id in the 1001 block. Ids at or above the
					// running value and below 9999 raise it to one past them, so existing ids 1005
					// and 1010 give 1011.
					if (deviceClientDetails.getUuid() >= tempUUID && deviceClientDetails.getUuid() < 9999)
						tempUUID = deviceClientDetails.getUuid() + 1L;
				}
			} else {
				// Same stepping as the guest branch: the known uuid moves past matching entries,
				// one pass in list order.
				tempUUID = UUID;
				for (DeviceClientDetails deviceClientDetails : deviceClientDetailsList) {
					if (deviceClientDetails.getUuid() == tempUUID)
						tempUUID = tempUUID + 1;
				}
			}

			deviceData.setOfflineUser(true);
			deviceData.setUuid(tempUUID);
			App.debug("ScaleUUID", "ScaleUUID => " + tempUUID);
			insertIntoDeviceClientDetails(deviceData);
		}
	}

	/**
	 * Chooses between the server uuid path and the offline numbering in insertDeviceClientdetails.
	 */
	public boolean haveInternet() {
		return com.obbetia.connect.healthmanager.core.util.Utilities.isInternetTobeUsed(activity);
	}

	/**
	 * Relies on the per-model Constants configuration that insertDeviceClientdetails has just
	 * loaded. This also holds when GetMaxUuidTask calls it later, because the field is static.
	 */
	private void insertIntoDeviceClientDetails(DeviceClientDetails deviceData) {

		if (currentScaleName.equalsIgnoreCase("BF600")) {
			deviceData.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
			deviceData.setDeviceClientRelationshipSource(Constants.BF600DeviceConfiguration.getSource());
		} else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
			deviceData.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
			deviceData.setDeviceClientRelationshipSource(Constants.SRBF788DeviceConfiguration.getSource());
		} else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
			deviceData.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
			deviceData.setDeviceClientRelationshipSource(Constants.SRBF1DeviceConfiguration.getSource());
		} else if (currentScaleName.equalsIgnoreCase("BF850")) {
			deviceData.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
			deviceData.setDeviceClientRelationshipSource(Constants.BF850DeviceConfiguration.getSource());
		} else if (currentScaleName.equalsIgnoreCase("BF105")) {
			deviceData.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
			deviceData.setDeviceClientRelationshipSource(Constants.BF105DeviceConfiguration.getSource());
		} else if (currentScaleName.equalsIgnoreCase("BF950")) {
			deviceData.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
			deviceData.setDeviceClientRelationshipSource(Constants.BF950DeviceConfiguration.getSource());
		} else if (currentScaleName.equalsIgnoreCase("BF1000")) {
			deviceData.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
			deviceData.setDeviceClientRelationshipSource(Constants.BF1000DeviceConfiguration.getSource());
		}

		deviceData.setActivityLevel(ActivityLevel);
		// Every record passes through here, so each one is stored as an offline user whatever the
		// caller set, and with a database change increment of 1.
		deviceData.setOfflineUser(true);
		deviceData.setDatabaseChangeIncrement(1);
		// The PIN typed on this screen is stored as the consent code. An empty field stores 0.
		deviceData.setConsentCode(!editText_enterPin_pin.getText().toString().isEmpty() ? Integer.parseInt(editText_enterPin_pin.getText().toString()) : 0);
		deviceData.setUserIndex(UserIndex);
		App.debug("insertIntoDeviceClientDetails", "ScleUserEnterPIN : insertIntoDeviceClientDetails");
		mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
		// After the insert, the current user for that model is reloaded from the database into
		// Constants, so that later scale screens read the stored row.
		if (currentScaleName.equalsIgnoreCase("BF600"))
			Constants.currentBF600User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF600DeviceConfiguration.getId());
		else if (currentScaleName.equalsIgnoreCase("SR-BF788"))
			Constants.currentSRBF788User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
		else if (currentScaleName.equalsIgnoreCase("SRBF1"))
			Constants.currentSRBF1User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
		else if (currentScaleName.equalsIgnoreCase("BF850"))
			Constants.currentBF850User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF850DeviceConfiguration.getId());
		else if (currentScaleName.equalsIgnoreCase("BF105"))
			Constants.currentBF105User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF105DeviceConfiguration.getId());
		else if (currentScaleName.equalsIgnoreCase("BF950"))
			Constants.currentBF950User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF950DeviceConfiguration.getId());
		else if (currentScaleName.equalsIgnoreCase("BF1000"))
			Constants.currentBF1000User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF1000DeviceConfiguration.getId());
		// Marks the scale as the category to open and clears the flags of the other device
		// categories.
		Constants.isGotoScale = true;
		Constants.isGotoPulseOxi = false;
		Constants.isGotoActivity = false;
		Constants.isGotoSleep = false;
		Constants.isGotoGlucose = false;
		Constants.isGotoBloodPressure = false;
		// BF950 does not navigate yet. It asks the service to read the advanced user settings and
		// leaves the spinner up until the RECEIVED_BF950AdvancedUserSettingsResponse branch
		// continues the flow.
		if (currentScaleName.equalsIgnoreCase("BF950")) {
			if (HMBaseViewBindingActivity.progressDialog == null) {
				HMBaseViewBindingActivity.progressDialog = new ProgressDialog(activity);
			}
			HMBaseViewBindingActivity.progressDialog.setTitle("");
			HMBaseViewBindingActivity.progressDialog.setCancelable(false);
			HMBaseViewBindingActivity.progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
			show(TAG, HMBaseViewBindingActivity.progressDialog);
			Intent intentAdvanced = new Intent(activity, BF950ScaleService.class);
			intentAdvanced.putExtra("readAdvancedUserSettings", true);
			activity.startService(intentAdvanced);
		} else if (currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF1000")) {
			GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(DeviceClassesName.DiagnosticScaleClass.getValue());
			// A target weight is only read for an active goal: a non-empty goal longer than one
			// character, no end date and status 1. A goal of "7" is skipped and "72.5" passes.
			if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1 && TextUtils.isEmpty(goalSettings.getEndDate()) && goalSettings.getStatus() == 1) {
				activity.readTargetWeight(activity, currentScaleName);
			}
			BleConstants.currentScaleName = "";
			moveToCockPitScreen();
		} else {
			// The other scales go straight to the overview. The global scale name is then cleared
			// only by onDestroyView.
			moveToCockPitScreen();
		}

	}

	public void moveToCockPitScreen() {

		// The cockpit is told to show the scale category before the overview opens, in both
		// branches.
		CockpitFragment.updateCockpitDeviceCategory(this.activity, DeviceClassesName.DiagnosticScaleClass.getValue());
		Bundle bndArgs1 = new Bundle();
		// Inside the dashboard, the scale overview with its measurement, graph and data pages
		// opens just after the cockpit. Any other host activity starts the dashboard with an
		// "openMeasurement" extra for the scale class instead.
		if (activity instanceof DashboardActivity) {
			activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity,
					OverviewScaleMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewScaleGraphFragment.getInstance(), OverviewScaleDataFragment.getInstance()),
					OverviewScaleMeasurementFragment.TAG, bndArgs1);
		} else {
			Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
			intent.putExtra("openMeasurement", DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit());
			activity.startActivityWithAnimation(intent);
		}
	}


	@Override
	public void onDestroyView() {
		// Cancels any pending async tasks so that their callbacks do not touch a view that is
		// gone, then clears the global scale name.
		destroyAsync(getMaxUuidTask, checkSyncVersion,insertWeightGoalDataAsyncTask);
		BleConstants.currentScaleName = "";
		super.onDestroyView();
	}
	/**
	 * Logs in with the stored access token, fetches the largest uuid, then logs out. The status
	 * codes 3 to 6 and -1 are returned; onPostExecute shows 3 to 6 and otherwise acts only on
	 * uuidReceivedFromServer.
	 */
	private class GetMaxUuidTask extends AsyncTask<Long, Void, Integer> {

		/**
		 * The uuid is cleared first, so an exception before the uuid response leaves it empty, and
		 * onPostExecute then stores nothing. The token is kept per user in the "Synchronization"
		 * preferences.
		 */
		protected Integer doInBackground(Long... params) {
			try {

				uuidReceivedFromServer = "";
				currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

				CallRestAPIService callRestAPIService = new CallRestAPIService();
				String responseTemp = callRestAPIService.callWebService("https://sync.scaleapp.example/BHMCWebAPI/Common/LoginToAPI/",
						ApiPrepration.getAccessTokenJsonData(true, currentAccessToken), false);

				AccessToken accessToken = new Gson().fromJson(responseTemp, AccessToken.class);
				// Only a "Valid" status continues. "Deleted", "InValid" and "Locked" map to 4, 3
				// and 5, and any other status maps to 6.
				if (accessToken.getUserStatus().equals("Valid")) {

					// The stored token is replaced only when the login returned a different one.
					// The sync interval is saved on every valid login.
					if (!currentAccessToken.equals(accessToken.getAccessToken())) {
						synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, accessToken.getAccessToken()).commit();
						currentAccessToken = accessToken.getAccessToken();
					}
					synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, accessToken.getSyncIntervalTime()).commit();

					Map<Object, Object> parameters = new HashMap<Object, Object>();
					parameters.put("udid", URLEncoder.encode("APP_UDID_PLACEHOLDER", "UTF-8"));

					// The body of this call is kept as a string without checks. onPostExecute
					// parses it as a long, and a body that is not numeric is only logged.
					String response = callRestAPIService
							.callWebService("https://sync.scaleapp.example/BHMCWebAPI/User/GetMaxUUIDfromUserDevices/", parameters, currentAccessToken,
									10000, false);
					App.debug(TAG, "Response For uuid: " + response);
					uuidReceivedFromServer = response;

					// Logs out again with the possibly refreshed token. Its response is ignored.
					callRestAPIService.callWebService("https://sync.scaleapp.example/BHMCWebAPI/Common/LogoutFromAPI/",
							ApiPrepration.getAccessTokenJsonData(false, currentAccessToken), false);
				} else if (accessToken.getUserStatus().equals("Deleted")) {
					return 4;
				} else if (accessToken.getUserStatus().equals("InValid")) {
					return 3;
				} else if (accessToken.getUserStatus().equals("Locked")) {
					return 5;
				} else
					return 6;
			} catch (Exception ex) {
				log.error("Error while getting maxuuid for scale user", ex);
				App.error("Error while getting maxuuid for scale user", ex);
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A non-empty uuid takes priority over the status code. For example "1234" is stored
			// as uuid 1234 and the record is written, while "abc" is logged and nothing is
			// written.
			if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing())
				dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
			if (!uuidReceivedFromServer.equals("")) {
				try {
					long uuid;
					uuid = Long.parseLong(uuidReceivedFromServer);
					deviceData.setUuid(uuid);
					insertIntoDeviceClientDetails(deviceData);
				} catch (Exception ex) {
					App.debug(TAG, "Error while parsing uuid");
					App.error(TAG, "onPostExecute", ex);
					log.error("onPostExecute:Error while parsing uuid", ex);


				}
			} else if (result == 5) {
				// Status 5 shows the account-blocked text. 3, 4 and 6 show the general server
				// failure text, and -1 with no uuid shows nothing.
				showAlertMessage(getResources().getString(R.string.Global_lbl_AccountBlockDescription));
			} else if (result >= 3 && result <= 6) {
				showAlertMessage(getResources().getString(R.string.Global_lbl_ServerRequestFailed));
			}
		}
	}
	/**
	 * The Boolean parameter decides what happens after the goal row is saved: true reads the
	 * target weight and opens the overview, false only closes the spinner because the caller
	 * navigates itself.
	 */
	private class InsertWeightGoalDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Uses the unqualified progressDialog and creates it when it is missing, so
			// onPostExecute can check it without a null test.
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
			boolean type = params[0];
			// The database insert runs on the pool thread. The result is kept in insertDataCount
			// for onPostExecute on the UI thread.
			insertDataCount = insertUpdateRecords();
			return type;
		}

		@Override
		protected void onPostExecute(Boolean type) {
			if (progressDialog.isShowing()) {
				dismiss(TAG, progressDialog);
			}
			// The first-time goal flag is only set on the navigating path, and only when a row id
			// above 0 came back.
			if (type) {
				if (insertDataCount > 0) {
					HMSharedPreferences sharedPreferences1 = new HMSharedPreferences(activity);
					sharedPreferences1.setFirstTimeGoalDefaultWeight(true);
				}
				activity.readTargetWeight(activity, currentScaleName);
				moveToCockPitScreen();
			}
		}
	}

	/**
	 * Cancelable, and OK has no listener, so either way the alert just closes.
	 */
	private void showAlertMessage(String Message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(getString(R.string.Common_lbl_AlertHeader));
		alertDialog.setCancelable(true);
		alertDialog.setMessage(Message);
		alertDialog.setPositiveButton(getString(R.string.Common_btn_Ok), null);
		AlertDialog alert11 = alertDialog.create();
		show(TAG, alert11);
	}
	/**
	 * Checks that the app's sync version matches the server before any uuid is fetched. The static
	 * spinner stays up through GetMaxUuidTask when the versions match.
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {

			if (HMBaseViewBindingActivity.progressDialog == null) {
				HMBaseViewBindingActivity.progressDialog = new ProgressDialog(activity);
			}
			HMBaseViewBindingActivity.progressDialog.setTitle("");
			HMBaseViewBindingActivity.progressDialog.setCancelable(false);
			HMBaseViewBindingActivity.progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
			show(TAG, HMBaseViewBindingActivity.progressDialog);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				CallRestAPIService callRestAPIService = new CallRestAPIService();
				StringBuilder parameters = new StringBuilder();
				parameters.append("?");
				parameters.append("deviceSyncVersion=" + URLEncoder.encode(Constants.syncVersion, "UTF-8"));
				// Builds a GET request with the URL-encoded deviceSyncVersion query. A body
				// containing "\"Message\"" is treated as a failure.
				String response = callRestAPIService.callWebService("https://sync.scaleapp.example/BHMCWebAPI/Synchronization/GetCheckSyncVersion"
						+ parameters, "GET", null, null, 10000, false);
				// 7: version matches, 8: version does not match, 9: request failed
				if (response.contains("\"Message\""))
					return 9;
				else {
					// Boolean.valueOf ignores case, so "True" gives 7. Any other text, such as
					// "1", gives 8.
					boolean versionMatched = Boolean.valueOf(response);
					if (versionMatched)
						return 7;
					else if (!versionMatched)
						return 8;
				}
			} catch (Exception ex) {

				App.error(TAG, "CheckSyncVersion", ex);
				log.error("CheckSyncVersion - ", ex);
			}
			return 9;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A mismatch or a failure closes the spinner and shows an alert, and no client details
			// are stored. On a match, the spinner stays up for GetMaxUuidTask to close.
			if (result == 8) {
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
				showAlertMessage(getResources().getString(R.string.Warning_lbl_SynchronizationVersionNotMatched));
			} else if (result == 7) {
				getMaxUuidTask = new GetMaxUuidTask();
				getMaxUuidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (result == 9) {
				if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing()) {
					dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
				}
				showAlertMessage(getResources().getString(R.string.Global_lbl_ServerRequestFailed));
			}

		}

	}
	/**
	 * Compares the app profile in Constants with the profile stored on the scale. Any difference
	 * in gender, height or the formatted date string, or a null app date, asks the user which one
	 * to keep.
	 */
	private void checkUserData() {
		App.debug("checkUserData", "checkUserData");
		log.debug(TAG + " checkUserData");
		App.debug("checkUserData");
		log.debug(TAG + " App UserData => Gender : " + Constants.Gender + " DOB : " + Constants.DOB + " Height : " + Constants.HeightCM);
		App.debug("App UserData => Gender : " + Constants.Gender + " DOB : " + Constants.DOB + " Height : " + Constants.HeightCM);
		log.debug(TAG + " Scale UserData => Gender : " + gender + " DOB : " + DOB + " Height : " + height);
		App.debug("Scale UserData => Gender : " + gender + " DOB : " + DOB + " Height : " + height);
		App.debug("App UserData", " => Gender : " + Constants.Gender + " DOB : " + Constants.DOB + " Height : " + Constants.HeightCM);
		App.debug("Scale UserData", " => Gender : " + gender + " DOB : " + DOB + " Height : " + height);
		// The dates are compared as strings, so Constants.DOB must be exactly like
		// "1980-03-15T00:00:00.000" to match the value getData built.
		if (Constants.Gender != gender || (Constants.DOB == null || !Constants.DOB.equals(DOB)) || Constants.HeightCM != height) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

			View promptView = getLayoutInflater().inflate(R.layout.alert_scale_wrong_data, null);

			dialog.setView(promptView);
			final TextView ok = (TextView) promptView.findViewById(R.id.ok);
			final TextView cancel = (TextView) promptView.findViewById(R.id.cancel);
			final AlertDialog alert = dialog.create();
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK pushes the app profile to the scale. Registration then happens in the
					// receiver's DatabaseChangedIncrement branches, which pass the app values from
					// Constants.
					showPleaseWaitProgress();

					isUpdateData = true;
					Intent intentService = null;
					// Each scale name selects its own service class. BF950 also sends the user's
					// age, and an unknown name sends nothing but still closes the dialog.
					if (currentScaleName.equalsIgnoreCase("BF600")) {
						intentService = new Intent(activity, BF600ScaleService.class);
						intentService.putExtra("ActivityLevel", ActivityLevel);
					} else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
						intentService = new Intent(activity, SRBF788ScaleService.class);
						intentService.putExtra("ActivityLevel", ActivityLevel);
					} else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
						intentService = new Intent(activity, SRBF1ScaleService.class);
						intentService.putExtra("ActivityLevel", ActivityLevel);
					} else if (currentScaleName.equalsIgnoreCase("BF850")) {
						intentService = new Intent(activity, BF850ScaleService.class);
						intentService.putExtra("ActivityLevel", ActivityLevel);
					} else if (currentScaleName.equalsIgnoreCase("BF105")) {
						intentService = new Intent(activity, BF105ScaleService.class);
						intentService.putExtra("ActivityLevel", ActivityLevel);
					} else if (currentScaleName.equalsIgnoreCase("BF950")) {
						intentService = new Intent(activity, BF950ScaleService.class);
						intentService.putExtra("ActivityLevel", ActivityLevel);
						intentService.putExtra("UserAge", Utilities.getAge());
					} else if (currentScaleName.equalsIgnoreCase("BF1000")) {
						intentService = new Intent(activity, BF1000ScaleService.class);
						intentService.putExtra("ActivityLevel", ActivityLevel);
					}
					if (intentService != null) {
						intentService.putExtra("updateUserData", true);
						App.debug("Constants.DOB", "Constants.DOB => " + Constants.DOB);
						// "1980-03-15T00:00:00.000" is split into the strings "1980", "03" and
						// "15". When parsing fails, the date and gender extras are missing but the
						// service is still started with the height.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
						try {
							Date date = dateFormat.parse(Constants.DOB);
							intentService.putExtra("Year", new SimpleDateFormat("yyyy").format(date));
							intentService.putExtra("Month", new SimpleDateFormat("MM").format(date));
							intentService.putExtra("Day", new SimpleDateFormat("dd").format(date));

							// The gender value is inverted for the scale: an app gender of 1 is
							// sent as 0, and any other value is sent as 1.
							if (Constants.Gender == 1)
								intentService.putExtra("Gender", 0);
							else
								intentService.putExtra("Gender", 1);

						} catch (Exception ex) {
							App.error(TAG, "checkUserData updateUserData", ex);
							log.error(TAG + " checkUserData updateUserData", ex);
						}

						intentService.putExtra("Height", Constants.HeightCM);
						// The settings operation is set again just before starting the service,
						// like the PIN request in onClick.
						BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
						activity.startService(intentService);
					}
					dismiss(TAG, alert);
				}
			});
			alert.setCancelable(false);
			show(TAG, alert);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel keeps the scale's profile and registers the device with the values
					// getData read from the bundle.
					insertDeviceClientdetails(DOB, height, gender);
					dismiss(TAG, alert);
				}
			});
		} else {
			// The profiles match, so the device is registered at once with the app values.
			insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
		}
	}

	/**
	 * Reuses the shared static spinner and only shows it when it is not already visible, so
	 * repeated calls do not stack dialogs.
	 */
	private void showPleaseWaitProgress() {
		if (HMBaseViewBindingActivity.progressDialog == null) {
			HMBaseViewBindingActivity.progressDialog = new ProgressDialog(activity);
		}

		HMBaseViewBindingActivity.progressDialog.setTitle("");
		HMBaseViewBindingActivity.progressDialog.setCanceledOnTouchOutside(false);
		HMBaseViewBindingActivity.progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
		if (!HMBaseViewBindingActivity.progressDialog.isShowing())
			show(TAG, HMBaseViewBindingActivity.progressDialog);
	}
}
