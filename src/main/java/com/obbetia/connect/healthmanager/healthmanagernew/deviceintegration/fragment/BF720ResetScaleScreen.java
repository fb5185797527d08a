/*
 * After a BF720 scale reset, disconnects from the scale and shows a screen with a Done button that
 * returns to the device-selection screen. The BLE helper is created lazily in initVariables and
 * disconnectDevice is called right away. The activity reference comes either from getInstance or
 * from onAttach.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BF720ResetScaleScreen extends HMBaseViewBindingFragment {

    private HMBaseViewBindingActivity activity;
    private HMButton btnDone;

    /**
     * Logs to the shared "scale_log" logger rather than one named after this class.
     */
    private Logger log = LoggerFactory.getLogger("scale_log");
    private BleApiForNewScale bleApiForNewScale;

    public static BF720ResetScaleScreen getInstance(HMBaseViewBindingActivity activity){
        BF720ResetScaleScreen bf720ResetScaleScreen = new BF720ResetScaleScreen();
        bf720ResetScaleScreen.activity = activity;
        return bf720ResetScaleScreen;
    }

    public BF720ResetScaleScreen(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills in the activity when the fragment is created through the no-argument constructor
        // instead of getInstance, and replaces any earlier reference with the current host.
        if (context instanceof HMBaseViewBindingActivity) {
            activity = (HMBaseViewBindingActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_bf720_reset_scale_screen, container, false);
    }

    @Override
    public void initViews(View view) {

        btnDone = view.findViewById(R.id.btnDone);
    }

    @Override
    public void initVariables() {

        // Reuses an existing helper if initVariables runs again on the same instance; the
        // disconnect below is still issued on every call.
        if(bleApiForNewScale == null){
            bleApiForNewScale = new BleApiForNewScale(activity, this);
        }
        log.debug("BF720 Workflow Change: Disconnect device  BF720");
        bleApiForNewScale.disconnectDevice();
    }

    @Override
    public void postInitViews() {

        activity.setToolbarTitle("BF720");
        activity.ToolbarBottomMenuControl(activity, "BF800InstructionScreenFragment", "BF720",
                false,false,false, true, false,
                false,false, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    @Override
    public void loadData() {

    }

    @Override
    public void addListeners() {

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes fragments from the stack back to DeviceSelectionFragment, handing it an
                // empty bundle.
                removeFrgTillFrgName(DeviceSelectionFragment.TAG, new Bundle());
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Reports that this fragment does not consume the back press.
        return false;
    }
}
