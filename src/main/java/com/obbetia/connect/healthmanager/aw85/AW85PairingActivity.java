/*
 * Pairs an AW85 watch and saves its address. Tapping Next runs a background task: if the shared
 * AW85 settings object in Constants has no stored MAC address, the task starts the Watch_SDK
 * service in scan mode. It also shows a progress dialog, which a delayed runnable dismisses after
 * 30 seconds. While the activity is resumed, a receiver listens for the service's broadcasts. On
 * the paired action it stores the reported address by updating or inserting the AW85 settings row,
 * then reloads the shared object from the database. It writes connection state to the
 * "ConnectionPreferences" store, copies settings into preferences through Utility, and opens the
 * settings screen.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.NotificationListener;
import com.obbetia.connect.util.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AW85PairingActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private String TAG = AW85PairingActivity.class.getSimpleName();
	private Logger log = null;
	/**
	 * Taken from the launching intent's "From" extra; stays 0 when the intent carries no extras.
	 */
	private int from = 0;
	private Button btnNext = null;
	/**
	 * Created lazily on the first tap and reused on later taps. The pairing receiver, the timeout
	 * runnable and onDestroy all dismiss it, and each checks isShowing first.
	 */
	private ProgressDialog mProgressDialog = null;
	private SettingsDataHelper mSettingsDataHelper = null;
	/**
	 * Built when the activity is constructed, so it is bound to the main looper and the timeout
	 * runnable runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private SharedPreferences sharedPreferences = null;
	/**
	 * Preference key that a successful pairing sets to true in the connection store.
	 */
	public static String preference_AW85_allowTransferOneTime = "AW85_allowTransferOneTime";
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aw85_pairing_screen);
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getInt("From");
		}
		TextView tv = (TextView) findViewById(R.id.textView3);
		String s = getResources().getString(
				R.string.aw85_pairing_screen_instruction2);
		// Html.fromHtml renders any markup in the instruction string instead of showing the tags.
		tv.setText(Html.fromHtml(s));

		// Dereferences the shared AW85 settings without a null check, so that object must already
		// be set when this screen opens.
		Log.d(TAG, "Device Address : "
				+ Constants.currentUserAsDeviceSettingsForAW85
						.getMACAddress());
		log = LoggerFactory.getLogger("aw85_log");

		// Same preference file the remove screen clears, so the AW85 keys written here are the
		// ones it resets.
		sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
		mSettingsDataHelper = new SettingsDataHelper(this);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		ApplicationMgmt.setAW85PairingActivity(this);

		// On API 18+ the app checks the secure setting that lists enabled notification listeners.
		// If that setting is null or lacks the app's package string, the listener settings screen
		// opens so the user can grant access.
		if (Build.VERSION.SDK_INT >= 18) {
			String enabledNotificationListeners = Settings.Secure.getString(
					this.getContentResolver(), "enabled_notification_listeners");
			if (enabledNotificationListeners != null) {
				if (!enabledNotificationListeners
						.contains("com.obbetia.connect.healthmanager")) {
					Intent i = new Intent(
							"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					startActivity(i);
				}
			} else {
				Intent i = new Intent(
						"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				startActivity(i);
			}

			// Started whether or not access was granted.
			Intent i = new Intent(this, NotificationListener.class);
			startService(i);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext: {
			// A new task is created on every tap because an AsyncTask instance can be executed
			// only once.
			ConnectionTask conTask = new ConnectionTask();
			conTask.execute();
			break;
		}
		}
	}

	private class ConnectionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(AW85PairingActivity.this);
			}
			mProgressDialog.setMessage(getResources().getString(
					R.string.Txt_Search_For_Watch));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			// 30000 ms gives a 30 second limit. The runnable is still posted if pairing succeeds
			// first, but it then finds the dialog dismissed and does nothing.
			mHandler.postDelayed(hideProgressBarOnRequestTimeOut,
					30000L);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Scanning starts only when a settings object exists and its MAC is null or empty,
			// meaning no watch is stored. Otherwise nothing is started and the dialog stays up
			// until the timeout.
			if (Constants.currentUserAsDeviceSettingsForAW85 != null
					&& (Constants.currentUserAsDeviceSettingsForAW85
							.getMACAddress() == null || Constants.currentUserAsDeviceSettingsForAW85
							.getMACAddress().equals(""))) {
				Log.d(TAG, "start device pairing");
				log.debug("AW85 : start device pairing");

				if (Build.VERSION.SDK_INT >= 18) {
					Intent WatchService = new Intent(getApplicationContext(),
							Watch_SDK.class);
					// These extras put the service into scanning mode, with "Scan" given in place
					// of a device address.
					WatchService.putExtra("Analog_Watch_Scanning", true);
					WatchService.putExtra("Analog_Device_Address", "Scan");
					startService(WatchService);
				} else {
					Log.d(TAG,
							"Your android version is below JELLY_BEAN_MR2 : Api 18");
					log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
				}
			}

			return null;
		}

		/**
		 * Left empty because the result arrives later as a broadcast, not from this task.
		 */
		@Override
		protected void onPostExecute(Void result) {
		}
	}

	@TargetApi(18)
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the two calls paired, so pairing
		// broadcasts sent while the screen is paused are not received.
		BroadcastRegister();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BroadcastUnRegister();
	}

	// Handles broadcasts sent by the watch service; only a completed pairing
	// is acted upon.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive : " + action);
			Log.e("TestWatch", "Inside OnReceive1");
			// Only the paired action does any work; the other listed actions fall into empty
			// branches.
			if ("com.lat.analog.watch.paired".equals(action)) {
				Log.e("TestWatch", "Inside OnReceive2");
				String macAddress = intent
						.getStringExtra("Device_ID");
				Log.d(TAG, "Device connected : Device Address : " + macAddress);
				log.debug("AW85 : Device connected : Device_ID : " + macAddress);
				// The row count decides whether to update or insert. It stays 0 if the helper is
				// null, which sends the flow to the insert path.
				int deviceCount = 0;
				if (mSettingsDataHelper != null) {
					deviceCount = mSettingsDataHelper
							.getASDeviceSettingsCount(Constants.USER_ID,
									Enumeration.Device.AW85.getValue());
				}
				if (deviceCount > 0) {
					updateAS85Details(macAddress);
				} else {
					insertAW85Details(macAddress);
				}
				Utility.checkAddedBluetoothDevices();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				// commit writes synchronously, so these values are stored before the Utility calls
				// below run. The timestamp is in epoch milliseconds.
				if (sharedPreferences != null) {
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putLong("LastConnectionTimeStampAW85", new Date().getTime());
					edit.putString("LastConnectedDeviceNameAW85", "AW85");
					edit.putString("LastConnectedDeviceMacAW85", macAddress);
					edit.putBoolean("ConnectionStatusAW85", true);
					edit.putBoolean("isAW85Added", true);
					edit.putBoolean(preference_AW85_allowTransferOneTime, true);
					edit.commit();
				}
				Utility.setPersonnelSettingInPreferences(AW85PairingActivity.this);
				Utility.setAlarmSettingInPreferences(AW85PairingActivity.this);
				Utility.setUnreadMsgSettingsInPreferences(AW85PairingActivity.this);
				Utility.setUnreadMailSettingsInPreferences(AW85PairingActivity.this);
				Utility.setAlertCallSettingsInPreferences(AW85PairingActivity.this);
				Utility.setLinkLossSettingsInPreferences(AW85PairingActivity.this);
				Utility.setPagingSettingsInPreferences(AW85PairingActivity.this);
				Utility.setIncomingCallNotificationInPreferences(AW85PairingActivity.this);
				Utility.setUnreadMailNotificationInPreferences(AW85PairingActivity.this);
				Utility.setUnreadMessagesNotificationInPreferences(AW85PairingActivity.this);
				Utility.setDisplaySettingsInPreferences(AW85PairingActivity.this);
				Log.e("TestWatch", "Inside OnReceive3");
				// Opens the settings screen without finishing this activity, so it stays on the
				// back stack.
				startSettingsScreen();
				Log.e("TestWatch", "Inside OnReceive4");
			} else if ("com.lat.analog.current.data".equals(action)) {

			} else if ("com.lat.analog.connection.status".equals(action)) {

			} else if ("com.lat.analog.watch.connecting".equals(action)) {

			} else if ("com.lat.analog.watch.data.ready".equals(action)) {

			} else if ("com.lat.analog.watch.battery.level".equals(action)) {

			}
		}
	};

	private void BroadcastRegister() {
		// The filter from Utility decides which of the actions checked in onReceive are delivered.
		registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
	}

	private void BroadcastUnRegister() {
		unregisterReceiver(mGattUpdateReceiver);
	}

	/*-------------------------------------------------------------------------
	 * Update AS 85 Details
	 *-------------------------------------------------------------------------
	 */
	private void updateAS85Details(String DeviceID) {
		// The shared object is changed before it is saved. If the update returns 0 or less, no
		// reload happens and the new address exists only in memory.
		Constants.currentUserAsDeviceSettingsForAW85.setMACAddress(DeviceID);
		int result = mSettingsDataHelper.updateASDeviceSettings(
				Constants.currentUserAsDeviceSettingsForAW85, true);
		// On success the shared object is replaced with the stored row, so later reads see
		// database values.
		if (result > 0) {
			Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper
					.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
							Enumeration.Device.AW85.getValue());
		}
	}

	/*-------------------------------------------------------------------------
	 * Insert AW 85 Details
	 *-------------------------------------------------------------------------
	 */
	private void insertAW85Details(String macAddress) {
		// Builds a default record for a first pairing: touch tone and notifications on, every
		// alert set to the Slow pattern with duration 3.
		ASDeviceSettings mASDeviceSettings = new ASDeviceSettings();
		try {
			mASDeviceSettings.setUserId(Constants.USER_ID);
			mASDeviceSettings.setTouchTone(true);
			mASDeviceSettings.setNotification(true);

			mASDeviceSettings.setMACAddress(macAddress);

			// The same instance is given to both unread email and unread messages, so the two
			// settings share one object in memory.
			ASUnreadMessageEmail mASUnreadMessageEmail = new ASUnreadMessageEmail();
			mASUnreadMessageEmail.setStatus(true);
			mASUnreadMessageEmail
					.setLEDStatus(Enumeration.AW85NotificationStatus.Slow
							.getValue());
			mASUnreadMessageEmail
					.setBuzzerStatus(Enumeration.AW85NotificationStatus.Slow
							.getValue());
			mASUnreadMessageEmail
					.setVibrationStatus(Enumeration.AW85NotificationStatus.Slow
							.getValue());
			mASUnreadMessageEmail.setDuration(3);

			// Two empty strings fill the application list.
			ArrayList<String> apps = new ArrayList<String>();
			apps.add("");
			apps.add("");

			mASUnreadMessageEmail.setApplications(apps);

			mASDeviceSettings.setUnreadEmail(mASUnreadMessageEmail);
			mASDeviceSettings.setUnreadMessages(mASUnreadMessageEmail);

			// One instance backs the incoming call, watch paging and link loss settings alike.
			ASIncomingCallPaging mASIncomingCallPaging = new ASIncomingCallPaging();
			mASIncomingCallPaging.setStatus(true);
			mASIncomingCallPaging
					.setLEDStatus(Enumeration.AW85NotificationStatus.Slow
							.getValue());
			mASIncomingCallPaging
					.setBuzzerStatus(Enumeration.AW85NotificationStatus.Slow
							.getValue());
			mASIncomingCallPaging
					.setVibrationStatus(Enumeration.AW85NotificationStatus.Slow
							.getValue());
			mASIncomingCallPaging.setDuration(3);

			mASDeviceSettings.setIncommingCall(mASIncomingCallPaging);
			mASDeviceSettings.setPagingWatch(mASIncomingCallPaging);
			mASDeviceSettings.setLinkLoss(mASIncomingCallPaging);

			ASAlarm mASAlarm = new ASAlarm();
			// Alarms start disabled.
			mASAlarm.setStatus(false);
			mASAlarm.setLEDStatus(Enumeration.AW85NotificationStatus.Slow
					.getValue());
			mASAlarm.setBuzzerStatus(Enumeration.AW85NotificationStatus.Slow
					.getValue());
			mASAlarm.setVibrationStatus(Enumeration.AW85NotificationStatus.Slow
					.getValue());
			mASAlarm.setDuration(3);

			ArrayList<ASAlarmTime> alarms = new ArrayList<ASAlarmTime>();

			// A single ASAlarmTime is added five times, so all five entries are the same object,
			// disabled at "00:00".
			ASAlarmTime alarm = new ASAlarmTime();
			alarm.setStatus(false);
			alarm.setTime("00:00");

			alarms.add(alarm);
			alarms.add(alarm);
			alarms.add(alarm);
			alarms.add(alarm);
			alarms.add(alarm);

			mASAlarm.setAlarms(alarms);

			mASDeviceSettings.setAlarm(mASAlarm);
			// Marked as a new, undeleted record for the AW85 device id before insertion.
			mASDeviceSettings.setIsNewRecord(true);
			mASDeviceSettings.setIsDeleted(false);
			mASDeviceSettings.setDeviceId(Enumeration.Device.AW85.getValue());

			long result = mSettingsDataHelper.insertASDeviceSettings(
					mASDeviceSettings, true);
			// Reloaded only when the insert returns a positive result; otherwise the shared object
			// keeps its earlier value.
			if (result > 0) {
				Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper
						.getASDeviceSettingsByUserIdAndDeviceId(
								Constants.USER_ID,
								Enumeration.Device.AW85.getValue());
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so the receiver still goes on to update
			// preferences and open the settings screen.
			Log.d(TAG, "insertAW85Details : " + e);
			e.printStackTrace();
		}
	}

	private void startSettingsScreen() {
		Intent intentAW85ActivitySettings = new Intent(
				AW85PairingActivity.this, AW85ActivitySettings.class);
		startActivity(intentAW85ActivitySettings);
	}

	/**
	 * Posted from onPreExecute to close the search dialog when no paired broadcast arrives within
	 * 30 seconds.
	 */
	private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
		public void run() {
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		// Every way of finishing this screen sets the shared new-task flag.
		Constants.IS_NEW_TASK = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing so it is not left attached to the destroyed
		// activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
