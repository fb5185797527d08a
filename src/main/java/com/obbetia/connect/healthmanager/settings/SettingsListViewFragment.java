/*
 * Builds and runs the settings screen as one scrolling list split into titled sections: profile
 * items, the user's devices, system options, synchronization, logout or sign-up, and the app
 * version. prepereItemList fills one item list per section from string resources and the local
 * database, each list is wrapped by a ListAdapter, and SeparatedListAdapter flattens them into a
 * single ListView with a header row before each section. A tap is resolved by
 * SeparatedListAdapter.getItem to its ListItem, and that item's label is matched in
 * startActivity(String) to open a screen, show a dialog, run a server check or log out. The
 * Security row's switch drives logIn, which sets or clears the PIN stored in the User table and
 * then queues a JSON copy of that row in SynchronizationQueue. A broadcast receiver, registered in
 * onResume and unregistered in onPause, turns a watch connection-status broadcast into navigation
 * after the AW85 row was tapped.
 */
package com.obbetia.connect.healthmanager.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solviria.data.Data_Daily;
import com.solviria.data.Data_Fourbyte;
import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.WelcomeScreen;
import com.obbetia.connect.healthmanager.activitysensor.AS80ActivitySettings;
import com.obbetia.connect.healthmanager.activitysensor.ActivitySensorTarget;
import com.obbetia.connect.healthmanager.aw85.AW85ActivityNotificationSettings;
import com.obbetia.connect.healthmanager.aw85.AW85RemoveDeviceActivity;
import com.obbetia.connect.healthmanager.bf800.Bf800PairingScaleSelectionList;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.login.LogInScreen;
import com.obbetia.connect.healthmanager.po60.PO60AddRemoveDeviceActivity;
import com.obbetia.connect.healthmanager.registration.DeviceInfoListScreen;
import com.obbetia.connect.healthmanager.registration.EmailInfoScreen;
import com.obbetia.connect.util.PinDialog;
import com.obbetia.connect.util.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps all list state in fields so that onResume can either rebuild the whole section layout or
 * refresh only the device section, reusing the same item lists and per-section adapters that
 * onActivityCreated created.
 */
public class SettingsListViewFragment extends Fragment
{

    private String TAG = SettingsListViewFragment.class.getSimpleName();

