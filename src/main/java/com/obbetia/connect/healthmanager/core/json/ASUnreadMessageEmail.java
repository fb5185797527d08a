/*
 * Holds settings for unread-message alerts: an on/off status, LED, buzzer and vibration values as
 * ints, a duration, and a list of application names, each exposed through a plain getter and
 * setter.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class ASUnreadMessageEmail
{

	/**
	 * Starts enabled with all three indicators at 0 and no application list, so getApplications
	 * returns null until setApplications runs.
	 */
	private boolean Status = true;
	private int LEDStatus = 0;
	private int BuzzerStatus = 0;
	private int VibrationStatus = 0;
	private ArrayList<String> Applications = null;
	private int Duration;

	public ArrayList<String> getApplications()
	{
		return Applications;
	}

	public int getBuzzerStatus()
	{
		return BuzzerStatus;
	}

	public int getDuration()
	{
		return Duration;
	}

	public int getLEDStatus()
	{
		return LEDStatus;
	}

	public int getVibrationStatus()
	{
		return VibrationStatus;
	}

	public boolean isStatus()
	{
		return Status;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through this object.
	 */
	public void setApplications(ArrayList<String> applications)
	{
		Applications = applications;
	}

	public void setBuzzerStatus(int buzzerStatus)
	{
		BuzzerStatus = buzzerStatus;
	}

	public void setDuration(int duration)
	{
		Duration = duration;
	}

	public void setLEDStatus(int ledStatus)
	{
		LEDStatus = ledStatus;
	}

	public void setStatus(boolean status)
	{
		Status = status;
	}

	public void setVibrationStatus(int vibrationStatus)
	{
		VibrationStatus = vibrationStatus;
	}

}
