/*
 * This fragment shows the setup instructions for a PO60 pulse oximeter or an FT95 thermometer, and
 * from there either continues the add-device flow or removes a paired device. The two getInstance
 * factories fill the instrument, the category and the isForNewRecord flag. The overridden hooks
 * then look up views, create helpers and preferences, set the toolbar and choose which layout
 * section is visible. loadData looks up the user's stored relationship with this device on a
 * background thread, and the result sets the button label and isForNewRecord. onClick reads that
 * flag and either pushes DeviceAddBlutdruckFragment or runs RemoveDataAsyncTask, which changes the
 * static configurations held in Constants, saves the change, clears preferences and then goes
 * back.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAddPulseOxiSettingFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "DeviceAddPulseOxiSettingFragment";
    /**
     * Set only through getInstance. Its device name chooses the PO60 or FT95 branch, and its
     * device id is used in the relationship lookup.
     */
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private final Logger log = LoggerFactory.getLogger(DeviceAddPulseOxiSettingFragment.class);
    private HMButton btnAddInstrumentNext;
    private HMSharedPreferences hmSharedPreferences;
    private HMTextView HMtvSwitchonFunction, HMtvDatatransferSynchronization, HMtvDisplayFunction, HMtvBrightnessFunction;
    private FetchDataAsyncTask fetchDataAsyncTask;
    private String selectedDeviceCategoryName;
    /**
     * Starts as true from the factory and may be replaced by FetchDataAsyncTask's result. onClick
     * uses it to choose between continuing the add flow and removing the device.
     */
    private boolean isForNewRecord;
    private DeviceDataHelper deviceDataHelper;
    private HMBaseViewBindingActivity activity;
    private RemoveDataAsyncTask removeDataAsyncTask;
    private RelativeLayout rl_pulseoxilayout;
    private LinearLayout llTemperatureLayout;
    /**
     * Opened on the "ConnectionPreferences" file in initVariables. Only clearPreferences uses it,
     * to clear the temperature device entries.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Each instance made here starts as a new record, whatever is already stored for the device.
     */
    public static DeviceAddPulseOxiSettingFragment getInstance(String selectedDeviceCategoryName, DeviceCategoryInstrument deviceCategoryInstrument) {
        DeviceAddPulseOxiSettingFragment deviceAddPulseOxiSettingFragment = new DeviceAddPulseOxiSettingFragment();
        deviceAddPulseOxiSettingFragment.selectedDeviceCategoryName = selectedDeviceCategoryName;
        deviceAddPulseOxiSettingFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        deviceAddPulseOxiSettingFragment.isForNewRecord = true;
        return deviceAddPulseOxiSettingFragment;
    }

    /**
     * Reuses the two-argument factory and then overwrites the new-record flag it set.
     */
    public static DeviceAddPulseOxiSettingFragment getInstance(boolean isForNewRcord, String selectedDeviceCategory, DeviceCategoryInstrument deviceCategoryInstrument) {
        DeviceAddPulseOxiSettingFragment deviceAddPulseOxiSettingFragment = getInstance(selectedDeviceCategory, deviceCategoryInstrument);
        deviceAddPulseOxiSettingFragment.isForNewRecord = isForNewRcord;
        return deviceAddPulseOxiSettingFragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_add_device_pulse_oxi, container, false);
    }

    @Override
    public void initViews(@NonNull View view) {
        btnAddInstrumentNext = view.findViewById(R.id.btnAddInstrumentNext);
        HMtvSwitchonFunction = view.findViewById(R.id.PO60_switchon_function);
        HMtvDatatransferSynchronization = view.findViewById(R.id.PO60_datatransfer_synchronization);
        HMtvDisplayFunction = view.findViewById(R.id.PO60_display_function);
        HMtvBrightnessFunction = view.findViewById(R.id.PO60_brightness_function);

        rl_pulseoxilayout = view.findViewById(R.id.rl_pulseoxilayout);
        llTemperatureLayout = view.findViewById(R.id.llTemperatureLayout);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // If isMemberAlive returns false for this TAG and instrument, super.onViewCreated is not
        // called at all.
        if (isMemberAlive(TAG, deviceCategoryInstrument)) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void initVariables() {
        // The cast requires the host to be an HMBaseViewBindingActivity; any other host throws
        // ClassCastException here.
        activity = (HMBaseViewBindingActivity) getActivity();
        deviceDataHelper = new DeviceDataHelper(activity);
        hmSharedPreferences = new HMSharedPreferences(activity);
        // MODE_PRIVATE keeps this preferences file readable only by this app.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
        activity.ToolbarBottomMenuControl(activity, "DeviceAddPulseOxiSettingFragment",
                deviceCategoryInstrument.getDevice().getDeviceName(), false, false, false, true,
                false, true, true, selectedDeviceCategoryName,
                false, false, ""
        );

        // Runs last, because defaultData needs both the views from initViews and the instrument's
        // device.
        defaultData();
    }

    /**
     * Shows the pulse oximeter section with bold headings for PO60, or the temperature section for FT95.
     */
    private void defaultData() {

        // The name matches either the literal "PO60" or the localized resource string. Any name
        // that matches neither branch leaves both sections as the layout inflated them.
        if (deviceCategoryInstrument.getDevice().getDeviceName().equals("PO60") || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_Device_PO60))) {
            rl_pulseoxilayout.setVisibility(View.VISIBLE);
            llTemperatureLayout.setVisibility(View.GONE);

            String DisplayFunction = getResources().getString(R.string.AddDevicePOSetting_lbl_DisplayFunction);
            SpannableStringBuilder spanBuilderDisplay = new SpannableStringBuilder(DisplayFunction);
            // The bold span covers the text from 0 up to, but not including, the first colon. For
            // "Display: on" the colon is at index 7, so "Display" is bolded. Each label must
            // contain a colon, because indexOf returns -1 otherwise and setSpan rejects that end
            // index.
            spanBuilderDisplay.setSpan(new StyleSpan(Typeface.BOLD), 0, DisplayFunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A RelativeSizeSpan of 1f keeps the original text size.
            spanBuilderDisplay.setSpan(new RelativeSizeSpan(1f), 0, DisplayFunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            HMtvDisplayFunction.setText(spanBuilderDisplay);

            String DataTransferSynchronization = getResources().getString(R.string.AddDevicePOSetting_lbl_DataTransferAndSync);
            SpannableStringBuilder spanBuilderDataTransferSynchronization = new SpannableStringBuilder(DataTransferSynchronization);
            spanBuilderDataTransferSynchronization.setSpan(new StyleSpan(Typeface.BOLD), 0, DataTransferSynchronization.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilderDataTransferSynchronization.setSpan(new RelativeSizeSpan(1f), 0, DataTransferSynchronization.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            HMtvDatatransferSynchronization.setText(spanBuilderDataTransferSynchronization);

            String SwitchOnFunction = getResources().getString(R.string.AddDevicePOSetting_lbl_SwitchOnFunction);
            SpannableStringBuilder spanBuilderSwitchOnFunction = new SpannableStringBuilder(SwitchOnFunction);
            spanBuilderSwitchOnFunction.setSpan(new StyleSpan(Typeface.BOLD), 0, SwitchOnFunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilderSwitchOnFunction.setSpan(new RelativeSizeSpan(1f), 0, SwitchOnFunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            HMtvSwitchonFunction.setText(spanBuilderSwitchOnFunction);

            String BrightnessFunction = getResources().getString(R.string.AddDevicePOSetting_lbl_BrightnessFunction);
            SpannableStringBuilder spanBuilderBrightnessFunction = new SpannableStringBuilder(BrightnessFunction);
            spanBuilderBrightnessFunction.setSpan(new StyleSpan(Typeface.BOLD), 0, BrightnessFunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilderBrightnessFunction.setSpan(new RelativeSizeSpan(1f), 0, BrightnessFunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            HMtvBrightnessFunction.setText(spanBuilderBrightnessFunction);
        } else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("FT95") || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_lbl_FT95))) {
            rl_pulseoxilayout.setVisibility(View.GONE);
            llTemperatureLayout.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void addListeners() {
        // The back arrow belongs to the activity's toolbar, so this fragment handles clicks on it
        // through its own onClick.
        activity.ivToolbarBack.setOnClickListener(this);
        btnAddInstrumentNext.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchDataAsyncTask = new FetchDataAsyncTask();
        // THREAD_POOL_EXECUTOR lets the lookup run alongside other AsyncTasks, where the default
        // serial executor would queue it behind them.
        fetchDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // The fetch task is handed to destroyAsync before the view is torn down, because its
        // onPostExecute writes to this view's button.
        destroyAsync(fetchDataAsyncTask);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Back is handled only while this fragment is on top, so a late click cannot pop a
                // different screen.
                if (activity.isCurrentFragment(TAG)) {
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
                break;
            case R.id.btnAddInstrumentNext:

                if (isForNewRecord) {
                    // A new record moves on to the next add-device screen with id 0L, passing the
                    // same category and device.
                    DeviceAddBlutdruckFragment fragment = DeviceAddBlutdruckFragment.getInstance(0L, selectedDeviceCategoryName, isForNewRecord, deviceCategoryInstrument.getDevice());
                    activity.pushFrg(activity, fragment, null, true);
                } else {
                    // A device that is already paired is removed in the background instead.
                    removeDataAsyncTask = new RemoveDataAsyncTask();
                    removeDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;

        }

    }

    /**
     * Looks up the stored relationship between the current user and this device, then sets the
     * button text and the new-record flag to match.
     */
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, DeviceClientRelationship> {

        @Override
        protected DeviceClientRelationship doInBackground(Void... params) {
            // Runs off the main thread, keyed by the global Constants.USER_ID and this device's
            // id.
            return deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceCategoryInstrument.getDevice().getDeviceId());
        }

        @Override
        protected void onPostExecute(DeviceClientRelationship deviceClientRelationship) {

            // Sets a global flag that other code reads; this task does not read it.
            Constants.IS_NEW_TASK = true;

            if (deviceClientRelationship != null) {
                btnAddInstrumentNext.setText(getResources().getString(R.string.Settings_lbl_RemoveDevice));
                // The flag becomes false only when the row is trusted and its device id is
                // non-zero. For example, a trusted row with id 5 gives false, so a click removes
                // the device. An untrusted row gives true, so the click continues the add flow
                // even though the button reads "Remove".
                isForNewRecord = deviceClientRelationship.isTrusted() && deviceClientRelationship.getDeviceId() != 0 ? false : true;
            } else {
                // With no stored relationship, the screen acts as the first step of adding the
                // device.
                isForNewRecord = true;
                btnAddInstrumentNext.setText(getResources().getString(R.string.Common_btn_Next));
            }

        }
    }

    /**
     * Removes the PO60 or FT95 pairing on a background thread, then leaves the screen.
     */
    private class RemoveDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Uses the same name matching as defaultData; a device matching neither name removes
            // nothing, though the global flag is still set.
            if (deviceCategoryInstrument.getDevice().getDeviceName().equals("PO60") || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_Device_PO60)))
                removeDevicePO60();
            else if (deviceCategoryInstrument.getDevice().getDeviceName().equals("FT95") || deviceCategoryInstrument.getDevice().getDeviceName().equals(getResources().getString(R.string.Settings_lbl_FT95))) {
                removeDeviceFT95();
            }
            Constants.IS_NEW_TASK = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            // The fragment pops itself only if it is still on top once the removal finishes.
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    private void removeDevicePO60() {

        // Nothing happens unless a configuration is loaded and currently trusted.
        if (Constants.PO60DeviceConfiguration == null || !Constants.PO60DeviceConfiguration.isTrusted()) {
            return;
        }
        log.debug(TAG + " RemoveDevice Clicked removeDevicePO60");
        App.error("RemoveDevice Clicked" , "RemoveDevice Clicked removeDevicePO60");
        Constants.PO60DeviceConfiguration.setTrusted(false);
        Constants.PO60DeviceConfiguration.setIsDeleted(true);
        // The flags are changed on the shared configuration object first, so the update saves them
        // as untrusted and deleted.
        deviceDataHelper.updateDeviceClientRelationship(Constants.PO60DeviceConfiguration);

        hmSharedPreferences.setLastConnectedDeviceForPulseOxi("pref_last_connected_device_name_pulse_oxi");
        hmSharedPreferences.setLastConnectedForPulseOxiDeviceMac("pref_last_connected_device_mac_pulse_oxi");

        Constants.isGotoPulseOxi = false;
        // Runs after isGotoPulseOxi is cleared, so the recheck sees the pulse oximeter as gone.
        Utilities.checkAddedBluetoothDevices();
        // Cleared last because the steps above still read this configuration.
        Constants.PO60DeviceConfiguration = null;
    }
    /**
     * Mirrors removeDevicePO60 for the thermometer, but clears the ConnectionPreferences entries
     * and skips the Bluetooth device recheck.
     */
    private void removeDeviceFT95() {
        if (Constants.FT95DeviceConfiguration == null || !Constants.FT95DeviceConfiguration.isTrusted()) {
            return;
        }
        log.debug(TAG+" RemoveDevice Clicked removeDeviceFT95");
        App.error("RemoveDevice Clicked" , "RemoveDevice Clicked removeDeviceFT95");
        Constants.FT95DeviceConfiguration.setTrusted(false);
        Constants.FT95DeviceConfiguration.setIsDeleted(true);
        deviceDataHelper.updateDeviceClientRelationship(Constants.FT95DeviceConfiguration);
        clearPreferences();
        Constants.isGotoTemperature = false;
        Constants.FT95DeviceConfiguration = null;
    }
    private void clearPreferences() {
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Passing null to putString removes the key, so both last-connected temperature
            // entries disappear.
            editor.putString("pref_last_connected_device_name_temperature", null);
            editor.putString("pref_last_connected_device_mac_temperature", null);
            // commit writes synchronously, which is acceptable here because the caller runs on a
            // background thread.
            editor.commit();
        }
    }
}
