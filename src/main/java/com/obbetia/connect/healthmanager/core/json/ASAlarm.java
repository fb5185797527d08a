/*
 * Holds the alarm settings that ASDeviceSettings.convertFromSync parses from JSON with a default
 * Gson. Each field name is also its JSON key, so renaming a field stops that key from being read.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class ASAlarm {

	private boolean Status;
	private int LEDStatus;
	private int BuzzerStatus;
	private int VibrationStatus;
	private int Duration;
	private ArrayList<ASAlarmTime> Alarms;

	/**
	 * Gson builds this class through this no-argument constructor, so a key missing from the JSON
	 * keeps the value set here. For example, {"Status":false} still gives LEDStatus, BuzzerStatus
	 * and VibrationStatus 1, Duration 5 and Alarms null.
	 */
	public ASAlarm() {
		this.Status = true;
		this.LEDStatus = 1;
		this.BuzzerStatus = 1;
		this.VibrationStatus = 1;
		this.Duration = 5;
		this.Alarms = null;
	}

	public ArrayList<ASAlarmTime> getAlarms() {
		return Alarms;
	}

	public int getBuzzerStatus() {
		return BuzzerStatus;
	}

	public int getDuration() {
		return Duration;
	}

	public int getLEDStatus() {
		return LEDStatus;
	}

	public int getVibrationStatus() {
		return VibrationStatus;
	}

	public boolean isStatus() {
		return Status;
	}

	public void setAlarms(ArrayList<ASAlarmTime> alarms) {
		Alarms = alarms;
	}

	public void setBuzzerStatus(int buzzerStatus) {
		BuzzerStatus = buzzerStatus;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

	public void setLEDStatus(int lEDStatus) {
		LEDStatus = lEDStatus;
	}

	public void setStatus(boolean status) {
		Status = status;
	}

	public void setVibrationStatus(int vibrationStatus) {
		VibrationStatus = vibrationStatus;
	}

}
