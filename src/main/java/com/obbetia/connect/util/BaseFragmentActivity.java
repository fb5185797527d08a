/*
 * Acts as the shared parent screen that loads the current user's trusted devices from the local
 * database into static Constants, then drives the NFC, Bluetooth and location prompts each time
 * the app returns from the background, showing a PIN lock first when one is set. Tags arriving
 * through NFC foreground dispatch reach onNewIntent, are decoded by DecodeGetSystemInfoResponse
 * and read on a background task that posts connect, data-updated and disconnect events around the
 * read. A receiver registered in onResume and unregistered in onPause tracks AW85 connection state
 * and imports its daily records. Sync upload results can end in guest conversion, account
 * deletion, password re-entry or logout.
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
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import androidx.fragment.app.FragmentActivity;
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
import com.obbetia.connect.healthmanager.InitialSplashScreen;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.WelcomeScreen;
import com.obbetia.connect.healthmanager.aw85.AW85PairingActivity;
import com.obbetia.connect.healthmanager.core.events.AW85ConnectionStatus;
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
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.GL50NFCDeviceConnected;
import com.dalnenor.bleapi.events.GL50NFCDeviceDisconnected;
import com.dalnenor.bleapi.events.GlucoseConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;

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
 * Base activity handling code lock, NFC / Bluetooth device readings, AW85 broadcasts,
 * runtime permissions and background synchronization.
 */
@TargetApi(23)
public abstract class BaseFragmentActivity extends FragmentActivity implements NfcBloodPressureData.BloodPressureMeasurementNFCListener {
	
    /** This variable contains the system's NFC adapter.*/
	private NfcAdapter mNfcAdapter = null;		
	/**
	 * Points back at this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a dispatched tag
	 * intent reaches the running instance through onNewIntent instead of starting a new one.
	 */
	private PendingIntent mPendingIntent = null;	
	/**
	 * Built by showSelectedDevices only when a trusted GL50 or BM75 exists and the adapter is
	 * present but switched off. Otherwise it stays null, and null filters with a null tech list
	 * make foreground dispatch deliver any tag as ACTION_TAG_DISCOVERED, which handleIntent also
	 * accepts.
	 */
	private IntentFilter[] mFilters = null;
	/**
	 * Paired with mFilters and set at the same time; limits tech-based dispatch to NfcV tags.
	 */
	private String[][] mTechLists = null;
	/**
	 * Read guard for NFC. It is set just before the read task starts and cleared in its
	 * onPostExecute; while it is true, handleIntent drops every new tag intent.
	 */
	private boolean mIsNfcReading = false;
	
	private AlertDialog alertDialog;
	/**
	 * Static, so it outlives the instance that created it. onPause cancels it only while
	 * isPinDialogCancelled is true.
	 */
	private static PinDialog pinDialog = null;
	
	/**
	 * Holds the PIN that the last press of OK in the lock dialog read from the User table.
	 */
	private String pinNo = null;
	/**
	 * Set by onRestart when the restart is not a new task. onResume consumes it, so the lock or
	 * device prompts run once for each return from the background.
	 */
	private boolean isInBackground = false;
	private DeviceDataHelper deviceDataHelper = null;

	/**
	 * Log tag for Logcat output; also prefixes several file-log lines.
	 */
	private String TAG = BaseFragmentActivity.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(BaseFragmentActivity.class);
	
	/**
	 * Named logger for device data-transfer traces, kept apart from the class logger.
	 */
	private final Logger log_dataTransfer = LoggerFactory.getLogger("api_log");
	private final Logger log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");
	
	/**
	 * Assigned by SynchronizationUploadTask from its execute argument. showError builds its dialog
	 * on this context when it is set, and falls back to this activity otherwise.
	 */
	private Context context = null;	
	
	/**
	 * Kept as a field so the OK button listener of the password dialog can read what the user
	 * typed.
	 */
	private EditText ed_Password;
	public GPSTracker gps;
	
	private Gson gson;
	
	/**
	 * Shared BLE handle. It stays null on devices without BLE or when BleApi.getInstance throws,
	 * and onResume retries the lookup in that case.
	 */
	public BleApi mBleApi = null;
	private UserDataHelper userDataHelper = null;
    private ProgressDialog progressDialog = null;
    private SimpleDateFormat dateFormat = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences scaleBatteriesSharedPreferences = null;   
    /**
     * True from the moment showCodeLockAlertDialog shows a PIN dialog until onCancel or the next
     * onPause resets it.
     */
    private static boolean isPinDialogCancelled = false;
    /**
     * Static and recreated in every onCreate. It runs the delayed connection-event posts of the
     * NFC read task on the thread that created it.
     */
    private static Handler mHandler = null;
    
    private SettingsDataHelper mSettingsDataHelper = null;
    
