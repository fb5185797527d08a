/*
 * Lets the user edit the AW85 watch's five alarms and the LED, buzzer and vibration pattern they
 * use, keeping the values in the shared Constants.currentUserAsDeviceSettingsForAW85 object.
 * initializeView copies that object into five time fields, five switches and three radio groups.
 * Tapping a time opens a picker whose callback rewrites only the field text; toggling a switch or
 * picking a radio button copies the on-screen values back into the shared object. Each such write
 * persists through SettingsDataHelper, reloads the shared object from storage and starts the
 * Watch_SDK service to push the setting to the watch. Pressing back saves all alarms again if
 * anything changed, and a disconnect broadcast closes the screen.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AW85 alarm settings screen. Handles the functionality for setting alarm.
 */
public class AW85AlarmSettingScreen extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Tag for android.util.Log; the log field below writes the same events through slf4j to the
	 * logger named aw85_log.
	 */
	private String TAG = AW85AlarmSettingScreen.class.getSimpleName();
	/**
	 * Time fields for alarms 1 to 5; editTextN shows element N-1 of the alarm list in the display
	 * format chosen in initializeView, e.g. "19:30 " with a trailing space for 24 hours or "07:30
	 * PM" for 12 hours.
	 */
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private EditText editText5;
	/**
	 * Enable switches; swAlarmN mirrors the status of element N-1, and the alarm group status is
	 * on when at least one switch is on.
	 */
	private Switch swAlarm1;
	private Switch swAlarm2;
	private Switch swAlarm3;
	private Switch swAlarm4;
	private Switch swAlarm5;
	/**
	 * Hour, minute and meridian split out of a field when a picker opens, then reused as scratch
	 * values by the picker callback; all five pickers share them, so they hold only the most
	 * recent values.
	 */
	private String mHr;
	private String mMin;
	private String mMeridian;
	/**
	 * AM and PM strings from R.array.time_ampm, index 0 for AM and index 1 for PM as
	 * DateFormatSymbols.setAmPmStrings expects; the pickers compare field suffixes against these
	 * same strings.
	 */
	private String[] meridianFormat;
	private Logger log = LoggerFactory.getLogger("aw85_log");
	/**
	 * Hours to add to the displayed hour to reach the 24-hour hour handed to the picker: 12 for PM
	 * hours other than 12, otherwise 0.
	 */
	private int mHourDifference = 0;
	/**
	 * Set by any picker result or switch toggle; onBackPressed saves all five alarms again only
	 * when it is true.
	 */
	private boolean isValueChange = false;
	/**
	 * Used by updateSettings to persist and reload; AlarmSettingManually creates its own helper
	 * instead.
	 */
	private SettingsDataHelper settingsDataHelper = null;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the main
	 * looper after the current event handler returns.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Display format for the time fields, chosen in initializeView; updateAlarm1 to updateAlarm5
	 * parse field text back with it, so field text must keep matching this pattern.
	 */
	private SimpleDateFormat dateFormat = null;
	/**
	 * One radio group each for LED, buzzer and vibration; each group's off, slow and fast buttons
	 * map to the values 0, 1 and 2 stored on the alarm object.
	 */
	private RadioGroup radioGroup_led = null;
	private RadioGroup radioGroup_buzz = null;
	private RadioGroup radioGroup_vibration = null;
	private TextView textView_notificaton_header = null;
	private RadioButton radioButton_led_off = null;
	private RadioButton radioButton_led_slow = null;
	private RadioButton radioButton_led_fast = null;
	private RadioButton radioButton_buzz_off = null;
	private RadioButton radioButton_buzz_slow = null;
	private RadioButton radioButton_buzz_fast = null;
	private RadioButton radioButton_vibration_off = null;
	private RadioButton radioButton_vibration_slow = null;
	private RadioButton radioButton_vibration_fast = null;
	/**
	 * Set to true in initializeView when the settings or their alarm object cannot be read for the
	 * radio groups.
	 */
	boolean noDataSet = false;

	/**
	 * initializeView runs before any listener is registered, so its setChecked calls on switches
	 * and radio buttons fire no handler and send nothing to the watch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aw85_alarmsetting_screen);
		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		// Built on the application context so it does not hold on to this activity.
		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		initializeView();
		editText1.setOnClickListener(this);
		editText2.setOnClickListener(this);
		editText3.setOnClickListener(this);
		editText4.setOnClickListener(this);
		editText5.setOnClickListener(this);
		swAlarm1.setOnCheckedChangeListener(this);
		swAlarm2.setOnCheckedChangeListener(this);
		swAlarm3.setOnCheckedChangeListener(this);
		swAlarm4.setOnCheckedChangeListener(this);
		swAlarm5.setOnCheckedChangeListener(this);
		radioGroup_led.setOnCheckedChangeListener(this);
		radioGroup_buzz.setOnCheckedChangeListener(this);
		radioGroup_vibration.setOnCheckedChangeListener(this);
	}

	/**
	 * Fills the views from the shared AW85 settings, creating a default alarm object when none
	 * exists. Stored times are parsed as HH:mm and reformatted for display, so a stored "19:05"
	 * shows as "19:05 " or "07:05 PM".
	 */
	private void initializeView() {
		// Initialisation of edit text, switch
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		editText5 = (EditText) findViewById(R.id.editText5);
		swAlarm1 = (Switch) findViewById(R.id.swAlarm1);
		swAlarm2 = (Switch) findViewById(R.id.swAlarm2);
		swAlarm3 = (Switch) findViewById(R.id.swAlarm3);
		swAlarm4 = (Switch) findViewById(R.id.swAlarm4);
		swAlarm5 = (Switch) findViewById(R.id.swAlarm5);
		textView_notificaton_header = (TextView) findViewById(R.id.tvSettings);
		radioGroup_led = (RadioGroup) findViewById(R.id.rg_notification_led);
		radioGroup_buzz = (RadioGroup) findViewById(R.id.rg_notification_buzz);
		radioGroup_vibration = (RadioGroup) findViewById(R.id.rg_notification_vibration);
		radioButton_led_off = (RadioButton) findViewById(R.id.rb_notification_led_off);
		radioButton_led_slow = (RadioButton) findViewById(R.id.rb_notification_led_slow);
		radioButton_led_fast = (RadioButton) findViewById(R.id.rb_notification_led_fast);
		radioButton_buzz_off = (RadioButton) findViewById(R.id.rb_notification_buzz_off);
		radioButton_buzz_slow = (RadioButton) findViewById(R.id.rb_notification_buzz_slow);
		radioButton_buzz_fast = (RadioButton) findViewById(R.id.rb_notification_buzz_fast);
		radioButton_vibration_off = (RadioButton) findViewById(R.id.rb_notification_vibration_off);
		radioButton_vibration_slow = (RadioButton) findViewById(R.id.rb_notification_vibration_slow);
		radioButton_vibration_fast = (RadioButton) findViewById(R.id.rb_notification_vibration_fast);
		// Elements 0 to 4 of the list are read below, so a stored alarm must hold at least five
		// entries.
		ASAlarm obj = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> objArray = new ArrayList<ASAlarmTime>();
		if (obj != null) {
			objArray = obj.getAlarms();
		} else {
			// With no stored alarm, five disabled alarms at "00:00" are displayed here and attached
			// to the settings object, so the switches and times edited later are saved on it.
			ASAlarmTime objASAlarmTime1 = new ASAlarmTime();
			objASAlarmTime1.setStatus(false);
			objASAlarmTime1.setTime("00:00");
			ASAlarmTime objASAlarmTime2 = new ASAlarmTime();
			objASAlarmTime2.setStatus(false);
			objASAlarmTime2.setTime("00:00");
			ASAlarmTime objASAlarmTime3 = new ASAlarmTime();
			objASAlarmTime3.setStatus(false);
			objASAlarmTime3.setTime("00:00");
			ASAlarmTime objASAlarmTime4 = new ASAlarmTime();
			objASAlarmTime4.setStatus(false);
			objASAlarmTime4.setTime("00:00");
			ASAlarmTime objASAlarmTime5 = new ASAlarmTime();
			objASAlarmTime5.setStatus(false);
			objASAlarmTime5.setTime("00:00");
			objArray.add(objASAlarmTime1);
			objArray.add(objASAlarmTime2);
			objArray.add(objASAlarmTime3);
			objArray.add(objASAlarmTime4);
			objArray.add(objASAlarmTime5);
			obj = new ASAlarm();
			obj.setAlarms(objArray);
			Constants.currentUserAsDeviceSettingsForAW85.setAlarm(obj);
		}
		// Stored times are kept in 24-hour form whatever the display setting, so they are parsed
		// with HH:mm before being reformatted.
		dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date date1 = null;
		Date date2 = null;
		Date date3 = null;
		Date date4 = null;
		Date date5 = null;
		ASAlarmTime temp1 = objArray.get(0);
		ASAlarmTime temp2 = objArray.get(1);
		ASAlarmTime temp3 = objArray.get(2);
		ASAlarmTime temp4 = objArray.get(3);
		ASAlarmTime temp5 = objArray.get(4);
		// A ParseException stops the remaining parses, so the dates after the failing one stay
		// null.
		try {
			date1 = dateFormat.parse(temp1.getTime());
			date2 = dateFormat.parse(temp2.getTime());
			date3 = dateFormat.parse(temp3.getTime());
			date4 = dateFormat.parse(temp4.getTime());
			date5 = dateFormat.parse(temp5.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The 24-hour pattern ends in a space so every field contains a ' '; the pickers split
		// text at the first ':' and ' ', and the meridian then comes out empty. If TIME_FORMAT
		// starts with neither 24 nor 12, the HH:mm parse pattern stays as the display format.
		if (Constants.TIME_FORMAT.startsWith("24")) {
			dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		} else {
			if (Constants.TIME_FORMAT.startsWith("12")) {
				dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			}
		}
		// Replaces the locale's AM/PM texts with the app's strings, so formatting here and parsing
		// in updateAlarm1 to updateAlarm5 use the same suffixes the pickers compare against.
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		symbols.setAmPmStrings(meridianFormat);
		dateFormat.setDateFormatSymbols(symbols);
		swAlarm1.setChecked(temp1.isStatus());
		swAlarm2.setChecked(temp2.isStatus());
		swAlarm3.setChecked(temp3.isStatus());
		swAlarm4.setChecked(temp4.isStatus());
		swAlarm5.setChecked(temp5.isStatus());
		// The group status is recomputed from the five stored statuses: off only when all five are
		// off.
		if (obj != null) {
			if (!temp1.isStatus() && !temp2.isStatus() && !temp3.isStatus()
					&& !temp4.isStatus() && !temp5.isStatus()) {
				obj.setStatus(false);
			} else {
				obj.setStatus(true);
			}
		}
		editText1.setText(dateFormat.format(date1));
		editText2.setText(dateFormat.format(date2));
		editText3.setText(dateFormat.format(date3));
		editText4.setText(dateFormat.format(date4));
		editText5.setText(dateFormat.format(date5));
		// Each stored output value selects one button: 0 checks off, 1 checks slow, and any other
		// value checks fast.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null
				&& Constants.currentUserAsDeviceSettingsForAW85.getAlarm() != null) {
			if (Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
					.getLEDStatus() == 0) {
				radioButton_led_off.setChecked(true);
			} else {
				if (Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.getLEDStatus() == 1) {
					radioButton_led_slow.setChecked(true);
				} else {
					radioButton_led_fast.setChecked(true);
				}
			}
			if (Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
					.getBuzzerStatus() == 0) {
				radioButton_buzz_off.setChecked(true);
			} else {
				if (Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.getBuzzerStatus() == 1) {
					radioButton_buzz_slow.setChecked(true);
				} else {
					radioButton_buzz_fast.setChecked(true);
				}
			}
			if (Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
					.getVibrationStatus() == 0) {
				radioButton_vibration_off.setChecked(true);
			} else {
				if (Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.getVibrationStatus() == 1) {
					radioButton_vibration_slow.setChecked(true);
				} else {
					radioButton_vibration_fast.setChecked(true);
				}
			}
		} else {
			// The radio groups are left with their layout defaults in this case.
			noDataSet = true;
		}
	}

	/**
	 * Handles the functionality when view is tapped. One case for each of
	 * the five alarms.
	 */
	@Override
	public void onClick(View v) {
		// Each time field opens its own picker; the five pickers differ only in which field they
		// read and write.
		switch (v.getId()) {
			case R.id.editText1:
				openTimePicker1();
				break;

			case R.id.editText2:
				openTimePicker2();
				break;

			case R.id.editText3:
				openTimePicker3();
				break;
			case R.id.editText4:
				openTimePicker4();
				break;
			case R.id.editText5:
				openTimePicker5();
				break;
		}
	}

	/**
	 * Open the time picker for Alarm 1
	 */
	private void openTimePicker1() {
		// Splits the field at the first ':' and the first ' ': "07:30 PM" gives hour "07", minute
		// "30" and meridian PM, while "19:30 " gives "19", "30" and an empty meridian.
		String measurement_Time = editText1.getText().toString();
		int index = measurement_Time.indexOf(":");
		int index1 = measurement_Time.indexOf(" ");
		mHr = measurement_Time.substring(0, index);
		mMin = measurement_Time.substring(index + 1, index1);
		mMeridian = measurement_Time.substring(index1 + 1);
		// Turns the 12-hour display into picker input: "07:30 PM" sets difference 12 (07 + 12 =
		// 19), "12:15 PM" keeps hour 12 with difference 0, "12:15 AM" sends hour "0", and AM or
		// 24-hour text keeps difference 0.
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			int hour = Integer.parseInt(mHr);
			hour = hour - 12;
			mHr = "" + hour;
		} else {
			mHourDifference = 0;
		}
		// Hour, minute and difference reach TimePickerFormatCurrentTime as arguments under the
		// keys Hour, Minute and HourDifference.
		Bundle bundle = new Bundle();
		bundle.putString("Hour", mHr);
		bundle.putString("Minute", mMin);
		bundle.putInt("HourDifference", mHourDifference);
		TimePickerFormatCurrentTime mTimePickerFrag = new TimePickerFormatCurrentTime();
		// The callback gets the chosen time in 24-hour form and only rewrites the field; the alarm
		// object takes the new time later, when updateAlarm1 reads the field on a switch toggle or
		// a back press.
		mTimePickerFrag.setOnTimeSetListener(new OnTimeSetListener() {
			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					// Marks the screen changed so onBackPressed saves all five alarms.
					isValueChange = true;
					mHr = "" + hourOfDay;
					mMin = "" + minute;
					// Pads to two digits, e.g. hour 7 and minute 5 become "07" and "05".
					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					// The 24-hour text keeps the trailing space so the next opening of this picker
					// still finds a ' ' to split at.
					if (Constants.TIME_FORMAT.equals("24-hours")) {
						editText1.setText(mHr + ":" + mMin + " ");
					} else {
						mMeridian = "";
						// Maps 24-hour to 12-hour: 13 becomes 1 PM, 0 becomes 12 AM, 12 stays 12
						// PM, and 1 to 11 are AM; e.g. 0:05 shows "12:05 AM".
						if (hourOfDay > 12) {
							int temp = hourOfDay - 12;
							mMeridian = meridianFormat[1];
							hourOfDay = temp;
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];
						} else {
							mMeridian = meridianFormat[0];
						}
						// Padding is redone because the hour may have changed, e.g. 13 becomes 1
						// and then "01".
						mHr = "" + hourOfDay;
						mMin = "" + minute;
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						editText1.setText(mHr + ":" + mMin + " "
								+ mMeridian);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTimePickerFrag.setArguments(bundle);
		mTimePickerFrag.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Open the time picker for Alarm 2
	 */
	private void openTimePicker2() {
		// Same split and picker flow as openTimePicker1, reading and writing editText2 for alarm
		// 2.
		String measurement_Time = editText2.getText().toString();
		int index = measurement_Time.indexOf(":");
		int index1 = measurement_Time.indexOf(" ");
		mHr = measurement_Time.substring(0, index);
		mMin = measurement_Time.substring(index + 1, index1);
		mMeridian = measurement_Time.substring(index1 + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			int hour = Integer.parseInt(mHr);
			hour = hour - 12;
			mHr = "" + hour;
		} else {
			mHourDifference = 0;
		}
		Bundle bundle = new Bundle();
		bundle.putString("Hour", mHr);
		bundle.putString("Minute", mMin);
		bundle.putInt("HourDifference", mHourDifference);
		TimePickerFormatCurrentTime mTimePickerFrag = new TimePickerFormatCurrentTime();
		mTimePickerFrag.setOnTimeSetListener(new OnTimeSetListener() {
			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					// Alarm 2's stored time changes only when its switch is toggled or on back,
					// since this callback writes just the field.
					isValueChange = true;
					mHr = "" + hourOfDay;
					mMin = "" + minute;
					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT.equals("24-hours")) {
						editText2.setText(mHr + ":" + mMin + " ");
					} else {
						mMeridian = "";
						if (hourOfDay > 12) {
							int temp = hourOfDay - 12;
							mMeridian = meridianFormat[1];
							hourOfDay = temp;
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];
						} else {
							mMeridian = meridianFormat[0];
						}
						mHr = "" + hourOfDay;
						mMin = "" + minute;
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						editText2.setText(mHr + ":" + mMin + " "
								+ mMeridian);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTimePickerFrag.setArguments(bundle);
		mTimePickerFrag.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Open the time picker for Alarm 3
	 */
	private void openTimePicker3() {
		// Same split and picker flow as openTimePicker1, reading and writing editText3 for alarm
		// 3.
		String measurement_Time = editText3.getText().toString();
		int index = measurement_Time.indexOf(":");
		int index1 = measurement_Time.indexOf(" ");
		mHr = measurement_Time.substring(0, index);
		mMin = measurement_Time.substring(index + 1, index1);
		mMeridian = measurement_Time.substring(index1 + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			int hour = Integer.parseInt(mHr);
			hour = hour - 12;
			mHr = "" + hour;
		} else {
			mHourDifference = 0;
		}
		Bundle bundle = new Bundle();
		bundle.putString("Hour", mHr);
		bundle.putString("Minute", mMin);
		bundle.putInt("HourDifference", mHourDifference);
		TimePickerFormatCurrentTime mTimePickerFrag = new TimePickerFormatCurrentTime();
		mTimePickerFrag.setOnTimeSetListener(new OnTimeSetListener() {
			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					isValueChange = true;
					mHr = "" + hourOfDay;
					mMin = "" + minute;
					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					// The 24-hour text again ends in a space so the field stays splittable by the
					// opening code above.
					if (Constants.TIME_FORMAT.equals("24-hours")) {
						editText3.setText(mHr + ":" + mMin + " ");
					} else {
						mMeridian = "";
						if (hourOfDay > 12) {
							int temp = hourOfDay - 12;
							mMeridian = meridianFormat[1];
							hourOfDay = temp;
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];
						} else {
							mMeridian = meridianFormat[0];
						}
						mHr = "" + hourOfDay;
						mMin = "" + minute;
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						editText3.setText(mHr + ":" + mMin + " "
								+ mMeridian);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTimePickerFrag.setArguments(bundle);
		mTimePickerFrag.show(getFragmentManager(), "timePicker");
	}


	/**
	 * Open the time picker for Alarm 4
	 */
	private void openTimePicker4() {
		// Same split and picker flow as openTimePicker1, reading and writing editText4 for alarm
		// 4.
		String measurement_Time = editText4.getText().toString();
		int index = measurement_Time.indexOf(":");
		int index1 = measurement_Time.indexOf(" ");
		mHr = measurement_Time.substring(0, index);
		mMin = measurement_Time.substring(index + 1, index1);
		mMeridian = measurement_Time.substring(index1 + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			int hour = Integer.parseInt(mHr);
			hour = hour - 12;
			mHr = "" + hour;
		} else {
			mHourDifference = 0;
		}
		Bundle bundle = new Bundle();
		bundle.putString("Hour", mHr);
		bundle.putString("Minute", mMin);
		bundle.putInt("HourDifference", mHourDifference);
		TimePickerFormatCurrentTime mTimePickerFrag = new TimePickerFormatCurrentTime();
		mTimePickerFrag.setOnTimeSetListener(new OnTimeSetListener() {
			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					isValueChange = true;
					mHr = "" + hourOfDay;
					mMin = "" + minute;
					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT.equals("24-hours")) {
						editText4.setText(mHr + ":" + mMin + " ");
					} else {
						mMeridian = "";
						if (hourOfDay > 12) {
							int temp = hourOfDay - 12;
							mMeridian = meridianFormat[1];
							hourOfDay = temp;
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];
						} else {
							mMeridian = meridianFormat[0];
						}
						mHr = "" + hourOfDay;
						mMin = "" + minute;
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						editText4.setText(mHr + ":" + mMin + " "
								+ mMeridian);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTimePickerFrag.setArguments(bundle);
		mTimePickerFrag.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Open the time picker for Alarm 5
	 */
	private void openTimePicker5() {
		// Same split and picker flow as openTimePicker1, reading and writing editText5 for alarm
		// 5.
		String measurement_Time = editText5.getText().toString();
		int index = measurement_Time.indexOf(":");
		int index1 = measurement_Time.indexOf(" ");
		mHr = measurement_Time.substring(0, index);
		mMin = measurement_Time.substring(index + 1, index1);
		mMeridian = measurement_Time.substring(index1 + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			int hour = Integer.parseInt(mHr);
			hour = hour - 12;
			mHr = "" + hour;
		} else {
			mHourDifference = 0;
		}
		Bundle bundle = new Bundle();
		bundle.putString("Hour", mHr);
		bundle.putString("Minute", mMin);
		bundle.putInt("HourDifference", mHourDifference);
		TimePickerFormatCurrentTime mTimePickerFrag = new TimePickerFormatCurrentTime();
		mTimePickerFrag.setOnTimeSetListener(new OnTimeSetListener() {
			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					isValueChange = true;
					mHr = "" + hourOfDay;
					mMin = "" + minute;
					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT.equals("24-hours")) {
						editText5.setText(mHr + ":" + mMin + " ");
					} else {
						mMeridian = "";
						if (hourOfDay > 12) {
							int temp = hourOfDay - 12;
							mMeridian = meridianFormat[1];
							hourOfDay = temp;
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];
						} else {
							mMeridian = meridianFormat[0];
						}
						mHr = "" + hourOfDay;
						mMin = "" + minute;
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						editText5.setText(mHr + ":" + mMin + " "
								+ mMeridian);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTimePickerFrag.setArguments(bundle);
		mTimePickerFrag.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Turning the Switch to On or Off for one of the five alarms
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A toggle marks the screen changed, copies only that alarm's status and field time into
		// the shared object, then persists and sends the whole alarm list; pending time edits on
		// other alarms wait for their own toggle or the back press.
		switch (buttonView.getId()) {
			case R.id.swAlarm1:
				isValueChange = true;
				updateAlarm1();
				updateSettingsAndWriteAlarmOnDevice();
				break;
			case R.id.swAlarm2:
				isValueChange = true;
				updateAlarm2();
				updateSettingsAndWriteAlarmOnDevice();
				break;
			case R.id.swAlarm3:
				isValueChange = true;
				updateAlarm3();
				updateSettingsAndWriteAlarmOnDevice();
				break;
			case R.id.swAlarm4:
				isValueChange = true;
				updateAlarm4();
				updateSettingsAndWriteAlarmOnDevice();
				break;
			case R.id.swAlarm5:
				isValueChange = true;
				updateAlarm5();
				updateSettingsAndWriteAlarmOnDevice();
				break;
		}
	}

	/**
	 * Update the settings to database
	 */
	private void updateSettings() {
		Log.d(TAG, "updateSettings");
		log.debug("AW85 :: updateSettings");
		// Persists the shared object before it is replaced below.
		settingsDataHelper.updateASDeviceSettings(
				Constants.currentUserAsDeviceSettingsForAW85, true);
		// The shared object becomes a fresh copy read back by user and device id, so any ASAlarm
		// reference taken before this call no longer belongs to
		// Constants.currentUserAsDeviceSettingsForAW85.
		Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper
				.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
						Enumeration.Device.AW85.getValue());
	}

	/**
	 * Update the device settings in Constants class
	 */
	public void updateASDeviceSettings() {
		// Copies all five switch states and field times into the shared list in one pass, using a
		// local format built the same way as the display format in initializeView.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = null;
		if (Constants.TIME_FORMAT.startsWith("24")) {
			dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		} else {
			if (Constants.TIME_FORMAT.startsWith("12")) {
				dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				DateFormatSymbols symbols = new DateFormatSymbols(
						Locale.getDefault());
				symbols.setAmPmStrings(meridianFormat);
				dateFormat.setDateFormatSymbols(symbols);
			}
		}
		ASAlarm obj = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> objArray = new ArrayList<ASAlarmTime>();
		if (obj != null) {
			ASAlarmTime objASAlarmTime1 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(0);
			ASAlarmTime objASAlarmTime2 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(1);
			ASAlarmTime objASAlarmTime3 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(2);
			ASAlarmTime objASAlarmTime4 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(3);
			ASAlarmTime objASAlarmTime5 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(4);
			objASAlarmTime1.setStatus(swAlarm1.isChecked());
			objASAlarmTime2.setStatus(swAlarm2.isChecked());
			objASAlarmTime3.setStatus(swAlarm3.isChecked());
			objASAlarmTime4.setStatus(swAlarm4.isChecked());
			objASAlarmTime5.setStatus(swAlarm5.isChecked());
			// One Calendar is reused for all five fields, so a field that fails to parse takes the
			// previous field's time, or the current time for the first field.
			try {
				calendar.setTime(dateFormat.parse(editText1.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Stored as HOUR_OF_DAY:MINUTE without padding, e.g. "07:05 PM" is stored as "19:5".
			objASAlarmTime1.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
			try {
				calendar.setTime(dateFormat.parse(editText2.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime2.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
			try {
				calendar.setTime(dateFormat.parse(editText3.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime3.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
			try {
				calendar.setTime(dateFormat.parse(editText4.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime4.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
			try {
				calendar.setTime(dateFormat.parse(editText5.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime5.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
		} else {
			ASAlarmTime objASAlarmTime1 = new ASAlarmTime();
			objASAlarmTime1.setStatus(false);
			objASAlarmTime1.setTime("00:00");
			ASAlarmTime objASAlarmTime2 = new ASAlarmTime();
			objASAlarmTime2.setStatus(false);
			objASAlarmTime2.setTime("00:00");
			ASAlarmTime objASAlarmTime3 = new ASAlarmTime();
			objASAlarmTime3.setStatus(false);
			objASAlarmTime3.setTime("00:00");
			ASAlarmTime objASAlarmTime4 = new ASAlarmTime();
			objASAlarmTime4.setStatus(false);
			objASAlarmTime4.setTime("00:00");
			ASAlarmTime objASAlarmTime5 = new ASAlarmTime();
			objASAlarmTime5.setStatus(false);
			objASAlarmTime5.setTime("00:00");
			objArray.add(objASAlarmTime1);
			objArray.add(objASAlarmTime2);
			objArray.add(objASAlarmTime3);
			objArray.add(objASAlarmTime4);
			objArray.add(objASAlarmTime5);
		}

	}

	/**
	 * Update alarm1 settings
	 */
	private void updateAlarm1() {
		// Recomputes the group status from all five switches and copies switch 1 and field 1 into
		// element 0 of the shared list; callers persist it afterwards.
		Calendar calendar = Calendar.getInstance();
		ASAlarm obj = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> objArray = new ArrayList<ASAlarmTime>();
		if (obj != null) {
			// The group flag is off only when every switch is off, e.g. turning on switch 3 alone
			// sets it on.
			if (!swAlarm1.isChecked() && !swAlarm2.isChecked()
					&& !swAlarm3.isChecked() && !swAlarm4.isChecked()
					&& !swAlarm5.isChecked()) {
				obj.setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(false);
			} else {
				obj.setStatus(true);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(true);
			}
			ASAlarmTime objASAlarmTime1 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(0);
			objASAlarmTime1.setStatus(swAlarm1.isChecked());
			// A fresh Calendar starts at the current time, so a field that fails to parse stores
			// the current hour and minute.
			try {
				calendar.setTime(dateFormat.parse(editText1.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// e.g. "12:00 AM" parses to hour 0 and is stored as "0:0"; "12:30 PM" becomes "12:30".
			objASAlarmTime1.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
		} else {
			ASAlarmTime objASAlarmTime1 = new ASAlarmTime();
			objASAlarmTime1.setStatus(false);
			objASAlarmTime1.setTime("00:00");
			ASAlarmTime objASAlarmTime2 = new ASAlarmTime();
			objASAlarmTime2.setStatus(false);
			objASAlarmTime2.setTime("00:00");
			ASAlarmTime objASAlarmTime3 = new ASAlarmTime();
			objASAlarmTime3.setStatus(false);
			objASAlarmTime3.setTime("00:00");
			ASAlarmTime objASAlarmTime4 = new ASAlarmTime();
			objASAlarmTime4.setStatus(false);
			objASAlarmTime4.setTime("00:00");
			ASAlarmTime objASAlarmTime5 = new ASAlarmTime();
			objASAlarmTime5.setStatus(false);
			objASAlarmTime5.setTime("00:00");
			objArray.add(objASAlarmTime1);
			objArray.add(objASAlarmTime2);
			objArray.add(objASAlarmTime3);
			objArray.add(objASAlarmTime4);
			objArray.add(objASAlarmTime5);
		}
	}

	/**
	 * Update alarm2 settings
	 */
	private void updateAlarm2() {
		// Same as updateAlarm1 for switch 2, field 2 and element 1.
		Calendar calendar = Calendar.getInstance();
		ASAlarm obj = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> objArray = new ArrayList<ASAlarmTime>();
		if (obj != null) {
			if (!swAlarm1.isChecked() && !swAlarm2.isChecked()
					&& !swAlarm3.isChecked() && !swAlarm4.isChecked()
					&& !swAlarm5.isChecked()) {
				obj.setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(false);
			} else {
				obj.setStatus(true);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(true);
			}
			ASAlarmTime objASAlarmTime2 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(1);
			objASAlarmTime2.setStatus(swAlarm2.isChecked());
			try {
				calendar.setTime(dateFormat.parse(editText2.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime2.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
		} else {

			ASAlarmTime objASAlarmTime1 = new ASAlarmTime();
			objASAlarmTime1.setStatus(false);
			objASAlarmTime1.setTime("00:00");
			ASAlarmTime objASAlarmTime2 = new ASAlarmTime();
			objASAlarmTime2.setStatus(false);
			objASAlarmTime2.setTime("00:00");
			ASAlarmTime objASAlarmTime3 = new ASAlarmTime();
			objASAlarmTime3.setStatus(false);
			objASAlarmTime3.setTime("00:00");
			ASAlarmTime objASAlarmTime4 = new ASAlarmTime();
			objASAlarmTime4.setStatus(false);
			objASAlarmTime4.setTime("00:00");
			ASAlarmTime objASAlarmTime5 = new ASAlarmTime();
			objASAlarmTime5.setStatus(false);
			objASAlarmTime5.setTime("00:00");
			objArray.add(objASAlarmTime1);
			objArray.add(objASAlarmTime2);
			objArray.add(objASAlarmTime3);
			objArray.add(objASAlarmTime4);
			objArray.add(objASAlarmTime5);
		}

	}

	/**
	 * Update alarm3 settings
	 */
	private void updateAlarm3() {
		// Same as updateAlarm1 for switch 3, field 3 and element 2.
		Calendar calendar = Calendar.getInstance();
		ASAlarm obj = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> objArray = new ArrayList<ASAlarmTime>();
		if (obj != null) {
			if (!swAlarm1.isChecked() && !swAlarm2.isChecked()
					&& !swAlarm3.isChecked() && !swAlarm4.isChecked()
					&& !swAlarm5.isChecked()) {
				obj.setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(false);
			} else {
				obj.setStatus(true);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(true);
			}
			ASAlarmTime objASAlarmTime3 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(2);
			objASAlarmTime3.setStatus(swAlarm3.isChecked());
			try {
				calendar.setTime(dateFormat.parse(editText3.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime3.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
		} else {

			ASAlarmTime objASAlarmTime1 = new ASAlarmTime();
			objASAlarmTime1.setStatus(false);
			objASAlarmTime1.setTime("00:00");
			ASAlarmTime objASAlarmTime2 = new ASAlarmTime();
			objASAlarmTime2.setStatus(false);
			objASAlarmTime2.setTime("00:00");
			ASAlarmTime objASAlarmTime3 = new ASAlarmTime();
			objASAlarmTime3.setStatus(false);
			objASAlarmTime3.setTime("00:00");
			ASAlarmTime objASAlarmTime4 = new ASAlarmTime();
			objASAlarmTime4.setStatus(false);
			objASAlarmTime4.setTime("00:00");
			ASAlarmTime objASAlarmTime5 = new ASAlarmTime();
			objASAlarmTime5.setStatus(false);
			objASAlarmTime5.setTime("00:00");
			objArray.add(objASAlarmTime1);
			objArray.add(objASAlarmTime2);
			objArray.add(objASAlarmTime3);
			objArray.add(objASAlarmTime4);
			objArray.add(objASAlarmTime5);
		}

	}
	/**
	 * Update alarm4 settings
	 */
	private void updateAlarm4() {
		// Same as updateAlarm1 for switch 4, field 4 and element 3.
		Calendar calendar = Calendar.getInstance();
		ASAlarm obj = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> objArray = new ArrayList<ASAlarmTime>();
		if (obj != null) {
			if (!swAlarm1.isChecked() && !swAlarm2.isChecked()
					&& !swAlarm3.isChecked() && !swAlarm4.isChecked()
					&& !swAlarm5.isChecked()) {
				obj.setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(false);
			} else {
				obj.setStatus(true);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(true);
			}
			ASAlarmTime objASAlarmTime4 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(3);
			objASAlarmTime4.setStatus(swAlarm4.isChecked());
			try {
				calendar.setTime(dateFormat.parse(editText4.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime4.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
		} else {

			ASAlarmTime objASAlarmTime1 = new ASAlarmTime();
			objASAlarmTime1.setStatus(false);
			objASAlarmTime1.setTime("00:00");
			ASAlarmTime objASAlarmTime2 = new ASAlarmTime();
			objASAlarmTime2.setStatus(false);
			objASAlarmTime2.setTime("00:00");
			ASAlarmTime objASAlarmTime3 = new ASAlarmTime();
			objASAlarmTime3.setStatus(false);
			objASAlarmTime3.setTime("00:00");
			ASAlarmTime objASAlarmTime4 = new ASAlarmTime();
			objASAlarmTime4.setStatus(false);
			objASAlarmTime4.setTime("00:00");
			ASAlarmTime objASAlarmTime5 = new ASAlarmTime();
			objASAlarmTime5.setStatus(false);
			objASAlarmTime5.setTime("00:00");
			objArray.add(objASAlarmTime1);
			objArray.add(objASAlarmTime2);
			objArray.add(objASAlarmTime3);
			objArray.add(objASAlarmTime4);
			objArray.add(objASAlarmTime5);
		}

	}
	/**
	 * Update alarm5 settings
	 */
	private void updateAlarm5() {
		// Same as updateAlarm1 for switch 5, field 5 and element 4.
		Calendar calendar = Calendar.getInstance();
		ASAlarm obj = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> objArray = new ArrayList<ASAlarmTime>();
		if (obj != null) {
			if (!swAlarm1.isChecked() && !swAlarm2.isChecked()
					&& !swAlarm3.isChecked() && !swAlarm4.isChecked()
					&& !swAlarm5.isChecked()) {
				obj.setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(false);
			} else {
				obj.setStatus(true);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
						.setStatus(true);
			}
			ASAlarmTime objASAlarmTime5 = Constants.currentUserAsDeviceSettingsForAW85
					.getAlarm().getAlarms().get(4);
			objASAlarmTime5.setStatus(swAlarm5.isChecked());
			try {
				calendar.setTime(dateFormat.parse(editText5.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			objASAlarmTime5.setTime(String.valueOf(calendar
					.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ calendar.get(Calendar.MINUTE)));
		} else {

			ASAlarmTime objASAlarmTime1 = new ASAlarmTime();
			objASAlarmTime1.setStatus(false);
			objASAlarmTime1.setTime("00:00");
			ASAlarmTime objASAlarmTime2 = new ASAlarmTime();
			objASAlarmTime2.setStatus(false);
			objASAlarmTime2.setTime("00:00");
			ASAlarmTime objASAlarmTime3 = new ASAlarmTime();
			objASAlarmTime3.setStatus(false);
			objASAlarmTime3.setTime("00:00");
			ASAlarmTime objASAlarmTime4 = new ASAlarmTime();
			objASAlarmTime4.setStatus(false);
			objASAlarmTime4.setTime("00:00");
			ASAlarmTime objASAlarmTime5 = new ASAlarmTime();
			objASAlarmTime5.setStatus(false);
			objASAlarmTime5.setTime("00:00");
			objArray.add(objASAlarmTime1);
			objArray.add(objASAlarmTime2);
			objArray.add(objASAlarmTime3);
			objArray.add(objASAlarmTime4);
			objArray.add(objASAlarmTime5);
		}

	}

	/**
	 * The receiver is registered only while the screen is in the foreground; each unregister here
	 * pairs with the register in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		BroadcastUnRegister();
	}

	@Override
	@TargetApi(18)
	protected void onResume() {
		super.onResume();
		BroadcastRegister();
	}

	/**
	 * The actions received are those in Utility.makeGattUpdateIntentFilter.
	 */
	private void BroadcastRegister() {
		registerReceiver(mGattUpdateReceiver,
				Utility.makeGattUpdateIntentFilter());
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * this depends on onResume having run first.
	 */
	private void BroadcastUnRegister() {
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Broadcast receiver. Listens to the broadcast from SDK and closes the
	 * screen when the watch gets disconnected; other actions are ignored.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the connection-status action does anything; the other listed actions are
			// accepted and ignored.
			String action = intent.getAction();
			Log.d(TAG, "onReceive : " + action);
			if ("com.lat.analog.watch.paired".equals(action)
					|| "com.lat.analog.current.data".equals(action)) {
			} else if ("com.lat.analog.connection.status".equals(action)) {
				// A missing Connection_Status extra reads as false and so also closes the screen.
				boolean mIsConnected = intent.getBooleanExtra(
						"Connection_Status", false);
				Log.d(TAG, "Connection Status : " + mIsConnected);
				closeScreenAfterDisconnect(mIsConnected);
			} else if ("com.lat.analog.watch.connecting".equals(action)) {

			} else if ("com.lat.analog.watch.data.ready".equals(action)) {
			} else if ("com.lat.analog.watch.battery.level".equals(action)) {
			}
		}
	};

	/**
	 * Write the settings of alarm on device
	 */
	private void writeAlarmSettingOnDevice() {
		// A delay of 0 queues the write on the main looper, so it runs after the current handler
		// returns and after the settings were persisted and reloaded.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "write alarm");
				// The Watch_SDK service is started only on API 18 and up, the level that added
				// Bluetooth Low Energy; below it the request is only logged.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent WatchService = new Intent(
							getApplicationContext(), Watch_SDK.class);
					// The intent carries only this flag, no alarm values.
					WatchService.putExtra(
							"Analog_Watch_Alarm_Setting", true);
					startService(WatchService);
				} else {
					Log.d(TAG,
							"Your android version is below JELLY_BEAN_MR2 : Api 18");
					log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
				}
			}
		}, 0);
	}

	/**
	 * Update the settings and write alarm on device
	 */
	private void updateSettingsAndWriteAlarmOnDevice() {
		// Persists and reloads first, then stores the alarm setting in preferences, and only then
		// queues the service start, so nothing is sent before both saves.
		updateSettings();
		Utility.setAlarmSettingInPreferences(this);
		Log.d(TAG, "Write alarms on device");
		log.debug("AW85 :: Write alarms settings on device");
		writeAlarmSettingOnDevice();
	}

	/**
	 * Method to close this screen after disconnecting from device
	 * @param mIsConnected current connection state of the watch
	 */
	private void closeScreenAfterDisconnect(boolean mIsConnected) {
		// Only a false status closes the screen; ApplicationMgmt is told first, then finish also
		// sets IS_NEW_TASK.
		if (!mIsConnected) {
			ApplicationMgmt.closeAW85ActivityNotificationSettings();
			this.finish();
		}
	}

	/**
	 * Save the alarm setting on screen back call
	 */
	@Override
	public void onBackPressed() {
		// Saves the radio selections first; that call reloads the shared object from storage, so
		// the alarm updates below write into the reloaded copy.
		AlarmSettingManually();
		// super.onBackPressed finishes the activity, but the views still hold their values, so
		// updateAlarm1 to updateAlarm5 can read them afterwards.
		super.onBackPressed();
		if (isValueChange) {
			// The flag is cleared before saving so one set of changes is written once.
			isValueChange = false;
			updateAlarm1();
			updateAlarm2();
			updateAlarm3();
			updateAlarm4();
			updateAlarm5();
			updateSettingsAndWriteAlarmOnDevice();
		}
	}

	/**
	 * Method to set watch setting on device according to AW85NotificationType
	 * @param notificationType type of the setting to write
	 */
	private void setNotificationOnDevice(final int notificationType) {
		// Only the AlarmSetting type also refreshes the alarm setting in preferences; every type
		// starts the service with the type as an extra.
		if (notificationType == Enumeration.AW85NotificationTypes.AlarmSetting
				.getValue()) {
			Utility.setAlarmSettingInPreferences(this);
		}
		// Queued on the main looper like writeAlarmSettingOnDevice, so when called from
		// AlarmSettingManually it runs after that method has persisted and reloaded the settings.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent WatchService = new Intent(
							getApplicationContext(), Watch_SDK.class);
					WatchService.putExtra(
							"Analog_Watch_Setting", true);
					WatchService.putExtra(
							"Analog_Watch_Setting_Type",
							notificationType);
					startService(WatchService);
				} else {
					Log.d(TAG,
							"Your android version is below JELLY_BEAN_MR2 : Api 18");
					log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
				}
			}
		}, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after every finish, including closes triggered by the disconnect receiver.
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Copies the three radio groups into the shared alarm, queues a device write when an alarm is
	 * on, persists, and reloads the shared object from storage.
	 */
	public void AlarmSettingManually() {
		SettingsDataHelper settingsDataHelper = new SettingsDataHelper(
				this.getApplicationContext());
		if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
			// && binds tighter than ||, so the block runs when an alarm exists and switch 1 is on,
			// or when any of switches 2 to 5 is on; with every switch off, nothing is sent to the
			// watch.
			if (Constants.currentUserAsDeviceSettingsForAW85.getAlarm() != null && swAlarm1.isChecked()
					|| swAlarm2.isChecked() || swAlarm3.isChecked()
					|| swAlarm4.isChecked() || swAlarm5.isChecked()) {
				// getCheckedRadioButtonId returns -1 when no button is checked, which matches no
				// case and leaves the stored value as it was.
				switch (radioGroup_led.getCheckedRadioButtonId()) {
					case R.id.rb_notification_led_off:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setLEDStatus(0);
						break;
					case R.id.rb_notification_led_slow:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setLEDStatus(1);
						break;
					case R.id.rb_notification_led_fast:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setLEDStatus(2);
						break;
				}
				switch (radioGroup_buzz.getCheckedRadioButtonId()) {
					case R.id.rb_notification_buzz_off:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setBuzzerStatus(0);
						break;
					case R.id.rb_notification_buzz_slow:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setBuzzerStatus(1);
						break;
					case R.id.rb_notification_buzz_fast:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setBuzzerStatus(2);
						break;
				}
				switch (radioGroup_vibration.getCheckedRadioButtonId()) {
					case R.id.rb_notification_vibration_off:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setVibrationStatus(0);
						break;
					case R.id.rb_notification_vibration_slow:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setVibrationStatus(1);
						break;
					case R.id.rb_notification_vibration_fast:
						Constants.currentUserAsDeviceSettingsForAW85.getAlarm()
								.setVibrationStatus(2);
						break;
				}
				setNotificationOnDevice(Enumeration.AW85NotificationTypes.AlarmSetting
						.getValue());
			}
			// Persists whenever the settings exist, even when no switch is on and nothing was
			// sent.
			settingsDataHelper.updateASDeviceSettings(
					Constants.currentUserAsDeviceSettingsForAW85, true);
		}
		// The reload runs even when the shared settings were null.
		Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper
				.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
						Enumeration.Device.AW85.getValue());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stores the picked value directly, then AlarmSettingManually reads all three groups
		// again, persists, reloads and, if an alarm is on, sends the setting; the direct store is
		// what gets persisted when every switch is off.
		switch (checkedId) {
			case R.id.rb_notification_led_off:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setLEDStatus(0);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_led_slow:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setLEDStatus(1);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_led_fast:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setLEDStatus(2);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_buzz_off:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setBuzzerStatus(0);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_buzz_slow:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setBuzzerStatus(1);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_buzz_fast:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setBuzzerStatus(2);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_vibration_off:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setVibrationStatus(0);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_vibration_slow:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setVibrationStatus(1);
				AlarmSettingManually();
				break;
			case R.id.rb_notification_vibration_fast:
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().setVibrationStatus(2);
				AlarmSettingManually();
				break;
		}
	}

}
