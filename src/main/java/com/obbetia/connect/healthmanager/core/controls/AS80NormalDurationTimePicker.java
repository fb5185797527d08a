/*
 * Shows a 24-hour TimePickerDialog seeded from the "Hour" and "Minute" argument strings and passes
 * the chosen time to an OnAS80NormalDurationTimePicker callback. getInstance stores the callback
 * and context. If no callback was given, onCreateDialog casts the hosting activity to the callback
 * type. The fragment's arguments must be set before it is shown.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

public class AS80NormalDurationTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private Context context;


    public static final String BND_KEY_HOUR = "Hour";
    public static final String BND_KEY_MINUTE= "Minute";

    /**
     * A null value here makes onCreateDialog fall back to the hosting activity as the callback.
     */
    private OnAS80NormalDurationTimePicker onAS80NormalDurationTimePicker = null;

    public static AS80NormalDurationTimePicker getInstance(Context context, OnAS80NormalDurationTimePicker onAS80NormalDurationTimePicker){
        AS80NormalDurationTimePicker timePickerFragment = new AS80NormalDurationTimePicker();
        timePickerFragment.onAS80NormalDurationTimePicker = onAS80NormalDurationTimePicker;
        timePickerFragment.context = context;
        return timePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle  bundle = getArguments();
        if(onAS80NormalDurationTimePicker == null){
            // The cast throws ClassCastException if the activity does not implement
            // OnAS80NormalDurationTimePicker.
            onAS80NormalDurationTimePicker = (OnAS80NormalDurationTimePicker)getActivity();
        }
        // The arguments Bundle must be present and must hold both keys as numeric strings; for
        // example "07" parses to 7. The final true opens the picker in 24-hour mode.
        return new TimePickerDialog(getActivity(), this,Integer.parseInt(bundle.getString(BND_KEY_HOUR)),Integer.parseInt(bundle.getString(BND_KEY_MINUTE)), true );
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(onAS80NormalDurationTimePicker!=null){
            // This is always true because the dialog was built with is24HourView set to true.
            boolean is24Format = true;
            onAS80NormalDurationTimePicker.onTimeSet(hourOfDay,minute,is24Format);
        }
    }
}
