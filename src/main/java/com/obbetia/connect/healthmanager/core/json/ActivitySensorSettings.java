/*
 * Holds a user's activity-sensor settings record: goals for steps, sleep and calories, alarm time
 * and state, stride lengths and body weight in both metric and imperial units, distance and goal
 * units, a device MAC address, and revision and audit fields. Every method is a plain getter or
 * setter, so paired metric and imperial values are stored independently and no setter checks
 * ranges. Two lowercase flags, inRange and isTrusted, sit beside the capitalised record fields and
 * start out false.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ActivitySensorSettings {

	private int ASSettingsID;
	private int ActiveMode;
	/**
	 * AlarmHour and AlarmMinute are unchecked ints, so values such as 25 or -1 are stored as
	 * given.
	 */
	private int AlarmHour;
	private int AlarmMinute;
	private boolean AlarmStatus;
	private int BMR;
	/**
	 * CalorieBurnedPerStep, WeightKg and WeightPound are floats, so a double value must be cast
	 * before it is passed in and keeps only float precision.
	 */
	private float CalorieBurnedPerStep;
	private int CalorieGoal;
	/**
	 * MACAddress starts as an empty string rather than null, so string methods can be called on it
	 * before any value is set; setMacAddress can still store null over it.
	 */
	private String MACAddress = "";
	private String CreatedDate;
	private String DeletedDate;
	private int DistanceUnit;
	private String GlobalTime;
	private int Goal;
	private int GoalSleep;
	private int GoalSteps;
	private int GoalUnit;
	private boolean IsDeleted;
	private boolean IsNewRecord;
	private String MeasurementDate;
	private String MeasurementTime;
	private boolean Over100PctGoal;
	/**
	 * Revision and RevisionCount are separate ints, and neither setter changes the other.
	 */
	private int Revision;
	private int RevisionCount;
	private String Source;
	/**
	 * Each stride length is held both in centimetres and as separate feet and inch parts, and
	 * setting one unit leaves the others untouched: a 76 cm run stride set only through
	 * setStrideRunCM still reads 0 ft 0 in, so a caller changing one unit must set the others as
	 * well.
	 */
	private int StrideRunCM;
	private int StrideRunFt;
	private int StrideRunInch;
	private int StrideWalkCM;
	private int StrideWalkFt;
	private int StrideWalkInch;
	private String UpdatedBy;
	private String UpdatedDate;
	private String UpdatedSource;
	private int UserId;
	private float WeightKg;
	private float WeightPound;
	/**
	 * Unlike the other fields these two are lowercase, which is why their accessors are
	 * isInRange/setInRange and isTrusted/setTrusted.
	 */
	private boolean inRange = false;
	private boolean isTrusted = false;
	
	public boolean isInRange() {
		return inRange;
	}

	public void setInRange(boolean inRange) {
		this.inRange = inRange;
	}

	/**
	 * The accessor pair setTrusted/isTrusted gives the bean property name trusted, while the field
	 * itself is named isTrusted.
	 */
	public void setTrusted(boolean isTrusted) {
		this.isTrusted = isTrusted;
	}

	public int getASSettingsID() {
		return ASSettingsID;
	}

	public int getActiveMode() {
		return ActiveMode;
	}

	public int getAlarmHour() {
		return AlarmHour;
	}

	public int getAlarmMinute() {
		return AlarmMinute;
	}

	/**
	 * The boolean getters for the capitalised fields (getAlarmStatus, getIsDeleted,
	 * getIsNewRecord, getOver100PctGoal) use the get prefix rather than is, so calling code must
	 * use these exact names.
	 */
	public boolean getAlarmStatus() {
		return AlarmStatus;
	}

	public int getBMR() {
		return BMR;
	}

	public float getCalorieBurnedPerStep() {
		return CalorieBurnedPerStep;
	}

	public int getCalorieGoal() {
		return CalorieGoal;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getDeletedDate() {
		return DeletedDate;
	}

	public int getDistanceUnit() {
		return DistanceUnit;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public int getGoal() {
		return Goal;
	}

	public int getGoalSleep() {
		return GoalSleep;
	}

	public int getGoalSteps() {
		return GoalSteps;
	}

	public int getGoalUnit() {
		return GoalUnit;
	}

	public boolean getIsDeleted() {
		return IsDeleted;
	}

	public boolean getIsNewRecord() {
		return IsNewRecord;
	}

	/**
	 * The accessors spell Mac in mixed case while the field is MACAddress, so the bean property
	 * name is macAddress and differs in case from the field name.
	 */
	public String getMacAddress() {
		return MACAddress;
	}

	public String getMeasurementDate() {
		return MeasurementDate;
	}

	public String getMeasurementTime() {
		return MeasurementTime;
	}

	public boolean getOver100PctGoal() {
		return Over100PctGoal;
	}

	public int getRevision() {
		return Revision;
	}

	public int getRevisionCount() {
		return RevisionCount;
	}

	public String getSource() {
		return Source;
	}

	public int getStrideRunCM() {
		return StrideRunCM;
	}

	public int getStrideRunFt() {
		return StrideRunFt;
	}

	public int getStrideRunInch() {
		return StrideRunInch;
	}

	public int getStrideWalkCM() {
		return StrideWalkCM;
	}

	public int getStrideWalkFt() {
		return StrideWalkFt;
	}

	public int getStrideWalkInch() {
		return StrideWalkInch;
	}

	public String getUpdatedBy() {
		return UpdatedBy;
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

	public float getWeightKg() {
		return WeightKg;
	}

	public float getWeightPound() {
		return WeightPound;
	}

	public boolean isTrusted() {
		return isTrusted;
	}

	public void setASSettingsID(int asSettingsID) {
		ASSettingsID = asSettingsID;
	}

	public void setActiveMode(int activeMode) {
		ActiveMode = activeMode;
	}

	public void setAlarmHour(int alarmHour) {
		AlarmHour = alarmHour;
	}

	public void setAlarmMinute(int alarmMinute) {
		AlarmMinute = alarmMinute;
	}

	public void setAlarmStatus(boolean alarmStatus) {
		AlarmStatus = alarmStatus;
	}

	public void setBMR(int bmr) {
		BMR = bmr;
	}

	public void setCalorieBurnedPerStep(float calorieBurnedPerStep) {
		CalorieBurnedPerStep = calorieBurnedPerStep;
	}

	public void setCalorieGoal(int calorieGoal) {
		CalorieGoal = calorieGoal;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public void setDistanceUnit(int distanceUnit) {
		DistanceUnit = distanceUnit;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public void setGoal(int goal) {
		Goal = goal;
	}

	public void setGoalSleep(int goalSleep) {
		GoalSleep = goalSleep;
	}

	public void setGoalSteps(int goalSteps) {
		GoalSteps = goalSteps;
	}

	public void setGoalUnit(int goalUnit) {
		GoalUnit = goalUnit;
	}

	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public void setIsNewRecord(boolean isNewRecord) {
		IsNewRecord = isNewRecord;
	}

	public void setMacAddress(String macAddress) {
		MACAddress = macAddress;
	}

	public void setMeasurementDate(String measurementDate) {
		MeasurementDate = measurementDate;
	}

	public void setMeasurementTime(String measurementTime) {
		MeasurementTime = measurementTime;
	}

	public void setOver100PctGoal(boolean over100PctGoal) {
		Over100PctGoal = over100PctGoal;
	}

	public void setRevision(int revision) {
		Revision = revision;
	}

	public void setRevisionCount(int revisionCount) {
		RevisionCount = revisionCount;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setStrideRunCM(int strideRunCM) {
		StrideRunCM = strideRunCM;
	}

	public void setStrideRunFt(int strideRunFt) {
		StrideRunFt = strideRunFt;
	}

	public void setStrideRunInch(int strideRunInch) {
		StrideRunInch = strideRunInch;
	}

	public void setStrideWalkCM(int strideWalkCM) {
		StrideWalkCM = strideWalkCM;
	}

	public void setStrideWalkFt(int strideWalkFt) {
		StrideWalkFt = strideWalkFt;
	}

	public void setStrideWalkInch(int strideWalkInch) {
		StrideWalkInch = strideWalkInch;
	}

	public void setUpdatedBy(String updatedBy) {
		UpdatedBy = updatedBy;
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

	public void setWeightKg(float weightKg) {
		WeightKg = weightKg;
	}

	public void setWeightPound(float weightPound) {
		WeightPound = weightPound;
	}

}
