/*
 * Builds and shows the list of devices the user has already added, and opens the settings screen
 * for whichever entry is tapped. loadData starts FetchDataAsyncTask, whose worker thread calls
 * addedDevice to read three DeviceDataHelper lookups (general devices, activity sensors and the
 * DM20 water device) and turn each known key into a DeviceCategoryInstrument that carries the
 * fragment to open. onPostExecute then copies the result into the list the adapter shares and
 * switches between the list and the empty-state layout. A tap stores the index in
 * selectedDevicePosition, writes some static Constants fields, and then either checks NFC or walks
 * the Bluetooth, location and nearby-device checks. Those checks may finish later in
 * onActivityResult or onRequestPermissionsResult, which read the same index to push the stored
 * fragment. onResume drops any BleApi connection and subscribes to BleApi notifications, so a
 * CheckBluetoothState event reloads the whole list.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95ActivitySettings;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95RemoveDeviceFragments;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98ActivitySettings;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98RemoveDeviceFragments;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20.DM20DrinkingScheduleSetting;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddBlutdruckFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddBlutdruckSettingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddPulseOxiSettingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceCategoryFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSettingScreenBF600Fragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.GS485InstructionScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.activitysensor.AS80ActivitySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87DisplaySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87RemoveDeviceFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85.AW85NotificationSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85.AW85RemoveDeviceFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.adapter.SelectedDeviceListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.GPSTracker;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.CheckBluetoothState;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens both for clicks on the host toolbar's back icon and the add-device row (onClick) and for
 * taps on list entries (onItemClick). The host activity must be a DashboardActivity, because
 * initVariables casts getActivity() to that type.
 */
