/*
 * Prepares and starts pairing with an AS98 watch from a setup screen. initVariables caches the
 * host activity and clears a stored bonding flag. initViews binds the views, opens the
 * notification-listener settings when this app's package is missing from the enabled list, and
 * starts NotificationListener. The Next button checks Bluetooth access, then startConnectionAS98
 * runs ConnectionTask, which shows a progress dialog and starts AS98ScannerService in scan mode. A
 * broadcast receiver, registered in onResume and unregistered in onPause, reacts to a connection
 * failure with a retry dialog and to an alarm-settings request by pushing the next screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.notification.NotificationListener;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;
import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS98DeviceAddActivitySettingFragment extends HMBaseViewBindingFragment implements View.OnClickListener{

	private HMImageView iv95;
	private HMButton btnAddInstrumentNext;
	private HMTextView tvBluetooth;

	/**
	 * Set in initVariables; every lifecycle callback and listener below dereferences it, so
	 * initVariables must run before them.
	 */
	private HMBaseViewBindingActivity activity;
	
	/**
	 * At most one task is kept; startConnectionAS98 and onDestroyView pass the previous one to
	 * destroyAsync before replacing or leaving it.
	 */
	private ConnectionTask connectionTask = null;
	private final Logger log = LoggerFactory.getLogger(TAG);
	public static final String TAG = "AS98DeviceAddActivitySettingFragment";

    /**
     * Created lazily on the first connection attempt and reused afterwards; dismissed on failure,
     * when no device settings exist, and in onDestroyView.
     */
    private ProgressDialog  mProgressDialog = null;
	private SharedPreferences sharedPreferences = null;


	/**
	 * Plain factory with no arguments; the fragment reads its state from Constants and
	 * SharedPreferences instead.
	 */
	public static AS98DeviceAddActivitySettingFragment getInstance() {
		AS98DeviceAddActivitySettingFragment fragment = new AS98DeviceAddActivitySettingFragment();
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_as98deviceadd_activitysetting, container, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivToolbarBack:
			// The toolbar back view belongs to the activity and may outlive this screen, so the
			// press is forwarded only while this fragment is the current one.
			if(activity.isCurrentFragment(TAG)) activity.onBackPressed();
			break;

		case R.id.btnAddInstrumentNext:

			// From API 31, Bluetooth access depends on the runtime nearby-devices permission, so
			// both inherited checks must pass before a connection starts.
			if(Build.VERSION.SDK_INT >= 31){
				if (isNearByDeviceStatus()) {
					log.debug(TAG, "onClick:  showBluetoothAlertDialog isNearByDeviceStatus on" );
					if(isEnableBluetoothPermission()) {
						log.debug(TAG, "onClick:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
						startConnectionAS98();
					}
				} else {
					log.debug(TAG, "onClick:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");
					// No connection is started on this path; the user has to tap Next again after
					// granting.
					nearByDeviceRequestPermission();
				}
			}else{
				BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter bluetoothAdapter = manager.getAdapter();
				// A missing adapter is handled like a disabled one and leads to the enable
				// request. The connection is not started here, because onActivityResult only sets
				// the flag, so another tap on Next is needed.
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
					Constants.isBluetoothOpenedRecently = true;
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1012);
				} else {
					startConnectionAS98();
				}
			}
			break;
		}
	}


	@Subscribe
	public void onBleConnectionFailed(final BleConnectionFailed event) {
		log.debug(TAG+" onBleConnectionFailed DeviceName : "+ event.deviceName);
		if (activity!=null && !activity.isActivityNotRunning()) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismiss(TAG, mProgressDialog);

					if (activity instanceof  UserActivity){
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
						builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
						builder.setCancelable(false);
						builder.setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
										onBleConnectionFailedReconnect(event);
									}
								});

						// The dialog is stored on the activity and replaced only when none is
						// showing, so repeated failures never stack several retry dialogs.
						if (activity.alertDialogForConnectionFailed == null	|| !activity.alertDialogForConnectionFailed.isShowing()) {
							activity.alertDialogForConnectionFailed = builder.create();
							activity.show(TAG, activity.alertDialogForConnectionFailed);
						}
					}

				}
			});
		} else {
			log.debug(TAG+" onBleConnectionFailedReconnect activity "+activity);
		}
	}


	/**
	 * Called from the retry dialog's OK button. It dismisses the progress dialog, logs the shared
	 * dialog's state and restarts the whole connection task.
	 */
	public void onBleConnectionFailedReconnect(final BleConnectionFailed event) {
		if (activity!=null && !activity.isActivityNotRunning()) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismiss(TAG, mProgressDialog);
					log.debug(TAG+" BleConnectionFailed alertDialogForConnectionFailed : "+(
							(activity.alertDialogForConnectionFailed == null) ? " is null" :
									"is show : "+activity.alertDialogForConnectionFailed.isShowing())+" device Name : "+event.deviceName);
					startConnectionAS98();
				}
			});
		} else {
			log.debug(TAG+" onBleConnectionFailedReconnect activity "+activity);
		}
	}

	private void startConnectionAS98() {
		destroyAsync(connectionTask);
		// THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other
		// AsyncTasks on the default serial executor.
		connectionTask = (ConnectionTask) new ConnectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onBackPressed() {
		// Leaving this screen ends the scanner service's work before the default back handling
		// runs.
		disconnetDevice();
		return super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1012 matches the enable request in onClick. resultCode is ignored, so the flag is set
		// even when the user declines.
		if(requestCode == 1012){
			Constants.isBluetoothOpenedRecently = true;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling the task and dismissing the dialog here keeps a late onPostExecute or a
		// showing dialog from outliving the view.
		destroyAsync(connectionTask);
		dismiss(TAG, mProgressDialog);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initVariables() {
		activity = (HMBaseViewBindingActivity) getActivity();		
		sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		// The bonding request flag is cleared every time this screen initializes. commit writes
		// synchronously, so the value is stored before the scan can start.
		sharedPreferences.edit().putBoolean("as98_request_for_bonding", false).commit();
	}

	@Override
	public void postInitViews() {
		// Newlines are turned into <br /> because Html.fromHtml would otherwise collapse them into
		// spaces.
		tvBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddActivitySettingFragment_lbl_BeforeYouConnectAS98).replaceAll("\n", "<br />")));

		iv95.setImageResource(R.drawable.as98);

		activity.ToolbarBottomMenuControl(activity, "AS98DeviceAddActivitySettingFragment", getResources().getString(R.string.Settings_Device_AS98),
				false, false, false, true, false, true, true,
				getResources().getString(R.string.Settings_Device_AS98),
				false, false, "");
	}


	@Override
	public void addListeners() {
		activity.ivToolbarBack.setOnClickListener(this);
		btnAddInstrumentNext.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		iv95.setImageResource(R.drawable.as98);
	}

	@Override
	public void initViews(View parent) {
		btnAddInstrumentNext = (HMButton) parent.findViewById(R.id.btnAddInstrumentNext);
		iv95 = (HMImageView) parent.findViewById(R.id.iv95);
		tvBluetooth = (HMTextView) parent.findViewById(R.id.tvBluetooth);


		// The secure setting holds the enabled listener components separated by colons, and it is
		// matched by package substring. A null value is treated like a missing grant and also
		// opens the settings screen.
		String enabledNotificationListeners = android.provider.Settings.Secure.getString(
				activity.getContentResolver(),
				"enabled_notification_listeners");
		if (enabledNotificationListeners != null) {
			if (!enabledNotificationListeners.contains("com.obbetia.connect.healthmanager")) {
				log.debug(TAG+"onCreate : Notification Listener request : false, Request for Permission");
				App.debug(TAG, "onCreate : Notification Listener request : false, Request for Permission");
				startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
			} else {
				log.debug(TAG+"onCreate : Notification Listener request : granted");
				App.debug(TAG, "onCreate : Notification Listener request : granted");
			}
		} else {
			log.debug(TAG+"onCreate : Notification Listener request : false, Request for Permission");
			App.debug(TAG, "onCreate : Notification Listener request : false, Request for Permission");
			startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
		}

		// The listener service is started whether or not access was granted.
		Intent serviceIntent = new Intent(activity, NotificationListener.class);
		activity.startService(serviceIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here is paired with BroadcastUnRegister in onPause, so the receiver is
		// active only while the screen is resumed.
		BroadcastRegister();

		// Only logs the state; the settings screen is opened from initViews alone, not on every
		// resume.
		String enabledNotificationListeners = android.provider.Settings.Secure.getString(
				activity.getContentResolver(),
				"enabled_notification_listeners");
		if (enabledNotificationListeners != null) {
			if (!enabledNotificationListeners.contains("com.obbetia.connect.healthmanager")) {
				log.debug(TAG+"onResume : Notification Listener request : denied");
				App.debug(TAG, "onResume : Notification Listener request : denied");
			} else {
				log.debug(TAG+"onResume : Notification Listener request : granted");
				App.debug(TAG, "onResume : Notification Listener request : granted");
			}
		} else {
			log.debug(TAG+"onResume : Notification Listener request : denied");
			App.debug(TAG, "onResume : Notification Listener request : denied");
		}
	}

	@Override
	public void onPause() {
		dismiss(TAG, progressDialog);
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// relies on onResume having registered it.
		BroadcastUnRegister();
		super.onPause();
	}

    /**
     * onPreExecute shows the dialog on the UI thread. doInBackground only builds the service
     * intent, and onPostExecute starts the service back on the UI thread.
     */
    private class ConnectionTask extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected void onPreExecute() {
        	try {
	        	if (mProgressDialog == null)
	       		 mProgressDialog = new ProgressDialog(activity); 			
	    		mProgressDialog.setMessage(getResources().getString(R.string.Txt_Search_For_Watch));
	    		mProgressDialog.setCancelable(false);
	    		show(TAG, mProgressDialog);
        	} catch (Exception e) {
        		App.error(TAG,"ConnectionTask-pre", e);
			}
        }

        @Override
        protected Void doInBackground(Void... par) {
            // Without AS98 device settings, WatchService stays null and onPostExecute only
            // dismisses the dialog.
            if(Constants.currentUserAsDeviceSettingsForAS98 != null) {

                log.debug(TAG+"start device pairing");
                App.debug(TAG, "AS98 : start device pairing");

				// Resets the library's shared operation value before the scan begins.
				BleConstants.currentAS98Operation = 0;

	            WatchService = new Intent(activity, AS98ScannerService.class);
	            WatchService.putExtra("as98_Watch_Scanning", true);
	            // The literal Scan goes in the address extra instead of a MAC address, together
	            // with the scanning flag.
	            WatchService.putExtra("as98_Device_Address", "Scan");
				// Registers the bond callback on each attempt that has device settings.
				registerForBondNone();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
	    	if (WatchService != null) {
                activity.startService(WatchService);
	    	} else {
	    		dismiss(TAG, mProgressDialog);
	    	}
        }
    }

	private void disconnetDevice(){
		// Only an empty non-null MAC address sends the disconnectService extra. For example, an
		// address of "" keeps the service running with that extra, while a null settings object, a
		// null address or any real address stops the service.
		if(Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")){
			Intent AS98ScannerService = new Intent(activity, AS98ScannerService.class);
			AS98ScannerService.putExtra("disconnectService", true);
			activity.startService(AS98ScannerService);
		}else{
			Intent AS98ScannerService = new Intent(activity, AS98ScannerService.class);
			activity.stopService(AS98ScannerService);
		}

	}


	private void BroadcastRegister(){
		// On API 33 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this
		// app; older levels use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter());
		}
	}

	private void BroadcastUnRegister(){
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver(){
        @Override
		public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG, "onReceive : "+action);
            App.debug(TAG, "onReceive : "+action);
            if ("GATT_CONNECTION_FAILED_AS98".equals(action)) {
				log.debug(TAG+"Ble Connection Failed device Name : "+(intent!=null?intent.getStringExtra("deviceName"):" null "));
				// The failure goes through the same path as the bus event, carrying the deviceName
				// extra.
				onBleConnectionFailed(new BleConnectionFailed(intent!=null?intent.getStringExtra("deviceName"):""));
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_request_open_alarm_settings".equals(action)) {
				 // The progress dialog is dismissed first so it does not stay over the
				 // AS98AddActivitySettings screen pushed next.
				 if (mProgressDialog != null && mProgressDialog.isShowing()) {
					 dismiss(TAG, mProgressDialog);
				 }
				 activity.pushFrg(activity, com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98AddActivitySettings.getInstance(activity, null, false), null, true);
			}
		}
    };

	private void registerForBondNone(){
		AS98ScannerService.registerBondChange(bleBondNoneCallback);
	}

	/**
	* Called when the bonding state of the watch is none while an AS98 connection is attempted.
	*/
	BleBondNoneCallback bleBondNoneCallback = new BleBondNoneCallback() {
		@Override
		public void alertOnReceivingBondNone(String deviceName) {
			// Only logs the device name; the screen shows nothing when the bond state is none.
			log.info(TAG+" : alertOnReceivingBondNone DeviceName : "+deviceName);
		}
	};

}
