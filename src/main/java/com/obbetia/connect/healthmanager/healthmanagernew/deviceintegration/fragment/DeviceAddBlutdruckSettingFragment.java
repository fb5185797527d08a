/*
 * Runs the settings step for one measuring device: the user ticks user slot 1, slot 2 or both (for
 * blood glucose meters, the unit), then either moves on to the next add-device screen, saves the
 * choice, or removes the device. On load, FetchDataAsyncTask looks up the stored device-client
 * relationship in the background. If one is found, it copies the relationship and its client
 * details into the per-model static fields on Constants, reads the saved selection back into
 * selectedUser, and switches the screen from add mode to edit mode. The toolbar save action starts
 * UpdateDataAsyncTask, which marks the relationship trusted and writes the selection. The remove
 * button starts RemoveDataAsyncTask, which clears the trust flag and the last-connected
 * preferences. selectedUser and isForNewRecord are written on worker threads and read again on the
 * main thread in onPostExecute, and the Constants fields are shared with the rest of the app.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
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
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMCheckBox;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAddBlutdruckSettingFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Serves as the log tag and also as the key passed to activity.isCurrentFragment and
     * ToolbarBottomMenuControl, so every click handler and the remove task act only while this
     * fragment is the one on top.
     */
    public static final String TAG = "DeviceAddBlutdruckSettingFragment";
    public static final int FROM_PERSONAL_INFO = 0;
    /**
     * Selection codes used by the check boxes: 0 means nothing ticked, 1 and 2 are a single slot,
     * 3 is both. For glucose devices only 1 and 2 are used: updateSettingsForGL49 and
     * updateSettingsForGL50EVO map 1 to the mg/dL device id and 2 to the mmol/L one.
     */
    private static final int NO_USER = 0;
    private static final int USER1 = 1;
    private static final int USER2 = 2;
    private static final int ALL_USER = 3;
    /**
     * Name of the private preferences file that clearPreferences edits; only the SRBM1 remove path
     * uses it.
     */
    private static final String CONNECTION_PREF_NAME = "ConnectionPreferences";
    /**
     * These key strings are used in two ways: as keys in clearPreferences, and as the values
     * handed to the HMSharedPreferences last-connected setters when a device is removed.
     */
    private static final String LAST_CONNECTED_DEVICE_NAME = "LastConnectedDeviceNameBP";
    private static final String LAST_CONNECTED_DEVICE_MAC = "LastConnectedDeviceMacBP";
    private static final String LAST_CONNECTED_DEVICE_NAME_GLUCOSE = "LastConnectedDeviceNameGlucose";
    private static final String LAST_CONNECTED_DEVICE_MAC_GLUCOSE = "LastConnectedDeviceMacGlucose";
    private static final String LAST_CONNECTED_DEVICE_NAME_ECG = "LastConnectedDeviceNameECG";
    private static final String LAST_CONNECTED_DEVICE_MAC_ECG = "LastConnectedDeviceMacECG";
    private static final String LAST_CONNECTED_DEVICE_NAME_PULSE_OXI = "pref_last_connected_device_name_pulse_oxi";
    private static final String LAST_CONNECTED_DEVICE_MAC_PULSE_OXI = "pref_last_connected_device_mac_pulse_oxi";
    private final Logger log = LoggerFactory.getLogger(DeviceAddBlutdruckSettingFragment.class);
    /**
     * Created only on save or on BM93/BM96 removal. It stays null when BleApi.getInstance throws
     * because Bluetooth is disabled or not supported, and each use checks for null first.
     */
    private BleApi mBleApi = null;
    private HMButton btnAddInstrumentNext;
    /**
     * True for the add flow, where the button reads Next and pushes the next add-device screen.
     * False for the edit flow, where the button reads remove and the toolbar gets the Save label.
     * fetchData flips it to false when it finds a stored configuration.
     */
    private boolean isForNewRecord;
    /**
     * Label for the toolbar back entry. initVariables fills it with the category name only when
     * setBackToolbarValue has not already supplied a value.
     */
    private String backToolbarValue;
    /**
     * A long because fetchData also assigns stored uuid values to it. The UI methods understand
     * only the four selection codes, so any other stored value leaves both boxes unticked.
     */
    private long selectedUser;
    /**
     * Compared with localized category strings (blood glucose, blood pressure, ECG, pulse
     * oximeter) to pick every branch in this class. Most comparisons call equals on it, so it has
     * to be non-null.
     */
    private String selectedDeviceCategoryName;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private HMBaseViewBindingActivity activity;
    /**
     * The three task fields are kept only so onDestroyView can hand them to destroyAsync; any of
     * them may still be null then.
     */
    private FetchDataAsyncTask fetchDataAsyncTask;
    private SharedPreferences sharedPreferences;
    private HMSharedPreferences hmSharedPreferences;
    private HMCheckBox cbUnCheckedUser1, cbUnCheckedUser2;
    private HMTextView tvNFC, tvSelectUser, tvAddDeviceUser1, tvAddDeviceUser2;
    private HMImageView ivNFC;
    /**
     * Holds the most recent validation dialog so its neutral button can dismiss that same
     * instance.
     */
    private AlertDialog alertDialog;
    private DeviceDataHelper deviceDataHelper;
    private UpdateDataAsyncTask updateDataAsyncTask;
    private RemoveDataAsyncTask removeDataAsyncTask;


    /**
     * Sets the instance fields directly instead of through an arguments Bundle. New instances
     * start in add mode with no selection, and fetchData may later change both values.
     */
    public static DeviceAddBlutdruckSettingFragment getInstance(String deviceName, DeviceCategoryInstrument deviceCategoryInstrument) {
        DeviceAddBlutdruckSettingFragment deviceAddBlutdruckSettingFragment = new DeviceAddBlutdruckSettingFragment();
        deviceAddBlutdruckSettingFragment.selectedDeviceCategoryName = deviceName;
        deviceAddBlutdruckSettingFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        deviceAddBlutdruckSettingFragment.selectedUser = NO_USER;
        deviceAddBlutdruckSettingFragment.isForNewRecord = true;
        return deviceAddBlutdruckSettingFragment;
    }

    /**
     * Builds through the one-argument factory and then overwrites only isForNewRecord. Passing
     * false opens the screen in edit mode (remove button, Save label) even before fetchData has
     * run.
     */
    public static DeviceAddBlutdruckSettingFragment getInstance(boolean fromPersonalInfo, String deviceName, DeviceCategoryInstrument deviceCategoryInstrument) {
        DeviceAddBlutdruckSettingFragment f = getInstance(deviceName, deviceCategoryInstrument);
        f.isForNewRecord = fromPersonalInfo;
        return f;
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view to
     * the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_add_device_instrument, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class's view setup runs only when isMemberAlive accepts
        // deviceCategoryInstrument. Otherwise super.onViewCreated is skipped for this view.
        if (isMemberAlive(TAG, deviceCategoryInstrument)) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void initViews(View rootView) {
        cbUnCheckedUser1 = rootView.findViewById(R.id.checkUnCheckedUser1);
        cbUnCheckedUser2 = rootView.findViewById(R.id.checkUnCheckedUser2);
        tvNFC = rootView.findViewById(R.id.tvNFC);
        ivNFC = rootView.findViewById(R.id.ivNFC);
        btnAddInstrumentNext = rootView.findViewById(R.id.btnAddInstrumentNext);
        tvSelectUser = rootView.findViewById(R.id.tvSelectUser);
        tvAddDeviceUser1 = rootView.findViewById(R.id.tvAddDeviceUser1);
        tvAddDeviceUser2 = rootView.findViewById(R.id.tvAddDeviceUser2);
    }

    @Override
    public void initVariables() {
        // The host activity must be an HMBaseViewBindingActivity; any other host fails this cast.
        // The same reference is used later for toolbar views, navigation and database helpers.
        activity = (HMBaseViewBindingActivity) getActivity();
        activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
        // Keeps a label that was set earlier through setBackToolbarValue and falls back to the
        // category name only when none was set.
        if (TextUtils.isEmpty(backToolbarValue))
            backToolbarValue = selectedDeviceCategoryName;

        hmSharedPreferences = new HMSharedPreferences(activity);
        // Opens the private ConnectionPreferences file. clearPreferences relies on this being
        // non-null and does nothing otherwise.
        sharedPreferences = activity.getSharedPreferences(CONNECTION_PREF_NAME, Context.MODE_PRIVATE);
        deviceDataHelper = new DeviceDataHelper(activity);
    }

    @Override
    public void postInitViews() {
        // The instruction text comes from the instrument model, so each device category can show
        // its own selection prompt.
        tvSelectUser.setText(deviceCategoryInstrument.getLblUsersSelectionValidation());
        setToolBar();
        defaultData();
    }

    private void setToolBar() {
        // The button text follows the mode. This is why setToolBar is called again after
        // fetchData: it may have switched an add-mode screen to edit mode.
        btnAddInstrumentNext.setText(isForNewRecord ? getResources().getString(R.string.Common_btn_Next) : getResources().getString(R.string.Settings_lbl_RemoveDevice));
        // The long list of boolean flags configures the shared activity toolbar. !isForNewRecord
        // is passed next to the Save label, so that toolbar option follows the mode in the same
        // way the button text does.
        activity.ToolbarBottomMenuControl(activity, TAG, deviceCategoryInstrument.getDevice().getDeviceName(), false, false, false, true, false, true, true, backToolbarValue, false, !isForNewRecord, getResources().getString(R.string.Common_btn_Save));
    }

    /**
     * Labels the two check boxes by category: units for blood glucose, user 1 and user 2 for blood
     * pressure and ECG. Other categories keep the layout's text. The call to setCheckUsers at the
     * end then ticks the boxes from selectedUser, so calling defaultData again after fetchData
     * shows the stored selection.
     */
    public void defaultData() {
        if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
            tvAddDeviceUser1.setText(getResources().getString(R.string.Common_lbl_UnitMgdL));
            tvAddDeviceUser2.setText(getResources().getString(R.string.Common_lbl_GlucoseUnitmmol));
        } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodPressure)) || getResources().getString(R.string.Common_lbl_ecg).equals(selectedDeviceCategoryName)) {
            tvAddDeviceUser1.setText(getResources().getString(R.string.AddDeviceBPSetting_lbl_User1));
            tvAddDeviceUser2.setText(getResources().getString(R.string.AddDeviceBPSetting_lbl_User2));
            // Only the BM75 model, within the blood pressure and ECG branch, shows the NFC hint
            // text and image; the hint stays hidden for every other model.
            if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM75")) {
                tvNFC.setVisibility(View.VISIBLE);
                ivNFC.setVisibility(View.VISIBLE);
            }
        }
        setCheckUsers();
    }

    // For blood glucose devices the two check boxes select the unit instead of a user.
    private void setSelectedUser() {
        // Converts the two boxes into one code. Both ticked gives ALL_USER (3), only the first
        // gives USER1 (1), only the second gives USER2 (2), and neither gives NO_USER (0). The
        // glucose click handlers always keep exactly one box ticked, so glucose never produces 3
        // here.
        selectedUser = (cbUnCheckedUser1.isChecked() && cbUnCheckedUser2.isChecked()) ? ALL_USER : cbUnCheckedUser1.isChecked() ? USER1 : cbUnCheckedUser2.isChecked() ? USER2 : NO_USER;
    }

    /**
     * Does the reverse of setSelectedUser. For glucose, only 1 or 2 ticks a box, so a stored 3
     * ticks nothing. For blood pressure and ECG, 3 ticks both boxes; for example, a stored uuid of
     * 3 read by fetchData shows both users selected. Other categories are left alone.
     */
    private void setCheckUsers() {
        if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
            cbUnCheckedUser1.setChecked(selectedUser == USER1);
            cbUnCheckedUser2.setChecked(selectedUser == USER2);
        } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodPressure)) || getResources().getString(R.string.Common_lbl_ecg).equals(selectedDeviceCategoryName)) {
            cbUnCheckedUser1.setChecked(selectedUser == ALL_USER || selectedUser == USER1);
            cbUnCheckedUser2.setChecked(selectedUser == ALL_USER || selectedUser == USER2);
        }
    }


    @Override
    public void addListeners() {
        // The back and right toolbar views belong to the activity, and this call makes this
        // fragment their single click listener. That is why onClick checks isCurrentFragment
        // before acting.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.tvToolbarRight.setOnClickListener(this);
        btnAddInstrumentNext.setOnClickListener(this);
        // Only glucose boxes get this listener, which turns them into a pick-one pair. Blood
        // pressure and ECG boxes toggle freely, so both users can be selected.
        if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
            cbUnCheckedUser1.setOnClickListener(this);
            cbUnCheckedUser2.setOnClickListener(this);
        }

    }

    @Override
    public void loadData() {
        try {
            // Runs on THREAD_POOL_EXECUTOR, so the fetch runs in parallel rather than waiting
            // behind other AsyncTasks on the serial default executor. The catch covers only
            // failures to start the task; an exception inside doInBackground is not caught here.
            fetchDataAsyncTask = new FetchDataAsyncTask();
            fetchDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            App.error(TAG, "Load Data --> FetchDataAsyncTask", e);
            log.error(TAG + "Load Data --> FetchDataAsyncTask", e);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the global connection target that fetchData sets for SR-BM788, so it does not
        // outlive this screen. The pending tasks are then handed to destroyAsync before the base
        // teardown.
        BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION = "";
        destroyAsync(fetchDataAsyncTask, updateDataAsyncTask, removeDataAsyncTask);
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // All toolbar and button clicks come through here. The toolbar cases act only when this
        // fragment is current, because other fragments share those activity views.
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG)) {
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
                break;
            case R.id.tvToolbarRight:
                if (activity.isCurrentFragment(TAG)) {
                    // Saving requires at least one ticked box. The selection is captured into
                    // selectedUser before the background task reads it.
                    if (isUserSelectionValid()) {
                        setSelectedUser();
                        try {
                            // If BleApi cannot be created, the error is only logged and scanning
                            // is skipped. The settings update below still runs, so the stored
                            // configuration changes even when Bluetooth is off.
                            mBleApi = BleApi.getInstance(activity);
                            // Passes transfer mode 0 to the BLE layer before scanning starts.
                            mBleApi.setScaleDataTransferMode(0);
                        } catch (BleNotEnableException | BleNotSupportedException exception) {
                            App.error("initVariables:BleNotEnable, BleNotSupported", exception);
                            log.error(TAG + "_InitVariables:BleNotEnable, BleNotSupported", exception);
                        }
                        if (mBleApi != null) {
                            mBleApi.startScanning();
                        }
                        // Persistence and navigation happen off the main thread in
                        // UpdateDataAsyncTask, which then opens the measurement overview for the
                        // category.
                        updateDataAsyncTask = new UpdateDataAsyncTask();
                        updateDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case R.id.btnAddInstrumentNext:
                // In edit mode the button always removes without validation. In add mode it first
                // requires a ticked box, then passes the selection code and mode to the next
                // add-device fragment.
                if (!isForNewRecord || (isForNewRecord && isUserSelectionValid())) {
                    if (isForNewRecord) {
                        setSelectedUser();
                        activity.pushFrg(activity, DeviceAddBlutdruckFragment.getInstance(selectedUser, selectedDeviceCategoryName, isForNewRecord, deviceCategoryInstrument.getDevice()), null, true);
                    } else {
                        removeDataAsyncTask = new RemoveDataAsyncTask();
                        removeDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            // Forces the clicked box ticked and the other cleared, so the glucose unit boxes work
            // like radio buttons and exactly one unit stays chosen. Tapping an already ticked box
            // leaves it ticked.
            case R.id.checkUnCheckedUser1:
                cbUnCheckedUser1.setChecked(true);
                cbUnCheckedUser2.setChecked(false);
                break;
            case R.id.checkUnCheckedUser2:
                cbUnCheckedUser1.setChecked(false);
                cbUnCheckedUser2.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only when neither box is ticked, showing a message for glucose (choose a unit)
     * or for blood pressure and ECG (choose a user). For any other category it returns false
     * without a dialog, so the caller simply does nothing.
     */
    private boolean isUserSelectionValid() {
        if (!cbUnCheckedUser1.isChecked() && !cbUnCheckedUser2.isChecked()) {
            if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
                showErrorMessage(getResources().getString(R.string.AddDevice_BloodGlucoseValidation_SelectUnitMessage));
            } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodPressure)) || getResources().getString(R.string.Common_lbl_ecg).equals(selectedDeviceCategoryName)) {
                showErrorMessage(getResources().getString(R.string.AddDevice_BloodPressureValidation_SelectUserMessage));
            }
            return false;
        }
        return true;
    }

    /**
     * Runs on the FetchDataAsyncTask worker thread. It finds the relationship stored for
     * Constants.USER_ID and this device's id. When one exists and the activity is attached, it
     * chooses a branch by category and exact model name. Each blood pressure branch stores the
     * relationship and its client details in that model's Constants fields, copies the saved uuid
     * into selectedUser, and switches to edit mode. No relationship means the screen stays in add
     * mode with no selection.
     */
    private boolean fetchData() {
        DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceCategoryInstrument.getDevice().getDeviceId());
        if (deviceClientRelationship != null && activity != null) {
            if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodPressure))) {
                if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM85")) {
                    Constants.BM85DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
                    // The uuid holds the selection code that the matching updateSettings method
                    // saved earlier with setUuid(selectedUser). Reading it back here restores the
                    // same boxes: saved 2 ticks only user 2.
                    selectedUser = Constants.currentBm85User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM77")) {
                    Constants.Bm77DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBm77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.Bm77DeviceConfiguration.getId());
                    selectedUser = Constants.currentBm77User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM57")) {
                    Constants.BM57DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBm57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM57DeviceConfiguration.getId());
                    selectedUser = Constants.currentBm57User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC57")) {
                    Constants.BC57DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
                    selectedUser = Constants.currentBc57User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM54")) {
                    Constants.BM54DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBM54User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM54DeviceConfiguration.getId());
                    selectedUser = Constants.currentBM54User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("SR-BM788")) {
                    // Besides filling its Constants fields, SR-BM788 sets the global BLE
                    // connection target. onDestroyView resets that value to the empty string.
                    BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION = "SR-BM788";
                    Constants.SRBM788DeviceConfiguration = deviceClientRelationship;
                    Constants.currentSRBM788User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBM788DeviceConfiguration.getId());
                    selectedUser = Constants.currentSRBM788User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC85") || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_Device_BC85))) {
                    // BC85 is recognized either by its literal name or by the localized
                    // Settings_Device_BC85 string. The update and remove tasks repeat the same
                    // two-way match.
                    Constants.BC85DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBc85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC85DeviceConfiguration.getId());
                    selectedUser = Constants.currentBc85User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM75")) {
                    Constants.BM75DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
                    selectedUser = Constants.currentBm75User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("SRBM1")) {
                    Constants.SRBM1DeviceConfiguration = deviceClientRelationship;
                    Constants.currentSRBM1User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBM1DeviceConfiguration.getId());
                    selectedUser = Constants.currentSRBM1User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC54")) {
                    Constants.BC54DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBc54User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC54DeviceConfiguration.getId());
                    selectedUser = Constants.currentBc54User.getUuid();
                    isForNewRecord = false;
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM81")) {
                    Constants.BM81DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBm81User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM81DeviceConfiguration.getId());
                    selectedUser = Constants.currentBm81User.getUuid();
                    isForNewRecord = false;

                } else {
                    // A blood pressure device with none of the listed names is handed to the ECG
                    // check, so a BM93 or BM96 filed under blood pressure still opens in edit
                    // mode. Any other name stays in add mode.
                    isECGAdded(deviceClientRelationship);
                }
            } else if (selectedDeviceCategoryName.equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
                // Glucose branches do not use the relationship just fetched. They look at the
                // static GL50 or GL49 configuration and switch to edit mode only when it exists
                // and is trusted. Its device id selects the unit: the mg/dL id gives USER1, the
                // mmol/L id gives USER2, and any other id leaves selectedUser unchanged but still
                // enters edit mode.
                if (deviceCategoryInstrument.getDevice().getDeviceName().equals("GL50 evo")) {
                    if (Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.isTrusted()) {
                        if (Constants.GL50DeviceConfiguration.getDeviceId() == Enumeration.Device.GL50EVO_MGDL.getValue()) {
                            selectedUser = USER1;
                        } else if (Constants.GL50DeviceConfiguration.getDeviceId() == Enumeration.Device.GL50EVO_MMOL.getValue()) {
                            selectedUser = USER2;
                        }
                        isForNewRecord = false;
                    }
                } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("GL49")) {
                    if (Constants.GL49DeviceConfiguration != null && Constants.GL49DeviceConfiguration.isTrusted()) {
                        if (Constants.GL49DeviceConfiguration.getDeviceId() == Enumeration.Device.GL49_mg_dL.getValue()) {
                            selectedUser = USER1;
                        } else if (Constants.GL49DeviceConfiguration.getDeviceId() == Enumeration.Device.GL49_mmol_L.getValue()) {
                            selectedUser = USER2;
                        }
                        isForNewRecord = false;
                    }
                }
            } else if (getResources().getString(R.string.Common_lbl_ecg).equals(selectedDeviceCategoryName)) {
                // ECG devices go through isECGAdded. For names other than BM93 and BM96 nothing
                // changes, and the screen stays in add mode.
                isECGAdded(deviceClientRelationship);
            }
        }
        return isForNewRecord;
    }

    /**
     * Fills the BM93 or BM96 Constants fields, restores the saved uuid and enters edit mode. It
     * returns true only for those two names; any other name is left untouched and returns false.
     */
    private boolean isECGAdded(DeviceClientRelationship deviceClientRelationship) {
        if ("BM93".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
            Constants.BM93DeviceConfiguration = deviceClientRelationship;
            Constants.currentBM93User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM93DeviceConfiguration.getId());
            selectedUser = Constants.currentBM93User.getUuid();
            isForNewRecord = false;
            return true;
        } else if ("BM96".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
            Constants.BM96DeviceConfiguration = deviceClientRelationship;
            Constants.currentBM96User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM96DeviceConfiguration.getId());
            selectedUser = Constants.currentBM96User.getUuid();
            isForNewRecord = false;
            return true;
        }
        return false;
    }

    /**
     * Runs on the update task's worker thread and depends on fetchData having filled this model's
     * Constants fields. The guard acts only on a details row with a positive id. The relationship
     * is saved as trusted first, then the details row is saved with the new selection code. The
     * isGotoBloodPressure flag it sets is shared through Constants.
     */
    private void updateSettingsForBM75() {
        if (Constants.currentBm75User.getId() > 0) {
            Constants.BM75DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM75DeviceConfiguration);
            Constants.currentBm75User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm75User);
            Constants.isGotoBloodPressure = true;
            App.debug(TAG, "BM75 : Update Settings : SelectedUser : " + selectedUser);
            log.debug(TAG + " BM75 : Update Settings : SelectedUser : " + selectedUser);
        }
    }

    /**
     * Acts only on a stored, trusted BM75 configuration. It untrusts and saves the relationship,
     * resets the saved selection to 0, resets the blood pressure last-connected preferences, and
     * clears the blood pressure and NFC-added flags directly. Unlike most other remove methods, it
     * does not call Utilities.checkAddedBluetoothDevices.
     */
    private void removeDeviceBM75() {
        if (Constants.BM75DeviceConfiguration != null && Constants.BM75DeviceConfiguration.getId() > 0 && Constants.BM75DeviceConfiguration.isTrusted()) {
            Constants.BM75DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM75DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBm75User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm75User);

            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            App.debug(TAG, "BM75 : Remove");
            log.debug(TAG + " BM75 : Remove");
            Constants.isNfcDevicesAdded = false;
        }
    }

    /**
     * Same pattern as the other user-based devices, except that the relationship id is set on the
     * details object before updateDeviceClientDetails, so the saved row carries it.
     */
    private void updateSettingsForSRBM1() {
        if (Constants.currentSRBM1User.getId() > 0) {
            Constants.SRBM1DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SRBM1DeviceConfiguration);
            Constants.currentSRBM1User.setUuid(selectedUser);
            Constants.currentSRBM1User.setDeviceClientRelationshipId(Constants.SRBM1DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBM1User);
            App.debug("SRBM1 : Update Settings : SelectedUser : " + selectedUser);
            log.debug(TAG + " SRBM1 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * Works in two directions. A trusted SRBM1 is removed: untrusted, selection reset to 0,
     * ConnectionPreferences keys cleared and the Bluetooth device check re-run. An untrusted one
     * with a non-zero selection is trusted again instead. For example, a stored uuid of 2 that
     * fetchData copied into selectedUser re-adds the device for user 2 and sets
     * isBluetoothDevicesAdded.
     */
    private void removeDeviceSRBM1() {
        if (Constants.SRBM1DeviceConfiguration != null && Constants.SRBM1DeviceConfiguration != null && Constants.SRBM1DeviceConfiguration.getId() > 0 && Constants.SRBM1DeviceConfiguration.isTrusted()) {
            Constants.SRBM1DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SRBM1DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentSRBM1User.setUuid(selectedUser);
            Constants.currentSRBM1User.setDeviceClientRelationshipId(Constants.SRBM1DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBM1User);
            clearPreferences();
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            App.debug(TAG, "SRBM1 : Remove");
            log.debug(TAG + " SRBM1 : Remove");
        } else if (Constants.SRBM1DeviceConfiguration != null && Constants.SRBM1DeviceConfiguration != null && Constants.SRBM1DeviceConfiguration.getId() > 0 && !Constants.SRBM1DeviceConfiguration.isTrusted() && selectedUser != NO_USER) {
            Constants.SRBM1DeviceConfiguration.setTrusted(true);
            Constants.currentSRBM1User.setUuid(selectedUser);
            Constants.currentSRBM1User.setDeviceClientRelationshipId(Constants.SRBM1DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientRelationship(Constants.SRBM1DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBM1User);
            Constants.isGotoBloodPressure = true;
            App.debug(TAG, "SRBM1 : Added : SelectedUser : " + selectedUser);
            log.debug(TAG + " SRBM1 : Added : SelectedUser : " + selectedUser);
            Constants.isBluetoothDevicesAdded = true;
        }
    }


    /**
     * Trusts the BC54 relationship and stores the selection code for a details row with a positive
     * id, then sets isGotoBloodPressure so the rest of the app sees the category as set up.
     */
    private void updateSettingsForBC54() {
        if (Constants.currentBc54User.getId() > 0) {
            Constants.BC54DeviceConfiguration.setTrusted(true);
            Constants.currentBc54User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC54DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc54User);
            Constants.currentBc54User.setDeviceClientRelationshipId(Constants.BC54DeviceConfiguration.getId());
            Constants.isGotoBloodPressure = true;
            App.debug(TAG, "BC54 : Update Settings : SelectedUser : " + selectedUser);
            log.debug(TAG + " BC54 : Update Settings : SelectedUser : " + selectedUser);
        }
    }


    /**
     * Unlike BM75 and SRBM1, there is no isTrusted check, so this runs for any stored BC54
     * configuration with a positive id, even one already untrusted. It resets the selection to 0
     * and the blood pressure last-connected preferences, then re-runs the Bluetooth device check.
     */
    private void removeDeviceBC54() {
        if (Constants.BC54DeviceConfiguration != null && Constants.BC54DeviceConfiguration.getId() > 0) {
            Constants.BC54DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC54DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBc54User.setUuid(selectedUser);
            Constants.currentBc54User.setDeviceClientRelationshipId(Constants.BC54DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc54User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            App.debug(TAG, "BC54 : Remove");
            log.debug(TAG + " BC54 : Remove");
        }
    }

    /**
     * Same update sequence for BM81: trust the relationship, write the selection code into the
     * details row, and raise the blood pressure flag, all only when the details id is positive.
     */
    private void updateSettingsForBM81() {
        if (Constants.currentBm81User.getId() > 0) {
            Constants.BM81DeviceConfiguration.setTrusted(true);
            Constants.currentBm81User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM81DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm81User);
            Constants.currentBm81User.setDeviceClientRelationshipId(Constants.BM81DeviceConfiguration.getId());
            Constants.isGotoBloodPressure = true;
            App.debug(TAG, "BM81 : Update Settings : SelectedUser : " + selectedUser);
            log.debug(TAG + " BM81 : Update Settings : SelectedUser : " + selectedUser);
        }
    }

    /**
     * Removes any stored BM81 configuration with a positive id, whether or not it is trusted:
     * untrust, reset the selection, reset the blood pressure preferences, then recount added
     * Bluetooth devices.
     */
    private void removeDeviceBM81() {
        if (Constants.BM81DeviceConfiguration != null && Constants.BM81DeviceConfiguration.getId() > 0) {
            Constants.BM81DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM81DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBm81User.setUuid(selectedUser);
            Constants.currentBm81User.setDeviceClientRelationshipId(Constants.BM81DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm81User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            App.debug(TAG, "BM81 : Remove");
            log.debug(TAG + " BM81 : Remove");
        }
    }

    /**
     * Glucose meters have no per-user details row; the unit is stored by changing the
     * relationship's device id. USER1 writes the mg/dL id and USER2 the mmol/L id. Any other code
     * keeps the existing id but still marks the relationship trusted and sets isGotoGlucose.
     */
    private void updateSettingsForGL49() {
        if (Constants.GL49DeviceConfiguration != null && Constants.GL49DeviceConfiguration.getId() > 0) {
            if (selectedUser == USER1) {
                Constants.GL49DeviceConfiguration.setDeviceId(Enumeration.Device.GL49_mg_dL.getValue());
            } else if (selectedUser == USER2) {
                Constants.GL49DeviceConfiguration.setDeviceId(Enumeration.Device.GL49_mmol_L.getValue());
            }
            Constants.GL49DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.GL49DeviceConfiguration);
            App.debug(TAG, "GL49 : Update Settings : SelectedUnit : " + selectedUser);
            log.debug(TAG + " GL49 : Update Settings : SelectedUnit : " + selectedUser);
            Constants.isGotoGlucose = true;
        }
    }

    /**
     * Besides the common trust-and-store steps, BM85 also sets the blood pressure device flag
     * through setLastConnectedDeviceForBPDevice(true). BM77 and BM57 do the same.
     */
    private void updateSettingsForBM85() {
        if (Constants.currentBm85User.getId() > 0) {
            Constants.BM85DeviceConfiguration.setTrusted(true);
            Constants.currentBm85User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM85DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm85User);
            Constants.currentBm85User.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());
            hmSharedPreferences.setLastConnectedDeviceForBPDevice(true);
            App.debug("BM85 : Update Settings : SelectedUser : " + selectedUser);
            log.debug(TAG + "BM85 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * Same sequence as BM85 for BM77, including the blood pressure device preference flag.
     */
    private void updateSettingsForBM77() {
        if (Constants.currentBm77User.getId() > 0) {
            Constants.Bm77DeviceConfiguration.setTrusted(true);
            Constants.currentBm77User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.Bm77DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm77User);
            Constants.currentBm77User.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration.getId());
            hmSharedPreferences.setLastConnectedDeviceForBPDevice(true);
            log.debug(TAG + " BM77 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM77 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * Same sequence as BM85 for BM57, including the blood pressure device preference flag.
     */
    private void updateSettingsForBM57() {
        if (Constants.currentBm57User.getId() > 0) {
            Constants.BM57DeviceConfiguration.setTrusted(true);
            Constants.currentBm57User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM57DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm57User);
            Constants.currentBm57User.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
            hmSharedPreferences.setLastConnectedDeviceForBPDevice(true);
            log.debug(TAG + " BM57 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM57 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * BC57 follows the common trust-and-store sequence but does not touch the blood pressure
     * device preference flag.
     */
    private void updateSettingsForBC57() {
        if (Constants.currentBc57User.getId() > 0) {
            Constants.BC57DeviceConfiguration.setTrusted(true);
            Constants.currentBc57User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);
            Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
            log.debug(TAG + " BC57 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "BC57 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * BM54 follows the common sequence without the preference flag; its details field is named
     * currentBM54User.
     */
    private void updateSettingsForBM54() {
        if (Constants.currentBM54User.getId() > 0) {
            Constants.BM54DeviceConfiguration.setTrusted(true);
            Constants.currentBM54User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM54DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM54User);
            Constants.currentBM54User.setDeviceClientRelationshipId(Constants.BM54DeviceConfiguration.getId());
            log.debug(TAG + " BM54 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM54 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * SR-BM788 follows the common sequence without the preference flag; fetchData has already set
     * the global connection target for this model.
     */
    private void updateSettingsForSRBM788() {
        if (Constants.currentSRBM788User.getId() > 0) {
            Constants.SRBM788DeviceConfiguration.setTrusted(true);
            Constants.currentSRBM788User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SRBM788DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBM788User);
            Constants.currentSRBM788User.setDeviceClientRelationshipId(Constants.SRBM788DeviceConfiguration.getId());
            log.debug(TAG + " SR-BM788 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "SR-BM788 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * BC85 follows the common sequence. The update task reaches it either by the literal name or
     * by the localized name.
     */
    private void updateSettingsForBC85() {
        if (Constants.currentBc85User.getId() > 0) {
            Constants.BC85DeviceConfiguration.setTrusted(true);
            Constants.currentBc85User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC85DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc85User);
            Constants.currentBc85User.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());
            log.debug(TAG + " BC85 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "BC85 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;
        }
    }

    /**
     * Same unit mapping as GL49, using the GL50 evo device ids: USER1 writes the mg/dL id and
     * USER2 the mmol/L id; other codes keep the id and still mark the relationship trusted.
     */
    private void updateSettingsForGL50EVO() {
        if (Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.getId() > 0) {
            if (selectedUser == USER1) {
                Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MGDL.getValue());
            } else if (selectedUser == USER2) {
                Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue());
            }
            Constants.GL50DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.GL50DeviceConfiguration);
            App.debug(TAG, "GL50 : Update Settings : SelectedUnit : " + selectedUser);
            log.debug(TAG + " GL50 : Update Settings : SelectedUnit : " + selectedUser);
            Constants.isGotoGlucose = true;
        }
    }

    /**
     * Writes 0L straight into the stored uuid and, unlike the other remove methods, leaves
     * selectedUser as it is. It recounts Bluetooth devices before resetting the blood pressure
     * last-connected preferences.
     */
    private void removeDeviceBM85() {
        if (Constants.BM85DeviceConfiguration != null && Constants.BM85DeviceConfiguration.getId() > 0) {
            Constants.BM85DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM85DeviceConfiguration);
            Constants.currentBm85User.setUuid(0L);
            Constants.currentBm85User.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm85User);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            App.debug(TAG, "BM85 : Remove");
            log.debug(TAG + " BM85 : Remove");
        }
    }


    /**
     * Removes any stored BM77 configuration with a positive id: untrust, reset the selection to 0,
     * reset the blood pressure preferences and clear isGotoBloodPressure.
     */
    private void removeDeviceBM77() {
        if (Constants.Bm77DeviceConfiguration != null && Constants.Bm77DeviceConfiguration.getId() > 0) {
            Constants.Bm77DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.Bm77DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBm77User.setUuid(selectedUser);
            Constants.currentBm77User.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm77User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " BM77 : Remove");
            App.debug(TAG, "BM77 : Remove");
        }
    }

    /**
     * Same removal sequence for BM57, with no trusted check, followed by the Bluetooth device
     * recount.
     */
    private void removeDeviceBM57() {
        if (Constants.BM57DeviceConfiguration != null && Constants.BM57DeviceConfiguration.getId() > 0) {
            Constants.BM57DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM57DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBm57User.setUuid(selectedUser);
            Constants.currentBm57User.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm57User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " BM57 : Remove");
            App.debug(TAG, "BM57 : Remove");
        }
    }

    /**
     * Same removal sequence for BC57, with no trusted check, followed by the Bluetooth device
     * recount.
     */
    private void removeDeviceBC57() {
        if (Constants.BC57DeviceConfiguration != null && Constants.BC57DeviceConfiguration.getId() > 0) {
            Constants.BC57DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBc57User.setUuid(selectedUser);
            Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " BC57 : Remove");
            App.debug(TAG, "BC57 : Remove");
        }
    }

    /**
     * Same removal sequence for BM54, with no trusted check, followed by the Bluetooth device
     * recount.
     */
    private void removeDeviceBM54() {
        if (Constants.BM54DeviceConfiguration != null && Constants.BM54DeviceConfiguration.getId() > 0) {
            Constants.BM54DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM54DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBM54User.setUuid(selectedUser);
            Constants.currentBM54User.setDeviceClientRelationshipId(Constants.BM54DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM54User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " BM54 : Remove");
            App.debug(TAG, "BM54 : Remove");
        }
    }

    /**
     * Same removal sequence for SR-BM788. The global connection target it uses is cleared
     * separately in onDestroyView.
     */
    private void removeDeviceSRBM788() {
        if (Constants.SRBM788DeviceConfiguration != null && Constants.SRBM788DeviceConfiguration.getId() > 0) {
            Constants.SRBM788DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SRBM788DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentSRBM788User.setUuid(selectedUser);
            Constants.currentSRBM788User.setDeviceClientRelationshipId(Constants.SRBM788DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBM788User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " SR-BM788 : Remove");
            App.debug(TAG, "SR-BM788 : Remove");
        }
    }

    /**
     * Same removal sequence for BC85, reached by either the literal or the localized device name.
     */
    private void removeDeviceBC85() {
        if (Constants.BC85DeviceConfiguration != null && Constants.BC85DeviceConfiguration.getId() > 0) {
            Constants.BC85DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC85DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBc85User.setUuid(selectedUser);
            Constants.currentBc85User.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc85User);
            hmSharedPreferences.setLastConnectedDeviceForBP(LAST_CONNECTED_DEVICE_NAME);
            hmSharedPreferences.setLastConnectedDeviceForBPMac(LAST_CONNECTED_DEVICE_MAC);
            Constants.isGotoBloodPressure = false;
            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " BC85 : Remove");
            App.debug(TAG, "BC85 : Remove");
        }
    }

    /**
     * Acts only on a trusted GL50 configuration. No details row is involved, so only the
     * relationship is untrusted; the glucose last-connected preferences are reset and both the
     * Bluetooth and the NFC device checks are re-run.
     */
    private void removeDeviceGL50EVO() {
        if (Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.getId() > 0 && Constants.GL50DeviceConfiguration.isTrusted()) {
            Constants.GL50DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.GL50DeviceConfiguration);
            hmSharedPreferences.setLastConnectedDeviceForBG(LAST_CONNECTED_DEVICE_NAME_GLUCOSE);
            hmSharedPreferences.setLastConnectedDeviceForBG_Mac(LAST_CONNECTED_DEVICE_MAC_GLUCOSE);
            selectedUser = NO_USER;
            Constants.isGotoGlucose = false;
            Utilities.checkAddedBluetoothDevices();
            Utilities.checkAddedNfcDevices();
            log.debug(TAG + " GL50 : Remove");
            App.debug(TAG, "GL50 : Remove");
        }
    }

    /**
     * Same as the GL50 removal: untrust, reset the glucose preferences, clear isGotoGlucose, then
     * re-run both the Bluetooth and NFC checks.
     */
    private void removeDeviceGL49() {
        if (Constants.GL49DeviceConfiguration != null && Constants.GL49DeviceConfiguration.getId() > 0 && Constants.GL49DeviceConfiguration.isTrusted()) {
            Constants.GL49DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.GL49DeviceConfiguration);
            hmSharedPreferences.setLastConnectedDeviceForBG(LAST_CONNECTED_DEVICE_NAME_GLUCOSE);
            hmSharedPreferences.setLastConnectedDeviceForBG_Mac(LAST_CONNECTED_DEVICE_MAC_GLUCOSE);
            selectedUser = NO_USER;
            Constants.isGotoGlucose = false;
            Utilities.checkAddedBluetoothDevices();
            Utilities.checkAddedNfcDevices();
            log.debug(TAG + " removeDeviceGL49 : GL49 : Remove");
            App.debug(TAG, " removeDeviceGL49 : GL49 : Remove");
        }
    }

    /**
     * The pulse oximeter is both untrusted and flagged deleted in the stored relationship. The
     * static configuration is then set to null, so later checks of
     * Constants.PO60DeviceConfiguration find no device.
     */
    private void removeDevicePO60() {
        if (Constants.PO60DeviceConfiguration != null && Constants.PO60DeviceConfiguration.isTrusted()) {
            log.debug(TAG + " RemoveDevice Clicked", "RemoveDevice Clicked");
            App.error(TAG, "RemoveDevice Clicked:RemoveDevice Clicked");
            Constants.PO60DeviceConfiguration.setTrusted(false);
            Constants.PO60DeviceConfiguration.setIsDeleted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.PO60DeviceConfiguration);

            hmSharedPreferences.setLastConnectedDeviceForPulseOxi(LAST_CONNECTED_DEVICE_NAME_PULSE_OXI);
            hmSharedPreferences.setLastConnectedForPulseOxiDeviceMac(LAST_CONNECTED_DEVICE_MAC_PULSE_OXI);
            Constants.isGotoPulseOxi = false;
            Utilities.checkAddedBluetoothDevices();
            Constants.PO60DeviceConfiguration = null;
        }
    }

    /**
     * Writing null for a key through SharedPreferences.Editor removes that key. commit writes
     * synchronously, which is acceptable here because the caller runs on the remove task's worker
     * thread.
     */
    private void clearPreferences() {
        if (this.sharedPreferences != null) {
            SharedPreferences.Editor edit = this.sharedPreferences.edit();
            edit.putString(LAST_CONNECTED_DEVICE_NAME, null);
            edit.putString(LAST_CONNECTED_DEVICE_MAC, null);
            edit.commit();
        }
    }

    /**
     * ECG devices use the same trust-and-store sequence but raise isGotoECG instead of the blood
     * pressure flag.
     */
    private void updateSettingsForBM93() {
        if (Constants.currentBM93User.getId() > 0) {
            Constants.BM93DeviceConfiguration.setTrusted(true);
            Constants.currentBM93User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM93DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM93User);
            Constants.currentBM93User.setDeviceClientRelationshipId(Constants.BM93DeviceConfiguration.getId());
            log.debug(TAG + " BM93 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM93 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoECG = true;
        }
    }

    /**
     * Besides the common removal steps with the ECG preference keys, this removal disconnects the
     * device through BleApi. It creates the BleApi instance here if the save path never did. If
     * Bluetooth is unavailable the disconnect is skipped, while the database and preference
     * changes still apply.
     */
    private void removeDeviceBM93() {
        if (Constants.BM93DeviceConfiguration != null && Constants.BM93DeviceConfiguration.getId() > 0) {
            Constants.BM93DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM93DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBM93User.setUuid(selectedUser);
            Constants.currentBM93User.setDeviceClientRelationshipId(Constants.BM93DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM93User);
            hmSharedPreferences.setLastConnectedDeviceForECG(LAST_CONNECTED_DEVICE_NAME_ECG);
            hmSharedPreferences.setLastConnectedDeviceForECGMac(LAST_CONNECTED_DEVICE_MAC_ECG);
            Constants.isGotoECG = false;

            if (mBleApi == null) {
                try {
                    mBleApi = BleApi.getInstance(activity);
                } catch (BleNotEnableException | BleNotSupportedException exception) {
                    App.error("initVariables:BleNotEnable, BleNotSupported", exception);
                    log.error(TAG + "_InitVariables:BleNotEnable, BleNotSupported", exception);
                }
            }
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ECGLog, TAG, " remove BM93 device call", false);
            if (mBleApi != null) {
                mBleApi.disconnectDeviceOnly();
            }

            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " BM93 : Remove");
            App.debug(TAG, "BM93 : Remove");
        }
    }

    /**
     * Same ECG update sequence for BM96, setting isGotoECG after the relationship and details row
     * are saved.
     */
    private void updateSettingsForBM96() {
        if (Constants.currentBM96User.getId() > 0) {
            Constants.BM96DeviceConfiguration.setTrusted(true);
            Constants.currentBM96User.setUuid(selectedUser);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM96DeviceConfiguration);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM96User);
            Constants.currentBM96User.setDeviceClientRelationshipId(Constants.BM96DeviceConfiguration.getId());
            log.debug(TAG + " BM96 : Update Settings : SelectedUser : " + selectedUser);
            App.debug(TAG, "BM96 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoECG = true;
        }
    }

    /**
     * Mirrors the BM93 removal: untrust, reset the selection, reset the ECG preferences, write an
     * ECG log entry, then disconnect through BleApi when it can be created.
     */
    private void removeDeviceBM96() {
        if (Constants.BM96DeviceConfiguration != null && Constants.BM96DeviceConfiguration.getId() > 0) {
            Constants.BM96DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BM96DeviceConfiguration);
            selectedUser = NO_USER;
            Constants.currentBM96User.setUuid(selectedUser);
            Constants.currentBM96User.setDeviceClientRelationshipId(Constants.BM96DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBM96User);
            hmSharedPreferences.setLastConnectedDeviceForECG(LAST_CONNECTED_DEVICE_NAME_ECG);
            hmSharedPreferences.setLastConnectedDeviceForECGMac(LAST_CONNECTED_DEVICE_MAC_ECG);
            Constants.isGotoECG = false;

            if (mBleApi == null) {
                try {
                    mBleApi = BleApi.getInstance(activity);
                } catch (BleNotEnableException | BleNotSupportedException exception) {
                    App.error("initVariables:BleNotEnable, BleNotSupported", exception);
                    log.error(TAG + "_InitVariables:BleNotEnable, BleNotSupported", exception);
                }
            }
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ECGLog, TAG, " remove BM96 device call", false);
            if (mBleApi != null) {
                mBleApi.disconnectDeviceOnly();
            }

            Utilities.checkAddedBluetoothDevices();
            log.debug(TAG + " BM96 : Remove");
            App.debug(TAG, "BM96 : Remove");
        }
    }

    /**
     * Inside the dashboard, it opens the overview for the category right after the cockpit.
     * Anywhere else, it starts the dashboard with an "openMeasurement" extra naming the cockpit
     * class. Category names are compared case-insensitively, and every category not matched,
     * including ECG, falls through to the ECG overview.
     */
    private void showNextScreen() {
        if (activity instanceof DashboardActivity) {
            Bundle bundle = new Bundle();
            if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodPressure))) {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewBloodPressureMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewBloodPressureGraphFragment.getInstance(), OverviewBloodPressureDataFragment.getInstance()), OverviewBloodPressureMeasurementFragment.TAG, bundle);
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewBloodGlucoseMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewBloodGlucoseGraphFragment.getInstance(), OverviewBloodGlucoseDataFragment.getInstance()), OverviewBloodGlucoseMeasurementFragment.TAG, bundle);
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewPulsoxiMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewPulsoxiGraphFragment.getInstance(), OverviewPulseOxiDataFragment.getInstance()), OverviewPulsoxiMeasurementFragment.TAG, bundle);
            } else {
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewECGMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewECGDataFragment.getInstance()), OverviewECGMeasurementFragment.TAG, bundle);
            }
        } else {
            Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
            if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodPressure))) {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit());
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit());
            } else if (selectedDeviceCategoryName.equalsIgnoreCase(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit());
            } else {
                intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ECGClass.getDeviceClassNameForCockpit());
            }
            activity.startActivityWithAnimation(intent);
        }
    }


    /**
     * Builds a titled alert with a single OK button. The dialog is kept in alertDialog so the
     * button's handler can pass that same instance to the base dismiss helper.
     */
    private void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        builder.setMessage(message);
        builder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss(TAG, alertDialog);
                    }
                });
        alertDialog = builder.create();
        show(TAG, alertDialog);
    }

    /**
     * Takes effect only if called before initVariables runs; after that the value is read again
     * each time setToolBar runs.
     */
    public void setBackToolbarValue(String backToolbarValue) {
        this.backToolbarValue = backToolbarValue;
    }

    /**
     * fetchData changes selectedUser and isForNewRecord on a worker thread. onPostExecute then
     * reapplies the toolbar and check boxes on the main thread, so the screen first drawn in add
     * mode switches to the stored edit state.
     */
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            fetchData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setToolBar();
            Constants.IS_NEW_TASK = true;
            defaultData();
        }

    }

    /**
     * Chooses the update method by exact model name. An unmatched name changes nothing in the
     * background, but onPostExecute still navigates.
     */
    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM85")) {
                updateSettingsForBM85();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM77")) {
                updateSettingsForBM77();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM57")) {
                updateSettingsForBM57();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC57")) {
                updateSettingsForBC57();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM54")) {
                updateSettingsForBM54();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC85") || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_Device_BC85))) {
                updateSettingsForBC85();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("GL50 evo")) {
                updateSettingsForGL50EVO();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM75")) {
                updateSettingsForBM75();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("SRBM1")) {
                updateSettingsForSRBM1();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC54")) {
                updateSettingsForBC54();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM81")) {
                updateSettingsForBM81();
            } else if ("BM93".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
                updateSettingsForBM93();
            } else if ("BM96".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
                updateSettingsForBM96();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("SR-BM788")) {
                updateSettingsForSRBM788();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("GL49")) {
                updateSettingsForGL49();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showNextScreen();
            // Navigation runs first, then the cockpit category for the model group is refreshed.
            // BM93 and BM96 refresh both the ECG and blood pressure classes, and PO60 and FT95
            // refresh their own classes.
            if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM75")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BC85")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_Device_BC85))
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BC57")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BM57")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BM77")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BM85")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("SRBM1")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BM54")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BC54")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("SR-BM788")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("BM81")) {
                CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit());
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("GL50 evo")
                    || deviceCategoryInstrument.getDevice().getDeviceName().equals("GL49")) {
                CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit());
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("PO60")) {
                CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit());
            } else if ("FT95".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
                CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.TemperatureClass.getDeviceClassNameForCockpit());
            } else if ("BM93".equals(deviceCategoryInstrument.getDevice().getDeviceName()) || "BM96".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
                CockpitFragment.updateCockpitCategory(activity, log, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ECGClass.getDeviceClassNameForCockpit(), com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit());
            }
        }
    }

    /**
     * Chooses the remove method by exact model name and sets IS_NEW_TASK after any attempt,
     * including unmatched names. onPostExecute pops this screen only if it is still on top, so a
     * user who already left is not sent back twice.
     */
    private class RemoveDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM85")) {
                removeDeviceBM85();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM77")) {
                removeDeviceBM77();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM57")) {
                removeDeviceBM57();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC57")) {
                removeDeviceBC57();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM54")) {
                removeDeviceBM54();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC85") || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_Device_BC85))) {
                removeDeviceBC85();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("GL50 evo")) {
                removeDeviceGL50EVO();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("PO60")) {
                removeDevicePO60();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM75")) {
                removeDeviceBM75();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("SRBM1")) {
                removeDeviceSRBM1();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BC54")) {
                removeDeviceBC54();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("BM81")) {
                removeDeviceBM81();
            } else if ("BM93".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
                removeDeviceBM93();
            } else if ("BM96".equals(deviceCategoryInstrument.getDevice().getDeviceName())) {
                removeDeviceBM96();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("SR-BM788")) {
                removeDeviceSRBM788();
            } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("GL49")) {
                removeDeviceGL49();
            }
            Constants.IS_NEW_TASK = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }
}
