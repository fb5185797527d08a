/*
 * Keeps one shared Bluetooth LE scanner that looks for advertisers whose resolved name is in a set
 * and passes each match to up to three listeners (fragment, activity, service). Adding names shows
 * a notification, registers a Bluetooth state receiver when the app is in the foreground, and
 * starts a Timer. After 2 s and then every 6 s, the Timer flips a low-latency scan on or off, so
 * scanning runs in alternating 6 s windows. Removing the last name unregisters the receiver and
 * stops both the Timer and the scan. The mode flags are read and written both by callers and by
 * the Timer's own thread.
 */
package com.dalnenor.bleapi;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.obbetia.connect.resourcelibrary.notification.NotificationHandler;
import com.dalnenor.bleapi.interfaces.InScanDeviceFound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonScanning {

    /**
     * Lazily filled by getInstance; the constructor is public, so further instances can still be
     * created directly.
     */
    public static CommonScanning commonScanning;
    private static final String TAG = "CommonScanning";
    /**
     * Same string as BluetoothAdapter.ACTION_STATE_CHANGED; it is used both for the IntentFilter
     * and for the check in onReceive.
     */
    private static final String EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION = "android.bluetooth.adapter.action.STATE_CHANGED";
    private Logger log;

    /**
     * isTimerCalledOnce stops startScanningDevices from rescheduling while the first tick is
     * pending. currentScanningMode tells the next tick whether to start (false) or stop (true) the
     * scan.
     */
    private boolean isTimerCalledOnce = false, currentScanningMode = false;
    private TimerTask timerTask = null;
    private Timer timer = null;

    private Context context;
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanSettings scanSettings;
    private ScanCallback scanCallback;
    private boolean isReceiverRegister = false;

    /**
     * True only after startScan was actually issued, whereas currentScanningMode flips even when
     * the adapter is off and nothing starts.
     */
    private boolean mIsScanning;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver;
    private Notification notification;

    private InScanDeviceFound inScanDeviceFoundFragment;
    private InScanDeviceFound inScanDeviceFoundActivity;
    private InScanDeviceFound inScanDeviceFoundService;
    /**
     * Matched exactly and case-sensitively against the trimmed resolved name; being a set,
     * duplicate names collapse to one entry.
     */
    private HashSet<String> deviceNames;

    private void addLog(String msg) {
        addLog(" ", msg, false, false);
    }

    private void addLog(String TAG, String msg, boolean setInApp) {
        addLog(TAG, msg, setInApp, false);
    }

    /**
     * setInFile is not read; every message goes to logcat, and to the slf4j logger only when
     * setInApp is true.
     */
    private void addLog(String TAG, String msg, boolean setInApp, boolean setInFile) {
        if (setInApp) {
            log.debug(CommonScanning.TAG + " _" + TAG + " => " + msg);
        }
        Log.d(CommonScanning.TAG, " _" + TAG + " => " + msg);
    }

    /**
     * The deviceNames varargs are not stored here; names enter only through addDeviceName, which
     * getInstance calls.
     */
    public CommonScanning(Context context, String... deviceNames) {
        addLog("CommonScanning AppCycle: onCreate");

        this.context = context;
        this.deviceNames = new HashSet<>();
        try {
            initVar();
        } catch (Exception ex) {
            log.error(TAG + " CommonScanning" + " - error:" + ex.getMessage() + ", " + ex.getCause());
        }
    }

    private void initVar() {
        try {
            // The logger is obtained first so the catch below can still report a failure in the
            // Bluetooth setup.
            log = LoggerFactory.getLogger("scale_log");
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            // getBluetoothLeScanner returns null while Bluetooth is off, which is why the start
            // and stop paths fetch it again when null.
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            // set scan mode to most aggressive
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            scanSettings = builder.build();
            // init scan callback
            initializeScanCallBack();
            // Only created here; registration happens in addDeviceName once the name set is
            // non-empty.
            bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            if (log != null)
                log.error(TAG + " initVar" + " - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * A null array adds nothing. While the set is non-empty, each call shows the notification,
     * registers the receiver at most once, and asks the Timer to start.
     */
    public void addDeviceName(String... deviceNames) {
        if (deviceNames != null) {
            this.deviceNames.addAll(Arrays.asList(deviceNames));
        }
        if (this.deviceNames.size() > 0) {
            notification = NotificationHandler.showNotification(context, TAG, "addDeviceName");
            if (BleConstants.isAppInForeground && !isReceiverRegister) {
                try {
                    IntentFilter filter = new IntentFilter(EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION);
                    isReceiverRegister = true;
                    context.registerReceiver(bluetoothStateChangeReceiver, filter);
                } catch (Exception e) {
                    log.error(TAG + "_removeDeviceName " + " Error : " + e.getMessage());
                }
            }
            startScanningDevices();
        }

    }

    /**
     * Names not in the set are ignored. Once the set is empty, the flag is cleared whether or not
     * unregisterReceiver ran, and the schedule and any running scan are stopped.
     */
    public void removeDeviceName(String... deviceNames) {
        if (deviceNames != null) {
            for (String device : deviceNames)
                this.deviceNames.remove(device);
        }
        if (this.deviceNames.size() == 0) {
            try {
                if (BleConstants.isAppInForeground && isReceiverRegister) {
                    context.unregisterReceiver(bluetoothStateChangeReceiver);
                }
                isReceiverRegister = false;
            } catch (Exception e) {
                log.error(TAG + "_removeDeviceName " + " Error : " + e.getMessage());
            }
            stopScanningDevices();
        }
    }


    private void initializeScanCallBack() {
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                // The raw advertisement bytes are parsed so getDeviceName can fall back to a name
                // record when neither the scan record nor the device supplies one.
                List<AdvertisementRecord> advertisementRecords = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

                String deviceName = getDeviceName(result, advertisementRecords);
                // Advertisers without a usable name are dropped before any logging or matching.
                if (TextUtils.isEmpty(deviceName))
                    return;

                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ApiLog, TAG, "onScanResult", "DeviceName: " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()) + ", " +
                        "scanResult-Address:" + result.getDevice().getAddress() + ", deviceNames for checking:" + Arrays.toString(deviceNames.toArray(new String[0])) +
                        ", inScanDeviceFoundFragment:" + inScanDeviceFoundFragment + ", inScanDeviceFoundActivity:" + inScanDeviceFoundActivity + ", inScanDeviceFoundService:" + inScanDeviceFoundService, true);

                Log.d(TAG, "onScanResult-->DeviceName : " +  deviceName+ ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));


                if (result.getScanRecord().getServiceUuids() != null && result.getScanRecord().getServiceUuids().size() > 0) {
                    for (ParcelUuid uuid : result.getScanRecord().getServiceUuids())
                        Log.d("DeviceName", "Complete device name : " + deviceName + "\nList of services : " + uuid.getUuid().toString());
                }

                log.debug(TAG + "Device Name : " + deviceName);

                // A match needs a non-empty address and an exact name. Listeners receive
                // device.getName(), which can differ from the resolved name (for example, when the
                // name came from the scan record) and may be null.
                if (!TextUtils.isEmpty(result.getDevice().getAddress()) && deviceNames.contains(deviceName)) {

                    String name = result.getDevice().getName();
                    if (inScanDeviceFoundFragment != null) {
                        inScanDeviceFoundFragment.deviceFound(result.getDevice(), name, result.getDevice().getAddress());
                    }
                    if (inScanDeviceFoundActivity != null) {
                        inScanDeviceFoundActivity.deviceFound(result.getDevice(), name, result.getDevice().getAddress());
                    }
                    if (inScanDeviceFoundService != null) {
                        inScanDeviceFoundService.deviceFound(result.getDevice(), name, result.getDevice().getAddress());
                    }
                }
            }
        };
    }

    /**
     * Example timeline: start at 0 s, the scan begins at 2 s, stops at 8 s, and begins again at 14
     * s. Because each tick clears isTimerCalledOnce, a later call after the first tick rebuilds
     * the Timer and restarts the 2 s delay, while currentScanningMode carries over.
     */
    private void startScanningDevices() {
        if (!isTimerCalledOnce) {
            cancelTask();
            cancelTimer();
            isTimerCalledOnce = true;
            // cancelTimer has just set timer to null, so a fresh Timer is always made here; a
            // cancelled Timer cannot accept new tasks.
            if (timer == null) {
                timer = new Timer();
            }
            // first run after 2 s, then the task toggles scanning on/off every 6 s
            timer.scheduleAtFixedRate(initializeTimerTask(), 2000L, 6000L);
        }
    }

    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce = false;
    }

    /**
     * cancel ends the Timer's thread and purge drops its cancelled tasks; nulling it makes the
     * next start build a new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * The task is kept in timerTask so cancelTask can cancel it. run executes on the Timer's
     * background thread.
     */
    private TimerTask initializeTimerTask() {
        return timerTask = new TimerTask() {
            @Override
            public void run() {

                try {
                    if (!currentScanningMode) {
                        startScanningDevice();
                    } else {
                        stopScanningDevice();
                    }
                } catch (Exception e) {
                    log.error(TAG, "startScanningDevices" + e.getMessage());
                }
                // Cleared after every tick, not only the first, which reopens the reschedule path
                // in startScanningDevices.
                isTimerCalledOnce = false;
            }
        };
    }

    /**
     * The schedule is cancelled before the scan is stopped, so no pending tick can turn scanning
     * back on afterwards.
     */
    public void stopScanningDevices() {
        cancelTask();
        cancelTimer();
        try {
            stopScanningDevice();
        } catch (Exception e) {
            log.error(TAG, "stopScanningDevices" + e.getMessage());
        }
    }

    /**
     * The mode is set to true even when no scan starts, so the next tick goes to the stop branch.
     * The mIsScanning guard keeps startScan from being called twice with the same callback.
     */
    private void startScanningDevice() {
        currentScanningMode = true;
        if (!mIsScanning && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            Log.d(TAG, "Before calling startScan => ");

            // An empty filter list reports every advertiser; the name filtering happens in
            // onScanResult instead.
            bluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), scanSettings, scanCallback);
            mIsScanning = true;
            log.debug(TAG + " Ble scanning started.");
        }

    }

    /**
     * If the adapter is off while mIsScanning is true, stopScan is skipped and mIsScanning stays
     * true. A later startScanningDevice then does nothing until a stop runs with the adapter
     * enabled. Example: Bluetooth goes off mid-scan and back on; the receiver's start is skipped,
     * the next stop tick issues stopScan, and the tick after that scans again.
     */
    private void stopScanningDevice() {
        currentScanningMode = false;
        log.debug(TAG + " : stopScanningDevice");
        if (mIsScanning && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            Log.d(TAG, "Before calling stopScan ");

            bluetoothLeScanner.stopScan(scanCallback);

            log.debug(TAG + " Ble scanning stopped.");
            mIsScanning = false;
        }
    }

    private class BluetoothStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG, "BluetoothStateChangeReceiver " + "Action: " + action);
            if (EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION.equals(action)) {
                log.debug(TAG, "Bluetooth State Changed");
                // The intent's state extra is not read; the BLUETOOTH_ON setting decides, and any
                // value above 0 counts as on.
                int blueState = Settings.System.getInt(context.getContentResolver(),
                        Settings.Global.BLUETOOTH_ON, 0);
                if (blueState > 0) {
                    log.debug(TAG, "Bluetooth on");
                    PackageManager mPackageManager = context.getPackageManager();
                    //check if the devices supports the bluetooth low energy
                    if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        // This starts a scan directly, outside the Timer. Because it sets
                        // currentScanningMode to true, the next tick stops that scan.
                        if (deviceNames.size() > 0) {
                            startScanningDevice();
                        }
                    }
                } else {
                    // On Bluetooth off, only the connection flag is cleared; the scan flags and
                    // the Timer are left as they were.
                    AS99Service.isConnected = false;
                    log.debug(TAG, "Bluetooth off");
                }
            }
        }
    }

    /**
     * The name is taken from the first non-null of: the scan record name, the device name, then
     * the first TYPE_NAME advertisement record. An exception keeps whatever was found so far. The
     * result is never null and is trimmed, so " Scale " matches "Scale".
     */
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> advertisementRecords) {
        String deviceName = "";

        try {
            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();

                if (deviceName == null) {
                    deviceName = result.getDevice().getName();

                    if (deviceName == null) {
                        for (AdvertisementRecord advertisementRecord : advertisementRecords) {
                            if (advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(advertisementRecord);
                                break;
                            }
                        }
                    }
                }
            } else {

                for (AdvertisementRecord advertisementRecord : advertisementRecords) {
                    if (advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(advertisementRecord);
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            log.error("BF720ScaleService", ex.getMessage());
        }
        if (deviceName == null) {
            deviceName = "";
        }
        return deviceName.trim();

    }

    /**
     * Passes the application context so the long-lived singleton holds no reference to the
     * Activity.
     */
    public static CommonScanning getInstance(Activity activity, String... deviceNames) {
        return getInstance(activity.getApplicationContext(), deviceNames);
    }

    /**
     * Only the first call's context is kept. Each name is added one at a time, so every name
     * repeats addDeviceName's notification and start checks.
     */
    public static CommonScanning getInstance(Context context, String... deviceNames) {
        if (commonScanning == null) {
            commonScanning = new CommonScanning(context);
        }
        if (deviceNames != null && deviceNames.length > 0) {
            for (String deviceName : deviceNames)
                commonScanning.addDeviceName(deviceName);
        }
        return commonScanning;
    }

    /**
     * Each listener slot holds a single listener that replaces the previous one; passing null
     * stops callbacks to that slot.
     */
    public void setInScanDeviceFoundActivity(InScanDeviceFound inScanDeviceFound) {
        inScanDeviceFoundActivity = inScanDeviceFound;
    }

    public void setInScanDeviceFoundFragment(InScanDeviceFound inScanDeviceFound) {
        inScanDeviceFoundFragment = inScanDeviceFound;
    }

    public void setInScanDeviceFoundService(InScanDeviceFound inScanDeviceFound) {
        inScanDeviceFoundService = inScanDeviceFound;
    }
}
