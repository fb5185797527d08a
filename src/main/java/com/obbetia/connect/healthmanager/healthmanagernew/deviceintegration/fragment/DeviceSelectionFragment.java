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
import com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities;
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

public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int FROM_ACTIVITY_SYNC_SETTINGS = 3;
    public static final int FROM_PERSONAL_INFO = 0;
    public static final String TAG;
    /**
     * Static, so the adapter and the dialog are shared by every instance of this fragment.
     */
    private static DeviceSelectionListAdapter deviceSelectionListAdapter;
    private static AlertDialog alertDialog;
    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    private final Logger scale_log = LoggerFactory.getLogger("scale_log");
    /**
     * Index into selectedDeviceCategory.getDeviceInstruments(). The timeout reads it to pick which
     * scale service to stop.
     */
    public int selectedDevicePosition = 0;
    public GPSTracker gps;
    String BF950MACAddress, BF105MACAddress;
    String BF1000MACAddress;
    private AddDeviceCategoryName selectedDeviceCategory;
    private HMBaseViewBindingActivity activity;
    private ListView lvDeviceCategoryInstrumentSelection;
    private DeviceCategoryInstrument selectedDeviceListAdapter;
    private BleApi mBleApi;
    private String BF600MACAddress, BF850MACAddress, SRBF1MACAddress, SRBF788MACAddress;
    private DeviceDataHelper deviceDataHelper;
    private SearchingForScaleDialog searchingForScaleDialog;
    private ScaleNotFoundDialog scaleNotFoundDialog;
    private boolean isClickedDevice;
    private Bundle bndArgs;
    private BleApiForNewScale bleApiForNewScale;
    /**
     * Holds one of the FROM_* values. The default 0 equals FROM_PERSONAL_INFO.
     */
    private int from = 0;
    private boolean isShowPermissionDialogForGL50 = false;
    private boolean isClickOnGL50evo = false;
    private NfcAdapter mNfcAdapter = null;
    private Utilities utility = null;
    private SharedPreferences sharedPreferences = null;
    private boolean isScaleConnected = false;
    private int attepmtReconnect = 0;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * fragment. Runnables posted here, such as the timeout above, run on that thread.
     */
    private Handler mHandler = new Handler();
    private int selectedPosition = 0;
    private boolean isClickedBF600 = false;
    private boolean isClickedSRBF1 = false;
    private boolean isClickedBF850 = false;
    private boolean isClickedBF105 = false;
    private boolean isClickedBF1000 = false;
    private boolean isClickBF720 = false;
    private boolean isClickedSRBF788 = false;
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = null;
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<>();
    private String lastUdid = "";
    private boolean allInfoReceived = false;
    private boolean userExists = false;
    private List<UserListItem> usersList = null;
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    boolean isGoalSetActivity = true;
    boolean isGoalSetSleep = true;
    boolean isGoalSetPulse = true;
    private HMBaseViewBindingFragment frgGoal = null;
    private HMBaseViewBindingFragment frgMain = null;
    /**
     * Runs when a scale search times out. It always clears the BF720 and SR-BF788 click flags, so
     * the next tap on either starts a fresh search even if no dialog is shown.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            // scanning complete
            isClickBF720 = false;
            isClickedSRBF788 = false;
            // Both the shared BleConstants flag and this fragment's own flag must say "not
            // connected". The dialog is dismissed only while it is visible and the activity is
            // still alive, so no UI is touched after the activity is gone.
            if (!BleConstants.mIsScaleConnected && !isScaleConnected && searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {
                dismiss(TAG, searchingForScaleDialog);
            }
            if (!isScaleConnected && !activity.isFinishing() && !activity.isDestroyed()) {
                // Sets the current scale operation before the not-found dialog opens, so the
                // dialog is shown in the settings context.
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                App.debug(TAG, "showDialogAfterScanningScale, currentScaleOperation:" + BleConstants.currentScaleOperation);
                showDialogScaleNotFound();
                Intent intent = null;
                // The service is chosen by the name of the instrument at selectedDevicePosition,
                // compared case-insensitively. That index must be valid in the current category,
                // or get() throws. The first matching branch wins, so at most one scale is stopped
                // per timeout.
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
                    intent = new Intent(activity, SRBF1ScaleService.class);
                    unRegisterBroadcastReceiver(mBF600Receiver);
                }else if (!BF1000ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF1000")) {
                    intent = new Intent(activity, BF1000ScaleService.class);
                    unRegisterBroadcastReceiver(mBF1000Receiver);
                } else if (BF720ScaleService.isConnected && selectedDeviceCategory.getDeviceInstruments().get(selectedDevicePosition).getDevice().getDeviceName().equalsIgnoreCase("BF720")) {
                    // BF720 is not stopped through a service intent but through bleApiForNewScale,
                    // so intent stays null on this path.
                    bleApiForNewScale.disconnectDevice();
                }

                // Intent is null when no name matched or the matching scale reported itself
                // connected; then no service is started.
                if (intent != null) {
                    // The intent goes to the scale service already running, with this extra
                    // telling it to stop its scan.
                    intent.putExtra("StopScanning", true);
                    activity.startService(intent);
                }

            }
        }
    };


    /**
     * Pairs a display name with its device client details. The details stay null until they are
     * assigned.
     */
    public class UserListItem {
        public String name;
        public DeviceClientDetails deviceClientDetails = null;

    }

}