public class DeviceSettingScreenFragment extends HMBaseViewBindingFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Used as the log tag, as the key passed to activity.isCurrentFragment, and as the key for the
     * show/dismiss dialog helpers.
     */
    public static final String TAG = "DeviceSettingScreenFragment";

    /**
     * Takes no arguments and returns a fresh instance on each call; all state is built later by
     * the lifecycle hooks.
     */
    public static DeviceSettingScreenFragment getInstance()
    {
        return new DeviceSettingScreenFragment();
    }



    //UI Refs
    private ListView               addedDevicelist;
    /**
     * llAddDevice opens DeviceCategoryFragment when clicked; llNoDeviceAdded is the empty-state
     * layout that setDeviceList shows whenever isRequiredToShowDevice is false.
     */
    private LinearLayout           llAddDevice, llNoDeviceAdded;
    /**
     * Replaced with a new GPSTracker on each pre-Android-12 pass through
     * checkAndAskBlueToothPermission; only canGetLocation is read from it here.
     */
    public GPSTracker gps;


    //data members
    private FetchDataAsyncTask                     fetchDataAsyncTask;
    /**
     * Created once in postInitViews around deviceCategoryInstruments; onItemClick uses its
     * getCount to bound the tapped position.
     */
    private SelectedDeviceListAdapter              deviceCategoryListAdapter;
    /**
     * The same list instance is handed to the adapter in postInitViews, so it is only ever cleared
     * and refilled in place; assigning a new list afterwards would leave the adapter showing the
     * old one.
     */
    private ArrayList<DeviceCategoryInstrument>    deviceCategoryInstruments;
    private DeviceDataHelper deviceDataHelper;
    private final
    Logger log        = LoggerFactory.getLogger(DeviceSettingScreenFragment.class);
    /**
     * Stays null when BleApi.getInstance throws in initVariables, which is why onResume checks it
     * before use.
     */
    private BleApi                  mBleApi           = null;
    /**
     * Index of the last tapped entry. The permission and activity-result callbacks fetch
     * deviceCategoryInstruments at this index, so they assume the list still holds the same
     * entries it held at the time of the tap.
     */
    public int selectedDevicePosition = 0;

    /**
     * Cached in initVariables and used by the rest of the class for navigation, resources and
     * dialogs.
     */
    DashboardActivity activity;

    /**
     * Written by addedDevice on the worker thread and read by setDeviceList on the main thread
     * after onPostExecute. It defaults to false, which shows the empty-state layout.
     */
    boolean isRequiredToShowDevice;

    /**
     * Inflates the layout without attaching it to the container; the views are looked up
     * afterwards in initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frg_added_devices, container, false);
    }

    /**
     * postInitViews and addListeners dereference the three fields set here, so they rely on this
     * having run first.
     */
    @Override
    public void initViews(View v)
    {
        addedDevicelist = findViewById(R.id.addDeviceCategorylist);
        llAddDevice = v.findViewById(R.id.llAddDevice);
        llNoDeviceAdded = v.findViewById(R.id.llNoDeviceAdded);


    }

    /**
     * BleApi.getInstance can throw when Bluetooth is off or unsupported; both cases are only
     * logged, and mBleApi stays null while the rest of the screen still works.
     */
    @Override
    public void initVariables()
    {
        activity = (DashboardActivity) getActivity();
        deviceCategoryInstruments = new ArrayList<>();
        deviceDataHelper = new DeviceDataHelper(activity);
        try
        {
            mBleApi = BleApi.getInstance(activity);
        }
        catch (BleNotEnableException e)
        {
            App.error(TAG, e);
        }
        catch (BleNotSupportedException e)
        {
            App.error(TAG, e);
        }
    }

    /**
     * Wraps the list created in initVariables, so initVariables must run before this method or the
     * adapter would receive null.
     */
    @Override
    public void postInitViews()
    {
        deviceCategoryListAdapter = new SelectedDeviceListAdapter(deviceCategoryInstruments, activity);
        addedDevicelist.setAdapter(deviceCategoryListAdapter);
    }

    /**
     * The back icon belongs to the activity's toolbar, so this fragment replaces whatever listener
     * it had. onClick filters those clicks through isCurrentFragment.
     */
    @Override
    public void addListeners()
    {
        activity.ivToolbarBack.setOnClickListener(this);
        addedDevicelist.setOnItemClickListener(this);
        llAddDevice.setOnClickListener(this);
    }

    /**
     * Creates a new task on each call and runs it on the thread-pool executor rather than
     * AsyncTask's serial one. The field holds only the latest task, and that is the one
     * onDestroyView passes to destroyAsync.
     */
    @Override
    public void loadData()
    {
        fetchDataAsyncTask = new FetchDataAsyncTask();
        fetchDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //AsyncTasks
    private class FetchDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<DeviceCategoryInstrument>>
    {
        /**
         * Does all the database work on the worker thread; the Boolean arguments are not read.
         */
        @Override
        protected ArrayList<DeviceCategoryInstrument> doInBackground(Boolean... booleans)
        {
            return addedDevice();
        }

        /**
         * Runs on the main thread. The list is cleared and refilled in place so the adapter keeps
         * its reference. setDeviceList reads the flag that addedDevice set during this same load.
         */
        @Override
        protected void onPostExecute(ArrayList<DeviceCategoryInstrument> deviceList)
        {
            deviceCategoryInstruments.clear();
            deviceCategoryInstruments.addAll(deviceList);
            setDeviceList();
            deviceCategoryListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Passes the pending load to the base class's destroyAsync before the view goes away, so
     * onPostExecute does not touch views that no longer exist.
     */
    @Override
    public void onDestroyView()
    {
        destroyAsync(fetchDataAsyncTask);
        super.onDestroyView();
    }


    /**
     * Dispatches by view id; any other id falls through without action.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            // The toolbar icon is shared with the host activity, so back is only handled while
            // this fragment is the current one; otherwise the click is ignored.
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            // Opens the category picker for adding a new device; the added list here is refreshed
            // by a later loadData.
            case R.id.llAddDevice:
                activity.pushFrg(DeviceCategoryFragment.getInstance(), null, true);
                break;

        }
    }

    /**
     * Exactly one of the two views is visible. For example, with flag true the list is VISIBLE and
     * the empty layout GONE, and the reverse when it is false.
     */
    private void setDeviceList()
    {
        addedDevicelist.setVisibility(isRequiredToShowDevice ? View.VISIBLE : View.GONE);
        llNoDeviceAdded.setVisibility(isRequiredToShowDevice ? View.GONE : View.VISIBLE);
    }


    /**
     * Gives the tapped entry's prepared fragment. Before pushing it, this stores scale or
     * activity-sensor context in Constants and then checks the hardware the device needs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // Rejects taps when the adapter is empty or the position is beyond its count, for example
        // position 3 when only 3 entries (0 to 2) exist.
        if (deviceCategoryListAdapter.getCount() > 0 && position < deviceCategoryListAdapter.getCount())
        {
            // Entries whose fragment failed to build are skipped silently.
            if (deviceCategoryInstruments.get(position) != null && deviceCategoryInstruments.get(position).getFrgToOpen() != null)
            {
                HMBaseViewBindingFragment frg = deviceCategoryInstruments.get(position).getFrgToOpen();
                // Saved before any permission flow starts, because checkAndAskBlueToothPermission
                // and the later callbacks read the fragment by this index rather than taking frg.
                selectedDevicePosition = position;
                // The name compared here is the one addedDevice stored from a string resource, so
                // these literal checks match only when that resource text equals the model code,
                // ignoring case.
                if (deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase("BF713") ||
                        deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase("BF700") ||
                        deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase("BF800") ||
                        deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase("GS485")
                        || deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase("BF710"))
                {
                    // For these scales addedDevice has already replaced the stored id with the
                    // Enumeration value, so this static id is the enumeration id and not the one
                    // from the database.
                    Constants.currentDeviceId = deviceCategoryInstruments.get(position).getDevice().getDeviceId();
                    // Looks up the relationship between the current user and this device; the
                    // static result is shared with the screens opened next.
                    Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId
                            (Constants.USER_ID, Constants.currentDeviceId);
                    // currentBF800User is only replaced when a relationship with a non-zero id
                    // exists; otherwise it keeps whatever value an earlier tap left there.
                    if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getId() != 0)
                    {
                        Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
                    }
                }
                // AS80 and AS81 share one static activity-device id, which their settings fragment
                // relies on. addedDevice also writes it while building the list.
                if (deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase("AS80") ||
                        deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase("AS81"))
                {
                    Constants.currentActivityDeviceId = deviceCategoryInstruments.get(position).getDevice().getDeviceId();
                }
                // Only the blood pressure style settings fragment is given the back-button label;
                // other fragment types keep their own.
                if (frg instanceof DeviceAddBlutdruckSettingFragment)
                {
                    ((DeviceAddBlutdruckSettingFragment) frg).setBackToolbarValue(getResources().getString(R.string.SettingScreen_lbl_Devices));
                }


                // BM75 is matched against the same resource string addedDevice gave it. It needs
                // NFC instead of Bluetooth, so when NFC is present it skips every Bluetooth and
                // permission check and pushes the fragment at once.
                if (deviceCategoryInstruments.get(position).getDevice().getDeviceName().equalsIgnoreCase(activity.getResources().getString(R.string.Settings_Device_BM75)))
                {
                    if (getActivity().getPackageManager().hasSystemFeature("android.hardware.nfc"))
                    {
                        moveToNextScreenAddedDevice(frg, position);

                    }
                    else
                    {
                        showMessage(R.string.Nfc_Not_Supported);
                    }
                }
                else
                {
                    // Every other device needs Bluetooth LE. checkAndAskBlueToothPermission checks
                    // the feature again and then works through the runtime checks before pushing.
                    if (getActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
                    {
                        checkAndAskBlueToothPermission();

                    }
                    else
                    {
                        showMessage(R.string.Ble_Not_Supported);
                    }
                }
            }
        }

    }

    /**
     * Each path that opens a device's settings screen ends here: the NFC branch, the Bluetooth
     * checks and both result callbacks. The fragment is pushed through the activity's pushFrg.
     */
    public void moveToNextScreenAddedDevice(HMBaseViewBindingFragment frg, int position)
    {
        activity.pushFrg(frg, null, true);

    }

    /**
     * Runs on the worker thread and returns a new list. Entries appear in the fixed order of the
     * containsKey checks below, not in map order. Each found Device is changed in place: its name
     * is replaced with display text, and for some models its id is replaced too. It is then
     * wrapped with an image, a section header and a fragment that is created now rather than on
     * tap.
     */
    private ArrayList<DeviceCategoryInstrument> addedDevice()
    {
        ArrayList<DeviceCategoryInstrument> deviceList = new ArrayList<>();
        // Returns an empty list if the fragment has already been detached, since the steps below
        // need resources. isRequiredToShowDevice is then left unchanged.
        if (getActivity() == null)
            return deviceList;

        // The map is keyed by model code; each block below looks up one code, so a key not named
        // here adds nothing.
        HashMap<String, Device> deviceHashMap = deviceDataHelper.showSelectedDevices();
        // The flag becomes true as soon as the map has any entry, even one with an unrecognised
        // key. A map holding only an unknown code therefore shows the list view with no rows. The
        // activity-sensor and water lookups below can still set it to true when this map is empty.
        if (deviceHashMap != null && deviceHashMap.size() > 0)
        {
            isRequiredToShowDevice = true;
            // Pattern for the blood pressure monitors: localized name, product image,
            // memory-section header, and a DeviceAddBlutdruckSettingFragment with false as its
            // first argument and the blood pressure label.
            if (deviceHashMap.containsKey("BC57"))
            {
                Device device = deviceHashMap.get("BC57");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BC57));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bc57, getString(R.string.BC57_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            if (deviceHashMap.containsKey("BM54"))
            {
                Device device = deviceHashMap.get("BM54");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM54));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm54, getString(R.string.BM54_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // The map key keeps the hyphen, while the display name comes from a resource with a
            // different key.
            if (deviceHashMap.containsKey("SR-BM788"))
            {
                Device device = deviceHashMap.get("SR-BM788");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_SRBM788));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm54, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderSRBM788), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            if (deviceHashMap.containsKey("BM81"))
            {
                Device device = deviceHashMap.get("BM81");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM81));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm81_img, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBM81), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // This is the entry onItemClick sends through the NFC check instead of Bluetooth,
            // because its name matches the same resource.
            if (deviceHashMap.containsKey("BM75"))
            {
                Device device = deviceHashMap.get("BM75");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM75));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm77, getString(R.string.BM75_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            if (deviceHashMap.containsKey("SRBM1"))
            {
                Device device = deviceHashMap.get("SRBM1");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_SRBM1));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm57_srbm1, getString(R.string.BM75_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            if (deviceHashMap.containsKey("BM85"))
            {
                Device device = deviceHashMap.get("BM85");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM85));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm85, getString(R.string.BM85_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            if (deviceHashMap.containsKey("BC54"))
            {
                Device device = deviceHashMap.get("BC54");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BC54));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bc54, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBC54), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // Pattern for the body scales: the args bundle carries currentScaleName, and the
            // model's entry opens DeviceSettingScreenBF600Fragment. Each scale sits in its own try
            // block, so an exception drops only that entry and the list still loads.
            if (deviceHashMap.containsKey("BF800"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF800");
                    Device device = deviceHashMap.get("BF800");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF800));
                    // The stored id is replaced with the library enumeration value; onItemClick
                    // later copies this id into Constants.currentDeviceId.
                    device.setDeviceId(Enumeration.Device.BF800.getValue());
                    // Scales pass an empty section header.
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf800, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Same steps as BF800, with its own enumeration id and image.
            if (deviceHashMap.containsKey("BF700"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF700");
                    Device device = deviceHashMap.get("BF700");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF700));
                    device.setDeviceId(Enumeration.Device.BF700.getValue());
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf700, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Same steps as BF800, with its own enumeration id and image.
            if (deviceHashMap.containsKey("BF710"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF710");
                    Device device = deviceHashMap.get("BF710");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF710));
                    device.setDeviceId(Enumeration.Device.BF710.getValue());
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf710, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Glucose meters reuse the blood pressure settings fragment, with the blood glucose
            // label instead.
            if (deviceHashMap.containsKey("GL50EVO"))
            {
                Device device = deviceHashMap.get("GL50EVO");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_GL50EVO));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.gl50evo, getString(R.string.GL50_UnitSelection_SectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodGlucose), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // The display name comes from a device-category resource rather than a Settings_Device
            // one.
            if (deviceHashMap.containsKey("GL49"))
            {
                Device device = deviceHashMap.get("GL49");
                device.setDeviceName(activity.getResources().getString(R.string.DeviceCategory_lbl_GL49));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.ic_gl49, getString(R.string.DeviceCategory_lbl_UserSelectionUnitGL49), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodGlucose), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // currentDeviceId is set while the list is being built on the worker thread, before
            // anything is tapped, and stays in place until onItemClick changes it.
            if (deviceHashMap.containsKey("GS485"))
            {
                Constants.currentDeviceId = Enumeration.Device.GS485.getValue();
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "GS485");
                    args.putString("currentScaleName", "GS485");
                    // Tells the instruction screen that this scale has already been added.
                    args.putBoolean("isScaleAlreadyAdded", true);
                    Device device = deviceHashMap.get("GS485");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_GS485));
                    device.setDeviceId(Enumeration.Device.GS485.getValue());
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.gs485, getString(R.string.GL50_UnitSelection_SectionHeader), device);
                    // Unlike the other scales, this one opens an instruction screen that receives
                    // the activity, a null second argument, the entry and the bundle.
                    deviceCategoryInstrument.setFrgToOpen(GS485InstructionScreenFragment.getInstance(activity, null, deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    // Logs the exception through string concatenation rather than the exception
                    // overload the other blocks use.
                    App.error(TAG, "Add Device Error" + e);
                }
            }
            // Same steps as BF800, with its own enumeration id, and it shows the BF600 image.
            if (deviceHashMap.containsKey("BF713"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF713");
                    Device device = deviceHashMap.get("BF713");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF713));
                    device.setDeviceId(Enumeration.Device.BF713.getValue());
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf600, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Same blood pressure pattern as BC57.
            if (deviceHashMap.containsKey("BC85"))
            {
                Device device = deviceHashMap.get("BC85");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BC85));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bc85, getString(R.string.BC85_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }

            // Same blood pressure pattern as BC57.
            if (deviceHashMap.containsKey("BM77"))
            {
                Device device = deviceHashMap.get("BM77");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM77));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm77, getString(R.string.BM77_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // Same blood pressure pattern as BC57, sharing its image with SRBM1.
            if (deviceHashMap.containsKey("BM57"))
            {
                Device device = deviceHashMap.get("BM57");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM57));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bm57_srbm1, getString(R.string.BM57_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_BloodPressure), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }

            // Uses the ECG label for its settings fragment instead of blood pressure.
            if (deviceHashMap.containsKey("BM93"))
            {
                Device device = deviceHashMap.get("BM93");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM93));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.ic_bm93, getString(R.string.BM93_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_ecg), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // Uses the ECG label, like BM93.
            if (deviceHashMap.containsKey("BM96"))
            {
                Device device = deviceHashMap.get("BM96");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BM96));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.ic_bm96, getString(R.string.BM96_UserSelection_MemorySectionHeader), device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_ecg), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // Opens the pulse oximeter settings fragment rather than the blood pressure one, with
            // an empty section header.
            if (deviceHashMap.containsKey("PO60"))
            {
                Device device = deviceHashMap.get("PO60");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_PO60));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.po60, "", device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddPulseOxiSettingFragment.getInstance(false, activity.getResources().getString(R.string.Common_lbl_PulseOximeter), deviceCategoryInstrument));
                deviceList.add(deviceCategoryInstrument);
            }
            // The thermometer opens DeviceAddBlutdruckFragment, not the settings variant. Its
            // arguments are 0L, the temperature label, false and the Device itself.
            if (deviceHashMap.containsKey("FT95"))
            {
                Device device = deviceHashMap.get("FT95");
                device.setDeviceName(activity.getResources().getString(R.string.Settings_lbl_FT95));

                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.ft95, "", device);
                deviceCategoryInstrument.setFrgToOpen(DeviceAddBlutdruckFragment.getInstance(0L, getResources().getString(R.string.Common_lbl_Temperature), false, deviceCategoryInstrument.getDevice()));
                deviceList.add(deviceCategoryInstrument);
            }
            // Unlike BF800, BF700, BF710 and BF713, this scale keeps the id stored in the
            // database.
            if (deviceHashMap.containsKey("BF600"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF600");
                    Device device = deviceHashMap.get("BF600");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF600));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf600, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Keeps its stored id and reads the resource through the fragment's own getResources.
            if (deviceHashMap.containsKey("SR-BF788"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "SR-BF788");
                    Device device = deviceHashMap.get("SR-BF788");
                    device.setDeviceName(getResources().getString(R.string.Settings_Device_SRBF788));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf600, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Keeps its stored id; otherwise the same scale steps.
            if (deviceHashMap.containsKey("SRBF1"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "SRBF1");
                    Device device = deviceHashMap.get("SRBF1");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_SRBF1));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf600, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Keeps its stored id; otherwise the same scale steps.
            if (deviceHashMap.containsKey("BF850"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF850");
                    Device device = deviceHashMap.get("BF850");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF850));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf850, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Keeps its stored id; otherwise the same scale steps.
            if (deviceHashMap.containsKey("BF105"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF105");
                    Device device = deviceHashMap.get("BF105");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF105));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf105, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Keeps its stored id; otherwise the same scale steps.
            if (deviceHashMap.containsKey("BF950"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF950");
                    Device device = deviceHashMap.get("BF950");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF950));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf950, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Keeps its stored id; otherwise the same scale steps.
            if (deviceHashMap.containsKey("BF1000"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF1000");
                    Device device = deviceHashMap.get("BF1000");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_BF1000));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf1000, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // The display name is the literal model code rather than a resource string.
            if (deviceHashMap.containsKey("BF720"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("currentScaleName", "BF720");
                    Device device = deviceHashMap.get("BF720");
                    device.setDeviceName("BF720");
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.bf720, "", device);
                    deviceCategoryInstrument.setFrgToOpen(DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
        }
        else
        {
            isRequiredToShowDevice = false;
        }

        // Pattern for wearables: the bundle carries selectedWatch, and the fragment is chosen from
        // a static connection flag of the matching service. That flag is read when the list is
        // built, not when the entry is tapped, so a connection change takes effect only after the
        // next loadData.
        HashMap<String, Device> activitySensorDeviceHashMap = deviceDataHelper.showActivitySensorSelectedDevices();
        if (activitySensorDeviceHashMap != null && activitySensorDeviceHashMap.size() > 0)
        {
            isRequiredToShowDevice = true;
            // Connected opens the display settings screen; otherwise the remove-device screen.
            if (activitySensorDeviceHashMap.containsKey("AS87"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AS87");
                    Device device = activitySensorDeviceHashMap.get("AS87");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AS87));
                    DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(R.drawable.as87, "", device);
                    if (AS87Service.AnalogWatchConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS87DisplaySettingsFragment.getInstance(activity, args, true));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS87RemoveDeviceFragment.getInstance(activity, args, true));

                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Uses the AS87 fragments but checks AS97Service's own connection flag.
            if (activitySensorDeviceHashMap.containsKey("AS97"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AS97");
                    Device device = activitySensorDeviceHashMap.get("AS97");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AS97));
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.as97, "", device);
                    if (AS97Service.AnalogWatchConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS87DisplaySettingsFragment.getInstance(activity, args, true));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS87RemoveDeviceFragment.getInstance(activity, args, true));
                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Checks AS99Service.isConnected rather than an AnalogWatchConnected flag, and still
            // opens the AS87 fragments.
            if (activitySensorDeviceHashMap.containsKey("AS99"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AS99");
                    Device device = activitySensorDeviceHashMap.get("AS99");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AS99));
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.as99, "", device);
                    if (AS99Service.isConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS87DisplaySettingsFragment.getInstance(activity, args, true));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS87RemoveDeviceFragment.getInstance(activity, args, true));
                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Checks ScannerService's flag and opens the AS95-specific settings or remove screens.
            if (activitySensorDeviceHashMap.containsKey("AS95"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AS95");
                    Device device = activitySensorDeviceHashMap.get("AS95");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AS95));
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.as95, "", device);
                    if (ScannerService.AnalogWatchConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS95ActivitySettings.getInstance(activity, args, true));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS95RemoveDeviceFragments.getInstance(activity, args, true));
                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Sets the enumeration id and then the shared static activity-device id while
            // building.
            if (activitySensorDeviceHashMap.containsKey("AS98"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AS98");
                    Device device = activitySensorDeviceHashMap.get("AS98");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AS98));
                    device.setDeviceId(Enumeration.Device.AS98.getValue());
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.as98, "", device);
                    // AS98, AS80 and AS81 each write currentActivityDeviceId in this order, so the
                    // last one present wins. For example, with AS98 and AS81 both added, the AS81
                    // id remains after the load.
                    Constants.currentActivityDeviceId = deviceCategoryInstrument.getDevice().getDeviceId();
                    if (AS98ScannerService.AnalogWatchConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS98ActivitySettings.getInstance(activity, args, true));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS98RemoveDeviceFragments.getInstance(activity, args, true));
                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Both branches create the same activity settings fragment with true, so the
            // connection flag makes no difference to which screen opens.
            if (activitySensorDeviceHashMap.containsKey("AS80"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AS80");
                    Device device = activitySensorDeviceHashMap.get("AS80");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AS80));
                    device.setDeviceId(Enumeration.Device.AS80.getValue());
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.as80, "", device);
                    Constants.currentActivityDeviceId = deviceCategoryInstrument.getDevice().getDeviceId();
                    if (ScannerService.AnalogWatchConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS80ActivitySettingsFragment.getInstance(activity, args, true));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS80ActivitySettingsFragment.getInstance(activity, args, true));
                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Same fragment class as AS80, but created with false in both branches.
            if (activitySensorDeviceHashMap.containsKey("AS81"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AS81");
                    Device device = activitySensorDeviceHashMap.get("AS81");
                    device.setDeviceId(Enumeration.Device.AS81.getValue());
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AS81));
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.as81, "", device);
                    Constants.currentActivityDeviceId = deviceCategoryInstrument.getDevice().getDeviceId();
                    if (ScannerService.AnalogWatchConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS80ActivitySettingsFragment.getInstance(activity, args, false));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AS80ActivitySettingsFragment.getInstance(activity, args, false));
                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
            // Checks the watch SDK's connection flag: connected opens notification settings,
            // otherwise the remove-device screen.
            if (activitySensorDeviceHashMap.containsKey("AW85"))
            {
                try
                {
                    Bundle args = new Bundle();
                    args.putString("selectedWatch", "AW85");
                    Device device = activitySensorDeviceHashMap.get("AW85");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_AW85));
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.aw85, "", device);
                    if (Watch_SDK.AnalogWatchConnected)
                    {
                        deviceCategoryInstrument.setFrgToOpen(AW85NotificationSettingsFragment.getInstance(activity, args, true));
                    }
                    else
                    {
                        deviceCategoryInstrument.setFrgToOpen(AW85RemoveDeviceFragment.getInstance(activity, args, true));
                    }
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
        }

        // Only the DM20 key is looked at in this map, and only when its value is non-null. Unlike
        // the other two lookups, the flag is set inside the try block, just before the entry is
        // built.
        HashMap<String, Device> waterDeviceHashMap = deviceDataHelper.showWaterDeviceSelectedDevices();
        if (waterDeviceHashMap != null && waterDeviceHashMap.containsKey("DM20"))
        {
            if (waterDeviceHashMap.get("DM20") != null)
            {
                try
                {
                    isRequiredToShowDevice = true;
                    Bundle args = new Bundle();
                    args.putString("selectedDevice", "DM20");
                    Device device = waterDeviceHashMap.get("DM20");
                    device.setDeviceName(activity.getResources().getString(R.string.Settings_Device_DM20));
                    DeviceCategoryInstrument deviceCategoryInstrument =
                            new DeviceCategoryInstrument(R.drawable.dm20, "", device);
                    // Opens the drinking schedule settings with a bundle keyed selectedDevice.
                    deviceCategoryInstrument.setFrgToOpen(DM20DrinkingScheduleSetting.getInstance(activity, args));
                    deviceList.add(deviceCategoryInstrument);
                }
                catch (Exception e)
                {
                    App.error(TAG, "addedDevice", e);
                }
            }
        }
        // The caller copies this list into the adapter's list on the main thread; it is never
        // shown directly.
        return deviceList;
    }

    /**
     * Resumes the device flow once the system activities started for the selected entry return.
     * Each resume path reads the fragment at selectedDevicePosition, and any other request code is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1012: enable bluetooth, 1033: location settings, 1047: nearby devices
        if (requestCode == 1012)
        {
            // Set whether the user enabled Bluetooth or declined; checkAndAskBlueToothPermission
            // sets it as well before starting the request.
            Constants.isBluetoothOpenedRecently = true;

            // A declined request does nothing more, so the user stays on this list.
            if (resultCode == Activity.RESULT_OK)
            {
                // Below Android 12 the location service must also be available. If
                // checkLocationService returns false, nothing is pushed here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                {
                    if (activity.checkLocationService(this))
                    {
                        moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);
                    }
                }
                else
                {
                    // On Android 12 and later no location check is made once Bluetooth is on.
                    moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);
                }


            }
        }
        else if (requestCode == 1033)
        {
            // Proceeds whatever the result code is; this class never starts a request with this
            // code.
            moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);
        }
        else if (requestCode == 1047)
        {
            // Only below Android 12 does this code lead anywhere, and only once
            // checkLocationService returns true; on newer versions nothing happens.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            {
                if (activity.checkLocationService(this))
                {
                    moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);
                }
            }
        }

    }

    /**
     * Only request code 1 is handled. A grant pushes the stored fragment; a denial shows a notice
     * only when the system would no longer show a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        App.debug(TAG + " : onRequestPermissionsResult : requestCode : " + requestCode);


        switch (requestCode)
        {
            // coarse location request
            case 1:
                // For example, grantResults of [PERMISSION_GRANTED] pushes the fragment at
                // selectedDevicePosition.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    App.debug(TAG + " : coarse location permission granted");
                    moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);
                }
                else
                {
                    // An empty result array counts as showRationale true, so no dialog is shown. A
                    // denial with the rationale flag false leads to the dialog below.
                    boolean showRationale = grantResults.length == 0 || shouldShowRequestPermissionRationale(permissions[0]);
                    App.debug(TAG + " : coarse location permission denied : showRationale : " + showRationale);

                    if (showRationale == false)
                    {
                        //Never ask again selected, or device policy prohibits the app from having that permission.
                        AlertDialog.Builder locationAccessAttempt = new AlertDialog.Builder(activity);
                        locationAccessAttempt.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
                        locationAccessAttempt.setMessage(getResources().getString(R.string.permission_denied_message_location_access));
                        // The OK button has no listener of its own, and setCancelable(false) means
                        // only that button closes the dialog.
                        locationAccessAttempt.setPositiveButton(R.string.Common_btn_Ok, null);
                        locationAccessAttempt.setCancelable(false);
                        AlertDialog alertDialog = locationAccessAttempt.create();
                        // The dismiss listener only writes a debug line; the user stays on the
                        // list.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                App.debug(TAG + " : coarse location permission enable dialog display");
                            }
                        });
                        // Shown through the base class helper keyed by TAG.
                        show(TAG, alertDialog);
                    }
                }
                break;
        }

    }

    /**
     * Generic notice used when NFC or Bluetooth LE is missing; its OK button closes the dialog
     * through the base class dismiss helper.
     */
    private void showMessage(int messageId)
    {
        AlertDialog.Builder locationAccessAttempt = new AlertDialog.Builder(activity);
        locationAccessAttempt.setTitle(R.string.Common_lbl_AlertHeader);
        locationAccessAttempt.setMessage(messageId);
        locationAccessAttempt.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, locationAccessAttempt.create());
    }


    /**
     * Checks each prerequisite in turn and pushes the fragment at selectedDevicePosition only when
     * all of them pass. Otherwise it starts the one step still missing and leaves the rest to the
     * result callbacks.
     */
    public void checkAndAskBlueToothPermission()
    {
        if (getActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                // On Android 12 and later the nearby-device state is checked first; if it fails,
                // the permission request is started and nothing is pushed here.
                if (isNearByDeviceStatus() == true)
                {
                    log.debug(TAG, "checkAndAskBlueToothPermission:  showBluetoothAlertDialog isNearByDeviceStatus on");

                    // If isEnableBluetoothPermission returns false, no fragment is pushed from
                    // this call.
                    if (isEnableBluetoothPermission())
                    {
                        log.debug(TAG, "checkAndAskBlueToothPermission:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
                        moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);
                    }
                }
                else
                {
                    log.debug(TAG, "checkAndAskBlueToothPermission:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");

                    nearByDeviceRequestPermission();
                }
            }
            else
            {
                // getAdapter can return null; null is handled like a disabled adapter and leads to
                // the enable request.
                BluetoothAdapter ha = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (ha != null && ha.isEnabled())
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                    {
                        // Both the fine-location grant and GPSTracker.canGetLocation must hold.
                        // For example, a granted permission with location services off still goes
                        // to checkLocationService instead of pushing.
                        gps = new GPSTracker(getActivity());
                        int fineLocation = getActivity().
                                checkSelfPermission(ACCESS_FINE_LOCATION);
                        App.debug(TAG, "check location permission status : " + fineLocation);

                        if (fineLocation == PackageManager.PERMISSION_GRANTED && gps.canGetLocation())
                        {


                            moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);


                        }
                        else
                        {
                            activity.checkLocationService(this);
                        }
                    }
                    else
                    {

                        moveToNextScreenAddedDevice(deviceCategoryInstruments.get(selectedDevicePosition).getFrgToOpen(), selectedDevicePosition);

                    }

                }
                else
                {
                    // Set before the system dialog opens; onActivityResult sets it again when
                    // request 1012 returns.
                    Constants.isBluetoothOpenedRecently = true;

                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                    // The result comes back to onActivityResult under code 1012, which continues
                    // with the location check or the push.
                    startActivityForResult(enableBluetooth, 1012);
                }
            }
        }
        else
        {
            showMessage(R.string.Ble_Not_Supported);
        }
    }


    /**
     * Each time the screen returns to the foreground, any BleApi connection is dropped and
     * scanning stopped. It then registers for BleApi notifications; onPause undoes the
     * registration.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBleApi != null)
        {
            mBleApi.forceDisconnect();
            mBleApi.stopScanning();
        }
        BleApi.registerForNotifications(this);
    }

    @Override
    public void onPause()
    {

        // Unregistered before super.onPause so events stop reaching this fragment while it is not
        // in the foreground.
        BleApi.unRegisterForNotifications(this);
        super.onPause();
    }

    /**
     * Receives Bluetooth state events from the bus while registered between onResume and onPause.
     * Each event reloads the whole list, which also re-reads the connection flags that pick each
     * wearable's fragment.
     */
    @Subscribe
    public void onCheckBluetoothState(CheckBluetoothState event)
    {

        this.loadData();

    }
}
