package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMBroadcastReceiver;
import com.google.gson.Gson;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.ScaleDeviceFoundForSettings;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets the user pick a scale, reacts to scale bus events and opens the add-scale screen once the
 * scale's user list arrives.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = DeviceSelectionFragment.class
            .getSimpleName();
    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    private Utilities utility = null;
    private HMBaseViewBindingActivity activity;
    private BleApi mBleApi;
    private Bundle bndArgs;
    private boolean isScaleConnected = false;
    private AddDeviceCategoryName selectedDeviceCategory = null;
    /**
     * Static, so one dialog reference is shared by every instance of this fragment.
     */
    private static AlertDialog alertDialog;
    /**
     * Bound to the looper of the thread that creates the fragment; the delayed user info requests
     * and the timeout removal run through it.
     */
    private Handler mHandler = new Handler();
    private int selectedPosition = 0;
    private SearchingForScaleDialog searchingForScaleDialog;
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();

    // create an array to store all devices dealing with given category
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<>();
    // UDID of the last scale picked for connecting
    private String lastUdid = "";
    private List<UserListItem> usersList = null;
    private SharedPreferences scaleBatteriesSharedPreferences = null;

    /**
     * Called when a scale is found, then connects with the trusted scale in range
     * that matches a scanned device.
     */
    @Subscribe
    public void onBF700ScaleFound(BF700ScaleFound msg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + TAG + " : BF800PairingScaleSeletion : ", "onBF700ScaleFound", 0);
                    allDevicesForSelectedCategory.clear();

                    // Rebuilt on every scan event so entries from an earlier event do not carry
                    // over. It depends on selectedDeviceCategory and selectedPosition being set.
                    allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(selectedDeviceCategory.getDeviceInstruments().get(selectedPosition).getDevice().getDeviceId()));
                    if(allDevicesForSelectedCategory.size() > 0) {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            searchingForScaleDialog.setMessage(getResources()
                                    .getString(R.string.DeviceIntegration_Connecting));
                        }
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.cancel();
                        }
                        // GS485, BF710 and BF713 are never force-connected from here; their
                        // handling after a scan is left to other handlers.
                        if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() &&
                                Constants.currentDeviceId != Enumeration.Device.BF710.getValue() &&
                                Constants.currentDeviceId != Enumeration.Device.BF713.getValue())
                            for (BF800ScannedDeviceInfo scannedDeviceInfo_temp : scannedDeviceInfo) {
                                Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                                // Each scan is matched only against the first entry after sorting.
                                // The loop stops at the first scan whose address equals that
                                // entry's UDID, even when the entry is not trusted or not in
                                // range.
                                if (allDevicesForSelectedCategory.size() > 0
                                        && scannedDeviceInfo_temp.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                                    DeviceClientRelationship scaleDetail = allDevicesForSelectedCategory.get(0);
                                    // Only a scale that is both trusted and in range gets
                                    // connected; otherwise the event ends without a connection.
                                    if (scaleDetail.isTrusted() && scaleDetail.isInRange()) {
                                        // This shared configuration is created once and then
                                        // overwritten field by field; onGetUsersList and
                                        // onAllInfoReceived read it later.
                                        if (Constants.BF800DeviceConfiguration == null) {
                                            Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                        }
                                        Constants.BF800DeviceConfiguration.setUdid(scaleDetail.getUdid());
                                        Constants.BF800DeviceConfiguration.setDeviceName(scaleDetail.getDeviceName());
                                        Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(scaleDetail.getUnknownMeasurementCounts());
                                        Constants.BF800DeviceConfiguration.setMeasurementExists(scaleDetail.isMeasurementExists());
                                        lastUdid = scaleDetail.getUdid();
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "UDID : " + scaleDetail.getUdid(), 0);
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Device Name : " + scaleDetail.getDeviceName(), 0);
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Unknown Measurement Count : " + scaleDetail.getUnknownMeasurementCounts(), 0);
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "isMeasurementExists : " + scaleDetail.isMeasurementExists(), 0);
                                        if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() &&
                                                Constants.currentDeviceId != Enumeration.Device.BF710.getValue() &&
                                                Constants.currentDeviceId != Enumeration.Device.BF713.getValue())
                                            mBleApi.forceConnect(scannedDeviceInfo_temp.getDevice());
                                    }
                                    break;
                                }
                            }
                    }
                }
            });
        }
    }

    /**
     * Orders relationships by the text of their RSSI values; only the first element after sorting
     * is used by onBF700ScaleFound.
     */
    public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {
        @Override
        public int compare(DeviceClientRelationship p1, DeviceClientRelationship p2) {
            return (String.valueOf(p1.getRssi()).compareTo(String.valueOf(p2.getRssi())));
        }
    }


    /**
     * For GS485 a found scale only changes the dialog text; no connection is started here.
     */
    @Subscribe
    public void onGS485ScaleFound(GS485ScaleFound msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources()
                            .getString(R.string.DeviceIntegration_Connecting));
                }
            }
        });
    }

    @Subscribe
    public void onScaleDeviceFoundForSettings(final ScaleDeviceFoundForSettings msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFoundForSettings", 0);
            }
        });
    }

    /**
     * Called when the connection to the scale is completed; stops the request
     * time-out and stores the unknown measurement count.
     */

    @Subscribe
    public void onConnectionCompleted(final BF800ConnectionCompleted msg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onConnectionCompleted", 0);

                    try {
                        // Removing a callback that is not pending does nothing, so this is
                        // harmless when the timeout has already fired.
                        mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                    } catch (Exception exception) {

                    }
                    Constants.isBluetoothDevicesAdded = true;

                    // bndArgs is handed to DeviceAddScaleFragment in onGetUsersList, so the
                    // unknown measurement count is included only if this event arrives first.
                    bndArgs.putInt("UnknownMeasurement", msg.getUnknownmeasurementCount());
                }
            });
        }
    }
    /**
     * Receives the list of users on the connected scale.
     * <p>
     * Requests the user info and opens the fragment for adding the scale.
     */

    @Subscribe
    public void onGetUsersList(final GetUsersList getUsersList) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Everything below depends on the configuration filled in onBF700ScaleFound;
                    // without it the event is only logged and no screen is opened.
                    if (Constants.BF800DeviceConfiguration != null) {
                        
                            try {
                                mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                            } catch (Exception exception) {

                            }
                        
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        isScaleConnected = true;
                        List<DeviceClientDetails> deviceClientDetailsList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                        // userExists becomes true as soon as any user on the scale is selected,
                        // and the loop stops at that user.
                        for (DeviceClientDetails item : deviceClientDetailsList) {
                            App.debug(TAG, "OnGetUsersList-> Initial :" + item.getInitial() + ", isSelcted: " + item.IsSelected());
                            utility.writeDetailLogs(activity,
                                    "Detailed Logs : Scale : BF800SelectedScaleSettings : ",
                                    "OnGetUsersList-> Initial :" + item.getInitial() + ", isSelcted: " + item.IsSelected(),
                                    0);
                            if(item.IsSelected()) {
                                userExists = true;
                                break;
                            }
                        }
                        updateUsersList();
                        // Cleared before the first user info request; onAllInfoReceived sets it
                        // again once the dates of birth are in.
                        allInfoReceived = false;
                        // With no users on the scale no user info is requested, but the add-scale
                        // screen is still opened with the current list.
                        if (deviceClientDetailsList.size() > 0) {
                            // Set before the request; onAllInfoReceived clears it once all users
                            // are complete.
                            BleConstants.mIsAllInfoReceived = true;
                            mBleApi.getUserInfo(deviceClientDetailsList.get(0).getUuid());
                        }
                        bndArgs.putString("currentScaleName", selectedDeviceCategory.getDeviceInstruments().get(selectedPosition).getDevice().getDeviceName());
                        bndArgs.putInt("ReceivedUserData_Size", usersList.size());
                        // The users go into the bundle as a JSON string, with their count stored
                        // next to it under ReceivedUserData_Size.
                        bndArgs.putString("ReceivedData", new Gson().toJson(usersList));
                        activity.pushFrg(activity, DeviceAddScaleFragment.getInstance(selectedDeviceCategory.getNameDeviceCategory(), selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);
                    }else{
                        log.debug(TAG + "_onGetUsersList Constants.BF800DeviceConfiguration is " + Constants.BF800DeviceConfiguration);
                    }
                }
            });
        }
    }

    /**
     * A user on the scale with its display name.
     */
    public class UserListItem {
        public String name;
        public DeviceClientDetails deviceClientDetails = null;

    }

    /**
     * Used to get GS485 scale battery level - Low.
     * <p>
     * If scale battery is low then show a dialog message to the user for particular scale.
     */
    @Subscribe
    public void onScaleBatteriesLow(ScaleBatteriesLow msg) {
        // Set before posting to the UI thread, so the flag is already true while the dialog is
        // still waiting to be shown.
        Constants.isScaleBatteryDialogVisible = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Alert_Header);
                // Not cancelable, so only the OK button clears isScaleBatteryDialogVisible and
                // stores the shown-once preference.
                builder.setCancelable(false);
                builder.setMessage(R.string.Scale_Battery_Level_Low_Message);
                builder.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // the battery dialog is no longer displayed
                        Constants.isScaleBatteryDialogVisible = false;

                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            /** show the messages only once while toggling the app **/
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            editor.commit();
                        }
                        Looper.loop();
                        dismiss(TAG, dialog);
                    }
                });

                AlertDialog dlg = builder.create();
                show(TAG, dlg);
            }
        });
    }

    /**
     * Used to get GS485 scale battery level - Empty.
     * <p>
     * If scale battery is empty then show a dialog message to the user for particular scale.
     */
    @Subscribe
    public void onScaleBatteriesEmpty(ScaleBatteriesEmpty msg) {
        // Same flow as onScaleBatteriesLow, with the very-low message.
        Constants.isScaleBatteryDialogVisible = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Alert_Header);
                builder.setCancelable(false);
                builder.setMessage(R.string.Scale_Battery_Level_Very_Low_Message);
                builder.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // the battery dialog is no longer displayed
                        Constants.isScaleBatteryDialogVisible = false;

                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            /** show the messages only once while toggling the app **/
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            editor.commit();
                        }
                        Looper.loop();
                        dismiss(TAG, dialog);
                    }
                });

                AlertDialog dlg = builder.create();
                show(TAG, dlg);
            }
        });
    }

    /**
     * userExists is set in onGetUsersList. allInfoReceived tracks whether every user on the scale
     * has a date of birth.
     */
    private boolean userExists = false, allInfoReceived = false;

    @Subscribe
    public void onAllInfoReceived(AllInfoReceived allInfoReceived) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DeviceClientDetails> deviceClientDetailsList;
                deviceClientDetailsList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                for (DeviceClientDetails item : deviceClientDetailsList) {
                    utility.writeDetailLogs(activity,
                            "Detailed Logs : Scale : BF800SelectedScaleSettings : onAllInfoReceived => ",
                            "onAllInfoReceived-> Initial :" + item.getInitial()
                                    + ", isSelcted: " + item.IsSelected()
                                    + ", DOB: " + item.getDob(), 0);
                    log.debug(TAG + "onAllInfoReceived-> Initial :" + item.getInitial()
                            + ", isSelcted: " + item.IsSelected()
                            + ", DOB: " + item.getDob());
                    App.debug(TAG, "onAllInfoReceived-> Initial :" + item.getInitial()
                            + ", isSelcted: " + item.IsSelected()
                            + ", DOB: " + item.getDob());
                    // A user with a non-empty date of birth counts as received. Otherwise the info
                    // is requested again after 100 ms. Each pass overwrites the flag, so it ends
                    // up reflecting only the last user. Example: A has a date of birth and B has
                    // none, so the flag is false and B is requested again.
                    if (item.getDob() != null && !item.getDob().equals("")) {
                        DeviceSelectionFragment.this.allInfoReceived = true;
                        updateUsersList();
                        App.debug(TAG, "onAllInfoReceived->Notified");
                    } else {
                        final long uuid = item.getUuid();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBleApi.getUserInfo(uuid);
                            }
                        }, 100);
                        DeviceSelectionFragment.this.allInfoReceived = false;
                    }
                }
                // When all info is in, users are sorted by their natural order, the list is
                // refreshed and the scale status is requested for Constants.currentBF800User.
                if (DeviceSelectionFragment.this.allInfoReceived) {
                    App.debug(TAG, "allInfoReceived");
                    BleConstants.mIsAllInfoReceived = false;
                    Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
                    updateUsersList();
                    mBleApi.getScaleStatusForUser(Constants.currentBF800User.getUuid());
                }
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        // When devices have been added, the scale is disconnected, the transfer mode is reset to
        // 0, and scanning starts again 500 ms after the disconnect is issued.
        Utilities.checkAddedBluetoothDevices();
        if (Constants.isBluetoothDevicesAdded) {
            if (mBleApi != null) {
                mBleApi.disconnectDevice();
                mBleApi.setScaleDataTransferMode(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBleApi.startScanning();
                    }
                }, 500);
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters when the view goes away, so bus events stop reaching a fragment whose views
        // are gone.
        unRegisterCallback(true);
    }

    private class BluetoothStateChangeReceiver extends HMBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                App.debug(TAG, "Bluetooth State Changed");
                // Reads the system "bluetooth_on" setting rather than the intent extra; any value
                // above 0 counts as on.
                if (Settings.System.getInt(context.getContentResolver(), "bluetooth_on", 0) > 0) {
                    log.debug(TAG + "Bluetooth on");
                    App.debug(TAG, "Bluetooth on");
                    if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        try {
                            // The BLE API is created only once. If creation throws, it stays null
                            // and neither registration nor scanning happens.
                            if (mBleApi == null) {
                                mBleApi = BleApi.getInstance(activity);
                                mBleApi.setAS80TransferMode(1);
                            }
                        } catch (BleNotEnableException exception) {
                            App.error(TAG, "BluetoothStateChangeReceiver:BleNotEnable", exception);
                        } catch (BleNotSupportedException exception) {
                            App.error(TAG, "BluetoothStateChangeReceiver:BleNotSupported", exception);
                        }

                        if (mBleApi != null) {
                            // Registered before scanning starts, so scan events from this run
                            // reach this fragment.
                            BleApi.registerForNotifications(DeviceSelectionFragment.this);
                            mBleApi.startScanning();
                        }
                    }
                } else {
                    log.debug(TAG + "Bluetooth off");
                    App.debug(TAG, "Bluetooth off");
                }
            }
        }
    }
}
