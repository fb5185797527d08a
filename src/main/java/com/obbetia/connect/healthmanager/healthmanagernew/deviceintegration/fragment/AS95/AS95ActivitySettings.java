/*
 * Runs the settings screen for an AS95 watch. It shows and edits the stored weight and walking
 * stride, switches heart-rate vibration and notification forwarding on or off, opens the alarm and
 * heart-rate sub-screens, and removes the paired device. Weight and stride edits change the shared
 * Constants.currentUserActivitySensorSettings object, and SettingsDataHelper saves them once a
 * dialog's Set button flags a change. Each device request starts ScannerService with a boolean
 * extra that names it. Replies arrive as broadcasts to mGattUpdateReceiver, which is registered
 * only between onResume and onPause and starts the next request in each chain.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.solviria.notification.NotificationListener;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87AlarmSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsHeartRateSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.AS95_Daily_Data;
import com.dalnenor.bleapi.enums.Enumeration;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance handles every click and switch change on the screen, and onClick and
 * onCheckedChanged tell the sources apart by view id.
 */
public class AS95ActivitySettings extends HMBaseViewBindingFragment  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "AS95ActivitySettings";
	private HMBaseViewBindingActivity activity;
	/**
	 * Named logger passed to the sleep import utility, so parsed transfer data goes to the
	 * "api_log" channel instead of this class's logger.
	 */
	private Logger log_dataTransfer = LoggerFactory.getLogger("api_log");
	private Logger log = LoggerFactory.getLogger(AS95ActivitySettings.class);
	/**
	 * Created in initVariables. This class only dismisses it, and only while it is showing: after
	 * a sleep import, or when an activity or sleep broadcast carries no payload.
	 */
	private ProgressDialog mProgressDialog = null;
	private Handler mHandler;
	private boolean isDeviceConnected;

	/**
	 * "ConnectionPreferences" holds the connection flags, the last-connected name and MAC, and the
	 * notification switch state; clearPreferences resets several of these keys.
	 */
	private SharedPreferences sharedPreferences = null;

	/**
	 * "isDeviceAS95" holds the heart-rate vibration switch and the isAS95Alarm flag, which is set
	 * to true before AS95 settings lookups and back to false afterwards.
	 */
	private SharedPreferences sharedPreferencesForAlarm = null;
	private SettingsDataHelper mSettingsDataHelper;

	/**
	 * Bounds of the metric picker. The imperial clamps allow 0'8" to 8'2"; 0'8" is 8 × 2.54 =
	 * 20.32, which rounds to 20 (START_CM), and 8'2" is mapped directly to END_CM in
	 * showHeightPickerForMetric.
	 */
	private static final int START_CM = 20;
	private static final int END_CM = 250;

	private HMEditText etWalk, etWeight;

	private Dialog alertDialog = null;

	private HMButton btnremovedevice, synchronization;

	private HMSwitchButton  swHeartRateVibration, sw_notification_notification;

	private HMTextView btnheartratesettings, btnmovealarmsettings, btnAlarms;

	private boolean isUpdateRecord = false;
	/**
	 * Set to true by each dialog's Set button and cleared by updateSettingsAndWriteOnDevice, so
	 * every confirmed edit leads to exactly one save.
	 */
	private boolean isValueChange = false;

	/**
	 * References to the running tasks are kept so that onDestroyView can hand them to
	 * destroyAsync; any of them may still be null if its task never started.
	 */
	private AS95_insertSleepDataToDB as95_insertSleepDataToDB;
	private AS95_getDetailSleepData as95_getDetailSleepData;
	private AS95_insertActivityDataToDB as95_insertActivityDataToDB;
	private AS95_getTotalActivity as95_getTotalActivity;
	private AS95_PersonalInfo as95_personalInfo;
	private AS95_sendMotorVibrationSignal as95_sendMotorVibrationSignal;

	/**
	 * number_picker1 holds centimetres or feet, number_picker2 holds inches and is hidden in
	 * metric mode, and text_picker shows a single unit label.
	 */
	private NumberPicker mCmFeetPicker = null;
	private NumberPicker mCmInchPicker = null;
	private NumberPicker mInchPicker = null;

	/**
	 * Strings built by the stride Set handler; only mCm is parsed back and stored as the stride.
	 */
	private String mCm = "";
	private String mFeet = "";
	private String mInch = "";

	/**
	 * Weight in the current display unit (kg or lb), rounded to one decimal in setInitialData and
	 * overwritten by the weight dialog's Set button.
	 */
	private float  userWeight = 0.0f;

	/**
	 * Working stride values shared by the picker setup methods, both change listeners and the Set
	 * handler. Because they are fields, they carry over from one dialog opening to the next.
	 */
	private int calculatedCM = 0;
	private int calculatedFeet = 0;
	private int calculatedInch = 0;

	// 1 for centimeter and 2 for feet
	private int heightPickerStatus = 1;
	/**
	 * Motor vibration parameters. The receiver fills them in for the heart-rate vibration reply,
	 * and AS95_sendMotorVibrationSignal reads them later as intent extras, so they must be set
	 * before that task runs.
	 */
	int notificationType, vibrationTime,
			vibrationMaster, motorAlarm, motorReadWrite;
	private Bundle bndArg;

	/**
	 * Scratch value: the stride in inches, computed in showHeightPickerForImperial.
	 */
	private float inchVal;

	/**
	 * Stores the host activity and the argument bundle. initVariables later replaces the activity
	 * with getActivity(), and bndArg is passed on to the alarm and move-alarm screens.
	 */
	public static AS95ActivitySettings getInstance(HMBaseViewBindingActivity mActivity, Bundle bndArg, boolean isWithFrgToBeRemovedFromStack) {
		AS95ActivitySettings mFragment = new AS95ActivitySettings();
		mFragment.activity = mActivity;
		mFragment.bndArg = bndArg;
		return mFragment;
	}

	/**
	 * Inflates the layout without attaching it to the container; the base fragment adds it to the
	 * view tree.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_as95_activity_settings, container, false);
	}

	/**
	 * Binds the two editable fields, the remove and sync buttons, the three sub-screen links and
	 * the two switches from the inflated view.
	 */
	@Override
	public void initViews(View view) {
		etWalk = (HMEditText) view.findViewById(R.id.etWalk);
		etWeight = (HMEditText) view.findViewById(R.id.etWeight);


		btnremovedevice = view.findViewById(R.id.btnremovedevice);
		synchronization = view.findViewById(R.id.synchronization);

		btnheartratesettings = view.findViewById(R.id.btnheartratesettings);
		btnmovealarmsettings = view.findViewById(R.id.btnmovealarmsettings);
		btnAlarms = view.findViewById(R.id.btnAlarms);

		swHeartRateVibration = view.findViewById(R.id.swHeartRateVibration);
		sw_notification_notification = view.findViewById(R.id.sw_notification_notification);
	}

	/**
	 * Reads the activity again from getActivity() so that the preference files, the data helper
	 * and the dialog use the attached context.
	 */
	@Override
	public void initVariables() {
		activity = (HMBaseViewBindingActivity) getActivity();
		sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);

		log = LoggerFactory.getLogger(AS95ActivitySettings.class);
		mSettingsDataHelper = new SettingsDataHelper(activity);
		mProgressDialog = new ProgressDialog(activity);
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The synchronization button is hidden here, so its onClick case runs only if something makes
	 * it visible again. ToolbarBottomMenuControl interprets the positional flags.
	 */
	@Override
	public void postInitViews() {
		synchronization.setVisibility(View.GONE);
		activity.ToolbarBottomMenuControl(activity, "AS95ActivitySettings", getResources().getString(R.string.Settings_Device_AS95), false, false, false, true, false, true, true, getResources().getString(R.string.AS95Activity_lbl_Settings), false, false, "");
	}

	/**
	 * Routes toolbar back, both switches, all buttons and both text fields to this fragment; the
	 * text fields open picker dialogs instead of taking keyboard input.
	 */
	@Override
	public void addListeners() {
		activity.ivToolbarBack.setOnClickListener(this);

		swHeartRateVibration.setOnCheckedChangeListener(this);
		sw_notification_notification.setOnCheckedChangeListener(this);

		btnremovedevice.setOnClickListener(this);
		btnheartratesettings.setOnClickListener(this);
		btnmovealarmsettings.setOnClickListener(this);
		btnAlarms.setOnClickListener(this);
		etWalk.setOnClickListener(this);
		etWeight.setOnClickListener(this);

		synchronization.setOnClickListener(this);
	}
	/**
	 * For request code 5, logs each permission as granted or denied, using the same index in both
	 * arrays. Any other code is passed to the base implementation.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 5:
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						log.debug(TAG + "Permission Granted: " + permissions[i]);
						App.debug("Permissions", "Permission Granted: " + permissions[i]);
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						log.debug(TAG + "Permission Denied: " + permissions[i]);
						App.debug("Permissions", "Permission Denied: " + permissions[i]);
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * The vibration switch only stores its state. The notification switch also updates the
	 * in-memory AS95 settings, and turning it on asks for permissions only when a non-empty MAC
	 * address is stored. commit() writes synchronously, so the value is on disk before the method
	 * returns.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		switch (compoundButton.getId()) {

			case R.id.swHeartRateVibration:
				sharedPreferencesForAlarm.edit().putBoolean("isAS95HeartRateVibrationEnabled", b).commit();
				break;
			case R.id.sw_notification_notification:
				Constants.currentUserAsDeviceSettingsForAS95.setNotification(b);
				sharedPreferences.edit().putBoolean("isAs95Notificationenabled", b).commit();

				if (b) {
					if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().length() > 0) {
						activity.requestMultiplePermissions(false);
					}
				}
				break;
		}

	}

	/**
	 * Runs in this order: check notification access, start the listener service, ask
	 * ScannerService for the connection state, then fill in the fields.
	 */
	@Override
	public void loadData() {

		// The secure setting lists the enabled notification listeners as component names. A
		// substring check for this app's package decides whether the listener settings screen must
		// be opened.
		String notificationListenerString = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
		if (notificationListenerString == null) {
			log.debug(TAG + "onCreate : Notification Listener request : false" + ", Request for Permission");
			App.debug(TAG + "onCreate : Notification Listener request : false" + ", Request for Permission");
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			startActivity(intent);
		} else {
			if (!notificationListenerString.contains("com.obbetia.connect.healthmanager")) {
				log.debug(TAG + "onCreate : Notification Listener request : false" + ", Request for Permission");
				App.debug(TAG + "onCreate : Notification Listener request : false" + ", Request for Permission");
				Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				startActivity(intent);
			} else {
				log.debug(TAG + "onCreate : Notification Listener request : " + "granted");
				App.debug(TAG + "onCreate : Notification Listener request : " + "granted");
			}
		}

		// The notification listener service is started whether or not access is granted.
		Intent svc = new Intent(activity, NotificationListener.class);
		activity.startService(svc);

		// If the reply reports no connection, mGattUpdateReceiver leaves this screen; the reply is
		// handled only while the receiver is registered.
		checkConnectionStatus_AS95();

		setInitialData();
	}
	/**
	 * Example: a stored 72.46 kg becomes 72.5 after rounding to one decimal, and the field shows
	 * Math.round(72.5f) = 73 with the kg suffix.
	 */
	private void setInitialData(){
		userWeight = Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Constants.currentUserActivitySensorSettings.getWeightPound() : Constants.currentUserActivitySensorSettings.getWeightKg();
		userWeight = (float) (Math.round(userWeight*10.0f)/10.0);

		etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? R.string.Unit_lb : R.string.Unit_Kg));
		// In imperial mode the stride is written as feet, feet unit, a space, inches, inches unit.
		// showHeightDialog parses exactly this layout.
		if(Constants.currentUserActivitySensorSettings != null){
			if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
				etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.PersonalInfo_InchesDisplayUnit));
			}else{
				etWalk.setTextWithSuffix(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()),getString(R.string.PersonalInfo_CentimeterDisplayUnit));
			}
		}

		// isAS95Alarm is set to true before the AS95 settings lookup, and isASAlarm is written as
		// false after it.
		sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
		ASDeviceSettings settings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,Enumeration.Device.AS95.getValue());
		sharedPreferencesForAlarm.edit().putBoolean("isASAlarm", false).commit();
		// The switches are set from the stored row; with no row they keep their layout defaults.
		if (settings != null) {
			swHeartRateVibration.setChecked(settings.getHRVibration());
			sw_notification_notification.setChecked(settings.isNotification());
		}
	}
	/**
	 * The text may hold one dot or comma. "72.5" gives whole part 72 and decimal part 5, and "72"
	 * gives 72 and 0. Any other characters make parseInt throw NumberFormatException.
	 */
	private void showWeightDialog(){
		String weight = etWeight.getText().toString();
		int wholePart;
		int decimalPart = 0;
		if (weight.contains(".")) {
			int lastIndexOfDot = weight.indexOf(".");
			String FpartOfRefulence = weight.substring(0, lastIndexOfDot);
			wholePart = Integer.parseInt(FpartOfRefulence);
			String LpartOfRefulence = weight.substring(lastIndexOfDot + 1);
			decimalPart = Integer.parseInt(LpartOfRefulence);
		} else if (weight.contains(",")) {
			int lastIndexOfDot = weight.indexOf(",");
			String FpartOfRefulence = weight.substring(0, lastIndexOfDot);
			wholePart = Integer.parseInt(FpartOfRefulence);
			String LpartOfRefulence = weight.substring(lastIndexOfDot + 1);
			decimalPart = Integer.parseInt(LpartOfRefulence);
		} else {
			wholePart = Integer.parseInt(weight);
		}
		// The whole-number range comes from integer resources chosen by unit system, and the
		// decimal picker uses one shared range. showDoubleNumberPickerDialog and
		// decimalFormatForOnePrecision come from the base fragment.
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
			showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValueKG), getResources().getInteger(R.integer.numberPicker_AS95_maximumValueKG), getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), wholePart,decimalPart,etWeight,decimalFormatForOnePrecision);
		}else{
			showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValuePound), getResources().getInteger(R.integer.numberPicker_AS95_maximumValuePound), getResources().getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), wholePart,decimalPart,etWeight,decimalFormatForOnePrecision);
		}
	}
	/**
	 * Saves only when a Set button has flagged a change, and clears the flag first so that a
	 * second call does nothing. The personal settings are then copied into preferences through
	 * Utilities.
	 */
	private void updateSettingsAndWriteOnDevice(){
		if(isValueChange){
			isValueChange = false;
			updateSettings();
			Utilities.setPersonnelSettingInPreferences(activity);
		}
	}
	/**
	 * Writes the global settings and then reloads them by user id, so the global object afterwards
	 * mirrors the stored row. The local helper shadows the field of the same name.
	 */
	private void updateSettings() {
		if (com.obbetia.connect.healthmanager.core.util.Constants.currentUserActivitySensorSettings != null) {
			SettingsDataHelper mSettingsDataHelper = new SettingsDataHelper(activity);
			mSettingsDataHelper.updateASSettings(com.obbetia.connect.healthmanager.core.util.Constants.currentUserActivitySensorSettings);
			com.obbetia.connect.healthmanager.core.util.Constants.currentUserActivitySensorSettings = mSettingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
		}
	}
	/**
	 * Two-picker weight dialog: the left picker sets the whole number and the right picker sets
	 * one decimal digit. The pickers do not wrap past their bounds.
	 */
	public void showDialog(final int numberMin, final int numberMax, int decimalMin, int decimalMax, final int numberValue, final int decimalValue, final EditText edTxt) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		final NumberPicker numberPicker = dialog.findViewById(R.id.number_picker);
		final NumberPicker decimalPicker = dialog.findViewById(R.id.decimal_picker);

		numberPicker.setMaxValue(numberMax);
		numberPicker.setMinValue(numberMin);
		numberPicker.setWrapSelectorWheel(false);

		numberPicker.setValue(numberValue);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			}
		});
		// set decimal Picker number and array
		decimalPicker.setMaxValue(decimalMax);
		decimalPicker.setMinValue(decimalMin);
		decimalPicker.setWrapSelectorWheel(false);

		if (!isUpdateRecord) {
			decimalPicker.setValue(decimalValue);
		}else{
			decimalPicker.setValue(decimalValue);
		}
		// At the top whole value (485 in imperial, 220 in metric) the decimal is forced back to 0
		// when it changes, so the maximum cannot carry a fraction. The check applies only when the
		// target field is etWeight.
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                   if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					   if(edTxt.getId() == R.id.etWeight && numberPicker.getValue() == 485){
						   decimalPicker.setValue(0);
					   }
				   }else{
					   if(edTxt.getId() == R.id.etWeight && numberPicker.getValue() == 220){
						   decimalPicker.setValue(0);
					   }
				   }
			}
		});
		// The weight is built as text from both pickers, for example 72 and 5 give "72.5", and
		// parsed as a float in the unit currently shown.
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isValueChange = true;
				String value = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
				userWeight = Float.parseFloat(value);
				// Imperial input is stored in both units: kg = lb / 2.2046, so 154.0 lb gives
				// about 69.85 kg. BMR is always computed from the kg value. A ParseException from
				// the BMR calculation is logged, and the old BMR is kept.
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					Constants.currentUserActivitySensorSettings.setWeightKg((float) (userWeight/2.2046));
					Constants.currentUserActivitySensorSettings.setWeightPound(userWeight);
					edTxt.setText(decimalFormat.format(userWeight) + " " + getResources().getString(R.string.Unit_lb));
					try {
						Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR((float) (userWeight/2.2046)));
					} catch (ParseException e) {
						App.error(TAG, "onClick:1", e);
						log.error(TAG + "_" + "onClick:1" , e);
					}
				}else{
					edTxt.setText(decimalFormat.format(userWeight) + " " + getResources().getString(R.string.Unit_Kg));
					Constants.currentUserActivitySensorSettings.setWeightKg(userWeight);
					Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(userWeight, true));
					try {
						Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(userWeight));
					} catch (ParseException e) {
						App.error(TAG, "onClick:2", e);
						log.error(TAG + "_" +"onClick:2" , e);
					}
				}
				// The per-step calorie value is computed from kilograms and truncated to int.
				// Example: 70 kg × 693 − 4500 = 44010.
				Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) ((Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0f) - 4500.0f));
				int userbmr = Constants.currentUserActivitySensorSettings.getBMR();
				// BMR is rounded up to the next hundred, so 1523 becomes (1523 + 99) / 100 × 100 =
				// 1600. The calorie goal is raised to that value only when it is lower.
				userbmr = ((userbmr + 99) / 100) * 100;
				if (userbmr > Constants.currentUserActivitySensorSettings.getCalorieGoal()) {
					Constants.currentUserActivitySensorSettings.setCalorieGoal(userbmr);
				}
				// Saves before the dialog closes; isValueChange set above makes sure the save
				// actually runs.
				updateSettingsAndWriteOnDevice();
				dismiss(TAG, dialog);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(TAG, dialog);
			}
		});
		show(TAG, dialog);
	}
    /**
     * Despite the "height" naming, this dialog edits the walking stride shown in etWalk, using one
     * picker layout for both unit systems.
     */
    private void showHeightDialog(){
		alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.three_number_picker_dialog);
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
		final Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);

		mCmFeetPicker = alertDialog.findViewById(R.id.number_picker1);
		mInchPicker = alertDialog.findViewById(R.id.number_picker2);
		mCmInchPicker = alertDialog.findViewById(R.id.text_picker);

		// The setup method sets heightPickerStatus, which the change listeners and the Set handler
		// read to interpret number_picker1 as centimetres (1) or feet (2).
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			showHeightPickerForImperial();
		}else{
			showHeightPickerForMetric();
		}
		activity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
		activity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));
		activity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));

		// In metric mode the bounds and listener are applied again, and the picker is then seeded
		// from the etWalk value. This replaces the calculatedCM that showHeightPickerForMetric
		// derived from feet and inches.
		if(!Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
			params.setMargins(8, 8, 8, 8);
			mCmFeetPicker.setLayoutParams(params);
			mCmInchPicker.setLayoutParams(params);
			mCmFeetPicker.setMinValue(START_CM);
			mCmFeetPicker.setMaxValue(END_CM);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);
			// The trimmed field value must be a plain integer of centimetres, or parseInt throws.
			String value = etWalk.getValueTrim();
			calculatedCM = Integer.parseInt(value);
			mCmFeetPicker.setValue(calculatedCM);
			mCmInchPicker.setValue(0);
		}else{
			mCmFeetPicker.setMinValue(0);
			mCmFeetPicker.setMaxValue(8);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);

			mInchPicker.setVisibility(View.VISIBLE);
			mInchPicker.setOnValueChangedListener(valueInchChange);

			// Parses the imperial stride text. The feet number is the text before the feet unit.
			// The inches are read from two characters after the feet unit's start up to the inches
			// unit, which matches the written format only when the feet unit is a single character
			// followed by the space. If the inches unit is missing, the inches fall back to the
			// feet number.
			String value = etWalk.getText().toString();
			String feetValue = "";
			String inchValue = "";
			int indexOfSearch = value.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
			int indexOfSearchforinch = value.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
			if(indexOfSearch!=-1) {
				feetValue = value.substring(0, indexOfSearch);
				calculatedFeet = Integer.parseInt(feetValue);
			}
			mCmFeetPicker.setValue(Integer.parseInt(feetValue));
			if(indexOfSearchforinch!=-1) {
				inchValue = value.substring(indexOfSearch + 2, indexOfSearchforinch);
				calculatedInch = Integer.parseInt(inchValue);
			} else {
				inchValue = feetValue;
			}
			mInchPicker.setValue(Integer.parseInt(inchValue));
			mCmInchPicker.setValue(1);
		}


		// Metric mode stores the picked centimetres. Imperial mode converts: 5 ft 10 in gives 70
		// in, and 70 × 2.54 = 177.8 rounds to 178 cm. In both modes only centimetres are stored,
		// and the feet and inches are then derived from them again.
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isValueChange = true;
				if(heightPickerStatus == 1){
					mCm = String.valueOf(mCmFeetPicker.getValue());
					mFeet = String.valueOf((int)(mCmFeetPicker.getValue()/30.480));
					float h1 = (float) (Constants.HeightCM * 0.3937008) ;
					double h3 = ((h1/12.0) - (Constants.HeightFeet)) * 12.0;
					mInch = String.valueOf((int) Math.round(h3));
					etWalk.setTextWithSuffix(String.valueOf(mCmFeetPicker.getValue()),getString(R.string.PersonalInfo_CentimeterDisplayUnit));
				}else if(heightPickerStatus == 2){
					mFeet = String.valueOf(mCmFeetPicker.getValue());
					mInch = String.valueOf(mInchPicker.getValue());

					int totalInches = mCmFeetPicker.getValue() * 12 + mInchPicker.getValue();
					mCm = String.valueOf(Math.round(totalInches * 2.54));
					etWalk.setText(mCmFeetPicker.getValue()+getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue() + getString(R.string.PersonalInfo_InchesDisplayUnit));
				}
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
				// Math.round gives whole inches, and the float division by 12 splits them.
				// Example: 178 cm × 0.3937008 = 70.08, which rounds to 70; 70 / 12 = 5.833 gives 5
				// ft, and (5.833 − 5) × 12 rounds to 10 in.
				float strideFeet = (float) Math.round(((Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008))) / 12;
				Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) strideFeet);
				Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((strideFeet - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12.0f));
				// The dialog is closed first and the change saved afterwards; the save happens
				// only because isValueChange was set above.
				dismiss(TAG, alertDialog);
				updateSettingsAndWriteOnDevice();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(TAG, alertDialog);
			}
		});
		show(TAG, alertDialog);
	}

	//Height picker Settings for Metric unit
	private void showHeightPickerForMetric(){
		// The inch picker is hidden but still bounded to 0..11. The label picker has the single
		// value 0 and shows the centimetre unit text.
		heightPickerStatus = 1;
		mInchPicker.setMinValue(0);
		mInchPicker.setMaxValue(11);
		mInchPicker.setWrapSelectorWheel(false);
		mInchPicker.setVisibility(View.GONE);
		mCmFeetPicker.setMinValue(START_CM);
		mCmFeetPicker.setMaxValue(END_CM);
		mCmFeetPicker.setWrapSelectorWheel(false);
		mCmFeetPicker.setOnValueChangedListener(valueCMChange);
		mCmInchPicker.setMinValue(0);
		mCmInchPicker.setMaxValue(0);
		mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_CentimeterUnit)});
		mCmInchPicker.setWrapSelectorWheel(false);
		// 8'2" is 98 in × 2.54 = 248.92, which would round to 249, so this clamped maximum is
		// mapped to END_CM. Otherwise, for example, 5'10" gives round(70 × 2.54) = 178.
		if(calculatedFeet==8 && calculatedInch==2) {
			calculatedCM = END_CM; // Special case for max feet and inch
		}else{
			calculatedCM = (int) (float) Math.round(((calculatedFeet*12+calculatedInch ) *2.54));
		}
		mCmFeetPicker.setValue(calculatedCM);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1.5f);
		params.setMargins(8,8,8,8);
		mCmFeetPicker.setLayoutParams(params);
		mCmInchPicker.setLayoutParams(params);
	}
	//Height picker Settings for Imperial
	private void showHeightPickerForImperial(){
		// The feet are truncated from centimetres, and the inches are the rounded remainder. If
		// the remainder rounds to 12, it carries into feet: 182 cm gives 5 ft and 11.65 in, which
		// rounds to 12, so the result is 6 ft 0 in.
		heightPickerStatus = 2;
		mInchPicker.setMinValue(0);
		mInchPicker.setMaxValue(11);
		mInchPicker.setWrapSelectorWheel(false);
		mInchPicker.setVisibility(View.VISIBLE);
		mInchPicker.setOnValueChangedListener(valueInchChange);
		mCmFeetPicker.setMinValue(0);
		mCmFeetPicker.setMaxValue(8);
		mCmFeetPicker.setWrapSelectorWheel(false);
		mCmFeetPicker.setOnValueChangedListener(valueCMChange);
		mCmInchPicker.setMinValue(0);
		mCmInchPicker.setMaxValue(0);
		mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_FeetUnit)});
		mCmInchPicker.setWrapSelectorWheel(false);

		calculatedFeet = (int) (calculatedCM/30.480);
		inchVal = (float) (calculatedCM * 0.3937008);
		calculatedInch = Math.round(((inchVal / 12)-calculatedFeet) * 12);
		if(calculatedInch == 12){
			calculatedFeet = calculatedFeet + 1;
			calculatedInch = 0;
		}
		mInchPicker.setValue(calculatedInch);
		mCmFeetPicker.setValue(calculatedFeet);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
		params.setMargins(8,8,8,8);
		mCmFeetPicker.setLayoutParams(params);
		mInchPicker.setLayoutParams(params);
		mCmInchPicker.setLayoutParams(params);
	}

	/**
	 * Keeps the imperial range between 0'8" and 8'2": with 0 ft the inches cannot go below 8, and
	 * with 8 ft they cannot go above 2. In each clamp the picker is moved back as well.
	 */
	private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(calculatedFeet == 0 && newVal<8) {
				calculatedInch = 8;
				mInchPicker.setValue(8);
			} else if(calculatedFeet == 8 && newVal >2) {
				calculatedInch = 2;
				mInchPicker.setValue(2);
			}else{
				calculatedInch = newVal;
			}
		}
	};
	/**
	 * In metric mode only centimetres are tracked. In imperial mode, a change of feet applies the
	 * same 0'8"..8'2" clamps to the current inches, so that changing feet alone cannot leave the
	 * range.
	 */
	private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(heightPickerStatus==1){
			    calculatedCM = newVal;
			}else if(heightPickerStatus==2){
			    calculatedFeet = newVal;
				if(calculatedFeet == 0 && calculatedInch<8) {
					calculatedInch = 8;
					mInchPicker.setValue(8);
				} else if(calculatedFeet == 8 && calculatedInch >2) {
					calculatedInch = 2;
					mInchPicker.setValue(2);
				}
			}

		}
	};


	/**
	 * The reply comes back as the as95_connection_status broadcast.
	 */
	private void checkConnectionStatus_AS95() {
		Intent svc = new Intent(activity, ScannerService.class);
		svc.putExtra("AS95_Watch_Connection_Status", true);
		activity.startService(svc);
	}


	/**
	 * Hands all six task references, some possibly null, to the base class's destroyAsync before
	 * the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		destroyAsync(as95_getDetailSleepData,as95_insertActivityDataToDB,as95_insertSleepDataToDB,as95_personalInfo,as95_sendMotorVibrationSignal,as95_getTotalActivity);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unregisters the receiver that onResume registered. The two calls stay paired, so the
	 * receiver is registered only while the fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		BroadcastUnRegister();
	}
	/**
	 * The receiver is registered on every resume. The listener check below only logs; the settings
	 * screen is opened only from loadData.
	 */
	@Override
	public void onResume() {
		super.onResume();
		BroadcastRegister();

		String notificationListenerString = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
		if (notificationListenerString == null) {
			log.debug(TAG + "onResume : Notification Listener request : denied");
			App.debug(TAG, "onResume : Notification Listener request : denied");
		} else {
			if (!notificationListenerString.contains("com.obbetia.connect.healthmanager")) {
				log.debug(TAG + "onResume : Notification Listener request : denied");
				App.debug(TAG, "onResume : Notification Listener request : denied");
			} else {
				log.debug(TAG + "onResume : Notification Listener request : " + "granted");
				App.debug(TAG, "onResume : Notification Listener request : " + "granted");
			}
		}

	}
	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
	 * apps are not delivered to it.
	 */
	private void BroadcastRegister() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
		}
	}

	private void BroadcastUnRegister() {
		activity.unregisterReceiver(mGattUpdateReceiver);
	}


	/**
	 * Clears the stored MAC address of the AS95 row and, if the update changes at least one row,
	 * reloads the global AS95 settings. It then resets the selection globals, clears the
	 * connection preferences, tells ScannerService to disconnect and leaves the screen. With no
	 * stored row, it only logs before doing the common steps.
	 */
	private void removeAS95Device() {

		log.debug(TAG + " Remove AS95 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS95.getMACAddress());
		App.debug(TAG, "Remove AS95 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS95.getMACAddress());
		ASDeviceSettings settings;
		sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();

		sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();

		settings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,Enumeration.Device.AS95.getValue());
		sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
		if(settings != null) {

			sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
			settings.setMACAddress("");
			log.debug(TAG + " updateASDeviceSettings IF part from removeAS95Device: ");
			App.debug(TAG + " updateASDeviceSettings IF part from removeAS95Device: ");
			if (mSettingsDataHelper.updateASDeviceSettings(settings, true) > 0) {

				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
				Constants.currentUserAsDeviceSettingsForAS95 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
			}

			Constants.isAS95Clicked = false;
			Constants.currentActivityDeviceId = 0;

		}else{
			log.debug(TAG + " updateASDeviceSettings ELSE part from removeAS95Device: ");
			App.debug("updateASDeviceSettings ELSE part from removeAS95Device: ");
		}

		sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();
		Utilities.checkAddedBluetoothDevices();

		clearPreferences();
		disconnetDevice();
		activity.onBackPressed();
		log.debug(TAG + "_Device removed");
		App.debug(TAG, " Device removed");

	}

	/**
	 * Passing null to putString removes the key in SharedPreferences, so the last-connected name
	 * and MAC entries are dropped, and the added flags are reset to false in one commit.
	 */
	private void clearPreferences() {

		if (sharedPreferences != null) {
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putString("LastConnectedDeviceNameAS95", null);
			e.putString("LastConnectedDeviceMacAS95", null);
			e.putString("as95_MACAdress", null);
			e.putBoolean("as95Added", false);
			e.putBoolean("isAS95Added", false);
			e.putBoolean("isDisconnectedButAdded", false);
			e.commit();
		}
	}

	/**
	 * The disconnect is sent as a service start with the "disconnectService" extra; ScannerService
	 * performs it.
	 */
	private void disconnetDevice() {
		Intent svc = new Intent(activity, ScannerService.class);
		svc.putExtra("disconnectService", true);
		activity.startService(svc);
	}

	/**
	 * Dispatches by view id. The alarm, heart-rate and move-alarm links open their screens only
	 * while ScannerService reports the watch as connected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAlarms: {
				if (ScannerService.AnalogWatchConnected) {
					activity.pushFrg(activity, AS87AlarmSettingsFragment.getInstance(activity, bndArg, true), bndArg, true);
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isDeviceNotConnected", true);
					activity.pushFrg(activity, AS95RemoveDeviceFragments.getInstance(activity, bundle, false), null, true);
				}
				break;
			}
			case R.id.btnheartratesettings: {
				if (ScannerService.AnalogWatchConnected) {
					activity.pushFrg(activity, GoalSettingsPulsHeartRateSettingsFragment.getInstance(this, null), null, true);
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isDeviceNotConnected", true);
					activity.pushFrg(activity, AS95RemoveDeviceFragments.getInstance(activity, bundle, false), null, true);
				}
				break;
			}
			case R.id.btnmovealarmsettings: {
				if (ScannerService.AnalogWatchConnected) {
					activity.pushFrg(activity, AS95MoveAlarmSettings.getInstance(activity, bndArg), bndArg, true);
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isDeviceNotConnected", true);
					activity.pushFrg(activity, AS95RemoveDeviceFragments.getInstance(activity, bundle, false), null, true);
				}
				break;
			}
			case R.id.btnremovedevice:
				removeAS95Device();
				break;
			case R.id.etWalk:
				showHeightDialog();
				break;
			case R.id.etWeight:
				showWeightDialog();
				break;
			// The back arrow pops only when this fragment is the current one, so a tap that
			// reaches a fragment no longer on top does nothing.
			case R.id.ivToolbarBack:
				if (activity.isCurrentFragment(TAG)) {
					activity.onBackPressed();
				}
				break;
			// Requests the total activity data, marks the current operation as a dashboard scan,
			// flags that the request came from this screen, and opens the activity overview just
			// after the cockpit. The host activity must be a DashboardActivity, or the cast
			// throws.
			case R.id.synchronization: {
				as95_getTotalActivity = new AS95_getTotalActivity();
				as95_getTotalActivity.execute();
				Bundle bundle = new Bundle();
				bundle.putString("selectedWatch", "AS95");
				BleConstants.currentAS95Operation = com.obbetia.connect.healthmanager.core.util.Enumeration.AS95Watch.DashboardScan.getValue();
				Constants.isFromAs95ActivitySettings = true;
				DashboardActivity dashboardActivity = (DashboardActivity) activity;
				activity.openFragmentJustAfterCockpit(dashboardActivity, OverviewCommonBaseFragment.getInstance(dashboardActivity, OverviewActivityMeasurementFragment.getInstance(dashboardActivity, false, null), OverviewActivityGraphFragment.getInstance(), OverviewActivityDataFragment.getInstance()), OverviewActivityMeasurementFragment.TAG, bundle);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * doInBackground only builds the intent, and onPostExecute starts the service on the main
	 * thread. The reply arrives as the as95_getDetailSleep broadcast.
	 */
	private class AS95_getDetailSleepData extends AsyncTask<Void, Void, Void> {
		Intent WatchService = null;

		@Override
		protected Void doInBackground(Void... parms) {

			WatchService = new Intent(activity, ScannerService.class);
			WatchService.putExtra("AS95_getDetailActivitySleepData", true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (WatchService != null) {
				activity.startService(WatchService);
			}
		}

		@Override
		protected void onPreExecute() {
			WatchService = null;
		}

	}

	/**
	 * Parses the sleep JSON into a map of string keys to maps of string-to-integer values, and
	 * stores it through Utilities. The returned count is used for the toast.
	 */
	private class AS95_insertSleepDataToDB extends AsyncTask<Void, Void, Integer> {

		String sleepMaster;

		public AS95_insertSleepDataToDB(String sleepMaster) {
			this.sleepMaster = sleepMaster;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			Type broadcastResponse = new TypeToken<Map<String, HashMap<String, Integer>>>() {
			}.getType();

			Map<String, HashMap<String, Integer>> sleepData = new Gson().fromJson(sleepMaster, broadcastResponse);

			return Utilities.didGetSleepMeasurements(activity, sleepData, log_dataTransfer);
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				dismiss(TAG, mProgressDialog);
			}


			HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(result, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass);

		}

	}

	/**
	 * Stores the parsed daily records, shows a toast with the returned count, and then requests
	 * the detailed sleep data, so an activity import is always followed by a sleep request.
	 */
	private class AS95_insertActivityDataToDB extends AsyncTask<Void, Void, Integer> {

		List<AS95_Daily_Data> detailSummeryList;

		public AS95_insertActivityDataToDB(List<AS95_Daily_Data> detailSummeryList) {
			this.detailSummeryList = detailSummeryList;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return Utilities.parseAS95Data(detailSummeryList, activity);
		}

		@Override
		protected void onPostExecute(Integer result) {
			HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(result, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass);

			// execute getSleepDetail method
			as95_getDetailSleepData = new AS95_getDetailSleepData();
			// The sleep request is started from onPostExecute, so it runs only after the activity
			// records have been stored.
			as95_getDetailSleepData.execute();

		}

	}

	/**
	 * Copies the five vibration fields into the intent extras as they are when doInBackground
	 * runs; the receiver sets them before starting this task.
	 */
	private class AS95_sendMotorVibrationSignal extends AsyncTask<Void, Void, Void> {
		Intent WatchService = null;

		@Override
		protected Void doInBackground(Void... parms) {

			WatchService = new Intent(activity, ScannerService.class);
			WatchService.putExtra("AS95_Send_Motor_Vibration_Signal", true);
			WatchService.putExtra("AS95_NotificationType", notificationType);
			WatchService.putExtra("AS95_VibrationTime", vibrationTime);
			WatchService.putExtra("AS95_VibrationMaster", vibrationMaster);
			WatchService.putExtra("AS95_MotorAlarm", motorAlarm);
			WatchService.putExtra("AS95_MotorReadWrite", motorReadWrite);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (WatchService != null) {
				activity.startService(WatchService);
			}
		}

		@Override
		protected void onPreExecute() {
			WatchService = null;
		}

	}
	/**
	 * Unlike the other tasks, this one starts the service from doInBackground. Gender is sent as 1
	 * when Constants.Gender is 1 and as 0 otherwise; weight (kg) and stride (cm) are rounded to
	 * whole numbers.
	 */
	private class AS95_PersonalInfo extends AsyncTask<Void, Void, Void> {
		Intent WatchService = null;

		@Override
		protected Void doInBackground(Void... parms) {

			WatchService = new Intent(activity, ScannerService.class);
			WatchService.putExtra("AS95_PersonalInfo", true);
			WatchService.putExtra(ScannerService.GENDER, Constants.Gender == 1 ? 1 : 0);
			WatchService.putExtra(ScannerService.AGE, com.obbetia.connect.healthmanager.core.util.Utilities.getAge());
			WatchService.putExtra(ScannerService.HEIGHT, Constants.HeightCM);
			WatchService.putExtra(ScannerService.WEIGHT, Math.round(Constants.currentUserActivitySensorSettings.getWeightKg()));
			WatchService.putExtra(ScannerService.STEP_LENGTH, Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM()));
			activity.startService(WatchService);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onPreExecute() {
			WatchService = null;
		}

	}
	/**
	 * Same pattern as the sleep request; the reply arrives as the as95_getTotalActivityData
	 * broadcast.
	 */
	private class AS95_getTotalActivity extends AsyncTask<Void, Void, Void> {
		Intent WatchService = null;
		@Override
		protected Void doInBackground(Void... parms) {
			WatchService = new Intent(activity, ScannerService.class);
			WatchService.putExtra("AS95_getTotalActivityData", true);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (WatchService != null) {
				activity.startService(WatchService);
			}
		}
		@Override
		protected void onPreExecute() {
			WatchService = null;
		}
	}

	/**
	 * Receives the ScannerService replies and chains the follow-up requests: vibration status
	 * leads to saving the settings and then sending personal info, personal info leads to the
	 * motor signal, activity data leads to the import and then the sleep request, and sleep data
	 * leads to the sleep import.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			log.debug(TAG + " onReceive : " + action);
			App.debug(TAG, "onReceive : " + action);

			// A "vibration_status" extra of 1 means vibration is on; a missing extra counts as 0.
			if (action.equals("com.dalnenor.bleapi.ScannerService.as95_request_send_heartrate_vibration_status")) {
				Constants.currentUserAsDeviceSettingsForAS95.setHRVibration(intent.getIntExtra("vibration_status", 0) == 1);
				// The motor parameters follow the notification switch: on gives 1, 3, 1, 1, 1 and
				// off gives 1, 3, 0, 0, 1 for type, time, master, alarm and read/write.
				if (sw_notification_notification.isChecked()) {
					notificationType = 1;
					vibrationTime = 3;
					vibrationMaster = 1;
					motorAlarm = 1;
					motorReadWrite = 1;
					Constants.currentUserAsDeviceSettingsForAS95.setNotification(true);
					log.debug(TAG + "_AS95ActivityNotificationSettings : Notification Listener request(onReceive)" + " : Notification is " + "enabled ");
					App.debug(TAG, "AS95ActivityNotificationSettings : Notification Listener request(onReceive)"  + " : Notification is " + "enabled ");

				} else {
					notificationType = 1;
					vibrationTime = 3;
					vibrationMaster = 0;
					motorAlarm = 0;
					motorReadWrite = 1;
					Constants.currentUserAsDeviceSettingsForAS95.setNotification(false);
					log.debug(TAG + "_AS95ActivityNotificationSettings : Notification Listener request(onReceive)" + " : Notification is " + "disabled ");
					App.debug(TAG, "AS95ActivityNotificationSettings : Notification Listener request(onReceive)"  + " : Notification is " + "disabled ");
				}

				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
				log.debug(TAG + " updateASDeviceSettings from AS95_REQUEST_FOR_SEND_HEARTRATE_VIBRATION_STATUS: ");
				App.debug(TAG, " updateASDeviceSettings from AS95_REQUEST_FOR_SEND_HEARTRATE_VIBRATION_STATUS: ");
				// The updated AS95 settings are written and then read back, so the global object
				// mirrors the stored row before personal info is sent.
				mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);

				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
				Constants.currentUserAsDeviceSettingsForAS95 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();

				log.debug(TAG + " AS95ActivityNotificationSettings : Notification Listener request(onReceive)" + " : Notification is : ");
				App.debug("AS95ActivityNotificationSettings : Notification Listener request(onReceive)"  + " : Notification is : ");

				// The personal info request's completion broadcast (as95_setPersonalInfo) is what
				// starts the motor vibration signal below.
				as95_personalInfo = new AS95_PersonalInfo();
				as95_personalInfo.execute();

			} else if ("com.dalnenor.bleapi.ScannerService.as95_setPersonalInfo".equals(action)) {
				as95_sendMotorVibrationSignal = new AS95_sendMotorVibrationSignal();
				as95_sendMotorVibrationSignal.execute();

			} else if ("com.dalnenor.bleapi.ScannerService.as95_send_motor_vibration_signal".equals(action)) {

			} else if (action.equals("com.dalnenor.bleapi.ScannerService.as95_getTotalActivityData")) {
				// While a resync is running, activity broadcasts are ignored here. Otherwise the
				// "steps" extra is parsed as a JSON list of daily records.
				if (!Constants.isResyncInvoked) {
					if (intent.getStringExtra("steps") != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<AS95_Daily_Data>>() {
						}.getType();
						List<AS95_Daily_Data> detailSummeryList = gson.fromJson(intent.getStringExtra("steps"), type);

						as95_insertActivityDataToDB = new AS95_insertActivityDataToDB(detailSummeryList);
						as95_insertActivityDataToDB.execute();
					} else {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							dismiss(TAG, mProgressDialog);
						}
					}
				}

			} else if("com.dalnenor.bleapi.ScannerService.as95_disconnect_device".equals(action)) {

			} else if ("com.dalnenor.bleapi.ScannerService.as95_connection_status".equals(action)) {

				// A missing extra counts as not connected, and the screen is left.
				boolean isConnectedStatus = intent.getBooleanExtra("Connection_Status", false);
				if(!isConnectedStatus){
					activity.onBackPressed();
				}

			} else if ("com.dalnenor.bleapi.ScannerService.as95_getDetailSleep".equals(action)) {
				// Ignored during a resync as well; a missing sleep payload only closes the
				// progress dialog.
				if (!Constants.isResyncInvoked) {
					String sleepMasterData = intent.getStringExtra("sleepMasterData");
					if (sleepMasterData != null) {
						as95_insertSleepDataToDB = new AS95_insertSleepDataToDB(sleepMasterData);
						as95_insertSleepDataToDB.execute();
					} else {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							dismiss(TAG, mProgressDialog);
						}

					}
				}

			}

		}
	};


}
