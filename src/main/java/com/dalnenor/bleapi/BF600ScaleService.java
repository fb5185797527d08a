/*
 * Runs an Android service that finds a BF600 scale over Bluetooth LE, connects to it and turns the
 * app's start intents into GATT reads and writes, sending each result back as a broadcast limited
 * to this app's package. A Timer toggles the LE scan on and off. A matching scan result leads to
 * connectDevice, whose GATT callback maps the discovered characteristics into static fields, bonds
 * if needed and then enables notifications one characteristic at a time. Read replies and
 * notifications are decoded into the received* fields and announced under the RECEIVED_ actions
 * listed by scaleIntentFilter. Multi-step commands are spaced out with delayed Handler posts, and
 * the connection, characteristic handles and cached values are static state that other classes
 * read directly.
 */
package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service is responsible for BLE connection and handling actions writes,
 * reads and transfers
 * 
 */

public class BF600ScaleService extends Service {
	private static final String TAG = "BF600ScaleService";
	/**
	 * Matched case-insensitively against scan result names, and sent as the deviceName extra of
	 * the connection-failed broadcast.
	 */
	private final String scaleDeviceName = "BF600";

	/**
	 * Of the GATT_* actions, this class sends GATT_DISCONNECTED, with the connection callback's
	 * status in the ResponseValue extra; all of them are registered by scaleIntentFilter.
	 */
	public static final String GATT_CONNECTED = "GATT_CONNECTED";

	public static final String GATT_CONNECTING = "GATT_CONNECTING";

	public static final String GATT_DISCONNECTED = "GATT_DISCONNECTED";

	public static final String GATT_SERVICE_DISCOVERED = "GATT_SERVICE_DISCOVERED";

	public static final String GATT_CHARACTERISTIC_WRITE = "GATT_CHARACTERISTIC_WRITE";

	public static final String GATT_CHARACTERISTIC_READ = "GATT_CHARACTERISTIC_READ";

	public static final String GATT_CHARACTERISTIC_CHANGED = "GATT_CHARACTERISTIC_CHANGED";

	public static final String GATT_DESCRIPTOR_WRITE = "GATT_DESCRIPTOR_WRITE";

	public static final String GATT_DESCRIPTOR_READ = "GATT_DESCRIPTOR_READ";


	/**
	 * Most RECEIVED_* broadcasts carry no extras, so listeners read the matching field after
	 * receiving one, for example receivedGender after RECEIVED_Gender.
	 */
	public static final String RECEIVED_BleConnected = "RECEIVED_BleConnected";

	/**
	 * The action string's case differs from the constant's name, so receivers must use the
	 * constant rather than retyping the text.
	 */
	public static final String RECEIVED_BleDisconnected = "RECEIVED_BLEDisconnected";

	/**
	 * Sent just before a connection attempt, with MACAddress, DeviceName and RSSI extras taken
	 * from the scan result.
	 */
	public static final String RECEIVED_BleBF600Found = "RECEIVED_BleBF600Found";

	/**
	 * Sent 2 s after the notification setup for CurrentTime succeeds, with the connected scale's
	 * MACAddress and DeviceName; it is the last step of the setup after service discovery.
	 */
	public static final String RECEIVED_AllowedToWriteDateTime = "RECEIVED_AllowedToWriteDateTime";

	/**
	 * Carries the consent code the user was registered with in ConsentCode and the index the scale
	 * assigned in UserIndex.
	 */
	public static final String RECEIVED_UcpRegisterUserResponse = "RECEIVED_UcpRegisterUserResponse";

	/**
	 * Carries the scale's result byte as ResponseValue and the service's userIndex field as
	 * UserIndex.
	 */
	public static final String RECEIVED_UcpConsentCodeResponse = "RECEIVED_UcpConsentCodeResponse";

	public static final String RECEIVED_UcpDeleteUserResponse = "RECEIVED_UcpDeleteUserResponse";

	/**
	 * Sent with the response byte when the take-measurement characteristic notifies, and also 7 s
	 * after a writeUserData sequence without any extra.
	 */
	public static final String RECEIVED_TakeMeasurementResponse = "RECEIVED_TakeMeasurementResponse";

	public static final String RECEIVED_WeightScaleFeature = "RECEIVED_WeightScaleFeature";

	public static final String RECEIVED_BodyCompositionFeature = "RECEIVED_BodyCompositionFeature";

	/**
	 * Sent after every read of the change increment, and 7 s after an updateUserData sequence
	 * without a new read.
	 */
	public static final String RECEIVED_DatabaseChangedIncrement = "RECEIVED_DatabaseChangedIncrement";

	public static final String RECEIVED_Read_DatabaseChangedIncrement = "RECEIVED_Read_DatabaseChangedIncrement";

	public static final String RECEIVED_DateOfBirth = "RECEIVED_DateOfBirth";

	public static final String RECEIVED_Gender = "RECEIVED_Gender";

	public static final String RECEIVED_Height = "RECEIVED_Height";

	public static final String RECEIVED_UserIndex = "RECEIVED_UserIndex";

	public static final String RECEIVED_ActivityLevel = "RECEIVED_ActivityLevel";

	public static final String RECEIVED_Initials = "RECEIVED_Initials";

	public static final String RECEIVED_TargetWeight = "RECEIVED_TargetWeight";

	public static final String RECEIVED_ScaleSetting = "RECEIVED_ScaleSetting";

	/**
	 * Sent at most once per user-list read; broadcastUpdateForUserList describes its extras.
	 */
	public static final String RECEIVED_UserList = "RECEIVED_UserList";
	
	public static final String RECEIVED_ReferWeightBf = "RECEIVED_ReferWeightBf";

	public static final String RECEIVED_CurrentTime = "RECEIVED_CurrentTime";

	public static final String RECEIVED_BatteryLevel = "RECEIVED_BatteryLevel";

	public static final String RECEIVED_HardwareRevisionString = "RECEIVED_HardwareRevisionString";

	public static final String RECEIVED_FirmwareRevisionString = "RECEIVED_FirmwareRevisionString";

	public static final String RECEIVED_SoftwareRevisionString = "RECEIVED_SoftwareRevisionString";

	public static final String RECEIVED_DeviceInformation = "RECEIVED_DeviceInformation";

	/**
	 * Carries every collected measurement, serialised by Gson, in the Measurements extra.
	 */
	public static final String RECEIVED_Measurement = "RECEIVED_Measurement";

	public static final String RECEIVED_DataUpdated = "RECEIVED_DataUpdated";

	/**
	 * Sent with a deviceName extra when the connection state reports BLE_CONN_FAILED, even if the
	 * cleanup before it throws.
	 */
	public static final String GATT_CONNECTION_FAILED_BF600 = "GATT_CONNECTION_FAILED_BF600";

	/**
	 * forceConnect returns STATUS_SUCCESS once an attempt is started, or STATUS_ACTIVE_CONNECTI,
	 * which has the same value as STATUS_ACTIVE_CONNECTION_EXISTS, when the device is already
	 * connected.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_GATT_DEACTIVATED = 2;
	public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 3;
	public static final int STATUS_UNKNOWN_ERROR = 15;
	public static final int STATUS_ACTIVE_CONNECTI = 3;
	/**
	 * Starts as BACKGROUND_OR_TAKE_MEASUREMENT, in which completed measurements are only
	 * collected. A take-measurement reply or a consent reply switches it to OTHER, after which
	 * each completed body-composition notification is broadcast at once. Nothing in this class
	 * switches it back.
	 */
	public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
	/**
	 * True from a successful connect callback until any failure or disconnect; the scan callback,
	 * the scan timer and startScanningDevices check it so they neither connect nor scan while a
	 * scale is connected.
	 */
	public static boolean isConnected = false;
	/**
	 * Static so other classes can reach the live connection. Each GATT callback sets it from its
	 * own gatt argument, and it is set to null on disconnect, so callers must check for null.
	 */
	public static BluetoothGatt mBluetoothGatt = null;
	/**
	 * Measurements completed by a body-composition notification. Each broadcast sends the whole
	 * list. It is only replaced in onCreate, set to null on disconnect, or recreated when a
	 * measurement arrives while it is null.
	 */
	public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
	/**
	 * Holds the weight part of a measurement until the body-composition notification that
	 * completes it arrives.
	 */
	public static ReceivedMeasurementPackage tmpMeasurement;
	/**
	 * -1 before any read, -2 when the scale returns four 0xFF bytes, 0 after a disconnect,
	 * otherwise the little-endian value that was read.
	 */
	public static long receivedDatabaseChangedIncrement = -1L;
	public static Date receivedDateOfBirth = null;
	/**
	 * Gender, height and activity level start at -1. They become -2 when the first byte read is
	 * 0xFF, and are reset to 0, 170 and 3 by a disconnect.
	 */
	public static int receivedGender = -1;
	public static int receivedHeight = -1;
	public static int receivedActivityLevel = -1;
	public static byte[] receivedScaleSetting = null;
	/**
	 * Collects user-list notifications whose first byte is 0. Each command that reads the list
	 * sets it to null first, so every read starts empty.
	 */
	public static ArrayList<byte[]> receivedUserList = null;
	public static byte[] receivedReferWeightBf = null;
	public static int receivedBatteryLevel = -1;
	public static String receivedHardwareRevisionString = null;
	public static String receivedFirmwareRevisionString = null;
	public static String receivedSoftwareRevisionString = null;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice bluetoothDevice;
	private Scale scale;
	/**
	 * Last bond state seen for the connected device; onServicesDiscovered uses it to decide
	 * whether to bond before enabling notifications.
	 */
	private int deviceBondState;
	/**
	 * Sent with every consent write, including the status-133 retry and the write that follows a
	 * new registration. It holds 1234 until an intent supplies a code.
	 */
	private static int consentcode = 1234;
	/**
	 * True while a scan timer is scheduled and has not yet ticked; startScanningDevices uses it to
	 * avoid scheduling a second cycle. Each tick and each cancelTask clear it.
	 */
	private static boolean isTimerCalledOnce = false;
	/**
	 * Which half of the on/off scan cycle is current: set to true by startScanningDevice and to
	 * false by stopScanningDevice; the timer task flips it on each tick.
	 */
	private static boolean currentScanningMode = false;
	/**
	 * Lets broadcastUpdateForUserList send a single broadcast per read; it is cleared just before
	 * each readUserList call.
	 */
	private static boolean isScaleListBroadcast = false;
	private Logger log = null;
	private boolean isScanningBluetooth = false;
	private ScaleCommonBLE scaleCommonBLE;
	/**
	 * Prevents startScanningDevice from starting a second scan with the same callback while one is
	 * running.
	 */
	private boolean mIsScanning = false;
	private SharedPreferences sharedPreferences = null;
	private byte advertisementByte;
	/**
	 * Raw feature bytes from the last read. Unlike most cached values these are instance fields,
	 * reached through the service instance the binder returns.
	 */
	public byte[] receivedWeightScaleFeature = null;
	public byte[] receivedBodyCompositionFeature = null;
	public int receivedUserIndex = -1;
	public String receivedInitials = null;
	public int receivedTargetWeight = -1;
	public Date receivedCurrentTime = null;
	private BluetoothLeScanner mBluetoothLeScanner = null;
	/**
	 * Counts write failures with status 133. Only the first two lead to a repeated consent write,
	 * and nothing in this class resets it.
	 */
	private int reWriteOn133 = 0;

