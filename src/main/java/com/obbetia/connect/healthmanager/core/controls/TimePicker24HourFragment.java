/*
 * Reads its arguments when the dialog is created and opens a stock TimePickerDialog in 24-hour
 * mode with this fragment as its callback. It then forwards the picked time, together with the
 * saved source string, to the host activity.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * Dialog fragment with a 24-hour time picker. Its arguments are "Hour" and "Minute" (ints) and
 * "Source" (a string the caller gets back); the chosen time goes to the hosting activity, which
 * implements On24HourTimeSetListener.
 */
public class TimePicker24HourFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String HOUR = "Hour";
    public static final String MINUTE = "Minute";
    public static final String SOURCE = "Source";

    private On24HourTimeSetListener listener;
    private String source;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must have been set before the dialog is shown, or args is null here; a
        // missing Hour or Minute reads as 0 and a missing Source as null.
        Bundle args = getArguments();
        // The host must implement On24HourTimeSetListener, or this cast throws ClassCastException.
        listener = (On24HourTimeSetListener) getActivity();
        source = args.getString(SOURCE);
        return new TimePickerDialog(getActivity(), this, args.getInt(HOUR), args.getInt(MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The listener is taken from the activity in onCreateDialog, so it is null only if the
        // activity reference was null there.
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute, source);
        }
    }
}
