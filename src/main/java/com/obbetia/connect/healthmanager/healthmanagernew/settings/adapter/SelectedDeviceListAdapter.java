/*
 * Adds only a constructor to DeviceSelectionListAdapter, so paired devices reuse its row binding
 * and list handling with nothing overridden.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings.adapter;

import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DeviceSelectionListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import java.util.ArrayList;

/**
 * The user's paired devices in the device settings, shown like the rows of device selection. The
 * list is the fragment's own instance, refilled in place before notifyDataSetChanged.
 */
public class SelectedDeviceListAdapter extends DeviceSelectionListAdapter {

    /**
     * Passes the list and the activity to the parent unchanged, so the parent adapter works
     * directly on the caller's list.
     */
    public SelectedDeviceListAdapter(ArrayList<DeviceCategoryInstrument> instruments, HMBaseViewBindingActivity activity) {
        super(instruments, activity);
    }
}
