/*
 * An activity screen for the AS99 watch built on BaseCamera. It mirrors AS97Camera but uses the
 * AS99 layout label, preferences file and photo broadcast action in the same call order.
 */
package com.dalnenor.bleapi;

import android.os.Bundle;

import com.solviria.camera.BaseCamera;

public class AS99Camera extends BaseCamera {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        TAG = AS99Camera.class.getSimpleName();
        wakeDevice();
        setContentView(R.layout.activity_camera);
        Prefs = getSharedPreferences("AS99_Watch_Setting_Profile", MODE_PRIVATE);
        setBroadcastReceiver("com.dalnenor.bleapi.AS99Service.as99_action_take_photo");
        loadUI("AS99");
        setCameraTimeOut("onCreate");
    }
}
