/*
 * Builds each row in code: a date-time text that fills the width and an action text sized to its
 * content. Binding reads the ECGHeaderStructure at the position. A parsed date is shown with
 * Constants.DATE_FORMAT and the fragment's time format; otherwise the raw date-time text is shown.
 * A positive progress shows the percentage and makes the action inert. Otherwise the action shows
 * Download, greyed and inert while isDownloadStart is set. The public fields are read on every
 * bind, so a change shows only after the adapter is notified.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.util.ECGDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the ECG device's stored recordings in ECGDialogFragment: date and time of each
 * recording, and either its download progress or a Download action that fetches that recording.
 * While a download of all recordings runs (isDownloadStart), the single downloads are off.
 */
public class ECGAdapter extends RecyclerView.Adapter<ECGAdapter.ViewHolder> {

    private final Context context;
    private final ECGDialogFragment fragment;

    /**
     * Replaced or changed from outside; null counts as an empty list.
     */
    public ArrayList<ECGHeaderStructure> ecgMeasurements;
    /**
     * While true, every row that is not downloading shows a grey Download that ignores clicks.
     */
    public boolean isDownloadStart;

    public ECGAdapter(Context context, ECGDialogFragment fragment, ArrayList<ECGHeaderStructure> ecgMeasurements) {
        this.context = context;
        this.fragment = fragment;
        this.ecgMeasurements = ecgMeasurements;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final HMTextView tvDateTime;
        final HMTextView tvDownload;
        /**
         * The action text's original colours. A recycled row that last showed the orange Download
         * can go back to plain text when it shows progress.
         */
        final ColorStateList plainTextColor;

        ViewHolder(LinearLayout row, HMTextView tvDateTime, HMTextView tvDownload) {
            super(row);
            this.tvDateTime = tvDateTime;
            this.tvDownload = tvDownload;
            this.plainTextColor = tvDownload.getTextColors();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dim10dp);
        row.setPadding(padding, padding, padding, padding);
        HMTextView tvDateTime = new HMTextView(context);
        HMTextView tvDownload = new HMTextView(context);
        // Width 0 with weight 1 gives the date all the space the action text leaves.
        row.addView(tvDateTime, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(tvDownload, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row, tvDateTime, tvDownload);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ECGHeaderStructure measurement = ecgMeasurements.get(position);
        // A header without a parsed date falls back to its date-time string as it is.
        if (measurement.getDateMeasurement() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            holder.tvDateTime.setText(dateFormat.format(measurement.getDateMeasurement()) + " "
                    + fragment.getTimeFormatWithMeridian().format(measurement.getDateMeasurement()));
        } else {
            holder.tvDateTime.setText(measurement.getDateTime());
        }

        // Example: progress 37 shows "37 %"; 0 or below shows the Download action instead.
        if (measurement.getProgress() > 0) {
            holder.tvDownload.setText(measurement.getProgress() + " %");
            holder.tvDownload.setTextColor(holder.plainTextColor);
            // Both the listener and clickability are reset, because a recycled holder may still
            // carry another row's click handler.
            holder.tvDownload.setOnClickListener(null);
            holder.tvDownload.setClickable(false);
        } else {
            holder.tvDownload.setText(R.string.hmpropopup_btn_download);
            holder.tvDownload.setTextColor(context.getResources().getColor(isDownloadStart ? R.color.btn_bg_gray : R.color.tabnavi_highlighted_O));
            holder.tvDownload.setClickable(!isDownloadStart);
            // The position is read at click time rather than taken from the bind, so the recording
            // fetched matches the row even after rows have moved.
            holder.tvDownload.setOnClickListener(isDownloadStart ? null
                    : v -> fragment.startDownloadSelectedMeasurement(holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return ecgMeasurements != null ? ecgMeasurements.size() : 0;
    }
}
