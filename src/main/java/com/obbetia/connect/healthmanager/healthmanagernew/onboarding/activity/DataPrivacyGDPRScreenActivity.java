/*
 * Shows the data privacy text and returns the user's choice to the screen that opened it as an
 * activity result, then finishes. The text is the newest GDPR row in the local LegalInformation
 * table for the current language, or a bundled HTML asset when no row exists. The origin is read
 * from the launching intent: the "isComingFrom" extra and the TAG extra. It decides whether Agree
 * or Back returns at once, or first shows a warning that offers to keep or delete the account.
 * Deletion runs on background AsyncTasks: local only for guests, or remote token, remove and
 * logout calls followed by device unpairing and local cleanup. Most session state lives in static
 * Constants fields that this class reads and resets.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.ContentFrameLayout;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HmProAppDownloadDialog;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import com.google.gson.Gson;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataPrivacyGDPRScreenActivity extends HMBaseViewBindingActivity implements View.OnClickListener {
	public static boolean IS_WAITING_FOR_ACTIVITY_RESULT = false;
	public static final String INTENT_KEY_TAG_NAME = "TAG";
	/**
	 * Intent extra key for the dashboard result: "0" when the user keeps the account, "true" after
	 * a deletion path.
	 */
	public static final String INTENT_KEY_TAG_DELETE_API_RESPONSE = "DeleteApiResponse";
	public static final String DATA_PRIVACY_CANCEL_CLICK = "0";
	public static final String TAG = DataPrivacyGDPRScreenActivity.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(DataPrivacyGDPRScreenActivity.class);
	/**
	 * Passed as the result code to setResult, so the caller tells accept (1) from cancel (2).
	 */
	public static int DATA_PRIVACY_RESULT_ACCEPT = 1;
	public static int DATA_PRIVACY_RESULT_CANCEL = 2;

	private View gdprView;
	private Intent intentInfo;
	/**
	 * Stays null when the launching intent has no "isComingFrom" extra, which makes the
	 * registration and login checks all false.
	 */
	private String isComingFrom = null;
	private HMButton btnAgree, btnCancel;
	private WebView webViewDataPrivacy;
	private SettingsDataHelper mSettingsDataHelper = null;
	private UserDataHelper userDataHelper = null;
	private SharedPreferences sharedPreferencesforDetailedLog = null;
	private SharedPreferences sharedPreferencesForAlarm = null;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences synchronizationPreferences;
	private Gson gson;
	/**
	 * Token used for the remote calls; read per user from the synchronization preferences and
	 * replaced when the login call returns a different one.
	 */
	private String currentAccessToken = "";
	private Utilities utility;
	/**
	 * Kept in a field so the OK listener in showError can dismiss the dialog it belongs to; each
	 * showError call overwrites it.
	 */
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_toolbar_frame);
	}

	@Override
	public void initVariables() {
		// Inflated without a parent and then swapped into the frame set in onCreate, so the
		// toolbar frame layout is reused for this screen.
		gdprView = LayoutInflater.from(this).inflate(R.layout.frg_data_privacy_gdprscreen, null);
		ContentFrameLayout mainContentLayout = (ContentFrameLayout) findViewById(R.id.mainFrameLayout);
		// Clearing the frame first leaves the privacy layout as its only child.
		mainContentLayout.removeAllViews();
		mainContentLayout.addView(gdprView);
		HMImageView ivBeaurerLogo = findViewById(R.id.ivToolbarBeaurerLogo);
		ivBeaurerLogo.setVisibility(View.VISIBLE);

		// Mode 0 is MODE_PRIVATE; these preference files are shared with the device removal and
		// logout code below.
		sharedPreferences = getSharedPreferences("ConnectionPreferences", 0);
		synchronizationPreferences = getSharedPreferences("Synchronization", 0);
		sharedPreferencesforDetailedLog = getApplicationContext().getSharedPreferences("Prefs_detailed_log", 0);
		sharedPreferencesForAlarm = getSharedPreferences("isDeviceAS95", 0);
		mSettingsDataHelper = new SettingsDataHelper(DataPrivacyGDPRScreenActivity.this);
		userDataHelper = new UserDataHelper();
		utility = new Utilities();
	}

	@Override
	public void addListeners() {
		// btnAgree and btnCancel are assigned in initViews, so that method must run before this
		// one or these calls fail on null.
		btnAgree.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// The origin has to be read before loadGDPRData and before any click, because every
		// routing check uses isComingFrom or intentInfo.
		intentInfo = getIntent();
		if (intentInfo != null && intentInfo.hasExtra("isComingFrom")) {
			isComingFrom = intentInfo.getStringExtra("isComingFrom");
		}
		loadGDPRData();


		//logic to ask user to download hm pro is added here
		if (TextUtils.equals(isComingFrom, "Registration")) {

			try {
				HmProAppDownloadDialog dialog = new HmProAppDownloadDialog(HmProAppDownloadDialog.DialogBehaviour.DownloadHmProApp.value, DataPrivacyGDPRScreenActivity.this, new HmProAppDownloadDialog.HmProDialogListener() {
					@Override
					public void onMoveDataClicked(Dialog dialog) {
						DataPrivacyGDPRScreenActivity.this.dismiss(TAG, dialog);

					}

					@Override
					public void onCancel(Dialog dialog) {
						DataPrivacyGDPRScreenActivity.this.dismiss(TAG, dialog);
					}

					@Override
					public void onInternetUnavailable() {
						showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
					}
				});

				// Static flag, so the download dialog appears at most once while the process
				// lives, even if this screen is opened again. It is set before show, so a failing
				// show is not retried.
				if (!Constants.isShowHMProDialog) {
					Constants.isShowHMProDialog = true;

					this.show(TAG, dialog);

				}

			} catch (Exception ex) {
				App.error(TAG, "HmProAppDownloadDialog", ex);
				log.error(TAG + " : HmProAppDownloadDialog - ", ex);
			}
		}



	}


	@Override
	public void initViews() {
		btnAgree = findViewById(R.id.btn_agree_gdpr);
		btnCancel = findViewById(R.id.btn_cancel_gdpr);
		webViewDataPrivacy = (WebView) findViewById(R.id.webViewDataPrivacy);
	}

	@Override
	public void postInitViews() {

	}

	@Override
	public void onClick(View v) {
		// Agree checks the origin in order: dashboard, registration, login. Example: isComingFrom
		// "LoggedInGuestUser" with no TAG extra fails the first two, passes isComingFromLogin, and
		// returns result 1 through openActivity. If no origin matches, nothing happens and the
		// screen stays open.
		switch (v.getId()) {
			case R.id.btn_agree_gdpr:
				if (isFromDashboard())
					openDashboardActivity(DATA_PRIVACY_RESULT_ACCEPT);
				else if (isComingFromRegistration())
					openUserActivity(DATA_PRIVACY_RESULT_ACCEPT);
				else if (isComingFromLogin())
					openActivity(DATA_PRIVACY_RESULT_ACCEPT);
				break;

			case R.id.btn_cancel_gdpr:
				// Cancel goes through the same path as Back, so both show the same warning for
				// login and dashboard origins.
				onBackPressed();
				break;
		}
	}

	/**
	 * Variant used when the dashboard must learn what the user did in the warning dialog, through
	 * the extra string.
	 */
	private void openDashboardActivity(int requestCode, String deleteAPIResponseStr) {
		Intent intent = new Intent(DataPrivacyGDPRScreenActivity.this, DashboardActivity.class);
		intent.putExtra(INTENT_KEY_TAG_DELETE_API_RESPONSE, deleteAPIResponseStr);
		DataPrivacyGDPRScreenActivity.this.setResult(requestCode, intent);
		DataPrivacyGDPRScreenActivity.this.finish();
	}

	private void openDashboardActivity(int requestCode) {
		// setResult only hands this intent back to the caller as data; finish then closes the
		// screen without starting DashboardActivity.
		Intent intent = new Intent(DataPrivacyGDPRScreenActivity.this, DashboardActivity.class);
		DataPrivacyGDPRScreenActivity.this.setResult(requestCode, intent);
		DataPrivacyGDPRScreenActivity.this.finish();
	}

	private void openUserActivity(int requestCode) {
		Intent intent = new Intent(DataPrivacyGDPRScreenActivity.this, UserActivity.class);
		DataPrivacyGDPRScreenActivity.this.setResult(requestCode, intent);
		DataPrivacyGDPRScreenActivity.this.finish();
	}

	private void openActivity(int requestCode) {
		// An empty intent is enough here because the login caller reads only the result code.
		Intent intent = new Intent();
		DataPrivacyGDPRScreenActivity.this.setResult(requestCode, intent);
		DataPrivacyGDPRScreenActivity.this.finish();
	}

	private boolean isFromDashboard() {
		// Dashboard origin is found from the TAG extra matching DashboardActivity.TAG, separately
		// from isComingFrom, so both checks can be true at once.
		if (intentInfo != null && intentInfo.hasExtra(INTENT_KEY_TAG_NAME) && intentInfo.getStringExtra(INTENT_KEY_TAG_NAME).equals(DashboardActivity.TAG)) {
			return true;
		}
		return false;
	}

	private boolean isComingFromLogin() {
		// Counts the plain "Login" origin and both logged-in variants checked in
		// isComingFromLoggedIn.
		if ((isComingFrom != null && isComingFrom.equals("Login")) || (isComingFromLoggedIn())) {
			return true;
		}
		return false;
	}

	private boolean isComingFromLoggedIn() {
		if ((isComingFrom != null && isComingFrom.equals("LoggedInUser")) || (isComingFrom != null && isComingFrom.equals("LoggedInGuestUser"))) {
			return true;
		}
		return false;
	}

	private boolean isComingFromRegistration() {
		if (isComingFrom != null && isComingFrom.equals("Registration")) {
			return true;
		}
		return false;
	}


	/**
	 * Returns cancel with no confirmation. It is reached from onBackPressed only when the origin
	 * is neither login nor dashboard, so in practice for registration. An unknown origin does
	 * nothing.
	 */
	private void cancelGDPR() {
		if (isFromDashboard())
			openDashboardActivity(DATA_PRIVACY_RESULT_CANCEL);
		else if (isComingFromRegistration()) {
			openUserActivity(DATA_PRIVACY_RESULT_CANCEL);
		} else if (isComingFromLogin()) {
			openActivity(DATA_PRIVACY_RESULT_CANCEL);
		}
	}

	@Override
	public void onBackPressed() {
		// Users coming from login or the dashboard must confirm in the warning dialog;
		// registration returns cancel at once.
		if (isComingFromLogin() || isFromDashboard()) {
			showWarningPopupToUser();
		} else {
			cancelGDPR();
		}
	}

	/**
	 * Selects at most one row, the newest by CreatedDate, whose culture matches Constants.LANGUAGE
	 * ignoring case, with Type "GDPR" and IsDeleted "0". The loop therefore appends only that
	 * row's Info. With no row, the HTML file named by the data_privacy_html string is read from
	 * the data_privacy_gdpr asset folder instead.
	 */
	public void loadGDPRData() {
		String gdprInfo = "";
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		SQLiteDatabase db = databaseManager.openDatabase();
		String[] columns = new String[]{"Info"};
		String selectQuery = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
		String[] selectionArgs = new String[]{Constants.LANGUAGE.toLowerCase(), "GDPR", "0"};
		String groupBy = null;
		String having = null;
		String orderBy = "CreatedDate DESC";
		String limit = "1";
		Cursor cursorLegalInfo = db.query("LegalInformation", columns, selectQuery, selectionArgs, groupBy, having, orderBy, limit);

		if (cursorLegalInfo != null && cursorLegalInfo.getCount() > 0) {
			cursorLegalInfo.moveToFirst();

			while (!cursorLegalInfo.isAfterLast()) {
				gdprInfo += cursorLegalInfo.getString(cursorLegalInfo.getColumnIndex("Info"));
				cursorLegalInfo.moveToNext();
			}
			cursorLegalInfo.close();
		} else {
			String dataPrivacyPath = "data_privacy_gdpr/" + getString(R.string.data_privacy_html);
			gdprInfo = getAssetsDataPrivacy(dataPrivacyPath);
		}

		String dateData;
		// Wraps the fragment in a page whose style colours links and sets body text to black
		// before the WebView gets it.
		dateData = "<html><head><style type=\"text/css\">a{color:#e98751;} body{color: #000;}</style><body>" + gdprInfo + "</body></head></html>";

		// Paired with openDatabase above; runs for both the database and the asset branch.
		databaseManager.closeDatabase();
		webViewDataPrivacy.loadDataWithBaseURL(null, dateData, "text/html", "utf-8", null);
		// ARGB 0x00000000 is fully transparent, so the screen background shows through the page.
		webViewDataPrivacy.setBackgroundColor(0x00000000);
		// Runs a script on the loaded page that sets the body text colour to white.
		webViewDataPrivacy.loadUrl("javascript:document.body.style.color ='white';");
	}

	/**
	 * Not cancelable, so the user must press one of the two buttons. The positive button, labelled
	 * Cancel, keeps the data and returns cancel, logging out local state for logged-in origins.
	 * The negative button deletes the account.
	 */
	public void showWarningPopupToUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Alert_Header);
		builder.setMessage(R.string.data_privacy_warningmsg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing first keeps the dialog from outliving the finishing activity.
				DataPrivacyGDPRScreenActivity.this.dismiss(TAG, dialog);
				if (isFromDashboard()) {
				    openDashboardActivity(DATA_PRIVACY_RESULT_CANCEL, DATA_PRIVACY_CANCEL_CLICK);
				} else if (isComingFromLoggedIn()) {
				    // logoutUser must run before openActivity finishes the screen, since it resets
				    // the globals the caller will see.
				    logoutUser();
				    openActivity(DATA_PRIVACY_RESULT_CANCEL);
				} else {
				    openActivity(DATA_PRIVACY_RESULT_CANCEL);
				}
			}
		});

		builder.setNegativeButton(R.string.data_privacy_dialog_btnDelete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataPrivacyGDPRScreenActivity.this.dismiss(TAG, dialog);
				// Guests have no server account. From the dashboard this only returns "true" to
				// the caller; from other origins DeletionTask removes the local data.
				if (Constants.IS_GUEST) {
					if (isFromDashboard()) {
						openDashboardActivity(DATA_PRIVACY_RESULT_CANCEL, "true");
					} else {
						new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //call to delete the local db user data
					}

				} else {
					// Registered users are deleted on the server first, so a missing connection
					// stops here with a warning and the screen stays open.
					if (haveInternet()) {
						//delete user cloud data
						new PerformDeleteUserAPITask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						showError(getResources().getString(R.string.Export_dialog_WarningNoInternet));
					}
				}
			}
		});

		AlertDialog dialog = builder.create();
		this.show(TAG, dialog);
	}


	/**
	 * Deletes the account on the server, then cleans up locally; doInBackground returns SUCCESS or
	 * ERROR and onPostExecute routes on it. The order is: exchange the stored token through the
	 * login call, call remove with email and password, release the token through the logout call,
	 * then for login origins unpair devices and delete local data.
	 */
	private class PerformDeleteUserAPITask extends AsyncTask<Void, Void, Integer> {

		/**
		 * doInBackground returns the literal 3, which must stay equal to SUCCESS for onPostExecute
		 * to see a success.
		 */
		private static final int SUCCESS = 3;
		private static final int ERROR = 4;

		@Override
		protected void onPreExecute() {
			// An existing progress dialog is reused, so repeated delete attempts do not create new
			// ones.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(DataPrivacyGDPRScreenActivity.this);
			}
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			DataPrivacyGDPRScreenActivity.this.show(TAG, progressDialog);
		}


		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Map<Object, Object> userData = new HashMap<>();
				userData.put("Email", Constants.EMAIL_ID);
				userData.put("Password", Constants.encryptedPassword);


				/* Get Access Token */
				currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");
				CallRestAPIService restAPIService = new CallRestAPIService();
				String accessToken = restAPIService.callWebService("https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/", ApiPrepration.getAccessTokenJsonData(true, currentAccessToken), false);

				gson = new Gson();
				AccessToken currentAccessTokenObj = gson.fromJson(accessToken, AccessToken.class);
				// Any status other than "Valid" skips the remove call and falls through to ERROR.
				// A null response makes fromJson or getUserStatus throw, which the catch also
				// turns into ERROR.
				if (currentAccessTokenObj.getUserStatus().equals("Valid")) {
					if (!currentAccessToken.equals(currentAccessTokenObj.getAccessToken())) {
						// commit writes at once; this is acceptable here because doInBackground
						// runs off the UI thread.
						synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, currentAccessTokenObj.getAccessToken()).commit();
						currentAccessToken = currentAccessTokenObj.getAccessToken();
					}
					synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, currentAccessTokenObj.getSyncIntervalTime()).commit();

					String webServiceResponse = restAPIService.callWebService("https://sync.vendor.example/BHMCWebAPI/user/remove", userData, currentAccessToken);
					/* remove access token*/
					restAPIService.callWebService("https://sync.vendor.example/BHMCWebAPI/Common/LogoutFromAPI/", ApiPrepration.
							getAccessTokenJsonData(false, currentAccessToken), false);
					// Boolean.valueOf is true only for "true" ignoring case; any other body, such
					// as "false" or an error text, leads to ERROR.
					if (webServiceResponse != null && Boolean.valueOf(webServiceResponse)) {

						// When the screen was not opened from a login flow, such as from the
						// dashboard, SUCCESS is returned without touching local data here.
						if (isComingFromLogin()) {
							// Devices are unpaired only for the "LoggedInUser" and
							// "LoggedInGuestUser" origins; a plain "Login" origin goes straight to
							// deleteUser.
							if (isComingFromLoggedIn()) {
								// Remove AW85
								if (Constants.currentUserAsDeviceSettingsForAW85 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAW85.getMACAddress())) {
									removeAW85Device();
								}
								// Remove AS95
								if (Constants.currentUserAsDeviceSettingsForAS95 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS95.getMACAddress())) {
									removeAS95Device();
								}
								// Remove AS98
								if (Constants.currentUserAsDeviceSettingsForAS98 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS98.getMACAddress())) {
									removeAS98Device();
								}
								// Remove AS87
								if (Constants.currentUserAsDeviceSettingsForAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS87.getMACAddress())) {
									removeAS87Device();
								}
								// Remove AS97
								if (Constants.currentUserAsDeviceSettingsForAS97 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS97.getMACAddress())) {
									removeAS97Device();
								}
								if (Constants.currentWaterDeviceSettingsForDM20 != null && TextUtils.isEmpty(Constants.currentWaterDeviceSettingsForDM20.getMACAddress())) {
								}
							}
							//delete user local data
							deleteUser(DataPrivacyGDPRScreenActivity.this, userDataHelper, synchronizationPreferences, (TAG + " _PerformDeleteUserAPITask "));
						}
						return 3;
					}
				}


			} catch (Exception ex) {
				App.error(TAG, "PerformDeleteUserAPITask", ex);
				log.error("PerformDeleteUserAPITask - ", ex);
			}
			return ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog is closed before routing so it is not left attached to a
			// finishing activity.
			if (progressDialog.isShowing()) {
				DataPrivacyGDPRScreenActivity.this.dismiss(TAG, progressDialog);
			}
			// On ERROR the screen stays open with a failure message, so the user can try the
			// deletion again.
			if (result == SUCCESS) { //delete successfully from backend and local
				if (isFromDashboard())
					openDashboardActivity(DATA_PRIVACY_RESULT_CANCEL, "true");
				else
					openActivity(DATA_PRIVACY_RESULT_CANCEL);
			} else if (result == ERROR) {
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Builds a one-button alert with the given text; the OK listener dismisses the dialog stored
	 * in alertDialog.
	 */
	private void showError(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(DataPrivacyGDPRScreenActivity.this);
		builder.setTitle(getResources().getString(R.string.Alert_Header));
		builder.setMessage(errorMessage);
		builder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataPrivacyGDPRScreenActivity.this.dismiss(TAG, alertDialog);
			}
		});
		alertDialog = builder.create();

		this.show(TAG, alertDialog);
	}

	@Override
	public boolean haveInternet() {
		return Utilities.isInternetTobeUsed(this);
	}


	/**
	 * Local-only deletion for guests. The deleteUser call runs on a pool thread, and the constant
	 * result is ignored; onPostExecute runs on the UI thread and returns cancel to the caller.
	 */
	private class DeletionTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			DataPrivacyGDPRScreenActivity.this.deleteUser(DataPrivacyGDPRScreenActivity.this, userDataHelper, synchronizationPreferences, (TAG + " _DeletionTask "));
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			openActivity(DATA_PRIVACY_RESULT_CANCEL);
		}
	}

	/**
	 * Marks the user inactive in the database first, because that query needs Constants.USER_ID
	 * before it is reset to 0 below. The remaining steps reset session globals to their logged-out
	 * defaults.
	 */
	private void logoutUser() {
		updateActiveUser();

		Constants.USER_ID = 0;
		Constants.PASSWORD = "";
		Constants.FIRST_NAME = "";
		Constants.LAST_NAME = "";
		Constants.DOB = "";
		Constants.HeightCM = 0;
		Constants.HeightFeet = 0;
		Constants.HeightInch = 0;
		Constants.IS_CLOUD = false;

		Constants.IS_GUEST = false;
		Constants.Gender = 0;
		Constants.APP_DEVICE_ID = null;

		// Set user setting change for time and date back to normal
		Constants.DATE_FORMAT = "MM.dd.yyyy";
		Constants.TIME_FORMAT = "24-hours";
		Constants.METRIC_FORMAT = "Imperial";

		Constants.BM75DeviceConfiguration = null;
		Constants.BM85DeviceConfiguration = null;
		Constants.BC85DeviceConfiguration = null;
		Constants.Bm77DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.BM54DeviceConfiguration = null;
		Constants.SRBM788DeviceConfiguration = null;
		Constants.BM57DeviceConfiguration = null;
		Constants.SRBM1DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.PO60DeviceConfiguration = null;
		Constants.BC54DeviceConfiguration = null;
		Constants.BM93DeviceConfiguration = null;
		Constants.BM96DeviceConfiguration = null;


		Constants.currentBm75User = null;
		Constants.currentBm85User = null;
		Constants.currentBc85User = null;
		Constants.currentBm77User = null;
		Constants.currentBc57User = null;
		Constants.currentBM54User = null;
		Constants.currentSRBM788User = null;
		Constants.currentBm57User = null;
		Constants.currentSRBM1User = null;
		Constants.currentBc54User = null;
		Constants.currentBM93User = null;
		Constants.currentBM96User = null;

		Constants.BM81DeviceConfiguration = null;
		Constants.currentBm81User = null;

		Constants.currentUserActivitySensorSettings = null;
		// Replaced with a fresh empty instance rather than left null, so later readers get a
		// non-null settings object.
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();

		Constants.currentUserAsDeviceSettingsForAS80 = null;
		Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();
		Constants.currentUserAsDeviceSettingsForAS81 = null;
		Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();

		Constants.currentDeviceId = 0;
		Constants.isBluetoothDevicesAdded = false;
		Constants.isNfcDevicesAdded = false;
		Constants.isRecentlyAskForPermission = false;

		// Detailed logging is switched off on logout so it does not carry over to the next user.
		sharedPreferencesforDetailedLog.edit().putBoolean("is_detailed_logging_on", false).commit();
		sharedPreferencesforDetailedLog.edit().putBoolean("issue_reproduced", false).commit();
		try {
			// A failure while loading system settings is logged and ignored so logout still
			// completes.
			setSystemSettingsConstants(this);
		} catch (Exception ex) {
			App.error(TAG, ex);
		}
	}

	/**
	 * Sets IsLastActive to false on the User row for Constants.USER_ID when one exists. It returns
	 * the number of rows updated, 0 when no row is found.
	 */
	private long updateActiveUser() {
		long userTocken = 0;
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		SQLiteDatabase database = databaseManager.openDatabase();
		String selectQuery;
		selectQuery = "Select * from User where UserId=" + Constants.USER_ID;
		App.info("UserId", Constants.USER_ID + "");
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			ContentValues userCv = new ContentValues();
			userCv.put("IsLastActive", false);
			userTocken = database.update("User", userCv, "UserId=" + Constants.USER_ID, null);
			App.info("User IsLast Active", "true");
		}
		cursor.close();
		databaseManager.closeDatabase();
		return userTocken;
	}

	/**
	 * Applies only when the AS87 settings hold a non-empty MAC. It asks the service to disconnect,
	 * clears the MAC, refreshes the added-device flags and writes the settings. It then reloads
	 * them from the database for the same user and device, and clears the connection preferences.
	 * isAS87Alarm is set true around the write and the reload and ends false.
	 */
	private void removeAS87Device() {
		if (Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null) {
			if (!Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
				disconnetDeviceAS87();
				Constants.currentUserAsDeviceSettingsForAS87.setMACAddress("");
				Utilities.checkAddedBluetoothDevices();
				sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
				mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS87, true);
				sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
				sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
				Constants.currentUserAsDeviceSettingsForAS87 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
				sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
				clearPreferencesAS87();
			}
		}
	}

	/**
	 * Same sequence as removeAS87Device, using AS97Service, the isAS97Alarm flag and the AS97
	 * preference keys.
	 */
	private void removeAS97Device() {
		if (Constants.currentUserAsDeviceSettingsForAS97 != null && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null) {
			if (!Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equals("")) {
				disconnetDeviceAS97();
				Constants.currentUserAsDeviceSettingsForAS97.setMACAddress("");
				Utilities.checkAddedBluetoothDevices();
				sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
				mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS97, true);
				sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
				sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
				Constants.currentUserAsDeviceSettingsForAS97 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
				sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
				clearPreferencesAS97();
			}
		}
	}

	/**
	 * Same sequence for AS95; its disconnect goes through ScannerService and its flag is
	 * isAS95Alarm.
	 */
	private void removeAS95Device() {
		if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null) {
			if (!Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
				disconnetDeviceAS95();
				Constants.currentUserAsDeviceSettingsForAS95.setMACAddress("");
				Utilities.checkAddedBluetoothDevices();
				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
				mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
				Constants.currentUserAsDeviceSettingsForAS95 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
				sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
				clearPreferencesAS95();
			}
		}
	}

	/**
	 * Same sequence for AS98, disconnecting through AS98ScannerService and toggling isAS98Alarm.
	 */
	private void removeAS98Device() {
		if (Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null) {
			if (!Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")) {
				disconnetDeviceAS98();
				Constants.currentUserAsDeviceSettingsForAS98.setMACAddress("");
				Utilities.checkAddedBluetoothDevices();
				sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
				mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
				sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
				sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
				Constants.currentUserAsDeviceSettingsForAS98 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
				sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
				clearPreferencesAS98();
			}
		}
	}

	/**
	 * Unlike the AS removals, this does no MAC check of its own (the caller does) and sets no
	 * alarm flag. disconnetDevice runs after the reload, so the service is stopped only if the
	 * reloaded settings have an empty MAC.
	 */
	private void removeAW85Device() {
		if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
			Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
			Utilities.checkAddedBluetoothDevices();
			mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
			Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
			clearPreferences();
			disconnetDevice();
		}
	}

	/**
	 * Disconnects by starting the service with the "disconnectService" extra rather than stopping
	 * it, so the service handles its own teardown.
	 */
	private void disconnetDeviceAS87() {
		Intent intentService = new Intent(getApplicationContext(), AS87Service.class);
		intentService.putExtra("disconnectService", true);
		startService(intentService);
	}

	private void disconnetDeviceAS97() {
		Intent intentService = new Intent(getApplicationContext(), AS97Service.class);
		intentService.putExtra("disconnectService", true);
		startService(intentService);
	}

	private void disconnetDeviceAS95() {
		Intent intentService = new Intent(getApplicationContext(), ScannerService.class);
		intentService.putExtra("disconnectService", true);
		startService(intentService);
	}

	/**
	 * Resets the AS95 connection keys in the connection preferences. isDisconnectedButAdded is the
	 * same key that clearPreferencesAS98 also sets to false.
	 */
	private void clearPreferencesAS95() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("ConnectionStatusAS95", false);
			editor.putString("LastConnectedDeviceNameAS95", null);
			editor.putString("LastConnectedDeviceMacAS95", null);
			editor.putString("as95_MACAdress", null);
			editor.putBoolean("as95Added", false);
			editor.putBoolean("isAS95Added", false);
			editor.putBoolean("isDisconnectedButAdded", false);
			editor.commit();
		}
	}

	private void disconnetDeviceAS98() {
		Intent intentService = new Intent(getApplicationContext(), AS98ScannerService.class);
		intentService.putExtra("disconnectService", true);
		startService(intentService);
	}

	private void clearPreferencesAS98() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("ConnectionStatusAS98", false);
			editor.putString("LastConnectedDeviceNameAS98", null);
			editor.putString("LastConnectedDeviceMacAS98", null);
			editor.putString("as98_MACAdress", null);
			editor.putBoolean("as98Added", false);
			editor.putBoolean("isAS98Added", false);
			editor.putBoolean("isDisconnectedButAdded", false);
			editor.commit();
		}
	}

	private void clearPreferencesAS87() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameAS87", null);
			editor.putString("LastConnectedDeviceMacAS87", null);
			editor.putBoolean("ConnectionStatusAS87", false);
			editor.putString("AS87_MACAdress", null);
			editor.putBoolean("isDisconnectedButAddedAS87", false);
			editor.putBoolean("AS87Added", false);
			editor.putBoolean("isAS87Added", false);
			editor.commit();
		}
	}

	/**
	 * Stops the watch service only when the AW85 settings exist and their MAC is an empty string.
	 */
	private void disconnetDevice() {
		if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null) {
			if (Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
				Intent intentService = new Intent(getApplicationContext(), Watch_SDK.class);
				stopService(intentService);
			}
		}
	}

	private void clearPreferencesAS97() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameAS97", null);
			editor.putString("LastConnectedDeviceMacAS97", null);
			editor.putBoolean("ConnectionStatusAS97", false);
			editor.putBoolean("isDisconnectedButAddedAS97", false);
			editor.putString("AS97_MACAdress", null);
			editor.putBoolean("AS97Added", false);
			editor.putBoolean("isAS97Added", false);
			editor.commit();
		}
	}

	/**
	 * Only the AW85 connection status and added flag are cleared; the AS keys are left unchanged.
	 */
	private void clearPreferences() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("ConnectionStatusAW85", false);
			editor.putBoolean("isAW85Added", false);
			editor.commit();
		}
	}
}
