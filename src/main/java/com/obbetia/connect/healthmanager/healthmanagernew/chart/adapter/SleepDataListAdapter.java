/*
 * Shows one row per sleep measurement, with its date, total sleep and icons for comment,
 * medication and goal status. A plain tap passes the item to the owning fragment. A long press
 * switches the adapter into edit mode, where each tap toggles a per-item selection flag on the
 * SleepMeasurement itself. The delete icon asks for confirmation, then a background task deletes
 * the selected records through the fragment's sleepDataHelper. Afterwards the adapter and the
 * fragment share the list of remaining items, and the pager and graph are refreshed.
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
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewSleepDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewSleepGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepDataListAdapter extends RecyclerView.Adapter<SleepDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Replaced wholesale after a delete, and the new list is also assigned to the fragment's
     * sleepMeasurementsListData, so both point at the same list.
     */
    public List<SleepMeasurement> sleepMeasurements;
    /**
     * Adapter-wide edit mode flag, separate from each SleepMeasurement's own isEditModeOn, which
     * marks that row as selected.
     */
    public boolean isEditModeOn;
    private DeleteDataAsyncTask deleteDataAsyncTask;
    private DashboardActivity activity;
    private static final String TAG = "SleepDataListAdapter";
    private final Logger log = LoggerFactory.getLogger(SleepDataListAdapter.class);

    public SleepDataListAdapter(DashboardActivity activity, OverviewSleepDataFragment frgOverviewSleepData,
                                List<SleepMeasurement> sleepMeasurements) {
        this.activity = activity;
        this.isEditModeOn = false;
        this.frgOverviewSleepData = frgOverviewSleepData;
        this.sleepMeasurements = sleepMeasurements;
         // Output format for the row date, built once with the device's default locale.
         monthdateFormat =new SimpleDateFormat(
                Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.sleep_custome_listview, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SleepMeasurement sleepsMeasurement = sleepMeasurements.get(position);


        // The stored date string is parsed with Constants.DATE_FORMAT_YYYYMMDD and reformatted
        // without the year. If parsing fails, the error is logged and tvTime keeps whatever text
        // the reused holder last had.
        try {
            holder.tvTime.setText(String.format("%s", monthdateFormat
                    .format(Constants.DATE_FORMAT_YYYYMMDD.parse(sleepsMeasurement
                            .getDate()))
                    .trim()));
        } catch (ParseException e1) {
            log.error(TAG, "generateTable()", e1);
            App.error("generateTable()", e1);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
        holder.ivComment.setVisibility(TextUtils.isEmpty(sleepsMeasurement.getComment()) ?
                View.INVISIBLE : View.VISIBLE);


        // Both a null and an empty medication list hide the icon.
        holder.ivMed.setVisibility(sleepsMeasurement.getMedications() == null
                || sleepsMeasurement.getMedications().size() <= 0 ?
                View.INVISIBLE : View.VISIBLE);
        holder.tvSleep.setText(Utilities.convertMinutesIntoTime(sleepsMeasurement.getTotalSleep(),false));
        // Listeners are attached on every bind, so each captures the measurement and position of
        // the current bind.
        holder.rlSleepListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickInListItem(view, sleepsMeasurement, holder, position);
            }
        });
        holder.rlSleepListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onLongPressOnListItem(sleepsMeasurement, holder, position,true);
            }
        });

        // The goal counts as met when the goal minutes are less than or equal to the total sleep.
        // For example, a goal of 480 with a total of 480 is matched, while a total of 450 is not.
        if (sleepsMeasurement.isGoalValueAvailable()) {
            holder.ivTarget.setVisibility(View.VISIBLE);
            holder.ivTarget.setImageResource(sleepsMeasurement.getGoalSleepMinuteValue() <=
                        sleepsMeasurement.getTotalSleep() ?
                        R.drawable.ico_data_target_matched : R.drawable.ico_data_target_not_matched);
        } else
            holder.ivTarget.setVisibility(View.INVISIBLE);

        // The border follows the item's own selection flag, so a selected row still shows as
        // selected after it is rebound.
        holder.view.setBackground(activity.getResources().getDrawable(sleepsMeasurement.isEditModeOn ?
                R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
    }


    /**
     * Looks up the row's child views once, so binding only sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView ivComment,ivTarget,ivMed;
        public HMTextView  tvSleep;
        public boolean isEditModeOn;
        public HMTextView tvTime;
        public RelativeLayout rlSleepListItem;
        public ViewHolder(View v) {
            super(v);
            view = v;
            rlSleepListItem =  v.findViewById(R.id.sleeprl);
            ivTarget = (ImageView) view.findViewById(R.id.ivTarget);
            tvSleep = view.findViewById(R.id.tvSleep);
            ivMed = view.findViewById(R.id.ivMed);
            tvTime= view.findViewById(R.id.tvTime);
            ivComment = view.findViewById(R.id.ivComment);
        }
    }

    private OverviewSleepDataFragment frgOverviewSleepData;
    private SimpleDateFormat monthdateFormat = null;

    /**
     * Enters edit mode on the first long press, then toggles this row's selection and rebinds only
     * that position. Returning true consumes the long press.
     */
    private boolean onLongPressOnListItem(SleepMeasurement sleepsMeasurement, ViewHolder holder, int position, boolean isSaveState) {

        if (!isEditModeOn)setEditModeOn();

        sleepsMeasurement.isEditModeOn = !sleepsMeasurement.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;
        notifyItemChanged(position);
        return true;
    }



    /**
     * In edit mode a tap toggles selection just like a long press. Otherwise the keyboard is
     * hidden and the click is forwarded to the fragment with the item and its position.
     */
    private void onClickInListItem(View view, SleepMeasurement sleepsMeasurement, ViewHolder holder, int position) {
        if (isEditModeOn) onLongPressOnListItem(sleepsMeasurement, holder, position,false);
        else {
            activity.hideSoftKeyboard(holder.view);
            frgOverviewSleepData.onRecyclerItemClick(position, sleepsMeasurement);
        }
    }
    /**
     * Turns the toolbar into selection mode: the title is hidden, a close icon is shown and the
     * right icon becomes delete. The fragment's FAB is hidden.
     */
    public void setEditModeOn() {
        isEditModeOn = true;
        activity. showHideToolbarTitle(false);
        activity. showBackButton(R.drawable.ico_close);
        activity. showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        frgOverviewSleepData.fab. setVisibility(View.GONE);

    }

    /**
     * Restores the normal toolbar and FAB, clears every item's selection flag and rebinds all
     * rows, so no border stays highlighted.
     */
    public void setEditModeOff() {
        isEditModeOn = false;
        activity.showHideToolbarIconLeft(true);
        activity. setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        frgOverviewSleepData.fab. setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);
        activity.handleToolbarBottomMenu(activity, OverviewSleepDataFragment.TAG);
        for (int i = 0; i < sleepMeasurements.size(); i++) sleepMeasurements.get(i).isEditModeOn = isEditModeOn;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return sleepMeasurements.size();
    }

    /**
     * Returning false refuses every drag reorder.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Removes the item from the in-memory list and animates its removal. No database deletion
     * happens here.
     */
    @Override
    public void onItemDismiss(int position) {
        sleepMeasurements.remove(position);
        notifyItemRemoved(position);
    }

    public void onDeleteIconClick() {
        // Scans for the first selected item only to decide whether to ask. A single dialog is
        // shown, then the loop breaks. If nothing is selected, no dialog appears.
        for (int i = 0; i < sleepMeasurements.size(); i++)
            if (sleepMeasurements.get(i).isEditModeOn) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
                alertDialogBuilder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData).setCancelable(false)
                        .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDataAsyncTask = new DeleteDataAsyncTask();
                                // The deletion runs on the shared thread pool, off the UI thread.
                                deleteDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }
                        }).setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                activity.show(TAG, alertDialog);
                break;
            }
    }

    // Deletes the selected records and returns the ones that remain.
    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<SleepMeasurement>> {

        @Override
        protected void onPreExecute() {
        }


        /**
         * Each selected item is deleted by its sleep master id and marked deleted when the helper
         * reports more than zero rows. Unselected items are collected and returned. Selected items
         * are left out of the result whatever the delete returned. For example, with 5 items and 2
         * selected, 3 are returned.
         */
        @Override
        protected ArrayList<SleepMeasurement> doInBackground(Boolean... is) {
            ArrayList<SleepMeasurement> sleepMeasurements1 = new ArrayList<>();
            for (int i = 0; i < sleepMeasurements.size(); i ++)
                if (sleepMeasurements.get(i).isEditModeOn)
                    sleepMeasurements.get(i).setIsDeleted(frgOverviewSleepData.sleepDataHelper.deleteSleepkMeasurementRecord(sleepMeasurements.get(i)
                            .getSleepMasterId()) > 0);
                 else sleepMeasurements1.add(sleepMeasurements.get(i));
            return sleepMeasurements1;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurement> sleepDataList) {
            // A shorter result means something was removed. In that case, if the top of the
            // fragment stack is the overview container, the graph flag is set and the graph
            // fragment in pager slot 1 refetches its data.
            if (sleepDataList.size() < sleepMeasurements.size() && activity.frgStack != null &&
                    activity.frgStack.size() > 0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                Constants.isSleepGraphNeedToUpdate = true;
                ((OverviewSleepGraphFragment) ((OverviewCommonBaseFragment)
                        activity.frgStack.lastElement()).fragmentsForThreeTabPager[1]).fetchData();

            }
            // The remaining items all have their selection flag still false, because only
            // unselected items were kept.
            sleepMeasurements = sleepDataList;
            frgOverviewSleepData.sleepMeasurementsListData = sleepMeasurements;
            frgOverviewSleepData.setCommonOverviewPager();
            notifyDataSetChanged();
            // Edit mode ends only when the list is empty. Otherwise the toolbar stays in selection
            // mode with nothing selected.
            if (sleepMeasurements.size() == 0)setEditModeOff();
        }
    }
}
