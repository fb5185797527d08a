/*
 * Drives the alarm editor. loadData fills the time picker, name and day boxes from the alarm
 * passed to getInstance, or sets a default name and midnight for a new one. saveAlarm collects
 * them back into an AlarmSettings. Times travel as display strings: getDisplayTime builds one from
 * the picker's 24-hour values and parseTime reads one back into a Calendar, so the two must agree
 * with the list's formatting.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AlarmSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Editor of one watch alarm: name, time and week days. Save hands the edited copy (or the new
 * alarm) and the alarm as it was to the caller's isSave, then goes back to the alarm list. The
 * time is written in the list's display form: "HH:mm" and the hour unit with the 24-hour setting,
 * "hh:mm" and the AM/PM marker otherwise.
 */
public class AS87InputAlarmSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "AS87InputAlarmSettingsFragment";

    /** Receives the saved alarm; alarmSettings is the alarm before editing, null for a new one. */
    public interface InputAS87AlarmSettingsInterface {
        void isSave(boolean isLoadData, boolean isAdd, boolean isFrmTimeFormatChng, AlarmSettings value, AlarmSettings alarmSettings);
    }

    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private AlarmSettings alarmSettings;
    private int position = -1;
    private boolean isEdit;
    private InputAS87AlarmSettingsInterface inputInterface;
    private HMEditText etAlarmName;
    private TimePicker tpAlarmTime;
    private CheckBox cbAlarmSunDay, cbAlarmMonDay, cbAlarmTuesDay, cbAlarmWedDay, cbAlarmThursDay, cbAlarmFriDay, cbAlarmSatDay;
    private HMButton btnSaveAlarm;

    public static AS87InputAlarmSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, AlarmSettings alarmSettings, int position, boolean isEdit, InputAS87AlarmSettingsInterface inputInterface) {
        AS87InputAlarmSettingsFragment fragment = new AS87InputAlarmSettingsFragment();
        fragment.activity = activity;
        fragment.bndArgs = bndArgs;
        fragment.alarmSettings = alarmSettings;
        fragment.position = position;
        fragment.isEdit = isEdit;
        fragment.inputInterface = inputInterface;
        return fragment;
    }

    /** A new alarm. */
    public static AS87InputAlarmSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, AlarmSettings alarmSettings, InputAS87AlarmSettingsInterface inputInterface) {
        return getInstance(activity, bndArgs, alarmSettings, -1, false, inputInterface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_as87_input_alarm_settings, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSaveAlarm) {
            saveAlarm();
        } else if (id == R.id.ivToolbarBack) {
            if (activity != null && activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    private void saveAlarm() {
        // The edit goes into a copy, so the alarm the caller passed in keeps its old values and
        // can be handed back as the original. The copy keeps the original's on/off switch.
        AlarmSettings value = alarmSettings != null ? new AlarmSettings(alarmSettings) : new AlarmSettings();
        if (alarmSettings == null) {
            value.setSwitchAlarm(true);
        }
        value.setAlarmName(etAlarmName.getText().toString().trim());
        // getHour and getMinute give the 24-hour clock whatever the picker's view mode, which is
        // what getDisplayTime expects.
        value.setAlarmTime(getDisplayTime(tpAlarmTime.getHour(), tpAlarmTime.getMinute()));
        value.setSunDay(cbAlarmSunDay.isChecked());
        value.setMonDay(cbAlarmMonDay.isChecked());
        value.setTuesDay(cbAlarmTuesDay.isChecked());
        value.setWednesDay(cbAlarmWedDay.isChecked());
        value.setThursDay(cbAlarmThursDay.isChecked());
        value.setFriDay(cbAlarmFriDay.isChecked());
        value.setSatDay(cbAlarmSatDay.isChecked());
        // The keyboard is hidden before leaving, as the name field may still hold focus.
        hideSoftKeyboard(getView());
        if (inputInterface != null) {
            // From here isLoadData is always true and isFrmTimeFormatChng always false. isAdd is
            // the inverse of isEdit, so the caller's add-or-replace choice rests on the flag from
            // getInstance, not on whether an alarm was passed.
            inputInterface.isSave(true, !isEdit, false, value, alarmSettings);
        }
        // Back is taken even without an inputInterface, so the edit is then dropped.
        activity.onBackPressed();
    }

    private String getDisplayTime(int hour, int min) {
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            // In 24-hour form, hour 13 and minute 5 give "13:05 " followed by the
            // Common_lbl_SleepUnit string; the space after the minutes is part of the format.
            return String.format(Locale.ENGLISH, "%02d:%02d ", hour, min) + getResources().getString(R.string.Common_lbl_SleepUnit);
        }
        String[] meridian = getAmPmStrings();
        // Hours 0 and 12 both show as 12. For example, hour 0 gives "12:00 " plus meridian[0], and
        // hour 13 with minute 5 gives "01:05 " plus meridian[1].
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.ENGLISH, "%02d:%02d ", hour12, min) + meridian[hour < 12 ? 0 : 1];
    }

    /** Reads the stored display time in either form; midnight when there is none. */
    private Calendar parseTime(String time) {
        Calendar calendar = Calendar.getInstance();
        // The date part stays today and the seconds keep their current value; only hour and minute
        // matter to loadData.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        if (TextUtils.isEmpty(time)) {
            return calendar;
        }
        String[] meridian = getAmPmStrings();
        try {
            // A stored 12-hour string, recognised by either marker, is read with the meridian
            // format whatever the current setting. This lets alarms saved before a switch of time
            // format still load.
            if (meridian != null && meridian.length > 1 && (time.contains(meridian[0]) || time.contains(meridian[1]))) {
                calendar.setTime(getTimeFormatWithMeridian().parse(time.trim() + (Constants.TIME_FORMAT.startsWith("24") ? " " : "")));
            } else {
                // DateFormat.parse(String) stops once the pattern is matched and ignores the rest,
                // so "13:05 " plus the hour unit reads as 13:05.
                calendar.setTime(new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time.trim()));
            }
        } catch (ParseException e) {
            App.error(TAG, "parseTime", e);
        }
        return calendar;
    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        etAlarmName = view.findViewById(R.id.etAlarmName);
        tpAlarmTime = view.findViewById(R.id.tpAlarmTime);
        cbAlarmSunDay = view.findViewById(R.id.cbAlarmSunDay);
        cbAlarmMonDay = view.findViewById(R.id.cbAlarmMonDay);
        cbAlarmTuesDay = view.findViewById(R.id.cbAlarmTuesDay);
        cbAlarmWedDay = view.findViewById(R.id.cbAlarmWedDay);
        cbAlarmThursDay = view.findViewById(R.id.cbAlarmThursDay);
        cbAlarmFriDay = view.findViewById(R.id.cbAlarmFriDay);
        cbAlarmSatDay = view.findViewById(R.id.cbAlarmSatDay);
        btnSaveAlarm = view.findViewById(R.id.btnSaveAlarm);
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.AS87_lbl_Alarm), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Cancel), false, false, "");
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        btnSaveAlarm.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        tpAlarmTime.setIs24HourView(Constants.TIME_FORMAT.equals("24-hours"));
        if (alarmSettings != null) {
            etAlarmName.setText(alarmSettings.getAlarmName());
            Calendar time = parseTime(alarmSettings.getAlarmTime());
            tpAlarmTime.setHour(time.get(Calendar.HOUR_OF_DAY));
            tpAlarmTime.setMinute(time.get(Calendar.MINUTE));
            // Boolean.TRUE.equals leaves a day unchecked unless its value is true, null included.
            cbAlarmSunDay.setChecked(Boolean.TRUE.equals(alarmSettings.getSunDay()));
            cbAlarmMonDay.setChecked(Boolean.TRUE.equals(alarmSettings.getMonDay()));
            cbAlarmTuesDay.setChecked(Boolean.TRUE.equals(alarmSettings.getTuesDay()));
            cbAlarmWedDay.setChecked(Boolean.TRUE.equals(alarmSettings.getWednesDay()));
            cbAlarmThursDay.setChecked(Boolean.TRUE.equals(alarmSettings.getThursDay()));
            cbAlarmFriDay.setChecked(Boolean.TRUE.equals(alarmSettings.getFriDay()));
            cbAlarmSatDay.setChecked(Boolean.TRUE.equals(alarmSettings.getSatDay()));
        } else {
            // The caller passes AlarmCount for the default name; for example, 3 gives the Alarm
            // label plus " 3". Without arguments or without the key, the count is 1.
            int alarmCount = bndArgs != null ? bndArgs.getInt("AlarmCount", 1) : 1;
            etAlarmName.setText(getResources().getString(R.string.AS87_lbl_Alarm) + " " + alarmCount);
            tpAlarmTime.setHour(0);
            tpAlarmTime.setMinute(0);
        }
    }
}
