/*
 * Shows the fragment's alarm list in rows, binding each alarm's time, name, weekdays and switch
 * state from the list, and writing switch changes straight back into those same objects. A row tap
 * goes to the fragment's editor, or to deleteAlarm when the adapter's edit flag is set. Edit mode
 * is toggled through setEditMode, which marks every alarm so that binding can draw the delete
 * mark. Deleting keeps the fragment's saved switch states aligned with the list by index and then
 * asks the fragment to remove the alarm from the watch.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AlarmSettings;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS95;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87AlarmSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The tracker's alarms, one row each: time and name, the weekdays it rings on, and its on/off
 * switch, which changes the alarm in the list (the screen writes the list back when it is left).
 * A tap on the row opens the alarm in the screen's editor; in edit mode (the screen's delete
 * icon) a tap deletes the alarm from the list and from the watch.
 */
public class DataListAdapterAS87AlarmSettings extends RecyclerView.Adapter<DataListAdapterAS87AlarmSettings.ViewHolder> {

    private final HMBaseViewBindingActivity activity;
    private final AS87AlarmSettingsFragment fragment;
    /**
     * The constructor stores the caller's list reference, so the fragment and the adapter change
     * the same alarms.
     */
    public final ArrayList<AlarmSettings> activityDataList;
    public boolean isEditModeOn;

    public DataListAdapterAS87AlarmSettings(HMBaseViewBindingActivity activity, AS87AlarmSettingsFragment fragment,
                                            ArrayList<AlarmSettings> alarms) {
        this.activity = activity;
        this.fragment = fragment;
        this.activityDataList = alarms;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_alarm_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AlarmSettings alarm = activityDataList.get(position);
        String name = alarm.getAlarmName() == null ? "" : alarm.getAlarmName();
        // With edit mode on, a name "Wake" and a time "07:30", the title reads "✕  07:30  Wake"; a
        // null or empty name leaves only the time.
        holder.tvTitle.setText((alarm.isEditModeOn ? "\u2715  " : "") + alarm.getAlarmTime() + (name.isEmpty() ? "" : "  " + name));
        holder.tvDetail.setText(days(alarm));
        // Clearing the listener first stops setChecked on a recycled row from firing the previous
        // row's listener and overwriting that alarm's switch.
        holder.swOn.setOnCheckedChangeListener(null);
        // A null switch value shows as off.
        holder.swOn.setChecked(Boolean.TRUE.equals(alarm.getSwitchAlarm()));
        holder.swOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarm.setSwitchAlarm(isChecked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditModeOn) {
                    // The live adapter position is read at tap time because earlier deletions
                    // shift rows; a stale or missing position is rejected by deleteAlarm's bounds
                    // check.
                    deleteAlarm(holder.getAdapterPosition());
                } else {
                    fragment.onRecyclerItemClick(holder.getAdapterPosition(), alarm);
                }
            }
        });
    }

    /** Turns edit mode on: each row shows a delete mark and a tap deletes it. */
    public void onDeleteIconClick() {
        setEditMode(true);
    }

    public void setEditModeOff() {
        setEditMode(false);
    }

    private void setEditMode(boolean on) {
        isEditModeOn = on;
        // The flag is copied into every alarm because onBindViewHolder reads the per-alarm flag
        // for the mark, while clicks read the adapter's flag.
        for (AlarmSettings alarm : activityDataList) {
            alarm.isEditModeOn = on;
        }
        notifyDataSetChanged();
    }

    /** Removes the row, with its saved switch state, and deletes the alarm on the watch. */
    private void deleteAlarm(int position) {
        if (position < 0 || position >= activityDataList.size()) {
            return;
        }
        AlarmSettings alarm = activityDataList.remove(position);
        // The saved states are removed at the same index so that they stay parallel to the alarm
        // list.
        if (fragment.exitingAlarmState != null && position < fragment.exitingAlarmState.size()) {
            fragment.exitingAlarmState.remove(position);
        }
        ArrayList<ASAlarmTimeForAS95> deleted = new ArrayList<>();
        deleted.add(fragment.getAlarmInstance(alarm, true));
        fragment.deleteAlarms(deleted);
        // When fewer than two alarms remain, edit mode ends, and setEditModeOff refreshes the rows
        // itself.
        if (activityDataList.size() < 2) {
            setEditModeOff();
        } else {
            notifyDataSetChanged();
        }
    }

    /** The short names of the weekdays the alarm is on, Monday first. */
    static String days(AlarmSettings alarm) {
        // The short-weekday array is indexed by Calendar day numbers: Sunday is 1 and Saturday is
        // 7, with entry 0 unused.
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        Boolean[] on = {alarm.getMonDay(), alarm.getTuesDay(), alarm.getWednesDay(), alarm.getThursDay(),
                alarm.getFriDay(), alarm.getSatDay(), alarm.getSunDay()};
        // This maps the Monday-first flags to those numbers; with Monday and Sunday on, an English
        // locale gives "Mon Sun".
        int[] index = {2, 3, 4, 5, 6, 7, 1};
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < on.length; i++) {
            if (Boolean.TRUE.equals(on[i])) {
                // A space goes only between names, so no days set gives an empty string; null
                // flags count as off.
                days.append(days.length() == 0 ? "" : " ").append(names[index[i]]);
            }
        }
        return days.toString();
    }

    @Override
    public int getItemCount() {
        return activityDataList.size();
    }

    /**
     * This holds the row's title, weekday text and switch, found once per inflated row and reused
     * when the row is rebound.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvDetail;
        final Switch swOn;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTwoLineItemTitle);
            tvDetail = itemView.findViewById(R.id.tvTwoLineItemDetail);
            swOn = itemView.findViewById(R.id.swAlarmSettingOn);
        }
    }
}
