/*
 * Hosts the main signed-in screen: a side drawer switches five fragments in one container while
 * the activity runs background work around them. When started with From 1 it first checks a PIN
 * lock, then the NFC and Bluetooth prompts, and a settings migration can trigger the same prompts.
 * For signed-in users, connectivity changes start a chain: server time check, sync version check,
 * then either a one-off login sync or a repeating sync timer driven by the UserSyncSettings row;
 * guests instead get a one-time download of read-only tables. Device events show and hide one
 * shared progress dialog, hold a screen wake lock and pause BLE scanning during transfers, while
 * logout and profile deletion reset static Constants before returning to WelcomeScreen.
 */
package com.obbetia.connect.healthmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.core.events.AW85DataTransferedCompleted;
import com.obbetia.connect.healthmanager.core.events.DairyMedicationAddEvent;
import com.obbetia.connect.healthmanager.core.events.ProgressDialogMessageUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserSynchronizationSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CheckServerTimeService;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.more.MoreListViewFragment;
import com.obbetia.connect.healthmanager.overview.DiaryViewFragment;
import com.obbetia.connect.healthmanager.overview.MedicationDataActivity;
import com.obbetia.connect.healthmanager.overview.OverviewScreen;
import com.obbetia.connect.healthmanager.productoverview.ProductOverviewCategoryList;
import com.obbetia.connect.healthmanager.productoverview.Products;
import com.obbetia.connect.healthmanager.services.ApplicationStatusService;
import com.obbetia.connect.healthmanager.services.NotificationCheckService;
import com.obbetia.connect.healthmanager.settings.SettingsInfoScreen;
import com.obbetia.connect.healthmanager.settings.SettingsListViewFragment;
import com.obbetia.connect.healthmanager.settings.Synchronization;
import com.obbetia.connect.util.AppRater;
import com.obbetia.connect.util.BaseFragmentActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.util.NotificationListener;
import com.obbetia.connect.util.PinDialog;
import com.obbetia.connect.util.Utility;
import com.google.gson.Gson;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.dalnenor.bleapi.events.BM85DeviceConnected;
import com.dalnenor.bleapi.events.BM85DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GL50DeviceBonded;
import com.dalnenor.bleapi.events.GL50DeviceConnected;
import com.dalnenor.bleapi.events.GL50DeviceDisconnected;
import com.dalnenor.bleapi.events.GL50NFCDeviceConnected;
import com.dalnenor.bleapi.events.GL50NFCDeviceDisconnected;
import com.dalnenor.bleapi.events.GL50TransferCompleted;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.UserNotFoundOnScale;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("NewApi")
public class TabbedActivity extends BaseFragmentActivity {

	/**
	 * Two slf4j loggers: one named after this class, and "api_log", which this class writes to
	 * only from the location, camera and phone-state permission steps.
	 */
	private final Logger log = LoggerFactory.getLogger(TabbedActivity.class);
	private final Logger log_dataTransfer = LoggerFactory.getLogger("api_log");
	private String TAG = TabbedActivity.class.getSimpleName();

	private FragmentTransaction fragmentTransaction;

	/**
	 * Auto-sync period in seconds, read from SyncTimeInterval. runSyncBackground multiplies it by
	 * 1000, so until a row has been read the default 10 gives a 10000 ms period.
	 */
	private int seconds = 10;
	/**
	 * Value of the "From" launch extra; 1 makes onCreate run the PIN lock check, while any other
	 * value or a missing extra skips it.
	 */
	private int from = 0;
	private Gson gson;
	/**
	 * Re-entry guard for the sync timer task: a tick does nothing while it is false, so a slow
	 * synchronization is not overlapped by the next fixed-rate tick.
	 */
	private boolean isCompleted = true;
	/**
	 * True while the guest download must show the blocking syncProgressDialog; set from the
	 * FirstTimeSynchronization preference and cleared when that download ends with status 0 or 1.
	 */
	private boolean isFirstTime = false;
	/**
	 * Makes the connectivity receiver start the guest download at most once per activity instance,
	 * since it is set before the task is started and never cleared.
	 */
	private boolean isGuestSyncCompleted = false;
	/**
	 * Set by the screen-off and application-status receivers when they stop the sync timer;
	 * onResume then restarts the sync chain with a server time check and clears it.
	 */
	private boolean isInBackgroundMode = false;

	private BleApi mBleApi = null;
	private NfcAdapter mNfcAdapter = null;
	/**
	 * One dialog shared by every device-transfer event and CheckUserTask; whichever event comes
	 * last sets its message, and a screen-off broadcast or onPause dismisses it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Drawer screens by position: 0 overview, 1 diary, 2 products, 3 more, 4 settings. This order
	 * must match the rows built in prepareLeftDrawerData, because the clicked row index goes
	 * straight to changeFragment.
	 */
	private Fragment[] mFragment;
	private OverviewScreen mOverviewScreen;
	private Products mProducts;
	private MoreListViewFragment mMoreListViewFragment;
	private DiaryViewFragment mDiaryDataActivity;
	private SettingsListViewFragment mSettingsListViewFragment;
	/**
	 * Receives results for request codes 1007 and 1008 in onActivityResult.
	 */
	private MedicationDataActivity mMedicationDataActivity;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private List<SideBarListItem> listItems = null;

	private SideBarListAdapter leftDrawerAdapter;
	private ListView leftDrawer;
	/**
	 * Starts at -1 so the first changeFragment(0) in onCreate is not skipped as a repeat of the
	 * shown position; the drawer callbacks and the options menu read it afterwards.
	 */
	private int currentFragmentPosition = -1;
	private SharedPreferences synchronizationPreferences;
	private UserDataHelper userDataHelper;

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so it only reacts
	 * to connectivity changes while the screen is in front.
	 */
	private BroadcastReceiver mDataConnectivityChangeListener;

	/**
	 * The application-status and screen-off receivers are registered in onResume only for
	 * non-guests, the progress-dialog receiver for everyone, and all three are unregistered in
	 * onDestroy with errors ignored; the Bluetooth receiver is paired with onStart.
	 */
	private ApplicationStatusReceiver applicationStatusReceiver = new ApplicationStatusReceiver();
	private ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
	private ProgressDialogHideReceiver progressDialogHideReceiver = new ProgressDialogHideReceiver();
	private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
	/**
	 * Broadcast action that ApplicationStatusReceiver listens for; the sender is expected to put a
	 * boolean "BackgroungMode" extra, and a missing extra reads as false.
	 */
	public static String APPLICATION_STATUS_ACTION = "com.obbetia.connect.healthmanager.TabbedActivity.ApplicationStatusReceiver";
	/**
	 * Same text as BluetoothAdapter.ACTION_STATE_CHANGED, used to register
	 * BluetoothStateChangeReceiver in onStart.
	 */
	public static final String EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION = "android.bluetooth.adapter.action.STATE_CHANGED";

	/**
	 * Orientation to restore after a device transfer; the AS80, GL50 and GL50 NFC connect handlers
	 * save the current value here just before forcing portrait.
	 */
	private int requestedOrientation = getRequestedOrientation();
	private PowerManager powerManager;
	/**
	 * Screen-bright wake lock held during device transfers. Wake locks count acquires by default,
	 * so each release below is guarded by isHeld, and onPause releases it when the screen leaves.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * False after a device connect has stopped BLE scanning; set true once a finished transfer has
	 * restarted scanning, so the later disconnect event does not start it a second time.
	 */
	private boolean isStartScanCalled;
	/**
	 * Limits the notification-access check in mGattUpdateReceiver to the first connection-status
	 * broadcast seen by this activity instance.
	 */
	private boolean isAlreadyOpen;

	private SharedPreferences scaleBatteriesSharedPreferences;
	private SettingsDataHelper mSettingsDataHelper;
	private SharedPreferences sharedPreferences;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so it holds the last scale battery dialog across activity instances; each battery
	 * event replaces it with a new dialog.
	 */
	private static AlertDialog scaleBatteryDialog = null;

	/**
	 * Blocking dialog shown only during a guest's first download of read-only tables.
	 */
	private ProgressDialog syncProgressDialog;

	/**
	 * Results of CheckServerTime; any exception there yields 9 instead, which onPostExecute treats
	 * like OK.
	 */
	private final int SERVER_TIME_OK = 2;
	private final int SERVER_TIME_NOT_OK = 3;

