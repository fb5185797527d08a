/*
 * Shows and edits the watch alert pattern for one notification type, chosen by the "type" string
 * extra, which also becomes the screen header. onCreate copies the matching sub-setting (unread
 * message, unread email, incoming call, link loss or paging) from the shared static
 * Constants.currentUserAsDeviceSettingsForAW85 into three off/slow/fast radio groups and a
 * duration seek bar. If the global object or that sub-setting is null, it falls back to slow and a
 * duration of 5. onBackPressed writes the controls back into that same object, stores
 * type-specific preferences, queues a Watch_SDK service start, saves the settings to the database
 * and then reloads them. While the screen is resumed, a broadcast receiver watches the connection
 * status and closes this screen and its parent when the watch disconnects.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no settings state of its own: the controls are filled from
 * Constants.currentUserAsDeviceSettingsForAW85 and written back to it. On back press that static
 * field is replaced with a fresh read from SettingsDataHelper.
 */
public class NotificationSettingsDetails extends BaseActivity {

	/**
	 * Tag for the android.util.Log calls in the receiver and the delayed runnable. Its text comes
	 * from the simple name of AW85ActivityTimeSyncronization, not of this class.
	 */
	private String TAG = AW85ActivityTimeSyncronization.class.getSimpleName();
	/**
	 * SLF4J logger named "aw85_log", used only for the below-API-18 message in
	 * setNotificationOnDevice.
	 */
	private Logger log = LoggerFactory.getLogger("aw85_log");

	// UI
	private RadioGroup radioGroup_led = null;
	/**
	 * These groups are only read, in onBackPressed, where the checked button id is mapped to 0, 1
	 * or 2. The individual radio buttons below are only written, in onCreate.
	 */
	private RadioGroup radioGroup_buzz = null;
	private RadioGroup radioGroup_vibration = null;
	/**
	 * Opens ApplicationsListActivity when clicked, but onCreate sets it to GONE for every type.
	 */
	private Button button_default_applications = null;

	/**
	 * Holds the "type" extra. Its text, not the extra, is compared with the five notification
	 * string resources in both onCreate and onBackPressed to choose which sub-setting is read or
	 * written.
	 */
	private TextView textView_notificaton_header = null;

	/**
	 * All nine buttons follow one scheme for LED, buzzer and vibration: a stored status of 0
	 * checks off, 1 checks slow and any other value checks fast. For example, a stored 3 shows as
	 * fast and is saved back as 2 on back press.
	 */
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
	 * Progress is the stored duration minus one. A duration of 5 shows as progress 4, and progress
	 * p is saved as p + 1, so progress 0 saves as duration 1.
	 */
	private SeekBar seekBar_notification_duration = null;

	/**
	 * Handler instance
	 */
	private Handler mHandler = new Handler();

