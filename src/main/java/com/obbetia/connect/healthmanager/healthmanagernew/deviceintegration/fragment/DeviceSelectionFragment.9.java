package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWeightGoalFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMBroadcastReceiver;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetUserList;
import com.dalnenor.bleapi.events.NewScalePostEvent.ScaleFound;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG;
    /**
     * Static, so it is shared by all instances; it is closed before the connection-failed dialog
     * is shown.
     */
    private static AlertDialog alertDialog;
    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);

    /**
     * openCreateUserOrExsistingUserScreen reads the model name at this index but passes the
     * instrument at selectedPosition to the next screen. Keep both fields pointing at the same
     * entry.
     */
    public int selectedDevicePosition = 0;

    private HMBaseViewBindingActivity activity;
    private Utilities utility = null;
    private Handler mHandler = new Handler();
    private int selectedPosition = 0;

    private BleApi mBleApi;
    private BleApiForNewScale bleApiForNewScale;

    private AddDeviceCategoryName selectedDeviceCategory;

    private Bundle bndArgs;
    private SearchingForScaleDialog searchingForScaleDialog;
    private List<UserListItem> usersList = null;

    public class UserListItem {
        public String name;
        public DeviceClientDetails deviceClientDetails = null;
    }

    @Subscribe
    public void onBleConnectionFailed(final BleConnectionFailed event) {
        log.debug(TAG + " onBleConnectionFailed DeviceName : "+event.deviceName);
        // Events can arrive after the activity stopped running; then the failure is only logged.
        if (activity!=null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    scaleSearchingStopForNewScale();

                    // The failure dialog is shown only when hosted by UserActivity; elsewhere the
                    // search is just stopped.
                    if (activity instanceof UserActivity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                        builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                        // Not cancelable, so the only way out is OK, which also retries the
                        // connection.
                        builder.setCancelable(false);
                        builder.setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
                                        onBleConnectionFailedReconnect(event);
                                    }
                                });
                        //dismiss alertDialog
                        activity.dismiss(TAG, alertDialog);
                        // Skips creating a new dialog while one is already showing, so repeated
                        // failure events do not stack dialogs.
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
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    log.debug(TAG + " BleConnectionFailed alertDialogForConnectionFailed : " + (activity.alertDialogForConnectionFailed == null ? " is null" : ("is show : " + activity.alertDialogForConnectionFailed.isShowing())) + " device Name : " + event.deviceName);

                    // The reconnect runs only when selectedDevicePosition points at an existing
                    // instrument that has a device. Otherwise the OK button just closes the dialog
                    // and nothing is retried.
                    if (selectedDevicePosition >= 0 && selectedDeviceCategory != null && selectedDeviceCategory.getDeviceInstruments() != null && selectedDeviceCategory.getDeviceInstruments().size() > selectedDevicePosition && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition) != null && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice() != null) {
                        startScaleConnectFlow(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice());
                    }
                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }
    }

    /**
     * Returns true only when weight goal settings already exist for the diagnostic scale class,
     * and then the connect flow starts at once. It returns false otherwise: either the goal screen
     * is pushed and connecting waits for its onSave, or pregnant mode connects right away.
     */
    public boolean checkOpenGoalCreateUserOrExistingUserScreen(final Device device){


        if(GoalSettingsDataHelper.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue())==null){
            if (AdvancedScaleSettingsDataHelper.getUserMode() != com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Pregnant.getUserMode()) {
                activity.pushFrg(activity, GoalSettingsWeightGoalFragment.getInstance(new GoalSettingsWeightGoalFragment.GoalSettingsWeightGoalFragmentInterface() {
                    @Override
                    public void onSave(boolean isGoalSave, Bundle bndData) {
                        // BF950 continues to the connect flow even when the goal was not saved.
                        // Other models stop here until a goal is saved.
                        if(isGoalSave || device.getDeviceName().equalsIgnoreCase("BF950")) {
                            // Goal data is merged into bndArgs only when GoalWeight is non-empty.
                            // If bndArgs is null, the goal bundle itself becomes bndArgs.
                            if (bndData != null && bndData.getString("GoalWeight") != null && !bndData.getString("GoalWeight").equalsIgnoreCase("")) {
                                if (bndArgs != null){
                                    bndArgs.putAll(bndData);
                                }else{
                                    bndArgs = bndData;
                                }
                            }
                            // The goal screen is popped first, so the screens pushed by the
                            // connect flow sit above this fragment.
                            activity.onBackPressed();

                            startScaleConnectFlow(device);
                        }
                    }
                }, getResources().getString(R.string.Common_btn_Back), device), bndArgs, true);
            } else {

            startScaleConnectFlow(device);
            }
            return false;

        }else{
            startScaleConnectFlow(device);
            return true;
        }
    }



    private void startScaleConnectFlow(Device device) {
        // GS485 and BF800 open instruction screens instead of searching, so no searching dialog is
        // shown for them.
        if (!device.getDeviceName().equalsIgnoreCase("GS485") && !device.getDeviceName().equalsIgnoreCase("BF800")) {
            showScaleSearchingProgressDialog();
        }

        if (device.getDeviceName().equalsIgnoreCase("BF600")) {

            startBF600ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("SR-BF788")) {

            startSRBF788ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("SRBF1")) {

            startSRBF1ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF850")) {

            startBF850ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF105")) {

            startBF105ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF950")) {

            startBF950ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF1000")) {

            startBF1000ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF700") || device.getDeviceName().equalsIgnoreCase("BF713") || device.getDeviceName().equalsIgnoreCase("BF710")) {

            // These scales are found by scanning through BleApi
            initializeBleApi();
            // If initializeBleApi leaves mBleApi null, no scan starts and the searching dialog
            // stays up.
            if (mBleApi != null) {
                BleApi.registerForNotifications(this);
                // Drops any existing connection before scanning again. Mode 1 is set here, and
                // onDeviceDisconnect switches it to 0 before rescanning.
                mBleApi.forceDisconnect();
                mBleApi.setScaleDataTransferMode(1);
                mBleApi.startScanning();
            }

        } else if (device.getDeviceName().equalsIgnoreCase("GS485")) {

            // bndArgs must be non-null here and in the BF720 handlers, since it is written without
            // a check.
            bndArgs.putBoolean("isScaleAlreadyAdded", false);
            activity.pushFrg(activity, GS485InstructionScreenFragment.getInstance(activity, selectedDeviceCategory, selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);

        } else if (device.getDeviceName().equalsIgnoreCase("BF800")) {

            activity.pushFrg(activity, BF800InstructionScreenFragment.getInstance(activity, selectedDeviceCategory, selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);

        }else if(device.getDeviceName().equalsIgnoreCase("BF720")){
            startB720ReconnectFlow();
        }
    }

    /**
     * Gates onScaleFound and onGetUserList so that new-scale events only act after a BF720 flow
     * was started here. Only startB720ReconnectFlow sets it.
     */
    private boolean isClickBF720 = false;

    private void startB720ReconnectFlow() {
        isClickBF720 = true;
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();

        // Fresh global BF720 objects replace any state left from an earlier pairing before
        // scanning starts.
        Constants.BF720DeviceConfiguration = new DeviceClientRelationship();
        Constants.currentBF720User = new DeviceClientDetails();
        // One BleApiForNewScale instance is reused across retries.
        if (bleApiForNewScale == null) {
            bleApiForNewScale = new BleApiForNewScale(activity, this);
        }
        bleApiForNewScale.startBF720ServiceAndStartScanning();

    }
    
    public void openCreateUserOrExsistingUserScreen(final boolean isUserExistsOnScale) {
        removeHandlerRequestTimeOut(false);

        // Only the receiver for the selected model is unregistered. Android throws when
        // unregistering a receiver that is not registered; unRegisterBroadcastReceiver catches
        // that, and BF950 checks isRegister first.
        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SRBF1") || selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF600")) {
            unRegisterBroadcastReceiver(mBF600Receiver);
        } else if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SR-BF788")) {
            unRegisterBroadcastReceiver(SRBF788Receiver);
        }

        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF850")) {
            unRegisterBroadcastReceiver(mBF850Receiver);
        }
        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF950")) {
            if (mBF950Receiver.isRegister())
                unRegisterBroadcastReceiver(mBF950Receiver);
        }

        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF105")) {
            unRegisterBroadcastReceiver(mBF105Receiver);
        }
        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF1000")) {
            unRegisterBroadcastReceiver(mBF1000Receiver);
        }
        if (isUserExistsOnScale) {
            activity.pushFrg(activity, DeviceAddWeightSettingExistingUserFragment.getInstance(selectedDeviceCategory.getNameDeviceCategory(), selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);
        } else {
            activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);
        }
    }

    /**
     * Failures are reported through App.error and not rethrown. setRegister(false) is reached only
     * when unregistering succeeded.
     */
    void unRegisterBroadcastReceiver(HMBroadcastReceiver receiver) {
        try {
            activity.unregisterReceiver(receiver);
            receiver.setRegister(false);
        } catch (Exception ex) {
            App.error(ex);
        }
    }

    /**
     * Filters the shared BleApi.allScaleList to scales with this id that are in range. Returns an
     * empty list when none match.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int deviceID) {
        ArrayList<DeviceClientRelationship> deviceClientsRelationShipArrayList = new ArrayList<>();
        for (int i = 0; i < BleApi.allScaleList.size(); i++) {
            if (BleApi.allScaleList.get(i).getDeviceId() == deviceID && BleApi.allScaleList.get(i).isInRange()) {
                deviceClientsRelationShipArrayList.add(BleApi.allScaleList.get(i));
            }
        }
        return deviceClientsRelationShipArrayList;
    }

    /**
     * The same list instance is cleared and refilled. A user whose entry throws is logged and
     * skipped, while the rest are still added. BF800DeviceConfiguration must be non-null.
     */
    private void updateUsersList() {
        if(usersList == null)
            usersList = new ArrayList<>();

        usersList.clear();

        for (DeviceClientDetails deviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
            try {
                UserListItem userListItem = new UserListItem();
                userListItem.deviceClientDetails = deviceClientDetails;
                userListItem.name = deviceClientDetails.getInitial();
                usersList.add(userListItem);
            } catch (Exception e) {
                App.error(TAG,"updateUsersList",e);
                log.error("updateUsersList",e);
            }
        }
    }
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Cancels the pending request timeout so it cannot fire after the scale
                    // disconnected. Exceptions from this are ignored.
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {
                }
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    dismiss(TAG, searchingForScaleDialog);
                }
            }
        });
    }

    @Subscribe
    public void onDeviceDisconnect(DeviceDisconnected event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onDeviceDisconnected", 0);
                    if (mBleApi != null) {
                        // After a disconnect, mode 0 is set and scanning restarts so the scale can
                        // be found again.
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.startScanning();
                    }
                }
            });
        }
    }
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();

    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound event) {
        // Keeps one entry per device address. A repeat sighting updates the device, RSSI and
        // advertisement record in place instead of adding a duplicate.
        if (scannedDeviceInfo.size() > 0) {
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound", 0);
            for (BF800ScannedDeviceInfo info : scannedDeviceInfo) {
                if (info.getDevice().getAddress().equals(event.getDevice().getAddress())) {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound : Address => " + event.getDevice().getAddress() + " Device : " + event.getDevice() + " RSSI : " + event.getRssi() + " getAdvertisementRecord" + event.getAdvertisementRecord(), 0);
                    info.setDevice(event.getDevice());
                    info.setRssi(event.getRssi());
                    info.setAdvertisementRecords(event.getAdvertisementRecord());
                    return;
                }
            }

            BF800ScannedDeviceInfo info = new BF800ScannedDeviceInfo();
            info.setDevice(event.getDevice());
            info.setRssi(event.getRssi());
            info.setAdvertisementRecords(event.getAdvertisementRecord());
            scannedDeviceInfo.add(info);
        } else {
            BF800ScannedDeviceInfo info = new BF800ScannedDeviceInfo();
            info.setDevice(event.getDevice());
            info.setRssi(event.getRssi());
            info.setAdvertisementRecords(event.getAdvertisementRecord());
            scannedDeviceInfo.add(info);
        }
    }

    @Subscribe
    public void onScaleFound(ScaleFound  event){
        if(isClickBF720){
            // MAC address and model name are kept in bndArgs for the screens pushed after the user
            // list arrives.
            bndArgs.putString("BF720MACAddress",event.macAddress);
            bndArgs.putString("currentScaleName","BF720");
            utility.writeDetailLogs(activity,"Detailed Logs : Scale : DeviceInfoListScreen : ", "onNewScaleDeviceFound", 0);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(searchingForScaleDialog!=null && searchingForScaleDialog.isVisible()){

                        searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                    }
                }
            });

        }
    }

    @Subscribe
    public void onGetUserList(GetUserList event){
        if(isClickBF720){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Both dialogs are closed before navigating away from this fragment.
                    dismiss(DeviceSelectionFragment.TAG, searchingForScaleDialog);
                    dismiss(DeviceSelectionFragment.TAG, progressDialog);

                    // With no users on the scale, only a size of 0 is stored. Otherwise each user
                    // record goes under ReceivedData0 to ReceivedData(n-1) plus the count. For
                    // example, 3 users give ReceivedData0, ReceivedData1, ReceivedData2 and
                    // ReceivedUserData_Size 3.
                    if(!event.isUserExitOnScale()){
                        bndArgs.putInt("ReceivedUserData_Size", 0);
                        openCreateUserOrExsistingUserScreen(false);
                    } else {
                        int i;
                        for(i = 0; i<event.getUserArrayList().size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, event.getUserArrayList().get(i));

                        }
                        bndArgs.putInt("ReceivedUserData_Size", event.getUserArrayList().size());
                        openCreateUserOrExsistingUserScreen(true);
                    }
                }
            });
        }
    }
}
