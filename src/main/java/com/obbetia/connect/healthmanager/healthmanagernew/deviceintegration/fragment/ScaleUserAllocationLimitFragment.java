/*
 * Shows a one-section checklist of user detection limits for a connected body scale and writes the
 * chosen limit back when the user leaves. getData picks one of three paths by currentScaleName.
 * The BF700/BF710/BF713/BF800/GS485 family gets a fixed list seeded from BF800DeviceConfiguration.
 * BF720 gets a BleApiForNewScale read answered in onGetScaleSetting. The other scales get a
 * FetchScaleSettings task that starts the scale's service and waits for a RECEIVED_* broadcast,
 * decoded by receiveScaleSetting. A tap on a row stores its limit in currentDetactionLimit;
 * onBackPressed compares that with the stored configuration, persists and sends any change, and in
 * most branches re-enters the activity's back handling with isBackPressedRequire set.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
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
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.WeightThreshold;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetScaleSetting;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its lifecycle overrides share state through the fields below. currentDetactionLimit is the value
 * shown, tapped and written back, and currentScaleName selects the branch in nearly every method.
 */
public class ScaleUserAllocationLimitFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Passed to show, dismiss and isCurrentFragment so the dialog and the toolbar back check are
     * tied to this fragment's tag.
     */
    private final static String TAG = "ScaleUserAllocationLimitFragment";
    private Logger log = null;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * Replaced, not cleared, by the prepare methods. Each rebuild makes a new list, so an adapter
     * built before the rebuild would still point at the old one.
     */
    private List<String> sectionList = new ArrayList<String>();
    /**
     * Rows shown under the single section header. The click listeners read this field at tap time,
     * so they always see the list of the latest rebuild.
     */
    private List<UserAllocationLimit> userAllocationLimitList = new ArrayList<UserAllocationLimit>();
    private ListAdapter userAllocationLimitAdapter = null;
    private SeparatedListAdapter separatedListAdapter = null;
    private ListView allocationLimitListView = null;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Starts at zero, is seeded from BF800DeviceConfiguration, is overwritten by each settings
     * read, and changes on every row tap. On back it is compared with the stored configuration to
     * decide whether anything is written.
     */
    private int currentDetactionLimit;
    /**
     * Created lazily by whichever task runs first and then reused, so FetchScaleSettings and
     * WriteDeviceUnit show the same dialog instance.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. WriteDeviceUnit uses it for the delayed close.
     */
    Handler mainHandler = new Handler();
    private Utilities utility = null;
    /**
     * Set just before this fragment calls activity.onBackPressed itself, so the nested
     * onBackPressed call returns true at once instead of writing again.
     */
    private boolean isBackPressedRequire;
    /**
     * Reset to false in initVariables. The receiver checks it after handling any broadcast and,
     * when it is set, triggers back navigation.
     */
    private boolean isBroadcastFromBackPress;
    /**
     * Stays "BF600" unless bndArgs carries a currentScaleName, so with no arguments the
     * service-based BF600 path is taken.
     */
    private String currentScaleName = "BF600";
    /**
     * Remains null when BleApi.getInstance throws in initVariables. Every later use checks for
     * null first.
     */
    private BleApi mBleApi = null;
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    /**
     * Only set for BF720, in getData or by checkBF720ConnectionStatus in onResume. It stays null
     * for every other scale, which makes the BF720-only checks skip.
     */
    private BleApiForNewScale bleApiForNewScale = null;

    /**
     * Stores the activity, device and argument bundle on fields of a new instance rather than in
     * fragment arguments. getData later reads the scale name from bndArgs.
     */
    public static ScaleUserAllocationLimitFragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
        ScaleUserAllocationLimitFragment scaleUserAllocationLimitFragment = new ScaleUserAllocationLimitFragment();
        scaleUserAllocationLimitFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        scaleUserAllocationLimitFragment.activity = activity;
        scaleUserAllocationLimitFragment.bndArgs = bndArgs;
        return scaleUserAllocationLimitFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_scale_user_allocation_limit, container, false);
    }

    @Override
    public void initVariables() {
        // Replaces the activity passed to getInstance with the one the fragment is actually
        // attached to.
        activity = (HMBaseViewBindingActivity) getActivity();
        isBackPressedRequire = false;
        isBroadcastFromBackPress = false;

        log = LoggerFactory.getLogger("scale_log");
        // The message appends a note only when BF800DeviceConfiguration is null. An empty suffix
        // means the configuration was present.
        log.debug(TAG + " : =>  onCreate => Time : " + (new Date().toString()) + ((Constants.BF800DeviceConfiguration != null) ? "" : " Constants.BF800DeviceConfiguration is null"));
        deviceDataHelper = new DeviceDataHelper(activity);
        utility = new Utilities();

        try {
            mBleApi = BleApi.getInstance(activity);
            // Mode 1 is the value onDeviceDisconnected checks before it removes fragments, so this
            // call arms that handler.
            mBleApi.setScaleDataTransferMode(1);
            // Without a BF800 configuration, currentDetactionLimit keeps its default of zero until
            // a scale read replaces it.
            if (Constants.BF800DeviceConfiguration != null) {
                currentDetactionLimit = Constants.BF800DeviceConfiguration.getUserDetectionLimits();
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "initVariables : ", "BF800DeviceConfiguration  currentDetactionLimit: " + currentDetactionLimit, true);
            }
        } catch (BleNotEnableException e) {
            App.error("initVariables:BleNotEnable", e);
        } catch (BleNotSupportedException e) {
            App.error("initVariables:BleNotSupported", e);
        }
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.Settings_BF800_lblUserDetectionLimits));
        // Sets the toolbar title and bottom-menu flags for this screen, with the localized Back
        // label as the button text.
        activity.ToolbarBottomMenuControl(
                activity,
                "DeviceAddWeightSettingActivityLevel",
                getString(R.string.Settings_BF800_lblUserDetectionLimits), false,
                false, false, true,
                false, true, true,
                getResources().getString(R.string.Common_btn_Back), false,
                false, "");
    }

    @Override
    public void addListeners() {
        // Routes the toolbar back arrow to onClick, which forwards to the activity only while this
        // fragment is current.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        getData();
    }

    @Override
    public void initViews(View view) {
        // getData's old-scale branch looks up the same ListView again before using it. The
        // broadcast and BF720 paths rely on this lookup.
        allocationLimitListView = (ListView) findViewById(R.id.list);
    }

    public void getData() {
        // The name is also copied to BleConstants.currentScaleName so the BLE library can see
        // which scale is active. onDestroyView clears it again.
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {
            currentScaleName = bndArgs.getString("currentScaleName");
            BleConstants.currentScaleName = currentScaleName;
        }
        // Old scales need no read from the device. Their list is built at once from the value
        // initVariables took out of BF800DeviceConfiguration.
        if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
            prepereSectionListForOldScales();
            // The adapter is created after prepereSectionListForOldScales so it wraps the freshly
            // built list rather than the empty initial one.
            userAllocationLimitAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, userAllocationLimitList);
            separatedListAdapter = new SeparatedListAdapter(activity);
            for (String section : sectionList)
                separatedListAdapter.addSection(section, userAllocationLimitAdapter);
            allocationLimitListView = (ListView) findViewById(R.id.list);
            allocationLimitListView.setAdapter(separatedListAdapter);
            allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Row 0 of the separated list is the header, so list index i - 1 sits at
                    // position i. Tapping position 2 checks index 1, clears indexes 0 and 2, and
                    // copies index 1's limit into currentDetactionLimit.
                    for (int i = 1; i <= userAllocationLimitList.size(); i++) {
                        if (position == i) {
                            userAllocationLimitList.get(i - 1).setChecked(true);
                            currentDetactionLimit = userAllocationLimitList.get(i - 1).getLimit();
                        } else
                            userAllocationLimitList.get(i - 1).setChecked(false);
                    }

                    // Both adapters are notified because the outer adapter wraps the inner one and
                    // the ListView observes only the outer adapter.
                    userAllocationLimitAdapter.notifyDataSetChanged();
                    separatedListAdapter.notifyDataSetChanged();

                    // The header row is disabled through SeparatedListAdapter.isEnabled, and
                    // ListView does not deliver clicks for disabled rows. That keeps position - 1
                    // at zero or above here.
                    App.info(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
                }
            });
        } else if ("BF720".equalsIgnoreCase(currentScaleName)) {

            // The BF720 reply arrives asynchronously as a GetScaleSetting event on
            // onGetScaleSetting. The list stays empty until that event is handled.
            bleApiForNewScale = new BleApiForNewScale(activity, this);
            HMLogger.writeDetailLogs(activity, TAG, " readScaleSetting for User allocation of BF720 scale", 0, true);
            bleApiForNewScale.readScaleSetting();

        } else {
            // Kept in a field so onDestroyView can hand it to destroyAsync. The result arrives
            // later as a broadcast to mGattUpdateReceiver.
            fetchScaleSettings = new FetchScaleSettings();
            fetchScaleSettings.execute();
        }
    }

    @Subscribe
    public void onGetScaleSetting(GetScaleSetting event) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "onGetScaleSetting : ", "currentScaleName: " + currentScaleName + ", currentDetactionLimit:" + currentDetactionLimit + ", event.getDetectionLimit:" + event.getDetectionLimit(), true);
        // The scale-name check keeps a settings event that arrives while another scale is shown
        // from overwriting this screen's limit.
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (event != null) {
                this.currentDetactionLimit = event.getDetectionLimit();
                // setLimit replaces the ListView adapter, so it is posted to the UI thread. The
                // event may be delivered on another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "onGetScaleSetting : ", "set User allocation Limit : " + currentDetactionLimit, true);
                        setLimit();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The isCurrentFragment check keeps a stale listener from popping the back stack when
        // another fragment owns the toolbar.
        if (v.getId() == R.id.ivToolbarBack && activity.isCurrentFragment(TAG)) {
            activity.onBackPressed();
        }

    }

    /**
     * Builds one header label and the three old-scale rows. Callers must run it before creating
     * the adapter that wraps userAllocationLimitList.
     */
    private void prepereSectionListForOldScales() {
        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.Settings_BF800_lblUserDetectionLimits));
        userAllocationLimitList = getUserAllocationLimitDataForOldScales();
    }

    /**
     * Same as the old-scale version, but uses getUserAllocationLimitData, which accepts limits 2,
     * 3 and 4.
     */
    private void prepereSectionList() {
        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.Settings_BF800_lblUserDetectionLimits));
        userAllocationLimitList = getUserAllocationLimitData();
    }

    /**
     * Returns three rows with limits 2, 3 and 4 in that order. The row whose limit equals
     * currentDetactionLimit is checked.
     */
    public ArrayList<UserAllocationLimit> getUserAllocationLimitData() {
        ArrayList<UserAllocationLimit> listLanguages = new ArrayList<>();

        // Only 2, 3 and 4 are mapped directly onto a row. Any other stored value falls to the
        // default branch below.
        if (currentDetactionLimit == 2 || currentDetactionLimit == 3 || currentDetactionLimit == 4) {
            UserAllocationLimit userAllocationLimitSensitive = new UserAllocationLimit();
            userAllocationLimitSensitive.setAllocationLimit(getResources().getString(R.string.BF600_userAllocation_Limit1));
            if (currentDetactionLimit == 2) {
                userAllocationLimitSensitive.setChecked(true);
            } else
                userAllocationLimitSensitive.setChecked(false);
            userAllocationLimitSensitive.setLimit(2);
            listLanguages.add(userAllocationLimitSensitive);

            UserAllocationLimit userAllocationLimitNormal = new UserAllocationLimit();
            userAllocationLimitNormal.setAllocationLimit(getResources().getString(R.string.BF600_userAllocation_Limit2));
            if (currentDetactionLimit == 3) {
                userAllocationLimitNormal.setChecked(true);
            } else
                userAllocationLimitNormal.setChecked(false);
            userAllocationLimitNormal.setLimit(3);
            listLanguages.add(userAllocationLimitNormal);

            UserAllocationLimit userAllocationLimitPermissive = new UserAllocationLimit();
            userAllocationLimitPermissive.setAllocationLimit(getResources().getString(R.string.BF600_userAllocation_Limit3));
            if (currentDetactionLimit == 4) {
                userAllocationLimitPermissive.setChecked(true);
            } else
                userAllocationLimitPermissive.setChecked(false);
            userAllocationLimitPermissive.setLimit(4);
            listLanguages.add(userAllocationLimitPermissive);
        } else {
            // Resetting the field here has a knock-on effect. If the scale reported 5, the
            // configuration still holds 5 while currentDetactionLimit becomes 3, so onBackPressed
            // sees a difference and writes 3 back even without a tap.
            currentDetactionLimit = 3;
            UserAllocationLimit userAllocationLimitSensitive = new UserAllocationLimit();
            userAllocationLimitSensitive.setAllocationLimit(getResources().getString(R.string.BF600_userAllocation_Limit1));
            userAllocationLimitSensitive.setChecked(false);
            userAllocationLimitSensitive.setLimit(2);
            listLanguages.add(userAllocationLimitSensitive);

            UserAllocationLimit userAllocationLimitNormal = new UserAllocationLimit();
            userAllocationLimitNormal.setAllocationLimit(getResources().getString(R.string.BF600_userAllocation_Limit2));
            userAllocationLimitNormal.setChecked(true);
            userAllocationLimitNormal.setLimit(3);
            listLanguages.add(userAllocationLimitNormal);

            UserAllocationLimit userAllocationLimitPermissive = new UserAllocationLimit();
            userAllocationLimitPermissive.setAllocationLimit(getResources().getString(R.string.BF600_userAllocation_Limit3));
            userAllocationLimitPermissive.setChecked(false);
            userAllocationLimitPermissive.setLimit(4);
            listLanguages.add(userAllocationLimitPermissive);
        }
        return listLanguages;
    }

    /**
     * Rows for the old-scale family. Each row is checked when currentDetactionLimit equals the
     * literal 1, 2 or 3 of its position, and its stored limit comes from the matching
     * WeightThreshold constant.
     */
    public ArrayList<UserAllocationLimit> getUserAllocationLimitDataForOldScales() {
        ArrayList<UserAllocationLimit> listLanguages = new ArrayList<>();

        UserAllocationLimit userAllocationLimitSensitive = new UserAllocationLimit();
        userAllocationLimitSensitive.setAllocationLimit(getResources().getString(R.string.UserAllocationLimit_Sensitive));
        // With no BF800 configuration, currentDetactionLimit is zero, so none of the three rows
        // starts checked.
        if (currentDetactionLimit == 1) {
            userAllocationLimitSensitive.setChecked(true);
        } else
            userAllocationLimitSensitive.setChecked(false);
        userAllocationLimitSensitive.setLimit(WeightThreshold.UD_Sensitive.getValue());
        listLanguages.add(userAllocationLimitSensitive);

        UserAllocationLimit userAllocationLimitNormal = new UserAllocationLimit();
        userAllocationLimitNormal.setAllocationLimit(getResources().getString(R.string.UserAllocationLimit_Normal));
        if (currentDetactionLimit == 2) {
            userAllocationLimitNormal.setChecked(true);
        } else
            userAllocationLimitNormal.setChecked(false);
        userAllocationLimitNormal.setLimit(WeightThreshold.UD_Normal.getValue());
        listLanguages.add(userAllocationLimitNormal);

        UserAllocationLimit userAllocationLimitPermissive = new UserAllocationLimit();
        userAllocationLimitPermissive.setAllocationLimit(getResources().getString(R.string.UserAllocationLimit_Permissive));
        if (currentDetactionLimit == 3) {
            userAllocationLimitPermissive.setChecked(true);
        } else
            userAllocationLimitPermissive.setChecked(false);
        userAllocationLimitPermissive.setLimit(WeightThreshold.UD_Generous.getValue());
        listLanguages.add(userAllocationLimitPermissive);
        return listLanguages;
    }

    @Override
    public boolean onBackPressed() {
        App.debug("currentDetactionLimit", "currentDetactionLimit => " + currentDetactionLimit);
        // The second, fragment-triggered call ends here, so the writes and tasks below run only on
        // the first back press.
        if (isBackPressedRequire)
            return true;

        // Each service-based scale only logs its stored limit and starts WriteDeviceUnit. The
        // comparison, saving and navigation happen inside that task and its delayed onPostExecute.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            App.debug("getUserDetectionLimits", "getUserDetectionLimits => " + Constants.BF600DeviceConfiguration.getUserDetectionLimits());
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.execute();
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            App.debug("getUserDetectionLimits", "getUserDetectionLimits => " + Constants.SRBF788DeviceConfiguration.getUserDetectionLimits());
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.execute();
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            App.debug("getUserDetectionLimits", "getUserDetectionLimits => " + Constants.SRBF1DeviceConfiguration.getUserDetectionLimits());
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.execute();
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            App.debug("getUserDetectionLimits", "getUserDetectionLimits => " + Constants.BF850DeviceConfiguration.getUserDetectionLimits());
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.execute();
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            App.debug("getUserDetectionLimits", "getUserDetectionLimits => " + Constants.BF105DeviceConfiguration.getUserDetectionLimits());
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.execute();
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            App.debug("getUserDetectionLimits", "getUserDetectionLimits => " + Constants.BF950DeviceConfiguration.getUserDetectionLimits());
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.execute();
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            App.debug("getUserDetectionLimits", "getUserDetectionLimits => " + Constants.BF1000DeviceConfiguration.getUserDetectionLimits());
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.execute();

        } else if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
            // Only a changed limit is written. An unchanged one goes straight to navigation in the
            // else branch.
            if (currentDetactionLimit != Constants.BF800DeviceConfiguration.getUserDetectionLimits()) {
                // Each WeightThreshold choice maps to a fixed pair handed to
                // setReferDefinitionToWeightThreshold. A value matching none of the three sends no
                // pair but is still stored.
                if (currentDetactionLimit == WeightThreshold.UD_Sensitive.getValue()) {
                    setReferDefinitionToWeightThreshold(1f, 2f);
                } else if (currentDetactionLimit == WeightThreshold.UD_Normal.getValue()) {
                    setReferDefinitionToWeightThreshold(2f, 22f);
                } else if (currentDetactionLimit == WeightThreshold.UD_Generous.getValue()) {
                    setReferDefinitionToWeightThreshold(4f, 22f);
                }

                // The shared configuration is updated first and then persisted through
                // DeviceDataHelper. This branch returns false without calling
                // activity.onBackPressed.
                Constants.BF800DeviceConfiguration.setUserDetectionLimits(currentDetactionLimit);
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
            } else {
                // The flag is set before the call so the re-entrant onBackPressed returns true
                // immediately.
                isBackPressedRequire = true;
                activity.onBackPressed();
            }
        } else if ("BF720".equalsIgnoreCase(currentScaleName)) {

            // The BF720 write happens only when a reader exists, a configuration is loaded and the
            // limit differs. The current device unit is sent along unchanged.
            if (bleApiForNewScale != null) {
                if (Constants.BF720DeviceConfiguration != null) {
                    if (currentDetactionLimit != Constants.BF720DeviceConfiguration.getUserDetectionLimits()) {
                        bleApiForNewScale.writeScaleData(currentDetactionLimit, Constants.BF720DeviceConfiguration.getDeviceUnit(), false);
                    }
                }
            }
            // Unlike the service scales, BF720 navigates straight away without waiting for the
            // write, dismissing any dialog still shown from earlier.
            if (progressDialog != null && progressDialog.isShowing())
                dismiss(TAG, progressDialog);
            isBackPressedRequire = true;
            activity.onBackPressed();

        }
        // Every path reaching here has either started asynchronous work or finished navigation,
        // and the false result goes back to the base fragment's caller.
        return false;
    }

    @Override
    @Subscribe
    public void onDisConnectDevice(DisConnectDevice event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (bleApiForNewScale != null) {
                bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG, bndArgs);
            }
        }
    }

    /**
     * Null until getData starts the task, so destroyAsync may receive null here.
     */
    private FetchScaleSettings fetchScaleSettings;

    @Override
    public void onDestroyView() {
        destroyAsync(writeDeviceUnit, fetchScaleSettings);
        // Clears the scale name that getData published to the BLE library.
        BleConstants.currentScaleName = "";
        super.onDestroyView();
    }

    /**
     * Shows the wait dialog on the UI thread, then asks the scale service for its settings in the
     * background. The dialog is dismissed by the receiver when the RECEIVED_* broadcast arrives,
     * not by this task.
     */
    private class FetchScaleSettings extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog is built once with an empty title and a non-cancelable outside touch.
            // Later runs reuse it and only call show again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
            }
            show(TAG, progressDialog);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only sends a start request. The settings come back later through
            // mGattUpdateReceiver.
            readScaleSettings();
            return null;
        }
    }

    /**
     * Maps the scale name to its service class. Names such as BF720 or the old-scale family match
     * none of them and start nothing.
     */
    public void readScaleSettings() {
        Intent intent = null;
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            intent = new Intent(activity, BF600ScaleService.class);

        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            intent = new Intent(activity, SRBF788ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {

            intent = new Intent(activity, SRBF1ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            intent = new Intent(activity, BF850ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            intent = new Intent(activity, BF105ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            intent = new Intent(activity, BF950ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            intent = new Intent(activity, BF1000ScaleService.class);
        }


        // The ReadScaleSetting extra tells the started service to read settings. The result
        // returns as a broadcast that mGattUpdateReceiver must already be registered for, which
        // onResume ensures.
        if (intent != null) {
            intent.putExtra("ReadScaleSetting", true);
            activity.startService(intent);
        }

    }

    /**
     * Registers the single receiver once per scale service filter. One unregisterReceiver call in
     * BroadcastUnRegister removes all of these registrations together.
     */
    private void BroadcastRegister() {
        // RECEIVER_NOT_EXPORTED exists only from API 33. Older releases use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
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
     * Handles settings and disconnect broadcasts from every scale service. It runs on the main
     * thread, which lets it rebuild the ListView directly.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().toString();
            // The BF600 reply and the generic GATT_DISCONNECTED form one if chain, and the other
            // scales form a second chain below. Each action string matches at most one branch in
            // total.
            if ("RECEIVED_ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                // receiveScaleSetting must run first, because it writes the decoded limit into the
                // configuration read on the next line.
                receiveScaleSetting();
                currentDetactionLimit = Constants.BF600DeviceConfiguration.getUserDetectionLimits();
                App.debug("currentDetactionLimit", "currentDetactionLimit =>" + currentDetactionLimit);
                setLimit();
            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserAllocation", "ScaleUserAllocation => ScaleConnectionStatus");
                // A disconnect posts ScaleConnectionStatus(false) on the BleApi bus and leaves
                // this screen open.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleAssignUserAllocationLimitActivity", "ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
            }


            // The SR-BF788 disconnect differs from the others by also unwinding to
            // DeviceSettingScreenFragment, on the UI thread.
            if ("RECEIVED_SRBF788_ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                receiveScaleSetting();
                currentDetactionLimit = Constants.SRBF788DeviceConfiguration.getUserDetectionLimits();
                App.debug("currentDetactionLimit", "currentDetactionLimit =>" + currentDetactionLimit);

                setLimit();
            } else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserAllocation", "ScaleUserAllocation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleAssignUserAllocationLimitActivity", "ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeFrg(activity, DeviceSettingScreenFragment.TAG, bndArgs);
                    }
                });
            } else if ("RECEIVED_BF850ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                receiveScaleSetting();
                currentDetactionLimit = Constants.BF850DeviceConfiguration.getUserDetectionLimits();
                App.debug("currentDetactionLimit", "currentDetactionLimit =>" + currentDetactionLimit);
                // Same rebuild as setLimit: prepare the rows, wrap them, attach, and install the
                // tap listener. The list must be prepared before the adapter is created.
                prepereSectionList();
                userAllocationLimitAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, userAllocationLimitList);
                separatedListAdapter = new SeparatedListAdapter(activity);
                for (String section : sectionList)
                    separatedListAdapter.addSection(section, userAllocationLimitAdapter);
                allocationLimitListView.setAdapter(separatedListAdapter);
                allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        for (int i = 1; i <= userAllocationLimitList.size(); i++) {
                            if (position == i) {
                                userAllocationLimitList.get(i - 1).setChecked(true);
                                currentDetactionLimit = userAllocationLimitList.get(i - 1).getLimit();
                            } else
                                userAllocationLimitList.get(i - 1).setChecked(false);
                        }

                        userAllocationLimitAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        App.info(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
                    }
                });
            } else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserAllocation", "ScaleUserAllocation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleAssignUserAllocationLimitActivity", "ScaleAssignUserAllocationLimitActivity : BF850GATT_DISCONNECTED called");
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : BF850GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF105ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                receiveScaleSetting();
                currentDetactionLimit = Constants.BF105DeviceConfiguration.getUserDetectionLimits();
                App.debug("currentDetactionLimit", "currentDetactionLimit =>" + currentDetactionLimit);
                prepereSectionList();
                userAllocationLimitAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, userAllocationLimitList);
                separatedListAdapter = new SeparatedListAdapter(activity);
                for (String section : sectionList)
                    separatedListAdapter.addSection(section, userAllocationLimitAdapter);
                allocationLimitListView.setAdapter(separatedListAdapter);
                allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        for (int i = 1; i <= userAllocationLimitList.size(); i++) {
                            if (position == i) {
                                userAllocationLimitList.get(i - 1).setChecked(true);
                                currentDetactionLimit = userAllocationLimitList.get(i - 1).getLimit();
                            } else
                                userAllocationLimitList.get(i - 1).setChecked(false);
                        }

                        userAllocationLimitAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        App.info(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
                    }
                });
            } else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserAllocation", "ScaleUserAllocation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleAssignUserAllocationLimitActivity", "ScaleAssignUserAllocationLimitActivity : BF105GATT_DISCONNECTED called");
                log.debug(TAG + " : BF105GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF950ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                receiveScaleSetting();
                currentDetactionLimit = Constants.BF950DeviceConfiguration.getUserDetectionLimits();
                App.debug("currentDetactionLimit", "currentDetactionLimit =>" + currentDetactionLimit);
                prepereSectionList();
                userAllocationLimitAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, userAllocationLimitList);
                separatedListAdapter = new SeparatedListAdapter(activity);
                for (String section : sectionList)
                    separatedListAdapter.addSection(section, userAllocationLimitAdapter);
                allocationLimitListView.setAdapter(separatedListAdapter);
                allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        for (int i = 1; i <= userAllocationLimitList.size(); i++) {
                            if (position == i) {
                                userAllocationLimitList.get(i - 1).setChecked(true);
                                currentDetactionLimit = userAllocationLimitList.get(i - 1).getLimit();
                            } else
                                userAllocationLimitList.get(i - 1).setChecked(false);
                        }

                        userAllocationLimitAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        App.info(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
                    }
                });
            } else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserAllocation", "ScaleUserAllocation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleAssignUserAllocationLimitActivity", "ScaleAssignUserAllocationLimitActivity : BF950GATT_DISCONNECTED called");
                log.debug(TAG + " : BF950GATT_DISCONNECTED called");
            } else if ("RECEIVED_SRBF1ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                receiveScaleSetting();
                currentDetactionLimit = Constants.SRBF1DeviceConfiguration.getUserDetectionLimits();
                App.debug("currentDetactionLimit", "currentDetactionLimit =>" + currentDetactionLimit);
                prepereSectionList();
                userAllocationLimitAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, userAllocationLimitList);
                separatedListAdapter = new SeparatedListAdapter(activity);
                for (String section : sectionList)
                    separatedListAdapter.addSection(section, userAllocationLimitAdapter);
                allocationLimitListView.setAdapter(separatedListAdapter);
                allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        for (int i = 1; i <= userAllocationLimitList.size(); i++) {
                            if (position == i) {
                                userAllocationLimitList.get(i - 1).setChecked(true);
                                currentDetactionLimit = userAllocationLimitList.get(i - 1).getLimit();
                            } else
                                userAllocationLimitList.get(i - 1).setChecked(false);
                        }

                        userAllocationLimitAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        App.info(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
                    }
                });
            } else if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserAllocation", "ScaleUserAllocation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleAssignUserAllocationLimitActivity", "ScaleAssignUserAllocationLimitActivity : GATT_SRBF1DISCONNECTED called");
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_SRBF1DISCONNECTED called");
            } else if ("RECEIVED_BF1000ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                receiveScaleSetting();
                currentDetactionLimit = Constants.BF1000DeviceConfiguration.getUserDetectionLimits();
                App.debug("currentDetactionLimit", "currentDetactionLimit =>" + currentDetactionLimit);
                prepereSectionList();
                userAllocationLimitAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, userAllocationLimitList);
                separatedListAdapter = new SeparatedListAdapter(activity);
                for (String section : sectionList)
                    separatedListAdapter.addSection(section, userAllocationLimitAdapter);
                allocationLimitListView.setAdapter(separatedListAdapter);
                allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        for (int i = 1; i <= userAllocationLimitList.size(); i++) {
                            if (position == i) {
                                userAllocationLimitList.get(i - 1).setChecked(true);
                                currentDetactionLimit = userAllocationLimitList.get(i - 1).getLimit();
                            } else
                                userAllocationLimitList.get(i - 1).setChecked(false);
                        }

                        userAllocationLimitAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        App.info(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
                    }
                });
            } else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserAllocation", "ScaleUserAllocation => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleAssignUserAllocationLimitActivity", "ScaleAssignUserAllocationLimitActivity : BF1000GATT_DISCONNECTED called");
                log.debug(TAG + " : BF1000GATT_DISCONNECTED called");
            }
            // Evaluated after every broadcast, including unrelated actions, so any broadcast
            // navigates back once the flag is set.
            if (isBroadcastFromBackPress) {

                isBackPressedRequire = true;
                activity.onBackPressed();
            }

        }
    };

    /**
     * Decodes the last settings packet kept by the active scale's service into the shared
     * configuration and user objects. Only the branch for currentScaleName runs; other names
     * change nothing.
     */
    private void receiveScaleSetting() {
        // The BF600 and SR-BF788 branches run only when their configuration is loaded. Otherwise
        // nothing is decoded and the caller reads the previous limit.
        if (currentScaleName.equalsIgnoreCase("BF600") && Constants.BF600DeviceConfiguration != null) {
            byte[] value = BF600ScaleService.receivedScaleSetting;
            log.debug(TAG + " : =>  receiveScaleSetting ");
            App.debug(TAG + " : =>  receiveScaleSetting ");
            String[] stringUnitsKilo = {"Kilo", "Pound", "Stone"};
            // Masking with 0xFF turns the signed Java byte into 0 to 255. The code is stored as
            // the device unit unchanged, and the three labels are used only in the log.
            int ScaleUnit = value[1] & 0xFF;
            App.debug("ScaleUnit", "ScaleUnit => " + stringUnitsKilo[ScaleUnit] + " Unit => " + ScaleUnit);
            Constants.BF600DeviceConfiguration.setDeviceUnit(ScaleUnit);
            float fthreshold = ((value[5] << 8 & 0xFF00) + (value[4] & 0xFF)); // weight threshold, little-endian in bytes 4-5
            // Tenths become whole units. Bytes 4 = 0x2C and 5 = 0x01 give 300, which becomes 30.0.
            // Masking byte 4 keeps 0xC8 at 200 instead of -56.
            double dbThreshold = fthreshold / 10;
            Double dbUserDetectionLimits = new Double(Double.parseDouble(String.valueOf(dbThreshold)));
            // intValue truncates, so a raw 35 (3.5) is stored as limit 3.
            Constants.BF600DeviceConfiguration.setUserDetectionLimits(dbUserDetectionLimits.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(dbThreshold));
            float fPgnThreshold = ((value[7] << 8 & 0xFF00) + (value[6] & 0xFF)); // body fat threshold, little-endian in bytes 6-7
            double dbPgnThreshold = fPgnThreshold / 10;
            // Byte pair 6-7 is scaled the same way and stored on the current user. WriteDeviceUnit
            // later multiplies it back by ten.
            Constants.currentBF600User.setBf(dbPgnThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + dbPgnThreshold);
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788") && Constants.SRBF788DeviceConfiguration != null) {
            byte[] value = SRBF788ScaleService.receivedScaleSetting;
            log.debug(TAG + " : =>  receiveScaleSetting ");
            App.debug(TAG + " : =>  receiveScaleSetting ");
            String[] stringUnitsKilo = {"Kilo", "Pound", "Stone"};
            int ScaleUnit = value[1] & 0xFF;
            App.debug("ScaleUnit", "ScaleUnit => " + stringUnitsKilo[ScaleUnit] + " Unit => " + ScaleUnit);
            Constants.SRBF788DeviceConfiguration.setDeviceUnit(ScaleUnit);
            float fthreshold = ((value[5] << 8 & 0xFF00) + (value[4] & 0xFF)); // weight threshold, little-endian in bytes 4-5
            double dbThreshold = fthreshold / 10;
            Double dbUserDetectionLimits = new Double(Double.parseDouble(String.valueOf(dbThreshold)));
            Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(dbUserDetectionLimits.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(dbThreshold));
            float fPgnThreshold = ((value[7] << 8 & 0xFF00) + (value[6] & 0xFF)); // body fat threshold, little-endian in bytes 6-7
            double dbPgnThreshold = fPgnThreshold / 10;
            Constants.currentSRBF788User.setBf(dbPgnThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + dbPgnThreshold);
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            byte[] value = SRBF1ScaleService.receivedScaleSetting;
            log.debug(TAG + " : =>  receiveScaleSetting ");
            App.debug(TAG + " : =>  receiveScaleSetting ");
            String[] stringUnitsKilo = {"Kilo", "Pound", "Stone"};
            int ScaleUnit = value[1] & 0xFF;
            App.debug("ScaleUnit", "ScaleUnit => " + stringUnitsKilo[ScaleUnit] + " Unit => " + ScaleUnit);
            Constants.SRBF1DeviceConfiguration.setDeviceUnit(ScaleUnit);
            float fthreshold = ((value[5] << 8 & 0xFF00) + (value[4] & 0xFF)); // weight threshold, little-endian in bytes 4-5
            double dbThreshold = fthreshold / 10;
            Double dbUserDetectionLimits = new Double(Double.parseDouble(String.valueOf(dbThreshold)));
            Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(dbUserDetectionLimits.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(dbThreshold));
            float fPgnThreshold = ((value[7] << 8 & 0xFF00) + (value[6] & 0xFF)); // body fat threshold, little-endian in bytes 6-7
            double dbPgnThreshold = fPgnThreshold / 10;
            Constants.currentSRBF1User.setBf(dbPgnThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + dbPgnThreshold);
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            byte[] value = BF850ScaleService.receivedScaleSetting;
            log.debug(TAG + " : =>  receiveScaleSetting ");
            App.debug(TAG + " : =>  receiveScaleSetting ");
            String[] stringUnitsKilo = {"Kilo", "Pound", "Stone"};
            int ScaleUnit = value[1] & 0xFF;
            App.debug("ScaleUnit", "ScaleUnit => " + stringUnitsKilo[ScaleUnit] + " Unit => " + ScaleUnit);
            Constants.BF850DeviceConfiguration.setDeviceUnit(ScaleUnit);
            float fthreshold = ((value[5] << 8 & 0xFF00) + (value[4] & 0xFF)); // weight threshold, little-endian in bytes 4-5
            double dbThreshold = fthreshold / 10;
            Double dbUserDetectionLimits = new Double(Double.parseDouble(String.valueOf(dbThreshold)));
            Constants.BF850DeviceConfiguration.setUserDetectionLimits(dbUserDetectionLimits.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(dbThreshold));
            float fPgnThreshold = ((value[7] << 8 & 0xFF00) + (value[6] & 0xFF)); // body fat threshold, little-endian in bytes 6-7
            double dbPgnThreshold = fPgnThreshold / 10;
            Constants.currentBF850User.setBf(dbPgnThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + dbPgnThreshold);
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            byte[] value = BF105ScaleService.receivedScaleSetting;
            log.debug(TAG + " : =>  receiveScaleSetting ");
            App.debug(TAG + " : =>  receiveScaleSetting ");
            String[] stringUnitsKilo = {"Kilo", "Pound", "Stone"};
            int ScaleUnit = value[1] & 0xFF;
            App.debug("ScaleUnit", "ScaleUnit => " + stringUnitsKilo[ScaleUnit] + " Unit => " + ScaleUnit);
            Constants.BF105DeviceConfiguration.setDeviceUnit(ScaleUnit);
            float fthreshold = ((value[5] << 8 & 0xFF00) + (value[4] & 0xFF)); // weight threshold, little-endian in bytes 4-5
            double dbThreshold = fthreshold / 10;
            Double dbUserDetectionLimits = new Double(Double.parseDouble(String.valueOf(dbThreshold)));
            Constants.BF105DeviceConfiguration.setUserDetectionLimits(dbUserDetectionLimits.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(dbThreshold));
            float fPgnThreshold = ((value[7] << 8 & 0xFF00) + (value[6] & 0xFF)); // body fat threshold, little-endian in bytes 6-7
            double dbPgnThreshold = fPgnThreshold / 10;
            Constants.currentBF105User.setBf(dbPgnThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + dbPgnThreshold);
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            byte[] value = BF950ScaleService.receivedScaleSetting;
            log.debug(TAG + " : =>  receiveScaleSetting ");
            App.debug(TAG + " : =>  receiveScaleSetting ");
            String[] stringUnitsKilo = {"Kilo", "Pound", "Stone"};
            int ScaleUnit = value[1] & 0xFF;
            App.debug("ScaleUnit", "ScaleUnit => " + stringUnitsKilo[ScaleUnit] + " Unit => " + ScaleUnit);
            Constants.BF950DeviceConfiguration.setDeviceUnit(ScaleUnit);
            float fthreshold = ((value[5] << 8 & 0xFF00) + (value[4] & 0xFF)); // weight threshold, little-endian in bytes 4-5
            double dbThreshold = fthreshold;
            // BF950 accepts two encodings. A raw value of 256 or more is read in thousandths, so
            // 3000 gives 3.0, and smaller values in tenths, so 30 gives 3.0. WriteDeviceUnit sends
            // BF950 limits times 1000.
            if (fthreshold >= 256) {
                dbThreshold = dbThreshold / 1000;
            } else {
                dbThreshold = dbThreshold / 10;
            }

            Double dbUserDetectionLimits = new Double(Double.parseDouble(String.valueOf(dbThreshold)));
            Constants.BF950DeviceConfiguration.setUserDetectionLimits(dbUserDetectionLimits.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(dbThreshold));
            float fPgnThreshold = ((value[7] << 8 & 0xFF00) + (value[6] & 0xFF)); // body fat threshold, little-endian in bytes 6-7
            double dbPgnThreshold = fPgnThreshold / 10;
            Constants.currentBF950User.setBf(dbPgnThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + dbPgnThreshold);
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            byte[] value = BF1000ScaleService.receivedScaleSetting;
            log.debug(TAG + " : =>  receiveScaleSetting ");
            App.debug(TAG + " : =>  receiveScaleSetting ");
            String[] stringUnitsKilo = {"Kilo", "Pound", "Stone"};
            int ScaleUnit = value[1] & 0xFF;
            App.debug("ScaleUnit", "ScaleUnit => " + stringUnitsKilo[ScaleUnit] + " Unit => " + ScaleUnit);
            Constants.BF1000DeviceConfiguration.setDeviceUnit(ScaleUnit);
            float fthreshold = ((value[5] << 8 & 0xFF00) + (value[4] & 0xFF)); // weight threshold, little-endian in bytes 4-5
            double dbThreshold = fthreshold / 10;
            Double dbUserDetectionLimits = new Double(Double.parseDouble(String.valueOf(dbThreshold)));
            Constants.BF1000DeviceConfiguration.setUserDetectionLimits(dbUserDetectionLimits.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(dbThreshold));
            float fPgnThreshold = ((value[7] << 8 & 0xFF00) + (value[6] & 0xFF)); // body fat threshold, little-endian in bytes 6-7
            double dbPgnThreshold = fPgnThreshold / 10;
            Constants.currentBF1000User.setBf(dbPgnThreshold);
            App.debug("bodyFatThreshold", "bodyFatThreshold => " + dbPgnThreshold);
        }

    }

    /**
     * One call removes all seven filter registrations made in BroadcastRegister. It must stay
     * paired with the onResume registration.
     */
    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onPause() {
        if (progressDialog != null && progressDialog.isShowing())
            dismiss(TAG, progressDialog);
        // Unregistering here means settings replies that arrive while paused are not delivered to
        // this fragment.
        BroadcastUnRegister();
        if (mBleApi != null)
            BleApi.unRegisterForNotifications(this);

        if (bleApiForNewScale != null) {

            bleApiForNewScale.unRegisterForNotifications();
        }
        log.debug(TAG + " isAppIsInBackground => " + Utilities.isAppIsInBackground(activity));
        App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + Utilities.isAppIsInBackground(activity));
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBleApi != null)
            BleApi.registerForNotifications(this);
        if (this.deviceDataHelper == null)
            deviceDataHelper = new DeviceDataHelper(this.activity);
        BroadcastRegister();
        // The helper's result replaces bleApiForNewScale, so the BF720-only branches elsewhere
        // depend on what it returns for the current scale name.
        bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName, bleApiForNewScale, activity, this);


    }

    /**
     * Rebuilds the list from currentDetactionLimit with the 2/3/4 mapping and installs a fresh tap
     * listener. It touches the ListView, so callers run it on the UI thread.
     */
    private void setLimit() {
        // Must run before the adapter is built, since it replaces userAllocationLimitList with a
        // new list.
        prepereSectionList();
        userAllocationLimitAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, userAllocationLimitList);
        separatedListAdapter = new SeparatedListAdapter(activity);
        for (String section : sectionList)
            separatedListAdapter.addSection(section, userAllocationLimitAdapter);
        allocationLimitListView.setAdapter(separatedListAdapter);
        allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for (int i = 1; i <= userAllocationLimitList.size(); i++) {
                    if (position == i) {
                        userAllocationLimitList.get(i - 1).setChecked(true);
                        currentDetactionLimit = userAllocationLimitList.get(i - 1).getLimit();
                    } else
                        userAllocationLimitList.get(i - 1).setChecked(false);
                }

                userAllocationLimitAdapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                App.info(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
            }
        });
    }

    /**
     * One row of the checklist: the label shown, whether its checkbox is ticked, and the numeric
     * limit a tap stores.
     */
    private class UserAllocationLimit {
        private String allocationLimit;
        private boolean isChecked;
        private int limit;

        public String getAllocationLimit() {
            return allocationLimit;
        }

        public int getLimit() {
            return limit;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setAllocationLimit(String allocationLimit) {
            this.allocationLimit = allocationLimit;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

    }

    /**
     * Flattens a map of labelled sections into one ListView. Each section takes one header row
     * followed by its items, so a section of three rows occupies four positions.
     */
    private class SeparatedListAdapter extends BaseAdapter {

        /**
         * LinkedHashMap keeps sections in insertion order, which every position walk below relies
         * on. Adding the same label twice replaces that section's adapter while its header is
         * still added again.
         */
        public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
        public final ArrayAdapter<String> headers;
        /**
         * Headers use view type 0, and item types are numbered from 1 upward in getItemViewType.
         */
        public final static int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        /**
         * The header text and the adapter are added in the same call, so the index of a header in
         * headers matches the order of sections.
         */
        public void addSection(String section, ListAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);
        }

        @Override
        public List<Object> getItem(int position) {
            List<Object> list = new ArrayList<Object>();
            int sectionIndex = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                // Position is reduced by each earlier section's size, so zero at this point means
                // the header of the current section.
                if (position == 0) {

                    return list;
                }
                if (position < size) {
                    list.add(sectionIndex);
                    position--;
                    list.add(adapter.getItem(position));
                    return list;
                }
                position -= size;
                sectionIndex++;
            }
            return null;
        }

        @Override
        public int getCount() {
            int total = 0;
            for (ListAdapter adapter : sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        @Override
        public int getViewTypeCount() {
            int total = 1;
            for (ListAdapter adapter : sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 1;
            for (Object section : sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0)
                    return TYPE_SECTION_HEADER;
                if (position < size)
                    return type + adapter.getItemViewType(position - 1);

                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0)
                    return headers.getView(sectionnum, convertView, parent);
                if (position < size)
                    return adapter.getView(sectionnum, position - 1, convertView, parent);

                position -= size;
                sectionnum++;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Draws each UserAllocationLimit as a label plus checkbox. SeparatedListAdapter calls its
     * four-argument getView rather than the standard three-argument one.
     */
    private class ListAdapter extends ArrayAdapter<UserAllocationLimit> {
        private LayoutInflater inflater;
        private List<UserAllocationLimit> data;

        public ListAdapter(Context context, int textViewResourceId, List<UserAllocationLimit> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the same list reference given to ArrayAdapter, so checked flags changed by the
            // tap listeners show up after notifyDataSetChanged.
            data = objects;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The section number is not used. The row at position is read from data, and a recycled
         * view is reused when one is passed in.
         */
        public View getView(int section, int position, View convertView, ViewGroup parent) {
            UserAllocationLimit userallocationLimit = data.get(position);
            // Inflating with a null root happens only when no view is recycled, so recycled rows
            // keep their earlier layout and only text and check state are refreshed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_new_checkbox, null);
            }

            TextView label = (TextView) convertView.findViewById(R.id.lblLanguageName);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chkLanguage);

            label.setText(userallocationLimit.getAllocationLimit());
            checkBox.setChecked(userallocationLimit.isChecked());
            return convertView;
        }
    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detaield Logs : Scale : BF800ImperialUnitSelectionList : ", "onDevicedisconnected", 0);

                    if (mBleApi != null) {
                        // The fragments are removed only in data transfer mode 1, the mode
                        // initVariables sets, and activity.removeFrg receives 2.
                        if (mBleApi.getScaleDataTransferMode() == 1) {
                            if (mBleApi != null) {
                                if (mBleApi.getScaleDataTransferMode() == 1) {
                                    activity.removeFrg(activity, 2);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The doubles are narrowed to floats before mBleApi receives them. Nothing is sent when
     * mBleApi is null, which happens when the BleApi.getInstance call in initVariables failed.
     */
    private void setReferDefinitionToWeightThreshold(double userBMI1, double userBMI2) {
        float fUserBMI1 = (float) userBMI1;
        float fUserBMI2 = (float) userBMI2;
        if (mBleApi != null)
            mBleApi.setReferDefinitionToWeightThreshold(fUserBMI1, fUserBMI2);
    }

    /**
     * Null until onBackPressed starts the task for a service-based scale. onDestroyView passes it
     * to destroyAsync either way.
     */
    private WriteDeviceUnit writeDeviceUnit;

    /**
     * Saves a changed limit to the database and sends it, with unit, language, time format and
     * body-fat value, to the scale's service off the UI thread. The screen is then closed after a
     * fixed delay.
     */
    private class WriteDeviceUnit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Uses the same lazily created dialog as FetchScaleSettings, so whichever task runs
            // first builds it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
            }
            show(TAG, progressDialog);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The remaining work runs only when the limit differs from the stored configuration.
            // Otherwise the task does nothing and onPostExecute still closes the screen.
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed : ", "onBackPressed", 0);

            if (currentScaleName.equalsIgnoreCase("BF600")) {
                if (currentDetactionLimit != Constants.BF600DeviceConfiguration.getUserDetectionLimits()) {
                    // Values 2, 3 and 4 are stored as they are, and any other value is stored as
                    // 3. The same mapping repeats for every service scale below.
                    if (currentDetactionLimit == 2) {
                        Constants.BF600DeviceConfiguration.setUserDetectionLimits(2);

                    } else if (currentDetactionLimit == 3) {
                        Constants.BF600DeviceConfiguration.setUserDetectionLimits(3);
                    } else if (currentDetactionLimit == 4) {
                        Constants.BF600DeviceConfiguration.setUserDetectionLimits(4);
                    } else {
                        Constants.BF600DeviceConfiguration.setUserDetectionLimits(3);
                    }

                    // The order matters. The configuration is saved, reloaded from the database
                    // for this user and device, and its id is linked into the user record, which
                    // is then saved and reloaded so both shared objects match the stored rows.
                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
                    App.debug("updateDeviceClientDetails", "ScaleUserAllocation : updateDeviceClientDetails => " + Constants.currentBF600User.getId());
                    Constants.BF600DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());
                    Constants.currentBF600User.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
                    Constants.currentBF600User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF600DeviceConfiguration.getId());

                    Intent intent = new Intent(activity, BF600ScaleService.class);
                    intent.putExtra("WriteUnit", true);
                    intent.putExtra("Language", Constants.LANGUAGE);
                    intent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    intent.putExtra("Unit", Constants.BF600DeviceConfiguration.getDeviceUnit());
                    // The limit goes back in tenths, mirroring the division by ten in
                    // receiveScaleSetting, so limit 3 is sent as 30.
                    intent.putExtra("weightThreshold", Constants.BF600DeviceConfiguration.getUserDetectionLimits() * 10);
                    // The body-fat value is truncated to a whole number before scaling, so 2.5 is
                    // sent as 20.
                    intent.putExtra("bodyFatThreshold", new Double("" + Constants.currentBF600User.getBf()).intValue() * 10);
                    activity.startService(intent);
                }
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                if (currentDetactionLimit != Constants.SRBF788DeviceConfiguration.getUserDetectionLimits()) {
                    if (currentDetactionLimit == 2) {
                        Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(2);

                    } else if (currentDetactionLimit == 3) {
                        Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(3);
                    } else if (currentDetactionLimit == 4) {
                        Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(4);
                    } else {
                        Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(3);
                    }

                    deviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);
                    App.debug("updateDeviceClientDetails", "ScaleUserAllocation : updateDeviceClientDetails => " + Constants.currentSRBF788User.getId());
                    Constants.SRBF788DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());
                    Constants.currentSRBF788User.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
                    Constants.currentSRBF788User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF788DeviceConfiguration.getId());

                    Intent intent = new Intent(activity, SRBF788ScaleService.class);
                    intent.putExtra("WriteUnit", true);
                    intent.putExtra("Language", Constants.LANGUAGE);
                    intent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    intent.putExtra("Unit", Constants.SRBF788DeviceConfiguration.getDeviceUnit());
                    intent.putExtra("weightThreshold", Constants.SRBF788DeviceConfiguration.getUserDetectionLimits() * 10);
                    intent.putExtra("bodyFatThreshold", new Double("" + Constants.currentSRBF788User.getBf()).intValue() * 10);
                    activity.startService(intent);
                }
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                if (currentDetactionLimit != Constants.SRBF1DeviceConfiguration.getUserDetectionLimits()) {
                    if (currentDetactionLimit == 2) {
                        Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(2);

                    } else if (currentDetactionLimit == 3) {
                        Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(3);
                    } else if (currentDetactionLimit == 4) {
                        Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(4);
                    } else {
                        Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(3);
                    }

                    deviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);
                    App.debug("updateDeviceClientDetails", "ScaleUserAllocation : updateDeviceClientDetails => " + Constants.currentSRBF1User.getId());
                    Constants.SRBF1DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());
                    Constants.currentSRBF1User.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
                    Constants.currentSRBF1User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF1DeviceConfiguration.getId());

                    Intent intent = new Intent(activity, SRBF1ScaleService.class);
                    intent.putExtra("WriteUnit", true);
                    intent.putExtra("Language", Constants.LANGUAGE);
                    intent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    intent.putExtra("Unit", Constants.SRBF1DeviceConfiguration.getDeviceUnit());
                    intent.putExtra("weightThreshold", Constants.SRBF1DeviceConfiguration.getUserDetectionLimits() * 10);
                    intent.putExtra("bodyFatThreshold", new Double("" + Constants.currentSRBF1User.getBf()).intValue() * 10);
                    activity.startService(intent);
                }
            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                if (currentDetactionLimit != Constants.BF850DeviceConfiguration.getUserDetectionLimits()) {
                    if (currentDetactionLimit == 2) {
                        Constants.BF850DeviceConfiguration.setUserDetectionLimits(2);

                    } else if (currentDetactionLimit == 3) {
                        Constants.BF850DeviceConfiguration.setUserDetectionLimits(3);
                    } else if (currentDetactionLimit == 4) {
                        Constants.BF850DeviceConfiguration.setUserDetectionLimits(4);
                    } else {
                        Constants.BF850DeviceConfiguration.setUserDetectionLimits(3);
                    }

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);
                    App.debug("updateDeviceClientDetails", "ScaleUserAllocation : BF850 updateDeviceClientDetails => " + Constants.currentBF850User.getId());
                    Constants.BF850DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());
                    Constants.currentBF850User.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
                    Constants.currentBF850User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF850DeviceConfiguration.getId());

                    Intent intent = new Intent(activity, BF850ScaleService.class);
                    intent.putExtra("WriteUnit", true);
                    intent.putExtra("Language", Constants.LANGUAGE);
                    intent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    intent.putExtra("Unit", Constants.BF850DeviceConfiguration.getDeviceUnit());
                    intent.putExtra("weightThreshold", Constants.BF850DeviceConfiguration.getUserDetectionLimits() * 10);
                    intent.putExtra("bodyFatThreshold", new Double("" + Constants.currentBF850User.getBf()).intValue() * 10);
                    activity.startService(intent);

                }
            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                if (currentDetactionLimit != Constants.BF105DeviceConfiguration.getUserDetectionLimits()) {
                    if (currentDetactionLimit == 2) {
                        Constants.BF105DeviceConfiguration.setUserDetectionLimits(2);

                    } else if (currentDetactionLimit == 3) {
                        Constants.BF105DeviceConfiguration.setUserDetectionLimits(3);
                    } else if (currentDetactionLimit == 4) {
                        Constants.BF105DeviceConfiguration.setUserDetectionLimits(4);
                    } else {
                        Constants.BF105DeviceConfiguration.setUserDetectionLimits(3);
                    }

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);
                    App.debug("updateDeviceClientDetails", "ScaleUserAllocation : BF105 updateDeviceClientDetails => " + Constants.currentBF105User.getId());
                    Constants.BF105DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());
                    Constants.currentBF105User.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
                    Constants.currentBF105User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF105DeviceConfiguration.getId());

                    Intent intent = new Intent(activity, BF105ScaleService.class);
                    intent.putExtra("WriteUnit", true);
                    intent.putExtra("Language", Constants.LANGUAGE);
                    intent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    intent.putExtra("Unit", Constants.BF105DeviceConfiguration.getDeviceUnit());
                    intent.putExtra("weightThreshold", Constants.BF105DeviceConfiguration.getUserDetectionLimits() * 10);
                    intent.putExtra("bodyFatThreshold", new Double("" + Constants.currentBF105User.getBf()).intValue() * 10);
                    activity.startService(intent);
                }
            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                if (currentDetactionLimit != Constants.BF950DeviceConfiguration.getUserDetectionLimits()) {
                    if (currentDetactionLimit == 2) {
                        Constants.BF950DeviceConfiguration.setUserDetectionLimits(2);

                    } else if (currentDetactionLimit == 3) {
                        Constants.BF950DeviceConfiguration.setUserDetectionLimits(3);
                    } else if (currentDetactionLimit == 4) {
                        Constants.BF950DeviceConfiguration.setUserDetectionLimits(4);
                    } else {
                        Constants.BF950DeviceConfiguration.setUserDetectionLimits(3);
                    }

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);
                    App.debug("updateDeviceClientDetails", "ScaleUserAllocation : BF950 updateDeviceClientDetails => " + Constants.currentBF950User.getId());
                    Constants.BF950DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());
                    Constants.currentBF950User.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
                    Constants.currentBF950User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF950DeviceConfiguration.getId());

                    Intent intent = new Intent(activity, BF950ScaleService.class);
                    intent.putExtra("WriteUnit", true);
                    intent.putExtra("Language", Constants.LANGUAGE);
                    intent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    intent.putExtra("Unit", Constants.BF950DeviceConfiguration.getDeviceUnit());
                    // BF950 takes thousandths, so limit 3 is sent as 3000, the encoding
                    // receiveScaleSetting reads for raw values of 256 or more.
                    intent.putExtra("weightThreshold", Constants.BF950DeviceConfiguration.getUserDetectionLimits() * 1000);
                    intent.putExtra("bodyFatThreshold", new Double("" + Constants.currentBF950User.getBf()).intValue() * 10);
                    activity.startService(intent);
                }
            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                if (currentDetactionLimit != Constants.BF1000DeviceConfiguration.getUserDetectionLimits()) {
                    if (currentDetactionLimit == 2) {
                        Constants.BF1000DeviceConfiguration.setUserDetectionLimits(2);

                    } else if (currentDetactionLimit == 3) {
                        Constants.BF1000DeviceConfiguration.setUserDetectionLimits(3);
                    } else if (currentDetactionLimit == 4) {
                        Constants.BF1000DeviceConfiguration.setUserDetectionLimits(4);
                    } else {
                        Constants.BF1000DeviceConfiguration.setUserDetectionLimits(3);
                    }

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);
                    App.debug("updateDeviceClientDetails", "ScaleUserAllocation : BF1000 updateDeviceClientDetails => " + Constants.currentBF1000User.getId());
                    Constants.BF1000DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());
                    Constants.currentBF1000User.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
                    Constants.currentBF1000User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF1000DeviceConfiguration.getId());

                    Intent intent = new Intent(activity, BF1000ScaleService.class);
                    intent.putExtra("WriteUnit", true);
                    intent.putExtra("Language", Constants.LANGUAGE);
                    intent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    intent.putExtra("Unit", Constants.BF1000DeviceConfiguration.getDeviceUnit());
                    intent.putExtra("weightThreshold", Constants.BF1000DeviceConfiguration.getUserDetectionLimits() * 10);
                    intent.putExtra("bodyFatThreshold", new Double("" + Constants.currentBF1000User.getBf()).intValue() * 10);
                    activity.startService(intent);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mainHandler.postDelayed(() -> {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);
                // Setting the flag first makes the nested onBackPressed return true at once, so
                // WriteDeviceUnit is not started a second time.
                isBackPressedRequire = true;
                activity.onBackPressed();
            }, 2000);

        }
    }

}