    /**
     * Working buffers for the AW85 daily import. detailSummaryList receives the raw records, and
     * this list keeps only those not dated in the future.
     */
    private ArrayList<Data_Daily> detailSummaryListUpdated = new ArrayList<Data_Daily>();
    private ArrayList<Data_Daily> detailSummaryList = new ArrayList<Data_Daily>();
    private HashMap<String, ArrayList<Data_Fourbyte>> aw85AllRecordsMap = new HashMap<String, ArrayList<Data_Fourbyte>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On API 23+, compares the permission states stored at the last pause with the current
        // ones and may send the user to the splash screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkApplicationPermissions();        	
        }        
        
        try {
        	// Starts the crash-reporting session. A failure here is swallowed so that the rest of
        	// startup still runs.
        	BugSenseHandler.initAndStartSession(this, getString(R.string.BugsenseApiKey_Live));
        }
        catch (Exception e) {
		}
		
    	// Replaces the default handler for every thread in the process. displayDialog launches a
    	// crash screen and then kills the process, so no uncaught exception reaches the system
    	// handler.
    	Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
				displayDialog(e);
			}
    	});
    	
    	// This store holds only the flag that onRestart resets, so the scale battery message can
    	// appear again after the app returns from the background.
    	scaleBatteriesSharedPreferences = getSharedPreferences(
				"ScaleBatteriesPreferences", Context.MODE_PRIVATE);
		
		// "ConnectionPreferences" is the shared store for last-connected device names, MACs,
		// timestamps and connection flags, which are written by the NFC read task, the AW85
		// receiver and resetConnectionPreferences.
		sharedPreferences = getSharedPreferences(
				"ConnectionPreferences", Context.MODE_PRIVATE);
		
		// Day-first date pattern. displayDialog uses it for the crash date and then replaces it
		// with a time pattern.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		
		mHandler = new Handler();
		mSettingsDataHelper = new SettingsDataHelper(this);
		deviceDataHelper = new DeviceDataHelper(this);
		userDataHelper = new UserDataHelper();

		// Clears both static lifecycle flags on each creation, so a stale value from a previous
		// screen cannot trigger the lock or the new-task path.
		Constants.IS_NEW_TASK = false;
		Constants.IS_IN_BACKGROUNG = false;
		
		// When a one-time AW85 transfer has been allowed, a blocking progress dialog is shown
		// right away. The receiver's data-ready branch clears the flag, reuses this same dialog
		// and dismisses it after the import.
		if (sharedPreferences.getBoolean(AW85PairingActivity.preference_AW85_allowTransferOneTime, false)) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}              			
			progressDialog.setMessage(getResources().getString(R.string.Sync_AW85));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
        
		try {
			// onPause writes "AppBackground" into this store, so after any earlier pause the
			// DatabaseManager singleton is rebuilt before the first query.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				SharedPreferences preferences = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE);
		        String applicationMode = preferences.getString("ApplicationMode", "AppStart");
		        if (applicationMode.equals("AppBackground")) {
		        	DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
					DatabaseManager.initializeInstance(mDatabaseHelper);
		        }
			}

			// Guests have no device relationships. For registered users, six tasks run in parallel
			// on the thread pool; each reconciles one device type's relationship rows and reloads
			// that device's configuration into Constants.
			if (!Constants.IS_GUEST) {
				new BM85DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new BC85DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				new BM77DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new BM75DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				new BC57DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new BM57DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (IllegalStateException e) {
			// Reinitialize the database manager and retry
			DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
			DatabaseManager.initializeInstance(mDatabaseHelper);

			// The same six tasks are relaunched once on the rebuilt manager; a second
			// IllegalStateException here is not caught.
			if (!Constants.IS_GUEST) {
				new BM85DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new BC85DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				new BM77DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new BM75DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				new BC57DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new BM57DeviceClientRelationshipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		
		try {
			// Fills the static device configurations for trusted devices and, where needed,
			// prepares the NFC dispatch filters that onResume uses.
			showSelectedDevices(true);
		} catch (IllegalStateException e) {
			// Reinitialize the database manager and retry
			DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
			DatabaseManager.initializeInstance(mDatabaseHelper);
			
			showSelectedDevices(true);
		}

		// BLE is set up only on hardware that has it. Either exception is logged and leaves
		// mBleApi null, and onResume tries again.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {			
			/** Initializing blue tooth interface */				      	  
			try {
				mBleApi = BleApi.getInstance(getApplicationContext());
				mBleApi.updateTrustedList();
			} catch (BleNotEnableException e) {
				log.error("Ble feature is not enabled : " + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				log.error("Ble feature is not supported : " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		// Dialogs built by the sync tasks and the navigation in deleteUser and updateActiveUser
		// use this static context, so it must point at the live screen; onResume sets it again.
		Constants.activityContext = BaseFragmentActivity.this;	
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// IS_NEW_TASK false means the restart is treated as a return from the background: onResume
    	// will show the lock or prompts, and the scale battery message flag is re-armed.
    	if (!Constants.IS_NEW_TASK) {
	    	isInBackground = true;
	    	if (scaleBatteriesSharedPreferences != null) {
				// Save connection settings into scale battries shared preferences
				Editor scaleEditor = scaleBatteriesSharedPreferences.edit();
				scaleEditor.putBoolean("ScaleBattriesMsgShowAlready", false);
				scaleEditor.commit();
			}
    	}
    }        
    
    @Override
    protected void onDestroy() {   
    	super.onDestroy();    	
    	
    	// Resets both static flags so that the next screen does not inherit a pending lock or
    	// new-task state.
    	Constants.IS_NEW_TASK = false;
		Constants.IS_IN_BACKGROUNG = false;
    }

    
	@TargetApi(23)
	@Override
	protected void onPause() {
		super.onPause();

		// The NFC prompt is dismissed when the screen pauses, so it is not left attached to a
		// window that is going away.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			Log.d(TAG, "alertDialog dismissed");
		}
		
		// Skipped for in-app navigation that set IS_NEW_TASK. Otherwise the permission snapshot
		// and lock state are saved for the next start or resume.
		if (!Constants.IS_NEW_TASK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				/**
				 * Keep the application related settings in shared preferences so we can check if the app can access
				 * required permissions on startup.
				 */
			    SharedPreferences preferences = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = preferences.edit();						        
		        // The "AppBackground" mode switches on the database rebuild in onCreate and the
		        // permission comparison in checkApplicationPermissions.
		        editor.putString("ApplicationMode", "AppBackground");
		        // location permission status
		        editor.putInt("LocationPermissionStatus", checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
		        // write external storage permission status
		        editor.putInt("WriteExternalStoragePermissionStatus", checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));	 
		        // camera permission status
		        editor.putInt("CameraPermissionStatus", checkSelfPermission(Manifest.permission.CAMERA));	
		        // read phone state permission status
		        editor.putInt("ReadPhoneStatePermissionStatus", checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
		        editor.commit();
			}
			
			// Reads the user's SafeLoginPIN. A non-empty PIN sets IS_IN_BACKGROUNG and
			// isCodeLockActive, so onResume shows the lock. A null or empty PIN clears
			// isCodeLockActive. A missing user row leaves both flags unchanged.
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
			String selectUser = "Select * from User Where UserId="
					+ Constants.USER_ID;
			Cursor userCursor = myDb.rawQuery(selectUser, null);
			if (userCursor.getCount() > 0) {
				userCursor.moveToFirst();
				if (userCursor.getString(userCursor
						.getColumnIndex("SafeLoginPIN")) != null) {
					if (userCursor.getString(
							userCursor.getColumnIndex("SafeLoginPIN"))
							.length() != 0) {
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

			// A PIN dialog that is still waiting is cancelled when the screen pauses, unless the
			// activity is finishing. The pending flag is then cleared in every case.
			if (isPinDialogCancelled && pinDialog != null
					&& pinDialog.isShowing() && (!isFinishing())) {
				pinDialog.cancel();
			}
			isPinDialogCancelled = false;
		}

		// Clearing these lets the next return from the background ask for NFC and Bluetooth again.
		Constants.isBluetoothOpenedRecently = false;
		Constants.isNfcOpenedRecently = false;

		// Stop foreground Nfc dispatch
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}

		// With a scale connected, the link is force-disconnected before a normal disconnect.
		// Without a glucose meter, the order is reversed. With a glucose meter connected and no
		// scale, the BLE link and scan are left running.
		if (mBleApi != null) {
			if (BleConstants.mIsScaleConnected) {
				mBleApi.forceDisconnect();
				mBleApi.disconnectDevice();
				mBleApi.stopScanning();
			} else if (!BleConstants.mIsGlucoseDeviceConnected) {
				mBleApi.disconnectDevice();
				mBleApi.forceDisconnect();
				mBleApi.stopScanning();
			}
		}

		// Balances the registration at the end of onResume.
		BroadcastUnRegister();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        boolean IS_TO_SPLASH_ACTIVITY = Constants.IS_NEW_TASK;
		// Cleared so that the next pause and restart are treated as a return from the background.
		Constants.IS_NEW_TASK = false;

		// Runs once for each return from the background. With a code lock pending, the PIN dialog
		// is shown, and it continues to the device prompts on success; otherwise the prompts start
		// directly. The connection flags are then reset and the rating check runs, with failures
		// only logged.
		if (isInBackground) {
			isInBackground = false;
			if (Constants.IS_IN_BACKGROUNG) {
				showCodeLockAlertDialog();
			} else {
				checkNfcBluetoothStatus();
			}

            try {            	
            	resetConnectionPreferences();
            	AppRater.rateApplication(this);
            }
            catch(Exception e) {
            	e.printStackTrace();
            }       
		}
		
		try {
			// Reloads device configurations on every resume, so changes made on other screens take
			// effect.
			showSelectedDevices(false);
		} catch (IllegalStateException e) {
			// Reinitialize the database manager and retry
			DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
			DatabaseManager.initializeInstance(mDatabaseHelper);

			showSelectedDevices(false);
		}
        if (Constants.BM75DeviceConfiguration != null) {
        	log_dataTransfer.debug("BM75 : BM75DeviceConfiguration.isTrusted() : " + Constants.BM75DeviceConfiguration.isTrusted());
        }
        if (Constants.GL50DeviceConfiguration != null) {
        	log_dataTransfer.debug("GL50 : GL50DeviceConfiguration.isTrusted() : " + Constants.GL50DeviceConfiguration.isTrusted());
        }
        
        // Foreground dispatch is enabled for a trusted BM75, or else for a trusted GL50.
        // mNfcAdapter is non-null here only if showSelectedDevices or checkNfcBluetoothStatus has
        // already fetched it.
        if (mNfcAdapter != null && Constants.BM75DeviceConfiguration != null && Constants.BM75DeviceConfiguration.isTrusted()) {
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			// initialize filters for the foreground dispatch.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		} else if (mNfcAdapter != null && Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.isTrusted()) {
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			// initialize filters for the foreground dispatch.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
        
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {			
			/** Initializing blue tooth interface */				      	  
			try {
				// Retries the BLE lookup only when onCreate did not get a handle.
				if (mBleApi == null) {
					mBleApi = BleApi.getInstance(getApplicationContext());
					mBleApi.updateTrustedList();
				}
			} catch (BleNotEnableException e) {
				log.error("Ble feature is not enabled : " + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				log.error("Ble feature is not supported : " + e.getMessage());
				e.printStackTrace();
			}
		}
        
        Constants.activityContext = BaseFragmentActivity.this;
        
        // AS80 connected: scanning restarts without a disconnect. Scale connected: a forced then a
        // normal disconnect, then a rescan. No glucose meter: a normal then a forced disconnect,
        // then a rescan. A glucose meter with neither of the others: left alone.
        if (mBleApi != null) {					
			if (BleConstants.mIsAS80Connected) {
				mBleApi.startScanning();
			} else if (BleConstants.mIsScaleConnected) {
				mBleApi.forceDisconnect();
				mBleApi.disconnectDevice();
				mBleApi.startScanning();
			} else if (!BleConstants.mIsGlucoseDeviceConnected) {			
				mBleApi.disconnectDevice();
				mBleApi.forceDisconnect();
				mBleApi.startScanning();
			}
		}
        
        // Registered last, after the BLE state has settled; onPause unregisters it.
        BroadcastRegister();
	}
	
	@TargetApi(18)
	private void checkNfcBluetoothStatus() {
		// The first step of the prompt chain. NFC is offered when the adapter is off, NFC devices
		// are added and the user was not asked this session. Otherwise Bluetooth enabling is
		// requested with code 1012, or, if Bluetooth is already on, the location check runs on API
		// 23+.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && !Constants.isNfcOpenedRecently && Constants.isNfcDevicesAdded) {
			showNFCAlertDialog();
	    } else {
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    		if (Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
	    			    		
	    			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			        	// Set before the request so that a later resume does not ask again until
			        	// onPause clears it.
			        	Constants.isBluetoothOpenedRecently = true;

				        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			            startActivityForResult(enableBtIntent, 1012);
			        } else {
			     		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			     			// Location Services check for BLE features...
			    		    checkLocationService();
			     		}	
			        }			        	
	    		}
	    	}
	    }	    		
	}
	
	private void showCodeLockAlertDialog() {
		// Without an active lock, it goes straight to the device prompts.
		if (Constants.isCodeLockActive) {
			// Marks the dialog as pending so that onPause can cancel it.
			isPinDialogCancelled = true;

			pinDialog = new PinDialog(BaseFragmentActivity.this,
					new PinDialog.PinDialogListener() {
						
						@Override
						public void onOk(Dialog v, String value) {
							// Re-reads the stored PIN on each press. A match clears the lock
							// flags, dismisses the dialog and continues to the prompts. A mismatch
							// shows a toast and keeps the dialog. A missing PIN or user row
							// continues to the prompts without dismissing the dialog here.
							SQLiteDatabase myDb = DatabaseManager.getInstance()
									.openDatabase();
							String selectUser = "Select SafeLoginPIN from User where UserId="
									+ Constants.USER_ID;
							Cursor userCursor = myDb.rawQuery(selectUser, null);
							if (userCursor.getCount() > 0) {
								userCursor.moveToFirst();
								pinNo = userCursor.getString(userCursor
										.getColumnIndex("SafeLoginPIN"));
								if (pinNo != null) {									
									if (pinNo.length() > 0) {										
										if (pinNo.equals(value)) {
											Constants.IS_IN_BACKGROUNG = false;
											Constants.IS_NEW_TASK = false;
											v.dismiss();
											checkNfcBluetoothStatus();
										} else {
											Toast.makeText(getApplicationContext(),
													getString(R.string.SecurityPIN_Lbl_InvalidPIN),
													Toast.LENGTH_SHORT).show();
										}
									}
									else {
										checkNfcBluetoothStatus();
									}
								}
								else {
									checkNfcBluetoothStatus();
								}
							}
							else {
								checkNfcBluetoothStatus();
							}
							userCursor.close();
							DatabaseManager.getInstance().closeDatabase();
						}
						
						@Override
						public void onCancel(Dialog v) {
							v.dismiss();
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
	 * Show alert dialog to user to give permission to enable NFC
	 */
	private void showNFCAlertDialog() {
		// Set first, so the resume that follows the settings screen does not prompt for NFC again.
		Constants.isNfcOpenedRecently = true;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 	alertDialogBuilder.setTitle(getResources().getString(
				R.string.Alert_Header));		 	

		// set dialog message
		alertDialogBuilder.setMessage(getString(R.string.turn_on_NFC));		
		alertDialogBuilder.setPositiveButton(R.string.btn_Yes,
		      new DialogInterface.OnClickListener() {
		         @SuppressLint("InlinedApi")
				public void onClick(DialogInterface dialog,int id) {
		        	 // API 18+ opens the NFC settings page and older versions open wireless
		        	 // settings. Both use request code 1013, so onActivityResult continues with
		        	 // the Bluetooth step whatever the user did there.
		        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				         Intent enableBtIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
				         startActivityForResult(enableBtIntent, 1013);
		        	 } else {
		        		 Intent enableBtIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				         startActivityForResult(enableBtIntent, 1013);
		        	 }
			         
			         // Close view
					 alertDialog.dismiss();	 
		         }
		});		
		alertDialogBuilder.setNegativeButton(R.string.btn_No,new DialogInterface.OnClickListener() {
		         @TargetApi(18)
				public void onClick(DialogInterface dialog,int id) {
		        	 
		        	// Declining NFC continues with the same Bluetooth and location step that
		        	// checkNfcBluetoothStatus runs.
		        	alertDialog.dismiss();
		 			
		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			    		if (Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
			    			    		
			    			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
					        	Constants.isBluetoothOpenedRecently = true;

						        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					            startActivityForResult(enableBtIntent, 1012);
					        } else {
					     		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					     			// Location Services check for BLE features...
					    		    checkLocationService();
					     		}
					        }					        	
			    		}
			    	} 
		            					        	 			 			 
		         }
		});
		
		// create alert dialog
		alertDialog = alertDialogBuilder.create();		
		// show it
		alertDialog.show();
	}
	
	@TargetApi(18)
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
	    switch(requestCode) {		
			// The result code is ignored. Bluetooth enabling is requested when no adapter is
			// returned, or when it is off, Bluetooth devices are added and the user was not yet
			// asked.
			case 1013:
				
				Constants.isNfcOpenedRecently = true;
				
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {							
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			        if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled() && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently)) {
			        	Constants.isBluetoothOpenedRecently = true;
				        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			            startActivityForResult(enableBtIntent, 1012);
			        } 							        
				} 	
				
			break;
				
			// Only RESULT_OK moves on to the location check; declining Bluetooth ends the prompt
			// chain.
			case 1012:
				
				Constants.isBluetoothOpenedRecently = true;
				
				if (resultCode == Activity.RESULT_OK) {
					if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
						// Location Services check for BLE features...
			    		checkLocationService();
		    		}
				}
			
			break;
	    }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Dispatched tags arrive here because the pending intent uses SINGLE_TOP.
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		// Tags seen while a read is running are dropped, not queued.
		if (!mIsNfcReading) {
			DataDevice dataDevice = null;
			String action = intent.getAction();

			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
				
				log_dataTransfer.debug("Technology Discovered...");
				Log.d(TAG, "Technology Discovered...");
				
				// Nfc Tag as extra of NfcAdapter intent
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	
				dataDevice = new DataDevice();
				dataDevice.setCurrentTag(tag);
	
				// Check that it is an ISO 15693 card
				boolean tagFound = false;
				// Only tags that list NfcV among their technologies are read; others are ignored
				// without a log line.
				String[] techList = tag.getTechList();
				String searchedTech = NfcV.class.getName();//NFC V => ISO 15693
				for (String tech : techList) {						
					if (searchedTech.equals(tech)) {
						tagFound = true;
						break;
					}				
				}	
				
				if (tagFound) {
					
					log_dataTransfer.debug("Tag Found...");
					Log.d(TAG, "Tag Found...");
					
					// Sends GetSystemInfo and lets DecodeGetSystemInfoResponse fill in the UID,
					// product name and memory layout. A false result, such as a BM-75 UID without
					// two-byte addressing, is logged as an unknown device.
					byte[] GetSystemInfoAnswer = NFCCommand.SendGetSystemInfoCommandCustom(tag, dataDevice);
					if (DecodeGetSystemInfoResponse(GetSystemInfoAnswer, dataDevice)) {
						final String productName = dataDevice.getProductName();
						final String macAddress = dataDevice.getUid();
						
						AsyncTask<DataDevice, String, Void> asyncTask = new  AsyncTask<DataDevice, String, Void>() {												
							
							@Override
							protected void onPreExecute() {
								// Posted 50 ms later on the main handler. It saves the
								// last-connection preferences and posts the connected events for
								// BM-75 or GL50evo_NFC. Other product names, such as "detected
								// product", get no events, and doInBackground reads nothing for
								// them.
								mHandler.postDelayed(new Runnable() {									
									@Override
									public void run() {
										if (productName.equals("BM-75") ) {
											log_dataTransfer.debug("BM75 : Reading data from Nfc Initialized...");
											Log.d(TAG, "BM75 : Reading data from Nfc Initialized...");
											
											if (sharedPreferences != null) {												
												// Save connection settings into shared preferences
												Editor editor = sharedPreferences.edit();
												editor.putLong("LastConnectionTimeStampBP", new Date().getTime());
												editor.putString("LastConnectedDeviceNameBP", productName);
												editor.putString("LastConnectedDeviceMacBP", macAddress);
								    			editor.putBoolean("ConnectionStatusBP", true);				    									        										    										
								    			editor.commit();
								    			
								    			BleApi
												.getNotificationInstance()
												.post(new BM75DeviceConnected());											    										    	
											}		
										} else if (productName.equals("GL50evo_NFC")) {
											log_dataTransfer.debug("GL50 : Reading data from Nfc Initialized...");
											Log.d(TAG, "GL50 : Reading data from Nfc Initialized...");
											
											if (sharedPreferences != null) {
												// Save connection settings into shared preferences
												Editor editor = sharedPreferences.edit();
												editor.putLong("LastConnectionTimeStampGlucose", new Date().getTime());
												editor.putString("LastConnectedDeviceNameGlucose", productName);
												editor.putString("LastConnectedDeviceMacGlucose", macAddress);
												editor.putBoolean("ConnectionStatusGlucose", true);
												editor.commit();
												
												BleApi
												.getNotificationInstance()
												.post(new GlucoseConnectionStatus(true));
												
												BleApi
												.getNotificationInstance()
												.post(new GL50NFCDeviceConnected(productName));
											}
										}
									}
								}, 50);
								
								// The dialog first shows an empty message; onProgressUpdate
								// replaces it once the read starts.
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(BaseFragmentActivity.this);
								}         
								
								progressDialog.setMessage("");		            			
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
	
							// Kept on the task so that the delayed runnable in onPostExecute can
							// report the GL50 record count.
							private int insertedCount;

							@Override
							protected Void doInBackground(DataDevice... params) {								
								
								insertedCount = 0;
								if (params.length > 0) {
									
									// For BM-75, this activity is registered as the measurement
									// listener, so onBloodPressureMeasurementNFCFinish can start
									// an upload. An overview update is posted only when at least
									// one record was inserted.
									if (params[0].getProductName().equals("BM-75") ) {
										log_dataTransfer.debug("BM75 : Device connected...");
										log_dataTransfer.debug("BM75 : Reading started...");
										Log.d(TAG, "BM75 : Reading started...");
										
										NfcBloodPressureData nfcBloodPressureData = new NfcBloodPressureData(
												BaseFragmentActivity.this, params[0]);
										nfcBloodPressureData
												.setBloodPressureMeasurementNFCListener(BaseFragmentActivity.this);
										publishProgress(getString(R.string.BM85_DataTransfer));
										insertedCount = nfcBloodPressureData.readNfcTag();
										
										if (insertedCount > 0) {

											OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
												event.setBloodPressureDataUpdated(true);
  											BleApi
											.getNotificationInstance()
											.post(event);
										 
										}
									} else if (params[0].getProductName().equals("GL50evo_NFC") ) {
										
										log_dataTransfer.debug("GL50 : Device connected...");
										log_dataTransfer.debug("GL50 : Reading started...");
										Log.d(TAG, "GL50 : Reading started...");
										
										// The GL50 reader has no listener attached; the record
										// count travels only through the overview event and
										// GL50NFCDeviceDisconnected.
										NfcGlucoseData nfcGlucoseData = new NfcGlucoseData(
												BaseFragmentActivity.this, params[0]);
										
										publishProgress(getString(R.string.BM85_DataTransfer));
										insertedCount = nfcGlucoseData.readNfcTag();
										
										if (insertedCount > 0) {
											OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
											event.setGlucoseDataUpdated(true);
  											BleApi
											.getNotificationInstance()
											.post(event);
										}
									}
								}	
								
								return null;
							}
	
							@Override
							protected void onProgressUpdate(String... values) {
								progressDialog.setMessage(values[0]);
							}
	
							@Override
							protected void onPostExecute(Void result) {	
								// The guard is cleared on the main thread before the disconnect
								// events, so a new tag can be handled even while they are still
								// waiting 50 ms to run.
								mIsNfcReading = false;
								
								mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if (productName.equals("BM-75") ) {
											log_dataTransfer.debug("BM75 : Reading data from Nfc finished...");
											Log.d(TAG, "BM75 : Reading data from Nfc finished...");
											if (sharedPreferences != null) {				
												// Save connection settings into shared preferences
												Editor editor = sharedPreferences.edit();
												editor.putBoolean("ConnectionStatusBP", false);				    			
								    			editor.commit();
											}
											// Device disconnected
											BleApi.getNotificationInstance()
											.post(new BM75DeviceDisconnected());
										} else if (productName.equals("GL50evo_NFC") ) {
											log_dataTransfer.debug("GL50 : Reading data from Nfc finished...");
											Log.d(TAG, "GL50 : Reading data from Nfc finished...");
											if (sharedPreferences != null) {
												// Save connection settings into shared preferences
												Editor editor = sharedPreferences.edit();
												editor.putBoolean("ConnectionStatusGlucose", false);
												editor.commit();
											}
											
											BleApi
											.getNotificationInstance()
											.post(new GlucoseConnectionStatus(false));
											
											BleApi
											.getNotificationInstance()
											.post(new GL50NFCDeviceDisconnected(insertedCount));
										}
									}
								}, 50);				
								
								if(progressDialog != null &&
										progressDialog.isShowing()) {
									progressDialog.dismiss();
								}								
							}
						};
						// Set before execute, which uses the default serial executor, so a second
						// tag arriving before the task starts is already ignored.
						mIsNfcReading = true;
						asyncTask.execute(dataDevice);	
					}
					else {
						
						log_dataTransfer.debug("Unknown Device...");
						Log.d(TAG, "Unknown Device...");
						
					}
				}
			}
			else {
				
				log_dataTransfer.debug("No Technology found...");
				Log.d(TAG, "No Technology found...");
				
			}
		}
	}
	
	/**
	 * Decode GetSystemInfo response from the tag
	 * @param GetSystemInfoResponse : GetSystemInfo response get from the tag
	 * @param dataDevice : object DataDevice instantiated in the
	 * handleIntent function
	 * @return "true" if the decoding has been done with success else "false"
	 */
	public boolean DecodeGetSystemInfoResponse(byte[] GetSystemInfoResponse, DataDevice dataDevice){
		boolean success = false;
		
		// Byte 0 holds the response flags and only 0x00 counts as an answer. The array must also
		// be there (a failed read gives null) and hold at least 12 bytes.
		if (GetSystemInfoResponse != null && GetSystemInfoResponse.length >= 12 && GetSystemInfoResponse[0] == 0x00) {
			
			// UID
			byte[] uid = new byte[8];
			String uidToString = "";
			
			// Builds the UID in reverse order. i=1 copies response byte 9 into uid[0], and i=8
			// copies byte 2 into uid[7], so the string begins with byte 9. uid[0] to uid[2] then
			// drive the techno, manufacturer and product checks below.
			for(int i = 1; i<=8; i++){
				uid[i-1] = GetSystemInfoResponse[10-i];
				uidToString += NfcHelper.ConvertHexByteToString(uid[i-1]);
			}
			dataDevice.setUid(uidToString);
			
			// Techno -> "ISO 15693" if the first UID byte is 0xE0
			if(uid[0] == (byte)0xE0)
				dataDevice.setTechno("ISO 15693");
			else if(uid[0] == (byte)0xD0)
				dataDevice.setTechno("ISO 14443");
			else
				dataDevice.setTechno("Unknown techno");
			
			// Manufacturer code -> "STMicroelectronics" if the second UID byte is 0x02
			if(uid[1] == 0x02)
				dataDevice.setManufacturer("STMicroelectronics");
			else if(uid[1] == 0x04)
				dataDevice.setManufacturer("NXP");
			else if(uid[1] == 0x07)
				dataDevice.setManufacturer("Texas Instrument");
			else
				dataDevice.setManufacturer("Unknown manufacturer");
			
			// Product name
			if(uid[2] >= (byte)0x4C && uid[2] <= (byte)0x4F){ // 0x4C -> 0x4F: BM-75
				dataDevice.setProductName("BM-75");
				dataDevice.setMultipleReadSupported(true);
				dataDevice.setMemoryExceed2048bytesSize(true);
				// Unlike the 0xF8 range, the BM-75 and GL50 branches do not set two-byte
				// addressing; they need dataDevice to have it already and return false otherwise,
				// with the product name already set.
				if (!dataDevice.isBasedOnTwoBytesAddress()) {
					return success;
				}
			}
			else if(uid[2] >= (byte)0xF8 && uid[2] <= (byte)0xFB){ // 0xF8 -> 0xFB
				dataDevice.setProductName("detected product");
				dataDevice.setBasedOnTwoBytesAddress(true);
				dataDevice.setMultipleReadSupported(true);
				dataDevice.setMemoryExceed2048bytesSize(true);
			}else if(uid[2] >= (byte)0x5C && uid[2] <= (byte)0x5F){ // 0x5C -> 0x5F: GL50evo_NFC
				dataDevice.setProductName("GL50evo_NFC");
				dataDevice.setMultipleReadSupported(true);
				dataDevice.setMemoryExceed2048bytesSize(true);
				if (!dataDevice.isBasedOnTwoBytesAddress()) {
					return success;
				}
			}
			else{
				// An unknown product falls back to one-byte addressing, which selects the shorter
				// 15-byte layout below.
				dataDevice.setProductName("Unknown product");
				dataDevice.setBasedOnTwoBytesAddress(false);
				dataDevice.setMultipleReadSupported(false);
				dataDevice.setMemoryExceed2048bytesSize(false);
			}
			
			// DSFID
			dataDevice.setDsfid(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[10]));
			
			// AFI
			dataDevice.setAfi(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[11]));
			
			// Two-byte layouts read up to index 15 and need 16 bytes; one-byte layouts read up to
			// 14 and need 15. A shorter response returns false after the UID and product fields
			// were already written.
			if (GetSystemInfoResponse.length < (dataDevice.isBasedOnTwoBytesAddress() ? 16 : 15)) {
				return success;
			}
			
			// Memory size
			if(dataDevice.isBasedOnTwoBytesAddress()){
				/**The order of memory size bytes is reversed because the memory size
				must be computed from the value in the little-endian order to the big
				endian order*/
				String temp = new String();
				// Example: bytes 0x3F at index 12 and 0x01 at index 13 give the string for 0x01
				// followed by the string for 0x3F.
				temp += NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[13]);
				temp += NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[12]);
				dataDevice.setMemorySize(temp);
			}
			else
				dataDevice.setMemorySize(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[12]));
			
			// Block size
			if(dataDevice.isBasedOnTwoBytesAddress())
				dataDevice.setBlockSize(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[14]));
			else
				dataDevice.setBlockSize(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[13]));
			
			// IC reference
			if(dataDevice.isBasedOnTwoBytesAddress())
				dataDevice.setIcReference(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[15]));
			else
				dataDevice.setIcReference(NfcHelper.ConvertHexByteToString(GetSystemInfoResponse[14]));

			success = true;
		}
		
		return success;
	}
	
	/** function to get selected / paired devices from database and show it */	
	@TargetApi(18) 
    private void showSelectedDevices(boolean isCheckBluetooth) {

        // Collects the distinct names of devices marked trusted for the current user. Each name
        // then gets its own block, which requires the matching hardware feature and overwrites a
        // static configuration only when the helper returns one, so an old value stays in place
        // otherwise.
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        // Fetching devices which are trusted for the current user
        String query = "SELECT Distinct D.DeviceID, D.DeviceName FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = "
                + Constants.USER_ID
                + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID";
        Cursor cursor = myDb.rawQuery(query, null);
        ArrayList<String> devices = new ArrayList<String>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {                   
                    devices.add(cursor.getString(cursor.getColumnIndex("DeviceName")));
                    cursor.moveToNext();
                }
            }

        }   
        
        // BM85 needs BLE, and its relationship is looked up by a numeric device id; the other BLE
        // blocks use Enumeration values.
        if (devices.contains("BM85")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, 19);
	        	if (deviceClient != null) {
	        		Constants.BM85DeviceConfiguration = deviceClient;	
	        		Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
	        	}       	
        	}
        }
        
        if (devices.contains("BC85")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BC85.getValue());
	        	if (deviceClient != null) {
	        		Constants.BC85DeviceConfiguration = deviceClient;	
	        		Constants.currentBc85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC85DeviceConfiguration.getId());
	        	}       	
        	}
        }
        
        if (devices.contains("BM77")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BM77.getValue());
	        	if (deviceClient != null) {
	        		Constants.Bm77DeviceConfiguration = deviceClient;	
	        		Constants.currentBm77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.Bm77DeviceConfiguration.getId());
	        	}       	
        	}
        }
        
        if (devices.contains("BC57")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BC57.getValue());
	        	if (deviceClient != null) {
	        		Constants.BC57DeviceConfiguration = deviceClient;	
	        		Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
	        	}       	
        	}
        }
        
        if (devices.contains("BM57")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BM57.getValue());
	        	if (deviceClient != null) {
	        		Constants.BM57DeviceConfiguration = deviceClient;	
	        		Constants.currentBm57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM57DeviceConfiguration.getId());
	        	}       	
        	}
        }
                
        // GL50EVO is accepted with either BLE or NFC and is looked up by name. When trusted, the
        // adapter fetched here is the one onResume uses for foreground dispatch.
        if (devices.contains("GL50EVO")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, "GL50EVO");
	        	if (deviceClient != null) {
	        		Constants.GL50DeviceConfiguration = deviceClient;
	        		
	        		if (Constants.GL50DeviceConfiguration.isTrusted()) {				
	        			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

	        			// Check to see that the Adapter is enabled
	        			if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
	        				// This branch runs only when the adapter is present but switched off;
	        				// with NFC on, mFilters and mTechLists keep their previous values.
	        				mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, 
	        						getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	        				
	        				IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);   
	        		    	IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);        		 
	        		    	
	        				// Setup an intent filter for tech and NDEF discovery
	        		    	mFilters = new IntentFilter[] {discovery, ndefDetected};
	        		    	
	        				// Setup a tech list for all NfcV cards
	        				mTechLists = new String[][] { new String[] { NfcV.class.getName() } };	  
	        			}
	        		} 
	        	}
        	}
        }
        
        // BM75 needs the NFC feature only. It follows the same adapter and filter setup as GL50EVO
        // and also loads the per-user client details.
        if (devices.contains("BM75")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, 21);
	        	if (deviceClient != null) {
	        		Constants.BM75DeviceConfiguration = deviceClient;
	        		Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
	        		
	        		if (Constants.BM75DeviceConfiguration.isTrusted()) {				
						// Get the default NfcAdapter instance
	        			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
	        			
	        			// Check to see that the Adapter is enabled
	        			if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
	        				mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, 
	        						getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	        				
	        				IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);   
	        		    	IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);        		 
	        		    	
	        				// Setup an intent filter for tech and NDEF discovery
	        		    	mFilters = new IntentFilter[] {discovery, ndefDetected};
	        		    	
	        				// Setup a tech list for all NfcV cards
	        				mTechLists = new String[][] { new String[] { NfcV.class.getName() } };	  
	        			}
	        		}        				
	        	}    
        	}
        }
        
        // PO60 stores only its configuration; no client details are loaded for it.
        if (devices.contains("PO60")) {
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.PO60.getValue());
	        	if (deviceClient != null) {
	        		Constants.PO60DeviceConfiguration = deviceClient;	
	        	}       	
        	}
        }
        
        // Closes the cursor and database.
        cursor.close();        
        DatabaseManager.getInstance().closeDatabase();
    }
	
	private void showError(String msg) {
		// Uses the context stored by SynchronizationUploadTask when there is one.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context != null ? context : BaseFragmentActivity.this);
		// set title
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		// set dialog message
		alertDialogBuilder.setMessage(msg);		
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// create alert dialog
		alertDialogBuilder.create().show();

	}
	
	public void callSyncUploadRequest(Context context) {
		// && binds tighter than ||, so the upload starts when background sync is on and either
		// Wi-Fi is selected and present, or mobile data is selected and present. Example: Wi-Fi
		// selected with no Wi-Fi, mobile data selected and present means it uploads.
		if (Constants.BACKGROUND_SYNC) {
			if (Constants.isAutomaticSyncWifiSelected && Utilities.haveWifi(BaseFragmentActivity.this) || 
					Constants.isAutomaticSyncMobileDataSelected && Utilities.haveMobileDataConnection(BaseFragmentActivity.this)) {
				new SynchronizationUploadTask().execute(context);
			}
		}
	}
	
	public class SynchronizationUploadTask extends
			AsyncTask<Context, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// Set on the main thread before the background work; onPostExecute clears it whatever
			// the result.
			Constants.IS_MANUAL_SYNC_RUNNING = true;		
		}

		@Override
		protected Integer doInBackground(Context... params) {			
			try {
				Constants.IS_MANUAL_SYNC_RUNNING = true;
				// A reply containing a "Message" key returns -1. Any other reply goes through
				// Boolean.valueOf, which is true only for "true" in any letter case, so every
				// other text counts as a version mismatch.
				String responseData = CheckSyncVersionService.callWebErvice();
				if (responseData.contains("\"Message\"")) {
					return -1;
				} else {
					Boolean output = Boolean.valueOf(responseData);
					if (output.booleanValue()) {

						// Stores the caller's context in the outer field, which showError then
						// uses.
						context = params[0];
						Synchronization sync = new Synchronization(
								getApplicationContext());
						// The upload's result code drives onPostExecute. Only
						// SYNC_VERSION_NOT_MATCHED, DELETED_USER, INVALID_USER and USER_LOKED
						// produce a dialog; -1, OTHER_ERROR and all other codes show nothing.
						return sync.uploadSynchronizationRequest();
					} else {
						// sync version not matched
						return Synchronization.SYNC_VERSION_NOT_MATCHED;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "SynchronizationUploadTask", e);
				log.error("SynchronizationUploadTask - ", e);
				// synchronization failed
				return Synchronization.OTHER_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			Constants.IS_MANUAL_SYNC_RUNNING = false;		
			if (result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
				showError(getResources().getString(
						R.string.Synchronization_Version_NotMatched));

			} else if (result == Synchronization.DELETED_USER) {

				// DELETED_USER offers two ways out. Keep turns the profile into a guest through
				// makeGuestuser. Delete goes through the AW85 removal prompt and then deleteUser.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						Constants.activityContext);
				// set title
				alertDialogBuilder.setTitle(R.string.Alert_Header);

				// set dialog message
				alertDialogBuilder.setMessage(getResources().getString(
						R.string.Deleted_Profile_Web));

				alertDialogBuilder.setPositiveButton(
						R.string.Alert_btn_KeepProfile,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Constants.IS_GUEST = true;
								makeGuestuser();
							}
						});
				alertDialogBuilder.setNegativeButton(
						R.string.Alert_btn_DeleteProfile,	
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								
								showAlertForAW85Removal();
							}
						});

				alertDialogBuilder.setCancelable(false);
				// create alert dialog
				alertDialogBuilder.create().show();
			}

			else if (result == Synchronization.INVALID_USER) {
				// INVALID_USER asks for the current password. Blank input leaves the dialog open.
				// Non-blank input is checked by CheckUserTask when a connection exists, and Cancel
				// logs out through updateActiveUser.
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
							if (haveInternet()) {
								try {
									new CheckUserTask()
											.execute(ed_Password.getText()
													.toString());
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

			}
			
			else if (result == Synchronization.USER_LOKED) {
				
				// USER_LOKED only informs the user; pressing OK logs them out.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						Constants.activityContext);
				// set title
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				// set dialog message
				alertDialogBuilder
						.setMessage(getResources().getString(
								R.string.Account_Blocked));
				alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
								updateActiveUser();
							}
						});
				alertDialogBuilder.setCancelable(false);
				// create alert dialog
				alertDialogBuilder.create().show();
			}

		}
	}

	
	private class CheckUserTask extends
			AsyncTask<String, Void, GetValidateUserDetails> {

		@Override
		protected GetValidateUserDetails doInBackground(String... params) {
			try {
				// Checks the entered password against the stored email on the server. Any
				// exception, including a failed parse, returns null.
				gson = new Gson();
				String webResponse = GetValidateUserService.callWebErvice(
						Constants.EMAIL_ID, params[0]);

				GetValidateUserDetails details = gson.fromJson(webResponse,
						GetValidateUserDetails.class);

				return details;
			} catch (Exception e) {
				Log.e(TAG, "CheckUserTask", e);
				log.error("CheckUserTask - ", e);
				return null;
			}

		}

		@Override
		protected void onPostExecute(GetValidateUserDetails result) {
			// Null means the request failed. A missing encrypted password means the password was
			// wrong, and OK logs the user out. Otherwise the new encrypted password is stored and
			// the user row is queued for sync.
			if (result == null) {
				showError(getString(R.string.ServerRequest_Msg_Failed));
				return;
			}
			if (result.getEncryptedPassword() == null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						Constants.activityContext);
				// set title
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				// set dialog message
				alertDialogBuilder.setMessage(getResources().getString(
						R.string.Invalid_Password));
				alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								updateActiveUser();
							}
						});
				// create alert dialog
				alertDialogBuilder.create().show();
			} else {
				updateAccountSettings(result.getEncryptedPassword().toString());
				manageHistory();
			}
		}

	}
	
	/** Function for making user as a guest*/
	public long makeGuestuser() {
		// Writes the current Constants.IS_GUEST value, which the caller has just set to true, into
		// the user row; it returns the number of rows updated.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();	
		Log.i("user final identfier",Constants.FINAL_IDENTIFIER);	
		ContentValues cv = new ContentValues();
		cv.put("IsGuestUser", Constants.IS_GUEST);
		long cnt = myDb.update("User", cv, "UserId"
				+ "=" + Constants.USER_ID, null);
	
		DatabaseManager.getInstance().closeDatabase();
		return cnt;
	}	
    
	/** Delete user*/
	public void deleteUser() {
		// The finally block makes every outcome, including a failed delete, end on WelcomeScreen
		// with this screen finished and the tabbed activity closed.
		try {

			userDataHelper.deleteUser(Constants.USER_ID, getApplicationContext(), TAG);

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
			
			// Unlike updateActiveUser, this also replaces the activity-sensor and AS80, AS81 and
			// AW85 settings with fresh empty objects.
			Constants.currentUserActivitySensorSettings = null;
			Constants.currentUserActivitySensorSettings =  new ActivitySensorSettings();		
			Constants.currentUserAsDeviceSettingsForAS80 = null;
			Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();		
			Constants.currentUserAsDeviceSettingsForAS81 = null;
			Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForAW85 = null;
			Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings();
			
		} catch (Exception e) {
			Log.e(TAG, "deleteUser", e);
			log.error("deleteUser - ", e);
		} finally {
			Intent intent = new Intent(Constants.activityContext,
			WelcomeScreen.class);
			
			startActivity(intent);
			
			finish();		
			
			ApplicationMgmt.closeTabbedActivity();
		}
		
	}
	
	/** Set previous / last active user as active user */
	public long updateActiveUser() {
		// Returns the number of rows updated, and 0 when the user row is missing; either way the
		// session is cleared and the app returns to WelcomeScreen.
		long cnt = 0;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();		
		
		Log.i("UserId", "" + Constants.USER_ID);
		
		String updateUser = "Select * from User where UserId="+ Constants.USER_ID;

		Cursor cursor = myDb.rawQuery(updateUser, null);

		if(cursor != null && cursor.getCount() != 0) {

			if (cursor.moveToFirst()) {			
				
				ContentValues cv = new ContentValues();
				// Clearing IsLastActive stops this user from being treated as the last active one.
				cv.put("IsLastActive", false);

				cnt = myDb.update("User",
						cv, "UserId"
						+ "=" + Constants.USER_ID, null);
				Log.i("User IsLast Active","true");
			}
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		// Reset Constants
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
		
		Intent intent = new Intent(Constants.activityContext,
				WelcomeScreen.class);
		
		startActivity(intent);
		
		finish();		
		
		ApplicationMgmt.closeTabbedActivity();
		
		return cnt;
	}
	
	public long manageHistory() {
		// Serialises the current user row to JSON, with type hints for the date columns and
		// DeviceId, and queues it in SynchronizationQueue for upload. The insert's row id, -1 on
		// failure, is returned as an int.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String selectUser = "Select * from User Where "
				+ "UserId" + "=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);

		String[] additionalParam = {"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"DeviceId@String@" };

		String jsonRow = CommonDataHelper.getJSONString(this,
				userCursor, additionalParam);

		ContentValues historyData = new ContentValues();
		historyData.put("UserId", Constants.USER_ID);
		historyData.put("TableName",
				"User");
		historyData.put("RecordData", jsonRow);

		int cnt = (int) myDb.insert(
				"SynchronizationQueue", null, historyData);

		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return cnt;

	}
	
	/**
	 * Needs the user row's Source. The updated source joins the app type and version, the device
	 * id and the part of Source from its first "USE". Example: Source "abcUSE42" keeps "USE42".
	 */
	public long updateAccountSettings(String response) {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		
		Cursor userCursor = myDb.query("User", null,
				"UserId=?",
				new String[] { String.valueOf(Constants.USER_ID) }, null, null,
				null);		
		
		String source = null;
		if (userCursor != null && userCursor.moveToFirst()) {
			source = userCursor.getString(userCursor
					.getColumnIndex("Source"));
		}
		userCursor.close();
		
		Date currentTime = new Date();
		SimpleDateFormat formatUTC = new SimpleDateFormat(
				"yyyy-MMM-dd HH:mm:ssZ", new Locale(
						Constants.SYS_LOCALE));
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parseDate = new Date();
		long l = parseDate.getTime();
		// Equal to the current epoch milliseconds converted to double.
		Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(l));

		Constants.encryptedPassword = response;
		// The pattern uses Constants.SYS_LOCALE for month names and UTC as its time zone.
		Constants.GLOBAL_TIME = formatUTC.format(currentTime);
		String updatedSource = Constants.APP_TYPE_AND_VERSION
				+ Constants.APP_DEVICE_ID
				+ source.substring(source.indexOf("USE"),
						source.length());

		Log.i(TAG, "Response: " + response);
		Log.i(TAG, "Source :: " + source);
		Log.i(TAG, "Updated Source :: " + updatedSource);

		ContentValues cv = new ContentValues();
		
		cv.put("UserId", Constants.USER_ID);		
		cv.put("Password", response);
		cv.put("GlobalTime", Constants.GLOBAL_TIME);
		cv.put("UpdatedDate", Constants.UPDATE_DATE);
		cv.put("UpdatedSource", updatedSource);
		
		long cnt = myDb.update("User", cv, "UserId"
				+ "=" + Constants.USER_ID, null);	
		
		Log.i("Update..", "" + cnt);
		
		DatabaseManager.getInstance().closeDatabase();
		
		return cnt;
	}
	
	public boolean haveInternet() {		
		return Utility.isInternetTobeUsed(this);
	}

	@Override
	public void onBloodPressureMeasurementNFCFinish() {
		// Guests never upload. Registered users upload whenever a connection exists, without the
		// BACKGROUND_SYNC and network-type checks of callSyncUploadRequest.
		if (Constants.IS_GUEST) 
		{
		 //Do Nothing
		}
		else 
		{	
		 if (haveInternet()) {		
		 new SynchronizationUploadTask()
		 .execute(Constants.activityContext);		 
		 }		
		}		
	}
	
	/**
	 * Display crash info after the crash occurred
	 * @param throwable the uncaught exception
	 */
	private void displayDialog(Throwable throwable) {
		// Get the phone info
		Date now = new Date();
		// Collects model, OS, app version, locale, network and build details into the text passed
		// to CrashDialog.
		StringBuilder deviceInfo = new StringBuilder();
		deviceInfo.append("Phone Model: ").append(Build.MODEL).append('\n');
		deviceInfo.append("Android Version: ").append(Build.VERSION.RELEASE).append('\n');
		deviceInfo.append("Application Version: ").append(Utilities.getCurrentApplicationVersion(this)).append('\n');
		deviceInfo.append("Date: ").append(dateFormat.format(now)).append('\n');
		// The field is replaced by a time pattern after the date line is written; the process is
		// killed shortly after.
		dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
		deviceInfo.append("Time: ").append(dateFormat.format(now)).append('\n');
		deviceInfo.append("App Culture: ").append(Locale.getDefault().toString().replace("_", "-")).append('\n');
		deviceInfo.append("Device Culture: ").append(Utilities.getDefaultLocale()).append('\n');
		deviceInfo.append("Wi-fi: ").append(Utilities.haveWifi(this)).append('\n');
		deviceInfo.append("Mobild Data: ").append(Utilities.haveMobileDataConnection(this)).append('\n');
		deviceInfo.append("Manufacturer: ").append(Build.MANUFACTURER).append('\n');
		deviceInfo.append("User: ").append(Build.USER).append('\n');
		deviceInfo.append("Board: ").append(Build.BOARD).append('\n');
		deviceInfo.append("Brand: ").append(Build.BRAND).append('\n');
		deviceInfo.append("Device: ").append(Build.DEVICE).append('\n');
		deviceInfo.append("Host: ").append(Build.HOST).append('\n');
		deviceInfo.append("Build Number: ").append(Build.ID).append('\n');
		deviceInfo.append("Product: ").append(Build.PRODUCT).append('\n');
		
		// Write the information to the LogCat
		Log.d("UncaughtError", "Unhandled exception: " + throwable.getMessage());
		Log.d("UncaughtError", "Info:" + deviceInfo);
		
		// Started as a new task so that it can appear after this process is gone; the pid travels
		// with it as an extra.
		Intent crashIntent = new Intent(this, CrashDialog.class);
		crashIntent.putExtra("applicationName", getResources().getString(com.solviria.sdk.R.string.app_name));
		crashIntent.putExtra("throwable", throwable);
		crashIntent.putExtra("deviceInfo", deviceInfo.toString());
		crashIntent.putExtra("pid", android.os.Process.myPid());
		crashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(crashIntent);
		
		android.os.Process.killProcess(android.os.Process.myPid());
		
		// Kill the application
        System.exit(10);
	}
	
	/**
	 * Called on each return from the background, so device screens show every connection as down
	 * until a device reconnects.
	 */
	private void resetConnectionPreferences() {
		if (sharedPreferences != null) {
			// Reset connection settings
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("ConnectionStatus", false);
			editor.putBoolean("ConnectionStatusBP", false);
			editor.putBoolean("ConnectionStatusGlucose", false);
			editor.putBoolean("ConnectionStatusActivitySensor", false);
			editor.commit();
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();	
	}
	
	/**
	 * Register broadcast receiver for the given intent filter
	 */
	private void BroadcastRegister() {
		// Intent filter comes from Utility.makeGattUpdateIntentFilter. Registration happens in
		// onResume and removal in onPause, so the receiver works only while this screen is in the
		// foreground.
		registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());	
	}
	
	/**
	 * Unregister broadcast receiver for the given intent filter
	 */
	private void BroadcastUnRegister() {    	
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on onResume having run before onPause.
		unregisterReceiver(mGattUpdateReceiver);
    }
	
	@TargetApi(23)	
	private void requestLocationPermission() {
		Log.d(TAG, "requestLocationPermission");
		log_dataTransfer.debug(TAG + " : requestLocationPermission");
		
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d(TAG, "device with Android-M");
			log_dataTransfer.debug(TAG + " device with Android-M");
			// Requests coarse location with request code 1, which onRequestPermissionsResult
			// passes to the superclass. When it is already granted and an AW85 MAC is stored,
			// camera and phone-state permissions are requested next.
			int permissionStatus = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);			
			Log.d(TAG, "check location permission status : " + permissionStatus);
			log_dataTransfer.debug(TAG + " : check location permission status : " + permissionStatus);
			
			if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "location permission not granted, request for permission");
				log_dataTransfer.debug(TAG + " : location permission not granted, request for permission");
				final String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
				final int requestCode = 1;
				Log.d(TAG, "permission : " + permission + " :: requestCode: " + requestCode);
				log_dataTransfer.debug(TAG + " : permission : " + permission + " :: requestCode: " + requestCode);
				requestPermissions(new String[] {permission}, requestCode);
			} else {
				Log.d(TAG, "location permission already granted");
				log_dataTransfer.debug(TAG + " : location permission already granted");
				
				// aw85 : request for permissions
				if (Constants.currentUserAsDeviceSettingsForAW85 != null &&
	                    Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null &&
	                    Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0 &&
	                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
					requestMultiplePermissions();					
				}
			}
		} else {
			Log.d(TAG, "device without Android-M");
			log_dataTransfer.debug(TAG + " : device without Android-M");
		}
	}
	
	/**
	 * Only the permissions still missing are requested, together under code 5; with both granted,
	 * nothing is requested.
	 */
	private void requestMultiplePermissions() {
		final String cameraPermission = Manifest.permission.CAMERA;
		final String readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;

		int hasCameraPermission = checkSelfPermission(cameraPermission);
		int hasreadPhoneStatePermission = checkSelfPermission(readPhoneStatePermission);
		
        List<String> permissions = new ArrayList<String>();
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(cameraPermission);
        if (hasreadPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(readPhoneStatePermission);

        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            requestPermissions(params, 5);
        }
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		 	
		// For code 5, each denial where shouldShowRequestPermissionRationale returns false gets a
		// dialog explaining why phone-state or camera access is needed. Granted results and other
		// denials are only logged.
		switch (requestCode) {
		    case 5: {

		        for (int i = 0; i < permissions.length; i++) {
		            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
		                Log.d("Permissions", "Permission Granted: " + permissions[i]);
		            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
		                Log.d("Permissions", "Permission Denied: " + permissions[i]);	

		                boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
		                if (!showRationale) {		                	

							if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getResources().getString(R.string.Alert_Header));
								builder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
								builder.setPositiveButton(R.string.Btn_Ok, null);
								builder.setCancelable(false);
								AlertDialog dialog = builder.create(); 
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										Log.d(TAG, "read phone state permission enable dialog display");										
									}
								});
								dialog.show();
							}
							
							if (permissions[i].equals(Manifest.permission.CAMERA)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getResources().getString(R.string.Alert_Header));
								builder.setMessage(getResources().getString(R.string.permission_denied_message_camera));
								builder.setPositiveButton(R.string.Btn_Ok, null);
								builder.setCancelable(false);
								AlertDialog dialog = builder.create(); 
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
		    }
		    break;
		    default:
		    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
    /** 
     * Function to check application permissions
     */	
	@TargetApi(23)
	private void checkApplicationPermissions() {
		// Check for the greater permission...
		SharedPreferences preferences = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE);
	    // Runs only after an earlier pause. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1,
	    // so a current value below the stored one means the permission was revoked. Example:
	    // stored 0, now -1, so the tabbed activity closes and the splash screen restarts. A
	    // missing key defaults to granted, so any current denial triggers it.
	    String applicationMode = preferences.getString("ApplicationMode", "AppStart");
		if (applicationMode.equals("AppBackground")) {
			int prefPermissionStatus, sysPermissionStatus;
			
			// location permission status
			prefPermissionStatus = preferences.getInt("LocationPermissionStatus", PackageManager.PERMISSION_GRANTED);
			sysPermissionStatus = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);			
			if (sysPermissionStatus < prefPermissionStatus) {
				// need to open initial splash activity
				ApplicationMgmt.closeTabbedActivity();
		    	Intent intent = new Intent(this, InitialSplashScreen.class);
		        startActivity(intent);
		        finish();
		        return;
			}
			
			// write external storage permission status
			prefPermissionStatus = preferences.getInt("WriteExternalStoragePermissionStatus", PackageManager.PERMISSION_GRANTED);
			sysPermissionStatus = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);			
			if (sysPermissionStatus < prefPermissionStatus) {
				// need to open initial splash activity
				ApplicationMgmt.closeTabbedActivity();
		    	Intent intent = new Intent(this, InitialSplashScreen.class);
		        startActivity(intent);
		        finish();
		        return;
			}
			
			// camera permission status
			prefPermissionStatus = preferences.getInt("CameraPermissionStatus", PackageManager.PERMISSION_GRANTED);
			sysPermissionStatus = checkSelfPermission(Manifest.permission.CAMERA);			
			if (sysPermissionStatus < prefPermissionStatus) {
				// need to open initial splash activity
				ApplicationMgmt.closeTabbedActivity();
		    	Intent intent = new Intent(this, InitialSplashScreen.class);
		        startActivity(intent);
		        finish();
		        return;
			}	
			
			// read phone state permission status
			prefPermissionStatus = preferences.getInt("ReadPhoneStatePermissionStatus", PackageManager.PERMISSION_GRANTED);
			sysPermissionStatus = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);			
			if (sysPermissionStatus < prefPermissionStatus) {
				// need to open initial splash activity
				ApplicationMgmt.closeTabbedActivity();
		    	Intent intent = new Intent(this, InitialSplashScreen.class);
		        startActivity(intent);
		        finish();
		        return;
			}
		}
	}
	
    public void checkLocationService() {    	    	
	    // A new tracker is made on each call. When location can be obtained, the permission
	    // request follows; otherwise the tracker's settings alert is shown.
	    gps = new GPSTracker(this);
	    // Check if GPS enabled
        if(gps.canGetLocation()) {
        	requestLocationPermission();      	
        } else {      	
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.  
            gps.showSettingsAlert();
        }
    }
    
    private void showAlertForAW85Removal() {
    	
    	// With an AW85 paired, the user is told first, and OK removes the watch before deleting
    	// the account. Without one, the account is deleted at once.
    	if (Constants.currentUserAsDeviceSettingsForAW85 != null
    			&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
    			&& !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.Alert_Header);
			alertDialogBuilder.setMessage(R.string.aw85_device_about_to_be_removed);
			alertDialogBuilder.setCancelable(false).setNeutralButton(
			R.string.Btn_Ok, new DialogInterface.OnClickListener() {									
					@Override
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
    
    private void removeAW85Device() {    	
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
    			&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
    			&& !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {		
			// Blanks the MAC first, so the added-device check and the saved settings both treat
			// the watch as gone. The settings are then reloaded from the database.
			Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");				
			Utility.checkAddedBluetoothDevices();					
			mSettingsDataHelper.updateASDeviceSettings(
					Constants.currentUserAsDeviceSettingsForAW85, true);

			Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper
					.getASDeviceSettingsByUserIdAndDeviceId(
							Constants.USER_ID,
							Enumeration.Device.AW85.getValue());
			
			// Runs after the reload, so disconnetDevice stops the watch service only if the
			// reloaded settings carry an empty MAC.
			clearPreferences();
			disconnetDevice();
		}
    }
    
    private void clearPreferences() {  
	    
		if (sharedPreferences != null) {
			
			// Save connection settings into shared preferences
			Editor editor = sharedPreferences.edit();				
			// Putting null for a string removes the key, which clears the last-connected AW85 name
			// and MAC.
			editor.putString("LastConnectedDeviceNameAW85", null);
			editor.putString("LastConnectedDeviceMacAW85", null);
			editor.putBoolean("isAW85Added", false);
			editor.commit();
				
		}
	}   
	
	private void disconnetDevice() {
		// Stops the watch service only for a non-null empty MAC, and only on API 18+.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress()
						.equals("")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent WatchService = new Intent(getApplicationContext(),
						Watch_SDK.class);
				stopService(WatchService);
			} else {
				Log.d(TAG,
						"Your android version is below JELLY_BEAN_MR2 : Api 18");
				log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
			}

		}
	}
    
    /**
     * Runs on the thread pool from onCreate. The helper reconciles extra BM85 relationship rows,
     * then the current configuration and client details are reloaded into Constants; a null lookup
     * leaves the old values.
     */
    private class BM85DeviceClientRelationshipTask extends AsyncTask<Void, Void, Void> {					

		@Override
		protected Void doInBackground(Void... params) {
			deviceDataHelper.updatebM85DeviceClientRelationshipForExtraRecords();
			DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BM85.getValue());
			if (deviceClient != null) {
				Constants.BM85DeviceConfiguration = deviceClient;	
				Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
			}		
			return null;
		}
    	 
     }
    
    /**
     * Same pattern as the BM85 task, for BM77 through its own reconcile method.
     */
    private class BM77DeviceClientRelationshipTask extends AsyncTask<Void, Void, Void> {					

		@Override
		protected Void doInBackground(Void... params) {
			deviceDataHelper.updatebm77DeviceClientRelationshipForExtraRecords();
			DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BM77.getValue());
			if (deviceClient != null) {
				Constants.Bm77DeviceConfiguration = deviceClient;	
				Constants.currentBm77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.Bm77DeviceConfiguration.getId());
			}		
			return null;
		}
    	 
     }
    
    /**
     * Same pattern for BM75; it races with showSelectedDevices, which may set the same static
     * fields.
     */
    private class BM75DeviceClientRelationshipTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			deviceDataHelper.updateBm75DeviceClientRelationshipForExtraRecords();
			DeviceClientRelationship deviceClient = deviceDataHelper
	                   .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BM75.getValue());
			if (deviceClient != null) {
				Constants.BM75DeviceConfiguration = deviceClient;	
				Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
			}						
			return null;
		}
     }
    
    /**
     * Same pattern for BC85.
     */
    private class BC85DeviceClientRelationshipTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			deviceDataHelper.updatebC85DeviceClientRelationshipForExtraRecords();
    		DeviceClientRelationship deviceClient = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BC85.getValue());
			if (deviceClient != null) {
		    	 Constants.BC85DeviceConfiguration = deviceClient;
		    	 Constants.currentBc85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC85DeviceConfiguration.getId());
		    }
		    return null;
   		}
     }
    
    /**
     * BC57 and BM57 use the generic reconcile method with their Enumeration value.
     */
    private class BC57DeviceClientRelationshipTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			deviceDataHelper.updateDeviceClientRelationshipForExtraRecords(Enumeration.Device.BC57.getValue());
    		DeviceClientRelationship deviceClient = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BC57.getValue());
			if (deviceClient != null) {
		    	 Constants.BC57DeviceConfiguration = deviceClient;
		    	 Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
		    }
		    return null;
   		}
     }
    
    private class BM57DeviceClientRelationshipTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			deviceDataHelper.updateDeviceClientRelationshipForExtraRecords(Enumeration.Device.BM57.getValue());
    		DeviceClientRelationship deviceClient = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BM57.getValue());
			if (deviceClient != null) {
		    	 Constants.BM57DeviceConfiguration = deviceClient;
		    	 Constants.currentBm57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM57DeviceConfiguration.getId());
		    }
		    return null;
   		}
     }
    
    /**
     * Receives the watch and Bluetooth broadcasts on the main thread while this screen is in the
     * foreground; several actions are only logged.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        Log.d(TAG, "onReceive : " + action);
	        log_aw85_dataTransfer.debug("BroadcastReceiver : onReceive : " + action);
	        
	        // Pairing records the connection time, marks AW85 as connected and posts the status
	        // event.
	        if ("com.lat.analog.watch.paired".equals(action)) {
	        	if (sharedPreferences != null) {
	        		// Save connection settings into shared preferences
	    			Editor editor = sharedPreferences.edit();
	    			editor.putLong("LastConnectionTimeStampAW85", new Date().getTime());				
	    			editor.putBoolean("ConnectionStatusAW85", true);				    			
	    			editor.commit();							    		
		    	}	        	
	        	
	        	BleApi.getNotificationInstance()
				.post(new AW85ConnectionStatus(true));

	        } else if ("com.lat.analog.current.data".equals(action)) {
	        	Log.d(TAG, "ANALOG_ACTION_CURRENT_DATA");
	        	log_aw85_dataTransfer.debug("ANALOG_ACTION_CURRENT_DATA");
	        } else if ("com.lat.analog.connection.status".equals(action)) { 
	        	// A missing extra counts as disconnected. The flag is saved and posted, so
	        	// listeners and preferences agree.
	        	boolean connectionStatus = intent.getBooleanExtra("Connection_Status", false);
	        	Log.d(TAG, "Connection Status : " + connectionStatus);
	        	log_aw85_dataTransfer.debug("Connection Status : " + connectionStatus);
	        	
	        	if (sharedPreferences != null) {
	        		// Save connection settings into shared preferences
	    			Editor editor = sharedPreferences.edit();
	    			editor.putBoolean("ConnectionStatusAW85", connectionStatus);	    			
	    			editor.commit();							    		
		    	}	    	
	        	
	        	BleApi.getNotificationInstance()
				.post(new AW85ConnectionStatus(connectionStatus));
	        	
	        } else if ("com.lat.analog.watch.connecting".equals(action)) {
	        	// Nothing to do while the watch is connecting
	        } else if ("com.lat.analog.watch.data.ready".equals(action)) {
	        	Log.d(TAG, "ANALOG_ACTION_WATCH_DATA_READY");
	        	log_aw85_dataTransfer.debug("ANALOG_ACTION_WATCH_DATA_READY");
	        	
	        	Log.d("TimeCheck", "Data ready callback recieved at " + new Date().toString());
	        	
	        	// Imports only while the one-time transfer flag is set. It is cleared with apply
	        	// before the import, so repeated data-ready broadcasts do not start a second
	        	// import.
	        	if (sharedPreferences.getBoolean(AW85PairingActivity.preference_AW85_allowTransferOneTime, false)) {
					// Clear variable for next use
					sharedPreferences.edit().putBoolean(AW85PairingActivity.preference_AW85_allowTransferOneTime,
											false).apply();
					
	         		new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {										
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(BaseFragmentActivity.this);
			            }	            			
						progressDialog.setMessage(getResources().getString(R.string.Sync_AW85));
						progressDialog.setCancelable(false);
						progressDialog.show();
					}


					@Override
					protected Void doInBackground(Void... params) {
						try
						{
							
							Log.d("TimeCheck", "Reading data started at " + new Date().toString());
								
								// Only the two-digit year of today reaches DailyReadSetData, so
								// resetting the hour, minute and second does not change it.
								SimpleDateFormat sdf = new SimpleDateFormat("yy", Locale.US);	
								Calendar myCalendar = Calendar.getInstance();
								myCalendar.setTime(new Date());
								myCalendar.set(Calendar.HOUR_OF_DAY,0);
								myCalendar.set(Calendar.MINUTE,0);
								myCalendar.set(Calendar.SECOND,0);
								Date todayDate = myCalendar.getTime();
								
								String dateString = sdf.format(todayDate);
								DatabaseHandler db = new DatabaseHandler(BaseFragmentActivity.this);
								
								detailSummaryList.clear();
								detailSummaryListUpdated.clear();
								
								// Replaces the list object with the database result, so the clear
								// above affected only the old list.
								detailSummaryList = db.DailyReadSetData(Constants.currentUserAsDeviceSettingsForAW85.getMACAddress(), dateString);
								
								Log.d(TAG, "Daily Data Size : " + detailSummaryList.size());
								log_aw85_dataTransfer.debug("Daily Data Size : " + detailSummaryList.size());
								
								if (detailSummaryList.size() > 0)
								{
									// Skip records dated in the future
									String currentDate = Utilities.getCurrentDate();
									// Records dated after today are dropped, and parsing runs only
									// if something is left.
									for (Data_Daily data_DailyFD : detailSummaryList) 
									{
										if (!Utilities.isFutureDate(currentDate, data_DailyFD.getDate()))
										{
											 detailSummaryListUpdated.add(data_DailyFD);
										}
									}
									if (detailSummaryListUpdated.size() > 0)
									{
										Utility.parseAW85DataV2(detailSummaryListUpdated,BaseFragmentActivity.this);
									}
								}
								
								Log.d("TimeCheck", "Reading data finished at " + new Date().toString());
	                         }
	                        catch(Exception e)
	                        {
	                        	e.printStackTrace();
	                        	// Any failure is logged, and the task still reaches onPostExecute,
	                        	// which dismisses the progress dialog.
	                        	log_aw85_dataTransfer.error(TAG + " : error while transfer data from aw85 : " + e.getMessage());
	                        }
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {									
						if(progressDialog != null &&
								progressDialog.isShowing()) {
							progressDialog.dismiss();
						}								
					}
	         		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	}
	        	
	        } else if ("com.lat.analog.watch.battery.level".equals(action)) {
	        	// The battery level is only logged; a missing extra reads as 0.
	        	int batteryLevel = intent.getIntExtra("Current_Level", 0);
	        	Log.d(TAG, "Battery Level : " + batteryLevel);
	        	log_aw85_dataTransfer.debug("Battery Level : " + batteryLevel);
	        } 
	        
	        else if ("com.example.bluetooth.le.WristBand.ACTION_GATT_CONNECTED.LAT".equals(action)) {
	        	// Nothing to do on wristband GATT connection
	        } else if ("com.example.bluetooth.le.WristBand.ACTION_GATT_DISCONNECTED.LAT".equals(action)) {
	        	// Nothing to do on wristband GATT disconnection
	        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
		       	// Only STATE_OFF acts: it marks AW85 disconnected and posts the event. The other
		       	// states are only logged.
		       	int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		       	
		       	Log.d(TAG, "ACTION_STATE_CHANGED :: State : " + state);
		       	switch (state) {
			       	case BluetoothAdapter.STATE_TURNING_ON:
			       		Log.d(TAG, "STATE_TURNING_ON");
			       		break;
			       	case BluetoothAdapter.STATE_ON:
			       		Log.d(TAG, "STATE_ON");
			       		break;
			       	case BluetoothAdapter.STATE_TURNING_OFF:
			       		Log.d(TAG, "STATE_TURNING_OFF");
			       		break;
			       	case BluetoothAdapter.STATE_OFF:
			       		Log.d(TAG, "STATE_OFF");
			       		if (sharedPreferences != null) {
				    		// Save connection settings into shared preferences
							Editor editor = sharedPreferences.edit();						
							editor.putBoolean("ConnectionStatusAW85", false);				    			
							editor.commit();							    		
				    	}        	
			        	
			        	BleApi.getNotificationInstance()
						.post(new AW85ConnectionStatus(false));
			       		break;
		       	}
	        
	        }
	    }
	};
}
