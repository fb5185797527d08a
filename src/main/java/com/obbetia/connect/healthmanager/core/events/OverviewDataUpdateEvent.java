/*
 * Event carrying twelve independent boolean flags, one per data or settings area, that tell
 * receivers which areas were updated. Each flag has a plain getter and setter: the sender sets the
 * flags for what changed, and each receiver reads only the getters it needs. Nothing resets a
 * flag, so every receiver of the same instance sees the values as they were last set.
 */
package com.obbetia.connect.healthmanager.core.events;

public class OverviewDataUpdateEvent {
	/**
	 * All flags start false, so a new event reports no update until a setter marks one.
	 */
	private boolean scaleDataUpdated = false;
	private boolean bloodPressureDataUpdated = false;
	private boolean glucoseDataUpdated = false;
	private boolean settingsUpdated = false;
	private boolean activityDataUpdated = false;
	private boolean sleepDataUpdated = false;
	private boolean glucoseSettingsUpdated = false;
	private boolean temperatureDataUpdated = false;
	private boolean temperatureSettingsUpdated = false;
	private boolean waterDataUpdated = false;
	private boolean waterSettingsUpdated = false;
	private boolean pulseOxiDataUpdated = false;

	/**
	 * Getters only read; they never clear the flag.
	 */
	public boolean isActivityDataUpdated() {
		return activityDataUpdated;
	}

	public boolean isBloodPressureDataUpdated() {
		return bloodPressureDataUpdated;
	}

	public boolean isGlucoseDataUpdated() {
		return glucoseDataUpdated;
	}

	public boolean isGlucoseSettingsUpdated() {
		return glucoseSettingsUpdated;
	}

	public boolean isPulseOxiDataUpdated() {
		return pulseOxiDataUpdated;
	}

	public boolean isScaleDataUpdated() {
		return scaleDataUpdated;
	}

	public boolean isSettingsUpdated() {
		return settingsUpdated;
	}

	public boolean isSleepDataUpdated() {
		return sleepDataUpdated;
	}

	public boolean isTemperatureDataUpdated() {
		return temperatureDataUpdated;
	}

	public boolean isTemperatureSettingsUpdated() {
		return temperatureSettingsUpdated;
	}

	public boolean isWaterDataUpdated() {
		return waterDataUpdated;
	}

	public boolean isWaterSettingsUpdated() {
		return waterSettingsUpdated;
	}

	/**
	 * Setters overwrite unconditionally, so passing false clears a flag set earlier.
	 */
	public void setActivityDataUpdated(boolean activityDataUpdated) {
		this.activityDataUpdated = activityDataUpdated;
	}

	/**
	 * The parameter is named modified here and in setScaleDataUpdated, but it is stored the same
	 * way as in the other setters.
	 */
	public void setBloodPressureDataUpdated(boolean modified) {
		this.bloodPressureDataUpdated = modified;
	}

	public void setGlucoseDataUpdated(boolean glucoseDataUpdated) {
		this.glucoseDataUpdated = glucoseDataUpdated;
	}

	public void setGlucoseSettingsUpdated(boolean glucoseSettingsUpdated) {
		this.glucoseSettingsUpdated = glucoseSettingsUpdated;
	}

	public void setPulseOxiDataUpdated(boolean pulseOxiDataUpdated) {
		this.pulseOxiDataUpdated = pulseOxiDataUpdated;
	}

	public void setScaleDataUpdated(boolean modified) {
		this.scaleDataUpdated = modified;
	}

	public void setSettingsUpdated(boolean settingsUpdated) {
		this.settingsUpdated = settingsUpdated;
	}

	public void setSleepDataUpdated(boolean sleepDataUpdated) {
		this.sleepDataUpdated = sleepDataUpdated;
	}

	public void setTemperatureDataUpdated(boolean temperatureDataUpdated) {
		this.temperatureDataUpdated = temperatureDataUpdated;
	}

	public void setTemperatureSettingsUpdated(boolean temperatureSettingsUpdated) {
		this.temperatureSettingsUpdated = temperatureSettingsUpdated;
	}

	public void setWaterDataUpdated(boolean waterDataUpdated) {
		this.waterDataUpdated = waterDataUpdated;
	}

	public void setWaterSettingsUpdated(boolean waterSettingsUpdated) {
		this.waterSettingsUpdated = waterSettingsUpdated;
	}
}
