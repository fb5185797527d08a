/*
 * Screen that starts pairing an AS95 watch. Tapping the next button first settles Bluetooth
 * access: permission checks on API 31 and up, or a request to enable the adapter below that. It
 * then runs a ConnectionTask, which shows a progress dialog and starts ScannerService with scan
 * extras. A receiver, registered in onResume and unregistered in onPause, handles two broadcasts.
 * A connection failure goes through onBleConnectionFailed to a retry dialog that restarts the
 * task, and an alarm-settings request pushes AS95AddActivitySettings. Setting up the views may
 * open the notification-listener settings screen, and back or destroy either tells ScannerService
 * to disconnect or stops it.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95;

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
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;
import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS95DeviceAddActivitySettingFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "AS95DeviceAddActivitySettingFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);

    /**
     * Builds a plain instance with no arguments bundle; everything it needs is read from the host
     * activity and static Constants.
     */
    public static AS95DeviceAddActivitySettingFragment getInstance() {
        AS95DeviceAddActivitySettingFragment frag = new AS95DeviceAddActivitySettingFragment();
        return frag;
    }

    /**
     * Assigned in initVariables; initViews, onResume, the click handler and the receiver all
     * dereference it, so they rely on that assignment having happened first.
     */
    private HMBaseViewBindingActivity activity;
    private HMButton btnAddInstrumentNext;
    private HMTextView tvBluetooth;
    /**
     * Holds at most one task; startConnectionAS95 hands the old one to destroyAsync before
     * replacing it.
     */
    private ConnectionTask connectionTask;
    /**
     * Created lazily in ConnectionTask.onPreExecute and reused by later runs, so repeated retries
     * show the same dialog instead of stacking new ones.
     */
    private ProgressDialog mProgressDialog = null;
    private SharedPreferences sharedPreferences = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_as95deviceadd_activitysetting, container, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddInstrumentNext:
                // API 31 is where Bluetooth access became the runtime nearby-devices permission.
                // If either check fails, no connection starts on this tap, and the user must tap
                // again after granting.
                if (Build.VERSION.SDK_INT >= 31) {
                    if (isNearByDeviceStatus()) {
                        log.debug(TAG, "onClick:  showBluetoothAlertDialog isNearByDeviceStatus on");
                        if (isEnableBluetoothPermission()) {
                            log.debug(TAG, "onClick:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
                            startConnectionAS95();
                        }
                    } else {
                        log.debug(TAG, "onClick:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");
                        nearByDeviceRequestPermission();
                    }
                } else {
                    // Below API 31, a missing or disabled adapter triggers the system enable
                    // dialog with request code 1012. The connection is not started here, so a
                    // second tap is needed once Bluetooth is on.
                    BluetoothAdapter mbluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    if (mbluetoothAdapter == null || !mbluetoothAdapter.isEnabled()) {
                        Constants.isBluetoothOpenedRecently = true;
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1012);
                    } else {
                        startConnectionAS95();
                    }
                }
                break;

            case R.id.ivToolbarBack:
                // Ignores the toolbar back tap unless this fragment is the one on top, since the
                // toolbar belongs to the shared activity.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Registered with ScannerService by registerForBondNone from the background task; it only logs
     * the device name.
     */
    BleBondNoneCallback bleBondNoneCallback = new BleBondNoneCallback() {
        @Override
        public void alertOnReceivingBondNone(String deviceName) {
            log.info(TAG + " : alertOnReceivingBondNone DeviceName : " + deviceName);
        }
    };

    /**
     * Reached both as an Otto subscriber and directly from mGattUpdateReceiver. The work is posted
     * to the UI thread because the dialogs must be touched there, and nothing happens if the
     * activity is gone or not running.
     */
    @Subscribe
    public void onBleConnectionFailed(final BleConnectionFailed event) {
        log.debug(TAG + " onBleConnectionFailed DeviceName : " + event.deviceName);
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dismiss(TAG, mProgressDialog);
                    // The retry dialog is only built when the host is a UserActivity; for other
                    // hosts the progress dialog is just dismissed and no retry is offered.
                    if (activity instanceof UserActivity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                        builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                        builder.setCancelable(false);
                        builder.setPositiveButton(activity.getResources().

                                        getString(R.string.BLEConnectionFailed_btn_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Pressing OK closes the failure dialog, then retries with
                                        // the same event, which in turn restarts the connection
                                        // task.
                                        activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
                                        onBleConnectionFailedReconnect(event);
                                    }
                                }
                        );

                        // The dialog lives on the activity, so a second failure broadcast while it
                        // is still showing does not open a duplicate.
                        if (activity.alertDialogForConnectionFailed == null || !activity.alertDialogForConnectionFailed.isShowing()) {
                            activity.alertDialogForConnectionFailed = builder.create();
                            activity.show(TAG, activity.alertDialogForConnectionFailed);
                        }
                    }
                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }
    }

    /**
     * Dismisses the progress dialog first because startConnectionAS95 shows it again in
     * onPreExecute.
     */
    public void onBleConnectionFailedReconnect(final BleConnectionFailed event) {
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dismiss(TAG, mProgressDialog);
                    log.debug(TAG + " BleConnectionFailed alertDialogForConnectionFailed : " + ((activity.alertDialogForConnectionFailed == null) ? " is null" : "is show : " + activity.alertDialogForConnectionFailed.isShowing()) + " device Name : " + event.deviceName);
                    startConnectionAS95();
                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }
    }

    /**
     * The new task runs on THREAD_POOL_EXECUTOR so it is not queued behind other AsyncTasks on the
     * default serial executor.
     */
    private void startConnectionAS95() {
        destroyAsync(connectionTask);
        connectionTask = new ConnectionTask();
        connectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Disconnects or stops ScannerService before the normal back handling pops the screen.
     */
    @Override
    public boolean onBackPressed() {
        disconnetDevice();
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the flag is set whether the user enabled Bluetooth or
        // declined.
        if (requestCode == 1012) {
            Constants.isBluetoothOpenedRecently = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the task and the progress dialog together with the view, since both reference the
        // activity.
        destroyAsync(connectionTask);
        dismiss(TAG, mProgressDialog);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        disconnetDevice();
        super.onDestroy();
    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the bonding flag is reset to false before anything else
        // reads it each time this screen initializes.
        sharedPreferences.edit().putBoolean("as95_request_for_bonding", false).commit();
    }

    @Override
    public void postInitViews() {
        // Newlines are turned into line-break tags because Html.fromHtml treats raw newlines as
        // ordinary whitespace and would join the lines.
        tvBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddActivitySettingFragment_lbl_BeforeYouConnectAS95).replaceAll("\n", "<br />")));
        activity.ToolbarBottomMenuControl(activity, "AS95DeviceAddActivitySettingFragment", getResources().getString(R.string.Settings_Device_AS95),
                false, false, false, true, false,
                true, true, getResources().getString(R.string.Settings_Device_AS95),
                false, false, "");
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        btnAddInstrumentNext.setOnClickListener(this);
    }

    @Override
    public void initViews(View view) {
        btnAddInstrumentNext = (HMButton) view.findViewById(R.id.btnAddInstrumentNext);
        tvBluetooth = (HMTextView) view.findViewById(R.id.tvBluetooth);

        // enabled_notification_listeners is the secure setting listing enabled listener
        // components. A null value, or one without the app package as a substring, sends the user
        // to the listener settings screen.
        String string = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (string != null) {
            if (!string.contains("com.obbetia.connect.healthmanager")) {

                log.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
                App.debug(TAG, "onCreate : Notification Listener request : false, Request for Permission");

                Intent activityIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivity(activityIntent);

            } else {
                log.debug(TAG + "onCreate : Notification Listener request : granted");
                App.debug(TAG, "onCreate : Notification Listener request : granted");
            }
        } else {
            log.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
            App.debug(TAG, "onCreate : Notification Listener request : false, Request for Permission");

            Intent activityIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(activityIntent);
        }

// Run service always for listening notifications
        Intent service = new Intent(activity, NotificationListener.class);
        activity.startService(service);

    }

    @Override
    public void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastRegister();
        // Re-reads the same setting after the user may have returned from the settings screen, but
        // only logs the outcome.
        String string = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (string != null) {
            if (!string.contains("com.obbetia.connect.healthmanager")) {
                log.debug(TAG + "onResume : Notification Listener request : denied");
                App.debug(TAG, "onResume : Notification Listener request : denied");
            } else {
                log.debug(TAG + "onResume : Notification Listener request : granted");
                App.debug(TAG, "onResume : Notification Listener request : granted");
            }
        } else {
            log.debug(TAG + "onResume : Notification Listener request : denied");
            App.debug(TAG, "onResume : Notification Listener request : denied");
        }
    }

    @Override
    public void onPause() {
        dismiss(TAG, progressDialog);
        super.onPause();
        // Unregistering here balances the registration in onResume; unregistering a receiver that
        // was never registered would throw IllegalArgumentException.
        BroadcastUnRegister();

    }

    private void BroadcastRegister() {
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering these actions to the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        }
    }

    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private void disconnetDevice() {
        // The service is sent the disconnectService extra only when the saved AS95 settings exist
        // and their MAC address equals the empty string. In every other case, including null
        // settings or a non-empty address, the service is stopped outright.
        if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            Intent intent = new Intent(activity, ScannerService.class);
            intent.putExtra("disconnectService", true);
            activity.startService(intent);

        } else {
            Intent intent = new Intent(activity, ScannerService.class);
            activity.stopService(intent);
        }
    }

    private void registerForBondNone() {
        ScannerService.registerBondChange(bleBondNoneCallback);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG, "onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);
            // A failure broadcast is converted into a BleConnectionFailed built from the
            // deviceName extra, so it shares the handling used by the Otto subscription.
            if ("GATT_CONNECTION_FAILED_AS95".equals(action)) {
                log.debug(TAG + "Ble Connection Failed device Name : " + (intent != null ? intent.getStringExtra("deviceName") : " null "));
                onBleConnectionFailed(new BleConnectionFailed(intent != null ? intent.getStringExtra("deviceName") : ""));

            } else if ("com.dalnenor.bleapi.ScannerService.as95_request_open_alarm_settings".equals(action)) {
                // The progress dialog is closed before the settings screen is pushed so it does
                // not stay over the new fragment.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    dismiss(TAG, mProgressDialog);
                activity.pushFrg(activity, AS95AddActivitySettings.getInstance(activity, null, false), null, true);
            }
        }
    };

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch the dialog and the activity;
     * doInBackground only prepares the service intent.
     */
    private class ConnectionTask extends AsyncTask<Void, Void, Void> {
        Intent watchService;

        @Override
        protected void onPreExecute() {
            try {
                // Any exception while showing the dialog is logged and does not stop the task from
                // running.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(activity);
                }
                mProgressDialog.setMessage(getResources().getString(R.string.Txt_Search_For_Watch));
                mProgressDialog.setCancelable(false);
                show(TAG, mProgressDialog);
            } catch (Exception ex) {
                App.error(TAG, "ConnectionTask-pre", ex);
            }
            // Reset so that onPostExecute dismisses the dialog unless doInBackground actually
            // built an intent.
            watchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without saved AS95 settings, no intent is built, and the run ends by just dismissing
            // the progress dialog.
            if (Constants.currentUserAsDeviceSettingsForAS95 != null) {
                log.debug(TAG + "start device pairing");
                App.debug(TAG, "AS95 : start device pairing");
                BleConstants.currentAS95Operation = 0;
                watchService = new Intent(activity, ScannerService.class);
                // The scan flag together with the address extra "Scan" are the values
                // ScannerService receives for this scanning request.
                watchService.putExtra("as95_Watch_Scanning", true);
                watchService.putExtra("as95_Device_Address", "Scan");
                registerForBondNone();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (watchService != null) {
                // The service is started here, on the UI thread, after the background step has
                // built the intent and registered the bond callback.
                activity.startService(watchService);
            } else {
                dismiss(TAG, mProgressDialog);
            }
        }
    }
}
