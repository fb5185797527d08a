/*
 * Builds, shows and returns a RangeTimePickerDialogForMoveAlarm from string Hour, Minute and
 * StartHour arguments plus HourDifference and EditText, and sends the picked time to the hosting
 * activity as an OnTimeSetListener. Constants.TIME_FORMAT picks the 24-hour or 12-hour setup, and
 * either can be capped at the current time. onTimeSet reports the picked minute, or the argument
 * minute when EditText is "end".
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.Calendar;

public class TimePickerFragmentForMoveAlarm extends DialogFragment implements
	TimePickerDialog.OnTimeSetListener {

	private OnTimeSetListener onTimeSetListener = null;
	private boolean isMinuteNeeded = true;
	private RangeTimePickerDialogForMoveAlarm mTimePicker;
	/**
	 * The Minute argument as parsed, before any clamp to the current time; onTimeSet sends it when
	 * minutes are not wanted.
	 */
	private int startMinute;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// Taken from the activity cast on every dialog creation, replacing any listener given
		// through the setter. An activity that does not implement OnTimeSetListener throws
		// ClassCastException here.
		onTimeSetListener = (OnTimeSetListener) getActivity();

		// Hour, Minute, StartHour and EditText must all be present; Integer.parseInt throws on a
		// missing or non-numeric value.
		int hour = Integer.parseInt(arguments.getString("Hour"));
		int minute = Integer.parseInt(arguments.getString("Minute"));
		int startHour = Integer.parseInt(arguments.getString("StartHour"));
		startMinute = minute;
		int hourDifference = arguments.getInt("HourDifference");
		String editText = arguments.getString("EditText");
		isMinuteNeeded = !editText.equals("end");

		arguments.getBoolean("isAS80NormalDuration", false);

		boolean isMaxTimeLimitSet = arguments.getBoolean("isMaxTimeLimitSet",
			false);

		Calendar calendar = Calendar.getInstance();
		if (Constants.TIME_FORMAT.equals("24-hours")) // 24 hours format time
														// picker
		{

			if (isMaxTimeLimitSet && hour > calendar.get(Calendar.HOUR_OF_DAY)) {
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			}

			// Create a new instance of TimePickerDialog and return it

			mTimePicker = new RangeTimePickerDialogForMoveAlarm(getActivity(),
				this, hour, minute, true, editText, startHour);

			if (isMaxTimeLimitSet) {
				mTimePicker.setMax(calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));
			}

			mTimePicker.show();

		} else // 12 hours format time picker
		{
			// Compares the shifted hour with HOUR_OF_DAY and resets it so that the shifted
			// hour equals HOUR_OF_DAY.
			if (isMaxTimeLimitSet
				&& (hour + hourDifference) > calendar
					.get(Calendar.HOUR_OF_DAY)) {
				// Example: hourDifference 12, now 09:05, preset hour 3. 3 + 12 = 15 exceeds 9, so
				// hour becomes 9 − 12 = −3 and the dialog opens at −3 + 12 = 9, shown as 09:05.
				hour = calendar.get(Calendar.HOUR_OF_DAY) - hourDifference;
				minute = calendar.get(Calendar.MINUTE);
			}

			mTimePicker = new RangeTimePickerDialogForMoveAlarm(getActivity(),
				this, hour + hourDifference, minute, false, editText,
				startHour);

			if (isMaxTimeLimitSet) {
				mTimePicker.setMax(calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));
			}

			mTimePicker.show();
		}
		return mTimePicker;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (onTimeSetListener != null)
			onTimeSetListener.onTimeSet(hourOfDay, isMinuteNeeded ? minute
				: startMinute);
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		this.onTimeSetListener = listener;
	}

}
