/*
 * Provides the shared base for the app's screens. It ties the activity lifecycle to a PIN code
 * lock, NFC and Bluetooth prompts, NFC tag reading, a watch broadcast receiver, background sync
 * upload and crash reporting. onPause stores permission results and whether a PIN is set, and
 * onRestart marks a return from background; onResume then shows the PIN dialog or runs the NFC,
 * Bluetooth and location prompts, chained through onActivityResult with request codes 1013 and
 * 1012. showSelectedDevices loads the user's trusted device configurations into static Constants,
 * which decide whether onResume enables NFC foreground dispatch, so tags arrive through
 * onNewIntent to handleIntent and a background read task. Sync results from
 * SynchronizationUploadTask can lead to guest conversion, a password re-check through
 * CheckUserTask, logout or user deletion, each of which clears shared static state in Constants.
 */
package com.obbetia.connect.util;

import com.obbetia.connect.healthmanager.healthmanagernew.util.GPSTracker;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solviria.data.Data_Daily;
import com.solviria.data.Data_Fourbyte;
import com.solviria.data.DatabaseHandler;
import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.WelcomeScreen;
import com.obbetia.connect.healthmanager.aw85.AW85PairingActivity;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceConnected;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceDisconnected;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.CrashDialog;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.nfc.DataDevice;
import com.obbetia.connect.healthmanager.nfc.NFCCommand;
import com.obbetia.connect.healthmanager.nfc.NfcBloodPressureData;
import com.obbetia.connect.healthmanager.nfc.NfcGlucoseData;
import com.obbetia.connect.healthmanager.nfc.NfcHelper;
import com.obbetia.connect.healthmanager.settings.Synchronization;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses inherit all of the lifecycle handling below, and each override here calls super
 * first, so a subclass that overrides onCreate, onResume or onPause must call super for the lock,
 * NFC and receiver logic to run.
 */
