/*
 * Builds, shows and returns a time-picker dialog preset from string hour and minute values in an
 * arguments Bundle, and relays the picked time to an OnTimeSetListener. getInstance stores the
 * activity, arguments, theme and listener on a new fragment. onCreateDialog fills any gaps from
 * getArguments and getActivity, then takes either the isAS80NormalDuration setup or a 24-hour or
 * 12-hour one chosen by Constants.TIME_FORMAT. The last two can be capped at the current time.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public static final String TIME_PICKER = "timepicker";
	public static final String TAG = TimePickerFragment.class.getSimpleName();

	private final Logger log = LoggerFactory.getLogger(TimePickerFragment.class);


	/**
	 * May be null; onCreateDialog then falls back to getActivity.
	 */
	private Activity activity;

	private Bundle bndArgs;

	public static final String HOUR = "Hour";
	public static final String MINUTE = "Minute";
	public static final String HOUR_DIFFERENCE = "HourDifference";
	public static final String IS_AS80_NORMAL_DURATION = "isAS80NormalDuration";
	public static final String IS_MAX_TIME_LIMIT_SET = "isMaxTimeLimitSet";
	public static final String IS_MINUTE_NEEDED = "isMinuteNeeded";

	private OnTimeSetListener onTimeSetListener = null;
	private boolean isAS80NormalDuration;
	private boolean isMaxTimeLimitSet;
	private Dialog mTimePicker;
	private int hour;
	private int minute;
	private int hourDifference;
	/**
	 * -1 means no theme, so the unthemed dialog constructors are used.
	 */
	private int themeResId = -1;
	private boolean isMinuteNeeded;
	private static final String THEME_RES_ID = "themeResId";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the theme id survives recreation; the arguments then come back from getArguments.
		outState.putInt(THEME_RES_ID, themeResId);
	}

	/**
	 * With no arguments Bundle, onCreateDialog finds none and returns mTimePicker without building
	 * a dialog, unless arguments are set another way.
	 */
	public static TimePickerFragment getInstance(Activity activity,
												 int themeResId, OnTimeSetListener ontTimeSetListener) {
		return getInstance(activity, null, themeResId, ontTimeSetListener);
	}

	public static TimePickerFragment getInstance(Activity activity,
												 Bundle bndArgs, int theme, OnTimeSetListener ontTimeSetListener) {

		TimePickerFragment _img = new TimePickerFragment();
		_img.activity = activity;
		_img.bndArgs = bndArgs;
		_img.themeResId = theme;
		_img.onTimeSetListener = ontTimeSetListener;
		if (bndArgs != null)
			_img.setArguments(bndArgs);
		return _img;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			themeResId = savedInstanceState.getInt(THEME_RES_ID, themeResId);

		if (bndArgs == null)
			bndArgs = getArguments();

		if (bndArgs == null)
			return mTimePicker;

		if (activity == null && getActivity() != null)
			activity = getActivity();

		if (activity == null)
			dismiss();

		try {
			// A listener from the factory or the setter is kept. Otherwise the activity is cast,
			// and if that cast fails the error is logged and onTimeSet later reports nothing.
			if (onTimeSetListener == null)
				onTimeSetListener = (OnTimeSetListener) activity;
		} catch (ClassCastException te) {
			log.error(TAG + "_OnTimeSetListener CCEx", te.getMessage());
		} catch (Exception ex) {
			log.error(TAG + "_OnTimeSetListener Ex", ex.getMessage());
		}

		// HOUR and MINUTE are read as strings. A missing or empty one leaves without building a
		// dialog, and a non-numeric one makes Integer.parseInt throw.
		if (TextUtils.isEmpty(bndArgs.getString(HOUR)))
			return mTimePicker;

		if (TextUtils.isEmpty(bndArgs.getString(MINUTE)))
			return mTimePicker;

		hour = Integer.parseInt(bndArgs.getString(HOUR));

		minute = Integer.parseInt(bndArgs.getString(MINUTE));

		// Absent keys give 0 for the offset and false for both limit flags, while isMinuteNeeded
		// defaults to true.
		hourDifference = bndArgs.getInt(HOUR_DIFFERENCE);

		isAS80NormalDuration = bndArgs.getBoolean(IS_AS80_NORMAL_DURATION, false);

		isMaxTimeLimitSet = bndArgs.getBoolean(IS_MAX_TIME_LIMIT_SET, false);

		isMinuteNeeded = bndArgs.getBoolean(IS_MINUTE_NEEDED, true);

		// Create a new instance of TimePickerDialog and return it
		if (isAS80NormalDuration) {
			// This branch opens at hour + hourDifference and ignores isMaxTimeLimitSet and
			// TIME_FORMAT, passing false where the 24-hour branch passes true.
			if (themeResId != -1)
				mTimePicker = new RangeTimePickerDialog(getActivity(),
						themeResId, this, hour + hourDifference, minute, false);
			else
				mTimePicker = new RangeTimePickerDialog(getActivity(), this,
						hour + hourDifference, minute, false);
			mTimePicker.show();
			return mTimePicker;
		}

		Calendar calendar = Calendar.getInstance();
		if (Constants.TIME_FORMAT.equals("24-hours")) // 24 hours format time
														// picker
		{

			// Only hours are compared. With the limit set at 14:40, a preset of 22:15 opens at
			// 14:40, but a preset of 14:55 is left as it is.
			if (isMaxTimeLimitSet && hour > calendar.get(Calendar.HOUR_OF_DAY)) {
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			}

			if (themeResId != -1)
				mTimePicker = new RangeTimePickerDialog(getActivity(),
						themeResId, this, hour, minute, true);
			else
				mTimePicker = new RangeTimePickerDialog(getActivity(), this,
						hour, minute, true);

			if (isMaxTimeLimitSet)
				((RangeTimePickerDialog) mTimePicker).setMax(
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE));

			mTimePicker.show();

		} else // 12 hours format time picker
		{
			// A preset later than the current hour is replaced by now, so hour + hourDifference
			// opens at the current time of day.
			if (isMaxTimeLimitSet
					&& (hour + hourDifference) > calendar
							.get(Calendar.HOUR_OF_DAY)) {
				// Example: hourDifference 12, now 15:20, preset hour 5. 5 + 12 = 17 exceeds 15, so
				// hour becomes 15 − 12 = 3 and the dialog opens at 3 + 12 = 15, shown as 15:20.
				hour = calendar.get(Calendar.HOUR_OF_DAY) - hourDifference;
				minute = calendar.get(Calendar.MINUTE);
			}

			// This branch always uses the unthemed constructor, whatever themeResId holds.
			mTimePicker = new RangeTimePickerDialog(getActivity(), this, hour
					+ hourDifference, minute, false);

			if (isMaxTimeLimitSet)
				((RangeTimePickerDialog) mTimePicker).setMax(
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE));

			mTimePicker.show();
		}

		return mTimePicker;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The picked hour passes through unchanged; the minute becomes 0 when isMinuteNeeded is
		// false, and nothing is sent without a listener.
		if (onTimeSetListener != null)
			onTimeSetListener.onTimeSet(hourOfDay, isMinuteNeeded ? minute : 0);
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		this.onTimeSetListener = listener;
	}

}
