package com.obbetia.connect.healthmanager.healthmanagernew.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DeviceSelectionListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import java.util.ArrayList;

/**
 * The user's paired devices in the device settings, shown like the rows of device selection. The
 * list is the fragment's own instance, refilled in place before notifyDataSetChanged.
 */
public class SelectedDeviceListAdapter extends BaseAdapter {

    private final ArrayList<DeviceCategoryInstrument> instruments;
    private final LayoutInflater inflater;

    public SelectedDeviceListAdapter(ArrayList<DeviceCategoryInstrument> instruments, HMBaseViewBindingActivity activity) {
        this.instruments = instruments;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return instruments.size();
    }

    @Override
    public Object getItem(int position) {
        return instruments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_device_list_item, parent, false);
        }
        DeviceSelectionListAdapter.bindInstrument(convertView, instruments.get(position));
        return convertView;
    }
}
