/*
 * Feeds a list of Medication records to a RecyclerView, filling each row with name, reason for
 * taking and an optional note. Tapping the row passes the position and record to the owning
 * MedicationListFragment through MedicationListItemClick. Tapping the edit/delete icon opens a
 * dialog whose two choices call onRecyclerItemClickForUpdate, with true for edit and false for
 * remove, before the activity dismisses it. The adapter keeps the caller's list itself, not a
 * copy, so changes to it appear only once the adapter is told to rebind.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.List;

/**
 * This is a adapter class to bind the data of medication with the list
 * data.
 */
class DataListAdapterMedication extends RecyclerView.Adapter<DataListAdapterMedication.ViewHolder> {

    private final List<Medication> medicationMeasurementsList;
    private final DashboardActivity activity;
    private static final String TAG = "DataListAdapterMedication";
    private final MedicationListFragment medicationListFragment;
    private Bundle bndArgs = new Bundle();
    /**
     * Scratch values shared by all rows and overwritten during each bind rather than kept per
     * holder.
     */
    private String medicationName, reasonForTaking, temp, note;

    public DataListAdapterMedication(DashboardActivity activity, MedicationListFragment medicationListFragment, List<Medication> medicationMeasurementsList) {
        this.activity = activity;
        this.medicationListFragment = medicationListFragment;
        this.medicationMeasurementsList = medicationMeasurementsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies layout params.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.frg_medication_custome_listview, parent, false));
    }

    @Override
    public int getItemCount() {
        return medicationMeasurementsList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The record fetched here is captured, with the bind-time position, by both click
        // listeners below.
        Medication medication = medicationMeasurementsList.get(position);
        medicationName = medication.getMedicationName();
        reasonForTaking = medication.getReasonForTaking();
        // A missing note, or one that is empty after concatenation with "", hides the
        // comment row and its divider view; any other text shows both.
        if (medication.getNote() == null || TextUtils.isEmpty(temp = medication.getNote() + "")) {
            holder.llCommentMed.setVisibility(View.GONE);
            holder.medicationView.setVisibility(View.GONE);
        } else {
            holder.llCommentMed.setVisibility(View.VISIBLE);
            holder.medicationView.setVisibility(View.VISIBLE);
            note = temp;
        }

        holder.tvmedicationName.setText(medicationName);
        holder.tvReasonToTake.setText(reasonForTaking);
        holder.tvCommentMed.setText(note);

        // Listeners are re-created on every bind and replace those on a recycled holder, so a
        // click always reports the record last bound to that row.
        holder.ivEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(position,medication);
            }
        });

        holder.llMedicationList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                medicationListFragment.MedicationListItemClick(position, medication);
            }
        });

    }

    /**
     * Looks up each child view once when the holder is created, so binds reuse the references
     * instead of searching the row layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llCommentMed, llMedicationList;
        public View view,medicationView;
        public HMTextView tvmedicationName, tvReasonToTake, tvCommentMed;
        public ImageView ivNote, ivEditDelete, medicationIco;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            medicationIco = view.findViewById(R.id.ivMedicationIco);
            tvmedicationName = this.view.findViewById(R.id.tvmedicationName);
            tvReasonToTake = this.view.findViewById(R.id.tvReasonToTake);
            llCommentMed = this.view.findViewById(R.id.llCommentMed);
            ivNote = this.view.findViewById(R.id.ivNote);
            tvCommentMed = this.view.findViewById(R.id.tvCommentMed);
            medicationView = this.view.findViewById(R.id.medicationView);
            ivEditDelete = this.view.findViewById(R.id.ivEditDelete);
            llMedicationList = this.view.findViewById(R.id.llMedicationList);
        }
    }

    /**
     * @param position
     * @param medication show delete edit dialog
     */
    private void showDialog(int position, Medication medication) {

        // A fresh dialog is built for every tap, and being cancelable lets the back key close it
        // without notifying the fragment.
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        // Inflated with a null root because the dialog supplies its own window as parent once the
        // view is set as content.
        final View convertView = activity.getLayoutInflater().inflate(R.layout.edit_delete_dialog, null);
        dialog.setContentView(convertView);

        final HMTextView tvEditMedication = convertView.findViewById(R.id.tv_editMedication);
        final HMTextView tvRemoveMedication = convertView.findViewById(R.id.tv_removeMedication);

        // Edit
        tvEditMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is told about the choice before the dialog is dismissed, with true
                // meaning edit.
                medicationListFragment.onRecyclerItemClickForUpdate(true, position, medication);
                activity.dismiss(TAG, dialog);
            }
        });

        // Remove
        tvRemoveMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false selects removal in the same fragment callback that handles editing.
                medicationListFragment.onRecyclerItemClickForUpdate(false, position, medication);
                activity.dismiss(TAG, dialog);
            }
        });

        // Show dialog to user
        activity.show(TAG, dialog);
    }// showDialog end


}
