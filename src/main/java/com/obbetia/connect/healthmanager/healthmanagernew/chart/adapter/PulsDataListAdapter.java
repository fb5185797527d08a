/*
 * A RecyclerView adapter that shows pulse-oximeter measurements as cards, each with date and time,
 * average pulse, average SpO2, and icons for medication, comment and target. A long press starts a
 * multi-select edit mode, which swaps the activity toolbar to close and delete icons and hides the
 * fragment's fab. Each measurement's own isEditModeOn flag records whether it is selected, and the
 * adapter's flag records whether the mode is active. A confirmed delete runs a background task
 * that removes the selected rows through the fragment's pulseDb and queues them for sync. It then
 * hands the surviving list back to the fragment and refreshes the graph tab.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseOxiDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulsoxiGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As an ItemTouchHelperAdapter it accepts swipe dismissal but refuses moves.
 */
public class PulsDataListAdapter extends RecyclerView.Adapter<PulsDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private final Logger log= LoggerFactory.getLogger(PulsDataListAdapter.class);
    private static final String TAG = PulsDataListAdapter.class.getSimpleName();

    private PulseDataHelper pulsDataHelper=null;

    private DeleteDataAsyncTask asyncPODataDelete;

    /**
     * Shared with the fragment as its dataList, and replaced by the list of survivors after a
     * delete.
     */
    public ArrayList<POMeasurement> poMeasurementList;

    private OverviewPulseOxiDataFragment overviewPulseOxiDataFragment;
    private DashboardActivity activity;
    /**
     * Set by setEditModeOn on the first long press and cleared only by setEditModeOff.
     */
    public boolean isEditModeOn;


    /**
     * Scratch values are held in fields and overwritten on every bind, so they carry no per-row
     * state between binds.
     */
    private String po_time = null;
    private Date poDate = null;
    private Date bpTime = null;
    private String po_date = null;
    private String bpDateTime = null;
    private String comment;


    /**
     * Formats the date line as month and day without year, in the device locale; the time line
     * uses the fragment's meridian-aware timeFormat, fetched once in the constructor.
     */
    private SimpleDateFormat monthdateFormat = null;

    private SimpleDateFormat timeFormat = null;


    public PulsDataListAdapter(DashboardActivity activity, OverviewPulseOxiDataFragment overviewPulseOxiDataFragment, ArrayList<POMeasurement> poMeasurementList) {

        this.activity = activity;
        this.overviewPulseOxiDataFragment = overviewPulseOxiDataFragment;
        this.isEditModeOn = false;
        this.timeFormat = overviewPulseOxiDataFragment.getTimeFormatWithMeridian();
        this.monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());

        this.poMeasurementList = poMeasurementList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater bpListLayoutInflater = LayoutInflater.from(activity);
        View view = bpListLayoutInflater.inflate(R.layout.pulseoxi_custome_listview, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final POMeasurement pulseMeasurements = poMeasurementList.get(position);
        // Captures the bind-time position as final so the anonymous click listeners below can use
        // it.
        final int pulsePosition=position;

        try {
            po_date = pulseMeasurements.getStartDate();
            // The start date and the start time are parsed with separate Constants formats, and
            // only the time-of-day part of the second is shown.
            poDate = Constants.DATE_FORMAT_YYYYMMDD.parse(po_date);
            bpTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(pulseMeasurements.getStartTime());
            // Produces a two-line label: the month-day text, a newline, then the time.
            bpDateTime= String.format("%s\n%s", monthdateFormat.format(poDate), timeFormat.format(bpTime));
        } catch (ParseException e) {
            log.error(TAG, "generateTable()", e);
            App.error("generateTable() - ", e);
            po_time = "";
        }
        comment = pulseMeasurements.getComment();
        try {
            holder.tvTime.setText(bpDateTime);
            holder.tvPuls.setText(String.valueOf(pulseMeasurements.getPulseAvgVal()));
            holder.tvSpo2.setText(String.valueOf(pulseMeasurements.getSPO2AvgVal()));
            // The medication icon shows only when the list is non-null and non-empty; INVISIBLE
            // rather than GONE keeps the row layout fixed.
            holder.ivMed.setVisibility((pulseMeasurements.getMedications() != null && pulseMeasurements.getMedications().size() > 0)  ? View.VISIBLE : View.INVISIBLE);
            holder.ivComment.setVisibility(!TextUtils.isEmpty(comment) ? View.VISIBLE : View.INVISIBLE);

        } catch (Exception exception) {
            App.error(TAG,"onBindViewHolder",exception);
        }

        // In edit mode a tap toggles the row's selection; otherwise it opens the measurement
        // through the fragment.
        holder.rlPulsoxiListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickInListItem(view,pulseMeasurements,holder,pulsePosition);
            }
        });

        // Returning true consumes the long press, so a normal click does not also fire.
        holder.rlPulsoxiListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onLongPressOnListItem(pulseMeasurements,holder,pulsePosition,true);
            }
        });
        if(pulseMeasurements.isGoalValueAvailable()){
            holder.ivTarget.setVisibility(View.VISIBLE);

            // The range check is inclusive: with min 95 and max 100, an average of 95 or 97
            // matches and 94 does not.
            if (pulseMeasurements.getSpO2Min() <= pulseMeasurements.getSPO2AvgVal() && pulseMeasurements.getSpO2Max() >= pulseMeasurements.getSPO2AvgVal()) {
                holder.ivTarget.setImageResource(R.drawable.ico_data_target_matched);
            } else {
                holder.ivTarget.setImageResource(R.drawable.ico_data_target_not_matched);
            }
        } else {
            holder.ivTarget.setVisibility(View.INVISIBLE);
        }

        // The border follows the measurement's selection flag, so any rebind redraws the selected
        // state correctly.
        holder.view.setBackground(activity.getResources().getDrawable(pulseMeasurements.isEditModeOn ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
    }

    /**
     * The first long press both switches the adapter into edit mode and selects the item; later
     * calls just flip the item's flag. Deselecting every item leaves edit mode on until
     * setEditModeOff runs.
     */
    private boolean onLongPressOnListItem(POMeasurement pulseMeasurements, ViewHolder holder, int position, boolean onLongPress) {
            if(!isEditModeOn)
            {
                setEditModeOn();
            }

        pulseMeasurements.isEditModeOn = !pulseMeasurements.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;
        // Rebinds only this row so that its border switches between the edit and normal drawables.
        notifyItemChanged(position);

        return true;
    }

    private void onClickInListItem(View view, POMeasurement pulseMeasurements, ViewHolder holder, int position) {

        if(isEditModeOn)
        {
            onLongPressOnListItem(pulseMeasurements,holder,position,false);
        }else{
            // Hides the keyboard before handing the position and measurement to the fragment.
            activity.hideSoftKeyboard(holder.view);
            overviewPulseOxiDataFragment.onRecyclerItemClick(position,pulseMeasurements);
        }
    }

    /**
     * Reconfigures only the toolbar and the fab; item flags are left alone, so the caller must
     * select the row itself.
     */
    public void setEditModeOn()
    {
        isEditModeOn = true;
        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        overviewPulseOxiDataFragment.fab.setVisibility(View.GONE);
    }

    /**
     * Restores the normal toolbar, then clears every measurement's selection flag and rebinds all
     * rows so that no edit border remains.
     */
    public void setEditModeOff()
    {
        isEditModeOn =false;
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        overviewPulseOxiDataFragment.fab.setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);
        activity.handleToolbarBottomMenu(activity, OverviewPulseOxiDataFragment.TAG);
        for(int i=0;i<poMeasurementList.size();i++)
        poMeasurementList.get(i).isEditModeOn = isEditModeOn;

        this.notifyDataSetChanged();

    }

    /**
     * Shows a single confirmation dialog if at least one measurement is selected; with none
     * selected it does nothing.
     */
    public void onDeleteIconClick()
    {
        for(int i=0; i<poMeasurementList.size();i++)
        {
            if(poMeasurementList.get(i).isEditModeOn)
            {

                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(activity);
                deleteDialogBuilder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
                deleteDialogBuilder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                asyncPODataDelete = new DeleteDataAsyncTask();
                                // Runs on the thread-pool executor, so the delete does not wait
                                // behind other serial AsyncTasks.
                                asyncPODataDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }
                        })
                        .setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });

                AlertDialog deleteDialog = deleteDialogBuilder.create();
                activity.show(TAG, deleteDialog);
                // Stops at the first selected item, so only one dialog opens however many rows are
                // selected.
                break;
            }
        }


    }

    @Override
    public int getItemCount() {
        return poMeasurementList.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item only from the in-memory list; the database is not touched here.
        poMeasurementList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false means dragging never reorders rows.
        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlPulsoxiListItem;
        public ImageView ivTarget, ivMed, ivComment, ivEatingMarker;
        public HMTextView tvTime, tvSpo2, tvPuls;
        public View view;
        public boolean isEditModeOn;

        /**
         * Looks up each child view once per inflated row so that binding avoids repeated
         * findViewById calls.
         */
        public ViewHolder(View v) {
            super(v);
            view=v;
            rlPulsoxiListItem = (RelativeLayout) view.findViewById(R.id.bloodpressurell);
            ivTarget = (ImageView) view.findViewById(R.id.ivTarget);
            tvSpo2 = (HMTextView) view.findViewById(R.id.tvSpo2);
            tvPuls = (HMTextView) view.findViewById(R.id.tvPuls);
            ivMed = (ImageView) view.findViewById(R.id.ivMed);
            tvTime = (HMTextView) view.findViewById(R.id.tvTime);
            ivEatingMarker=(ImageView) view.findViewById(R.id.IVeatingMarker);
            ivComment = (ImageView) view.findViewById(R.id.ivComment);
        }
    }

    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<POMeasurement>> {
        @Override
        protected void onPreExecute() {
            // The progress bar stays visible until onPostExecute hides it.
            overviewPulseOxiDataFragment.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<POMeasurement> doInBackground(Boolean... booleans) {
            // Unselected measurements are collected as survivors, while selected ones are deleted
            // from the database.
            ArrayList<POMeasurement> poMeasurementsAfterDeletion = new ArrayList<>();
            for (int i = 0; i < poMeasurementList.size(); i++) {
                if (poMeasurementList.get(i).isEditModeOn) {
                    int id = overviewPulseOxiDataFragment.pulseDb.deleteMeasurement(poMeasurementList.get(i).getPOMeasurementId());
                    // A positive return from deleteMeasurement marks the item as deleted;
                    // otherwise the flag is set false. In both cases the id is then queued for
                    // sync.
                    if (id > 0) {
                        poMeasurementList.get(i).setIsDeleted(true);
                    } else {
                        poMeasurementList.get(i).setIsDeleted(false);
                    }
                    overviewPulseOxiDataFragment.pulseDb.insertIntoSyncQ(poMeasurementList.get(i).getPOMeasurementId(), activity);

                } else {
                    poMeasurementsAfterDeletion.add(poMeasurementList.get(i));
                }
            }
            return poMeasurementsAfterDeletion;
        }

        @Override
        protected void onPostExecute(ArrayList<POMeasurement> poMeasurements) {

            // A shorter result means at least one row was selected. If the top fragment is an
            // OverviewCommonBaseFragment, the update flag is set and fetchData is called on its
            // second pager page, cast to the graph fragment.
            if (poMeasurements.size() < poMeasurementList.size()) {
                if (activity.frgStack != null && activity.frgStack.size() > 0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                    Constants.isPulsetGraphNeedToUpdate = true;
                    ((OverviewPulsoxiGraphFragment)((OverviewCommonBaseFragment) activity.frgStack.lastElement()).fragmentsForThreeTabPager[1]).fetchData();
                }
            }
            // Replaces the adapter list and the fragment's list with the same survivor list, then
            // rebuilds the overview pager.
            poMeasurementList = poMeasurements;
            overviewPulseOxiDataFragment.dataList = poMeasurementList;
            overviewPulseOxiDataFragment.setCommonOverviewPager();
            notifyDataSetChanged();
            // Once the list is empty, edit mode is turned off so the toolbar and fab return to
            // normal. Otherwise the mode stays on, with every remaining row unselected.
            if (poMeasurementList.size() == 0) {
                setEditModeOff();
            }
            // A null check guards against the progress bar being gone by the time the task
            // finishes.
            if (overviewPulseOxiDataFragment.progressBar != null) {
                overviewPulseOxiDataFragment.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
