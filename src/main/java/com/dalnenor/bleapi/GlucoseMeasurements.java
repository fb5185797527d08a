package com.dalnenor.bleapi;

import java.util.Date;

/**
 * Plain holder for one glucose reading and its record metadata. Setters store values exactly as
 * given. Nothing validates or converts them, and nothing keeps related fields in step with each
 * other.
 */
public class GlucoseMeasurements {

    /**
     * These ints start at 0, so a getter returning 0 cannot tell an unset id apart from a real 0.
     */
    private int GlucoseMeasurementID, Marking, SequenceNumber, RevisionCount, Revision, UserId, DeviceClassDurationSettingId;
    /**
     * These dates and times are held as Strings, with no format enforced, unlike the Date fields
     * below. Every one of them is null until set.
     */
    private String SerialNumber, DeviceUnit, DeviceDuration, Comment, GlobalTime, Source, UpdatedSource, UpdatedDate, CreatedDate, DeletedDate, DeviceName;
    /**
     * These are three independent Date fields. Setting the date and the time does not fill
     * MeasurementTimeWithDate, so a caller has to set the combined value too.
     */
    private Date MeasurementDate, MeasurementTime, MeasurementTimeWithDate;
    /**
     * The two units are stored separately, and setting one leaves the other at 0.0. With the usual
     * glucose factor of about 18, 5.5 mmol/L is about 99 mg/dL, but the caller must supply both
     * values.
     */
    private double SugarLevelMgDL, SugarLevelMMOLL;
    /**
     * A new instance starts included in the graph and counts as a new record, neither added nor
     * updated manually. IsDeleted and ContextInformationFollows start false.
     */
    private boolean IsDeleted, ContextInformationFollows, IncludeInGraph = true, IsAddedManually = false, IsUpdatedManually = false, IsNewRecord = true;
    /**
     * deviceClientRelationshipId is the only field that starts in lowercase. Its getter and setter
     * still use the capitalised pattern.
     */
    private int DeviceId, deviceClientRelationshipId;


    /**
     * function to get Comment
     *
     * @return
     */
    public String getComment() {
        return Comment;
    }

    /**
     * functions to get Created Date
     *
     * @return String
     */
    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * function to get Deleted date
     *
     * @return String
     */
    public String getDeletedDate() {
        return DeletedDate;
    }

    /**
     * function to get device class duration setting id
     *
     * @return
     */
    public int getDeviceClassDurationSettingId() {
        return DeviceClassDurationSettingId;
    }

    /**
     * function to get device client relationship id
     *
     * @return
     */
    public int getDeviceClientRelationshipId() {
        return deviceClientRelationshipId;
    }

    /**
     * function to get DeviceDuration
     *
     * @return String
     */
    public String getDeviceDuration() {
        return DeviceDuration;
    }

    /**
     * function to get Device Id
     *
     * @return
     */
    public int getDeviceId() {
        return DeviceId;
    }

    /**
     * function to get device name
     *
     * @return
     */
    public String getDeviceName() {
        return DeviceName;
    }

    /**
     * function to get DeviceUnit
     *
     * @return String
     */
    public String getDeviceUnit() {
        return DeviceUnit;
    }

    /**
     * function to get GlobalTime
     *
     * @return String
     */
    public String getGlobalTime() {
        return GlobalTime;
    }

    /**
     * function to get Glucose measure id
     *
     * @return
     */
    public int getGlucoseMeasurementID() {
        return GlucoseMeasurementID;
    }

    /**
     * function to get Marking
     *
     * @return int
     */
    public int getMarking() {
        return Marking;
    }

    /**
     * function to get MeasurementDate
     *
     * @return Date
     */
    public Date getMeasurementDate() {
        return MeasurementDate;
    }

    /**
     * function to get MeasurementTime
     *
     * @return Date
     */
    public Date getMeasurementTime() {
        return MeasurementTime;
    }

    /**
     * function to get MeasurementTimeWithDate
     *
     * @return
     */
    public Date getMeasurementTimeWithDate() {
        return MeasurementTimeWithDate;
    }

    /**
     * function to get Revision
     *
     * @return int
     */
    public int getRevision() {
        return Revision;
    }

    /**
     * function to get RevisionCount
     *
     * @return int
     */
    public int getRevisionCount() {
        return RevisionCount;
    }

    /**
     * function to get Sequence Number
     *
     * @return int
     */
    public int getSequenceNumber() {
        return SequenceNumber;
    }

    /**
     * function to get serial Number
     *
     * @return String
     */
    public String getSerialNumber() {
        return SerialNumber;
    }

    /**
     * function to get Source
     *
     * @return String
     */
    public String getSource() {
        return Source;
    }

    /**
     * function to get Sugar Level MMOLL
     *
     * @return double
     */
    public double getSugarLevelMMOLL() {
        return SugarLevelMMOLL;
    }

    /**
     * function to get Sugar Level MgDL
     *
     * @return double
     */
    public double getSugarLevelMgDL() {
        return SugarLevelMgDL;
    }

    /**
     * function to get Updated Date
     *
     * @return String
     */
    public String getUpdatedDate() {
        return UpdatedDate;
    }

    /**
     * function to get Updated Source
     *
     * @return String
     */
    public String getUpdatedSource() {
        return UpdatedSource;
    }

    /**
     * function to get User Id
     *
     * @return int
     */
    public int getUserId() {
        return UserId;
    }

    /**
     * function to return true if context is follows
     *
     * @return boolean
     */
    public boolean isContextInformationFollows() {
        return ContextInformationFollows;
    }

