/*
 * Concrete camera activity: it wakes the device before inflating the layout, then loads Prefs
 * before registering for the take-photo action, loading the UI and starting the three-minute
 * timeout.
 */
package com.solviria.camera;

import android.os.Bundle;

import com.solviria.sdk.R;

public class CameraDemo extends BaseCamera {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        TAG = "CameraDemo";
        wakeDevice();
        setContentView(R.layout.activity_camera);
        Prefs = getSharedPreferences("Watch_Setting_Profile", MODE_PRIVATE);
        setBroadcastReceiver("com.lat.analog.take.photo");
        loadUI("AW85");
        setCameraTimeOut("onCreate");
    }
}
