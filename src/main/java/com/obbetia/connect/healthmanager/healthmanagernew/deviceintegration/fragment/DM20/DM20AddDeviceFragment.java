/*
 * Runs the screen for adding a DM20 water device over Bluetooth LE. It starts scanning when it is
 * set up and then reacts to Otto bus events in order: device found, device connected, date/time
 * written, drink plan written, plus disconnect and connection-failure events. One Handler/Runnable
 * pair acts as a 30-second watchdog that shows a "cannot connect" dialog unless a later event
 * cancels it. On connect it saves the device settings to the database, and after the time write it
 * sends the drink plan. Once the plan is written it opens the water overview or the dashboard,
 * depending on the host activity.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForWater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.DM20WaterService;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DM20DeviceDisconnect;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DeviceConnected;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DeviceFound;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.WriteDateTimeSuccessfully;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.WriteDrinkPlanSuccessfully;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/****************************************
 * This class shows to add DM20 device
 ******************************************/
public class DM20AddDeviceFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Serves as the SLF4J logger name, the tag passed to every dismiss/show call, and the key that
     * isCurrentFragment checks in onClick.
     */
    public static final String TAG = "DM20AddDeviceFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);
    //UI
    private HMTextView tvBluetooth, tvAddDeviceViaApp;
    private HMImageView ivWaterDM20;

    //instance
    AlertDialog alertDialog;
    /**
     * Created in initVariables and used only to post or cancel the timeout runnable.
     */
    private Handler handler;

    /**
     * Built in ADD flow here; the retry paths rebuild it in the same flow if it is null, and
     * moveToCockPitScreen switches it to BACKGROUND flow.
     */
    private BleApiForWater bleApiForWater;
    private HMBaseViewBindingActivity activity;
    private WaterDataHelper waterDataHelper;
    /**
     * A single dialog is reused for every wait message; whether it is showing decides if onResume
     * and scanAndConnectDM20Device re-arm the timeout.
     */
    private ProgressDialog progressDialog = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Timeout in milliseconds: 30000 ms is 30 seconds between the last arming event and the "not
     * able to connect" dialog.
     */
    private long connectionTimeout = 30000;

    /**
     * Set only through getInstance; if the fragment is built with the empty constructor it stays
     * null, so no database entry is made and no plan is written.
     */
    private DrinkPlans drinkWaterPlan;

    public DM20AddDeviceFragment() {
    }

    /**
     * Stores the plan on the field directly instead of in fragment arguments.
     */
    public static DM20AddDeviceFragment getInstance(DrinkPlans drinkWaterPlan) {
        DM20AddDeviceFragment fragment = new DM20AddDeviceFragment();
        fragment.drinkWaterPlan = drinkWaterPlan;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_add_device_water, container, false);
    }
    @Override
    public void initVariables() {
        // The host must be an HMBaseViewBindingActivity, or this cast throws ClassCastException.
        activity = (HMBaseViewBindingActivity) getActivity();
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // Clears the bonding-request flag each time the add flow starts.
        sharedPreferences.edit().putBoolean("DM20_request_for_bonding", false).apply();

        handler = new Handler();
        waterDataHelper = new WaterDataHelper(activity);

        // Scanning starts at once; results come back as bus events, which reach the @Subscribe
        // methods only after initRegisterForNotifications(this) has run in onResume.
        bleApiForWater = new BleApiForWater(activity, this, BleApiForWater.DeviceFlow.ADD);
        bleApiForWater.startDM20ServiceAndStartScanning();

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "initVariables", "StartScanning", true);

    }
    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.Settings_Device_DM20), false, false, false, true, false, true, true, getResources().getString(R.string.Settings_Device_DM20), false, false, "");
    }
    @Override
    public void addListeners() {
        // The back arrow belongs to the activity's shared toolbar, so onClick must check which
        // fragment is current.
        activity.ivToolbarBack.setOnClickListener(this);
    }
    @Override
    public void initViews(View view) {
        tvBluetooth = view.findViewById(R.id.tvBluetooth);
        tvAddDeviceViaApp = view.findViewById(R.id.tvAddDeviceViaApp);
        ivWaterDM20 = view.findViewById(R.id.ivWaterDM20);
    }

    @Override
    public void loadData() {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // The toolbar is shared, so back is handled only while this fragment is the
                // current one.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }
    /*****
     * Device found but not able to connect
     */
    private void showWaterDeviceNotAbleToConnect() {
        dismissProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Common_lbl_AlertHeader);
        builder.setMessage(R.string.Water_lbl_deviceNotConnect);
        builder.setCancelable(true).setPositiveButton(
                R.string.Common_btn_Ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        if (bleApiForWater == null) {
                            bleApiForWater = new BleApiForWater(activity, DM20AddDeviceFragment.this, BleApiForWater.DeviceFlow.ADD);
                        }
                        bleApiForWater.initRegisterForNotifications(DM20AddDeviceFragment.this);

                        // This static flag decides between a fresh scan and continuing with a
                        // device that is already connected.
                        if (!DM20WaterService.isConnected) {
                            bleApiForWater.startDM20ServiceAndStartScanning();
                        } else {
                            bleApiForWater.readTime();
                        }

                        // Only the dialog is shown here; the timeout is armed again later by
                        // onDeviceFound or onWriteDateTimeSuccessfully.
                        showProgressDialog(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                    }
                });

        // The previous dialog is closed before the field is replaced, so no earlier instance stays
        // on screen without a reference.
        dismiss(TAG, alertDialog);
        alertDialog = builder.create();
        show(TAG, alertDialog);

    }

    @Override
    public void onResume() {
        super.onResume();
        //set handler callback when screen is visible
        if (handler != null && (progressDialog != null && progressDialog.isShowing())) {
            handler.postDelayed(runnable, connectionTimeout);
        }
        // Registers for bus events on every resume, matching the unregister in onPause.
        initBLEApi();
    }

    @Override
    public void onPause() {
        if (bleApiForWater != null) {
            // Events stop arriving while paused, so event handlers do not touch dialogs of a
            // hidden screen.
            bleApiForWater.unRegisterForNotifications();
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onPause", "unRegisterForNotifications", true);
        }

        //if fragment resume not exist then no device connection request
        if (handler != null) {
            // Cancels the pending timeout so the error dialog cannot appear while the fragment is
            // not resumed.
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    private void initBLEApi() {
        if (bleApiForWater != null) {
            bleApiForWater.initRegisterForNotifications(this);
        }
    }

    ///*** BLE Api implementation Start From here****
    @Subscribe
    public void onBleConnectionFailed(final BleConnectionFailed bleConnectionFailed) {
        log.debug(TAG + " onBleConnectionFailed DeviceName : " + bleConnectionFailed.deviceName);
        // Events may arrive after the activity has finished; in that case nothing is shown and the
        // event is only logged.
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Stops the timeout and closes both dialogs before any failure UI; hosts other
                    // than UserActivity get only this cleanup.
                    removeDialog();
                    if (!(activity instanceof UserActivity)) {
                        return;
                    }

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                    builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                    // Not cancelable, so OK is the only way out, and OK always starts a reconnect
                    // attempt.
                    builder.setCancelable(false);
                    builder.setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activity.dismiss(TAG, activity.alertDialogForConnectionFailed);

                            onBleConnectionFailedReconnect(bleConnectionFailed);
                        }
                    });

                    activity.dismiss(TAG, alertDialog);
                    // The failure dialog lives on the activity and is created only when none is
                    // showing, so repeated failure events do not stack dialogs.
                    if (activity.alertDialogForConnectionFailed == null || !activity.alertDialogForConnectionFailed.isShowing()) {
                        activity.alertDialogForConnectionFailed = builder.create();
                        activity.show(TAG, activity.alertDialogForConnectionFailed);
                    }

                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }

    }

    /**
     * Moves to the UI thread, logs the state of the failure dialog, and restarts scanning through
     * scanAndConnectDM20Device.
     */
    public void onBleConnectionFailedReconnect(final BleConnectionFailed bleConnectionFailed) {
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log.debug(TAG + " BleConnectionFailed alertDialogForConnectionFailed : " + (activity.alertDialogForConnectionFailed == null ? " is null" : "is show : " + activity.alertDialogForConnectionFailed.isShowing()) + " device Name : " + bleConnectionFailed.deviceName);
                    scanAndConnectDM20Device();
                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }

    }

    /**
     * Shared cleanup: cancels the timeout, then closes the wait dialog and any alert.
     */
    private void removeDialog() {
        //stop device not connect handler and scanning
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        dismissProgressDialog();
        dismiss(TAG, alertDialog);
    }

    private void scanAndConnectDM20Device() {
        // removeDialog runs first, so the timeout below is re-armed only if the progress dialog
        // still reports showing after that dismiss.
        removeDialog();

        //set handler callback when screen is visible
        if (handler != null && (progressDialog != null && progressDialog.isShowing())) {
            handler.postDelayed(runnable, connectionTimeout);
        }

        // Recreates the wrapper in ADD flow if it has been cleared, so the scan always has an
        // instance to call.
        if (bleApiForWater == null) {
            bleApiForWater = new BleApiForWater(activity, DM20AddDeviceFragment.this, BleApiForWater.DeviceFlow.ADD);
        }

        bleApiForWater.startDM20ServiceAndStartScanning();
    }

    /**
     * Every post and removeCallbacks in this class uses this one instance, so any
     * removeCallbacks(runnable) cancels whichever timeout is pending.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showWaterDeviceNotAbleToConnect();
        }
    };

    @Override
    public void onDestroyView() {
        // Closes dialogs attached to the activity window before the view goes away.
        dismiss(TAG, alertDialog);
        dismiss(TAG, progressDialog);
        super.onDestroyView();
    }

    @Subscribe
    public void onWriteDateTimeSuccessfully(WriteDateTimeSuccessfully deviceFound) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onWriteDateTimeSuccessfully", "received " + activity, true);
        if (drinkWaterPlan != null) {
            // The plan always gets ID 1 before sending.
            drinkWaterPlan.setDrinkPlanID(1);   //hard coded we have only one plan to send
        }
        // The list holds the single plan; if the plan is null the list holds null, but
        // setDrinkPlans is then not called.
        ArrayList<DrinkPlans> lstDrinkPlan = new ArrayList<DrinkPlans>();
        lstDrinkPlan.add(drinkWaterPlan);

        // If there is no API instance or no plan, the write counts as false; the result is only logged.
        boolean value = bleApiForWater != null && drinkWaterPlan != null ? bleApiForWater.setDrinkPlans(lstDrinkPlan) : false;
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onWriteDateTimeSuccessfully", "is drink plan (add device) write ? " + (bleApiForWater != null ? value : " bleApiForWater is  null"), false);

        //set handler callback when screen is visible
        if (handler != null) {
            // Replaces any pending timeout with a fresh 30 s window for the plan write. For
            // example, a time write at t=10 s moves the deadline to t=40 s; the handler is created
            // here if initVariables has not run.
            handler.removeCallbacks(runnable);
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(runnable, connectionTimeout);
    }

    //device connection started
    @Subscribe
    public void onDeviceFound(DeviceFound deviceFound) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onDeviceFound", "received " + activity, true);
        // Dialog work is posted to the UI thread with runOnUiThread rather than run on the thread
        // that delivered the event.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(getResources().getString(R.string.Common_lbl_DialogPleaseWait));

                //after timeout 30 second connection fail
                if (handler != null) {
                    // Starts the 30 s watchdog for the connection; onWriteDateTimeSuccessfully or
                    // onWriteDrinkPlanSuccessfully later replaces or cancels it.
                    handler.postDelayed(runnable, connectionTimeout);
                }

            }
        });
    }

    //device connected successfully
    @Subscribe
    public void onDeviceConnected(final DeviceConnected deviceConnected) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onDeviceConnected", "received " + activity + " drink plan: " + drinkWaterPlan, true);
        //device added successfully
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same progress dialog gets a new message; the timeout armed in onDeviceFound
                // keeps running.
                showProgressDialog(getResources().getString(R.string.DeviceIntegration_Connecting));

                if (drinkWaterPlan != null) {
                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onDeviceConnected", "new DB entry " + activity + " device MAC Add:" + deviceConnected.getMacAddress(), true);

                    //insert entry into DB
                    waterDataHelper.insertorUpdateDataInWaterDeviceSetting(drinkWaterPlan, deviceConnected.getMacAddress(), BleApiForWater.DeviceFlow.ADD.getValue());
                }

            }
        });
    }

    @Subscribe
    public void onDM20DeviceDisconnect(DM20DeviceDisconnect deviceDisconnect) {

        //when device disconnect from device settings fragment and DeviceDisconnected info get from setting fragment
        if (bleApiForWater != null && Constants.currentWaterDeviceSettingsForDM20 != null && Constants.currentWaterDeviceSettingsForDM20.isDeviceAdded()) {
            bleApiForWater.setDeviceFlow(BleApiForWater.DeviceFlow.SETTING);
        }

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onDM20DeviceDisconnect", "received " + activity + " isAdded " + isAdded(), false);

        // The fragment is removed only while it is still attached; otherwise the event is only
        // logged.
        if (isAdded() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes DeviceSelectionFragment.TAG and an empty Bundle to the activity's
                    // removeFrg.
                    activity.removeFrg(activity, DeviceSelectionFragment.TAG, new Bundle());
                }
            });
        }
    }


    //drink plan transferred successfully
    @Subscribe
    public void onWriteDrinkPlanSuccessfully(WriteDrinkPlanSuccessfully deviceFound) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onWriteDrinkPlanSuccessfully", "received " + activity + " isAdded " + isAdded(), false);
        //device added successfully
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful plan write ends the flow, so the pending timeout is cancelled and
                // the error dialog cannot follow the success.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }

                dismissProgressDialog();
                dismiss(TAG, alertDialog);

                moveToCockPitScreen();
            }
        });
    }

    private void showProgressDialog(String message) {
        //remove custom alert dialog
        dismiss(TAG, alertDialog);

        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);

        show(TAG, progressDialog);
    }

    private void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
    }

    ///after successfully completed water plan and other info transfer then move on cockpit screen
    public void moveToCockPitScreen() {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "moveToCockPitScreen", "received " + activity + " isAdded " + isAdded(), false);
        // Marks the water device class in the cockpit before leaving this screen.
        CockpitFragment.updateCockpitDeviceCategory(activity, Enumeration.DeviceClassesName.WaterClass.getValue());
        //if device added from settings (not in On boarding flow)

        if (activity instanceof DashboardActivity) {
            // Opens the water overview, built from its measurement, graph and data fragments, just
            // after the cockpit.
            activity.openFragmentJustAfterCockpit((DashboardActivity) activity,
                    OverviewCommonBaseFragment.getInstance((DashboardActivity) activity,
                            OverviewWaterMeasurementFragment.getInstance((DashboardActivity) activity, false, null),
                            OverviewWaterGraphFragment.getInstance(),
                            OverviewWaterDataFragment.getInstance()),
                    OverviewWaterMeasurementFragment.TAG,
                    new Bundle());

            //refresh get measurement
            if (bleApiForWater != null) {
                // After the add flow, the wrapper switches to BACKGROUND flow and reads all stored
                // measurements so the overview has data.
                bleApiForWater.setDeviceFlow(BleApiForWater.DeviceFlow.BACKGROUND);
                bleApiForWater.readAllMeasurement();
            }
        }
        //otherwise stop the service and open the dashboard with the water measurement
        else {
            if (bleApiForWater != null) {
                bleApiForWater.setDeviceFlow(BleApiForWater.DeviceFlow.BACKGROUND);
                // The service is stopped before the dashboard activity starts, after the flow is
                // switched to BACKGROUND.
                bleApiForWater.stopService();
            }
            Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
            // The extra carries the water class name used by the cockpit.
            intent.putExtra("openMeasurement", Enumeration.DeviceClassesName.WaterClass.getDeviceClassNameForCockpit());
            activity.startActivityWithAnimation(intent);
        }
    }
}