    /**
     * function to return is include in graph
     *
     * @return boolean
     */
    public boolean isIncludeInGraph() {
        // Returns true until setIncludeInGraph(false) is called.
        return IncludeInGraph;
    }

    /**
     * function to get Is added manually
     *
     * @return boolean
     */
    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    /**
     * function to get Is Deleted
     *
     * @return boolean
     */
    public boolean isIsDeleted() {
        return IsDeleted;
    }

    /**
     * function to return is new record
     *
     * @return boolean
     */
    public boolean isIsNewRecord() {
        // Returns true for every newly built instance until setIsNewRecord(false) is called.
        return IsNewRecord;
    }

    /**
     * function to get Is Updated Manually
     *
     * @return boolean
     */
    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    /**
     * function to set comment
     *
     * @param value
     */
    public void setComment(String value) {
        this.Comment = value;
    }

    /**
     * function to set context information follows
     *
     * @param value
     */
    public void setContextInformationFollows(boolean value) {
        this.ContextInformationFollows = value;
    }

    /**
     * function to set created date
     *
     * @param value
     */
    public void setCreatedDate(String value) {
        this.CreatedDate = value;
    }

    /**
     * function to set deleted date
     *
     * @param value
     */
    public void setDeletedDate(String value) {
        this.DeletedDate = value;
    }

    /**
     * function to set device class duration setting id
     *
     * @param value
     */
    public void setDeviceClassDurationSettingId(int value) {
        this.DeviceClassDurationSettingId = value;
    }

    /**
     * function to set device client relationship id
     *
     * @param value
     */
    public void setDeviceClientRelationshipId(int value) {
        this.deviceClientRelationshipId = value;
    }

    /**
     * function to set DeviceDuration
     *
     * @param value
     */
    public void setDeviceDuration(String value) {
        this.DeviceDuration = value;
    }

    /**
     * function to set Device Id
     *
     * @param value
     */
    public void setDeviceId(int value) {
        this.DeviceId = value;
    }

    /**
     * function to set device name
     *
     * @param value
     */
    public void setDeviceName(String value) {
        this.DeviceName = value;
    }


    /**
     * function to set DeviceUnit
     *
     * @param value
     */
    public void setDeviceUnit(String value) {
        this.DeviceUnit = value;
    }

    /**
     * function to set GlobalTime
     *
     * @param value
     */
    public void setGlobalTime(String value) {
        this.GlobalTime = value;
    }

    /**
     * function to set Glucose measurement id
     *
     * @param value
     */
    public void setGlucoseMeasurementID(int value) {
        this.GlucoseMeasurementID = value;
    }

    /**
     * function to set IncludeInGraph
     *
     * @param value
     */
    public void setIncludeInGraph(boolean value) {
        this.IncludeInGraph = value;
    }

    /**
     * function to set IsAddedManually
     *
     * @param value
     */
    public void setIsAddedManually(boolean value) {
        this.IsAddedManually = value;
    }

    /**
     * function to set IsDeleted
     *
     * @param value
     */
    public void setIsDeleted(boolean value) {
        this.IsDeleted = value;
    }

    /**
     * function to set IsNewRecord
     *
     * @param value
     */
    public void setIsNewRecord(boolean value) {
        this.IsNewRecord = value;
    }

    /**
     * function to set IsUpdatedManually
     *
     * @param value
     */
    public void setIsUpdatedManually(boolean value) {
        this.IsUpdatedManually = value;
    }

    /**
     * function to set marking
     *
     * @param value
     */
    public void setMarking(int value) {
        this.Marking = value;
    }

    /**
     * function to set MeasurementDate
     *
     * @param value
     */
    public void setMeasurementDate(Date value) {
        this.MeasurementDate = value;
    }

    /**
     * function to set MeasurementTime
     *
     * @param value
     */
    public void setMeasurementTime(Date value) {
        this.MeasurementTime = value;
    }

    /**
     * function to set Measurement Time With Date
     *
     * @param value
     */
    public void setMeasurementTimeWithDate(Date value) {
        this.MeasurementTimeWithDate = value;
    }

    /**
     * function to set Revision
     *
     * @param value
     */
    public void setRevision(int value) {
        this.Revision = value;
    }

    /**
     * function to set RevisionCount
     *
     * @param value
     */
    public void setRevisionCount(int value) {
        this.RevisionCount = value;
    }

    /**
     * function to set SequenceNumber
     *
     * @param value
     */
    public void setSequenceNumber(int value) {
        this.SequenceNumber = value;
    }

    /**
     * function to set Serial number
     *
     * @param value
     */
    public void setSerialNumber(String value) {
        this.SerialNumber = value;
    }

    /**
     * function to set Source
     *
     * @param value
     */
    public void setSource(String value) {
        this.Source = value;
    }

    /**
     * function to set SugarLevelMMOLL
     *
     * @param value
     */
    public void setSugarLevelMMOLL(double value) {
        this.SugarLevelMMOLL = value;
    }

    /**
     * function to set SugarLevelMgDL
     *
     * @param value
     */
    public void setSugarLevelMgDL(double value) {
        this.SugarLevelMgDL = value;
    }

    /**
     * function to set UpdateDate
     *
     * @param value
     */
    public void setUpdatedDate(String value) {
        this.UpdatedDate = value;
    }

    /**
     * function to set UpdatedSource
     *
     * @param value
     */
    public void setUpdatedSource(String value) {
        this.UpdatedSource = value;
    }

    /**
     * function to set UserId
     *
     * @param value
     */
    public void setUserId(int value) {
        this.UserId = value;
    }
}
