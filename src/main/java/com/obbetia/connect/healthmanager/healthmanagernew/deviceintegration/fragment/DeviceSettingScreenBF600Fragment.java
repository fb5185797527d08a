package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.slf4j.Logger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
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
import java.util.Date;
import org.json.JSONObject;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import org.slf4j.LoggerFactory;
import com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.dalnenor.bleapi.BF720ScaleService;
import com.dalnenor.bleapi.events.NewScalePostEvent.CheckAssignUserStatus;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetUserList;
import com.dalnenor.bleapi.events.NewScalePostEvent.ScaleFound;
import com.dalnenor.bleapi.events.NewScalePostEvent.UserDeleteFromScale;
import com.squareup.otto.Subscribe;
import android.content.DialogInterface;
import android.os.Build;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.BF800ScaleFound;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.events.UserDeleted;
import android.os.AsyncTask;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetScaleInfo;

/**
 * This settings fragment is shared by BF600, BF850, BF105, BF950, BF1000, SRBF1 and SRBF788
 * scales. All models write into the same fields below, so the cached DOB, height, gender and sync
 * flags belong to whichever scale's broadcasts arrived last.
 */
/**
 * Settings screen for a connected scale. Each clickable row opens a sub-screen and passes the
 * scale name and flags in one shared Bundle.
 */
/**
 * The DeviceSettingScreenBF600Fragment class
 * <p>
 * Fragment to manage device settings.
 */
/**
 * Settings screen for one of several weight scales. currentScaleName picks which scale service,
 * stored configuration and connection task every method uses.
 */
/**
 * Settings screen for the BF600 family of scales. currentScaleName chooses which scale service's
 * static received values are read and which Constants configuration they are written to.
 */
/**
 * Device settings screen named for the BF600 but shared by several scale models. currentScaleName
 * selects the model, and every branch below compares it with equalsIgnoreCase, so "bf600" and
 * "BF600" take the same path.
 */
/**
 * Settings screen for the BF600 scale. Handles the Bluetooth scale events, the battery-low
 * alert and the lookup of trusted scales in range.
 */
