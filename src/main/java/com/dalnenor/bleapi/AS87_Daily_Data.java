/*
 * A mutable per-day activity summary that Android can pass between components as a Parcelable. It
 * holds one date string, step and calorie totals, distance, several time buckets, battery, weight
 * and targets, plus an optional list of StepData. The Parcel constructor and writeToParcel must
 * agree on field order, because a Parcel is read back strictly in sequence. The stepData list is
 * set only through setStepData. Neither constructor fills it, and it is not part of the parcel
 * form.
 */
package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AS87_Daily_Data implements Parcelable {
	private String date;
	private int totalSteps;
	private double totalNoOfCalories;
	private double totalDistance;
	private int activeTime;
	private int sleepTimeOfTheDay;
	private int restTimeOfTheDay;
	private int walkingTimeOfTheDay;
	private int slowWalking;
	private int mediumWalking;
	private int fastWalking;
	private int slowRunning;
	private int mediumRunning;
	private int fastRunning;
	private int batteryLeval;
	private int stepDistance;
	private int weight;
	private int stepTarget;
	private int sleepTargetHour;
	private int sleepTargetMinute;
	/**
	 * Holds per-step entries; stays null until setStepData is called, and is dropped when the
	 * object goes through a Parcel.
	 */
	private ArrayList<StepData> stepData;

	/**
	 * Leaves every numeric field at zero and date and stepData at null, for callers that fill the
	 * record through setters.
	 */
	public AS87_Daily_Data() {}

	/**
	 * Sets every scalar field from its argument in declaration order; stepData is left null here
	 * as well.
	 */
	public AS87_Daily_Data(String date,
						   int totalSteps,
						   double totalNoOfCalories,
						   double totalDistance,
						   int activeTime,
						   int sleepTimeOfTheDay,
						   int restTimeOfTheDay,
						   int walkingTimeOfTheDay,
						   int slowWalking,
						   int mediumWalking,
						   int fastWalking,
						   int slowRunning,
						   int mediumRunning,
						   int fastRunning,
						   int batteryLeval,
						   int stepDistance,
						   int weight,
						   int stepTarget,
						   int sleepTargetHour,
						   int sleepTargetMinute) {
		this.date = date;
		this.totalSteps = totalSteps;
		this.totalNoOfCalories = totalNoOfCalories;
		this.totalDistance = totalDistance;
		this.activeTime = activeTime;
		this.sleepTimeOfTheDay = sleepTimeOfTheDay;
		this.restTimeOfTheDay = restTimeOfTheDay;
		this.walkingTimeOfTheDay = walkingTimeOfTheDay;
		this.slowWalking = slowWalking;
		this.mediumWalking = mediumWalking;
		this.fastWalking = fastWalking;
		this.slowRunning = slowRunning;
		this.mediumRunning = mediumRunning;
		this.fastRunning = fastRunning;
		this.batteryLeval = batteryLeval;
		this.stepDistance = stepDistance;
		this.weight = weight;
		this.stepTarget = stepTarget;
		this.sleepTargetHour = sleepTargetHour;
		this.sleepTargetMinute = sleepTargetMinute;
	}

	/**
	 * Reads the values back in exactly the order writeToParcel writes them: date, totalSteps, the
	 * two doubles, then the sixteen remaining ints. Adding, removing or reordering a field on one
	 * side without the other shifts every later read onto the wrong value.
	 */
	protected AS87_Daily_Data(Parcel in) {
		date = in.readString();
		totalSteps = in.readInt();
		totalNoOfCalories = in.readDouble();
		totalDistance = in.readDouble();
		activeTime = in.readInt();
		sleepTimeOfTheDay = in.readInt();
		restTimeOfTheDay = in.readInt();
		walkingTimeOfTheDay = in.readInt();
		slowWalking = in.readInt();
		mediumWalking = in.readInt();
		fastWalking = in.readInt();
		slowRunning = in.readInt();
		mediumRunning = in.readInt();
		fastRunning = in.readInt();
		batteryLeval = in.readInt();
		stepDistance = in.readInt();
		weight = in.readInt();
		stepTarget = in.readInt();
		sleepTargetHour = in.readInt();
		sleepTargetMinute = in.readInt();
	}

	/**
	 * Writes one string, one int, two doubles and then sixteen ints, 20 values in all; flags is
	 * not consulted. Any new field must be written here and read at the same position in the
	 * Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeInt(totalSteps);
		dest.writeDouble(totalNoOfCalories);
		dest.writeDouble(totalDistance);
		dest.writeInt(activeTime);
		dest.writeInt(sleepTimeOfTheDay);
		dest.writeInt(restTimeOfTheDay);
		dest.writeInt(walkingTimeOfTheDay);
		dest.writeInt(slowWalking);
		dest.writeInt(mediumWalking);
		dest.writeInt(fastWalking);
		dest.writeInt(slowRunning);
		dest.writeInt(mediumRunning);
		dest.writeInt(fastRunning);
		dest.writeInt(batteryLeval);
		dest.writeInt(stepDistance);
		dest.writeInt(weight);
		dest.writeInt(stepTarget);
		dest.writeInt(sleepTargetHour);
		dest.writeInt(sleepTargetMinute);
	}

	/**
	 * Zero means the parcel form contains no file descriptors needing special handling.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android locates this public static field by the name CREATOR to rebuild instances from a
	 * Parcel, so it must keep that name and signature.
	 */
	public static final Creator<AS87_Daily_Data> CREATOR = new Creator<AS87_Daily_Data>() {
		@Override
		public AS87_Daily_Data createFromParcel(Parcel in) {
			// Delegates to the Parcel constructor, so the read order lives in one place.
			return new AS87_Daily_Data(in);
		}

		@Override
		public AS87_Daily_Data[] newArray(int size) {
			// Returns an array of nulls sized for the framework to fill.
			return new AS87_Daily_Data[size];
		}
	};

	public int getActiveTime() {
		return activeTime;
	}

	public int getBatteryLeval() {
		return batteryLeval;
	}

	public String getDate() {
		return date;
	}

	public int getFastRunning() {
		return fastRunning;
	}

	public int getFastWalking() {
		return fastWalking;
	}

	public int getMediumRunning() {
		return mediumRunning;
	}

	public int getMediumWalking() {
		return mediumWalking;
	}

	public int getRestTimeOfTheDay() {
		return restTimeOfTheDay;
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

	public int getSlowRunning() {
		return slowRunning;
	}

	public int getSlowWalking() {
		return slowWalking;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * object; may be null.
	 */
	public ArrayList<StepData> getStepData() {
		return stepData;
	}

	public int getStepDistance() {
		return stepDistance;
	}

	public int getStepTarget() {
		return stepTarget;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public double getTotalNoOfCalories() {
		return totalNoOfCalories;
	}

	public int getWalkingTimeOfTheDay() {
		return walkingTimeOfTheDay;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Spelled with a lower-case t, unlike the other accessors; callers and any reflection-based
	 * mapping must use this exact name.
	 */
	public int gettotalSteps() {
		return totalSteps;
	}

	public void setActiveTime(int activeTime) {
		this.activeTime = activeTime;
	}

	public void setBatteryLeval(int batteryLeval) {
		this.batteryLeval = batteryLeval;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFastRunning(int fastRunning) {
		this.fastRunning = fastRunning;
	}

	public void setFastWalking(int fastWalking) {
		this.fastWalking = fastWalking;
	}

	public void setMediumRunning(int mediumRunning) {
		this.mediumRunning = mediumRunning;
	}

	public void setMediumWalking(int mediumWalking) {
		this.mediumWalking = mediumWalking;
	}

	public void setRestTimeOfTheDay(int restTimeOfTheDay) {
		this.restTimeOfTheDay = restTimeOfTheDay;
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

	public void setSlowRunning(int slowRunning) {
		this.slowRunning = slowRunning;
	}

	public void setSlowWalking(int slowWalking) {
		this.slowWalking = slowWalking;
	}

	/**
	 * Keeps the caller's list reference rather than copying it.
	 */
	public void setStepData(ArrayList<StepData> stepData) {
		this.stepData = stepData;
	}

	public void setStepDistance(int stepDistance) {
		this.stepDistance = stepDistance;
	}

	public void setStepTarget(int stepTarget) {
		this.stepTarget = stepTarget;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public void setTotalNoOfCalories(double totalNoOfCalories) {
		this.totalNoOfCalories = totalNoOfCalories;
	}

	public void setWalkingTimeOfTheDay(int walkingTimeOfTheDay) {
		this.walkingTimeOfTheDay = walkingTimeOfTheDay;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Lower-case t matches gettotalSteps rather than the usual bean pattern.
	 */
	public void settotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}
}
