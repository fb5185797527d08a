/*
 * Shows a 24-hour TimePickerDialog preset from the "Hour" and "Minute" string arguments and
 * forwards the chosen time to the hosting activity, which must implement
 * OnAS80NormalDurationTimePicker.
 */
package com.obbetia.connect.healthmanager.overview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;

public class AS80NormalDurationTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private OnAS80NormalDurationTimePicker onAS80NormalDurationTimePicker = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle mArgs = getArguments();

        onAS80NormalDurationTimePicker = (OnAS80NormalDurationTimePicker) getActivity();

        String hour = mArgs.getString("Hour");
        String minute = mArgs.getString("Minute");
        Log.d("mHour:", "" + hour);
        Log.d("minute:", "" + minute);

        // Both arguments must parse as integers or Integer.parseInt throws; the final true selects
        // the 24-hour view.
        return new TimePickerDialog(getActivity(), this, Integer.parseInt(hour), Integer.parseInt(minute), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if (onAS80NormalDurationTimePicker != null) {
            // Passes true as the third argument on every forwarded time.
            onAS80NormalDurationTimePicker.onTimeSet(hourOfDay, minute, true);
        }
    }
}