	// BF600
	public static BluetoothGattCharacteristic WeightScaleFeature;
	/**
	 * Characteristic handles filled only by onServicesDiscovered, matched by UUID. They stay null
	 * until the first discovery and are not cleared on disconnect.
	 */
	public static BluetoothGattCharacteristic WeightScaleMeasurement;
	public static BluetoothGattCharacteristic BodyCompositionFeature;
	public static BluetoothGattCharacteristic BodyCompositionMeasurement;
	public static BluetoothGattCharacteristic DatabaseChangeIncrement;
	public static BluetoothGattCharacteristic DateOfBirth;
	public static BluetoothGattCharacteristic Gender;
	public static BluetoothGattCharacteristic Height;
	public static BluetoothGattCharacteristic UserIndex;
	public static BluetoothGattCharacteristic CustomBF600_ActivityLevel;
	public static BluetoothGattCharacteristic CustomBF600_ScaleSetting;
	public static BluetoothGattCharacteristic CustomBF600_UserList;
	public static BluetoothGattCharacteristic UserControlPoint;
	public static BluetoothGattCharacteristic CustomBF600_TakeMeasurement;
	private BluetoothGattCharacteristic CustomBF600_ReferWeightBf;
	public static BluetoothGattCharacteristic CurrentTime;
	public static BluetoothGattCharacteristic BatteryLevel;
	public static BluetoothGattCharacteristic ManufacturerNameString;
	public static BluetoothGattCharacteristic ModelNumberString;
	public static BluetoothGattCharacteristic HardwareRevisionString;
	public static BluetoothGattCharacteristic FirmwareRevisionString;
	public static BluetoothGattCharacteristic SoftwareRevisionString;
	private BluetoothGattCharacteristic SystemID;
	private BluetoothGattCharacteristic IEEE11073_20601;
	private BluetoothGattCharacteristic PnP_ID;

	/**
	 * Handlers 1 to 7 stagger the notification setup after discovery, and handler 8 posts the
	 * rescan after repeated connect failures; removeHandlers drops every post they hold. Each is
	 * built with the no-argument constructor while the service object is created, so it uses the
	 * main thread's looper.
	 */
	Handler mHandler1 = new Handler();
	Handler mHandler2 = new Handler();
	Handler mHandler3 = new Handler();
	Handler mHandler4 = new Handler();
	Handler mHandler5 = new Handler();
	Handler mHandler6 = new Handler();
	Handler mHandler7 = new Handler();
	Handler mHandler8 = new Handler();
	private ScanSettings mScanSettings;
	/**
	 * Scale user slot used by consent writes, the status-133 retry and the consent-response
	 * broadcast; the intents that carry UserIndex set it.
	 */
	int userIndex = 0;
	private boolean fromScale = false;
	/**
	 * Tag echoed in the userListFor extra of the next user-list broadcast and then reset to empty.
	 * A ReadBatteryLevel intent with a UserListFor extra sets it to DeviceInformation.
	 */
	private String userListFor = "";

