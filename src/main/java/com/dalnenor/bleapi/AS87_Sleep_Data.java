/*
 * A Parcelable record of one day's sleep totals and sleep target, with an optional date and list
 * of SleepData. Only the four int fields travel through a Parcel. A copy rebuilt by CREATOR
 * therefore has date and sleepData null even when the original had them set.
 */
package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AS87_Sleep_Data implements Parcelable {
	private String date;
	private int sleepTimeOfTheDay;
	private int restTimeOfTheDay;
	private int sleepTargetHour;
	private int sleepTargetMinute;
	/**
	 * Set only through setSleepData; not parcelled.
	 */
	private ArrayList<SleepData> sleepData;

	public AS87_Sleep_Data() {}

	/**
	 * Reads four ints in the same order writeToParcel writes them; date and sleepData are not
	 * read.
	 */
	protected AS87_Sleep_Data(Parcel in) {
		sleepTimeOfTheDay = in.readInt();
		restTimeOfTheDay = in.readInt();
		sleepTargetHour = in.readInt();
		sleepTargetMinute = in.readInt();
	}

	public static final Creator<AS87_Sleep_Data> CREATOR = new Creator<AS87_Sleep_Data>() {
		@Override
		public AS87_Sleep_Data createFromParcel(Parcel in) {
			return new AS87_Sleep_Data(in);
		}

		@Override
		public AS87_Sleep_Data[] newArray(int size) {
			return new AS87_Sleep_Data[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes sleepTimeOfTheDay, restTimeOfTheDay, sleepTargetHour and sleepTargetMinute in this
	 * fixed order, which the Parcel constructor depends on.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sleepTimeOfTheDay);
		dest.writeInt(restTimeOfTheDay);
		dest.writeInt(sleepTargetHour);
		dest.writeInt(sleepTargetMinute);
	}

	/**
	 * Prints only the four parcelled ints, omitting date and sleepData.
	 */
	@Override
	public String toString() {
		return "AS87_Sleep_Data{" +
				"sleepTimeOfTheDay=" + sleepTimeOfTheDay +
				", restTimeOfTheDay=" + restTimeOfTheDay +
				", sleepTargetHour=" + sleepTargetHour +
				", sleepTargetMinute=" + sleepTargetMinute +
				'}';
	}

	/**
	 * Static accessor returning the same CREATOR instance.
	 */
	public static Creator<AS87_Sleep_Data> getCREATOR() {
		return CREATOR;
	}

	public String getDate() {
		return date;
	}

	public int getRestTimeOfTheDay() {
		return restTimeOfTheDay;
	}

	/**
	 * Returns the stored list reference; null until set.
	 */
	public ArrayList<SleepData> getSleepData() {
		return sleepData;
	}

	public int getSleepTargetHour() {
		return sleepTargetHour;
	}

	public int getSleepTargetMinute() {
		return sleepTargetMinute;
	}

	public int getSleepTimeOfTheDay() {
		return sleepTimeOfTheDay;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setRestTimeOfTheDay(int restTimeOfTheDay) {
		this.restTimeOfTheDay = restTimeOfTheDay;
	}

	public void setSleepData(ArrayList<SleepData> sleepData) {
		this.sleepData = sleepData;
	}

	public void setSleepTargetHour(int sleepTargetHour) {
		this.sleepTargetHour = sleepTargetHour;
	}

	public void setSleepTargetMinute(int sleepTargetMinute) {
		this.sleepTargetMinute = sleepTargetMinute;
	}

	public void setSleepTimeOfTheDay(int sleepTimeOfTheDay) {
		this.sleepTimeOfTheDay = sleepTimeOfTheDay;
	}
}
