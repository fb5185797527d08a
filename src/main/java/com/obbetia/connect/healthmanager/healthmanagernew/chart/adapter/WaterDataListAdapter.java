/*
 * Shows water measurements as cards in a RecyclerView, each with its date, amount, a goal icon and
 * markers for medications and comments. A tap normally opens the entry through the owning
 * fragment. A long press switches the adapter into an edit mode: the toolbar shows close and
 * delete icons, and each later tap or long press toggles one card's selection. The per-item
 * isEditModeOn flag is the selection state. The delete icon asks for confirmation, then a
 * background task removes the selected entries through WaterDataHelper. The task replaces the
 * list, which the adapter shares with the fragment, and refreshes the pager and the graph tab.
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
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaterDataListAdapter extends RecyclerView.Adapter<WaterDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private final Logger log = LoggerFactory.getLogger(WaterDataListAdapter.class);
    private static final String TAG = WaterDataListAdapter.class.getSimpleName();
    private DashboardActivity activity;
    /**
     * Adapter-wide mode flag. It decides whether a tap opens an entry or toggles its selection;
     * which cards are selected is kept on each WaterMeasurement instead.
     */
    public boolean isEditModeOn;
    /**
     * Public so the fragment and this adapter can point at the same list; the delete task swaps in
     * a new list and hands it back to the fragment.
     */
    public List<WaterMeasurement> waterMeasurementList;
    private WaterDataHelper waterDataHelper = null;
    private OverviewWaterDataFragment overviewWaterDataFragment;
    private DeleteDataAsyncTask asyncWaterDataDelete;
    /**
     * Built in initiateDecimalFormat together with the data helper, so both are ready before the
     * first bind or delete.
     */
    private SimpleDateFormat monthdateFormat = null;

    /**
     * Looks up the card's child views once per inflated row so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ImageView ivWaterTarget, ivWaterMed,ivWaterComment;
        public HMTextView tvWater,tvWaterTime;
        public View view;
        public RelativeLayout rlWater;
        /**
         * Flipped together with the item flag on each toggle, but the card background is chosen
         * from the measurement's flag, not this one.
         */
        public boolean isEditModeOn;
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            ivWaterTarget = (ImageView) view.findViewById(R.id.ivWaterTarget);
            tvWater =  (HMTextView) this.view.findViewById(R.id.tvWater);
            ivWaterMed= (ImageView) this.view.findViewById(R.id.ivWaterMed);
            tvWaterTime = (HMTextView) this.view.findViewById(R.id.tvWaterTime);
            ivWaterComment= (ImageView) this.view.findViewById(R.id.ivWaterComment);
            rlWater= (RelativeLayout) this.view.findViewById(R.id.rlWater);
        }
    }

    public WaterDataListAdapter(DashboardActivity dashboardActivity, OverviewWaterDataFragment overviewWaterDataFragment, List<WaterMeasurement> waterMeasurementList) {
        this.activity = dashboardActivity;
        this.overviewWaterDataFragment = overviewWaterDataFragment;
        this.isEditModeOn = false;
        this.waterMeasurementList = waterMeasurementList;
        initiateDecimalFormat();
    }

    /**
     * Called from the constructor; onBindViewHolder and the delete task would hit null without the
     * formatter and helper it creates.
     */
    public void initiateDecimalFormat() {
        monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
        waterDataHelper = new WaterDataHelper(activity.getApplicationContext());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(activity).
                inflate(R.layout.water_custom_listview, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Prefers the holder's current adapter position when it differs from the passed index, so
        // the item read matches where the row now sits.
        position = (position == holder.getAdapterPosition()) ? position : holder.getAdapterPosition();
        // Guards against a null list or a stale position beyond the list's end; such a row is left
        // unbound rather than throwing.
        if((waterMeasurementList != null) && (position < waterMeasurementList.size())) {
            final WaterMeasurement waterMeasurement = waterMeasurementList.get(position);
            try {
                // The stored date string is parsed with the year-first pattern and reformatted
                // without the year; if parsing fails, the time field is blanked and the error
                // logged.
                holder.tvWaterTime.setText(String.format("%s", monthdateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(waterMeasurement.getMeasurementDate())).trim()));
            }catch (ParseException e){
                log.error(TAG + "onBindViewHolder", e);
                App.error(TAG, "_onBindViewHolder", e);
                holder.tvWaterTime.setText("");
            }
            // The medication icon appears only for a non-null, non-empty medication list; the
            // comment icon only for a non-empty comment.
            holder.ivWaterMed.setVisibility(((waterMeasurement.getMedications() != null) && (waterMeasurement.getMedications().size()>0)) ? View.VISIBLE : View.GONE);
            holder.ivWaterComment.setVisibility(TextUtils.isEmpty(waterMeasurement.getComment()) ? View.GONE : View.VISIBLE);
            holder.tvWater.setText(overviewWaterDataFragment.decimalFormatForThreePrecision.format(waterMeasurement.getWaterConsumedValue()));
            if(waterMeasurement.isGoalValueAvailable()){
                holder.ivWaterTarget.setVisibility(View.VISIBLE);
                // Reaching the goal counts as matched: goal 2.0 with 2.0 consumed shows the
                // matched icon, while 1.5 consumed shows the not-matched one.
                holder.ivWaterTarget.setImageResource(waterMeasurement.getGoalWaterValue() <= waterMeasurement.getWaterConsumedValue() ? R.drawable.ico_data_target_matched : R.drawable.ico_data_target_not_matched);
            }else {
                // INVISIBLE rather than GONE keeps the icon's space, so cards with and without a
                // goal stay aligned.
                holder.ivWaterTarget.setVisibility(View.INVISIBLE);
            }
            // change background if edit mode is on
            holder.view.setBackground((waterMeasurement.isEditModeOn) ? activity.getResources().getDrawable(R.drawable.border_card_cockpit_edit) : activity.getResources().getDrawable(R.drawable.border_card_cockpit));
            // The measurement is captured at bind time, but the position is read at click time so
            // it is current after inserts or removals.
            holder.rlWater.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onClickInListItem(v, waterMeasurement, holder, holder.getAdapterPosition());
                }
            });
            holder.rlWater.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onLongPressOnListItem(waterMeasurement, holder, holder.getAdapterPosition(), true);
                }
            });
        }
    }

    /**
     * In edit mode a tap acts like a long press and toggles selection; otherwise the keyboard is
     * hidden before the fragment opens the entry.
     */
    private void onClickInListItem(View view, WaterMeasurement waterMeasurement, WaterDataListAdapter.ViewHolder viewHolder, int position){
        if(isEditModeOn){
            onLongPressOnListItem(waterMeasurement, viewHolder, position, false);
        } else{
            activity.hideSoftKeyboard(viewHolder.view);
            overviewWaterDataFragment.onRecyclerItemClick(position, waterMeasurement);
        }
    }

    /**
     * The first long press turns edit mode on and also selects the pressed card. notifyItemChanged
     * rebinds that row so its border reflects the new flag. Returning true consumes the long press
     * so no click follows.
     */
    private boolean onLongPressOnListItem(WaterMeasurement waterMeasurement, WaterDataListAdapter.ViewHolder viewHolder, int position, boolean isLongClick){
        if(!isEditModeOn)
            setEditModeOn();
        waterMeasurement.isEditModeOn = !waterMeasurement.isEditModeOn;
        viewHolder.isEditModeOn = !viewHolder.isEditModeOn;
        notifyItemChanged(position);
        return true;
    }

    /**
     * Swaps the toolbar into selection mode: the logo, title and right text are hidden, the back
     * button becomes a close icon and a delete icon appears. The fragment's add button is hidden
     * as well.
     */
    public void setEditModeOn(){
        isEditModeOn = true;
        activity.showHideToolbarObbetiaLogo(false);
        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        overviewWaterDataFragment.fab.setVisibility(View.GONE);
    }

    /**
     * Restores the normal toolbar and add button, clears every item's selection flag and redraws
     * all rows so no edit border remains.
     */
    public void setEditModeOff() {
        isEditModeOn = false;
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        overviewWaterDataFragment.fab.setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);
        activity.handleToolbarBottomMenu(activity, OverviewWaterDataFragment.TAG);
        for (int i = 0; i < waterMeasurementList.size(); i++) {
            waterMeasurementList.get(i).isEditModeOn = isEditModeOn;
        }
        notifyDataSetChanged();
    }

    /**
     * Scans for the first selected item and shows a single confirmation dialog, then stops
     * scanning; with nothing selected no dialog appears.
     */
    public void onDeleteIconClick(){
        for (int i = 0; i < waterMeasurementList.size(); i++) {
            if(waterMeasurementList.get(i).isEditModeOn){
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
                builderSingle.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
                builderSingle.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Refreshes the fragment's current time before the delete runs on
                                // the thread pool.
                                overviewWaterDataFragment.todayDateTime = new Date(System.currentTimeMillis());
                                asyncWaterDataDelete = new DeleteDataAsyncTask();
                                asyncWaterDataDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
                            }
                        })
                        .setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                activity.show(TAG, builderSingle.create());
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (waterMeasurementList != null) ? waterMeasurementList.size() : 0;
    }

    /**
     * Swipe dismissal only drops the row from the in-memory list; nothing is deleted from storage
     * here.
     */
    @Override
    public void onItemDismiss(int position) {
        waterMeasurementList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false reports that drag reordering is not carried out.
        return false;
    }

    private class DeleteDataAsyncTask extends HMAsyncTask<Boolean, Void, ArrayList<WaterMeasurement>> {
        @Override
        protected void onPreExecute() {
            // Shows the list's progress bar while the deletion runs.
            overviewWaterDataFragment.pbWaterList.setVisibility(View.VISIBLE);
        }

        // deletes the selected measurements and returns the ones that remain
        @Override
        protected ArrayList<WaterMeasurement> doInBackground(Boolean... isMed) {
            // Selected items go to the helper and are marked deleted with 1 when it reports more
            // than zero rows, else 0. They are left out of the returned list either way.
            // Unselected items are copied in their original order.
            ArrayList<WaterMeasurement> waterMeasurementsAfterDeletion = new ArrayList<WaterMeasurement>();
            for (int i = 0; i < waterMeasurementList.size(); i++) {
                if(waterMeasurementList.get(i).isEditModeOn) {
                    waterMeasurementList.get(i).setDeleted((waterDataHelper.deleteWaterMeasurement(waterMeasurementList.get(i).getWaterMeasurementID())>0 ? 1 : 0));
                } else {
                    waterMeasurementsAfterDeletion.add(waterMeasurementList.get(i));
                }
            }
            return waterMeasurementsAfterDeletion;
        }

        @Override
        protected void onPostExecute(ArrayList<WaterMeasurement> result) {
            // The graph is refreshed only when something was removed and the top fragment on the
            // activity's stack is the common overview. For example, 5 items with 2 selected give a
            // result of 3, which is fewer than 5. Slot 1 of its three-tab pager is taken to be the
            // water graph.
            if(result.size() < waterMeasurementList.size() && activity.frgStack != null && activity.frgStack.size()>0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment){
                Constants.isWaterGraphNeedToUpdate = true;
                OverviewCommonBaseFragment overviewCommonBaseFragment = (OverviewCommonBaseFragment) activity.frgStack.lastElement();
                OverviewWaterGraphFragment overviewWaterGraphFragment = (OverviewWaterGraphFragment) overviewCommonBaseFragment.fragmentsForThreeTabPager[1];
                overviewWaterGraphFragment.fetchData();
            }
            // Replaces the adapter's list and gives the same list to the fragment, so both keep
            // referring to one collection before the pager is rebuilt.
            waterMeasurementList = result;
            notifyDataSetChanged();
            overviewWaterDataFragment.waterMeasurementList = waterMeasurementList;
            overviewWaterDataFragment.setCommonOverviewPager();
            // When nothing is left there is nothing to select, so edit mode and its toolbar are
            // switched off.
            if (waterMeasurementList.size() == 0){
                setEditModeOff();
            }
            // Checked for null here, unlike in onPreExecute, before hiding the progress bar.
            if(overviewWaterDataFragment.pbWaterList != null) {
                overviewWaterDataFragment.pbWaterList.setVisibility(View.GONE);
            }
        }
    }
}
