/*
 * Unpairs the AW85 watch. The remove button clears the MAC address in the shared AW85 settings,
 * saves it, and reloads the record from the database. It then resets the AW85 keys in
 * "ConnectionPreferences", stops the Watch_SDK service and closes the screen. The guide link opens
 * the operation guide and tags the request with FROM_REMOVE_SCREEN.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AW85RemoveDeviceActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Passed as the "From" extra when this screen opens the operation guide.
	 */
	public static final int FROM_REMOVE_SCREEN = 6;
	private String TAG = AW85RemoveDeviceActivity.class.getSimpleName();
	private Logger log = null;
	private TextView tv_notification_operation_guide;
	private int from = FROM_REMOVE_SCREEN;
	private Button btnRemoveDevice = null;
	private SettingsDataHelper mSettingsDataHelper = null;
	private SharedPreferences sharedPreferences = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aw85_remove_device_screen);
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
		log = LoggerFactory.getLogger("aw85_log");
		mSettingsDataHelper = new SettingsDataHelper(this);


		tv_notification_operation_guide = (TextView) findViewById(R.id.tv_notification_operation_guide);
		btnRemoveDevice = (Button) findViewById(R.id.btnRemoveDevice);
		btnRemoveDevice.setOnClickListener(this);
		tv_notification_operation_guide.setOnClickListener(this);
		ApplicationMgmt.setAW85RemoveDeviceActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notification_operation_guide: {
			Intent intentAlarmSettingsOperationGuide = new Intent(
					getApplicationContext(), AW85OperationGuideActivity.class);
			// from is never reassigned, so the guide always receives 6.
			intentAlarmSettingsOperationGuide.putExtra("From", from);
			startActivity(intentAlarmSettingsOperationGuide);
			break;
		}
		case R.id.btnRemoveDevice:
			removeAW85Device();
			break;
		}
	}

	private void removeAW85Device() {
		// Logs the current address only when the settings object exists.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
			Log.d(TAG,
					"Remove AW85 : Device Address : "
							+ Constants.currentUserAsDeviceSettingsForAW85
									.getMACAddress());
			log.debug("Remove AW85 : Device Address : "
					+ Constants.currentUserAsDeviceSettingsForAW85.getMACAddress());
		}

		// Removal runs only when a non-empty MAC is stored. Otherwise the tap does nothing and the
		// screen stays open.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
				&& !Constants.currentUserAsDeviceSettingsForAW85
						.getMACAddress().equals("")) {
			// An empty address is what the pairing screen treats as unpaired, so its next scan can
			// start again.
			Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
			mSettingsDataHelper.updateASDeviceSettings(
					Constants.currentUserAsDeviceSettingsForAW85, true);
			// Reloaded so the shared object reflects what the database actually holds after the
			// update.
			Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper
					.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
							Enumeration.Device.AW85.getValue());

			Utility.checkAddedBluetoothDevices();

			// Only the name, MAC and added flag are reset. The timestamp, connection status and
			// one-time transfer flag written at pairing stay as they were.
			clearPreferences();
			// Runs after the reload because it checks the reloaded address.
			disconnetDevice();
			Log.d(TAG, "Device removed");
			log.debug("Device removed");
			finish();
		}
	}

	private void clearPreferences() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("LastConnectedDeviceNameAW85", null);
			edit.putString("LastConnectedDeviceMacAW85", null);
			edit.putBoolean("isAW85Added", false);
			edit.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through finish so the new-task flag is set here too.
		finish();
	}

	private void disconnetDevice() {
		// The service is stopped only when the reloaded address is exactly empty, so a reload that
		// returns null or an address that is still stored leaves it running.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress()
						.equals("")) {
			if (Build.VERSION.SDK_INT >= 18) {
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

	@Override
	public void finish() {
		super.finish();
		// Set on every exit from this screen, as in the pairing screen.
		Constants.IS_NEW_TASK = true;
	}
}
