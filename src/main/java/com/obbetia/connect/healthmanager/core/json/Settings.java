/*
 * Holds a settings record as plain values with getters and setters, plus public static strings
 * that name JSON keys. Nothing is parsed or checked: dates, formats and the version stay raw
 * strings exactly as set. A new instance holds 0, null and false until its setters run.
 */
package com.obbetia.connect.healthmanager.core.json;

public class Settings {

	/**
	 * Holds the literal "Settings", not a lookup of the class name, so renaming the class leaves
	 * this value unchanged.
	 */
	public static String SETTINGS_CLASS_NAME = "Settings";
	
	/**
	 * Key names whose values are spelled exactly like the matching fields below, such as
	 * UPDATED_DATE and UpdatedDate; TableName and RecordData have no matching field in this class.
	 */
	public static String GLOBAL_TIME = "GlobalTime";
	public static String DATE_FORMAT = "DateFormat";
	public static String TIME_FORMAT = "TimeFormat";
	public static String TABLE_NAME = "TableName";
	public static String RECORD_DATA = "RecordData";
	public static String UPDATED_SOURCE = "UpdatedSource";
	public static String METRIC_FORMAT = "MetricFormat";
	public static String USER_ID = "UserId";
	public static String SOURCE = "Source";
	public static String UPDATED_DATE = "UpdatedDate";
	
	/**
	 * Fields use capitalised names with the same spelling as the key strings above, so renaming a
	 * field breaks that match.
	 */
	private int SettingsId;
	private int Revision;
	private int UserId;
	private int RevisionCount; 
	private int FirstDayOfWeek; 	
	private String CreatedDate;
	private String UpdatedDate;
	private String DeletedDate;
	private String Version;
	private String Source;
	private String UpdatedSource; 
	private boolean IsDeleted;
	private String MetricFormat;
	/**
	 * Each display format is stored apart from its plain format (TimeFormat, DateFormat); setting
	 * one never updates the other.
	 */
	private String TimeFormatToDisplay;
	private String DateFormatToDisplay;
	private String TimeFormat;
	private String DateFormat;
	private String GlobalTime;		
	private String Language;
	private String Duration;
	private boolean IsNewRecord;
	private String RecordIdentifier;
	private String OldRecordIdentifier; 
	
	public String getCreatedDate() {
		return CreatedDate;
	}
	public String getDateFormat() {
		return DateFormat;
	}
	public String getDateFormatToDisplay() {
		return DateFormatToDisplay;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public String getDuration() {
		return Duration;
	}
	public int getFirstDayOfWeek() {
		return FirstDayOfWeek;
	}
	public String getGlobalTime() {
		return GlobalTime;
	}
	/**
	 * Boolean getters here use the get prefix (getIsDeleted, getIsNewRecord), while the sleep
	 * classes in this package use is.
	 */
	public boolean getIsDeleted() {
		return IsDeleted;
	}
	public boolean getIsNewRecord() {
		return IsNewRecord;
	}
	public String getLanguage() {
		return Language;
	}
	public String getMetricFormat() {
		return MetricFormat;
	}
	public String getOldRecordIdentifier() {
		return OldRecordIdentifier;
	}
	public String getRecordIdentifier() {
		return RecordIdentifier;
	}
	public int getRevision() {
		return Revision;
	}
	public int getRevisionCount() {
		return RevisionCount;
	}
	public int getSettingsId() {
		return SettingsId;
	}
	public String getSource() {
		return Source;
	}
	public String getTimeFormat() {
		return TimeFormat;
	}
	public String getTimeFormatToDisplay() {
		return TimeFormatToDisplay;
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
	public String getVersion() {
		return Version;
	}
	
	/**
	 * Setters store the argument as given, null included, with no check or conversion.
	 */
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public void setDateFormat(String dateFormat) {
		DateFormat = dateFormat;
	}
	public void setDateFormatToDisplay(String dateFormatToDisplay) {
		DateFormatToDisplay = dateFormatToDisplay;
	}
	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	public void setFirstDayOfWeek(int firstDayOfWeek) {
		FirstDayOfWeek = firstDayOfWeek;
	}
	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}
	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}
	public void setIsNewRecord(boolean isNewRecord) {
		IsNewRecord = isNewRecord;
	}
	public void setLanguage(String language) {
		Language = language;
	}
	public void setMetricFormat(String metricFormat) {
		MetricFormat = metricFormat;
	}
	public void setOldRecordIdentifier(String oldRecordIdentifier) {
		OldRecordIdentifier = oldRecordIdentifier;
	}
	public void setRecordIdentifier(String recordIdentifier) {
		RecordIdentifier = recordIdentifier;
	}
	public void setRevision(int revision) {
		Revision = revision;
	}
	public void setRevisionCount(int revisionCount) {
		RevisionCount = revisionCount;
	}
	public void setSettingsId(int settingsId) {
		SettingsId = settingsId;
	}
	public void setSource(String source) {
		Source = source;
	}
	public void setTimeFormat(String timeFormat) {
		TimeFormat = timeFormat;
	}
	public void setTimeFormatToDisplay(String timeFormatToDisplay) {
		TimeFormatToDisplay = timeFormatToDisplay;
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
	public void setVersion(String version) {
		Version = version;
	}
	
	
	
}
