/*
 * Android bound service that links the app to one watch over Bluetooth LE, both as a GATT client
 * and, once InitBluetoothServer has run, as a GATT server the watch can subscribe to. Callers
 * bind, call initialize() to fetch the manager and adapter, then call connect(address). The client
 * callback then announces the connection, discovers services and broadcasts each stage as an
 * Intent action, and incoming notifications go out as hex text in the DATA_RECEIVED extra. Alerts
 * leave through writeANCSCharacteristic, either as a server notification or as a client write,
 * depending on whether the watch has connected to the server. Firmware updates run through
 * otaManager: writes and notifications on two fixed characteristic UUIDs feed it, a polling thread
 * reads its progress, and mHandler turns the results into progress or failure broadcasts.
 */
package com.solviria.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * Holds at most one client handle (mBluetoothGatt) and one server handle (mBluetoothGattServer) at
 * a time; connect and the server descriptor-write path replace the client, and close() clears
 * both.
 */
public class BluetoothLEService_AnalogWatch extends Service {

    // Bluetooth objects

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Client handle for the current watch, assigned on the main looper by connect() or by the
     * server descriptor-write path. Most public methods return early while it is null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Fetched once by initialize(); InitBluetoothServer and close() dereference it, so
     * initialize() must have succeeded before either is called.
     */
    private BluetoothManager mBluetoothManager;

    // Bluetooth Actions

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.WristBand.ACTION_GATT_CONNECTED.LAT"; // Connected to GATT server
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.WristBand.ACTION_GATT_DISCONNECTED.LAT"; // Disconnected GATT service
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.WristBand.ACTION_GATT_SERVICES_DISCOVERED.LAT"; // Discovered GATT services
    /**
     * Sent for successful characteristic reads, with the value as spaced hex text under the
     * DATA_RECEIVED extra.
     */
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.WristBand.ACTION_DATA_AVAILABLE.LAT";
    public final static String ACTION_DATA_EXTRA = "com.example.bluetooth.le.WristBand.EXTRA_DATA.LAT";
    /**
     * onCharacteristicChanged passes this same text as a literal rather than through the constant,
     * so the two strings must be changed together.
     */
    public final static String ACTION_DATA_WATCH = "com.example.bluetooth.le.WristBand.Watch_DATA.LAT";
    public final static String ACTION_BATTERY_AVAILABLE = "com.example.bluetooth.le.WristBand.ACTION_BATTERY_AVAILABLE.LAT";

    public final static String ACTION_MODEL_AVAILABLE = "com.example.bluetooth.le.WristBand.model_data.LAT";

    // Quntic firmware update

    public final static String ACTION_QUNTIC_PROCESS = "com.example.bluetooth.le.Quntic.process";

    /**
     * Replaced by every initQuinticManager call; the client callback forwards OTA write results
     * and OTA notifications to it, so it must exist before that traffic arrives.
     */
    private otaManager updateManager;
    /**
     * Guard for the polling loop in update. It is set true on an OTA failure, on a failed OTA
     * write, or when mHandler sees 100 percent, and only initQuinticManager clears it.
     */
    private boolean mStopUpdate = false;

    /**
     * When true, onServicesDiscovered cancels the OldWatch timer; connect() resets it to false
     * before each client connection.
     */
    private boolean isOldWatch = false;

    /**
     * Message.what code for a progress report to mHandler; the matching bundle key is the string
     * "UPDATE_DATA".
     */
    public static final int UPDATE_DATA = 1;

    /**
     * Message.what code for a failure report to mHandler; the error text travels under the bundle
     * key "ERROR_CODE".
     */
    public static final int ERROR_CODE = 2;

    // Timer
    private Timer OldWatch = null;

