/*
 * Backs a list view of DeviceCategoryInstrument entries held by reference from the constructor:
 * getView reuses or inflates a row_device_list_item, and bindInstrument fills it. Each view's
 * state is set both ways on every bind, because a recycled row still shows what its previous
 * device put there.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import java.util.ArrayList;

/**
 * The devices of one category to pick from: the device's picture, its name and, where the
 * category gives one, the note on the users it supports.
 */
public class DeviceSelectionListAdapter extends BaseAdapter {

    private final ArrayList<DeviceCategoryInstrument> instruments;
    private final LayoutInflater inflater;

    public DeviceSelectionListAdapter(ArrayList<DeviceCategoryInstrument> instruments, HMBaseViewBindingActivity activity) {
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
        bindInstrument(convertView, instruments.get(position));
        return convertView;
    }

    /** Fills a row_device_list_item row with the device's picture, name and user note. */
    private static void bindInstrument(View row, DeviceCategoryInstrument instrument) {
        ImageView ivImage = row.findViewById(R.id.ivDeviceListItemImage);
        TextView tvName = row.findViewById(R.id.tvDeviceListItemName);
        TextView tvInfo = row.findViewById(R.id.tvDeviceListItemInfo);
        // Resource id 0 never names a resource, so it marks a device without a picture. The image
        // is then removed from the layout (GONE) rather than left blank, and made visible again on
        // rows that have one.
        if (instrument.getDeviceInstrumentImgResId() != 0) {
            ivImage.setImageResource(instrument.getDeviceInstrumentImgResId());
            ivImage.setVisibility(View.VISIBLE);
        } else {
            ivImage.setVisibility(View.GONE);
        }
        // A missing device yields an empty name instead of a NullPointerException, and this also
        // clears any name left by a recycled row.
        tvName.setText(instrument.getDevice() != null ? instrument.getDevice().getDeviceName() : "");
        String note = instrument.getLblUsersSelectionValidation();
        tvInfo.setText(note);
        // A null or empty note hides the info line so it takes no space. The text is still set
        // first, so a hidden view holds no stale note.
        tvInfo.setVisibility(note == null || note.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
