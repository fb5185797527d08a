package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import java.util.Date;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "DeviceSettingScreenBF600Fragment";

    private HMTextView tv_activity_level, tv_user_allocationlimit, tv_user_assignment, tv_unknown_measurement, tv_unit, tv_device_inforamtion, tv_unknownmeasurements_count, tv_pregnancy_mode, tv_tare_mode;
    private LinearLayout ll_bf600settings;
    private FrameLayout fl_unknown_measurement;
    private View view_unknownmes, view_pregnancy_mode, view_tare_mode;
    private HMButton btnRemove;
    private boolean isFirstTime = false;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private BleApi mBleApi = null;
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private boolean requireToLoadData, isBackPressedRequire;
    private Handler handler, mHandler;

    /**
     * Use this overload to bind the toolbar host directly. The other overload leaves activity to
     * be resolved in initVariables.
     */
    public static DeviceSettingScreenBF600Fragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle args) {
        DeviceSettingScreenBF600Fragment fragment = new DeviceSettingScreenBF600Fragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.activity = activity;
        fragment.bndArgs = args;
        fragment.requireToLoadData = true;

        return fragment;
    }

    public static DeviceSettingScreenBF600Fragment getInstance(DeviceCategoryInstrument deviceCategoryInstrument, Bundle args) {
        DeviceSettingScreenBF600Fragment fragment = new DeviceSettingScreenBF600Fragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.bndArgs = args;
        fragment.requireToLoadData = true;

        return fragment;
    }

    private Logger log = null;
    private com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities utility = null;
    private SharedPreferences sharedPreferences = null;
    private DeviceDataHelper mDeviceDataHelper = null;
    private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper = null;
    private GoalSettingsDataHelper mGoalSettingsDataHelper = null;

    private SharedPreferences scaleBatteriesSharedPreferences = null;

    @Override
    public View onCreateView(LayoutInflater inflaterBase, ViewGroup container, Bundle savedInstanceStateBase) {
        // Pass false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflaterBase.inflate(R.layout.frg_device_setting_screen_bf600, container, false);
    }

    @Override
    public void initVariables() {
        // The two-argument factory and system recreation leave activity null, so fall back to the
        // host. This must happen before the helpers and preferences below, which all use activity.
        if (activity == null)
            activity = (HMBaseViewBindingActivity) getActivity();

        isBackPressedRequire = false;

        // Setup runs when a factory set the flag or no BLE handle was obtained yet. Nothing here
        // clears the flag, so while it stays set every call repeats the setup, replacing handlers,
        // helpers and preferences.
        if (requireToLoadData || mBleApi == null) {
            handler = new Handler();
            mHandler = new Handler();

            this.log = LoggerFactory.getLogger("scale_log");
            log.debug(TAG + " : => " + " onCreate" + " => Time : " + new Date().toString());
            App.debug(TAG + " : => " + " onCreate" + " => Time : " + new Date().toString());

            this.utility = new com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities();

            isFirstTime = true;

            mDeviceDataHelper = new DeviceDataHelper(activity);
            mAdvancedScaleSettingsDataHelper = new AdvancedScaleSettingsDataHelper(activity);
            mGoalSettingsDataHelper = new GoalSettingsDataHelper(activity);

            sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

            scaleBatteriesSharedPreferences = activity.getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);

            // This refreshes the shared current BF800 user from the stored configuration's id.
            // With no configuration the previous value of currentBF800User is kept.
            if (Constants.BF800DeviceConfiguration != null)
                Constants.currentBF800User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());

            // If either BLE exception is raised, the remaining steps in this try are skipped and
            // only logged. A failed getInstance leaves mBleApi null, so the next initVariables
            // call retries the setup.
            try {
                mBleApi = BleApi.getInstance(activity);

                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800PairingScaleSelectionList : " + "", "before call setScaleDataTransferMode() : BleApi.SETTINGS_MODE1", 0);

                // settings transfer mode
                mBleApi.setScaleDataTransferMode(1);

                // allScaleList is static, so clearing it empties the list for every user of
                // BleApi, not only this screen.
                BleApi.allScaleList.clear();
            } catch (BleNotEnableException e) {
                App.error("initVariables:BleNotEnable", e);
            } catch (BleNotSupportedException e) {
                App.error("initVariables:BleNotSupported", e);
            }

            // This sits outside the try, so the global operation marker is set to the settings
            // operation even when BLE is disabled or unsupported.
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
        }
    }

    @Override
    public void postInitViews() {

        activity.setToolbarTitle(getString(R.string.Common_lbl_Settings));
        activity.ToolbarBottomMenuControl(activity, "DeviceAddWeightSettingActivityLevel", getString(R.string.Common_lbl_Settings), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    /**
     * This relies on initViews having assigned every view. A layout without one of these ids
     * leaves its field null and fails here.
     */
    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        tv_activity_level.setOnClickListener(this);
        tv_user_assignment.setOnClickListener(this);
        tv_user_allocationlimit.setOnClickListener(this);
        tv_unknown_measurement.setOnClickListener(this);
        tv_pregnancy_mode.setOnClickListener(this);
        tv_tare_mode.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_device_inforamtion.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        getData();
    }

    @Override
    public void initViews(View viewBase) {
        View view = viewBase;

        btnRemove = view.findViewById(R.id.btnRemove);
        tv_activity_level = view.findViewById(R.id.tv_activity_level);
        tv_user_assignment = view.findViewById(R.id.tv_user_assignment);
        tv_user_allocationlimit = view.findViewById(R.id.tv_user_allocationlimit);
        tv_unknown_measurement = view.findViewById(R.id.tv_unknown_measurement);
        tv_unit = view.findViewById(R.id.tv_unit);
        tv_device_inforamtion = view.findViewById(R.id.tv_device_inforamtion);
        ll_bf600settings = view.findViewById(R.id.ll_bf600settings);
        view_unknownmes = view.findViewById(R.id.view_unknownmes);
        fl_unknown_measurement = view.findViewById(R.id.fl_unknown_measurement);
        tv_unknownmeasurements_count = view.findViewById(R.id.tv_unknownmeasurements_count);
        // The layout ids for pregnancy and tare mode are written without underscores, unlike the
        // field names.
        tv_pregnancy_mode = view.findViewById(R.id.tv_pregnancymode);
        tv_tare_mode = view.findViewById(R.id.tv_taremode);
        view_pregnancy_mode = view.findViewById(R.id.view_pregnancymode);
        view_tare_mode = view.findViewById(R.id.view_taremode);
    }
}
