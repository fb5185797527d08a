package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS97Service extends Service { 

	public static String INTENT_AS97_setAutoSleepSetting = "AS97_setAutoSleepSetting";
	public static String INTENT_AS97_setAutoSleep = "AS97_setAutoSleep";
	public static String INTENT_AS97_setAutoSleepReminder = "AS97_setAutoSleepReminder";
	public static String INTENT_AS97_setAutoSleepTime_Start_Hr = "AS97_setAutoSleepTime_Start_Hr";
	public static String INTENT_AS97_setAutoSleepTime_Start_Min = "AS97_setAutoSleepTime_Start_Min";
	public static String INTENT_AS97_setAutoSleepTime_End_Hr = "AS97_setAutoSleepTime_End_Hr";
	public static String INTENT_AS97_setAutoSleepTime_End_Min = "AS97_setAutoSleepTime_End_Min";
	public static String INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr = "AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr";
	public static String INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min = "AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min";

	Handler h = new Handler();

	protected static String AS97OperationType = "";

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger("api_log");
	public static boolean AnalogWatchConnected = false;

	private int weight = 0;
	private int targetSteps = 0;
	private int stepDistance = 0;
	private int sleepGoalHour = 0;
	private int sleepGoalMinutes = 0;
	
	//Notifications
	private int AS97_notification_calls = 0;
	private int AS97_notification_messages = 0;
	private int AS97_notification_textmessages = 0;
	/**
	 * callerName is static, so every instance of the service shares the same caller name.
	 */
	private static char callerName[];

	private int alarm1_day1 = 0;
	private int alarm1_day2 = 0;
	private int alarm1_day3 = 0;
	private int alarm1_day4 = 0;
	private int alarm1_day5 = 0;
	private int alarm1_day6 = 0;
	private int alarm1_day7 = 0;
	private String alarmtime1;
	private String alarmtime2;
	private String alarmtime3;
	private String alarmtime4;
	private String alarmtime5;
	public int alarmNumber = 0;

	int MoveAlarmStatus = 0;
	int StartHour = 0;
	int StartMiniute = 0;
	int EndHour = 0;
	int EndMiniute = 0;
	int ReminderMiniute = 0;


	int flagForReConnect = 0;
	private BluetoothDevice connectionBluetoothDevice;

	private BroadcastReceiver bluetoothReceiver;
	private OtherNotificationReceiver mOtherReceiver;
	NotificationCallReceiver notificationCallReceiver;
	private NotificationSmsReceiver notificationSmsReceiver;

	int getDataForDay = 0;

	private SharedPreferences sharedPreferences = null;

	ArrayList<AS87Measurement> stepMasterArray = new ArrayList<AS87Measurement>();

	private int checksumCount = 0;

	/**
	 * Covers adapter on/off and bonding changes as well as this service's own action strings.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_request_open_alarm_settings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_connection_status");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_settime");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_gettime");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setcurrenttimezone");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setMoveAlarm");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_connection_success");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_requestforActivityData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_requestforCurrentDayActivityData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setDisplaySettings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setWearingSettings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setUserSettings");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_disconnect_device");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_setAutoSleep");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_getAlarm");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_getPulseData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.as97_deleteHeartRateHistoryData");
		intentFilter.addAction("com.dalnenor.bleapi.AS97Service.AS97_setAlarmSettings");
		intentFilter.addAction("GATT_CONNECTION_FAILED_AS97");

		return intentFilter;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receivers are unregistered from the application context, so they must have been
		// registered there. unregisterReceiver throws IllegalArgumentException for a receiver that
		// is not registered.
		getApplicationContext().unregisterReceiver(bluetoothReceiver);
		getApplicationContext().unregisterReceiver(notificationCallReceiver);
		getApplicationContext().unregisterReceiver(notificationSmsReceiver);
		getApplicationContext().unregisterReceiver(mOtherReceiver);
	}
	
	public static boolean isInputValid(String regexStr,String inputStr)    {
		// matches() requires the whole input to match the pattern, not just part of it. The
		// pattern is compiled again on every call.
		return Pattern.compile(regexStr).matcher(inputStr).matches();  
	}
	
	private String getDefaultLocale() {
		String language = "";
		try {
			//First get country and language from android system config
			Resources res = Resources.getSystem();
			Configuration conf = res.getConfiguration();
			Locale currentLocale = conf.locale;
			language = currentLocale.getLanguage();
			String country = currentLocale.getCountry();
		} catch (Exception e) {
			log.error(TAG, e);
			// Returns an empty language code if reading the locale fails.
			language = "";
		}
		return language;
	}
	
	private void broadcastSetTimeZone(){
		Intent intent = new Intent("com.dalnenor.bleapi.AS97Service.AS97_setcurrenttimezone");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(this.getPackageName());
		sendBroadcast(intent);
	}

	public void sendCallNotificationUpperLineDevice() {

		// Frame layout: 5 header bytes, caller-name bytes 5-14, then 0xFF filler up to the 20th
		// byte.
		byte[] senddata = new byte[20];
		senddata[0] = (byte)0xBE;
		senddata[1] = (byte)0x06;
		senddata[2] = (byte)0x01;
		senddata[3] = (byte)0xFE;
		senddata[4] = (byte)0x0A;


		int counter = 0;
		// Copies the first 10 characters of callerName; shorter or null names are padded with
		// 0xFF. Each char is cast to byte, so only its low 8 bits reach the device.
		for (int i = 5; i < 15; i++) {
			if(callerName!=null && counter<callerName.length)
			{
				senddata[i] = (byte) callerName[counter];
				counter++;
			}
			else
			{
				senddata[i] = (byte) 0xFF;
			}

		}

		senddata[15] = (byte)0xFF;
		senddata[16] = (byte)0xFF;
		senddata[17] = (byte)0xFF;
		senddata[18] = (byte)0xFF;
		senddata[19] = (byte)0xFF;


		// writeData is a byte-for-byte copy of senddata, so the logged bytes are exactly the bytes
		// written.
		byte[] writeData =  new byte[20];
		for(int i =0;i<writeData.length;i++)
		{
			writeData[i]=senddata[i];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < writeData.length; i++) {
			// %X on a negative byte prints its unsigned form, so 0xBE logs as "BE" rather than a
			// negative number.
			sb.append(String.format("%X, ", writeData[i]));
		}
		
		Log.d(TAG, " sendCallNotifications => Data to write => " + sb);
		log.debug(TAG + " sendCallNotifications =>" + " Data to write => " + sb);

		writeAS97Data(writeData);
	}


	/**
	 * Splits a minute count into a 24-hour clock string; whole days are dropped. Example: 1530
	 * minutes is 25h30, shown as "01:30", or "1:30" without appendLeadingZero.
	 */
	public static String convertMinutesIntoTime(int minutes, boolean appendLeadingZero)
	{
		int hour = minutes / 60;
		int minute = minutes % 60;

		// Only hours above 23 are reduced. A negative minute count passes through unchanged.
		while(hour > 23)
		{
			hour -= 24;
		}

		String hourString = String.valueOf(hour);
		String minuteString = String.valueOf(minute);
		if(hourString.length() != 2 && appendLeadingZero)
			hourString = "0" + hourString;
		// Minutes are always padded to two digits, whatever appendLeadingZero says.
		if(minuteString.length() != 2)
			minuteString = "0" + minuteString;

		return hourString + ":" + minuteString;
	}

	public void sendCallNotificationLowerLineDevice(int hour, int minutes, char[] device_name) {

		byte[] senddata = new byte[20];

		senddata[0] = (byte)0xBE;
		senddata[1] = (byte)0x06;
		senddata[2] = (byte)0x02;
		senddata[3] = (byte)0xFE;
		senddata[4] = (byte)0x0B;

		// Continues where the upper line stopped: characters 10-20 go into bytes 5-15. For a
		// 15-character name, bytes 5-9 get characters 10-14 and the rest are 0xFF.
		int counter = 10;
		for (int i = 5; i < 16; i++) {
			// Names of 10 characters or fewer send an all-0xFF lower line. The hour, minutes and
			// device_name parameters are not used to build the frame.
			if(callerName!=null && callerName.length > 10 && counter<callerName.length)
			{
				senddata[i] = (byte) callerName[counter];
				counter++;
			}
			else
			{
				senddata[i] = (byte) 0xFF;
			}
		}

		senddata[16] = (byte)0xFF;
		senddata[17] = (byte)0xFF;
		senddata[18] = (byte)0xFF;
		senddata[19] = (byte)0xFF;

		byte[] writeData =  new byte[20];
		for(int i =0;i<writeData.length;i++)
		{
			writeData[i]=senddata[i];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < writeData.length; i++) {
			sb.append(String.format("%X, ", writeData[i]));
		}

		log.debug(TAG + " sendCallNotificationLowerLineDevice =>" + " Data to write => " + sb);

		writeAS97Data(writeData);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// alarmNumber is reset on every start command, including a restart with a null intent.
		alarmNumber = 0;
		if (intent != null) 
		{
			AS97OperationType = "";
			if(intent.getBooleanExtra("AS97_Watch_Scanning",false)){
				flagForReConnect = 0;

				HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : onStartCommand : ", 
						"AnalogWatchConnected:" + AnalogWatchConnected
						+ (connectionBluetoothDevice != null ? ", connectionBluetoothDevice BondState:" + connectionBluetoothDevice.getBondState() : ", connectionBluetoothDevice is null"), 1, true);
				if(!AnalogWatchConnected) {
					// A scan starts only when no watch is connected and the stored device is not
					// already in the paired list.
					if(!isDeviceAddedAndFoundInBlePairedList()) {
						//scanning for device
						scanLeDevice(true);
					}
				} else {
					//GATT_Connected
					if(connectionBluetoothDevice != null && connectionBluetoothDevice.getBondState() == 12 ||
							sharedPreferences.getString("AS97_MACAdress", null) != null ) {
						CheckConnectionStatus();
					}
				}
			}
			
			if(intent.getBooleanExtra("disconnectService",false)){
				disconnectDevice();
			}
			
			if(intent.getBooleanExtra("AS97_setTime", false)){
				// Time format and unit both default to 0x01 when the caller omits them.
				int AS97_TimeFormat = intent.getIntExtra("AS97_TimeFormat",0x01);
				int AS97_UnitValue = intent.getIntExtra("AS97_UnitValue",0x01);

				writeDateTimeOnAS97Data(AS97_TimeFormat,AS97_UnitValue);
			}

			
			if(intent.getBooleanExtra("AS97_setTimeZone", false)){

				int AS97_TimeFormat = intent.getIntExtra("AS97_TimeFormat",0x01);
				writeTimeZone(AS97_TimeFormat);
			}
			

			
			if(intent.getBooleanExtra("AS97_DisplaySettings", false))
			{
				int AS97_CaloriesBurned = intent.getIntExtra("AS97_CaloriesBurned",0x0);
				int AS97_Distance = intent.getIntExtra("AS97_Distance",0x0);
				int AS97_Duration = intent.getIntExtra("AS97_Duration",0x0);
				int AS97_Target = intent.getIntExtra("AS97_Target",0x0);
				int AS97_TargetStatus = intent.getIntExtra("AS97_TargetStatus",0x0);
				// The notification flags are stored in fields instead of being passed on. Later
				// notification writes read these stored values.
				AS97_notification_calls = intent.getIntExtra("AS97_Calls",0x0);
				AS97_notification_messages = intent.getIntExtra("AS97_Messages",0x0);
				AS97_notification_textmessages = intent.getIntExtra("AS97_MessageContent",0x0);

				writeDisplaySettingsAS97(AS97_CaloriesBurned,AS97_Distance,AS97_Duration,AS97_Target,AS97_TargetStatus);
			}
			if(intent.getBooleanExtra("AS97_WearSettings", false)){
				int AS97_DisplayAlignment = intent.getIntExtra("AS97_DisplayAlignment",0x0);

				writeWearSettingsAS97(AS97_DisplayAlignment);
			}

			
			if(intent.getBooleanExtra("AS97_SetUserSettings", false)){
				// Weight, step goal, step distance and sleep goal are kept in fields. Only height,
				// gender and age are passed to writeUserSettingsAS97.
				weight = intent.getIntExtra("AS97_weight",0x0);

				targetSteps = intent.getIntExtra("AS97_GoalValue",0x0);

				stepDistance = intent.getIntExtra("AS97_StepDistance",0x0);

				sleepGoalHour = intent.getIntExtra("AS97_SleepGoalHour",0x0);
				sleepGoalMinutes = intent.getIntExtra("AS97_SleepGoalMinutes",0x0);

				int AS97_Gender = intent.getIntExtra("AS97_Gender",0x0);
				int AS97_Age = intent.getIntExtra("AS97_Age",0x0);
				int AS97_Height = intent.getIntExtra("AS97_Height",0x0);

				writeUserSettingsAS97(AS97_Height, AS97_Gender, AS97_Age);
			}
			
			if(intent.getBooleanExtra("AS97_setMoveAlarm", false)){

				MoveAlarmStatus = intent.getIntExtra("AS97_setMoveAlarmStatus", 0x0);

				StartHour = intent.getIntExtra("AS97_setMoveAlarmStartHour", 0x0);

				StartMiniute = intent.getIntExtra("AS97_setMoveAlarmStartMiniute", 0x0);

				EndHour = intent.getIntExtra("AS97_setMoveAlarmEndHour", 0x0);

				EndMiniute = intent.getIntExtra("AS97_setMoveAlarmEndMiniute", 0x0);

				ReminderMiniute = intent.getIntExtra("AS97_setMoveAlarmReminderMiniute", 0x0);


				writeMoveAlarmAS97(MoveAlarmStatus,StartHour,StartMiniute,EndHour,EndMiniute,ReminderMiniute);
			}
			
			if(intent.getBooleanExtra("AS97_setAlarm", false))
			{
				String alarmTime1 = intent.getStringExtra("AS97_setAlarm_AlarmTime1");
				boolean status1 = intent.getBooleanExtra("AS97_setAlarm_Status1",false);
				ArrayList<Integer> weekdayList1 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays1");

				String alarmTime2 = intent.getStringExtra("AS97_setAlarm_AlarmTime2");
				boolean status2 = intent.getBooleanExtra("AS97_setAlarm_Status2",false);
				ArrayList<Integer> weekdayList2 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays2");

				String alarmTime3 = intent.getStringExtra("AS97_setAlarm_AlarmTime3");
				boolean status3 = intent.getBooleanExtra("AS97_setAlarm_Status3",false);
				ArrayList<Integer> weekdayList3 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays3");

				String alarmTime4 = intent.getStringExtra("AS97_setAlarm_AlarmTime4");
				boolean status4 = intent.getBooleanExtra("AS97_setAlarm_Status4",false);
				ArrayList<Integer> weekdayList4 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays4");

				String alarmTime5 = intent.getStringExtra("AS97_setAlarm_AlarmTime5");
				boolean status5 = intent.getBooleanExtra("AS97_setAlarm_Status5",false);
				ArrayList<Integer> weekdayList5 = intent.getIntegerArrayListExtra("AS97_setAlarm_weekdays5");

				int hour1 = 0; int min1 = 0;  int hour2=0;int min2=0;int hour3=0;int min3=0;int hour4=0;int min4=0;
				int hour5=0;int min5=0;

				log.info("-alarmTime1-", alarmTime1);
				// Alarm times are expected as "H:M". A missing, empty or colon-less value leaves
				// that alarm at 0:00. Non-numeric parts make parseInt throw NumberFormatException,
				// which is not caught here.
				if(!TextUtils.isEmpty(alarmTime1) && alarmTime1.contains(":")) {
					String sTime [] = alarmTime1.split(":");
					hour1 = Integer.parseInt(sTime[0]);
					min1 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime2) && alarmTime2.contains(":")) {
					String sTime [] = alarmTime2.split(":");
					hour2 = Integer.parseInt(sTime[0]);
					min2 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime3) && alarmTime3.contains(":")) {
					String sTime [] = alarmTime3.split(":");
					hour3 = Integer.parseInt(sTime[0]);
					min3 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime4) && alarmTime4.contains(":")) {
					String sTime [] = alarmTime4.split(":");
					hour4 = Integer.parseInt(sTime[0]);
					min4 = Integer.parseInt(sTime[1]);
				}
				if(!TextUtils.isEmpty(alarmTime5) && alarmTime5.contains(":")) {
					String sTime [] = alarmTime5.split(":");
					hour5 = Integer.parseInt(sTime[0]);
					min5 = Integer.parseInt(sTime[1]);
				}

				alarmtime1="04:30";
				alarmtime2="00:00";
				alarmtime3="00:00";
				alarmtime4="00:00";
				alarmtime5="00:00";
				alarm1_day1 = 0;
				alarm1_day2 = 0;
				alarm1_day3 = 0;
				alarm1_day4 = 0;
				alarm1_day5 = 0;
				alarm1_day6 = 0;
				alarm1_day7 = 0;

				List<Integer> mode1 = new ArrayList<>();
				mode1.add(alarm1_day1);
				mode1.add(alarm1_day2);
				mode1.add(alarm1_day3);
				mode1.add(alarm1_day4);
				mode1.add(alarm1_day5);
				mode1.add(alarm1_day6);
				mode1.add(alarm1_day7);
				writeAlarmAS97(hour1,min1,status1,weekdayList1,hour2,min2,status2,weekdayList2,hour3,min3,status3,weekdayList3,hour4,min4,status4,weekdayList4,hour5,min5,status5,weekdayList5);
			}

			if(intent. getBooleanExtra("AS97_getActivityData" ,false))
			{
				String s = TAG;
				Log.d(s, "getActivityDataAS97");
				log.debug(s + ": onStartCommand : isGetActivityData : writeGetActivityDataAS97");
				// 0 asks for current-day data and 1 for other days. The value must be set before
				// the delayed runnable runs, because the later write reads it.
				getDataForDay = 0;
				// The write runs 1000 ms later on this service's handler. stepMasterArray is
				// replaced at that moment, so results from an earlier transfer do not carry over.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						stepMasterArray = new ArrayList<>();
						// commit() writes the transfer timestamp synchronously before the request
						// is sent.
						sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", (new Date()).getTime()).commit();
						Log.d(TAG, "getDataForDay ===== > " + getDataForDay);
						writeGetActivityDataAS97();
					}
				}, 1000);
			}

			if(intent. getBooleanExtra("AS97_getCurrentDayActivityData" ,false))
			{
				String s = TAG;
				Log.d(s, "isGetCurrentDayActivityData");
				log.debug(s + ": onStartCommand : isGetCurrentDayActivityData : writeGetCurrentActivityDataAS97");
				getDataForDay = 0;
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						stepMasterArray = new ArrayList<>();
						writeGetCurrentActivityDataAS97();
					}
				}, 1000);
			}
			
			if(intent. getBooleanExtra("AS97_getOtherDayActivityData" ,false))
			{
				String s = TAG;
				Log.d(s, "isGetOtherDayActivityData");
				log.debug(s + ": onStartCommand : isGetOtherDayActivityData : writeGetActivityDataAS97");
				getDataForDay = 1;
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						stepMasterArray = new ArrayList<>();
						sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", (new Date()).getTime()).commit();
						writeGetActivityDataAS97();
					}
				}, 1000);
			}
			
			if(intent.getBooleanExtra("StopDeviceScanning", false)) {
				// The device is disconnected before the service stops.
				disconnectDevice();
				stop();
			}
			if(intent.getBooleanExtra(AS97Service.INTENT_AS97_setAutoSleepSetting, false)) {
				boolean isAutoSleep 	= intent.getBooleanExtra(AS97Service.INTENT_AS97_setAutoSleep, false); 
				boolean isReminder  	= intent.getBooleanExtra(AS97Service.INTENT_AS97_setAutoSleepReminder, false);
				int startHour 			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_Start_Hr, 0x0);
				int startMinute			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_Start_Min, 0x0);
				int endHour 			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_End_Hr, 0x0);
				int endMinute 			= intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_End_Min, 0x0);
				int ReminderBeforMinuteStarHour = intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr, 0x0);
				int ReminderBeforMinuteStarMinute = intent.getIntExtra(AS97Service.INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min, 0x0);
				writeAutoSleepAS97(isAutoSleep, isReminder, startHour, startMinute, endHour, endMinute, ReminderBeforMinuteStarHour , ReminderBeforMinuteStarMinute);
			}
			if(intent.getBooleanExtra("com.dalnenor.bleapi.AS97Service.as97_getAlarm", false)) {
				getAlarm();
			}
			
			if(intent.getBooleanExtra("com.dalnenor.bleapi.AS97Service.as97_getHeartRateHistoryData", false)) {
				// The checksum counter restarts at 0 for each heart-rate history fetch, before the
				// count is requested.
				checksumCount = 0;
				getCountForHeartRateHistoryData();
			}
			
			if(intent.getBooleanExtra("com.dalnenor.bleapi.AS97Service.as97_deleteHeartRateHistoryData", false)) {
				deleteHeartRateHistoryData();
			}
		}
		
		// START_STICKY makes the system recreate the service after it is killed, with a null
		// intent, in which case none of the operations above run.
		return START_STICKY;
	}
}
