package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20.DM20DrinkingScheduleSetting;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20.DM20InputDrinkingSchedule;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.GPSTracker;
import com.dalnenor.bleapi.BleConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles device selection flows, including routing to device setup screens,
 * goal settings, permission results and NFC/Bluetooth prompts.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment
		implements AdapterView.OnItemClickListener,
				View.OnClickListener {

	public static final String TAG;
	private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);

	private static AlertDialog alertDialog;
	private HMBaseViewBindingActivity activity;
	private Bundle bndArgs;

	private boolean isClickedDevice;

	private AddDeviceCategoryName selectedDeviceCategory;
	public GPSTracker gps;

	/**
	 * Index into selectedDeviceCategory.getDeviceInstruments(). Every flow that opens a device
	 * reads this index, so it must stay in range.
	 */
	public int selectedDevicePosition = 0;

	private boolean isShowPermissionDialogForGL50 = false;
	private boolean isClickOnGL50evo = false;

	private android.nfc.NfcAdapter mNfcAdapter = null;

	/**
	 * afterGrantPermission acts only on the first of these scale flags that is set.
	 */
	private boolean isClickedBF600 = false;
	private boolean isClickedBF850 = false;
	private boolean isClickedBF105 = false;
	private boolean isClickedBF1000 = false;
	private boolean isClickedSRBF788 = false;

	/**
	 * Both flags start as true and are overwritten from the shared preferences in setGoal.
	 */
	boolean isGoalSetActivity = true;
	boolean isGoalSetSleep = true;

	/**
	 * Returns true only for BM93 or BM96, matched case-insensitively, and then always pushes a
	 * screen. Returns false and pushes nothing for any other device.
	 */
	private boolean isRedirectToECGDeviceFlow(DeviceCategoryInstrument deviceCategoryInstrument) {
		if ("BM93".equalsIgnoreCase(deviceCategoryInstrument.getDevice().getDeviceName())
				|| "BM96".equalsIgnoreCase(deviceCategoryInstrument.getDevice().getDeviceName())) {
			GoalSettings goalSettingsECG;
			GoalSettings goalSettingsBloodPressure;
			// If either ECG device is already added, the goal screens are skipped and device setup
			// opens at once.
			if (Constants.currentECGDeviceSettingsForBM93.isDeviceAdded()
					|| Constants.currentECGDeviceSettingsForBM96.isDeviceAdded()) {
				activity.pushFrg(activity, DeviceAddBlutdruckSettingFragment.getInstance(
						selectedDeviceCategory.getNameDeviceCategory(),
						deviceCategoryInstrument), null, true);
			} else {
				goalSettingsECG = GoalSettingsDataHelper.getGoalSettingsData(
						com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ECGClass.getValue());
				goalSettingsBloodPressure = GoalSettingsDataHelper.getGoalSettingsData(
						com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getValue());
				// Each missing goal adds a goal screen, and each goal fragment gets the screen to
				// show next. When both goals are missing, the blood pressure category asks for the
				// blood pressure goal first and then ECG. Any other category asks for ECG first.
				if ((goalSettingsECG == null && goalSettingsBloodPressure == null)) {
					if (selectedDeviceCategory.getNameDeviceCategory()
							.equals(getResources().getString(R.string.Common_lbl_BloodPressure))) {
						activity.pushFrg(activity,
								GoalSettingsBloodPressureFragment.getInstance(
										GoalSettingsECGFragment.getInstance(
												DeviceAddBlutdruckSettingFragment.getInstance(
														selectedDeviceCategory
																.getNameDeviceCategory(),
														deviceCategoryInstrument),
												getString(R.string.Common_btn_Back),
												false),
										getString(R.string.Common_btn_Back),
												false),
								null, true);
					} else {
						activity.pushFrg(activity,
								GoalSettingsECGFragment.getInstance(
										GoalSettingsBloodPressureFragment.getInstance(
												DeviceAddBlutdruckSettingFragment.getInstance(
														selectedDeviceCategory
																.getNameDeviceCategory(),
														deviceCategoryInstrument),
												getString(R.string.Common_btn_Back),
												false),
										getString(R.string.Common_btn_Back),
												false),
								null, true);
					}
				} else if (goalSettingsBloodPressure == null) {
					// Only the blood pressure goal is missing, because the both-null case was
					// handled above.
					activity.pushFrg(activity, GoalSettingsBloodPressureFragment.getInstance(
							DeviceAddBlutdruckSettingFragment.getInstance(
									selectedDeviceCategory.getNameDeviceCategory(),
									deviceCategoryInstrument),
							getResources().getString(R.string.Common_btn_Back)),
							null, true);
				} else if (goalSettingsECG == null) {
					activity.pushFrg(activity, GoalSettingsECGFragment.getInstance(
							DeviceAddBlutdruckSettingFragment.getInstance(
									selectedDeviceCategory.getNameDeviceCategory(),
									deviceCategoryInstrument),
							getResources().getString(R.string.Common_btn_Back)),
							null, true);
				} else {
					// Both goals exist, so device setup opens directly.
					activity.pushFrg(activity, DeviceAddBlutdruckSettingFragment.getInstance(
							selectedDeviceCategory.getNameDeviceCategory(),
							deviceCategoryInstrument), null, true);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * If a DM20 is already added, the schedule settings open with bndArgs. Otherwise the drinking
	 * schedule input opens, with the water goal screen in front only when no water goal is stored.
	 * Its third argument is true only in that case.
	 */
	private void redirectToWaterDeviceFlow(Device device) {
		if (Constants.currentWaterDeviceSettingsForDM20.isDeviceAdded()) {
			// If DM20 device is added then this device related activity flow starts here.
			activity.pushFrg(activity,
					DM20DrinkingScheduleSetting.getInstance(activity, bndArgs), bndArgs, true);
		} else {
			// No water goal yet: go through goal setting first
			GoalSettings goalSettingsWater = GoalSettingsDataHelper.getGoalSettingsData(
					com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.WaterClass.getValue());
			if (goalSettingsWater == null) {
				activity.pushFrg(activity,
						GoalSettingsWaterFragment.getInstance(
								DM20InputDrinkingSchedule.getInstance(
										0L, selectedDeviceCategory.getNameDeviceCategory(),
										true, device, true),
								getResources().getString(R.string.Common_btn_Back)),
						null, true);
			} else {
				activity.pushFrg(activity,
						DM20InputDrinkingSchedule.getInstance(
								0L, selectedDeviceCategory.getNameDeviceCategory(),
								false, device, true),
						null, true);
			}
		}
	}

	/**
	 * The host activity must be a DashboardActivity, or this cast throws. Screens are pushed only
	 * while the default activity goal is not yet set, in the order activity goal, then sleep goal,
	 * then activity device settings.
	 */
	public void setGoal(String isGoalSetActivityHeading, DeviceCategoryInstrument deviceCategoryInstrument) {
		DashboardActivity dashboardActivity = ((DashboardActivity) activity);
		isGoalSetActivity = dashboardActivity.sharedPref.isFirstTimeGoalDefaultActivitySet();
		isGoalSetSleep = dashboardActivity.sharedPref.isFirstTimeGoalDefaultSleepSet();
		if (!isGoalSetActivity) {
			activity.pushFrg(activity,
					GoalSettingsActivityFragment.getInstance(
							GoalSettingsSleepFragment.getInstance(
									DeviceAddActivitySettingFragment.getInstance(
											selectedDeviceCategory.getNameDeviceCategory(),
											deviceCategoryInstrument), null), ""), null, true);
		}
	}

	@Override
	public void onClick(View v) {
		// The back action runs only while this fragment is the current one, but the current scale
		// name is cleared either way.
		if (v.getId() == R.id.ivToolbarBack) {
			if (activity.isCurrentFragment(TAG)) {
				activity.onBackPressed();
			}
			BleConstants.currentScaleName = "";
		}
	}

	/**
	 * The dialog is shown and dismissed through the base class helpers under TAG.
	 */
	private void showMessage(int rId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.Common_lbl_AlertHeader);
		builder.setMessage(rId);
		builder.setPositiveButton(R.string.Common_btn_Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss(TAG, dialog);
					}
				});
		show(TAG, builder.create());
	}

	private void showBluetoothAlertDialog() {
		// On Android 12 and later, three checks must all pass, in this order: nearby-device
		// permission, then Bluetooth, then notification permission for AS99 and AW85. When a check
		// fails, clickedDevice is not called here.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			// Android 12+: nearby devices (Bluetooth connect and scan) permission
			isClickedDevice = false;
			if (isNearByDeviceStatus()) {
				log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus on");
				if (isEnableBluetoothPermission()) {
					log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
					if (checkAndRequestNotificationPermissionForAS99andAW85()) {
						log.debug(TAG, "showBluetoothAlertDialog: isEnableNotificationPermission check status");
						clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
					}
				}
			} else {
				log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");
				nearByDeviceRequestPermission();
			}
		} else {
			// Below SDK 31 the old bluetooth permission and ACCESS_FINE_LOCATION are used
			if (isEnableBluetoothPermission()) {
				gps = new GPSTracker(activity, DeviceSelectionFragment.this);
				int locpermission = activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
				log.debug(TAG + "check location permission status : " + locpermission);
				App.debug(TAG, "check location permission status : " + locpermission);

				// On this path clickedDevice runs whatever the notification check returns. The
				// other branch waits for that check to pass.
				if (locpermission == PackageManager.PERMISSION_GRANTED && gps.canGetLocation()) {
					checkAndRequestNotificationPermissionForAS99andAW85();
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				} else {
					if (activity.checkLocationService(DeviceSelectionFragment.this)) {
						if (checkAndRequestNotificationPermissionForAS99andAW85()) {
							clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true for every device except AS99 and AW85. For those two it returns the current
	 * notification permission state. selectedDevicePosition must be a valid index into the
	 * category's instruments.
	 */
	private boolean checkAndRequestNotificationPermissionForAS99andAW85() {
		boolean isNotificationPermissionAvailableForAS99andAW85 = true;
		DeviceCategoryInstrument deviceCategoryInstrument = selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition);
		if (deviceCategoryInstrument.getDevice().getDeviceName().equalsIgnoreCase("AS99") || deviceCategoryInstrument.getDevice().getDeviceName().equalsIgnoreCase("AW85")) {
			isNotificationPermissionAvailableForAS99andAW85 = isNotificationPermissionAvailable();
		}

		return isNotificationPermissionAvailableForAS99andAW85;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The recently-opened flag is set whatever the result. On Android versions below 12, an OK
		// result still has to pass the location service check before the device opens.
		if (requestCode == 1012) {
			Constants.isBluetoothOpenedRecently = true;
			if (resultCode == Activity.RESULT_OK) {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
					// If SDK version is less than 31 then check for location permission
					if (activity.checkLocationService(DeviceSelectionFragment.this)) {
						clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
					}
				} else {
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				}
			} else {
				isShowPermissionDialogForGL50 = true;
			}
		} else if (requestCode == 1033) {
			// The device opens for this code whatever the result code is.
			clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
		} else if (requestCode == 1013) {
			Constants.isNfcOpenedRecently = true;
			// is used to handle the dialog for the GL50 device
			if (resultCode != Activity.RESULT_OK) {
				// If NFC was not turned on, this falls back to the Bluetooth flow. The flag is
				// cleared first, so the fallback runs at most once per click. An OK result does
				// nothing here.
				if (isClickOnGL50evo) {
					isClickOnGL50evo = false;
					showBluetoothAlertDialog();
				}
			}
		} else if (requestCode == 1047) {
			// This path matches the OK path of 1012 but leaves the recently-opened flag unchanged.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
				// If SDK version is less than 31 then check for location permission
				if (activity.checkLocationService(DeviceSelectionFragment.this)) {
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				}
			} else {
				clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
			}
		}
	}

	/**
	 * The order of checks decides the outcome: the GL50 retry flag is checked first, then the
	 * scale flags in the order BF600, SR-BF788, BF850, BF105, BF1000. Only the first flag that is
	 * set acts. A null category is only logged and nothing opens.
	 */
	public void afterGrantPermission() {
		if (selectedDeviceCategory != null) {
			// This flag is set when the request with code 1012 does not return RESULT_OK. It is
			// cleared here even when the category is none of the four listed, and in that case
			// nothing opens.
			if (isShowPermissionDialogForGL50) {
				isShowPermissionDialogForGL50 = false;
				if (selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodPressure))
						|| selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_ecg))
						|| selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodGlucose))
						|| selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				}
			} else if (isClickedBF600) {
				// Every scale uses the same DeviceSettingScreenBF600Fragment, and the
				// "currentScaleName" put into bndArgs tells the scales apart. A scale whose
				// configuration is missing or not trusted starts its scale service instead, so
				// bndArgs must be non-null on this path.
				if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF600");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF600","Else isClickedBF600 : SDK_INT");
					startBF600ScaleService();
				}
			} else if (isClickedSRBF788) {
				if (Constants.SRBF1DeviceConfiguration != null && Constants.SRBF1DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "SR-BF788");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedSRBF788","Else isClickedSRBF788 : SDK_INT");
					startSRBF788ScaleService();
				}
			} else if (isClickedBF850) {
				if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF850");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF850","Else isClickedBF850 : SDK_INT");
					startBF850ScaleService();
				}
			} else if (isClickedBF105) {
				if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF105");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF105","Else isClickedBF105 : SDK_INT");
					startBF105ScaleService();
				}
			} else if (isClickedBF1000) {
				if (Constants.BF1000DeviceConfiguration != null && Constants.BF1000DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF1000");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF1000","Else isClickedBF1000 : SDK_INT");
					startBF1000ScaleService();
				}
			} else {
				clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
			}
		} else {
			log.debug(TAG, " _onRequestPermissionsResult selectedDeviceCategory object is null");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		App.debug(TAG + " : onRequestPermissionsResult : requestCode : " + requestCode);

		switch (requestCode) {

			// afterGrantPermission runs whether the permission was granted or denied.
			case 1050: {
				if ((grantResults != null) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					afterGrantPermission();
				} else {
					afterGrantPermission();
				}
				break;
			}

			case 1:
				if (grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					App.debug(TAG + " : coarse location permission granted");
					afterGrantPermission();
				} else {
					// A denial without a rationale to show gets an explanatory dialog that cannot
					// be cancelled and has only an OK button. Nothing resumes the device flow
					// after a denial.
					boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
					App.debug(TAG + " : coarse location permission denied : showRationale : " + showRationale);

					if (!showRationale) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
						builder.setMessage(getResources().getString(R.string.permission_denied_message_location_access));
						builder.setPositiveButton(R.string.Common_btn_Ok, null);
						builder.setCancelable(false);

						AlertDialog dialog = builder.create();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								App.debug(TAG + " : coarse location permission enable dialog display");
							}
						});
						show(TAG, dialog);
					}
				}
				break;
			case 1033: {
				if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// After nearby-device permission is granted, the Bluetooth check is run again,
					// but only when btPermissionStatus reports true.
					if (btPermissionStatus()) {
						isEnableBluetoothPermission();
					}
					log.debug(TAG + " :BT connect and scan permission Granted ....");
				} else {
					boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);

					Log.d(TAG, "BT connect and scan permission : " + showRationale);
					log.debug(TAG + " : BT connect and scan permission : " + showRationale);
					if (!showRationale) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
						builder.setMessage(getResources().getString(R.string.permission_denied_message_nearbydevice_access));
						builder.setPositiveButton(R.string.Common_btn_Ok, null);
						builder.setCancelable(false);

						AlertDialog dialog = builder.create();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								Log.d(TAG, "BT connect and scan permission enable dialog display");
								log.debug(TAG + " :BT connect and scan permission enable dialog display");
							}
						});
						dialog.show();
					}
				}
				break;
			}
		}
	}

	private void showNfcAlertDialogForGL50() {
		// A null adapter means the device has no NFC. That case and an already-enabled adapter
		// both connect the GL50 directly.
		mNfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(activity);
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
			// This flag is set as soon as the prompt appears, before the user chooses Yes or No.
			Constants.isNfcOpenedRecently = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
			builder.setMessage(getString(R.string.NFC_PermissonMessage));
			builder.setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons dismiss through the static alertDialog field rather than the
					// dialog argument. The field must be assigned before show, and it is shared by
					// every instance of this fragment.
					dismiss(TAG, alertDialog);
					// here open system NFC setting if NFC is Off
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					// The result comes back in onActivityResult under code 1013.
					startActivityForResult(intent, 1013);
				}
			});
			builder.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss(TAG, alertDialog);
					// Declining to enable NFC still starts the GL50 connection.
					gl50NFConnectDevice();
				}
			});
			alertDialog = builder.create();
			show(TAG, alertDialog);
		} else {
			isClickOnGL50evo = false;
			gl50NFConnectDevice();
		}
	}
}
