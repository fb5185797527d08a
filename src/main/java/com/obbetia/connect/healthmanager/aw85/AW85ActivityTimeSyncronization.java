/*
 * Lets the user pick a time and send it to an analog watch through the Watch_SDK service. The time
 * field starts at midnight. Tapping it opens a picker with seconds, and the picker writes the
 * chosen time back into the field. The sync button parses that text and queues two service
 * commands on one Handler: a stop request right away, then the hour, minute and second two seconds
 * later. A broadcast receiver is registered only while the activity is resumed, and it closes the
 * screen when the watch reports it is disconnected.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerWithSeconds;
import com.obbetia.connect.healthmanager.core.controls.TimePickerWithSecondsDialog;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AW85ActivityTimeSyncronization extends BaseActivity implements OnTimeSetListener,View.OnClickListener {

	private String TAG = AW85ActivityTimeSyncronization.class.getSimpleName();
	private EditText etCurrentTime;
	private Button btnSyncronize;
	private Logger log = LoggerFactory.getLogger("aw85_log");
	private String mMeridian;
	private String mHr;
	private String mMin;
	private String[] meridianFormat;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper. Both
	 * delayed watch commands run there, in order of their delays.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aw85_activity_timesyncronization);

		Drawable background;
		
			background = this.getResources().getDrawable(R.drawable.navigationbar);

		getActionBar().setBackgroundDrawable(background);

		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		// Must run before the two listeners are attached, because it is what assigns etCurrentTime
		// and btnSyncronize.
		initializeView();
		
		btnSyncronize.setOnClickListener(this);
		etCurrentTime.setOnClickListener(this);
	}

	private void initializeView() {

		etCurrentTime = (EditText) findViewById(R.id.etCurrentTime);
		btnSyncronize = (Button) findViewById(R.id.btnSyncronize);

		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());

		Calendar c = Calendar.getInstance();
		// The field starts at midnight. Formatted with the 12-hour "hh" pattern, that shows as
		// "12:00:00".
		c.set(Calendar.HOUR_OF_DAY, 00);
		c.set(Calendar.MINUTE, 00);
		c.set(Calendar.SECOND, 00);

		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
		etCurrentTime.setText(sdf.format(c.getTime()));
		
	}

	@Override
	public void onTimeSet(int hr, int mins) {
		try {

			// Pads single digits to two, so for example 7 becomes "07".
			mHr = "" + hr;
			mMin = "" + mins;
			if (mHr.length() != 2) {
				mHr = "0" + mHr;
			}
			if (mMin.length() != 2) {
				mMin = "0" + mMin;
			}

			// Any value of Constants.TIME_FORMAT other than "24-hours" selects the 12-hour branch,
			// and the 24-hour text ends with a trailing space.
			if (Constants.TIME_FORMAT.equals("24-hours")) {

				etCurrentTime.setText(mHr + ":" + mMin + " ");
			} else {

				mMeridian = "";
				// Hours 13 to 23 lose 12 and take meridianFormat[1]. Hour 0 becomes 12 with
				// meridianFormat[0]. Hour 12 stays 12 with meridianFormat[1]. Hours 1 to 11 take
				// meridianFormat[0]. For example, 15:07 becomes "03:07 " followed by
				// meridianFormat[1].
				if (hr > 12) {
					hr = hr - 12;
					mMeridian = this.meridianFormat[1];
				} else if (hr == 00) {
					hr = hr + 12;
					mMeridian = this.meridianFormat[0];
				} else if (hr == 12) {
					mMeridian = this.meridianFormat[1];
				} else {
					mMeridian = this.meridianFormat[0];
				}
				// The strings are rebuilt and padded again because hr may have changed above. For
				// example, 0 becomes "12" and 13 becomes "01".
				mHr = "" + hr;
				mMin = "" + mins;

				if (mHr.length() != 2) {
					mHr = "0" + mHr;
				}
				if (mMin.length() != 2) {
					mMin = "0" + mMin;
				}

				etCurrentTime.setText(mHr + ":" + mMin + " " + mMeridian);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etCurrentTime:
			openTimePicker1();
			break;
		case R.id.btnSyncronize:
			synchronizeCurrentTimeOnWatch();
			break;

		default:
			break;
		}
	}

	private void openTimePicker1() {
		final String measurementTime = etCurrentTime.getText().toString();
		final SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());

		Calendar c = Calendar.getInstance();
		try {
			// If the text cannot be parsed, c keeps the current clock time, and the picker is
			// seeded with that instead.
			c.setTime(df.parse(measurementTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Calendar.HOUR is the 12-hour-clock hour from 0 to 11, so the initial "12:00:00" seeds
		// the picker with hour 0.
		int mHour = c.get(Calendar.HOUR);
		int mMinute = c.get(Calendar.MINUTE);
		int mSeconds = c.get(Calendar.SECOND);

		TimePickerWithSecondsDialog mTimePicker = new TimePickerWithSecondsDialog(this,

		new TimePickerWithSecondsDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePickerWithSeconds tp, int hourOfDay, int minute, int seconds) {

				Log.d(TAG, "Hour : " + String.format("%02d", hourOfDay) + " :: Min : " + String.format("%02d", minute) + " :: sec : " + String.format("%02d", seconds));
				// Writes the picked hour as the 24-hour value, zero-padded; for example, 15, 7 and
				// 9 give "15:07:09".
				etCurrentTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
			}

		}, mHour, mMinute, mSeconds, false);
		mTimePicker.show();
	}
	
	private void synchronizeCurrentTimeOnWatch() {
		
		final String measurementTime = etCurrentTime.getText().toString();
		final SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
		
		Calendar c = Calendar.getInstance();
		try {
			// As in openTimePicker1, a parse failure leaves c at the current time, so the watch
			// would then receive the phone's present time.
			c.setTime(df.parse(measurementTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		// Without an "a" field in the pattern, the parse assumes AM, and HOUR yields 0 to 11. For
		// example, "12:00:00" gives hour 0, minute 0 and second 0.
		int hour = c.get(Calendar.HOUR);
		int minute = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		
		Log.d(TAG, 	"Hour : " + hour + " :: Minute : " + minute + " :: Seconds : " + seconds);
	
		Log.d(TAG,"write current time on device");
		log.debug("AW85 : write current time on device");
		writeCurrentTimeOnDevice(hour, minute, seconds);
	}
	
	private void writeCurrentTimeOnDevice(final int hour,final int minute,final int seconds){				
		
		// The first command goes out with no delay and asks the service to stop the watch. It
		// carries Analog_Time_Start set to false.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG,"Stop analog watch");
				log.debug("AW85 : Stop analog watch");
				//Analog watch supported for 18 or higher api version
				if (Build.VERSION.SDK_INT >= 18) {
					Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
					WatchService.putExtra("Analog_Watch_Stop", true);
					WatchService.putExtra("Analog_Time_Start", false);
					startService(WatchService);
				}else{
					Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
					log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
				}
			}
		}, 000);
		
		// Posted 2000 ms after the stop request, so the service receives the stop command before
		// the sync command with the time values.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try{
					Log.d(TAG, "pass current time");	
					log.debug("AW85 : pass current time");	
					//Analog watch supported for 18 or higher api version
					if (Build.VERSION.SDK_INT >= 18) {
						Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
						// The service reads the flag together with the three values as ints. The
						// hour is on the 0 to 11 scale computed above.
						WatchService.putExtra("Analog_Watch_Sync_Analog", true);
						WatchService.putExtra("Analog_Hour", hour);
						WatchService.putExtra("Analog_Minute", minute);
						WatchService.putExtra("Analog_Second", seconds);
						startService(WatchService);
					} else {
						Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
						log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
					}
				}catch(Exception e){
					log.debug(e.getMessage());
					e.printStackTrace();
				}
			}
		}, 2000);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume() {
		// Registration here and unregistration in onPause keep the calls paired. Unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		super.onResume();
		BroadcastRegister();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BroadcastUnRegister();
	}

	/* -----------Manage Broadcast Receiver of Services --------------*/
	private void BroadcastRegister() {
		registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
	}

	private void BroadcastUnRegister() {
		unregisterReceiver(mGattUpdateReceiver);
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive : " + action);
			if ("com.lat.analog.watch.paired".equals(action)) {
			} else if ("com.lat.analog.current.data".equals(action)) {
			} else if ("com.lat.analog.connection.status".equals(action)) {
				// A missing extra defaults to false, so it is handled as a disconnect and closes
				// the screen.
				boolean status = intent.getBooleanExtra("Connection_Status", false);
				Log.d(TAG, "Connection Status : " + status);
				closeScreenAfterDisconnect(status);
			} else if ("com.lat.analog.watch.connecting".equals(action)) {
			} else if ("com.lat.analog.watch.data.ready".equals(action)) {
			} else if ("com.lat.analog.watch.battery.level".equals(action)) {
			}
		}
	};
	/* -----------Manage Broadcast Receiver of Services --------------*/
	
	private void closeScreenAfterDisconnect(boolean status){
		// A true status leaves the screen open. On false, it closes the AW85 notification settings
		// screen through ApplicationMgmt before finishing this one.
		if(!status){
			ApplicationMgmt.closeAW85ActivityNotificationSettings();
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after every finish, including the one triggered by a disconnect.
		Constants.IS_NEW_TASK = true;

	}
}
