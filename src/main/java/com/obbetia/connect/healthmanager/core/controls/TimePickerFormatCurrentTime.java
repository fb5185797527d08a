/*
 * Dialog fragment that opens a platform time picker at a time taken from its arguments and passes
 * the chosen hour and minute to an optional listener.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.core.util.Constants;

public class TimePickerFormatCurrentTime extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
    // qualified, since the simple name refers to the inherited TimePickerDialog.OnTimeSetListener here
    private com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener onTimeSetListener = null;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Arguments must be present, with "Hour" and "Minute" as numeric strings; otherwise this
        // throws before any dialog is built.
        Bundle bundle = this.getArguments();
        int hour = Integer.parseInt(bundle.getString("Hour"));
        int minute = Integer.parseInt(bundle.getString("Minute"));
        int hourDifference = bundle.getInt("HourDifference");
        // When true, this flag overrides the format setting and opens in 12-hour mode with the
        // offset applied: Hour "7" with HourDifference 12 opens at 19, shown as 7 PM.
        boolean isAS80Duration = bundle.getBoolean("isAS80NormalDuration", false);
        if (isAS80Duration)
        {
            return new TimePickerDialog(getActivity(), this,hour + hourDifference, minute, false);
        }
        // 24-hour mode ignores HourDifference and uses the hour as given.
        if (Constants.TIME_FORMAT.equals("24-hours"))
        {
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }
        else
        {
            return new TimePickerDialog(getActivity(), this, hour + hourDifference, minute, false);
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1)
    {
        // Without a listener the chosen time is dropped; i and i1 are the hour of day and the
        // minute.
        if (onTimeSetListener != null)
        {
            onTimeSetListener.onTimeSet(i, i1);
        }
    }

    public void setOnTimeSetListener(com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener onTimeSetListener)
    {
        this.onTimeSetListener = onTimeSetListener;
    }
}
