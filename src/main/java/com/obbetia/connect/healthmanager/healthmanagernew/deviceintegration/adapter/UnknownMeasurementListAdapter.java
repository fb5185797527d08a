/*
 * Feeds a RecyclerView from a list of ScaleMeasurement objects held by reference, one
 * row_two_line_item per entry, whose two text views ViewHolder looks up once. The adapter formats
 * nothing: it sets the strings returned by getFormatedWeight and getMeasurementDate exactly as
 * they come. Taps go to OnRecyclerItemClick with the holder's position and the bound measurement.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.ScaleMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import java.util.ArrayList;

/**
 * The scale's measurements that belong to no user, one row each with their date and weight as
 * the screen formatted them. A tap hands the row to the screen, which offers to assign or delete
 * it.
 */
public class UnknownMeasurementListAdapter extends RecyclerView.Adapter<UnknownMeasurementListAdapter.ViewHolder> {

    public interface OnRecyclerItemClick {
        void onRecyclerItemClick(int position, ScaleMeasurement scaleMeasurement);
    }

    private final HMBaseViewBindingActivity activity;
    private final OnRecyclerItemClick onRecyclerItemClick;
    /**
     * Owned by the caller. Entries added or removed there appear only after the caller notifies
     * this adapter.
     */
    private final ArrayList<ScaleMeasurement> measurements;

    public UnknownMeasurementListAdapter(HMBaseViewBindingActivity activity, OnRecyclerItemClick onRecyclerItemClick,
                                         ArrayList<ScaleMeasurement> measurements) {
        this.activity = activity;
        this.onRecyclerItemClick = onRecyclerItemClick;
        this.measurements = measurements;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_two_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ScaleMeasurement measurement = measurements.get(position);
        holder.tvTitle.setText(measurement.getFormatedWeight());
        holder.tvDetail.setText(measurement.getMeasurementDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time, so after a removal and a notify it is the
                // entry's current index. The measurement is the one captured at bind time.
                onRecyclerItemClick.onRecyclerItemClick(holder.getAdapterPosition(), measurement);
            }
        });
    }

    @Override
    public int getItemCount() {
        return measurements.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvDetail;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTwoLineItemTitle);
            tvDetail = itemView.findViewById(R.id.tvTwoLineItemDetail);
        }
    }
}