	/**
	 * versionName of this package, filled at the end of onCreate and compared by gl50AlertDialog;
	 * it stays empty when the package lookup fails.
	 */
	private String appVersion = "";
	/**
	 * Holds the "FirstTimeDialog" flag that stops gl50AlertDialog from running its check again
	 * once stored true.
	 */
	private SharedPreferences gl50Preferences;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tabs);

		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		// Applied before the drawer labels are read, so prepareLeftDrawerData picks up strings in
		// the language held by Constants.LANGUAGE.
		changeLocale();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but only acquired by the device-connect events; SCREEN_BRIGHT keeps the
		// display on during a transfer.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WakeUp");
		scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", 0);
		sharedPreferences = getSharedPreferences("ConnectionPreferences", 0);
		// Read by GetDownloadOnlyTablesTask, also when the user becomes a guest on this screen.
		synchronizationPreferences = getSharedPreferences("Synchronization", MODE_PRIVATE);
		gl50Preferences = getSharedPreferences("GL50EVOExist", 0);

		mSettingsDataHelper = new SettingsDataHelper(this);
		userDataHelper = new UserDataHelper();

		// BleApi is set up only on hardware with Bluetooth LE. When Bluetooth is off or
		// unsupported, mBleApi stays null and the null checks below skip scanning; onResume and
		// BluetoothStateChangeReceiver try to create it again.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

			try {
				mBleApi = BleApi.getInstance(getApplicationContext());
				mBleApi.setScaleDataTransferMode(1);

			} catch (BleNotEnableException e) {
				log.error("Ble feature is not enabled : " + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				log.error("Ble feature is not supported : " + e.getMessage());
				e.printStackTrace();
			}
		}

		Utility.checkAddedBluetoothDevices();
		Utility.checkAddedNfcDevices();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle drives the action-bar drawer icon. Closing the drawer while the overview is
		// shown re-runs onResume on each overview child fragment that exists, so they refresh
		// after being covered; opening it selects steps on the activity fragment.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_sidebar_normal,
				R.string.blank, R.string.blank) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				if (currentFragmentPosition == 0) {
					OverviewScreen overviewScreen = ((OverviewScreen) mFragment[currentFragmentPosition]);
					if (overviewScreen != null) {
						if (overviewScreen.gewichtFragment != null)
							overviewScreen.gewichtFragment.onResume();
						if (overviewScreen.blutDruckFragment != null)
							overviewScreen.blutDruckFragment.onResume();
						if (overviewScreen.glucoseFragment != null)
							overviewScreen.glucoseFragment.onResume();
						if (overviewScreen.activityFragment != null)
							overviewScreen.activityFragment.onResume();
						if (overviewScreen.sleepFragment != null)
							overviewScreen.sleepFragment.onResume();

						if (overviewScreen.pulseFragment != null)
							overviewScreen.pulseFragment.onResume();

					}
				}

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Indexes mFragment with currentFragmentPosition directly; this relies on
				// changeFragment(0) in onCreate having set it before the drawer can be opened.
				if (mFragment[currentFragmentPosition] instanceof OverviewScreen) {
					OverviewScreen overviewScreen = ((OverviewScreen) mFragment[currentFragmentPosition]);
					if (overviewScreen.activityFragment != null)
						overviewScreen.activityFragment.setStepsSelected();
				}
				super.onDrawerOpened(drawerView);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setIcon(R.drawable.ic_blank);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		prepareLeftDrawerData();

		leftDrawer = (ListView) findViewById(R.id.left_drawer);
		leftDrawerAdapter = new SideBarListAdapter(this, R.layout.list_item_new_with_image, listItems);
		leftDrawer.setAdapter(leftDrawerAdapter);
		// The clicked row index is used directly as the mFragment index, then the drawer is
		// closed, which triggers onDrawerClosed.
		leftDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				changeFragment(position);
				mDrawerLayout.closeDrawer(leftDrawer);

			}
		});

		mOverviewScreen = new OverviewScreen();
		mProducts = new Products();
		mMoreListViewFragment = new MoreListViewFragment();
		mDiaryDataActivity = new DiaryViewFragment();
		mSettingsListViewFragment = new SettingsListViewFragment();
		// The array is filled once; changeFragment and onBackPressed rely on these instances
		// staying the same for the activity's lifetime.
		mFragment = new Fragment[5];
		mFragment[0] = mOverviewScreen;
		mFragment[1] = mDiaryDataActivity;
		mFragment[2] = mProducts;
		mFragment[3] = mMoreListViewFragment;
		mFragment[4] = mSettingsListViewFragment;
		// Shows the overview first; this also sets currentFragmentPosition, which the drawer
		// callbacks and onCreateOptionsMenu read.
		changeFragment(0);
		// Guests only prepare the download flags here; the download itself is started later by the
		// connectivity receiver.
		if (Constants.IS_GUEST) {

			try {
				runSyncBackgroundForDownloadOnlyTables();
			} catch (Exception e) {
				Log.e(TAG, "onCreate()", e);
				log.error("onCreate() - ", e);
			}
		} else if (!Constants.IS_GUEST && !haveInternet() && sharedPreferences != null
				&& sharedPreferences.contains("IsOfflineLogin")
				&& sharedPreferences.getBoolean("IsOfflineLogin", false)) {
			// An offline login shows its notice once: the flag is cleared and committed before the
			// message is shown, so the next start without internet stays silent.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("IsOfflineLogin", false);
			editor.commit();

			Resources resources = getResources();
			String msgOfflineLogin = resources.getString(R.string.offline_login_information_message);
			showError(msgOfflineLogin);
		}

		try {
			// AppRater runs only while the static first-launch flag is set; clearing it afterwards
			// keeps later onCreate calls from asking again.
			if (Constants.isFirstTimeLaunch) {
				AppRater.rateApplication(this);
				Constants.isFirstTimeLaunch = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(TAG + " :: onCreate() :: rateApplication", e);
		}
		// Starts the repeating notification check alarm; finish() cancels it.
		startNotificationCheckService();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("From")) {
			from = bundle.getInt("From");
		}

		// Only launches marked From 1 ask for the PIN; checkForCodeLock then moves on to the NFC
		// and Bluetooth prompts.
		if (from == 1) {
			try {
				checkForCodeLock();
			} catch (Exception e) {
				e.printStackTrace();
				log.error(TAG + " :: onCreate() :: checkForCodeLock", e);
			}
		}

		// Drives both sync paths from connectivity broadcasts: a guest's first one with a network
		// starts the read-only download, while for signed-in users each one with a network
		// restarts the server time and version chain.
		mDataConnectivityChangeListener = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					boolean isNetworkAvailable = false;
					// The variable holds EXTRA_NO_CONNECTIVITY, so true means the broadcast
					// reports no network; both sync branches below run only when it is false.
					isNetworkAvailable = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					// Guest branch: runs once thanks to isGuestSyncCompleted, marks the guest sync
					// as not completed, and starts the download only if haveInternet also agrees.
					if (!isNetworkAvailable && Constants.IS_GUEST && !isGuestSyncCompleted) {
						isGuestSyncCompleted = true;
						Constants.isGuestUserSynchronizationCompleted = false;
						if (haveInternet()) {
							new GetDownloadOnlyTablesTask()
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else if (!isNetworkAvailable && !Constants.IS_GUEST) {
						// Signed-in users restart the chain CheckServerTime, CheckSyncVersion,
						// then the sync decision on each broadcast with a network; without
						// internet the repeating sync timer and its task are cancelled.
						if (haveInternet()) {
							callServerTimeCheckForSync();
						} else {
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							if (timerTask != null)
								timerTask.cancel();
						}
					} else
					{
						// Reached when the broadcast reports no connectivity, for guests and
						// signed-in users alike, and marks the guest sync as completed.
						Constants.isGuestUserSynchronizationCompleted = true;
					}
				}
			}
		};

		// The watch service scan starts only when an AW85 MAC address is stored and the platform
		// is API 18 or later; otherwise it only logs.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				scanAW85Device();
			} else {
				Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
				log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
			}

		}
		// Migration runs on the thread pool; its onPostExecute may show the NFC or Bluetooth
		// prompt.
		new MigrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Guests skip this, so their Constants auto-sync flags keep whatever values they had.
		if (!Constants.IS_GUEST) {
			setUserAutomaticSyncSettings();
		}

		try {
			// Read last; a missing package only logs, leaving appVersion empty so the version test
			// in gl50AlertDialog fails.
			PackageManager manager = getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			log.error(TAG, "prepereItemList() " + e);
		}
		// Registers this instance with ApplicationMgmt; updateActiveUser and deleteUser call
		// closeTabbedActivity after finishing.
		ApplicationMgmt.setTabbedActivity(this);
	}

	/**
	 * Shows at most one prompt per call. The NFC prompt wins when an NFC device is added, NFC is
	 * off and it was not shown recently; otherwise, with a Bluetooth device added, Bluetooth off
	 * or absent and no recent request, the system enable dialog is started with code 1012. The
	 * "OpenedRecently" flags are set before asking so later checks skip the prompt.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void checkNFCBluetoothStatus() {
		// check nfc devices and nfc connected
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && !Constants.isNfcOpenedRecently
				&& Constants.isNfcDevicesAdded) {
			showAlertDialog();
		}
		// check bluetooth devices and bluetooth connected
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded
				&& !Constants.isBluetoothOpenedRecently) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			// With Bluetooth already on, only the location check remains, on API 23 and later and
			// only when no permission request was made recently.
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				Constants.isBluetoothOpenedRecently = true;
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1012);
			} else {
				// location service must be enabled for discovery of Bluetooth devices
				if (!Constants.isRecentlyAskForPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// check location service, display alert if location
					// service not enabled
					checkLocationService();
				}

			}
		}
	}

	/**
	 * Reads SafeLogin and SafeLoginPIN for the current user. No row, a SafeLogin other than 1, or
	 * a null or empty PIN skips the lock and goes straight to the NFC and Bluetooth checks.
	 */
	private void checkForCodeLock() {

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = myDb.query("User", new String[] { "SafeLogin", "SafeLoginPIN" }, "UserId=?",
					new String[] { String.valueOf(Constants.USER_ID) }, null, null, null);
			int isSafeLogin = 0;
			String safeLoginPIN = null;
			int count = cursor.getCount();
			if (count != 0) {
				if (cursor.moveToFirst()) {
					if (!cursor.isAfterLast()) {
						isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
						safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
					}
				}
			}

			if (isSafeLogin == 1 && safeLoginPIN != null && safeLoginPIN.length() > 0) {
				showCodeLockAlertDialog(safeLoginPIN);
			} else {
				checkNFCBluetoothStatus();
			}
		} catch (Exception e) {
			Log.e(TAG, "checkForCodeLock()", e);
			log.error("checkForCodeLock() - ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (myDb != null && myDb.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * A wrong PIN only shows a toast and leaves the dialog open, so the user can retry; the right
	 * PIN dismisses it and continues to the NFC and Bluetooth checks.
	 */
	private void showCodeLockAlertDialog(final String pinNo) {
		PinDialog pinDialog = new PinDialog(this, new PinDialog.PinDialogListener() {

			@Override
			public void onOk(Dialog dialog, String inputPinNo) {
				// With a null or empty stored PIN the OK button does nothing, but checkForCodeLock
				// never opens the dialog in that case.
				if (pinNo != null && pinNo.length() > 0) {
					if (pinNo.equals(inputPinNo)) {
						dialog.dismiss();
						checkNFCBluetoothStatus();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.SecurityPIN_Lbl_InvalidPIN),
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			// Cancel sends the user to the home screen through a new-task HOME intent without
			// finishing this activity, so the lock dialog is gone when the user returns.
			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
		}, true, true);
		pinDialog.show();
	}

	/**
	 * Does nothing when the position is already shown. Back-stack entries are named by the
	 * fragment's simple class name; if one with that name exists the stack is popped back to it,
	 * otherwise the fragment replaces the container content in a new named transaction.
	 */
	private void changeFragment(int position) {
		if (currentFragmentPosition != position) {
			boolean isFragmentFound = false;
			for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {

				FragmentManager.BackStackEntry mBackStackEntry = getSupportFragmentManager().getBackStackEntryAt(i);

				// Example: after overview then settings, choosing overview again finds the
				// "OverviewScreen" entry and pops back to it instead of stacking a second copy.
				if (mBackStackEntry.getName().equals(mFragment[position].getClass().getSimpleName())) {
					getSupportFragmentManager().popBackStackImmediate(i, 0);
					isFragmentFound = true;
					break;
				}
			}
			if (!isFragmentFound) {
				fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.addToBackStack(mFragment[position].getClass().getSimpleName());
				fragmentTransaction.replace(R.id.LinearLayout_fragment, mFragment[position],
						mFragment[position].getClass().getSimpleName());
				fragmentTransaction.commit();
			}
			// The position is stored before invalidateOptionsMenu, because onCreateOptionsMenu
			// reads it to decide whether the info item shows.
			currentFragmentPosition = position;
			invalidateOptionsMenu();

			// Products, more and settings lock portrait; overview and diary leave whatever
			// orientation was set before, so a portrait lock from an earlier screen stays.
			if (position != 0 && position != 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer icon with the drawer's restored open or closed state after onCreate.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the drawer toggle's icon state in step with configuration changes such as
		// rotation.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash_screen, menu);

		// the info button is only shown on the overview screen
		if (currentFragmentPosition == 0) {
			menu.findItem(R.id.action_info).setVisible(true);
		} else {
			menu.findItem(R.id.action_info).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle consumes taps on the home icon before the menu items are checked.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.action_info:
			// Passes the overview's current checkpoint to the info screen; the item is only
			// visible on the overview, so mOverviewScreen is the shown screen here.
			Constants.IS_NEW_TASK = true;
			Intent i = new Intent(getApplicationContext(), SettingsInfoScreen.class);
			i.putExtra("currentCheckpoint", mOverviewScreen.getCurrentCheckPoint());
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Rebuilds the five rows in place, keeping the same list object the adapter holds, so
	 * notifyDataSetChanged is enough after a language change. Row order defines the positions used
	 * by mFragment.
	 */
	private void prepareLeftDrawerData() {
		if (listItems == null)
			listItems = new ArrayList<SideBarListItem>();

		listItems.clear();

		SideBarListItem item = new SideBarListItem();
		item.itemText = getString(R.string.title_Home);
		item.resourceId = R.drawable.home;
		listItems.add(item);

		item = new SideBarListItem();
		item.itemText = getString(R.string.title_Diary);
		item.resourceId = R.drawable.diary_icon;
		listItems.add(item);

		item = new SideBarListItem();
		item.itemText = getString(R.string.title_Product);
		item.resourceId = R.drawable.further_products;
		listItems.add(item);

		item = new SideBarListItem();
		item.itemText = getString(R.string.title_More);
		item.resourceId = R.drawable.website;
		listItems.add(item);

		item = new SideBarListItem();
		item.itemText = getString(R.string.title_Settings);
		item.resourceId = R.drawable.setting;
		listItems.add(item);
	}

	/**
	 * Inflates each row once and reuses it through the ViewHolder stored as the view tag, so
	 * recycled views only get new text and image.
	 */
	private class SideBarListAdapter extends ArrayAdapter<SideBarListItem> {

		private List<SideBarListItem> data = null;
		private LayoutInflater inflater = null;

		public SideBarListAdapter(Context context, int textViewResourceId, List<SideBarListItem> objects) {

			super(context, textViewResourceId, objects);
			this.data = objects;
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SideBarListItem item = data.get(position);
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				// Inflated without a parent; the layout's root attributes are applied by the
				// ListView when the row is added.
				view = inflater.inflate(R.layout.list_item_new_with_image, null);
				holder.txtItemName = (TextView) view.findViewById(R.id.txtItemText);
				holder.imgItem = (ImageView) view.findViewById(R.id.imgItem);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.txtItemName.setText(item.itemText);
			holder.imgItem.setImageResource(item.resourceId);
			return view;
		}
	}

	private class ViewHolder {
		public TextView txtItemName;
		public ImageView imgItem;
	}

	private class SideBarListItem {
		public String itemText;
		public int resourceId;
	}

	/**
	 * Last NFC prompt; the button handlers dismiss it through this field, and onPause dismisses it
	 * if still showing.
	 */
	private AlertDialog alertDialog;

	/**
	 * NFC prompt. The flag is set before showing, so later checks do not ask again. Yes opens NFC
	 * settings, or wireless settings below API 18, both with request code 1013.
	 */
	private void showAlertDialog() {
		Constants.isNfcOpenedRecently = true;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
		alertDialogBuilder.setMessage(getString(R.string.turn_on_NFC));
		alertDialogBuilder.setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (Build.VERSION.SDK_INT >= 18) {
					Intent enableBtIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivityForResult(enableBtIntent, 1013);
				} else {
					Intent enableBtIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivityForResult(enableBtIntent, 1013);
				}
				alertDialog.dismiss();
			}
		});
		// No moves on to the same Bluetooth check as checkNFCBluetoothStatus, so refusing NFC
		// still leads to the Bluetooth and location prompts.
		alertDialogBuilder.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
			@Override
			public void onClick(DialogInterface dialog, int id) {
				alertDialog.dismiss();

				// check bluetooth devices and bluetooth connected
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
						&& Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
					BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
						Constants.isBluetoothOpenedRecently = true;
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1012);
					} else {
						// location service must be enabled for discovery of
						// Bluetooth devices
						if (!Constants.isRecentlyAskForPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// check location service, display alert if
							// location service not enabled
							checkLocationService();
						}

					}
				}

			}
		});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Decides whether the repeating sync timer runs. With internet and a UserSyncSettings row
	 * whose IsAutoSync is positive, the timer starts if Wi-Fi is allowed and connected or mobile
	 * data is allowed and connected, using SyncTimeInterval. Example: Wireless 1,
	 * MobileDataConnection 0, only mobile connected: the timer is stopped instead. No row or
	 * IsAutoSync 0 changes nothing.
	 */
	public void checkUserSynchSettings() {
		if (haveInternet()) {
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
			String recordQuery = "SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID;
			Cursor userSyncCursor = myDb.rawQuery(recordQuery, null);
			int wireless = 0;
			int mobileData = 0;

			if (userSyncCursor.getCount() > 0 && userSyncCursor.moveToFirst()) {
				if (userSyncCursor.getInt(userSyncCursor.getColumnIndex("IsAutoSync")) > 0) {
					wireless = userSyncCursor.getInt(userSyncCursor.getColumnIndex("Wireless"));
					mobileData = userSyncCursor.getInt(userSyncCursor.getColumnIndex("MobileDataConnection"));

					if ((wireless > 0 && haveWifi()) || (mobileData > 0 && haveMobileDataConnection())) {
						Log.e("CHECK", "INTERNET");
						seconds = userSyncCursor.getInt(userSyncCursor.getColumnIndex("SyncTimeInterval"));
						// Cancels a pending 30-second version retry so it cannot start another
						// check alongside the new timer.
						if (timer2 != null)
							timer2.cancel();
						runSyncBackground();
					} else {
						Log.e("CHECK", "INTERNET Failed");
						// Reached when no allowed network type is connected; an existing timer is
						// stopped before another version check is started.
						if (timer != null && timerTask != null) {
							timer.cancel();
							timer.purge();
							timerTask.cancel();
							new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
			userSyncCursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} else
			Log.e("CHECK", "NO INTERNET");
	}

	/**
	 * Downloads nothing itself. It only decides whether the guest download shows a blocking
	 * progress dialog.
	 */
	public void runSyncBackgroundForDownloadOnlyTables() {
		// Set here and cleared by GetDownloadOnlyTablesTask when it finishes.
		Constants.BACKGROUND_SYNC = true;

		synchronizationPreferences = getSharedPreferences("Synchronization", MODE_PRIVATE);
		// A missing key counts as the first time, so a fresh install shows the blocking dialog
		// during the guest download.
		if (synchronizationPreferences.getBoolean("FirstTimeSynchronization", true)) {
			isFirstTime = true;
		} else {

			isFirstTime = false;
		}

	}

	/**
	 * Runs its check at most once until the preference is cleared: whatever the outcome,
	 * FirstTimeDialog is stored true on the first pass. Called on every onResume, it returns at
	 * once afterwards.
	 */
	public void gl50AlertDialog() {

		if (gl50Preferences.getBoolean("FirstTimeDialog", false)) {
			log.debug("GL50 EVO Preference : " + gl50Preferences.getBoolean("FirstTimeDialog", false));
		} else {
			log.debug("FirstTimeDialog : false");

			log.debug("GL50 EVO Preference : " + gl50Preferences.getBoolean("FirstTimeDialog", false)
					+ " Application Version : " + appVersion);

			// The dialog appears only when appVersion matches and SplashScreen has reported both
			// the device and the German language; otherwise the flag is stored without showing
			// anything.
			if (appVersion.equalsIgnoreCase("1.11") && SplashScreen.isGL50DeviceExist
					&& SplashScreen.isGermanLanguageExist) {
				log.debug(" appVersion match && gl50evo added");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.GL50EVO_Dialog_Title);
				builder.setMessage(R.string.GL50EVO_Dialog_Message);
				AlertDialog gl50Dialog = builder.create();
				gl50Dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Btn_Ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						});
				gl50Dialog.show();

				SharedPreferences.Editor gl50Editor = gl50Preferences.edit();
				gl50Editor.putBoolean("FirstTimeDialog", true);
				gl50Editor.commit();
			} else {
				SharedPreferences.Editor gl50Editor = gl50Preferences.edit();
				gl50Editor.putBoolean("FirstTimeDialog", true);
				gl50Editor.commit();
			}
		}
	}

	/**
	 * One-shot timer for CheckSyncVersion's 30-second retry; checkUserSynchSettings and finish
	 * cancel it.
	 */
	Timer timer2;
	/**
	 * Created with the activity on the main thread, so retries posted to it start their AsyncTask
	 * from the main thread.
	 */
	Handler mHandler = new Handler();

	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * Cancels the previous timer, then creates a new Timer and task on each call and stores them
	 * in timer and timerTask. The receivers, stopSyncTimer and finish cancel them from there.
	 */
	public void runSyncBackground() {

		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {

				// The task runs on the Timer thread, so the dialogs below are posted with
				// runOnUiThread and the database is opened and closed on each tick.
				if (isCompleted) {
					isCompleted = false;
					// The row is reread on every tick, so turning IsAutoSync off in the stored
					// settings stops the timer at the next tick.
					SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
					String recordQuery = "SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID;

					Cursor userSyncCursor = myDb.rawQuery(recordQuery, null);

					if (userSyncCursor != null && userSyncCursor.getCount() > 0) {
						userSyncCursor.moveToFirst();
						// Updating seconds here does not change this timer's period, which was
						// fixed when it was scheduled; it only affects the next runSyncBackground
						// call.
						seconds = userSyncCursor.getInt(userSyncCursor.getColumnIndex("SyncTimeInterval"));
						if (userSyncCursor.getInt(userSyncCursor.getColumnIndex("IsAutoSync")) > 0) {
							// A manual sync in progress or no network skips this tick but keeps
							// the timer running.
							if (!Constants.IS_MANUAL_SYNC_RUNNING && haveInternet()) {
								Log.i(TAG, "SyncStart");
								Constants.BACKGROUND_SYNC = true;
								Synchronization synchronization = new Synchronization(TabbedActivity.this);
								// Status codes as logged by LoginUserSynchronizationTask: 0
								// success, 1 unsuccessful, 3 invalid user, 4 deleted user, 5
								// locked user. Statuses 3 to 5 stop the timer and ask the user on
								// the UI thread.
								int status = synchronization.startSynchronization();
								// The stored password was rejected: the user can type the current
								// one, checked by CheckUserTask, or cancel and be logged out
								// through updateActiveUser.
								if (status == 3) {
									if (timer != null && timerTask != null) {
										timer.cancel();
										timer.purge();
										timerTask.cancel();
									}
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												final Dialog dialog = new Dialog(TabbedActivity.this);
												dialog.setContentView(R.layout.dialog_current_password);
												dialog.setTitle(getString(R.string.app_name));
												ed_Password = (EditText) dialog.findViewById(R.id.edPassword);
												Button btn_ok = (Button) dialog.findViewById(R.id.buttonSet);
												Button btn_cancel = (Button) dialog.findViewById(R.id.buttonCancel);
												btn_ok.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// A blank entry leaves the dialog open; without
														// internet the dialog closes and the request-failed
														// error shows, leaving the timer stopped.
														if (ed_Password.getText().toString().trim().length() > 0) {
															dialog.dismiss();
															if (haveInternet()) {
																new CheckUserTask().execute(
																		ed_Password.getText().toString());
															} else
																showError(getString(
																		R.string.ServerRequest_Msg_Failed));
														}
													}
												});
												// Cancel logs the user out; the dialog is not
												// cancelable, so one of the two buttons must be
												// used.
												btn_cancel.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
														updateActiveUser();
													}
												});
												dialog.setCancelable(false);
												dialog.show();
											} catch (Exception e) {
												Log.e(TAG, "runSyncBackground()", e);
												log.error("runSyncBackground() - ", e);
											}

										}
									});
								} else if (status == 4) {
									// Deleted on the server: keeping the profile turns it into a
									// local guest through makeGuestuser; deleting it goes through
									// showAlertForAW85Removal, which warns about a paired watch
									// first.
									if (timer != null && timerTask != null) {
										timer.cancel();
										timer.purge();
										timerTask.cancel();
									}
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
														TabbedActivity.this);
												alertDialogBuilder.setTitle(R.string.Alert_Header);
												alertDialogBuilder
														.setMessage(getResources()
																.getString(R.string.Deleted_Profile_Web));

												alertDialogBuilder.setPositiveButton(
														R.string.Alert_btn_KeepProfile,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int id) {
																dialog.dismiss();
																Constants.IS_GUEST = true;
																makeGuestuser();
															}
														});
												alertDialogBuilder.setNegativeButton(
														R.string.Alert_btn_DeleteProfile,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int id) {
																dialog.dismiss();
																showAlertForAW85Removal();
															}
														});
												alertDialogBuilder.setCancelable(false);
												alertDialogBuilder.create().show();
											} catch (Exception e) {
												Log.e(TAG, "runSyncBackground()", e);
												log.error("runSyncBackground() - ", e);
											}
										}
									});
								} else if (status == 5) {
									// Locked account: the only button logs the user out.
									if (timer != null && timerTask != null) {
										timer.cancel();
										timer.purge();
										timerTask.cancel();
									}
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
														TabbedActivity.this);
												alertDialogBuilder.setTitle(R.string.Alert_Header);
												alertDialogBuilder.setMessage(getResources()
														.getString(R.string.Account_Blocked));
												alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int id) {
																dialog.dismiss();
																updateActiveUser();
															}
														});
												alertDialogBuilder.setCancelable(false);
												alertDialogBuilder.create().show();
											} catch (Exception e) {
												Log.e(TAG, "runSyncBackground()", e);
												log.error("runSyncBackground() - ", e);
											}
										}
									});
								} else if (status == 0) {
									// Only status 0 clears BACKGROUND_SYNC here; status 1 leaves
									// it set and the timer keeps running.
									Constants.BACKGROUND_SYNC = false;
								}
								Log.i(TAG, "SyncStop");
							}
						} else {
							// IsAutoSync is off: the timer cancels itself from inside its own
							// task, which Timer permits, and this run is its last.
							Constants.BACKGROUND_SYNC = false;
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
						}
						// Reset only when a settings row was found; CheckUserTask also resets it
						// before restarting the timer.
						isCompleted = true;
					}
					userSyncCursor.close();
					DatabaseManager.getInstance().closeDatabase();
				}
			}

		};
		// Fixed rate with no initial delay: the first sync runs at once, then every seconds*1000
		// ms; SyncTimeInterval 300 gives 300000 ms. Timer rejects a period of zero or less, so the
		// stored interval must be positive.
		timer.scheduleAtFixedRate(timerTask, 0, seconds * 1000);
	}

	/**
	 * Password field of the status-3 dialog, kept as a field so its OK handler can read it.
	 */
	private EditText ed_Password;

	/**
	 * Sends the password typed after status 3 to the server for EMAIL_ID. A result without an
	 * encrypted password means rejection, and the user is logged out. Otherwise the password is
	 * stored, the User row is queued for upload and the timer restarts. A failed call shows the
	 * request-failed error, as without internet.
	 */
	private class CheckUserTask extends AsyncTask<String, Void, GetValidateUserDetails> {

		@Override
		protected void onPreExecute() {
			// Reuses the shared progressDialog, so a device-transfer event during the check can
			// change or dismiss it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(TabbedActivity.this);
			}
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected GetValidateUserDetails doInBackground(String... params) {
			try {
				// Assigns the shared gson field on the worker thread; any exception, including a
				// parse failure, makes the task return null.
				gson = new Gson();
				String webResponse = GetValidateUserService.callWebErvice(Constants.EMAIL_ID, params[0]);
				GetValidateUserDetails response = gson.fromJson(webResponse, GetValidateUserDetails.class);
				return response;
			} catch (Exception e) {
				Log.e(TAG, "CheckUserTask", e);
				log.error("CheckUserTask - ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(GetValidateUserDetails result) {
			// progressDialog cannot be null here, because onPreExecute created it if needed.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (result == null) {
				showError(getString(R.string.ServerRequest_Msg_Failed));
			} else if (result.getEncryptedPassword() == null) {
				// A response without an encrypted password means the password was rejected; the
				// only button logs the user out.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TabbedActivity.this);
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				alertDialogBuilder.setMessage(getResources().getString(R.string.Invalid_Password));
				alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						updateActiveUser();
					}
				});
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();
			} else {
				// Order matters: the new password is stored before manageHistory serialises the
				// User row into the queue, so the queued record carries it; then the guard is
				// reset and the timer restarted.
				updateAccountSettings(result.getEncryptedPassword().toString());
				manageHistory();
				isCompleted = true;
				runSyncBackground();
			}
		}
	}

	/**
	 * With an AW85 MAC stored, the user must acknowledge that the watch is removed, and its
	 * removal runs before the profile is deleted. Without one, deletion is immediate.
	 */
	private void showAlertForAW85Removal() {
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
				&& !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.Alert_Header);
			alertDialogBuilder.setMessage(R.string.aw85_device_about_to_be_removed);
			alertDialogBuilder.setCancelable(false).setNeutralButton(R.string.Btn_Ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							removeAW85Device();
							deleteUser();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			deleteUser();
		}
	}

	/**
	 * Clears the MAC in the shared settings object, rechecks the added Bluetooth devices, saves
	 * the settings, then reloads them by user and AW85 device id so Constants holds the stored
	 * copy. Finally drops the watch keys from ConnectionPreferences and stops the watch service.
	 */
	private void removeAW85Device() {
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
				&& !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
			Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
			Utility.checkAddedBluetoothDevices();
			mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
			Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper
					.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
			clearPreferences();
			disconnetDevice();
		}
	}

	private void clearPreferences() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Putting null for a string key removes that key from SharedPreferences.
			editor.putString("LastConnectedDeviceNameAW85", null);
			editor.putString("LastConnectedDeviceMacAW85", null);
			editor.putBoolean("isAW85Added", false);
			editor.commit();
		}

	}

	/**
	 * Acts only when the MAC is empty, the state removeAW85Device leaves after saving the cleared
	 * address and reloading; the Watch_SDK service is then stopped on API 18 or later.
	 */
	private void disconnetDevice() {
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
				stopService(WatchService);
			} else {
				Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
				log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
			}
		}

	}

	/**
	 * Writes the current Constants.IS_GUEST into IsGuestUser of the current user's row; the
	 * deleted-profile dialog sets it true first. Returns the number of rows updated.
	 */
	@Override
	public long makeGuestuser() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Log.i("user final identfier", Constants.FINAL_IDENTIFIER);
		ContentValues cv = new ContentValues();
		cv.put("IsGuestUser", Constants.IS_GUEST);
		long cnt = myDb.update("User", cv, "UserId=" + Constants.USER_ID, null);

		Log.i("Update..", cnt + "");
		DatabaseManager.getInstance().closeDatabase();
		return cnt;
	}

	/**
	 * Stores a new encrypted password for the current user and stamps the row. UpdatedDate is the
	 * current time in milliseconds held as a double, GlobalTime the current moment formatted in
	 * UTC with SYS_LOCALE, and both also go into Constants. Returns the rows updated.
	 */
	@Override
	public long updateAccountSettings(String response) {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor userCursor = myDb.query("User", null, "UserId=?",
				new String[] { new StringBuilder().append(Constants.USER_ID).toString() }, null, null, null);
		String source = null;
		if (userCursor != null) {
			if (userCursor.moveToFirst()) {
				source = userCursor.getString(userCursor.getColumnIndex("Source"));
			}
		}
		Date currentTime = new Date();
		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ",
				new Locale(Constants.SYS_LOCALE));
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parseDate = new Date();
		Long l = parseDate.getTime();
		// The millisecond count becomes a double through its decimal text; for example 1500
		// becomes 1500.0.
		Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(l));
		Constants.encryptedPassword = response;
		Constants.GLOBAL_TIME = formatUTC.format(currentTime);

		// The stored Source is needed here: the updated source keeps everything from its first
		// "USE" onward, prefixed with APP_TYPE_AND_VERSION and APP_DEVICE_ID.
		String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
				+ source.substring(source.indexOf("USE"), source.length());
		Log.i(TAG, "Source :: " + source);
		Log.i(TAG, "Updated Source :: " + updatedSource);
		ContentValues cv = new ContentValues();
		cv.put("UserId", Constants.USER_ID);
		cv.put("Password", response);
		cv.put("GlobalTime", Constants.GLOBAL_TIME);
		cv.put("UpdatedDate", Constants.UPDATE_DATE);
		cv.put("UpdatedSource", updatedSource);
		long cnt = myDb.update("User", cv, "UserId=" + Constants.USER_ID, null);
		Log.i("Update..", cnt + "");
		DatabaseManager.getInstance().closeDatabase();
		return cnt;
	}

	/**
	 * Queues the whole current User row for upload: the row is serialised by
	 * CommonDataHelper.getJSONString and inserted into SynchronizationQueue with the table name
	 * User. Returns the new row id cast to int, which is -1 when the insert fails.
	 */
	@Override
	public long manageHistory() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from User Where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);
		// Hints for getJSONString: DOB, CreatedDate and UpdatedDate each with a DATE tag and one
		// date pattern, and DeviceId with a String tag.
		String[] additionalParam = { "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"DeviceId@String@" };
		String jsonRow = CommonDataHelper.getJSONString(TabbedActivity.this, userCursor, additionalParam);
		ContentValues historyData = new ContentValues();
		historyData.put("UserId", Constants.USER_ID);
		historyData.put("TableName", "User");
		historyData.put("RecordData", jsonRow);
		// The cursor is handed to getJSONString before the insert, so the queued JSON reflects the
		// row as it is after updateAccountSettings.
		int cnt = (int) myDb.insert("SynchronizationQueue", null, historyData);
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return cnt;
	}

	/**
	 * Logs the user out: clears IsLastActive on the user's row if it exists, resets the per-user
	 * Constants, opens WelcomeScreen and finishes this activity. Returns rows updated, 0 when no
	 * row was found.
	 */
	@Override
	public long updateActiveUser() {
		String updateUser = "";
		long cnt = 0;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Log.i("UserId", "" + Constants.USER_ID);
		updateUser = "Select * from User where UserId=" + Constants.USER_ID;
		Cursor cursor = myDb.rawQuery(updateUser, null);
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				cv.put("IsLastActive", false);
				cnt = myDb.update("User", cv, "UserId=" + Constants.USER_ID, null);
				Log.i("User IsLast Active", "true");
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		// Cleared after the database work, which still needs USER_ID for its queries.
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
		Constants.FINAL_IDENTIFIER = "";
		Constants.APP_DEVICE_ID = null;
		Constants.BM75DeviceConfiguration = null;
		Constants.BM85DeviceConfiguration = null;
		Constants.BC85DeviceConfiguration = null;
		Constants.Bm77DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.BM57DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.PO60DeviceConfiguration = null;
		Constants.currentBm75User = null;
		Constants.currentBm85User = null;
		Constants.currentBc85User = null;
		Constants.currentBm77User = null;
		Constants.currentBc57User = null;
		Constants.currentBm57User = null;
		Intent intent = new Intent(getApplicationContext(), WelcomeScreen.class);
		startActivity(intent);
		// This activity's finish() also stops the timers, BLE scanning and the alarm-driven
		// services.
		finish();
		ApplicationMgmt.closeTabbedActivity();
		return cnt;
	}

	/**
	 * Deletes the user's data through UserDataHelper, then resets the same Constants as
	 * updateActiveUser plus the activity-sensor and AS80, AS81 and AW85 settings, which get fresh
	 * empty objects rather than null.
	 */
	@Override
	public void deleteUser() {
		try {
			userDataHelper.deleteUser(Constants.USER_ID, TabbedActivity.this, TAG);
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
			Constants.FINAL_IDENTIFIER = "";
			Constants.APP_DEVICE_ID = null;
			Constants.BM75DeviceConfiguration = null;
			Constants.BM85DeviceConfiguration = null;
			Constants.BC85DeviceConfiguration = null;
			Constants.Bm77DeviceConfiguration = null;
			Constants.BC57DeviceConfiguration = null;
			Constants.BM57DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.PO60DeviceConfiguration = null;
			Constants.currentBm75User = null;
			Constants.currentBm85User = null;
			Constants.currentBc85User = null;
			Constants.currentBm77User = null;
			Constants.currentBc57User = null;
			Constants.currentBm57User = null;

			// Later code reading these settings finds empty objects, so it does not need null
			// checks after a deletion.
			Constants.currentUserActivitySensorSettings = null;
			Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();

			Constants.currentUserAsDeviceSettingsForAS80 = null;
			Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();

			Constants.currentUserAsDeviceSettingsForAS81 = null;
			Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();

			Constants.currentUserAsDeviceSettingsForAW85 = null;
			Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings();
		} catch (Exception e) {
			Log.e(TAG, "deleteUser()", e);
			log.error("deleteUser() - ", e);
		} finally {
			Intent intent = new Intent(getApplicationContext(), WelcomeScreen.class);
			startActivity(intent);
			finish();
			ApplicationMgmt.closeTabbedActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any pending "go to" request returns to the overview first.
		if (Constants.isGotoBloodPressure || Constants.isGotoScale || Constants.isGotoActivity
				|| Constants.isGotoGlucose || Constants.isGotoPulseOxi) {
			changeFragment(0);
		}

		// Clears the scale and blood-pressure connection flags each time the screen comes back.
		BleConstants.mIsScaleConnected = false;
		BleConstants.mIsBPDeviceConnected = false;

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

			try {
				// Retries the BleApi setup that may have failed in onCreate while Bluetooth was
				// off.
				if (mBleApi == null) {
					mBleApi = BleApi.getInstance(getApplicationContext());
					mBleApi.setScaleDataTransferMode(1);
				}
			} catch (BleNotEnableException e) {
				log.error("Ble feature is not enabled : " + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				log.error("Ble feature is not supported : " + e.getMessage());
				e.printStackTrace();
			}
		}

		// Runs on each resume but returns at once after its first pass.
		gl50AlertDialog();

		if (mBleApi != null) {
			// Paired with unRegisterForNotifications in onPause.
			mBleApi.registerForNotifications(this);
		}

		changeLocale();

		// After a language change the drawer rows are rebuilt with the new strings and the list is
		// redrawn.
		if (Constants.IS_LANGUAGE) {
			prepareLeftDrawerData();
			leftDrawerAdapter.notifyDataSetChanged();
		}

		if (mDataConnectivityChangeListener != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mDataConnectivityChangeListener, intentFilter);
		}

		// Only signed-in users start the status alarm service and listen for its broadcast and for
		// screen-off, both of which stop the sync timer.
		if (!Constants.IS_GUEST) {
			startApplicationStatusCheckService();

			if (applicationStatusReceiver != null) {
				IntentFilter intentFilter = new IntentFilter(TabbedActivity.APPLICATION_STATUS_ACTION);
				registerReceiver(applicationStatusReceiver, intentFilter);
			}

			if (screenOffReceiver != null) {
				IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
				registerReceiver(screenOffReceiver, intentFilter);
			}
		}
		// Every user gets the receiver that closes the progress dialog when the screen turns off.
		if (progressDialogHideReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(progressDialogHideReceiver, intentFilter);
		}

		// The timer was cancelled while in the background; a server time check starts the chain
		// that restarts it.
		if (isInBackgroundMode) {
			if (!Constants.IS_GUEST && haveInternet())
				callServerTimeCheckForSync();

			isInBackgroundMode = false;
		}
		// The GATT receiver is registered last here and unregistered in onPause.
		BroadcastRegister();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onDestroy, so it also runs while the screen is
		// stopped.
		if (bluetoothStateChangeReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION);
			registerReceiver(bluetoothStateChangeReceiver, intentFilter);
		}
	}

	@SuppressLint("DefaultLocale")
	@Subscribe
	public void onUpdateLeftDrawer(UpdateOtherScreenEvent event) {
		// The handlers below post their work with runOnUiThread because events can be delivered on
		// a thread other than the main one, and views may only be changed from the main thread.
		runOnUiThread(new Runnable() {
			public void run() {

				changeLocale();
				prepareLeftDrawerData();
				leftDrawerAdapter.notifyDataSetChanged();

			}
		});
	}

	@Subscribe
	public void onDairyMedicationAdd(DairyMedicationAddEvent event) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Switches to the diary at position 1 after a diary medication entry is added.
				changeFragment(1);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismisses dialogs and releases the wake lock so none outlives the visible screen; the
		// status, screen-off and dialog receivers stay registered until onDestroy.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (mBleApi != null) {
			mBleApi.unRegisterForNotifications(this);
		}

		// Matches the registration in onResume; unregistering a receiver that is not registered
		// would throw.
		if (mDataConnectivityChangeListener != null)
			unregisterReceiver(mDataConnectivityChangeListener);

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		BroadcastUnRegister();
	}

	private void changeLocale() {
		Utilities.setLocale(Constants.LANGUAGE, TabbedActivity.this);
	}

	@Override
	public void onBackPressed() {
		// Back handling depends on the name of the top back-stack entry. The overview clears the
		// stack and leaves through the default handler; diary, more and settings return to the
		// overview and refresh its child fragments; products screens are handled below; anything
		// else clears the stack and leaves.
		try {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			if (mFragmentManager != null) {
				int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
				if (backStackEntryCount > 0) {

					FragmentManager.BackStackEntry mBackStackEntry = mFragmentManager
							.getBackStackEntryAt(backStackEntryCount - 1);
					String className = mBackStackEntry.getName();

					// Names compare against getSimpleName of the drawer fragments, the same names
					// changeFragment gives its transactions.
					if (className.equals(mFragment[0].getClass().getSimpleName())) {
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						super.onBackPressed();
					} else if (className.equals(mFragment[1].getClass().getSimpleName())
							|| className.equals(mFragment[3].getClass().getSimpleName())
							|| className.equals(mFragment[4].getClass().getSimpleName())) {
						// changeFragment pops back to the existing overview entry, then the child
						// fragments' onResume is re-run so they refresh.
						changeFragment(0);
						OverviewScreen overviewScreen = ((OverviewScreen) mFragment[0]);
						if (overviewScreen != null) {
							if (overviewScreen.gewichtFragment != null)
								overviewScreen.gewichtFragment.onResume();
							if (overviewScreen.blutDruckFragment != null)
								overviewScreen.blutDruckFragment.onResume();
							if (overviewScreen.glucoseFragment != null)
								overviewScreen.glucoseFragment.onResume();
							if (overviewScreen.activityFragment != null)
								overviewScreen.activityFragment.onResume();
							if (overviewScreen.sleepFragment != null)
								overviewScreen.sleepFragment.onResume();
							if (overviewScreen.pulseFragment != null)
								overviewScreen.pulseFragment.onResume();

						}
					} else if (mFragmentManager.getFragments().contains(mFragment[2])) {
						// While the products fragment is attached, the products root and
						// ProductOverviewCategoryList return to the overview; any other entry pops
						// one level.
						if (className.equals(mFragment[2].getClass().getSimpleName())
								|| className.equals(ProductOverviewCategoryList.class.getSimpleName())) {
							changeFragment(0);
							OverviewScreen overviewScreen = ((OverviewScreen) mFragment[0]);
							if (overviewScreen != null) {
								if (overviewScreen.gewichtFragment != null)
									overviewScreen.gewichtFragment.onResume();
								if (overviewScreen.blutDruckFragment != null)
									overviewScreen.blutDruckFragment.onResume();
								if (overviewScreen.glucoseFragment != null)
									overviewScreen.glucoseFragment.onResume();
								if (overviewScreen.activityFragment != null)
									overviewScreen.activityFragment.onResume();
								if (overviewScreen.sleepFragment != null)
									overviewScreen.sleepFragment.onResume();
								if (overviewScreen.pulseFragment != null)
									overviewScreen.pulseFragment.onResume();

							}
						} else {
							mFragmentManager.popBackStackImmediate();
						}
					} else {
						// No known entry matched: the stack is cleared inclusively so the default
						// handler leaves the activity.
						getSupportFragmentManager().popBackStack(null,
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
						super.onBackPressed();
					}

				} else {
					super.onBackPressed();
				}
			} else
				super.onBackPressed();

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "onBackPressed()", e);
			log.error("onBackPressed() - ", e);
			// An IllegalArgumentException from the fragment manager ends the process outright.
			System.exit(0);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void finish() {
		// Cleanup lives in finish, so it runs for every finish() call, including those from
		// updateActiveUser and deleteUser, before onDestroy.
		super.finish();

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (timer2 != null)
			timer2.cancel();

		if (mBleApi != null) {
			mBleApi.stopScanning();
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(10000);
		stopNotificationCheckService();
		// Guests never started the status alarm, so only signed-in users cancel it.
		if (!Constants.IS_GUEST)
			stopApplicationStatusCheckService();

	}

	/**
	 * True only when a mobile network exists and is connected; haveWifi does the same for Wi-Fi.
	 * checkUserSynchSettings combines them with the user's allowed network types.
	 */
	private boolean haveMobileDataConnection() {
		boolean haveConnectedMobileData = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mobileData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileData != null) {
			if (mobileData.isConnected()) {
				haveConnectedMobileData = true;
			}
		}
		return haveConnectedMobileData;
	}

	private boolean haveWifi() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			if (wifi.isConnected()) {
				return true;
			} else {
				return false;
			}
		} else
			return false;
	}

	/**
	 * Plain alert with an OK button that only dismisses it; used for the offline notice and for
	 * server and sync errors.
	 */
	private void showError(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TabbedActivity.this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.create().show();
	}

	/**
	 * Entry point of the signed-in sync chain: CheckServerTime hands over to CheckSyncVersion,
	 * which on success runs a login sync or decides the timer through checkUserSynchSettings.
	 */
	public void callServerTimeCheckForSync() {
		new CheckServerTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Compares the device clock with the server clock, warns when they differ, and always
	 * continues with CheckSyncVersion.
	 */
	private class CheckServerTime extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String responseData = CheckServerTimeService.callWebErvice();

				String serverTimeInString = responseData;

				// A response longer than 20 characters is cut to characters 1 through 19, dropping
				// the first one and keeping 19, the length of the pattern below; a shorter
				// response is parsed as it is.
				if (responseData.length() > 20)
					serverTimeInString = responseData.substring(1, 20);

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
						new Locale(Constants.SYS_LOCALE));
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date now = new Date();
				Date serverDate = dateFormat.parse(serverTimeInString);
				// Seconds the device clock is ahead of the server. Example: a device 90 s ahead
				// gives 90, which is at least 60, so SERVER_TIME_NOT_OK; a device behind the
				// server gives a negative value and counts as OK.
				long serverTimeDiff = (now.getTime() - serverDate.getTime()) / 1000;
				if (serverTimeDiff >= 60L)
					return SERVER_TIME_NOT_OK;
				else
					return SERVER_TIME_OK;
			} catch (Exception e) {
				Log.e(TAG, "CheckServerTime", e);
				log.error("CheckServerTime - ", e);
			}
			// Any failure, including a null or unparsable response, gives 9, which onPostExecute
			// treats like OK.
			return 9;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == SERVER_TIME_NOT_OK) {
				Resources resources = getResources();
				String msgServerError = resources
						.getString(R.string.ServerTime_Difference);
				showError(msgServerError);
			}
			// The version check runs whatever the time result, so a clock warning does not stop
			// syncing.
			new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Asks the server whether this sync version is accepted: 7 yes, 8 no, 9 error or unexpected
	 * answer.
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String responseData = CheckSyncVersionService.callWebErvice();
				// A body containing "Message" gives 9. Otherwise "true" in any letter case gives 7
				// and any other text gives 8, because Boolean.valueOf accepts only that word as
				// true.
				if (!responseData.contains("\"Message\"")) {
					if (Boolean.valueOf(responseData).booleanValue()) {
						return 7;
					} else if (!Boolean.valueOf(responseData).booleanValue()) {
						return 8;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "CheckSyncVersion", e);
				log.error("CheckSyncVersion - ", e);
			}
			return 9;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 8) {
				Resources resources = getResources();
				String msgVersionUnsuccessful = resources
						.getString(R.string.Synchronization_Version_NotMatched);
				showError(msgVersionUnsuccessful);
			} else if (result == 7) {
				// A fresh login first runs one blocking sync, which calls checkUserSynchSettings
				// itself afterwards; later checks go straight to the timer decision.
				if (sharedPreferences != null && sharedPreferences.contains("IsFreshLogin")
						&& sharedPreferences.getBoolean("IsFreshLogin", false)) {
					new LoginUserSynchronizationTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					checkUserSynchSettings();
				}
			} else if (result == 9) {
				// On failure the check is retried after 30000 ms through timer2, replacing any
				// earlier pending retry; each further failure schedules another, until a success
				// or until checkUserSynchSettings or finish cancels timer2.
				if (timer2 != null)
					timer2.cancel();
				timer2 = new Timer();
				timer2.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						});

					}
				}, 30000);
			}
		}
	}

	/**
	 * One blocking synchronization after a fresh login, followed by the timer decision, the device
	 * prompts and a message for failure results.
	 */
	private class LoginUserSynchronizationTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			try {
				// Reuses mProgressDialog and does not show it again when it is already visible.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(TabbedActivity.this);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(getResources().getString(R.string.Progress_Synchronization));
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Synchronization sync = new Synchronization(TabbedActivity.this);
				return sync.startSynchronization();
			} catch (Exception e) {
				Log.e(TAG, "LoginUserSynchronizationTask : UnknownError", e);
				log.error("LoginUserSynchronizationTask : UnknownError", e);
			}
			// An exception maps to 6, which is reported like an unsuccessful sync.
			return 6;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		protected void onPostExecute(Integer status) {
			if (mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The timer decision runs first, then IsFreshLogin is cleared so later version checks
			// skip this task.
			checkUserSynchSettings();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("IsFreshLogin", false);
			editor.commit();

			// After the sync the device flags are rechecked and the NFC or Bluetooth prompt
			// re-evaluated as in checkNFCBluetoothStatus, except that the location check here
			// ignores isRecentlyAskForPermission.
			Utility.checkAddedBluetoothDevices();
			Utility.checkAddedNfcDevices();
			// check nfc devices and nfc connected
			mNfcAdapter = NfcAdapter.getDefaultAdapter(TabbedActivity.this);
			if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && !Constants.isNfcOpenedRecently
					&& Constants.isNfcDevicesAdded) {
				showAlertDialog();
			}
			// check bluetooth devices and bluetooth connected
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded
					&& !Constants.isBluetoothOpenedRecently) {
				BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
				if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
					Constants.isBluetoothOpenedRecently = true;
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1012);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// check location service, display alert if
						// location service not enabled
						checkLocationService();
					}
				}
			}

			// Only invalid credentials, unsuccessful and unknown results show a message; deleted,
			// locked and successful results are only logged.
			if (status == 3) {
				log.error("LoginUserSynchronizationTask : INVALID_USER");
				showError(getString(R.string.Validations_InvalidCredentials));
			} else if (status == 4) {
				log.error("LoginUserSynchronizationTask : DELETED_USER");
			} else if (status == 5) {
				log.error("LoginUserSynchronizationTask : USER_LOKED");
			} else if (status == 0) {
				log.error("LoginUserSynchronizationTask : SYNCHRONIZATION_SUCCESSFUL");
			} else if (status == 1) {
				log.error("LoginUserSynchronizationTask : SYNCHRONIZATION_UNSUCCESSFUL");
				showError(getString(R.string.ServerRequest_Msg_Failed));
			} else if (status == 6) {
				log.error("LoginUserSynchronizationTask : UNKNOWN_ERROR");
				showError(getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Guest download of the read-only tables. It needs synchronizationPreferences from
	 * onCreate. Only status 0 clears FirstTimeSynchronization; on 1
	 * the dialog closes but the flag stays, so the next guest start shows it again.
	 */
	public class GetDownloadOnlyTablesTask extends AsyncTask<Void, String, Integer> {

		@Override
		protected void onPreExecute() {
			// The blocking dialog appears only when runSyncBackgroundForDownloadOnlyTables found
			// no completed first synchronization.
			if (isFirstTime) {
				if (syncProgressDialog == null) {
					syncProgressDialog = new ProgressDialog(TabbedActivity.this);
				}
				syncProgressDialog.setMessage(getResources().getString(R.string.GuestUser_Synchronization));
				syncProgressDialog.setCancelable(false);
				syncProgressDialog.show();
			}

		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			Synchronization synchronization = new Synchronization(TabbedActivity.this);
			Log.d(TAG, "Donwloading Donwload only tables");
			// Returns the status from Synchronization; only 0 and 1 get their own handling below.
			return synchronization.synchronizeDownloadOnlyTables();
		}

		@Override
		protected void onPostExecute(Integer status) {
			Log.d(TAG, "Donwload Donwload only tables successfully");
			if (status == 0) {
				if (isFirstTime) {
					isFirstTime = false;
					if (syncProgressDialog.isShowing()) {
						syncProgressDialog.dismiss();
					}
				}

				if (synchronizationPreferences.getBoolean("FirstTimeSynchronization", true)) {
					SharedPreferences.Editor synchronizationEditor = synchronizationPreferences.edit();
					synchronizationEditor.putBoolean("FirstTimeSynchronization", false);
					synchronizationEditor.commit();
				}
				Constants.BACKGROUND_SYNC = false;
			} else if (status == 1) {

				// Failure closes the first-time dialog but does not store the flag, so the dialog
				// shows again on the next guest start.
				if (isFirstTime) {
					isFirstTime = false;
					if (syncProgressDialog.isShowing()) {
						syncProgressDialog.dismiss();
					}
				}
			}
			// Whatever the status, the background flag is cleared and the guest sync marked
			// completed.
			Constants.BACKGROUND_SYNC = false;
			Constants.isGuestUserSynchronizationCompleted = true;
		}
	}

	/**
	 * Screen off stops the status alarm, marks background mode and cancels the sync timer;
	 * onResume restarts the chain with a server time check.
	 */
	private class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopApplicationStatusCheckService();
			isInBackgroundMode = true;

			if (isInBackgroundMode && timer != null && timerTask != null) {
				timer.cancel();
				timer.purge();
				timerTask.cancel();
			}
		}
	}

	/**
	 * Reads the "BackgroungMode" extra: true cancels the sync timer, false only clears the flag
	 * and leaves the timer as it is.
	 */
	private class ApplicationStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(TabbedActivity.APPLICATION_STATUS_ACTION)) {
				isInBackgroundMode = intent.getBooleanExtra("BackgroungMode", false);

				if (isInBackgroundMode && timer != null && timerTask != null) {
					timer.cancel();
					timer.purge();
					timerTask.cancel();
				}

			}
		}
	}

	/**
	 * Routes results by request code: 1011 with RESULT_OK checks location and reads the
	 * AutoSyncStatus extra, 1012 and 1013 mark the Bluetooth and NFC prompts as shown, 1014 is
	 * ignored, 1007 and 1008 go to the medication screen, and any other code goes to the overview.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == 1011) {
			// location service must be enabled for discovery of Bluetooth
			// devices
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkLocationService();
			}

			if (data != null) {
				boolean autoSyncStatus = data.getBooleanExtra("AutoSyncStatus", false);
				Log.i(TAG, "AutoSyncStatus : " + autoSyncStatus);
				// Auto sync switched on restarts the chain with a server time check; switched off
				// only clears BACKGROUND_SYNC.
				if (autoSyncStatus) {
					Constants.BACKGROUND_SYNC = true;
					callServerTimeCheckForSync();
				} else {
					Constants.BACKGROUND_SYNC = false;
				}
			}
		} else if (requestCode == 1014) {

		} else if (requestCode == 1012) {
			// Set again whatever the result, so the enable request is not repeated by later
			// checks.
			Constants.isBluetoothOpenedRecently = true;
		} else if (requestCode == 1013) {
			Constants.isNfcOpenedRecently = true;
		}

		else if (requestCode == 1007 || requestCode == 1008) {
			mMedicationDataActivity.onActivityResult(requestCode, resultCode, data);
		} else {
			mOverviewScreen.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts NotificationCheckService now and schedules it every 5000 ms from the current time
	 * with a wake-up alarm. stopNotificationCheckService builds an equal PendingIntent for the
	 * same service with request code 0, so AlarmManager can match and cancel it; newer platform
	 * versions may stretch such short repeat intervals.
	 */
	private void startNotificationCheckService() {
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(getBaseContext(), NotificationCheckService.class);
		PendingIntent pintent = PendingIntent
				.getService(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				5 * 1000, pintent);
		Intent service = new Intent(getBaseContext(), NotificationCheckService.class);
		startService(service);
	}

	private void stopNotificationCheckService() {
		Log.d(TAG, "stopNotificationCheckService called...");
		Intent intent = new Intent(getBaseContext(), NotificationCheckService.class);
		PendingIntent pendingIntent = PendingIntent
				.getService(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same scheme as the notification service, for ApplicationStatusService; the alarm is
	 * cancelled on screen off and in finish.
	 */
	private void startApplicationStatusCheckService() {
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(getBaseContext(), ApplicationStatusService.class);
		PendingIntent pintent = PendingIntent
				.getService(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				5 * 1000, pintent);
		Intent service = new Intent(getBaseContext(), ApplicationStatusService.class);
		startService(service);
	}

	/**
	 * Cancels only the repeating alarm; an instance already started through startService is not
	 * stopped here.
	 */
	private void stopApplicationStatusCheckService() {
		Log.d(TAG, "stopApplicationStatusCheckService called...");
		Intent intent = new Intent(getBaseContext(), ApplicationStatusService.class);
		PendingIntent pendingIntent = PendingIntent
				.getService(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * BM85 connect shows the shared dialog and takes the wake lock; unlike AS80 and GL50 it
	 * neither locks orientation nor stops scanning.
	 */
	@Subscribe
	public void onBm85DeviceConnected(BM85DeviceConnected event) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog == null) {
					progressDialog = new ProgressDialog(TabbedActivity.this);
				}
				progressDialog.setMessage(getString(R.string.BM85_DataTransfer));
				progressDialog.setCancelable(false);
				progressDialog.show();
				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
		});
	}

	/**
	 * Disconnect ends the BM85 transfer: the dialog is dismissed and the wake lock released.
	 */
	@Subscribe
	public void onBm85DataTransferFinish(BM85DeviceDisconnected event) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		});
	}

	/**
	 * Saves the orientation before forcing portrait, takes the wake lock and stops scanning for
	 * the transfer; isStartScanCalled false marks scanning as stopped.
	 */
	@Subscribe
	public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully event) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(TabbedActivity.this);
				}
				progressDialog.setMessage(getString(R.string.BM85_DataTransfer));
				progressDialog.setCancelable(false);
				if (!progressDialog.isShowing())
					progressDialog.show();

				// Read just before the portrait lock, so the later disconnect or finish handler
				// restores what was in effect before the transfer.
				requestedOrientation = getRequestedOrientation();
				TabbedActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				if (wakeLock != null) {
					wakeLock.acquire();
				}
				isStartScanCalled = false;
				if (mBleApi != null) {
					mBleApi.stopScanning();
				}
			}
		});
	}

	/**
	 * Restores orientation and releases the wake lock only if the dialog was still showing, that
	 * is when no transfer-finished event came first.
	 */
	@Subscribe
	public void onAS80DeviceDisconnected(AS80DeviceDisconnected event) {

		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					TabbedActivity.this.setRequestedOrientation(requestedOrientation);
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
				}

				// Example: connect, transfer finished, disconnect starts scanning once, in the
				// finish handler; connect then disconnect without a transfer also starts it once,
				// here.
				if (!isStartScanCalled && mBleApi != null) {
					mBleApi.startScanning();
				}
			}
		});
	}

	/**
	 * Ends an AS80 transfer: restores orientation, releases the wake lock and restarts scanning,
	 * setting isStartScanCalled so the following disconnect leaves scanning alone.
	 */
	@Subscribe
	public void onAS80DataTransferFinish(ActivitySensorDataTransfered event) {

		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					TabbedActivity.this.setRequestedOrientation(requestedOrientation);
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
				}

				if (!isStartScanCalled && mBleApi != null) {
					isStartScanCalled = true;
					mBleApi.startScanning();
				}
			}
		});

	}

	@Subscribe
	public void onAW85DataTransferFinish(AW85DataTransferedCompleted event) {
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Same steps as the AS80 connect: dialog, saved orientation, portrait, wake lock, scanning
	 * stopped.
	 */
	@Subscribe
	public void onGL50DeviceConnected(GL50DeviceConnected event) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog == null) {
					progressDialog = new ProgressDialog(TabbedActivity.this);
				}
				progressDialog.setMessage(getString(R.string.GL50_DataTransfer));
				progressDialog.setCancelable(false);
				progressDialog.show();
				requestedOrientation = getRequestedOrientation();
				TabbedActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				if (wakeLock != null) {
					wakeLock.acquire();
				}
				isStartScanCalled = false;
				if (mBleApi != null) {
					mBleApi.stopScanning();
				}
			}
		});
	}

	/**
	 * Makes sure the dialog shows the GL50 message after bonding: updates it if visible, otherwise
	 * creates or re-shows it; the wake lock and orientation are left alone.
	 */
	@Subscribe
	public void onGL50DeviceBonded(GL50DeviceBonded event) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(getString(R.string.GL50_DataTransfer));
				} else if (progressDialog == null) {
					progressDialog = new ProgressDialog(TabbedActivity.this);
					progressDialog.setMessage(getString(R.string.GL50_DataTransfer));
					progressDialog.setCancelable(false);
					progressDialog.show();

				} else {
					progressDialog.setMessage(getString(R.string.GL50_DataTransfer));
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}

		});
	}

	/**
	 * NFC transfers lock portrait and take the wake lock but leave BLE scanning alone.
	 */
	@Subscribe
	public void onGL50NFCDeviceConnected(GL50NFCDeviceConnected event) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog == null) {
					progressDialog = new ProgressDialog(TabbedActivity.this);
				}
				progressDialog.setMessage(getString(R.string.GL50_DataTransfer));
				progressDialog.setCancelable(false);
				progressDialog.show();

				requestedOrientation = getRequestedOrientation();
				TabbedActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
		});
	}

	/**
	 * Restores orientation and releases the wake lock even if the dialog was already gone, then
	 * restarts scanning once, guarded by isStartScanCalled.
	 */
	@Subscribe
	public void onGL50DataTransferCompleted(GL50TransferCompleted event) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				TabbedActivity.this.setRequestedOrientation(requestedOrientation);
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				if (!isStartScanCalled) {
					isStartScanCalled = true;
					if (mBleApi != null) {
						mBleApi.startScanning();
					}
				}
			}
		});
	}

	/**
	 * Restarts scanning without the isStartScanCalled guard and without setting the flag.
	 */
	@Subscribe
	public void onGL50DeviceDisconnect(GL50DeviceDisconnected event) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				TabbedActivity.this.setRequestedOrientation(requestedOrientation);
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				if (mBleApi != null) {
					mBleApi.startScanning();
				}
			}
		});
	}

	/**
	 * Ends an NFC transfer; scanning was not stopped for it, so it is not restarted here.
	 */
	@Subscribe
	public void onGL50NFCDataTransferCompleted(GL50NFCDeviceDisconnected event) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				TabbedActivity.this.setRequestedOrientation(requestedOrientation);
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		});
	}

	/**
	 * Restores orientation and releases the wake lock only when the dialog was still showing.
	 */
	@Subscribe
	public void onDeviceDisconnected(DeviceDisconnected event) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					TabbedActivity.this.setRequestedOrientation(requestedOrientation);
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
				}
			}

		});
	}

	/**
	 * Updates the dialog text during a transfer; ignored when no dialog is visible.
	 */
	@Subscribe
	public void onUpdateProgressDialogMessage(final ProgressDialogMessageUpdateEvent event) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(event.getProgressDialogMessage());
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the permission-request flag, so location can be asked about again by the next
		// instance.
		Constants.isRecentlyAskForPermission = false;
		if (log != null)
			log.error("Application Close");

		// Each unregister is wrapped because unregisterReceiver throws for a receiver that is not
		// registered; guests never register the status and screen-off receivers, so IS_GUEST is
		// checked again.
		if (bluetoothStateChangeReceiver != null) {
			try {
				unregisterReceiver(bluetoothStateChangeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!Constants.IS_GUEST) {
			if (applicationStatusReceiver != null) {
				try {
					unregisterReceiver(applicationStatusReceiver);
				} catch (Exception e) {
				}
			}
			if (screenOffReceiver != null) {
				try {
					unregisterReceiver(screenOffReceiver);
				} catch (Exception e) {
				}
			}
		}
		if (progressDialogHideReceiver != null) {
			try {
				unregisterReceiver(progressDialogHideReceiver);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Registered for ACTION_SCREEN_OFF, so turning the screen off closes any visible transfer or
	 * login dialog.
	 */
	private class ProgressDialogHideReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Tells the user the scale has no matching user; OK forces the BLE connection closed through
	 * mBleApi.
	 */
	@Subscribe
	public void onUserNotFoundOnScale(UserNotFoundOnScale event) {
		Log.d(TAG, "onUserNotFoundOnScale");
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(TabbedActivity.this);
				builder.setTitle(R.string.Alert_Header);
				builder.setCancelable(false);
				builder.setMessage(R.string.User_Not_Found_onScale);
				builder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						mBleApi.forceDisconnect();
						dialog.dismiss();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

		});
	}

	/**
	 * The visible flag is set on the posting thread before the dialog exists and cleared only by
	 * OK; ScaleBattriesMsgShowAlready records that a battery warning was seen.
	 */
	@Subscribe
	public void onScaleBatteriesLow(ScaleBatteriesLow event) {
		Log.d(TAG, "onScaleBatteriesLow");
		Constants.isScaleBatteryDialogVisible = true;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(TabbedActivity.this);
				builder.setTitle(R.string.Alert_Header);
				builder.setCancelable(false);
				builder.setMessage(R.string.Scale_Battery_Level_Low_Message);
				builder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Constants.isScaleBatteryDialogVisible = false;

						if (scaleBatteriesSharedPreferences != null) {
							SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
							editor.putBoolean("ScaleBattriesMsgShowAlready", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});

				scaleBatteryDialog = builder.create();
				scaleBatteryDialog.show();
			}
		});
	}

	/**
	 * Same flow as the low-battery warning with the very-low message; both share
	 * scaleBatteryDialog and the same preference key.
	 */
	@Subscribe
	public void onScaleBatteriesEmpty(ScaleBatteriesEmpty event) {
		Log.d(TAG, "onScaleBatteriesEmpty");
		Constants.isScaleBatteryDialogVisible = true;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(TabbedActivity.this);
				builder.setTitle(R.string.Alert_Header);
				builder.setCancelable(false);
				builder.setMessage(R.string.Scale_Battery_Level_Very_Low_Message);
				builder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Constants.isScaleBatteryDialogVisible = false;

						if (scaleBatteriesSharedPreferences != null) {
							SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
							editor.putBoolean("ScaleBattriesMsgShowAlready", true);
							editor.commit();
						}
						(dialog).dismiss();
					}
				});
				scaleBatteryDialog = builder.create();
				scaleBatteryDialog.show();
			}
		});
	}

	/**
	 * Registered in onResume and removed in onPause; the intent filter comes from
	 * Utility.makeGattUpdateIntentFilter.
	 */
	private void BroadcastRegister() {
		registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
	}

	private void BroadcastUnRegister() {
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Watch broadcasts: a connection-status broadcast triggers the notification-access check once
	 * per activity instance, whatever its Connection_Status value, which is only logged.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive : " + action);
			if ("com.lat.analog.watch.paired".equals(action)) {
			} else if ("com.lat.analog.current.data".equals(action)) {

			} else if ("com.lat.analog.connection.status".equals(action)) {

				boolean connectionStatus = intent.getBooleanExtra("Connection_Status", false);
				Log.d(TAG, "Connection Status : " + connectionStatus);

				if (!isAlreadyOpen) {
					TabbedActivity.this.isAlreadyOpen = true;
					openNotificationSettingsDialog();
				}

			} else if ("com.lat.analog.watch.connecting".equals(action)) {

			} else if ("com.lat.analog.watch.data.ready".equals(action)) {

			} else if ("com.lat.analog.watch.battery.level".equals(action)) {

			}
		}
	};

	/**
	 * Starts the Watch_SDK service with the stored AW85 MAC and the scanning and connection-status
	 * extras set true; onCreate checks the MAC is non-empty before calling.
	 */
	private void scanAW85Device() {
		Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
		WatchService.putExtra("Analog_Watch_Scanning", true);
		WatchService.putExtra("Analog_Device_Address", Constants.currentUserAsDeviceSettingsForAW85.getMACAddress());
		WatchService.putExtra("Analog_Watch_Connection_Status", true);
		startService(WatchService);
	}

	/**
	 * On API 18 and later opens the notification-listener settings unless the secure setting
	 * enabled_notification_listeners already contains the package name of this class; a null
	 * setting also opens them.
	 */
	private void openNotificationSettingsDialog() {
		// Open notification listener settings if not switched on
		if (Build.VERSION.SDK_INT >= 18) {
			String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(),
					"enabled_notification_listeners");

			if (enabledNotificationListeners != null) {
				if (!enabledNotificationListeners.contains("com.obbetia.connect.healthmanager")) {
					Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				startActivity(intent);
			}
			// NotificationListener is started whether or not the settings screen was opened.
			Intent intent2 = new Intent(this, NotificationListener.class);
			startService(intent2);
		}
	}

	/**
	 * PO60 transfer end: dismiss and release like BM85, with orientation and scanning untouched.
	 */
	@Subscribe
	public void onPO60DataTransferFinish(Po60DeviceDisconnected event) {
		Log.d(TAG, "Po60DeviceDisconnected disconnect in transfer finished");
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		});
	}

	/**
	 * PO60 connect shows the shared dialog with its own message and takes the wake lock.
	 */
	@Subscribe
	public void onPO60DeviceConnected(PoDeviceConnected event) {
		Log.d(TAG, "PoDeviceConnected Connect");
		runOnUiThread(new Runnable() {
			public void run() {

				if (progressDialog == null) {
					progressDialog = new ProgressDialog(TabbedActivity.this);
				}
				progressDialog.setMessage(getString(R.string.P060_DataTransfer));
				progressDialog.setCancelable(false);
				progressDialog.show();
				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
		});
	}

	/**
	 * First step of a permission chain on API 23 and later: coarse location with request code 1,
	 * then camera with 3, then phone state with 4. Camera and phone state are asked only while an
	 * AW85 MAC is stored; a permission already granted skips to the next step. Below API 23
	 * nothing is asked.
	 */
	private void requestLocationPermission() {
		Log.d(TAG, "requestLocationPermission");
		log_dataTransfer.debug(TAG + " : requestLocationPermission");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			Log.d(TAG, "device with Android-M");
			log_dataTransfer.debug(TAG + " device with Android-M");
			int permissionStatus = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

			Log.d(TAG, "check location permission status : " + permissionStatus);
			log_dataTransfer.debug(TAG + " : check location permission status : " + permissionStatus);

			if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "location permission not granted, request for permission");
				log_dataTransfer.debug(TAG + " : location permission not granted, request for permission");

				Log.d(TAG, "permission : " + Manifest.permission.ACCESS_COARSE_LOCATION + " :: "
						+ "requestCode: " + 1);
				log_dataTransfer.debug(TAG + " : permission : " + Manifest.permission.ACCESS_COARSE_LOCATION
						+ " :: " + "requestCode: " + 1);
				// The answer arrives in onRequestPermissionsResult under code 1, which continues
				// the chain.
				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
			} else {
				Log.d(TAG, "location permission already granted");
				log_dataTransfer.debug(TAG + " : location permission already granted");
				// if location permission already granted then call for camera
				// permission

				// if AW85 device added then call for camera permission
				// (checking in this way for general purpose)
				if (Constants.currentUserAsDeviceSettingsForAW85 != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0)
					requestCameraPermission();
			}

		} else {

			Log.d(TAG, "device without Android-M");
			log_dataTransfer.debug(TAG + " : device without Android-M");
		}
	}

	/**
	 * Continues the chain by request code. A denied location stops it; camera moves on to phone
	 * state whether granted or denied; phone state ends it. An empty grantResults counts as
	 * denied.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		Log.d(TAG, "onRequestPermissionsResult : requestCode : " + requestCode);
		log_dataTransfer.debug(TAG + " : onRequestPermissionsResult : requestCode : " + requestCode);

		switch (requestCode) {

		case 1: {

			// Without an AW85 MAC the chain ends after location.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Log.d(TAG, "coarse location permission granted");
				log_dataTransfer.debug(TAG + " : coarse location permission granted");

				// if AW85 device added then call for camera permission
				// (checking in this way for general purpose)
				if (Constants.currentUserAsDeviceSettingsForAW85 != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0)
					requestCameraPermission();
			} else {

				Log.d(TAG, "coarse location permission denied");
				log_dataTransfer.debug(TAG + " : coarse location permission denied");
			}
			return;
		}

		case 3: {

			// Camera's outcome does not block the next step, as both branches request phone state
			// under the same MAC condition.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Log.d(TAG, "camera permission granted");
				log_dataTransfer.debug(TAG + " : camera permission granted");

				if (Constants.currentUserAsDeviceSettingsForAW85 != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0)
					requestPhoneStateReadPermission();
			} else {

				Log.d(TAG, "camera permission denied");
				log_dataTransfer.debug(TAG + " : camera permission denied");

				// if AW85 device added then ask phone state read permission
				// (checking in this way for general purpose)
				if (Constants.currentUserAsDeviceSettingsForAW85 != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0)
					requestPhoneStateReadPermission();
			}
			return;
		}

		case 4: {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Log.d(TAG, "read phone state permission granted");
				log_dataTransfer.debug(TAG + " : read phone state permission granted");
			} else {

				Log.d(TAG, "read phone state permission denied");
				log_dataTransfer.debug(TAG + " : read phone state permission denied");
			}
			return;
		}
		}
	}

	/**
	 * Second step of the chain; below API 23 it only logs.
	 */
	private void requestCameraPermission() {
		Log.d(TAG, "requestCameraPermission");
		log_dataTransfer.debug(TAG + " : requestCameraPermission");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			Log.d(TAG, "device with Android-M");
			log_dataTransfer.debug(TAG + " device with Android-M");
			int permissionStatus = checkSelfPermission(Manifest.permission.CAMERA);

			Log.d(TAG, "check camera permission status : " + permissionStatus);
			log_dataTransfer.debug(TAG + " : check camera permission status : " + permissionStatus);

			if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "permission not granted, request for permission");
				log_dataTransfer.debug(TAG + " : permission not granted, request for permission");

				Log.d(TAG, "permission : " + Manifest.permission.CAMERA + " :: " + "requestCode: " + 3);
				log_dataTransfer.debug(TAG + " : permission : " + Manifest.permission.CAMERA + " :: "
						+ "requestCode: " + 3);
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 3);
			} else {
				Log.d(TAG, "permission already granted");
				log_dataTransfer.debug(TAG + " : permission already granted");

				// With camera already granted it moves on to phone state without checking the AW85
				// MAC again.
				requestPhoneStateReadPermission();
			}

		} else {

			Log.d(TAG, "device without Android-M");
			log_dataTransfer.debug(TAG + " : device without Android-M");
		}
	}

	/**
	 * Last step of the chain; the result is only logged.
	 */
	private void requestPhoneStateReadPermission() {
		Log.d(TAG, "requestPhoneStateReadPermission");
		log_dataTransfer.debug(TAG + " : requestPhoneStateReadPermission");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			Log.d(TAG, "device with Android-M");
			log_dataTransfer.debug(TAG + " device with Android-M");
			int permissionStatus = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

			Log.d(TAG, "check read phone state permission status : " + permissionStatus);
			log_dataTransfer.debug(TAG + " : check read phone state permission status : " + permissionStatus);

			if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "permission not granted, request for permission");
				log_dataTransfer.debug(TAG + " : permission not granted, request for permission");

				Log.d(TAG, "permission : " + Manifest.permission.READ_PHONE_STATE + " :: " + "requestCode: " + 4);
				log_dataTransfer.debug(TAG + " : permission : " + Manifest.permission.READ_PHONE_STATE + " :: "
						+ "requestCode: " + 4);
				requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 4);
			} else {
				Log.d(TAG, "permission already granted");
				log_dataTransfer.debug(TAG + " : permission already granted");
			}

		} else {

			Log.d(TAG, "device without Android-M");
			log_dataTransfer.debug(TAG + " : device without Android-M");
		}
	}

	/**
	 * Stops the repeating sync; does nothing until runSyncBackground has created both the timer
	 * and its task.
	 */
	public void stopSyncTimer() {
		if (timer != null && timerTask != null) {
			timer.cancel();
			timer.purge();
			timerTask.cancel();
		}
	}

	/**
	 * Copies the stored auto-sync choices into Constants; when no settings are found, the earlier
	 * values stay.
	 */
	private void setUserAutomaticSyncSettings() {
		UserSynchronizationSettings objUserSynchronizationSettings = mSettingsDataHelper
				.getAutomaticSynchronizationSettingsForUser();
		if (objUserSynchronizationSettings != null) {
			Constants.isAutomaticSyncStart = objUserSynchronizationSettings.isIsAutoSync();
			Constants.isAutomaticSyncWifiSelected = objUserSynchronizationSettings.isWireless();
			Constants.isAutomaticSyncMobileDataSelected = objUserSynchronizationSettings.isMobileDataConnection();
		}
	}

	/**
	 * Creates BleApi when Bluetooth turns on after onCreate or onResume could not, and registers
	 * it for notifications at once since onResume has already run.
	 */
	private class BluetoothStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "BluetoothStateChangeReceiver Action: " + action);

			if (action.equals(EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION)) {
				Log.d(TAG, "Bluetooth State Changed");
				// The on/off state is read from Settings.System.BLUETOOTH_ON rather than from the
				// broadcast's extras.
				if (android.provider.Settings.System.getInt(context.getContentResolver(),
						android.provider.Settings.System.BLUETOOTH_ON, 0) > 0) {
					Log.d(TAG, "Bluetooth on");

					if (TabbedActivity.this.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_BLUETOOTH_LE)) {
						try {
							// An existing BleApi is left alone, so turning Bluetooth on and off
							// again does not register twice from here.
							if (mBleApi == null) {
								mBleApi = BleApi.getInstance(getApplicationContext());
								mBleApi.setScaleDataTransferMode(1);
								mBleApi.registerForNotifications(TabbedActivity.this);
							}
						} catch (BleNotEnableException e) {
							log.error("Ble feature is not enabled : " + e.getMessage());
							e.printStackTrace();
						} catch (BleNotSupportedException e) {
							log.error("Ble feature is not supported : " + e.getMessage());
							e.printStackTrace();
						}
					}

				} else {
					Log.d(TAG, "Bluetooth off");
				}
			}
		}
	}

	/**
	 * Runs SettingsDataHelper.migrateData on the thread pool with its own helper built on the
	 * application context.
	 */
	private class MigrationTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			SettingsDataHelper objSettingsDataHelper = new SettingsDataHelper(getApplicationContext());
			return objSettingsDataHelper.migrateData();
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		protected void onPostExecute(Boolean result) {
			// After a successful migration the device flags are rechecked and the NFC or Bluetooth
			// prompt shown as in checkNFCBluetoothStatus, except that the location check ignores
			// isRecentlyAskForPermission; a false result does nothing more.
			if (result) {
				Utility.checkAddedBluetoothDevices();
				Utility.checkAddedNfcDevices();
				// check nfc devices and nfc connected
				mNfcAdapter = NfcAdapter.getDefaultAdapter(TabbedActivity.this);
				if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && !Constants.isNfcOpenedRecently
						&& Constants.isNfcDevicesAdded) {
					showAlertDialog();
				}
				// check bluetooth devices and bluetooth connected
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded
						&& !Constants.isBluetoothOpenedRecently) {
					BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
						Constants.isBluetoothOpenedRecently = true;
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1012);
					} else {
						// location service must be enabled for discovery of
						// Bluetooth devices
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// check location service, display alert if
							// location service not enabled
							checkLocationService();
						}
					}
				}
			}
		}
	}

	
}
