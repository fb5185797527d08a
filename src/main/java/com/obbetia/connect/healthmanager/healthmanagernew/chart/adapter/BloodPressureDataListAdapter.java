/*
 * Backs a RecyclerView of blood pressure readings. Each row shows the date and time, the systolic
 * and diastolic values, comment and medication markers, and whether the reading meets its goal
 * ranges. A tap hands the reading to the owning data fragment. A long press turns on edit mode and
 * toggles the row's selection flag, which is stored on the BPMeasurement itself. The toolbar
 * delete action asks for confirmation and removes the selected readings in a background task, then
 * installs the remaining list and refreshes the fragment's pager. Leaving edit mode clears every
 * selection and restores the toolbar.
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
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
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
 * Swipe dismissal from the item touch helper removes rows, while drag moves are refused.
 */
public class BloodPressureDataListAdapter extends RecyclerView.Adapter<BloodPressureDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private final Logger log = LoggerFactory.getLogger(BloodPressureDataListAdapter.class);
    private static final String TAG = BloodPressureDataListAdapter.class.getSimpleName();
    private DashboardActivity activity;
    private OverviewBloodPressureDataFragment frgBPDataOverview;
    /**
     * This is the live list the adapter binds from. After a batch delete it is replaced by a new
     * list, which is also handed to the fragment as bpMeasurementsListData.
     */
    public List<BPMeasurement> bpMeasurements;
    /**
     * These are scratch fields written during binding, so after a bind they hold the values of
     * whichever row was bound last.
     */
    private String bp_time = null;
    private Date bpDate = null, bpTime = null;
    private String bp_date = null;
    private String bpDateTime = null;
    private SimpleDateFormat monthdateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private String strSys, strDia, comment, temp;
    OverviewBloodPressureGraphFragment overviewBloodPressureGraphFragment;
    private DeleteDataAsyncTask deleteDataAsyncTask;
    /**
     * This is the adapter-wide edit mode. It is separate from each measurement's isEditModeOn,
     * which marks that single row as selected.
     */
    public boolean isEditModeOn;

    public BloodPressureDataListAdapter(DashboardActivity context, OverviewBloodPressureDataFragment bpDataFragment, List<BPMeasurement> moviesList) {
        this.activity = context;
        this.frgBPDataOverview = bpDataFragment;
        this.isEditModeOn = false;
        this.bpMeasurements = moviesList;
        // The time format comes from the owning fragment, while the day format is built here from
        // Constants.DATE_FORMAT_WITHOUT_YEAR in the default locale.
        timeFormat = frgBPDataOverview.getTimeFormatWithMeridian();
        monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.bloodpressure_custome_listview, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return bpMeasurements.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        final BPMeasurement bloodpressureMeasurements = bpMeasurements.get(i);

        try {
            // Date and time are stored as separate strings. Each is parsed with its own stored
            // pattern and reformatted, and the two are joined by a newline so tvTime shows the day
            // above the time. A parse failure is logged through both the logger and App.error.
            bpDateTime = String.format("%s\n%s", monthdateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(bloodpressureMeasurements.getMeasurementDate()))
                    , timeFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(bloodpressureMeasurements.getMeasurementTime())));
        } catch (ParseException e) {
            log.error(TAG, "generateTable()", e);
            App.error("generateTable() - ", e);
            bp_time = "";
        }


        strSys = bloodpressureMeasurements.getSystolic() + "" != null ? bloodpressureMeasurements.getSystolic() + "" : "";
        strDia = String.valueOf(bloodpressureMeasurements.getDiastolic()) != null ? String.valueOf(bloodpressureMeasurements.getDiastolic()) : "";
        comment = bloodpressureMeasurements.getComment();


        // INVISIBLE keeps the icon's space in the layout, so the other row views do not shift when
        // the icon is hidden.
        viewHolder.ivComment.setVisibility(TextUtils.isEmpty(comment) ? View.INVISIBLE : View.VISIBLE);

        // The medication icon appears only when the medication list is non-null and holds at least
        // one entry.
        viewHolder.ivMed.setVisibility((bloodpressureMeasurements.getMedications() != null && bloodpressureMeasurements.getMedications().size() > 0) ? View.VISIBLE : View.INVISIBLE);

        viewHolder.tvTime.setText(bpDateTime);
        viewHolder.tvsys.setText(strSys);
        viewHolder.tvDia.setText(strDia);

        // The listeners capture this row's measurement and bound position i, and they are replaced
        // on every bind.
        viewHolder.rlBloodpressureListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInListItem(v, bloodpressureMeasurements, viewHolder, i);
            }
        });

        viewHolder.rlBloodpressureListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPressOnListItem(bloodpressureMeasurements, viewHolder, i, true);
            }
        });

        // The matched icon needs all six inclusive bounds to hold. For example, systolic 120 in
        // 110–130, diastolic 80 in 70–85 and pulse 65 in 60–100 gives matched, but a pulse of 101
        // alone gives not matched.
        if (bloodpressureMeasurements.isGoalValueAvailable()) {
            viewHolder.ivTarget.setVisibility(View.VISIBLE);
            if (bloodpressureMeasurements.getSystolicTargetMin() <= bloodpressureMeasurements.getSystolic() && bloodpressureMeasurements.getSystolicTargetMax() >= bloodpressureMeasurements.getSystolic() && bloodpressureMeasurements.getDiastolicTargetMin() <= bloodpressureMeasurements.getDiastolic() && bloodpressureMeasurements.getDiastolicTargetMax() >= bloodpressureMeasurements.getDiastolic() && bloodpressureMeasurements.getPulseTargetMin() <= bloodpressureMeasurements.getPulse()
                    && bloodpressureMeasurements.getPulseTargetMax() >= bloodpressureMeasurements.getPulse()) {
                viewHolder.ivTarget.setImageResource(R.drawable.ico_data_target_matched);
            } else {
                viewHolder.ivTarget.setImageResource(R.drawable.ico_data_target_not_matched);
            }
        } else {
            viewHolder.ivTarget.setVisibility(View.INVISIBLE);
        }
        // The border follows the measurement's selection flag rather than the holder's, so a
        // selection survives view recycling.
        viewHolder.view.setBackground(activity.getResources().getDrawable(bloodpressureMeasurements.isEditModeOn ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
    }

    // Toggles the selection of an item, switching the list into edit mode first if needed
    private boolean onLongPressOnListItem(BPMeasurement bloodpressureMeasurements, ViewHolder holder, int position, boolean fromLongPressListener) {
        if (!isEditModeOn) {
            setEditModeOn();
        }
        // The measurement flag is what onBindViewHolder, onDeleteIconClick and the delete task
        // read.
        bloodpressureMeasurements.isEditModeOn = !bloodpressureMeasurements.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;
        // Rebinding this row swaps its border drawable to show the new selection state.
        notifyItemChanged(position);
        return true;
    }

    private void onClickInListItem(View view, BPMeasurement
            bloodpressureMeasurements, ViewHolder holder, int position) {
        // In edit mode a tap toggles selection the same way a long press does. Otherwise it hides
        // the keyboard and passes the position and measurement to the fragment.
        if (isEditModeOn) {
            onLongPressOnListItem(bloodpressureMeasurements, holder, position, false);
        } else {
            activity.hideSoftKeyboard(holder.view);
            frgBPDataOverview.onRecyclerItemClick(position, bloodpressureMeasurements);
        }
    }

    /**
     * Looks up the row's child views once at creation, so binding does not repeat the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public RelativeLayout rlBloodpressureListItem;
        public ImageView ivTarget, ivMed, ivComment;
        public HMTextView tvsys, tvDia, tvTime;
        public boolean isEditModeOn;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.rlBloodpressureListItem = (RelativeLayout) view.findViewById(R.id.bloodpressurell);
            this.ivTarget = (ImageView) this.view.findViewById(R.id.ivTarget);
            this.tvsys = (HMTextView) this.view.findViewById(R.id.tvSys);
            this.tvDia = (HMTextView) this.view.findViewById(R.id.tvDia);
            this.ivMed = (ImageView) this.view.findViewById(R.id.ivMed);
            this.tvTime = (HMTextView) this.view.findViewById(R.id.tvTime);
            this.ivComment = (ImageView) this.view.findViewById(R.id.ivComment);

        }

    }

    /**
     * Switches only the toolbar and the fab into selection mode: the title and right text are
     * hidden, the back button becomes a close icon, the delete icon is shown and the fab is
     * hidden. Rows are not touched here.
     */
    public void setEditModeOn() {
        isEditModeOn = true;
        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        frgBPDataOverview.fab.setVisibility(View.GONE);
    }

    /**
     * Restores the toolbar and fab and lets the activity rebuild its bottom menu for this
     * fragment's tag. It then clears every measurement's selection and rebinds all rows.
     */
    public void setEditModeOff() {
        isEditModeOn = false;
        DashboardActivity activity = this.activity;
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        frgBPDataOverview.fab.setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);

        DashboardActivity dashboardActivity = activity;
        dashboardActivity.handleToolbarBottomMenu(dashboardActivity, OverviewBloodPressureDataFragment.TAG);
        for (int i = 0; i < bpMeasurements.size(); i++) {
            bpMeasurements.get(i).isEditModeOn = isEditModeOn;
        }
        notifyDataSetChanged();
    }

    /**
     * A swipe removes the reading only from the in-memory list. Nothing is deleted from storage
     * here.
     */
    @Override
    public void onItemDismiss(int position) {
        bpMeasurements.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The loop only checks whether any row is selected. The break makes sure at most one dialog is
     * shown, however many rows are selected.
     */
    public void onDeleteIconClick() {
        for (int i = 0; i < bpMeasurements.size(); i++) {
            if (bpMeasurements.get(i).isEditModeOn) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
                alertDialogBuilder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData).setCancelable(false).setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteDataAsyncTask = new DeleteDataAsyncTask();
                        // Confirming starts the delete task on the shared thread pool executor.
                        deleteDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }

                })
                        .setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                activity.show(TAG, alertDialogBuilder.create());
                break;
            }
        }
    }

    /**
     * Returning false refuses every drag reorder.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<BPMeasurement>> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the progress bar is visible before the
            // background work starts.
            frgBPDataOverview.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<BPMeasurement> doInBackground(Boolean... arg0) {
            // Each selected reading is deleted by its ID through the fragment's helper and marked
            // deleted when the helper returns a count above zero. Selected readings are left out
            // of the result whatever the count, and unselected ones are copied in. For example,
            // five rows with two selected yield a list of three.
            ArrayList<BPMeasurement> list = new ArrayList<>();
            for (int i = 0; i < bpMeasurements.size(); i++) {
                if (bpMeasurements.get(i).isEditModeOn) {
                    bpMeasurements.get(i).setIsDeleted(frgBPDataOverview.blutDruckDataHelper.deleteBlutDruckMeasurementRecord(bpMeasurements.get(i).getMeasurementID()) > 0);
                } else {
                    list.add(bpMeasurements.get(i));
                }
            }
            return list;
        }


        @Override
        protected void onPostExecute(ArrayList<BPMeasurement> bloodPressures) {
            // A shorter result means at least one reading was removed. Then, if the activity's top
            // fragment is an OverviewCommonBaseFragment, the graph-update flag is set and its
            // second pager fragment is cast to the blood pressure graph and told to fetch data.
            if (bloodPressures.size() < bpMeasurements.size()) {
                if (activity.frgStack != null && activity.frgStack.size() > 0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                    Constants.isBlutDruckGraphNeedToUpdate = true;
                    ((OverviewBloodPressureGraphFragment) ((OverviewCommonBaseFragment) activity.frgStack.lastElement()).fragmentsForThreeTabPager[1]).fetchData();
                }
            }
            // The adapter and the fragment now share the surviving list. The pager is rebuilt
            // before all rows are rebound.
            bpMeasurements = bloodPressures;
            frgBPDataOverview.bpMeasurementsListData = bpMeasurements;
            frgBPDataOverview.setCommonOverviewPager();
            notifyDataSetChanged();
            // Edit mode is turned off only when no readings remain. Otherwise it stays on with the
            // remaining rows unselected.
            if (bpMeasurements.size() == 0) {
                setEditModeOff();
            }
            // The progress bar is checked for null before it is hidden.
            if (frgBPDataOverview.progressBar != null) {
                frgBPDataOverview.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
