/*
 * Shows one RecyclerView row per activity measurement, with steps, duration, date and markers for
 * comment, medication and goal, and runs a multi-select delete mode. A long press, or any tap
 * while edit mode is on, flips a flag on that item. The row border and the later delete both read
 * this flag. The first such press also switches the DashboardActivity toolbar to close and delete
 * icons and hides the fragment's fab. onDeleteIconClick asks for confirmation, then
 * DeleteDataAsyncTask removes the flagged records through the fragment's activitySensorDataHelper
 * off the main thread and hands the list of remaining items back to the fragment.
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
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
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
 * ActivityDataListAdapter is the adapter class of a list view which contains Activity data
 */
public class ActivityDataListAdapter extends RecyclerView.Adapter<ActivityDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Passed as the key when the delete confirmation dialog is shown through activity.show.
     */
    private static final String TAG = "ActivityDataListAdapter";
    private final Logger log = LoggerFactory.getLogger(ActivityDataListAdapter.class);
    /**
     * Adapter-wide mode flag: set by the first long press and cleared only by setEditModeOff;
     * while true, taps toggle selection instead of opening a measurement.
     */
    public boolean isEditModeOn;
    private DashboardActivity activity;
    private OverviewActivityDataFragment overviewActivityDataFragment;
    /**
     * activityDate, duration, steps and comment are scratch values overwritten on each bind, so
     * they only ever hold data for the row being bound.
     */
    private String activityDate = null;
    private Date ASDate;
    /**
     * Formats each row's date without the year in the device locale; used only in
     * onBindViewHolder.
     */
    private SimpleDateFormat monthdateFormat = null;
    private String duration;
    private String steps;
    private String comment;
    private DeleteDataAsyncTask deleteDataAsyncTask;


    /**
     * Public and shared with the fragment: the delete task replaces this list and the fragment's
     * list with the same new list, while selection state lives on each item's isEditModeOn.
     */
    public List<ASMeasurements> activityDataList;

    /**
     * The list reference is stored as given, so the fragment and the adapter read the same list
     * until a delete replaces it.
     */
    public ActivityDataListAdapter(DashboardActivity activity, OverviewActivityDataFragment overviewActivityDataFragment, List<ASMeasurements> activityDataList) {
        this.activity = activity;
        this.isEditModeOn = false;
        this.overviewActivityDataFragment = overviewActivityDataFragment;
        this.activityDataList = activityDataList;
        this.monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_data_listitem, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ASMeasurements asMeasurements = activityDataList.get(position);

        try {
            this.activityDate = asMeasurements.getMeasurementDate();
            // The stored date string is parsed with Constants.DATE_FORMAT_YYYYMMDD so it can be
            // reformatted without the year further down.
            ASDate = Constants.DATE_FORMAT_YYYYMMDD.parse(activityDate);
        } catch (ParseException e) {
            App.error("Parse Date Error - ", e);
        }


        duration = Utilities.convertMinutesIntoTime(asMeasurements.getTotalDuration(), true);
        // Uses the fragment's formatter so step counts here match the fragment's own formatting.
        steps = overviewActivityDataFragment.decimalFormatWithoutDecimal.format(asMeasurements.getTotalSteps());
        comment = asMeasurements.getComment();

        // TextUtils.isEmpty is true for both null and an empty string, so either hides the comment
        // icon; INVISIBLE keeps the icon's space in the row layout.
        if (TextUtils.isEmpty(comment)) {
            holder.ivOverviewActivityComment.setVisibility(View.INVISIBLE);
        } else {
            holder.ivOverviewActivityComment.setVisibility(View.VISIBLE);
        }
        // The medication icon appears only when the list exists and has at least one entry.
        if (asMeasurements.getMedications() != null && asMeasurements.getMedications().size() > 0) {
            holder.ivOverviewActivityMed.setVisibility(View.VISIBLE);
        } else {
            holder.ivOverviewActivityMed.setVisibility(View.INVISIBLE);
        }


        /*
            Set values in view
         */
        holder.tvOverviewActivitySteps.setText(steps);
        holder.tvOverviewActivityDuration.setText(duration);
        holder.tvOverviewActivityTime.setText(monthdateFormat.format(ASDate));

        if (asMeasurements.isGoalValueAvailable()) {
            holder.ivOverviewActivityTarget.setVisibility(View.VISIBLE);
            // The goal counts as matched when steps reach or pass it: 8000 steps against a goal of
            // 8000 shows the matched icon, and 7999 shows the not-matched one.
            holder.ivOverviewActivityTarget.setImageResource(asMeasurements.getTotalSteps() >= asMeasurements.getGoalTargetSteps() ?
                    R.drawable.ico_data_target_matched : R.drawable.ico_data_target_not_matched);
        } else {
            holder.ivOverviewActivityTarget.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on every bind so they hold this row's current item and position,
        // not those of a recycled row.
        holder.rlOverviewActivityListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInListItem(v, asMeasurements, holder, position);
            }
        });

        holder.rlOverviewActivityListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return onLongPressOnListItem(asMeasurements, holder, position, true);
            }
        });
        // The border comes from the item's flag rather than the holder's, so the selection look
        // follows the data when rows are recycled.
        holder.view.setBackground(activity.getResources().getDrawable(asMeasurements.isEditModeOn ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
    }

    /**
     * Function to perform the operation on long press the item in the row.
     *
     * @param asMeasurements model object
     * @param holder         view holder
     * @param position       position of item in list
     * @return true
     */
    private boolean onLongPressOnListItem(ASMeasurements asMeasurements, ViewHolder holder, int position, boolean isNeedToCheck) {

        // Only the first selection switches the toolbar into edit mode; later long presses just
        // toggle their own item.
        if (!isEditModeOn) {
            setEditModeOn();
        }
        asMeasurements.isEditModeOn = !asMeasurements.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;
        notifyItemChanged(position);
        return true;
    }

    /**
     * Called when user click on item in list.
     * <p/>
     *
     * @param v              - Activity Data list item view
     * @param asMeasurements - ASMeasurement model object
     * @param holder         - ItemData
     * @param position       - Position of item in the list
     */
    private void onClickInListItem(View v, ASMeasurements asMeasurements, ActivityDataListAdapter.ViewHolder holder, int position) {

        // In edit mode a tap toggles selection exactly like a long press; otherwise it hides the
        // keyboard and lets the fragment open the tapped measurement.
        if (isEditModeOn) {
            onLongPressOnListItem(asMeasurements, holder, position, false);
        } else {
            activity.hideSoftKeyboard(holder.view);
            overviewActivityDataFragment.onRecyclerItemClick(asMeasurements, position);
        }
    }

    /**
     * Function to set the "edit" mode on the screen.
     */
    public void setEditModeOn() {
        // Changes only the screen chrome and the mode flag; the item that triggered it is toggled
        // by the caller.
        isEditModeOn = true;
        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        overviewActivityDataFragment.fab.setVisibility(View.GONE);
    }


    /**
     * Function to set edit mode off in the screen.
     */
    public void setEditModeOff() {
        // Restores the back arrow, fab, title and bottom menu, then clears every item's selection.
        isEditModeOn = false;
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        overviewActivityDataFragment.fab.setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);
        activity.handleToolbarBottomMenu(activity, OverviewActivityDataFragment.TAG);

        // Writes false into every item so no row stays selected, then notifyDataSetChanged redraws
        // all borders.
        for (int i = 0; i < activityDataList.size(); i++) {
            activityDataList.get(i).isEditModeOn = isEditModeOn;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return activityDataList.size();
    }

    @Override
    public void onItemDismiss(int position) {

        // Removes the row only from the in-memory list; nothing is deleted from the database here.
        this.activityDataList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false rejects every drag move, so rows cannot be reordered.
        return false;
    }

    /**
     * Caches the row's child views once so onBindViewHolder does not look them up on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public boolean isEditModeOn;
        private View view;
        private ImageView ivOverviewActivityTarget;
        private HMTextView tvOverviewActivitySteps;
        private HMTextView tvOverviewActivityDuration;
        private ImageView ivOverviewActivityMed;
        private HMTextView tvOverviewActivityTime;
        private ImageView ivOverviewActivityComment;
        private RelativeLayout rlOverviewActivityListItem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            ivOverviewActivityTarget = (ImageView) itemView.findViewById(R.id.ivOverviewActivityTarget);
            tvOverviewActivitySteps = (HMTextView) view.findViewById(R.id.tvOverviewActivitySteps);
            tvOverviewActivityDuration = (HMTextView) view.findViewById(R.id.tvOverviewActivityDuration);
            ivOverviewActivityMed = (ImageView) view.findViewById(R.id.ivOverviewActivityMed);
            tvOverviewActivityTime = (HMTextView) view.findViewById(R.id.tvOverviewActivityTime);
            ivOverviewActivityComment = (ImageView) view.findViewById(R.id.ivOverviewActivityComment);
            rlOverviewActivityListItem = (RelativeLayout) view.findViewById(R.id.rlOverviewActivity);
        }
    }

    /**
     * Delete Activity data of mulitple dates
     */
    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<ASMeasurements>> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress bar is visible for
            // the whole delete.
            overviewActivityDataFragment.pbOverviewActivity.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ASMeasurements> doInBackground(Boolean... params) {
            // For each selected item, the detail record is deleted before the main record;
            // setIsDeleted is true when the main delete reports more than zero rows. Unselected
            // items are collected into a new list, and the Boolean parameters are not read.
            ArrayList<ASMeasurements> asMeasurementsAfterDeletion = new ArrayList<>();
            for (int i = 0; i < activityDataList.size(); i++) {
                if (activityDataList.get(i).isEditModeOn) {
                    overviewActivityDataFragment.activitySensorDataHelper.deleteASMeasurementDetailRecord(activityDataList.get(i).getASMeasurementId());
                    activityDataList.get(i).setIsDeleted(overviewActivityDataFragment.activitySensorDataHelper.deleteASMeasurementRecord(activityDataList.get(i).getASMeasurementId()) > 0);
                } else {
                    asMeasurementsAfterDeletion.add(activityDataList.get(i));
                }
            }
            return asMeasurementsAfterDeletion;
        }

        @Override
        protected void onPostExecute(ArrayList<ASMeasurements> asMeasurementsAfterDeletion) {
            // A shorter result means at least one item was selected. If the top fragment is an
            // overview base fragment, its second pager tab is cast to the activity graph and
            // refetched so the chart drops the deleted days.
            if (asMeasurementsAfterDeletion.size() < activityDataList.size()) {
                if (activity.frgStack != null && activity.frgStack.size() > 0) {
                    if (activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                        Constants.isActivityGraphNeedToUpdate = true;
                        ((OverviewActivityGraphFragment) ((OverviewCommonBaseFragment) activity.frgStack.lastElement()).fragmentsForThreeTabPager[1]).fetchData();
                    }
                }
            }

            // The adapter and the fragment are pointed at the same list of remaining items, then
            // the pager is rebuilt and every row redrawn.
            activityDataList = asMeasurementsAfterDeletion;
            /*Initialize adapter*/

            overviewActivityDataFragment.activityDataList = activityDataList;
            overviewActivityDataFragment.setCommonOverviewPager();
            ActivityDataListAdapter.this.notifyDataSetChanged();
            // Edit mode ends by itself only when nothing is left; otherwise the screen stays in
            // edit mode after deleting.
            if (activityDataList.size() == 0) {
                setEditModeOff();
            }
            // The progress bar is checked for null before it is hidden.
            if (overviewActivityDataFragment.pbOverviewActivity != null) {
                overviewActivityDataFragment.pbOverviewActivity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Function to called when we click delete icon.
     */
    public void onDeleteIconClick() {
        // The dialog opens only if at least one item is selected, and the return after showing it
        // means it opens once however many are selected; with none selected, this does nothing.
        for (int i = 0; i < activityDataList.size(); i++) {

            if (activityDataList.get(i).isEditModeOn) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);

                // setCancelable(false) makes the user choose Yes or No rather than dismissing the
                // dialog.
                builder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A new task is created per confirmation because an AsyncTask can
                                // run only once; THREAD_POOL_EXECUTOR lets it run in parallel with
                                // other tasks.
                                deleteDataAsyncTask = new DeleteDataAsyncTask();
                                deleteDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }

                        })
                        .setNegativeButton(R.string.Common_btn_No,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling leaves the selection and edit mode as they
                                        // were.
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = builder.create();
                activity.show(TAG, alertDialog);
                return;
            }
        }
    }

}
