package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DeviceSelectionListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.ScaleNotFoundDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.GPSTracker;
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
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.content.Context;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMBroadcastReceiver;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import android.os.Build;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95ActivitySettings;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95DeviceAddActivitySettingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95RemoveDeviceFragments;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98ActivitySettings;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98DeviceAddActivitySettingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98RemoveDeviceFragments;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.activitysensor.AS80ActivitySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87DisplaySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87RemoveDeviceFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85.AW85NotificationSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85.AW85PairingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsTemperatureFragment;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.ScannerService;
import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20.DM20DrinkingScheduleSetting;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20.DM20InputDrinkingSchedule;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWaterFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.IntentFilter;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.squareup.otto.Subscribe;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWeightGoalFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetUserList;
import com.dalnenor.bleapi.events.NewScalePostEvent.ScaleFound;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.google.gson.Gson;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.ScaleDeviceFoundForSettings;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen for choosing and pairing a Obbetia scale; reacts to BF600 and SRBF1 broadcasts, collects
 * the scale's user list into bndArgs and opens the user screen.
 */
/**
 * Lists the devices of the chosen category, handles the BF1000 scale broadcasts
 * and reacts to the device chosen from the list.
 */
/**
 * Handles device selection flows, including routing to device setup screens,
 * goal settings, permission results and NFC/Bluetooth prompts.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int FROM_ACTIVITY_SYNC_SETTINGS = 3;
    public static final int FROM_PERSONAL_INFO = 0;
    /**
     * Used as the log tag, as the tag passed to every show and dismiss helper, and in onClick to
     * ask the activity whether this fragment is on top before popping it.
     */
    public static final String TAG = DeviceSelectionFragment.class.getSimpleName();
    /**
     * Static, so one adapter is shared by every instance of this fragment; postInitViews replaces
     * it with a new one built from the current category's instruments each time the view is set
     * up.
     */
    private static DeviceSelectionListAdapter deviceSelectionListAdapter;
    /**
     * Static holder for the NFC prompt built in showNfcAlertDialog and showNfcAlertDialogForGL50;
     * its button handlers dismiss it, onBleConnectionFailed dismisses it before showing its own
     * alert, and onBF700ScaleFound cancels it once a matching scale is in range.
     */
    private static AlertDialog alertDialog;
    /**
     * Class logger that receives the connection, permission and user-list debug lines; the
     * App.debug calls beside it write the same events to the app's own debug output.
     */
    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    /**
     * Separate named logger so scale connection events can be routed apart from the class logger.
     */
    //variables for adding the BF1000 scale device
    private final Logger scale_log = LoggerFactory.getLogger("scale_log");
    /**
     * Index into selectedDeviceCategory.getDeviceInstruments() of the tapped row, set only when
     * the phone supports Bluetooth LE. Permission callbacks, activity results and the timeout
     * runnable read it to resume with the same instrument after the user leaves and returns.
     */
    public int selectedDevicePosition = 0;
    /**
     * Created in showBluetoothAlertDialog on releases below API 31, where canGetLocation decides
     * whether the device can open at once or the location service check must run first.
     */
    public GPSTracker gps;
    /**
     * MAC addresses reported by the BF950 and BF105 "connected" broadcasts; they are copied into
     * bndArgs under the model's key just before the user screen opens.
     */
    String BF950MACAddress, BF105MACAddress;
    //for the BF1000 scale
    String BF1000MACAddress;
    /**
     * Category whose instruments this screen lists; getInstance sets it directly, and every
     * routing decision compares its display name with string resources, so the names must match
     * the resource text exactly.
     */
    private AddDeviceCategoryName selectedDeviceCategory = null;
    /**
     * Host activity, set by getInstance or, when that did not run, taken from getActivity in
     * initVariables; receivers, services, dialogs and fragment pushes all go through it.
     */
    private HMBaseViewBindingActivity activity;
    /**
     * List bound in initViews; its adapter comes from postInitViews and its row clicks go to
     * onItemClick.
     */
    private ListView lvDeviceCategoryInstrumentSelection;
    private DeviceCategoryInstrument selectedDeviceListAdapter;
    /**
     * Stays null when BleApi.getInstance throws because Bluetooth is off or unsupported; the
     * Bluetooth state receiver and initializeBleApi create it later once Bluetooth is available.
     */
    private BleApi mBleApi;
    // MAC address of the SR-BF788 scale, reported by the service
    // MAC address of the BF850 scale, reported by the service
    private String BF600MACAddress, BF850MACAddress, SRBF1MACAddress, SRBF788MACAddress;
    /**
     * Reads the stored device-client relationships for the BF700, BF710, BF713, GS485 and BF800
     * scales in clickedDevice.
     */
    private DeviceDataHelper deviceDataHelper;
    /**
     * Single search progress dialog shared by every scale flow; showScaleSearchingProgressDialog
     * shows it and arms the timeout, and the receivers, bus handlers, onPause and the timeout
     * dismiss it.
     */
    private SearchingForScaleDialog searchingForScaleDialog;
    /**
     * Shown by showDialogScaleNotFound when the 30-second search ends without a connection; its OK
     * callback does nothing beyond closing.
     */
    private ScaleNotFoundDialog scaleNotFoundDialog;
    private boolean isClickedDevice;
    /**
     * Bundle shared by all scale flows and handed to the next screen. It collects
     * currentScaleName, the model's MAC address, ReceivedUserData_Size, ReceivedData0 to
     * ReceivedDataN-1, UnknownMeasurement and any goal-weight values. initVariables replaces it
     * only while requireToLoadData is set, so keys from an earlier attempt stay until then.
     */
    private Bundle bndArgs;
    /**
     * Created on first use in startB720ReconnectFlow with this fragment as listener; onStop
     * unregisters its notifications.
     */
    private BleApiForNewScale bleApiForNewScale;
    /**
     * Passed to the AW85 screens under the key From; nothing in this class changes it from 0.
     */
    private int from = 0;
    /**
     * Set when the user declines the Bluetooth enable request or after gl50NFConnectDevice ran;
     * afterGrantPermission consumes it first and reopens the device for blood pressure, ECG,
     * glucose and pulse oximeter categories only.
     */
    private boolean isShowPermissionDialogForGL50 = false;
    /**
     * Marks that a non-GL49 glucose meter was tapped, so declining or backing out of the NFC
     * settings screen falls back to the Bluetooth path in onActivityResult.
     */
    private boolean isClickOnGL50evo = false;
    /**
     * Default NFC adapter, looked up on every NFC prompt; null means the phone has no NFC and the
     * prompt is skipped.
     */
    private NfcAdapter mNfcAdapter = null;
    private Utilities utility = null;
    /**
     * ConnectionPreferences file opened in initVariables.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Set by each model's "connected" broadcast and by onGetUsersList; the timeout runnable reads
     * it together with BleConstants.mIsScaleConnected to decide between leaving the dialog and
     * showing scale-not-found.
     */
    private boolean isScaleConnected = false;
    /**
     * Counts user-list re-reads after a ResponseValue of 2. It is shared by the BF600 and SRBF1
     * paths and kept across broadcasts.
     */
    // limits repeated user list read attempts
    private int attepmtReconnect = 0;
    /**
     * Created when the fragment is built, so its posts run on that thread's looper; it carries the
     * search timeout, the delayed trusted-list refresh and the delayed user-info requests.
     */
    private Handler mHandler = new Handler();
    /**
     * Row position used when building the next screen's instrument argument; onItemClick sets it
     * before the Bluetooth LE check, so it can differ from selectedDevicePosition only when LE is
     * unsupported and nothing opens.
     */
    private int selectedPosition = 0;
    /**
     * Flags read by afterGrantPermission, in this order, to resume a scale flow after a permission
     * result: a trusted scale opens its settings screen, any other starts its scanning service.
     */
    private boolean isClickedBF600 = false;
    private boolean isClickedSRBF1 = false;
    private boolean isClickedBF850 = false;
    private boolean isClickedBF105 = false;
    private boolean isClickedBF1000 = false;
    /**
     * Set when BF720 is tapped or its reconnect flow starts; onScaleFound, onGetUserList and
     * onDisConnectDevice act only while it is true, and onPause keeps it set while
     * BF720ScaleService reports a connection.
     */
    private boolean isClickBF720 = false;
    /**
     * Set when SR-BF788 is tapped; onDisConnectDevice also stops the search for this model, and
     * onPause, clickedDevice and the timeout clear it.
     */
    private boolean isClickedSRBF788 = false;
    /**
     * Created and registered in onResume; unRegisterCallback removes it on pause and view
     * destruction.
     */
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = null;
    /**
     * Devices seen by the BleApi scan, at most one entry per Bluetooth address; onScaleDeviceFound
     * fills it and onBF700ScaleFound matches it against the stored scales.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();
    // create an array to store all devices dealing with given category
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<>();
    // UDID of the last scale picked for connecting
    private String lastUdid = "";
    /**
     * Becomes true in onAllInfoReceived only when every user on the scale has a date of birth.
     */
    private boolean allInfoReceived = false;
    /**
     * Set when onGetUsersList finds a user marked selected on the scale.
     */
    private boolean userExists = false;
    /**
     * Rebuilt by updateUsersList from Constants.BF800DeviceConfiguration and sent to the next
     * screen as JSON under ReceivedData.
     */
    private List<UserListItem> usersList = null;
    /**
     * ScaleBatteriesPreferences file, where the battery alerts record that their message has been
     * shown.
     */
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    /**
     * Overwritten from the dashboard's shared preferences in setGoal before it is read.
     */
    boolean isGoalSetActivity = true;
    boolean isGoalSetSleep = true;
    boolean isGoalSetPulse = true;
    /**
     * Head of the goal-setting chain clickedDevice builds for activity devices; when it is null
     * the device screen in frgMain is pushed directly.
     */
    private HMBaseViewBindingFragment frgGoal = null;
    private HMBaseViewBindingFragment frgMain = null;
    /**
     * Posted 30 seconds after the search dialog appears and removed when a user screen opens, a
     * BF800 disconnect arrives, a new scale disconnects or the fragment pauses. When it runs
     * without a connection it shows scale-not-found and tells the selected model's service to stop
     * scanning.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            // scanning complete
            isClickBF720 = false;
            // Both new-scale flags are cleared first so onScaleFound, onGetUserList and
            // onDisConnectDevice ignore late events from the abandoned search.
            isClickedSRBF788 = false;
            // The dialog is dismissed only when neither the library flag nor this fragment reports
            // a connection, and only while the activity is alive, because dismissing after the
            // activity finished would act on a dead window.
            if (!BleConstants.mIsScaleConnected && !isScaleConnected && searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {
                dismiss(TAG, searchingForScaleDialog);
            }
            // A connected scale keeps its flow running; otherwise the operation is marked as
            // coming from settings before the not-found dialog appears and the service is stopped.
            if (!isScaleConnected && !activity.isFinishing() && !activity.isDestroyed()) {
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                App.debug(TAG, "showDialogAfterScanningScale, currentScaleOperation:" + BleConstants.currentScaleOperation);
                showDialogScaleNotFound();
                // Stays null when the selected name matches no branch or that model's service
                // already reports a connection, in which case no stop command is sent.
                Intent intent = null;
                // The BF950 receiver tracks its registration through isRegister because
                // startBF950ScaleService and BroadcastRegister register it conditionally; the
                // other models are unregistered unconditionally and any failure is logged by
                // unRegisterBroadcastReceiver.
                if (!BF950ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF950")) {
                    intent = new Intent(activity, BF950ScaleService.class);
                    if (mBF950Receiver.isRegister()) {
                        unRegisterBroadcastReceiver(mBF950Receiver);
                    }
                } else if (!BF600ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF600")) {
                    intent = new Intent(activity, BF600ScaleService.class);
                    unRegisterBroadcastReceiver(mBF600Receiver);
                } else if (!BF600ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SR-BF788")) {
                    intent = new Intent(activity, SRBF788ScaleService.class);
                    unRegisterBroadcastReceiver(SRBF788Receiver);
                } else if (!BF850ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF850")) {
                    intent = new Intent(activity, BF850ScaleService.class);
                    unRegisterBroadcastReceiver(mBF850Receiver);
                } else if (!BF105ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF105")) {
                    intent = new Intent(activity, BF105ScaleService.class);
                    unRegisterBroadcastReceiver(mBF105Receiver);
                }else if (!SRBF1ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SRBF1")) {
                    // SRBF1 broadcasts are delivered to mBF600Receiver, which clickedDevice
                    // registers with the SRBF1 filter, so that receiver is the one removed here.
                    intent = new Intent(activity, SRBF1ScaleService.class);
                    unRegisterBroadcastReceiver(mBF600Receiver);
                }else if (!BF1000ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF1000")) {
                    intent = new Intent(activity, BF1000ScaleService.class);
                    unRegisterBroadcastReceiver(mBF1000Receiver);
                } else if (BF720ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF720")) {
                    bleApiForNewScale.disconnectDevice();
                }

                // The stop command reaches the service as a normal start call carrying
                // StopScanning set to true.
                if (intent != null) {
                    intent.putExtra("StopScanning", true);
                    activity.startService(intent);
                }

            }
        }
    };


    /**
     * A user on the scale with its display name.
     */
    public class UserListItem {
        /**
         * Initial of the scale user as returned by getInitial, filled in by updateUsersList.
         */
        public String name;
        /**
         * Stored client details behind this entry, serialized with it when the list is sent on as
         * JSON.
         */
        public DeviceClientDetails deviceClientDetails = null;

    }
    // Handles connection, user list and date-time events of the BF600 and SRBF1 scales
    private final HMBroadcastReceiver mBF600Receiver = new HMBroadcastReceiver() {
        // Serves two model families: the first if/else chain handles BF600 actions and the second,
        // separate chain handles SRBF1 actions, so both chains are tested for every intent and
        // each action matches at most one branch.
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            App.debug(TAG, "mBF600Receiver : onReceive : " + action);
            // A failed GATT connection goes through the same handler as the bus event, which stops
            // the search dialog and, when the host is UserActivity, offers a retry.
            if ("GATT_CONNECTION_FAILED_BF600".equals(action)) {
                log.debug(TAG + "Ble Connection Failed BF600");
                onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleBF600Found".equalsIgnoreCase(action)) {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF600ScaleFound", 0);
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                }
            } else if ("RECEIVED_BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BleConnected", "BleConnected =>  Broadcast received");
                BF600MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf600_rssi = intent.getIntExtra("RSSI", 0);
                // Prevents the 30-second timeout from showing scale-not-found while the connection
                // proceeds.
                isScaleConnected=true;
            } else if ("RECEIVED_AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_AllowedToWriteDateTime", "RECEIVED_AllowedToWriteDateTime");
                Intent serviceIntent = new Intent(activity, BF600ScaleService.class);
                serviceIntent.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(serviceIntent);

            } else if ("GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "GATT_DISCONNECTED : DeviceInfoListScreen");
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {

                    dismiss(TAG, searchingForScaleDialog);

                }
            } else if ("RECEIVED_UserList".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_UserList", "RECEIVED_UserList ");
                int ResponseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + ResponseValue);
                // A value of 1 means the list was read; the users themselves come from the
                // service's static receivedUserList, not from the intent.
                if (ResponseValue == 1) {
                    ArrayList<byte[]> ReceivedData = BF600ScaleService.receivedUserList;
                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + ReceivedData.size());
                        // The user records are flattened into bndArgs with indexed keys; three
                        // users give ReceivedUserData_Size 3 and keys ReceivedData0, ReceivedData1
                        // and ReceivedData2.
                        bndArgs.putString("currentScaleName", "BF600");
                        bndArgs.putInt("ReceivedUserData_Size", ReceivedData.size());

                        for (int i = 0; i < ReceivedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + (i), ReceivedData.get(i));
                        }
                        //Check if DOB is Future Date
                        boolean isValidYear = true;
                        // Each record carries the birth year little-endian in bytes 5 and 6, month
                        // in byte 7 and day in byte 8. For byte 5 = 208 and byte 6 = 7 the year is
                        // 7 * 256 + 208 = 2000.
                        for (int i = 0; i < ReceivedData.size(); i++) {
                            byte[] assumedCurrentUser = ReceivedData.get(i);
                            Calendar cal = Calendar.getInstance();
                            int birthyear = ((assumedCurrentUser[6] << 8) & 0xFF00) + (assumedCurrentUser[5] & 0xFF);

                            cal.set(Calendar.YEAR, birthyear);
                            // The scale's month counts from 1 while Calendar.MONTH counts from 0,
                            // so a month byte of 3 becomes 2, which is March.
                            cal.set(Calendar.MONTH, (assumedCurrentUser[7] & 0xFF) - 1);
                            cal.set(Calendar.DAY_OF_MONTH, assumedCurrentUser[8] & 0xFF);
                            Date userDate = cal.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                            String yearText = sdf.format(userDate);
                            // The year is read back after formatting because a lenient Calendar
                            // rolls an out-of-range month or day into the next year; a month byte
                            // of 13 gives MONTH 12, which becomes January of the following year.
                            int BirthYear = Integer.parseInt(yearText);
                            App.debug("BirthYear", "BirthYear => " + BirthYear);
                            int CurrentYear = Calendar.getInstance().get(Calendar.YEAR);
                            // A birth year later than the current calendar year sets the flag
                            // false; for 2000 it stays true. The flag is written to the debug log
                            // below.
                            isValidYear = BirthYear > CurrentYear ? false : true;
                        }
                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);
                        // The dialog closes before navigation so it is not left over the next
                        // screen.
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }

                        // The MAC address is added last, then the existing-user screen opens and
                        // the receiver is unregistered.
                        bndArgs.putString("BF600MACAddress", BF600MACAddress);
                        openCreateUserOrExsistingUserScreen(true);
                    } else {
                        /*No users found on the scale.*/
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        // No users on the scale: the size is 0 when the list is null, and the
                        // create-user screen opens instead.
                        bndArgs.putString("currentScaleName", "BF600");
                        bndArgs.putInt("ReceivedUserData_Size", ReceivedData != null ? ReceivedData.size() : 0);
                        bndArgs.putString("BF600MACAddress", BF600MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                } else if (ResponseValue == 2) {
                    ArrayList<byte[]> ReceivedData = BF600ScaleService.receivedUserList;

                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        // attepmtReconnect is shared and reset only in onResume. From 0, the first
                        // value-2 reply re-reads (0 to 1), the second re-reads again (1 to 2), and
                        // the third opens the create-user screen, so at most two re-reads happen
                        // per visit.
                        if (attepmtReconnect <= 1) {
                            ++attepmtReconnect;
                            Intent serviceIntent = new Intent(activity, BF600ScaleService.class);
                            // readUserList asks the same service to read the list again; the
                            // result arrives as another RECEIVED_UserList broadcast.
                            serviceIntent.putExtra("readUserList", true);
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(serviceIntent);
                        } else {
                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                                dismiss(TAG, searchingForScaleDialog);
                            }
                            bndArgs.putString("currentScaleName", "BF600");
                            bndArgs.putString("BF600MACAddress", BF600MACAddress);
                            openCreateUserOrExsistingUserScreen(false);
                        }
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        bndArgs.putString("currentScaleName", "BF600");
                        bndArgs.putString("BF600MACAddress", BF600MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                }

            }
            // The SRBF1 chain mirrors the BF600 one but reads SRBF1ScaleService.receivedUserList
            // and stores SRBF1MACAddress and the SRBF1 scale name.
            if ("GATT_CONNECTION_FAILED_SRBF1".equals(action)) {
                log.debug(TAG + "Ble Connection Failed SRBF1");
                onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleSRBF1Found".equalsIgnoreCase(action)) {
                utility.writeDetailLogs(activity, "Detailed Logs : SRBF1 : DeviceInfoListScreen : ", "onSRBF1ScaleFound", 0);
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.BF600_Connecting));
                }
            } else if ("RECEIVED_SRBF1BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BleConnected", "BleConnected =>  Broadcast received");
                SRBF1MACAddress = intent.getStringExtra("MACAddress");
                Constants.SRBF1_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected=true;
            } else if ("RECEIVED_SRBF1AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug(TAG, "RECEIVED_SRBF1AllowedToWriteDateTime");
                Intent serviceIntent = new Intent(activity, SRBF1ScaleService.class);
                serviceIntent.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(serviceIntent);

            } else if ("GATT_SRBF1DISCONNECTED".equals(action)) {
                App.debug("GATT_SRBF1DISCONNECTED", "GATT_SRBF1DISCONNECTED : DeviceInfoListScreen");
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {

                    dismiss(TAG, searchingForScaleDialog);

                }
            } else if ("RECEIVED_SRBF1UserList".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_SRBF1UserList", "RECEIVED_SRBF1UserList ");
                int ResponseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + ResponseValue);
                if (ResponseValue == 1) {
                    ArrayList<byte[]> ReceivedData = SRBF1ScaleService.receivedUserList;
                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + ReceivedData.size());
                        bndArgs.putString("currentScaleName", "SRBF1");
                        bndArgs.putInt("ReceivedUserData_Size", ReceivedData.size());

                        for (int i = 0; i < ReceivedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + (i), ReceivedData.get(i));
                        }
                        //Check if DOB is Future Date
                        boolean isValidYear = true;
                        for (int i = 0; i < ReceivedData.size(); i++) {
                            byte[] assumedCurrentUser = ReceivedData.get(i);
                            Calendar cal = Calendar.getInstance();
                            // Same decoding as for BF600: bytes 5 and 6 little-endian give the
                            // year, byte 7 the month from 1 and byte 8 the day.
                            int birthyear = ((assumedCurrentUser[6] << 8) & 0xFF00) + (assumedCurrentUser[5] & 0xFF);

                            cal.set(Calendar.YEAR, birthyear);
                            cal.set(Calendar.MONTH, (assumedCurrentUser[7] & 0xFF) - 1);
                            cal.set(Calendar.DAY_OF_MONTH, assumedCurrentUser[8] & 0xFF);
                            Date userDate = cal.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                            String yearText = sdf.format(userDate);
                            int BirthYear = Integer.parseInt(yearText);
                            App.debug("BirthYear", "BirthYear => " + BirthYear);
                            int CurrentYear = Calendar.getInstance().get(Calendar.YEAR);
                            isValidYear = BirthYear > CurrentYear ? false : true;
                        }
                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }

                        bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                        openCreateUserOrExsistingUserScreen(true);
                    } else {
                        /*No users found on the scale.*/
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        // Unlike the BF600 empty case, ReceivedUserData_Size is not written here,
                        // so any value from an earlier read in this bundle stays.
                        bndArgs.putString("currentScaleName", "SRBF1");
                        bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                } else if (ResponseValue == 2) {
                    ArrayList<byte[]> ReceivedData = SRBF1ScaleService.receivedUserList;

                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        // Shares the retry counter with the other models, so re-reads spent on one
                        // model count against another within the same visit.
                        if (attepmtReconnect <= 1) {
                            ++attepmtReconnect;
                            Intent serviceIntent = new Intent(activity, SRBF1ScaleService.class);
                            serviceIntent.putExtra("readUserList", true);
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(serviceIntent);
                        } else {
                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                                dismiss(TAG, searchingForScaleDialog);
                            }
                            bndArgs.putString("currentScaleName", "SRBF1");
                            bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                            openCreateUserOrExsistingUserScreen(false);
                        }
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        bndArgs.putString("currentScaleName", "SRBF1");
                        bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                }

            }


        }
    };
    // to hide progress only if disconnected in connected state
    private boolean isHideProgressIfDisconnect=false;

    /**
     * Receiver for the SR-BF788 scale, registered in clickedDevice when the scale is not trusted;
     * its action names carry an SRBF788 prefix, so it never sees BF600 or SRBF1 broadcasts.
     */
    private final HMBroadcastReceiver SRBF788Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            App.debug(TAG, "SRBF788Receiver : onReceive : " + action);

            // Returns after reporting the failure, which ends processing of this broadcast.
            if ("GATT_CONNECTION_FAILED_SRBF788".equals(action)) {
                log.debug(TAG + "Ble Connection Failed SRBF788");
                String deviceName = intent.getStringExtra("deviceName");
                onBleConnectionFailed(new BleConnectionFailed(deviceName));
                return;

            } else if ("RECEIVED_SRBF788_BleSRBF788Found".equalsIgnoreCase(action)) {

                // Logs the found event and switches the dialog text to connecting, as the BF600
                // path does.
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onSRBF788ScaleFound", 0);

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));

            } else if ("RECEIVED_SRBF788_BleConnected".equalsIgnoreCase(action)) {

                // Marks the connection and keeps the MAC address and RSSI for the user screens.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BleConnected", "BleConnected =>  Broadcast received");

                SRBF788MACAddress = intent.getStringExtra("MACAddress");
                Constants.srbf788_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected = true;

            } else if ("RECEIVED_SRBF788_AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                // This flag arms the disconnect handler: a disconnect before the clock write
                // leaves the dialog, one after it closes the dialog.
                isHideProgressIfDisconnect = true;// to hide progress if connected and disconnected
                App.debug("RECEIVED_SRBF788_AllowedToWriteDateTime", "RECEIVED_SRBF788_AllowedToWriteDateTime");

                Intent intent1 = new Intent(activity, SRBF788ScaleService.class);
                intent1.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(intent1);

            } else if ("GATT_SRBF788_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "GATT_DISCONNECTED : DeviceInfoListScreen");

                // The flag is cleared before dismissing so a second disconnect broadcast does
                // nothing; onResume also clears it.
                if (isHideProgressIfDisconnect && searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {// to hide progress only if disconnected in connected state
                    isHideProgressIfDisconnect = false;
                    dismiss(TAG, searchingForScaleDialog);
                }

            } else if ("RECEIVED_SRBF788_UserList".equalsIgnoreCase(action)) {

                App.debug("RECEIVED_SRBF788_UserList", "RECEIVED_SRBF788_UserList ");
                // Missing extras give -1, which neither branch handles.
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);

                if (responseValue == 1)
                {
                    ArrayList<byte[]> receievedData = SRBF788ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + receievedData.size());

                        // The scale name here is SR-BF788 with a hyphen, matching the device name
                        // checks in clickedDevice and onStop.
                        bndArgs.putString("currentScaleName", "SR-BF788");
                        bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                        for (int i = 0; i < receievedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, receievedData.get(i));
                        }

                        boolean isValidYear = true;

                        for (int i = 0; i < receievedData.size(); i++) {
                            byte data[] = receievedData.get(i);

                            Calendar cal = Calendar.getInstance();
                            // Bytes 5 and 6 form the year little-endian, as in the BF600 records;
                            // byte 5 = 208 and byte 6 = 7 give 2000.
                            int birthYear = (data[6] << 8 & 0xFF00) + (data[5] & 0xFF);
                            int birthMonth = (data[7] & 0xFF) - 1;
                            int birthDay = (data[8] & 0xFF);

                            cal.set(Calendar.YEAR, birthYear);
                            cal.set(Calendar.MONTH, birthMonth);
                            cal.set(Calendar.DAY_OF_MONTH, birthDay);

                            /* check for birth date validity */
                            Date userBirthDate = cal.getTime();
                            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
                            int BirthYear = Integer.parseInt(simpleDateformat.format(userBirthDate));
                            App.debug("BirthYear", "BirthYear => " + BirthYear);

                            Date currentDate = new Date();
                            // The current year is taken by formatting the present date with the
                            // same yyyy pattern, so both sides come from the same formatter.
                            int presentYear = Integer.parseInt(simpleDateformat.format(currentDate));

                            // The flag is true when the birth year is not after the present year
                            // and is written to the debug log.
                            isValidYear = BirthYear <= presentYear;
                        }

                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        // The existing-user screen reads the SR-BF788 MAC address from this key.
                        bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);
                        openCreateUserOrExsistingUserScreen(true);

                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("currentScaleName", "SR-BF788");
                        // Size is 0 when the service list is null, so the create-user screen sees
                        // no users.
                        bndArgs.putInt("ReceivedUserData_Size", receievedData != null ? receievedData.size() : 0);

                        bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }

                } else if (responseValue == 2)
                {
                    ArrayList<byte[]> receievedData = SRBF788ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {

                        // Same two-re-read limit as the other models, taken from the shared
                        // counter.
                        if (attepmtReconnect <= 1) {

                            // retry reading the user list a limited number of times
                            attepmtReconnect = attepmtReconnect + 1;

                            Intent intent1 = new Intent(activity, SRBF788ScaleService.class);
                            intent1.putExtra("readUserList", true);
                            // The operation is marked as coming from settings before each re-read,
                            // as on the first scan.
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(intent1);

                        } else {
                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                                dismiss(TAG, searchingForScaleDialog);

                            bndArgs.putString("currentScaleName", "SR-BF788");
                            bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);

                            openCreateUserOrExsistingUserScreen(false);
                        }

                    } else {

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("currentScaleName", "SR-BF788");
                        bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);

                        openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };

    /**
     * Receiver for the BF850 scale, registered in clickedDevice when that scale is not trusted; it
     * returns early after a connection failure.
     */
    private final HMBroadcastReceiver mBF850Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            App.debug(TAG, "mBF850Receiver : onReceive : " + action);

            if ("GATT_CONNECTION_FAILED_BF850".equals(action)) {
                log.debug(TAG + "Ble Connection Failed BF850");
                String deviceName = intent.getStringExtra("deviceName");
                onBleConnectionFailed(new BleConnectionFailed(deviceName));
                return;

            } else if ("RECEIVED_BleBF850Found".equalsIgnoreCase(action)) {
                // Found: logs and shows the connecting text in the search dialog if it is open.
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF850ScaleFound", 0);

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.BF600_Connecting));

            } else if ("RECEIVED_BF850BleConnected".equalsIgnoreCase(action)) {

                // Connected: posts the status event, keeps the MAC address and RSSI, and stops the
                // timeout from showing scale-not-found.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BF850BleConnected", "RECEIVED_BF850BleConnected =>  Broadcast received");

                BF850MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf850_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected = true;

            } else if ("RECEIVED_BF850AllowedToWriteDateTime".equalsIgnoreCase(action)) {

                App.debug(TAG, "RECEIVED_BF850AllowedToWriteDateTime");

                // Starts the BF850 service again with writeDateTime so it sets the scale's clock.
                Intent intent1 = new Intent(activity, BF850ScaleService.class);
                intent1.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(intent1);

            } else if ("BF850GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "BF850GATT_DISCONNECTED : DeviceInfoListScreen");
                // scale_log receives this disconnect so connection events can be followed apart
                // from the class logger.
                scale_log.debug(TAG + " DeviceInfoListScreen : BF850GATT_DISCONNECTED called");
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing())
                    dismiss(TAG, searchingForScaleDialog);

            } else if ("RECEIVED_BF850UserList".equalsIgnoreCase(action)) {

                App.debug("RECEIVED_UserList", "RECEIVED_UserList ");
                // Only response values 1 and 2 are handled; -1 means the extra was missing.
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);

                if (responseValue == 1)
                {
                    ArrayList<byte[]> receievedData = BF850ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + receievedData.size());

                        // Same bundle layout as the other models: size plus one ReceivedData key
                        // per user record.
                        bndArgs.putString("currentScaleName", "BF850");
                        bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                        for (int i = 0; i < receievedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, receievedData.get(i));
                        }

                        boolean isValidYear = true;

                        for (int i = 0; i < receievedData.size(); i++) {
                            byte data[] = receievedData.get(i);

                            Calendar cal = Calendar.getInstance();
                            // Birth date decoding as in the other receivers: year from bytes 5 and
                            // 6, month from byte 7 minus one, day from byte 8.
                            int birthYear = (data[6] << 8 & 0xFF00) + (data[5] & 0xFF);
                            int birthMonth = (data[7] & 0xFF) - 1;
                            int birthDay = (data[8] & 0xFF);

                            cal.set(Calendar.YEAR, birthYear);
                            cal.set(Calendar.MONTH, birthMonth);
                            cal.set(Calendar.DAY_OF_MONTH, birthDay);

                            /* check for birth date validity */
                            Date userBirthDate = cal.getTime();
                            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
                            int BirthYear = Integer.parseInt(simpleDateformat.format(userBirthDate));
                            App.debug("BirthYear", "BirthYear => " + BirthYear);

                            Date currentDate = new Date();
                            int presentYear = Integer.parseInt(simpleDateformat.format(currentDate));

                            isValidYear = BirthYear <= presentYear;
                        }

                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        // MAC address under the BF850 key, then the existing-user screen.
                        bndArgs.putString("BF850MACAddress", BF850MACAddress);
                        openCreateUserOrExsistingUserScreen(true);

                    } else {

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        // The empty-list case leaves ReceivedUserData_Size untouched in the
                        // bundle.
                        bndArgs.putString("currentScaleName", "BF850");
                        bndArgs.putString("BF850MACAddress", BF850MACAddress);

                        openCreateUserOrExsistingUserScreen(false);
                    }

                } else if (responseValue == 2)
                {
                    ArrayList<byte[]> receievedData = BF850ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {

                        // At most two re-reads per visit, counted in the shared field that
                        // onResume resets.
                        if (attepmtReconnect <= 1) {

                            // retry reading the user list a limited number of times
                            attepmtReconnect = attepmtReconnect + 1;

                            Intent intent1 = new Intent(activity, BF850ScaleService.class);
                            intent1.putExtra("readUserList", true);
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(intent1);

                        } else {

                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                                dismiss(TAG, searchingForScaleDialog);

                            bndArgs.putString("currentScaleName", "BF850");
                            bndArgs.putString("BF850MACAddress", BF850MACAddress);

                            openCreateUserOrExsistingUserScreen(false);
                        }

                    } else {

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("currentScaleName", "BF850");
                        bndArgs.putString("BF850MACAddress", BF850MACAddress);

                        openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };

    /**
     * Receiver for the BF105 scale; its user-list handling checks the empty case first and returns
     * early, then copies the users.
     */
    private final HMBroadcastReceiver mBF105Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            App.debug(DeviceSelectionFragment.TAG, "mBF105Receiver : onReceive : " + action);
            // Connection failures go to the same handler as the bus event.
            if ("GATT_CONNECTION_FAILED_BF105".equals(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "Ble Connection Failed BF105");
                DeviceSelectionFragment.this.onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleBF105Found".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "onBF105ScaleFound");
                DeviceSelectionFragment.this.utility.writeDetailLogs(DeviceSelectionFragment.this.activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF105ScaleFound", 0);
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                    DeviceSelectionFragment.this.searchingForScaleDialog.setMessage(DeviceSelectionFragment.this.getResources().getString(R.string.BF600_Connecting));
                }
            } else if ("RECEIVED_BF105BleConnected".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF105BleConnected");
                ScaleConnectionStatus statusEvent = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(statusEvent);
                App.debug("BF105BleConnected", "RECEIVED_BF105BleConnected =>  Broadcast received");
                DeviceSelectionFragment.this.BF105MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf105_rssi = intent.getIntExtra("RSSI", 0);
                DeviceSelectionFragment.this.isScaleConnected = true;
            } else if ("RECEIVED_BF105AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF105AllowedToWriteDateTime");
                Intent i = new Intent(DeviceSelectionFragment.this.activity, BF105ScaleService.class);
                i.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                DeviceSelectionFragment.this.activity.startService(i);
            } else if ("BF105GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "BF105GATT_DISCONNECTED : DeviceInfoListScreen");
                DeviceSelectionFragment.this.scale_log.debug(DeviceSelectionFragment.TAG + " : BF105GATT_DISCONNECTED called");
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible() && !DeviceSelectionFragment.this.activity.isDestroyed() && !DeviceSelectionFragment.this.activity.isFinishing()) {
                    DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                }
            } else if ("RECEIVED_BF105UserList".equalsIgnoreCase(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "RECEIVED_BF105UserList ");
                App.debug("RECEIVED_UserList", "RECEIVED_BF105UserList ");
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "ResponseValue => " + responseValue);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);
                if (responseValue == 1) {
                    ArrayList receievedData = BF105ScaleService.receivedUserList;
                    // Null or empty list: closes the dialog, opens the create-user screen and
                    // returns, so the copy below runs only when users exist.
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                        DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                        return;
                    }
                    App.debug("ReceivedData", "ReceievedData => " + receievedData.size());
                    DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                    DeviceSelectionFragment.this.bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                    // The list is raw here, so each entry is cast to byte[] before it is stored
                    // under its indexed key.
                    for (int index = 0; index < receievedData.size(); index++) {
                        DeviceSelectionFragment.this.bndArgs.putByteArray("ReceivedData" + index, (byte[]) receievedData.get(index));
                    }
                    boolean isValidYearEntered = true;
                    for (int j = 0; j < receievedData.size(); j++) {
                        byte[] temp_data = (byte[]) receievedData.get(j);
                        // Birth date: year in bytes 5-6 (low byte first), month in byte 7, day in byte 8
                        int year = ((temp_data[6] << 8) & 65280) + (temp_data[5] & 255);
                        int month = (temp_data[7] & 255) - 1;
                        int dayOfMonth = temp_data[8] & 255;
                        Calendar calendar = Calendar.getInstance();
                        // Calendar field numbers 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
                        calendar.set(1, year);
                        calendar.set(2, month);
                        calendar.set(5, dayOfMonth);
                        Date userCurrentBirthDate = calendar.getTime();
                        int enteredBirthYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(userCurrentBirthDate));
                        App.debug("BirthYear", "BirthYear => " + enteredBirthYear);
                        // True when the birth year is not after the current year; it goes to both
                        // logs.
                        isValidYearEntered = enteredBirthYear <= Calendar.getInstance().get(Calendar.YEAR) ? true : false;
                    }
                    DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "BirthYear : isValidYear => " + isValidYearEntered);
                    App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYearEntered);
                    if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                        DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                    }
                    // MAC address under the BF105 key, then the existing-user screen.
                    DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                    DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(true);
                } else if (responseValue == 2) {
                    ArrayList receievedData = BF105ScaleService.receivedUserList;
                    // An empty list with value 2 opens the create-user screen without re-reading.
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                        DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    } else if (DeviceSelectionFragment.this.attepmtReconnect <= 1) {
                        DeviceSelectionFragment.this.attepmtReconnect++;
                        Intent readUserListIntent = new Intent(DeviceSelectionFragment.this.activity, BF105ScaleService.class);
                        readUserListIntent.putExtra("readUserList", true);
                        DeviceSelectionFragment.this.activity.startService(readUserListIntent);
                    } else {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                        DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };

    /**
     * Receiver for the BF950 scale; unlike the other receivers it is registered through
     * startBF950ScaleService or BroadcastRegister, which record that with setRegister so later
     * unregister calls can check isRegister.
     */
    private final HMBroadcastReceiver mBF950Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            App.debug(DeviceSelectionFragment.TAG, "mBF950Receiver : onReceive : " + action);
            // Failure goes to the shared connection-failed handler.
            if ("GATT_CONNECTION_FAILED_BF950".equals(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "Ble Connection Failed BF950");
                DeviceSelectionFragment.this.onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleBF950Found".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "onBF950ScaleFound");
                DeviceSelectionFragment.this.utility.writeDetailLogs(DeviceSelectionFragment.this.activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF950ScaleFound", 0);
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                    DeviceSelectionFragment.this.searchingForScaleDialog.setMessage(DeviceSelectionFragment.this.getResources().getString(R.string.BF600_Connecting));
                }
            } else if ("RECEIVED_BF950BleConnected".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF950BleConnected");
                ScaleConnectionStatus statusEvent = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(statusEvent);
                App.debug("BF950BleConnected", "RECEIVED_BF950BleConnected =>  Broadcast received");
                DeviceSelectionFragment.this.BF950MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf950_rssi = intent.getIntExtra("RSSI", 0);
                DeviceSelectionFragment.this.isScaleConnected = true;
            } else if ("RECEIVED_BF950AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF950AllowedToWriteDateTime");
                Intent i = new Intent(DeviceSelectionFragment.this.activity, BF950ScaleService.class);
                i.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                DeviceSelectionFragment.this.activity.startService(i);
            } else if ("BF950GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", action + " : DeviceInfoListScreen");
                DeviceSelectionFragment.this.scale_log.debug(DeviceSelectionFragment.TAG + " : " + action + " called");
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible() && !DeviceSelectionFragment.this.activity.isDestroyed() && !DeviceSelectionFragment.this.activity.isFinishing()) {
                    DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                }
            } else if ("RECEIVED_BF950UserList".equalsIgnoreCase(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "RECEIVED_BF950UserList ");
                App.debug("RECEIVED_UserList", "RECEIVED_BF950UserList ");
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "ResponseValue => " + responseValue);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);
                if (responseValue == 1) {
                    ArrayList receievedData = BF950ScaleService.receivedUserList;
                    // Empty list: create-user screen and early return.
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                        DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                        return;
                    }
                    App.debug("ReceivedData", "ReceievedData => " + receievedData.size());
                    DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                    DeviceSelectionFragment.this.bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                    // Each raw list entry is cast to byte[] and stored under ReceivedData plus its
                    // index.
                    for (int index = 0; index < receievedData.size(); index++) {
                        DeviceSelectionFragment.this.bndArgs.putByteArray("ReceivedData" + index, (byte[]) receievedData.get(index));
                    }
                    boolean isValidYearEntered = true;
                    for (int j = 0; j < receievedData.size(); j++) {
                        byte[] temp_data = (byte[]) receievedData.get(j);
                        // Birth date: year in bytes 5-6 (low byte first), month in byte 7, day in byte 8
                        int year = ((temp_data[6] << 8) & 65280) + (temp_data[5] & 255);
                        int month = (temp_data[7] & 255) - 1;
                        int dayOfMonth = temp_data[8] & 255;
                        Calendar calendar = Calendar.getInstance();
                        // Calendar field numbers 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
                        calendar.set(1, year);
                        calendar.set(2, month);
                        calendar.set(5, dayOfMonth);
                        Date userCurrentBirthDate = calendar.getTime();
                        int enteredBirthYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(userCurrentBirthDate));
                        App.debug("BirthYear", "BirthYear => " + enteredBirthYear);
                        isValidYearEntered = enteredBirthYear <= Calendar.getInstance().get(Calendar.YEAR) ? true : false;
                    }
                    DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "BirthYear : isValidYear => " + isValidYearEntered);
                    App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYearEntered);
                    if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                        DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                    }
                    // MAC address under the BF950 key, then the existing-user screen.
                    DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                    DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(true);
                } else if (responseValue == 2) {
                    ArrayList receievedData = BF950ScaleService.receivedUserList;
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                        DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    } else if (DeviceSelectionFragment.this.attepmtReconnect <= 1) {
                        DeviceSelectionFragment.this.attepmtReconnect++;
                        Intent readUserListIntent = new Intent(DeviceSelectionFragment.this.activity, BF950ScaleService.class);
                        readUserListIntent.putExtra("readUserList", true);
                        DeviceSelectionFragment.this.activity.startService(readUserListIntent);
                    } else {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                        DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };


    /**
     * Fields are set directly on the new instance instead of through an arguments Bundle;
     * requireToLoadData makes initVariables build a fresh bndArgs, data helper and dialogs for
     * this category.
     */
    public static DeviceSelectionFragment getInstance(HMBaseViewBindingActivity activity, AddDeviceCategoryName deviceCategory) {
        DeviceSelectionFragment frag = new DeviceSelectionFragment();
        frag.activity = activity;
        frag.selectedDeviceCategory = deviceCategory;

        frag.requireToLoadData = true;

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that holds the instrument list.
        return inflater.inflate(R.layout.frg_add_device_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base setup runs only when isMemberAlive returns true for the category set by
        // getInstance.
        if (isMemberAlive(TAG, selectedDeviceCategory)) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void initVariables() {
        // Falls back to the attached activity when getInstance did not supply one.
        if(activity == null)
            activity = (HMBaseViewBindingActivity) getActivity();

        isClickedDevice = false;

        // A fresh bundle is created only while requireToLoadData is set, which onResume clears, or
        // when the helper is missing; returning from a pushed screen therefore keeps the bundle
        // and its earlier keys.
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

        // A new Utilities instance is made on every call; it writes the detailed logs.
        utility = new Utilities();
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // ScaleBatteries shared pref
        scaleBatteriesSharedPreferences = activity.getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);

        // BleApi throws when Bluetooth is disabled or not supported
        try {
            // getInstance throws when Bluetooth is disabled or unsupported; both cases are logged
            // and mBleApi stays as it was.
            mBleApi = BleApi.getInstance(activity);
        } catch (BleNotEnableException e) {
            App.error(TAG, e);
        } catch (BleNotSupportedException e) {
            App.error(TAG, e);
        }
    }

    @Override
    public void postInitViews() {
        // The toolbar title is the category's display name.
        activity.setToolbarTitle(selectedDeviceCategory.getNameDeviceCategory());

        // The adapter is built from the category's instrument list, so row positions match indexes
        // into getDeviceInstruments().
        deviceSelectionListAdapter = new DeviceSelectionListAdapter(selectedDeviceCategory.getDeviceInstruments(), activity);
        lvDeviceCategoryInstrumentSelection.setAdapter(deviceSelectionListAdapter);

        activity.ToolbarBottomMenuControl(activity, "DeviceSelectionFragment", selectedDeviceCategory.getNameDeviceCategory(),
                false, false, false, true, false, true,
                true, getResources().getString(R.string.SettingScreen_lbl_Devices),
                false, false, "");
    }

    @Override
    public void addListeners() {
        // Row clicks go to onItemClick and the toolbar back icon to onClick.
        lvDeviceCategoryInstrumentSelection.setOnItemClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }


    @Override
    public void initViews(View view) {
        // Finds the list view that postInitViews fills.
        lvDeviceCategoryInstrumentSelection = (ListView) findViewById(R.id.lvDeviceCategoryInstrumentSelection);
    }


    // Handles the BF1000 scale broadcasts
    private final HMBroadcastReceiver mBF1000Receiver =  new HMBroadcastReceiver() {
        // Handles the BF1000 broadcasts; registered in clickedDevice for an untrusted BF1000 and
        // removed when a user screen opens, on stop, or by the timeout.
        @Override
        public void onReceive(Context mContext, Intent intent) {
            final String action = intent.getAction();
            App.debug(TAG,"mBF1000Receiver : onReceive : " + action);

            // A failed connection is reported through the shared handler, as for the other models.
            if ("GATT_CONNECTION_FAILED_BF1000".equals(action)) {
                log.debug(TAG + "Ble Connection Failed BF1000");
                String deviceName = intent.getStringExtra("deviceName");

                BleConnectionFailed bleConnectionFailed = new BleConnectionFailed(deviceName);
                onBleConnectionFailed(bleConnectionFailed);
            } else if ("RECEIVED_BleBF1000Found".equalsIgnoreCase(action)) {
                App.debug(TAG,"onBF1000ScaleFound");
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF1000ScaleFound", 0);
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.BF600_Connecting));

            } else if ("RECEIVED_BF1000BleConnected".equalsIgnoreCase(action)) {
                App.debug(TAG,"RECEIVED_BF1000BleConnected");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(status);

                App.debug("BF1000BleConnected", "RECEIVED_BF1000BleConnected =>  Broadcast received");
                BF1000MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf1000_rssi = intent.getIntExtra("RSSI",0);
                isScaleConnected = true;
            } else if ("RECEIVED_BF1000AllowedToWriteDateTime".equalsIgnoreCase(action)) {

                App.debug(TAG,"RECEIVED_BF1000AllowedToWriteDateTime");
                Intent writeDateTime = new Intent(activity, BF1000ScaleService.class);
                writeDateTime.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(writeDateTime);

            } else if ("BF1000GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "BF1000GATT_DISCONNECTED : DeviceInfoListScreen");
                scale_log.debug(TAG + " : BF1000GATT_DISCONNECTED called");

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()
                        && !activity.isDestroyed() && !activity.isFinishing()) {
                    dismiss(TAG,searchingForScaleDialog);
                }

            } else if ("RECEIVED_BF1000UserList".equalsIgnoreCase(action)) {

                log.debug(TAG + "RECEIVED_BF1000UserList ");
                App.debug("RECEIVED_UserList", "RECEIVED_BF1000UserList ");
                // Only values 1 and 2 are handled; -1 means the extra was missing.
                int ResponseValue = intent.getIntExtra("ResponseValue", -1);
                log.debug(TAG + "ResponseValue => " + ResponseValue);
                App.debug("ResponseValue", "ResponseValue => " + ResponseValue);
                if (ResponseValue == 1) {

                    ArrayList<byte[]> ReceievedData = BF1000ScaleService.receivedUserList;
                    if (ReceievedData != null && ReceievedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + ReceievedData.size());

                        //scanned device name
                        bndArgs.putString("currentScaleName", "BF1000");

                        bndArgs.putInt("ReceivedUserData_Size", ReceievedData.size());
                        for (int i = 0; i < ReceievedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, ReceievedData.get(i));
                        }

                        // Checks the birth year of each user received from the scale
                        boolean isValidYear = true;
                        for (int i = 0; i < ReceievedData.size(); i++) {
                            byte[] paramater_BirthDate = ReceievedData.get(i);
                            Calendar calendar_userBirthDate = Calendar.getInstance();
                            // Year decoded from bytes 5 and 6 as in the other receivers, here with
                            // the low byte written first in the sum.
                            int tempBirthYear = (paramater_BirthDate[5] & 0xFF) + (paramater_BirthDate[6] << 8 & 0xFF00);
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
                        // The flag is logged before the dialog closes and the screen opens.
                        log.debug(TAG + "BirthYear : isValidYear => " + isValidYear);
                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG,searchingForScaleDialog);
                        bndArgs.putString("BF1000MACAddress", BF1000MACAddress);
                        // Every branch sets currentScaleName and BF1000MACAddress. Only the
                        // full-list branch also adds the user entries and opens the existing-user
                        // screen.
                        openCreateUserOrExsistingUserScreen(true);
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG,searchingForScaleDialog);
                        //scanned device name
                        bndArgs.putString("currentScaleName", "BF1000");
                        bndArgs.putString("BF1000MACAddress", BF1000MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }

                } else if (ResponseValue == 2) {
                    ArrayList<byte[]> ReceievedData = BF1000ScaleService.receivedUserList;
                    if (ReceievedData != null && ReceievedData.size() > 0) {
                        // At most two re-reads per visit; no operation marker is set before this
                        // re-read.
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
                            openCreateUserOrExsistingUserScreen(false);
                        }
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG,searchingForScaleDialog);
                        //scanned device name
                        bndArgs.putString("currentScaleName", "BF1000");
                        bndArgs.putString("BF1000MACAddress", BF1000MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                }

            }
        }
    };

    /**
     * Dismisses the search dialog if it is visible; onConnectionCompleted and onGetUsersList
     * remove it from the handler.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                dismiss(TAG,searchingForScaleDialog);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the Bluetooth LE check, so it always follows the last tap.
        this.selectedPosition = position;
        // Without Bluetooth LE no device path runs and only the not-supported message appears.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            selectedDevicePosition  = position;

            // An already added DM20 water device goes straight to the water device flow
            if(selectedDeviceCategory.getNameDeviceCategory().equalsIgnoreCase(getResources().getString(R.string.Water_lbl_Water)) &&
                    selectedDeviceCategory.getDeviceInstruments().get(position).getDevice().getDeviceName()
                            .equalsIgnoreCase("DM20") && Constants.currentWaterDeviceSettingsForDM20.isDeviceAdded()) {
                redirectToWaterDeviceFlow(selectedDeviceCategory.getDeviceInstruments().get(position).getDevice());
            } else if(selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodGlucose))){

                int value = selectedDeviceCategory.getDeviceInstruments().get(selectedPosition).getDevice().getDeviceId();
                if(value == Enumeration.Device.GL49_mg_dL.getValue() || value == Enumeration.Device.GL49_mmol_L.getValue()) {
                    log.info(TAG + " onItemClick => selected glucose device is " + value);
                    showBluetoothAlertDialog();
                }else{
                    isClickOnGL50evo = true;
                    showNfcAlertDialogForGL50();
                }

            } else if(selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodPressure)) &&
                    selectedDeviceCategory.getDeviceInstruments().get(position).getDevice().getDeviceName()
                            .equalsIgnoreCase("BM75")) {
                showNfcAlertDialog();
            }else {
                // Every other device goes through the Bluetooth permission chain, which ends in
                // clickedDevice.
                showBluetoothAlertDialog();
            }

        } else {
            // Shown instead of any device flow when the hardware has no Bluetooth LE.
            showMessage(R.string.Ble_Not_Supported);
        }
    }


    /**
     * Opens the next screen for the clicked device, chosen by the selected device category and the
     * device name; goal setting screens are put in front when no goal is stored yet.
     */
    private void clickedDevice(DeviceCategoryInstrument instrument) {
        // Clearing the new-scale flags first makes later BF720 or SR-BF788 bus events count only
        // if this click sets them again.
        isClickBF720 = false;
        isClickedSRBF788 = false;
        // Records the clicked device name in the library's static state; onClick clears it when
        // leaving via the toolbar back icon.
        BleConstants.currentScaleName = instrument.getDevice().getDeviceName();

        if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_BloodPressure))) {

            // BM93 and BM96 are handled entirely by the ECG flow; any other blood pressure device
            // continues below.
            if (!isRedirectToECGDeviceFlow(instrument)) {
                GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(
                        com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                // With no stored blood pressure goal, the goal screen opens first and receives the
                // device screen to open after it.
                if (goalSettings == null) {
                    this.activity.pushFrg(this.activity,
                            GoalSettingsBloodPressureFragment.getInstance(
                                    DeviceAddBlutdruckSettingFragment.getInstance(
                                            selectedDeviceCategory.getNameDeviceCategory(), instrument),
                                    getResources().getString(R.string.Common_btn_Back)), null, true);

                } else {
                    this.activity.pushFrg(this.activity, DeviceAddBlutdruckSettingFragment.
                            getInstance(selectedDeviceCategory.getNameDeviceCategory(), instrument), null, true);
                }
            }


        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
            // Same pattern for glucose: goal screen in front when no glucose goal is stored.
            GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(
                    com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());

            if (goalSettings == null) {
                this.activity.pushFrg(this.activity,
                        GoalSettingsGlucoseFragment.getInstance(
                                DeviceAddBlutdruckSettingFragment.getInstance(
                                        selectedDeviceCategory.getNameDeviceCategory(), instrument),
                                getResources().getString(R.string.Common_btn_Back)), null, true);

            } else {
                this.activity.pushFrg(this.activity, DeviceAddBlutdruckSettingFragment.
                        getInstance(selectedDeviceCategory.getNameDeviceCategory(), instrument), null, true);
            }

        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
            // Pulse oximeters use their own settings screen, behind the pulse oximeter goal screen
            // when none is stored.
            GoalSettings goalSettings = GoalSettingsDataHelper
                    .getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseOximeterClass.getValue());

            if (goalSettings == null) {
                this.activity.pushFrg(this.activity,
                        GoalSettingsPulsoxyFragment.getInstance(
                                DeviceAddPulseOxiSettingFragment.getInstance(
                                        selectedDeviceCategory.getNameDeviceCategory(), instrument),
                                getResources().getString(R.string.Common_btn_Back)), null, true);

            } else {
                this.activity.pushFrg(this.activity, DeviceAddPulseOxiSettingFragment
                        .getInstance(selectedDeviceCategory.getNameDeviceCategory(), instrument), null, true);
            }

        } else if (selectedDeviceCategory.getNameDeviceCategory().equals(getResources()
                .getString(R.string.Common_lbl_Activity))) { // Activity
            // Reset so a device name matching none of the branches leaves no screen from an
            // earlier click.
            frgMain = null;
            Bundle bndArgumentSetting = new Bundle();
            // An AS87 with a stored MAC address counts as added: connected opens display settings,
            // disconnected opens the remove-device screen. Without an address, any earlier
            // connection and preferences are cleared through the dashboard before adding.
            if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS87")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS87") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS87.getMACAddress())) {
                    if (AS87Service.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS87");
                        frgMain = AS87DisplaySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS87");
                        frgMain = AS87RemoveDeviceFragment.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS87();
                        ((DashboardActivity) getActivity()).clearPreferencesAS87();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS87");
                    frgMain = DeviceAddActivitySettingFragment.getInstance(
                            selectedDeviceCategory.getNameDeviceCategory(), instrument);
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS97.getMACAddress())) {
                    if (AS97Service.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS97");
                        frgMain = AS87DisplaySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS97");
                        frgMain = AS87RemoveDeviceFragment.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS97();
                        ((DashboardActivity) getActivity()).clearPreferencesAS97();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS97");
                    frgMain = DeviceAddActivitySettingFragment.getInstance(
                            selectedDeviceCategory.getNameDeviceCategory(), instrument);
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) {
                    if (AS99Service.isConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS99");
                        frgMain = AS87DisplaySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS99");
                        frgMain = AS87RemoveDeviceFragment.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS97();
                        ((DashboardActivity) getActivity()).clearPreferencesAS97();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS99");
                    frgMain = DeviceAddActivitySettingFragment.getInstance(
                            selectedDeviceCategory.getNameDeviceCategory(), instrument);
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS95")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS95") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS95.getMACAddress())) {
                    if (ScannerService.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS95");
                        frgMain = AS95ActivitySettings.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS95");
                        frgMain = AS95RemoveDeviceFragments.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS95();
                        ((DashboardActivity) getActivity()).clearPreferencesAS95();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS95");
                    frgMain = AS95DeviceAddActivitySettingFragment.getInstance();
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")) {
                // The device id is published before routing so the AS98 screens know which
                // activity device they serve.
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS98.getMACAddress())) {
                    if (AS98ScannerService.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS98");
                        frgMain = AS98ActivitySettings.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS98");
                        frgMain = AS98RemoveDeviceFragments.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS98();
                        ((DashboardActivity) getActivity()).clearPreferencesAS98();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS98");
                    frgMain = AS98DeviceAddActivitySettingFragment.getInstance();
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS80")) {
                // Both branches build the same AS80 settings screen, passing true as the last
                // argument.
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS80") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS80.getMACAddress())) {
                        bndArgumentSetting.putString("selectedWatch", "AS80");
                        bndArgumentSetting.putString("tbTitle", getResources().
                                getString(R.string.Settings_Device_AS80));
                        frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                } else {
                    bndArgumentSetting.putString("selectedWatch", "AS80");
                    bndArgumentSetting.putString("tbTitle", getResources().
                            getString(R.string.Settings_Device_AS80));
                    frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                }
            } else if (instrument.getDevice().getDeviceId() == Enumeration.Device.AS81.getValue()) {
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS81/IAS91") &&
                        Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() != null &&
                        !Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals("")) {
                    bndArgumentSetting.putString("selectedWatch", "AS81");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AS81));
                    frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, false);
                } else {
                    bndArgumentSetting.putString("selectedWatch", "AS81");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AS81));
                    frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, false);
                }
            } else if (instrument.getDevice().getDeviceId() == Enumeration.Device.AW85.getValue()) {
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AW85") &&
                        Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null &&
                        !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
                    bndArgumentSetting.putString("selectedWatch", "AW85");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AW85));
                    bndArgumentSetting.putInt("From", from);
                    frgMain = AW85NotificationSettingsFragment.getInstance(activity, bndArgumentSetting, true);
                } else {
                    bndArgumentSetting.putString("selectedWatch", "AW85");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AW85));
                    bndArgumentSetting.putInt("From", from);
                    frgMain = AW85PairingFragment.getInstance(activity, bndArgumentSetting, true);
                }
            }

            // Goal presence decides which goal screens are chained in front of the device screen.
            GoalSettings goalSettingsActivity = GoalSettingsDataHelper.
                    getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
            GoalSettings goalSettingsSleep = GoalSettingsDataHelper.
                    getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass.getValue());
            GoalSettings goalSettingsPulse = GoalSettingsDataHelper.
                    getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseClass.getValue());

            // AW85 needs only the activity goal, so either the activity goal screen or nothing is
            // placed in front.
            if (instrument.getDevice().getDeviceId() == Enumeration.Device.AW85.getValue()) {
                if (goalSettingsActivity == null) {
                    frgGoal = GoalSettingsActivityFragment.
                            getInstance(frgMain, getString(R.string.Common_btn_Back), false);
                } else {
                    frgGoal = null;
                }
            } else {
                // Each missing goal adds a screen that opens the next one. For AS98 with no
                // activity or sleep goal but a pulse goal: Activity, Sleep, device. With all three
                // missing: Activity, Sleep, Pulse, device. Pulse is added only for AS97, AS98 and
                // AS99.
                if (goalSettingsActivity == null) {
                    if (goalSettingsSleep == null) {

                        if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                                && (goalSettingsPulse != null)) {
                            frgGoal = GoalSettingsActivityFragment.
                                    getInstance(GoalSettingsSleepFragment.getInstance(
                                                    frgMain, getString(R.string.Common_btn_Back), false),
                                            getString(R.string.Common_btn_Back), false);
                        } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))) {
                            frgGoal = GoalSettingsActivityFragment.getInstance(
                                    GoalSettingsSleepFragment.getInstance(
                                            GoalSettingsPulseFragment.getInstance(
                                                    frgMain, getString(R.string.Common_btn_Back), false),
                                            getString(R.string.Common_btn_Back), false),
                                    getString(R.string.Common_btn_Back), false);
                        } else {
                            frgGoal = GoalSettingsActivityFragment.
                                    getInstance(GoalSettingsSleepFragment
                                                    .getInstance(frgMain, getString(R.string.Common_btn_Back), false),
                                            getString(R.string.Common_btn_Back), false);
                        }
                    } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                            && (goalSettingsPulse == null)) {
                        frgGoal = GoalSettingsActivityFragment.getInstance(
                                GoalSettingsPulseFragment.getInstance(frgMain,
                                        getString(R.string.Common_btn_Back), false),
                                getString(R.string.Common_btn_Back), false);
                    } else {
                        frgGoal = GoalSettingsActivityFragment.
                                getInstance(frgMain, getString(R.string.Common_btn_Back), false);
                    }
                } else {
                    // With the activity goal stored only sleep and pulse are checked; for AS97
                    // with sleep stored and pulse missing only the pulse screen comes first, and
                    // with all stored frgGoal is null.
                    if (goalSettingsSleep == null) {

                        if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                                && (goalSettingsPulse != null)) {
                            frgGoal = GoalSettingsSleepFragment.getInstance(frgMain,
                                    getString(R.string.Common_btn_Back), false);
                        } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))) {
                            frgGoal = GoalSettingsSleepFragment.getInstance(
                                    GoalSettingsPulseFragment.getInstance(frgMain,
                                            getString(R.string.Common_btn_Back), false),
                                    getString(R.string.Common_btn_Back), false);
                        } else {
                            frgGoal = GoalSettingsSleepFragment.getInstance(frgMain,
                                    getString(R.string.Common_btn_Back), false);
                        }
                    } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                            && (goalSettingsPulse == null)) {
                        frgGoal = GoalSettingsPulseFragment.
                                getInstance(frgMain, getString(R.string.Common_btn_Back), false);
                    } else {
                        frgGoal = null;
                    }
                }
            }

            // Pushes the first screen of the chain; each goal screen opens the next when done.
            // Both paths get bndArgumentSetting with selectedWatch.
            if (frgGoal != null) {
                this.activity.pushFrg(this.activity, frgGoal, bndArgumentSetting, true);
            } else {
                if (frgMain != null) {
                    this.activity.pushFrg(this.activity, frgMain, bndArgumentSetting, true);
                }
            }
        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_Weight))) {

            //Scale
            if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF600")) {
                if (Constants.BF600DeviceConfiguration != null &&
                        Constants.BF600DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF600");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);

                } else {
                    // From API 33 the not-exported flag restricts delivery to broadcasts sent
                    // inside this app.
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF600Receiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF600Receiver, BF600ScaleService.scaleIntentFilter());

                    App.debug("Else isClickedBF600", "Else isClickedBF600 : SDK_INT");
                    // The receiver is registered before the scan starts so the first broadcasts
                    // from the service are not missed.
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("SR-BF788")) {
                // Set before the trusted check so onDisConnectDevice stops the search for this
                // model too.
                isClickedSRBF788 = true;
                if (Constants.SRBF788DeviceConfiguration != null &&
                        Constants.SRBF788DeviceConfiguration.isTrusted()) {
                    // A trusted SR-BF788 also publishes its device id for the settings screen.
                    Constants.currentDeviceId = Enumeration.Device.SRBF788.getValue();
                    bndArgs.putString("currentScaleName", "SR-BF788");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);
                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(SRBF788Receiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(SRBF788Receiver, SRBF788ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF788", "Else isClickedSRBF788 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("SRBF1")) {
                if (Constants.SRBF1DeviceConfiguration != null &&
                        Constants.SRBF1DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        // SRBF1 broadcasts go to mBF600Receiver, which holds the SRBF1 action
                        // chain.
                        this.activity.registerReceiver(mBF600Receiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF600Receiver, SRBF1ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedSRBF1 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF850")) {
                if (Constants.BF850DeviceConfiguration != null &&
                        Constants.BF850DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF850");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF850Receiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF850Receiver, BF850ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedSRBF1 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF105")) {
                if (Constants.BF105DeviceConfiguration != null &&
                        Constants.BF105DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF105");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF105Receiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF105Receiver, BF105ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedSRBF1 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());

                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF950")) {
                // No receiver is registered here for BF950; startBF950ScaleService registers it if
                // isRegister reports none.
                if (Constants.BF950DeviceConfiguration != null &&
                        Constants.BF950DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF950");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    App.debug("Else isClickedBF950", "Else isClickedBF950 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF1000")) {
                if (Constants.BF1000DeviceConfiguration != null &&
                        Constants.BF1000DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF1000");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF1000Receiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF1000Receiver, BF1000ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedBF1000 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF700")) {
                // BF700, BF710, BF713, GS485 and BF800 load their stored relationship for the
                // current user into the shared BF800DeviceConfiguration and publish the device id
                // before the trusted check.
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF700.getValue());
                Constants.currentDeviceId = Enumeration.Device.BF700.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF700");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    App.debug("Else isClickedBF700", "Else isClickedBF700 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF710")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF710.getValue());
                Constants.currentDeviceId = Enumeration.Device.BF710.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF710");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    App.debug("Else isClickedBF710", "Else isClickedBF710 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF713")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF713.getValue());
                Constants.currentDeviceId = Enumeration.Device.BF713.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF713");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    App.debug("Else isClickedBF713", "Else isClickedBF713 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("GS485")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.GS485.getValue());
                Constants.currentDeviceId = Enumeration.Device.GS485.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "GS485");
                    // A trusted GS485 opens its instruction screen marked as already added instead
                    // of the settings screen.
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putBoolean("isScaleAlreadyAdded", true);
                    this.activity.pushFrg(this.activity,
                            GS485InstructionScreenFragment.getInstance(this.activity,
                                    selectedDeviceCategory,
                                    selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);

                } else {
                    App.debug("Else isClickedGS485", "Else isClickedGS485 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF800")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF800.getValue());
                Constants.currentDeviceId = Enumeration.Device.BF800.getValue();
                // The scale's user of this app user, as the user screens read it: the stored one,
                // or none yet (uuid 0) for a scale that is not added.
                Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(
                        Constants.BF800DeviceConfiguration != null ? Constants.BF800DeviceConfiguration.getId() : 0);
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF800");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.getInstance(this.activity, instrument, bndArgs), bndArgs, true);

                } else {
                    App.debug("Else isClickedBF800", "Else isClickedBF800 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF720")) {
                // BF720 marks its click and scale name before the trusted check, so both the
                // settings screen and the reconnect flow get them.
                isClickBF720 = true;
                bndArgs.putString("currentScaleName", "BF720");
                if (Constants.BF720DeviceConfiguration != null &&
                        Constants.BF720DeviceConfiguration.isTrusted()) {
                    Constants.currentDeviceId = Enumeration.Device.BF720.getValue();
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.getInstance(this.activity, instrument, bndArgs), bndArgs, true);
                } else {
                    App.debug("Else isClickedBF720", "Else isClickedBF720 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            }

        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_Temperature))) {

            // Temperature: a trusted FT95 opens the add screen with false; otherwise the add
            // screen gets true and, with no temperature goal stored, the goal screen opens first.
            GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(
                    com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.TemperatureClass.getValue());

            if (goalSettings == null) {
                if (Constants.FT95DeviceConfiguration != null &&
                        Constants.FT95DeviceConfiguration.isTrusted()) {
                    this.activity.pushFrg(this.activity,
                            DeviceAddBlutdruckFragment.getInstance(0L,
                                    selectedDeviceCategory.getNameDeviceCategory(), false,
                                    instrument.getDevice()), null, true);
                } else {
                    this.activity.pushFrg(this.activity,
                            GoalSettingsTemperatureFragment.getInstance(
                                    DeviceAddBlutdruckFragment.getInstance(0L,
                                            selectedDeviceCategory.getNameDeviceCategory(), true,
                                            instrument.getDevice()),
                                    getResources().getString(R.string.Common_btn_Back)), null, true);
                }
            } else {
                if (Constants.FT95DeviceConfiguration != null &&
                        Constants.FT95DeviceConfiguration.isTrusted()) {
                    this.activity.pushFrg(this.activity,
                            DeviceAddBlutdruckFragment.getInstance(0L,
                                    selectedDeviceCategory.getNameDeviceCategory(), false,
                                    instrument.getDevice()), null, true);
                } else {
                    this.activity.pushFrg(this.activity,
                            DeviceAddBlutdruckFragment.getInstance(0L,
                                    selectedDeviceCategory.getNameDeviceCategory(), true,
                                    instrument.getDevice()), null, true);
                }
            }

        }

        else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Water_lbl_Water))
                && instrument.getDevice().getDeviceName().equalsIgnoreCase("DM20")) {
            // Only DM20 in the water category is routed; other water devices open nothing.
            redirectToWaterDeviceFlow(instrument.getDevice());
        }
        else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_ecg))) {
            // For the ECG category the returned flag is ignored; non-BM93/BM96 devices open
            // nothing.
            isRedirectToECGDeviceFlow(instrument);
        }

    }

	/**
	 * Returns true for BM93 and BM96 after pushing a screen, and false without pushing anything
	 * for every other device.
	 */
	private boolean isRedirectToECGDeviceFlow(DeviceCategoryInstrument deviceCategoryInstrument) {
		if ("BM93".equalsIgnoreCase(deviceCategoryInstrument.getDevice().getDeviceName())
				|| "BM96".equalsIgnoreCase(deviceCategoryInstrument.getDevice().getDeviceName())) {
			GoalSettings goalSettingsECG;
			GoalSettings goalSettingsBloodPressure;
			// If either ECG model is already added, the goal screens are skipped for both.
			if (Constants.currentECGDeviceSettingsForBM93.isDeviceAdded()
					|| Constants.currentECGDeviceSettingsForBM96.isDeviceAdded()) {
				activity.pushFrg(activity, DeviceAddBlutdruckSettingFragment.getInstance(
						selectedDeviceCategory.getNameDeviceCategory(),
						deviceCategoryInstrument), null, true);
			} else {
				goalSettingsECG = GoalSettingsDataHelper.getGoalSettingsData(
						com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ECGClass.getValue());
				goalSettingsBloodPressure = GoalSettingsDataHelper.getGoalSettingsData(
						com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getValue());
				// With both goals missing, the order follows the category: from blood pressure the
				// blood pressure goal opens first, then ECG, then the device; from ECG the ECG
				// goal comes first.
				if ((goalSettingsECG == null && goalSettingsBloodPressure == null)) {
					if (selectedDeviceCategory.getNameDeviceCategory()
							.equals(getResources().getString(R.string.Common_lbl_BloodPressure))) {
						activity.pushFrg(activity,
								GoalSettingsBloodPressureFragment.getInstance(
										GoalSettingsECGFragment.getInstance(
												DeviceAddBlutdruckSettingFragment.getInstance(
														selectedDeviceCategory
																.getNameDeviceCategory(),
														deviceCategoryInstrument),
												getString(R.string.Common_btn_Back),
												false),
										getString(R.string.Common_btn_Back),
												false),
								null, true);
					} else {
						activity.pushFrg(activity,
								GoalSettingsECGFragment.getInstance(
										GoalSettingsBloodPressureFragment.getInstance(
												DeviceAddBlutdruckSettingFragment.getInstance(
														selectedDeviceCategory
																.getNameDeviceCategory(),
														deviceCategoryInstrument),
												getString(R.string.Common_btn_Back),
												false),
										getString(R.string.Common_btn_Back),
												false),
								null, true);
					}
				} else if (goalSettingsBloodPressure == null) {
					activity.pushFrg(activity, GoalSettingsBloodPressureFragment.getInstance(
							DeviceAddBlutdruckSettingFragment.getInstance(
									selectedDeviceCategory.getNameDeviceCategory(),
									deviceCategoryInstrument),
							getResources().getString(R.string.Common_btn_Back)),
							null, true);
				} else if (goalSettingsECG == null) {
					activity.pushFrg(activity, GoalSettingsECGFragment.getInstance(
							DeviceAddBlutdruckSettingFragment.getInstance(
									selectedDeviceCategory.getNameDeviceCategory(),
									deviceCategoryInstrument),
							getResources().getString(R.string.Common_btn_Back)),
							null, true);
				} else {
					// Both goals stored: the device screen opens directly.
					activity.pushFrg(activity, DeviceAddBlutdruckSettingFragment.getInstance(
							selectedDeviceCategory.getNameDeviceCategory(),
							deviceCategoryInstrument), null, true);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An added DM20 opens its drinking schedule with bndArgs; otherwise the schedule input opens,
	 * behind the water goal screen when no water goal is stored.
	 */
	private void redirectToWaterDeviceFlow(Device device) {
		if (Constants.currentWaterDeviceSettingsForDM20.isDeviceAdded()) {
			// If DM20 device is added then this device related activity flow starts here.
			activity.pushFrg(activity,
					DM20DrinkingScheduleSetting.getInstance(activity, bndArgs), bndArgs, true);
		} else {
			// No water goal yet: go through goal setting first
			GoalSettings goalSettingsWater = GoalSettingsDataHelper.getGoalSettingsData(
					com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.WaterClass.getValue());
			// The boolean before the device is true when the goal screen was shown first and false
			// when it was skipped.
			if (goalSettingsWater == null) {
				activity.pushFrg(activity,
						GoalSettingsWaterFragment.getInstance(
								DM20InputDrinkingSchedule.getInstance(
										0L, selectedDeviceCategory.getNameDeviceCategory(),
										true, device, true),
								getResources().getString(R.string.Common_btn_Back)),
						null, true);
			} else {
				activity.pushFrg(activity,
						DM20InputDrinkingSchedule.getInstance(
								0L, selectedDeviceCategory.getNameDeviceCategory(),
								false, device, true),
						null, true);
			}
		}
	}

	/**
	 * Requires the host to be a DashboardActivity; the cast throws ClassCastException for any
	 * other host. Screens are pushed only while the activity goal default is not yet set.
	 */
	public void setGoal(String isGoalSetActivityHeading, DeviceCategoryInstrument deviceCategoryInstrument) {
		DashboardActivity dashboardActivity = ((DashboardActivity) activity);
		isGoalSetActivity = dashboardActivity.sharedPref.isFirstTimeGoalDefaultActivitySet();
		isGoalSetSleep = dashboardActivity.sharedPref.isFirstTimeGoalDefaultSleepSet();
		if (!isGoalSetActivity) {
			activity.pushFrg(activity,
					GoalSettingsActivityFragment.getInstance(
							GoalSettingsSleepFragment.getInstance(
									DeviceAddActivitySettingFragment.getInstance(
											selectedDeviceCategory.getNameDeviceCategory(),
											deviceCategoryInstrument), null), ""), null, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Pops only when this fragment is on top, but clears the library's current scale name in
		// either case.
		if (v.getId() == R.id.ivToolbarBack) {
			if (activity.isCurrentFragment(TAG)) {
				activity.onBackPressed();
			}
			BleConstants.currentScaleName = "";
		}
	}

	/**
	 * Single-button alert whose OK dismisses it through the shared dismiss helper.
	 */
	private void showMessage(int rId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.Common_lbl_AlertHeader);
		builder.setMessage(rId);
		builder.setPositiveButton(R.string.Common_btn_Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss(TAG, dialog);
					}
				});
		show(TAG, builder.create());
	}

	private void showBluetoothAlertDialog() {
		// From API 31 the nearby-devices permission replaces location; each check must pass in
		// turn before the device opens, and a missing nearby permission is requested instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			// Android 12+: nearby devices (Bluetooth connect and scan) permission
			isClickedDevice = false;
			if (isNearByDeviceStatus()) {
				log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus on");
				if (isEnableBluetoothPermission()) {
					log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
					// For AS99 and AW85 the notification permission must also be available; other
					// devices pass this check.
					if (checkAndRequestNotificationPermissionForAS99andAW85()) {
						log.debug(TAG, "showBluetoothAlertDialog: isEnableNotificationPermission check status");
						clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
					}
				}
			} else {
				log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");
				nearByDeviceRequestPermission();
			}
		} else {
			// Below SDK 31 the old bluetooth permission and ACCESS_FINE_LOCATION are used
			if (isEnableBluetoothPermission()) {
				// Below API 31 location is needed for Bluetooth scanning, so the location
				// permission and location provider are checked here.
				gps = new GPSTracker(activity, DeviceSelectionFragment.this);
				int locpermission = activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
				log.debug(TAG + "check location permission status : " + locpermission);
				App.debug(TAG, "check location permission status : " + locpermission);

				if (locpermission == PackageManager.PERMISSION_GRANTED && gps.canGetLocation()) {
					// With location granted and available the device opens whether or not the
					// notification check passes.
					checkAndRequestNotificationPermissionForAS99andAW85();
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				} else {
					// Otherwise checkLocationService decides whether to continue now; when it
					// returns false the flow resumes from a later callback.
					if (activity.checkLocationService(DeviceSelectionFragment.this)) {
						if (checkAndRequestNotificationPermissionForAS99andAW85()) {
							clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
						}
					}
				}
			}
		}
	}

	/**
	 * Defaults to true, so only AS99 and AW85 can be blocked by the notification permission.
	 */
	private boolean checkAndRequestNotificationPermissionForAS99andAW85() {
		boolean isNotificationPermissionAvailableForAS99andAW85 = true;
		DeviceCategoryInstrument deviceCategoryInstrument = selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition);
		if (deviceCategoryInstrument.getDevice().getDeviceName().equalsIgnoreCase("AS99") || deviceCategoryInstrument.getDevice().getDeviceName().equalsIgnoreCase("AW85")) {
			isNotificationPermissionAvailableForAS99andAW85 = isNotificationPermissionAvailable();
		}

		return isNotificationPermissionAvailableForAS99andAW85;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1012 is the result of the Bluetooth enable request started in gl50NFConnectDevice.
		if (requestCode == 1012) {
			Constants.isBluetoothOpenedRecently = true;
			if (resultCode == Activity.RESULT_OK) {
				// Below API 31 the location service must also pass before the device opens.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
					// If SDK version is less than 31 then check for location permission
					if (activity.checkLocationService(DeviceSelectionFragment.this)) {
						clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
					}
				} else {
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				}
			} else {
				// A declined Bluetooth request arms the flag so afterGrantPermission can reopen a
				// medical-category device later.
				isShowPermissionDialogForGL50 = true;
			}
		} else if (requestCode == 1033) {
			// This result reopens the selected device whatever its result code.
			clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
		} else if (requestCode == 1013) {
			// Returning from the NFC settings screen; a settings screen that sets no result
			// reports RESULT_CANCELED, which enters the fallback branch.
			Constants.isNfcOpenedRecently = true;
			// is used to handle the dialog for the GL50 device
			if (resultCode != Activity.RESULT_OK) {
				// Only a GL50-type glucose click falls back to Bluetooth, and the flag is cleared
				// first so it happens once.
				if (isClickOnGL50evo) {
					isClickOnGL50evo = false;
					showBluetoothAlertDialog();
				}
			}
		} else if (requestCode == 1047) {
			// Handled like a granted Bluetooth request: location check below API 31, direct open
			// otherwise.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
				// If SDK version is less than 31 then check for location permission
				if (activity.checkLocationService(DeviceSelectionFragment.this)) {
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				}
			} else {
				clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
			}
		}
	}

	/**
	 * Resumes after a permission result. The GL50 flag is checked first, then the scale click
	 * flags in a fixed order; with none set the selected device opens.
	 */
	public void afterGrantPermission() {
		if (selectedDeviceCategory != null) {
			if (isShowPermissionDialogForGL50) {
				isShowPermissionDialogForGL50 = false;
				// The GL50 retry reopens only blood pressure, ECG, glucose and pulse oximeter
				// devices.
				if (selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodPressure))
						|| selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_ecg))
						|| selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_BloodGlucose))
						|| selectedDeviceCategory.getNameDeviceCategory().equals(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
					clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
				}
			} else if (isClickedBF600) {
				// A trusted BF600 opens its settings screen; an untrusted one starts scanning
				// directly, without the goal check.
				if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF600");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF600","Else isClickedBF600 : SDK_INT");
					startBF600ScaleService();
				}
			} else if (isClickedSRBF788) {
				if (Constants.SRBF788DeviceConfiguration != null && Constants.SRBF788DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "SR-BF788");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedSRBF788","Else isClickedSRBF788 : SDK_INT");
					startSRBF788ScaleService();
				}
			} else if (isClickedBF850) {
				if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF850");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF850","Else isClickedBF850 : SDK_INT");
					startBF850ScaleService();
				}
			} else if (isClickedBF105) {
				if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF105");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF105","Else isClickedBF105 : SDK_INT");
					startBF105ScaleService();
				}
			} else if (isClickedBF1000) {
				if (Constants.BF1000DeviceConfiguration != null && Constants.BF1000DeviceConfiguration.isTrusted()) {
					bndArgs.putString("currentScaleName", "BF1000");
					activity.pushFrg(activity,
							DeviceSettingScreenBF600Fragment.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition), bndArgs), bndArgs, true);
				} else {
					App.debug("Else isClickedBF1000","Else isClickedBF1000 : SDK_INT");
					startBF1000ScaleService();
				}
			} else {
				// No special flag set: the normal routing for the selected device runs.
				clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
			}
		} else {
			// Reached when the fragment was rebuilt without getInstance, so there is no category
			// to resume.
			log.debug(TAG, " _onRequestPermissionsResult selectedDeviceCategory object is null");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		App.debug(TAG + " : onRequestPermissionsResult : requestCode : " + requestCode);

		switch (requestCode) {

			case 1050: {
				// Both outcomes resume the flow, so a denial still continues into
				// afterGrantPermission.
				if ((grantResults != null) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					afterGrantPermission();
				} else {
					afterGrantPermission();
				}
				break;
			}

			case 1:
				// A granted location permission resumes the flow.
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					App.debug(TAG + " : coarse location permission granted");
					afterGrantPermission();
				} else {
					// An empty result, as when the request is interrupted, counts as needing a
					// rationale, so no dialog appears. After a denial with do-not-ask-again,
					// shouldShowRequestPermissionRationale returns false and the explanation
					// dialog is shown.
					boolean showRationale = grantResults.length == 0 || shouldShowRequestPermissionRationale(permissions[0]);
					App.debug(TAG + " : coarse location permission denied : showRationale : " + showRationale);

					if (!showRationale) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
						builder.setMessage(getResources().getString(R.string.permission_denied_message_location_access));
						// The OK button has no listener, so it only closes the dialog.
						builder.setPositiveButton(R.string.Common_btn_Ok, null);
						builder.setCancelable(false);

						AlertDialog dialog = builder.create();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								App.debug(TAG + " : coarse location permission enable dialog display");
							}
						});
						show(TAG, dialog);
					}
				}
				break;
			case 1033: {
				// When granted and btPermissionStatus reports success, isEnableBluetoothPermission
				// runs again to continue the Bluetooth setup.
				if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					if (btPermissionStatus()) {
						isEnableBluetoothPermission();
					}
					log.debug(TAG + " :BT connect and scan permission Granted ....");
				} else {
					// Same rationale rule as for location: the dialog appears only when the system
					// will no longer ask.
					boolean showRationale = grantResults.length == 0 || shouldShowRequestPermissionRationale(permissions[0]);

					Log.d(TAG, "BT connect and scan permission : " + showRationale);
					log.debug(TAG + " : BT connect and scan permission : " + showRationale);
					if (!showRationale) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
						builder.setMessage(getResources().getString(R.string.permission_denied_message_nearbydevice_access));
						builder.setPositiveButton(R.string.Common_btn_Ok, null);
						builder.setCancelable(false);

						AlertDialog dialog = builder.create();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								Log.d(TAG, "BT connect and scan permission enable dialog display");
								log.debug(TAG + " :BT connect and scan permission enable dialog display");
							}
						});
						// This dialog is shown with show() directly rather than through the shared
						// show helper.
						dialog.show();
					}
				}
				break;
			}
		}
	}

	private void showNfcAlertDialogForGL50() {
		// A null adapter means no NFC hardware, which is handled like NFC being on.
		mNfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(activity);
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
			Constants.isNfcOpenedRecently = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
			builder.setMessage(getString(R.string.NFC_PermissonMessage));
			// Yes opens the system NFC settings; the return arrives in onActivityResult with 1013.
			builder.setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss(TAG, alertDialog);
					// here open system NFC setting if NFC is Off
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivityForResult(intent, 1013);
				}
			});
			// No skips NFC and continues with the Bluetooth connection path.
			builder.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss(TAG, alertDialog);
					gl50NFConnectDevice();
				}
			});
			alertDialog = builder.create();
			show(TAG, alertDialog);
		} else {
			// NFC on or absent: the GL50 click flag is cleared because no NFC settings round trip
			// will follow.
			isClickOnGL50evo = false;
			gl50NFConnectDevice();
		}
	}
    public void gl50NFConnectDevice() {
        // From API 31 the nearby-devices permission must be granted, then Bluetooth permission,
        // before the device opens; the GL50 flag is set after opening it.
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
            // Below API 31 a missing or disabled adapter triggers the system enable request with
            // 1012, and onActivityResult resumes the flow.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Constants.isBluetoothOpenedRecently = true;
                startActivityForResult(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        1012);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Adapter on: the location service check decides whether the device opens now;
                    // the GL50 flag is set in either case.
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


    private void showNfcAlertDialog() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        // No NFC hardware or NFC already on: the device opens at once.
        if (mNfcAdapter == null || mNfcAdapter.isEnabled())
        {
            clickedDevice(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition));
        }
        else {
            Constants.isNfcOpenedRecently = true;
            AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
            alertBox.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
            alertBox.setMessage(getString(R.string.NFC_PermissonMessage));
            alertBox.setPositiveButton(R.string.Common_btn_Yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens NFC settings; onActivityResult receives 1013 when the user
                            // returns.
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
                            // No: the device opens without NFC, but only for blood pressure, ECG,
                            // glucose and pulse oximeter categories.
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

    @Override
    public void onResume() {
        super.onResume();
        // Each visit starts with a fresh retry budget of two re-reads and no armed disconnect
        // handling.
        attepmtReconnect = 0;
        isHideProgressIfDisconnect = false;
        // Clearing the flag here keeps bndArgs and the dialogs when initVariables runs again after
        // returning from a pushed screen.
        if (requireToLoadData) {
            requireToLoadData = false;
        }

        if (activity != null) {
            // A new receiver is registered on every resume; onPause removes it, so only one is
            // active at a time.
            bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(bluetoothStateChangeReceiver, filter);
        }
        // Marks the user list as not yet received for this visit.
        BleApi.IsUserListReceived = false;
        if (mBleApi != null) {
            // After one second the shared scale list is emptied and the trusted list rebuilt;
            // forceDisconnect and bus registration run immediately.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleApi.allScaleList.clear();
                    mBleApi.updateTrustedList();
                }
            }, 1000);
            mBleApi.forceDisconnect();
            BleApi.registerForNotifications(this);
        }
    }

    @Override
    public void onPause() {
        // Closes both dialogs so none remains over another screen after pausing.
        dismiss(TAG, searchingForScaleDialog);
        dismiss(TAG, progressDialog);
        // Removes the search timeout, the Bluetooth receiver, BleApi scanning and bus
        // registration.
        unRegisterCallback(false);
        // A connected BF720 keeps its click flag so its bus events are still handled after
        // resuming.
        if (!BF720ScaleService.isConnected)
            isClickBF720 = false;
        isClickedSRBF788 = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            // Unregisters the selected model's receiver; the try block covers an out-of-range
            // position and any unregister failure, which are logged.
            if (selectedDeviceCategory != null && selectedDeviceCategory.getDeviceInstruments() != null && selectedDeviceCategory.getDeviceInstruments().size() > 0) {
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SRBF1") || selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF600")) {
                    unRegisterBroadcastReceiver(mBF600Receiver);
                } else if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SR-BF788")) {
                    unRegisterBroadcastReceiver(SRBF788Receiver);
                }
                // BF850, BF950, BF105 and BF1000 are checked separately, so exactly the receiver
                // for the selected name is removed.
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF850")) {
                    unRegisterBroadcastReceiver(mBF850Receiver);
                }
                if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF950")) {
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
        // The new-scale API stops delivering notifications to this fragment once it is stopped.
        if (bleApiForNewScale != null) {
            bleApiForNewScale.unRegisterForNotifications();
        }
        super.onStop();
    }

    /**
     * Removing a callback that is not posted has no effect; isFromDestroy only suppresses the
     * error log.
     */
    private void removeHandlerRequestTimeOut(boolean isFromDestroy) {
        try {
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception e) {
            if (!isFromDestroy)
                App.error(TAG, "unRegisterCallback -isFromDestroy:" + isFromDestroy, e);
        }
    }

    /**
     * Each step is guarded so a failed unregister, for example of a receiver already removed, does
     * not stop scanning from being turned off.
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
            // Stops the BleApi scan and removes this fragment from the bus.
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
     * Runs only when mBleApi is null, so the forced disconnect and list clearing happen only when
     * the API is first created here.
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
     * Registers every scale receiver at once, with the not-exported flag from API 33; the BF950
     * receiver records its registration so later code can check isRegister.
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
     * Starts the BF600 service in scan mode: scale_scanning is true and scale_mac_address is Scan.
     * The control-point flag and operation marker are set before the start call because the
     * service runs once it is started.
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

    /**
     * Same scan start for SR-BF788, with its own control-point flag.
     */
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
    /**
     * Same scan start for SRBF1; its broadcasts reach mBF600Receiver.
     */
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

    /**
     * Same scan start for BF850.
     */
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

    /**
     * Same scan start for BF105.
     */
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
    /**
     * Same scan start for BF950, which also registers its receiver if it is not registered yet, so
     * a scan never starts without a listener.
     */
    private void startBF950ScaleService() {
        App.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scaleIntent = new Intent(activity, BF950ScaleService.class);
        App.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        Constants.isBF950UserControlPointSuccess = true;
        scaleIntent.putExtra("scale_scanning", true);
        scaleIntent.putExtra("scale_mac_address", "Scan");
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings
                .getScaleCurrentOperation();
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
    /**
     * Same scan start for BF1000; its receiver is registered in clickedDevice.
     */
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

    private void showScaleSearchingProgressDialog() {
        if(searchingForScaleDialog == null)
            searchingForScaleDialog = SearchingForScaleDialog.getInstance();
        // The timeout is posted only when the dialog was not already visible, so repeated calls do
        // not stack timeouts; 30 * 1000 is 30,000 milliseconds.
        if (searchingForScaleDialog != null && !searchingForScaleDialog.isVisible() && !activity.isFinishing()
                && !activity.isDestroyed())
        {
            // A failure to show the dialog is logged and the timeout is still posted.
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
        // Bus events can arrive off the main thread, so the dialog work is moved onto the UI
        // thread; only BF720 and SR-BF788 searches react.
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

    /**
     * Removes the pending timeout before closing the dialog, so scale-not-found cannot appear
     * afterwards.
     */
    private void scaleSearchingStopForNewScale() {
        mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        dismiss(TAG, searchingForScaleDialog);

    }


    private void showDialogScaleNotFound() {
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            dismiss(TAG, searchingForScaleDialog);
        }
        // The not-found dialog appears only when it is not already visible; errors while showing
        // it are logged.
        if (scaleNotFoundDialog != null && !scaleNotFoundDialog.isVisible()) {
            try {
                searchingForScaleDialog.setCancelable(false);
                show(TAG, scaleNotFoundDialog, activity.getFragmentManager(), "");

            } catch (Exception e) {
                App.error(TAG, "showScaleSearchingProgressDialog", e);
            }
        }
    }

    @Subscribe
    public void onBleConnectionFailed(final BleConnectionFailed event) {
        // Called both from the bus and directly by the scale receivers on a GATT failure.
        log.debug(TAG + " onBleConnectionFailed DeviceName : "+event.deviceName);
        // Nothing runs once the activity is gone; the dialog work happens on the UI thread.
        if (activity!=null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    scaleSearchingStopForNewScale();

                    // The retry alert appears only when the host is UserActivity; other hosts only
                    // see the search stop.
                    if (activity instanceof UserActivity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                        builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                        builder.setCancelable(false);
                        builder.setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
                                        onBleConnectionFailedReconnect(event);
                                    }
                                });
                        //dismiss alertDialog
                        activity.dismiss(TAG, alertDialog);
                        // The alert is stored on the activity and created only when none is
                        // showing, so repeated failures do not stack dialogs.
                        if (activity.alertDialogForConnectionFailed == null || !activity.alertDialogForConnectionFailed.isShowing()) {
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
     * Retries with the selected device only after checking that position, list and device are
     * valid; the goal check is skipped and the connect flow starts directly.
     */
    public void onBleConnectionFailedReconnect(final BleConnectionFailed event) {
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    log.debug(TAG + " BleConnectionFailed alertDialogForConnectionFailed : " + (activity.alertDialogForConnectionFailed == null ? " is null" : ("is show : " + activity.alertDialogForConnectionFailed.isShowing())) + " device Name : " + event.deviceName);

                    if (selectedDevicePosition >= 0 && selectedDeviceCategory != null && selectedDeviceCategory.getDeviceInstruments() != null && selectedDeviceCategory.getDeviceInstruments().size() > selectedDevicePosition && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition) != null && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice() != null) {
                        startScaleConnectFlow(selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice());
                    }
                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }
    }

    /**
     * Returns false when no diagnostic-scale goal is stored and true when one is; in both cases
     * the connect flow starts, now or after the goal screen.
     */
    public boolean checkOpenGoalCreateUserOrExistingUserScreen(final Device device){


        if(GoalSettingsDataHelper.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue())==null){
            // Pregnant user mode skips the weight goal screen and connects at once.
            if (AdvancedScaleSettingsDataHelper.getUserMode() != com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Pregnant.getUserMode()) {
                activity.pushFrg(activity, GoalSettingsWeightGoalFragment.getInstance(new GoalSettingsWeightGoalFragment.GoalSettingsWeightGoalFragmentInterface() {
                    @Override
                    public void onSave(boolean isGoalSave, Bundle bndData) {
                        // BF950 continues even when the goal is not saved; other scales continue
                        // only after a save.
                        if(isGoalSave || device.getDeviceName().equalsIgnoreCase("BF950")) {
                            // A non-empty GoalWeight is merged into bndArgs, or the goal bundle
                            // becomes bndArgs when none exists yet.
                            if (bndData != null && bndData.getString("GoalWeight") != null && !bndData.getString("GoalWeight").equalsIgnoreCase("")) {
                                if (bndArgs != null){
                                    bndArgs.putAll(bndData);
                                }else{
                                    bndArgs = bndData;
                                }
                            }
                            // The goal screen is popped before the scan starts so the search
                            // dialog appears over this list.
                            activity.onBackPressed();

                            startScaleConnectFlow(device);
                        }
                    }
                }, getResources().getString(R.string.Common_btn_Back), device), bndArgs, true);
            } else {

            startScaleConnectFlow(device);
            }
            return false;

        }else{
            startScaleConnectFlow(device);
            return true;
        }
    }



    private void startScaleConnectFlow(Device device) {
        // GS485 and BF800 open instruction screens instead of searching, so they get no search
        // dialog or timeout.
        if (!device.getDeviceName().equalsIgnoreCase("GS485") && !device.getDeviceName().equalsIgnoreCase("BF800")) {
            showScaleSearchingProgressDialog();
        }

        if (device.getDeviceName().equalsIgnoreCase("BF600")) {

            startBF600ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("SR-BF788")) {

            startSRBF788ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("SRBF1")) {

            startSRBF1ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF850")) {

            startBF850ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF105")) {

            startBF105ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF950")) {

            startBF950ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF1000")) {

            startBF1000ScaleService();

        } else if (device.getDeviceName().equalsIgnoreCase("BF700") || device.getDeviceName().equalsIgnoreCase("BF713") || device.getDeviceName().equalsIgnoreCase("BF710")) {

            // These scales are found by scanning through BleApi
            initializeBleApi();
            if (mBleApi != null) {
                BleApi.registerForNotifications(this);
                mBleApi.forceDisconnect();
                mBleApi.setScaleDataTransferMode(1);
                mBleApi.startScanning();
            }

        } else if (device.getDeviceName().equalsIgnoreCase("GS485")) {

            // GS485 is marked as not yet added before its instruction screen opens.
            bndArgs.putBoolean("isScaleAlreadyAdded", false);
            activity.pushFrg(activity, GS485InstructionScreenFragment.getInstance(activity, selectedDeviceCategory, selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);

        } else if (device.getDeviceName().equalsIgnoreCase("BF800")) {

            activity.pushFrg(activity, BF800InstructionScreenFragment.getInstance(activity, selectedDeviceCategory, selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);

        }else if(device.getDeviceName().equalsIgnoreCase("BF720")){
            // BF720 is driven by BleApiForNewScale rather than a started service.
            startB720ReconnectFlow();
        }
    }

    private void startB720ReconnectFlow() {
        // Sets the click flag so onScaleFound and onGetUserList act, and replaces the BF720
        // configuration and user with empty objects before scanning.
        isClickBF720 = true;
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();

        Constants.BF720DeviceConfiguration = new DeviceClientRelationship();
        Constants.currentBF720User = new DeviceClientDetails();
        if (bleApiForNewScale == null) {
            bleApiForNewScale = new BleApiForNewScale(activity, this);
        }
        bleApiForNewScale.startBF720ServiceAndStartScanning();

    }
    
    public void openCreateUserOrExsistingUserScreen(final boolean isUserExistsOnScale) {
        // The timeout is removed first so the not-found dialog cannot appear over the user screen.
        removeHandlerRequestTimeOut(false);

        // The selected model's receiver is removed so later broadcasts from its service cannot
        // open a second screen; SRBF1 and BF600 share one receiver.
        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SRBF1") || selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF600")) {
            unRegisterBroadcastReceiver(mBF600Receiver);
        } else if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("SR-BF788")) {
            unRegisterBroadcastReceiver(SRBF788Receiver);
        }

        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF850")) {
            unRegisterBroadcastReceiver(mBF850Receiver);
        }
        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF950")) {
            if (mBF950Receiver.isRegister())
                unRegisterBroadcastReceiver(mBF950Receiver);
        }

        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF105")) {
            unRegisterBroadcastReceiver(mBF105Receiver);
        }
        if (selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF1000")) {
            unRegisterBroadcastReceiver(mBF1000Receiver);
        }
        // Users on the scale open the existing-user screen; none opens the activity-level screen
        // to create one. Both receive bndArgs.
        if (isUserExistsOnScale) {
            activity.pushFrg(activity, DeviceAddWeightSettingExistingUserFragment.getInstance(selectedDeviceCategory.getNameDeviceCategory(), selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);
        } else {
            activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);
        }
    }

    /**
     * Failures, such as a receiver that is not registered, are logged; setRegister(false) runs
     * only after a successful unregister.
     */
    void unRegisterBroadcastReceiver(HMBroadcastReceiver receiver) {
        try {
            activity.unregisterReceiver(receiver);
            receiver.setRegister(false);
        } catch (Exception ex) {
            App.error(ex);
        }
    }

    /**
     * Keeps the scales from the shared BleApi list that have this device id and report being in
     * range.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int deviceID) {
        ArrayList<DeviceClientRelationship> deviceClientsRelationShipArrayList = new ArrayList<>();
        for (int i = 0; i < BleApi.allScaleList.size(); i++) {
            if (BleApi.allScaleList.get(i).getDeviceId() == deviceID && BleApi.allScaleList.get(i).isInRange()) {
                deviceClientsRelationShipArrayList.add(BleApi.allScaleList.get(i));
            }
        }
        return deviceClientsRelationShipArrayList;
    }

    /**
     * Rebuilds the list from Constants.BF800DeviceConfiguration, which must be non-null; an error
     * on one user is logged and that user skipped.
     */
    private void updateUsersList() {
        if(usersList == null)
            usersList = new ArrayList<>();

        usersList.clear();

        for (DeviceClientDetails deviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
            try {
                UserListItem userListItem = new UserListItem();
                userListItem.deviceClientDetails = deviceClientDetails;
                userListItem.name = deviceClientDetails.getInitial();
                usersList.add(userListItem);
            } catch (Exception e) {
                App.error(TAG,"updateUsersList",e);
                log.error("updateUsersList",e);
            }
        }
    }
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
                } catch (Exception e) {
                }
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    dismiss(TAG, searchingForScaleDialog);
                }
            }
        });
    }

    @Subscribe
    public void onDeviceDisconnect(DeviceDisconnected event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onDeviceDisconnected", 0);
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.startScanning();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound event) {
        // A device already in the list by Bluetooth address has its device, RSSI and advertisement
        // record refreshed and the method returns; an unseen address is appended.
        if (scannedDeviceInfo.size() > 0) {
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound", 0);
            for (BF800ScannedDeviceInfo info : scannedDeviceInfo) {
                if (info.getDevice().getAddress().equals(event.getDevice().getAddress())) {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound : Address => " + event.getDevice().getAddress() + " Device : " + event.getDevice() + " RSSI : " + event.getRssi() + " getAdvertisementRecord" + event.getAdvertisementRecord(), 0);
                    info.setDevice(event.getDevice());
                    info.setRssi(event.getRssi());
                    info.setAdvertisementRecords(event.getAdvertisementRecord());
                    return;
                }
            }

            BF800ScannedDeviceInfo info = new BF800ScannedDeviceInfo();
            info.setDevice(event.getDevice());
            info.setRssi(event.getRssi());
            info.setAdvertisementRecords(event.getAdvertisementRecord());
            scannedDeviceInfo.add(info);
        } else {
            BF800ScannedDeviceInfo info = new BF800ScannedDeviceInfo();
            info.setDevice(event.getDevice());
            info.setRssi(event.getRssi());
            info.setAdvertisementRecords(event.getAdvertisementRecord());
            scannedDeviceInfo.add(info);
        }
    }

    @Subscribe
    public void onScaleFound(ScaleFound  event){
        if(isClickBF720){
            bndArgs.putString("BF720MACAddress",event.macAddress);
            bndArgs.putString("currentScaleName","BF720");
            utility.writeDetailLogs(activity,"Detailed Logs : Scale : DeviceInfoListScreen : ", "onNewScaleDeviceFound", 0);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(searchingForScaleDialog!=null && searchingForScaleDialog.isVisible()){

                        searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                    }
                }
            });

        }
    }

    @Subscribe
    public void onGetUserList(GetUserList event){
        if(isClickBF720){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dismiss(DeviceSelectionFragment.TAG, searchingForScaleDialog);
                    dismiss(DeviceSelectionFragment.TAG, progressDialog);

                    if(!event.isUserExitOnScale()){
                        bndArgs.putInt("ReceivedUserData_Size", 0);
                        openCreateUserOrExsistingUserScreen(false);
                    } else {
                        int i;
                        for(i = 0; i<event.getUserArrayList().size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, event.getUserArrayList().get(i));

                        }
                        bndArgs.putInt("ReceivedUserData_Size", event.getUserArrayList().size());
                        openCreateUserOrExsistingUserScreen(true);
                    }
                }
            });
        }
    }

    /**
     * Called when a scale is found, then connects with the trusted scale in range
     * that matches a scanned device.
     */
    @Subscribe
    public void onBF700ScaleFound(BF700ScaleFound msg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + TAG + " : BF800PairingScaleSeletion : ", "onBF700ScaleFound", 0);
                    // Rebuilds the list of in-range stored scales with the selected instrument's
                    // device id each time a scale is reported.
                    allDevicesForSelectedCategory.clear();

                    allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(selectedDeviceCategory.getDeviceInstruments().get(selectedPosition).getDevice().getDeviceId()));
                    if(allDevicesForSelectedCategory.size() > 0) {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            searchingForScaleDialog.setMessage(getResources()
                                    .getString(R.string.DeviceIntegration_Connecting));
                        }
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.cancel();
                        }
                        // GS485, BF710 and BF713 never reach the connect step; other models try to
                        // match a scanned device.
                        if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() &&
                                Constants.currentDeviceId != Enumeration.Device.BF710.getValue() &&
                                Constants.currentDeviceId != Enumeration.Device.BF713.getValue())
                            for (BF800ScannedDeviceInfo scannedDeviceInfo_temp : scannedDeviceInfo) {
                                // Sorted by RSSI text on every pass; only the first entry is
                                // compared with the scanned address.
                                Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                                if (allDevicesForSelectedCategory.size() > 0
                                        && scannedDeviceInfo_temp.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                                    DeviceClientRelationship scaleDetail = allDevicesForSelectedCategory.get(0);
                                    // Only a trusted, in-range scale is copied into the shared
                                    // configuration, with the current user id and its measurement
                                    // counters.
                                    if (scaleDetail.isTrusted() && scaleDetail.isInRange()) {
                                        if (Constants.BF800DeviceConfiguration == null) {
                                            Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                        }
                                        Constants.BF800DeviceConfiguration.setUdid(scaleDetail.getUdid());
                                        Constants.BF800DeviceConfiguration.setDeviceName(scaleDetail.getDeviceName());
                                        // The relationship the user screens store: this user's, of the found model.
                                        Constants.BF800DeviceConfiguration.setUserId(Constants.USER_ID);
                                        Constants.BF800DeviceConfiguration.setDeviceId(scaleDetail.getDeviceId());
                                        Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(scaleDetail.getUnknownMeasurementCounts());
                                        Constants.BF800DeviceConfiguration.setMeasurementExists(scaleDetail.isMeasurementExists());
                                        lastUdid = scaleDetail.getUdid();
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "UDID : " + scaleDetail.getUdid(), 0);
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Device Name : " + scaleDetail.getDeviceName(), 0);
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "Unknown Measurement Count : " + scaleDetail.getUnknownMeasurementCounts(), 0);
                                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "isMeasurementExists : " + scaleDetail.isMeasurementExists(), 0);
                                        if (Constants.currentDeviceId != Enumeration.Device.GS485.getValue() &&
                                                Constants.currentDeviceId != Enumeration.Device.BF710.getValue() &&
                                                Constants.currentDeviceId != Enumeration.Device.BF713.getValue())
                                            mBleApi.forceConnect(scannedDeviceInfo_temp.getDevice());
                                    }
                                    break;
                                }
                            }
                    }
                }
            });
        }
    }

    /**
     * Compares RSSI values as decimal text, character by character; for -45 and -50 the strings
     * differ at 4 versus 5, so -45 sorts first.
     */
    public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {
        @Override
        public int compare(DeviceClientRelationship p1, DeviceClientRelationship p2) {
            return (String.valueOf(p1.getRssi()).compareTo(String.valueOf(p2.getRssi())));
        }
    }


    @Subscribe
    public void onGS485ScaleFound(GS485ScaleFound msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources()
                            .getString(R.string.DeviceIntegration_Connecting));
                }
            }
        });
    }

    @Subscribe
    public void onScaleDeviceFoundForSettings(final ScaleDeviceFoundForSettings msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFoundForSettings", 0);
            }
        });
    }

    /**
     * Called when the connection to the scale is completed; stops the request
     * time-out and stores the unknown measurement count.
     */

    @Subscribe
    public void onConnectionCompleted(final BF800ConnectionCompleted msg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onConnectionCompleted", 0);

                    try {
                        // Removing a callback that is not posted has no effect, and any exception
                        // here is ignored.
                        mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                    } catch (Exception exception) {

                    }
                    // This flag makes onBackPressed disconnect and restart scanning in transfer
                    // mode 0.
                    Constants.isBluetoothDevicesAdded = true;

                    // The unknown measurement count goes to the next screen in bndArgs.
                    bndArgs.putInt("UnknownMeasurement", msg.getUnknownmeasurementCount());
                }
            });
        }
    }
    /**
     * Receives the list of users on the connected scale.
     * <p>
     * Requests the user info and opens the fragment for adding the scale.
     */

    @Subscribe
    public void onGetUsersList(final GetUsersList getUsersList) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a shared BF800 configuration nothing opens and the state is logged.
                    if (Constants.BF800DeviceConfiguration != null) {
                        
                            try {
                                mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                            } catch (Exception exception) {

                            }
                        
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        // Marks the scale as connected so the search timeout will not show
                        // scale-not-found.
                        isScaleConnected = true;
                        List<DeviceClientDetails> deviceClientDetailsList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                        for (DeviceClientDetails item : deviceClientDetailsList) {
                            App.debug(TAG, "OnGetUsersList-> Initial :" + item.getInitial() + ", isSelcted: " + item.IsSelected());
                            utility.writeDetailLogs(activity,
                                    "Detailed Logs : Scale : BF800SelectedScaleSettings : ",
                                    "OnGetUsersList-> Initial :" + item.getInitial() + ", isSelcted: " + item.IsSelected(),
                                    0);
                            // Stops at the first user marked selected on the scale.
                            if(item.IsSelected()) {
                                userExists = true;
                                break;
                            }
                        }
                        updateUsersList();
                        allInfoReceived = false;
                        // Asks for the first user's details; mIsAllInfoReceived marks that such a
                        // request is in progress, and onAllInfoReceived requests any users still
                        // missing a date of birth.
                        if (deviceClientDetailsList.size() > 0) {
                            BleConstants.mIsAllInfoReceived = true;
                            mBleApi.getUserInfo(deviceClientDetailsList.get(0).getUuid());
                        }
                        bndArgs.putString("currentScaleName", selectedDeviceCategory.getDeviceInstruments().get(selectedPosition).getDevice().getDeviceName());
                        bndArgs.putInt("ReceivedUserData_Size", usersList.size());
                        // The user list travels as a JSON string under ReceivedData, unlike the
                        // indexed byte arrays the other models use.
                        bndArgs.putString("ReceivedData", new Gson().toJson(usersList));
                        activity.pushFrg(activity, DeviceAddScaleFragment.getInstance(selectedDeviceCategory.getNameDeviceCategory(), selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);
                    }else{
                        log.debug(TAG + "_onGetUsersList Constants.BF800DeviceConfiguration is " + Constants.BF800DeviceConfiguration);
                    }
                }
            });
        }
    }

    /**
     * Used to get GS485 scale battery level - Low.
     * <p>
     * If scale battery is low then show a dialog message to the user for particular scale.
     */
    @Subscribe
    public void onScaleBatteriesLow(ScaleBatteriesLow msg) {
        // Published as visible before the dialog appears and cleared when OK is pressed.
        Constants.isScaleBatteryDialogVisible = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Alert_Header);
                builder.setCancelable(false);
                builder.setMessage(R.string.Scale_Battery_Level_Low_Message);
                builder.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // the battery dialog is no longer displayed
                        Constants.isScaleBatteryDialogVisible = false;

                        // Records that the battery message was shown; commit writes the preference
                        // synchronously.
                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            /** show the messages only once while toggling the app **/
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            editor.commit();
                        }
                        dismiss(TAG, dialog);
                    }
                });

                AlertDialog dlg = builder.create();
                show(TAG, dlg);
            }
        });
    }

    /**
     * Used to get GS485 scale battery level - Empty.
     * <p>
     * If scale battery is empty then show a dialog message to the user for particular scale.
     */
    @Subscribe
    public void onScaleBatteriesEmpty(ScaleBatteriesEmpty msg) {
        // Same handling for an empty battery, with the very-low message.
        Constants.isScaleBatteryDialogVisible = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Alert_Header);
                builder.setCancelable(false);
                builder.setMessage(R.string.Scale_Battery_Level_Very_Low_Message);
                builder.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // the battery dialog is no longer displayed
                        Constants.isScaleBatteryDialogVisible = false;

                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            /** show the messages only once while toggling the app **/
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            editor.commit();
                        }
                        dismiss(TAG, dialog);
                    }
                });

                AlertDialog dlg = builder.create();
                show(TAG, dlg);
            }
        });
    }

    @Subscribe
    public void onAllInfoReceived(AllInfoReceived allInfoReceived) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DeviceClientDetails> deviceClientDetailsList;
                deviceClientDetailsList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                // Starts true only when the scale has users; an empty list leaves it false and
                // ends the process here.
                DeviceSelectionFragment.this.allInfoReceived = !deviceClientDetailsList.isEmpty();
                for (DeviceClientDetails item : deviceClientDetailsList) {
                    utility.writeDetailLogs(activity,
                            "Detailed Logs : Scale : BF800SelectedScaleSettings : onAllInfoReceived => ",
                            "onAllInfoReceived-> Initial :" + item.getInitial()
                                    + ", isSelcted: " + item.IsSelected()
                                    + ", DOB: " + item.getDob(), 0);
                    log.debug(TAG + "onAllInfoReceived-> Initial :" + item.getInitial()
                            + ", isSelcted: " + item.IsSelected()
                            + ", DOB: " + item.getDob());
                    App.debug(TAG, "onAllInfoReceived-> Initial :" + item.getInitial()
                            + ", isSelcted: " + item.IsSelected()
                            + ", DOB: " + item.getDob());
                    // A user with a non-empty date of birth counts as received. Otherwise the info
                    // is requested again after 100 ms. Any user without one clears the flag, so
                    // it stays true only when every user has one. Example: A has a date of birth
                    // and B has none, so the flag is false and B is requested again.
                    if (item.getDob() != null && !item.getDob().equals("")) {
                        updateUsersList();
                        App.debug(TAG, "onAllInfoReceived->Notified");
                    } else {
                        final long uuid = item.getUuid();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBleApi.getUserInfo(uuid);
                            }
                        }, 100);
                        DeviceSelectionFragment.this.allInfoReceived = false;
                    }
                }
                // When every user has a date of birth, the users are sorted, the list rebuilt and
                // the scale status requested for the current BF800 user.
                if (DeviceSelectionFragment.this.allInfoReceived) {
                    App.debug(TAG, "allInfoReceived");
                    BleConstants.mIsAllInfoReceived = false;
                    Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
                    updateUsersList();
                    mBleApi.getScaleStatusForUser(Constants.currentBF800User.getUuid());
                }
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        // Refreshes isBluetoothDevicesAdded, which decides whether the connection is reset before
        // leaving.
        Utilities.checkAddedBluetoothDevices();
        if (Constants.isBluetoothDevicesAdded) {
            if (mBleApi != null) {
                mBleApi.disconnectDevice();
                mBleApi.setScaleDataTransferMode(0);
                // Scanning restarts 500 milliseconds after disconnecting, in transfer mode 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBleApi.startScanning();
                    }
                }, 500);
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the timeout, Bluetooth receiver, scan and bus registration without logging
        // failures, since the view is going away.
        unRegisterCallback(true);
    }

    /**
     * Listens for Bluetooth adapter state changes while this fragment is resumed.
     */
    private class BluetoothStateChangeReceiver extends HMBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                App.debug(TAG, "Bluetooth State Changed");
                // The on or off state is read from the system setting bluetooth_on, where a value
                // above 0 means on, rather than from the broadcast's extras.
                if (Settings.System.getInt(context.getContentResolver(), "bluetooth_on", 0) > 0) {
                    log.debug(TAG + "Bluetooth on");
                    App.debug(TAG, "Bluetooth on");
                    if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        try {
                            // The API is created once Bluetooth comes on and gets AS80 transfer
                            // mode 1; an existing instance is kept as it is.
                            if (mBleApi == null) {
                                mBleApi = BleApi.getInstance(activity);
                                mBleApi.setAS80TransferMode(1);
                            }
                        } catch (BleNotEnableException exception) {
                            App.error(TAG, "BluetoothStateChangeReceiver:BleNotEnable", exception);
                        } catch (BleNotSupportedException exception) {
                            App.error(TAG, "BluetoothStateChangeReceiver:BleNotSupported", exception);
                        }

                        // Registers for bus events and starts scanning whenever Bluetooth comes on
                        // and the API exists.
                        if (mBleApi != null) {
                            BleApi.registerForNotifications(DeviceSelectionFragment.this);
                            mBleApi.startScanning();
                        }
                    }
                } else {
                    log.debug(TAG + "Bluetooth off");
                    App.debug(TAG, "Bluetooth off");
                }
            }
        }
    }

}
