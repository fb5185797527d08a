/*
 * Lists ECG measurements with a checkbox each, so the user can pick measurements on the ECG export
 * settings screen. Selection is kept in each measurement's isEditModeOn flag. A tap on a row flips
 * both the checkbox and that flag, and onBindViewHolder sets the checkbox from the flag, so
 * recycled rows show the right state.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingExportFragmentECG;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMCheckBox;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECGExportListAdapter extends RecyclerView.Adapter<ECGExportListAdapter.ViewHolder> {


    private static final String TAG = ECGExportListAdapter.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ECGExportListAdapter.class);

    private SimpleDateFormat monthdateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private DashboardActivity activity;
    private SettingExportFragmentECG frgECGDataOverview;
    public List<ECGMeasurement> ecgMeasurements;

    /**
     * The list is stored by reference, so flag changes made here are visible to whoever passed it
     * in.
     */
    public ECGExportListAdapter(DashboardActivity activity, SettingExportFragmentECG frgECGDataOverview, List<ECGMeasurement> ecgMeasurements) {
        this.activity = activity;
        this.frgECGDataOverview = frgECGDataOverview;
        this.ecgMeasurements = ecgMeasurements;

        timeFormat = frgECGDataOverview.getTimeFormatWithMeridian();
        monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
    }


    @NonNull
    @Override
    public ECGExportListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.ecg_export_recyclerlist, parent, false);
        return new ECGExportListAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ecgMeasurements.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ECGExportListAdapter.ViewHolder holder, int position) {

        final ECGMeasurement ecgMeasurements = this.ecgMeasurements.get(position);

        try {
            // Shows month/day from the date string and the time from the time string on two lines,
            // and leaves the label blank if either fails to parse.
            holder.tvTime.setText(String.format("%s\n%s",monthdateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(ecgMeasurements.getMeasurementDate())), timeFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(ecgMeasurements.getMeasurementTime()))));
        } catch (ParseException e) {
            App.error(TAG,"generateTable() ", e);
            holder.tvTime.setText("");
        }

        // Only a positive heart rate is shown; zero or below leaves the field empty.
        if (ecgMeasurements.getHeartRateBpm() > 0) {
            holder.tvBpm.setText(String.valueOf(ecgMeasurements.getHeartRateBpm()));
        } else {
            holder.tvBpm.setText("");
        }

        // Rebinding restores the checkbox from the measurement's flag rather than from the
        // recycled view.
        holder.cbSelectMeasurements.setChecked(ecgMeasurements.isEditModeOn);
        String comment = ecgMeasurements.getComment();
        // INVISIBLE keeps the icon's layout space when there is no comment or no medication.
        holder.ivComment.setVisibility(!TextUtils.isEmpty(comment) ? View.VISIBLE : View.INVISIBLE);
        holder.ivMed.setVisibility(ecgMeasurements.getMedications() != null && ecgMeasurements.getMedications().size() > 0 ? View.VISIBLE : View.INVISIBLE);

        holder.rlECGListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickInListItem(v, ecgMeasurements, holder, position);
            }
        });

        // Every row gets the same border; selection shows only through the checkbox.
        holder.view.setBackground(activity.getResources().getDrawable(R.drawable.border_card_cockpit));

    }


    /**
     * Flips the checkbox directly and the flag at the bound position to match, so no rebind is
     * requested.
     */
    private void onClickInListItem(final View v, ECGMeasurement ecgMeasurements, ECGExportListAdapter.ViewHolder holder, int position) {

        holder.cbSelectMeasurements.setChecked(!holder.cbSelectMeasurements.isChecked());
        this.ecgMeasurements.get(position).isEditModeOn = !this.ecgMeasurements.get(position).isEditModeOn;
    }


    /**
     * Caches the row's views, including the selection checkbox.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public RelativeLayout rlECGListItem;
        public ImageView ivMed, ivComment;
        public HMCheckBox cbSelectMeasurements;
        public HMTextView tvTime,  tvBpm;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            rlECGListItem = view.findViewById(R.id.rvRootll);
            cbSelectMeasurements = view.findViewById(R.id.cbSelectMeasurements);
            tvBpm = view.findViewById(R.id.tvBpm);
            ivMed = view.findViewById(R.id.ivMed);
            tvTime = view.findViewById(R.id.tvTime);
            ivComment = view.findViewById(R.id.ivComment);
        }
    }
}
