/*
 * Plain mutable bean in which each private field has a getter and a setter that copy the value
 * without checks or conversion. Celsius and Fahrenheit are stored separately, and nothing here
 * keeps them consistent. HasFever is likewise set by callers rather than derived from either
 * reading. Dates and times are strings in whatever form callers supply.
 */
package com.dalnenor.bleapi;

/**
 * This model holds information about one temperature measurement
 */
public class TemperatureMeasurement {
	
	/**
	 * Numeric ids, MeasurementType and Revision default to 0 and the booleans default to false, so
	 * an unset field reads the same as one explicitly set to those values.
	 */
	private int TemperatureMeasurementID;
    /**
     * MeasurementDate, MeasurementTime, Date, Datetime and the other date strings are independent;
     * setting one does not update any of the others.
     */
    private String MeasurementDate;
    private String MeasurementTime;
    /**
     * Setting Fahrenheit leaves Celsius untouched, and the reverse is also true. Callers who
     * convert must set both, for example 37.0 alongside 98.6.
     */
    private double Fahrenheit;
    private double Celsius;
    private int DeviceClientRelationshipId;
    private String GlobalTime;
    private int MeasurementType;
    private String Date;
    private String Datetime;
    private String CreatedDate;
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private String Comment;
    private boolean IncludeInGraph;
    private int UserId;
    /**
     * Not computed from Celsius or Fahrenheit; it stays false until setHasFever is called.
     */
    private boolean HasFever;
    private int DeviceId;
    private boolean IsPartiallyTransferData;
    private int Revision;
    private boolean IsDeleted;
    private String UpdatedDate;
    private String Source;
    private String UpdatedSource;
    private String DeletedDate;
    /**
     * IsNewRecord, IsDeleted and IsPartiallyTransferData are stored flags that no code in this
     * class reads to make a decision.
     */
    private boolean IsNewRecord;
	public double getCelsius() {
		return Celsius;
	}
	public String getComment() {
		return Comment;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public String getDate() {
		return Date;
	}
	public String getDatetime() {
		return Datetime;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public int getDeviceClientRelationshipId() {
		return DeviceClientRelationshipId;
	}
	public int getDeviceId() {
		return DeviceId;
	}
	public double getFahrenheit() {
		return Fahrenheit;
	}
	public String getGlobalTime() {
		return GlobalTime;
	}
	/**
	 * Boolean getters here use the get prefix rather than is, so code that looks up isHasFever or
	 * similar accessor names will not find them.
	 */
	public boolean getHasFever() {
		return HasFever;
	}
	public boolean getIncludeInGraph() {
		return IncludeInGraph;
	}
	public boolean getIsAddedManually() {
		return IsAddedManually;
	}
	public boolean getIsDeleted() {
		return IsDeleted;
	}
	public boolean getIsNewRecord() {
		return IsNewRecord;
	}
	public boolean getIsPartiallyTransferData() {
		return IsPartiallyTransferData;
	}
	public boolean getIsUpdatedManually() {
		return IsUpdatedManually;
	}
	public String getMeasurementDate() {
		return MeasurementDate;
	}
	public String getMeasurementTime() {
		return MeasurementTime;
	}
	public int getMeasurementType() {
		return MeasurementType;
	}
	public int getRevision() {
		return Revision;
	}
	public String getSource() {
		return Source;
	}
	public int getTemperatureMeasurementID() {
		return TemperatureMeasurementID;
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
	/**
	 * Each setter parameter has the same name as its field, so the this. prefix is required;
	 * without it the assignment would write the parameter to itself and leave the field unchanged.
	 */
	public void setCelsius(double Celsius) {
		this.Celsius = Celsius;
	}
	public void setComment(String Comment) {
		this.Comment = Comment;
	}
	public void setCreatedDate(String CreatedDate) {
		this.CreatedDate = CreatedDate;
	}
	public void setDate(String Date) {
		this.Date = Date;
	}
	public void setDatetime(String Datetime) {
		this.Datetime = Datetime;
	}
	public void setDeletedDate(String DeletedDate) {
		this.DeletedDate = DeletedDate;
	}
	public void setDeviceClientRelationshipId(int DeviceClientRelationshipId) {
		this.DeviceClientRelationshipId = DeviceClientRelationshipId;
	}
	public void setDeviceId(int DeviceId) {
		this.DeviceId = DeviceId;
	}
	public void setFahrenheit(double Fahrenheit) {
		this.Fahrenheit = Fahrenheit;
	}
	public void setGlobalTime(String GlobalTime) {
		this.GlobalTime = GlobalTime;
	}
	public void setHasFever(boolean HasFever) {
		this.HasFever = HasFever;
	}
	public void setIncludeInGraph(boolean IncludeInGraph) {
		this.IncludeInGraph = IncludeInGraph;
	}
	public void setIsAddedManually(boolean IsAddedManually) {
		this.IsAddedManually = IsAddedManually;
	}
	public void setIsDeleted(boolean IsDeleted) {
		this.IsDeleted = IsDeleted;
	}
	public void setIsNewRecord(boolean IsNewRecord) {
		this.IsNewRecord = IsNewRecord;
	}
	public void setIsPartiallyTransferData(boolean IsPartiallyTransferData) {
		this.IsPartiallyTransferData = IsPartiallyTransferData;
	}
	public void setIsUpdatedManually(boolean IsUpdatedManually) {
		this.IsUpdatedManually = IsUpdatedManually;
	}
	public void setMeasurementDate(String MeasurementDate) {
		this.MeasurementDate = MeasurementDate;
	}
	public void setMeasurementTime(String MeasurementTime) {
		this.MeasurementTime = MeasurementTime;
	}
	public void setMeasurementType(int MeasurementType) {
		this.MeasurementType = MeasurementType;
	}
	public void setRevision(int Revision) {
		this.Revision = Revision;
	}
	public void setSource(String Source) {
		this.Source = Source;
	}
	public void setTemperatureMeasurementID(int TemperatureMeasurementID) {
		this.TemperatureMeasurementID = TemperatureMeasurementID;
	}
	public void setUpdatedDate(String UpdatedDate) {
		this.UpdatedDate = UpdatedDate;
	}
	public void setUpdatedSource(String UpdatedSource) {
		this.UpdatedSource = UpdatedSource;
	}
	public void setUserId(int UserId) {
		this.UserId = UserId;
	}
    
    
}
