/*
 * Runs the instruction screen for pairing, reconnecting or removing a Bluetooth LE body scale,
 * using the shared BleApi singleton and an event bus whose @Subscribe handlers it registers in
 * onResume and drops in onPause. Each resume disconnects, sets transfer mode 1, starts scanning
 * and refreshes the trusted list a second later. A found-scale event opens a searching dialog with
 * a 30-second not-found timeout. The user-list event picks the next screen from
 * isScaleAlreadyAdded and the number of users stored on the scale. The remove flow deletes the
 * current user, drops the scale from the trusted list and clears the saved last-connection
 * preferences.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.ScaleNotFoundDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.google.gson.Gson;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.events.UserDeleted;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment that the host activity drives through the base class hooks initVariables, initViews,
 * postInitViews, addListeners and loadData. It also receives bus events and Bluetooth state
 * broadcasts.
 */
public class GS485InstructionScreenFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Constants Declaration
     */
    public static final String TAG = "GS485InstructionScreenFragment";
    /**
     * Stays null until initVariables assigns the shared "api_log" logger, so the logging paths
     * rely on that hook having run.
     */
    private Logger log = null;

    /*** Member Variables
     */
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private DeviceDataHelper mDeviceDataHelper;
    private AddDeviceCategoryName selectedDeviceCategory;
    private DeviceCategoryInstrument deviceCategoryInstrument;

    /**
     * Scale specific Variables
     */
    private BleApi mBleApi = null;
    /**
     * One entry per scanned device address; a repeat sighting updates the stored entry in place
     * instead of adding a duplicate.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>(); // this is required for finding that device is already discovered.

    private SearchingForScaleDialog searchingForScaleDialog; // for show progress dialog to searching for scale.
    private ScaleNotFoundDialog scaleNotFoundDialog; // for show scale not found dialog.

    /**
     * Registered in onStart and unregistered in onDestroy, so it keeps reacting to adapter state
     * changes while the fragment is paused.
     */
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
    /**
     * The timeout runnable reads this flag; while it stays false, the timeout shows the not-found
     * dialog.
     */
    private boolean isScaleFound = false;
    private boolean userExists = false;
    /**
     * Created lazily and rebuilt in full by updateUsersList; it is serialized with Gson into the
     * arguments when the add-scale screen is opened.
     */
    private List<UserListItem> usersList = null;
    /**
     * Defaults to "GS485" and can be overridden from the "currentScaleName" argument in loadData;
     * the remove buttons compare it, ignoring case, against a fixed set of model names.
     */
    private String currentScaleName = "GS485";
    /**
     * Read from the "isScaleAlreadyAdded" argument. It decides whether the remove button is shown,
     * what onConnectionCompleted records and which screen onGetUsersList opens.
     */
    private boolean isScaleAlreadyAdded = false;
    private SharedPreferences sharedPreferences = null;
    private Utilities utility;

    /**
     * Created in initVariables. It runs the one-second trusted-list refresh and the 30-second
     * scale-search timeout on the thread that created it.
     */
    private Handler mHandler; // for hide progress dialog.
    /* Runnable object that perform the task below when the handler timer expires.  */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {
        @SuppressWarnings("deprecation")
        public void run() {

            // The activity is checked because the timeout can fire after the screen has been
            // closed, and showing a dialog on a finishing or destroyed activity would fail.
            if (!isScaleFound && !activity.isFinishing() && !activity.isDestroyed()) {
                App.debug("showDialogScanningScale", "showDialogAfterScanningScale");
                showDialogScaleNotFound();
            }
        }
    };
    private HMButton btnRemove;

    /**
     * Creates a new instance of this fragment with the given device and arguments.
     */
    public static GS485InstructionScreenFragment getInstance(HMBaseViewBindingActivity activity, AddDeviceCategoryName selectedDevice, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bundle) {
        // The collaborators are set directly on the new instance rather than placed in the
        // fragment's arguments; initVariables later replaces activity with getActivity().
        GS485InstructionScreenFragment fragment = new GS485InstructionScreenFragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.selectedDeviceCategory = selectedDevice;
        fragment.activity = activity;
        fragment.bndArgs = bundle;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_gs485_instruction_screen, container, false);
    }

    @Override
    public void initVariables() {

        // Uses the activity the fragment is attached to, not the one passed to getInstance, so
        // later dialogs and preferences use the live host.
        activity = (HMBaseViewBindingActivity) getActivity();
        log = LoggerFactory.getLogger("api_log");
        mDeviceDataHelper = new DeviceDataHelper(activity);

        // The same preference file is edited in clearPreferences, where the last connected scale
        // name and MAC are cleared.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        utility = new Utilities();
        mHandler = new Handler();
        // Both dialogs are built here so later show and dismiss calls find instances. The
        // not-found dialog's OK callback does nothing beyond the dialog's own closing.
        searchingForScaleDialog = SearchingForScaleDialog.getInstance(getString(R.string.DeviceIntegration_Connecting));
        scaleNotFoundDialog = ScaleNotFoundDialog.getInstance(new ScaleNotFoundDialog.ScaleNotFoundDialogInterface() {
            @Override
            public void onOkClicked() {
            }
        });
        // here get the mBleApi instance.
        try {
            // If Bluetooth is off or LE is unsupported, getInstance throws and mBleApi stays null.
            // Every later BLE call on the resume path is skipped until the broadcast receiver
            // creates the instance.
            mBleApi = BleApi.getInstance(activity);
            // Ends any existing scale link before transfer mode 1 is set, so the screen starts
            // from a disconnected state.
            mBleApi.forceDisconnect();
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "before call setScaleDataTransferMode() : BleApi.SETTINGS_MODE1", 0);
            mBleApi.setScaleDataTransferMode(1);
            // The scale list is shared through a static field, so clearing it here affects every
            // other user of BleApi as well.
            BleApi.allScaleList.clear(); // Here we clear all scale List for the force disconnect, so we found only authorised scale list.
        } catch (BleNotEnableException e) {
            App.error(TAG, "initVariables:BleNotEnable", e);
        } catch (BleNotSupportedException e) {
            App.error(TAG, "initVariables:BleNotSupported", e);
        }

    }

    @Override
    public void postInitViews() {
        // Set Toolbar
        activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
        activity.ToolbarBottomMenuControl(activity, "GS485InstructionScreenFragment", deviceCategoryInstrument.getDevice().getDeviceName(),
                false,false, false, true, false, true,
                true, getResources().getString(R.string.Common_btn_Back),
                false, false, "");

    }

    @Override
    public void addListeners() {
        // btnRemove is only assigned in initViews, so this hook and loadData depend on initViews
        // having run first.
        activity.ivToolbarBack.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Missing keys keep the defaults, so with no arguments the name stays "GS485" and the
        // scale counts as not yet added.
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {
            currentScaleName = bndArgs.getString("currentScaleName");
        }
        if (bndArgs != null && bndArgs.containsKey("isScaleAlreadyAdded")) {
            isScaleAlreadyAdded = bndArgs.getBoolean("isScaleAlreadyAdded");
        }
        // Removal only makes sense for a scale that is already paired, so for a new pairing the
        // button takes no layout space.
        if (isScaleAlreadyAdded) {
            btnRemove.setVisibility(View.VISIBLE);
        } else {
            btnRemove.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews(View view) {
        btnRemove = (HMButton) view.findViewById(R.id.btnRemove);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // The check keeps a back tap meant for another fragment sharing the toolbar from
                // popping the stack here.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.btnRemove:
                removeDevice();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning restarts on every resume, including the return from a later screen, because
        // onPause unregisters this fragment from the bus.
        scanAndConnectGS485();
    }

    private void scanAndConnectGS485() {
        // Reset so that a user list can be received again on this new scan cycle.
        BleApi.IsUserListReceived = false;
        if (mBleApi != null) {
            // Registration has to happen before scanning starts so that no found or connected
            // event is missed. It is skipped when BleApi could not be created.
            BleApi.registerForNotifications(this);
            mBleApi.forceDisconnect();
            mBleApi.setScaleDataTransferMode(1);
            mBleApi.startScanning();
        }


        if (mBleApi != null) {
            // The one-second delay lets the forced disconnect and the new scan settle before the
            // shared scale list is emptied and the trusted list reloaded. The posted task is never
            // cancelled, so it still runs if the user leaves within that second.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleApi.allScaleList.clear(); // Here we clear all scale List for the force disconnect, so we found only authorised scale list.
                    mBleApi.updateTrustedList();
                }
            }, 1000);

        }
    }

    @Subscribe
    public void onBleConnectionFailed(final BleConnectionFailed event) {
        log.debug(TAG + " onBleConnectionFailed DeviceName : " + event.deviceName);
        // Bus events may arrive off the main thread, so all dialog work is moved onto the UI
        // thread, and only while the activity is still running.
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failure dialog appears only when the host is a UserActivity; under any
                    // other host the event is logged and ignored.
                    if (activity instanceof UserActivity) {
                        dismissProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                        builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                        builder.setCancelable(false);
                        builder.setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Pressing OK closes the failure dialog and restarts the whole
                                // scan-and-connect cycle through onBleConnectionFailedReconnect.
                                activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
                                onBleConnectionFailedReconnect(event);
                            }
                        });

                        // Closes any open remove-confirmation dialog so the two alerts do not
                        // overlap.
                        activity.dismiss(TAG, alertDialog);
                        // The failure dialog is kept on the activity, so repeated failures reuse
                        // the one that is showing instead of stacking copies.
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

    public void onBleConnectionFailedReconnect(final BleConnectionFailed event) {
        // Closes the searching and not-found dialogs and cancels the pending timeout before
        // rescanning, so an old timer cannot report "not found" for the new scan.
        dismissProgressDialog();
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log.debug(TAG + " BleConnectionFailed alertDialogForConnectionFailed : " + (activity.alertDialogForConnectionFailed == null ? " is null" : "is show : " + activity.alertDialogForConnectionFailed.isShowing())
                            + " device Name : " + event.deviceName);
                    // Runs the same steps as onResume: register, disconnect, set mode 1, scan,
                    // then refresh the trusted list a second later.
                    scanAndConnectGS485();
                }
            });

        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }
    }

    private void dismissProgressDialog() {
        // Failures while closing dialogs are logged and not rethrown, so a dialog that was never
        // shown does not break the caller.
        try {
            dismiss(TAG, scaleNotFoundDialog);
            dismiss(TAG, searchingForScaleDialog);
            dismiss(TAG, progressDialog);
            if (mHandler != null)
                mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception e) {
            log.error(TAG + "_OnPause", e);
            App.error(TAG, "_OnPause", e);
        }
    }

    @Override
    public void onPause() {
        /* Dismiss the searching dialog only when it is showing, to avoid an exception
         * when the dialog was never displayed.
         */
        super.onPause();
        // The searching dialog is closed here, but the not-found dialog, if open, is left as it
        // is.
        if ((searchingForScaleDialog != null) && (searchingForScaleDialog.isVisible())) {
            dismiss(TAG, searchingForScaleDialog);
        }
        // Removing the timeout stops the not-found dialog from appearing after the screen has left
        // the foreground. Any exception here is ignored.
        try {
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);

        } catch (Exception e) {
        }
        if (mBleApi != null) {
            // From here until the next onResume, this fragment receives no bus events such as
            // found scales or user lists.
            BleApi.unRegisterForNotifications(this);
        }
    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected) {
        // The searching dialog is tied to an active link, so it is closed when the scale
        // disconnects.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((searchingForScaleDialog != null) && (searchingForScaleDialog.isVisible())) {
                        dismiss(TAG, searchingForScaleDialog);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound event) {
        // Both branches add an unseen device the same way. The loop only handles the case where
        // the list already has entries and the address matches.
        if (scannedDeviceInfo.size() > 0) {
            // here check the device is already discovered.
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound", 0);
            for (BF800ScannedDeviceInfo data : scannedDeviceInfo) {
                // Devices are matched by Bluetooth address. For example, sightings of A, B, then A
                // again leave two entries, with A holding the RSSI and advertisement record of its
                // latest sighting.
                if (data.getDevice().getAddress().equals(event.getDevice().getAddress())) {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound : Address => " + event.getDevice().getAddress() + " Device : " + event.getDevice() + " RSSI : " + event.getRssi() + " getAdvertisementRecord" + event.getAdvertisementRecord(), 0);
                    data.setDevice(event.getDevice());
                    data.setRssi(event.getRssi());
                    data.setAdvertisementRecords(event.getAdvertisementRecord());
                    return;
                }
            }
            BF800ScannedDeviceInfo newDeviceInfo = new BF800ScannedDeviceInfo();
            newDeviceInfo.setDevice(event.getDevice());
            newDeviceInfo.setRssi(event.getRssi());
            newDeviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());
            // Only reached when no stored entry matched the address, because a match returns
            // early.
            scannedDeviceInfo.add(newDeviceInfo); // add to list if not discovered earlier
        } else {
            BF800ScannedDeviceInfo newDeviceInfo = new BF800ScannedDeviceInfo();
            newDeviceInfo.setDevice(event.getDevice());
            newDeviceInfo.setRssi(event.getRssi());
            newDeviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());
            scannedDeviceInfo.add(newDeviceInfo); // add to list if not discovered earlier
        }

    }

    @Subscribe
    public void onConnectionCompleted(BF800ConnectionCompleted event) {
        App.debug(TAG, "Inside Go for onConnectionCompleted()");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // here we check if isScaleAlreadyAdded is true than we dont add it again, into the list because it will be in SelectedScaleSettings Screen
                    if (isScaleAlreadyAdded) {
                        // For a scale that is already paired, the unknown-measurement count is
                        // stored in the shared arguments bundle for the settings screen opened
                        // later.
                        bndArgs.putInt("UnknownMeasurement", event.getUnknownmeasurementCount());
                    } else {
                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onConnectionCompleted", 0);
                        // For a new pairing, completion sets the global flag that a Bluetooth
                        // device has been added.
                        Constants.isBluetoothDevicesAdded = true;
                    }
                }
            });
        }
    }

    @Subscribe
    public void onDeviceDisconnect(DeviceDisconnected event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onDeviceDisconnected", 0);
                    if (mBleApi != null) {
                        // After any device disconnect, scanning restarts at once so the scale can
                        // be found again without leaving the screen.
                        mBleApi.startScanning();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onGS485ScaleFound(GS485ScaleFound event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Events without a scale name are dropped before the name comparison, which
                    // avoids a null dereference.
                    if (event.getScaleName() != null) {
                        // Only a scale whose advertised name equals "Obbetia GS485", ignoring case,
                        // opens the searching dialog; other names are ignored.
                        if (event.getScaleName().equalsIgnoreCase("Obbetia GS485")) {
                            App.debug(TAG, "Inside onGS485ScaleFound()" + String.valueOf(event));
                            showScaleSearchingProgressDialog();
                        }
                    }
                }
            });
        }
    }


    @Subscribe
    public void onGetUsersList(GetUsersList event) {
        App.debug(TAG, "Inside Go for onGetUsersList()");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.debug(TAG, "Inside Go for onGetUsersList() ni ander");
                    // A received user list means the scale answered, so the searching dialog is
                    // closed before moving on.
                    if ((searchingForScaleDialog != null) && (searchingForScaleDialog.isVisible())) {
                        dismiss(TAG, searchingForScaleDialog);
                    }
                    List<DeviceClientDetails> deviceClientDetails = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                    // The loop stops at the first user marked selected and sets userExists. With
                    // no selected user, the flag keeps its previous value.
                    for (DeviceClientDetails Users : deviceClientDetails) {
                        App.debug(TAG, "OnGetUsersList-> Initial :" + Users.getInitial() + ", isSelcted: " + Users.IsSelected());
                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "OnGetUsersList-> Initial :" + Users.getInitial() + ", isSelcted: " + Users.IsSelected(), 0);
                        if (Users.IsSelected()) {
                            userExists = true;
                            break;
                        }
                    }
                    // Must run before the else branch below, which reads usersList.size(); this
                    // call creates the list if it is still null.
                    updateUsersList();
                    if (deviceClientDetails.size() > 0) {
                        // if user already exists
                        BleConstants.mIsAllInfoReceived = true;
                        // Requests details only for the first user stored on the scale. The flag
                        // set just before it is shared with the BLE layer.
                        mBleApi.getUserInfo(deviceClientDetails.get(0).getUuid());
                    }
                    // Navigation is chosen by two inputs. An added scale with users goes to its
                    // settings screen, and an added scale with no users goes to the activity-level
                    // setup in mode 1. Any scale not yet added goes to the add-scale screen.
                    if (isScaleAlreadyAdded && deviceClientDetails.size() > 0) {
                        bndArgs.putString("currentScaleName", "GS485");
                        activity.pushFrg(activity, DeviceSettingScreenBF600Fragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true, 1);
                    } else if (isScaleAlreadyAdded && deviceClientDetails.size() == 0) {
                        bndArgs.putInt("mode", 1);
                        bndArgs.putString("isFromClass", TAG);
                        bndArgs.putString("currentScaleName", "GS485");
                        activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true, 1);
                    } else {
                        bndArgs.putString("currentScaleName", "GS485");
                        // The user count and the list serialized to JSON are passed in the
                        // arguments so the add-scale screen can rebuild the users without the live
                        // BLE objects.
                        bndArgs.putInt("ReceivedUserData_Size", usersList.size());
                        bndArgs.putString("ReceivedData", new Gson().toJson(usersList));

                        // Without a selected category no screen is opened, and the user stays on
                        // this screen.
                        if (selectedDeviceCategory != null) {
                            activity.pushFrg(activity, DeviceAddScaleFragment.getInstance(selectedDeviceCategory.getNameDeviceCategory(), deviceCategoryInstrument, bndArgs), bndArgs, true, 1);
                        }
                    }
                }
            });

        }
    }

    /*****
     * Method to make progress dialog visible with scale searching message.
     */
    private void showScaleSearchingProgressDialog() {
        // Rebuilds the dialog if the reference is null, so the check right after this one always
        // has an instance.
        if (searchingForScaleDialog == null) {
            searchingForScaleDialog = SearchingForScaleDialog.getInstance(getString(R.string.DeviceIntegration_Connecting));
        }
        // Showing it only when it is not yet visible means repeated found events neither reopen it
        // nor post more timeouts.
        if (searchingForScaleDialog != null && !(activity.isFinishing()) && !(activity.isDestroyed()) && !searchingForScaleDialog.isVisible()) {
            try {
                App.debug(TAG, "Inside showScaleSearchingProgressDialog()");
                searchingForScaleDialog.setCancelable(false);
                show(TAG, searchingForScaleDialog, activity.getFragmentManager(), "");
            } catch (Exception e) {
                App.error(TAG, "showScaleSearchingProgressDialog", e);
            }
            // The 30-second timeout is posted only when the dialog is actually opened.
            // dismissProgressDialog and onPause remove it again.
            mHandler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 30000);
        }
    }


    private void showDialogScaleNotFound() {
        // The searching dialog is closed first so only the not-found dialog is on screen.
        if ((searchingForScaleDialog != null) && (searchingForScaleDialog.isVisible())) {
            dismiss(TAG, searchingForScaleDialog);
        }
        show(TAG, scaleNotFoundDialog, activity.getFragmentManager(), "");
        // Cancelling is turned off after the dialog is shown, so only its OK button can close it.
        scaleNotFoundDialog.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // here set the broadcast listener
        if (bluetoothStateChangeReceiver != null) {
            // Listens only for adapter state changes and never for connection events.
            IntentFilter myFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(bluetoothStateChangeReceiver, myFilter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothStateChangeReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, so the failure is logged
                // instead of crashing during teardown.
                activity.unregisterReceiver(bluetoothStateChangeReceiver);
            } catch (Exception ex) {
                App.error(TAG, "loadData:2", ex);
                log.error("loadData:2 ", ex);
            }
        }
    }

    /******
     * Here check for bluetooth is On oR Off
     */
    private class BluetoothStateChangeReceiver extends BroadcastReceiver {
        /*
         * Here check the bluetooth state to start scanning and
         * connection of scale
         **/
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            /*
             *  here check that action is state change for
             *  bluetooth ON or OFF
             */
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                App.debug(TAG, "Bluetooth State Changed");
                // The on or off state is read from the system setting, not from the broadcast's
                // state extra. Any value above zero counts as on, and a missing setting counts as
                // off.
                int bluetoothOn = Settings.System.getInt(context.getContentResolver(), Settings.System.BLUETOOTH_ON, 0);
                if (bluetoothOn > 0) {
                    App.debug(TAG, "Bluetooth on");
                    // Nothing happens on devices without Bluetooth LE, even when the adapter turns
                    // on.
                    if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        // calling the intialise method for getting the mBleApi instance and internal implementation of few things
                        try {
                            // BleApi is only created here when initVariables failed, for example
                            // because Bluetooth was off at start. In that case both transfer modes
                            // are set to 1 before use.
                            if (mBleApi == null) {
                                mBleApi = BleApi.getInstance(activity);
                                mBleApi.setAS80TransferMode(1);
                                mBleApi.setScaleDataTransferMode(1);
                            }
                        } catch (BleNotEnableException e) {
                            App.error(TAG, "BluetoothStateChangeReceiver:onReceive:BleNotEnable", e);
                        } catch (BleNotSupportedException e) {
                            App.error(TAG, "BluetoothStateChangeReceiver:onReceive:BleNotSupported", e);
                        }
                        // Registers this fragment for bus events again and starts scanning. This
                        // runs on every "on" broadcast, even while the fragment is paused.
                        if (mBleApi != null) {
                            BleApi.registerForNotifications(GS485InstructionScreenFragment.this);
                            mBleApi.startScanning();
                        }
                    }
                } else {
                    App.debug(TAG, "Bluetooth off");
                }
            }
        }
    }

    /**
     * Pairs each on-scale user record with its initial as the display name; Gson serializes
     * instances of this class into the arguments.
     */
    public class UserListItem {
        public DeviceClientDetails deviceClientDetails = null;
        public String name;
    }

    private void updateUsersList() {
        // The list is created lazily on first use and then reused, so references to it stay valid
        // across updates.
        if (usersList == null) {
            usersList = new ArrayList<GS485InstructionScreenFragment.UserListItem>();
        }

        // Cleared before the rebuild so repeated user-list events do not add the same users twice.
        usersList.clear();

        List<DeviceClientDetails> deviceClientDetails = Constants.BF800DeviceConfiguration.getUsersOnDevices();

        for (DeviceClientDetails user : deviceClientDetails) {
            // An exception on one record is logged and that record skipped, so the rest of the
            // list is still built.
            try {
                UserListItem item = new UserListItem();
                item.deviceClientDetails = user;
                item.name = user.getInitial();
                usersList.add(item);
            } catch (Exception e) {

                App.error(TAG, "updateUsersList", e);
                log.error("updateUsersList", e);
            }
        }
    }

    /**
     * Static, so a single remove dialog reference is shared by all instances;
     * onBleConnectionFailed also closes it.
     */
    private static AlertDialog alertDialog;

    public void removeDevice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View promptsView = getLayoutInflater().inflate(R.layout.alert_scale_remove, null);
        builder.setView(promptsView);
        TextView dialogMessage = (TextView) promptsView.findViewById(R.id.Remove_Message);
        TextView btnOk = (TextView) promptsView.findViewById(R.id.ok);
        TextView btnRemoveOnly = (TextView) promptsView.findViewById(R.id.remove_only);
        final TextView btnCancel = (TextView) promptsView.findViewById(R.id.cancel);

        // When the scale is not connected, the user cannot be deleted on the scale. The dialog
        // then shows only the local remove button, labelled OK, with the two-part message.
        if (!BleConstants.mIsScaleConnected) {
            btnRemoveOnly.setText(getResources().getString(R.string.Common_btn_Ok));
            btnOk.setVisibility(View.GONE);
            dialogMessage.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
        } else {
            btnRemoveOnly.setText(getResources().getString(R.string.BF600_remove_only));
            btnOk.setVisibility(View.VISIBLE);
            dialogMessage.setText(getResources().getString(R.string.BF600_remove_dialog));
        }

        // Delete-and-remove first sends a delete to the scale. The local cleanup and the return to
        // the previous screen run later, in onUserDeleted, when the scale confirms.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {

                log.debug(TAG + " Delete and Remove Device Called for scale => " + currentScaleName);
                App.debug(TAG, " Delete and Remove Device Called for scale => " + currentScaleName);

                // The progress dialog is created once and reused, and it stays open until
                // removeDeviceFromTrustedList closes it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                }
                show(TAG, progressDialog);

                log.debug(TAG + " DELETE USER AND SCALE : Before deleting user");
                App.debug(TAG + " DELETE USER AND SCALE : Before deleting user");
                // The delete is sent only for these five model names, compared ignoring case; for
                // any other name only the progress dialog appears.
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") ||
                        currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
                    deleteUserFromScale();
                }

            }
        });

        // Built and shown before the remaining buttons get their listeners, which is allowed
        // because all of this runs on the UI thread before any tap.
        alertDialog = builder.create();
        show(TAG, alertDialog);

        // Remove-only skips the scale-side delete and runs the same local cleanup that
        // onUserDeleted runs after a confirmed delete.
        btnRemoveOnly.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {

                log.debug(TAG + " Remove Device Called for scale => " + currentScaleName);
                App.debug(TAG + " Remove Device Called for scale => " + currentScaleName);
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") ||
                        currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
                    try {
                        // The user is marked deleted and saved rather than removed from storage. A
                        // fresh empty record then replaces the global current user.
                        Constants.currentBF800User.setDeleted(true);
                        App.debug(TAG, "User Deleted :" + Constants.currentBF800User.getUuid());
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                        Constants.currentBF800User = new DeviceClientDetails();
                        App.debug(TAG, "New User:" + Constants.currentBF800User.getUuid());

                        // Any exception in the cleanup is logged, and the dialog is still closed
                        // below.
                        removeDeviceFromTrustedList();
                        clearPreferences();
                    } catch (Exception ex) {
                        App.error(TAG, "onClick", ex);
                        log.error("error in remove device from trusted list.", ex);
                    }
                }

                if (alertDialog != null && alertDialog.isShowing()) {
                    dismiss(TAG, alertDialog);
                }
            }
        });
        // Cancel only closes the dialog and leaves the scale, the user and the preferences
        // unchanged.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    dismiss(TAG, alertDialog);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")

    private void deleteUserFromScale() {
        utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800SelectedScaleSettings " + " :deleteButtonPressed ", "", 0);
        // The delete runs asynchronously; its result arrives as the UserDeleted bus event while
        // this fragment is registered.
        mBleApi.deleteUser(Constants.currentBF800User.getUuid());
        // The stored user count is lowered as soon as the command is sent, before confirmation;
        // for example 3 becomes 2.
        Constants.BF800DeviceConfiguration.setNoOfUsers((Constants.BF800DeviceConfiguration.getNoOfUsers() - 1));
    }

    /**
     * The scale confirmed the delete sent by the delete-and-remove button: the user is marked
     * deleted and the scale removed, as the remove-only button does.
     */
    @Subscribe
    public void onUserDeleted(UserDeleted event) {
        // The confirmation can come from a BLE thread, so the database update and the navigation
        // run on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Constants.currentBF800User.setDeleted(true);
                    mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                    Constants.currentBF800User = new DeviceClientDetails();
                    removeDeviceFromTrustedList();
                    clearPreferences();
                }
            });
        }
    }

    private void removeDeviceFromTrustedList() {

        List<DeviceClientDetails> deviceClientDetails = new ArrayList<>();
        // Only a trusted scale is removed from the BLE trusted list and from the stored
        // relationship for the current user ID; an untrusted one skips both steps.
        if (Constants.BF800DeviceConfiguration.isTrusted()) {
            mBleApi.removeFromTrustedList(Constants.BF800DeviceConfiguration.getDeviceName(), Constants.BF800DeviceConfiguration.getUdid());
            mDeviceDataHelper.removeTrustedDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.BF800DeviceConfiguration.getUdid());
        }


        if (Constants.currentDeviceId == Enumeration.Device.GS485.getValue() || Constants.currentDeviceId == Enumeration.Device.BF710.getValue() ||
                Constants.currentDeviceId == Enumeration.Device.BF713.getValue()) {
        }

        // Refreshes the added-device state after the trusted relationship was removed, before the
        // shared scale list entries are unchecked.
        Utilities.checkAddedBluetoothDevices();
        // Clears the checked flag on every entry in the shared scale list so no scale stays marked
        // as selected.
        for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
            deviceClientRelationship.setChecked(false);
        }
        // Drops the link after the trusted-list changes so the scale is not reconnected through
        // the old entry.
        mBleApi.forceDisconnect();

        if (alertDialog != null && alertDialog.isShowing()) {
            dismiss(TAG, alertDialog);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
        // Leaves this screen once cleanup is done. Both remove paths end here, so whatever follows
        // onBackPressed runs next.
        activity.onBackPressed();
    }

    private void clearPreferences() {
        if (sharedPreferences != null) {

            SharedPreferences.Editor connectionEditor = sharedPreferences.edit();

            // Per the SharedPreferences contract, putting a null string removes the key, so both
            // the last scale name and its MAC are erased.
            connectionEditor.putString("LastConnectedScaleName", null);
            connectionEditor.putString("LastConnectedScaleMac", null);
            // commit writes synchronously, so the cleared values are on disk before the back
            // navigation that follows in the caller.
            connectionEditor.commit();
        }

    }
}
