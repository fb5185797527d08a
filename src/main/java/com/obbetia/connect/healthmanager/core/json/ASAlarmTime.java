/*
 * Mutable holder pairing an on/off flag with a time string; a new instance starts enabled with an
 * empty time.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ASAlarmTime {

	private boolean Status = true;
	private String Time = "";

	
	public String getTime() {
		return Time;
	}

	public boolean isStatus() {
		return Status;
	}

	public void setStatus(boolean status) {
		Status = status;
	}

	public void setTime(String time) {
		Time = time;
	}

}
