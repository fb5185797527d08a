/*
 * Backs a list view of AddDeviceCategoryName entries: getCount and getItem read straight from the
 * list given to the constructor, and getView binds one row_device_list_item per position, reusing
 * the recycled row when there is one. The list is held by reference, not copied, so the owner
 * changes it and then notifies the adapter.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import java.util.ArrayList;

/**
 * Device categories of the add-device screen, one row each. The list is the fragment's own
 * instance, refilled in place; a category without devices is shown faded, as a tap on it does
 * nothing.
 */
public class DeviceCategoryListAdapter extends BaseAdapter {

    private final ArrayList<AddDeviceCategoryName> categories;
    private final LayoutInflater inflater;

    public DeviceCategoryListAdapter(ArrayList<AddDeviceCategoryName> categories, HMBaseViewBindingActivity activity) {
        this.categories = categories;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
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
        AddDeviceCategoryName category = categories.get(position);
        TextView tvName = convertView.findViewById(R.id.tvDeviceListItemName);
        tvName.setText(category.getNameDeviceCategory());
        // A null instrument list counts as empty. Rows are recycled, so alpha is set on every
        // bind; otherwise a faded row could carry 0.4 over to a category that has devices.
        boolean hasDevices = category.getDeviceInstruments() != null && category.getDeviceInstruments().size() > 0;
        convertView.setAlpha(hasDevices ? 1f : 0.4f);
        return convertView;
    }
}
