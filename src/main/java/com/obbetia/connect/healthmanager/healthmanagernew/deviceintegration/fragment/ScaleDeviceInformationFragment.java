/*
 * Shows one scale's details: name, battery, active-user count, firmware and software versions and
 * user slot, plus an editable optional name for the BF700/BF710/BF713/BF800/GS485 group. getData
 * picks the model from the "currentScaleName" bundle entry. It then either reads Constants
 * configurations at once or starts FetchDeviceInformation, which launches that model's scale
 * service. The service's broadcasts reach mGattUpdateReceiver, whose receive* helpers copy static
 * service fields into Constants, and the user-list broadcast closes the progress dialog and fills
 * the views. The receiver is registered only between onResume and onPause, and onBackPressed saves
 * configurations through DeviceDataHelper.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.ModuleVersionReceived;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName:ScaleDeviceInformationFragment
 * @Description:This class is used to display device details like device name,battery level,Number of active users and other related information.
 */
public class ScaleDeviceInformationFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used as the log tag, passed to show and dismiss with the progress dialog, and handed to
     * isCurrentFragment, so it is how this fragment identifies itself to the activity's fragment
     * checks.
     */
    private static final String TAG = "ScaleDeviceInformationFragment";
    /**
     * Bound to the "scale_log" logger in initVariables and null until then, so onReceive and
     * onPause rely on initVariables having run first.
     */
    private Logger log = null;
    /**
     * First set by getInstance, then replaced with getActivity() in initVariables; used to start
     * services, register receivers, drive the toolbar and remove fragments.
     */
    private HMBaseViewBindingActivity activity;
    /**
     * Assigned from checkBF720ConnectionStatus in onResume; onDisConnectDevice uses it for BF720
     * and onPause unregisters it when it is non-null.
     */
    BleApiForNewScale bleApiForNewScale;
    private HMTextView tvDeviceNameData, tvBatteryLevelData, tvScaleUserInitials, tvNoOfActiveUserData, tvFwVersionData, tvSwVersionData, tvScaleUserData, tvValidation;
    private LinearLayout ll_userinitials, ll_scaleusernumber, ll_scalename;
    /**
     * Built once by FetchDeviceInformation.onPreExecute and reused on later runs; any user-list
     * broadcast or onPause closes it.
     */
    private ProgressDialog mProgressDialog = null;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Stays null for models whose getData branch starts no fetch; onDestroyView hands it to
     * destroyAsync either way.
     */
    private FetchDeviceInformation fetchDeviceInformation;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * Model key for every branch in this class; stays "BF600" when the bundle has no
     * "currentScaleName" entry, and all comparisons ignore case, so "bf600" selects the same
     * branch as "BF600".
     */
    private String currentScaleName = "BF600";
    private Bundle bndArgs;
    /**
     * Stays null when BleApi.getInstance throws because Bluetooth is off or unsupported; onResume,
     * onPause and onDeviceDisconnected then skip the BleApi steps.
     */
    private BleApi mBleApi = null;
    private HMEditText etScaleNameOptionalData;
    private Utilities utility;

    /**
     * Keeps the model, activity and bundle in plain fields rather than fragment arguments, so they
     * are set only on an instance built through this method. The bundle's "currentScaleName" entry
     * later selects the model in getData.
     */
    public static ScaleDeviceInformationFragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
        ScaleDeviceInformationFragment frag = new ScaleDeviceInformationFragment();
        frag.deviceCategoryInstrument = deviceCategoryInstrument;
        frag.activity = activity;
        frag.bndArgs = bndArgs;
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; adding it here as well would attach it twice.
        return inflater.inflate(R.layout.frg_scale_device_information, container, false);
    }

    @Override
    public void initVariables() {
        // The activity from getActivity() replaces the one given to getInstance, so later calls go
        // to the activity this fragment is attached to.
        activity = ((HMBaseViewBindingActivity) getActivity());
        deviceDataHelper = new DeviceDataHelper(activity);
        log = LoggerFactory.getLogger("scale_log");
        log.debug(TAG + " : =>  onCreate => Time : " + new Date().toString());
        App.debug(TAG, " : =>  onCreate => Time : " + new Date().toString());
        utility = new Utilities();
        // Get bluetooth API instance
        try {
            // Both exceptions are only logged, so mBleApi stays null and getModuleVersion is
            // reached only when getInstance did not throw.
            mBleApi = BleApi.getInstance(activity);
            mBleApi.getModuleVersion();
        } catch (BleNotEnableException e) {
            App.error(TAG, "initVariables:1", e);
        } catch (BleNotSupportedException e) {
            App.error(TAG, "initVariables:2", e);
        }
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.Settings_BF800_lblDeviceInfo));
        activity.ToolbarBottomMenuControl(activity, "DeviceAddWeightSettingActivityLevel", getString(R.string.Settings_BF800_lblDeviceInfo), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    @Override
    public void addListeners() {
        // Only the toolbar back icon is wired here; onClick passes it on to the activity's back
        // handling.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // getData reads and writes the views bound in initViews, so that binding must already have
        // happened when loadData runs.
        getData();
    }

    @Override
    public void initViews(View view) {
        tvDeviceNameData = (HMTextView) findViewById(R.id.tvDeviceNameData);
        tvBatteryLevelData = (HMTextView) findViewById(R.id.tvBatteryLevelData);
        tvNoOfActiveUserData = (HMTextView) findViewById(R.id.tvNoOfActiveUserData);
        tvFwVersionData = (HMTextView) findViewById(R.id.tvFwVersionData);
        tvSwVersionData = (HMTextView) findViewById(R.id.tvSwVersionData);
        tvScaleUserData = (HMTextView) findViewById(R.id.tvScaleUserData);
        ll_userinitials = (LinearLayout) findViewById(R.id.ll_userinitials);
        ll_scaleusernumber = (LinearLayout) findViewById(R.id.ll_scaleusernumber);
        ll_scalename = (LinearLayout) findViewById(R.id.ll_scalename);
        tvScaleUserInitials = (HMTextView) findViewById(R.id.tvScaleUserInitials);
        // The layout id etScaleName is the optional-name field that setInitialData fills and
        // onBackPressed validates and saves.
        etScaleNameOptionalData = (HMEditText) findViewById(R.id.etScaleName);
        // Validation message that onBackPressed shows when the typed optional name is already used
        // by another device, and hides otherwise.
        tvValidation = (HMTextView) findViewById(R.id.tvValidation);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // The press is forwarded to activity.onBackPressed only when the activity reports
                // this fragment, by TAG, as the current one.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Chooses the layout by model. BF850/BF105/BF950/BF1000 show the initials row and fetch live
     * data. SRBF1/BF600/SR-BF788 hide the initials row and fetch live data. BF720 fills the views
     * from Constants at once, and the BF800 group shows stored data plus the editable name. A name
     * in none of these lists leaves the views as inflated.
     */
    public void getData() {
        // The chosen name is also written to the shared static BleConstants.currentScaleName,
        // which onDestroyView clears again; without the bundle key the default "BF600" is used and
        // BleConstants is left unchanged.
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {
            BleConstants.currentScaleName = currentScaleName = bndArgs.getString("currentScaleName");
        }

        if (currentScaleName.equalsIgnoreCase("BF850") || currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF950")
                || currentScaleName.equalsIgnoreCase("BF1000")) {
            ll_userinitials.setVisibility(View.VISIBLE);
            ll_scalename.setVisibility(View.VISIBLE);
            // The later GONE call is the one that takes effect, so the name row ends hidden for
            // this group; the same VISIBLE-then-GONE pair appears in the next two branches.
            ll_scalename.setVisibility(View.GONE);
            // A new task is built on every call because an AsyncTask instance can execute only
            // once. The data does not come back from the task but later, as broadcasts handled by
            // mGattUpdateReceiver.
            fetchDeviceInformation = new FetchDeviceInformation();
            fetchDeviceInformation.execute();
        } else if (currentScaleName.equalsIgnoreCase("SRBF1") || currentScaleName.equalsIgnoreCase("BF600") || currentScaleName.equalsIgnoreCase("SR-BF788")) {
            ll_userinitials.setVisibility(View.GONE);
            ll_scalename.setVisibility(View.VISIBLE);
            ll_scalename.setVisibility(View.GONE);
            fetchDeviceInformation = new FetchDeviceInformation();
            fetchDeviceInformation.execute();
        } else if ("BF720".equalsIgnoreCase(currentScaleName)) {
            ll_userinitials.setVisibility(View.VISIBLE);
            ll_scalename.setVisibility(View.VISIBLE);
            ll_scalename.setVisibility(View.GONE);
            // BF720 data is not fetched here; the views show whatever
            // Constants.BF720DeviceConfiguration and Constants.currentBF720User hold at this
            // moment.
            tvDeviceNameData.setText(Constants.BF720DeviceConfiguration.getDeviceName());
            tvBatteryLevelData.setText((int) Constants.BF720DeviceConfiguration.getBetteryLevel() + "%");
            tvNoOfActiveUserData.setText(Constants.BF720DeviceConfiguration.getNoOfUsers() + "");
            tvFwVersionData.setText(Constants.BF720DeviceConfiguration.getFirmwareVersion() + "");
            tvSwVersionData.setText(Constants.BF720DeviceConfiguration.getScaleVersion() + "");
            // The slot label is "P-0" followed by the raw index, so index 3 shows "P-03" and index
            // 12 shows "P-012".
            tvScaleUserData.setText("P-0" + Constants.currentBF720User.getUserIndex());
            tvScaleUserInitials.setText(Constants.currentBF720User.getInitial());
        }

        // This is a separate if, not part of the chain above; none of these five names match an
        // earlier branch, so for them only this block runs.
        if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
            ll_scalename.setVisibility(View.VISIBLE);
            ll_scaleusernumber.setVisibility(View.GONE);
            ll_userinitials.setVisibility(View.GONE);
            // setInitialData reads Constants.BF800DeviceConfiguration directly, so this group
            // starts no service and shows no progress dialog.
            setInitialData();
        }
    }

    @Override
    @Subscribe
    public void onDisConnectDevice(DisConnectDevice disConnectDevice) {
        // Only BF720 reacts to this event, through the bleApiForNewScale assigned in onResume,
        // calling removeFrgTillFrgName with DeviceSettingScreenFragment.TAG and the bundle; the
        // other models handle disconnection through their GATT broadcasts.
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG, bndArgs);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView; the task passed in is null when getData chose a branch
        // without a fetch.
        destroyAsync(fetchDeviceInformation);
        // Clears the shared model name that getData set, so it does not stay behind after this
        // screen.
        BleConstants.currentScaleName = "";
        super.onDestroyView();
    }

    /**
     * For the seven service-driven models the Constants configuration is written as it stands,
     * when non-null. For the BF800 group the typed optional name is checked before saving. BF720
     * and unknown names save nothing here. Only the duplicate-name case returns false without
     * calling super.onBackPressed.
     */
    @Override
    public boolean onBackPressed() {
        // Save the device configuration of the current scale
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            if (Constants.BF600DeviceConfiguration != null)
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            if (Constants.SRBF788DeviceConfiguration != null)
                deviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            if (Constants.SRBF1DeviceConfiguration != null)
                deviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            if (Constants.BF850DeviceConfiguration != null)
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            if (Constants.BF105DeviceConfiguration != null)
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            if (Constants.BF950DeviceConfiguration != null)
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            if (Constants.BF1000DeviceConfiguration != null)
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);
        } else if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
            // Number of other devices already using the entered optional name
            int deviceCount = deviceDataHelper.getOptionalDeviceNameByUserIdandDeviceName(Constants.USER_ID, etScaleNameOptionalData.getText().toString(), Constants.BF800DeviceConfiguration.getId());
            // deviceCount is fetched and logged before the empty-name check, so it is logged on
            // every back press from this group; for an empty name the count is not used.
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : ", "finish : deviceCount : " + deviceCount, 0);
            // An empty name skips the duplicate check: the message is hidden and "" is stored as
            // the optional name if it differs from the current one.
            if (etScaleNameOptionalData.getText().toString().equals("")) {
                tvValidation.setVisibility(View.INVISIBLE);
                updateOptionalScaleName(etScaleNameOptionalData.getText().toString());
            } else {
                // A name already used by another device is rejected: the message is shown, nothing
                // is stored and the screen stays open.
                if (deviceCount > 0) {
                    // Example: typing "Kitchen" while another scale of this user already has
                    // "Kitchen" gives deviceCount 1, so this path runs; a count of 0 takes the
                    // else branch and saves the name.
                    tvValidation.setVisibility(View.VISIBLE);
                    tvValidation.setText(getResources().getString(R.string.BF800_Scale_SameOptionalNameForDifferentScale));
                    return false;
                } else {
                    tvValidation.setVisibility(View.INVISIBLE);
                    updateOptionalScaleName(etScaleNameOptionalData.getText().toString());
                }
            }
            // Set on every back press from the BF800 group that passes validation, just before
            // super runs; nothing in this class reads it.
            Constants.IS_NEW_TASK = true;
        }
        return super.onBackPressed();
    }

    /**
     * Writes only on a change, compared with String.equals. A stored "Bath" and a typed "Bath"
     * cause no database call, while a stored null and a typed "" still count as a change and store
     * "". The in-memory configuration is updated before the helper persists it.
     */
    private void updateOptionalScaleName(String scaleName) {
        utility.writeDetailLogs(activity, "Detailed Logs : Scale : ", "updateOptionalScaleName : optionalScaleName : " + scaleName, 0);
        if (!scaleName.equals(Constants.BF800DeviceConfiguration.getOptionalDeviceName())) {
            Constants.BF800DeviceConfiguration.setOptionalDeviceName(scaleName);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
        }
    }

    /**
     * Fills the views from the BF800 configuration. The active-user count is the size of
     * getUsersOnDevices(), so 3 linked users show "3", rather than a stored count as for the other
     * models. The name field gets the stored optional name that updateOptionalScaleName later
     * compares against.
     */
    private void setInitialData() {
        tvDeviceNameData.setText(Constants.BF800DeviceConfiguration.getDeviceName());
        tvBatteryLevelData.setText((int) Constants.BF800DeviceConfiguration.getBetteryLevel() + "%");
        tvNoOfActiveUserData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getUsersOnDevices().size()));
        tvFwVersionData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getFirmwareVersion()));
        tvSwVersionData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getScaleVersion()));
        etScaleNameOptionalData.setText(Constants.BF800DeviceConfiguration.getOptionalDeviceName());
    }

    /**
     * Used to get cultured weight string by sending weight in float
     */
    private String getCulturedNo(float weight) {
        String culturedWeight = "";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        char decimalFormatSymbol = getResources().getString(R.string.separator).charAt(0);
        symbols.setDecimalSeparator(decimalFormatSymbol);

        DecimalFormat decimalFormat = new DecimalFormat("0.0", symbols);
        culturedWeight = decimalFormat.format(weight);

        return culturedWeight;
    }

    /**
     * Used to receive battery level
     */
    private void receiveBatteryLevel() {

        // The branch follows currentScaleName, not the action that arrived, so every battery
        // action ends here and reads the open model's service field. Each branch logs the value
        // and stores it in the matching Constants configuration. The views show it only once the
        // user-list broadcast rewrites them.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF600ScaleService.receivedBatteryLevel);
            HMLogger.writeDetailLogs(activity, TAG, " : =>  receiveBatteryLevel : " + BF600ScaleService.receivedBatteryLevel, 0, true);
            Constants.BF600DeviceConfiguration.setBetteryLevel(BF600ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            App.debug("BatteryLevel", "BatteryLevel => " + SRBF788ScaleService.receivedBatteryLevel);
            HMLogger.writeDetailLogs(activity, TAG, " : =>  receiveBatteryLevel : " + SRBF788ScaleService.receivedBatteryLevel, 0, true);
            Constants.SRBF788DeviceConfiguration.setBetteryLevel(SRBF788ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            App.debug("BatteryLevel", "BatteryLevel => " + SRBF1ScaleService.receivedBatteryLevel);
            HMLogger.writeDetailLogs(activity, TAG, " : =>  receiveBatteryLevel : " + SRBF1ScaleService.receivedBatteryLevel, 0, true);
            Constants.SRBF1DeviceConfiguration.setBetteryLevel(SRBF1ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF850ScaleService.receivedBatteryLevel);
            HMLogger.writeDetailLogs(activity, TAG, " : =>  receiveBatteryLevel : " + BF850ScaleService.receivedBatteryLevel, 0, true);
            Constants.BF850DeviceConfiguration.setBetteryLevel(BF850ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF105ScaleService.receivedBatteryLevel);
            HMLogger.writeDetailLogs(activity, TAG, " : =>  receiveBatteryLevel : " + BF105ScaleService.receivedBatteryLevel, 0, true);
            Constants.BF105DeviceConfiguration.setBetteryLevel(BF105ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF950ScaleService.receivedBatteryLevel);
            HMLogger.writeDetailLogs(activity, TAG, " : =>  receiveBatteryLevel : " + BF950ScaleService.receivedBatteryLevel, 0, true);
            Constants.BF950DeviceConfiguration.setBetteryLevel(BF950ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF1000ScaleService.receivedBatteryLevel);
            HMLogger.writeDetailLogs(activity, TAG, " : =>  receiveBatteryLevel : " + BF1000ScaleService.receivedBatteryLevel, 0, true);
            Constants.BF1000DeviceConfiguration.setBetteryLevel(BF1000ScaleService.receivedBatteryLevel);
        }

    }

    /**
     * Used to receive Hardware Revision String
     */
    private void receiveHardwareRevisionString() {

        // Only logs the hardware revision of the open model; nothing is stored in a configuration
        // or shown on screen.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF600ScaleService.receivedHardwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName : " + currentScaleName + " receivedHardwareRevisionString => " + BF600ScaleService.receivedHardwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + SRBF788ScaleService.receivedHardwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName : " + currentScaleName + " receivedHardwareRevisionString => " + SRBF788ScaleService.receivedHardwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + SRBF1ScaleService.receivedHardwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName : " + currentScaleName + " receivedHardwareRevisionString => " + SRBF1ScaleService.receivedHardwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF850ScaleService.receivedHardwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName : " + currentScaleName + " receivedHardwareRevisionString => " + BF850ScaleService.receivedHardwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF105ScaleService.receivedHardwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName : " + currentScaleName + " receivedHardwareRevisionString => " + BF105ScaleService.receivedHardwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF950ScaleService.receivedHardwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName : " + currentScaleName + " receivedHardwareRevisionString => " + BF950ScaleService.receivedHardwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF1000ScaleService.receivedHardwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName : " + currentScaleName + " receivedHardwareRevisionString => " + BF1000ScaleService.receivedHardwareRevisionString, 0, true);

        }
    }

    /**
     * Used to receive Firmware Revision String
     */
    private void receiveFirmwareRevisionString() {
        // Each branch needs both the model name and a non-null configuration; when the open
        // model's configuration is null, no branch matches and nothing is parsed or logged.
        if (currentScaleName.equalsIgnoreCase("BF600") && Constants.BF600DeviceConfiguration != null) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF600ScaleService.receivedFirmwareRevisionString);
            // The revision string must parse as a decimal, e.g. "1.25" is stored as 1.25f;
            // non-numeric text is logged and nothing is stored, and null makes parseDouble throw.
            storeFirmwareVersion(TAG, Constants.BF600DeviceConfiguration, BF600ScaleService.receivedFirmwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : =>currentScaleName => " + currentScaleName + "receivedFirmwareRevisionString => " + BF600ScaleService.receivedFirmwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("SR-BF788") && Constants.SRBF788DeviceConfiguration != null) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + SRBF788ScaleService.receivedFirmwareRevisionString);
            storeFirmwareVersion(TAG, Constants.SRBF788DeviceConfiguration, SRBF788ScaleService.receivedFirmwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : =>currentScaleName => " + currentScaleName + "receivedFirmwareRevisionString => " + SRBF788ScaleService.receivedFirmwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("SRBF1") && Constants.SRBF1DeviceConfiguration != null) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + SRBF1ScaleService.receivedFirmwareRevisionString);
            storeFirmwareVersion(TAG, Constants.SRBF1DeviceConfiguration, SRBF1ScaleService.receivedFirmwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : =>currentScaleName => " + currentScaleName + "receivedFirmwareRevisionString => " + SRBF1ScaleService.receivedFirmwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF850") && Constants.BF850DeviceConfiguration != null) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF850ScaleService.receivedFirmwareRevisionString);
            storeFirmwareVersion(TAG, Constants.BF850DeviceConfiguration, BF850ScaleService.receivedFirmwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : =>currentScaleName => " + currentScaleName + "receivedFirmwareRevisionString => " + BF850ScaleService.receivedFirmwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF105") && Constants.BF105DeviceConfiguration != null) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF105ScaleService.receivedFirmwareRevisionString);
            storeFirmwareVersion(TAG, Constants.BF105DeviceConfiguration, BF105ScaleService.receivedFirmwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : =>currentScaleName => " + currentScaleName + "receivedFirmwareRevisionString => " + BF105ScaleService.receivedFirmwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF950") && Constants.BF950DeviceConfiguration != null) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF950ScaleService.receivedFirmwareRevisionString);
            storeFirmwareVersion(TAG, Constants.BF950DeviceConfiguration, BF950ScaleService.receivedFirmwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : =>currentScaleName => " + currentScaleName + "receivedFirmwareRevisionString => " + BF950ScaleService.receivedFirmwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF1000") && Constants.BF1000DeviceConfiguration != null) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF1000ScaleService.receivedFirmwareRevisionString);
            storeFirmwareVersion(TAG, Constants.BF1000DeviceConfiguration, BF1000ScaleService.receivedFirmwareRevisionString);
            HMLogger.writeDetailLogs(activity, TAG, " : =>currentScaleName => " + currentScaleName + "receivedFirmwareRevisionString => " + BF1000ScaleService.receivedFirmwareRevisionString, 0, true);

        }
    }

    /**
     * Stores the revision as the configuration's firmware version ("1.25" as 1.25f). A revision
     * that is no decimal number, such as "1.0.2", is logged under tag and the stored version
     * stays; a null revision makes parseDouble throw.
     */
    static void storeFirmwareVersion(String tag, DeviceClientRelationship configuration, String revision) {
        // The parsed double is narrowed to float, so "1.25" is stored exactly while "1.1" becomes
        // the nearest float value; the caught exception is passed to App.error under the caller's
        // tag.
        try {
            double version = Double.parseDouble(revision);
            configuration.setFirmwareVersion((float) version);
        } catch (NumberFormatException e) {
            App.error(tag, e);
        }
    }

    /**
     * Used to receive Software Revision String
     */
    private void receiveSoftwareRevisionString() {

        // Each branch passes the revision straight to Double.parseDouble with no catch, so the
        // text must be a decimal such as "2.1", stored as 2.1f; other text throws
        // NumberFormatException out of onReceive. The open model's configuration must also be
        // non-null.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF600ScaleService.receivedSoftwareRevisionString);
            Double softwareVersion = new Double(Double.parseDouble(BF600ScaleService.receivedSoftwareRevisionString));
            Constants.BF600DeviceConfiguration.setScaleVersion(softwareVersion.floatValue());
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName => " + currentScaleName + "receivedSoftwareRevisionString => " + BF600ScaleService.receivedSoftwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + SRBF788ScaleService.receivedSoftwareRevisionString);
            Double softwareVersion = new Double(Double.parseDouble(SRBF788ScaleService.receivedSoftwareRevisionString));
            Constants.SRBF788DeviceConfiguration.setScaleVersion(softwareVersion.floatValue());
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName => " + currentScaleName + "receivedSoftwareRevisionString => " + SRBF788ScaleService.receivedSoftwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + SRBF1ScaleService.receivedSoftwareRevisionString);
            Double softwareVersion = new Double(Double.parseDouble(SRBF1ScaleService.receivedSoftwareRevisionString));
            Constants.SRBF1DeviceConfiguration.setScaleVersion(softwareVersion.floatValue());
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName => " + currentScaleName + "receivedSoftwareRevisionString => " + SRBF1ScaleService.receivedSoftwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF850ScaleService.receivedSoftwareRevisionString);
            Double softwareVersion = new Double(Double.parseDouble(BF850ScaleService.receivedSoftwareRevisionString));
            Constants.BF850DeviceConfiguration.setScaleVersion(softwareVersion.floatValue());
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName => " + currentScaleName + "receivedSoftwareRevisionString => " + BF850ScaleService.receivedSoftwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF105ScaleService.receivedSoftwareRevisionString);
            Double softwareVersion = new Double(Double.parseDouble(BF105ScaleService.receivedSoftwareRevisionString));
            Constants.BF105DeviceConfiguration.setScaleVersion(softwareVersion.floatValue());
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName => " + currentScaleName + "receivedSoftwareRevisionString => " + BF105ScaleService.receivedSoftwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF950ScaleService.receivedSoftwareRevisionString);
            Double softwareVersion = new Double(Double.parseDouble(BF950ScaleService.receivedSoftwareRevisionString));
            Constants.BF950DeviceConfiguration.setScaleVersion(softwareVersion.floatValue());
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName => " + currentScaleName + "receivedSoftwareRevisionString => " + BF950ScaleService.receivedSoftwareRevisionString, 0, true);

        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF1000ScaleService.receivedSoftwareRevisionString);
            Double softwareVersion = new Double(Double.parseDouble(BF1000ScaleService.receivedSoftwareRevisionString));
            Constants.BF1000DeviceConfiguration.setScaleVersion(softwareVersion.floatValue());
            HMLogger.writeDetailLogs(activity, TAG, " : => currentScaleName => " + currentScaleName + "receivedSoftwareRevisionString => " + BF1000ScaleService.receivedSoftwareRevisionString, 0, true);

        }
    }

    /**
     * AsyncTask to show progress dialog and get device information
     */
    private class FetchDeviceInformation extends AsyncTask<Void, Void, Void> {
        /**
         * onPreExecute runs on the UI thread before doInBackground, so the dialog is up before any
         * service starts. It is built only on the first run and cannot be closed by touching
         * outside it. It stays until a user-list broadcast or onPause dismisses it.
         */
        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setTitle("");
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
            }
            // show receives TAG together with the dialog; the same pair is later passed to
            // dismiss.
            show(TAG, mProgressDialog);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and only chooses the service class for the model and starts
            // it, returning null because the task has no result and no onPostExecute. A name
            // without a service here leaves the intent null and starts nothing.
            Intent mServiceIntent = null;
            if (currentScaleName.equalsIgnoreCase("BF600")) {
                mServiceIntent = new Intent(activity, BF600ScaleService.class);

            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                mServiceIntent = new Intent(activity, SRBF788ScaleService.class);

            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                mServiceIntent = new Intent(activity, SRBF1ScaleService.class);

            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                mServiceIntent = new Intent(activity, BF850ScaleService.class);

            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                mServiceIntent = new Intent(activity, BF105ScaleService.class);

            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                mServiceIntent = new Intent(activity, BF950ScaleService.class);

            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                mServiceIntent = new Intent(activity, BF1000ScaleService.class);
            }

            // Both extras travel in one startService call; if that service is already running,
            // Android delivers this intent to the running instance instead of creating a second
            // one.
            if (mServiceIntent != null) {
                // Ask the service for the user list and battery level
                mServiceIntent.putExtra("UserListFor", "DeviceInformtion");
                mServiceIntent.putExtra("ReadBatteryLevel", true);
                activity.startService(mServiceIntent);
            }
            return null;
        }
    }

    /**
     * Used to un-register broadcast
     */
    private void BroadcastUnRegister() {
        // A single unregister removes the receiver from all seven filters added in
        // BroadcastRegister; it throws IllegalArgumentException when the receiver is not
        // registered, so it must stay paired with the registration in onResume.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Used to register broadcast
     */
    private void BroadcastRegister() {
            /*
             * To receive the broadcasts sent by the scale services.
             */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flagged registerReceiver overload exists from API level 33, and
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver. The
            // same receiver is added once per service filter, so one instance handles all seven
            // models.
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API level 33 the flag overload is not available, so the same seven filters are
            // registered with the plain call.
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter());
        }

    }

    /**
     * Each model has its own block of actions, checked with independent if statements. All the
     * action names differ, so a broadcast runs at most one branch. Battery, firmware and software
     * actions only update Constants, and the hardware action only logs. The user-list action
     * closes the dialog and writes every view, and the disconnect action posts
     * ScaleConnectionStatus(false).
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every comparison below uses equalsIgnoreCase against a fixed string, so an action
            // differing only in letter case still matches.
            final String action = intent.getAction().toString();

            // =================================
            // BF600ScaleService
            // =================================
            if ("RECEIVED_BatteryLevel".equalsIgnoreCase(action)) {
                receiveBatteryLevel();
            } else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(action)) {
                receiveHardwareRevisionString();
            } else if ("RECEIVED_FirmwareRevisionString".equalsIgnoreCase(action)) {
                receiveFirmwareRevisionString();
            } else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(action)) {
                receiveSoftwareRevisionString();
            } else if ("RECEIVED_UserList".equalsIgnoreCase(action)) {
                log.debug(TAG + " BF600 RECEIVED_UserList => " + BF600ScaleService.receivedUserList.size());
                App.debug(TAG, " BF600 RECEIVED_UserList => " + BF600ScaleService.receivedUserList.size());
                List<Integer> userIndexList = new ArrayList<Integer>();
                // Each entry is a byte array whose second byte is taken as the user index. Masking
                // with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes 255 rather
                // than -1. Every entry must be at least two bytes long.
                for (byte[] userInfo : BF600ScaleService.receivedUserList) {
                    int userIndex = (0xFF & userInfo[1]);

                    boolean isExist = false;
                    // Linear duplicate check; get(i) == userIndex unboxes the Integer, so the
                    // values compare as numbers, not as object references. Example: indexes 1, 1
                    // and 2 leave the list [1, 2] and a user count of 2.
                    for (int i = 0; i < userIndexList.size(); i++) {
                        if (userIndexList.get(i) == userIndex) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        userIndexList.add(userIndex);
                    }
                }

                // Number of distinct users on the scale
                Constants.BF600DeviceConfiguration.setNoOfUsers(userIndexList.size());

                // The user-list broadcast is what ends the wait: it closes the dialog, and the
                // views below show whatever the configuration holds now, including battery and
                // version values stored by earlier broadcasts.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                tvDeviceNameData.setText(Constants.BF600DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.BF600DeviceConfiguration.getBetteryLevel() + "%");
                // Shows the distinct count just stored, not the raw length of receivedUserList.
                tvNoOfActiveUserData.setText(Constants.BF600DeviceConfiguration.getNoOfUsers() + "");
                tvFwVersionData.setText(Constants.BF600DeviceConfiguration.getFirmwareVersion() + "");
                tvSwVersionData.setText(Constants.BF600DeviceConfiguration.getScaleVersion() + "");
                // The slot label uses the current BF600 user from Constants, so index 2 shows
                // "P-02"; no initials are written, which fits the initials row that getData hides
                // for BF600.
                tvScaleUserData.setText("P-0" + Constants.currentBF600User.getUserIndex());
            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleDeviceInformation", "ScaleDeviceInformation => ScaleConnectionStatus");
                // Beyond logging, disconnection is only forwarded: a ScaleConnectionStatus with
                // false is posted on BleApi's notification instance for whatever subscribes to it.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(
                        false);

                BleApi.getNotificationInstance().post(scaleConnectionStatus);

                log.debug(TAG + " : GATT_DISCONNECTED called");
                App.debug("ScaleDeviceInformationActivity", "ScaleDeviceInformationActivity : GATT_DISCONNECTED called");
            }

            // =================================
            // SRBF788ScaleService
            // =================================
            if ("RECEIVED_SRBF788_BatteryLevel".equalsIgnoreCase(action)) {
                // SR-BF788 actions carry an "SRBF788_" infix; apart from that this block works
                // like the BF600 one, reading SRBF788ScaleService and
                // Constants.SRBF788DeviceConfiguration.
                receiveBatteryLevel();

            } else if ("RECEIVED_SRBF788_HardwareRevisionString".equalsIgnoreCase(action)) {
                receiveHardwareRevisionString();

            } else if ("RECEIVED_SRBF788_FirmwareRevisionString".equalsIgnoreCase(action)) {
                receiveFirmwareRevisionString();

            } else if ("RECEIVED_SRBF788_SoftwareRevisionString".equalsIgnoreCase(action)) {
                receiveSoftwareRevisionString();

            } else if ("RECEIVED_SRBF788_UserList".equalsIgnoreCase(action)) {
                log.debug(TAG + " SRBF788 RECEIVED_UserList => " + SRBF788ScaleService.receivedUserList.size());
                App.debug(TAG, " SRBF788 RECEIVED_UserList => " + SRBF788ScaleService.receivedUserList.size());
                List<Integer> userIndexList = new ArrayList<Integer>();
                for (byte[] userInfo : SRBF788ScaleService.receivedUserList) {
                    // Same unsigned read of the second byte as for BF600; three entries that all
                    // carry index 4 yield one active user.
                    int userIndex = (0xFF & userInfo[1]);

                    boolean isExist = false;
                    for (int i = 0; i < userIndexList.size(); i++) {
                        if (userIndexList.get(i) == userIndex) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        userIndexList.add(userIndex);
                    }
                }

                // Number of distinct users on the scale
                Constants.SRBF788DeviceConfiguration.setNoOfUsers(userIndexList.size());

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                tvDeviceNameData.setText(Constants.SRBF788DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.SRBF788DeviceConfiguration.getBetteryLevel() + "%");
                tvNoOfActiveUserData.setText(Constants.SRBF788DeviceConfiguration.getNoOfUsers() + "");
                tvFwVersionData.setText(Constants.SRBF788DeviceConfiguration.getFirmwareVersion() + "");
                tvSwVersionData.setText(Constants.SRBF788DeviceConfiguration.getScaleVersion() + "");
                tvScaleUserData.setText("P-0" + Constants.currentSRBF788User.getUserIndex());
            } else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleDeviceInformation", "ScaleDeviceInformation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(
                        false);

                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " : GATT_DISCONNECTED called");
                App.debug("ScaleDeviceInformationActivity", "ScaleDeviceInformationActivity : GATT_DISCONNECTED called");

                // Only the SR-BF788 disconnect also changes screens: it calls activity.removeFrg
                // with DeviceSettingScreenFragment.TAG and bndArgs through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeFrg(activity, DeviceSettingScreenFragment.TAG, bndArgs);
                    }
                });
            }

            // =================================
            // SRBF1ScaleService
            // =================================
            if ("RECEIVED_SRBF1BatteryLevel".equalsIgnoreCase(action)) {
                // SRBF1 action names have no separator after "SRBF1", as in
                // "RECEIVED_SRBF1BatteryLevel" and "GATT_SRBF1DISCONNECTED"; a broadcast must use
                // these spellings, letter case aside, to be handled.
                receiveBatteryLevel();

            } else if ("RECEIVED_SRBF1HardwareRevisionString".equalsIgnoreCase(action)) {
                receiveHardwareRevisionString();

            } else if ("RECEIVED_SRBF1FirmwareRevisionString".equalsIgnoreCase(action)) {
                receiveFirmwareRevisionString();

            } else if ("RECEIVED_SRBF1SoftwareRevisionString".equalsIgnoreCase(action)) {
                receiveSoftwareRevisionString();

            } else if ("RECEIVED_SRBF1UserList".equalsIgnoreCase(action)) {
                log.debug(TAG + " SRBF1RECEIVED_UserList => " + SRBF1ScaleService.receivedUserList.size());
                App.debug(TAG, " SRBF1RECEIVED_UserList => " + SRBF1ScaleService.receivedUserList.size());
                List<Integer> userIndexList = new ArrayList<Integer>();
                for (byte[] userInfo : SRBF1ScaleService.receivedUserList) {
                    int userIndex = (0xFF & userInfo[1]);

                    boolean isExist = false;
                    for (int i = 0; i < userIndexList.size(); i++) {
                        if (userIndexList.get(i) == userIndex) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        userIndexList.add(userIndex);
                    }
                }

                // Number of distinct users on the scale
                Constants.SRBF1DeviceConfiguration.setNoOfUsers(userIndexList.size());

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                tvDeviceNameData.setText(Constants.SRBF1DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.SRBF1DeviceConfiguration.getBetteryLevel() + "%");
                tvNoOfActiveUserData.setText(Constants.SRBF1DeviceConfiguration.getNoOfUsers() + "");
                tvFwVersionData.setText(Constants.SRBF1DeviceConfiguration.getFirmwareVersion() + "");
                tvSwVersionData.setText(Constants.SRBF1DeviceConfiguration.getScaleVersion() + "");
                tvScaleUserData.setText("P-0" + Constants.currentSRBF1User.getUserIndex());
                tvScaleUserInitials.setText(Constants.currentSRBF1User.getInitial());
            } else if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleDeviceInformation", "ScaleDeviceInformation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(
                        false);

                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " : SRBF1GATT_DISCONNECTED called");
                App.debug("ScaleDeviceInformationActivity", "ScaleDeviceInformationActivity : SRBF1GATT_DISCONNECTED called");
            }

            // =================================
            // BF850ScaleService
            // =================================
            if ("RECEIVED_BF850BatteryLevel".equalsIgnoreCase(action)) {
                // BF850 actions put "BF850" straight after "RECEIVED_", and the disconnect action
                // puts it before GATT, as "BF850GATT_DISCONNECTED".
                receiveBatteryLevel();

            } else if ("RECEIVED_BF850HardwareRevisionString".equalsIgnoreCase(action)) {
                receiveHardwareRevisionString();

            } else if ("RECEIVED_BF850FirmwareRevisionString".equalsIgnoreCase(action)) {
                receiveFirmwareRevisionString();

            } else if ("RECEIVED_BF850SoftwareRevisionString".equalsIgnoreCase(action)) {
                receiveSoftwareRevisionString();

            } else if ("RECEIVED_BF850UserList".equalsIgnoreCase(action)) {
                log.debug(TAG + " BF850 RECEIVED_UserList => " + BF850ScaleService.receivedUserList.size());
                App.debug(TAG, " BF850 RECEIVED_UserList => " + BF850ScaleService.receivedUserList.size());
                List<Integer> userIndexList = new ArrayList<Integer>();
                for (byte[] userInfo : BF850ScaleService.receivedUserList) {
                    int userIndex = (0xFF & userInfo[1]);

                    boolean isExist = false;
                    for (int i = 0; i < userIndexList.size(); i++) {
                        if (userIndexList.get(i) == userIndex) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        userIndexList.add(userIndex);
                    }
                }

                // Number of distinct users on the scale
                Constants.BF850DeviceConfiguration.setNoOfUsers(userIndexList.size());

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                tvDeviceNameData.setText(Constants.BF850DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.BF850DeviceConfiguration.getBetteryLevel() + "%");
                tvNoOfActiveUserData.setText(Constants.BF850DeviceConfiguration.getNoOfUsers() + "");
                tvFwVersionData.setText(Constants.BF850DeviceConfiguration.getFirmwareVersion() + "");
                tvSwVersionData.setText(Constants.BF850DeviceConfiguration.getScaleVersion() + "");
                tvScaleUserData.setText("P-0" + Constants.currentBF850User.getUserIndex());
                // BF850 also writes the current user's initials, which fits the initials row that
                // getData makes visible for this model.
                tvScaleUserInitials.setText(Constants.currentBF850User.getInitial());
            } else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleDeviceInformation", "ScaleDeviceInformation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(
                        false);

                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " : BF850GATT_DISCONNECTED called");
                App.debug("ScaleDeviceInformationActivity", "ScaleDeviceInformationActivity : BF850GATT_DISCONNECTED called");
            }

            // =================================
            // BF105ScaleService
            // =================================
            if ("RECEIVED_BF105BatteryLevel".equalsIgnoreCase(action)) {
                // BF105 block: beyond the usual updates, its user-list branch can send the current
                // user's index and consent code back to BF105ScaleService.
                receiveBatteryLevel();

            } else if ("RECEIVED_BF105HardwareRevisionString".equalsIgnoreCase(action)) {
                receiveHardwareRevisionString();

            } else if ("RECEIVED_BF105FirmwareRevisionString".equalsIgnoreCase(action)) {
                receiveFirmwareRevisionString();

            } else if ("RECEIVED_BF105SoftwareRevisionString".equalsIgnoreCase(action)) {
                receiveSoftwareRevisionString();

            } else if ("RECEIVED_BF105UserList".equalsIgnoreCase(action)) {
                log.debug(TAG + " BF105 RECEIVED_UserList => " + BF105ScaleService.receivedUserList.size());
                App.debug(TAG + " BF105 RECEIVED_UserList => " + BF105ScaleService.receivedUserList.size());
                List<Integer> userIndexList = new ArrayList<Integer>();
                for (byte[] userInfo : BF105ScaleService.receivedUserList) {
                    int userIndex = (0xFF & userInfo[1]);

                    boolean isExist = false;
                    for (int i = 0; i < userIndexList.size(); i++) {
                        if (userIndexList.get(i) == userIndex) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        userIndexList.add(userIndex);
                    }
                }

                // Number of distinct users on the scale
                Constants.BF105DeviceConfiguration.setNoOfUsers(userIndexList.size());

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                // Sent only with an activity, a current BF105 user, a user index above 0 and a
                // consent code above 999. So code 1234 qualifies, while 999 or 0 does not. The
                // intent goes to BF105ScaleService with "ReconnectUserData", the index and the
                // code as extras.
                if (activity != null && Constants.currentBF105User != null && Constants.currentBF105User.getUserIndex() > 0 && Constants.currentBF105User.getConsentCode() > 999) {

                    // Reconnect the current user with its consent code
                    Intent writeConsentIntent = new Intent(activity, BF105ScaleService.class);
                    writeConsentIntent.putExtra("ReconnectUserData", true);
                    writeConsentIntent.putExtra("UserIndex", Constants.currentBF105User.getUserIndex());
                    writeConsentIntent.putExtra("ConsentCode", Constants.currentBF105User.getConsentCode());
                    activity.startService(writeConsentIntent);
                }

                // The views are filled right after the request is started; nothing here waits for
                // the service to answer it.
                tvDeviceNameData.setText(Constants.BF105DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.BF105DeviceConfiguration.getBetteryLevel() + "%");
                tvNoOfActiveUserData.setText(Constants.BF105DeviceConfiguration.getNoOfUsers() + "");
                tvFwVersionData.setText(Constants.BF105DeviceConfiguration.getFirmwareVersion() + "");
                tvSwVersionData.setText(Constants.BF105DeviceConfiguration.getScaleVersion() + "");
                tvScaleUserData.setText("P-0" + Constants.currentBF105User.getUserIndex());
                tvScaleUserInitials.setText(Constants.currentBF105User.getInitial());
            } else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleDeviceInformation", "ScaleDeviceInformation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(
                        false);

                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " : BF105GATT_DISCONNECTED called");
                App.debug("ScaleDeviceInformationActivity", "ScaleDeviceInformationActivity : BF105GATT_DISCONNECTED called");
            }

            // =================================
            // BF950ScaleService
            // =================================
            if ("RECEIVED_BF950BatteryLevel".equalsIgnoreCase(action)) {
                // BF950 block, same shape as BF850: actions prefixed with "BF950", user list read
                // from BF950ScaleService, initials shown.
                receiveBatteryLevel();

            } else if ("RECEIVED_BF950HardwareRevisionString".equalsIgnoreCase(action)) {
                receiveHardwareRevisionString();

            } else if ("RECEIVED_BF950FirmwareRevisionString".equalsIgnoreCase(action)) {
                receiveFirmwareRevisionString();

            } else if ("RECEIVED_BF950SoftwareRevisionString".equalsIgnoreCase(action)) {
                receiveSoftwareRevisionString();

            } else if ("RECEIVED_BF950UserList".equalsIgnoreCase(action)) {
                log.debug(TAG + " BF950 RECEIVED_UserList => " + BF950ScaleService.receivedUserList.size());
                App.debug(TAG, " BF950 RECEIVED_UserList => " + BF950ScaleService.receivedUserList.size());
                // An empty receivedUserList gives a user count of 0; the dialog is still closed
                // and the views are still written.
                List<Integer> userIndexList = new ArrayList<Integer>();
                for (byte[] userInfo : BF950ScaleService.receivedUserList) {
                    int userIndex = (0xFF & userInfo[1]);

                    boolean isExist = false;
                    for (int i = 0; i < userIndexList.size(); i++) {
                        if (userIndexList.get(i) == userIndex) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        userIndexList.add(userIndex);
                    }
                }

                // Number of distinct users on the scale
                Constants.BF950DeviceConfiguration.setNoOfUsers(userIndexList.size());

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }

                tvDeviceNameData.setText(Constants.BF950DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.BF950DeviceConfiguration.getBetteryLevel() + "%");
                tvNoOfActiveUserData.setText(Constants.BF950DeviceConfiguration.getNoOfUsers() + "");
                tvFwVersionData.setText(Constants.BF950DeviceConfiguration.getFirmwareVersion() + "");
                tvSwVersionData.setText(Constants.BF950DeviceConfiguration.getScaleVersion() + "");
                tvScaleUserData.setText("P-0" + Constants.currentBF950User.getUserIndex());
                tvScaleUserInitials.setText(Constants.currentBF950User.getInitial());
            } else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleDeviceInformation", "ScaleDeviceInformation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(
                        false);

                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " : BF950GATT_DISCONNECTED called");
                App.debug("ScaleDeviceInformationActivity", "ScaleDeviceInformationActivity : BF950GATT_DISCONNECTED called");
            }

            // =================================
            // BF1000ScaleService
            // =================================
            if ("RECEIVED_BF1000BatteryLevel".equalsIgnoreCase(action)) {
                // BF1000 block, the last of the seven; like the others, its battery, firmware and
                // software actions go to the receive* helpers, which pick the model from
                // currentScaleName.
                receiveBatteryLevel();

            } else if ("RECEIVED_BF1000HardwareRevisionString".equalsIgnoreCase(action)) {
                receiveHardwareRevisionString();

            } else if ("RECEIVED_BF1000FirmwareRevisionString".equalsIgnoreCase(action)) {
                receiveFirmwareRevisionString();

            } else if ("RECEIVED_BF1000SoftwareRevisionString".equalsIgnoreCase(action)) {
                receiveSoftwareRevisionString();

            } else if ("RECEIVED_BF1000UserList".equalsIgnoreCase(action)) {
                log.debug(TAG + " BF1000 RECEIVED_UserList => " + BF1000ScaleService.receivedUserList.size());
                App.debug(TAG, " BF1000 RECEIVED_UserList => " + BF1000ScaleService.receivedUserList.size());
                List<Integer> userIndexList = new ArrayList<Integer>();
                for (byte[] userInfo : BF1000ScaleService.receivedUserList) {
                    int userIndex = (0xFF & userInfo[1]);

                    boolean isExist = false;
                    for (int i = 0; i < userIndexList.size(); i++) {
                        if (userIndexList.get(i) == userIndex) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        userIndexList.add(userIndex);
                    }
                }

                // Number of distinct users on the scale
                Constants.BF1000DeviceConfiguration.setNoOfUsers(userIndexList.size());

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }

                // Fills the views from Constants.BF1000DeviceConfiguration and the current BF1000
                // user, including the "P-0" slot label and the user's initials.
                tvDeviceNameData.setText(Constants.BF1000DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.BF1000DeviceConfiguration.getBetteryLevel() + "%");
                tvNoOfActiveUserData.setText(Constants.BF1000DeviceConfiguration.getNoOfUsers() + "");
                tvFwVersionData.setText(Constants.BF1000DeviceConfiguration.getFirmwareVersion() + "");
                tvSwVersionData.setText(Constants.BF1000DeviceConfiguration.getScaleVersion() + "");
                tvScaleUserData.setText("P-0" + Constants.currentBF1000User.getUserIndex());
                tvScaleUserInitials.setText(Constants.currentBF1000User.getInitial());
            } else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleDeviceInformation", "ScaleDeviceInformation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(
                        false);

                // Same ScaleConnectionStatus(false) post as the other models; unlike SR-BF788, no
                // fragment is removed here.
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " : BF1000GATT_DISCONNECTED called");
                App.debug("ScaleDeviceInformationActivity", "ScaleDeviceInformationActivity : BF1000GATT_DISCONNECTED called");
            }
        }


    };


    /**
     * Undoes what onResume sets up: closes the dialog, unregisters the broadcast receiver and both
     * notification registrations, and logs what Utilities.isAppIsInBackground reports.
     */
    @Override
    public void onPause() {
        // A user list sent after this point is no longer received, because the receiver is removed
        // next; closing the dialog here keeps it from staying up with nothing left to dismiss it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismiss(TAG, mProgressDialog);
        }

        // Must stay paired with BroadcastRegister in onResume; unregistering a receiver that is
        // not registered throws.
        BroadcastUnRegister();
        if (mBleApi != null) {
            // Unregister for Notifications
            BleApi.unRegisterForNotifications(this);
        }
        // Non-null only after onResume has assigned it from checkBF720ConnectionStatus.
        if (bleApiForNewScale != null) {
            bleApiForNewScale.unRegisterForNotifications();
        }

        log.debug(TAG + " isAppIsInBackground => " + Utilities.isAppIsInBackground(activity));
        App.debug(TAG, "Utilities.isAppIsInBackground(activity) => " + Utilities.isAppIsInBackground(activity));
        // super.onPause runs last, after all of this fragment's cleanup.
        super.onPause();
    }

    @Override
    public void onResume() {
        // super runs first, then the registrations that onPause removes again, so the two methods
        // mirror each other.
        super.onResume();
        if (mBleApi != null) {
            // Register for Notifications
            BleApi.registerForNotifications(this);
        }
        // Rebuilt only when missing; initVariables normally creates it, and onBackPressed and
        // onModuleVersionReceived depend on it.
        if (deviceDataHelper == null) {
            deviceDataHelper = new DeviceDataHelper(activity);
        }
        // Registered on every resume and removed on every pause, so broadcasts are handled only
        // while the screen is between onResume and onPause.
        BroadcastRegister();
        // The returned instance replaces the field, and onDisConnectDevice and onPause then use
        // it.
        bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName, bleApiForNewScale, activity, this);
    }

    /**
     * Used to notify when receive module version
     */
    @Subscribe
    public void onModuleVersionReceived(final ModuleVersionReceived moduleVersionReceived) {
        // Runs on the UI thread because it sets views. It shows BF800 configuration values and the
        // event's status as the firmware version. It then stores that status in
        // Constants.BF800DeviceConfiguration and persists it, whichever model is open.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : ", "onModuleVersionReceived", 0);
                tvDeviceNameData.setText(Constants.BF800DeviceConfiguration.getDeviceName());
                tvBatteryLevelData.setText((int) Constants.BF800DeviceConfiguration.getBetteryLevel() + "%");
                tvNoOfActiveUserData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getUsersOnDevices().size()));
                // The firmware text comes from the event rather than the stored configuration; the
                // same value is written into the configuration two lines below.
                tvFwVersionData.setText(String.valueOf(moduleVersionReceived.getStatus()));
                tvSwVersionData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getScaleVersion()));
                etScaleNameOptionalData.setText(Constants.BF800DeviceConfiguration.getOptionalDeviceName());
                Constants.BF800DeviceConfiguration.setFirmwareVersion(moduleVersionReceived.getStatus());
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
            }
        });
    }

    /**
     * Used to notify on disconnection
     */
    @Subscribe
    public void onDeviceDisconnected(final Bf800DeviceDisconnected bf800DeviceDisconnected) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : ", "onDeviceDisconnected", 0);
                // Only when mBleApi exists and reports data transfer mode 1 does the handler call
                // removeFrg(activity, 2); otherwise it just writes the log line.
                if (mBleApi != null && mBleApi.getScaleDataTransferMode() == 1) {
                    activity.removeFrg(activity, 2);
                }
            }
        });
    }
}
