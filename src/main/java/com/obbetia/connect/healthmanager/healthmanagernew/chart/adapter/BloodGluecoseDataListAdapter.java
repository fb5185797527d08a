/*
 * Shows a list of blood glucose measurements as rows, each with its date and time, the value in
 * the current display unit, a meal-timing icon, a target-range icon and medication and comment
 * markers. A tap opens the measurement through the owning fragment, but in edit mode it toggles
 * the row's selection, and a long press switches the adapter and toolbar into edit mode. Selection
 * is kept on each BGMeasurement's isEditModeOn flag, which the delete flow reads. The delete flow
 * asks for confirmation, deletes the selected records in DeleteDataAsyncTask, swaps in the list of
 * unselected rows, refreshes the graph tab and leaves edit mode once the list is empty.
 * reInitiateDecimalFormat must run before any bind, because binding reads the date formats it
 * builds.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter;

import android.annotation.SuppressLint;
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
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BloodGluecoseDataListAdapter extends RecyclerView.Adapter<BloodGluecoseDataListAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private static final String TAG = "BloodPressureDataListAdapter";
    private final Logger log = LoggerFactory.getLogger(BloodGluecoseDataListAdapter.class);
    private GlucoseDataHelper glucoseDataHelper = null;
    /**
     * Scratch values that each onBindViewHolder call overwrites, so they only hold the row bound
     * last.
     */
    private Date dateBG = null;

    private Date dateWithTimeBG = null;
    private String dateGlucose = null;
    private String dateWithTimeGlucose = null;
    /**
     * Both formats stay null until reInitiateDecimalFormat builds them.
     */
    private SimpleDateFormat monthdateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private DecimalFormatSymbols devimalFormatSymbols;
    private DeleteDataAsyncTask asyncBGDataDelete;

    private DashboardActivity activity;
    /**
     * Replaced by a new list object after a delete, and that new list is then handed back to the
     * fragment.
     */
    public List<BGMeasurement> bgMeasurementList;
    private OverviewBloodGlucoseDataFragment overviewBloodGluecoseDataFragment;
    /**
     * Adapter-wide edit mode flag, separate from the per-measurement selection flags.
     */
    public boolean isEditModeOn;
    private String value = "";


    /**
     * The activity and fragment are stored before reInitiateDecimalFormat runs, because that
     * method reads both of them.
     */
    public BloodGluecoseDataListAdapter(DashboardActivity activity, OverviewBloodGlucoseDataFragment overviewBloodGluecoseDataFragment, List<BGMeasurement> bgMeasurementList) {
        this.activity = activity;
        this.overviewBloodGluecoseDataFragment = overviewBloodGluecoseDataFragment;
        isEditModeOn = false;
        this.bgMeasurementList = bgMeasurementList;
        reInitiateDecimalFormat();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.bloodglucose_custome_listview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return bgMeasurementList != null ? bgMeasurementList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (bgMeasurementList != null && position < bgMeasurementList.size()) {
            final BGMeasurement bloodGlucoseMeasurements = bgMeasurementList.get(position);

            try {
                dateGlucose = bloodGlucoseMeasurements.getMeasurementDate();
                dateWithTimeGlucose = bloodGlucoseMeasurements.getMeasurementTime();

                // The date string and the timestamp string are parsed with their own formats; a
                // parse failure logs the error and blanks only the time cell, while the rest of
                // the row still binds.
                dateBG = Constants.DATE_FORMAT_YYYYMMDD.parse(dateGlucose);
                dateWithTimeBG = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(dateWithTimeGlucose);


                // Two-line label: day and month without the year, then the time in the fragment's
                // format, each trimmed of padding.
                holder.tvTime.setText(String.format("%s\n%s", monthdateFormat.format(dateBG).trim(), timeFormat.format(dateWithTimeBG).trim()));
            } catch (ParseException e) {
                log.error(TAG, "generateTable()", e);
                App.error("generateTable() - ", e);
                holder.tvTime.setText("");
            }

            // INVISIBLE rather than GONE keeps the icon's space, so the columns line up across
            // rows.
            holder.ivMed.setVisibility((bloodGlucoseMeasurements.getMedications() != null) && (bloodGlucoseMeasurements.getMedications().size() > 0) ? View.VISIBLE : View.INVISIBLE);

            holder.ivComment.setVisibility(TextUtils.isEmpty(bloodGlucoseMeasurements.getComment()) ? View.INVISIBLE : View.VISIBLE);




            // Listeners are set on every bind so they capture the item and position currently
            // shown in this recycled holder.
            holder.rlBloodpressureListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickInListItem(v, bloodGlucoseMeasurements, holder, position);
                }
            });
            holder.rlBloodpressureListItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onLongPressOnListItem(bloodGlucoseMeasurements, holder, position, true);
                }
            });

            // The mg/dL value is used when DisplayUnit equals "mg_dL" ignoring case, otherwise the
            // mmol/L value; the utility returns the text to show.
            value = Utilities.getLocalizedTextForGlucoseSugarLevel(activity, Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ?
                    bloodGlucoseMeasurements.getSugarLevelMgDL() :
                    bloodGlucoseMeasurements.getSugarLevelMMOLL(), Constants.DisplayUnit);

            // An empty result is shown as a dash.
            if (TextUtils.isEmpty(value)) {
                holder.tvMgdlAndMmol.setText("-");
            } else {
                holder.tvMgdlAndMmol.setText(value.equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_SugarLevelLow)) ? value :
                        value.equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_SugarLevelHigh)) ? value :
                                value);
            }

            // The stored marking is compared against each meal-timing code; a value matching none
            // of them hides the icon.
            if (GlucoseMealTiming.GENERAL_MARK.getMealTiming() == bloodGlucoseMeasurements.getMarking()) {
                holder.ivEatingMarker.setVisibility(View.VISIBLE);
                holder.ivEatingMarker.setImageResource(R.drawable.icon_glucose_meal_general);
            } else if (GlucoseMealTiming.PRE.getMealTiming() == bloodGlucoseMeasurements.getMarking()) {
                holder.ivEatingMarker.setVisibility(View.VISIBLE);
                holder.ivEatingMarker.setImageResource(R.drawable.icon_glucose_meal_befor);
            } else if (GlucoseMealTiming.POST.getMealTiming() == bloodGlucoseMeasurements.getMarking()) {
                holder.ivEatingMarker.setVisibility(View.VISIBLE);
                holder.ivEatingMarker.setImageResource(R.drawable.icon_glucose_meal_after);
            } else {
                holder.ivEatingMarker.setVisibility(View.INVISIBLE);
            }

            // The range check includes both ends; with min 70, max 140 and a value of 140 the row
            // shows matched, and with 141 it shows not matched. mmol/L rows compare against the
            // MMOL target fields instead.
            if (bloodGlucoseMeasurements.isGoalValueAvailable()) {
                holder.ivTarget.setVisibility(View.VISIBLE);
                if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                    holder.ivTarget.setImageResource(bloodGlucoseMeasurements.getGlucoseTargetMin() <= bloodGlucoseMeasurements.getSugarLevelMgDL()
                            && bloodGlucoseMeasurements.getGlucoseTargetMax() >= bloodGlucoseMeasurements.getSugarLevelMgDL() ?
                            R.drawable.ico_data_target_matched : R.drawable.ico_data_target_not_matched);
                } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                    holder.ivTarget.setImageResource(bloodGlucoseMeasurements.getGlucoseTargetMinMMOL() <= bloodGlucoseMeasurements.getSugarLevelMMOLL()
                            && bloodGlucoseMeasurements.getGlucoseTargetMaxMMOL() >= bloodGlucoseMeasurements.getSugarLevelMMOLL() ?
                            R.drawable.ico_data_target_matched : R.drawable.ico_data_target_not_matched);
                }
            } else {
                holder.ivTarget.setVisibility(View.INVISIBLE);
            }

            // The border comes from the measurement's own flag, so a row's selection survives view
            // recycling.
            if (bloodGlucoseMeasurements.isEditModeOn)
                holder.view.setBackground(activity.getResources().getDrawable(R.drawable.border_card_cockpit_edit));
            else
                holder.view.setBackground(activity.getResources().getDrawable(R.drawable.border_card_cockpit));
        }
    }

    /**
     * In edit mode a tap toggles selection the same way a long press does; otherwise it hides the
     * keyboard and forwards the item to the fragment.
     */
    private void onClickInListItem(View v, BGMeasurement bloodGlucoseMeasurements, ViewHolder holder, int position) {
        if (isEditModeOn) {
            onLongPressOnListItem(bloodGlucoseMeasurements, holder, position, false);
        } else {
            activity.hideSoftKeyboard(holder.view);
            overviewBloodGluecoseDataFragment.onRecyclerItemClick(position, bloodGlucoseMeasurements);
        }
    }

    /**
     * The first long press turns on edit mode, and every call flips the item and holder flags and
     * rebinds the row so its border updates. Returning true consumes the long click, so Android
     * does not also deliver a click.
     */
    private boolean onLongPressOnListItem(BGMeasurement bloodGlucoseMeasurements, ViewHolder holder, int position, boolean onLongPress) {
        if (!isEditModeOn) {
            setEditModeOn();
        }
        bloodGlucoseMeasurements.isEditModeOn = !bloodGlucoseMeasurements.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;
        notifyItemChanged(position);
        return true;
    }

    /**
     * The toolbar swaps to a close button and a delete icon, and the fragment's add button is
     * hidden while rows are selectable.
     */
    public void setEditModeOn() {
        isEditModeOn = true;
        activity.showHideToolbarObbetiaLogo(false);
        activity.showHideToolbarTitle(false);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        overviewBloodGluecoseDataFragment.fab.setVisibility(View.GONE);
    }

    /**
     * The toolbar and add button are restored, every measurement's selection is cleared to false,
     * and all rows are rebound.
     */
    public void setEditModeOff() {
        isEditModeOn = false;
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        overviewBloodGluecoseDataFragment.fab.setVisibility(View.VISIBLE);
        activity.showHideToolbarTitle(true);
        activity.showHideToolbarIconRight(false);
        activity.handleToolbarBottomMenu(activity, OverviewBloodGlucoseDataFragment.TAG);
        for (int i = 0; i < bgMeasurementList.size(); i++) {
            bgMeasurementList.get(i).isEditModeOn = isEditModeOn;
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the date format from the current default locale and the fragment's time format. The
     * decimal separator becomes the first non-blank character of the separator string resource.
     * Calling it again picks up locale or time-format changes.
     */
    public void reInitiateDecimalFormat() {
        this.monthdateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
        this.timeFormat = overviewBloodGluecoseDataFragment.getTimeFormatWithMeridian();
        this.glucoseDataHelper = new GlucoseDataHelper(activity.getApplicationContext());

        devimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        devimalFormatSymbols.setDecimalSeparator(activity.getString(R.string.Common_lbl_separator).trim().charAt(0));
    }

    /**
     * The loop only checks whether any row is selected; it shows a single dialog on the first hit
     * and stops, and does nothing if no row is selected.
     */
    public void onDeleteIconClick() {
        for (int i = 0; i < bgMeasurementList.size(); i++) {
            if (bgMeasurementList.get(i).isEditModeOn) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
                builder.setMessage(R.string.Input_lbl_AlertConfirmMsgMultiData)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                asyncBGDataDelete = new DeleteDataAsyncTask();
                                // THREAD_POOL_EXECUTOR lets the task run alongside other
                                // AsyncTasks instead of waiting in the default serial queue.
                                asyncBGDataDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }
                        }).setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                activity.show(TAG, builder.create());
                break;
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The item is removed before notifying, so RecyclerView sees a count that matches the
        // list.
        bgMeasurementList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false refuses every drag move, so rows are never reordered.
        return false;
    }

    /**
     * Caches the row's views; its own isEditModeOn is toggled, but the background is chosen from
     * the measurement's flag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public HMTextView tvTime, tvMgdlAndMmol;
        public ImageView ivMed, ivEatingMarker,ivTarget, ivComment;
        public View view;
        public RelativeLayout rlBloodpressureListItem;
        public boolean isEditModeOn;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            // This container receives the click and long-click listeners set in onBindViewHolder.
            rlBloodpressureListItem = view.findViewById(R.id.bloodpressurell);

            ivTarget = view.findViewById(R.id.ivTarget);
            tvMgdlAndMmol = view.findViewById(R.id.tvMgdlAndMmol);
            ivMed = view.findViewById(R.id.ivMed);
            tvTime = view.findViewById(R.id.tvTime);
            ivEatingMarker = view.findViewById(R.id.IVeatingMarker);
            ivComment = view.findViewById(R.id.ivComment);
        }
    }


    /**
     * Runs the deletion of the selected measurements off the UI thread, with the progress bar
     * shown before it starts and the list updated after it ends.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<BGMeasurement>> {

        @Override
        protected void onPreExecute() {
            overviewBloodGluecoseDataFragment.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<BGMeasurement> doInBackground(Boolean... isCalledFromDetailsScreen) {
            ArrayList<BGMeasurement> bgMeasurementsAfterDeletion = new ArrayList<BGMeasurement>();
            for (int i = 0; i < bgMeasurementList.size(); i++) {
                if (bgMeasurementList.get(i).isEditModeOn) {
                    bgMeasurementList.get(i).setIsDeleted(overviewBloodGluecoseDataFragment.glucoseDataHelper
                            .deleteGlucoseMeasurementRecord(bgMeasurementList.get(i).getGlucoseMeasurementID()) > 0);
                } else {
                    bgMeasurementsAfterDeletion.add(bgMeasurementList.get(i));
                }
            }
            return bgMeasurementsAfterDeletion;
        }

        @Override
        protected void onPostExecute(ArrayList<BGMeasurement> result) {
            // A shorter result means at least one row was selected. If the top fragment on the
            // activity stack is the common overview, the graph update flag is set and the pager's
            // second tab, cast to the glucose graph fragment, reloads its data.
            if (result.size() < bgMeasurementList.size()) {
                if (activity.frgStack != null && activity.frgStack.size() > 0 && activity.frgStack.lastElement() instanceof OverviewCommonBaseFragment) {
                    Constants.isGlucoseGraphNeedToUpdate = true;
                    ((OverviewBloodGlucoseGraphFragment) ((OverviewCommonBaseFragment) activity.frgStack.lastElement()).fragmentsForThreeTabPager[1]).fetchData();
                }
            }
            // The surviving rows replace the adapter list and the fragment's copy, and the pager
            // and all rows are refreshed; an empty list also leaves edit mode.
            bgMeasurementList = result;
            overviewBloodGluecoseDataFragment.bgMeasurementsListData = bgMeasurementList;
            overviewBloodGluecoseDataFragment.setCommonOverviewPager();
            notifyDataSetChanged();
            if (bgMeasurementList.size() == 0) {
                setEditModeOff();
            }
            // The progress bar is checked for null before it is hidden.
            if (overviewBloodGluecoseDataFragment.progressBar != null)
                overviewBloodGluecoseDataFragment.progressBar.setVisibility(View.GONE);
        }
    }
}
