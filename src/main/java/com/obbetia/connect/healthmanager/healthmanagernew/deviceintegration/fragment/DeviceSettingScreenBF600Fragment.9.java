package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.BF800ScaleFound;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Settings screen for the BF600 scale. Handles the Bluetooth scale events, the battery-low
 * alert and the lookup of trusted scales in range.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG;
    private static AlertDialog alertDialog = null;
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<>();
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();
    private com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities utility = null;
    private BleApi mBleApi = null;
    private String currentScaleName = "BF600";
    private Bundle bndArgs;
    private HMBaseViewBindingActivity activity;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private SearchingForScaleDialog searchingForScaleDialog;
    private HMTextView tv_unknownmeasurements_count;
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    private String lastUdid = "";
    private Handler mHandler;

    /**
     * Posted on mHandler as a request timeout; removed again when the scale disconnects.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        public void run() {
            dismissProgressDialog(progressDialog);
        }
    };

    /**
     * The dialog is static, so it is shared by all instances of this screen; dismissing it is a
     * no-op unless it is showing.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            dismiss(TAG, alertDialog);
        }
    }

    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound scaleDeviceFoundevent) {

        if (scannedDeviceInfo.size() > 0) {

            utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound", 0);
            // Keeps one entry per Bluetooth address: a scale seen again has its device, RSSI and
            // advertisement record refreshed in place and is not added twice.
            for (BF800ScannedDeviceInfo deviceUdid : scannedDeviceInfo) {
                if (deviceUdid.getDevice().getAddress().equals(scaleDeviceFoundevent.getDevice().getAddress())) {

                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound : Address => " + scaleDeviceFoundevent.getDevice().getAddress() + " Device : " + scaleDeviceFoundevent.getDevice() + " RSSI : " + scaleDeviceFoundevent.getRssi() + " getAdvertisementRecord" + scaleDeviceFoundevent.getAdvertisementRecord(), 0);
                    deviceUdid.setDevice(scaleDeviceFoundevent.getDevice());
                    deviceUdid.setRssi(scaleDeviceFoundevent.getRssi());
                    deviceUdid.setAdvertisementRecords(scaleDeviceFoundevent.getAdvertisementRecord());
                    return;
                }
            }

            // Address not seen yet: append a new entry. This matches the empty-list branch below,
            // which only skips the log line.
            BF800ScannedDeviceInfo BF800ScannedDeviceInfo = new BF800ScannedDeviceInfo();
            BF800ScannedDeviceInfo.setDevice(scaleDeviceFoundevent.getDevice());
            BF800ScannedDeviceInfo.setRssi(scaleDeviceFoundevent.getRssi());
            BF800ScannedDeviceInfo.setAdvertisementRecords(scaleDeviceFoundevent.getAdvertisementRecord());
            scannedDeviceInfo.add(BF800ScannedDeviceInfo);
        } else {
            BF800ScannedDeviceInfo BF800ScannedDeviceInfo = new BF800ScannedDeviceInfo();
            BF800ScannedDeviceInfo.setDevice(scaleDeviceFoundevent.getDevice());
            BF800ScannedDeviceInfo.setRssi(scaleDeviceFoundevent.getRssi());
            BF800ScannedDeviceInfo.setAdvertisementRecords(scaleDeviceFoundevent.getAdvertisementRecord());
            scannedDeviceInfo.add(BF800ScannedDeviceInfo);
        }
    }

    @Subscribe
    public void onBF700ScaleFound(BF700ScaleFound bf700ScaleFound)
    {
        // Otto runs subscribers on the posting thread, so list and dialog work is moved onto the
        // UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Rebuilt from the shared scale list on every event so only scales currently in
                // range for this device id are considered.
                allDevicesForSelectedCategory.clear();
                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(deviceCategoryInstrument.getDevice().getDeviceId()));
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + DeviceSettingScreenBF600Fragment.TAG + " : BF800PairingScaleSeletion : ", "onBF700ScaleFound", 0);
                if (null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                }

                dismissAlertDialog();
                // GS485, BF710 and BF713 are never auto-connected from this event.
                if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() && Constants.currentDeviceId != Enumeration.Device.BF710.getValue() && Constants.currentDeviceId != Enumeration.Device.BF713.getValue()) {
                    // Stop at the first scanned scale that matches the first listed scale
                    for (BF800ScannedDeviceInfo deviceUdid : scannedDeviceInfo) {
                        // Only the first entry of the sorted list is ever compared, so a scanned
                        // scale connects only when its address equals that entry's UDID.
                        Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                        if (allDevicesForSelectedCategory.size() > 0 && deviceUdid.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                            DeviceClientRelationship deviceClientRelationship = allDevicesForSelectedCategory.get(0);
                            if (deviceClientRelationship.isTrusted()) {
                                if (deviceClientRelationship.isInRange()) {
                                    // The shared configuration is created on first use and
                                    // afterwards overwritten field by field, so other readers keep
                                    // the same object.
                                    if (Constants.BF800DeviceConfiguration == null) {
                                        Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                    }
                                    Constants.BF800DeviceConfiguration.setUdid(deviceClientRelationship.getUdid());
                                    Constants.BF800DeviceConfiguration.setDeviceName(deviceClientRelationship.getDeviceName());
                                    Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(deviceClientRelationship.getUnknownMeasurementCounts());
                                    Constants.BF800DeviceConfiguration.setMeasurementExists(deviceClientRelationship.isMeasurementExists());
                                    lastUdid = deviceClientRelationship.getUdid();
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "UDID : " + deviceClientRelationship.getUdid(), 0);
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Device Name : " + deviceClientRelationship.getDeviceName(), 0);
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Unknown Measurement Count : " + deviceClientRelationship.getUnknownMeasurementCounts(), 0);
                                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "isMeasurementExists : " + deviceClientRelationship.isMeasurementExists(), 0);
                                    if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() && Constants.currentDeviceId != Enumeration.Device.BF710.getValue() && Constants.currentDeviceId != Enumeration.Device.BF713.getValue()) {
                                        mBleApi.forceConnect(deviceUdid.getDevice());
                                    }
                                }
                            }
                            // Returns on the first address match even when the scale is untrusted
                            // or out of range, so no later scanned entry is tried in this event.
                            return;
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void onGS485ScaleFound(GS485ScaleFound gS485ScaleFound)
    {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The connecting message is shown here only for GS485, BF713 and BF710, matched on
                // the scale name without regard to case.
                if ((currentScaleName.equalsIgnoreCase("GS485") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF710")) && null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                }
            }
        });
    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected)
    {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try
                {
                    // mHandler may not be set on this path; any exception here is ignored so the
                    // rest of the disconnect handling still runs.
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                }
                catch(Exception e)
                {

                }

                // The argument defaults to false, so a missing flag takes the normal settings
                // path.
                if(bndArgs.getBoolean("isFromCreateUserFlow",false))
                {
                    if (mBleApi != null)
                    {
                        // In the create-user flow the link is dropped and scanning restarts in
                        // transfer mode 1 instead of leaving the screen.
                        mBleApi.forceDisconnect();
                        mBleApi.setScaleDataTransferMode(1);
                        mBleApi.startScanning();
                    }
                }
                else
                {
                    if (null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                        dismiss(TAG, searchingForScaleDialog);
                    }

                    // Outside that flow the screen is left only when the scale is in transfer mode
                    // 1.
                    if (mBleApi != null && mBleApi.getScaleDataTransferMode() == 1) {
                        activity.onBackPressed();
                    }
                }

            }
        });
    }

    @Subscribe
    public void onBF800ScaleFound(BF800ScaleFound bF800ScaleFound) {
        // The event can arrive before the fragment has an activity; it is dropped in that case.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    App.debug(TAG, "Inside onBF800ScaleFound()");
                    allDevicesForSelectedCategory.clear();
                    allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(deviceCategoryInstrument.getDevice().getDeviceId()));
                    // Nothing is done unless at least one in-range scale for this device id exists
                    // and one of them is trusted.
                    if (allDevicesForSelectedCategory.size() > 0) {
                        dismissAlertDialog();
                        if (isTrustedScaleFound()) {
                            App.debug(TAG, "Inside isTrustedScaleFound() is true so go for connection");
                            if (null != searchingForScaleDialog && searchingForScaleDialog.isVisible()) {
                                searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                                // Once connecting starts the searching dialog can be cancelled.
                                searchingForScaleDialog.setCancelable(true);

                            }

                            // Stop at the first scanned scale that matches the first listed scale
                            for (BF800ScannedDeviceInfo deviceUdid : scannedDeviceInfo) {
                                Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                                if (allDevicesForSelectedCategory.size() > 0 && deviceUdid.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                                    DeviceClientRelationship deviceClientRelationship = allDevicesForSelectedCategory.get(0);
                                    if (deviceClientRelationship.isTrusted()) {
                                        if (deviceClientRelationship.isInRange()) {
                                            if (Constants.BF800DeviceConfiguration == null) {
                                                Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                            }

                                            Constants.BF800DeviceConfiguration.setUdid(deviceClientRelationship.getUdid());
                                            Constants.BF800DeviceConfiguration.setDeviceName(deviceClientRelationship.getDeviceName());
                                            Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(deviceClientRelationship.getUnknownMeasurementCounts());
                                            Constants.BF800DeviceConfiguration.setMeasurementExists(deviceClientRelationship.isMeasurementExists());

                                            lastUdid = deviceClientRelationship.getUdid();

                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "UDID : " + deviceClientRelationship.getUdid(), 0);
                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Device Name : " + deviceClientRelationship.getDeviceName(), 0);
                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Unknown Measurement Count : " + deviceClientRelationship.getUnknownMeasurementCounts(), 0);
                                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "isMeasurementExists : " + deviceClientRelationship.isMeasurementExists(), 0);
                                            if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() && Constants.currentDeviceId != Enumeration.Device.BF710.getValue() && Constants.currentDeviceId != Enumeration.Device.BF713.getValue()) {
                                                mBleApi.forceConnect(deviceUdid.getDevice());
                                            }
                                        }
                                    }
                                    // Returns on the first address match even when the scale is
                                    // untrusted or out of range, so no later scanned entry is
                                    // tried in this event.
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onDeviceDisconnect(final DeviceDisconnected deviceDisconnected) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onDeviceDisconnected", 0);
                // Any generic disconnect puts the scale back in transfer mode 1 and restarts
                // scanning.
                if (mBleApi != null) {
                    mBleApi.setScaleDataTransferMode(1);
                    mBleApi.startScanning();
                }
            }
        });
    }

    @Subscribe
    public void onConnectionCompleted(final BF800ConnectionCompleted connectionCompleted) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.debug(TAG, "Inside onConnectionCompleted()");
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onConnectionCompleted", 0);
                // Shows the count reported by the scale after the connection completes.
                tv_unknownmeasurements_count.setText(Integer.toString(connectionCompleted.getUnknownmeasurementCount()));
            }
        });
    }

    /**
     * True when any in-range scale for the current device id is trusted; false for an empty list.
     */
    private boolean isTrustedScaleFound() {
        utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "isTrustedScaleFound", 0);
        Boolean result = false;
        for (DeviceClientRelationship deviceClientRelationship : allDevicesForSelectedCategory) {
            if (deviceClientRelationship.isTrusted()) {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "isTrustedScaleFound : deviceClientRelationship.isTrusted() => " + deviceClientRelationship.isTrusted(), 0);
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Orders relationships by the string form of getRssi().
     */
    public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {
        @Override
        public int compare(DeviceClientRelationship first, DeviceClientRelationship second) {
            return String.valueOf(first.getRssi()).compareTo(String.valueOf(second.getRssi()));
        }
    }

    /**
     * Returns a new list that is never null: entries of BleApi.allScaleList with the given device
     * id that are in range, in their original order. It is empty when none match.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int DeviceId) {
        ArrayList<DeviceClientRelationship> DeviceListByDeviceId = new ArrayList<>();
        for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
            if (deviceClientRelationship.getDeviceId() == DeviceId) {
                if (deviceClientRelationship.isInRange()) {
                    DeviceListByDeviceId.add(deviceClientRelationship);
                }
            }
        }
        return DeviceListByDeviceId;
    }

    /**
     * A no-op when the dialog is null or not showing, so it can be called from the timeout and
     * other paths without a check.
     */
    private void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(DeviceSettingScreenBF600Fragment.TAG, progressDialog);
        }

    }

    @Subscribe
    public void onScaleBatteriesLow(ScaleBatteriesLow event) {

        // The flag is raised before the dialog is posted, so it is already true while the dialog
        // waits to be shown.
        Constants.isScaleBatteryDialogVisible = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // The dialog cannot be cancelled, so the OK button is the only path that clears
                // the flag and stores the preference.
                builder.setTitle(R.string.Alert_Header).setCancelable(false).setMessage(R.string.Scale_Battery_Level_Low_Message).setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Constants.isScaleBatteryDialogVisible = false;
                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            // commit() writes the preference synchronously before the dialog is
                            // dismissed.
                            editor.commit();
                        }
                        Looper.loop();
                        dismiss(TAG, dialog);
                    }
                });

                final AlertDialog AlertDialog = builder.create();
                show(TAG, AlertDialog);
            }
        });

    }

}