@TargetApi(Build.VERSION_CODES.M)
	public abstract class BaseActivity extends Activity implements NfcBloodPressureData.BloodPressureMeasurementNFCListener {

		/**
		 * Created anew in each CheckUserTask run, just before the validation response is parsed.
		 */
		private Gson gson;
		/**
		 * Null until checkNfcBluetoothStatus or showSelectedDevices fetches the default adapter,
		 * and still null on devices without NFC, in which case onResume and onPause skip
		 * foreground dispatch.
		 */
		private NfcAdapter mNfcAdapter = null;
		private PendingIntent mPendingIntent = null;
		/**
		 * These are the filter and tech list passed to enableForegroundDispatch, restricted to
		 * ACTION_TECH_DISCOVERED with NfcV; they stay null unless showSelectedDevices builds them.
		 */
		private IntentFilter[] mFilters = null;
		private String[][] mTechLists = null;
		private boolean mIsNfcReading = false;
		private String pinNo = null;
		/**
		 * Set in onRestart and consumed once by onResume, so the lock and the NFC and Bluetooth
		 * checks run only on a return to an existing activity, not on its first start.
		 */
		private boolean isInBackground = false;
		/**
		 * Static so it holds across BaseActivity instances. It is set when showCodeLockAlertDialog
		 * shows the dialog and cleared by the dialog's cancel button and at the end of each
		 * background onPause, which cancels a dialog still left open.
		 */
		private static boolean isPinDialogCancelled = false;
		private DeviceDataHelper deviceDataHelper = null;
		private String TAG = BaseActivity.class.getSimpleName();
		private final Logger log = LoggerFactory.getLogger(BaseActivity.class);
		private final Logger log_dataTransfer = LoggerFactory.getLogger("api_log");
		private final Logger log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");
		private EditText ed_Password;
		private Context context = null;
		/**
		 * Static so that onPause of any instance can cancel a PIN dialog shown by another
		 * instance.
		 */
		private static PinDialog pinDialog = null;
		/**
		 * Holds only the NFC prompt built in showNFCAlertDialog; its buttons and onPause dismiss
		 * it through this field.
		 */
		private AlertDialog	alertDialog;
		private UserDataHelper userDataHelper = null;
		/**
		 * Created lazily on first use and then reused by both the NFC read task and the watch
		 * transfer task.
		 */
		private ProgressDialog progressDialog = null;
		/**
		 * Starts as a day/month/year pattern; displayDialog reassigns it to an hour and minute
		 * pattern after writing the date line.
		 */
		private SimpleDateFormat dateFormat = null;
		/**
		 * ConnectionPreferences holds the last connection time, device name, MAC and
		 * ConnectionStatus flags per device family, written by the NFC read task, the broadcast
		 * receiver and resetConnectionPreferences.
		 */
		private SharedPreferences sharedPreferences = null;
		private SharedPreferences scaleBatteriesSharedPreferences = null;
		private SettingsDataHelper mSettingsDataHelper = null;
		/**
		 * Bound to the main looper and static; doInBackground uses it to publish preference writes
		 * and bus events on the main thread after a 50 ms delay.
		 */
		private static Handler mHandler = null;

		/**
		 * Filled by the watch transfer task: detailSummaryList holds the records returned by the
		 * database, and detailSummaryListUpdated holds only those not dated in the future.
		 */
		private ArrayList<Data_Daily> detailSummaryListUpdated = new ArrayList<>();
		private ArrayList<Data_Daily> detailSummaryList = new ArrayList<>();
		private HashMap<String , ArrayList<Data_Fourbyte>> aw85AllRecordsMap = new HashMap<>();

		/**
		 * Replaced by a new tracker on every checkLocationService call.
		 */
		public GPSTracker gps;

		@SuppressWarnings("deprecation")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Runs before any other setup so that a permission revoked while the app was in
			// background finishes the activity; finish() does not return early, so the rest of
			// onCreate still runs.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkApplicationPermissions();
			}

			// A failure to start the crash reporting session is swallowed, so it cannot stop the
			// activity from starting.
			try {
				// Initializing bugsense for error transfer
				BugSenseHandler.initAndStartSession(this, getString(R.string.BugsenseApiKey_Live));
			} catch (Exception ignored) {

			}

			// Replaces the default handler for every thread in the process. Each onCreate installs
			// a new one bound to the newest activity, whose displayDialog then shows the crash
			// screen and kills the process.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					ex.printStackTrace();
					displayDialog(ex);
				}
			});

			scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);
			sharedPreferences = getSharedPreferences("ConnectionPreferences",Context.MODE_PRIVATE);
			dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			mHandler = new Handler(getApplicationContext().getMainLooper());
			mSettingsDataHelper = new SettingsDataHelper(this);
			Constants.IS_NEW_TASK=false;							// Flag to check whether a new activity is started.
			Constants.IS_IN_BACKGROUNG  =false;						// Flag to check whether a application is in background.

			deviceDataHelper = new DeviceDataHelper(this);
			userDataHelper = new UserDataHelper();

			// An IllegalStateException from the database layer is handled by initializing
			// DatabaseManager with a new DatabaseHelper and retrying once; a second failure is not
			// caught.
			try{
				showSelectedDevices(true);
			}
			catch(IllegalStateException e)
			{
				// Initialize Database Helper.
				DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
				// Initialize Database Manager.
				DatabaseManager.initializeInstance(mDatabaseHelper);

				showSelectedDevices(true);
			}
			// Set last, so dialogs raised by the sync tasks, which are built on
			// Constants.activityContext, attach to the most recently created BaseActivity.
			Constants.activityContext=this;
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			// Only a restart that is not flagged as a new task counts as a return from background;
			// onResume consumes the flag.
			if(	Constants.IS_NEW_TASK==false)
			{
				isInBackground	=true;

				if(scaleBatteriesSharedPreferences!= null) {
					SharedPreferences.Editor scaleEditor = scaleBatteriesSharedPreferences.edit();
					// Resetting this flag lets the scale battery message be shown again after the
					// return.
					scaleEditor.putBoolean("ScaleBattriesMsgShowAlready",false);
					scaleEditor.commit();
				}
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// With IS_IN_BACKGROUNG cleared, the next onResume shows no PIN dialog unless a later
			// onPause sets the flag again.
			Constants.IS_IN_BACKGROUNG = false;
		}

		@Override
		protected void onPause() {
			super.onPause();

			if(alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
				log.debug( TAG, "alertDialog dismissed" );
			}

			// The block below runs only when the pause is not flagged as starting a new task, that
			// is, when the app may be going to background.
			if( Constants.IS_NEW_TASK == false ) {

				// Stores each permission's current check result (0 for granted, -1 for denied) and
				// marks the mode as AppBackground; checkApplicationPermissions compares against
				// these values in the next onCreate.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					SharedPreferences SP = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = SP.edit();
					editor.putString("ApplicationMode", "AppBackground");
					editor.putInt("LocationPermissionStatus", checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
					editor.putInt("WriteExternalStoragePermissionStatus", checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
					editor.putInt("CameraPermissionStatus", checkSelfPermission(Manifest.permission.CAMERA));
					editor.putInt("ReadPhoneStatePermissionStatus", checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
					editor.commit();
				}

				// Reads the stored SafeLoginPIN. A non-empty PIN arms the code lock by setting
				// IS_IN_BACKGROUNG and isCodeLockActive, and a null or empty PIN sets
				// isCodeLockActive to false. When no user row matches, both flags keep their
				// earlier values.
				SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
				String selectUser = "Select * from User Where UserId=" + Constants.USER_ID;
				Cursor userCursor = myDb.rawQuery(selectUser, null);
				if (userCursor.getCount() > 0) {
					userCursor.moveToFirst();
					if ((userCursor.getString(userCursor.getColumnIndex("SafeLoginPIN")) != null)) {
						if (userCursor.getString(userCursor.getColumnIndex("SafeLoginPIN")).length() != 0) {
							Constants.IS_IN_BACKGROUNG = true;
							Constants.isCodeLockActive = true;
						} else {
							Constants.isCodeLockActive = false;
						}
					} else {
						Constants.isCodeLockActive = false;
					}
				}
				userCursor.close();
				DatabaseManager.getInstance().closeDatabase();

				// A PIN dialog still open from the previous return is cancelled, so that a fresh
				// one is built on the next resume; the flag is then cleared either way.
				if (isPinDialogCancelled) {
					if (pinDialog != null && pinDialog.isShowing()) {
						pinDialog.cancel();
					}
				}
				isPinDialogCancelled = false;
			}

			// Clearing these lets checkNfcBluetoothStatus prompt again after the next return.
			// onActivityResult, which the platform calls before onResume, sets them again after a
			// settings or enable screen closes.
			Constants.isBluetoothOpenedRecently=false;
			Constants.isNfcOpenedRecently=false;

			// Foreground dispatch and the GATT receiver are paired with onResume, which enables
			// and registers them again.
			if(mNfcAdapter != null)
				mNfcAdapter.disableForegroundDispatch(this);
			BroadcastUnRegister();

		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		protected void onResume() {
			super.onResume();

			boolean reset	=Constants.IS_NEW_TASK;
			// Consumes the new-task flag, so that the next pause treats leaving the screen as
			// going to background.
			Constants.IS_NEW_TASK = false;

			// On a return from background, if onPause armed the lock, the PIN dialog runs first
			// and its OK path continues to the NFC and Bluetooth checks; otherwise those checks
			// run directly.
			if(isInBackground) {
				isInBackground = false;

				if(Constants.IS_IN_BACKGROUNG) {
					showCodeLockAlertDialog();
				}else{
					checkNfcBluetoothStatus();
				}

				// Clears the ConnectionStatus flags of every device family. Exceptions from this
				// and from the rating prompt are printed and ignored, so they cannot stop the rest
				// of onResume.
				try{
					resetConnectionPreferences();
					AppRater.rateApplication(this);
				}catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			// Reloads the trusted device configurations into Constants on every resume, with the
			// same one-time database retry as in onCreate.
			try{
				showSelectedDevices(false);
			}
			catch(IllegalStateException e)
			{
				// Initialize Database Helper.
				DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
				// Initialize Database Manager.
				DatabaseManager.initializeInstance(mDatabaseHelper);

				showSelectedDevices(false);
			}

			if(Constants.GL50DeviceConfiguration !=null)
				log_dataTransfer.debug("GL50 : GL50DeviceConfiguration.isTrusted() : "+ Constants.GL50DeviceConfiguration.isTrusted());
			if(Constants.BM75DeviceConfiguration !=null)
				log_dataTransfer.debug("BM75 : BM75DeviceConfiguration.isTrusted() : "+ Constants.BM75DeviceConfiguration.isTrusted());

			// Foreground dispatch is enabled only for a trusted BM75 configuration or, failing
			// that, a trusted GL50 one. The SINGLE_TOP pending intent sends tag discoveries back
			// to this same instance through onNewIntent.
			if(mNfcAdapter!=null && Constants.BM75DeviceConfiguration!=null && Constants.BM75DeviceConfiguration.isTrusted()) {
				mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
				mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
			}else if(mNfcAdapter!=null && Constants.GL50DeviceConfiguration!=null && Constants.GL50DeviceConfiguration.isTrusted()) {
				mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
				mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
			}


			// Registered here and unregistered in onPause, so the GATT broadcasts reach only the
			// visible activity.
			BroadcastRegister();
		}

		/**
		 * Shows at most one prompt: the NFC dialog when NFC is off and NFC devices are added;
		 * otherwise the Bluetooth enable request with code 1012; otherwise the location check on
		 * Android M and later. Example: with NFC on, a Bluetooth device added and the adapter off,
		 * the enable request starts; with the adapter on, checkLocationService runs instead.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		private void checkNfcBluetoothStatus() {
			// Checking NFC is turned on
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && !Constants.isNfcOpenedRecently && Constants.isNfcDevicesAdded)
				showNFCAlertDialog();
				// Checking Bluetooth is turned on
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
				if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
					// Set before the request is started, so a repeated check before the next
					// onPause does not ask twice.
					Constants.isBluetoothOpenedRecently = true;
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1012);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					checkLocationService();
			}
		}

		/**
		 * Only a non-empty stored PIN, as recorded by onPause in isCodeLockActive, shows the
		 * dialog; otherwise the method goes straight to the NFC and Bluetooth checks.
		 */
		private void showCodeLockAlertDialog() {
			if (Constants.isCodeLockActive) {
				isPinDialogCancelled = true;
				pinDialog = new PinDialog(this, new PinDialog.PinDialogListener() {
					public void onOk(Dialog pinDialog, String value) {
						// On OK the PIN is read again from the database and compared by exact
						// string equality. A wrong entry only shows a toast and leaves the dialog
						// open. If the row or the PIN is missing or empty, the checks run without
						// dismissing the dialog.
						SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
						String selectUser = "Select SafeLoginPIN from User where UserId=" + Constants.USER_ID;
						Cursor userCursor = myDb.rawQuery(selectUser, null);
						if (userCursor.getCount() > 0) {
							userCursor.moveToFirst();
							BaseActivity.this.pinNo = userCursor.getString(userCursor.getColumnIndex("SafeLoginPIN"));
							if (BaseActivity.this.pinNo != null) {
								if (BaseActivity.this.pinNo.length() > 0) {
									if (BaseActivity.this.pinNo.equals(value)) {
										Constants.IS_IN_BACKGROUNG = false;
										Constants.IS_NEW_TASK = false;
										pinDialog.dismiss();
										checkNfcBluetoothStatus();
									} else {
										Toast.makeText(getApplicationContext(), getString(R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_SHORT).show();
									}
								} else {
									checkNfcBluetoothStatus();
								}
							} else {
								checkNfcBluetoothStatus();
							}
						} else {
							checkNfcBluetoothStatus();
						}
						userCursor.close();
						DatabaseManager.getInstance().closeDatabase();
					}

					// Cancelling sends the user to the home screen instead of into the app, and
					// clears the flag so onPause does not try to cancel the dialog again.
					public void onCancel(Dialog pinDialog) {
						pinDialog.dismiss();
						isPinDialogCancelled = false;
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
					}
				}, true, true);
				pinDialog.show();
			} else {
				checkNfcBluetoothStatus();
			}
		}

		/**
		 * NFC is marked as prompted before the dialog shows, so checkNfcBluetoothStatus does not
		 * stack a second one. Yes opens the NFC settings, or the wireless settings before Jelly
		 * Bean MR2, with code 1013. No goes straight to the Bluetooth check.
		 */
		private void showNFCAlertDialog()
		{
			// NFC is not enabled
			Constants.isNfcOpenedRecently=true;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
			alertDialogBuilder.setMessage(getString(R.string.turn_on_NFC));

			alertDialogBuilder.setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {
				@SuppressLint("InlinedApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						Intent enableBtIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
						startActivityForResult(enableBtIntent, 1013);
					} else {
						Intent enableBtIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivityForResult(enableBtIntent, 1013);
					}
					// The field already refers to this dialog here, because it is assigned before
					// show() and a button can only be pressed after that.
					alertDialog.dismiss();
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						// Repeats the Bluetooth branch of checkNfcBluetoothStatus, so that
						// declining NFC still leads to the Bluetooth enable request or the
						// location check.
						if(Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
								Constants.isBluetoothOpenedRecently = true;
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent, 1012);
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								checkLocationService();
						}
					}
				}
			});

			alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}

		/**
		 * Continues the prompt chain. After the NFC settings screen (1013) it may request
		 * Bluetooth (1012), and after Bluetooth is enabled with RESULT_OK it runs the location
		 * check on M and later. Other request codes are ignored and super is not called.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			if(requestCode==1013)
			{
				Constants.isNfcOpenedRecently	=true;
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					// The enable request starts when no adapter is returned, or when the adapter
					// is off, Bluetooth devices are added and no request has been made since the
					// last pause.
					if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled() && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently)) {
						Constants.isBluetoothOpenedRecently = true;
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1012);
					}
				}
			}else if (requestCode == 1012) {
				// Set on any result, so a refused request is not repeated until the next onPause
				// clears the flag.
				Constants.isBluetoothOpenedRecently=true;
				if(resultCode == Activity.RESULT_OK) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						checkLocationService();
				}
			}
		}

		/**
		 * Tag discoveries arrive here because the dispatch pending intent uses
		 * FLAG_ACTIVITY_SINGLE_TOP.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			handleIntent(intent);
		}

		/**
		 * Reads one tag at a time. mIsNfcReading is set before anything else and cleared when no
		 * read task starts, or in onPostExecute of the read task.
		 */
		private void handleIntent(Intent intent) {

			if(!mIsNfcReading)
			{
				mIsNfcReading		=true;

				String action = intent.getAction();
				// Only the tech-discovered and tag-discovered actions are read; any other action
				// clears the guard and returns.
				if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
					log_dataTransfer.debug("BM75 : Technology Discovered...");
					Log.d(TAG, "BM75 : Technology Discovered...");

					// Only a tag that exposes NfcV is read, and the loop stops at the first match;
					// a tag without NfcV leaves the guard cleared and nothing is done.
					Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					DataDevice dataDevice = new DataDevice();
					dataDevice.setCurrentTag(tag);
					String[] techList = tag.getTechList();
					String searchedTech = NfcV.class.getName();
					mIsNfcReading = false;
					for (String tech : techList) {
						if (searchedTech.equals(tech)) {
							log_dataTransfer.debug("BM75 : Tag Found...");
							Log.d(TAG, "BM75 : Tag Found...");
							// The GetSystemInfo reply is decoded into dataDevice first. Only a
							// successful decode sets the guard again and starts the read task,
							// which clears it in onPostExecute.
							byte[] GetSystemInfoAnswer = NFCCommand.SendGetSystemInfoCommandCustom(tag, dataDevice);
							if (DecodeGetSystemInfoResponse(GetSystemInfoAnswer, dataDevice)) {
								// Captured as final locals so that the posted runnables and
								// onPostExecute can still use them after handleIntent has
								// returned.
								final String productName =	dataDevice.getProductName();
								final String macAddress = dataDevice.getUid();
								mIsNfcReading = true;

								new AsyncTask<DataDevice, String, Void>() {
									@Override
									protected void onPreExecute() {
										log_dataTransfer.debug("BM75 : Reading data from Nfc Initialized...");
										Log.d(TAG, "BM75 : Reading data from Nfc Initialized...");
										if (progressDialog == null)
											progressDialog = new ProgressDialog(BaseActivity.this);
										progressDialog.setMessage("");
										progressDialog.setCancelable(false);
										progressDialog.show();
									}

									@Override
									protected Void doInBackground(DataDevice... params) {
										if (params.length > 0) {
											// The product name set by DecodeGetSystemInfoResponse
											// selects the reader; any other name, including
											// "detected product" and "Unknown product", reads
											// nothing and only closes the dialog.
											if(params[0].getProductName().equals("BM-75")) {
												log_dataTransfer.debug("BM75 : Device Connected...");
												log_dataTransfer.debug("BM75 : Reading started...");
												Log.d(TAG, "BM75 : Reading started...");
												// The runnable runs on the main looper after 50 ms,
												// so the connection preferences and the
												// BM75DeviceConnected event are published from the
												// main thread while readNfcTag goes on in the
												// background.
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (sharedPreferences != null) {
															SharedPreferences.Editor editor = sharedPreferences.edit();
															editor.putLong("LastConnectionTimeStampBP", new Date().getTime());
															editor.putString("LastConnectedDeviceNameBP", productName);
															editor.putString("LastConnectedDeviceMacBP", macAddress);
															editor.putBoolean("ConnectionStatusBP", true);
															editor.commit();
														}
														BleApi.getNotificationInstance().post(new BM75DeviceConnected());
													}
												}, 50);
												NfcBloodPressureData nfcBloodPressureData = new NfcBloodPressureData(BaseActivity.this, params[0]);
												nfcBloodPressureData.setBloodPressureMeasurementNFCListener(BaseActivity.this);
												publishProgress(getString(R.string.BM85_DataTransfer));
												// readNfcTag blocks this background thread and
												// returns the number of records stored; an overview
												// update event is posted only when that number is
												// above zero.
												int insertedCount = nfcBloodPressureData.readNfcTag();
												if(insertedCount>0) {
													OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
													event.setBloodPressureDataUpdated(true);
													BleApi.getNotificationInstance().post(event);
												}
											} else if(params[0].getProductName().equals("GL50evo_NFC")) {
												log_dataTransfer.debug("GL50 : Device Connected...");
												log_dataTransfer.debug("GL50 : Reading started...");
												Log.d(TAG, "GL50 : Reading started...");
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (sharedPreferences != null) {
															SharedPreferences.Editor editor = sharedPreferences.edit();
															editor.putLong("LastConnectionTimeStampGlucose", new Date().getTime());
															editor.putString("LastConnectedDeviceNameGlucose", productName);
															editor.putString("LastConnectedDeviceMacGlucose", macAddress);
															editor.putBoolean("ConnectionStatusGlucose", true);
															editor.commit();
														}
														// The glucose branch posts the same
														// BM75DeviceConnected event as the blood pressure
														// branch, but writes the Glucose preference keys.
														BleApi.getNotificationInstance().post(new BM75DeviceConnected());
													}
												}, 50);
												NfcGlucoseData nfcGlucoseData = new NfcGlucoseData(BaseActivity.this, params[0]);
												publishProgress(getString(R.string.BM85_DataTransfer));
												int insertedCount = nfcGlucoseData.readNfcTag();
												if(insertedCount>0) {
													OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
													event.setGlucoseDataUpdated(true);
													BleApi.getNotificationInstance().post(event);
												}
											}
										}
										return null;
									}

									@Override
									protected void onProgressUpdate(String... values) {
										// Replaces the empty message set in onPreExecute with the
										// transfer text published just before reading.
										progressDialog.setMessage(values[0]);
									}

									@Override
									protected void onPostExecute(Void result) {
										// Clears the guard first so the next tag can be read, then
										// marks the device as disconnected through the main-looper
										// handler.
										mIsNfcReading		=false;
										if(productName.equals("BM-75")) {
											log_dataTransfer.debug("BM75 : Reading data from Nfc finished...");
											Log.d(TAG, "BM75 : Reading data from Nfc finished...");
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													if (sharedPreferences != null) {
														SharedPreferences.Editor editor = sharedPreferences.edit();
														editor.putBoolean("ConnectionStatusBP", false);
														editor.commit();
													}
													BleApi.getNotificationInstance().post(new BM75DeviceDisconnected());
												}
											}, 50);
										} else if(productName.equals("GL50evo_NFC")) {
											log_dataTransfer.debug("GL50 : Reading data from Nfc finished...");
											Log.d(TAG, "GL50 : Reading data from Nfc finished...");
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													if (sharedPreferences != null) {
														SharedPreferences.Editor editor = sharedPreferences.edit();
														editor.putBoolean("ConnectionStatusGlucose", false);
														editor.commit();
													}
													BleApi.getNotificationInstance().post(new BM75DeviceDisconnected());
												}
											}, 50);
										}
										if (progressDialog != null && progressDialog.isShowing())
											progressDialog.dismiss();
									}
								}.execute(dataDevice);
							} else {
								log_dataTransfer.debug("BM75 : Unknown Device...");
								Log.d(TAG, "BM75 : Unknown Device...");
							}
							break;
						}
					}
				} else {
					log_dataTransfer.debug("BM75 : No Technology found...");
					Log.d(TAG, "BM75 : No Technology found...");
					mIsNfcReading = false;
				}
			}

		}

		/**
		 * Parses a GetSystemInfo reply into dataDevice and returns true only when the whole reply
		 * has been read. It returns false for null, for fewer than 12 bytes, for a non-zero first
		 * byte, or for a reply too short for its addressing mode.
		 */
		public boolean DecodeGetSystemInfoResponse(byte[] GetSystemInfoResponse, DataDevice dataDevice) {
			boolean isBloodPressureDevice = false;
			if (GetSystemInfoResponse != null && GetSystemInfoResponse.length >= 12 && GetSystemInfoResponse[0] == 0) {
				String uidToString = "";
				byte[] uid = new byte[8];
				// Reply bytes 9 down to 2 are copied in reverse into uid and appended to the UID
				// string in that order. Example: i = 1 gives uid[0] = reply[9], and i = 8 gives
				// uid[7] = reply[2]. The uid values are signed Java bytes, so codes above 127 are
				// compared below as negative numbers.
				for (int i = 1; i <= 8; i++) {
					uid[i - 1] = GetSystemInfoResponse[10 - i];
					uidToString = uidToString + NfcHelper.ConvertHexByteToString(uid[i - 1]);
				}
				dataDevice.setUid(uidToString);

				// Check the IC MANUF CODE value to get inlay type
				if (uid[0] == -32)
					dataDevice.setTechno("ISO 15693");
				else if (uid[0] == -48)
					dataDevice.setTechno("ISO 14443");
				else
					dataDevice.setTechno("Unknown techno");

				// Check the manufacturer code
				if (uid[1] == 2)
					dataDevice.setManufacturer("STMicroelectronics");
				else if (uid[1] == 4)
					dataDevice.setManufacturer("NXP");
				else if (uid[1] == 7)
					dataDevice.setManufacturer("Texas Instrument");
				else
					dataDevice.setManufacturer("Unknown manufacturer");

				// Check the PRODUCT CODE value to get product name, multiple reading support and memory size
				if (uid[2] >= 76 && uid[2] <= 79)
				{
					// The BM-75 and GL50evo_NFC branches do not set two-byte addressing, so they
					// return false unless dataDevice already reports it; only the "detected
					// product" branch sets it here.
					dataDevice.setProductName("BM-75");
					dataDevice.setMultipleReadSupported(true);
					dataDevice.setMemoryExceed2048bytesSize(true);
					if (!dataDevice.isBasedOnTwoBytesAddress())
						return isBloodPressureDevice;
				}
				else if (uid[2] >= -8 && uid[2] <= -5)
				{
					dataDevice.setProductName("detected product");
					dataDevice.setMultipleReadSupported(true);
					dataDevice.setBasedOnTwoBytesAddress(true);
					dataDevice.setMemoryExceed2048bytesSize(true);
				}
				else if (uid[2] >= 92 && uid[2] <= 95)
				{
					dataDevice.setProductName("GL50evo_NFC");
					dataDevice.setMultipleReadSupported(true);
					dataDevice.setMemoryExceed2048bytesSize(true);
					if (!dataDevice.isBasedOnTwoBytesAddress())
						return isBloodPressureDevice;
				} else {
					// Unknown products get all three capability flags set to false, since
					// isBloodPressureDevice is still false at this point, yet the method still
					// returns true when the reply is long enough.
					dataDevice.setProductName("Unknown product");
					dataDevice.setMultipleReadSupported(isBloodPressureDevice);
					dataDevice.setBasedOnTwoBytesAddress(isBloodPressureDevice);
					dataDevice.setMemoryExceed2048bytesSize(isBloodPressureDevice);
				}

				// Two-byte addressing moves the memory size to bytes 12 and 13 and pushes the
				// block size and IC reference up by one, so 16 bytes are needed instead of 15.
				// Example: a 15-byte reply passes with one-byte addressing, which reads indices up
				// to 14, but returns false with two-byte addressing.
				int requiredLength = dataDevice.isBasedOnTwoBytesAddress() ? 16 : 15;
				if (GetSystemInfoResponse.length < requiredLength)
					return isBloodPressureDevice;

				dataDevice.setDsfid(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[10]));
				dataDevice.setAfi(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[11]));

				if (dataDevice.isBasedOnTwoBytesAddress())
				{
					String temp = new String();
					// Byte 13 is written before byte 12, so the size string reads high byte first.
					temp = temp + NfcHelper.ConvertHexByteToString( GetSystemInfoResponse[13]);
					temp = temp + NfcHelper.ConvertHexByteToString( GetSystemInfoResponse[12]);
					dataDevice.setMemorySize(temp);
				}
				else
				{
					dataDevice.setMemorySize(NfcHelper.ConvertHexByteToString( GetSystemInfoResponse[12]));
				}

				if (dataDevice.isBasedOnTwoBytesAddress())
					dataDevice.setBlockSize(NfcHelper.ConvertHexByteToString( GetSystemInfoResponse[14]));
				else
					dataDevice.setBlockSize(NfcHelper.ConvertHexByteToString( GetSystemInfoResponse[13]));

				if (dataDevice.isBasedOnTwoBytesAddress())
					dataDevice.setIcReference(NfcHelper.ConvertHexByteToString( GetSystemInfoResponse[15]));
				else
					dataDevice.setIcReference(NfcHelper.ConvertHexByteToString( GetSystemInfoResponse[14]));

				isBloodPressureDevice = true;
			}
			return isBloodPressureDevice;
		}

		/**
		 * Loads the current user's trusted device names in DeviceID order. For each supported name
		 * that is found and whose hardware feature is present, it stores the
		 * DeviceClientRelationship in Constants, and for most of them also the per-user details.
		 * Names not found leave earlier values in Constants untouched.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		private void showSelectedDevices(boolean isCheckBluetooth)
		{
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

			// ifNull treats a missing IsTrusted as untrusted, and Distinct drops duplicate rows
			// produced by the join.
			String query = "SELECT Distinct D.DeviceID, D.DeviceName FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = " + Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID";

			Cursor cursor = myDb.rawQuery(query, null);
			ArrayList<String> devices = new ArrayList<String>();
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						devices.add(cursor.getString(cursor.getColumnIndex("DeviceName")));
						cursor.moveToNext();
					}
				}
			}

			if (devices.contains("BM85") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
			    // BM85 and BM75 are looked up by a numeric id, and the other devices by an
			    // Enumeration value or by name; a null relationship leaves Constants unchanged.
			    DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,19);
			    if (deviceClient != null)
			    {
					Constants.BM85DeviceConfiguration = deviceClient;
					Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
			    }
       	    }

			if (devices.contains("BC57") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BC57.getValue());
				if (deviceClient != null)
				{
					Constants.BC57DeviceConfiguration = deviceClient;
					Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
				}
			}

				if (devices.contains("BM57") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BM57.getValue());
                    if (deviceClient != null) {
						Constants.BM57DeviceConfiguration = deviceClient;
						Constants.currentBm57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM57DeviceConfiguration.getId());
                    }
				 }

	          	// GL50EVO is accepted when the device has either Bluetooth LE or NFC.
	          	if (devices.contains("GL50EVO") && (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)))
				{
			    	DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,"GL50EVO");
			    	if (deviceClient != null)
			    	{
						Constants.GL50DeviceConfiguration = deviceClient;
						// The pending intent, the tech-discovered filter and the NfcV tech list
						// used by onResume are built only when an adapter exists and isEnabled()
						// returns false; in every other case those fields keep their current
						// values.
						if(Constants.GL50DeviceConfiguration.isTrusted()) {
									mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
									if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
										mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
										IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
										mFilters = new IntentFilter[]{techFilter};
										mTechLists = new String[][]{{NfcV.class.getName()}};
									}
								}
			    	}
				}

				if (devices.contains("BM75") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
				{
				    DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,21);
				    if (deviceClient != null)
				    {
						Constants.BM75DeviceConfiguration = deviceClient;
						Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
						if(Constants.BM75DeviceConfiguration.isTrusted()){
									mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
									if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
										mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
										IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
										mFilters = new IntentFilter[]{techFilter};
										mTechLists = new String[][]{{NfcV.class.getName()}};
									}
								}
				    }
				}

			if (devices.contains("PO60") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.PO60.getValue());
				if (deviceClient != null) {
					Constants.PO60DeviceConfiguration = deviceClient;
				}
			}

			// The cursor stays open until all lookups are done and is closed before the database
			// is released.
			cursor.close();

			DatabaseManager.getInstance().closeDatabase();
		}

		/**
		 * Start background sync upload request
		 * @param context - current activity's context
		 */
		public void callSyncUploadRequest(Context context) {
			// Uploads only when background sync is on and a chosen network is connected: Wi-Fi
			// with automatic Wi-Fi sync selected, or mobile data with automatic mobile sync
			// selected.
			if(Constants.BACKGROUND_SYNC) {
				if((Constants.isAutomaticSyncWifiSelected && Utilities.haveWifi(BaseActivity.this)) || (Constants.isAutomaticSyncMobileDataSelected && Utilities.haveMobileDataConnection(BaseActivity.this))) {
					//start upload process...
					new SynchronizationUploadTask().execute(context);
				}
			}
		}

		/**
		 * Reached when the user deletes a profile that was deleted on the web. With a paired watch
		 * (a non-empty MAC), the user must acknowledge, then the watch is removed before the user
		 * is deleted; otherwise the user is deleted at once.
		 */
		private void showAlertForAW85Removal() {

			if(Constants.currentUserAsDeviceSettingsForAW85!=null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress()!=null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				alertDialogBuilder.setMessage(R.string.aw85_device_about_to_be_removed);
				alertDialogBuilder.setCancelable(false).setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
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
		 * Update the settings, disconnect device
		 */
		private void removeAW85Device(){
			// Order matters here: the MAC is blanked and saved, the settings are reloaded and the
			// preferences cleared, and only then does disconnetDevice run, which stops the watch
			// service only if the reloaded MAC is empty.
			if(Constants.currentUserAsDeviceSettingsForAW85!=null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress()!=null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
				Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");//Reset the mac address for aw85
				Utility.checkAddedBluetoothDevices();
				mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85,true);//Update data into database.
				Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,Enumeration.Device.AW85.getValue());
				clearPreferences();
				disconnetDevice();

			}
		}

		/**
		 * Forgets the last connected watch in ConnectionPreferences; putString with a null value
		 * removes the key.
		 */
		private void clearPreferences(){
			if(sharedPreferences!=null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("LastConnectedDeviceNameAW85", null);
				editor.putString("LastConnectedDeviceMacAW85", null);
				editor.putBoolean("isAW85Added", false);
				editor.commit();
			}
		}

		/**
		 * Stops the Watch_SDK service only when the stored MAC is empty, which is the case after
		 * removeAW85Device has blanked it; below API 18 it only logs.
		 */
		private void disconnetDevice() {
			if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
					stopService(WatchService);
				}else {
					Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
					log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
				}
			}
		}

		/**
		 * Uses the context field, which is assigned only in SynchronizationUploadTask just before
		 * an upload starts, or this activity while that field is unset.
		 */
		private void showError(String msg) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context != null ? context : BaseActivity.this);
			alertDialogBuilder.setTitle(R.string.Alert_Header);
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}

		/**
		 * this method make the user GuestUser
		 * @return number of updated rows
		 */
		private  long makeGuestuser() {

			// Writes the current IS_GUEST value into the user row; the keep-profile button sets
			// that value to true just before calling. Returns the number of rows updated.
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
			Log.i("user final identfier", Constants.FINAL_IDENTIFIER);
			ContentValues cv=new ContentValues();
			cv.put("IsGuestUser", Constants.IS_GUEST);
			long cnt=myDb.update("User", cv, "UserId=" +Constants.USER_ID, null);
			DatabaseManager.getInstance().closeDatabase();
			return cnt;
		}

		/**
		 * This method is used to delete the current user from the app and return to the welcome screen.
		 */
		private void deleteUser(){

			// The finally block returns to the welcome screen and closes the tabbed activity even
			// if the deletion or a reset throws, so navigation happens whether or not deletion
			// succeeds.
			try {
				userDataHelper.deleteUser(Constants.USER_ID,getApplicationContext(), TAG);
				// Clears the session fields and every device configuration and per-user detail.
				// The activity sensor and AS device settings are replaced by new empty objects
				// instead of being left null.
				Constants.USER_ID=0;
				Constants.PASSWORD="";
				Constants.FIRST_NAME="";
				Constants.LAST_NAME="";
				Constants.DOB="";
				Constants.HeightCM=0;
				Constants.HeightFeet=0;
				Constants.HeightInch=0;
				Constants.IS_CLOUD=false;
				Constants.IS_GUEST=false;
				Constants.Gender=0;
				Constants.FINAL_IDENTIFIER="";
				Constants.APP_DEVICE_ID = null;
				Constants.BM75DeviceConfiguration = null;
				Constants.BM85DeviceConfiguration = null;
				Constants.BC57DeviceConfiguration = null;
				Constants.BC85DeviceConfiguration = null;
				Constants.Bm77DeviceConfiguration = null;
				Constants.BM57DeviceConfiguration = null;
				Constants.GL50DeviceConfiguration = null;
				Constants.PO60DeviceConfiguration = null;
				Constants.currentBm75User = null;
				Constants.currentBm85User = null;
				Constants.currentBc57User = null;
				Constants.currentBm57User = null;
				Constants.currentBc85User = null;
				Constants.currentBm77User = null;
				Constants.currentUserActivitySensorSettings=null;
				Constants.currentUserActivitySensorSettings=new ActivitySensorSettings();
				Constants.currentUserAsDeviceSettingsForAS80=null;
				Constants.currentUserAsDeviceSettingsForAS80=new ASDeviceSettings();
				Constants.currentUserAsDeviceSettingsForAS81=null;
				Constants.currentUserAsDeviceSettingsForAS81=new ASDeviceSettings();
				Constants.currentUserAsDeviceSettingsForAW85=null;
				Constants.currentUserAsDeviceSettingsForAW85=new ASDeviceSettings();
			}catch(Exception e){
				Log.e(TAG, "deleteUser()", e);
				log.error(TAG + " : " + "deleteUser() - ", e);
			}finally{
				Intent intent=new Intent(getApplicationContext(),WelcomeScreen.class);
				startActivity(intent);
				finish();
				ApplicationMgmt.closeTabbedActivity();
			}
		}

		/**
		 * This method is used to make one of the existing user's IsLastActive flag to false.
		 * @return number of updated rows
		 */
		private  long updateActiveUser() {
			// Logs the user out. It marks the row as not last active if the row exists, clears the
			// same session fields as deleteUser except the activity sensor and AS device settings,
			// and returns to the welcome screen. It returns 0 when no row matched.
			long cnt = 0;
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
			Log.i("UserId", "" +Constants.USER_ID);
			String updateUser = "Select * from User where UserId=" +Constants.USER_ID;
			Cursor cursor = myDb.rawQuery(updateUser, null);
			if(cursor!=null&&cursor.getCount()!=0) {
				if (cursor.moveToFirst()) {
					ContentValues cv = new ContentValues();
					cv.put("IsLastActive", false);
					cnt = myDb.update("User", cv, "UserId=" + Constants.USER_ID, null);
					Log.i("User IsLast Active", "true");
				}
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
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
			Constants.BC57DeviceConfiguration = null;
			Constants.BC85DeviceConfiguration = null;
			Constants.Bm77DeviceConfiguration = null;
			Constants.BM57DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.PO60DeviceConfiguration = null;
			Constants.currentBm75User = null;
			Constants.currentBm85User = null;
			Constants.currentBc57User = null;
			Constants.currentBm57User = null;
			Constants.currentBc85User = null;
			Constants.currentBm77User = null;
			Intent intent=new Intent(getApplicationContext(),WelcomeScreen.class);
			startActivity(intent);
			finish();
			ApplicationMgmt.closeTabbedActivity();
			return cnt;
		}

		/**
		 * This method is used to insert single row of user table.
		 * @return cnt row value.
		 */
		private long manageHistory()
		{
			// Queues the current user row for upload. The row is turned into JSON with the listed
			// date and DeviceId handling and inserted into SynchronizationQueue. The return value
			// is the new row id from insert cast to int, or -1 if the insert failed.
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
			String selectUser = "Select * from User Where UserId=" + Constants.USER_ID;
			Cursor userCursor = myDb.rawQuery(selectUser, null);

			String additionalParam[] = new String[] { "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@" };
			String jsonRow= CommonDataHelper.getJSONString(this, userCursor, additionalParam);

			ContentValues historyData=new ContentValues();
			historyData.put("UserId",Constants.USER_ID);
			historyData.put("TableName", "User");
			historyData.put("RecordData", jsonRow);

			int cnt=(int)myDb.insert("SynchronizationQueue", null, historyData);
			userCursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return cnt;
		}

		/**
		 * Update User  tbl User
		 *
		 * @param encrypted_pwd
		 *            :Encrypted Password
		 * @return number of updated rows
		 */
		public long updateAccountSettings(String encrypted_pwd)
		{
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

			// Open cursor for getting informations for updating user.
			Cursor c = myDb.query("User", null, "UserId=?", new String[] { Constants.USER_ID + "" }, null, null,null);
			// source stays null when no user row matches the current UserId.
			String source=null;
			if (c != null && c.moveToFirst()) {	source = c.getString(c.getColumnIndex("Source")); }
			c.close();

			Date currentTime = new Date();
			// GlobalTime uses a three-letter month name in the system locale and a numeric UTC
			// offset, which is +0000 here because the zone is UTC.
			SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ", new Locale(Constants.SYS_LOCALE));
			formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			java.util.Date d=new java.util.Date();
			long l=d.getTime();
			// UPDATE_DATE holds the current time in epoch milliseconds, stored as a double.
			Constants.UPDATE_DATE=Double.parseDouble(String.valueOf(l));
			Constants.encryptedPassword = encrypted_pwd;
			Constants.GLOBAL_TIME = formatUTC.format(currentTime);

			// Updated source value
			String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source.substring(source.indexOf("USE"), source.length()));

			// updatedSource keeps the tail of the old source, from its first "USE" onward, behind
			// the current app type, version and device id. Example: a source "XUSE7" with prefix
			// "P" gives "PUSE7".
			Log.i(TAG, "Response received");
			Log.i(TAG, "Source :: " + source);
			Log.i(TAG, "Updated Source :: " + updatedSource);

			ContentValues cv = new ContentValues();

			cv.put("UserId", Constants.USER_ID);
			cv.put("Password", encrypted_pwd);
			cv.put("GlobalTime", Constants.GLOBAL_TIME );
			cv.put("UpdatedDate", Constants.UPDATE_DATE);
			cv.put("UpdatedSource",updatedSource );

			// In effect only Password, GlobalTime, UpdatedDate and UpdatedSource change; UserId is
			// rewritten with its own value.
			long cnt=myDb.update("User", cv, "UserId=" +Constants.USER_ID, null);
			Log.i("Update..", cnt + "");

			DatabaseManager.getInstance().closeDatabase();
			return cnt;
		}

		/**
		 * Checks the password typed after an INVALID_USER sync result against the web service,
		 * using the stored email address.
		 */
		private class CheckUserTask extends AsyncTask<String, Void, GetValidateUserDetails>
		{
			@Override
			protected GetValidateUserDetails doInBackground(String... params)
			{
				// A network or parse failure leaves the result null, which onPostExecute reports
				// as a failed server request.
				GetValidateUserDetails response = null;
				try
				{
					gson = new Gson();
					String Response = GetValidateUserService.callWebErvice(Constants.EMAIL_ID, params[0]);
					response = gson.fromJson(Response, GetValidateUserDetails.class);
				}
				catch (Exception e) {
					Log.e(TAG, "CheckUserTask", e);
					log.error("CheckUserTask - ", e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(GetValidateUserDetails result)
			{
				if (result == null) {
					showError(getString(R.string.ServerRequest_Msg_Failed));
				} else if (result.getEncryptedPassword() == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Constants.activityContext);
					alertDialogBuilder.setTitle(R.string.Alert_Header);
					alertDialogBuilder.setMessage(getResources().getString(R.string.Invalid_Password));

					alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,	new OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
							updateActiveUser();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					// On success the new encrypted password is stored first and the updated user
					// row is queued for sync second, so the queued JSON carries the new values.
					updateAccountSettings(result.getEncryptedPassword().toString());
					manageHistory();

				}
			}
		}

		/**
		 * Checks the sync version with the server, uploads if it matches, then acts on the result
		 * code in onPostExecute on the main thread.
		 */
		private class SynchronizationUploadTask extends AsyncTask<Context, Void, Integer> {

			@Override
			protected void onPreExecute() {
				// IS_MANUAL_SYNC_RUNNING stays true from onPreExecute until onPostExecute.
				Constants.IS_MANUAL_SYNC_RUNNING = true;
			}

			@Override
			protected Integer doInBackground(Context... params) {
				int response = 0;
				String responseData;
				try {
					responseData = CheckSyncVersionService.callWebErvice();
					// A reply containing a "Message" key is treated as a server error (-1).
					// Otherwise Boolean.valueOf gives true only for "true" in any letter case, so
					// any other text counts as a version mismatch. Example: "false" and "ok" both
					// give SYNC_VERSION_NOT_MATCHED.
					if(!responseData.contains("\"Message\"")) {
						Boolean result = Boolean.valueOf(responseData);
						if(result) {
							// Sets the context field used by showError, from this background
							// thread, before the upload starts.
							context = params[0];
							Synchronization sync = new Synchronization(getApplicationContext());
							response = sync.uploadSynchronizationRequest();
						} else {
							response = Synchronization.SYNC_VERSION_NOT_MATCHED;
						}
					} else {                   // server returned an error message
						response = -1;
					}
				} catch (Exception e) {
					Log.e(TAG, "SynchronizationUploadTask", e);
					log.error("SynchronizationUploadTask - ", e);
					response = Synchronization.OTHER_ERROR;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Integer result) {
				Constants.IS_MANUAL_SYNC_RUNNING = false;
				// A result code that matches none of the four branches below shows nothing.
				if(result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
					showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
				} else if(result == Synchronization.DELETED_USER) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Constants.activityContext);
					alertDialogBuilder.setTitle(R.string.Alert_Header);
					alertDialogBuilder.setMessage(getResources().getString(R.string.Deleted_Profile_Web));

					// Keep profile turns the account into a guest account, and delete profile goes
					// through the watch check before deleting the user.
					alertDialogBuilder.setPositiveButton(R.string.Alert_btn_KeepProfile, new OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
							Constants.IS_GUEST = true;
							makeGuestuser();
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.Alert_btn_DeleteProfile, new OnClickListener()	{
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showAlertForAW85Removal();
						}
					});
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.create().show();
				} else if (result == Synchronization.INVALID_USER) {
					// Asks for the current password. OK with blank input does nothing and keeps
					// the dialog open; Cancel logs the user out.
					final Dialog dialog = new Dialog(Constants.activityContext);
					dialog.setContentView(R.layout.dialog_current_password);
					dialog.setTitle(getString(com.solviria.sdk.R.string.app_name));

					ed_Password = (EditText) dialog.findViewById(R.id.edPassword);
					Button btn_ok = (Button) dialog.findViewById(R.id.buttonSet);
					Button btn_cancel = (Button) dialog.findViewById(R.id.buttonCancel);

					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (ed_Password.getText().toString().trim().length() > 0) {
								dialog.dismiss();
								// The dialog is already dismissed at this point, so without
								// internet only the error alert remains.
								if (haveInternet()) {
									try{
									new CheckUserTask().execute(ed_Password.getText().toString());
									} catch (Exception e) {
										Log.e(TAG, "SynchronizationUploadTask", e);
										log.error(TAG + " SynchronizationUploadTask - ", e);
									}
								} else {
									showError(getString(R.string.ServerRequest_Msg_Failed));
								}
							}
						}
					});

					btn_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							updateActiveUser();
						}
					});
					dialog.setCancelable(false);
					dialog.show();
				} else if (result == Synchronization.USER_LOKED) {
					// A locked account can only be acknowledged, and acknowledging logs the user
					// out.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Constants.activityContext);
					alertDialogBuilder.setTitle(R.string.Alert_Header);
					alertDialogBuilder.setMessage(getResources().getString(R.string.Account_Blocked));

					alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
							updateActiveUser();
						}
					});
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.create().show();
				}
			}
		}

		/**
		 * Returns true if there is internet connection available
		 *
		 * @return returns true if there is internet connection available
		 */
		public boolean haveInternet() {
			if (Utility.isInternetTobeUsed(this))
				return true;
			else
				return false;
		}

		/**
		 * Called by NfcBloodPressureData through the listener set in the BM-75 read task. It
		 * uploads for non-guest users whenever internet is available, without the background sync
		 * settings that callSyncUploadRequest checks.
		 */
		@Override
		public void onBloodPressureMeasurementNFCFinish() {
			if(!Constants.IS_GUEST) {
				// check internet connectivity & start sync upload
				if (haveInternet()) {
					new SynchronizationUploadTask().execute(getApplicationContext());
				}
			}
		}

		/**
		 * this method displays the crash information dialog
		 *
		 * @param ex
		 *            : Uncaught exception
		 */
		private void displayDialog(Throwable ex) {

			// Collects device and build details into one text block for the crash screen and the
			// log.
			Date now = new Date();
			StringBuilder info = new StringBuilder();
			info.append("Phone Model: ").append(Build.MODEL).append('\n');
			info.append("Android Version: ").append(Build.VERSION.RELEASE).append('\n');
			info.append("Application Version: ").append(Utilities.getCurrentApplicationVersion(this)).append('\n');
			info.append("Date: ").append(dateFormat.format(now)).append('\n');
			// dateFormat is switched to an hour and minute pattern after the date line is written;
			// the same Date is used for both lines.
			dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
			info.append("Time: ").append(dateFormat.format(now)).append('\n');
			info.append("App Culture: ").append(Locale.getDefault().toString().replace("_", "-")).append('\n');
			info.append("Device Culture: ").append( Utilities.getDefaultLocale()).append('\n');
			info.append("Wi-fi: ").append(Utilities.haveWifi(this)).append('\n');
			info.append("Mobild Data: ").append(Utilities.haveMobileDataConnection(this)).append('\n');
			info.append("Manufacturer: ").append(Build.MANUFACTURER).append('\n');
			info.append("User: ").append(Build.USER).append('\n');
			info.append("Board: ").append(Build.BOARD).append('\n');
			info.append("Brand: ").append(Build.BRAND).append('\n');
			info.append("Device: ").append(Build.DEVICE).append('\n');
			info.append("Host: ").append(Build.HOST).append('\n');
			info.append("Build Number: ").append(Build.ID).append('\n');
			info.append("Product: ").append(Build.PRODUCT).append('\n');

			Log.d("UncaughtError", "Unhandled exception: " + ex.getMessage());
			Log.d("UncaughtError", "Info:" + info);

			// The crash screen starts in a new task with the throwable, the device text and this
			// process id, and then the process is killed and exited with status 10.
			Intent intent = new Intent(BaseActivity.this,CrashDialog.class);
			intent.putExtra("applicationName", getResources().getString(com.solviria.sdk.R.string.app_name));
			intent.putExtra("throwable", ex);
			intent.putExtra("deviceInfo",info.toString());
			intent.putExtra("pid",android.os.Process.myPid());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}

		/**
		 * Reset connection preferences for all devices when the activity resumes from background
		 */
		private void resetConnectionPreferences()
		{
			if(sharedPreferences!= null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("ConnectionStatus",false);
				editor.putBoolean("ConnectionStatusBP",false);
				editor.putBoolean("ConnectionStatusGlucose",false);
				editor.putBoolean("ConnectionStatusActivitySensor",false);
				editor.commit();
			}
		}

		/**
		 * Must stay paired with BroadcastUnRegister in onPause, because unregistering a receiver
		 * that was never registered throws IllegalArgumentException.
		 */
		private void BroadcastRegister(){
			registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
		}

		private void BroadcastUnRegister(){
			unregisterReceiver(mGattUpdateReceiver);
		}
		/**
		 * Broadcast received on connection, disconnection, data sync, device ready and battery level.
		 */
		private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "onReceive : " + action);
				log_aw85_dataTransfer.debug("BroadcastReceiver : onReceive : " + action);
				// Watch paired: records the connection time and marks the watch as connected.
				if ("com.lat.analog.watch.paired".equals(action)) { // Watch paired
					if(sharedPreferences!=null) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putLong("LastConnectionTimeStampAW85",new Date().getTime());
						editor.putBoolean("ConnectionStatusAW85",true);
						editor.commit();
					}
				} else if ("com.lat.analog.current.data".equals(action)) {
					log_aw85_dataTransfer.debug( "ANALOG_ACTION_CURRENT_DATA" );
				} else if ("com.lat.analog.connection.status".equals(action)) {
					// The connection flag is taken from the Connection_Status extra and defaults
					// to false when the extra is missing.
					boolean ConnectionStatus = intent.getBooleanExtra("Connection_Status", false);
					Log.d(TAG, "Connection Status : " + ConnectionStatus);
					log_aw85_dataTransfer.debug( "Connection Status : "+ConnectionStatus );
					if(sharedPreferences!=null) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("ConnectionStatusAW85",ConnectionStatus);
						editor.commit();
					}
				} else if ("com.lat.analog.watch.connecting".equals(action))
				{
				} else if ("com.lat.analog.watch.data.ready".equals(action)) {
					Log.d(TAG, "ANALOG_ACTION_WATCH_DATA_READY");
					log_aw85_dataTransfer.debug("ANALOG_ACTION_WATCH_DATA_READY");

					// Allows one transfer per allowance: the one-time flag is cleared before the
					// task starts, so repeated data-ready broadcasts do nothing until something
					// sets the flag again.
					if (sharedPreferences.getBoolean(AW85PairingActivity.preference_AW85_allowTransferOneTime, false)) {
						sharedPreferences.edit().putBoolean(AW85PairingActivity.preference_AW85_allowTransferOneTime, false).apply();

						// Runs on the thread pool so that it does not wait behind other
						// AsyncTasks, such as a sync upload, queued on the default serial
						// executor.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								if (progressDialog == null)
									progressDialog = new ProgressDialog(BaseActivity.this);
								progressDialog.setMessage(getResources().getString(R.string.Sync_AW85));
								progressDialog.setCancelable(false);
								progressDialog.show();
							}

							@Override
							protected Void doInBackground(Void... params) {
								try {

									// The date passed to DailyReadSetData is only the two-digit
									// year of today, so setting the hours, minutes and seconds to
									// zero does not change it.
									SimpleDateFormat sdf = new SimpleDateFormat("yy", Locale.US);
									Calendar myCalendar = Calendar.getInstance();
									myCalendar.setTime(new Date());
									myCalendar.set(Calendar.HOUR_OF_DAY, 0);
									myCalendar.set(Calendar.MINUTE, 0);
									myCalendar.set(Calendar.SECOND, 0);
									Date todayDate = myCalendar.getTime();

									String dateString = sdf.format(todayDate);
									DatabaseHandler db = new DatabaseHandler(BaseActivity.this);

									detailSummaryList.clear();
									detailSummaryListUpdated.clear();
									// detailSummaryList is replaced by the list the database
									// returns, and entries dated after today are dropped before
									// parsing.
									detailSummaryList = db.DailyReadSetData(Constants.currentUserAsDeviceSettingsForAW85.getMACAddress(), dateString);
									Log.d(TAG, "Daily Data Size : " + detailSummaryList.size());
									log_aw85_dataTransfer.debug("Daily Data Size : " + detailSummaryList.size());

									if (detailSummaryList.size() > 0) {

										String currentDate = Utilities.getCurrentDate();
										for (Data_Daily data_DailyFD : detailSummaryList) {
											if (!Utilities.isFutureDate(currentDate, data_DailyFD.getDate())) {
												detailSummaryListUpdated.add(data_DailyFD);
											}
										}

										if (detailSummaryListUpdated.size() > 0) {
											// Parsing runs only when at least one record is dated
											// today or earlier.
											Utility.parseAW85DataV2(detailSummaryListUpdated , BaseActivity.this);
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
									log_aw85_dataTransfer.error("BaseActivity : error while transfer data from aw85 : "+e.getMessage());
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
							}

						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
				} else if ("com.lat.analog.watch.battery.level".equals(action)) {
					Log.d(TAG, "Battery Level : " + intent.getIntExtra("Current_Level", 0));
					log_aw85_dataTransfer.debug("Battery Level : " + intent.getIntExtra("Current_Level", 0));
				} else if("com.example.bluetooth.le.WristBand.ACTION_GATT_CONNECTED.LAT".equals(action)) {
				} else if("com.example.bluetooth.le.WristBand.ACTION_GATT_DISCONNECTED.LAT".equals(action)) {
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					// Only STATE_OFF changes any state, marking the watch as disconnected; the
					// other states are only logged.
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
					Log.d(TAG, "ACTION_STATE_CHANGED :: State : " + state);
					switch (state) {
						case BluetoothAdapter.STATE_OFF:
							Log.d(TAG, "STATE_OFF");
							if(sharedPreferences!=null) {
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putBoolean("ConnectionStatusAW85",false);
								editor.commit();
							}
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							Log.d(TAG, "STATE_TURNING_OFF");
							break;
						case BluetoothAdapter.STATE_ON:
							Log.d(TAG, "STATE_ON");
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							Log.d(TAG, "STATE_TURNING_ON");
							break;
					}
				}
			}
		};

		/**
		 * Uses request code 1, which onRequestPermissionsResult passes on to super.
		 */
		private void requestLocationPermission() {
			Log.d( TAG,"requestLocationPermission" );
			log_dataTransfer.debug(TAG + " : requestLocationPermission");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.d( TAG,"device with Android-M");
				log_dataTransfer.debug(TAG + " device with Android-M");
				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			} else {
				Log.d( TAG,"device without Android-M" );
				log_dataTransfer.debug(TAG + " : device without Android-M");
			}
		}

		/**
		 * Requests only those of the camera and phone-state permissions that are not yet granted,
		 * under code 5; nothing is requested when both are already granted.
		 */
		private void requestMultiplePermissions() {
				String wantedPermission1 = Manifest.permission.CAMERA;
				String wantedPermission2 = Manifest.permission.READ_PHONE_STATE;
				int permissionCheck1 = checkSelfPermission(wantedPermission1);
				int permissionCheck2 = checkSelfPermission(wantedPermission2);
				List<String> permissionsNeeded = new ArrayList<>();
				if (permissionCheck1 != PackageManager.PERMISSION_GRANTED)
					permissionsNeeded.add(wantedPermission1);
				if (permissionCheck2 != PackageManager.PERMISSION_GRANTED)
					permissionsNeeded.add(wantedPermission2);
				if (!permissionsNeeded.isEmpty()) {
					String[] permissions = new String[permissionsNeeded.size()];
					permissions = permissionsNeeded.toArray(permissions);
					requestPermissions(permissions,5);
				}
		}

		/**
		 * For code 5, a denial for which shouldShowRequestPermissionRationale returns false, as
		 * the platform does once further requests will not be shown, brings up an explanation for
		 * phone state or camera; granted results are only logged.
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
			switch (requestCode) {
				case 5:
					// grantResults is indexed in step with permissions; an empty array from a
					// cancelled request skips the loop.
					for (int i = 0; i < permissions.length; i++) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							Log.d("Permissions", "Permission Granted: " + permissions[i]);
						}else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							Log.d("Permissions", "Permission Denied: " + permissions[i]);
							boolean showRationale = shouldShowRequestPermissionRationale( permissions[i] );
							if (! showRationale) {
								if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
									final AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setTitle(getResources().getString(R.string.Alert_Header));
									builder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
									builder.setPositiveButton(R.string.Btn_Ok, null);
									builder.setCancelable(false);

									final AlertDialog dialog = builder.create();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											Log.d(TAG, "read phone state permission enable dialog display");
										}
									});
									dialog.show();
								}
								if(permissions[i].equals(Manifest.permission.CAMERA)) {
									final AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setTitle(getResources().getString(R.string.Alert_Header));
									builder.setMessage(getResources().getString(R.string.permission_denied_message_camera));
									builder.setPositiveButton(R.string.Btn_Ok, null);
									builder.setCancelable(false);

									final AlertDialog dialog = builder.create();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											Log.d(TAG, "camera permission enable dialog display");
										}
									});
									dialog.show();
								}
							}
						}
					}
					break;
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

		/**
		 * Makes a new GPSTracker on each call. If the tracker reports that location can be
		 * obtained, coarse location permission is requested; otherwise its settings alert is
		 * shown.
		 */
		public void checkLocationService() {

			gps = new GPSTracker(BaseActivity.this);

			if (gps.canGetLocation()) {
				requestLocationPermission();
			} else {
				gps.showSettingsAlert();
			}
		}

		/**
		 * Runs in onCreate after a stay in background (mode AppBackground, set by onPause). It
		 * compares each stored permission result with the current one, in the order location,
		 * storage, camera, phone state, and finishes at the first that dropped. Example: stored 0
		 * (granted) and now -1 (denied) gives -1 < 0, so the activity and the tabbed activity
		 * close. Missing keys default to 0, and in AppStart mode nothing is checked.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		private void checkApplicationPermissions(){
			SharedPreferences SP = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE);
			String ApplicationMode = SP.getString("ApplicationMode","AppStart");
			if(ApplicationMode.equals("AppBackground")){
				int AppPermissionStatus = SP.getInt("LocationPermissionStatus",0);
				int SysPermissionStatus = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
				if (SysPermissionStatus < AppPermissionStatus) {
					BaseActivity.this.finish();
					ApplicationMgmt.closeTabbedActivity();
				}else{
					AppPermissionStatus = SP.getInt("WriteExternalStoragePermissionStatus",0);
					SysPermissionStatus = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (SysPermissionStatus < AppPermissionStatus) {
						BaseActivity.this.finish();
						ApplicationMgmt.closeTabbedActivity();
					}else{
						AppPermissionStatus = SP.getInt("CameraPermissionStatus",0);
						SysPermissionStatus = checkSelfPermission(Manifest.permission.CAMERA);
						if (SysPermissionStatus < AppPermissionStatus) {
							BaseActivity.this.finish();
							ApplicationMgmt.closeTabbedActivity();
						}else{
							AppPermissionStatus = SP.getInt("ReadPhoneStatePermissionStatus",0);
							SysPermissionStatus = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
							if (SysPermissionStatus < AppPermissionStatus) {
								BaseActivity.this.finish();
								ApplicationMgmt.closeTabbedActivity();
							}
						}
					}
				}
			}
		}
	}
