package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DeviceSelectionListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.ScaleNotFoundDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMBroadcastReceiver;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the devices of the chosen category, handles the BF1000 scale broadcasts
 * and reacts to the device chosen from the list.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "DeviceSelectionFragment";

    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    private ListView lvDeviceCategoryInstrumentSelection;

    private AddDeviceCategoryName selectedDeviceCategory;

    private static DeviceSelectionListAdapter deviceSelectionListAdapter;
    private BleApi mBleApi;
    private Bundle bndArgs;

    private boolean isClickedDevice;

    private HMBaseViewBindingActivity activity;


    private DeviceDataHelper deviceDataHelper;

    //variables for adding the BF1000 scale device
    private final Logger scale_log = LoggerFactory.getLogger("scale_log");
    private ScaleNotFoundDialog scaleNotFoundDialog;
    private SearchingForScaleDialog searchingForScaleDialog;

    /**
     * Set on every item click when BLE is supported. It starts at 0 until then.
     */
    public int selectedDevicePosition=0;


    public static DeviceSelectionFragment getInstance(HMBaseViewBindingActivity activity, AddDeviceCategoryName deviceCategory) {
        DeviceSelectionFragment frag = new DeviceSelectionFragment();
        frag.activity = activity;
        frag.selectedDeviceCategory = deviceCategory;

        // Forces initVariables to rebuild its state on first use.
        frag.requireToLoadData = true;

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_add_device_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base view setup runs only when isMemberAlive accepts the category. Otherwise the
        // view stays inflated but is not set up.
        if (isMemberAlive(TAG, selectedDeviceCategory)) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void initVariables() {
        // activity is null when the framework recreated the fragment instead of getInstance, so it
        // is taken from the host.
        if(activity == null)
            activity = (HMBaseViewBindingActivity) getActivity();

        isClickedDevice = false;

        // bndArgs, the data helper and the dialogs are rebuilt only for a fresh instance
        // (getInstance sets requireToLoadData) or when the helper was never created. Otherwise
        // values from an earlier pass carry over.
        if (requireToLoadData || deviceDataHelper == null) {
            bndArgs = new Bundle();

            deviceDataHelper = new DeviceDataHelper(activity);

            if(searchingForScaleDialog == null)
                searchingForScaleDialog = SearchingForScaleDialog.getInstance();
            if(scaleNotFoundDialog == null)
                scaleNotFoundDialog = ScaleNotFoundDialog.getInstance(new ScaleNotFoundDialog.ScaleNotFoundDialogInterface(){
                    @Override
                    public void onOkClicked() {
                    }
                });
        }

        utility = new Utilities();
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // ScaleBatteries shared pref
        scaleBatteriesSharedPreferences = activity.getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);

        // BleApi throws when Bluetooth is disabled or not supported
        try {
            // If Bluetooth is disabled or unsupported, the error is logged and mBleApi keeps its
            // previous value, which may be null.
            mBleApi = BleApi.getInstance(activity);
        } catch (BleNotEnableException e) {
            App.error(TAG, e);
        } catch (BleNotSupportedException e) {
            App.error(TAG, e);
        }
    }

    @Override
    public void postInitViews() {
        // Requires selectedDeviceCategory to be set, which getInstance does.
        activity.setToolbarTitle(selectedDeviceCategory.getNameDeviceCategory());

        deviceSelectionListAdapter = new DeviceSelectionListAdapter(selectedDeviceCategory.getDeviceInstruments(), activity);
        lvDeviceCategoryInstrumentSelection.setAdapter(deviceSelectionListAdapter);

        activity.ToolbarBottomMenuControl(activity, "DeviceSelectionFragment", selectedDeviceCategory.getNameDeviceCategory(),
                false, false, false, true, false, true,
                true, getResources().getString(R.string.SettingScreen_lbl_Devices),
                false, false, "");
    }

    @Override
    public void addListeners() {
        lvDeviceCategoryInstrumentSelection.setOnItemClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }


    @Override
    public void initViews(View view) {
        lvDeviceCategoryInstrumentSelection = (ListView) findViewById(R.id.lvDeviceCategoryInstrumentSelection);
    }


    // Handles the BF1000 scale broadcasts
    private final HMBroadcastReceiver mBF1000Receiver =  new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            final String action = intent.getAction();
            App.debug(TAG,"mBF1000Receiver : onReceive : " + action);

            // GATT actions are matched exactly, while RECEIVED_ actions are matched ignoring case.
            if ("GATT_CONNECTION_FAILED_BF1000".equals(action)) {
                log.debug(TAG + "Ble Connection Failed BF1000");
                String deviceName = intent.getStringExtra("deviceName");

                BleConnectionFailed bleConnectionFailed = new BleConnectionFailed(deviceName);
                onBleConnectionFailed(bleConnectionFailed);
            } else if ("RECEIVED_BleBF1000Found".equalsIgnoreCase(action)) {
                App.debug(TAG,"onBF1000ScaleFound");
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF1000ScaleFound", 0);
                // The message is updated only while the searching dialog is visible.
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.BF600_Connecting));

            } else if ("RECEIVED_BF1000BleConnected".equalsIgnoreCase(action)) {
                App.debug(TAG,"RECEIVED_BF1000BleConnected");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(true);
                // The connected status is posted on the notification bus before the MAC address
                // and RSSI are stored.
                BleApi.getNotificationInstance().post(status);

                App.debug("BF1000BleConnected", "RECEIVED_BF1000BleConnected =>  Broadcast received");
                BF1000MACAddress = intent.getStringExtra("MACAddress");
                // The RSSI falls back to 0 when the broadcast carries none.
                Constants.bf1000_rssi = intent.getIntExtra("RSSI",0);
                isScaleConnected = true;
            } else if ("RECEIVED_BF1000AllowedToWriteDateTime".equalsIgnoreCase(action)) {

                App.debug(TAG,"RECEIVED_BF1000AllowedToWriteDateTime");
                Intent writeDateTime = new Intent(activity, BF1000ScaleService.class);
                writeDateTime.putExtra("writeDateTime", true);
                // The current scale operation is set before the service is started with the
                // writeDateTime flag.
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(writeDateTime);

            } else if ("BF1000GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "BF1000GATT_DISCONNECTED : DeviceInfoListScreen");
                scale_log.debug(TAG + " : BF1000GATT_DISCONNECTED called");

                // Dismissing is skipped while the host activity is finishing or destroyed, and
                // when the dialog is not showing.
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()
                        && !activity.isDestroyed() && !activity.isFinishing()) {
                    dismiss(TAG,searchingForScaleDialog);
                }

            } else if ("RECEIVED_BF1000UserList".equalsIgnoreCase(action)) {

                log.debug(TAG + "RECEIVED_BF1000UserList ");
                App.debug("RECEIVED_UserList", "RECEIVED_BF1000UserList ");
                // A missing extra defaults to -1, which matches neither 1 nor 2, so the broadcast
                // is ignored.
                int ResponseValue = intent.getIntExtra("ResponseValue", -1);
                log.debug(TAG + "ResponseValue => " + ResponseValue);
                App.debug("ResponseValue", "ResponseValue => " + ResponseValue);
                if (ResponseValue == 1) {

                    // The user list is read from a static field on the service, not from the
                    // intent.
                    ArrayList<byte[]> ReceievedData = BF1000ScaleService.receivedUserList;
                    if (ReceievedData != null && ReceievedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + ReceievedData.size());

                        //scanned device name
                        bndArgs.putString("currentScaleName", "BF1000");

                        // Bundle layout: the count is stored under ReceivedUserData_Size and each
                        // entry under ReceivedData0 to ReceivedData(n-1). The receiving screen
                        // must use the same keys.
                        bndArgs.putInt("ReceivedUserData_Size", ReceievedData.size());
                        for (int i = 0; i < ReceievedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, ReceievedData.get(i));
                        }

                        // Checks the birth year of each user received from the scale
                        boolean isValidYear = true;
                        for (int i = 0; i < ReceievedData.size(); i++) {
                            byte[] paramater_BirthDate = ReceievedData.get(i);
                            Calendar calendar_userBirthDate = Calendar.getInstance();
                            // Birth year is two bytes, low byte first. For example, bytes 0xD0,
                            // 0x07 give 0x07D0 = 2000. Masking stops a sign-extended byte from
                            // corrupting the sum.
                            int tempBirthYear = (paramater_BirthDate[5] & 0xFF) + (paramater_BirthDate[6] << 8 & 0xFF00);
                            // The scale sends the month 1-based, while Calendar months start at 0.
                            // A byte value of 1 becomes Calendar.JANUARY (0).
                            int tempBirthMonth = (paramater_BirthDate[7] & 0xFF) - 1;
                            int tempBirthDay = paramater_BirthDate[8] & 0xFF;
                            calendar_userBirthDate.set(Calendar.YEAR, (tempBirthYear));
                            calendar_userBirthDate.set(Calendar.MONTH, (tempBirthMonth));
                            calendar_userBirthDate.set(Calendar.DAY_OF_MONTH, (tempBirthDay));
                            java.util.Date dateTemp = calendar_userBirthDate.getTime();
                            SimpleDateFormat f = new SimpleDateFormat("yyyy");
                            String str = f.format(dateTemp);
                            int tempYear = Integer.parseInt(str);
                            App.debug("BirthYear", "BirthYear => " + tempYear);
                            int iYear = Integer.parseInt(f.format(new Date().getYear()));
                            isValidYear = (tempYear > iYear) ? false : true;

                        }
                        log.debug(TAG + "BirthYear : isValidYear => " + isValidYear);
                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG,searchingForScaleDialog);
                        // BF1000MACAddress is the value stored by the last connected broadcast. It
                        // is null if that broadcast has not arrived.
                        bndArgs.putString("BF1000MACAddress", BF1000MACAddress);
                        // Every branch ends on the same screen with currentScaleName and
                        // BF1000MACAddress set. Only the full-list branch also adds the user
                        // entries.
                        openCreateUserOrExsistingUserScreen(true);
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG,searchingForScaleDialog);
                        //scanned device name
                        bndArgs.putString("currentScaleName", "BF1000");
                        bndArgs.putString("BF1000MACAddress", BF1000MACAddress);
                        openCreateUserOrExsistingUserScreen(true);
                    }

                } else if (ResponseValue == 2) {
                    ArrayList<byte[]> ReceievedData = BF1000ScaleService.receivedUserList;
                    if (ReceievedData != null && ReceievedData.size() > 0) {
                        // The user list is re-read while the counter is 0 or 1, so at most two
                        // extra reads. On the third failure the flow continues without a list.
                        // Nothing in this file resets the counter.
                        if (attepmtReconnect <= 1) {
                            attepmtReconnect++;
                            Intent readUserList = new Intent(activity, BF1000ScaleService.class);
                            readUserList.putExtra("readUserList", true);
                            activity.startService(readUserList);
                        } else {
                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                                dismiss(TAG,searchingForScaleDialog);
                            //scanned device name
                            bndArgs.putString("currentScaleName", "BF1000");
                            bndArgs.putString("BF1000MACAddress", BF1000MACAddress);
                            openCreateUserOrExsistingUserScreen(true);
                        }
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG,searchingForScaleDialog);
                        //scanned device name
                        bndArgs.putString("currentScaleName", "BF1000");
                        bndArgs.putString("BF1000MACAddress", BF1000MACAddress);
                        openCreateUserOrExsistingUserScreen(true);
                    }
                }

            }
        }
    };

    /**
     * Closes the searching dialog if it is still showing when the request times out.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                dismiss(TAG,searchingForScaleDialog);
        }
    };

    //for the BF1000 scale
    String BF1000MACAddress;
    private boolean isScaleConnected = false;
    private Utilities utility = null;
    private SharedPreferences sharedPreferences = null;

    private int attepmtReconnect   = 0, selectedPosition = 0;

    private boolean isClickOnGL50evo = false;

    private SharedPreferences scaleBatteriesSharedPreferences = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the BLE check, so it also changes on devices without BLE.
        this.selectedPosition = position;
        // Without BLE support no device flow starts and only a message is shown.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            selectedDevicePosition  = position;

            // An already added DM20 water device goes straight to the water device flow
            if(selectedDeviceCategory.getNameDeviceCategory().equalsIgnoreCase(getResources().getString(R.string.Water_lbl_Water)) &&
                    ((DeviceCategoryInstrument)selectedDeviceCategory.getDeviceInstruments().get(position)).getDevice().getDeviceName()
                            .equalsIgnoreCase("DM20") && Constants.currentWaterDeviceSettingsForDM20.isDeviceAdded()) {
                // Only a DM20 that is already added skips the pairing dialogs. A DM20 not yet
                // added continues to the later branches.
                redirectToWaterDeviceFlow(((DeviceCategoryInstrument)selectedDeviceCategory.getDeviceInstruments().get(position)).getDevice());
            } else if(selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodGlucose))){

                int value = ((DeviceCategoryInstrument)selectedDeviceCategory.getDeviceInstruments().get(selectedPosition)).getDevice().getDeviceId();
                // Only the two GL49 device ids use Bluetooth. Every other glucose device takes the
                // NFC path.
                if(value == Enumeration.Device.GL49_mg_dL.getValue() || value == Enumeration.Device.GL49_mmol_L.getValue()) {
                    log.info(TAG + " onItemClick => selected glucose device is " + value);
                    showBluetoothAlertDialog();
                }else{
                    // Marks that the NFC path was chosen for a glucose device.
                    isClickOnGL50evo = true;
                    showNfcAlertDialogForGL50();
                }

            } else if(selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodPressure)) &&
                    ((DeviceCategoryInstrument)selectedDeviceCategory.getDeviceInstruments().get(position)).getDevice().getDeviceName()
                            .equalsIgnoreCase("BM75")) {
                // The BM75 in the blood pressure category is paired through NFC instead of
                // Bluetooth.
                showNfcAlertDialog();
            }else {
                showBluetoothAlertDialog();
            }

        } else {
            showMessage(R.string.Ble_Not_Supported);
        }
    }

}
