/*
 * An activity screen for the AS97 watch built on BaseCamera. onCreate fills the base class's
 * shared fields, then loads the layout, AS97 preferences, a photo-action receiver and UI before
 * starting the camera timeout.
 */
package com.dalnenor.bleapi;

import android.os.Bundle;

import com.solviria.camera.BaseCamera;

public class AS97Camera extends BaseCamera {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        TAG = AS97Camera.class.getSimpleName();
        wakeDevice();
        setContentView(R.layout.activity_camera);
        Prefs = getSharedPreferences("AS97_Watch_Setting_Profile", MODE_PRIVATE);
        setBroadcastReceiver("com.dalnenor.bleapi.AS97Service.as97_action_take_photo");
        loadUI("AS97");
        setCameraTimeOut("onCreate");
    }
}