    /**
     * SLF4J logger used next to android.util.Log; errors and debug messages are written to both.
     */
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);

    /**
     * Flattening adapter set on listView. onResume replaces it with a new instance when the
     * language changed, and the click listener and PIN callbacks read this field each time, so
     * they always reach the current instance.
     */
    private SeparatedListAdapter adapter;

    /**
     * Sign-up choice dialog built in CheckSyncVersion.onPostExecute; held in a field so its key
     * listener and radio listener can dismiss it.
     */
    private Dialog custom;

    /**
     * Names of every device found for the user by showSelectedDevices and
     * showActivitySensorSelectedDevices; getMyDevicesList checks it by name to decide which device
     * rows appear.
     */
    private ArrayList<String> displayedDevices = new ArrayList<String>();

    /**
     * Section titles in a fixed order, indexes 0 to 6; the loops in onActivityCreated and onResume
     * pair each index with one item list's adapter.
     */
    private List<String> sectionList = new ArrayList<String>();

    /**
     * Backing lists of each section. They are only cleared and refilled in place, never
     * reassigned, because the ListAdapters built in onActivityCreated hold these same list
     * objects; notifyDataSetChanged then shows the new contents.
     */
    private List<ListItem> profileSettingsItemList = new ArrayList<ListItem>();

    private List<ListItem> myDevicesItemList = new ArrayList<ListItem>();

    private List<ListItem> systemSettingsItemList = new ArrayList<ListItem>();

    private List<ListItem> synchronizationItemList = new ArrayList<ListItem>();

    private List<ListItem> logoutItemList = new ArrayList<ListItem>();

    private List<ListItem> registerOnlineItemList = new ArrayList<ListItem>();

    private List<ListItem> appVersionItemList = new ArrayList<ListItem>();

    /**
     * Per-section adapters created once in onActivityCreated over the lists above; onResume reuses
     * them when it builds a new SeparatedListAdapter.
     */
    private ListAdapter profileSettingsListAdapter = null;

    private ListAdapter myDevicesListAdapter = null;

    private ListAdapter systemSettingsListAdapter = null;

    private ListAdapter synchronizationListAdapter = null;

    private ListAdapter logoutListAdapter = null;

    private ListAdapter registerOnlineListAdapter = null;

    private ListAdapter appVersionListAdapter = null;

    /**
     * Looked up in the hosting activity's view tree, not in layout, once in onActivityCreated.
     */
    private ListView listView = null;

    /**
     * Inflated view kept across onCreateView calls so the list, its adapters and its scroll
     * content survive the fragment's view being recreated.
     */
    private View layout = null;

    /**
     * Shown while CheckSyncVersion runs and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Guards onActivityCreated so lists, adapters and the click listener are set up only once
     * while layout is reused.
     */
    private boolean mIsViewInitiated = false;

    /**
     * Chooses what a matching sync version leads to in CheckSyncVersion: true shows the sign-up
     * dialog, false opens AccountSettingsScreen.
     */
    private boolean isSignUpToCloud = false;

    /**
     * Mirrors whether the current user has a non-empty SafeLoginPIN; decides the Security switch
     * state and whether the PIN dialog enables or disables the lock.
     */
    private boolean isSafeLoginActivated = false;

    /**
     * Index into sectionList while sections are added; it ends at 7 after the loop, so onResume
     * must reset it to 0 before looping again.
     */
    private int counter = 0;

    /**
     * Last SafeLoginPIN value read from the User row by the PIN dialog callbacks.
     */
    private String pinNo = null;

    /**
     * Stays empty if the package lookup in getAppVersionList fails on the first call.
     */
    private String appVersion = "";

    /**
     * One Device per supported model, filled from a matching database row by showSelectedDevices
     * or showActivitySensorSelectedDevices and passed as the "device" extra to that model's
     * settings screen; null until such a row has been read.
     */
    private Device deviceBm75 = null;

    private Device deviceBm85 = null;

    private Device deviceBc85 = null;

    private Device deviceBm77 = null;

    private Device deviceBf800 = null;

    private Device deviceAs80 = null;

    private Device deviceAs81 = null;

    private Device deviceBf700 = null;

    private Device deviceGL50 = null;

    private Device deviceGS485 = null;

    private Device deviceBf710 = null;

    private Device deviceAW85 = null;

    private Device deviceBC57 = null;

    private Device deviceBM57 = null;

    private Device devicePO60 = null;

    /**
     * Set when the AW85 row is tapped and cleared by the receiver on the next connection-status
     * broadcast, so only a status reply that follows a tap opens a screen.
     */
    private boolean isClicked = false;

    private ArrayList<Data_Daily> detailSummaryList = new ArrayList<Data_Daily>();

    private HashMap<String, ArrayList<Data_Fourbyte>> aw85AllRecordsMap = new HashMap<String, ArrayList<Data_Fourbyte>>();

    /**
     * "ConnectionPreferences" file, fetched in onCreateView before onActivityCreated builds the
     * lists; getMyDevicesList writes the isAW85Added flag into it.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Receives the watch broadcasts selected by Utility.makeGattUpdateIntentFilter; only the
     * connection-status action does more than log or nothing.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.d(TAG, "onReceive : " + action);
            if ("com.lat.analog.watch.paired".equals(action))
            {
                // nothing to do
            }
            else if ("com.lat.analog.current.data".equals(action))
            {
                Log.d(TAG, "ANALOG_ACTION_CURRENT_DATA");
            }
            else if ("com.lat.analog.connection.status".equals(action))
            {
                // A broadcast without the Connection_Status extra counts as disconnected.
                boolean isConnected = intent.getBooleanExtra("Connection_Status", false);
                Log.d(TAG, "Connection Status : " + isConnected);
                // only react when the AW85 entry was tapped
                if (isClicked)
                {
                    // Cleared before branching so a later status broadcast without a new tap does
                    // nothing.
                    isClicked = false;
                    // A connected watch opens its notification settings with From=1 and the AW85
                    // Device; a disconnected one opens the removal screen, which gets no device
                    // extra.
                    if (isConnected)
                    {
                        Intent intentNew = new Intent(getActivity(), AW85ActivityNotificationSettings.class);
                        intentNew.putExtra("From", 1);
                        intentNew.putExtra("device", deviceAW85);
                        startActivity(intentNew);
                    }
                    else
                    {
                        Intent intentNew = new Intent(getActivity(), AW85RemoveDeviceActivity.class);
                        intentNew.putExtra("From", 1);
                        startActivity(intentNew);
                    }
                }
            }
            else if ("com.lat.analog.watch.connecting".equals(action))
            {
                // nothing to do
            }
            else if ("com.lat.analog.watch.data.ready".equals(action))
            {
                Log.d(TAG, "ANALOG_ACTION_WATCH_DATA_READY");
            }
            else
            {
                "com.lat.analog.watch.battery.level".equals(action);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Fetched on every view creation, before the lists are built, so getMyDevicesList finds it
        // non-null.
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // First call inflates; later calls return the cached view.
        if (layout == null)
        {
            layout = inflater.inflate(R.layout.fragment_settings_listview, container, false);
        }
        else if (layout.getParent() != null)
        {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs once per fragment instance even though onActivityCreated can run again with the
        // cached layout.
        if (!mIsViewInitiated)
        {
            mIsViewInitiated = true;
            // Fills sectionList, which the loop below walks, and every item list the adapters will
            // wrap.
            prepereItemList();

            // All sections use the same row layout id here; ListAdapter.getView still inflates its
            // own layout per row.
            profileSettingsListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, profileSettingsItemList);
            myDevicesListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, myDevicesItemList);
            systemSettingsListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, systemSettingsItemList);
            synchronizationListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, synchronizationItemList);
            logoutListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, logoutItemList);
            registerOnlineListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, registerOnlineItemList);
            appVersionListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, appVersionItemList);

            adapter = new SeparatedListAdapter(getActivity());

            // counter maps each title's index to an adapter: 0 profile, 1 devices, 2 system, 3
            // synchronization for members only, 4 logout, 5 sign-up for guests only, 6 version. A
            // skipped index adds no header, so members get sections 0,1,2,3,4,6 and guests
            // 0,1,2,4,5,6, six each.
            for (String section : sectionList)
            {
                if (counter == 0)
                    adapter.addSection(section, profileSettingsListAdapter);
                else if (counter == 1)
                    adapter.addSection(section, myDevicesListAdapter);
                else if (counter == 2)
                    adapter.addSection(section, systemSettingsListAdapter);
                else if (counter == 3)
                {
                    if (!Constants.IS_GUEST)
                        adapter.addSection(section, synchronizationListAdapter);
                }
                else if (counter == 4)
                {
                    adapter.addSection(section, logoutListAdapter);
                }
                else if (counter == 5)
                {
                    if (Constants.IS_GUEST)
                        adapter.addSection(section, registerOnlineListAdapter);
                }
                else if (counter == 6)
                {
                    adapter.addSection(section, appVersionListAdapter);
                }

                counter++;
            }

            // Searched in the activity's hierarchy, so the activity must already contain the
            // fragment's layout, which is true by onActivityCreated.
            listView = (ListView) getActivity().findViewById(R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long duration)
                {
                    // Returns [section index, ListItem] for an item row and an empty list for a
                    // header row, so header taps fall through the size check.
                    List<Object> item = adapter.getItem(position);
                    if (item.size() > 0)
                    {
                        // Section index here is the position among added sections, not the
                        // sectionList index; it is only logged.
                        int section = (Integer) item.get(0);

                        ListItem itemContent = (ListItem) item.get(1);
                        Log.d(TAG, "Section: " + section + ", Position: " + position + ", Text: " + itemContent.text);
                        // Dispatches on the row's label text through the String overload of
                        // startActivity below.
                        startActivity(itemContent.text);
                    }
                }
            });

        }
    }

    /**
     * Rebuilds every title and item list from current resources and database; called from
     * onActivityCreated and again from onResume after a language change.
     */
    private void prepereItemList()
    {
        // Guests see the Logout label as that section's title; signed-in users see their email
        // address there instead.
        String loginTitle = null;
        if (Constants.IS_GUEST)
        {
            loginTitle = getResources().getString(R.string.lbl_Logout);
        }
        else
        {
            loginTitle = Constants.EMAIL_ID;
        }


        // Cleared first so that the rebuild in onResume replaces the titles instead of appending
        // seven more.
        sectionList.clear();

        sectionList.add(getResources().getString(R.string.Settings_lbl_UserSettings));
        sectionList.add(getResources().getString(R.string.Settings_lbl_DevicesHeader));
        sectionList.add(getResources().getString(R.string.Settings_lbl_SystemSettings));
        sectionList.add(getResources().getString(R.string.MoreScreen_Menu_Synchronization));
        sectionList.add(loginTitle);
        sectionList.add(getResources().getString(R.string.Settings_lbl_SignUpToCloud));
        // Blank title for the version section; its header row shows no text.
        sectionList.add(" ");

        getProfileSettingsList();
        getMyDevicesList();
        getSystemSettingsList();
        getSynchronizationList();
        getLogoutList();
        getregisterOnlineList();
        getAppVersionList();

    }

    /**
     * True only when an active network exists and reports connected; false when there is no active
     * network at all.
     */
    public boolean haveInternet()
    {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected())
            return false;
        return true;
    }

    /**
     * Matches the tapped label against localized strings from the current resources, first match
     * wins. Labels matching no branch, such as the Security row or the version row, do nothing on
     * tap; the Security row acts only through its switch.
     */
    private void startActivity(String itemName)
    {

        // Copies the database with Utilities.copyDatabaseToSdCard, stores the activity in
        // Constants.activityContext and opens ProfileSettingsScreen.
        if (getResources().getString(R.string.Settings_lbl_General).equals(itemName))
        {
            Utilities.copyDatabaseToSdCard(getActivity(), "Wristband", "HealthManager");
            Intent intent;
            Constants.activityContext = getActivity();
            intent = new Intent(getActivity(), ProfileSettingsScreen.class);
            startActivity(intent);

        }
        else if (getResources().getString(R.string.Settings_lbl_AccountSettings).equals(itemName))
        {
            // Without a connection only an alert is shown; with one, CheckSyncVersion runs with
            // isSignUpToCloud false so a matching sync version opens AccountSettingsScreen.
            if (!haveInternet())
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // set dialog message
                alertDialogBuilder.setTitle(R.string.Alert_Header);
                alertDialogBuilder.setMessage(R.string.Warning_NoInternet);

                // Not cancelable, so only the OK button closes the alert.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
            else
            {
                isSignUpToCloud = false;
                // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on
                // the default serial executor.
                new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BF800)))
        {
            // Each device row checks the hardware feature its screen needs and shows a message
            // dialog instead when it is absent; otherwise it passes From=1 and that row's Device
            // to the screen.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), Bf800PairingScaleSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBf800);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BM85)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), Bm85DeviceUserSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBm85);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BC85)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), Bc85DeviceUserSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBc85);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BM77)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), Bm77DeviceUserSelection.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBm77);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BM75)))
        {
            // BM75 needs NFC rather than Bluetooth LE, so its check and message differ.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
            {
                Intent intent = new Intent(getActivity(), Bm75DeviceUserSelection.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBm75);
                startActivity(intent);
            }
            else
                showMessage(R.string.Nfc_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_AS80)))
        {

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                // AS80 and AS81 both open AS80ActivitySettings; only this global device id and the
                // device extra differ between them, so the global must be set before the screen
                // starts.
                Constants.currentActivityDeviceId = Enumeration.Device.AS80.getValue();
                Intent intent = new Intent(getActivity(), AS80ActivitySettings.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceAs80);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);

        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_AS81)))
        {

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Constants.currentActivityDeviceId = Enumeration.Device.AS81.getValue();
                Intent intent = new Intent(getActivity(), AS80ActivitySettings.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceAs81);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);

        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BF700)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                // BF700, BF710, GS485 and BF800 all open Bf800PairingScaleSelectionList and are
                // told apart only by the Device extra.
                Intent intent = new Intent(getActivity(), Bf800PairingScaleSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBf700);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BF710)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), Bf800PairingScaleSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBf710);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_GL50EVO)))
        {
            // GL50EVO opens when either NFC or Bluetooth LE is present; only a device with neither
            // gets the combined message.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)
                    || getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), GL50UnitSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceGL50);
                startActivity(intent);
            }
            else
                showMessage(R.string.Nfc_Ble_Not_Supported);
        }

        else if (itemName.equals(getResources().getString(R.string.Settings_Device_GS485)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), Bf800PairingScaleSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceGS485);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_AW85)))
        {
            // No screen opens here: isClicked is set and the watch service is asked for the
            // connection status; mGattUpdateReceiver opens a screen when the status broadcast
            // arrives while the fragment is resumed.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                isClicked = true;
                checkConnectionStatus();
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_PO60)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), PO60AddRemoveDeviceActivity.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", devicePO60);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (getResources().getString(R.string.Settings_lbl_AddDevice).equals(itemName))
        {
            // No Device extra; only From=1 is passed.
            Intent intent = new Intent(getActivity(), DeviceInfoListScreen.class);
            intent.putExtra("From", 1);
            startActivity(intent);
        }
        else if (getResources().getString(R.string.Settings_lbl_Languages).equals(itemName))
        {
            Intent intent = null;
            // Each of these system settings screens is started after the activity is stored in
            // Constants.activityContext.
            Constants.activityContext = getActivity();
            intent = new Intent(getActivity(), LanguageSettingsListScreen.class);
            startActivity(intent);

        }
        else if (getResources().getString(R.string.Settings_lbl_UnitSelection).equals(itemName))
        {
            Intent intent = null;
            Constants.activityContext = getActivity();
            intent = new Intent(getActivity(), MetricFormatListScreen.class);
            startActivity(intent);
        }
        else if (getResources().getString(R.string.Settings_lbl_DateFormat).equals(itemName))
        {
            Intent intent = null;
            Constants.activityContext = getActivity();
            intent = new Intent(getActivity(), DateFormatListScreen.class);
            startActivity(intent);
        }
        else if (getResources().getString(R.string.Settings_lbl_TimeFormat).equals(itemName))
        {
            Intent intent = null;
            Constants.activityContext = getActivity();
            intent = new Intent(getActivity(), TimeFormatListScreen.class);
            startActivity(intent);
        }
        else if (getResources().getString(R.string.Settings_lbl_FirstDayOfWeek).equals(itemName))
        {
            Intent intent = null;
            Constants.activityContext = getActivity();
            intent = new Intent(getActivity(), FirstDayofWeekListScreen.class);
            startActivity(intent);
        }
        else if (getResources().getString(R.string.SynchronizationDetail_lbl_Automatic).equals(itemName))
        {
            if (!haveInternet())
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // set dialog message
                alertDialogBuilder.setTitle(R.string.Alert_Header);
                alertDialogBuilder.setMessage(R.string.Warning_NoInternet);

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
            else
            {
                // The host is cast to TabbedActivity, so this fragment must live in that activity;
                // its sync timer is stopped before the synchronization screen opens.
                if (getActivity() != null)
                {
                    ((TabbedActivity) getActivity()).stopSyncTimer();
                    Intent intent = new Intent(getActivity(), SynchronizationSettings.class);
                    // Started from the activity with request code 1011, so the result is delivered
                    // to the activity's onActivityResult rather than to this fragment.
                    getActivity().startActivityForResult(intent, 1011);
                }

            }
        }
        else if (getResources().getString(R.string.lbl_Logout).equals(itemName))
        {
            // Reached from the logout row, whose label is always lbl_Logout regardless of the
            // section title.
            logoutUser();
        }
        else if (getResources().getString(R.string.Settings_lbl_SignUpToCloud).equals(itemName))
        {
            if (!haveInternet())
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // set dialog message
                alertDialogBuilder.setTitle(R.string.Alert_Header);
                alertDialogBuilder.setMessage(R.string.Warning_NoInternet);

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
            else
            {
                // Same server check as account settings, but with isSignUpToCloud true so a
                // matching version shows the sign-up dialog.
                isSignUpToCloud = true;
                new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }

        }
        else if (getResources().getString(R.string.Settings_lbl_Target).equals(itemName))
        {
            Constants.activityContext = getActivity();
            Intent intent = new Intent(getActivity(), ActivitySensorTarget.class);
            startActivity(intent);

        }
        else if (getResources().getString(R.string.Settings_Glucose_Unit).equals(itemName))
        {
            Constants.activityContext = getActivity();
            Intent intent = new Intent(getActivity(), GlucoseUnitSelectionScreen.class);
            startActivity(intent);

        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BC57)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), BC57DeviceUserSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBC57);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }
        else if (itemName.equals(getResources().getString(R.string.Settings_Device_BM57)))
        {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Intent intent = new Intent(getActivity(), BM57DeviceUserSelectionList.class);
                intent.putExtra("From", 1);
                intent.putExtra("device", deviceBM57);
                startActivity(intent);
            }
            else
                showMessage(R.string.Ble_Not_Supported);
        }

    }

    /**
     * Order is General, Account settings for members only, then Security, so Security sits at
     * index 2 for members and index 1 for guests; logIn relies on these indexes.
     */
    private void getProfileSettingsList()
    {

        profileSettingsItemList.clear();

        ListItem item;

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_General);
        profileSettingsItemList.add(item);


        if (!Constants.IS_GUEST)
        {

            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_lbl_AccountSettings);
            profileSettingsItemList.add(item);
        }

        item = new ListItem();
        item.text = getResources().getString(R.string.lbl_Security);

        // Refreshes the field from the stored PIN before the switch state is set from it.
        isSafeLoginActivated = isSafeLoginActivated();

        if (isSafeLoginActivated)
        {
            item.selected = true;
        }
        else
        {
            item.selected = false;
        }

        profileSettingsItemList.add(item);

    }

    /**
     * Rebuilds the device section; row order is fixed by the checks below, not by database order,
     * and "Add device" is always last.
     */
    private void getMyDevicesList()
    {
        ListItem item;

        myDevicesItemList.clear();
        // Cleared before both queries append, so devices no longer in the database stop showing.
        displayedDevices.clear();

        // Both queries append names to displayedDevices; the first lists trusted devices, the
        // second activity sensors with a MAC address.
        showSelectedDevices();
        showActivitySensorSelectedDevices();

        if (displayedDevices.contains("BF700"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BF700);
            myDevicesItemList.add(item);
        }

        if (displayedDevices.contains("BF710"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BF710);
            myDevicesItemList.add(item);
        }

        if (displayedDevices.contains("BF800"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BF800);
            myDevicesItemList.add(item);
        }

        if (displayedDevices.contains("GS485"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_GS485);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("BC57"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BC57);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("BM57"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BM57);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("BM75"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BM75);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("BM85"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BM85);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("BC85"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BC85);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("BM77"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_BM77);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("GL50EVO"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_GL50EVO);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("AS80"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_AS80);
            myDevicesItemList.add(item);
        }
        if (displayedDevices.contains("AS81"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_AS81);
            myDevicesItemList.add(item);
        }
        // The isAW85Added flag is written on every rebuild, true when an AW85 row is shown and
        // false otherwise.
        if (displayedDevices.contains("AW85"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_AW85);
            myDevicesItemList.add(item);
            if (sharedPreferences != null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isAW85Added", true);
                // commit writes synchronously, so the flag is on disk before the method returns.
                editor.commit();
            }
        }
        else
        {
            if (sharedPreferences != null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isAW85Added", false);
                editor.commit();
            }
        }
        if (displayedDevices.contains("PO60"))
        {
            item = new ListItem();
            item.text = getResources().getString(R.string.Settings_Device_PO60);
            myDevicesItemList.add(item);
        }

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_AddDevice);
        myDevicesItemList.add(item);

    }

    /**
     * Seven fixed entries, the same for guests and members.
     */
    private void getSystemSettingsList()
    {

        systemSettingsItemList.clear();

        ListItem item;
        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_Target);
        systemSettingsItemList.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_Glucose_Unit);
        systemSettingsItemList.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_Languages);
        systemSettingsItemList.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_UnitSelection);
        systemSettingsItemList.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_DateFormat);
        systemSettingsItemList.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_TimeFormat);
        systemSettingsItemList.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_FirstDayOfWeek);
        systemSettingsItemList.add(item);

    }

    /**
     * Single entry; the section itself is added only for members.
     */
    private void getSynchronizationList()
    {

        synchronizationItemList.clear();

        ListItem item;
        item = new ListItem();
        item.text = getResources().getString(R.string.SynchronizationDetail_lbl_Automatic);
        synchronizationItemList.add(item);

    }

    private void getLogoutList()
    {
        logoutItemList.clear();
        ListItem item = new ListItem();
        item.text = getResources().getString(R.string.lbl_Logout);
        logoutItemList.add(item);
    }

    private void getregisterOnlineList()
    {
        registerOnlineItemList.clear();
        ListItem item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_SignUpToCloud);
        registerOnlineItemList.add(item);
    }

    /**
     * Builds the single version row as the app_version_text label followed by the package
     * versionName.
     */
    private void getAppVersionList()
    {
        appVersionItemList.clear();
        ListItem item = new ListItem();
        try
        {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // versionName of this app's own package, read with flags 0.
            appVersion = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            log.error(TAG, "prepereItemList() " + e);
        }
        // If the lookup failed, appVersion keeps its earlier value, which is empty on the first
        // call, so the row shows just the label.
        item.text = getString(R.string.app_version_text)
                + appVersion;
        appVersionItemList.add(item);
    }

    /**
     * Generic alert with the shared header and a neutral OK button; used for CheckSyncVersion
     * outcomes.
     */
    private void showError(String msg)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle(R.string.Alert_Header);

        // set dialog message
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * text is both the row's label and the key startActivity(String) dispatches on; selected
     * matters only for the Security row's switch.
     */
    private class ListItem
    {
        public String text;
        public boolean selected;
    }

    /**
     * Wraps one section's item list; SeparatedListAdapter calls its four-argument getView with the
     * section index.
     */
    private class ListAdapter extends ArrayAdapter<ListItem>
    {

        private List<ListItem> data;
        private LayoutInflater inflater;

        public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects)
        {
            super(context, textViewResourceId, objects);

            data = objects;
            // The inflater comes from the fragment's activity, not from the context argument.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Overload, not an override of ArrayAdapter.getView; it ignores convertView and inflates a
         * new row each time, choosing the layout by label and by section and position.
         */
        public View getView(int section, int position, View convertView, ViewGroup parent)
        {
            View view = null;
            final ListItem item = data.get(position);


            // The Security row is recognised by its label and gets the layout with a switch.
            if (item.text.equals(getResources().getString(R.string.lbl_Security)))
            {

                ViewHolder holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_new_with_switch, null);
                holder.txtListItem = (TextView) view.findViewById(R.id.txtItemTextNewWithSwitch);
                holder.switchControll = (Switch) view.findViewById(R.id.switch1);
                view.setTag(holder);
                holder.txtListItem.setText(item.text);
                // The checked state is set before the listener is attached, so binding the row
                // does not start the PIN dialog.
                holder.switchControll.setChecked(item.selected);

                holder.switchControll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Any toggle opens the PIN dialog; item.selected takes the new state at
                        // once and the dialog callbacks later set it to what the database holds.
                        logIn();
                        item.selected = isChecked;
                    }
                });

            }
            else if (section == 5 && position == 0)
            {
                ViewHolder holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_new, null);
                holder.txtListItem = (TextView) view.findViewById(R.id.txtItemTextNew);
                holder.txtListItem.setGravity(Gravity.RIGHT);
                holder.switchControll = null;
                view.setTag(holder);
                holder.txtListItem.setText(item.text);
            }
            else
            {
                ViewHolder holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_new, null);
                holder.txtListItem = (TextView) view.findViewById(R.id.txtItemTextNew);
                holder.txtListItem.setGravity(Gravity.LEFT);
                holder.switchControll = null;
                view.setTag(holder);
                holder.txtListItem.setText(item.text);

            }
            return view;

        }

    }

    /**
     * Row holder set as the view tag; switchControll stays null on rows without a switch.
     */
    private class ViewHolder
    {
        public TextView txtListItem;
        public Switch switchControll;

    }

    /**
     * Asks the server whether the sync version matches, behind a progress dialog, then opens
     * account settings, shows the sign-up dialog or shows an error, depending on the answer and
     * isSignUpToCloud.
     */
    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // request.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.login_dialog_desc));
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // 7 = sync version matches, 8 = sync version not matched, 9 = request failed
            try
            {
                // A null response throws NullPointerException at contains, which the catch below
                // turns into OTHER_ERROR.
                String responseData = CheckSyncVersionService.callWebErvice();
                // A response carrying a "Message" key counts as a server error, before any attempt
                // to read it as a boolean.
                if (responseData.contains("\"Message\""))
                {
                    return Synchronization.OTHER_ERROR;
                }
                else
                {
                    // Boolean.valueOf is true only for "true" in any case, so "true" or "TRUE"
                    // gives SYNC_VERSION_MATCHED and "false", "1" or any other text gives
                    // SYNC_VERSION_NOT_MATCHED.
                    if (Boolean.valueOf(responseData).booleanValue())
                    {
                        return Synchronization.SYNC_VERSION_MATCHED;
                    } else if (!Boolean.valueOf(responseData).booleanValue())
                    {
                        return Synchronization.SYNC_VERSION_NOT_MATCHED;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "CheckSyncVersion", e);
                log.error("CheckSyncVersion - ", e);
            }
            // Reached only when an exception was caught, because the two branches above cover both
            // boolean results.
            return Synchronization.OTHER_ERROR;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // The progress dialog is dismissed before the isAdded check so it does not stay on
            // screen when the rest is skipped.
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            // A fragment left while the check ran has no activity to open or show anything in.
            if (!isAdded())
            {
                return;
            }

            if (result == Synchronization.SYNC_VERSION_NOT_MATCHED)
            {
                showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
            }
            else if (result == Synchronization.SYNC_VERSION_MATCHED)
            {
                if (isSignUpToCloud)
                {
                    // Sign-up dialog offering new-user or existing-user radio buttons.
                    custom = new Dialog(getActivity());
                    custom.setTitle(getString(R.string.Settings_lbl_SignUpToCloud));
                    custom.setContentView(R.layout.activity_clouddialog_screen);

                    custom.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
                        {
                            // Any key press dismisses the dialog; only Back is reported as
                            // consumed, other keys return false.
                            boolean retorno = false;
                            switch (arg1)
                            {
                                case KeyEvent.KEYCODE_BACK:
                                    custom.dismiss();
                                    retorno = true;
                                    break;
                                default:
                                    custom.dismiss();
                                    break;
                            }
                            return retorno;
                        }
                    });

                    final RadioGroup rdgrp = (RadioGroup) custom.findViewById(R.id.radioGroupSignup);

                    rdgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {

                        @Override
                        public void onCheckedChanged(RadioGroup arg0, int arg1)
                        {

                            // The checked button is read from the group, not from the changed id
                            // argument.
                            RadioButton rdNewUser = (RadioButton) rdgrp.findViewById(R.id.radioNewUser);
                            RadioButton rdExistingUser = (RadioButton) rdgrp.findViewById(R.id.radioExistingUser);
                            if (rdNewUser.isChecked())
                            {
                                // Cloud mode is set before the new-user or existing-user screen
                                // opens, and the dialog is dismissed first.
                                Constants.IS_CLOUD = true;
                                custom.dismiss();
                                Intent i = null;
                                i = new Intent(getActivity(), EmailInfoScreen.class);
                                startActivity(i);
                            }
                            else if (rdExistingUser.isChecked())
                            {
                                Constants.IS_CLOUD = true;
                                custom.dismiss();

                                Intent i = null;
                                i = new Intent(getActivity(), LogInScreen.class);
                                startActivity(i);
                            }
                        }
                    });
                    custom.show();
                }
                else
                {
                    Intent intent;
                    // Matching version outside sign-up opens account settings after storing the
                    // activity in Constants.activityContext.
                    Constants.activityContext = getActivity();
                    intent = new Intent(getActivity(), AccountSettingsScreen.class);
                    startActivity(intent);

                }
            }
            else if (result.intValue() == Synchronization.OTHER_ERROR)
            {
                showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    /**
     * Marks the user inactive in the database, resets the session globals to defaults, then starts
     * WelcomeScreen and closes the tabbed activity.
     */
    private void logoutUser()
    {
        // Must run before USER_ID is reset to 0, because its query and update use the current
        // Constants.USER_ID.
        updateActiveUser();

        Constants.USER_ID = 0;
        Constants.PASSWORD = "";
        Constants.FIRST_NAME = "";
        Constants.LAST_NAME = "";
        Constants.DOB = "";
        Constants.HeightCM = 0;
        Constants.HeightFeet = 0;
        Constants.HeightInch = 0;
        Constants.IS_CLOUD = false;
        Constants.IS_GUEST = false;
        Constants.Gender = 0;
        Constants.APP_DEVICE_ID = null;
        // Display formats go back to fixed defaults rather than the departing user's choices.
        Constants.DATE_FORMAT = "MM.dd.yyyy";
        Constants.TIME_FORMAT = "24-hours";
        Constants.METRIC_FORMAT = "Imperial";
        Constants.BM75DeviceConfiguration = null;
        Constants.BM85DeviceConfiguration = null;
        Constants.BC85DeviceConfiguration = null;
        Constants.Bm77DeviceConfiguration = null;
        Constants.BC57DeviceConfiguration = null;
        Constants.BM57DeviceConfiguration = null;
        Constants.GL50DeviceConfiguration = null;
        Constants.PO60DeviceConfiguration = null;

        Constants.currentBm75User = null;
        Constants.currentBm85User = null;
        Constants.currentBc85User = null;
        Constants.currentBm77User = null;
        Constants.currentBc57User = null;
        Constants.currentBm57User = null;
        Constants.currentUserActivitySensorSettings = null;
        // The sensor settings globals get fresh empty objects rather than staying null after
        // logout.
        Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();

        Constants.currentUserAsDeviceSettingsForAS80 = null;
        Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();

        Constants.currentUserAsDeviceSettingsForAS81 = null;
        Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();
        Constants.currentDeviceId = 0;

        Constants.isBluetoothDevicesAdded = false;
        Constants.isNfcDevicesAdded = false;

        Constants.isRecentlyAskForPermission = false;

        // WelcomeScreen is started before ApplicationMgmt.closeTabbedActivity, so there is still
        // an activity on screen when the tabbed one closes.
        Intent intent = new Intent(getActivity(), WelcomeScreen.class);
        startActivity(intent);
        ApplicationMgmt.closeTabbedActivity();
    }

    /**
     * Stops the Watch_SDK service only when an AW85 MAC address is stored and the platform is API
     * 18 or later; otherwise it only logs on old platforms.
     */
    private void disconnetDevice()
    {
        if (Constants.currentUserAsDeviceSettingsForAW85 != null &&
                Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null &&
                !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals(""))
        {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                Intent WatchService = new Intent(getActivity().getApplicationContext(), Watch_SDK.class);
                getActivity().stopService(WatchService);
            }
            else
            {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
        }
    }

    /**
     * Sets IsLastActive false for the current user's row and returns how many rows were updated, 0
     * when the user row is absent.
     */
    private long updateActiveUser()
    {
        long counter = 0;
        ContentValues cv;
        Cursor cursor;
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        Log.i("UserId", "" + Constants.USER_ID);
        // The query and update embed the numeric USER_ID directly in the SQL text.
        String updateUser = "Select * from User where UserId=" + Constants.USER_ID;
        cursor = myDb.rawQuery(updateUser, null);
        if (cursor != null && cursor.getCount() != 0)
        {
            if (cursor.moveToFirst())
            {
                cv = new ContentValues();
                cv.put("IsLastActive", false);
                counter = myDb.update("User", cv, "UserId=" + Constants.USER_ID, null);
                Log.i("User IsLast Active", "true");
            }
        }
        // The cursor is closed and the database handed back to DatabaseManager on every path.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return counter;
    }

    /**
     * Opens the PIN dialog; OK either enables the lock with the typed PIN or disables it when the
     * typed PIN matches the stored one, and Cancel restores the switch from the database.
     */
    public void logIn()
    {
        final PinDialog dialog = new PinDialog(getActivity(), new PinDialog.PinDialogListener()
        {
            @Override
            public void onOk(Dialog pinDialog, String value)
            {
                Date currentDate;
                long longDate;

                // Lock off, so OK sets a new PIN: any non-empty value is accepted.
                if (!isSafeLoginActivated)
                {
                    Log.d("set", "not checked");

                    // An empty PIN only shows a toast and leaves the dialog open.
                    if (value.length() > 0)
                    {
                        Log.d("set", "value > 0");
                        currentDate = new Date();
                        longDate = currentDate.getTime();
                        ContentValues userCV;
                        SQLiteDatabase myDb;
                        Log.i("Value", value);
                        Log.i("UserId", "" + Constants.USER_ID);
                        myDb = DatabaseManager.getInstance().openDatabase();
                        userCV = new ContentValues();
                        userCV.put("SafeLogin", true);
                        userCV.put("SafeLoginPIN", value);
                        // UpdatedDate is stored as the current time in milliseconds since the
                        // epoch, converted to a double.
                        userCV.put("UpdatedDate", Double.parseDouble(String.valueOf(longDate)));
                        myDb.update("User", userCV, "UserId=" + Constants.USER_ID, null);

                        Constants.isCodeLockActive = true;

                        isSafeLoginActivated = true;
                        // Security is at index 1 for guests and 2 for members, matching the order
                        // built in getProfileSettingsList.
                        if (Constants.IS_GUEST)
                            profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                        else
                            profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        // Both the section adapter and the flattening adapter are notified so the
                        // list redraws the switch.
                        profileSettingsListAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();

                        DatabaseManager.getInstance().closeDatabase();

                        pinDialog.dismiss();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // Lock on, so OK must match the stored PIN to turn it off.
                    ContentValues userCV;
                    Cursor userCursor;
                    SQLiteDatabase myDb;
                    Log.d("set", "checked");
                    myDb = DatabaseManager.getInstance().openDatabase();
                    String selectUser = "Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID;
                    userCursor = myDb.rawQuery(selectUser, null);
                    if (userCursor.getCount() > 0)
                    {
                        userCursor.moveToFirst();
                        pinNo = userCursor.getString(userCursor.getColumnIndex("SafeLoginPIN"));
                        if (pinNo != null)
                        {
                            if (pinNo.length() > 0)
                            {
                                // A match clears SafeLoginPIN to an empty string and SafeLogin to
                                // false; isSafeLoginActivated() treats an empty PIN as inactive.
                                if (pinNo.equals(value))
                                {
                                    currentDate = new Date();
                                    longDate = currentDate.getTime();
                                    userCV = new ContentValues();
                                    userCV.put("SafeLogin", false);
                                    userCV.put("SafeLoginPIN", "");
                                    userCV.put("UpdatedDate", Double.parseDouble(String.valueOf(longDate)));
                                    myDb.update("User", userCV, "UserId=" + Constants.USER_ID, null);

                                    Constants.isCodeLockActive = false;

                                    isSafeLoginActivated = false;
                                    if (Constants.IS_GUEST)
                                        profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                                    else
                                        profileSettingsItemList.get(2).selected = isSafeLoginActivated;

                                    pinDialog.dismiss();
                                }
                                else
                                {
                                    // A wrong PIN keeps the lock on, shows a toast and leaves the
                                    // dialog open.
                                    isSafeLoginActivated = true;
                                    if (Constants.IS_GUEST)
                                        profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                                    else
                                        profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                                    Toast.makeText(getActivity(), getString(R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else
                        {
                            // A null stored PIN leaves the current state unchanged and only
                            // re-syncs the switch item.
                            if (Constants.IS_GUEST)
                                profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                            else
                                profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        }

                    }
                    profileSettingsListAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    userCursor.close();
                    DatabaseManager.getInstance().closeDatabase();
                }

                // Queues the User row after every OK press, including presses that were rejected
                // as empty or wrong.
                manageHistory();
            }

            @Override
            public void onCancel(Dialog pinDialog)
            {
                Cursor userCursor;
                SQLiteDatabase myDb;
                myDb = DatabaseManager.getInstance().openDatabase();
                String selectUser = "Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID;
                userCursor = myDb.rawQuery(selectUser, null);
                if (userCursor.getCount() > 0)
                {
                    userCursor.moveToFirst();
                    pinNo = userCursor.getString(userCursor.getColumnIndex("SafeLoginPIN"));
                    if (pinNo != null)
                    {
                        if (pinNo.length() > 0)
                        {
                            isSafeLoginActivated = true;
                            if (Constants.IS_GUEST)
                                profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                            else
                                profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        }
                        else
                        {
                            isSafeLoginActivated = false;
                            if (Constants.IS_GUEST)
                                profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                            else
                                profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        }

                    }
                    else
                    {
                        if (Constants.IS_GUEST)
                            profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                        else
                            profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                    }
                }
                profileSettingsListAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                userCursor.close();
                DatabaseManager.getInstance().closeDatabase();

                pinDialog.dismiss();

            }
        }, false, !isSafeLoginActivated);
        dialog.show();
    }

    /**
     * Serialises the current user's User row to JSON with CommonDataHelper and inserts it into
     * SynchronizationQueue with the user id and the table name.
     */
    private void manageHistory()
    {
        Cursor userCursor;
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        String selectUser = "Select * from User Where UserId=" + Constants.USER_ID;
        userCursor = myDb.rawQuery(selectUser, null);
        // Descriptors for DOB, CreatedDate, UpdatedDate and DeviceId handed to
        // CommonDataHelper.getJSONString together with the cursor.
        String[] additionalParam = new String[]{"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@"};
        String jsonRow = CommonDataHelper.getJSONString(getActivity(), userCursor, additionalParam);

        ContentValues historyData = new ContentValues();
        historyData.put("UserId", Constants.USER_ID);
        historyData.put("TableName", "User");
        historyData.put("RecordData", jsonRow);
        myDb.insert("SynchronizationQueue", null, historyData);

        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Either rebuilds all titles and sections after a language change or refreshes only the device
     * section, then registers the watch receiver that onPause removes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");
        // rebuild all sections so the labels follow the current language
        if (Constants.IS_LANGUAGE)
        {

            // The locale is set before prepereItemList so the rebuilt titles and labels come from
            // the new language's resources.
            Utilities.setLocale(Constants.LANGUAGE, getActivity());

            prepereItemList();

            // The old flattening adapter is detached before a new one is built, because titles are
            // the section keys and change with the language.
            listView.setAdapter(null);

            adapter = new SeparatedListAdapter(getActivity());
            // Reset because the loop in onActivityCreated left counter at 7, which would skip
            // every branch.
            counter = 0;
            for (String section : sectionList)
            {
                if (counter == 0)
                    adapter.addSection(section, profileSettingsListAdapter);
                else if (counter == 1)
                    adapter.addSection(section, myDevicesListAdapter);
                else if (counter == 2)
                    adapter.addSection(section, systemSettingsListAdapter);
                else if (counter == 3)
                {
                    if (!Constants.IS_GUEST)
                        adapter.addSection(section, synchronizationListAdapter);
                }
                else if (counter == 4)
                {
                    adapter.addSection(section, logoutListAdapter);
                }
                else if (counter == 5)
                {
                    if (Constants.IS_GUEST)
                        adapter.addSection(section, registerOnlineListAdapter);
                }
                else if (counter == 6)
                {
                    adapter.addSection(section, appVersionListAdapter);
                }

                counter++;
            }
            listView.setAdapter(adapter);

        }
        else
        {
            // Without a language change only the device rows can have changed, for example after
            // adding or removing a device on another screen.
            getMyDevicesList();
            myDevicesListAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }

        // Registered on every resume and unregistered on every pause, so the two calls stay
        // paired.
        BroadcastRegister();
    }


    /**
     * Sets the field true when the user's SafeLoginPIN is non-null and non-empty; otherwise it
     * returns the field's current value unchanged.
     */
    private boolean isSafeLoginActivated()
    {
        Cursor userCursor;
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String selectUser = "Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID;
        userCursor = myDb.rawQuery(selectUser, null);
        if (userCursor != null && userCursor.getCount() > 0)
        {
            userCursor.moveToFirst();
            if (userCursor.getString(userCursor.getColumnIndex("SafeLoginPIN")) != null
                    && userCursor.getString(userCursor.getColumnIndex("SafeLoginPIN")).length() != 0)
            {
                isSafeLoginActivated = true;
            }
        }
        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return isSafeLoginActivated;
    }


    /**
     * Reads the user's trusted devices, stores a Device for each known model name and appends
     * every name to displayedDevices.
     */
    private void showSelectedDevices()
    {
        SQLiteDatabase myDb = null;
        myDb = DatabaseManager.getInstance().openDatabase();
        // ifNull treats a missing IsTrusted as 0, so only rows explicitly marked 1 count; rows are
        // ordered by device id.
        String query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers" +
                " FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId" +
                " Where DCR.UserId = " + Constants.USER_ID
                + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID";
        Cursor cursor = myDb.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));

                // Each known model gets its own Device built from the same four columns; a later
                // row with the same name replaces the earlier one.
                if (deviceName.equals("BM75"))
                {
                    deviceBm75 = new Device();
                    deviceBm75.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBm75.setDeviceName(deviceName);
                    deviceBm75.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBm75.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                }
                else if (deviceName.equals("BM85"))
                {
                    deviceBm85 = new Device();
                    deviceBm85.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBm85.setDeviceName(deviceName);
                    deviceBm85.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBm85.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                }
                else if (deviceName.equals("BF800"))
                {
                    deviceBf800 = new Device();
                    deviceBf800.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBf800.setDeviceName(deviceName);
                    deviceBf800.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBf800.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                }
                else if (deviceName.equals("BF700"))
                {
                    deviceBf700 = new Device();
                    deviceBf700.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBf700.setDeviceName(deviceName);
                    deviceBf700.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBf700.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                }
                else if (deviceName.equals("GL50EVO"))
                {
                    deviceGL50 = new Device();
                    deviceGL50.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceGL50.setDeviceName(deviceName);
                    deviceGL50.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceGL50.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));

                }
                else if (deviceName.equals("GS485"))
                {
                    deviceGS485 = new Device();
                    deviceGS485.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceGS485.setDeviceName(deviceName);
                    deviceGS485.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceGS485.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));

                }
                else if (deviceName.equals("BF710"))
                {
                    deviceBf710 = new Device();
                    deviceBf710.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBf710.setDeviceName(deviceName);
                    deviceBf710.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBf710.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));

                }

                else if (deviceName.equals("BC57"))
                {
                    deviceBC57 = new Device();
                    deviceBC57.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBC57.setDeviceName(deviceName);
                    deviceBC57.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBC57.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));

                }
                else if (deviceName.equals("BC85"))
                {
                    deviceBc85 = new Device();
                    deviceBc85.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBc85.setDeviceName(deviceName);
                    deviceBc85.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBc85.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));

                }
                else if (deviceName.equals("BM77"))
                {
                    deviceBm77 = new Device();
                    deviceBm77.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBm77.setDeviceName(deviceName);
                    deviceBm77.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBm77.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));

                }
                else if (deviceName.equals("BM57"))
                {
                    deviceBM57 = new Device();
                    deviceBM57.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBM57.setDeviceName(deviceName);
                    deviceBM57.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBM57.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                }
                else if (deviceName.equals("PO60"))
                {
                    devicePO60 = new Device();
                    devicePO60.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    devicePO60.setDeviceName(deviceName);
                    devicePO60.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    devicePO60.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));

                }
                // The name is appended even for models without a branch above; getMyDevicesList
                // only shows names it checks for.
                displayedDevices.add(deviceName);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads the user's activity-sensor entries; AS80, AS81 and AW85 are matched by device id, and
     * only entries with a non-empty MAC address are shown.
     */
    private void showActivitySensorSelectedDevices()
    {
        SQLiteDatabase myDb = null;
        myDb = DatabaseManager.getInstance().openDatabase();
        String query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers, ADS.MACAddress" +
                " FROM Devices as D join ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId" +
                " Where ADS.UserId = " + Constants.USER_ID
                + " Order By D.DeviceID";
        Cursor cursor = myDb.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                int deviceId = cursor.getInt(cursor.getColumnIndex("DeviceID"));
                String MACAddress = cursor.getString(cursor.getColumnIndex("MACAddress"));
                // A null or empty MAC address means no paired sensor, so that row adds neither a
                // Device nor a name.
                if (deviceId == Enumeration.Device.AS80.getValue() && MACAddress != null && MACAddress.length() > 0)
                {
                    deviceAs80 = new Device();
                    deviceAs80.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceAs80.setDeviceName(cursor.getString(cursor.getColumnIndex("DeviceName")));
                    deviceAs80.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceAs80.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                    displayedDevices.add(deviceName);
                }
                else if (deviceId == Enumeration.Device.AS81.getValue() && MACAddress != null && MACAddress.length() > 0)
                {
                    deviceAs81 = new Device();
                    deviceAs81.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceAs81.setDeviceName(cursor.getString(cursor.getColumnIndex("DeviceName")));
                    deviceAs81.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceAs81.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                    displayedDevices.add(deviceName);
                }
                else if (deviceId == Enumeration.Device.AW85.getValue() && MACAddress != null && MACAddress.length() > 0)
                {
                    deviceAW85 = new Device();
                    deviceAW85.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceAW85.setDeviceName(cursor.getString(cursor.getColumnIndex("DeviceName")));
                    deviceAW85.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceAW85.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                    displayedDevices.add(deviceName);
                }

                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Alert for a missing hardware feature, using the given string resource as its message.
     */
    private void showMessage(int messageResource)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.Alert_Header);
        builder.setMessage(messageResource);

        builder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Mirrors the registration in onResume.
        BroadcastUnRegister();
    }

    private void BroadcastRegister()
    {
        // The filter comes from Utility.makeGattUpdateIntentFilter, which decides which watch
        // actions reach mGattUpdateReceiver.
        getActivity().registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
    }

    private void BroadcastUnRegister()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onResume having registered it.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Asks the Watch_SDK service for the watch connection status by starting it with the
     * Analog_Watch_Connection_Status extra; below API 18 it only logs.
     */
    private void checkConnectionStatus()
    {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            Intent WatchService = new Intent(getActivity().getApplicationContext(), Watch_SDK.class);
            WatchService.putExtra("Analog_Watch_Connection_Status", true);
            getActivity().startService(WatchService);
        }
        else
        {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Flattens the section adapters into one list: each section takes one header row followed by
     * its items, in insertion order.
     */
    private class SeparatedListAdapter extends BaseAdapter
    {

        /**
         * Insertion-ordered map from section title to adapter; titles are keys, so two sections
         * with the same title would keep only the later adapter.
         */
        public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
        public final ArrayAdapter<String> headers;
        public final static int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context)
        {
            // Header rows come from a plain ArrayAdapter of titles, indexed by section number in
            // getView.
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        /**
         * Title and adapter are added in the same order so header index and section index line up;
         * titles must be distinct for that to hold.
         */
        public void addSection(String section, ListAdapter adapter)
        {
            headers.add(section);
            sections.put(section, adapter);
        }

        /**
         * With sections of 3 and 8 items, position 0 is header A, 1 to 3 are A's items, 4 is
         * header B; for position 5 the first section spans 4, leaving 1, so the result is [1, B's
         * item 0].
         */
        public List<Object> getItem(int position)
        {
            List<Object> objectToReturn = new ArrayList<Object>();
            int sectionNo = 0;
            for (Object section : sections.keySet())
            {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                // check if position inside this section
                if (position == 0)
                    return objectToReturn;
                if (position < size)
                {
                    objectToReturn.add(sectionNo);
                    objectToReturn.add(adapter.getItem(position - 1));
                    return objectToReturn;
                }

                // otherwise jump into next section
                position -= size;
                sectionNo++;
            }
            // A position past the last section returns null.
            return null;
        }

        /**
         * Sections of 3, 8 and 1 items give 4 + 9 + 2 = 15 rows.
         */
        public int getCount()
        {
            // total together all sections, plus one for each section header
            int total = 0;
            for (ListAdapter adapter : sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        @Override
        public int getViewTypeCount()
        {
            // assume that headers count as one, then total all sections
            int total = 1;
            for (ListAdapter adapter : sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        /**
         * Headers are type 0; items get a base that starts at 1 and grows by each earlier
         * adapter's type count, so with single-type adapters the first section's items are type 1
         * and the second's type 2.
         */
        public int getItemViewType(int position)
        {
            int type = 1;
            for (Object section : sections.keySet())
            {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                // check if position inside this section
                if (position == 0)
                    return TYPE_SECTION_HEADER;
                if (position < size)
                    return type + adapter.getItemViewType(position - 1);

                // otherwise jump into next section
                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        /**
         * Header rows report disabled, so the ListView does not treat them as clickable.
         */
        public boolean isEnabled(int position)
        {
            return getItemViewType(position) != TYPE_SECTION_HEADER;
        }

        /**
         * Walks the sections like getItem; a header row comes from headers at the section number
         * and an item row from the section adapter's four-argument getView with that same section
         * number.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            int sectionnum = 0;
            for (Object section : this.sections.keySet())
            {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                // check if position inside this section
                if (position == 0)
                    return headers.getView(sectionnum, convertView, parent);
                if (position < size)
                    return adapter.getView(sectionnum, position - 1, convertView, parent);

                // otherwise jump into next section
                position -= size;
                sectionnum++;
            }
            return view;
        }

        @Override
        public long getItemId(int position)
        {

            // The flat position serves as the row id.
            return position;
        }

    }
}
