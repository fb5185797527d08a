/*
 * Edits a target sleep time and an alarm time as HH:mm text fields, and has a status switch that
 * is only logged. Tapping a field opens a 24-hour time picker set to that field's current value,
 * or to 00:00 when the field is empty or cannot be parsed. The picker's arguments carry a SLEEP or
 * ALARM tag. onTimeSet uses the screenName it receives to choose which field to fill with the
 * zero-padded time.
 */
package com.obbetia.connect.healthmanager.activitysensor;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePicker24HourFragment;
import com.obbetia.connect.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***
 * This class is for AS80 Sleep settings
 */

public class AS80SleepSettings extends BaseActivity implements View.OnClickListener,
        On24HourTimeSetListener, CompoundButton.OnCheckedChangeListener {

    private int from = 0;

    private String TAG=	AS80SleepSettings.class.getSimpleName();

    /**
     * These tags are passed to the picker as "Source" and compared in onTimeSet to route the
     * chosen time to the right field.
     */
    private final String SLEEP = "Sleep";
    private final String ALARM = "Alarm";

    private EditText etTargetSleep = null;
    private EditText etTime = null;
    private Switch switchStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sensor_sleep_settings);

        etTargetSleep = (EditText) findViewById(R.id.etTargetSleep);
        etTime = (EditText) findViewById(R.id.etTime);
        switchStatus = (Switch) findViewById(R.id.switchStatus);

        etTargetSleep.setOnClickListener(this);
        etTime.setOnClickListener(this);
        switchStatus.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etTargetSleep:
                openTimePicker(SLEEP);
                break;
            case R.id.etTime:
                openTimePicker(ALARM);
                break;
            default:
                break;
        }
    }

    /**
     * Only logs the new switch state; nothing is stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.switchStatus:
                Log.d(TAG, "Switch Status : " + b);
                break;
            default:
                break;
        }
    }

    /**
     * A parse failure leaves date null, which leads to 00:00 below. An empty field takes the else
     * branch, which sets today's date at 00:00.
     */
    private void openTimePicker(String screenName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = null;

        if (screenName.equals(SLEEP) && etTargetSleep.getText().length() > 0) {
            try {
                date = dateFormat.parse(etTargetSleep.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (screenName.equals(ALARM) && etTime.getText().length() > 0) {
            try {
                date = dateFormat.parse(etTime.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            date = cal.getTime();
        }
        // A date parsed from "HH:mm" only has a meaningful hour and minute, and only those are
        // read. For example, "07:30" gives Hour 7 and Minute 30.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        } else {
            // Reached only when parsing threw; the current time is reset to 00:00.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }

        Bundle args = new Bundle();
        args.putInt("Hour", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("Minute", calendar.get(Calendar.MINUTE));
        args.putString("Source", screenName);

        DialogFragment fragment = new TimePicker24HourFragment(); //Create instance of time picker dialog
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Pads single digits to two, so 7 and 5 become "07:05" while 13 and 45 stay "13:45". Any
     * screenName other than SLEEP writes to the alarm field.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minuteOfHour, String screenName) {
        String hour = String.valueOf(hourOfDay);
        String minute = String.valueOf(minuteOfHour);

        if (hour.length() != 2) {
            hour = "0" + hour;
        }

        if (minute.length() != 2) {
            minute = "0" + minute;
        }

        if (screenName.equals(SLEEP)) {
            etTargetSleep.setText(hour + ":" + minute);
        }
        else {
            etTime.setText(hour + ":" + minute);
        }
    }
}