	/**
	 * Builds the screen, then fills the controls from the sub-setting whose string resource equals
	 * the header text. It runs before onResume registers the receiver, so no disconnect broadcast
	 * can close the screen while the controls are being filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_notification_settings_details);

		// custom action bar
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		// getActionBar() is used without a null check, so the activity's theme must provide an
		// action bar.
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		// initialize UI
		textView_notificaton_header = (TextView) findViewById(R.id.tv_notification_header);

		radioGroup_led = (RadioGroup) findViewById(R.id.rg_notification_led);
		radioGroup_buzz = (RadioGroup) findViewById(R.id.rg_notification_buzz);
		radioGroup_vibration = (RadioGroup) findViewById(R.id.rg_notification_vibration);
		button_default_applications = (Button) findViewById(R.id.btn_default_applications);

		radioButton_led_off = (RadioButton) findViewById(R.id.rb_notification_led_off);
		radioButton_led_slow = (RadioButton) findViewById(R.id.rb_notification_led_slow);
		radioButton_led_fast = (RadioButton) findViewById(R.id.rb_notification_led_fast);

		radioButton_buzz_off = (RadioButton) findViewById(R.id.rb_notification_buzz_off);
		radioButton_buzz_slow = (RadioButton) findViewById(R.id.rb_notification_buzz_slow);
		radioButton_buzz_fast = (RadioButton) findViewById(R.id.rb_notification_buzz_fast);

		radioButton_vibration_off = (RadioButton) findViewById(R.id.rb_notification_vibration_off);
		radioButton_vibration_slow = (RadioButton) findViewById(R.id.rb_notification_vibration_slow);
		radioButton_vibration_fast = (RadioButton) findViewById(R.id.rb_notification_vibration_fast);

		seekBar_notification_duration = (SeekBar) findViewById(R.id.sk_notification_duration);

		// get input type
		Intent intent = getIntent();
		if (intent != null) {
			// The header text set here drives every later branch choice, in this method and in
			// onBackPressed.
			textView_notificaton_header.setText(intent.getStringExtra("type"));

			// getStringExtra returns null when "type" is absent, so this equals call needs the
			// caller to always supply the extra.
			if (intent.getStringExtra("type").equals(
					getString(R.string.aw85_device_notification_unreadmessage))) {
				// Both outcomes hide the button, so the unread-message check has no visible effect
				// here.
				button_default_applications.setVisibility(View.GONE);
			} else {
				button_default_applications.setVisibility(View.GONE);
			}
		}

		// Set when the global settings object or the selected sub-setting is null. The block after
		// the chain then checks slow in all three groups and sets progress 4, which onBackPressed
		// would save as duration 5. If the header matches none of the five strings, the flag stays
		// false and the controls keep their layout defaults.
		boolean info = false;
		// unread message
		if (textView_notificaton_header
				.getText()
				.equals(getString(R.string.aw85_device_notification_unreadmessage))) {

			// Both null checks guard the getter chains below. The sub-setting getter is called
			// again for every comparison, so every read goes to the same shared object.
			if (Constants.currentUserAsDeviceSettingsForAW85 != null
					&& Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages() != null) {

				// Example: an LED status of 1 checks the slow button. Because the three buttons
				// share radioGroup_led, checking one clears the others.
				if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadMessages().getLEDStatus() == 0) {
					radioButton_led_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadMessages().getLEDStatus() == 1) {
					radioButton_led_slow.setChecked(true);
				} else {
					radioButton_led_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadMessages().getBuzzerStatus() == 0) {
					radioButton_buzz_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadMessages().getBuzzerStatus() == 1) {
					radioButton_buzz_slow.setChecked(true);
				} else {
					radioButton_buzz_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadMessages().getVibrationStatus() == 0) {
					radioButton_vibration_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadMessages().getVibrationStatus() == 1) {
					radioButton_vibration_slow.setChecked(true);
				} else {
					radioButton_vibration_fast.setChecked(true);
				}

				// A stored duration of 5 becomes progress 4, the inverse of the + 1 applied on
				// back press.
				seekBar_notification_duration
						.setProgress(Constants.currentUserAsDeviceSettingsForAW85
								.getUnreadMessages().getDuration() - 1);
			} else {
				// default
				info = true;
			}
			// unread email
		} else if (textView_notificaton_header
				.getText()
				.equals(getString(R.string.aw85_device_notification_unreademail))) {

			// Same 0/1/other mapping and duration offset as the unread message branch, applied to
			// getUnreadEmail().
			if (Constants.currentUserAsDeviceSettingsForAW85 != null
					&& Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail() != null) {

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadEmail().getLEDStatus() == 0) {
					radioButton_led_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadEmail().getLEDStatus() == 1) {
					radioButton_led_slow.setChecked(true);
				} else {
					radioButton_led_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadEmail().getBuzzerStatus() == 0) {
					radioButton_buzz_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadEmail().getBuzzerStatus() == 1) {
					radioButton_buzz_slow.setChecked(true);
				} else {
					radioButton_buzz_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadEmail().getVibrationStatus() == 0) {
					radioButton_vibration_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadEmail().getVibrationStatus() == 1) {
					radioButton_vibration_slow.setChecked(true);
				} else {
					radioButton_vibration_fast.setChecked(true);
				}

				seekBar_notification_duration
						.setProgress(Constants.currentUserAsDeviceSettingsForAW85
								.getUnreadEmail().getDuration() - 1);
			} else {
				// default
				info = true;
			}
			// incoming call
		} else if (textView_notificaton_header.getText().equals(
				getString(R.string.aw85_device_notification_incomingcall))) {

			// Same mapping and duration offset, applied to getIncommingCall().
			if (Constants.currentUserAsDeviceSettingsForAW85 != null
					&& Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall() != null) {

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getIncommingCall().getLEDStatus() == 0) {
					radioButton_led_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getIncommingCall().getLEDStatus() == 1) {
					radioButton_led_slow.setChecked(true);
				} else {
					radioButton_led_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getIncommingCall().getBuzzerStatus() == 0) {
					radioButton_buzz_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getIncommingCall().getBuzzerStatus() == 1) {
					radioButton_buzz_slow.setChecked(true);
				} else {
					radioButton_buzz_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getIncommingCall().getVibrationStatus() == 0) {
					radioButton_vibration_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getIncommingCall().getVibrationStatus() == 1) {
					radioButton_vibration_slow.setChecked(true);
				} else {
					radioButton_vibration_fast.setChecked(true);
				}

				seekBar_notification_duration
						.setProgress(Constants.currentUserAsDeviceSettingsForAW85
								.getIncommingCall().getDuration() - 1);
			} else {
				// default
				info = true;
			}
			// link loss
		} else if (textView_notificaton_header.getText().equals(
				getString(R.string.aw85_device_notification_linkloss))) {

			// Link loss uses the same mapping and duration offset through getLinkLoss().
			if (Constants.currentUserAsDeviceSettingsForAW85 != null
					&& Constants.currentUserAsDeviceSettingsForAW85
							.getLinkLoss() != null) {

				if (Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
						.getLEDStatus() == 0) {
					radioButton_led_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getLinkLoss().getLEDStatus() == 1) {
					radioButton_led_slow.setChecked(true);
				} else {
					radioButton_led_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
						.getBuzzerStatus() == 0) {
					radioButton_buzz_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getLinkLoss().getBuzzerStatus() == 1) {
					radioButton_buzz_slow.setChecked(true);
				} else {
					radioButton_buzz_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
						.getVibrationStatus() == 0) {
					radioButton_vibration_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getLinkLoss().getVibrationStatus() == 1) {
					radioButton_vibration_slow.setChecked(true);
				} else {
					radioButton_vibration_fast.setChecked(true);
				}

				seekBar_notification_duration
						.setProgress(Constants.currentUserAsDeviceSettingsForAW85
								.getLinkLoss().getDuration() - 1);
			} else {
				// A null link-loss setting falls back to the slow defaults, like the other types.
				info = true;
			}
			// paging
		} else if (textView_notificaton_header.getText().equals(
				getString(R.string.aw85_device_notification_pagingwatch))) {

			// Paging uses the same mapping and duration offset through getPagingWatch().
			if (Constants.currentUserAsDeviceSettingsForAW85 != null
					&& Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch() != null) {

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getPagingWatch().getLEDStatus() == 0) {
					radioButton_led_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getPagingWatch().getLEDStatus() == 1) {
					radioButton_led_slow.setChecked(true);
				} else {
					radioButton_led_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getPagingWatch().getBuzzerStatus() == 0) {
					radioButton_buzz_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getPagingWatch().getBuzzerStatus() == 1) {
					radioButton_buzz_slow.setChecked(true);
				} else {
					radioButton_buzz_fast.setChecked(true);
				}

				if (Constants.currentUserAsDeviceSettingsForAW85
						.getPagingWatch().getVibrationStatus() == 0) {
					radioButton_vibration_off.setChecked(true);
				} else if (Constants.currentUserAsDeviceSettingsForAW85
						.getPagingWatch().getVibrationStatus() == 1) {
					radioButton_vibration_slow.setChecked(true);
				} else {
					radioButton_vibration_fast.setChecked(true);
				}

				seekBar_notification_duration
						.setProgress(Constants.currentUserAsDeviceSettingsForAW85
								.getPagingWatch().getDuration() - 1);
			} else {
				info = true;
			}
		}

		// in case of unavailability of data
		if (info == true) {
			// initiate with slow
			radioButton_led_slow.setChecked(true);
			radioButton_buzz_slow.setChecked(true);
			radioButton_vibration_slow.setChecked(true);
			// setting duration to 5
			seekBar_notification_duration.setProgress(4);
		}

		// 'Default Applications' button click
		button_default_applications.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ApplicationsListActivity.class);
				startActivity(intent);
			}
		});
	}

	// on physical back button pressed
	@Override
	public void onBackPressed() {
		
		// Persists the edited controls before leaving. The helper is created from the application
		// context and used twice: first to save the shared settings, then to reload them by
		// Constants.USER_ID and the AW85 device value into the same static field. The field
		// therefore ends up holding whatever the helper returns rather than the edited object.
		SettingsDataHelper settingsDataHelper = new SettingsDataHelper(
				getApplicationContext());
		

		// When no settings object is loaded, nothing is written or saved. The reload after this
		// block still runs and may fill the field.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
			// for unread message
			if (textView_notificaton_header
					.getText()
					.equals(getString(R.string.aw85_device_notification_unreadmessage))) {
				
				// If this sub-setting is null, the control values are dropped and no preference or
				// service update is made. The whole settings object is still saved after the
				// chain.
				if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages() != null)
				{
				
				// getCheckedRadioButtonId returns -1 when no button is checked. That case reaches
				// default and keeps the previous LED value.
				switch (radioGroup_led.getCheckedRadioButtonId()) {
				case R.id.rb_notification_led_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setLEDStatus(0);
					
					break;
					
				case R.id.rb_notification_led_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setLEDStatus(1);
					break;
				case R.id.rb_notification_led_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setLEDStatus(2);
					break;

				default:
					break;
				}

				switch (radioGroup_buzz.getCheckedRadioButtonId()) {
				case R.id.rb_notification_buzz_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setBuzzerStatus(0);
					break;
				case R.id.rb_notification_buzz_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setBuzzerStatus(1);
					break;
				case R.id.rb_notification_buzz_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setBuzzerStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_vibration.getCheckedRadioButtonId()) {
				case R.id.rb_notification_vibration_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setVibrationStatus(0);
					break;
				case R.id.rb_notification_vibration_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setVibrationStatus(1);
					break;
				case R.id.rb_notification_vibration_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadMessages().setVibrationStatus(2);
					break;
				default:
					break;
				}

				// Inverse of the onCreate offset: progress 4 saves duration 5. All four values are
				// set before setNotificationOnDevice is called for this type.
				Constants.currentUserAsDeviceSettingsForAW85
						.getUnreadMessages().setDuration(
								seekBar_notification_duration.getProgress() + 1);

				// set settings
				setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadMessages
						.getValue());
				}
			}
			// 'Unread Email'
			else if (textView_notificaton_header
					.getText()
					.equals(getString(R.string.aw85_device_notification_unreademail))) {

				// Same write-back as for unread messages, applied to getUnreadEmail() and tagged
				// with the UnreadEmail type value.
				if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail() != null)
				{
				switch (radioGroup_led.getCheckedRadioButtonId()) {
				case R.id.rb_notification_led_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setLEDStatus(0);
					break;
				case R.id.rb_notification_led_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setLEDStatus(1);
					break;
				case R.id.rb_notification_led_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setLEDStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_buzz.getCheckedRadioButtonId()) {
				case R.id.rb_notification_buzz_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setBuzzerStatus(0);
					break;
				case R.id.rb_notification_buzz_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setBuzzerStatus(1);
					break;
				case R.id.rb_notification_buzz_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setBuzzerStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_vibration.getCheckedRadioButtonId()) {
				case R.id.rb_notification_vibration_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setVibrationStatus(0);
					break;
				case R.id.rb_notification_vibration_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setVibrationStatus(1);
					break;
				case R.id.rb_notification_vibration_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getUnreadEmail().setVibrationStatus(2);
					break;
				default:
					break;
				}

				Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail()
						.setDuration(
								seekBar_notification_duration.getProgress() + 1);

				// set settings
				setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadEmail
						.getValue());
				}
			}
			// 'Incoming Call'
			else if (textView_notificaton_header
					.getText()
					.equals(getString(R.string.aw85_device_notification_incomingcall))) {

				// Same write-back, applied to getIncommingCall() and tagged with the IncommingCall
				// type value.
				if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall() != null)
				{
				switch (radioGroup_led.getCheckedRadioButtonId()) {
				case R.id.rb_notification_led_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setLEDStatus(0);
					break;
				case R.id.rb_notification_led_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setLEDStatus(1);
					break;
				case R.id.rb_notification_led_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setLEDStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_buzz.getCheckedRadioButtonId()) {
				case R.id.rb_notification_buzz_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setBuzzerStatus(0);
					break;
				case R.id.rb_notification_buzz_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setBuzzerStatus(1);
					break;
				case R.id.rb_notification_buzz_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setBuzzerStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_vibration.getCheckedRadioButtonId()) {
				case R.id.rb_notification_vibration_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setVibrationStatus(0);
					break;
				case R.id.rb_notification_vibration_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setVibrationStatus(1);
					break;
				case R.id.rb_notification_vibration_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getIncommingCall().setVibrationStatus(2);
					break;
				default:
					break;
				}

				Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall()
						.setDuration(
								seekBar_notification_duration.getProgress() + 1);

				// set settings
				setNotificationOnDevice(Enumeration.AW85NotificationTypes.IncommingCall
						.getValue());
				}
			} 
			// 'Link loss'
			else if (textView_notificaton_header.getText().equals(
					getString(R.string.aw85_device_notification_linkloss))) {

				// Same write-back, applied to getLinkLoss() and tagged with the LinkLoss type
				// value.
				if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss() != null)
				{
				switch (radioGroup_led.getCheckedRadioButtonId()) {
				case R.id.rb_notification_led_off:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setLEDStatus(0);
					break;
				case R.id.rb_notification_led_slow:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setLEDStatus(1);
					break;
				case R.id.rb_notification_led_fast:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setLEDStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_buzz.getCheckedRadioButtonId()) {
				case R.id.rb_notification_buzz_off:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setBuzzerStatus(0);
					break;
				case R.id.rb_notification_buzz_slow:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setBuzzerStatus(1);
					break;
				case R.id.rb_notification_buzz_fast:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setBuzzerStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_vibration.getCheckedRadioButtonId()) {
				case R.id.rb_notification_vibration_off:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setVibrationStatus(0);
					break;
				case R.id.rb_notification_vibration_slow:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setVibrationStatus(1);
					break;
				case R.id.rb_notification_vibration_fast:
					Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
							.setVibrationStatus(2);
					break;
				default:
					break;
				}

				Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss()
						.setDuration(
								seekBar_notification_duration.getProgress() + 1);

				// set settings
				setNotificationOnDevice(Enumeration.AW85NotificationTypes.LinkLoss
						.getValue());
				}
			} 
			// 'Paging Watch'
			else if (textView_notificaton_header
					.getText()
					.equals(getString(R.string.aw85_device_notification_pagingwatch))) {

				// Same write-back, applied to getPagingWatch() and tagged with the PagingWatch
				// type value.
				if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch() != null)
				{
				switch (radioGroup_led.getCheckedRadioButtonId()) {
				case R.id.rb_notification_led_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setLEDStatus(0);
					break;
				case R.id.rb_notification_led_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setLEDStatus(1);
					break;
				case R.id.rb_notification_led_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setLEDStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_buzz.getCheckedRadioButtonId()) {
				case R.id.rb_notification_buzz_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setBuzzerStatus(0);
					break;
				case R.id.rb_notification_buzz_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setBuzzerStatus(1);
					break;
				case R.id.rb_notification_buzz_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setBuzzerStatus(2);
					break;
				default:
					break;
				}

				switch (radioGroup_vibration.getCheckedRadioButtonId()) {
				case R.id.rb_notification_vibration_off:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setVibrationStatus(0);
					break;
				case R.id.rb_notification_vibration_slow:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setVibrationStatus(1);
					break;
				case R.id.rb_notification_vibration_fast:
					Constants.currentUserAsDeviceSettingsForAW85
							.getPagingWatch().setVibrationStatus(2);
					break;
				default:
					break;
				}

				Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch()
						.setDuration(
								seekBar_notification_duration.getProgress() + 1);

				// set settings
				setNotificationOnDevice(Enumeration.AW85NotificationTypes.PagingWatch
						.getValue());
				}
			}

			// save in database
			settingsDataHelper
					.updateASDeviceSettings(
							Constants.currentUserAsDeviceSettingsForAW85, true);
		}

		// update current device settings
		Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper
				.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
						Enumeration.Device.AW85.getValue());

		// At this point the settings have been saved and the static field reloaded.
		// Activity.onBackPressed then finishes the screen through the finish override below. The
		// service start queued by setNotificationOnDevice has not run yet, because it waits in the
		// main looper queue until this method returns.
		super.onBackPressed();
	}

	/**
	 * Registers the receiver each time the screen comes to the foreground. onPause unregisters it,
	 * so registrations and unregistrations stay paired across resume and pause cycles.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume() {
		super.onResume();

		// register broadcast receiver
		BroadcastRegister();
	}

	/**
	 * Unregisters in the lifecycle step that mirrors onResume. unregisterReceiver on a receiver
	 * that is not registered throws IllegalArgumentException, which is why the pairing with
	 * onResume matters.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// unregister broadcast receiver
		BroadcastUnRegister();
	}

	/**
	 * This is BroadcastReceiver instance used to get the device status change
	 * events
	 * 
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Only the connection-status action leads to any effect. The paired, current data,
		// connecting, data ready and battery level actions are logged and then ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			Log.d(TAG, "onReceive : " + action);

			if ("com.lat.analog.watch.paired".equals(action)
					|| "com.lat.analog.current.data".equals(action)) {
				// nothing to do
			} else if ("com.lat.analog.connection.status".equals(action)) {
				// A missing Connection_Status extra reads as false, which is treated as a
				// disconnect and closes the screen.
				boolean connectionStatus = intent.getBooleanExtra(
						"Connection_Status", false);
				Log.d(TAG, "Connection Status : " + connectionStatus);

				closeScreenAfterDisconnect(connectionStatus);
			} else if ("com.lat.analog.watch.connecting".equals(action)) {
				// on device connecting...
			} else if ("com.lat.analog.watch.data.ready".equals(action)) {
				// on device connected...
			} 
			else if("com.lat.analog.watch.battery.level".equals(action)){
				
			}

		}
	};

	/**
	 * Registers the receiver for device status change events.
	 * 
	 */
	private void BroadcastRegister() {
		// Uses the filter built by Utility.makeGattUpdateIntentFilter, so only the actions it
		// lists reach onReceive.
		registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
	}

