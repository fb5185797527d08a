/*
 * Holds one activity-sensor measurement record as a mutable bean: identifiers tying it to a
 * measurement, user and device, step counts split into walked and run, normal and intensive
 * durations, calorie and distance totals, and audit fields for creation, update and deletion.
 * Every member is a plain getter or setter over one private field, so no method reads another
 * field or checks its argument. Dates and times are kept as unparsed strings, so their format is
 * whatever the producer wrote. A new instance holds 0, false and null until its setters run.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ASMeasurementDetail {

	/**
	 * Field names start with a capital letter and match the accessor suffixes, so a mapper that
	 * binds by field name sees these exact spellings; renaming a field changes the name such a
	 * mapper reads or writes.
	 */
	private int ASMeasurementDetailId;
	private int ASMeasurementID;
	/**
	 * ASMeasurementSource, Source and UpdatedSource are three independent strings, and no setter
	 * copies one into another.
	 */
	private String ASMeasurementSource;
	private String Comment;
	private String CreatedDate;
	private int DeviceId;
	private String DeletedDate;
	private String GlobalTime;
	private int IntensiveDuration;
	private boolean IncludeInGraph;
	/**
	 * IsDeleted and DeletedDate are set separately; marking a record deleted does not fill in the
	 * date, and clearing the flag does not clear it.
	 */
	private boolean IsDeleted;
	private String MeasurementDate;
	private String MeasurementTime;
	private boolean IsAddedManually;
	private boolean IsUpdatedManually;
	/**
	 * MeasurementTimeWithDate is stored beside MeasurementDate and MeasurementTime, but nothing
	 * here combines them, so a caller that changes the date or the time must also set this field
	 * to keep all three in agreement.
	 */
	private String MeasurementTimeWithDate;
	private int NormalDuration;
	private int Revision;
	private String Source;
	private int StepRun;
	private int StepWalked;
	private String UpdatedDate;
	private String UpdatedSource;
	private int UserId;
	
	/**
	 * These three totals are held exactly as given, and the kilometre and mile values are not
	 * converted from each other: setting the Km total to 1.6 leaves the Miles total at 0.0 until
	 * it is set too.
	 */
	private double ASMeasurementDailyCalConsumption;
	private double ASMeasurementTotalNormalDistanceKm;
	private double ASMeasurementTotalNormalDistanceMiles;
	
	
	
	public double getASMeasurementDailyCalConsumption() {
		return ASMeasurementDailyCalConsumption;
	}
	public int getASMeasurementDetailId() {
		return ASMeasurementDetailId;
	}
	public int getASMeasurementID() {
		return ASMeasurementID;
	}
	public String getASMeasurementSource() {
		return ASMeasurementSource;
	}
	public double getASMeasurementTotalNormalDistanceKm() {
		return ASMeasurementTotalNormalDistanceKm;
	}
	public double getASMeasurementTotalNormalDistanceMiles() {
		return ASMeasurementTotalNormalDistanceMiles;
	}
	public String getComment() {
		return Comment;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public int getDeviceId() {
		return DeviceId;
	}
	public String getGlobalTime() {
		return GlobalTime;
	}
	public int getIntensiveDuration() {
		return IntensiveDuration;
	}
	public String getMeasurementDate() {
		return MeasurementDate;
	}
	public String getMeasurementTime() {
		return MeasurementTime;
	}
	public String getMeasurementTimeWithDate() {
		return MeasurementTimeWithDate;
	}
	public int getNormalDuration() {
		return NormalDuration;
	}
	public int getRevision() {
		return Revision;
	}
	public String getSource() {
		return Source;
	}
	public int getStepRun() {
		return StepRun;
	}
	public int getStepWalked() {
		return StepWalked;
	}
	public String getUpdatedDate() {
		return UpdatedDate;
	}
	public String getUpdatedSource() {
		return UpdatedSource;
	}
	public int getUserId() {
		return UserId;
	}
	public boolean isIncludeInGraph() {
		return IncludeInGraph;
	}
	/**
	 * The getter is named isIsAddedManually because the field name already begins with Is, so bean
	 * tools derive the property name isAddedManually from it.
	 */
	public boolean isIsAddedManually() {
		return IsAddedManually;
	}
	public boolean isIsDeleted() {
		return IsDeleted;
	}
	public boolean isIsUpdatedManually() {
		return IsUpdatedManually;
	}
	/**
	 * The setter parameters drop the ASMeasurement prefix, but each one still assigns to the
	 * prefixed field.
	 */
	public void setASMeasurementDailyCalConsumption(double dailyCalConsumption) {
		ASMeasurementDailyCalConsumption = dailyCalConsumption;
	}
	public void setASMeasurementDetailId(int asMeasurementDetailId) {
		ASMeasurementDetailId = asMeasurementDetailId;
	}
	public void setASMeasurementID(int asMeasurementID) {
		ASMeasurementID = asMeasurementID;
	}
	public void setASMeasurementSource(String asMeasurementSource) {
		ASMeasurementSource = asMeasurementSource;
	}
	
	public void setASMeasurementTotalNormalDistanceKm(double totalNormalDistanceKm) {
		ASMeasurementTotalNormalDistanceKm = totalNormalDistanceKm;
	}
	public void setASMeasurementTotalNormalDistanceMiles(
			double totalNormalDistanceMiles) {
		ASMeasurementTotalNormalDistanceMiles = totalNormalDistanceMiles;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}
	public void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}
	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}
	public void setIncludeInGraph(boolean includeInGraph) {
		IncludeInGraph = includeInGraph;
	}
	public void setIntensiveDuration(int intensiveDuration) {
		IntensiveDuration = intensiveDuration;
	}
	public void setIsAddedManually(boolean isAddedManually) {
		IsAddedManually = isAddedManually;
	}
	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}
	public void setIsUpdatedManually(boolean isUpdatedManually) {
		IsUpdatedManually = isUpdatedManually;
	}
	public void setMeasurementDate(String measurementDate) {
		MeasurementDate = measurementDate;
	}
	public void setMeasurementTime(String measurementTime) {
		MeasurementTime = measurementTime;
	}
	public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
		MeasurementTimeWithDate = measurementTimeWithDate;
	}
	public void setNormalDuration(int normalDuration) {
		NormalDuration = normalDuration;
	}
	public void setRevision(int revision) {
		Revision = revision;
	}
	public void setSource(String source) {
		Source = source;
	}
	public void setStepRun(int stepRun) {
		StepRun = stepRun;
	}
	public void setStepWalked(int stepWalked) {
		StepWalked = stepWalked;
	}
	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}
	public void setUpdatedSource(String updatedSource) {
		UpdatedSource = updatedSource;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	
	
	
}