/**
 * Shows a non-cancelable popup for one of four scales (SR-BF788, SRBF1, BF850, BF105). The popup
 * lets the user either recreate the scale user through the weight-setting flow or remove the
 * scale. The four methods differ only in device id, name literal, message string, preference keys,
 * global fields and service class, so a change to one usually belongs in all four.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Identifies this fragment for isCurrentFragment and for show.
     */
    public static final String TAG = "DeviceSettingScreenBF600Fragment";

    /**
     * Static, so one dialog reference is shared by every instance of this fragment and outlives
     * any single instance.
     */
	/**
	 * This is static, so the reference is shared by every instance of this fragment. Assigning a
	 * new dialog drops the reference to any dialog that is still showing, unless it was dismissed
	 * first.
	 */
    /**
     * Static, so one reference is shared by every instance of this fragment. Each call to
     * removeDevice replaces it with the dialog that call builds, and the click handlers act on
     * whatever it holds at the time.
     */
    /**
     * This is static, so every instance shares one reference. Each popup that is built overwrites
     * it, and the click handlers dismiss whatever it holds at click time.
     */
    /**
     * Static, so one reference is shared by every instance of this fragment. Each popup method
     * overwrites it, and each remove handler dismisses whatever dialog it holds at click time,
     * which is not necessarily the dialog that owns the clicked button.
     */
    /**
     * Static, so one dialog reference is shared by every instance of this fragment; opening a new
     * popup replaces it.
     */
    private static AlertDialog alertDialog = null;
    
    private LinearLayout ll_bf600settings;

    /**
     * One Bundle shared by all click branches and created on first use. No branch removes keys, so
     * values put by one click are still present when a later click opens another screen.
     */
    /**
     * Created lazily on the first OK click and then reused. Each click overwrites
     * "currentScaleName" but keeps any other extras already in the bundle.
     */
    private Bundle bndArgs = null;
    /**
     * Static like alertDialog, so all instances share one timer.
     */
    private static Timer myTimer;
    private Handler handler;
    private HMBaseViewBindingActivity activity;
    private BleApiForNewScale bleApiForNewScale;

	/**
	 * log stays null until something outside this excerpt assigns it. Nearly every receiver branch
	 * calls log, so it must be set before the receiver is registered.
	 */
    private Logger log = null;

    private String selectedDeviceCategoryName;
    private com.obbetia.connect.healthmanager.core.util.Utilities utility = null;
    private SharedPreferences sharedPreferences = null;
    private DeviceDataHelper mDeviceDataHelper = null;

    private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper = null;
    private GoalSettingsDataHelper mGoalSettingsDataHelper = null;

    private boolean isForNewRecord;
	/**
	 * isFirstTime is cleared on every delete-user response. isScaleConnected and isDisconnected
	 * are set by the connect and disconnect branches and are not read within this receiver.
	 */
    /**
     * Set back to false by the remove-only handler.
     */
    private boolean isFirstTime = false;

    /**
     * Defaults to "BF600" until another scale name is assigned.
     */
    /**
     * Starts as BF600, so the equalsIgnoreCase chains below can call it directly.
     */
    /**
     * Default model, used when the arguments supply no scale name.
     */
    /**
     * Every scale branch compares against this exact text, so it must be one of "BF600",
     * "SR-BF788", "SRBF1", "BF850", "BF105", "BF950" or "BF1000" for anything to happen.
     */
    /**
     * Defaults to "BF600". The names matched below are BF600, SR-BF788, SRBF1, BF850, BF105,
     * BF950, BF1000 and BF720, plus BF700, BF710, BF713, BF800 and GS485 for the shared BleApi
     * path. "SR-BF788" keeps its hyphen while "SRBF1" has none, and any other spelling falls
     * through to the generic branches.
     */
    /**
     * Selects which service WeightScaleConnectionTask scans with; anything but "SR-BF788" means
     * BF600.
     */
    private String currentScaleName = "BF600";

    /**
     * One connection task field per scale model. Each starts null until that model's task is
     * created.
     */
    private WeightScaleConnectionTask weightScaleConnectionTask;
    private WeightScaleConnectionTaskSRBF1 weightScaleConnectionTaskSRBF1;
    private WeightScaleConnectionTaskBF850 weightScaleConnectionTaskBF850;
    private WeightScaleConnectionTaskBF105 weightScaleConnectionTaskBF105;
    private WeightScaleConnectionTaskBF950 weightScaleConnectionTaskBF950;
    private WeightScaleConnectionTaskBF1000 weightScaleConnectionTaskBF1000;

    private boolean isScaleConnected = false;
    private boolean isDisconnected = false;
    private boolean isFirstTimeShown = false;


    String dateOfBirth = "";
	/**
	 * These hold the scale-reported values between the DateOfBirth, Height, Gender and
	 * ActivityLevel broadcasts. They are written to Constants only on the app-side update path.
	 */
    int height = 0;
    int ActivityLevel = 0;
    int gender = 0;

    //Scale Data
	/**
	 * isUpdateScaleData chooses the sync direction: true writes app data to the scale, false
	 * copies scale data into the app. isUpdateActivityData marks that the write to the scale has
	 * already been sent.
	 */
    boolean isUpdateScaleData = false;
    boolean isUpdateActivityData = false;

    private HMTextView tv_activity_level, tv_unknownmeasurements_count, tv_user_assignment,
            tv_user_allocationlimit, tv_tare_mode, tv_pregnancy_mode, tv_unknown_measurement, tv_unit, tv_device_inforamtion;

    private View view_tare_mode, view_unknownmes, view_pregnancy_mode;
    private FrameLayout fl_unknown_measurement;

    private DeviceCategoryInstrument deviceCategoryInstrument;

    /**
     * Built on the first user-assignment click and reused on every later one.
     */
    private ProgressDialog mProgressDialogForAssignUser = null;

    /**
     * In removeDevice this is used only by the remove-only path for BF700, BF710, BF713, BF800 and
     * GS485.
     */
    private BleApi mBleApi = null;

    /**
     * Starts as an empty list, never null, so callers can iterate without a null check.
     */
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<DeviceClientRelationship>();

    private boolean requireToLoadData;
    private boolean isBackPressedRequire = false;

    private SearchingForScaleDialog searchingForScaleDialog;

    /**
     * Starts empty, never null. Scan results are added to it rather than replacing it.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<BF800ScannedDeviceInfo>();
    private SharedPreferences scaleBatteriesSharedPreferences = null;

    private Device device = null;
    private HMButton btnRemove;
    private String lastUdid = "";

    /**
     * Target weight as held by the scale and by the app, kept apart; both start at 0.
     */
	/**
	 * targetWeightScale comes straight from the broadcast extra. targetWeightApp is the goal
	 * weight truncated to whole units.
	 */
    int targetWeightScale = 0;
    int targetWeightApp = 0;

    private boolean isRemoveDevice = false;
    private Handler mHandler;

    /**
     * Reads progressDialog when it runs, not when it is created, so it closes whichever dialog
     * that field holds at that moment.
     */
    /**
     * Posted on mHandler as a request timeout; removed again when the scale disconnects.
     */
    /**
     * This is cancelled in onGetUsersList once a non-empty user list arrives. While pending, it
     * closes the progress dialog if no reply comes.
     */
    /**
     * Posted by every connection task's onPreExecute, so the progress dialog never stays up longer
     * than the 30 s delay.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {

        public void run() {
            dismissProgressDialog(progressDialog);
        }
    };

    /**
     * The null and visibility checks make this a no-op if the dialog was never created or has
     * already closed, so a late run is harmless.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {

        public void run() {
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                dismiss(TAG, searchingForScaleDialog);
            }
        }
    };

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
							UserIndexList.add(b[1] & 0xFF);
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
					isUpdateActivityData = false;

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
							UserIndexList.add(b[1] & 0xFF);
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
							Constants.currentBF850User != null ? Constants.currentBF850User.getDatabaseChangeIncrement() : 0);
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
					isUpdateActivityData = false;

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
							UserIndexList.add(b[1] & 0xFF);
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
					isUpdateActivityData = false;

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
							UserIndexList.add(b[1] & 0xFF);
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
					isUpdateActivityData = false;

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
							UserIndexList.add(b[1] & 0xFF);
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
					isUpdateActivityData = false;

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
							UserIndexList.add(b[1] & 0xFF);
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
				Intent srbf1Service = new Intent(activity, SRBF1ScaleService.class);
				srbf1Service.putExtra("RemoveAndDisconnect", true);
				activity.startService(srbf1Service);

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
					isUpdateActivityData = false;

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
							UserIndexList.add(b[1] & 0xFF);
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
					isUpdateActivityData = false;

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

    /**
     * Use this overload to bind the toolbar host directly. The other overload leaves activity to
     * be resolved in initVariables.
     */
    public static DeviceSettingScreenBF600Fragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle args) {
        DeviceSettingScreenBF600Fragment fragment = new DeviceSettingScreenBF600Fragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.activity = activity;
        fragment.bndArgs = args;
        fragment.requireToLoadData = true;

        return fragment;
    }

    public static DeviceSettingScreenBF600Fragment getInstance(DeviceCategoryInstrument deviceCategoryInstrument, Bundle args) {
        DeviceSettingScreenBF600Fragment fragment = new DeviceSettingScreenBF600Fragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.bndArgs = args;
        fragment.requireToLoadData = true;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflaterBase, ViewGroup container, Bundle savedInstanceStateBase) {
        // Pass false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflaterBase.inflate(R.layout.frg_device_setting_screen_bf600, container, false);
    }

    @Override
    public void initVariables() {
        // The two-argument factory and system recreation leave activity null, so fall back to the
        // host. This must happen before the helpers and preferences below, which all use activity.
        if (activity == null)
            activity = (HMBaseViewBindingActivity) getActivity();

        isBackPressedRequire = false;

        // Setup runs when a factory set the flag or no BLE handle was obtained yet. Nothing here
        // clears the flag, so while it stays set every call repeats the setup, replacing handlers,
        // helpers and preferences.
        if (requireToLoadData || mBleApi == null) {
            handler = new Handler();
            mHandler = new Handler();

            this.log = LoggerFactory.getLogger("scale_log");
            log.debug(TAG + " : => " + " onCreate" + " => Time : " + new Date().toString());
            App.debug(TAG + " : => " + " onCreate" + " => Time : " + new Date().toString());

            this.utility = new com.obbetia.connect.healthmanager.core.util.Utilities();

            isFirstTime = true;

            mDeviceDataHelper = new DeviceDataHelper(activity);
            mAdvancedScaleSettingsDataHelper = new AdvancedScaleSettingsDataHelper(activity);
            mGoalSettingsDataHelper = new GoalSettingsDataHelper(activity);

            sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

            scaleBatteriesSharedPreferences = activity.getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);

            // This refreshes the shared current BF800 user from the stored configuration's id.
            // With no configuration the previous value of currentBF800User is kept.
            if (Constants.BF800DeviceConfiguration != null)
                Constants.currentBF800User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());

            // If either BLE exception is raised, the remaining steps in this try are skipped and
            // only logged. A failed getInstance leaves mBleApi null, so the next initVariables
            // call retries the setup.
            try {
                mBleApi = BleApi.getInstance(activity);

                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800PairingScaleSelectionList : " + "", "before call setScaleDataTransferMode() : BleApi.SETTINGS_MODE1", 0);

                // settings transfer mode
                mBleApi.setScaleDataTransferMode(1);

                // allScaleList is static, so clearing it empties the list for every user of
                // BleApi, not only this screen.
                BleApi.allScaleList.clear();
            } catch (BleNotEnableException e) {
                App.error("initVariables:BleNotEnable", e);
            } catch (BleNotSupportedException e) {
                App.error("initVariables:BleNotSupported", e);
            }

            // This sits outside the try, so the global operation marker is set to the settings
            // operation even when BLE is disabled or unsupported.
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
        }
    }

    @Override
    public void postInitViews() {

        activity.setToolbarTitle(getString(R.string.Common_lbl_Settings));
        activity.ToolbarBottomMenuControl(activity, "DeviceAddWeightSettingActivityLevel", getString(R.string.Common_lbl_Settings), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    /**
     * This relies on initViews having assigned every view. A layout without one of these ids
     * leaves its field null and fails here.
     */
    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        tv_activity_level.setOnClickListener(this);
        tv_user_assignment.setOnClickListener(this);
        tv_user_allocationlimit.setOnClickListener(this);
        tv_unknown_measurement.setOnClickListener(this);
        tv_pregnancy_mode.setOnClickListener(this);
        tv_tare_mode.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_device_inforamtion.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        getData();
    }

    @Override
    public void initViews(View viewBase) {
        View view = viewBase;

        btnRemove = view.findViewById(R.id.btnRemove);
        tv_activity_level = view.findViewById(R.id.tv_activity_level);
        tv_user_assignment = view.findViewById(R.id.tv_user_assignment);
        tv_user_allocationlimit = view.findViewById(R.id.tv_user_allocationlimit);
        tv_unknown_measurement = view.findViewById(R.id.tv_unknown_measurement);
        tv_unit = view.findViewById(R.id.tv_unit);
        tv_device_inforamtion = view.findViewById(R.id.tv_device_inforamtion);
        ll_bf600settings = view.findViewById(R.id.ll_bf600settings);
        view_unknownmes = view.findViewById(R.id.view_unknownmes);
        fl_unknown_measurement = view.findViewById(R.id.fl_unknown_measurement);
        tv_unknownmeasurements_count = view.findViewById(R.id.tv_unknownmeasurements_count);
        // The layout ids for pregnancy and tare mode are written without underscores, unlike the
        // field names.
        tv_pregnancy_mode = view.findViewById(R.id.tv_pregnancymode);
        tv_tare_mode = view.findViewById(R.id.tv_taremode);
        view_pregnancy_mode = view.findViewById(R.id.view_pregnancymode);
        view_tare_mode = view.findViewById(R.id.view_taremode);
    }

    /**
     * Routes each row click to its sub-screen. Every branch except remove hands the same bndArgs
     * to both getInstance and pushFrg.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivToolbarBack:
                // Back is handled only while this fragment is on top, so a late click does not pop
                // a different fragment.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;

            case R.id.tv_user_assignment:
                if (mProgressDialogForAssignUser == null) {
                    mProgressDialogForAssignUser = new ProgressDialog(activity);
                    mProgressDialogForAssignUser.setTitle("");
                    // Touching outside the dialog does not dismiss it.
                    mProgressDialogForAssignUser.setCanceledOnTouchOutside(false);
                    mProgressDialogForAssignUser.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
                }
                // The progress dialog is shown before the initial-measurement screen is pushed.
                show(TAG, mProgressDialogForAssignUser);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                // Matching ignores case but stores the fixed spelling, so "bf600" is passed on as
                // "BF600". A name that matches no branch leaves currentScaleName at whatever an
                // earlier click put, or unset.
                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                // These two flags are put only in this branch, and they stay in the shared bundle
                // for screens opened afterwards.
                bndArgs.putBoolean("isFromActivityLevel", false);
                bndArgs.putBoolean("fromSettings", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_unit:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                }else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                }else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                }else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleUnitSelectionFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_activity_level:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                }else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleSettingsActivityLevelFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_device_inforamtion:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                } else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleDeviceInformationFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_taremode:
                // The tare and pregnancy screens always get BF950 whatever currentScaleName holds.
                // The last getInstance argument selects the user mode.
                bndArgs.putString("currentScaleName", "BF950");
                bndArgs.putBoolean("isFromActivityLevel", false);
                activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, true, UserMode.Tare.getUserMode()), bndArgs, true);
                break;
            case R.id.tv_pregnancymode:
                // Same as tare, but with the pregnant user mode.
                bndArgs.putString("currentScaleName", "BF950");
                bndArgs.putBoolean("isFromActivityLevel", false);
                activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, true, UserMode.Pregnant.getUserMode()), bndArgs, true);
                break;
            case R.id.tv_unknown_measurement:
                // No scale name is put here. The screen gets the bundle as earlier clicks left it,
                // or empty on a first click.
                if (bndArgs == null)
                    bndArgs = new Bundle();

                // Only these scales offer the unknown-measurement screen
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF710")
                        || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
                    activity.pushFrg(activity, ScaleUnkownMeasurementFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                }
                break;
            case R.id.btnRemove:
                removeDevice();
                break;
            case R.id.tv_user_allocationlimit:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                }else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                }  else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleUserAllocationLimitFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
        }
    }



    /**
     * Sets up the settings screen for the scale model in currentScaleName. If that scale's service
     * reports a connection, the settings are shown. Otherwise a search dialog is opened and a
     * connection attempt is started. Each call re-reads the pairing for Constants.USER_ID from the
     * database into the shared Constants fields.
     */
    public void getData() {

        // A "currentScaleName" entry in the arguments replaces the "BF600" default. Without that
        // key the BF600 branch runs.
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {
            currentScaleName = bndArgs.getString("currentScaleName");
        }

        // The model is picked by a case-insensitive name match. A name that matches no branch
        // leaves the screen unchanged and starts no connection.
        if (currentScaleName.equalsIgnoreCase("BF600")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());

            // The current user is looked up only when a pairing exists. With no pairing,
            // Constants.currentBF600User keeps whatever value it held before.
            if (Constants.BF600DeviceConfiguration != null) {
                Constants.currentBF600User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF600DeviceConfiguration.getId());
            }

            log.debug(TAG + " ScaleReconnectAdded BF600ScaleService.isConnected  :" + BF600ScaleService.isConnected);

            if (BF600ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);
                // The wait dialog is shown only while the user control point has not succeeded. It
                // is built once and reused on later calls, so its title and message are set only
                // on first creation.
                if (!Constants.isBF600UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }

            } else {

                // BF600 and SR-BF788 start the connection task only when the search dialog reports
                // true. SR-BF1, BF850, BF105, BF950 and BF1000 ignore that result and always start
                // their task.
                boolean expression = showScaleSearchingProgressDialog();

                if (expression) {
                    // If BF600 is not connected
                    log.debug(TAG + " showScaleSearchingProgressDialog  :" + BF600ScaleService.isConnected);
                    // Checking with Auto Connection
                    weightScaleConnectionTask = new WeightScaleConnectionTask();
                    weightScaleConnectionTask.execute();
                }
            }
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());

            if (Constants.SRBF788DeviceConfiguration != null) {
                Constants.currentSRBF788User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
            }


            if (SRBF788ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isSRBF788UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {


                boolean expression = showScaleSearchingProgressDialog();

                if (expression) {
                    // If SR-BF788 is not connected
                    // Checking with Auto Connection
                    weightScaleConnectionTask = new WeightScaleConnectionTask();
                    weightScaleConnectionTask.execute();
                }
            }
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());

            if (Constants.SRBF1DeviceConfiguration != null) {
                Constants.currentSRBF1User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
            }

            if (SRBF1ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isSRBF1UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If SR-BF1 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskSRBF1 = new WeightScaleConnectionTaskSRBF1();
                weightScaleConnectionTaskSRBF1.execute();
            }
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());

            if (Constants.BF850DeviceConfiguration != null) {
                Constants.currentBF850User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF850DeviceConfiguration.getId());
            }

            if (BF850ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isBF850UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If BF850 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskBF850 = new WeightScaleConnectionTaskBF850();
                weightScaleConnectionTaskBF850.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF105")) {

            if (mBleApi != null)
                mBleApi.stopScanning();


            Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());

            if (Constants.BF105DeviceConfiguration != null) {
                Constants.currentBF105User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF105DeviceConfiguration.getId());
            }

            if (BF105ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isBF105UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If BF105 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskBF105 = new WeightScaleConnectionTaskBF105();
                weightScaleConnectionTaskBF105.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF950")) {

            if (mBleApi != null)
                mBleApi.stopScanning();


            Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());

            if (Constants.BF950DeviceConfiguration != null) {
                Constants.currentBF950User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF950DeviceConfiguration.getId());
            }

            if (BF950ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                // Tare mode and pregnancy mode are shown exclusively. An age below 2 (for example
                // 1.5) shows only tare mode. Otherwise any Gender value other than 1 shows
                // pregnancy mode.
                float age = Utilities.getAgeCalculated();
                App.debug(TAG, " Age of User On Scale : " + age);
                App.debug(TAG, " Gender of User On Scale : " + Constants.Gender);
                if (age < 2) {
                    tv_tare_mode.setVisibility(View.VISIBLE);
                    view_tare_mode.setVisibility(View.VISIBLE);
                } else if (Constants.Gender != 1) {
                    tv_pregnancy_mode.setVisibility(View.VISIBLE);
                    view_pregnancy_mode.setVisibility(View.VISIBLE);
                }


                if (!Constants.isBF950UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If BF950 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskBF950 = new WeightScaleConnectionTaskBF950();
                weightScaleConnectionTaskBF950.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());

            if (Constants.BF1000DeviceConfiguration != null) {
                Constants.currentBF1000User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF1000DeviceConfiguration.getId());
            }

            if (BF1000ScaleService.isConnected) {
                isScaleConnected = true;
                ll_bf600settings.setVisibility(View.VISIBLE);
                if (!Constants.isBF1000UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {
                showScaleSearchingProgressDialog();
                // Checking with Auto Connection
                weightScaleConnectionTaskBF1000 = new WeightScaleConnectionTaskBF1000();
                weightScaleConnectionTaskBF1000.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710")
                || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800")) {

            // These four models rely on the shared BleConstants.mIsScaleConnected flag rather than
            // a per-model service. All four read their unknown-measurement count from the BF800
            // configuration.
            if (BleConstants.mIsScaleConnected) {
                //BF800
                ll_bf600settings.setVisibility(View.VISIBLE);
                tv_unknown_measurement.setVisibility(View.VISIBLE);
                fl_unknown_measurement.setVisibility(View.VISIBLE);
                view_unknownmes.setVisibility(View.VISIBLE);

                if (Constants.BF800DeviceConfiguration != null) {
                    tv_unknownmeasurements_count.setText(Integer.toString(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()));
                }
            }

            // When data must be reloaded, the settings are hidden again even if the block above
            // just showed them. The link is force-disconnected before the transfer mode is set and
            // scanning restarts, so the new scan starts from a dropped connection.
            if (requireToLoadData) {
                ll_bf600settings.setVisibility(View.GONE);
                showScaleSearchingProgressDialog();
                if (mBleApi != null) {
                    mBleApi.forceDisconnect();

                    mBleApi.setScaleDataTransferMode(1);
                    mBleApi.startScanning();
                }
            }
        } else if (currentScaleName.equalsIgnoreCase("GS485")) {

            if (BleConstants.mIsScaleConnected) {
                ll_bf600settings.setVisibility(View.VISIBLE);
                tv_unknown_measurement.setVisibility(View.VISIBLE);
                fl_unknown_measurement.setVisibility(View.VISIBLE);
                view_unknownmes.setVisibility(View.VISIBLE);
            }

            // For GS485 the unknown-measurement count is filled in only when the arguments carry
            // an "UnknownMeasurement" key.
            if (bndArgs != null) {
                if (bndArgs.containsKey("UnknownMeasurement")) {
                    if (Constants.BF800DeviceConfiguration != null) {
                        tv_unknownmeasurements_count.setText(Integer.toString(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()));
                    }
                }
            }
        } else if ("BF720".equalsIgnoreCase(currentScaleName)) {

            // For BF720, nothing is shown or started when the user has no pairing with that scale.
            // A new BleApiForNewScale is built on every call that finds a pairing.
            Constants.BF720DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());

            if (Constants.BF720DeviceConfiguration != null) {
                Constants.currentBF720User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
                bleApiForNewScale = new BleApiForNewScale(activity, this);
                if (BF720ScaleService.isConnected) {
                    isScaleConnected = true;
                    ll_bf600settings.setVisibility(View.VISIBLE);
                    // Once connected, reading the user list leads to onGetUserList, which decides
                    // between reconnecting and recreating the user.
                    bleApiForNewScale.readUserList();
                } else {
                    boolean expression = showScaleSearchingProgressDialog();
                    if (expression) {
                        // The common user and configuration are pointed at the BF720 entries
                        // before the service starts scanning.
                        Constants.currentCommonUser = Constants.currentBF720User;
                        Constants.CommonDeviceConfiguration = Constants.BF720DeviceConfiguration;
                        bleApiForNewScale.startBF720ServiceAndStartScanning();
                    }
                }
            }
        }
    }

    /**
     * Otto handler. Every handler below ignores events unless the screen is showing BF720. This
     * one stores the found MAC address and the model name in bndArgs, so bndArgs must be non-null
     * here.
     */
    @Subscribe
    public void onScaleFound(ScaleFound event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            bndArgs.putString("BF720MACAddress", event.macAddress);
            bndArgs.putString("currentScaleName", "BF720");
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onNewScaleDeviceFound", 0);
            // The dialog text changes only while the search dialog is visible.
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
            }
        }
    }


    /**
     * Nothing happens if the BF720 API object has not been created yet. If the app user already
     * exists on the scale, the code either reconnects with the stored user index and consent code
     * or, once the user has been written, reads all scale info. In every other case the user is
     * recreated on the scale.
     */
    @Subscribe
    public void onGetUserList(GetUserList event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (bleApiForNewScale == null) return;
            if (event.isUserExitOnScale() && event.isAppUser()) {
                if (!BF720ScaleService.isUserWriteOnScale) {
                    // This path needs Constants.currentBF720User to be non-null.
                    bleApiForNewScale.reconnectService(Constants.currentBF720User.getUserIndex(), Constants.currentBF720User.getConsentCode());
                } else {
                    bleApiForNewScale.readScaleAllInfo();
                }
            } else {
                bleApiForNewScale.recreateUser(progressDialog, searchingForScaleDialog);
            }
        }

    }

    @Subscribe
    public void onCheckAssignUserStatus(final CheckAssignUserStatus event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            // The API object is created lazily because this event can arrive before getData has
            // built it.
            if (bleApiForNewScale == null)
                bleApiForNewScale = new BleApiForNewScale(activity, this);
            // Otto calls handlers on the posting thread. Dialogs and view visibility are therefore
            // changed inside runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A correct PIN closes both dialogs and shows the settings before reading
                    // scale info. A wrong PIN is handed to wrongConsentCode together with both
                    // dialogs.
                    if (event.isPinRight()) {

                        DeviceSettingScreenBF600Fragment.this.dismiss(TAG, searchingForScaleDialog);
                        DeviceSettingScreenBF600Fragment.this.dismiss(TAG, progressDialog);
                        ll_bf600settings.setVisibility(View.VISIBLE);
                        bleApiForNewScale.readScaleAllInfo();
                    } else {
                        bleApiForNewScale.wrongConsentCode(progressDialog, searchingForScaleDialog);
                    }
                }
            });

        }

    }

    @Override
    @Subscribe
    public void onDisConnectDevice(DisConnectDevice event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            // When a device removal is in progress, a disconnect sends the user to the cockpit.
            // Otherwise the back stack is popped down to DeviceSettingScreenFragment, passing
            // bndArgs along.
            if (isRemoveDevice) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDisconnected = true;
                        openCockPitScreen(activity);
                    }
                });

            } else {
                if (bleApiForNewScale == null)
                    bleApiForNewScale = new BleApiForNewScale(activity, this);
                bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG, bndArgs);
            }
        }

    }

    /**
     * Runs after the scale confirms that the user was deleted. It disconnects, records the
     * disconnected state, clears the BF720 pairing globals and leaves for the cockpit screen.
     */
    @Subscribe
    public void onUserDeleteFromScale(UserDeleteFromScale event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleApiForNewScale == null)
                        bleApiForNewScale = new BleApiForNewScale(activity, DeviceSettingScreenBF600Fragment.this);

                    isFirstTime = false;
                    App.debug("RECEIVED_UcpDeleteUserResponse", "RECEIVED_UcpDeleteUserResponse => Success");
                    log.debug(TAG + " onUserDeleteFromScale BF720 UcpDeleteUserResponse => Success, so disconnect Device");

                    bleApiForNewScale.disconnectDevice();
                    // The disconnected flag is persisted only when preferences are available. The
                    // status event below is posted in either case.
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("ConnectionStatusBF720", false);
                        editor.apply();
                    }
                    // Posting a not-connected status lets other subscribers on the BleApi bus
                    // update without waiting for a disconnect callback.
                    ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                    BleApi.getNotificationInstance().post(scaleConnectionStatus);

                    Constants.isGotoScale = true;
                    // The BF720 globals are cleared before navigating away. Code that reads them
                    // afterwards sees no BF720 pairing until getData reloads it from the database.
                    Constants.BF720DeviceConfiguration = null;
                    Constants.currentBF720User = null;
                    openCockPitScreen(activity);
                }
            });


        }
    }

    /**
     * Removes the BF720 from this user and clears its stored connection state, whether or not this
     * screen's current scale is the BF720.
     */
    private void removeDeviceBF720(boolean isDeleteUser) {
        isRemoveDevice = true;

        if (null == bleApiForNewScale)
            bleApiForNewScale = new BleApiForNewScale(activity, this);

        // The static configuration may be unset or hold id 0, so it is loaded from the database
        // before removal.
        if (Constants.BF720DeviceConfiguration == null || Constants.BF720DeviceConfiguration.getId() == 0) {
            Constants.BF720DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
        }

        // The user record is looked up only once a configuration with a positive id exists,
        // because the lookup is keyed by that id.
        if (Constants.BF720DeviceConfiguration != null && Constants.BF720DeviceConfiguration.getId() > 0) {
            if (Constants.currentBF720User == null || Constants.currentBF720User.getId() == 0)
                Constants.currentBF720User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
        }

        // Both statics are still needed here, so they are cleared only after this call.
        bleApiForNewScale.removeDeviceAndDeleteUser(Constants.currentBF720User, Constants.BF720DeviceConfiguration, isDeleteUser);

        if (isDeleteUser) {
            dismissAlertDialog();
        }

        // Resets the stored connection flags and MAC address so the BF720 is no longer treated as
        // added or connected.
        sharedPreferences.edit().putBoolean("ConnectionStatusBF720", false).apply();
        sharedPreferences.edit().putString("BF720MACAddress", null).apply();
        sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded", false).apply();

        ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
        // Listeners receive a disconnected status even if the scale was never connected.
        BleApi.getNotificationInstance().post(scaleConnectionStatus);

        Constants.BF720DeviceConfiguration = null;
        Constants.currentBF720User = null;

        // The screen is left only when the BF720 service reports no live connection.
        if (!BF720ScaleService.isConnected)
            openCockPitScreen(activity);
    }

    /**
     * Copies the settings block last received from the current scale into its static configuration
     * and user. Every branch reads the block the same way; only the service and target objects
     * differ.
     */
    private void receiveScaleSetting() {
        if (currentScaleName.equals("BF600")) {

            byte[] rawBytes = BF600ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            // The unit byte is masked to an unsigned value, giving index 0 Kilo, 1 Pound, 2 Stone.
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF600DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            // Bytes 4 and 5 form a little-endian value in tenths. For example, byte 4 = 0xD0 and
            // byte 5 = 0x07 give 0x07D0 = 2000, which is 200.0.
            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            // intValue truncates, so a limit of 200.5 is stored as 200.
            Constants.BF600DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            // Bytes 6 and 7 are decoded the same way but kept as a fraction. For example, 0xFA,
            // 0x00 give 250, which is stored as 25.0.
            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF600User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("SR-BF788")) {

            byte[] rawBytes = SRBF788ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.SRBF788DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentSRBF788User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("SRBF1")) {

            byte[] rawBytes = SRBF1ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.SRBF1DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentSRBF1User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF850")) {

            byte[] rawBytes = BF850ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF850DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF850DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF850User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF105")) {

            byte[] rawBytes = BF105ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF105DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF105DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF105User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF950")) {

            byte[] rawBytes = BF950ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF950DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF950DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF950User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF1000")) {

            byte[] rawBytes = BF1000ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF1000DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF1000DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF1000User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        }
    }

    /**
     * Shows the search dialog and starts the connection task for the current scale. It returns
     * false only when a BF600 or SR-BF788 task was started. Otherwise it returns true, including
     * when the dialog was already visible or the activity is finishing.
     */
    private boolean showScaleSearchingProgressDialog() {
        if (null == searchingForScaleDialog)
            searchingForScaleDialog = SearchingForScaleDialog.getInstance();

        // Showing a dialog on a finishing or destroyed activity would fail, so nothing is started
        // in that case.
        if (null != searchingForScaleDialog && !searchingForScaleDialog.isVisible() && !activity.isFinishing() && !activity.isDestroyed()) {
            show(TAG, searchingForScaleDialog, activity.getFragmentManager(), "");
            searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_SearchingForScale));
            searchingForScaleDialog.setCancelable(true);
            searchingForScaleDialog.setInterfaceOnDismiss(new SearchingForScaleDialog.SearchingForScaleDialogInterface() {
                @Override
                public void onDismiss(DialogInterface alertDialog) {
                    // Dismissing the dialog early cancels both pending timeouts, so they cannot
                    // act on a screen that has moved on.
                    handler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
                    handler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                }
            });

            log.debug(TAG + " weightScaleConnectionTask currentScaleName : " + currentScaleName);
            if (currentScaleName.equalsIgnoreCase("BF600") || currentScaleName.equalsIgnoreCase("SR-BF788")) {
                weightScaleConnectionTask = new WeightScaleConnectionTask();
                weightScaleConnectionTask.execute();
                // This return comes before the search timeout below, so BF600 and SR-BF788
                // searches get no 30-second timeout from this method.
                return false;
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                weightScaleConnectionTaskSRBF1 = new WeightScaleConnectionTaskSRBF1();
                weightScaleConnectionTaskSRBF1.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                weightScaleConnectionTaskBF850 = new WeightScaleConnectionTaskBF850();
                weightScaleConnectionTaskBF850.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                weightScaleConnectionTaskBF105 = new WeightScaleConnectionTaskBF105();
                weightScaleConnectionTaskBF105.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                weightScaleConnectionTaskBF950 = new WeightScaleConnectionTaskBF950();
                weightScaleConnectionTaskBF950.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                weightScaleConnectionTaskBF1000 = new WeightScaleConnectionTaskBF1000();
                weightScaleConnectionTaskBF1000.execute();
            }


            // After 30 seconds without a result, the search dialog is hidden.
            handler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 30000);
        }
        return true;
    }


    @Override
    public void onDestroyView() {
        // Pending connection tasks are stopped before the view goes away, so they cannot call back
        // into a destroyed view.
        destroyAsync(weightScaleConnectionTask, weightScaleConnectionTaskSRBF1, weightScaleConnectionTaskBF850, weightScaleConnectionTaskBF105, weightScaleConnectionTaskBF950, weightScaleConnectionTaskBF1000);
        super.onDestroyView();
    }

    private void BroadcastUnRegister() {
        // This list must match the scales registered in BroadcastRegister. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (currentScaleName.equalsIgnoreCase("BF600") || currentScaleName.equalsIgnoreCase("SR-BF788") || currentScaleName.equalsIgnoreCase("BF850") || currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF950") || currentScaleName.equalsIgnoreCase("SRBF1") || currentScaleName.equalsIgnoreCase("BF1000")) {
            activity.unregisterReceiver(mGattUpdateReceiver);
        }
    }

    @Override
    public void onPause() {
        // The shared scale name stays empty while this screen is paused and is set again in
        // onResume.
        BleConstants.currentScaleName = "";
        App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => onPause");
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            dismiss(TAG, searchingForScaleDialog);
        }

        // Every dialog is closed on pause so none outlives the activity window.
        dismissProgressDialog(mProgressDialogForAssignUser);
        dismissProgressDialog(progressDialog);
        dismissAlertDialog();
        dismiss(TAG, progressDialog);

        // Any exception here is ignored so the rest of onPause still runs.
        try {
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception ex) {
        }

        // GS485 has no BLE scanning on this screen, so it is skipped here and in onResume.
        if (!currentScaleName.equalsIgnoreCase("GS485") && mBleApi != null) {
            mBleApi.stopScanning();
            // Scanning is stopped and data transfer mode is reset to 0 before notifications are
            // dropped.
            mBleApi.setScaleDataTransferMode(0);
            BleApi.unRegisterForNotifications(this);
        }

        // Unregistering here pairs with BroadcastRegister in onResume, so each pause/resume cycle
        // registers the receiver exactly once.
        BroadcastUnRegister();

        App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + com.obbetia.connect.healthmanager.core.util.Utilities.isAppIsInBackground(activity));
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        BleConstants.currentScaleName = currentScaleName;

        // A full reload runs only once per request. The flag is cleared on both paths, so later
        // resumes skip it.
        if (requireToLoadData) {
            isFirstTimeShown = true;
            BleApi.IsUserListReceived = false;
            if (!currentScaleName.equalsIgnoreCase("GS485") && mBleApi != null) {
                // The trusted list is refreshed one second after resume. The scale list is cleared
                // first, so stale entries do not survive the refresh.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleApi.allScaleList.clear();
                        mBleApi.updateTrustedList();
                    }
                }, 1000);
            }

            requireToLoadData = false;
        } else {
            requireToLoadData = false;
        }

        if (mBleApi != null)
            BleApi.registerForNotifications(this);

        // A removal flag left over from before the pause must not affect the resumed screen.
        isRemoveDevice = false;
        BroadcastRegister();
    }

    private void BroadcastRegister() {
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) on and stops other apps from
        // delivering these broadcasts. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (currentScaleName.equals("BF600")) {
                activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("SR-BF788")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("SRBF1")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF850")) {
                activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF105")) {
                activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF950")) {
                activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF1000")) {
                activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            }
        } else {
            if (currentScaleName.equals("BF600")) {
                activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("SR-BF788")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("SRBF1")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF850")) {
                activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF105")) {
                activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF950")) {
                activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF1000")) {
                activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter());
            }
        }
    }

    // Reference weight: little-endian 16-bit raw value in 5 g steps, logged in kg rounded to three decimals
    private void receiveReferWeightBf() {

        // Exact, case-sensitive match: "SR-BF788" has a hyphen and "SRBF1" does not. A name
        // outside these seven matches no branch, and the method does nothing. The same holds for
        // every receive method below.
        if (currentScaleName.equals("BF600")) {
            // Example: elements 0xE8 and 0x03 give raw 1000, so 1000 × 5 = 5000 g, logged as 5.0
            // kg. The 0x00ff and 0xff00 masks keep each element to one byte, so a signed byte
            // above 0x7F adds 128–255 rather than a negative number. The value is only logged,
            // never stored.
            double referWeight = Math.round((double) ((BF600ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF600ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("SR-BF788")) {
            double referWeight = Math.round((double) ((SRBF788ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((SRBF788ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("SRBF1")) {
            double referWeight = Math.round((double) ((SRBF1ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((SRBF1ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF850")) {
            double referWeight = Math.round((double) ((BF850ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF850ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF105")) {
            double referWeight = Math.round((double) ((BF105ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF105ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF950")) {
            double referWeight = Math.round((double) ((BF950ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF950ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF1000")) {
            double referWeight = Math.round((double) ((BF1000ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF1000ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        }
    }

    /**
     * Logs the battery level of the selected scale and copies it into that model's configuration.
     */
    private void receiveBatteryLevel() {
        if (currentScaleName.equals("BF600")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF600ScaleService.receivedBatteryLevel);
            Constants.BF600DeviceConfiguration.setBetteryLevel(BF600ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("BatteryLevel", "BatteryLevel => " + SRBF788ScaleService.receivedBatteryLevel);
            Constants.SRBF788DeviceConfiguration.setBetteryLevel(SRBF788ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("BatteryLevel", "BatteryLevel => " + SRBF1ScaleService.receivedBatteryLevel);
            Constants.SRBF1DeviceConfiguration.setBetteryLevel(SRBF1ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF850")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF850ScaleService.receivedBatteryLevel);
            Constants.BF850DeviceConfiguration.setBetteryLevel(BF850ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF105")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF105ScaleService.receivedBatteryLevel);
            Constants.BF105DeviceConfiguration.setBetteryLevel(BF105ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF950")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF950ScaleService.receivedBatteryLevel);
            Constants.BF950DeviceConfiguration.setBetteryLevel(BF950ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF1000ScaleService.receivedBatteryLevel);
            Constants.BF1000DeviceConfiguration.setBetteryLevel(BF1000ScaleService.receivedBatteryLevel);
        }
    }

    /**
     * Only logs the hardware revision; nothing is stored.
     */
    private void receiveHardwareRevisionString() {
        if (currentScaleName.equals("BF600")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF600ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + SRBF788ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + SRBF1ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF850")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF850ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF105")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF105ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF950")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF950ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF1000ScaleService.receivedHardwareRevisionString);
        }
    }

    private void receiveFirmwareRevisionString() {
        if (currentScaleName.equals("BF600")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF600ScaleService.receivedFirmwareRevisionString);
            // parseDouble throws NumberFormatException for a revision that is not a single decimal
            // number, such as "1.0.2"; that case is logged and the stored version is left as it
            // was. A null string throws NullPointerException, which is not caught here. "1.10"
            // and "1.1" both store 1.1.
            ScaleDeviceInformationFragment.storeFirmwareVersion(TAG, Constants.BF600DeviceConfiguration, BF600ScaleService.receivedFirmwareRevisionString);
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + SRBF788ScaleService.receivedFirmwareRevisionString);
            ScaleDeviceInformationFragment.storeFirmwareVersion(TAG, Constants.SRBF788DeviceConfiguration, SRBF788ScaleService.receivedFirmwareRevisionString);
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + SRBF1ScaleService.receivedFirmwareRevisionString);
            ScaleDeviceInformationFragment.storeFirmwareVersion(TAG, Constants.SRBF1DeviceConfiguration, SRBF1ScaleService.receivedFirmwareRevisionString);
        } else if (currentScaleName.equals("BF850")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF850ScaleService.receivedFirmwareRevisionString);
            ScaleDeviceInformationFragment.storeFirmwareVersion(TAG, Constants.BF850DeviceConfiguration, BF850ScaleService.receivedFirmwareRevisionString);
        } else if (currentScaleName.equals("BF105")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF105ScaleService.receivedFirmwareRevisionString);
            ScaleDeviceInformationFragment.storeFirmwareVersion(TAG, Constants.BF105DeviceConfiguration, BF105ScaleService.receivedFirmwareRevisionString);
        } else if (currentScaleName.equals("BF950")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF950ScaleService.receivedFirmwareRevisionString);
            ScaleDeviceInformationFragment.storeFirmwareVersion(TAG, Constants.BF950DeviceConfiguration, BF950ScaleService.receivedFirmwareRevisionString);
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF1000ScaleService.receivedFirmwareRevisionString);
            ScaleDeviceInformationFragment.storeFirmwareVersion(TAG, Constants.BF1000DeviceConfiguration, BF1000ScaleService.receivedFirmwareRevisionString);
        }
    }

    private void receiveSoftwareRevisionString() {
        if (currentScaleName.equals("BF600")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF600ScaleService.receivedSoftwareRevisionString);
            // Same parsing rules as the firmware revision: a non-numeric or null string throws.
            // The value is narrowed to float and stored as the scale version.
            final Double devScVal = new Double(Double.parseDouble(BF600ScaleService.receivedSoftwareRevisionString));
            Constants.BF600DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + SRBF788ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(SRBF788ScaleService.receivedSoftwareRevisionString));
            Constants.SRBF788DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + SRBF1ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(SRBF1ScaleService.receivedSoftwareRevisionString));
            Constants.SRBF1DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF850")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF850ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF850ScaleService.receivedSoftwareRevisionString));
            Constants.BF850DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF105")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF105ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF105ScaleService.receivedSoftwareRevisionString));
            Constants.BF105DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF950")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF950ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF950ScaleService.receivedSoftwareRevisionString));
            Constants.BF950DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF1000ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF1000ScaleService.receivedSoftwareRevisionString));
            Constants.BF1000DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        }
    }

    public long updateProfileSettings() throws Exception {
        App.debug("Constants.DOB", "Constants.DOB => updateProfileSettings => " + Constants.DOB);
        SQLiteDatabase mySQLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Date now = new Date();
        Date d = new Date();
        String userSelectSql = "Select * From User where UserId=" + Constants.USER_ID;
        Cursor cursor = mySQLiteDatabase.rawQuery(userSelectSql, null);
        // The pattern writes a literal T00:00:00.000, so GlobalTime is today's date in UTC
        // followed by a fixed midnight, not the current time of day.
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000", Locale.getDefault());
        formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
        long globalTimeStamp = d.getTime();

        // This formatter keeps the default time zone, so DOB is read as local midnight, unlike
        // GlobalTime above. A DOB that does not match the pattern throws ParseException, which
        // leaves this method through its throws clause.
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000", Locale.getDefault());
        Date dob = dtf.parse(Constants.DOB);
        final Calendar calDOB = Calendar.getInstance();
        calDOB.setTime(dob);
        // The parsed value is already midnight, so these sets change nothing for a well-formed
        // DOB. HOUR is the 12-hour field and does not touch AM/PM.
        calDOB.set(Calendar.HOUR, 0);
        calDOB.set(Calendar.MINUTE, 0);
        calDOB.set(Calendar.SECOND, 0);
        calDOB.set(Calendar.MILLISECOND, 0);
        // Epoch milliseconds of the local-midnight DOB; stored below as a Double in the DOB
        // column.
        long dobLong = calDOB.getTimeInMillis();

        int result;
        // Truncates to whole feet; 30.48 cm is one foot.
        Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
        // Example: 182 cm gives 5 ft in the line above, then 182 × 0.3937008 = 71.65 in, and
        // (71.65 / 12 − 5) × 12 = 11.65, which rounds to 12. The check below carries that into 6
        // ft 0 in. 180 cm gives 5 ft 11 in directly.
        Constants.HeightInch = (int) Math.round(((float) (Constants.HeightCM * 0.3937008) / 12.0 - Constants.HeightFeet) * 12.0);
        if (Constants.HeightInch == 12) {
            Constants.HeightFeet = Constants.HeightFeet + 1;
            Constants.HeightInch = 0;
        }
        long id;
        // With no User row for USER_ID, nothing is written and the method returns 0.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                int userIndex = cursor.getColumnIndex("Source");
                String source = cursor.getString(userIndex);
                // Current epoch milliseconds as a double; the same value is written to
                // UpdatedDate.
                Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(globalTimeStamp));

                App.debug(TAG, "DOB :: " + Constants.DOB);

                // Keeps source from the first "USE" to the end and prefixes the app type, version
                // and device id. If source has no "USE", indexOf gives -1 and substring throws
                // StringIndexOutOfBoundsException.
                String sourceUpdated = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("USE"), source.length());
                ContentValues contentValues = new ContentValues();
                contentValues.put("UserId", Constants.USER_ID);
                contentValues.put("Password", Constants.encryptedPassword);
                contentValues.put("FirstName", Constants.FIRST_NAME);
                contentValues.put("LastName", Constants.LAST_NAME);
                contentValues.put("GlobalTime", formatter2.format(now));
                contentValues.put("Gender", Constants.Gender);
                contentValues.put("DOB", Double.valueOf(dobLong));
                contentValues.put("HeightCM", Constants.HeightCM);
                contentValues.put("HeightFeet", Constants.HeightFeet);
                contentValues.put("HeightInch", Constants.HeightInch);
                contentValues.put("UpdatedDate", Constants.UPDATE_DATE);
                contentValues.put("UpdatedSource", sourceUpdated);

                String whereClause = "UserId" + "=" + Constants.USER_ID;
                // update returns the number of rows changed, so the method returns a row count: 0
                // or more, not a row id.
                result = mySQLiteDatabase.update("User", contentValues, whereClause, null);
                id = result;
            } else {
                id = 0;
            }
        } else {
            id = 0;
        }
        // Pairs with openDatabase at the start. An exception thrown earlier skips both calls.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.debug(TAG, TAG + " onDestroy");

        // Dismisses only a dialog that exists and is showing, so onDestroy is safe before a search
        // was ever started.
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            dismiss(TAG, searchingForScaleDialog);
        }
    }

    /**
     * The category update uses the field this.activity, while the navigation below uses the
     * parameter of the same name.
     */
    public void openCockPitScreen(HMBaseViewBindingActivity activity) {
        CockpitFragment.updateCockpitDeviceCategory(this.activity, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
        // If already on the dashboard, the cockpit opens in place; otherwise a new dashboard
        // activity is started.
        if (activity instanceof DashboardActivity) {
            activity.openCockpit((DashboardActivity) activity, null);
        } else {
            activity.startActivityWithAnimation(DashboardActivity.getInstance(activity));
        }
    }


    /**
     * Shows the remove-scale dialog with three actions. ok deletes the user through the scale's
     * service and removes the pairing locally, removeOnly removes only the local pairing, and
     * cancel closes the dialog. When the selected scale is not connected, ok is hidden and
     * removeOnly is relabelled as a plain OK, so only local removal can be chosen while offline.
     */
    public void removeDevice() {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(activity);

        View dialoglayout = getLayoutInflater().inflate(R.layout.alert_scale_remove, null);
        builder.setView(dialoglayout);
        alertDialog = builder.create();
        final HMTextView message = (HMTextView) dialoglayout.findViewById(R.id.Remove_Message);
        final HMTextView ok = (HMTextView) dialoglayout.findViewById(R.id.ok);
        final HMTextView removeOnly = (HMTextView) dialoglayout.findViewById(R.id.remove_only);
        final HMTextView cancel = (HMTextView) dialoglayout.findViewById(R.id.cancel);

        // Each model reads the static isConnected flag of its own service. The branches differ
        // only in which flag they read, so keep the message and label resources identical across
        // them.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            if (!BF600ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            if (!SRBF788ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            if (!SRBF1ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            if (!BF850ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            if (!BF105ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            if (!BF950ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            if (!BF1000ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF720")) {
            if (!BF720ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else {
            if (!BleConstants.mIsScaleConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        }

        // Confirm delete & remove
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(TAG + " Delete and Remove Device Called for scale => " + currentScaleName);
                App.debug(TAG + " Delete and Remove Device Called for scale => " + currentScaleName);

                // The progress dialog is shown before any work starts. This handler dismisses it
                // again only where no current user is held for the model.
                showProgressMessage(null, getResources().getString(R.string.SettingExportFragment_dialog_desc), false);

                log.debug(TAG + " DELETE USER AND SCALE : Before deleting user");
                App.debug(TAG + " DELETE USER AND SCALE : Before deleting user");
                // Stays null for BF720 and for names without a branch below, so no scale service
                // is started for them at the end of this block.
                Intent intent = null;
                // BF720 is handled entirely by removeDeviceBF720. It receives true here and false
                // from the remove-only handler.
                if (currentScaleName.equalsIgnoreCase("BF720")) {
                    removeDeviceBF720(true);
                } else {

                    if (currentScaleName.equalsIgnoreCase("BF600")) {
                        intent = new Intent(activity, BF600ScaleService.class);
                        // UserIndex and ConsentCode must be read here, before the globals are
                        // nulled further down. Once Constants.currentBF600User is null they can no
                        // longer be attached to the intent.
                        if (Constants.currentBF600User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF600User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF600User.getConsentCode());
                        } else {
                            // Without a current user the progress dialog is dismissed, but the
                            // service is still started below with DeleteUser and without the
                            // UserIndex or ConsentCode extras.
                            dismiss(TAG, progressDialog);
                        }

                        // The relationship is flagged untrusted and deleted, then persisted
                        // through updateDeviceClientRelationship before the global reference is
                        // dropped.
                        if (Constants.BF600DeviceConfiguration != null) {
                            Constants.BF600DeviceConfiguration.setTrusted(false);
                            Constants.BF600DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
                        }

                        if (Constants.currentBF600User != null) {
                            Constants.currentBF600User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
                        }
                        // Both globals are cleared even if either was already null, so after this
                        // point nothing reaches the removed scale through Constants.
                        Constants.BF600DeviceConfiguration = null;
                        Constants.currentBF600User = null;
                        // The stored MAC address and the disconnected-but-added flag are reset.
                        // Each commit() writes synchronously, so both values are stored before the
                        // service is started.
                        sharedPreferences.edit().putString("BF600MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                        // Same sequence as BF600, using the SRBF788 globals. The preference keys
                        // drop the hyphen that the scale name keeps.
                        intent = new Intent(activity, SRBF788ScaleService.class);
                        if (Constants.currentSRBF788User != null) {
                            intent.putExtra("UserIndex", Constants.currentSRBF788User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentSRBF788User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.SRBF788DeviceConfiguration != null) {
                            Constants.SRBF788DeviceConfiguration.setTrusted(false);
                            Constants.SRBF788DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);
                        }

                        if (Constants.currentSRBF788User != null) {
                            Constants.currentSRBF788User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
                        }
                        Constants.SRBF788DeviceConfiguration = null;
                        Constants.currentSRBF788User = null;
                        sharedPreferences.edit().putString("SRBF788MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                        // Same sequence as BF600, using the SRBF1 globals and preference keys.
                        intent = new Intent(activity, SRBF1ScaleService.class);
                        if (Constants.currentSRBF1User != null) {
                            intent.putExtra("UserIndex", Constants.currentSRBF1User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentSRBF1User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.SRBF1DeviceConfiguration != null) {
                            Constants.SRBF1DeviceConfiguration.setTrusted(false);
                            Constants.SRBF1DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);
                        }

                        if (Constants.currentSRBF1User != null) {
                            Constants.currentSRBF1User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
                        }
                        Constants.SRBF1DeviceConfiguration = null;
                        Constants.currentSRBF1User = null;
                        sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                        // Same sequence as BF600, using the BF850 globals and preference keys.
                        intent = new Intent(activity, BF850ScaleService.class);
                        if (Constants.currentBF850User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF850User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF850User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF850DeviceConfiguration != null) {
                            Constants.BF850DeviceConfiguration.setTrusted(false);
                            Constants.BF850DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);
                        }

                        if (Constants.currentBF850User != null) {
                            Constants.currentBF850User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
                        }
                        Constants.BF850DeviceConfiguration = null;
                        Constants.currentBF850User = null;
                        sharedPreferences.edit().putString("BF850MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                        // Same sequence as BF600, using the BF105 globals and preference keys.
                        intent = new Intent(activity, BF105ScaleService.class);
                        if (Constants.currentBF105User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF105User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF105User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF105DeviceConfiguration != null) {
                            Constants.BF105DeviceConfiguration.setTrusted(false);
                            Constants.BF105DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);
                        }

                        if (Constants.currentBF105User != null) {
                            Constants.currentBF105User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
                        }
                        Constants.BF105DeviceConfiguration = null;
                        Constants.currentBF105User = null;
                        sharedPreferences.edit().putString("BF105MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                        intent = new Intent(activity, BF950ScaleService.class);
                        if (Constants.currentBF950User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF950User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF950User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF950DeviceConfiguration != null) {
                            Constants.BF950DeviceConfiguration.setTrusted(false);
                            Constants.BF950DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);
                            // Only BF950 also updates its advanced scale settings, keyed by the
                            // user's mode. This needs currentBF950User, so it must run before that
                            // global is nulled below. Here it runs only when both the
                            // configuration and the user exist.
                            if (Constants.currentBF950User != null) {
                                mAdvancedScaleSettingsDataHelper.updateAdvancedScaleSettings(activity.prepareContentValueForASS(), Constants.currentBF950User.getUserMode());
                            }

                        }

                        if (Constants.currentBF950User != null) {
                            Constants.currentBF950User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
                        }
                        Constants.BF950DeviceConfiguration = null;
                        Constants.currentBF950User = null;
                        sharedPreferences.edit().putString("BF950MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                        // Same sequence as BF600, using the BF1000 globals and preference keys.
                        intent = new Intent(activity, BF1000ScaleService.class);
                        if (Constants.currentBF1000User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF1000User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF1000User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF1000DeviceConfiguration != null) {
                            Constants.BF1000DeviceConfiguration.setTrusted(false);
                            Constants.BF1000DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);
                        }

                        if (Constants.currentBF1000User != null) {
                            Constants.currentBF1000User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
                        }
                        Constants.BF1000DeviceConfiguration = null;
                        Constants.currentBF1000User = null;
                        sharedPreferences.edit().putString("BF1000MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false).commit();


                    }
                    // Every branch that built an intent reaches this point. DeleteUser is added
                    // last, and the model's own service is started with it.
                    if (intent != null) {
                        intent.putExtra("DeleteUser", true);
                        activity.startService(intent);
                    }
                }

                // These models get no service intent above, so intent stays null for them.
                // deleteUserFromScale handles the scale-side deletion instead.
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
                    deleteUserFromScale();
                }

            }


        });
        // The dialog is shown before removeOnly and cancel get their listeners. This still works
        // because taps arrive on the main thread only after this method has returned.
        show(TAG, alertDialog);
        // Remove
        removeOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                log.debug(TAG + " Remove Device Called for scale => " + currentScaleName);
                App.debug(TAG + " Remove Device Called for scale => " + currentScaleName);
                isFirstTime = false;
                // Stays null for BF720 and for the BF700 family. BF720 also has no entry in the
                // checkService chain below.
                Intent intent = null;


                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    // The relationship is reloaded from the database for Constants.USER_ID instead
                    // of relying on the in-memory global, so removal works even if that global was
                    // never loaded. If no row is found, the user record is left untouched and only
                    // the preferences below are reset.
                    Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());
                    App.debug("Constants.BF600DeviceConfiguration", "Constants.BF600DeviceConfiguration => " + Constants.BF600DeviceConfiguration);


                    if (Constants.BF600DeviceConfiguration != null) {
                        Constants.BF600DeviceConfiguration.setTrusted(false);
                        Constants.BF600DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);


                        // The user is marked deleted only when a relationship was found. Without
                        // one, Constants.currentBF600User is not cleared either.
                        if (Constants.currentBF600User != null) {
                            Constants.currentBF600User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
                        }
                        Constants.BF600DeviceConfiguration = null;
                        Constants.currentBF600User = null;
                    }

                    // These are reset whether or not a relationship was found, so no MAC address
                    // is kept for a scale removed here.
                    sharedPreferences.edit().putString("BF600MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    // Unlike the ok path, this intent carries no extras. It is passed to
                    // checkService together with the model's connection flag below.
                    intent = new Intent(activity, BF600ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    // Same sequence as BF600, using the SRBF788 device value, globals and
                    // unhyphenated preference keys.
                    Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());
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
                    sharedPreferences.edit().putString("SRBF788MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, SRBF788ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());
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
                    sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, SRBF1ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());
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
                    sharedPreferences.edit().putString("BF850MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF850ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());
                    App.debug("Constants.BF105DeviceConfiguration", "Constants.BF105DeviceConfiguration => " + Constants.BF105DeviceConfiguration);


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
                    sharedPreferences.edit().putString("BF105MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF105ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());
                    App.debug("Constants.BF950DeviceConfiguration", "Constants.BF950DeviceConfiguration => " + Constants.BF950DeviceConfiguration);


                    if (Constants.BF950DeviceConfiguration != null) {
                        Constants.BF950DeviceConfiguration.setTrusted(false);
                        Constants.BF950DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);


                        if (Constants.currentBF950User != null) {
                            Constants.currentBF950User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
                            // Only BF950 also updates its advanced scale settings from the user's
                            // mode. It needs currentBF950User, so it must stay before that global
                            // is nulled.
                            mAdvancedScaleSettingsDataHelper.updateAdvancedScaleSettings(activity.prepareContentValueForASS(), Constants.currentBF950User.getUserMode());

                        }
                        Constants.BF950DeviceConfiguration = null;
                        Constants.currentBF950User = null;
                    }
                    sharedPreferences.edit().putString("BF950MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF950ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());
                    App.debug("Constants.BF1000DeviceConfiguration", "Constants.BF1000DeviceConfiguration => " + Constants.BF1000DeviceConfiguration);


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
                    sharedPreferences.edit().putString("BF1000MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF1000ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    // BF720 leaves intent null and does its removal in removeDeviceBF720 with
                    // false.
                    removeDeviceBF720(false);
                }

                // Each model passes its own service's isConnected flag along with the intent built
                // above. Names without an entry, including BF720, skip this step.
                if (currentScaleName.equalsIgnoreCase("BF950")) {
                    checkService(BF950ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    checkService(BF850ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF600")) {
                    checkService(BF600ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    checkService(SRBF788ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    checkService(SRBF1ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    checkService(BF105ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    checkService(BF1000ScaleService.isConnected, intent);
                }

                // Older models go through the shared BleApi. The order is disconnect, stop
                // scanning, set data transfer mode 0, drop the trusted entry, then clear
                // preferences. All steps share one try block, so an exception in any call skips
                // the rest, including the BF800 relationship update, and is only logged.
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710")
                        || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800")
                        || currentScaleName.equalsIgnoreCase("GS485")) {
                    try {

                        mBleApi.disconnectDevice();
                        mBleApi.stopScanning();
                        mBleApi.setScaleDataTransferMode(0);
                        removeDeviceFromTrustedList();
                        clearPreferences();

                        // All five models share the BF800 globals here. The relationship used is
                        // the in-memory one, not reloaded from the database as in the per-model
                        // branches.
                        if (Constants.BF800DeviceConfiguration != null) {
                            Constants.BF800DeviceConfiguration.setTrusted(false);
                            Constants.BF800DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);


                            if (Constants.currentBF800User != null) {
                                Constants.currentBF800User.setDeleted(true);
                                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                            }
                            Constants.BF800DeviceConfiguration = null;
                            Constants.currentBF800User = null;
                        }
                    } catch (Exception e) {
                        log.error(TAG, "updateMedicationEditText:error in remove device from trusted list.", e);
                        App.error("updateMedicationEditText:error in remove device from trusted list.", e);
                    }
                }

                // Reached even when the BleApi block above caught an exception, so the dialog
                // still closes in that case.
                dismissAlertDialog();

            }
        });

        // Cancel remove & delete
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        });
    }

    /**
     * The dialog is static, so it is shared by all instances of this screen; dismissing it is a
     * no-op unless it is showing.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            dismiss(TAG, alertDialog);
        }
    }

    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound scaleDeviceFoundevent) {

        if (scannedDeviceInfo.size() > 0) {

            utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound", 0);
            // Keeps one entry per Bluetooth address: a scale seen again has its device, RSSI and
            // advertisement record refreshed in place and is not added twice.
            for (BF800ScannedDeviceInfo deviceUdid : scannedDeviceInfo) {
                if (deviceUdid.getDevice().getAddress().equals(scaleDeviceFoundevent.getDevice().getAddress())) {

                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound : Address => " + scaleDeviceFoundevent.getDevice().getAddress() + " Device : " + scaleDeviceFoundevent.getDevice() + " RSSI : " + scaleDeviceFoundevent.getRssi() + " getAdvertisementRecord" + scaleDeviceFoundevent.getAdvertisementRecord(), 0);
                    deviceUdid.setDevice(scaleDeviceFoundevent.getDevice());
                    deviceUdid.setRssi(scaleDeviceFoundevent.getRssi());
                    deviceUdid.setAdvertisementRecords(scaleDeviceFoundevent.getAdvertisementRecord());
                    return;
                }
            }

            // Address not seen yet: append a new entry. This matches the empty-list branch below,
            // which only skips the log line.
            BF800ScannedDeviceInfo BF800ScannedDeviceInfo = new BF800ScannedDeviceInfo();
            BF800ScannedDeviceInfo.setDevice(scaleDeviceFoundevent.getDevice());
            BF800ScannedDeviceInfo.setRssi(scaleDeviceFoundevent.getRssi());
            BF800ScannedDeviceInfo.setAdvertisementRecords(scaleDeviceFoundevent.getAdvertisementRecord());
            scannedDeviceInfo.add(BF800ScannedDeviceInfo);
        } else {
            BF800ScannedDeviceInfo BF800ScannedDeviceInfo = new BF800ScannedDeviceInfo();
            BF800ScannedDeviceInfo.setDevice(scaleDeviceFoundevent.getDevice());
            BF800ScannedDeviceInfo.setRssi(scaleDeviceFoundevent.getRssi());
            BF800ScannedDeviceInfo.setAdvertisementRecords(scaleDeviceFoundevent.getAdvertisementRecord());
            scannedDeviceInfo.add(BF800ScannedDeviceInfo);
        }
    }

    @Subscribe
    public void onBF700ScaleFound(BF700ScaleFound bf700ScaleFound)
    {
        // Otto runs subscribers on the posting thread, so list and dialog work is moved onto the
        // UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Rebuilt from the shared scale list on every event so only scales currently in
                // range for this device id are considered.
                allDevicesForSelectedCategory.clear();
                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(deviceCategoryInstrument.getDevice().getDeviceId()));
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + DeviceSettingScreenBF600Fragment.TAG + " : BF800PairingScaleSeletion : ", "onBF700ScaleFound", 0);
                if (null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                }

                dismissAlertDialog();
                // GS485, BF710 and BF713 are never auto-connected from this event.
                if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() && Constants.currentDeviceId != Enumeration.Device.BF710.getValue() && Constants.currentDeviceId != Enumeration.Device.BF713.getValue()) {
                    // Stop at the first scanned scale that matches the first listed scale
                    for (BF800ScannedDeviceInfo deviceUdid : scannedDeviceInfo) {
                        // Only the first entry of the sorted list is ever compared, so a scanned
                        // scale connects only when its address equals that entry's UDID.
                        Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                        if (allDevicesForSelectedCategory.size() > 0 && deviceUdid.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                            DeviceClientRelationship deviceClientRelationship = allDevicesForSelectedCategory.get(0);
                            if (deviceClientRelationship.isTrusted()) {
                                if (deviceClientRelationship.isInRange()) {
                                    // The shared configuration is created on first use and
                                    // afterwards overwritten field by field, so other readers keep
                                    // the same object.
                                    if (Constants.BF800DeviceConfiguration == null) {
                                        Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                    }
                                    Constants.BF800DeviceConfiguration.setUdid(deviceClientRelationship.getUdid());
                                    Constants.BF800DeviceConfiguration.setDeviceName(deviceClientRelationship.getDeviceName());
                                    Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(deviceClientRelationship.getUnknownMeasurementCounts());
                                    Constants.BF800DeviceConfiguration.setMeasurementExists(deviceClientRelationship.isMeasurementExists());
                                    lastUdid = deviceClientRelationship.getUdid();
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "UDID : " + deviceClientRelationship.getUdid(), 0);
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Device Name : " + deviceClientRelationship.getDeviceName(), 0);
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Unknown Measurement Count : " + deviceClientRelationship.getUnknownMeasurementCounts(), 0);
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "isMeasurementExists : " + deviceClientRelationship.isMeasurementExists(), 0);
                                    if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() && Constants.currentDeviceId != Enumeration.Device.BF710.getValue() && Constants.currentDeviceId != Enumeration.Device.BF713.getValue()) {
                                        mBleApi.forceConnect(deviceUdid.getDevice());
                                    }
                                }
                            }
                            // Returns on the first address match even when the scale is untrusted
                            // or out of range, so no later scanned entry is tried in this event.
                            return;
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void onGS485ScaleFound(GS485ScaleFound gS485ScaleFound)
    {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The connecting message is shown here only for GS485, BF713 and BF710, matched on
                // the scale name without regard to case.
                if ((currentScaleName.equalsIgnoreCase("GS485") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF710")) && null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                }
            }
        });
    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected)
    {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try
                {
                    // mHandler may not be set on this path; any exception here is ignored so the
                    // rest of the disconnect handling still runs.
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                }
                catch(Exception e)
                {

                }

                // The argument defaults to false, so a missing flag takes the normal settings
                // path.
                if(bndArgs.getBoolean("isFromCreateUserFlow",false))
                {
                    if (mBleApi != null)
                    {
                        // In the create-user flow the link is dropped and scanning restarts in
                        // transfer mode 1 instead of leaving the screen.
                        mBleApi.forceDisconnect();
                        mBleApi.setScaleDataTransferMode(1);
                        mBleApi.startScanning();
                    }
                }
                else
                {
                    if (null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                        dismiss(TAG, searchingForScaleDialog);
                    }

                    // Outside that flow the screen is left only when the scale is in transfer mode
                    // 1.
                    if (mBleApi != null && mBleApi.getScaleDataTransferMode() == 1) {
                        activity.onBackPressed();
                    }
                }

            }
        });
    }

    @Subscribe
    public void onBF800ScaleFound(BF800ScaleFound bF800ScaleFound) {
        // The event can arrive before the fragment has an activity; it is dropped in that case.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    App.debug(TAG, "Inside onBF800ScaleFound()");
                    allDevicesForSelectedCategory.clear();
                    allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(deviceCategoryInstrument.getDevice().getDeviceId()));
                    // Nothing is done unless at least one in-range scale for this device id exists
                    // and one of them is trusted.
                    if (allDevicesForSelectedCategory.size() > 0) {
                        dismissAlertDialog();
                        if (isTrustedScaleFound()) {
                            App.debug(TAG, "Inside isTrustedScaleFound() is true so go for connection");
                            if (null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                                searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                                // Once connecting starts the searching dialog can be cancelled.
                                searchingForScaleDialog.setCancelable(true);

                            }

                            // Stop at the first scanned scale that matches the first listed scale
                            for (BF800ScannedDeviceInfo deviceUdid : scannedDeviceInfo) {
                                Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                                if (allDevicesForSelectedCategory.size() > 0 && deviceUdid.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                                    DeviceClientRelationship deviceClientRelationship = allDevicesForSelectedCategory.get(0);
                                    if (deviceClientRelationship.isTrusted()) {
                                        if (deviceClientRelationship.isInRange()) {
                                            if (Constants.BF800DeviceConfiguration == null) {
                                                Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                            }

                                            Constants.BF800DeviceConfiguration.setUdid(deviceClientRelationship.getUdid());
                                            Constants.BF800DeviceConfiguration.setDeviceName(deviceClientRelationship.getDeviceName());
                                            Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(deviceClientRelationship.getUnknownMeasurementCounts());
                                            Constants.BF800DeviceConfiguration.setMeasurementExists(deviceClientRelationship.isMeasurementExists());

                                            lastUdid = deviceClientRelationship.getUdid();

                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "UDID : " + deviceClientRelationship.getUdid(), 0);
                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Device Name : " + deviceClientRelationship.getDeviceName(), 0);
                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Unknown Measurement Count : " + deviceClientRelationship.getUnknownMeasurementCounts(), 0);
                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "isMeasurementExists : " + deviceClientRelationship.isMeasurementExists(), 0);
                                            if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() && Constants.currentDeviceId != Enumeration.Device.BF710.getValue() && Constants.currentDeviceId != Enumeration.Device.BF713.getValue()) {
                                                mBleApi.forceConnect(deviceUdid.getDevice());
                                            }
                                        }
                                    }
                                    // Returns on the first address match even when the scale is
                                    // untrusted or out of range, so no later scanned entry is
                                    // tried in this event.
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onDeviceDisconnect(final DeviceDisconnected deviceDisconnected) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onDeviceDisconnected", 0);
                // Any generic disconnect puts the scale back in transfer mode 1 and restarts
                // scanning.
                if (mBleApi != null) {
                    mBleApi.setScaleDataTransferMode(1);
                    mBleApi.startScanning();
                }
            }
        });
    }

    @Subscribe
    public void onConnectionCompleted(final BF800ConnectionCompleted connectionCompleted) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.debug(TAG, "Inside onConnectionCompleted()");
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onConnectionCompleted", 0);
                // Shows the count reported by the scale after the connection completes.
                tv_unknownmeasurements_count.setText(Integer.toString(connectionCompleted.getUnknownmeasurementCount()));
            }
        });
    }

    /**
     * True when any in-range scale for the current device id is trusted; false for an empty list.
     */
    private boolean isTrustedScaleFound() {
        utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "isTrustedScaleFound", 0);
        Boolean result = false;
        for (DeviceClientRelationship deviceClientRelationship : allDevicesForSelectedCategory) {
            if (deviceClientRelationship.isTrusted()) {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "isTrustedScaleFound : deviceClientRelationship.isTrusted() => " + deviceClientRelationship.isTrusted(), 0);
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Orders relationships by the string form of getRssi().
     */
    /**
     * Comparator for device relationships keyed on their RSSI reading.
     */
    public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {
        @Override
        public int compare(DeviceClientRelationship first, DeviceClientRelationship second) {
            return String.valueOf(first.getRssi()).compareTo(String.valueOf(second.getRssi()));
        }
    }

    /**
     * Returns a new list that is never null: entries of BleApi.allScaleList with the given device
     * id that are in range, in their original order. It is empty when none match.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int DeviceId) {
        ArrayList<DeviceClientRelationship> DeviceListByDeviceId = new ArrayList<>();
        for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
            if (deviceClientRelationship.getDeviceId() == DeviceId) {
                if (deviceClientRelationship.isInRange()) {
                    DeviceListByDeviceId.add(deviceClientRelationship);
                }
            }
        }
        return DeviceListByDeviceId;
    }

    /**
     * A no-op when the dialog is null or not showing, so it can be called from the timeout and
     * other paths without a check.
     */
    private void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(DeviceSettingScreenBF600Fragment.TAG, progressDialog);
        }

    }

    @Subscribe
    public void onScaleBatteriesLow(ScaleBatteriesLow event) {

        // The flag is raised before the dialog is posted, so it is already true while the dialog
        // waits to be shown.
        Constants.isScaleBatteryDialogVisible = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // The dialog cannot be cancelled, so the OK button is the only path that clears
                // the flag and stores the preference.
                builder.setTitle(R.string.Alert_Header).setCancelable(false).setMessage(R.string.Scale_Battery_Level_Low_Message).setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Constants.isScaleBatteryDialogVisible = false;
                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            // commit() writes the preference synchronously before the dialog is
                            // dismissed.
                            editor.commit();
                        }
                        dismiss(TAG, dialog);
                    }
                });

                final AlertDialog AlertDialog = builder.create();
                show(TAG, AlertDialog);
            }
        });

    }

    /**
     * Bus events may arrive off the main thread, so the dialog is built inside runOnUiThread. The
     * visibility flag is set at once and cleared only by the OK button.
     */
    @Subscribe
    public void onScaleBatteriesEmpty(final ScaleBatteriesEmpty event) {
        Constants.isScaleBatteryDialogVisible = true;
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder bulider = new AlertDialog.Builder(DeviceSettingScreenBF600Fragment.this.activity);
                bulider.setTitle(R.string.Alert_Header);
                bulider.setCancelable(false);
                bulider.setMessage(R.string.Scale_Battery_Level_Very_Low_Message);
                bulider.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Constants.isScaleBatteryDialogVisible = false;
                        if (DeviceSettingScreenBF600Fragment.this.scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor scaleBatteriesEditor = DeviceSettingScreenBF600Fragment.this.scaleBatteriesSharedPreferences.edit();
                            // This records that the low-battery message was acknowledged.
                            scaleBatteriesEditor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            scaleBatteriesEditor.commit();
                        }
                        DeviceSettingScreenBF600Fragment.this.dismiss(TAG, dialog);
                    }
                });
                AlertDialog dialog = bulider.create();
                DeviceSettingScreenBF600Fragment.this.show(TAG, dialog);
            }
        });
    }

    @Subscribe
    public void onUnKnownMeasurementRecordFound(final UnknownMeasurementsReceived obj) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // This copies the unknown-measurement count from the configuration onto the first
                // scale whose udid matches. If the configuration is null, nothing is copied.
                Iterator it = BleApi.allScaleList.iterator();
                while (it.hasNext()) {
                    DeviceClientRelationship drv = (DeviceClientRelationship) it.next();
                    if (!(Constants.BF800DeviceConfiguration == null || !drv.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))) {
                        DeviceSettingScreenBF600Fragment.this.utility.writeDetailLogs(DeviceSettingScreenBF600Fragment.this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "onUnKnownMeasurementRecordFound-> Constants.BF800DeviceConfiguration.getUdid() :, getUnknownMeasurementCounts: " + Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts(), 0);
                        drv.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                        break;
                    }
                }
                DeviceSettingScreenBF600Fragment.this.updateUnknownMeasurementBadge();
            }
        });
    }

    /**
     * If the configuration is null, the badge keeps its previous text.
     */
    public void updateUnknownMeasurementBadge() {
        if (Constants.BF800DeviceConfiguration != null) {
            this.tv_unknownmeasurements_count.setText(Integer.toString(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()));
        }
    }

    /**
     * Trust is removed in the BLE layer and the database before checkAddedBluetoothDevices() runs.
     * Every scale entry is then unchecked, the link is dropped and dialogs are closed before
     * leaving the screen.
     */
    private void removeDeviceFromTrustedList() {
        ArrayList<Device> scaleList2 = new ArrayList();
        // This only runs when a configuration exists and is trusted. The rest of the teardown runs
        // either way.
        if (!(Constants.BF800DeviceConfiguration == null || !Constants.BF800DeviceConfiguration.isTrusted())) {
            this.mBleApi.removeFromTrustedList(Constants.BF800DeviceConfiguration.getDeviceName(), Constants.BF800DeviceConfiguration.getUdid());
            this.mDeviceDataHelper.removeTrustedDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.BF800DeviceConfiguration.getUdid());
        }
        com.obbetia.connect.healthmanager.core.util.Utilities.checkAddedBluetoothDevices();
        Iterator it = BleApi.allScaleList.iterator();
        while (it.hasNext()) {
            ((DeviceClientRelationship) it.next()).setChecked(false);
        }
        this.mBleApi.forceDisconnect();
        dismissAlertDialog();
        dismissProgressDialog(this.progressDialog);
        // The flag is set before delegating to the activity, so this fragment's onBackPressed()
        // returns true without a second disconnect or a restart of scanning.
        this.isBackPressedRequire = true;
        this.activity.onBackPressed();
    }

    /**
     * Passing null to putString removes the key, so both last-connected entries are erased.
     */
    private void clearPreferences() {
        if (this.sharedPreferences != null) {
            SharedPreferences.Editor preferenceEditor = this.sharedPreferences.edit();
            preferenceEditor.putString("LastConnectedScaleName", null);
            preferenceEditor.putString("LastConnectedScaleMac", null);
            preferenceEditor.commit();
        }
    }

    /**
     * Precondition: Constants.BF800DeviceConfiguration is non-null. The user count is lowered even
     * when there is no current user and no delete request is sent. For example, 3 users becomes 2
     * at once.
     */
    private void deleteUserFromScale() {
        this.utility.writeDetailLogs(this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings  :deleteButtonPressed ", "", 0);
        if (Constants.currentBF800User != null) {
            this.mBleApi.deleteUser(Constants.currentBF800User.getUuid());
        }
        Constants.BF800DeviceConfiguration.setNoOfUsers(Constants.BF800DeviceConfiguration.getNoOfUsers() - 1);
    }

    @Override
    public boolean onBackPressed() {
        // Only the first call has effects. It disconnects, sets transfer mode 0, rescans, sets the
        // flag, delegates to the activity and returns false. Every later call returns true and
        // does nothing.
        if (!this.isBackPressedRequire) {
            if (this.mBleApi != null) {
                this.mBleApi.forceDisconnect();
                this.mBleApi.setScaleDataTransferMode(0);
                this.mBleApi.startScanning();
            }
            // The flag is set before activity.onBackPressed(), so a re-entrant call takes the
            // early return-true branch instead of disconnecting and rescanning again.
            this.isBackPressedRequire = true;
            this.activity.onBackPressed();
            BleConstants.currentScaleName = "";
            return false;
        }
        return true;
    }

    @Subscribe
    public void onUserDeleted(UserDeleted event) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    DeviceSettingScreenBF600Fragment.this.utility.writeDetailLogs(DeviceSettingScreenBF600Fragment.this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "onUserDeleted", 0);
                    if (Constants.currentBF800User != null) {
                        DeviceClientDetails deletedUser = Constants.currentBF800User;
                        Constants.currentBF800User.setDeleted(true);
                        App.debug(DeviceSettingScreenBF600Fragment.TAG, "User Deleted :" + Constants.currentBF800User.getUuid());
                        DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                        Constants.currentBF800User = new DeviceClientDetails();
                        App.debug(DeviceSettingScreenBF600Fragment.TAG, "New User:" + Constants.currentBF800User.getUuid());
                        Constants.BF800DeviceConfiguration.getUsersOnDevices().remove(deletedUser);
                        DeviceSettingScreenBF600Fragment.this.removeDeviceFromTrustedList();
                    }
                }
            });
        }
    }

    /**
     * This starts the service with RemoveAndDisconnect only when a disconnect is requested and an
     * intent is given. Otherwise it opens the cockpit screen.
     */
    private void checkService(boolean isToDisconnect, Intent intentStartService) {
        if (!isToDisconnect || intentStartService == null) {
            openCockPitScreen(this.activity);
            return;
        }
        intentStartService.putExtra("RemoveAndDisconnect", true);
        this.activity.startService(intentStartService);
    }

    private void EnterPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(getResources().getString(R.string.BF600_enter_PIN)).setMessage(getResources().getString(R.string.BF600_EnterPIN_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeviceSettingScreenBF600Fragment.this.dismiss(TAG, dialog);
            }
        });
        AlertDialog pinDialog = builder.create();
        // If showing fails, the error is logged and the dialog stays hidden.
        try {
            show(TAG, pinDialog);
        } catch (Exception e) {
            App.error(TAG, e);
        }
    }

    /**
     * EndDate comes from App.getCalendar() and UpdatedDate from the current time, both in the
     * Constants format. GlobalTime is the current time in UTC with milliseconds and no zone
     * suffix. For example, 14:30:05.120 local time in UTC+2 gives 12:30:05.120.
     */
    public ContentValues prepareContentValueForASS() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = App.getCalendar();
        ContentValues currentValues = new ContentValues();
        currentValues.put("EndDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(cal.getTime()));
        currentValues.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        currentValues.put("GlobalTime", dateFormat.format(new Date()));
        return currentValues;
    }

    @Subscribe
    public void onGetUsersList(GetUsersList event) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    App.debug("Alex", "Inside onGetUsersList()");
                    List<DeviceClientDetails> userList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                    // This loop only logs. It stops at the first selected user and chooses
                    // nothing.
                    for (DeviceClientDetails drvdetails : userList) {
                        App.debug(DeviceSettingScreenBF600Fragment.TAG, "OnGetUsersList-> Initial :" + drvdetails.getInitial() + ", isSelcted: " + drvdetails.IsSelected());
                        DeviceSettingScreenBF600Fragment.this.utility.writeDetailLogs(DeviceSettingScreenBF600Fragment.this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "OnGetUsersList-> Initial :" + drvdetails.getInitial() + ", isSelcted: " + drvdetails.IsSelected(), 0);
                        if (drvdetails.IsSelected()) {
                            break;
                        }
                    }
                    // An empty list means the scale has no users yet, so the user-creation screen
                    // opens in mode 1. bndArgs must already be set here, because this path does
                    // not create it.
                    if (userList != null && userList.size() == 0) {
                        DeviceSettingScreenBF600Fragment.this.bndArgs.putInt("mode", 1);
                        DeviceSettingScreenBF600Fragment.this.bndArgs.putString("isFromClass", TAG);
                        DeviceSettingScreenBF600Fragment.this.bndArgs.putString("currentScaleName", DeviceSettingScreenBF600Fragment.this.currentScaleName);
                        DeviceSettingScreenBF600Fragment.this.activity.pushFrg(DeviceSettingScreenBF600Fragment.this.activity, DeviceAddWeightSettingActivityLevel.getInstance(DeviceSettingScreenBF600Fragment.this.activity, DeviceSettingScreenBF600Fragment.this.deviceCategoryInstrument, DeviceSettingScreenBF600Fragment.this.bndArgs), DeviceSettingScreenBF600Fragment.this.bndArgs, true, 1);
                    } else {
                        // A non-empty list means the scale answered. The pending timeout is
                        // cancelled, the searching dialog is closed and the settings sections are
                        // shown.
                        try {
                            DeviceSettingScreenBF600Fragment.this.mHandler.removeCallbacks(DeviceSettingScreenBF600Fragment.this.hideProgressBarOnRequestTimeOut);
                            if (!(DeviceSettingScreenBF600Fragment.this.searchingForScaleDialog == null || !DeviceSettingScreenBF600Fragment.this.searchingForScaleDialog.isVisible())) {
                                DeviceSettingScreenBF600Fragment.this.searchingForScaleDialog.dismiss();
                            }
                            DeviceSettingScreenBF600Fragment.this.isScaleConnected = true;
                            Constants.isBluetoothDevicesAdded = true;
                            // 0 is View.VISIBLE.
                            DeviceSettingScreenBF600Fragment.this.tv_unknown_measurement.setVisibility(0);
                            DeviceSettingScreenBF600Fragment.this.fl_unknown_measurement.setVisibility(0);
                            DeviceSettingScreenBF600Fragment.this.view_unknownmes.setVisibility(0);
                            DeviceSettingScreenBF600Fragment.this.ll_bf600settings.setVisibility(0);
                        } catch (Exception e) {
                            App.error(DeviceSettingScreenBF600Fragment.TAG, "Error " + e);
                        }
                    }
                }
            });
        }
    }

    /**
     * This reuses the incorrect-consent-code layout with the PIN fields hidden. tvOK becomes the
     * recreate-user button and R.id.Remove shows the info text.
     */
    public void showReCreateUserPopupBF600() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        View reconnectDialogueView = this.activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialogBuilder.setView(reconnectDialogueView);
        // 8 is View.GONE.
        reconnectDialogueView.findViewById(R.id.et_PIN).setVisibility(8);
        reconnectDialogueView.findViewById(R.id.txtEnterPin).setVisibility(8);
        HMTextView tvConnect = (HMTextView) reconnectDialogueView.findViewById(R.id.tvOK);
        HMTextView tvscale_info = (HMTextView) reconnectDialogueView.findViewById(R.id.Remove);
        HMTextView tvRemoveDevice = (HMTextView) reconnectDialogueView.findViewById(R.id.tvRemove);
        tvConnect.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        try {
            show(TAG, alertDialog);
        } catch (Exception e) {
            App.error(TAG, e);
        }
        // The info text and the click listeners are set after show(), so they apply to the dialog
        // already on screen.
        tvscale_info.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_BF600));
        tvConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Device deviceModel = new Device();
                deviceModel.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                deviceModel.setDeviceId(Enumeration.Device.BF600.getValue());
                deviceModel.setDeviceName("BF600");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(deviceModel);
                // bndArgs is created on demand here, unlike in onGetUsersList.
                if (DeviceSettingScreenBF600Fragment.this.bndArgs == null) {
                    DeviceSettingScreenBF600Fragment.this.bndArgs = new Bundle();
                }
                DeviceSettingScreenBF600Fragment.this.bndArgs.putString("currentScaleName", "BF600");
                DeviceSettingScreenBF600Fragment.this.dismissProgressDialog(DeviceSettingScreenBF600Fragment.this.progressDialog);
                DeviceSettingScreenBF600Fragment.this.dismissAlertDialog();
                DeviceSettingScreenBF600Fragment.this.activity.pushFrg(DeviceSettingScreenBF600Fragment.this.activity, DeviceAddWeightSettingActivityLevel.getInstance(DeviceSettingScreenBF600Fragment.this.activity, deviceCategoryInstrument, DeviceSettingScreenBF600Fragment.this.bndArgs), DeviceSettingScreenBF600Fragment.this.bndArgs, true);
            }
        });
        tvRemoveDevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The configuration is reloaded from the database so the update writes the stored
                // record. If none is found, the database steps are skipped, but the preferences
                // are still cleared and the service is still told to remove and disconnect.
                Constants.BF600DeviceConfiguration = DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());
                App.debug("Constants.BF600DeviceConfiguration", "Constants.BF600DeviceConfiguration => " + Constants.BF600DeviceConfiguration);
                if (Constants.BF600DeviceConfiguration != null) {
                    Constants.BF600DeviceConfiguration.setTrusted(false);
                    Constants.BF600DeviceConfiguration.setIsDeleted(true);
                    DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
                    if (Constants.currentBF600User != null) {
                        Constants.currentBF600User.setDeleted(true);
                        DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
                    }
                    // The shared BF600 configuration and user are cleared only after both updates
                    // have been written.
                    Constants.BF600DeviceConfiguration = null;
                    Constants.currentBF600User = null;
                }
                // A null value removes the stored MAC address. Each preference change is committed
                // separately.
                DeviceSettingScreenBF600Fragment.this.sharedPreferences.edit().putString("BF600MACAddress", null).commit();
                DeviceSettingScreenBF600Fragment.this.sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();
                App.debug("Disconnect Called", "BF600Scale reconnect Disconnect Callled");
                if (DeviceSettingScreenBF600Fragment.alertDialog != null) {
                    DeviceSettingScreenBF600Fragment.this.dismiss(TAG, DeviceSettingScreenBF600Fragment.alertDialog);
                }
                // RemoveAndDisconnect tells the BF600 service to drop the scale after the local
                // records are cleared.
                Intent startS = new Intent(DeviceSettingScreenBF600Fragment.this.activity, BF600ScaleService.class);
                startS.putExtra("RemoveAndDisconnect", true);
                DeviceSettingScreenBF600Fragment.this.activity.startService(startS);
            }
        });
    }


    /**
     * Builds and shows the SR-BF788 popup. The OK button starts user re-creation, and the remove
     * button unlinks the scale for the current user.
     */
    public void showReCreateUserPopupSRBF788()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // This layout is shared with the consent-code prompt. The PIN field and its label are
        // hidden below because this popup asks for no input.
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        // The previous dialog is dismissed before the static reference is replaced. Otherwise a
        // still-visible dialog would stay on screen with nothing left pointing at it.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        alertDialog = dialog.create();
        // Not cancelable, so the popup closes only through one of its two buttons or a later popup
        // replacing it.
        alertDialog.setCancelable(false);

        // If showing fails, the error is only logged. The message and listeners below are still
        // set on the dialog's views.
        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }

        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_SRBF788));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device srbf788Device;
                // The device is built here with the diagnostic scale class, this scale's id and a
                // name literal. The name is the same literal that goes into "currentScaleName"
                // below, so both need to change together.
                srbf788Device = new Device();
                srbf788Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                srbf788Device.setDeviceId(Enumeration.Device.SRBF788.getValue());
                srbf788Device.setDeviceName("SR-BF788");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(srbf788Device);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "SR-BF788");

                // Both dialogs are dismissed before the next fragment is pushed so neither stays
                // over the new screen.
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Looks up the stored relationship for the current user and this scale's device
                // id. It can be null, and then only the preference and service steps below run.
                Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());
                App.debug("Constants.SRBF788DeviceConfiguration", "Constants.SRBF788DeviceConfiguration => " + Constants.SRBF788DeviceConfiguration);

                if (Constants.SRBF788DeviceConfiguration != null)
                {
                    // The relationship is marked untrusted and deleted and then written back,
                    // rather than having its row removed.
                    Constants.SRBF788DeviceConfiguration.setTrusted(false);
                    Constants.SRBF788DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);

                    // The per-user details are marked deleted only if a current user object exists
                    // for this scale. A relationship without one is still marked deleted.
                    if (Constants.currentSRBF788User != null)
                    {
                        Constants.currentSRBF788User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
                    }

                    // The globals are cleared after persisting so later code cannot read a
                    // relationship or user that is now marked deleted.
                    Constants.SRBF788DeviceConfiguration = null;
                    Constants.currentSRBF788User = null;
                }

                // These run whether or not a relationship was found, so the stored address and the
                // "disconnected but added" flag are always reset. A null string removes the key,
                // and commit writes synchronously before the service is started.
                sharedPreferences.edit().putString("SRBF788MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "SRBF788Scale reconnect Disconnect Callled");

                if (alertDialog != null)
                    dismiss(TAG,alertDialog);

                // The service is told through the "RemoveAndDisconnect" extra to drop the scale.
                // This runs after the local records and preferences are already cleared.
                Intent intent = new Intent(activity, SRBF788ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }

    /**
     * Same flow as the SR-BF788 popup, with SRBF1 ids, keys, globals and service. Unlike that
     * method, it assigns the static dialog without first dismissing one already showing.
     */
    public void showReCreateUserPopupSRBF1()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        alertDialog = dialog.create();
        alertDialog.setCancelable(false);

        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }

        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_SRBF1));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device srbf1Device;
                srbf1Device = new Device();
                srbf1Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                srbf1Device.setDeviceId(Enumeration.Device.SRBF1.getValue());
                srbf1Device.setDeviceName("SRBF1");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(srbf1Device);


                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "SRBF1");

                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,deviceCategoryInstrument, bndArgs), bndArgs, true);

            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());
                App.debug("Constants.SRBF1DeviceConfiguration", "Constants.SRBF1DeviceConfiguration => " + Constants.SRBF1DeviceConfiguration);

                if (Constants.SRBF1DeviceConfiguration != null)
                {
                    Constants.SRBF1DeviceConfiguration.setTrusted(false);
                    Constants.SRBF1DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);

                    if (Constants.currentSRBF1User != null)
                    {
                        Constants.currentSRBF1User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
                    }

                    Constants.SRBF1DeviceConfiguration = null;
                    Constants.currentSRBF1User = null;
                }

                sharedPreferences.edit().putString("SRBF1MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");


                if (alertDialog != null)
                    dismiss(TAG, alertDialog);

                Intent intent = new Intent(activity, SRBF1ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }
    /**
     * Same flow as the SR-BF788 popup, with BF850 ids, keys, globals and service. It assigns the
     * static dialog without first dismissing one already showing.
     */
    public void showReCreateUserPopupBF850()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        alertDialog = dialog.create();
        alertDialog.setCancelable(false);

        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }

        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_BF850));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device bf850Device;
                bf850Device = new Device();
                bf850Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                bf850Device.setDeviceId(Enumeration.Device.BF850.getValue());
                bf850Device.setDeviceName("BF850");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(bf850Device);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF850");
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,deviceCategoryInstrument, bndArgs), bndArgs, true);
            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());
                App.debug("Constants.BF850DeviceConfiguration", "Constants.BF850DeviceConfiguration => " + Constants.BF850DeviceConfiguration);

                if (Constants.BF850DeviceConfiguration != null)
                {
                    Constants.BF850DeviceConfiguration.setTrusted(false);
                    Constants.BF850DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);

                    if (Constants.currentBF850User != null)
                    {
                        Constants.currentBF850User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
                    }

                    Constants.BF850DeviceConfiguration = null;
                    Constants.currentBF850User = null;
                }

                sharedPreferences.edit().putString("BF850MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                if (alertDialog != null)
                    dismiss(TAG, alertDialog);

                Intent intent = new Intent(activity, BF850ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }
    /**
     * Same flow as the SR-BF788 popup, with BF105 ids, keys, globals and service. It assigns the
     * static dialog without first dismissing one already showing.
     */
    public void showReCreateUserPopupBF105()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }
        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_BF105));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device bf105Device;
                bf105Device = new Device();
                bf105Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                bf105Device.setDeviceId(Enumeration.Device.BF105.getValue());
                bf105Device.setDeviceName("BF105");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(bf105Device);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF105");
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);

            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());
                App.debug("Constants.BF950DeviceConfiguration", "Constants.BF950DeviceConfiguration => " + Constants.BF105DeviceConfiguration);

                if (Constants.BF105DeviceConfiguration != null)
                {
                    Constants.BF105DeviceConfiguration.setTrusted(false);
                    Constants.BF105DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);

                    if (Constants.currentBF105User != null)
                    {
                        Constants.currentBF105User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
                    }

                    Constants.BF105DeviceConfiguration = null;
                    Constants.currentBF105User = null;
                }

                sharedPreferences.edit().putString("BF105MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "BF105 Scale reconnect Disconnect Callled");

                if (alertDialog != null)
                    dismiss(TAG, alertDialog);

                // The service runs only after the BF105 records and preferences are cleared, so it
                // starts from the removed state.
                Intent intent = new Intent(activity, BF105ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }

    /**
     * Popup offering either to recreate the BF950 user or to remove the BF950 and disconnect it.
     */
    public void showReCreateUserPopupBF950() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        alert.setView(view);
        view.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        view.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        HMTextView strOK = (HMTextView) view.findViewById(R.id.tvOK);
        HMTextView strRemove = (HMTextView) view.findViewById(R.id.Remove);
        HMTextView strRemovePopup = (HMTextView) view.findViewById(R.id.tvRemove);
        strOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));
        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        // A failure to show the dialog is only logged; the texts and click listeners below are
        // still set up.
        try{
            show(TAG, alertDialog);
        }catch(Exception e){
            App.error(TAG, e);
        }
        strRemove.setText(getResources().getString(
                R.string.Scale_lbl_RecreateUserInfo_BF950));

        strOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Device device = new Device();
                device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                device.setDeviceId(Enumeration.Device.BF950.getValue());
                device.setDeviceName("BF950");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(
                        device);

                // The fragment's argument bundle is reused and created on first need;
                // "currentScaleName" is overwritten and stays set in it.
                if (bndArgs == null) {
                    bndArgs = new Bundle();
                }
                bndArgs.putString("currentScaleName", "BF950");

                // Both dialogs are closed before the next fragment is pushed.
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();
                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,
                        deviceCategoryInstrument, bndArgs), bndArgs,true);
            }
        });

        strRemovePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The relationship is reloaded for the current user before it is changed, instead
                // of using whatever the global held.
                Constants.BF950DeviceConfiguration = mDeviceDataHelper
                        .getDeviceClientRelationshipForUserId(
                                Constants.USER_ID,
                                Enumeration.Device.BF950.getValue());
                App.debug("Constants.BF950DeviceConfiguration",
                        "Constants.BF950DeviceConfiguration => "
                                + Constants.BF950DeviceConfiguration);
                if (Constants.BF950DeviceConfiguration != null) {
                    // The relationship is marked untrusted and deleted, then saved; rows are
                    // flagged rather than removed.
                    Constants.BF950DeviceConfiguration.setTrusted(false);
                    Constants.BF950DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper
                            .updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);

                    if (Constants.currentBF950User != null) {
                        Constants.currentBF950User.setDeleted(true);
                        mDeviceDataHelper
                                .updateDeviceClientDetails(Constants.currentBF950User);

                        // Advanced scale settings are updated for the user mode of the removed
                        // user; this happens only while that user is still set.
                        mAdvancedScaleSettingsDataHelper
                                .updateAdvancedScaleSettings(
                                        prepareContentValueForASS(),
                                        Constants.currentBF950User
                                                .getUserMode());
                    }

                    // The globals are cleared only after both saves, since the saves read from
                    // them.
                    Constants.BF950DeviceConfiguration = null;
                    Constants.currentBF950User = null;

                }

                // In SharedPreferences, storing null with putString removes the key; commit writes
                // synchronously, so both keys are updated before the service starts.
                sharedPreferences.edit().putString("BF950MACAddress", null)
                        .commit();

                sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false)
                        .commit();
                App.debug("Disconnect Called", "BF950 Scale reconnect Disconnect Callled");

                if (alertDialog != null) {
                    dismiss(TAG, alertDialog);
                }
                Intent intent = new Intent(activity, BF950ScaleService.class);
                // The service is told to remove and disconnect instead of scanning.
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);

            }
        });

    }


    /**
     * BF1000 version of the recreate-or-remove popup; unlike BF950, removal does not touch
     * advanced scale settings.
     */
    public void showReCreateUserPopupBF1000() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        alert.setView(view);
        view.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        view.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        HMTextView strOK = (HMTextView) view.findViewById(R.id.tvOK);
        HMTextView strRemove = (HMTextView) view.findViewById(R.id.Remove);
        HMTextView strRemovePopup = (HMTextView) view.findViewById(R.id.tvRemove);
        strOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));
        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        try{
            show(TAG, alertDialog);
        }catch(Exception e){
            App.error(TAG, e);
        }
        strRemove.setText(getResources().getString(
                R.string.Scale_lbl_RecreateUserInfo_BF1000));

        strOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Device device = new Device();
                device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                device.setDeviceId(Enumeration.Device.BF1000.getValue());
                device.setDeviceName("BF1000");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(
                        device);

                if (bndArgs == null) {
                    bndArgs = new Bundle();
                }
                bndArgs.putString("currentScaleName", "BF1000");

                dismissProgressDialog(progressDialog);
                dismissAlertDialog();
                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,
                        deviceCategoryInstrument, bndArgs), bndArgs,true);
            }
        });

        strRemovePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Constants.BF1000DeviceConfiguration = mDeviceDataHelper
                        .getDeviceClientRelationshipForUserId(
                                Constants.USER_ID,
                                Enumeration.Device.BF1000.getValue());
                App.debug("Constants.BF950DeviceConfiguration",
                        "Constants.BF950DeviceConfiguration => "
                                + Constants.BF1000DeviceConfiguration);
                // The relationship is marked untrusted and deleted before the globals are cleared.
                if (Constants.BF1000DeviceConfiguration != null) {
                    Constants.BF1000DeviceConfiguration.setTrusted(false);
                    Constants.BF1000DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper
                            .updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);

                    if (Constants.currentBF1000User != null) {
                        Constants.currentBF1000User.setDeleted(true);
                        mDeviceDataHelper
                                .updateDeviceClientDetails(Constants.currentBF1000User);
                    }

                    Constants.BF1000DeviceConfiguration = null;
                    Constants.currentBF1000User = null;

                }

                // Passing null removes the saved BF1000 MAC address; commit writes it before the
                // service is started.
                sharedPreferences.edit().putString("BF1000MACAddress", null)
                        .commit();

                sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false)
                        .commit();
                App.debug("Disconnect Called", "BF1000 Scale reconnect Disconnect Callled");

                if (alertDialog != null) {
                    dismiss(TAG, alertDialog);
                }
                Intent intent = new Intent(activity, BF1000ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);

            }
        });

    }



    /**
     * Reuses one progress dialog across calls; a null title becomes an empty string.
     */
    private void showProgressMessage(String title, String message, boolean cancelable) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setTitle(title == null ? "" : title);
        // Controls only touches outside the dialog, not the back key.
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setMessage(message);
        show(TAG, progressDialog);
    }


    @Subscribe
    public void onGetScaleInfo(GetScaleInfo name) {

    }


    /**
     * Starts a scan for a BF600 or SR-BF788 scale through its service, with a 30 second cap on the
     * progress dialog.
     */
    private class WeightScaleConnectionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // 30000 ms = 30 s; after that the progress dialog is dismissed even if no scale
            // answered.
            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            log.debug(TAG
                    + " ScaleReconnectAdded => Before calling scale_scanning");

            // Only "SR-BF788" (any letter case) takes this branch; every other name, including the
            // default "BF600", goes to the BF600 service.
            if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                // The success flag is cleared before the scan service is started, so it is false
                // from the moment this scan begins.
                Constants.isSRBF788UserControlPointSuccess = false;
                log.debug(" ScaleReconnectAdded  ScaleReconnectAdded => scale_scanning");
                Intent intent = new Intent(activity, SRBF788ScaleService.class);
                intent.putExtra("scale_scanning", true);
                // If no MAC address was saved for this scale, the extra is null.
                intent.putExtra("scale_mac_address", sharedPreferences
                        .getString("SRBF788MACAddress", null));
                activity.startService(intent);
            } else {
                Constants.isBF600UserControlPointSuccess = false;
                log.debug(TAG
                        + " ScaleReconnectAdded => scale_scanning");
                Intent intent = new Intent(activity, BF600ScaleService.class);
                intent.putExtra("scale_scanning", true);
                intent.putExtra("scale_mac_address", sharedPreferences
                        .getString("BF600MACAddress", null));
                activity.startService(intent);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow as the BF600 task, using the SRBF1 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskSRBF1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isSRBF1UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, SRBF1ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("SRBF1MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF850 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF850 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF850UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF850ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF850MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF105 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF105 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF105UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF105ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF105MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF950 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF950 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF950UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF950ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF950MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF1000 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF1000 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF1000UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF1000ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF1000MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }
}