    /**
     * True once the watch has connected to this app's GATT server, and reset by connect().
     * writeANCSCharacteristic uses it to choose between notifying through the server and writing
     * through the client.
     */
    private boolean NeedServer = false;
    /**
     * Server-side notification characteristic built by InitBluetoothServer;
     * writeANCSCharacteristic sets its value just before notifying the watch.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothGattCharacteristic mDataCharacteristic;
    /**
     * Opened by InitBluetoothServer and closed both when the client disconnects and in close().
     */
    private BluetoothGattServer mBluetoothGattServer;
    private BluetoothGattService mServerService;
    /**
     * Set when service discovery completes and cleared by connect(); writeANCSCharacteristic sends
     * nothing and returns false until it is true.
     */
    private boolean DeviceConnected;
    /**
     * Remote device from the last connect(). The server callbacks respond to, notify and cancel
     * this device, not the device argument they receive.
     */
    private BluetoothDevice TargetDevice;

    /**
     * Server-side callbacks: they track whether the watch has joined the server and, once the
     * watch writes a descriptor, reopen the client link to it.
     */
    private final BluetoothGattServerCallback mServerGattCallback = new BluetoothGattServerCallback() {

        @Override
        public void onConnectionStateChange(BluetoothDevice device,
                int status, int newState) {
            // A server connection switches alert delivery to server notifications.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d("DebugMessage", "Server Connected");
                NeedServer = true;
            } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("DebugMessage", "Server DisConnected");
                // On a server disconnect the target's server link is dropped and the adapter
                // reference is fetched again.
                mBluetoothGattServer.cancelConnection(TargetDevice);
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device,
        		int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device,
        		int requestId, BluetoothGattCharacteristic characteristic,
        		boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device,
        		int requestId, int offset, BluetoothGattDescriptor descriptor) {
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded,
                int offset, byte[] value) {
            
            // Each descriptor write from the watch is acknowledged by echoing its offset and value
            // back with GATT_SUCCESS, whether or not a response was requested.
            Log.d("DebugMessage", "Send Server Scanning Response: " + mBluetoothGattServer.sendResponse(TargetDevice, requestId, BluetoothGatt.GATT_SUCCESS, offset, value));
            
            // After 2750 ms on the main looper, a new client connection is opened with autoConnect
            // true and it replaces mBluetoothGatt, so the client link is re-established after the
            // watch writes to the server.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = TargetDevice.connectGatt(BluetoothLEService_AnalogWatch.this, true,
                        mGattCallback);
                }
            }, 2750);
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite,
                    responseNeeded, offset, value);
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        }
    };

    /**
     * Client-side callbacks: they drive the sequence connected, then discovery, then services
     * discovered, and they route OTA traffic to updateManager.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                final int newState) {
            // On connect the broadcast goes out first, then the binder callback thread blocks for
            // one second before discovery starts on the stored handle, not on the gatt argument.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                try{
                    Thread.sleep(1000);
                }catch (Exception e){
                }
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("DebugMessage", "Disconnected");
                // Cancellation sits in a try so that a null or already cancelled timer still ends
                // with OldWatch set to null.
                try {
                    OldWatch.cancel();
                    OldWatch.purge();
                    OldWatch = null;
                }
                catch(Exception e) {
                    OldWatch = null;
                }

                // The server link is torn down whenever the client disconnects; failures are
                // ignored so that ACTION_GATT_DISCONNECTED is still broadcast.
                try {
                    mBluetoothGattServer.cancelConnection(TargetDevice);
                    mBluetoothGattServer.close();
                }
                catch(Exception e) {
                }
                
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Marks the watch as ready for alerts before the broadcast, so listeners reacting to
            // ACTION_GATT_SERVICES_DISCOVERED can call writeANCSCharacteristic.
            DeviceConnected = true;
            if(isOldWatch) {
                OldWatch.cancel();
                OldWatch.purge();
                OldWatch = null;
            }
            Log.d("DebugMessage", "Service Discover");
            try {
                // Blocks the callback thread for one second before announcing the services,
                // regardless of status.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads produce no broadcast at all, so callers see no result for them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Only writes to this OTA characteristic are handled. Success reports completion to
            // otaManager. Failure sends an error through mHandler, broadcasts a disconnect and
            // ends the polling loop.
            if (characteristic.getUuid().toString().equals("013784cf-f7e3-55b4-6c4c-9fd140100a16")) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    updateManager.notifyWriteDataCompleted();
                } else {
                    String errorMessage = "Gatt write fail," + "errCode:" + String.valueOf(status);
                    SendUpdateMsg(ERROR_CODE, "ERROR_CODE", errorMessage);
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                    mStopUpdate = true;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {

            // Notifications on this characteristic are OTA replies passed raw to otaManager; any
            // other characteristic is broadcast as hex text.
            if (characteristic.getUuid().toString().equals("003784cf-f7e3-55b4-6c4c-9fd140100a16")) {
                /// notify the update process that the response of last command or data packet has come
                byte[] response_from_server = characteristic.getValue();
                updateManager.otaGetResult(response_from_server);
            } else {
                DecodeDataFromWatch("com.example.bluetooth.le.WristBand.Watch_DATA.LAT", characteristic);
            }
            super.onCharacteristicChanged(gatt, characteristic);
        }
    };

    /**
     * Invokes BluetoothGatt's non-public refresh() through reflection and returns its result, or
     * false if the method is absent or the call throws.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
            }
        }
        catch (Exception localException) {
        }
        return false;
    }

    /**
     * Repeats discovery on the current client after blocking the caller for one second;
     * mBluetoothGatt must be non-null.
     */
    public void servicediscover (){
        try{
            Thread.sleep(1000);
        }catch (Exception e){
        }

        mBluetoothGatt.discoverServices();
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Each byte is written as two uppercase hex digits plus a space, so the bytes 0x0A and 0xFF
     * become "0A FF " with a trailing space. A null or empty value sends no broadcast.
     */
    private void broadcastUpdate(final String action,
            final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            intent.putExtra("DATA_RECEIVED", stringBuilder.toString());
            sendBroadcast(intent);
        }
    }

    /**
     * Same hex formatting as broadcastUpdate, but under the action the caller passes; a
     * notification with an empty value is dropped.
     */
    private void DecodeDataFromWatch(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            intent.putExtra("DATA_RECEIVED", stringBuilder.toString());
            sendBroadcast(intent);
        }
    }

    // initialize the service

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance itself, so bound clients call its public methods directly
         * in the same process.
         */
        public BluetoothLEService_AnalogWatch getService() {
            return BluetoothLEService_AnalogWatch.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalBinder instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes both client and server, so after a new bind the caller has to connect
        // again.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Returns false only when the system gives no BluetoothManager or adapter. Any exception
     * thrown inside is swallowed and still yields true.
     */
    public boolean initialize() {
        try {
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    return false;
                }
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            if (mBluetoothAdapter == null) {
                return false;
            }

            IntentFilter mStatusFilter = new IntentFilter();
            // Discover new device
            mStatusFilter.addAction(BluetoothDevice.ACTION_FOUND);
            mStatusFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mStatusFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            mStatusFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Returns true as soon as the attempt is scheduled; connectGatt runs on the main looper one
     * second later with autoConnect false. Success is signalled only by ACTION_GATT_CONNECTED, and
     * false comes only from a missing adapter or a null address.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        
        // Saves the device for the server callbacks, which address TargetDevice rather than the
        // device they are handed.
        final BluetoothDevice device = TargetDevice = mBluetoothAdapter.getRemoteDevice(address);

        // Resets both flags so alerts stay blocked and go through the client until discovery, and
        // any server link, happen again.
        NeedServer = false;

        DeviceConnected = false;

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isOldWatch = false;
                mBluetoothGatt = device.connectGatt(BluetoothLEService_AnalogWatch.this, false,
                mGattCallback);
            }
        }, 1000);
        return true;
    }

    // Bluetooth Server

    public void InitBluetoothServer() {
        // mBluetoothManager must already be set. The service has a write-only control point and
        // two notify characteristics, and only the notification source carries a client
        // configuration descriptor; a watch writing that descriptor triggers
        // onDescriptorWriteRequest.
        mBluetoothGattServer = mBluetoothManager.openGattServer(this, mServerGattCallback);
        mServerService = new BluetoothGattService(UUID.fromString(SampleGattAttributes.ANCS_NOTIFICATION_SERVIVE), BluetoothGattService.SERVICE_TYPE_PRIMARY);

        BluetoothGattCharacteristic mCharControl = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.ANCS_CONTROL_POINT),BluetoothGattCharacteristic.PROPERTY_WRITE,BluetoothGattCharacteristic.PERMISSION_WRITE);
        mServerService.addCharacteristic(mCharControl);

        BluetoothGattCharacteristic mCharNotification = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.ANCS_NOTIFICATION_SOURCE),BluetoothGattCharacteristic.PROPERTY_NOTIFY,BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor mNotificationDescript = new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),BluetoothGattCharacteristic.PERMISSION_WRITE);
        mCharNotification.addDescriptor(mNotificationDescript);
        mServerService.addCharacteristic(mCharNotification);
        mNotifyCharacteristic = mCharNotification;

        BluetoothGattCharacteristic mCharData = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.ANCS_DATA_SOURCE),BluetoothGattCharacteristic.PROPERTY_NOTIFY,BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor mDataDescript = new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),BluetoothGattCharacteristic.PERMISSION_WRITE);
        mServerService.addCharacteristic(mCharData);
        mDataCharacteristic = mCharData;

        // Registration completes asynchronously, and its status comes to onServiceAdded.
        mBluetoothGattServer.addService(mServerService);

    }


    // character 
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The value arrives later in onCharacteristicRead and is broadcast as
        // ACTION_DATA_AVAILABLE.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Turns on local notification delivery, then writes the client configuration descriptor to the
     * watch. The characteristic must carry that descriptor for getDescriptor to find it.
     */
    public void setCharacteristicNotification(
        			BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Does nothing with no client or a null characteristic; the write outcome comes to
     * onCharacteristicWrite.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] content) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }

        if (characteristic == null) {
            return;
        }

        characteristic.setValue(content);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Each argument is cut to its low byte, so 300 is sent as 44 (300 - 256). The server form is
     * eight bytes, the four ids followed by zeros; the client form is nine bytes, 0xA0 followed by
     * the same eight. Returns true once sent, and false when not yet discovered or when anything
     * throws, such as the notification service being absent from the watch.
     */
    public boolean writeANCSCharacteristic(int ActionID, int EventID, int EventFlag, int CategoryID) {
	    try {

            if (DeviceConnected) {

                byte[] bsANCS = new byte[8];
                bsANCS[0] = (byte) ActionID;
                bsANCS[1] = (byte) EventID;
                bsANCS[2] = (byte) EventFlag;
                bsANCS[3] = (byte) CategoryID;
                bsANCS[4] = (byte) 0;
                bsANCS[5] = (byte) 0;

                bsANCS[6] = (byte) 0;
                bsANCS[7] = (byte) 00;

                byte[] bsAlert = new byte[9];
                bsAlert[0] = (byte) 0xA0;
                bsAlert[1] = (byte) ActionID;
                bsAlert[2] = (byte) EventID;
                bsAlert[3] = (byte) EventFlag;
                bsAlert[4] = (byte) CategoryID;
                bsAlert[5] = (byte) 0;
                bsAlert[6] = (byte) 0;

                bsAlert[7] = (byte) 0;
                bsAlert[8] = (byte) 0;

                BluetoothGattCharacteristic mCharacteristic = mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.ANALOG_WATCH_NOTIFICATION_SERVICE))
                        .getCharacteristic(
                                UUID.fromString(SampleGattAttributes.ANALOG_WATCH_NOTIFICATION_WRITE));

                // Server notification when the watch has joined the server, otherwise a write on
                // the watch's own notification characteristic.
                if (NeedServer) {
                    Log.d("DebugMessage", "Server ANCS");
                    mNotifyCharacteristic.setValue(bsANCS);
                    // The final false asks for a notification rather than an indication, so no
                    // confirmation is awaited.
                    mBluetoothGattServer.notifyCharacteristicChanged(TargetDevice, mNotifyCharacteristic, false);
                } else {
                    Log.d("DebugMessage", "Non Server ANCS");
                    mCharacteristic.setValue(bsAlert);
                    mBluetoothGatt.writeCharacteristic(mCharacteristic);
                }
                return true;
            }
        }catch (Exception e){
        }
        return false;
	}

    // Service Control

    public void disconnect() {
        // Only starts the disconnect; the client callback then closes the server and broadcasts
        // ACTION_GATT_DISCONNECTED.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Client and server are closed in that order, then both handles are cleared. Returns early
     * when there is neither a client nor a server handle. mBluetoothManager must already be set
     * by initialize().
     */
    public void close() {
        if (mBluetoothGatt == null && mBluetoothGattServer == null) {
            return;
        }
        // Each handle sits in its own try so a null or failing client does not stop the server
        // from being closed.
        try{
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }catch (Exception e){
        }

        try{
            mBluetoothGattServer.cancelConnection(TargetDevice);
            mBluetoothGattServer.close();
        }catch (Exception e){
        }

        mBluetoothGatt = null;
        mBluetoothGattServer = null;
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    @Override
    public void onDestroy() {
        // Closes both links before the service goes away, as onUnbind does.
        close();

        super.onDestroy();
    }

    // Show Services

    public List<BluetoothGattService> getSupportGattServices() {
        // Returns null before any connection; the list is complete only after
        // ACTION_GATT_SERVICES_DISCOVERED.
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**********************Quntic BLE OTA Update******************************/

    private class updateInstance extends BluetoothLeInterface {
        /**
         * Delegates unchanged, so the OTA library binds to whatever client handle is passed,
         * including the current mBluetoothGatt.
         */
        @Override
        public boolean bleInterfaceInit(BluetoothGatt gatt) {
            return super.bleInterfaceInit(gatt);
        }
    }

    /**
     * fwTag is the firmware file path handed to otaStart, using the current mBluetoothGatt. The
     * polling thread starts whether or not otaStart succeeds. It runs only while mStopUpdate is
     * false, and this method clears the flag before starting it.
     */
    public void initQuinticManager(String fwTag) {
        updateManager = new otaManager();
        updateInstance quinticUpdate = new updateInstance();
        quinticUpdate.bleInterfaceInit(mBluetoothGatt);
        File FWReleaseImage = new File(fwTag);

        if (updateManager.otaStart(fwTag, quinticUpdate) == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            Log.d("DebugMessage", generateDisplayMsg("Updating...", 0, 0));
        } else {
            Log.d("DebugMessage","onListItemClick:Faild to otaStart");
        }

        mStopUpdate = false;
        new Thread(update).start();

    }

    /**
     * Builds the three-line progress text, for example "Updating...\n0 s\n0 Bps" for elapsed 0 and
     * rate 0.
     */
    private static String generateDisplayMsg(String action, int elapsed, int byteRate) {
        String temp = action + "\n";
        temp += String.valueOf(elapsed);
        temp += " s\n";
        temp += String.valueOf(byteRate);
        temp += " Bps";

        return new String(temp);
    }

    /**
     * Runs on its own thread and polls otaManager every 100 ms. A successful poll posts the
     * eight-slot array to mHandler, whose slots 0 to 2 it reads as percent, byte rate and elapsed
     * time. Any other result stops the OTA, ends the loop and posts the error text.
     */
    Runnable update = new Runnable() {
        @Override
        public void run() {
            bleGlobalVariables.otaResult ret;
            int[] process = new int[8];

            while(!mStopUpdate) {
                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                e.printStackTrace();
                }

                // An interrupted thread skips the poll for that pass.
                if(Thread.currentThread().isInterrupted())
                    continue;

                ret = updateManager.otaGetProcess(process);

                if (ret == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                    SendUpdateMsg(UPDATE_DATA, "UPDATE_DATA", process);
                } else {
                    updateManager.otaStop();
                    mStopUpdate = true;
                    SendUpdateMsg(ERROR_CODE, "ERROR_CODE", otaError2String(ret));
                }
            }
        }
    };

    /**
     * Built without an explicit Looper, so it handles messages on the thread that created the
     * service. Progress and errors from the polling thread and the GATT callbacks are handled
     * there.
     */
    private Handler mHandler = new Handler() {
        int percent = 0;
        int byteRate = 0;
        int elapsedTime = 0;

        @Override
        public void handleMessage(Message msg) {
            int[] process = new int[8];
            if (Thread.currentThread().isInterrupted())
                return;

            switch (msg.what) {
                case UPDATE_DATA:
                    process = msg.getData().getIntArray("UPDATE_DATA");
                    percent = process[0];
                    byteRate = process[1];
                    elapsedTime = process[2];
                    broadcastUpdate_UpdateProcess(percent);
                    // Reaching 100 percent ends the polling loop; a later poll is not needed to
                    // stop it.
                    if(percent == 100) {
                        mStopUpdate = true;
                        Log.d("DebugMessage", "Update Finish");
                    }
                    break;
                case ERROR_CODE:
                    String errorMessage = msg.getData().getString("ERROR_CODE");
                    errorMessage = "Update Fail: " + errorMessage;
                    Log.d("DebugMessage", errorMessage);
                    // A failed update is reported to listeners as a disconnect.
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Puts the progress array in the message bundle under the given key and queues it for
     * mHandler.
     */
    private void SendUpdateMsg(int what, String extra, int[] process) {
        Message msg = new Message();
        msg.what = what;
        msg.getData().putIntArray(extra, process);
        if(mHandler != null)
            mHandler.sendMessage(msg);
    }

    /**
     * Puts the error text in the message bundle under the given key and queues it for mHandler.
     */
    private void SendUpdateMsg(int what, String extra, String errorMessage) {
        Message msg = new Message();
        msg.what = what;
        msg.getData().putString(extra, errorMessage);

        if(mHandler != null)
            mHandler.sendMessage(msg);
    }

    /**
     * Sends the percent from slot 0 of the OTA progress array as an int in the UPDATED_PROCESS
     * extra.
     */
    private void broadcastUpdate_UpdateProcess(int progress) {
        final String action = ACTION_QUNTIC_PROCESS;
        final Intent intent = new Intent(action);
        intent.putExtra("UPDATED_PROCESS", progress);
        sendBroadcast(intent);
    }

    /**
     * Turns an OTA result into readable text; any value not listed here becomes "Unknown error".
     */
    private static String otaError2String(bleGlobalVariables.otaResult ret) {
        String errStr;
        switch (ret) {
            case OTA_RESULT_SUCCESS:
                errStr = "SUCCESS";
                break;
            case OTA_RESULT_DEVICE_NOT_SUPPORT_OTA:
                errStr = "The OTA function is disabled by the server";
                break;
            case OTA_RESULT_FW_SIZE_ERROR:
                errStr = "Transmission is failed,firmware file size error";
                break;
            case OTA_RESULT_FW_VERIFY_ERROR:
                errStr = "Transmission is failed,verify failed";
                break;
            case OTA_RESULT_OPEN_FIRMWAREFILE_ERROR:
                errStr = "Open firmware file failed";
                break;
            case OTA_RESULT_PKT_LEN_ERROR:
                errStr = "Transmission is failed,packet length error";
                break;
            case OTA_RESULT_PKT_CHECKSUM_ERROR:
                errStr = "Transmission is failed,firmware checksum error";
                break;
            case OTA_RESULT_RECEIVED_INVALID_PACKET:
                errStr = "Transmission is failed,received invalid packet";
                break;
            case OTA_RESULT_META_RESPONSE_TIMEOUT:
                errStr = "Wait meta packet response timeout";
                break;
            case OTA_RESULT_DATA_RESPONSE_TIMEOUT:
                errStr = "Wait data packet response timeout";
                break;
            case OTA_RESULT_SEND_META_ERROR:
                errStr = "Send meta data error";
                break;
            default:
                errStr = "Unknown error";
                break;
        }

        return errStr;
    }
}
