/*
 * Shows temperature measurements in a RecyclerView, one row each with date and time, value,
 * medication and comment icons, and a goal-match icon. A tap hands the item to the owning
 * fragment. A long press, or any tap once edit mode is on, toggles that row's selection flag and
 * switches the activity toolbar into a delete state. onDeleteIconClick asks for confirmation if
 * any row is selected. DeleteDataAsyncTask then deletes the selected rows in the background, swaps
 * in the unselected rows, refreshes the fragment's pager and, when rows were removed, makes the
 * graph tab fetch its data again.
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
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recycler adapter for the temperature measurement list
 *
 */
public class TemperatureDataListAdapter extends RecyclerView.Adapter<TemperatureDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Passed as the first argument to log.error and as the key for activity.show when the delete
     * dialog is displayed.
     */
    private static final String TAG = "TemperatureDataListAdapter";

    private final Logger log = LoggerFactory.getLogger(TemperatureDataListAdapter.class);

    /**
     * Shared with the fragment: after a delete this reference is replaced and the new list is
     * written back to the fragment's field.
     */
    public List<TempMeasurement> tempMeasurementList;
    private DashboardActivity activity;
    /**
     * Adapter-wide edit mode, set on the first selection and cleared only by setEditModeOff; each
     * measurement keeps its own isEditModeOn flag as its selection state.
     */
    public boolean isEditModeOn;
    private OverviewTemperatureDataFragment overviewTemperatureDataFragment;

    private TemperatureDataHelper temperatureDataHelper = null;
    /**
     * Both formats are built in reInitiateDecimalFormat and used in onBindViewHolder without a
     * null check, so that method must run before any binding; the constructor ensures this.
     */
    private SimpleDateFormat monthdateFormat = null;
    private SimpleDateFormat timeFormat = null;
    /**
     * Holds the most recent delete task; each confirmation creates a new one.
     */
    private DeleteDataAsyncTask asyncTemperatureDataDelete;


    /**
     * Constructor
     *
     * @param activity   - Dashboard activity
     * @param fragment   - Temperature Data
     * @param itemsList  - List of temperature measurements
     */
    public TemperatureDataListAdapter(DashboardActivity activity, OverviewTemperatureDataFragment fragment, List<TempMeasurement> itemsList) {
        this.activity = activity;
        this.overviewTemperatureDataFragment = fragment;
        isEditModeOn = false;
        tempMeasurementList = itemsList;
        // Reads the fragment's time format and the activity's application context, so it must come
        // after both fields are assigned above.
        reInitiateDecimalFormat();
    }

    /**
     * Holder view for list items
     *
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public ImageView ivTempTarget;
        public HMTextView tvTemperature;
        public ImageView ivTempMed;
        public HMTextView tvTempTime;
        public ImageView ivTempComment;
        /**
         * Toggled together with the measurement's flag, but binding draws the border from the
         * measurement's flag, not this one.
         */
        public boolean isEditModeOn;
        public RelativeLayout rlTemperature;

        /**
         * Constructor
         *
         * @param itemView - inflated list item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            isEditModeOn = false;
            ivTempTarget = view.findViewById(R.id.ivTempTarget);
            tvTemperature = view.findViewById(R.id.tvTemperature);
            ivTempMed = view.findViewById(R.id.ivTempMed);
            tvTempTime = view.findViewById(R.id.tvTempTime);
            ivTempComment = view.findViewById(R.id.ivTempComment);
            rlTemperature = view.findViewById(R.id.rlTemperature);
        }
    }

    @NonNull
    @Override
    public TemperatureDataListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new TemperatureDataListAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.temprature_custom_listview, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        if(tempMeasurementList != null) {
            return tempMeasurementList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Uses the holder's current adapter position when it differs from the one passed in.
        if (position != holder.getAdapterPosition()) {
            position = holder.getAdapterPosition();
        }

        // Skips binding if the index lies beyond the list, which can happen after the list
        // reference has been replaced.
        if (tempMeasurementList != null && position < tempMeasurementList.size()) {
            final TempMeasurement tempMeasurements = tempMeasurementList.get(position);

            try {

                // Parses the stored date and time strings with the two Constants parsers,
                // reformats them as month-day and clock time, and puts them on two lines separated
                // by a newline.
                String dateTime = String.format("%s\n%s", monthdateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(tempMeasurements.getMeasurementDate())).trim(), timeFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(tempMeasurements.getMeasurementTime())).trim());

                holder.tvTempTime.setText(dateTime);
            }
            catch (ParseException e) {

                log.error(TAG,"onBindViewHolder", e);
                App.error("onBindViewHolder", e);

                // Clears the text on a parse failure so a recycled row doesn't keep the previous
                // item's date.
                holder.tvTempTime.setText("");
            }

            //Show medication icon if available
            if (tempMeasurements.getMedications() != null && tempMeasurements.getMedications().size() > 0) {
                holder.ivTempMed.setVisibility(View.VISIBLE);
            }
            else {
                holder.ivTempMed.setVisibility(View.GONE);
            }

            //show comment icon if available
            if (!TextUtils.isEmpty(tempMeasurements.getComment())) {
                holder.ivTempComment.setVisibility(View.VISIBLE);
            }
            else {
                holder.ivTempComment.setVisibility(View.GONE);
            }

            // Uses the fragment's one-decimal formatter on the display value, so the formatter
            // must exist on the fragment before binding.
            holder.tvTemperature.setText(overviewTemperatureDataFragment.decimalFormatForOnePrecision.format(tempMeasurements.getDisplayTemperatureValue()));

            if (tempMeasurements.isGoalValueAvailable()) {
                holder.ivTempTarget.setVisibility(View.VISIBLE);

                // Counts as matched if the reading lies within either the inclusive Fahrenheit
                // range or the inclusive Celsius range; for example a Celsius value of 37.2 with
                // bounds 36.5 to 37.5 shows the matched icon even if the Fahrenheit check fails.
                holder.ivTempTarget.setImageResource(((tempMeasurements.getFahrenheitMin() <= tempMeasurements.getFahrenheitFloat()) && (tempMeasurements.getFahrenheitFloat() <= tempMeasurements.getFahrenheitMax())) || ((tempMeasurements.getCelsiusMin() <= tempMeasurements.getCelsiusFloat()) && (tempMeasurements.getCelsiusFloat() <= tempMeasurements.getCelsiusMax())) ? R.drawable.ico_data_target_matched : R.drawable.ico_data_target_not_matched);
            }
            else {
                // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the
                // medication and comment icons.
                holder.ivTempTarget.setVisibility(View.INVISIBLE);
            }

            //Change view style for selection
            holder.view.setBackground(activity.getResources().getDrawable(tempMeasurements.isEditModeOn ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));

            // Listeners are set again on every bind and read the holder's position at click time,
            // so they use the row's current index rather than the one it was bound at.
            holder.rlTemperature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickInListItem(view, tempMeasurements, holder, holder.getAdapterPosition());
                }
            });

            holder.rlTemperature.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onLongPressOnListItem(tempMeasurements, holder, holder.getAdapterPosition(), true);
                }
            });
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false means drag reordering is refused.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the row from the list and the view only; no database delete happens here.
        tempMeasurementList.remove(position);
        notifyItemRemoved(position);
    }

    private void onClickInListItem(View itemView, TempMeasurement tempMeasurements, TemperatureDataListAdapter.ViewHolder holder, int position) {
        // In edit mode a tap toggles selection instead of opening the measurement.
        if(isEditModeOn) {
            onLongPressOnListItem(tempMeasurements, holder, position, false);
        }
        else {
            activity.hideSoftKeyboard(holder.view);
            overviewTemperatureDataFragment.onRecyclerItemClick(position, tempMeasurements);
        }
    }

    private boolean onLongPressOnListItem(TempMeasurement tempMeasurements, TemperatureDataListAdapter.ViewHolder holder, int position, boolean isLongPress) {

        if(!isEditModeOn) {
            setEditModeOn();
        }

        // A second press deselects the row; deselecting the last selected row does not leave edit
        // mode, which only setEditModeOff does.
        tempMeasurements.isEditModeOn = !tempMeasurements.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;

        // Rebinds this row so its border reflects the new selection.
        notifyItemChanged(position);
        return true;
    }

    /**
     * Swaps the toolbar to a close button and a delete icon and hides the floating button, so that
     * delete is the only action offered while rows are selected.
     */
    public void setEditModeOn() {

        isEditModeOn=true;

        activity.showHideToolbarObbetiaLogo(false);
        activity.showHideToolbarTitle(false);

        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        overviewTemperatureDataFragment.fab.setVisibility(View.GONE);
    }

    public void setEditModeOff() {

        isEditModeOn=false;

        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        overviewTemperatureDataFragment.fab.setVisibility(View.VISIBLE);

        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);

        //show bottom menu bar
        activity.handleToolbarBottomMenu(activity, OverviewTemperatureDataFragment.TAG);

        // Clears every row's selection flag; notifyDataSetChanged then rebinds all rows with the
        // normal border.
        for (int i = 0; i < tempMeasurementList.size(); i++) {
            tempMeasurementList.get(i).isEditModeOn = isEditModeOn;
        }
        notifyDataSetChanged();
    }

    /**
     * Calling it again picks up the current default locale and the fragment's current time format,
     * and creates a new data helper.
     */
    public void reInitiateDecimalFormat() {
        monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
        timeFormat = overviewTemperatureDataFragment.getTimeFormatWithMeridian();

        temperatureDataHelper = new TemperatureDataHelper(activity.getApplicationContext());
    }

    /**
     * Delete data on tap of delete icon
     */
    public void onDeleteIconClick() {
        // Stops at the first selected row, so the dialog appears at most once per tap; with no
        // selection nothing happens.
        for (int i = 0; i < tempMeasurementList.size(); i++) {
            if (tempMeasurementList.get(i).isEditModeOn) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                // set title
                alertDialogBuilder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);

                // set dialog message
                alertDialogBuilder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData).setCancelable(false).setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        asyncTemperatureDataDelete = new DeleteDataAsyncTask();
                        // Runs on the thread pool instead of the serial default; the Boolean
                        // argument is not read by doInBackground.
                        asyncTemperatureDataDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

                    }
                }).setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                activity.show(TAG, alertDialog);

                return;
            }
        }
    }

    private class DeleteDataAsyncTask extends HMAsyncTask<Boolean, Void, ArrayList<TempMeasurement>> {

        @Override
        protected void onPreExecute() {
            // Shows the fragment's progress bar until onPostExecute hides it.
            overviewTemperatureDataFragment.pbTempList.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<TempMeasurement> doInBackground(Boolean... booleans) {

            ArrayList<TempMeasurement> itemLeft = new ArrayList<>();

            // Walks the shared list off the main thread. Selected rows are left out of the result
            // whether or not the database delete succeeds; setDeleted records whether the delete
            // affected more than zero rows.
            for (int i = 0; i < tempMeasurementList.size(); i++) {
                //delete items selected for delete
                if (tempMeasurementList.get(i).isEditModeOn) {
                    tempMeasurementList.get(i).setDeleted(temperatureDataHelper.deleteTemperatureMeasurement(tempMeasurementList.get(i).getTemperatureMeasurementID()) > 0);
                } else {
                    itemLeft.add(tempMeasurementList.get(i));
                }
            }
            return itemLeft;
        }

        @Override
        protected void onPostExecute(ArrayList<TempMeasurement> itemLeft) {

            // A shorter result means at least one row was selected. The graph is refreshed only
            // when the top of the fragment stack is an OverviewCommonBaseFragment, whose tab at
            // index 1 is cast to the graph fragment and refetched.
            if (itemLeft.size() < tempMeasurementList.size()) {
                //if items are deleted then need to update graph tab
                if (activity.frgStack != null && activity.frgStack.size() > 0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                    Constants.isTemperatureGraphNeedToUpdate = true;
                    OverviewTemperatureGraphFragment fragment = (OverviewTemperatureGraphFragment)((OverviewCommonBaseFragment) activity.frgStack.lastElement()).fragmentsForThreeTabPager[1];
                    fragment.fetchData();
                }
            }

            // Replaces the list reference instead of editing it, then hands the same new list to
            // the fragment so both stay in step.
            tempMeasurementList = itemLeft;
            notifyDataSetChanged();
            overviewTemperatureDataFragment.tempMeasurementList = tempMeasurementList;
            overviewTemperatureDataFragment.setCommonOverviewPager();

            // With no rows left there is nothing to select, so the toolbar returns to normal.
            if (tempMeasurementList.size() == 0) {
                setEditModeOff();
            }

            // The progress bar is null-checked here, unlike in onPreExecute.
            if (overviewTemperatureDataFragment.pbTempList != null) {
                overviewTemperatureDataFragment.pbTempList.setVisibility(View.GONE);
            }
        }
    }
}
