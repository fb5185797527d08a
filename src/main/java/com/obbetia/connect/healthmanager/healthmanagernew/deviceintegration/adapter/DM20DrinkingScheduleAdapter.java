/*
 * Binds a list of drinking schedules to a RecyclerView, followed by one extra info row after the
 * last schedule. Each schedule row shows its plan name, its start and end times formatted by
 * Constants.TIME_FORMAT, its selected weekdays and an on/off switch. Flipping the switch writes
 * the new status back into the setting fragment's drinkingScheduleArrayList, and tapping a row
 * hands the schedule to the fragment's onRecyclerItemClick. The adapter keeps the list it was
 * given rather than a copy, so onItemDismiss and onDeleteIconClick shrink the caller's list too.
 * Edit mode swaps the toolbar icons and hides the fragment's add and remove buttons, and the
 * delete action drops every schedule flagged as in edit mode.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20.DM20DrinkingScheduleSetting;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.SimpleItemTouchHelperCallback;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.DrinkingSchedule;

import java.util.List;

public class DM20DrinkingScheduleAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {


    private HMBaseViewBindingActivity activity;

    /**
     * List passed in by the caller and kept as is; getItemCount reports its size plus one for the
     * info row.
     */
    private List<DrinkingSchedule> DrinkingScheduleListData;
    /**
     * Set by setEditModeOn and cleared by setEditModeOff; onLongPressOnListItem reads it to decide
     * whether edit mode must be entered first.
     */
    public boolean isEditModeOn;
    private SimpleItemTouchHelperCallback callbackTouchHelper;
    private ItemTouchHelper touchHelper;
    /**
     * Scratch fields overwritten on every getTimeInFormat call, so their values only hold meaning
     * inside that call.
     */
    String mEndHr, mEndMin, mMeridian, mStartHr, mStartMin;
    /**
     * Index 0 is used for hours before noon and midnight, and index 1 for noon and afternoon
     * hours.
     */
    private String[] meridianFormat;

    private static final int TYPE_DATA = 0;
    private static final int TYPE_TEXT = 1;

    private DM20DrinkingScheduleSetting dm20DrinkingScheduleSetting;

    public DM20DrinkingScheduleAdapter(HMBaseViewBindingActivity activity, DM20DrinkingScheduleSetting dm20DrinkingScheduleSetting, List<DrinkingSchedule> DrinkingScheduleList) {
        this.activity = activity;
        this.dm20DrinkingScheduleSetting = dm20DrinkingScheduleSetting;
        this.DrinkingScheduleListData = DrinkingScheduleList;
        // The AM/PM strings are read once here, so the fragment must already supply them when the
        // adapter is built.
        meridianFormat = dm20DrinkingScheduleSetting.getAmPmStrings();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns TYPE_DATA or TYPE_TEXT, and each of these has a layout
        // below.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_DATA:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.frg_as87_alarm_custom_listview, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            case TYPE_TEXT:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drink_plan_info, parent, false);
                viewHolder = new ViewHolderForInfo(view1);
                break;
        }
        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {

        if (this.dm20DrinkingScheduleSetting != null) {
            // The info row sits at the position equal to the list size: with 3 schedules,
            // positions 0–2 are data rows and position 3 is the info row. This check only runs
            // when the fragment reference is present.
            if (position == DrinkingScheduleListData.size()) { // display one more at the end
                return TYPE_TEXT;
            }
        }
        return TYPE_DATA;

    }

    // Info row shown after the last schedule
    public class ViewHolderForInfo extends RecyclerView.ViewHolder {

        private View viewExtraMarginToShowFABBgData;

        public ViewHolderForInfo(View itemView) {
            super(itemView);
            this.viewExtraMarginToShowFABBgData = itemView.findViewById(R.id.viewExtraMarginToShowFABBgData);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Positions beyond the info row (size + 1 or more) are ignored.
        if (position >= DrinkingScheduleListData.size() + 1)
            return;

        int viewType = getItemViewType(position);
        switch (viewType) {

            case TYPE_DATA:
                final DrinkingSchedule DrinkingScheduleSettings = DrinkingScheduleListData.get(position);


                // The DrinkPlans object is captured by the switch listener below, so later status
                // changes go to this same instance.
                final DrinkPlans drinkPlans = DrinkingScheduleSettings.getDrinkPlans();

                ((ViewHolder) holder).sbSchedule.setOnCheckedChangeListener(null);
                ((ViewHolder) holder).sbSchedule.setChecked(drinkPlans.isStatus());
                ((ViewHolder) holder).llEndTime.setVisibility(View.VISIBLE);
                // The labels are built by appending each enabled day followed by ", ", in the
                // order Monday to Sunday.
                String weekDays = "";
                if (DrinkingScheduleSettings.getWeekDays().isMonDay()) {
                    weekDays = weekDays + activity.getResources().getString(R.string.AS87MoveAlarm_lbl_MonDay) + ", ";
                }

                if (DrinkingScheduleSettings.getWeekDays().isTuesDay()) {
                    weekDays = weekDays + activity.getResources().getString(R.string.AS87MoveAlarm_lbl_TuesDay) + ", ";
                }

                if (DrinkingScheduleSettings.getWeekDays().isWedsDay()) {
                    weekDays = weekDays + activity.getResources().getString(R.string.AS87MoveAlarm_lbl_WedDay) + ", ";
                }

                if (DrinkingScheduleSettings.getWeekDays().isThurDay()) {
                    weekDays = weekDays + activity.getResources().getString(R.string.AS87MoveAlarm_lbl_ThursDay) + ", ";
                }

                if (DrinkingScheduleSettings.getWeekDays().isFriDay()) {
                    weekDays = weekDays + activity.getResources().getString(R.string.AS87MoveAlarm_lbl_FriDay) + ", ";
                }

                if (DrinkingScheduleSettings.getWeekDays().isSatDay()) {
                    weekDays = weekDays + activity.getResources().getString(R.string.AS87MoveAlarm_lbl_SatDay) + ", ";
                }

                if (DrinkingScheduleSettings.getWeekDays().isSunDay()) {
                    weekDays = weekDays + activity.getResources().getString(R.string.AS87MoveAlarm_lbl_SunDay) + ", ";
                }

                // Removes the trailing separator. For example, "Mon, Wed, " trims to "Mon, Wed,",
                // and lastIndexOf on the untrimmed string gives 8, so substring(0, 8) yields "Mon,
                // Wed". If no day is set, there is no comma and the text becomes empty.
                weekDays = weekDays.contains(",") ? weekDays.trim().substring(0, weekDays.lastIndexOf(",")) : "";
                ((ViewHolder) holder).DrinkingScheduleWeekDays.setText(weekDays);

                // An empty start or end time leaves the matching text view as it is instead of
                // calling getTimeInFormat.
                if (!TextUtils.isEmpty(drinkPlans.getStartTime())) {
                    ((ViewHolder) holder).tvTime.setText(getTimeInFormat(drinkPlans.getStartTime()));
                }
                if (!TextUtils.isEmpty(drinkPlans.getEndTime())) {
                    ((ViewHolder) holder).tvEndTime.setText("- " + getTimeInFormat(drinkPlans.getEndTime()));
                }
                ((ViewHolder) holder).tvAlarmName.setText(drinkPlans.getDrinkPlanName());


                ((ViewHolder) holder).sbSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Colours follow the switch: grey444 when it is on and grey3_E when it is
                        // off. The status stored in the plan is set to match.
                        if (((ViewHolder) holder).sbSchedule.isChecked()) {
                            HMTextView.setTextColor(activity.getResources().getColor(R.color.label_not_clickable_grey444), ((ViewHolder) holder).DrinkingScheduleWeekDays);
                            HMTextView.setTextColor(activity.getResources().getColor(R.color.label_not_clickable_grey444), ((ViewHolder) holder).tvTime, ((ViewHolder) holder).tvEndTime, ((ViewHolder) holder).tvAlarmName);
                            drinkPlans.setStatus(true);
                        } else {
                            HMTextView.setTextColor(activity.getResources().getColor(R.color.grey3_E), ((ViewHolder) holder).DrinkingScheduleWeekDays, ((ViewHolder) holder).tvTime, ((ViewHolder) holder).tvEndTime, ((ViewHolder) holder).tvAlarmName);
                            drinkPlans.setStatus(false);
                        }
                        DrinkingScheduleSettings.setDrinkPlans(drinkPlans);
                        // Writes into the fragment's list at the position captured during binding,
                        // so that list is expected to line up by index with this adapter's list.
                        dm20DrinkingScheduleSetting.drinkingScheduleArrayList.set(position, DrinkingScheduleSettings);
                    }
                });

                // The colours are applied here directly because setChecked above ran while the
                // listener was cleared, so the listener did not colour the row.
                if (((ViewHolder) holder).sbSchedule.isChecked()) {
                    HMTextView.setTextColor(activity.getResources().getColor(R.color.label_not_clickable_grey444), ((ViewHolder) holder).DrinkingScheduleWeekDays);
                    HMTextView.setTextColor(activity.getResources().getColor(R.color.label_not_clickable_grey444), ((ViewHolder) holder).tvTime, ((ViewHolder) holder).tvEndTime, ((ViewHolder) holder).tvAlarmName);
                } else {
                    HMTextView.setTextColor(activity.getResources().getColor(R.color.grey3_E), ((ViewHolder) holder).DrinkingScheduleWeekDays, ((ViewHolder) holder).tvTime, ((ViewHolder) holder).tvEndTime, ((ViewHolder) holder).tvAlarmName);
                }

                (((ViewHolder) holder).llScedhule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the position captured at bind time, together with the schedule
                        // bound to this row.
                        onClickInListItem(view, DrinkingScheduleSettings, holder, position);
                    }
                });

                break;

            case TYPE_TEXT:
                ((ViewHolderForInfo) holder).viewExtraMarginToShowFABBgData.setVisibility((this.DrinkingScheduleListData.size() != 5 ? View.VISIBLE : View.GONE));
                break;

            default:
                break;
        }
    }


    @Override
    public int getItemCount() {
        // A null list still gives a count of 1, which is the info row alone.
        if (this.DrinkingScheduleListData != null) {
            return this.DrinkingScheduleListData.size() + 1;
        } else {
            return 1;
        }
    }


    /**
     * ViewHolder capturing Views for our RecyclerView layout elements.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final HMSwitchButton sbSchedule;
        /**
         * tvTime shows the start time, tvEndTime the "- " prefixed end time, and
         * DrinkingScheduleWeekDays the joined day labels.
         */
        public HMTextView tvAlarmName, tvTime, DrinkingScheduleWeekDays, tvEndTime;
        public LinearLayout llScedhule, llEndTime;

        public View view;
        /**
         * Per-holder edit flag that onLongPressOnListItem toggles alongside the schedule's own
         * flag.
         */
        public boolean isEditModeOn;

        public ViewHolder(View view) {
            super(view);

            this.view = view;
            llScedhule = (LinearLayout) view.findViewById(R.id.llAlarm);
            tvAlarmName = (HMTextView) this.view.findViewById(R.id.tvAlarmName);
            tvTime = (HMTextView) this.view.findViewById(R.id.tvStartTime);
            tvEndTime = (HMTextView) this.view.findViewById(R.id.tvEndTime);
            sbSchedule = (HMSwitchButton) this.view.findViewById(R.id.sbAlarm);
            DrinkingScheduleWeekDays = (HMTextView) this.view.findViewById(R.id.tvAS87MoveAlarmMon);
            llEndTime = (LinearLayout) this.view.findViewById(R.id.llEndTime);
        }
    }

    @Override
    public void onItemDismiss(int position) {

        // Removes the item from the shared list, then tells the RecyclerView so that it animates
        // only that row.
        DrinkingScheduleListData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false reports every drag move as not handled, so the list order never changes.
        return false;
    }


    private void onClickInListItem(View view, DrinkingSchedule DrinkingScheduleSettings, final RecyclerView.ViewHolder holder, int position) {

        // Hides the keyboard from the row's view before handing the click to the fragment.
        activity.hideSoftKeyboard(((ViewHolder) holder).view);
        dm20DrinkingScheduleSetting.onRecyclerItemClick(position, DrinkingScheduleSettings);
    }

    /**
     * Turns on adapter-wide edit mode on the first long press, then flips this schedule's and
     * holder's edit flags. It sets the edit or normal card border to match and rebinds the row. It
     * always returns true.
     */
    private boolean onLongPressOnListItem(DrinkingSchedule DrinkingScheduleSettings, final RecyclerView.ViewHolder holder, int position, boolean isSelected) {
        if (!isEditModeOn)
            setEditModeOn();
        DrinkingScheduleSettings.setEditModeOn(!DrinkingScheduleSettings.isEditModeOn());
        ((ViewHolder) holder).isEditModeOn = !((ViewHolder) holder).isEditModeOn;
        ((ViewHolder) holder).view.setBackground(activity.getResources().getDrawable(DrinkingScheduleSettings.isEditModeOn() ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
        notifyItemChanged(position);
        return true;
    }


    /**
     * Replaces the toolbar logo with a title, shows a close icon as the back button and a delete
     * icon on the right, and hides the fragment's add and remove buttons.
     */
    public void setEditModeOn() {

        isEditModeOn = true;
        activity.showHideToolbarObbetiaLogo(false);
        activity.showHideToolbarTitle(true);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        dm20DrinkingScheduleSetting.btnaddDrinkSchedule.setVisibility(View.GONE);
        dm20DrinkingScheduleSetting.btnRemoveDevice.setVisibility(View.GONE);

        activity.showHideToolbarIconRight(true);
    }

    /**
     * Restores the back arrow and the fragment buttons, then clears every schedule's edit flag, so
     * a later onDeleteIconClick removes nothing.
     */
    public void setEditModeOff() {

        isEditModeOn = false;
        activity.showHideToolbarObbetiaLogo(false);
        activity.showHideToolbarIconLeft(true);
        activity.setToolbarIconLeft(R.drawable.icon_toolbar_backarrow);
        activity.showHideToolbarTextRight(false);
        dm20DrinkingScheduleSetting.btnaddDrinkSchedule.setVisibility(View.VISIBLE);
        dm20DrinkingScheduleSetting.btnRemoveDevice.setVisibility(View.VISIBLE);
        activity.showHideToolbarIconRight(false);

        for (int i = 0; i < this.DrinkingScheduleListData.size(); i++) {
            this.DrinkingScheduleListData.get(i).setEditModeOn(isEditModeOn);
        }
    }

    public void onDeleteIconClick() {
        // iterate backwards so removals don't skip the following item
        for (int i = this.DrinkingScheduleListData.size() - 1; i >= 0; i--) {
            // Only schedules flagged as in edit mode are removed. For example, with flags on
            // indices 1 and 3 of five items, index 3 is removed first and then index 1.
            if (this.DrinkingScheduleListData.get(i).isEditModeOn()) {
                this.DrinkingScheduleListData.remove(i);
            }
        }
        // A full refresh is used because the removals can be scattered across the list.
        notifyDataSetChanged();
    }


    private String getTimeInFormat(String Time) {
        // Expects "hours:minutes" with numeric parts. A value with no colon throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        int hours = Integer.parseInt(Time.split(":")[0]);
        int minutes = Integer.parseInt(Time.split(":")[1]);
        // 24-hour path: for example, "7:5" becomes "07:05" followed by the Common_lbl_SleepUnit
        // string.
        if (Constants.TIME_FORMAT.equals("24-hours")) {

            mStartHr = hours + "";
            mStartMin = minutes + "";
            // Padding adds a single leading zero, which turns one-digit values such as 7 into
            // "07".
            if (mStartHr.length() != 2)
                mStartHr = "0" + mStartHr;
            if (mStartMin.length() != 2)
                mStartMin = "0" + mStartMin;
            return mStartHr + ":" + mStartMin + " " + activity.getResources().getString(R.string.Common_lbl_SleepUnit);
        } else {

            mMeridian = "";
            // 12-hour mapping: 13–23 lose 12 and use meridianFormat[1], 0 becomes 12 with [0], 12
            // stays with [1], and 1–11 keep [0]. For example, "18:30" becomes "06:30" plus
            // meridianFormat[1], and "0:15" becomes "12:15" plus meridianFormat[0].
            if (hours > 12) {
                hours = hours - 12;
                mMeridian = meridianFormat[1];
            } else if (hours == 0) {

                hours = hours + 12;
                mMeridian = meridianFormat[0];
            } else if (hours == 12) {
                mMeridian = meridianFormat[1];
            } else {
                mMeridian = meridianFormat[0];
            }

            mStartHr = hours + "";
            mStartMin = minutes + "";
            if (mStartHr.length() != 2)
                mStartHr = "0" + mStartHr;
            if (mStartMin.length() != 2)
                mStartMin = "0" + mStartMin;

            return mStartHr + ":" + mStartMin + " " + mMeridian;
        }
    }

}
