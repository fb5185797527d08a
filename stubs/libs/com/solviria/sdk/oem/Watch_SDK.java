/*
 * Stand-in for the AW85 analog watch's SDK service (a device's vendor SDK, not in the sources and
 * not served): a plain Service with the members the screens use, so that they run. It has no
 * watch protocol: asked for the connection, it reports the watch as not connected.
 */
package com.solviria.sdk.oem;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solviria.ble.BluetoothLEService_AnalogWatch;

public class Watch_SDK extends Service {

    public static boolean AnalogWatchConnected = false;
    public static BluetoothLEService_AnalogWatch mBluetoothLeService;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (intent.getBooleanExtra("Analog_Watch_Connection_Status", false)
                || intent.getBooleanExtra("Analog_Watch_Scanning", false))) {
            Intent status = new Intent("com.lat.analog.connection.status");
            status.putExtra("Connection_Status", AnalogWatchConnected);
            sendBroadcast(status);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
