/*
 * Carries a fixed set of integer counters, one per kind of record, together with a list of
 * CloudUUID objects, all reachable only through paired getters and setters. No method combines or
 * checks the values: each setter stores its argument and each getter returns it. Every counter
 * starts at 0 and the list at null until a setter runs, so a reader cannot tell an unset counter
 * from one set to 0.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class UploadDataCounts {

	/**
	 * Each of the 34 counters below is private and has exactly one getter and one setter; a new
	 * counter needs both, and some accessor names differ from their field names, as noted at those
	 * accessors.
	 */
	private int MeasurementsLastCount;
	private int ECGMeasurementsLastCount;
	private int PulseMeasurementsLastCount;
	private int SleepMasterLastCount;
	private int SleepDetailsLastCount;
	private int ASDeviceSettingsLastCount;
	private int ASMeasurementDetailsLastCount;
	/**
	 * The spelling Clien is shared by this field and its accessors, such as
	 * getDeviceClienDetailsLastCount, so callers must use it as written.
	 */
	private int DeviceClienDetailsLastCount;
	private int ASSettingsLastCount;
	private int UserDevicesLastCount;
	private int ASMeasurementsLastCount;
	private int DeviceClienRelationShipLastCount;
	private int UserLastCount;
	private int UserTargetWeightLastCount;
	private int SettingsLastCount;
	private int GoalSettingsLastCount;
	private int UserWHRManagementLastCount;
	private int AdvancedScaleSettingsLastCount;
	private int UserProfilePicLastCount;
	private int GlucoseSettingsLastCount;
	private int DeviceClassDurationSettingsLastCount;
	private int DeviceClassConfigurationLastCount;
	private int WaterSettingsLastCount;
	private int UserCommentsLastCount;
	private int TemperatureMeasurementLastCount;
	private int GlucoseMeasurementLastCount;
	private int WaterMeasurementsLastCount;
	private int ScaleMeasurementLastCount;
	private int WaterDeviceSettingsLastCount;
	private int TemperatureSettingsLastCount;
	private int MedicationLastCount;
	private int MedicationTakenLastCount;
	private int MeasurementMedicationRefLastCount;
	private int POMeasurementLastCount;
	/**
	 * Null until setCloudUUIDList runs; getCloudUUIDList hands back that same list, so callers
	 * that add to it change this object's contents.
	 */
	private ArrayList<CloudUUID> cloudUUIDList;
	
	public ArrayList<CloudUUID> getCloudUUIDList() {
		return cloudUUIDList;
	}
	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show
	 * through getCloudUUIDList.
	 */
	public void setCloudUUIDList(ArrayList<CloudUUID> cloudUUIDList) {
		this.cloudUUIDList = cloudUUIDList;
	}
	/**
	 * Accessor names say POMeasurements but the field is POMeasurementLastCount; both names refer
	 * to the same value, so trace uses by either.
	 */
	public int getPOMeasurementsLastCount() {
		return POMeasurementLastCount;
	}
	/**
	 * No range check, so negative counts are stored as given.
	 */
	public void setPOMeasurementsLastCount(int pOMeasurementLastCount) {
		this.POMeasurementLastCount = pOMeasurementLastCount;
	}
	public int getMeasurementMedicationRefLastCount() {
		return MeasurementMedicationRefLastCount;
	}
	public void setMeasurementMedicationRefLastCount(
			int measurementMedicationRefLastCount) {
		this.MeasurementMedicationRefLastCount = measurementMedicationRefLastCount;
	}
	public int getMedicationTakenLastCount() {
		return MedicationTakenLastCount;
	}
	public void setMedicationTakenLastCount(int medicationTakenLastCount) {
		this.MedicationTakenLastCount = medicationTakenLastCount;
	}
	public int getMedicationLastCount() {
		return MedicationLastCount;
	}
	public void setMedicationLastCount(int medicationLastCount) {
		this.MedicationLastCount = medicationLastCount;
	}
	/**
	 * Reads MeasurementsLastCount, a counter separate from the AS, ECG, Pulse and PO measurement
	 * counters.
	 */
	public int getMeasurementsLastCount() {
		return MeasurementsLastCount;
	}
	public void setMeasurementsLastCount(int measurementsLastCount) {
		this.MeasurementsLastCount = measurementsLastCount;
	}
	public int getECGMeasurementsLastCount() {
		return ECGMeasurementsLastCount;
	}
	public void setECGMeasurementsLastCount(int eCGMeasurementsLastCount) {
		this.ECGMeasurementsLastCount = eCGMeasurementsLastCount;
	}
	public int getPulseMeasurementsLastCount() {
		return PulseMeasurementsLastCount;
	}
	public void setPulseMeasurementsLastCount(int pulseMeasurementsLastCount) {
		this.PulseMeasurementsLastCount = pulseMeasurementsLastCount;
	}
	/**
	 * SleepMaster and SleepDetails are two separate counters, each set on its own.
	 */
	public int getSleepMasterLastCount() {
		return SleepMasterLastCount;
	}
	public void setSleepMasterLastCount(int sleepMasterLastCount) {
		this.SleepMasterLastCount = sleepMasterLastCount;
	}
	public int getSleepDetailsLastCount() {
		return SleepDetailsLastCount;
	}
	public void setSleepDetailsLastCount(int sleepDetailsLastCount) {
		this.SleepDetailsLastCount = sleepDetailsLastCount;
	}
	public int getASDeviceSettingsLastCount() {
		return ASDeviceSettingsLastCount;
	}
	public void setASDeviceSettingsLastCount(int aSDeviceSettingsLastCount) {
		this.ASDeviceSettingsLastCount = aSDeviceSettingsLastCount;
	}
	/**
	 * Named ASMeasurementDetail in the accessor but backed by ASMeasurementDetailsLastCount, with
	 * an s.
	 */
	public int getASMeasurementDetailLastCount() {
		return ASMeasurementDetailsLastCount;
	}
	/**
	 * Its parameter name drops the AS prefix, yet it still writes ASMeasurementDetailsLastCount.
	 */
	public void setASMeasurementDetailLastCount(int measurementDetailLastCount) {
		this.ASMeasurementDetailsLastCount = measurementDetailLastCount;
	}
	public int getDeviceClienDetailsLastCount() {
		return DeviceClienDetailsLastCount;
	}
	public void setDeviceClienDetailsLastCount(int deviceClienDetailsLastCount) {
		this.DeviceClienDetailsLastCount = deviceClienDetailsLastCount;
	}
	public int getASSettingsLastCount() {
		return ASSettingsLastCount;
	}
	public void setASSettingsLastCount(int aSSettingsLastCount) {
		this.ASSettingsLastCount = aSSettingsLastCount;
	}
	public int getUserDevicesLastCount() {
		return UserDevicesLastCount;
	}
	public void setUserDevicesLastCount(int userDevicesLastCount) {
		this.UserDevicesLastCount = userDevicesLastCount;
	}
	/**
	 * Reads ASMeasurementsLastCount although the accessor name lacks the s; distinct from
	 * getMeasurementsLastCount, which reads MeasurementsLastCount.
	 */
	public int getASMeasurementLastCount() {
		return ASMeasurementsLastCount;
	}
	/**
	 * Parameter is named measurementLastCount but the value goes to ASMeasurementsLastCount, not
	 * MeasurementsLastCount.
	 */
	public void setASMeasurementLastCount(int measurementLastCount) {
		this.ASMeasurementsLastCount = measurementLastCount;
	}
	public int getDeviceClienRelationShipLastCount() {
		return DeviceClienRelationShipLastCount;
	}
	public void setDeviceClienRelationShipLastCount(
			int deviceClienRelationShipLastCount) {
		this.DeviceClienRelationShipLastCount = deviceClienRelationShipLastCount;
	}
	public int getUserLastCount() {
		return UserLastCount;
	}
	public void setUserLastCount(int userLastCount) {
		this.UserLastCount = userLastCount;
	}
	public int getUserTargetWeightLastCount() {
		return UserTargetWeightLastCount;
	}
	public void setUserTargetWeightLastCount(int userTargetWeightLastCount) {
		this.UserTargetWeightLastCount = userTargetWeightLastCount;
	}
	/**
	 * SettingsLastCount is its own counter, separate from the Goal, Glucose, Water, AS and
	 * AdvancedScale settings counters.
	 */
	public int getSettingsLastCount() {
		return SettingsLastCount;
	}
	public void setSettingsLastCount(int settingsLastCount) {
		this.SettingsLastCount = settingsLastCount;
	}
	public int getGoalSettingsLastCount() {
		return GoalSettingsLastCount;
	}
	public void setGoalSettingsLastCount(int goalSettingsLastCount) {
		this.GoalSettingsLastCount = goalSettingsLastCount;
	}
	public int getUserWHRManagementLastCount() {
		return UserWHRManagementLastCount;
	}
	public void setUserWHRManagementLastCount(int userWHRManagementLastCount) {
		this.UserWHRManagementLastCount = userWHRManagementLastCount;
	}
	public int getAdvancedScaleSettingsLastCount() {
		return AdvancedScaleSettingsLastCount;
	}
	public void setAdvancedScaleSettingsLastCount(
			int advancedScaleSettingsLastCount) {
		this.AdvancedScaleSettingsLastCount = advancedScaleSettingsLastCount;
	}
	public int getUserProfilePicLastCount() {
		return UserProfilePicLastCount;
	}
	public void setUserProfilePicLastCount(int userProfilePicLastCount) {
		this.UserProfilePicLastCount = userProfilePicLastCount;
	}
	public int getGlucoseSettingsLastCount() {
		return GlucoseSettingsLastCount;
	}
	public void setGlucoseSettingsLastCount(int glucoseSettingsLastCount) {
		this.GlucoseSettingsLastCount = glucoseSettingsLastCount;
	}
	public int getDeviceClassDurationSettingsLastCount() {
		return DeviceClassDurationSettingsLastCount;
	}
	public void setDeviceClassDurationSettingsLastCount(
			int deviceClassDurationSettingsLastCount) {
		this.DeviceClassDurationSettingsLastCount = deviceClassDurationSettingsLastCount;
	}
	public int getDeviceClassConfigurationLastCount() {
		return DeviceClassConfigurationLastCount;
	}
	public void setDeviceClassConfigurationLastCount(
			int deviceClassConfigurationLastCount) {
		this.DeviceClassConfigurationLastCount = deviceClassConfigurationLastCount;
	}
	public int getWaterSettingsLastCount() {
		return WaterSettingsLastCount;
	}
	public void setWaterSettingsLastCount(int waterSettingsLastCount) {
		this.WaterSettingsLastCount = waterSettingsLastCount;
	}
	public int getUserCommentsLastCount() {
		return UserCommentsLastCount;
	}
	public void setUserCommentsLastCount(int userCommentsLastCount) {
		this.UserCommentsLastCount = userCommentsLastCount;
	}
	/**
	 * Singular TemperatureMeasurement here, unlike plural WaterMeasurements and ECGMeasurements;
	 * these accessor names follow their fields exactly.
	 */
	public int getTemperatureMeasurementLastCount() {
		return TemperatureMeasurementLastCount;
	}
	public void setTemperatureMeasurementLastCount(
			int temperatureMeasurementLastCount) {
		this.TemperatureMeasurementLastCount = temperatureMeasurementLastCount;
	}
	public int getGlucoseMeasurementLastCount() {
		return GlucoseMeasurementLastCount;
	}
	public void setGlucoseMeasurementLastCount(int glucoseMeasurementLastCount) {
		this.GlucoseMeasurementLastCount = glucoseMeasurementLastCount;
	}
	public int getWaterMeasurementsLastCount() {
		return WaterMeasurementsLastCount;
	}
	public void setWaterMeasurementsLastCount(int waterMeasurementsLastCount) {
		this.WaterMeasurementsLastCount = waterMeasurementsLastCount;
	}
	public int getScaleMeasurementLastCount() {
		return ScaleMeasurementLastCount;
	}
	public void setScaleMeasurementLastCount(int scaleMeasurementLastCount) {
		this.ScaleMeasurementLastCount = scaleMeasurementLastCount;
	}
	public int getWaterDeviceSettingsLastCount() {
		return WaterDeviceSettingsLastCount;
	}
	public void setWaterDeviceSettingsLastCount(int waterDeviceSettingsLastCount) {
		this.WaterDeviceSettingsLastCount = waterDeviceSettingsLastCount;
	}
	/**
	 * Last accessor pair; the class defines no equals, hashCode or toString, so two instances with
	 * equal counts still compare by identity.
	 */
	public int getTemperatureSettingsLastCount() {
		return TemperatureSettingsLastCount;
	}
	public void setTemperatureSettingsLastCount(int temperatureSettingsLastCount) {
		this.TemperatureSettingsLastCount = temperatureSettingsLastCount;
	}


}