	/**
	 * Set when a connection attempt starts and cleared on failure or disconnect. The scan callback
	 * checks it so that results arriving during an attempt do not start a second connectGatt.
	 */
	private boolean isDeviceConnected = false;
	private TimerTask timerTask = null;
	private Timer timer = null;
	/**
	 * Returned from onBind so bound clients can reach this instance through getService.
	 */
	LocalBinder iLocalBinder = new LocalBinder();

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	
	@Override
    public void onCreate() {
        // The adapter is looked up through the application context. On a device with no Bluetooth
        // adapter the scanner and scan settings stay null, and every scan path checks the adapter
        // before using them.
        BluetoothManager bluetoothManager =
                (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        log = LoggerFactory.getLogger("scale_log");
        // Starts with an empty list so the first measurements have somewhere to go.
        BF600ScaleService.receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
        scaleCommonBLE = new ScaleCommonBLE();
        sharedPreferences =
                getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
       
		if (mBluetoothAdapter != null) 
		{
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

			ScanSettings.Builder builder = new ScanSettings.Builder();
			// Low-latency mode reports results fastest, which suits the short scan windows that
			// the timer cycle allows.
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
			mScanSettings = builder.build();
		}
       
        super.onCreate();
    }
	
	/**
	 * unregisterReceiver throws for a receiver that is not registered, so a flag tracks
	 * registration; onDestroy relies on this because it calls the method whether or not bonding
	 * ever began.
	 */
	private void unregisterReceiverBondStateChangeReceiver()
	{
		if(isBondStateChangeReceiverRegister)
		{ 
			isBondStateChangeReceiverRegister = false;
			unregisterReceiver(bondStateChangeReceiver);
		}
	}
	
	/**
	 * Registers only once, even if services are discovered several times before bonding finishes.
	 */
	private void registerReceiverBondStateChangeReceiver()
	{
		if(!isBondStateChangeReceiverRegister)
		{
			isBondStateChangeReceiverRegister = true;
			registerReceiver(bondStateChangeReceiver,
					new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		}
	}

	/**
	 * Each boolean extra selects a command. The extras are checked independently and in this
	 * order, so one intent can trigger several commands. Every command uses the characteristic
	 * handles from the last discovery, and delayed steps use whatever mBluetoothGatt holds when
	 * the post runs. The Handlers created here belong to the thread running onStartCommand, which
	 * is the main thread, so the delayed steps run there too.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts the timed scan cycle rather than a single scan.
		if (intent.getBooleanExtra("scale_scanning", false)){
			fromScale = false;
			log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
			startScanningDevices();
		}
		// Ends the session and removes the bond. disconnectDevice already stops scanning and calls
		// stopSelf; the two calls after it stop the LE scan and the cycle again.
		if (intent.getBooleanExtra("RemoveAndDisconnect", false)) {
			disconnectDevice();
			stop();
			stopScanningDevices();
		}
		// Same as the previous command, but the bond is kept because BackgroundDisconnect does not
		// call removeBond.
		if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
			BackgroundDisconnect();
			stop();
			stopScanningDevices();
		}
		if (intent.getBooleanExtra("StopScanning", false)) {
			stopScanningDevices();
		}
		// Sets the scale clock to now, then reads the user list 4 s later. The gap keeps the read
		// from being issued while the time write is still in progress, and the list state is
		// cleared inside the post so the read yields a fresh broadcast.
		if (intent.getBooleanExtra("writeDateTime", false)) {
			scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG,
					mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("ReaduserList", "ReaduserList");
					isScaleListBroadcast = false;
					receivedUserList = null;
					scaleCommonBLE.readUserList(getApplicationContext(), TAG,
							mBluetoothGatt, CustomBF600_UserList);
				}
			}, 4000);
		}
		// Like ReconnectService, it sets the userIndex field used by the 133 retry and the
		// consent-response broadcast.
		if (intent.getBooleanExtra("ReconnectUserData", false)) {
			Log.d("ReconnectUserData", "ReconnectUserData");
			// Missing extras fall back to 1234 for the code and 0 for the index.
			consentcode = intent.getIntExtra("ConsentCode", 1234);
			userIndex = intent.getIntExtra("UserIndex", 0);
			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG,
					mBluetoothGatt, UserControlPoint, userIndex, consentcode);
		}
		if (intent.getBooleanExtra("ReadDbInc", false)) {
			scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG,
					mBluetoothGatt, DatabaseChangeIncrement);
		}
		// The clock write goes first, and the consent write follows 3 s later so the two GATT
		// writes do not overlap.
		if (intent.getBooleanExtra("ReconnectService", false)) {
			scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG,
					mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
			consentcode = intent.getIntExtra("ConsentCode", 1234);
			userIndex = intent.getIntExtra("UserIndex", 0);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG,
							mBluetoothGatt, UserControlPoint, userIndex, consentcode);
				}
			}, 3000);
			
		}
		// The extra keys here are lower-case consentCode and userIndex, unlike the other commands,
		// so senders must match this spelling.
		if(intent.getBooleanExtra("isForceToRetrive",false))
		{
			consentcode = intent.getIntExtra("consentCode", 1234);
			userIndex = intent.getIntExtra("userIndex", 0);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG,
							mBluetoothGatt, UserControlPoint, userIndex, consentcode);
				}
			}, 3000);
		}
		// Registers a new user. The code is stored in consentcode so that the register-reply
		// handler in onCharacteristicChanged can write it back with the new user index.
		if (intent.getBooleanExtra("UserControlPoint", false)) {

			int consentCode = intent.getIntExtra("ConsentCode", 1234);
			Log.d(TAG, TAG + " OnStartCommand : ConsentCode == " + "****");
			consentcode = consentCode;
			scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG,
					mBluetoothGatt, UserControlPoint, consentCode);
		}
		// Writes the profile one field per second: birth date at once, gender at 1 s, height at 2
		// s, activity level at 3 s and the given change increment at 4 s. It then reads the
		// increment back at 10 s, which broadcasts RECEIVED_DatabaseChangedIncrement.
		if (intent.getBooleanExtra("updateScaleUserData", false)) {
			final int userGender = intent.getIntExtra("Gender", 0);
			final int userHeight = intent.getIntExtra("Height", 185);
			final int userActivityLevel = intent.getIntExtra("ActivityLevel", 3);
			final int userDbChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");
			Calendar cal = Calendar.getInstance();
			try {
				// parseInt throws NumberFormatException for a null or non-numeric string, in which
				// case the calendar keeps today's date and that date is written as the birth date.
				// The month extra is one-based: Month "5" becomes Calendar month 4, which is May.
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
						Integer.parseInt(day));
			} catch (NumberFormatException e) {
				log.error(TAG + "_updateScaleUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), e);
			}
			final Date userBirthday = cal.getTime();
			Handler handlerWriteAgain = new Handler();
			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG,
					mBluetoothGatt, DateOfBirth, userBirthday);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG,
							mBluetoothGatt, Gender, userGender);
				}
			}, 1000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG,
							mBluetoothGatt, Height, userHeight);
				}
			}, 2000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG,
							mBluetoothGatt, CustomBF600_ActivityLevel,
							userActivityLevel);
				}
			}, 3000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(
							getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, userDbChangeIncrement);
				}
			}, 4000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG,
							mBluetoothGatt, DatabaseChangeIncrement);
				}
			}, 10000);
		}
		// Same sequence as updateScaleUserData except that the activity level write is left out,
		// leaving the 3 s slot empty.
		if (intent.getBooleanExtra("updateUserProfileData", false)) {
			final int userGender = intent.getIntExtra("Gender", 0);
			final int userHeight = intent.getIntExtra("Height", 185);
			final int userDbChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");
			Calendar cal = Calendar.getInstance();
			try {
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
						Integer.parseInt(day));
			} catch (NumberFormatException e) {
				log.error(TAG + "_updateUserProfileData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), e);
			}
			final Date userBirthday = cal.getTime();
			Handler handlerWriteAgain = new Handler();
			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG,
					mBluetoothGatt, DateOfBirth, userBirthday);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG,
							mBluetoothGatt, Gender, userGender);
				}
			}, 1000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG,
							mBluetoothGatt, Height, userHeight);
				}
			}, 2000);

			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(
							getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, userDbChangeIncrement);
				}
			}, 4000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG,
							mBluetoothGatt, DatabaseChangeIncrement);
				}
			}, 10000);
		}
		// Writes the profile with a fixed change increment of 1. Instead of reading the increment
		// back, it broadcasts RECEIVED_DatabaseChangedIncrement at 7 s, so listeners see whatever
		// value was last read.
		if (intent.getBooleanExtra("updateUserData", false)) {
			final int userGender = intent.getIntExtra("Gender", 0);
			final int userHeight = intent.getIntExtra("Height", 185);
			final int userActivityLevel = intent.getIntExtra("ActivityLevel", 3);
			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");
			Calendar cal = Calendar.getInstance();
			try {
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
						Integer.parseInt(day));
			} catch (NumberFormatException e) {
				log.error(TAG + "_updateUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), e);
			}
			final Date userBirthday = cal.getTime();
			Handler handlerWriteAgain = new Handler();
			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG,
					mBluetoothGatt, DateOfBirth, userBirthday);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG,
							mBluetoothGatt, Gender, userGender);
				}
			}, 1000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG,
							mBluetoothGatt, Height, userHeight);
				}
			}, 2000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG,
							mBluetoothGatt, CustomBF600_ActivityLevel,
							userActivityLevel);
				}
			}, 3000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(
							getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, 1L);
				}
			}, 4000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					broadcastUpdate(RECEIVED_DatabaseChangedIncrement);
				}
			}, 7000);
		}
		// Same writes as updateUserData, but the 7 s broadcast is RECEIVED_TakeMeasurementResponse
		// without a ResponseValue extra, so receivers get their own default for that extra.
		if (intent.getBooleanExtra("writeUserData", false)) {
			final int userGender = intent.getIntExtra("Gender", 0);
			final int userHeight = intent.getIntExtra("Height", 185);
			final int userActivityLevel = intent.getIntExtra("ActivityLevel", 3);
			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");
			Calendar cal = Calendar.getInstance();
			try {
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
						Integer.parseInt(day));
			} catch (NumberFormatException e) {
				log.error(TAG + "_writeUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), e);
			}
			final Date userBirthday = cal.getTime();
			Handler handlerWriteAgain = new Handler();
			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG,
					mBluetoothGatt, DateOfBirth, userBirthday);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG,
							mBluetoothGatt, Gender, userGender);
				}
			}, 1000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG,
							mBluetoothGatt, Height, userHeight);
				}
			}, 2000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG,
							mBluetoothGatt, CustomBF600_ActivityLevel,
							userActivityLevel);
				}
			}, 3000);
			handlerWriteAgain.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(
							getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, 1L);
				}
			}, 4000);
			Handler handlerBroadcast = new Handler();
			handlerBroadcast.postDelayed(new Runnable() {

				@Override
				public void run() {
					broadcastUpdate(RECEIVED_TakeMeasurementResponse);
				}
			}, 7000);
		}
		// The scale answers with a notification on the same characteristic, and that notification
		// flushes any collected measurements.
		if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
			scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG,
					mBluetoothGatt, CustomBF600_TakeMeasurement);
		}
		// Authenticates as the given user, then reads the change increment 5 s later, which
		// broadcasts RECEIVED_DatabaseChangedIncrement.
		if (intent.getBooleanExtra("writeUcpConsentCode", false)) {
			userIndex = intent.getIntExtra("UserIndex", 0);
			int consentCode = intent.getIntExtra("ConsentCode", 0);
			consentcode = consentCode;
			Log.d("ConsentCode == ",
					" OnStartCommand : ConsentCode == " + "****");

			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG,
					mBluetoothGatt, UserControlPoint, userIndex, consentCode);
			Handler handlerCheckDbIncrease = new Handler();
			handlerCheckDbIncrease.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG,
							mBluetoothGatt, DatabaseChangeIncrement);
				}
			}, 5000);
		}
		// Sends only the consent write; its result comes back as RECEIVED_UcpConsentCodeResponse
		// from the control point handler.
		if (intent.getBooleanExtra("CheckUserPIN", false)) {
			userIndex = intent.getIntExtra("UserIndex", 0);
			int consentCode = intent.getIntExtra("ConsentCode", 0);
			consentcode = consentCode;
			Log.d("ConsentCode == ",
					" OnStartCommand : ConsentCode == " + "****");

			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG,
					mBluetoothGatt, UserControlPoint, userIndex, consentCode);

		}
		// Writes the activity level, writes the given change increment 1 s later and reads the
		// increment back at 4 s.
		if (intent.getBooleanExtra("writeActivityLevel", false)) {
			final int userActivityLevel = intent.getIntExtra("ActivityLevel", 3);
			final int userDbChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
			scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG,
					mBluetoothGatt, CustomBF600_ActivityLevel, userActivityLevel);
			Handler handlerCheckDbIncrease = new Handler();
			handlerCheckDbIncrease.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(
							getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, userDbChangeIncrement);
				}
			}, 1000);
			handlerCheckDbIncrease.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG,
							mBluetoothGatt, DatabaseChangeIncrement);
				}
			}, 4000);
		}
		// Reads the scale setting, then reads the reference weight and body-fat characteristic 2 s
		// later; each result is broadcast separately.
		if (intent.getBooleanExtra("ReadScaleSetting", false)) {
			Handler handler = new Handler();
			scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG,
					mBluetoothGatt, CustomBF600_ScaleSetting);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomBF600_ReferWeightBf);
				}
			}, 2000);
		}
		if (intent.getBooleanExtra("ReadScaleUnit", false)) {
			scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG,
					mBluetoothGatt, CustomBF600_ScaleSetting);
		}
		if (intent.getBooleanExtra("ReadBatteryLevel", false)) {
			// containsKey only tests whether the key is present, so any UserListFor value, even
			// false, tags the later list broadcast. getExtras is not null here because a boolean
			// extra was just found.
			final boolean userListForDeviceInformation =intent.getExtras().containsKey("UserListFor");
			Handler handler = new Handler();
			scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG,
					mBluetoothGatt, HardwareRevisionString,
					FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (userListForDeviceInformation)
						userListFor = "DeviceInformation";
					isScaleListBroadcast = false;
					receivedUserList = null;
					scaleCommonBLE.readUserList(getApplicationContext(), TAG,
							mBluetoothGatt, CustomBF600_UserList);
				}
			}, 7000);
		}
		// A missing Unit becomes 1 and missing thresholds become 0; Language and TimeFormat are
		// null when absent.
		if (intent.getBooleanExtra("WriteUnit", false)) {
			int unit = intent.getIntExtra("Unit", 1);
			log.debug(TAG + " Unit => " + unit);
			int userBalanceWeightThreshold = intent.getIntExtra("weightThreshold", 0);
			log.debug(TAG + " weightThreshold => " + userBalanceWeightThreshold);
			int userBalanceBodyFatThreshold = intent.getIntExtra("bodyFatThreshold", 0);
			log.debug(TAG + " bodyFatThreshold => " + userBalanceBodyFatThreshold);
			String language=intent.getStringExtra("Language");
			String timeformat=intent.getStringExtra("TimeFormat");
			scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG,
					mBluetoothGatt, CustomBF600_ScaleSetting, unit,
					userBalanceWeightThreshold, userBalanceBodyFatThreshold,
					Scale.ScaleType.BF600,language,timeformat);
		}
		// Reads after 3 s. The list state is cleared inside the post, so notifications from an
		// earlier read do not count toward this one.
		if (intent.getBooleanExtra("ReadUserList", false)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isScaleListBroadcast = false;
					receivedUserList = null;
					scaleCommonBLE.readUserList(getApplicationContext(), TAG,
							mBluetoothGatt, CustomBF600_UserList);
				}
			}, 3000);

		}
		// Deleting takes two steps. This consent write goes first, and isCalledFromDeleteUser
		// makes the consent-reply handler send the delete instead of broadcasting the consent
		// result.
		if (intent.getBooleanExtra("DeleteUser", false)) {
			userIndex = intent.getIntExtra("UserIndex", 0);
			consentcode = intent.getIntExtra("ConsentCode", 0);
			isCalledFromDeleteUser = true;
			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG,
					mBluetoothGatt, UserControlPoint, userIndex, consentcode);
		}
		if (intent.getBooleanExtra("readUserData", false)) {
			scaleCommonBLE.readUserData(getApplicationContext(), TAG,
					mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex,
					CustomBF600_ActivityLevel);
		}
		if (intent
				.getBooleanExtra("readUserDataAfterUserAssign", false)) {
			scaleCommonBLE.readUserData(getApplicationContext(), TAG,
					mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex,
					CustomBF600_ActivityLevel);
			Handler handlerCheckDbIncrease = new Handler();
			handlerCheckDbIncrease.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG,
							mBluetoothGatt, DatabaseChangeIncrement);
				}
			}, 5000);
		}
		// Calls mBluetoothGatt directly rather than through ScaleCommonBLE, so a connection must
		// exist; the value arrives through onCharacteristicRead as RECEIVED_ActivityLevel.
		if (intent.getBooleanExtra("GetActivityLevel", false)) {
			mBluetoothGatt.readCharacteristic(CustomBF600_ActivityLevel);
		}
		// START_NOT_STICKY: if the system kills the service it does not recreate it, and a new
		// start intent is needed.
		return START_NOT_STICKY;
	}

	/**
	 * Disconnects while keeping the bond, cancels the scan timer, and resets the cached values to
	 * the same defaults as disconnectDevice. It announces RECEIVED_BleDisconnected even when no
	 * connection existed, then stops scanning and the service. A failed notification-setup step
	 * and an empty service list both end up here.
	 */
	private void BackgroundDisconnect() {
		log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => "
				+ mBluetoothGatt);

		try {
			if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
				String nameScale = mBluetoothGatt.getDevice().getName();
				mBluetoothGatt.disconnect();
				Log.d(TAG, "Disconnected with the device : " + nameScale
						+ " MAC Address => "
						+ mBluetoothGatt.getDevice().getAddress());

			}
		} catch (Exception e) {

			Log.e(TAG, "BackgroundDisconnect", e);

			log.error(TAG + e.getMessage());
		}
		cancelTask();
		cancelTimer();
		isTimerCalledOnce = false;
		receivedActivityLevel = 3;
		receivedDateOfBirth = null;
		receivedGender = 0;
		receivedHeight = 170;
		receivedUserList = null;
		receivedDatabaseChangedIncrement = 0L;
		receivedScaleSetting = null;
		receivedSoftwareRevisionString = null;
		receivedReferWeightBf = null;
		receivedFirmwareRevisionString = null;
		receivedMeasurements = null;
		// Setting this to null makes onStartCommand and the scan paths see no connection; the
		// disconnect callback, if one follows, sets it again from its own gatt argument before
		// closing that gatt.
		mBluetoothGatt = null;
		broadcastUpdate(RECEIVED_BleDisconnected);

		stopScanningDevices();
		stopSelf();
	}

	/**
	 * Starts a direct connection, with autoConnect false. Any previous BluetoothGatt is
	 * disconnected and closed first so that only one exists, and scanning stops. connectGatt is
	 * posted to the main looper, so it runs on the main thread whichever thread calls this, and
	 * mBluetoothGatt is replaced only when the post runs.
	 */
	private void connectDevice(final BluetoothDevice device) {

		if (device != null) {
			Log.d(TAG, "connectDevice-->device : " + device.getName());

			log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : "
					+ device.getName() + " device address : "
					+ device.getAddress());
			// Set before the asynchronous connect so that scan results arriving during the attempt
			// do not start another one.
			isDeviceConnected = true;
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}

			HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG+ " Stop scanning", 0, true);
			Log.d(TAG,"stopScanningDevices from isDeviceConnected");
			stopScanningDevices();
			new Handler(getApplicationContext().getMainLooper())
					.post(new Runnable() {

						@Override
						public void run() {

							mBluetoothGatt = device.connectGatt(
									getApplicationContext(), false,
									mBluetoothGattCallback);

						}
					});

		}

	}

	private void broadcastForConnectionFailed() {

		final Intent intent = new Intent(GATT_CONNECTION_FAILED_BF600);
		intent.putExtra("deviceName", scaleDeviceName);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public void stop() {
		scanLeDevice(false);
	}

	/**
	 * Starts a scan only when asked to and not already scanning; every other call, including a
	 * start request while a scan is running, takes the stop branch. The empty filter list reports
	 * every advertiser, and matching happens by name in mScanCallback.
	 */
	private void scanLeDevice(boolean scanBleDevices) {

		if (scanBleDevices && !mIsScanning) {
			// Start scan device

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {

				if (mBluetoothLeScanner == null) {
					mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
				}
				mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);

			}

			log.debug(TAG + " Ble scanning started.");
			mIsScanning = true;
		} else {

			// stop scan device

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				if (mBluetoothLeScanner == null) {
					mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
				}
				mBluetoothLeScanner.stopScan(mScanCallback);
				log.debug(TAG + " Ble scanning stopped.");
			}

			mIsScanning = false;
		}
	}

	final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

			if (scanRecord.length > 0) {

				try {
					List<AdvertisementRecord> adRecords = null;
					
					HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG+ " : onLeScan-->device :, scanRecord :" + Arrays.toString(scanRecord), 0, true);
					adRecords = AdvertisementRecord.parseScanRecord(scanRecord);
					if (device.getName() != null && !device.getName().equals("") && device.getName().equalsIgnoreCase(scaleDeviceName)) {

						for (AdvertisementRecord arRecord : adRecords) {
							// complete list of 16-bit service UUIDs
							if (arRecord.getType() == AdvertisementRecord.TYPE_UUID16) {
								AdvertisementRecord.getServiceUuid_16(arRecord);
							// complete local name
							} else if (arRecord.getType() == AdvertisementRecord.TYPE_NAME) {
								AdvertisementRecord.getName(arRecord);
							// incomplete list of 16-bit service UUIDs
							} else if (arRecord.getType() == AdvertisementRecord.TYPE_UUID16_INC) {
								AdvertisementRecord.getServiceUuid_16(arRecord);
							// service data
							}else if(arRecord.getType() == AdvertisementRecord.TYPE_SERVICEDATA){
								Log.d("TYPE_SERVICEDATA","TYPE_SERVICEDATA ");
								AdvertisementRecord.getServiceData(arRecord);
							}
						}

						HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG+ " : BF600MACAddress => "+ sharedPreferences.getString("BF600MACAddress", null)+ " isConnected => "+ isConnected+" isBF600DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF600DisconnectedButAdded", false)+ ", isDeviceConnect method called:"+ isDeviceConnected, 0, true);
																
						// added for connect preassigned device
						if (!isConnected && device.getName().toLowerCase().contains(scaleDeviceName.toLowerCase())&& sharedPreferences.getString("BF600MACAddress",null) != null && device.getAddress() != null && sharedPreferences.getString("BF600MACAddress", null).equals(device.getAddress())) {
							sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded",true).commit();
							device.getName();
							final BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF600MACAddress",null));

							if (!isDeviceConnected) {
								broadcastUpdateAfterDeviceFound(RECEIVED_BleBF600Found,
												device.getAddress(), device.getName(), rssi);
								connectDevice(mDevice);
							}

						} else if (!isConnected && device.getName().toLowerCase().contains(scaleDeviceName.toLowerCase())
								&& !sharedPreferences.getBoolean("isBF600DisconnectedButAdded",false)
								&& device.getName().toLowerCase().equals(scaleDeviceName.toLowerCase())) {
							// added for connect for not preassigned
							// device
							if (!isDeviceConnected) {
								broadcastUpdateAfterDeviceFound(RECEIVED_BleBF600Found,
												device.getAddress(), device.getName(), rssi);
								connectDevice(device);
							}

						}
					}
				} catch (Exception e) {
					log.error(TAG,
							"BluetoothAdapter.LeScanCallback :onLeScan",
							e);
				}
			}
		}
	};

	/**
	 * Decides for each scan result whether to connect. A device whose address equals the saved
	 * BF600MACAddress connects whenever its name contains BF600 and nothing is connected, and this
	 * also sets isBF600DisconnectedButAdded. Any other device named exactly BF600, in any case,
	 * connects only while that flag is false. Example: a saved scale advertising as "bf600" takes
	 * the first branch, while an unknown "BF600" takes the second only if no saved scale has been
	 * seen.
	 */
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			try {
				// The parsed records only feed the name fallback in getDeviceName. The derived
				// deviceName is logged, while the connect checks use the system's scanDeviceName,
				// which may be null.
				List<AdvertisementRecord> adRecords = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
				String deviceName = getDeviceName(result, adRecords);
				String scanDeviceName = result.getDevice().getName();
				Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi()
						+ ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
				List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
				if (serviceUuids != null && serviceUuids.size() > 0) {
					Iterator<ParcelUuid> iterator = serviceUuids.iterator();
					while (iterator.hasNext()) {
						Log.d("DeviceName", "Complete device name : " + deviceName + "\nList of services : "
								+ iterator.next().getUuid().toString());
					}
				}
				log.debug(TAG + " : BF600MACAddress => " + sharedPreferences.getString("BF600MACAddress", null)
						+ " isConnected => " + isConnected + " isBF600DisconnectedButAdded => "
						+ sharedPreferences.getBoolean("isBF600DisconnectedButAdded", false)
						+ " isDeviceConnected:" + isDeviceConnected + ", deviceName:" + deviceName
						+ ", scanDeviceName:" + scanDeviceName);

				// added for connect preassigned device
				if (scanDeviceName != null && !isConnected && scanDeviceName.toLowerCase().contains(scaleDeviceName.toLowerCase()) && sharedPreferences.getString("BF600MACAddress", null) != null && result.getDevice().getAddress() != null && sharedPreferences.getString("BF600MACAddress", null).equals(result.getDevice().getAddress())) {
					// apply saves the preference asynchronously, whereas the other preference
					// writes in this class use commit.
					sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", true).apply();
					// The device is rebuilt from the saved address, which equals the scanned
					// address in this branch.
					final BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF600MACAddress", null));

					if (!isDeviceConnected) {
						broadcastUpdateAfterDeviceFound(RECEIVED_BleBF600Found,
								result.getDevice().getAddress(), scanDeviceName, result.getRssi());
						connectDevice(mDevice);
					}

				} else if (scanDeviceName != null && !isConnected && scanDeviceName.toLowerCase().contains(scaleDeviceName.toLowerCase())
						&& !sharedPreferences.getBoolean("isBF600DisconnectedButAdded", false)
						&& scanDeviceName.toLowerCase().equals(scaleDeviceName.toLowerCase())
						&& !isDeviceConnected) {
					// added for connect for not preassigned device
					broadcastUpdateAfterDeviceFound(RECEIVED_BleBF600Found,
							result.getDevice().getAddress(), scanDeviceName, result.getRssi());
					connectDevice(result.getDevice());
				}
			} catch (Exception e) {
				log.error(TAG + " onScanResult - error:" + e.getMessage() + ", " + e.getCause());
			}
		}
	};

	/**
	 * Checks the system's GATT connection state first so that an already connected device is not
	 * connected twice. Otherwise it starts connectDevice and reports success once the attempt is
	 * posted, not when the connection completes.
	 */
	public int forceConnect(BluetoothDevice iDevice) {
		int result = -1;

		if (isDeviceConnected(iDevice))

			result = STATUS_ACTIVE_CONNECTI;

		else {
			connectDevice(iDevice);
			result = STATUS_SUCCESS;
		}
		return result;
	}

	/**
	 * Asks BluetoothManager for the device's GATT profile state, which is independent of this
	 * service's own flags.
	 */
	public boolean isDeviceConnected(BluetoothDevice device) {
		BluetoothManager bm = (BluetoothManager) getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		int connectionState = bm.getConnectionState(device,
				BluetoothProfile.GATT);

		return (connectionState == BluetoothProfile.STATE_CONNECTED);
	}

	/**
	 * Handles every GATT event of the connection and turns each one into state changes, further
	 * GATT requests and broadcasts.
	 */
	private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

		// The status checks come before the newState checks, so a disconnect reported with status
		// 133, GATT_FAILURE or 34 takes the retry path rather than the STATE_DISCONNECTED path.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			Log.d(TAG, TAG + " onConnectionStateChange-->"+ " status :" + status + ", newState :" + newState);
			log.debug(TAG + " : onConnectionStateChange--> status :"+ status + ", newState :" + newState);

			// Adopts the callback's gatt so that the rest of the service works on the connection
			// that reported.
			mBluetoothGatt = gatt;

			if (status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_CONNECTED) {

				stopScanningDevices();
				// Resets the retry count so that the next failure gets the full number of
				// reconnect attempts.
				flagForReConnect = 0;
				isConnected = true;
				
				if (sharedPreferences != null) {

					// The connect time, name and address are stored in preferences and in
					// BleConstants for other parts of the app to read.
					BleConstants.lastConnectionTimeStamp = new Date().getTime();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putLong("LastConnectionTimeStamp",BleConstants.lastConnectionTimeStamp);
					editor.putString("LastConnectedScaleName",mBluetoothGatt.getDevice().getName().toString());
					editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
					editor.putBoolean("ConnectionStatusBF600",true);
					editor.commit();

				}

				Log.d("device_connected", "Device connected"+ " : " + mBluetoothGatt.getDevice().getName());
								
				bluetoothDevice=mBluetoothGatt.getDevice();
				deviceBondState=bluetoothDevice.getBondState();

				if (mBluetoothGatt != null) {
					addLog("Before sending RECEIVED_BleConnected broadcast");

					broadcastUpdateConnected(RECEIVED_BleConnected,mBluetoothGatt.getDevice().getAddress().toString(),mBluetoothGatt.getDevice().getName().toString());
				} 
				
				// Setup continues in onServicesDiscovered, which may bond the device first.
				mBluetoothGatt.discoverServices();

			} else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {

				Log.d("Reconnect 133","flagForReConnect : " + flagForReConnect);

				isConnected = false;
				isDeviceConnected = false;

				// The counter is 0 to 5 before each increment, so up to six reconnect attempts are
				// made. Example: after attempts at counts 0 through 5 the counter reads 6, and the
				// next failure takes the else branch.
				if (flagForReConnect < 6) {
					// connectDevice closes this gatt, which is also mBluetoothGatt, before opening
					// a new connection.
					forceConnect(mBluetoothGatt.getDevice());
					flagForReConnect++;
					Log.d("Reconnect 133","flagForReConnect : " + flagForReConnect);
					
					log.debug(TAG + " flagForReConnect : "+ flagForReConnect);
				} else {
					// disconnectDevice removes the bond, clears the cached values, removes pending
					// handler posts and calls stopSelf. The rescan is posted afterwards on
					// mHandler8, so that removal does not cancel it.
					disconnectDevice();
					gatt.close();
					
					mHandler8.postDelayed(new Runnable() {
						public void run() {
							startScanningDevice();
						}
					}, 1000);

					Log.d("Reconnect 133","limit exceed for flagForReConnect : "+ flagForReConnect);
					
					log.debug(TAG + " limit exceed for flagForReConnect : "+ flagForReConnect);

				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :"+ status + ", newState :" + newState);
				isConnected = false;
				isDeviceConnected = false;
				
								
				log.debug(TAG +" isApp is in Background => "+BleUtilities.isAppIsInBackground(getApplicationContext()));
				
				// With a saved scale, the flag limits later automatic connects to that scale, and
				// scanning resumes only while the app is in the foreground. Without a saved scale
				// the flag is cleared and scanning stops.
				if (sharedPreferences.getString("BF600MACAddress",null) != null) {
					sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded",true).commit();
					
					log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/stopScanningDevice STATE_DICONNECTED");
					
					if(!BleUtilities.isAppIsInBackground(getApplicationContext()))
						startScanningDevices();
					else
						stopScanningDevice();
				}
				else
				{
					sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded",false).commit();
					stopScanningDevices();
				}

				Log.d("STATE_DISCONNECTED", "STATE_DISCONNECTED");
				// mBluetoothGatt was set from gatt at the top of this callback, so this normally
				// records the name and address of the scale that just disconnected.
				if ((sharedPreferences != null && mBluetoothGatt != null && mBluetoothGatt.getDevice() != null)) {
					BleConstants.lastConnectionTimeStamp = new Date().getTime();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("ConnectionStatusBF600",false);
					editor.putLong("LastConnectionTimeStamp",BleConstants.lastConnectionTimeStamp);
					editor.putString("LastConnectedScaleName",mBluetoothGatt.getDevice().getName().toString());
					editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
					editor.commit();
				}
				// Closing releases the GATT client; the next connection needs a new connectGatt.
				gatt.disconnect();
				gatt.close();
				
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
					mBluetoothGatt = null;
				}
				broadcastUpdate(GATT_DISCONNECTED, status);

			} else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {

				try {
					isConnected = false;
					isDeviceConnected = false;
					disconnectDevice();
					gatt.disconnect();
					gatt.close();
					if (mBluetoothGatt != null) {
						mBluetoothGatt.disconnect();
						mBluetoothGatt = null;
					}

				} catch (Exception e) {
					log.error(TAG+ " OnConnectionStateChange : BLE_CONN_FAILED error : " + e.getMessage());
				} finally {
					broadcastForConnectionFailed();
				}
			}

			else {

				Log.d("commandnotwrite", "command not write successfully.");
				gatt.disconnect();
				gatt.close();
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
			}
		}

		// Maps each discovered characteristic into its field by UUID, makes sure the device is
		// bonded, then enables notifications on seven characteristics one at a time. If the device
		// is not bonded it starts bonding and returns; bondStateChangeReceiver runs discovery
		// again once bonding succeeds, and this method then proceeds to the notification setup.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			Log.d(TAG, "onServicesDiscovered-->status : "+ status);

			log.debug(TAG + " onServicesDiscovered-->status : "+ status);
			mBluetoothGatt = gatt;
			if (status == BluetoothGatt.GATT_SUCCESS) {

				Log.d("onService : Success", "onServiceDiscovered : Success");
				log.debug(TAG + " onServicesDiscovered-->status : Success");

				try {

					List<BluetoothGattService> bleServices = mBluetoothGatt
							.getServices();

					// A null list ends the setup silently. An empty list takes the else branch
					// further down, which disconnects and may rescan.
					if (bleServices == null) {
						return;
					}

					if (bleServices.size() > 0) {
						for (int j = 0; j < bleServices.size(); j++) {
							String uuidString = bleServices.get(j).getUuid()
									.toString();
							log.debug(TAG + " : " + j + ": "
									+ SupportedServices.lookup(uuidString,
											"Unknown Service"));
							List<BluetoothGattCharacteristic> gattCharacteristics = bleServices
									.get(j).getCharacteristics();

							for (int i = 0; i < gattCharacteristics.size(); i++) {

								String characteristicUuid = gattCharacteristics
										.get(i).getUuid().toString();

								log.debug(TAG +"   "+ i + ": "+ SupportedServices.lookup(characteristicUuid,"Unknown Service"));

								// A UUID that matches none of these constants is ignored. If a
								// UUID appears more than once, the last characteristic found wins.
								if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
									WeightScaleFeature = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
									WeightScaleMeasurement = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
									BodyCompositionFeature = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
									BodyCompositionMeasurement = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
									DateOfBirth = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_Gender)) {
									Gender = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_Height)) {
									Height = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
									DatabaseChangeIncrement = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
									UserIndex = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
									UserControlPoint = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ScaleSetting)) {
									CustomBF600_ScaleSetting = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList)) {
									CustomBF600_UserList = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ActivityLevel)) {
									CustomBF600_ActivityLevel = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement)) {
									CustomBF600_TakeMeasurement = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ReferWeightBf)) {
									CustomBF600_ReferWeightBf = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
									CurrentTime = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
									BatteryLevel = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
									ManufacturerNameString = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
									ModelNumberString = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
									HardwareRevisionString = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
									FirmwareRevisionString = gattCharacteristics
											.get(i);
								} else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
									SoftwareRevisionString = gattCharacteristics
											.get(i);
								}else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISITC_SystemID)) {
									SystemID = gattCharacteristics
											.get(i);
								}else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {
									IEEE11073_20601 = gattCharacteristics
											.get(i);
								}else if (characteristicUuid
										.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {
									PnP_ID = gattCharacteristics
											.get(i);
								}
							}
						}
				
						bluetoothDevice=gatt.getDevice();
						deviceBondState=bluetoothDevice.getBondState();
						addLog("onServicesDiscovered - Device bonded state:"+deviceBondState);
						
						// Only BOND_NONE triggers createBond and returns; BOND_BONDING lets the
						// setup carry on.
						if (deviceBondState == BluetoothDevice.BOND_BONDED) 
							addLog("SYSTEM INFO: Device is bonded");
						else if (deviceBondState == BluetoothDevice.BOND_NONE) 
						{
							registerReceiverBondStateChangeReceiver();
							addLog("SYSTEM INFO: Device is not bonded - createBond");
							bluetoothDevice.createBond();
							return;
						}
						
						addLog("---------------------------------------");
						
						// The setup runs if at least one of these handles was found. A step whose
						// own characteristic is missing still fails, because setDescriptor returns
						// false when it throws, and that failure disconnects.
						if (WeightScaleMeasurement != null || BodyCompositionMeasurement != null || DatabaseChangeIncrement != null || UserControlPoint != null || CustomBF600_UserList != null || CustomBF600_TakeMeasurement != null || CurrentTime != null) 
						{
							
							// The writes are spaced 700 ms apart, with 600 ms before the last one,
							// because Android runs one GATT operation at a time and
							// writeDescriptor returns false while another is pending; here that
							// would count as a failure and disconnect.
							mHandler1.postDelayed(new Runnable() {
								public void run() {

									// On failure the connection drops with the bond kept, and a
									// rescan starts only in the foreground. BackgroundDisconnect's
									// stopScanningDevices removes the remaining posts, so the
									// later steps never run.
									if (setDescriptor(WeightScaleMeasurement))
										addLog("WeightScaleMeasurement SUCCESS");
									else {
										addLog("WeightScaleMeasurement FAILED");
										BackgroundDisconnect();
										Log.d("StartScanningDevice",
												"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail WEgithScaleMeasurement");
										if(!BleUtilities.isAppIsInBackground(getApplicationContext())){

											startScanningDevices();}
									}
								}
							}, 700);
							mHandler2.postDelayed(new Runnable() {
								public void run() {

									if (setDescriptor(BodyCompositionMeasurement))
										addLog("BodyCompositionMeasurement SUCCESS");
									else {
										addLog("BodyCompositionMeasurement FAILED");
										BackgroundDisconnect();
										Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail BodyComposition");
										if(!BleUtilities.isAppIsInBackground(getApplicationContext())){ 
										startScanningDevices();}
									}
								}
							}, 1400);
							mHandler3.postDelayed(new Runnable() {
								public void run() {

									if (setDescriptor(DatabaseChangeIncrement))
										addLog("DatabaseChangeIncrement SUCCESS");
									else {
										addLog("DatabaseChangeIncrement FAILED");
										BackgroundDisconnect();
										Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail DatabaseChangeIncrement");
										if(!BleUtilities.isAppIsInBackground(getApplicationContext())){
										startScanningDevices();}
									}
								}
							}, 2100);
							mHandler4.postDelayed(new Runnable() {
								public void run() {

									if (setDescriptor(UserControlPoint))
										addLog("UserControlPoint SUCCESS");
									else {
										addLog("UserControlPoint FAILED");
										BackgroundDisconnect();
										Log.d("StartScanningDevice",
												"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail UserControlPoint");
										if(!BleUtilities.isAppIsInBackground(getApplicationContext())){
										startScanningDevices();}
									}
								}
							}, 2800);
							mHandler5.postDelayed(new Runnable() {
								public void run() {

									if (setDescriptor(CustomBF600_UserList))
										addLog("CustomBF600_UserList SUCCESS");
									else {
										addLog("CustomBF600_UserList FAILED");
										BackgroundDisconnect();
										Log.d("StartScanningDevice",
												"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail USerList");
										if(!BleUtilities.isAppIsInBackground(getApplicationContext())){
										startScanningDevices();}
									}
								}
							}, 3500);
							mHandler6.postDelayed(new Runnable() {
								public void run() {

									if (setDescriptor(CustomBF600_TakeMeasurement))
										addLog("CustomBF600_TakeMeasurement SUCCESS");
									else {
										addLog("CustomBF600_TakeMeasurement FAILED");
										BackgroundDisconnect();
										Log.d("StartScanningDevice",
												"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail TakeMeasurement");
										if(!BleUtilities.isAppIsInBackground(getApplicationContext())){
										startScanningDevices();}
									}
								}
							}, 4200);
							mHandler7.postDelayed(new Runnable() {
								public void run() {

									// CurrentTime is enabled last, so
									// RECEIVED_AllowedToWriteDateTime, posted 2 s after its write,
									// tells listeners that the setup has finished.
									if (setDescriptor(CurrentTime)) {
										addLog("CurrentTime SUCCESS");
										Handler handlerBroadcast = new Handler();
										handlerBroadcast.postDelayed(new Runnable() {
											public void run() {

												if (mBluetoothGatt != null) {
													addLog("Before sending RECEIVED_BleConnected broadcast");

													broadcastUpdateConnected(RECEIVED_AllowedToWriteDateTime,
															mBluetoothGatt
																	.getDevice()
																	.getAddress()
																	.toString(),
															mBluetoothGatt
																	.getDevice()
																	.getName()
																	.toString());
													
												} 
											}
										}, 2000);

									} else {
										addLog("CurrentTime FAILED");
										BackgroundDisconnect();
										Log.d("StartScanningDevice",
												"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CurrentTime");
										if(!BleUtilities.isAppIsInBackground(getApplicationContext())){
										startScanningDevices();}
									}
								}
							}, 4800);
						}
					
					
					addLog("-----------------  onServicesDiscovered-->deviceBondState "+deviceBondState+"-------------------------");
					} else {
						addLog(TAG
								+ " : did not get Services : Services NULL");
						BackgroundDisconnect();
						Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Service Null");
					if(!BleUtilities.isAppIsInBackground(getApplicationContext())){
						startScanningDevices();}
					}
				} catch (Exception e) {
					// An exception during mapping or setup is only logged; the connection stays up
					// with whatever notifications were already enabled.
					addLog("EXCEPTION: in receiveGattServiceDiscovered");
				}
				
			} else {
				// A failed discovery is only logged; nothing here retries or disconnects.
				addLog("onServicesDiscovered Failed");
			}
		}

		// A successful write is only logged. Status 133 resends the consent write with the stored
		// userIndex and consentcode, whichever characteristic failed, at most twice over the
		// counter's life.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, TAG + " onCharacteristicWrite => " + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {
				try {

					String UuidChar = characteristic.getUuid().toString();
					byte[] data = characteristic.getValue();
					addLog("RECEIVE: (Write-Response) "
							+ SupportedServices.lookup(UuidChar,
									"Unknown Service"));
					addLog("   DATA: " + byteArrayToString(data));

				} catch (Exception e) {
					addLog("EXCEPTION: in receiveCharacteristicWrite");
				}
			} else if (status == 133) {
				reWriteOn133++;
				if (reWriteOn133 <= 2)
					scaleCommonBLE.writeUcpConsentCode(
							getApplicationContext(), TAG, mBluetoothGatt,
							UserControlPoint, userIndex, consentcode);
			} else {
				addLog(TAG
						+ " : onCharacteristicWrite : Error : Status => "
						+ status);
			}
		}

		// Decodes a read value according to its UUID, stores it in the matching field and
		// broadcasts the matching RECEIVED_ action for listeners to read that field. Multi-byte
		// numbers are little-endian, and for several values a first byte of 0xFF means the scale
		// holds no value.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			Log.d(TAG, "onCharacteristicRead => " + characteristic.getUuid());

			if (status == BluetoothGatt.GATT_SUCCESS) {
				String UuidChar = characteristic.getUuid().toString();
				byte[] data = characteristic.getValue();
				try {
					addLog("RECEIVE: (Read-Response) "
							+ SupportedServices.lookup(UuidChar,
									"Unknown Service"));
					addLog("   DATA: " + byteArrayToString(data));
					if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
						receivedWeightScaleFeature = data;
						broadcastUpdate(RECEIVED_WeightScaleFeature);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
						receivedBodyCompositionFeature = data;
						broadcastUpdate(RECEIVED_BodyCompositionFeature);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {

						// Only FF FF FF FF is stored as -2, the "not set on the scale" marker. A
						// value whose low byte is 0xFF, such as 255, is a number.
						if (data[0] == (byte) 0xFF && data[1] == (byte) 0xFF
								&& data[2] == (byte) 0xFF && data[3] == (byte) 0xFF) {
							receivedDatabaseChangedIncrement = -2L;
						} else {
							// Example: bytes 05 01 00 00 give 0x00000105, which is 261.
							receivedDatabaseChangedIncrement = (((data[3] << 24) & 0xff000000)
									+ ((data[2] << 16) & 0x00ff0000)
									+ ((data[1] << 8) & 0x0000ff00) + (data[0] & 0x000000ff));
						}
						broadcastUpdate(RECEIVED_DatabaseChangedIncrement);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
						// Example: bytes C6 07 05 0F give year 0x07C6 = 1990, month 5 (Calendar
						// month 4) and day 15. Hour, minute and second keep the time of the read
						// because the calendar starts at now.
						if (data[0] == (byte) 0xFF) {
							receivedDateOfBirth = null;
						} else {
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.YEAR, ((data[1] << 8) & 0xff00)
									+ (data[0] & 0x00ff));
							cal.set(Calendar.MONTH, (data[2] & 0x00ff) - 1);
							cal.set(Calendar.DAY_OF_MONTH, data[3] & 0x00ff);
							receivedDateOfBirth = cal.getTime();
						}
						broadcastUpdate(RECEIVED_DateOfBirth);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_Gender)) {
						if (data[0] == (byte) 0xFF) {
							receivedGender = -2;
						} else {
							receivedGender = data[0] & 0x00ff;
						}
						broadcastUpdate(RECEIVED_Gender);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_Height)) {
						if (data[0] == (byte) 0xFF) {
							receivedHeight = -2;
						} else {
							// Masking reads the byte as unsigned, so 0xB4 gives 180 rather than
							// -76.
							receivedHeight = data[0] & 0x00ff;
						}
						broadcastUpdate(RECEIVED_Height);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
						if (data[0] == (byte) 0xFF) {
							receivedUserIndex = -2;
						} else {
							receivedUserIndex = data[0] & 0x00ff;
						}
						broadcastUpdate(RECEIVED_UserIndex);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ActivityLevel)
							|| UuidChar
									.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
						if (data[0] == (byte) 0xFF) {
							receivedActivityLevel = -2;
						} else {
							receivedActivityLevel = data[0] & 0x00ff;
						}
						broadcastUpdate(RECEIVED_ActivityLevel);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
						if (data[0] == (byte) 0xFF) {
							receivedInitials = null;
						} else {
							// Decoded with the platform's default charset.
							receivedInitials = new String(data);
						}
						broadcastUpdate(RECEIVED_Initials);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
						if (data[0] == (byte) 0xFF) {
							receivedTargetWeight = -2;
						} else {
							// The first byte is skipped; bytes xx 20 03 give 0x0320, which is 800.
							receivedTargetWeight = ((data[2] << 8) & 0xff00)
									+ (data[1] & 0x00ff);
						}
						broadcastUpdate(RECEIVED_TargetWeight);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ScaleSetting)
							|| UuidChar
									.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
						receivedScaleSetting = data;
						broadcastUpdate(RECEIVED_ScaleSetting);
					} else if (UuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ReferWeightBf)
							|| UuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) 
					{
						receivedReferWeightBf=data;
						broadcastUpdate(RECEIVED_ReferWeightBf);
					} 
					else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
						Calendar cal = Calendar.getInstance();
						// The seven bytes are the year as two little-endian bytes, then month,
						// day, hour, minute and second; any further bytes are ignored.
						cal.set(Calendar.YEAR, ((data[1] << 8) & 0xff00)+ (data[0] & 0x00ff));
						cal.set(Calendar.MONTH, (data[2] & 0x00ff) - 1);
						cal.set(Calendar.DAY_OF_MONTH, data[3] & 0x00ff);
						cal.set(Calendar.HOUR_OF_DAY, data[4] & 0x00ff);
						cal.set(Calendar.MINUTE, data[5] & 0x00ff);
						cal.set(Calendar.SECOND, data[6] & 0x00ff);
						receivedCurrentTime = cal.getTime();
						broadcastUpdate(RECEIVED_CurrentTime);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
						// Read as an unsigned byte, so 0x64 gives 100.
						receivedBatteryLevel = data[0] & 0x00ff;
						broadcastUpdate(RECEIVED_BatteryLevel);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
						receivedHardwareRevisionString = new String(data);
						broadcastUpdate(RECEIVED_HardwareRevisionString);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
						receivedFirmwareRevisionString = new String(data);
						broadcastUpdate(RECEIVED_FirmwareRevisionString);
					} else if (UuidChar
							.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
						receivedSoftwareRevisionString = new String(data);
						broadcastUpdate(RECEIVED_SoftwareRevisionString);
					}
					else
					{
						addLog("   INFO: Unknown characteristic");
					}
				} catch (Exception e) {
					// An array shorter than a branch expects throws inside the try; the exception
					// is only logged and no broadcast is sent.
					addLog("EXCEPTION: in receiveCharacteristicRead");
				}
			} else {
				addLog(TAG + " : onCharacteristicRead : Error : Status => "
						+ status);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			try {
				descriptor.getUuid().toString();
			} catch (Exception e) {
				addLog("EXCEPTION: in receiveDescriptorRead");
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.d("onDescriptorWrite", "onDescriptorWrite");
			log.debug(TAG + " : onDescriptorWrite : status => " + status);

			try {
				descriptor.getUuid().toString();
			} catch (Exception e) {
				addLog("EXCEPTION: in receiveDescriptorWrite");
			}

		}

		// Handles notifications and indications: user-list entries, control point replies,
		// take-measurement replies and the two halves of a measurement.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, TAG + " onCharacteristicChanged");
			try {
				String UuidChar = characteristic.getUuid().toString();
				byte[] data = characteristic.getValue();
				addLog("RECEIVE: (Ind/Not) "
						+ SupportedServices.lookup(UuidChar, "Unknown Service"));
				addLog("   DATA: " + byteArrayToString(data));

				if (UuidChar
						.equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList)
						|| UuidChar
								.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {
					// Entries whose first byte is 0 are collected, and the list is broadcast once
					// eight have arrived or an entry's second byte is 8. Any other first byte
					// closes the list and broadcasts that byte with the count collected so far.
					// Example: three entries followed by a packet starting 01 broadcast (1, 3).
					if (data[0] == 0x00) {
						if (receivedUserList == null)
							receivedUserList = new ArrayList<byte[]>();
						receivedUserList.add(data);
						if (receivedUserList.size() == 8
								|| (data.length > 2 && data[1] == 8)) {
							// The count passed here is always 8, even when the second-byte test
							// fires with fewer entries collected.
							broadcastUpdateForUserList(RECEIVED_UserList, 1, 8,
									userListFor);
							userListFor = "";
						}
					} else {
						int userIndex = data[0] & 0x00ff;
						if (receivedUserList == null) {
							receivedUserList = new ArrayList<byte[]>();
						}
						broadcastUpdateForUserList(RECEIVED_UserList,
								userIndex, receivedUserList.size(), userListFor);
						userListFor = "";
					}
				} else if (UuidChar
						.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {

					// Only packets whose first byte is 0x20 are handled, and they end with return.
					// The second byte selects a register (1), consent (2) or delete (3) reply, as
					// the broadcasts show, and the third byte is the result.
					if (data[0] == 0x20) {

						if (data[1] == 0x01) {
							if (data[2] == 0x01) {
								// This local index, taken from the fourth byte, shadows the
								// userIndex field, which stays unchanged.
								int userIndex = data[3] & 0x00ff;
								if ((data[2] & 0x00ff) == 0x01 && userIndex >= 0) {
									Log.d("UserIndex", "UserIndex => "
											+ userIndex);
									log.debug(TAG + " UserIndex => " + userIndex);
									Log.d("ConsentCode == ",
											" onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode == "
													+ "****");
									log.debug(TAG
											+ " onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode == "
											+ "****");
									// Writes consent for the new index using the code stored at
									// registration, without waiting for another intent.
									scaleCommonBLE.writeUcpConsentCode(
											getApplicationContext(), TAG,
											mBluetoothGatt, UserControlPoint,
											userIndex, consentcode);
									broadcastUpdateForUcpRegister(
											RECEIVED_UcpRegisterUserResponse,
											consentcode, userIndex);
								} else {
									log.debug(TAG
											+ " onCharacteristicChanged UserControlPoint data[2] = 0x01 else : responseValue == "
											+ (data[2] & 0x00ff)
											+ ", userIndex == " + userIndex);
								}
							} else {
								log.debug(TAG
										+ " onCharacteristicChanged UserControlPoint data[2] != 0x01 else : responseValue == "
										+ (data[2] & 0x00ff) + ", userIndex == "
										+ -1);
							}
						} else if (data[1] == 0x02) {
							HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+ TAG,	"UserControlPoint data[1] = 0x02 receivedMeasurements:" + ((receivedMeasurements != null) ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", isCalledFromDeleteUser:" + isCalledFromDeleteUser,0,true);
							// A consent reply flushes the measurements collected in background
							// mode. The mode then becomes OTHER, so later measurements are
							// broadcast as they complete.
							if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
								broadcastUpdateReceivedMeasurement(RECEIVED_Measurement,receivedMeasurements);
							}
							
							scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
							
							// In the delete path the consent reply is consumed here, and the
							// delete result later arrives as the 0x03 reply.
							if (isCalledFromDeleteUser) {
								isCalledFromDeleteUser = false;
								scaleCommonBLE.writeUcpDeleteUser(
										getApplicationContext(), TAG,
										mBluetoothGatt, UserControlPoint);
							} else
							{
								// The UserIndex sent here is the field set by the last intent, not
								// a value from the packet.
								broadcastUpdate(RECEIVED_UcpConsentCodeResponse,(data[2] & 0x00ff), userIndex);
							}
						} else if (data[1] == 0x03) {
							broadcastUpdate(RECEIVED_UcpDeleteUserResponse,(data[2] & 0x00ff));
						}
						return;
					}
				} else if (UuidChar
						.equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement)
						|| UuidChar
								.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
					// The response byte is read unsigned and passed on as ResponseValue.
					int responseValue = data[0] & 0x00ff;		

					HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+ TAG,"TakeMeasurement receivedMeasurements:"+ ((receivedMeasurements != null) ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:"+ scaleDataTransferMode+ ", responseValue:"+ responseValue,0,true);
					
					if (receivedMeasurements != null&& receivedMeasurements.size() > 0) 					
					{
						broadcastUpdateReceivedMeasurement(RECEIVED_Measurement,receivedMeasurements);
					}				
					
					scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
					broadcastUpdate(RECEIVED_TakeMeasurementResponse,responseValue);					

				} else if (UuidChar
						.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {

					// A weight notification starts a new pending measurement stamped with the
					// phone's clock; it replaces any earlier weight that never got a
					// body-composition part.
					Date currentTimeStamp = new Date(System.currentTimeMillis());
					tmpMeasurement = new ReceivedMeasurementPackage();
					tmpMeasurement.receivedTimeStamp = currentTimeStamp;
					tmpMeasurement.weightMeasurementData = data;
				} else if (UuidChar
						.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) 
				{
					HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+ TAG,
							"BodyCompositionMeasurement receivedMeasurements:"+ ((receivedMeasurements != null) ? receivedMeasurements.size(): "is null")+ ", scaleDataTransferMode:"+ scaleDataTransferMode+ ((tmpMeasurement == null) ? ", tmpMeasurement: is null": ""),0,true);
					
					if (tmpMeasurement == null)
						return;
					
					// The body-composition part completes the pending measurement, which is then
					// appended to the list.
					tmpMeasurement.bodyCompositionData = data;
					if (receivedMeasurements == null)
						receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
					receivedMeasurements.add(tmpMeasurement);
					
					// In background mode measurements only accumulate until a take-measurement or
					// consent reply flushes them.
					if (scaleDataTransferMode == BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER
							.getMode())
					{
						broadcastUpdateReceivedMeasurement(RECEIVED_Measurement,receivedMeasurements);
					}
				}
				else
				{
					addLog("   INFO: Unknown characteristic");
				}

			} catch (Exception e)

			{
				addLog("EXCEPTION: in receiveCharacteristicChanged => "
						+ e.getMessage());
			}
		}
	};

	/**
	 * Formats each byte as two upper-case hex digits followed by a space, so {0x05, (byte)0xFF}
	 * gives "05 FF "; an empty array gives an empty string.
	 */
	private String byteArrayToString(byte[] ba) {
		StringBuilder hex = new StringBuilder(ba.length);
		for (byte b : ba)
			hex.append(String.format("%02X ", b));
		return hex.toString();
	}

	/**
	 * Writes to both the slf4j file logger and logcat.
	 */
	private void addLog(final String string) {
		log.debug(TAG + " => " + string);
		Log.d(TAG + " => ", TAG + " " + string);
	}

	/**
	 * setPackage limits delivery to receivers inside this app's package; every broadcast helper
	 * below does the same.
	 */
	private void broadcastUpdate(final String action)

	{
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Serialises the whole list with Gson into the Measurements extra.
	 */
	private void broadcastUpdateReceivedMeasurement(final String action,
			final ArrayList<ReceivedMeasurementPackage> weightScaleMeasurement) {

		final Intent intent = new Intent(action);
		String jsonString= new Gson().toJson(weightScaleMeasurement);
		intent.putExtra("Measurements", jsonString);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastUpdateConnected(final String action,
			String macAddress, String name)

	{
		final Intent intent = new Intent(action);
		intent.putExtra("MACAddress", macAddress);
		intent.putExtra("DeviceName", name);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * The result byte goes in ResponseValue; the three-argument overload below also adds
	 * UserIndex.
	 */
	private void broadcastUpdate(final String action,
			final int ucpConsentCodeResponseValue) {
		final Intent intent = new Intent(action);
		intent.putExtra("ResponseValue", ucpConsentCodeResponseValue);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action,
			final int ucpConsentCodeResponseValue, final int userIndex) {
		final Intent intent = new Intent(action);
		intent.putExtra("ResponseValue", ucpConsentCodeResponseValue);
		intent.putExtra("UserIndex", userIndex);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Sends at most one broadcast until isScaleListBroadcast is cleared before the next read;
	 * later calls only set the flag again. The first int goes in the ResponseValue extra and the
	 * count in the UserIndex extra.
	 */
	private void broadcastUpdateForUserList(final String action,
			final int userIndex, final int totalUser, final String userListFor) {
		log.debug(TAG + "is isScaleListBroadcast : " + isScaleListBroadcast);
		if (!isScaleListBroadcast) {
			final Intent intent = new Intent(action);
			intent.putExtra("ResponseValue", userIndex);
			intent.putExtra("UserIndex", totalUser);
			intent.putExtra("userListFor", userListFor);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		isScaleListBroadcast = true;
	}

	/**
	 * The consent code travels in ConsentCode, with the newly assigned index in UserIndex.
	 */
	private void broadcastUpdateForUcpRegister(final String action,
			final int ucpRegisterResponseValue, final int userIndex) {
		final Intent intent = new Intent(action);
		intent.putExtra("ConsentCode", ucpRegisterResponseValue);
		intent.putExtra("UserIndex", userIndex);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastUpdateAfterDeviceFound(final String action,
			String macAddress, String deviceName, int rssi)

	{
		final Intent intent = new Intent(action);
		intent.putExtra("MACAddress", macAddress);
		intent.putExtra("DeviceName", deviceName);
		intent.putExtra("RSSI", rssi);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Removes the bond by calling BluetoothDevice's non-public removeBond through reflection, then
	 * disconnects, resets the cached values and announces RECEIVED_BleDisconnected. Scanning and
	 * the service stop whether or not a connection existed. Any reflection failure is logged and
	 * the disconnect still goes ahead.
	 */
	public void disconnectDevice() {
		log.debug(TAG + " disconnectDevice called : mBluetoothGatt => "
				+ mBluetoothGatt);

		try {
			if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
				mBluetoothGatt.getDevice().getName();

				try {
					Method m = mBluetoothGatt.getDevice().getClass()
							.getMethod("removeBond", (Class[]) null);
					m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);

				} catch (NoSuchMethodException e) {
					Log.e(TAG, "disconnectDevice:1", e);
					log.error(TAG + " : NoSuchMethodException => "
							+ e.getMessage().toString());
				} catch (IllegalAccessException e) {
					Log.e(TAG, "disconnectDevice:2", e);
					log.error(TAG + " : IllegalAccessException => "
							+ e.getMessage().toString());
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "disconnectDevice:3", e);
					log.error(TAG + " : IllegalArgumentException => "
							+ e.getMessage().toString());
				} catch (InvocationTargetException e) {
					Log.e(TAG, "disconnectDevice:4", e);
					log.error(TAG + " : InvocationTargetException => "
							+ e.getMessage().toString());
				}

				mBluetoothGatt.disconnect();

				// These defaults (activity level 3, gender 0, height 170, increment 0) replace the
				// -1 start values.
				receivedActivityLevel = 3;
				receivedDateOfBirth = null;
				receivedGender = 0;
				receivedHeight = 170;
				receivedUserList = null;
				receivedDatabaseChangedIncrement = 0L;
				receivedScaleSetting = null;
				receivedSoftwareRevisionString = null;
				receivedReferWeightBf = null;
				receivedFirmwareRevisionString = null;
				receivedMeasurements = null;

				// Set to null without close; the disconnect callback, if one arrives, closes its
				// own gatt.
				mBluetoothGatt = null;
				broadcastUpdate(RECEIVED_BleDisconnected);
			}

			stopScanningDevices();
			stopSelf();

		} catch (Exception e) {

			Log.e(TAG, "disconnectDevice:5", e);

			log.error(TAG + e.getMessage());
		}
	}

	/**
	 * Unregisters the bond receiver if it is registered, and cancels the scan cycle and pending
	 * setup posts so that no timer or handler touches the service after it ends.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiverBondStateChangeReceiver();
		stopScanningDevices();
		
		stopForeground(true);
		stopSelf();
		super.onDestroy();
	}

	/**
	 * Tracks registration of bondStateChangeReceiver, which
	 * unregisterReceiverBondStateChangeReceiver needs.
	 */
	private boolean isBondStateChangeReceiverRegister = false;
	/**
	 * Connect failures since the last successful connection; onConnectionStateChange compares it
	 * with 6.
	 */
	int flagForReConnect = 0;
	/**
	 * Set by DeleteUser, then read and cleared by the consent-reply handler.
	 */
	private boolean isCalledFromDeleteUser = false;

	/**
	 * Takes the first name found, in order: the scan record, the system's device name, then a
	 * complete-local-name advertisement record. It never returns null, since a missing name or any
	 * exception gives an empty string, and the result is trimmed.
	 */
	private String getDeviceName(ScanResult result, List<AdvertisementRecord> adRecords) {
		String deviceName = null;
		try {
			if (result != null) {
				deviceName = result.getScanRecord().getDeviceName();
				if (deviceName == null)
					deviceName = result.getDevice().getName();
			}
			// fall back to the complete local name from the advertisement
			if (deviceName == null) {
				for (AdvertisementRecord arRecord : adRecords) {
					if (arRecord.getType() == AdvertisementRecord.TYPE_NAME) {
						deviceName = AdvertisementRecord.getName(arRecord);
						break;
					}
				}
			}
		} catch (Exception e) {
			log.error(TAG, e.getMessage());
			deviceName = "";
		}
		return (deviceName != null ? deviceName : "").trim();
	}
	
	/**
	 * getService gives bound clients this running instance, for the public methods such as
	 * forceConnect and for the instance fields.
	 */
	public class LocalBinder extends Binder {
		public BF600ScaleService getService() {
			return BF600ScaleService.this;
		}
	}

	/**
	 * Gathers every action a client may want, including the platform bond-state action, so a
	 * single registerReceiver call covers them all.
	 */
	public static IntentFilter scaleIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(GATT_CONNECTED);
		intentFilter.addAction(GATT_CONNECTING);
		intentFilter.addAction(GATT_DISCONNECTED);
		intentFilter.addAction(GATT_SERVICE_DISCOVERED);
		intentFilter.addAction(GATT_CHARACTERISTIC_WRITE);
		intentFilter.addAction(GATT_CHARACTERISTIC_READ);
		intentFilter.addAction(GATT_CHARACTERISTIC_CHANGED);
		intentFilter.addAction(GATT_DESCRIPTOR_WRITE);
		intentFilter.addAction(GATT_DESCRIPTOR_READ);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		intentFilter.addAction(RECEIVED_BleConnected);
		intentFilter.addAction(RECEIVED_BleDisconnected);
		intentFilter.addAction(RECEIVED_BleBF600Found);
		intentFilter.addAction(RECEIVED_AllowedToWriteDateTime);
		intentFilter.addAction(RECEIVED_UcpRegisterUserResponse);
		intentFilter.addAction(RECEIVED_UcpConsentCodeResponse);
		intentFilter.addAction(RECEIVED_UcpDeleteUserResponse);
		intentFilter.addAction(RECEIVED_TakeMeasurementResponse);
		intentFilter.addAction(RECEIVED_WeightScaleFeature);
		intentFilter.addAction(RECEIVED_BodyCompositionFeature);
		intentFilter.addAction(RECEIVED_DatabaseChangedIncrement);
		intentFilter.addAction(RECEIVED_DateOfBirth);
		intentFilter.addAction(RECEIVED_Gender);
		intentFilter.addAction(RECEIVED_Height);
		intentFilter.addAction(RECEIVED_UserIndex);
		intentFilter.addAction(RECEIVED_ActivityLevel);
		intentFilter.addAction(RECEIVED_Initials);
		intentFilter.addAction(RECEIVED_TargetWeight);
		intentFilter.addAction(RECEIVED_ScaleSetting);
		intentFilter.addAction(RECEIVED_UserList);
		intentFilter.addAction(RECEIVED_ReferWeightBf);
		intentFilter.addAction(RECEIVED_CurrentTime);
		intentFilter.addAction(RECEIVED_BatteryLevel);
		intentFilter.addAction(RECEIVED_HardwareRevisionString);
		intentFilter.addAction(RECEIVED_FirmwareRevisionString);
		intentFilter.addAction(RECEIVED_SoftwareRevisionString);
		intentFilter.addAction(RECEIVED_DeviceInformation);
		intentFilter.addAction(RECEIVED_Measurement);
		intentFilter.addAction(RECEIVED_DataUpdated);

		intentFilter.addAction(GATT_CONNECTION_FAILED_BF600);
		return intentFilter;

	}
	/**
	 * Reads the bond state from the connected device rather than from the intent, so a bond change
	 * on any device leads to a check of this one. On BOND_BONDED it rediscovers services, which
	 * resumes the setup in onServicesDiscovered, and unregisters itself.
	 */
	BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(mBluetoothGatt==null || mBluetoothGatt.getDevice()==null)
				return;

			deviceBondState=mBluetoothGatt.getDevice().getBondState();
			
			switch (deviceBondState)
			{
				case BluetoothDevice.BOND_BONDED:
				addLog(TAG+"Device Bonded");
				mBluetoothGatt.discoverServices();
				unregisterReceiverBondStateChangeReceiver();
				break;
				
				case BluetoothDevice.BOND_BONDING:
				addLog(TAG+"Bonding Device");
				break;
				
				case BluetoothDevice.BOND_NONE:
				log.info(TAG+" : BF600 : bondStateChangeReceiver : BOND_NONE");
				break;
				
				default:
				break;
			}
			
		}
	};

	/**
	 * Stops the LE scan and marks the cycle as off without touching the timer, so the next tick
	 * can start scanning again. With Bluetooth off, mIsScanning keeps its previous value.
	 */
	public void stopScanningDevice()
	{
		 try
	        {
			currentScanningMode = false;
			log.debug(TAG + " : stopScanningDevice");
			if (mBluetoothAdapter != null
					&& mBluetoothAdapter.isEnabled()) {

				if (mBluetoothLeScanner == null) {
					mBluetoothLeScanner = mBluetoothAdapter
							.getBluetoothLeScanner();
				}
				Log.d(TAG, "BF600ScaleService : Before calling stopScan ");
				mBluetoothLeScanner.stopScan(mScanCallback);
				log.debug(TAG + " Ble scanning stopped.");
				mIsScanning = false;
			}
	      }
	        catch(Exception e)
	        {	    
	        	if(log!=null)
	        	 log.error(TAG + " stopScanningDevice - error:" + e.getMessage());
	        }
	}

	/**
	 * Starts an unfiltered scan with the low-latency settings unless one is already running, and
	 * marks the cycle as on even when the adapter is off or missing.
	 */
	public void startScanningDevice() {
		currentScanningMode = true;
		log.debug(TAG + " : startScanningDevice : mIsScanning => " + mIsScanning + " isConnected => " + isConnected);
		if (!mIsScanning) {

			// Start scan device
			if (mBluetoothAdapter != null	&& mBluetoothAdapter.isEnabled()) 
			{
				if (mBluetoothLeScanner == null) {
					mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
				}
				Log.d(TAG, "BF600ScaleService : Before calling startScan => ");
				mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(),
						mScanSettings, mScanCallback);
				
				mIsScanning = true;
				log.debug(TAG + " Ble scanning started.");
				
			}
		}
	}

	/**
	 * Enables local delivery of the characteristic's updates, then writes the standard client
	 * characteristic configuration descriptor on the scale. Indications are used for the two
	 * measurement characteristics and the control point, notifications for the change increment,
	 * user list, take-measurement and current time. Returns whether the write was queued; a
	 * missing adapter or connection, or any exception, including one from a null characteristic or
	 * descriptor, gives false.
	 */
	public boolean setDescriptor(BluetoothGattCharacteristic characteristic) 
	{
		try 
		{
			if (mBluetoothAdapter == null || mBluetoothGatt == null)
				return false;

			mBluetoothGatt.setCharacteristicNotification(characteristic,true);

			UUID uuidData = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuidData);
	
			if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)
					|| characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)
					|| characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) 
			{
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			} 
			else if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)
					|| characteristic.getUuid() .toString() .equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList)
					|| characteristic.getUuid() .toString().equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement)
					|| characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) 
			{
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}

			if (mBluetoothGatt.writeDescriptor(descriptor))
				return true;
			else
				return false;
		} 
		catch (Exception e)
		{
			log.error(TAG + " " + e.getMessage());
		}
		return false;
	}

	/**
	 * Builds the periodic task and stores it in timerTask so that cancelTask can stop it. Each
	 * tick flips the scan: if the cycle was off it stops the scan and, when nothing is connected,
	 * starts it again; if the cycle was on it stops the scan. With a 6 s period this gives about 6
	 * s of scanning followed by 6 s idle. Every tick clears isTimerCalledOnce, so the next
	 * startScanningDevices call reschedules from scratch.
	 */
	private TimerTask initializeTimerTask() {
		return timerTask = new TimerTask() {

            @Override
            public void run() {
                try {
                   
                   if(!currentScanningMode){
					   
					   stopScanningDevice();
				   log.debug(TAG + " Before Calling startScanningDevice(): isConnected => "
							+ isConnected);

					if (!isConnected) {
						startScanningDevice();

					}
				   }else{
					
					stopScanningDevice();
				   }
				  
                } catch (Exception e) {

                    log.error(TAG, "startScanningDevices" + e.getMessage());

                }

                isTimerCalledOnce = false;

            }

        };
    }

    /**
     * Schedules the scan cycle with the first tick after 2 s and then one every 6 s. When the
     * cycle is idle and nothing is connected the flag is cleared first, so such a call always
     * restarts the cycle. Otherwise a pending timer makes the call a no-op; when a new cycle is
     * scheduled, any old task and timer are cancelled first so only one runs.
     */
    public void startScanningDevices() {

        try {
            log.debug(TAG + " before startScanningDevices => scale_scanning isTimerCalledOnce  : " + isTimerCalledOnce);
            if (!currentScanningMode && !isConnected && isTimerCalledOnce) {
                isTimerCalledOnce = false;
            }
            log.debug(TAG + " startScanningDevices => scale_scanning isTimerCalledOnce  : " + isTimerCalledOnce);
            if (!isTimerCalledOnce) {
                cancelTask();
                cancelTimer();
                isTimerCalledOnce = true;
                if (timer == null)
                    timer = new Timer();

                timer.scheduleAtFixedRate(initializeTimerTask(), 2000, 6000);

            }
        } catch (Exception e)

        {

            if (log != null)
                log.error(TAG + " startScanningDevices - error:" + android.util.Log.getStackTraceString(e), e);
        }
    }

    /**
     * Cancels the task and clears isTimerCalledOnce so a new cycle can be scheduled.
     */
    private void cancelTask() {

        if (timerTask != null) {

            timerTask.cancel();
            timerTask = null;

        }

        isTimerCalledOnce = false;
    }

    /**
     * cancel ends the Timer's thread and purge drops its cancelled tasks. A cancelled Timer cannot
     * schedule again, so it is set to null, and startScanningDevices creates a new one.
     */
    private void cancelTimer() {

        if (timer != null) {

            timer.cancel();

            timer.purge();

            timer = null;

        }
    }

    /**
     * Full stop: cancels the cycle, removes pending setup and rescan posts, then stops the current
     * scan.
     */
    public void stopScanningDevices() 
    {
    	cancelTask();
        cancelTimer();
        removeHandlers();
        
        try 
        {
        	Log.d(TAG,"Inside StopScanningDevices");
            stopScanningDevice();
        } 
        catch (Exception e)
        {
            log.error(TAG, "stopScanningDevices" + e.getMessage());
        }
    }
    
    /**
     * Passing null removes every pending callback and message from each handler.
     */
    public void removeHandlers()
    { 
    	mHandler1.removeCallbacksAndMessages(null);
    	mHandler2.removeCallbacksAndMessages(null);
    	mHandler3.removeCallbacksAndMessages(null);
    	mHandler4.removeCallbacksAndMessages(null);
    	mHandler5.removeCallbacksAndMessages(null);
    	mHandler6.removeCallbacksAndMessages(null);
    	mHandler7.removeCallbacksAndMessages(null);
    	mHandler8.removeCallbacksAndMessages(null);
    }

	@Override
	public IBinder onBind(Intent intent) {
		return iLocalBinder;
	}

	public class MyBinder extends Binder{
		BF600ScaleService getService(){
			return BF600ScaleService.this;
		}
	}
	
}
