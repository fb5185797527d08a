/*
 * Shows ECG measurements as a card list, one card per measurement, and lets the user select cards
 * and delete them. Each card shows the date and time, heart rate, a target marker, and comment and
 * medication markers. A long press, or a tap while edit mode is on, flips the isEditModeOn flag on
 * the measurement itself, so the selection lives in the list data and drives the card border on
 * every bind. The first selection switches the activity toolbar to a close button and delete icon
 * and hides the fragment's fab; setEditModeOff reverses this and clears all flags.
 * onDeleteIconClick asks for confirmation, then DeleteDataAsyncTask removes the selected records
 * in the background and hands the remaining list back to the fragment.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As an ItemTouchHelperAdapter it accepts swipe dismissal but refuses every move.
 */
public class ECGDataListAdapter extends RecyclerView.Adapter<ECGDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {


    private static final String TAG = ECGDataListAdapter.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ECGDataListAdapter.class);
    OverviewBloodPressureGraphFragment overviewBloodPressureGraphFragment;
    private String bp_time = null;
    private Date bpDate = null;
    private Date bpTime = null;
    private String bp_date = null;
    private String bpDateTime = null;
    private SimpleDateFormat monthdateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private DashboardActivity activity;
    private OverviewECGDataFragment frgECGDataOverview;
    /**
     * Held by reference and replaced wholesale after a delete; each element's isEditModeOn flag is
     * that row's selection state.
     */
    public List<ECGMeasurement> ecgMeasurements;
    /**
     * Adapter-wide edit mode: set on the first long press and cleared only by setEditModeOff,
     * independent of how many rows are still selected.
     */
    public boolean isEditModeOn;
    private ECGDataListAdapter.DeleteDataAsyncTask deleteDataAsyncTask;
    private String comment;
    private String temp,strSys,strBpm;

    public ECGDataListAdapter(DashboardActivity activity, OverviewECGDataFragment frgECGDataOverview, List<ECGMeasurement> ecgMeasurements) {
        this.activity = activity;
        this.frgECGDataOverview = frgECGDataOverview;
        isEditModeOn = false;
        this.ecgMeasurements = ecgMeasurements;

        // The fragment's time format and a default-locale month/day format are combined in
        // onBindViewHolder into a two-line "date\ntime" label.
        timeFormat = frgECGDataOverview.getTimeFormatWithMeridian();
        monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
    }



    @NonNull
    @Override
    public ECGDataListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.ecg_custome_listview, parent, false);

        return new ECGDataListAdapter.ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return ecgMeasurements.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ECGDataListAdapter.ViewHolder holder, int position) {
        // This local shadows the list field of the same name for the rest of the method.
        final ECGMeasurement ecgMeasurements = this.ecgMeasurements.get(position);

        try {
            // Date and time come from two separate strings parsed with two different patterns;
            // only the date part of the first and the time part of the second are used.
            bpDateTime = String.format("%s\n%s", monthdateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(ecgMeasurements.getMeasurementDate())), timeFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(ecgMeasurements.getMeasurementTime())));
        } catch (ParseException e) {
            // A parse failure is logged and reported through App.error, and binding of the rest of
            // the row continues.
            log.error(TAG, "generateTable()", e);
            App.error("generateTable() - ", e);
            bp_time = "";
        }


        strBpm = !TextUtils.isEmpty(String.valueOf(ecgMeasurements.getHeartRateBpm())) ? String.valueOf(ecgMeasurements.getHeartRateBpm()) : "";


        comment = ecgMeasurements.getComment();
        // INVISIBLE rather than GONE keeps the icon's space in the layout when there is no
        // comment.
        holder.ivComment.setVisibility(!TextUtils.isEmpty(comment) ? View.VISIBLE : View.INVISIBLE);
        // The medication icon needs a non-null, non-empty medication list.
        holder.ivMed.setVisibility(ecgMeasurements.getMedications() != null && ecgMeasurements.getMedications().size() > 0 ? View.VISIBLE : View.INVISIBLE);

        holder.tvTime.setText(bpDateTime);
        holder.tvBpm.setText(strBpm);



        // The listeners capture this bind's measurement, holder and position; a tap is routed by
        // edit mode in onClickInListItem.
        holder.rlECGListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickInListItem(v, ecgMeasurements, holder, position);
            }
        });

        holder.rlECGListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPressOnListItem(ecgMeasurements, holder, position, true);
            }
        });
        if (ecgMeasurements.isGoalValueAvailable()) {
            holder.ivTarget.setVisibility(View.VISIBLE);
            // Both bounds are inclusive: with a target of 60 to 100, a rate of 100 counts as
            // matched and 101 does not.
            if (ecgMeasurements.getEcgTargetMin() <= ecgMeasurements.getHeartRateBpm() && ecgMeasurements.getEcgTargetMax() >= ecgMeasurements.getHeartRateBpm()) {
                holder.ivTarget.setImageResource(R.drawable.ico_data_target_matched);
            } else {
                holder.ivTarget.setImageResource(R.drawable.ico_data_target_not_matched);
            }
        } else {
            holder.ivTarget.setVisibility(View.INVISIBLE);
        }

        // The border is chosen from the measurement's own flag, so the notifyItemChanged after a
        // toggle redraws the row as selected or unselected.
        holder.view.setBackground(activity.getResources().getDrawable(ecgMeasurements.isEditModeOn ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
    }

    /**
     * Turns edit mode on if needed, flips the selection on both the measurement and the holder,
     * and rebinds just that row; returning true consumes the long press so no click follows it.
     */
    private boolean onLongPressOnListItem(ECGMeasurement ecgMeasurements, ECGDataListAdapter.ViewHolder holder, int position, boolean isLongPress) {
        if (!isEditModeOn) {
            setEditModeOn();
        }
        ecgMeasurements.isEditModeOn = !ecgMeasurements.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;
        notifyItemChanged(position);
        return true;
    }

    /**
     * In edit mode a tap toggles selection exactly like a long press; otherwise it hides the
     * keyboard and passes the position and measurement to the fragment.
     */
    private void onClickInListItem(final View v, ECGMeasurement ecgMeasurements, ECGDataListAdapter.ViewHolder holder, int position) {
        if (isEditModeOn) {
            onLongPressOnListItem(ecgMeasurements, holder, position, false);
        } else {
            activity.hideSoftKeyboard(holder.view);
            frgECGDataOverview.onRecyclerItemClick( position, ecgMeasurements);
        }
    }


    /**
     * Only changes the toolbar and hides the fab; the row flags are left as they are.
     */
    public void setEditModeOn() {
        isEditModeOn = true;
        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        frgECGDataOverview.fab.setVisibility(View.GONE);
    }

    /**
     * Restores the back arrow, title and bottom menu, hides the right icon and shows the fab
     * again, then clears the selection and redraws every row.
     */
    public void setEditModeOff() {
        isEditModeOn = false;
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        frgECGDataOverview.fab.setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);
        activity.handleToolbarBottomMenu(activity, OverviewECGDataFragment.TAG);
        // isEditModeOn was just set to false, so this loop deselects every measurement.
        for (int i = 0; i < ecgMeasurements.size(); i++) {
            ecgMeasurements.get(i).isEditModeOn = isEditModeOn;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the row from the in-memory list only; nothing is deleted from storage here.
        ecgMeasurements.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false refuses every drag, so the order of rows never changes.
        return false;
    }

    /**
     * Scans for the first selected measurement; with none selected nothing happens, and with any
     * selected exactly one dialog is shown because of the break.
     */
    public void onDeleteIconClick() {
        for (int i = 0; i < ecgMeasurements.size(); i++) {
            if (ecgMeasurements.get(i).isEditModeOn) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
                alertDialogBuilder
                        .setMessage(activity.getResources().getString(R.string.Input_lbl_AlertConfirmMsgMultiData))
                        .setCancelable(false)
                        .setPositiveButton(activity.getResources().getString(R.string.Common_btn_Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDataAsyncTask = new ECGDataListAdapter.DeleteDataAsyncTask();
                                // The delete runs on the shared thread-pool executor, off the main
                                // thread.
                                deleteDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
                            }
                        })
                        .setNegativeButton(activity.getResources().getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // The dialog is shown through the activity under this adapter's tag.
                activity.show(TAG, alertDialogBuilder.create());
                break;
            }
        }
    }


    /**
     * Caches the row's views; binding reads selection from the measurement, not from this holder's
     * isEditModeOn.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        public View view;

        public RelativeLayout rlECGListItem;
        public boolean isEditModeOn;

        public ImageView ivTarget, ivMed, ivComment;
        public HMTextView tvTime,  tvBpm;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            rlECGListItem = view.findViewById(R.id.rvRootll);
            ivTarget = view.findViewById(R.id.ivTarget);
            tvBpm = view.findViewById(R.id.tvBpm);
            ivMed = view.findViewById(R.id.ivMed);
            tvTime = view.findViewById(R.id.tvTime);
            ivComment = view.findViewById(R.id.ivComment);
        }
    }

    /**
     * Shows the fragment's progress bar, deletes the selected records on a worker thread, then
     * swaps in the remaining list on the main thread.
     */
    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<ECGMeasurement>> {
        @Override
        protected void onPreExecute() {
            frgECGDataOverview.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ECGMeasurement> doInBackground(Boolean... isDeleteAll) {
            // Deletes the selected measurements and collects the ones that remain
            ArrayList<ECGMeasurement> ecgMeasurementsAfterDeletion = new ArrayList<>();
            for (int i = 0; i < ecgMeasurements.size(); i++) {
                if (ecgMeasurements.get(i).isEditModeOn) {
                    // setDeleted records whether the helper reported more than zero rows removed;
                    // the selected item is left out of the result either way.
                    ecgMeasurements.get(i).setDeleted(frgECGDataOverview.ecgDataHelper.deleteECGMeasurementRecord(ecgMeasurements.get(i).getECGMeasurementID()) > 0);
                } else {
                    ecgMeasurementsAfterDeletion.add(ecgMeasurements.get(i));
                }
            }
            return ecgMeasurementsAfterDeletion;
        }

        @Override
        protected void onPostExecute(ArrayList<ECGMeasurement> ecgMeasurementsAfterDeletion) {

            // A shorter result means at least one item was selected: with 5 rows and 2 selected, 3
            // remain and 3 < 5 triggers the graph refresh.
            if (ecgMeasurementsAfterDeletion.size() < ecgMeasurements.size()) {
                // The refresh only happens when the top of the activity's fragment stack is an
                // OverviewCommonBaseFragment, whose first pager fragment is asked to fetch its
                // data again.
                if (activity.frgStack != null && activity.frgStack.size() > 0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                    Constants.isECGGraphNeedToUpdate = true;
                    ((OverviewECGMeasurementFragment) ((OverviewCommonBaseFragment) activity.frgStack.lastElement()).fragmentsForThreeTabPager[0]).fetchData();
                }
            }
            // The new list replaces the adapter's list and is shared by reference with the
            // fragment before its pager is rebuilt and the rows redrawn.
            ecgMeasurements = ecgMeasurementsAfterDeletion;
            frgECGDataOverview.ecgMeasurementsListData = ecgMeasurements;
            frgECGDataOverview.setCommonOverviewPager();
            notifyDataSetChanged();
            // Edit mode ends here only when nothing is left; otherwise the remaining rows are
            // unselected while the toolbar stays in edit mode.
            if (ecgMeasurements.size() == 0) {
                setEditModeOff();
            }
            // The progress bar is checked for null before it is hidden.
            if (frgECGDataOverview.progressBar != null) {
                frgECGDataOverview.progressBar.setVisibility(View.GONE);
            }
        }
    }

}
