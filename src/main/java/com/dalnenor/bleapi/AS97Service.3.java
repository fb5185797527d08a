package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS97Service extends Service {

	/**
	 * Static, so the gatt handle and connection flag are shared by every instance and readable
	 * from other classes.
	 */
	public static BluetoothGatt mBluetoothGatt = null;
	public static boolean AnalogWatchConnected = false;
	private BluetoothDevice connectionBluetoothDevice;
	private final static String TAG;
	private final Logger log = LoggerFactory.getLogger("api_log");
	SharedPreferences sharedPrefNotificationSets ;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences sharedPreferencesForAlarm = null;

	private int weight;
	private int targetSteps;
	private int stepDistance;
	private int sleepGoalHour;
	private int sleepGoalMinutes;
	private int AS97_notification_calls;
	private int AS97_notification_messages;
	private int AS97_notification_textmessages;
	private ArrayList<Short> arrayMinutesBlock;

	public static boolean shouldNotifyOnBondNone=false;
	NotificationCallReceiver notificationCallReceiver;
	private NotificationSmsReceiver notificationSmsReceiver;
	private OtherNotificationReceiver mOtherReceiver;

	// Ble Scan variable
	private BluetoothLeScanner mBluetoothLeScanner = null;
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Both start as failed. Each one clears only after its descriptor write succeeds following
	 * bonding.
	 */
	boolean isDescriptor2Failed=true,isDescriptor3Failed=true;

	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBluetoothAdapter;
	private ScanCallback mScanCallback = null;
	BluetoothGattCharacteristic AS97notifyCharacteritic = null;
	BluetoothGattCharacteristic AS97notify1Characteristic = null;
	private ScanSettings mScanSettings = null;
	private boolean isDeviceConnected = false;

	private static BleBondNoneCallback bleBondNoneCall;

	@Override
	public void onCreate() {
		super.onCreate();

		sharedPreferences = this.getSharedPreferences("ConnectionPreferences",
				Context.MODE_PRIVATE);
		sharedPreferencesForAlarm = getSharedPreferences("isDeviceAS87",
				Context.MODE_PRIVATE);
		sharedPrefNotificationSets=getSharedPreferences("SharedNotificationSets",Context.MODE_PRIVATE);
		arrayMinutesBlock = new ArrayList<>();

		mHandler = new Handler();
		final BluetoothManager bluetoothManager = (BluetoothManager)getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		notificationCallReceiver = new NotificationCallReceiver();
		notificationSmsReceiver = new NotificationSmsReceiver();
		mOtherReceiver=new OtherNotificationReceiver();

		IntentFilter call_intent_filter = new IntentFilter(
				"com.solviria.notification.call");

		IntentFilter sms_intent_filter = new IntentFilter(
				"com.solviria.notification.message");
		// Priority only orders delivery of ordered broadcasts. This value puts the SMS receiver
		// ahead of lower-priority receivers for that action.
		sms_intent_filter.setPriority(2147483160);

		IntentFilter social_intent_filter = new IntentFilter(
				"com.solviria.notification.social");

		handler1 = new Handler();
		handler2 = new Handler();
		handler3 = new Handler();
		handler4 = new Handler();
		handler5 = new Handler();
		handler6 = new Handler();
		handler7 = new Handler();
		handler8 = new Handler();
		handler9 = new Handler();

		IntentFilter intentFilter = new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		if(mBluetoothAdapter != null) {
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			ScanSettings.Builder builder = new ScanSettings.Builder();
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
			mScanSettings = builder.build();
		}

		bluetoothReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction().toString();
				if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					Log.d(TAG,"BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");

					log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED");
					try {
						// Bond changes are ignored until a device is held whose name is non-null
						// and non-empty.
						if(connectionBluetoothDevice != null && connectionBluetoothDevice.getName() != null && !connectionBluetoothDevice.getName().equalsIgnoreCase("")) {
							Log.d(TAG,"BluetoothReceiver : connectionBluetoothDevice.getBondState() => "+ connectionBluetoothDevice.getBondState());
							log.debug(TAG + " BluetoothReceiver => connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
							if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {

								// Bonding succeeded, so the armed flag is cleared. A later
								// BOND_NONE then raises no passkey alert.
								shouldNotifyOnBondNone =false;
								log.info(TAG+" : AS97 : bluetoothReceiver : BOND_BONDED : ");
								// The two descriptor writes are staggered by 1000 ms and 2000 ms
								// because Android GATT handles one outstanding operation at a
								// time. Running them together would make the second write fail. If
								// either write fails, the device is disconnected.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (setDescriptor(AS97notifyCharacteritic)) {
											isDescriptor2Failed = false;
											log.debug(TAG + " AS97Characteristic : AS97notifyCharacteritic : Set Descriptor OK!");
											Log.d(TAG, "AS97notifyCharacteritic : Set Descriptor OK!\n");

										} else {
											isDescriptor2Failed = true;
											log.debug(TAG + " AS97Characteristic : DisconnectDevice : AS97notifyCharacteritic : Set Descriptor FAIL!");
											disconnectDevice();
											Log.d(TAG,"AS97notifyCharacteritic : Set Descriptor FAIL!\n");
											log.debug(TAG + " AS97Characteristic : AS97notifyCharacteritic : Set Descriptor FAIL!");

										}
									}
								},1000);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (setDescriptor(AS97notify1Characteristic)){
											isDescriptor3Failed = false;
											log.debug(TAG + " AS97Characteristic : AS97notify1Characteristic : Set Descriptor OK!");
											Log.d(TAG, "AS97notify1Characteristic : Set Descriptor OK!\n");
										} else {
											isDescriptor3Failed = true;
											log.debug(TAG + " AS97Characteristic : DisconnectDevice : AS97notify1Characteristic : Set Descriptor FAIL!");
											disconnectDevice();
											Log.d(TAG,"AS97notify1Characteristic : descriptorSetFailed => "+ isDescriptor3Failed);
											log.debug(TAG + " AS97Characteristic : AS97notify1Characteristic : Set Descriptor FAIL!");
										}
									}
								},2000);

							} else if(connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE){
								log.info(TAG+" : AS97 : bondStateChangeReceiver : BOND_NONE : ");
								checkAndShowPasskeyAlert("bondStateChangeReceiver");
								disconnectDevice();
							}
						}

					} catch (Exception e) {
						log.error(TAG + " onReceive : " + e.getMessage());
					}
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action)) {
					// A missing extra yields ERROR, which matches no state below.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,	BluetoothAdapter.ERROR);
					log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_STATE_CHANGED - state:" + state);

					// With the adapter off, the connection is gone and no pending bond alert
					// should fire.
					if(state==BluetoothAdapter.STATE_OFF){
						isDeviceConnected=false;
						shouldNotifyOnBondNone=false;
					}
				}
			}
		};

		// Bond and adapter state changes are system broadcasts, so this receiver is registered
		// without an export flag on every API level.
		getApplicationContext().registerReceiver(bluetoothReceiver,intentFilter);

		// From API 33 the export flag is accepted. RECEIVER_NOT_EXPORTED limits these custom
		// actions to broadcasts sent from inside this app.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(mOtherReceiver, social_intent_filter,Context.RECEIVER_NOT_EXPORTED);
			getApplicationContext().registerReceiver(notificationCallReceiver,call_intent_filter,Context.RECEIVER_NOT_EXPORTED);
			getApplicationContext().registerReceiver(notificationSmsReceiver,sms_intent_filter,Context.RECEIVER_NOT_EXPORTED);
		}else {
			getApplicationContext().registerReceiver(mOtherReceiver, social_intent_filter);
			getApplicationContext().registerReceiver(notificationCallReceiver,call_intent_filter);
			getApplicationContext().registerReceiver(notificationSmsReceiver,sms_intent_filter);
		}

	}

	private void checkAndShowPasskeyAlert(String caller) {
		BluetoothDevice device=null;
		if(mBluetoothGatt!=null)
			device=mBluetoothGatt.getDevice();
		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG+" : "+caller+" : checkAndShowPasskeyAlert ", "shouldNotifyOnBondNone:"+shouldNotifyOnBondNone + (device!=null?", device:"+device.getName():", bleDevice is null") + (bleBondNoneCall!=null?"":", bleBondNoneCall is null"), 1, true);
		// This flag is a one-shot. It is cleared before the device checks, so the alert fires at
		// most once per arming, even when the device is null and nothing is shown.
		if(!shouldNotifyOnBondNone){
			return;
		} else {
			shouldNotifyOnBondNone=false;
		}

		if(device == null || device.getName() == null){
			return;
		}

		if(bleBondNoneCall != null){
			bleBondNoneCall.alertOnReceivingBondNone("AS95");
		}

		BleUtilities.alertOnBondNone(this, device, log);
	}

	Handler handler1;
	Handler handler2;
	Handler handler3;
	Handler handler4;
	Handler handler5;
	Handler handler6;
	Handler handler7;
	Handler handler8;
	Handler handler9;

	// =====================================================================================================
	// start scan
	// =====================================================================================================
	public void start() {
		scanLeDevice(true);
	}

	// =====================================================================================================
	// stop scan
	// =====================================================================================================
	public void stop() {
		scanLeDevice(false);
	}

	// =====================================================================================================
	// Scan Device
	// =====================================================================================================
	private void scanLeDevice(final boolean enable) {
		// A scan starts only when the adapter is enabled and no scan is running, so a repeated
		// start() issues no second startScan. The empty filter list means every advertiser is
		// reported.
		if(mBluetoothAdapter!=null && enable && !mScanning && mBluetoothAdapter.isEnabled()) {
			if(mBluetoothLeScanner==null) {
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			}
			mBluetoothLeScanner.startScan(new ArrayList<> (), mScanSettings, mScanCallback);
			log.debug(TAG + " Ble scanning started.");
			mScanning = true;
		}else if(mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()) {
			if(mBluetoothLeScanner==null) {
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			}
			mBluetoothLeScanner.stopScan(mScanCallback);
			log.debug(TAG + " Ble scanning stopped.");
			mScanning = false;
		}
	}

	private void CheckConnectionStatus() {
		Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_connection_status");
		intent.putExtra("Connection_Status", AnalogWatchConnected);
		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG + " : CheckConnectionStatus : "  , "CheckConnectionStatus",  1,true);
		// The explicit package keeps this status broadcast inside the app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public void disconnectDevice() {
		// Cleared first, so the flag reads false even if a later step throws.
		AnalogWatchConnected = false;
		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG+" : " ,  "DisconnectDevice", 1,true);
		try {
			if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
				mBluetoothGatt.getDevice().getName();

				mBluetoothGatt.disconnect();

				// onCreate keeps the manager only in a local variable, so it is fetched here on
				// first use.
				if (mBluetoothManager == null) {
					mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
				}

				// disconnect() is asynchronous. The shared gatt reference is dropped only if the
				// manager already reports the device as disconnected. Otherwise it stays set.
				int connectionState = mBluetoothManager.getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT);

				if(connectionState==BluetoothProfile.STATE_DISCONNECTED){
					mBluetoothGatt = null;
				}

			}

			// The broadcast and stopSelf() run even when there was no gatt. If anything above
			// throws, both are skipped and only the error is logged.
			sendDisconnectBroadcast();

			this.stopSelf();

		} catch (Exception e) {
			log.error(TAG + " disconnectDevice : " + e.getMessage());
		}

	}

	private BroadcastReceiver bluetoothReceiver;

	// =====================================================================================================
	// Date_Time
	// =====================================================================================================
	public void writeDateTimeOnAS97Data(int TimeFormat, int UnitValue) {

		HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+TAG + " : writeDateTimeOnAS97Data : " , "writeDateTimeOnAS97Data => TimeFormat : " + TimeFormat + " unitValue => " + UnitValue,  1,true);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to send 1–12.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);
		int secs = c.get(Calendar.SECOND);

		// DAY_OF_WEEK returns 1 for Sunday through 7 for Saturday whatever the first day of week
		// is. The frame's weekday - 1 therefore gives 0–6, with Sunday as 0.
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		int weekday = c.get(Calendar.DAY_OF_WEEK);

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		DateFormat date1 = new SimpleDateFormat("Z");
		String localTime = date1.format(currentLocalTime);
		String timeZone = "";
		for (int i_index = 0; i_index < localTime.length(); i_index++) {
			Character c1 = localTime.charAt(i_index);
			if (Character.isDigit(c1)) {
				timeZone = timeZone + c1;
			}
		}
		int timeZoneInt = Integer.parseInt(timeZone);
		if (!localTime.contains("-")) {
			timeZoneInt = timeZoneInt;
		} else {
			timeZoneInt = timeZoneInt << 1;
			timeZoneInt = timeZoneInt >> 1;
		}

		// Bytes 0 and 1 are the same in every frame built here, and byte 2 selects the setting.
		// Byte 3 is 0xFE for these write frames and 0xED for the date-time request. The year goes
		// high byte first, so 0x07E8 is sent as 0x07, 0xE8.
		byte timeByteArr[] = new byte[]{
				(byte) 0xBE,
				(byte) 0x01,
				(byte) 0x01,
				(byte) 0xFE,
				(byte) UnitValue,
				(byte) TimeFormat,
				(byte) 0x00,
				(byte) 0x00,
				(byte) (year >> 8 & 0xFF),
				(byte) year,
				(byte) month,
				(byte) date,
				(byte) (weekday - 1),
				(byte) hour,
				(byte) mins,
				(byte) secs
		};

		// The frame is sent from this copy. The hex log below reads the original array, which
		// holds the same bytes.
		byte sendTimeByteArr[] = new byte[timeByteArr.length];

		for (int byte_index = 0; byte_index < sendTimeByteArr.length; byte_index++) {
			sendTimeByteArr[byte_index] = timeByteArr[byte_index];

		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendTimeByteArr.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", timeByteArr[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : AS97 Service","writeDateTimeOnAS97Data : write => " + stringBuilderPPG,  1,true);


		writeAS97Data(sendTimeByteArr);
	}

	// =====================================================================================================
	// write_Wear_settings
	// =====================================================================================================
	void writeWearSettingsAS97(int WearHandSetting){
		byte WearHandSettingAs97ByteArr[] = new byte[] {
				(byte) 0xBE,
				(byte) 0x01,
				(byte) 0x0B,
				(byte) 0xFE,
				(byte) WearHandSetting
		};

		byte sendWearHandSettingAs97ByteArry[] = new byte[WearHandSettingAs97ByteArr.length];
		for (int byte_index = 0; byte_index < sendWearHandSettingAs97ByteArry.length; byte_index++) {
			sendWearHandSettingAs97ByteArry[byte_index] = WearHandSettingAs97ByteArr[byte_index];
		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendWearHandSettingAs97ByteArry.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", WearHandSettingAs97ByteArr[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : AS97 Service","writeWearSettingsAS97 : write => " + stringBuilderPPG,  1,true);


		writeAS97Data(sendWearHandSettingAs97ByteArry);
	}

	// =====================================================================================================
	// getDateTimeForAS97
	// =====================================================================================================
	void getDateTimeForAS97(){
		byte TimeByteArray[] = new byte[]{
				(byte) 0xBE,
				(byte) 0x01,
				(byte) 0x01,
				(byte) 0xED,
		};

		byte sendTimeByteArray[] = new byte[TimeByteArray.length];
		for (int byte_index = 0; byte_index < sendTimeByteArray.length; byte_index++) {
			sendTimeByteArray[byte_index] = TimeByteArray[byte_index];

		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendTimeByteArray.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", TimeByteArray[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : ","getDateTimeForAS97 : write => " + stringBuilderPPG,  1,true);


		writeAS97Data(sendTimeByteArray);
	}

	// =====================================================================================================
	// Display Setting
	// =====================================================================================================
	public void writeDisplaySettingsAS97(int showSteps, int showCal, int showDist, int showStapppedSteps, int showMin) {

		// Each optional slot holds its own code when the flag is exactly 1 and 0xFF otherwise. Any
		// flag value other than 1 counts as off. The call and message slots read the notification
		// fields, not parameters.
		byte arraySettingData[] = new byte[]{
				(byte) 0xBE,//0
				(byte) 0x01,//1
				(byte) 0x08,//2
				(byte) 0xFE,//3
				(byte) 0x00,//4
				(byte) 0xFF,//5
				(byte) 0x01,//6
				(byte) 0x02,//7
				(byte) (showSteps == 1 ? (byte) 0x03 : (byte) 0xFF),//8
				(byte) (showCal == 1 ? (byte) 0x04 : (byte) 0xFF),//9
				(byte) (showDist == 1 ? (byte) 0x05 : (byte) 0xFF),//10
				(byte) (showStapppedSteps == 1 ? 0x06 : (byte) 0xFF),//11
				(byte) (showMin == 1 ? (byte) 0x07 : (byte) 0xFF),//12
				(byte) 0x08,//13

				(byte) 0x09, //14
				(byte) 0x0A, //15
				(byte) (AS97_notification_calls == 1 ? (byte) 0x0B : (byte) 0xFF), //16 set only when call notifications are enabled
				(byte) 0x0C, //17
				(AS97_notification_messages == 1 ? (byte) 0x0D : (byte) 0xFF),//18
				(AS97_notification_messages == 1 ? (byte) (AS97_notification_textmessages == 0 ? (byte) 0xFF : (byte) 0x1D) : (byte) 0xFF)//19
		};

		byte sendArraySettingData[] = new byte[arraySettingData.length];
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			sendArraySettingData[byte_index] = arraySettingData[byte_index];
		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", arraySettingData[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : ","writeDisplaySettingsAS97 : write => " + stringBuilderPPG,  1,true);

		writeAS97Data(sendArraySettingData);
	}

	// =====================================================================================================
	// User Setting
	// =====================================================================================================
	public void writeUserSettingsAS97(int mHeight, int mSexFlag, int mAge){

		// Height, weight and stepDistance are sent as two bytes high first, and targetSteps as
		// three. For example, 10000 steps is 0x002710 and goes out as 0x00, 0x27, 0x10. Higher
		// bits are dropped: targetSteps above 0xFFFFFF, or the others above 0xFFFF. Weight, steps,
		// distance and sleep goal come from fields, not from the parameters.
		byte arraySettingData[] = new byte[] {
				(byte) 0xBE,//0
				(byte) 0x01,//1
				(byte) 0x03,//2
				(byte) 0xFE,//3
				(byte) ((mHeight >> 8) & 0xFF),//4  height
				(byte) mHeight, //5
				(byte) mAge,        //6 age
				(byte) mSexFlag,    //7
				(byte) ((weight >> 8) & 0xFF), 	//8 weight
				(byte) weight, 		//9
				(byte) ((targetSteps >> 16) & 0xFF),//10
				(byte) ((targetSteps >> 8) & 0xFF), //11
				(byte) targetSteps, //12
				(byte) ((stepDistance >> 8) & 0xFF),//13
				(byte) stepDistance, //14
				(byte) sleepGoalHour,//15//sleep Goal
				(byte) sleepGoalMinutes // 16//sleep Goal
		};

		byte sendArraySettingData[] = new byte[arraySettingData.length];
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			sendArraySettingData[byte_index] = arraySettingData[byte_index];
		}

		StringBuilder stringBuilderPPG = new StringBuilder();
		for (int byte_index = 0; byte_index < sendArraySettingData.length; byte_index++) {
			stringBuilderPPG.append(String.format("%X, ", arraySettingData[byte_index]));
		}
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG + " : ","writeUserSettingsAS97 : write => " + stringBuilderPPG,  1,true);


		// Logs the frame as a hex string before it is written.
		Log.e("HexByteArrayToString",""+ convertHexByteArrayToString(arraySettingData));
		writeAS97Data(sendArraySettingData);

	}
}
