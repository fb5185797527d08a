/*
 * Feeds a RecyclerView from a list of ExistingUser objects held by reference. onCreateViewHolder
 * inflates row_two_line_item, and ViewHolder looks up its two text views once; onBindViewHolder
 * writes the user's texts and a click listener into them. The listener reports the holder's
 * position at tap time, together with the user captured at bind time, to OnRecyclerItemClick.
 * getItem gives the owner the same lookup by position.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.ExistingUser;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The users already stored on a scale, one row each: their initials, and their date of birth and
 * height. A tap hands the row's position (the order of the scale's user list) and user on.
 */
public class ExistUserDataListAdapter extends RecyclerView.Adapter<ExistUserDataListAdapter.ViewHolder> {

    public interface OnRecyclerItemClick {
        void onRecyclerItemClick(int position, ExistingUser user);
    }

    private final HMBaseViewBindingActivity activity;
    private final OnRecyclerItemClick onRecyclerItemClick;
    private final ArrayList<ExistingUser> users;
    private final String scaleName;

    public ExistUserDataListAdapter(HMBaseViewBindingActivity activity, OnRecyclerItemClick onRecyclerItemClick,
                                    ArrayList<ExistingUser> users, String scaleName) {
        this.activity = activity;
        this.onRecyclerItemClick = onRecyclerItemClick;
        this.users = users;
        this.scaleName = scaleName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_two_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ExistingUser user = users.get(position);
        holder.tvTitle.setText(user.initials);
        // A new SimpleDateFormat is built on every bind, with Constants.DATE_FORMAT and the
        // default locale. Without a date of birth, the detail starts with the separator.
        String born = user.dateOfBirth == null ? "" : new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(user.dateOfBirth);
        // With height 175 and scaleName "S", the detail reads the date, ", 175 ", the centimetre
        // label and then ", S". A null scaleName drops the last part.
        holder.tvDetail.setText(born + ", " + user.height + " " + activity.getString(R.string.UserInfo_lbl_CentimeterUnit)
                + (scaleName == null ? "" : ", " + scaleName));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the row is tapped, not when it is bound, so it
                // follows later inserts or moves. RecyclerView returns NO_POSITION (-1) while the
                // row's position is not known, for example after its removal.
                onRecyclerItemClick.onRecyclerItemClick(holder.getAdapterPosition(), user);
            }
        });
    }

    public ExistingUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public int getItemCount() {
        return users.size();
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
