/*
 * Drives the add-device and remove-device screen for one measuring device, chosen by its name and
 * by a category label for blood pressure, glucose, pulse oximetry, temperature or ECG. getInstance
 * stores the arguments in fields, postInitViews fills the picture and instruction texts for that
 * name, and onResume registers for Bluetooth events, starts scanning and, for a new record, seeds
 * a trusted DeviceClientRelationship (and for most models a DeviceClientDetails) in static
 * Constants fields shared with the rest of the app. When a connected or bonded event arrives, its
 * handler unregisters, stops scanning and runs SavedDataAsyncTask, whose per-model add method
 * inserts or updates rows through DeviceDataHelper and raises Constants flags; its onPostExecute
 * marks the cockpit category and opens the matching overview. The remove button runs
 * RemoveDataAsyncTask, and onBackPressed nulls the seeded static configurations.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseOxiDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulsoxiGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulsoxiMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.BloodPressureDeviceConnected;
import com.dalnenor.bleapi.events.ECGDeviceBonded;
import com.dalnenor.bleapi.events.ECGDeviceConnected;
import com.dalnenor.bleapi.events.GL49DeviceBonded;
import com.dalnenor.bleapi.events.GL50DeviceBonded;
import com.dalnenor.bleapi.events.GL50NFCDeviceConnected;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceConnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceBonded;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAddBlutdruckFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Identifies this fragment to the host activity: it is the key for isCurrentFragment before
     * going back, for show and dismiss of the connection-failed dialog, for
     * ToolbarBottomMenuControl and isMemberAlive, and it prefixes every log line written here.
     */
    public static final String TAG = "DeviceAddBlutdruckFragment";

    /**
     * Reference to the latest save task, kept so savedDataTask can hand a previous task to
     * destroyAsync before starting another, and so onDestroyView can dispose of it together with
     * the remove task.
     */
    private SavedDataAsyncTask savedDataAsyncTask;

    private final static int NO_USER = 0;

    /**
     * USER1 and USER2 are compared with selectedUser only in the two glucose add methods, where
     * selectedUser carries the unit choice: 1 selects the mg/dL device id and the mg_dL setting, 2
     * selects the mmol/L device id and keeps the mmol_L default, and any other value stores mg_dL
     * without choosing a device id.
     */
    private final static int USER1 = 1;

    private final static int USER2 = 2;


    private final Logger log = LoggerFactory.getLogger(DeviceAddBlutdruckFragment.class);

    /**
     * Host activity, cast in initVariables. Every toolbar, dialog and navigation call goes through
     * it, and the event handlers check it for null before posting their work to the UI thread.
     */
    private HMBaseViewBindingActivity activity;

    /**
     * Device being added or removed, set only through getInstance. Its name selects the branch in
     * postInitViews, onResume, both async tasks and onPostExecute, so a name that matches no
     * branch gets the layout defaults, seeds nothing and writes nothing, yet still navigates once
     * a connection event starts the save task.
     */
    private Device device;

    private HMButton btnAddDevice;

    private HMButton btnRemoveDevice;

    private HMTextView HMtvconnectDevice;

    private HMImageView ivDevice;

    /**
     * Its meaning depends on the model: the blood pressure and ECG add methods store it as the
     * uuid of the DeviceClientDetails row, while the glucose add methods treat it as the unit
     * choice compared with USER1 and USER2, which is why their log lines call it the selected
     * unit.
     */
    private long selectedUser;

    private HMTextView tvActiviateBluetooth, tvSetButtonGL49, tvStartTransfer, tvPinGL49;

    private DeviceDataHelper deviceDataHelper;

    /**
     * True for the add flow: the remove button is hidden, onResume seeds the static configuration
     * and SavedDataAsyncTask writes rows. False for an existing device: the remove button shows,
     * onResume returns right after starting the scan, and the save task writes nothing, although
     * its onPostExecute still updates the cockpit and navigates.
     */
    private boolean isForNewRecord;

    private RemoveDataAsyncTask removeDataAsyncTask;

    /**
     * Localized category label. Each branch compares it with a resource string, using equals in
     * postInitViews and equalsIgnoreCase in showNextScreen, so it has to carry the text of the
     * current locale rather than a fixed key.
     */
    private String selectedDeviceCategoryName;

    private HMTextView tvAddDeviceViaApp, tvBluetooth;

    private SettingsDataHelper settingsDataHelper;

    /**
     * Private preference file named ConnectionPreferences, opened in initVariables. In the shown
     * code only clearPreferences writes to it, and that method checks for null in case
     * initVariables has not run.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Bluetooth facade, left null when BleApi.getInstance throws because Bluetooth is off or
     * unsupported. Every use checks it for null, so in that case nothing scans and onResume never
     * registers this fragment for the connection events.
     */
    private BleApi mBleApi = null;

    /**
     * Preference wrapper used only by removeDevicePO60 to reset the last connected pulse oximeter
     * entries.
     */
    private HMSharedPreferences hmSharedPreferences;

    /**
     * Assigns the four values straight to fields instead of an arguments Bundle. device and
     * selectedDeviceCategoryName must be non-null: postInitViews calls device.getDeviceName() and
     * selectedDeviceCategoryName.equals without checks, and both tasks dereference device as well.
     */
    public static DeviceAddBlutdruckFragment getInstance(long selectedUser, String selectedDeviceCategoryName, boolean isForNewRecord, Device device) {
        DeviceAddBlutdruckFragment deviceAddBlutdruckFragment = new DeviceAddBlutdruckFragment();
        deviceAddBlutdruckFragment.selectedUser = selectedUser;
        deviceAddBlutdruckFragment.device = device;
        deviceAddBlutdruckFragment.isForNewRecord = isForNewRecord;
        deviceAddBlutdruckFragment.selectedDeviceCategoryName = selectedDeviceCategoryName;
        return deviceAddBlutdruckFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.frg_add_device_blutdruck, container, false);
    }

    /**
     * Caches the layout views in fields; postInitViews and addListeners dereference them, so those
     * two must not run before this method.
     */
    @Override
    public void initViews(View view) {
        btnAddDevice = view.findViewById(R.id.btnAddDevice);
        btnRemoveDevice = view.findViewById(R.id.btnRemoveDevice);

        HMtvconnectDevice = view.findViewById(R.id.tvconnectDevice);
        ivDevice = view.findViewById(R.id.ivDevice);
        tvActiviateBluetooth = view.findViewById(R.id.tvActiviateBluetooth);
        tvAddDeviceViaApp = view.findViewById(R.id.tvAddDeviceViaApp);
        tvBluetooth = view.findViewById(R.id.tvBluetooth);
        tvStartTransfer = view.findViewById(R.id.tvStartTransfer);
        tvSetButtonGL49 = view.findViewById(R.id.tvSetButtonGL49);
        tvPinGL49 = view.findViewById(R.id.tvPinGL49);
    }

    @Override
    public void initVariables() {
        // The cast requires the host to be an HMBaseViewBindingActivity; the data helpers and
        // preference wrappers created next all use it as their context.
        activity = (HMBaseViewBindingActivity) getActivity();
        deviceDataHelper = new DeviceDataHelper(activity);
        hmSharedPreferences = new HMSharedPreferences(activity);
        settingsDataHelper = new SettingsDataHelper(activity);
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", activity.MODE_PRIVATE);
        // BleApi.getInstance throws when Bluetooth is off or unsupported; the exception goes to
        // both loggers and is swallowed, leaving mBleApi null. The transfer-mode value 1 is handed
        // to the API as is.
        try {
            mBleApi = BleApi.getInstance(activity);
            mBleApi.setScaleDataTransferMode(1);
        } catch (BleNotEnableException | BleNotSupportedException e) {
            App.error("initVariables:BleNotEnable, BleNotSupported", e);
            log.error(TAG + "_InitVariables:BleNotEnable, BleNotSupported", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class view setup runs only when isMemberAlive accepts TAG and device; otherwise
        // super.onViewCreated is skipped for this view.
        if (isMemberAlive(TAG, device)) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(device.getDeviceName());
        // Both extra instruction lines start hidden and are shown again only in the glucose branch
        // below, for the one model that needs them.
        tvSetButtonGL49.setVisibility(View.GONE);

        tvPinGL49.setVisibility(View.GONE);
        // Removal is offered only for an existing record. The add button receives a label from
        // isForNewRecord but is hidden right after, and onClick has no case for it; saving starts
        // from the connection events instead.
        btnRemoveDevice.setVisibility(isForNewRecord ? View.GONE : View.VISIBLE);
        btnAddDevice.setText(getString(isForNewRecord ? R.string.Common_lbl_AddDevice : R.string.Common_btn_Save));
        btnAddDevice.setVisibility(View.GONE);
        // Picks the illustration by exact name; the first match wins and a name that matches
        // nothing keeps the layout image. Two different names share one drawable, and the first
        // branch also accepts the localized display name from resources, so either spelling shows
        // the same picture.
        if (device.getDeviceName().equals("PO60") || device.getDeviceName().equals(getResources().getString(R.string.Settings_Device_PO60))) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.po60_illustration));
        } else if (device.getDeviceName().equals("BC57")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bc57_illustration));
        } else if (device.getDeviceName().equals("BM54")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bm54));
        } else if (device.getDeviceName().equals("BC85")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bc85_illustration));
        } else if (device.getDeviceName().equals("BM77")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bm77_illustration));
        } else if (device.getDeviceName().equals("BM85")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bm85_illustration));
        } else if (device.getDeviceName().equals("GL50 evo")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.gl50evo_illustration));
        } else if (device.getDeviceName().equals("SRBM1")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bm57_srbm1));
        } else if (device.getDeviceName().equals("FT95")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.ft95));
        } else if (device.getDeviceName().equals("BC54")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bc54));
        } else if (device.getDeviceName().equals("BM81")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bm81_img));
        } else if ("BM93".equals(device.getDeviceName())) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.ic_bm93));
        } else if ("BM96".equals(device.getDeviceName())) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.ic_bm96));
        } else if (device.getDeviceName().equals("SR-BM788")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.bm54));
        } else if (device.getDeviceName().equals("GL49")) {
            ivDevice.setImageDrawable(getResources().getDrawable(R.drawable.ic_gl49_illustration));
        }


        // Fills the headline and the steps for the category. In the blood pressure branch
        // isUISetForECG runs first; when it claims the device by returning true it has already
        // written its ECG texts and the blood pressure texts are skipped.
        if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodPressure))) {
            if (!isUISetForECG()) {
                HMtvconnectDevice.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_ConnectForBP));

                // A listed subset of blood pressure names gets the alternate activate-Bluetooth
                // text. The model-specific blocks after this overwrite some of the same fields
                // again, so keeping them after this assignment decides which text is finally
                // shown.
                if (device.getDeviceName().equals("SRBM1") || device.getDeviceName().equals("BC57") || device.getDeviceName().equals("BC85") || device.getDeviceName().equals("BM57") || device.getDeviceName().equals("BM54") || device.getDeviceName().equals("SR-BM788")) {

                    tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddBloodPressureDevice_lbl_ActivateBluetoothForBPBM)));
                } else {
                    tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddBloodPressureDevice_lbl_ActivateBluetoothForBP)));
                }
                // Overrides three fields for one model, including the activate text chosen just
                // above; fields not set here keep the layout text.
                if ("BC54".equals(device.getDeviceName())) {
                    tvAddDeviceViaApp.setText(Html.fromHtml(getResources().getString(R.string.BC54_lbl_AddDeviceViaApp)));
                    tvBluetooth.setText(Html.fromHtml(getResources().getString(R.string.BC54_lbl_AddDeviceViaBluetooth)));
                    tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.BC54_lbl_AddDeviceActivateBluetoothForBP)));
                }

                // This model replaces all four step texts, set as plain strings without
                // Html.fromHtml, unlike most other assignments in this method.
                if (device.getDeviceName().equals("BM81")) {
                    tvAddDeviceViaApp.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_ActivateBluetoothForBPBM81));
                    tvBluetooth.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_StartTransferForBPBM81));
                    tvActiviateBluetooth.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_StartTransferLaterForBPBM81));

                    tvStartTransfer.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_AddDeviceViaAppForBPBM81));
                }
            }
        } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
            // Only this glucose model shows the two extra lines hidden earlier and replaces every
            // step text; the other glucose models change only the headline and the activate text.
            if (device.getDeviceName().equals("GL49")) {
                tvSetButtonGL49.setVisibility(View.VISIBLE);
                tvPinGL49.setVisibility(View.VISIBLE);

                HMtvconnectDevice.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_ConnectForBGGL49));
                tvAddDeviceViaApp.setText(getResources().getString(R.string.gl49_connect_information1));
                tvBluetooth.setText(getResources().getString(R.string.gl49_connect_information2));

                tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.gl49_connect_information3)));
                tvSetButtonGL49.setText(Html.fromHtml(getResources().getString(R.string.gl49_connect_information4)));
                tvPinGL49.setText(Html.fromHtml(getResources().getString(R.string.gl49_connect_information5)));
                tvStartTransfer.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_StartTransferGL49));
            } else {
                HMtvconnectDevice.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_ConnectForBG));
                tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddBloodPressureDevice_lbl_ActivateBluetoothForBG)));
            }
        } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
            HMtvconnectDevice.setText(getResources().getString(R.string.AddBloodPressureDevice_lbl_ConnectForPulseOxi));
            tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddBloodPressureDevice_lbl_ActivateBluetoothForPO)));
        } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_Temperature))) {
            HMtvconnectDevice.setText(getResources().getString(R.string.AddTemperatureDevice_lbl_ConnectForTemperature));
            tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddTemperature_lbl_ActivateFT95ForTemperature)));
        } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_ecg))) {
            // For the ECG category the return value is ignored: isUISetForECG sets texts only for
            // its two models, and any other name leaves the layout text unchanged.
            isUISetForECG();
        }

        // Configures the shared toolbar with the device name as title and the back label; what
        // each boolean flag controls is defined by ToolbarBottomMenuControl.
        activity.ToolbarBottomMenuControl(activity, TAG, device.getDeviceName(), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    /**
     * Fills five texts for the two ECG-capable names and reports whether it did so. For any other
     * name it changes nothing and returns false, which lets the blood pressure branch fall back to
     * its own texts.
     */
    private boolean isUISetForECG() {
        if ("BM93".equals(device.getDeviceName()) || "BM96".equals(device.getDeviceName())) {
            tvAddDeviceViaApp.setText(Html.fromHtml(getResources().getString(R.string.BM93_lbl_AddDeviceViaApp)));
            tvBluetooth.setText(Html.fromHtml(getResources().getString(R.string.BM93_lbl_AddDeviceViaBluetooth)));
            HMtvconnectDevice.setText(getResources().getString(R.string.ECG_lbl_ConnectingDevice));
            tvActiviateBluetooth.setText(Html.fromHtml(getResources().getString(R.string.BM93_lbl_AddDeviceActivateBluetoothForECG)));
            tvStartTransfer.setText(Html.fromHtml(getResources().getString(R.string.BM93_lbl_AddDeviceStartTransfer)));
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Routes all three clicks to onClick. The toolbar back arrow is a view of the activity, and
     * setOnClickListener replaces any listener set on it before, so this fragment takes the arrow
     * over from whichever screen set it last.
     */
    @Override
    public void addListeners() {

        btnAddDevice.setOnClickListener(this);

        activity.ivToolbarBack.setOnClickListener(this);

        btnRemoveDevice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only removal and back are handled; a click on the add button falls through the switch
        // with no effect.
        switch (v.getId()) {
            case R.id.btnRemoveDevice:
                // A new task per click, run on the shared thread pool so the database update
                // happens off the main thread; the field keeps only the latest task for
                // onDestroyView.
                removeDataAsyncTask = new RemoveDataAsyncTask();
                removeDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.ivToolbarBack:
                // The back arrow is shared, so the pop happens only while this fragment is the
                // current one, which stops this listener from closing some other screen.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;


        }
    }

    @Override
    public void onDestroyView() {
        // Passes both task references, each still null until its task has been started once, to
        // destroyAsync before the base class tears the view down.
        destroyAsync(savedDataAsyncTask, removeDataAsyncTask);
        super.onDestroyView();
    }

    /**
     * Event-bus subscriber for a failed Bluetooth connection. Nothing happens while the activity
     * is missing or not running; otherwise the dialog is built on the UI thread, and only when the
     * host is UserActivity, so in any other host the failure is only logged.
     */
    @Subscribe
    public void onBleConnectionFailed(BleConnectionFailed deviceName) {
        log.debug(TAG + " onBleConnectionFailed DeviceName : " + deviceName.deviceName);
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (activity instanceof UserActivity) {

                        // The dialog cannot be cancelled, so OK is the only way out; it dismisses
                        // the dialog through the activity and then disconnects and rescans through
                        // scanAndConnectBleDevice.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                        builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                        builder.setCancelable(false);
                        builder.setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
                                scanAndConnectBleDevice();
                            }
                        });

                        // The dialog is stored on the activity, so further failure events while
                        // one is showing are dropped instead of stacking dialogs; a dismissed or
                        // never created dialog is replaced by a fresh one.
                        if (activity.alertDialogForConnectionFailed != null && activity.alertDialogForConnectionFailed.isShowing()) {
                            return;
                        } else {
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
     * Used by the OK button of the connection-failed dialog. It drops the current connection
     * before starting a new scan, and does nothing when mBleApi is null.
     */
    private void scanAndConnectBleDevice() {

        if (mBleApi != null) {
            mBleApi.disconnectDevice();
            mBleApi.startScanning();
        }
    }

    /**
     * Saves on the save task's background thread, so it touches only the database and static
     * fields, never views. If the static configuration has a database id above zero and is not
     * trusted, that row is reused: marked trusted, the current user details tied to selectedUser
     * and the row id, and both rows updated. Otherwise a trusted relationship is inserted and read
     * back by user id and device id, then a details row pointing at it is inserted and read back
     * the same way.
     */
    private void addDeviceBM85() {
        // The reuse path needs a configuration read from the database that is still untrusted. The
        // configuration onResume seeds is created with setTrusted(true), so it never meets this
        // condition and always leads to the insert path; the reuse path also needs
        // Constants.currentBm85User to be non-null.
        if (Constants.BM85DeviceConfiguration != null && Constants.BM85DeviceConfiguration.getId() > 0
                && !Constants.BM85DeviceConfiguration.isTrusted()) {
            Constants.BM85DeviceConfiguration.setTrusted(true);
            Constants.currentBm85User.setUuid(selectedUser);
            Constants.currentBm85User.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM85DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm85User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + " BM85 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM85 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);


            // The relationship is read back because the details row needs the stored row id; if
            // this lookup returns null, no details row is written and neither flag below is
            // raised.
            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BM85DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                // Worked example: if the read-back relationship has id 7 and selectedUser is 2,
                // the details row gets relationship id 7 and uuid 2, and Constants.currentBm85User
                // becomes the row read back for id 7. Height, birth date and gender are copied
                // from the static profile values in Constants at save time.
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                // The navigation and Bluetooth flags are raised only after both rows are written,
                // while the reuse path above raises them unconditionally.
                Constants.isGotoBloodPressure = true;
                App.debug(TAG, "BM85 : Added : SelectedUser : " + selectedUser);
                log.debug(TAG + " BM85 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }


    }

    /**
     * Same two-path save as addDeviceBM85, applied to Bm77DeviceConfiguration and currentBm77User;
     * the blood pressure and Bluetooth flags are raised on both paths, on the insert path only
     * after the read-back succeeds.
     */
    private void addDeviceBM77() {
        if (Constants.Bm77DeviceConfiguration != null && Constants.Bm77DeviceConfiguration.getId() > 0
                && !Constants.Bm77DeviceConfiguration.isTrusted()) {
            Constants.Bm77DeviceConfiguration.setTrusted(true);
            Constants.currentBm77User.setUuid(selectedUser);
            Constants.currentBm77User.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.Bm77DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm77User);
            Constants.isGotoBloodPressure = true;

            log.debug(TAG + " BM77 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM77 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);


            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.Bm77DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBm77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + "_BM77 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM77 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same pattern for BM57DeviceConfiguration and currentBm57User. Like every add method it is
     * reached only when isForNewRecord is true, because doInBackground checks that before
     * dispatching by name.
     */
    private void addDeviceBM57() {
        if (Constants.BM57DeviceConfiguration != null && Constants.BM57DeviceConfiguration.getId() > 0
                && !Constants.BM57DeviceConfiguration.isTrusted()) {
            Constants.BM57DeviceConfiguration.setTrusted(true);
            Constants.currentBm57User.setUuid(selectedUser);
            Constants.currentBm57User.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM57DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm57User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + "_BM57 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM57 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);


            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BM57DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBm57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " BM57 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM57 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same pattern for BC57DeviceConfiguration and currentBc57User. On the insert path the seeded
     * user details from onResume are replaced by the row read back from the database, so later
     * code sees the stored id.
     */
    private void addDeviceBC57() {
        if (Constants.BC57DeviceConfiguration != null && Constants.BC57DeviceConfiguration.getId() > 0
                && !Constants.BC57DeviceConfiguration.isTrusted()) {
            Constants.BC57DeviceConfiguration.setTrusted(true);
            Constants.currentBc57User.setUuid(selectedUser);
            Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + "_BC57 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BC57 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
            if (deviceClientRelationship != null) {
                Constants.BC57DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " BC57 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BC57 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same pattern for BM54DeviceConfiguration and currentBM54User. The details row copies
     * HeightCM, DOB and Gender from Constants as they are at save time; this method does not
     * revisit them afterwards.
     */
    private void addDeviceBM54() {
        if (Constants.BM54DeviceConfiguration != null && Constants.BM54DeviceConfiguration.getId() > 0
                && !Constants.BM54DeviceConfiguration.isTrusted()) {
            Constants.BM54DeviceConfiguration.setTrusted(true);
            Constants.currentBM54User.setUuid(selectedUser);
            Constants.currentBM54User.setDeviceClientRelationshipId(Constants.BM54DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM54DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM54User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + " BM54 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM54 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);


            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BM54DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BM54DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBM54User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " BM54 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM54 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same pattern for BC85DeviceConfiguration and currentBc85User. The save task reaches it for
     * either the fixed name or the localized name from resources, and the relationship stores
     * device.getDeviceName(), so the stored name is whichever spelling the device carried.
     */
    private void addDeviceBC85() {
        if (Constants.BC85DeviceConfiguration != null && Constants.BC85DeviceConfiguration.getId() > 0
                && !Constants.BC85DeviceConfiguration.isTrusted()) {
            Constants.BC85DeviceConfiguration.setTrusted(true);
            Constants.currentBc85User.setUuid(selectedUser);
            Constants.currentBc85User.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC85DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc85User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + " BC85 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BC85 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);


            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BC85DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBc85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " BC85 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BC85 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same pattern for BC54DeviceConfiguration and currentBc54User; as for every details row
     * written in this fragment, the offline-user flag is stored as false.
     */
    private void addDeviceBC54() {
        if (Constants.BC54DeviceConfiguration != null && Constants.BC54DeviceConfiguration.getId() > 0
                && !Constants.BC54DeviceConfiguration.isTrusted()) {
            Constants.BC54DeviceConfiguration.setTrusted(true);
            Constants.currentBc54User.setUuid(selectedUser);
            Constants.currentBc54User.setDeviceClientRelationshipId(Constants.BC54DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC54DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc54User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + "_BC54 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BC54 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BC54DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BC54DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBc54User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " BC54 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BC54 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same pattern for BM81DeviceConfiguration and currentBm81User. By the time it runs, the
     * connection handler has already stopped scanning and unregistered this fragment from further
     * events.
     */
    private void addDeviceBM81() {
        if (Constants.BM81DeviceConfiguration != null && Constants.BM81DeviceConfiguration.getId() > 0
                && !Constants.BM81DeviceConfiguration.isTrusted()) {
            Constants.BM81DeviceConfiguration.setTrusted(true);
            Constants.currentBm81User.setUuid(selectedUser);
            Constants.currentBm81User.setDeviceClientRelationshipId(Constants.BM81DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM81DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm81User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + "_BM81 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM81 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BM81DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BM81DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBm81User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " BM81 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM81 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same two-path save for BM93DeviceConfiguration and currentBM93User, but it raises isGotoECG
     * instead of the blood pressure flag; onPostExecute then marks both the ECG and the blood
     * pressure cockpit classes for this name.
     */
    private void addDeviceBM93() {
        if (Constants.BM93DeviceConfiguration != null && Constants.BM93DeviceConfiguration.getId() > 0
                && !Constants.BM93DeviceConfiguration.isTrusted()) {
            Constants.BM93DeviceConfiguration.setTrusted(true);
            Constants.currentBM93User.setUuid(selectedUser);
            Constants.currentBM93User.setDeviceClientRelationshipId(Constants.BM93DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM93DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM93User);
            Constants.isGotoECG = true;
            log.debug(TAG + "_BM93 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM93 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BM93DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BM93DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBM93User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoECG = true;
                log.debug(TAG + " BM93 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM93 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Mirror of addDeviceBM93 for BM96DeviceConfiguration and currentBM96User, also raising
     * isGotoECG and isBluetoothDevicesAdded; the two differ only in the static fields they read
     * and write.
     */
    private void addDeviceBM96() {
        if (Constants.BM96DeviceConfiguration != null && Constants.BM96DeviceConfiguration.getId() > 0
                && !Constants.BM96DeviceConfiguration.isTrusted()) {
            Constants.BM96DeviceConfiguration.setTrusted(true);
            Constants.currentBM96User.setUuid(selectedUser);
            Constants.currentBM96User.setDeviceClientRelationshipId(Constants.BM96DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM96DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM96User);
            Constants.isGotoECG = true;
            log.debug(TAG + "_BM96 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM96 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.BM96DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BM96DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBM96User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoECG = true;
                log.debug(TAG + " BM96 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM96 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Saves a glucose meter whose stored device id encodes the unit picked through selectedUser;
     * no details row is written. The unit starts as mmol_L: 1 picks the mg/dL id and mg_dL, 2
     * picks the mmol/L id and keeps mmol_L, any other value such as 0 stores mg_dL without
     * choosing an id. The reuse path updates the existing row, the insert path creates one; both
     * write the unit to settings and raise the glucose refresh flags.
     */
    private void addDeviceGL50EVO() {
        String glucoseUnit = "mmol_L";
        if (Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.getId() > 0
                && !Constants.GL50DeviceConfiguration.isTrusted()) {
            if (selectedUser == USER1) {

                Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MGDL.getValue());// MG
                glucoseUnit = "mg_dL";

            } else if (selectedUser == USER2) {
                Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue()); // MMOL

            } else {
                glucoseUnit = "mg_dL";
            }
            Constants.GL50DeviceConfiguration.setTrusted(true);
            // On the reuse path the device id chosen above replaces the configuration's previous
            // id before the row is updated; for a selectedUser other than 1 or 2 the previous id
            // stays.
            deviceDataHelper.updateDeviceClientRelationship(Constants.GL50DeviceConfiguration);
            settingsDataHelper.updateGlucoseUnit(glucoseUnit);
            log.debug(TAG + " GL50 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
            App.debug(TAG, "GL50 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
            Constants.isGlucoseTargetUpdate = true;
            Constants.isGlucoseDataFragmentUpdate = true;
            Constants.isGlucoseGraphNeedToUpdate = true;
            Constants.isGotoGlucose = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            // On the insert path an unmatched selectedUser leaves the new relationship's device id
            // unset, and the read-back below uses that same id.
            if (selectedUser == USER1) {
                deviceClientRelationship.setDeviceId(Enumeration.Device.GL50EVO_MGDL.getValue());
                glucoseUnit = "mg_dL";

            } else if (selectedUser == USER2) {
                deviceClientRelationship.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue());

            } else {
                glucoseUnit = "mg_dL";
            }


            // The stored name is this fixed literal rather than device.getDeviceName().
            deviceClientRelationship.setDeviceName("GL50EVO");
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            // Read back by the unit-specific id chosen above rather than device.getDeviceId(),
            // since that is the id the inserted row carries.
            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceClientRelationship.getDeviceId());

            // Settings and flags change only when the read-back finds the row.
            // isBluetoothDevicesAdded is not set in this method; onGL50DeviceBonded raises it
            // before the save task starts.
            if (deviceClientRelationship != null) {
                Constants.GL50DeviceConfiguration = deviceClientRelationship;
                Constants.isGotoGlucose = true;
                log.debug(TAG + " GL50 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
                App.debug(TAG, "GL50 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
                settingsDataHelper.updateGlucoseUnit(glucoseUnit);
                Constants.isGlucoseTargetUpdate = true;
                Constants.isGlucoseDataFragmentUpdate = true;
                Constants.isGlucoseGraphNeedToUpdate = true;
            }
        }
    }

    /**
     * Saves the pulse oximeter without a details row. The reuse path marks the configuration
     * trusted, updates it, and ties the in-memory currentPO60User to its id without writing that
     * object, so currentPO60User must be non-null there. The insert path stores the enumeration id
     * and a fixed name, reads the row back by device.getDeviceId(), and a found row becomes the
     * configuration and raises the navigation, refresh and Bluetooth flags.
     */
    private void addDevicePO60() {
        log.debug(TAG + " AddDevice Clicked", "AddDevice Clicked");
        App.error(TAG, "AddDevice Clicked:AddDevice Clicked");
        if (Constants.PO60DeviceConfiguration != null && Constants.PO60DeviceConfiguration.getId() > 0
                && !Constants.PO60DeviceConfiguration.isTrusted()) {
            Constants.PO60DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.PO60DeviceConfiguration);
            Constants.currentPO60User.setDeviceClientRelationshipId(Constants.PO60DeviceConfiguration.getId());
            Constants.isGotoPulseOxi = true;
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setUserId(Constants.USER_ID);
            deviceClientRelationship.setDeviceId(Enumeration.Device.PO60.getValue());
            deviceClientRelationship.setDeviceName("PO60");
            deviceClientRelationship.setTrusted(true);
            // The deleted flag is written as false explicitly; removeDevicePO60 sets this same
            // flag to true when the device is removed.
            deviceClientRelationship.setIsDeleted(false);

            new ArrayList<>().add(deviceClientRelationship);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
            if (deviceClientRelationship != null) {
                Constants.PO60DeviceConfiguration = deviceClientRelationship;
                Constants.isGotoPulseOxi = true;
                Constants.isPulseDataFragmentUpdate = true;
                Constants.isPulsetGraphNeedToUpdate = true;
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Temperature counterpart of addDevicePO60: the reuse path marks the configuration trusted and
     * updates it, and the insert path stores the enumeration id and fixed name with the deleted
     * flag cleared, then raises the temperature navigation, refresh and Bluetooth flags once the
     * read-back finds the row. No user details are involved.
     */
    private void addDeviceFT95() {
        log.debug(TAG + " AddDevice Clicked", "AddDevice Clicked");
        App.error(TAG, "AddDevice Clicked:AddDevice Clicked");
        if (Constants.FT95DeviceConfiguration != null && Constants.FT95DeviceConfiguration.getId() > 0
                && !Constants.FT95DeviceConfiguration.isTrusted()) {
            Constants.FT95DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.FT95DeviceConfiguration);
            Constants.isGotoTemperature = true;
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setUserId(Constants.USER_ID);
            deviceClientRelationship.setDeviceId(Enumeration.Device.FT95.getValue());
            deviceClientRelationship.setDeviceName("FT95");
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setIsDeleted(false);

            new ArrayList<>().add(deviceClientRelationship);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
            if (deviceClientRelationship != null) {
                Constants.FT95DeviceConfiguration = deviceClientRelationship;
                Constants.isGotoTemperature = true;
                Constants.isTemperatureDataFragmentUpdate = true;
                Constants.isTemperatureGraphNeedToUpdate = true;
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Unlike the other blood pressure add methods this one has no reuse path: every call inserts a
     * relationship with the enumeration id and fixed name, reads it back by device.getDeviceId(),
     * and when found inserts and reads back a details row for selectedUser.
     */
    private void addDeviceSRBM1() {
        DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
        deviceClientRelationship.setDeviceId(Enumeration.Device.SRBM1.getValue());
        deviceClientRelationship.setDeviceName("SRBM1");
        deviceClientRelationship.setTrusted(true);
        deviceClientRelationship.setUserId(Constants.USER_ID);

        deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

        deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

        if (deviceClientRelationship != null) {
            Constants.SRBM1DeviceConfiguration = deviceClientRelationship;

            DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
            deviceClientDetails.setHeight(Constants.HeightCM);
            deviceClientDetails.setDob(Constants.DOB);
            deviceClientDetails.setGender(Constants.Gender);
            deviceClientDetails.setDeviceClientRelationshipId(Constants.SRBM1DeviceConfiguration.getId());
            deviceClientDetails.setOfflineUser(false);
            deviceClientDetails.setUuid(selectedUser);

            deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

            Constants.currentSRBM1User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

            Constants.isGotoBloodPressure = true;
            log.debug(TAG + " SRBM1 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "SRBM1 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        }
    }

    /**
     * Same two-path save as the other blood pressure methods, except that the reuse path does not
     * reassign the details' relationship id, and both paths raise isNfcDevicesAdded instead of the
     * Bluetooth flag, matching the NFC read that triggers this save.
     */
    private void addDeviceBM75() {
        if (Constants.BM75DeviceConfiguration != null && Constants.BM75DeviceConfiguration.getId() > 0
                && !Constants.BM75DeviceConfiguration.isTrusted()) {
            Constants.BM75DeviceConfiguration.setTrusted(true);
            Constants.currentBm75User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM75DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm75User);
            Constants.isGotoBloodPressure = true;
            log.debug(TAG + " BM75 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM75 : Added : SelectedUser : " + selectedUser);
            Constants.isNfcDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
            if (deviceClientRelationship != null) {
                Constants.BM75DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.BM75DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " BM75 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM75 : Added : SelectedUser : " + selectedUser);
                Constants.isNfcDevicesAdded = true;
            }
        }
    }

    /**
     * Runs on the remove task's background thread, and only when a trusted configuration is
     * already present in Constants; for an existing record onResume seeds nothing, so the
     * configuration must come from elsewhere. The row is soft-deleted by clearing trust and
     * setting the deleted flag, then updated; the last-connected entries are reset,
     * checkAddedBluetoothDevices runs, and the static field is nulled last because the earlier
     * steps read it.
     */
    private void removeDevicePO60() {
        if (Constants.PO60DeviceConfiguration != null && Constants.PO60DeviceConfiguration.isTrusted()) {
            log.debug(TAG + " RemoveDevice Clicked", "RemoveDevice Clicked");
            App.error(TAG, "RemoveDevice Clicked:RemoveDevice Clicked");
            Constants.PO60DeviceConfiguration.setTrusted(false);
            Constants.PO60DeviceConfiguration.setIsDeleted(true);

            deviceDataHelper.updateDeviceClientRelationship(Constants.PO60DeviceConfiguration);

            // The two setters receive these fixed strings as their new values; which stored
            // entries they overwrite is defined by HMSharedPreferences.
            hmSharedPreferences.setLastConnectedDeviceForPulseOxi("pref_last_connected_device_name_pulse_oxi");
            hmSharedPreferences.setLastConnectedForPulseOxiDeviceMac("pref_last_connected_device_mac_pulse_oxi");
            Constants.isGotoPulseOxi = false;
            Utilities.checkAddedBluetoothDevices();
            Constants.PO60DeviceConfiguration = null;
        }
    }

    /**
     * Same guarded soft delete for the thermometer. Instead of the pulse oximeter entries it
     * clears the connection preferences through clearPreferences, then drops the temperature
     * navigation flag and the static configuration.
     */
    private void removeDeviceFT95() {
        if (Constants.FT95DeviceConfiguration != null && Constants.FT95DeviceConfiguration.isTrusted()) {
            log.debug(TAG + " RemoveDevice Clicked", "RemoveDevice Clicked removeDeviceFT95");
            App.error("RemoveDevice Clicked", "RemoveDevice Clicked removeDeviceFT95");
            Constants.FT95DeviceConfiguration.setTrusted(false);
            Constants.FT95DeviceConfiguration.setIsDeleted(true);

            deviceDataHelper.updateDeviceClientRelationship(Constants.FT95DeviceConfiguration);
            clearPreferences();
            Constants.isGotoTemperature = false;
            Constants.FT95DeviceConfiguration = null;
        }
    }

    /**
     * Two routes by host. Inside DashboardActivity it opens an overview container right after the
     * cockpit, built from the category's measurement, graph and data fragments. Elsewhere, as
     * during onboarding, it marks the onboarding add and starts DashboardActivity with an
     * openMeasurement extra naming the cockpit class. In both routes a label matching none of
     * blood pressure, glucose, pulse oximetry or temperature falls to the ECG choice.
     */
    private void showNextScreen() {
        if (activity instanceof DashboardActivity) {
            Bundle bundle = new Bundle();
            if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodPressure))) {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewBloodPressureMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewBloodPressureGraphFragment.getInstance(),
                        OverviewBloodPressureDataFragment.getInstance()), OverviewBloodPressureMeasurementFragment.TAG, bundle);
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewBloodGlucoseMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewBloodGlucoseGraphFragment.getInstance(),
                        OverviewBloodGlucoseDataFragment.getInstance()), OverviewBloodGlucoseMeasurementFragment.TAG, bundle);
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewPulsoxiMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewPulsoxiGraphFragment.getInstance(),
                        OverviewPulseOxiDataFragment.getInstance()), OverviewPulsoxiMeasurementFragment.TAG, bundle);
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_Temperature))) {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewTemperatureMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewTemperatureGraphFragment.getInstance(),
                        OverviewTemperatureDataFragment.getInstance()), OverviewTemperatureMeasurementFragment.TAG, bundle);
            } else {
                // The ECG overview is assembled from a measurement and a data fragment only, with
                // no graph fragment.
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewECGMeasurementFragment.getInstance((DashboardActivity) activity, false, null),
                        OverviewECGDataFragment.getInstance()), OverviewECGMeasurementFragment.TAG, bundle);
            }
        } else {
            // Raised before the dashboard starts, so that activity can tell this launch came from
            // adding a device outside the dashboard.
            Constants.isOnBoardingDeviceAdd = true;
            Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
            if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodPressure))) {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit());
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit());
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit());
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_Temperature))) {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.TemperatureClass.getDeviceClassNameForCockpit());
            } else {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ECGClass.getDeviceClassNameForCockpit());
            }
            activity.startActivityWithAnimation(intent);
        }
    }

    // Clears the last connected blood pressure device from the connection preferences.
    private void clearPreferences() {
        // Putting null through SharedPreferences.Editor.putString removes the key; commit writes
        // synchronously, which stays off the main thread here because the only caller runs inside
        // the remove task's background work.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameBP", null);
            editor.putString("LastConnectedDeviceMacBP", null);
            editor.commit();
        }
    }

    /**
     * Registers for Bluetooth events and starts scanning on every resume whenever mBleApi exists,
     * for new and existing records alike. Only a new record continues: the shared connection
     * target is reset, then exact name checks seed the static configuration for that model, always
     * trusted and tied to Constants.USER_ID, and for most models an unsaved details object with
     * the profile values and selectedUser. Nothing reaches the database here; the add methods
     * write after a connection event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBleApi != null) {
            BleApi.registerForNotifications(this);
            mBleApi.startScanning();
        }

        if (device != null && isForNewRecord) {
            // Reset before the chain so only the one branch that needs a specific target sets it
            // again; onBackPressed resets it as well.
            BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION = "";
        } else {
            return;
        }
        if (device.getDeviceName().equals("BM85")) {
            // Seeded objects live only in memory and no id is set on them; because they are
            // created trusted, the add methods take their insert path for them.
            Constants.BM85DeviceConfiguration = new DeviceClientRelationship();
            Constants.BM85DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BM85DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BM85DeviceConfiguration.setTrusted(true);
            Constants.BM85DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.BM85DeviceConfiguration != null) {
                DeviceClientDetails currentBm85User = new DeviceClientDetails();
                currentBm85User.setHeight(Constants.HeightCM);
                currentBm85User.setDob(Constants.DOB);
                currentBm85User.setGender(Constants.Gender);
                currentBm85User.setOfflineUser(false);
                currentBm85User.setUuid(selectedUser);
                Constants.currentBm85User = currentBm85User;

                log.debug(TAG + " Bm85 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BC57 : Added : SelectedUser : " + selectedUser);
            }

        } else if (device.getDeviceName().equals("BM77")) {
            Constants.Bm77DeviceConfiguration = new DeviceClientRelationship();
            Constants.Bm77DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.Bm77DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.Bm77DeviceConfiguration.setTrusted(true);
            Constants.Bm77DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.Bm77DeviceConfiguration != null) {
                DeviceClientDetails currentBm77User = new DeviceClientDetails();
                currentBm77User.setHeight(Constants.HeightCM);
                currentBm77User.setDob(Constants.DOB);
                currentBm77User.setGender(Constants.Gender);
                currentBm77User.setOfflineUser(false);
                currentBm77User.setUuid(selectedUser);
                Constants.currentBm77User = currentBm77User;

                log.debug(TAG + " BM77 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM77 : Added : SelectedUser : " + selectedUser);
            }


        } else if (device.getDeviceName().equals("BM57")) {
            Constants.BM57DeviceConfiguration = new DeviceClientRelationship();
            Constants.BM57DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BM57DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BM57DeviceConfiguration.setTrusted(true);
            Constants.BM57DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.BM57DeviceConfiguration != null) {
                DeviceClientDetails currentBm57User = new DeviceClientDetails();
                currentBm57User.setHeight(Constants.HeightCM);
                currentBm57User.setDob(Constants.DOB);
                currentBm57User.setGender(Constants.Gender);
                currentBm57User.setOfflineUser(false);
                currentBm57User.setUuid(selectedUser);
                Constants.currentBm57User = currentBm57User;

                log.debug(TAG + " BM57 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM57 : Added : SelectedUser : " + selectedUser);
            }
        } else if (device.getDeviceName().equals("BC57")) {
            Constants.BC57DeviceConfiguration = new DeviceClientRelationship();
            Constants.BC57DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BC57DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BC57DeviceConfiguration.setTrusted(true);
            Constants.BC57DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.BC57DeviceConfiguration != null) {
                DeviceClientDetails currentBc57User = new DeviceClientDetails();
                currentBc57User.setHeight(Constants.HeightCM);
                currentBc57User.setDob(Constants.DOB);
                currentBc57User.setGender(Constants.Gender);
                currentBc57User.setOfflineUser(false);
                currentBc57User.setUuid(selectedUser);
                Constants.currentBc57User = currentBc57User;

                log.debug(TAG + " BC57 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BC57 : Added : SelectedUser : " + selectedUser);

            }
        } else if (device.getDeviceName().equals("BM54")) {
            Constants.BM54DeviceConfiguration = new DeviceClientRelationship();
            Constants.BM54DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BM54DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BM54DeviceConfiguration.setTrusted(true);
            Constants.BM54DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.BM54DeviceConfiguration != null) {
                DeviceClientDetails currentBM54User = new DeviceClientDetails();
                currentBM54User.setHeight(Constants.HeightCM);
                currentBM54User.setDob(Constants.DOB);
                currentBM54User.setGender(Constants.Gender);
                currentBM54User.setOfflineUser(false);
                currentBM54User.setUuid(selectedUser);
                Constants.currentBM54User = currentBM54User;

                log.debug(TAG + " BM54 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM54 : Added : SelectedUser : " + selectedUser);

            }
        } else if (device.getDeviceName().equals("BC85") || device.getDeviceName().equals(getResources().getString(R.string.Settings_Device_BC85))) {
            Constants.BC85DeviceConfiguration = new DeviceClientRelationship();
            Constants.BC85DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BC85DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BC85DeviceConfiguration.setTrusted(true);
            Constants.BC85DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.BC85DeviceConfiguration != null) {
                DeviceClientDetails currentBc85User = new DeviceClientDetails();
                currentBc85User.setHeight(Constants.HeightCM);
                currentBc85User.setDob(Constants.DOB);
                currentBc85User.setGender(Constants.Gender);
                currentBc85User.setOfflineUser(false);
                currentBc85User.setUuid(selectedUser);
                Constants.currentBc85User = currentBc85User;

                log.debug(TAG + " BC85 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BC85 : Added : SelectedUser : " + selectedUser);
            }

        } else if (device.getDeviceName().equals("GL50 evo")) {
            // The NFC-read glucose model gets only a relationship and then starts NFC through
            // checkNFC; its unit and final device id are chosen later in the add method.
            Constants.GL50DeviceConfiguration = new DeviceClientRelationship();
            Constants.GL50DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.GL50DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.GL50DeviceConfiguration.setTrusted(true);
            Constants.GL50DeviceConfiguration.setUserId(Constants.USER_ID);



            checkNFC();


        } else if (device.getDeviceName().equals("GL49")) {

            // This glucose model gets only a relationship: no user details and no NFC start; its
            // unit is chosen in addDeviceGL49.
            Constants.GL49DeviceConfiguration = new DeviceClientRelationship();
            Constants.GL49DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.GL49DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.GL49DeviceConfiguration.setTrusted(true);
            Constants.GL49DeviceConfiguration.setUserId(Constants.USER_ID);
        } else if (device.getDeviceName().equals("PO60") || device.getDeviceName().equals(getResources().getString(R.string.Settings_Device_PO60))) {
            Constants.PO60DeviceConfiguration = new DeviceClientRelationship();
            Constants.PO60DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.PO60DeviceConfiguration.setDeviceName("PO60");
            Constants.PO60DeviceConfiguration.setTrusted(true);
            Constants.PO60DeviceConfiguration.setUserId(Constants.USER_ID);

        } else if (device.getDeviceName().equals("BM75")) {
            Constants.BM75DeviceConfiguration = new DeviceClientRelationship();
            Constants.BM75DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BM75DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BM75DeviceConfiguration.setTrusted(true);
            Constants.BM75DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.BM75DeviceConfiguration != null) {
                DeviceClientDetails currentBm75User = new DeviceClientDetails();
                currentBm75User.setHeight(Constants.HeightCM);
                currentBm75User.setDob(Constants.DOB);
                currentBm75User.setGender(Constants.Gender);
                currentBm75User.setOfflineUser(false);
                currentBm75User.setUuid(selectedUser);
                Constants.currentBm75User = currentBm75User;

                log.debug(TAG + " Bm75 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "BM75 : Added : SelectedUser : " + selectedUser);
            }
            // This model is read over NFC, so after both objects are seeded checkNFC also starts
            // NFC; its connected handler raises the NFC flag as well.
            checkNFC();
        } else if (device.getDeviceName().equals("SRBM1")) {
            Constants.SRBM1DeviceConfiguration = new DeviceClientRelationship();
            Constants.SRBM1DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.SRBM1DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.SRBM1DeviceConfiguration.setTrusted(true);
            Constants.SRBM1DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.SRBM1DeviceConfiguration != null) {
                DeviceClientDetails currentSRBM1User = new DeviceClientDetails();
                currentSRBM1User.setHeight(Constants.HeightCM);
                currentSRBM1User.setDob(Constants.DOB);
                currentSRBM1User.setGender(Constants.Gender);
                currentSRBM1User.setOfflineUser(false);
                currentSRBM1User.setUuid(selectedUser);
                Constants.currentSRBM1User = currentSRBM1User;

                log.debug(TAG + " SRBM1 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "SRBM1 : Added : SelectedUser : " + selectedUser);
            }
        } else if (device.getDeviceName().equals("FT95") || device.getDeviceName().equals(getResources().getString(R.string.Settings_lbl_FT95))) {
            // As for the pulse oximeter, either spelling matches and the fixed name is stored; no
            // user details are seeded for it.
            Constants.FT95DeviceConfiguration = new DeviceClientRelationship();
            Constants.FT95DeviceConfiguration.setTrusted(true);
            Constants.FT95DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.FT95DeviceConfiguration.setDeviceName("FT95");
            Constants.FT95DeviceConfiguration.setUserId(Constants.USER_ID);
        } else if (device.getDeviceName().equals("BC54")) {
            Constants.BC54DeviceConfiguration = new DeviceClientRelationship();
            Constants.BC54DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BC54DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BC54DeviceConfiguration.setTrusted(true);
            Constants.BC54DeviceConfiguration.setUserId(Constants.USER_ID);

            DeviceClientDetails currentBc54User = new DeviceClientDetails();
            currentBc54User.setHeight(Constants.HeightCM);
            currentBc54User.setDob(Constants.DOB);
            currentBc54User.setGender(Constants.Gender);
            currentBc54User.setOfflineUser(false);
            currentBc54User.setUuid(selectedUser);
            Constants.currentBc54User = currentBc54User;

            log.debug(TAG + " BC54 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BC54 : Added : SelectedUser : " + selectedUser);
        } else if (device.getDeviceName().equals("BM81")) {
            Constants.BM81DeviceConfiguration = new DeviceClientRelationship();
            Constants.BM81DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BM81DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BM81DeviceConfiguration.setTrusted(true);
            Constants.BM81DeviceConfiguration.setUserId(Constants.USER_ID);

            DeviceClientDetails currentBm81User = new DeviceClientDetails();
            currentBm81User.setHeight(Constants.HeightCM);
            currentBm81User.setDob(Constants.DOB);
            currentBm81User.setGender(Constants.Gender);
            currentBm81User.setOfflineUser(false);
            currentBm81User.setUuid(selectedUser);
            Constants.currentBm81User = currentBm81User;

            log.debug(TAG + " BM81 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM81 : Added : SelectedUser : " + selectedUser);
        } else if ("BM93".equals(device.getDeviceName())) {
            Constants.BM93DeviceConfiguration = new DeviceClientRelationship();
            Constants.BM93DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BM93DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BM93DeviceConfiguration.setTrusted(true);
            Constants.BM93DeviceConfiguration.setUserId(Constants.USER_ID);

            DeviceClientDetails currentBM93User = new DeviceClientDetails();
            currentBM93User.setHeight(Constants.HeightCM);
            currentBM93User.setDob(Constants.DOB);
            currentBM93User.setGender(Constants.Gender);
            currentBM93User.setOfflineUser(false);
            currentBM93User.setUuid(selectedUser);
            Constants.currentBM93User = currentBM93User;

            log.debug(TAG + " BM93 : Added : SelectedUser : " + selectedUser);
        }else if ("BM96".equals(device.getDeviceName())) {
            Constants.BM96DeviceConfiguration = new DeviceClientRelationship();
            Constants.BM96DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.BM96DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.BM96DeviceConfiguration.setTrusted(true);
            Constants.BM96DeviceConfiguration.setUserId(Constants.USER_ID);

            DeviceClientDetails currentBM96User = new DeviceClientDetails();
            currentBM96User.setHeight(Constants.HeightCM);
            currentBM96User.setDob(Constants.DOB);
            currentBM96User.setGender(Constants.Gender);
            currentBM96User.setOfflineUser(false);
            currentBM96User.setUuid(selectedUser);
            Constants.currentBM96User = currentBM96User;

            log.debug(TAG + " BM96 : Added : SelectedUser : " + selectedUser);
        }else if (device.getDeviceName().equals("SR-BM788")) {
            // The only branch that sets the shared connection target, here to this device's name;
            // every other model keeps the empty value set before the chain.
            BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION = "SR-BM788";
            Constants.SRBM788DeviceConfiguration = new DeviceClientRelationship();
            Constants.SRBM788DeviceConfiguration.setDeviceId(device.getDeviceId());
            Constants.SRBM788DeviceConfiguration.setDeviceName(device.getDeviceName());
            Constants.SRBM788DeviceConfiguration.setTrusted(true);
            Constants.SRBM788DeviceConfiguration.setUserId(Constants.USER_ID);

            if (Constants.SRBM788DeviceConfiguration != null) {
                DeviceClientDetails currentSRBM788User = new DeviceClientDetails();
                currentSRBM788User.setHeight(Constants.HeightCM);
                currentSRBM788User.setDob(Constants.DOB);
                currentSRBM788User.setGender(Constants.Gender);
                currentSRBM788User.setOfflineUser(false);
                currentSRBM788User.setUuid(selectedUser);
                Constants.currentSRBM788User = currentSRBM788User;

                log.debug(TAG + " SR-BM788 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "SR-BM788 : Added : SelectedUser : " + selectedUser);
            }
        }
    }

    /**
     * Raises isNfcDevicesAdded first, even on a phone without NFC. It caches the default adapter
     * in the activity class's static field if not cached yet, returns when
     * NfcAdapter.getDefaultAdapter reports no NFC hardware, and otherwise prepares the intent and
     * starts NFC on the host activity.
     */
    private void checkNFC() {
        Constants.isNfcDevicesAdded = true;
        if (HMBaseViewBindingActivity.mNfcAdapter == null) {
            if (NfcAdapter.getDefaultAdapter(activity) == null) {
                return;
            } else {
                HMBaseViewBindingActivity.mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            }
        }
        if (HMBaseViewBindingActivity.mNfcAdapter != null) {
            HMBaseViewBindingActivity.initializeIntent(activity);
            HMBaseViewBindingActivity.startNFC(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Mirrors the registration in onResume, which also happens only when mBleApi exists; each
     * connection handler calls it first so later events do not start another save.
     */
    public void unRegisterNotificationEvent() {
        if (mBleApi != null) {
            BleApi.unRegisterForNotifications(this);
        }
    }

    /**
     * Handles the blood pressure connection: it unregisters at once, then on the UI thread stops
     * scanning and starts the save. The save begins on the UI thread because an AsyncTask has to
     * be executed from the main thread; without an activity nothing is saved.
     */
    @Subscribe
    public void onBloodPressureDeviceConnected(BloodPressureDeviceConnected bloodPressureDeviceConnected) {
        log.debug(TAG + " onBloodPressureDeviceConnected Connect");
        App.debug(TAG, "onBloodPressureDeviceConnected Connect");
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }
                    savedDataTask();
                }
            });
        }
    }

    /**
     * Bonding alone is only logged; the save waits for the ECG connected event, so the fragment
     * stays registered and keeps scanning until then.
     */
    @Subscribe
    public void onECGDeviceBonded(ECGDeviceBonded bonded) {
        log.debug(TAG + " onECGDeviceBonded Bonded");
        App.debug(TAG, "onECGDeviceBonded Bonded");

    }

    /**
     * Same sequence as the blood pressure handler. The event is logged with its toString, or with
     * a fixed text when the event object is null.
     */
    @Subscribe
    public void onECGDeviceConnected(ECGDeviceConnected ecgDeviceConnected) {
        log.debug(TAG + " onECGDeviceConnected " + (ecgDeviceConnected != null ? ecgDeviceConnected.toString() : " ecgDeviceConnected is null"));
        App.debug(TAG, " onECGDeviceConnected " + (ecgDeviceConnected != null ? ecgDeviceConnected.toString() : " ecgDeviceConnected is null"));
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }
                    savedDataTask();
                }
            });
        }
    }


    /**
     * Same sequence for the pulse oximeter connection; the flags that navigation and refresh rely
     * on are raised inside addDevicePO60 during the save.
     */
    @Subscribe
    public void onPO60DeviceConnected(PoDeviceConnected poDeviceConnected) {
        log.debug(TAG + " PoDeviceConnected Connect");
        App.debug(TAG, "PoDeviceConnected Connect");
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }
                    savedDataTask();
                }
            });
        }
    }

    /**
     * For the thermometer the bonded event itself triggers the save, unlike ECG, where bonding
     * only logs.
     */
    @Subscribe
    public void onTemperatureDeviceBonded(TemperatureDeviceBonded temperatureDeviceConnected) {
        log.debug(TAG + " onTemperatureDeviceBonded Connect");
        App.debug(TAG, "onTemperatureDeviceBonded Connect");
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }
                    savedDataTask();
                }
            });
        }
    }

    /**
     * Raises isBluetoothDevicesAdded on the UI thread before the save, since the glucose add
     * method does not set that flag itself.
     */
    @Subscribe
    public void onGL50DeviceBonded(GL50DeviceBonded deviceConnected) {
        log.debug(TAG + " onGL50DeviceBonded Connect");
        App.debug(TAG, "onGL50DeviceBonded Connect");
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }
                    Constants.isBluetoothDevicesAdded = true;
                    savedDataTask();
                }
            });
        }
    }

    /**
     * NFC variant of the glucose save: it raises isNfcDevicesAdded instead of the Bluetooth flag
     * and commits a per-account boolean before saving.
     */
    @Subscribe
    public void onGL50NFCDeviceConnected(GL50NFCDeviceConnected deviceConnected) {
        log.debug(TAG + " onGL50NFCDeviceConnected Connect");
        App.debug(TAG, "onGL50NFCDeviceConnected Connect");
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }

                    Constants.isNfcDevicesAdded = true;
                    // This local wrapper shadows the SharedPreferences field of the same name only
                    // inside run. The key ends in Constants.USER_ID, so for user id 42 it ends in
                    // _42 and each account keeps its own flag.
                    HMSharedPreferences sharedPreferences = new HMSharedPreferences(activity);
                    sharedPreferences.edit().putBoolean("IS_GL50EVONFC_DEVICE_ADDED_" + Constants.USER_ID, true).commit();
                    savedDataTask();
                }
            });
        }
    }

    /**
     * BM75 read over NFC: counted as an NFC device, then the same save sequence.
     */
    @Subscribe
    public void onBM75DeviceConnected(BM75DeviceConnected deviceConnected) {
        log.debug(TAG + " onBM75DeviceConnected Connect");
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }
                    // The NFC flag is raised here before the save and again inside addDeviceBM75,
                    // so it is set even when that method's read-back finds no row.
                    Constants.isNfcDevicesAdded = true;
                    savedDataTask();
                }
            });
        }
    }

    /**
     * Keeps at most one save task: the previous one goes to destroyAsync before a new one is
     * created. The new task starts only while the fragment is attached, because doInBackground and
     * onPostExecute call getResources, which needs an attached fragment.
     */
    private void savedDataTask() {
        destroyAsync(savedDataAsyncTask);
        if (getActivity() != null && isAdded()) {
            savedDataAsyncTask = new SavedDataAsyncTask();
            savedDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Leaving the screen resets the shared connection target and every static configuration this
     * fragment may have seeded, so a pairing that never finished does not carry over; the returned
     * true is interpreted by the host activity.
     */
    @Override
    public boolean onBackPressed() {
        BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION = "";
        clearConstants();
        return true;
    }

    /**
     * Nulls the static configurations and user details that the add flow fills, clears the NFC
     * flag, and then calls showSelectedDevices(false) on the activity, which must be non-null at
     * this point.
     */
    private void clearConstants() {
        Constants.isNfcDevicesAdded = false;
        Constants.BM75DeviceConfiguration = null;
        Constants.BM85DeviceConfiguration = null;
        Constants.BC85DeviceConfiguration = null;
        Constants.Bm77DeviceConfiguration = null;
        Constants.BC57DeviceConfiguration = null;
        Constants.BM54DeviceConfiguration = null;
        Constants.BM57DeviceConfiguration = null;
        Constants.GL50DeviceConfiguration = null;
        Constants.PO60DeviceConfiguration = null;
        Constants.FT95DeviceConfiguration = null;
        Constants.BC54DeviceConfiguration = null;
        Constants.BM93DeviceConfiguration = null;
        Constants.BM96DeviceConfiguration = null;
        Constants.SRBM788DeviceConfiguration = null;
        Constants.currentBM93User = null;
        Constants.currentBM96User = null;
        Constants.currentBm75User = null;
        Constants.currentBm85User = null;
        Constants.currentBc85User = null;
        Constants.currentBm77User = null;
        Constants.currentBc57User = null;
        Constants.currentBM54User = null;
        Constants.currentBc54User = null;
        Constants.currentSRBM788User = null;
        Constants.BM81DeviceConfiguration = null;
        Constants.currentBm81User = null;

        Constants.GL49DeviceConfiguration = null;
        activity.showSelectedDevices(false);
    }

    /**
     * Background save followed by UI work. doInBackground dispatches to one add method by exact
     * name, a few names also matching localized strings, and only for a new record; onPostExecute
     * on the main thread marks the cockpit category and navigates.
     */
    private class SavedDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arrayObject) {

            // An existing record skips every add method, but onPostExecute below still runs.
            if (isForNewRecord) {

                if (device.getDeviceName().equals("BM85")) {
                    addDeviceBM85();
                } else if (device.getDeviceName().equals("BM77")) {
                    addDeviceBM77();
                } else if (device.getDeviceName().equals("BM57")) {
                    addDeviceBM57();
                } else if (device.getDeviceName().equals("BC57")) {
                    addDeviceBC57();
                } else if (device.getDeviceName().equals("BM54")) {
                    addDeviceBM54();
                } else if (device.getDeviceName().equals("BC85") || device.getDeviceName().equals(getResources().getString(R.string.Settings_Device_BC85))) {
                    addDeviceBC85();
                } else if (device.getDeviceName().equals("GL50 evo")) {
                    addDeviceGL50EVO();
                } else if (device.getDeviceName().equals("PO60") || device.getDeviceName().equals(getResources().getString(R.string.Settings_Device_PO60))) {
                    addDevicePO60();
                } else if (device.getDeviceName().equals("BM75")) {
                    addDeviceBM75();
                } else if (device.getDeviceName().equals("SRBM1")) {
                    addDeviceSRBM1();
                } else if (device.getDeviceName().equals("FT95")) {
                    addDeviceFT95();
                } else if (device.getDeviceName().equals("BC54")) {
                    addDeviceBC54();
                } else if (device.getDeviceName().equals("BM81")) {
                    addDeviceBM81();
                } else if ("BM93".equals(device.getDeviceName())) {
                    addDeviceBM93();
                } else if ("BM96".equals(device.getDeviceName())) {
                    addDeviceBM96();
                } else if (device.getDeviceName().equals("SR-BM788")) {
                    addDeviceSRBM788();
                } else if (device.getDeviceName().equals("GL49")) {
                    addDeviceGL49();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {


            // Chooses the cockpit class by name. Example: the thermometer's fixed name is not in
            // the blood pressure list and is not a glucose name, so the inner chain picks the
            // temperature class; the two ECG names mark both ECG and blood pressure; a name
            // matching nothing marks no category but still navigates.
            if (device.getDeviceName().equals("BM75") || device.getDeviceName().equals("BC85") || device.getDeviceName().equals(getResources().getString(R.string.Settings_Device_BC85)) || device.getDeviceName().equals("BC57") || device.getDeviceName().equals("BM57")
                    || device.getDeviceName().equals("BM77") || device.getDeviceName().equals("BM85") || device.getDeviceName().equals("SRBM1") || device.getDeviceName().equals("BM54") || device.getDeviceName().equals("BC54") || device.getDeviceName().equals("SR-BM788") || device.getDeviceName().equals("BM81")) {
                CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit());
            } else if (!device.getDeviceName().equals("GL50 evo") && !device.getDeviceName().equals("GL49")) {
                if (device.getDeviceName().equals("PO60") || device.getDeviceName().equals(getResources().getString(R.string.Settings_Device_PO60))) {
                    CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit());
                } else if (device.getDeviceName().equals("FT95")) {
                    CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.TemperatureClass.getDeviceClassNameForCockpit());
                }else if ("BM93".equals(device.getDeviceName()) || "BM96".equals(device.getDeviceName())) {
                    CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ECGClass.getDeviceClassNameForCockpit(),com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit());
                }
            } else {
                CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit());
            }

            // Navigation happens only if the fragment and both activity references are still alive
            // and the fragment is attached; otherwise the saved rows stay but the screen does not
            // move on.
            if (isMemberAlive(TAG, getActivity(), activity) && isAdded()) {
                showNextScreen();
            }
        }
    }

    /**
     * Same two-path save as the other blood pressure models, for SRBM788DeviceConfiguration and
     * currentSRBM788User; the configuration onResume seeds is trusted, so for a new record the
     * insert path runs.
     */
    private void addDeviceSRBM788() {
        if (Constants.SRBM788DeviceConfiguration != null && Constants.SRBM788DeviceConfiguration.getId() > 0
                && !Constants.SRBM788DeviceConfiguration.isTrusted()) {
            Constants.SRBM788DeviceConfiguration.setTrusted(true);
            Constants.currentSRBM788User.setUuid(selectedUser);
            Constants.currentSRBM788User.setDeviceClientRelationshipId(Constants.SRBM788DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.SRBM788DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBM788User);
            Constants.isGotoBloodPressure = true;

            log.debug(TAG + " SR-BM788 : Added : SelectedUser : " + selectedUser);
            App.debug(TAG, "SR-BM788 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setDeviceId(device.getDeviceId());
            deviceClientRelationship.setDeviceName(device.getDeviceName());
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.SRBM788DeviceConfiguration = deviceClientRelationship;

                DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                deviceClientDetails.setHeight(Constants.HeightCM);
                deviceClientDetails.setDob(Constants.DOB);
                deviceClientDetails.setGender(Constants.Gender);
                deviceClientDetails.setDeviceClientRelationshipId(Constants.SRBM788DeviceConfiguration.getId());
                deviceClientDetails.setOfflineUser(false);
                deviceClientDetails.setUuid(selectedUser);

                deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

                Constants.currentSRBM788User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                Constants.isGotoBloodPressure = true;
                log.debug(TAG + " SR-BM788 : Added : SelectedUser : " + selectedUser);
                App.debug(TAG, "SR-BM788 : Added : SelectedUser : " + selectedUser);
                Constants.isBluetoothDevicesAdded = true;
            }
        }
    }

    /**
     * Same unit logic and paths as addDeviceGL50EVO, with this model's enumeration ids and fixed
     * name. Worked example: selectedUser 1 on the insert path sets the mg/dL id, stores mg_dL in
     * settings and reads the row back by that id; 2 sets the mmol/L id and keeps mmol_L; 0 stores
     * mg_dL with no device id set.
     */
    private void addDeviceGL49() {
        String glucoseUnit = "mmol_L";
        if (Constants.GL49DeviceConfiguration != null && Constants.GL49DeviceConfiguration.getId() > 0
                && !Constants.GL49DeviceConfiguration.isTrusted()) {
            if (selectedUser == USER1) {

                Constants.GL49DeviceConfiguration.setDeviceId(Enumeration.Device.GL49_mg_dL.getValue());// MG
                glucoseUnit = "mg_dL";

            } else if (selectedUser == USER2) {
                Constants.GL49DeviceConfiguration.setDeviceId(Enumeration.Device.GL49_mmol_L.getValue()); // MMOL

            } else {
                glucoseUnit = "mg_dL";
            }
            Constants.GL49DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.GL49DeviceConfiguration);
            settingsDataHelper.updateGlucoseUnit(glucoseUnit);
            log.debug(TAG + " GL49 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
            App.debug(TAG, "GL49 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
            Constants.isGlucoseTargetUpdate = true;
            Constants.isGlucoseDataFragmentUpdate = true;
            Constants.isGlucoseGraphNeedToUpdate = true;
            Constants.isGotoGlucose = true;
        } else {

            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            if (selectedUser == USER1) {
                deviceClientRelationship.setDeviceId(Enumeration.Device.GL49_mg_dL.getValue());
                glucoseUnit = "mg_dL";

            } else if (selectedUser == USER2) {
                deviceClientRelationship.setDeviceId(Enumeration.Device.GL49_mmol_L.getValue());

            } else {
                glucoseUnit = "mg_dL";
            }


            deviceClientRelationship.setDeviceName("GL49");
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setUserId(Constants.USER_ID);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceClientRelationship.getDeviceId());

            if (deviceClientRelationship != null) {
                Constants.GL49DeviceConfiguration = deviceClientRelationship;
                Constants.isGotoGlucose = true;
                log.debug(TAG + " GL49 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
                App.debug(TAG, "GL49 : Added : SelectedUnit : " + selectedUser + " : GlucoseUnit : " + glucoseUnit);
                settingsDataHelper.updateGlucoseUnit(glucoseUnit);
                Constants.isGlucoseTargetUpdate = true;
                Constants.isGlucoseDataFragmentUpdate = true;
                Constants.isGlucoseGraphNeedToUpdate = true;
            }
        }
    }

    /**
     * Same as the other glucose bonded handler: the Bluetooth flag is raised first, then the save
     * starts on the UI thread.
     */
    @Subscribe
    public void onGL49DeviceBonded(GL49DeviceBonded deviceConnected) {
        log.debug(TAG + " GL49DeviceBonded Connect");
        App.debug(TAG, "GL49DeviceBonded Connect");
        unRegisterNotificationEvent();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mBleApi != null) {
                        mBleApi.stopScanning();
                    }
                    Constants.isBluetoothDevicesAdded = true;
                    savedDataTask();
                }
            });
        }
    }

    /**
     * Removal covers only two names. For any other device doInBackground changes nothing but still
     * sets IS_NEW_TASK, and onPostExecute still goes back if this fragment is current.
     */
    private class RemoveDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arrayObject) {

            // The pulse oximeter is matched by its fixed name only, while the thermometer also
            // matches its localized name from resources.
            if (device.getDeviceName().equals("PO60")) {
                removeDevicePO60();
            } else if (device.getDeviceName().equals("FT95") || device.getDeviceName().equals(getResources().getString(R.string.Settings_lbl_FT95))) {
                removeDeviceFT95();
            }
            Constants.IS_NEW_TASK = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            // Goes back only while this fragment is still on top, the same guard the toolbar back
            // arrow uses.
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }
}
