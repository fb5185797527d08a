/*
 * Shows scale measurements as RecyclerView rows with date and time, BMI, weight, a trend icon and
 * markers for comments and medications, and runs a multi-select delete mode. A long press, or a
 * click while edit mode is on, flips the tapped measurement's own isEditModeOn flag and switches
 * the host activity's toolbar into delete mode. The toolbar delete icon leads to
 * onDeleteIconClick, which asks for confirmation once and then starts DeleteDataAsyncTask. That
 * task deletes every flagged record off the main thread, replaces the list with the remaining
 * items and shares that list with the fragment. It then refreshes the fragment's pager and, when
 * the top fragment is an overview fragment, its graph tab.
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
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScaleDataListAdapter extends RecyclerView.Adapter<ScaleDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    public static final String TABLE_NAME = "GoalSettings";
    private static final String TAG = "ScaleDataListAdapter";
    private DecimalFormat decimalFormatMgdl;
    /**
     * Adapter-wide flag that is true while selection mode is active; which rows are selected is
     * stored in each ScaleMeasurements.isEditModeOn, not here.
     */
    public boolean isEditModeOn;
    private DashboardActivity activity;
    private OverviewScaleDataFragment overviewScaleDataFragment;
    /**
     * After a delete this field is reassigned to a new list, so any other holder of the old list
     * reference sees stale data unless it is updated too, as the fragment's list is in
     * onPostExecute.
     */
    public List<ScaleMeasurements> scaleMeasurements;
    private GoalSettingsDataHelper goalSettingsDataHelper;
    private SimpleDateFormat monthdateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private String scale_date;
    private Date scaleDate = null;
    private Date scaleGoalStartTime = null;
    private String scale_time;
    private Date scaleTime = null;
    private String bpDateTime = null;
    private boolean isFirstRecordAfterGoalSet = true;
    /**
     * Holds the most recent delete task started from the confirmation dialog.
     */
    private DeleteDataAsyncTask deleteDataAsyncTask;

    public ScaleDataListAdapter(DashboardActivity activity, OverviewScaleDataFragment overviewScaleDataFragment, List<ScaleMeasurements> scaleMeasurements) {
        this.activity = activity;
        this.overviewScaleDataFragment = overviewScaleDataFragment;

        this.isEditModeOn = false;
        this.scaleMeasurements = scaleMeasurements;
        // The time format comes from the fragment, so rows render times the same way the fragment
        // does.
        timeFormat = overviewScaleDataFragment.getTimeFormatWithMeridian();
        monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
        goalSettingsDataHelper = new GoalSettingsDataHelper(activity);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.scale_custome_listview, parent, false));
    }

    @Override
    public int getItemCount() {
        return scaleMeasurements.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ScaleMeasurements scalemeasurements = scaleMeasurements.get(position);
        try {
            scale_date = scalemeasurements.getMeasurementDate();
            // The date string is parsed as a date only, while the time string is parsed with the
            // date-time pattern, so it must carry a full date-time.
            scaleDate = Constants.DATE_FORMAT_YYYYMMDD.parse(scale_date);

            scale_time = scalemeasurements.getMeasurementTime();
            scaleTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(scale_time);


            // Yields two lines, the month and day without a year above the formatted time.
            bpDateTime = String.format("%s\n%s", monthdateFormat.format(scaleDate), timeFormat.format(scaleTime));

        } catch (ParseException e) {
            App.error("generateTable() - ", e);
        }

        // INVISIBLE rather than GONE keeps the icon's space reserved, so the row layout does not
        // shift between rows.
        holder.ivComment.setVisibility(!TextUtils.isEmpty(scalemeasurements.getComment()) ? View.VISIBLE : View.INVISIBLE);
        // Null is checked before size, so a measurement without a medication list just hides the
        // marker.
        holder.ivMed.setVisibility(scalemeasurements.getMedications() != null && scalemeasurements.getMedications().size() > 0 ? View.VISIBLE : View.INVISIBLE);

        holder.tvTime.setText(bpDateTime);
        holder.tvBMI.setText(overviewScaleDataFragment.decimalFormatForOnePrecision.format(scalemeasurements.getBMI()));
        holder.tvKgLb.setText(scalemeasurements.getDisplayWeightValue(overviewScaleDataFragment));

        holder.scaleBloodpressureListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInListItem(v, scalemeasurements, holder, position);
            }
        });

        holder.scaleBloodpressureListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPressOnListItem(scalemeasurements, holder, position, true);
            }
        });
        // A trend icon appears only when a goal value exists; each of the five known trend values
        // maps to its own drawable, and any other value hides the icon.
        if (scalemeasurements.isGoalValueAvailable()) {
            holder.ivTrends.setVisibility(View.VISIBLE);
            if (scalemeasurements.getTrandeValue() == ScaleMeasurements.TrandeValue.OrangeUp)
                holder.ivTrends.setImageResource(R.drawable.ico_trend2);
            else if (scalemeasurements.getTrandeValue() == ScaleMeasurements.TrandeValue.GreenDown)
                holder.ivTrends.setImageResource(R.drawable.ico_trend0);
            else if (scalemeasurements.getTrandeValue() == ScaleMeasurements.TrandeValue.GreenUp)
                holder.ivTrends.setImageResource(R.drawable.ico_trend0_up);
            else if (scalemeasurements.getTrandeValue() == ScaleMeasurements.TrandeValue.OrangeDown)
                holder.ivTrends.setImageResource(R.drawable.ico_trend2_down);
            else if (scalemeasurements.getTrandeValue() == ScaleMeasurements.TrandeValue.Desh)
                holder.ivTrends.setImageResource(R.drawable.ico_trend1);
            else holder.ivTrends.setVisibility(View.INVISIBLE);
        } else
            holder.ivTrends.setVisibility(View.INVISIBLE);

        // The background follows the measurement's own selection flag, not the holder's, so it
        // stays correct when a holder is recycled for another row.
        holder.view.setBackground(activity.getResources().getDrawable(
                scalemeasurements.isEditModeOn ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
    }

    /**
     * Toggles the selection of one item, entering edit mode first if it is off; returning true
     * consumes the long press so no click fires after it.
     */
    private boolean onLongPressOnListItem(ScaleMeasurements scalemeasurements, ViewHolder holder, int position, boolean isLongPress) {
        if (!isEditModeOn) {
            setEditModeOn();
        }
        // Only the measurement's flag drives binding and deletion; the holder flag is flipped
        // alongside it.
        scalemeasurements.isEditModeOn = !scalemeasurements.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;
        // Rebinding this row swaps its border to the edit or normal drawable.
        notifyItemChanged(position);
        return true;
    }

    /**
     * In edit mode a click toggles selection just like a long press; otherwise the keyboard is
     * hidden and the click is passed to the fragment as an item selection.
     */
    private void onClickInListItem(View v, ScaleMeasurements scalemeasurements, ViewHolder holder, int position) {
        if (isEditModeOn) {
            onLongPressOnListItem(scalemeasurements, holder, position, false);
        } else {
            activity.hideSoftKeyboard(holder.view);
            overviewScaleDataFragment.onRecyclerItemClick(position, scalemeasurements);
        }
    }

    /**
     * Turns the toolbar into a close button plus a delete icon and hides the floating action
     * button while items are being picked.
     */
    public void setEditModeOn() {
        isEditModeOn = true;
        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        overviewScaleDataFragment.fab.setVisibility(View.GONE);
    }

    /**
     * Restores the normal toolbar and button, clears every item's selection flag and rebinds all
     * rows so their borders reset.
     */
    public void setEditModeOff() {


        isEditModeOn = false;
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        overviewScaleDataFragment.fab.setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);
        activity.handleToolbarBottomMenu(activity, OverviewScaleDataFragment.TAG);

        for (int i = 0; i < scaleMeasurements.size(); i++) {
            scaleMeasurements.get(i).isEditModeOn = isEditModeOn;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        scaleMeasurements.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Shows one confirmation dialog as soon as any selected item is found; the break stops further
     * dialogs, and if nothing is selected no dialog appears.
     */
    public void onDeleteIconClick() {
        for (int i = 0; i < scaleMeasurements.size(); i++) {
            if (!scaleMeasurements.get(i).isEditModeOn) {
                continue;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
            builder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteDataAsyncTask = new DeleteDataAsyncTask();
                            // The confirmed task deletes every flagged item, not just item i; the
                            // thread-pool executor lets it run alongside other AsyncTasks.
                            deleteDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
                        }
                    })
                    .setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            activity.show(TAG, builder.create());
            break;
        }
    }

    /**
     * Deletes the flagged measurements in the background and then rebuilds the adapter and
     * fragment state on the main thread.
     */
    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<ScaleMeasurements>> {

        @Override
        protected void onPreExecute() {
            // The spinner stays visible until onPostExecute hides it.
            overviewScaleDataFragment.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ScaleMeasurements> doInBackground(Boolean... params) {
            // Flagged items are never copied into the result, whether or not their delete returned
            // a positive count; for example 5 items with 2 flagged give a 3-item result.
            ArrayList<ScaleMeasurements> scaleMeasurementsArrayList = new ArrayList<>();
            for (int i = 0; i < scaleMeasurements.size(); i++) {
                if (scaleMeasurements.get(i).isEditModeOn) {
                    int result = overviewScaleDataFragment.gewichtDataHelper.deleteScaleMeasurementRecord(scaleMeasurements.get(i).getScaleMeasurementID());
                    // A positive row count from the delete marks the measurement as deleted;
                    // history handling runs for each flagged ID regardless of that count.
                    scaleMeasurements.get(i).setIsDeleted(result > 0);
                    overviewScaleDataFragment.gewichtDataHelper.manageHistory(scaleMeasurements.get(i).getScaleMeasurementID());
                } else {
                    scaleMeasurementsArrayList.add(scaleMeasurements.get(i));
                }
            }
            return scaleMeasurementsArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurements> scaleMeasurements) {
            // Fewer survivors than current items means something was removed, so the graph is
            // flagged for update and the second pager tab, cast to the scale graph fragment,
            // reloads its data.
            if (scaleMeasurements.size() < ScaleDataListAdapter.this.scaleMeasurements.size()) {
                if (activity.frgStack != null && activity.frgStack.size() > 0 &&
                        activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                    Constants.isGewichtGraphNeedToUpdate = true;
                    ((OverviewScaleGraphFragment)((OverviewCommonBaseFragment)activity.frgStack.lastElement())
                            .fragmentsForThreeTabPager[1]).fetchData();
                }
            }
            // The survivor list replaces the adapter's list and is shared with the fragment, so
            // both point at the same list afterwards.
            ScaleDataListAdapter.this.scaleMeasurements = scaleMeasurements;
            overviewScaleDataFragment.scaleMeasurementsListData = ScaleDataListAdapter.this.scaleMeasurements;

            overviewScaleDataFragment.setCommonOverviewPager();

            notifyDataSetChanged();

            // Edit mode is left automatically only when the list becomes empty; with items left
            // the delete toolbar stays up with nothing selected.
            if (ScaleDataListAdapter.this.scaleMeasurements.size() == 0) {
                setEditModeOff();
            }
            if (overviewScaleDataFragment.progressBar != null)
                overviewScaleDataFragment.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's views once so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public RelativeLayout scaleBloodpressureListItem;
        public ImageView ivTrends;
        public HMTextView tvBMI;
        public HMTextView tvKgLb;
        public ImageView ivMed;
        public HMTextView tvTime;
        public ImageView ivComment;
        /**
         * Toggled on selection, but binding reads the measurement's flag instead.
         */
        public boolean isEditModeOn;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            scaleBloodpressureListItem = (RelativeLayout) view.findViewById(R.id.scalerl);
            ivTrends = view.findViewById(R.id.ivTrends);
            tvBMI = view.findViewById(R.id.tvBMI);
            tvKgLb = view.findViewById(R.id.tvKgLb);
            ivMed = view.findViewById(R.id.ivMed);
            tvTime = view.findViewById(R.id.tvTime);
            ivComment = view.findViewById(R.id.ivComment);
        }
    }
}