	/**
	 * To unregister receiver at the time of onPause method.
	 * 
	 */
	private void BroadcastUnRegister() {
		// Called from onPause, so the receiver stops getting status changes while the screen is
		// not in the foreground.
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * In case of device is disconnected, close this screen and the parent
	 * notification settings screen.
	 * 
	 * @param isConnected
	 *            - to check device is connected or not.
	 */
	private void closeScreenAfterDisconnect(boolean isConnected) {
		// Only a false status has an effect. The parent notification settings screen is closed
		// first, then this one, and the finish override sets Constants.IS_NEW_TASK.
		if (!isConnected) {
			// close parent notification settings activity
			ApplicationMgmt.closeAW85ActivityNotificationSettings();
			finish();
		}
	}

	/**
	 * Delayed Settings
	 * 
	 * @param notificationType
	 *            - UnreadMessages / UnreadEmail / IncommingCall / LinkLoss /
	 *            PagingWatch
	 */
	private void setNotificationOnDevice(final int notificationType) {
		// Writes the preference set for the given type first and synchronously, and only then
		// queues the service start, so the Utility writes are done before the service can be
		// started. A value matching none of the five types skips the preference write but still
		// queues the start.
		if (notificationType == Enumeration.AW85NotificationTypes.UnreadMessages.getValue()) {
			Utility.setUnreadMsgSettingsInPreferences(this);
		} else if (notificationType == Enumeration.AW85NotificationTypes.UnreadEmail.getValue()) {
			Utility.setUnreadMailSettingsInPreferences(this);
		} else if (notificationType == Enumeration.AW85NotificationTypes.IncommingCall.getValue()) {
			Utility.setAlertCallSettingsInPreferences(this);
		} else if (notificationType == Enumeration.AW85NotificationTypes.LinkLoss.getValue()) {
			Utility.setLinkLossSettingsInPreferences(this);
		} else if (notificationType == Enumeration.AW85NotificationTypes.PagingWatch.getValue()) {
			Utility.setPagingSettingsInPreferences(this);
		}

		// A delay of 0 ms still defers the run to a later pass of the main looper, after the
		// current callback, such as onBackPressed, has returned. mHandler was created on the
		// activity's thread, so the runnable runs there.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Watch_SDK is only started on API 18 or higher. Older versions just log to both
				// loggers and start no service.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

					Intent WatchService = new Intent(getApplicationContext(),
							Watch_SDK.class);
					// Marks this start as a settings request. The type extra carries the same
					// integer that chose the preference write above.
					WatchService.putExtra("Analog_Watch_Setting", true);
					WatchService.putExtra("Analog_Watch_Setting_Type",
							notificationType);
					startService(WatchService);
				} else {
					Log.d(TAG,
							"Your android version is below JELLY_BEAN_MR2 : Api 18");
					log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
				}
			}
		}, 0L);
	}

	/**
	 * Both close paths, back press and disconnect, end here. Constants.IS_NEW_TASK is set to true
	 * each time this screen is closed through finish().
	 */
	@Override
	public void finish() {
		super.finish();

		// mark that a new task gets started
		Constants.IS_NEW_TASK = true;
	}
}
