package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothLeApi{
    private static final String TAG;
    private Handler mHandler = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    public Context mContext = null;

    private BleApiCallBacks mBleApiCallBacks = null;

    public BluetoothGatt mBluetoothGatt = null;

    private boolean mIsScanning = false;

    private Runnable mScanHandlerCallback = null;

    private BluetoothLeScanner mBluetoothLeScanner = null;

    private final Logger log = LoggerFactory.getLogger("api_log");
    private ScanCallback mScanCallback = null;

    private ScanSettings mScanSettings = null;

    private boolean isConnectDeviceCalled = false;
    private final BluetoothGattCallback mBluetoothGattCallback;
    private SharedPreferences connectionSharedPref;

    public void startScanningDevice( int scanPeriodInSec){

        log.debug(TAG + " startScanningDevice-->scanPeriod : " + scanPeriodInSec);

        // Zero or negative periods become one second, so the timed stop fires after at least 1000
        // ms; for example, 5 s gives 5000 ms.
        if(scanPeriodInSec <= 0){
            scanPeriodInSec = 1;
        }

        int scanningTimeInMilliSeconds = (scanPeriodInSec*1000);

        if(!mIsScanning) {

            mScanHandlerCallback = new Runnable(){
                public void run(){


                    if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if(mBluetoothLeScanner == null){
                            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        }

                        // This timed stop only resets mIsScanning. Unlike stopScanningDevice, it
                        // does not call onScanningStopped.
                        mBluetoothLeScanner.stopScan(mScanCallback);

                        mIsScanning = false;

                        log.debug(TAG + " Ble scanning stopped.");
                    }
                }};

            // The timed stop is posted before the scan starts, and it is posted even when the
            // adapter is off. mHandler must already be set. stopScanningDevice removes this
            // callback, so a manual stop cancels the pending one.
            mHandler.postDelayed(mScanHandlerCallback, scanningTimeInMilliSeconds);


            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if(mBluetoothLeScanner == null){
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<>(),mScanSettings,mScanCallback);

                mIsScanning = true;

                log.debug(TAG + " Ble scanning started.");
            }
        }
    }

    public void startScanningDevice(){

        log.debug(TAG + " startScanningDevice mIsScanning-" + mIsScanning);
        // This guard keeps a second startScan with the same callback from running while a scan is
        // active.
        if(!mIsScanning) {
            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if(mBluetoothLeScanner == null){
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<>(),mScanSettings,mScanCallback);
                mIsScanning = true;

                log.debug(TAG + " Ble scanning started. " + ((mBleApiCallBacks == null) ? "mBleApiCallBacks is null" : ""));

                if (mBleApiCallBacks != null) {
                    mBleApiCallBacks.onScanningStarted();
                }
            }else {
                log.debug(TAG + " startScanningDevice bluetoothAdapter not found or it is not enable" );
            }
        }
    }

    /**
     * This method is used to start the device scanning. This method repeatedly starts and stops the ble scanning.
     */
    private TimerTask timerTask = null;
    private Timer timer = null;
    public void startScanningDevices() {
        if(timer == null) {
            // A TimerTask can be scheduled only once, so stopScanningDevices nulls it and the next
            // call builds a fresh one.
            if(timerTask == null) {
                timerTask = new TimerTask() {
                    public void run() {
                        try {
                            stopScanningDevice();
                            startScanningDevice();
                        }catch (Exception e) {
                            log.error(TAG + " startScanningDevices" + e.getMessage());
                        }
                    }
                };
            }
            timer = new Timer();
            // The first stop-and-restart happens after 2000 ms and then every 6000 ms, so each
            // scan session lasts about six seconds. The task runs on the Timer thread, not on
            // mHandler's thread.
            timer.scheduleAtFixedRate(timerTask, 2000L, 6000L);
        }
    }

    public void stopScanningDevices() {
            // The repeating task is cancelled before the final stop so that no tick can restart
            // scanning afterwards.
            if(timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            try {
                stopScanningDevice();
            }catch (Exception e) {
                log.error(TAG,"stopScanningDevices" + e.getMessage());
            }
    }

    /**
     * This method is used to start the scanning process
     * @param scanPeriodInSec
     * @param serviceUuids
     */
    public void startScanningDevice( int scanPeriodInSec, UUID[] serviceUuids){

        // serviceUuids must be non-null and non-empty because its first entry is logged. The scan
        // itself uses an empty filter list. This overload ignores mIsScanning and posts no timed
        // stop.
        log.debug(TAG + " startScanningDevice-->scanPeriod :" + scanPeriodInSec + ",serviceUuids :" + serviceUuids[0].toString());

        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if(mBluetoothLeScanner == null){
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            mBluetoothLeScanner.startScan(new ArrayList<>(),mScanSettings,mScanCallback);
            mIsScanning = true;
        }
    }

    /**
     * This method is used to stop the scanning process
     */
    public void stopScanningDevice(){

        log.debug(TAG + " stopScanningDevice");

        // Any pending timed stop is dropped so it cannot end a scan started later.
        if(mScanHandlerCallback != null){
            mHandler.removeCallbacks(mScanHandlerCallback);
        }
        // onScanningStopped is reported only when the adapter is on.
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if(mBluetoothLeScanner == null){
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }

            mBluetoothLeScanner.stopScan(mScanCallback);

            mIsScanning = false;

            log.debug(TAG + " Ble scanning stopped.");

            if(mBleApiCallBacks != null){
                mBleApiCallBacks.onScanningStopped();
            }
        }
    }

    /**
     * This method is used to connect the device
     * @param device
     */
    private void connectDevice(BluetoothDevice device) {
        if(device != null) {
            // This flag is set before the posted connect runs and is cleared only by
            // disconnectDevice, so repeated forceConnect calls start at most one connect attempt.
            isConnectDeviceCalled = true;
            log.debug(TAG + " connectDevice-->Connecting to device : " + device.getName());

            // connectGatt runs later on the main looper, so mBluetoothGatt is not yet assigned
            // when this method returns. autoConnect is false, so a direct connection is tried.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(mContext, false,
                            mBluetoothGattCallback);
                }
            });

        }
    }

    /**
     * This method is used to connect with device
     * @param device:BluetoothDevice to which connection to be established.
     */
    public int forceConnect(BluetoothDevice device) {
        int ret;
        addLog(TAG,"forceConnect-->Device name : " + device.getName());
        log.debug(TAG + " forceConnect-->Device name : " + device.getName());

        if(!isDeviceConnected(device)) {
            if (!isConnectDeviceCalled) {
                connectDevice(device);
            }
            // 1 means a connect was requested or is already pending; 3 means the device is already
            // connected over GATT.
            ret = 1;
        } else {
            ret = 3;
        }
        return ret;
    }

    /**
     * This method is used to clear the cache of BluetoothGatt
     * @param gatt
     * @return boolean
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            // refresh is not public API, so it is reached by reflection. A missing method or any
            // invoke failure is logged and yields false.
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                return bool;
            }
        }catch (Exception localException) {
            log.error(TAG  + " refreshDeviceCache-->Error : " , localException);
        }
        return false;
    }

    /**
     * Disconnects the connected device.
     * @return true if the gatt connection was disconnected and closed
     */
    public boolean disconnectDevice() {

        log.debug(TAG + " disconnectDevice BleConstants.mIsDeviceConnected: " + BleConstants.mIsDeviceConnected
                + ((mBluetoothGatt != null) ? "" : ", mBluetoothGatt is null"));

        addLog(TAG, "DisconnectDevice");

        // The flag is cleared first so a later forceConnect can connect again even if the rest of
        // this method throws.
        isConnectDeviceCalled = false;
        try {
            if (BleConstants.mIsDeviceConnected) {
                if (mBluetoothGatt != null) {
                    BluetoothDevice device = mBluetoothGatt.getDevice();
                    // disconnect is called before close; after close, this gatt instance cannot be
                    // used again.
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    log.debug(TAG + " Disconnected with the device : "  + ((device != null) ? device.getName() : null));
                    // Returning here skips clearing the stored connection flags. They are cleared
                    // only when mIsDeviceConnected is false or mBluetoothGatt is null, and only if
                    // nothing throws.
                    return true;
                } else {
                    log.error(TAG + " disconnectDevice: " + "mBluetoothGatt is null");
                    mBluetoothGatt = null;
                }
            } else {
                disconnectDeviceOnly();
            }
            if(connectionSharedPref != null && (connectionSharedPref.getBoolean("ConnectionStatusECG", false)
                    || connectionSharedPref.getBoolean("ConnectionStatusBP", false))){
                // Each flag gets its own editor and is written asynchronously by apply.
                connectionSharedPref.edit().putBoolean("ConnectionStatusECG",false).apply();
                connectionSharedPref.edit().putBoolean("ConnectionStatusBP",false).apply();
            }
        } catch (Exception e) {
            log.error(TAG + "_disconnectDevice", e);
        }
        return false;
    }

    /**
     * This method is used to check if the device is connected or not.
     * @return true if the device is connected over GATT
     */
    public  boolean isDeviceConnected(BluetoothDevice device){
        // This asks the system for the GATT connection state rather than relying on
        // BleConstants.mIsDeviceConnected.
        BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : true");
            addLog(TAG, "isDeviceConnected-->true");
            return true;
        }else {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : false");
            addLog(TAG, "isDeviceConnected-->false");
            return false;
        }
    }

    /**
     * This method is used to check if the scale device is connected or not.
     * @return true if a supported scale device is connected
     */
    private boolean isScaleDeviceConnected(){
        boolean isConnected = false;
        BluetoothDevice device = null;
        try {
            device = (mBluetoothGatt != null) ? mBluetoothGatt.getDevice() : null;
            // Only names listed exactly in supportedScaleDevicesList count. Any exception is
            // logged and reported as not connected.
            if (device != null && device.getName() != null
                    && BleConstants.supportedScaleDevicesList.contains(device.getName())) {
                isConnected = isDeviceConnected(device);
            }
        }catch (Exception e){
            log.error(TAG + " isScaleDeviceConnected => "+e.getMessage() + ", " + e.getCause());
        }
        log.debug(TAG + " isScaleDeviceConnected: "+ isConnected
                + ", mBluetoothGatt DeviceName:"
                + ((device != null) ? device.getName() : "BluetoothDevice is null"));
        return isConnected;
    }

}
