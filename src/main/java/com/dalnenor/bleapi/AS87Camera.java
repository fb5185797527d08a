package com.dalnenor.bleapi;

import android.os.Bundle;

import com.solviria.camera.BaseCamera;

/**
 * Sets TAG and currentActivity before any BaseCamera helper below runs.
 */
public class AS87Camera extends BaseCamera {
    /**
     * Wakes the device, loads the camera UI and registers the receiver
     * for take-photo requests from the watch.
     *
     * @param savedInstanceState Saved Instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        TAG = "AS87Camera";
        wakeDevice();
        setContentView(R.layout.activity_camera);

        // Renaming this preferences file makes the camera read an empty file instead of the stored
        // watch settings.
        Prefs = getSharedPreferences("AS87_Watch_Setting_Profile", MODE_PRIVATE);

        /**
         * Set broadcast receiver for take-photo requests from the watch
         */
        setBroadcastReceiver("com.dalnenor.bleapi.AS87Service.as87_action_take_photo");
        loadUI("AS87");

        setCameraTimeOut("onCreate");
    }
}
