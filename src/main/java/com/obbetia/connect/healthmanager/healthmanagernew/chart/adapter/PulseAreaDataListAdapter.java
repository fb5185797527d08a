/*
 * Binds a list of pulse measurements into card rows and adds a selection mode for deleting several
 * rows at once. A long press, or a tap while edit mode is on, toggles the row's measurement flag
 * isEditModeOn, which is the selection; a tap outside edit mode is passed to the owning fragment.
 * The delete icon opens a confirmation dialog, and its Yes button starts DeleteDataAsyncTask. That
 * task deletes the flagged measurements on a worker thread, then on the UI thread swaps in the
 * surviving list and refreshes the fragment, its tabs and possibly the graph tab. The adapter, its
 * fragment and the task all share the pulseMeasurementsList reference and the per-item flags.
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
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseAreaDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseAreaGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseAreaDataListAdapter extends RecyclerView.Adapter<PulseAreaDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter{
    /**
     * PulseAreaDataListAdapter Log
     */
    private static final String TAG = PulseAreaDataListAdapter.class.getSimpleName();
    /**
     * Errors go to this slf4j logger and also to App.error under TAG.
     */
    private final Logger log = LoggerFactory.getLogger(PulseAreaDataListAdapter.class);

    /**
     * Replaced with a new task each time the delete dialog is confirmed, because an AsyncTask
     * instance can run only once.
     */
    private DeleteDataAsyncTask deleteDataAsyncTask;

    /**
     * SimpleDateFormat object
     */
    private SimpleDateFormat monthdateFormat = null,timeFormat = null;//12 or 24 hr format patterns basing on device settings

    /**
     * list of PulseMeasurements
     */
    public List<PulseMeasurement> pulseMeasurementsList;

    /**
     * whether edit mode is on
     */
    public boolean isEditModeOn;

    /**
     * DashboardActivity instance
     */
    private DashboardActivity activity;

    /**
     * PulseAreaDataFragment
     */
    private OverviewPulseAreaDataFragment frgPulseDataOverview;

    /**
     * PulseAreaDataListAdapter constructor
     * @param activity DashboardActivity instance
     * @param frgPulseDataOverview PulseAreaDataFragment frgPulseDataOverview
     * @param pulseMeasurementsList list of PulseMeasurements
     */
    public PulseAreaDataListAdapter(DashboardActivity activity, OverviewPulseAreaDataFragment frgPulseDataOverview, List<PulseMeasurement> pulseMeasurementsList) {
        // The fragment is dereferenced here for its time format, so it must not be null, and rows
        // show times in the fragment's 12 or 24 hour style.
        this.activity=activity;
        this.isEditModeOn = false;
        this.frgPulseDataOverview = frgPulseDataOverview;
        this.pulseMeasurementsList = pulseMeasurementsList;
        this.timeFormat = frgPulseDataOverview.getTimeFormatWithMeridian();
        this.monthdateFormat=new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
    }

    @Override
    public PulseAreaDataListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the inflated row to RecyclerView, which adds it to the
        // parent itself.
        return new PulseAreaDataListAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.pulse_area_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PulseAreaDataListAdapter.ViewHolder holder, final int position) {
        //already have the list of PulseMeasurement
        final PulseMeasurement pulseMeasurement = pulseMeasurementsList.get(position);

        // All three strings start as null; one parse failure skips every remaining assignment, so
        // strDateTime stays null even when only the start time is bad.
        String strDate=null,strTime = null,strDateTime = null;
        try{

            String pulseMeasurementDate = pulseMeasurement.getMeasurementDate();

            // The measurement date and the start time are stored as separate strings with
            // different formats, so each is parsed with its own constant format.
            Date date = Constants.DATE_FORMAT_YYYYMMDD.parse(pulseMeasurementDate);

            String pulseStartTime = pulseMeasurement.getStartTime();

            Date startTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(pulseStartTime);

            strDate = monthdateFormat.format(date);

            strTime = timeFormat.format(startTime);

            // The date and time go on two lines; for example, a date "D" and a time "T" become
            // "D\nT".
            strDateTime = String.format("%s\n%s", strDate, strTime);
        }catch (ParseException pe){
            // A failed parse is logged, and the row is still bound with its pulse, duration and
            // icons.
            App.error(TAG, "generateTable() - ", pe);
            log.error(TAG + "_generateTable() - ", pe);
        }

        //set pulse average into the textview
        holder.tvPulse.setText(String.valueOf(pulseMeasurement.getPulseAverage()));

        //set duration into the textview
        holder.tvDuration.setText(Utilities.convertMinutesIntoTime(pulseMeasurement.getDuration(), true));

        //set date and time into the textview, empty if they could not be parsed
        holder.tvTime.setText(strDateTime);

        // The listener captures the position and measurement of this bind, and it is set again on
        // every rebind, so a recycled holder never acts on an older item.
        holder.rlPulseAreaData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickInListItem(view, pulseMeasurement, holder, position);
            }
        });

        holder.rlPulseAreaData.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the click listener does not also fire
                // and toggle the item back.
                return onLongPressOnListItem(pulseMeasurement, holder, position, true);// if false call click event also
            }
        });

        // INVISIBLE rather than GONE keeps the icon's space, so the other views keep their places
        // whether or not medications exist.
        holder.ivMed.setVisibility( pulseMeasurement.getMedications()!=null && pulseMeasurement.getMedications().size()>0 ?View.VISIBLE:View.INVISIBLE);// setMedicationByte
        holder.ivComment.setVisibility(TextUtils.isEmpty(pulseMeasurement.getComment()) ? View.INVISIBLE : View.VISIBLE);// comment_icon

        if(pulseMeasurement.isGoalValueAvailable()){
            holder.ivTarget.setVisibility(View.VISIBLE);

            // Both bounds are inclusive; with a target of 60 to 100, an average of 100 shows the
            // matched icon and 101 shows the not-matched icon.
            holder.ivTarget.setImageResource((pulseMeasurement.getPulseTargetMin()<=pulseMeasurement.getPulseAverage() && pulseMeasurement.getPulseTargetMax()>=pulseMeasurement.getPulseAverage())?R.drawable.ico_data_target_matched:R.drawable.ico_data_target_not_matched);
        }else{
            holder.ivTarget.setVisibility(View.INVISIBLE);
        }

        // The border comes from the measurement's flag, not the holder's, so the selection follows
        // the data when holders are recycled.
        holder.view.setBackground(activity.getResources().getDrawable(pulseMeasurement.isEditModeOn ? R.drawable.border_card_cockpit_edit :R.drawable.border_card_cockpit ));
    }

    /**
     * method to handle on long press on list item
     * @param pulseMeasurement PulseMeasurement
     * @param holder ViewHolder
     * @param position position
     * @return
     */
    private boolean onLongPressOnListItem(PulseMeasurement pulseMeasurement, ViewHolder holder, int position, boolean isLongPress) {
        // The first long press switches the toolbar into edit mode; later presses only toggle
        // selection.
        if (!isEditModeOn) {
            setEditModeOn();
        }
        //set/unset edit
        pulseMeasurement.isEditModeOn = !pulseMeasurement.isEditModeOn;

        holder.isEditModeOn = !holder.isEditModeOn;

        // Rebinding this one position redraws its border to show the new selection state.
        notifyItemChanged(position);
        return true;
    }


    /**
     * method to handle click on list item
     * @param view View
     * @param pulseMeasurement PulseMeasurement instance
     * @param holder ViewHolder
     * @param position position in the list
     */
    private void onClickInListItem(View view, PulseMeasurement pulseMeasurement, ViewHolder holder, int position) {
        // While edit mode is on, a tap toggles selection like a long press instead of opening the
        // item.
        if (isEditModeOn) {
            onLongPressOnListItem(pulseMeasurement, holder, position, false);
        } else {
            // The keyboard is hidden before the fragment handles the item click.
            activity.hideSoftKeyboard(holder.view);//call activity to hide keyboard
            frgPulseDataOverview.onRecyclerItemClick(position,pulseMeasurement);
        }
    }

    /**
     * set edit mode on, triggered on long press
     */
    public void setEditModeOn() {

        // Only the mode and the toolbar change here; selecting an item is done by the caller
        // toggling that measurement's flag.
        isEditModeOn = true;

        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        // The add button is hidden so new data can't be added while items are selected.
        frgPulseDataOverview.fab.setVisibility(View.GONE);//owerview hide add button
    }

    /**
     * Leaves edit mode by restoring the back arrow, title and add button, hiding the delete icon
     * and clearing every selection.
     */
    public void setEditModeOff() {
        isEditModeOn = false;

        //show back arrow
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);

        frgPulseDataOverview.fab.setVisibility(View.VISIBLE);



        activity.showHideToolbarTitle(true);

        activity.showHideToolbarIconRight(false);


        // The bottom menu is rebuilt for this fragment's tag, undoing the toolbar changes made
        // when edit mode was on.
        activity.handleToolbarBottomMenu(activity,OverviewPulseAreaDataFragment.TAG);

        // Every flag is cleared, so no item stays selected and gets deleted by a later delete
        // action.
        for(int i = 0; i < pulseMeasurementsList.size(); i++)
            pulseMeasurementsList.get(i).isEditModeOn = isEditModeOn;

        // A full refresh is needed because any number of rows may have lost their edit border.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count follows the current list reference, which onPostExecute replaces after a
        // delete.
        return pulseMeasurementsList.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from the in-memory list only and animates its removal.
        pulseMeasurementsList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false refuses every drag move, so rows can't be reordered.
        return false;
    }


    /**
     * class to perform DeleteDataAsyncTask
     */
    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<PulseMeasurement>> {

        //base delete method to delete selected data from db

        @Override
        protected void onPreExecute() {
            //set loading progressbar visible
            frgPulseDataOverview.pbPulseData.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread and reads the shared list, building a new list of the items that
         * stay; the shared list itself is not shortened here.
         */
        @Override
        protected ArrayList<PulseMeasurement> doInBackground(Boolean... params) {
            ArrayList<PulseMeasurement> tmpList = new ArrayList<>();

            for (int i = 0; i < pulseMeasurementsList.size(); i++) {
                if (pulseMeasurementsList.get(i).isEditModeOn) {
                    long response;
                    // Only flagged items are deleted through the fragment's helper.
                    response = frgPulseDataOverview.pulseAreaDataHelper.deleteMeasurement(pulseMeasurementsList.get(i).getPulseMeasurementID());

                    // A positive result counts as a success: the item is marked deleted, queued
                    // for sync and left out of the survivors. With a failed delete the item is
                    // kept and stays flagged. For example, 5 items with 2 flagged and one failed
                    // delete give 4 survivors.
                    if (response > 0) {
                        pulseMeasurementsList.get(i).setDeleted(true);
                        frgPulseDataOverview.pulseAreaDataHelper.insertIntoSyncQ(pulseMeasurementsList.get(i).getPulseMeasurementID(), activity);

                    } else {
                        tmpList.add(pulseMeasurementsList.get(i));
                    }
                } else {
                    tmpList.add(pulseMeasurementsList.get(i));
                }
            }
            return tmpList;
        }

        @Override
        protected void onPostExecute(ArrayList<PulseMeasurement> pulseMeasurementsList) {
            // A shorter result means at least one delete worked; in the example, 4 < 5, so the
            // graph is refreshed.
            if (pulseMeasurementsList.size() < PulseAreaDataListAdapter.this.pulseMeasurementsList.size()) {

                //send fetch data command to update Graph tab data
                if ( activity.frgStack!=null && activity.frgStack.size()>0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                    // The flag is set and the graph tab, at index 1 of the overview pager on top
                    // of the fragment stack, fetches its data again.
                    Constants.isPulsetAreaGraphNeedToUpdate = true;
                    ((OverviewPulseAreaGraphFragment) ((OverviewCommonBaseFragment) activity.frgStack.lastElement()).fragmentsForThreeTabPager[1]).fetchData();
                }
            }

            // The adapter and the fragment are both pointed at the same survivors list, so the tab
            // texts and the rows agree.
            PulseAreaDataListAdapter.this.pulseMeasurementsList = pulseMeasurementsList;
            //update data to overview activity for updating the tabs text
            frgPulseDataOverview.pulseAreaListData = PulseAreaDataListAdapter.this.pulseMeasurementsList;
            frgPulseDataOverview.setCommonOverviewPager();

            PulseAreaDataListAdapter.this.notifyDataSetChanged();

            // Edit mode is left only when no rows remain; otherwise it stays on, and any items
            // whose delete failed are still selected.
            if (PulseAreaDataListAdapter.this.pulseMeasurementsList.size() == 0)
                setEditModeOff();

            // The progress bar is null-checked here, though onPreExecute used it without a check.
            if (frgPulseDataOverview.pbPulseData != null)
                frgPulseDataOverview.pbPulseData.setVisibility(View.GONE);
        }
    }

    /**
     * called to delete all pulseMeasurements selected from the list
     */
    public void onDeleteIconClick() {
        // Scans for the first selected item only to decide whether to ask; one dialog then covers
        // all selected items, and the break stops further dialogs. With nothing selected, nothing
        // happens.
        for (int i = 0; i < pulseMeasurementsList.size(); i++) {
            if (pulseMeasurementsList.get(i).isEditModeOn) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);

                // The dialog is not cancelable, so it must be closed with Yes or No; No keeps the
                // current selection.
                alertBuilder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData).setCancelable(false).
                        setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                deleteDataAsyncTask = new DeleteDataAsyncTask();
                                // The thread pool executor lets this task run without waiting
                                // behind other AsyncTasks on the serial executor.
                                deleteDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }
                        }).
                        setNegativeButton(R.string.Common_btn_No,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                activity.show(TAG, alertBuilder.create());
                break;
            }
        }
    }

    /**
     * ViewHolder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * View instance
         */
        public View view;

        /**
         * TextView instance for showing Start Date and Time
         */
        public HMTextView tvTime;

        /**
         * This is the row's click and long-press target, wired up in onBindViewHolder.
         */
        RelativeLayout rlPulseAreaData;

        /**
         * ImageView instance for showing target
         */
        HMImageView ivTarget;//ico_data_target_matched

        /**
         * ImageView instance for showing medication associated with PulseMeasurement
         */
        public ImageView ivMed;//ico_data_med

        /**
         * TextView instance for showing Duration from PulseMeasurement
         */
        public HMTextView tvDuration;

        /**
         * TextView instance for showing Pulse from PulseMeasurement
         */
        public HMTextView tvPulse;

        /**
         * ImageView instance for showing comment
         */
        public ImageView ivComment;//ico_data_comment

        /**
         * whether edit mode is on for association with pulseMeasurement actually
         */
        public boolean isEditModeOn;


        /**
         * public constructor
         * @param view
         */
        public ViewHolder(View view) {
            super(view);
            this.view=view;

            // Views are looked up once per holder and reused whenever the holder is rebound.
            rlPulseAreaData = (RelativeLayout) view.findViewById(R.id.rlPulseAreaData);

            ivTarget = (HMImageView) this.view.findViewById(R.id.ivTarget);

            tvTime = (HMTextView) this.view.findViewById(R.id.tvTime);

            ivMed = (ImageView) this.view.findViewById(R.id.ivMed);

            tvDuration = (HMTextView) this.view.findViewById(R.id.tvDuration);

            tvPulse = (HMTextView) this.view.findViewById(R.id.tvPulse);

            ivComment = (ImageView) this.view.findViewById(R.id.ivComment);

        }
    }


}
