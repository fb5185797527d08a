package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.ScaleNotFoundDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities;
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
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the instruments of one device category and starts the connect flow for the chosen one. The
 * Bluetooth state receiver, the scale broadcast receivers and the BleApi notification registration
 * are tied to this fragment's lifecycle. Each must be released in the matching pause or stop step,
 * or the activity keeps a stale listener.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG;
    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    private HMBaseViewBindingActivity activity;
    private AddDeviceCategoryName selectedDeviceCategory;
    private ScaleNotFoundDialog scaleNotFoundDialog;
    private SearchingForScaleDialog searchingForScaleDialog;
    /**
     * Index into selectedDeviceCategory's instruments, used by every connect path. It must stay
     * within that list's size.
     */
    public int selectedDevicePosition = 0;
    private boolean isShowPermissionDialogForGL50 = false;
    /**
     * On Android 12 (S) and newer, a missing nearby-devices permission only triggers the request
     * and returns without connecting, so the connect has to be started again once the permission
     * is granted. On older versions Bluetooth must be on. Otherwise the enable request is launched
     * with code 1012 and nothing connects in this call. In every branch, selectedDevicePosition
     * must be a valid index into the category's instruments, or get() throws
     * IndexOutOfBoundsException.
     */
    public void gl50NFConnectDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isNearByDeviceStatus()) {
                log.debug(TAG, "gl50NFConnectDevice:  showBluetoothAlertDialog isNearByDeviceStatus on");
                if (isEnableBluetoothPermission()) {
                    log.debug(TAG, "gl50NFConnectDevice:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
                    clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
                    isShowPermissionDialogForGL50 = true;
                }
            } else {
                log.debug(TAG, "gl50NFConnectDevice:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");
                nearByDeviceRequestPermission();
            }
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // A null adapter (no Bluetooth hardware) takes the same path as a disabled one and is
            // sent to the enable request.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                // Set before launching the request, so it is already true when the result comes
                // back.
                Constants.isBluetoothOpenedRecently = true;
                startActivityForResult(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        1012);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Below S, the connect is gated on location services, but
                    // isShowPermissionDialogForGL50 is set even when this check returns false.
                    if (activity.checkLocationService(this)) {
                        clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
                    }
                    isShowPermissionDialogForGL50 = true;
                } else {
                    if (selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodPressure)) ||
                            selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_ecg)) ||
                            selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodGlucose)) ||
                            selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
                        clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
                    }
                }
            }

        }
    }


    private NfcAdapter mNfcAdapter = null;

    private Utilities utility = null;

    private int attepmtReconnect = 0;

    private BleApi mBleApi;

    private Handler mHandler = new Handler();

    private boolean isClickBF720 = false;
    private boolean isClickedSRBF788 = false;

    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = null;

    private boolean isHideProgressIfDisconnect = false;
    /**
     * Static, so it is shared by all instances of this fragment.
     */
    private static AlertDialog alertDialog;


    private void showNfcAlertDialog() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        // Without NFC hardware (null adapter), the device is treated like one with NFC enabled and
        // connects at once. The prompt appears only when NFC exists but is off.
        if (mNfcAdapter == null || mNfcAdapter.isEnabled())
        {
            clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
        }
        else {
            // Set before the dialog, so it is true whichever button the user picks.
            Constants.isNfcOpenedRecently = true;
            AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
            alertBox.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
            alertBox.setMessage(getString(R.string.NFC_PermissonMessage));
            alertBox.setPositiveButton(R.string.Common_btn_Yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // alertDialog is static, so this dismisses the dialog most recently
                            // created by any instance of this fragment.
                            dismiss(TAG, alertDialog);
                            Intent gotoSettings = new Intent(Settings.ACTION_NFC_SETTINGS);
                            startActivityForResult(gotoSettings, 1013);

                        }
                    });
            alertBox.setNegativeButton(R.string.btn_No,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss(TAG, alertDialog);
                            // Declining NFC still connects for these four categories; every other
                            // category stops here. The names are compared with localized resource
                            // strings, so category names must come from the same resources.
                            if (selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodPressure)) ||
                                    selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_ecg)) ||
                                    selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodGlucose)) ||
                                    selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
                                clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
                            }
                        }
                    });

            alertDialog = alertBox.create();
            show(TAG,alertDialog);
        }
    }
    private BleApiForNewScale bleApiForNewScale;

    @Override
    public void onResume() {
        super.onResume();
        // Per-visit state is reset, so a reconnect count or disconnect flag does not carry over
        // from a previous visit.
        attepmtReconnect = 0;
        isHideProgressIfDisconnect = false;
        if (requireToLoadData) {
            requireToLoadData = false;
        }

        if (activity != null) {
            // A new receiver is created on each resume. onPause unregisters it through
            // unRegisterCallback, which keeps registration and unregistration paired per visit.
            bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(bluetoothStateChangeReceiver, filter);
        }
        BleApi.IsUserListReceived = false;
        if (mBleApi != null) {
            // The trusted-list refresh runs 1000 ms later. forceDisconnect below runs immediately,
            // so the shared static scale list is cleared and rebuilt only after the disconnect.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleApi.allScaleList.clear();
                    mBleApi.updateTrustedList();
                }
            }, 1000);
            mBleApi.forceDisconnect();
            // Paired with BleApi.unRegisterForNotifications in unRegisterCallback, called from
            // onPause.
            BleApi.registerForNotifications(this);
        }
    }

    @Override
    public void onPause() {
        dismiss(TAG, searchingForScaleDialog);
        dismiss(TAG, progressDialog);
        unRegisterCallback(false);
        // The BF720 flag survives a pause while that scale is still connected, so a later
        // disconnect event is still handled by onDisConnectDevice. The SR-BF788 flag is always
        // cleared.
        if (!BF720ScaleService.isConnected)
            isClickBF720 = false;
        isClickedSRBF788 = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            // The receiver to release depends on the device name at the current position, compared
            // case-insensitively. SRBF1 and BF600 share mBF600Receiver because BroadcastRegister
            // registers that one receiver for both filters. The empty-list guard keeps get() from
            // throwing.
            if (selectedDeviceCategory != null && selectedDeviceCategory.getDeviceInstruments() != null && selectedDeviceCategory.getDeviceInstruments().size() > 0) {
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SRBF1") || selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF600")) {
                    unRegisterBroadcastReceiver(mBF600Receiver);
                } else if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SR-BF788")) {
                    unRegisterBroadcastReceiver(SRBF788Receiver);
                }
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF850")) {
                    unRegisterBroadcastReceiver(mBF850Receiver);
                }
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF950")) {
                    // BF950 keeps its own registered flag because startBF950ScaleService can
                    // register it again after a stop. The flag keeps this step from unregistering
                    // a receiver that is not registered.
                    if (mBF950Receiver.isRegister()) {
                        unRegisterBroadcastReceiver(mBF950Receiver);
                    }
                }
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF105")) {
                    unRegisterBroadcastReceiver(mBF105Receiver);
                }
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF1000")) {
                    unRegisterBroadcastReceiver(mBF1000Receiver);
                }
            }
        } catch (Exception e) {
            App.error(e);
            log.error(TAG + " " + (e != null ? e.getMessage() : ""));
        }
        if (bleApiForNewScale != null) {
            bleApiForNewScale.unRegisterForNotifications();
        }
        super.onStop();
    }

    private void removeHandlerRequestTimeOut(boolean isFromDestroy) {
        try {
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception e) {
            if (!isFromDestroy)
                App.error(TAG, "unRegisterCallback -isFromDestroy:" + isFromDestroy, e);
        }
    }

    /**
     * The inner try keeps a failing receiver unregister from skipping stopScanning and the
     * notification unregistration. isFromDestroy only suppresses error reporting during teardown.
     */
    private void unRegisterCallback(boolean isFromDestroy) {
        try {
            removeHandlerRequestTimeOut(isFromDestroy);
            if (bluetoothStateChangeReceiver != null) {
                try {
                    activity.unregisterReceiver(bluetoothStateChangeReceiver);
                } catch (Exception e) {
                    if (!isFromDestroy) {
                        App.error(TAG, "unRegisterCallback -isFromDestroy:"
                                + isFromDestroy, e);
                        log.error("unRegisterCallback -isFromDestroy:" + isFromDestroy, e);
                    }
                }
            }
            if (mBleApi != null) {
                mBleApi.stopScanning();
                BleApi.unRegisterForNotifications(this);
            }

        } catch (Exception e) {
            if (!isFromDestroy)
                App.error(TAG, "unRegisterCallback -isFromDestroy:" + isFromDestroy, e);
        }
    }


    /**
     * Creates BleApi once; later calls do nothing while mBleApi is set. If getInstance throws
     * (Bluetooth off or unsupported), mBleApi stays null, and onResume and unRegisterCallback then
     * skip all BleApi work.
     */
    public void initializeBleApi() {
        if (mBleApi == null) {
            try {
                mBleApi = BleApi.getInstance(activity);
                mBleApi.forceDisconnect();
                utility.writeDetailLogs(activity,
                        "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ",
                        "before call setScaleDataTransferMode() : BleApi.SETTINGS_MODE1",
                        0);

                BleApi.allScaleList.clear();
            } catch (BleNotEnableException e) {
                App.error(TAG, "initVariables:BleNotEnable", e);
            } catch (BleNotSupportedException e) {
                App.error(TAG, "initVariables:BleNotSupported", e);
            } catch (Exception e) {
                App.error(TAG, "initVariables:Exception", e);
            }
        }
    }

    /**
     * Registers every scale receiver at once, whatever device is selected. On API 33 and newer the
     * flagged form marks them not exported, so only broadcasts from within the app reach them.
     */
    private void BroadcastRegister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mBF600Receiver,
                    BF600ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mBF600Receiver,
                    SRBF1ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(SRBF788Receiver,
                    SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);

            activity.registerReceiver(mBF850Receiver,
                    BF850ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mBF105Receiver,
                    BF105ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mBF950Receiver,
                    BF950ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            // The flag mirrors the registration, so onStop and startBF950ScaleService neither
            // unregister twice nor register twice.
            mBF950Receiver.setRegister(true);
            activity.registerReceiver(mBF1000Receiver,
                    BF1000ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mBF600Receiver,
                    BF600ScaleService.scaleIntentFilter());
            activity.registerReceiver(mBF600Receiver,
                    SRBF1ScaleService.scaleIntentFilter());
            activity.registerReceiver(SRBF788Receiver,
                    SRBF788ScaleService.scaleIntentFilter());

            activity.registerReceiver(mBF850Receiver,
                    BF850ScaleService.scaleIntentFilter());
            activity.registerReceiver(mBF105Receiver,
                    BF105ScaleService.scaleIntentFilter());
            activity.registerReceiver(mBF950Receiver,
                    BF950ScaleService.scaleIntentFilter());
            mBF950Receiver.setRegister(true);
            activity.registerReceiver(mBF1000Receiver,
                    BF1000ScaleService.scaleIntentFilter());
        }
    }



    /**
     * Starts the service in scan mode: "scale_scanning" is true and "Scan" is passed instead of a
     * MAC address. The control-point flag and the current operation are set before startService,
     * so the service sees them when it starts. The other start methods follow the same pattern for
     * their scale.
     */
    private void startBF600ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, BF600ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        log.debug(TAG+ " startBF600ScaleService : startScanningDevice : mIsScanning");
        Constants.isBF600UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
        activity.startService(scaleIntent);
    }

    private void startSRBF788ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, SRBF788ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        Constants.isSRBF788UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
        activity.startService(scaleIntent);
    }
    private void startSRBF1ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, SRBF1ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        Constants.isSRBF1UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
        activity.startService(scaleIntent);
    }

    private void startBF850ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, BF850ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        Constants.isBF850UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
        activity.startService(scaleIntent);
    }

    private void startBF105ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, BF105ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        Constants.isBF105UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
        activity.startService(scaleIntent);
    }
    private void startBF950ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, BF950ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        Constants.isBF950UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
        // Unlike the other scales, the BF950 receiver is registered again here if onStop released
        // it. This happens before startService, so early broadcasts from the service are not
        // missed.
        if (!mBF950Receiver.isRegister()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(mBF950Receiver,
                        BF950ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(mBF950Receiver,
                        BF950ScaleService.scaleIntentFilter());
            mBF950Receiver.setRegister(true);
        }

        activity.startService(scaleIntent);
    }
    private void startBF1000ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, BF1000ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        Constants.isBF1000UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
        activity.startService(scaleIntent);
    }

    /**
     * Posts the timeout of 30 * 1000 = 30000 ms only when the dialog is not already visible. The
     * timer is posted even if show() fails. removeHandlerRequestTimeOut cancels it on pause.
     */
    private void showScaleSearchingProgressDialog() {
        if(searchingForScaleDialog == null)
            searchingForScaleDialog = SearchingForScaleDialog.getInstance();
        // Skips showing a dialog on an activity that is finishing or already destroyed.
        if (searchingForScaleDialog != null && !searchingForScaleDialog.isVisible() && !activity.isFinishing()
                && !activity.isDestroyed())
        {
            try {
                searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_SearchingForScale));
                searchingForScaleDialog.setCancelable(false);
                show(TAG, searchingForScaleDialog, activity.getFragmentManager(), "");
            } catch (Exception e) {
                App.error(TAG, "showScaleSearchingProgressDialog", e);
            }
            mHandler.postDelayed(
                    hideScaleSearchProgressDialogOnRequestTimeOut, 30 * 1000);
        }
    }

    @Override
    @Subscribe
    public void onDisConnectDevice(DisConnectDevice disConnectDevice){
        if(isClickBF720 || isClickedSRBF788)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    scaleSearchingStopForNewScale();
                }
            });
        }
    }

    private void scaleSearchingStopForNewScale() {
        mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        dismiss(TAG, searchingForScaleDialog);

    }


    /**
     * The searching dialog is hidden first, so it never stays on screen together with the
     * not-found dialog. The not-found dialog is shown only if an instance exists and is not
     * already visible.
     */
    private void showDialogScaleNotFound() {
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            dismiss(TAG, searchingForScaleDialog);
        }
        if (scaleNotFoundDialog != null && !scaleNotFoundDialog.isVisible()) {
            try {
                searchingForScaleDialog.setCancelable(false);
                show(TAG, scaleNotFoundDialog, activity.getFragmentManager(), "");

            } catch (Exception e) {
                App.error(TAG, "showScaleSearchingProgressDialog", e);
            }
        }
    }
}
