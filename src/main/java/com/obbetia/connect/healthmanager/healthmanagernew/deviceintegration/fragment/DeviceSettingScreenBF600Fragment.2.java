package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * This settings fragment is shared by BF600, BF850, BF105, BF950, BF1000, SRBF1 and SRBF788
 * scales. All models write into the same fields below, so the cached DOB, height, gender and sync
 * flags belong to whichever scale's broadcasts arrived last.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {

	public static final String TAG;

	private SearchingForScaleDialog searchingForScaleDialog;
	/**
	 * log stays null until something outside this excerpt assigns it. Nearly every receiver branch
	 * calls log, so it must be set before the receiver is registered.
	 */
	private Logger log = null;

	private com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities utility = null;

	private LinearLayout ll_bf600settings;
	private HMTextView tv_pregnancy_mode, tv_tare_mode;
	private View view_pregnancy_mode, view_tare_mode;
	private Bundle bndArgs;

	/**
	 * This is static, so the reference is shared by every instance of this fragment. Assigning a
	 * new dialog drops the reference to any dialog that is still showing, unless it was dismissed
	 * first.
	 */
	private static AlertDialog alertDialog = null;

	private SharedPreferences sharedPreferences = null;
	private DeviceDataHelper mDeviceDataHelper = null;
	private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper = null;
	/**
	 * isFirstTime is cleared on every delete-user response. isScaleConnected and isDisconnected
	 * are set by the connect and disconnect branches and are not read within this receiver.
	 */
	private boolean isFirstTime = false, isScaleConnected = false, isDisconnected = false;

	private HMBaseViewBindingActivity activity;

	String dateOfBirth = "";
	/**
	 * These hold the scale-reported values between the DateOfBirth, Height, Gender and
	 * ActivityLevel broadcasts. They are written to Constants only on the app-side update path.
	 */
	int height = 0, ActivityLevel = 0, gender = 0;

	/**
	 * isUpdateScaleData chooses the sync direction: true writes app data to the scale, false
	 * copies scale data into the app. isUpdateActivityData marks that the write to the scale has
	 * already been sent.
	 */
	boolean isUpdateScaleData = false, isUpdateActivityData = false;
	private ProgressDialog mProgressDialogForAssignUser = null;

	/**
	 * targetWeightScale comes straight from the broadcast extra. targetWeightApp is the goal
	 * weight truncated to whole units.
	 */
	int targetWeightScale = 0, targetWeightApp = 0;

	// Reacts to the broadcasts sent by the scale services of all supported scale models.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The actions are tested in two separate if chains: everything up to SRBF1 is one
			// chain, and the SRBF788 chain after it is evaluated for every broadcast. No action
			// string appears in both chains, so at most one branch runs. Matching is
			// case-insensitive.
			final String action = intent.getAction().toString();

			if ("RECEIVED_BleBF600Found".equalsIgnoreCase(action)) {

				// Once the scale is found, the search dialog switches to the connecting text and
				// becomes cancelable, so the user can back out while the connection is set up.
				utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF600ScaleFound", 0);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
					searchingForScaleDialog.setCancelable(true);
				}

			} else if ("RECEIVED_BleConnected".equalsIgnoreCase(action)) {
				log.debug(TAG + " : =>  RECEIVED_BleConnected : " + new Date().toString());
				App.debug(TAG + " : =>  RECEIVED_BleConnected : " + new Date().toString());
				// A connected status is posted on the shared BleApi bus before the settings layout
				// is shown.
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
				BleApi.getNotificationInstance().post(mBleStatus);
				App.debug("BleConnected", "BleConnected =>  Broadcast received + Constants.currentBF600User.getUserIndex() => " + (Constants.currentBF600User != null ? Constants.currentBF600User.getUserIndex() : " currentBF600User is null"));
				isScaleConnected = true;
				// Every model shows this same layout on connect, even though its name refers to
				// the BF600.
				ll_bf600settings.setVisibility(View.VISIBLE);

			} else if ("RECEIVED_AllowedToWriteDateTime".equalsIgnoreCase(action)) {

				// A date/time write is only requested when a current user exists for this scale.
				// The dashboard operation marker is assigned before startService, so it is already
				// set when the request is sent.
				if (Constants.currentBF600User != null) {
					Intent bf600Service = new Intent(activity, BF600ScaleService.class);
					bf600Service.putExtra("writeDateTime", true);

					BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();

					activity.startService(bf600Service);
				}
			} else if ("RECEIVED_UserList".equalsIgnoreCase(action)) {
				// Only ResponseValue 1 reads the user list, and 2 goes straight to the re-create
				// prompt. Any other value, including the -1 default when the extra is missing,
				// does nothing.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				if (responseValue == 1) {
					ArrayList<byte[]> receivedUserList = BF600ScaleService.receivedUserList;
					ArrayList<Integer> UserIndexList = new ArrayList<Integer>();
					// A missing or empty list prompts to re-create the user. With a non-empty list
					// and no current user, nothing happens.
					if (receivedUserList != null && receivedUserList.size() > 0) {
						for (int i = 0; i < receivedUserList.size(); i++) {
							byte[] b = receivedUserList.get(i);
							// Byte 1 of each user-list entry is the index matched against
							// getUserIndex() below, so every entry must be at least two bytes
							// long. Masking with 0xFF keeps it unsigned, so byte 0x85 becomes 133
							// rather than -123.
							UserIndexList.add((int) (b[1] & 0xFF));
						}

						if (Constants.currentBF600User != null) {
							// contains compares boxed Integers by value. When the current user's
							// index is found, its stored index and consent code are sent back for
							// a reconnect; otherwise the user is asked to re-create the user.
							if (UserIndexList.contains(Constants.currentBF600User.getUserIndex())) {
								App.debug("Constants.currentBF600User.getUserIndex()", "Constants.currentBF600User.getUserIndex() => " + Constants.currentBF600User.getUserIndex());

								Intent bf600Service = new Intent(activity, BF600ScaleService.class);
								bf600Service.putExtra("ReconnectService", true);
								bf600Service.putExtra("UserIndex", Constants.currentBF600User.getUserIndex());
								bf600Service.putExtra("ConsentCode", Constants.currentBF600User.getConsentCode());
								activity.startService(bf600Service);
							} else {
								showReCreateUserPopupBF600();
							}
						}
					} else {
						showReCreateUserPopupBF600();
					}

				} else if (responseValue == 2) {
					showReCreateUserPopupBF600();
				}

			} else if ("RECEIVED_ScaleSetting".equalsIgnoreCase(action)) {
				receiveScaleSetting();

			} else if ("RECEIVED_ReferWeightBf".equalsIgnoreCase(action)) {
				receiveReferWeightBf();

			} else if ("RECEIVED_BatteryLevel".equalsIgnoreCase(action)) {
				receiveBatteryLevel();

			} else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(action)) {
				receiveHardwareRevisionString();

			} else if ("RECEIVED_FirmwareRevisionString".equalsIgnoreCase(action)) {
				receiveFirmwareRevisionString();

			} else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(action)) {
				receiveSoftwareRevisionString();

			} else if ("RECEIVED_UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				// Consent response 1 is treated as success and 5 as not authorized. Every other
				// value, including the -1 default, is only logged.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				log.debug(TAG + " : =>  RECEIVED_UcpConsentCodeResponse : ResponseValue => " + responseValue);
				App.debug("ResponseValue", "Reconnect ResponseValue => " + responseValue);

				if (responseValue == 1) {
					if (Constants.currentBF600User != null) {
						// On success the current user is persisted before the success flag is set
						// and the connected status is posted.
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
					}

					Constants.isBF600UserControlPointSuccess = true;
					ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
					BleApi.getNotificationInstance().post(mBleStatus);

					// The increment read is started only if the progress dialog or the search
					// dialog is showing. If both are showing, ReadDbInc is sent twice; if neither
					// is, no increment read starts from here.
					if (progressDialog != null && progressDialog.isShowing()) {
						Intent bf600Service = new Intent(activity, BF600ScaleService.class);
						bf600Service.putExtra("ReadDbInc", true);
						activity.startService(bf600Service);
						dismiss(TAG, progressDialog);

					}

					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						Intent bf600Service = new Intent(activity, BF600ScaleService.class);
						bf600Service.putExtra("ReadDbInc", true);
						activity.startService(bf600Service);
						dismiss(TAG, searchingForScaleDialog);
					}
				} else if (responseValue == 5) {
					App.debug("UserNotAuthorized", "UserNotAuthorized");
					log.debug(TAG + " : =>  RECEIVED_UcpConsentCodeResponse : User Not Authorized : ResponseValue => " + responseValue);
					// The not-authorized dialog is not cancelable, so the user must either enter a
					// PIN or remove the scale.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
					builder.setView(dialogLayout);

					HMEditText et_PIN = (HMEditText) dialogLayout.findViewById(R.id.et_PIN);
					HMTextView tvOK = (HMTextView) dialogLayout.findViewById(R.id.tvOK);
					HMTextView Remove = (HMTextView) dialogLayout.findViewById(R.id.Remove);
					HMTextView tvRemove = (HMTextView) dialogLayout.findViewById(R.id.tvRemove);

					// This overwrites the static alertDialog without dismissing a dialog that may
					// already be showing.
					alertDialog = builder.create();
					alertDialog.setCancelable(false);
					show(TAG, alertDialog);

					if (Constants.currentBF600User != null) {
						// A literal "0" is put before the user index, so index 3 shows as "03" and
						// index 12 as "012".
						Remove.setText(getResources().getString(R.string.BF600_wrong_consentcodemessage1) + "0"
								+ Constants.currentBF600User.getUserIndex() + getResources().getString(R.string.BF600_wrong_consentcodemessage2));
					}

					tvOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// With no current user the click returns before any flag changes, and
							// the dialog stays open.
							if (Constants.currentBF600User == null) {
								log.debug(TAG + "_mGattUpdateReceiver_responseValue:5, Constants.currentBF600User is null");
								return;
							}
							// Setting isUpdateScaleData here means that, after a successful PIN
							// check, a later ActivityLevel writes app data to the scale. This
							// holds unless an increment mismatch resets the flag to false first.
							isUpdateScaleData = true;
							// The progress dialog is created only once and reused by every branch
							// that shows it.
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle("");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
							}
							// An empty PIN opens EnterPinDialog and sends nothing. A non-empty PIN
							// is stored on the user before the check is sent, so a later reconnect
							// uses the new code.
							if (et_PIN.getText() != null && !et_PIN.getText().toString().equals("")) {
								show(TAG, progressDialog);

								// The PIN is read as a decimal int, so leading zeros are lost; for
								// example, "0042" is sent as 42.
								int userConsentCode = Integer.parseInt(et_PIN.getText().toString());
								Constants.currentBF600User.setConsentCode(userConsentCode);

								Intent bf600Service = new Intent(activity, BF600ScaleService.class);
								bf600Service.putExtra("CheckUserPIN", true);
								bf600Service.putExtra("UserIndex", Constants.currentBF600User.getUserIndex());
								bf600Service.putExtra("ConsentCode", userConsentCode);
								activity.startService(bf600Service);
							} else {

								log.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());
								App.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());

								EnterPinDialog();

							}

						}
					});

					tvRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Remove reads the relationship fresh from the database rather than
							// using the cached global.
							Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
									Enumeration.Device.BF600.getValue());

							App.debug("Constants.BF600DeviceConfiguration", "Constants.BF600DeviceConfiguration => " + Constants.BF600DeviceConfiguration);

							// Removal is a soft delete: the relationship is marked untrusted and
							// deleted, and the user is marked deleted. The globals are cleared
							// only when a relationship row was found.
							if (Constants.BF600DeviceConfiguration != null) {

								Constants.BF600DeviceConfiguration.setTrusted(false);
								Constants.BF600DeviceConfiguration.setIsDeleted(true);

								mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);

								if (Constants.currentBF600User != null) {
									Constants.currentBF600User.setDeleted(true);
									mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
								}

								Constants.BF600DeviceConfiguration = null;
								Constants.currentBF600User = null;

							}

							// The preferences are cleared even when no relationship was found. A
							// null value removes the key, and each commit writes synchronously on
							// the calling thread.
							sharedPreferences.edit().putString("BF600MACAddress", null).commit();
							sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();

							App.debug("Disconnect Called", "BF600Scale reconnect Disconnect Callled");

							// The dialog is closed before the disconnect request is sent to the
							// service.
							if (alertDialog != null) {
								dismiss(TAG, alertDialog);
							}

							Intent rebf600Service = new Intent(activity, BF600ScaleService.class);
							rebf600Service.putExtra("RemoveAndDisconnect", true);
							activity.startService(rebf600Service);
						}
					});
				}

			} else if ("RECEIVED_UcpDeleteUserResponse".equalsIgnoreCase(action)) {

				// A delete-user response clears local state, asks the service to remove and
				// disconnect, marks the scale disconnected, and returns to the cockpit.
				isFirstTime = false;

				App.debug("RECEIVED_UcpDeleteUserResponse", "RECEIVED_UcpDeleteUserResponse => Success");

				App.debug("Disconnect Called", "Disconnect Callled Scale reconnect");
				log.debug(TAG + "Disconnect Callled Scale reconnect");
				Intent rebf600Service = new Intent(activity, BF600ScaleService.class);
				rebf600Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(rebf600Service);

				dismissAlertDialog();

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The stored connection flag is cleared before the disconnected status is
					// posted.
					editor.putBoolean("ConnectionStatusBF600", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				// isGotoScale is set before openCockPitScreen is called.
				Constants.isGotoScale = true;
				openCockPitScreen(activity);
			} else if ("RECEIVED_BLEDisconnected".equalsIgnoreCase(action)) {
				// For the BF600 a BLE disconnect only records the status and stays on this screen;
				// GATT_DISCONNECTED is what returns to the cockpit.
				isDisconnected = true;
				App.debug("Scalereconnect", "ScaleReconnect => ScaleConnectionStatus Ble Disconnect");

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF600", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

			} else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				// The scale's database increment is compared with the one stored for the current
				// user. A mismatch asks which side to keep; a match only closes the dialogs.
				if (Constants.currentBF600User != null) {
					App.debug("RECEIVED_DatabaseChangedIncrement", "RECEIVED_DatabaseChangedIncrement => " + BF600ScaleService.receivedDatabaseChangedIncrement);
					App.debug("getDatabaseChangeIncrement()", "getDatabaseChangeIncrement() => " + Constants.currentBF600User.getDatabaseChangeIncrement());
					log.debug(TAG + " RECEIVED_DatabaseChangedIncrement => " + BF600ScaleService.receivedDatabaseChangedIncrement);
					App.debug(TAG + " getDatabaseChangeIncrement() => " + Constants.currentBF600User.getDatabaseChangeIncrement());

					// A negative increment from the scale is overwritten with the app's own value.
					// The comparison below then sees a match and shows no update dialog; for
					// example, -1 against a stored 5 becomes 5 against 5.
					if (BF600ScaleService.receivedDatabaseChangedIncrement < 0) {
						BF600ScaleService.receivedDatabaseChangedIncrement = Constants.currentBF600User.getDatabaseChangeIncrement();
					}

					// Every dialog is closed before the comparison, so the update dialog, if
					// shown, is the only one open.
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						dismiss(TAG, searchingForScaleDialog);
					}

					dismissProgressDialog(mProgressDialogForAssignUser);
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();
					if (BF600ScaleService.receivedDatabaseChangedIncrement != Constants.currentBF600User
							.getDatabaseChangeIncrement()) {
						// Resetting to false here leaves the sync direction to the button the user
						// presses below.
						isUpdateScaleData = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);

						View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_update_data, null);
						builder.setView(dialogLayout);

						HMTextView updateToApp = (HMTextView) dialogLayout
								.findViewById(R.id.update_app);

						HMTextView updateToScale = (HMTextView) dialogLayout
								.findViewById(R.id.update_scale);

						HMTextView cancel = (HMTextView) dialogLayout
								.findViewById(R.id.cancel);

						// Unlike the consent dialog, this one keeps the builder's default of being
						// cancelable.
						alertDialog = builder.create();

						show(TAG, alertDialog);

						updateToApp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Both buttons of this dialog send the same readUserData request.
								// The only difference is isUpdateScaleData, which the later
								// ActivityLevel broadcast reads to choose between copying scale
								// data into the app (false) and writing app data to the scale
								// (true).
								isUpdateScaleData = false;
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);
								Intent bf600Service = new Intent(activity, BF600ScaleService.class);
								bf600Service.putExtra("readUserData", true);
								activity.startService(bf600Service);
							}
						});

						updateToScale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// true makes the next ActivityLevel broadcast send the app's DOB,
								// height and gender to the scale.
								isUpdateScaleData = true;

								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);
								Intent bf600Service = new Intent(activity, BF600ScaleService.class);
								bf600Service.putExtra("readUserData", true);
								activity.startService(bf600Service);
							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Cancel only closes the dialog; no user data is read and neither
								// side is updated.
								dismissAlertDialog();
							}
						});

					} else {

						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					}

				} else {
					// With no current user, the open dialogs are closed and nothing is compared.
					log.debug(TAG + " => Constants.currentBF600User => " + Constants.currentBF600User);
					App.debug(TAG + " => Constants.currentBF600User => " + Constants.currentBF600User);

					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

				}
			} else if ("RECEIVED_DateOfBirth".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_DateOfBirth", "RECEIVED_DateOfBirth => " + BF600ScaleService.receivedDateOfBirth);
				App.debug("App_DateOfBirth", Constants.DOB);

				// The time part of the pattern is a quoted literal, so every time of day prints as
				// midnight. For example, 17 May 1990 at 14:30 becomes "1990-05-17T00:00:00.000".
				// The date is taken in the device's default time zone, and the string has the same
				// shape that the ActivityLevel branch parses back with
				// "yyyy-MM-dd'T'HH:mm:ss.SSS".
				SimpleDateFormat mSDFBase = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");

				// A null DOB from the scale leaves dateOfBirth at its previous value.
				if (BF600ScaleService.receivedDateOfBirth != null) {
					dateOfBirth = mSDFBase.format(BF600ScaleService.receivedDateOfBirth);
				}
				App.debug("RECEIVED_DateOfBirth", dateOfBirth);

			} else if ("RECEIVED_Height".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Height", "RECEIVED_Height => " + BF600ScaleService.receivedHeight);
				App.debug("App_Height", "" + Constants.HeightCM);

				// The height is only cached here and written to Constants at the next
				// ActivityLevel broadcast.
				height = BF600ScaleService.receivedHeight;

			} else if ("RECEIVED_ActivityLevel".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_ActivityLevel", "RECEIVED_ActivityLevel => " + BF600ScaleService.receivedActivityLevel);
				ActivityLevel = BF600ScaleService.receivedActivityLevel;
				// ActivityLevel is where the values cached from earlier DateOfBirth, Height and
				// Gender broadcasts are used, so those have to arrive first or the fields below
				// still hold their starting or earlier values. The two flags give three paths. If
				// isUpdateScaleData is set and nothing has been written yet, the app's profile is
				// sent to the scale and isUpdateActivityData is set. If neither flag is set, the
				// scale's values are copied into the app. If isUpdateActivityData is already set,
				// only the stored increment is advanced.
				if (isUpdateScaleData && !isUpdateActivityData) {
					isUpdateActivityData = true;
					Intent bf600Service = new Intent(activity, BF600ScaleService.class);
					bf600Service.putExtra("updateScaleUserData", true);
					bf600Service.putExtra("ActivityLevel", BF600ScaleService.receivedActivityLevel);
					App.debug("Constants.DOB", "Constants.DOB => " + Constants.DOB);

					// Constants.DOB must match this pattern. If parsing fails, Year, Month, Day
					// and Gender are left out of the request, but it is still sent with the
					// activity level, height and increment.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					try {
						Date date = sdf.parse(Constants.DOB);

						// Year, Month and Day are sent as zero-padded strings, for example "1990",
						// "05", "17".
						bf600Service.putExtra("Year", new SimpleDateFormat("yyyy").format(date));
						bf600Service.putExtra("Month", new SimpleDateFormat("MM").format(date));
						bf600Service.putExtra("Day", new SimpleDateFormat("dd").format(date));

						// This is the reverse of the Gender broadcast mapping: app gender 1 is
						// sent as 0 and every other app value as 1. A round trip of 1 → 0 → 1
						// keeps its value, but app gender 2 → 1 → 2 holds only because the scale
						// side never sends back anything but 0 or another value.
						if (Constants.Gender == 1) {

							bf600Service.putExtra("Gender", 0);
						} else {
							bf600Service.putExtra("Gender", 1);
						}

					} catch (Exception e) {
						log.error(TAG + "_updateScaleUserData BF600", e);
						App.error(TAG, "updateScaleUserData BF600", e);
					}
					// Height comes from the app's Constants, not from the value the scale just
					// reported.
					bf600Service.putExtra("Height", Constants.HeightCM);

					if (Constants.currentBF600User == null) {
						log.error("BF600ScaleService.RECEIVED_ActivityLevel Constants.currentBF600User is null");
					}
					// With no current user, the increment sent is 0; that case is logged above.
					int changedIncrement = (Constants.currentBF600User != null ? Constants.currentBF600User
							.getDatabaseChangeIncrement() : 0);
					bf600Service.putExtra("DatabaseChangeIncrement", changedIncrement);
					activity.startService(bf600Service);

				} else if (!isUpdateScaleData && !isUpdateActivityData) {

					// Scale values are copied into Constants before updateProfileSettings runs.
					// Any exception in this block is caught, and the dialogs below then stay open.
					try {
						Constants.DOB = dateOfBirth;
						Constants.HeightCM = height;
						Constants.Gender = gender;
						updateProfileSettings();

						// The relationship is saved and then read back, so the id set on the user
						// below comes from the stored row. A null result throws inside the try and
						// is caught there.
						mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
						Constants.BF600DeviceConfiguration = mDeviceDataHelper
								.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());

						if (Constants.currentBF600User != null) {
							App.debug("updateDeviceClientDetails", "ScaleReconnectAdded : updateDeviceClientDetails => "
									+ Constants.currentBF600User.getId());
							Constants.currentBF600User.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());

							Constants.currentBF600User.setDob(Constants.DOB);
							Constants.currentBF600User.setHeight(Constants.HeightCM);
							Constants.currentBF600User.setGender(Constants.Gender);
							Constants.currentBF600User.setActivityLevel(ActivityLevel);

							// Storing the scale's own increment makes the next comparison a match.
							Constants.currentBF600User
									.setDatabaseChangeIncrement((int) BF600ScaleService.receivedDatabaseChangedIncrement);

							mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
						} else{
							log.error(TAG, "Update Application Data - Constants.currentBF600User is null");
						}
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					} catch (Exception e) {
						log.error(TAG, "BroadcastReceiver:onReceive:1", e);
						App.error("BroadcastReceiver:onReceive:1", e);
					}
				} else if (isUpdateActivityData) {
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

					Constants.BF600DeviceConfiguration = mDeviceDataHelper
							.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());

					if (Constants.currentBF600User != null) {
						Constants.currentBF600User.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
						// The relationship is re-read here too, so the user's relationship id
						// follows the stored row.
						Constants.currentBF600User
								.setDatabaseChangeIncrement((int) BF600ScaleService.receivedDatabaseChangedIncrement + 1);
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
					} else{
						log.error(TAG, "isUpdateActivityData - Constants.currentBF600User is null");
					}
				}

			} else if ("RECEIVED_Gender".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Gender", "RECEIVED_Gender => " + BF600ScaleService.receivedGender);
				App.debug("App_Gender", Constants.Gender + "");

				// Scale gender 0 maps to app gender 1 and any other value maps to 2. For example,
				// 0 gives 1, while 1 or 5 both give 2. The value only lands in Constants at the
				// next ActivityLevel broadcast.
				if (BF600ScaleService.receivedGender == 0) {

					gender = 1;

				} else {

					gender = 2;

				}
				App.debug("RECEIVED_Gender", gender + "");

			} else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				// A GATT disconnect posts a disconnected status and returns to the cockpit, but
				// leaves the stored ConnectionStatusBF600 flag unchanged.
				App.debug("ScaleReconnect", "Scalereconnect => ScaleConnectionStatus GATT DIsconnect");
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("ScaleReconnectAddedScale", "ScaleReconnectAddedScale : GATT_DISCONNECTED called");
				log.debug(TAG + " : GATT_DISCONNECTED called");
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			}
			/* BF850 Scale Response Starts */
			else if ("RECEIVED_BleBF850Found".equalsIgnoreCase(action)) {

				// As for the BF600, the search dialog switches to connecting and becomes
				// cancelable.
				utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF850ScaleFound", 0);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
					searchingForScaleDialog.setCancelable(true);
				}
			} else if ("RECEIVED_BF850BleConnected".equalsIgnoreCase(action)) {
				log.debug(TAG + " : =>  RECEIVED_BF850BleConnected : " + new Date().toString());
				App.debug(TAG + " : =>  RECEIVED_BF850BleConnected : " + new Date().toString());
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
				BleApi.getNotificationInstance().post(mBleStatus);

				// A missing BF850 user is only logged; the connection is still reported and the
				// layout shown.
				if (Constants.currentBF850User == null) {
					log.error("BF850ScaleService.RECEIVED_BF850BleConnected Constants.currentBF850User is null");
				}
				App.debug("BleConnected",
						"BleConnected =>  Broadcast received + Constants.currentBF850User.getUserIndex() => "
								+ (Constants.currentBF850User != null ? Constants.currentBF850User.getUserIndex()
										: " currentBF850User is null"));
				isScaleConnected = true;
				ll_bf600settings.setVisibility(View.VISIBLE);

			} else if ("RECEIVED_BF850AllowedToWriteDateTime".equalsIgnoreCase(action)) {

				// A date/time write is requested only when a BF850 user exists.
				if (Constants.currentBF850User != null) {
					Intent bf850Service = new Intent(activity, BF850ScaleService.class);
					bf850Service.putExtra("writeDateTime", true);

					BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();

					activity.startService(bf850Service);
				}
			} else if ("RECEIVED_BF850UserList".equalsIgnoreCase(action)) {
				// Same rules as for the BF600: 1 reads the list, 2 prompts to re-create the user,
				// anything else is ignored.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				if (responseValue == 1) {
					ArrayList<byte[]> receivedUserList = BF850ScaleService.receivedUserList;
					ArrayList<Integer> UserIndexList = new ArrayList<Integer>();
					if (receivedUserList != null && receivedUserList.size() > 0) {
						for (int i = 0; i < receivedUserList.size(); i++) {
							byte[] b = receivedUserList.get(i);
							// Byte 1 is taken unsigned, as in the BF600 branch.
							UserIndexList.add((int) (b[1] & 0xFF));
						}

						if (Constants.currentBF850User != null) {
							if (UserIndexList.contains(Constants.currentBF850User.getUserIndex())) {
								App.debug("Constants.currentBF850User.getUserIndex()",
										"Constants.currentBF850User.getUserIndex() => "
												+ Constants.currentBF850User.getUserIndex());
								Intent bf850Service = new Intent(activity, BF850ScaleService.class);
								bf850Service.putExtra("ReconnectService", true);
								bf850Service.putExtra("UserIndex", Constants.currentBF850User.getUserIndex());
								bf850Service.putExtra("ConsentCode", Constants.currentBF850User.getConsentCode());

								activity.startService(bf850Service);
							} else {
								showReCreateUserPopupBF850();
							}
						}
					} else {
						showReCreateUserPopupBF850();
					}

				} else if (responseValue == 2) {
					showReCreateUserPopupBF850();
				}

			} else if ("RECEIVED_BF850ScaleSetting".equalsIgnoreCase(action)) {
				receiveScaleSetting();

			} else if ("RECEIVED_BF850ReferWeightBf".equalsIgnoreCase(action)) {
				receiveReferWeightBf();

			} else if ("RECEIVED_BF850BatteryLevel".equalsIgnoreCase(action)) {
				receiveBatteryLevel();

			} else if ("RECEIVED_BF850HardwareRevisionString".equalsIgnoreCase(action)) {
				receiveHardwareRevisionString();

			} else if ("RECEIVED_BF850FirmwareRevisionString".equalsIgnoreCase(action)) {
				receiveFirmwareRevisionString();

			} else if ("RECEIVED_BF850SoftwareRevisionString".equalsIgnoreCase(action)) {
				receiveSoftwareRevisionString();

			} else if ("RECEIVED_BF850UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				// 1 is success and 5 is not authorized; other values are only logged.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				log.debug(TAG + " : =>  RECEIVED_BF850UcpConsentCodeResponse : ResponseValue => " + responseValue);
				App.debug("ResponseValue", "Reconnect ResponseValue => " + responseValue);

				if (responseValue == 1) {
					if (Constants.currentBF850User != null) {
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
					}

					Constants.isBF850UserControlPointSuccess = true;
					ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
					BleApi.getNotificationInstance().post(mBleStatus);

					// The increment read is started once for each of the two dialogs that is
					// showing.
					if (progressDialog != null && progressDialog.isShowing()) {
						Intent bf850Service = new Intent(activity, BF850ScaleService.class);
						bf850Service.putExtra("ReadDbInc", true);
						activity.startService(bf850Service);
						dismiss(TAG, progressDialog);
					}
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						Intent bf850Service = new Intent(activity, BF850ScaleService.class);
						bf850Service.putExtra("ReadDbInc", true);
						activity.startService(bf850Service);
						dismiss(TAG, searchingForScaleDialog);
					}

				} else if (responseValue == 5) {
					App.debug("UserNotAuthorized", "UserNotAuthorized");
					log.debug(TAG + " : =>  RECEIVED_UcpConsentCodeResponse : User Not Authorized : ResponseValue => "
							+ responseValue);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
					builder.setView(dialogLayout);

					HMEditText et_PIN = (HMEditText) dialogLayout.findViewById(R.id.et_PIN);
					HMTextView tvOK = (HMTextView) dialogLayout.findViewById(R.id.tvOK);
					HMTextView Remove = (HMTextView) dialogLayout.findViewById(R.id.Remove);
					HMTextView tvRemove = (HMTextView) dialogLayout.findViewById(R.id.tvRemove);

					// This replaces the static dialog reference without closing an earlier dialog.
					alertDialog = builder.create();
					alertDialog.setCancelable(false);
					show(TAG, alertDialog);

					if (Constants.currentBF850User != null) {

						// The "0" prefix gives "03" for user index 3.
						Remove.setText(getResources().getString(R.string.BF600_wrong_consentcodemessage1) + "0"
								+ Constants.currentBF850User.getUserIndex() + getResources().getString(R.string.BF600_wrong_consentcodemessage2));
					}

					tvOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Here the flag is set before any user check. With no BF850 user, the
							// PIN is still sent, with user index 0.
							isUpdateScaleData = true;

							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle("");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
							}
							if (et_PIN.getText() != null && !et_PIN.getText().toString().equals("")) {

								show(TAG, progressDialog);

								// The PIN is parsed as a decimal int, so "0042" becomes 42.
								int userConsentCode = Integer.parseInt(et_PIN.getText().toString());
								if (Constants.currentBF850User != null) {
									Constants.currentBF850User.setConsentCode(userConsentCode);
								} else {
									log.error(TAG,
											"responseValue=5 dialog ok click Constants.currentBF850User is null");
								}
								Intent bf850Service = new Intent(activity, BF850ScaleService.class);
								bf850Service.putExtra("CheckUserPIN", true);
								bf850Service.putExtra("UserIndex",
										Constants.currentBF850User != null ? Constants.currentBF850User
												.getUserIndex() : 0);
								bf850Service.putExtra("ConsentCode", userConsentCode);
								activity.startService(bf850Service);
							} else {

								log.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());
								App.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());

								EnterPinDialog();

							}

						}
					});

					tvRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The relationship is re-read from the database for the soft delete
							// below.
							Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
									Enumeration.Device.BF850.getValue());

							App.debug("Constants.BF850DeviceConfiguration", "Constants.BF850DeviceConfiguration => " + Constants.BF850DeviceConfiguration);

							if (Constants.BF850DeviceConfiguration != null) {

								Constants.BF850DeviceConfiguration.setTrusted(false);
								Constants.BF850DeviceConfiguration.setIsDeleted(true);

								mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);

								if (Constants.currentBF850User != null) {
									Constants.currentBF850User.setDeleted(true);
									mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
								}

								Constants.BF850DeviceConfiguration = null;
								Constants.currentBF850User = null;
							}

							// The MAC and added-flag preferences are cleared even if no
							// relationship row exists.
							sharedPreferences.edit().putString("BF850MACAddress", null).commit();
							sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false)
									.commit();

							App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");

							if (alertDialog != null) {
								dismiss(TAG, alertDialog);
							}
							Intent rebf850Service = new Intent(activity, BF850ScaleService.class);
							rebf850Service.putExtra("RemoveAndDisconnect", true);
							activity.startService(rebf850Service);
						}
					});
				}
			} else if ("RECEIVED_BF850UcpDeleteUserResponse".equalsIgnoreCase(action)) {

				// The delete-user response disconnects, clears the BF850 connection flag and
				// returns to the cockpit.
				isFirstTime = false;

				App.debug("RECEIVED_UcpDeleteUserResponse", "RECEIVED_BF850UcpDeleteUserResponse => Success");

				App.debug("Disconnect Called", "Disconnect Callled RECEIVED_BF850UcpDeleteUserResponse reconnect");
				log.debug(TAG + " RECEIVED_BF850UcpDeleteUserResponse : Disconnect Callled Scale reconnect");
				Intent rebf850Service = new Intent(activity, BF850ScaleService.class);
				rebf850Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(rebf850Service);

				dismissAlertDialog();

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF850", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF850BleDisconnected".equalsIgnoreCase(action)) {
				// For the BF850, a BLE disconnect also returns to the cockpit.
				isDisconnected = true;
				App.debug("Scalereconnect", "ScaleReconnect => ScaleConnectionStatus Ble Disconnect");

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF850", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF850DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				// The BF850 increment is compared after a negative value has been replaced by the
				// app's value.
				if (Constants.currentBF850User != null) {
					App.debug("RECEIVED_DatabaseChangedIncrement",
							"RECEIVED_DatabaseChangedIncrement => " + BF850ScaleService.receivedDatabaseChangedIncrement);
					App.debug("getDatabaseChangeIncrement()",
							"getDatabaseChangeIncrement() => " + Constants.currentBF850User.getDatabaseChangeIncrement());
					log.debug(TAG + " RECEIVED_DatabaseChangedIncrement => " + BF850ScaleService.receivedDatabaseChangedIncrement);
					App.debug(TAG + " getDatabaseChangeIncrement() => "
							+ Constants.currentBF850User.getDatabaseChangeIncrement());

					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						dismiss(TAG, searchingForScaleDialog);
					}
					if (BF850ScaleService.receivedDatabaseChangedIncrement < 0) {
						log.debug(TAG
								+ " BF850ScaleService : Get Negative Value of DatabaseChangedIncrement from ScaleRECEIVED_DatabaseChangedIncrement => "
								+ BF850ScaleService.receivedDatabaseChangedIncrement);

						// a negative value from the scale is replaced by the app's increment
						BF850ScaleService.receivedDatabaseChangedIncrement = Constants.currentBF850User
								.getDatabaseChangeIncrement();
					}

					// All three dialogs are closed before the comparison, in a different order
					// than for the BF600.
					dismissProgressDialog(mProgressDialogForAssignUser);
					dismissAlertDialog();
					dismissProgressDialog(progressDialog);
					if (BF850ScaleService.receivedDatabaseChangedIncrement != Constants.currentBF850User
							.getDatabaseChangeIncrement()) {
						// Only the button pressed below decides the sync direction.
						isUpdateScaleData = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);

						View dialogLayout = activity.getLayoutInflater()
								.inflate(R.layout.alert_scale_update_data, null);
						builder.setView(dialogLayout);

						HMTextView updateToApp = (HMTextView) dialogLayout
								.findViewById(R.id.update_app);

						HMTextView updateToScale = (HMTextView) dialogLayout
								.findViewById(R.id.update_scale);

						HMTextView cancel = (HMTextView) dialogLayout
								.findViewById(R.id.cancel);

						alertDialog = builder.create();

						show(TAG, alertDialog);

						// updateToApp and updateToScale send the same read request; they differ
						// only in the flag set.
						updateToApp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = false;
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG, progressDialog);
								Intent bf850Service = new Intent(activity, BF850ScaleService.class);
								bf850Service.putExtra("readUserData", true);
								activity.startService(bf850Service);
							}
						});

						updateToScale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// true makes the next ActivityLevel write app data to the BF850.
								isUpdateScaleData = true;

								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG, progressDialog);
								Intent bf850Service = new Intent(activity, BF850ScaleService.class);
								bf850Service.putExtra("readUserData", true);
								activity.startService(bf850Service);
							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dismissAlertDialog();
							}
						});

					} else {

						// On a match, the dialogs are simply closed.
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					}

				} else {
					log.debug(TAG + " => Constants.currentBF850User => " + Constants.currentBF850User);
					App.debug(TAG + " => Constants.currentBF850User => " + Constants.currentBF850User);

					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

				}
			} else if ("RECEIVED_BF850DateOfBirth".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_DateOfBirth", "RECEIVED_DateOfBirth => " + BF850ScaleService.receivedDateOfBirth);
				App.debug("App_DateOfBirth", Constants.DOB);

				// The time is printed as the literal midnight text, for example
				// "1990-05-17T00:00:00.000".
				SimpleDateFormat mSDFBase = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");

				if (BF850ScaleService.receivedDateOfBirth != null) {
					dateOfBirth = mSDFBase.format(BF850ScaleService.receivedDateOfBirth);
				}

				App.debug("RECEIVED_DateOfBirth", dateOfBirth);

			} else if ("RECEIVED_BF850Height".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Height", "RECEIVED_Height => " + BF850ScaleService.receivedHeight);
				App.debug("App_Height", Constants.HeightCM + "");

				height = BF850ScaleService.receivedHeight;

			} else if ("RECEIVED_BF850ActivityLevel".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_ActivityLevel", "RECEIVED_ActivityLevel => " + BF850ScaleService.receivedActivityLevel);
				// The same three-way sync decision as for the BF600 applies here.
				ActivityLevel = BF850ScaleService.receivedActivityLevel;

				if (isUpdateScaleData && !isUpdateActivityData) {
					isUpdateActivityData = true;
					Intent bf850Service = new Intent(activity, BF850ScaleService.class);
					bf850Service.putExtra("updateScaleUserData", true);
					bf850Service.putExtra("ActivityLevel", BF850ScaleService.receivedActivityLevel);
					App.debug("Constants.DOB", "Constants.DOB => " + Constants.DOB);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					try {
						Date date = sdf.parse(Constants.DOB);

						bf850Service.putExtra("Year", new SimpleDateFormat("yyyy").format(date));
						bf850Service.putExtra("Month", new SimpleDateFormat("MM").format(date));
						bf850Service.putExtra("Day", new SimpleDateFormat("dd").format(date));

						// App gender 1 is sent as 0 and anything else as 1.
						if (Constants.Gender == 1) {

							bf850Service.putExtra("Gender", 0);
						} else {
							bf850Service.putExtra("Gender", 1);
						}

					} catch (Exception e) {
						log.error(TAG + " BroadcastReceiver:onReceive:2 updateScaleUserData BF850", e);
						App.error(TAG, "BroadcastReceiver:onReceive:2 updateScaleUserData BF850", e);
					}
					// Height is taken from the app, not from the scale.
					bf850Service.putExtra("Height", Constants.HeightCM);
					bf850Service.putExtra("DatabaseChangeIncrement",
							Constants.currentBF850User.getDatabaseChangeIncrement());
					activity.startService(bf850Service);

				} else if (!isUpdateScaleData && !isUpdateActivityData) {

					try {
						// Scale values reach Constants here, before updateProfileSettings runs.
						Constants.DOB = dateOfBirth;
						Constants.HeightCM = height;
						Constants.Gender = gender;
						updateProfileSettings();

						mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);
						Constants.BF850DeviceConfiguration = mDeviceDataHelper
								.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());

						if (Constants.currentBF850User != null) {
							App.debug("updateDeviceClientDetails", "ScaleReconnectAdded : updateDeviceClientDetails => "
									+ Constants.currentBF850User.getId());
							Constants.currentBF850User.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());

							Constants.currentBF850User.setDob(Constants.DOB);
							Constants.currentBF850User.setHeight(Constants.HeightCM);
							Constants.currentBF850User.setGender(Constants.Gender);
							Constants.currentBF850User.setActivityLevel(ActivityLevel);

							Constants.currentBF850User
									.setDatabaseChangeIncrement((int) BF850ScaleService.receivedDatabaseChangedIncrement);

							mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
						} else{
							log.error(TAG, "Update Application Data - Constants.currentBF850User is null");
						}
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					} catch (Exception e) {
						log.error(TAG, "BroadcastReceiver:onReceive:3", e);
						App.error("BroadcastReceiver:onReceive:3", e);
					}
				} else if (isUpdateActivityData) {
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

					Constants.BF850DeviceConfiguration = mDeviceDataHelper
							.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());

					if (Constants.currentBF850User != null) {
						Constants.currentBF850User.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
						// The stored increment is the scale's value plus one; for example, 7 is
						// stored as 8.
						Constants.currentBF850User.setDatabaseChangeIncrement((int) BF850ScaleService.receivedDatabaseChangedIncrement+1);
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
					} else{
						log.error(TAG, "isUpdateActivityData - Constants.currentBF850User is null");
					}
				}

			} else if ("RECEIVED_BF850Gender".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Gender", "RECEIVED_Gender => " + BF850ScaleService.receivedGender);
				App.debug("App_Gender", Constants.Gender + "");

				// Scale gender 0 becomes app gender 1; anything else becomes 2.
				if (BF850ScaleService.receivedGender == 0) {

					gender = 1;

				} else {

					gender = 2;

				}
				App.debug("RECEIVED_Gender", gender + "");

			} else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				// A BF850 GATT disconnect only posts the status and stays on this screen.
				App.debug("ScaleReconnect", "Scalereconnect => ScaleConnectionStatus GATT DIsconnect");
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("ScaleReconnectAddedScale", "ScaleReconnectAddedScale : GATT_DISCONNECTED called");
				log.debug(TAG + " : GATT_DISCONNECTED called");
			}
			/* BF850 Scale Response Ends */

			/* BF105 Scale Response Starts */
			else if ("RECEIVED_BleBF105Found".equalsIgnoreCase(action)) {

				// As for the other models, the search dialog becomes cancelable once the scale is
				// found.
				utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF105ScaleFound", 0);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
					searchingForScaleDialog.setCancelable(true);
				}
			} else if ("RECEIVED_BF105BleConnected".equalsIgnoreCase(action)) {
				log.debug(TAG + " : =>  RECEIVED_BF105BleConnected : " + new Date().toString());
				App.debug(TAG + " : =>  RECEIVED_BF105BleConnected : " + new Date().toString());
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
				BleApi.getNotificationInstance().post(mBleStatus);
				App.debug("BleConnected", "BleConnected =>  Broadcast received + Constants.currentBF105User.getUserIndex() => " + (Constants.currentBF105User != null ? Constants.currentBF105User.getUserIndex() : " currentBF105User is null"));
				isScaleConnected = true;
				ll_bf600settings.setVisibility(View.VISIBLE);

			} else if ("RECEIVED_BF105AllowedToWriteDateTime".equalsIgnoreCase(action)) {

				// A date/time write is requested only when a BF105 user exists.
				if (Constants.currentBF105User != null) {
					Intent bf105Service = new Intent(activity, BF105ScaleService.class);
					bf105Service.putExtra("writeDateTime", true);

					BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();

					activity.startService(bf105Service);
				}
			} else if ("RECEIVED_BF105UserList".equalsIgnoreCase(action)) {
				// 1 reads the list, 2 prompts to re-create the user, other values are ignored.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				if (responseValue == 1) {
					ArrayList<byte[]> receivedUserList = BF105ScaleService.receivedUserList;
					ArrayList<Integer> UserIndexList = new ArrayList<Integer>();
					if (receivedUserList != null && receivedUserList.size() > 0) {
						for (int i = 0; i < receivedUserList.size(); i++) {
							byte[] b = receivedUserList.get(i);
							// Byte 1 is taken unsigned; for example, 0x85 becomes 133.
							UserIndexList.add((int) (b[1] & 0xFF));
						}

						if (Constants.currentBF105User != null) {
							if (UserIndexList.contains(Constants.currentBF105User.getUserIndex())) {
								App.debug("Constants.currentBF105User.getUserIndex()",
										"Constants.currentBF105User.getUserIndex() => "
												+ Constants.currentBF105User.getUserIndex());
								Intent bf105Service = new Intent(activity, BF105ScaleService.class);
								bf105Service.putExtra("ReconnectService", true);
								bf105Service.putExtra("UserIndex", Constants.currentBF105User.getUserIndex());
								bf105Service.putExtra("ConsentCode", Constants.currentBF105User.getConsentCode());

								activity.startService(bf105Service);
							} else {
								showReCreateUserPopupBF105();
							}
						}
					} else {
						showReCreateUserPopupBF105();
					}

				} else if (responseValue == 2) {
					showReCreateUserPopupBF105();
				}

			} else if ("RECEIVED_BF105ScaleSetting".equalsIgnoreCase(action)) {
				receiveScaleSetting();

			} else if ("RECEIVED_BF105ReferWeightBf".equalsIgnoreCase(action)) {
				receiveReferWeightBf();

			} else if ("RECEIVED_BF105BatteryLevel".equalsIgnoreCase(action)) {
				receiveBatteryLevel();

			} else if ("RECEIVED_BF105HardwareRevisionString".equalsIgnoreCase(action)) {
				receiveHardwareRevisionString();

			} else if ("RECEIVED_BF105FirmwareRevisionString".equalsIgnoreCase(action)) {
				receiveFirmwareRevisionString();

			} else if ("RECEIVED_BF105SoftwareRevisionString".equalsIgnoreCase(action)) {
				receiveSoftwareRevisionString();

			} else if ("RECEIVED_BF105UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				// 1 is success and 5 is not authorized; other values are only logged.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				log.debug(TAG + " : =>  RECEIVED_BF105UcpConsentCodeResponse : ResponseValue => "
						+ responseValue);
				App.debug("ResponseValue", "Reconnect ResponseValue => " + responseValue);

				if (responseValue == 1) {
					if (Constants.currentBF105User != null) {
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
					}

					Constants.isBF105UserControlPointSuccess = true;
					ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
					BleApi.getNotificationInstance().post(mBleStatus);

					if (progressDialog != null && progressDialog.isShowing()) {
						Intent bf105Service = new Intent(activity, BF105ScaleService.class);
						bf105Service.putExtra("ReadDbInc", true);
						activity.startService(bf105Service);
						dismiss(TAG, progressDialog);
					}
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						Intent bf105Service = new Intent(activity, BF105ScaleService.class);
						bf105Service.putExtra("ReadDbInc", true);
						activity.startService(bf105Service);
						dismiss(TAG, searchingForScaleDialog);
					}
				} else if (responseValue == 5) {

					App.debug("UserNotAuthorized", "UserNotAuthorized");
					log.debug(TAG + " : =>  RECEIVED_BF105UcpConsentCodeResponse : User Not Authorized : ResponseValue => " + responseValue);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
					builder.setView(dialogLayout);

					HMEditText et_PIN = (HMEditText) dialogLayout.findViewById(R.id.et_PIN);
					HMTextView tvOK = (HMTextView) dialogLayout.findViewById(R.id.tvOK);
					HMTextView Remove = (HMTextView) dialogLayout.findViewById(R.id.Remove);
					HMTextView tvRemove = (HMTextView) dialogLayout.findViewById(R.id.tvRemove);

					alertDialog = builder.create();
					alertDialog.setCancelable(false);
					show(TAG, alertDialog);

					// The user index shows with a leading "0", for example "03".
					if (Constants.currentBF105User != null) {
						Remove.setText(getResources().getString(R.string.BF600_wrong_consentcodemessage1) + "0"
								+ Constants.currentBF105User.getUserIndex() + getResources().getString(R.string.BF600_wrong_consentcodemessage2));
					}

					tvOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// With no BF105 user, the PIN is still sent, with user index 0.
							isUpdateScaleData = true;
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle("");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
							}
							if (et_PIN.getText() != null && !et_PIN.getText().toString().equals("")) {
								show(TAG, progressDialog);

								int userConsentCode = Integer.parseInt(et_PIN.getText().toString());
								if (Constants.currentBF105User != null) {
									Constants.currentBF105User.setConsentCode(userConsentCode);
								} else {
									log.error(TAG,
											"responseValue=5 dialog tvOk click Constants.currentBF105User is null");
								}
								Intent bf105Service = new Intent(activity, BF105ScaleService.class);
								bf105Service.putExtra("CheckUserPIN", true);
								bf105Service.putExtra("UserIndex",
										Constants.currentBF105User != null ? Constants.currentBF105User
												.getUserIndex() : 0);
								bf105Service.putExtra("ConsentCode", userConsentCode);
								activity.startService(bf105Service);
							} else {

								log.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());
								App.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());

								EnterPinDialog();

							}

						}
					});

					tvRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The relationship is re-read from the database before the soft
							// delete.
							Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
									Enumeration.Device.BF105.getValue());

							App.debug("Constants.BF950DeviceConfiguration", "Constants.BF950DeviceConfiguration => " + Constants.BF105DeviceConfiguration);

							if (Constants.BF105DeviceConfiguration != null) {

								Constants.BF105DeviceConfiguration.setTrusted(false);
								Constants.BF105DeviceConfiguration.setIsDeleted(true);

								mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);

								if (Constants.currentBF105User != null) {
									Constants.currentBF105User.setDeleted(true);
									mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
								}

								Constants.BF105DeviceConfiguration = null;
								Constants.currentBF105User = null;
							}

							// The BF105 preferences are cleared whether or not a relationship row
							// was found.
							sharedPreferences.edit().putString("BF105MACAddress", null).commit();
							sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false)
									.commit();

							App.debug("Disconnect Called", "BF105 Scale reconnect Disconnect Callled");

							if (alertDialog != null) {
								dismiss(TAG, alertDialog);
							}
							Intent rebf105Service = new Intent(activity, BF105ScaleService.class);
							rebf105Service.putExtra("RemoveAndDisconnect", true);
							activity.startService(rebf105Service);
						}
					});
				}
			} else if ("RECEIVED_BF105UcpDeleteUserResponse".equalsIgnoreCase(action)) {

				// The delete-user response disconnects, clears the BF105 connection flag and
				// returns to the cockpit.
				isFirstTime = false;

				App.debug("RECEIVED_BF105UcpDeleteUserResponse", "RECEIVED_BF105UcpDeleteUserResponse => Success");

				App.debug("Disconnect Called", "Disconnect Callled RECEIVED_BF105UcpDeleteUserResponse reconnect");
				log.debug(TAG + " RECEIVED_BF105UcpDeleteUserResponse : Disconnect Callled Scale reconnect");
				Intent rebf105Service = new Intent(activity, BF105ScaleService.class);
				rebf105Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(rebf105Service);

				dismissAlertDialog();

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF105", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF105BleDisconnected".equalsIgnoreCase(action)) {
				// A BF105 BLE disconnect returns to the cockpit.
				isDisconnected = true;
				App.debug("Scalereconnect", "ScaleReconnect => ScaleConnectionStatus Ble Disconnect");

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF105", false);
					editor.commit();
				}

				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF105DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				// For the BF105 there is no replacement of negative values, so the raw increment
				// is compared.
				if (Constants.currentBF105User != null) {
					App.debug("RECEIVED_BF105DatabaseChangedIncrement",
							"RECEIVED_BF105DatabaseChangedIncrement => " + BF105ScaleService.receivedDatabaseChangedIncrement);
					App.debug("getDatabaseChangeIncrement()",
							"getDatabaseChangeIncrement() => " + Constants.currentBF105User.getDatabaseChangeIncrement());
					log.debug(TAG + " RECEIVED_BF105DatabaseChangedIncrement => " + BF105ScaleService.receivedDatabaseChangedIncrement);
					App.debug(TAG + " getDatabaseChangeIncrement() => "
							+ Constants.currentBF105User.getDatabaseChangeIncrement());

					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						dismiss(TAG, searchingForScaleDialog);
					}

					dismissProgressDialog(mProgressDialogForAssignUser);
					dismissAlertDialog();
					dismissProgressDialog(progressDialog);

					// A mismatch asks which side to keep; a match writes the target weight.
					if (BF105ScaleService.receivedDatabaseChangedIncrement != Constants.currentBF105User
							.getDatabaseChangeIncrement()) {
						isUpdateScaleData = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);

						View dialogLayout = activity.getLayoutInflater()
								.inflate(R.layout.alert_scale_update_data, null);
						builder.setView(dialogLayout);

						HMTextView updateToApp = (HMTextView) dialogLayout
								.findViewById(R.id.update_app);

						HMTextView updateToScale = (HMTextView) dialogLayout
								.findViewById(R.id.update_scale);

						HMTextView cancel = (HMTextView) dialogLayout
								.findViewById(R.id.cancel);

						alertDialog = builder.create();

						show(TAG, alertDialog);

						updateToApp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = false;
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}

								show(TAG,
										progressDialog);

								Intent bf105Service = new Intent(activity, BF105ScaleService.class);
								bf105Service.putExtra("readUserData", true);
								activity.startService(bf105Service);
							}
						});

						updateToScale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = true;

								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);
								Intent bf105Service = new Intent(activity, BF105ScaleService.class);
								bf105Service.putExtra("readUserData", true);
								activity.startService(bf105Service);

							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// For the BF105, cancelling also writes the target weight after
								// closing the dialog.
								dismissAlertDialog();
								activity.writeTargetWeightBF105OrBF1000(activity,
										"BF105");
							}
						});

					} else {

						// On a match, the target weight is written before the dialogs are closed.
						activity.writeTargetWeightBF105OrBF1000(activity,
								"BF105");
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();
					}

				} else {
					log.debug(TAG + " => Constants.currentBF105User => " + Constants.currentBF105User);
					App.debug(TAG + " => Constants.currentBF105User => " + Constants.currentBF105User);
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

				}
			} else if ("RECEIVED_BF105DateOfBirth".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_BF105DateOfBirth",
						"RECEIVED_BF105DateOfBirth => " + BF105ScaleService.receivedDateOfBirth);
				App.debug("App_DateOfBirth", Constants.DOB);

				// Only the date part of the BF105 DOB is kept; the time prints as midnight.
				SimpleDateFormat mSDFBase = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");

				if (BF105ScaleService.receivedDateOfBirth != null) {
					dateOfBirth = mSDFBase.format(BF105ScaleService.receivedDateOfBirth);
				}

				App.debug("RECEIVED_DateOfBirth", dateOfBirth);

			} else if ("RECEIVED_BF105Height".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_BF105Height", "RECEIVED_BF105Height => " + BF105ScaleService.receivedHeight);
				App.debug("App_Height", Constants.HeightCM + "");

				height = BF105ScaleService.receivedHeight;

			} else if ("RECEIVED_BF105ActivityLevel".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_BF105ActivityLevel",
						"RECEIVED_BF105ActivityLevel => " + BF105ScaleService.receivedActivityLevel);
				// The same three-way sync decision as for the BF600 applies here.
				ActivityLevel = BF105ScaleService.receivedActivityLevel;

				if (isUpdateScaleData && !isUpdateActivityData) {
					isUpdateActivityData = true;
					Intent bf105Service = new Intent(activity, BF105ScaleService.class);
					bf105Service.putExtra("updateScaleUserData", true);
					bf105Service.putExtra("ActivityLevel", BF105ScaleService.receivedActivityLevel);
					App.debug("Constants.DOB", "Constants.DOB => " + Constants.DOB);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					try {
						Date date = sdf.parse(Constants.DOB);

						bf105Service.putExtra("Year", new SimpleDateFormat("yyyy").format(date));
						bf105Service.putExtra("Month", new SimpleDateFormat("MM").format(date));
						bf105Service.putExtra("Day", new SimpleDateFormat("dd").format(date));

						// App gender 1 is sent as 0 and anything else as 1.
						if (Constants.Gender == 1) {

							bf105Service.putExtra("Gender", 0);
						} else {
							bf105Service.putExtra("Gender", 1);
						}
					} catch (Exception e) {
						log.error(TAG + " BroadcastReceiver:onReceive:4 updateScaleUserData BF105", e);
						App.error(TAG, "BroadcastReceiver:onReceive:4 updateScaleUserData BF105", e);
					}
					bf105Service.putExtra("Height", Constants.HeightCM);

					if (Constants.currentBF105User == null) {
						log.error("BF105ScaleService.RECEIVED_BF105ActivityLevel Constants.currentBF105User is null");
					}
					// With no BF105 user, the increment sent is 0.
					int changedIncrement = (Constants.currentBF105User != null ? Constants.currentBF105User
							.getDatabaseChangeIncrement() : 0);
					bf105Service.putExtra("DatabaseChangeIncrement", changedIncrement);
					activity.startService(bf105Service);

				} else if (!isUpdateScaleData && !isUpdateActivityData) {

					try {
						// Scale values are copied into Constants before updateProfileSettings
						// runs.
						Constants.DOB = dateOfBirth;
						Constants.HeightCM = height;
						Constants.Gender = gender;
						updateProfileSettings();

						mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);
						Constants.BF105DeviceConfiguration = mDeviceDataHelper
								.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());

						if (Constants.currentBF105User != null) {
							App.debug("updateDeviceClientDetails", "ScaleReconnectAdded : updateDeviceClientDetails => "
									+ Constants.currentBF105User.getId());
							Constants.currentBF105User.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());

							Constants.currentBF105User.setDob(Constants.DOB);
							Constants.currentBF105User.setHeight(Constants.HeightCM);
							Constants.currentBF105User.setGender(Constants.Gender);
							Constants.currentBF105User.setActivityLevel(ActivityLevel);

							Constants.currentBF105User
									.setDatabaseChangeIncrement((int) BF105ScaleService.receivedDatabaseChangedIncrement);

							mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
						} else{
							log.error(TAG, "Update Application Data Constants.currentBF105User is null");
						}
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();
						// The target weight is written only after the app-side update finished
						// without an exception.
						activity.writeTargetWeightBF105OrBF1000(activity,
								"BF105");

					} catch (Exception e) {
						log.error(TAG, "BroadcastReceiver:onReceive:5", e);
						App.error("BroadcastReceiver:onReceive:5", e);
					}
				} else if (isUpdateActivityData) {
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

					Constants.BF105DeviceConfiguration = mDeviceDataHelper
							.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());

					if (Constants.currentBF105User != null) {
						Constants.currentBF105User.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
						// The stored increment is the scale's value plus one.
						Constants.currentBF105User
								.setDatabaseChangeIncrement((int) BF105ScaleService.receivedDatabaseChangedIncrement + 1);
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
					} else {
						log.error(TAG, "isUpdateActivityData Constants.currentBF105User is null");
					}
				}

			} else if ("RECEIVED_BF105Gender".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_BF105Gender", "RECEIVED_BF105Gender => " + BF105ScaleService.receivedGender);
				App.debug("App_Gender", Constants.Gender + "");

				// Scale gender 0 becomes 1; anything else becomes 2.
				if (BF105ScaleService.receivedGender == 0) {

					gender = 1;

				} else {

					gender = 2;

				}
				App.debug("RECEIVED_Gender", gender + "");

			} else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				// A BF105 GATT disconnect only posts the status.
				App.debug("ScaleReconnect", "Scalereconnect => ScaleConnectionStatus GATT DIsconnect");
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("ScaleReconnectAddedScale", "ScaleReconnectAddedScale : GATT_DISCONNECTED called");
				log.debug(TAG + " : BF105GATT_DISCONNECTED called");
			} else if ("RECEIVED_BF105TargetWeight".equalsIgnoreCase(action)) {
				App.debug(TAG, "RECEIVED_BF105TargetWeight : ");
				try {
					// A missing extra gives 0, and a scale target of 0 always counts as a
					// mismatch.
					targetWeightScale = intent.getIntExtra("ResponseValue", 0);
					log.debug(TAG + " : RECEIVED_BF105TargetWeight : responseValue => " + targetWeightScale);

					GoalSettings goalSettingsData = GoalSettingsDataHelper
							.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());

					// A goal counts only when its text is longer than one character, it has no end
					// date and its status is 1. Without such a goal, no dialog is shown for the
					// BF105.
					if (goalSettingsData != null && !TextUtils.isEmpty(goalSettingsData.getGoal())
							&& goalSettingsData.getGoal().length() > 1
							&& TextUtils.isEmpty(goalSettingsData.getEndDate())
							&& goalSettingsData.getStatus() == 1) {
						JSONObject jsonObject = new JSONObject(goalSettingsData.getGoal());
						// WeightKG is parsed as a float and truncated to an int before it is
						// compared with the scale's integer target. For example, "72.9" becomes
						// 72, so a scale target of 72 counts as a match and 73 does not.
						targetWeightApp = (int) Float.parseFloat(jsonObject.getString("WeightKG"));

						if (targetWeightScale == 0 || targetWeightApp != targetWeightScale) {
							((DashboardActivity) activity).openTargetMistmatchDialog("BF105");
						}
					}
				} catch (Exception e) {
					log.error(TAG + " : RECEIVED_BF105TargetWeight : error => " + e.getMessage() + ", " + e.getCause());
				}
			}
			/* BF105 Scale Response Ends */

			/* BF950 Scale Response Starts */
			else if ("RECEIVED_BleBF950Found".equalsIgnoreCase(action)) {

				// The search dialog becomes cancelable once the BF950 is found.
				utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF950ScaleFound", 0);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
					searchingForScaleDialog.setCancelable(true);
				}
			} else if ("RECEIVED_BF950BleConnected".equalsIgnoreCase(action)) {
				log.debug(TAG + " : =>  RECEIVED_BF950BleConnected : " + new Date().toString());
				App.debug(TAG + " : =>  RECEIVED_BF950BleConnected : " + new Date().toString());
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("BleConnected",
						"BleConnected =>  Broadcast received + Constants.currentBF950User.getUserIndex() => "
								+ (Constants.currentBF950User != null ? Constants.currentBF950User.getUserIndex()
								: " currentBF950User is null"));
				isScaleConnected = true;
				ll_bf600settings.setVisibility(View.VISIBLE);

				App.debug(TAG, " Age of User On Scale : " + Utilities.getAgeCalculated());
				App.debug(TAG, " Gender of User On Scale : " + Constants.Gender);

				// Under an age of 2 the tare option is shown. Otherwise the pregnancy option is
				// shown when the app gender is not 1. Neither view is hidden again in this
				// receiver.
				if (Utilities.getAgeCalculated() < 2.0F) {
					tv_tare_mode.setVisibility(View.VISIBLE);
					view_tare_mode.setVisibility(View.VISIBLE);
				} else {
					if (Constants.Gender != 1) {
						tv_pregnancy_mode.setVisibility(View.VISIBLE);
						view_pregnancy_mode.setVisibility(View.VISIBLE);
					}
				}
			} else if ("RECEIVED_BF950AllowedToWriteDateTime".equalsIgnoreCase(action)) {

				// A date/time write is requested only when a BF950 user exists.
				if (Constants.currentBF950User != null) {
					Intent bf950Service = new Intent(activity, BF950ScaleService.class);
					bf950Service.putExtra("writeDateTime", true);

					BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();

					activity.startService(bf950Service);
				}
			} else if ("RECEIVED_BF950UserList".equalsIgnoreCase(action)) {
				// 1 reads the list, 2 prompts to re-create the user, other values are ignored.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				if (responseValue == 1) {
					ArrayList<byte[]> receivedUserList = BF950ScaleService.receivedUserList;
					ArrayList<Integer> UserIndexList = new ArrayList<Integer>();
					if (receivedUserList != null && receivedUserList.size() > 0) {
						for (int i = 0; i < receivedUserList.size(); i++) {
							byte[] b = receivedUserList.get(i);
							// Byte 1 is taken unsigned.
							UserIndexList.add((int) (b[1] & 0xFF));
						}

						if (Constants.currentBF950User != null) {
							if (UserIndexList.contains(Constants.currentBF950User.getUserIndex())) {
								App.debug("Constants.currentBF950User.getUserIndex()",
										"Constants.currentBF950User.getUserIndex() => "
												+ Constants.currentBF950User.getUserIndex());
								Intent bf950Service = new Intent(activity, BF950ScaleService.class);
								bf950Service.putExtra("ReconnectService", true);
								bf950Service.putExtra("UserIndex", Constants.currentBF950User.getUserIndex());
								bf950Service.putExtra("ConsentCode", Constants.currentBF950User.getConsentCode());
								activity.startService(bf950Service);
							} else {
								showReCreateUserPopupBF950();
							}
						}
					} else {
						showReCreateUserPopupBF950();
					}

				} else if (responseValue == 2) {
					showReCreateUserPopupBF950();
				}

			} else if ("RECEIVED_BF950ScaleSetting".equalsIgnoreCase(action)) {
				receiveScaleSetting();

			} else if ("RECEIVED_BF950ReferWeightBf".equalsIgnoreCase(action)) {
				receiveReferWeightBf();

			} else if ("RECEIVED_BF950BatteryLevel".equalsIgnoreCase(action)) {
				receiveBatteryLevel();

			} else if ("RECEIVED_BF950HardwareRevisionString".equalsIgnoreCase(action)) {
				receiveHardwareRevisionString();

			} else if ("RECEIVED_BF950FirmwareRevisionString".equalsIgnoreCase(action)) {
				receiveFirmwareRevisionString();

			} else if ("RECEIVED_BF950SoftwareRevisionString".equalsIgnoreCase(action)) {
				receiveSoftwareRevisionString();

			} else if ("RECEIVED_BF950UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				// 1 is success and 5 is not authorized; other values are only logged.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				log.debug(TAG + " : =>  RECEIVED_BF950UcpConsentCodeResponse : ResponseValue => "
						+ responseValue);
				App.debug("ResponseValue", "Reconnect ResponseValue => " + responseValue);

				if (responseValue == 1) {
					if (Constants.currentBF950User != null) {
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
					}

					Constants.isBF950UserControlPointSuccess = true;
					ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
					BleApi.getNotificationInstance().post(mBleStatus);
					if (progressDialog != null && progressDialog.isShowing()) {
						Intent bf950Service = new Intent(activity, BF950ScaleService.class);
						bf950Service.putExtra("ReadDbInc", true);
						activity.startService(bf950Service);
						dismiss(TAG, progressDialog);
					}
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						Intent bf950Service = new Intent(activity, BF950ScaleService.class);
						bf950Service.putExtra("ReadDbInc", true);
						activity.startService(bf950Service);
						dismiss(TAG, searchingForScaleDialog);
					}

				} else if (responseValue == 5) {

					App.debug("UserNotAuthorized", "UserNotAuthorized");
					log.debug(TAG + " : =>  RECEIVED_BF950UcpConsentCodeResponse : User Not Authorized : ResponseValue => " + responseValue);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
					builder.setView(dialogLayout);

					HMEditText et_PIN = (HMEditText) dialogLayout.findViewById(R.id.et_PIN);
					HMTextView tvOK = (HMTextView) dialogLayout.findViewById(R.id.tvOK);
					HMTextView Remove = (HMTextView) dialogLayout.findViewById(R.id.Remove);
					HMTextView tvRemove = (HMTextView) dialogLayout.findViewById(R.id.tvRemove);

					alertDialog = builder.create();
					alertDialog.setCancelable(false);
					show(TAG, alertDialog);

					// The user index shows with a leading "0".
					if (Constants.currentBF950User != null) {
						Remove.setText(getResources().getString(R.string.BF600_wrong_consentcodemessage1) + "0"
								+ Constants.currentBF950User.getUserIndex() + getResources().getString(R.string.BF600_wrong_consentcodemessage2));
					}

					tvOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// With no BF950 user, the PIN is still sent, with user index 0.
							isUpdateScaleData = true;
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle("");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
							}
							if (et_PIN.getText() != null && !et_PIN.getText().toString().equals("")) {
								show(TAG, progressDialog);

								int userConsentCode = Integer.parseInt(et_PIN.getText().toString());
								if (Constants.currentBF950User != null) {
									Constants.currentBF950User.setConsentCode(userConsentCode);
								} else {
									log.error(TAG,
											"responseValue=5 dialog tvOk click Constants.currentBF950User is null");
								}
								Intent bf950Service = new Intent(activity, BF950ScaleService.class);
								bf950Service.putExtra("CheckUserPIN", true);
								bf950Service.putExtra("UserIndex",
										Constants.currentBF950User != null ? Constants.currentBF950User
												.getUserIndex() : 0);
								bf950Service.putExtra("ConsentCode", userConsentCode);
								activity.startService(bf950Service);
							} else {

								log.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());
								App.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());

								EnterPinDialog();

							}

						}
					});

					tvRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The relationship is re-read from the database before the soft
							// delete.
							Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
									Enumeration.Device.BF950.getValue());

							App.debug("Constants.BF950DeviceConfiguration", "Constants.BF950DeviceConfiguration => " + Constants.BF950DeviceConfiguration);

							if (Constants.BF950DeviceConfiguration != null) {

								Constants.BF950DeviceConfiguration.setTrusted(false);
								Constants.BF950DeviceConfiguration.setIsDeleted(true);

								mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);

								if (Constants.currentBF950User != null) {
									Constants.currentBF950User.setDeleted(true);
									mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);

									// The advanced scale settings are saved using the user's mode
									// before the globals are cleared to null.
									mAdvancedScaleSettingsDataHelper.updateAdvancedScaleSettings(
											prepareContentValueForASS(), Constants.currentBF950User.getUserMode());
								}

								Constants.BF950DeviceConfiguration = null;
								Constants.currentBF950User = null;
							}

							// The BF950 preferences are cleared whether or not a relationship row
							// was found.
							sharedPreferences.edit().putString("BF950MACAddress", null).commit();
							sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false)
									.commit();

							App.debug("Disconnect Called", "BF950 Scale reconnect Disconnect Callled");

							if (alertDialog != null) {
								dismiss(TAG, alertDialog);
							}
							Intent rebf950Service = new Intent(activity, BF950ScaleService.class);
							rebf950Service.putExtra("RemoveAndDisconnect", true);
							activity.startService(rebf950Service);
						}
					});
				}
			} else if ("RECEIVED_BF950UcpDeleteUserResponse".equalsIgnoreCase(action)) {

				// The delete-user response disconnects, clears the BF950 connection flag and
				// returns to the cockpit.
				isFirstTime = false;

				App.debug("RECEIVED_BF950UcpDeleteUserResponse", "RECEIVED_BF950UcpDeleteUserResponse => Success");

				App.debug("Disconnect Called", "Disconnect Callled RECEIVED_BF950UcpDeleteUserResponse reconnect");
				log.debug(TAG + " RECEIVED_BF950UcpDeleteUserResponse : Disconnect Callled Scale reconnect");
				Intent rebf950Service = new Intent(activity, BF950ScaleService.class);
				rebf950Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(rebf950Service);

				dismissAlertDialog();
				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF950", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF950BleDisconnected".equalsIgnoreCase(action)) {
				// A BF950 BLE disconnect returns to the cockpit.
				isDisconnected = true;
				App.debug("Scalereconnect", "ScaleReconnect => ScaleConnectionStatus Ble Disconnect");

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF950", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF950DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				// Negative increments are compared as they are for the BF950.
				if (Constants.currentBF950User != null) {
					App.debug("RECEIVED_BF950DatabaseChangedIncrement",
							"RECEIVED_BF950DatabaseChangedIncrement => " + BF950ScaleService.receivedDatabaseChangedIncrement);
					App.debug("getDatabaseChangeIncrement()",
							"getDatabaseChangeIncrement() => " + Constants.currentBF950User.getDatabaseChangeIncrement());
					log.debug(TAG + " RECEIVED_BF950DatabaseChangedIncrement => " + BF950ScaleService.receivedDatabaseChangedIncrement);
					App.debug(TAG + " getDatabaseChangeIncrement() => "
							+ Constants.currentBF950User.getDatabaseChangeIncrement());

					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						dismiss(TAG, searchingForScaleDialog);
					}

					dismissProgressDialog(mProgressDialogForAssignUser);
					dismissAlertDialog();
					dismissProgressDialog(progressDialog);

					// A mismatch asks which side to keep; a match closes the dialogs.
					if (BF950ScaleService.receivedDatabaseChangedIncrement != Constants.currentBF950User
							.getDatabaseChangeIncrement()) {
						isUpdateScaleData = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);

						View dialogLayout = activity.getLayoutInflater()
								.inflate(R.layout.alert_scale_update_data, null);
						builder.setView(dialogLayout);

						HMTextView updateToApp = (HMTextView) dialogLayout
								.findViewById(R.id.update_app);

						HMTextView updateToScale = (HMTextView) dialogLayout
								.findViewById(R.id.update_scale);

						HMTextView cancel = (HMTextView) dialogLayout
								.findViewById(R.id.cancel);

						alertDialog = builder.create();

						show(TAG, alertDialog);

						updateToApp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = false;
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);

								Intent bf950Service = new Intent(activity, BF950ScaleService.class);
								bf950Service.putExtra("readUserData", true);
								activity.startService(bf950Service);
							}
						});

						updateToScale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = true;

								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);
								Intent bf950Service = new Intent(activity, BF950ScaleService.class);
								bf950Service.putExtra("readUserData", true);
								activity.startService(bf950Service);

							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// For the BF950, cancel only closes the dialog.
								dismissAlertDialog();

							}
						});

					} else {

						dismissProgressDialog(progressDialog);
						dismissAlertDialog();
					}

				} else {
					log.debug(TAG + " => Constants.currentBF950User => " + Constants.currentBF950User);
					App.debug(TAG + " => Constants.currentBF950User => " + Constants.currentBF950User);
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

				}
			} else if ("RECEIVED_BF950DateOfBirth".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_BF950DateOfBirth",
						"RECEIVED_BF950DateOfBirth => " + BF950ScaleService.receivedDateOfBirth);
				App.debug("App_DateOfBirth", Constants.DOB);

				// The time of day prints as the literal midnight text.
				SimpleDateFormat mSDFBase = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");

				if (BF950ScaleService.receivedDateOfBirth != null) {
					dateOfBirth = mSDFBase.format(BF950ScaleService.receivedDateOfBirth);
				}

				App.debug("RECEIVED_DateOfBirth", dateOfBirth);

			} else if ("RECEIVED_BF950Height".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_BF950Height", "RECEIVED_BF950Height => " + BF950ScaleService.receivedHeight);
				App.debug("App_Height", Constants.HeightCM + "");

				height = BF950ScaleService.receivedHeight;

			} else if ("RECEIVED_BF950ActivityLevel".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_BF950ActivityLevel",
						"RECEIVED_BF950ActivityLevel => " + BF950ScaleService.receivedActivityLevel);
				// The same three-way sync decision as for the BF600 applies here.
				ActivityLevel = BF950ScaleService.receivedActivityLevel;

				if (isUpdateScaleData && !isUpdateActivityData) {
					isUpdateActivityData = true;
					Intent bf950Service = new Intent(activity, BF950ScaleService.class);
					bf950Service.putExtra("updateScaleUserData", true);
					bf950Service.putExtra("ActivityLevel", BF950ScaleService.receivedActivityLevel);
					App.debug("Constants.DOB", "Constants.DOB => " + Constants.DOB);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					try {
						Date date = sdf.parse(Constants.DOB);

						bf950Service.putExtra("Year", new SimpleDateFormat("yyyy").format(date));
						bf950Service.putExtra("Month", new SimpleDateFormat("MM").format(date));
						bf950Service.putExtra("Day", new SimpleDateFormat("dd").format(date));

						// App gender 1 is sent as 0 and anything else as 1.
						if (Constants.Gender == 1) {

							bf950Service.putExtra("Gender", 0);
						} else {
							bf950Service.putExtra("Gender", 1);
						}
					} catch (Exception e) {
						log.error(TAG + " BroadcastReceiver:onReceive:4 updateScaleUserData BF950", e);
						App.error(TAG, "BroadcastReceiver:onReceive:4 updateScaleUserData BF950", e);
					}
					bf950Service.putExtra("Height", Constants.HeightCM);

					if (Constants.currentBF950User == null) {
						log.error("BF950ScaleService.RECEIVED_BF950ActivityLevel Constants.currentBF950User is null");
					}
					// With no BF950 user, the increment sent is 0.
					int changedIncrement = (Constants.currentBF950User != null ? Constants.currentBF950User
							.getDatabaseChangeIncrement() : 0);
					bf950Service.putExtra("DatabaseChangeIncrement", changedIncrement);
					activity.startService(bf950Service);

				} else if (!isUpdateScaleData && !isUpdateActivityData) {

					try {
						// Scale values are copied into Constants before updateProfileSettings
						// runs.
						Constants.DOB = dateOfBirth;
						Constants.HeightCM = height;
						Constants.Gender = gender;
						updateProfileSettings();

						mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);
						Constants.BF950DeviceConfiguration = mDeviceDataHelper
								.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());

						if (Constants.currentBF950User != null) {
							App.debug("updateDeviceClientDetails", "ScaleReconnectAdded : updateDeviceClientDetails => "
									+ Constants.currentBF950User.getId());
							Constants.currentBF950User.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());

							Constants.currentBF950User.setDob(Constants.DOB);
							Constants.currentBF950User.setHeight(Constants.HeightCM);
							Constants.currentBF950User.setGender(Constants.Gender);
							Constants.currentBF950User.setActivityLevel(ActivityLevel);

							Constants.currentBF950User
									.setDatabaseChangeIncrement((int) BF950ScaleService.receivedDatabaseChangedIncrement);

							mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
						} else {
							log.error(TAG, "Update Application Data Constants.currentBF950User is null");
						}
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					} catch (Exception e) {
						log.error(TAG, "BroadcastReceiver:onReceive:5", e);
						App.error("BroadcastReceiver:onReceive:5", e);
					}
				} else if (isUpdateActivityData) {
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

					Constants.BF950DeviceConfiguration = mDeviceDataHelper
							.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());

					if (Constants.currentBF950User != null) {
						Constants.currentBF950User.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
						// The stored increment is the scale's value plus one.
						Constants.currentBF950User
								.setDatabaseChangeIncrement((int) BF950ScaleService.receivedDatabaseChangedIncrement + 1);
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
					} else{
						log.error(TAG, "isUpdateActivityData Constants.currentBF950User is null");
					}
				}

			} else if ("RECEIVED_BF950Gender".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_BF950Gender", "RECEIVED_BF950Gender => " + BF950ScaleService.receivedGender);
				App.debug("App_Gender", Constants.Gender + "");

				// Scale gender 0 becomes 1; anything else becomes 2.
				if (BF950ScaleService.receivedGender == 0) {

					gender = 1;

				} else {

					gender = 2;

				}
				App.debug("RECEIVED_Gender", gender + "");

			} else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
				// A BF950 GATT disconnect only posts the status.
				App.debug("ScaleReconnect", "Scalereconnect => ScaleConnectionStatus GATT DIsconnect");
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("ScaleReconnectAddedScale", "ScaleReconnectAddedScale : GATT_DISCONNECTED called");
				log.debug(TAG + " : BF950GATT_DISCONNECTED called");
			} else if ("RECEIVED_BF950AdvancedUserSettingsResponse"
					.equalsIgnoreCase(action)) {
				App.debug(TAG, "RECEIVED_BF950AdvancedUserSettingsResponse");

				// 1 opens the pregnancy settings, 2 the tare settings and 0 returns to normal
				// mode, each only under the conditions below. The -1 default does nothing.
				int responseValue = intent.getIntExtra("AdvancedUserSettingsValue",
						-1);
				log.debug(TAG + " : =>  RECEIVED_BF950AdvancedUserSettingsResponse : responseValue => "
						+ responseValue);

				try {
					if (Constants.currentBF950User == null) {
						log.debug(TAG + "action:" + action + ", Constants.currentBF950User is null");
						// This return leaves onReceive itself, so nothing after this branch runs
						// for this broadcast.
						return;
					}

					if (responseValue == 1 && Constants.Gender != 1
							&& Constants.currentBF950User.getUserMode() != com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Pregnant
							.getUserMode()) {
						// bndArgs must be non-null; the flag is set before the screen switches.
						bndArgs.putBoolean("isBackgroundForegroundFlow", true);
						((DashboardActivity) activity)
								.moveToBF950AdvancedScaleSettingsScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Pregnant
										.getUserMode());
					} else if (responseValue == 2 && Utilities.getAgeCalculated() < 2.0F
							&& Constants.currentBF950User.getUserMode() != com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Tare
							.getUserMode()) {
						bndArgs.putBoolean("isBackgroundForegroundFlow", true);
						((DashboardActivity) activity)
								.moveToBF950AdvancedScaleSettingsScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Tare
										.getUserMode());
					} else if (responseValue == 0) {
						if (Constants.currentBF950User.getUserMode() != com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Normal
								.getUserMode()) {
							// Leaving pregnant mode shows the turn-off dialog; leaving any other
							// non-normal mode reads the target weight.
							if (Constants.currentBF950User.getUserMode() == com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Pregnant
									.getUserMode()) {
								((DashboardActivity) activity).showPregnancyTurnOffDialog(true);
							} else {
								activity.readTargetWeight(activity, "BF950");
							}

							((DashboardActivity) activity).updateAdvancedScaleSettings();
							// updateAdvancedScaleSettings ran while the user still had the old
							// mode. The mode is changed to normal before the settings are prepared
							// and stored.
							Constants.currentBF950User.setUserMode(com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Normal.getUserMode());
							Constants.currentBF950User
									.setAdvancedScaleSettings(((DashboardActivity) activity)
											.prepareAdvancedUserSettingsData());
							mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
						} else {
							// When the user is already in normal mode, only the target weight is
							// read.
							activity.readTargetWeight(activity, "BF950");
						}
					}
				} catch (Exception e) {
					log.error(TAG + "action:" + action + ", Constants.currentBF950User is null", e);
				}
			} else if ("RECEIVED_BF950TargetWeight".equalsIgnoreCase(action)) {
				App.debug(TAG, "RECEIVED_BF950TargetWeight : ");

				log.debug(TAG + " : =>  RECEIVED_BF950TargetWeight : responseValue => ");

				try {
					// A missing extra gives 0.
					targetWeightScale = intent.getIntExtra("ResponseValue", 0);

					GoalSettings goalSettingsData = GoalSettingsDataHelper
							.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());

					// For the BF950 only, a nonzero scale target with no active goal in the app
					// also opens the mismatch dialog.
					if (goalSettingsData != null && !TextUtils.isEmpty(goalSettingsData.getGoal())
							&& goalSettingsData.getGoal().length() > 1
							&& TextUtils.isEmpty(goalSettingsData.getEndDate())
							&& goalSettingsData.getStatus() == 1) {
						JSONObject jsonObject = new JSONObject(goalSettingsData.getGoal());
						targetWeightApp = (int) Float.parseFloat(jsonObject.getString("WeightKG"));

						if (targetWeightScale == 0 || targetWeightApp != targetWeightScale) {
							((DashboardActivity) activity).openTargetMistmatchDialog("BF950");
						}
					} else if (targetWeightScale != 0) {
						((DashboardActivity) activity).openTargetMistmatchDialog("BF950");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/* BF950 Scale Response Ends */

			/* BF1000 Scale Response Starts */
			else if ("RECEIVED_BleBF1000Found"
					.equalsIgnoreCase(action)) {

				// The search dialog becomes cancelable once the BF1000 is found.
				utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ",
						"onBF1000ScaleFound", 0);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.setMessage(getResources().getString(
							R.string.DeviceIntegration_Connecting));
					searchingForScaleDialog.setCancelable(true);
				}
			} else if ("RECEIVED_BF1000BleConnected"
					.equalsIgnoreCase(action)) {
				log.debug(TAG + " : =>  RECEIVED_BF1000BleConnected : " + new Date().toString());
				App.debug(TAG + " : =>  RECEIVED_BF1000BleConnected : " + new Date().toString());
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
				BleApi.getNotificationInstance().post(mBleStatus);


				App.debug("BleConnected",
						"BleConnected =>  Broadcast received + Constants.currentBF1000User.getUserIndex() => "
								+ (Constants.currentBF1000User != null ? Constants.currentBF1000User
								.getUserIndex() : " currentBF1000User is null"));
				isScaleConnected = true;
				ll_bf600settings.setVisibility(View.VISIBLE);

			} else if ("RECEIVED_BF1000AllowedToWriteDateTime"
					.equalsIgnoreCase(action)) {

				// A date/time write is requested only when a BF1000 user exists.
				if (Constants.currentBF1000User != null) {
					Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
					bf1000Service.putExtra("writeDateTime", true);

					BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();

					activity.startService(bf1000Service);
				}
			} else if ("RECEIVED_BF1000UserList"
					.equalsIgnoreCase(action)) {
				// 1 reads the list, 2 prompts to re-create the user, other values are ignored.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				if (responseValue == 1) {
					ArrayList<byte[]> receivedUserList = BF1000ScaleService.receivedUserList;
					ArrayList<Integer> UserIndexList = new ArrayList<Integer>();
					if (receivedUserList != null && receivedUserList.size() > 0) {
						for (int i = 0; i < receivedUserList.size(); i++) {
							byte[] b = receivedUserList.get(i);
							// Byte 1 is taken unsigned.
							UserIndexList.add((int) (b[1] & 0xFF));
						}

						if (Constants.currentBF1000User != null) {
							if (UserIndexList.contains(Constants.currentBF1000User.getUserIndex())) {
								App.debug("Constants.currentBF1000User.getUserIndex()",
										"Constants.currentBF1000User.getUserIndex() => "
												+ Constants.currentBF1000User.getUserIndex());
								Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
								bf1000Service.putExtra("ReconnectService", true);
								bf1000Service.putExtra("UserIndex", Constants.currentBF1000User.getUserIndex());
								bf1000Service.putExtra("ConsentCode", Constants.currentBF1000User.getConsentCode());

								activity.startService(bf1000Service);
							} else {
								showReCreateUserPopupBF1000();
							}
						}
					} else {
						showReCreateUserPopupBF1000();
					}

				} else if (responseValue == 2) {
					showReCreateUserPopupBF1000();
				}

			} else if ("RECEIVED_BF1000ScaleSetting"
					.equalsIgnoreCase(action)) {
				receiveScaleSetting();

			} else if ("RECEIVED_BF1000ReferWeightBf".equalsIgnoreCase(action)) {
				receiveReferWeightBf();

			} else if ("RECEIVED_BF1000BatteryLevel"
					.equalsIgnoreCase(action)) {
				receiveBatteryLevel();

			} else if ("RECEIVED_BF1000HardwareRevisionString"
					.equalsIgnoreCase(action)) {
				receiveHardwareRevisionString();

			} else if ("RECEIVED_BF1000FirmwareRevisionString"
					.equalsIgnoreCase(action)) {
				receiveFirmwareRevisionString();

			} else if ("RECEIVED_BF1000SoftwareRevisionString"
					.equalsIgnoreCase(action)) {
				receiveSoftwareRevisionString();

			} else if ("RECEIVED_BF1000UcpConsentCodeResponse"
					.equalsIgnoreCase(action)) {
				// 1 is success and 5 is not authorized; other values are only logged.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				log.debug(TAG + " : =>  RECEIVED_BF1000UcpConsentCodeResponse : ResponseValue => "
						+ responseValue);
				App.debug("ResponseValue", "Reconnect ResponseValue => " + responseValue);

				if (responseValue == 1) {
					if (Constants.currentBF1000User != null) {
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
					}

					Constants.isBF1000UserControlPointSuccess = true;
					ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
					BleApi.getNotificationInstance().post(mBleStatus);

					if (progressDialog != null && progressDialog.isShowing()) {
						Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
						bf1000Service.putExtra("ReadDbInc", true);
						activity.startService(bf1000Service);
						dismiss(TAG, progressDialog);
					}
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
						bf1000Service.putExtra("ReadDbInc", true);
						activity.startService(bf1000Service);
						dismiss(TAG, searchingForScaleDialog);
					}

				} else if (responseValue == 5) {

					App.debug("UserNotAuthorized", "UserNotAuthorized");
					log.debug(TAG + " : =>  RECEIVED_BF1000UcpConsentCodeResponse : User Not Authorized : ResponseValue => " + responseValue);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
					builder.setView(dialogLayout);

					HMEditText et_PIN = (HMEditText) dialogLayout.findViewById(R.id.et_PIN);
					HMTextView tvOK = (HMTextView) dialogLayout.findViewById(R.id.tvOK);
					HMTextView Remove = (HMTextView) dialogLayout.findViewById(R.id.Remove);
					HMTextView tvRemove = (HMTextView) dialogLayout.findViewById(R.id.tvRemove);

					alertDialog = builder.create();
					alertDialog.setCancelable(false);
					show(TAG, alertDialog);

					// The user index shows with a leading "0".
					if (Constants.currentBF1000User != null) {
						Remove.setText(getResources().getString(R.string.BF600_wrong_consentcodemessage1) + "0"
								+ Constants.currentBF1000User.getUserIndex() + getResources().getString(R.string.BF600_wrong_consentcodemessage2));
					}

					tvOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// With no BF1000 user, the PIN is still sent, with user index 0.
							isUpdateScaleData = true;
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle("");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
							}
							if (et_PIN.getText() != null && !et_PIN.getText().toString().equals("")) {
								show(TAG, progressDialog);

								int userConsentCode = Integer.parseInt(et_PIN.getText().toString());
								if (Constants.currentBF1000User != null) {
									Constants.currentBF1000User.setConsentCode(userConsentCode);
								} else {
									log.error(TAG,
											"responseValue=5 dialog tvOk click Constants.currentBF1000User is null");
								}
								Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
								bf1000Service.putExtra("CheckUserPIN", true);
								bf1000Service.putExtra("UserIndex",
										Constants.currentBF1000User != null ? Constants.currentBF1000User
												.getUserIndex() : 0);
								bf1000Service.putExtra("ConsentCode", userConsentCode);
								activity.startService(bf1000Service);
							} else {

								log.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());
								App.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());

								EnterPinDialog();

							}

						}
					});

					tvRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The relationship is re-read from the database before the soft
							// delete.
							Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
									Enumeration.Device.BF1000.getValue());

							App.debug("Constants.BF950DeviceConfiguration", "Constants.BF950DeviceConfiguration => " + Constants.BF1000DeviceConfiguration);

							if (Constants.BF1000DeviceConfiguration != null) {

								Constants.BF1000DeviceConfiguration.setTrusted(false);
								Constants.BF1000DeviceConfiguration.setIsDeleted(true);

								mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);

								if (Constants.currentBF1000User != null) {
									Constants.currentBF1000User.setDeleted(true);
									mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
								}

								Constants.BF1000DeviceConfiguration = null;
								Constants.currentBF1000User = null;
							}

							// The BF1000 preferences are cleared whether or not a relationship row
							// was found.
							sharedPreferences.edit().putString("BF1000MACAddress", null).commit();
							sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false)
									.commit();

							App.debug("Disconnect Called", "BF1000 Scale reconnect Disconnect Callled");

							if (alertDialog != null) {
								dismiss(TAG, alertDialog);
							}
							Intent rebf1000Service = new Intent(activity, BF1000ScaleService.class);
							rebf1000Service.putExtra("RemoveAndDisconnect", true);
							activity.startService(rebf1000Service);
						}
					});
				}
			} else if ("RECEIVED_BF1000UcpDeleteUserResponse"
					.equalsIgnoreCase(action)) {

				// The delete-user response disconnects, clears the BF1000 connection flag and
				// returns to the cockpit.
				isFirstTime = false;

				App.debug("RECEIVED_BF1000UcpDeleteUserResponse",
						"RECEIVED_BF1000UcpDeleteUserResponse => Success");

				App.debug("Disconnect Called",
						"Disconnect Callled RECEIVED_BF1000UcpDeleteUserResponse reconnect");
				log.debug(TAG + " RECEIVED_BF1000UcpDeleteUserResponse : Disconnect Callled Scale reconnect");
				Intent rebf1000Service = new Intent(activity, BF1000ScaleService.class);
				rebf1000Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(rebf1000Service);

				dismissAlertDialog();
				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF1000", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF1000BleDisconnected"
					.equalsIgnoreCase(action)) {
				// A BF1000 BLE disconnect returns to the cockpit.
				isDisconnected = true;
				App.debug("Scalereconnect",
						"ScaleReconnect => ScaleConnectionStatus Ble Disconnect");

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF1000", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_BF1000DatabaseChangedIncrement"
					.equalsIgnoreCase(action)) {
				// Negative increments are compared as they are for the BF1000.
				if (Constants.currentBF1000User != null) {
					App.debug("RECEIVED_BF1000DatabaseChangedIncrement",
							"RECEIVED_BF1000DatabaseChangedIncrement => "
									+ BF1000ScaleService.receivedDatabaseChangedIncrement);
					App.debug("getDatabaseChangeIncrement()",
							"getDatabaseChangeIncrement() => "
									+ Constants.currentBF1000User.getDatabaseChangeIncrement());
					log.debug(TAG + " RECEIVED_BF1000DatabaseChangedIncrement => "
							+ BF1000ScaleService.receivedDatabaseChangedIncrement);
					App.debug(
							TAG + " getDatabaseChangeIncrement() => "
									+ Constants.currentBF1000User
									.getDatabaseChangeIncrement());

					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						dismiss(TAG, searchingForScaleDialog);
					}

					dismissProgressDialog(mProgressDialogForAssignUser);
					dismissAlertDialog();
					dismissProgressDialog(progressDialog);
					if (BF1000ScaleService.receivedDatabaseChangedIncrement != Constants.currentBF1000User
							.getDatabaseChangeIncrement()) {
						isUpdateScaleData = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);

						View dialogLayout = activity.getLayoutInflater()
								.inflate(R.layout.alert_scale_update_data, null);
						builder.setView(dialogLayout);

						HMTextView updateToApp = (HMTextView) dialogLayout
								.findViewById(R.id.update_app);

						HMTextView updateToScale = (HMTextView) dialogLayout
								.findViewById(R.id.update_scale);

						HMTextView cancel = (HMTextView) dialogLayout
								.findViewById(R.id.cancel);

						alertDialog = builder.create();

						show(TAG, alertDialog);

						updateToApp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = false;
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);

								Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
								bf1000Service.putExtra("readUserData", true);
								activity.startService(bf1000Service);
							}
						});

						updateToScale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = true;

								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);
								Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
								bf1000Service.putExtra("readUserData", true);
								activity.startService(bf1000Service);
							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// As for the BF105, cancelling also writes the target weight.
								dismissAlertDialog();
								activity.writeTargetWeightBF105OrBF1000(activity,
										"BF1000");
							}
						});

					} else {

						// On a match, the target weight is written before the dialogs are closed.
						activity.writeTargetWeightBF105OrBF1000(activity,
								"BF1000");
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					}

				} else {
					log.debug(TAG + " => Constants.currentBF1000User => " + Constants.currentBF1000User);
					App.debug(TAG + " => Constants.currentBF1000User => "
							+ Constants.currentBF1000User);
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

				}
			} else if ("RECEIVED_BF1000DateOfBirth"
					.equalsIgnoreCase(action)) {

				App.debug("RECEIVED_BF1000DateOfBirth",
						"RECEIVED_BF1000DateOfBirth => "
								+ BF1000ScaleService.receivedDateOfBirth);
				App.debug("App_DateOfBirth", Constants.DOB);

				// The time of day prints as the literal midnight text.
				SimpleDateFormat mSDFBase = new SimpleDateFormat(
						"yyyy-MM-dd'T'00:00:00.000");

				if (BF1000ScaleService.receivedDateOfBirth != null) {
					dateOfBirth = mSDFBase.format(BF1000ScaleService.receivedDateOfBirth);
				}

				App.debug("RECEIVED_DateOfBirth", dateOfBirth);

			} else if ("RECEIVED_BF1000Height"
					.equalsIgnoreCase(action)) {
				App.debug("RECEIVED_BF1000Height",
						"RECEIVED_BF1000Height => "
								+ BF1000ScaleService.receivedHeight);
				App.debug("App_Height", Constants.HeightCM + "");

				height = BF1000ScaleService.receivedHeight;

			} else if ("RECEIVED_BF1000ActivityLevel"
					.equalsIgnoreCase(action)) {

				App.debug("RECEIVED_BF1000ActivityLevel",
						"RECEIVED_BF1000ActivityLevel => "
								+ BF1000ScaleService.receivedActivityLevel);
				// The same three-way sync decision as for the BF600 applies here.
				ActivityLevel = BF1000ScaleService.receivedActivityLevel;

				if (isUpdateScaleData && !isUpdateActivityData) {
					isUpdateActivityData = true;
					Intent bf1000Service = new Intent(activity, BF1000ScaleService.class);
					bf1000Service.putExtra("updateScaleUserData", true);
					bf1000Service.putExtra("ActivityLevel", BF1000ScaleService.receivedActivityLevel);
					App.debug("Constants.DOB", "Constants.DOB => "
							+ Constants.DOB);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					try {
						Date date = sdf.parse(Constants.DOB);

						bf1000Service.putExtra("Year",
								new SimpleDateFormat("yyyy").format(date));
						bf1000Service.putExtra("Month",
								new SimpleDateFormat("MM").format(date));
						bf1000Service.putExtra("Day",
								new SimpleDateFormat("dd").format(date));

						// App gender 1 is sent as 0 and anything else as 1.
						if (Constants.Gender == 1) {

							bf1000Service.putExtra("Gender", 0);
						} else {
							bf1000Service.putExtra("Gender", 1);
						}
					} catch (Exception e) {
						log.error(TAG + " BroadcastReceiver:onReceive:4 updateScaleUserData BF1000", e);
						App.error(TAG,
								"BroadcastReceiver:onReceive:4 updateScaleUserData BF1000", e);
					}
					bf1000Service.putExtra("Height", Constants.HeightCM);

					if (Constants.currentBF1000User == null) {
						log.error("BF1000ScaleService.RECEIVED_BF1000ActivityLevel Constants.currentBF1000User is null");
					}
					// With no BF1000 user, the increment sent is 0.
					int changedIncrement = (Constants.currentBF1000User != null ? Constants.currentBF1000User
							.getDatabaseChangeIncrement() : 0);
					bf1000Service.putExtra("DatabaseChangeIncrement", changedIncrement);
					activity.startService(bf1000Service);

				} else if (!isUpdateScaleData && !isUpdateActivityData) {

					try {
						// Scale values are copied into Constants before updateProfileSettings
						// runs.
						Constants.DOB = dateOfBirth;
						Constants.HeightCM = height;
						Constants.Gender = gender;
						updateProfileSettings();

						mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);
						Constants.BF1000DeviceConfiguration = mDeviceDataHelper
								.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());

						if (Constants.currentBF1000User != null) {
							App.debug("updateDeviceClientDetails", "ScaleReconnectAdded : updateDeviceClientDetails => "
									+ Constants.currentBF1000User.getId());
							Constants.currentBF1000User.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());

							Constants.currentBF1000User.setDob(Constants.DOB);
							Constants.currentBF1000User.setHeight(Constants.HeightCM);
							Constants.currentBF1000User.setGender(Constants.Gender);
							Constants.currentBF1000User.setActivityLevel(ActivityLevel);

							Constants.currentBF1000User
									.setDatabaseChangeIncrement((int) BF1000ScaleService.receivedDatabaseChangedIncrement);

							mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
						} else{
							log.error(TAG, "Update Application Data Constants.currentBF1000User is null");
						}
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();
						// The target weight is written only after the app-side update finished
						// without an exception.
						activity.writeTargetWeightBF105OrBF1000(activity,
								"BF1000");

					} catch (Exception e) {
						log.error(TAG, "BroadcastReceiver:onReceive:5", e);
						App.error("BroadcastReceiver:onReceive:5", e);
					}
				} else if (isUpdateActivityData) {
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

					Constants.BF1000DeviceConfiguration = mDeviceDataHelper
							.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());

					if (Constants.currentBF1000User != null) {
						Constants.currentBF1000User.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
						// The stored increment is the scale's value plus one.
						Constants.currentBF1000User
								.setDatabaseChangeIncrement((int) BF1000ScaleService.receivedDatabaseChangedIncrement + 1);
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
					} else{
						log.error(TAG, "isUpdateActivityData Constants.currentBF1000User is null");
					}
				}

			} else if ("RECEIVED_BF1000Gender"
					.equalsIgnoreCase(action)) {
				App.debug("RECEIVED_BF1000Gender",
						"RECEIVED_BF1000Gender => "
								+ BF1000ScaleService.receivedGender);
				App.debug("App_Gender", Constants.Gender + "");

				// Scale gender 0 becomes 1; anything else becomes 2.
				if (BF1000ScaleService.receivedGender == 0) {

					gender = 1;

				} else {

					gender = 2;

				}
				App.debug("RECEIVED_Gender", gender + "");

			} else if ("BF1000GATT_DISCONNECTED"
					.equalsIgnoreCase(action)) {
				// A BF1000 GATT disconnect only posts the status.
				App.debug("ScaleReconnect",
						"Scalereconnect => ScaleConnectionStatus GATT DIsconnect");
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("ScaleReconnectAddedScale",
						"ScaleReconnectAddedScale : GATT_DISCONNECTED called");
				log.debug(TAG + " : BF1000GATT_DISCONNECTED called");
			} else if ("RECEIVED_BF1000TargetWeight"
					.equalsIgnoreCase(action)) {
				App.debug(TAG,
						"RECEIVED_BF1000TargetWeight : ");

				log.debug(TAG + " : =>  RECEIVED_BF1000TargetWeight : responseValue => ");
				try {
					// A missing extra gives 0, which counts as a mismatch when a goal is active.
					targetWeightScale = intent.getIntExtra("ResponseValue", 0);
					GoalSettings goalSettingsData = GoalSettingsDataHelper
							.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());

					if (goalSettingsData != null && !TextUtils.isEmpty(goalSettingsData.getGoal())
							&& goalSettingsData.getGoal().length() > 1
							&& TextUtils.isEmpty(goalSettingsData.getEndDate())
							&& goalSettingsData.getStatus() == 1) {
						JSONObject jsonObject = new JSONObject(goalSettingsData.getGoal());
						// The goal weight is truncated, so "72.9" is compared as 72.
						targetWeightApp = (int) Float.parseFloat(jsonObject.getString("WeightKG"));

						if (targetWeightScale == 0 || targetWeightApp != targetWeightScale) {
							((DashboardActivity) activity).openTargetMistmatchDialog("BF1000");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/* BF1000 Scale Response Ends */

			/* SRBF1 Scale Response Starts */
			else if ("RECEIVED_BleSRBF1Found"
					.equalsIgnoreCase(action)) {

				// The search dialog becomes cancelable once the SRBF1 is found.
				utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ",
						"onSRBF1ScaleFound", 0);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.setMessage(getResources().getString(
							R.string.DeviceIntegration_Connecting));
					searchingForScaleDialog.setCancelable(true);
				}
			} else if ("RECEIVED_SRBF1BleConnected".equalsIgnoreCase(action)) {
				log.debug(TAG + " : =>  RECEIVED_SRBF1BleConnected : " + new Date().toString());
				App.debug(TAG + " : =>  RECEIVED_SRBF1BleConnected : " + new Date().toString());
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
				BleApi.getNotificationInstance().post(mBleStatus);


				App.debug("BleConnected",
						"BleConnected =>  Broadcast received + Constants.currentSRBF1User.getUserIndex() => "
								+ (Constants.currentSRBF1User != null ? Constants.currentSRBF1User
								.getUserIndex() : " currentBF850User is null"));
				isScaleConnected = true;
				ll_bf600settings.setVisibility(View.VISIBLE);

			} else if ("RECEIVED_SRBF1AllowedToWriteDateTime"
					.equalsIgnoreCase(action)) {

				// A date/time write is requested only when an SRBF1 user exists.
				if (Constants.currentSRBF1User != null) {
					Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
					srbf1Service.putExtra("writeDateTime", true);

					BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();

					activity.startService(srbf1Service);
				}
			} else if ("RECEIVED_SRBF1UserList".equalsIgnoreCase(action)) {
				// 1 reads the list, 2 prompts to re-create the user, other values are ignored.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				if (responseValue == 1) {
					ArrayList<byte[]> receivedUserList = SRBF1ScaleService.receivedUserList;
					ArrayList<Integer> UserIndexList = new ArrayList<Integer>();
					if (receivedUserList != null && receivedUserList.size() > 0) {
						for (int i = 0; i < receivedUserList.size(); i++) {
							byte[] b = receivedUserList.get(i);
							// Byte 1 is taken unsigned.
							UserIndexList.add((int) (b[1] & 0xFF));
						}

						if (Constants.currentSRBF1User != null) {
							if (UserIndexList.contains(Constants.currentSRBF1User.getUserIndex())) {

								App.debug("Constants.currentSRBF1User.getUserIndex()",
										"Constants.currentSRBF1User.getUserIndex() => "
												+ Constants.currentSRBF1User.getUserIndex());

								Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
								srbf1Service.putExtra("ReconnectService", true);
								srbf1Service.putExtra("UserIndex", Constants.currentSRBF1User.getUserIndex());
								srbf1Service.putExtra("ConsentCode", Constants.currentSRBF1User.getConsentCode());

								activity.startService(srbf1Service);
							} else {
								showReCreateUserPopupSRBF1();
							}
						}
					} else {
						showReCreateUserPopupSRBF1();
					}

				} else if (responseValue == 2) {
					showReCreateUserPopupSRBF1();
				}

			} else if ("RECEIVED_SRBF1ScaleSetting".equalsIgnoreCase(action)) {
				receiveScaleSetting();

			} else if ("RECEIVED_SRBF1ReferWeightBf".equalsIgnoreCase(action)) {
				receiveReferWeightBf();

			} else if ("RECEIVED_SRBF1BatteryLevel".equalsIgnoreCase(action)) {
				receiveBatteryLevel();

			} else if ("RECEIVED_SRBF1HardwareRevisionString".equalsIgnoreCase(action)) {
				receiveHardwareRevisionString();

			} else if ("RECEIVED_SRBF1FirmwareRevisionString".equalsIgnoreCase(action)) {
				receiveFirmwareRevisionString();

			} else if ("RECEIVED_SRBF1SoftwareRevisionString"
					.equalsIgnoreCase(action)) {
				receiveSoftwareRevisionString();

			} else if ("RECEIVED_SRBF1UcpConsentCodeResponse"
					.equalsIgnoreCase(action)) {
				// 1 is success and 5 is not authorized; other values are only logged.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				log.debug(TAG + " : =>  RECEIVED_SRBF1UcpConsentCodeResponse : ResponseValue => "
						+ responseValue);
				App.debug("ResponseValue", "Reconnect ResponseValue => " + responseValue);

				if (responseValue == 1) {
					if (Constants.currentSRBF1User != null) {
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
					}

					Constants.isSRBF1UserControlPointSuccess = true;
					ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
					BleApi.getNotificationInstance().post(mBleStatus);

					if (progressDialog != null && progressDialog.isShowing()) {
						Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
						srbf1Service.putExtra("ReadDbInc", true);
						activity.startService(srbf1Service);
						dismiss(TAG, progressDialog);
					}
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
						srbf1Service.putExtra("ReadDbInc", true);
						activity.startService(srbf1Service);
						dismiss(TAG, searchingForScaleDialog);
					}

				} else if (responseValue == 5) {

					App.debug("UserNotAuthorized", "UserNotAuthorized");
					log.debug(TAG + " : =>  RECEIVED_SRBF1UcpConsentCodeResponse : User Not Authorized : ResponseValue => " + responseValue);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
					builder.setView(dialogLayout);

					HMEditText et_PIN = (HMEditText) dialogLayout.findViewById(R.id.et_PIN);
					HMTextView tvOK = (HMTextView) dialogLayout.findViewById(R.id.tvOK);
					HMTextView Remove = (HMTextView) dialogLayout.findViewById(R.id.Remove);
					HMTextView tvRemove = (HMTextView) dialogLayout.findViewById(R.id.tvRemove);

					alertDialog = builder.create();
					alertDialog.setCancelable(false);
					show(TAG, alertDialog);

					// The user index shows with a leading "0".
					if (Constants.currentSRBF1User != null) {
						Remove.setText(getResources().getString(R.string.BF600_wrong_consentcodemessage1) + "0"
								+ Constants.currentSRBF1User.getUserIndex() + getResources().getString(R.string.BF600_wrong_consentcodemessage2));
					}

					tvOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// With no SRBF1 user, the PIN is still sent, with user index 0.
							isUpdateScaleData = true;
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle("");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
							}
							if (et_PIN.getText() != null && !et_PIN.getText().toString().equals("")) {
								show(TAG, progressDialog);

								int userConsentCode = Integer.parseInt(et_PIN.getText().toString());
								if (Constants.currentSRBF1User != null) {
									Constants.currentSRBF1User.setConsentCode(userConsentCode);
								} else {
									log.error(TAG,
											"responseValue=5 dialog tvOk click Constants.currentSRBF1User is null");
								}
								Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
								srbf1Service.putExtra("CheckUserPIN", true);
								srbf1Service.putExtra("UserIndex",
										Constants.currentSRBF1User != null ? Constants.currentSRBF1User
												.getUserIndex() : 0);
								srbf1Service.putExtra("ConsentCode", userConsentCode);
								activity.startService(srbf1Service);
							} else {

								log.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());
								App.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());

								EnterPinDialog();

							}

						}
					});

					tvRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The relationship is re-read from the database before the soft
							// delete.
							Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
									Enumeration.Device.SRBF1.getValue());

							App.debug("Constants.SRBF1DeviceConfiguration", "Constants.SRBF1DeviceConfiguration => " + Constants.SRBF1DeviceConfiguration);

							if (Constants.SRBF1DeviceConfiguration != null) {

								Constants.SRBF1DeviceConfiguration.setTrusted(false);
								Constants.SRBF1DeviceConfiguration.setIsDeleted(true);

								mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);

								if (Constants.currentSRBF1User != null) {
									Constants.currentSRBF1User.setDeleted(true);
									mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
								}

								Constants.SRBF1DeviceConfiguration = null;
								Constants.currentSRBF1User = null;
							}

							// The SRBF1 preferences are cleared whether or not a relationship row
							// was found.
							sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
							sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false)
									.commit();

							App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");

							if (alertDialog != null) {
								dismiss(TAG, alertDialog);
							}
							Intent resrbf1Service = new Intent(activity, SRBF1ScaleService.class);
							resrbf1Service.putExtra("RemoveAndDisconnect", true);
							activity.startService(resrbf1Service);

						}
					});
				}
			} else if ("RECEIVED_SRBF1UcpDeleteUserResponse"
					.equalsIgnoreCase(action)) {

				// The delete-user response disconnects, clears the SRBF1 connection flag and
				// returns to the cockpit.
				isFirstTime = false;

				App
						.debug("RECEIVED_UcpDeleteUserResponse",
								"RECEIVED_UcpDeleteUserResponse => Success");

				App.debug("Disconnect Called",
						"Disconnect Callled Scale reconnect");
				log.debug(TAG + "RECEIVED_SRBF1UcpDeleteUserResponse");
				Intent bf1000Service = new Intent(activity, SRBF1ScaleService.class);
				bf1000Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(bf1000Service);

				dismissAlertDialog();

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusSRBF1", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);

			} else if ("RECEIVED_SRBF1BLEDisconnected"
					.equalsIgnoreCase(action)) {
				// An SRBF1 BLE disconnect returns to the cockpit.
				isDisconnected = true;
				App.debug("Scalereconnect",
						"ScaleReconnect => ScaleConnectionStatus Ble Disconnect");

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusSRBF1", false);
					editor.commit();
				}
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			} else if ("RECEIVED_SRBF1DatabaseChangedIncrement"
					.equalsIgnoreCase(action)) {
				// Negative increments are compared as they are for the SRBF1.
				if (Constants.currentSRBF1User != null) {
					App.debug(
							"RECEIVED_SRBF1DatabaseChangedIncrement",
							"RECEIVED_SRBF1DatabaseChangedIncrement => " + SRBF1ScaleService.receivedDatabaseChangedIncrement);
					App.debug("getDatabaseChangeIncrement()",
							"getDatabaseChangeIncrement() => " + Constants.currentSRBF1User.getDatabaseChangeIncrement());
					log.debug(TAG + " SRBF1 RECEIVED_DatabaseChangedIncrement => " + SRBF1ScaleService.receivedDatabaseChangedIncrement);
					App.debug(TAG + " SRBF1 getDatabaseChangeIncrement() => "
							+ Constants.currentSRBF1User.getDatabaseChangeIncrement());
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						dismiss(TAG, searchingForScaleDialog);
					}

					dismissProgressDialog(mProgressDialogForAssignUser);

					dismissAlertDialog();
					dismissProgressDialog(progressDialog);
					if (SRBF1ScaleService.receivedDatabaseChangedIncrement != Constants.currentSRBF1User
							.getDatabaseChangeIncrement()) {
						isUpdateScaleData = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);

						View dialogLayout = activity.getLayoutInflater()
								.inflate(R.layout.alert_scale_update_data, null);
						builder.setView(dialogLayout);

						HMTextView updateToApp = (HMTextView) dialogLayout
								.findViewById(R.id.update_app);

						HMTextView updateToScale = (HMTextView) dialogLayout
								.findViewById(R.id.update_scale);

						HMTextView cancel = (HMTextView) dialogLayout
								.findViewById(R.id.cancel);

						alertDialog = builder.create();

						show(TAG, alertDialog);

						updateToApp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = false;
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);
								Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
								srbf1Service.putExtra("readUserData", true);
								activity.startService(srbf1Service);
							}
						});

						updateToScale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = true;

								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);

								Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
								srbf1Service.putExtra("readUserData", true);
								activity.startService(srbf1Service);
							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Cancel only closes the dialog.
								dismissAlertDialog();
							}
						});

					} else {

						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					}

				} else {
					log.debug(TAG + " => Constants.currentSRBF1User => " + Constants.currentSRBF1User);
					App.debug(TAG + " => Constants.currentSRBF1User => "
							+ Constants.currentSRBF1User);
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

				}
			} else if ("RECEIVED_SRBF1DateOfBirth"
					.equalsIgnoreCase(action)) {

				App.debug("RECEIVED_DateOfBirth",
						"RECEIVED_DateOfBirth => " + SRBF1ScaleService.receivedDateOfBirth);
				App.debug("App_DateOfBirth", Constants.DOB);

				SimpleDateFormat mSDFBase = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");

				// Without braces, only the assignment on the next line depends on the null check.
				if (SRBF1ScaleService.receivedDateOfBirth != null)
					dateOfBirth = mSDFBase
							.format(SRBF1ScaleService.receivedDateOfBirth);

				App.debug("RECEIVED_DateOfBirth", dateOfBirth);

			} else if ("RECEIVED_SRBF1Height"
					.equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Height",
						"RECEIVED_Height => " + SRBF1ScaleService.receivedHeight);
				App.debug("App_Height", Constants.HeightCM + "");

				height = SRBF1ScaleService.receivedHeight;

			} else if ("RECEIVED_SRBF1ActivityLevel"
					.equalsIgnoreCase(action)) {

				App.debug("RECEIVED_ActivityLevel",
						"RECEIVED_ActivityLevel => " + SRBF1ScaleService.receivedActivityLevel);
				// The same three-way sync decision as for the BF600 applies here.
				ActivityLevel = SRBF1ScaleService.receivedActivityLevel;

				if (isUpdateScaleData && !isUpdateActivityData) {
					isUpdateActivityData = true;
					Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
					srbf1Service.putExtra("updateScaleUserData", true);
					srbf1Service.putExtra("ActivityLevel", SRBF1ScaleService.receivedActivityLevel);
					App.debug("Constants.DOB", "Constants.DOB => "
							+ Constants.DOB);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					try {
						Date date = sdf.parse(Constants.DOB);

						srbf1Service.putExtra("Year",new SimpleDateFormat("yyyy").format(date));
						srbf1Service.putExtra("Month",new SimpleDateFormat("MM").format(date));
						srbf1Service.putExtra("Day",new SimpleDateFormat("dd").format(date));

						// App gender 1 is sent as 0 and anything else as 1.
						if (Constants.Gender == 1) {

							srbf1Service.putExtra("Gender", 0);
						} else {
							srbf1Service.putExtra("Gender", 1);
						}
					} catch (Exception e) {
						log.error(TAG + " BroadcastReceiver:onReceive:6 updateScaleUserData SRBF1", e);
						App.error(TAG,
								"BroadcastReceiver:onReceive:6 updateScaleUserData SRBF1", e);
					}
					srbf1Service.putExtra("Height", Constants.HeightCM);
					if (Constants.currentSRBF1User == null) {
						log.error("SRBF1ScaleService.RECEIVED_SRBF1ActivityLevel Constants.currentSRBF1User is null");
					}
					// With no SRBF1 user, the increment sent is 0.
					int changedIncrement = (Constants.currentSRBF1User != null ? Constants.currentSRBF1User
							.getDatabaseChangeIncrement() : 0);
					srbf1Service.putExtra("DatabaseChangeIncrement", changedIncrement);

					activity.startService(srbf1Service);

				} else if (!isUpdateScaleData && !isUpdateActivityData) {

					try {
						// Scale values are copied into Constants before updateProfileSettings
						// runs.
						Constants.DOB = dateOfBirth;
						Constants.HeightCM = height;
						Constants.Gender = gender;
						updateProfileSettings();

						mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);
						Constants.SRBF1DeviceConfiguration = mDeviceDataHelper
								.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());

						if (Constants.currentSRBF1User != null) {
							App.debug("updateDeviceClientDetails",
									"ScaleReconnectAdded : updateDeviceClientDetails => "
											+ Constants.currentSRBF1User.getId());
							Constants.currentSRBF1User.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());

							Constants.currentSRBF1User.setDob(Constants.DOB);
							Constants.currentSRBF1User.setHeight(Constants.HeightCM);
							Constants.currentSRBF1User.setGender(Constants.Gender);
							Constants.currentSRBF1User.setActivityLevel(ActivityLevel);

							Constants.currentSRBF1User
									.setDatabaseChangeIncrement((int) SRBF1ScaleService.receivedDatabaseChangedIncrement);

							mDeviceDataHelper
									.updateDeviceClientDetails(Constants.currentSRBF1User);
						} else{
							log.error(TAG, "Update Application Data Constants.currentSRBF1User is null");
						}
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					} catch (Exception e) {
						log.error(TAG, "BroadcastReceiver:onReceive:7", e);
						App.error("BroadcastReceiver:onReceive:7", e);
					}
				} else if (isUpdateActivityData) {
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

					Constants.SRBF1DeviceConfiguration = mDeviceDataHelper
							.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());

					if (Constants.currentSRBF1User != null) {
						Constants.currentSRBF1User.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
						// The stored increment is the scale's value plus one.
						Constants.currentSRBF1User
								.setDatabaseChangeIncrement((int) SRBF1ScaleService.receivedDatabaseChangedIncrement+1);
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
					}else{
						log.error(TAG, "isUpdateActivityData Constants.currentSRBF1User is null");
					}
				}

			} else if ("RECEIVED_SRBF1Gender"
					.equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Gender",
						"RECEIVED_Gender => "
								+ SRBF1ScaleService.receivedGender);
				App.debug("App_Gender", Constants.Gender + "");

				// Scale gender 0 becomes 1; anything else becomes 2.
				if (SRBF1ScaleService.receivedGender == 0) {

					gender = 1;

				} else {

					gender = 2;

				}
				App.debug("RECEIVED_Gender", gender + "");

			} else if ("GATT_SRBF1DISCONNECTED"
					.equalsIgnoreCase(action)) {
				// An SRBF1 GATT disconnect only posts the status.
				App.debug("ScaleReconnect",
						"Scalereconnect => ScaleConnectionStatus GATT DIsconnect");
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("ScaleReconnectAddedScale",
						"ScaleReconnectAddedScale : GATT_DISCONNECTED called");
				log.debug(TAG + " : GATT_DISCONNECTED called");
				App.debug(TAG + " : GATT_DISCONNECTED called");
			}
			/* SRBF1 Scale Response Ends */

			/* SRBF788 Scale Response Starts */

			if ("RECEIVED_SRBF788_BleSRBF788Found"
					.equalsIgnoreCase(action)) {

				// The search dialog becomes cancelable once the SRBF788 is found.
				utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onSRBF788ScaleFound", 0);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
					searchingForScaleDialog.setCancelable(true);
				}
			} else if ("RECEIVED_SRBF788_BleConnected".equalsIgnoreCase(action)) {
				log.debug(TAG + " : =>  RECEIVED_BleConnected : " + new Date().toString());
				App.debug(TAG + " : =>  RECEIVED_BleConnected : " + new Date().toString());
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("BleConnected", "BleConnected =>  Broadcast received + Constants.currentSRBF788User.getUserIndex() => " + (Constants.currentSRBF788User != null ? Constants.currentSRBF788User.getUserIndex() : " currentSRBF788User is null"));
				isScaleConnected = true;
				ll_bf600settings.setVisibility(View.VISIBLE);

			} else if ("RECEIVED_SRBF788_AllowedToWriteDateTime".equalsIgnoreCase(action)) {

				// A date/time write is requested only when an SRBF788 user exists.
				if (Constants.currentSRBF788User != null) {
					Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
					srbf788Service.putExtra("writeDateTime", true);

					BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();

					activity.startService(srbf788Service);
				}

			} else if ("RECEIVED_SRBF788_UserList".equalsIgnoreCase(action)) {
				// 1 reads the list, 2 prompts to re-create the user, other values are ignored.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				if (responseValue == 1) {
					ArrayList<byte[]> receivedUserList = SRBF788ScaleService.receivedUserList;
					ArrayList<Integer> UserIndexList = new ArrayList<Integer>();
					if (receivedUserList != null && receivedUserList.size() > 0) {
						for (int i = 0; i < receivedUserList.size(); i++) {
							byte[] b = receivedUserList.get(i);
							// Byte 1 is taken unsigned.
							UserIndexList.add((int) (b[1] & 0xFF));
						}

						if (Constants.currentSRBF788User != null) {
							if (UserIndexList.contains(Constants.currentSRBF788User.getUserIndex())) {
								App.debug("Constants.currentSRBF788User.getUserIndex()",
										"Constants.currentSRBF788User.getUserIndex() => "
												+ Constants.currentSRBF788User.getUserIndex());
								Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
								srbf788Service.putExtra("ReconnectService", true);
								srbf788Service.putExtra("UserIndex", Constants.currentSRBF788User.getUserIndex());
								srbf788Service.putExtra("ConsentCode", Constants.currentSRBF788User.getConsentCode());

								activity.startService(srbf788Service);
							} else {
								showReCreateUserPopupSRBF788();
							}
						}
					} else {
						showReCreateUserPopupSRBF788();
					}

				} else if (responseValue == 2) {
					showReCreateUserPopupSRBF788();
				}

			} else if ("RECEIVED_SRBF788_ScaleSetting".equalsIgnoreCase(action)) {
				receiveScaleSetting();

			} else if ("RECEIVED_SRBF788_ReferWeightBf".equalsIgnoreCase(action)) {
				receiveReferWeightBf();

			} else if ("RECEIVED_SRBF788_BatteryLevel".equalsIgnoreCase(action)) {
				receiveBatteryLevel();

			} else if ("RECEIVED_SRBF788_HardwareRevisionString".equalsIgnoreCase(action)) {
				receiveHardwareRevisionString();

			} else if ("RECEIVED_SRBF788_FirmwareRevisionString".equalsIgnoreCase(action)) {
				receiveFirmwareRevisionString();

			} else if ("RECEIVED_SRBF788_SoftwareRevisionString".equalsIgnoreCase(action)) {
				receiveSoftwareRevisionString();

			} else if ("RECEIVED_SRBF788_UcpConsentCodeResponse".equalsIgnoreCase(action)) {
				// 1 is success and 5 is not authorized; other values are only logged.
				int responseValue = intent.getIntExtra("ResponseValue", -1);
				log.debug(TAG + " : =>  RECEIVED_UcpConsentCodeResponse : ResponseValue => "
						+ responseValue);
				App.debug("ResponseValue", "Reconnect ResponseValue => " + responseValue);

				if (responseValue == 1) {
					if (Constants.currentSRBF788User != null) {
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
					}

					Constants.isSRBF788UserControlPointSuccess = true;
					ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(true);
					BleApi.getNotificationInstance().post(mBleStatus);

					if (progressDialog != null && progressDialog.isShowing()) {
						Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
						srbf788Service.putExtra("ReadDbInc", true);
						activity.startService(srbf788Service);
						dismiss(TAG, progressDialog);
					}
					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
						srbf788Service.putExtra("ReadDbInc", true);
						activity.startService(srbf788Service);
						dismiss(TAG, searchingForScaleDialog);
					}
				} else if (responseValue == 5) {

					App.debug("UserNotAuthorized", "UserNotAuthorized");
					log.debug(TAG + " : =>  RECEIVED_UcpConsentCodeResponse : User Not Authorized : ResponseValue => " + responseValue);

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
					builder.setView(dialogLayout);

					HMEditText et_PIN = (HMEditText) dialogLayout.findViewById(R.id.et_PIN);
					HMTextView tvOK = (HMTextView) dialogLayout.findViewById(R.id.tvOK);
					HMTextView Remove = (HMTextView) dialogLayout.findViewById(R.id.Remove);
					HMTextView tvRemove = (HMTextView) dialogLayout.findViewById(R.id.tvRemove);

					// Only the SRBF788 path closes the previous static dialog before replacing the
					// reference.
					dismissAlertDialog();

					alertDialog = builder.create();
					alertDialog.setCancelable(false);
					show(TAG, alertDialog);

					// The user index shows with a leading "0".
					if (Constants.currentSRBF788User != null) {
						Remove.setText(getResources().getString(R.string.BF600_wrong_consentcodemessage1) + "0"
								+ Constants.currentSRBF788User.getUserIndex() + getResources().getString(R.string.BF600_wrong_consentcodemessage2));
					}

					tvOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// With no SRBF788 user the click returns before any flag changes, as
							// in the BF600 path.
							if (Constants.currentSRBF788User == null) {
								log.debug(TAG + "_mGattUpdateReceiver_responseValue:5, Constants.currentSRBF788User is null");
								return;
							}
							isUpdateScaleData = true;
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setTitle("");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
							}
							if (et_PIN.getText() != null && !et_PIN.getText().toString().equals("")) {
								show(TAG, progressDialog);

								// The PIN is parsed as a decimal int, so "0042" becomes 42.
								int userConsentCode = Integer.parseInt(et_PIN.getText().toString());
								Constants.currentSRBF788User.setConsentCode(userConsentCode);

								Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
								srbf788Service.putExtra("CheckUserPIN", true);
								srbf788Service.putExtra("UserIndex", Constants.currentSRBF788User.getUserIndex());
								srbf788Service.putExtra("ConsentCode", userConsentCode);
								activity.startService(srbf788Service);
							} else {

								log.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());
								App.debug(TAG + " Edittext PIN value : " + et_PIN.getText().toString());

								EnterPinDialog();

							}

						}
					});

					tvRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The relationship is re-read from the database before the soft
							// delete.
							Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
									Enumeration.Device.SRBF788.getValue());

							App.debug("Constants.SRBF788DeviceConfiguration", "Constants.SRBF788DeviceConfiguration => " + Constants.SRBF788DeviceConfiguration);

							if (Constants.SRBF788DeviceConfiguration != null) {

								Constants.SRBF788DeviceConfiguration.setTrusted(false);
								Constants.SRBF788DeviceConfiguration.setIsDeleted(true);

								mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);

								if (Constants.currentSRBF788User != null) {
									Constants.currentSRBF788User.setDeleted(true);
									mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
								}

								Constants.SRBF788DeviceConfiguration = null;
								Constants.currentSRBF788User = null;

							}

							// The SRBF788 preferences are cleared whether or not a relationship
							// row was found.
							sharedPreferences.edit().putString("SRBF788MACAddress", null).commit();
							sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false)
									.commit();

							App.debug("Disconnect Called", "SRBF788Scale reconnect Disconnect Callled");

							if (alertDialog != null) {
								dismiss(TAG, alertDialog);
							}

							Intent resrbf788Service = new Intent(activity, SRBF788ScaleService.class);
							resrbf788Service.putExtra("RemoveAndDisconnect", true);
							activity.startService(resrbf788Service);

						}
					});
				}

			} else if ("RECEIVED_SRBF788_UcpDeleteUserResponse".equalsIgnoreCase(action)) {

				// The delete-user response disconnects, clears the SRBF788 connection flag and
				// returns to the cockpit.
				isFirstTime = false;

				App.debug("RECEIVED_UcpDeleteUserResponse", "RECEIVED_UcpDeleteUserResponse => Success");

				App.debug("Disconnect Called", "Disconnect Callled Scale reconnect");
				log.debug(TAG + "Disconnect Callled Scale reconnect");
				Intent resrbf788Service = new Intent(activity, SRBF788ScaleService.class);
				resrbf788Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(resrbf788Service);

				dismissAlertDialog();
				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusSRBF788", false);
					editor.commit();
				}

				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
				Constants.isGotoScale = true;

				openCockPitScreen(activity);

			} else if ("RECEIVED_SRBF788_BLEDisconnected".equalsIgnoreCase(action)) {
				// An SRBF788 BLE disconnect only records the status; GATT_SRBF788_DISCONNECTED is
				// what returns to the cockpit.
				isDisconnected = true;
				App.debug("Scalereconnect", "ScaleReconnect => ScaleConnectionStatus Ble Disconnect");

				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusSRBF788", false);
					editor.commit();
				}

				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);
			} else if ("RECEIVED_SRBF788_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
				if (Constants.currentSRBF788User != null) {
					App.debug("RECEIVED_DatabaseChangedIncrement", "RECEIVED_DatabaseChangedIncrement => " + SRBF788ScaleService.receivedDatabaseChangedIncrement);
					App.debug("getDatabaseChangeIncrement()",
							"getDatabaseChangeIncrement() => " + Constants.currentSRBF788User.getDatabaseChangeIncrement());
					log.debug(TAG + " RECEIVED_DatabaseChangedIncrement => " + SRBF788ScaleService.receivedDatabaseChangedIncrement);
					App.debug(TAG + " getDatabaseChangeIncrement() => "
							+ Constants.currentSRBF788User.getDatabaseChangeIncrement());

					// A negative increment is replaced by the app's value, so it compares as a
					// match.
					if (SRBF788ScaleService.receivedDatabaseChangedIncrement < 0) {
						SRBF788ScaleService.receivedDatabaseChangedIncrement = Constants.currentSRBF788User.getDatabaseChangeIncrement();
					}

					if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
						dismiss(TAG, searchingForScaleDialog);
					}

					dismissProgressDialog(mProgressDialogForAssignUser);
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();
					// A mismatch asks which side to keep; a match closes the dialogs.
					if (SRBF788ScaleService.receivedDatabaseChangedIncrement != Constants.currentSRBF788User
							.getDatabaseChangeIncrement()) {
						isUpdateScaleData = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);

						View dialogLayout = activity.getLayoutInflater()
								.inflate(R.layout.alert_scale_update_data, null);
						builder.setView(dialogLayout);

						HMTextView updateToApp = (HMTextView) dialogLayout
								.findViewById(R.id.update_app);

						HMTextView updateToScale = (HMTextView) dialogLayout
								.findViewById(R.id.update_scale);

						HMTextView cancel = (HMTextView) dialogLayout
								.findViewById(R.id.cancel);

						alertDialog = builder.create();

						show(TAG, alertDialog);

						updateToApp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isUpdateScaleData = false;
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);

								Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
								srbf788Service.putExtra("readUserData", true);
								activity.startService(srbf788Service);
							}
						});

						updateToScale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// true makes the next ActivityLevel write app data to the SRBF788.
								isUpdateScaleData = true;

								if (progressDialog == null) {
									progressDialog = new ProgressDialog(
											activity);
									progressDialog.setTitle("");
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog
											.setMessage(getResources()
													.getString(
															R.string.SettingExportFragment_dialog_desc));
								}
								show(TAG,
										progressDialog);
								Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
								srbf788Service.putExtra("readUserData", true);
								activity.startService(srbf788Service);

							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Cancel only closes the dialog.
								dismissAlertDialog();
							}
						});

					} else {
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					}

				} else {
					log.debug(TAG + " => Constants.currentSRBF788User => "
							+ Constants.currentSRBF788User);
					App.debug(TAG + " => Constants.currentSRBF788User => "
							+ Constants.currentSRBF788User);
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

				}
			} else if ("RECEIVED_SRBF788_DateOfBirth"
					.equalsIgnoreCase(action)) {

				App.debug("RECEIVED_DateOfBirth", "RECEIVED_DateOfBirth => " + SRBF788ScaleService.receivedDateOfBirth);
				App.debug("App_DateOfBirth", Constants.DOB);

				// The time of day prints as the literal midnight text.
				SimpleDateFormat mSDFBase = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");

				if (SRBF788ScaleService.receivedDateOfBirth != null) {

					dateOfBirth = mSDFBase.format(SRBF788ScaleService.receivedDateOfBirth);
				}

				App.debug("RECEIVED_DateOfBirth", dateOfBirth);

			} else if ("RECEIVED_SRBF788_Height".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Height", "RECEIVED_Height => " + SRBF788ScaleService.receivedHeight);
				App.debug("App_Height", Constants.HeightCM + "");

				height = SRBF788ScaleService.receivedHeight;

			} else if ("RECEIVED_SRBF788_ActivityLevel".equalsIgnoreCase(action)) {

				App.debug("RECEIVED_ActivityLevel", "RECEIVED_ActivityLevel => " + SRBF788ScaleService.receivedActivityLevel);
				// The same three-way sync decision as for the BF600 applies here.
				ActivityLevel = SRBF788ScaleService.receivedActivityLevel;

				if (isUpdateScaleData && !isUpdateActivityData) {
					isUpdateActivityData = true;
					Intent srbf788Service = new Intent(activity, SRBF788ScaleService.class);
					srbf788Service.putExtra("updateScaleUserData", true);
					srbf788Service.putExtra("ActivityLevel", SRBF788ScaleService.receivedActivityLevel);
					App.debug("Constants.DOB", "Constants.DOB => " + Constants.DOB);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					try {
						Date date = sdf.parse(Constants.DOB);

						srbf788Service.putExtra("Year", new SimpleDateFormat("yyyy").format(date));
						srbf788Service.putExtra("Month", new SimpleDateFormat("MM").format(date));
						srbf788Service.putExtra("Day", new SimpleDateFormat("dd").format(date));

						// App gender 1 is sent as 0 and anything else as 1.
						if (Constants.Gender == 1) {

							srbf788Service.putExtra("Gender", 0);
						} else {
							srbf788Service.putExtra("Gender", 1);
						}
					} catch (Exception e) {
						log.error(TAG + "_updateScaleUserData SRBF788", e);
						App.error(TAG, "updateScaleUserData SRBF788", e);
					}
					srbf788Service.putExtra("Height", Constants.HeightCM);

					if (Constants.currentSRBF788User == null) {
						log.error("SRBF788ScaleService.RECEIVED_SRBF788_ActivityLevel Constants.currentSRBF788User is null");
					}
					// With no SRBF788 user, the increment sent is 0.
					int changedIncrement = (Constants.currentSRBF788User != null ? Constants.currentSRBF788User
							.getDatabaseChangeIncrement() : 0);
					srbf788Service.putExtra("DatabaseChangeIncrement", changedIncrement);
					activity.startService(srbf788Service);

				} else if (!isUpdateScaleData && !isUpdateActivityData) {

					try {
						// Scale values are copied into Constants before updateProfileSettings
						// runs.
						Constants.DOB = dateOfBirth;
						Constants.HeightCM = height;
						Constants.Gender = gender;
						updateProfileSettings();

						mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);
						Constants.SRBF788DeviceConfiguration = mDeviceDataHelper
								.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());

						if (Constants.currentSRBF788User != null) {
							App.debug("updateDeviceClientDetails",
									"ScaleReconnectAdded : updateDeviceClientDetails => "
											+ Constants.currentSRBF788User.getId());
							Constants.currentSRBF788User.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());

							Constants.currentSRBF788User.setDob(Constants.DOB);
							Constants.currentSRBF788User.setHeight(Constants.HeightCM);
							Constants.currentSRBF788User.setGender(Constants.Gender);
							Constants.currentSRBF788User.setActivityLevel(ActivityLevel);

							Constants.currentSRBF788User
									.setDatabaseChangeIncrement((int) SRBF788ScaleService.receivedDatabaseChangedIncrement);

							mDeviceDataHelper
									.updateDeviceClientDetails(Constants.currentSRBF788User);
						} else{
							log.error(TAG, "Update Application Data - Constants.currentSRBF788User is null");
						}
						dismissProgressDialog(progressDialog);
						dismissAlertDialog();

					} catch (Exception e) {
						log.error(TAG, "BroadcastReceiver:onReceive:1", e);
						App.error("BroadcastReceiver:onReceive:1", e);
					}
				} else if (isUpdateActivityData) {
					dismissProgressDialog(progressDialog);
					dismissAlertDialog();

					Constants.SRBF788DeviceConfiguration = mDeviceDataHelper
							.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());

					if (Constants.currentSRBF788User != null) {
						Constants.currentSRBF788User.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
						// The stored increment is the scale's value plus one.
						Constants.currentSRBF788User
								.setDatabaseChangeIncrement((int) SRBF788ScaleService.receivedDatabaseChangedIncrement + 1);
						mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
					}else{
						log.error(TAG, "isUpdateActivityData - Constants.currentSRBF788User is null");
					}
				}

			} else if ("RECEIVED_SRBF788_Gender".equalsIgnoreCase(action)) {
				App.debug("RECEIVED_Gender", "RECEIVED_Gender => " + SRBF788ScaleService.receivedGender);
				App.debug("App_Gender", Constants.Gender + "");

				// Scale gender 0 becomes 1; anything else becomes 2.
				if (SRBF788ScaleService.receivedGender == 0) {

					gender = 1;

				} else {

					gender = 2;

				}
				App.debug("RECEIVED_Gender", gender + "");

			} else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
				// An SRBF788 GATT disconnect posts the status and returns to the cockpit, but
				// leaves the stored connection flag unchanged.
				App.debug("ScaleReconnect", "Scalereconnect => ScaleConnectionStatus GATT DIsconnect");
				ScaleConnectionStatus mBleStatus = new ScaleConnectionStatus(false);
				BleApi.getNotificationInstance().post(mBleStatus);

				App.debug("ScaleReconnectAddedScale", "ScaleReconnectAddedScale : GATT_DISCONNECTED called");
				log.debug(TAG + " : GATT_DISCONNECTED called");
				Constants.isGotoScale = true;

				openCockPitScreen(activity);
			}

			/* SRBF788 Scale Response Ends */
		}
	};
}
