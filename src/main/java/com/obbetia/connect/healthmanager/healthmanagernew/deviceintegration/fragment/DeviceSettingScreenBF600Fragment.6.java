package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF720ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import org.slf4j.Logger;

/**
 * Settings screen for one of several weight scales. currentScaleName picks which scale service,
 * stored configuration and connection task every method uses.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {


    private SearchingForScaleDialog searchingForScaleDialog;
    private WeightScaleConnectionTask weightScaleConnectionTask;
    private WeightScaleConnectionTaskSRBF1 weightScaleConnectionTaskSRBF1;
    private WeightScaleConnectionTaskBF850 weightScaleConnectionTaskBF850;
    private WeightScaleConnectionTaskBF105 weightScaleConnectionTaskBF105;
    private WeightScaleConnectionTaskBF950 weightScaleConnectionTaskBF950;
    private WeightScaleConnectionTaskBF1000 weightScaleConnectionTaskBF1000;

    private Handler handler, mHandler;
    private boolean isRemoveDevice;
    private boolean requireToLoadData;
    private boolean isFirstTimeShown = false;
    private BleApiForNewScale bleApiForNewScale;
    private HMBaseViewBindingActivity activity;
    private BleApi mBleApi = null;
    private ProgressDialog mProgressDialogForAssignUser = null;

    public static final String TAG;
    private Logger log = null;
    private SharedPreferences sharedPreferences = null;
    private DeviceDataHelper mDeviceDataHelper = null;
    /**
     * Every scale branch compares against this exact text, so it must be one of "BF600",
     * "SR-BF788", "SRBF1", "BF850", "BF105", "BF950" or "BF1000" for anything to happen.
     */
    private String currentScaleName = "BF600";

    /**
     * Removes the BF720 from this user and clears its stored connection state, whether or not this
     * screen's current scale is the BF720.
     */
    private void removeDeviceBF720(boolean isDeleteUser) {
        isRemoveDevice = true;

        if (null == bleApiForNewScale)
            bleApiForNewScale = new BleApiForNewScale(activity, this);

        // The static configuration may be unset or hold id 0, so it is loaded from the database
        // before removal.
        if (Constants.BF720DeviceConfiguration == null || Constants.BF720DeviceConfiguration.getId() == 0) {
            Constants.BF720DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
        }

        // The user record is looked up only once a configuration with a positive id exists,
        // because the lookup is keyed by that id.
        if (Constants.BF720DeviceConfiguration != null && Constants.BF720DeviceConfiguration.getId() > 0) {
            if (Constants.currentBF720User == null || Constants.currentBF720User.getId() == 0)
                Constants.currentBF720User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
        }

        // Both statics are still needed here, so they are cleared only after this call.
        bleApiForNewScale.removeDeviceAndDeleteUser(Constants.currentBF720User, Constants.BF720DeviceConfiguration, isDeleteUser);

        if (isDeleteUser) {
            dismissAlertDialog();
        }

        // Resets the stored connection flags and MAC address so the BF720 is no longer treated as
        // added or connected.
        sharedPreferences.edit().putBoolean("ConnectionStatusBF720", false).apply();
        sharedPreferences.edit().putString("BF720MACAddress", null).apply();
        sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded", false).apply();

        ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
        // Listeners receive a disconnected status even if the scale was never connected.
        BleApi.getNotificationInstance().post(scaleConnectionStatus);

        Constants.BF720DeviceConfiguration = null;
        Constants.currentBF720User = null;

        // The screen is left only when the BF720 service reports no live connection.
        if (!BF720ScaleService.isConnected)
            openCockPitScreen(activity);
    }

    /**
     * Copies the settings block last received from the current scale into its static configuration
     * and user. Every branch reads the block the same way; only the service and target objects
     * differ.
     */
    private void receiveScaleSetting() {
        if (currentScaleName.equals("BF600")) {

            byte[] rawBytes = BF600ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            // The unit byte is masked to an unsigned value, giving index 0 Kilo, 1 Pound, 2 Stone.
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF600DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            // Bytes 4 and 5 form a little-endian value in tenths. For example, byte 4 = 0xD0 and
            // byte 5 = 0x07 give 0x07D0 = 2000, which is 200.0.
            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            // intValue truncates, so a limit of 200.5 is stored as 200.
            Constants.BF600DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            // Bytes 6 and 7 are decoded the same way but kept as a fraction. For example, 0xFA,
            // 0x00 give 250, which is stored as 25.0.
            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF600User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("SR-BF788")) {

            byte[] rawBytes = SRBF788ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.SRBF788DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentSRBF788User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("SRBF1")) {

            byte[] rawBytes = SRBF1ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.SRBF1DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentSRBF1User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF850")) {

            byte[] rawBytes = BF850ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF850DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF850DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF850User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF105")) {

            byte[] rawBytes = BF105ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF105DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF105DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF105User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF950")) {

            byte[] rawBytes = BF950ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF950DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF950DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF950User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        } else if (currentScaleName.equals("BF1000")) {

            byte[] rawBytes = BF1000ScaleService.receivedScaleSetting;

            String[] weightUnits = new String[]{"Kilo", "Pound", "Stone"};
            App.debug("ScaleUnit", "ScaleUnit => " + weightUnits[rawBytes[1] & 0xff] + " Unit => " + (rawBytes[1] & 0xff));
            Constants.BF1000DeviceConfiguration.setDeviceUnit(rawBytes[1] & 0xff);

            double weightThreshold = (float) ((rawBytes[5] << 8 & 0xff00) + (rawBytes[4] & 0xff)) / 10f;
            Double weightThreshold_double = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
            Constants.BF1000DeviceConfiguration.setUserDetectionLimits(weightThreshold_double.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

            double userThreshold = (float) ((rawBytes[7] << 8 & 0xff00) + (rawBytes[6] & 0xff)) / 10f;
            Constants.currentBF1000User.setBf(userThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + userThreshold);
        }
    }

    /**
     * Shows the search dialog and starts the connection task for the current scale. It returns
     * false only when a BF600 or SR-BF788 task was started. Otherwise it returns true, including
     * when the dialog was already visible or the activity is finishing.
     */
    private boolean showScaleSearchingProgressDialog() {
        if (null == searchingForScaleDialog)
            searchingForScaleDialog = SearchingForScaleDialog.getInstance();

        // Showing a dialog on a finishing or destroyed activity would fail, so nothing is started
        // in that case.
        if (null != searchingForScaleDialog && !searchingForScaleDialog.isVisible() && !activity.isFinishing() && !activity.isDestroyed()) {
            show(TAG, searchingForScaleDialog, activity.getFragmentManager(), "");
            searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_SearchingForScale));
            searchingForScaleDialog.setCancelable(true);
            searchingForScaleDialog.setInterfaceOnDismiss(new SearchingForScaleDialog.SearchingForScaleDialogInterface() {
                @Override
                public void onDismiss(DialogInterface alertDialog) {
                    // Dismissing the dialog early cancels both pending timeouts, so they cannot
                    // act on a screen that has moved on.
                    handler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
                    handler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                }
            });

            log.debug(TAG + " weightScaleConnectionTask currentScaleName : " + currentScaleName);
            if (currentScaleName.equalsIgnoreCase("BF600") || currentScaleName.equalsIgnoreCase("SR-BF788")) {
                weightScaleConnectionTask = new WeightScaleConnectionTask();
                weightScaleConnectionTask.execute();
                // This return comes before the search timeout below, so BF600 and SR-BF788
                // searches get no 30-second timeout from this method.
                return false;
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                weightScaleConnectionTaskSRBF1 = new WeightScaleConnectionTaskSRBF1();
                weightScaleConnectionTaskSRBF1.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                weightScaleConnectionTaskBF850 = new WeightScaleConnectionTaskBF850();
                weightScaleConnectionTaskBF850.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                weightScaleConnectionTaskBF105 = new WeightScaleConnectionTaskBF105();
                weightScaleConnectionTaskBF105.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                weightScaleConnectionTaskBF950 = new WeightScaleConnectionTaskBF950();
                weightScaleConnectionTaskBF950.execute();
            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                weightScaleConnectionTaskBF1000 = new WeightScaleConnectionTaskBF1000();
                weightScaleConnectionTaskBF1000.execute();
            }


            // After 30 seconds without a result, the search dialog is hidden.
            handler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 30000);
        }
        return true;
    }


    @Override
    public void onDestroyView() {
        // Pending connection tasks are stopped before the view goes away, so they cannot call back
        // into a destroyed view.
        destroyAsync(weightScaleConnectionTask, weightScaleConnectionTaskSRBF1, weightScaleConnectionTaskBF850, weightScaleConnectionTaskBF105, weightScaleConnectionTaskBF950, weightScaleConnectionTaskBF1000);
        super.onDestroyView();
    }

    private void BroadcastUnRegister() {
        // This list must match the scales registered in BroadcastRegister. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (currentScaleName.equalsIgnoreCase("BF600") || currentScaleName.equalsIgnoreCase("SR-BF788") || currentScaleName.equalsIgnoreCase("BF850") || currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF950") || currentScaleName.equalsIgnoreCase("SRBF1") || currentScaleName.equalsIgnoreCase("BF1000")) {
            activity.unregisterReceiver(mGattUpdateReceiver);
        }
    }

    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog(progressDialog);
        }
    };

    @Override
    public void onPause() {
        // The shared scale name stays empty while this screen is paused and is set again in
        // onResume.
        BleConstants.currentScaleName = "";
        App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => onPause");
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            dismiss(TAG, searchingForScaleDialog);
        }

        // Every dialog is closed on pause so none outlives the activity window.
        dismissProgressDialog(mProgressDialogForAssignUser);
        dismissProgressDialog(progressDialog);
        dismissAlertDialog();
        dismiss(TAG, progressDialog);

        // Any exception here is ignored so the rest of onPause still runs.
        try {
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception ex) {
        }

        // GS485 has no BLE scanning on this screen, so it is skipped here and in onResume.
        if (!currentScaleName.equalsIgnoreCase("GS485") && mBleApi != null) {
            mBleApi.stopScanning();
            // Scanning is stopped and data transfer mode is reset to 0 before notifications are
            // dropped.
            mBleApi.setScaleDataTransferMode(0);
            BleApi.unRegisterForNotifications(this);
        }

        // Unregistering here pairs with BroadcastRegister in onResume, so each pause/resume cycle
        // registers the receiver exactly once.
        BroadcastUnRegister();

        App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities.isAppIsInBackground(activity));
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        BleConstants.currentScaleName = currentScaleName;

        // A full reload runs only once per request. The flag is cleared on both paths, so later
        // resumes skip it.
        if (requireToLoadData) {
            isFirstTimeShown = true;
            BleApi.IsUserListReceived = false;
            if (!currentScaleName.equalsIgnoreCase("GS485") && mBleApi != null) {
                // The trusted list is refreshed one second after resume. The scale list is cleared
                // first, so stale entries do not survive the refresh.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleApi.allScaleList.clear();
                        mBleApi.updateTrustedList();
                    }
                }, 1000);
            }

            requireToLoadData = false;
        } else {
            requireToLoadData = false;
        }

        if (mBleApi != null)
            BleApi.registerForNotifications(this);

        // A removal flag left over from before the pause must not affect the resumed screen.
        isRemoveDevice = false;
        BroadcastRegister();
    }

    private void BroadcastRegister() {
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) on and stops other apps from
        // delivering these broadcasts. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (currentScaleName.equals("BF600")) {
                activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("SR-BF788")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("SRBF1")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF850")) {
                activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF105")) {
                activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF950")) {
                activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else if (currentScaleName.equals("BF1000")) {
                activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            }
        } else {
            if (currentScaleName.equals("BF600")) {
                activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("SR-BF788")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("SRBF1")) {
                activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF850")) {
                activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF105")) {
                activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF950")) {
                activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter());
            } else if (currentScaleName.equals("BF1000")) {
                activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter());
            }
        }
    }
}
